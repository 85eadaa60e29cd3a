package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.AppOnOffBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for one user. Edited flags are kept as the strings "true"/"false" because they
 * are written into the cached user-info JSON as strings. Per-app on/off defaults are derived from
 * an age group.
 */
public class UserSettingsFragment extends Fragment {
    Resources res;

    Activity thisActivity;
    @BindView(R.id.txtUserName)
    EditText txtUserName;

    DatabaseConnection dbConnect;
    UsersBean data;

    String profile_picture = "";
    String user_name = "";
    String user_id = "";
    String safe_search = "true";
    String ad_blocker = "true";
    String youtube_safe_search = "false";
    String enable_browsing_history = "true";
    String is_vpn_allowed = "true";
    String is_vpn_autoblock_allowed = "true";
    boolean bedtime_enable = false;
    boolean homeworktime_enable = false;
    List<String> lstBedtimeEnabledDays = new ArrayList<>();
    List<String> lstHomeworkTimeEnabledDays = new ArrayList<>();
    boolean valueChanged = false;
    String from = "";
    String from2 = "";
    boolean selected_homework_for_screentime = false;

    /**
     * Turns data.apps into an array whose elements are serialized JSON objects, not nested
     * objects, and stores it in GryphonApplication.defaultAppsList. Here allowed_age_group is
     * always blank. defaultAppsList is assigned only after the whole loop succeeds, so any parse
     * error leaves the previous list in place.
     */
    void processAppOnOffData() {
        JSONArray jsonArray;
        try {
            String apps = data.apps;

            if (apps.length() > 0) {
                if (apps != null) {
                    try {
                        jsonArray = new JSONArray(apps);
                        JSONArray defaultAppList = new JSONArray();
                        AppOnOffBean appData;
                        JSONObject jsonObject, json;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            appData = new AppOnOffBean();
                            appData.user_id = data.user_id;
                            if (jsonObject.has("icon_url")) {
                                appData.url = jsonObject.getString("icon_url");
                            } else {
                                appData.url = "";
                            }

                            appData.app_name = jsonObject.getString("name");
                            appData.normal = jsonObject.getString("normal");
                            // getString throws when the key is absent, so a missing homework value
                            // becomes "0".
                            try {
                                appData.homework = jsonObject.getString("homework");
                            } catch (Exception e) {
                                appData.homework = "0";
                            }
                            appData.ageProfile = "";
                            json = new JSONObject();
                            json.put("name", jsonObject.getString("name"));
                            json.put("allowed_age_group", "");
                            try {
                                json.put("homework", jsonObject.getString("homework"));
                            } catch (Exception e) {
                                json.put("homework", "0");
                            }
                            json.put("normal", jsonObject.getString("normal"));
                            if (jsonObject.has("icon_url")) {
                                json.put("icon_url", jsonObject.getString("icon_url"));
                            } else {
                                json.put("icon_url", "");
                            }

                            // The element is the string form of the object, so readers must parse
                            // each element again, as processStringAppOnOffData does with
                            // getString(i).
                            defaultAppList.put(json.toString());
                        }

                        // defaultAppsList is static, so the assignment does not go through the
                        // returned instance.
                        GryphonApplication.getInstance();
                        GryphonApplication.defaultAppsList = defaultAppList.toString();


                    } catch (Exception e) {
                        Utilities.logErrors("processAppOnOffData" + e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The fetch runs on its own single-thread executor. shutdown lets the submitted task finish
     * but accepts no further tasks.
     */
    void callGetAppsListOneTime() {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(new UserSettingsFragment.GetAllAppsFetchTask());
        executor.shutdown();
    }

    /**
     * Builds the app catalog kept in preferences. Every entry starts with homework and normal set
     * to "1". Missing allowed_age_group or name throws, and nothing is saved, because the
     * preference is written only after the loop completes.
     */
    void processAPICALLAppOnOffData(String json) {
        try {
            JSONObject responseJson = new JSONObject(json);
            if (responseJson.has("status")) {
                responseJson.getString("status");
            }
            if (json.equals(null)) {
                return;
            } else {
                try {
                    JSONArray jsonArray = responseJson.getJSONArray("data");
                    JSONArray defaultApp = new JSONArray();
                    AppOnOffBean bean;
                    JSONObject json1;
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        bean = new AppOnOffBean();
                        bean.user_id = "0";
                        bean.url = jsonObject.getString("icon_url");
                        bean.app_name = jsonObject.getString("name");
                        json1 = new JSONObject();
                        json1.put("name", jsonObject.getString("name"));
                        json1.put("allowed_age_group", jsonObject.getString("allowed_age_group"));
                        json1.put("homework", "1");
                        json1.put("normal", "1");
                        if (jsonObject.has("icon_url")) {
                            json1.put("icon_url", jsonObject.getString("icon_url"));
                        } else {
                            json1.put("icon_url", "");
                        }

                        if (jsonObject.has("is_available_for_all")) {
                            json1.put("is_available_for_all", jsonObject.getString("is_available_for_all"));
                        } else {
                            json1.put("is_available_for_all", "");
                        }

                        defaultApp.put(json1.toString());
                    }
                    ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, defaultApp.toString());

                } catch (Exception e) {
                    Utilities.logErrors("processAPICALLAppOnOffData : " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty stored catalog means it has not been fetched yet. That call only starts the fetch
     * and does not apply ageGroup.
     */
    void getApplistByAgeGroupSelection(String ageGroup) {
        if (ApplicationPreferences.getDefaultAppListRequestApi(thisActivity).length() == 0) {
            callGetAppsListOneTime();
        } else {
            processStringAppOnOffData(ageGroup);
        }
    }

    /**
     * Applies age-group defaults to the stored catalog and publishes the result in
     * GryphonApplication.defaultAppsList, keeping catalog order. Examples: ageGroup "T" with
     * allowed "T" gives normal "1", homework "0". ageGroup "E" with allowed "A" falls to the last
     * branch and gives both "0". An entry with is_available_for_all "true" gives both "1".
     */
    void processStringAppOnOffData(String ageGroup) {
        try {

            JSONArray defaultApp = new JSONArray(ApplicationPreferences.getDefaultAppListRequestApi(thisActivity));
            JSONArray defaultAppList = new JSONArray();
            String allowed;
            AppOnOffBean appData;
            JSONObject jsonObject, json;
            for (int i = 0; i < defaultApp.length(); i++) {
                jsonObject = new JSONObject(defaultApp.getString(i));
                appData = new AppOnOffBean();
                appData.user_id = "0";
                if (jsonObject.has("icon_url")) {
                    appData.url = jsonObject.getString("icon_url");
                } else {
                    appData.url = "";
                }

                appData.app_name = jsonObject.getString("name");
                appData.normal = jsonObject.getString("normal");
                try {
                    appData.homework = jsonObject.getString("homework");
                } catch (Exception e) {
                    appData.homework = "0";
                }
                appData.ageProfile = jsonObject.getString("allowed_age_group");
                json = new JSONObject();
                json.put("name", jsonObject.getString("name"));
                try {
                    json.put("homework", jsonObject.getString("homework"));
                } catch (Exception e) {
                    json.put("homework", "0");
                }
                json.put("normal", jsonObject.getString("normal"));
                json.put("allowed_age_group", jsonObject.getString("allowed_age_group"));

                if (jsonObject.has("icon_url")) {
                    json.put("icon_url", jsonObject.getString("icon_url"));
                } else {
                    json.put("icon_url", "");
                }


                // Age-group defaults apply only to entries the user has not edited
                boolean isEdited = jsonObject.has("isEdited") && jsonObject.getBoolean("isEdited");
                // Edited entries keep their stored homework/normal and get no is_available_for_all
                // key in the output.
                if (!isEdited) {

                    // A missing key leaves "", which is treated as not available for all.
                    String isAvailableForAll = "";
                    try {
                        isAvailableForAll = jsonObject.getString("is_available_for_all");
                    } catch (Exception e) {
                    }
                    json.put("is_available_for_all", isAvailableForAll);


                    if (isAvailableForAll.equals("true")) {
                        json.put("homework", "1");
                        json.put("normal", "1");
                        appData.normal = "1";
                        appData.homework = "1";
                    } else {
                        allowed = jsonObject.getString("allowed_age_group");
                        // An empty allowed_age_group leaves the entry's stored normal/homework
                        // unchanged.
                        if (allowed.length() > 0) {
                            // For "H", every restricted entry is on in normal and off in homework,
                            // except the one name checked below, which is off in both.
                            if (ageGroup.equals("H")) {
                                if (jsonObject.getString("name").equals("Tumblr")) {
                                    json.put("homework", "0");
                                    json.put("normal", "0");
                                    appData.normal = "0";
                                    appData.homework = "0";
                                } else {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                }

                            } else {
                                if (ageGroup.equals("T") && allowed.equals("T")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else if (ageGroup.equals("E") && allowed.equals("T")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else if (ageGroup.equals("M") && allowed.equals("T")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else if (ageGroup.equals("A") && allowed.equals("A")) {
                                    if (jsonObject.getString("name").equals("Tumblr")) {
                                        json.put("homework", "0");
                                        json.put("normal", "1");
                                        appData.normal = "1";
                                        appData.homework = "0";
                                    }
                                } else if (ageGroup.equals("M") && allowed.equals("M")) {
                                    json.put("homework", "0");
                                    json.put("normal", "1");
                                    appData.normal = "1";
                                    appData.homework = "0";
                                } else {
                                    json.put("homework", "0");
                                    json.put("normal", "0");
                                    appData.normal = "0";
                                    appData.homework = "0";
                                }
                            }
                        }
                    }
                }
                defaultAppList.put(json.toString());
            }

            GryphonApplication.getInstance();
            GryphonApplication.defaultAppsList = defaultAppList.toString();

        } catch (Exception e) {
            try {
                Utilities.logErrors("processStringAppOnOffData 2  : " + e.getLocalizedMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * How many back-stack entries are popped depends on where the screen was opened from. It pops
     * one when from2 is that source string, otherwise two.
     */
    public Runnable aprocUserAdd() {
        return new Runnable() {
            @Override
            public void run() {
                if (from2.equals("UsersFragment.imgAddUser")) {

                    thisActivity.getFragmentManager().popBackStack();

                } else {
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    public Runnable aprocUserEdit() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

//    **********************************************    Common      **************************************************

    public Runnable aprocUserCameraPermission() {
        // Opens this app's details page so the user can grant the camera permission. Falls back to
        // the general apps list when no activity handles the specific page.
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();

                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }

            }
        };
    }

    public Runnable aprocUserReadExternal() {
        // Same as the camera case, for the storage-read permission.
        return new Runnable() {
            @Override
            public void run() {
                String packageName = thisActivity.getPackageName();

                try {
                    //Open the specific App Info page:
                    Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myAppSettings.setData(Uri.parse("package:" + packageName));
                    startActivity(myAppSettings);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent myAppSettings = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(myAppSettings);

                }

            }
        };
    }

//  ******************************************************** Delete User **********************************

    public Runnable aprocUserDelete() {
        // Deletion runs only with connectivity. The single-thread executor runs its tasks in
        // submission order: show loading, delete, hide loading, then pop the back stack. The stack
        // is popped once, or twice when from matches the edit-user source.
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {

                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.submit(new Runnable() {
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting));

                        }

                    });

                    executor.submit(new DeleteUserTask());

                    executor.submit(new Runnable() {
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }

                    });
                    executor.submit(new Runnable() {
                        public void run() {
                            thisActivity.getFragmentManager().popBackStack();
                            if (from.equals("UserDetailsFragment.imgEditUser")) {
                                thisActivity.getFragmentManager().popBackStack();
                            }
                        }

                    });
                    executor.shutdown();
                } else {
                    // Without connectivity nothing is submitted and the screen stays open.
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    @BindView(R.id.lblSave)
    TextView lblSave;

    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                // Saving goes through a click on lblSave, so the same handler runs as for a tap.
                lblSave.performClick();
            }
        };
    }

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                // Cleared before the click, so the back-arrow handler sees no pending changes.
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * Callback that does nothing, for places that need a Runnable but should take no action.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    public Runnable aprocTurnOnAdBlocker() {
        return new Runnable() {
            @Override
            public void run() {
                switchOnAdBlocker(true);
            }
        };
    }

    /**
     * Each step has its own try, so a failure hiding the keyboard does not skip clearing focus.
     * disableUserName always runs.
     */
    void hideKeyboardAndclearFocueonUserName() {

        try {
            Utilities.hideSoftKeyboard(thisActivity);
        } catch (Exception e) {

        }
        try {
            this.txtUserName.clearFocus();
        } catch (Exception e) {

        }

        disableUserName();

    }

    /**
     * Cache key is server URL + user-info path + "/" + device ID, with user_id appended and no
     * separator. For device "abc" and user "7" the key ends in "/abc7". It must match the key
     * built in UserDetailsOfflineDataTask.
     */
    void SaveUserDetailsAfterEditTask(String apps) {
        String WEBSERVICE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
        String uniqueIDWithUserID = WEBSERVICE + user_id;
        String data = "";
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueIDWithUserID});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();
        // With no cached row, data stays "". new JSONObject("") then throws JSONException, caught
        // below, so nothing is written.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            data = cursor.getString(cursor.getColumnIndex("data"));
        }

        try {
            JSONObject jsonObj = new JSONObject(data);
            if (jsonObj.has("status")) {
                // The cache is updated only when the cached response has status "ok".
                if (jsonObj.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject userObjs = new JSONObject(data);
                    JSONObject userObj = userObjs.getJSONObject("data");


                    // Blank day entries are dropped, so the array holds only named days.
                    JSONArray beddays = new JSONArray();
                    for (int i = 0; i < lstBedtimeEnabledDays.size(); i++) {
                        if (!lstBedtimeEnabledDays.get(i).equals("")) {
                            beddays.put(lstBedtimeEnabledDays.get(i));
                        }

                    }

                    JSONObject bedTime = new JSONObject();
                    bedTime.put("enable", bedtime_enable);
                    String bedTimeStart = getTimeAsTwelveAMorPM("");
                    String bedTimeEND = getTimeAsTwelveAMorPM("");
                    bedTime.put("start_time", bedTimeStart);
                    bedTime.put("end_time", bedTimeEND);
                    bedTime.put("enabled_days", beddays);


                    JSONArray homeWorkTime = new JSONArray();
                    for (int i = 0; i < lstHomeworkTimeEnabledDays.size(); i++) {
                        if (!lstHomeworkTimeEnabledDays.get(i).equals("")) {
                            homeWorkTime.put(lstHomeworkTimeEnabledDays.get(i));
                        }

                    }

                    JSONObject workTime = new JSONObject();
                    workTime.put("enable", homeworktime_enable);
                    String workStart = getTimeAsTwelveAMorPM("");
                    String workEnd = getTimeAsTwelveAMorPM("");
                    workTime.put("start_time", workStart);
                    workTime.put("end_time", workEnd);
                    workTime.put("enabled_days", homeWorkTime);
                    userObj.put("user_name", user_name);
                    userObj.put("age_profile", getSelectedAgeGroup());
                    userObj.put("profile_picture", profile_picture);
                    userObj.put("safe_search", safe_search);
                    userObj.put("youtube_safe_search", youtube_safe_search);
                    userObj.put("is_vpn_allowed", is_vpn_allowed);

                    // When VPN is allowed, auto_vpn_block is always "false". Otherwise it follows
                    // is_vpn_autoblock_allowed.
                    if (is_vpn_allowed.equals("true")) {
                        userObj.put("auto_vpn_block", "false");

                    } else {
                        userObj.put("auto_vpn_block", is_vpn_autoblock_allowed);
                    }

                    userObj.put("enable_browsing_history", enable_browsing_history);
                    // bed_time and work_time are stored as JSON strings, not nested objects.
                    userObj.put("bed_time", bedTime.toString());
                    userObj.put("work_time", workTime.toString());
                    userObj.put("ad_blocker", ad_blocker);
                    // An empty apps argument leaves the cached apps value unchanged.
                    if (apps.length() > 0) {
                        userObj.put("apps", apps);
                    }

                    try {
                        userObj.put("enable_homework_for_screentime", selected_homework_for_screentime);
                    } catch (Exception e) {

                    }


                    // Wrapped again with status "ok", so the row keeps the shape the readers of
                    // this cache check for.
                    JSONObject newData = new JSONObject();
                    newData.put("status", "ok");
                    newData.put("data", userObj);

                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", uniqueIDWithUserID);
                    cv.put("data", newData.toString());
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // CONFLICT_REPLACE replaces a conflicting row, so saving again for the
                        // same key overwrites instead of failing.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            Utilities.logErrors("SaveUserDetailsAfterEditTask : " + e.getLocalizedMessage());
        }
    }

    /**
     * Loads the cached user info under the same key as SaveUserDetailsAfterEditTask. A row with
     * data is processed directly. A row with empty data triggers a fetch, only when online. No row
     * does nothing.
     */
    void UserDetailsOfflineDataTask(String user_id1, boolean fromOffline) {
        String data = "";
        try {

            String WEBSERVICE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            String uniqueIDWithUserID = WEBSERVICE + user_id1;

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueIDWithUserID});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                data = cursor.getString(cursor.getColumnIndex("data"));

                if (data.length() == 0) {
                    if (Utilities.haveInternet(thisActivity)) {

                        // Tasks run in order: show loading, fetch, then hide loading and rebuild
                        // the UI. UI work is posted with runOnUiThread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new Runnable() {
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                                    }
                                });

                            }
                        });
                        executor.submit(new UserDetailsFetchTask());
                        executor.submit(new Runnable() {
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        // valueChanged is cleared after uiInit, so the screen
                                        // starts with no pending change.
                                        uiInit();
                                        valueChanged = false;
                                    }
                                });
                            }

                        });
                        executor.shutdown();
                    }
                } else {
                    processUserDetailsJson(data, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("UserDetails UserDetailsOfflineDataTask : " + e.getLocalizedMessage());
        }
    }

}
