package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import org.json.JSONObject;

public class WifiSettingsFragment extends Fragment {

    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;

    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.rlGuestSSIDEnable)
    RelativeLayout rlGuestSSIDEnable;
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;

    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    @BindView(R.id.rlIotSSIDEnable)
    RelativeLayout rlIotSSIDEnable;
    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;

    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblLoading)
    TextView lblLoading;

    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;

    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;
    @BindView(R.id.radioButtonWPA2)
    RadioButton radioButtonWPA2;
    @BindView(R.id.ll_securityHeader)
    LinearLayout ll_securityHeader;
    DatabaseConnection dbConnect;
    Resources res;
    Activity thisActivity;
    boolean valueChanged = false;
    boolean isWpa3Supported = false;
    /**
     * "-1" until a 2.4 GHz channel is chosen. It is copied into the channel object on save.
     */
    String str_2G_channel_selection = "-1";
    JSONObject jsonChannelsList = new JSONObject();
    /**
     * -1 means unknown. The save only falls back to this value when it is not -1.
     */
    int iot_network_enable = -1;

    /**
     * Fetches the current Wi-Fi settings from the server, shows them, and caches the raw response
     * for offline use. It runs off the UI thread, and all UI work goes through runOnUiThread.
     */
    class WifiSettingsFetchTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            String url = null;
            String cacheKey = null;
            try {
                String BASE_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String GET_DETAIL_API = thisActivity.getResources().getString(R.string.wifi_settings_api);
                cacheKey = GET_DETAIL_API;
                url = BASE_URL + GET_DETAIL_API + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");
                // Cancellation is only checked before the request starts. Once execute() runs, the
                // response is always processed.
                if (cancelTask) {
                    return;
                }

                strResponse = okHttpHelper.execute();
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timed-out alert is shown only while Utilities.is_Internet_status is
                        // set.
                        if (Utilities.is_Internet_status)
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    // The fetch accepts "ok" in any case, but the save below requires exactly
                    // "ok".
                    if (status.equalsIgnoreCase("ok")) {
                        // The response is applied to the screen before it is cached. The false
                        // flag marks it as live data; the offline path passes true.
                        processWifiJson(strResponse,false);
                        ContentValues values = new ContentValues();
                        // The key is the bare API path string, the same value the offline task
                        // looks up. The two must stay equal or cached data is never found.
                        values.put("unique_id", cacheKey);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE overwrites a row that conflicts on insert instead
                            // of failing.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // This failure alert is skipped once the fragment is no longer added.
                        if (isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only this exact message switches to the offline screen. Any
                                    // other failure text becomes an alert.
                                    if (message.equals("device not reachable")) {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows the last cached Wi-Fi settings response, if any. When nothing is cached, it shows only
     * the loading label.
     */
    class WifiSettingsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String GET_DETAIL_API = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                // Looks up the row under the same key the fetch task writes.
                final Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = " + "'" + GET_DETAIL_API + "'", null);
                // If cancelled here, the transaction ends without being marked successful.
                if (cancelTask) {
                    dbConnect.getWritableDatabase().endTransaction();
                    return;
                }
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // Only the first matching row is used.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processWifiJson(strResponse,true);
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblLoading.setVisibility(View.VISIBLE);
                            isvWifiSettings.setVisibility(View.GONE);
                            lblSave.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }

        }

    }

    /**
     * Sends the edited settings with a PUT. Optional fields are included only when their section
     * is shown on screen.
     */
    class WriteWifiSettingsTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        String wifi_settings = "";

        /**
         * This string is both sent to the server and passed to the offline cache after a
         * successful save.
         */
        public WriteWifiSettingsTask(String wifi_settings) {
            this.wifi_settings = wifi_settings;
        }

        @Override
        public void run() {
            String url = null;
            try {
                String BASE_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_USER_LOGIN = thisActivity.getResources().getString(R.string.wifi_settings_api);
                url = BASE_URL + API_USER_LOGIN + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("wifi_settings", wifi_settings));

                // wifi_security is 1 only when WPA3 is checked and WPA2 is not. Any other mix
                // sends 0. Nothing is sent when the header is hidden and WPA3 is unsupported.
                if (ll_securityHeader.getVisibility() == View.VISIBLE || isWpa3Supported) {
                    int wifi_security = 0;
                    if (!radioButtonWPA2.isChecked() && radioButtonWPA3.isChecked()) {
                        wifi_security = 1;
                    }
                    parameters.add(new FormDataModel("wifi_security", "" + wifi_security));
                }

                if (rlGuestSSIDEnable.getVisibility() == View.VISIBLE) {
                    // The switch state lives in the view tag, and only "on" (ignoring case and
                    // spaces) counts as enabled. A view with no tag throws here and lands in the
                    // timed-out alert.
                    int guest_enable = imgGuestNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0;
                    parameters.add(new FormDataModel("guest_enable", "" + guest_enable));
                }
                if (rlIotSSIDEnable.getVisibility() == View.VISIBLE) {
                    int iot_network_enable = imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0;
                    parameters.add(new FormDataModel("iot_network_enable", "" + iot_network_enable));
                } else if (WifiSettingsFragment.this.iot_network_enable != -1) {
                    parameters.add(new FormDataModel("iot_network_enable", "" + WifiSettingsFragment.this.iot_network_enable));
                }

                if (ll_2G_channel_selection.getVisibility() == View.VISIBLE) {
                    // This writes the current 2.4 GHz choice into the shared channel object before
                    // the whole object is sent, so the object stays changed after the request. If
                    // there is no "2.4GH" key, a JSONException ends the save in the outer catch
                    // with the timed-out alert.
                    jsonChannelsList.getJSONObject("2.4GH").put("current_channel", str_2G_channel_selection);
                    parameters.add(new FormDataModel("channel_selection", jsonChannelsList));
                }

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Saving allows 30 seconds per phase, compared with 20 for fetching.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    // Any other status with a custom_error_code is silently ignored, and the form
                    // stays hidden.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // On success, the sent settings are cached on a separate thread
                                // and the edit flag is cleared. The trimmed SSIDs are then stored
                                // in preferences before the settings are reloaded.
                                Executors.newSingleThreadExecutor().submit(new saveWifiSettingsOfflineDataTask(wifi_settings));
                                valueChanged = false;
                                ApplicationPreferences.setPrimarySsid(thisActivity, txtPriNetName.getText().toString().trim());
                                ApplicationPreferences.setGuestSsid(thisActivity, txtGuestNetName.getText().toString().trim());
                                ApplicationPreferences.setThingsSsid(thisActivity, txtIotNet2GhzName.getText().toString().trim());
                                ApplicationPreferences.setThingsSsid5Ghz(thisActivity, txtIotNet5GhzName.getText().toString().trim());
                                loadWifiSettingsTimer();

                            }
                        });

                    } else if (jsonObj.has("custom_error_code")) {
                        // responses carrying a custom error code get no alert here
                    } else {

                        thisActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // This restores the form that was hidden while saving, so the user
                                // can retry. The same restore is repeated in the other failure
                                // paths.
                                isvWifiSettings.setVisibility(View.VISIBLE);
                                layoutWiFiSaving.setVisibility(View.GONE);
                                lblSave.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                                if (message.equals("device not reachable")) {
                                    // The dashboard flag is set before leaving for the offline
                                    // screen.
                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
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
                            isvWifiSettings.setVisibility(View.VISIBLE);
                            layoutWiFiSaving.setVisibility(View.GONE);
                            lblSave.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.VISIBLE);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        isvWifiSettings.setVisibility(View.VISIBLE);
                        layoutWiFiSaving.setVisibility(View.GONE);
                        lblSave.setVisibility(View.VISIBLE);
                        frmBackArrow.setVisibility(View.VISIBLE);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }
}
