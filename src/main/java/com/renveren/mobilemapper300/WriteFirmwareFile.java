package com.renveren.mobilemapper300;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a firmware file in portions and sends each in a "$PASHS,FIL,WRT,DAT" frame: the file
 * name, ',', the portion index (4 bytes big-endian), the portion (its length in 2 bytes
 * big-endian, then the data) and the byte sum of those fields. REPEAT sends the last portion
 * again, up to MAX_RETRY_ATTEMPTS times in a row.
 */
class WriteFirmwareFile {

    enum Operation {
        STANDART, // next portion
        REPEAT    // the last portion again
    }

    enum Error {
        NO_ERRORS,
        ERROR_READING_FILE,
        EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS
    }

    private static final int SIZE_PORTION = 1024;
    private static final int MAX_RETRY_ATTEMPTS = 5;
    private static final byte SEPARATOR = ',';

    private final InputStream mStream;
    private final byte[] mName;
    private final int mLengthFile;
    private byte[] mPortion = new byte[0];
    private volatile int mIndexPortion = -1;
    private volatile int mOffset = 0;
    private int mRetryAttempts = 0;

    WriteFirmwareFile(String path) throws FileNotFoundException {
        File file = new File(path);
        mStream = new FileInputStream(file);
        mName = file.getName().getBytes();
        mLengthFile = (int) file.length();
    }

    Error sendPortionFile(Operation operation) {
        if (operation == Operation.REPEAT) {
            if (++mRetryAttempts > MAX_RETRY_ATTEMPTS)
                return Error.EXCEEDED_NUMBER_OF_RETRTY_ATTEMPTS;
        } else {
            mRetryAttempts = 0;
            byte[] data = new byte[SIZE_PORTION];
            int count = 0;
            try {
                int n;
                while (count < SIZE_PORTION && (n = mStream.read(data, count, SIZE_PORTION - count)) > 0)
                    count += n;
            } catch (IOException e) {
                return Error.ERROR_READING_FILE;
            }
            mPortion = new byte[2 + count];
            System.arraycopy(Gps.shortToByteArray((short) count, true), 0, mPortion, 0, 2);
            System.arraycopy(data, 0, mPortion, 2, count);
            mIndexPortion++;
            mOffset += count;
        }
        byte[] pkgNumber = Gps.intToByteArray(mIndexPortion, true);
        byte cs = Gps.getCheckSum(mName, SEPARATOR, pkgNumber, mPortion);
        GpsThread.getListOfGpsCommands().writeDataToFile(mName, SEPARATOR, pkgNumber, mPortion, cs);
        return Error.NO_ERRORS;
    }

    int getIndexPortion() {
        return mIndexPortion;
    }

    int getLengtFile() {
        return mLengthFile;
    }

    boolean isEndFile() {
        return mOffset >= mLengthFile;
    }

    int getOffset() {
        return mOffset;
    }

    void close() {
        try {
            mStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
