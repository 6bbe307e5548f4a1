/*
 * Writes log lines to one file shared by the whole process. All state is static, and getInstance
 * lazily creates one shared object under the class lock, which every method also takes. open
 * creates the stream only if the folder named by mDir exists under the public Downloads folder, so
 * logging turns on only when that folder is present. writeLog prefixes each message with the time
 * and tag and drops it while closed. close resets the writer so that open can run again.
 */
package com.renveren.mobilemapper300;

import android.os.Environment;

import java.io.File;

public class LogWriter {
    public static LogWriter mLogWriter;
    private static FileOutputStreamExt mLogStream;
    private static boolean mFlagOpen = false;
    private static String mDir = "$KeyCreateSpaceLog$";

    public static LogWriter getInstance()
    {
        synchronized (LogWriter.class ) {
            if (mLogWriter == null) {
                mLogWriter = new LogWriter();
            }

            return mLogWriter;
        }
    }

    public void writeLog( String tag, String msg )
    {
        synchronized (LogWriter.class ) {
            if( (mFlagOpen == true) && (mLogStream != null) ) {
                // Format is time:tag:msg; for example, tag BT with message up is written as the
                // time followed by :BT:up, and no line separator is added here.
                mLogStream.write(Common.getTimeHourMinSec() + ":"+ tag + ":" + msg);
            }
        }
    }

    public void close()
    {
        synchronized (LogWriter.class ) {
            if( mLogStream != null) {
                mLogStream.close();
            }

            mLogStream = null;
            mFlagOpen = false;
        }
    }

    public void open()
    {
        synchronized (LogWriter.class ) {
            if( checkDir() == true) {
                mLogStream = new FileOutputStreamExt();
                // mFlagOpen takes the result of open, so a failed open keeps writeLog silent even
                // though mLogStream is set.
                mFlagOpen = mLogStream.open(FileOutputStreamExt.TypeOutputFile.LOG);
            }
            else
            {
                mLogStream = null;
                mFlagOpen = false;
            }
        }
    }

    public boolean getFileOpen( )
    {
        synchronized (LogWriter.class) {
            return mFlagOpen;
        }
    }

    /**
     * Only checks that the path is an existing directory and never creates it, so a missing folder
     * keeps logging off.
     */
    private static boolean checkDir()
    {
        boolean retVal = false;

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +
                File.separator + mDir + File.separator ;

        File dir = new File( path );

        if( dir.isDirectory() == true )
        {
            retVal = true;
        }

        return retVal;
    }
}
