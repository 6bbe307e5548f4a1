package com.renveren.mobilemapper300;

/**
 * The enum encapsulates supported satellite types. 
 */

public enum SatelliteType {
	/**
	 * These codes map to getSatelliteType. Changing a value changes how incoming codes are read.
	 */
	UNKNOWN		((int)0), 
	GPS			((int)1),
	GLONASS		((int)2),
	SBAS		((int)3), 	// Satellite based Augmentation System, i.e. WAAS, EGNOS
	GALILEO		((int)4), 
	BeiDou		((int)5),
	QZSS		((int)6), 	// Quasi-Zenith Satellite System
	RTX			((int)7),
	TERIAsat	((int)8),
	IRNSS		((int)9), 	// Indian Regional Navigation Satellite System
	OMNISTAR	((int)10);
	
	private int mMeaning;
	
	private SatelliteType (int meaning) {
		mMeaning = meaning;
	}
	
	int getMeaning() {
		return mMeaning;
	}
	
	/**
	 * Code 0 and any code not listed give UNKNOWN. A new constant must get its own line here.
	 */
	public static SatelliteType getSatelliteType(int code) {
		if (code == GPS.mMeaning) 			return GPS;
		if (code == GLONASS.mMeaning)		return GLONASS;
		if (code == SBAS.mMeaning)			return SBAS; 
		if (code == GALILEO.mMeaning)		return GALILEO;
		if (code == BeiDou.mMeaning)		return BeiDou;
		if (code == QZSS.mMeaning)			return QZSS; 
		if (code == RTX.mMeaning)			return RTX;
		if (code == TERIAsat.mMeaning)		return TERIAsat;
		if (code == IRNSS.mMeaning)			return IRNSS; 
		if (code == OMNISTAR.mMeaning)		return OMNISTAR;
		return UNKNOWN;
	}

}
