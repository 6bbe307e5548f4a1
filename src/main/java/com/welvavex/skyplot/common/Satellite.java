/*
 * Holds one satellite's sky position, number, signal strengths on three bands, system type and
 * enabled flag. The full constructor fills each field through private setters, which wrap the
 * azimuth and map the type name, and afterwards only getters are exposed. The no-argument
 * constructor leaves the position at -1, the number and strengths at 0, the type as GPS and the
 * flag disabled.
 */
package com.welvavex.skyplot.common;

public class Satellite {
	
	private double mAzimuth;
	private double mElevation;
	private int mSatelliteNumber;
	private int mSatelliteSnrL1;
	private int mSatelliteSnrL2;
	private int mSatelliteSnrL3;
	private SatelliteType mSatelliteType;
	private boolean mEnabled;
	
	public static final String TAG = "Satellites";
	public enum SatelliteType { BeiDou, GPS, GLONASS, GALILEO, OMNISTAR, QZSS, SBAS, RTX, TERIAsat, IRNSS};
	
	/**
	 * A type name that matches no Constants value throws IllegalArgumentException, and a null one
	 * throws NullPointerException; both happen before the enabled flag and strengths are set.
	 */
	public Satellite(double azimuth, double elevation, int satelliteNumber, int snrL1, int snrL2, int snrL3, String satType, boolean enabled) throws IllegalArgumentException {
		
		setAzimuth(azimuth);
		setElevation(elevation);
		setSatelliteNumber(satelliteNumber);
		setSatelliteType(satType);
		setEnabled(enabled);
		setSatelliteSnrL1(snrL1);
		setSatelliteSnrL2(snrL2);
		setSatelliteSnrL3(snrL3);
	}
	
	public Satellite() {
		mAzimuth = -1;
		mElevation = -1;
		mSatelliteNumber = 0;
		mSatelliteSnrL1 = 0;
		mSatelliteSnrL2 = 0;
		mSatelliteSnrL3 = 0;
		mSatelliteType = SatelliteType.GPS;
		mEnabled = false;
	}
	
	private void setAzimuth(double azimuth) {
		// Subtracts 360 until the value is at most 360, so 725 becomes 365 and then 5; exactly 360
		// stays 360, and negative values are left unchanged.
		while (azimuth > 360) {
			azimuth -= 360;
		}
		mAzimuth = azimuth;
	}
	
	/**
	 * Stores the elevation as given, with no range check; nothing here throws the declared
	 * exception.
	 */
	private void setElevation(double elevation) throws IllegalArgumentException {	
		mElevation = elevation;
	}

	private void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
	
	private void setSatelliteNumber(int satelliteNumber) {
		mSatelliteNumber = satelliteNumber;
	}
	
	private void setSatelliteSnrL1(int SatelliteSnrL1) {
		mSatelliteSnrL1 = SatelliteSnrL1;
	}
	
	private void setSatelliteSnrL2(int SatelliteSnrL2) {
		mSatelliteSnrL2 = SatelliteSnrL2;
	}
	
	private void setSatelliteSnrL3(int SatelliteSnrL3) {
		mSatelliteSnrL3 = SatelliteSnrL3;
	}
	
	private void setSatelliteType(String SatType) throws IllegalArgumentException {	
		// Case is ignored, so "gps" and "Gps" both map to GPS; Constants.BEIDOU maps to the
		// mixed-case BeiDou constant.
		if (SatType.equalsIgnoreCase(Constants.GPS)) {
			mSatelliteType = SatelliteType.GPS;
		}
		else if (SatType.equalsIgnoreCase(Constants.GLONASS)) {
			mSatelliteType = SatelliteType.GLONASS;
		}
		else if (SatType.equalsIgnoreCase(Constants.GALILEO)) {
			mSatelliteType = SatelliteType.GALILEO;
		}
		else if (SatType.equalsIgnoreCase(Constants.BEIDOU)) {
			mSatelliteType = SatelliteType.BeiDou;
		}
		else if (SatType.equalsIgnoreCase(Constants.SBAS)) {
			mSatelliteType = SatelliteType.SBAS;
		}
		else if (SatType.equalsIgnoreCase(Constants.OMNISTAR)) {
			mSatelliteType = SatelliteType.OMNISTAR;
		}
		else if (SatType.equalsIgnoreCase(Constants.QZSS)) {
			mSatelliteType = SatelliteType.QZSS;
		}
		else if (SatType.equalsIgnoreCase(Constants.TERIAsat)) {
			mSatelliteType = SatelliteType.TERIAsat;
		}
		else if (SatType.equalsIgnoreCase(Constants.RTX)) {
			mSatelliteType = SatelliteType.RTX;
		}
		else if (SatType.equalsIgnoreCase(Constants.IRNSS)) {
			mSatelliteType = SatelliteType.IRNSS;
		}
		else {
			// Matching uses the current Constants values, so reassigning one of them changes which
			// names reach this point; the exception carries no message.
			throw new IllegalArgumentException();
		}
		
	}
	
	public double getAzimuth() {
		return mAzimuth;
	}
	
	public double getElevation() {
		return mElevation;
	}
	
	public boolean getEnabled() {
		return mEnabled;
	}
	
	public int getSatelliteNumber() {
		return mSatelliteNumber;
	}
	
	public SatelliteType getSatelliteType() {
		return mSatelliteType;
	}
	
	public int getSatelliteSnrL1() {
		return mSatelliteSnrL1;
	}
	
	public int getSatelliteSnrL2() {
		return mSatelliteSnrL2;
	}
	
	public int getSatelliteSnrL3() {
		return mSatelliteSnrL3;
	}
	
}
