/*
 * Plain bean whose getters and setters read and write the public fields as given, with no checks.
 */
package com.mellenia.jindianname.table;

/**
 * The signed-in user as the server sends it and the app stores it; an empty uid means logged out.
 */
public class UserInfo {
    public String uid;
    public String nickName;
    public String headImg;
    /**
     * This field is primitive, so a new UserInfo is not VIP until setVip(true) is called.
     */
    public boolean vip;

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }

    public String getNickName() { return nickName; }

    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getHeadImg() { return headImg; }

    public void setHeadImg(String headImg) { this.headImg = headImg; }

    public boolean isVip() { return vip; }

    public void setVip(boolean vip) { this.vip = vip; }
}
