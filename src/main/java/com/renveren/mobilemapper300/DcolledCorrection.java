/*
 * Repacks correction data. Incoming bytes go to a decoder, and each complete message it yields is
 * split into chunks no longer than the encoder's maximum body. Each chunk is wrapped by the
 * encoder and written to the output stream, and write returns the total byte count the encoder
 * reports.
 */
package com.renveren.mobilemapper300;

import java.io.IOException;
import java.io.OutputStream;

class DcolledCorrection implements Correction {

    private byte[] mBuffer;
    private final OutputStream mWriter;
    private Welvavex.DCOLPacketWriter mEncoder;
    /**
     * Upper bound passed to the decoder; it must not exceed the 1024 bytes of mBuffer.
     */
    private int mSize = 1024;
    private MessageDecoder mDecoder;

    DcolledCorrection(MessageDecoder decoder, Welvavex.DCOLPacketWriter encoder, OutputStream writer) {
        mWriter = writer;
        mBuffer = new byte[1024];
        mDecoder = decoder;
        mEncoder = encoder;
    }

    @Override
    public int write(byte[] correction, int size) throws IOException {

        mDecoder.write(correction, size);

        // One write may complete zero, one or several messages, hence the loop.
        int messageSize = mDecoder.getMessage(mBuffer, mSize);

        int nbytesTot = 0;

        while (messageSize > 0) {

            int sendOnMaxBodySize = mEncoder.getMaxBodySize();

            int nbytesSent = 0;
            while (nbytesSent < messageSize) {

                // A 300-byte message with a max body of 128 goes out as 128, 128 and 44; the max
                // body must be positive for the loop to advance.
                int nbytes = Math.min(sendOnMaxBodySize, messageSize - nbytesSent);
                mEncoder.setBody(mBuffer, nbytes);
                nbytesTot += mEncoder.copyTo(mWriter);
                nbytesSent += nbytes;


                if (nbytesSent < messageSize) {
                    // setBody gets only the array and a count, so the unsent tail is moved to
                    // index 0 for the next chunk; after the first 128 of 300 bytes, 172 bytes
                    // shift.
                    System.arraycopy(mBuffer, nbytes, mBuffer, 0, messageSize - nbytesSent);
                }


            }


            messageSize = mDecoder.getMessage(mBuffer, mSize);
        }
        return nbytesTot;
    }

}
