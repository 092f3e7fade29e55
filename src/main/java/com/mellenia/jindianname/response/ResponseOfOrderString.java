/*
 * Holds one order string, exposed both as a public field and through a getter and setter.
 */
package com.mellenia.jindianname.response;

public class ResponseOfOrderString {
    public String orderString;

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
