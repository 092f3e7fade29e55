/*
 * Models one candidate name together with its sources (FromObject entries) and the birth data it
 * was made for. It travels either as a Parcelable or as JSON: fromJSON and toJSON convert to and
 * from a JSONObject, and copy() chains the two, so a copy keeps only the fields the JSON carries.
 * compareTo orders names by how many sources they have.
 */
package com.mellenia.jindianname.table;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameObject implements Parcelable,Comparable<NameObject>{
    private static final String TAG = NameObject.class.getSimpleName();
    public static final Creator<NameObject> CREATOR = new Creator<NameObject>() {
        @Override
        public NameObject createFromParcel(Parcel in) {
            return new NameObject(in);
        }

        @Override
        public NameObject[] newArray(int size) {
            return new NameObject[size];
        }
    };

    /**
     * Both sides need non-null froms; e.g. 2 sources against 3 gives -1, so an ascending sort puts
     * names with fewer sources first.
     */
    public int compareTo(@NonNull NameObject other){
        return this.froms.size() < other.froms.size() ? -1 : (this.froms.size() == other.froms.size() ? 0 : 1);
    }

    public String getName(){return name;}

    public void setName(String name){this.name = name;}

    public String name;
    public String explaination;
    public int level;
    public int sex;
    public List<FromObject> froms;
    public int total_score;
    public int type;

    public String firstname;
    public int year, month, day, hour;

    @Override
    public String toString(){
        // With no sources it returns the name plus an error marker; otherwise
        // name|total_score|explaination, a newline, then each source's five fields, each followed
        // by |.
        if(froms==null || froms.size()<=0) return name+"no from, error!";
        StringBuilder sb = new StringBuilder();
        int i;
        for(i=0;i<froms.size();++i){
            FromObject fo=froms.get(i);
            sb.append(fo.context+"|"+fo.articalTitle+"|"+fo.book+"|"+fo.author+"|"+fo.dynasty+"|");
        }
        return name+"|"+total_score+"|"+explaination+"\n"+sb.toString();
    }

    public static NameObject fromJSON( String json){
        // Null or blank input gives null; any other input gives an object, even when parsing stops
        // partway.
        if(json == null || json.trim().length() == 0) return null;
        NameObject no=new NameObject();
        try{
            JSONObject jo = new JSONObject(json);
            // name, explaination and froms are required: if one is missing, the outer catch ends
            // parsing and later fields stay at Java defaults rather than the fallbacks below.
            no.name=jo.getString("name");
            no.explaination=jo.getString("explaination");
            JSONArray fromArr = jo.getJSONArray("froms");
            for(int i=0;i<fromArr.length();++i){
                JSONObject jf = fromArr.getJSONObject(i);
                FromObject fo=new FromObject();
                // The list is created on the first source, so an empty froms array leaves froms
                // null.
                if(no.froms==null) no.froms= new ArrayList<>();
                // Added before its fields are read, so a source with a missing key stays in the
                // list partly filled.
                no.froms.add(fo);
                try{
                    fo.context=jf.getString("context");
                    fo.articalTitle=jf.getString("articalTitle");
                    fo.book=jf.getString("book");
                    fo.author=jf.getString("author");
                    fo.dynasty=jf.getString("dynasty");
                }                catch (Exception e){e.printStackTrace();}
            }

            // Each optional field falls back on its own: firstname to empty, sex to 2, the rest to
            // 0; level and type are never read.
            try{ no.firstname = jo.getString("firstname"); } catch (JSONException je) {no.firstname="";}
            try{ no.sex = jo.getInt("sex"); } catch (JSONException je) {no.sex=2;}
            try{ no.year = jo.getInt("year"); } catch (JSONException je) {no.year=0;}
            try{ no.month = jo.getInt("month"); } catch (JSONException je) {no.month=0;}
            try{ no.day = jo.getInt("day"); } catch (JSONException je) {no.day=0;}
            try{ no.hour = jo.getInt("hour"); } catch (JSONException je) {no.hour=0;}
            try{ no.total_score = jo.getInt("total_score"); } catch (JSONException je) {no.total_score =0;}

        }
        catch (JSONException jex){jex.printStackTrace();}

        return no;
    }

    public JSONObject toJSON(){
        JSONObject jo = new JSONObject();
        try{
            jo.put("name",name);
            // Null explaination and firstname become empty strings on this object itself, not only
            // in the output.
            if(explaination==null) explaination="";
            jo.put("explaination",explaination);
            jo.put("sex",sex);
            jo.put("year",year);
            jo.put("month",month);
            jo.put("day",day);
            jo.put("hour",hour);
            if(firstname==null) firstname="";
            jo.put("firstname",firstname);

            jo.put("total_score",total_score);
            JSONArray ja = new JSONArray();
            // froms is always written, as an empty array when the list is null.
            if(froms!=null)
            for(int i=0;i<froms.size();++i){
                JSONObject fo = new JSONObject();
                FromObject from=froms.get(i);
                fo.put("context",from.context);
                fo.put("articalTitle",from.articalTitle);
                fo.put("book",from.book);
                fo.put("author",from.author);
                fo.put("dynasty",from.dynasty);
                ja.put(fo);
            }
            jo.put("froms",ja);
        }
        catch (JSONException jex){jex.printStackTrace();}
        return jo;
    }

    public NameObject(){}

    public NameObject copy(){
        // Round-trips through JSON, so level and type come back as 0 and an empty froms list comes
        // back null.
        return fromJSON(toJSON().toString());
    }

    /**
     * Reads in exactly the order writeToParcel writes; froms uses FromObject.CREATOR to match
     * writeTypedList.
     */
    protected NameObject(Parcel in) {
        name = in.readString();
        explaination = in.readString();
        level = in.readInt();
        sex = in.readInt();
        froms = in.createTypedArrayList(FromObject.CREATOR);
        total_score = in.readInt();
        type = in.readInt();

        firstname = in.readString();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first seven fields follow the same order NameTable uses for its parcel.
        dest.writeString(name);
        dest.writeString(explaination);
        dest.writeInt(level);
        dest.writeInt(sex);
        dest.writeTypedList(froms);
        dest.writeInt(total_score);
        dest.writeInt(type);

        dest.writeString(firstname);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
    }
}
