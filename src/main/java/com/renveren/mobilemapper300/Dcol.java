/*
 * Pulls complete DCOL frames out of a byte stream. write appends raw bytes to a circular buffer,
 * and getMessage returns at most one frame per call. getMessage peeks before it consumes anything,
 * so a partial frame stays buffered until later writes complete it. A bad frame costs one byte,
 * and the scan then resumes at the next STX.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.nio.BufferUnderflowException;

public class Dcol implements MessageDecoder {

    private final int MSG_SIZE = 261; // TODO: what length should be the buffer for a DCOL message?
    private final int MIN_MSG_SIZE = 6;
    private final byte STX = 0x02;
    private final byte ACK = 0x06;
    private final byte NAK = 0x05;
    private CircularBuffer mBuffer;

    /**
     * The capacity is 1048 bytes or four MTUs, whichever is larger: an mtu of 512 gives 2048, and
     * 100 gives 1048.
     */
    public Dcol(int mtu) {
        int capacity = Math.max(1048, 4*mtu);
        mBuffer = new CircularBuffer(capacity);
    }

    public void write(byte[] data, int nbytes) {
        mBuffer.write(data, nbytes);
    }


    /**
     * Returns the length of the frame copied into out, or 0 when no valid frame is ready; out must
     * hold at least maxSize bytes.
     */
    public int getMessage(byte[] out, int maxSize) {

        try {
            while (mBuffer.peekByte() != STX) mBuffer.readByte();

            if (mBuffer.getSize() < MIN_MSG_SIZE) return 0;

            int bytesPeeked = mBuffer.peek(out, MIN_MSG_SIZE);

            if (bytesPeeked != MIN_MSG_SIZE) return 0;

            // find message size
            int messageByteSize;
            // A type byte of 0x95 marks a two-byte big-endian length with 7 bytes of overhead, so
            // 01 00 gives 263. Otherwise there is one length byte plus 6, so 0x1A gives 32.
            if (out[1+1] == (byte) 0x95) {
                messageByteSize = ((out[2+1] & 0xFF) << 8) | (out[3+1] & 0xFF);
                messageByteSize = 7 + messageByteSize;
            }
            else
                messageByteSize = 6 + (out[2+1] & 0xFF);

            if (messageByteSize < MIN_MSG_SIZE) {
                // Dropping only the STX lets the next call resync on the following STX.
                mBuffer.readByte(); // skip 1 byte
                return 0;
            }

            if (messageByteSize > maxSize) {
                mBuffer.readByte(); // skip 1 byte
                return 0;
            }

            // Nothing is consumed here, so the same frame is tried again after the next write.
            if (messageByteSize > mBuffer.getSize()) return 0; // wait until we have the entire message in the buffer

            bytesPeeked = mBuffer.peek(out, messageByteSize);

            if (bytesPeeked != messageByteSize) return 0;

            // The checksum sits just before ETX.
            final byte expectedCrc = out[messageByteSize - 1 - 1];

            //Last byte must be ETX
            if (out[messageByteSize - 1] != (byte) 0x03) {
                mBuffer.readByte(); // skip 1 byte
                return 0;
            }

            final byte actualCrc = Welvavex.Dcol.buildChecksum(out, messageByteSize);

            if (actualCrc != expectedCrc) {
                Log.d("MM300. Rtcm. Decoder", "DCOL decoder - bad crc");
                mBuffer.readByte();// skip 1 byte
                return 0;
            }

            // Only here are the frame's bytes removed from the buffer.
            int bytesRead = mBuffer.read(out, messageByteSize);
            if (bytesRead != messageByteSize) return 0;

            return messageByteSize;

        }
        catch (BufferUnderflowException e) {
            // An underflow anywhere in the parse is reported as no message.
            return 0;
        }
    }


}
