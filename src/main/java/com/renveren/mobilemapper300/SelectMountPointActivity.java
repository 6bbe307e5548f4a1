/*
 * Lets the user pick an NTRIP mount point from a caster's source table. onCreate reads the server,
 * port, user and password extras, shows one placeholder row and starts SourceTableTask; the task
 * downloads the table on a background thread, and onPostExecute replaces the rows with one mount
 * point per valid STR line, keeping each raw line at the same index in mSTRRecords. A click on
 * such a row returns the mount point and its STR line as the activity result and finishes.
 */
package com.renveren.mobilemapper300;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class SelectMountPointActivity extends ListActivity 
{
	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> mNames = null;
	/**
	 * Raw STR lines, index-aligned with the adapter rows; its size is what tells a record row
	 * apart from the placeholder or an error row.
	 */
	private ArrayList<String> mSTRRecords = null;
	private static final String MM300 = "MM300";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setupActionBar();
		
		Intent intent = getIntent();
		if( intent != null )
		{
			String server = intent.getStringExtra( "com.renveren.mobilemapper300.IP_ADDRESS" );
			String port = intent.getStringExtra( "com.renveren.mobilemapper300.IP_PORT" );
			String user = intent.getStringExtra( "com.renveren.mobilemapper300.NTRIP_USER" );
			String password = intent.getStringExtra( "com.renveren.mobilemapper300.NTRIP_PASSWORD" );
			
			// THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
			// AsyncTasks on the default serial executor.
			new SourceTableTask( server, Integer.parseInt(port), 
					user, password).executeOnExecutor(
							android.os.AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null );
			mNames = new ArrayList<String>();
			// The placeholder stays until onPostExecute clears the adapter; mSTRRecords is still
			// empty meanwhile, so a click on it is ignored.
			mNames.add( getResources().getString( R.string.source_table_task ) );
			mAdapter=new ArrayAdapter<String>(this,
								android.R.layout.simple_list_item_1, 
								mNames);
			setListAdapter(mAdapter);
			mSTRRecords = new ArrayList<String>();
		}
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() 
	{
		// getActionBar exists only from API 11, so older versions skip the Up button.
		if( Build.VERSION.SDK_INT >= 11 )
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_mount_point, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure. For
				// more details, see the Navigation pattern on Android Design:
				//
				// http://developer.android.com/design/patterns/navigation.html#up-vs-back
				//
				NavUtils.navigateUpFromSameTask( this );
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		String name = mAdapter.getItem(position);
		
		// Rows and records grow in step, so with three records positions 0 to 2 return a result;
		// after a failure the only row is the error text at position 0 while mSTRRecords is empty,
		// and the click does nothing.
		if( position < mSTRRecords.size() ) //otherwise this string is an error string
		{
			Intent intent = new Intent();
			intent.putExtra( "com.renveren.mobilemapper300.NTRIP_MOUNT_POINT", name );
			intent.putExtra( "com.renveren.mobilemapper300.NTRIP_STR_RECORD", mSTRRecords.get( position ) );
			setResult( RESULT_OK, intent );
			finish();
		}
	}

	private class SourceTableTask extends AsyncTask<Void, Void, String> 
	{
		private String server = null;
		private int port = 0;
		private String user = null;
		private String password = null;
		
		SourceTableTask( String server, int port, String user, String password )
		{
			this.server = server;
			this.port = port;
			this.user = user;
			this.password = password;
		}
		

		@Override
		protected String doInBackground(Void... arg0) 
		{
			String string = "";
			Socket socket = new Socket();
			try 
			{
				// The connect and every later read each wait at most 20000 ms; a timeout is an
				// IOException and lands in the catch below.
				socket.connect( new InetSocketAddress( server, port ), 20000 );
				
				if( socket.isConnected() )
				{
					socket.setSoTimeout( 20000 );
					
					OutputStream os = socket.getOutputStream();
					InputStream is = socket.getInputStream();
					
					// The empty first argument to Ntrip.buildRequest is used here to fetch the
					// table, not a data stream.
					String request = Ntrip.buildRequest( "", user, password );
					
					os.write( request.getBytes() );
					
					byte[] b = new byte[1024*4];
					int len = -1;
							
					// Reads 4 KB chunks until the server closes the stream or the task is
					// cancelled, appending each chunk decoded with the platform charset;
					// cancellation is checked only after a read returns, so a blocked read waits
					// for data or the timeout.
					while( ( len = is.read( b, 0, b.length ) ) > 0 )
					{
						if( isCancelled() ) break;
						byte[] dst = new byte[len];
						System.arraycopy( b,  0,   dst,  0,  len );
						string += new String( dst );
					}
				}
			} 
			catch (IOException e) 
			{
				Log.d( MM300, String.valueOf( e ) );
				// Any failure replaces everything read so far with the exception message, which
				// onPostExecute shows as a single row when it holds no source-table marker.
				string = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			finally
			{
				try 
				{
					socket.close();
				} 
				catch (IOException e) 
				{
					Log.d( MM300, e.getMessage() );
				}
			}
			
			return string;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// ENDSOURCETABLE contains SOURCETABLE, so a reply holding only the end marker still
			// gives a non-negative start index; the test below accepts either.
			int startSourceTableMarker = result.indexOf( "SOURCETABLE" );
			int endSourceTableMarker = result.indexOf( "ENDSOURCETABLE" );
			
			// Clearing both lists together keeps row positions and mSTRRecords indexes in step.
			mSTRRecords.clear();
			mAdapter.clear();
			
			if( startSourceTableMarker != -1 || endSourceTableMarker != -1 ) //marker found
			{
				String[] items = result.split( "\r\n" );
				for( String item : items )
				{
					// Only lines that start with STR are records; every other line, such as the
					// response header, is skipped.
					if( item.indexOf( "STR" ) == 0 )
					{
						try 
						{
							// A line the STRRecord constructor rejects is logged and left out of
							// both lists, so the alignment still holds.
							Ntrip.STRRecord strRecord = new Ntrip.STRRecord( item );
							mAdapter.add( strRecord.getMountpoint() );
							mSTRRecords.add( item );
						} 
						catch (InvalidParameterException e) 
						{
							Log.d( MM300, e.getMessage() );
						}
						
					}
				}
			}
			else
			{
			    // Without a marker the whole result, usually an error message, becomes one row
			    // that cannot be selected.
			    mAdapter.add( result );
			}
			
			
		}
	}
	
	
}
