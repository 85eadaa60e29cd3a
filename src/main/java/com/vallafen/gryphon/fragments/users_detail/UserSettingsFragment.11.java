package com.vallafen.gryphon.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.UserListDbInsertFromStringTask;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects a user's settings and posts them to the add or edit user API, then stores the response
 * and confirms the result on screen.
 */
public class UserSettingsFragment extends Fragment {

    @BindView(R.id.txtUserName)
    EditText txtUserName;


    @BindView(R.id.rytSafeYoutube)
    RelativeLayout rytSafeYoutube;

    DatabaseConnection dbConnect;
    Resources res;

    Activity thisActivity;


    /**
     * Flags are kept as the strings "true"/"false" because they are posted as form values exactly
     * as stored.
     */
    String profile_picture = "", user_name = "", user_id = "",
            safe_search = "true", filter_mode = "", ad_blocker = "true", youtube_safe_search = "false",
            enable_browsing_history = "true", is_vpn_allowed = "true", is_vpn_autoblock_allowed = "true";


    boolean bedtime_enable = false;
    boolean homeworktime_enable = false;

    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();

    HashSet<String> hsUserNames = new HashSet<>();

    /**
     * "0" acts as the not-yet-known marker that the post-success lookup checks for.
     */
    String dayId = "0";
    String timeInMinutes = "0";

    String from = "";
    String apps_list = "";

    String new_api_version = "";

    boolean enable_homework_for_screentime = false;


    boolean selected_homework_for_screentime = false;

    /**
     * Builds the form data for the add/edit user API call, posts it and handles the response.
     */
    class AddUserTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";

        @Override
        public void run() {
            try {

                // Reset so an earlier run's app list is never saved for this request.
                apps_list = "";

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                // This exact caller tag selects the edit API. Any other value of from creates a
                // new user.
                if (from.equals("UserDetailsFragment.imgEditUser")) {
                    api_command = thisActivity.getResources().getString(R.string.edit_old_user_api);

                    Utilities.logI("UserSettings calling editUser API");

                    // Both branches append the device id. Only the version swap depends on
                    // enable_homework_for_screentime.
                    if (enable_homework_for_screentime) {
                        if (new_api_version.length() > 0) {
                            // Swaps the version segment, e.g. ".../v2/..." becomes ".../v3/..."
                            // when new_api_version is "v3". A command without "v2/" is left
                            // unchanged.
                            api_command = api_command.replace("v2/", new_api_version + "/");
                        }
                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    } else {
                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    }

                } else {
                    api_command = thisActivity.getResources().getString(R.string.add_new_user_api);

                    if (enable_homework_for_screentime) {
                        if (new_api_version.length() > 0) {
                            api_command = api_command.replace("v2/", new_api_version + "/");
                        }

                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                    } else {
                        api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    }

                    Utilities.logI("UserSettings calling createUser API");
                }


                ArrayList<FormDataModel> formDataModelList = new ArrayList<>();


                /*user settings*/
                JSONArray jDays = new JSONArray();

                for (int i = 0; i < lstBedtimeEnabledDays.size(); i++) {
                    // Blank day entries are skipped, so they never reach enabled_days.
                    if(!lstBedtimeEnabledDays.get(i).equals(""))
                    {
                        jDays.put(lstBedtimeEnabledDays.get(i));
                    }
                }

                JSONObject joBedtimeSettings = new JSONObject();
                joBedtimeSettings.put("enable", bedtime_enable);

                String starttime = getTimeAsTwelveAMorPM("");

                String endtime = getTimeAsTwelveAMorPM("");

                joBedtimeSettings.put("start_time", starttime);
                joBedtimeSettings.put("end_time", endtime);
                joBedtimeSettings.put("enabled_days", jDays);



                JSONArray jHomeworkDays = new JSONArray();

                for (int i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
                    if(!lstHomeworkTimeEnabledDays.get(i).equals(""))
                    {
                        jHomeworkDays.put(lstHomeworkTimeEnabledDays.get(i));
                    }
                }

                JSONObject joHomeworkTimeSettings = new JSONObject();

                joHomeworkTimeSettings.put("enable", homeworktime_enable);

                String htstarttime = getTimeAsTwelveAMorPM("");
                String htendtime = getTimeAsTwelveAMorPM("");

                joHomeworkTimeSettings.put("start_time", htstarttime);
                joHomeworkTimeSettings.put("end_time", htendtime);
                joHomeworkTimeSettings.put("enabled_days", jHomeworkDays);

                // youtube_safe_search follows safe_search when the row is hidden, or when it is
                // visible and the age group is T or E. Otherwise it keeps its current value, which
                // starts as "false".
                if ((rytSafeYoutube.getVisibility() == View.VISIBLE)) {
                    if (getSelectedAgeGroup().equals("T") || getSelectedAgeGroup().equals("E")) {
                        youtube_safe_search = safe_search;
                    }
                } else {
                    youtube_safe_search = safe_search;
                }


                // Edit requests carry user_id. Add requests do not, but they do carry
                // internet_schedule and screentime. Within each mode, both branches send the same
                // fields.
                if (from.equals("UserDetailsFragment.imgEditUser")) {
                    if (profile_picture.equals("") || user_name.equalsIgnoreCase("family") || user_name.equals("guest")) {

                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("user_id", user_id));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        // When VPN is allowed, auto_vpn_block is always sent as "false". Only a
                        // disallowed VPN sends the stored autoblock flag.
                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }


                    } else {
                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("user_id", user_id));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }


                    }

                    // The homework-for-screentime field is sent only when the feature flag is on,
                    // in both edit and add modes.
                    if (enable_homework_for_screentime) {
                        formDataModelList.add(new FormDataModel("enable_homework_for_screentime", selected_homework_for_screentime));

                    }
                } else {
                    if (profile_picture.equals("") || user_name.equalsIgnoreCase("family") || user_name.equals("guest")) {
                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }

                        // Only the "internet_schedule" object is sent. If the text does not parse
                        // or lacks that key, the whole raw string is sent instead.
                        try {
                            JSONObject joData = new JSONObject(GryphonApplication.newStartEndTimes);
                            JSONObject justScheduleData = joData.getJSONObject("internet_schedule");
                            formDataModelList.add(new FormDataModel("internet_schedule", "" + justScheduleData));
                        } catch (Exception e) {
                            formDataModelList.add(new FormDataModel("internet_schedule", GryphonApplication.newStartEndTimes));
                        }

                        try {
                            // An empty allowance is replaced with seven entries of 1440 minutes
                            // each (24 × 60), a full day per entry. The value is written back to
                            // the shared GryphonApplication field, so later reads see it too.
                            if(GryphonApplication.newAllowanceTimes.length() == 0)
                            {
                                //Its a new user and earlier screen time allowance data not found then set full day for user
                                GryphonApplication.newAllowanceTimes = ""+new JSONArray("[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]");
                            }

                            // Parsing and re-serialising normalises the JSON text. If it does not
                            // parse, the raw string is sent unchanged.
                            try {
                                JSONArray jaData = new JSONArray(GryphonApplication.newAllowanceTimes);
                                formDataModelList.add(new FormDataModel("screentime", "" + jaData));
                            }catch (Exception e)
                            {
                                formDataModelList.add(new FormDataModel("screentime", GryphonApplication.newAllowanceTimes));
                            }
                        } catch (Exception e) {
                            String str = "[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]";
                            formDataModelList.add(new FormDataModel("screentime", str));
                        }

                        if (enable_homework_for_screentime) {
                            formDataModelList.add(new FormDataModel("enable_homework_for_screentime", selected_homework_for_screentime));
                        }

                    } else {
                        formDataModelList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                        formDataModelList.add(new FormDataModel("age_profile", getSelectedAgeGroup()));
                        formDataModelList.add(new FormDataModel("filter_mode", filter_mode));
                        formDataModelList.add(new FormDataModel("name", user_name));
                        formDataModelList.add(new FormDataModel("profile_picture", profile_picture));
                        formDataModelList.add(new FormDataModel("safe_search", safe_search));
                        formDataModelList.add(new FormDataModel("youtube_safe_search", youtube_safe_search));
                        formDataModelList.add(new FormDataModel("enable_browsing_history", enable_browsing_history));
                        formDataModelList.add(new FormDataModel("is_vpn_allowed", is_vpn_allowed));
                        formDataModelList.add(new FormDataModel("ad_blocker", ad_blocker));

                        if (is_vpn_allowed.equals("true")) {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", "false"));
                        } else {
                            formDataModelList.add(new FormDataModel("auto_vpn_block", is_vpn_autoblock_allowed));
                        }


                        try {
                            JSONObject joData = new JSONObject(GryphonApplication.newStartEndTimes);
                            JSONObject justScheduleData = joData.getJSONObject("internet_schedule");
                            formDataModelList.add(new FormDataModel("internet_schedule", "" + justScheduleData));
                        } catch (Exception e) {
                            formDataModelList.add(new FormDataModel("internet_schedule", GryphonApplication.newStartEndTimes));
                        }
                        try {
                            if(GryphonApplication.newAllowanceTimes.length() == 0)
                            {
                                //Its a new user and earlier screen time allowance data not found then set full day for users
                                GryphonApplication.newAllowanceTimes = ""+new JSONArray("[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]");
                            }
                            try {
                                JSONArray jaData = new JSONArray(GryphonApplication.newAllowanceTimes);
                                formDataModelList.add(new FormDataModel("screentime", "" + jaData));
                            }catch (Exception e)
                            {
                                formDataModelList.add(new FormDataModel("screentime", GryphonApplication.newAllowanceTimes));
                            }
                        } catch (Exception e) {
                            String str = "[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]";
                            formDataModelList.add(new FormDataModel("screentime", str));
                        }




                        if (enable_homework_for_screentime) {
                            formDataModelList.add(new FormDataModel("enable_homework_for_screentime", selected_homework_for_screentime));
                        }
                    }

                }

                // The "apps" field is sent only for age groups other than A and U and for ids
                // other than user_0 and user_1. Those users get no "apps" field at all.
                if (getSelectedAgeGroup().equals("A") || getSelectedAgeGroup().equals("U") || txtUserName.equals("Guest")
                        || txtUserName.equals("Family") || user_id.equals("user_0") || user_id.equals("user_1")) {

                } else {
                    try {
                        JSONArray apps = new JSONArray();

                        boolean isHomeworkAllow = checkFeaturesList();

                        GryphonApplication nn = GryphonApplication.getInstance();

                        // Unwraps the app list into plain JSON: backslashes are stripped, quoted
                        // objects lose their quotes, and "1"/"0" become true/false so getBoolean
                        // works below. For example, ["{\"name\":\"x\",\"normal\":\"1\"}"] becomes
                        // [{"name":"x","normal":true}].
                        String str = "" + nn.defaultAppsList
                                .replace("\\", "")
                                .replace("[\"{", "[{")
                                .replace("}\"]", "}]")
                                .replace("\"1\"", "true").replace("\"0\"", "false").replace(",\"{\"name", ",{\"name").replace("}\",{", "},{");


                        JSONArray appsFinal = new JSONArray(str);

                        for (int i = 0; i < appsFinal.length(); i++) {
                            JSONObject app = appsFinal.getJSONObject(i);

                            JSONObject app1 = new JSONObject();
                            app1.put("name", app.getString("name"));

                            // For age groups other than T, "homework" is copied when it is present
                            // and silently left out otherwise. For T it is copied only when
                            // checkFeaturesList() allows it, and a missing key then throws to the
                            // outer catch.
                            if(!getSelectedAgeGroup().equals("T"))
                            {
                                try {
                                    app1.put("homework", app.getBoolean("homework"));
                                } catch (Exception e) {

                                }
                            }else
                            {
                                if (isHomeworkAllow) {
                                    app1.put("homework", app.getBoolean("homework"));
                                }
                            }

                            // "normal" is required for every app. One entry without it drops the
                            // whole list, and the catch below sends an empty "apps" value.
                            app1.put("normal", app.getBoolean("normal"));

                            apps.put(app1);

                        }

                        String listNewFormat = "" + apps.toString();

                        formDataModelList.add(new FormDataModel("apps", listNewFormat));
                        // This is the only place apps_list is set after the reset at the top of
                        // run(). Skipped age groups therefore pass "" to
                        // SaveUserDetailsAfterEditTask.
                        apps_list = "" + apps.toString();

                    } catch (Exception e) {
                        Utilities.logErrors("AppsToSend Error :  " + e.getLocalizedMessage());
                        formDataModelList.add(new FormDataModel("apps", ""));
                    }
                }



                ArrayList<FormDataModel> headerDataModelList = new ArrayList<>();



                // Sent as a header, while the body media type is set separately to multipart form
                // below.
                headerDataModelList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));

                String token = ApplicationPreferences.getToken(thisActivity);
                headerDataModelList.add(new FormDataModel("Authorization", token));

                String device_id = ApplicationPreferences.getDeviceID(thisActivity);

                headerDataModelList.add(new FormDataModel("device_id", device_id));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);

                // The same limit applies to connecting, writing and reading.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);

                okHttpHelper.setApiUrl(apiUrl + api_command);
                okHttpHelper.setHeaders(headerDataModelList);
                okHttpHelper.setParameters(formDataModelList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();

                // A response that is not JSON throws to the outer catch, which shows the timed-out
                // alert.
                JSONObject joResponse = new JSONObject(strResponse);

                // A response without "status" counts as a failed add or edit, and the alert
                // matches the mode.
                if (joResponse.has("status")) {
                    status = joResponse.getString("status");

                    // message stays "" when the response has none, so the checks below see an
                    // empty string.
                    if(joResponse.has("message"))
                    {
                        message = joResponse.getString("message");
                    }
                    Utilities.logI("UserSettings edit/createUser API message : "+message);
                    if (status.equals("ok")) {

                        final ExecutorService executor = Executors.newSingleThreadExecutor();

                        // This task and the insert task below run one after the other on a single
                        // background thread, in the order they are submitted. shutdown() lets both
                        // finish and then releases the thread.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // dayId "0" means no day is known yet. The loop walks every
                                    // row, so dayId ends up holding the last row's value. With
                                    // DESC order, that is the row with the smallest index_id. Any
                                    // failure is swallowed and dayId keeps its value.
                                    if (dayId.equals("0")) {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        Cursor CR = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        dbConnect.getWritableDatabase().endTransaction();

                                        hsUserNames.clear();

                                        if (CR.getCount() > 0) {
                                            for (int i = 0; i < CR.getCount(); i++) {
                                                CR.moveToNext();
                                                dayId = CR.getString(CR.getColumnIndex("dayId"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });


                        executor.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, from, "", timeInMinutes, dayId));
                        executor.shutdown();

                        // Dialogs and alerts must be shown on the UI thread, because run()
                        // executes off it.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (from.equals("UserDetailsFragment.imgEditUser")) {
                                    Utilities.logI("UserSettings editUser API status ok");

                                    // Saves locally with the app list built above before the
                                    // confirmation dialog appears.
                                    SaveUserDetailsAfterEditTask(apps_list);

                                    try {



                                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.changes_saved),
                                                thisActivity.getResources().getString(R.string.ok), "", aprocUserEdit(), bproc());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Utilities.logI("UserSettings createUser API status ok");
                                    try {
                                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.new_user_added),
                                                thisActivity.getResources().getString(R.string.ok), "", aprocUserAdd(), bproc());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });



                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only this exact message opens the offline screen. Every other
                                // message goes through checkForTokenInvalidMsg before it is shown.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });

                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (from.equals("UserDetailsFragment.imgEditUser")) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.edit_user_failed));
                            } else {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.add_user_failed));
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UserSettings edit/createUser API timeout : "+e.getLocalizedMessage());
                // Shows the alert only while the fragment is attached. A detached fragment gets
                // nothing beyond the log.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
                }
            }
        }
    }



}
