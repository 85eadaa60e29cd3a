package com.vallafen.gryphon.fragments.users_detail;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one user's settings from the server response into the fields below and keeps this user's
 * pause and schedule data in step.
 */
public class UserSettingsFragment extends Fragment {

    Activity thisActivity;
    DatabaseConnection dbConnect;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.imgEdit)
    ImageView imgEdit;

    UsersBean data;
    /**
     * Dial angles, overwritten by parseUserBeanData from the times or from fixed fallbacks.
     */
    double bedTimeStartPos = 270.0, bedTimeEndPos = 270.0;
    double homeworkTimeStartPos = 270.0, homeworkTimeEndPos = 270.0;

    @BindView(R.id.llTodayInternetSchedule)
    LinearLayout llTodayInternetSchedule;

    /**
     * Set when the server sent an empty time and a default was substituted.
     */
    boolean isBedTimeStartEmpty = false, isBedTimeEndEmpty = false, isHomeWorkTimeStartEmpty = false, isHomeWorkTimeEndEmpty = false;

    // User Data Level
    String profile_picture = "", user_name = "", user_id = "", age_profile = "";
    /**
     * Settings are held as "true"/"false" strings as received and replaced wholesale by
     * parseUserBeanData.
     */
    String safe_search = "true", filter_mode = "", ad_blocker = "true", youtube_safe_search = "false", enable_browsing_history = "true", is_vpn_allowed = "true", is_vpn_autoblock_allowed = "true";
    boolean bedtime_enable = false, homeworktime_enable = false;
    String bedtime_start_time = "0", homeworktime_start_time = "0", bedtime_end_time = "0", homeworktime_end_time = "0";

    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();

    HashSet<String> hsUserNames = new HashSet<String>();

    /**
     * init_homework_for_screentime is set from the API in parseUserBeanData; this one is not
     * touched by the parsing here.
     */
    boolean enable_homework_for_screentime = false;
    boolean init_homework_for_screentime = false; // From API

    /**
     * JSONArray.remove exists only from API 19, which is why this method is marked for KitKat.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisUser(boolean isAction) {
        JSONArray jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));


            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {

                    if (isAction) {
                        jsonObject.put("user_name", user_name);

                        // The matching entry is taken out and appended again with the current user
                        // name, so after an edit this user's entry sits at the end of the array.
                        jsonArrayUsers.remove(i);
                        jsonArrayUsers.put(jsonObject);

                    } else {
                        jsonObject.put("pause_time", "");
                        // With isAction false the matching entry is dropped from the stored
                        // user-level list, and the pause_time set just before goes out with it.
                        jsonArrayUsers.remove(i);

                    }
                }

            }
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 2 " + jsonArrayUsers);
            // Written back only when the stored value parsed and every entry had a user_id; any
            // JSONException skips the write and leaves the preference as it was.
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
        } catch (Exception ex) {
            Utilities.logI("jsonArrayUsers UserSettingsFragment Delete  : 3 Error : " + ex.getLocalizedMessage());
        }

        // DEVICES 
        JSONArray jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment = new JSONArray();
        try {

            jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));

            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment : 1 " + jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment);
            for (int i = 0; i < jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.length(); i++) {
                JSONObject jsonObject = jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.remove(i);
                    // stay on this index, the next entry has moved into it
                    i--;
                }

            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment: 2 " + jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment);
            // Every device-level entry for this user is removed, whatever device it belongs to; a
            // parse failure is swallowed and nothing is saved.
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevicesDeletingDelayedPauseInUserSettingsFragment.toString());
        } catch (Exception ex) {
        }
    }

    void getBedTimeDaysFromArguments() {
        try {

            // If getArguments() is null the outer catch skips everything, defaults included; a
            // null "data" entry fails inside the inner try and still gets the default days.
            UsersBean args = (UsersBean) getArguments().getSerializable("data");

            try {
                JSONObject jo = new JSONObject(args.bed_time);

                if (jo.has("enabled_days")) {
                    // enabled_days is a JSON array held as a string, so brackets and quotes are
                    // stripped and the rest split on commas: "[\"M\",\"Tu\"]" gives M and Tu.
                    // Pieces are checked trimmed but added untrimmed.
                    String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    lstBedtimeEnabledDays.clear();
                    for (int i = 0; i < enabled_days.length; i++) {
                        // "[]" splits into one empty piece, which is skipped, so the list ends
                        // empty and the default days below apply.
                        if (!enabled_days[i].trim().equals(""))
                            lstBedtimeEnabledDays.add(enabled_days[i]);
                    }
                }
            } catch (Exception ex) {

            }
            //For all theyear if they removed all day

            if (lstBedtimeEnabledDays.size() <= 0) {
                // Runs whether or not enabled_days was present, so a bed_time without the key, or
                // one that fails to parse, also gets these defaults when the list is empty.
                lstBedtimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th", "Su"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void getHomeworkTimeDaysFromArguments() {
        try {
            UsersBean args = (UsersBean) getArguments().getSerializable("data");
            //homework Time
            // Enabled Days
            try {
                JSONObject jo = new JSONObject(args.work_time);

                if (jo.has("enabled_days")) {
                    lstHomeworkTimeEnabledDays.clear();

                    //"enabled_days":"[\"M\",\"Tu\",\"W\",\"Th\",\"F\"]"
                    String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");

                    for (int i = 0; i < enabled_days.length; i++) {
                        if (!enabled_days[i].trim().equals(""))
                            lstHomeworkTimeEnabledDays.add(enabled_days[i]);
                    }
                }
            } catch (Exception ex) {
            }

            // For all The year if they remove all days
            if (lstHomeworkTimeEnabledDays.size() <= 0) {
                // Same rule as bedtime, with these four days as the default.
                lstHomeworkTimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Any other text is returned unchanged; a null argument throws.
     */
    String getTimeAsTwelveAMorPM(String timeTwelve) {
        // Maps the midnight and noon labels to 12-hour clock times
        if (timeTwelve.equals(thisActivity.getResources().getString(R.string.midnight)) || timeTwelve.equals("MIDNIGHT")) {
            timeTwelve = "12:00 AM";
        } else if (timeTwelve.equals(thisActivity.getResources().getString(R.string.noon)) || timeTwelve.equals("NOON")) {
            timeTwelve = "12:00 PM";
        }

        return timeTwelve;
    }


    void disableUserName() {

        // Disabling the Focus
        try {
            // Moving focus to the root view takes it off the name field, and the key listener
            // below only receives keys while that view has focus.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        } catch (Exception e) {
        }
        // For Guest and Family user disable the user name
        if (txtUserName.getText().toString().equals("Guest") || txtUserName.getText().toString().equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {

            imgEdit.setVisibility(View.INVISIBLE);
        } else {
            imgEdit.setVisibility(View.VISIBLE);

            // Other users see the edit icon while the name field itself starts disabled.
            txtUserName.setEnabled(false);

            try {

                // Back is consumed on key-down only and routed through the back arrow's click
                // handler, so both exits run the same code.
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                frmBackArrow.performClick();
                                return true;
                            }

                        }
                        return false;

                    }
                });


            } catch (Exception ex) {

            }

        }
    }

    void GetUserList() {
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            // The transaction wraps only the query call; the cursor is read after it ends. Rows
            // come highest index_id first.
            Cursor query = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            // Cleared only after the query succeeded, so a failure keeps the previous names.
            hsUserNames.clear();
            if (query.getCount() > 0) {
                for (int i = 0; i < query.getCount(); i++) {
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // 0.
                    query.moveToNext();
                    UsersBean usersBean = new UsersBean();
                    usersBean.user_name = query.getString(query.getColumnIndex("user_name"));
                    hsUserNames.add(usersBean.user_name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void processUserDetailsJson(String response, boolean isInitialCreating) {

        final String responseJson = response;

        try {
            // Replaced before parsing, so even a failed response discards the previous bean.
            data = new UsersBean();

            JSONObject json = new JSONObject(response);
            if (json.has("status")) {
                // Any status other than "ok" (in any case) leaves data as a fresh bean and the
                // fields from the last parse untouched.
                if (json.getString("status").equalsIgnoreCase("ok")) {

                    JSONObject json_Data = new JSONObject(responseJson);
                    JSONObject json_user = json_Data.getJSONObject("data");

                    if (json_user.has("user_id")) {
                        data.user_id = json_user.getString("user_id");
                    }
                    if (json_user.has("user_name")) {
                        data.user_name = json_user.getString("user_name");
                        hsUserNames.add(data.user_name);
                    }
                    if (json_user.has("number_of_devices")) {
                        data.number_of_devices = json_user.getString("number_of_devices");
                    }
                    if (json_user.has("active_hours")) {
                        data.active_hours = json_user.getString("active_hours");
                    }
                    if (json_user.has("age_profile")) {
                        data.age_profile = json_user.getString("age_profile");
                    }
                    if (json_user.has("filter_mode")) {
                        data.filter_mode = json_user.getString("filter_mode");
                    }
                    if (json_user.has("profile_picture")) {
                        data.profile_picture = json_user.getString("profile_picture");
                    }
                    if (json_user.has("internet_status")) {
                        data.internet_status = json_user.getString("internet_status");
                    }
                    if (json_user.has("safe_search")) {
                        data.safe_search = json_user.getString("safe_search");
                    }
                    if (json_user.has("youtube_safe_search")) {
                        data.youtube_safe_search = json_user.getString("youtube_safe_search");
                    }
                    if (json_user.has("is_vpn_allowed")) {
                        data.is_vpn_allowed = json_user.getString("is_vpn_allowed");
                    }
                    if (json_user.has("auto_vpn_block")) {
                        data.is_vpn_autoblock_allowed = json_user.getString("auto_vpn_block");
                    }
                    if (json_user.has("enable_browsing_history")) {
                        data.enable_browsing_history = json_user.getString("enable_browsing_history");
                    }
                    if (json_user.has("bed_time")) {
                        data.bed_time = json_user.getString("bed_time");
                    }
                    if (json_user.has("work_time")) {
                        data.work_time = json_user.getString("work_time");
                    }
                    if (json_user.has("devices")) {
                        data.devices = json_user.getString("devices");
                    }
                    if (json_user.has("ad_blocker")) {
                        data.ad_blocker = json_user.getString("ad_blocker");
                    }
                    // getBoolean also accepts the strings "true" and "false"; any other value
                    // throws and skips parseUserBeanData and the apps step.
                    if (json_user.has("enable_homework_for_screentime")) {
                        data.enable_homework_for_screentime = json_user.getBoolean("enable_homework_for_screentime");
                    }

                    // Runs before the apps step, so fields such as user_id are set by the time
                    // processAppOnOffData runs.
                    parseUserBeanData(); // parsing the data for easycode

                    try {
                        if (json_user.has("apps")) {
                            data.apps = json_user.getString("apps");

                            // Posted to the UI thread, so when called from a background thread
                            // processAppOnOffData runs after this method returns.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    processAppOnOffData();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Utilities.logErrors("UserSettings  : loadAppsAfterAPi call : " + ex.getLocalizedMessage());
                    }
                }
            }
        } catch (JSONException e) {

            Utilities.logErrors("UserSettings processUserDetailsJson : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the bean into the fields, then parses the bed_time and work_time JSON held as
     * strings.
     */
    void parseUserBeanData() {
        try {

            profile_picture = data.profile_picture;
            user_name = data.user_name;
            user_id = data.user_id;
            age_profile = data.age_profile;
            safe_search = data.safe_search;
            youtube_safe_search = data.youtube_safe_search;
            is_vpn_allowed = data.is_vpn_allowed;
            is_vpn_autoblock_allowed = data.is_vpn_autoblock_allowed;
            enable_browsing_history = data.enable_browsing_history;
            filter_mode = data.filter_mode;
            ad_blocker = data.ad_blocker;
            init_homework_for_screentime = data.enable_homework_for_screentime;

            try {

                JSONObject jo = new JSONObject(data.bed_time);
                if (jo.has("enable"))
                    bedtime_enable = jo.getBoolean("enable");
                if (jo.has("start_time")) {
                    bedtime_start_time = jo.getString("start_time");

                    if (!bedtime_start_time.equals("")) {

                        bedTimeStartPos = calculateAngleFromTime(bedtime_start_time);
                        isBedTimeStartEmpty = false;
                    } else {
                        // An empty start time is not converted; the dial gets a fixed angle and
                        // the text a default by age profile: 9:00 PM for "T" or "E", 10:00 PM
                        // otherwise.
                        bedTimeStartPos = 210;
                        isBedTimeStartEmpty = true;

                        // If age_profile is null this throws, and the inner catch skips the rest
                        // of bedtime parsing, end time and days included.
                        if (age_profile.equals("T") || age_profile.equals("E"))
                            bedtime_start_time = "9:00 PM";
                        else
                            bedtime_start_time = "10:00 PM";
                    }
                }
                if (jo.has("end_time")) {
                    bedtime_end_time = jo.getString("end_time");

                    if (!bedtime_end_time.equals("")) {
                        bedTimeEndPos = calculateAngleFromTime(bedtime_end_time);
                        isBedTimeEndEmpty = false;
                    } else {
                        // Same for an empty end time: 6:00 AM for "T" or "E", 4:00 AM otherwise.
                        bedTimeEndPos = 30;
                        isBedTimeEndEmpty = true;
                        if (age_profile.equals("T") || age_profile.equals("E"))
                            bedtime_end_time = "6:00 AM";
                        else
                            bedtime_end_time = "4:00 AM";
                    }
                }
                bedtime_start_time = getTimeAsTwelveAMorPM(bedtime_start_time);
                bedtime_end_time = getTimeAsTwelveAMorPM(bedtime_end_time);
                // Midnight and noon labels are mapped to "12:00 AM" and "12:00 PM" first, so this
                // call gets clock strings, not the labels.
                correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);

                // Enabled Days
                if (jo.has("enabled_days")) {
                    //"enabled_days":"[\"M\",\"Tu\",\"W\",\"Th\",\"Su\"]"
                    String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");
                    lstBedtimeEnabledDays.clear();
                    for (int i = 0; i < enabled_days.length; i++) {
                        if (!enabled_days[i].trim().equals(""))
                            lstBedtimeEnabledDays.add(enabled_days[i]);
                    }
                    //For all theyear if they removed all day
                    if (lstBedtimeEnabledDays.size() <= 0) {
                        lstBedtimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th", "Su"));
                    }
                }
            } catch (Exception ex) {
            }
            //homework Time
            JSONObject jo = new JSONObject(data.work_time);

            if (jo.has("enable"))
                homeworktime_enable = jo.getBoolean("enable");
            if (jo.has("start_time")) {
                homeworktime_start_time = jo.getString("start_time");
                if (!homeworktime_start_time.equals("")) {

                    homeworkTimeStartPos = calculateAngleFromTime(homeworktime_start_time);
                    isHomeWorkTimeStartEmpty = false;
                } else {
                    // Empty homework times fall back to 7:00 PM and 8:00 PM with fixed angles,
                    // whatever the age profile.
                    homeworktime_start_time = "7:00 PM";
                    homeworkTimeStartPos = 120;
                    isHomeWorkTimeStartEmpty = true;
                }
            }
            if (jo.has("end_time")) {
                homeworktime_end_time = jo.getString("end_time");
                if (!homeworktime_end_time.equals("")) {
                    homeworkTimeEndPos = calculateAngleFromTime(homeworktime_end_time);
                    isHomeWorkTimeEndEmpty = false;
                } else {
                    homeworktime_end_time = "8:00 PM";
                    homeworkTimeEndPos = 150;
                    isHomeWorkTimeEndEmpty = true;
                }
            }
            homeworktime_start_time = getTimeAsTwelveAMorPM(homeworktime_start_time);
            homeworktime_end_time = getTimeAsTwelveAMorPM(homeworktime_end_time);

            // Enabled Days
            if (jo.has("enabled_days")) {
                lstHomeworkTimeEnabledDays.clear();

                //"enabled_days":"[\"M\",\"Tu\",\"W\",\"Th\",\"F\"]"
                String[] enabled_days = jo.getString("enabled_days").toString().replace("[", "").replace("]", "").replace("\"", "").split(",");

                for (int i = 0; i < enabled_days.length; i++) {
                    if (!enabled_days[i].trim().equals(""))
                        lstHomeworkTimeEnabledDays.add(enabled_days[i]);
                }

                // For all The year if they remove all days
                if (lstHomeworkTimeEnabledDays.size() <= 0) {
                    lstHomeworkTimeEnabledDays.addAll(Arrays.asList("M", "Tu", "W", "Th"));
                }
            }
        } catch (Exception ex) {
        }
    }

    String loadEventsfromDB(String TypeofEvent) {

        String internetScheduleJson = "";
        String CurrentWebServiceAPI;
        String DeviceID = ApplicationPreferences.getDeviceID(thisActivity);
        CurrentWebServiceAPI = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + DeviceID;
        // The cache key is the schedule URL with the device ID, then "/" and the user ID; it has
        // to match the key the row was stored under.
        String id = CurrentWebServiceAPI + "/" + user_id;

        dbConnect.getWritableDatabase().beginTransaction();
        // Here data is the cursor, shadowing the UsersBean field. Only the first matching row is
        // read.
        Cursor data = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{id});

        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        if (data.getCount() > 0) {
            data.moveToNext();
            String resultFromBD = data.getString(data.getColumnIndex("data"));
            try {
                JSONObject joEvents = new JSONObject(resultFromBD);
                if (joEvents.getString("status").equals("ok")) {
                    internetScheduleJson = joEvents.getString("data");
                    // The parsed data is returned for any type, but only "Today" renders it.
                    if (TypeofEvent.equals("Today"))
                        loadEventsFromData(internetScheduleJson);
                }
            } catch (Exception ex) {
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + ex.getLocalizedMessage());
            }
        } else {
            // Hidden only when no cache row exists; a row whose status isn't "ok" leaves
            // visibility unchanged and returns "".
            llTodayInternetSchedule.setVisibility(View.GONE);
        }


        return internetScheduleJson;
    }

}
