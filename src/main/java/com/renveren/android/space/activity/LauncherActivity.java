/*
 * Main screen activity that shows live receiver data in three panels (sky plot, position,
 * correction) and mirrors receiver, battery, antenna and correction-link status in a custom action
 * bar. On a tablet that is not in portrait, the three fragments sit side by side and are found by
 * string-resource tags; otherwise a three-page ViewPager is kept in step with action bar tabs, and
 * fragments are found by the pager's generated tags. onStart registers a broadcast receiver, calls
 * registerLocManager, starts the application's service and binds to GpsService, and onStop undoes
 * these; the bound service is read only when the signal icon is tapped. Each fix passed to
 * onLocationChanged becomes display strings, a satellite list and battery state, which are pushed
 * to whichever fragments exist, while antenna and correction events reset or relabel those panels.
 * mCorrectionParam, built when the correction fragment resumes, is shared state that later
 * network, status and fix updates edit in place.
 */
package com.renveren.android.space.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.NetworkUtil;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.android.space.fragments.CorrectionInfoFragment;
import com.renveren.android.space.fragments.PositionInfoFragment;
import com.renveren.android.space.fragments.SkyPlotFragment;
import com.renveren.android.space.fragments.dialogs.IAlertDialogListener;
import com.renveren.android.space.modal.CorrectionParam;
import com.renveren.android.space.modal.CorrectionServerCredentialsParam;
import com.renveren.android.space.modal.ListViewHolder;
import com.renveren.android.space.modal.PositionParam;
import com.renveren.android.space.receiver.AntennaReceiver;
import com.renveren.android.space.receiver.CorrectionReceiver;
import com.renveren.mobilemapper300.Gps;
import com.renveren.mobilemapper300.GpsService;
import com.renveren.mobilemapper300.SatelliteType;
import com.renveren.mobilemapper300.Satellites;
import com.welvavex.skyplot.common.Satellite;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the tab listener, the three fragment callbacks that ask for a refresh when a fragment
 * resumes, and the dialog listener that receives confirmation button clicks keyed by a callback
 * id.
 */
public class LauncherActivity extends LocationBaseActivity
        implements ActionBar.TabListener, CorrectionInfoFragment.ICorrectionInfoFragment,
        PositionInfoFragment.IPositionInfoFragment, IAlertDialogListener, SkyPlotFragment.ISkyPlotFragment {

    private static final String TAG = "LauncherActivity";
    private ActionBar actionBar;
    /**
     * Prefix of the tags FragmentPagerAdapter gives its fragments; getFragmentById completes it
     * with the pager view id and page index.
     */
    private static final String ANDROID_SWITCHER = "android:switcher:";
    /**
     * Created only in pager mode, so code that uses it has to check the same tablet and
     * orientation condition that onCreate uses.
     */
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    private final String GPS = "GPS";
    private final String GLONASS = "GLONASS";
    private final String SBAS = "SBAS";
    private final String QZSS = "QZSS";
    private final String BEIDOU = "BEIDOU";
    private final String GALILEO = "GALILEO";
    private final String TERIAsat = "TERIAsat";
    private final String RTX = "RTX";
    private final String IRNSS = "IRNSS";

    /**
     * Also set only in pager mode and null in the tablet side-by-side layout, which
     * onSaveInstanceState checks before reading it.
     */
    ViewPager mViewPager;
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    /**
     * Read once in onCreate; the value 1 is Configuration.ORIENTATION_PORTRAIT, and every layout
     * decision below compares against this stored value instead of re-reading the configuration.
     */
    private int mCurrentOrientation;

    /**
     * -1 means no battery type is known yet; onLocationChanged sets 1 for internal battery and 2
     * for external power.
     */
    private int mBatType = -1;
    /**
     * Last capacities reported for the two battery slots, -1 when not reported; saved across
     * recreation while connected and passed on to the battery info screen.
     */
    private int mBatCapacity = -1;
    private int mBatCapacity_2 = -1;


    /**
     * mBound tracks a live service connection, while mBindRequested records that onStart called
     * bindService, so onStop unbinds only a binding it actually requested.
     */
    private boolean mBound = false;
    private boolean mBindRequested = false;
    private boolean DBG = false;
    /**
     * Rows last pushed to the position and correction fragments; each update throws the old list
     * away and builds a new one, and onDestroy clears both.
     */
    private ArrayList<ListViewHolder> mAlPositionValue = null;
    private ArrayList<ListViewHolder> mAlCorrectionValue = null;
    /**
     * First row of the position panel; loaded from preferences in resetPositionData, so it stays
     * null until the position fragment has resumed once.
     */
    private String mReceiverName = null;
    /**
     * Built by onFragmentResumed and then edited in place by network, correction-status and fix
     * updates; until it exists those updates are skipped.
     */
    private CorrectionParam mCorrectionParam = null;
    /**
     * Drawable last set on the battery icon, or -1 if none, saved so onCreate can restore the icon
     * after recreation.
     */
    private int mResourceId = -1;
    private int mAntennaResourceId = -1;
    /**
     * Receiver link state, read from the application in onResume and changed by antenna events;
     * the signal, battery and antenna icon clicks depend on it.
     */
    private boolean isDeviceConnected = false;
    private SpaceApplication mSpaceApplication = null;
    private ImageView mIvBatteryStatus = null, mIvAntennaStatus = null, mIvSignalStrength = null, mIvSettings = null;
    private GpsService mBoundService = null;

    private NetworkChangeReceiver mNetworkChangeReceiver = null;

    /**
     * Selected pager page, or -1 when none has been recorded; restored from saved state and
     * reapplied in onResume.
     */
    private int mTabPosition = -1;

    /**
     * Latest external antenna status and RF level from the antenna broadcast, forwarded to the
     * antenna info screen; NODATA and 0 until a broadcast arrives.
     */
    private Gps.ExternalAntennaStatus mExternalAntennaStatus = Gps.ExternalAntennaStatus.NODATA;
    private int mRfSignalLevel = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front so the live position values stay
        // readable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);

        Log.i(TAG, " onCreate:launched Launcher Activity Test");

        // get the tracker application
        if( SpaceApplication.INSTANCE != null )
        {
            mSpaceApplication = SpaceApplication.INSTANCE;
        }

        actionBar = this.getActionBar();
        mNetworkChangeReceiver = new NetworkChangeReceiver();

        mCurrentOrientation = this.getResources().getConfiguration().orientation;

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        RelativeLayout layout = new RelativeLayout(getApplicationContext());

        // Inflating the Custom Action Bar Layout
        View customView = inflater.inflate(R.layout.custom_action_bar, layout, false);


        // Set the Custom View
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

        // These views live in the custom action bar view, so they can be found through the
        // activity only after setCustomView has installed it.
        TextView tv_title = findViewById(R.id.tv_app_name);
        mIvBatteryStatus = findViewById(R.id.iv_battery);
        mIvAntennaStatus = findViewById(R.id.iv_antenna);
        mIvSignalStrength = findViewById(R.id.iv_signal);
        mIvSettings = findViewById(R.id.iv_settings);

        if(savedInstanceState != null )
        {
            // State is restored only when a tab position was saved. Battery keys are written only
            // while connected, so after a disconnected save Bundle.getInt returns 0 for them, and
            // a battery type of 0 is ignored by setBatteryStatus.
            if (savedInstanceState.containsKey("TAB_POSITION")) {

                mTabPosition = savedInstanceState.getInt("TAB_POSITION");
                mResourceId = savedInstanceState.getInt("BATTERY_RESOURCE_TAG");
                mSpaceApplication.setIsOrientationChanged(false);
                mBatType = savedInstanceState.getInt("battery_type");
                mBatCapacity = savedInstanceState.getInt("battery_capacity");
                mBatCapacity_2 = savedInstanceState.getInt("battery_capacity_2");

            }

        }

        // Restores the battery icon from the saved drawable and reapplies the saved capacities so
        // its fill matches; skipped on a fresh start because mResourceId is still -1.
        if (mResourceId != -1) {
            mIvBatteryStatus.setVisibility(View.VISIBLE);
            mIvBatteryStatus.setImageResource(mResourceId);
            setBatteryStatus(mBatCapacity, mBatCapacity_2, mBatType);

        }

        tv_title.setText(SpaceApplication.INSTANCE.applylogo());
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Both developer flags are reset to false on each creation, and again when the user
        // confirms exit.
        if  ( PreferenceStore.isDeveloperOptionVisible( this ))
        {
            PreferenceStore.storeDeveloperOptionVisibility( this, false );
        }

        if ( PreferenceStore.isServiceStartedFromDev( this )) {
            PreferenceStore.storeServiceStartedFromDev( this, false );
        }


        // Tablet not in portrait: each fragment goes into its own container with a string-resource
        // tag that the later lookups use; any other case builds the tabbed pager instead.
        if (Util.isTablet(this) && 1 != mCurrentOrientation) {

            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();

            // Three separate transactions, each committed asynchronously, so the fragments become
            // findable by tag only after the commits have run.
            SkyPlotFragment skyPlotFragment = new SkyPlotFragment();
            mFragmentTransaction.replace(R.id.container_skyplot, skyPlotFragment, getResources().getString(R.string.skyplot));
            mFragmentTransaction.commit();

            mFragmentTransaction = mFragmentManager.beginTransaction();
            PositionInfoFragment positionInfoFragment = new PositionInfoFragment();
            mFragmentTransaction.replace(R.id.container_position_info, positionInfoFragment, getResources().getString(R.string.postioninfo));
            mFragmentTransaction.commit();

            mFragmentTransaction = mFragmentManager.beginTransaction();
            CorrectionInfoFragment correctionInfoFragment = new CorrectionInfoFragment();
            mFragmentTransaction.replace(R.id.container_correction_info, correctionInfoFragment, getResources().getString(R.string.correctioninfo));
            mFragmentTransaction.commit();


        } else {

            // Create the main activity screen for phone and mobile mode
            mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

            Log.i(TAG,"COUNT ===="+mAppSectionsPagerAdapter.getCount());
            // Set up the action bar.

            // Set up the ViewPager, attaching the adapter and setting up a listener for when the
            // user swipes between sections.
            mViewPager = findViewById(R.id.pager);
            // With an offscreen limit equal to the page count (3), all three fragments stay alive,
            // so position and correction updates still reach their fragments while the sky plot
            // page is shown.
            mViewPager.setOffscreenPageLimit(mAppSectionsPagerAdapter.getCount());
            mViewPager.setAdapter(mAppSectionsPagerAdapter);



            // For each of the sections in the app, add a tab to the action bar.
            for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
                // Create a tab with text corresponding to the page title defined by the adapter.
                // Also specify this Activity object, which implements the TabListener interface, as the
                // callback (listener) for when this tab is selected.

                actionBar.addTab(actionBar.newTab().setText(mAppSectionsPagerAdapter.getPageTitle(i)).setTabListener(LauncherActivity.this));

            }

            // A swipe selects the matching tab, and selecting a tab moves the pager in
            // onTabSelected, so pager and tabs stay in step in both directions.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // When swiping between different sections, select the corresponding tab.
                    // We can also use ActionBar.Tab#select() to do this if we have a reference to the
                    // Tab.

                    if (mAppSectionsPagerAdapter.getCount() > position)
                    {
                        Log.i(TAG, "**ACTION BAR" + String.valueOf(actionBar));
                        Log.i(TAG, "**ACTION BAR COUNT" + String.valueOf(actionBar.getTabCount()));
                        // The count check keeps the index within the three tabs before it is
                        // selected.
                        actionBar.setSelectedNavigationItem(position);
                    }
                }
            });
        }

        // Opens the receiver info screen when connected and shows a disconnected alert otherwise.
        mIvSignalStrength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent  intent = new Intent( LauncherActivity.this, ReceiverInfoActivity.class);
                if( isDeviceConnected ) {

                    // Service details are added only while the binding is live; if the connection
                    // has not arrived yet, the screen still opens with just the receiver status
                    // extra.
                    if (mBoundService != null && mBound) {

                        String serialNo = mBoundService.getGpsFwVersion();
                        String firmwareRevision = mBoundService.getMslFwVersion();
                        String rtkoption = String.valueOf(mBoundService.getRtkMode());
                        String rtxoption = String.valueOf(mBoundService.getRtxOption());
                        String trsversion = null, trssubscription = "";

                        Date rtxExpDate = mBoundService.getRtxOptionExpiredDate();
                        Date rtkExpDate = mBoundService.getRtkOptionExpiredDate();
                        String rtxsubscription = "", rtksubscription = "";

                        // A null version becomes an empty string so that extra always carries
                        // text.
                        trsversion = mBoundService.getVersionNumberTeriasat();
                        if (trsversion == null) {
                            trsversion = "";
                        }

                        // Each expiry date is formatted with Util.getDateTxt when present; a null
                        // date leaves its subscription text empty.
                        Date expirationDate = mBoundService.getLicenseExpDate();
                        if (expirationDate != null) {
                            trssubscription = Util.getDateTxt(expirationDate);
                        }

                        if (rtxExpDate != null) {
                            rtxsubscription = Util.getDateTxt(rtxExpDate);
                        }

                        if (rtkExpDate != null) {
                            rtksubscription = Util.getDateTxt(rtkExpDate);
                        }

                        Log.d(TAG, "Serial No " + serialNo);
                        Log.d(TAG, "MSL Version " + firmwareRevision);
                        Log.d(TAG, "RTK Option " + rtkoption);
                        Log.d(TAG, "RTX Subsciption " + rtxsubscription);
                        Log.d(TAG, "RTX Option " + rtxoption);
                        Log.d(TAG, "RTK Subsciption " + rtksubscription);

                        intent.putExtra("serial_no", serialNo);
                        intent.putExtra("msl_version", firmwareRevision);
                        intent.putExtra("rtx_subsciption", rtxsubscription);
                        intent.putExtra("rtk_subsciption", rtksubscription);
                        intent.putExtra("rtk_option", rtkoption);
                        intent.putExtra("rtx_option", rtxoption);
                        intent.putExtra("trs_version", trsversion);
                        intent.putExtra("trs_subsciption", trssubscription);

                    }


                    intent.putExtra("receiver_status", isDeviceConnected );
                    startActivity( intent );
                }
                else
                {
                    showAlertDialog(R.string.receiver_is_disconnected, R.string.alert);
                }

            }
        });

        mIvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LauncherActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Battery details open only while connected; the current type and both capacities travel
        // as extras.
        mIvBatteryStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( isDeviceConnected ) {

                    Intent intent = new Intent(LauncherActivity.this, BatteryInfoActivity.class);
                    intent.putExtra("battery_type", mBatType);
                    intent.putExtra("battery_capacity", mBatCapacity);
                    intent.putExtra("battery_capacity_2", mBatCapacity_2);
                    startActivity(intent);
                }
            }
        });

        mIvAntennaStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( isDeviceConnected )
                {
                    Intent intent = new Intent(LauncherActivity.this, ExternalAntennaInfoActivity.class);
                    // The antenna status is passed as its enum ordinal, the same form in which the
                    // antenna broadcast delivers it to NetworkChangeReceiver.
                    intent.putExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA", mExternalAntennaStatus.ordinal());
                    intent.putExtra("com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA", mRfSignalLevel);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "OnStart Test");


        // The receiver is registered before the early return below, so the unregister in onStop
        // always has a matching registration.
        registerNetworkChange();
        registerLocManager();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBlueToothEnabled = bluetoothAdapter.isEnabled();

        // When isUsedTrotterOrKingfisher is true, Bluetooth is turned off, unless the GNSS loader
        // service is running, in which case a blocking dialog is shown and start-up stops before
        // the service is started or bound; otherwise Bluetooth is turned on if it is off.
        if( SpaceApplication.INSTANCE.isUsedTrotterOrKingfisher() )
        {
            if( SpaceApplication.INSTANCE != null )
            {
                SpaceApplication app = SpaceApplication.INSTANCE;
                if( SpaceApplication.isServiceGnssLoaderRunning( SpaceApplication.INSTANCE ))
                {
                    show_Alert_Dialog( getString( R.string.alert ), getString( R.string.running_gnssloader ), getString( R.string.ok ), LauncherActivity.this );
                    // Returning here leaves mBindRequested false, so onStop skips unbindService
                    // for this start.
                    return ;

                }
            }

            if( isBlueToothEnabled )
                bluetoothAdapter.disable();
        }
        else {
            if( !isBlueToothEnabled )
                bluetoothAdapter.enable();
        }

        // get the tracker application
        if( SpaceApplication.INSTANCE != null )
        {
            mSpaceApplication = SpaceApplication.INSTANCE;
            Log.d(TAG, "Start Service Test");
            SpaceApplication.INSTANCE.startService();
        }

        Intent intent = new Intent(this, GpsService.class);
        // BIND_AUTO_CREATE creates GpsService if it is not running; the binder arrives later in
        // mConnection, so mBoundService is null until then.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    /**
     * mBoundService and mBound are set together and cleared together. The receiver info click
     * relies on both.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves both fields as they were, so a failed connection keeps mBound
            // false.
            if (service != null) {
                mBoundService = ((GpsService.GpsBinder) service).getService();
                mBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost; clearing both fields together
            // stops the signal icon handler from using the service.
            mBound = false;
            mBoundService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "LauncherActivity onResume called Test");
        mSpaceApplication.setNetworkChangeRequest(true);
        // Tab restore runs only in pager mode, where mViewPager and the adapter exist, and the
        // count check keeps a stale index in range.
        if ((!Util.isTablet(this) || 1 == mCurrentOrientation) && mTabPosition != -1) {
            if (mAppSectionsPagerAdapter.getCount() > mTabPosition) {
                mViewPager.setCurrentItem(mTabPosition);
                Log.i(TAG, "ACTION BAR" + actionBar.getTabCount());
                actionBar.setSelectedNavigationItem(mTabPosition);
            }
        }
        // Clears the mock-access notification once the activity is back in front.
        mSpaceApplication.clearNotification(Constants.NOTIFICATION_ID_MOCK_ACCESS);

        // Set the all receiver's to this base activity
        mSpaceApplication.getCorrectionReceiver().setBaseActivity( this );
        mSpaceApplication.getAntennaReceiver().setBaseActivity( this );

        // Re-reads the link state from the application on each resume, overriding whatever the
        // last antenna event set.
        isDeviceConnected = mSpaceApplication.isConnected();
        Log.d(TAG, "Device connection status: " + isDeviceConnected);

        if( isDeviceConnected )
        mIvSignalStrength.setImageResource(R.drawable.signal_connected);
        else
        {
            resetBatterySignalView();

            // The sky plot is reset only when its page (index 0) is current or no tab has been
            // recorded, matching the page the user sees first.
            if( mTabPosition == -1 || mTabPosition == 0 )
                resetSkyplotView();
        }
    }

    /**
     * One receiver handles connectivity changes, Wi-Fi state changes and the external antenna
     * status action; NetworkChangeReceiver runs its network update for any of them and its antenna
     * branch only for the antenna action.
     */
    protected void registerNetworkChange() {
        IntentFilter networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkIntentFilter.addAction("com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA");
        registerReceiver(mNetworkChangeReceiver, networkIntentFilter);
    }

    /**
     * Finds a pager fragment by the tag FragmentPagerAdapter assigns, for example page 1 is tagged
     * android:switcher followed by the pager id and 1; returns null before that page has been
     * created.
     */
    private Fragment getFragmentById(int pos) {
        return this.getSupportFragmentManager().findFragmentByTag(ANDROID_SWITCHER + R.id.pager + ":" + pos);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
        // Recording the position keeps it for onSaveInstanceState in tablet mode and for the sky
        // plot reset check in onResume.
        mViewPager.setCurrentItem(tab.getPosition());
        mTabPosition = tab.getPosition();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
    }

    /**
     * Synchronized on the activity, as onAntennaStatus is, so a fix and a link event are not
     * handled at the same time.
     */
    @Override
    protected synchronized void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        float accuracy = location.getAccuracy();
        float speed = location.getSpeed();
        float bearing = location.getBearing();

        // -1 marks status, station id and age as not yet read from the extras.
        int status = -1;
        int stimeID = -1;
        float age = -1;

        // Each display field starts as a dash and is replaced only when a usable value is present.
        String timLat = getString(R.string.symbol_dash);
        String timLong = getString(R.string.symbol_dash);
        String timAge = getString(R.string.symbol_dash);
        String timAltitude = getString(R.string.symbol_dash);
        String timHrms = getString(R.string.symbol_dash);
        String timVrms = getString(R.string.symbol_dash);
        String timSolution = getString(R.string.symbol_dash);
        String timSpeed = getString(R.string.symbol_dash);
        String timBearing = getString(R.string.symbol_dash);
        String timGeoSep = getString(R.string.symbol_dash);
        String stationId = getString(R.string.symbol_dash);

        // An exact 0.0 is treated as no value, so latitude, longitude, altitude, accuracy and
        // bearing of exactly zero show a dash.
        if (latitude != 0.0) {
            timLat = Util.formatLatitude(latitude, LauncherActivity.this);
        }
        if (longitude != 0.0) {
            timLong = Util.formatLongitude(longitude, LauncherActivity.this);
        }

        if (altitude != 0.0) {
            timAltitude = (Util.format(altitude)).concat(" ").concat(getString(R.string.meters));
        }

        if (accuracy != 0.0) {
            timHrms = (Util.format(accuracy)).concat(" ").concat(getString(R.string.meters));
        }
        // Speed is formatted without a zero check, so a speed of 0 shows as a zero value in metres
        // per second rather than a dash.
        timSpeed = (Util.format(speed)).concat(" ").concat(getString(R.string.meters_per_sec));

        if (bearing != 0.0) {
            timBearing = (Util.format(bearing));
        }
        Bundle extras = location.getExtras();
        if (extras != null) {
            float vrms = extras.getFloat("VRMS");
            // The arrays are copied before use, and each must hold at least satellitesView entries
            // because the loops below index up to satellitesView - 1.
            boolean satellitesUse[] = extras.getBooleanArray("satellitesUse").clone();
            int satellitesSnr[] = extras.getIntArray("satellitesSnr").clone();
            int satellitesSnrL2[] = extras.getIntArray("satellitesSnrL2").clone();
            int satellitesSnrL3[] = extras.getIntArray("satellitesSnrL3").clone();
            int satellitesElv[] = extras.getIntArray("satellitesElv").clone();
            int satellitesAzm[] = extras.getIntArray("satellitesAzm").clone();
            int satellitesId[] = extras.getIntArray("satellitesId").clone();
            int satellitesTypeSystem[] = extras.getIntArray("satellitesTypeSystem").clone();
            int satellitesView = extras.getInt("satellitesView");


            // Counts satellites with a positive SNR on any of the three bands and non-negative
            // azimuth and elevation; SNRs 0, 0 and 38 at elevation 12 count, the same SNRs at
            // elevation -1 do not. The result goes to the sky plot as the used count.
            int satellitesUsed = 0;
            for (int i = 0; i < satellitesView; i++) {
                if((satellitesSnr[i] > 0 || satellitesSnrL2[i] > 0 || satellitesSnrL3[i]>0)
                        && satellitesAzm[i] >= 0
                        && satellitesElv[i] >= 0 ) {

                    satellitesUsed++;
                }
            }

            if (vrms != 0.0) {
                timVrms = (Util.format(vrms)).concat(" ").concat(getString(R.string.meters));
            }

            // The status picks the solution label and, together with the station id, whether an
            // L-band satellite name replaces the id.
            status = extras.getInt("status");

            int lastSelectedCorrectionType = PreferenceStore.getLastSelectedCorrectionType(this);
            stimeID = extras.getInt("stationId");
            timSolution = getNameStatusSolution(status, lastSelectedCorrectionType, stimeID);
            age = extras.getFloat("age");

            // Age is shown truncated to whole units, so 4.7 becomes 4, while 0 keeps the dash.
            if(age != 0.0) {
                timAge = Integer.toString((int)age);
            }

            double geo_sep = extras.getDouble("geoidalSeparation");
            if (geo_sep != 0.0) {
                timGeoSep = (Util.format(geo_sep).concat(" ").concat(getString(R.string.meters)));
            }

            // A station id of -1 in the extras keeps the dash; any other id is turned into text by
            // getNameStationId.
            if ( stimeID != -1 )
            {
                stationId = getNameStationId( status, stimeID );
            }


            int numberOfSatellite;
            // With the Esri setting the satellite count arrives as a string and is parsed; a
            // non-numeric string makes Integer.parseInt throw NumberFormatException.
            if(PreferenceStore.isSettingEsri(this))
            {
                String esriSat = extras.getString("satellites");
                numberOfSatellite = Integer.parseInt(esriSat);
            }
            else {
                numberOfSatellite = extras.getInt("satellites");
            }

            int external_Battery_state = extras.getInt("externalPower");
            if(DBG)
                Log.i(TAG, "External Battery State "+external_Battery_state);

            // 1 = internal battery, 2 = external power
            if (external_Battery_state >= 0) {
                // externalPower 0 maps to internal battery (1) and 1 to external power (2); any
                // other value keeps the previous type.
                if (external_Battery_state == 0) {
                    mBatType = 1;
                } else if (external_Battery_state == 1) {
                    mBatType = 2;
                }
            }

            int battry_state = extras.getInt("battery");
            int battry_state_2 = extras.getInt("battery_2");
            if(DBG)
                Log.i(TAG, "Battery State "+battry_state +" "+battry_state_2);


            // The battery display and the application's battery type are updated only once a type
            // is known.
            if (mBatType != -1) {
                mSpaceApplication.setBatteryType(mBatType);
                setBatteryStatus(battry_state, battry_state_2, mBatType);
            }

            Fragment currentFragment = null;
            // Same layout test as in onCreate: the tagged fragment on a tablet not in portrait,
            // pager page 0 otherwise.
            if (Util.isTablet(LauncherActivity.this) && 1 != mCurrentOrientation) {
                currentFragment = this.getFragmentByTag(getResources().getString(R.string.skyplot));
            } else {
                currentFragment = getFragmentById(0);
            }

            if(currentFragment != null && currentFragment instanceof SkyPlotFragment  ) {
                com.renveren.android.space.fragments.SkyPlotFragment skyPlotFragment = (com.renveren.android.space.fragments.SkyPlotFragment) currentFragment;
                // The satellite list is built only while the sky plot fragment is visible.
                if (skyPlotFragment != null && skyPlotFragment.isVisible()) {
                    // Generate the satellite list
                    ArrayList<Satellite> satellites = generateSatelliteList(satellitesAzm, satellitesElv, satellitesId, satellitesSnr, satellitesSnrL2, satellitesSnrL3, satellitesTypeSystem, satellitesUse, satellitesView,stimeID);

                    // generateSatelliteList returns null when the main arrays differ in length,
                    // and that null is passed on as it is.
                    skyPlotFragment.updateSkyplotView(satellitesUsed, numberOfSatellite, location.getTime(), satellites);
                }
            }

        }

        // Update the position data
        PositionParam positionParam = new PositionParam();
        // Position rows are refreshed for each fix even without extras, in which case VRMS and
        // solution stay as dashes.
        positionParam.setReceiverName(mReceiverName);
        positionParam.setLatitude(timLat);
        positionParam.setLongitude(timLong);
        positionParam.setAltitude(timAltitude);
        positionParam.setHrms(timHrms);
        positionParam.setVrms(timVrms);
        positionParam.setSolution(timSolution);
        positionParam.setSpeed(timSpeed);
        positionParam.setBearing(timBearing);
        positionParam.setGeoidalSeparation(timGeoSep);
        updatePositionData(positionParam);


        //Update the correction data parameters

        if(mCorrectionParam != null) {
            // Only age and station id change per fix; server, host, network and status in
            // mCorrectionParam are kept as they are.
            mCorrectionParam.setAge(timAge);
            mCorrectionParam.setStationId(stationId);
            updateCorrectionData(mCorrectionParam);

        }

    }

    /**
     * Builds sky plot entries for the first satView satellites. Returns null unless the azimuth,
     * elevation, id, SNR and used arrays are non-null and of equal length; the L2, L3 and system
     * arrays must also hold at least satView entries.
     */
    private ArrayList<Satellite> generateSatelliteList(int satAzm[], int satElv[], int satId[], int satSnr[],int satSnrL2[], int satSnrL3[],int satTypeSystem[], boolean satUsed[], int satView, int stimeID ) {
        ArrayList<Satellite> satellites = null;
        if (satAzm != null && satElv != null && satId != null && satSnr != null && satUsed != null && satAzm.length == satElv.length && satAzm.length == satId.length && satAzm.length == satSnr.length && satAzm.length == satUsed.length) {
            satellites = new ArrayList<Satellite>();

            for (int i = 0; i < satView; i++) {

                // Validate the elevation angle
                if (satElv[i] >= 0 && satElv[i] <= 90) {
                    // A satellite is dropped when its elevation is outside 0 to 90, such as 95 or
                    // -3, or when its system code has no known type.
                    String type = getSatelliteType(satTypeSystem[i]);

                    if (type != null) {
                        // If the Satellite constructor rejects its arguments, only that satellite
                        // is dropped and the rest of the list is still built.
                        try {
                            satellites.add(new Satellite(satAzm[i], satElv[i], satId[i], satSnr[i], satSnrL2[i], satSnrL3[i], type, satUsed[i]));
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, e.getMessage());
                            e.getStackTrace();                        }
                    }
                }
            }
        }
        return satellites;
    }

    /**
     * Returns the SatelliteType enum name for a system code, or null for UNKNOWN so that
     * generateSatelliteList can skip the satellite.
     */
    private String getSatelliteType(int i) {
        SatelliteType satelliteType = SatelliteType.getSatelliteType(i);
        if (satelliteType == SatelliteType.UNKNOWN) {
            return null;
        }
        return satelliteType.toString();
    }


    /**
     * Maps a solution status constant to a string; unmatched values fall back to status_none, and
     * RTK states use the plain RTK labels whatever the station.
     */
    public String getNameStatusSolution(int status) {
        int resIdStatus = R.string.status_none;

        switch (status) {
            case Constants.SOLUTION_MAUNUAL_INPUT:
                    resIdStatus = R.string.status_maunual_input;
                break;
            case Constants.SOLUTION_SIMULATED: resIdStatus = R.string.status_simulated; break;
            case Constants.SOLUTION_PPS: resIdStatus = R.string.status_pps; break;
            case Constants.SOLUTION_FLOAT_RTK: resIdStatus = R.string.status_rtkfloat; break;
            case Constants.SOLUTION_FIXED_RTK: resIdStatus = R.string.status_rtkfixed; break ;
            case Constants.SOLUTION_DGPS: resIdStatus = R.string.status_dgps; break;
            case Constants.SOLUTION_ESTIMATED: resIdStatus = R.string.status_estimated; break;
            case Constants.SOLUTION_AUTONOMOUS: resIdStatus = R.string.status_raw; break;
            default: break;
        }

        return (getString(resIdStatus));
    }

    /**
     * For float and fixed RTK the station id chooses the label: an RTX station gives the rtx
     * label, a TRS station the float or fixed TRS label, and anything else the plain RTK label.
     * Other statuses map as in the one-argument version.
     */
    public String getNameStatusSolution(int status, int correctionType, int stationId) {
        int resIdStatus = R.string.status_none;

        switch (status) {
            case Constants.SOLUTION_SIMULATED:
                resIdStatus = R.string.status_simulated;
                break;
            case Constants.SOLUTION_MAUNUAL_INPUT:
                resIdStatus = R.string.status_maunual_input;
                break;
            case Constants.SOLUTION_ESTIMATED:
                resIdStatus = R.string.status_estimated;
                break;
            case Constants.SOLUTION_FLOAT_RTK:
                if (Satellites.isStationIdRtx(stationId)) {
                    resIdStatus = R.string.rtx;
                } else if (Satellites.isStationIdTrs(stationId)) {
                    resIdStatus = R.string.teriasat_float;
                } else {
                    resIdStatus = R.string.status_rtkfloat;
                }
                break;
            case Constants.SOLUTION_FIXED_RTK:
                if (Satellites.isStationIdRtx(stationId)) {
                    resIdStatus = R.string.rtx;
                } else if (Satellites.isStationIdTrs(stationId)) {
                    resIdStatus = R.string.teriasat_fixed;
                } else {
                    resIdStatus = R.string.status_rtkfixed;
                }
                break;
            case Constants.SOLUTION_PPS:
                resIdStatus = R.string.status_pps;
                break;
            case Constants.SOLUTION_DGPS:
                resIdStatus = R.string.status_dgps;
                break;
            case Constants.SOLUTION_AUTONOMOUS:
                resIdStatus = R.string.status_raw;
                break;
            default:
                break;
        }

        return (getString(resIdStatus));
    }

    /**
     * Returns the station id as decimal text, so 142 becomes "142", unless status is 2, 4 or 5 and
     * Satellites gives a non-empty L-band satellite name for the id, which is returned instead.
     */
    public String getNameStationId(int status, int stationId) {
        String ret = Integer.toString(stationId);

        if (status == 2 || status == 5 || status == 4) {
            String lbandSatelliteName = Satellites.getNameLbandSatellite(stationId);
            if(lbandSatelliteName.isEmpty() == false )
            {
                return lbandSatelliteName;
            }
        }

        return ret;
    }

    /**
     * Mirrors onStart: the network receiver and location updates are unregistered, and the service
     * is unbound if onStart bound it.
     */
    @Override
    protected void onStop() {

        super.onStop();
        Log.i(TAG, "onStop called");

        unregisterNetworkChange();
        unregisterLocManager();

            // Unbind from the service !!
            if (mBindRequested) {
                // Unbinding happens whenever onStart requested a binding, and the flags are
                // cleared so it is not repeated.
                Log.i(TAG, "Unbinding service connection");
                LauncherActivity.this.unbindService(mConnection);
                mBindRequested = false;
                // The signal icon handler needs both mBound and mBoundService, so clearing mBound
                // is enough to stop it from using the unbound service.
                mBound = false;
            }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "LauncherActivity onDestroy called Test");
        // Developer option visibility is reset here as well as in onCreate.
        PreferenceStore.storeDeveloperOptionVisibility(this, false);

        SpaceApplication space = (SpaceApplication) getApplication();
        // Drops the cached display rows.
        if (mAlPositionValue != null) {
            mAlPositionValue.clear();
            mAlPositionValue = null;
        }

        if (mAlCorrectionValue != null) {
            mAlCorrectionValue.clear();
            mAlCorrectionValue = null;
        }
        isDeviceConnected = false;
    }

    /**
     * Rebuilds seven rows: receiver, a latitude and longitude pair, altitude, geoidal separation,
     * an HRMS and VRMS pair, speed and solution; the paired rows use the four-argument
     * ListViewHolder.
     */
    private void updatePositionData(PositionParam positionParam) {
        if (positionParam != null) {
            if (mAlPositionValue != null) {
                mAlPositionValue.clear();
                mAlPositionValue = null;
            }

            mAlPositionValue = new ArrayList<ListViewHolder>();
            mAlPositionValue.add(new ListViewHolder(getString(R.string.receiver), positionParam.getReceiverName()));
            mAlPositionValue.add(new ListViewHolder(getString(R.string.latitude), getString(R.string.longitude), positionParam.getLatitude(), positionParam.getLongitude()));
            mAlPositionValue.add(new ListViewHolder(getString(R.string.altitude), positionParam.getAltitude()));
            mAlPositionValue.add(new ListViewHolder(getString(R.string.geoidal_separation), positionParam.getGeoidalSeparation()));
            mAlPositionValue.add(new ListViewHolder(getString(R.string.hrms), getString(R.string.vrms), positionParam.getHrms(), positionParam.getVrms()));
            mAlPositionValue.add(new ListViewHolder(getString(R.string.speed), positionParam.getSpeed()));
            mAlPositionValue.add(new ListViewHolder(getString(R.string.solution), positionParam.getSolution()));

            // The rows go to the position fragment if it exists, found by tag in tablet mode or as
            // pager page 1; if it does not exist yet they are only cached.
            Fragment currentFragment = null;
            if (Util.isTablet(LauncherActivity.this) && 1 != mCurrentOrientation) {
                currentFragment = this.getFragmentByTag(getResources().getString(R.string.postioninfo));
            } else {
                currentFragment = getFragmentById(1);
            }

            if (currentFragment != null && currentFragment instanceof PositionInfoFragment) {
                PositionInfoFragment positionInfoFragment = (PositionInfoFragment) currentFragment;
                if (DBG)
                    Log.d(TAG, "onLocationChanged: updating value in Position Fragment");
                positionInfoFragment.updateValue(mAlPositionValue);
            }
        }
    }

    /**
     * Rebuilds the correction rows from the given parameters and pushes them to the correction
     * fragment, found by tag or as pager page 2.
     */
    private void updateCorrectionData(CorrectionParam correctionParam) {
        if (correctionParam != null) {
            if (mAlCorrectionValue != null) {
                mAlCorrectionValue.clear();
                mAlCorrectionValue = null;
            }
            mAlCorrectionValue = new ArrayList<ListViewHolder>();
            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.host_name), correctionParam.getHostName()));
            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.port_number), correctionParam.getPort()));
            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.type), correctionParam.getServer()));
            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.mountpoint), correctionParam.getMountPoint()));
            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.network), correctionParam.getNetwork()));

            // A real age gets a space and the first_letter_second string appended, while a dash is
            // left alone so a missing age shows no unit.
            String age = correctionParam.getAge();
            if (!age.equalsIgnoreCase(getString(R.string.symbol_dash))) {
                age = age + " " + getString(R.string.first_letter_second);
            }

            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.age), getString(R.string.station_id), age, correctionParam.getStationId()));
            mAlCorrectionValue.add(new ListViewHolder(getString(R.string.status), correctionParam.getStatus()));


            Fragment currentFragment = null;
            if (Util.isTablet(this) && 1 != mCurrentOrientation) {
                currentFragment = this.getFragmentByTag(getResources().getString(R.string.correctioninfo));
            } else {
                currentFragment = getFragmentById(2);
            }

            // instanceof is false for null, so this test also covers a fragment that has not been
            // created.
            if (currentFragment instanceof CorrectionInfoFragment) {
                CorrectionInfoFragment correctionInfoFragment = (CorrectionInfoFragment) currentFragment;
                if (DBG)
                    Log.d(TAG, "onLocationChanged: updating value in Correction Fragment");
                correctionInfoFragment.updateValue(mAlCorrectionValue);
            }
        }
    }

    /**
     * Called when the correction fragment resumes; builds a fresh parameter set from preferences
     * and the application, keeps it as mCorrectionParam for later updates and shows it.
     */
    @Override
    public void onFragmentResumed() {
        Log.i(TAG, "onFragmentResumed");
        mSpaceApplication.setNetworkChangeRequest(true);
        String server = getString(R.string.symbol_dash);
        String mountPoint = getString(R.string.symbol_dash);
        String network = getString(R.string.symbol_dash);
        String hostName = getString(R.string.symbol_dash);
        String port = getString(R.string.symbol_dash);
        String age = getString(R.string.symbol_dash);
        String stationId = getString(R.string.symbol_dash);
        String status = getString(R.string.symbol_dash);

        boolean isCorrectionServerConnected = mSpaceApplication.isCorrectionSerConnected();


        int correctionTypeSelected = PreferenceStore.getLastSelectedCorrectionType(this);
        // Connection status and network type apply only to types other than SBAS and the two
        // L-band types; for those three both rows stay as dashes.
        if (correctionTypeSelected != Constants.SELECTED_SBAS && correctionTypeSelected != Constants.SELECTED_RTX_LBAND && correctionTypeSelected != Constants.SELECTED_TRS_LBAND) {
            if (isCorrectionServerConnected) {
                status = getString(R.string.connected);
            } else {
                status = getString(R.string.disconnected);
            }
            String networkStatus = NetworkUtil.getConnectivityStatusString(this);
            if (networkStatus != null) {
                network = networkStatus;
            }
        }

        // The last selected correction value fills the Type row; a null value keeps the dash.
        if (PreferenceStore.getLastSelectedCorrectionValue(this) != null) {
            server = PreferenceStore.getLastSelectedCorrectionValue(this);
        }

        // NTRIP and RTX over IP take host, port and mount point from the last successful
        // connection, but only when a mount point was stored; empty values go back to dashes.
        if (correctionTypeSelected == Constants.SELECTED_NTRIP || correctionTypeSelected == Constants.SELECTED_RTX_IP) {
            CorrectionServerCredentialsParam correctionServerCredentialsParam = PreferenceStore.getLastSuccessfulConnectionParam(this);
            if (correctionServerCredentialsParam != null && correctionServerCredentialsParam.getMountpoint() != null) {
                mountPoint = correctionServerCredentialsParam.getMountpoint();
                hostName = correctionServerCredentialsParam.getHostname();
                port = correctionServerCredentialsParam.getPort();
                if (TextUtils.isEmpty(mountPoint)) {
                    mountPoint = getString(R.string.symbol_dash);
                }
                if (TextUtils.isEmpty(hostName)) {
                    hostName = getString(R.string.symbol_dash);
                }
                if (TextUtils.isEmpty(port)) {
                    port = getString(R.string.symbol_dash);
                }
            }
        }
        // Direct IP uses no mount point, so host and port are taken whenever saved credentials
        // exist, and TextUtils.isEmpty turns null or empty values into dashes.
        if (correctionTypeSelected == Constants.SELECTED_DIP) {
            CorrectionServerCredentialsParam correctionServerCredentialsParam = PreferenceStore.getLastSuccessfulConnectionParam(this);
            if (correctionServerCredentialsParam != null) {
                hostName = correctionServerCredentialsParam.getHostname();
                port = correctionServerCredentialsParam.getPort();
            }
            if (TextUtils.isEmpty(hostName)) {
                hostName = getString(R.string.symbol_dash);
            }
            if (TextUtils.isEmpty(port)) {
                port = getString(R.string.symbol_dash);
            }
        }
        CorrectionParam correctionParam = new CorrectionParam();
        correctionParam.setServer(server);
        correctionParam.setMountPoint(mountPoint);
        correctionParam.setNetwork(network);
        correctionParam.setHostName(hostName);
        correctionParam.setPort(port);
        correctionParam.setStationId(stationId);
        correctionParam.setStatus(status);
        // Age and station id start as dashes until the next fix fills them.
        correctionParam.setAge(getString(R.string.symbol_dash));
        mCorrectionParam = correctionParam;
        updateCorrectionData(mCorrectionParam);
    }

    @Override
    public void onPositionFragmentResumed() {
        // Shows the last connected device name with every other position field as a dash until a
        // fix arrives.
        resetPositionData();
    }

    @Override
    public void onSkyPlotFragmentResumed() {
        resetSkyplotView();
    }

    /**
     * A missing or empty stored device name falls back to a dash.
     */
    protected void resetPositionData() {
        mReceiverName = PreferenceStore.getLastConnectedDeviceName(this);
        if(TextUtils.isEmpty(mReceiverName)){
            mReceiverName = getString(R.string.symbol_dash);
        }
        PositionParam positionParam = new PositionParam();
        positionParam.setReceiverName(mReceiverName);
        positionParam.setLatitude(getString(R.string.symbol_dash));
        positionParam.setLongitude(getString(R.string.symbol_dash));
        positionParam.setAltitude(getString(R.string.symbol_dash));
        positionParam.setHrms(getString(R.string.symbol_dash));
        positionParam.setVrms(getString(R.string.symbol_dash));
        positionParam.setSpeed(getString(R.string.symbol_dash));
        positionParam.setBearing(getString(R.string.symbol_dash));
        positionParam.setSolution(getString(R.string.symbol_dash));
        positionParam.setGeoidalSeparation(getString(R.string.symbol_dash));

        updatePositionData(positionParam);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Back does not finish directly; it asks for confirmation, and the exit itself happens in
        // onPositiveButtonClicked for REQUEST_CODE_APP_EXIT.
        showConfirmationDialog(R.string.confirm,R.string.do_you_want_to_exit_the_app_,R.string.yes,R.string.no,Constants.REQUEST_CODE_APP_EXIT,true);


    }

    @Override
    public void onPositiveButtonClicked(int callbackID) {

        // 10 = exit the app, 2 = mock location access request
        if (callbackID == Constants.REQUEST_CODE_APP_EXIT) {
            Log.i(TAG, "Pressed ok to Exit the app");
            // Exit stops GPS through the application, clears both developer flags, the orientation
            // flag and the launch notification, then finishes.
            mSpaceApplication.stopGps();
            PreferenceStore.storeDeveloperOptionVisibility( this, false );
            PreferenceStore.storeServiceStartedFromDev( this, false );

            mSpaceApplication.setIsOrientationChanged(false);
            mSpaceApplication.clearNotification(Constants.NOTIFICATION_ID_LAUNCH);
            finish();
        } else if (callbackID == 2) {
            // Sets the inherited isMockAccessReq flag before the user is sent to system settings.
            isMockAccessReq = true;

            // If mock settings are not visible, then we can open the dev settings
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                // From API 29 the developer settings screen is started as a new task.
                if(Build.VERSION.SDK_INT >= 29){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no activity handles the developer settings action, the device info screen
                // is opened instead.
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
            }
        }


    }

    /**
     * Returns true when the global development settings flag is nonzero on API 16 or newer, where
     * both branches read the same setting; older levels return false. Build.VERSION.SDK holds the
     * API level as a string, so it is parsed first.
     */
    public boolean isDevMode() {
        boolean isDevMode = false;

        if (Integer.valueOf(android.os.Build.VERSION.SDK) == 16) {
            isDevMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0; // 0 for false
        } else if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 17) {

            isDevMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0; // 0 for false
        }
        return isDevMode;
    }

    @Override
    public void onNegativeButtonClicked(int callbackID) {
        // Declining exit (10) only logs and keeps the app open; declining request 2 stops GPS and
        // closes the activity.
        if (callbackID == 10) {
            Log.i(TAG, "Cancelled from Exiting the app");
        }
        else if (callbackID == 2) {
            SpaceApplication.INSTANCE.stopGps();
            finish();
        }
    }

    @Override
    public void onNeutralButtonClicked(int callbackID) {

    }

    /**
     * Resolves a string resource and sets it as the Status row; has no effect until
     * mCorrectionParam exists.
     */
    protected void setCorrectionStatus(int resourceId) {
        String correctionStatus = getString(resourceId);
        updateCorrectionStatus(correctionStatus);
    }

    private void updateCorrectionStatus(String correctionStatus) {

        if(mCorrectionParam != null) {
            mCorrectionParam.setStatus(correctionStatus);
            updateCorrectionData(mCorrectionParam);
        }
    }

    /**
     * Only the per-fix fields are cleared, so the panel still shows the configured server, host,
     * port and network.
     */
    private void resetCorrectionData() {

        if(mCorrectionParam != null) {
            // Just Reset age and station id...
            mCorrectionParam.setStationId(getString(R.string.symbol_dash));
            mCorrectionParam.setAge(getString(R.string.symbol_dash));

            updateCorrectionData(mCorrectionParam);
        }
    }

    /**
     * runOnUiThread runs the body at once on the UI thread or posts it from another thread, so the
     * fix handler can call this. Battery types other than 1 and 2, such as 0 or -1, change
     * nothing.
     */
    private void setBatteryStatus(final int batCapacity, final int batCapacity_2, final int batType ) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 2 = external power
                if (batType == 2) {

                    mIvBatteryStatus.setVisibility(View.VISIBLE);
                    // External power is shown as full: the stored capacity becomes 100 and the
                    // external power drawable is set, and mResourceId records it for restore.
                    mBatCapacity = 100;
                    mResourceId = R.drawable.ic_receiver_battery_external_power;
                    mIvBatteryStatus.setImageResource(R.drawable.ic_receiver_battery_external_power);
                }
                // 1 = internal battery
                else if (batType == 1){

                    // Internal battery updates the icon only when at least one slot reports a
                    // capacity other than -1.
                    if(batCapacity != -1 || batCapacity_2 != -1) {

                        mBatCapacity = batCapacity;
                        mBatCapacity_2 = batCapacity_2;
                        mIvBatteryStatus.setVisibility(View.VISIBLE);
                        mResourceId = R.drawable.battery_status;
                        mIvBatteryStatus.setImageResource(R.drawable.battery_status);

                        // Let's sum up the capacity from both the batteries
                        int totalCapacity = -1;
                        // Worked cases: 60 and 70 give 130, drawn as 100; 45 and -1 give 45; if
                        // both slots are negative the level stays -1.
                        if(mBatCapacity >= 0 || mBatCapacity_2 >= 0) {
                            totalCapacity = mBatCapacity >= 0 ? mBatCapacity : 0;
                            totalCapacity += mBatCapacity_2 >= 0 ? mBatCapacity_2 : 0;

                            // The maximum battery available could be more than 100%, but it doesn't matter
                            // since we will be using only 100 % as the highest battery charge bar
                            totalCapacity = totalCapacity > 100 ? 100 : totalCapacity;
                        }
                        // The total becomes the drawable's level on the battery icon.
                        mIvBatteryStatus.setImageLevel( totalCapacity );
                        mIvBatteryStatus.postInvalidate();
                    }

                }
            }
        });
    }

    /**
     * On the UI thread, CON shows the antenna icon, NODATA leaves the icon as it was, and any
     * other status hides it.
     */
    void setExternalAntennaStatus(final Gps.ExternalAntennaStatus externalAntennaStatus) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, String.format("External Antenna Status %s", externalAntennaStatus.name()));
                if( externalAntennaStatus == Gps.ExternalAntennaStatus.CON ) {
                    mIvAntennaStatus.setVisibility(View.VISIBLE);
                    mAntennaResourceId = R.drawable.antenna;
                    mIvAntennaStatus.setImageResource(mAntennaResourceId);
                } else if ( externalAntennaStatus != Gps.ExternalAntennaStatus.NODATA ) {
                    mIvAntennaStatus.setVisibility(View.GONE);
                }
                mIvAntennaStatus.postInvalidate();
            }
        });
    }
    @Override
    public synchronized void onAntennaStatus(int eventType) {
        Log.i(TAG, "calling OnAntennaStatus:" + eventType);

        switch (eventType) {
            case AntennaReceiver.CONNECTED: {
                Log.i(TAG, "AntennaReceiver Status: Connected");
                // Connecting only flips the flag and the signal icon; battery and fix data appear
                // with the next fix.
                isDeviceConnected = true;
                mIvSignalStrength.setImageResource(R.drawable.signal_connected);

                break;
            }
            case AntennaReceiver.DISCONNECTED: {
                Log.i(TAG, "AntennaReceiver Status: Disconnected");
                // Disconnecting clears the position, correction, battery and signal, and sky plot
                // views.
                isDeviceConnected = false;
                resetPositionData();
                resetCorrectionData();
                resetBatterySignalView();
                resetSkyplotView();
                break;
            }
            // Low battery and restored position are only logged.
            case AntennaReceiver.LOW_BATTERY: {
                Log.i(TAG, "AntennaReceiver Status: Receiver Low battery");
                break;
            }
            case AntennaReceiver.RESTORE_POSITION: {
                Log.i(TAG, "AntennaReceiver Status: Position obtained");
                break;
            }
            case AntennaReceiver.LOST_POSITION: {
                Log.i(TAG, "AntennaReceiver Status: Position Lost");
                // Losing the position clears the data panels but leaves the connected icon and
                // battery display as they are.
                resetPositionData();
                resetCorrectionData();
                resetSkyplotView();
                break;
            }


        }

        // The base class gets every event after this activity's own handling.
        super.onAntennaStatus(eventType);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("LAUNCHER_NOTIFICATION", mSpaceApplication.isOrientationChanged());

        // In pager mode the current page is read from the pager; in tablet mode the recorded
        // mTabPosition is saved as it is.
        if( mViewPager != null )
            mTabPosition = mViewPager.getCurrentItem();

        outState.putInt("BATTERY_RESOURCE_TAG", mResourceId);
        outState.putInt("TAB_POSITION", mTabPosition);

        // Battery values are saved only while connected, so onCreate reads 0 for them after a
        // disconnected save.
        if( isDeviceConnected ) {
            outState.putInt("battery_capacity", mBatCapacity);
            outState.putInt("battery_capacity_2", mBatCapacity_2);
            outState.putInt("battery_type", mBatType);
        }
    }

    /**
     * Updates the correction Status row from link events, then passes the event on to the base
     * class.
     */
    @Override
    public void onCorrectionStatus(int eventType) {
        Log.i(TAG, "calling onCorrectionStatus" + eventType);

        switch (eventType) {
            case CorrectionReceiver.CONNECTION_CLOSED: {
                Log.i(TAG, "Correction Status: Connection Closed");

                // A closed connection is shown as disconnected only for types other than SBAS and
                // the two L-band types; for those the Status row is left unchanged.
                if(PreferenceStore.getLastSelectedCorrectionType(this) != Constants.SELECTED_SBAS && PreferenceStore.getLastSelectedCorrectionType(this) != Constants.SELECTED_RTX_LBAND
                        && PreferenceStore.getLastSelectedCorrectionType(this) != Constants.SELECTED_TRS_LBAND) {

                    setCorrectionStatus(R.string.disconnected);
                }
                break;
            }
            // CONNECTING and FAKE_CONNECTED leave the Status row unchanged.
            case CorrectionReceiver.CONNECTING: {
                Log.i(TAG, "Correction Status: Connecting");
                break;
            }
            case CorrectionReceiver.CONNECTED: {
                Log.i(TAG, "Correction Status: Connected");
                setCorrectionStatus(R.string.connected);
                break;
            }
            case CorrectionReceiver.FAKE_CONNECTED: {
                Log.i(TAG, "Correction Status: Unchanged");
                break;
            }
            case CorrectionReceiver.CONNECTION_FAILED:{
                Log.i(TAG, "calling onCorrectionStatus" + eventType);
                // A failed connection is shown as disconnected for every correction type.
                setCorrectionStatus(R.string.disconnected);
                break;
            }


        }

        super.onCorrectionStatus(eventType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause called");
    }

    protected void unregisterNetworkChange() {

        // Paired with registerNetworkChange in onStart; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i("NetworkChangeReceiver", "Broadcast received");
            // For types other than SBAS and the two L-band types, any broadcast this receiver gets
            // refreshes the Network row from the current connectivity.
            if ((mSpaceApplication != null) && (PreferenceStore.getLastSelectedCorrectionType(mSpaceApplication) != Constants.SELECTED_SBAS && PreferenceStore.getLastSelectedCorrectionType(mSpaceApplication) != Constants.SELECTED_RTX_LBAND && PreferenceStore.getLastSelectedCorrectionType(mSpaceApplication) != Constants.SELECTED_TRS_LBAND)) {
                String receiver = NetworkUtil.getConnectivityStatusString(context);
                if (mCorrectionParam != null) {
                    mCorrectionParam.setNetwork(receiver);
                    updateCorrectionData(mCorrectionParam);
                }
            }

            if (intent.getAction().equals("com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA") == true) {

                // The status ordinal is checked against the enum size, so an out-of-range value
                // such as 99 or -1 becomes NODATA.
                int status = intent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA", Gps.ExternalAntennaStatus.NODATA.ordinal());
                Gps.ExternalAntennaStatus[] antennaStatuses = Gps.ExternalAntennaStatus.values();
                mExternalAntennaStatus = (status >= 0 && status < antennaStatuses.length)
                        ? antennaStatuses[status] : Gps.ExternalAntennaStatus.NODATA;
                // Status and level are stored even when the display is not updated, so the antenna
                // info screen gets the latest values.
                mRfSignalLevel = intent.getIntExtra("com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA", 0);

                // Persisting the connected flag and redrawing the icon happen only when the last
                // connection type is 1 and the receiver is connected.
                if (PreferenceStore.getLastConnectionType(context) == 1 && isDeviceConnected ) {

                    PreferenceStore.storeStatusExternalAntenna(context,
                            (mExternalAntennaStatus == Gps.ExternalAntennaStatus.CON) ? true : false);

                    setExternalAntennaStatus(mExternalAntennaStatus);
                }
            }
        }
    }

    /**
     * Disconnected look: the signal icon is switched and the battery icon hidden, while the
     * antenna icon is left unchanged.
     */
    private void resetBatterySignalView() {
        mIvSignalStrength.setImageResource(R.drawable.signal_disconnected);
        mIvBatteryStatus.setVisibility(View.GONE);
    }

    /**
     * Finds the sky plot the same way onLocationChanged does and resets it if present; unlike fix
     * updates, this does not check visibility.
     */
    private void resetSkyplotView() {
        Fragment currentFragment = null;
        if (Util.isTablet(LauncherActivity.this) && 1 != mCurrentOrientation) {
            currentFragment = this.getFragmentByTag(getResources().getString(R.string.skyplot));
        } else {
            currentFragment = getFragmentById(0);
        }

        if (currentFragment != null && currentFragment instanceof SkyPlotFragment) {
            com.renveren.android.space.fragments.SkyPlotFragment skyPlotFragment = (com.renveren.android.space.fragments.SkyPlotFragment) currentFragment;
            if (skyPlotFragment != null) {
                skyPlotFragment.resetSkyplotView();
            }
        }
    }

/*
 * This class will be used for Handling the Pager
 */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private static final String GET_ITEM_INDEX_OF_FRAGMENT = "get item index of fragment";
        /**
         * Page order 0, 1, 2 for sky plot, position and correction, the same order that getItem,
         * getPageTitle and getFragmentById use.
         */
        private  static final int SKYPLOT_INDEX = 0;
        private static final int POSITION_INDEX = 1;
        private static final int CORRECTION_INDEX = 2;
        private static final int TAB_COUNT = 3;

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment with the page's tag exists yet; an
         * index outside 0 to 2 gets an empty Fragment.
         */
        @Override
        public Fragment getItem(int index) {

            Fragment frg = new Fragment();
            switch (index) {
                case 0:
                    Log.i("LauncherActivity", GET_ITEM_INDEX_OF_FRAGMENT + index);
                    frg = SkyPlotFragment.getInstance();
                    break;
                case 1:
                    Log.i("LauncherActivity", GET_ITEM_INDEX_OF_FRAGMENT + index);
                    frg = PositionInfoFragment.getInstance();
                    break;
                case 2:
                    Log.i("LauncherActivity", GET_ITEM_INDEX_OF_FRAGMENT + index);
                    frg = CorrectionInfoFragment.getInstance();
                    break;
            }
            return frg;
        }

        /**
         * Titles are read from the application instance's strings; any other position gives null.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 2:
                    return SpaceApplication.INSTANCE.getString(R.string.correctioninfo);
                case 0:
                    return SpaceApplication.INSTANCE.getString(R.string.skyplot);
                case 1:
                    return SpaceApplication.INSTANCE.getString(R.string.postioninfo);
            }
            return null;
        }

        /**
         * Three pages; this count sets the number of tabs and the offscreen page limit in
         * onCreate.
         */
        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    /**
     * Shows the dialog after a 100 ms delay through a Handler on the calling thread's looper. act
     * only supplies the dialog's context, and the button finishes this activity.
     */
    public void show_Alert_Dialog(final String strTitle, final String strMessage, final String strNameButton, final Activity act)
    {
        final  Handler handler = new  Handler();
        handler.postDelayed(new  Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);

                // Set the alert dialog title
                builder.setTitle(Html.fromHtml(String.format("<font color='#000000'>%s</font>", strTitle)));

                // Display a message on alert dialog
                builder.setMessage(strMessage);

                // Set a positive button and its click listener on alert dialog
                builder.setPositiveButton(strNameButton,new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When user click yes button, then stopped the activity
                        dialog.cancel();

                        // Finishes the current activity
                        LauncherActivity.this.finish();
                    }
                });

                // Finally, make the alert dialog using builder
                AlertDialog dialog = builder.create();
                // Neither back nor a touch outside dismisses the dialog, so its single button is
                // the only way to close it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                // Display the alert dialog on interface
                dialog.show();
            }
        }, 100);
    }
}
