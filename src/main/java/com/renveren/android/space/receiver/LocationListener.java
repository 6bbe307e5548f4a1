package com.renveren.android.space.receiver;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.renveren.android.space.common.UICallBackManager;

/**
 * Name : LocationListener. Description : Using to get the location notification from
 * service and send to the UI callback listeners registered with UICallBackManager.
 * Extends - ResultReceiver.
 */
public class LocationListener extends ResultReceiver {

    private static final String TAG = "LocationListener";
    /**
     * This flag only gates logging; forwarding does not depend on it.
     */
    private boolean DBG = false; //Make this false to remove logs for real use

    public LocationListener(Handler handler) {
        super(handler);

    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        if (DBG) {
            Log.i(TAG, "^^^^^^^^^^^^^ receiving callback ^^^^^^^^^^^ ");
        }

        // The result code is ignored. Only bundles that carry a Location under "LOCATION_OBJECT"
        // are forwarded.
        if (resultData != null
                && resultData.getParcelable("LOCATION_OBJECT") != null) {
            Location location = resultData
                    .getParcelable("LOCATION_OBJECT");
            if (location != null) {
                if (DBG) {
                    Log.i(TAG, "LAT=" + location.getLatitude());
                    Log.i(TAG, "LONG=" + location.getLongitude());
                    Log.i(TAG, "TIME=" + location.getTime());
                }
                /* Notifying all the listeners about the location information */
                for (ResultReceiver resultReceiver : UICallBackManager
                        .getUICallBackManager().getUICallBackListeners()) {
                    // The whole bundle is forwarded unchanged, with result code 0, to each
                    // listener registered with UICallBackManager.
                    resultReceiver.send(0, resultData);
                }

            }
        }
    }

}
