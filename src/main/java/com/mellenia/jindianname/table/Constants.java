/*
 * Lookup data with no behaviour; each name string is a run of single characters that one character
 * can be tested against.
 */
package com.mellenia.jindianname.table;

/**
 * Fixed tables: characters that lean to boys' or girls' names, and the tone-marked vowels.
 */
public class Constants {
    public static final String sexMaleNames = "刚强伟雄武斌杰豪勇毅峰岳磊浩鹏军国栋梁健彪龙虎威振宇轩博昊涛海松柏山石钧铭锋锐"
            + "辉耀昌盛德忠信义仁礼智勋功业建达远志鸿骏驰骁腾飞翔帆舟川江河泽渊彬炳焕烈冠韬略谋卿侯";
    public static final String sexFemaleNames = "娟婷婉娜娇媛婵妍嫣姝娅琳琪瑶璇霞雪露蓉莲荷芳芬芸莉萍菲薇"
            + "颖静淑贤慧秀丽艳美倩玲珍珠翠凤燕莺蝶黛娥妙姿婧嫦媚桃杏梅兰菊蕙茜萱蔓钗佩环绣纤柔";
    /** Groups of four, tones 1 to 4: ā á ǎ à, then o, e, i, u and ü. */
    public static final String[] YIN_DIAOS = {
            "ā", "á", "ǎ", "à",
            "ō", "ó", "ǒ", "ò",
            "ē", "é", "ě", "è",
            "ī", "í", "ǐ", "ì",
            "ū", "ú", "ǔ", "ù",
            "ǖ", "ǘ", "ǚ", "ǜ"
    };
}
