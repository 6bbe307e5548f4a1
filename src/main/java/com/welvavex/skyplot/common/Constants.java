/*
 * Holds the satellite-system names that Satellite matches without regard to case to pick its type;
 * the fields are public and not final, so other code can reassign them.
 */
package com.welvavex.skyplot.common;

public class Constants {
	
	public static String GPS		= "GPS";
	public static String GLONASS	= "GLONASS";
	public static String GALILEO	= "GALILEO";
	public static String BEIDOU		= "BEIDOU";
	public static String SBAS 		= "SBAS";
	public static String OMNISTAR	= "OMNISTAR";
	public static String QZSS		= "QZSS";
	public static String TERIAsat	= "TERIAsat";
	public static String RTX		= "RTX";
	public static String IRNSS		= "IRNSS";
	
}
