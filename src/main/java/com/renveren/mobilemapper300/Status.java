/*
 * Shared status codes: -1 default, 0 disabled, 1 enabled for SBAS, and for L-Band 1 selects RTX
 * and 2 selects TRS. The SBAS values are not final, so any code can change them.
 */
package com.renveren.mobilemapper300;

/*****************************************************************************
 * Description:	Status
 ***************************************************************************/
public class Status 
{
	//         DGPS correction status
	public static int DISABLE_STATUS_SBAS =  0;
	public static int ENABLE_STATUS_SBAS  =  1;
	public static int DEFAULT_STATUS_SBAS = -1;
	
	//        L-Band type
    public final static int DEFAULT_STATUS_LBAND = -1;
	public final static int DISABLE_STATUS_LBAND =  0;
	public final static int ENABLE_STATUS_LBAND_RTX = 1;
	public final static int ENABLE_STATUS_LBAND_TRS = 2;
	
}
