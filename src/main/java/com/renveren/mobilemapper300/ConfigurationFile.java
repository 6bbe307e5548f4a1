/*
 * Writes small text files into the public Downloads folder from a table of name and content pairs,
 * and reports their full paths. CreateFiles writes each entry through createFile, and
 * getNamesFiles returns the paths in the same order as the table.
 */
package com.renveren.mobilemapper300;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ConfigurationFile {

    /**
     * Each row is {file name, file contents}: names and paths use index 0, contents use index 1.
     */
    String[][] data = {{"$DelAllFilesLocMem.txt","$PASHS,FIL,DEL,0,,\"*.*\""}};

    ConfigurationFile()
    {

    }

    /**
     * Stops at the first file that fails, so later entries are not attempted.
     */
    boolean CreateFiles()
    {
        for (int i = 0, s = data.length; i < s; ++ i)
        {
            if (!createFile(data[i][0], data[i][1]))
            {
                return false;
            }
        }
        return true;
    }

    boolean createFile(String name, String contents)
    {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        FileWriter wr = null;
        try {
            File f = new File(path, name);
            // An existing file whose byte length equals the content's character count is left as
            // is. For this ASCII content the two counts match when the file holds the same text.
            if (f.isFile() && f.length() == contents.length())
                return true;
            wr = new FileWriter(f);
            wr.write(contents);
            wr.flush();
        } catch (IOException ex)
        {
            // The finally block still closes the writer before false is returned.
            return false;
        }
        finally {
            try {
                if (wr != null)
                wr.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    String[] getNamesFiles()
    {
        int size = data.length;
        String[] names = new String[size];
        for (int i = 0; i < size; ++i)
        {
            names[i] = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + data[i][0];
        }
        return names;
    }
}
