/*
 * Builds prayer request data from Parse query results in two ways. parseData starts an AsyncParser
 * that turns each object into a PrayersHolder off the UI thread. Back on the UI thread, the task
 * sorts the list and posts UpdateEvent, while getPrayers_list exposes the list as it is being
 * filled. parseFullData works synchronously, turning a map of prayed, thanks and orison lists into
 * PrayedItem, ThanksItem and OrisonItem entries. The shared instance keeps current_user, which
 * parseData sets before the task starts and the task's comparator reads.
 */
package com.ixvelix.prayer.parser;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvelix.prayer.GlobalApplication;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.data.PrayedItem;
import com.ixvelix.prayer.data.ThanksItem;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.parse.ParseObject;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class RequestsParser {

    public ArrayList<PrayersHolder> prayers_list;
    private String current_user;
    private static RequestsParser requestsParser;
    public static String article_title;
    private final Lo Lo = new Lo(this);


    public static RequestsParser getInstance(){

        if(requestsParser == null){
            requestsParser = new RequestsParser();
        }

        return requestsParser;

    }

    public static String getArticle_title() {
        return article_title;
    }

    public void parseData(List<ParseObject> objects) {

        prayers_list = new ArrayList<>();
        // Requires a signed-in ParseUser, whose object id the sort needs. The list is replaced
        // first, so getPrayers_list returns the new, still empty list until doInBackground adds to
        // it.
        current_user = ParseUser.getCurrentUser().getObjectId();

        new AsyncParser(objects).execute();

    }

    public ArrayList<PrayersHolder> getPrayers_list() {
        return prayers_list;
    }

    /**
     * Expects ArrayLists of ParseObject under the keys prayed, thanks and orison; a missing key or
     * another type makes the cast or loop throw. The result is not sorted: all prayed items come
     * first, then thanks, then orison, each in input order.
     */
    public ArrayList<IBaseItem> parseFullData(HashMap<String, Object> o) {

        ArrayList<IBaseItem> items = new ArrayList<>();

        PrayedItem prayed;
        ThanksItem thanks;
        OrisonItem orison;

        for (ParseObject item : (ArrayList<ParseObject>) o.get("prayed") ) {

            prayed = new PrayedItem();

            ParseUser user = item.getParseUser(Constants.PARSE_FIELD_PRAYED_USER_ID);

            // Entries whose user pointer is null are left out, so the result can be shorter than
            // the input.
            if (user != null) {

                prayed.setAvatar( user.getString(Constants.PARSE_FIELD_AVATAR_URL) );
                prayed.setUserName( getUserName(user) );
                prayed.setUserId( user.getObjectId() );
                prayed.setCreatedTime(item.getCreatedAt());

                // Each prayed entry is expected to point to an orison, whose id links this item to
                // its request.
                ParseObject request = item.getParseObject(Constants.PARSE_FIELD_ORISON_ID);
                prayed.setOrisonId(request.getObjectId());
                prayed.setDescription(item.getString(Constants.PARSE_FIELD_DESCRIPTION));
                prayed.setObjectId(item.getObjectId());

                items.add(prayed);
            }

        }

        for (ParseObject item : (ArrayList<ParseObject>) o.get("thanks") ) {

            thanks = new ThanksItem();

            ParseUser user = item.getParseUser("thanks_user_id");

            if (user != null) {

                thanks.setAvatar( user.getString(Constants.PARSE_FIELD_AVATAR_URL) );
                thanks.setUserName( getUserName(user) );
                thanks.setUserId( user.getObjectId() );
                thanks.setCreatedTime(item.getCreatedAt());
                thanks.setObjectId(item.getObjectId());

                thanks.setDescription(item.getString(Constants.PARSE_FIELD_DESCRIPTION));

                items.add(thanks);
            }
        }

        for (ParseObject item : (ArrayList<ParseObject>) o.get("orison") ) {

            orison = new OrisonItem();

            ParseUser user = item.getParseUser(Constants.PARSE_FIELD_USER_ID);

            if (user != null) {

                orison.setAvatar( user.getString(Constants.PARSE_FIELD_AVATAR_URL) );
                orison.setUserName( getUserName(user) );
                orison.setUserId( user.getObjectId() );
                orison.setCreatedTime(item.getCreatedAt());
                orison.setTitle(item.getString(Constants.PARSE_FIELD_TITLE));
                // Parse's getInt gives 0 when the count field is absent.
                orison.setPrayedCount( item.getInt(Constants.PARSE_FIELD_PRAYED_COUNT) );
                orison.setDescription(item.getString(Constants.PARSE_FIELD_DESCRIPTION));
                orison.setObjectId(item.getObjectId());

                items.add(orison);
            }
        }

        return items;
    }

    /**
     * Falls back to the localized default_name string when the user name is null or empty.
     */
    private String getUserName(ParseUser user) {
        return TextUtils.isEmpty(user.getString(Constants.PARSE_FIELD_USER_NAME)) ?
                GlobalApplication.context.getString(R.string.default_name) : user.getString(Constants.PARSE_FIELD_USER_NAME);
    }

    /**
     * doInBackground fills prayers_list off the UI thread. onPostExecute then sorts it and posts
     * the event on the UI thread. Each task keeps the list that parseData made for it, so a task
     * still running from an earlier call does not fill or sort a newer list.
     */
    public class AsyncParser extends AsyncTask implements Comparator<PrayersHolder>{

        private List<ParseObject> objects;
        /**
         * Captures the outer list when the task is constructed, which is why parseData must
         * replace prayers_list before creating the task.
         */
        private final ArrayList<PrayersHolder> prayers_list = RequestsParser.this.prayers_list;

        public AsyncParser(List<ParseObject> objects) {
            this.objects = objects;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            for (ParseObject item : objects) {

                PrayersHolder holder = new PrayersHolder();

                // Any exception while reading, including a missing user pointer in the user id
                // lookup, logs the item and skips it, so only fully read objects are added.
                try {
                    holder.setTitle(item.getString(Constants.PARSE_FIELD_TITLE));
                    holder.setPrayedCount(item.getInt(Constants.PARSE_FIELD_PRAYED_COUNT));
                    holder.setObjectId(item.getObjectId() );
                    holder.setDescription(item.getString(Constants.PARSE_FIELD_DESCRIPTION));
                    holder.setName(item.getString(Constants.PARSE_FIELD_USER_NAME_REQUESTS));
                    holder.setAvatarUrl(item.getString(Constants.PARSE_FIELD_AVATAR_URL_REQUESTS));
                    holder.setUserId(item.getParseObject(Constants.PARSE_FIELD_USER_ID).getObjectId() );
                } catch (Exception e) {
                    Lo.ge("# doInBackground Exception :  " + e +  " /item: " + item);
                    continue;
                }

                prayers_list.add(holder);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // An empty result posts no UpdateEvent.
            if(prayers_list.size() != 0) {
                // the current user's own requests go first
                Collections.sort(prayers_list, this);

                EventBus.getDefault().post(new UpdateEvent());
            }
        }



        @Override
        public int compare(PrayersHolder lhs, PrayersHolder rhs) {

            // Passing rhs first puts holders of current_user before others. Example: lhs belongs
            // to another user and rhs to the current one, so Boolean.compare(true, false) gives 1
            // and rhs moves ahead. Collections.sort is stable, so each group keeps its original
            // order.
            return Boolean.compare(
                    rhs.getUserId().equals( current_user ),
                    lhs.getUserId().equals( current_user ));
        }
    }

    /**
     * The parser fills title, prayed count, id, description, name, avatar URL and user id; the
     * other fields stay null unless set elsewhere.
     */
    public class PrayersHolder {

        public String object_id;
        private String userId;
        public String title;
        public String description;
        public String price;
        public String site;
        public String add_info;
        public String biz_id;
        public String article;
        public String article_title;
        public String name;
        private String avatarUrl;
        private int prayedCount;
        public JSONArray addresses;

        public PrayersHolder() {
        }

        public String getArticle() {
            return article;
        }

        public void setArticle(String data) {
            article = data;
        }

        public String getObjectId() {
            return object_id;
        }

        public void setObjectId(String data) {
            object_id = data;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String data) {
            title = data;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String data) {
            description = data;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String data) {
            price = data;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String data) {
            site = data;
        }

        public String getAddInfo() {
            return add_info;
        }

        public void setAddInfo(String data) {
            add_info = data;
        }

        public JSONArray getAddresses() {
            return addresses;
        }

        public void setAddresses(JSONArray data) {
            addresses = data;
        }

        public String getArticleTitle() {
            return article_title;
        }

        public void setArticleTitle(String data) {
            article_title = data;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getPrayedCount() {
            return prayedCount;
        }

        public void setPrayedCount(int prayedCount) {
            this.prayedCount = prayedCount;
        }
    }


}
