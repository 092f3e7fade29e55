/*
 * Holds a user, a sex code and a name; the header text is fixed, and toString always returns an
 * empty string.
 */
package com.mellenia.jindianname.table;

public class BriefNewObject {
    public String user;
    public int sex;
    public String name;

    public BriefNewObject(String u,int s,String n){
        user=u;
        sex=s;
        name=n;
    }
    public String getHeader(){
        return "今日热门好名";
    }
    @Override
    public String toString(){
        return "";
    }
}
