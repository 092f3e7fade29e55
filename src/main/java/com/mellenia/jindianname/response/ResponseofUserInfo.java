/*
 * Groups a boolean state, a message and a UserInfo payload as public fields.
 */
package com.mellenia.jindianname.response;

import com.mellenia.jindianname.table.UserInfo;

public class ResponseofUserInfo {
    public boolean state;
    public String msg;
    public UserInfo data;
}
