/*
 * Defines every receiver command as an abstract method and owns the one path by which commands
 * leave the app. A subclass builds a byte array and hands it to putCommand, which writes it to the
 * output stream of the held BluetoothSocketExt. The socket is given at construction and can be
 * swapped later with changeBluetoothSocket. The device type reads as UNKNOWN until a subclass
 * constructor sets it. Write failures are silent: a missing or disconnected socket, a null stream
 * or an I/O error only produce a log line, and the command is dropped.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ListOfGpsCommands {

    /**
     * Distance from the L1 phase center to the antenna reference point for each model, returned by
     * the matching subclass's getDistL1PhaseCenterArp; SP80 and SP85 share one value.
     */
    static final double DIST_L1_PHASE_CENTER_AND_ARP_PROMARK700 = 0.0782;
    static final double DIST_L1_PHASE_CENTER_AND_ARP_SP60 = 0.0687;
    static final double DIST_L1_PHASE_CENTER_AND_ARP_SP80 = 0.0846;
    static final double DIST_L1_PHASE_CENTER_AND_ARP_SP85 = 0.0846;

    /**
     * mDeviceType holds one of these; for example, ListOfPromark700Commands sets PROMARK700 and
     * ListOfSp80Commands sets SP80.
     */
    public enum DeviceType{
        UNKNOWN,
        SP60,
        SP80,
        MB1,
        MB2,
        PROMARK700,
        SP85,
    }

    public enum ReceiverMode{
        BASE,
        ROVER,
        EVERY_MODE_ALLOWED,
    }

    public enum AntennaReductionMode{
        PC1,
        SPT,
        ARP,
    }

    /**
     * Per-instance switch, off by default; subclass methods write their Log.d trace only when it
     * is set, and only after the command has gone to putCommand.
     */
    boolean DBG = false;
    boolean DBG_EXT = false;
    static final String TAG = "ListGpsCommands";

    private DeviceType mDeviceType = DeviceType.UNKNOWN;

    /**
     * Target of every putCommand call; while it is null, each call sends nothing.
     */
    BluetoothSocketExt mBluetoothSocket;

    ListOfGpsCommands(BluetoothSocketExt btSocket)
    {
        mBluetoothSocket = null;
        mBluetoothSocket = btSocket;

    }

    public DeviceType getDeviceType()
    {
        return mDeviceType;
    }

    public void setDeviceType( DeviceType type )
    {
        mDeviceType = type;
    }

    /**
     * Sends the whole array in one write. The socket, its connection state and its stream are
     * checked on every call, so a dropped link makes the command a no-op instead of an exception.
     * Synchronizing on the stream keeps two putCommand calls that got the same stream object from
     * interleaving their bytes. NullPointerException and IOException are caught and only logged,
     * so the caller never learns whether the bytes went out.
     */
    public void putCommand(byte[] command)
    {
        if( mBluetoothSocket != null )
        {
            try {
                if (mBluetoothSocket.isConnected()) {
                    OutputStream outputStr = mBluetoothSocket.getOutputSream();
                    if( outputStr != null ) {
                        synchronized (outputStr) {
                            outputStr.write(command);
                        }
                    }
                }
            }  catch (NullPointerException e) {
                Log.d(TAG, "Null pointer exception");
            } catch (IOException e) {
                Log.e(TAG,"Write is fail");
            }
        }
    }

    /**
     * Same checks and error handling as putCommand(byte[]), but sends only the first size bytes;
     * for example, a 64-byte buffer with size 10 sends bytes 0 to 9. A negative size or one past
     * the array end makes OutputStream.write throw IndexOutOfBoundsException, which is not caught
     * here and reaches the caller.
     */
    public void putCommand(byte[] command, int size)
    {
        if( mBluetoothSocket != null )
        {
            try {
                if (mBluetoothSocket.isConnected()) {
                    OutputStream outputStr = mBluetoothSocket.getOutputSream();
                    if( outputStr != null ) {
                        synchronized (outputStr) {
                            outputStr.write(command, 0, size);
                        }
                    }
                }
            }  catch (NullPointerException e) {
                Log.d(TAG, "Null pointer exception");
            } catch (IOException e) {
                Log.e(TAG,"Write is fail");
            }
        }
    }

    /**
     * Later putCommand calls use the new socket, or send nothing when it is null. The old socket
     * is not closed here, and a write already in progress keeps the stream it fetched.
     */
    public void changeBluetoothSocket( BluetoothSocketExt btSocket)
    {
        mBluetoothSocket = null;
        mBluetoothSocket = btSocket;
    }

    /**
     * Each method below is one command or query with no return value: an implementation builds
     * bytes and passes them to putCommand, so any reply must be read from the socket elsewhere. A
     * model without the feature gives the method an empty body, which makes the call a silent
     * no-op.
     */
    abstract public void enableGgaMessage();
    abstract public void enableZdaMessage();
    abstract public void enableGsaMessage();
    abstract public void enableGstMessage();
    abstract public void enableRmcMessage();
    abstract public void enableGsvMessage();
    abstract public void enableDtmMessage();
    abstract public void enableSbdMessage();
    abstract public void disableAllPeriodicMessages();
    abstract public void queryPowerStatusMessage();
    abstract public void queryOptionMessage();
    abstract public void queryMslFwVersionMessage();
    abstract public void queryGpsFwVersionMessage();
    abstract public void queryListScannedBluetoothDevices();
    abstract public void disableSbdMessage();
    abstract public void disableNmeaMessages();
    abstract public void stopSession();
    abstract public void startSession();
    abstract public void startSession(char sessionId);
    abstract public void startSession(char sessionId, int antHeight);
    abstract public void configureSession();
    abstract public void startFileTransfer(String NameOfFileForLoad, int fileType, int numOfFile, int offset, int length);
    abstract public void scanBluetoothDevices();
    abstract public void queryIrnTrackingStatus();
    abstract public void queryBdsTrackingStatus();
    abstract public void queryGpsTrackingStatus();
    abstract public void queryQzsTrackingStatus();
    abstract public void queryGalTrackingStatus();
    abstract public void queryGloTrackingStatus();
    abstract public void querySbaTrackingStatus();
    abstract public void queryLbnProviders();
    abstract public void queryRawDataRecordingMode();
    abstract public void queryAtlDataRecordingMode();
    abstract public void queryL1band();
    abstract public void queryL2band();
    abstract public void queryLband();
    abstract public void queryExternalAntennaStatus();
    abstract public void queryTERIAsatInfo();
    abstract public void setSbaTrackingStatus(boolean enable);
    abstract public void setQzsTrackingStatus(boolean enable);
    abstract public void setIrnTrackingStatus(boolean enable);
    abstract public void setBdsTrackingStatus(boolean enable);
    abstract public void setGalTrackingStatus(boolean enable);
    abstract public void setGloTrackingStatus(boolean enable);
    abstract public void setGpsTrackingStatus(boolean enable);
    abstract public void setL2band(boolean enable);
    abstract public void setL1band(boolean enable);
    abstract public void setReceiverMode(ReceiverMode mode);
    abstract public void setIdle(int enable, int timeOut);
    abstract public void setRawDataRecordingMode(boolean enable);
    abstract public void setWaasMode(boolean enable);
    abstract public void setBaudRate(int baudRate);
    abstract public void upgradeFirmware(String fileName);
    abstract public void reset(int operateMode);

    abstract public void selectTrsPppService();
    abstract public void selectRtxPppService();
    abstract public void selectOffPppService();
    abstract public void enableSglMessage();
    abstract public void enableSgpMessage();
    abstract public void enableSgaMessage();
    abstract public void enableSlbMessage();
    abstract public void enableSirMessage();
    abstract public void enableSqzMessage();
    abstract public void enableSsbMessage();
    abstract public void enableAtmNav();
    abstract public void enableAtmPvt();
    abstract public void enableAtmDat();
    abstract public void enableAtmAtr();
    abstract public void enableAtmRnx();
    abstract public void enableAtmRnxExt(float freq);
    abstract public void disableAtomMessages();
    abstract public void useTrsProvider(boolean enable);
    abstract public void queryListOfFilesReceiver(int fileOption);
    abstract public void deleteFile(int receiverOption, String nameOfFile);
    abstract public void createFileIntoReceiver(int receiverOption, String nameOfFile, int sizeOfFile);

    abstract public void writeDataToFile(byte[] nameOfFile, byte noOfBlock, byte[] dataCrc, byte[] data, byte lengthOfData);


    abstract public void configuringMsensor(String amplitude, int mass, int altitude);

    abstract public void resetRtk();
    abstract public void resetRtkComputation();
    abstract public void resetRtxComputation();
    abstract public void setRtxDatumTransformationDefault();
    abstract public void useRtxProvider(boolean mode);

    abstract public void setModeZeroForFirmwareUpgrade();
    abstract public void queryPrtMessage();
    abstract public void setAntennaReferencePointReductionMode();
    abstract public void setPhaseCenterReductionMode();
    /**
     * Each model returns its own entry from the DIST_L1_PHASE_CENTER_AND_ARP constants above.
     */
    abstract public double getDistL1PhaseCenterArp();
    abstract public void setAntennaHeight(double height);

    abstract public void setExternalAntennaName(String externalAntennaName );
    abstract public void setInternalAntennaName(String externalAntennaName );
    abstract public void queryAntennaName();
    abstract public void setZdaTime(int hh, int mm, double ss, int DD, int MM, int YYYY);
    abstract public void setReceiverName(String receiverName);
    abstract public void setPowerEthernetPort(boolean enable);
    abstract public void setPinSettings(int pinNumber, String value);
    abstract public void setLBandMode(boolean enable);
}
