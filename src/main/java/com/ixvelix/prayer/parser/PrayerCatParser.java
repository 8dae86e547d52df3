/*
 * Turns a list of Parse objects into category holders, each holding the object's title and id.
 * getInstance hands out one shared instance. Each parseData call replaces prayers_list, so
 * getPrayers_list returns the result of the latest call, or null before the first. An object whose
 * reading throws is skipped. PrayersCatHolder has more fields than the parser fills, and those
 * stay null unless set later.
 */
package com.ixvelix.prayer.parser;

import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class PrayerCatParser {

    /**
     * Null until the first parseData call; rebuilt from scratch on every call.
     */
    public ArrayList<PrayersCatHolder> prayers_list;



    private static PrayerCatParser prayerCatParser;



    public static String article_title;
    private final Lo Lo = new Lo(this);

    public PrayerCatParser() {
    }

    public static PrayerCatParser getInstance(){

        if(prayerCatParser == null){
            prayerCatParser = new PrayerCatParser();
        }

        return prayerCatParser;

    }

    public void parseData(List<ParseObject> objects) {

        // The new list is made before iterating, so an empty input leaves an empty list rather
        // than the previous result.
        prayers_list = new ArrayList<>();

        Iterator<ParseObject> iterator = objects.iterator();
        ParseObject item;
        while (iterator.hasNext()){

            item = iterator.next();
            PrayersCatHolder holder = new PrayersCatHolder();

            // If reading the title or id throws, continue skips the add and parsing moves on; for
            // example, three objects where the second throws give a list of two.
            try {
                holder.setTitle(item.getString(Constants.PARSE_FIELD_TITLE));

                holder.setObjectId(item.getObjectId() );
            } catch (Exception e) {
                continue;
            }
            prayers_list.add(holder);
        }

    }

    public ArrayList<PrayersCatHolder> getPrayers_list() {
        return prayers_list;
    }

    public static String getArticle_title() {
        return article_title;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the PrayerCatParser that created
     * it.
     */
    public class PrayersCatHolder{

        public String object_id;
        public String title;
        public String description;
        public String price;
        public String site;
        public String add_info;
        public String biz_id;
        public String article;
        public String article_title;
        public String note;
        public JSONArray addresses;

        public PrayersCatHolder() {
        }

        public String getArticle() {
            return article;
        }

        public String getObjectId() {
            return object_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getSite() {
            return site;
        }

        public String getAddInfo() {
            return add_info;
        }

        public JSONArray getAddresses() {
            return addresses;
        }

        public String getArticleTitle() {
            return article_title;
        }

        public void setObjectId(String data) {
            object_id = data;
        }

        public void setTitle(String data) {
            title = data;
        }

        public void setDescription(String data) {
            description = data;
        }

        public void setPrice(String data) {
            price = data;
        }

        public void setAddresses(JSONArray data) {
            addresses = data;
        }

        public void setSite(String data) {
            site = data;
        }

        public void setAddInfo(String data) {
            add_info = data;
        }

        public void setArticle(String data) {
            article = data;
        }

        public void setArticleTitle(String data) {
            article_title = data;
        }

        public void setNote(String note) {
            this.note = note;
        }
        public String getNote() {
            return note;
        }
    }
}
