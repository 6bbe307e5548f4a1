/*
 * Lists nearby Bluetooth receivers whose names match a prefix from a resource array, and lets the
 * user pair with one, connect to it and later disconnect it. A single BluetoothState field records
 * where that flow stands and decides which of the scan button, progress bar and disconnect button
 * are visible. The instance is retained, so that state, the device list and its adapter survive
 * activity recreation. The hosting activity must implement IReceiverSelectionFragment. It is told
 * when discovery starts, when a device is picked, and when a connection completes or ends, and a
 * QuickSetupActivity host also receives the status messages. Results come back through the base
 * class callbacks onPairingDone, onPairingFailed and onDeviceConnected, which update the list row
 * at the remembered attempt position. Handler-posted timers end discovery after four minutes and
 * abandon a connection attempt after three.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.QuickSetupActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.ErrorEnum;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.net.BTDeviceStatus;
import com.renveren.android.space.net.BTDeviceTracker;
import com.renveren.android.space.net.BTListAdapter;
import com.renveren.mobilemapper300.BluetoothSocketExt;
import com.renveren.mobilemapper300.LogWriter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This fragment class displays available devices and connects the selected device
 *
 */
public class ReceiverSelectionFragment extends BTDiscoverFragment {

    /**
     * Tag shared by the Android log calls and the LogWriter entries.
     */
    private static final String TAG = "ReceiverSelectionFragment";
    private ListView mAvailableDevicesListView = null;
    protected BTListAdapter mBtListAdapter = null;
    /**
     * Maps device name to address for the current discovery round; addDevice skips any name
     * already present, and it is cleared whenever a new discovery starts.
     */
    private HashMap<String, String> mBtDevices = null;

    /**
     * Host activity, assigned in onAttach; most callbacks below dereference it without a null
     * check.
     */
    private IReceiverSelectionFragment mIReceiverSelectionFragmentDelegate;
    /**
     * Backing list shared by reference with mBtListAdapter; every change to it is followed by
     * notifyDataSetChanged so the ListView redraws.
     */
    private ArrayList<BTDeviceStatus> mDeviceArrayStatus;
    /**
     * Index in mDeviceArrayStatus of the row chosen in connectDevice, or -1 before any choice;
     * later callbacks use it to find the row to update.
     */
    private int mDeviceConnectedAttemptPosition = -1;
    private Button mBtnScanDevices = null;
    private Button mBtnDisconnectDevice = null;
    private ProgressBar mRefreshProgress = null;
    /**
     * These three flags are written onto the current row by updateCurrentDevice, so they must be
     * set before that call.
     */
    private boolean mIsPaired = false;
    /**
     * True from pairDevice until pairing succeeds or fails; while true, onResume schedules
     * delayPairingCheck.
     */
    private boolean mIsPairingRequested = false;
    private boolean mIsShowProgress = false;
    private boolean mIsLoading = false;
    /**
     * Package-private so code in the same package can read it; getBluetoothState exposes it
     * publicly.
     */
    BluetoothState mBluetoothState = BluetoothState.IDLE;

    /**
     * Delay in milliseconds (3 s) before delayPairingCheck runs after a resume.
     */
    private static final int DELAY_PAIR_CHECK = 3000;
    private final Handler mPairCheckHandler = new Handler();


    /**
     * Both timeout runnables and their Handler are created lazily in startBluetoothTimeoutTimer
     * and nulled again by clearTimeoutTimer.
     */
    private Runnable mBluetoothDiscoveryTimeoutTimer = null;
    private Runnable mBluetoothConnectionTimeoutTimer = null;
    private Handler mBluetoothTimoutHandler = null;
    /**
     * Device passed to the last pairDevice call; delayPairingCheck checks it against the bonded
     * set.
     */
    private BluetoothDevice mCurrentPairingDevice = null;
    private TextView mtxtLog = null;
    /**
     * Resource id of the last message shown by updateMessage, or -1 if none; onCreateView uses it
     * to refill the text after recreation.
     */
    private int mMsgId = -1;


    private RelativeLayout mRlMessageBar;


    /**
     * Plain factory; no arguments are passed in a Bundle.
     */
    public static ReceiverSelectionFragment getInstance() {
        return new ReceiverSelectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mBluetoothState, the lists and the adapter across
        // configuration changes, and onCreate then runs only once, so mBtDevices is built once per
        // instance.
        setRetainInstance(true);
        mBtDevices = new HashMap<String, String>();

    }

    @Override
    public void onResume() {
        super.onResume();
        //verify whether there is an ongoing discovery
        //and update the button and status message accordingly
        if(isDiscoveringGoingOn()){
            mBluetoothState = BluetoothState.DISCOVERY_IN_PROGRESS;
            mBtnScanDevices.setVisibility(View.GONE);
            if(mBtnScanDevices != null && mRefreshProgress != null ) {
                updateStatusMessage(R.string.scanning_for_receivers_nearby);
                mRefreshProgress.setVisibility(View.VISIBLE);
            }
        }

        // Removing before posting keeps at most one pending check, even when the fragment resumes
        // several times.
        if (mIsPairingRequested) {
            mPairCheckHandler.removeCallbacks(delayPairingCheck);
            mPairCheckHandler.postDelayed(delayPairingCheck, DELAY_PAIR_CHECK);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast at attach time if the host cannot receive the callbacks that the rest of this
        // class calls.
        if (activity instanceof IReceiverSelectionFragment) {
            mIReceiverSelectionFragmentDelegate = (IReceiverSelectionFragment) activity;
        }
        else {
            throw new ClassCastException(activity.toString() + " must implement ReceiverSelectionFragment.IReceiverSelectionFragment");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //trigger the scanning
        if(BluetoothState.IDLE ==  mBluetoothState) {
            updateMessage(R.string.scanning_for_receivers_nearby);
        }

            if(mBluetoothState == BluetoothState.IDLE) {
                Log.i(TAG,"FUNCTION CALLED");
                // The state leaves IDLE before the delegate is called, so a later
                // onActivityCreated on the retained instance skips this block.
                mBluetoothState = BluetoothState.DISCOVERY_IN_PROGRESS;
                //trigger the discovery process through the data provider
                mIReceiverSelectionFragmentDelegate.onBluetoothFragmentAttached();
            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The delegate reference is kept after detach; onAttach replaces it when a new host
        // attaches.
        mIReceiverSelectionFragmentDelegate.onBluetoothFragmentDettached();
    }

    /**
     * Public entry point for the host; the base class handles enabling Bluetooth before
     * discovering.
     */
    public void startDiscovery(){
        super.enableBluetoothAndDiscover();
    }

    @Override
    void addDevice(BluetoothDevice device) {
        //add to list only if the devices match with the device list
        //if its already added, do nothing
        if (device != null && device.getName() != null && !mBtDevices.containsKey(device.getName())) {
            String[] data = getResources().getStringArray(R.array.device_array);
            // The name check against mBtDevices happens once before the loop, so each matching
            // prefix adds its own row.
            for (int i = 0; i < data.length; i++) {
                if (device.getName().startsWith(data[i]) || device.getName().toLowerCase().startsWith(data[i])) {
                    mBtDevices.put(device.getName(), device.getAddress());
                    BTDeviceStatus btDeviceStatus = new BTDeviceStatus();
                    btDeviceStatus.setBluetoothDeviceName(device.getName());
                    // Bonded devices start as paired, so connectDevice skips the pairing step for
                    // them.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        btDeviceStatus.setPaired(true);
                    }
                    btDeviceStatus.setBluetoothDeviceAddress(device.getAddress());

                    // This compares with the tracker's current device by address; a match is
                    // shown as paired even if the bond state says otherwise.
                    if(device.equals(BTDeviceTracker.getBTDeviceTracker().getCurrentDevice())) {
                        btDeviceStatus.setPaired(true);
                    }

                    // Until onCreateView creates the list, a matching name is recorded in
                    // mBtDevices but no row is added.
                    if(mDeviceArrayStatus != null) {
                        mDeviceArrayStatus.add(btDeviceStatus);
                        mBtListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    void showEnableBluetoothDialog(){
        // The dialog is left to the host activity.
        mIReceiverSelectionFragmentDelegate.showEnableBluetoothDialog();
    }



    @Override
    void startedNewDiscovery() {

        if (mBtDevices != null)
            mBtDevices.clear();

        if (mDeviceArrayStatus != null) {
            mDeviceArrayStatus.clear();
            mBtListAdapter.notifyDataSetChanged();
            mBtnDisconnectDevice.setVisibility(View.GONE);
            mBluetoothState = BluetoothState.DISCOVERY_IN_PROGRESS;
        }

        mBtnScanDevices.setVisibility(View.GONE);
        mRefreshProgress.setVisibility(View.VISIBLE);
        // The list stays hidden until onDiscoveryFinished finds at least one row, even as
        // addDevice fills it.
        if ( mDeviceArrayStatus == null || mDeviceArrayStatus.size() == 0) {
            mAvailableDevicesListView.setVisibility(View.GONE);
        }

        mIReceiverSelectionFragmentDelegate.onBluetoothScanStarted();
        updateStatusMessage(R.string.scanning_for_receivers_nearby);
        startBluetoothTimeoutTimer(null,true); //passing true if scanning is in progress

    }

    @Override
    void handleErrors(ErrorEnum.BTErrors error){

    }


    @Override
    void onDiscoveryFinished() {
        setDiscoveringStatus(false);
        if (mBluetoothTimoutHandler != null && mBluetoothDiscoveryTimeoutTimer != null) {
            mBluetoothTimoutHandler.removeCallbacks(mBluetoothDiscoveryTimeoutTimer);
        }

        mBtnScanDevices.setVisibility(View.VISIBLE);
        mRefreshProgress.setVisibility(View.GONE);
        mBluetoothState = BluetoothState.DISCOVERY_COMPLETED;

        // Expects mDeviceArrayStatus to exist, which holds between onCreateView and onDestroy.
        if (mDeviceArrayStatus.size() > 0) {
            updateStatusMessage(R.string.select_device_to_connect_with);
            mAvailableDevicesListView.setVisibility(View.VISIBLE);
            mAvailableDevicesListView.setEnabled(true);

        } else
        	updateStatusMessage(R.string.no_receivers_in_range);
    }

    /**
     * Appends a fixed entry marked paired whose address is BluetoothSocketExt.serialPortInterface,
     * and records its name so addDevice will not add a second row for it.
     */
    void AddOwnDevice() {

        BTDeviceStatus status = new BTDeviceStatus();
        status.bluetoothDeviceName = "SP20(Pogopin)";
        status.bluetoothDeviceAddress = BluetoothSocketExt.serialPortInterface;
        status.setPaired(true);
        mDeviceArrayStatus.add(status);
        mBtDevices.put(status.bluetoothDeviceName, status.bluetoothDeviceAddress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending pairing check is dropped here; onResume posts it again while a pairing
        // request is still open.
        mIReceiverSelectionFragmentDelegate.bluetoothOnPaused();
        mPairCheckHandler.removeCallbacks(delayPairingCheck);
        SpaceApplication app = SpaceApplication.INSTANCE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built again on every view recreation, while the retained fields keep their values; the
        // widgets are then set to match mBluetoothState.
        final View itemView = inflater.inflate(R.layout.fragment_bluetooth_discover, container, false);
        final Activity parentActivity = getActivity();

        parentActivity.setTitle(getString(R.string.receiver_settings));
         mRlMessageBar = (RelativeLayout) itemView.findViewById(R.id.layout_log);
        // In QuickSetupActivity, updateStatusMessage sends messages to the host instead, so the
        // local message bar is hidden.
        if (getActivity() instanceof QuickSetupActivity) {
            mRlMessageBar.setVisibility(View.GONE);
        }
        mtxtLog = (TextView) itemView.findViewById(R.id.txtLog);
        mAvailableDevicesListView = (ListView) itemView.findViewById(R.id.available_devices);

        mBtnScanDevices = (Button) itemView.findViewById(R.id.refresh_image);

        //On activity recreation restore the status message, otherwise it will be empty
        if (mMsgId != -1) {
            mtxtLog.setText(getString(mMsgId));
        }

        mBtnDisconnectDevice = (Button) itemView.findViewById(R.id.btnDisconnect);
        // Restores the visible controls from the retained state, since freshly inflated views use
        // their layout defaults.
        if (mBluetoothState == BluetoothState.DISCOVERY_COMPLETED) {
            mBtnScanDevices.setVisibility(View.VISIBLE);
            mAvailableDevicesListView.setVisibility(View.VISIBLE);
        }
        if (mBluetoothState == BluetoothState.CONNECTION_IN_PROGRESS) {
            mAvailableDevicesListView.setVisibility(View.VISIBLE);
        }
        if (mBluetoothState == BluetoothState.CONNECTED) {
            mBtnDisconnectDevice.setVisibility(View.VISIBLE);
            mAvailableDevicesListView.setVisibility(View.VISIBLE);
            // The host is told again of an existing connection each time the view is rebuilt in
            // the connected state.
            mIReceiverSelectionFragmentDelegate.onConnected();
        }

        mRefreshProgress = (ProgressBar) itemView.findViewById(R.id.refresh_progress);

        // Rescans: clears the rows, shows the spinner and asks the base class to start a new
        // discovery.
        mBtnScanDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeviceArrayStatus.clear();
                mBtnScanDevices.setVisibility(View.GONE);
                mRefreshProgress.setVisibility(View.VISIBLE);
                updateStatusMessage(R.string.scanning_for_receivers_nearby);
                mRefreshProgress.setVisibility(View.VISIBLE);
                mBluetoothState = BluetoothState.DISCOVERY_IN_PROGRESS;
                startNewDiscovery();
            }
        });


        // The status text set here is replaced at once by disconnectDevice's message. The host's
        // onDisconnect runs last, after the local list and stored device info have been cleared.
        mBtnDisconnectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStatusMessage(R.string.disconnecting_device);
                onDeviceDisconnect();
                disconnectDevice();
                mIReceiverSelectionFragmentDelegate.onDisconnect();
            }
        });

        // Created only once, so a rebuilt view reuses the same list and any rows it already holds.
        if (mDeviceArrayStatus == null) {
            mDeviceArrayStatus = new ArrayList<BTDeviceStatus>();
        }

        // Reusing the adapter keeps it bound to the same mDeviceArrayStatus object after
        // recreation.
        if (mBtListAdapter == null) {
            mBtListAdapter = new BTListAdapter(getActivity(), mDeviceArrayStatus);
        }

        mAvailableDevicesListView.setAdapter(mBtListAdapter);
        // Tapping a row hides the scan button and starts pairing or connecting through
        // connectDevice.
        mAvailableDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogWriter.getInstance().writeLog(TAG, "setOnItemClickListener"+"\r\n");
                if (mBtnScanDevices.getVisibility() == View.VISIBLE) {
                    mBtnScanDevices.setVisibility(View.GONE);
                }

                if (mBtListAdapter != null) {

                    BTDeviceStatus status = (BTDeviceStatus) mBtListAdapter.getItem(position);
                    if (status != null) {
                        connectDevice(status);
                    }
                }
            }

        });

        // While connected, the list is disabled so no other device can be picked until the user
        // disconnects.
        if(mBluetoothState==BluetoothState.CONNECTED){
            mAvailableDevicesListView.setEnabled(false);
        }

        return itemView;
    }

    /**
     * Connects to the selected device, pairing it first if needed
     *
     * @param btDeviceStatus, the selected device
     */

    protected void connectDevice(BTDeviceStatus btDeviceStatus) {
        // The list is disabled and the state set to CONNECTION_IN_PROGRESS before anything else,
        // so further taps are ignored. A paired device is handed to the host at once with a
        // three-minute timeout. An unpaired device goes through pairDevice first.
        LogWriter.getInstance().writeLog(TAG, "connectDevice(BTDeviceStatus btDeviceStatus) " + "\r\n");
        mAvailableDevicesListView.setEnabled(false);
        mBluetoothState = BluetoothState.CONNECTION_IN_PROGRESS;
        LogWriter.getInstance().writeLog(TAG, mBluetoothState + "\r\n");

        updateStatusMessage(R.string.establishing_connection_with_receiver);

        String address = btDeviceStatus.getBluetoothDeviceAddress();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);
        LogWriter.getInstance().writeLog(TAG, address + "\r\n");

        if (btDeviceStatus != null) {

            // The row position is remembered so that the pairing, connection and timeout callbacks
            // update this same row.
            if (mDeviceArrayStatus != null && mDeviceArrayStatus.contains(btDeviceStatus)) {
                mDeviceConnectedAttemptPosition = mDeviceArrayStatus.indexOf(btDeviceStatus);

                // For an already paired device, the row shows progress and the host is asked to
                // connect; onDeviceConnected or the connection timeout ends the attempt.
                if (btDeviceStatus.isPaired) {
                    Log.i(TAG, "Device already paired");
                    LogWriter.getInstance().writeLog(TAG, "Device already paired" + "\r\n");
                    mIsPaired = true;
                    mIsShowProgress = true;
                    mIsLoading = false;
                    updateCurrentDevice(btDevice);
                    mIReceiverSelectionFragmentDelegate.onBluetoothItemSelected(btDevice);
                    startBluetoothTimeoutTimer(btDevice, false); //passing false to indicate connection state
                } else {
                    Log.i(TAG, "Device not paired");
                    LogWriter.getInstance().writeLog(TAG, "Device not paired" + "\r\n");
                    //pair the device before connecting
                    if (btDevice != null) {
                        mIsPaired = false;
                        mIsShowProgress = true;
                        mIsLoading = false;

                        updateCurrentDevice(btDevice);
                        // The list is re-enabled while pairing, so the user can choose another
                        // device if pairing stalls.
                        mAvailableDevicesListView.setEnabled(true);
                        updateStatusMessage(R.string.pairing_with_receiver);
                        pairDevice(btDevice);
                    }
                }

            }
        }
    }

    /**
     * Requests bonding by calling BluetoothDevice.createBond through reflection. The pending flag
     * and device are stored before the call, so if the call throws, the exception is only logged
     * and the next resume's delayed check reports the failure.
     */
    protected void pairDevice(BluetoothDevice btDevice) {

        try {
            Log.d(TAG, "Started Pairing...");
            LogWriter.getInstance().writeLog(TAG, "Started Pairing..." + "\r\n");
            mIsPairingRequested = true;
            mCurrentPairingDevice = btDevice;
            Method m = btDevice.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(btDevice, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    void onPairingDone(BluetoothDevice device) {
        Log.d(TAG, "on Pairing done...");
        LogWriter.getInstance().writeLog(TAG, "on Pairing done..." + "\r\n");
        onAfterPairing(device);
    }

    /**
     * Clears the pending-pairing flag so onResume stops rechecking, then follows the same path as
     * an already paired device: update the row, hand the device to the host, and start the
     * connection timeout.
     */
    public void onAfterPairing(BluetoothDevice device) {
        Log.d(TAG, "on after Pairing...");
        LogWriter.getInstance().writeLog(TAG, "on after Pairing..." + "\r\n");
        mIsPairingRequested = false;
        if (device != null) {
            mIsPaired = true;
            mIsShowProgress = true;
            mIsLoading = false;
            mBluetoothState = BluetoothState.CONNECTION_IN_PROGRESS;
            updateCurrentDevice(device);
            updateStatusMessage(R.string.establishing_connection_with_receiver);
            mIReceiverSelectionFragmentDelegate.onBluetoothItemSelected(device);
            startBluetoothTimeoutTimer(device, false); //passing false to indicate connection state
        }
    }

    @Override
    void onDeviceConnected() {
        if (mDeviceArrayStatus != null && !mDeviceArrayStatus.isEmpty() && mDeviceConnectedAttemptPosition > -1) {
            // set the last attempted device to connected
            mBluetoothState = BluetoothState.CONNECTED;
            BTDeviceStatus status = mDeviceArrayStatus.get(mDeviceConnectedAttemptPosition);
            status.setPaired(true);
            status.setShowProgress(false);
            status.setLoading(false);
            status.setConnected(true);

            // Stored before the list is cleared, while the row is still the one at the attempt
            // position.
            PreferenceStore.storeLastConnectedDeviceName(getActivity(), status.getBluetoothDeviceName());

            //clear the items from mDeviceArrayStatus
            mDeviceArrayStatus.clear();
            //add connected device again to list
            mDeviceArrayStatus.add(status);
            mBtListAdapter.notifyDataSetChanged();

            updateStatusMessage(R.string.device_connected);
            Log.d(TAG, "Device Connection Success...");
            LogWriter.getInstance().writeLog(TAG, "Device Connection Success..." + "\r\n");
            mIReceiverSelectionFragmentDelegate.onConnectionDone();

            mBtnDisconnectDevice.setVisibility(View.VISIBLE);
            mBtnScanDevices.setVisibility(View.GONE);
            // Cancels both timeouts so the connection timer cannot later report a failure for this
            // successful connection.
            clearTimeoutTimer();
            mAvailableDevicesListView.setEnabled(false);

            // If the last chosen correction type is unsupported, SBAS becomes both the selected
            // and the last selected type, and the application enables it.
            if(!isSupportDeviceCorrectionType()) {
                PreferenceStore.storeSelectedCorrectionType(getActivity(), Constants.SELECTED_SBAS);
                PreferenceStore.storeLastSelectedCorrectionType(getActivity(), Constants.SELECTED_SBAS);
                SpaceApplication.INSTANCE.enableSbas();
                Log.d(TAG, "Change correction type");
            }
        }
    }

    /*****
     * Checks whether the last selected correction type is supported by the connected device.
     */
    boolean isSupportDeviceCorrectionType(){
        boolean corrcetionSuportFlag = false;

        int correction = PreferenceStore.getLastSelectedCorrectionType(getActivity());
       if(correction == Constants.SELECTED_RTX_LBAND){
           int deviceType = SpaceApplication.INSTANCE.getDeviceType();
           switch (deviceType){
               case Constants.DEVICE_SP60:
               case Constants.DEVICE_MB1:
               case Constants.DEVICE_MB2:
               case Constants.DEVICE_SP85:
                   corrcetionSuportFlag = true;
                   return corrcetionSuportFlag;
           }
       } else if(correction == Constants.SELECTED_TRS_LBAND){
           corrcetionSuportFlag = false;
           return corrcetionSuportFlag;
       } else {
           corrcetionSuportFlag = true;
           return corrcetionSuportFlag;
       }

        return corrcetionSuportFlag;
    }



    @Override
    void onDeviceDisconnect() {

        Log.d(TAG, "Device  Disconnection Done...");
        LogWriter.getInstance().writeLog(TAG, "Device  Disconnection Done..." + "\r\n");
    }

    /**
     * Changes only local state and stored preferences: it moves back to DISCOVERY_COMPLETED,
     * empties the list, shows the scan button, clears the saved device and cancels both timers. It
     * does nothing if the delegate or the list is null.
     */
    protected void disconnectDevice() {
        if (mIReceiverSelectionFragmentDelegate != null && mDeviceArrayStatus != null) {
            mBluetoothState = BluetoothState.DISCOVERY_COMPLETED;
            mDeviceArrayStatus.clear();
            mBtListAdapter.notifyDataSetChanged();
            mBtnDisconnectDevice.setVisibility(View.GONE);
            mBtnScanDevices.setVisibility(View.VISIBLE);
            updateStatusMessage(R.string.current_device_disconnected_successfully_scan_again_to_connect_with_device);
            clearDeviceInfo();
            clearTimeoutTimer();
        }
    }

    /**
     * Empties the stored last device, name and receiver type and sets the connection type to 0; it
     * is skipped when the application instance is null.
     */
    protected void clearDeviceInfo(){
        SpaceApplication app = SpaceApplication.INSTANCE;
        if (app != null) {
            PreferenceStore.storeLastConnectedDevice(app, "");
            PreferenceStore.storeLastConnectedDeviceName(app, "");
            //added to reset the receiver type
            PreferenceStore.storeLastReceiverType(app, "");
            PreferenceStore.storeLastConnectionType(app, 0);

        }
    }

    @Override
    void onPairingFailed(BluetoothDevice device) {
        Log.d(TAG, "on pairing failed");
        LogWriter.getInstance().writeLog(TAG, "on pairing failed" + "\r\n");
        if (device != null) {
            mIsPaired = false;
            mIsShowProgress = false;
            mIsLoading = false;
            mBluetoothState = BluetoothState.DISCOVERY_COMPLETED;
            updateCurrentDevice(device);
            mAvailableDevicesListView.setEnabled(true);
            updateStatusMessage(R.string.pairing_with_receiver_failed_retry_again);
            mIsPairingRequested = false;
        }
    }

    /**
     * Returns the row at the attempt position only when its address matches the given device. A
     * row with a null address also matches. For example, a row with address A and a device with
     * address B gives null, so callbacks about another device leave the list unchanged.
     */
    protected BTDeviceStatus getCurrentDeviceInfo(BluetoothDevice btDevice) {
        BTDeviceStatus currentConnectingDevice = null;
        if (mDeviceConnectedAttemptPosition > -1 && btDevice != null && btDevice.getAddress() != null) {
            if (mDeviceArrayStatus != null && mDeviceArrayStatus.size() > 0) {
                currentConnectingDevice = mDeviceArrayStatus.get(mDeviceConnectedAttemptPosition);
                //if the changed device address does not match with the current connecting device
                //it will not be updated
                if (currentConnectingDevice != null) {
                    if (currentConnectingDevice.getBluetoothDeviceAddress() != null && !currentConnectingDevice.getBluetoothDeviceAddress().equals(btDevice.getAddress())) {
                        currentConnectingDevice = null;
                    }
                }
            }
        }
        return currentConnectingDevice;
    }

    /**
     * Copies the three status flags onto the matching row, notifies the adapter and refreshes the
     * buttons from mBluetoothState. Since the row is the object already in the list, set only puts
     * it back at the same index.
     */
    protected void updateCurrentDevice(BluetoothDevice btDevice) {
        BTDeviceStatus currentConnectingDevice = getCurrentDeviceInfo(btDevice);
        if (currentConnectingDevice != null) {
            if (mDeviceArrayStatus != null && mDeviceArrayStatus.size() > 0) {
                currentConnectingDevice.setPaired(mIsPaired);
                currentConnectingDevice.setShowProgress(mIsShowProgress);
                currentConnectingDevice.setLoading(mIsLoading);
                mDeviceArrayStatus.set(mDeviceConnectedAttemptPosition, currentConnectingDevice);
                mBtListAdapter.notifyDataSetChanged();
                updateUI();
            }
        }
    }

    /**
     * Same as the device overload but without the address check, so the caller must pass the row
     * at mDeviceConnectedAttemptPosition.
     */
    protected void updateCurrentDevice(BTDeviceStatus currentConnectingDevice) {
        if (currentConnectingDevice != null) {
            if (mDeviceArrayStatus != null && mDeviceArrayStatus.size() > 0) {
                currentConnectingDevice.setPaired(mIsPaired);
                currentConnectingDevice.setShowProgress(mIsShowProgress);
                currentConnectingDevice.setLoading(mIsLoading);
                mDeviceArrayStatus.set(mDeviceConnectedAttemptPosition, currentConnectingDevice);
                mBtListAdapter.notifyDataSetChanged();
                updateUI();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancels both pending timeouts and drops the runnables and handler, so the next
     * startBluetoothTimeoutTimer builds fresh ones.
     */
    protected void clearTimeoutTimer() {
        if (null != mBluetoothTimoutHandler) {
            if (null != mBluetoothDiscoveryTimeoutTimer) {
                Log.d(TAG, "removing timer callbacks");
                mBluetoothTimoutHandler.removeCallbacks(mBluetoothDiscoveryTimeoutTimer);
                mBluetoothDiscoveryTimeoutTimer = null;
            }
            if (null != mBluetoothConnectionTimeoutTimer) {
                Log.d(TAG, "removing timer callbacks");
                mBluetoothTimoutHandler.removeCallbacks(mBluetoothConnectionTimeoutTimer);
                mBluetoothConnectionTimeoutTimer = null;
            }
            mBluetoothTimoutHandler = null;
        }
    }

    /**
     * With the state back at IDLE, a later onActivityCreated on this instance would trigger
     * discovery again.
     */
    private void reset() {
        mIsPaired = false;
        mIsShowProgress = false;
        mIsLoading = false;

        mBluetoothState = BluetoothState.IDLE;
        mIsPairingRequested = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimeoutTimer();
        reset();
        mBtListAdapter = null;
        if (mBtDevices != null) {
            mBtDevices.clear();
            mBtDevices = null;
        }
        if (mDeviceArrayStatus != null) {
            mDeviceArrayStatus.clear();
            mDeviceArrayStatus = null;
        }
    }

    /**
     * The id is remembered so onCreateView can restore the text after recreation; mtxtLog must
     * already exist.
     */
    private void updateMessage(int id) {
        mMsgId = id;
        mtxtLog.setText(getString(id));
    }


    /**
     * Interface containing methods to be implemented by activities
     */
    public interface IReceiverSelectionFragment {

        /**
         * Called from startedNewDiscovery.
         */
        void onBluetoothScanStarted();

        /**
         * Called from onPause.
         */
        void bluetoothOnPaused();

        /**
         * Called once a connection succeeds, before the buttons are switched.
         */
        void onConnectionDone();

        /**
         * Called from onCreateView whenever the view is rebuilt in the connected state.
         */
        void onConnected();

        /**
         * Called after the disconnect button's local teardown and when the connection timeout
         * fires.
         */
        void onDisconnect();

        /**
         * Asks the host to open the connection to the chosen, already bonded device.
         */
        void onBluetoothItemSelected(BluetoothDevice btDevice);

        /**
         * Called from the first onActivityCreated so the host can start discovery.
         */
        void onBluetoothFragmentAttached();

        void onBluetoothFragmentDettached();

        void alertUserForBluetoothDisconnect();

        /**
         * Receives every status message id when the host is QuickSetupActivity.
         */
        void updateMessage(int messageId);

        void showEnableBluetoothDialog();
    }


    /**
     * Builds the discovery timeout runnable once and reuses it. When it runs, it cancels discovery
     * if the adapter is still discovering, and in both branches finishes the discovery through
     * onDiscoveryFinished.
     */
    private void createDiscoveryRunnable() {
        if (null == mBluetoothDiscoveryTimeoutTimer) {
            mBluetoothDiscoveryTimeoutTimer = new Runnable() {
                @Override
                public void run() {
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (null != btAdapter && btAdapter.isDiscovering()) {
                        btAdapter.cancelDiscovery();
                        onDiscoveryFinished();
                        Log.d(TAG, "executing Bluetooth timer canceling the discovery due to timeout");
                    } else {
                            onDiscoveryFinished();
                    }
                }
            };
        }
    }

    /**
     * 4 × 60 × 1000 = 240,000 ms.
     */
    private static final int DISCOVERY_TIMEOUT = 4 * 60 * 1000; // 4 Minutes
    /**
     * 3 × 60 × 1000 = 180,000 ms.
     */
    private static final int CONNECTION_TIMEOUT = 3 * 60 * 1000; // 3 Minutes

    /**
     * Must run on a thread with a Looper, since the Handler is created here on first use; the
     * fragment's lifecycle and UI callbacks run on the main thread.
     */
    private void startBluetoothTimeoutTimer(BluetoothDevice btDevice, boolean isDiscovering) {
        //if isDiscovering is true start discovery timer, else start connection timer for the device
        if (null == mBluetoothTimoutHandler) {
            mBluetoothTimoutHandler = new Handler();
        }

        if (isDiscovering) {
            createDiscoveryRunnable();
            mBluetoothTimoutHandler.postDelayed(mBluetoothDiscoveryTimeoutTimer, DISCOVERY_TIMEOUT);
        } else {
            creatConnectionRunnable(btDevice);
            mBluetoothTimoutHandler.postDelayed(mBluetoothConnectionTimeoutTimer, CONNECTION_TIMEOUT);
        }
    }

    /**
     * Each call replaces the stored runnable. When it fires, it acts only if the state is still
     * CONNECTION_IN_PROGRESS, so an attempt that already connected or failed is left alone.
     * Otherwise it marks the row idle, clears the saved device, tells the host and returns to
     * DISCOVERY_COMPLETED.
     */
    protected void creatConnectionRunnable(final BluetoothDevice btDevice) {
        mBluetoothConnectionTimeoutTimer = new Runnable() {
            @Override
            public void run() {
                if (mBluetoothState == BluetoothState.CONNECTION_IN_PROGRESS) {
                    mIsShowProgress = false;
                    mIsLoading = false;
                    updateCurrentDevice(btDevice);
                    mAvailableDevicesListView.setEnabled(true);
                    updateStatusMessage(R.string.connection_with_the_receiver_failed);
                    clearDeviceInfo();
                    Log.d(TAG, "executing Bluetooth timer canceling the connection  with the receiver due to timeout");
                    if (mIReceiverSelectionFragmentDelegate != null) {
                        mIReceiverSelectionFragmentDelegate.onDisconnect();
                    }
                    //set the mBluetoothState
                    mBluetoothState = BluetoothState.DISCOVERY_COMPLETED;
                    mBtnScanDevices.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Ordered stages of the scan and connect flow; updateUI maps each stage to the visible
     * controls.
     */
    public enum BluetoothState {
        IDLE,
        DISCOVERY_IN_PROGRESS,
        DISCOVERY_COMPLETED,
        CONNECTION_IN_PROGRESS,
        CONNECTED;
    }

    /**
     * Compares the address with every bonded device's address; an empty address, a missing adapter
     * or an empty bonded set all give false.
     */
    private boolean isDevicePaired(String selectedDeviceAddress) {
        boolean pairedFlag = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice pairedDevice : pairedDevices) {
                    if (pairedDevice != null && !TextUtils.isEmpty(selectedDeviceAddress) && !TextUtils.isEmpty(pairedDevice.getAddress()) && pairedDevice.getAddress().equals(selectedDeviceAddress)) {
                        pairedFlag = true;
                        break;
                    }
                }
            }
        }
        return pairedFlag;
    }

    /**
     * Runs three seconds after a resume while pairing is pending. If the device is still not
     * bonded, it reports pairing failure and forgets the device. If it is bonded, it leaves the
     * state unchanged.
     */
    private Runnable delayPairingCheck = new Runnable() {
        @Override
        public void run() {
            if (mCurrentPairingDevice != null) {
                boolean isPaired = isDevicePaired(mCurrentPairingDevice.getAddress());
                Log.i(TAG, "pairing status of device during onresume:" + isPaired);
                LogWriter.getInstance().writeLog(TAG, "pairing status of device during onresume: " + isPaired + "r\n");
                if (!isPaired) {
                    Log.i(TAG, "setting status to failure during bonding");
                    LogWriter.getInstance().writeLog(TAG, "setting status to failure during bonding");
                    onPairingFailed(mCurrentPairingDevice);
                    mCurrentPairingDevice = null;
                }
            }
        }
    };

   @Override
    void pairingInProgress() {
    }

    @Override
    public void startDiscoveryProcess(){
        if (mBtDevices != null)
            mBtDevices.clear();
        super.startDiscoveryProcess();
    }


    /**
     *
     * @param messageId, update the status/error messages through primary activity
     */
    public void updateStatusMessage(int messageId){
        Activity activity = getActivity();
        if(activity instanceof QuickSetupActivity){
            mIReceiverSelectionFragmentDelegate.updateMessage(messageId);
        }else{
            updateMessage(messageId);
        }
    }

    public BluetoothState getBluetoothState(){
        return mBluetoothState;
    }



    /**
     * Only sets visibility from mBluetoothState; IDLE leaves all three controls untouched. The
     * widgets must already be inflated.
     */
    private void updateUI(){
        switch(mBluetoothState){
            case IDLE: break;
            case DISCOVERY_IN_PROGRESS:
                mRefreshProgress.setVisibility(View.VISIBLE);
                mBtnScanDevices.setVisibility(View.GONE);
                mBtnDisconnectDevice.setVisibility(View.GONE);
                break;
            case DISCOVERY_COMPLETED:
                mRefreshProgress.setVisibility(View.GONE);
                mBtnScanDevices.setVisibility(View.VISIBLE);
                mBtnDisconnectDevice.setVisibility(View.GONE);
                break;
            case CONNECTION_IN_PROGRESS:
                mRefreshProgress.setVisibility(View.GONE);
                mBtnScanDevices.setVisibility(View.GONE);
                mBtnDisconnectDevice.setVisibility(View.GONE);
                break;
            case CONNECTED:
                mRefreshProgress.setVisibility(View.GONE);
                mBtnScanDevices.setVisibility(View.GONE);
                mBtnDisconnectDevice.setVisibility(View.VISIBLE);
                break;
            default: break;
        }
    }
}
