package com.renveren.mobilemapper300;

/*****************************************************************************
 * Description:	RTX L-Band satellite names and GGA, SLB commands ID
 ***************************************************************************/
public class Satellites {

	/**
	 * The next three values are IDs used in GGA output and in SLB commands. RTX_CORRECTION, 100,
	 * is also the base for the RTX range and for RTX_IP_BaseID.
	 */
	public static int SBAS_CORRECTION_OFFSET = 119;
	public static int SBAS_CORRECTION = 87;
	public static int TERIASAT_CORRECTION    = 100;    
	public static int RTX_CORRECTION    = 100;    

	// bounds of the RTX correction IDs
	public static int BASE_ID_RTX_MAX = 109;
	public static int BASE_ID_RTX_MIN = RTX_CORRECTION;    

	// bounds of the TRS correction IDs
	public static int BASE_ID_TRS_MIN = 0 + 116;
	/**
	 * The TRS range holds a single ID, because min and max are both 116. isStationIdTrs is true
	 * only for 116.
	 */
	public static int BASE_ID_TRS_MAX = BASE_ID_TRS_MIN;    
	         
	public static final boolean isStationIdTrs(int BaseId) {
		return (BaseId >= BASE_ID_TRS_MIN) && (BaseId <= BASE_ID_TRS_MAX);
	}
	   
	// ID of the RTX correction received over IP
	public static int RTX_IP_BaseID = RTX_CORRECTION;

	/**
	 * These three arrays are parallel, so index i in each describes the same satellite. They must
	 * keep the same length and order. For example, GGA ID 101 matches SLB ID 1 and the name "RTX".
	 */
	private final static String[] RTX_LBAND_SAT_NAMES = {"RTX", "RTX", "RTX", "RTX", "RTX", "RTX", "RTX", "RTX", "RTX", "RTX"}; 

	// ID RTX in GGA
	private final static int RTX_LBAND_SAT_GGA[] = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110};

	// ID RTX в SLB commands
	private final static int RTX_LBAND_SAT_SLB[] = {1, 2, 3,  4, 5, 6, 7, 8, 9, 10};

    /**
     * isSatelliteRtxInSlb(int BaseId) - проверка, является ли ID идентификатором RTX L-Band спутника в SLB командах
     * 
     * @param BaseId - идентификатор спутника в SLB командах.
     * 
     */
	public final static boolean isSatelliteRtxInSlb(int BaseId) {

		boolean bResult = false;
		
		for(int i = 0; i < RTX_LBAND_SAT_SLB.length; i++) {
			if(BaseId == RTX_LBAND_SAT_SLB[i]) {
				bResult = true;
				break;
			}
		}
		return( bResult );
	}

	// each entry: {GGA ID, name, SLB ID}
	public final static  String[][] TRS_LBAND_SAT_NAMES = {{"116", "TERIA", "16"}};

	public static boolean DBG = false;

    /**
     * isSatelliteTrsInSlb(int BaseId) - проверка, является ли ID идентификатором TRS L-Band спутника в SLB командах
     * 
     * @param BaseId - идентификатор спутника в SLB командах.
     * 
     */
	public final static boolean isSatelliteTrsInSlb(int BaseId) {

		boolean bResult = false;
		
		for(int i = 0; i < TRS_LBAND_SAT_NAMES.length; i++) {
			// SLB IDs are stored as strings and parsed on every call, so a non-numeric entry
			// throws NumberFormatException.
			if(BaseId == Integer.parseInt( TRS_LBAND_SAT_NAMES[i][2] ) ) {
				bResult = true;
				break;
			}
		}
		return( bResult );
	}
		
	   public final  static boolean isStationIdRtx(int BaseId) 
		{
			boolean bResult=false;
			for(int i=0;i<RTX_LBAND_SAT_GGA.length;i++){
				if(BaseId==RTX_LBAND_SAT_GGA[i]){ bResult=true; break;}
			}
			// ID 100 (RTX_IP_BaseID) also counts as RTX, as well as the L-Band GGA IDs 101 to 110.
			if(BaseId==RTX_IP_BaseID) bResult=true;
			
			return(bResult);
		} // isStationIdRtx
			
	   public static final String getNameLbandSatellite(int nID)
		{
		   	
		   // This returns an empty string when the ID is neither RTX nor TRS. For example, 101
		   // gives "RTX", 116 gives "TERIA", and 50 gives "".
		   String sRet = "";
			
		   int i;
		   for(i = 0; i < RTX_LBAND_SAT_GGA.length; i++) {
		    	if(RTX_LBAND_SAT_GGA[i] == nID) {
		    	    return RTX_LBAND_SAT_NAMES[i]; 
		 		}
		    }

		   // look the ID up among the TRS satellites
		    for(i = 0; i < TRS_LBAND_SAT_NAMES.length; i++)
			{
				if(nID == Integer.parseInt( TRS_LBAND_SAT_NAMES[i][0] ) )
				{
					sRet = TRS_LBAND_SAT_NAMES[i][1];
					break;
				}
			} 
		 
		    return( sRet );
		}

} // end class Satellites
