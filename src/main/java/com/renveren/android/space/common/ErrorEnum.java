/*
 * Wraps BTErrors, a nested enum of three Bluetooth failure kinds.
 */
package com.renveren.android.space.common;

public class ErrorEnum {
	public static enum BTErrors {
		NO_DEVICE_FOUND, NO_BLUETOOTH_CONNECTION, CONNECTION_FAILED;
	}

}
