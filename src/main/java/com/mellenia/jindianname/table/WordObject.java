/*
 * Holds one Chinese character's readings, tone numbers, meaning groups, wx tag and sex preference.
 * fromJSON builds an object from a JSON string, deriving tones from the shared static yindiaoMap
 * and the sex value from two Constants name sets. toJSON and toString write the fields out in a
 * flat layout. getDisplayString, getPZText and getPZ format the first meaning group and the first
 * tone. The constructor fills yindiaoMap whenever it is empty, so the map is ready before fromJSON
 * reads it.
 */
package com.mellenia.jindianname.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 *包含一个汉字的拼音、拼音声调、字义信息
 */
public class WordObject {
    public String character = null;//名字中的单个汉字
    public String wx = null;//名字中的单个汉字对应的五行
    public List<String> pinyins = new ArrayList<String>();//拼音及声调的解析结果
    /**
     * Filled only by fromJSON, one entry per reading, so index i here matches index i in pinyins.
     */
    public List<Integer> pinyinTypes = new ArrayList<Integer>();//与pinyins对应的声调，1-4：阴平、阳平、上声、去声
    public List<List<String>> ziyis = new ArrayList<List<String>>();//解析字义
    public int sex = 0;//用字的性别倾向：1男、2女、0不限

    /**
     * Shared by all instances: maps each tone mark string from Constants.YIN_DIAOS to a tone
     * number 1 to 4, as built by initYinDiao.
     */
    public static HashMap<String, Integer> yindiaoMap = new HashMap<String, Integer>();
    public WordObject(){
        if(yindiaoMap.size() == 0){
            initYinDiao();
        }
    }

    /**
     * Readings become separate keys py0, py1, ... and tones pytype0, pytype1, ...; meanings become
     * an array of arrays of ziyi objects. This layout differs from the pinyinlist/ziyilist input
     * that fromJSON parses. On a JSONException the trace is printed and the object built so far is
     * returned.
     */
    public JSONObject toJSON(){
        JSONObject resultobject = new JSONObject();
        try {
            resultobject.put("character", character);
            resultobject.put("wx", wx);
            resultobject.put("sex", sex);
            for(int i = 0; i < pinyins.size(); i++) {
                resultobject.put("py" + i, pinyins.get(i));
            }
            for(int i = 0; i < pinyinTypes.size(); i++) {
                resultobject.put("pytype" + i, pinyinTypes.get(i));
            }

            JSONArray ziyiarray = new JSONArray();
            JSONObject ziyitem;
            for(int i = 0; i < ziyis.size(); i++){
                JSONArray allitem= new JSONArray();
                for(int j = 0; j < ziyis.get(i).size(); j++){
                    ziyitem = new JSONObject();
                    ziyitem.put("ziyi", ziyis.get(i).get(j));
                    allitem.put(ziyitem);
                }
                ziyiarray.put(allitem);
            }
            resultobject.put("ziyi", ziyiarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultobject;
    }

    /**
     * Returns null only for null or blank input; a malformed string or missing key is printed and
     * yields an object filled up to the failing step.
     */
    public static WordObject fromJSON(String object){
        if(object == null || object.trim().length() == 0){
            return null;
        }

        WordObject resultobject = new WordObject();
        try {
            JSONObject jsonobject = new JSONObject(object);
            resultobject.character = jsonobject.getString("character");
            // A character in both name sets or in neither gets 0; only in the male set gives 1,
            // only in the female set gives 2.
            boolean male = Constants.sexMaleNames.contains(resultobject.character);
            boolean female = Constants.sexFemaleNames.contains(resultobject.character);
            if(male && !female){
                resultobject.sex = 1;
            } else {
                if(!male && female){
                    resultobject.sex = 2;
                }else{
                    resultobject.sex = 0;
                }
            }
            JSONArray pinyins = jsonobject.getJSONArray("pinyinlist");
            JSONObject pinyin;
            for(int i = 0 ; i < pinyins.length(); i++) {
                pinyin = pinyins.getJSONObject(i);
                resultobject.pinyins.add(pinyin.getString("pinyin"));
            }

            Set<String> keys = yindiaoMap.keySet();
            //将所有pinyins处理成（pinyin, pinyintype）
            for(int i = 0; i < resultobject.pinyins.size(); i++){
                String pinyinstr = null;
                // The first key contained in the reading wins, in HashMap iteration order; a null
                // reading matches nothing and falls to the default tone 1.
                for(String key : keys){
                    if(resultobject.pinyins.get(i) != null && resultobject.pinyins.get(i).contains(key)){
                        pinyinstr = key;
                        break;
                    }
                }
                if(pinyinstr != null){
                    resultobject.pinyinTypes.add(yindiaoMap.get(pinyinstr));
                }else{
                    //拼音中找不到声调字符时默认为阴平
                    resultobject.pinyinTypes.add(1);
                }
            }

            JSONArray ziyis = jsonobject.getJSONArray("ziyilist");
            JSONArray item;
            JSONObject ziyiobject;
            for(int i = 0; i < ziyis.length(); i++){
                item = ziyis.getJSONArray(i);
                List<String> strlist = new ArrayList<>();
                for(int j = 0; j < item.length(); j++){
                    ziyiobject = item.getJSONObject(j);
                    //过滤掉包含911cha的字义
                    String word = ziyiobject.getString("ziyi");
                    // Entries with this marker text are dropped, so a group can end up empty but
                    // is still added.
                    if(!word.contains("911cha")) {
                        strlist.add(word);
                    }
                }
                resultobject.ziyis.add(strlist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultobject;
    }

    @Override
    public String toString(){
        return toJSON().toString();
    }


    /**
     * Returns an empty string when there is no first group or it is empty.
     */
    public String getDisplayString(){//只取第一组字义
        StringBuilder builder = new StringBuilder();
        //取第一组字义
        List<String> listone = ziyis.size() > 0 ? ziyis.get(0) : null;
        if(listone != null && listone.size() > 0){
            for(String word : ziyis.get(0)){
                builder.append(word + "\n");
            }
        }

        if(builder.length() == 0){
            return "";
        }

        // The patterns hold no regex special characters. The 1 rule runs first, so "11、x" already
        // becomes "11. x" before the 11 rule; "21、" is turned into "21. " the same way.
        return builder.toString().replaceAll("1、", "1. ").replaceAll("2、", "2. ").replaceAll("3、", "3. ").replaceAll("4、", "4. ").replaceAll("5、", "5. ").replaceAll("6、", "6. ").replaceAll("7、", "7. ").replaceAll("8、", "8. ").replaceAll("9、", "9. ").replaceAll("10、", "10. ").replaceAll("11、", "11. ").replaceAll("12、", "12. ");
    }

    /**
     * Assigns tones by array position, cycling 1 to 4: entry 0 gets 1, entry 3 gets 4, entry 5
     * gives 5 % 4 = 1, hence tone 2.
     */
    private void initYinDiao(){
        String[] diaos = Constants.YIN_DIAOS;
        int count = 0;
        for(String diao : diaos){
            if(count % 4 == 0){
                yindiaoMap.put(diao, 1);
            }else if(count % 4 == 1){
                yindiaoMap.put(diao, 2);
            }else if(count % 4 == 2){
                yindiaoMap.put(diao, 3);
            }else if(count % 4 == 3){
                yindiaoMap.put(diao, 4);
            }
            count++;
        }
    }

    /**
     * Reads only the first tone, so pinyinTypes must be non-empty; a value outside 1 to 4 gives an
     * empty string.
     */
    public String getPZText(){
        String text = "";
        int value = pinyinTypes.get(0);
        if(value == 1){
            text = "阴平";
        }else if(value == 2){
            text = "阳平";
        }else if(value == 3){
            text = "上声";
        }else if(value == 4){
            text = "去声";
        }
        return text;
    }

    /**
     * Tones 1 and 2 map to 平, tones 3 and 4 to 仄; like getPZText it reads only index 0 and returns
     * an empty string for other values.
     */
    public String getPZ() {
        String text = "";
        int value = pinyinTypes.get(0);
        if(value == 1){
            text = "平";
        }else if(value == 2){
            text = "平";
        }else if(value == 3){
            text = "仄";
        }else if(value == 4){
            text = "仄";
        }
        return text;
    }


}
