/*
 * Mutable per-device record of a Bluetooth device's name, address, and paired, loading, progress
 * and connected flags. BTListAdapter reads the name and the paired, progress and connected flags
 * to draw one row. Name, address, paired and loading are public fields and can also be written
 * directly. Progress and connected can be changed only through their setters.
 */
package com.renveren.android.space.net;

import java.io.Serializable;

public class BTDeviceStatus implements Serializable{

	private static final long serialVersionUID = 1L;
	public String bluetoothDeviceName = null;
	public boolean isPaired = false;
	public boolean isLoading = false;
	public String bluetoothDeviceAddress = null;
	private boolean isShowProgress = false;
	private boolean isConnected = false;

	public String getBluetoothDeviceAddress() {
		return bluetoothDeviceAddress;
	}

	public void setBluetoothDeviceAddress(String bluetoothDeviceAddress) {
		this.bluetoothDeviceAddress = bluetoothDeviceAddress;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * A new instance has null name and address and every flag false, so callers fill it in through
	 * setters or the public fields.
	 */
	public BTDeviceStatus() {}

	public String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

	public void setBluetoothDeviceName(String bluetoothDeviceName) {
		this.bluetoothDeviceName = bluetoothDeviceName;
	}

	public boolean isPaired() {
		return isPaired;
	}

	public void setPaired(boolean isPaired) {
		this.isPaired = isPaired;
	}
	public boolean isShowProgress() {
		return this.isShowProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.isShowProgress = showProgress;
	}
	public boolean isConnected() {
		return this.isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
}
