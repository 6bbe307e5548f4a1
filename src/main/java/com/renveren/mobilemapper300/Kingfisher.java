/*
 * Classifies the handheld and its attached GNSS module from two sources: Android system
 * properties, read by reflection on android.os.SystemProperties, and the prefix of Build.DISPLAY.
 * Module presence feeds the device checks and the receiver name. Mock mode and the location
 * setting decide whether the module counts as working.
 */
package com.renveren.mobilemapper300;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import java.lang.reflect.Method;

public class Kingfisher {
    public static String getModuleName(){
        String retVal = "Unknown";
        try {
            retVal = getSystemProperty("persist.sys.gnss.model");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return retVal;
    }

    public static String getSystemProperty( String keyName) {
        return getSystemProperty(keyName, "Unknown");
    }

    public static String getSystemProperty(String keyName, String defaultString){

        // Returned when the reflective call throws. It is "UNKNOWN" in capitals, unlike the
        // "Unknown" default passed by the one-argument overload, so callers comparing text see two
        // different fallbacks.
        String retVal = "UNKNOWN";

        try {

            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getKey = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
            retVal = (String) getKey.invoke(systemPropertiesClass, new Object[]{keyName, defaultString});
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return retVal;
    }

    public static boolean isExtraModuleAttached(){
        // Tests whether the module name is contained in "MB2", so any substring of "MB2" counts,
        // not only an exact match; both fallback texts give false.
        return "MB2".contains(getModuleName());
    }

    public static boolean isMockModeEnable(){
        // Mock mode is on only when the property reads exactly "1"; a missing property yields the
        // default "0".
        return "1".equals(getSystemProperty("sys.mmi.output.nmea", "0"));
    }

    public static boolean isExtraModuleWorking(Context context){
        // With location services on, the module counts only if it is attached and mock output is
        // off; with them off, attachment alone decides.
        return isLocationOn(context) ? (isExtraModuleAttached() && !isMockModeEnable()) : isExtraModuleAttached();
    }

    @SuppressWarnings("ConstantConditions")
    public static boolean isLocationOn(Context context) {
            return isLocationEnabled(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isLocationEnabled(Context context){
        boolean retVal = false;
        LocationManager ls = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // LocationManager.isLocationEnabled exists from API 28; earlier releases instead ask
        // whether the GPS or the network provider is on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            retVal = ls.isLocationEnabled();
        } else {
            retVal =  ls.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    ls.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return retVal;
    }

    public static boolean isKingfisher(){
        boolean isMm60_2 = Build.DISPLAY.startsWith("MM60_2.") || Build.DISPLAY.startsWith("TDC600_2.");
        boolean isModuleAttached = isExtraModuleAttached();
        boolean mockMode = isMockModeEnable();

        return isMm60_2 && isModuleAttached;
    }

    public static boolean isArdbegV2Used(){
        boolean retVal = false;
        boolean isMm60_2 = Build.DISPLAY.startsWith("MM60_2.") || Build.DISPLAY.startsWith("TDC600_2.");
        // True only on those two display prefixes with no module attached; any other device gives
        // false.
        if(isMm60_2) {
            boolean isModuleDetached = !isExtraModuleAttached();
            retVal = isModuleDetached;
        }
        return retVal;
    }

    public static boolean isSp30(){
        return Build.DISPLAY.startsWith("MM60_2.") && isExtraModuleAttached();
    }

    public static boolean isTdc650(){
        return Build.DISPLAY.startsWith("TDC600_2.") && isExtraModuleAttached();
    }

    public static String getKingfisherReceiverName(){
        // Returns an empty string when neither device check matches.
        return isSp30() ? "SP30" : (isTdc650() ? "TDC650" : "");
    }
}
