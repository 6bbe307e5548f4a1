package com.renveren.android.space.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.renveren.android.space.common.UICallBackManager;

/**
 * The Abstract Class extended by all the activity when it needs to receive 
 * location observations.
 *
 */
public abstract class LocationBaseActivity extends ReceiverBaseActivity {
	private static final String TAG = "LocationBaseActivity";
	private boolean DBG = false;
	protected LocationReceiver locationReceiver = null;
	/**
	 * Creates the receiver which delivers location updates to this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate:location Base Activity");
		// The Handler binds to the thread running onCreate, the main thread, so onReceiveResult is
		// delivered there.
		locationReceiver = new LocationReceiver(new Handler());
	}
	
	/**
	 * This method used to register the location UI receiver.
	 */
	protected void registerLocManager() {
		Log.i(TAG, "Registering location manager");
		// Call only after onCreate; until then locationReceiver is null. Unregister passes the
		// same instance that was registered here.
		UICallBackManager.getUICallBackManager().registerLocationListener(locationReceiver);
	}
	
    /**
     * This method used to Unregister the location UI receiver.
     */
	protected void unregisterLocManager() {
		Log.i(TAG, "Unregistering location manager Test");
		UICallBackManager.getUICallBackManager().unRegisterLocationListener(locationReceiver);
	}
	
	/**
	 * This method is called when there is reported location update.
	 * @param location
	 * 					The reported location.
	 */
	protected abstract void onLocationChanged(Location location);

	
	class LocationReceiver extends ResultReceiver {

		/**
		 * Standard constructor with handler
		 * 
		 * @param handler
		 */
		public LocationReceiver(Handler handler) {
			super(handler);
		}
		
		@Override 
		protected void onReceiveResult(int result, Bundle resultData) {
		     super.onReceiveResult(result, resultData);
		     // Only results carrying a Location under "LOCATION_OBJECT" reach subclasses; any
		     // other result is dropped without notice.
		     final Location location = resultData.getParcelable("LOCATION_OBJECT");
	         if (location != null) {
	        	 if (DBG) { 
			    	 Log.i(TAG, "LAT="+location.getLatitude());
			     }
			     if (DBG) {
			    	 Log.i(TAG, "LONG="+location.getLongitude());
			     }
			     // Subclasses always get onLocationChanged on the UI thread, so they may update
			     // views directly.
			     runOnUiThread(new Runnable() {
					public void run() {
							onLocationChanged(location);
					}
				});
	         }
		 }

	}

}
