/*
 * Shows the live position from a Bluetooth GNSS receiver and controls that receiver through
 * GpsService. At start it restores the saved device address and the NTRIP flag. If mock locations
 * are allowed, it goes from Bluetooth enable to device selection to startGps, which starts and
 * binds the service and hands it the static LocListener. Results carrying a Location under
 * LOCATION_OBJECT arrive at LocListener, which formats them into the TextViews. Menu items and
 * NTRIP settings collected by ConnectActivity become command intents for the service, and two
 * broadcast receivers turn status actions into label text that onStop persists.
 */
package com.renveren.mobilemapper300;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends Activity implements LocationListener {
    /**
     * Keys into the activity-private preferences from getPreferences, so each value is shared
     * between onCreate, onStop, onStartRtcm, startRtcm and updateRtcmStatus only through this one
     * preferences file.
     */
    private static final String KEY_RTCM_CONNECTED = "rtcm_connected";
    private static final String KEY_BLUETOOTH_ADDRESS = "bluetooth_address";
    private static final String KEY_NTRIP_NAME = "ntrip_name";
    private static final String KEY_NTRIP_SERVER = "ntrip_server";
    private static final String KEY_NTRIP_PORT = "ntrip_port";
    private static final String KEY_NTRIP_USERNAME = "ntrip_username";
    private static final String KEY_NTRIP_PASS = "ntrip_password";
    private static final String KEY_NTRIP_MOUNTPOINT = "ntrip_mountpoint";
    private static final String KEY_NTRIP_STR_RECORD = "ntrip_str";
    private static final String KEY_NTRIP_STATUS = "ntrip_status";
    private static final String KEY_RECEIVER_STATUS = "receiver_status";

    /**
     * Request codes that let onActivityResult tell the four child activities apart; the
     * REQUEST_MOCK_LOCATION result falls through with no action.
     */
    private static final int REQUEST_CONNECTION_NAME = 1;
    private static final int REQUEST_ENABLE_BLUETOOTH = 2;
    private static final int REQUEST_BLUETOOTH_ADDRESS = 3;
    private static final int REQUEST_MOCK_LOCATION = 4;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it stays null until the
     * bind completes; LocListener checks it before use.
     */
    private GpsService mBoundService;
    private BluetoothAdapter mBluetoothAdapter;
    private TextView mLatitude;
    private TextView mLongitude;
    private TextView mAltitude;
    private TextView mHrms;
    private TextView mVrms;
    private TextView mStatus;
    private TextView mAge;
    private TextView mSatellites;
    private TextView mPdop;
    private TextView mRtcmNetwork;
    private TextView mBattery;
    /**
     * Reflects the user's connect or disconnect choice and drives the menu and network label; the
     * real connection state arrives separately through NtripReceiver broadcasts.
     */
    private boolean mIsRtcmConnected = false;
    private String mBluetoothAddress;
    private NtripReceiver mNtripReceiver;
    private AntennaReceiver mAntennaReceiver;
    /**
     * Last NTRIP action received; it starts as the disconnected action, is saved in onStop and is
     * replayed through NtripReceiver.updateStatus in onCreate.
     */
    private String mNtripStatus = "com.renveren.mobilemapper300.NTRIP_DISCONNECTED";
    /**
     * Stays null until the first AntennaReceiver broadcast; onStop saves whatever it holds.
     */
    private String mReceiverStatus;

    // for BatteryStatus & ExternalStatus
    private int mLastStatBat = -1;
    /**
     * Keeps the last power-source text, so results whose externalPower is negative still show the
     * previous source next to the battery level.
     */
    private String mLastExternalStatusStr = "";
    /**
     * Number of results received since the last one that carried a battery value; LocListener
     * resets it to 0 and uses it to hide stale levels.
     */
    private int mAgeStatBat = 0;
    /**
     * Static so that startGps can put it into the service intent through getLocListener; each
     * onCreate replaces it with one tied to the new activity's views.
     */
    private static LocListener locListener;
    public static LocListener getLocListener() { return locListener; }

    /**
     * On API 23 and above this asks AppOpsManager whether this app's uid may use the mock-location
     * op, and a SecurityException counts as not allowed. Older versions read the global
     * ALLOW_MOCK_LOCATION setting, and a missing value is read as 0, meaning disabled.
     */
    private boolean isMockLocationEnabled() {

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                AppOpsManager opsManager = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
                return (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED);
            } catch (SecurityException e) {
                return false;
            }
        }

        return Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built before the startup path can reach startGps, which puts this instance into the
        // intent. The Handler created here on the main thread makes onReceiveResult run on that
        // thread, where TextViews may be changed.
        locListener = new LocListener(new Handler());
        // Restore saved data
        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        mBluetoothAddress = settings.getString(KEY_BLUETOOTH_ADDRESS, null);
        mIsRtcmConnected = settings.getBoolean(KEY_RTCM_CONNECTED, false);

        mLatitude = (TextView) findViewById(R.id.latitude);
        mLongitude = (TextView) findViewById(R.id.longitude);
        mAltitude = (TextView) findViewById(R.id.height);
        mHrms = (TextView) findViewById(R.id.hrms);
        mVrms = (TextView) findViewById(R.id.vrms);
        mStatus = (TextView) findViewById(R.id.status);
        mAge = (TextView) findViewById(R.id.age);
        mSatellites = (TextView) findViewById(R.id.satellites);
        mPdop = (TextView) findViewById(R.id.pdop);
        mRtcmNetwork = (TextView) findViewById(R.id.ntrip_name);
        mRtcmNetwork.setText("");
        mBattery = (TextView) findViewById(R.id.battery);
        mBattery.setText("");

        // When mock locations are not allowed the developer settings open instead. On return
        // nothing starts the receiver, so the select-GPS menu item or a later onCreate is needed
        // to connect.
        if (!isMockLocationEnabled()) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivityForResult(intent, REQUEST_MOCK_LOCATION);
        } else {
            onSelectBluetoothGps();
        }
        // Shows the saved network name if the restored flag is set and rebuilds the menu to match
        // it.
        updateRtcmStatus();

        // Register to receive NTRIP status event
        mNtripReceiver = new NtripReceiver();
        IntentFilter intentFilter = new IntentFilter("com.renveren.mobilemapper300.NTRIP_CONNECTING");
        intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_CONNECTED");
        intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST");
        intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED");
        intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_DISCONNECTED");
        intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT");
        intentFilter.addAction("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH");
        intentFilter.addAction("com.renveren.mobilemapper300.FAKE_NTRIP_CONNECTED");
        registerReceiver(mNtripReceiver, intentFilter);

        // Register to receive RTK messages
        mAntennaReceiver = new AntennaReceiver();
        intentFilter = new IntentFilter("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");
        intentFilter.addAction("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
        intentFilter.addAction("com.renveren.mobilemapper300.LOW_BATTERY");
        intentFilter.addAction("com.renveren.mobilemapper300.LOST_RTK_STATUS");
        intentFilter.addAction("com.renveren.mobilemapper300.RESTORE_RTK_STATUS");
        intentFilter.addAction("com.renveren.mobilemapper300.LOST_POSITION");
        intentFilter.addAction("com.renveren.mobilemapper300.RESTORE_POSITION");
        intentFilter.addAction("com.renveren.mobilemapper300.MOCK_LOCATION_PERMISSION_NOT_PRESENT");
        intentFilter.addAction("com.renveren.mobilemapper300.RTX_SUBSCRIPTION_EXPIRES");
        registerReceiver(mAntennaReceiver, intentFilter);

        // Replays the saved NTRIP status so the label survives a restart. The receiver label
        // starts blank because "" has no entry in its text map. Both calls use findViewById, so
        // they must come after setContentView.
        mNtripReceiver.updateStatus(settings.getString(KEY_NTRIP_STATUS, ""));
        mAntennaReceiver.updateStatus("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mIsBound becomes true once bindService succeeds, so unbindService also releases a
        // binding whose connection has not been made yet.
        if(mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Balances requestLocationUpdates in startGps; the two unregisterReceiver calls match the
        // registrations in onCreate.
        locationManager.removeUpdates(this);
        unregisterReceiver(mNtripReceiver);
        unregisterReceiver(mAntennaReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists the state that onCreate restores. A null address passed to putString removes
        // the key, so the next onCreate reads null and sends the user to device selection; commit
        // writes synchronously.
        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_BLUETOOTH_ADDRESS, mBluetoothAddress);
        editor.putBoolean(KEY_RTCM_CONNECTED, mIsRtcmConnected);
        editor.putString(KEY_NTRIP_STATUS, mNtripStatus);
        editor.putString(KEY_RECEIVER_STATUS, mReceiverStatus);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Connect only opens ConnectActivity, and the flag changes later in onStartRtcm.
        // Disconnect clears the flag right after sending the stop command.
        if(id == R.id.action_connect) {
            connectRtcm();
            updateRtcmStatus();
            return true;
        } else if(id == R.id.action_disconnect) {
            stopRtcm();
            mIsRtcmConnected = false;
            updateRtcmStatus();
            return true;
        } else if(id == R.id.action_select_gps) {
            // Stops the current receiver before the user picks another device; the new pick
            // reaches startGps through REQUEST_BLUETOOTH_ADDRESS.
            stopGps();
            selectGps();
            return true;
        } else if(id == R.id.action_stop_gps) {
            stopGps();
            // Cleared before finish so that the following onStop saves the NTRIP flag as false.
            mIsRtcmConnected = false;
            finish();
            return true;
        } else if (id == R.id.action_start_recording) {
            startRecording();
            return true;
        } else if (id == R.id.action_stop_recording) {
            stopRecording();
            return true;
        } else if (id == R.id.action_enable_sbas) {
            enableSbas();
            return true;
        } else if (id == R.id.action_disable_sbas) {
            disableSbas();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The network name comes from the preferences written by onStartRtcm; invalidateOptionsMenu
     * makes onPrepareOptionsMenu swap the connect and disconnect items.
     */
    private void updateRtcmStatus() {
        if(mIsRtcmConnected) {
            // Restore saved data
            SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
            mRtcmNetwork.setText(preferences.getString(KEY_NTRIP_NAME, ""));
        } else {
            mRtcmNetwork.setText("");
        }
        invalidateOptionsMenu();
    }

    private void connectRtcm() {
        Intent intent = new Intent(this, ConnectActivity.class);
        startActivityForResult(intent, REQUEST_CONNECTION_NAME);
    }

    /**
     * A device without Bluetooth has a null default adapter, and then nothing further happens. A
     * disabled adapter triggers an enable request whose OK result continues in connectGps.
     */
    private void onSelectBluetoothGps() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null) {
            // Ensure it is enabled
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            } else {
                connectGps();
            }
        }
    }

    /**
     * Only an OK result acts. The extras from ConnectActivity are committed first because
     * startRtcm reads them back from the same preferences rather than from the intent.
     */
    private void onStartRtcm(int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // Save data
            SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_NTRIP_NAME, data.getStringExtra("com.renveren.mobilemapper300.NTRIP_NAME"));
            editor.putString(KEY_NTRIP_SERVER, data.getStringExtra("com.renveren.mobilemapper300.IP_ADDRESS"));
            editor.putString(KEY_NTRIP_PORT, data.getStringExtra("com.renveren.mobilemapper300.IP_PORT"));
            editor.putString(KEY_NTRIP_USERNAME, data.getStringExtra("com.renveren.mobilemapper300.NTRIP_USER"));
            editor.putString(KEY_NTRIP_PASS, data.getStringExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD"));
            editor.putString(KEY_NTRIP_MOUNTPOINT, data.getStringExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT"));
            editor.putString(KEY_NTRIP_STR_RECORD, data.getStringExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD"));
            editor.commit();

            startRtcm();
            mIsRtcmConnected = true;
            updateRtcmStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_ENABLE_BLUETOOTH:
                // Cancelling the enable request leaves the receiver unstarted.
                if(resultCode == Activity.RESULT_OK) connectGps();
                break;
            case REQUEST_CONNECTION_NAME:
                onStartRtcm(resultCode, data);
                break;
            case REQUEST_BLUETOOTH_ADDRESS:
                if(resultCode == Activity.RESULT_OK) {
                    // Address chosen in SelectGpsActivity; it lives in the field until onStop
                    // persists it.
                    mBluetoothAddress = data.getStringExtra("com.renveren.mobilemapper300.BLUETOOTH_ADDRESS");
                    startGps();
                }
                break;
            case REQUEST_MOCK_LOCATION:
                break;
        }
    }

    /**
     * Without a remembered address the user must pick a device; otherwise the saved one is started
     * directly.
     */
    private void connectGps() {
        if(mBluetoothAddress == null) {
            selectGps();
        } else {
            startGps();
        }
    }

    private void selectGps() {
        Intent intent = new Intent(this, SelectGpsActivity.class);
        startActivityForResult(intent, REQUEST_BLUETOOTH_ADDRESS);
    }

    /**
     * Once true it stays true until onDestroy unbinds, because startGps ORs each new bind result
     * into it.
     */
    private boolean mIsBound = false;
    private void startGps() {
        // Start and bind to the service
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_START_GPS);
        intent.putExtra("com.renveren.mobilemapper300.BLUETOOTH_ADDRESS", mBluetoothAddress);

        // ResultReceiver is Parcelable, so the listener can travel inside the intent and the
        // service can send results back to this activity through it.
        intent.putExtra("CALLBACK_RECEIVER", getLocListener());

        // startService runs the service and delivers the command. bindService uses the same intent
        // with flags 0, so it does not create the service itself and connects to the instance just
        // started.
        startService(intent);
        mIsBound = bindService(intent, mConnection, 0) || mIsBound;

        // Register for location listening
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Minimum time and distance of 0 request every GPS_PROVIDER update for onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    /**
     * Hands the bound GpsService instance to mBoundService, which LocListener uses only while it
     * is non-null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((GpsService.GpsBinder)service).getService();
            mIsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className){
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundService = null;
        }
    };


    /**
     * Each NTRIP setting defaults to "" when it was never saved; the service gets these values
     * with the START_RTCM command.
     */
    private void startRtcm() {
        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_START_RTCM);
        intent.putExtra("com.renveren.mobilemapper300.IP_ADDRESS", preferences.getString(KEY_NTRIP_SERVER, ""));
        intent.putExtra("com.renveren.mobilemapper300.IP_PORT", preferences.getString(KEY_NTRIP_PORT, ""));
        intent.putExtra("com.renveren.mobilemapper300.NTRIP_USER", preferences.getString(KEY_NTRIP_USERNAME, ""));
        intent.putExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD", preferences.getString(KEY_NTRIP_PASS, ""));
        intent.putExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT", preferences.getString(KEY_NTRIP_MOUNTPOINT, ""));
        intent.putExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD", preferences.getString(KEY_NTRIP_STR_RECORD, ""));
        startService(intent);
    }

    /**
     * This and the following command helpers each send one COMMAND extra through startService and
     * return without waiting for any reply.
     */
    private void stopRtcm() {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_STOP_RTCM);
        startService(intent);
    }

    private void stopGps() {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_STOP_GPS);
        startService(intent);
    }

    private void stopRecording() {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_STOP_RECORDING_ATL_LOG);
        startService(intent);
    }

    private void startRecording() {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_START_RECORDING_ATL_LOG);
        startService(intent);
    }

    private void enableSbas() {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_ENABLE_SBAS);
        startService(intent);
    }

    private void disableSbas() {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_DISABLE_SBAS);
        startService(intent);
    }

    /**
     * Exactly one of connect and disconnect is visible and enabled at a time, chosen by
     * mIsRtcmConnected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem connectMenuItem = menu.findItem(R.id.action_connect);
        MenuItem disconnectMenuItem = menu.findItem(R.id.action_disconnect);
        if(mIsRtcmConnected) {
            connectMenuItem.setVisible(false);
            connectMenuItem.setEnabled(false);
            disconnectMenuItem.setVisible(true);
            disconnectMenuItem.setEnabled(true);
        } else {
            connectMenuItem.setVisible(true);
            connectMenuItem.setEnabled(true);
            disconnectMenuItem.setVisible(false);
            disconnectMenuItem.setEnabled(false);
        }
        return true;
    }

    /**
     * Updates from the platform GPS provider land here. Extras are read only when the bundle
     * exists, with a default of 0 for satellites and -1 for battery; the display itself is filled
     * by LocListener.
     */
    @Override
    public void onLocationChanged(Location loc) {
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        double height = loc.getAltitude();

        Bundle bundle = loc.getExtras();
        if(bundle != null) {
            float vrms = bundle.getFloat("VRMS");
            float age = bundle.getFloat("age");
            int status = bundle.getInt("status");
            int sats = bundle.getInt("satellites", 0);
            float pdop = bundle.getFloat("PDOP");
            final int externalPowerTemp = bundle.getInt("externalPower");
            final int batTemp = bundle.getInt("battery", -1);

            // Satellites Info
            int satellitesView = bundle.getInt("satellitesView");
            int[] satellitesSnr = bundle.getIntArray("satellitesSnr");
            int[] satellitesElv = bundle.getIntArray("satellitesElv");
            int[] satellitesAzm = bundle.getIntArray("satellitesAzm");
            int[] satellitesId = bundle.getIntArray("satellitesId");
            boolean[] satellitesUse = bundle.getBooleanArray("satellitesUse");
            double geoidalSeparation = bundle.getDouble("geoidalSeparation");
            int stationId = bundle.getInt("stationId");
        }
    }

    /**
     * Gates every log line in OutPutSatInfo.
     */
    private boolean DBG = true;
    /**
     * Logs one comma-separated line per attribute for the first satellitesView entries, so each
     * array must hold at least that many entries. For example, ids {5,12,25} with use flags
     * {true,false,true} and satelliteCount 2 give "Satellites ID 5,12,25," and "Satellites Used
     * compare  2/2". An error line is logged when the count differs from the number of true flags.
     */
    void OutPutSatInfo(int satellitesView, int[] satellitesSnr, int[] satellitesElv,
                       int[] satellitesAzm, int[] satellitesId, boolean[] satellitesUse, int satelliteCount) {
        String out;
        String outAllSat1 = "Satellites ID ";
        String outAllSat1Part;
        String outAllSat2 = "Satellites Azm ";
        String outAllSat2Part;
        String outAllSat3 = "Satellites Elev ";
        String outAllSat3Part;
        String outAllSat4 = "Satellites Snr ";
        String outAllSat4Part;
        String outAllSat5 = "Satellites Used(Flags) ";
        String outAllSat5Part;
        String otherSatellitesInfo = "Satellites Used compare ";
        String outAllSatAll;
        int satellitesUseTmp = 0;
        String outEndLn = "\n";


        out = String.format("Count satellites View: %d\n", satellitesView);
        if(DBG) Log.d("MM300", out);

        // The loop counts true use flags in satellitesUseTmp while it builds the five strings;
        // that count is compared with satelliteCount at the end.
        for(int k = 0; k < satellitesView; k++) {
            outAllSat1Part = String.format("%d,", satellitesId[k]);
            outAllSat1 = outAllSat1 + outAllSat1Part;
            outAllSat2Part = String.format("%d,", satellitesAzm[k]);
            outAllSat2 = outAllSat2 + outAllSat2Part;
            outAllSat3Part = String.format("%d,", satellitesElv[k]);
            outAllSat3 = outAllSat3 + outAllSat3Part;
            outAllSat4Part = String.format("%d,", satellitesSnr[k]);
            outAllSat4 = outAllSat4 + outAllSat4Part;
            outAllSat5Part = String.format("%d,", (satellitesUse[k] ? 1 : 0) );
            outAllSat5 = outAllSat5 + outAllSat5Part;
            if (satellitesUse[k]) satellitesUseTmp++;
        }
        outAllSatAll = String.format(" %d/%d", satelliteCount, satellitesUseTmp);
        otherSatellitesInfo = otherSatellitesInfo + outAllSatAll;

        outAllSat1 = outAllSat1 + outEndLn;
        outAllSat5 = outAllSat5 + outEndLn;
        outAllSat2 = outAllSat2 + outEndLn;
        outAllSat3 = outAllSat3 + outEndLn;
        outAllSat4 = outAllSat4 + outEndLn;
        otherSatellitesInfo = otherSatellitesInfo + outEndLn;

        if(DBG) Log.d("MM300", outAllSat1);
        if(DBG) Log.d("MM300", outAllSat5);
        if(DBG) Log.d("MM300", outAllSat2);
        if(DBG) Log.d("MM300", outAllSat3);
        if(DBG) Log.d("MM300", outAllSat4);
        if(DBG) Log.d("MM300", otherSatellitesInfo);

        if(DBG) Log.d("MM300", "");

        if(satelliteCount != satellitesUseTmp) {
            if(DBG) Log.d("MM300", "ERROR with number use sat!!!\n");
        }
   }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Converts to ten-thousandths of an arc-second, rounding by adding 0.5 before truncation,
     * which is correct only for non-negative input; both callers pass absolute values. For
     * example, 1.0001 gives 36003600 units, which splits into decimal 3600, degrees 1, minutes 0
     * and seconds 0, so the result is 1°0'0.3600".
     */
    private String formatAngle(double degrees) {
        long d = (long)(degrees * 3600 * 10000 + 0.5);
        int decimal = (int)(d % 10000);
        d /= 10000;
        int dd = (int)(d / 3600);
        int r = (int)(d % 3600);
        int mm = r / 60;
        int ss = r % 60;
        return String.format(Locale.getDefault(), "%d°%d'%d.%04d\"", dd, mm, ss, decimal);
    }

    /**
     * Zero and positive values get N. A negative value is mirrored and suffixed S, so -33.5
     * becomes 33°30'0.0000"S.
     */
    private String formatLatitude(double latitude) {
        boolean south = false;
        if(latitude < 0.0) {
            south = true;
            latitude = -latitude;
        }
        String lat = formatAngle(latitude);
        if(south) {
            lat = lat + "S";
        } else {
            lat = lat + "N";
        }
        return lat;
    }

    /**
     * Negative values and values above 180 both become west. For example, 270 becomes 360-270 = 90
     * and is shown as 90°0'0.0000"W, while exactly 180 stays east.
     */
    private String formatLongitude(double longitude) {
        boolean west = false;
        if(longitude < 0.0) {
            west = true;
            longitude = -longitude;
        } else if(longitude > 180.0) {
            west = true;
            longitude = 360.0 - longitude;
        }
        String lon = formatAngle(longitude);
        if(west) {
            lon = lon + "W";
        } else {
            lon = lon + "E";
        }
        return lon;
    }

    /**
     * Maps a solution status code to a string resource looked up by name at runtime. Codes 0, 1,
     * 2, 4 and 5 have texts, where 4 is fixed and 5 is float, and every other code, including 3,
     * yields "". A resource name missing from the app makes getString throw
     * Resources.NotFoundException.
     */
    public String getNameStatusSolution(int statusMod) {
        String statusStr;
        switch(statusMod) {
            case 0:
                statusStr = getString(getResources().getIdentifier("status_none", "string", getPackageName()));
                break;
            case 1:
                statusStr = getString(getResources().getIdentifier("status_raw", "string", getPackageName()));
                break;
            case 2:
                statusStr = getString(getResources().getIdentifier("status_dgps", "string", getPackageName()));
                break;
            case 5:
                statusStr = getString(getResources().getIdentifier("status_rtkfloat", "string", getPackageName()));
                break;
            case 4:
                statusStr = getString(getResources().getIdentifier("status_rtkfixed", "string", getPackageName()));
                break;
            default:
                statusStr = "";
        }
        return statusStr;
    }

    /**
     * Turns NTRIP action strings into label text. FAKE_NTRIP_CONNECTED is in the intent filter but
     * has no entry here, so it is stored in mNtripStatus while the label goes blank.
     */
    private class NtripReceiver extends BroadcastReceiver {
        private HashMap<String, String> mTexts;

        NtripReceiver() {
            super();
            mTexts = new HashMap<String, String>();
            mTexts.put("com.renveren.mobilemapper300.NTRIP_CONNECTING", getString(R.string.connecting));
            mTexts.put("com.renveren.mobilemapper300.NTRIP_CONNECTED", getString(R.string.connected));
            mTexts.put("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST", getString(R.string.unknwon_host));
            mTexts.put("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED", getString(R.string.connect_failed));
            mTexts.put("com.renveren.mobilemapper300.NTRIP_DISCONNECTED", getString(R.string.disconnected));
            mTexts.put("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT", getString(R.string.ntrip_unknown_mountpoint));
            mTexts.put("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH", getString(R.string.ntrip_bad_auth));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions without a name are dropped and leave the saved status unchanged.
            if(intent.getAction() != null) {
                mNtripStatus = intent.getAction();
                updateStatus(mNtripStatus);
            }
        }

        /**
         * Any status without a text, including the "" used on first start, blanks the label
         * instead of showing the raw action.
         */
        public void updateStatus(String status) {
            TextView ntripStatus = (TextView) findViewById(R.id.ntrip_status);
            String string = mTexts.get(status);
            Log.d("MM300 Status", status);
            ntripStatus.setText((string != null) ? string : "");
        }
    }

    /**
     * Same pattern as NtripReceiver for receiver events; the last action goes into
     * mReceiverStatus, which onStop saves.
     */
    private class AntennaReceiver extends BroadcastReceiver {
        private HashMap<String, String> mTexts;

        AntennaReceiver() {
            super();
            mTexts = new HashMap<>();
            mTexts.put("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION", getString(R.string.lost_bluetooth_connection));
            mTexts.put("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION", getString(R.string.restore_bluetooth_connection));
            mTexts.put("com.renveren.mobilemapper300.LOW_BATTERY", getString(R.string.low_battery));
            mTexts.put("com.renveren.mobilemapper300.LOST_RTK_STATUS", getString(R.string.lost_rtk_status));
            mTexts.put("com.renveren.mobilemapper300.RESTORE_RTK_STATUS", getString(R.string.restore_rtk_status));
            mTexts.put("com.renveren.mobilemapper300.LOST_POSITION", getString(R.string.lost_position));
            mTexts.put("com.renveren.mobilemapper300.RESTORE_POSITION", getString(R.string.restore_position));
            mTexts.put("com.renveren.mobilemapper300.MOCK_LOCATION_PERMISSION_NOT_PRESENT", getString(R.string.mock_location_permission_not_present));
            mTexts.put("com.renveren.mobilemapper300.RTX_SUBSCRIPTION_EXPIRES", getString(R.string.rtx_subscription_expires));

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null) {
                mReceiverStatus = intent.getAction();
                updateStatus(mReceiverStatus);
            }
        }

        public void updateStatus(String status) {
            TextView receiverStatus = (TextView) findViewById(R.id.receiver_status);
            String string = mTexts.get(status);
            Log.d("MM300 Status", status);
            receiverStatus.setText((string != null) ? string : "");
        }
    }

    /**
     * Receives the service's results on the main-thread Handler given in onCreate and writes them
     * to the views; resultCode is not consulted.
     */
    protected class LocListener extends ResultReceiver {

        public LocListener(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.i("LocListener", "^^^^^^^^^^^^^ receiving callback ^^^^^^^^^^^ ");

            // A result without a Location is skipped entirely, so every label keeps its previous
            // value.
            if (resultData == null || resultData.getParcelable("LOCATION_OBJECT") == null) {
                return;
            }
            Location loc = resultData.getParcelable("LOCATION_OBJECT");

            if (loc != null) {
                double lat = loc.getLatitude();
                double lon = loc.getLongitude();
                double height = loc.getAltitude();

                mLatitude.setText(formatLatitude(lat));
                mLongitude.setText(formatLongitude(lon));
                String altitude = String.format("%.3f", height);
                mAltitude.setText(altitude);

                // An accuracy of 0 is treated as unknown, and the HRMS field is blanked rather
                // than showing 0.000.
                float accuracy = loc.getAccuracy();
                if( accuracy != 0.0) {
                    String hrms = String.format("%.3f", accuracy);
                    mHrms.setText(hrms);
                } else {
                    mHrms.setText("");
                }

                Bundle bundle = loc.getExtras();

                if (bundle != null) {
                    // Bundle.getFloat returns 0 for a missing key, so a missing VRMS and a zero
                    // VRMS both blank the field; age and PDOP follow the same rule below.
                    float vrms = bundle.getFloat("VRMS");
                    if (vrms != 0.0) {
                        String vrmsStr = String.format("%.3f", vrms);
                        mVrms.setText(vrmsStr);
                    } else {
                        mVrms.setText("");
                    }

                    float age = bundle.getFloat("age");
                    if (age != 0.0) {
                        // Age is truncated rather than rounded, so 3.8 shows as "3".
                        String ageStr = Integer.toString((int) age);
                        mAge.setText(ageStr);
                    } else {
                        mAge.setText("");
                    }

                    int statusMod = bundle.getInt("status");
                    final String statusStr = getNameStatusSolution(statusMod);
                    mStatus.setText(statusStr);

                    // A missing satellite count shows as "0" instead of a blank.
                    int sats = bundle.getInt("satellites", 0);
                    mSatellites.setText(Integer.toString(sats));

                    float pdopStat = bundle.getFloat("PDOP");
                    if (pdopStat != 0.0) {
                        String pdopStr = String.format("%.1f", pdopStat);
                        mPdop.setText(pdopStr);
                    } else {
                        mPdop.setText("");
                    }

                    // 0 -> internal power, 1 -> external power, other values show no text
                    String externalPowerStr = "";
                    // A missing key reads as 0 and so shows "Internal Power". Values of 2 or more
                    // clear the saved text, and negative values keep the previous text.
                    int externalPowerOutPut = bundle.getInt("externalPower");
                    if(externalPowerOutPut == 0) externalPowerStr = "Internal Power";
                    else if(externalPowerOutPut == 1) externalPowerStr = "External Power";
                    if( externalPowerOutPut >= 0 ) mLastExternalStatusStr = externalPowerStr;

                    // A missing battery value reads as -1, which adds to the age counter instead
                    // of replacing the last level.
                    final int batTemp = bundle.getInt("battery", -1);
                    // check if we must take out battery info
                    if(batTemp >= 0) {
                        mLastStatBat = batTemp;
                        mAgeStatBat = 0;
                    } else {
                        mAgeStatBat++;
                    }

                    // hide the battery level when it is unknown or too old
                    String batteryShow = "";
                    // With P = StatusPowerThread.periodPwrMsg, a level stays shown through P+1
                    // following results that lack a battery value and disappears on the next one.
                    // The output looks like "87% External Power"; if no source text is known it
                    // ends with a trailing space after the percent.
                    if ((mAgeStatBat <= (StatusPowerThread.periodPwrMsg + 1)) && (mLastStatBat >= 0)) {
                        batteryShow = String.format("%d%%", mLastStatBat) + " " + mLastExternalStatusStr;
                    }
                    mBattery.setText(batteryShow);


                    // Satellites Info
                    int satellitesView = bundle.getInt("satellitesView");
                    int[] satellitesSnr = bundle.getIntArray("satellitesSnr");
                    int[] satellitesElv = bundle.getIntArray("satellitesElv");
                    int[] satellitesAzm = bundle.getIntArray("satellitesAzm");
                    int[] satellitesId = bundle.getIntArray("satellitesId");
                    boolean[] satellitesUse = bundle.getBooleanArray("satellitesUse");
                    double geoidalSeparation = bundle.getDouble("geoidalSeparation");
                    int stationId = bundle.getInt("stationId");
                    // GGA
                    String ggaMsg = bundle.getString("ggaMsg");

                    // -------------------- tests
                    if(mBoundService != null) {

                        mBoundService.getRtkMode();
                        mBoundService.getGpsFwVersion();
                        mBoundService.getMslFwVersion();
                        mBoundService.getRtxOptionExpiredDate();

                        ReceiverInfo ri = null;
                        ri = ReceiverInfo.getInstance();
                        if(ri != null) {
                            ri.getGpsFwVersion();
                            ri.getMslFwVersion();
                            ri.getRtxOptionExpiredDate();
                            ri.getPowerStatus();
                            ri.getPwrAnt();
                            ri.getRtkMode();
                        }
                    }
                    // ------------------ end tests
                }
            }

        }

    }



}
