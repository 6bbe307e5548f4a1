package com.welvavex.skyplot.util;

/**
 * Ordering uses the satellite ID alone, so entries with equal IDs compare as 0 even when SNR or
 * used differ.
 */
public class SnrData implements Comparable<SnrData> {

	private int mSatId;
	private boolean mUsed;
	/**
	 * Index 0, 1 and 2 hold L1, L2 and L3.
	 */
	private float[] mSnr = new float[3];
	
	//method that resets all data (not a constructor, despite its name)
	public void SnrData()
	{
		mSatId = 0;
		for ( int i = 0; i < mSnr.length; i++) {
			mSnr[i] = 0;
		}
		mUsed = false;
	}
	
	//method that sets all data (not a constructor, despite its name)
	public void SnrData( int id, float gpsSnrL1, float gpsSnrL2, float gpsSnrL3, boolean used )
	{
		setSnrData(id, gpsSnrL1, gpsSnrL2, gpsSnrL3, used);
	}

	//method that sets satellite ID (PRN#)
	public void setSatId(int id)
	{
		mSatId = id;
	}
	
	//method that sets satellite signal-to-noise ratio at several frequencies
	public void setSnr(float snrL1, float snrL2, float snrL3)
	{
		mSnr[0] = snrL1;
		mSnr[1] = snrL2;
		mSnr[2] = snrL3;
	}
	
	//method that returns satellite ID(PRN#)
	public int getSatId()
	{
		return mSatId;
	}
	
	//method that returns satellite signal-to-noise ratio 
	public float[] getSnr()
	{
		// Returns the internal array, so writes by the caller change this object.
		return mSnr;
	}
	
	//method that sets flag used for if satellite is present in Gnss solution
	public void setUsed( boolean used)
	{
		mUsed = used;
	}
	
	//method that returns flag used for if satellite is present in Gnss solution
	public boolean getUsed()
	{
		return mUsed;
	}
	
	//method that sets satellite ID(PRN#), satellite signal-to-noise ratio at several frequencies,
	//and flag used for if satellite is present in Gnss solution
	public void setSnrData( int id, float gpsSnrL1, float gpsSnrL2, float gpsSnrL3, boolean used )
	{
		mSatId = id;
		mSnr[0] = gpsSnrL1;
		mSnr[1] = gpsSnrL2;
		mSnr[2] = gpsSnrL3;
		mUsed = used;
	}
	
	//method that sets satellite ID(PRN#), satellite signal-to-noise ratio for the L1 frequency,
	//and flag used for if satellite is present in Gnss solution
	public void setSnrData( int id, float gpsSnrL1, boolean used )
	{
		mSatId = id;
		mSnr[0] = gpsSnrL1;
		// L2 and L3 are zeroed so values from an earlier three-frequency call don't linger.
		mSnr[1] = 0;
		mSnr[2] = 0;
		mUsed = used;
	}
	
	//Overriding comparable class to sort data based on satellite ID
	@Override
	public int compareTo(SnrData s1) {
		// Explicit comparison avoids the int overflow that subtracting distant IDs could cause.
		if (mSatId < s1.getSatId())
			return -1;
		else if (mSatId > s1.getSatId())
			return 1;
		else
			return 0;
	}
	
	//method that clears data
	public void clear() {
		
		mSatId = 0;
		mSnr[0] = 0;
		mSnr[1] = 0;
		mSnr[2] = 0;
		mUsed = false;
	}
	
}
