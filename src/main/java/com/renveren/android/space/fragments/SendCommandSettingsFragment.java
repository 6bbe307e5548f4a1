/*
 * Lets the user type a list of commands, hands them to GpsService through startService intents,
 * and shows the reply the service writes to a file. OK checks that the text is not blank, clears
 * the old reply, starts the send, and swaps OK for Cancel with a progress bar. Cancel asks the
 * service to interrupt. The outcome arrives as a broadcast to ConfigReceiver, which restores the
 * controls, reads and deletes the output file, and alerts on interruption or an empty reply.
 * Between onStart and onStop the fragment is bound to the service so it can tell whether a send is
 * already running; mIsRegistered tracks receiver registration across the lifecycle callbacks.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.mobilemapper300.GpsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class SendCommandSettingsFragment extends Fragment {

    private static final String TAG = "SendCommandSettings";
    /**
     * Screen-dim wake lock, acquired in onCreate and onResume and released in onPause; it is not
     * reference-counted, so one release undoes any number of acquires.
     */
    private PowerManager.WakeLock wakeLock;

    private TextView mResponseTxt = null;
    ConfigReceiver mConfigReceiver = null;
    /**
     * True while mConfigReceiver is registered with the activity; it makes register and unregister
     * safe to call repeatedly.
     */
    boolean mIsRegistered = false;

    private ProgressBar mRefreshProgress = null;
    private String[] mList = null;

    private Button mBtnCancel = null;
    private Button mBtnOk = null;

    private EditText mEdittxtCommand = null;

    private boolean mFlagCloseFragment = false;

    /**
     * Set once the bind completes and cleared on disconnect; it is only read inside
     * onServiceConnected.
     */
    private GpsService mBoundService = null;
    /**
     * Set right after bindService in onStart so that onStop unbinds only after a bind.
     */
    private boolean mBound = false;

    public static SendCommandSettingsFragment getInstance() {
        return new SendCommandSettingsFragment();
    }

    public SendCommandSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setRetainInstance(false);

        // Pan mode moves the window so the focused field stays visible, instead of resizing the
        // layout when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (null != wakeLock && wakeLock.isHeld())
            wakeLock.release();
        final PowerManager powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GNSSLoader:FirmwareLoadingFragment");
        // Not reference-counted, so the extra acquire in onResume after this one is still undone
        // by the single release in onPause.
        this.wakeLock.setReferenceCounted(false);
        this.wakeLock.acquire();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_send_commands, container, false);

        mEdittxtCommand = (EditText) v.findViewById(R.id.txtCommand);
        mResponseTxt = (TextView) v.findViewById(R.id.txtResponse);
        mBtnCancel = (Button) v.findViewById(R.id.btnCancel);
        mBtnOk =(Button) v.findViewById(R.id.btnOk);

        mConfigReceiver = new ConfigReceiver();
        // Calling this here and again in onResume registers only once, because the method returns
        // early while mIsRegistered is true.
        registerForBluetoothBroadcasts();

        mRefreshProgress = (ProgressBar) v.findViewById(R.id.refresh_progress);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a request: OK comes back when the INTERRUPTED broadcast reaches
                // ConfigReceiver, which restores the buttons.
                InterruptSendCommand();
                mBtnCancel.setVisibility(View.GONE);
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only text does nothing, so no empty command list reaches the
                // service.
                if(checkListCommands()){
                    // Clear prev result
                    mResponseTxt.setText("");
                    // Send it
                    SendCommand();
                    // Replace button OK to button Cancel
                    mBtnCancel.setVisibility(View.VISIBLE);
                    mBtnOk.setVisibility(View.GONE);
                    mRefreshProgress.setVisibility(View.VISIBLE);
                }
            }
        });

        return v;
    }

    /**
     * Returns true only when the field holds non-whitespace text; for example "  " trims to "" and
     * gives false. onServiceConnected also uses this to decide how to set up the controls.
     */
    boolean checkListCommands() {
        String commandString = mEdittxtCommand.getText().toString();
        commandString = commandString.trim();

        if (commandString.isEmpty() == true) { return false; }

        return true;
    }


    /**
     * Sends the untrimmed text as one extra together with the command selector; no result comes
     * back here, since the outcome arrives later as a broadcast.
     */
    void SendCommand() {
        Intent intent = new Intent( this.getActivity(), GpsService.class );
        // Specify command to gpsService
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SEND_LIST_COMMANDS );
        // Pass list of command
        intent.putExtra("com.renveren.mobilemapper300.LIST_COMMANDS", this.mEdittxtCommand.getText().toString() );

        // Start command
        getActivity().startService(intent);
    }

    void InterruptSendCommand() {
        Intent intent = new Intent(this.getActivity(), GpsService.class);

        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_INTERRUPT_SEND_COMMAND);

        getActivity().startService(intent);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Clears the application-wide connection-in-progress flag once the hosting activity has
        // been created.
        SpaceApplication.INSTANCE.setConnectionInProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        registerForBluetoothBroadcasts();
        wakeLock.acquire();
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);


    }

    @Override
    public void onDetach( ) {
        super.onDetach();

        if( mIsRegistered ) {
            unRegisterForBroadcasts();
            mConfigReceiver = null;
        }


    }

    @Override
    public void onPause(){
        Log.d(TAG, "onPause");
        super.onPause();
        // While a command runs (OK hidden) the receiver stays registered, so its reply is shown
        // even when it comes while the screen is left.
        if( mIsRegistered && mBtnOk.getVisibility() == View.VISIBLE ) {
            unRegisterForBroadcasts();
            mConfigReceiver = null;
        }
        // Releases fully whatever number of acquires preceded it, because the lock is not
        // reference-counted.
        wakeLock.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Covers the case where onPause left the receiver registered because a command was still
        // running.
        if( mIsRegistered ) {
            unRegisterForBroadcasts();
            mConfigReceiver = null;
        }

        if (null != wakeLock && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Handles all three registered actions alike for the controls; only the interruption action
     * changes which alert is shown.
     */
    private class ConfigReceiver extends BroadcastReceiver {
        private final static String TAG = "ConfigReceiver";

        private HashMap<String, Integer> mTexts = new HashMap<String, Integer>();

        ConfigReceiver() {
            mTexts.put("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS", R.string.command_sending_is_interrupted);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "BroadCast Recieved\n");
            onReceiveConfigBroadcast(intent);
        }

        protected void onReceiveConfigBroadcast(Intent intent) {
            String recievedIntent = intent.getAction();
            String message;

            // Any reply ends the waiting state and re-enables OK and the command field, which
            // onServiceConnected may have disabled.
            mRefreshProgress.setVisibility(View.INVISIBLE);
            mBtnCancel.setVisibility(View.GONE);
            mBtnOk.setVisibility(View.VISIBLE);
            mBtnOk.setEnabled(true);
            mEdittxtCommand.setEnabled(true);

            String fileOutput = intent.getStringExtra("com.renveren.mobilemapper300.PARAMETER_NAME_OUTPUT_FILE");

            // Gets the file's byte length when the path lies in Downloads, otherwise 0; for
            // example a 120-byte log returns 120 and fills the response view.
            int out = showOutputFile(fileOutput);

            // Interruption takes priority, so an interrupted send with empty output shows only the
            // interruption alert.
            if (recievedIntent.compareTo("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS") == 0) {
                message = getString(R.string.command_sending_is_interrupted);
                showAlertDialog(message.subSequence(0, message.length()), R.string.alert);
            }
            else if (out == 0) {
                message = getString (R.string.no_response);
                showAlertDialog(message.subSequence(0, message.length()), R.string.alert);
            }
        }
    }

    private void registerForBluetoothBroadcasts() {

        // Recreates the receiver when an earlier unregister set it to null.
        if (mIsRegistered == false) {
            if (mConfigReceiver == null) {
                mConfigReceiver = new ConfigReceiver();
            }

            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction("com.renveren.mobilemapper300.SUCCESSFULLY_SEND_CONFIG_FILE");
            theFilter.addAction("com.renveren.mobilemapper300.NAKED_COMMAND");
            theFilter.addAction("com.renveren.mobilemapper300.INTERRUPTED_SEND_COMMANDS");

            getActivity().registerReceiver(mConfigReceiver, theFilter);
            mIsRegistered = true;
        }
    }

    private void unRegisterForBroadcasts() {

        // Exceptions from unregisterReceiver are logged and swallowed, and the flag is cleared
        // either way so that a later register call registers again.
        if ((mConfigReceiver != null) && (mIsRegistered == true)) {
            try {
                getActivity().unregisterReceiver(mConfigReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "unRegBroadcasts exception " + e.getMessage());
            }
            mIsRegistered = false;
        }
    }

    protected void showAlertDialog( int message, int title ) {

        AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setMessage( message )
                .setTitle(title)
                .show();
    }

    /**
     * Text overload used by ConfigReceiver; the int overload above takes a string resource id
     * instead.
     */
    protected void showAlertDialog( CharSequence message, int title) {

        AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setMessage( message )
                .setTitle(title)
                .show();
    }

    /**
     * Reads the whole file into one buffer sized from its length and shows it followed by two
     * blank lines. The return value is the file length once the path passes the Downloads check,
     * so a missing file gives 0 (length is 0 and opening fails), and the same is true for a path
     * outside Downloads.
     */
    private int showOutputFile(String fileOutput) {
        File file = null;
        FileInputStream f = null;
        int size = 0;
        try {
            file = new File(fileOutput);
            // Only a log in the Download folder, where the service writes it, is read and deleted.
            if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalFile()
                    .equals(file.getCanonicalFile().getParentFile()))
                return 0;
            // Taken before the file is opened, so a later read failure still returns this length.
            size = (int) file.length();
            f = new FileInputStream(file);

            byte[] fileBuffer = new byte[size];

            f.read(fileBuffer);
            // Decodes with the platform default charset.
            String lines = new String(fileBuffer);
            mResponseTxt.setText( lines + "\n\n");

        } catch (FileNotFoundException ex) {
        } catch (IOException e) {
        } finally {
            // The file is only deleted once it has been opened
            try {
                if (f != null) {
                    f.close();
                    // Deleted only after closing, so each reply's log is shown once.
                    if (file != null) file.delete();
                }
            } catch (IOException e) {
            }
        }
        return size;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart called");
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives
        // asynchronously in mConnection.
        getActivity().bindService(new Intent(getActivity(), GpsService.class), mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop called");
        if (mBound) {
            Log.i(TAG, "Unbinding service connection");
            getActivity().unbindService(mConnection);
            mBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Three cases decide the controls. If a send is running and the field is empty, as after
        // the view is recreated, OK and the field are disabled. If a send is running and text is
        // present, the progress bar is shown and OK hidden, with Cancel shown unless an interrupt
        // is already pending. With no send running, OK and the field are enabled.
        public void onServiceConnected(ComponentName className, IBinder service) {

            if (service != null)
            {
                mBoundService = ((GpsService.GpsBinder)service).getService();

                boolean bFlagRunningConfigFile = mBoundService.isRunningConfigFile();

                // check that send config file is in progress
                if (bFlagRunningConfigFile && checkListCommands() == false ) {
                    mBtnOk.setEnabled(false);
                    mEdittxtCommand.setEnabled(false);
                } else if (bFlagRunningConfigFile) {
                    mRefreshProgress.setVisibility(View.VISIBLE);
                    mBtnOk.setVisibility(View.GONE);

                    if (mBoundService.getFlagInterruptSendConfigFile() == false)
                        mBtnCancel.setVisibility(View.VISIBLE);
                    else
                        mBtnCancel.setVisibility(View.GONE);
                } else {
                    mBtnOk.setEnabled(true);
                    mEdittxtCommand.setEnabled(true);
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mBoundService = null;
        }
    };

    /*
 * Restore all outputs
 */
    void restoreAllOutput() {
        Intent intent = new Intent( this.getActivity(), GpsService.class );
        // Only the command selector is sent; nothing here waits for or handles a reply.
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_RESTORE_ALL_OUTPUT );
        getActivity().startService(intent);
    }

	/* 
	 * Disable all outputs
	 */
    void disableAllOutput() {
        Intent intent = new Intent( this.getActivity(), GpsService.class );
        // Same one-way pattern as restoreAllOutput, with a different command selector.
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_DISABLE_ALL_OUTPUT );
        getActivity().startService(intent);
    }

}
