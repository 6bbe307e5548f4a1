/*
 * Tests how CorrectionFactory passes caster data on to a receiver, for three stream types named in
 * STR records. feed copies the reading loop: the first block, caster reply included, goes to
 * getCorrectionHandler, and each later read goes to the handler it returned. decodeDcol splits
 * what reached the receiver into frames, feeding the Dcol decoder 256 bytes at a time, and asserts
 * every byte was taken up. The RTCM 3 and RTX tests set the static Promark 700 command list first
 * and tearDown clears it; the CMR test runs without one.
 */
package com.renveren.mobilemapper300;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import com.renveren.android.space.Str2str;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Correction streams from a caster through CorrectionFactory, driven the way RtcmThread drives
 * it: the first block (caster reply included) goes to getCorrectionHandler, later reads to the
 * handler it returns. What reaches the receiver is read back with the Dcol decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DcolCorrectionTest {

    /**
     * The reply leads the first block in the RTCM 3 and CMR tests; the RTX test sends raw data
     * with no reply.
     */
    private static final byte[] CASTER_REPLY = "ICY 200 OK\r\n\r\n".getBytes();
    /**
     * The three STR records differ in mountpoint and format field (RTCM 3, CMR+, CMRx), which is
     * what CorrectionFactory receives to choose a handler.
     */
    private static final String STR_RTCM3 = "STR;MNT1;MNT1;RTCM 3;1004(1);2;GPS;NET;DEU;50.0;8.0;0;0;sNTRIP;none;B;N;2400;";
    private static final String STR_CMR = "STR;MNT2;MNT2;CMR+;0(1);2;GPS;NET;DEU;50.0;8.0;0;0;sNTRIP;none;B;N;2400;";
    private static final String STR_RTX = "STR;RTXIP;RTXIP;CMRx;0(1);2;GPS;NET;DEU;50.0;8.0;0;0;sNTRIP;none;B;N;2400;";

    @After
    public void tearDown() {
        // The command list is static, so it is cleared after each test to keep one test's list
        // from reaching the next.
        GpsThread.mListOfGpsCommands = null;
    }

    @Test
    public void promark700Rtcm3StreamReachesReceiverAsDcolFrames() throws IOException {
        GpsThread.mListOfGpsCommands = new ListOfPromark700Commands(null);
        ByteArrayOutputStream rtcm = new ByteArrayOutputStream();
        // Five RTCM 3 frames of message types 1004 to 1008 with these body sizes make up the
        // stream.
        int[] bodySizes = {19, 300, 700, 120, 45};
        for (int i = 0; i < bodySizes.length; i++)
            rtcm.write(Str2str.rtcm3(1004 + i, bodySizes[i], false));
        byte[] stream = rtcm.toByteArray();

        ByteArrayOutputStream receiver = new ByteArrayOutputStream();
        CorrectionFactory cf = new CorrectionFactory("caster.local", new Ntrip.STRRecord(STR_RTCM3));
        // configureReceiver writes into the same stream that collects the correction output.
        cf.configureReceiver(receiver);
        // the first block ends inside the first frame
        feed(cf, Str2str.concat(CASTER_REPLY, Arrays.copyOf(stream, 10)),
                new ByteArrayInputStream(stream, 10, stream.length - 10), 97, receiver);

        // The first two frames have 0x4E and 0x49 at byte 2 and are not compared with the stream;
        // only frames from the third on carry it.
        List<byte[]> frames = decodeDcol(receiver.toByteArray());
        assertEquals(0x4E, frames.get(0)[2] & 0xFF);
        assertEquals(0x49, frames.get(1)[2] & 0xFF);
        Welvavex.DCOLPacketWriter writer = new Welvavex.DCOLPacketWriter(
                Welvavex.DCOLPacketWriter.Subtype.GPS_OUTPUT, Welvavex.DCOLPacketWriter.Command.RTCM_BINARY);
        ByteArrayOutputStream carried = new ByteArrayOutputStream();
        for (byte[] frame : frames.subList(2, frames.size())) {
            assertEquals(Welvavex.DCOLPacketWriter.Subtype.GPS_OUTPUT.code, frame[4]);
            assertEquals(Welvavex.DCOLPacketWriter.Command.RTCM_BINARY.code, frame[5]);
            // For RTCM_BINARY frames the length byte at offset 3 minus 2 gives the data size; for
            // example 202 means 200 data bytes starting at offset 6.
            int dataSize = (frame[3] & 0xFF) - 2;
            assertTrue(dataSize <= writer.getMaxBodySize());
            carried.write(frame, 6, dataSize);
        }
        // The data carried in the frames, joined in order, must equal the original stream, so
        // nothing is lost, reordered or added.
        assertArrayEquals(stream, carried.toByteArray());
    }

    @Test
    public void cmrFrameWithBadChecksumIsNotPassedOn() throws IOException {
        byte[] a = Str2str.cmr(20, 0);
        byte[] b = Str2str.cmr(25, 1);
        // Changing one byte near the end of frame b makes its checksum fail.
        b[b.length - 2]++;
        byte[] c = Str2str.cmr(30, 2);

        ByteArrayOutputStream receiver = new ByteArrayOutputStream();
        CorrectionFactory cf = new CorrectionFactory("caster.local", new Ntrip.STRRecord(STR_CMR));
        // Frames a and b come in the first block after the caster reply, and c comes through the
        // reader.
        feed(cf, Str2str.concat(CASTER_REPLY, Str2str.concat(a, b)), new ByteArrayInputStream(c), 1024, receiver);

        // The output is exactly a followed by c: the bad frame is dropped, and CMR goes out
        // without DCOL wrapping.
        assertArrayEquals(Str2str.concat(a, c), receiver.toByteArray());
    }

    @Test
    public void rtxStreamGoesOutInFramesOfAtMost240Bytes() throws IOException {
        GpsThread.mListOfGpsCommands = new ListOfPromark700Commands(null);
        byte[] stream = new byte[800];
        new Random(7).nextBytes(stream);

        ByteArrayOutputStream receiver = new ByteArrayOutputStream();
        CorrectionFactory cf = new CorrectionFactory("www.welvavexRTX.net", new Ntrip.STRRecord(STR_RTX));
        // The first 500 bytes go in the first block, and the remaining 300 come through the reader
        // in one read.
        feed(cf, Arrays.copyOf(stream, 500), new ByteArrayInputStream(stream, 500, 300), 1024, receiver);

        List<Integer> sizes = new ArrayList<>();
        ByteArrayOutputStream carried = new ByteArrayOutputStream();
        for (byte[] frame : decodeDcol(receiver.toByteArray())) {
            assertEquals(Welvavex.DCOLPacketWriter.Subtype.RTX.code, frame[4]);
            // For RTX frames the length byte minus 1 gives the data size, and the data starts at
            // offset 5.
            int dataSize = (frame[3] & 0xFF) - 1;
            sizes.add(dataSize);
            for (int i = 0; i < dataSize; i++)
                carried.write(~frame[5 + i]);
        }
        // The first 500 bytes give 240, 240 and 20, and the next 300 give 240 and 60, so each
        // block is split on its own with nothing carried across.
        assertEquals(Arrays.asList(240, 240, 20, 240, 60), sizes);
        assertArrayEquals(stream, carried.toByteArray());
    }

    /**
     * As RtcmThread: the first block to getCorrectionHandler, then each read of at most 1024
     * bytes to the handler. The caster's reads come in pieces of at most maxRead bytes.
     */
    private static void feed(CorrectionFactory cf, byte[] first, InputStream caster, final int maxRead,
                             ByteArrayOutputStream receiver) throws IOException {
        InputStream reader = new FilterInputStream(caster) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read is capped at maxRead bytes whatever the caller asks for.
                return super.read(b, off, Math.min(len, maxRead));
            }
        };
        byte[] dataBuf = new byte[1024];
        // The first block is copied into the 1024-byte buffer, so first must not be longer than
        // 1024 bytes or arraycopy throws.
        System.arraycopy(first, 0, dataBuf, 0, first.length);
        // The handler chosen from the first block receives every later read, and the same buffer
        // is reused for those reads.
        Correction handler = cf.getCorrectionHandler(dataBuf, first.length, reader, receiver);
        int len;
        // The loop ends when the caster stream returns -1.
        while ((len = reader.read(dataBuf, 0, 1024)) != -1)
            handler.write(dataBuf, len);
    }

    /**
     * Every frame the decoder accepts; the whole stream must be taken up by them.
     */
    private static List<byte[]> decodeDcol(byte[] stream) {
        Dcol dcol = new Dcol(1024);
        List<byte[]> frames = new ArrayList<>();
        byte[] out = new byte[1024];
        int accepted = 0;
        // Feeding 256 bytes at a time makes frames span several write calls, so the decoder has to
        // join them.
        for (int pos = 0; pos < stream.length; pos += 256) {
            int n = Math.min(256, stream.length - pos);
            dcol.write(Arrays.copyOfRange(stream, pos, pos + n), n);
            int size;
            // Frames are drained after each write until getMessage returns 0 or less.
            while ((size = dcol.getMessage(out, out.length)) > 0) {
                frames.add(Arrays.copyOf(out, size));
                accepted += size;
            }
        }
        // Any byte the decoder skipped or left pending makes the accepted total fall short and
        // fails here.
        assertEquals(stream.length, accepted);
        return frames;
    }

}
