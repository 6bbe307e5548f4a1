package com.renveren.mobilemapper300;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DCOL framing shared by the command builders, the frame decoder and the correction writers.
 */
class Welvavex {

    static class Dcol {
        /**
         * Byte sum of status, type, length and body: frame[1 .. frameLength-3], leaving out STX,
         * the checksum slot and ETX.
         */
        static byte buildChecksum(byte[] frame, int frameLength) {
            byte checksum = 0;
            for (int i = 1; i < frameLength - 2; i++)
                checksum += frame[i];
            return checksum;
        }
    }

    /**
     * Wraps data in one DCOL frame: 02, 00, type, length, subtype, [command], data, checksum, 03.
     * The type, subtype and command codes are not in the sources; these values are this
     * project's own.
     */
    static class DCOLPacketWriter {

        enum Subtype {
            GPS_OUTPUT(0x01), RTX(0x02);

            final byte code;

            Subtype(int code) {
                this.code = (byte) code;
            }
        }

        enum Command {
            RTCM_BINARY(0x01);

            final byte code;

            Command(int code) {
                this.code = (byte) code;
            }
        }

        private static final byte STX = 0x02;
        private static final byte ETX = 0x03;
        private static final byte TYPE = (byte) 0x98;
        private static final int MAX_FRAME_BODY = 255; // one length byte

        private final Subtype mSubtype;
        private final Command mCommand;
        private final byte[] mBody = new byte[MAX_FRAME_BODY];
        private int mBodySize = 0;

        DCOLPacketWriter(Subtype subtype, Command command) {
            mSubtype = subtype;
            mCommand = command;
        }

        private int getHeaderSize() {
            return mCommand == null ? 1 : 2;
        }

        int getMaxBodySize() {
            return MAX_FRAME_BODY - getHeaderSize();
        }

        void setBody(byte[] data, int count) {
            System.arraycopy(data, 0, mBody, 0, count);
            mBodySize = count;
        }

        /**
         * Writes the whole frame at once and returns its length.
         */
        int copyTo(OutputStream out) throws IOException {
            int length = getHeaderSize() + mBodySize;
            byte[] frame = new byte[length + 6];
            int index = 0;
            frame[index++] = STX;
            frame[index++] = 0;
            frame[index++] = TYPE;
            frame[index++] = (byte) length;
            frame[index++] = mSubtype.code;
            if (mCommand != null)
                frame[index++] = mCommand.code;
            System.arraycopy(mBody, 0, frame, index, mBodySize);
            index += mBodySize;
            frame[index++] = Dcol.buildChecksum(frame, frame.length);
            frame[index] = ETX;
            synchronized (out) {
                out.write(frame);
            }
            return frame.length;
        }
    }
}
