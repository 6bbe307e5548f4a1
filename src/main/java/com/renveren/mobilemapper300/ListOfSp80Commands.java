/*
 * SP80 variant of the Blaze command set. It reuses what ListOfBlazeCommands sends and overrides a
 * fixed group of methods with empty bodies, so on an SP80 those calls send nothing. It also
 * supplies the SP80 phase-center-to-ARP distance and marks its device type.
 */
package com.renveren.mobilemapper300;

public class ListOfSp80Commands extends ListOfBlazeCommands{

    /**
     * This TAG hides the base TAG for code written in this class only; inherited methods keep
     * using their own.
     */
    final static String TAG = "ListOfSp80Commands";

    @Override
    public double getDistL1PhaseCenterArp()
    {
        return DIST_L1_PHASE_CENTER_AND_ARP_SP80;
    }

    /**
     * setDeviceType runs after the superclass constructor, so SP80 replaces any type that
     * constructor set.
     */
    ListOfSp80Commands(char sessionId, BluetoothSocketExt btSocket)
    {
        super(sessionId, btSocket);
        setDeviceType( DeviceType.SP80 );
    }

    /**
     * This override and every one below it replace the superclass behaviour with an empty body.
     */
    @Override
    public void selectTrsPppService() {}

    @Override
    public void selectRtxPppService() {}

@Override
    public void selectOffPppService() {}

    @Override
    public void enableSlbMessage() {}

    @Override
    public void queryTERIAsatInfo() {}

    @Override
    public void queryLbnProviders() {}

    @Override
    public void queryExternalAntennaStatus() {}

    @Override
    public void setLBandMode(boolean enable) {}


    @Override
    public void setIdle(int enable, int timeOut) {
    }

    @Override
    public void setPowerEthernetPort(boolean enable) {
    }

    @Override
    public void useTrsProvider(boolean enable) {
    }

    @Override
    public void useRtxProvider(boolean mode) {
    }

    @Override
    public void configuringMsensor(String amplitude, int mass, int altitude) {

    }

    @Override
    public void resetRtxComputation() {

    }

    @Override
    public void setExternalAntennaName(String externalAntennaName){}

    @Override
    public void setInternalAntennaName(String externalAntennaName ){}

    @Override
    public void setReceiverName(String receiverName) {}

    @Override
    public void setPinSettings(int pinNumber, String value)
    {}
}
