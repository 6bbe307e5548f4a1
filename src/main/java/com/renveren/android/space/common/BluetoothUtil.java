package com.renveren.android.space.common;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {
		
	/**
	 * Enables or disables the device Bluetooth as requested.
	 * Returns true if no change was needed, otherwise the
	 * result of the enable/disable request.
	 */
	public static boolean setBluetooth(boolean enable) {
	    boolean isEnabled;
	    // getDefaultAdapter returns null on devices without Bluetooth, so this needs Bluetooth
	    // hardware.
	    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    isEnabled = bluetoothAdapter.isEnabled();		
	    if (enable && !isEnabled) {
	        // True means only that the request was accepted; the adapter state changes later.
	        return bluetoothAdapter.enable();
	    }
	    else if(!enable && isEnabled) {
	        return bluetoothAdapter.disable();
	    }
	    else {
	        // No need to change bluetooth state
	        return true;
	    }
	}

}
