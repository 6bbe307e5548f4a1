/*
 * Creates the target file up front. Each add writes one chunk through the stream's channel at its
 * given offset, looping until every byte is taken, then records the end position and counts the
 * chunk. A failed write closes the stream and rethrows, and a last chunk closes it and sets the
 * end flag.
 */
package com.renveren.mobilemapper300;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Writes the chunks of an ATL log from the receiver into a local file, each at its own offset.
 * The file is closed after the last chunk.
 */
class TransferAtlLog {

    private final FileOutputStream mStream;
    private final FileChannel mChannel;
    private final int mSizeTransmittingFile;
    private int mCurrentOffset = 0;
    private int mIndexMessage = 0;
    /**
     * Volatile so that a thread polling isEndFile sees the flag once it is set.
     */
    private volatile boolean mEndFile = false;

    TransferAtlLog(String fullPathFileName, int sizeFile) throws FileNotFoundException {
        mStream = new FileOutputStream(fullPathFileName);
        mChannel = mStream.getChannel();
        mSizeTransmittingFile = sizeFile;
    }

    void add(byte[] msg, int start, int len, boolean last, int offset) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(msg, start, len);
        // Absolute write: 512 bytes at offset 1024 land at 1024..1535 whatever came before,
        // leaving 1536 for mCurrentOffset.
        int position = offset;
        try {
            while (data.hasRemaining())
                position += mChannel.write(data, position);
        } catch (IOException e) {
            try {
                mStream.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        mCurrentOffset = position;
        mIndexMessage++;
        if (last) {
            mStream.close();
            mEndFile = true;
        }
    }

    int getCurrentOffset() {
        return mCurrentOffset;
    }

    int getSizeTransmittingFile() {
        return mSizeTransmittingFile;
    }

    int getIndexMessage() {
        return mIndexMessage;
    }

    boolean isEndFile() {
        return mEndFile;
    }
}
