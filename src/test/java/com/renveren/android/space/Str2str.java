package com.renveren.android.space;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Debian rtklib's str2str as the correction server of a test, on a loopback port: an NTRIP caster
 * (source table and one mount point, Basic auth when a user is given) or a plain TCP server (direct
 * IP). Its input is a TCP server that this class feeds with the bytes the test made, over and over,
 * so that a client gets them whenever it connects.
 */
public class Str2str implements AutoCloseable {

    private final Process process;
    private final Socket input;
    private final Thread feeder;
    private volatile byte[] data = new byte[0];
    private volatile boolean running = true;

    /**
     * A caster serving mount. str2str lists "STR;mount;" and then its own text; that text begins
     * with CR LF here, so the listed lines are strLines (a client skips the bare first line, it has
     * too few fields).
     */
    public static Str2str caster(int port, String userPassword, String mount, String... strLines) throws IOException {
        return new Str2str("ntripc://" + (userPassword == null ? "" : userPassword + "@") + ":" + port + "/" + mount
                + ":\r\n" + String.join("\r\n", strLines));
    }

    public static Str2str tcpServer(int port) throws IOException {
        return new Str2str("tcpsvr://:" + port);
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private Str2str(String out) throws IOException {
        int inPort = freePort();
        process = new ProcessBuilder("str2str", "-in", "tcpsvr://:" + inPort, "-out", out)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        input = connect(inPort);
        feeder = new Thread(() -> {
            try {
                OutputStream out1 = input.getOutputStream();
                while (running) {
                    out1.write(data);
                    out1.flush();
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException e) {
                // closed
            }
        }, "str2str feeder");
        feeder.start();
    }

    private Socket connect(int port) throws IOException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive())
                    throw e;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    /** What every connected client gets from now on, repeated every 200 ms. */
    public void serve(byte[]... frames) {
        data = concat(frames);
    }

    @Override
    public void close() throws Exception {
        running = false;
        feeder.interrupt();
        input.close();
        process.destroy();
        if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS))
            process.destroyForcibly().waitFor();
    }

    /** An RTCM 3 frame: sync, 10-bit length, message type, body, CRC-24Q (spoilt if badCrc). */
    public static byte[] rtcm3(int type, int bodySize, boolean badCrc) {
        byte[] frame = body(bodySize + 6, 3, bodySize, type);
        frame[0] = (byte) 0xD3;
        frame[1] = (byte) (bodySize >> 8);
        frame[2] = (byte) bodySize;
        frame[3] = (byte) (type >> 4);
        frame[4] = (byte) (type << 4);
        int crc = 0;
        for (int i = 0; i < bodySize + 3; i++) {
            crc ^= (frame[i] & 0xFF) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
            }
        }
        if (badCrc)
            crc ^= 1;
        frame[bodySize + 3] = (byte) (crc >> 16);
        frame[bodySize + 4] = (byte) (crc >> 8);
        frame[bodySize + 5] = (byte) crc;
        return frame;
    }

    /** CMR in DCOL framing: STX, status, type 0x93, length, body, byte sum of status..body, ETX. */
    public static byte[] cmr(int bodySize, int seed) {
        byte[] frame = body(bodySize + 6, 4, bodySize, seed);
        frame[0] = 0x02;
        frame[2] = (byte) 0x93;
        frame[3] = (byte) bodySize;
        int sum = 0;
        for (int i = 1; i < bodySize + 4; i++)
            sum += frame[i];
        frame[bodySize + 4] = (byte) sum;
        frame[bodySize + 5] = 0x03;
        return frame;
    }

    /** Body bytes in 0x40..0x6F: no sync, STX, ETX or '$' among them. */
    private static byte[] body(int size, int from, int count, int seed) {
        byte[] frame = new byte[size];
        for (int i = 0; i < count; i++)
            frame[from + i] = (byte) (0x40 + (seed + i) % 0x30);
        return frame;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.write(part, 0, part.length);
        return out.toByteArray();
    }

    public static boolean contains(byte[] stream, byte[] part) {
        for (int i = 0; i + part.length <= stream.length; i++)
            if (Arrays.equals(Arrays.copyOfRange(stream, i, i + part.length), part))
                return true;
        return false;
    }

    /** Whether stream is non-empty and made of whole copies of the given frames only. */
    public static boolean madeOf(byte[] stream, byte[]... frames) {
        int pos = 0;
        next:
        while (pos < stream.length) {
            for (byte[] frame : frames) {
                if (pos + frame.length <= stream.length
                        && Arrays.equals(Arrays.copyOfRange(stream, pos, pos + frame.length), frame)) {
                    pos += frame.length;
                    continue next;
                }
            }
            return false;
        }
        return stream.length > 0;
    }
}
