package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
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

public class DeviceDetailsFragment extends Fragment {

    /**
     * Getting (refreshing) the device details online
     */
    class GetDeviceDetailsTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String api_command = "", mode = "";
        boolean cancelTask = false;

        /**
         * Only takes effect if it is called before the request is sent.
         */
        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {

            try {

                String apiURL = thisActivity
                        .getResources()
                        .getString(R.string.API_SERVER_URL);
                api_command = thisActivity
                        .getResources()
                        .getString(R.string.get_device_details_api);
                // The client device id goes in the parameters, not in this URL. The cache key
                // below adds it back.
                apiURL = apiURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type",
                        "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization",
                        ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttp = new OkHttpHelper(thisActivity);
                okHttp.setConnectionTimeout(15);
                okHttp.setWriteTimeout(15);
                okHttp.setReadTimeout(15);
                okHttp.setApiUrl(apiURL);
                okHttp.setHeaders(headers);
                okHttp.setParameters(parameters);
                okHttp.setMediaType(MultipartBody.FORM);
                okHttp.setMethod("get");

                // Cancellation is checked once, before the request. A cancel after this point does
                // not stop execute() or the cache write.
                if (cancelTask) {
                    return;
                }

                strResponse = okHttp.execute();
                // Stored before parsing, so strDeviceResponse also holds error bodies and non-JSON
                // text.
                strDeviceResponse = strResponse;

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }

                    if (status.equals("ok")) {
                        // Cache the response under the same key the offline tasks look up
                        ContentValues contentValues = new ContentValues();
                        // parameters.get(0) is client_device_id, so this key becomes
                        // API_SERVER_URL + get_device_details_api + "/" + deviceID + "/" +
                        // client_device_id. That is the string both offline tasks build. Adding a
                        // parameter ahead of it would change the key.
                        contentValues.put("unique_id", apiURL + "/" + parameters.get(0).value);
                        contentValues.put("data", strResponse);
                        contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {

                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE replaces a row that clashes on a unique constraint
                            // instead of failing the insert, so a refresh can overwrite the
                            // earlier cached response.
                            dbConnect.getWritableDatabase().insertWithOnConflict(
                                    "tbl_OfflineCache", null, contentValues,
                                    SQLiteDatabase.CONFLICT_REPLACE
                            );
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Utilities.logI("DeviceDetails data error message " + message);

                                // Only this exact message text switches to the offline screen. Any
                                // other error message is shown as a toast.
                                if (message.equals("device not reachable")) {

                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);

                                    ((HomeActivity) thisActivity)
                                            .displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showToast(thisActivity, message);
                                }
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity,
                                    thisActivity.getResources().getString(R.string.device_detail_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is only posted while the fragment is attached. The other UI posts in
                // this task have no such check.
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


    /**
     * Loads the device details from the offline cache; if nothing is cached,
     * shows the loading view and fetches them online.
     */
    class GetDeviceDetailsOfflineTask1 implements Runnable {
        String api_command = "", strResponse = "";

        @Override
        public void run() {
            String apiURL = thisActivity
                    .getResources()
                    .getString(R.string.API_SERVER_URL);
            api_command = thisActivity
                    .getResources()
                    .getString(R.string.get_device_details_api);
            apiURL = apiURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            Cursor cursor;

            dbConnect.getWritableDatabase().beginTransaction();
            cursor = dbConnect.getWritableDatabase().rawQuery(
                    "select * from tbl_OfflineCache where unique_id = ?", new String[]{apiURL}
            );

            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            // Only the first matching row is read.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                strDeviceResponse = strResponse;
                // This path passes false to processDeviceDetailsJson. The refresh path through
                // GetDeviceDetailsOfflineTask passes true.
                processDeviceDetailsJson(strResponse, false);
            } else {
                // Set before the online fetch starts, while the loading view replaces the main
                // layout.
                isDeviceDetailsEmpty = true;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frmLoading.setVisibility(View.VISIBLE);
                                scrMain.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                // The single-thread executor runs these in submission order. The loading view is
                // shown first, then the online fetch writes the cache, and only then does the
                // offline task read it back. Reordering or using a pool would let the read run
                // before the write.
                executor.submit(new GetDeviceDetailsTask());
                // If the online fetch failed or returned a non-ok status, nothing was cached, and
                // this task only sets isDeviceDetailsEmpty.
                executor.submit(new GetDeviceDetailsOfflineTask());
                // shutdown() still lets the three queued tasks finish; it only stops new
                // submissions.
                executor.shutdown();
            }
        }
    }

    /**
     * Getting (refreshing) the device details offline
     */
    class GetDeviceDetailsOfflineTask implements Runnable {
        String api_command = "", strResponse = "";

        @Override
        public void run() {

            String apiURL = thisActivity
                    .getResources()
                    .getString(R.string.API_SERVER_URL);
            api_command = thisActivity
                    .getResources()
                    .getString(R.string.get_device_details_api);
            apiURL = apiURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            Cursor cursor;

            dbConnect.getWritableDatabase().beginTransaction();
            cursor = dbConnect.getWritableDatabase().rawQuery(
                    "select * from tbl_OfflineCache where unique_id = ?", new String[]{apiURL}
            );

            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                strDeviceResponse = strResponse;
                // Reached after the online refresh, so this reads the response the online task
                // just cached.
                processDeviceDetailsJson(strResponse, true);
            } else {
                isDeviceDetailsEmpty = true;
            }
        }
    }

    /**
     * Pause or Un-Pause this device
     */
    class PauseUnPauseDeviceTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String api_command = "", mode = "";

        public PauseUnPauseDeviceTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                // The in-progress flag is cleared right after execute() returns, or in the catch
                // block if the request throws before that.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                String apiURL = thisActivity
                        .getResources()
                        .getString(R.string.API_SERVER_URL);
                api_command = thisActivity
                        .getResources()
                        .getString(R.string.internet_pause_api);
                // The final URL is API_SERVER_URL + internet_pause_api + "/" + deviceID. The
                // client being paused is sent as client_id in the form body.
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                // The mode is passed through unchanged as the "action" value.
                parameters.add(new FormDataModel("action", mode));
                parameters.add(new FormDataModel("scope", "client_device_id"));
                parameters.add(new FormDataModel("client_id", data.device_id));
                parameters.add(new FormDataModel("client_name", lblDeviceName.getText().toString().trim()));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttp = new OkHttpHelper(thisActivity);
                okHttp.setConnectionTimeout(15);
                okHttp.setWriteTimeout(15);
                okHttp.setReadTimeout(15);
                okHttp.setApiUrl(apiURL + api_command);
                okHttp.setHeaders(headers);
                okHttp.setParameters(parameters);
                okHttp.setMediaType(MultipartBody.FORM);
                okHttp.setMethod("post");

                strResponse = okHttp.execute();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);


                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }

                    // On success the pause/resume state is toggled on the UI thread. On failure it
                    // is left unchanged.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchResumePause();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity,
                                    thisActivity.getResources().getString(R.string.pause_or_unpause_user_failed));
                        }
                    });
                }
            } catch (Exception e) {
                // This clears the flag again if the JSON parse throws after execute() returned;
                // clearing it twice has no further effect.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    Activity thisActivity;
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;

    @BindView(R.id.scrMain)
    RelativeLayout scrMain;

    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;

    /**
     * Holds the last raw device-details response, whether it came from the cache or the network.
     * It starts as an empty string.
     */
    String strDeviceResponse = "";
    Resources res;

    DeviceBean data;
    /**
     * Set to true when no cached response exists for this device.
     */
    boolean isDeviceDetailsEmpty = false;

    DatabaseConnection dbConnect;
}
