/*
 * Holds app-wide state and routes commands from the user interface to the GNSS receiver service.
 * The constructor records the first instance in a static field and creates the broadcast
 * receivers; onCreate registers them, and onTerminate unregisters them and stops the GPS service.
 * Every receiver action is an Intent sent to GpsService with one COMMAND extra, so
 * startGpsServiceThroughIntent has to run before the SBAS, L-band and NTRIP commands that
 * startCorrectionService sends. Connection, scan, orientation and status flags live in plain
 * fields that other classes read and write through getters and setters. Notifications are built
 * from NotificationParam values.
 */
package com.renveren.android.space.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.LauncherActivity;
import com.renveren.android.space.common.AntennaHeightHandler;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.HalfPoleHandler;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.TypefaceSpan;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.android.space.modal.NotificationParam;
import com.renveren.android.space.receiver.AntennaReceiver;
import com.renveren.android.space.receiver.CorrectionReceiver;
import com.renveren.android.space.receiver.LocationListener;
import com.renveren.android.space.receiver.NetworkReceiver;
import com.renveren.android.space.receiver.TrotterStarter;
import com.renveren.mobilemapper300.BluetoothSocketExt;
import com.renveren.mobilemapper300.GpsService;
import com.renveren.mobilemapper300.Kingfisher;
import com.renveren.mobilemapper300.ListOfGpsCommands;
import com.renveren.mobilemapper300.LogWriter;
import com.renveren.mobilemapper300.PowerPoGo;
import com.renveren.mobilemapper300.Trotter;

import java.io.File;

/**
 * SpaceApplication A bootstrap must be at the start of the application.
 * @Class Name	: SpaceApplication.java
 * @Description : On creating of a Singleton class of SpaceApplication
 */
public class SpaceApplication extends Application {

	public static final String TAG = "SpaceApplication";
	/**
	 * Set only by the first constructed instance and never cleared. Several methods build their
	 * GpsService Intents from this field rather than from this, so it has to be set before any
	 * command is sent.
	 */
	public static SpaceApplication INSTANCE;
	private NotificationManager mNotificationManager;

	/**
	 * Reset to false by resetParam, together with isCorrSerConnected and isBtScanInProgress,
	 * whenever the GPS is stopped or the task is cleared.
	 */
	private boolean isConnected = false;
	private boolean isCorrSerConnected = false;
	private boolean isBtScanInProgress = false;
    /**
     * The receivers are created in the constructor so they already exist when onCreate registers
     * them and when onTerminate unregisters them.
     */
    protected CorrectionReceiver mCorrectionReceiver = null;
    protected AntennaReceiver mAntennaReceiver = null;
    protected NetworkReceiver mNetworkReceiver = null;
    protected TrotterStarter mTrotterStarter = null;
    /**
     * Stays null until onCreate runs. startGpsServiceThroughIntent passes it to the service as the
     * callback receiver, so that Intent carries null if it is built before onCreate.
     */
    private LocationListener mLocationListener = null;
	/**
	 * Holds -1 until setCorrectionStatus is called. The class stores the value and never reads it
	 * itself.
	 */
	private int mCorrectionStatus = -1;
	private boolean mIsConnectionInProgress = false;
	private boolean mIsNetworkChangeRequested = false;
	/**
	 * Holds -1 until some caller sets it. The class only stores and returns it.
	 */
	private int rtxSubscribStatus = -1;
	/**
	 * Holds -1 until setBatteryType is called. getBatType returns it unchanged.
	 */
	private int mBatteryType = -1;
	/**
	 * Filled from the resource configuration in onCreate. onConfigurationChanged compares against
	 * it to tell a real rotation from any other configuration change.
	 */
	private int mCurrentOrientation = -1;
	/**
	 * A latch: onConfigurationChanged sets it to true, and only setIsOrientationChanged(false)
	 * clears it, so the reader is expected to reset it after handling.
	 */
	private boolean isOrientationChanged = false;
	public static final String FONTS_ROBOTO_REGULAR_TTF = "fonts/Roboto-Regular.ttf";
	public static final String FONTS_ROBOTO_THIN_TTF = "fonts/Roboto-Thin.ttf";
	/**
	 * The logo is split at these two offsets. Characters 0 and 1 get one style, and index 2 to the
	 * end gets another.
	 */
	private static final int TEXT_PRE_FIX_LENGTH = 0;
	private static final int TEXT_POST_FIX_LENGTH = 2;
	/**
	 * Scale applied to the first two logo characters. RELATIVE_SPAN_SMALL, though named small, is
	 * the larger factor and is applied to the rest of the name.
	 */
	private static final float RELATIVE_SPAN_CAPS = 1.2f;
	private static final float RELATIVE_SPAN_SMALL = 1.6f;
	/**
	 * A stored SBAS status equal to this value counts as the default case. Each correction type in
	 * startCorrectionService and setSbasRtxTrsLbandSettings resolves that case in its own way.
	 */
	public static int DEFAULT_STATUS_SBAS = -1;
	/**
	 * Has no initializer, so Java gives it 0. The field is not final, unlike the L-band constants.
	 */
	public static int DISABLE_STATUS_SBAS;
	public static int ENABLE_STATUS_SBAS = 1;
	/**
	 * These four values are the cases enableLbandType understands: 0 disables L-band, 1 selects
	 * RTX and 2 selects TRS. -1 is the default case that callers translate into one of the others
	 * before sending.
	 */
	public final static int DEFAULT_STATUS_LBAND = -1;
	public final static int DISABLE_STATUS_LBAND = 0;
	public final static int ENABLE_STATUS_LBAND_RTX = 1;
	public final static int ENABLE_STATUS_LBAND_TRS = 2;
	public static String serialPortInterface = "SerialPortInterface";
	/**
	 * Compared with the class name of each running service in isServiceGnssLoaderRunning.
	 */
	private static String mNamePackageGnssLoaderGpsService = "com.renveren.gnssloader.GpsService";
	/**
	 * Index of the top task in the list from getRunningTasks. INDEX + 1 asks for exactly one task.
	 */
	private static final int INDEX = 0;
	private boolean isOldDeviceSel=false;

	/**
	 * Singleton instance of SpaceApplication
	 */
	public SpaceApplication() {
		// Only the first Application object becomes INSTANCE. A later instance still builds its
		// own receivers but is not the one that static callers reach.
		if (INSTANCE == null) {
			INSTANCE = this;
		}
        mCorrectionReceiver = new CorrectionReceiver(this);
        mAntennaReceiver = new AntennaReceiver(this);
        mNetworkReceiver = new NetworkReceiver(this);
        mTrotterStarter = new TrotterStarter();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Application Started" + " Test");

		Log.i(TAG, "Is this device a Tablet: "
				+ (getResources().getBoolean(R.bool.is_tablet)));
		Log.i(TAG, "Device Name: " + Util.getDeviceName());
		Log.i(TAG, "Android OS Version: " + android.os.Build.VERSION.RELEASE);
		// Captured once at start as the baseline for orientation tracking.
		mCurrentOrientation = getResources().getConfiguration().orientation;
	    // The Handler is created on the thread running onCreate, the main thread, so callbacks
	    // posted through it run there.
	    mLocationListener = new LocationListener(new Handler());
        // Registration happens after super.onCreate and before any service command is sent, so
        // status broadcasts are not missed.
        registerCorrectionReceiverFilters();
        registerAntennaReceiverFilters();
        registerNetworkReceiverFilters();
        registerTrotterStarterReceiverFilters();
		// Fetched last. sendNotification and clearNotification check it for null, so they do
		// nothing if called before onCreate.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 *
	 * Method Name: existLogDirectory()
	 * @ Description: If Exist Log Directory return true
	 * @ Return : boolean
	 *
	 */
	boolean existLogDirectory() {
		// Gives true only when the path from Util.getLogDirectory exists and is a directory. A
		// missing path or a plain file gives false.
		boolean result = false;
		String nameDirectory = Util.getLogDirectory();
		File directory = new File(nameDirectory);
		boolean isDir = directory.isDirectory();
		if (isDir) {
			result = true;
		}

		return result;
	}

	/**
	 * Retrieves the current version of the application from the system.
	 *
	 * @return The current verison of the application
	 */
	public String getAppVersion() {
		String appVersion = "";
		PackageInfo appInfo = null;
		// On NameNotFoundException appInfo stays null and the method returns an empty string
		// instead of throwing.
		try {
			appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, e.getMessage());
		}

		if (appInfo != null) {
			// The result is the localized version label, a space, then versionName.
			appVersion = getString(R.string.version).concat(" ")
					.concat(appInfo.versionName);
			Log.i(TAG, "Application Current " + appVersion);
		}

		return appVersion;
	}

	public Typeface getAppRobotoFontRegular() {
		// createFromAsset builds a new Typeface from the asset on every call.
		return Typeface.createFromAsset(getAssets(), FONTS_ROBOTO_REGULAR_TTF);
	}

	public Typeface getAppRobotoFontThin() {
		return Typeface.createFromAsset(getAssets(), FONTS_ROBOTO_THIN_TTF);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Receivers are unregistered before the stop command, so broadcasts sent during shutdown
		// no longer reach them.
		unregisterReceivers();
		// stopGps also calls resetParam, so the connection and scan flags read false afterwards.
		stopGps();
	}

	/**
	 * Method Name: applylogo() Description: Creates the new spannable string
	 * for logo. return :SpannableString
	 */
	public SpannableString applylogo() {

		SpannableString logo = new SpannableString(
				getResources().getString(R.string.app_name));

		// The app name needs at least two characters, because setSpan throws
		// IndexOutOfBoundsException when an end index passes the text length.
		logo.setSpan(new TypefaceSpan(this, FONTS_ROBOTO_REGULAR_TTF),
				TEXT_PRE_FIX_LENGTH, TEXT_POST_FIX_LENGTH,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Spans on the same range combine. The first two characters end up regular font at 1.2x
		// size, the rest thin font at 1.6x, and the whole name takes one color.
		logo.setSpan(new TypefaceSpan(this, FONTS_ROBOTO_THIN_TTF),
				TEXT_POST_FIX_LENGTH, logo.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		logo.setSpan(new RelativeSizeSpan(RELATIVE_SPAN_SMALL),
				TEXT_POST_FIX_LENGTH, logo.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		logo.setSpan(new RelativeSizeSpan(RELATIVE_SPAN_CAPS),
				TEXT_PRE_FIX_LENGTH, TEXT_POST_FIX_LENGTH,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		logo.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.light_grayish_cyan)), TEXT_PRE_FIX_LENGTH,
				logo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return logo;
	}

	/***
	 * Starts the Gps service if it is not running yet, waits for it and then
	 * starts the correction service with the last successful connection
	 */
	public void startService() {

		// Checked once up front. If the service is already running, nothing is started and no
		// correction settings are sent again.
		boolean isGpsServiceRunning = Util.isServiceRunning(GpsService.class,
				this);

		boolean isMockEnabled = Util.isMockLocationEnabled(this);

		// A missing stored device falls back to the serial port interface name, so this path can
		// start the service without a paired device. startGpsService has no such fallback.
		String deviceName = PreferenceStore.getLastConnectedDevice(INSTANCE);

		if (deviceName == null)
			deviceName = BluetoothSocketExt.serialPortInterface;

		// All three conditions must hold. The mock-location check comes first because the
		// service's position output depends on it.
		if (!isGpsServiceRunning && !TextUtils.isEmpty(deviceName) && isMockEnabled) {

			Log.i(TAG, "Start GPS Service Test");

			startGpsServiceThroughIntent(deviceName);

			// Blocks the calling thread, polling every 100 ms for up to 30 polls (3 s), until the
			// service is reported running. Only then are the correction settings sent; if it is not
			// running by then they are not sent. An interrupt ends each sleep at once, so it only
			// uses the polls up sooner.
			int waits = 0;
			while (!Util.isServiceRunning(GpsService.class, this)) {
				if (++waits > 30)
					return;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			// Reuses the last NTRIP credentials that connected successfully.
			// startCorrectionService handles a null result by sending SBAS and L-band settings
			// only.
			CorrectionServerCredentialsParam params = PreferenceStore.getLastSuccessfulConnectionParam(INSTANCE);
			startCorrectionService(params);
		} else {
			Log.i(TAG, "GPS Service currently running or device name is empty or Mock not enabled");
		}
	}

	public void setAntennaHeight() {
		// A stored height of -1 or below counts as unset, and no height command is sent.
		if (PreferenceStore.getAntennaHeight(INSTANCE) > -1) {
			AntennaHeightHandler antennaHeightHandler = new AntennaHeightHandler();
			Log.i(TAG, "setting Antenna height");
			antennaHeightHandler.setAntennaHeight();
		} 
	}

	public void setStatusUseHalfPole() {
		HalfPoleHandler halfPoleHandler = new HalfPoleHandler();
		halfPoleHandler.setUseHalfPole();
	}

	public void startGpsServiceThroughIntent(String deviceName) {

		Log.i(TAG, "GPS Service currently not running trying to start the service");
		// Every value is read from PreferenceStore at call time, so settings changed after the
		// service starts reach it only on the next start.
		String pnn = PreferenceStore.getLastConnectedDeviceName(this);
		long flagRecordingNmea = PreferenceStore.getFlagsRecordingNmeaData(this);
		String externalAntennaName = PreferenceStore.getExternalAntennaName(this);
		Intent gpsServiceIntent = new Intent(INSTANCE, GpsService.class);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_START_GPS);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.BLUETOOTH_ADDRESS", deviceName);
		// Passes the listener created in onCreate so the service can report back through it.
		gpsServiceIntent.putExtra("CALLBACK_RECEIVER", getLocationListener());
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.RECEIVER_NAME", pnn);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.TOUCH_TO_OPEN_SPACE", getString(R.string.touch_to_open_space));
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.PRECISE_LOCATION_DELIVERED", getString(R.string.precise_location_delivered));
		PreferenceStore.isRawDataRecordingTrotter(this);
		boolean statusAtlDataOutput = PreferenceStore.isStatusAtlDataOutput(this);
		boolean statusNmeaDataOutput = PreferenceStore.isStatusNmeaDataOutput(this);
		boolean statusUseHalfPole = PreferenceStore.isUseHalfPole(this);
		boolean statusDisableOutput = PreferenceStore.isDisableOutput(this);
		boolean statusSettingEsri = PreferenceStore.isSettingEsri(this);

		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.IS_ATL_OUTPUT", statusAtlDataOutput);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.IS_NMEA_OUTPUT", statusNmeaDataOutput);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.STATUS_USE_HALF_POLE", statusUseHalfPole);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.EXTERNAL_NAME_ANTENNA", externalAntennaName);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.IS_DISABLE_OUTPUT_NMEA_EXIT", statusDisableOutput);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.SETTING_ESRI", statusSettingEsri);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.FLAG_RECORDING_NMEA", flagRecordingNmea);

		// From Android O on, a background start has to use startForegroundService, and the service
		// must then promote itself to the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(gpsServiceIntent);
		} else {
			startService(gpsServiceIntent);
		}


	}

	public void stopCorrectionService() {
		Log.i(TAG, "Stopping correction service");
		LogWriter.getInstance().writeLog(TAG, "Stopping correction service\r\n");
		// The service is addressed with startService so the command reaches its onStartCommand.
		// The GPS link stays up and only the correction stream is told to stop.
		Intent gpsServiceIntent = new Intent(INSTANCE, GpsService.class);
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_STOP_RTCM);
		startService(gpsServiceIntent);
	}

	public int getDeviceType() {
		// Compares the stored receiver type with enum names, ignoring case. A stored "sp80" maps
		// to DEVICE_SP80, and any name outside the six listed maps to DEVICE_UNKNOWN.
		int deviceType = Constants.DEVICE_UNKNOWN;
		String receiverType = PreferenceStore.getLastReceiverType(this);
		if (receiverType.equalsIgnoreCase(ListOfGpsCommands.DeviceType.PROMARK700.name())) {
			deviceType = Constants.DEVICE_PROMARK700;
		} else if (receiverType.equalsIgnoreCase(ListOfGpsCommands.DeviceType.SP60.name())) {
			deviceType = Constants.DEVICE_SP60;
		} else if (receiverType.equalsIgnoreCase(ListOfGpsCommands.DeviceType.SP80.name())) {
			deviceType = Constants.DEVICE_SP80;
		} else if (receiverType.equalsIgnoreCase(ListOfGpsCommands.DeviceType.MB1.name())) {
			deviceType = Constants.DEVICE_MB1;
		} else if (receiverType.equalsIgnoreCase(ListOfGpsCommands.DeviceType.MB2.name())) {
			deviceType = Constants.DEVICE_MB2;
		} else if (receiverType.equalsIgnoreCase(ListOfGpsCommands.DeviceType.SP85.name())) {
			deviceType = Constants.DEVICE_SP85;
		} else {
			deviceType = Constants.DEVICE_UNKNOWN;
		}

		return deviceType;
	}

	/**
	 * Returns the MB2 enum name unconditionally and does not look at any stored state.
	 */
	public static String getTrotterReceiverType() {
		return ListOfGpsCommands.DeviceType.MB2.name();
	}
	
	

	public void startCorrectionService(CorrectionServerCredentialsParam connectionParam) {
		Log.i(TAG, "GPS Service starting RTCM Correction");
		LogWriter.getInstance().writeLog(TAG, "GPS Service starting RTCM Correction\r\n");
		// Here disableSbas and disableLBand are true exactly when the stored status is -1, the
		// default case. Each branch below turns that case into a concrete command.
		boolean disableSbas = false;
		boolean disableLBand = false;
		int sbasStatus = PreferenceStore.getStatusSbas(this);
		int lbandStatus = PreferenceStore.getStatusLBand(this);
		
		if (sbasStatus == DEFAULT_STATUS_SBAS) {
			disableSbas = true;
		} else {
			disableSbas = false;
		}
		
		if (lbandStatus == DEFAULT_STATUS_LBAND) {
			disableLBand = true;
		} else {
			disableLBand = false;
		}
		
		// Types 3 to 5 go only to setSbasRtxTrsLbandSettings and never reach the NTRIP start at
		// the end. Types 0 to 2 send SBAS and L-band commands, and then NTRIP if credentials
		// exist.
		int typeSubscription = PreferenceStore.getSelectedCorrectionType(this);
		int deviceType = INSTANCE.getDeviceType();
		
		if (typeSubscription == 3 
				|| typeSubscription == 4 
				|| typeSubscription == 5){
			
			// This branch returns without sending any NTRIP command, even when connectionParam
			// holds valid credentials.
			setSbasRtxTrsLbandSettings();
			
		} else {
			if (typeSubscription == 0 || typeSubscription == 2){
				
				// enable sbas when its status is default or enabled
				boolean enableSbas = false;
				// For types 0 and 2, SBAS is turned off only when the stored status is neither -1
				// nor 1. A stored 0 sends the disable command, while -1 or 1 sends enable.
				if (disableSbas == true) {
					enableSbas = true;
				} else {
					if (sbasStatus == ENABLE_STATUS_SBAS) {
						enableSbas = true;
					}
				}
				enableSbas(enableSbas);
				
				// short delay before changing the L-band setting
				try
				{
					// Blocks the calling thread for 100 ms so the two commands reach the service
					// apart.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				
				// device type 2 keeps its L-band setting, type 4 defaults to disabled L-band
				if (Constants.DEVICE_SP80 != deviceType) {
					if (Constants.DEVICE_MB2 != deviceType) {					
						if (disableLBand == true) {
							enableLbandType(ENABLE_STATUS_LBAND_RTX);
						} else {
							enableLbandType(lbandStatus);
						}
					} else {
						if (disableLBand == true) {
							enableLbandType(DISABLE_STATUS_LBAND);
						} else {
							enableLbandType(lbandStatus);
						}
					}
				}
			} else if (typeSubscription == 1) {
				
				// enable sbas only when its status is explicitly enabled
				boolean enableSbas = false;
				// For type 1, SBAS is enabled only when the stored status is exactly 1. A default
				// of -1 or a stored 0 sends the disable command.
				if (disableSbas == false && sbasStatus == ENABLE_STATUS_SBAS) {
					enableSbas = true;
				}
				enableSbas(enableSbas);
				
				// short delay before changing the L-band setting
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				
				// device type 2 keeps its L-band setting, type 4 defaults to disabled L-band
				if (Constants.DEVICE_SP80 != deviceType) {
					if (Constants.DEVICE_MB2 != deviceType) {					
						if (disableLBand == true) {
							enableLbandType(ENABLE_STATUS_LBAND_RTX);
						} else {
							enableLbandType(lbandStatus);
						}
					} else {
						if (disableLBand == true) {
							enableLbandType(DISABLE_STATUS_LBAND);
						} else {
							enableLbandType(lbandStatus);
						}
					}
				}
			}

			// Reached for types 0, 1, 2 and any other value outside 3 to 5. A type such as 6 sends
			// no SBAS or L-band command but can still start NTRIP.
			if (connectionParam != null) {
			String hostName = connectionParam.getHostname();
			String portNumber = connectionParam.getPort();
			String strRecord = connectionParam.getStrRecord();
			// A null or empty STR record is sent as an empty string, so the extra is always
			// present.
			if (TextUtils.isEmpty(strRecord)) {
				strRecord = "";
			}

			Log.i(TAG, "STR Record" + strRecord);
				// Both the host and the port must be non-empty. The user name, password and mount
				// point are passed as they are, without checks.
				if (!TextUtils.isEmpty(hostName) && !TextUtils.isEmpty(portNumber)) {
						Intent gpsServiceIntent = new Intent(this, GpsService.class);
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_START_RTCM);
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.IP_ADDRESS",hostName);
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.IP_PORT",connectionParam.getPort());
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.NTRIP_USER",connectionParam.getUsername());
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD",connectionParam.getPassword());
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT",connectionParam.getMountpoint());
						gpsServiceIntent.putExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD", strRecord);
						startService(gpsServiceIntent); 
					}

				}
			}
		}
	
	public void setSbasRtxTrsLbandSettings(){
		
		// The flags mean the same here as in startCorrectionService: true when the stored status
		// is the -1 default.
		boolean disableSbas = false;
		boolean disableLBand = false;
		int sbasStatus = PreferenceStore.getStatusSbas(this);
		int lbandStatus = PreferenceStore.getStatusLBand(this);
		
		if (sbasStatus == DEFAULT_STATUS_SBAS) {
			disableSbas = true;
		} else {
			disableSbas = false;
		}
		
		if (lbandStatus == DEFAULT_STATUS_LBAND) {
			disableLBand = true;
		} else {
			disableLBand = false;
		}
		
		// apply the sbas and L-band settings for the selected correction type
		int typeSubscription = PreferenceStore.getSelectedCorrectionType(this);
		// Type 3 sends SBAS first, using the default-or-enabled rule, then L-band, where the
		// default case disables L-band. Types 4 and 5 reverse the order and force L-band to RTX or
		// TRS before SBAS. Any other type sends nothing.
		if (typeSubscription == 3){
			
			// enable sbas when its status is default or enabled
			boolean enableSbas = false;
			if (disableSbas == true) {
				enableSbas = true;
			} else {
				if (sbasStatus == ENABLE_STATUS_SBAS) {
					enableSbas = true;
				}
			}
			enableSbas(enableSbas);
			
			// short delay before changing the L-band setting
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			
			if (disableLBand == true) {
				enableLbandType(DISABLE_STATUS_LBAND);
			} else {
				enableLbandType(lbandStatus);
			}
		} else if (typeSubscription == 4) {
			// Forced to RTX whatever the stored L-band status is.
			enableLbandType(ENABLE_STATUS_LBAND_RTX);
			
			// short delay before changing the sbas setting
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// enable sbas only when its status is explicitly enabled
			boolean enableSbas = false;
			// SBAS is enabled only by an explicit stored 1, so a default of -1 sends the disable
			// command.
			if (disableSbas == false && sbasStatus == ENABLE_STATUS_SBAS) {
				enableSbas = true;
			}
			enableSbas(enableSbas);			
		} else if (typeSubscription == 5) {
			// Forced to TRS whatever the stored L-band status is.
			enableLbandType(ENABLE_STATUS_LBAND_TRS);
			
			// short delay before changing the sbas setting
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// enable sbas only when its status is explicitly enabled
			boolean enableSbas = false;
			if (disableSbas == false && sbasStatus == ENABLE_STATUS_SBAS) {
				enableSbas = true;
			}
			enableSbas(enableSbas);
		} 
	}

	@SuppressWarnings("deprecation")
	public void stopGps() {
		Log.d(TAG, "Stop GPS Receiver called");
		Intent gpsServiceIntent = new Intent(this, GpsService.class);
		// This command goes through startService, the same as every other command. On Android O
		// and later only the initial start uses startForegroundService.
		gpsServiceIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_STOP_GPS);
		startService(gpsServiceIntent);
		// The flags are cleared as soon as the stop command is sent, without waiting for the
		// service to confirm.
		resetParam();
	}

	public void setConnected(boolean connected) {
		isConnected = connected;
	}

	public CorrectionReceiver getCorrectionReceiver() {
		return mCorrectionReceiver;
	}

	public AntennaReceiver getAntennaReceiver() {
		return mAntennaReceiver;
	}

	public void setCorrectionConStatus(boolean status) {
		isCorrSerConnected = status;
	}

	public boolean isCorrectionSerConnected() {
		return isCorrSerConnected;
	}

	private void registerCorrectionReceiverFilters() {
		// Each NTRIP connection-state action is delivered to mCorrectionReceiver, which receives
		// only actions added to this filter.
		IntentFilter intentFilter = new IntentFilter("com.renveren.mobilemapper300.NTRIP_CONNECTING");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_CONNECTED");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_DISCONNECTED");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH");
		intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH");
		intentFilter.addAction("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED");
		registerReceiver(mCorrectionReceiver, intentFilter);
	}

	private void registerAntennaReceiverFilters() {
		// Bluetooth link, battery, RTK, position, subscription and housekeeping actions all go to
		// the single AntennaReceiver instance.
		IntentFilter gpsServiceBroadCastFilter = new IntentFilter(
				"com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.LOW_BATTERY");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.RTX_SUBSCRIPTION_EXPIRES");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.LOST_RTK_STATUS");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.RESTORE_RTK_STATUS");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.LOST_POSITION");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.RESTORE_POSITION");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.MOCK_LOCATION_PERMISSION_NOT_PRESENT");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.RECONSTRUCT_TYPE_RECEIVER");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.STATUS_INSTALLED_TRS");
		gpsServiceBroadCastFilter.addAction("com.renveren.mobilemapper300.REFRESH_ATL_DIR_PC");
		gpsServiceBroadCastFilter.addAction("com.renveren.CLEAR_DATA_BEFORE_REMOVE_FROM_RECENT_TASK_LIST");
		registerReceiver(mAntennaReceiver, gpsServiceBroadCastFilter);
	}

    protected void registerNetworkReceiverFilters()
    {
        // Delivers every connectivity change to NetworkReceiver for as long as the application is
        // registered.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, intentFilter);
    }

    protected void registerTrotterStarterReceiverFilters()
    {
        // Only the auto-start action is routed to TrotterStarter.
        IntentFilter intentFilter = new IntentFilter("com.renveren.android.space.action.AUTOSTART");
        registerReceiver(mTrotterStarter, intentFilter);
    }

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * UnRegister all the receivers
	 */
	private void unregisterReceivers() {
		// Each receiver is checked for null separately, so a missing one does not stop the others
		// from being unregistered.
		if (mCorrectionReceiver != null) {
			unregisterReceiver(mCorrectionReceiver);
		}
		if (mAntennaReceiver != null) {
			unregisterReceiver(mAntennaReceiver);
		}
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}
		if (mTrotterStarter != null) {
			unregisterReceiver(mTrotterStarter);
		}
	}

	/**
	 *
	 * Method Name: clearDataBeforeRemoveFromRecentTaskList()
	 * @ Description: resets the connection and scan flags
	 * @ Return : void
	 *
	 */
	public void clearDataBeforeRemoveFromRecentTaskList() {
		Log.d(TAG, "clearDataBeforeRemoveFromRecentTaskList");
		// Only the three flags are cleared. Unlike stopGps, no stop command is sent to the
		// service.
		resetParam();
	}

    /**
     * Same spans as applylogo except the color, so the name still needs at least two characters.
     */
    public SpannableString createBlackStylelogo()
    {

        SpannableString logo = new SpannableString(
                getResources().getString(R.string.app_name));

        logo.setSpan(new TypefaceSpan(this,FONTS_ROBOTO_REGULAR_TTF), TEXT_PRE_FIX_LENGTH,
                TEXT_POST_FIX_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logo.setSpan(new TypefaceSpan(this, FONTS_ROBOTO_THIN_TTF), TEXT_POST_FIX_LENGTH,
                logo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        logo.setSpan(new RelativeSizeSpan(RELATIVE_SPAN_SMALL), TEXT_POST_FIX_LENGTH,
                logo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        logo.setSpan(new RelativeSizeSpan(RELATIVE_SPAN_CAPS), TEXT_PRE_FIX_LENGTH,
                TEXT_POST_FIX_LENGTH, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        logo.setSpan(
                new ForegroundColorSpan(this.getResources().getColor(R.color.pure_black)), TEXT_PRE_FIX_LENGTH,
                logo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return logo;
    }

	public void sendNotification(NotificationParam notificationParam) {
		Log.d(TAG, "displayNotification");
		// Does nothing when called before onCreate or with a null parameter.
		if (mNotificationManager != null && notificationParam != null) {

			Intent intent = new Intent(this, LauncherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The image resource must be a BitmapDrawable, or the cast throws ClassCastException.
			// With request code 0 and FLAG_CANCEL_CURRENT, each new notification replaces the
			// previous pending intent, and FLAG_ONE_SHOT lets it fire only once.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_ticker)
				.setLargeIcon(
						((BitmapDrawable) getResources().getDrawable(
								notificationParam.getImageResourceId()))
								.getBitmap())
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setTicker(notificationParam.getTicker())
					.setContentTitle(notificationParam.getContentTitle())
					.setContentText(notificationParam.getText())
					.setContentIntent(
						PendingIntent
								.getActivity(
										this,
										0,
										intent,
										PendingIntent.FLAG_ONE_SHOT
												| PendingIntent.FLAG_CANCEL_CURRENT))
				;

			// the "application is running" notification (id 304) stays silent and sticky
			if (notificationParam.getNotificationId() != Constants.NOTIFICATION_ID_LAUNCH) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				builder.setAutoCancel(true);
			}

			// The big-text style repeats the title and text so long messages show in full when the
			// notification is expanded.
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(notificationParam.getContentTitle());
			bigTextStyle.bigText(notificationParam.getText());
			builder.setStyle(bigTextStyle);


			Log.d(TAG, "sending notification");
			// Posting again with an id already shown replaces that notification instead of adding
			// a second one.
			mNotificationManager.notify(notificationParam.getNotificationId(), builder.build());
		}
	}

	/**
	 * Same as sendNotification, but no content intent is set, so tapping it opens nothing. It is
	 * always auto-cancelled and plays no sound.
	 */
	public void _sendNotification(NotificationParam notificationParam) {
		Log.d(TAG, "displayNotification");
		if (mNotificationManager != null && notificationParam != null) {

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_ticker)
					.setLargeIcon(
							((BitmapDrawable) getResources().getDrawable(
									notificationParam.getImageResourceId()))
									.getBitmap())
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setTicker(notificationParam.getTicker())
					.setContentTitle(notificationParam.getContentTitle())
					 .setAutoCancel(true)
					.setContentText(notificationParam.getText());

				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(notificationParam.getContentTitle());
			bigTextStyle.bigText(notificationParam.getText());
			builder.setStyle(bigTextStyle);

			Log.d(TAG, "sending notification");
			mNotificationManager.notify(notificationParam.getNotificationId(), builder.build());
		}
	}

	/**
	 *
	 * Method Name: isAppForeground()
	 * @ Description: To check App is in foreground
	 * @ Return : boolean
	 *
	 */

	public boolean isAppForeground() {
		// Starts as true and becomes false on a null top activity, an empty package name, a
		// different package or an empty task list.
		boolean isForeground = true;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			// An empty task list makes get(INDEX) throw IndexOutOfBoundsException, which the catch
			// turns into false.
			ComponentName componentInfo = am.getRunningTasks(INDEX + 1).get(INDEX).topActivity;
			if (componentInfo == null) {
				isForeground = false;
			} else {
				String runningApp = componentInfo.getPackageName();
				String ourApp = this.getApplicationContext().getPackageName();

				if (TextUtils.isEmpty(runningApp) || TextUtils.isEmpty(ourApp)) {
					isForeground = false;
				} else if (!runningApp.equals(ourApp)) {
					isForeground = false;
				} else {
					Log.i(TAG, "Application is in Foreground");
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "isAppForeGround error" + e.getMessage());
			isForeground = false;
		}

		return isForeground;
	}

	/**
	 *
	 * Method Name: clearNotification() Description: clear notification
	 * return :void
	 */

	public void clearNotification(int notificationID) {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(notificationID);
		}
	}

	public void sendEnableMockAlertNotification(int header, int msg,
			int imageResourceId) {
		int gpsQuickSetupStatus = PreferenceStore.getQuickSetupStatus(this);
		// Posts the alert only when the app is not in front and quick setup has begun, so a user
		// looking at the app gets no duplicate alert.
		if (!isAppForeground() && gpsQuickSetupStatus != Constants.QUICK_SETUP_NOT_STARTED) {
			NotificationParam param = new NotificationParam();
			param.setText(this.getString(msg));
			param.setTicker(this.getString(msg));
			param.setImageResourceId(imageResourceId);
			param.setNotificationId(Constants.NOTIFICATION_ID_MOCK_ACCESS);
			param.setContentTitle(this.getString(header));
			sendNotification(param);
		}
	}

	public boolean isBtScanInProgress() {
		return isBtScanInProgress;
	}

	public void setBtScanInProgress(boolean isBtScanInProgress) {
		this.isBtScanInProgress = isBtScanInProgress;
	}

	public void resetParam() {
		isBtScanInProgress = false;
		isConnected = false;
		isCorrSerConnected = false;
	}

	public LocationListener getLocationListener() {
		return mLocationListener;
	}

	public void setCorrectionStatus(int correctionStatus) {
		mCorrectionStatus = correctionStatus;
	}

	public int getCorrectionStatus() {
		return mCorrectionStatus;
	}

	public void setConnectionInProgress(boolean isConnectionInProgress) {
		mIsConnectionInProgress = isConnectionInProgress;
	}

	public boolean isConnectionInProgress() {
		return mIsConnectionInProgress;
	}

	public void setNetworkChangeRequest(boolean isNetworkChangeRequested) {
		mIsNetworkChangeRequested = isNetworkChangeRequested;
	}

	public boolean isNetworkChangeRequested() {
		return mIsNetworkChangeRequested;
	}

	public int getRtxSubscribStatus() {
		return rtxSubscribStatus;
	}

	public void setRtxSubscribStatus(int rtxSubscribStatus) {
		this.rtxSubscribStatus = rtxSubscribStatus;
	}

	public void setBatteryType(int type){
		mBatteryType = type;
	}

	public int getBatType(){
		return mBatteryType;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged triggered");
		// Configuration changes that leave orientation the same, such as locale, do not set the
		// flag.
		if (newConfig.orientation != mCurrentOrientation) {
			mCurrentOrientation = newConfig.orientation;
			isOrientationChanged = true;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceGnssLoaderRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		boolean isRunning = false;
		if (manager != null) {
			// Asks for every running service and logs each class name. The loop does not stop at a
			// match, so the whole list is always logged.
			for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(
					Integer.MAX_VALUE)) {
				Log.d(TAG, serviceInfo.service.getClassName());
				if (mNamePackageGnssLoaderGpsService.equals(serviceInfo.service.getClassName())) {
					isRunning = true;
				}
			}
		}
		return isRunning;
	}

	public void setIsOrientationChanged(boolean changed) {
		isOrientationChanged = changed;
	}

	public boolean isOrientationChanged() {
		return isOrientationChanged;
	}

	public void enableSbas(){
		Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_ENABLE_SBAS);
		startService(appIntent);
	}
	
	public void enableSbas(boolean isEnable){
		// The true branch sends ENABLE_SBAS and the false branch sends DISABLE_SBAS, each as its
		// own service command.
		if (isEnable == true){
			enableSbas();
		} else {
			disableSbas();
		}
	}
	
	public void disableSbas(){
		Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_DISABLE_SBAS);
		startService(appIntent);
	}
		
	public void enableLBand(){
		Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_ENABLE_LBAND);
		startService(appIntent);
	}
	
	public void enableLBand(boolean isEnable){
		// The true branch sends the generic ENABLE_LBAND command, which is separate from the RTX
		// and TRS commands used by enableLbandType.
		if (isEnable == true){
			enableLBand();
		} else {
			disableLBand();
		}
	}
	
	public void disableLBand(){
		Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_DISABLE_LBAND);
		startService(appIntent);
	}
	
	public void sendNotification(int header, int msg, int imageResourceId) {
		int quickSetupStatus = PreferenceStore.getQuickSetupStatus(this);
		// Gated on quick setup having started. It uses the launch id, so it is silent, stays until
		// cleared, and replaces the earlier launch notification.
		if(quickSetupStatus != Constants.QUICK_SETUP_NOT_STARTED){

			NotificationParam param = new NotificationParam();
			param.setText(this.getString(msg));
		param.setTicker(this.getString(R.string.space_application_is_running));
			param.setImageResourceId(imageResourceId);
			param.setNotificationId(Constants.NOTIFICATION_ID_LAUNCH);
			param.setContentTitle(this.getString(header));
			sendNotification(param);
		}
	}

	/**
	 * Unlike the gated variant, this one posts even before quick setup has started, and it goes
	 * through _sendNotification, so tapping it does nothing.
	 */
	public void sendNotificationWithoutRunActivity(int header, int msg, int imageResourceId) {
		NotificationParam param = new NotificationParam();
		param.setText(this.getString(msg));
		param.setTicker(this.getString(R.string.space_application_is_running));
		param.setImageResourceId(imageResourceId);
		param.setNotificationId(Constants.NOTIFICATION_ID_LAUNCH);
		param.setContentTitle(this.getString(header));
		_sendNotification(param);
	}

	public void startGpsService() {
		String deviceName = PreferenceStore.getLastConnectedDevice(INSTANCE);
		boolean isMockEnabled = Util.isMockLocationEnabled(this);
		boolean isPermissionsGranted = Util.isHaveAllGrantsDangerousPermissions(this);
		// Unlike startService, this needs a stored device with no serial-port fallback, requires
		// all dangerous permissions, and does not check whether the service is already running.
		if (!TextUtils.isEmpty(deviceName) && isMockEnabled && isPermissionsGranted) {

			Log.i(TAG, "Start Gps service");
			startGpsServiceThroughIntent(deviceName);
			try {
				// A fixed 200 ms pause instead of polling. Correction settings are sent afterwards
				// even if the service has not come up yet.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			CorrectionServerCredentialsParam params = PreferenceStore.getLastSuccessfulConnectionParam(INSTANCE);
			startCorrectionService(params);
		} else {
			Log.i(TAG, "Gps service not started device name is empty or mock location not enabled");
		}
	}

	public boolean isOldDeviceSel() {
		return isOldDeviceSel;
	}

	public void setOldDeviceSel(boolean oldDeviceSel) {
		isOldDeviceSel = oldDeviceSel;
	}

	/**
	 *	@ Function to return whether the device used is a Trotter or a Kingfisher
	 */

	public boolean isUsedTrotterOrKingfisher()
	{
		// True when either check holds. Trotter is tested first, here and in
		// getTrotterOrKingfisherReceiverName.
		if(Trotter.isUsedTrotter() || Kingfisher.isKingfisher())
			return true;
		else
			return false;
	}

	public String getTrotterOrKingfisherReceiverName()
	{
		// Stays empty when neither a Trotter nor a Kingfisher is in use.
		String deviceName="";
		if(Trotter.isUsedTrotter())
			deviceName=Trotter.getTrotterReceiverName();

		else if(Kingfisher.isKingfisher())
			deviceName=Kingfisher.getKingfisherReceiverName();

		return deviceName;
	}

	public static void turnOffPowerPoGo()
	{
		PowerPoGo.turnOffPowerPoGo();
	}

	public static void turnOnPowerPoGo()
	{
		PowerPoGo.turnOnPowerPoGo();
	}
	
	/**
	*	@Method to get the last connection type
	*	@return: int 
	*/	
	int getConnectionType()
	{
		return PreferenceStore.getLastConnectionType(this);
	}

	/**
	*	@Method to get the stored Teriasat installation status
	*	@return: boolean value 
	*/
	
	public boolean getStatusInstallTeriasat()
	{
		return PreferenceStore.getStatusInstallTeriasat(this);
	}

	public void useRtxProvider(boolean useRtxProvider)
	{
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
        appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_USE_RTX_PROVIDER);
		// The boolean is sent as the TRACKING_STATUS extra, so one command both turns the provider
		// on and turns it off.
		appIntent.putExtra("com.renveren.mobilemapper300.TRACKING_STATUS", useRtxProvider);
        startService(appIntent);
	}

	public void useTrsProvider(boolean useTrsProvider) {
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_USE_TRS_PROVIDER);
		appIntent.putExtra("com.renveren.mobilemapper300.TRACKING_STATUS", useTrsProvider);
		startService(appIntent);
	}

	public void selectRtxPppService() {
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SELECT_RTX_PPP_SERVICE);
		startService(appIntent);
	}

	public void selectTrsPppService() {
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SELECT_TRS_PPP_SERVICE);
		startService(appIntent);
	}

	public void selectOffPppService() {
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SELECT_OFF_PPP_SERVICE);
		startService(appIntent);
	}

	public void enableLbandRtx() {
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_ENABLE_LBAND_RTX);
		startService(appIntent);
	}

	public void enableLbandTrs() {
		final Intent appIntent = new Intent(INSTANCE, GpsService.class);
		appIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_ENABLE_LBAND_TRS);
		startService(appIntent);
	}

	public void enableLbandType(int enableLband) {
		// Accepts only 0, 1 and 2. The -1 default and any other value fall to default and send
		// nothing, so callers have to resolve the default case before calling.
		switch (enableLband) {
			case DISABLE_STATUS_LBAND:
				disableLBand();
				break;
			case ENABLE_STATUS_LBAND_RTX:
				enableLbandRtx();
				break;
			case ENABLE_STATUS_LBAND_TRS:
				enableLbandTrs();
				break;
			default:
				break;
		}
	}

}
