/*
 * Names the intents that the app's components exchange, and the calls that emit them. Each ACTION_
 * constant is an intent action string and each PARAMETER_ constant is an extra key. The methods
 * let a holder of this interface send an intent without knowing how it is delivered. Senders and
 * receivers must use the same constant, because matching goes by the string value and not by the
 * field name. Fields in an interface are implicitly public, static and final, so every constant
 * here is a compile-time string usable in switch cases and intent filters.
 */
package com.renveren.mobilemapper300;

import android.content.Intent;

public interface GpsBroadcast {

    /**
     * Most action strings share the package prefix, so they cannot clash with other apps' actions.
     * A handful further down use the shorter "com.renveren." prefix, and receivers must match
     * those exact strings.
     */
    public final static String ACTION_LOCATION_UPDATE = "com.renveren.mobilemapper300.LOCATION_UPDATE";

    public final static String ACTION_NO_RESPONSE = "com.renveren.mobilemapper300.NO_RESPONSE";

    public final static String ACTION_NAKED_COMMAND = "com.renveren.mobilemapper300.NAKED_COMMAND";

    public final static String ACTION_NEXT_SCRIPT_HAS_BEEN_SENT = "com.renveren.mobilemapper300.NEXT_SCRIPT_HAS_BEEN_SENT";

    public final static String ACTION_INTERRUPTED_SEND_COMMANDS = "com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS";

    public final static String ACTION_STATUS_INSTALLED_TRS = "com.renveren.mobilemapper300.STATUS_INSTALLED_TRS";

    public final static String PARAMETER_STATUS_INSTALLED_TRS = "com.renveren.mobilemapper300.PARAMETER_STATUS_INSTALLED_TRS";

    public final static String ACTION_STATUS_EXTERNAL_ANTENNA = "com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA";

    public final static String PARAMETER_STATUS_EXTERNAL_ANTENNA = "com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA";

    /**
     * Unlike its neighbours, this key drops the "mobilemapper300" segment, so code reading the
     * extra must use this constant rather than rebuild the string from the usual pattern.
     */
    public final static String PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA = "com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA";

    public final static String ACTION_EXTERNAL_ANTENNA_NAME = "com.renveren.mobilemapper300.EXTERNAL_ANTENNA_NAME";

    public final static String ACTION_RADIO_FREQUENCE_BAND_DATA = "com.renveren.mobilemapper300.RADIO_FREQUENCE_BAND_DATA";

    public final static String ACTION_RADIO_FREQUENCE_EXT_BAND_DATA = "com.renveren.mobilemapper300.RADIO_FREQUENCE_EXT_BAND_DATA";

    public final static String ACTION_TROTTER_IS_READY = "com.renveren.mobilemapper300.TROTTER_IS_READY";

    /**
     * The string value ends in FAKE_NTRIP_CONNECTED, which differs from the field name; an intent
     * filter written as a literal must use the value.
     */
    public final static String ACTION_FAKE_NTRIP_SUCCESFULLY_CONNECTED = "com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED";

    public final static String ACTION_NTRIP_SUCCESSFULLY_CONNECTED = "com.renveren.mobilemapper300.NTRIP_CONNECTED";

    public final static String ACTION_NTRIP_CONNECTING = "com.renveren.mobilemapper300.NTRIP_CONNECTING";

    public final static String ACTION_NTRIP_INVALID_AUTH = "com.renveren.mobilemapper300.NTRIP_INVALID_AUTH";

    public final static String ACTION_NTRIP_CONNECT_FAILED = "com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED";
    /**
     * The action string ends in NTRIP_DISCONNECTED, not CONNECT_CLOSED, so a filter written as a
     * literal must use that text.
     */
    public final static String ACTION_NTRIP_CONNECT_CLOSED = "com.renveren.mobilemapper300.NTRIP_DISCONNECTED";

    public final static String ACTION_NTRIP_UNKNOWN_HOST = "com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST";
    public final static String ACTION_NTRIP_INVALID_MOUNT_POINT = "com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT";

    public final static String ACTION_CANNOT_OPEN_CONFIG_FILE = "com.renveren.mobilemapper300.CANNOT_OPEN_CONFIG_FILE";

    public final static String ACTION_NAME_CONFIG_FILE = "com.renveren.mobilemapper300.NAME_CONFIG_FILE";

    /**
     * The value reads SUCCESSFULLY_SEND_CONFIG_FILE although the field says command; only the
     * value is compared when intents are matched.
     */
    public final static String ACTION_SUCCESSFULLY_SEND_COMMAND = "com.renveren.mobilemapper300.SUCCESSFULLY_SEND_CONFIG_FILE";

    public final static String ACTION_TIMEOUT_RESPONSE_COMMAND = "com.renveren.mobilemapper300.TIMEOUT_RESPONSE_COMMAND";

    public final static String ACTION_ATL_TIMEOUT_RESPONSE_COMMAND = "com.renveren.mobilemapper300.ATL_TIMEOUT_RESPONSE_COMMAND";

    public final static String ACTION_USE_CONSTELLATION = "com.renveren.mobilemapper300.USE_CONSTELLATION";

    public final static String ACTION_ATL_RESULT_CODE_WORK = "com.renveren.mobilemapper300.ATL_RESULT_CODE_WORK";
    public final static String PARAMETER_ATL_RESULT_CODE_WORK = "com.renveren.mobilemapper300.PARAMETER_ATL_RESULT_CODE_WORK";

    public final static String ACTION_RESULT_CODE_WORK = "com.renveren.mobilemapper300.RESULT_CODE_WORK";
    public final static String PARAMETER_RESULT_CODE_WORK = "com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK";
    public final static String PARAMETER_COUNT_SCRIPTS_SENT = "com.renveren.mobilemapper300.PARAMETER_COUNT_SCRIPTS_SENT";

    public final static String ACTION_PERCENTAGE_OF_WORK_PERFORMED = "com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED";
    public final static String PARAMETER_PERCENTAGE_OF_WORK_PERFORMED = "com.renveren.mobilemapper300.PARAMETER_PERCENTAGE_OF_WORK_PERFORMED";

    public final static String ACTION_LAST_ATL_LOG_FILE = "com.renveren.mobilemapper300.LAST_ATL_LOG_FILE";
    public final static String PARAMETER_LAST_ATL_LOG_FILE_DATA = "com.renveren.mobilemapper300.PARAMETER_LAST_ATL_LOG_FILE_DATA";

    /**
     * This action, like several keys below, uses the shorter "com.renveren." prefix rather than
     * the package one.
     */
    public final static String ACTION_CLEAR_DATA_BEFORE_REMOVE_FROM_RECENT_TASK_LIST = "com.renveren.CLEAR_DATA_BEFORE_REMOVE_FROM_RECENT_TASK_LIST";

    public final static String ACTION_CLOSE_NMEA_LOG = "com.renveren.mobilemapper300.CLOSE_NMEA_LOG";

    public final static String ACTION_CLOSE_ATL_LOG = "com.renveren.mobilemapper300.CLOSE_ATL_LOG";

    public final static String ACTION_UPGRADE_FIRMWARE_IS_END = "com.renveren.mobilemapper300.UPGRADE_FIRMWARE_IS_END";

    public final static String ACTION_RTX_SUBSCRIPTION_EXPIRES = "com.renveren.mobilemapper300.RTX_SUBSCRIPTION_EXPIRES";

    public final static String ACTION_UPLOAD_BEGIN = "com.renveren.mobilemapper300.UPLOAD_BEGIN";

    public final static String ACTION_UPLOAD_FAIL = "com.renveren.mobilemapper300.UPLOAD_FAIL";

    public final static String ACTION_LOST_RTK_STATUS = "com.renveren.mobilemapper300.LOST_RTK_STATUS";

    public final static String ACTION_RESTORE_RTK_STATUS = "com.renveren.mobilemapper300.RESTORE_RTK_STATUS";

    public final static String ACTION_LOW_BATTERY = "com.renveren.mobilemapper300.LOW_BATTERY";

    public final static String ACTION_REFRESH_ATL_DIR_PC = "com.renveren.mobilemapper300.REFRESH_ATL_DIR_PC";

    public final static String ACTION_IS_RECORDING_DATA = "com.renveren.mobilemapper300.IS_RECORDING_DATA";

    public final static String ACTION_IS_ENABLE_ATL_DATA_RECORDING = "com.renveren.mobilemapper300.IS_ENABLE_ATL_DATA_RECORDING";

    public final static String ACTION_IS_DISABLE_ATL_DATA_RECORDING = "com.renveren.mobilemapper300.IS_DISABLE_ATL_DATA_RECORDING";

    public final static String ACTION_IS_NOT_RECORDING_DATA = "com.renveren.mobilemapper300.IS_NOT_RECORDING_DATA";

    public final static String ACTION_LOST_BLUETOOTH_CONNECTION = "com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION";

    public final static String ACTION_RESTORE_BLUETOOTH_CONNECTION = "com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION";

    public final static String ACTION_RECONSTRUCT_TYPE_RECEIVER = "com.renveren.mobilemapper300.RECONSTRUCT_TYPE_RECEIVER";

    public final static String PARAMETER_RECONSTRUCT_TYPE_RECEIVER = "com.renveren.mobilemapper300.PARAMETER_RECONSTRUCT_TYPE_RECEIVER";

    public final static String ACTION_LOST_POSITION = "com.renveren.mobilemapper300.LOST_POSITION";

    public final static String ACTION_RESTORE_POSITION = "com.renveren.mobilemapper300.RESTORE_POSITION";

    public final static String ACTION_IS_ENABLE_OUTPUT_PORT = "com.renveren.mobilemapper300.IS_ENABLE_OUTPUT_PORT";

    public final static String ACTION_ACCESS_MOCK_LOCATION_PERMISSION_IS_NOT_PRESENT = "com.renveren.mobilemapper300.MOCK_LOCATION_PERMISSION_NOT_PRESENT";

    public final static String PARAMETER_NAME_OUTPUT_FILE = "com.renveren.mobilemapper300.PARAMETER_NAME_OUTPUT_FILE";

    /**
     * Both file-name keys here use the shorter prefix, while the output-file key just above uses
     * the full package prefix, so the three cannot be built from one pattern.
     */
    public final static String PARAMETER_FULL_NAME_NMEA_FILE = "com.renveren.PARAMETER_FULL_NAME_NMEA_FILE";

    public final static String PARAMETER_FULL_NAME_ATL_FILE = "com.renveren.PARAMETER_FULL_NAME_ATL_FILE";


    /**
     * Hands the intent to the implementation's general delivery path; where it is delivered is
     * decided by the implementer.
     */
    public void send(Intent intent);
    
    /**
     * A second delivery path kept apart from send, so callers pick the path by which method they
     * call, not by anything set in the intent.
     */
    public void sendLocal(Intent intent);

    /**
     * Takes an action name and exactly three name/int pairs, so a caller with fewer values must
     * still pass all six arguments.
     */
    public void sendBroadcast(String intent_name, String parameter_name, int parameter, String parameter_name2, int parameter2, String parameter_name3, int parameter3);

    /**
     * Takes only an action name, so no extra values can be attached through this overload.
     */
    public void sendBroadcast(String intent_name);

    /**
     * Returns the version as a String; the interface leaves its format to the implementer.
     */
    public String GetApplicationVersion();

    public String getMockProvider();
}
