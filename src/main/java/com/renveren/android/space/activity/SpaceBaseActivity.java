package com.renveren.android.space.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.WindowManager;

import com.renveren.android.space.R;
import com.renveren.android.space.dbstore.SpaceContentProvider;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment.SimpleDialogBuilder;
import com.renveren.mobilemapper300.GpsService;

/**
 * This will be the (abstract) class extended by all the Activity used in the 
 * application.
 *
 */
public abstract class SpaceBaseActivity extends FragmentActivity {
	private static final String TAG = "SpaceBaseActivity";
	
	protected ActionBar mActionBar = null;
	protected boolean isExitAlertCancelled = false;
	protected SpaceContentProvider mDbHandler = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"OnCreate:: Base Activity");
		
		// Subclasses call super.onCreate first, so the orientation is requested before their
		// setContentView.
		setScreenOrientation();
		// Obtained on every creation and closed in onDestroy.
		mDbHandler = SpaceContentProvider.getInstance(this);
		// The screen stays on while any activity built on this class is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
    protected void onStart() {
		super.onStart();
	}
	
	/**
	 * This will add a action bar in the current Screen(Activity).
	 * @param intentActionBarName
	 * 						The Action Bar title.
	 */
	protected void addActionbar(String intentActionBarName) {
		// The theme must provide an action bar; getActionBar() returns null otherwise.
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);   
		mActionBar.setDisplayUseLogoEnabled(true); 
		mActionBar.setTitle(intentActionBarName);
	}
	
	/**
	 * This will display the Alert Dialog.
	 * @param msgId
	 * 			The Message ID which needs to set in alert.
	 */
	protected void showAlertDialog(int msgId, int titleId) {
		AlertDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setMessage(msgId).setTitle(titleId).show();
	}

    protected void showAlertDialog(int msgId, int titleId, int requestCode) {
        ((SimpleDialogBuilder)
                AlertDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setMessage(msgId).setTitle(titleId).setRequestCode(requestCode)).show();
    }

	/**
	 * One flag controls both back-key cancel and cancel on touch outside.
	 */
	protected void showInfoDialog(int titleId, int msgId, int posButtonText, int requestCode, boolean cancelable) {
	    ((SimpleDialogBuilder)
		    ((SimpleDialogBuilder)
		    ((SimpleDialogBuilder) AlertDialogFragment.createBuilder(
				this, getSupportFragmentManager()).setTitle(titleId).setMessage(msgId)
				.setPositiveButtonText(posButtonText)
				.setRequestCode(requestCode))
				.setCancelable(cancelable))
				.setCancelableOnTouchOutside(cancelable))
		.show();
	}
	
	/**
     * Use this when you need a validity check on a fragment.
     * @param tag The tag which was used to create a fragment *before*.
     * @return the fragment, or null if it does not exist.
     */
    protected Fragment getFragmentByTag(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag);
    }

    protected void showConfirmationDialog(int titleResId, int messageResId, int positiveResId,
            int negativeResId, int requestCode, boolean cancelable) {
            ((SimpleDialogBuilder)
                    ((SimpleDialogBuilder)
                            ((SimpleDialogBuilder) AlertDialogFragment
                                            .createBuilder(
                                                    this, getSupportFragmentManager())
                                            .setTitle(titleResId)
                                            .setMessage(messageResId)
                                            .setPositiveButtonText(positiveResId)
                                            .setNegativeButtonText(negativeResId)
                                            .setRequestCode(requestCode))
                    .setCancelable(cancelable))
                    .setCancelableOnTouchOutside(cancelable))
                    .show();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * This will display the Alert Dialog.
	 * @param msgId
	 * 				The Message ID which needs to set in alert.
	 */
	protected void showAlert(int msgId) {
		showAlertDialog(msgId, R.string.alert);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 *	Method sends the command to start and stop service.
	 * <p> 
	 * Here to mention START & STOP => Session Recording 
	 * </p>
	 * @param command
	 * 			Whether to Start Record Session, Stop Record Session
	 */
	protected void startStopServiceByCommand(int command) {
		Intent intent = new Intent(this, GpsService.class);
		
		switch (command) {
		
		// Only commands 5 and 6 add the COMMAND extra. Any other value still starts GpsService,
		// with no command; for example, 7 sends a bare start.
		case GpsService.COMMAND_START_RECORDING_ATL_LOG:
			intent.putExtra("com.renveren.mobilemapper300.COMMAND", command);
			Log.i(TAG,"Starting the session recording ");
			break;
			
		case GpsService.COMMAND_STOP_RECORDING_ATL_LOG:
			intent.putExtra("com.renveren.mobilemapper300.COMMAND", command);
			Log.i(TAG,"Stopping the session recording");
			break;
		}
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy. onCreate must have run, or mDbHandler is still null.
		mDbHandler.close();
		super.onDestroy();
		
	}
	
	/**
	 * This allows the user to set the Screen Orientation.
	 */
	private void setScreenOrientation() {
		boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		// Tablets never request an orientation and keep the system default.
		if (!isTablet) {
			// On API 26 (Android 8.0) phones, orientation is left unspecified instead of locked to
			// portrait.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	void sleep(int msec){
		 try {
			 // Blocks the calling thread; if called on the UI thread, the UI freezes for that
			 // time.
			 Thread.sleep(msec);
		 } catch (InterruptedException e) {
			 // Restores the interrupt flag so callers can still see the interruption.
			 Thread.currentThread().interrupt();
		 }
	 }
	
}
