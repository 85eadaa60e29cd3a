package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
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
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.TimeWheel.ChannelListPopWin;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for the primary, guest and IoT WiFi networks. Toggle state is kept in each
 * switch image's tag, where "on" (any case, trimmed) means enabled and any other tag means off.
 * Most helpers post to thisActivity's UI thread, so thisActivity must be set before they run.
 */
public class WifiSettingsFragment extends Fragment {

    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;
    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;
    @BindView(R.id.imgPriHelp)
    ImageView imgPriHelp;
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;
    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    @BindView(R.id.lblSave)
    TextView lblSave;

    Activity thisActivity;

    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblWiFiSaving)
    TextView lblWiFiSaving;
    @BindView(R.id.txtPriNetPass_5G)
    EditText txtPriNetPass_5G;

    @BindView(R.id.ll_securityHeader)
    LinearLayout ll_securityHeader;
    @BindView(R.id.radioButtonWPA2)
    RadioButton radioButtonWPA2;
    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;
    @BindView(R.id.rlGuestSSIDEnable)
    RelativeLayout rlGuestSSIDEnable;
    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.lblGuestNetwork)
    TextView lblGuestNetwork;
    @BindView(R.id.rlIotSSIDEnable)
    RelativeLayout rlIotSSIDEnable;
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;
    @BindView(R.id.txtIotNet2GhzPass)
    EditText txtIotNet2GhzPass;
    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;
    @BindView(R.id.txtIotNet5GhzPass)
    EditText txtIotNet5GhzPass;
    @BindView(R.id.imgIotNetBroadCastSwitch)
    ImageView imgIotNetBroadCastSwitch;
    @BindView(R.id.lbl_2G_channel_selection)
    TextView lbl_2G_channel_selection;

    /**
     * Set once the user picks a 2.4 GHz channel, before enableSaveButton() is called.
     */
    boolean valueChanged = false;
    int str_wifi_security = 0;
    /**
     * -1 means no 5 GHz band was chosen, and the "5g_band_selection" key is then left out of the
     * upload.
     */
    int str_5G_band_selection = -1;

    boolean isShowPriNetLayout = false;
    boolean isShowGuestNetLayout = false;
    /**
     * While any of these three layouts is expanded, the WPA2/WPA3 header stays hidden.
     */
    boolean isShowIotNetworkLayout = false;
    List<String> two_g_channel_list = new ArrayList<>();
    /**
     * "-1" means no 2.4 GHz channel has been picked yet.
     */
    String str_2G_channel_selection = "-1";

    /**
     * Runs on a single-thread executor, so its two tasks run in submission order. The first task
     * only posts the "saving" screen to the UI thread, so the write task may start before that
     * screen appears.
     */
    void WiFiSaveAPI() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        lblWiFiSaving.setText(thisActivity.getResources().getString(R.string.saving_WiFi_settings));

                        isvWifiSettings.setVisibility(View.GONE);
                        layoutWiFiSaving.setVisibility(View.VISIBLE);

                        lblSave.setVisibility(View.GONE);
                        frmBackArrow.setVisibility(View.GONE);

                    }
                });

            }
        });
        // The JSON is built here, on the calling thread, before the task is queued. It reads the
        // current view contents, and the "" turns it into a String.
        executor.submit(new WriteWifiSettingsTask(formWifiSettingsJsonToUpload() +""));
        // Queued tasks still run after shutdown, and the thread ends once they finish.
        executor.shutdown();

    }

    /**
     * Two one-shot timers, each on its own single-thread scheduler. At 10 s the "restarting WiFi"
     * message is shown. At 45 s the form comes back and the back arrow is clicked.
     */
    void loadWifiSettingsTimer(){

        ScheduledExecutorService schedulerOne = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandler = schedulerOne.scheduleAtFixedRate(new Runnable() {
            public void run() {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isvWifiSettings.setVisibility(View.GONE);
                        layoutWiFiSaving.setVisibility(View.VISIBLE);

                        lblWiFiSaving.setText(thisActivity.getResources().getString(R.string.restarting_WiFi));
                        Utilities.logI("Wifi Start 1");

                    }
                });

            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);
        // Falls due at the same moment as the first periodic run. Equal-time tasks run in
        // submission order, so the periodic task fires once and is then cancelled.
        schedulerOne.schedule(new Runnable() {
            public void run() {
                beepHandler.cancel(true);
                schedulerOne.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);


        // The 45 s timers run on their own pool, so they do not depend on the 10 s timers.
        ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerThree = schedulerThree.scheduleAtFixedRate(new Runnable() {
            public void run() {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Utilities.logI("Wifi Start 2");

                        isvWifiSettings.setVisibility(View.VISIBLE);
                        layoutWiFiSaving.setVisibility(View.GONE);
                        lblSave.setVisibility(View.VISIBLE);
                        frmBackArrow.setVisibility(View.VISIBLE);


                        // Leaves the screen through the back arrow's own click handler once the
                        // restart wait is over.
                        frmBackArrow.performClick();
                    }
                });

            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);
        // Same one-shot pattern as the 10 s timer: one run at 45 s, then cancel and shut down.
        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);

    }

    /**
     * The shape depends on whether the 5 GHz name row is shown. If it is hidden, one
     * "primary-network" SSID is sent. If it is shown, separate "primary-2.4" and "primary-5.0"
     * entries are sent. Any failure is caught, and the object is returned with only the keys added
     * before the failure.
     */
    JSONObject formWifiSettingsJsonToUpload() {

        JSONObject jsonObject = new JSONObject();

        // Apart from the primary network keys, both branches write the same keys.
        if (lytPri5GHzNetName.getVisibility() == View.GONE) {
            try {

                int int_sw_version = Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", ""));
                Utilities.logI("int_sw_verion wifi_band_steering : " + int_sw_version);
                // Band steering is only sent from this software version on
                if (int_sw_version >= 2005500) {
                    JSONObject jsonObject_wifi_band_steering = new JSONObject();
                    if (imgAutoBandSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                        jsonObject_wifi_band_steering.put("enabled", true);
                    } else {
                        jsonObject_wifi_band_steering.put("enabled", false);
                    }

                    jsonObject.put("wifi_band_steering", jsonObject_wifi_band_steering);
                }

                JSONObject jsonObject_multi_ssid = new JSONObject();
                jsonObject_multi_ssid.put("ssid", txtPriNetName.getText().toString().trim());
                // Values are trimmed, so leading and trailing spaces in SSIDs and passwords are
                // never sent.
                jsonObject_multi_ssid.put("password", txtPriNetPass.getText().toString().trim());

                if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_multi_ssid.put("broad_cast", true);
                } else {
                    jsonObject_multi_ssid.put("broad_cast", false);
                }

                jsonObject.put("primary-network", jsonObject_multi_ssid);

                JSONObject jsonObject_guest_network = new JSONObject();
                jsonObject_guest_network.put("ssid", txtGuestNetName.getText().toString().trim());
                jsonObject_guest_network.put("password", txtGuestNetPass.getText().toString().trim());
                if (imgGuestNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_guest_network.put("broad_cast", true);
                } else {
                    jsonObject_guest_network.put("broad_cast", false);
                }

                jsonObject.put("guest-network", jsonObject_guest_network);

                JSONObject jsonObject_iot_network_2GHz = new JSONObject();
                jsonObject_iot_network_2GHz.put("ssid", txtIotNet2GhzName.getText().toString().trim());
                jsonObject_iot_network_2GHz.put("password", txtIotNet2GhzPass.getText().toString().trim());
                // The 2.4 and 5.0 IoT entries share one broadcast switch, so both always carry the
                // same value.
                if (imgIotNetBroadCastSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_iot_network_2GHz.put("broad_cast", true);
                } else {
                    jsonObject_iot_network_2GHz.put("broad_cast", false);
                }

                jsonObject.put("things-2.4", jsonObject_iot_network_2GHz);

                JSONObject jsonObject_iot_network_5GHz = new JSONObject();
                jsonObject_iot_network_5GHz.put("ssid", txtIotNet5GhzName.getText().toString().trim());
                jsonObject_iot_network_5GHz.put("password", txtIotNet5GhzPass.getText().toString().trim());
                if (imgIotNetBroadCastSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_iot_network_5GHz.put("broad_cast", true);
                } else {
                    jsonObject_iot_network_5GHz.put("broad_cast", false);
                }

                jsonObject.put("things-5.0", jsonObject_iot_network_5GHz);

                // 5g_band_selection is written as an int, not a string.
                if (str_5G_band_selection != -1) {
                    jsonObject.put("5g_band_selection", str_5G_band_selection);
                }

            } catch (JSONException e) {
                // A null tag or any other error is swallowed by the Throwable catch below. The
                // JSON keeps whatever was added before the failure.
                e.printStackTrace();
                Utilities.logErrors("while generating the WIFi Json for saving the WiFi settings");
            } catch (Throwable e) {
            }
        } else {
            try {

                int int_sw_version = Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", ""));
                Utilities.logI("int_sw_verion wifi_band_steering : " + int_sw_version);
                // Band steering is only sent from this software version on
                if (int_sw_version >= 2005500) {
                    JSONObject jsonObject_wifi_band_steering = new JSONObject();
                    if (imgAutoBandSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                        jsonObject_wifi_band_steering.put("enabled", true);
                    } else {
                        jsonObject_wifi_band_steering.put("enabled", false);
                    }

                    jsonObject.put("wifi_band_steering", jsonObject_wifi_band_steering);
                }

                JSONObject jsonObject_2_4_network = new JSONObject();
                jsonObject_2_4_network.put("ssid", txtPri2GHzNetName.getText().toString().trim());
                jsonObject_2_4_network.put("password", txtPriNetPass_2G.getText().toString().trim());

                if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_2_4_network.put("broad_cast", true);
                } else {
                    jsonObject_2_4_network.put("broad_cast", false);
                }

                jsonObject.put("primary-2.4", jsonObject_2_4_network);


                JSONObject jsonObject_5_0_network = new JSONObject();
                jsonObject_5_0_network.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                jsonObject_5_0_network.put("password", txtPriNetPass_5G.getText().toString().trim());

                // The 2.4 and 5.0 primary entries share imgBroadcastSsidSwitch, so their
                // broad_cast values always match.
                if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_5_0_network.put("broad_cast", true);
                } else {
                    jsonObject_5_0_network.put("broad_cast", false);
                }

                jsonObject.put("primary-5.0", jsonObject_5_0_network);

                JSONObject jsonObject_guest_network = new JSONObject();
                jsonObject_guest_network.put("ssid", txtGuestNetName.getText().toString().trim());
                jsonObject_guest_network.put("password", txtGuestNetPass.getText().toString().trim());
                if (imgGuestNetSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_guest_network.put("broad_cast", true);
                } else {
                    jsonObject_guest_network.put("broad_cast", false);
                }

                jsonObject.put("guest-network", jsonObject_guest_network);

                JSONObject jsonObject_iot_network_2GHz = new JSONObject();
                jsonObject_iot_network_2GHz.put("ssid", txtIotNet2GhzName.getText().toString().trim());
                jsonObject_iot_network_2GHz.put("password", txtIotNet2GhzPass.getText().toString().trim());
                if (imgIotNetBroadCastSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_iot_network_2GHz.put("broad_cast", true);
                } else {
                    jsonObject_iot_network_2GHz.put("broad_cast", false);
                }

                jsonObject.put("things-2.4", jsonObject_iot_network_2GHz);

                JSONObject jsonObject_iot_network_5GHz = new JSONObject();
                jsonObject_iot_network_5GHz.put("ssid", txtIotNet5GhzName.getText().toString().trim());
                jsonObject_iot_network_5GHz.put("password", txtIotNet5GhzPass.getText().toString().trim());
                if (imgIotNetBroadCastSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_iot_network_5GHz.put("broad_cast", true);
                } else {
                    jsonObject_iot_network_5GHz.put("broad_cast", false);
                }

                jsonObject.put("things-5.0", jsonObject_iot_network_5GHz);

                if (str_5G_band_selection != -1) {
                    jsonObject.put("5g_band_selection", str_5G_band_selection);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utilities.logErrors("while generating the WIFi Json for saving the WiFi settings");
            } catch (Throwable e) {
            }
        }

        return jsonObject;
    }

    /**
     * Locks or unlocks every editable control on the screen. The WPA radio buttons only lose
     * clickability, so they still look enabled.
     */
    void setWiFiFeildsEnableDisable(boolean isEnable) {
        txtGuestNetName.setEnabled(isEnable);
        txtGuestNetPass.setEnabled(isEnable);
        imgGuestNetSwitch.setEnabled(isEnable);

        txtPriNetName.setEnabled(isEnable);
        txtPri2GHzNetName.setEnabled(isEnable);
        txtPri5GHzNetName.setEnabled(isEnable);
        imgAutoBandSwitch.setEnabled(isEnable);

        txtPriNetPass.setEnabled(isEnable);
        txtPriNetPass_2G.setEnabled(isEnable);
        txtPriNetPass_5G.setEnabled(isEnable);

        imgGuestNetSwitchDisable.setEnabled(isEnable);
        imgBroadcastSsidSwitch.setEnabled(isEnable);
        imgPriHelp.setEnabled(isEnable);

        radioButtonWPA2.setClickable(isEnable);
        radioButtonWPA3.setClickable(isEnable);

        txtIotNet2GhzName.setEnabled(isEnable);
        txtIotNet2GhzPass.setEnabled(isEnable);
        txtIotNet5GhzName.setEnabled(isEnable);
        txtIotNet5GhzPass.setEnabled(isEnable);
        imgIotNetBroadCastSwitch.setEnabled(isEnable);
        imgIotNetSwitchDisable.setEnabled(isEnable);
    }

    /**
     * Affects only the guest SSID, password and broadcast switch.
     */
    void setGuestWiFiFeildsEnableDisable(boolean isEnable) {
        txtGuestNetName.setEnabled(isEnable);
        txtGuestNetPass.setEnabled(isEnable);
        imgGuestNetSwitch.setEnabled(isEnable);
    }

    /**
     * Safe to call from a background thread because the work is posted to the UI thread.
     */
    void showHideSecurityWPA2or3(final boolean isShow) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    ll_securityHeader.setVisibility(View.VISIBLE);
                } else {
                    ll_securityHeader.setVisibility(View.GONE);
                }
                // The expanded-layout check wins over isShow, so the header stays hidden while any
                // network layout is open.
                if (isShowGuestNetLayout || isShowPriNetLayout || isShowIotNetworkLayout) {
                    ll_securityHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The guest label text changes with the row, so the "enable" wording is shown only while the
     * enable row is visible.
     */
    void showHideGuestDisable(final boolean isShow) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    rlGuestSSIDEnable.setVisibility(View.VISIBLE);
                    lblGuestNetwork.setText(thisActivity.getResources().getString(R.string.guest_network_enable));
                } else {
                    rlGuestSSIDEnable.setVisibility(View.GONE);
                    lblGuestNetwork.setText(thisActivity.getResources().getString(R.string.guest_network));
                }
            }
        });
    }

    void showHideIotNetDisable(final boolean isShow) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    rlIotSSIDEnable.setVisibility(View.VISIBLE);
                } else {
                    rlIotSSIDEnable.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only 1 selects WPA3. 0 and any other value fall back to WPA2. str_wifi_security is written
     * on the UI thread.
     */
    void selectWPA2or3(final int wifi_security) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wifi_security == 0) {
                    radioButtonWPA2.setChecked(true);
                    str_wifi_security = 0;
                } else if (wifi_security == 1) {
                    radioButtonWPA3.setChecked(true);
                    str_wifi_security = 1;
                } else {
                    radioButtonWPA2.setChecked(true);
                    str_wifi_security = 0;
                }
            }
        });
    }

    /**
     * The picker returns an index into two_g_channel_list. The initial selection is matched
     * against the label's current text.
     */
    public void open2GChannelPickerDialog(final String timeDialog, final int wheelView_number) {

        new ChannelListPopWin.Builder(thisActivity, new ChannelListPopWin.OnTimePickedListener() {

            @Override
            public void onTimePickCompleted(int flag) {

                try {
                    // An out-of-range index throws here and is ignored, so the label, the stored
                    // channel and valueChanged all stay as they were.
                    lbl_2G_channel_selection.setText("" + two_g_channel_list.get(flag));
                    str_2G_channel_selection = two_g_channel_list.get(flag);

                    valueChanged = true;
                    enableSaveButton();
                } catch (Exception ex) {

                }
            }
        }).textConfirm(thisActivity.getResources().getString(R.string.done))
                .textCancel(thisActivity.getResources().getString(R.string.cancel))
                .btnTextSize(16).viewTextSize(18)
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .colorConfirm(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .initSelectedDay(0).initSelectedRepeat(lbl_2G_channel_selection.getText().toString()).initSelectedChannel(two_g_channel_list).build().showPopWin(thisActivity);
    }

}
