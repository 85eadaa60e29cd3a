package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * Screen for the router's primary, guest and IoT Wi-Fi networks. Switch images carry their state
 * in their tag, read as "on" after trimming and ignoring case; any other tag counts as off.
 */
public class WifiSettingsFragment extends Fragment {

    DatabaseConnection dbConnect ;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;
    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;
    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.imgIotNetBroadCastSwitch)
    ImageView imgIotNetBroadCastSwitch;
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;
    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    @BindView(R.id.lblWiFiSaving)
    TextView lblWiFiSaving;
    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;
    @BindView(R.id.ll_securityHeader)
    LinearLayout ll_securityHeader;
    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;
    @BindView(R.id.radioButtonWPA2)
    RadioButton radioButtonWPA2;
    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;
    @BindView(R.id.rlGuestSSIDEnable)
    RelativeLayout rlGuestSSIDEnable;
    @BindView(R.id.rlIotSSIDEnable)
    RelativeLayout rlIotSSIDEnable;

    Activity thisActivity;

    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;
    @BindView(R.id.txtIotNet2GhzPass)
    EditText txtIotNet2GhzPass;
    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;
    @BindView(R.id.txtIotNet5GhzPass)
    EditText txtIotNet5GhzPass;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;
    @BindView(R.id.txtPriNetPass_5G)
    EditText txtPriNetPass_5G;
    /**
     * Reset to false whenever the screen is refreshed from a broadcast.
     */
    boolean valueChanged = false;
    /**
     * When true, wifi_security is written to the offline cache even if the security header is
     * hidden.
     */
    boolean isWpa3Supported = false;
    /**
     * Written into jsonChannelsList as the current 2.4 GHz channel when the offline cache is
     * saved.
     */
    String str_2G_channel_selection = "-1";
    JSONObject jsonChannelsList = new JSONObject();

    /**
     * Reacts to settings-change broadcasts. "WiFiSettings" shows the restarting screen; any other
     * type, or none, refetches the data behind a progress dialog.
     */
    class GryphonWiFiSettingsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays "" only if reading the extra throws; a missing extra gives null, which the
            // equals check below also treats as another type.
            String type="";
            try {
               type  = intent.getStringExtra("type");
            } catch (Exception ex){}
            //reload the info
            Utilities.logI("Broadcast received for WiFi settings changed WiFiFragment type: "+type);
            if("WiFiSettings".equals(type)) {
                // View changes are posted to the UI thread because this work runs on a background
                // thread.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        valueChanged = false;
                        //Now start the timer
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frmBackArrow.setVisibility(View.GONE);
                                isvWifiSettings.setVisibility(View.GONE);
                                layoutWiFiSaving.setVisibility(View.VISIBLE);
                                lblWiFiSaving.setText(thisActivity.getResources().getString(R.string.restarting_WiFi));
                            }
                        });
                        // Runs on the executor thread after the UI update has been posted.
                        loadWifiSettingsTimer();
                    }
                });
                // Queued work still runs after shutdown; only new submissions are refused.
                service.shutdown();
            } else {
                // A single-thread executor runs the four steps strictly in order: start loading,
                // fetch, reset valueChanged, end loading. This order keeps the dialog up until the
                // fetch has finished.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.refreshing_screen));
                    }
                });
                //Fetch the data again
                service.submit(new WifiSettingsFetchTask());
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        //reset the value changed
                        valueChanged = false;
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                service.shutdown();
            }
        }
    }

    /**
     * Updates the cached wifi_settings API response in tbl_OfflineCache so the screen shows the
     * saved values offline. It only rewrites an existing row whose status is "ok"; if there is no
     * row, or the status is anything else, nothing is stored.
     */
    class saveWifiSettingsOfflineDataTask implements Runnable{

        /**
         * Empty means the block is built from the current views; otherwise it comes from
         * formWifiSettingsJsonToUpload().
         */
        String wifi_settings="";

        public saveWifiSettingsOfflineDataTask(String wifi_settings){
            this.wifi_settings = wifi_settings;
        }

        String strResponse = "";

        @Override
        public void run() {
            try {
                String wifi_settings_api = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache"
                        + " where unique_id = '" + wifi_settings_api + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();

                if(cursor.getCount()>0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));


                    JSONObject jsonResponse = new JSONObject(strResponse);
                    if (jsonResponse.has("status") && jsonResponse.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject jsonDataResp = jsonResponse.getJSONObject("data");
                        // Built only when the cached data already holds a wifi_settings key.
                        if(wifi_settings.length()==0) {
                            if (jsonDataResp.has("wifi_settings")) {
                                JSONObject wifiSettingsJson = new JSONObject();
                                JSONObject bandSteeringObj = new JSONObject();
                                if(imgAutoBandSwitch.getTag().toString().trim().equalsIgnoreCase("on")){
                                    bandSteeringObj.put("enabled",true);
                                } else {
                                    bandSteeringObj.put("enabled",false);
                                }
                                wifiSettingsJson.put("wifi_band_steering",bandSteeringObj);
                                try {
                                    // WPA2 maps to "0", WPA3 to "1", and neither checked also
                                    // gives "0"; the value is stored as a string.
                                    wifiSettingsJson.put("wifi_security", "" + (radioButtonWPA2.isChecked() ? 0 : (radioButtonWPA3.isChecked() ? 1 : 0)));
                                } catch (Exception ex){}
                                if(rlGuestSSIDEnable.getVisibility()==View.VISIBLE) {
                                    wifiSettingsJson.put("guest_enable",""+(imgGuestNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")?1:0));
                                }
                                // A hidden 5 GHz name row means one combined primary network, and
                                // the stored 5 GHz SSID is cleared. Otherwise separate 2.4 and 5.0
                                // entries are kept and the 5 GHz SSID is remembered.
                                if(lytPri5GHzNetName.getVisibility()==View.GONE) {
                                    JSONObject primaryNetObj = new JSONObject();
                                    primaryNetObj.put("ssid", txtPriNetName.getText().toString().trim());
                                    primaryNetObj.put("password", txtPriNetPass.getText().toString().trim());
                                    if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                        primaryNetObj.put("broad_cast", true);
                                    } else {
                                        primaryNetObj.put("broad_cast", false);
                                    }
                                    wifiSettingsJson.put("primary-network", primaryNetObj);
                                    ApplicationPreferences.setPrimary5GHzSsid(thisActivity,"");
                                } else {
                                    JSONObject primaryNetObj_24 = new JSONObject();
                                    primaryNetObj_24.put("ssid", txtPriNetName.getText().toString().trim());
                                    primaryNetObj_24.put("password", txtPriNetPass_2G.getText().toString().trim());
                                    // Both primary bands share the one broadcast switch.
                                    if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                        primaryNetObj_24.put("broad_cast", true);
                                    } else {
                                        primaryNetObj_24.put("broad_cast", false);
                                    }
                                    wifiSettingsJson.put("primary-2.4", primaryNetObj_24);

                                    JSONObject primaryNetObj_5 = new JSONObject();
                                    primaryNetObj_5.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                                    primaryNetObj_5.put("password", txtPriNetPass_5G.getText().toString().trim());
                                    if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                        primaryNetObj_5.put("broad_cast", true);
                                    } else {
                                        primaryNetObj_5.put("broad_cast", false);
                                    }
                                    wifiSettingsJson.put("primary-5.0", primaryNetObj_5);
                                    ApplicationPreferences.setPrimary5GHzSsid(thisActivity,txtPri5GHzNetName.getText().toString().trim());
                                }

                                JSONObject guestNetObj = new JSONObject();
                                guestNetObj.put("ssid", txtGuestNetName.getText().toString().trim());
                                guestNetObj.put("password", txtGuestNetPass.getText().toString().trim());
                                if (imgGuestNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                    guestNetObj.put("broad_cast", true);
                                } else {
                                    guestNetObj.put("broad_cast", false);
                                }
                                wifiSettingsJson.put("guest-network", guestNetObj);

                                JSONObject Iot24Obj = new JSONObject();
                                Iot24Obj.put("ssid", txtIotNet2GhzName.getText().toString().trim());
                                Iot24Obj.put("password", txtIotNet2GhzPass.getText().toString().trim());
                                // Both IoT bands share one broadcast switch, so their broad_cast
                                // values always match.
                                if (imgIotNetBroadCastSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                    Iot24Obj.put("broad_cast", true);
                                } else {
                                    Iot24Obj.put("broad_cast", false);
                                }
                                wifiSettingsJson.put("things-2.4", Iot24Obj);

                                JSONObject Iot5Obj = new JSONObject();
                                Iot5Obj.put("ssid", txtIotNet5GhzName.getText().toString().trim());
                                Iot5Obj.put("password", txtIotNet5GhzPass.getText().toString().trim());
                                if (imgIotNetBroadCastSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                                    Iot5Obj.put("broad_cast", true);
                                } else {
                                    Iot5Obj.put("broad_cast", false);
                                }
                                wifiSettingsJson.put("things-5.0", Iot5Obj);
                                jsonResponse.put("wifi_settings", wifiSettingsJson);
                            }
                        } else {
                            jsonDataResp.put("wifi_settings",formWifiSettingsJsonToUpload());
                        }
                        // Each optional field has its own try, so a failure in one still lets the
                        // rest, and the database write, go ahead.
                        try {
                            // Written when the header is visible or WPA3 support is flagged, using
                            // the same 0/1 mapping as above.
                            if (ll_securityHeader.getVisibility() == View.VISIBLE || isWpa3Supported) {
                                jsonDataResp.put("wifi_security", "" + (radioButtonWPA2.isChecked() ? 0 : (radioButtonWPA3.isChecked() ? 1 : 0)));
                            }
                        } catch (Exception ex){
                            Utilities.logI("saveWifiSettingsOfflineDataTask wifi_security  "+ex.getLocalizedMessage());
                        }
                        try {
                            if (rlGuestSSIDEnable.getVisibility() == View.VISIBLE) {
                                // Sent as "1" or "0", and only when the guest enable row is shown.
                                jsonDataResp.put("guest_enable", "" + (imgGuestNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0));
                            }
                        } catch (Exception ex){
                            Utilities.logI("saveWifiSettingsOfflineDataTask guest_enable  "+ex.getLocalizedMessage());
                        }
                        try {
                            if (ll_2G_channel_selection.getVisibility() == View.VISIBLE) {
                                // If the list has no "2.4GH" object, getJSONObject throws and
                                // channel_selection is left as cached.
                                jsonChannelsList.getJSONObject("2.4GH").put("current_channel", str_2G_channel_selection);
                                jsonDataResp.put("channel_selection", jsonChannelsList);
                            }
                        } catch (Exception ex){}
                            try {
                            if (rlIotSSIDEnable.getVisibility() == View.VISIBLE) {
                                // Sent as "1" or "0", and only when the IoT enable row is shown.
                                jsonDataResp.put("iot_network_enable", "" + (imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0));
                            }
                        } catch (Exception ex){
                            Utilities.logI("saveWifiSettingsOfflineDataTask iot_network_enable  "+ex.getLocalizedMessage());
                        }
                        Utilities.logEwithoutLogStore("wifi_settings offline storing after save");
                        ContentValues args = new ContentValues();
                        args.put("unique_id", wifi_settings_api);
                        // The whole response is stored as text, so the cache keeps the same shape
                        // as the API reply.
                        args.put("data", "" + jsonResponse);
                        // The time is stored as epoch milliseconds in string form.
                        args.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE overwrites a conflicting row instead of failing the
                            // insert.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, args, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
                Utilities.logErrors("wifi_settings offline storing after save : " + ex.getLocalizedMessage());
            }
        }
    }

}
