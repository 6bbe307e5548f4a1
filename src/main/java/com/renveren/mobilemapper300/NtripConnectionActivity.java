/*
 * Collects NTRIP caster settings (name, address, port, user, password, mount point) from text
 * fields and returns them as string extras to the calling activity when the done menu item is
 * picked. fillIntent is the one place the fields become extras, and both the done action and the
 * mount-point picker launch go through it, so the picker receives the same settings the result
 * would carry. The picker's reply overwrites the mount-point field and the STR record kept in
 * mSTR. Field text and mSTR are saved and restored across recreation under the KEY_ constants.
 */
package com.renveren.mobilemapper300;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * An activity that brings up an NTRIP caster connection dialog.
 * 
 */
public class NtripConnectionActivity extends Activity {
	private TextView name;
	private TextView address;
	private TextView port;
	private TextView user;
	private TextView password;
	private TextView mountpoint;

	/**
	 * Request code for the mount-point picker; onActivityResult acts only on results that carry
	 * it.
	 */
	public final int SELECT_MOUNTPOINT = 1;

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; each pair must use the
	 * same key, or that field loses its text on restore.
	 */
	private String KEY_NAME = "name";
	private String KEY_ADDRESS = "address";
	private String KEY_PORT = "port";
	private String KEY_USER = "user";
	private String KEY_PASS = "password";
	private String KEY_MOUNTPOINT = "mountpoint";
	private String KEY_STR_RECORD = "STR";

	/**
	 * STR record text received from the mount-point picker and shown in no view; it is sent back
	 * as an extra and carried through state saves.
	 */
	private String mSTR = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ntrip_connection);
		// Show the Up button in the action bar.
		setupActionBar();

		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		port = (TextView) findViewById(R.id.port);
		user = (TextView) findViewById(R.id.username);
		password = (TextView) findViewById(R.id.password);
		mountpoint = (TextView) findViewById(R.id.mountpoint);
		mSTR = "";
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ntrip_connection, menu);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence(KEY_NAME, name.getText());
		outState.putCharSequence(KEY_ADDRESS, address.getText());
		outState.putCharSequence(KEY_PORT, port.getText());
		outState.putCharSequence(KEY_USER, user.getText());
		outState.putCharSequence(KEY_PASS, password.getText());
		outState.putCharSequence(KEY_MOUNTPOINT, mountpoint.getText());
		outState.putString(KEY_STR_RECORD, mSTR);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		name.setText(savedInstanceState.getCharSequence(KEY_NAME));
		address.setText(savedInstanceState.getCharSequence(KEY_ADDRESS));
		port.setText(savedInstanceState.getCharSequence(KEY_PORT));
		user.setText(savedInstanceState.getCharSequence(KEY_USER));
		password.setText(savedInstanceState.getCharSequence(KEY_PASS));
		mountpoint.setText(savedInstanceState.getCharSequence(KEY_MOUNTPOINT));
		mSTR = savedInstanceState.getString(KEY_STR_RECORD);

	}

	/**
	 * Copies the field texts and mSTR into the intent as string extras. A NullPointerException in
	 * the address or port step makes it return null, which both callers treat as "do nothing". In
	 * the other two groups the exception only skips the remaining puts of that group, and the
	 * intent is still returned.
	 */
	private Intent fillIntent(Intent intent) {
		try {
			intent.putExtra("com.renveren.mobilemapper300.NTRIP_NAME",
					name.getText().toString());
		} catch (NullPointerException e) {
		}

		try {
			intent.putExtra("com.renveren.mobilemapper300.IP_ADDRESS",
					address.getText().toString());

			intent.putExtra("com.renveren.mobilemapper300.IP_PORT",
					port.getText().toString());
		} catch (NullPointerException e) {
			return null;
		}

		try {
			intent.putExtra("com.renveren.mobilemapper300.NTRIP_USER",
					user.getText().toString());

			intent.putExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD",
					password.getText().toString());

			intent.putExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT",
					mountpoint.getText().toString());

			intent.putExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD",
					mSTR);
		} catch (NullPointerException e) {

		}

		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		// When fillIntent yields null the activity stays open, but the item is still reported as
		// handled.
		case R.id.action_done:
			Intent intent = fillIntent(new Intent());
			if (intent != null) {
				NtripConnectionActivity.this.setResult(Activity.RESULT_OK,
						intent);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Both values come from the picker's extras; a missing STR extra sets mSTR to null.
			if (requestCode == SELECT_MOUNTPOINT) {
				final String mMountPoint = data
						.getStringExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT");
				mountpoint.setText(mMountPoint);

				mSTR = data.getStringExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD");
			}
		}
	}

	public void selectMountPoint(View view) {
		Intent intent = fillIntent(new Intent(this, SelectMountPointActivity.class));
		if (intent != null) {
			startActivityForResult(intent, SELECT_MOUNTPOINT);	    
		}
	}
}
