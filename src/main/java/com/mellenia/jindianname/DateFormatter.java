/*
 * Converts one Calendar moment to a com.nlf.calendar Lunar once, in the constructor, and answers
 * every text from that same Lunar.
 */
package com.mellenia.jindianname;

import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * Chinese calendar texts of one moment: the four pillars, the zodiac and the lunar date.
 */
public class DateFormatter {
    private final Lunar lunar;

    public DateFormatter(Calendar calendar) {
        Solar s = Solar.fromCalendar(calendar);
        // Hour 23 comes already moved to the next day (BornDataObject): its 子 hour is that day's, not the day after's.
        lunar = (s.getHour() == 23 ? Solar.fromYmd(s.getYear(), s.getMonth(), s.getDay()) : s).getLunar();
    }

    /** Year, month, day and hour pillars, e.g. "甲子 乙丑 丙寅 丁卯" (pairs at 0, 3, 6 and 9). */
    public String format() {
        EightChar bz = lunar.getEightChar();
        return bz.getYear() + " " + bz.getMonth() + " " + bz.getDay() + " " + bz.getTime();
    }

    /** The 生肖, changing at 立春 like the year pillar. */
    public String getZodiac() {
        return lunar.getYearShengXiaoExact();
    }

    /** Lunar date, e.g. 甲辰年正月初一. */
    public String getLunarDate() {
        // The year is written in 干支, not as a number.
        return lunar.getYearInGanZhi() + "年" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
