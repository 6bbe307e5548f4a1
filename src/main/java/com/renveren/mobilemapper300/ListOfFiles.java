/*
 * Collects DataFile entries (name, size, date) together with a claimed total, so a caller can tell
 * when as many files have been added as were announced through setClaimedFile. Changes lock on the
 * instance, and clear resets both the list and the claimed total.
 */
package com.renveren.mobilemapper300;

import java.util.ArrayList;
import java.util.Date;

public class ListOfFiles {

    private final static String TAG = "ListOfFiles";

    private ArrayList<DataFile> mDataFiles;

    private int mClaimedNumberOfFiles;

    ListOfFiles() {
        mDataFiles = new ArrayList<>();
        mClaimedNumberOfFiles = 0;
    }

    public void clear() {

        synchronized (this) {

            mDataFiles.clear();

            mClaimedNumberOfFiles = 0;

        }

    }

    void setClaimedFile(int timeout_claimed_files) {

        synchronized (this) {

            mClaimedNumberOfFiles = timeout_claimed_files;

            return;

        }


    }

    void Add(String nameFile, int sizeFile, Date dateFile) {

        synchronized (this) {

            final DataFile data_file = new DataFile();

            data_file.nameFile = nameFile;

            data_file.sizeFile = sizeFile;

            data_file.dateFile = dateFile;

            mDataFiles.add(data_file);

            return;

        }

    }

    ArrayList<DataFile> get() {

        // Returns the list itself without locking, so later changes made by other methods show up
        // in it.
        return mDataFiles;

    }

    void remove(int position_delete_item) {

        synchronized (this) {

            try {

                // Out-of-range positions are ignored and leave the list unchanged.
                mDataFiles.remove(position_delete_item);

            } catch (IndexOutOfBoundsException e) {
                // positions outside the list are ignored
            }

        }

    }

    synchronized DataFile getLastData() {

        final int total_item = mDataFiles.size();

        DataFile last_item = null;

        if (total_item > 0) {

            last_item = mDataFiles.get(0);

            for (int count_item = 1; count_item < total_item; count_item++) {

                DataFile current_item = mDataFiles.get(count_item);

                // Uses a strict after test, so among equal dates the earliest-added entry wins; an
                // empty list returns null.
                if (current_item.dateFile.after(last_item.dateFile))
                    last_item = mDataFiles.get(count_item);

            }

        }

        return last_item;

    }

    boolean processIsCompleted() {

        synchronized (this) {

            // For example, a claim of 3 with two files added gives false; right after clear both
            // counts are zero, so it gives true.
            return mClaimedNumberOfFiles == mDataFiles.size();

        }

    }

}
