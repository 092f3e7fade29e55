/*
 * Holds one banner entry as Gson reads it, together with an optional linked name.
 */
package com.mellenia.jindianname.business;

import android.graphics.Bitmap;

import com.mellenia.jindianname.table.NameObject;

/**
 * One operation banner item from the server's banner JSON. imgBitmap is the downloaded img and is
 * never part of the JSON.
 */
public class OItemObject {
    public String title;
    public String img;
    public String url;
    public int type;
    /**
     * transient keeps Gson from reading or writing the bitmap, so it stays null until something
     * assigns it.
     */
    public transient Bitmap imgBitmap;
    public NameObject nameObject;

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }
}
