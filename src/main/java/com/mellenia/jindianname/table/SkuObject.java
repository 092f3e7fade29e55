/*
 * Holds one item's title, current and raw prices, isPromoted value, goods_id and validdays count;
 * only title has accessors.
 */
package com.mellenia.jindianname.table;

public class SkuObject{
    public String title;
    public float currentPrice;
    public float rawPrice;
    public int isPromoted;
    public int goods_id;
    public int validdays; //有效天数

    public String getTitle(){return title;}
    public void setTitle(String title){this.title=title;}
}
