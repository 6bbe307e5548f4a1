/*
 * Runs one connection to a GNSS receiver reached through BluetoothSocketExt, which may be a
 * Bluetooth link or a serial interface. runBase reconnects in a loop, and on the first connection
 * after construction it detects the receiver's command set and starts the configuration on a
 * helper thread. It then reads the stream byte by byte, handing each byte to the ATL file writer,
 * the AtomDecoder and the Gps parser, and publishes each completed fix as a mock location, a
 * ResultReceiver callback and a local broadcast. The command list is a static field shared by all
 * instances. Requests made before it exists are stored as postponed operations and sent during the
 * first configuration. The query, recording and firmware methods are called from other threads and
 * wait on mGps for replies, which are parsed from the bytes that the read loop feeds it.
 */
package com.renveren.mobilemapper300;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import com.teltelio.sbas.GNSSJni;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The thread's body is run(), and interrupting the thread is the only way runBase leaves its
 * reconnect loop.
 */
public class GpsThread extends Thread {

    private static final String TAG = "GpsThread";
    private static final String IOEXCEPTION = "IOException";
    private static final String NULL_POINTER_EXCEPTION = "Null Pointer Exception";
    private static final String PASHR_PRT = "$PASHR,PRT,";
    private static final String SATELLITES = "satellites";

    /**
     * Pause in milliseconds placed after most commands and before a reply reader starts, so that
     * consecutive commands reach the receiver apart.
     */
    public static final int TIMEOUT = 		100;
    public static final int MAX_SIZE_ASHTECH_COMMAND = 		1024;

    /**
     * Silence limit in milliseconds once the stream has delivered at least one byte; if it passes
     * with no byte, the connection is reported as lost and runBase reconnects.
     */
    public static final int	MAX_TIME_WAITING_SYMBOL = 8000;
    /**
     * Used instead of the limits above on a serial interface, so the silence counter effectively
     * never passes the limit there.
     */
    public static final int	MAX_TIME_WAITING_SYMBOL_OFF = Integer.MAX_VALUE;
    /**
     * Longer silence limit that applies right after a connect, before the first byte arrives.
     */
    public static final int	MAX_TIME_WAITING_FIRST_SYMBOL_AFTER_CONNECT = 20000;
    public static final int	MAX_TIME_WAITING_FIRST_SYMBOL_AFTER_CONNECT_OFF = Integer.MAX_VALUE;

    private static String mInternalAntennaNameSP20 = "SPPSP20";
    private static String mInternalAntennaNameTDC150 = "TRMTDC150";
    private static String mReceiverNameSP20 = "SPECTRA SP20";
    private static String mReceiverNameTDC150 = "SPECTRA TDC150";

    /**
     * Written by other threads to stop sendConfigFile; it is checked after every byte read from
     * the script and after every second of a "wait" line.
     */
    private	volatile boolean mFlagInterruptedSendConfigFile = false;
    private boolean mUseReflectMethod = false;
    /**
     * When false, the read loop keeps resetting its silence counter, so a quiet link is not
     * reported as lost.
     */
    volatile boolean mEnableRestoreBluetoothConnection = true;

    /**
     * Parser for received bytes and holder of the answers that the query methods wait for; created
     * in both constructors.
     */
    private Gps mGps;
    /**
     * Sent to the receiver in firstSettingCommands only on a serial interface and only when not
     * empty.
     */
    private String mSaveExternalAntennaName = "";

    private boolean mMockLocation = false;
    /**
     * Stays null with the three-argument constructor, in which case no mock provider is registered
     * or updated.
     */
    private LocationManager mLocationManager;
    /**
     * Thread running firstSettingCommands after the first connect; while it is alive, the read
     * loop does not count silence.
     */
    private Thread mInitialMessagesThread = null;
    private GpsBroadcast mGpsBroadcast;
    volatile boolean mIsRecordingTrotter = false;
    volatile boolean mIsAtlDataOutput = false;
    volatile boolean mIsNmeaDataOutput = false;
    volatile boolean mStatusUseHalfPole = true;

    /**
     * Address handed to every new BluetoothSocketExt built by createBluetoothSocket.
     */
    private String mBlutoothAddress = null;
    /**
     * Replaced on every pass of the reconnect loop; it is null between closeBluetoothSocket and
     * createBluetoothSocket.
     */
    private BluetoothSocketExt mBluetoothSocketExt = null;
    /**
     * Receives every byte read from the receiver, including bytes drained by
     * clearBufferInputStream; the recording methods open and close its file.
     */
    public FileOutputStreamExt mFileOutputStreamExt = new FileOutputStreamExt();

    /**
     * Output for raw data opened by enableRawDataRecordingTrotter and closed by
     * disableRawDataRecordingTrotter; the AtomDecoder created in runBase writes to it.
     */
    public RawDataUdpSocket mRawDataUdpSocket = new RawDataUdpSocket();
    /**
     * Created at the start of runBase, so clearBufferInputStream and the read loop can only feed
     * it after that point.
     */
    AtomDecoder mAtom = null;

    private boolean mPrefStatusBluetoothConnection = false;
    /**
     * Name under which the mock test provider is added, updated and removed, and the provider name
     * of the reused Location object.
     */
    String mProviderName = LocationManager.GPS_PROVIDER;
    long mPrefTimeCheckRtxSubscription = 0;
    static final int INTERVAL_CHECK_RTX_SUBSCRIPTION_EXPIRES = 60 * 60 * 1000; // 60 min

    /**
     * Static, so every GpsThread and every static helper such as setDefaultBaudRate share one
     * command list. Each constructor resets it to null, which makes the next first connection
     * detect the receiver again.
     */
    public static ListOfGpsCommands mListOfGpsCommands;

    /**
     * Optional receiver that gets each fix as a Bundle with result code 0.
     */
    private ResultReceiver mCallbackReceiver = null;

    /**
     * Each of the five postpone fields records a request made while no command list existed.
     * executePostponeOperations sends them and resets them to POSTPONE_NONE.
     */
    private PostponeOperationSbas mPostponeOperationSbas = PostponeOperationSbas.POSTPONE_NONE;
    private PostponeOperationLBand mPostponeOperationLBand = PostponeOperationLBand.POSTPONE_NONE;
    private PostponeOperationUseRtxProvider mPostponeOperationUseRtxProvider = PostponeOperationUseRtxProvider.POSTPONE_NONE;
    private PostponeOperationUseTrsProvider mPostponeOperationUseTrsProvider = PostponeOperationUseTrsProvider.POSTPONE_NONE;
    private PostponeOperationServicePpp mPostponeOperationServicePpp = PostponeOperationServicePpp.POSTPONE_NONE;

    /**
     * While true, set through setIsRunningConfigFile, the read loop does not count silence, so a
     * long pause in a configuration script is not taken as a lost link.
     */
    private boolean mIsRunnigConfigFile = false;

    /**
     * Selects which firmware version query firstSettingCommands sends first.
     */
    enum OrderSengMgs {
        BD920_MSL,
        MSL_BD920
    }
    /**
     * Static and shared by all instances; it is read in firstSettingCommands.
     */
    public static OrderSengMgs mOrderSengMgs = OrderSengMgs.BD920_MSL;

    /**
     * Result of queryRawDataRecording, which maps the receiver's recording modes onto these three
     * values.
     */
    enum ResponseRecCommand {
        RECORD_YES,
        RECORD_NO,
        RECORD_UNKNOWN
    }

    /**
     * Result of queryAtlDataRecording; ATL_OUTPUT_PORT_ENABLED is also returned when no command
     * list exists.
     */
    enum ResponseAtlCommand {
        ATL_RECORD_YES,
        ATL_RECORD_NO,
        ATL_OUTPUT_PORT_ENABLED,
        ATL_RECORD_UNKNOWN
    }

    /**
     * Result of sendConfigFile; a rejected command sets ERROR_NAKED_COMMAND but the remaining
     * lines are still sent.
     */
    enum ErrorSendCommand {
        ERROR_NONE,
        ERROR_NAKED_COMMAND,
        ERROR_INTERRUPT_PROCESS,
        ERROR_OPEN_FILE
    }

    /**
     * Postponed state of the SBAS switch; executePostponeOperations sends it for every device
     * type.
     */
    enum PostponeOperationSbas {
        POSTPONE_NONE,
        POSTPONE_SBAS_ENABLE,
        POSTPONE_SBAS_DISABLE
    }

    /**
     * Postponed state of the L-band switch; like the PPP and provider states below, it is only
     * sent, and only then cleared, when executePostponeOperations is called with isSpecialCommands
     * true.
     */
    enum PostponeOperationLBand {
        POSTPONE_NONE,
        POSTPONE_LBAND_ENABLE,
        POSTPONE_LBAND_DISABLE
    }

    enum PostponeOperationServicePpp {
        POSTPONE_NONE,
        POSTPONE_SERVICE_PPP_RTX,
        POSTPONE_SERVICE_PPP_TRS,
        POSTPONE_SERVICE_PPP_OFF
    }

    enum PostponeOperationUseRtxProvider {
        POSTPONE_NONE,
        POSTPONE_RTX_ENABLE,
        POSTPONE_RTX_DISABLE
    }

    enum PostponeOperationUseTrsProvider {
        POSTPONE_NONE,
        POSTPONE_TRS_ENABLE,
        POSTPONE_TRS_DISABLE
    }

    /**
     * Without a LocationManager, fixes are only delivered through the callback receiver and the
     * local broadcast.
     */
    public GpsThread(String blutoothAdress, GpsBroadcast gpsBroadcast, ResultReceiver callbackReceiver) {
        checkDirAndTurnOnDebugInfo();
        mCallbackReceiver = callbackReceiver;

        mBlutoothAddress = blutoothAdress;
        mGpsBroadcast = gpsBroadcast;
        mListOfGpsCommands = null;

        mGps = new Gps(mGpsBroadcast);
    }

    /**
     * Same as the other constructor, but the LocationManager lets runBase register and feed the
     * mock provider.
     */
    public GpsThread(String blutoothAdress, GpsBroadcast gpsBroadcast, ResultReceiver callbackReceiver , LocationManager locationManager) {
        checkDirAndTurnOnDebugInfo();
        mCallbackReceiver = callbackReceiver;

        mBlutoothAddress = blutoothAdress;
        mLocationManager = locationManager;
        mGpsBroadcast = gpsBroadcast;
        mListOfGpsCommands = null;

        mGps = new Gps(mGpsBroadcast);
    }

    /**
     * Debug output in Satellites is switched on only when an entry with this name exists in the
     * public Downloads folder and is a directory; a plain file of that name switches it off.
     */
    public static void checkDirAndTurnOnDebugInfo(){
        final String TURN_ON_DEBUG_INFO = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/TurnOnDebugInfo_314159265358$";
        File file = new File(TURN_ON_DEBUG_INFO);
        if (file.exists() && file.isDirectory()){
            Satellites.DBG = true;
            Log.d(TAG, "DBG turn on");
        } else {
            Satellites.DBG = false;
            Log.d(TAG, "DBG turn off");
        }
    }

    void clearFlagInterruptSendConfigFile(){ mFlagInterruptedSendConfigFile = false; }
    /**
     * The firmware transfer interrupt flag lives in mGps, where the transfer itself runs; these
     * two accessors only forward to it.
     */
    void setFlagInterruptedTransferFirmwareLoadingFile(boolean flag){mGps.mFlagInterruptedTransferFirmwareLoadingFile = flag;}
    boolean getFlagInterruptedTransferFirmwareLoadingFile(){return mGps.mFlagInterruptedTransferFirmwareLoadingFile;}

    /**
     * Requests sendConfigFile to stop; clearFlagInterruptSendConfigFile must be called before the
     * next run, because the flag is not reset by sendConfigFile itself.
     */
    void SetFlagInterruptSendConfigFile() { mFlagInterruptedSendConfigFile = true; }
    boolean getFlagInterruptSendConfigFile() { return mFlagInterruptedSendConfigFile; }
    public void setSaveExternalAntennaName(String saveExternalAntennaName){mSaveExternalAntennaName = saveExternalAntennaName;}
    public void setStatusUseHalfPole(boolean status){ mGps.setStatusUseHalfPole(status); }
    String getSaveExternalAntennaName(){return mSaveExternalAntennaName;}

    void setPostponeOperationSbas(PostponeOperationSbas saveSbas){mPostponeOperationSbas = saveSbas;}
    PostponeOperationSbas getPostponeOperationSbas(){return mPostponeOperationSbas;}

    void setPostponeOperationLBand(PostponeOperationLBand postpone){mPostponeOperationLBand = postpone;}
    PostponeOperationLBand getPostponeOperationLBand(){return mPostponeOperationLBand;}

    void setPostponeOperationServicePpp(PostponeOperationServicePpp postpone){mPostponeOperationServicePpp = postpone;}
    void setPostponeOperationUseRtxProvider(PostponeOperationUseRtxProvider postpone){mPostponeOperationUseRtxProvider = postpone;}
    void setPostponeOperationUseTrsProvider(PostponeOperationUseTrsProvider postpone){mPostponeOperationUseTrsProvider = postpone;}

    BluetoothAdapter mAdapter;

    public void setmAdapter(BluetoothAdapter adapter){
        this.mAdapter = adapter;
    }

    /**
     * Identifies the connected receiver and builds the matching command list. Over a wireless link
     * it asks for the port reply and then the model reply. Over serial it forces a fixed port and
     * device type and checks the baud rate instead. It finishes by broadcasting the device type,
     * so it must only run while a socket is connected.
     */
    void CreateListOfGpsCommands(){
        Log.d(TAG, "CreateListOfGpsCommands");
        // Non-serial path: a temporary command list without a port is enough to send the two
        // queries.
        if (!mBluetoothSocketExt.IsSerialInterface()) {
            Log.d(TAG, "Query PASHQ,PRT");
            ListOfBlazeCommands commands = new ListOfBlazeCommands(mBluetoothSocketExt);

            InputStream inputSream = null;
            try {
                inputSream = mBluetoothSocketExt.getInputSream();
            } catch (IOException e) {
                this.interrupt();
            }

            // The query goes out first and the reader starts a TIMEOUT later; the reader searches
            // the stream for the reply prefix.
            commands.queryPrtMessage();
            try {
                Thread.sleep(TIMEOUT);
            } catch (InterruptedException e) {
                this.interrupt();
            }
            final String strFound = "$PASHR,PRT,";
            ReadThreadBlazeHandler readThreadBlazeHandler = new ReadThreadBlazeHandler(inputSream, strFound);
            readThreadBlazeHandler.start();
            try {
                // Waits at most MAX_TIME_WAITING_SYMBOL for the reader; a reader still alive after
                // that counts as no reply, even if a partial result exists.
                readThreadBlazeHandler.join(MAX_TIME_WAITING_SYMBOL);
            } catch (InterruptedException e) {
                this.interrupt();
            }

            String strResult = readThreadBlazeHandler.getStrResult();
            if (!readThreadBlazeHandler.isAlive() && strResult != null) {
                Log.d(TAG, strResult);
                char portName = 'C';
                try {
                    // If the reply starts with the 11-character prefix "$PASHR,PRT,", index 11 is
                    // the first character after it; "$PASHR,PRT,A,..." gives 'A'. A shorter reply
                    // keeps the default 'C'.
                    portName = strResult.charAt(11);
                } catch (IndexOutOfBoundsException e) {
                    Log.d(TAG, "Bad port name");
                }

                // The model reply is waited for 2000 ms longer than the port reply.
                ReadThreadBlazeHandler readThreadBlazeRidHandler = new ReadThreadBlazeHandler(inputSream, "$PASHR,RID,");
                commands.queryMslFwVersionMessage();
                try {
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    this.interrupt();
                }
                readThreadBlazeRidHandler.start();

                try {
                    readThreadBlazeRidHandler.join(MAX_TIME_WAITING_SYMBOL + 2000);
                } catch (InterruptedException e) {
                    this.interrupt();
                }
                String strRidResult = readThreadBlazeRidHandler.getStrResult();
                if (!readThreadBlazeRidHandler.isAlive() && strRidResult != null) {
                    // The limit -1 keeps empty fields, so the field positions are stable;
                    // "$PASHR,RID,X,..." gives tokens[2] = "X", which is compared with the
                    // DeviceType enum names.
                    String[] tokens = strRidResult.split("[,]", -1);
                    if (tokens.length >= 3) {
                        String modelDevice = tokens[2];
                        if (modelDevice.equals(ListOfGpsCommands.DeviceType.SP60.name())){
                            mListOfGpsCommands = new ListOfBlazeCommands(portName, mBluetoothSocketExt, ListOfGpsCommands.DeviceType.SP60);
                        } else if (modelDevice.equals(ListOfGpsCommands.DeviceType.SP80.name())) {
                            mListOfGpsCommands = new ListOfSp80Commands(portName, mBluetoothSocketExt);
                        } else if (modelDevice.equals(ListOfGpsCommands.DeviceType.MB1.name())) {
                            mListOfGpsCommands = new ListOfBlazeCommands(portName, mBluetoothSocketExt, ListOfGpsCommands.DeviceType.MB1);
                        } else if (modelDevice.equals(ListOfGpsCommands.DeviceType.MB2.name())) {
                            mListOfGpsCommands = new ListOfBlazeCommands(portName, mBluetoothSocketExt, ListOfGpsCommands.DeviceType.MB2);
                        } else if (modelDevice.equals(ListOfGpsCommands.DeviceType.SP85.name())) {
                            mListOfGpsCommands = new ListOfBlazeCommands(portName, mBluetoothSocketExt, ListOfGpsCommands.DeviceType.SP85);
                        }
                    }
                }
                readThreadBlazeRidHandler.stopThread();
                // Covers no model reply, too few fields and an unlisted model: the list is then
                // created with the port only, with its default device type.
                if (mListOfGpsCommands == null){
                    mListOfGpsCommands = new ListOfBlazeCommands(portName, mBluetoothSocketExt);
                }

            } else {
                // No port reply at all selects the command list that needs no port letter.
                Log.d(TAG, "No reply PASHQ,PRT assume device is PROMARK 700");
                readThreadBlazeHandler.stopThread();
                mListOfGpsCommands = new ListOfPromark700Commands(mBluetoothSocketExt);
            }

        } else {
            // Serial path: port 'A' and device type MB2 are fixed here, without asking the
            // receiver.
            mListOfGpsCommands = new ListOfBlazeCommands('A', mBluetoothSocketExt);
            mListOfGpsCommands.setDeviceType(ListOfGpsCommands.DeviceType.MB2);
            Log.d(TAG, "Begin test at 115200");
            try {
                // Stale bytes are drained first so an old reply cannot satisfy the check; the
                // drained bytes still reach the file writer and the decoder.
                clearBufferInputStream(mBluetoothSocketExt.getInputSream());
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
            mListOfGpsCommands.queryPrtMessage();
            final String strFound = "$PASHR,PRT,";
            // Up to three queries at the current rate, each waiting MAX_TIME_WAITING_SYMBOL for
            // the reply.
            boolean isOk = checkBaudRate(strFound, MAX_TIME_WAITING_SYMBOL);
            if (!isOk) {
                mListOfGpsCommands.queryPrtMessage();
                isOk = checkBaudRate(strFound, MAX_TIME_WAITING_SYMBOL);
            }
            if (!isOk) {
                mListOfGpsCommands.queryPrtMessage();
                isOk = checkBaudRate(strFound, MAX_TIME_WAITING_SYMBOL);
            }
            if (!isOk) {
                // the receiver may still run at 921600: switch it back to 115200
                Log.d(TAG, "The test at 115200 did not pass");
                // Each attempt sets the local port to 921600 so setDefaultBaudRate's command is
                // understood, then switches both sides to 115200 and checks for a reply; the loop
                // stops at the first success or after three attempts.
                final int MAX_ATTEMP = 3;
                Integer attemps = 0;
                for (; attemps < MAX_ATTEMP; ++attemps) {
                    GNSSJni.changeBaudRate(921600);
                    setDefaultBaudRate();
                    mListOfGpsCommands.queryPrtMessage();
                    if (checkBaudRate(strFound, MAX_TIME_WAITING_SYMBOL)) {
                        Log.d(TAG, "Set 115200 baudrate serial port is OK");
                        break;
                    } else {
                        Log.d(TAG, String.format("Cannot set 115200 baudrate %d attemp", attemps + 1));
                    }
                }
            } else {
                Log.d(TAG, "The test at 115200 passed");
            }
        }
        // Receivers of this broadcast get the device type name, or an empty string for UNKNOWN.
        Intent broadcast = new Intent("com.renveren.mobilemapper300.RECONSTRUCT_TYPE_RECEIVER");
        broadcast.putExtra("com.renveren.mobilemapper300.PARAMETER_RECONSTRUCT_TYPE_RECEIVER", mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.UNKNOWN ? mListOfGpsCommands.getDeviceType().name() : "");
        mGpsBroadcast.send(broadcast);
    }

    /**
     * Sends up to five port queries, each with a 6000 ms reply wait, and returns true at the first
     * reply. If there is no command list or no reply, it runs the baud rate recovery up to six
     * times, each like the serial path of CreateListOfGpsCommands.
     */
    boolean checkBaudRate(){
        final int MAX_ATTEMP = 5;
        if(mListOfGpsCommands != null) {
            for (int attemps = 0; attemps < MAX_ATTEMP; ++attemps) {
                mListOfGpsCommands.queryPrtMessage();
                if (checkBaudRate("$PASHR,PRT,", 6000)) {
                    return true;
                } else{
                    Log.d(TAG, "Pashq prt false");
                }

            }
        }
        // the receiver may still run at 921600: switch it back to 115200
        final int MAX_ATTEMP_BAUD_RATE = 6;
        Integer attemps = 0;
        for(; attemps < MAX_ATTEMP_BAUD_RATE; ++attemps)
        {
            GNSSJni.changeBaudRate(921600);
            setDefaultBaudRate();
            mListOfGpsCommands.queryPrtMessage();
            if (checkBaudRate("$PASHR,PRT,", 6000))
            {
                Log.d(TAG, "Set 115200 baudrate serial port is OK");
                break;
            }
            else
            {
                Log.d(TAG, String.format("Cannot set 115200 baudrate %d attemp", attemps + 1));
            }
        }
        return false;
    }

    /**
     * The rate command is sent while the local port still runs at the receiver's current rate. The
     * one-second pause lets the receiver switch before the local side follows to 115200. With no
     * command list, nothing changes.
     */
    public static void setDefaultBaudRate(){
        if(mListOfGpsCommands!=null){
            // The argument 9 is passed to setBaudRate unchanged.
            mListOfGpsCommands.setBaudRate(9);
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            GNSSJni.changeBaudRate(115200);
        }
    }

    /**
     * Starts a reader that searches the stream for strFound and waits up to maxTimeWaiting ms. Any
     * non-null result counts as success, even if the reader is still running. The reader is
     * stopped either way, so it does not keep consuming stream bytes.
     */
    boolean checkBaudRate(String strFound, int maxTimeWaiting)
    {
        boolean isOk = false;
        InputStream inputSream = null;
        try {
            inputSream = mBluetoothSocketExt.getInputSream();
        } catch (IOException e) {
        }

        ReadThreadBlazeHandler readThreadBlazeHandler = new ReadThreadBlazeHandler(inputSream, strFound);
        readThreadBlazeHandler.start();
        try {
            readThreadBlazeHandler.join(maxTimeWaiting);
        } catch (InterruptedException e) {
            this.interrupt();
        }

        String strResult = readThreadBlazeHandler.getStrResult();
        if(readThreadBlazeHandler.getStrResult() != null)
        {
            Log.d(TAG, strResult);
            isOk = true;
        }
        readThreadBlazeHandler.stopThread();
        return isOk;
    }

    public static ListOfGpsCommands getListOfGpsCommands(){return mListOfGpsCommands;}
    void setListOfGpsCommands(ListOfGpsCommands listOfGpsCommands){GpsThread.mListOfGpsCommands = listOfGpsCommands;}
    /**
     * The getters from here to getRtkOptionExpiredDate forward to mGps and return a neutral value,
     * such as "", UNKNOWN_MODE, NONE or null, when mGps is null.
     */
    String getGpsFwVersion(){
        if(mGps!=null)
            return mGps.getGpsFwVersion();
        else
            return "";
    }
    String getMslFwVersion(){
        if(mGps!=null)
            return mGps.getMslFwVersion();
        else
            return "";
    }
    /**
     * The height is kept in both mGps and the command list, and the latter only once it exists;
     * setting it before detection updates mGps alone.
     */
    void setAntennaHeight(double antennaHeight){
        if(mGps != null) {
            mGps.setAntennaHeight(antennaHeight);
        }
        if(mListOfGpsCommands != null)
            mListOfGpsCommands.setAntennaHeight(antennaHeight);
    }
    int getRtkMode(){
        if(mGps!=null)
            return mGps.getRtkMode();
        else
            return Gps.DitheredRtkMode.UNKNOWN_MODE.getMode();
    }

    int getRtxOption(){
        if(mGps!=null) {
            return mGps.getRtxOption();
        } else
            return Gps.RtxOption.NONE.getOption();
    }

    Date getRtxOptionExpiredDate(){
        if(mGps!=null) {
            return mGps.getRtxOptionExpiredDate();
        } else {
            return null;
        }
    }

    Date getRtkOptionExpiredDate(){
        if(mGps!=null){
            return mGps.getRtkOptionExpiredDate();
        }
        else
            return null;
    }

    /**
     * Shares this object's lock with reCreateBluetoothSocket, so a caller does not see the null
     * held between close and create during that call.
     */
    synchronized BluetoothSocketExt getBluetoothSocket() {
        return mBluetoothSocketExt;
    }

    /**
     * Sends the whole start-up configuration with a TIMEOUT pause after each step. The steps are:
     * clearing the stored info, postponed requests, clock, option and version queries, message
     * enables, antenna and session settings. Which steps run depends on the device type and on
     * whether the link is serial. It does nothing without a command list.
     */
    void firstSettingCommands() throws InterruptedException {
        if (mListOfGpsCommands != null) {
            boolean isDeviceNotPromark700 = mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.PROMARK700;
            boolean isDeviceMb2 = mListOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.MB2;
            boolean isDeviceSp60 = mListOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.SP60;
            boolean isModeSerial = mBluetoothSocketExt.IsSerialInterface();
            boolean useSpecialCommands = isDeviceNotPromark700 && mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.SP80;

            // The stored info is cleared before queryTERIAsatInfo, so the status sent right after
            // and any later reads cannot show values from an earlier connection.
            clearTeriasatInfo();
            mGps.sendStatusTrs();
            int timeWaitingAnswer = TIMEOUT;
            if (isDeviceNotPromark700){
                mListOfGpsCommands.setRtxDatumTransformationDefault();
                Thread.sleep(timeWaitingAnswer);
            }

            if (useSpecialCommands) {
                mListOfGpsCommands.queryTERIAsatInfo();
                Thread.sleep(timeWaitingAnswer);
            }

            // Postponed requests go out before the message set is enabled; at this point the
            // command list exists, so the forwarding methods send directly instead of postponing
            // again.
            executePostponeOperations(timeWaitingAnswer, useSpecialCommands);
            // Over serial, the receiver clock is set from the phone's UTC time before the option
            // query.
            if (isModeSerial){
                setZdaTime();
                Thread.sleep(timeWaitingAnswer);
            }
            mListOfGpsCommands.queryOptionMessage();
            Thread.sleep(timeWaitingAnswer);

            // With MSL_BD920 the MSL version query goes first; the GPS firmware query is sent in
            // either order only when isDeviceNotPromark700 is false.
            if( mOrderSengMgs == OrderSengMgs.MSL_BD920) {
                mListOfGpsCommands.queryMslFwVersionMessage();
                Thread.sleep(timeWaitingAnswer);
                if (!isDeviceNotPromark700) {
                    mListOfGpsCommands.queryGpsFwVersionMessage();
                    Thread.sleep(timeWaitingAnswer);
                }
            } else {
                if (!isDeviceNotPromark700) {
                    mListOfGpsCommands.queryGpsFwVersionMessage();
                    Thread.sleep(timeWaitingAnswer);
                }
                mListOfGpsCommands.queryMslFwVersionMessage();
                Thread.sleep(timeWaitingAnswer);
            }

            mListOfGpsCommands.setIdle(timeWaitingAnswer, 10);
            Thread.sleep(timeWaitingAnswer);

            // These five message enables are sent for every device type.
            mListOfGpsCommands.enableGgaMessage();
            Thread.sleep(timeWaitingAnswer);
            mListOfGpsCommands.enableZdaMessage();
            Thread.sleep(timeWaitingAnswer);
            mListOfGpsCommands.enableGsaMessage();
            Thread.sleep(timeWaitingAnswer);
            mListOfGpsCommands.enableGstMessage();
            Thread.sleep(timeWaitingAnswer);
            mListOfGpsCommands.enableRmcMessage();
            Thread.sleep(timeWaitingAnswer);

            // GSV and DTM are enabled only when isDeviceNotPromark700 is false; the following
            // group is enabled only when it is true.
            if (!isDeviceNotPromark700) {
                mListOfGpsCommands.enableGsvMessage();
                Thread.sleep(timeWaitingAnswer);

                mListOfGpsCommands.enableDtmMessage();
                Thread.sleep(timeWaitingAnswer);
            }

            if (isDeviceNotPromark700) {
                mListOfGpsCommands.enableSqzMessage();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableSbdMessage();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableSgaMessage();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableSsbMessage();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableSgpMessage();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableSglMessage();
                Thread.sleep(timeWaitingAnswer);
            }

            if (useSpecialCommands){
                mListOfGpsCommands.enableSlbMessage();
                Thread.sleep(timeWaitingAnswer);
            }

            // Here the pause comes before the command, unlike the other steps, so the SIR enable
            // is followed directly by the antenna reference command.
            if(!isDeviceMb2 && !isDeviceSp60) {
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableSirMessage();
            }
            mListOfGpsCommands.setAntennaReferencePointReductionMode();
            Thread.sleep(timeWaitingAnswer);

            // These four settings, including the saved external antenna name, are sent only over
            // serial.
            if (isModeSerial) {
                if (!mSaveExternalAntennaName.isEmpty()) {
                    mListOfGpsCommands.setExternalAntennaName(mSaveExternalAntennaName);
                    Thread.sleep(timeWaitingAnswer);
                }
                mListOfGpsCommands.configuringMsensor("SOL", 0, 2);
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.setPinSettings(0 ,"TRO");
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.setPowerEthernetPort(false);
                Thread.sleep(timeWaitingAnswer);
            }

            if (isDeviceNotPromark700) {
                mListOfGpsCommands.setReceiverMode(ListOfGpsCommands.ReceiverMode.EVERY_MODE_ALLOWED);
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableAtmNav();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableAtmRnx();
                Thread.sleep(timeWaitingAnswer);
                mListOfGpsCommands.enableAtmAtr();
                Thread.sleep(timeWaitingAnswer);
            }
            // ATL output over serial starts a session with arguments 'A' and 1 here, without
            // opening a file.
            if (mIsAtlDataOutput && isModeSerial){
                debugDataRecording('A', 1);
                Thread.sleep(timeWaitingAnswer);
            }
        }
    }

    /**
     * Broadcasts whether mGps currently reports the software as installed; firstSettingCommands
     * reaches mGps.sendStatusTrs instead.
     */
    void sendStatusTrs(){
        Intent intent = new Intent("com.renveren.mobilemapper300.STATUS_INSTALLED_TRS");
        intent.putExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_INSTALLED_TRS", isTeriasatInstalled());
        mGpsBroadcast.send(intent);
    }

    /**
     * Sends each postponed request and resets it. SBAS is handled and cleared on every call. The
     * L-band, PPP service and provider requests are handled only when isSpecialCommands is true;
     * otherwise they stay stored for a later call.
     */
    void executePostponeOperations(int timeWaitingAnswer, boolean isSpecialCommands) throws InterruptedException {
        if(mPostponeOperationSbas == PostponeOperationSbas.POSTPONE_SBAS_ENABLE) {
            mListOfGpsCommands.setWaasMode(true);
            Thread.sleep(timeWaitingAnswer);
        } else if(mPostponeOperationSbas == PostponeOperationSbas.POSTPONE_SBAS_DISABLE) {
            mListOfGpsCommands.setWaasMode(false);
            Thread.sleep(timeWaitingAnswer);
        }
        mPostponeOperationSbas = PostponeOperationSbas.POSTPONE_NONE;
        if (isSpecialCommands) {
            if(mPostponeOperationLBand == PostponeOperationLBand.POSTPONE_LBAND_ENABLE) {
                mListOfGpsCommands.setLBandMode(true);
                Thread.sleep(timeWaitingAnswer);
            } else if(mPostponeOperationLBand == PostponeOperationLBand.POSTPONE_LBAND_DISABLE) {
                mListOfGpsCommands.setLBandMode(false);
                Thread.sleep(timeWaitingAnswer);
            }
            if(mPostponeOperationServicePpp == PostponeOperationServicePpp.POSTPONE_SERVICE_PPP_RTX) {
                selectRtxPppService();
            } else if(mPostponeOperationServicePpp == PostponeOperationServicePpp.POSTPONE_SERVICE_PPP_TRS) {
                selectTrsPppService();
            } else if (mPostponeOperationServicePpp == PostponeOperationServicePpp.POSTPONE_SERVICE_PPP_OFF){
                selectOffPppService();
            }

            // One TIMEOUT pause follows a PPP command, whichever of the three was sent.
            if (mPostponeOperationServicePpp != PostponeOperationServicePpp.POSTPONE_NONE){
                Thread.sleep(timeWaitingAnswer);
            }

            if(mPostponeOperationUseTrsProvider == PostponeOperationUseTrsProvider.POSTPONE_TRS_ENABLE ) {
                useTrsProvider(true);
            } else if(mPostponeOperationUseTrsProvider == PostponeOperationUseTrsProvider.POSTPONE_TRS_DISABLE) {
                useTrsProvider(false);
            }

            if (mPostponeOperationUseTrsProvider != PostponeOperationUseTrsProvider.POSTPONE_NONE){
                Thread.sleep(timeWaitingAnswer);
            }

            if(mPostponeOperationUseRtxProvider == PostponeOperationUseRtxProvider.POSTPONE_RTX_ENABLE) {
                useRtxProvider(true);
            } else if(mPostponeOperationUseRtxProvider == PostponeOperationUseRtxProvider.POSTPONE_RTX_DISABLE) {
                useRtxProvider(false);
            }

            if (mPostponeOperationUseRtxProvider != PostponeOperationUseRtxProvider.POSTPONE_NONE){
                Thread.sleep(timeWaitingAnswer);
            }

            mPostponeOperationLBand = PostponeOperationLBand.POSTPONE_NONE;
            mPostponeOperationServicePpp = PostponeOperationServicePpp.POSTPONE_NONE;
            mPostponeOperationUseTrsProvider = PostponeOperationUseTrsProvider.POSTPONE_NONE;
            mPostponeOperationUseRtxProvider = PostponeOperationUseRtxProvider.POSTPONE_NONE;
        }
    }

    /**
     * This and the next three disable methods do nothing before a command list exists; each
     * command is followed by a TIMEOUT pause.
     */
    void disableAllNmeaMessages() throws InterruptedException {
        if (mListOfGpsCommands != null) {
            mListOfGpsCommands.disableNmeaMessages();
            Thread.sleep(TIMEOUT);
        }
    }

    void disableAllAtomMessages() throws InterruptedException {
        if (mListOfGpsCommands != null) {
            mListOfGpsCommands.disableAtomMessages();
            Thread.sleep(TIMEOUT);
        }
    }

    /**
     * Periodic messages are stopped first, and then the session is stopped.
     */
    void disableAllMessages() throws InterruptedException {
        if (mListOfGpsCommands != null) {
            mListOfGpsCommands.disableAllPeriodicMessages();
            Thread.sleep(TIMEOUT);
            mListOfGpsCommands.stopSession();
            Thread.sleep(TIMEOUT);
        }
    }

    void disableSbdMessage() throws InterruptedException {
        if (mListOfGpsCommands != null) {
            mListOfGpsCommands.disableSbdMessage();
            Thread.sleep(TIMEOUT);
        }
    }

    void EnableNecessaryMessages() throws InterruptedException {
        firstSettingCommands();
    }

    /**
     * Interrupts the configuration thread and waits up to 5 s for it to end. If the wait is
     * interrupted, this GpsThread is marked as interrupted, not necessarily the calling thread.
     */
    public  void interruptNecessaryMessagesThread(){
        try {
            if(mInitialMessagesThread != null && mInitialMessagesThread.isAlive()){
                mInitialMessagesThread.interrupt();
                mInitialMessagesThread.join(5000);
            }
        } catch (InterruptedException e) {
            this.interrupt();
        }
    }
    /**
     * Runs the configuration on its own thread so runBase can go on reading; the replies reach
     * mGps only through that read loop. The RID flag is cleared before the run and checked after
     * it. If no RID reply was handled during configuration, a restore-connection broadcast is
     * sent.
     */
    void EnableNecessaryMessagesThread() {
        mInitialMessagesThread = new Thread(){
            @Override
            public void run(){
                try {
                    boolean flagNoRestoreBluetoothConnectionByRid = false;
                    if(mGps!=null)
                        mGps.setRidMessageHasBeenHandle(false);
                    EnableNecessaryMessages();
                    if(mGps == null || !mGps.getRidMessageHasBeenHandle())
                        flagNoRestoreBluetoothConnectionByRid = true;
                    if(flagNoRestoreBluetoothConnectionByRid) {
                        mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
                        Log.d(TAG, "Restore bluetooth connection Test");
                    }
                } catch (InterruptedException e) {
                    // Inside the anonymous thread, this refers to that thread, so only its own
                    // interrupt flag is set again.
                    this.interrupt();
                } catch (NullPointerException e){

                }
            }
        };
        mInitialMessagesThread.start();
    }

    /**
     * Unlike interruptNecessaryMessagesThread, this does not wait for the thread to finish.
     */
    public void interruptInitialMessagesThread(){
        if(mInitialMessagesThread != null && mInitialMessagesThread.isAlive()) {
            mInitialMessagesThread.interrupt();
        }
    }

    /**
     * Drains pending input into the file writer and decoder, then closes the input stream, the
     * output stream and the socket. Each close has its own try, so one failure does not skip the
     * others. Finally it clears the field and detaches the command list from the socket.
     */
    void closeBluetoothSocket(){
        if (mBluetoothSocketExt != null) {
            try {
                InputStream inputStream = mBluetoothSocketExt.getInputSream();
                clearBufferInputStream(inputStream);
                if (inputStream != null){
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.d(TAG, IOEXCEPTION);
            } catch (NullPointerException e){
                Log.d(TAG, NULL_POINTER_EXCEPTION);
            }
            try {
                OutputStream outputSream = mBluetoothSocketExt.getOutputSream();
                if (outputSream != null){
                    outputSream.close();
                }
            } catch (IOException e) {
                Log.d(TAG, IOEXCEPTION);
            } catch (NullPointerException e){
                Log.d(TAG, NULL_POINTER_EXCEPTION);
            }
            try {
                mBluetoothSocketExt.close();
            } catch (IOException e) {

                Log.d(TAG, IOEXCEPTION);
            } catch (NullPointerException e){
                Log.d(TAG, NULL_POINTER_EXCEPTION);
            }
            Log.d(TAG, "CloseBluetoothSocket");
            // From here until createBluetoothSocket runs, the command list has no socket to write
            // to.
            mBluetoothSocketExt = null;
            if(mListOfGpsCommands!=null) {
                mListOfGpsCommands.changeBluetoothSocket(null);
            }
        }
    }

    /**
     * Builds a socket only when none exists and attaches it to the command list, so commands sent
     * after a reconnect go through the new link.
     */
    void createBluetoothSocket(){
        if (mBluetoothSocketExt == null) {
            mBluetoothSocketExt = new BluetoothSocketExt(mBlutoothAddress);
            if(mListOfGpsCommands != null) {
                mListOfGpsCommands.changeBluetoothSocket(mBluetoothSocketExt);
            }
        }
    }

    /**
     * Close before create is needed, because createBluetoothSocket does nothing while a socket is
     * still set.
     */
    synchronized void reCreateBluetoothSocket(){
        Log.d(TAG, "call reCreateBluetoothSocket()");
        closeBluetoothSocket();
        createBluetoothSocket();
    }

    /**
     * runBase ends only by throwing InterruptedException, so the clean-up below runs each time the
     * thread stops. A missing test provider makes removeTestProvider throw
     * IllegalArgumentException, which is ignored.
     */
    @Override
    public void run() {
        Log.d(TAG, "run");
        try {
            runBase();
        } catch (InterruptedException e) {
            closeBluetoothSocket();
            this.interrupt();
        }
        disableRawDataRecordingTrotter();
        if (mLocationManager != null) {
            try{
                mLocationManager.removeTestProvider(mProviderName);            } catch (IllegalArgumentException ignored){

            }
        }

    }

    /**
     * Logs the enabled providers joined with a comma after each name, so two providers a and b
     * give "a,b,".
     */
    public void printProviders() {
        if (mLocationManager != null) {
            List<String> providers = mLocationManager.getProviders(true);
            int count = providers.size();
            String msg = "";
            for (int i = 0; i < count; i++) {
                msg += providers.get(i) + ",";
            }
            Log.d(TAG, "Providers: " + msg + "\r\n");
        }
    }


    /**
     * Registers the mock provider, then loops until interrupted. Each pass reconnects, detects and
     * configures the receiver on the first pass, and reads bytes until the stream ends, fails or
     * stays silent too long. Failures to register the provider are logged, and the loop still runs
     * without it.
     */
    public void runBase() throws InterruptedException {

        if (mLocationManager != null) {


            try {

                // The provider gets the same capability flags on every API level; above 29 the
                // power and accuracy come from Criteria constants, below it from the literal
                // values 0 and 5.
                if (android.os.Build.VERSION.SDK_INT > 29){
                    mLocationManager.addTestProvider(
                            mProviderName,
                            false, false, false, false, false, true, true,
                            Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                } else{
                    mLocationManager.addTestProvider(
                            mProviderName,
                            false, false, false, false, false, true, true,
                            0, 5);
                }
                mLocationManager.setTestProviderEnabled(mProviderName, true);

            } catch (SecurityException ex) {
                Log.d(TAG, ex.getMessage());
                LogWriter.getInstance().writeLog(TAG, ex.getMessage() + "\r\n");
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, ex.getMessage());
                LogWriter.getInstance().writeLog(TAG, ex.getMessage() + "\r\n");
            }
        }
        // One Location object is reused for every fix; mGps.getLocation fills it in place.
        Location location = new Location(mProviderName);
        printProviders();
        final Integer CONNECT_WAIT = 1000;

        // True until an output stream has been obtained. It selects configuration on the first
        // connection and a restore broadcast on later ones.
        boolean isFirsTimeRun = true;
        mAtom = new AtomDecoder(mRawDataUdpSocket);
        // Ensures the missing mock permission broadcast is sent at most once per runBase.
        boolean showErrorMockPermission = true;
        // Thread.interrupted() checks the current thread, which is this one, and clears its flag.
        while (!this.interrupted()) {
            try {
                // A failed connect waits CONNECT_WAIT ms and starts the next pass with a fresh
                // socket.
                reCreateBluetoothSocket();
                mBluetoothSocketExt.cancelDiscovery();
                mBluetoothSocketExt.connect();

            } catch (IOException e) {
                sleep(CONNECT_WAIT);
                Log.d(TAG, e.getMessage());
                LogWriter.getInstance().writeLog(TAG, e.getMessage() + "\r\n");
                continue;
            } catch (NullPointerException e){
                sleep(CONNECT_WAIT);
                Log.d(TAG, e.getMessage() + "\r\n");
                continue;
            }

            Log.d(TAG, "Connect OK");
            LogWriter.getInstance().writeLog(TAG, "Connect OK\r\n");
            LogWriter.getInstance().writeLog(TAG, "Module Name " + Kingfisher.getModuleName()+ "\r\n");

            boolean	isModeSerial = mBluetoothSocketExt.IsSerialInterface();
            // True while no command list exists, and recomputed after detection on the first
            // connection.
            boolean isDeviceNotPromark700 = mListOfGpsCommands == null || mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.PROMARK700;

            // Detection and the recording set-up run only while the static list is null, normally
            // once after construction; later reconnections reuse the list.
            if (mListOfGpsCommands == null) {
                CreateListOfGpsCommands();
                isDeviceNotPromark700 = mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.PROMARK700;

                // Over serial, ATL output only opens the local file; over a wireless link it
                // configures and starts a session on the receiver instead. Without ATL output, any
                // session and file are stopped.
                enableRawDataRecordingTrotter();
                if (isModeSerial){
                    if(mIsAtlDataOutput){
                        openAtlFile();
                    } else {
                        stopRecording();
                    }
                } else {
                    if(mIsAtlDataOutput){
                        startRecording();
                    }else
                        stopRecording();
                }
                isFirsTimeRun = true;
            }
            // The NMEA recording choice is applied on every connection, but only when
            // isDeviceNotPromark700 is true.
            if (isDeviceNotPromark700) {
                if(mIsNmeaDataOutput){
                    enableNmeaDataRecording();
                } else {
                    disableNmeaDataRecording(false);
                }
            }

            // The configuration files are created on every non-serial connection with
            // isDeviceNotPromark700 true.
            if (isDeviceNotPromark700 && !isModeSerial){
                ConfigurationFile cf = new ConfigurationFile();
                cf.CreateFiles();
            }

            // A failing stream getter leaves the stream null. A null output stream keeps
            // isFirsTimeRun true, and a null input stream skips reading so the loop reconnects.
            InputStream inputSream = null;
            OutputStream outputSream = null;
            try {
                inputSream = mBluetoothSocketExt.getInputSream();
            } catch (IOException e) {
            }

            try {
                outputSream = mBluetoothSocketExt.getOutputSream();
            } catch (IOException e) {

            }

            // On the first connection, ATOM messages are disabled before the configuration thread
            // starts.
            if (isFirsTimeRun) {
                disableAllAtomMessages();
                EnableNecessaryMessagesThread();
            }

            if(outputSream != null && !isFirsTimeRun) {
                mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
                Log.d(TAG, "Restore bluetooth connection");
            }

            if (outputSream != null) {
                isFirsTimeRun = false;
            }

            // Counts roughly the milliseconds since the last byte, in 3 ms steps that ignore sleep
            // overshoot. With the 20000 ms limit, about 6667 empty polls trigger the
            // lost-connection broadcast.
            int	timeCheckPendingFirstSymbols = 0;
            int	staticMaxTimeWaitingFirstSymbolAfterConnect = MAX_TIME_WAITING_FIRST_SYMBOL_AFTER_CONNECT;
            staticMaxTimeWaitingFirstSymbolAfterConnect = isModeSerial ? MAX_TIME_WAITING_FIRST_SYMBOL_AFTER_CONNECT_OFF : staticMaxTimeWaitingFirstSymbolAfterConnect;

            if (inputSream != null) {
                symbolsRead:
                while (true) {
                    // An interrupt during reading exits through this exception, which run()
                    // catches.
                    if (this.interrupted()) {
                        throw new InterruptedException("break");
                    }
                    boolean FirstTimeGetSymbols = false;
                    // An IOException from available() is treated as data present, so the following
                    // read() fails and the loop reconnects.
                    try {
                        if (inputSream.available() > 0) {
                            FirstTimeGetSymbols = true;
                        }
                    } catch (IOException e) {
                        // let read() report the broken stream
                        FirstTimeGetSymbols = true;
                    }

                    //have symbols to read?
                    if (!FirstTimeGetSymbols) {
                        // The counter is reset while restoring is disabled, while the
                        // configuration thread is alive or while a configuration file runs, so
                        // quiet phases during those do not count as a lost link.
                        sleep(3);
                        timeCheckPendingFirstSymbols += 3;
                        if (!isEnableRestoreBluetoothConnection())
                            timeCheckPendingFirstSymbols = 0;
                        if ((mInitialMessagesThread != null && mInitialMessagesThread.isAlive()) || mIsRunnigConfigFile)
                            timeCheckPendingFirstSymbols = 0;
                        if (staticMaxTimeWaitingFirstSymbolAfterConnect < timeCheckPendingFirstSymbols) {
                            mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");
                            Log.d(TAG, "Lost bluetooth socket");
                            break symbolsRead;
                        }
                        continue symbolsRead;
                    } else {
                        timeCheckPendingFirstSymbols = 0;
                    }

                    // After the first byte the limit drops to MAX_TIME_WAITING_SYMBOL, or stays
                    // disabled over serial.
                    staticMaxTimeWaitingFirstSymbolAfterConnect = MAX_TIME_WAITING_SYMBOL;
                    staticMaxTimeWaitingFirstSymbolAfterConnect = isModeSerial ? MAX_TIME_WAITING_SYMBOL_OFF : staticMaxTimeWaitingFirstSymbolAfterConnect;
                    try {
                        // A negative value means the stream has ended, which leaves the inner loop
                        // and reconnects.
                        int	nReadByte = inputSream.read();
                        if (nReadByte < 0) {
                            break symbolsRead;
                        }

                        // Every byte goes to the file writer, which decides itself whether a file
                        // is open.
                        mFileOutputStreamExt.write(nReadByte);

                        // The ATOM decoder only gets bytes when isDeviceNotPromark700 is true.
                        if (isDeviceNotPromark700){
                            mAtom.addDataDecoder(nReadByte);
                        }

                        // getLocation returns true when the byte completes a fix, which has then
                        // been written into location.
                        if (mGps.getLocation(nReadByte, location)) {
                            try {
                                // makeComplete is looked up by reflection because it is not part
                                // of the public Location API; if it is missing or fails, the
                                // location is sent as it is.
                                Method m = Location.class.getMethod("makeComplete");
                                if (m != null) {
                                    m.invoke(location);
                                }
                            } catch (NoSuchMethodException e) {

                            } catch (IllegalAccessException e) {

                            } catch (InvocationTargetException e) {

                            }
                            // From API 17, the mock location must carry an elapsed realtime, or
                            // setTestProviderLocation rejects it.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                            }

                            // The satellites extra is always the constant 4, whatever the fix
                            // contains.
                            Bundle bundle = new Bundle();
                            bundle.putInt("satellites", 4);

                            try {
                                // Without a LocationManager, the fix still reaches the callback
                                // receiver and the local broadcast.
                                if (mLocationManager != null) {
                                    mLocationManager.setTestProviderStatus(
                                            mProviderName, LocationProvider.AVAILABLE, bundle,
                                            location.getTime());
                                    mLocationManager.setTestProviderLocation(mProviderName, location);
                                }

                                // The same bundle, now also holding the location, is sent to the
                                // callback receiver.
                                bundle.putParcelable("LOCATION_OBJECT", location);

                                if (mCallbackReceiver != null)
                                    mCallbackReceiver.send(0, bundle);

                                Intent inte = new Intent("com.renveren.mobilemapper300.LOCATION_UPDATE");
                                inte.putExtra("LOCATION_OBJECT", location);
                                mGpsBroadcast.sendLocal(inte);

                            } catch (IllegalArgumentException e) {
                                // An IllegalArgumentException, for example when the provider was
                                // never added, skips the delivery steps that follow for this fix.
                                Log.d(TAG, "IllegalArgumentException\r\n");
                            } catch (SecurityException ex) {
                                Log.d(TAG, "SecurityException\r\n");
                                // A SecurityException means mock locations are not allowed for
                                // this app; the broadcast is sent only for the first occurrence.
                                if (showErrorMockPermission) {
                                    mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.MOCK_LOCATION_PERMISSION_NOT_PRESENT");
                                    showErrorMockPermission = false;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A read error ends the inner loop, and the outer loop reconnects.
                        break symbolsRead;
                    }
                }
            }
        }
        // Reached when the outer loop's interrupted() check finds the flag set.
        throw new InterruptedException("break");
    }

    /**
     * Reads whatever is already available in chunks of up to 512 bytes and passes every byte to
     * the file writer and the decoder, so drained data is still recorded. An IOException simply
     * ends the draining.
     */
    void clearBufferInputStream(InputStream inputStream){
        final int BUF_LENGTH = 512;
        byte[] buf = new byte[BUF_LENGTH];
        int nReadBytes = 0;
        int availBytes = 0;
        try {
            int cycle = 0;
            // ++cycle < 100 allows at most 99 reads, so at most 99 × 512 = 50688 bytes are
            // drained; a stream that keeps producing data cannot hold the caller forever.
            while((availBytes = inputStream.available()) > 0 && ++cycle < 100){
                if(availBytes > BUF_LENGTH)
                    availBytes = BUF_LENGTH;
                nReadBytes = inputStream.read(buf, 0, availBytes);
                if(nReadBytes > 0){
                    mFileOutputStreamExt.write(buf, 0, nReadBytes);

                    for(int i = 0; i < nReadBytes; ++i){
                        mAtom.addDataDecoder(buf[i]);
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reads the int stored under "status" in the fix extras and asks mGps whether it means no
     * position.
     */
    boolean isHasPosition(Location location){
        int indicator = location.getExtras().getInt("status");
        return !mGps.IsNoPosition(indicator);
    }

    /**
     * Starts a Bluetooth scan on the receiver and waits up to 10 s for the ack and then up to 20 s
     * for the scan-complete reply. Only then does it query the scanned list and wait up to 10 s
     * for it. Any missed reply returns false.
     */
    boolean scanAndQueryBlutoothDevices(){
        boolean isSuccess = false;
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.scanBluetoothDevices();
            mGps.clearComeMessages();
            if(mGps.waitMessage(Gps.TypesAnswersCommands.MESSAGE_ACK, 10000)) {
                isSuccess = mGps.waitMessage(Gps.TypesAnswersCommands.MESSAGE_BTH_OK, 20000);

                if (isSuccess) {
                    mListOfGpsCommands.queryListScannedBluetoothDevices();
                    isSuccess = mGps.waitMessage(Gps.TypesAnswersCommands.MESSAGE_BTH_SCN, 10000);
                }

            }
        }
        return isSuccess;
    }

    /**
     * Sends a script line by line, taken from a file or from the text in path when isFilePath is
     * false. "$" lines are sent as commands, each waiting up to 3 s for ack or nak. "wait N" lines
     * pause N seconds, and all other lines are skipped. The script is copied into the config log,
     * with a time header for files. It returns the last error set.
     */
    ErrorSendCommand sendConfigFile(String path, boolean isFilePath, String fullNameAtlLog){
        final int MAX_LENGTH_COMMAND = 1024;
        byte[] com = new byte[MAX_LENGTH_COMMAND];
        InputStream inputStream = null;
        ErrorSendCommand errorSending = ErrorSendCommand.ERROR_NONE;
        try {
            if(isFilePath)
                inputStream = new FileInputStream(path);
            else
                inputStream = new ByteArrayInputStream(path.getBytes());
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Cannot open file" + path);
            return ErrorSendCommand.ERROR_OPEN_FILE;
        }

        // If the config log cannot be started, the input is closed and ERROR_OPEN_FILE is returned
        // without sending anything.
        if(mGps.StartConfigLog(fullNameAtlLog, true)) {
            Log.d(TAG, "Start config log");
            if (isFilePath) {
                String dateStr = "\r\nTime " + Common.getTimeHourMinSec() + "\r\n\r\n";
                mGps.WriteConfigLog(dateStr.getBytes());
            }
        } else {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            return ErrorSendCommand.ERROR_OPEN_FILE;
        }

        try {
            interrupted:
            while(true){
                int nReadBytes = 0;
                // Collects one line in com; a line ends at byte 0x0A or at the end of the data.
                while(true){
                    int result = inputStream.read();

                    // The interrupt flag is checked after every byte read, so a stop request ends
                    // the script within one byte.
                    if(getFlagInterruptSendConfigFile()) {
                        errorSending = ErrorSendCommand.ERROR_INTERRUPT_PROCESS;
                        break interrupted;
                    }
                    if (result != -1)
                        com[nReadBytes++] = (byte)result;
                    // Reaching the end of the data with an empty buffer is the normal end of the
                    // script.
                    if(nReadBytes == 0) {
                        break interrupted;
                    }
                    // a line ends with \n or at the end of the data
                    if(result != 0x0A && result != -1) {
                        // A line of 1024 bytes without a terminator is logged as skipped, and
                        // reading continues with an empty buffer from the next byte.
                        if(nReadBytes >= MAX_LENGTH_COMMAND) {
                            Log.d(TAG, new String(com, 0, nReadBytes) + " skipped\r\n");
                            break;
                        }
                        continue;
                    }

                    if (isFilePath) {
                        mGps.WriteConfigLogWithTime(com, nReadBytes);
                    }

                    Log.d(TAG, new String(com, 0, nReadBytes));

                    // Only lines that start with '$' and hold more than 6 bytes, terminator
                    // included, are sent as commands.
                    if(com[0] == '$' && nReadBytes>6) {
                        //put \r\n end message
                        if(result == -1) {

                            // At the end of the data a missing terminator is added: CR if the last
                            // byte is not CR, then LF. This needs room for two bytes, otherwise
                            // the script ends without sending the line.
                            if (nReadBytes < MAX_LENGTH_COMMAND - 2) {
                                if (com[nReadBytes - 1] != 0x0D) {
                                    com[nReadBytes++] = 0x0D;
                                }
                                com[nReadBytes++] = 0x0A;
                            } else {
                                break interrupted;
                            }

                        } else if (com[nReadBytes - 2] != 0x0D) {
                            // A line ending in a bare LF gets that LF replaced by CR and a new LF
                            // appended, so "$ABC,1\n" (7 bytes) becomes "$ABC,1\r\n" (8 bytes).
                            com[nReadBytes-1] = 0x0D;
                            com[nReadBytes++] = 0x0A;
                        }

                        // Earlier answers are cleared before sending, so the wait below only sees
                        // the reply to this command.
                        mGps.clearComeMessages();
                        if(mListOfGpsCommands!=null) {
                            mListOfGpsCommands.putCommand(com, nReadBytes);
                        }
                        // Result 1 means nak, 0 means ack, and anything else means no answer
                        // within 3000 ms; a nak only records the error, and the script continues.
                        int result_nak_ack = mGps.waitAskNakMessages(3000);
                        // Cutting two bytes drops the CRLF that every sent line ends with at this
                        // point.
                        String strCom = new String(com, 0, nReadBytes - 2);
                        if (result_nak_ack == 1) { // nak message
                            Log.d(TAG, strCom + " is naked.\r\n");
                            errorSending = ErrorSendCommand.ERROR_NAKED_COMMAND;
                        } else if (result_nak_ack == 0) { // ack message
                            Log.d(TAG, strCom + " is OK\r\n");
                        } else { // no answer
                            Log.d(TAG, strCom + " is ???\r\n");
                        }
                        if (result == -1) {
                            break interrupted;
                        }
                    } else {
                        // Non-command lines lose a trailing LF and then a trailing CR before they
                        // are checked.
                        if (nReadBytes > 0 && com[nReadBytes - 1] == 0x0A) {
                            nReadBytes--;
                        }
                        if (nReadBytes > 0 && com[nReadBytes - 1] == 0x0D) {
                            nReadBytes--;
                        }
                        String command = new String(com, 0, nReadBytes);
                        final String timeWaityngTitle = "wait ";

                        // Needs at least one character after "wait "; "wait 5" gives "5", which is
                        // parsed after trimming.
                        if (command.startsWith(timeWaityngTitle) && nReadBytes>=timeWaityngTitle.length()+1) {
                            String strTimeWitingNumber = command.substring(timeWaityngTitle.length());
                            strTimeWitingNumber = strTimeWitingNumber.trim();
                            int SecondsWiting = -1;
                            try {
                                SecondsWiting = Integer.parseInt(strTimeWitingNumber);
                            } catch (NumberFormatException e) {
                                SecondsWiting = -1;
                            }
                            // A value that does not parse, or a negative one, makes the line
                            // skipped. Otherwise the pause is taken in 1 s steps, and the
                            // interrupt flag is checked after each step.
                            if(SecondsWiting >= 0){
                                Log.d(TAG, command + " Ok");
                                int countSeconds = 0;
                                while (countSeconds < SecondsWiting) {
                                    try {
                                        sleep(1000);
                                        if(getFlagInterruptSendConfigFile()) {
                                            errorSending = ErrorSendCommand.ERROR_INTERRUPT_PROCESS;
                                            break interrupted;
                                        }
                                        countSeconds++;
                                    } catch (InterruptedException e) {
                                        // An InterruptedException ends only this pause; the script
                                        // goes on with the next line.
                                        break;
                                    }
                                }
                            } else
                                Log.d(TAG, command + " Skipped");
                        } else {
                            Log.d(TAG, command + " Skipped\r\n");
                        }

                        if (result == -1) {
                            break interrupted;
                        }
                    }
                    // The buffer is reset for the next line after a command or a wait line has
                    // been handled.
                    nReadBytes = 0;
                }
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
        finally {
            // Runs after the end, an interrupt or an IOException, but not after the early returns
            // above, which happen before this try.
            mGps.StopConfigLog();
            try {
                inputStream.close();
                //send broadcast
                Intent broadcast = new Intent("com.renveren.mobilemapper300.REFRESH_ATL_DIR_PC");
                // The refresh broadcast is sent whenever the input closes without error, whatever
                // errorSending holds.
                broadcast.putExtra("com.renveren.PARAMETER_FULL_NAME_ATL_FILE", fullNameAtlLog);
                mGpsBroadcast.send(broadcast);

            } catch (IOException e) {
            }
        }
        return errorSending;
    }

    /**
     * Both raw data methods forward to the receiver only once a command list exists.
     */
    void enableRawDataRecording(){
        if(mListOfGpsCommands != null)
            mListOfGpsCommands.setRawDataRecordingMode(true);
    }

    void disableRawDataRecording(){
        if(mListOfGpsCommands != null)
            mListOfGpsCommands.setRawDataRecordingMode(false);
    }

    /**
     * Both NMEA recording methods forward to mGps.
     */
    void enableNmeaDataRecording(){
        if (mGps != null){
            mGps.enableNmeaDataRecording();
        }
    }
    void disableNmeaDataRecording(boolean stopNmeaDataRecording){
        if (mGps != null){
            mGps.disableNmeaDataRecording(stopNmeaDataRecording);
        }
    }

    /**
     * Opens the UDP output and marks recording only when a command list exists and
     * isDeviceNotPromark700 would be true for it.
     */
    void enableRawDataRecordingTrotter(){
        if(mListOfGpsCommands != null && mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.PROMARK700) {
            mIsRecordingTrotter = true;
            mRawDataUdpSocket.open();
        }
    }

    /**
     * Starts a receiver session with the given arguments and opens the local ATL file.
     */
    void startRecording(char tech, int epochInterval){
        if (getListOfGpsCommands() != null){
            getListOfGpsCommands().startSession(tech, epochInterval);
            mFileOutputStreamExt.open(FileOutputStreamExt.TypeOutputFile.ATL);
        }
    }

    /**
     * Opens only the local ATL file, without a session command; runBase uses it over serial.
     */
    void openAtlFile(){
        if (getListOfGpsCommands() != null){
            mFileOutputStreamExt.open(FileOutputStreamExt.TypeOutputFile.ATL);
        }
    }
    /**
     * Starts a receiver session without opening any local file.
     */
    void debugDataRecording(char tech, int epochInterval){
        if (getListOfGpsCommands() != null){
            getListOfGpsCommands().startSession(tech, epochInterval);
        }
    }

    /**
     * The session is configured, given 100 ms, and then started; no local file is opened.
     */
    void startRecording(){
        if (getListOfGpsCommands() != null){
            getListOfGpsCommands().configureSession();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                this.interrupt();
            }
            getListOfGpsCommands().startSession();
        }
    }

    /**
     * Stops the session, then closes the local file and announces it.
     */
    void stopRecording(){
        if (getListOfGpsCommands() != null){
            getListOfGpsCommands().stopSession();
            // The name is read before close, so it refers to the file just written; an empty name
            // means no file was open, and no broadcast is sent then.
            String fullName = mFileOutputStreamExt.getFullNameFile();
            mFileOutputStreamExt.close();
            if (!fullName.isEmpty()) {
                Intent broadcastRefresh = new Intent("com.renveren.mobilemapper300.REFRESH_ATL_DIR_PC");
                broadcastRefresh.putExtra("com.renveren.PARAMETER_FULL_NAME_ATL_FILE", fullName);
                mGpsBroadcast.send(broadcastRefresh);

                Intent broadcast = new Intent("com.renveren.mobilemapper300.CLOSE_ATL_LOG");
                broadcast.putExtra("com.renveren.PARAMETER_FULL_NAME_ATL_FILE", fullName);
                mGpsBroadcast.send(broadcast);
            }

        }
    }

    /**
     * The flush and close run on a separate thread, so run() finishes without waiting for them.
     * The check happens when that thread runs, so it uses the command list as it is at that
     * moment.
     */
    void disableRawDataRecordingTrotter(){
        Thread tread = new Thread() {
            public void run() {
                if (mListOfGpsCommands != null && mListOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.PROMARK700) {
                    mAtom.flushData();
                    mRawDataUdpSocket.close();
                    mIsRecordingTrotter = false;
                }
            }
        };
        tread.start();
    }

    /**
     * Bands other than L1, L2 and L-band are ignored, as is any call before a command list exists.
     */
    public void setRfBandData(Gps.TypeRadioFrequenceBand nameBand, boolean flag) {
        if(mListOfGpsCommands != null){
            if(nameBand == Gps.TypeRadioFrequenceBand.RF_L1){
                mListOfGpsCommands.setL1band(flag);
            }
            else if(nameBand == Gps.TypeRadioFrequenceBand.RF_L2){
                mListOfGpsCommands.setL2band(flag);
            }
            else if(nameBand == Gps.TypeRadioFrequenceBand.RF_LBAND){
                mListOfGpsCommands.setLBandMode(flag);
            }
        }
    }

    /**
     * Index 0 to 6 select the systems in the same order as the query array of
     * queryConstellationTrackingData; any other index is ignored.
     */
    void setConstellationTrackingData(int nameSatelliteSystem, boolean enableTracking) {
        if(mListOfGpsCommands != null){
            if(nameSatelliteSystem == 0) {
                mListOfGpsCommands.setGpsTrackingStatus(enableTracking);
            } else if(nameSatelliteSystem == 1) {
                mListOfGpsCommands.setGloTrackingStatus(enableTracking);
            } else if(nameSatelliteSystem == 2) {
                mListOfGpsCommands.setGalTrackingStatus(enableTracking);
            } else if(nameSatelliteSystem == 3) {
                mListOfGpsCommands.setSbaTrackingStatus(enableTracking);
            }else if(nameSatelliteSystem == 4) {
                mListOfGpsCommands.setBdsTrackingStatus(enableTracking);
            } else if(nameSatelliteSystem == 5) {
                mListOfGpsCommands.setQzsTrackingStatus(enableTracking);
            } else if(nameSatelliteSystem == 6) {
                mListOfGpsCommands.setIrnTrackingStatus(enableTracking);
            }
        }
    }


    /**
     * Clears the stored mode, queries it and waits up to 8 s. Modes Y and R count as recording, S
     * and N as not recording; no reply or no command list gives RECORD_UNKNOWN.
     */
    ResponseRecCommand queryRawDataRecording(){
        Gps.RawDataRecordingMode mode = null;
        if(mListOfGpsCommands != null) {
            mGps.clearRawDataRecordingMode();
            mListOfGpsCommands.queryRawDataRecordingMode();
            mode = mGps.waitRecMessage(8000);
        }

        if(mode!=null ) {
            if(mode == Gps.RawDataRecordingMode.Y_MODE || mode == Gps.RawDataRecordingMode.R_MODE ) {
                return ResponseRecCommand.RECORD_YES;
            } else if( mode == Gps.RawDataRecordingMode.S_MODE || mode == Gps.RawDataRecordingMode.N_MODE) {
                return ResponseRecCommand.RECORD_NO;
            } else {
                return ResponseRecCommand.RECORD_UNKNOWN;
            }
        } else {
           return ResponseRecCommand.RECORD_UNKNOWN;
        }
    }

    void queryListOfFiles(){
        if (mListOfGpsCommands != null) {
            mListOfGpsCommands.queryListOfFilesReceiver(0);
        }
    }

    /**
     * Queries L1, L2 and L-band with TIMEOUT pauses, then waits up to 10 s for mGps to collect the
     * answers. Without a command list, it returns three -1 values.
     */
    int[] queryRfBandData(){
        int[] values = {-1, -1, -1};
        if(mListOfGpsCommands != null) {
            try {
                mGps.clearRadioFrequancyData();
                mListOfGpsCommands.queryL1band();
                sleep(TIMEOUT);
                mListOfGpsCommands.queryL2band();
                sleep(TIMEOUT);
                mListOfGpsCommands.queryLband();
            } catch (InterruptedException e) {
                this.interrupt();
            }
            values = mGps.waitRfBandData(10000);
        }
        return values;
    }

    /**
     * radioBands needs at least five entries. Indexes 0 to 2 select the band queries, and 3 or 4
     * share a single providers query. Without a command list, it returns five -1 values.
     */
    int[] queryExtRfBandData(boolean[] radioBands){
        int[] values = {-1, -1, -1, -1, -1};
        if(mListOfGpsCommands != null) {
            try {
                mGps.clearRadioFrequancyData();
                if(radioBands[0]) {
                    mListOfGpsCommands.queryL1band();
                    sleep(TIMEOUT);
                }
                if(radioBands[1]) {
                    mListOfGpsCommands.queryL2band();
                    sleep(TIMEOUT);
                }
                if(radioBands[2]) {
                    mListOfGpsCommands.queryLband();
                    sleep(TIMEOUT);
                }
                if(radioBands[3] || radioBands[4]) {
                    mListOfGpsCommands.queryLbnProviders();
                    sleep(TIMEOUT);
                }
            } catch (InterruptedException e) {
                this.interrupt();
            }
            // The wait is limited to 6 s, and mGps is given the same selection to decide which
            // answers to expect.
            values = mGps.waitExtRfBandData(6000, radioBands);
        }
        return values;
    }

    /**
     * query needs at least seven entries, each choosing one system's query; seven -1 values come
     * back without a command list.
     */
    int[] queryConstellationTrackingData(boolean query[]) {
        int[] values = {-1, -1, -1, -1, -1, -1, -1};
        if(mListOfGpsCommands != null) {
            try {
                mGps.clearConstellationTrackindData();
                if (query[0]) {
                    mListOfGpsCommands.queryGpsTrackingStatus();
                    sleep(TIMEOUT);
                }
                if (query[1]) {
                    mListOfGpsCommands.queryGloTrackingStatus();
                    sleep(TIMEOUT);
                }
                if (query[2]) {
                    mListOfGpsCommands.queryGalTrackingStatus();
                    sleep(TIMEOUT);
                }
                if (query[3]) {
                    mListOfGpsCommands.querySbaTrackingStatus();
                    sleep(TIMEOUT);
                }
                if (query[4]) {
                    mListOfGpsCommands.queryBdsTrackingStatus();
                    sleep(TIMEOUT);
                }
                if (query[5]) {
                    mListOfGpsCommands.queryQzsTrackingStatus();
                    sleep(TIMEOUT);
                }
                if (query[6]) {
                    mListOfGpsCommands.queryIrnTrackingStatus();
                }
            } catch (InterruptedException e) {
                this.interrupt();
            }
            values = mGps.waitConstellationTrackingData(6000, query);
        }
        return values;
    }

    ResponseAtlCommand queryAtlDataRecording(){
        // Starts as OUTPUT_MODE, so with no command list the result is ATL_OUTPUT_PORT_ENABLED.
        Gps.AtlDataRecordingMode mode = Gps.AtlDataRecordingMode.OUTPUT_MODE;
        if(mListOfGpsCommands != null) {
            mGps.clearAtlDataRecordingMode();
            mListOfGpsCommands.queryAtlDataRecordingMode();
            // The wait for the ATL reply is the longest single query wait here, 25 s.
            mode = mGps.waitAtlMessage(25000);
        }
        Log.d(TAG, mode.toString());

        // ON and AUT count as recording, OFF as not recording, and other modes as unknown.
        if(mode == Gps.AtlDataRecordingMode.OUTPUT_MODE) {
            return ResponseAtlCommand.ATL_OUTPUT_PORT_ENABLED;
        } else if( mode == Gps.AtlDataRecordingMode.ON_MODE || mode == Gps.AtlDataRecordingMode.AUT_MODE) {
            return ResponseAtlCommand.ATL_RECORD_YES;
        } else if(mode == Gps.AtlDataRecordingMode.OFF_MODE){
            return ResponseAtlCommand.ATL_RECORD_NO;
        } else {
            return ResponseAtlCommand.ATL_RECORD_UNKNOWN;
        }
    }


    /**
     * The restore flag is volatile because the read loop checks it on another thread.
     */
    void enableRestoreBluetoothConnection(){mEnableRestoreBluetoothConnection = true;}
    void disableRestoreBluetoothConnection(){mEnableRestoreBluetoothConnection = false;}
    boolean isEnableRestoreBluetoothConnection(){return mEnableRestoreBluetoothConnection;}

    public void SetReceiverName(String receiverName) {
        if (mGps != null){
            mGps.setReceiverName(receiverName);
        }
    }

    public void setOutputAtlData(boolean state){
        mIsAtlDataOutput = state;
    }

    public void setOutputNmeaData(boolean state){
        mIsNmeaDataOutput = state;
    }

    /**
     * Unlike most senders here, this does not check that a command list exists.
     */
    void setNameAntenna(String name){
        getListOfGpsCommands().setExternalAntennaName(name);
    }

    /**
     * Clears the stored name so an earlier answer cannot be returned, then waits up to 35 s.
     * Without a command list no query is sent, but the wait still runs.
     */
    String queryExternalAntennaName(){
        final int TIME_WAITING = 35000;
        mGps.setExternalAntennaName(null);
        ListOfGpsCommands listOfGpsCommands = getListOfGpsCommands();
        if(listOfGpsCommands != null) {
            listOfGpsCommands.queryAntennaName();
        }
        return mGps.waitSetExternalAnntennaName(TIME_WAITING);
    }

    /**
     * Up to six attempts. Each sends the rate command, waits 1 s, moves the local port to 921600
     * and asks for the port reply, which mGps must see within 8 s. A failed attempt moves the
     * local port back to 115200 before the next one.
     */
    public void switchToMaxBaudRate(){

            if (mListOfGpsCommands != null) {
                final int MAX_ATTEMP = 6;
                int attemps = 0;

                for (; attemps < MAX_ATTEMP; ++attemps) {
                    mListOfGpsCommands.setBaudRate(12); //921600
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        this.interrupt();
                    }
                    GNSSJni.changeBaudRate(921600);
                    mGps.clearPashrPrtCome();
                    mListOfGpsCommands.queryPrtMessage();
                    if (mGps.waitPashrPrt(8000)) {
                        Log.d(TAG, "Set 921600 baudrate is OK");
                        break;
                    } else {
                        GNSSJni.changeBaudRate(115200);
                        Log.d(TAG, String.format("Cannot set 921600 baudrate %d attemp", attemps + 1));
                    }
                }
            }
    }

    /**
     * Starts the upgrade and waits up to 120 s for its result. On FAIL it broadcasts and stops;
     * with no result it continues. It then waits for the PMGN go message, resets the receiver and
     * waits again. It resends the start-up configuration and finally applies the SBAS and L-band
     * choices before announcing the end.
     */
    void ConfigurationMb2AfterUpgrade(int nWaas, int nLBand, String fullFileName){

        mListOfGpsCommands.upgradeFirmware(fullFileName);
        Log.d(TAG, "Upgrade Firmware");
        Gps.UploadRet retUpload= mGps.waitEndUploadFirmware(120 * 1000);
        if(retUpload == Gps.UploadRet.FAIL){
            Log.d(TAG, "Upload Fail");
            Intent broadcastUploadFail = new Intent("com.renveren.mobilemapper300.UPLOAD_FAIL");
            mGpsBroadcast.send(broadcastUploadFail);
            return;
        } else if(retUpload == Gps.UploadRet.NONE){
            Log.d(TAG, "Did not receive the message $PASHR,UPL,OK(FAIL)");
        }

        Log.d(TAG, "Configuration mb2 after upgrade");
        // Each waitPmgngo ends early once the go message arrives, so these waits total at most
        // about 6 minutes.
        waitPmgngo(120*1000);
        try {
            if (mListOfGpsCommands != null) {
                mListOfGpsCommands.reset(1);
                Log.d(TAG, "Reset(1)");
                // Two waits follow the reset, up to 180 s and then up to 60 s; the second may end
                // at its first check if the flag is already set.
                waitPmgngo(180*1000);
                waitPmgngo(1000*60);
                Log.d(TAG, "Send commands");
                sleep(5000);
                firstSettingCommands();
            }
        } catch (InterruptedException e) {
            this.interrupt();
        }

            if (mListOfGpsCommands != null) {
                // 1 enables and 0 disables, for both nWaas and nLBand; any other value leaves that
                // setting unchanged.
                if (nWaas == 1) {
                    mListOfGpsCommands.setWaasMode(true);
                } else if (nWaas == 0) {
                    mListOfGpsCommands.setWaasMode(false);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    this.interrupt();
                }

                if (nLBand == 1) {
                    mListOfGpsCommands.setLBandMode(true);
                } else if (nLBand == 0) {
                    mListOfGpsCommands.setLBandMode(false);
                }
            }
        Intent broadcastUpgradeFirmware = new Intent("com.renveren.mobilemapper300.UPGRADE_FIRMWARE_IS_END");
        mGpsBroadcast.send(broadcastUpgradeFirmware);
        Log.d(TAG, "Upgrade firmware is end");
    }

    /**
     * Prepares a firmware upload: the flag is cleared, mGps opens the local file, and the receiver
     * is asked to create a file with the short name. If mGps cannot open the file, an error code
     * broadcast is sent and nothing goes to the receiver.
     */
    void transferFirmwareFile(String fullNameFile){
        String shortNameFile = fullNameFile;

        // The short name is the part after the last '/', so "dir/sub/fw.bin" gives "fw.bin"; a
        // name without '/' is used as it is.
        int pos = fullNameFile.lastIndexOf('/');
        if (pos >= 0){
            shortNameFile = fullNameFile.substring(pos + 1);
        }

        if(mListOfGpsCommands!= null) {
            setFlagInterruptedTransferFirmwareLoadingFile(false);
            if(!mGps.startFirmwareLoading(fullNameFile)) {
                Intent broadcast = new Intent("com.renveren.mobilemapper300.RESULT_CODE_WORK");
                // The broadcast carries the ordinal of the error enum, not a text.
                int errorCode = Gps.ErrorTransferFileData.OPEN_FAILED_INPUT_FILE.ordinal();
                broadcast.putExtra("com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK", errorCode);
                mGpsBroadcast.send(broadcast);
                return;
            }
            mListOfGpsCommands.createFileIntoReceiver(0, shortNameFile, 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                this.interrupt();
            }
        }
    }

    /**
     * Sends only the upgrade command; waiting for the result is done by
     * ConfigurationMb2AfterUpgrade.
     */
    void upgradeFirmware(String fileName){
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.upgradeFirmware(fileName);
            Log.d(TAG, "Upgrade Firmware");
        }
    }

    /**
     * Clears the go flag first so only a new message counts, then polls every 250 ms until it is
     * set or the count passes timeWaiting. With 1000 ms, it checks after 250, 500, 750, 1000 and
     * 1250 ms, so it waits up to 1250 ms.
     */
    void waitPmgngo(int timeWaiting){
        final int staticSleepTime = 250;
        mGps.setPmgnGo(false);
        int countTime = 0;
        do {
            try {
                sleep(staticSleepTime);
            } catch (InterruptedException e) {
                this.interrupt();
            }
            countTime += staticSleepTime;
        } while (!mGps.getPmgnGo() && countTime <= timeWaiting);
    }

    /**
     * Joins the public Downloads path and the file name with '/'.
     */
    public String getFullNameAtlLog(String fileName) {
        String defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        return defaultDir + "/" + fileName;
    }

    /**
     * Tells mGps where to store the file and how many bytes to expect, starts the transfer on the
     * receiver and polls each second until mGps reports the end. It then deletes the file on the
     * receiver. A size of 0 or less does nothing, and an interrupt returns without deleting.
     */
    void transferAtlLog(String fileName, int fileSize) {
        if (mListOfGpsCommands != null) {
            String fullNameFile = getFullNameAtlLog(fileName);

            if(fileSize > 0) {
                mGps.startFileTransfer(fullNameFile, fileSize);
                mListOfGpsCommands.startFileTransfer(fileName, 0, 0, 0, 2048);
                do {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        this.interrupt();
                        return;
                    }
                } while (!mGps.isEndTransferFile());

                deleteFile(0, fileName);
            }
        }
    }

    void deleteFile(int typeFile, String fileName){
        if (mListOfGpsCommands != null) {
            mListOfGpsCommands.deleteFile(typeFile, fileName);
        }
    }

    public void resetRtk(){
        if (mListOfGpsCommands != null){
            mListOfGpsCommands.resetRtk();
        }
    }

    /**
     * Builds the UTC date and time from the phone clock for the receiver's clock command.
     */
    void setZdaTime(){
        long utcTimeMillis = System.currentTimeMillis();
        Date date = new Date(utcTimeMillis);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get 1 to 12.
        int monthOfYear = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Seconds carry the millisecond fraction: 12 s and 345 ms give 12.345.
        double second = (double)c.get(Calendar.SECOND) + (double)c.get(Calendar.MILLISECOND)/1000;

		if (mListOfGpsCommands != null) {
		    mListOfGpsCommands.setZdaTime(hourOfDay, minute, second, dayOfMonth, monthOfYear, year);
		}
    }

    /**
     * This and the next four request methods send directly when a command list exists. Otherwise
     * they store the request, which firstSettingCommands sends through executePostponeOperations.
     * A later request of the same kind replaces the stored one.
     */
    public void useRtxProvider(boolean flag){
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.useRtxProvider(flag);
        } else {
            if(flag) {
                setPostponeOperationUseRtxProvider(PostponeOperationUseRtxProvider.POSTPONE_RTX_ENABLE);
            } else {
                setPostponeOperationUseRtxProvider(PostponeOperationUseRtxProvider.POSTPONE_RTX_DISABLE);
            }
        }
    }

    public void useTrsProvider(boolean flag){
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.useTrsProvider(flag);
        } else {
            if(flag) {
                setPostponeOperationUseTrsProvider(PostponeOperationUseTrsProvider.POSTPONE_TRS_ENABLE);
            } else {
                setPostponeOperationUseTrsProvider(PostponeOperationUseTrsProvider.POSTPONE_TRS_DISABLE);
            }
        }
    }

    public void selectRtxPppService(){
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.selectRtxPppService();
        } else {
            setPostponeOperationServicePpp(PostponeOperationServicePpp.POSTPONE_SERVICE_PPP_RTX);
        }
    }

    public void selectTrsPppService(){
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.selectTrsPppService();
        } else {
            setPostponeOperationServicePpp(PostponeOperationServicePpp.POSTPONE_SERVICE_PPP_TRS);
        }
    }

    public void selectOffPppService(){
        if(mListOfGpsCommands != null){
            mListOfGpsCommands.selectOffPppService();
        } else {
            setPostponeOperationServicePpp(PostponeOperationServicePpp.POSTPONE_SERVICE_PPP_OFF);
        }
    }

    /**
     * These getters read the info that mGps collects from the replies to queryTERIAsatInfo.
     */
    public boolean isTeriasatInstalled(){return mGps.getTeriasatInfo().isInstalled();}
    public String getVersionNumberTeriasat(){return mGps.getTeriasatInfo().getVersionNumber();}
    public Date getVersionDateTeriasat() {return mGps.getTeriasatInfo().getVersionDate();}
    public boolean isValidLicenseTeriasat(){return mGps.getTeriasatInfo().isValidLicense();}
    public Date getLicenseExpDate() {return mGps.getTeriasatInfo().getLicenseExpDate();}
    /**
     * firstSettingCommands calls this before querying again, so old values are not reported after
     * a reconnect.
     */
    public void clearTeriasatInfo(){mGps.getTeriasatInfo().clear();}
    public void setSettingEsri(boolean mode){mGps.setSettingEsri(mode);}
    public void setFlagRecordingNmeaData(long dataStopNmea){
        mGps.setFlagRecordingNmeaData(dataStopNmea);
    }

    /**
     * Set while a configuration script runs, so the read loop does not count silence during its
     * pauses.
     */
    public void setIsRunningConfigFile(boolean isRunningConfigFile) {
        mIsRunnigConfigFile = isRunningConfigFile;
    }

    public boolean getIsRunningConfigFile() {
        return mIsRunnigConfigFile;
    }
}
