package com.renveren.mobilemapper300;

import com.teltelio.sbas.GNSSJni;

/**
 * Switches the power of the pogo-pin receiver. GNSSJni needs the handheld's native library.
 */
public class PowerPoGo {

    public static void turnOnPowerPoGo() {
        GNSSJni.gpsOnOff(1);
    }

    public static void turnOffPowerPoGo() {
        GNSSJni.gpsOnOff(0);
    }
}
