/*
 * Wraps a single book string, set once through the constructor.
 */
package com.mellenia.jindianname.table;

public class BookObject {
    public String book;

    public BookObject(String book){
        this.book=book;
    }
}
