/*
 * Lets the user turn tracking of seven satellite constellations (GPS, GLONASS, Galileo, SBAS,
 * BeiDou, QZSS, IRNSS) on or off through rows of switches, and talks to GpsService by intents.
 * When the view is built it registers a broadcast receiver and sends a query command. The
 * USE_CONSTELLATION broadcast that answers sets each switch, hides the progress bar and clears the
 * per-constellation change flags. Row clicks and switch changes raise those flags, and the Next
 * button sends one set command per flagged constellation, indexed 0 to 6 in that order, before
 * leaving the screen. Receiver registration follows the lifecycle: it is dropped in onPause and
 * onDestroy and restored in onResume, with mIsRegistered preventing a double register or
 * unregister.
 */
package com.renveren.android.space.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.mobilemapper300.GpsService;

import java.util.HashMap;

public class ConstellationTrackingFragment extends Fragment {
  private static ConstellationTrackingFragment mConstellationTrackingFragment;

    private Context mContext;

    /**
     * Read once in onCreateView. The row click handlers compare it with landscape and, together
     * with Util.isTablet, decide whether to highlight the clicked row.
     */
    private int mCurrentOrientation;

    /**
     * Clickable rows, one per constellation. Each one toggles its switch and, on a landscape
     * tablet, becomes the single highlighted row through setSelected.
     */
    private LinearLayout mLnLayoutGpsTracking = null;
    private LinearLayout mLnLayoutGlonassTracking = null;
    private LinearLayout mLnLayoutGalileoTracking = null;
    private LinearLayout mLnLayoutSbasTracking = null;
    private LinearLayout mLnLayoutBeidouTracking = null;
    private LinearLayout mLnLayoutQzssTracking = null;
    private LinearLayout mLnLayoutIrnssTracking = null;

    /**
     * Switches enabling tracking of each constellation
     */
    private Switch mSwitchGps = null;
    private Switch mSwitchGlonass = null;
    private Switch mSwitchGalileo = null;
    private Switch mSwitchSbas = null;
    private Switch mSwitchBeidou = null;
    private Switch mSwitchQzss = null;
    private Switch mSwitchIrnss = null;

    private ImageButton mBtNextButton;
    /**
     * Shown while a reply from GpsService or the set commands are pending. onResume uses its
     * visibility to decide whether to query again.
     */
    private ProgressBar mRefreshProgress = null;

  /**
   * Returns a fresh instance on every call, not a shared one.
   */
  public static ConstellationTrackingFragment getInstance() {
        return new ConstellationTrackingFragment();
    }
    /**
     * Tracks whether the receiver is currently registered, so that register and unregister each
     * happen once per pairing.
     */
    boolean mIsRegistered = false;
      /**
       * Change flags, one per constellation. Each is set when the user flips the matching switch
       * or its row, read by the Next button to pick which constellations to send, and reset by the
       * receiver after the switches are refreshed from a status broadcast.
       */
      boolean bGpsChange = false;
    boolean bGlonassChange = false;
    boolean bGalileoChange = false;
    boolean bSbasChange =false;
    boolean bBeidouChange = false;
    boolean bQzssChange = false;
    boolean bIrnssChange = false;
    /**
     * Decided from the device type in onCreateView. When false, the IRNSS row is hidden, IRNSS is
     * left out of the query, and status replies do not touch the IRNSS switch.
     */
    boolean mIrnssSupport = false;
    /**
     * Created in onCreateView and onResume, released in onPause and onDestroy, so it may be null
     * between those calls.
     */
    ConstellationTrackingReceiver mConstellationTrackingReceiver = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps field values such as the change flags across configuration
        // changes. onCreateView still runs again and rebinds the views.
        setRetainInstance(true);
    }

    /**
     * Inflates the layout, binds the rows and switches, and wires the listeners. It then registers
     * the receiver and sends the first status query; the progress bar stays visible until the
     * reply arrives.
     */
    @Nullable
    @Override


    public View onCreateView(LayoutInflater
                                     inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstancceState)
    {
        View constellationTrackingFragmentLayout = inflater.inflate(R.layout.fragment_constellations_selection, container, false);

        mLnLayoutGpsTracking         = constellationTrackingFragmentLayout.findViewById(R.id.layout_gps_tracking);
        mLnLayoutGlonassTracking     = constellationTrackingFragmentLayout.findViewById(R.id.layout_glonass_tracking);
        mLnLayoutGalileoTracking     = constellationTrackingFragmentLayout.findViewById(R.id.layout_galileo_tracking);
        mLnLayoutSbasTracking        = constellationTrackingFragmentLayout.findViewById(R.id.layout_sbas_tracking);
        mLnLayoutBeidouTracking      = constellationTrackingFragmentLayout.findViewById(R.id.layout_beidou_tracking);
        mLnLayoutQzssTracking        = constellationTrackingFragmentLayout.findViewById(R.id.layout_qzss_tracking);
        mLnLayoutIrnssTracking       = constellationTrackingFragmentLayout.findViewById(R.id.layout_irnss_tracking);
        mRefreshProgress    = constellationTrackingFragmentLayout.findViewById(R.id.l_galileo_progress);

        mSwitchGps = constellationTrackingFragmentLayout.findViewById(R.id.switchGps);
        mSwitchGlonass = constellationTrackingFragmentLayout.findViewById(R.id.switchGlonass);
        mSwitchGalileo = constellationTrackingFragmentLayout.findViewById(R.id.switchGalileo);
        mSwitchSbas = constellationTrackingFragmentLayout.findViewById(R.id.switchSbas);
        mSwitchBeidou = constellationTrackingFragmentLayout.findViewById(R.id.switchBeidou);
        mSwitchQzss = constellationTrackingFragmentLayout.findViewById(R.id.switchQzss);
        mSwitchIrnss = constellationTrackingFragmentLayout.findViewById(R.id.switchIrnss);
        int deviceType = SpaceApplication.INSTANCE.getDeviceType();

        // Device types 1 and 4 have no IRNSS support
        if(deviceType == Constants.DEVICE_SP60 || deviceType == Constants.DEVICE_MB2)
        {
            mIrnssSupport = false;

        }
        else {
            mIrnssSupport = true;
        }
        // Hiding the row keeps IRNSS out of the user's reach; its switch and listeners are still
        // bound below.
        if(mIrnssSupport == false)
        {
            mLnLayoutIrnssTracking.setVisibility(View.GONE);
        }
        // The application context is used by the Util.isTablet check in every row click handler.
        mContext = getActivity().getApplicationContext();

        mCurrentOrientation = getResources().getConfiguration().orientation;

        // Visible from the start. It is hidden by the USE_CONSTELLATION broadcast or after the
        // Next button has sent its commands.
        mRefreshProgress.setVisibility(View.VISIBLE);

        /**
         * Listener for GPS
         */
        mLnLayoutGpsTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                // Rows are highlighted only on tablets in landscape, judged by the orientation
                // captured when the view was built.
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutGpsTracking);
                }
                // Toggling the switch also fires its OnCheckedChangeListener, which sets the same
                // flag, so the assignment below repeats that effect.
                if (!mSwitchGps.isChecked()) {
                    mSwitchGps.setChecked(true);
                } else {
                    mSwitchGps.setChecked(false);
                }
                bGpsChange = true;
            }
        });
        // Catches flips made directly on the switch, and also those made by the row click or by
        // the receiver. The receiver clears all flags afterwards so its own updates are not sent
        // back.
        mSwitchGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bGpsChange = true;
            }
        });
        /**
         * Listener for GLONASS
         */
        mLnLayoutGlonassTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutGlonassTracking);
                }
                // The GLONASS and Galileo rows do nothing once their switch has been hidden
                // because the status reply gave no value. The other rows toggle regardless of
                // visibility.
                if (mSwitchGlonass.getVisibility() == View.VISIBLE) {

                if (!mSwitchGlonass.isChecked()) {
                    mSwitchGlonass.setChecked(true);
                } else {
                    mSwitchGlonass.setChecked(false);
                }
                bGlonassChange = true;
                }


            }
        });
        mSwitchGlonass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bGlonassChange = true;
            }
        });
        /**
         * Listener for GALILEO
         */
        mLnLayoutGalileoTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutGalileoTracking);
                }
                if (mSwitchGalileo.getVisibility() == View.VISIBLE) {
                if(!mSwitchGalileo.isChecked()) {
                    mSwitchGalileo.setChecked(true);
                }
                else
                {
                    mSwitchGalileo.setChecked(false);
                }
                bGalileoChange =true;
                }
            }
        });
        mSwitchGalileo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bGalileoChange = true;
            }
        });
        /**
         * Listener for SBAS
         */
        mLnLayoutSbasTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutSbasTracking);
                }
                if (!mSwitchSbas.isChecked()) {
                    mSwitchSbas.setChecked(true);
                } else {
                    mSwitchSbas.setChecked(false);
                }
               bSbasChange = true;
            }
        });

        mSwitchSbas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bSbasChange = true;
            }
        });
        /**
         * Listener for Beidou
         */
        mLnLayoutBeidouTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutBeidouTracking);
                }
                if (!mSwitchBeidou.isChecked()) {
                    mSwitchBeidou.setChecked(true);
                } else {
                    mSwitchBeidou.setChecked(false);
                }
                bBeidouChange = true;
            }
        });
        mSwitchBeidou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bBeidouChange = true;
            }
        });
        /**
         * Listener for QZSS
         */
        mLnLayoutQzssTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutQzssTracking);
                }
                if (!mSwitchQzss.isChecked()) {
                    mSwitchQzss.setChecked(true);
                } else {
                    mSwitchQzss.setChecked(false);
                }
                bQzssChange = true;
            }
        });

        mSwitchQzss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bQzssChange = true;
            }
        });
        /**
         * Listener for IRNSS
         */
        mLnLayoutIrnssTracking.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (Util.isTablet(mContext) && (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
                    setSelected(mLnLayoutIrnssTracking);
                }
                if (!mSwitchIrnss.isChecked()) {
                    mSwitchIrnss.setChecked(true);
                } else {
                    mSwitchIrnss.setChecked(false);
                }
                bIrnssChange = true;
            }
        });

        mSwitchIrnss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                bIrnssChange = true;
            }
        });

        mBtNextButton = constellationTrackingFragmentLayout.findViewById(R.id.imagebtn_config);
        // Sends only the constellations whose flag is set, in index order GPS 0, GLONASS 1,
        // Galileo 2, SBAS 3, BeiDou 4, QZSS 5, IRNSS 6, then closes the screen through the
        // activity's back handling. For example, if only GPS and SBAS were changed, two set
        // commands go out, type 0 and type 3, each followed by a 100 ms pause.
        mBtNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mRefreshProgress.setVisibility(View.VISIBLE);
                    mRefreshProgress.invalidate();
                    try {
                        if(bGpsChange)
                        {
                           setConstellationTrackingData(0, mSwitchGps.isChecked());
                           // Waits 100 ms after each command before the next one is sent.
                           Thread.sleep(100);
                        }
                        if(bGlonassChange) {
                            setConstellationTrackingData(1, mSwitchGlonass.isChecked());
                            Thread.sleep(100);
                        }
                        if(bGalileoChange) {
                            setConstellationTrackingData(2, mSwitchGalileo.isChecked());
                            Thread.sleep(100);
                        }
                        if(bSbasChange) {
                            // SBAS is the only constellation whose new state is also stored
                            // locally, as one of two status constants from SpaceApplication.
                            boolean bSbasEnable = (mSwitchSbas.isChecked());
                            setConstellationTrackingData(3,bSbasEnable);

                            int status = bSbasEnable ? SpaceApplication.ENABLE_STATUS_SBAS : SpaceApplication.DISABLE_STATUS_SBAS;
                            PreferenceStore.storeStatusSbas(getActivity(), status);
                            Thread.sleep(100);
                        }
                        if(bBeidouChange) {
                            setConstellationTrackingData(4, mSwitchBeidou.isChecked());
                            Thread.sleep(100);
                        }
                        if(bQzssChange) {
                            setConstellationTrackingData(5, mSwitchQzss.isChecked());
                            Thread.sleep(100);
                        }
                        if(bIrnssChange) {
                            setConstellationTrackingData(6, mSwitchIrnss.isChecked());
                            Thread.sleep(100);
                        }
                    }catch (InterruptedException ix)
                    {
                        // Because one try wraps every command, an interrupt skips all the
                        // remaining ones. The interrupt status is restored for code further up the
                        // stack.
                        Thread.currentThread().interrupt();
                    }
                    // Hidden here whether or not a status reply has come back.
                    mRefreshProgress.setVisibility(View.GONE);
                    getActivity().onBackPressed();

            }
        });
        // A new receiver is made for each view. registerForBluetoothBroadcasts does nothing if one
        // is already registered.
        mConstellationTrackingReceiver = new ConstellationTrackingReceiver();
        registerForBluetoothBroadcasts();
        // Runs after registration so that the USE_CONSTELLATION reply can be received.
        queryConstellationTrackingdData();
        return constellationTrackingFragmentLayout;
    }
    /**
     * Asks GpsService for the tracking state, passing a seven-entry boolean array in the same
     * index order as the set commands. Every entry is true except IRNSS when mIrnssSupport is
     * false. The answer arrives later as the USE_CONSTELLATION broadcast.
     */
    void queryConstellationTrackingdData(){
        boolean[] trackingList = new boolean[7];
        int loopCount = 0;
        for(loopCount = 0; loopCount < 7; loopCount++) {
            trackingList[loopCount] = true;
        }

        if(mIrnssSupport == false)
        {
            trackingList[6] = false;
        }
        final Context context = this.getActivity();
        final Intent getConstellationTrackingDataIntent = new Intent(context, GpsService.class);
        getConstellationTrackingDataIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_QUERY_CONSTELLATIONS_DATA);
        getConstellationTrackingDataIntent.putExtra("com.renveren.mobilemapper300.USE_CONSTELLATIONS", trackingList);
        this.getActivity().startService(getConstellationTrackingDataIntent);

    }
    /**
     * Sends one set command to GpsService. type is the constellation index 0 to 6, and enable is
     * the desired state, which the caller reads from the matching switch.
     */
    void setConstellationTrackingData(int type, boolean enable){
        final Context context = this.getActivity();
        final Intent getConstellationTrackingDataIntent = new Intent(context, GpsService.class);
        getConstellationTrackingDataIntent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SET_CONSTELLATIONS_DATA);
        getConstellationTrackingDataIntent.putExtra("com.renveren.mobilemapper300.CONSTELLATION_TRACKING_TYPE", type);
        getConstellationTrackingDataIntent.putExtra("com.renveren.mobilemapper300.CONSTELLATION_TRACKING_STATE", enable);
        this.getActivity().startService(getConstellationTrackingDataIntent);
    }
    /**
     * An inner class, so it can update the fragment's switches, progress bar and change flags
     * directly.
     */
    private class ConstellationTrackingReceiver extends  BroadcastReceiver{

        private HashMap<String, Integer> mTexts = new HashMap<String, Integer>();

        private static final String TAG = "ConfigReceiver";

        ConstellationTrackingReceiver(){
            mTexts.put("com.renveren.mobilemapper300.USE_CONSTELLATION", R.string.constellation_tracking);
        }

        /**
         * A receiver registered through registerReceiver without a handler runs on the main
         * thread, so the view updates below need no thread switch.
         */
        @Override
        public void onReceive(Context context, Intent intent){
            Log.i(TAG, "BroadCast Recieved\n");
            onReceiveConfigBroadcast(intent);
        }

        /**
         * Resets all seven change flags. It is called last in the status handler because each
         * setChecked there fires a switch listener that sets its flag.
         */
        void clearFlagsChange()
        {
            bGpsChange = false;
            bGlonassChange = false;
            bGalileoChange = false;
            bSbasChange = false;
            bBeidouChange = false;
            bQzssChange = false;
            bIrnssChange = false;
        }
        /**
         * Only the USE_CONSTELLATION action updates the screen.
         */
        protected void onReceiveConfigBroadcast(Intent intent){

                final String action = intent.getAction();

                if (intent.getAction().equals("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION")) {
                }
                else if(intent.getAction().equals("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION")){
                }
                else if(intent.getAction().equals("com.renveren.mobilemapper300.USE_CONSTELLATION")) {
                    mRefreshProgress.setVisibility(View.GONE);
                   // Each value has three states: above zero checks the switch, zero unchecks it,
                   // and a missing extra falls back to -1 and hides the switch. For example, if
                   // GAL_TRACKING is absent it gives -1, so the Galileo switch is hidden and its
                   // row then ignores clicks.
                   int gpsTracking = intent.getIntExtra("com.renveren.mobilemapper300.GPS_TRACKING", -1);
                   int gloTracking = intent.getIntExtra("com.renveren.mobilemapper300.GLO_TRACKING", -1);
                   int galTracking = intent.getIntExtra("com.renveren.mobilemapper300.GAL_TRACKING", -1);
                   int sbasTracking = intent.getIntExtra("com.renveren.mobilemapper300.SBA_TRACKING", -1);
                   int beidouTracking = intent.getIntExtra("com.renveren.mobilemapper300.BDS_TRACKING", -1);
                   int qzssTracking = intent.getIntExtra("com.renveren.mobilemapper300.QZS_TRACKING", -1);
                   int irnssTracking = intent.getIntExtra("com.renveren.mobilemapper300.IRNSS_TRACKING", -1);

                   if(gpsTracking > 0)
                   {
                       mSwitchGps.setChecked(true);
                   }
                   else if(gpsTracking == 0)
                   {
                       mSwitchGps.setChecked(false);
                   }
                   else
                   {
                       mSwitchGps.setVisibility(View.GONE);
                   }
                   if(gloTracking > 0)
                   {
                       mSwitchGlonass.setChecked(true);
                   }
                   else if(gloTracking == 0)
                   {
                       mSwitchGlonass.setChecked(false);
                   }
                   else
                   {
                       mSwitchGlonass.setVisibility(View.GONE);
                   }
                   if(galTracking > 0)
                   {
                       mSwitchGalileo.setChecked(true);
                   }
                   else if(galTracking == 0)
                   {
                       mSwitchGalileo.setChecked(false);
                   }
                   else
                   {
                       mSwitchGalileo.setVisibility(View.GONE);
                   }

                   if(sbasTracking > 0)
                   {
                       mSwitchSbas.setChecked(true);
                   }
                   else if(sbasTracking == 0)
                   {
                       mSwitchSbas.setChecked(false);
                   }
                   else
                   {
                       mSwitchSbas.setVisibility(View.GONE);
                   }
                   if(beidouTracking > 0)
                   {
                       mSwitchBeidou.setChecked(true);
                   }
                   else if(beidouTracking == 0)
                   {
                       mSwitchBeidou.setChecked(false);
                   }
                   else
                   {
                       mSwitchBeidou.setVisibility(View.GONE);
                   }
                    if(qzssTracking > 0)
                    {
                        mSwitchQzss.setChecked(true);
                    }
                    else if(qzssTracking == 0)
                    {
                        mSwitchQzss.setChecked(false);
                    }
                    else
                    {
                        mSwitchQzss.setVisibility(View.GONE);
                    }
                    // IRNSS state is applied only on devices where the IRNSS row is shown.
                    if(mIrnssSupport) {
                        if (irnssTracking > 0) {
                            mSwitchIrnss.setChecked(true);
                        } else if (irnssTracking == 0) {
                            mSwitchIrnss.setChecked(false);
                        } else {
                            mSwitchIrnss.setVisibility(View.GONE);
                        }
                    }
                    // Must stay after all the setChecked calls. Otherwise the flags raised by
                    // those calls would make the Next button resend the states just reported.
                    clearFlagsChange();
                }
        }
    }

    /**
     * Registers the receiver with the activity for the status action and two Bluetooth connection
     * actions. It does nothing when there is no receiver or it is already registered.
     */
    private void registerForBluetoothBroadcasts()
    {

        if(mConstellationTrackingReceiver != null)
        {

            if(!mIsRegistered) {

                // Listen for constellation tracking status and Bluetooth connection changes
                IntentFilter constellationFilter = new IntentFilter();

                constellationFilter.addAction("com.renveren.mobilemapper300.USE_CONSTELLATION");
                constellationFilter.addAction("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
                constellationFilter.addAction("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");

                getActivity().registerReceiver(mConstellationTrackingReceiver, constellationFilter);
                mIsRegistered = true;
            }
        }
    }

    /**
     * Unregisters while paused so broadcasts are not handled by a paused screen. onResume then
     * makes a new receiver.
     */
    public void onPause() {
        super.onPause();
        if(mIsRegistered)
        {
            unRegisterForBluetoothBroadcasts();
            // The receiver is dropped here and recreated and registered again in onResume.
            mConstellationTrackingReceiver = null;
        }
    }
    /**
     * Re-registers only if onPause actually unregistered. Creating the receiver here covers the
     * null that onPause leaves behind.
     */
    public void onResume() {
        super.onResume();
        if(!mIsRegistered)
        {
            if(mConstellationTrackingReceiver == null)
            {
                mConstellationTrackingReceiver = new ConstellationTrackingReceiver();
            }
            registerForBluetoothBroadcasts();
            // A reply sent while paused was missed, so ask again if it is still awaited.
            if(mRefreshProgress != null && mRefreshProgress.getVisibility() == View.VISIBLE)
            {
                queryConstellationTrackingdData();
            }
        }
    }
    /**
     * Same cleanup as onPause, needed when the fragment is destroyed while still registered.
     */
    public void onDestroy() {
        super.onDestroy();
        if(mIsRegistered)
        {
            unRegisterForBluetoothBroadcasts();
            mConstellationTrackingReceiver = null;
        }
    }

    /**
     * Any exception from unregisterReceiver, such as the one thrown for a receiver that is not
     * registered, is printed, and the flag is still cleared.
     */
    private void unRegisterForBluetoothBroadcasts()
    {
        if((mConstellationTrackingReceiver != null) && mIsRegistered)
        {
            try {
                getActivity().unregisterReceiver(mConstellationTrackingReceiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mIsRegistered = false;
        }
    }

    /**
     * Clears the highlight on all seven rows and then sets it on v, so at most one row is
     * highlighted at a time. Passing null clears them all.
     */
    public void setSelected(LinearLayout v) {
        /**
         * Set all other views as unselected
         */
        mLnLayoutGpsTracking.setSelected(false);
        mLnLayoutGlonassTracking.setSelected(false);
        mLnLayoutGalileoTracking.setSelected(false);
        mLnLayoutBeidouTracking.setSelected(false);
        mLnLayoutSbasTracking.setSelected(false);
        mLnLayoutQzssTracking.setSelected(false);
        mLnLayoutIrnssTracking.setSelected(false);
        if (v != null) {
            v.setSelected(true);
        }
    }
}
