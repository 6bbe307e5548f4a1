/*
 * Collects incoming bytes one at a time into a 50-byte block and passes each full block to the
 * inherited write(). That write() runs an Rtcm3 splitter of capacity 4096 and sends its results to
 * the output stream given to the constructor. addDataDecoder is the per-byte entry point, and
 * flushData pushes out a partly filled block.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class AtomDecoder extends SplitterCorrection
{
    static final int MESSAGE_LENGTH = 50;
    public static final String TAG = "AtomDecoder";

    private byte[] mMessage = new byte[MESSAGE_LENGTH];
    private int mCountBytesMessage = 0;

    private boolean DBG = false;

    AtomDecoder(OutputStream out) {
        super(new Rtcm3(4096),out);
        mCountBytesMessage = 0;
    }
    /**
     * Returns nonzero only on the call that completes a block, passing on write()'s result. For
     * example, calls 1 to 49 return 0, and call 50 returns what the splitter reports for those 50
     * bytes.
     */
    int addDataDecoder(int  newData) {
        int bytesDecoded = 0;
        if (mCountBytesMessage < mMessage.length) {
            mMessage[mCountBytesMessage++] = (byte) newData;
        }
        if (mCountBytesMessage == mMessage.length) {
            try {
                // The count is reset before write, so a thrown IOException, which is ignored,
                // drops the block instead of leaving the buffer full.
                mCountBytesMessage = 0;
                bytesDecoded = write(mMessage, mMessage.length);
                if (DBG) Log.d(TAG, String.format("Decode bytes %d", bytesDecoded));
            } catch (IOException ignore) {
            }
        }
        return bytesDecoded;
    }
    void flushData() {
        Log.d(TAG, "flushData");
        // Writes only the bytes collected so far. The count is cleared only if write succeeds, so
        // after a failed flush those bytes stay in front of the next ones.
        if (mCountBytesMessage > 0) {
            try {
                write(mMessage, mCountBytesMessage);
                mCountBytesMessage = 0;
            } catch (IOException ignore) {
            }
        }
    }
}
