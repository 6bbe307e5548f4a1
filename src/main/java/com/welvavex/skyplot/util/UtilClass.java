package com.welvavex.skyplot.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class UtilClass {
	
	//This function converts decimal degrees to radians
	public static double converToRadians(double deg)
	{
		// For example, 90 degrees gives about 1.5708.
		return (deg * Math.PI / 180);
	}
	
	//This function converts radians to decimal degrees
	public static double convertToDegree(double rads)
	{
		return (rads * 180 / Math.PI);
	}
	
	//check if APK is debuggable or not
	static public boolean isDebuggable(Context context) {
	    boolean debuggable = false;
	    PackageManager pm = context.getPackageManager();
	    try {
	        ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
	        // FLAG_DEBUGGABLE reflects the manifest's android:debuggable setting; any other flag
	        // bits are ignored.
	        debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    } catch (PackageManager.NameNotFoundException e) {
	        /* debuggable variable will remain false */
	    }
	    return debuggable; 
	}
}
