/*
 * Holds a title and a content string as plain public fields.
 */
package com.mellenia.jindianname.table;

public class Knowledge {
    public String title;
    public String content;
}
