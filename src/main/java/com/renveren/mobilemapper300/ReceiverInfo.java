/*
 * Holds receiver status values (firmware versions, RTX expiry date, RTK mode, antenna power,
 * external power status) in static fields shared process-wide through one instance.
 * Package-internal setters fill them and public getters read them, all under the ReceiverInfo
 * class lock. The -1 and empty-string starting values are also what getInstance(GpsService) resets
 * them to.
 */
package com.renveren.mobilemapper300;

import java.util.Date;

public class ReceiverInfo {
	
	private static ReceiverInfo mReceiverInfo = null;
	private static GpsService mGpsService;

	
	private static Date mRtxOptionExpiredDate;
	private static String mGpsFwVersion = "";
	private static String mMslFwVersion = "";
	private static int mRtkMode = -1;
	private static int mPwrAnt = -1;
	private static int mExternalPowerStatus = -1;
	
	private ReceiverInfo(GpsService gpsService) {
		mGpsService = gpsService; 
	}
	
	/**
	 * Creates the instance without a service when none exists, so setAntennaHeight does nothing
	 * until getInstance(GpsService) supplies one.
	 */
	public static ReceiverInfo getInstance(){
		synchronized (ReceiverInfo.class) {
			if (mReceiverInfo == null) {
				mReceiverInfo = new ReceiverInfo(null);
			}
			return mReceiverInfo;
		}
	}
	
	/**
	 * On an existing instance this swaps in the new service and resets every status field to its
	 * starting value, so values set for the earlier service are no longer returned.
	 */
	static ReceiverInfo getInstance(GpsService gpsService){
		synchronized (ReceiverInfo.class) {
			if (mReceiverInfo == null) {
				mReceiverInfo = new ReceiverInfo(gpsService);
			} else {
				mGpsService = gpsService;
				mGpsFwVersion = "";
				mMslFwVersion = "";
				mRtxOptionExpiredDate = null;
				mRtkMode = -1;
				mPwrAnt = -1;
				mExternalPowerStatus = -1;
			}
			return mReceiverInfo;
		}
	}
	
	public Date getRtxOptionExpiredDate(){
		synchronized (ReceiverInfo.class) {
			return mRtxOptionExpiredDate;
		}
	}
	
	void setRtxOptionExpiredDate(Date date){
		synchronized (ReceiverInfo.class) {
			mRtxOptionExpiredDate = date;
		}
	}
	
	public String getGpsFwVersion() {
		synchronized (ReceiverInfo.class) {
			return mGpsFwVersion;
		}
	}

	void setGpsFwVersion(final String gpsFWVersion) {
		synchronized (ReceiverInfo.class) {
			mGpsFwVersion = gpsFWVersion;
		}
	}

	public String getMslFwVersion() {
		synchronized (ReceiverInfo.class) {
			return mMslFwVersion;
		}
	}

	void setMslFwVersion(final String mslVersion) {
		synchronized (ReceiverInfo.class) {
			mMslFwVersion = mslVersion;
		}
	}

	public int getRtkMode() {
		synchronized (ReceiverInfo.class) {
			return mRtkMode;
		}
	}

	void setRtkMode(final int rtkMode) {
		synchronized (ReceiverInfo.class) {
				mRtkMode = rtkMode;
		}
	}
	
	/**
	 * Forwarded to the service while the class lock is held; dropped when no service is set.
	 */
	public void setAntennaHeight(final double value) {
		synchronized (ReceiverInfo.class) {
			if (mGpsService != null) {
				mGpsService.setAntennaHeight(value);
			}
		}
	}

	public int getPwrAnt() {
		synchronized (ReceiverInfo.class) {
			return mPwrAnt;
		}
	}

	void setPwrAnt(final int pwrAnt) {
		synchronized (ReceiverInfo.class) {
			mPwrAnt = pwrAnt;
		}
	}
	
	void setPowerStatus(int mode) {
		synchronized (ReceiverInfo.class) {
			mExternalPowerStatus = mode;	
		}
	}

	public int getPowerStatus() {
		synchronized (ReceiverInfo.class) {
			return mExternalPowerStatus;
		}
	}
}
