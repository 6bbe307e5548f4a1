/*
 * Builds text commands in two forms, $PASHS (set) and $PASHQ (query), each ending in CR LF. It
 * passes their bytes to putCommand, inherited from ListOfGpsCommands, once per call. Commands that
 * route output to a port fill in mPort, which is chosen at construction. Four antenna methods send
 * only when getDeviceType reports MB1 or MB2. Most methods log the command without its trailing CR
 * LF when DBG is set; a few log every time or log the full string. writeDataToFile works
 * differently: it assembles a binary frame in the shared mBuffer and passes only the filled
 * length.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.util.Locale;

public class ListOfBlazeCommands extends ListOfGpsCommands {
  static final String TAG = "ListOfBlazeCommands";
  /**
   * Scratch space for writeDataToFile. Each call fills it from index 0, so a frame's total size
   * must fit in 65000 bytes or the copy throws ArrayIndexOutOfBoundsException. That size is the
   * 19-byte header plus name, separator, package number, payload, checksum and CR LF.
   */
  byte[] mBuffer = new byte[65000];
  /**
   * Port letter used by the NME, ATM, OUT and PRT commands; it stays 'C' under the single-argument
   * constructor. NME commands format it with %c and keep its case, while the ATM enables use %C,
   * which upper-cases it, so 'b' is sent as 'B' there.
   */
  char mPort ='C';

  /**
   * Always sets the device type to SP60; the three-argument constructor is the way to choose
   * another type.
   */
  ListOfBlazeCommands (char port, BluetoothSocketExt socket){
    super(socket);
    mPort = port;
    setDeviceType(DeviceType.SP60);
  }

  /**
   * The type given here later decides the MB1/MB2 gates on the antenna methods and the value
   * returned by getDistL1PhaseCenterArp.
   */
  ListOfBlazeCommands (char port, BluetoothSocketExt socket, DeviceType type){
    super(socket);
    mPort = port;
    setDeviceType(type);
  }

  /**
   * Leaves mPort at 'C' and never calls setDeviceType, so the device type is left as
   * ListOfGpsCommands holds it.
   */
  ListOfBlazeCommands (BluetoothSocketExt socket){
    super(socket);
  }

  /**
   * Pattern shared by the NME enable methods: format the sentence keyword and mPort into an ON
   * command, send the bytes, and under DBG log the string with its last two characters (CR LF) cut
   * off. With mPort 'A' the bytes are "$PASHS,NME,GGA,A,ON\r\n" and the log shows
   * "$PASHS,NME,GGA,A,ON".
   */
  @Override
  public void enableGgaMessage() {
    String strMessage = String.format("$PASHS,NME,GGA,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG, strMessage.substring(0, strMessage.length()-2));
    }
  }

  /**
   * modeCode is written as a plain decimal with no range check, so reset(2) sends "$PASHS,INI,2".
   */
  @Override
  public void reset(int modeCode) {
    String strMessage = String.format("$PASHS,INI,%d\r\n", modeCode);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG, strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableZdaMessage() {
    String strMessage = String.format("$PASHS,NME,ZDA,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableGsaMessage() {
    String strMessage = String.format("$PASHS,NME,GSA,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableGstMessage() {
    String strMessage = String.format("$PASHS,NME,GST,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableRmcMessage() {
    String strMessage = String.format("$PASHS,NME,RMC,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableGsvMessage() {
    String strMessage = String.format("$PASHS,NME,GSV,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableDtmMessage() {
    String strMessage = String.format("$PASHS,NME,DTM,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void configureSession() {

  }

  /**
   * Logging for this query is controlled by DBG_EXT rather than DBG.
   */
  @Override
  public void queryPowerStatusMessage() {
    DeviceType deviceType = getDeviceType();
    String str = "$PASHQ,PWR\r\n";
    putCommand(str.getBytes());
    if (DBG_EXT) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * pageNumber is inserted unchecked; page 0 gives "$PASHQ,FIL,LST,0".
   */
  @Override
  public void queryListOfFilesReceiver(int pageNumber) {
    DeviceType deviceType = getDeviceType();
    String str;
    str = String.format("$PASHQ,FIL,LST,%d\r\n", pageNumber);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Switches off every NME output on mPort in one command.
   */
  @Override
  public void disableNmeaMessages() {
    String str = String.format("$PASHS,NME,ALL,%c,OFF\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * ATM counterpart of disableNmeaMessages for the same port.
   */
  @Override
  public void disableAtomMessages() {
    String str = String.format("$PASHS,ATM,ALL,%c,OFF\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Uses the OUT keyword with ALL for mPort, a wider switch than the separate NME and ATM
   * disables.
   */
  @Override
  public void disableAllPeriodicMessages() {
    String str = String.format("$PASHS,OUT,ALL,%c,OFF\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryGpsFwVersionMessage() {

  }

  @Override
  public void queryMslFwVersionMessage() {
    String str = "$PASHQ,RID\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryOptionMessage() {
    String str = "$PASHQ,OPTION,EXP\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryPrtMessage() {
    String str = "$PASHQ,PRT\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * %S upper-cases its argument; both choices are already upper case, so the command is
   * "$PASHS,ETH,ON" or "$PASHS,ETH,OFF".
   */
  @Override
  public void setPowerEthernetPort(boolean isOn) {
    String strCommand = "ON";
    if (!isOn) {
      strCommand = "OFF";
    }
    String str = String.format("$PASHS,ETH,%S\r\n", strCommand);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Sends exactly the same SBA ON/OFF strings as setSbaTrackingStatus.
   */
  @Override
  public void setWaasMode(boolean isOn) {
    String str = "$PASHS,SBA,ON\r\n";
    if (!isOn) {
      str = "$PASHS,SBA,OFF\r\n";
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setLBandMode(boolean isOn) {
    String str = "$PASHS,GLB,ON\r\n";
    if (!isOn) {
      str = "$PASHS,GLB,OFF\r\n";
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * ATL OFF with no port field; startSession has matching ON and port forms.
   */
  @Override
  public void stopSession() {
    String cmd = "$PASHS,ATL,OFF\r\n";
    putCommand(cmd.getBytes());
    if (DBG) {
      Log.d(TAG, cmd.substring(0, cmd.length()-2));
    }
  }

  @Override
  public void startSession() {
    String cmd = "$PASHS,ATL,ON\r\n";
    putCommand(cmd.getBytes());
    if (DBG) {
      Log.d(TAG, cmd.substring(0, cmd.length()-2));
    }
  }

  /**
   * Built by concatenation, so the char is appended as itself: port 'B' sends "$PASHS,ATL,B" with
   * no ON field.
   */
  @Override
  public void startSession(char port) {
    String cmd = "$PASHS,ATL," + port +"\r\n";
    putCommand(cmd.getBytes());
    if (DBG) {
      Log.d(TAG, cmd.substring(0, cmd.length()-2));
    }
  }

  /**
   * The 1 and SCN fields are fixed; sessionNumber 'A' with session 3 gives "$PASHS,ATL,A,1,SCN,3".
   */
  @Override
  public void startSession(char sessionNumber, int session) {
    String str = String.format("$PASHS,ATL,%c,1,SCN,%d\r\n", sessionNumber, session);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Not an override of ListOfGpsCommands, so callers reach it only through a reference of this
   * class's type.
   */
  public  void beeperSetUp(boolean isEnable) {
    String str = "$PASHS,BEEP,ON\r\n";
    if (!isEnable) {
      str = "$PASHS,BEEP,OFF\r\n";
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * The PASHS form of BTH,SCN starts a scan; queryListScannedBluetoothDevices sends the PASHQ form
   * of the same keyword.
   */
  @Override
  public void scanBluetoothDevices() {
    String str = "$PASHS,BTH,SCN\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryListScannedBluetoothDevices() {
    String str = "$PASHQ,BTH,SCN\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryRawDataRecordingMode() {
    String str = "$PASHQ,REC\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * GL1, GL2 and GLB each have a PASHQ query and a PASHS ON/OFF setter here; setLBandMode is the
   * GLB setter.
   */
  @Override
  public void queryL1band() {
    String str = "$PASHQ,GL1\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setL1band(boolean isOn) {
    String str = "$PASHS,GL1,ON\r\n";
    if (!isOn) {
      str = "$PASHS,GL1,OFF\r\n";
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryL2band() {
    String str = "$PASHQ,GL2\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setL2band(boolean isOn) {
    String str = "$PASHS,GL2,ON\r\n";
    if (!isOn) {
      str = "$PASHS,GL2,OFF\r\n";
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryLband() {
    String str = "$PASHQ,GLB\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Queries the ATL keyword that startSession and stopSession set.
   */
  @Override
  public void queryAtlDataRecordingMode() {
    String str = "$PASHQ,ATL\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Unlike the other toggles, REC takes Y and N rather than ON and OFF.
   */
  @Override
  public void setRawDataRecordingMode(boolean isOn) {
    String str = "$PASHS,REC,Y\r\n";
    if (!isOn) {
      str ="$PASHS,REC,N\r\n";
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setRtxDatumTransformationDefault() {
    String str = "$PASHS,RTX,DTM,ON,AUTO,AUTO\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * SQZ, SSB and SGA follow the same enable pattern as GGA.
   */
  @Override
  public void enableSqzMessage() {
    String strMessage = String.format("$PASHS,NME,SQZ,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  /**
   * disableSbdMessage below is the only per-sentence NME disable in this class; it differs from
   * this method only by OFF.
   */
  @Override
  public void enableSbdMessage() {
    String strMessage = String.format("$PASHS,NME,SBD,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void disableSbdMessage() {
    String strMessage = String.format("$PASHS,NME,SBD,%c,OFF\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableSsbMessage() {
    String strMessage = String.format("$PASHS,NME,SSB,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  @Override
  public void enableSgaMessage() {
    String strMessage = String.format("$PASHS,NME,SGA,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    if (DBG) {
      Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
    }
  }

  /**
   * Returns a fixed value per device type. SP80 and SP85 share one value and SP60 has another. Any
   * other type falls through to 0.0.
   */
  @Override
  public double getDistL1PhaseCenterArp() {
    DeviceType deviceType = getDeviceType();
    if (deviceType == DeviceType.SP80) {
      return 0.0846;
    } else   if (deviceType == DeviceType.SP60) {
      return 0.0687;
    } else   if (deviceType == DeviceType.SP85) {
      return 0.0846;
    }
    return 0.0;
  }

  /**
   * Locale.US fixes the decimal point, and %.3f rounds to three places: 1.5 sends "1.500" and
   * 2.34567 sends "2.346".
   */
  @Override
  public void setAntennaHeight(double antennaHeight) {
    String str = String.format(Locale.US, "$PASHS,ANH,%.3f\r\n", antennaHeight);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * PC1 and the ARP form in the next method choose between the two reduction modes; each call
   * sends one fixed string.
   */
  @Override
  public void setPhaseCenterReductionMode() {
    String str = "$PASHS,ANR,PC1\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setAntennaReferencePointReductionMode() {
    String str = "$PASHS,ANR,ARP\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * %C upper-cases mPort; the rate 1.0 and the field list after & are fixed.
   */
  @Override
  public void enableAtmPvt() {
    String str = String.format("$PASHS,ATM,PVT,%C,ON,1.0,&COO,ERR,LCY\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void enableAtmNav() {
    String str = String.format("$PASHS,ATM,NAV,%C,ON,1,&EPH,ALM,GIT,GFT\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void enableAtmDat() {
    String str = String.format("$PASHS,ATM,DAT,%C,ON,&COR,EXT\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Fixed rate of 1.0; enableAtmRnxExt sends the same command with a caller-supplied rate.
   */
  @Override
  public void enableAtmRnx() {
    String str = String.format("$PASHS,ATM,RNX,%C,ON,1.0,&SCN,999\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * The rate is not range-checked: zero or a negative rate takes the two-decimal branch, so 0
   * gives "0.00" and -1 gives "-1.00".
   */
  @Override
  public void enableAtmRnxExt(float updateRateInHz) {
    String str;
    // Rates at or below 0.09 Hz get two decimals so slow rates are not rounded away. Example: 0.02
    // gives "0.02", where %.1f would give "0.0". 0.5 gives "0.5". Locale.US is passed, so the
    // decimal separator is always a point.
    if (updateRateInHz<=0.09f) {
      str = String.format(Locale.US, "$PASHS,ATM,RNX,%C,ON,%.2f,&SCN,999\r\n", mPort, updateRateInHz);
    } else {
      str = String.format(Locale.US, "$PASHS,ATM,RNX,%C,ON,%.1f,&SCN,999\r\n", mPort, updateRateInHz);
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void enableAtmAtr() {
    String str = String.format("$PASHS,ATM,ATR,%C,ON,&ANM,RNM,ARP,CPB\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * The constellation queries each send a fixed PASHQ keyword; String.format gets no arguments
   * here, so it returns the literal unchanged.
   */
  @Override
  public void queryGpsTrackingStatus() {
    String str = String.format("$PASHQ,GPS\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryGloTrackingStatus() {
    String str = String.format("$PASHQ,GLO\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryGalTrackingStatus() {
    String str = String.format("$PASHQ,GAL\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void querySbaTrackingStatus() {
    String str = String.format("$PASHQ,SBA\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryBdsTrackingStatus() {
    String str = String.format("$PASHQ,BDS\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryQzsTrackingStatus() {
    String str = String.format("$PASHQ,QZS\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void queryIrnTrackingStatus() {
    String str = String.format("$PASHQ,IRN\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Set counterpart of queryGpsTrackingStatus; the GLO, GAL, SBA, BDS, QZS and IRN setters below
   * repeat this ON/OFF shape with their own keyword.
   */
  @Override
  public void setGpsTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,GPS,ON\r\n");
    } else {
      str = String.format("$PASHS,GPS,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setGloTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,GLO,ON\r\n");
    } else {
      str = String.format("$PASHS,GLO,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setGalTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,GAL,ON\r\n");
    } else {
      str = String.format("$PASHS,GAL,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setSbaTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,SBA,ON\r\n");
    } else {
      str = String.format("$PASHS,SBA,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setBdsTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,BDS,ON\r\n");
    } else {
      str = String.format("$PASHS,BDS,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setQzsTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,QZS,ON\r\n");
    } else {
      str = String.format("$PASHS,QZS,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void setIrnTrackingStatus(boolean isOn) {
    String str;
    if (isOn) {
      str = String.format("$PASHS,IRN,ON\r\n");
    } else {
      str = String.format("$PASHS,IRN,OFF\r\n");
    }
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Sends and logs nothing unless the device type is MB2 or MB1.
   */
  @Override
  public void queryExternalAntennaStatus() {
    DeviceType deviceType =getDeviceType();
    if (deviceType == DeviceType.MB2 || deviceType == DeviceType.MB1) {
      String str = String.format("$PASHQ,AST\r\n");
      putCommand(str.getBytes());
      if (DBG) {
        Log.d(TAG, str.substring(0, str.length()-2));
      }
    }
  }

  /**
   * MB1/MB2 only. antennaName must not be null, since isEmpty is called on it. A name gives
   * "$PASHS,2,ANP,OWN,name", while an empty name sends "$PASHS,2,ANP,OWN,," with one extra empty
   * field.
   */
  @Override
  public void setExternalAntennaName(String antennaName) {
    DeviceType deviceType =getDeviceType();
    if (deviceType == DeviceType.MB2 || deviceType == DeviceType.MB1) {
      String str;
      if (!antennaName.isEmpty()) {
        str = String.format("$PASHS,2,ANP,OWN,%s\r\n", antennaName);
      } else {
        str = String.format("$PASHS,2,ANP,OWN,,\r\n");
      }
      putCommand(str.getBytes());
      if (DBG) {
        Log.d(TAG, str.substring(0, str.length() - 2));
      }
    }
  }

  /**
   * Uses index 1 where the external setter uses 2, and has no empty-name branch: "" yields
   * "$PASHS,1,ANP,OWN," and a null name is formatted by %s as the text null.
   */
  @Override
  public void setInternalAntennaName(String antennaName) {
    DeviceType deviceType =getDeviceType();
    if (deviceType == DeviceType.MB2 || deviceType == DeviceType.MB1) {
      String str = String.format("$PASHS,1,ANP,OWN,%s\r\n", antennaName);
      putCommand(str.getBytes());
      if (DBG) {
        Log.d(TAG, str.substring(0, str.length() - 2));
      }
    }
  }

  @Override
  public void queryAntennaName() {
    DeviceType deviceType =getDeviceType();
    if (deviceType == DeviceType.MB2 || deviceType == DeviceType.MB1) {
      String str = String.format("$PASHQ,ANP,OWN\r\n");
      putCommand(str.getBytes());
      if (DBG) {
        Log.d(TAG, str.substring(0, str.length()-2));
      }
    }
  }

  @Override
  public void setIdle(int seconds, int minutes) {

  }

  @Override
  public void setModeZeroForFirmwareUpgrade() {
    String str = String.format("$PASHS,UPL,PAR\r\n");
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  /**
   * Fields go out in argument order: (1, "fw.bin", 2048) sends "$PASHS,FIL,WRT,OPN,1,fw.bin,2048".
   */
  @Override
  public void createFileIntoReceiver(int fileIndex, String fileName, int fileSize) {
    String str = String.format("$PASHS,FIL,WRT,OPN,%d,%s,%d\r\n", fileIndex, fileName, fileSize);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  @Override
  public void upgradeFirmware(String fileName) {
    String str = String.format("$PASHS,UPL,UPG,%s\r\n", fileName);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  /**
   * Applies to mPort: with 'A' and 115200 the command is "$PASHS,PRT,A,115200".
   */
  @Override
  public void setBaudRate(int baudRate) {
    String str = String.format("$PASHS,PRT,%c,%d\r\n", mPort, baudRate);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  /**
   * ("a.bin", 0, 1024, 7, 1) sends "$PASHS,FIL,GET,a.bin,0,1024,7,1"; no value is checked.
   */
  @Override
  public void startFileTransfer(String fileName, int startPosition, int length, int transferId, int mode) {
    String str = String.format("$PASHS,FIL,GET,%s,%d,%d,%d,%d\r\n", fileName, startPosition, length, transferId, mode);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  /**
   * An empty field sits between the id and the name: (3, "x.txt") sends "$PASHS,FIL,DEL,3,,x.txt".
   */
  @Override
  public void deleteFile(int fileId, String fileName) {
    String str = String.format("$PASHS,FIL,DEL,%d,,%s\r\n", fileId, fileName);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  /**
   * %S upper-cases enable, so ("on", 10, 60) sends "$PASHS,SNS,ON,10,60".
   */
  @Override
  public void configuringMsensor(String enable, int interval, int duration) {
    String str = String.format("$PASHS,SNS,%S,%d,%d\r\n", enable, interval, duration);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  /**
   * %S upper-cases pinMode too: (2, "in") sends "$PASHS,PIN,2,IN".
   */
  @Override
  public void setPinSettings(int pin, String pinMode) {
    String str = String.format("$PASHS,PIN,%d,%S\r\n", pin, pinMode);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  @Override
  public void setReceiverName(String name) {
    String str = String.format("$PASHS,RCP,OWN,%s\r\n", name);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length() - 2));
    }
  }

  /**
   * BASE, ROVER and EVERY_MODE_ALLOWED map to BAS, ROV and ANY. Any other value, including null,
   * leaves mode null, so nothing is sent or logged.
   */
  @Override
  public void setReceiverMode(ListOfGpsCommands.ReceiverMode modeCode) {
    String mode = null;
    if (modeCode == ListOfGpsCommands.ReceiverMode.BASE) {
      mode = "BAS";
    } else if (modeCode == ListOfGpsCommands.ReceiverMode.ROVER) {
      mode = "ROV";
    } else if (modeCode == ListOfGpsCommands.ReceiverMode.EVERY_MODE_ALLOWED) {
      mode = "ANY";
    }
    if (mode != null) {
      String str = String.format("$PASHS,CPD,MOD,%s\r\n", mode);
      putCommand(str.getBytes());
      if (DBG) {
        Log.d(TAG, str.substring(0, str.length() - 2));
      }
    }
  }

  /**
   * Locale.ENGLISH keeps a decimal point in the seconds. %05.2f pads seconds to five characters,
   * so 9 h, 5 min, 7.5 s gives "090507.50", and day 3 gives "03". Year uses %4d, which pads with
   * spaces rather than zeros. Logged regardless of DBG.
   */
  @Override
  public void setZdaTime(int hour, int min, double sec, int day, int month, int year) {
    String str = String.format(Locale.ENGLISH, "$PASHS,ZDA,%02d%02d%05.2f,%02d,%02d,%4d\r\n",
      hour, min, sec, day, month, year);
    putCommand(str.getBytes());
    Log.d(TAG, str.substring(0, str.length() - 2));
  }

  /**
   * Sends the same string as resetRtkComputation, and logs regardless of DBG.
   */
  @Override
  public void resetRtk() {
    String str = "$PASHS,RTK,RST\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str.substring(0, str.length()-2));
  }

  /**
   * Same as the other NME enables, except the log runs regardless of DBG.
   */
  @Override
  public void enableSlbMessage() {
    String strMessage = String.format("$PASHS,NME,SLB,%c,ON\r\n", mPort);
    putCommand(strMessage.getBytes());
    Log.d(TAG,  strMessage.substring(0, strMessage.length()-2));
  }

  /**
   * Logs the whole string, CR LF included, and does so regardless of DBG; useTrsProvider does the
   * same.
   */
  @Override
  public void useRtxProvider(boolean isOn) {
    String str;
    if (isOn) {
      str = "$PASHS,LBN,USE,RTX,ON\r\n";
    } else {
      str = "$PASHS,LBN,USE,RTX,OFF\r\n";
    }
    putCommand(str.getBytes());
    Log.d(TAG, str);
  }

  @Override
  public void useTrsProvider(boolean isOn) {
    String str;
    if (isOn) {
      str = "$PASHS,LBN,USE,TRS,ON\r\n";
    } else {
      str = "$PASHS,LBN,USE,TRS,OFF\r\n";
    }
    putCommand(str.getBytes());
    Log.d(TAG, str);
  }

  /**
   * This is the only PPP selector that checks DBG before logging; the TRS and OFF selectors log
   * every time.
   */
  @Override
  public void selectRtxPppService () {
    String str = "$PASHS,PPP,RTX\r\n";
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str);
    }
  }

  @Override
  public void selectTrsPppService () {
    String str = "$PASHS,PPP,TRS\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str);
  }

  @Override
  public void selectOffPppService () {
    String str = "$PASHS,PPP,OFF\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str);
  }

  /**
   * Logged every time with its CR LF, as is queryLbnProviders.
   */
  @Override
  public void queryTERIAsatInfo() {
    String str = "$PASHQ,TRS\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str);
  }

  @Override
  public void queryLbnProviders() {
    String str = "$PASHQ,LBN\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str);
  }

  @Override
  public void resetRtkComputation() {
    String str = "$PASHS,RTK,RST\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str.substring(0, str.length()-2));
  }

  /**
   * RTX counterpart of resetRtkComputation, logged regardless of DBG.
   */
  @Override
  public void resetRtxComputation(){
    String str = "$PASHS,RTX,RST\r\n";
    putCommand(str.getBytes());
    Log.d(TAG, str.substring(0, str.length()-2));
  }

  // Frame: header, name, separator, package number, payload, checksum, CR LF
  @Override
  public void writeDataToFile(byte[] name, byte separator, byte[] pkgNumber, byte[] payload, byte cs) {
    // count is the next free index in mBuffer and ends as the frame length. A 5-byte name, 3-byte
    // package number and 1000-byte payload give 19 + 5 + 1 + 3 + 1000 + 1 + 2 = 1031.
    int count = 0;
    byte[] message1 = "$PASHS,FIL,WRT,DAT,".getBytes();
    for (int i = 0; i<message1.length; ++i) {
      mBuffer[count++] = message1[i];
    }
    for (int i = 0; i<name.length; ++i) {
      mBuffer[count++] = name[i];
    }
    mBuffer[count++] = separator;
    for (int i = 0; i< pkgNumber.length; ++i) {
      mBuffer[count++] = pkgNumber[i];
    }
    for (int i = 0; i< payload.length; ++i) {
      mBuffer[count++] = payload[i];
    }
    // The checksum byte follows the payload directly, with no separator, and CR LF closes the
    // frame.
    mBuffer[count++] = cs;
    mBuffer[count++] = (byte)0x0d;
    mBuffer[count++] = (byte)0x0a;
    // Passing count limits the send to this frame; bytes left over from a longer earlier frame lie
    // past it in mBuffer.
    putCommand(mBuffer, count);
    // The log shows only the header, not the name, payload or checksum.
    if (DBG) {
      Log.d(TAG, "$PASHS,FIL,WRT,DAT,..");
    }
  }

  /**
   * SIR, SGP and SGL use the same enable pattern as GGA.
   */
  @Override
  public void enableSirMessage() {
    String str = String.format("$PASHS,NME,SIR,%c,ON\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void enableSgpMessage() {
    String str = String.format("$PASHS,NME,SGP,%c,ON\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

  @Override
  public void enableSglMessage() {
    String str = String.format("$PASHS,NME,SGL,%c,ON\r\n", mPort);
    putCommand(str.getBytes());
    if (DBG) {
      Log.d(TAG, str.substring(0, str.length()-2));
    }
  }

}
