/*
 * Holds a name with its sources, level, sex, score and type, and passes between Android components
 * as a Parcelable; compareTo orders by number of sources and needs non-null froms on both sides.
 */
package com.mellenia.jindianname.table;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class NameTable implements Parcelable,Comparable<NameTable>{
    private static final String TAG = NameTable.class.getSimpleName();

    public String name;
    public String explaination;
    public int level;
    public int sex;
    public List<FromObject> froms;
    public int total_score;
    public int type;

    public int compareTo(@NonNull NameTable other){
        return this.froms.size() < other.froms.size() ? -1 : (this.froms.size() == other.froms.size() ? 0 : 1);
    }
    public NameTable() {}

    public static final Creator<NameTable> CREATOR = new Creator<NameTable>() {
        @Override
        public NameTable createFromParcel(Parcel in) {
            return new NameTable(in);
        }

        @Override
        public NameTable[] newArray(int size) {
            return new NameTable[size];
        }
    };

    public static Creator<NameTable> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same seven fields in the same order as the start of NameObject's parcel; the
        // Parcel constructor must read them in this order.
        dest.writeString(name);
        dest.writeString(explaination);
        dest.writeInt(level);
        dest.writeInt(sex);
        dest.writeTypedList(froms);
        dest.writeInt(total_score);
        dest.writeInt(type);
    }

    /**
     * Mirrors writeToParcel; froms is rebuilt with FromObject.CREATOR to match writeTypedList.
     */
    protected NameTable(Parcel in) {
        name = in.readString();
        explaination = in.readString();
        level = in.readInt();
        sex = in.readInt();
        froms = in.createTypedArrayList(FromObject.CREATOR);
        total_score = in.readInt();
        type = in.readInt();
    }

}
