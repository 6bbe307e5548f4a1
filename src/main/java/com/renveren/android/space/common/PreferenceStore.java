/*
 * Keeps the app's settings and status values in one private SharedPreferences file, named after
 * the app_name string resource, through static store and get pairs that share the PREF_* keys
 * below. Each writer opens the file, puts one value and commits it synchronously. Each reader
 * returns a fixed default when its key is absent. Connection parameter objects are saved as JSON
 * through Gson, and two readers turn stored correction type codes into display strings. The only
 * order that matters is that a key must be written before its reader can return anything other
 * than the default.
 */
package com.renveren.android.space.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.renveren.android.space.R;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;

/**
 * Stored application state of shared preferences
 */
public class PreferenceStore {

    /**
     * Each key string is the on-disk name of its value. Renaming one strands any value saved under
     * the old text, and every store and get pair must use the same constant.
     */
    public final static String PREF_DISABLE_NMEA_OUTPUT_EXIT = "pref_disable_output";

    public static final String PREF_CORRECTION_SERVICE_AUTO_START = "pref_auto_start";

    public static final String PREF_EULA_ACCEPT = "pref_eula_accept";

    public static final String PREF_RECEIVER_TYPE = "pref_receiver_type";
    public static final String PREF_BLUETOOTH_ADDRESS = "pref_receiver_bluetooth_address";
    public static final String PREF_BLUETOOTH_DEVICE_NAME = "pref_receiver_bluetooth_device_name";
    /**
     * These four keys hold whole CorrectionServerCredentialsParam objects serialized to JSON text,
     * not single primitives.
     */
    public final static String PREF_NTRIP_SETTINGS = "pref_ntrip_settings";
    public final static String PREF_DIP_SETTINGS = "pref_dip_settings";
    public final static String PREF_LAST_CONNECTION_SETTINGS = "pref_last_connection_settings";
    public final static String PREF_RTX_SETTINGS = "pref_rtx_settings";
    public final static String PREF_DEV_SERVICE_START = "pref_dev_service_start";

    public final static String PREF_DEVLOPER_OPTION = "pref_dev_option";

    public static final String PREF_ENABLE_MOCK_LOC_PROVIDER = "pref_enable_mock_loc_provider";

    public static final String PREF_APP_NOTIFICATION = "pref_app_notification";

    /**
     * The current and the last selected position are kept under separate keys, and both are read
     * as ints that default to -1.
     */
    public static final String PREF_SEL_MOUNT_POINT_RTX_IP = "pref_sel_mount_point_rtx_ip";
    public static final String PREF_LAST_SEL_MOUNT_POINT_RTX_IP = "pref_last_mount_point_rtx_ip";

    public static final String PREF_PERIOD_OF_SCRIPT = "pref_period_of_script";


    /**
     * The current and the last correction type are stored apart: getSelectedMountPointRtxIpValue
     * reads this key, while getLastSelectedCorrectionValue reads PREF_LAST_CORRECTION_TYPE.
     */
    public static final String PREF_CORRECTION_TYPE = "pref_correction_type";


    public final static String PREF_LAST_CORRECTION_TYPE = "pref_last_correction_type";

    /**
     * Antenna height is kept as text, not as a float, and getAntennaHeight parses it back to a
     * double on every read.
     */
    public static final String PREF_SETTINGS_ANTENNA_HEIGHT = "pref_settings_antenna_height";
    public static final String PREF_SETTINGS_ANTENNA_NAME = "pref_settings_antenna_name";

    public static final String PREF_STATUS_EXTERNAL_ANTENNA = "pref_status_external_antenna";

    public static final String PREF_RAW_DATA_RECORDING_SERIAL_PORT = "raw_data_recording_serial_port";

    public static final String PREF_CONNECTION_TYPE = "pref_connection_type";

    public static final String PREF_STATUS_SBAS = "status_sbas";

    public static final String PREF_STATUS_ATL_DATA_OUTPUT = "status_atl_data_output";

    public static final String PREF_STATUS_ATL_DATA_RECORDING = "status_atl_data_recording";

    public static final String PREF_STATUS_NMEA_DATA_OUTPUT = "status_nmea_data_output";

    public static final String PREF_SETTINGS_IN_PROGRESS = "pref_settings_in_progress";

    public static final String PREF_STATUS_LBAND = "status_lband";

    public static final String PREF_STATUS_INSTALL_TERIASAT = "pref_status_teriasat_install";

    public static final String PREF_QUICK_SETUP = "pref_quick_setup";

    public static final String PREF_FLAGS_RECORDING_NMEA_DATA = "pref_flags_recording_nmea_data";

    public static final String PREF_STATUS_USE_HALF_POLE = "pref_status_use_half_pole";

    public static final String PREF_STATUS_SETTING_ESRI = "pref_status_set_setting_esri";

    private static final String TAG = PreferenceStore.class.getSimpleName();
    /**
     * Holds the lazily created object returned by getInstance. Every other member of the class is
     * static, so the instance carries no state of its own.
     */
    private static PreferenceStore instance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and create two
     * objects.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }


    /**
     * False until storeEulaAccepted has committed true.
     */
    public static boolean hasEULAShownBefore(Context context) {
        // The file name is looked up from R.string.app_name on every call, so changing that
        // resource's text points all reads and writes at a different file that starts empty.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_EULA_ACCEPT, false);
    }

    /**
     * -1 means no quick setup status has been stored. Callers can tell it apart from real statuses
     * only if they never store -1 themselves.
     */
    public static int getQuickSetupStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_QUICK_SETUP, -1);
    }

    public static void storeEulaAccepted(Context context, boolean accept) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_EULA_ACCEPT, accept);
        // commit writes to disk synchronously on the calling thread and returns a success flag,
        // which is ignored here. Every writer in this class follows the same pattern.
        editPrefs.commit();
    }

    public static void storeQuickSetupStatus(Context context, int status) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putInt(PREF_QUICK_SETUP, status);
        editPrefs.commit();
    }

    public static void storeAntennaHeight(Context context, String base) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        // Concatenating with an empty string turns a null base into the text "null".
        // getAntennaHeight then fails to parse that text and returns -1.0.
        editPrefs.putString(PREF_SETTINGS_ANTENNA_HEIGHT, "" + base);
        editPrefs.commit();

    }

    public static void storeExternalAntennaName(Context context, String scName) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        // A null scName is stored as the text "null", so getExternalAntennaName returns "null"
        // instead of its empty default.
        editPrefs.putString(PREF_SETTINGS_ANTENNA_NAME, "" + scName);
        editPrefs.commit();

    }

    /**
     * Returns -1.0 both when no height was stored, because the default text "-1.0" parses to -1.0,
     * and when the stored text is not a number. For example, a stored "1.85" yields 1.85, while
     * "abc" is logged and yields -1.0.
     */
    public static double getAntennaHeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        String value = prefs.getString(PREF_SETTINGS_ANTENNA_HEIGHT, "-1.0");

        // The fallback is set before the try, so the catch path needs no assignment of its own.
        double dValue = -1.0;
        try {
            dValue = Double.parseDouble(value);

        } catch (NumberFormatException ne) {
            Log.d(TAG, "number format exception while parsing the antenna height");
        }
        return dValue;
    }


    public static String getExternalAntennaName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getString(PREF_SETTINGS_ANTENNA_NAME, "");
    }

    /*Last selected device info => bluetooth or USB */
    public static void storeLastConnectedDevice(Context context, String info) {
        // A null info is ignored and the previously stored address stays, so
        // getLastConnectedDevice returns null only when nothing has ever been stored.
        if (info != null) {
            SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editPrefs.putString(PREF_BLUETOOTH_ADDRESS, info);
            editPrefs.commit();
        }
    }

    public static String getLastConnectedDevice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getString(PREF_BLUETOOTH_ADDRESS, null);
    }

    /*Last selected device name => bluetooth or USB */
    public static void storeLastConnectedDeviceName(Context context, String devName) {
        // As in storeLastConnectedDevice, a null name leaves the earlier stored name unchanged.
        if (devName != null) {
            SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                    context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editPrefs.putString(PREF_BLUETOOTH_DEVICE_NAME, devName);
            editPrefs.commit();
        }
    }

    public static String getLastConnectedDeviceName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getString(PREF_BLUETOOTH_DEVICE_NAME, null);
    }


    public static void storeCorrectionServiceAutoStart(Context context, boolean autoStart) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_CORRECTION_SERVICE_AUTO_START, autoStart);
        editPrefs.commit();
    }

    /**
     * The boolean is written under PREF_DISABLE_NMEA_OUTPUT_EXIT whatever its parameter name.
     * isDisableOutput reads it back with a default of true.
     */
    public static void storeDisableNmeaOutputExit(Context context, boolean autoStart) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_DISABLE_NMEA_OUTPUT_EXIT, autoStart);
        editPrefs.commit();
    }

    /**
     * isUseHalfPole reads this back with a default of true, unlike most flags here.
     */
    public static void storeUseHalfPole(Context context, boolean autoStart) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_STATUS_USE_HALF_POLE, autoStart);
        editPrefs.commit();
    }
    public static void storeSettiongEsri(Context context, boolean autoStart) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_STATUS_SETTING_ESRI, autoStart);
        editPrefs.commit();
    }

    /**
     * False until storeSettiongEsri writes true.
     */
    public static boolean isSettingEsri(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_STATUS_SETTING_ESRI, false);
    }

    public static boolean isUseHalfPole(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Defaults to true, so half pole use counts as on until false is stored explicitly.
        return prefs.getBoolean(PREF_STATUS_USE_HALF_POLE, true);
    }

    /**
     * False until storeCorrectionServiceAutoStart writes true.
     */
    public static boolean isAutoStartServiceEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_CORRECTION_SERVICE_AUTO_START, false);
    }

    public static boolean isDisableOutput(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        // Defaults to true, so output is reported as disabled until storeDisableNmeaOutputExit
        // writes false.
        return prefs.getBoolean(PREF_DISABLE_NMEA_OUTPUT_EXIT, true);
    }

    public static void storeMockLocationProvider(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_ENABLE_MOCK_LOC_PROVIDER, enabled);
        editPrefs.commit();
    }

    /**
     * False until storeMockLocationProvider writes true.
     */
    public static boolean isMockLocProviderEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_ENABLE_MOCK_LOC_PROVIDER, false);
    }

    public static void storeAppNotification(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_APP_NOTIFICATION, enabled);
        editPrefs.commit();
    }

    /**
     * False until storeAppNotification writes true.
     */
    public static boolean isAppNotifyEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_APP_NOTIFICATION, false);

    }

    /**
     * Serializes the whole parameter object to JSON with a new Gson instance and overwrites the
     * previous value. A null ntripParams is saved as the JSON text "null".
     */
    public static void storeNtripSettings(Context context,
                                          CorrectionServerCredentialsParam ntripParams) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(ntripParams);
        editPrefs.putString(PREF_NTRIP_SETTINGS, json);
        editPrefs.commit();
    }

    /**
     * When nothing is stored, Gson is given the empty default string and returns null, and a
     * stored "null" also gives null, so callers must handle null. Gson matches JSON keys to field
     * names, so renaming a field in CorrectionServerCredentialsParam can lose its saved value on
     * the next read.
     */
    public static CorrectionServerCredentialsParam getNtripSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(PREF_NTRIP_SETTINGS, "");
        return (gson.fromJson(json, CorrectionServerCredentialsParam.class));


    }

    /**
     * Overwrites the current correction type only. The last type under PREF_LAST_CORRECTION_TYPE
     * is left unchanged.
     */
    public static void storeSelectedCorrectionType(Context context, int correctionType) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putInt(PREF_CORRECTION_TYPE, correctionType);
        editPrefs.commit();


    }

    /**
     * -1 when no correction type has been stored.
     */
    public static int getSelectedCorrectionType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        int correction=prefs.getInt(PREF_CORRECTION_TYPE, -1);

        return correction;
    }

    /**
     * Maps the current correction type, read through getSelectedCorrectionType, to a string
     * resource. 0 gives R.string.rtxip, 1 gives R.string.rtxeu, and anything else, including the
     * -1 default, gives an empty string. Each comparison rereads the preference, so a type of 1
     * costs two reads.
     */
    public static String getSelectedMountPointRtxIpValue(Context context) {
        if (PreferenceStore.getSelectedCorrectionType(context) == 0)
            return context.getString(R.string.rtxip);
        else if (PreferenceStore.getSelectedCorrectionType(context) == 1)
            return context.getString(R.string.rtxeu);
        else
            return "";

    }

    /**
     * Uses the same JSON scheme as storeNtripSettings but under PREF_DIP_SETTINGS, so DIP and
     * NTRIP parameters are stored independently.
     */
    public static void storeDipSettings(Context context,
                                          CorrectionServerCredentialsParam ntripParams) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(ntripParams);
        editPrefs.putString(PREF_DIP_SETTINGS, json);
        editPrefs.commit();
    }

    /**
     * Returns null when nothing is stored, as getNtripSettings does.
     */
    public static CorrectionServerCredentialsParam getDipSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(PREF_DIP_SETTINGS, "");
        return (gson.fromJson(json, CorrectionServerCredentialsParam.class));


    }

    /**
     * Uses the same JSON scheme under PREF_RTX_SETTINGS, independent of the NTRIP and DIP entries.
     */
    public static void storeRtxSettings(Context context,
                                        CorrectionServerCredentialsParam ntripParams) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(ntripParams);
        editPrefs.putString(PREF_RTX_SETTINGS, json);
        editPrefs.commit();
    }

    /**
     * Returns null when nothing is stored, as the other JSON readers do.
     */
    public static CorrectionServerCredentialsParam getRtxSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(PREF_RTX_SETTINGS, "");
        return (gson.fromJson(json, CorrectionServerCredentialsParam.class));

    }

    public static void storeDeveloperOptionVisibility(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_DEVLOPER_OPTION, enabled);
        editPrefs.commit();
    }

    /**
     * False until storeDeveloperOptionVisibility writes true.
     */
    public static boolean isDeveloperOptionVisible(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_DEVLOPER_OPTION, false);

    }

    /**
     * On a static method, final only stops a subclass from hiding it. The body is a plain boolean
     * write like the others.
     */
    public static final void storeServiceStartedFromDev(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_DEV_SERVICE_START, enabled);
        editPrefs.commit();

    }

    /**
     * False until storeServiceStartedFromDev writes true.
     */
    public static final boolean isServiceStartedFromDev(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_DEV_SERVICE_START, false);
    }

    /**
     * Uses its own key, so writing here never changes what getNtripSettings, getDipSettings or
     * getRtxSettings return, and those writers never change this value.
     */
    public static void storeLastSuccessfulConnectionParam(Context context,
                                                          CorrectionServerCredentialsParam ntripParams) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        String json = gson.toJson(ntripParams);
        editPrefs.putString(PREF_LAST_CONNECTION_SETTINGS, json);
        editPrefs.commit();
    }

    /**
     * Null when nothing has been stored, as with the other JSON readers.
     */
    public static CorrectionServerCredentialsParam getLastSuccessfulConnectionParam(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(PREF_LAST_CONNECTION_SETTINGS, "");
        return (gson.fromJson(json, CorrectionServerCredentialsParam.class));
    }

    /**
     * Written under a different key from storeSelectedCorrectionType, so the last and the current
     * correction type can differ.
     */
    public static void storeLastSelectedCorrectionType(Context context, int correctionType) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putInt(PREF_LAST_CORRECTION_TYPE, correctionType);
        editPrefs.commit();
    }

    /**
     * Compares the stored last correction type against six Constants.SELECTED_* codes in turn, and
     * the first match picks the display string. A value matching none of them yields an empty
     * string. Every branch calls getLastSelectedCorrectionType again, so an unmatched value costs
     * six preference reads.
     */
    public static String getLastSelectedCorrectionValue(Context context) {
        if (PreferenceStore.getLastSelectedCorrectionType(context) == Constants.SELECTED_NTRIP)
            return context.getString(R.string.ntrip);
        else if (PreferenceStore.getLastSelectedCorrectionType(context) == Constants.SELECTED_DIP)
            return context.getString(R.string.dip);
        else if (PreferenceStore.getLastSelectedCorrectionType(context) == Constants.SELECTED_SBAS)
            return context.getString(R.string.sbas);
        else if (PreferenceStore.getLastSelectedCorrectionType(context) == Constants.SELECTED_RTX_IP)
            return context.getString(R.string.rtx_ip);
        else if (PreferenceStore.getLastSelectedCorrectionType(context) == Constants.SELECTED_RTX_LBAND)
            return context.getString(R.string.rtx_lband);
        else if (PreferenceStore.getLastSelectedCorrectionType(context) == Constants.SELECTED_TRS_LBAND)
            return context.getString(R.string.teriasat);
        else
            return "";
    }

    /**
     * -1 when no last correction type has been stored.
     */
    public static int getLastSelectedCorrectionType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_LAST_CORRECTION_TYPE, -1);
    }


    /**
     * A null receiverType goes straight to putString, which the SharedPreferences editor treats as
     * removing the key, so getLastReceiverType then returns an empty string.
     */
    public static void storeLastReceiverType(Context context, String receiverType) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putString(PREF_RECEIVER_TYPE, receiverType);
        editPrefs.commit();
    }

    /**
     * -1 until storeLastSelectedMountPointRtxIp has written a value.
     */
    public static int getLastSelectedMountPointRtxIp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_LAST_SEL_MOUNT_POINT_RTX_IP, -1);
    }

    public static void storeLastSelectedMountPointRtxIp(Context context, int value) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putInt(PREF_LAST_SEL_MOUNT_POINT_RTX_IP, value);
        editPrefs.commit();
    }

    /**
     * An empty string when no receiver type is stored.
     */
    public static String getLastReceiverType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getString(PREF_RECEIVER_TYPE, "");
    }

    /**
     * Stores a position index, not display text. getSelectedMountPointRtxIp returns -1 until a
     * value is stored.
     */
    public static void storeSelectedMountPointRtxIp(Context context, int mpPos) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putInt(PREF_SEL_MOUNT_POINT_RTX_IP, mpPos);
        editPrefs.commit();
    }

    public static int getSelectedMountPointRtxIp(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_SEL_MOUNT_POINT_RTX_IP, -1);
    }

    /**
     * Stored under a key whose text has no pref_ prefix. That text must stay exactly as it is for
     * earlier saved values to remain readable.
     */
    public static void storeRawDataRecordingTrotter(Context context, boolean enabled) {

        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();

        editPrefs.putBoolean(PREF_RAW_DATA_RECORDING_SERIAL_PORT, enabled);
        editPrefs.commit();

    }

    /**
     * False until storeRawDataRecordingTrotter writes true.
     */
    public static boolean isRawDataRecordingTrotter(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_RAW_DATA_RECORDING_SERIAL_PORT, false);
    }

    public static int getLastConnectionType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        // Defaults to 0, not -1, so an unset connection type cannot be told apart from a stored 0.
        return prefs.getInt(PREF_CONNECTION_TYPE, 0);
    }

    public static void storeLastConnectionType(Context context, int connType) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putInt(PREF_CONNECTION_TYPE, connType);
        editPrefs.commit();
    }

    public static void storeStatusAtlDataOutput(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putBoolean(PREF_STATUS_ATL_DATA_OUTPUT, enabled);
        editPrefs.commit();
    }

    /**
     * False until storeStatusAtlDataOutput writes true.
     */
    public static boolean isStatusAtlDataOutput(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_STATUS_ATL_DATA_OUTPUT, false);
    }

    public static void storeStatusNmeaDataOutput(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putBoolean(PREF_STATUS_NMEA_DATA_OUTPUT, enabled);
        editPrefs.commit();
    }

    /**
     * False until storeStatusNmeaDataOutput writes true.
     */
    public static boolean isStatusNmeaDataOutput(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_STATUS_NMEA_DATA_OUTPUT, false);
    }

    /**
     * Stores an int code, not a boolean, despite the status_ key text. getStatusSbas returns -1
     * when nothing is stored.
     */
    public static void storeStatusSbas(Context context, int sbasType) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putInt(PREF_STATUS_SBAS, sbasType);
        editPrefs.commit();
    }

    public static int getStatusSbas(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_STATUS_SBAS, -1);
    }

    /**
     * -1 until storeStatusLBand has written a value.
     */
    public static int getStatusLBand(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_STATUS_LBAND, -1);
    }

    public static void storeStatusLBand(Context context, int band) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putInt(PREF_STATUS_LBAND, band);
        editPrefs.commit();
    }

    public static void storeStatusExternalAntenna(Context context, boolean enabled) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putBoolean(PREF_STATUS_EXTERNAL_ANTENNA, enabled);
        editPrefs.commit();
    }

    /**
     * False until storeStatusExternalAntenna writes true.
     */
    public static boolean getStatusExternalAntenna(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_STATUS_EXTERNAL_ANTENNA, false);
    }

    /**
     * Named with get and set rather than is and store, but it works the same way: false until
     * setStatusInstallTeriasat writes true.
     */
    public static boolean getStatusInstallTeriasat(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_STATUS_INSTALL_TERIASAT, false);
    }

    public static void setStatusInstallTeriasat(Context context, boolean install) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putBoolean(PREF_STATUS_INSTALL_TERIASAT, install);
        editPrefs.commit();
    }

    /**
     * Read as a long. The default 0xFFFF (65535) has all of its low 16 bits set, so before any
     * write, bit positions 0 to 15 test as set and every higher bit tests as clear.
     */
    public static long getFlagsRecordingNmeaData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getLong(PREF_FLAGS_RECORDING_NMEA_DATA, 0xFFFF);
    }

    /**
     * The value must be written with putLong, because getLong on a key saved as an int throws
     * ClassCastException.
     */
    public static void setFlagsRecordingNmeaData(Context context, long flags) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putLong(PREF_FLAGS_RECORDING_NMEA_DATA, flags);
        editPrefs.commit();
    }

    public static void storePeriodOfscript(Context context, int period) {
        SharedPreferences.Editor editPrefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editPrefs.putInt(PREF_PERIOD_OF_SCRIPT, period);
        editPrefs.commit();
    }

    /**
     * Returns 0 both when nothing is stored and when 0 was stored.
     */
    public static int getPeriodOfscript(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_name), Context.MODE_PRIVATE);

        return prefs.getInt(PREF_PERIOD_OF_SCRIPT, 0);

    }
}
