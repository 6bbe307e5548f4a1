/*
 * Wraps the native GnssStatus library to drive a GNSS receiver over a serial port, keeping one
 * shared descriptor in a static field. openDevice picks the port by device and records that
 * device; for TROTTER it first powers the receiver on and sends it a sleep frame. The no-argument
 * openDevice and closeDevice reuse the recorded device, while reads and writes act only once a
 * positive descriptor is stored.
 */
package com.teltelio.sbas;

import android.util.Log;

public class GNSSJni {
	
	private final static String TAG = "GNSSJni";
	
	public static enum Devices {
		TROTTER, KINGFISHER
	}
	/**
	 * Baud rate for every openDevice call; changeBaudRate replaces it before reopening.
	 */
	static private int defaultBaudRate = 115200;
	/**
	 * -1 means closed; only values above 0 count as an open port.
	 */
	static private int fd_ttyHSL = -1;
	static private Devices defaultDevice = Devices.TROTTER;
	static{
		System.loadLibrary("GnssStatus");
	}
	
	public static boolean openDevice(Devices device){
		boolean isSuccess = true;
		switch(device){
		case TROTTER:
			defaultDevice = Devices.TROTTER;
			gpsOnOff(1);
			//Wait after powering on before opening the port
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that the catch cleared, so callers can still see it.
				Thread.currentThread().interrupt();
			}
			
			//Put the u-blox receiver into sleep mode
			if(!sleepUbloxPowerMode()){
				Log.d(TAG, "Cannot set sleep mode for u-blox");
			}
			
			synchronized(GNSSJni.class){
				fd_ttyHSL = jniOpenDev("/dev/ttyHSL3", defaultBaudRate); //For Trotter
			}
			break;
		case KINGFISHER:
			defaultDevice = Devices.KINGFISHER;
			synchronized(GNSSJni.class){
				fd_ttyHSL = jniOpenDev("/dev/ttyHSL1", defaultBaudRate); //For King Fisher
			}
			break;
		default:
			break;
		}
		Log.d(TAG, String.format("Call open port fd = %d", fd_ttyHSL));
		// A descriptor of 0 or a negative error code yields false.
		isSuccess = fd_ttyHSL > 0;
		return isSuccess;
	}
	
	public static boolean openDevice(){
		return openDevice(defaultDevice);
	}
	
	public static boolean sleepUbloxPowerMode(){
		boolean isOk = false;
		
		//UBX-CFG-RST frame to switch u-blox to sleep mode
		byte cluster[] = { (byte)0xB5, (byte)0x62, 0x06, 0x04, 0x04, 0x00, 0x00, 0x00, 0x08, 0x00, 0x16, 0x74 };
		
		// Uses its own short-lived descriptor at 9600 baud, separate from fd_ttyHSL; the method
		// returns true whenever this open succeeds, whatever jniWrite returns.
		int ublox_fd = jniOpenDev("/dev/ttyHSL1", 9600);
		if(ublox_fd > 0){
			jniWrite(cluster, 12, ublox_fd);
			jniCloseDev(ublox_fd);
			isOk = true;
		}
		return isOk;
	}
	
	public static int readDataFromWeiCha(byte[] buffer){
		// Reads under the lock so a concurrent close or reopen cannot change the descriptor
		// mid-read.
		synchronized(GNSSJni.class){
			int fd = fd_ttyHSL;
			return fd > 0 ? jniMinRead(buffer, buffer.length, fd) : -1;
		}
	}
	
	public static void writeDataToWeiCha(byte[] buffer, int size){
		synchronized(GNSSJni.class){
			if(fd_ttyHSL > 0)
				jniWrite(buffer, size, fd_ttyHSL);
		}
	}
	
	public static void closeDevice(){
		Log.d(TAG, "Call closeDevice");
		if(fd_ttyHSL > 0){
			synchronized(GNSSJni.class){
				jniCloseDev(fd_ttyHSL);
				fd_ttyHSL = -1;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			// Only TROTTER is powered on in openDevice, so only it is powered off here.
			if(defaultDevice == Devices.TROTTER)
				gpsOnOff(0);
		}
	}

	public static boolean isOpen(){
		return fd_ttyHSL > 0;
	}
	public static boolean changeBaudRate(final int baudrate){
		// The class lock is reentrant, so the synchronized blocks inside closeDevice and
		// openDevice still run, and no read or write can slip in between close and reopen; the
		// lock stays held through closeDevice's one-second sleep.
		synchronized(GNSSJni.class){
			closeDevice();
			defaultBaudRate = baudrate;
			return openDevice();
		}
	}
	
	public static native int jniOpenDev(String port, int baudrate);
	public static native int jniCloseDev(int handle);
	public static native int jniRead(byte[] buffer, int size, int handle);
	public static native int jniMinRead(byte[] buffer, int size, int handle);
	public static native int jniWrite(byte[] buffer, int size, int handle);
	public static native int gpsOnOff(int onoff);
}
