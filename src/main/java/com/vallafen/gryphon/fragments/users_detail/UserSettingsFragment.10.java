package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.tasks.UserListDbInsertFromStringTask;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.MultipartBody;
import org.json.JSONObject;

public class UserSettingsFragment extends Fragment {

    DatabaseConnection dbConnect;
    Activity thisActivity;
    Resources res;

    boolean isBedTimeStartEmpty = false;
    boolean isBedTimeEndEmpty = false;
    boolean isHomeWorkTimeStartEmpty = false;
    boolean isHomeWorkTimeEndEmpty = false;

    String user_name = "";
    String user_id = "";
    /**
     * Times default to "0" until a picker broadcast replaces them.
     */
    String bedtime_start_time = "0";
    String homeworktime_start_time = "0";
    String bedtime_end_time = "0";
    String homeworktime_end_time = "0";

    String dayId = "0";
    String timeInMinutes = "0";
    boolean valueChanged = false;

    /**
     * Fetches the full app list, caches the raw response in tbl_OfflineCache and passes it to
     * processAPICALLAppOnOffData.
     */
    class GetAllAppsFetchTask implements Runnable {

        String strResponse = "";
        String status = "";


        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        boolean cancelTask = false;

        @Override
        public void run() {

            try {

                //API CODE Here

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_COMMANDS = thisActivity.getResources().getString(R.string.app_list_get_full_list);
                String apiUrl = API_SERVER_URL + API_COMMANDS;

                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                // The cancel flag is checked only once, before the request is sent. A cancel that
                // arrives after execute() has started does not stop the parsing, the cache write
                // or processAPICALLAppOnOffData.
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();

                JSONObject apiResponse = new JSONObject(strResponse);

                if(apiResponse.has("status")) {

                    status = apiResponse.getString("status");
                }

                // If the response has no "status" key, status stays "" and nothing is cached or
                // processed. A body that is not JSON throws at the JSONObject constructor and is
                // only logged.
                if(status.equals("ok")) {
                    // This inner catch means a failed cache write never skips processing of the
                    // response that was just fetched.
                    try {
                        ContentValues contentValues = new ContentValues();
                        // The full request URL is the cache key. With CONFLICT_REPLACE there is
                        // one row per URL, and each successful fetch overwrites the earlier
                        // response and its insert_time.
                        contentValues.put("unique_id", apiUrl);
                        contentValues.put("data", strResponse);
                        contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception ex) {
                    }
                    processAPICALLAppOnOffData(strResponse);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("UserSettingsFragment GetAllAppsFetchTask : "+ex.getLocalizedMessage());
            }

        }
    }


    /**
     * Receives start and end times from the bedtime and homework pickers. It marks the settings as
     * changed and clears the matching empty flags.
     */
    class ClockListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast is ignored unless it has extras and a "from" tag. The tag decides
            // which time window the values belong to.
            if(intent.getExtras()!=null && intent.getExtras().containsKey("from")) {

                if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwBedTimeDisabler")) {

                    // The save button is enabled as soon as a matching broadcast arrives, even if
                    // it carries no times.
                    valueChanged = true;
                    enableSaveButton();

                    if(intent.getExtras().containsKey("start_time") && intent.getExtras().containsKey("end_time")) {

                        bedtime_start_time = intent.getExtras().getString("start_time");
                        bedtime_end_time = intent.getExtras().getString("end_time");

                        isBedTimeStartEmpty = false;
                        isBedTimeEndEmpty = false;

                        // Only the bedtime pair is passed on for correction. Homework times are
                        // stored exactly as received.
                        correctBedtimeTo24Hours(bedtime_start_time, bedtime_end_time);

                    }

                } else if (intent.getExtras().getString("from").equals("UserSettingsFragment.vwHomeworkTimeDisabler")) {

                    valueChanged = true;
                    enableSaveButton();

                    if(intent.getExtras().containsKey("start_time")) {

                        homeworktime_start_time = intent.getExtras().getString("start_time");
                        homeworktime_end_time = intent.getExtras().getString("end_time");

                        isHomeWorkTimeStartEmpty = false;
                        isHomeWorkTimeEndEmpty = false;

                    }

                }


            }


        }

    }

    /**
     * Deletes the current user on the server using user_id and user_name. On success it removes
     * the user's local data and alerts with the result.
     */
    class DeleteUserTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";

        @Override
        public void run() {

            try {

                //API CODE Here

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_old_user_api);
                // The device id goes in three places: on the URL path, as a form parameter and as
                // a header.
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String apiUrl = API_SERVER_URL + api_command;

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("user_id", user_id));
                parameters.add(new FormDataModel("user_name", user_name));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();
                JSONObject apiResponse = new JSONObject(strResponse);

                if(apiResponse.has("status")) {

                    status = apiResponse.getString("status");

                    // If the server sends no message, message stays "" and the failure alert shows
                    // empty text.
                    if(apiResponse.has("message")) {
                        message = apiResponse.getString("message");
                    }

                    if(status.equals("ok")) {

                        // This runs only after the server confirms the delete with status "ok".
                        // Other statuses show the server's message instead.
                        deleteOREditDelayedPauseforThisUser(false);

                        // A single-thread executor runs the local user-list update off this
                        // thread. shutdown() still lets the submitted task finish.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new UserListDbInsertFromStringTask(thisActivity, dbConnect, strResponse, "delete", user_id, timeInMinutes, dayId));
                        executor.shutdown();

                        // run() executes off the UI thread, so every alert is posted through
                        // runOnUiThread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.user_deleted_successfully));
                            }
                        });

                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });

                    }

                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.delete_user_failed));
                        }
                    });

                }

            } catch (Exception ex) {
                ex.printStackTrace();

                // Any exception, including a JSON parse error, is reported as a timeout. The alert
                // is shown only while the fragment is attached.
                if(isAdded()) {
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


    class AddUserTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";

    }

}
