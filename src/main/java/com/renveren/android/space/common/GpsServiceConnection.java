/*
 * Base connection for GpsService. bindService starts an asynchronous bind with BIND_AUTO_CREATE.
 * When the binder arrives, the GpsService is taken from it, stored, and handed to the subclass
 * hook. getService returns null before connection and after a disconnect.
 */
package com.renveren.android.space.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renveren.mobilemapper300.GpsService;

public abstract class GpsServiceConnection implements ServiceConnection {

    private GpsService mBoundService = null;

    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // With a null binder nothing is stored and the hook is not called.
        if (service != null) {
            mBoundService = ((GpsService.GpsBinder) service).getService();
            handleOnServiceConnected(mBoundService);
        }
    }

    protected abstract void handleOnServiceConnected(final GpsService gpsService);

    public void onServiceDisconnected(final ComponentName className) {
        mBoundService = null;
    }

    public void unBindService(final Context context) {
        // Android throws IllegalArgumentException if this connection object is not currently
        // bound.
        context.unbindService(this);
    }

    public void bindService(final Context context) {
        final Intent serviceIntent = new Intent(context, GpsService.class);
        context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    public GpsService getService() {
        return mBoundService;
    }
}
