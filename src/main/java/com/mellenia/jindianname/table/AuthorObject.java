/*
 * Wraps a single author string, set once through the constructor.
 */
package com.mellenia.jindianname.table;

public class AuthorObject {
    public String author;

    public AuthorObject(String author){
        this.author=author;
    }
}
