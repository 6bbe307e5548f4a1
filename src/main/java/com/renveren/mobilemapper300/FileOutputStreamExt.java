/*
 * Appends bytes and text to a file under the public Downloads directory, buffering raw bytes 512
 * at a time. open picks a file name by type and opens it in append mode; the write methods are
 * ignored until then. close flushes the buffer and resets the state so open can run again. Each
 * method that touches the stream or buffer locks on the instance, so calls from several threads
 * keep their bytes whole.
 */
package com.renveren.mobilemapper300;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class FileOutputStreamExt {

    private static final int LENGTH_BUFFER = 512;
    private static final String TAG = "FileOutputStreamExt";
    private static final String CANNOT_WRITE_DATA = "Cannot write data\n";
    private FileOutputStream mFileOutputStream;
    /**
     * Holds raw bytes until 512 accumulate; mCountBytes is the fill level.
     */
    private byte[] mBuffer = new byte[LENGTH_BUFFER];
    private int mCountBytes = 0;
    /**
     * Empty when no file is open or after close.
     */
    private String mFullNameFile = "";

    public FileOutputStreamExt() {
    }

    public enum TypeOutputFile {
        ATL,
        NMEA,
        LOG
    }

    /**
     * Finds the first unused name "Gmbtw" + suffix + year.day in Downloads. It tries suffixes a to
     * z, then za to zz, then zza onward. The %2d and %3d fields pad with spaces, not zeros, so
     * year 7 and day 45 give " 7. 45". Each candidate is also left in mFullNameFile.
     */
    private String getNameGfile() {
        final String ALPHABIT = "abcdefghijklmnopqrstuvwxyz";
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath().toString();
        long milliseconds = System.currentTimeMillis();
        Date dt = new Date(milliseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        int year = calendar.get(Calendar.YEAR) % 100;
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        String index1 = "";
        String index2;
        while (true) {
            index2 = "";
            for (int i = 0; i < ALPHABIT.length(); i++) {
                index2 = index1 + ALPHABIT.charAt(i);
                String nameFile = "Gmbtw" + index2 + String.format("%2d.%3d", year, day);
                mFullNameFile = path + "/" + nameFile;
                File file = new File(mFullNameFile);
                if (file.exists() == false)
                    return mFullNameFile;
            }
            // The prefix grows by one 'z' once all 26 tails at the current length exist.
            index1 = index1 + 'z';
        }
    }

    /**
     * Builds a path for the given type in a subfolder of Downloads named after the description. It
     * falls back to Downloads itself when that folder can neither be made nor already exists.
     */
    private String createNameFile(TypeOutputFile type) {
        String autoName = "";
        String description = "";
        if (type == TypeOutputFile.ATL) {
            autoName = "ATL_";
            description = "ATL Data";
        } else if (type == TypeOutputFile.NMEA) {
            autoName = "NMEA";
            description = "NMEA Data";
        } else if (type == TypeOutputFile.LOG) {
            autoName = "SPace_log.txt";
            description = "Log Data";
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath().toString();
        long milliseconds = System.currentTimeMillis();
        String dirName = path + File.separator + description;
        File dirObj = new File(dirName);
        // mkdir returns false when the folder already exists, hence the isDirectory check.
        if (dirObj.mkdir() || dirObj.isDirectory()) {
            path = dirName;
        }
        while (true) {
            Date dt = new Date(milliseconds);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            int year = calendar.get(Calendar.YEAR) % 100;
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            // The name is the prefix plus yyMMdd_HHmmss and ".log"; hour 9, minute 5 and second 3
            // give the tail "_090503.log". The prefix becomes part of the format string, so it
            // must contain no '%'.
            String nameFile = String.format(autoName + "%02d%02d%02d_%02d%02d%02d.log",
                    year, month, day, hour, minute, second);
            // LOG uses one fixed name and returns it even if the file exists; since open appends,
            // that log keeps growing across runs.
            if (type == TypeOutputFile.LOG)
                nameFile = autoName;

            String fullNameFile = path + "/" + nameFile;
            File file = new File(fullNameFile);
            if (type == TypeOutputFile.LOG || file.exists() == false)
                return fullNameFile;
            // A taken name moves the timestamp one second forward and tries again.
            milliseconds += 1000;
        }
    }

    /**
     * Returns true at once if a file is already open, ignoring type. On failure it returns false,
     * with the stream null but mFullNameFile holding the name that failed.
     */
    public boolean open(TypeOutputFile type) {
        Log.d(TAG, "Open");
        boolean res = true;
        synchronized (this) {
            if (mFileOutputStream != null)
                return true;
            mFullNameFile = createNameFile(type);

            try {
                // true opens in append mode, so existing content is kept.
                mFileOutputStream = new FileOutputStream(mFullNameFile, true);
                Log.d(TAG, "Open file " + mFullNameFile);

            } catch (FileNotFoundException e) {
                Log.d(TAG, "Cannot open file" + mFullNameFile + '\n');
                res = false;
            }
            mCountBytes = 0;
        }
        return res;
    }

    /**
     * Stores the low 8 bits of data and writes the buffer out once it reaches 512 bytes.
     */
    public void write(int data) {
        synchronized (this) {
            if (mFileOutputStream == null)
                return;
            if (mCountBytes < LENGTH_BUFFER)
                mBuffer[mCountBytes++] = (byte) data;
            try {
                if (mCountBytes == mBuffer.length) {
                    // The count is reset before the write, so after an IOException the buffered
                    // bytes are not retried.
                    mCountBytes = 0;
                    mFileOutputStream.write(mBuffer);
                }
            } catch (IOException e) {
                Log.d(TAG, CANNOT_WRITE_DATA);
            }
        }
    }

    /**
     * Data that fits is buffered. Otherwise the buffer is written first and then the data
     * directly, which keeps the order: with 500 bytes buffered, 20 more exceed 512, so 500 go out
     * and then 20.
     */
    public void write(byte[] data, int start, int count) {
        synchronized (this) {
            if (mFileOutputStream == null)
                return;
            if (mCountBytes + count <= LENGTH_BUFFER) {
                for (int i = 0; i < count; i++)
                    mBuffer[mCountBytes++] = data[start + i];
                try {
                    if (mCountBytes == mBuffer.length) {
                        mCountBytes = 0;
                        mFileOutputStream.write(mBuffer);
                    }
                } catch (IOException e) {
                    Log.d(TAG, CANNOT_WRITE_DATA);
                }
            } else {
                try {
                    if (mCountBytes > 0)
                        mFileOutputStream.write(mBuffer, 0, mCountBytes);
                    mFileOutputStream.write(data, start, count);
                } catch (IOException e) {
                    Log.d(TAG, CANNOT_WRITE_DATA);
                }
                mCountBytes = 0;
            }
        }
    }

    /**
     * Text bypasses the buffer. Pending bytes are written first so the order holds, and the string
     * is encoded with the platform default charset.
     */
    public void write(String str) {
        synchronized (this) {
            try {
                if (mFileOutputStream != null) {
                    if (mCountBytes > 0)
                        mFileOutputStream.write(mBuffer, 0, mCountBytes);
                    mCountBytes = 0;
                    byte[] bytes = str.getBytes();
                    mFileOutputStream.write(bytes, 0, bytes.length);
                }
            } catch (IOException e) {
                Log.d(TAG, CANNOT_WRITE_DATA);
            }
        }
    }

    /**
     * Flushes any buffered bytes and closes the file. It also clears the name, so getFullNameFile
     * returns "" and open may be called again.
     */
    public void close() {
        Log.d(TAG, "Close");
        synchronized (this) {
            if (mFileOutputStream != null) {
                try {
                    if (mCountBytes > 0)
                        mFileOutputStream.write(mBuffer, 0, mCountBytes);
                } catch (IOException e) {
                    Log.d(TAG, CANNOT_WRITE_DATA);
                }
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "Cannot close file\n");
                }
                mFileOutputStream = null;
                mCountBytes = 0;
                mFullNameFile = "";
            }

        }
    }

    public String getFullNameFile() {
        return mFullNameFile;
    }
}
