/*
 * Lazily created single shared tracker of the Bluetooth device in use now and the one used last.
 * OnDeviceConnected records the current device. OnCurrentDeviceDisconnected moves that device into
 * the last-connected slot and persists its address through PreferenceStore. When memory holds no
 * last device, getLastConnectedDevice rebuilds it from the stored address.
 */
package com.renveren.android.space.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;

public class BTDeviceTracker {
	
	private BluetoothDevice mCurrentDevice;
	private BluetoothDevice mLastConnectedDevice;
	private static BTDeviceTracker MyDeviceTracker;
	
	private BTDeviceTracker(){
		
	}
	
	public static BTDeviceTracker getBTDeviceTracker(){
		if(MyDeviceTracker == null){
			MyDeviceTracker = new BTDeviceTracker();
		}
		return MyDeviceTracker;
	}
	
	/**
	 * If no default adapter exists, the field stays null and the lookup is tried again on the next
	 * call.
	 */
	public BluetoothDevice getLastConnectedDevice(){
		if(mLastConnectedDevice == null){
			String address = PreferenceStore.getLastConnectedDevice(SpaceApplication.INSTANCE);
			if(BluetoothAdapter.getDefaultAdapter() != null)
				mLastConnectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			}
		
		return mLastConnectedDevice;
	}
	
	public BluetoothDevice getCurrentDevice(){
		return mCurrentDevice;
	}
	
	/**
	 * Does nothing when no device is current, so a repeated disconnect leaves the last-connected
	 * device and the stored address unchanged.
	 */
	public void OnCurrentDeviceDisconnected(Context ctx){
		if(mCurrentDevice != null){
			mLastConnectedDevice = mCurrentDevice;
			PreferenceStore.storeLastConnectedDevice(ctx, mCurrentDevice.getAddress());
			mCurrentDevice = null;
		}
	}
	
	public void OnDeviceConnected(BluetoothDevice connectedDevice){
		mCurrentDevice = connectedDevice;
	}
}
