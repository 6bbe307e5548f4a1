/*
 * Promark 700 command set. Each supported operation gets a ready-made byte array from a
 * CreateDcolCommand builder, sends it through the inherited putCommand, and then logs the call if
 * DBG is set. The session commands all name one session, DEFAULT, so configureSession,
 * startSession and stopSession act on the same receiver session. The remaining methods of the
 * abstract list have empty bodies here, so calling them sends nothing and reports nothing. The
 * constructor fixes the device type to PROMARK700.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

public class ListOfPromark700Commands extends ListOfGpsCommands{

    /**
     * Session name shared by configureSession, startSession and stopSession; changing it changes
     * which session all three address.
     */
    private static final String DEFAULT = "DEFAULT";

    /**
     * The socket may be null; putCommand then drops every command until changeBluetoothSocket
     * supplies a socket.
     */
    ListOfPromark700Commands(BluetoothSocketExt btSocket)
    {
        super(btSocket);
        setDeviceType( DeviceType.PROMARK700 );
    }

    @Override
    public double getDistL1PhaseCenterArp()
    {
        // The distance is fixed for this model and does not depend on any antenna height, since
        // setAntennaHeight stores nothing.
        return DIST_L1_PHASE_CENTER_AND_ARP_PROMARK700;
    }
    /**
     * Ignores the height: no state changes and no bytes are sent.
     */
    @Override
    public void setAntennaHeight(double height) {

    }

    /**
     * Every enable...Message method here follows this pattern: build the enable command for one
     * NMEA sentence, send it, then log if DBG is set. The log line appears even when putCommand
     * dropped the command, because putCommand reports no failure.
     */
    public void enableGgaMessage() {
        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableGgaMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableGgaMessage\n");
    }

    public void enableZdaMessage() {

        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableZdaMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableZdaMessage\n");
    }
    public void enableGsaMessage() {

        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableGsaMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableGsaMessage\n");
    }
    public void enableGstMessage() {

        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableGstMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableGstMessage\n");
    }
    public void enableRmcMessage() {
        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableRmcMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableRmcMessage\n");
    }
    public void enableGsvMessage() {

        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableGsvMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableGsvMessage\n");
    }
    public void enableDtmMessage() {

        byte[] command = CreateDcolCommand.EnableNmeaMessage.enableDtmMessage();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "enableDtmMessage\n");

    }

    /**
     * Only sends the query; the reply is not read in this class.
     */
    public void queryPowerStatusMessage() {
        byte[] command = CreateDcolCommand.GetPower.createCommand();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "queryPowerStatusMessage\n");
    }

    /**
     * Sends nothing on this model; disableNmeaMessages is the method here that sends a disable
     * command.
     */
    public void disableAllPeriodicMessages() {
    }

    /**
     * Sends one builder-made command; which sentences it turns off is decided inside
     * CreateDcolCommand, not here.
     */
    public void disableNmeaMessages() {
        byte[] array = CreateDcolCommand.EnableNmeaMessage.disableNmeaMessages();
        putCommand(array);

        if (DBG)
            Log.d(TAG, "disableNmeaMessages\n");
    }

    /**
     * The two firmware-version queries use separate builders, GetMslFirmVer and GetGpsFirmVer, and
     * only send; answers arrive on the socket.
     */
    public void queryMslFwVersionMessage() {

        byte[] command = CreateDcolCommand.GetMslFirmVer.createCommand();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "queryMslFwVersionMessage\n");

    }
    public void queryGpsFwVersionMessage() {

        byte[] command = CreateDcolCommand.GetGpsFirmVer.createCommand();

        putCommand(command);

        if (DBG)
            Log.d(TAG, "queryGpsFwVersionMessage\n");
    }

    public void queryOptionMessage() {
        byte[] command = CreateDcolCommand.GetOptions.createCommand(2);

        putCommand(command);

        if (DBG)
            Log.d(TAG, "queryOptionMessage\n");
    }

    /**
     * These query and recording methods, and the tracking and band setters that follow, are empty,
     * so on this model they send no bytes.
     */
    public void queryRawDataRecordingMode() {
    }

    public void queryAtlDataRecordingMode() {
    }

    public void queryL1band() {
    }

    public void queryL2band() {
    }

    public void queryLband() {
    }

    public void setRawDataRecordingMode(boolean status) {

    }

    public void setSbaTrackingStatus(boolean enable) {
    }

    @Override
    public void setExternalAntennaName( String externalAntennaName )
    {

    }

    @Override
    public void queryExternalAntennaStatus()
    {
    }

    @Override
    public void setQzsTrackingStatus(boolean enable) {
    }

    @Override
    public void setIrnTrackingStatus(boolean enable) {
    }

    @Override
    public void setBdsTrackingStatus(boolean enable) {
    }

    @Override
    public void setGalTrackingStatus(boolean enable) {
    }

    @Override
    public void setGloTrackingStatus(boolean enable) {
    }

    @Override
    public void setGpsTrackingStatus(boolean enable) {
    }

    @Override
    public void setL2band(boolean enable) {
    }

    @Override
    public void setL1band(boolean enable) {
    }

    /**
     * Passes enable and timeOut to the SetIdle builder without range checks, so any validation
     * belongs to the builder.
     */
    @Override
    public void setIdle(int enable, int timeOut)
    {
        byte[] command = CreateDcolCommand.SetIdle.createCommand(enable, timeOut);

        putCommand(command);

        if (DBG)
            Log.d(TAG, "setIdle\n");
    }

    /**
     * Empty: the mode argument is ignored and no command reaches the receiver.
     */
    @Override
    public void setReceiverMode(ReceiverMode mode) {}

    /**
     * The boolean goes straight to the SetWaasMode builder, followed by the same send-then-log
     * pattern as the enable methods.
     */
    @Override
    public void setWaasMode(boolean enable) {

        byte[] command = CreateDcolCommand.SetWaasMode.createCommand(enable);

        putCommand(command);

        if (DBG)
            Log.d(TAG, "setWaasMode\n");
    }

    /**
     * No command is sent, so the receiver keeps whatever baud rate it has.
     */
    @Override
    public void setBaudRate(int baudRate) {
    }

    /**
     * All of the constellation tracking queries below are empty on this model.
     */
    @Override
    public void queryQzsTrackingStatus() {
    }

    @Override
    public void querySbaTrackingStatus() {
    }

    @Override
    public void queryGalTrackingStatus() {
    }

    @Override
    public void queryGloTrackingStatus() {
    }

    @Override
    public void queryBdsTrackingStatus() {
    }

    @Override
    public void queryGpsTrackingStatus() {
    }

    @Override
    public void queryIrnTrackingStatus() {
    }
    @Override
    public void queryLbnProviders(){}

    @Override
    public void queryTERIAsatInfo() { }

    @Override
    public void queryPrtMessage() {
    }

    @Override
    public void queryAntennaName()
    {

    }

    @Override
    public void setZdaTime(int hh, int mm, double ss, int DD, int MM, int YYYY) {

    }

    @Override
    public void setReceiverName(String receiverName) {

    }

    @Override
    public void useTrsProvider(boolean enable) {
    }

    /**
     * The methods from here through disableSbdMessage, covering PPP service selection, the
     * enableS... and enableAtm... messages and disableAtomMessages, all have empty bodies.
     */
    @Override
    public void enableSbdMessage() {

    }

    @Override
    public void selectTrsPppService() {
    }

    @Override
    public void selectRtxPppService() {

    }

    @Override
    public void selectOffPppService() {

    }

    @Override
    public void enableSglMessage() {

    }

    @Override
    public void enableSgpMessage() {

    }

    @Override
    public void enableSgaMessage() {

    }

    @Override
    public void enableSirMessage() {

    }

    @Override
    public void enableSqzMessage() {

    }

    @Override
    public void enableSlbMessage() {

    }

    @Override
    public void enableSsbMessage() {

    }

    @Override
    public void enableAtmNav() {

    }

    @Override
    public void enableAtmPvt() {

    }

    @Override
    public void enableAtmDat() {

    }

    @Override
    public void enableAtmAtr() {

    }

    @Override
    public void enableAtmRnx() {

    }

    @Override
    public void enableAtmRnxExt(float freq) {

    }

    @Override
    public void disableAtomMessages() {

    }

    public void disableSbdMessage() {}

    @Override
    public void queryListOfFilesReceiver(int fileOption) {

    }

    /**
     * Sends nothing, so no file transfer starts, whatever block or offset is passed.
     */
    @Override
    public void startFileTransfer(String NameOfFileForLoad, int fileType, int numOfBlock, int indexOfByteInBlock, int lengthOfBlock) {

    }

    /**
     * Builds the stop command for the DEFAULT session, the same name that startSession starts.
     */
    @Override
    public void stopSession()
    {
        byte[] command = CreateDcolCommand.StartStopNamedSession.createStopSessionCommand(DEFAULT);

        putCommand(command);

        if (DBG)
            Log.d(TAG, "stopSession\n");
    }

    /**
     * Starts the DEFAULT session; the overloads that take a session id are empty, so only this
     * no-argument form sends anything on this model.
     */
    @Override
    public void startSession()
    {
        byte[] command = CreateDcolCommand.StartStopNamedSession.createStartSessionCommand(DEFAULT);

        putCommand(command);

        if (DBG)
            Log.d(TAG, "startSession\n");
    }

    /**
     * Sends the configuration command for the DEFAULT session; nothing in this class requires it
     * to be called before startSession.
     */
    @Override
    public void configureSession()
    {
        byte[] command = CreateDcolCommand.ConfigureNamedSession.createCommand(DEFAULT);

        putCommand(command);

        if (DBG)
            Log.d(TAG, "configureSession\n");
    }

    /**
     * The session id is ignored and nothing is sent.
     */
    @Override
    public void startSession(char sessionId){}

    /**
     * Both the session id and the antenna height are ignored.
     */
    @Override
    public void startSession(char sessionId, int antHeight){}

    /**
     * Bluetooth scanning and the query for its results both send nothing.
     */
    @Override
    public void scanBluetoothDevices(){}

    @Override
    public void queryListScannedBluetoothDevices(){}

    /**
     * The receiver file operations (delete, create and write) send nothing on this model.
     */
    @Override
    public void deleteFile(int receiverOption, String nameOfFile) {

    }

    @Override
    public void createFileIntoReceiver(int receiverOption, String nameOfFile, int sizeOfFile) {

    }

    @Override
    public void writeDataToFile(byte[] nameOfFile, byte noOfBlock, byte[] dataCrc, byte[] data, byte lengthOfData) {

    }

    @Override
    public void configuringMsensor(String amplitude, int mass, int altitude) {

    }

    /**
     * The RTK and RTX resets and the RTX settings below are empty.
     */
    @Override
    public void resetRtk() {

    }

    @Override
    public void resetRtkComputation() {

    }

    @Override
    public void resetRtxComputation() {

    }

    @Override
    public void setRtxDatumTransformationDefault() {

    }

    @Override
    public void useRtxProvider(boolean mode) {

    }

    @Override
    public void setModeZeroForFirmwareUpgrade() {

    }

    /**
     * Neither antenna reduction mode can be selected on this model; both methods are empty.
     */
    @Override
    public void setAntennaReferencePointReductionMode() {

    }

    @Override
    public void setPhaseCenterReductionMode() {

    }

    /**
     * Reset and firmware upgrade send nothing, and because both return void, callers get no sign
     * of it.
     */
    @Override
    public void reset(int operateMode) {

    }

    @Override
    public void upgradeFirmware(String fileName) {

    }

    @Override
    public void setInternalAntennaName(String externalAntennaName) {

    }

    /**
     * Pin, Ethernet power and L-band settings are empty, like the antenna name setters above.
     */
    @Override
    public void setPinSettings(int pinNumber, String value)
    {}

    @Override
    public void setPowerEthernetPort(boolean enable)
    {}

    @Override
    public void setLBandMode(boolean enable)
    {}
}
