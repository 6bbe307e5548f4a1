/*
 * Lists the .txt files in the public Downloads directory and lets the user highlight one while the
 * receiver is connected. OK starts GpsService with a send-config-file command that carries the
 * full path and a repeat period, and Cancel sends an interrupt command. The service reports back
 * through broadcasts. The inner receiver updates a counter of executed scripts, or resets the
 * controls and shows a dialog naming the output file. A binding made in onStart and dropped in
 * onStop rebuilds the busy state when the screen comes back during a send. A dim wake lock and the
 * receiver registration follow the lifecycle, and flags keep each register or release paired.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.mobilemapper300.GpsService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

/**
 * Configuration file settings fragment: picks a script file from the
 * downloads directory and has the GPS service send it to the receiver.
 */
public class ConfigurationFileSettingsFragment extends Fragment  {
	/**
	 * Tag
	 */
	private final String TAG="ConfigFileSettings";
	/**
	 * Screen-dim lock: created and acquired in onCreate, reacquired in onResume if not held,
	 * released in onPause, and released in onDestroy only if still held.
	 */
	private PowerManager.WakeLock wakeLock;
	private ListView mListView=null;
	ConfigReceiver mConfigReceiver=null; // Broadcast receiver for the config file
											// sending results
	boolean mIsRegistered=false; // Receiver registered
	private ProgressBar mRefreshProgress=null;
    private TextView selection;

	/**
	 * Names shown in the list. When the directory is missing or has no .txt file, this holds a
	 * single empty string, which the click handler ignores.
	 */
	private String[] mList=null;
	private Button mBtnCancel=null;
	private Button mBtnOk=null;
	/**
	 * File name only. SendConfigFile puts mDirConfigFile in front of it, so a directory "D/" and a
	 * name "a.txt" give "D/a.txt".
	 */
	private String mNameConfigFile="";
	private String mDirConfigFile=null;
	private EditText mEdittxtPeriod=null;
	private TextView mTextNumberExucutedScripts=null;
	/**
	 * Period read from the edit box on OK. It is 0 when the text is empty or not a number, and
	 * only a value above 0 shows the executed-scripts counter.
	 */
	private int mPeriod=0;
	/**
	 * Highlighted row, or -1 for none. OK does nothing while this is -1, and both Cancel and any
	 * final broadcast set it back to -1.
	 */
	int mSelectedPosition=-1;
	ArrayAdapter<String> adapter=null;
	/**
	 * Create instance fragment
	 * 
	 * @return fragment
	 */
	public static ConfigurationFileSettingsFragment getInstance() {
		return new ConfigurationFileSettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Not retained, so a recreated activity gets a fresh instance whose busy state is rebuilt
		// in onServiceConnected.
		setRetainInstance(false);
		
		// Releases any lock this instance already holds, then creates and acquires a new one so
		// the screen stays on while the fragment is shown.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GNSSLoader:FirmwareLoadingFragment");
		wakeLock.acquire();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_configuration_file_settings,
				container, false);
		
		mListView=(ListView)view.findViewById(R.id.listView1);

String PublicDir=Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_DOWNLOADS).getPath();		
		
mDirConfigFile=PublicDir+"/";
String dirAdmin=PublicDir;

// findFiles returns bare names, not paths, so the directory with its trailing slash is kept
// separately in mDirConfigFile.
mList=findFiles(dirAdmin,".txt");
		
if(mList==null){
	mList=new String[1];
	mList[0]="";
}

// Rows are reused through convertView, so the background is set in both branches. Otherwise a
// recycled row could keep another position's highlight.
adapter = new ArrayAdapter<String>(getActivity(), R.layout.config_name, mList){
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             if(convertView == null) {
                 convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_name, null);
             }
             TextView tv = ((TextView) convertView.findViewById(R.id.textViewConfig));
             tv.setTextColor(Color.BLACK);
             tv.setText(mList[position]);
             
            // highlight the selected file
            if(mSelectedPosition == position){
            convertView.setBackgroundColor(0xff005288);
         }
         else{
            convertView.setBackgroundColor(Color.TRANSPARENT);
         }

             return convertView;
         }
     };	

mListView.setAdapter( adapter ); 

mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 
	  @Override
	  public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		// A file can only be picked while the receiver is connected. Otherwise a dialog is shown
		// and the selection is left unchanged.
		if(!SpaceApplication.INSTANCE.isConnected()){
			showAlertDialog(R.string.receiver_is_disconnected,
					R.string.alert);
			return;
		}
	   
	  String itemValue = (String) parent.getAdapter().getItem(position);
	  
		
    	// The empty placeholder entry cannot be selected.
    	if (itemValue.isEmpty())
			return;
	  	mNameConfigFile=itemValue;

	  	mSelectedPosition = position;
	  	// Redraws the rows so that getView moves the highlight to the new position.
	  	adapter.notifyDataSetChanged();

	    }		
    });

		mBtnCancel=(Button)view.findViewById(R.id.btnCancel);
		mBtnOk=(Button)view.findViewById(R.id.btnOk);
		mEdittxtPeriod=(EditText) view.findViewById(R.id.etxtPeriodOfTime);
		mTextNumberExucutedScripts=(TextView)view.findViewById(R.id.etxtCurrentScript);
		mConfigReceiver = new ConfigReceiver();
		// Also called from onResume; the mIsRegistered guard turns the second call into a no-op.
		registerForBluetoothBroadcasts();
		
		mRefreshProgress=(ProgressBar) view
				.findViewById(R.id.refresh_progress);
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Only asks the service to stop, and the controls are reset right away. Any final
				// broadcast that follows resets them again and shows its dialog.
				InterruptSendConfigFile();
				mBtnCancel.setVisibility(View.GONE);
				mBtnOk.setVisibility(View.VISIBLE);
				mSelectedPosition = -1;
				
				mEdittxtPeriod.setEnabled(true);
				mListView.setEnabled(true);
		return;
	}
});	
	
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedPosition<0) return;
				
				try {
					String sPeriod=mEdittxtPeriod.getText().toString();
					// For example, "10" gives 10, while "" or "5s" throws and gives 0. A negative
					// number is kept and sent, but it shows no counter.
					mPeriod = Integer.parseInt(sPeriod);
				} catch (NumberFormatException e) {
					mPeriod = 0;
				}

				if (mPeriod > 0) {
					mTextNumberExucutedScripts.setVisibility(View.VISIBLE);
					mTextNumberExucutedScripts.setText(getString(R.string.Number_of_scripts_executed)+"0");
				}
				// Stored so that onServiceConnected can restore the period and counter if the
				// screen is rebuilt during a send.
				PreferenceStore.storePeriodOfscript(getActivity(), mPeriod);
				mRefreshProgress.setVisibility(View.VISIBLE);		
				SendConfigFile();
				// A hidden OK button marks a send in progress. onPause reads this to keep the
				// receiver registered.
				mBtnOk.setVisibility(View.GONE);
				mBtnCancel.setVisibility(View.VISIBLE);
				mEdittxtPeriod.setEnabled(false);
				mListView.setEnabled(false);
		return;
	}
});

		
		mListView.setEnabled(true);

		return view;
	}

	/**
	 * Sends the request as a startService intent, so no connected binding is needed. The extras
	 * carry the command, the full path (directory plus name) and the period.
	 */
	void SendConfigFile() {
		Intent createIntent = new Intent(getActivity(), GpsService.class);
		createIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
				GpsService.COMMAND_SEND_CONFIG_FILE);
		createIntent.putExtra(
				"com.renveren.mobilemapper300.FULL_NAME_CONFIG_FILE",
				mDirConfigFile+mNameConfigFile);

		createIntent
				.putExtra("com.renveren.mobilemapper300.PERIOD_OF_TIME", mPeriod);

		getActivity().startService(createIntent);
	}
	
	/**
	 * Same intent pattern as SendConfigFile, but with only the interrupt command and no other
	 * extras.
	 */
	void InterruptSendConfigFile() {
		Intent createIntent = new Intent(getActivity(), GpsService.class);
		createIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
		GpsService.COMMAND_INTERRUPT_SEND_CONFIG_FILE);

		getActivity().startService(createIntent);
	}

	
	/**
	 * Looks only at the top level and returns names without directories. It returns null when the
	 * directory is missing, cannot be listed or has no match, never an empty array.
	 */
	public static String[] findFiles(String directory, String extension) {
	    File dir = new File(directory);
	    if (!dir.exists()) return null;
	    File[] files = dir.listFiles(new CheckFilenameFilter(extension));
	    String[] paths = null;
	    if (files != null && files.length != 0) {
	        paths = new String[files.length];
	        for(int i=0;  i < files.length;  i++) {
	            paths[i] = files[i].getName();
	        }
	    }
	    
	    return paths;
	}
	
	
  public static class CheckFilenameFilter implements FilenameFilter {
		  private String ext;

		  public CheckFilenameFilter(String extension) {
		    // Both sides are lowercased, so the match ignores case: ".txt" accepts "NOTES.TXT".
		    this.ext = extension.toLowerCase();
		  }

		  @Override
		  public boolean accept(File dir, String name) {
		    // A plain suffix test applied to every entry the directory listing passes in.
		    return name.toLowerCase().endsWith(ext);
		  }
		}	
	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SpaceApplication.INSTANCE.setConnectionInProgress(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers again after onPause removed the receiver. Nothing happens if it was kept
		// registered during a send.
		registerForBluetoothBroadcasts();
		
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Removes a registration that outlived onPause and onDestroy, if there is one.
		if (mIsRegistered == true) {
			unRegisterForBroadcasts();
			mConfigReceiver = null;
		}
			
	}

	@Override
	public void onPause() {
		super.onPause();

		// While a file is sent (OK hidden) the receiver stays registered, so its result is shown
		// even when it comes while the screen is left.
		if ( mIsRegistered && mBtnOk.getVisibility() == View.VISIBLE ) {
			unRegisterForBroadcasts();
			mConfigReceiver = null;
		}
		wakeLock.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mIsRegistered ) {
			unRegisterForBroadcasts();
			mConfigReceiver = null;
		}
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Registers the receiver for the config file sending broadcasts.
	 */
	private void registerForBluetoothBroadcasts() {
		
		// Registers only once. The receiver is recreated here because every unregister path sets
		// it to null.
		if (!mIsRegistered) {
			if(mConfigReceiver==null) mConfigReceiver = new ConfigReceiver();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.renveren.mobilemapper300.SUCCESSFULLY_SEND_CONFIG_FILE");
			filter.addAction("com.renveren.mobilemapper300.NAKED_COMMAND");
			filter.addAction("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS");
			filter.addAction("com.renveren.mobilemapper300.NEXT_SCRIPT_HAS_BEEN_SENT");
			filter.addAction("com.renveren.mobilemapper300.CANNOT_OPEN_CONFIG_FILE");

			// Registered on the activity, so unregistering must go through the activity too.
			getActivity().registerReceiver(mConfigReceiver, filter);

			
			mIsRegistered = true;
		}
	}

	private void unRegisterForBroadcasts() {
		
		// Failures from unregisterReceiver, such as IllegalArgumentException for a receiver that
		// is not registered, are logged, and the flag is cleared anyway.
		if ( mConfigReceiver != null ) {
			if ( mIsRegistered == true ) {
				try {
					getActivity().unregisterReceiver(mConfigReceiver);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "unRegBroadcasts exception "+e.getMessage());
				}
				mIsRegistered = false;
			}
		}
				
	}





	/**
	 * broadcast receiver for the status of config file sending
	 * 
	 * 
	 */
	private class ConfigReceiver extends BroadcastReceiver {

		/**
		 * Tag
		 */
		private static final String TAG = "ConfigReceiver";
		/**
		 * Message resources by broadcast action
		 */
		private HashMap<String, Integer> mTexts = new HashMap<String, Integer>();

		/**
		 * Constructor
		 */
		ConfigReceiver() {

			// Maps each result action to its message. The next-script action is also listed, but
			// onReceiveConfigBroadcast handles it in its own branch and never looks it up.
			mTexts.put("com.renveren.mobilemapper300.SUCCESSFULLY_SEND_CONFIG_FILE",
                    R.string.file_sending_is_successful);
			mTexts.put("com.renveren.mobilemapper300.NAKED_COMMAND",
                    R.string.command_is_naked);
			mTexts.put("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS",
					R.string.file_sending_is_interrupted);
			mTexts.put("com.renveren.mobilemapper300.CANNOT_OPEN_CONFIG_FILE",
					R.string.cannot_open_config_file);
			mTexts.put("com.renveren.mobilemapper300.NEXT_SCRIPT_HAS_BEEN_SENT",
					R.string.script_executed);
		}

		/**
		 * Receive broadcasts
		 * 
		 * @param context
		 *            Context
		 * @param intent
		 *            Intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadCast Recieved\n");
			onReceiveConfigBroadcast(intent);

		}

		/**
		 * Receive broadcasts
		 * 
		 * @param intent
		 *            Intent
		 */
		protected void onReceiveConfigBroadcast(Intent intent) {
			Integer text = null;
			String action = intent.getAction();
			// Progress update: only the counter changes, and the send stays running. If the count
			// extra is missing, it defaults to 1.
			if("com.renveren.mobilemapper300.NEXT_SCRIPT_HAS_BEEN_SENT".equals(action)){
				 int count = intent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_COUNT_SCRIPTS_SENT", 1);
				 mTextNumberExucutedScripts.setVisibility(View.VISIBLE);
				 mTextNumberExucutedScripts.setText(getString(R.string.Number_of_scripts_executed) +
						 String.valueOf(count));
			}else{
			// Every other action ends the send. The controls return to idle, the selection is
			// cleared and the counter is hidden.
			text=mTexts.get(action);

			
			mRefreshProgress.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.GONE);
			mBtnOk.setVisibility(View.VISIBLE);
			
			mListView.setEnabled(true);
			mListView.clearFocus();
			mSelectedPosition=-1;
			
			mEdittxtPeriod.setEnabled(true);
			mTextNumberExucutedScripts.setVisibility(View.GONE);
			// Redraws the rows so that the cleared selection removes the highlight.
			if(adapter!=null)	adapter.notifyDataSetChanged();
	 
		String	nameret=intent.getStringExtra("com.renveren.mobilemapper300.PARAMETER_NAME_OUTPUT_FILE");
		// "[//]" is a character class holding a single slash, and the -1 limit keeps empty
		// trailing parts. "a/b/out.txt" splits into ["a","b","out.txt"], so the last element
		// "out.txt" is the name, while a path ending in "/" gives "".
		String[] ssplit=nameret.split("[//]",-1);

		String namefile=ssplit[ssplit.length-1];
		String sRes=getString(R.string.the_results_are_in_the_file) +
				     " " + namefile;
		
			// The result message comes first, then the line naming the output file.
			String sOut= getString(text) + "\n"+ sRes;

					
					
					
	// The text is built at run time, so the CharSequence overload is used instead of the
	// resource-id one.
	showAlertDialog(sOut.subSequence(0, sOut.length()), R.string.alert);

}
		} // onReceiveConfigBroadcast
	};

	/**
	 * Resource-id variant; the overload below takes ready-made text. Both show the dialog through
	 * the activity's support fragment manager.
	 */
	protected void showAlertDialog(int resMsg, int resTitle) {
		AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
		.setMessage(resMsg)
		.setTitle(resTitle)
		.show();
		
	}	
	
	protected void showAlertDialog(CharSequence cMgs, int resTitle) {
		AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
		.setMessage(cMgs)
		.setTitle(resTitle)
		.show();
		
	}	
	
	// The service instance
	private GpsService mBoundService=null;
	// Is the service bound: from a successful bindService in onStart until onStop unbinds
	private boolean mBound = false;
	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // We've bound to GpsService, cast the IBinder and get the GpsService instance
	    	if(service==null) return;
	        // The cast assumes the binder comes from GpsService's own GpsBinder.
	        GpsService.GpsBinder binder = (GpsService.GpsBinder) service;
	        mBoundService = binder.getService();
	        
	        	// A send is still running, for example after the screen was left and reopened. The
	        	// disabled list, progress bar and Cancel button are rebuilt, and the period comes
	        	// from the value stored when OK was pressed.
	        	if(mBoundService.isRunningConfigFile()){
	        		mListView.setEnabled(false);
	        		mEdittxtPeriod.setEnabled(false);
	        		mRefreshProgress.setVisibility(View.VISIBLE);
	        		mBtnCancel.setVisibility(View.VISIBLE);
	        		mBtnOk.setVisibility(View.GONE);
	        		

	        		mPeriod=PreferenceStore.getPeriodOfscript(getActivity());	

	        		if (mPeriod > 0) {
	        			mEdittxtPeriod.setText(String.valueOf(mPeriod));
	        			
	        			int count = mBoundService.getCountOfScriptExecuted();
	        			mTextNumberExucutedScripts.setVisibility(View.VISIBLE);
						mTextNumberExucutedScripts.setText(getString(R.string.Number_of_scripts_executed) +
		 					  	 String.valueOf(count));
	        			
	        		}	
	        		// An interrupt was already requested, so OK is shown again while the progress
	        		// bar stays visible until the final broadcast.
	        		if(mBoundService.getFlagInterruptSendConfigFile()){
						mBtnCancel.setVisibility(View.GONE);
						mBtnOk.setVisibility(View.VISIBLE);
	        		}

	 			
	        	}
	        
	        
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	        // Only drops the reference. mBound stays true, so onStop still unbinds.
	        mBoundService=null;
	    }
	};
	
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart called");
        // Bind to GpsService
        Intent intent = new Intent(getActivity(), GpsService.class);
        // The result of bindService decides whether onStop calls unbindService.
        mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop called");
		// Unbinds whenever the binding started in onStart was made, connected or not.
		if(mBound ){
			Log.i(TAG, "Unbinding service connection");
			getActivity().unbindService(mConnection);
			mBound=false;
		}
			
	}
	
	/**
	 * Sends the restore-all-output command with no other extras, the same way
	 * InterruptSendConfigFile sends its command.
	 */
	void restoreAllOutput() {
		Intent createIntent = new Intent(getActivity(), GpsService.class);
		createIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
				GpsService.COMMAND_RESTORE_ALL_OUTPUT);
		getActivity().startService(createIntent);
	}

	/**
	 * Sends the disable-all-output command, built the same way as restoreAllOutput.
	 */
	void disableAllOutput() {
		Intent createIntent = new Intent(getActivity(), GpsService.class);
		createIntent.putExtra("com.renveren.mobilemapper300.COMMAND",
				GpsService.COMMAND_DISABLE_ALL_OUTPUT);
		getActivity().startService(createIntent);
	}	
}
