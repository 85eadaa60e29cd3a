package com.vallafen.gryphon.fragments.users_detail;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceDetailsFragment extends Fragment {

    Resources res;

    DatabaseConnection dbConnect;

    Activity thisActivity;

    String str_header = "";

    //Bean holding the device details
    DeviceBean data;

    //Flag to check Device Level Delayed Pause.
    int isDeviceLevelDelayedPause = 0;
    String str_homebound_text = "Remove HomeBound access";

    @BindView(R.id.scrMain)
    RelativeLayout scrMain;

    @BindView(R.id.lblStaticIpAddress)
    TextView lblStaticIpAddress;

    @BindView(R.id.lblStaticIpAddress_type)
    TextView lblStaticIpAddress_type;

    @BindView(R.id.ivAssignedUser)
    ImageView ivAssignedUser;

    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceNameNew;

    //Textfield of Device Name
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;

    @BindView(R.id.lblDeviceType)
    TextView lblDeviceType;

    @BindView(R.id.lblUserName)
    TextView lblUserName;

    //RelativeLayout for Static IP Address
    @BindView(R.id.rllStaticIP)
    RelativeLayout rllStaticIP;

    @BindView(R.id.ivHomeboundOnOff)
    ImageView ivHomeboundOnOff;

    @BindView(R.id.lblHomeboundstatus)
    TextView lblHomeboundstatus;

    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;

    @BindView(R.id.imgEdit)
    ImageView imgEditNew;

    @BindView(R.id.imgEditDetails)
    ImageView imgEdit;

    @BindView(R.id.rtyHomeboundOnOff)
    RelativeLayout rtyHomeboundOnOff;

    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;

    Dialog dialog_delayed_pause;

    /**
     * Returns 1 when the trimmed name differs from data.device_name and may be saved. Returns 2
     * when the name is empty, under 2 characters, or the device is under "None" and must be
     * assigned first. Returns 0 when nothing changed or the unassigned-device alert was shown.
     * Callers only offer to save on 1.
     */
    int checkDeviceNameEdited() {
        Utilities.hideSoftKeyboard(thisActivity);
        if (lblDeviceName.getText().toString().trim().length() == 0) {
            try {
                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.please_enter_device_name), thisActivity.getResources().getString(R.string.ok), "", aprocSetDeviceName(), bprocSetName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        } else if (lblDeviceName.getText().toString().trim().length() == 0 || lblDeviceName.getText().toString().trim().length() < 2) {
            try {

                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters), thisActivity.getResources().getString(R.string.ok), "", aprocSetDeviceName(), bprocSetName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        } else if (!data.device_name.equals(lblDeviceName.getText().toString().trim())) {
            // Matches the literal label text, so changing what lblUserName shows for an unassigned
            // device changes this branch. The unmanaged-devices header skips both assignment
            // checks.
            if (lblUserName.getText().toString().equals("Please assign user") && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {
                Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));
                return 0;
            } else if (lblUserName.getText().toString().equals("None") && !DeviceUtils.isIotDevice(lblDeviceType.getText().toString()) && ivAssignedUser.getVisibility() == View.GONE && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {
                //Device assigned to none
                //Assign user and save changes
                Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    void checkForHomeboundStatusFromServer() {

        // Posted to the UI thread because the loop below changes views directly.
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {

                // Despite the method name, this reads the cached response stored under the full
                // request URL in tbl_OfflineCache and makes no network call.
                String strUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.homebound_approval_response) + ApplicationPreferences.getDeviceID(thisActivity);
                //code to fetch the data offline

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor curOfflineCacheEntry = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUrl});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
                // Only the first cached row is read. With no row, or no "status" key (status stays
                // ""), the homebound views are left as they are.
                if (curOfflineCacheEntry.getCount() > 0) {
                    curOfflineCacheEntry.moveToNext();
                    String strResponse = curOfflineCacheEntry.getString(curOfflineCacheEntry.getColumnIndex("data"));
                    try {
                        JSONObject json_data = new JSONObject(strResponse);
                        String data_status = "";
                        if (json_data.has("status"))
                            data_status = json_data.getString("status");
                        Utilities.logI("DeviceDetails screen Loading checkForHomeboundStatusFromServer data status " + data_status);
                        if (data_status.equalsIgnoreCase("ok")) {
                            JSONArray array = json_data.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String client_mac_id = object.getString("client_mac_id");
                                // Every entry whose client_mac_id matches this device rewrites the
                                // same views, so the last match decides the switch state and the
                                // stored request id.
                                if (client_mac_id.equals(data.device_id)) {
                                    Utilities.logI("DeviceDetails screen Loading checkForHomeboundStatusFromServer data status " + client_mac_id);
                                    //show Remove HomeBound and the device name. against this, show the button to set the same.
                                    lblHomeboundstatus.setVisibility(View.GONE);

                                    lblRemoveHomebound.setVisibility(View.VISIBLE);

                                    rtyHomeboundOnOff.setVisibility(View.VISIBLE);
                                    lblRemoveHomebound.setText(str_homebound_text);
                                    // WriteHomeboundAccessTask later reads this tag as request_id.
                                    // If no match ever set it, that task returns without sending
                                    // anything.
                                    lblRemoveHomebound.setTag(object.getString("_id"));
                                    rllStaticIP.setEnabled(false);
                                    lblStaticIpAddress.setEnabled(false);
                                    boolean status = object.getBoolean("homebound_status_set_by_admin");
                                    switchHomeboundAccess(status);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("Loading checkForHomeboundStatusFromServer data : " + e.getLocalizedMessage());
                    }
                }
            }
        });

    }

    void switchHomeboundAccess(boolean set_current_status) {
        if (set_current_status) {
            ivHomeboundOnOff.setImageResource(R.drawable.on);
            // The tag records the switch state separately from the drawable, as "selected" or
            // "not_selected".
            ivHomeboundOnOff.setTag("selected");
        } else {
            ivHomeboundOnOff.setImageResource(R.drawable.off);
            ivHomeboundOnOff.setTag("not_selected");
        }
    }

    /**
     * Returns true only when the app is already exempt from battery optimization. Otherwise it
     * opens the system request with request_code and returns false. Below Android M it returns
     * false without asking.
     */
    boolean callPowerServicePermission(int request_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return true;
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent, request_code);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 15 and 5 are handled. resultCode is ignored because the exemption is
        // checked again directly.
        switch (requestCode) {
            //check for permission
            case 15:
                callDelayedPauseAfterPowerPermission(15);
                break;
            case 5:
                callDelayedPauseAfterPowerPermission(5);
                break;
        }
    }

    void callDelayedPauseAfterPowerPermission(int request_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            // The delayed pause starts only when the exemption is now granted. If the user
            // declined, nothing happens and no message is shown.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                setDelayedPause(request_code);
                // 3 marks a device-level delayed pause as running. DelayedPauseReceiver sets it
                // back to 0.
                isDeviceLevelDelayedPause = 3;
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        imgPauseResume.setImageResource(R.drawable.timer);
                    }
                });
            }
        }
    }

    void checkFeaturesList() {
        // Hidden first so the label shows only when the cached feature list has dhcp_range
        // enabled. A missing cache entry or any parse error leaves it hidden.
        lblStaticIpAddress_type.setVisibility(View.INVISIBLE);
        //Fetching static data
        try {
            String strUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor curOfflineCacheEntry = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUrl});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
            dbConnect.getWritableDatabase().endTransaction();
            if (curOfflineCacheEntry.getCount() > 0) {
                curOfflineCacheEntry.moveToNext();
                String strResponse = curOfflineCacheEntry.getString(curOfflineCacheEntry.getColumnIndex("data"));
                try {
                    JSONObject json_data = new JSONObject(strResponse);
                    // getString throws when "status" is absent, which skips the whole list.
                    String data_status = json_data.getString("status");
                    Utilities.logI("checkFeaturesList DeviceDetailsFragment dhcp_range strResponse status : " + data_status);
                    if (data_status.equalsIgnoreCase("ok")) {
                        JSONArray array = json_data.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String feature_id = object.getString("feature_id");
                            // "enabled" is read before feature_id is checked, so an entry without
                            // it aborts the loop even when it is not dhcp_range.
                            boolean enabled = object.getBoolean("enabled");
                            if (feature_id.equals("dhcp_range")) {
                                Utilities.logI("checkFeaturesList DeviceDetailsFragment dhcp_range enabled : " + enabled);
                                if (enabled) {
                                    //Show label
                                    lblStaticIpAddress_type.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList DeviceDetailsFragment : " + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList DeviceDetailsFragment 2 : " + e.getLocalizedMessage());
        }
    }

    class GryphonDeviceDetailsUpdated extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for GryphonDeviceDetailsUpdated DeviceDetailsActivity");
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            //execute the below task
            //loading message
            executorService.submit(new Runnable() {
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });

            // A single-thread executor runs these tasks one at a time in submission order, so the
            // spinner starts, GetDeviceDetailsTask finishes, the name field is cleared, the cached
            // details reload, and only then does the spinner end. Reordering or using a pool would
            // break this sequence.
            executorService.submit(new GetDeviceDetailsTask());

            executorService.submit(new Runnable() {
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            //Remove the device name
                            lblDeviceName.setText("");
                        }
                    });
                }
            });
            //executing GryphonDeviceDetails from cached data

            executorService.submit(new GetDeviceDetailsOfflineTask());
            //end loading message

            executorService.submit(new Runnable() {
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown() takes no new tasks but still runs everything already queued, so the
            // refresh still completes after this returns.
            executorService.shutdown();
        }
    }

    class KeyBoardCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received Keyboard closed event in DeviceDetails screen");
            //Close whatever is opened and do a check.
            if (scrMain.getVisibility() == View.VISIBLE) {
                int result = checkDeviceNameEdited();
                if (result == 1) {
                    try {
                        //Ask if user wants to save the changes or not
                        //Set device name url if user chooses to save changes
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(true), bprocSetName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The field is locked again whatever checkDeviceNameEdited returned, including
                // when a validation dialog is open.
                try {
                    lblDeviceName.setEnabled(false);
                    //Show Edit button
                    imgEdit.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    lblDeviceNameNew.setEnabled(false);
                    //Show Edit button
                    imgEditNew.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    class DelayedPauseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // dialog_delayed_pause may never have been created; the catch also covers that
                // case.
                if (dialog_delayed_pause.isShowing())
                    dialog_delayed_pause.dismiss();
            } catch (Exception ignored) {
            }
            isDeviceLevelDelayedPause = 0;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // Reloading from the cached details after clearing the flag refreshes the pause icon
            // without a network call.
            executorService.submit(new GetDeviceDetailsOfflineTask());
            executorService.shutdown();
        }
    }

    class WriteHomeboundAccessTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode;

        public WriteHomeboundAccessTask(String mode) {
            this.mode = mode;
        }

        public void run() {
            try {
                //set pause request in progress.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                String URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                api_command = thisActivity.getResources().getString(R.string.homebound_client_status_change_by_admin) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> postData = new ArrayList<>();

                String req_id = "";

                try {
                    // A missing tag makes toString() throw, and the task then returns without
                    // sending a request.
                    req_id = lblRemoveHomebound.getTag().toString();
                } catch (Exception e) {
                    return;
                }

                postData.add(new FormDataModel("request_id", req_id));
                // mode is sent as its string form.
                postData.add(new FormDataModel("homebound_status_set_by_admin", this.mode + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(URL + api_command);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(postData);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("put");
                strResponse = httpHelper.execute();
                // The spinner is ended as soon as a response arrives, before it is parsed, so it
                // closes on both success and failure replies.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                JSONObject json_data = new JSONObject(strResponse);
                if (json_data.has("status")) {
                    status = json_data.getString("status");
                    if (json_data.has("message"))
                        message = json_data.getString("message");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                //successful
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.request_failed));
                        }
                    });
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // Checked because the fragment may have been detached while the request was
                // running, and res belongs to it.
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }
        }
    }

}
