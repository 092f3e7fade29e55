/*
 * Scores a birth chart's four stems and four branches into totals for the five elements 金, 木, 水, 火
 * and 土. Stems pass through two lookups (stem text to index, index to element code), and each one
 * adds a flat 36 to its element. Each branch adds weights from a table keyed by branch text plus
 * element name. The constructor fills all the lookup maps, so any instance can be used at once,
 * and the instance is only read after that.
 */
package com.mellenia.jindianname;

import com.mellenia.jindianname.table.BornDataObject;

import java.util.Calendar;
import java.util.HashMap;

public class WuxingScorer {


    /**
     * Stem text to index 0 to 9. Used only as the first step before stemElements, so a stem
     * missing here has no element.
     */
    private HashMap<String, Integer> stemIndexes;
    /**
     * Stem index to element code, where 1 is 金, 2 is 木, 3 is 水, 4 is 火 and 5 is 土, matching the
     * codes in elementNames. Stems come in pairs per element, for example indexes 0 and 1 both map
     * to 2.
     */
    private HashMap<Integer, Integer> stemElements;
    /**
     * Keys are a branch character followed by an element character. For every branch, its entries
     * add up to 30 (丑 gives 18 + 3 + 9, 午 gives 20 + 10), so each branch adds 30 points spread
     * over one to three elements.
     */
    private HashMap<String, Integer> pillarScores;
    /**
     * Element code to display character. A code outside 1 to 5 has no entry.
     */
    private HashMap<Integer, String> elementNames;
    private String tag = WuxingScorer.class.getSimpleName();


    /**
     * Points one stem adds to its element. With four stems at 36 and four branches at 30, the five
     * totals of a full chart sum to 264.
     */
    private final int FULL_SCORE = 36;
    private final int ZERO = 0;
    private final int ONE = 1;
    private final int TWO = 2;
    private final int THREE = 3;
    private final int FOUR = 4;
    private final int FIVE = 5;
    private final int SIX = 6;
    private final int SEVEN = 7;
    private final int EIGHT = 8;
    private final int NINE = 9;

    /**
     * The three initialisers touch separate maps, so their order does not matter.
     */
    public WuxingScorer(){
        initStemElements();
        initPillarScores();
        initElementNames();
    }

    private void initElementNames() {
        elementNames = new HashMap<>();
        elementNames.put(2,"木");
        elementNames.put(1,"金");
        elementNames.put(3,"水");
        elementNames.put(4,"火");
        elementNames.put(5,"土");
    }

    private void initStemElements(){
        stemElements = new HashMap<>();

        stemElements.put(0,TWO); //甲
        stemElements.put(1,TWO); //乙
        stemElements.put(2,FOUR); //丙
        stemElements.put(3,FOUR); //丁
        stemElements.put(4,FIVE); //戊
        stemElements.put(5,FIVE); //己
        stemElements.put(6,ONE); //庚
        stemElements.put(7,ONE); //辛
        stemElements.put(8,THREE); //壬
        stemElements.put(9,THREE); //癸

        stemIndexes = new HashMap<>();

        stemIndexes.put("甲",0);
        stemIndexes.put("乙",1);
        stemIndexes.put("丙",2);
        stemIndexes.put("丁",3);
        stemIndexes.put("戊",4);
        stemIndexes.put("己",5);
        stemIndexes.put("庚",6);
        stemIndexes.put("辛",7);
        stemIndexes.put("壬",8);
        stemIndexes.put("癸",9);

    }

    private void initPillarScores(){
        pillarScores = new HashMap<>();

        pillarScores.put("子水",30);
        pillarScores.put("丑土",18);
        pillarScores.put("丑金",3);
        pillarScores.put("丑水",9);

        pillarScores.put("寅木",16);
        pillarScores.put("寅火",7);
        pillarScores.put("寅土",7);

        pillarScores.put("卯木",30);
        pillarScores.put("辰土",18);
        pillarScores.put("辰水",3);
        pillarScores.put("辰木",9);

        pillarScores.put("巳火",16);
        pillarScores.put("巳金",7);
        pillarScores.put("巳土",7);

        pillarScores.put("午火",20);
        pillarScores.put("午土",10);

        pillarScores.put("未土",18);
        pillarScores.put("未木",3);
        pillarScores.put("未火",9);

        pillarScores.put("申金",16);
        pillarScores.put("申水",7);
        pillarScores.put("申土",7);

        pillarScores.put("酉金",30);
        pillarScores.put("戌土",18);
        pillarScores.put("戌火",3);
        pillarScores.put("戌金",9);

        pillarScores.put("亥水",21);
        pillarScores.put("亥木",9);

    }

    /**
     * Chains the two stem maps. An unknown stem gives a null index, then a null element, and
     * unboxing that to int throws NullPointerException.
     */
    public int getStemElement(String stem){
        return stemElements.get(stemIndexes.get(stem));

    }

    /**
     * Returns null for any code not in 1 to 5.
     */
    public String getElementName(int elementNum){
        return elementNames.get(elementNum);
    }


    //  计算一个人的八字中的金木水火土分数


    public BornDataObject calculateScores(BornDataObject born){
        // A fresh result object receives the five totals, and born is only read. Example: stems 甲,
        // 丙, 甲, 庚 give 木 72, 火 36 and 金 36. Branch 寅 then adds 木 16, 火 7 and 土 7.
        BornDataObject score = new BornDataObject();

        // All four stems must be keys of stemIndexes, or the lookups below throw when the null
        // result is unboxed.
        String niangan = born.niangan;
        String yuegan = born.yuegan;
        String rigan = born.rigan;
        String shigan = born.shigan;

        // The year stem assigns rather than adds, so the matched field ends up at exactly 36 and
        // any earlier value in it is replaced. The later stems accumulate with +=.
        int element = stemElements.get(stemIndexes.get(niangan));
        if (element == TWO){
            score.muscore = FULL_SCORE;
        }else if (element == FOUR){
            score.huoscore = FULL_SCORE;
        }else if (element == FIVE){
            score.tuscore = FULL_SCORE;
        }else if (element == ONE){
            score.jinscore = FULL_SCORE;
        }else if (element == THREE){
            score.shuiscore = FULL_SCORE;
        }

        // Same five-way dispatch as the year stem, but the score is added, so two stems of one
        // element give 72.
        element = stemElements.get(stemIndexes.get(yuegan));
        if (element == TWO){
            score.muscore += FULL_SCORE;
        }else if (element == FOUR){
            score.huoscore += FULL_SCORE;
        }else if (element == FIVE){
            score.tuscore += FULL_SCORE;
        }else if (element == ONE){
            score.jinscore += FULL_SCORE;
        }else if (element == THREE){
            score.shuiscore += FULL_SCORE;
        }

        element = stemElements.get(stemIndexes.get(rigan));
        if (element == TWO){
            score.muscore += FULL_SCORE;
        }else if (element == FOUR){
            score.huoscore += FULL_SCORE;
        }else if (element == FIVE){
            score.tuscore += FULL_SCORE;
        }else if (element == ONE){
            score.jinscore += FULL_SCORE;
        }else if (element == THREE){
            score.shuiscore += FULL_SCORE;
        }

        element = stemElements.get(stemIndexes.get(shigan));
        if (element == TWO){
            score.muscore += FULL_SCORE;
        }else if (element == FOUR){
            score.huoscore += FULL_SCORE;
        }else if (element == FIVE){
            score.tuscore += FULL_SCORE;
        }else if (element == ONE){
            score.jinscore += FULL_SCORE;
        }else if (element == THREE){
            score.shuiscore += FULL_SCORE;
        }

        // Each branch is tried against all five element suffixes, and only combinations present in
        // pillarScores add anything. A branch not in the table, or null, which concatenates to
        // text such as "null金", adds nothing and does not throw.
        String nianzhi = born.nianzhi;
        String jin = nianzhi + "金";
        String mu = nianzhi + "木";
        String shui = nianzhi + "水";
        String huo = nianzhi + "火";
        String tu = nianzhi + "土";

        // A null check before each add skips element combinations the branch lacks, for example 子
        // only has a 水 entry.
        if(pillarScores.get(jin)!=null)score.jinscore+=pillarScores.get(jin);
        if(pillarScores.get(mu)!=null)score.muscore+=pillarScores.get(mu);
        if(pillarScores.get(shui)!=null)score.shuiscore+=pillarScores.get(shui);
        if(pillarScores.get(huo)!=null)score.huoscore+=pillarScores.get(huo);
        if(pillarScores.get(tu)!=null)score.tuscore+=pillarScores.get(tu);

        // Month branch, handled exactly like the year branch, with its weights added on top.
        String yuezhi = born.yuezhi;
        jin = yuezhi + "金";
        mu = yuezhi + "木";
        shui = yuezhi + "水";
        huo = yuezhi + "火";
        tu = yuezhi + "土";

        if(pillarScores.get(jin)!=null)score.jinscore+=pillarScores.get(jin);
        if(pillarScores.get(mu)!=null)score.muscore+=pillarScores.get(mu);
        if(pillarScores.get(shui)!=null)score.shuiscore+=pillarScores.get(shui);
        if(pillarScores.get(huo)!=null)score.huoscore+=pillarScores.get(huo);
        if(pillarScores.get(tu)!=null)score.tuscore+=pillarScores.get(tu);

        // Day branch, same weighting.
        String rizhi = born.rizhi;
        jin = rizhi + "金";
        mu = rizhi + "木";
        shui = rizhi + "水";
        huo = rizhi + "火";
        tu = rizhi + "土";

        if(pillarScores.get(jin)!=null)score.jinscore+=pillarScores.get(jin);
        if(pillarScores.get(mu)!=null)score.muscore+=pillarScores.get(mu);
        if(pillarScores.get(shui)!=null)score.shuiscore+=pillarScores.get(shui);
        if(pillarScores.get(huo)!=null)score.huoscore+=pillarScores.get(huo);
        if(pillarScores.get(tu)!=null)score.tuscore+=pillarScores.get(tu);

        // Hour branch, the last of the four. After it, every branch found in the table has
        // contributed its 30 points.
        String shizhi = born.shizhi;
        jin = shizhi + "金";
        mu = shizhi + "木";
        shui = shizhi + "水";
        huo = shizhi + "火";
        tu = shizhi + "土";

        if(pillarScores.get(jin)!=null)score.jinscore+=pillarScores.get(jin);
        if(pillarScores.get(mu)!=null)score.muscore+=pillarScores.get(mu);
        if(pillarScores.get(shui)!=null)score.shuiscore+=pillarScores.get(shui);
        if(pillarScores.get(huo)!=null)score.huoscore+=pillarScores.get(huo);
        if(pillarScores.get(tu)!=null)score.tuscore+=pillarScores.get(tu);

        // Only the five element scores are set on the returned object.
        return  score;
    }


    /**
     * Null input gives null. Any other Calendar is formatted by DateFormatter.
     */
    public static String formatCalendar(Calendar calendar){
        if (calendar==null)return null;
        return new DateFormatter(calendar).format();
    }
}
