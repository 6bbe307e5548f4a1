/*
 * Builds complete DCOL command frames as byte arrays, with one nested class per command, each
 * exposing a static factory. Every frame has the same shape: STX 2, a zero byte, a type code, the
 * body length, the body, a checksum from Welvavex.Dcol.buildChecksum, then ETX 3. The total length
 * is therefore always the body length plus 6. The checksum is taken over the whole array while its
 * own slot and the ETX slot still hold zero, so those two writes must stay after it. The type and
 * subtype codes come from the int constants at the end of the class.
 */
package com.renveren.mobilemapper300;

public class CreateDcolCommand {

    /**
     * Frames a named-session configuration: subtype 7, the session name bytes, a zero terminator,
     * then fixed bytes and zero padding.
     */
    static class ConfigureNamedSession {
        public static byte[] createCommand(String sessionName) {
            // The body is 1 subtype byte, the name, 1 terminator and 16 fixed bytes (one 4,
            // thirteen skipped zeros, six constants, two zeros). For a 2-character name this gives
            // 26, so the frame is 32 bytes with the checksum at index 30 and ETX at 31.
            final int dcolBodySize = 7 + sessionName.length() + 1 + 16;
            byte dcolCommand[] = new byte[4 + dcolBodySize + 2];// preamble + header + crc + postamble
            for (int i = 0; i < dcolCommand.length; i++)
                dcolCommand[i] = 0;
            int dcolCommandIndex = 0;
            dcolCommand[dcolCommandIndex++] = 2; // STX
            dcolCommand[dcolCommandIndex++] = 0;
            dcolCommand[dcolCommandIndex++] = (byte) TYPE_START_SURV;
            // The length is a single byte, so it stays exact only for names of up to 231
            // characters; longer names make it wrap.
            dcolCommand[dcolCommandIndex++] = (byte) dcolBodySize; // dcol body byte length

            dcolCommand[dcolCommandIndex++] = (byte) 7;
            for (int i = 0; i < sessionName.length(); i++)
                dcolCommand[dcolCommandIndex++] = (byte) sessionName.charAt(i);
            dcolCommand[dcolCommandIndex++] = (byte) 0;
            dcolCommand[dcolCommandIndex++] = (byte) 4;
            // Skips 13 bytes that stay zero; for the name "AB" the index moves from 9 to 22,
            // leaving the six constants at 22..27.
            dcolCommandIndex = dcolCommandIndex + 15 - 2;
            dcolCommand[dcolCommandIndex++] = (byte) 0x80;
            dcolCommand[dcolCommandIndex++] = (byte) 0x9C;
            dcolCommand[dcolCommandIndex++] = (byte) 0x83;
            dcolCommand[dcolCommandIndex++] = (byte) 0xE8;
            dcolCommand[dcolCommandIndex++] = (byte) 0x83;
            dcolCommand[dcolCommandIndex++] = (byte) 0xE8;
            dcolCommandIndex += 2; // last two body bytes stay zero

            // At this point the checksum and ETX slots still hold 0, which is the state the
            // checksum is taken over.
            dcolCommand[dcolCommandIndex++] = Welvavex.Dcol.buildChecksum(dcolCommand, dcolCommand.length);
            dcolCommand[dcolCommandIndex++] = 3; // ETX

            return dcolCommand;
        }
    }

    /**
     * Builds a 12-byte frame that turns one NMEA sentence on or off; the wrappers below fix the
     * message code and the period.
     */
    static class EnableNmeaMessage {

        public static byte[] createCommand(boolean disableMessage, int nmeaMessageType, int period){
            byte[] enableNmeaMessage = new byte[12];
            int commandIndex = 0;
            enableNmeaMessage[commandIndex++] = 2; // STX
            enableNmeaMessage[commandIndex++] = 0; // length
            enableNmeaMessage[commandIndex++] = (byte) TYPE_COMMOUT;
            enableNmeaMessage[commandIndex++] = (byte) 6; // dcol body byte length
            enableNmeaMessage[commandIndex++] = 2; // NMEA port #2
            if (disableMessage)
                enableNmeaMessage[commandIndex++] = 2; // disable NMEA message
            else
                enableNmeaMessage[commandIndex++] = 1; // enable NMEA message
            // Codes are the TYPE_*_NMEA_MESSAGE constants; the cast keeps only the low byte.
            enableNmeaMessage[commandIndex++] = (byte) (nmeaMessageType);
            enableNmeaMessage[commandIndex++] = 0; // attributes
            enableNmeaMessage[commandIndex++] = 10; // update rate (1/10th second)
            // Narrowed to one byte, so periods above 255 wrap; the enable wrappers pass 8 for GGA
            // and 4 for all the others.
            enableNmeaMessage[commandIndex++] = (byte) period;
            // Indices 10 and 11 are still zero when this runs.
            enableNmeaMessage[commandIndex++] = Welvavex.Dcol.buildChecksum(enableNmeaMessage, enableNmeaMessage.length);
            enableNmeaMessage[commandIndex++] = 3; // ETX
            return enableNmeaMessage;
        }

        static byte[] disableNmeaMessages() {
            // Sends a disable request with message code 0 and period 0.
            return createCommand(true, 0, 0);
        }

        static byte[] enableGgaMessage() {
            return createCommand(false, CreateDcolCommand.TYPE_GGA_NMEA_MESSAGE, 8);
        }

        static byte[] enableZdaMessage() {
            return createCommand(false, CreateDcolCommand.TYPE_ZDA_NMEA_MESSAGE, 4);
        }

        static byte[] enableGsaMessage() {
            return createCommand(false, CreateDcolCommand.TYPE_GSA_NMEA_MESSAGE, 4);
        }

        static byte[] enableGstMessage() {
            return createCommand(false, CreateDcolCommand.TYPE_GST_NMEA_MESSAGE, 4);
        }

        static byte[] enableRmcMessage() {
            return createCommand(false, CreateDcolCommand.TYPE_RMC_NMEA_MESSAGE, 4);
        }

        static byte[] enableGsvMessage() {
            return createCommand(false, TYPE_GSV_NMEA_MESSAGE, 4);
        }

        static byte[] enableDtmMessage() {
            return createCommand(false, TYPE_DTM_NMEA_MESSAGE, 4);
        }
    }

    /**
     * Builds a 3-byte body that sets the WAAS mode: enable writes 3 and disable writes 0, the same
     * values as WAAS_MODE_AUTO and WAAS_MODE_OFF.
     */
    static class SetWaasMode{
        public static byte[] createCommand(boolean enable) {
            byte [] waasMode = new byte[9];
            int dcolCommandIndex = 0;
            waasMode[dcolCommandIndex++] = 2; // STX
            waasMode[dcolCommandIndex++] = 0; // length
            // -93 as a byte is 0xA3.
            waasMode[dcolCommandIndex++] = (byte)CreateDcolCommand.TYPE_WAAS_CONTROL;
            waasMode[dcolCommandIndex++] = 3; // dcol body length
            waasMode[dcolCommandIndex++] = 0; // little endian
            if(enable)
                waasMode[dcolCommandIndex++] = 3; // auto (WAAS & RTCM)
            else
                waasMode[dcolCommandIndex++] = 0; // OFF
            waasMode[dcolCommandIndex++] = 0; // AGC-off
            // 9 is the frame length, the same value as waasMode.length.
            waasMode[dcolCommandIndex++] = Welvavex.Dcol.buildChecksum(waasMode, 9);
            waasMode[dcolCommandIndex++] = 3; // ETX
            return waasMode;
        }
    }

    /**
     * The smallest frame: a type code with an empty body, 6 bytes in total.
     */
    static class GetGpsFirmVer{
        public static byte[] createCommand() {
            byte [] getGpsFirmVerBuf = new byte[6];

            int commandIndex = 0;
            getGpsFirmVerBuf[commandIndex++] = 2; // STX
            getGpsFirmVerBuf[commandIndex++] = 0; // length
            // TYPE_BREAKREQ is a compile-time int constant within byte range, so it can be
            // assigned without a cast.
            getGpsFirmVerBuf[commandIndex++] = TYPE_BREAKREQ;
            getGpsFirmVerBuf[commandIndex++] = 0; // command body size
            getGpsFirmVerBuf[commandIndex++] = Welvavex.Dcol.buildChecksum(getGpsFirmVerBuf, getGpsFirmVerBuf.length);
            getGpsFirmVerBuf[commandIndex++] = 3; // ETX

            return getGpsFirmVerBuf;
        }
    }

    /**
     * Two-byte body: the OEM subtype 10 followed by the request code 0xB6.
     */
    static class GetMslFirmVer{
        public static byte[] createCommand(){
            byte [] getMslFirmVerBuf = new byte[8];

            int commandIndex = 0;
            getMslFirmVerBuf[commandIndex++] = 2; // STX
            getMslFirmVerBuf[commandIndex++] = 0; // length
            // -103 lies within byte range, so the constant fits a byte slot directly and goes on
            // the wire as 0x99.
            getMslFirmVerBuf[commandIndex++] = TYPE_GENERAL_MSG;
            getMslFirmVerBuf[commandIndex++] = 2; // command body size
            getMslFirmVerBuf[commandIndex++] = SUB_TYPE_SPECTRA_OEM_MESSAGE;
            getMslFirmVerBuf[commandIndex++] = (byte)0xB6;
            getMslFirmVerBuf[commandIndex++] = Welvavex.Dcol.buildChecksum(getMslFirmVerBuf, getMslFirmVerBuf.length);
            getMslFirmVerBuf[commandIndex++] = 3; // ETX

            return getMslFirmVerBuf;
        }
    }

    static class GetPower{
        public static byte[] createCommand() {
            byte [] getPowerBuf = new byte[8];

            int commandIndex = 0;
            getPowerBuf[commandIndex++] = 2; // STX
            getPowerBuf[commandIndex++] = 0; // length
            getPowerBuf[commandIndex++] = TYPE_GENERAL_MSG;
            getPowerBuf[commandIndex++] = 2; // command body size
            getPowerBuf[commandIndex++] = SUB_TYPE_SPECTRA_OEM_MESSAGE;
            // 0xAA is 170, the value of SPECTRA_TYPE_GET_POWER.
            getPowerBuf[commandIndex++] = (byte)0xAA;
            getPowerBuf[commandIndex++] = Welvavex.Dcol.buildChecksum(getPowerBuf, getPowerBuf.length);
            getPowerBuf[commandIndex++] = 3; // ETX

            return getPowerBuf;
        }
    }

    /**
     * One-byte body carrying the caller's option code, narrowed to its low 8 bits.
     */
    static class GetOptions{
        public static byte[] createCommand(int command) {
            byte [] command_ = new byte[7];

            int commandIndex = 0;
            command_[commandIndex++] = 2; // STX
            command_[commandIndex++] = 0; // length
            command_[commandIndex++] = TYPE_GETOPT;
            command_[commandIndex++] = 1; // command body size
            command_[commandIndex++] = (byte)command;
            command_[commandIndex++] = Welvavex.Dcol.buildChecksum(command_, command_.length);
            command_[commandIndex++] = 3; // ETX

            return command_;
        }
    }

    /**
     * Empty-body request, built like GetGpsFirmVer but with TYPE_GETIDLE.
     */
    static class GetIdle{
        public static byte[] createCommand(){
            byte [] getIdleCommand = new byte[6];
            final int COMMAND_LENGTH = getIdleCommand.length;

            int commandIndex = 0;
            getIdleCommand[commandIndex++] = 2; // STX
            getIdleCommand[commandIndex++] = 0; // length
            getIdleCommand[commandIndex++] = TYPE_GETIDLE;
            getIdleCommand[commandIndex++] = 0; // command body size
            getIdleCommand[commandIndex++] = Welvavex.Dcol.buildChecksum(getIdleCommand, COMMAND_LENGTH);
            getIdleCommand[commandIndex++] = 3; // ETX

            return getIdleCommand;
        }
    }
    /**
     * Builds a 22-byte frame: a 16-byte body at indices 4..19, the checksum at 20 and ETX at 21.
     */
    static class SetIdle{
        public static byte[] createCommand(final int updateRate, final int expectedPositionError){
            byte [] srtIdleCommand = new byte[22];
            final int COMMAND_LENGTH = srtIdleCommand.length;
            int deltaTRate = 100;
            int updateRateBeforeByteBoolean = 4;

            // Picks the units for the update rate. A multiple of 100 is sent divided by 100 with
            // flag byte 4; anything else is sent as it is with flag 12. So 1000 gives bytes 0x00
            // 0x0A and flag 4, and 250 gives 0x00 0xFA and flag 12.
            if(updateRate % 100 != 0) {
                updateRateBeforeByteBoolean = 12;
                deltaTRate = 1;
            }

            int commandIndex = 0;
            srtIdleCommand[commandIndex++] = 2; // STX
            srtIdleCommand[commandIndex++] = 0; // length
            srtIdleCommand[commandIndex++] = TYPE_SETIDLE;
            srtIdleCommand[commandIndex++] = 16; // command body size
            // The update rate goes high byte first; the value must fit in 16 bits or its upper
            // bits are dropped.
            srtIdleCommand[commandIndex++] = (byte) ((updateRate/deltaTRate >> 8) & 0xFF); // update rate highest byte
            srtIdleCommand[commandIndex++] = (byte) ((updateRate/deltaTRate) & 0xFF); // update rate lowest byte
            srtIdleCommand[commandIndex++] = 10; // DaGPS %
            srtIdleCommand[commandIndex++] = 0; // max HRMS high byte
            srtIdleCommand[commandIndex++] = 0; // max HRMS low byte
            srtIdleCommand[commandIndex++] = (byte) 0xFF; // max VRMS high byte, 0xFF - no limit
            srtIdleCommand[commandIndex++] = (byte)updateRateBeforeByteBoolean; // time of position error is less than x
            // Unlike the update rate, the position error is written low byte first.
            srtIdleCommand[commandIndex++] = (byte) (expectedPositionError & 0xFF); // expected position error low byte
            srtIdleCommand[commandIndex++] = (byte) ((expectedPositionError >> 8) & 0xFF); // expected position error high byte
            srtIdleCommand[commandIndex++] = 0; // expected HRMS low byte
            srtIdleCommand[commandIndex++] = 0; // expected HRMS high byte
            srtIdleCommand[commandIndex++] = 0; // expected VRMS low byte
            // The last four body bytes stay zero to fill out the 16-byte body.
            srtIdleCommand[commandIndex++] = 0;
            srtIdleCommand[commandIndex++] = 0;
            srtIdleCommand[commandIndex++] = 0;
            srtIdleCommand[commandIndex++] = 0;
            srtIdleCommand[commandIndex++] = Welvavex.Dcol.buildChecksum(srtIdleCommand, COMMAND_LENGTH);
            srtIdleCommand[commandIndex++] = 3; // ETX

            return srtIdleCommand;
        }
    }

    /**
     * Start and stop share one layout and differ only in the subtype byte, 8 or 9.
     */
    static class StartStopNamedSession{

        static byte[] createStartSessionCommand(String sessionName) {
            return createCommand(sessionName, SUB_TYPE_START_NAMED_SESSION);
        }

        static byte[] createStopSessionCommand(String sessionName) {
            return createCommand(sessionName, SUB_TYPE_STOP_NAMED_SESSION);
        }

        /**
         * The body is the subtype, the name bytes and a zero terminator: for "S1" the body is 4
         * bytes and the frame 10.
         */
        private static byte[] createCommand(String sessionName, int subCommand){
            final int dcolBodySize = 2 + sessionName.length();
            byte[] startNamedSessionCommand = new byte[4 + dcolBodySize + 2]; // preamble + header + crc + postamble
            int dcolCommandIndex = 0;
            startNamedSessionCommand[dcolCommandIndex++] = 2; // STX
            startNamedSessionCommand[dcolCommandIndex++] = 0; // length
            startNamedSessionCommand[dcolCommandIndex++] = (byte) TYPE_START_SURV;
            startNamedSessionCommand[dcolCommandIndex++] = (byte) dcolBodySize; // dcol body byte length
            startNamedSessionCommand[dcolCommandIndex++] = (byte) subCommand;
            for (int i = 0; i < sessionName.length(); i++)
                startNamedSessionCommand[dcolCommandIndex++] = (byte) sessionName.charAt(i);
            startNamedSessionCommand[dcolCommandIndex++] = (byte) 0;
            // Taken before the last two slots are written, so both still hold 0.
            startNamedSessionCommand[dcolCommandIndex++] = Welvavex.Dcol.buildChecksum(startNamedSessionCommand, startNamedSessionCommand.length);
            startNamedSessionCommand[dcolCommandIndex++] = 3; // ETX
            return startNamedSessionCommand;
        }
    }

    /**
     * NMEA sentence codes passed as the message type to EnableNmeaMessage.
     */
    public static final int TYPE_DTM_NMEA_MESSAGE = 67;
    public static final int TYPE_ZDA_NMEA_MESSAGE = 29;
    public static final int TYPE_RMC_NMEA_MESSAGE = 38;
    public static final int TYPE_GGA_NMEA_MESSAGE = 26;
    public static final int TYPE_GST_NMEA_MESSAGE = 44;
    public static final int TYPE_GSA_NMEA_MESSAGE = 35;
    public static final int TYPE_GSV_NMEA_MESSAGE = 36;
    /**
     * WAAS mode values; SetWaasMode writes the AUTO and OFF values as literals.
     */
    public static final int WAAS_MODE_AUTO = 3;
    public static final int WAAS_MODE_ON = 4;
    public static final int WAAS_MODE_OFF = 0;
    public static final int WAAS_MODE_TRACK_ONLY = 2;
    public static final int WAAS_MODE_TRACK_L1_L5 = 5;
    /**
     * Codes above 127 are kept as negative ints so they fit in a byte; this one is 0xA3.
     */
    public static final int TYPE_WAAS_CONTROL = -93;
    public static final int SUB_TYPE_STOP_NAMED_SESSION = 9;
    public static final int SUB_TYPE_SPECTRA_OEM_MESSAGE = 10;
    public static final int SUB_TYPE_START_NAMED_SESSION = 8;
    public static final int TYPE_GENERAL_MSG = -103;
    public static final int SPECTRA_TYPE_GET_POWER = 170;
    public static final int TYPE_COMMOUT = 73;
    public static final int TYPE_GETOPT = 74;
    public static final int TYPE_START_SURV = 76;
    public static final int TYPE_GETIDLE = 61;
    public static final int TYPE_SETIDLE = 79;
    public static final int TYPE_BREAKREQ = 111;
}
