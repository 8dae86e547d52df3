/*
 * Shared string keys for Parse classes, cloud functions and fields, analytics categories, actions
 * and labels, push channels, broadcast actions, dialog argument keys and SessionM action names. As
 * compile-time constants, their values are copied into the classes that use them, so any change
 * needs those classes recompiled. Names of Parse fields and functions have to match what the
 * backend stores and defines. Parse queries and cloud calls look them up by this exact text, so
 * renaming one here breaks the match without any compile error.
 */
package com.ixvelix.prayer.helper;

public class Constants {
    //parse class names
    public static final String PARSE_CLASS_USERS = "_User";
    public static final String PARSE_CLASS_REQUESTS = "Requests";
    public static final String PARSE_CLASS_SPAM_ORISON_USER = "SpamOrisonUser";

    // parse jobs
    public static final String PARSE_JOB_SPAM = "addOrisonSpam";
    public static final String PARSE_JOB_SPAM_ORISON_USER = "spamOrisonUser";

    // parse field names
    public static final String PARSE_FIELD_USER_NAME = "name";
    /**
     * StartPrayingDialog matches this against installations to find the devices of a request's
     * owner.
     */
    public static final String PARSE_FIELD_USER_ID = "user_id";
    public static final String PARSE_FIELD_USER_NAME_REQUESTS = "user_name";
    public static final String PARSE_FIELD_TITLE = "title";
    public static final String PARSE_FIELD_DESCRIPTION = "description";
    public static final String PARSE_FIELD_AUTH_DATA = "authData";
    /**
     * It has the same value as PARSE_FIELD_ID_ORISON, so both constants name one key. It is the
     * parameter key for addPrayed and addThanks.
     */
    public static final String PARSE_FIELD_ORISON_ID = "orison_id";
    public static final String PARSE_FIELD_PRAYED_COUNT = "prayed_count";
    /**
     * removePrayed, removeThanks and addThanks take their parameters under these keys from
     * NetworkHelper.
     */
    public static final String PARSE_FIELD_PRAYED_ID = "prayed_id";
    public static final String PARSE_FIELD_THANKS_ID = "thanks_id";
    public static final String PARSE_FIELD_CREATED_AT = "createdAt";

    public static final String PARSE_FIELD_ID_ORISON = "orison_id";
    public static final String PARSE_FIELD_PRAYED_USER_ID = "prayed_user_id";

    public static final String PARSE_FIELD_AVATAR_URL = "avatar_url";
    public static final String PARSE_FIELD_OBJECT_ID = "objectId";
    public static final String PARSE_FIELD_PROFILE = "profile";
    public static final String PARSE_FIELD_AVATAR_URL_REQUESTS = "avatar";

    // tracker actions
    public static final String TRACKER_CAT_SCREEN_VIEW = "Screen_view";
    public static final String TRACKER_CAT_LOGIN = "Login";
    public static final String TRACKER_CAT_CROSS_PROMO = "Cross_Promo";

    public static final String TRACKER_ACTION_NEW_PRAYER = "new_prayer";
    public static final String TRACKER_ACTION_REQUEST_SELECT = "Request_Prayer_Select";
    public static final String TRACKER_ACTION_REQUEST_CANCEL = "Request_Prayer_Cancel";
    public static final String TRACKER_ACTION_PRAYER_CANCEL = "Prayer_Screen_Cancel";
    public static final String TRACKER_ACTION_PRAYER_SUCCESS = "Prayer_Screen_Success";
    public static final String TRACKER_ACTION_LOGIN_FB = "FB_Login";
    public static final String TRACKER_ACTION_LOGIN_TWITTER = "Twitter_Login";
    public static final String TRACKER_ACTION_LOGIN_REQUEST = "Request_Login";
    public static final String TRACKER_ACTION_LOGIN_PRAYING = "Praying_Login";
    public static final String TRACKER_ACTION_MAIN_SCREEN = "Main_Screen_Open";

    public static final String TRACKER_LB_LOGIN = "Login";
    public static final String TRACKER_LB_REQUEST_SELECT = "Request_Select";
    public static final String TRACKER_LB_REQUEST_CANCEL = "Request_Cancel";
    public static final String TRACKER_LB_PRAYER_CANCEL = "Prayer_Cancel";
    public static final String TRACKER_LB_PRAYER_SUCCESS = "Prayer_Success";

    public static final String PARSE_CHANNEL_PUSH_OFF = "push_off";
    public static final String PARSE_CHANNEL_PUSH_ON = "push_on";

    public static final String RECEIVER_NAME = "receiver_name";
    public static final String RECEIVER_MAIN = "receiver_action_main";
    public static final String RECEIVER_REQ_FRAGMENT = "receiver_action_req_fragment";

    public static final String BRC_ACTION_UPDATE_REQUESTS_LIST = "receiver_action_update_req_list";
    public static final String BRC_ACTION_REQUESTS_LIST_UPDATED = "receiver_action_req_list_updated";
    public static final String BRC_ACTION_SET_AVATAR = "receiver_action_set_avatar";
    public static final String BRC_ACTION_LOGOUT = "receiver_action_logout";

    // auth dialog
    public static final String DIALOG_AUTH_FLAG = "dialog_auth_flag";
    public static final String DIALOG_AUTH_FLAG_PRAY = "dialog_auth_flag_pray";
    public static final String DIALOG_AUTH_FLAG_ASK_FOR_PR = "dialog_auth_flag_ask_for_pr";
    /**
     * StartPrayingDialog reads the orison id as a long from its arguments under this key.
     */
    public static final String DIALOG_AUTH_ITEM = "dialog_auth_item";

    // ask for prayer
    public static final String DIALOG_ASK_FOR_PR = "AskForPrayerDialog";

    public static final String KEY_PREF_SYNC_CONN = "pref_key_push";

    public static final String CLASS_ADDRESSES = "Addresses";

    public static final String BIZ_AND_ARTICLE = "BizAndArticle";

    public static final String PURCHASE_ITEMS = "PurchaseItems";

    public static final String ORIG_AND_ANALOG = "OrigAndAnalog";

    public static final String BIZ_TYPE = "BizType";

    public static final String PRAYER_CATEGORY = "PrayerCategory";

    public static final String MARKS_LIST = "Marks";

    // session m actions
    public static final String SESSIONM_ACTION_PRAY = "Pray It Forward";
    public static final String SESSIONM_ACTION_PRAY_SECOND = "Super Pray It Forward";
    public static final String SESSIONM_ACTION_REQUEST_PRAYER = "Request a Prayer";
}
