/*
 * Carries one source of a name between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the five strings in one order, or values land in the wrong fields.
 */
package com.mellenia.jindianname.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One source of a name: the quoted line, the piece's title, the book, the author and the dynasty.
 */
public class FromObject implements Parcelable {
    public String context;
    public String articalTitle;
    public String book;
    public String author;
    public String dynasty;

    /**
     * Leaves every field null, for code that fills the fields directly.
     */
    public FromObject() {}

    protected FromObject(Parcel in) {
        context = in.readString();
        articalTitle = in.readString();
        book = in.readString();
        author = in.readString();
        dynasty = in.readString();
    }

    /**
     * Android rebuilds instances through this static CREATOR; newArray only allocates an array and
     * leaves its slots null.
     */
    public static final Creator<FromObject> CREATOR = new Creator<FromObject>() {
        @Override
        public FromObject createFromParcel(Parcel in) {
            return new FromObject(in);
        }

        @Override
        public FromObject[] newArray(int size) {
            return new FromObject[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(context);
        dest.writeString(articalTitle);
        dest.writeString(book);
        dest.writeString(author);
        dest.writeString(dynasty);
    }
}
