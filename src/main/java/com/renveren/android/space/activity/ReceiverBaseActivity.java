package com.renveren.android.space.activity;

import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.receiver.AntennaReceiver;
import com.renveren.android.space.receiver.CorrectionReceiver;

/**
 * The class that will be extended by the activity which handles all 
 * the receiver status changes and this will be extended by the activity which 
 * is in higher hierarchy.
 *
 */
public class ReceiverBaseActivity extends SpaceBaseActivity {
	
	private static final String TAG = "ReceiverBaseActivity";
	
	private SpaceApplication mSpaceApplication = SpaceApplication.INSTANCE;
	protected boolean isMockAccessReq = false;
	/**
	 * This will be called when there is a status update about the Correction
	 * Server.
	 * @param status
	 * 				The current status of the correction Server.
	 */
	public void onCorrectionStatus(final int status) {
		// Read once per call, so codes 4 and 7 both test the connection state as it was when this
		// status arrived.
		boolean isCorrectionSerConnected = mSpaceApplication.isCorrectionSerConnected();
		// Codes with no case here, such as 3, are ignored.
		switch (status) {
			case CorrectionReceiver.CONNECTING:
				Log.i(TAG, "Correction Status: CONNECTING");
				break;
			case CorrectionReceiver.CONNECTED:
				Log.i(TAG, "Correction Status: CONNECTED");
				break;
			// Alerts only while the server is not connected. The text tells a missing network
			// apart from a server error; code 7 follows the same rule.
			case CorrectionReceiver.CONNECTION_FAILED:
				Log.i(TAG, "calling onCorrectionStatus" +status);
				if (!isCorrectionSerConnected) {
					if (!Util.isNetworkAvailable(this))
						showAlert(R.string.please_check_your_internet_connectivity);
					else
						showAlert(R.string.error_occured_while_connecting_with_the_server);
				}
				break;
			case CorrectionReceiver.INVALID_MOUNT_POINT:
				Log.i(TAG, "Correction Status: INVALID_MOUNT_POINT");
				showAlert(R.string.connection_to_server_failed_due_to_invalid_mount_point);
				break;
			case CorrectionReceiver.INVALID_AUTHENTICATION:
				Log.i(TAG, "calling onCorrectionStatus invalid athentication" + status);
				showAlert(R.string.connection_to_server_failed_due_to_invalid_credentials);
				break;
			case CorrectionReceiver.UNKNOWN_HOST:
				Log.i(TAG, "calling onCorrectionStatus UNKNOWN HOST" + status);
				if (!isCorrectionSerConnected) {
					if (!Util.isNetworkAvailable(ReceiverBaseActivity.this))
						showAlert(R.string.please_check_your_internet_connectivity);
					else
						showAlert(R.string.error_occured_while_connecting_with_the_server);
				}
				break;
			case CorrectionReceiver.FAKE_CONNECTED:
				Log.i(TAG, "Correction Status: Unchanged");
				break;
		}
	}
	
	/**
	 * This will be called when there is a status update about the receiver 
	 * Status.
	 * <p>
	 * Shows an alert when the receiver is disconnected or its battery is low.
	 * </p>
	 * 
	 * @param status
	 * 				The current status of the receiver.
	 */
	public void onAntennaStatus(int status) {
		if(mSpaceApplication != null) {
			boolean isBtScanInProgress = mSpaceApplication.isBtScanInProgress();
			switch(status) {
			// The disconnect alert is suppressed while a Bluetooth scan is in progress, but the
			// log line is always written.
			case AntennaReceiver.DISCONNECTED:
				if(!isBtScanInProgress)
					showAlertDialog(R.string.receiver_is_disconnected, R.string.alert);
				Log.i(TAG, "AntennaReceiver Status: Disconnected");
				break;
		
			// Low battery alerts only for battery type 1, and never during a Bluetooth scan.
			case AntennaReceiver.LOW_BATTERY:
				//Add low battery alert.
				if(mSpaceApplication.getBatType() == 1 && 
						!mSpaceApplication.isBtScanInProgress()) {
					showAlertDialog(R.string.battery_low_message, R.string.battery_low);
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "request permissions test");
        // Asked on every resume until mock location is enabled. The dialog uses request code 2 and
        // cannot be cancelled.
        if (!Util.isMockLocationEnabled(this)) {
        	
            // here we only pop-up about mock location settings.
        	
            showConfirmationDialog(R.string.mock_location_settings,
                    R.string.requires_mock_location_access_please_enable_it_in_developer_options,
                    R.string.yes, R.string.no, 2, false);
        }
        
        // here we should start gps service.
        try {
	        // One-shot flag: it is cleared before the service starts, so later resumes start it
	        // only if a subclass sets the flag again.
	        if (isMockAccessReq) {
	        	isMockAccessReq = false;
	        	mSpaceApplication.setOldDeviceSel(false);
	        	Log.i(TAG,"start the gps service if it is not started");
	        	if(mSpaceApplication != null) {
		        	mSpaceApplication.startGpsService();
	        	}
	        }
	    } catch (NullPointerException e) {
    	} 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SpaceApplication spaceApplication = SpaceApplication.INSTANCE;
		if(spaceApplication != null) {
			// Detaches this activity from both receivers on pause, so their status callbacks stop
			// reaching it.
			spaceApplication.getCorrectionReceiver().setBaseActivity(null);
			spaceApplication.getAntennaReceiver().setBaseActivity(null);
		}
	}
}
