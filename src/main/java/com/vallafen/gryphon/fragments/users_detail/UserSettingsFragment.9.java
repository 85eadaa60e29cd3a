package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {

    @BindView(R.id.llScreenTime)
    LinearLayout llScreenTime;

    @BindView(R.id.lblScreenTimeTimer)
    TextView lblScreenTimeTimer;

    DatabaseConnection dbConnect;

    Activity thisActivity;

    String user_id = "";
    boolean valueChanged = false;
    String new_api_version = "";
    String newInternetSchedule = "";

    Resources res;

    boolean enable_homework_for_screentime = false;

    boolean duckDuckGoSupport = false;
    boolean youtube_safe_search_support = false;

    void switchOnBedTime(boolean enabled) {
    }

    @SuppressLint("NewApi")
    void changeTimeStateOnOff(ImageView imgViewBottomArrow, WeekViewEvent event) {
        // This is cleared first so a schedule built by an earlier toggle is not left in the field.
        // UpdateInternetSchedule reads this field.
        newInternetSchedule = "";
        String tagValue = imgViewBottomArrow.getTag().toString().trim();
        boolean selected = false;
        if (tagValue.equals("selected")) {
            selected = true;
        }
        try {
            // A tag of "selected" means the slot is currently on. Toggling it writes slotStatus 0
            // in that case and 1 otherwise.
            int updateVal = selected ? 0 : 1;
            int start_time_from_iteration;
            int end_time_from_iteration;
            int slot_type_from_iteration;
            JSONObject eventSchedule = event.getEventTimeFortheDay();
            start_time_from_iteration = eventSchedule.getInt("startTime");
            end_time_from_iteration = start_time_from_iteration + eventSchedule.getInt("duration");
            slot_type_from_iteration = eventSchedule.getInt("slotType");
            String internetSchedule = loadEventsfromDB("");
            JSONObject jsonObjectTime = new JSONObject(internetSchedule);

            Utilities.logI("jsonObjectTime Old : " + jsonObjectTime);
            JSONObject override_schedule = jsonObjectTime.getJSONObject("override_schedule");
            // If "dayId" is missing or not an int, the first entry of the days array is edited.
            int currentDay = 0;
            try {
                currentDay = jsonObjectTime.getInt("dayId");
            } catch (Exception e) {
            }
            JSONArray dayArray = override_schedule.getJSONArray("days");
            // With no days, nothing is sent and the icon keeps its state. newInternetSchedule
            // stays "" because of the reset above.
            if (dayArray.length() == 0) {
                return;
            }

            JSONArray slotsArray = dayArray.getJSONObject(currentDay).getJSONArray("slots");

            // A slot matches only when slotType, start and end all agree. The matching entry is
            // removed so the copy appended below, with the new slotStatus, replaces it.
            for (int i = 0; i < slotsArray.length(); i++) {
                JSONObject temp = slotsArray.getJSONObject(i);
                if ((slot_type_from_iteration == temp.getInt("slotType")) && (start_time_from_iteration == temp.getInt("startTime")) && (end_time_from_iteration == (temp.getInt("startTime") + temp.getInt("duration")))) {
                    slotsArray.remove(i);
                }
            }
            JSONObject toAdd = new JSONObject();
            toAdd.put("startTime", start_time_from_iteration);
            int duration = end_time_from_iteration - start_time_from_iteration;
            toAdd.put("duration", duration);
            toAdd.put("slotType", slot_type_from_iteration);
            toAdd.put("slotStatus", updateVal);
            // Putting at index length() appends the entry to the end of the slots array.
            slotsArray.put(slotsArray.length(), toAdd);

            Utilities.logI("jsonObjectTime New : " + jsonObjectTime);
            newInternetSchedule = jsonObjectTime.toString();

            // The icon and tag flip only after the new schedule JSON was built. An exception
            // earlier leaves the icon unchanged.
            if (tagValue.equals("selected")) {
                imgViewBottomArrow.setImageResource(R.drawable.off);
                imgViewBottomArrow.setTag("not_selected");
            } else {
                imgViewBottomArrow.setImageResource(R.drawable.on);
                imgViewBottomArrow.setTag("selected");
            }
            // A single-thread executor runs its tasks one after another, so the loading indicator
            // is started before the PUT request begins. shutdown() still lets both queued tasks
            // finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_Internet_Scheduling_Please_wait));
                }
            });
            executor.submit(new UpdateInternetSchedule());
            executor.shutdown();

        } catch (Exception e) {
            Utilities.logErrors(" changeTimeStateOnOff : " + e.getLocalizedMessage());
        }
    }

    void enableBedTimeSwitch(boolean enabled) {
    }

    void correctBedtimeTo24Hours(String bedtime, String wakeup_time) {
    }

    boolean getScreenTimeOfflineData(int activeTab) {
        String hwToken = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);

        // The cache key is the screentime URL plus device ID, then "/" and user_id. It must match
        // the key the response was stored under.
        String UNIQUE_ID = hwToken + "/" + user_id;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{UNIQUE_ID});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        // On a cache miss or a parse failure this returns false and leaves the screen-time views
        // untouched.
        if (c.getCount() > 0) {
            c.moveToNext();
            String result = c.getString(c.getColumnIndex("data"));

            String strResponse = result;
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(strResponse);
                String status = responseObject.getString("status");
                if (status.equals("ok")) {
                    JSONObject dataObject = new JSONObject(responseObject.getString("data"));
                    JSONArray timerArray = dataObject.getJSONArray("screentime");
                    // Integer division by 60 truncates, so 90 gives 1 and 1440 gives 24. The value
                    // 24 is shown as unlimited.
                    int time = timerArray.getJSONObject(activeTab).getInt("duration") / 60;
                    llScreenTime.setVisibility(View.VISIBLE);
                    if (time == 24) {
                        lblScreenTimeTimer.setText(thisActivity.getResources().getString(R.string.unlimited));
                    } else
                        lblScreenTimeTimer.setText(time + " hrs");
                    // The tag keeps the tab index whose duration is on screen.
                    lblScreenTimeTimer.setTag(activeTab);
                    return true;
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule getScreenTimeOfflineData : " + e.getLocalizedMessage());
            }

        }

        return false;
    }

    /**
     * Returns true only when "apps_control_homework" is enabled. The homework, DuckDuckGo and
     * YouTube flags are set as side effects. They are only ever set to true here, never reset.
     */
    boolean checkFeaturesList() {
        boolean enabled = false;
        try {
            String URL_FEATURE = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            // This key is the feature-list URL plus device ID with no user_id, so one cached row
            // serves every user of the device.
            Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{URL_FEATURE});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (c.getCount() > 0) {
                c.moveToNext();
                String strResponse = c.getString(c.getColumnIndex("data"));

                Utilities.logI("UserSettingsFragment checkFeaturesList apps_control_homework,enable_homework_for_screentime,duckduckgo_help_text_for_safesearch, youtube_safe_search strResponse : " + c.getCount());

                try {
                    JSONObject responseObject = new JSONObject(strResponse);
                    String status = responseObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray messageArray = responseObject.getJSONArray("data");
                        for (int index = 0; index < messageArray.length(); index++) {
                            JSONObject messageObject = messageArray.getJSONObject(index);
                            // An entry missing feature_id, enabled or api_version throws. That
                            // stops the loop, and what was found so far is returned.
                            String feature_id = messageObject.getString("feature_id");
                            boolean isenabled = messageObject.getBoolean("enabled");
                            String api_version = messageObject.getString("api_version");

                            if (feature_id.equals("apps_control_homework") && isenabled) {
                                enabled = true;
                            }

                            if (feature_id.equals("enable_homework_for_screentime")) {
                                Utilities.logI("checkFeaturesList UserSettingsFragment enable_homework_for_screentime enabled : " + isenabled);
                                if (isenabled) {
                                    enable_homework_for_screentime = true;
                                    // new_api_version is taken only from an enabled
                                    // "enable_homework_for_screentime" entry.
                                    new_api_version = api_version;
                                }
                            }

                            if (feature_id.equals("duckduckgo_help_text_for_safesearch")) {
                                if (isenabled)
                                    duckDuckGoSupport = true;
                            }

                            if (feature_id.equals("youtube_safe_search")) {
                                if (isenabled)
                                    youtube_safe_search_support = true;
                            }
                        }//For loop end
                    }//ok status end
                    return enabled;
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList UserSettingsFragment : " + e.getLocalizedMessage());
                    return enabled;
                }
            } else
                return false;
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList UserSettingsFragment 2 : " + e.getLocalizedMessage());
            return enabled;
        }
    }

    /*update schedule Internet API request*/
    class UpdateInternetSchedule implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String data = "";
        String api_command = "";

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> paramsList = new ArrayList<>();
                paramsList.add(new FormDataModel("user_id", user_id));

                if (newInternetSchedule.length() > 0) {
                    try {
                        JSONObject jsonObjectTime = new JSONObject(newInternetSchedule);
                        // If override_schedule cannot be read, the error is only logged and the
                        // request still goes out without it.
                        paramsList.add(new FormDataModel("override_schedule", "" + jsonObjectTime.getJSONObject("override_schedule")));
                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API for overrideschedule : " + e.getLocalizedMessage());
                    }

                    try {
                        JSONObject jsonObjectTime = new JSONObject(newInternetSchedule);
                        // If internet_schedule cannot be read, the request is abandoned. The
                        // loading indicator is closed because no later step would close it.
                        paramsList.add(new FormDataModel("internet_schedule", "" + jsonObjectTime.getJSONObject("internet_schedule")));
                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API : " + e.getLocalizedMessage());
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        return;
                    }
                } else {
                    paramsList.add(new FormDataModel("internet_schedule", ""));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(paramsList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                JSONObject responseObject = new JSONObject(strResponse);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                    if (responseObject.has("message"))
                        message = responseObject.getString("message");

                    if (status.equals("ok")) {
                        // These app-wide schedule values are cleared after a successful update so
                        // they are not reused.
                        GryphonApplication.newStartEndTimes = "";
                        GryphonApplication.newAllowanceTimes = "";
                        GryphonApplication.totalScreenTimeResponse = "";

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The response can arrive after the fragment has been detached. In
                                // that case no refresh or alert is shown.
                                if (UserSettingsFragment.this.isAdded()) {
                                    // On one thread the alert task runs only after
                                    // GetInternetScheduleTask has returned, so
                                    // loadEventsfromDB("Today") follows that fetch.
                                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                                    executorService.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String msg = thisActivity.getResources().getString(R.string.scheduleTemporarily_updated_for_today);
                                                    Utilities.showAlert(thisActivity, msg);
                                                    MessageProgress.endLoading(thisActivity);
                                                    loadEventsfromDB("Today");
                                                }
                                            });
                                        }
                                    });
                                    executorService.shutdown();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadEventsfromDB("Today");
                                MessageProgress.endLoading(thisActivity);
                                // Only this exact message switches to the offline screen. The cast
                                // requires the host activity to be a HomeActivity.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadEventsfromDB("Today");
                            MessageProgress.endLoading(thisActivity);
                            String msg = thisActivity.getResources().getString(R.string.failed_please_try_again);
                            Utilities.showAlert(thisActivity, msg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here is reported to the user as a timeout, including an unparsable
                // response. The UI is touched only while the fragment is attached.
                if (UserSettingsFragment.this.isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadEventsfromDB("Today");
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });
            }
        }
    }

    /*thread to fetch user details from API*/
    class UserDetailsFetchTask implements Runnable {

        /**
         * Fetches the user details and, when status is "ok", processes them and caches the raw
         * response.
         */
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean isCancel) {
            cancelTask = isCancel;
        }

        @Override
        public void run() {
            try {
                String api_command = thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // This key joins URL, command and user_id with no separator. That differs from the
                // screentime key, which uses "/".
                String UNIQUE_ID = url + api_command + user_id;

                ArrayList<FormDataModel> paramsList = new ArrayList<>();
                paramsList.add(new FormDataModel("user_id", user_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(paramsList);
                okHttpHelper.setMethod("get");
                // Cancellation is checked only once, before the request. A request already sent
                // runs to completion.
                if (cancelTask)
                    return;
                strResponse = okHttpHelper.execute();
                JSONObject responseObject = new JSONObject(strResponse);
                if (responseObject.has("status")) {
                    status = responseObject.getString("status");
                }
                if (status.equals("ok")) {
                    // The response is applied before it is cached. A failure in processing skips
                    // the cache write because the outer catch ends the task.
                    processUserDetailsJson(strResponse, false);
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UNIQUE_ID);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        // CONFLICT_REPLACE overwrites any row that conflicts with this one, so a
                        // refetch replaces the older cached response.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        // A failed cache write is only printed. The details already shown stay in
                        // place.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    class KeyBoardCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Recevied Ketboard closed event in UserSettings screen");
            disableUserName();
        }
    }

    class GryphonUserSettingsUpdated extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fromNetworkRequest = intent.getStringExtra("type");
            // The intent must carry a "type" extra. Updates of type "BrowsingHistory" do not
            // refresh this screen.
            if (fromNetworkRequest.equals("BrowsingHistory")) {
                return;
            }
            Utilities.logI("Received GryphonUserSettingsUpdated in USerSettingsFragment");
            // Tasks run in submit order on one thread: show the loader, fetch user details, reset
            // the selections and rebuild the UI, then end the loader.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });
            executorService.submit(new UserDetailsFetchTask());
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPreSchoolSelected(false);
                            showElementarySelected(false);
                            showMiddleSchoolSelected(false);
                            showHighSchoolSelected(false);
                            showAdultSelected(false);
                            showUnfilteredSelected(false);
                            uiInit();
                            // The screen now reflects freshly fetched settings, so there are no
                            // pending local changes.
                            valueChanged = false;
                        }
                    });
                }
            });
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executorService.shutdown();
        }
    }

}
