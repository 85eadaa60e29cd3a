/*
 * Persists application-wide values in Android SharedPreferences through matched pairs of static
 * setters and getters. Apart from key constants the class holds no state, so each call reopens the
 * preference file by name, and that file is the shared state. All pairs except
 * setFbToken/getFbToken use the private file named by KEY; that pair uses DONT_DELETE_KEY instead.
 * Setters return the synchronous commit() result, and many string setters return false without
 * writing for null, empty or "null" text. Getters return the stored value or a per-key default,
 * and some pairs catch any exception and return fixed fallbacks.
 */
package com.vallafen.gryphon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONArray;

/*
 * This is the class used for to save the variables in the preferance file so that it
 * will be accessible by all the components of the applications until it is cleared manually
 */
public class ApplicationPreferences {

    /**
     * SET_AGE has its own key string, separate from TOTAL_PAUSE below. setAge/getAge and
     * setTotalPause/getTotalPause therefore read and write separate entries, and a value stored
     * through either pair is not returned by the other.
     */
    private static final String SET_AGE = "SET_AGE";
    /**
     * Boolean key behind setFirstTimeLogin/getFirstTimeLogin, whose getter defaults to true.
     * FIRST_TIME_USER_LOGIN below is a separate entry whose getter defaults to false, so the two
     * flags can disagree until both have been written.
     */
    private static final String FIRST_TIME_LOGIN = "firsttimelogin";
    private static final String USER_ID = "user_id";
    private static final String USER_EMAIL = "user_email";
    private static final String PASSWORD = "password";
    /**
     * Despite the field name, the stored key text is "last_name". setUserName and getUserName read
     * and write that entry, so any other reader of this preference file must use "last_name" to
     * see the same value.
     */
    private static final String USER_NAME = "last_name";
    private static final String MOBILE_CODE = "MOBILE_CODE";
    private static final String COUNTRY_CODE = "COUNTRY_CODE";
    private static final String PROFILE_PHOTO = "profilephoto";
    private static final String TOKEN = "apitoken";
    private static final String MOBILE_DEVICE_TOKEN = "MOBILE_DEVICE_TOKEN";
    /**
     * DEVICE_GCM_ID and DEVICE_ID map to different keys. setDeviceRegID and setDeviceID do not
     * overwrite each other, and getDeviceRegID and getDeviceID return separate stored strings.
     */
    private static final String DEVICE_GCM_ID = "devicegcmid";
    private static final String ANDROID_UNIQUE_DEVICE_ID = "androiduniquedeviceid";
    private static final String FACEBOOK_SOCIAL_SYNC = "facebooksocialsync";
    private static final String CURRENT_LOCATION = "currentlocation";
    private static final String ACCOUNT_TYPE = "acc_type";
    private static final String APP_OPENED = "APP_OPENED";
    private static final String PROMO_CODE = "promo_code";
    private static final String SOFTWARE_VERSION = "SOFTWARE_VERSION";
    private static final String FB_TOKEN = "FB_TOKEN";
    private static final String CURRENT_VERSION = "CURRENT_VERSION";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String SCREEN_LOCK_ENABLED = "screen_lock";
    private static final String BG_TIME_SCREEN_LOCK = "bg_time_screen_lock";
    private static final String SUPPORT_INFO = "support_info";
    private static final String REFRRER_ID = "REFRRER_ID";
    /**
     * Key string separate from DEVICE_GCM_ID above; see setDeviceRegID.
     */
    private static final String DEVICE_ID = "deviceid";
    private static final String DBPath = "DBPath";
    private static final String FIRST_TIME_USER_LOGIN = "FIRST_TIME_USER_LOGIN";
    private static final String THINGS_SSID = "THINGS_SSID";
    private static final String GUEST_SSID = "GUEST_SSID";
    private static final String PRIMARY_SSID = "PRIMARY_SSID";
    private static final String PRIMARY_5GHz_SSID = "PRIMARY_5GHz_SSID";
    private static final String THINGS_5GHz_SSID = "THINGS_5GHz_SSID";
    private static final String LAST_UNPAIR_TIME = "LAST_UNPAIR_TIME";
    private static final String GATEWAY_IP = "gateway_ip";
    /**
     * Key string separate from SET_AGE; see setAge.
     */
    private static final String TOTAL_PAUSE = "TOTAL_PAUSE";
    private static final String CURRENT_ACTIVITY = "CURRENT_ACTIVITY";

    private static final String FCM_REGISTRATION_TOKEN = "FCM_REGISTRATION_TOKEN";
    /**
     * Name of the preference file opened with MODE_PRIVATE by every accessor except the FB_TOKEN
     * pair. getSharedPreferences returns the same cached instance per name within a process, so a
     * value committed by one setter here is visible to later getters.
     */
    private static final String KEY = "key";

    // Separate preference file for values that must survive clearing of the main one
    private static final String DONT_DELETE_KEY = "DONT_DELETE_KEY";
    /**
     * Holds a string, unlike most of the *_API keys nearby, and its getter defaults to "" rather
     * than true.
     */
    private static final String GET_DEFAULT_APP_LIST = "get_default_app_list";
    /**
     * The key text ends with a space, as does IS_VISIBLE's on the next line. "logger" without the
     * trailing space would be a different entry, so any direct reader must copy these strings
     * exactly.
     */
    private static final String LOG = "logger ";
    private static final String IS_VISIBLE = "isvisible ";
    private static final String LAST_APP_VISIBILITY_TIME = "LAST_APP_VISIBILITY_TIME";
    private static final String WINDOW_HEIGHT = "windowheight";
    private static final String WINDOW_WIDTH = "windowwidth";

    /**
     * This key and the six after it, through BROWSER_HISTORY_REQUEST_API, hold booleans. Their
     * getters return true both when the entry has never been written and when the read throws.
     */
    private static final String DASHBOARD_API = "dashboard_api";
    private static final String DASHBOARD_INFOPANEL_API = "get_dashboard_infopanel_api";
    private static final String DASHBOARD_UPDATE_API = "dashboard_update_api";
    private static final String USER_RESTORE_DATA_API = "restore_user_data_api";
    private static final String NETWORK_DATA_API = "network_data_api";
    private static final String SERVICE_QUALITY_SETTINGS_API = "service-quality-settings";
    private static final String BROWSER_HISTORY_REQUEST_API = "browser-history-request-api";
    /**
     * MALWARE also holds a boolean that getMalwareRequestApi reads with a true default. QR_CODE
     * and MESH_QR_CODE hold strings defaulting to "".
     */
    private static final String MALWARE = "malware";
    private static final String QR_CODE = "qrcode";
    private static final String MESH_QR_CODE = "mesh_qrcode";

    private static final String SET_ADMIN_API = "set-admin-api";
    /**
     * Lowercase field name kept as is. The entry is a string that setcustom_error_code writes only
     * when it is non-empty and not "null".
     */
    private static final String custom_error_code = "custom_error_code";
    private static final String DEVICE_TIME = "device_time";
    private static final String IS_PRIMARY_ADMIN = "is_primary_admin";
    private static final String MAC_WHITE_LISTING = "mac_white_listing";

    private static final String TIMEZONE = "time_zone";

    /**
     * Stored with putInt, so it must be read with getInt. getUpdateNowTime does so and returns 0
     * when the entry is absent or the read throws.
     */
    private static final String UPDATE_NOW_TIME ="UPDATE_NOW_TIME";
    /**
     * The dashboard entry holds a long via putLong. The users and devices entries below hold
     * strings whose getters default to the text of an empty JSONArray.
     */
    private static final String DELAYED_PAUSE_DASHBOARD ="delayed_pause_dashboard";
    private static final String DELAYED_PAUSE_USERS ="delayed_pause_users";
    private static final String DELAYED_PAUSE_DEVICES ="delayed_pause_devices";
    /**
     * Boolean flag despite the list-like key text; getDevicesListDbInsertTask reads it with a true
     * default.
     */
    private static final String get_all_devices_list = "get-all-devices-list";
    /**
     * Boolean that getPauseRequestInProgress reads with a false default, so it reads as not in
     * progress until setPauseRequestInProgress(true) has been committed.
     */
    private static final String pause_request_in_progress = "pause-request-in-progress";
    private static final String STEALTH_MODE = "stealth_mode";
    private static final String SETUP_TYPE = "setup_type";
    private static final String TWO_FACTOR_AUTHENTICATION = "two_factor_authentication";

    /**
     * No guard on value: a null goes straight to putString, which the Editor treats as removing
     * the entry. After that, getFCMDeviceToken returns "".
     */
    public static boolean setFCMDeviceToken(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(FCM_REGISTRATION_TOKEN, value);
        return editor.commit();
    }

    /**
     * Returns "" when no token has been committed, so callers can test for emptiness to detect a
     * missing token.
     */
    public static String getFCMDeviceToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(FCM_REGISTRATION_TOKEN, "");
    }

    /**
     * Stored under the LOG key, whose text carries a trailing space.
     */
    public static boolean setLog(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOG, value);
        return editor.commit();
    }

    public static boolean getLog(Context context) {
        // A null context, or a non-boolean value stored under LOG, makes this block throw; the
        // catch below turns that into true.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(LOG, false);
        } catch (Exception e) {
            // Any exception yields true, the opposite of the false returned when the key is simply
            // absent. For example, a fresh file reads false, while a failed read reads true.
            return true;
        }
    }

    /**
     * Commits synchronously, so getAppVisibility called right afterwards sees the new value. The
     * key text has a trailing space.
     */
    public static boolean setAppVisibility(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_VISIBLE, value);
        return editor.commit();
    }

    public static boolean getAppVisibility(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False until setAppVisibility(true) has been committed.
        return sharedPreferences.getBoolean(IS_VISIBLE, false);
    }

    /**
     * No guard: null removes the entry via putString, and "" is stored as given. Either way
     * getCurrentActivity then returns "".
     */
    public static boolean setCurrentActivity(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_ACTIVITY, value);
        return editor.commit();
    }

    public static String getCurrentActivity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_ACTIVITY, "");
    }

    public static boolean setLastAppVisibilityTime(Context context, String value) {
        // Rejects null, "" and the literal text "null", which is what String.valueOf or string
        // concatenation produce for a null reference. For example, passing "null" returns false
        // and keeps the previously stored time.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(LAST_APP_VISIBILITY_TIME, value);
            return editor.commit();
        }
        // Reached for rejected input. Nothing is written, and the earlier value, if any, stays in
        // place.
        return false;
    }

    public static String getLastAppVisibilityTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default "0" is a string, so callers that parse it get zero instead of having to
        // handle an empty string when no time has been stored.
        return sharedPreferences.getString(LAST_APP_VISIBILITY_TIME, "0");
    }

    public static boolean setLastWindowHeight(Context context, String value) {
        // Same guard as setLastAppVisibilityTime, so a rejected height leaves the previous one
        // readable.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(WINDOW_HEIGHT, value);
            return editor.commit();
        }
        return false;
    }

    public static String getLastWindowHeight(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "0" when no height has been stored. The value is kept as text, and any numeric
        // conversion is left to the caller.
        return sharedPreferences.getString(WINDOW_HEIGHT, "0");
    }

    public static boolean setLastWindowWidth(Context context, String value) {
        // Width follows the same guard and storage pattern as height. The two are committed
        // separately, so one can be updated without the other.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(WINDOW_WIDTH, value);
            return editor.commit();
        }
        return false;
    }

    public static String getLastWindowWidth(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "0" when no width has been stored.
        return sharedPreferences.getString(WINDOW_WIDTH, "0");
    }

    /**
     * Unguarded boolean write; committing false is what stops the true default in
     * getFirstTimeLogin from applying.
     */
    public static boolean setFirstTimeLogin(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST_TIME_LOGIN, value);
        return editor.commit();
    }

    public static boolean getFirstTimeLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Default true, so a fresh preference file reports a first login until
        // setFirstTimeLogin(false) has been committed.
        return sharedPreferences.getBoolean(FIRST_TIME_LOGIN, true);
    }

    public static boolean setUserId(Context context, String value) {
        // Because of the guard, the id can be replaced but not cleared through this method:
        // setUserId("") returns false, and getUserId keeps returning the old id.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_ID, value);
            return editor.commit();
        }
        return false;
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" both before any id is stored and after the whole file has been cleared.
        return sharedPreferences.getString(USER_ID, "");
    }

    public static boolean setUserName(Context context, String value) {
        // Writes the "last_name" entry. Rejected names return false and leave any earlier name
        // stored.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_NAME, value);
            return editor.commit();
        }
        return false;
    }

    public static String getUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_NAME, "");
    }

    public static boolean setMobileCode(Context context, String value) {
        // Unlike the neighbouring setters, this guard lets "" through. setMobileCode("") therefore
        // commits an empty code and returns the commit result; only null and "null" are rejected.
        if (value != null && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(MOBILE_CODE, value);
            return editor.commit();
        }
        return false;
    }

    public static String getMobileCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // An explicitly stored "" and a never-written entry both read back as "", so callers
        // cannot tell them apart.
        return sharedPreferences.getString(MOBILE_CODE, "");
    }

    public static boolean setCountryCode(Context context, String value) {
        // Standard guard: null, "" and "null" are refused with false.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(COUNTRY_CODE, value);
            return editor.commit();
        }
        return false;
    }

    public static String getCountryCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(COUNTRY_CODE, "");
    }

    public static boolean setProfilePhoto(Context context, String value) {
        // A stored photo value can be overwritten but not blanked through this method, because ""
        // is refused.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(PROFILE_PHOTO, value);
            return editor.commit();
        }
        return false;
    }

    public static String getProfilePhoto(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PROFILE_PHOTO, "");
    }


    public static boolean setToken(Context context, String value) {
        // Guarded like the other identity fields. A refused token leaves the previous one in
        // place, so getToken may return the older value after a rejected update.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(TOKEN, value);
            return editor.commit();
        }
        return false;
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" when no token has been committed.
        return sharedPreferences.getString(TOKEN, "");
    }

    public static boolean setMobileDeviceToken(Context context, String value) {
        // Stored under MOBILE_DEVICE_TOKEN, an entry distinct from FCM_REGISTRATION_TOKEN and from
        // the one written by setToken.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(MOBILE_DEVICE_TOKEN, value);
            return editor.commit();
        }
        return false;
    }

    public static String getMobileDeviceToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MOBILE_DEVICE_TOKEN, "");
    }

    public static boolean setAccountType(Context context, String value) {
        // Refuses null, "" and "null"; otherwise commits and returns the commit result.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(ACCOUNT_TYPE, value);
            return editor.commit();
        }
        return false;
    }

    public static String getAccountType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ACCOUNT_TYPE, "");
    }

    /**
     * Writes its own key, so this does not change what getDeviceRegID returns.
     */
    public static boolean setDeviceID(Context context, String value) {
        // Same guard as the other identity setters: refused input returns false and writes
        // nothing.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_ID, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Reads the entry written by setDeviceID.
     */
    public static String getDeviceID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" if no id has passed the guard in setDeviceID.
        return sharedPreferences.getString(DEVICE_ID, "");
    }

    public static boolean setSoftwareVersion(Context context, String value) {
        // Guarded write of the software version text.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(SOFTWARE_VERSION, value);
            return editor.commit();
        }
        return false;
    }

    public static String getSoftwareVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Defaults to "--" rather than "", so a caller can display the result directly when
        // nothing has been stored.
        return sharedPreferences.getString(SOFTWARE_VERSION, "--");
    }

    public static boolean setPromoCode(Context context, String value)
    {
        // Guarded; a refused code leaves the stored one, or the dashed default, in place.
        if (value != null && !value.equals("") && !value.equals("null"))
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(PROMO_CODE, value);
            return editor.commit();
        }
        return false;
    }

    public static String getPromoCode(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default is a run of six dashes, returned until a promo code has been committed.
        return sharedPreferences.getString(PROMO_CODE, "------");
    }

/*
 * The below methods are used not to delete the key FB_TOKEN present under the preference file "DONT_DELETE_KEY" from
 * the preference file
 */

    public static boolean setFbToken(Context context, String value)
    {
        if (value != null && !value.equals("") && !value.equals("null"))
        {
            // Opens the DONT_DELETE_KEY file instead of KEY, so clearing the KEY file leaves this
            // token in place.
            SharedPreferences sharedPreferences = context.getSharedPreferences(DONT_DELETE_KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(FB_TOKEN, value);
            return editor.commit();
        }
        return false;
    }

    public static String getFbToken(Context context)
    {

        // Reads the same DONT_DELETE_KEY file that setFbToken writes. A lookup through the KEY
        // file would not find this entry.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DONT_DELETE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(FB_TOKEN, "");
    }

    /**
     * Writes the "devicegcmid" key, separate from the one setDeviceID uses.
     */
    public static boolean setDeviceRegID(Context context, String value) {
        // The guard refuses null, "" and "null" before the DEVICE_GCM_ID entry is written.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_GCM_ID, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Returns whatever setDeviceRegID stored last, or "" if it has stored no value.
     */
    public static String getDeviceRegID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEVICE_GCM_ID, "");

    }

    public static boolean setUniqueID(Context context, String value) {
        // Guarded write of the ANDROID_UNIQUE_DEVICE_ID entry.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(ANDROID_UNIQUE_DEVICE_ID, value);
            return editor.commit();
        }
        return false;
    }

    public static String getUniqueID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default is the text "test", not "", so a caller that checks for emptiness will treat
        // an unset id as present.
        return sharedPreferences.getString(ANDROID_UNIQUE_DEVICE_ID, "test");

    }

    /**
     * Unguarded boolean write for the FACEBOOK_SOCIAL_SYNC key.
     */
    public static boolean setFacebookSocialSync(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(FACEBOOK_SOCIAL_SYNC, value);
        return editor.commit();
    }

    public static boolean getFacebookSocialSync(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False until setFacebookSocialSync(true) has been committed.
        return sharedPreferences.getBoolean(FACEBOOK_SOCIAL_SYNC, false);
    }

    public static boolean setCurrentLocation(Context context, String value) {
        // Guarded; a location of "" or "null" is refused rather than stored.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(CURRENT_LOCATION, value);
            return editor.commit();
        }
        return false;
    }

    public static String getCurrentLocation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_LOCATION, "");
    }

    /**
     * Committing false here is what makes getAppOpened stop returning its true default.
     */
    public static boolean setAppOpened(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(APP_OPENED, value);
        return editor.commit();
    }

    public static boolean getAppOpened(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Default true, so a fresh file reports the app as opened.
        return sharedPreferences.getBoolean(APP_OPENED, true);
    }

    public static boolean setCurrentVersion(Context context, String value) {
        // Guarded write of the current version text.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(CURRENT_VERSION, value);
            return editor.commit();
        }
        return false;
    }

    public static String getCurrentVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // When nothing has been stored, this returns a fixed version string written into the code,
        // not "".
        return sharedPreferences.getString(CURRENT_VERSION, "1.4.1");
    }

    /**
     * No guard, so "" is stored as given and null removes the entry. getReferrerId returns "" in
     * both cases.
     */
    public static boolean setReferrerId(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(REFRRER_ID, value);
        return editor.commit();
    }

    public static String getReferrerId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(REFRRER_ID, "");
    }

    public static boolean setDBPath(Context context, String value) {
        // Guarded; the path cannot be cleared through this method because "" is refused.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(DBPath, value);
            return editor.commit();
        }
        return false;
    }

    public static String getDBPath(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // "" means that no path has been stored.
        return sharedPreferences.getString(DBPath, "");
    }

    /**
     * A separate entry from FIRST_TIME_LOGIN, so writing one does not affect the other.
     */
    public static boolean setFirstTimeUserLogin(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST_TIME_USER_LOGIN, value);
        return editor.commit();
    }

    public static boolean getFirstTimeUserLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Default false, the reverse of getFirstTimeLogin's default.
        return sharedPreferences.getBoolean(FIRST_TIME_USER_LOGIN, false);
    }

    /**
     * This and the other SSID setters below write without any guard, so "" is stored as given and
     * null removes the entry.
     */
    public static boolean setThingsSsid(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(THINGS_SSID, value);
        return editor.commit();
    }

    public static String getThingsSsid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(THINGS_SSID, "");
    }


    /**
     * The 5GHz things SSID has its own key, so it can differ from the value stored by
     * setThingsSsid.
     */
    public static boolean setThingsSsid5Ghz(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(THINGS_5GHz_SSID, value);
        return editor.commit();
    }

    public static String getThingsSsid5Ghz(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(THINGS_5GHz_SSID, "");
    }


    /**
     * Unguarded write of the guest SSID.
     */
    public static boolean setGuestSsid(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(GUEST_SSID, value);
        return editor.commit();
    }

    public static String getGuestSsid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(GUEST_SSID, "");
    }

    /**
     * Unguarded write of the primary SSID; the 5GHz primary SSID is stored separately by
     * setPrimary5GHzSsid.
     */
    public static boolean setPrimarySsid(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(PRIMARY_SSID, value);
        return editor.commit();
    }

    public static String getPrimarySsid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PRIMARY_SSID, "");
    }

    /**
     * Unguarded write under PRIMARY_5GHz_SSID.
     */
    public static boolean setPrimary5GHzSsid(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(PRIMARY_5GHz_SSID, value);
        return editor.commit();
    }

    /**
     * Returns "" when the entry was never stored or a null removed it.
     */
    public static String getPrimary5GHzSsid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PRIMARY_5GHz_SSID, "");
    }

    /**
     * Stores the time as a string without checking its format.
     */
    public static boolean setLasUnpairTime(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(LAST_UNPAIR_TIME, value);
        return editor.commit();
    }

    public static String getLasUnpairTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default "0" is text, so parsing it yields zero when no unpair time has been stored.
        return sharedPreferences.getString(LAST_UNPAIR_TIME, "0");
    }

    /**
     * Unguarded. Storing "" makes getGatewayIp fall back to its built-in default, and null removes
     * the entry with the same effect.
     */
    public static boolean setGatewayIp(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(GATEWAY_IP, value);
        return editor.commit();
    }

    public static String getGatewayIp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The built-in address serves as the getString default when the key is absent.
        String ipString=sharedPreferences.getString(GATEWAY_IP, "192.168.1.1");
        // The length check covers a case the default cannot: an entry that exists but holds "".
        // For example, after setGatewayIp(context, "") the read returns "", nLength is 0, and the
        // built-in address is returned instead. Any non-empty stored text is returned unchanged.
        int nLength=ipString.length();
        if (nLength==0)
             return "192.168.1.1";
        else
            return ipString;
    }

    /**
     * Writes its own key, so this leaves whatever setTotalPause stored untouched.
     */
    public static boolean setAge(Context context, String value) {
        // Unguarded write: "" is stored as given, and null removes the SET_AGE entry.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(SET_AGE, value);
        return editor.commit();
    }

    /**
     * Reads an entry separate from getTotalPause.
     */
    public static String getAge(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" when no age has been stored.
        return sharedPreferences.getString(SET_AGE, "");
    }

    /**
     * Does not share its entry with setAge.
     */
    public static boolean setTotalPause(Context context, String value) {
        // Unguarded write of TOTAL_PAUSE; "" is stored and null removes the entry.
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(TOTAL_PAUSE, value);
        return editor.commit();
    }

    /**
     * Returns "" when setTotalPause has not stored a value.
     */
    public static String getTotalPause(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TOTAL_PAUSE, "");
    }

    public static boolean setDashBoardApi(Context context, boolean value) {
        // The try covers getting the file, editing and committing. A null context throws here and
        // is caught below.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(DASHBOARD_API, value);
            return editor.commit();
        } catch (Exception exception) {
            // An exception returns true, so the caller sees the same result as a successful
            // commit.
            return true;
        }
    }

    public static boolean getDashBoardApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
            // Default true, so an unwritten flag reads as enabled.
            return sharedPreferences.getBoolean(DASHBOARD_API, true);
        }catch (Exception exception){
            // A failed read also yields true, matching the absent-key default.
            return true;
        }
    }

    /**
     * Same pattern as setDashBoardApi, applied to the DASHBOARD_INFOPANEL_API key.
     */
    public static boolean setDashBoardInfoApi(Context context, boolean value) {
        try
         {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(DASHBOARD_INFOPANEL_API, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getDashBoardInfoApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True when the key is absent, and the catch below also returns true, so only a
            // committed false reads as false.
            return sharedPreferences.getBoolean(DASHBOARD_INFOPANEL_API, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * Same write-and-catch pattern, applied to DASHBOARD_UPDATE_API.
     */
    public static boolean setDashBoardUpdateApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(DASHBOARD_UPDATE_API, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getDashBoardUpdateApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // Reads true unless false has been committed.
            return sharedPreferences.getBoolean(DASHBOARD_UPDATE_API, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * Writes USER_RESTORE_DATA_API; exceptions are reported as true.
     */
    public static boolean setRestoreUSerDataApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(USER_RESTORE_DATA_API, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getRestoreUSerDataApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True until setRestoreUSerDataApi(false) has been committed.
            return sharedPreferences.getBoolean(USER_RESTORE_DATA_API, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * Writes NETWORK_DATA_API under the same try/catch pattern.
     */
    public static boolean setNetworkDataApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(NETWORK_DATA_API, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getNetworkDataApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True by default and on exception.
            return sharedPreferences.getBoolean(NETWORK_DATA_API, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * The key text uses hyphens ("service-quality-settings"), unlike the underscored keys nearby.
     */
    public static boolean setServiceQualitySettingsApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(SERVICE_QUALITY_SETTINGS_API, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getServiceQualitySettingsApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True by default and on exception.
            return sharedPreferences.getBoolean(SERVICE_QUALITY_SETTINGS_API, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * Writes BROWSER_HISTORY_REQUEST_API, whose key text is also hyphenated.
     */
    public static boolean setBrowsingHistoryRequestApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(BROWSER_HISTORY_REQUEST_API, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getBrowsingHistoryRequestApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True by default and on exception.
            return sharedPreferences.getBoolean(BROWSER_HISTORY_REQUEST_API, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * The MALWARE key text has no "api" suffix, although the method name does.
     */
    public static boolean setMalwareRequestApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(MALWARE, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static boolean getMalwareRequestApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True by default and on exception.
            return sharedPreferences.getBoolean(MALWARE, true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * A string entry, unlike the boolean *_API flags. There is no guard, so null removes the entry
     * and "" is stored as given.
     */
    public static boolean setDefaultAppListRequestApi(Context context, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(GET_DEFAULT_APP_LIST, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static String getDefaultAppListRequestApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getString(GET_DEFAULT_APP_LIST,"");
        }catch (Exception exception){
            // A failed read returns "", the same as an absent key.
            return "";
        }
    }

    /**
     * Unguarded string write of QR_CODE; exceptions are reported as true.
     */
    public static boolean setQrCode(Context context, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(QR_CODE, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static String getQrCode(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // Returns "" when no code has been stored or the read fails.
            return sharedPreferences.getString(QR_CODE,"");
        }catch (Exception exception){
            return "";
        }
    }

    /**
     * The mesh QR code has its own key, separate from QR_CODE.
     */
    public static boolean setMeshQrCode(Context context, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(MESH_QR_CODE, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static String getMeshQrCode(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // Returns "" when the entry is absent or the read fails.
            return sharedPreferences.getString(MESH_QR_CODE,"");
        }catch (Exception exception){
            return "";
        }
    }

    /**
     * Boolean write on the "set-admin-api" key; exceptions are reported as true.
     */
    public static boolean setAdminApi(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(SET_ADMIN_API, value);
            return editor.commit();
        } catch (Exception exception){
            return true;
        }
    }

    public static boolean getAdminApi(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True by default and on exception.
            return sharedPreferences.getBoolean(SET_ADMIN_API,true);
        }catch (Exception exception){
            return true;
        }
    }

    /**
     * Writes the boolean behind get_all_devices_list; exceptions are reported as true.
     */
    public static boolean setDevicesListDbInsertTask(Context context, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean(get_all_devices_list, value);
            return editor.commit();
        } catch (Exception exception){
            return true;
        }
    }

    public static boolean getDevicesListDbInsertTask(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // True by default and on exception, so only a committed false reads as false.
            return sharedPreferences.getBoolean(get_all_devices_list,true);
        }catch (Exception exception){
            return true;
        }
    }

    public static boolean setUserEmail(Context context, String value) {
        // Guarded write: an empty or "null" email is refused, and the earlier one is kept.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(USER_EMAIL, value);
            return editor.commit();
        }
        return false;
    }

    public static String getUserEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" before any email has been stored.
        return sharedPreferences.getString(USER_EMAIL, "");
    }

    public static boolean setUserPassword(Context context, String value) {
        // Guarded like the email; accepted text is committed as given.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(PASSWORD, value);
            return editor.commit();
        }
        return false;
    }

    public static String getUserPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" before any password has been stored.
        return sharedPreferences.getString(PASSWORD, "");
    }

    public static boolean setcustom_error_code(Context context, String value) {
        // Guarded: the stored code can be replaced by a non-empty code but not cleared through
        // this method.
        if (value != null && !value.equals("") && !value.equals("null")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(custom_error_code, value);
            return editor.commit();
        }
        return false;
    }

    public static String getcustom_error_code(Context context) {
        try {
            // Any exception in this block falls through the empty catch to the final return.
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getString(custom_error_code, "");
        }catch (Exception exception){

        }
        // Reached only after an exception, and yields the same "" as an absent key.
        return "";
    }

    /**
     * Stored with putLong, so the getter must use getLong; exceptions are reported as true.
     */
    public static boolean setDelayedPauseDashBoard(Context context, long value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putLong(DELAYED_PAUSE_DASHBOARD, value);
            return editor.commit();
        } catch (Exception exception){
            return true;
        }
    }

    public static Long getDelayedPauseDashBoard(Context context) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // The int literal 0 widens to a long default, and the result is boxed to the declared
            // Long return type.
            return sharedPreferences.getLong(DELAYED_PAUSE_DASHBOARD,0);
        }catch (Exception exception){
            // On exception, returns a boxed zero, the same as the absent-key default.
            return Long.valueOf(0);
        }
    }

    /**
     * Stores the text as given without checking that it parses. getDelayedPauseUserLevel defaults
     * to empty JSON array text.
     */
    public static boolean setDelayedPauseUserLevel(Context context, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(DELAYED_PAUSE_USERS, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static String getDelayedPauseUserLevel(Context context) {
        // Starts as "" so that, if building the JSONArray text fails, the read below still has a
        // default.
        String emptyJSon="";
        try{
            // A new empty JSONArray serialises to "[]", which becomes the default returned when
            // the entry is absent.
            emptyJSon=new JSONArray().toString();
        }catch (Exception exception){}

        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // An absent entry returns "[]"; a stored value is returned as is.
            return sharedPreferences.getString(DELAYED_PAUSE_USERS,emptyJSon);
        }catch (Exception exception){
            // A failed read returns "", not "[]". Callers that parse the result as JSON must
            // therefore handle an empty string as well.
            return "";
        }
    }

    /**
     * Same unchecked string write, for the device-level entry; exceptions are reported as true.
     */
    public static boolean setDelayedPauseDeviceLevel(Context context, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(DELAYED_PAUSE_DEVICES, value);
            return editor.commit();
        } catch (Exception exception){
            return true;
        }
    }

    public static String getDelayedPauseDeviceLevel(Context context) {
        String emptyJSon="";
        try{
            // Builds the same "[]" default as getDelayedPauseUserLevel, with "" kept if that step
            // throws.
            emptyJSon=new JSONArray().toString();
        }catch (Exception exception){}

        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getString(DELAYED_PAUSE_DEVICES,emptyJSon);
        }catch (Exception exception){
            // As in the user-level getter, an exception yields "" rather than "[]".
            return "";
        }
    }

    /**
     * Unguarded boolean write with no try/catch, so a null context throws to the caller.
     */
    public static boolean setPauseRequestInProgress(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(pause_request_in_progress, value);
        return editor.commit();
    }

    public static boolean getPauseRequestInProgress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False until true has been committed.
        return sharedPreferences.getBoolean(pause_request_in_progress,false);
    }

    /**
     * Stored with putInt and without a try/catch, unlike its getter.
     */
    public static boolean setUpdateNowTime(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(UPDATE_NOW_TIME, value);
        return editor.commit();
    }

    public static int getUpdateNowTime(Context context) {
        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(UPDATE_NOW_TIME, 0);
        }catch (Exception exception){
            // Passes the exception's message to Utilities.logI before falling back to 0.
            Utilities.logI("Firbase Payload errir : "+exception.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * Unguarded string write; exceptions are reported as true.
     */
    public static boolean setTimeZone(Context context, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putString(TIMEZONE, value);
            return editor.commit();
        } catch (Exception exception) {
            return true;
        }
    }

    public static String getTimeZone(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // Returns "" when the entry is absent or the read fails.
            return sharedPreferences.getString(TIMEZONE, "");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Unguarded boolean write for MAC_WHITE_LISTING.
     */
    public static boolean setMACWhiteListing(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(MAC_WHITE_LISTING, value);
        return editor.commit();
    }

    public static boolean getMACWhiteListing(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False by default.
        return sharedPreferences.getBoolean(MAC_WHITE_LISTING, false);
    }

    /**
     * Stores the device time text as given, with no format check.
     */
    public static boolean setDeviceTime(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_TIME, value);
        return editor.commit();
    }

    public static String getDeviceTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEVICE_TIME, "");
    }

    /**
     * Unguarded boolean write for IS_PRIMARY_ADMIN.
     */
    public static boolean setIsPrimaryAdmin(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_PRIMARY_ADMIN, value);
        return editor.commit();
    }

    public static boolean getIsPrimaryAdmin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Default true, so the user reads as primary admin until false has been committed.
        return sharedPreferences.getBoolean(IS_PRIMARY_ADMIN, true);
    }

    /**
     * Unguarded boolean write for STEALTH_MODE.
     */
    public static boolean setStealthMode(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(STEALTH_MODE, value);
        return editor.commit();
    }

    public static boolean getStealthMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False by default.
        return sharedPreferences.getBoolean(STEALTH_MODE, false);
    }


    /**
     * Unguarded string write; null removes the entry.
     */
    public static boolean setSetupType(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(SETUP_TYPE, value);
        return editor.commit();
    }

    public static String getSetupType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SETUP_TYPE, "");
    }

    /**
     * Stored as a string, not a boolean, so callers must compare text.
     */
    public static boolean setTwoFactorAuthentication(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(TWO_FACTOR_AUTHENTICATION, value);
        return editor.commit();
    }

    public static String getTwoFactorAuthentication(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TWO_FACTOR_AUTHENTICATION, "");
    }

    /**
     * Unlike setUserEmail and setUserId, this has no guard: "" is stored and null removes the
     * entry.
     */
    public static boolean setMobileNumber(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(MOBILE_NUMBER, value);
        return editor.commit();
    }

    public static String getMobileNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MOBILE_NUMBER, "");
    }

    /**
     * Unguarded boolean write for SCREEN_LOCK_ENABLED.
     */
    public static boolean setScreenLockEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(SCREEN_LOCK_ENABLED, value);
        return editor.commit();
    }

    public static boolean getScreenLockEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // False by default.
        return sharedPreferences.getBoolean(SCREEN_LOCK_ENABLED, false);
    }

    /**
     * Stored with putLong, so it must be read with getLong.
     */
    public static boolean setBgTimeScreenLock(Context context, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(BG_TIME_SCREEN_LOCK, value);
        return editor.commit();
    }

    public static Long getBgTimeScreenLock(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default -1 lets an absent entry be told apart from a stored 0. For example, after
        // setBgTimeScreenLock(context, 0) this returns 0, but on a fresh file it returns -1.
        return sharedPreferences.getLong(BG_TIME_SCREEN_LOCK,-1);
    }

    /**
     * Unguarded string write; "" is stored as given.
     */
    public static boolean setSupportInfo(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(SUPPORT_INFO, value);
        return editor.commit();
    }

    public static String getSupportInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" when no support info has been stored.
        return sharedPreferences.getString(SUPPORT_INFO, "");
    }
}
