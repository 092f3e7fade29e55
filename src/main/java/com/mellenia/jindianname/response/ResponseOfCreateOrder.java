/*
 * Plain holder with public fields only and no methods, so its fields are read and set directly.
 */
package com.mellenia.jindianname.response;

/**
 * Reply to an Alipay order request: state flag, message text and the order string.
 */
public class ResponseOfCreateOrder {
    public boolean state;
    public String msg;
    public ResponseOfOrderString data;
}
