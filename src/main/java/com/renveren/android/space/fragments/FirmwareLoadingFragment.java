/*
 * Lists the .tar files in the public Downloads directory and lets the user pick one to load into
 * the receiver through GpsService. Each action is sent as a startService intent carrying a command
 * code and extras. A private BroadcastReceiver applies the service's replies to the UI: progress
 * percent, transfer result code, upgrade end and upload failure. The flow is: select a row, press
 * OK to send the antenna name and the file path, then on a NO_ERROR result request post-upgrade
 * configuration and wait for the end or fail broadcast. mNameFile, mSelectedPosition and
 * mDisableExit are shared between the click handlers and the receiver, and mDisableExit blocks
 * back navigation while a transfer runs.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.mobilemapper300.Gps;
import com.renveren.mobilemapper300.GpsService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

/**
     * Fragment Firmware Loading
 */
public class FirmwareLoadingFragment extends Fragment {
    private final String TAG = "FirmwareLoadingFragment";
    private ListView mListView = null;
    FirmwareLoadingReceiver mFirmwareLoadingReceiver = null;
    /**
     * Tracks whether mFirmwareLoadingReceiver is currently registered, so repeated register and
     * unregister calls from several lifecycle callbacks become no-ops instead of
     * double-registering.
     */
    boolean mIsRegistered = false;
    private ProgressBar mRefreshProgress = null;
    private ProgressBar mRefreshProgress_2 = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * Bare file names without directory, also read directly by the adapter's getView, so it must
     * stay the same array the adapter was built with.
     */
    private String[] mList = null;
    private TextView selection;
    private ImageButton mBtnOk = null;
    private Button mBtnCancel = null;
    private String mNameFile=null;
    /**
     * Downloads path ending in a slash; joined with mNameFile to give the full path for the
     * transfer command.
     */
    private String mDirFile=null;
    /**
     * Index of the highlighted row; -1 means nothing is highlighted.
     */
    int mSelectedPosition=-1;
    /**
     * True from OK press until a failing result, UPLOAD_FAIL or UPGRADE_FIRMWARE_IS_END arrives;
     * while set, onBackPressed does nothing and onPause keeps the receiver registered.
     */
    boolean mDisableExit = false;

    ArrayAdapter<String> adapter = null;
    public static FirmwareLoadingFragment getInstance() {
        return new FirmwareLoadingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the wake lock, the receiver and mDisableExit
        // persist through a rotation mid-transfer.
        setRetainInstance(true);

        final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FirmwareLoadingFragment");
        // Not reference counted, so the acquire on every onResume is undone by the single release
        // in onDestroy.
        wakeLock.setReferenceCounted(false);
        // Paired with fixStatusAntenna(true) in onDestroy, so the status is fixed only while this
        // screen exists.
        fixStatusAntenna(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_firmware_loading, container, false);
        mListView = (ListView)v.findViewById(R.id.listView1);
        final String extern= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        mDirFile=extern+"/";
        mList=findFiles(extern,".tar");
        // With no matches, a single empty entry is shown; the click handler ignores empty names,
        // so this row cannot be selected.
        if (mList==null) {
            mList=new String[1];
            mList[0]="";
        }
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.config_name, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View target = convertView;
                // Reuses the recycled row when there is one; text and background are always reset
                // because a recycled row may carry the previous row's highlight.
                if (convertView == null) {
                    target = (LayoutInflater.from(getContext())
                            .inflate(R.layout.config_name, null));
                }
                ((TextView) target.findViewById(R.id.textViewConfig)).setTextColor(Color.BLACK);
                ((TextView) target.findViewById(R.id.textViewConfig)).setText(mList[position]);
                if(mSelectedPosition == position){
                    target.setBackgroundColor(0xff005288);
                }else{
                    target.setBackgroundColor(0x00000000); //transparent
                }
                return target;
            }
        };
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Selection is refused while the receiver is disconnected, so OK never becomes
                // visible in that state.
                if (!SpaceApplication.INSTANCE.isConnected()) {
                    showAlertDialog(R.string.receiver_is_disconnected, R.string.alert);
                } else {
                    String selFile = (String)(parent.getAdapter().getItem(position));
                    if (!selFile.isEmpty()){
                        mNameFile=selFile;
                        mBtnOk.setVisibility(View.VISIBLE);
                        mSelectedPosition = position;
                        // Redraws the rows so getView moves the highlight to the new
                        // mSelectedPosition.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mBtnOk =(ImageButton) v.findViewById(R.id.imagebtn_Ok);
        mBtnCancel =(Button) v.findViewById(R.id.btnCancel);

        mFirmwareLoadingReceiver = new FirmwareLoadingReceiver();
        // The first registration happens here because the receiver object is created only in this
        // method; the later calls in onStart and onResume find it already registered.
        registerForBluetoothBroadcasts();

        mRefreshProgress = (ProgressBar) v.findViewById(R.id.refresh_progress);
        mRefreshProgress_2 = (ProgressBar) v.findViewById(R.id.refresh_progress_2);
        //================================================
        mBtnOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vr) {
                mRefreshProgress.setVisibility(ProgressBar.VISIBLE);
                mListView.setEnabled(false);
                mRefreshProgress.setProgress(0);
                // Swaps OK for Cancel and locks the list, so the selected file cannot change
                // during the transfer.
                mBtnOk.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.VISIBLE);
                mDisableExit = true;
                // The antenna name is sent before the file path command.
                sendExternalAntennaName();
                sendNameFileForTransfer();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View vr) {
                interruptTransferFirmwareLoadingFile();
                mBtnCancel.setVisibility(View.INVISIBLE);
                mBtnOk.setVisibility(View.VISIBLE);
                // OK stays visible but disabled after cancel; it is re-enabled when a failing
                // result or UPLOAD_FAIL broadcast arrives, and mDisableExit stays true until then.
                mBtnOk.setEnabled(false);
            }
        });

        mListView.setEnabled(true);
        return v;
    }

    void sendNameFileForTransfer() {
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_SEND_FIRMWARE_LOADING_FILE);
        // For example, a Downloads path plus "/" and "fw.tar" gives that path ending in "/fw.tar".
        it.putExtra("com.renveren.mobilemapper300.FULL_NAME_FIRMWARE_LOADING_FILE", mDirFile+mNameFile);
        getActivity().startService(it);
    }

    void WaitingSendUpgrade() {
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_WAITING_END_UPGRADE);
        getActivity().startService(it);
    }

    void interruptTransferFirmwareLoadingFile() {
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_INTERRUPT_TRANSFER_FIRMWARE_LOADING_FILE);
        getActivity().startService(it);
    }

    void setDefaultBauDrate() {
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_SET_DEFAULT_BAUD_RATE_MB2);
        getActivity().startService(it);
    }

    void upgradeFirmware(){
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_UPGRADE_FIRMWARE);
        it.putExtra("com.renveren.mobilemapper300.SHORT_NAME_FIRMWARE_LOADING_FILE", mNameFile);
        getActivity().startService(it);
    }

    void fixStatusAntenna(boolean status){
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_FIX_STATUS_ANTENNA);
        it.putExtra("com.renveren.mobilemapper300.FIX_STATUS_ANTENNA",status);
        getActivity().startService(it);
    }
    void configurationMb2AfterUpgrade() {
        int sbasData=0;
        int lbandData=0;
        // Maps the stored correction type to two 0/1 flags: DIP, SBAS and NTRIP set sbasData to 1,
        // RTX and TRS L-band set lbandData to 1, and any other type leaves both at 0.
        switch (PreferenceStore.getSelectedCorrectionType (getActivity())) {
            case Constants.SELECTED_DIP:
            case Constants.SELECTED_SBAS:
                sbasData=1;
                break;
            case Constants.SELECTED_RTX_LBAND:
            case Constants.SELECTED_TRS_LBAND:
                lbandData=1;
                break;
            case Constants.SELECTED_NTRIP:
                sbasData=1;
                break;
        }
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_CONFIGURATION_MB2_AFTER_UPGRADE);
        it.putExtra("com.renveren.mobilemapper300.SBAS_DATA",sbasData);
        it.putExtra("com.renveren.mobilemapper300.LBAND_DATA",lbandData);
        it.putExtra("com.renveren.mobilemapper300.SHORT_NAME_FIRMWARE_LOADING_FILE", mNameFile);
        getActivity().startService(it);
    }
    /**
     * Returns only the names of entries in path whose name ends with ext, ignoring case, in the
     * order File.listFiles gives them; returns null rather than an empty array when nothing
     * matches.
     */
    public static String[] findFiles(String path, String ext) {
        String [] res=null;
        File root=new File(path);

        if ( !root.exists() ) {
            return null;
        }

        File [] files=root.listFiles(new CheckFilenameFilter(ext));
        // listFiles returns null when path is not a directory or cannot be read, so that case also
        // gives null.
        if ( files==null || files.length == 0 ) {
            return null;
        }

        res=new String[files.length];
        for(int idx=0;idx<files.length;idx++) {
            File file=files[idx];
            res[idx]=file.getName();
        }

        return res;
    }

/**
 * Matches by suffix only, so "FW.TAR" passes for ".tar", and so would a directory whose name ends
 * that way.
 */
public static class CheckFilenameFilter implements FilenameFilter
    {
        private String ext;

        public CheckFilenameFilter(String extension)
        {
            ext = extension.toLowerCase();
        }

        public boolean accept(File dir, String name)
        {
            return (name.toLowerCase().endsWith(ext));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Clears the application-wide connection-in-progress flag once the hosting activity
        // exists.
        SpaceApplication.INSTANCE.setConnectionInProgress(false);
     }

    // ======================================================================================
    @Override
    public void onResume() {
        Log.d(TAG, "OnResume");

        // Keeps the screen from fully sleeping while this screen is in the foreground.
        wakeLock.acquire();
        super.onResume();
        registerForBluetoothBroadcasts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterForBroadcasts();
        // With the receiver nulled, registerForBluetoothBroadcasts does nothing until a new view
        // is created.
        mFirmwareLoadingReceiver = null;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // While a transfer runs the receiver stays registered, so its result is seen even when
        // it comes while the screen is left; otherwise it is registered again on resume.
        if (!mDisableExit)
            unRegisterForBroadcasts();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        wakeLock.release();
        // Releases the wake lock and restores the antenna status set to false in onCreate.
        fixStatusAntenna(true);
        if (mIsRegistered) {
            unRegisterForBroadcasts();
            mFirmwareLoadingReceiver = null;
        }
    }

    // ======================================================================================
    private void registerForBluetoothBroadcasts() {
        // Needs a non-null receiver and no current registration; the five actions listed are the
        // ones onReceiveConfigBroadcast handles or ignores.
        if (mFirmwareLoadingReceiver != null && !mIsRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED");
            filter.addAction("com.renveren.mobilemapper300.RESULT_CODE_WORK");
            filter.addAction("com.renveren.mobilemapper300.UPGRADE_FIRMWARE_IS_END");
            filter.addAction("com.renveren.mobilemapper300.UPLOAD_FAIL");
            filter.addAction("com.renveren.mobilemapper300.UPLOAD_BEGIN");

            getActivity().registerReceiver(mFirmwareLoadingReceiver, filter);
            mIsRegistered = true;
        }
    }

    private void unRegisterForBroadcasts() {
        if (mFirmwareLoadingReceiver != null && mIsRegistered) {
            // Any exception from unregisterReceiver is logged and swallowed, and the flag is still
            // cleared so state does not stay stuck as registered.
            try {
                getActivity().unregisterReceiver(mFirmwareLoadingReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "unRegBroadcasts exception "+e.getMessage());
            }
            mIsRegistered = false;
        }
    }

    /**
     * Shows an alert whose message is a string resource; the overload below takes literal text.
     */
    protected void showAlertDialog(int msgRid, int titleRid) {
        AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setMessage(msgRid)
                .setTitle(titleRid)
                .show();
    }

    protected void showAlertDialog(CharSequence msg, int titleRid) {
        AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setMessage(msg)
                .setTitle(titleRid)
                .show();
    }

    /**
     * Turns a transfer error code into the text for the alert; NO_ERROR gives an empty string.
     */
    String getError(Gps.ErrorTransferFileData et) {
        String mess="";
        switch (et) {
            case BAD_COMMAND:
                mess ="Bad command";
                break;
            case OPEN_FAILED:
                mess = "Open Failed";
                break;
            case CLOSE_FAILED:
                mess = "Close Failed";
                break;
            case BAD_CHECKSUM:
                mess = "Bad checksum";
                break;
            case FILE_NOT_OPENED:
                mess = "File not opened";
                break;
            case MEMORY_FULL:
                mess ="Memory full";
                break;
            case BAD_FILE_POSITION:
                mess ="Bad file position";
                break;
            case FORCED_TO_CLOSE:
                mess ="Forced to close";
                break;
            case NO_ERROR:
                break;
            case OPEN_FAILED_INPUT_FILE:
                mess ="Open failed input file";
                break;
            case FAIL_READ_INPUT_FILE:
                mess ="Fail read input file";
                break;
            case INTERRUPTED_PROCESS:
                mess = "Interrupted process";
                break;
            // The retry-limit case shares the "Unknown error" text.
            case EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS:
            case UNKNOWN_ERROR:
                mess = "Unknown error";
                break;
        }
        return  mess;
    }
    // ======================================================================================
    private class FirmwareLoadingReceiver extends BroadcastReceiver {
        private static final String TAG = "FirmwareLoadingReceiver";

        private HashMap<String, Integer> mTexts = new HashMap<String, Integer>();
        FirmwareLoadingReceiver() {

        }

      @Override
      public void onReceive(Context context, Intent intent) {
            onReceiveConfigBroadcast(intent);
      }

        protected void onReceiveConfigBroadcast(Intent intent) {
            if (intent.getAction().equals("com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED")) {
                int i = intent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_PERCENTAGE_OF_WORK_PERFORMED", 0);
                String st =String.format("Percent work %d",i);
                // The percent is written to the first progress bar unchanged; the formatted text
                // is not shown.
                mRefreshProgress.setProgress(i);
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.RESULT_CODE_WORK")) {
                int i = intent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK",0);
                // The extra is an enum ordinal; for example 0 maps to the first declared constant,
                // and values outside the enum are logged and dropped.
                Gps.ErrorTransferFileData[] codes = Gps.ErrorTransferFileData.values();
                if (i < 0 || i >= codes.length) {
                    Log.w(TAG, "Unexpected result code " + i);
                    return;
                }
                Gps.ErrorTransferFileData et = codes[i];
                // On success the transfer is done but the upgrade is not, so the second progress
                // bar takes over, OK stays disabled and mDisableExit stays true.
                if(et == Gps.ErrorTransferFileData.NO_ERROR){
                    mBtnCancel.setVisibility(View.INVISIBLE);
                    mBtnOk.setVisibility(View.VISIBLE);
                    mBtnOk.setEnabled(false);
                    mRefreshProgress.setVisibility(View.INVISIBLE);
                    mRefreshProgress_2.setVisibility(View.VISIBLE);
                    // Asks the service to configure the receiver with the correction flags and the
                    // file name.
                    configurationMb2AfterUpgrade();
                }else {
                    mBtnOk.setVisibility(View.VISIBLE);
                    mBtnOk.setEnabled(true);
                    mRefreshProgress.setVisibility(View.INVISIBLE);
                    mBtnCancel.setVisibility(View.INVISIBLE);
                    mListView.setEnabled(true);

                    String st =String.format(" Transfer code error %s",et.name());
                    Log.d(TAG,st);
                    String ss=getError(et);
                    showAlertDialog(ss.subSequence(0,ss.length()), R.string.alert);
                    // Exit is allowed again and the service is asked to delete the failed file by
                    // its short name.
                    mDisableExit = false;
                    deleteFirmwareFile(mNameFile);
                }
            } else if (intent.getAction().equals("com.renveren.mobilemapper300.UPGRADE_FIRMWARE_IS_END")) {
                mBtnOk.setVisibility(View.INVISIBLE);
                mBtnOk.setEnabled(true);
                mListView.clearFocus();
                // Clears the highlight; OK is hidden until a new row is clicked.
                mSelectedPosition = -1;
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                mRefreshProgress_2.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.INVISIBLE);
                mListView.setEnabled(true);
                showAlertDialog("Upgrade firmware is OK", R.string.alert);
                mDisableExit = false;
            }else if (intent.getAction().equals("com.renveren.mobilemapper300.UPLOAD_FAIL")) {
                mBtnOk.setVisibility(View.VISIBLE);
                mBtnOk.setEnabled(true);
                mRefreshProgress_2.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.INVISIBLE);
                mListView.setEnabled(true);
                showAlertDialog("Transfer firmware file fails", R.string.alert);
                // As with a failing result code, the file named by mNameFile is deleted on the
                // receiver side.
                deleteFirmwareFile(mNameFile);
                mDisableExit = false;
            }
        }
    }

    // ======================================================================================
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Re-registers after onPause unregistered the receiver when no transfer was running.
        registerForBluetoothBroadcasts();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Ignored during a transfer; otherwise the activity handles back, the receiver is
        // unregistered and the activity is finished.
        if(mDisableExit == false) {
           getActivity().onBackPressed();
            if (mIsRegistered) {
                unRegisterForBroadcasts();
                mFirmwareLoadingReceiver = null;
            }
            getActivity().finish();
        }
    }
    public void deleteFirmwareFile(String nameFirmware){
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_DELETE_MB2_FILE);
        // The short firmware name is sent under the SHORT_NAME_ATL_LOG key with the delete
        // command.
        it.putExtra("com.renveren.mobilemapper300.SHORT_NAME_ATL_LOG", nameFirmware);
        getActivity().startService(it);
    }
    public void sendExternalAntennaName() {
        // Reads the stored external antenna name from preferences and passes it as sent.
        final String externalAntennaName = PreferenceStore.getExternalAntennaName(getActivity());
        Intent it = new Intent(getActivity(), GpsService.class);
        it.putExtra("com.renveren.mobilemapper300.COMMAND",
                GpsService.COMMAND_SEND_EXTERNAL_ANTENNA_NAME);
        it.putExtra("com.renveren.mobilemapper300.EXTERNAL_NAME_ANTENNA", externalAntennaName);
        getActivity().startService(it);
    }
}
