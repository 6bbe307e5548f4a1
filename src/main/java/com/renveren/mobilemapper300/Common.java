/*
 * Static helpers: one builds a file path in the public Downloads folder using a freshly generated
 * temp-file name, and the other formats the current UTC time of day.
 */
package com.renveren.mobilemapper300;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Common {
    public static String getTmpNameFile()
    {
        String res = "";
        try {

            // createTempFile is used only to obtain a fresh name in the default temp directory.
            // That file is then deleted, and the returned path joins the name to Downloads without
            // creating anything there. On IOException the result is an empty string.
            File outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            outputDir.mkdir();
            File outputFile = File.createTempFile("temp", null);
            res = outputDir.getPath() + "/" + outputFile.getName();
            outputFile.delete();

        } catch (IOException ex) {
        }
        return res;
    }

    /**
     * Uses UTC, not the device time zone. For example, 9 h 5 min 3.007 s gives 09:05:03.007.
     */
    public static String getTimeHourMinSec()
    {
        long date = System.currentTimeMillis();
        Date date_ = new Date(date);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date_);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int seconds = calendar.get(Calendar.SECOND);
        final int milliseconds = calendar.get(Calendar.MILLISECOND);
        return String.format("%02d:%02d:%02d.%03d", hour, minute, seconds, milliseconds);
    }
}
