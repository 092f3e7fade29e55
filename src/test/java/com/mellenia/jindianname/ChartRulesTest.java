/*
 * Exercises BornDataObject.goParseWXBZ and DateFormatter on fixed dates. It then checks the
 * element scores, the ratios and roles BornWXCard shows, and the role ids for a weak and a strong
 * day stem.
 */
package com.mellenia.jindianname;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.view.BornWXCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** Birth chart rules: pillars around 立春, element scores and the roles read from them. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {

    /**
     * goParseWXBZ must run after the four fields are set and before any pillar, score or role is
     * read; month is given as a Calendar constant.
     */
    private static BornDataObject born(int year, int month, int day, int hour) {
        BornDataObject b = new BornDataObject();
        b.year = year;
        b.month = month;
        b.day = day;
        b.hour = hour;
        b.goParseWXBZ();
        return b;
    }

    private static String pillars(BornDataObject b) {
        return b.niangan + b.nianzhi + " " + b.yuegan + b.yuezhi + " " + b.rigan + b.rizhi + " " + b.shigan + b.shizhi;
    }

    @Test
    public void yearPillarAndZodiacSwitchAtLichunAndHour23CountsAsTheNextDay() {
        // 立春 2024 fell on 4 February at 16:27 Beijing time.
        Calendar before = Calendar.getInstance();
        before.clear();
        before.set(2024, Calendar.FEBRUARY, 4, 15, 0);
        DateFormatter f = new DateFormatter(before);
        // At 15:00, before 立春, DateFormatter still gives year 癸卯 and month 乙丑.
        assertEquals("癸卯 乙丑 戊戌 庚申", f.format());
        assertEquals("兔", f.getZodiac());

        BornDataObject after = born(2024, Calendar.FEBRUARY, 4, 17);
        // After 立春, year and month move to 甲辰 丙寅 and the zodiac moves from 兔 to 龙. The day 戊戌
        // stays the same, and 17:00 falls in the 酉 hour.
        assertEquals("甲辰 丙寅 戊戌 辛酉", pillars(after));
        assertEquals("龙", after.shengxiao);

        // 23:00 on 5 February (己亥 day) is the 子 hour of the next day, 庚子: its hour stem is 丙.
        assertEquals("甲辰 丙寅 庚子 丙子", pillars(born(2024, Calendar.FEBRUARY, 5, 23)));
    }

    @Test
    public void scoresAddUpTo264AndTheCardShowsTheirRatiosAndRoles() {
        // 癸卯 乙丑 戊戌 庚申: stems 36 each; 卯 木30, 丑 土18 金3 水9, 戌 土18 火3 金9, 申 金16 水7 土7.
        BornDataObject b = born(2024, Calendar.FEBRUARY, 4, 15);
        // Sums: 金 36+3+9+16 = 64, 木 36+30 = 66, 水 36+9+7 = 52, 火 3, and 土 36+18+18+7 = 79.
        assertEquals(64, b.jinscore);
        assertEquals(66, b.muscore);
        assertEquals(52, b.shuiscore);
        assertEquals(3, b.huoscore);
        assertEquals(79, b.tuscore);

        BornWXCard card = (BornWXCard) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.born_wx_card, null);
        card.setBornData(b);
        // Each value is its score over 264, to two places: 64/264 = 0.242 gives 0.24, 52/264 =
        // 0.197 gives 0.20, and 3/264 = 0.011 gives 0.01.
        assertEquals("0.24 0.25 0.20 0.01 0.30", text(card, R.id.bwx_jin_value) + " " + text(card, R.id.bwx_mu_value) + " "
                + text(card, R.id.bwx_shui_value) + " " + text(card, R.id.bwx_huo_value) + " " + text(card, R.id.bwx_tu_value));
        assertEquals("火", text(card, R.id.bwxc_yongsheng_value));
        assertEquals("木", text(card, R.id.bwxc_xisheng_value));
        assertEquals("此八字用神为火，喜神为木，仇神为金，忌神为水，闲神为土。起名宜选用神、喜神所属五行之字。", text(card, R.id.bwxc_xy_tips));
    }

    @Test
    public void aWeakDayMasterTakesItsWeakerHelperAndAStrongOneTheWeakestOtherElement() {
        // 戊 (土) day, 土+火 = 82 against 182: weak; of 土 79 and 火 3 the weaker, 火, is 用.
        BornDataObject weak = born(2024, Calendar.FEBRUARY, 4, 15);
        // Ids 4 2 1 3 5 read 用 火, 喜 木, 仇 金, 忌 水 and 闲 土, which is what the card's tip sentence
        // states.
        assertEquals("4 2 1 3 5", roles(weak));

        // 甲辰 庚午 丁未 丙午: 丁 (火) day, 火 121 + 木 48 against 土 56, 金 36, 水 3: strong; 水 is 用, 金 喜.
        BornDataObject strong = born(2024, Calendar.JUNE, 12, 12);
        // The pillars are checked first, so a wrong chart fails here instead of in the scores or
        // roles.
        assertEquals("甲辰 庚午 丁未 丙午", pillars(strong));
        assertEquals(121, strong.huoscore);
        // Ids 3 1 4 5 2 make 火 the 仇, 土 the 忌 and 木 the 闲; the five scores again total 264.
        assertEquals("3 1 4 5 2", roles(strong));
    }

    /** 用 喜 仇 忌 闲 ids (1 金, 2 木, 3 水, 4 火, 5 土). */
    private static String roles(BornDataObject b) {
        return b.yongid + " " + b.xiid + " " + b.chouid + " " + b.jiid + " " + b.xianid;
    }

    private static String text(BornWXCard card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
