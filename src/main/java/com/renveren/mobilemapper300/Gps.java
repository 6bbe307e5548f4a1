/*
 * Turns the byte stream of a GNSS receiver into android Location fixes and receiver state.
 * getLocation is fed one byte per call, and GetMessage or GetMessageNmea, chosen by device type,
 * assembles checksum-verified text lines, binary STX/ETX packets and binary file chunks in one
 * shared buffer. Each classified frame goes to a Parse method that updates the pos and satInfo
 * epoch buffers or the power, antenna, option, tracking and transfer fields. When a
 * device-specific closing message follows a GGA that carried a position and a time, PutData copies
 * the epoch into the Location and its extras. The wait methods let a caller poll one of these
 * fields in fixed sleep steps until it leaves its unknown value or a timeout passes, and results
 * and status changes leave through GpsBroadcast intents.
 */
package com.renveren.mobilemapper300;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.teltelio.sbas.GNSSJni;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 	Work with the message GPS
 */


public class Gps {
	public final static String TAG = "Gps";
	private boolean mIsSatelliteInTheGGaMessageUsedSolution = false;
	
	/**
	 * Receiver model text set by setReceiverName; AddNewExtrasForArcGis puts it into the
	 * receiver-model extra of every emitted Location, so it stays empty until a caller sets it.
	 */
	private String mSaveReceiverName = "";
	
	/**
	 * Sink for every intent and broadcast sent here; assigned once in the constructor, which
	 * already calls a method on it, so it must not be null.
	 */
	private GpsBroadcast mGpsBroadcast;
	
	/**
	 * Destination of file chunks from FIL,GET replies; null until startFileTransfer succeeds, and
	 * a failed start keeps the previous instance.
	 */
	private TransferAtlLog transferAtlLog;

    /**
     * Return codes of waitAskNakMessages: no answer before the timeout, ACK seen, or NAK seen.
     */
    static final int NO_ACK_NAK_COMMANDS = -1;
    static final int ACK_COMMAND = 0;
    static final int NAK_COMMAND = 1;
    /**
     * Row indices into commandBytes for getCommandBuffer(int); each value must equal the position
     * of its row, so a new command needs a row and a constant added together at the end.
     */
    public final static int COMMAND_DISABLE_ALL_MESSAGES = 0;
    public final static int COMMAND_ENABLE_GGA = 1;
    public final static int COMMAND_ENABLE_ZDA = 2;
    public final static int COMMAND_ENABLE_GSA = 3;
    public final static int COMMAND_ENABLE_GST = 4;
    public final static int COMMAND_ENABLE_RMC = 5;
    public final static int COMMAND_ENABLE_GSV = 6;
    public final static int COMMAND_GET_GPS_FW_VERSION = 7;
    public final static int COMMAND_GET_MSL_FW_VERSION = 8;
    public final static int COMMAND_CONFIGURE_NAMED_SESSION = 9;
    public final static int COMMAND_START_NAMED_SESSION = 10;
    public final static int COMMAND_END_SURV = 11;
	/**
	 * Payloads only: getCommandBuffer(int) wraps the selected row in the STX, data-marker,
	 * checksum and ETX bytes, so the rows hold neither framing nor checksum. Rows differ in length
	 * and are sent as they stand.
	 */
	private static final byte[][] commandBytes = {
			{ 0x49, 0x06, 0x02, 0x02, 0x00, 0x00, 0x0A, 0x00 }, // 0 COMMAND_DISABLE_ALL_MESSAGES
			{ 0x49, 0x06, 0x02, 0x01, 0x1A, 0x00, 0x0A, 0x08 }, // 1 COMMAND_ENABLE_GGA
			{ 0x49, 0x06, 0x02, 0x01, 0x1D, 0x00, 0x0A, 0x04 }, // 2 COMMAND_ENABLE_ZDA
			{ 0x49, 0x06, 0x02, 0x01, 0x23, 0x00, 0x0A, 0x04 }, // 3 COMMAND_ENABLE_GSA
			{ 0x49, 0x06, 0x02, 0x01, 0x2C, 0x00, 0x0A, 0x04 }, // 4 COMMAND_ENABLE_GST
			{ 0x49, 0x06, 0x02, 0x01, 0x26, 0x00, 0x0A, 0x04 }, // 5 COMMAND_ENABLE_RMC
			{ 0x49, 0x06, 0x02, 0x01, 0x24, 0x00, 0x0A, 0x04 }, // 6 COMMAND_ENABLE_GSV
			{ (byte) 0x99, 0x02, 0x0A, (byte) 0xB6 }, // 7 COMMAND_GET_GPS_FW_VERSION
			{ 0x6F, 0x00 }, // 8 COMMAND_GET_MSL_FW_VERSION
			{ 0x4c, 0x1f, 0x07, 0x44, 0x45, 0x46, 0x41, 0x55, 0x4c, 0x54, 0x00, 0x04, 0x00, 0x00  
				, 0x00, 0x00, 0x00 ,0x00  
				, 0x00, 0x00, 0x00, 0x00 
				, 0x00, 0x00 
				, 0x00, (byte) 0x80, (byte) 0x9c, (byte) 0x83 
				, (byte) 0xe8, (byte) 0x83, (byte) 0xe8, 0x00 
				, 0x00 }, // 9 COMMAND_CONFIGURE_NAMED_SESSION
			{ 0x4c, 0x09, 0x08, 0x44, 0x45, 0x46, 0x41, 0x55, 0x4c, 0x54, 0x00 },
			// 10 COMMAND_START_NAMED_SESSION
			{ 0x4c, 0x09, 0x09, 0x44, 0x45, 0x46, 0x41, 0x55, 0x4c, 0x54, 0x00 }, };
			// 11 COMMAND_END_SURV


	public final int MAX_LINE_STRING = 2000; 
	/**
	 * Capacity of the per-satellite arrays in SatInfo, which hold one extra slot (501 entries);
	 * parsers that run past it catch the index exception or drop the satellite.
	 */
	public final int MAX_NUMBER_SATELLITES_IN_VIEW = 500;
	public final int MAX_NUMBER_SATELLITES_IN_USE = 500;

	// DIFFERENTIALS CORRECTIONS CODE HEADER
	private final static int HEADER_LENGTH = 2;
	/**
	 * A built command gets two bytes in front of the payload (STX and data marker) and two behind
	 * it (checksum and ETX); GetMessage uses the trailer length to know where an incoming binary
	 * packet ends.
	 */
	private final static int TRAILER_LENGTH = 2;
	// DIFFERENTIALS CORRECTIONS CODE OFFSETS
	private static int DCOL_OFFSET_STX = 0;
	/**
	 * Layout of a binary packet: STX at 0, status at 1, packet type at 2, data byte count at 3,
	 * data from 4, then checksum and ETX. A packet whose count is n is n + 6 bytes long.
	 */
	private static int DCOL_OFFSET_STATUS = DCOL_OFFSET_STX + 1;
	private static int DCOL_OFFSET_TYPE = DCOL_OFFSET_STATUS + 1;
	private static int DCOL_OFFSET_LENGTH = DCOL_OFFSET_TYPE + 1;
	private static int DCOL_OFFSET_DATA = DCOL_OFFSET_LENGTH + 1;

	/**
	 * Bytes of the frame being assembled in mMessageBuf; reset to zero when a frame is returned,
	 * when a frame fails its check, when a new start byte restarts it, and when it reaches
	 * MAX_LINE_STRING.
	 */
	private int mCurrentLengthMessage = 0;
	/**
	 * States of the framer: hunting for a start byte, inside a text line, inside a binary file
	 * chunk after its FIL,GET header, or inside a binary packet.
	 */
	enum WaitState {
		WAIT_MSG,
		WAIT_END_NMEA_MSG,
		WAIT_PASHR_FIL_GET,
		WAIT_END_DCOL_MSG,
	}

	/**
	 * Framer state shared by GetMessage and GetMessageNmea, so a frame begun by one is continued
	 * by whichever of them the next byte goes to.
	 */
	private WaitState mEvent = WaitState.WAIT_MSG;
	/**
	 * One byte larger than MAX_LINE_STRING; because the count is reset once it reaches that limit,
	 * before a new byte is stored, writes stay inside the array.
	 */
	private byte[] mMessageBuf = new byte[MAX_LINE_STRING + 1];

	enum SatInView {
		ID_NUMBER,
		ELEVATION, 
		AZIMUTH, 
		SNR
	}

	/**
	 * True between a GGA that carried a position with a nonzero time and the closing message of
	 * that epoch; the closing cases flush only while it is true and then clear it, so each epoch
	 * is emitted at most once.
	 */
	private boolean mBeginEpoch = false;

	/**
	 * Fix values of the current epoch, filled from GGA, GSA, RMC, GST and ZDA and copied out by
	 * PutData.
	 */
	Pos pos = new Pos();
	/**
	 * Satellites of the current epoch; the status parsers append at index mNsatView, so the table
	 * grows across several lines until ClearNmeaData resets it.
	 */
	SatInfo satInfo = new SatInfo();
	/**
	 * Raw text of the last GGA line, passed unchanged in the GGA extra of each Location.
	 */
	private String mMsgGga ="";

	/**
	 * Values kept in mExternalPowerStatus: 0 running on battery, 1 on external power, -1 not
	 * reported since the last flushed epoch.
	 */
	public final int INTERNAL_POWER_STATUS = 0;
	public final int EXTERNAL_POWER_STATUS = 1;
	public final int UNKNOUN_POWER_STATUS = -1;

	/**
	 *	 Status external power and internal battery
	 */
	private int mStatusPwrAnt = -1;
	/**
	 * Battery readings from PWR; -1 means none since ClearExternalAndChargeStatusPwr ran after the
	 * last flushed epoch. mStatusPwrAnt also takes the battery byte of the binary power packet.
	 */
	private int mStatusPwrAntTwo = -1;
	private int mExternalPowerStatus = -1;

	/**
	 * Solution status of the previous GGA, used by ParseGgaMessage to broadcast only on
	 * transitions between none, non-RTK and RTK, and by ParseZdaMessage to test whether a position
	 * exists.
	 */
	private int mPrefStatusPos = 0;

	/**
	 * Whole minutes of the fraction of a decimal-degree value, sign dropped: 12.5 gives 0.5 * 60 =
	 * 30, and -12.5 also gives 30 because the remainder keeps the sign and abs removes it.
	 */
	static int DoubleToMin(double d) {
		return (int) Math.abs(d % 1. * 60.);
	}

	/**
	 * Whole degrees by truncation toward zero, so -12.5 gives -12; the sign lives here and not in
	 * the minutes or seconds.
	 */
	static int DoubleToDeg(double d) {
		return (int) d;
	}

	/**
	 * The fraction of the degrees becomes minutes, then the fraction of those minutes becomes
	 * seconds: 12.2575 gives 15.45 minutes and then about 27 seconds, floating-point rounding
	 * aside.
	 */
	static double DoubleToSec(double d) {
		double x = Math.abs(d % 1. * 60.);
		return Math.abs(x % 1. * 60.);
	}

	public boolean getRidMessageHasBeenHandle() {
		return mRidMessageHasBeenHandle;
	}

	public void setRidMessageHasBeenHandle(boolean value) {
		mRidMessageHasBeenHandle = value;
	}

	/**
	 *	 Flag is true if the message RID has been parsed
	 */
	private boolean mRidMessageHasBeenHandle = false;

	/**
	 * Marks antenna data as not yet received and zeroes the signal level, so readers can tell a
	 * stale status from a fresh AST reply.
	 */
	void clearStatusAnt() {
		mExternalAntennaStatus = ExternalAntennaStatus.NODATA;
		mExternalAntennaRfSignalLevel = 0;
	}

	/**
	 * Empties the epoch buffers; for devices other than PROMARK700 the ZDA case calls this at the
	 * start of an epoch, and the SLB and SIR flush paths call it after emitting.
	 */
	void ClearNmeaData() {
		pos.Clear();
		satInfo.Clear();
	}

	/**
	 * Reports false while no transfer has been started: the call on a null transferAtlLog raises
	 * NullPointerException, which is caught and leaves the default.
	 */
	public boolean isEndTransferFile() {
		boolean result = false;
		try
		{
			result = transferAtlLog.isEndFile();
		}
		catch (NullPointerException e)
		{

		}
		return result;
	}

	public boolean getPmgnGo() {
		return mPmgngo;
	}

	public void setPmgnGo(boolean value) {
		mPmgngo = value;
	}

	/**
	 * Run after each flushed epoch so a Location carries only power values that arrived during its
	 * own epoch; until the next PWR reply they read -1.
	 */
	void ClearExternalAndChargeStatusPwr() {
		mStatusPwrAnt = -1;
		mExternalPowerStatus = -1;
		mStatusPwrAntTwo = -1;
	}

	/**
	 * These four tests classify the internal solution codes: 0 none, 1 autonomous, 2 differential,
	 * 4 RTK fixed, 5 RTK float; any other nonzero value counts as computed but falls in neither
	 * the RTK nor the non-RTK group.
	 */
	boolean IsNoPosition(int status) {
		boolean result = false;
		if (status == NONE_SOLUTION)
			result = true;
		return result;
	}


	boolean IsPositionHasBeenComputed(int status) {
		boolean result = false;
		if (status != NONE_SOLUTION)
		{
			result = true;
		}
		return result;
	}

	boolean IsPositionNotRtk(int status) {
		boolean result = false;
		if (status == RAW_SOLUTION ||
				status == DGPS_SOLUTION ) 
			result = true;
		return result;
	}

	boolean IsPositionRtk(int status){
		boolean result = false;
		if (status == RTK_FIXED_SOLUTION ||
				status == RTK_FLOAT_SOLUTION)  
			result = true;
		return result;
	}

	/**
	 * Volatile so that ParsePmgngo on the parsing thread and a reader of getPmgnGo on another
	 * thread see the same value; in this class only setPmgnGo can clear it.
	 */
	private volatile boolean mPmgngo = false;

	/**
	 * When true, PutData lowers the altitude of MB2 fixes taken with the internal antenna by
	 * CORRECTION_HEIGHT_HALF_POLE_ADAPTER; the synchronized accessors serialize reads and writes.
	 */
	private volatile boolean mStatusUseHalfPole = true; 
	synchronized boolean getStatusUseHalfPole() {
		return mStatusUseHalfPole;
	}

	synchronized void setStatusUseHalfPole(boolean status) {
		mStatusUseHalfPole = status;
	}

	/**
	 * Set when an OPTION reply with code L or an option string holding L shows the L-band option;
	 * nothing in this class sets it back to false.
	 */
	private boolean mReceivLBand = false; 

	/**
	 * Outcome of a firmware upload as reported by a UPL reply; NONE until one arrives, and
	 * waitEndUploadFirmware resets it before polling.
	 */
	public static enum UploadRet {
		NONE,
		OK,
		FAIL,
	}

	/**
	 * The first twelve constants, NO_ERROR to REPEAT_DATA, are looked up by ordinal from the
	 * receiver's FIL,WRT code 0 to 11, so their order must not change; the rest are produced
	 * locally. The ordinal is also sent as the result code of the upload broadcast.
	 */
	public static enum ErrorTransferFileData {
		NO_ERROR,
		BAD_COMMAND,
		OPEN_FAILED,
		CLOSE_FAILED,
		SD_CARD_NOT_INSERTED,
		BAD_CHECKSUM,
		FILE_NOT_OPENED,
		MEMORY_FULL,
		BAD_FILE_POSITION,
		FORCED_TO_CLOSE,
		USB_NOT_INSERTED,
		REPEAT_DATA,
		OPEN_FAILED_INPUT_FILE,
		FAIL_READ_INPUT_FILE,
		INTERRUPTED_PROCESS,
		EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS,
		NO_MESSAGE,
		UNKNOWN_ERROR,
	}

	/**
	 * Bytes in an int (32 >> 3 = 4); the width of the big-endian offset field in a FIL,GET chunk,
	 * used both to read that field and to compute the chunk's total length.
	 */
	private static final int int_ 	= Integer.SIZE >> 3;

	private UploadRet mUploadRet = UploadRet.NONE;
	public void setUploadRet(UploadRet currentStatus) {
		mUploadRet = currentStatus;
	}

	public void clearUploadRet() {
		mUploadRet = UploadRet.NONE;
	}

	public UploadRet getUploadRet() {
		return mUploadRet;
	}

	/**
	 * Volatile because waitResponseFilWrt polls it while ParseFilWrtMessage writes it. It starts
	 * as UNKNOWN_ERROR, so a caller that wants to wait for a reply has to set NO_MESSAGE before
	 * sending, or the wait returns at once.
	 */
	volatile private ErrorTransferFileData mErrorTransferFileData = ErrorTransferFileData.UNKNOWN_ERROR;

	public void setErrorTransferData(ErrorTransferFileData currentStatus) {
		mErrorTransferFileData = currentStatus;
	}

	public ErrorTransferFileData getErrorTransferData() {
		return mErrorTransferFileData;
	}

	/**
	 * The ordinal of the current value is sent in the external-antenna status broadcast, so the
	 * order of the constants matters to receivers of that intent.
	 */
	static public enum ExternalAntennaStatus {
		CON, 	// connect
		NCON, 	// no connect
		SHR, 	// short circuit
		UNK, 	// unknow
		NODATA, // data is nod setup yet 
	}

	/**
	 * UNK until the first AST reply or clearStatusAnt changes it.
	 */
	ExternalAntennaStatus mExternalAntennaStatus = ExternalAntennaStatus.UNK;

	void setExternalAntennaStatus(ExternalAntennaStatus status) {
		mExternalAntennaStatus = status;
	}

	ExternalAntennaStatus getExternalAntennaStatus() {
		return mExternalAntennaStatus;
	}

	/**
	 * Anything but CON counts as the internal antenna, including UNK before the first AST reply
	 * and NODATA after clearStatusAnt.
	 */
	boolean isInternalAntenna(){
		return (mExternalAntennaStatus != ExternalAntennaStatus.CON);
	}

	private volatile String mExternalAntennaName = "";
	private int mExternalAntennaRfSignalLevel = 0; 			// The value contains 0 if the antenna is not installed or closed

	int getExternalAntennaRfSignalLevel() {
		return mExternalAntennaRfSignalLevel;
	}

	void setExternalAntennaRfSignalLevel(int value) {
		mExternalAntennaRfSignalLevel = value;
	}

	/**
	 * Stores 1 for on and 0 for off; -1, set by clearRadioFrequancyData, means no reply yet.
	 * L-band provider values are kept apart in the Rtx and Trs fields.
	 */
	void setRadioFrequenceband(TypeRadioFrequenceBand typeRadioFrequenceBand, int value) {
		switch(typeRadioFrequenceBand) {
		case RF_L1:
			mRadioFrequenceL1 = value;
			break;
		case RF_L2:
			mRadioFrequenceL2 = value;
			break;
		case RF_LBAND:
			mRadioFrequenceLband = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Slots of the array returned by waitExtRfBandData: the first three equal the
	 * TypeRadioFrequenceBand ordinals, RTX and TRS follow at that enum's size plus the
	 * TypeLbandProvider ordinal (3 and 4), and END_SELECTED is the array length.
	 */
	public static class RafioFrequenceLbandSelected
	{
		public static final int L1_FREQUENCE 	= 0;
		public static final int L2_FREQUENCE 	= 1;
		public static final int LBAND 			= 2;
		public static final int LBAND_RTX 		= 3;
		public static final int LBAND_TRS 		= 4; 
		public static final int END_SELECTED 	= 5;
	}

	public void setExternalAntennaName(String externalAnntennaName){
		synchronized ( this )
		{
			mExternalAntennaName = externalAnntennaName;
		}
	}

	/**
	 * The lock pairs with setExternalAntennaName; the initial blank is always replaced by the
	 * field's value.
	 */
	public String getExternalAntennaName(){
		String result = " ";
		synchronized ( this )
		{
			result = mExternalAntennaName;
		}
		return result;
    }

    /**
     * Per-constellation tracking from the GPS, GLO, GAL, SBA, BDS, QZS and IRN replies; volatile
     * because the parser writes them while waitConstellationTrackingData reads them.
     */
    volatile int mGpsTracking = -1; // -1 - unknow, 0 - disable, 1 - enable
    volatile int mGlonassTracking = -1;
    volatile int mGalileoTracking = -1;
    volatile int mSbasTracking = -1;
    volatile int mBeidouTracking = -1;
    volatile int mQzssTracking = -1;
    volatile int mIrnssTracking = -1;


    /**
     * Indices accepted by setConstellationTracking and getConstellationTracking and used as slots
     * of the waitConstellationTrackingData result; END_TRACKING is the count, 7.
     */
    public static class ConstellationTracking
    {
        public static final int GPS_TRACKING     	 	= 0;
        public static final int GLO_TRACKING 	 		= 1;
        public static final int GAL_TRACKING  	 		= 2; 
        public static final int SBA_TRACKING   			= 3; 
        public static final int BDS_TRACKING    		= 4; 
        public static final int QZS_TRACKING  	 		= 5;
        public static final int IRN_TRACKING  	 		= 6;
        public static final int END_TRACKING 			= 7;
    }


    /**
     * An index outside 0..6 matches no case and is ignored.
     */
    void setConstellationTracking(int typeSataliteConst, int value) {
        switch (typeSataliteConst) {
            case ConstellationTracking.GPS_TRACKING:
                mGpsTracking = value;
                break;
            case ConstellationTracking.GLO_TRACKING:
                mGlonassTracking = value;
                break;
            case ConstellationTracking.GAL_TRACKING:
                mGalileoTracking = value;
                break;
            case ConstellationTracking.SBA_TRACKING:
                mSbasTracking = value;
                break;
            case ConstellationTracking.BDS_TRACKING:
                mBeidouTracking = value;
                break;
            case ConstellationTracking.QZS_TRACKING:
                mQzssTracking = value;
                break;
            case ConstellationTracking.IRN_TRACKING:
                mIrnssTracking = value;
                break;
        }
    }


    /**
     * Returns -1 both for an unknown index and for a constellation with no reply yet.
     */
    int getConstellationTracking(int typeSataliteConst) {
        int result = -1;
        switch (typeSataliteConst) {
            case ConstellationTracking.GPS_TRACKING:
                result = mGpsTracking;
                break;
            case ConstellationTracking.GLO_TRACKING:
                result = mGlonassTracking;
                break;
            case ConstellationTracking.GAL_TRACKING:
                result = mGalileoTracking;
                break;
            case ConstellationTracking.SBA_TRACKING:
                result = mSbasTracking;
                break;
            case ConstellationTracking.BDS_TRACKING:
                result = mBeidouTracking;
                break;
            case ConstellationTracking.QZS_TRACKING:
                result = mQzssTracking;
                break;
            case ConstellationTracking.IRN_TRACKING:
                result = mIrnssTracking;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Resets every constellation to unknown; clearing before sending queries is what lets
     * waitConstellationTrackingData tell new replies from old ones.
     */
    void clearConstellationTrackindData() {
        mGpsTracking = -1; // unknow
        mGlonassTracking = -1; // unknow
        mGalileoTracking = -1; // unknow
        mSbasTracking = -1; // unknow
        mBeidouTracking = -1; // unknow
        mQzssTracking = -1; // unknow
        mIrnssTracking = -1; // unknow
    }

    /**
     * Also resets the two L-band provider values, which only ParseLbnMessage sets.
     */
    void clearRadioFrequancyData() {
        mRadioFrequenceL1 = -1; // unknow
        mRadioFrequenceL2 = -1; // unknow
        mRadioFrequenceLband = -1; // unknow
        mRadioFrequenceLbandRtx = -1;
        mRadioFrequenceLbandTrs = -1;
    }

    volatile int mRadioFrequenceL1 = -1;
    volatile int mRadioFrequenceL2 = -1;
    volatile int mRadioFrequenceLband = -1;
    volatile int mRadioFrequenceLbandRtx = -1;
    volatile int mRadioFrequenceLbandTrs = -1;

    /**
     * Ordinals double as array slots in waitRfBandData and waitExtRfBandData, so the order L1, L2,
     * LBAND must stay.
     */
    public static enum TypeRadioFrequenceBand {
        RF_L1,
        RF_L2,
        RF_LBAND,
    }

    /**
     * Ordinals are added to the size of TypeRadioFrequenceBand to place RTX at slot 3 and TRS at
     * slot 4 of the extended band array.
     */
    public static enum TypeLbandProvider {
        PROVIDER_RTX,
        PROVIDER_TRS,
    }

    int getRadioFrequenceband(TypeRadioFrequenceBand typeRadioFrequenceBand) {
        int result = -1;
        switch (typeRadioFrequenceBand) {
            case RF_L1:
                result = mRadioFrequenceL1;
                break;
            case RF_L2:
                result = mRadioFrequenceL2;
                break;
            case RF_LBAND:
                result = mRadioFrequenceLband;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns the value last set by ParseLbnMessage: 1 on, 0 off, -1 unknown; a busy field of 1 in
     * that reply sets both providers to 0.
     */
    int getLbandProvider(TypeLbandProvider typeLbandProvider) {
        int result = -1;
        switch (typeLbandProvider) {
            case PROVIDER_RTX:
                result = mRadioFrequenceLbandRtx;
                break;
            case PROVIDER_TRS:
                result = mRadioFrequenceLbandTrs;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * U_MODE is the no-reply value; ParseRecMessage stores Y, N, S or R, and waitRecMessage polls
     * until the value leaves U_MODE.
     */
    volatile RawDataRecordingMode mRawDataRecordingMode = RawDataRecordingMode.U_MODE;

    static enum RawDataRecordingMode {
        U_MODE,
        Y_MODE,
        N_MODE,
        S_MODE,
        R_MODE,
    }

    void setRawDataRecordingMode(RawDataRecordingMode recordingMode) {
        mRawDataRecordingMode = recordingMode;
    }

    RawDataRecordingMode getRawDataRecordingMode() {
        return mRawDataRecordingMode;
    }

    /**
     * Reset to U_MODE before a REC query so the next waitRecMessage waits for the new reply
     * instead of returning the old one.
     */
    void clearRawDataRecordingMode() {
        setRawDataRecordingMode(RawDataRecordingMode.U_MODE);
    }


    /**
     * ON, AUT and OFF come from the mode field of an ATL reply; OUTPUT_MODE replaces any of them
     * whenever the reply names a port.
     */
    enum AtlDataRecordingMode {
        UNKNOWN_MODE,
        ON_MODE,
        OFF_MODE,
        OUTPUT_MODE,
        AUT_MODE,
    }

    enum AtlDataRecordingStatus {
        UNKNOWN_STATUS,
        ON_STATUS,
        OFF_STATUS,
    }

    /**
     * Groups the three ATL values behind one monitor so set and clear change them together; each
     * getter takes the lock on its own, so two getter calls in a row may straddle an update.
     */
    class AtlDataRecording {
        AtlDataRecordingMode mode = AtlDataRecordingMode.UNKNOWN_MODE;
        AtlDataRecordingStatus status = AtlDataRecordingStatus.UNKNOWN_STATUS;
        String port = "";

        synchronized void clear() {
            mode = AtlDataRecordingMode.UNKNOWN_MODE;
            status = AtlDataRecordingStatus.UNKNOWN_STATUS;
            port = "";
        }

        synchronized void set(AtlDataRecordingMode m, AtlDataRecordingStatus s, String p) {
            mode = m;
            status = s;
            port = p;
        }

        synchronized AtlDataRecordingMode getAtlDataRecordingMode() {
            return mode;
        }

        synchronized AtlDataRecordingStatus getAtlDataRecordingStatus() {
            return status;
        }

        synchronized String getAtlDataRecordingPort() {
            return port;
        }
    }

    // Declared volatile because it is accessed from several threads
    volatile AtlDataRecording mAtlDataRecording = new AtlDataRecording();

    AtlDataRecordingMode getAtlDataRecordingMode() {
        return mAtlDataRecording.getAtlDataRecordingMode();
    }

    AtlDataRecordingStatus getAtlDataRecordingStatus() {
        return mAtlDataRecording.getAtlDataRecordingStatus();
    }

    String getAtlDataRecordingPort() {
        return mAtlDataRecording.getAtlDataRecordingPort();
    }

    /**
     * Returns the ATL values to unknown so waitAtlMessage waits for a fresh reply.
     */
    void clearAtlDataRecordingMode() {
        mAtlDataRecording.clear();
    }

    void setAtldata(AtlDataRecordingMode mode, AtlDataRecordingStatus status, String port) {
        mAtlDataRecording.set(mode, status, port);
    }

    /**
     * Latched answer flags: the matching parser sets one to true and here only clearComeMessages
     * resets them, so a caller clears them before sending a command; otherwise an answer to an
     * earlier command satisfies the wait.
     */
    volatile boolean mComeMessageAck = false;
    volatile boolean mComeMessageNak = false;
    volatile boolean mComeMessageBthOk = false;
    volatile boolean mComeMessageBthScn = false;

    void clearComeMessages() {
        mComeMessageAck = false;
        mComeMessageNak = false;
        mComeMessageBthOk = false;
        mComeMessageBthScn = false;
    }

    boolean isComeMessageAck() {
        return mComeMessageAck;
    }

    boolean isComeMessageNak() {
        return mComeMessageNak;
    }

    boolean isComeMessageBthOk() {
        return mComeMessageBthOk;
    }

    boolean isComeMessageBthScn() {
        return mComeMessageBthScn;
    }

    void setComeMessageAck() {
        mComeMessageAck = true;
    }

    void setComeMessageNak() {
        mComeMessageNak = true;
    }

    void setComeMessageBthOk() {
        mComeMessageBthOk = true;
    }

    void setComeMessageBthScn() {
        mComeMessageBthScn = true;
    }



    /**
     * Selects which flag waitMessage watches; MESSAGE_NAK and MESSAGE_REC have no case there, so a
     * wait on them sleeps out its timeout and returns false.
     */
    enum TypesAnswersCommands {
        MESSAGE_ACK,
        MESSAGE_NAK,
        MESSAGE_BTH_OK,
        MESSAGE_BTH_SCN,
        MESSAGE_REC,
    }

    /**
     * Classification of a text line by GetTypeAshtechMessage; the value picks the parser in
     * getLocation and the recording bit in writeNmeaMessage.
     */
    enum TypeAshtechMessage {
        GGA,
        ZDA,
        GSA,
        GST,
        RMC,
        GSV,
        DTM,
        PWR,
        OPT,
        RID,
        ACK,
        NAK,
        BTH_OK,
        BTH_SCN,
        REC,
        ATL,
        SQZ,
        SBD,
        SSB,
        SGA,
        SLB,
        SGP,
        SGL,
        SIR,
        AST_EXT,
        AST_INT,
        ANP,
        RF_L1,
        RF_L2,
        RF_LBAND,
        GPS_USE,
        GLO_USE,
        GAL_USE,
        SBA_USE,
        BDS_USE,
        QZS_USE,
        IRN_USE,
        FIL_WRT,
        FIL_GET,
        FIL_LST,
        PMGNGO,
        UPL,
        PRT,
        TRS,
        LBN,
		UNSUPPORTED,
	}

	/**
	 * Classification of a binary packet by GetTypeDcolMessage.
	 */
	enum TypeDcolMsg {
		PWR,
		BREAKRET,
		BD_BREAKRET,
		RETOPT_PAGE2,
		RETIDLE,
		UNSUPPORTED,
	}

	/**
	 * Both firmware-version replies share packet type 0x6E, so this flag alternates to tell them
	 * apart: while true the next such packet is taken as BD_BREAKRET and the flag turns false,
	 * while false it is taken as BREAKRET and the flag turns true. Its start value depends on
	 * GpsThread.mOrderSengMgs when this object is created.
	 */
	boolean AtFirstGetFirmwareVersionsBD920 = GpsThread.mOrderSengMgs == GpsThread.OrderSengMgs.BD920_MSL;

	/**
	 *	  Firmware version of the board GPS  
	 */
	private String mStrGpsFwVersion = "";

	/**
	 * Only mPacketType is read, by CheckBdBreakRetMsg; it equals the BreakRet type, which is why
	 * classification relies on the alternating flag.
	 */
	class BdBreakRet {
		public static final byte mSTx = 0x02;
		public static final byte mEtx = 0x03;
		public static final byte mStatus = 0;
		public static final byte mPacketType = 0x6E;
		byte mLength = 0;
		byte mCheckSum = 0;
	}

	class BreakRet {
		public static final byte mSTx = 0x02;
		public static final byte mEtx = 0x03;
		public static final byte mStatus = 0;
		public static final byte mPacketType = 0x6E;
		byte mLength = 0;
		byte mCheckSum = 0;
	}

	/**
	 *		Firmware version of the module MSL  
	 */
	private String mStrMslFwVersion = "";

	String getGpsFwVersion() {
		return mStrGpsFwVersion;
	}

	String getMslFwVersion() {
		return mStrMslFwVersion;
	}

	private volatile double mAntennaHeight = 0.;

	void setAntennaHeight(double antennaHeight) {
		setGetAntennaHeight(true, antennaHeight);
	}

	double getAntennaHeight() {
		return setGetAntennaHeight(false, 0.);
	}

	/**
	 * One synchronized method serves both accessors so a write and a read of the height are
	 * serialized on this object's monitor; with set false the argument is ignored.
	 */
	synchronized double setGetAntennaHeight(boolean set, double antennaHeight) {
		if (set)
			mAntennaHeight = antennaHeight;
		return mAntennaHeight;
	}

	/**
	 * Offsets into a returned option packet: a field of the future-use area sits at
	 * FUTURE_USE_AREA_OFFSET plus its own offset in the raw message. mLength and mElevationMask
	 * are the length byte and first data byte that CheckRetOptP2Msg requires.
	 */
	class ReturnOptionPage2 { 

		public static final byte mSTx = 0x02;
		public static final byte mEtx = 0x03;
		public static final byte mPacketType =  0x4B;

		byte mStatus = 0; 
		byte mNumberPagesSupported = 0;
		byte mFutureUseAreaValid = 0;

		public static final byte mLength = (byte) 0x83;

		public static final int LOCATION_RTK_MODE_OFFSET = 53;  //location RTK-Mode in FutureUseArea
		public static final int FUTURE_USE_AREA_OFFSET = 7;     //offset FutureUseArea 
		public static final int FUTURE_USE_AREA_XFILL_EXP_DAY_OFFSET = 66;
		public static final int FUTURE_USE_AREA_RTX_RAM_EXP_DAY_OFFSET = 68;
		public static final int FUTURE_USE_AREA_RTX_CENTER_POINT_EXP_DAY_OFFSET = 57;
		public static final int FUTURE_USE_AREA_RTX_FIELD_POINT_EXP_DAY_OFFSET = 82;
		public static final int FUTURE_USE_AREA_RTX_RANGE_POINT_EXP_DAY_OFFSET = 86;
		public static final int FUTURE_USE_AREA_RTX_VIEW_POINT_EXP_DAY_OFFSET = 90;

		public static final byte mElevationMask = 0x5C;

		byte[] futureUseArea = new byte[128]; 	// 128 reserve

		byte mCheckSum = 0;
	};

	/**
	 * BATTERY_STATUS_OFFSET and EXTERNAL_PWR_VOLTAGE_OFFSET index the raw packet in ParsePwrMsg;
	 * the packet type, length, mSubType and mSpectraType values equal the literals CheckPwrMsg
	 * compares.
	 */
	class RetPower {

		public static final byte mSTx = 0x02;
		public static final byte mStatus = 0;
		public static final byte mPacketType =  (byte) 0x99;
		public static final byte mSubType = 0x0A;
		public static final byte mSpectraType = (byte) 0xAB;
		public static final byte mLength = 0x08;

		byte mExtPwrVlt = 0;
		byte mBat1Vol = 0;
		byte mBat2Vol = 0;
		byte nRemainingTime = 0;
		byte mInternalTem1 = 0;
		byte mInternalTem2 = 0;
		byte mCheckSum = 0;

		public static final int BATTERY_STATUS_OFFSET = 9; 

		public static final int EXTERNAL_PWR_VOLTAGE_OFFSET = 6; 
		public static final int CRITICAL_EXTERNAL_POWER_VOLTAGE = 0x6; 

		public static final byte mEtx = 0x03;
	};

	/**
	 * Only mPacketType is read, to classify the packet; ParseRetIdle leaves the packet unread.
	 */
	class RetIdle {
		public static final byte mSTx = 0x02;
		public static final byte mEtx = 0x03;

		public static final byte mPacketType = 0x3D;

		byte mStatus = 0;

		byte mCalculationFlags2;
		byte mCalculationFlag;
		byte mTypeOfPos;
		double mRefHeight;
		byte mUseUserHeight;
		byte mPdopMask;
		byte mElevationMask;
		short mEpochInterval;

		byte mCheckSum = 0;
	};

	/**
	 *	 The flag is set when the extras are prepared for Esri
	 */
	private boolean mSettingEsri = false;
	private FileOutputStreamExt mFileNmeaOutputStreamExt = new FileOutputStreamExt();
	/**
	 * Bit mask tested by writeNmeaMessage, one bit per line type from 0x01 (GGA) to 0x1000 (ZDA);
	 * the initial 0xFFFF sets every bit it tests, so all supported types are recorded until
	 * setFlagRecordingNmeaData narrows it.
	 */
	private volatile long mFlagRecordingNmeaData = 0xFFFF;					  // Mask of the NMEA messages that need to be saved
	/**
	 * When true, getLocation passes each text line to writeNmeaMessage before parsing it; set by
	 * enableNmeaDataRecording and cleared by disableNmeaDataRecording.
	 */
	boolean mEnableNmeaDataRecording = false;
	
	/**
	 * Frame delimiters: '$' opens and line feed closes a text line; STX opens and ETX closes a
	 * binary packet.
	 */
	public static final int START_TRANSMISSION_NMEA = 0x24;
	public static final int END_TRANSMISSION_NMEA = 0xA;

	public static final int START_TRANSMISSION_DCOL = 0x02;
	public static final int END_TRANSMISSION_DCOL = 0x03;
	public static final String STATUS_KEY = "status";	  // Status point
	public static final String UTCTIME_ARCGIS_KEY = "utcTime";	  // time
	public static final String UNDULATION_ARCGIS_KEY = "undulation";	  // Corrections undulation on Earth ellipsoid
	public static final String MSHEIGHT_ARCGIS_KEY = "mslHeight";	  // Height above sea level

	public static final String MOCK_PROVIDER_ARCGIS_KEY = "mockProvider";	  	// Position set
	public static final String SATELLITES_VIEW_ARCGIS_KEY = "totalSatInView";	// Satellites in view							
	public static final String HDOP_ARCGIS_KEY = "hdop";	  	// HDOP
	public static final String PDOP_ARCGIS_KEY = "pdop";	  	// PDOP
	public static final String VDOP_ARCGIS_KEY = "vdop";	  	// VDOP
	public static final String DIFF_AGE_ARCGIS_KEY = "diffAge";	  		// Age corrections
	public static final String DIFF_STATUS_ARCGIS_KEY = "diffStatus";	  	// Status diffirencial data	
	public static final String DIFF_STATION_ID_ARCGIS_KEY = "diffID";	  	// DiffStation ID
	public static final String VRMS_ARCGIS_KEY = "vrms";	 		 	
	public static final String RECEIVER_MODEL_ARCGIS_KEY = "receiverModel";	 	// Receiver model

	/**
	 * Keys of the extras PutData stores on each Location; SATELLITES_KEY holds an int or a string
	 * depending on mSettingEsri, so a reader has to match that setting.
	 */
	public static final String SATELLITES_USE_KEY = "satellitesUse";
	public static final String SATELLITES_SNR_L1_KEY = "satellitesSnr";
	public static final String SATELLITES_SNR_L2_KEY = "satellitesSnrL2";
	public static final String SATELLITES_SNR_L3_KEY = "satellitesSnrL3";
	public static final String SATELLITES_ELV_KEY = "satellitesElv";
	public static final String SATELLITES_AZM_KEY  = "satellitesAzm";
	public static final String SATELLITES_ID_KEY  = "satellitesId";
	public static final String SATELLITES_TYPE_SYSTEM_KEY  = "satellitesTypeSystem";
	public static final String SATELLITES_VIEW_KEY = "satellitesView";
	public static final String VRMS_KEY = "VRMS";
	public static final String BATTERY_KEY = "battery";
	public static final String BATTERY_KEY_2 = "battery_2";
	public static final String PDOP_KEY = "PDOP";
	public static final String GEOIDAL_SEPARATION_KEY = "geoidalSeparation";
	public static final String SATELLITES_KEY = "satellites";
	public static final String STATION_ID_KEY = "stationId";
	public static final String EXTERNAL_POWER_KEY = "externalPower";
	public static final String GGA_MSG_KEY = "ggaMsg";
	public static final String AGE_KEY = "age";
	public static final String VERSION_APPLICATION_KEY = "version";

	/**
	 * Internal solution codes mapped from the GGA quality field; 3 is not used because quality 3
	 * is mapped to RAW_SOLUTION.
	 */
	public static final int NONE_SOLUTION = 0;
	public static final int RAW_SOLUTION = 1;
	public static final int DGPS_SOLUTION = 2;
	public static final int RTK_FIXED_SOLUTION = 4;
	public static final int RTK_FLOAT_SOLUTION = 5;

	/**
	 * Parallel arrays, one slot per satellite in view; only slots below mNsatView belong to the
	 * current epoch. mNsats is the used count from GGA, kept apart from the per-satellite use
	 * flags.
	 */
	public class SatInfo {
		int mNsatView = 0;
		int [] mSatId = new int[MAX_NUMBER_SATELLITES_IN_VIEW + 1];
		int [] mSatElv = new int[mSatId.length];
		int [] mSatAzm = new int[mSatId.length];
		int [] mSatSnrL1 = new int[mSatId.length];
		int [] mSatSnrL2 = new int[mSatId.length];
		int [] mSatSnrL3 = new int[mSatId.length];
		boolean [] mFlagSatUse = new boolean[mSatId.length];
		int [] mSatSystem = new int[mSatId.length];
		int mNsats = 0; 
		SatInfo() {Clear();}

		/**
		 * Counts set use flags over the whole array length of the enclosing satInfo, not just the
		 * first mNsatView slots; the count stays right only because Clear resets every flag.
		 */
		int CalcCountUseSat() {
			int result = 0;
			final boolean [] flags = satInfo.mFlagSatUse;
			int lengthUse = flags.length;
			for(int i = 0; i < lengthUse; i++)
				if (flags[i])
					result++;
			return result;
		}
		/**
		 * Resets all 501 slots, marking each with the meaning value of SatelliteType.UNKNOWN.
		 */
		void Clear() {

			int length = mSatId.length; 
			mNsatView =  0;
			mNsats = 0;
			try {
				for(int i = 0; i < length; i++) {
					mSatId[i] = 0;
					mSatElv[i] = 0;
					mSatAzm[i] = 0;
					mSatSnrL1[i] = 0;
					mSatSnrL2[i] = 0;
					mSatSnrL3[i] = 0;
					mFlagSatUse[i] = false;
					mSatSystem[i] = SatelliteType.UNKNOWN.getMeaning();
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {}
		}			
	}

	/**
	 * mAlt holds GGA altitude plus geoid separation until PutData subtracts device corrections;
	 * mTime is UTC milliseconds from ZDA, and zero means no ZDA in this epoch.
	 */
	class Pos {
		double mLat = 0.;
		double mLon = 0.;
		double mAlt = 0.;
		double mGeoidSepar = 0.;
		float mPdop = 0;
		float mHdop = 0;
		float mVdop = 0;
		float mCourse = 0;
		float mSpeed = 0;
		int mStatus = 0;       		// 0 - no position; 1 - autonomous; 2 - differential; 4 - RTK fixed; 5 - RTK float
		float mAge = 0;
		int mBaseId = 0; 			// Base station id for differential corrections
		float mHrms = 0;
		float mVrms = 0;
		long mTime = 0;
		
		void Clear() {
			mLat = 0.;
			mLon = 0.;
			mAlt = 0.;
			mPdop = 0;
			mHdop = 0;
			mVdop = 0;
			mCourse = 0;
			mSpeed = 0;
			mStatus= 0; 
			mAge = 0;    
			mBaseId = 0; 
			mHrms = 0;   
			mVrms = 0;   
			mTime = 0;   
			mGeoidSepar = 0.;
		}
	}

	
	/**
	 * L-band service status from a TRS reply; ParseTrsMessage clears and refills it, so its values
	 * reflect only the latest reply.
	 */
	class TeriasatInfo {
		private boolean mInstalled;
		private String mVersionNumber;
		private Date mVersionDate;
		private boolean mLicense;
		Date mLicenseExpDate;
		
		void clear() {
			mInstalled = false;
			mVersionNumber = null;
			mVersionDate = null;
			mLicense = false;
			mLicenseExpDate = null;
		}
		
		TeriasatInfo() {
			clear();
		}
		
		public boolean isInstalled() {
			return mInstalled;
		}
		public String getVersionNumber() {
			return mVersionNumber;
		}
		public Date getVersionDate() {
			return mVersionDate;
		}
		public boolean isValidLicense() {
			return mLicense;
		}
		public Date getLicenseExpDate() {
			return mLicenseExpDate;
		}
	}
	
	private TeriasatInfo mTeriasatInfo = new TeriasatInfo();
	/**
	 * clear, also run by the constructor, puts both modes at NONE, both dates at null and both
	 * versions at empty.
	 */
	class DeviceInfo {
		
		DitheredRtkMode mRtkMode;
		RtxOption mRtxMode;
		Date mRtxOptionExpiredDate;
		Date mRtkOptionExpiredDate;
		String mMslFwVersion;
		String mGpsFwVersion;
		
		void clear() {
			mRtkMode = DitheredRtkMode.NONE;
			mRtxMode = RtxOption.NONE;
			mRtxOptionExpiredDate = null;
			mRtkOptionExpiredDate = null;
			mMslFwVersion = "";
			mGpsFwVersion = "";
		}
	
		DeviceInfo() {
		    clear();
		}
	}

	DeviceInfo deviceInfo;
	
	/**
	 * getMode is the integer passed to ReceiverInfo.setRtkMode and returned by getRtkMode; since
	 * two constants share 1, that integer cannot tell FIXED_RTK from FULL_RTK.
	 */
	public static enum DitheredRtkMode{
		UNKNOWN_MODE(-1),
		NONE(0),
		FULL_RTK(1),
		RTK_7X2(2),
		RTK_30X30(3),
		FIXED_RTK(1), //equals  FULL_RTK
		FLYING_RTK(4);
		
		private int mMode;
		public int getMode() {
			return mMode;
		}
		
		DitheredRtkMode(int mode) {
			mMode = mode;
		}
	}

	int getRtkMode() {
		return mDitheredRtkMode.getMode();
	}

	int getRtxOption() {
		return mRtxOption.getOption();
	}

	/**
	 * Answer of the isAllowTracking methods: UNKNOWN until a RID reply has stored the option
	 * string.
	 */
	public static enum ThreeLogic {	TRUE, FALSE, UNKNOWN	}	

    /**
     * getOption is what getRtxOption returns; NONE is -1, the others 1 to 4.
     */
    public static enum RtxOption {
	    NONE(-1),
	    CPRTX(1),
	    RPRTX(2),
	    VPRTX(3),
 	    FPRTX(4),
 	    ;

        int mOption;

		public int getOption() {
			return mOption;
		}

	    RtxOption(int option){
	        mOption = option;
        }
    }

	/**
	 * Current RTX option; ParseOptMessage only upgrades it along VPRTX, RPRTX, FPRTX, CPRTX unless
	 * an OPTION code 0 clears it, while ParseRetOptP2 and ParseReceiverOptions overwrite it.
	 */
	RtxOption mRtxOption  = RtxOption.NONE;
	/**
	 * Receiver option string from field 6 of RID; stays empty until then, which makes every
	 * isAllowTracking method return UNKNOWN.
	 */
	private String strReceiverOption = "";

	/**
	 * Fixed 15-character header of a binary file chunk; once GetMessageNmea has buffered exactly
	 * these bytes it stops treating '$' and line feed as delimiters.
	 */
	private String HEADER_PASHR_FIL_GET = "$PASHR,FIL,GET,";
	private final int LENGTH_HEADER_PASHR_FIL_GET = HEADER_PASHR_FIL_GET.length();

	/**
	 * Directory listing built by ParseFilLstMessage across several FIL,LST lines.
	 */
	private ListOfFiles listOfFiles = new ListOfFiles();

	/**
	 * Creates the chunk writer used by ParseFilGetMessage; recStartFileWriteCoordinate goes to the
	 * TransferAtlLog constructor unchanged. A missing file is only logged.
	 */
	void startFileTransfer(String fullPathFileName, int recStartFileWriteCoordinate) {
		try {
			transferAtlLog = new TransferAtlLog(fullPathFileName, recStartFileWriteCoordinate);
		} catch (FileNotFoundException e) {
			Log.d(Gps.TAG, "FileNotFoundException");
		}
	}

	/**
	 * Raw log of every received byte, written by the WriteConfigLog overloads; opened and closed
	 * only under mConfigLogStreamSynchr, and null while logging is off.
	 */
	FileOutputStream mConfigLogStream = null;
	Object mConfigLogStreamSynchr = new Object();
	/**
	 * Running upload thread; ParseFilWrtMessage drives it portion by portion and sets this back to
	 * null when the upload ends.
	 */
	public SendFirmwareFileThread mSendFirmwareFileThread = null;
	/**
	 * Checked on each FIL,WRT reply: when true and an upload thread exists, that reply ends the
	 * upload with INTERRUPTED_PROCESS whatever its code.
	 */
	public volatile boolean mFlagInterruptedTransferFirmwareLoadingFile = false;

	/**
	 * Starting the upload of firmware
	 * @param nameFile Name upload file
	 * @return true success 
	 */
	public boolean startFirmwareLoading(String nameFile)
	{
		boolean stateCreatedOk;
		try{
			// The thread is started only when its constructor, which opens the file, does not
			// throw; otherwise the method returns false and the field keeps its previous value.
			mSendFirmwareFileThread = new SendFirmwareFileThread(nameFile, this);
			mSendFirmwareFileThread.start();
			stateCreatedOk = true;
		} catch (FileNotFoundException e)
		{
			stateCreatedOk = false;
		}
		return stateCreatedOk;
	}

	/**
	 * Waiting for the operating mode of "REC"
	 * @param timeoutMs  Waiting timeout
	 * @return RawDataRecordingMode
	 */
	public RawDataRecordingMode waitRecMessage(int timeoutMs) {
		// Polls every 100 ms. With timeoutMs 1000 the mode is read at 0, 100, ... 1000 ms, eleven
		// reads, and U_MODE is returned if none of them saw a REC reply.
		int sleepFix = 100;
		int fullSleepTime = 0;

		RawDataRecordingMode r;

		while(true) {
			r = getRawDataRecordingMode();
			if (r != RawDataRecordingMode.U_MODE)
				break;	
			if (fullSleepTime >= timeoutMs) {
				if (DBG) Log.d(TAG, String.format(" Time query rec %d", sleepFix));
				break;
			}
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return r;
	}

	/**
	 * Waiting for the name of the external antenna
	 * @param timeoutMs  Waiting timeout
	 * @return name external antenna
	 */
	public String waitSetExternalAnntennaName(int timeoutMs) {
		// Polls every 20 ms and returns the first value the getter yields that is not null, or the
		// last value read once timeoutMs has elapsed.
		int sleepFix = 20;
		int fullSleepTime = 0;
		String  s;
		while(true) {
			s = getExternalAntennaName();
			if (s != null)
				break;
			if (fullSleepTime >= timeoutMs) {
				if (DBG) Log.d(TAG, " Time query external antenna name");
				break;
			}
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;			
		}
		return s;
	}


	/**
	 * Waiting for the operating mode of "ATL Data Recording"
	 * @param timeoutMs  Waiting timeout
	 * @return AtlDataRecordingMode
	 */
	public AtlDataRecordingMode waitAtlMessage(int timeoutMs) {
		// Polls every 20 ms and returns UNKNOWN_MODE when no ATL reply arrives within timeoutMs,
		// so clearAtlDataRecordingMode has to run before the query for the wait to mean anything.
		int sleepFix = 20;
		int fullSleepTime = 0;

		AtlDataRecordingMode atl_mode;

		while(true) {
			atl_mode = getAtlDataRecordingMode();
			if (atl_mode != AtlDataRecordingMode.UNKNOWN_MODE)
				break;
			if (fullSleepTime >= timeoutMs) {
				break;
			}
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;			
		}
		return atl_mode;
	}

	/**
	 * Result slots follow TypeRadioFrequenceBand ordinals. It returns once all three bands are
	 * non-negative, or at timeout with -1 left in each band still unknown.
	 */
	int[] waitRfBandData(int timeoutMs) {
		int result [] = new int[TypeRadioFrequenceBand.values().length];
		int sleepFix = 100;
		int fullSleepTime = 0;

		while(true) {
			int l1  = getRadioFrequenceband(TypeRadioFrequenceBand.RF_L1 );
			int l2 = getRadioFrequenceband(TypeRadioFrequenceBand.RF_L2);
			int lb = getRadioFrequenceband(TypeRadioFrequenceBand.RF_LBAND);
			if ( (l1 >= 0 && l2 >= 0 && lb >= 0) || 
					(fullSleepTime >= timeoutMs)) {
				result[TypeRadioFrequenceBand.RF_L1.ordinal()] = l1; 
				result[TypeRadioFrequenceBand.RF_L2.ordinal()] = l2; 
				result[TypeRadioFrequenceBand.RF_LBAND.ordinal()] = lb; 
				break;
			}
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return result;
	}
	
	/**
	 * needWaitBand needs five entries laid out like the result; a band whose flag is false is not
	 * read and is reported as -1. The loop ends when all five values are non-negative or timeoutMs
	 * is reached.
	 */
	int[] waitExtRfBandData(int timeoutMs, boolean[] needWaitBand) {
        int result [] = new int[RafioFrequenceLbandSelected.END_SELECTED];
		int sleepFix = 100;
		int fullSleepTime = 0;
		int l1 = -1;
		int l2 = -1;
		int lb = -1;
		int rtx = -1;
		int trs = -1;
		
		while(true) {
			if (needWaitBand[TypeRadioFrequenceBand.RF_L1.ordinal()])
				l1 = getRadioFrequenceband(TypeRadioFrequenceBand.RF_L1);
			if (needWaitBand[TypeRadioFrequenceBand.RF_L2.ordinal()])
				l2 = getRadioFrequenceband(TypeRadioFrequenceBand.RF_L2);
			if (needWaitBand[TypeRadioFrequenceBand.RF_LBAND.ordinal()])
				lb = getRadioFrequenceband(TypeRadioFrequenceBand.RF_LBAND);
			if (needWaitBand[TypeLbandProvider.PROVIDER_RTX.ordinal() + TypeRadioFrequenceBand.values().length])
				rtx = getLbandProvider(TypeLbandProvider.PROVIDER_RTX);
			if (needWaitBand[TypeLbandProvider.PROVIDER_TRS.ordinal() + TypeRadioFrequenceBand.values().length])
				trs = getLbandProvider(TypeLbandProvider.PROVIDER_TRS);
			if ( (l1 >= 0 && l2 >= 0 && lb >= 0 && rtx >= 0 && trs >= 0) || 
					(fullSleepTime >= timeoutMs)) {
				result[TypeRadioFrequenceBand.RF_L1.ordinal()] = l1; 
				result[TypeRadioFrequenceBand.RF_L2.ordinal()] = l2; 
				result[TypeRadioFrequenceBand.RF_LBAND.ordinal()] = lb; 
				result[TypeLbandProvider.PROVIDER_RTX.ordinal() + TypeRadioFrequenceBand.values().length] = rtx;
				result[TypeLbandProvider.PROVIDER_TRS.ordinal() + TypeRadioFrequenceBand.values().length] = trs;
				break;
			}
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return result;
	}
	
	/**
	 * statusNeedWaitTracking needs at least seven entries indexed by ConstellationTracking;
	 * unrequested constellations stay -1, and the loop ends when every requested one is
	 * non-negative or the timeout is reached.
	 */
	int[] waitConstellationTrackingData(int timeoutMs, boolean [] statusNeedWaitTracking) {
		int result [] = {-1, -1, -1, -1, -1, -1, -1};
		int sleepFix = 100;
		int fullSleepTime = 0;
		boolean complete;

		while(true) {
			complete = true;
			for (int i = 0; i < ConstellationTracking.END_TRACKING; i++){
				if (statusNeedWaitTracking[i]) {
					result[i] = getConstellationTracking(i);
					if (result[i] < 0 )
						complete = false;
				}
			}
			if (complete || 
					(fullSleepTime >= timeoutMs)) {
				break;
			}

			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return result;
	}

	/**
	 * Needs at least four bytes. Big-endian {0x00, 0x00, 0x01, 0x02} gives 258; the same bytes
	 * little-endian give 0x02010000. Masking with 0xFF keeps negative bytes from spreading their
	 * sign.
	 */
	public static int byteArrayToInt(byte[] b, boolean bigEndian) 
	{ 
		int value = 0;
		if (bigEndian) {
			value = ((b[0] & 0xFF) << 24) +
					((b[1] & 0xFF) << 16) +
					((b[2] & 0xFF) << 8) +
					((b[3] & 0xFF) << 0);
		} else {
			value =
					((b[3] & 0xFF) << 24) +
					((b[2] & 0xFF) << 16) +
					((b[1] & 0xFF) << 8) +
					((b[0] & 0xFF) << 0);
		}

		return value;
	}

	/**
	 * Byte sum of all four sources that wraps modulo 256: 0xF0 plus 0x20 leaves 0x10.
	 */
	static byte getCheckSum(byte[] array1, byte val, byte[] array2, byte[] array3)	{
		byte checkSum = 0;
		int x = 0;
		for(x = 0; x < array1.length; x++)
			checkSum += array1[x];
		checkSum += val;
		for(x = 0; x < array2.length; x++)
			checkSum += array2[x];
		for(x = 0; x < array3.length; x++)
			checkSum += array3[x];
		return checkSum;
	}

	/**
	 * Resets the result first, so a UPL reply that came before this call is discarded; then polls
	 * every 300 ms and returns NONE on timeout.
	 */
	public UploadRet waitEndUploadFirmware(int timeoutMs) {
		UploadRet o;
		clearUploadRet();
		int fullSleepTime = 0;
		int sleepFix = 300;
		while(true) {
			o = getUploadRet();
			if (o == UploadRet.FAIL || 
					o == UploadRet.OK ||
					fullSleepTime >= timeoutMs) {
				break;
			}
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return o;
	}

	/**
	 * Sleeps before the first check, so it takes at least 250 ms; with 8000 ms it gives up after
	 * the check at 8250 ms, since it breaks only when the elapsed time exceeds the timeout.
	 */
	boolean waitPashrPrt(int timeoutMs) {
		boolean statusComandAsk = false;
		int sleepFix = 250;
		int fullSleepTime = 0;

		while (true) {
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
			if (this.getPashrPrtCome()) {
				statusComandAsk = true;
				break;
			}
			if (fullSleepTime > timeoutMs) {
				break;
			}
		}
		return statusComandAsk;
	}

	boolean waitMessageListOfFiles(int timeToWaitAnswerMs) {
		return true;
	}

	/**
	 * For MESSAGE_ACK a NAK ends the wait with false at once; the other kinds wait only for their
	 * own flag. Checks every 50 ms and returns false once the elapsed time exceeds the timeout.
	 */
	public boolean waitMessage(TypesAnswersCommands ackNak, int timeToWaitAnswerMs) {
		int sleepFix = 50;
		int fullSleepTime = 0;

		while(true) {
			switch(ackNak) {
			case MESSAGE_ACK:
				if (isComeMessageAck()) {
					return true;
				} else if (isComeMessageNak()) {
					return false;
				}
				break;
			case MESSAGE_BTH_OK:
				if (isComeMessageBthOk()) {
					return true;
				}
				break;
			case MESSAGE_BTH_SCN:
				if (isComeMessageBthScn()) {
					return true;
				}
				break;
			default:
				break;
			}

			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;			
			if (fullSleepTime > timeToWaitAnswerMs)
				break;
		}
		return false;
	}

	/**
	 * ACK wins when both flags are set because it is tested first; checks every 100 ms and returns
	 * NO_ACK_NAK_COMMANDS on timeout.
	 */
	int waitAskNakMessages(int timeToWaitAnswerMs) {
		int result = NO_ACK_NAK_COMMANDS;
		int sleepFix = 100;
		int fullSleepTime = 0;
		while(true) {
			if (isComeMessageAck()) {
				result = ACK_COMMAND;
				break;
			}
			else if (isComeMessageNak()) {
				result = NAK_COMMAND;
				break;
			}
			if (fullSleepTime >= timeToWaitAnswerMs)
				break;
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return result;
	}

	/**
	 * Returns as soon as the FIL,WRT parser stores anything other than NO_MESSAGE, checking every
	 * 12 ms; on timeout NO_MESSAGE is returned.
	 */
	ErrorTransferFileData waitResponseFilWrt(int timeToWaitAnswerMs) {
		ErrorTransferFileData result = ErrorTransferFileData.NO_MESSAGE;
		int sleepFix = 12;
		int fullSleepTime = 0;

		while(true) {
			result = getErrorTransferData();
			if (result != ErrorTransferFileData.NO_MESSAGE)
				break;

			if (fullSleepTime >= timeToWaitAnswerMs)
				break;
			SystemClock.sleep(sleepFix);
			fullSleepTime += sleepFix;
		}
		return result;
	}

	/**
	 * index must be one of the COMMAND_ constants; a value outside 0..11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] getCommandBuffer(int index) {
		return getCommandBuffer(commandBytes[index]);
	}

	private static byte[] getCommandBuffer(byte[] buffer) {

		// Frame is STX, data marker 0x00, payload, checksum, ETX. The checksum loop starts at
		// HEADER_LENGTH - 1, so it sums the data marker and payload but not STX; payload {0x10,
		// 0x20} gives 02 00 10 20 30 03.
		byte[] result = new byte[HEADER_LENGTH + TRAILER_LENGTH + buffer.length];
		int index = 0;

		result[index++] = 0x02; // STX
		result[index++] = 0x00; // DataMarker
		for (int i = 0; i < buffer.length; i++)
			result[index++] = buffer[i];
		byte checksum = 0;
		for (int i = HEADER_LENGTH - 1; i < index; i++)
			checksum += result[i];
		result[index++] = checksum;
		result[index++] = 0x03; // ETX
		return result;
	}


	public boolean getLocation(int iData, Location location) {
		boolean result = false;
		byte [] b;
		// Logs the raw byte before framing, so the config log also holds bytes of frames that are
		// later rejected.
		WriteConfigLog(iData);

		ListOfGpsCommands listOfGpsCommands = GpsThread.getListOfGpsCommands();
		// Framer chosen by device type: PROMARK700 accepts text lines and binary packets, the
		// other devices text lines and binary file chunks. Without a command list the byte is
		// logged but not buffered.
		if (listOfGpsCommands != null)
		{
			if (ListOfGpsCommands.DeviceType.PROMARK700 == listOfGpsCommands.getDeviceType())
				b = GetMessage(iData);
			else
				b = GetMessageNmea(iData);
		}
		else
		{
			b = null;
		}

		if (b == null)
			return false;

		if (b[0] == START_TRANSMISSION_NMEA)
		{
			// Decoded with the platform default charset; FIL,GET also gets the raw bytes since its
			// payload is binary.
			String str = new String(b);
			TypeAshtechMessage typeAshtechMessage = GetTypeAshtechMessage(str);
			// Recording happens before the type switch, so lines are written even for types whose
			// parser ignores them, subject to the mask.
			if (mEnableNmeaDataRecording) {
				writeNmeaMessage(typeAshtechMessage, str);
			}

				// result is true only when a complete epoch has been put into the location
				switch(typeAshtechMessage) {
				// On SP60, SP85 and MB2 the SLB line closes the epoch: after its L-band satellites
				// are appended, the epoch begun by GGA is emitted and the buffers cleared for the
				// next one.
				case SLB: 
					ParseSlbSatellite(str);
					if (listOfGpsCommands != null) {
						if (listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.SP60 ||
								listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.SP85 ||
								listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.MB2 ) {
							if (mBeginEpoch) {
								mBeginEpoch = false;
								PutData(location);
								if (DBG)
									OutPutSatInfo();
								ClearExternalAndChargeStatusPwr();
								ClearNmeaData();
								result = true;
							}
						}
					}
					break;
				case GGA:	

					// PROMARK700 starts its epoch at GGA, so the buffers are cleared before the
					// new values are parsed.
					if (listOfGpsCommands != null) {
						if (listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.PROMARK700) {
							ClearNmeaData();
						}
					}

					ParseGgaMessage(str);
					mMsgGga = str;

					// An epoch begins only with a real position and a timestamp already in pos;
					// for devices other than PROMARK700 that timestamp comes from the ZDA that
					// opened the epoch.
					if (!IsNoPosition(pos.mStatus)) {
						if (pos.mTime > 0) {
							mBeginEpoch = true;
							break;
						}
					}
					// Reached when either condition fails, so a closing message after a GGA
					// without a position emits nothing.
					mBeginEpoch = false;

					if (IsNoPosition(pos.mStatus))
                        LogWriter.getInstance().writeLog(TAG," No position\r\n");
					break;
				case ZDA:
					if (listOfGpsCommands != null) {
						// Other devices start the epoch at ZDA: the buffers are cleared first, so
						// ZDA has to precede GGA and the satellite lines of the same epoch.
						if (listOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.PROMARK700) {
							ClearNmeaData();
						}
					}
					ParseZdaMessage(str);
					break;
				case RMC:
					ParseRmcMessage(str);
					break;
				case GST:
					ParseGstMessage(str);
					break;
				case GSA:
					ParseGsaMessage(str);
					break;
				case SIR:
					ParseSystemSatelliteStatus(str);
					if (listOfGpsCommands != null) {
						// SP80 closes the epoch on SIR instead, after its satellites have been
						// appended.
						if (listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.SP80) {
							if (mBeginEpoch) {
								if (mBeginEpoch) {
									mBeginEpoch = false;
									PutData(location);
									if (DBG)
										OutPutSatInfo();
									ClearExternalAndChargeStatusPwr();
									ClearNmeaData();
									result = true;
								}
							}
						}
					} 
					break;
				// Status lines for the remaining constellations only append satellites; they do
				// not close an epoch.
				case SGP:
				case SSB:
				case SQZ:
				case SGA:
				case SBD:
				case SGL:
					ParseSystemSatelliteStatus(str);
					break;
				// Only PROMARK700 fills the satellite table from GSV; the other devices use the
				// PASHR status lines.
				case GSV: 
					if (listOfGpsCommands != null) {
						if (ListOfGpsCommands.DeviceType.PROMARK700 ==  listOfGpsCommands.getDeviceType()) {
							ParseGsvMessage(str);
						}
					}
					break;
				case DTM:
					if (DBG) Log.d(TAG, str);
					if (listOfGpsCommands != null) {
						// PROMARK700 closes the epoch on DTM; the buffers are not cleared here but
						// at its next GGA.
						if (listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.PROMARK700) {
							if (mBeginEpoch) {
								mBeginEpoch = false;
								PutData(location);
								if (DBG)
									OutPutSatInfo();
								ClearExternalAndChargeStatusPwr();
								result = true;
							}
						}
					}
					break;
				case PWR:
					ParsePwrMessage(str);
					break;
				case OPT:
					ParseOptMessage(str);
					break;
				case RID:
					ParseRidMessage(str);
					break;
				case BTH_OK:
					ParseBthOkMessage(str);
					break;
				case BTH_SCN:
					ParseBthScnMessage(str);
					break;
				case ACK:
					ParseAckMessage(str);
					break;
				case NAK:
					ParseNakMessage(str);
					break;
				case REC:
					ParseRecMessage(str);
					break;
				case ATL:
					ParseAtlMessage(str);
					break;
				case RF_L1:
					ParseRfL1Message(str);	
					break;
				case RF_L2:
					ParseRfL2Message(str);
					break;
				case RF_LBAND:
					ParseRfLbandMessage(str);
					break;
				case GPS_USE:
					ParseGpsUseMessage(str);
					break;
				case GAL_USE:
					ParseGalUseMessage(str);
					break;
				case GLO_USE:
					ParseGloUseMessage(str);
					break;
				case SBA_USE:
					ParseSbaUseMessage(str);
					break;
				case AST_EXT:
					ParseAstMessageExtAnt(str);
					break;
				case AST_INT:
					ParseAstMessageIntAnt(str);
					break;
				case ANP:
					ParseAnpMessageExtAnt(str);
					break;
				case BDS_USE:
					ParseBdsUseMessage(str);
					break;
				case QZS_USE:
					ParseQzsUseMessage(str);
					break;
				case IRN_USE:
					ParseIrnUseMessage(str);
					break;
				case FIL_GET: 
					// Given the raw bytes because the chunk data may contain any value, which a
					// decoded String would not keep.
					ParseFilGetMessage(b);
					break;
				case FIL_WRT:
					ParseFilWrtMessage(str);
					break;
				case FIL_LST:
					ParseFilLstMessage(str);
					break;
				case PMGNGO:
					ParsePmgngo(str);
					break;
				case UPL:
					ParseUplMessage(str);
					break;
				case PRT:
					ParsePrtMessage(str);
					break;
				case TRS:
					ParseTrsMessage(str);
					break;
				case LBN:
					ParseLbnMessage(str);
					break;
				default:
					break;	
			}
		}
		else if(b[0] == START_TRANSMISSION_DCOL)
		{			
			// Binary packets reach here only through GetMessage, since GetMessageNmea starts a
			// frame on '$' alone.
			TypeDcolMsg typeDcolMsg = GetTypeDcolMessage(b);

			switch(typeDcolMsg) {
				case PWR:
					ParsePwrMsg(b);
					break;
				case BD_BREAKRET:
					ParseBdBreakRetMsg(b);
					break;
				case BREAKRET:
					ParseBreakRetMsg(b);
					break;
				case RETOPT_PAGE2:
					ParseRetOptP2(b);
					break;
				case RETIDLE:
					ParseRetIdle(b);
					break;
				case UNSUPPORTED:
					break;
			}
		}
		return result;
	}

	void ParsePmgngo(String str) {
		Log.d(TAG, "Parse $PMGNGO");
		setPmgnGo(true);
	}

	void ParseFilGetMessage(byte[] message) { 
		// Chunk layout after the 15-byte header: data length as high and low byte, an end flag (0
		// means last chunk), a 4-byte big-endian file offset, then the data from byte 22, followed
		// by one final byte. Length bytes 0x01, 0x2C give 300.
		final int countLenghtData1 = 0xFF & message[LENGTH_HEADER_PASHR_FIL_GET]; 			  // High byte
		final int  len = countLenghtData1*256 + (0xFF &  message[LENGTH_HEADER_PASHR_FIL_GET + 1]); 
		boolean endTransmitFile;

		endTransmitFile = message[LENGTH_HEADER_PASHR_FIL_GET + 2] == 0x0;

		byte [] offsetArray = new byte[int_];

		offsetArray[0] = message[LENGTH_HEADER_PASHR_FIL_GET + 4 - 1];
		offsetArray[1] = message[LENGTH_HEADER_PASHR_FIL_GET + 5 - 1];
		offsetArray[2] = message[LENGTH_HEADER_PASHR_FIL_GET + 6 - 1];
		offsetArray[3] = message[LENGTH_HEADER_PASHR_FIL_GET + 7 - 1];

		final int offset = byteArrayToInt(offsetArray, true);
		final int startData = LENGTH_HEADER_PASHR_FIL_GET + 1 + offsetArray.length + 1 + 1;

        try {
			// On a write failure the method returns without a progress broadcast.
			transferAtlLog.add(message, startData, len, endTransmitFile, offset);
		} catch (IOException e) {
			Log.d(TAG, "IOException writing file chunk");
			return;
		}

		double progress;
		// Progress in percent of the file size, with the last chunk reporting 100; it is broadcast
		// on every tenth message index and on the last chunk, which limits the intents sent.
		if (!endTransmitFile)
			progress = transferAtlLog.getCurrentOffset()/(double)transferAtlLog.getSizeTransmittingFile()*100;
		else
			progress = 100;

		if (endTransmitFile || transferAtlLog.getIndexMessage() % 10 == 0) {
			Intent intentProgressFileTransfer = new Intent("com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED");
			intentProgressFileTransfer.putExtra("com.renveren.mobilemapper300.PARAMETER_PERCENTAGE_OF_WORK_PERFORMED", (int) progress);
			mGpsBroadcast.send(intentProgressFileTransfer);
		}
	}

	/**
	 * The receiver's code is one of NO_ERROR..REPEAT_DATA. It moves the firmware upload on to the
	 * next portion, sends the last one again, or ends the upload with its result.
	 */
	void ParseFilWrtMessage(String msg) {
		ErrorTransferFileData result = ErrorTransferFileData.UNKNOWN_ERROR;
		try {
			// Splits on commas and the asterisk, so in a reply of the form
			// $PASHR,FIL,WRT,<code>*hh the code is field 3. Code 0 maps to NO_ERROR; a code above
			// 11, a negative one (through the index exception) or a malformed one leaves
			// UNKNOWN_ERROR.
			int code = Integer.parseInt(msg.split("[,*]")[3]);
			if (code <= ErrorTransferFileData.REPEAT_DATA.ordinal())
				result = ErrorTransferFileData.values()[code];
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
		}
		// Stored before the thread check so waitResponseFilWrt sees the code even when no upload
		// thread runs.
		setErrorTransferData(result);
		// Read once into a local so the code below works on one instance even if the field is
		// reset meanwhile.
		SendFirmwareFileThread thread = mSendFirmwareFileThread;
		if (thread == null)
			return;
		if (mFlagInterruptedTransferFirmwareLoadingFile)
			result = ErrorTransferFileData.INTERRUPTED_PROCESS;
		// REPEAT_DATA resends the same portion; NO_ERROR before end of file broadcasts progress
		// and sends the next portion; every other case, NO_ERROR at end of file included, ends the
		// upload. Progress example: offset 5000 of 20000 gives 25, and multiplying by 100L first
		// keeps large offsets from overflowing an int.
		if (result == ErrorTransferFileData.REPEAT_DATA) {
			thread.enableSendPortionFile(WriteFirmwareFile.Operation.REPEAT);
		} else if (result == ErrorTransferFileData.NO_ERROR && !thread.isEndFile()) {
			Intent intent = new Intent("com.renveren.mobilemapper300.PERCENTAGE_OF_WORK_PERFORMED");
			intent.putExtra("com.renveren.mobilemapper300.PARAMETER_PERCENTAGE_OF_WORK_PERFORMED", (int) (thread.getOffset() * 100L / thread.getLengtFile()));
			mGpsBroadcast.send(intent);
			thread.enableSendPortionFile(WriteFirmwareFile.Operation.STANDART);
		} else {
			// The field is cleared before closing so a late reply finds no thread and stops after
			// storing its code; the baud rate is then restored on another thread, which also
			// broadcasts the result ordinal.
			mSendFirmwareFileThread = null;
			thread.close();
			thread.stopProcess();
			setDefaultBaudRateAndSentParameters("com.renveren.mobilemapper300.RESULT_CODE_WORK",
					"com.renveren.mobilemapper300.PARAMETER_RESULT_CODE_WORK", result.ordinal());
		}
	}

	void ParseFilLstMessage(String msg) {
		// Fields: 3 total records, 4 this record's index, 5 name, 6 size (empty gives -1), 7 date
		// as two-digit day, two-digit month, four-digit year, 8 time as hhmmss. Record index 0
		// starts a new listing.
		String [] args = msg.split("[,]", -1);
		final int numberOfRecords =  Integer.parseInt(args[3]);
		int currentRecord = 0;

		if (numberOfRecords > 0) {
			currentRecord = Integer.parseInt(args[4]);
			String nameFile = args[5];
			int size = -1;
			String strSize = args[6];
			if (!strSize.isEmpty())
				size = Integer.parseInt(args[6]);
			String dateFile = args[7];
			String timeFile = args[8];
			int day = Integer.parseInt(dateFile.substring(0, 2));
			int month = Integer.parseInt(dateFile.substring(2, 4));
			int year = Integer.parseInt(dateFile.substring(4, 8));
			int hour = Integer.parseInt(timeFile.substring(0, 2));
			int minute = Integer.parseInt(timeFile.substring(2, 4));
			int sec = Integer.parseInt(timeFile.substring(4, 6));

			// Date and time are read as UTC; characters after the first six of the time field are
			// ignored.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.set(year, month - 1, day, hour, minute, sec);
			Date d = calendar.getTime();
			if (currentRecord == 0)
				listOfFiles.clear();
			listOfFiles.setClaimedFile(numberOfRecords);
			listOfFiles.Add(nameFile, size, d);
		} else {
			listOfFiles.clear();
		}

		// Broadcast once per listing, after its last record (index equal to count - 1) or for an
		// empty listing; the last file added is sent, or an empty DataFile when there is none.
		if (numberOfRecords == 0 || currentRecord ==  numberOfRecords - 1) {
			DataFile dataFile = listOfFiles.getLastData();
			if (dataFile == null)
				dataFile = new DataFile();
			Intent intent = new Intent("com.renveren.mobilemapper300.LAST_ATL_LOG_FILE");
			intent.putExtra("com.renveren.mobilemapper300.PARAMETER_LAST_ATL_LOG_FILE_DATA", dataFile);
			mGpsBroadcast.send(intent);
		}
	}

	/**
	 * Restores the default baud rate of the receiver in a separate thread, then sends the result
	 * @param actionName action of the intent to send
	 * @param actionParam name of the intent parameter
	 * @param error value of the intent parameter
	 */
	public void setDefaultBaudRateAndSentParameters(final String actionName, final String actionParam, final int error) {
		Thread t = new Thread() {
			@Override
			public void run() {
				int i;
				// Up to five tries: set the default rate, clear the PRT flag, query PRT and wait
				// up to 8 s for an answer. A failed try switches the port to 921600 before the
				// next one; the result is broadcast whether or not a try succeeded.
				for(i = 0 ; i < 5; i++) { 
					GpsThread.setDefaultBaudRate();
					clearPashrPrtCome();
					GpsThread.mListOfGpsCommands.queryPrtMessage();
					if (waitPashrPrt(8000)) {
						Log.d(TAG, "Set 115200 baudrate is OK");
						break;
					}
					GNSSJni.changeBaudRate(921600);
					Log.d(TAG, String.format("Cannot set 115200 baudrate %d attemp", i + 1));
				}
				Intent intent = new Intent(actionName);
				intent.putExtra(actionParam, error);
				Log.d(TAG, String.format("End transfer.Code error %d", error));
				mGpsBroadcast.send(intent);
			}
		};

		t.start();
	}

	/**
	 * Copied from Satellites.DBG when the object is created; gates the debug logging throughout.
	 */
	private boolean DBG = Satellites.DBG;  // Debug flag 

	/**
	 * Appends satellites from a PASHR status line to satInfo. Field 2 holds the count; each
	 * satellite then takes eight fields: id, azimuth, elevation, three SNR values, a use flag
	 * equal to U when used, and one field passed over by the trailing index step. With a count of
	 * 2 the ids are at fields 3 and 11. The constellation comes from the three-letter code after
	 * PASHR, and an unmatched code leaves -1.
	 */
	void ParseSystemSatelliteStatus(String msg) {

		if (DBG)
			Log.d(TAG, msg);

		int systemSatellite; 
		int systemSatelliteIRNSS = SatelliteType.IRNSS.getMeaning();
		int systemSatelliteGPS = SatelliteType.GPS.getMeaning();
		int systemSatelliteGLONASS = SatelliteType.GLONASS.getMeaning();
		int systemSatelliteSBAS = SatelliteType.SBAS.getMeaning();
		int systemSatelliteBeddou = SatelliteType.BeiDou.getMeaning();
		int systemSatelliteGalileo = SatelliteType.GALILEO.getMeaning();
		int systemSatelliteQZSS = SatelliteType.QZSS.getMeaning();
		int index = 2;

		systemSatellite = -1;

		String [] args = msg.split("[,]", -1);

		if (msg.startsWith("PASHR,SGP,", 1))
			systemSatellite = systemSatelliteGPS;
		else if (msg.startsWith("PASHR,SGA,", 1))
			systemSatellite = systemSatelliteGalileo;
		else if (msg.startsWith("PASHR,SQZ,", 1))
			systemSatellite = systemSatelliteQZSS;
		else if (msg.startsWith("PASHR,SBD,", 1))
			systemSatellite = systemSatelliteBeddou;
		else if (msg.startsWith("PASHR,SGL,", 1))
			systemSatellite = systemSatelliteGLONASS;
		else if (msg.startsWith("PASHR,SSB,", 1))
			systemSatellite = systemSatelliteSBAS;
		else if (msg.startsWith("PASHR,SIR,", 1))
			systemSatellite = systemSatelliteIRNSS;

		if (args != null) {
			if (args.length > 3)
			{
				int countSatsInView = 0;

				if (!args[index].isEmpty())
					countSatsInView = Integer.parseInt(args[index]);

				try {
					for (int i = 0; i < countSatsInView; i++) {
						int idSat = 0;
						int azimuth = -1;
						int elevation = -1;
						float snrL1 = 0;
						float snrL2 = 0;
						float snrL3 = 0;
						boolean flagUse = false;

						index += 1;

						if (!args[index].isEmpty())	idSat = Integer.parseInt(args[index]);
						index += 1; if (!args[index].isEmpty())	azimuth = Integer.parseInt(args[index]);
						index += 1; if (!args[index].isEmpty())	elevation = Integer.parseInt(args[index]);
						index += 1; if (!args[index].isEmpty()) snrL1 = Float.parseFloat(args[index]);
						index += 1; if (!args[index].isEmpty()) snrL2 = Float.parseFloat(args[index]);
						index += 1; if (!args[index].isEmpty()) snrL3 = Float.parseFloat(args[index]);
						index += 1; flagUse = args[index].compareTo("U") == 0;

						// Entries with id 0 are skipped without taking a slot.
						if (idSat > 0) {
							satInfo.mSatElv[satInfo.mNsatView] = elevation;
							satInfo.mSatAzm[satInfo.mNsatView] = azimuth;
							satInfo.mFlagSatUse[satInfo.mNsatView] = flagUse;

							// An SBAS satellite whose id plus SBAS_CORRECTION_OFFSET equals the
							// base id of a differential or RTK fix counts as used if any of its
							// SNR values is positive.
							if  ( (systemSatellite == systemSatelliteSBAS) && (idSat + Satellites.SBAS_CORRECTION_OFFSET == pos.mBaseId )) {
								if  (pos.mStatus == DGPS_SOLUTION || pos.mStatus == RTK_FLOAT_SOLUTION  || pos.mStatus == RTK_FIXED_SOLUTION) {
									if (snrL1 > 0.f || snrL2 > 0.f || snrL3 > 0.f) {
										satInfo.mFlagSatUse[satInfo.mNsatView] = true;
									}
								}
							}

							// SNR rounded half up: 42.6 becomes 43, 42.4 becomes 42.
							satInfo.mSatSnrL1[satInfo.mNsatView] = (int)(snrL1 + 0.5f);
							satInfo.mSatSnrL2[satInfo.mNsatView] = (int)(snrL2 + 0.5f);
							satInfo.mSatSnrL3[satInfo.mNsatView] = (int)(snrL3 + 0.5f);

							satInfo.mSatSystem[satInfo.mNsatView] = systemSatellite;

							satInfo.mSatId[satInfo.mNsatView] = idSat;
							satInfo.mNsatView++;
						}
						index += 1;
					}
				}
				catch(ArrayIndexOutOfBoundsException e) {
					// A short line or a full table ends parsing of this line; satellites stored so
					// far remain.
					Log.d(TAG, "ArrayIndexOutOfBoundsException\n");
				}	
			}
		}
	}

	/**
	 * Fills satInfo from a GSV sentence. The constellation comes from the two talker letters after
	 * '$', for example GP gives GPS and GL gives GLONASS; an unknown talker gives -1. From field 4
	 * on, fields come in fours: id, elevation, azimuth, SNR, with the checksum split off the last
	 * field.
	 */
	void ParseGsvMessage(String msg){

		if (DBG)  
			Log.d(TAG, msg);

		int systemSatellite = 0; 
		int systemSatelliteGPS = SatelliteType.GPS.getMeaning();
		int systemSatelliteGLONASS = SatelliteType.GLONASS.getMeaning();
		int systemSatelliteSBAS = SatelliteType.SBAS.getMeaning();
		int systemSatelliteBeddou = SatelliteType.BeiDou.getMeaning();
		int systemSatelliteGalileo = SatelliteType.GALILEO.getMeaning();
		int systemSatelliteQZSS = SatelliteType.QZSS.getMeaning();
		if (msg.startsWith("GP", 1))
			systemSatellite = systemSatelliteGPS;
		else if (msg.startsWith("GA", 1))
			systemSatellite = systemSatelliteGalileo;
		else if (msg.startsWith("GQ", 1))
			systemSatellite = systemSatelliteQZSS;
		else if (msg.startsWith("GB", 1))
			systemSatellite = systemSatelliteBeddou;
		else if (msg.startsWith("GL", 1))
			systemSatellite = systemSatelliteGLONASS;
		else if (msg.startsWith("GS", 1))
			systemSatellite = systemSatelliteSBAS;

		else { systemSatellite = -1; }
		String [] args = msg.split("[,]", -1);

		// Room for the four satellites of one sentence; elevation and azimuth start at -1 and id
		// and SNR at 0, and a field that fails to parse keeps its default because countFields
		// advances before the parse.
		int [] infoSat = {
				0,
				-1,
				-1,
				0,

				0,
				-1,
				-1,
				0,

				0,
				-1,
				-1,
				0,

				0,
				-1,
				-1,
				0,
		};

		// count of satellite fields (id, elevation, azimuth, snr) in this message
		int countFields = 0;

		for( int i = 0; i < args.length; i++) {
			try {
				if (i == 3) {
					// Total satellites in view is parsed only as a check and its value dropped.
					Integer.parseInt(args[i]);
				} else if (i >= 4) {
					countFields++;
					if (i != args.length - 1) {
						infoSat[countFields - 1] = Integer.parseInt(args[i]);
					} else {
						String [] args1 = args[i].split("\\*", -1);
						infoSat[countFields - 1] = Integer.parseInt(args1[0]);
					}
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
		}

		try {
			int indexForBuf = 0;
			// Satellites come from whole groups of four fields; a trailing partial group is
			// dropped.
			for(int i = 0; i < countFields / 4; i++) {
				int idSat = infoSat[indexForBuf++]; 
				satInfo.mFlagSatUse[satInfo.mNsatView] = false;

				// The correction satellite of a differential or RTK fix, found with
				// SBAS_CORRECTION, is marked used without any SNR test. GSA may set further flags
				// later in the epoch.
				if  ( (systemSatellite == systemSatelliteSBAS) && (pos.mBaseId == idSat + Satellites.SBAS_CORRECTION)) {
					if  (pos.mStatus == DGPS_SOLUTION || pos.mStatus == RTK_FLOAT_SOLUTION  || pos.mStatus == RTK_FIXED_SOLUTION) {
						satInfo.mFlagSatUse[satInfo.mNsatView] = true;
					}
				}	

				satInfo.mSatId[satInfo.mNsatView] = idSat;
				satInfo.mSatElv[satInfo.mNsatView] = infoSat[indexForBuf++];
				satInfo.mSatAzm[satInfo.mNsatView] = infoSat[indexForBuf++];
				satInfo.mSatSnrL1[satInfo.mNsatView] = infoSat[indexForBuf++];
				satInfo.mSatSnrL2[satInfo.mNsatView] = 0;
				satInfo.mSatSnrL3[satInfo.mNsatView] = 0;
				satInfo.mSatSystem[satInfo.mNsatView] = systemSatellite;
				satInfo.mNsatView++;
			}
		}	catch(ArrayIndexOutOfBoundsException e) {
			// Running past the table discards every satellite of the epoch, not only this
			// sentence's.
			satInfo.mNsatView = 0; 
			Log.d(TAG, "ArrayIndexOutOfBoundsException\n");
		}
	}

	/**
	 * Reads position, solution and correction data from GGA into pos, and broadcasts changes
	 * between no position, non-RTK and RTK solutions. A field that is empty or malformed is
	 * skipped and keeps its default: 0 for coordinates and heights, -1 for base id.
	 */
	void ParseGgaMessage(String msg) {
		if (DBG)
			Log.d(TAG, msg);

		String [] args = msg.split("[,]", -1);
		double lat = 0;
		double lon = 0;
		double alt = 0;
		double geoidSepar = 0;
		double age = 0;
		int status = 0;
		int nsats = 0;
		int baseId = -1;

		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				case 2:
				{
					double value = Double.parseDouble(args[i]);
					// ddmm.mmmm to decimal degrees: 4807.038 gives 48 degrees plus 7.038 / 60,
					// about 48.1173. Field 4 is dddmm.mmmm and is converted the same way.
					int deg = (int) (value / 100.);
					lat = (value - deg * 100) / 60. + deg;
					break;
				}
				case 3:
					// Hemisphere fields follow their values, so the sign is applied to the value
					// already parsed.
					if (args[i].equals("S"))
						lat *= -1.;
					break;
				case 4:
				{
					double value = Double.parseDouble(args[i]);
					int deg = (int) (value / 100.);
					lon = deg + (value - deg * 100) / 60.;
					break;
				}
				case 5:
					if (args[i].equals("W"))
						lon *= -1.;
					break;
				case 6:
					switch (Integer.parseInt(args[i])) {
					case 1:
					case 3:		// PPS fix is reported as an autonomous position
						status = RAW_SOLUTION;
						break;
					case 2:
						status = DGPS_SOLUTION;
						break;
					case 4:
						status = RTK_FIXED_SOLUTION;
						break;
					case 5:
						status = RTK_FLOAT_SOLUTION;
						break;
					default:
						status = NONE_SOLUTION;
						break;
					}
					break;
				case 7:
					// Satellites used as reported by the receiver; kept in satInfo.mNsats, apart
					// from the per-satellite flags.
					nsats = Integer.parseInt(args[i]);
					break;
				case 9:
					alt = Double.parseDouble(args[i]);
					break;
				case 11:
					geoidSepar = Double.parseDouble(args[i]);
					break;
				case 13:
					age = Double.parseDouble(args[i]);
					break;
				case 14:
					String [] args1 = args[i].split("\\*", -1);
					// The last field carries the checksum after '*', which is split off before
					// parsing the station id.
					baseId = Integer.parseInt(args1[0]);
					break;
				}
			} catch (NumberFormatException e) {
				if (DBG)
					Log.d(TAG, "NumberFormatException " + args[i] + "\r\n");
			}
		}

		pos.mLat = lat;
		pos.mLon = lon;
		// GGA altitude is above mean sea level; adding the geoid separation gives height above the
		// ellipsoid, and AddNewExtrasForArcGis subtracts it again for the sea-level extra.
		pos.mAlt = alt + geoidSepar;
		pos.mAge = (float) age;
		pos.mStatus = status;
		satInfo.mNsats = nsats;
		pos.mBaseId = baseId;
		pos.mGeoidSepar = geoidSepar;

		// Broadcast only on a change of class: none to RTK restores RTK, none to non-RTK restores
		// position, any fix to none loses position, non-RTK to RTK restores RTK, RTK to non-RTK
		// loses RTK. For example 4 then 2 sends LOST_RTK_STATUS, while 4 then 5 sends nothing.
		if (IsNoPosition(mPrefStatusPos)) {
			if (IsPositionRtk(status))
				mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RESTORE_RTK_STATUS");
			else if (IsPositionNotRtk(status))
				mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RESTORE_POSITION");
		} else if (IsPositionNotRtk(mPrefStatusPos)) {
			if (IsNoPosition(status))
				mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.LOST_POSITION");
			else if (IsPositionRtk(status))
				mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RESTORE_RTK_STATUS");
		} else if (IsPositionRtk(mPrefStatusPos)) {
			if (IsNoPosition(status))
				mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.LOST_POSITION");
			else if (IsPositionNotRtk(status))
				mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.LOST_RTK_STATUS");
		}
		// Updated after the comparison so the next GGA compares against this one.
		mPrefStatusPos = status;
	}

	/**
	 * Takes PDOP, HDOP and VDOP from fields 15 to 17 of GSA. On PROMARK700 the satellite ids in
	 * fields 3 to 14 set the use flag of the matching satellite already stored from GSV, so GSV
	 * has to come first in the epoch; empty id fields fail to parse and are skipped.
	 */
	void ParseGsaMessage(String msg) {

		if (DBG)  
			Log.d(TAG, msg);

		ListOfGpsCommands listOfGpsCommands = GpsThread.getListOfGpsCommands();						
		boolean enablePromark700SetSatInUse = false;
		if (listOfGpsCommands != null) {
			enablePromark700SetSatInUse = ListOfGpsCommands.DeviceType.PROMARK700 ==  listOfGpsCommands.getDeviceType();
		}

		String [] args = msg.split("[,]", -1);
		double pdop = 0;
		double hdop = 0;
		double vdop = 0;
		int indexSat = 0;

		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				case 15: 
					pdop = Double.parseDouble(args[i]);
					break;
				case 16:
					hdop = Double.parseDouble(args[i]);
					break;
				case 17:
					String [] args1 = args[i].split("\\*", -1);
					vdop = Double.parseDouble(args1[0]);
					break;
				default:
					if (enablePromark700SetSatInUse) {
						if (i >= 3 && i <= 14 ) {
							int idSat = 0;
							idSat = Integer.parseInt(args[i])	;
							for(indexSat = 0; indexSat < satInfo.mNsatView; indexSat++) {
								if (satInfo.mSatId[indexSat] == idSat) {
									satInfo.mFlagSatUse[indexSat] = true;
									break;
								}
							}
						}
					}
					break;
				}
			} catch (NumberFormatException e) {
			} catch(ArrayIndexOutOfBoundsException e) {
				Log.d(TAG, "ArrayIndexOutOfBoundsException\n");
			}
		}
		// A missing DOP field leaves 0 in pos.
		pos.mPdop = (float) pdop;
		pos.mHdop = (float) hdop;
		pos.mVdop = (float) vdop;
	}

	void ParseRmcMessage(String msg) {
		String [] args = msg.split("[,]", -1);

		double course = 0;

		double speed = 0;

		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				// Speed over ground in knots is turned into km/h here and into m/s below: 10 knots
				// is 18.52 km/h, about 5.14 m/s. Course in degrees passes unchanged.
				case 7 : speed = 1.852*Double.parseDouble(args[i]); break;
				case 8 : course = Double.parseDouble(args[i]); break;
				}
			} catch (NumberFormatException e) {
				if (DBG)
					Log.d(TAG, "NumberFormatException " + args[i] + "\r\n");
				continue;
			}
		}
		pos.mSpeed = (float) (speed/3.6);
		pos.mCourse = (float) course;
	}

	/**
	 * Sets pos.mTime from ZDA and, once a position exists, tests the RTX subscription against the
	 * receiver's time.
	 */
	void ParseZdaMessage(String msg) {	
		if (DBG)
			Log.d(TAG, msg);

		int day = 0;
		int month = 0;
		int year = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		String [] args = msg.split("[,]", -1);

		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				case 1 : 
					// hhmmss.ss is truncated to whole seconds and split by integer division:
					// 123456.78 gives 12 h, 34 min, 56 s.
					int time = (int) Double.parseDouble(args[i]);
					hour = time/10000;
					time = time - hour*10000;
					minute = time/100;
					second = time - minute*100;
					break;
				case 2 : 
					day = Integer.parseInt(args[i]); 
					break;
				case 3 : 
					month = Integer.parseInt(args[i]); 
					break;
				case 4 : 
					year = Integer.parseInt(args[i]); break;
				}
			} catch (NumberFormatException e) {
				if (DBG)
					Log.d(TAG, "NumberFormatException " + args[i] + "\r\n");
				continue;
			}
		}
		
		// Fields are read as UTC. A sentence missing its fields leaves year 0 and month -1, whose
		// time is negative, so the check below keeps the previous pos.mTime.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(year, month - 1, day, hour, minute, second);
		long time = calendar.getTimeInMillis();
		if (time > 0) {
			pos.mTime = time;
			
			// Subscription expiry is checked only while the previous GGA had a position, and the
			// broadcast is sent once for the life of this object.
			if (! IsNoPosition(mPrefStatusPos)) {
				if (!mBroadcastRtxSubscriptionExpiresWasSent) { // the expiration broadcast is sent only once
					if (isExpirationSubscripRtxOptions(time)) {
						mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RTX_SUBSCRIPTION_EXPIRES");
						mBroadcastRtxSubscriptionExpiresWasSent = true;
					}
				}
			}
		}
	}

	private boolean mBroadcastRtxSubscriptionExpiresWasSent = false;
	/**
	 * True when now is more than one day past the stored RTX expiration date, false while no date
	 * is known: an expiration at 0 ms reports expired from 86,400,001 ms on.
	 */
	boolean isExpirationSubscripRtxOptions(long now) {
		if (mRtxExpirationDate != null) {
			long exp = mRtxExpirationDate.getTime();
			if (exp + 3600*24*1000 < now)
				return true;
		}
		return false;
	}

	private Date mRtxExpirationDate = null;
	private Date mRtkExpirationDate = null;

	Date getRtxOptionExpiredDate() {
		return mRtxExpirationDate;
	}

	Date getRtkOptionExpiredDate() {
		return mRtkExpirationDate;
	}

	/**
	 * Same one-day grace as isExpirationSubscripRtxOptions, measured against the device clock in
	 * UTC instead of the receiver time.
	 */
	static boolean isExpirationTime(long expTime) {

		long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis(); 

		if (expTime + 24*3600*1000 < currentTime)
			return true;
		return false;
	}

	// $GPGST,184727.000,1.076,0.714,1.137,4.926,2.232,2.730,7.126*66
	void ParseGstMessage(String msg) {
		// Fields 6 and 7 are the latitude and longitude error deviations, combined into a
		// horizontal RMS: for 2.232 and 2.730 it is sqrt(4.98 + 7.45), about 3.53. Field 8, the
		// altitude deviation, becomes the vertical RMS, 7.126 there. PutData uses the horizontal
		// value as the Location accuracy.
		String [] args = msg.split("[,]", -1);

		double hRsm = 0;
		double lRsm = 0;
		double alt = 0;
		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				case 6 : 
					hRsm = Double.parseDouble(args[i]); 
					break;
				case 7 : 
					lRsm  = Double.parseDouble(args[i]); 
					break;
				case 8 :
					String [] args1 = args[i].split("\\*", -1);
					alt = Double.parseDouble(args1[0]); 
					break;
				}
			} catch (NumberFormatException e) {
				if (DBG)
					Log.d(TAG, "NumberFormatException " + args[i] + "\r\n");
				continue;
			}
		}
		double hrms = Math.sqrt(hRsm*hRsm + lRsm*lRsm);

		pos.mHrms = (float)hrms;
		pos.mVrms = (float)alt;
	}

	// $PASHR,2,AST,... status of the external antenna
	void ParseAstMessageExtAnt(String msg){
		if (DBG)
			Log.d(TAG, msg);

		// Field 3 is the status word (NC, CON, SHR or UNK, in any case); anything else keeps the
		// previous status. Field 4, when present, is the RF signal level. The broadcast goes out
		// after every reply with the status ordinal and the level.
		String [] args = msg.split("[,]", -1);
		for(int i = 0; i < args.length; i++) {
			switch(i) {
			case 3: 
			{
				String strStatusAntenna = args[i];
				if (strStatusAntenna.equalsIgnoreCase("NC"))
					// the external antenna is not connected
					setExternalAntennaStatus(ExternalAntennaStatus.NCON);
				else if (strStatusAntenna.equalsIgnoreCase("CON"))
					// the external antenna is connect
					setExternalAntennaStatus(ExternalAntennaStatus.CON);
				else if (strStatusAntenna.equalsIgnoreCase("SHR"))
					// the external antenna is short circuit
					setExternalAntennaStatus(ExternalAntennaStatus.SHR);
				else if (strStatusAntenna.equalsIgnoreCase("UNK")) {
					// the external antenna is unknown
					setExternalAntennaStatus(ExternalAntennaStatus.UNK);
				}
				break;
			}
			case 4: 
			{
				String strLevelSignal = args[i];
				if (!strLevelSignal.isEmpty())
					setExternalAntennaRfSignalLevel(Integer.parseInt(strLevelSignal));
				break;
			}
			}
		}

		Intent intent = new Intent("com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA");
		intent.putExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA", getExternalAntennaStatus().ordinal());
		intent.putExtra("com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA", getExternalAntennaRfSignalLevel());
		mGpsBroadcast.send(intent);
	}

	void ParseAstMessageIntAnt(String msg){
		if (DBG)
			Log.d(TAG, msg);

		// Only CON for the internal antenna matters: it marks the external one as not connected
		// and broadcasts; other replies change nothing.
		String [] args = msg.split("[,]", -1);
		for(int i = 0; i < args.length; i++) {
			switch(i) {
			case 3: 
				String strStatusAntenna = args[i];
				if (strStatusAntenna.equalsIgnoreCase("CON")) {
					// the internal antenna is connected, so the external one is not
					setExternalAntennaStatus(ExternalAntennaStatus.NCON);
					Intent intent = new Intent("com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA");
					intent.putExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA", getExternalAntennaStatus().ordinal());
					intent.putExtra("com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA", getExternalAntennaRfSignalLevel());
					mGpsBroadcast.send(intent);
				}
				break;
			}
		}
	}

	// $PASHR,2,ANP,... name of the external antenna
	void ParseAnpMessageExtAnt(String msg){

		if (DBG)
			Log.d(TAG, msg);

		// The name is field 4; a reply with fewer fields leaves the previous name.
		String [] args = msg.split("[,]", -1);
		for(int i = 0; i < args.length; i++) {
			switch(i) {
			case 1: 
				String strStatusAntenna = args[i];
				break;
			case 4:
				setExternalAntennaName(args[i]);
				return;
			}
		}
	}

	//PASHR,BDS,ON
	void ParseBdsUseMessage(String msg)
	{
		// Offset 11 is the first character after the 11-character prefix $PASHR,BDS,; anything but
		// ON, malformed text included, records the constellation as off. The IRN, QZS, GLO, GAL,
		// GPS and SBA parsers follow the same pattern.
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.BDS_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.BDS_TRACKING, 0);
	} 

	//PASHR,IRN,ON
	void ParseIrnUseMessage(String msg)
	{
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.IRN_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.IRN_TRACKING, 0);
	} 

	//PASHR,QZS,ON
	void ParseQzsUseMessage(String msg)
	{
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.QZS_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.QZS_TRACKING, 0);
	} 

	// PASHR,GLB,OFF
	void ParseRfLbandMessage(String msg)
	{
		// Reversed sense from the other band replies: only OFF gives 0, and any other text, a
		// malformed reply included, gives 1.
		if (msg.startsWith("OFF", 11))
			setRadioFrequenceband(TypeRadioFrequenceBand.RF_LBAND, 0);
		else 
			setRadioFrequenceband(TypeRadioFrequenceBand.RF_LBAND, 1);
	} 

	// $PASHR,TRS,<installed>,<version>,<version date>,<license>,<license expiration date>
	void ParseTrsMessage(String msg)
	{
		Log.d(TAG, msg);
		// Installed when field 2 starts with 1. The status is broadcast right after clearing,
		// before the other fields are read, so listeners get only the installed flag.
		boolean statusInstalled = msg.startsWith("$PASHR,TRS,1");
		mTeriasatInfo.clear();
		mTeriasatInfo.mInstalled = statusInstalled;
		
		sendStatusTrs();
		
		String [] args = msg.split("[,]", -1);
		if (mTeriasatInfo.mInstalled) {
			for(int i = 0; i < args.length; i++) {
				try  {
					switch(i) {
					case 3: mTeriasatInfo.mVersionNumber = args[i]; break;
					case 4: 
					{
			        	String strDate = args[i];
			        	// Dates are read as day at 0-2, month at 3-5 and year at 6-10, whatever
			        	// the separators; calendar.clear leaves the time at midnight UTC.
			        	if (strDate != null && strDate.length() >= 10 ) {
							int day = Integer.parseInt(strDate.substring(0, 2));  
							int month = Integer.parseInt(strDate.substring(3, 5));
							int year = Integer.parseInt(strDate.substring(6, 10));
							Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
							calendar.clear();
							calendar.set(year, month - 1, day);
							mTeriasatInfo.mVersionDate = calendar.getTime();
			        	}
			        	break;
			        }
					case 5:
					{
						String strLincense = args[i];
						if (strLincense != null && strLincense.length() >= 1 ) {
							mTeriasatInfo.mLicense = Integer.parseInt(strLincense.substring(0, 1)) == 1;
						}
						break;
					}
					case 6: 
					{
						// Field 5 is handled before field 6 in the loop, so the expiration date is
						// kept only when the same reply reported a valid license.
						if (mTeriasatInfo.mLicense) {
							String strDate = args[i];
				        	if (strDate != null && strDate.length() >= 10 ) {
								int day = Integer.parseInt(strDate.substring(0, 2));  
								int month = Integer.parseInt(strDate.substring(3, 5));
								int year = Integer.parseInt(strDate.substring(6, 10));
								Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
								calendar.clear();
								calendar.set(year, month - 1, day);
								mTeriasatInfo.mLicenseExpDate = calendar.getTime();
				        	}
	                    }
						break;
					}
				}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
		}
	} 

/**
	* Send status Trs
	*/
	public void sendStatusTrs() {
		Intent intent = new Intent("com.renveren.mobilemapper300.STATUS_INSTALLED_TRS");
		intent.putExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_INSTALLED_TRS", mTeriasatInfo.isInstalled());
		mGpsBroadcast.send(intent);
	}

	TeriasatInfo getTeriasatInfo() {
		return mTeriasatInfo;
	}
	
	/**
	 * Field 3 equal to 1 marks both providers off; field 4 names the current network and field 11,
	 * when ON, marks that network on. Fields are visited in index order, so the name is known by
	 * the time field 11 is read.
	 */
	void ParseLbnMessage(String msg) {
		Log.d(TAG, msg);
		
		String [] args = msg.split("[,]", -1);
		String  currentNetwork = "";
		for( int i = 0; i < args.length; i++) {
			try  {
				switch (i) {
				case 3: 
					boolean statusBusy = Integer.parseInt(args[i]) == 1;
					if (statusBusy) {
						mRadioFrequenceLbandRtx = 0; // off
						mRadioFrequenceLbandTrs = 0;
					}
					break;
				case 4: 
					currentNetwork = args[i];
					break;
				case 11: 
					String status = args[i];
					if (status.equals("ON")) {
				
						if (currentNetwork.equals("RTX"))
							mRadioFrequenceLbandRtx = 1; // on
						else if (currentNetwork.equals("TRS")) 
							mRadioFrequenceLbandTrs = 1; // on
					}
					break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}

	//PASHR,UPL,OK or PASHR,UPL,FAIL
	void ParseUplMessage(String msg)	{
		// Other replies leave the upload result unchanged, so waitEndUploadFirmware keeps waiting.
		if (msg.startsWith("FAIL", 11))
			setUploadRet(UploadRet.FAIL);
		else if (msg.startsWith("OK", 11))
			setUploadRet(UploadRet.OK);

		Log.d(TAG, msg);
	} 

	/**
	 * Volatile flag set by a PRT reply and polled by waitPashrPrt; the baud-rate thread clears it
	 * before each query.
	 */
	private volatile boolean mPashrPrtCome = false;

	void clearPashrPrtCome() {
		mPashrPrtCome = false;
	}

	boolean getPashrPrtCome() {
		return mPashrPrtCome;
	} 

	//$PASHR,PRT,...
	void ParsePrtMessage(String msg)
	{
		Log.d(TAG, msg);
		if (msg.startsWith("$PASHR,PRT,"))
			mPashrPrtCome = true;
	} 

	//PASHR,GLO,ON
	void ParseGloUseMessage(String msg)
	{
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.GLO_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.GLO_TRACKING, 0);
	} 

	//PASHR,GAL,ON
	void ParseGalUseMessage(String msg)
	{
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.GAL_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.GAL_TRACKING, 0);
	} 

	// PASHR,GPS,ON
	void ParseGpsUseMessage(String msg)
	{
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.GPS_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.GPS_TRACKING, 0);
	} 

	void ParseSbaUseMessage(String msg)
	{
		if (msg.startsWith("ON", 11))
			setConstellationTracking(ConstellationTracking.SBA_TRACKING, 1);
		else 
			setConstellationTracking(ConstellationTracking.SBA_TRACKING, 0);
	} 

	// $PASHR,ATL,<mode>,<port>,<status>
	void ParseAtlMessage(String msg)
	{
		Log.d(TAG, msg);
		// Field 2 is the mode, 3 the port, 4 the status, where R gives ON_STATUS and S gives
		// OFF_STATUS. A non-empty port replaces the mode with OUTPUT_MODE; unmatched text stays
		// unknown.
		AtlDataRecordingMode mode =  AtlDataRecordingMode.UNKNOWN_MODE;
		AtlDataRecordingStatus status = AtlDataRecordingStatus.UNKNOWN_STATUS;
		String port ="";
		String [] args = msg.split("[,]", -1);
		for( int i = 0; i < args.length; i++) {
			if (i == 2)
			{
				if (args[i].equalsIgnoreCase("ON"))
					mode = AtlDataRecordingMode.ON_MODE;
				else if (args[i].equalsIgnoreCase("AUT"))
					mode = AtlDataRecordingMode.AUT_MODE;
				else if (args[i].equalsIgnoreCase("OFF"))
					mode = AtlDataRecordingMode.OFF_MODE;
			}
			else if (i == 3) {
				port = args[i];
			}
			else if (i == 4) {
				if (args[i].equalsIgnoreCase("R"))
					status = AtlDataRecordingStatus.ON_STATUS;
				else if (args[i].equalsIgnoreCase("S"))
					status = AtlDataRecordingStatus.OFF_STATUS;
			}
		}
		if (port.isEmpty())
			setAtldata(mode, status, port); 	
		else 
			setAtldata(AtlDataRecordingMode.OUTPUT_MODE, status, port); 	
	} 

	// PASHR,REC,Y
	void ParseRecMessage(String msg)
	{
		// The mode letter sits right after $PASHR,REC, and must be followed by '*', so Y*, N*, S*
		// and R* match; anything else stores U_MODE, which waitRecMessage treats as no reply.
		if (msg.startsWith("Y*", 11)) {
			setRawDataRecordingMode(RawDataRecordingMode.Y_MODE);
		}
		else if (msg.startsWith("N*", 11)) {
			setRawDataRecordingMode(RawDataRecordingMode.N_MODE);
		}
		else if (msg.startsWith("S*", 11)) {
			setRawDataRecordingMode(RawDataRecordingMode.S_MODE);
		}
		else if (msg.startsWith("R*", 11)) {
			setRawDataRecordingMode(RawDataRecordingMode.R_MODE);
		}
		else {
			setRawDataRecordingMode(RawDataRecordingMode.U_MODE);
		}

	}

	// PASHR,GL1,ON
	// PASHR,GL2,OFF
	void ParseRfL1Message(String msg)
	{
		// ON at offset 11 gives 1, anything else 0; ParseRfL2Message does the same for L2.
		if (msg.startsWith("ON", 11))
			setRadioFrequenceband(TypeRadioFrequenceBand.RF_L1, 1);
		else 
			setRadioFrequenceband(TypeRadioFrequenceBand.RF_L1, 0);
	}

	void ParseRfL2Message(String msg)
	{
		if (msg.startsWith("ON", 11))
			setRadioFrequenceband(TypeRadioFrequenceBand.RF_L2, 1);
		else 
			setRadioFrequenceband(TypeRadioFrequenceBand.RF_L2, 0);
	}

	void ParsePwrMessage(String msg) {
		ListOfGpsCommands listOfGpsCommands =   GpsThread.getListOfGpsCommands();
		// PWR lines are ignored on MB2 and MB1. Fields used: 2 external power code, 5 battery, 6
		// second battery, the last two truncated to int.
		boolean enableMessagePwr = listOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.MB2 &&
				listOfGpsCommands.getDeviceType() != ListOfGpsCommands.DeviceType.MB1;

		if (enableMessagePwr == false) {
			return;	
		}
		
		// Defaults for this reply: battery power, both readings unknown. If field 2 is malformed
		// the method returns with these defaults, skipping the smoothing and the ReceiverInfo
		// update.
		mExternalPowerStatus = 0; // 0 work battery
		mStatusPwrAnt = -1;
		mStatusPwrAntTwo = -1;

		String [] args = msg.split("[,]", -1);
		int pwrExt = -1;
		int pwr = -1;
		int battTwo = -1;
		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				case 2 : 
					if (!args[i].isEmpty())
						pwrExt = Integer.parseInt(args[i]); 
					break;
                case 5 :
                    if (!args[i].isEmpty()) {
                        pwr = (int)Double.parseDouble(args[i]);
                    }
                    break;
                case 6 :
                    if (!args[i].isEmpty()) {
                        battTwo = (int)Double.parseDouble(args[i]);
                    }
                    break;
				} 

			} catch (NumberFormatException e) {
				Log.d(TAG, e.getMessage());
				if (i == 2) {
					Log.d(TAG, msg);
					return;
				}
				continue;	
			}
		}

		// Codes 0 and 1 give battery and 2 gives external power; any other code keeps the battery
		// default.
		if (pwrExt == 0) {
			mExternalPowerStatus = 0; 
		} else if (pwrExt == 1) {
			mExternalPowerStatus = 0; 
		} else if (pwrExt == 2) { 
			mExternalPowerStatus = 1; 
		}

		// Battery readings are kept only on battery power; on external power they stay -1. The two
		// readings are summed for the low-battery check, with unknown values counted as 0: 30 and
		// -1 add 30.
		if (mExternalPowerStatus == 0) {
			mStatusPwrAnt = pwr;
			mStatusPwrAntTwo = battTwo;
			combinedStatusPwrAnt.addValue((pwr < 0 ? 0 : pwr)+(battTwo < 0 ? 0 : battTwo));
			TypePwr status = combinedStatusPwrAnt.GetCurrentStatus();
			if (status != TypePwr.UNKNOWN_LEVEL_BATTERY) {
				// LOW_BATTERY is broadcast only on a change from sufficient to low, and the stored
				// state changes only when the window gives a definite answer.
				if (combinedStatusPwrAnt.GetPrefStatus() == TypePwr.SUFFICIENT_LEVEL_BATTERY ) {
					if (status == TypePwr.LOW_LEVEL_BATTERY) {
						mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.LOW_BATTERY");
					}
				} 
				combinedStatusPwrAnt.SetPrefStatus(status);
			}
		}

		ReceiverInfo receiverInfo = ReceiverInfo.getInstance();
		if (receiverInfo != null)
		{
			receiverInfo.setPowerStatus(mExternalPowerStatus);
			receiverInfo.setPwrAnt(mStatusPwrAnt);
		} 

		String strOutput = String.format("Power %d External %d\n", mStatusPwrAnt, mExternalPowerStatus);
		if (DBG) 
			Log.d(TAG, strOutput);
	} 

	void ParseOptMessage(String msg) {
		if (DBG)
			Log.d(TAG, msg);

		// The checksum is cut off at '*' before splitting, so the last field holds no checksum.
		// Field 2 is a one-character option code and field 5 a date of two-digit day, two-digit
		// month, four-digit year; any other length leaves the date null.
		String [] args = msg.split("[*]", -1);

		args = args[0].split("[,]", -1);

		char code = 0; 
		String strDate = null;

		for( int i = 0; i < args.length; i++) 
		{
			switch (i) 
			{
			case 2: if (args[2].length() == 1) code = args[2].charAt(0);
			break;
			case 5:	strDate = args[i]; break;
			}
		}


		// Code 0 wipes the option state before the listing that follows; the L-band flag itself is
		// left as it is.
		if (code == '0') {  //clear 
			mRtkExpirationDate = null;
			mRtxExpirationDate = null;
			mRtxOption = RtxOption.NONE;
			mDitheredRtkMode = DitheredRtkMode.UNKNOWN_MODE;
			mLBandEXpirationDate = null;
		}

		ReceiverInfo receiverInfo = ReceiverInfo.getInstance();

		Date date = null;
		if (strDate != null && strDate.length() == 8 ) {
			int year = Integer.parseInt(strDate.substring(4, 8));
			int month = Integer.parseInt(strDate.substring(2, 4));
			int day = Integer.parseInt(strDate.substring(0, 2));
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.clear();
			calendar.set(year, month - 1, day);
			date = calendar.getTime();
		}

		// RTX codes only move the option up the ranking CPRTX, FPRTX, RPRTX, VPRTX, and the date
		// goes with the option chosen: a 4 line after a C line changes nothing.
		if (code == 'C') {
			mRtxOption = RtxOption.CPRTX;
			mRtxExpirationDate = date;
		} 
		else if (code == '9') {
			if (mRtxOption != RtxOption.CPRTX) {
				mRtxOption = RtxOption.FPRTX;
				mRtxExpirationDate = date;
			}
		}
		else if (code == 'P') {
			if (mRtxOption != RtxOption.CPRTX && mRtxOption != RtxOption.FPRTX ) {
				mRtxOption = RtxOption.RPRTX;
				mRtxExpirationDate = date;
			}
		}
		else if (code == '4') {
			if (mRtxOption != RtxOption.CPRTX && mRtxOption != RtxOption.RPRTX && mRtxOption != RtxOption.FPRTX )
			{
				mRtxOption = RtxOption.VPRTX;
				mRtxExpirationDate = date;
			}
		}

		if (code == 'L') {
			mReceivLBand = true;
			mLBandEXpirationDate = date;
		}

		// RTK codes rank FIXED_RTK over FLYING_RTK over RTK_7X2 over RTK_30X30 the same way; F
		// updates the date even when FIXED_RTK stays.
		if (code == '3') {
			if (mDitheredRtkMode != DitheredRtkMode.RTK_7X2 && mDitheredRtkMode != DitheredRtkMode.FIXED_RTK && mDitheredRtkMode != DitheredRtkMode.FLYING_RTK) {
				mDitheredRtkMode = DitheredRtkMode.RTK_30X30;
				mRtkExpirationDate = date;
			}
		}
		else if (code == '7') {
			if (mDitheredRtkMode != DitheredRtkMode.FIXED_RTK && mDitheredRtkMode != DitheredRtkMode.FLYING_RTK) {
				mDitheredRtkMode = DitheredRtkMode.RTK_7X2;
				mRtkExpirationDate = date;
			}
		}
		else if (code == 'J') {
			mDitheredRtkMode = DitheredRtkMode.FIXED_RTK;
			mRtkExpirationDate = date;
		}
		else if (code == 'F') {
			if (mDitheredRtkMode != DitheredRtkMode.FIXED_RTK) {
				mDitheredRtkMode = DitheredRtkMode.FLYING_RTK;
			}
			mRtkExpirationDate = date;
		}

		// ReceiverInfo receives the RTK mode only after an RTK code; RTX changes are not passed on
		// here.
		if (code == '3' || code == '7' || code == 'J' || code == 'F') {
			if (receiverInfo != null)
				receiverInfo.setRtkMode(mDitheredRtkMode.getMode());
		}
	} 

	void SetStrRecOpt(String strRec) {
		strReceiverOption = strRec; 
	}

	String getRecOpt() {
		return strReceiverOption;
	} 

	/**
	 * Each isAllowTracking method returns UNKNOWN while no option string is stored, otherwise TRUE
	 * when its letter appears anywhere in the whole string: N for GPS, QZS and SBA, G for GLO, O
	 * for GAL, B for BDS, X for L1, Y for L2, Q for L5, T for L6 and L for L-band.
	 */
	ThreeLogic isAllowTrackingGPS()
	{
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("N"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingGLO()
	{
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("G"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingGAL() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("O"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingBDS() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("B"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingQZS() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("N")) // same as GPS
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingSBA() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("N")) // same as GPS
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingL1() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("X")) 
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingL2() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("Y"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingL5() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("Q"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}
	
	ThreeLogic isAllowTrackingL6() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("T"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	ThreeLogic isAllowTrackingLband() {
		String strRec = strReceiverOption;
		if (strRec.isEmpty())
			return ThreeLogic.UNKNOWN;
		else if (strRec.contains("L"))
			return ThreeLogic.TRUE;
		else
			return ThreeLogic.FALSE;
	}

	/**
	 * RTK mode from the option replies; UNKNOWN_MODE comes only from an OPTION code 0 or an
	 * unmatched value in option page 2.
	 */
	private DitheredRtkMode mDitheredRtkMode = DitheredRtkMode.NONE;

	/**
	 * Maps the RTK byte of option page 2. Adding 0x40 to 0, 2 or 3 maps the same as the plain
	 * value (66 and 67 are 0x42 and 0x43); -1 is the byte 0xFF; anything unlisted gives
	 * UNKNOWN_MODE.
	 */
	DitheredRtkMode calcRtkMode(byte value) {
		DitheredRtkMode result;

		if (value == 0 || value == 0x40) {
			result = DitheredRtkMode.NONE;	
		}
		else if (value == -1) {
			result = DitheredRtkMode.FULL_RTK;	
		}
		else if (value == 2 || value == 66) {
			result = DitheredRtkMode.RTK_7X2;	
		}
		else if (value == 3 || value == 67  || value == (byte) 0x82 ) {
			result = DitheredRtkMode.RTK_30X30;	
		} else
			result = DitheredRtkMode.UNKNOWN_MODE;
		return result;
	}


	/**
	 * Reads the RTK mode and RTX expiration days from option page 2. The validity flag is at data
	 * offset 2, and when it is 0 nothing changes. Field offsets are relative to the future-use
	 * area, which starts at byte 7 of the raw packet, so the RTK byte is at 60.
	 */
	void ParseRetOptP2(byte[] message) {
		// the future use area is not valid
		if (message[DCOL_OFFSET_DATA + 2] == 0)
			return;

		int offset = ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.LOCATION_RTK_MODE_OFFSET;
		mDitheredRtkMode = calcRtkMode(message[offset]);

		ReceiverInfo receiverInfo = ReceiverInfo.getInstance();
		if (receiverInfo != null)
			receiverInfo.setRtkMode(mDitheredRtkMode.getMode());

		// expiration days are stored big-endian
		offset =  ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.FUTURE_USE_AREA_RTX_CENTER_POINT_EXP_DAY_OFFSET;
		// Each count is two bytes, high byte first: bytes 0x01, 0x2C give 300. The XFill count is
		// read but not used.
		short center = bytesToShort(message[offset + 1], message[offset]);

		offset =  ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.FUTURE_USE_AREA_XFILL_EXP_DAY_OFFSET;
		bytesToShort(message[offset + 1], message[offset]);

		offset =  ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.FUTURE_USE_AREA_RTX_RAM_EXP_DAY_OFFSET;
		short ram = bytesToShort(message[offset + 1], message[offset]);

		offset =  ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.FUTURE_USE_AREA_RTX_FIELD_POINT_EXP_DAY_OFFSET;
		short field = bytesToShort(message[offset + 1], message[offset]);

		offset =  ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.FUTURE_USE_AREA_RTX_RANGE_POINT_EXP_DAY_OFFSET;
		short range = bytesToShort(message[offset + 1], message[offset]);

		offset =  ReturnOptionPage2.FUTURE_USE_AREA_OFFSET + ReturnOptionPage2.FUTURE_USE_AREA_RTX_VIEW_POINT_EXP_DAY_OFFSET;
		short view = bytesToShort(message[offset + 1], message[offset]);

		// The larger of the two center-point counts is kept.
		if (center < ram)
			center = ram;

		short expDays;
		// The first positive count in the order center, field, range, view picks the RTX option;
		// with none positive the option is left as it was and no date is set.
		if (center > 0) {
			mRtxOption = RtxOption.CPRTX;
			expDays = center;
		}
		else if (field > 0) {
			mRtxOption = RtxOption.FPRTX;
			expDays = field;
		}
		else if (range > 0) {
			mRtxOption = RtxOption.RPRTX;
			expDays = range;
		}
		else if (view > 0) {
			mRtxOption = RtxOption.VPRTX;
			expDays = view;
		}
		else
			expDays = center;
		long week[]  = {0};
		long day[] = {0};
		long year[] = {0};
		long month[] = {0};  // Starts from one
		long hour[] = {0};
		long minute[] = {0};
		double second[] = {0};
		if (expDays > 0) {
			// The count is split into GPS weeks and seconds into the week before conversion: 300
			// days gives week 42 and 6 * 86400 = 518400 s. gps_to_ymdhms fills the one-element
			// arrays used as out parameters.
			week[0] = expDays/7; double secondStr = (expDays - week[0]*7)*24*3600; 
			GpsTime.gps_to_ymdhms(week[0], secondStr, year, month, day, hour, minute, second);
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.clear();
			calendar.set((int)year[0], (int)month[0] - 1, (int)day[0], (int)hour[0], (int)minute[0], (int)second[0]);
			Date date = calendar.getTime(); 
			mRtxExpirationDate = date;
			if (receiverInfo != null) 
				receiverInfo.setRtxOptionExpiredDate(date);
		}		
	}

	/**
	 * Gets the board firmware from a version packet: the text after REFVER, up to ';', then ' - '
	 * and the text after VERSION, up to the next comma. With REFVER,A1; and VERSION,B2, in the
	 * packet the result is A1 - B2.
	 */
	void ParseBdBreakRetMsg(byte[] message){
		int s,e;
		mStrGpsFwVersion = "";
		// Decoded with the default charset; only the ASCII markers and the text between them are
		// used.
		String msg = new String(message); 
		s = msg.indexOf("REFVER,",0);
		if (s > 0) {
			s += "REFVER,".length();
			e = msg.indexOf(';',s);
			if (e > 0)
				mStrGpsFwVersion = msg.substring(s,e);
		}
		s = msg.indexOf("VERSION,",0);
		if (s > 0) {
			s += "VERSION,".length();
			e = msg.indexOf(',',s);
			if (e > 0) {
				if (!mStrGpsFwVersion.isEmpty())
					mStrGpsFwVersion += " - ";
				mStrGpsFwVersion += msg.substring(s,e);
			}
		}
		if (DBG) 
			Log.d(TAG, "Board firmware version " + mStrGpsFwVersion + "\n");

		ReceiverInfo receiverInfo = ReceiverInfo.getInstance();
		if (receiverInfo != null)
			receiverInfo.setGpsFwVersion(mStrGpsFwVersion);
	}

	/**
	 * Same search as ParseBdBreakRetMsg but for the module: only the text after VERSION, up to the
	 * next comma, empty when not found.
	 */
	void ParseBreakRetMsg(byte[] message){
		int s,e;
		mStrMslFwVersion = "";
		String msg = new String(message); 
		s = msg.indexOf("VERSION,",0);
		if (s > 0) {
			s += "VERSION,".length();
			e = msg.indexOf(',',s);
			if (e > 0)
				mStrMslFwVersion = msg.substring(s,e);
		}
		if (DBG) 
			Log.d(TAG, "Msl firmware version " + mStrMslFwVersion + "\n");

		ReceiverInfo receiverInfo = ReceiverInfo.getInstance();
		if (receiverInfo != null)
			receiverInfo.setMslFwVersion(mStrMslFwVersion);
	}

	void ParseRetIdle(byte[] message)
	{
	}

	void ParseDtmMessage(String msg) {
		if (DBG)
			Log.d(TAG, msg);
	}

	void ParseBthOkMessage(String msg) {
		setComeMessageBthOk();
	}

	void ParseBthScnMessage(String msg) {
		setComeMessageBthScn();
	}

	/**
	 * ACK and NAK only latch their flag; waitMessage and waitAskNakMessages read it.
	 */
	void ParseAckMessage(String msg) {
		Log.d(Gps.TAG, msg);
		setComeMessageAck();
	}

	void ParseNakMessage(String msg) {
		Log.d(Gps.TAG, msg);
		setComeMessageNak();
	}


	private Date mLBandEXpirationDate = null;

	/**
	 * Handles the RID identity reply: field 2 is the receiver name, only logged when it differs
	 * from the device type name; field 3 replaces the module firmware version; field 6 is the
	 * option string. Each reply marks RID as handled and broadcasts that the Bluetooth connection
	 * is restored.
	 */
	void ParseRidMessage(String msg){
		if (DBG)
			Log.d(TAG, msg);
		// Cleared first so a reply without field 3 leaves the module version empty.
		mStrMslFwVersion = "";
		String [] args = msg.split("[,]", -1);
		ListOfGpsCommands listOfGpsCommands = GpsThread.getListOfGpsCommands();

		for( int i = 0; i < args.length; i++) {
			switch (i) {
			case 2:
				String receiverName = args[i];
				if (listOfGpsCommands != null ) {
					ListOfGpsCommands.DeviceType deviceType = listOfGpsCommands.getDeviceType();
					String nameDevice = deviceType.toString();

					if (!receiverName.equals(nameDevice)) {
						Log.d(TAG,String.format("Incorrect name device type (true)%s (false)%s", receiverName, nameDevice));
					}
				}
				break;

			case 3: 
				mStrMslFwVersion = args[i];
				break;
			case 6: 
				String strOption = args[i];
				ParseReceiverOptions(strOption);
				SetStrRecOpt(strOption);
				break;
			}
		}
		setRidMessageHasBeenHandle(true);
		mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
		Log.d(TAG, "Restore bluetooth connection");
		LogWriter.getInstance().writeLog(TAG, "Restore bluetooth connection\r\n");
	}

	/**
	 * Reads RTX, L-band and RTK options from a 30-character window of the option string. The
	 * window starts 10 characters after '@'; without '@' at the first N; without N four characters
	 * before the first X, not below 0. With none of these the string is ignored.
	 */
	void ParseReceiverOptions(String strOption) {
		int begin;
		int end;
		int length;

		boolean changedRTK = false;

		length = strOption.length(); 
		begin = strOption.indexOf('@'); 
		if (begin >= 0) {
			begin += 10; end = begin + 30;
		}
		else {
			begin = strOption.indexOf('N');
			if (begin >= 0)
				end = begin + 30; 
			else
			{
				begin = strOption.indexOf('X'); 
				if (begin >= 0)
				{
					begin = begin - 4;
					if (begin < 0)
						begin = 0;
					end = begin + 30;
				}
				else {// unknown set option
					end = -1; begin = -1;
				}
			}
		}

		if (end >= 0) {
			// The end is held below the string length, so a short string loses its last character:
			// 20 characters from begin 0 give characters 0 to 18.
			if (end >= length)
				end = length - 1;

			String strDitheredRtkSetting = strOption.substring(begin, end);
			if (DBG)
				Log.d(TAG, strDitheredRtkSetting);
			// RTX: the first letter found in the order C, 9, P, 4 sets the option, and the date is
			// dropped only when the option actually changes.
			begin = strDitheredRtkSetting.indexOf('C') ;
			if (begin >= 0) {
				if (mRtxOption != RtxOption.CPRTX) {
					mRtxOption = RtxOption.CPRTX;
					mRtxExpirationDate = null;
				}
			}
			else  {
				begin = strDitheredRtkSetting.indexOf('9');
				if (begin >= 0) {
					if (mRtxOption != RtxOption.FPRTX) {
						mRtxOption = RtxOption.FPRTX;
						mRtxExpirationDate = null;
					}
				}
				else {
					begin = strDitheredRtkSetting.indexOf('P');
					if (begin >= 0) {
						if (mRtxOption != RtxOption.RPRTX) {
							mRtxOption = RtxOption.RPRTX;
							mRtxExpirationDate = null;
						}
					}
					else {
						begin = strDitheredRtkSetting.indexOf('4');
						if (begin >= 0) {
							if (mRtxOption != RtxOption.VPRTX) {
								mRtxOption = RtxOption.VPRTX;
								mRtxExpirationDate = null;
							}
						} //end! Mode RTX
					}
				}
			}

			// L anywhere in the window marks the L-band option.
			begin = strDitheredRtkSetting.indexOf('L');
			if (begin >= 0) {
				mReceivLBand = true;
				mLBandEXpirationDate = null;
			}


			// RTK: the first letter found in the order J, F, 7, 3 sets the mode; only an actual
			// change clears the date and is passed to ReceiverInfo.
			begin = strDitheredRtkSetting.indexOf('J') ;
			if (begin >= 0) {
				if (mDitheredRtkMode != DitheredRtkMode.FIXED_RTK) {
					mDitheredRtkMode = DitheredRtkMode.FIXED_RTK;
					mRtkExpirationDate = null;
					changedRTK = true;
				}
			}
			else {
				begin = strDitheredRtkSetting.indexOf('F') ;
				if (begin >= 0) {
					if (mDitheredRtkMode != DitheredRtkMode.FLYING_RTK) {
						mDitheredRtkMode = DitheredRtkMode.FLYING_RTK;
						mRtkExpirationDate = null;
						changedRTK = true;
					}
				}
				else {
					begin = strDitheredRtkSetting.indexOf('7') ;
					if (begin >= 0) {
						if (mDitheredRtkMode != DitheredRtkMode.RTK_7X2) {
							mDitheredRtkMode = DitheredRtkMode.RTK_7X2;
							mRtkExpirationDate = null;
							changedRTK = true;
						}
					}
					else {
						begin = strDitheredRtkSetting.indexOf('3') ;
						if (begin >= 0) {
							if (mDitheredRtkMode != DitheredRtkMode.RTK_30X30) {
								mDitheredRtkMode = DitheredRtkMode.RTK_30X30;
								mRtkExpirationDate = null;
								changedRTK = true;
							}
						} 
					} 
				} 
			} 

			ReceiverInfo receiverInfo = ReceiverInfo.getInstance();
			if (receiverInfo != null) {
				if (changedRTK) 
					receiverInfo.setRtkMode(mDitheredRtkMode.getMode());
			}
		}	
	}

	void ParseVtgMessage(String msg) {
		String [] args = msg.split("[,]", -1);
		double speed = 0;
		for( int i = 0; i < args.length; i++) {
			try {
				switch (i) {
				case 1: 
					double course = Double.parseDouble(args[i]); 
					break;
				case 7: 
					speed = 1.852*Double.parseDouble(args[i]); 
					break;
				}
			} catch (NumberFormatException e) {
				if (DBG)
					Log.d(TAG, "NumberFormatException " + args[i] + "\r\n");
				continue;
			}
		}
	}

	CombinedStatusPwrAnt combinedStatusPwrAnt = new CombinedStatusPwrAnt();

	/**
	 * Smooths battery readings over the last eight samples with hysteresis: LOW when all eight are
	 * below 20, SUFFICIENT when all are at least 50, otherwise UNKNOWN, which leaves the previous
	 * state. Fewer than eight samples also give UNKNOWN.
	 */
	class CombinedStatusPwrAnt
	{
		public static final int CRITICAL_VALUE_BATTERY = 20;
		public static final int SUFFICIENT_VALUE_BATTERY = 50;

		public final int LENGTH_SAMPLE = 8;

		private int value [] = new int[LENGTH_SAMPLE];
		private int count = 0;


		/**
		 * Starts at SUFFICIENT so the first full window of low readings triggers the warning.
		 */
		TypePwr prefStatus = TypePwr.SUFFICIENT_LEVEL_BATTERY;

		/**
		 * Fills the eight slots first, then drops the oldest by shifting left and stores the
		 * newest at the end.
		 */
		void addValue(int curVal) {
			if (count < value.length) {
				value[count++] = curVal;
			}  
			else {
				for(int i = 1; i < value.length; i++) 
					value[i-1] = value[i]; 
				value[value.length - 1] = curVal;
			}
		}

		TypePwr GetPrefStatus() {
			return prefStatus;
		}

		void SetPrefStatus(TypePwr status) {
			prefStatus = status;
		}

		TypePwr GetCurrentStatus(){
			TypePwr status = TypePwr.UNKNOWN_LEVEL_BATTERY;
			if (count >= value.length) {
				int minVal = value[0];
				int maxVal = value[0];
				for(int i = 1; i < value.length; i++) {
					if (minVal > value[i])
						minVal = value[i];
					if (maxVal < value[i])
						maxVal = value[i];
				}
				// Eight readings of 25, 18, 18 and so on give max 25, so not LOW, and min 18, so
				// not SUFFICIENT: the result is UNKNOWN.
				if (maxVal < CRITICAL_VALUE_BATTERY)
					status = TypePwr.LOW_LEVEL_BATTERY;
				else if (minVal >= SUFFICIENT_VALUE_BATTERY) {
					status = TypePwr.SUFFICIENT_LEVEL_BATTERY;
				}
			} 
			return status;
		}
	}

	enum TypePwr {
		LOW_LEVEL_BATTERY,
		SUFFICIENT_LEVEL_BATTERY,
        UNKNOWN_LEVEL_BATTERY,
	}

	void ParsePwrMsg(byte[] message) {
		// The battery byte is read as a signed byte, so values above 127 become negative.
		mStatusPwrAnt = message[RetPower.BATTERY_STATUS_OFFSET];

		combinedStatusPwrAnt.addValue(mStatusPwrAnt);
		TypePwr status = combinedStatusPwrAnt.GetCurrentStatus();

		if (status != TypePwr.UNKNOWN_LEVEL_BATTERY) {
			if (combinedStatusPwrAnt.GetPrefStatus() == TypePwr.SUFFICIENT_LEVEL_BATTERY ) {
				if (status == TypePwr.LOW_LEVEL_BATTERY) {
					mGpsBroadcast.sendBroadcast("com.renveren.mobilemapper300.LOW_BATTERY");
				}
			} 
			combinedStatusPwrAnt.SetPrefStatus(status);
		}

		mExternalPowerStatus = 0; // 0 work battery
		// The external-voltage byte is read unsigned and divided by 10: 125 gives 12, above
		// CRITICAL_EXTERNAL_POWER_VOLTAGE, so the receiver counts as on external power.
		int pwrExt = (message[RetPower.EXTERNAL_PWR_VOLTAGE_OFFSET] & 0xFF) / 10;
		if (pwrExt > RetPower.CRITICAL_EXTERNAL_POWER_VOLTAGE) {
			mExternalPowerStatus = 1; // 1 work external power
		}

		ReceiverInfo receiverInfo = ReceiverInfo.getInstance();
		if (receiverInfo != null) {
			receiverInfo.setPowerStatus(mExternalPowerStatus);
			receiverInfo.setPwrAnt(mStatusPwrAnt);
		}
		String tmp = String.format("Power %d External %d\n", mStatusPwrAnt, mExternalPowerStatus);
		if (DBG) 
			Log.d(TAG, tmp);
	}

	/**
	 * The first test that matches wins. Standard sentences are matched by their three-letter code
	 * at index 3, whatever the talker; proprietary lines have SHR at that index and so fall
	 * through to the PASHR and PMGNGO tests.
	 */
	TypeAshtechMessage GetTypeAshtechMessage(String str) {
		TypeAshtechMessage typeAshtechMessage;
		if (str.startsWith("GGA", 3)) 
			typeAshtechMessage = TypeAshtechMessage.GGA;
		else if (str.startsWith("ZDA", 3))
			typeAshtechMessage = TypeAshtechMessage.ZDA;
		else if (str.startsWith("GST", 3))
			typeAshtechMessage = TypeAshtechMessage.GST;
		else if (str.startsWith("GSA", 3))
			typeAshtechMessage = TypeAshtechMessage.GSA;
		else if (str.startsWith("RMC", 3))
			typeAshtechMessage = TypeAshtechMessage.RMC;
		else if (str.startsWith("GSV", 3))
			typeAshtechMessage = TypeAshtechMessage.GSV;
		else if (str.startsWith("DTM", 3))
			typeAshtechMessage = TypeAshtechMessage.DTM;
		else if (str.startsWith("$PASHR,PWR,", 0))
			typeAshtechMessage = TypeAshtechMessage.PWR;
		else if (str.startsWith("$PASHR,OPTION,", 0))
			typeAshtechMessage = TypeAshtechMessage.OPT;
		else if (str.startsWith("$PASHR,RID,", 0))
			typeAshtechMessage = TypeAshtechMessage.RID;
		else if (str.startsWith("PASHR,ACK", 1)) 
			typeAshtechMessage = TypeAshtechMessage.ACK;
		else if (str.startsWith("PASHR,NAK", 1))
			typeAshtechMessage = TypeAshtechMessage.NAK;
		else if (str.startsWith("PASHR,BTH,OK", 1))
			typeAshtechMessage = TypeAshtechMessage.BTH_OK;
		else if (str.startsWith("PASHR,BTH,SCN", 1))
			typeAshtechMessage = TypeAshtechMessage.BTH_SCN;
		else if (str.startsWith("PASHR,REC,", 1))
			typeAshtechMessage = TypeAshtechMessage.REC;
		else if (str.startsWith("PASHR,GL1,", 1)) 
			typeAshtechMessage = TypeAshtechMessage.RF_L1;
		else if (str.startsWith("PASHR,GL2,", 1))
			typeAshtechMessage = TypeAshtechMessage.RF_L2;
		else if (str.startsWith("PASHR,GLB,", 1))
			typeAshtechMessage = TypeAshtechMessage.RF_LBAND;
		else if (str.startsWith("PASHR,ATL,", 1))
			typeAshtechMessage = TypeAshtechMessage.ATL;
		else if (str.startsWith("PASHR,GPS,", 1))
			typeAshtechMessage = TypeAshtechMessage.GPS_USE;
		else if (str.startsWith("PASHR,GLO,", 1))
			typeAshtechMessage = TypeAshtechMessage.GLO_USE;
		else if (str.startsWith("PASHR,GAL,", 1))
			typeAshtechMessage = TypeAshtechMessage.GAL_USE;
		else if (str.startsWith("PASHR,SBA,", 1))
			typeAshtechMessage = TypeAshtechMessage.SBA_USE;
		else if (str.startsWith("PASHR,BDS,", 1))
			typeAshtechMessage = TypeAshtechMessage.BDS_USE;
		else if (str.startsWith("PASHR,QZS,", 1))
			typeAshtechMessage = TypeAshtechMessage.QZS_USE;
		else if (str.startsWith("PASHR,IRN,", 1))
			typeAshtechMessage = TypeAshtechMessage.IRN_USE;
		else if (str.startsWith("PASHR,2,ANP,", 1))
			typeAshtechMessage = TypeAshtechMessage.ANP;
		else if (str.startsWith("PASHR,2,AST,", 1))
			typeAshtechMessage = TypeAshtechMessage.AST_EXT;
		else if (str.startsWith("PASHR,1,AST,", 1))
			typeAshtechMessage = TypeAshtechMessage.AST_INT;
		else if (str.startsWith("PASHR,SGP,", 1))
			typeAshtechMessage = TypeAshtechMessage.SGP;
		else if (str.startsWith("PASHR,SQZ,", 1))
			typeAshtechMessage = TypeAshtechMessage.SQZ;
		else if (str.startsWith("PASHR,SBD,", 1))
			typeAshtechMessage = TypeAshtechMessage.SBD;
		else if (str.startsWith("PASHR,SSB,", 1))
			typeAshtechMessage = TypeAshtechMessage.SSB;
		else if (str.startsWith("PASHR,SLB,", 1))
			typeAshtechMessage = TypeAshtechMessage.SLB;
		else if (str.startsWith("PASHR,SGA,", 1))
			typeAshtechMessage = TypeAshtechMessage.SGA;
		else if (str.startsWith("PASHR,SGL,", 1))
			typeAshtechMessage = TypeAshtechMessage.SGL;	
		else if (str.startsWith("PASHR,SIR,", 1))
			typeAshtechMessage = TypeAshtechMessage.SIR;	
		else if (str.startsWith("PMGNGO", 1))
			typeAshtechMessage = TypeAshtechMessage.PMGNGO;
		else if (str.startsWith("PASHR,PRT,", 1))
			typeAshtechMessage = TypeAshtechMessage.PRT;
		else if (str.startsWith("PASHR,TRS,", 1))
			typeAshtechMessage = TypeAshtechMessage.TRS;
        else if (str.startsWith("PASHR,LBN,", 1))
            typeAshtechMessage = TypeAshtechMessage.LBN;
		else if (str.startsWith("PASHR,FIL,WRT,", 1))
			typeAshtechMessage = TypeAshtechMessage.FIL_WRT;
		else if (str.startsWith("PASHR,FIL,GET,", 1))
			typeAshtechMessage = TypeAshtechMessage.FIL_GET;
		else if (str.startsWith("PASHR,FIL,LST,", 1))
			typeAshtechMessage = TypeAshtechMessage.FIL_LST;
		else if (str.startsWith("PASHR,UPL,", 1))
			typeAshtechMessage = TypeAshtechMessage.UPL;
		else
			typeAshtechMessage = TypeAshtechMessage.UNSUPPORTED;
		return typeAshtechMessage;
	}
	
	/**
	 * Tests run once per packet in this order; the two firmware tests change
	 * AtFirstGetFirmwareVersionsBD920, so calling this twice for one packet can give a different
	 * result the second time.
	 */
	TypeDcolMsg GetTypeDcolMessage(byte[] b)
	{
		TypeDcolMsg typeDcolMsg;
		if (CheckPwrMsg(b)) {
			typeDcolMsg = TypeDcolMsg.PWR;
		}
		else if (CheckBreakRetMsg(b)) {
			typeDcolMsg = TypeDcolMsg.BREAKRET;
		}
		else if (CheckBdBreakRetMsg(b)) {
			typeDcolMsg = TypeDcolMsg.BD_BREAKRET;
		}
		else if (CheckRetOptP2Msg(b)) {
			typeDcolMsg = TypeDcolMsg.RETOPT_PAGE2;
		}
		else if (CheckRetIdleMsg(b)) {
			typeDcolMsg = TypeDcolMsg.RETIDLE;
		}
		else 
			typeDcolMsg = TypeDcolMsg.UNSUPPORTED;
		return typeDcolMsg;
	}

	/**
	 * A power packet has length 8, type 0x99, and the values of RetPower.mSubType and mSpectraType
	 * as its first two data bytes.
	 */
	boolean CheckPwrMsg(byte[] b) {
		boolean bRetVal;
		if (b[DCOL_OFFSET_LENGTH] != 0x08)
			bRetVal = false;
		else if( b[DCOL_OFFSET_TYPE] != (byte)0x99)
			bRetVal = false;
		else if( b[DCOL_OFFSET_DATA] != 0x0A)
			bRetVal = false;
		else if( b[DCOL_OFFSET_DATA+1] != (byte)0xAB)
			bRetVal = false;
		else 
			bRetVal = true;
		return bRetVal;
	}

	/**
	 * The ReturnOptionPage2 length, packet type and first data byte all have to match.
	 */
	boolean CheckRetOptP2Msg(byte[] b) {
		boolean bRetVal;
		if(b[DCOL_OFFSET_LENGTH] != ReturnOptionPage2.mLength)
			bRetVal = false;
		else if(b[DCOL_OFFSET_TYPE] != ReturnOptionPage2.mPacketType)
			bRetVal = false;
		else if(b[DCOL_OFFSET_DATA] !=  ReturnOptionPage2.mElevationMask)
			bRetVal = false;
		else 
			bRetVal = true;
		return bRetVal;
	}

	/**
	 * Both firmware packets have type 0x6E; this test accepts one only while the flag is false and
	 * turns the flag true, so the next 0x6E goes to CheckBdBreakRetMsg.
	 */
	boolean CheckBreakRetMsg(byte[] b) {
		boolean bRetVal = false;
		if (b[DCOL_OFFSET_TYPE] != BreakRet.mPacketType) {
			bRetVal = false;
		} else {
			if (AtFirstGetFirmwareVersionsBD920) {
				return false;
			} else {
				AtFirstGetFirmwareVersionsBD920 = !AtFirstGetFirmwareVersionsBD920;
				bRetVal = true;
			}
		}
		return bRetVal;
	}

	/**
	 * Reached for 0x6E only after CheckBreakRetMsg has declined, that is while the flag is true;
	 * it accepts and turns the flag false.
	 */
	boolean CheckBdBreakRetMsg(byte[] b) {
		boolean bRetVal = false;
		if (b[DCOL_OFFSET_TYPE] != BdBreakRet.mPacketType)
			return false;
		else {
			if (AtFirstGetFirmwareVersionsBD920) {
				AtFirstGetFirmwareVersionsBD920 = !AtFirstGetFirmwareVersionsBD920; 
				bRetVal = true;
			}
		}
		return bRetVal;
	}

	/**
	 * The packet type alone identifies this packet.
	 */
	boolean CheckRetIdleMsg(byte[] b) {
		return b[DCOL_OFFSET_TYPE] == RetIdle.mPacketType;
	}

	/**
	 * Verifies the checksum of a buffered text line: scans back from the last byte for '*', XORs
	 * the bytes between '$' and '*', and compares with the two hex digits after '*'. For $A*41
	 * followed by CR LF, the XOR is 'A' = 0x41, which matches.
	 */
	boolean CheckNmeaMsg(byte[] b, int lenght) {
		int iPosCharChecksum = lenght - 1;
		boolean bCheckSum = false;
		for(;;) {
			if (iPosCharChecksum <= 0) {
				iPosCharChecksum = -1;
				break;
			}
			if (b[iPosCharChecksum] == '*'){
				break;
			}
			iPosCharChecksum--;
		}
		// '*' must lie at least three bytes before the end, leaving room for two digits and the
		// line end; digits that are not hex make the check fail.
		if (iPosCharChecksum < lenght - 3) {
			byte bCheckSumNmea = b[1];
			for(int i = 2; i < iPosCharChecksum; i++)
				bCheckSumNmea ^= b[i]; 
			String strCheckSum = new String(b, iPosCharChecksum + 1, 2);
			try {
				byte valueCheckSum = (byte) Integer.parseInt(strCheckSum, 16);
				if (bCheckSumNmea == valueCheckSum) 
					bCheckSum = true;
			} catch (NumberFormatException e) {
				bCheckSum = false;
			}
		}
		return bCheckSum;
	}


	/**
	 * String form of the same check, using the last '*' and needing two characters after it; a
	 * parse error or null input gives false.
	 */
	boolean CheckNmeaMsg(final String msg)
	{
		boolean bResult = false;
		try {   
			final String str = msg;
			final int n2 = str.lastIndexOf("*");
			if (n2 > 1) {
				final int n4 = msg.length();
				if (n2 < n4 - 2) {
					byte bcs = (byte) msg.charAt(1);
					int i = 2;
					while (i < n2){ bcs ^= (byte) str.charAt(i++); }
					byte b = (byte) Integer.parseInt(msg.substring(n2 + 1, n2 + 3),16);
					if (bcs == b)
						bResult = true;
				}
			}
		}
		catch (NumberFormatException e){}
		catch (NullPointerException e) {}
		return bResult;
	}

	/**
	 * Checks a binary packet: the byte sum of status, type, length and data, modulo 256, must
	 * equal the byte after the data. For status 0x00, type 0x10, length 0x01 and data 0x05 the sum
	 * 0x16 is expected at index 5. A length byte pointing beyond the buffer gives false.
	 */
	boolean CheckDcolMsg(byte[] b) {
		boolean bRetVal = false;
		try {
			final int sum =  (b[DCOL_OFFSET_LENGTH] & 0xFF) + 1 + DCOL_OFFSET_LENGTH;
			byte c = b[DCOL_OFFSET_STATUS];
			for(int i = DCOL_OFFSET_STATUS + 1; i < sum; i++ )
				c += b[i];
			if (c == b[sum])
				bRetVal = true;
		} catch(ArrayIndexOutOfBoundsException e) {}	
		return bRetVal;
	} 

	/**
	 * Debug dump of the satellite table: one log line per attribute with a comma-separated value
	 * for each satellite in view.
	 */
	void OutPutSatInfo() {
		String strSatId = "";
		String strSatElv = "";
		String strSatAzm = "";
		String strSatSnr = "";
		String strSatUse = "";
		String strSatUse1 = "";

		String strSatSystem = "";
		int i;
		String str = "Count satellites Use/View: %d/%d\n";
		String strOut = String.format(str, satInfo.mNsats, satInfo.mNsatView);

		strSatId = "Satellites ID ";
		strSatAzm = "Satellites Azm ";
		strSatElv = "Satellites Elev ";
		strSatSnr = "Satellites Snr ";
		strSatUse1 = "Satellites Used(Id) ";
		strSatUse = "Satellites Used(Flags) ";
		strSatSystem = "Satellotes system ";
		for(i = 0; i < satInfo.mNsatView; i++) {
			str = "%d,";
			strSatId += String.format(str, satInfo.mSatId[i]);
			strSatAzm += String.format(str, satInfo.mSatAzm[i]);
			strSatElv += String.format(str, satInfo.mSatElv[i]);
			strSatSnr += String.format(str, satInfo.mSatSnrL1[i]);
			strSatUse += String.format(str, satInfo.mFlagSatUse[i] ? 1 : 0);
			strSatSystem += String.format(str, satInfo.mSatSystem[i]);
			if (satInfo.mFlagSatUse[i]) {
				strSatUse1 += String.format(str, satInfo.mSatId[i]);
			}
		}

		strSatId += "\n";
		strSatUse += "\n";
		strSatAzm += "\n";
		strSatElv += "\n";
		strSatSnr += "\n";
		strSatUse1 += "\n";
		strSatSystem += "\n";

		if (DBG) Log.d(TAG, strSatId);
		if (DBG) Log.d(TAG, strSatUse);
		if (DBG) Log.d(TAG, strSatAzm);
		if (DBG) Log.d(TAG, strSatElv);
		if (DBG) Log.d(TAG, strSatSnr);
		if (DBG) Log.d(TAG, strSatUse1);
		if (DBG) Log.d(TAG, strSatSystem);
	}

	/**
	 * Copies the finished epoch into the Location: coordinates, altitude, accuracy (horizontal
	 * RMS), speed, bearing and time, then satellite arrays and status values as extras. pos.mAlt
	 * is corrected in place, so the sea-level extra built afterwards sees the corrected height.
	 */
	void PutData(Location location) {
		location.setLatitude(pos.mLat);
		location.setLongitude(pos.mLon);

		// Without a position no correction is made. PROMARK700 altitude is lowered by the L1
		// phase-center distance from the command list; MB2 with the internal antenna loses the
		// half-pole adapter height when that option is on.
		if (! IsNoPosition(pos.mStatus)) {
			ListOfGpsCommands listOfGpsCommands = GpsThread.getListOfGpsCommands();

			if (DBG) Log.d(TAG, String.format("Internal ant %b Use Half Pole %b", isInternalAntenna(), getStatusUseHalfPole()));

          	if (listOfGpsCommands != null) {
				if (listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.PROMARK700) {
					double correctAlt = listOfGpsCommands.getDistL1PhaseCenterArp();
					pos.mAlt -= correctAlt;
				} else if (listOfGpsCommands.getDeviceType() == ListOfGpsCommands.DeviceType.MB2) {
					if (isInternalAntenna() && getStatusUseHalfPole()) { 
						pos.mAlt -= CORRECTION_HEIGHT_HALF_POLE_ADAPTER;
					}
				}
			}	
		}
		location.setAltitude(pos.mAlt);
		location.setAccuracy(pos.mHrms);
		location.setSpeed(pos.mSpeed);
		location.setBearing(pos.mCourse);
		location.setTime(pos.mTime);

		// Existing extras are reused; satellite arrays already in them are refilled rather than
		// reallocated, and each copy covers the full array, not just the first mNsatView entries.
		Bundle bundle = location.getExtras();
		if (bundle == null)
			bundle = new Bundle();

		boolean arr1 [] =  bundle.getBooleanArray(SATELLITES_USE_KEY);
		if (arr1 == null)
			arr1 = new boolean[satInfo.mFlagSatUse.length];
		System.arraycopy(satInfo.mFlagSatUse, 0, arr1, 0, arr1.length);
		bundle.putBooleanArray(SATELLITES_USE_KEY,  arr1);

		int arr2 [] =  bundle.getIntArray(SATELLITES_SNR_L1_KEY);
		if (arr2 == null)
			arr2 = new int[satInfo.mSatSnrL1.length];
		System.arraycopy(satInfo.mSatSnrL1, 0, arr2, 0, arr2.length);
		bundle.putIntArray(SATELLITES_SNR_L1_KEY, arr2);
		
        int arr2_l2 [] =  bundle.getIntArray(SATELLITES_SNR_L2_KEY);
	    if (arr2_l2 == null)
            arr2_l2 = new int[satInfo.mSatSnrL2.length];
	    System.arraycopy(satInfo.mSatSnrL2, 0, arr2_l2, 0, arr2_l2.length);
        bundle.putIntArray(SATELLITES_SNR_L2_KEY, arr2_l2);
        
        int arr2_l3 [] =  bundle.getIntArray(SATELLITES_SNR_L3_KEY);
	    if (arr2_l3 == null)
            arr2_l3 = new int[satInfo.mSatSnrL3.length];
	    System.arraycopy(satInfo.mSatSnrL3, 0, arr2_l3, 0, arr2_l3.length);
        bundle.putIntArray(SATELLITES_SNR_L3_KEY, arr2_l3);

		int arr3 [] =  bundle.getIntArray(SATELLITES_ELV_KEY);
		if (arr3 == null)
			arr3 = new int[satInfo.mSatElv.length];
		System.arraycopy(satInfo.mSatElv, 0, arr3, 0, arr3.length);
		bundle.putIntArray(SATELLITES_ELV_KEY, arr3);

		int arr4 [] =  bundle.getIntArray(SATELLITES_AZM_KEY);
		if (arr4 == null)
			arr4 = new int[satInfo.mSatAzm.length];
		System.arraycopy(satInfo.mSatAzm, 0, arr4, 0, arr4.length);
		bundle.putIntArray(SATELLITES_AZM_KEY, arr4);

		int arr5 [] =  bundle.getIntArray(SATELLITES_ID_KEY);
		if (arr5 == null)
			arr5 = new int[satInfo.mSatId.length];
		System.arraycopy(satInfo.mSatId, 0, arr5, 0, arr5.length);
		bundle.putIntArray(SATELLITES_ID_KEY, arr5);
		
		int arr6 [] =  bundle.getIntArray(SATELLITES_TYPE_SYSTEM_KEY);
		if (arr6 == null)
			arr6 = new int[satInfo.mSatSystem.length];
		System.arraycopy(satInfo.mSatSystem, 0, arr6, 0, arr6.length);
		bundle.putIntArray(SATELLITES_TYPE_SYSTEM_KEY, arr6);

		bundle.putInt(SATELLITES_VIEW_KEY, satInfo.mNsatView);
		bundle.putFloat(VRMS_KEY, pos.mVrms);
		bundle.putFloat(AGE_KEY, pos.mAge);

		bundle.putInt(STATUS_KEY, pos.mStatus);
		// SATELLITES_KEY is an int normally and a string when mSettingEsri is set;
		// PrintNewExtrasForArcGis reads it back the same way.
		if (!mSettingEsri)
		bundle.putInt(SATELLITES_KEY, satInfo.mNsats);
		else
			bundle.putString(SATELLITES_KEY,String.format("%d", satInfo.mNsats));
		bundle.putFloat(PDOP_KEY, pos.mPdop);
		bundle.putDouble(GEOIDAL_SEPARATION_KEY, pos.mGeoidSepar);
		bundle.putInt(BATTERY_KEY, mStatusPwrAnt);
        bundle.putInt(BATTERY_KEY_2, mStatusPwrAntTwo);
		bundle.putInt(STATION_ID_KEY, pos.mBaseId);
		bundle.putInt(EXTERNAL_POWER_KEY, mExternalPowerStatus);
		bundle.putString(GGA_MSG_KEY, mMsgGga);

		// Fetched again only while still unknown, since the constructor's attempt may have
		// returned null.
		if (mStrVersionApplication == null)
			mStrVersionApplication = mGpsBroadcast.GetApplicationVersion();
		if (mStrVersionApplication != null)	
			bundle.putString(VERSION_APPLICATION_KEY, mStrVersionApplication);
		
		AddNewExtrasForArcGis(bundle);

		if (DBG) PrintNewExtrasForArcGis(bundle);
		
       location.setExtras(bundle);
	}

	private String mStrVersionApplication = null;

	/**
	 * Adds the string extras, formatted with Locale.US so decimals use a point. Differential age 0
	 * and a negative station id give empty strings, and station 12 gives 0012. The sea-level
	 * height is pos.mAlt minus the geoid separation.
	 */
	void AddNewExtrasForArcGis(Bundle bundle)
	{
		bundle.putString(MOCK_PROVIDER_ARCGIS_KEY, mGpsBroadcast.getMockProvider());
		bundle.putString(SATELLITES_VIEW_ARCGIS_KEY, String.format(Locale.US, "%d", satInfo.mNsatView));
		bundle.putString(PDOP_ARCGIS_KEY, String.format(Locale.US, "%.1f", pos.mPdop));
		bundle.putString(HDOP_ARCGIS_KEY, String.format(Locale.US, "%.1f", pos.mHdop));
		bundle.putString(VDOP_ARCGIS_KEY, String.format(Locale.US, "%.1f", pos.mVdop));
		if (pos.mAge != 0.0)
			bundle.putString(DIFF_AGE_ARCGIS_KEY, String.format(Locale.US, "%.1f", pos.mAge));
		else
			bundle.putString(DIFF_AGE_ARCGIS_KEY,"");
			
		bundle.putString(DIFF_STATUS_ARCGIS_KEY, String.format(Locale.US,  "%1d", pos.mStatus));
		if (pos.mBaseId >= 0)
			bundle.putString(DIFF_STATION_ID_ARCGIS_KEY, String.format("%04d", pos.mBaseId));
		else
			bundle.putString(DIFF_STATION_ID_ARCGIS_KEY,"");
			
		bundle.putString(VRMS_ARCGIS_KEY, String.format(Locale.US,  "%.3f", pos.mVrms));
		bundle.putString(UNDULATION_ARCGIS_KEY, String.format(Locale.US, "%.3f", pos.mGeoidSepar));
		bundle.putString(MSHEIGHT_ARCGIS_KEY, String.format(Locale.US, "%.3f", pos.mAlt - pos.mGeoidSepar));
		bundle.putString(RECEIVER_MODEL_ARCGIS_KEY, getReceiverName());
		int hour;
		int minute;
		double second;

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(pos.mTime);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// UTC time of the fix as hhmmss.ss: 12:34:06.500 gives 123406.50, with the seconds padded
		// to five characters.
		second = calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND)/1000.;
		String timeStr = String.format(Locale.US, "%02d%02d%05.2f", hour, minute, second);
		bundle.putString(UTCTIME_ARCGIS_KEY, timeStr);
    }

	/**
	 * Names the receiver by the device type, except on MB2 or without a command list, where the
	 * build display string up to its first '.' is used: ABC.123 gives ABC.
	 */
	String getReceiverModel() {
		String model = "";
		ListOfGpsCommands listOfGpsCommands = GpsThread.getListOfGpsCommands();
		if (listOfGpsCommands != null) {
			ListOfGpsCommands.DeviceType deviceType = listOfGpsCommands.getDeviceType();
			if (deviceType != ListOfGpsCommands.DeviceType.MB2) {
				model = deviceType.toString();
				return model;
			}
		}

		model = Build.DISPLAY;
		final char charStartReceiverName = '.';
		int offset =  model.indexOf(charStartReceiverName);
		if (offset > 0) {
            model = model.substring(0, offset);
        }
		return model;
	}

	void PrintNewExtrasForArcGis(Bundle bundle)
	{
		String str; 
		str = bundle.getString(MOCK_PROVIDER_ARCGIS_KEY);
		String s0 = String.format("Extras Provider: %s ", str);
		str = bundle.getString(SATELLITES_VIEW_ARCGIS_KEY);
		s0 += String.format("satView: %s ", str);
		str = bundle.getString(PDOP_ARCGIS_KEY);
		s0 += String.format("pdop: %s ", str);
		float f = bundle.getFloat(PDOP_KEY);
		s0 += String.format(" PDOP: %.1f ", f);
		str = bundle.getString(HDOP_ARCGIS_KEY);
		s0 += String.format("hdop: %s ", str);
		str = bundle.getString(VDOP_ARCGIS_KEY);
		s0 += String.format("vdop: %s\n", str);

		str = bundle.getString(DIFF_AGE_ARCGIS_KEY);
		String s1 = String.format("Extras Age: %s ", str);
		str = bundle.getString(DIFF_STATUS_ARCGIS_KEY);
		s1 += String.format("Status: %s ", str);
		str = bundle.getString(DIFF_STATION_ID_ARCGIS_KEY);
		s1 += String.format("BaseId: %s ", str);
		str = bundle.getString(VRMS_ARCGIS_KEY);
		s1 += String.format("vrms: %s ", str);
		str = bundle.getString(UNDULATION_ARCGIS_KEY);
		s1 += String.format("GeoidSep: %s\n", str);

		str = bundle.getString(MSHEIGHT_ARCGIS_KEY);
		String str4 = String.format("Extras Height: %s ", str);
		str = bundle.getString(RECEIVER_MODEL_ARCGIS_KEY);
		str4 += String.format("Model: %s ", str);
		str = bundle.getString(UTCTIME_ARCGIS_KEY);
		str4 += String.format("Time: %s ", str);
		if (!mSettingEsri)
			str = String.format("%d", bundle.getInt(SATELLITES_KEY));
		else  // for esri experimental setting only
			str = bundle.getString(SATELLITES_KEY);

		str4 += String.format("CountSats: %s\n", str); 

		Log.d(TAG, s0);
		Log.d(TAG, s1);
		Log.d(TAG, str4);
	} 

	public void setReceiverName(String receiverName) {
		mSaveReceiverName = receiverName;
	}

	public String getReceiverName() {
		return mSaveReceiverName;
	}

	public void setSettingEsri(boolean settingEsri) {
		mSettingEsri = settingEsri;
	}

	/**
	 * All config-log writers lock mConfigLogStreamSynchr, do nothing while the stream is closed
	 * and drop write errors.
	 */
	void WriteConfigLog(byte[] message) {
		synchronized (mConfigLogStreamSynchr) {
			if (mConfigLogStream != null) {
				if (message.length > 0) {
					try {
						mConfigLogStream.write(message);
					} catch (IOException e){}
				}
			}				
		}
	}

	/**
	 * Opens the log only if none is open; a second call keeps the first stream and its file, and
	 * still returns true.
	 */
	boolean StartConfigLog(String nameFileProtocol, boolean append) {
	    boolean result = true;
		synchronized (mConfigLogStreamSynchr) {
			if (mConfigLogStream == null) {
                try {
					mConfigLogStream = new FileOutputStream(nameFileProtocol, append);
				} catch (FileNotFoundException e) {
					Log.d(TAG, "Cannot open file " + nameFileProtocol + "\r\n");
					result = false;
				}
			}
		}
		return result;
	}

	void WriteConfigLog(byte[] message, int sizeData) {
		synchronized (mConfigLogStreamSynchr) {
			if (mConfigLogStream != null) {
				if (message.length > 0) {
					try {
						mConfigLogStream.write(message, 0, sizeData);
					} catch (IOException e){
					}
				}
			}				
		}
	}

	/**
	 * Prefixes the bytes with the current time and a space, both written under the same lock so
	 * the prefix and its bytes stay together.
	 */
	void WriteConfigLogWithTime(byte[] message, int sizeData) {
		synchronized (mConfigLogStreamSynchr) {
			if (mConfigLogStream != null) {
				if (message.length > 0) {
					try {
						String strTime = Common.getTimeHourMinSec() + " ";
						mConfigLogStream.write(strTime.getBytes());
						mConfigLogStream.write(message, 0, sizeData);
					} catch (IOException e){
					}
				}
			}				
		}
	}

	void WriteConfigLog(int b) {
		synchronized (mConfigLogStreamSynchr) {
			if (mConfigLogStream != null) {
				try {
					mConfigLogStream.write(b);
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Flushes and closes, then drops the reference so StartConfigLog can open a new file.
	 */
	void StopConfigLog() {
		synchronized (mConfigLogStreamSynchr) {
			if (mConfigLogStream != null) {
				try {
					mConfigLogStream.flush();
					mConfigLogStream.close();
				} catch (IOException e) {
				}
				mConfigLogStream = null;
			}				
		}
	}

	/**
	 * Writes a line to the NMEA file when its type's bit is set in mFlagRecordingNmeaData: GGA
	 * 0x01, GSA 0x02, GST 0x04, RMC 0x08, SBD 0x10, SGA 0x20, SGL 0x40, SGP 0x80, SIR 0x100, SLB
	 * 0x200, SQZ 0x400, SSB 0x800, ZDA 0x1000. Other types are not recorded.
	 */
	void writeNmeaMessage(TypeAshtechMessage type, String sNmea) {

	    byte [] b = sNmea.getBytes();
	    boolean bWrite = false;

        switch (type) {
            case SLB:
                bWrite = (mFlagRecordingNmeaData & 0x200) != 0;
                break;
            case GGA:
                bWrite = (mFlagRecordingNmeaData & 0x01) != 0;
                break;
            case ZDA:
                bWrite = (mFlagRecordingNmeaData & 0x1000) != 0;
                break;
            case RMC:
                bWrite = (mFlagRecordingNmeaData & 0x08) != 0;
                break;
            case GST:
                bWrite = (mFlagRecordingNmeaData & 0x04) != 0;
                break;
            case GSA:
                bWrite = (mFlagRecordingNmeaData & 0x02) != 0;
                break;
            case SGP:
                bWrite = (mFlagRecordingNmeaData & 0x80) != 0;
                break;
            case SSB:
                bWrite = (mFlagRecordingNmeaData & 0x800) != 0;
                break;
            case SGL:
                bWrite = (mFlagRecordingNmeaData & 0x40) != 0;
                break;
            case SQZ:
                bWrite = (mFlagRecordingNmeaData & 0x400) != 0;
                break;
            case SGA:
                bWrite = (mFlagRecordingNmeaData & 0x20) != 0;
                break;
            case SBD:
                bWrite = (mFlagRecordingNmeaData & 0x10) != 0;
                break;
            case SIR:
                bWrite = (mFlagRecordingNmeaData & 0x100) != 0;
                break;
        }

        if (bWrite)
            mFileNmeaOutputStreamExt.write(b, 0, b.length);
    }

	/**
	 * Frame assembler used for PROMARK700, fed one byte per call; returns a copy of a complete,
	 * checked frame, or null. It accepts text lines ending in a line feed and binary packets
	 * framed by STX and their length byte.
	 */
	byte[] GetMessage(int value) {

		byte b[] = null;

		// A frame that reaches MAX_LINE_STRING bytes is dropped and the search starts over, which
		// bounds the writes into mMessageBuf.
		if (mCurrentLengthMessage >= MAX_LINE_STRING) {
			mCurrentLengthMessage = 0;
			mEvent = WaitState.WAIT_MSG;
		}

		boolean foundLineMessage = false;

		switch(mEvent) {
		case WAIT_MSG:
			if (value == START_TRANSMISSION_NMEA) {
				mEvent = WaitState.WAIT_END_NMEA_MSG;
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			}
			else if( value == START_TRANSMISSION_DCOL) {
				mEvent = WaitState.WAIT_END_DCOL_MSG;
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			}
			break;
		// Inside a text line a new '$' restarts the line and STX switches to a binary packet,
		// dropping what was buffered; a line feed ends the line, which is kept only if its
		// checksum matches.
		case WAIT_END_NMEA_MSG:
			if (value == START_TRANSMISSION_NMEA) {
				mCurrentLengthMessage = 0;
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			} else if( value == START_TRANSMISSION_DCOL) {
				mEvent = WaitState.WAIT_END_DCOL_MSG;
				mCurrentLengthMessage = 0;
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			}
			else {
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
				if (value == END_TRANSMISSION_NMEA) {
					foundLineMessage = CheckNmeaMsg(mMessageBuf, mCurrentLengthMessage);
					if (! foundLineMessage)	{
						if (DBG) {
							String str = new String(mMessageBuf, 0, mCurrentLengthMessage);
							Log.d(Gps.TAG, "Unknown message\n");
							Log.d(Gps.TAG, str + "\n");
						}
						mCurrentLengthMessage = 0;
						mEvent = WaitState.WAIT_MSG;
					}
				}
			}
			break;
		case WAIT_END_DCOL_MSG:
			mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			// Once the length byte is in, the packet is complete at length + 6 bytes, so length 8
			// gives 14. Its last byte must be ETX and its checksum must match, otherwise it is
			// dropped.
			if (mCurrentLengthMessage > DCOL_OFFSET_LENGTH){
				int countBytesInData = mMessageBuf[DCOL_OFFSET_LENGTH] & 0xFF;
				if (mCurrentLengthMessage == countBytesInData + DCOL_OFFSET_DATA + TRAILER_LENGTH) {
					foundLineMessage = false;
					if (value == END_TRANSMISSION_DCOL){
						foundLineMessage = CheckDcolMsg(mMessageBuf);
					}
					if (! foundLineMessage)	{
						if (DBG) {
							String str = new String(mMessageBuf, 0, mCurrentLengthMessage);
							Log.d(Gps.TAG, "Unknown format\n");
							Log.d(Gps.TAG, str + "\n");
						}
						mCurrentLengthMessage = 0;
						mEvent = WaitState.WAIT_MSG;
					}
				}
			}
			break;
		}	

		if (foundLineMessage) {
			b = new byte[mCurrentLengthMessage];
			System.arraycopy(mMessageBuf, 0, b, 0, mCurrentLengthMessage);
			mCurrentLengthMessage = 0;
			mEvent = WaitState.WAIT_MSG;
		}
		return b;
	}

	/**
	 * Frame assembler for devices other than PROMARK700: text lines plus the binary FIL,GET chunk.
	 * A line counts only if it ends in '*', two hex digits, CR and LF with a matching checksum.
	 */
	byte[] GetMessageNmea(int value) {
		byte b[] = null;

		if (mCurrentLengthMessage >= MAX_LINE_STRING) {
			mCurrentLengthMessage = 0;
			mEvent = WaitState.WAIT_MSG;
		}

		boolean foundLineMessage =  false;

		switch(mEvent) {
		case WAIT_MSG:
			if (value == START_TRANSMISSION_NMEA) {
				mEvent = WaitState.WAIT_END_NMEA_MSG;
				mCurrentLengthMessage = 0;
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			}
			break;
		case WAIT_END_NMEA_MSG:
			// The byte is stored before the '$' test, which then restarts the buffer with that
			// '$'.
			mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			if (value == START_TRANSMISSION_NMEA) {
				mCurrentLengthMessage = 0;
				mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			}
			else if (mCurrentLengthMessage == LENGTH_HEADER_PASHR_FIL_GET && HEADER_PASHR_FIL_GET.equals(new String(mMessageBuf, 0, mCurrentLengthMessage))) {
				// a file chunk is binary after its header
				mEvent = WaitState.WAIT_PASHR_FIL_GET;
			}
			else {
				if (value == END_TRANSMISSION_NMEA) {
					foundLineMessage =  false;
					// '*' five bytes from the end means the line ends in *hh CR LF; a 40-byte line
					// needs '*' at index 35.
					if (mCurrentLengthMessage > 5 && mMessageBuf[mCurrentLengthMessage - 5] == '*') {
						if (CheckNmeaMsg(mMessageBuf, mCurrentLengthMessage)) 
							foundLineMessage =  true;
					}
					if (! foundLineMessage)	{
						mCurrentLengthMessage = 0;
						mEvent = WaitState.WAIT_MSG;
					}						
				}
			}
			break;
		case WAIT_PASHR_FIL_GET:
			mMessageBuf[mCurrentLengthMessage++] = (byte) value;
			if (mCurrentLengthMessage >= LENGTH_HEADER_PASHR_FIL_GET + 2) {
				// two-byte data length (high byte first)
				final int len = (0xFF & mMessageBuf[LENGTH_HEADER_PASHR_FIL_GET]) * 256 + (0xFF & mMessageBuf[LENGTH_HEADER_PASHR_FIL_GET + 1]);
				// A chunk ends after the header, two length bytes, the end flag, the 4-byte
				// offset, the data and one final byte: length 300 gives 15 + 2 + 1 + 4 + 300 + 1 =
				// 323 bytes. Because the buffer resets at 2000 bytes, a chunk length above 1977
				// cannot complete.
				if (mCurrentLengthMessage == LENGTH_HEADER_PASHR_FIL_GET + 2 + 1 + int_ + len + 1)
					foundLineMessage = true;
			}
			break;
		}	

		if (foundLineMessage) {
			b = new byte[mCurrentLengthMessage];
			System.arraycopy(mMessageBuf, 0, b, 0, mCurrentLengthMessage);
			mCurrentLengthMessage = 0;
			mEvent = WaitState.WAIT_MSG;
		}
		return b;
	}

	/**
	 * Appends text to log.txt in a directory named sdcard1 relative to the working directory,
	 * creating the file if needed; I/O errors are ignored and the return value is 1 in every case.
	 */
	public static int logInFile(String s)
	{
		final String FILE_NAME = "log.txt";
		int result = 1;
		File f = new File("sdcard1", FILE_NAME);

		BufferedWriter b = null;
		try {
			if (!f.exists()) f.createNewFile();
			b = new BufferedWriter(new FileWriter(f, true));            
			b.append(s);
		} catch (IOException e) {

		}
		finally {
			if (b != null) {
				try {
					b.close();
				} catch (IOException e) {
				}
			}
		}
		return result;    
	}

	/**
	 * Recording is switched on even if the file fails to open; the outcome is only logged.
	 */
	void enableNmeaDataRecording() {
		mEnableNmeaDataRecording = true;
		boolean tmp = mFileNmeaOutputStreamExt.open(FileOutputStreamExt.TypeOutputFile.NMEA);
		String strTmp = tmp ? "true" : "false";
		LogWriter.getInstance().writeLog(TAG, "Open file for Nmea " + strTmp + "\r\n");
	}

	void disableNmeaDataRecording(boolean flagSentBroadcast) { 
		mEnableNmeaDataRecording = false;
		Log.d(TAG,  "disableNmeaDataRecording");
		LogWriter.getInstance().writeLog(TAG, "disableNmeaDataRecording\r\n");

		// The name is read before close; for a non-empty name a refresh broadcast is sent, plus
		// CLOSE_NMEA_LOG when flagSentBroadcast is true.
		String nameFile = mFileNmeaOutputStreamExt.getFullNameFile();
		mFileNmeaOutputStreamExt.close();
			if (!nameFile.isEmpty()) {
				Intent intent = new Intent("com.renveren.mobilemapper300.REFRESH_ATL_DIR_PC");
				intent.putExtra("com.renveren.PARAMETER_FULL_NAME_NMEA_FILE", nameFile);
				mGpsBroadcast.send(intent);
				if (flagSentBroadcast) {
					intent = new Intent("com.renveren.mobilemapper300.CLOSE_NMEA_LOG");
					intent.putExtra("com.renveren.PARAMETER_FULL_NAME_NMEA_FILE", nameFile);
					mGpsBroadcast.send(intent);
				}
			}
		}

	/**
	 * Sets the mask tested by writeNmeaMessage; a mask of 0 stops all recording without closing
	 * the file.
	 */
	void setFlagRecordingNmeaData(long mask_sats_system) {
		mFlagRecordingNmeaData = mask_sats_system;
	}

	long getFlagRecordingNmeaData() {
		return mFlagRecordingNmeaData;
	}

	/**
	 * Adds L-band satellites from an SLB line. Fields from index 3 are read in groups of five into
	 * infoSat, each value rounded half up (41.6 gives 42). When the fifth field of a group parses,
	 * the id decides between a TRS and an RTX satellite, and other ids are ignored. A field that
	 * fails to parse leaves the previous value in its slot and, at the fifth field, skips that
	 * satellite.
	 */
	void ParseSlbSatellite(String msg) {
		if (DBG)
			Log.d(TAG, msg);

		String [] args = msg.split("[,]", -1);
		// groups of five fields: satellite id, -, azimuth, elevation, snr
		int [] infoSat = {0, 0, -1, -1, 0};
		int index = -1;
		for (int i = 0; i < args.length; i++) {
			if (i <= 2)
				continue;
			try {
				index = (index + 1) % infoSat.length;
				float value;
				if (i != args.length - 1)
					value = Float.parseFloat(args[i]);
				else
					value = Float.parseFloat(args[i].split("\\*", -1)[0]);
				infoSat[index] = (int) (value + 0.5);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				continue;
			}
			try {
				if (index == 4) {
					int idSat = infoSat[0];
					if (Satellites.isSatelliteTrsInSlb(idSat))
						addTrsSatellite(idSat, infoSat[3], infoSat[2], infoSat[4]);
					else if (Satellites.isSatelliteRtxInSlb(idSat))
						addRtxSatellite(idSat, infoSat[3], infoSat[2], infoSat[4]);
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
		}
	}

	/**
	 * Appends a TERIAsat satellite, counted as used when the fix's base id equals its id plus
	 * TERIASAT_CORRECTION; a full table drops it silently.
	 */
	void addTrsSatellite(int idSat, int elevation, int azimuth, int snr) {
		try {
			satInfo.mSatId[satInfo.mNsatView] = idSat;
			satInfo.mSatElv[satInfo.mNsatView] = elevation;
			satInfo.mSatAzm[satInfo.mNsatView] = azimuth;
			satInfo.mSatSnrL1[satInfo.mNsatView] = snr;
			satInfo.mSatSnrL2[satInfo.mNsatView] = 0;
			satInfo.mSatSnrL3[satInfo.mNsatView] = 0;
			satInfo.mSatSystem[satInfo.mNsatView] = SatelliteType.TERIAsat.getMeaning();
			if (pos.mBaseId == idSat + Satellites.TERIASAT_CORRECTION)
				satInfo.mFlagSatUse[satInfo.mNsatView] = true;
			else
				satInfo.mFlagSatUse[satInfo.mNsatView] = false;
			satInfo.mNsatView++;
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Same as addTrsSatellite for RTX satellites, using RTX_CORRECTION.
	 */
	void addRtxSatellite(int idSat, int elevation, int azimuth, int snr) {
		try {
			satInfo.mSatId[satInfo.mNsatView] = idSat;
			satInfo.mSatElv[satInfo.mNsatView] = elevation;
			satInfo.mSatAzm[satInfo.mNsatView] = azimuth;
			satInfo.mSatSnrL1[satInfo.mNsatView] = snr;
			satInfo.mSatSnrL2[satInfo.mNsatView] = 0;
			satInfo.mSatSnrL3[satInfo.mNsatView] = 0;
			satInfo.mSatSystem[satInfo.mNsatView] = SatelliteType.RTX.getMeaning();
			if (pos.mBaseId == idSat + Satellites.RTX_CORRECTION)
				satInfo.mFlagSatUse[satInfo.mNsatView] = true;
			else
				satInfo.mFlagSatUse[satInfo.mNsatView] = false;
			satInfo.mNsatView++;
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * The application version is fetched here and fetched again in PutData while it is null.
	 */
	Gps(GpsBroadcast gpsBroadcast) {
		super();
		mGpsBroadcast = gpsBroadcast;
		mStrVersionApplication = mGpsBroadcast.GetApplicationVersion();
	}

	/**
	 * Two bytes to a signed short, first argument low: lo 0x2C and hi 0x01 give 300, and a high
	 * byte of 0x80 or more gives a negative value. ParseRetOptP2 passes the second raw byte as low
	 * to read big-endian counts.
	 */
	public static final short bytesToShort(byte argLo, byte argHi){
		return (short) ((argLo & 0xff) + ((argHi & 0xff) << 8));
	}  

	/**
	 * Inverse of byteArrayToInt: 258 big-endian gives {0, 0, 1, 2}.
	 */
	public static byte[] intToByteArray(int value, boolean bigEndian)
	{
		byte[] destination = new byte[4];
		if (bigEndian) {
			destination[0] = (byte) ((value & 0xFF000000) >> 24);
			destination[1] = (byte) ((value & 0xFF0000) >> 16);
			destination[2] = (byte) ((value & 0xFF00) >> 8);
			destination[3] = (byte) ((value & 0xFF) >> 0);
		} else {
			destination[0] = (byte) ((value & 0xFF) >> 0);
			destination[1] = (byte) ((value & 0xFF00) >> 8);
			destination[2] = (byte) ((value & 0xFF0000) >> 16);
			destination[3] = (byte) ((value & 0xFF000000) >> 24);
		}

		return destination;
	}

	/**
	 * Two-byte form: 300 big-endian gives {0x01, 0x2C}, little-endian {0x2C, 0x01}.
	 */
	public static byte[] shortToByteArray(short value, boolean bigEndian)
	{
		byte[] destination = new byte[2];

		if (bigEndian) {
			destination[0] = (byte) ((value & 0xFF00) >> 8);
			destination[1] = (byte) ((value & 0xFF) >> 0);
		} else {
			destination[0] = (byte) ((value & 0xFF) >> 0);
			destination[1] = (byte) ((value & 0xFF00) >> 8);

		}

		return destination;
	}

	/**
	 * Metres subtracted from the fix altitude in PutData for MB2 with the internal antenna when
	 * half-pole use is on.
	 */
	static final double CORRECTION_HEIGHT_HALF_POLE_ADAPTER = 0.0214;
}
