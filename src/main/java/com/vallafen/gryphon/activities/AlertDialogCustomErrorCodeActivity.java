/*
 * Shows a dialog that cannot be cancelled for a push message that carries a custom error code,
 * both read from intent extras. Pressing OK starts MainActivity, adding a playstore flag for code
 * '100', and finishes. Codes '105' and '104' also queue background work on a single-thread
 * executor. For '105', every database table and the 'key' preferences are wiped. For '104', the
 * cached device list is read first to pick another device, then the wipe runs, then the dialog
 * text names the chosen device. The device-list task, the wipe task and the UI update share
 * devicesListSize and str_selected_device_id, and they rely on the executor running tasks in
 * submission order.
 */
package com.vallafen.gryphon.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.settings.MyGryphonBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertDialogCustomErrorCodeActivity extends Activity {

    Dialog alert;
    Activity thisActivity;

    String strMessage = "";
    /**
     * Compared against '100', '104' and '105'; any other code only shows the message. If the extra
     * is missing this becomes null, the equals check before showing throws, and the outer catch
     * logs it without showing the dialog.
     */
    String strErrorCode = "";

    /**
     * Set by GetDeviceListForAccountTaskOffline from the length of the cached list.
     * DeletePrefAndDb restores login data and switches device only when this is above 1.
     */
    int devicesListSize = 0;

    /**
     * The device to switch to after the wipe. GetDeviceListForAccountTaskOffline chooses it, and
     * both DeletePrefAndDb and the dialog-text update read it.
     */
    MyGryphonBean str_selected_device_id=new MyGryphonBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        thisActivity = this;

        Bundle extras = getIntent().getExtras();
        try {
            // Read in the same try as the message, so a missing extras bundle leaves both values
            // at their empty defaults.
            strMessage = extras.getString("message");
            strErrorCode = extras.getString("custom_error_code");

        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("Push AlertCustomErrorCode Error 1 : " + ex.getLocalizedMessage());
        }

        try {
            alert = new Dialog(thisActivity);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setCancelable(false);
            alert.setContentView(R.layout.custom_dialog);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            // Declared final so that the '104' runnable can rewrite the text after the background
            // tasks have finished.
            final TextView txtTitle = (TextView) alert.findViewById(R.id.lblHeader);
            txtTitle.setText(strMessage);

            TextView txtOK = (TextView) alert.findViewById(R.id.lblOK);
            txtOK.setText("OK");

            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Every code starts MainActivity before the dialog closes. Code '100' also
                    // adds playstore=yes to the intent.
                    Intent iJob = new Intent(thisActivity, MainActivity.class);
                    if(strErrorCode.equals("100")){
                        iJob.putExtra("playstore","yes");
                    }
                    thisActivity.startActivity(iJob);
                    alert.dismiss();
                    thisActivity.finish();
                    thisActivity.finish();
                }
            });

            // The background work is queued just before show is called, and only when the dialog
            // is going to be shown, so it runs while the dialog is on screen.
            if (!alert.isShowing()) {
                if (strErrorCode.equals("105")) {
                    // Code '105' only wipes. With no device-list read, devicesListSize stays 0, so
                    // DeletePrefAndDb restores no login data and clears the device id.
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(new DeletePrefAndDb());
                    es.shutdown();
                }
                if (strErrorCode.equals("104")) {
                    // Order matters here. The single-thread executor runs these tasks in
                    // submission order, so the device list is read first, the wipe then sees its
                    // devicesListSize and selected device, and the text update sees the final
                    // selection.
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(new GetDeviceListForAccountTaskOffline());
                    es.submit(new DeletePrefAndDb());
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: message 'Unpaired' with selected device 'Home', id
                                    // 'abc', gives 'Unpaired', a newline, then 'Switching to
                                    // Home(abc)'.
                                    if(str_selected_device_id.device_id.length()>0){

                                        txtTitle.setText(strMessage+"\nSwitching to "+str_selected_device_id.device_name+"("+str_selected_device_id.device_id+")");
                                    }else {
                                        txtTitle.setText(strMessage);
                                    }
                                }
                            });
                        }
                    });
                    es.shutdown();
                }

                alert.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("Push AlertCustomErrorCode Error 2 : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Wipes local data and preferences, but keeps the account logged in when another device is
     * available. The login values are read before the preferences are cleared, because clearing
     * removes them.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {

            String userEmail = ApplicationPreferences.getUserEmail(thisActivity);
            String userPassword = ApplicationPreferences.getUserPassword(thisActivity);
            String loginToken = ApplicationPreferences.getToken(thisActivity);
            String twoFactorAuth = ApplicationPreferences.getTwoFactorAuthentication(thisActivity);
            String strCountryCode = ApplicationPreferences.getCountryCode(thisActivity);
            String strMobileNumber = ApplicationPreferences.getMobileNumber(thisActivity);

            try {

                // If opening the database fails, objc can stay null. The next block then throws
                // and its catch logs the error, and the preference wipe below still runs.
                DatabaseConnection objc = null;

                try {
                    objc = DatabaseConnection.getConnection();
                    objc.createDataBase();
                    objc.setLog(false);
                    objc.openDataBase();

                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                try {
                    // sqlite_master lists tables, indexes, views and triggers. A delete against a
                    // name that is not a table throws, that error is ignored, and the loop moves
                    // on.
                    Cursor curTable = objc.executeQuery("SELECT name FROM sqlite_master order by name");
                    // The first moveToNext puts the cursor on row 0, and each pass advances once,
                    // so all getCount rows are visited. With 3 names it deletes from rows 0, 1 and
                    // 2 and logs 'delete finished' at i = 2.
                    if (curTable != null && curTable.moveToNext()) {
                        for (int i = 0; i < curTable.getCount(); i++) {
                            Utilities.logV("delete from " + curTable.getString(curTable.getColumnIndex("name")));
                            try {
                                objc.executeUpdate("delete from " + curTable.getString(curTable.getColumnIndex("name")));
                            } catch (Exception e) {
                            }

                            if (i == (curTable.getCount() - 1)) {
                                Utilities.logV("delete finished");
                            }

                            curTable.moveToNext();
                        }
                    }
                    if (curTable != null) curTable.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 1 : " + ex.getLocalizedMessage());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Clears every entry in the 'key' preferences file and commits it synchronously.
                // It then sets the log flag and records the last unpair time in epoch
                // milliseconds.
                SharedPreferences preference = getApplicationContext().getSharedPreferences("key", MODE_PRIVATE);

                SharedPreferences.Editor editor = preference.edit();
                editor.clear();
                editor.commit();

                ApplicationPreferences.setLog(getApplicationContext(), true);
                ApplicationPreferences.setLasUnpairTime(getApplicationContext(),String.valueOf(System.currentTimeMillis()));

                // With more than one device, the saved email, password, token, two-factor setting,
                // country code and mobile number are written back. The device id then points at
                // the selected device, together with its primary-admin flag.
                if (devicesListSize > 1) {

                    ApplicationPreferences.setUserEmail(thisActivity, userEmail);
                    ApplicationPreferences.setUserPassword(thisActivity, userPassword);
                    ApplicationPreferences.setToken(thisActivity, loginToken);
                    ApplicationPreferences.setDeviceID(thisActivity, str_selected_device_id.device_id);
                    ApplicationPreferences.setIsPrimaryAdmin(thisActivity, str_selected_device_id.is_primary_admin);
                    ApplicationPreferences.setTwoFactorAuthentication(thisActivity, twoFactorAuth);
                    ApplicationPreferences.setCountryCode(thisActivity, strCountryCode);
                    ApplicationPreferences.setMobileNumber(thisActivity, strMobileNumber);


                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 2 : " + ex.getLocalizedMessage());
            }

            //Setting deviceId empty to reload app
            try {
                // Runs after the restore, so the device id ends empty unless another device was restored.
                if (devicesListSize <= 1) {
                    ApplicationPreferences.setDeviceID(getApplicationContext(), "");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fills devicesListSize and str_selected_device_id from the device-list response cached in
     * tbl_OfflineCache, reading the local cache rather than calling the server.
     */
    class GetDeviceListForAccountTaskOffline implements Runnable {
        public GetDeviceListForAccountTaskOffline() {
        }

        @Override
        public void run() {
            try {

                // The unique_id key under which the device-list response is cached.
                String offLineUrl = "device-details-for-user/get-device-list";
                thisActivity.getResources().getString(R.string.API_SERVER_URL);

                JSONObject jsonResponse = null;

                DatabaseConnection objc = null;

                try {
                    objc = DatabaseConnection.getConnection();
                    objc.createDataBase();
                    objc.setLog(false);
                    objc.openDataBase();

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
                // The query runs inside a transaction that is marked successful. The returned
                // cursor is read after the transaction has ended.
                objc.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = objc.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + offLineUrl + "'", null);
                    objc.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    objc.getWritableDatabase().endTransaction();
                }
                // With no cached row, jsonResponse stays null. The has call below then throws, and
                // the outer catch leaves devicesListSize at 0.
                if (cursor.getCount() > 0) {

                    cursor.moveToNext();

                    String strData = cursor.getString(cursor.getColumnIndex("data"));

                    jsonResponse = new JSONObject(strData);
                }
                cursor.close();

                String status = "";

                if (jsonResponse.has("status")) {
                    status = jsonResponse.getString("status");
                }
                // Any status other than 'ok', compared ignoring case, leaves devicesListSize at 0.
                if (status.equalsIgnoreCase("ok")) {

                    JSONArray jsonArrayDevices = jsonResponse.getJSONArray("data");

                    List<MyGryphonBean> myGryphonList = new ArrayList<MyGryphonBean>();

                    // Stored before the size check, so a one-device list records 1, and
                    // DeletePrefAndDb then behaves as if no other device existed.
                    devicesListSize = jsonArrayDevices.length();
                    Utilities.logI("AlertDialogCustomErrorCodeActivity - devices list size : " + devicesListSize);
                    if (devicesListSize > 1) {
                        Utilities.logI("AlertDialogCustomErrorCodeActivity - fetching next deviceId to reload the app");
                        // Only the first two entries are examined, even when the list is longer.
                        for (int i = 0; i < 2; i++) {

                            JSONObject json_object = jsonArrayDevices.getJSONObject(i);
                            MyGryphonBean myBean = new MyGryphonBean();
                            String hardware_type = "";
                            if (json_object.has("_id")) {

                                myBean._id = json_object.getString("_id");
                            }


                            if (json_object.has("device_name")) {
                                myBean.device_name = json_object.getString("device_name");

                            }

                            if (json_object.has("is_primary_admin")) {
                                myBean.is_primary_admin = json_object.getBoolean("is_primary_admin");

                            }


                            if (json_object.has("device_picture")) {
                                myBean.device_picture = json_object.getString("device_picture");

                            }

                            if (json_object.has("version")) {
                                myBean.fw_version = json_object.getString("version");

                            }
                            try {
                                if (json_object.has("hardware_type")) {
                                    hardware_type = json_object.getString("hardware_type");

                                }
                                // A 'guardian' type is stored with a leading semicolon, so
                                // 'guardian' becomes ';guardian'.
                                if (hardware_type.equals("guardian")) {
                                    hardware_type = ";guardian";
                                }

                                myBean.hardware_type = hardware_type;


                            } catch (Exception e) {

                            }


                            // The default entry sets both is_default and is_list_open. Its
                            // hardware type, already rewritten to ';guardian' for guardian
                            // hardware, is stored as the QR code preference.
                            if (json_object.has("is_default")) {
                                myBean.is_default = json_object.getBoolean("is_default");
                                myBean.is_list_open = json_object.getBoolean("is_default");

                                if (hardware_type.equals("guardian")) {
                                    ApplicationPreferences.setQrCode(thisActivity, ";guardian");
                                } else {

                                    ApplicationPreferences.setQrCode(thisActivity, hardware_type);
                                }
                            }

                            if (jsonArrayDevices.length() == 1) {
                                myBean.is_default = true;
                                myBean.is_list_open = true;
                            }
                            // Only entries that have a device_id are added to myGryphonList.
                            if (json_object.has("device_id")) {
                                myBean.device_id = json_object.getString("device_id");
                                myGryphonList.add(myBean);
                            }

                            if (json_object.has("repeaters")) {
                                myBean.repeaters = json_object.getJSONArray("repeaters");

                            }
                            try {
                                // Any examined entry whose id differs from the stored device id is
                                // selected, and the later one wins. Example: with stored id 'A'
                                // and list [A, B, C], B is selected. With stored id 'C', A is
                                // picked at i = 0 and then replaced by B at i = 1. An entry
                                // without a device_id throws here and is never selected.
                                if (!ApplicationPreferences.getDeviceID(thisActivity).equals(json_object.getString("device_id"))) {
                                    str_selected_device_id = myBean;
                                }
                            } catch (Exception e) {
                            }

                        }
                        Utilities.logI("AlertDialogCustomErrorCodeActivity - NextDeviceId is : " + str_selected_device_id.device_id);
                    } else {
                        //App goes to Signin/Signup screen
                        Utilities.logI("AlertDialogCustomErrorCodeActivity - App goes to Signin/Signup screen");
                    }
                }

            } catch (Exception ex) {

            }


        }
    }
}
