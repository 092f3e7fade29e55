/*
 * Carries one person's birth data and the results derived from it, and passes between Android
 * components as a Parcelable. Callers fill year, month (0-based, as Calendar.MONTH), day, hour and
 * the other inputs, then call goParseWXBZ. That method fills the eight pillar strings and
 * shengxiao through WuxingScorer and DateFormatter, copies the five scores back from
 * WuxingScorer.calculateScores, and from those scores picks yongid and the four ids tied to it.
 * The text getters read the same fields, and year == 0 marks that no birth time has been entered.
 */
package com.mellenia.jindianname.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.DateFormatter;
import com.mellenia.jindianname.WuxingScorer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BornDataObject implements Parcelable{
    /**
     * Written first into the parcel and read back by the Parcel constructor, so it is part of the
     * wire layout.
     */
    private String TAG=BornDataObject.class.getSimpleName();
    //time field
    public int year, month, day, hour;
    public String firstname;
    /**
     * Each holds one character that goParseWXBZ takes from WuxingScorer.formatCalendar's output;
     * they stay empty until then.
     */
    public String niangan,nianzhi,yuegan,yuezhi,rigan,rizhi,shigan,shizhi;
    public String shengxiao;
    public int sex;
    public int jinscore,muscore,shuiscore,huoscore,tuscore;
    /**
     * Ids 1 to 5 follow the score fields as goParseWXBZ maps them: 1 jinscore, 2 muscore, 3
     * shuiscore, 4 huoscore, 5 tuscore; 0 means not yet computed.
     */
    public int yongid,xianid,xiid,jiid,chouid;

    public BornDataObject(){
        init();
    }

    /**
     * Shared by the no-arg constructor and clear(), so both give the same state: zero times, empty
     * strings, zero scores and ids, and sex 1.
     */
    private void init(){
        year = month = day = hour = 0;
        firstname = niangan = nianzhi = yuegan = yuezhi = rigan = rizhi = shigan = shizhi = shengxiao = "";
        jinscore = muscore = shuiscore = huoscore = tuscore = 0; //all score unknown
        yongid = xiid = xianid = jiid = chouid = 0;
        sex = 1;
    }
    public String getBornTimeText(){
        // year == 0 marks an unset time; month is stored 0-based, hence month+1, e.g. 1990, 0, 5,
        // 8 gives 1990年1月5日8时.
        if(year == 0)
            return "---:---:---  ---:---";
        else
            return year + "年" + (month+1) + "月" + day + "日" + hour + "时";
    }

    public void goParseWXBZ() {
        // With no birth year there is nothing to derive, so every computed field keeps its current
        // value.
        if(year == 0)
            return;
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so fields that are not set below, such as minutes and
        // seconds, are zero rather than now.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        // Hour 23 counts toward the next day; the default lenient Calendar rolls day+1 past the
        // month end, e.g. 31 January at 23 becomes 1 February at 23.
        if(hour == 23) {
            calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        }
        else
            calendar.set(Calendar.DAY_OF_MONTH, day);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        String sBZ = WuxingScorer.formatCalendar(calendar);
        // The indices expect four two-character pairs with one separator character between them
        // (positions 2, 5 and 8), so the text must be at least 11 characters long.
        niangan = String.valueOf(sBZ.charAt(0));
        nianzhi = String.valueOf(sBZ.charAt(1));
        yuegan = String.valueOf(sBZ.charAt(3));
        yuezhi = String.valueOf(sBZ.charAt(4));
        rigan = String.valueOf(sBZ.charAt(6));
        rizhi = String.valueOf(sBZ.charAt(7));
        shigan = String.valueOf(sBZ.charAt(9));
        shizhi = String.valueOf(sBZ.charAt(10));
        shengxiao = new DateFormatter(calendar).getZodiac();
        WuxingScorer scorer = new WuxingScorer();
        // Called only after the pillar fields and shengxiao are set, since this object is passed
        // in; only the five scores of the returned object are used.
        BornDataObject score = scorer.calculateScores(this);

        jinscore = score.jinscore;
        muscore = score.muscore;
        shuiscore = score.shuiscore;
        huoscore = score.huoscore;
        tuscore = score.tuscore;

        //explain xi-yong-xian-ji-chou, only judge by scores, no atrribute
        int myelement = scorer.getStemElement(rigan);
        // Each branch pairs the day stem's element with one partner (1 with 5, 2 with 3, 3 with 1,
        // 4 with 2, 5 with 4). If the pair's total is at most the other three scores' total, the
        // lower of the pair wins, and a tie goes to the partner; otherwise yongid is the lowest of
        // the other three. Example for element 1: jin 10, tu 20, mu 5, shui 30, huo 5 gives 30 <=
        // 40 and 10 < 20, so yongid = 1. Any element outside 1 to 5 leaves yongid unchanged.
        if(myelement == 1) {
            if ((jinscore + tuscore) <= shuiscore + muscore + huoscore) {//yong tu or jin
                if(jinscore < tuscore) {
                    yongid = 1;//jin
                }
                else
                    yongid = 5;//tu
            } else { //other
                Map<Integer,Integer> map = new HashMap<>();
                map.put(2, muscore);
                map.put(3, shuiscore);
                map.put(4, huoscore);
                List<Map.Entry<Integer, Integer>> list = new ArrayList<>(map.entrySet());
                // Sorts ascending by score, so entry 0 holds the smallest; when several scores tie
                // for the minimum, the HashMap's iteration order decides which key wins.
                Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                        return (o1.getValue()).compareTo(o2.getValue()); //min score is nearly yong
                    }
                });
                yongid = list.get(0).getKey();
            }
        }
        else if(myelement == 2) {
            if((muscore + shuiscore) <= tuscore + jinscore + huoscore) {//yong mu
                if(muscore < shuiscore)
                    yongid = 2;//mu
                else
                    yongid = 3;//shui
            }
            else { //other
                Map<Integer,Integer> map = new HashMap<>();
                map.put(5, tuscore);
                map.put(1, jinscore);
                map.put(4, huoscore);
                List<Map.Entry<Integer, Integer>> list = new ArrayList<>(map.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                        return (o1.getValue()).compareTo(o2.getValue()); //min score is nearly yong
                    }
                });
                yongid = list.get(0).getKey();
            }
        }
        else if(myelement == 3) {
            if((jinscore + shuiscore) <= tuscore + muscore + huoscore) {//yong shui
                if(shuiscore < jinscore)
                    yongid = 3;//shui
                else
                    yongid = 1;//jin
            }
            else { //other
                Map<Integer,Integer> map = new HashMap<>();
                map.put(5, tuscore);
                map.put(2, muscore);
                map.put(4, huoscore);
                List<Map.Entry<Integer, Integer>> list = new ArrayList<>(map.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                        return (o1.getValue()).compareTo(o2.getValue()); //min score is nearly yong
                    }
                });
                yongid = list.get(0).getKey();
            }
        }
        else if(myelement == 4) {
            if((huoscore + muscore) <= tuscore + jinscore + shuiscore) {//yong huo
                if(huoscore < muscore)
                    yongid = 4;//huo
                else
                    yongid = 2;//mu
            }
            else { //other
                Map<Integer,Integer> map = new HashMap<>();
                map.put(5, tuscore);
                map.put(1, jinscore);
                map.put(3, shuiscore);
                List<Map.Entry<Integer, Integer>> list = new ArrayList<>(map.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                        return (o1.getValue()).compareTo(o2.getValue()); //min score is nearly yong
                    }
                });
                yongid = list.get(0).getKey();
            }
        }
        else if(myelement == 5) {
            if((tuscore + huoscore) <= muscore + jinscore + shuiscore) {//yong tu
                if(tuscore < huoscore)
                    yongid = 5;//tu
                else
                    yongid = 4;//huo
            }
            else { //other
                Map<Integer,Integer> map = new HashMap<>();
                map.put(2, muscore);
                map.put(1, jinscore);
                map.put(3, shuiscore);
                List<Map.Entry<Integer, Integer>> list = new ArrayList<>(map.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                        return (o1.getValue()).compareTo(o2.getValue()); //min score is nearly yong
                    }
                });
                yongid = list.get(0).getKey();
            }
        }

        // Each yongid sets the other four ids to a permutation of the remaining elements, and xiid
        // is always the partner used above for that id. For example, yongid 1 gives xiid 5, chouid
        // 2, jiid 4 and xianid 3. With yongid 0 all four keep their values.
        if(yongid == 1) {
            xiid = 5; chouid = 2; jiid = 4; xianid = 3;
        }
        else if(yongid == 2) {
            xiid = 3; chouid = 5; jiid = 1; xianid = 4;
        }
        else if(yongid == 3) {
            xiid = 1; chouid = 4; jiid = 5; xianid = 2;
        }
        else if(yongid == 4) {
            xiid = 2; chouid = 1; jiid = 3; xianid = 5;
        }
        else if(yongid == 5) {
            xiid = 4; chouid = 3; jiid = 2; xianid = 1;
        }
    }

    /**
     * Applies the same next-day shift as goParseWXBZ, here for any hour of 23 or above, then
     * appends AppUtils.getHourName's text and 时 to DateFormatter's lunar date.
     */
    public String getNongliTimeText() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        if(hour >= 23) {
            calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        }
        else
            calendar.set(Calendar.DAY_OF_MONTH, day);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return new DateFormatter(calendar).getLunarDate() + AppUtils.getHourName(hour) + "时";
    }
    /**
     * Resets every field through init(), to the same state as a fresh object.
     */
    public void clear(){
        init();
    }

    @Override
    public String toString(){
        // Prints month as stored (0-based), unlike getBornTimeText, then the four pillar pairs and
        // the five scores.
        return firstname + " " +
                "sex:" + sex+ " " +
                "" + year + "-" + month + "-" + day + "-" + hour + " " +
                niangan+nianzhi+" "+yuegan+yuezhi+" "+rigan+rizhi+" "+shigan+shizhi+" "+
                "金:" + jinscore+" "+
                "木:" + muscore +" "+
                "水:" + shuiscore+" "+
                "火:" + huoscore + " "+
                "土:" + tuscore;
    }

    public static final Creator<BornDataObject> CREATOR = new Creator<BornDataObject>() {
        @Override
        public BornDataObject createFromParcel(Parcel in) {
            return new BornDataObject(in);
        }

        @Override
        public BornDataObject[] newArray(int size) {
            return new BornDataObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor must read the exact same sequence,
        // with TAG first and xiid before yongid.
        dest.writeString(TAG);
        dest.writeString(firstname);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeString(niangan);
        dest.writeString(nianzhi);
        dest.writeString(yuegan);
        dest.writeString(yuezhi);
        dest.writeString(rigan);
        dest.writeString(rizhi);
        dest.writeString(shigan);
        dest.writeString(shizhi);
        dest.writeInt(jinscore);
        dest.writeInt(muscore);
        dest.writeInt(shuiscore);
        dest.writeInt(huoscore);
        dest.writeInt(tuscore);

        dest.writeInt(xiid);
        dest.writeInt(yongid);
        dest.writeInt(xianid);
        dest.writeInt(jiid);
        dest.writeInt(chouid);

        dest.writeInt(sex);
        dest.writeString(shengxiao);
    }

    /**
     * Mirrors writeToParcel field for field; it skips init(), so every value comes from the
     * parcel.
     */
    protected BornDataObject(Parcel in) {
        TAG = in.readString();
        firstname = in.readString();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        niangan = in.readString();
        nianzhi = in.readString();
        yuegan = in.readString();
        yuezhi = in.readString();
        rigan = in.readString();
        rizhi = in.readString();
        shigan = in.readString();
        shizhi = in.readString();
        jinscore = in.readInt();
        muscore = in.readInt();
        shuiscore = in.readInt();
        huoscore = in.readInt();
        tuscore = in.readInt();


        xiid = in.readInt();
        yongid = in.readInt();
        xianid = in.readInt();
        jiid = in.readInt();
        chouid = in.readInt();


        sex = in.readInt();
        shengxiao = in.readString();
    }
}
