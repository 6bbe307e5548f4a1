package com.renveren.mobilemapper300;

import android.os.Build;

/**
 * Identifies the handheld whose built-in MB2 receiver sits on the pogo-pin serial port, from
 * Build.DISPLAY as Kingfisher does. On any other device isUsedTrotter() is false.
 */
public class Trotter {

    private static boolean isSp20() {
        return Build.DISPLAY.startsWith("SP20.");
    }

    private static boolean isTdc150() {
        return Build.DISPLAY.startsWith("TDC150.");
    }

    public static boolean isUsedTrotter() {
        return isSp20() || isTdc150();
    }

    public static String getTrotterReceiverName() {
        // Returns an empty string when neither SP20 nor TDC150 matches.
        return isSp20() ? "SP20" : (isTdc150() ? "TDC150" : "");
    }
}
