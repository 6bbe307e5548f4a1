/*
 * Decides how correction data from an NTRIP caster is forwarded to the receiver output stream, and
 * sends receiver setup frames. configureReceiver picks fixed byte frames from the STR record's
 * format and mountpoint. getCorrectionHandler either returns an RTX handler at once or feeds
 * received bytes to RTCM 3, CMR and RTCM 2 splitters until one recognizes them. Both methods use
 * the server and STR record given to the constructor.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * Autodetects what format of corrections is the current data being broadcasted in.
 */
class CorrectionFactory {
    private String mServer;
    private Ntrip.STRRecord mStrRecord;

    private final String TAG = "MM300. Ntrip. Detector";
    /**
     * RTX is recognized only for this exact server name together with one of the two mountpoints
     * below.
     */
    private final String RTX_SERVER = "www.welvavexRTX.net";
    private final String RTX_MOUNTPOINT_IP = "RTXIP";
    private final String RTX_MOUNTPOINT_EU = "RTXEU";

    public CorrectionFactory(String server, Ntrip.STRRecord strRecord) {
        this.mServer = server;
        this.mStrRecord = strRecord;
    }

    /**
     * A null STR record never counts as RTX, and the mountpoint comparison is exact and
     * case-sensitive.
     */
    private boolean isRtx() {
        return mServer.equals(RTX_SERVER) && mStrRecord != null && (mStrRecord.getMountpoint().equals(RTX_MOUNTPOINT_IP) || mStrRecord.getMountpoint().equals(RTX_MOUNTPOINT_EU));
    }

    /**
     * Does nothing without an STR record. The frames are written unchanged; which ones are sent
     * depends on the format string and the mountpoint.
     */
    public void configureReceiver(OutputStream send) throws IOException {

        if (mStrRecord == null) return;
        byte[] RTCMheader = {0x02,0x00,0x4E,0x0A,0x01,0x05,0x01,0x00,(byte)0xFF,(byte)0xFF,(byte)0xFF,0x00,0x01,(byte)0xB8,0x15,0x03};
        byte[] RTCMmountV = {0x02,0x00,0x4E,0x09,0x02,0x05,0x02,0x00,0x00,0x00,0x00,0x00,0x00,0x60,0x03};
        byte[] RTCMmountFr = {0x02,0x00,0x4E,0x09,0x02,0x05,0x02,0x00,0x00,0x00,0x00,0x00,0x00,0x60,0x03};
        byte[] RTCMfooter = {0x02,0x00,0x49,0x06,0x02,0x01,0x05,0x00,0x01,0x00,0x58,0x03};
        byte[] CMRheader = {0x02,0x00,0x52,0x0A,0x01,0x00,0x00,0x02,0x01,(byte)0xFF,(byte)0xFF,0x00,0x01,(byte)0xB8,0x17,0x03};
        byte[] CMRmountV = {0x02,0x00,0x52,0x09,0x02,0x00,0x02,0x00,0x00,0x00,0x00,0x00,0x00,0x5F,0x03};
        byte[] CMRfooter = { 0x02, 0x00, 0x49, 0x06, 0x02, 0x01, 0x17, 0x00, 0x01, 0x00, 0x6A, 0x03 };
        byte[] RTXSend = {0x02,0x00,0x52,0x08,0x01,0x04,0x00,0x02,0x01,0x00,0x00,0x00,0x62,0x03};
        String Mountpoint = mStrRecord.getMountpoint();
        String Format	 =	mStrRecord.getFormat();
        String MountUpperCase = Mountpoint.toUpperCase();
        // Locking the stream keeps these frames together against other writers that synchronize on
        // the same object.
        synchronized (send) {
            // Format is checked for RTCM first, then CMR. Any other format sends the RTX frame
            // only when isRtx() holds; otherwise nothing is sent.
            if (Format.contains("RTCM")) {
                send.write(RTCMheader);
                // Only network stations get a middle frame. IMAX is matched in any case, while
                // VRS, SAPOS and FKP are matched only as written; a network mountpoint matching
                // none of them gets just the header and footer.
                if (mStrRecord.isNetworkStation() == true) {
                    if (MountUpperCase.contains("IMAX") ){
                        send.write(RTCMmountV);
                    } else {
                        if (Mountpoint.contains("VRS")) {
                            send.write(RTCMmountV);
                        } else {
                            if (Mountpoint.contains("SAPOS") || Mountpoint.contains("FKP")) {
                                send.write(RTCMmountFr);
                            }
                        }
                    }
                }
                send.write(RTCMfooter);
            } else {
                if (Format.contains("CMR")) {
                    send.write(CMRheader);
                    // For CMR, only a VRS network mountpoint adds the middle frame.
                    if (mStrRecord.isNetworkStation()==true) {
                        if (Mountpoint.contains("VRS")) {
                            send.write(CMRmountV);
                        }
                    }
                    send.write(CMRfooter);
                } else{
                    if (isRtx()) {
                        send.write(RTXSend);
                        Log.d(TAG, "RTKCTRL rtx command has been sent");
                    }
                }
            }
        }
    }

    /**
     * buffer holds the first len bytes already read from the caster. receive supplies more bytes
     * while probing, and send receives the forwarded data.
     */
    public Correction getCorrectionHandler(byte[] buffer, int len, InputStream receive, OutputStream send) throws IOException {

        // The PROMARK700 device type switches RTX to RtxCorrection and RTCM 3 to the
        // DcolledCorrection handler.
        ListOfGpsCommands command = GpsThread.getListOfGpsCommands();
        boolean IS700 = false;
        if (command != null && command.getDeviceType() == ListOfGpsCommands.DeviceType.PROMARK700)
        {
            IS700 = true;
        }
        if (isRtx()) {
            Log.d(TAG, "RTX has been detected");
            if (IS700) {
                // The first chunk is forwarded at once, since RTX needs no detection.
                Correction corrections =  new RtxCorrection(send);
                corrections.write(buffer, len);
                return corrections;
            }
            else {
                Correction corrections =  new SimpleCorrection(send);
                corrections.write(buffer, len);
                return corrections;
            }

        } else {
            final int BUFFER_SIZE = 1024;
            byte[] BUFFER = new byte[BUFFER_SIZE];
            int READ = 0;
            // len must not exceed 1024, the probe buffer size, or arraycopy throws.
            System.arraycopy( buffer, 0, BUFFER, 0, len );
            // Default result when no parser recognizes the data within the probe limit.
            Correction corrections = new SimpleCorrection(send);
            Welvavex.DCOLPacketWriter mDcolWriter  = new Welvavex.DCOLPacketWriter( Welvavex.DCOLPacketWriter.Subtype.GPS_OUTPUT,
                    Welvavex.DCOLPacketWriter.Command.RTCM_BINARY );

            Correction rtcm_3;

            if (IS700) {
                rtcm_3 = new DcolledCorrection(new Rtcm3(BUFFER_SIZE), mDcolWriter, send);
            }
            else rtcm_3 =  new SplitterCorrection(new Rtcm3(BUFFER_SIZE),send);

            Correction cmr =  new SplitterCorrection(new Dcol(BUFFER_SIZE),send);
            Correction rtcm2 =  new SplitterCorrection(new Rtcm2(BUFFER_SIZE),send);

            Log.d(TAG, "Detecting NTRIP stream");

            // reading loop
            while (len != -1) {

                if (len > 0) {
                    // The same chunk is offered to each parser in this order, and the first that
                    // returns a positive count wins, so RTCM 3 takes precedence over CMR and RTCM
                    // 2.
                    if (rtcm_3.write(BUFFER, len) > 0) {
                        Log.d(TAG, "RTCM 3 detected");
                        corrections = rtcm_3;
                        break;
                    } else if (cmr.write(BUFFER, len) > 0) {
                        Log.d(TAG, "CMR detected");
                        corrections = cmr;
                        break;
                    } else if (rtcm2.write(BUFFER, len) > 0) {
                        Log.d(TAG, "RTCM2 detected");
                        corrections = rtcm2;
                        break;
                    }
                }
                // READ counts all bytes probed. For example, chunks of 300 then 800 bytes give
                // 300, another read, then 1100, which stops probing and returns SimpleCorrection.
                READ = READ + len;
                if ( READ < BUFFER_SIZE)
                {
                    // Each read replaces the buffer, so every probe sees only the newest chunk,
                    // not earlier bytes.
                    len = receive.read(BUFFER, 0, BUFFER_SIZE);
                    // End of stream during detection is reported as a SocketException instead of
                    // returning a handler.
                    if (len == -1)
                        throw new SocketException("End of stream reached");
                    Log.d(TAG, String.format("Read: %d bytes from NTRIP caster", len));
                } else break;
            }

            Log.d(TAG, "End of NTRIP stream detection");

            return corrections;
        }
    }
}
