/*
 * Wraps a single dynasty string, set once through the constructor.
 */
package com.mellenia.jindianname.table;

public class DynastyObject{
    public String dynasty;

    public DynastyObject(String dynasty){
        this.dynasty=dynasty;
    }
}
