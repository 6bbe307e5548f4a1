/*
 * Parcelable holder for one file's name, size and date, so an entry can be passed between Android
 * components.
 */
package com.renveren.mobilemapper300;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DataFile implements Parcelable {
    public String nameFile;
    public int sizeFile;
    public Date dateFile;

    public int describeContents() { return 0; }

    /**
     * Empty entry: blank name, size 0 and no date.
     */
    DataFile() {
        nameFile = "";
        sizeFile = 0;
        dateFile = null;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameFile);
        dest.writeInt(sizeFile);
        dest.writeSerializable(dateFile);
    }

    public static final Creator<DataFile> CREATOR = new Creator<DataFile>() {
        public DataFile createFromParcel(Parcel in) {
            return new DataFile(in);
        }

        public DataFile[] newArray(int size) {
            return new DataFile[size];
        }
    };

    /**
     * Must read the fields in the same order writeToParcel writes them; reordering either side
     * misaligns every field.
     */
    DataFile(Parcel in) {
        nameFile = in.readString();
        sizeFile = in.readInt();
        dateFile = (Date) in.readSerializable();
    }
}
