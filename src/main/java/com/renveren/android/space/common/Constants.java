/*
 * Shared fixed values: Intent extra and storage key strings, default settings for the DIP, RTX and
 * NTRIP correction sources, and integer codes for settings items, devices, correction choices, RTK
 * modes, solution types, notifications and request codes. Nothing is computed. Ints are compared
 * by value and keys by exact text, so changing a value, not just its name, changes what matches.
 * Numbers recur across groups, since several groups start at 0 or use -1 for none, so a code has
 * meaning only together with its group.
 */
package com.renveren.android.space.common;

public class Constants {

    /**
     * Android's prefix for files packed in the app's assets folder. Appending an asset's relative
     * path gives a URL that a WebView can load.
     */
    public static final String FILE_PATH = "file:///android_asset/";

    public static final int BATTERY_LIMIT = 100;
    public static final String BATTERY_CAPACITY = "battery_capacity";
    public static final String BATTERY_CAPACITY_2 = "battery_capacity_2";
    public static final String BATTERY_TYPE = "battery_type";
    /**
     * Negative, so it lies outside 0 to BATTERY_LIMIT and can never equal a value in that range.
     */
    public static final int BATTERY_DEFAULT_STATE = -1;

    /**
     * Unlike the other extras, this key uses a package-style name, the Android convention for
     * extra names.
     */
    public static final String EXTRA_BLUETOOTH_ADDRESS = "com.renveren.mobilemapper300.BLUETOOTH_ADDRESS";

    /**
     * Keys for passing one NTRIP entry's fields in an Intent or Bundle. Sender and receiver match
     * on these exact strings.
     */
    public static final String EXTRA_MOUNT_POINT = "extra_mountPoint";
    public static final String EXTRA_NTRIP_FRIENDLY_NAME = "extra_ntrip_friendly_name";
    public static final String EXTRA_NTRIP_IP = "extra_ntrip_ip";
    public static final String EXTRA_NTRIP_HOSTNAME = "extra_ntrip_hostname";
    public static final String EXTRA_NTRIP_PORT = "extra_ntrip_port";
    public static final String EXTRA_NTRIP_USERNAME = "extra_ntrip_username";
    public static final String EXTRA_NTRIP_PASSWORD = "extra_ntrip_password";
    public static final String EXTRA_IS_MOUNT_POINT_EDITABLE = "extra_mountpoint_is_edit";
    public static final String EXTRA_NTRIP_ID = "extra_ntrip_id";

    // Default host and port for DIP connection
    public static final String DEFAULT_DIP_HOST = "corrections-host.example";
    /**
     * Ports are kept as strings, like the hosts, so any code that opens a socket must parse them.
     * The empty username and password mean the DIP defaults carry no credentials.
     */
    public static final String DEFAULT_DIP_PORT = "1235";
    public static final String DEFAULT_DIP_USERNAME = "";
    public static final String DEFAULT_DIP_PASSWORD = "";

    // Default mount point and port for RTX protocol
    public static final String DEFAULT_RTX_FRIENDLY_NAME = "";
    /**
     * NA and EU share one port value and IP uses another, so the port has to be chosen per region
     * rather than shared.
     */
    public static final String DEFAULT_RTX_MOUNTPOINT_NA = "RTXNA";
    public static final String DEFAULT_RTX_MOUNTPOINT_EU = "RTXEU";
    public static final String DEFAULT_RTX_MOUNTPOINT_IP = "RTXIP";
    public static final String DEFAULT_RTX_PORT_NA = "2102";
    public static final String DEFAULT_RTX_PORT_EU = "2102";
    public static final String DEFAULT_RTX_PORT_IP = "2101";
    public static final String DEFAULT_RTX_USERNAME = "";
    public static final String DEFAULT_RTX_PASSWORD = "";
    public static final String DEFAULT_RTX_HOST_NEW = "www.welvavexRTX.net";

    // Default mount point, port and hostname for NTRIP protocol
    public static final String DEFAULT_NTRIP_HOST = "corrections-host.example";
    public static final String DEFAULT_NTRIP_PORT = "23";
    public static final String DEFAULT_NTRIP_USERNAME = "jdoe";

    // Default STR records for RTX correction
    public static final String
            DEFAULT_STRRECORD_RTX =
            "STR;TGIP;TGIP;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;";

    /**
     * The STR records use the semicolon-separated NTRIP source-table layout and are identical
     * except for the second and third fields, the mount point. The EU, IP and NA records use the
     * matching DEFAULT_RTX_MOUNTPOINT value, while DEFAULT_STRRECORD_RTX carries a mount point
     * that none of those constants hold.
     */
    public static final String
            DEFAULT_STRRECORD_RTX_EU =
            "STR;RTXEU;RTXEU;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;";

    public static final String
            DEFAULT_STRRECORD_RTX_IP =
            "STR;RTXIP;RTXIP;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;";

    public static final String
            DEFAULT_STRRECORD_RTX_NA =
            "STR;RTXNA;RTXNA;CMRx;2Sec;2;GPS+GLONASS;Welvavex;DEU;0;0;0;0;Welvavex Pivot Platform;None;N;N;0;;";

    // List View Divider
    public static final int LISTVIEW_DIVIDER_HEIGHT = 2;

    // DIP Connection key
    public static final String DIP_CONNECTION = "DIP_CONNECTION";
    /**
     * Storage keys are matched by their string value, not the constant name, so the values must
     * stay exactly as written, even where their spelling differs from the names.
     */
    public static final String NTRIP_CONNECTION = "NTRIP_CONNECTION";
    public static final String DIP_HISTORY_ID = "DIP_HISTORY_ID";
    public static final String NTRIP_HISTORY_ID = "NTRIP_HISTORY_ID";
    public static final String RTX_OPTION = "rtx_option";
    public static final String RTK_OPTION = "rtk_option";
    public static final String TRS_INSTALLED = "trs_installed";
    public static final String RTK_SUBSCRIPTION = "rtk_subsciption";
    public static final String RTX_SUBSCRIPTION = "rtx_subsciption";
    public static final String TRS_SUBSCRIPTION = "trs_subsciption";
    /**
     * RTX option codes: -1 means none and 1 to 4 each pick one option. 0 is unassigned, so a zero
     * matches none of them.
     */
    public static final int RTX_OPTION_NONE = -1;
    public static final int RTX_OPTION_CPRTX = 1;
    public static final int RTX_OPTION_RPRTX = 2;
    public static final int RTX_OPTION_VPRTX = 3;
    public static final int RTX_OPTION_FPRTX = 4;
    /**
     * Settings item codes, with -1 for none. They are not declared in numeric order (ABOUT is 5,
     * ANTENNA_MODEL is 11) but together use 0 to 15 once each, so a new item needs 16 or more to
     * stay unique.
     */
    public static final int SETTINGS_NONE = -1;
    public static final int SETTINGS_RECEIVER_SELECTION = 0;
    public static final int SETTINGS_CORREC_SERVER_SELECTION = 1;
    public static final int SETTINGS_HELP = 2;
    public static final int SETTINGS_ABOUT = 5;
    public static final int SETTINGS_ANTENNA_HEIGHT = 3;
    public static final int SETTINGS_CONFIGURATION_FILE = 4;
    public static final int SETTINGS_DEV_OPTION = 6;
    public static final int SETTINGS_AUTOSTART = 7;
    public static final int SETTINGS_KEEP_NMEA_OUTPUT = 8;
    public static final int SETTINGS_RF_BAND_SELECTION = 9;
    public static final int SETTINGS_CONSTELLATION_TRACKING = 10;
    public static final int SETTINGS_FIRMWARE_LOADING = 12;
    public static final int SETTINGS_ATL_LOG_LOADING = 13;
    public static final int SETTINGS_SEND_COMMAND = 14;
    public static final int SETTINGS_PARAMETERS_NMEA_DATA = 15;
    public static final int SETTINGS_ANTENNA_MODEL = 11;
    public static final String MSL_VERSION_NO = "msl_version";
    public static final String TRS_VERSION_NO = "trs_version";
    public static final String SERIAL_NO = "serial_no";
    public static final int SUBS_NONE = -1;
    /**
     * Device codes: 0 is unknown and 1 to 6 each name one model.
     */
    public static final int DEVICE_UNKNOWN = 0;
    public static final int DEVICE_SP60 = 1;
    public static final int DEVICE_SP80 = 2;
    public static final int DEVICE_MB1 = 3;
    public static final int DEVICE_MB2 = 4;
    public static final int DEVICE_PROMARK700 = 5;
    public static final int DEVICE_SP85 = 6;
    /**
     * TAG_RADIO_SELECTION and TAG_HEIGHT have values without the TAG_ prefix, so trace them by
     * value, not by the naming pattern.
     */
    public static final String ELAPSED_TIME = "ELAPSED_TIME";
    public static final String TAG_FRIENDLY_NAME = "TAG_FRIENDLY_NAME";
    public static final String TAG_SCAN_STATUS = "TAG_SCAN_STATUS";
    public static final String TAG_LOADING_STATUS = "TAG_LOADING_STATUS";
    public static final String TAG_RECEIVER_MSG = "TAG_RECEIVER_MSG";
    public static final String TAG_DISCONNECT_STATUS = "TAG_DISCONNECT_STATUS";
    public static final String TAG_PAIRING_STATUS = "TAG_PAIRING_STATUS";
    public static final String TAG_PAIRED_STATUS = "TAG_PAIRED_STATUS";
    public static final String TAG_DEVICE_CONNECTED_STATUS = "TAG_DEVICE_CONNECTED_STATUS";
    public static final String TAG_ARRAY_LIST_DEVICE_STATUS = "TAG_ARRAY_LIST_DEVICE_STATUS";
    public static final String TAG_PROGRESS_STATUS = "TAG_PROGRESS_STATUS";
    public static final String RECEIVER_CONNECTION_STATUS = "receiver_status";
    public static final String TAG_RADIO_SELECTION = "RADIO_SELECTION";
    public static final String TAG_PORT_NAME = "TAG_PORT_NAME";
    public static final String TAG_HOST_NAME = "TAG_HOST_NAME";
    public static final String TAG_HEIGHT = "HEIGHT";
    public static final String IS_NEW_CONNECTION_TAG = "IS_NEW_CONNECTION_TAG";

    public static final String LAUNCHER_NOTIFICATION = "LAUNCHER_NOTIFICATION";

    /**
     * These plain key values differ from the EXTRA_NTRIP_* values, so data stored under one set is
     * not found under the other.
     */
    public static final String PORT = "PORT";
    public static final String HOSTNAME = "HOSTNAME";
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
    public static final String MOUNT_POINT = "MOUNT_POINT";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";

    public static final String TEMP_CREDENTIAL_PARAM = "TEMP_CREDENTIAL_PARAM";
    public static final String CURRENT_FRAGMENT_TAG = "CURRENT_FRAGMENT_TAG";
    public static final String CURRENT_ACTIONBAR_TITLE = "CURRENT_ACTIONBAR_TITLE";
    public static final String BATTERY_RESOURCE_TAG = "BATTERY_RESOURCE_TAG";
    public static final String TITLE_MESSAGE = "TITLE_MESSAGE";
    public static final String TAB_POSITION = "TAB_POSITION";
    public static final String CURRENT_MESSAGE = "CURRENT_MESSAGE";

    /**
     * Correction source codes: 0 to 5 pick a source and -1 means none. SELECTED_RTX_IP is 1, and
     * so is SELECTED_RTX_IP_EUROPE below, so the two groups must live in separate variables.
     */
    public static final int SELECTED_NTRIP = 0;
    public static final int SELECTED_RTX_IP = 1;
    public static final int SELECTED_DIP = 2;
    public static final int SELECTED_SBAS = 3;
    public static final int SELECTED_RTX_LBAND = 4;
    public static final int SELECTED_TRS_LBAND = 5;
    public static final int SELECTED_NONE = -1;

    /**
     * Region index 0 to 2. This group has no none value, so an unset region has no code of its
     * own.
     */
    public static final int SELECTED_RTX_IP_WORLDWIDE = 0;
    public static final int SELECTED_RTX_IP_EUROPE = 1;
    public static final int SELECTED_RTX_IP_NORTH_AMERICA = 2;


    // constant for Bluetooth connection
    public static final int BLUETOOTH_CONNECTION = 0;
    /**
     * Bluetooth is 0 and serial is 1. INTERNAL is also 1 and EXTERNAL is 2, a separate pair, so
     * testing a connection kind against INTERNAL would match serial.
     */
    public static final int SERIAL_CONNECTION = 1;
    public static final int INTERNAL = 1;
    public static final int EXTERNAL = 2;

    //error types
    public static final int VALID = 0;
    /**
     * Validity codes: 0 valid, 1 expired, 2 invalid.
     */
    public static final int EXPIRED = 1;
    public static final int INVALID = 2;
    // Empty String
    public static final int EMPTY_STRING_ID = 0;


    // Tag String and Symbol
    public static final String ST_EMPTY = "";
    public static final String ST_COMMA = ",";
    public static final String ST_COLON = ":";


    /**
     * SimpleDateFormat patterns. kk is the hour of the day from 1 to 24, and hh is 1 to 12 with a
     * giving AM/PM. So 00:30 formats as 24:30 with the first and 12:30 AM with the second.
     */
    public static final String DATE_FORMAT_24_KK_MM = "kk:mm";
    public static final String DATE_FORMAT_12_HH_MM_A = "hh:mm a";


    // ERROR CODES
    public static final int ERROR_NETWORK_CONNECTION_REFUSED = 0;
    /**
     * Network error codes 0 to 2. Refused is 0, the same number as VALID, so keep these apart from
     * validity codes.
     */
    public static final int ERROR_NETWORK_UNKNOWN_HOST = 1;
    public static final int ERROR_NETWORK_UNKNOWN = 2;

    /**
     * The two startup delays hold the same value but are separate constants, so each can be
     * changed alone. The unit is set by the API that receives them.
     */
    public static final int GPS_SERVICE_STARTUP_DELAY = 5000;

    public static final int GPS_CORR_SERVICE_STARTUP_DELAY = 5000;


    public static final int APP_SETTINGS_CONFIG_DELAY = 4000;

    /**
     * Notification ids differ because Android replaces a shown notification when another is posted
     * with the same id.
     */
    public static final int NOTIFICATION_ID_ANTENNA = 301;
    public static final int NOTIFICATION_ID_CORRECTION = 302;
    public static final int NOTIFICATION_ID_MOCK_ACCESS = 303;
    public static final int NOTIFICATION_ID_LAUNCH = 304;

    /**
     * Request codes differ so that a result callback can tell which request a result answers.
     */
    public static final int REQUEST_CODE_ENABLE_MOCK_LOC_ACCESS = 2;
    public static final int REQUEST_CODE_ENABLE_DEV_SETTINGS = 7;
    public static final int REQUEST_CODE_APP_EXIT = 10;
    public static final int PERMISSION_REQUEST_CODE = 14;

    /**
     * A stored height equal to this value fails the aHeight > -1 test in AntennaHeightHandler, so
     * nothing is sent to the service.
     */
    public static final double DEF_ANTENNA_HEIGHT = -1.0;

    // Rtk values
    public static final int RTK_MODE_NONE = 0;
    /**
     * RTK mode codes 0 to 4, with -1 for an unknown mode.
     */
    public static final int RTK_MODE_FULL_RTK = 1;
    public static final int RTK_MODE_HP_7_VP_2 = 2;
    public static final int RTK_MODE_HP_30_VP_30 = 3;
    public static final int RTK_MODE_FLYING_RTK = 4;
    public static final int RTK_MODE_UNKNOWN_MODE = -1;


    //Solution types
    public static final int SOLUTION_NOT_AVAILABLE = 0;
    /**
     * Solution type codes 0 to 8, each unique. 0 means no solution is available.
     */
    public static final int SOLUTION_AUTONOMOUS = 1;
    public static final int SOLUTION_DGPS = 2;
    public static final int SOLUTION_PPS = 3;
    public static final int SOLUTION_FIXED_RTK = 4;
    public static final int SOLUTION_FLOAT_RTK = 5;
    public static final int SOLUTION_ESTIMATED = 6;
    public static final int SOLUTION_MAUNUAL_INPUT = 7;
    public static final int SOLUTION_SIMULATED = 8;

    /**
     * A compile-time true. Code guarded by if (DEBUG) stays in the build, and changing this to
     * false lets the compiler drop those blocks.
     */
    public static final boolean DEBUG = true;

    /**
     * Discovery gets the larger of the two Bluetooth timeout values.
     */
    public static final int BLUETOOTH_TIMEOUT = 180000;
    public static final int BLUETOOTH_TIMEOUT_DISCOVERY = 240000;

    public static final double ANTENNA_HEIGHT_UPPER_LIMIT = 6.5535;

    //DGPS
    public static final int DGPS = 0;
    /**
     * Correction level codes 0 to 2.
     */
    public static final int RTK_L1 = 1;
    public static final int RTK_L1_L2 = 2;

    public static final int BETA_BOMB_CHECK_KEY = 1100;

    public static final int DEFAULT_CORRECTION_STATUS = -1;

    //constant values for quicksetup completion
    public static final int QUICK_SETUP_NOT_STARTED = -1;
    /**
     * Quick setup states: -1 not started, 0 skipped, 1 completed. A test of >= 0 is true both
     * after skipping and after completing.
     */
    public static final int QUICK_SETUP_SKIPPED = 0;
    public static final int QUICK_SETUP_COMPLETED = 1;


}
