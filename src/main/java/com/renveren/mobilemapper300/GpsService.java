/*
 * Runs as a started and bound Android service that owns one GPS worker thread talking to a
 * Bluetooth receiver, plus a power-status thread and an optional NTRIP/RTCM client thread. Callers
 * send intents whose EXTRA_COMMAND code is dispatched by onStartCommand. Most handlers check that
 * the GPS thread exists, then run the receiver operation on a short-lived background thread and
 * report results as global broadcasts. The GPS thread is created only by COMMAND_START_GPS, so
 * nearly every other command does nothing until then. RTCM starts lazily: startRtcm only stores
 * settings and registers receivers, and later local location updates start, feed and retry the
 * RTCM thread.
 */
package com.renveren.mobilemapper300;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements GpsBroadcast so that worker threads given this service, such as GpsThread and
 * RtcmThread, can publish results through the send and sendBroadcast overloads further down.
 */
public class GpsService extends Service implements GpsBroadcast {
    /**
     * Worker that runs the loop built in sendConfigFile; isRunningConfigFile reports whether it is
     * still alive. Each new send replaces the reference without joining the previous thread.
     */
    private Thread mConfigThread = null;
    /**
     * Number of script runs finished by the current sendConfigFile loop. It is reset to 0 when a
     * send starts and updated after every run, and callers read it through
     * getCountOfScriptExecuted.
     */
    private int mCountOfScriptExecuted = 0;
    /**
     * Thread started by transferAtlLog; isRunningTransferAtlFile polls whether it is alive.
     */
    private Thread mAtlTransferFileThread = null;
    /**
     * Short name of the last log requested through transferAtlLog, returned unchanged by
     * getNameTransferFile.
     */
    private String mNameAtlFile = null;

    // Gps thread to establish connection with the bluetooth receiver
    private GpsThread mGpsThread = null;
    // Status thread get periodically status power
    private StatusPowerThread mStatusPowerThread = null;

    // Rtcm thread to get rtcm correction data from NTRIP
    private RtcmThread mRtcmThread = null;
    // Intent for rtcm
    private Intent mRtcmIntent = null;

    /**
     * The same binder is handed to every client by onBind; its getService gives in-process callers
     * direct access to the public getters and commands of this service.
     */
    GpsBinder binder = new GpsBinder();

    /**
     * True once stopRtcm has run. While it is set, onLocationChanged never starts a new RTCM
     * thread; startRtcm clears it again.
     */
    private boolean mIsRtcmStopped = false;
    /**
     * Global receiver for the NTRIP error actions that end RTCM; non-null only between startRtcm
     * and stopRtcm.
     */
    private RtcmStopperReceiver mRtcmStopper = null;
    private ShutdownReceiver mShutdownReceiver = null;
    /**
     * Set when an NTRIP connect-failed broadcast arrives or when the previous RTCM thread reports
     * that it sent one. It is passed to each new RtcmThread and cleared by a successful
     * connection, by startRtcm and by stopRtcm.
     */
    private boolean mIsNtripConnectFailedSend = false;
    /**
     * Wall-clock milliseconds of the last connect-failed broadcast. It starts at 0, so the first
     * RTCM start is never held back by the reconnect delay.
     */
    private long mRtcmDisconnectTime = 0;

    /**
     * Result receiver from the most recent intent that carried CALLBACK_RECEIVER. Later intents
     * without one leave it unchanged, and startGps hands it to the GPS thread.
     */
    private ResultReceiver callbackReceiver = null;
    /**
     * When true, onDestroy switches off all NMEA messages on the receiver. It is set from the
     * start intent in startGps and can be changed later with COMMAND_SET_OUTPUT_NMEA_EXIT.
     */
    private boolean mStatusOutputNmea = false;
    private boolean mStatusSetSettingEsri = false;

    /**
     * Id of the foreground notification posted by startGps; startForeground rejects an id of 0, so
     * this must stay non-zero.
     */
    private final static int GPS_NOTIFICATION_ID = 1;

    private final static String BROADCAST = "Broadcast ";
    public static final String TAG = "GpsService";

    /**
     * Minimum gap in milliseconds between a connect-failed broadcast and the next RTCM thread
     * start in onLocationChanged.
     */
    private final static long RTCM_RECONNECT_TIMEOUT = 2000L;
    private final static long RTCM_RECONNECT_TIMEOUT_WITHOUT_FIRST_CONNECTION = 5000L;

    /**
     * These two receivers are created and registered by startRtcm and set back to null by
     * stopRtcm, which is how a second registration is avoided.
     */
    private RtcmFailedReceiver mRtcmFailed = null;
    private RtcmConnectedReceiver mRtcmConnected = null;
    private final static int PRODUCT_OPTION = 1100;
    /**
     * Becomes true after an NTRIP connected broadcast; startRtcm and stopRtcm reset it to false.
     */
    boolean mHasNtripConnection = false;

    /**
     * Local broadcast receiver for location updates, registered through LocalBroadcastManager. It
     * is non-null while RTCM is active, from startRtcm until stopRtcm.
     */
    private BroadcastReceiver mLocationReceiver = null;

    /**
     * Intent extra keys shared by callers and this service. Each command handler reads only the
     * keys it needs and falls back to a default when a key is missing.
     */
    public final static String EXTRA_FULL_NAME_CONFIG_FILE = "com.renveren.mobilemapper300.FULL_NAME_CONFIG_FILE";

    public final static String EXTRA_BLUETOOTH_ADDRESS = "com.renveren.mobilemapper300.BLUETOOTH_ADDRESS";

    public final static String EXTRA_RECEIVER_NAME = "com.renveren.mobilemapper300.RECEIVER_NAME";

    public final static String EXTRA_EXTERNAL_NAME_ANTENNA = "com.renveren.mobilemapper300.EXTERNAL_NAME_ANTENNA";

    public final static String EXTRA_NAME_ANTENNA = "com.renveren.mobilemapper300.NAME_ANTENNA";

    public final static String EXTRA_IP_ADDRESS = "com.renveren.mobilemapper300.IP_ADDRESS";

    public final static String EXTRA_IP_PORT = "com.renveren.mobilemapper300.IP_PORT";

    public final static String EXTRA_NTRIP_USER = "com.renveren.mobilemapper300.NTRIP_USER";

    public final static String EXTRA_NTRIP_PASSWORD = "com.renveren.mobilemapper300.NTRIP_PASSWORD";

    public final static String EXTRA_NTRIP_MOUNT_POINT = "com.renveren.mobilemapper300.NTRIP_MOUNT_POINT";

    public final static String EXTRA_NTRIP_STR_RECORD = "com.renveren.mobilemapper300.NTRIP_STR_RECORD";

    public final static String EXTRA_LIST_COMMANDS = "com.renveren.mobilemapper300.LIST_COMMANDS";

    public final static String EXTRA_PERIOD_OF_TIME = "com.renveren.mobilemapper300.PERIOD_OF_TIME";

    public final static String EXTRA_IS_DISABLE_OUTPUT_NMEA_EXIT = "com.renveren.mobilemapper300.IS_DISABLE_OUTPUT_NMEA_EXIT";

    public final static String EXTRA_SETTING_ESRI = "com.renveren.mobilemapper300.SETTING_ESRI";

    public final static String EXTRA_FLAG_RECORDING_NMEA = "com.renveren.mobilemapper300.FLAG_RECORDING_NMEA";

    public final static String EXTRA_FULL_NAME_FIRMWARE_LOADING_FILE = "com.renveren.mobilemapper300.FULL_NAME_FIRMWARE_LOADING_FILE";

    public final static String EXTRA_SHORT_NAME_FIRMWARE_LOADING_FILE = "com.renveren.mobilemapper300.SHORT_NAME_FIRMWARE_LOADING_FILE";

    public final static String EXTRA_RF_BAND_STATE = "com.renveren.mobilemapper300.RF_BAND_STATE";

    public final static String EXTRA_RECEIVER_TYPE = "com.renveren.mobilemapper300.RECEIVER_TYPE";

    public final static String EXTRA_CONSTELLATION_TRACKING_STATE = "com.renveren.mobilemapper300.CONSTELLATION_TRACKING_STATE";

    public final static String EXTRA_RF_BAND_TYPE = "com.renveren.mobilemapper300.RF_BAND_TYPE";

    public final static String EXTRA_CONSTELLATION_TRACKING_TYPE = "com.renveren.mobilemapper300.CONSTELLATION_TRACKING_TYPE";

    public final static String EXTRA_COMMAND = "com.renveren.mobilemapper300.COMMAND";

    public final static String EXTRA_IS_ATL_OUTPUT = "com.renveren.mobilemapper300.IS_ATL_OUTPUT";

    public final static String EXTRA_IS_NMEA_OUTPUT = "com.renveren.mobilemapper300.IS_NMEA_OUTPUT";
    public final static String EXTRA_OUTPUT_PORT = "com.renveren.mobilemapper300.OUTPUT_PORT";

    public final static String EXTRA_CONFIGURATION_INDEX = "com.renveren.mobilemapper300.CONFIGURATION_INDEX";

    public final static String EXTRA_SHORT_NAME_ATL_LOG = "com.renveren.mobilemapper300.SHORT_NAME_ATL_LOG";

    public final static String EXTRA_SIZE_ATL_LOG = "com.renveren.mobilemapper300.SIZE_ATL_LOG";

    public final static String EXTRA_SBAS_DATA = "com.renveren.mobilemapper300.SBAS_DATA";

    public final static String EXTRA_LBAND_DATA = "com.renveren.mobilemapper300.LBAND_DATA";

    public final static String EXTRA_L1_DATA = "com.renveren.mobilemapper300.L1_DATA";

    public final static String EXTRA_L2_DATA = "com.renveren.mobilemapper300.L2_DATA";

    public final static String EXTRA_GPS_TRACKING = "com.renveren.mobilemapper300.GPS_TRACKING";

    public final static String EXTRA_GLO_TRACKING = "com.renveren.mobilemapper300.GLO_TRACKING";

    public final static String EXTRA_GAL_TRACKING = "com.renveren.mobilemapper300.GAL_TRACKING";

    public final static String EXTRA_SBA_TRACKING = "com.renveren.mobilemapper300.SBA_TRACKING";

    public final static String EXTRA_QZS_TRACKING = "com.renveren.mobilemapper300.QZS_TRACKING";

    public final static String EXTRA_BDS_TRACKING = "com.renveren.mobilemapper300.BDS_TRACKING";

    public final static String EXTRA_IRNSS_TRACKING = "com.renveren.mobilemapper300.IRNSS_TRACKING";

    public final static String EXTRA_USE_CONSTELLATIONS = "com.renveren.mobilemapper300.USE_CONSTELLATIONS";

    public final static String EXTRA_RF_BAND_TRACKING = "com.renveren.mobilemapper300.RF_BAND_TRACKING";

    public final static String EXTRA_IS_RECORDING_TROTTER = "com.renveren.mobilemapper300.IS_RECORDING_TROTTER";

    public final static String EXTRA_NTRIP_NAME = "com.renveren.mobilemapper300.NTRIP_NAME";

    public final static String EXTRA_PRECISE_LOCATION_DELIVERED = "com.renveren.mobilemapper300.PRECISE_LOCATION_DELIVERED";
    public final static String EXTRA_TOUCH_TO_OPEN_SPACE = "com.renveren.mobilemapper300.TOUCH_TO_OPEN_SPACE";

    public final static String EXTRA_STATUS_USE_HALF_POLE = "com.renveren.mobilemapper300.STATUS_USE_HALF_POLE";

    public final static String EXTRA_LBAND_DATA_RTX = "com.renveren.mobilemapper300.LBAND_DATA_RTX";

    public final static String EXTRA_LBAND_DATA_TRS = "com.renveren.mobilemapper300.LBAND_DATA_TRS";

    public final static String EXTRA_TRACKING_STATUS = "com.renveren.mobilemapper300.TRACKING_STATUS";

    public final static String EXTRA_FIX_STATUS_ANTENNA = "com.renveren.mobilemapper300.FIX_STATUS_ANTENNA";

    /**
     * Partial wake lock held from onCreate until onDestroy, so that the worker threads keep
     * running while the screen is off.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Extra key under which a caller may pass a ResultReceiver along with any command.
     */
    public final static String CALLBACK_RECEIVER = "CALLBACK_RECEIVER";

    /**
     * Command codes read from EXTRA_COMMAND in onStartCommand. The values are unique but not in
     * declaration order. A missing extra yields 0, which matches no case, so that intent is
     * ignored.
     */
    public final static int COMMAND_START_GPS = 1;
    public final static int COMMAND_STOP_GPS = 4;
    public final static int COMMAND_START_RTCM = 2;
    public final static int COMMAND_STOP_RTCM = 3;
    public final static int COMMAND_START_RECORDING_ATL_LOG = 5;
    public final static int COMMAND_STOP_RECORDING_ATL_LOG = 6;
    public final static int COMMAND_SCAN_QUERY_BLUETOOTH_DEVICES = 9;
    public final static int COMMAND_SEND_CONFIG_FILE = 10;
    public final static int COMMAND_INTERRUPT_SEND_CONFIG_FILE = 11;
    public final static int COMMAND_ENABLE_RAW_DATA_RECORDING = 12;
    public final static int COMMAND_DISABLE_RAW_DATA_RECORDING = 13;
    public final static int COMMAND_QUERY_RAW_DATA_RECORDING = 14;
    public final static int COMMAND_ENABLE_SBAS = 7;
    public final static int COMMAND_DISABLE_SBAS = 8;

    public final static int COMMAND_ENABLE_LBAND = 15;
    public final static int COMMAND_DISABLE_LBAND = 16;

    public final static int COMMAND_SEND_DATA = 38;

    public final static int COMMAND_QUERY_ATL_DATA_RECORDING = 17;

    public final static int COMMAND_SET_OUTPUT_NMEA_EXIT = 39;

    public final static int COMMAND_ENABLE_RAW_DATA_RECORDING_TROTTER = 18;
    public final static int COMMAND_DISABLE_RAW_DATA_RECORDING_TROTTER = 19;

    public final static int COMMAND_SET_NAME_ANTENNA = 20;

    public final static int COMMAND_QUERY_RF_BAND_DATA = 21;

    public final static int COMMAND_SET_RF_BAND_DATA = 22;

    public final static int COMMAND_QUERY_CONSTELLATIONS_DATA = 23;

    public final static int COMMAND_SET_CONSTELLATIONS_DATA = 24;

    public final static int COMMAND_QUERY_NAME_ANTENNA = 25;

    public final static int COMMAND_SEND_FIRMWARE_LOADING_FILE = 26;

    public final static int COMMAND_INTERRUPT_TRANSFER_FIRMWARE_LOADING_FILE = 27;

    public final static int COMMAND_UPGRADE_FIRMWARE = 28;

    public final static int COMMAND_QUERY_LIST_OF_FILES = 29;

    public final static int COMMAND_TRANSFER_ATL_LOG = 30;

    public final static int COMMAND_DELETE_MB2_FILE = 31;

    public final static int COMMAND_WAITING_END_UPGRADE = 32;

    public final static int COMMAND_CONFIGURATION_MB2_AFTER_UPGRADE = 33;

    public final static int COMMAND_SET_DEFAULT_BAUD_RATE_MB2 = 34;

    public final static int COMMAND_FIX_STATUS_ANTENNA = 35;

    public final static int COMMAND_SEND_EXTERNAL_ANTENNA_NAME = 36;

    public final static int COMMAND_THIRD_PARTY_START = 37;

    public final static int COMMAND_STOP_GPS_MMFIELD = 40;

    public final static int COMMAND_RESET_RTK = 41;

    public final static int COMMAND_USE_RTX_PROVIDER = 42;

    public final static int COMMAND_USE_TRS_PROVIDER = 43;

    public final static int COMMAND_SELECT_RTX_PPP_SERVICE = 44;

    public final static int COMMAND_SELECT_TRS_PPP_SERVICE = 45;

    public final static int COMMAND_SELECT_OFF_PPP_SERVICE = 46;

    public final static int COMMAND_ENABLE_LBAND_RTX = 47;
    public final static int COMMAND_ENABLE_LBAND_TRS = 48;
    public final static int COMMAND_QUERY_EXT_RF_BAND_DATA = 49;

    public final static int COMMAND_SET_SETTING_ESRI = 50;

    public final static int COMMAND_ENABLE_NMEA_DATA_RECORDING = 51;
    public final static int COMMAND_DISABLE_NMEA_DATA_RECORDING = 52;

    public final static int COMMAND_SEND_LIST_COMMANDS = 53;
    public final static int COMMAND_INTERRUPT_SEND_COMMAND = 54;

    public final static int COMMAND_SET_FLAG_RECORDING = 55;

    public final static int COMMAND_RESTORE_ALL_OUTPUT = 56;

    public final static int COMMAND_DISABLE_ALL_OUTPUT = 57;

    /**
     * Notification channel id and user-visible name, needed on Android 8.0 and later, where a
     * foreground notification must belong to a channel.
     */
    public final static String SPACE_CHANNEL_ID = "space channel id";
    public final static String SPACE_CHANNEL_NAME = "Status";

    /**
     * Returns an empty string while no GPS thread exists, so callers can display the result
     * without a null check; getMslFwVersion below follows the same rule.
     */
    public String getGpsFwVersion() {
        if (mGpsThread != null)
            return mGpsThread.getGpsFwVersion();

        return "";
    }

    public String getMslFwVersion() {
        if (mGpsThread != null)
            return mGpsThread.getMslFwVersion();

        return "";
    }

    /**
     * Dropped silently if the GPS thread has not been started yet.
     */
    public void setAntennaHeight(double height) {
        if (mGpsThread != null)
            mGpsThread.setAntennaHeight(height);
    }

    /**
     * Falls back to the unknown-mode code before the GPS thread is started; getRtxOption likewise
     * falls back to the NONE option.
     */
    public int getRtkMode() {
        if (mGpsThread != null)
            return mGpsThread.getRtkMode();

        return Gps.DitheredRtkMode.UNKNOWN_MODE.getMode();
    }

    public int getRtxOption() {
        if (mGpsThread != null)
            return mGpsThread.getRtxOption();

        return Gps.RtxOption.NONE.getOption();
    }

    /**
     * Returns null before the GPS thread exists, so callers must handle a missing date; the RTK
     * expiry getter below behaves the same way.
     */
    public Date getRtxOptionExpiredDate() {
        if (mGpsThread != null)
            return mGpsThread.getRtxOptionExpiredDate();

        return null;
    }

    public Date getRtkOptionExpiredDate() {
        if (mGpsThread != null)
            return mGpsThread.getRtkOptionExpiredDate();

        return null;
    }

    /**
     * Local binder that returns the service object itself, so it only serves clients running in
     * the same process.
     */
    public class GpsBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

    /**
     * Runs once per service instance, before any onStartCommand or onBind call, and sets up the
     * state that must exist whichever command arrives first.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate GpsService");
        LogWriter.getInstance().writeLog(TAG, "onCreate GpsService\r\n");

        // Releases any lock still held through this field before it is overwritten, so no held
        // lock loses its only reference.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU awake but lets the screen turn off. acquire() is called
        // without a timeout, so the lock is released only in onDestroy.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.renveren.mobilemapper300:GpsService");
        mWakeLock.acquire();

        // Initializes the ReceiverInfo singleton with this context before any worker thread can
        // reach it.
        ReceiverInfo.getInstance(this);

        // Only constructed here; no registration of this receiver takes place in this service.
        mShutdownReceiver = new ShutdownReceiver();
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Dispatches one command per intent. Handlers that talk to the receiver mostly start their own
     * threads, so this method returns quickly on the main thread. START_STICKY lets the system
     * recreate the service after it is killed and call this method again with a null intent, which
     * the outer check skips.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // The stored callback is replaced only when the intent brings one, so later command
            // intents keep the receiver supplied at start.
            if (intent.getParcelableExtra(CALLBACK_RECEIVER) != null)
                callbackReceiver = (ResultReceiver) intent.getParcelableExtra(CALLBACK_RECEIVER);

            int mClassCommand = intent.getIntExtra(EXTRA_COMMAND, 0);
            switch (mClassCommand) {
                case COMMAND_START_GPS: {
                    Log.d(TAG, "Start GPS Service");
                    LogWriter.getInstance().writeLog(TAG, "Start GPS Service\r\n");
                    startGps(intent, callbackReceiver);
                    break;
                }
                // Both interrupt codes set the same flag on the GPS thread, and the running config
                // loop checks that flag.
                case COMMAND_INTERRUPT_SEND_CONFIG_FILE:
                case COMMAND_INTERRUPT_SEND_COMMAND:
                    interruptSendConfigFile();
                    break;
                case COMMAND_START_RECORDING_ATL_LOG:
                    // A blank char is the default when the port extra is missing and selects the
                    // parameterless recording start. Any other char selects a port, and the
                    // configuration index defaults to 0 when it is not given.
                    char output_port = intent.getCharExtra(EXTRA_OUTPUT_PORT, ' ');
                    int configuration_index = intent.getIntExtra(EXTRA_CONFIGURATION_INDEX, 0);
                    if (output_port == ' ')
                        startRecording();
                    else
                        startRecording(output_port, configuration_index);
                    break;
                case COMMAND_STOP_RECORDING_ATL_LOG:
                    stopRecording();
                    break;
                // stopGps only calls stopSelf; the actual teardown of threads, receivers and the
                // wake lock happens in onDestroy.
                case COMMAND_STOP_GPS:
                    LogWriter.getInstance().writeLog(TAG, "Stop Gps\r\n");
                    stopGps();
                    break;
                case COMMAND_ENABLE_SBAS:
                    setWaasMode(true);
                    break;
                case COMMAND_DISABLE_SBAS:
                    setWaasMode(false);
                    break;

                case COMMAND_ENABLE_LBAND:
                    setLBandMode(true);
                    break;
                case COMMAND_DISABLE_LBAND:
                    setLBandMode(false);
                    break;

                // Only registers receivers and stores the settings; the RTCM thread itself starts
                // on the next location update.
                case COMMAND_START_RTCM:
                    startRtcm(intent);
                    break;

                case COMMAND_STOP_RTCM:
                    stopRtcm();
                    break;

                // Reads a script path and a repeat period in seconds; a period of 0 means the
                // script runs once.
                case COMMAND_SEND_CONFIG_FILE:
                    String config_full_name_file = intent.getStringExtra(EXTRA_FULL_NAME_CONFIG_FILE);
                    int execute_period_of_time = intent.getIntExtra(EXTRA_PERIOD_OF_TIME, 0);
                    try {
                        sendConfigFile(config_full_name_file, true, execute_period_of_time);
                    } catch (NullPointerException ex) {
                    }
                    break;
                case COMMAND_ENABLE_RAW_DATA_RECORDING:
                    enableRawDataRecording();
                    break;
                case COMMAND_DISABLE_RAW_DATA_RECORDING:
                    disableRawDataRecording();
                    break;
                case COMMAND_QUERY_RAW_DATA_RECORDING:
                    try {
                        queryRawDataRecording();
                    } catch (NullPointerException ex) {
                    }
                    break;
                case COMMAND_QUERY_ATL_DATA_RECORDING:
                    try {
                        queryAtlDataRecording();
                    } catch (NullPointerException ex) {
                    }
                    break;
                case COMMAND_ENABLE_RAW_DATA_RECORDING_TROTTER:
                    enableRawDataRecordingTrotter();
                    break;
                case COMMAND_DISABLE_RAW_DATA_RECORDING_TROTTER:
                    disableRawDataRecordingTrotter();
                    break;

                case COMMAND_SET_NAME_ANTENNA: {
                    String name_antenna = intent.getStringExtra(EXTRA_NAME_ANTENNA);
                    setNameAntenna(name_antenna);
                    break;
                }

                case COMMAND_QUERY_NAME_ANTENNA:
                    queryNameAntenna();
                    break;

                case COMMAND_QUERY_RF_BAND_DATA:
                    try {
                        queryRfBandData();
                    } catch (NullPointerException ex) {
                    }
                    break;

                case COMMAND_QUERY_CONSTELLATIONS_DATA: {
                    boolean[] bUseConstellations = intent.getBooleanArrayExtra(EXTRA_USE_CONSTELLATIONS);
                    queryConstellationTrackingData(bUseConstellations);
                    break;
                }

                case COMMAND_SET_RF_BAND_DATA: {
                    // When the caller leaves the extras out, the state defaults to true and the
                    // band defaults to RF_L1.
                    boolean isState = intent.getBooleanExtra(EXTRA_RF_BAND_STATE, true);
                    Bundle extras = intent.getExtras();
                    Gps.TypeRadioFrequenceBand mType = Gps.TypeRadioFrequenceBand.RF_L1;
                    if (extras != null) {
                        if (extras.containsKey(EXTRA_RF_BAND_TYPE))
                            mType = (Gps.TypeRadioFrequenceBand) extras.getSerializable(EXTRA_RF_BAND_TYPE);
                    }
                    setRfBandData(mType, isState);
                    break;
                }

                case COMMAND_SET_CONSTELLATIONS_DATA: {
                    // Unlike the RF band case, nothing is sent unless the caller supplies a
                    // constellation mask.
                    boolean isState = intent.getBooleanExtra(EXTRA_CONSTELLATION_TRACKING_STATE, true);
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (extras.containsKey(EXTRA_CONSTELLATION_TRACKING_TYPE)) {
                            int mMaskConstellation = extras.getInt(EXTRA_CONSTELLATION_TRACKING_TYPE);
                            setConstellationTrackingData(mMaskConstellation, isState);
                        }
                    }
                    break;
                }

                // The worker thread in transferFirmwareLoadingFile first switches the link to
                // maximum baud rate, then sends the file.
                case COMMAND_SEND_FIRMWARE_LOADING_FILE:
                    String full_name_firmware_loading_file = intent.getStringExtra(EXTRA_FULL_NAME_FIRMWARE_LOADING_FILE);
                    transferFirmwareLoadingFile(full_name_firmware_loading_file);
                    break;

                case COMMAND_INTERRUPT_TRANSFER_FIRMWARE_LOADING_FILE:
                    interruptFirmwareLoadingFile();
                    break;

                case COMMAND_UPGRADE_FIRMWARE:
                    String full_name_file = intent.getStringExtra(EXTRA_SHORT_NAME_FIRMWARE_LOADING_FILE);
                    upgradeFirmware(full_name_file);
                    break;

                case COMMAND_QUERY_LIST_OF_FILES:
                    try {
                        queryListOfFiles();
                    } catch (NullPointerException ex) {
                    }
                    break;

                case COMMAND_TRANSFER_ATL_LOG: {
                    String name_file = intent.getStringExtra(EXTRA_SHORT_NAME_ATL_LOG);
                    int size_file = intent.getIntExtra(EXTRA_SIZE_ATL_LOG, 0);
                    transferAtlLog(name_file, size_file);
                    break;
                }

                case COMMAND_DELETE_MB2_FILE: {
                    String delete_name_file = intent.getStringExtra(EXTRA_SHORT_NAME_ATL_LOG);
                    // Deletion always targets bank 0 and takes the file name from the same extra
                    // that the log transfer uses.
                    deleteFile(0, delete_name_file);
                    break;
                }

                case COMMAND_CONFIGURATION_MB2_AFTER_UPGRADE:
                    // Missing SBAS or L-band extras default to 0 before they reach the
                    // post-upgrade configuration.
                    int iSbas = intent.getIntExtra(EXTRA_SBAS_DATA, 0);
                    int iLband = intent.getIntExtra(EXTRA_LBAND_DATA, 0);
                    String full_name_fw_loading_file = intent.getStringExtra(EXTRA_SHORT_NAME_FIRMWARE_LOADING_FILE);
                    ConfigurationMb2AfterUpgrade(iSbas, iLband, full_name_fw_loading_file);
                    break;
                case COMMAND_SET_DEFAULT_BAUD_RATE_MB2:
                    setDefaulltBaudRateMb2();
                    break;

                case COMMAND_FIX_STATUS_ANTENNA:
                    fixStatusAnt(intent.getBooleanExtra(EXTRA_FIX_STATUS_ANTENNA, false));
                    break;

                case COMMAND_SEND_EXTERNAL_ANTENNA_NAME:
                    String name_external_antenna = intent.getStringExtra(EXTRA_EXTERNAL_NAME_ANTENNA);
                    if (mGpsThread != null) {
                        mGpsThread.setSaveExternalAntennaName(name_external_antenna);
                    }
                    break;

                // Only when no GPS thread is running, this broadcasts an autostart action for
                // another package to act on; otherwise the command is ignored.
                case COMMAND_THIRD_PARTY_START:
                    Log.d(TAG, "Third party start Test");
                    if (mGpsThread == null) {
                        Intent start_intent = new Intent("com.renveren.android.space.action.AUTOSTART");
                        sendBroadcast(start_intent);
                    }
                    break;

                case COMMAND_SET_OUTPUT_NMEA_EXIT:
                    Log.d(TAG, "Set output NMEA exit");
                    mStatusOutputNmea = intent.getBooleanExtra(EXTRA_IS_DISABLE_OUTPUT_NMEA_EXIT, false);
                    break;

                // Stops the service through stopSelf, then opens an exit activity in another
                // package. NEW_TASK is required because the start comes from the application
                // context rather than from an activity.
                case COMMAND_STOP_GPS_MMFIELD:
                    Log.d(TAG, "Stop from MMField");
                    stopGps();
                    Intent i = new Intent();
                    i.setComponent(new ComponentName("com.renveren.android.space", "com.renveren.android.space.activity.ExitActivityCommandMMField"));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getApplication().startActivity(i);
                    break;

                case COMMAND_RESET_RTK:
                    Log.d(TAG, "Reset RTK");
                    if (mGpsThread != null)
                        mGpsThread.resetRtk();
                    break;

                case COMMAND_USE_RTX_PROVIDER: {
                    boolean isTracking_state = intent.getBooleanExtra(EXTRA_TRACKING_STATUS, false);
                    if (mGpsThread != null)
                        mGpsThread.useRtxProvider(isTracking_state);
                    break;
                }
                case COMMAND_USE_TRS_PROVIDER: {
                    boolean isTracking_state = intent.getBooleanExtra(EXTRA_TRACKING_STATUS, false);
                    if (mGpsThread != null)
                        mGpsThread.useTrsProvider(isTracking_state);
                    break;
                }

                case COMMAND_SELECT_RTX_PPP_SERVICE:
                    if (mGpsThread != null)
                        mGpsThread.selectRtxPppService();
                    break;
                case COMMAND_SELECT_TRS_PPP_SERVICE:
                    if (mGpsThread != null)
                        mGpsThread.selectTrsPppService();
                    break;
                case COMMAND_SELECT_OFF_PPP_SERVICE:
                    if (mGpsThread != null)
                        mGpsThread.selectOffPppService();
                    break;
                case COMMAND_ENABLE_LBAND_RTX:
                    enableLbandRtx();
                    break;
                case COMMAND_ENABLE_LBAND_TRS:
                    enableLbandTrs();
                    break;

                case COMMAND_QUERY_EXT_RF_BAND_DATA: {
                    boolean[] bUseRFConstellations = intent.getBooleanArrayExtra(EXTRA_RF_BAND_TRACKING);
                    try {
                        queryExtRfBandData(bUseRFConstellations);
                    } catch (NullPointerException ex) {
                    }

                    break;
                }
                // Stores the flag and forwards it to a running GPS thread; startGps reads its own
                // copy from the start intent.
                case COMMAND_SET_SETTING_ESRI:
                    Log.d(TAG, "Set setting esr");
                    mStatusSetSettingEsri = intent.getBooleanExtra(EXTRA_SETTING_ESRI, false);
                    if (mGpsThread != null) {
                        mGpsThread.setSettingEsri(mStatusSetSettingEsri);
                    }
                    break;

                case COMMAND_SET_FLAG_RECORDING: {
                    // 0xFFFF is used when the caller sends no flag value; startGps applies the
                    // same default.
                    long flag_recording_nmea = intent.getLongExtra(EXTRA_FLAG_RECORDING_NMEA, 0xFFFF);
                    if (mGpsThread != null)
                        mGpsThread.setFlagRecordingNmeaData(flag_recording_nmea);
                    break;
                }

                case COMMAND_ENABLE_NMEA_DATA_RECORDING:
                    enableNmeaDataRecording();
                    break;
                case COMMAND_DISABLE_NMEA_DATA_RECORDING:
                    disableNmeaDataRecording();
                    break;

                // Reuses sendConfigFile with bFile false: the extra holds the commands themselves
                // rather than a path, and a period of 0 makes them run once.
                case COMMAND_SEND_LIST_COMMANDS: {
                    String list_commands = intent.getStringExtra(EXTRA_LIST_COMMANDS);
                    try {
                        sendConfigFile(list_commands, false, 0);
                    } catch (NullPointerException ex) {
                    }
                    break;
                }
                case COMMAND_RESTORE_ALL_OUTPUT:
                    restoreAllOutput();
                    break;
                case COMMAND_DISABLE_ALL_OUTPUT:
                    disableAllOutput();
                    break;
            }
        }

        return START_STICKY;
    }

    /**
     * Runs the antenna name query off the calling thread, then broadcasts the result under
     * EXTRA_NAME_ANTENNA. Nothing is broadcast when the GPS thread is absent.
     */
    void queryNameAntenna() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {

                    String name_external_antenna = mGpsThread.queryExternalAntennaName();
                    Intent intent = new Intent("com.renveren.mobilemapper300.EXTERNAL_ANTENNA_NAME");
                    intent.putExtra(EXTRA_NAME_ANTENNA, name_external_antenna);
                    send(intent);
                }
            }.start();
    }

    /**
     * Sends the name from a background thread; the parameter is final so the anonymous thread can
     * capture it.
     */
    void setNameAntenna(final String name_external_antenna) {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.setNameAntenna(name_external_antenna);
                }
            }.start();
    }

    /**
     * True only while the latest config thread is alive; false before any send and after its loop
     * has returned.
     */
    public boolean isRunningConfigFile() {
        if (mConfigThread != null) {
            if (mConfigThread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    public int getCountOfScriptExecuted() {
        return mCountOfScriptExecuted;
    }

    private void setCountOfScriptExecuted(int count_script) {
        mCountOfScriptExecuted = count_script;
    }

    /**
     * True only while the thread started by the latest transferAtlLog is still running.
     */
    public boolean isRunningTransferAtlFile() {
        if (mAtlTransferFileThread != null) {
            if (mAtlTransferFileThread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the interrupt flag that the periodic wait in sendConfigFile checks once a second; it
     * needs a started GPS thread.
     */
    public boolean getFlagInterruptSendConfigFile() {
        return mGpsThread.getFlagInterruptSendConfigFile();
    }

    /**
     * Runs a configuration script, or a list of commands when bFile is false, on mConfigThread and
     * broadcasts progress after each run. With a period of 0 the script runs once, with all other
     * receiver output disabled around it. With a positive period it repeats and waits out the rest
     * of each period. It stops when interrupted or when the file cannot be opened.
     */
    void sendConfigFile(final String full_name_file, final boolean bFile, final int execute_period_of_time) {
        // Clears the interrupt flag and the run count before the new thread starts, so an
        // interrupt left over from an earlier send cannot end this one at once.
        mGpsThread.clearFlagInterruptSendConfigFile();
        setCountOfScriptExecuted(0);
        if (mGpsThread != null) {
            mConfigThread = new Thread() {
                public void run() {

                    mGpsThread.setIsRunningConfigFile(true);
                    int count = 0;
                    while (true) {
                        // Results are logged next to the script as name plus ".log". A command
                        // list has no path, so a temporary file name is used instead.
                        String log_name_file = full_name_file + ".log";
                        if (!bFile)
                            log_name_file = Common.getTmpNameFile();
                        // Adding 500 before dividing rounds to the nearest second: 10400 ms gives
                        // 10, and 10600 ms gives 11.
                        Long start_executed_time = (Calendar.getInstance().getTimeInMillis() + 500) / 1000;

                        // A single run (no period) silences the receiver output while the script is sent
                        boolean is_period_of_time_loop = (execute_period_of_time > 0) ? false : true;

                        if (is_period_of_time_loop) {
                            disableAllOutput();
                            try {
                                // Waits up to 3 s for the disable thread, so the script is not
                                // sent while messages are still being turned off.
                                if (mDisableThread != null && mDisableThread.isAlive()) {
                                    mDisableThread.join(3000);
                                }
                            } catch (InterruptedException e) {
                            }
                        }

                        // Blocks this worker until the GPS thread has sent the whole script, then
                        // returns an error code that decides which broadcast follows.
                        GpsThread.ErrorSendCommand responce_execute_script = mGpsThread.sendConfigFile(full_name_file, bFile, log_name_file);

                        if (is_period_of_time_loop) {
                            restoreAllOutput();
                            try {
                                // Likewise waits up to 3 s for output to come back before the run
                                // is reported.
                                if (mRestoreThread != null && mRestoreThread.isAlive()) {
                                    mRestoreThread.join(3000);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                        // The count is broadcast after every run, including the last one.
                        count++;
                        setCountOfScriptExecuted(count);
                        Log.d(TAG, "responce from sent script " + responce_execute_script.toString());
                        Intent intent = new Intent("com.renveren.mobilemapper300.NEXT_SCRIPT_HAS_BEEN_SENT");
                        intent.putExtra("com.renveren.mobilemapper300.PARAMETER_COUNT_SCRIPTS_SENT", count);
                        send(intent);

                        // Interruption and an unopenable file end the loop even in periodic mode.
                        // Other errors, such as a naked command, do not stop a periodic loop.
                        boolean is_interrupted_responce = ((responce_execute_script == GpsThread.ErrorSendCommand.ERROR_INTERRUPT_PROCESS) ||
                                (responce_execute_script == GpsThread.ErrorSendCommand.ERROR_OPEN_FILE)) ? true : false;

                        if (is_interrupted_responce || is_period_of_time_loop) {
                            // Starts from the progress intent, so an outcome that is not in the
                            // list below is still reported, with the log name added.
                            Intent responce_intent = intent;
                            mGpsThread.clearFlagInterruptSendConfigFile();
                            if (responce_execute_script == GpsThread.ErrorSendCommand.ERROR_NONE)
                                responce_intent = new Intent("com.renveren.mobilemapper300.SUCCESSFULLY_SEND_CONFIG_FILE");
                            else if (responce_execute_script == GpsThread.ErrorSendCommand.ERROR_NAKED_COMMAND)
                                responce_intent = new Intent("com.renveren.mobilemapper300.NAKED_COMMAND");
                            else if (responce_execute_script == GpsThread.ErrorSendCommand.ERROR_INTERRUPT_PROCESS)
                                responce_intent = new Intent("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS");
                            else if (responce_execute_script == GpsThread.ErrorSendCommand.ERROR_OPEN_FILE)
                                responce_intent = new Intent("com.renveren.mobilemapper300.CANNOT_OPEN_CONFIG_FILE");
                            responce_intent.putExtra("com.renveren.mobilemapper300.PARAMETER_NAME_OUTPUT_FILE", log_name_file);
                            send(responce_intent);
                            mGpsThread.setIsRunningConfigFile(false);
                            return;
                        }

                        Long end_executed_time = (Calendar.getInstance().getTimeInMillis() + 500) / 1000;
                        // Sleeps only for the rest of the period. Example: with a 30 s period and
                        // a run from second 10 to second 14, there are 26 one-second steps. A run
                        // longer than the period clamps the wait to 0, so the next run starts at
                        // once.
                        long time_interval = execute_period_of_time - (end_executed_time - start_executed_time);
                        if (time_interval < 0)
                            time_interval = 0;
                        int count_sent = 0;
                        // Sleeping in one-second steps lets an interrupt request end the wait
                        // within about a second instead of after the whole period.
                        while (count_sent < time_interval) {
                            try {
                                // An InterruptedException here is swallowed; only the GPS thread's
                                // interrupt flag stops the loop.
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            count_sent++;

                            if (getFlagInterruptSendConfigFile()) {
                                Intent responce_intent = new Intent("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS");
                                responce_intent.putExtra("com.renveren.mobilemapper300.PARAMETER_NAME_OUTPUT_FILE", log_name_file);
                                send(responce_intent);
                                mGpsThread.clearFlagInterruptSendConfigFile();
                                mGpsThread.setIsRunningConfigFile(false);
                                return;
                            }
                        }
                    }

                }
            };
            mConfigThread.start();
        }
    }

    /**
     * Sets the flag that the wait loop in sendConfigFile checks; without a GPS thread the request
     * is dropped.
     */
    void interruptSendConfigFile() {
        if (mGpsThread != null)
            mGpsThread.SetFlagInterruptSendConfigFile();
    }

    /**
     * Sets the flag for the firmware transfer started by transferFirmwareLoadingFile.
     */
    void interruptFirmwareLoadingFile() {
        if (mGpsThread != null)
            mGpsThread.setFlagInterruptedTransferFirmwareLoadingFile(true);
    }

    /**
     * Runs the Bluetooth scan on its own thread so the caller is not held up.
     */
    public void scanAndQueryBlutoothDevices() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.scanAndQueryBlutoothDevices();
                }
            }.start();
    }

    /**
     * Order matters here. The restore thread is interrupted first, so it cannot turn receiver
     * messages back on while they are being switched off. Messages and recording are then turned
     * off through the GPS thread, and that thread is interrupted last.
     */
    public void onDestroy() {
        super.onDestroy();
        LogWriter.getInstance().writeLog(TAG, "OnDestroy GpsService\r\n");
        LogWriter.getInstance().close();
        Log.i(TAG, "onDestroy GpsService");

        if (mGpsThread != null) {
            if (mRestoreThread != null && mRestoreThread.isAlive()) {
                mRestoreThread.interrupt();
            }
        }

        if (mGpsThread != null) {
            mGpsThread.interruptNecessaryMessagesThread();
        }

        // NMEA messages are silenced only when requested, but ATOM messages are always disabled on
        // exit.
        if (mStatusOutputNmea) {
            disableAllNmeaMessages();
        }
        disableAllAtomMessages();

        // Recording is stopped here only when one of these two device checks holds.
        if (Trotter.isUsedTrotter() || Kingfisher.isKingfisher())
            stopRecording();

        // Passes false, whereas disableNmeaDataRecording passes true.
        if (mGpsThread != null)
            mGpsThread.disableNmeaDataRecording(false);
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        /* Stop Rtcm thread*/
        stopRtcm();

        stopPowerThread();
        if (mGpsThread != null) {
            mGpsThread.interruptInitialMessagesThread();
        }

        // Ends a periodic script loop still waiting in sendConfigFile at its next one-second
        // check.
        interruptSendConfigFile();

        if (mGpsThread != null && mGpsThread.isAlive()) {
            mGpsThread.interrupt();
        }

        LogWriter.getInstance().close();
    }

    //*******************************************************************************
    private void startGps(Intent intent, ResultReceiver resultReceiver) {
        Log.i(TAG, "start Gps");
        if (mGpsThread != null)
            return;

        String address = intent.getStringExtra(EXTRA_BLUETOOTH_ADDRESS);
        String receiver_name = intent.getStringExtra(EXTRA_RECEIVER_NAME);
        String name_external_antenna = intent.getStringExtra(EXTRA_EXTERNAL_NAME_ANTENNA);
        String title_space = intent.getStringExtra(EXTRA_TOUCH_TO_OPEN_SPACE);
        String precise_location_delivered = intent.getStringExtra(EXTRA_PRECISE_LOCATION_DELIVERED);
        boolean isSettingEsri = intent.getBooleanExtra(EXTRA_SETTING_ESRI, false);
        boolean isAtlOutput = intent.getBooleanExtra(EXTRA_IS_ATL_OUTPUT, false);
        boolean isNmeaOutput = intent.getBooleanExtra(EXTRA_IS_NMEA_OUTPUT, false);
        boolean status_using_half_pole = intent.getBooleanExtra(EXTRA_STATUS_USE_HALF_POLE, true);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mStatusOutputNmea = intent.getBooleanExtra(EXTRA_IS_DISABLE_OUTPUT_NMEA_EXIT, false);
        long flag_recording_nmea = intent.getLongExtra(EXTRA_FLAG_RECORDING_NMEA, 0xFFFF);

        // The GPS thread receives this service as its broadcaster, the stored callback and the
        // system LocationManager; every option setter below runs before start().
        mGpsThread = new GpsThread(address, this, resultReceiver, locationManager);
        mGpsThread.SetReceiverName(receiver_name);
        mGpsThread.setOutputAtlData(isAtlOutput);
        mGpsThread.setOutputNmeaData(isNmeaOutput);
        mGpsThread.setSaveExternalAntennaName(name_external_antenna);
        mGpsThread.setStatusUseHalfPole(status_using_half_pole);
        mGpsThread.setSettingEsri(isSettingEsri);
        mGpsThread.setFlagRecordingNmeaData(flag_recording_nmea);
        mGpsThread.start();

        // The power thread is given the GPS thread, so it has to be created after it.
        mStatusPowerThread = new StatusPowerThread(mGpsThread);
        mStatusPowerThread.start();
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.renveren.android.space", "com.renveren.android.space.activity.LauncherActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Below Android 8.0 no channel is needed. From 8.0 on, the notification must name the
        // channel that createChannel has just made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_ticker)
                            .setContentTitle(precise_location_delivered)
                            .setContentText(title_space)
                            .setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            startForeground(GPS_NOTIFICATION_ID, builder.build());
        } else {
            String channelId = SPACE_CHANNEL_ID;
            createChannel();
            Notification notification = new Notification.Builder(getApplicationContext(), channelId)
                    .setContentTitle(precise_location_delivered)
                    .setContentText(title_space)
                    .setSmallIcon(R.drawable.ic_ticker)
                    .setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build();
            startForeground(GPS_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Creating a channel that already exists with the same values has no effect, so calling this
     * on every start does no harm.
     */
    private void createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The id of the channel.
        String id = SPACE_CHANNEL_ID;

        // The user-visible name of the channel.
        CharSequence name = SPACE_CHANNEL_NAME;

        // LOW importance puts the notification in the shade without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.BLUE);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Forwards straight to the GPS thread, so it may only be called after startGps.
     */
    public void setStatusUseHalfPole(boolean status_use_half_pole) {
        mGpsThread.setStatusUseHalfPole(status_use_half_pole);
    }

    //*******************************************************************************
    private void startRtcm(Intent intent) {
        if (mLocationReceiver == null) {
            mLocationReceiver = new LocationReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocationReceiver,
                    new IntentFilter("com.renveren.mobilemapper300.LOCATION_UPDATE"));
        }

        if (mRtcmStopper == null) {
            mRtcmStopper = new RtcmStopperReceiver();
            // These three errors cannot be cured by retrying, so they share the receiver that ends
            // RTCM.
            IntentFilter intentFilter = new IntentFilter("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST");
            intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH");
            intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT");
            registerReceiver(mRtcmStopper, intentFilter);
        }

        if (mRtcmFailed == null) {
            mRtcmFailed = new RtcmFailedReceiver();
            IntentFilter intentFilterFailed = new IntentFilter("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED");
            registerReceiver(mRtcmFailed, intentFilterFailed);
        }

        if (mRtcmConnected == null) {
            mRtcmConnected = new RtcmConnectedReceiver();
            IntentFilter intentFilterConnected = new IntentFilter("com.renveren.mobilemapper300.NTRIP_CONNECTED");
            registerReceiver(mRtcmConnected, intentFilterConnected);
        }

        mRtcmIntent = intent;
        // Clearing the flags lets the next location update start an RTCM thread without the
        // failure state of a previous session.
        mIsNtripConnectFailedSend = false;
        mHasNtripConnection = false;
        mIsRtcmStopped = false;
    }

    /**
     * Sets mIsRtcmStopped first, so a location update still in flight cannot start a new thread.
     * It then interrupts the current thread and unregisters each receiver with the same manager it
     * was registered on. A second call does nothing more, because each field is set to null after
     * unregistering.
     */
    private void stopRtcm() {
        mIsNtripConnectFailedSend = false;
        mHasNtripConnection = false;
        mIsRtcmStopped = true;
        if (mRtcmThread != null && mRtcmThread.isAlive())
            mRtcmThread.interrupt();
        // The reference is dropped even if the thread is still alive, so that the stopped flag
        // alone blocks any restart.
        mRtcmThread = null;


        if (mRtcmStopper != null) {
            unregisterReceiver(mRtcmStopper);
            mRtcmStopper = null;
        }

        if (mRtcmFailed != null) {
            unregisterReceiver(mRtcmFailed);
            mRtcmFailed = null;
        }

        if (mRtcmConnected != null) {
            unregisterReceiver(mRtcmConnected);
            mRtcmConnected = null;
        }

        if (mLocationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationReceiver);
            mLocationReceiver = null;
        }
    }

    /**
     * Only interrupts the thread; the reference stays set.
     */
    private void stopPowerThread() {
        if (mStatusPowerThread != null && mStatusPowerThread.isAlive())
            mStatusPowerThread.interrupt();
    }

    // Stop our worker thread and terminate the service.
    private void stopGps() {
        Log.i(TAG, "stop Gps");
        LogWriter.getInstance().writeLog(TAG, "Stop Gps\r\n");
        stopSelf();
    }

    /**
     * Besides starting the recording, marks ATL output as on in the GPS thread.
     */
    private void startRecording() {
        if (mGpsThread != null) {
            mGpsThread.startRecording();
            mGpsThread.setOutputAtlData(true);
        }
    }

    private void startRecording(char output_port, int configuration_index) {
        if (mGpsThread != null) {
            // getListOfGpsCommands is static, and while it returns null the recording request is
            // dropped rather than deferred.
            if (GpsThread.getListOfGpsCommands() != null) {
                mGpsThread.startRecording(output_port, configuration_index);
                mGpsThread.setOutputAtlData(true);
            }
        }
    }

    private void stopRecording() {
        Log.d(TAG, "Stop recording");
        if (mGpsThread != null) {
            if (GpsThread.getListOfGpsCommands() != null) {
                mGpsThread.stopRecording();
                mGpsThread.setOutputAtlData(false);
            }
        }
    }

    /**
     * If the static command list is not available yet, the choice is stored on the GPS thread as a
     * postponed SBAS operation instead of being sent now.
     */
    private void setWaasMode(boolean enabled) {
        if (mGpsThread != null) {
            if (GpsThread.getListOfGpsCommands() != null)
                GpsThread.getListOfGpsCommands().setWaasMode(enabled);
            else {
                if (mGpsThread != null) {
                    mGpsThread.setPostponeOperationSbas(enabled ? GpsThread.PostponeOperationSbas.POSTPONE_SBAS_ENABLE : GpsThread.PostponeOperationSbas.POSTPONE_SBAS_DISABLE);
                    Log.i(TAG, "PostponeOperationSbas");
                }
            }
        }
    }

    /**
     * Same pattern as setWaasMode, recording a postponed L-band operation when the command list is
     * null.
     */
    private void setLBandMode(boolean enabled) {
        if (mGpsThread != null) {
            if (GpsThread.getListOfGpsCommands() != null)
                GpsThread.getListOfGpsCommands().setLBandMode(enabled);
            else {
                if (mGpsThread != null) {
                    mGpsThread.setPostponeOperationLBand(enabled ? GpsThread.PostponeOperationLBand.POSTPONE_LBAND_ENABLE : GpsThread.PostponeOperationLBand.POSTPONE_LBAND_DISABLE);
                    Log.i(TAG, "PostponeOperationLBand");
                }
            }
        }
    }

    /**
     * Drives the RTCM client's life cycle from location updates. A new RtcmThread starts when none
     * is alive, RTCM was not stopped, the old thread did not ask to stay stopped, and more than 2
     * s have passed since the last connect-failed broadcast. The location is then forwarded to the
     * live thread.
     */
    public void onLocationChanged(Location location) {
        // (Re)start the NTRIP client when none is running and it has not been stopped on purpose
        boolean isRetry = (mRtcmThread == null || !mRtcmThread.isAlive()) && !mIsRtcmStopped;
        // A null or dead thread blocks a retry only if it asked to stay stopped.
        if (mRtcmThread != null) {
            isRetry = isRetry && !mRtcmThread.ShouldBeStopped();
            // The failure flag is sticky: once set by the old thread or by the receiver, it stays
            // set until a connection succeeds or RTCM is started again.
            mIsNtripConnectFailedSend = mIsNtripConnectFailedSend || mRtcmThread.IsConnectFailedSend();
        }

        // Example: a failure at 1000 ms and a location at 2500 ms give a gap of 1500, so there is
        // no restart. The next location at 3100 ms gives 2100, and a new thread starts. With no
        // failure yet, mRtcmDisconnectTime is 0 and the gap is always large.
        long timeSinceDisconnect = Calendar.getInstance().getTimeInMillis() - mRtcmDisconnectTime;
        if (isRetry && (timeSinceDisconnect > RTCM_RECONNECT_TIMEOUT)) {
            // Settings are read from the intent stored by startRtcm on every attempt. This relies
            // on startRtcm having run, which holds for calls through LocationReceiver because
            // startRtcm is the only place that receiver is registered.
            String ip = mRtcmIntent.getStringExtra(EXTRA_IP_ADDRESS);
            String port = mRtcmIntent.getStringExtra(EXTRA_IP_PORT);
            String user = mRtcmIntent.getStringExtra(EXTRA_NTRIP_USER);
            String password = mRtcmIntent.getStringExtra(EXTRA_NTRIP_PASSWORD);
            String mountpoint = mRtcmIntent.getStringExtra(EXTRA_NTRIP_MOUNT_POINT);
            String str_record = mRtcmIntent.getStringExtra(EXTRA_NTRIP_STR_RECORD);
            // The RTCM thread gets the GPS thread's Bluetooth socket, so the corrections travel
            // over the same receiver link.
            BluetoothSocketExt btSocket = mGpsThread.getBluetoothSocket();
            mRtcmThread = new RtcmThread(btSocket, ip, port, user, password, mountpoint, str_record, location, this, mIsNtripConnectFailedSend);
            mRtcmThread.start();
        }

        // This includes a thread started just above, which then also receives the location it was
        // constructed with.
        if (mRtcmThread != null && mRtcmThread.isAlive())
            mRtcmThread.onLocationChanged(location);
    }

    /**
     * Handles unknown host, bad credentials and bad mount point by ending RTCM for good instead of
     * retrying. stopRtcm unregisters this receiver from inside its own onReceive, which Android
     * permits.
     */
    class RtcmStopperReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            stopRtcm();
        }
    }

    /**
     * Connect failures are retried: this only records the flag and the time that onLocationChanged
     * uses to delay the next attempt.
     */
    class RtcmFailedReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            mIsNtripConnectFailedSend = true;
            mRtcmDisconnectTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * A successful connection clears the failure flag, so the next RtcmThread starts without it.
     */
    class RtcmConnectedReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            mHasNtripConnection = true;
            mIsNtripConnectFailedSend = false;
        }
    }

    /**
     * Passes local LOCATION_UPDATE broadcasts on to onLocationChanged and ignores intents without
     * a Location under LOCATION_OBJECT. Receivers registered without a handler, local or global,
     * run on the main thread, so these RTCM receivers run one at a time.
     */
    class LocationReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Location received = intent.getParcelableExtra("LOCATION_OBJECT");
            if (received != null)
                onLocationChanged(received);
        }
    }

    /**
     * Sends a global broadcast with no extras and logs it under a separate tag from TAG.
     */
    @Override
    public void sendBroadcast(String command) {
        Intent intent = new Intent(command);
        this.sendBroadcast(intent);
        Log.d("MM300", BROADCAST + command + "\n");
    }

    /**
     * Carries exactly three int extras; queryRfBandData uses it for the L1, L2 and L-band values.
     */
    @Override
    public void sendBroadcast(String command, String param1, int value1, String param2, int value2, String param3, int value3) {
        Intent intent = new Intent(command);
        intent.putExtra(param1, value1);
        intent.putExtra(param2, value2);
        intent.putExtra(param3, value3);
        this.sendBroadcast(intent);
        Log.d("MM300", BROADCAST + command + "\n");
    }

    /**
     * Pairs params[i] with values[i]. values must be at least as long as params or this throws,
     * and extra values are ignored.
     */
    public void sendBroadcastExt(String command, String[] params, int[] values) {
        Intent intent = new Intent(command);

        for (int i = 0, size = params.length; i < size; i++) {
            intent.putExtra(params[i], values[i]);
        }

        this.sendBroadcast(intent);
        Log.d("MM300", BROADCAST + command + "\n");
    }

    /**
     * Uses the same pairing as sendBroadcastExt; queryExtRfBandData and
     * queryConstellationTrackingData need one result entry per key, 5 and 7 respectively.
     */
    public void sendBroadcast(String command, String[] params, int[] values) {
        Intent intent = new Intent(command);
        for (int i = 0; i < params.length; i++) {
            intent.putExtra(params[i], values[i]);
        }
        this.sendBroadcast(intent);
        Log.d("MM300", BROADCAST + command + "\n");
    }

    /**
     * Global broadcast; sendLocal below keeps the intent inside this process.
     */
    @Override
    public void send(Intent intent) {
        this.sendBroadcast(intent);
    }

    @Override
    public void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns the manifest versionName, or null when the package lookup fails.
     */
    @Override
    public String GetApplicationVersion() {
        String mVersionLabel;
        try {
            mVersionLabel = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
            mVersionLabel = null;
        }
        return mVersionLabel;
    }

    // Fire command to receiver to notify it to start logging data from this GPS.
    //*******************************************************************************
    void enableRawDataRecording() {
        if (mGpsThread != null)
            mGpsThread.enableRawDataRecording();
    }

    /**
     * Does nothing without a GPS thread, like the enable call above.
     */
    void disableRawDataRecording() {
        if (mGpsThread != null)
            mGpsThread.disableRawDataRecording();
    }

    /**
     * Pairs the NMEA recording switch with the NMEA output flag; disableNmeaDataRecording clears
     * both.
     */
    void enableNmeaDataRecording() {
        if (mGpsThread != null) {
            mGpsThread.enableNmeaDataRecording();
            mGpsThread.setOutputNmeaData(true);
        }
    }

    void disableNmeaDataRecording() {
        if (mGpsThread != null) {
            mGpsThread.disableNmeaDataRecording(true);
            mGpsThread.setOutputNmeaData(false);
        }
    }

    //*******************************************************************************
    void enableRawDataRecordingTrotter() {
        if (mGpsThread != null)
            mGpsThread.enableRawDataRecordingTrotter();
    }

    /**
     * The Trotter variants forward directly and do nothing without a GPS thread.
     */
    void disableRawDataRecordingTrotter() {
        if (mGpsThread != null)
            mGpsThread.disableRawDataRecordingTrotter();
    }

    /**
     * Always produces exactly one broadcast: recording, not recording, or timeout. Any other
     * response counts as a timeout, and a missing GPS thread reports the timeout at once.
     */
    void queryRawDataRecording() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    GpsThread.ResponseRecCommand responce = mGpsThread.queryRawDataRecording();
                    if (responce == GpsThread.ResponseRecCommand.RECORD_YES) {
                        sendBroadcast("com.renveren.mobilemapper300.IS_RECORDING_DATA");
                    } else if (responce == GpsThread.ResponseRecCommand.RECORD_NO) {
                        sendBroadcast("com.renveren.mobilemapper300.IS_NOT_RECORDING_DATA");
                    } else {
                        sendBroadcast("com.renveren.mobilemapper300.TIMEOUT_RESPONSE_COMMAND");
                    }
                }
            }.start();
        else
            sendBroadcast("com.renveren.mobilemapper300.TIMEOUT_RESPONSE_COMMAND");
    }

    /**
     * The GPS thread handles any reporting of the file list; this only moves the call off the
     * calling thread.
     */
    void queryListOfFiles() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.queryListOfFiles();
                }
            }.start();
    }

    /**
     * Parameters are final so that the anonymous thread can capture them.
     */
    void setRfBandData(final Gps.TypeRadioFrequenceBand type_Band, final boolean state) {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.setRfBandData(type_Band, state);
                }
            }.start();
    }

    /**
     * Baud switch and transfer run in sequence on one thread, so the file is only sent after the
     * rate change call returns.
     */
    void transferFirmwareLoadingFile(final String full_name_file) {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.switchToMaxBaudRate();
                    mGpsThread.transferFirmwareFile(full_name_file);
                }
            }.start();
    }

    void setConstellationTrackingData(final int mMaskConstellation, final boolean state) {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.setConstellationTrackingData(mMaskConstellation, state);
                }
            }.start();
    }

    /**
     * Expects at least three values in L1, L2, L-band order and sends them together in one
     * broadcast.
     */
    void queryRfBandData() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    int[] result = mGpsThread.queryRfBandData();
                    sendBroadcast("com.renveren.mobilemapper300.RADIO_FREQUENCE_BAND_DATA", EXTRA_L1_DATA, result[0], EXTRA_L2_DATA, result[1], EXTRA_LBAND_DATA, result[2]);
                }
            }.start();
    }

    /**
     * result[i] is stored under params[i], so the GPS thread must return five values in this key
     * order.
     */
    void queryExtRfBandData(final boolean[] bRFTracking) {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    int[] result = mGpsThread.queryExtRfBandData(bRFTracking);
                    String[] params = {EXTRA_L1_DATA, EXTRA_L2_DATA, EXTRA_LBAND_DATA, EXTRA_LBAND_DATA_RTX, EXTRA_LBAND_DATA_TRS};
                    sendBroadcast("com.renveren.mobilemapper300.RADIO_FREQUENCE_EXT_BAND_DATA", params, result);
                }
            }.start();
    }

    /**
     * result[i] is stored under params[i], so the GPS thread's result order must follow this list,
     * with BDS before QZS.
     */
    void queryConstellationTrackingData(final boolean[] bSetConstellations) {
        final String[] params = {EXTRA_GPS_TRACKING, EXTRA_GLO_TRACKING, EXTRA_GAL_TRACKING, EXTRA_SBA_TRACKING,
                EXTRA_BDS_TRACKING, EXTRA_QZS_TRACKING, EXTRA_IRNSS_TRACKING};
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    int[] result = mGpsThread.queryConstellationTrackingData(bSetConstellations);
                    sendBroadcast("com.renveren.mobilemapper300.USE_CONSTELLATION", params, result);
                }
            }.start();
    }

    /**
     * Works like the raw data query but has four outcomes. Port enabled is checked first, and
     * anything unmatched, or a missing GPS thread, reports an ATL timeout.
     */
    void queryAtlDataRecording() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    GpsThread.ResponseAtlCommand responce = mGpsThread.queryAtlDataRecording();
                    Log.d(TAG, responce.toString());
                    if (responce == GpsThread.ResponseAtlCommand.ATL_OUTPUT_PORT_ENABLED) {
                        sendBroadcast("com.renveren.mobilemapper300.IS_ENABLE_OUTPUT_PORT");
                    } else if (responce == GpsThread.ResponseAtlCommand.ATL_RECORD_YES) {
                        sendBroadcast("com.renveren.mobilemapper300.IS_ENABLE_ATL_DATA_RECORDING");
                    } else if (responce == GpsThread.ResponseAtlCommand.ATL_RECORD_NO) {
                        sendBroadcast("com.renveren.mobilemapper300.IS_DISABLE_ATL_DATA_RECORDING");
                    } else {
                        sendBroadcast("com.renveren.mobilemapper300.ATL_TIMEOUT_RESPONSE_COMMAND");
                    }
                }
            }.start();
        else
            sendBroadcast("com.renveren.mobilemapper300.ATL_TIMEOUT_RESPONSE_COMMAND");
    }

    /**
     * Called from onDestroy when mStatusOutputNmea is set; it runs on the caller's thread rather
     * than a new one.
     */
    void disableAllNmeaMessages() {
        if (mGpsThread != null) {
            try {
                mGpsThread.disableAllNmeaMessages();
            } catch (InterruptedException e) {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
        }
    }

    //*******************************************************************************
    void disableAllAtomMessages() {
        // Also runs on the caller's thread, which in onDestroy is the main thread.
        if (mGpsThread != null) {
            try {
                mGpsThread.disableAllAtomMessages();
            } catch (InterruptedException e) {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Unlike the firmware transfer, this runs on the calling thread.
     */
    void upgradeFirmware(final String name_file) {
        if (mGpsThread != null)
            mGpsThread.upgradeFirmware(name_file);
    }

    public String getNameTransferFile() {
        return mNameAtlFile;
    }

    public String getFullNameAtlLog(final String name_file) {
        return mGpsThread.getFullNameAtlLog(name_file);
    }

    /**
     * Stores the name for getNameTransferFile before starting, and keeps the thread so
     * isRunningTransferAtlFile can report progress.
     */
    void transferAtlLog(final String name_file, final int size_file) {
        if (mGpsThread != null) {
            mNameAtlFile = name_file;
            mAtlTransferFileThread = new Thread() {
                public void run() {
                    mGpsThread.transferAtlLog(name_file, size_file);
                }
            };
            mAtlTransferFileThread.start();
        }
    }

    void deleteFile(final int bank, final String name_file) {
        if (mGpsThread != null) {
            new Thread() {
                public void run() {
                    mGpsThread.deleteFile(bank, name_file);
                }
            }.start();
        }
    }

    void ConfigurationMb2AfterUpgrade(final int iSbas, final int iLband, final String full_name_file) {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    mGpsThread.ConfigurationMb2AfterUpgrade(iSbas, iLband, full_name_file);
                }
            }.start();
    }

    /**
     * Calls a static GpsThread method; the instance check only decides whether it runs at all.
     */
    void setDefaulltBaudRateMb2() {
        if (mGpsThread != null)
            new Thread() {
                public void run() {
                    GpsThread.setDefaultBaudRate();
                }
            }.start();
    }

    /**
     * Uses the power thread, which exists only after startGps.
     */
    void fixStatusAnt(boolean fix) {
        if (fix)
            mStatusPowerThread.EnableAntennaStatusMessage();
        else
            mStatusPowerThread.DisabAntennaStatusMessage();
    }

    /**
     * When the app is removed from the recent-tasks list, asks listeners to clear their data, then
     * stops the service, which leads to onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        sendBroadcast("com.renveren.CLEAR_DATA_BEFORE_REMOVE_FROM_RECENT_TASK_LIST");
        stopSelf();
    }

    /**
     * Enables L-band, selects the service, then turns on the provider, with 100 ms pauses between
     * the steps. The pauses sleep on the calling thread, which is the main thread when the call
     * comes from onStartCommand. If the command list is not available, setLBandMode only postpones
     * the L-band step.
     */
    public void enableLbandRtx() {
        setLBandMode(true);
        SystemClock.sleep(100);
        if (mGpsThread != null)
            mGpsThread.selectRtxPppService();
        SystemClock.sleep(100);
        if (mGpsThread != null)
            mGpsThread.useRtxProvider(true);
    }

    /**
     * Same three-step sequence as enableLbandRtx, with the other provider and service.
     */
    public void enableLbandTrs() {
        setLBandMode(true);
        SystemClock.sleep(100);
        if (mGpsThread != null)
            mGpsThread.selectTrsPppService();
        SystemClock.sleep(100);
        if (mGpsThread != null)
            mGpsThread.useTrsProvider(true);
    }

    /**
     * This getter and the four below forward to the GPS thread without a null check, so they need
     * a started GPS thread.
     */
    public boolean isTeriasatInstalled() {
        return mGpsThread.isTeriasatInstalled();
    }

    public String getVersionNumberTeriasat() {
        return mGpsThread.getVersionNumberTeriasat();
    }

    public Date getVersionDateTeriasat() {
        return mGpsThread.getVersionDateTeriasat();
    }

    public boolean isValidLicenseTeriasat() {
        return mGpsThread.isValidLicenseTeriasat();
    }

    public Date getLicenseExpDate() {
        return mGpsThread.getLicenseExpDate();
    }

    /**
     * Latest restore worker; sendConfigFile waits for it and onDestroy interrupts it.
     */
    Thread mRestoreThread = null;

    /**
     * Interrupts a running disable so it stops before output comes back. A new thread then waits
     * up to 3 s for it to end and turns messages back on, roughly in the reverse of
     * disableAllOutput's order.
     */
    public void restoreAllOutput() {
        if (mGpsThread != null) {
            if (mDisableThread != null && mDisableThread.isAlive()) {
                mDisableThread.interrupt();
            }
            mRestoreThread = new Thread() {
                public void run() {
                    Log.d(TAG, "Restore all messages\r\n");
                    try {
                        if (mDisableThread != null && mDisableThread.isAlive())
                            mDisableThread.join(3000);
                    } catch (InterruptedException e) {
                    }

                    mGpsThread.EnableNecessaryMessagesThread();
                    mGpsThread.enableRestoreBluetoothConnection();
                    mStatusPowerThread.EnablePowerMessage();
                    mStatusPowerThread.EnableAntennaStatusMessage();
                }
            };
            mRestoreThread.start();
        }
    }

    /**
     * Latest disable worker; restoreAllOutput interrupts it and sendConfigFile waits on it.
     */
    Thread mDisableThread = null;

    /**
     * Stops the periodic power and antenna messages, the Bluetooth reconnect logic and the
     * necessary-messages thread, so those helpers are quiet before the receiver is told to stop
     * all messages. An interrupt from restoreAllOutput ends the thread quietly part way through.
     */
    public void disableAllOutput() {
        if (mGpsThread != null) {
            mDisableThread = new Thread() {
                public void run() {
                    try {
                        mStatusPowerThread.DisablePowerMessage();
                        mStatusPowerThread.DisabAntennaStatusMessage();
                        mGpsThread.disableRestoreBluetoothConnection();
                        mGpsThread.interruptNecessaryMessagesThread();
                        Log.d(TAG, "Disable all messages\r\n");
                        mGpsThread.disableAllMessages();
                    } catch (InterruptedException e) {
                    }
                }
            };
            mDisableThread.start();
        }
    }

    /**
     * Returns a fixed provider name string.
     */
    public String getMockProvider() {
        return "ZenoConnect";
    }
}
