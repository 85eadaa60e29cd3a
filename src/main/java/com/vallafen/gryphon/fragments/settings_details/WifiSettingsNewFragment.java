/*
 * Shows and edits a device's Wi-Fi settings. It first replays a cached server response from
 * tbl_OfflineCache and, on first entry only, fetches fresh settings over HTTP; processWifiJson
 * turns either response into fields and view state. Radio clicks set valueChanged and per-setting
 * flags. The back arrow and save label compare the current radio choices with the baselines
 * str_wifi_security and str_5G_band_selection before asking for confirmation. A confirmed save
 * builds a JSON body with formWifiSettingsJsonToUpload, PUTs it with WriteWifiSettingsTask,
 * rewrites the cached copy and starts a timer that shows a restarting notice and then leaves the
 * screen. Background work runs on short-lived single-thread executors that post view changes with
 * runOnUiThread, and a receiver registered from onResume to onPause triggers either the restart
 * timer or a refetch.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in plain fields shared between the UI thread and the background runnables
 * below. The fragment instance survives a trip through the back stack, so values such as the
 * feature flags and the baselines keep their contents when the user returns from a child screen.
 */
public class WifiSettingsNewFragment extends Fragment {

    /**
     * Inflated only on the first onCreateView of this instance. A later onCreateView after a
     * return from the back stack reuses the same view tree, with its current radio states, and
     * binds it again.
     */
    View v;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.ll_wifiRadioControl)
    LinearLayout ll_wifiRadioControl;
    @BindView(R.id.radioGroup5GBand)
    RadioGroup radioGroup5GBand;
    @BindView(R.id.radioBtnBestPerformance)
    RadioButton radioBtnBestPerformance;
    @BindView(R.id.radioBtn5GL0w)
    RadioButton radioBtn5GL0w;
    /**
     * Hidden in init and given no click listener; get5GBandSelection still maps it to band code 0
     * if it ever becomes checked.
     */
    @BindView(R.id.radioBtn5GHigh)
    RadioButton radioBtn5GHigh;
    /**
     * Shown only through showHideSecurityWPA2or3. WriteWifiSettingsTask reads its visibility to
     * decide whether the wifi_security form field is sent at all.
     */
    @BindView(R.id.ll_securityHeader)
    LinearLayout ll_securityHeader;
    /**
     * Overlay shown while a save is running or the restart notice is up. While it is visible, the
     * back key is consumed without reaching the back arrow logic.
     */
    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.lblWiFiSaving)
    TextView lblWiFiSaving;
    /**
     * Swapped with lblLoading and layoutWiFiSaving depending on whether data is missing, loaded,
     * or a save or restart is in progress.
     */
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;
    @BindView(R.id.radioButton_WPA_1)
    RadioButton radioButton_WPA_1;
    @BindView(R.id.radioButton_WPA_2)
    RadioButton radioButton_WPA_2;
    @BindView(R.id.radioButton_WPA_3)
    RadioButton radioButton_WPA_3;
    @BindView(R.id.ll_GuestNetworkMainLayout)
    LinearLayout ll_GuestNetworkMainLayout;
    /**
     * Its visibility is set from the presence of iot_network_enable in the response, and it later
     * decides whether that value goes back in the save form.
     */
    @BindView(R.id.ll_IotNetworkMainLayout)
    LinearLayout ll_IotNetworkMainLayout;
    @BindView(R.id.ll_primaryNetworkMainLayout)
    LinearLayout ll_primaryNetworkMainLayout;
    @BindView(R.id.ll_2_4ChannelSelectionLayout)
    LinearLayout ll_2_4ChannelSelectionLayout;
    @BindView(R.id.ll_5g_low_ChannelSelectionLayout)
    LinearLayout ll_5g_low_ChannelSelectionLayout;
    /**
     * Visible only while the last response carried 5g_band_selection. Its visibility also decides
     * whether a band-only change gets the wpa2_message confirmation text or the generic
     * save_changes text.
     */
    @BindView(R.id.ll_5GBandSelectionLayout)
    LinearLayout ll_5GBandSelectionLayout;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.img5GLowChannelInfo)
    ImageView img5GLowChannelInfo;

    Resources res;
    Activity thisActivity;
    /**
     * Becomes true on any WPA or band radio click. It drives the active save colour, makes the
     * back arrow prompt instead of leaving, and is required before the save label does anything.
     */
    boolean valueChanged = false;
    /**
     * Baseline security code (0, 1 or 2) last applied from a response by selectWPA2or3. Saves and
     * back presses compare the code derived from the checked button with it to detect a change.
     */
    int str_wifi_security = 0;
    /**
     * Baseline band code, -1 until select5GBand applies 0 or 2. When the device reports no band
     * selection and no band radio is checked, get5GBandSelection also returns -1, so the two match
     * and no change is detected.
     */
    int str_5G_band_selection = -1;
    /**
     * Set by a WPA radio click. It stops later responses, such as a refetch after a broadcast,
     * from overwriting the user's choice when the response reports wifi_security.
     */
    boolean isWPAStatusChanged = false;
    /**
     * Set by a band radio click. It stops processWifiJson from re-checking the reported band over
     * the user's choice.
     */
    boolean is5GBandStatusChanged = false;
    boolean isPrimaryWifiEnableDisableSupported = false;
    /**
     * Read from apiConfig only when hasValues is true. Gates sending guest_enable in the save
     * form.
     */
    boolean isGuestWifiEnableDisableSupported = false;
    /**
     * Parsed from wifi_band_steering.enabled. It chooses between one primary-network block and
     * separate primary-2.4 and primary-5.0 blocks in the upload, and it is sent back when the
     * software version check passes.
     */
    boolean isBandSteeringIsEnable = false;
    /**
     * Defaults to 1 and is replaced by a reported guest_enable. It is only echoed back in the save
     * form, never edited on this screen.
     */
    int guest_enable = 1;
    boolean isGuestEnableDisaPresent = false;
    boolean isPrimaryNetworkEnable = false;
    boolean isPrimaryNet5GHzEnable = false;
    /**
     * mPrimaryObj, mGuestObj, mPrimary5GHzObj and the two things objects are filled from the
     * matching response blocks, each with ssid, password and broad_cast. They stay null until
     * their key appears, and formWifiSettingsJsonToUpload turns a null block into an empty object
     * or leaves it out.
     */
    WifiObjects mThingsObj = null, mPrimaryObj = null, mGuestObj = null, mPrimary5GHzObj = null, mThingsObj_2Ghz = null, mThingsObj_5Ghz = null;
    /**
     * Band code from the last response, or -1 when the response had no 5g_band_selection. A value
     * of -1 keeps 5g_band_selection out of the upload and, when WPA3 support is not confirmed,
     * keeps the save label hidden.
     */
    int select_5g_band = -1;
    /**
     * The response's channel_selection object. It is sent back unchanged as a form field when
     * two_G_channel_selection_supported is set.
     */
    JSONObject jsonChannelsList = new JSONObject();
    /**
     * Set once channel_selection.2.4GH.current_channel is 0 or more. It is not reset to false
     * anywhere here, so it stays on for the life of this instance.
     */
    boolean two_G_channel_selection_supported = false;
    /**
     * The two channel flags come from the cached feature list. wifi_radio_status comes from
     * wifi_radio_enabled; when it is true the security and band radios are disabled, and it is
     * also passed to the channel screens.
     */
    boolean is_2_4_channel_selection = false ,is_5g_low_channel_selection= false,wifi_radio_status = false;
    /**
     * Defaults to 1 and is replaced by a reported value. It is uploaded only while the IoT row is
     * visible.
     */
    int iot_network_enable = 1;
    /**
     * Feature flag from checkFeaturesList. When it is true a third WPA option is shown and
     * security code 2 is kept; when it is false, code 2 falls back to the first option and code 0.
     */
    boolean wpa_new_options_wifi = false;



    /**
     * Sets the activity references and the database handle before init, because init reads the
     * cached feature list through dbConnect right away.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_wifi_settings_new, container, false);
        }

        unbinder = ButterKnife.bind(this, v);

        // Must be assigned before init, because checkFeaturesList and all cache tasks go through
        // this shared connection. The cast requires the host to be HomeActivity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // Colours the status and navigation bars only on API 23 and above.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint those bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }


        init(v);

        return v;
    }


    /**
     * Applies the feature flags to the layout, starts loading data and wires every listener. It
     * runs on the UI thread; only the loading work is handed to an executor.
     */
    private void init(final View view) {

        // Runs synchronously, so is_2_4_channel_selection and wpa_new_options_wifi are already set
        // from the cache when the visibility and label choices below read them.
        checkFeaturesList();
        if (is_2_4_channel_selection){
            ll_2_4ChannelSelectionLayout.setVisibility(View.VISIBLE);
        }else {
            ll_2_4ChannelSelectionLayout.setVisibility(View.GONE);
        }
        final ExecutorService service;
        // On first entry the key is absent. onPause adds oldInstance, so a return from a child
        // screen takes the else branch and replays only the cache without a network call. The
        // fragment must be given an arguments Bundle.
        if (!getArguments().containsKey("oldInstance")) {

            // Kept in fields so onPause can flag them cancelled.
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            wifiSettingsFetchTask = new WifiSettingsFetchTask();
            // The single worker thread runs the four steps strictly in order. Cached data comes
            // first so the form can appear at once, then the loading indicator opens, the network
            // fetch runs, and the indicator closes only after the fetch returns.
            service = Executors.newSingleThreadExecutor();

            service.submit(wifiSettingsOfflineDataTask);
            service.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            service.submit(wifiSettingsFetchTask);
            service.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown stops new submissions but lets the queued steps run to completion.
            service.shutdown();
        } else {
            service = Executors.newSingleThreadExecutor();
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            service.submit(wifiSettingsOfflineDataTask);
        }
        service.shutdown();

        // Each view gets its own OnClick instance; they hold no state and dispatch on the clicked
        // view's id.
        frmBackArrow.setOnClickListener(new OnClick());
        ll_primaryNetworkMainLayout.setOnClickListener(new OnClick());
        ll_GuestNetworkMainLayout.setOnClickListener(new OnClick());
        ll_wifiRadioControl.setOnClickListener(new OnClick());
        ll_IotNetworkMainLayout.setOnClickListener(new OnClick());
        ll_2_4ChannelSelectionLayout.setOnClickListener(new OnClick());
        ll_5g_low_ChannelSelectionLayout.setOnClickListener(new OnClick());
        img5GLowChannelInfo.setOnClickListener(new OnClick());

        // The root view takes focus so the hardware back key reaches the key listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // While the saving overlay is showing, the key is consumed but
                            // ignored, so a save cannot be left half way. Otherwise it goes
                            // through the same valueChanged check as the on-screen back arrow.
                            if (layoutWiFiSaving.getVisibility() == View.GONE) {
                                frmBackArrow.performClick();
                            }
                            return true;
                    }
                }
                return false;
            }
        });


        // Each WPA option marks the screen changed, brightens the save label and guards the choice
        // against later responses. The code that is sent is derived from the checked button at
        // save time, not recorded here.
        radioButton_WPA_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valueChanged = true;
                enableSaveButton();
                isWPAStatusChanged = true;
            }
        });
        radioButton_WPA_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valueChanged = true;
                enableSaveButton();
                isWPAStatusChanged = true;
            }
        });
        radioButton_WPA_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                valueChanged = true;
                enableSaveButton();
                isWPAStatusChanged = true;
            }
        });
        // The band radios follow the same pattern for the 5G band setting.
        radioBtnBestPerformance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueChanged = true;
                enableSaveButton();
                is5GBandStatusChanged = true;
            }
        });
        radioBtn5GL0w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueChanged = true;
                enableSaveButton();
                is5GBandStatusChanged = true;
            }
        });

        radioBtn5GHigh.setVisibility(View.GONE);

        // Label order depends on the feature flag. Without it, two buttons use wpa_wpa2_personal
        // then wpa2_wpa3_personal. With it, three buttons use wpa2_personal, wpa_wpa2_personal and
        // wpa2_wpa3_personal. Codes 0, 1 and 2 follow button order, so the same code names a
        // different label under each flag.
        if (!wpa_new_options_wifi){
            radioButton_WPA_1.setText(thisActivity.getResources().getString(R.string.wpa_wpa2_personal));
            radioButton_WPA_2.setText(thisActivity.getResources().getString(R.string.wpa2_wpa3_personal));
            radioButton_WPA_3.setVisibility(View.GONE);
        }else {
            radioButton_WPA_1.setText(thisActivity.getResources().getString(R.string.wpa2_personal));
            radioButton_WPA_2.setText(thisActivity.getResources().getString(R.string.wpa_wpa2_personal));
            radioButton_WPA_3.setText(thisActivity.getResources().getString(R.string.wpa2_wpa3_personal));
            radioButton_WPA_3.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hides the host's bottom bar and registers a new receiver for the WiFiSettings action.
     * Creating a new instance on each resume pairs with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        gryphonWiFiSettingsUpdateReceiver = new GryphonWiFiSettingsUpdateReceiver();
        thisActivity.registerReceiver(gryphonWiFiSettingsUpdateReceiver, new IntentFilter("WiFiSettings"));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the arguments so the next init on this instance replays only the cache.
        if (getArguments() != null) getArguments().putBoolean("oldInstance", true);
        // Cancelling only sets a flag. The fetch task checks it just before sending its request
        // and the cache task just after its query, so work already past those points still runs to
        // the end.
        if (wifiSettingsFetchTask != null) wifiSettingsFetchTask.setCancel(true);
        if (wifiSettingsOfflineDataTask != null) wifiSettingsOfflineDataTask.setCancel(true);
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed.
        try {
            thisActivity.unregisterReceiver(gryphonWiFiSettingsUpdateReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only switches the label to the active colour. Whether the label is visible is decided by
     * processWifiJson and showHideSecurityWPA2or3.
     */
    void enableSaveButton() {

        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));

    }

    /**
     * Runs on an executor thread for both cached and fresh responses. Plain fields are written
     * directly and every view change is posted with runOnUiThread; posts from one thread run on
     * the UI thread in the order they were made, which later steps rely on. A JSONException from a
     * required key, such as a network block without password, jumps to the outer catch and skips
     * every later section.
     */
    void processWifiJson(String strResponse, boolean isCallingFromCache) {
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            // A response without status only produces an alert; nothing else in it is parsed.
            if (!jsonObject.has("status")) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String alertText = thisActivity.getResources().getString(R.string.status_not_found);
                        Utilities.showAlert(thisActivity, alertText);
                    }
                });
                return;
            }

            String status = jsonObject.getString("status");
            // For a non-ok status, the message "device not reachable" switches the host to its
            // offline screen, any other message is shown as an alert, and a response without a
            // message is dropped with no feedback.
            if (!status.equalsIgnoreCase("ok")) {
                String message;
                if (jsonObject.has("message")) {
                    final String finalMessage = jsonObject.getString("message");
                    message = finalMessage;
                    if (message.equals("device not reachable")) {
                        ApplicationPreferences.setDashBoardApi(thisActivity, true);
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                Utilities.showAlert(thisActivity, finalMessage);
                            }
                        });
                    }
                }
                return;
            }

            // data is required; without it the outer catch logs the error and the views stay as
            // they were.
            JSONObject dataObject = jsonObject.getJSONObject("data");

            if (dataObject.has("wifi_settings")) {
                JSONObject wifiSettingsObj = dataObject.getJSONObject("wifi_settings");

                // Each network block needs ssid, password and broad_cast, and its SSID is also
                // written to ApplicationPreferences.
                if (wifiSettingsObj.has("things-2.4")) {
                    JSONObject oneObj = wifiSettingsObj.getJSONObject("things-2.4");
                    WifiObjects mwifiSettingsObj = new WifiObjects();
                    mwifiSettingsObj.ssid = oneObj.getString("ssid");
                    mwifiSettingsObj.password = oneObj.getString("password");
                    mwifiSettingsObj.broad_cast = oneObj.getBoolean("broad_cast");
                    mThingsObj_2Ghz = mwifiSettingsObj;
                    ApplicationPreferences.setThingsSsid(thisActivity, mThingsObj_2Ghz.ssid);
                }

                if (wifiSettingsObj.has("things-5.0")) {
                    JSONObject oneObj = wifiSettingsObj.getJSONObject("things-5.0");
                    WifiObjects mwifiSettingsObj = new WifiObjects();
                    mwifiSettingsObj.ssid = oneObj.getString("ssid");
                    mwifiSettingsObj.password = oneObj.getString("password");
                    mwifiSettingsObj.broad_cast = oneObj.getBoolean("broad_cast");
                    mThingsObj_5Ghz = mwifiSettingsObj;
                    ApplicationPreferences.setThingsSsid5Ghz(thisActivity, mThingsObj_5Ghz.ssid);
                }

                if (wifiSettingsObj.has("primary-network")) {
                    JSONObject oneObj = wifiSettingsObj.getJSONObject("primary-network");
                    WifiObjects mwifiSettingsObj = new WifiObjects();
                    mwifiSettingsObj.ssid = oneObj.getString("ssid");
                    mwifiSettingsObj.password = oneObj.getString("password");
                    mwifiSettingsObj.broad_cast = oneObj.getBoolean("broad_cast");
                    mPrimaryObj = mwifiSettingsObj;
                    ApplicationPreferences.setPrimarySsid(thisActivity, mPrimaryObj.ssid);
                }
                if (wifiSettingsObj.has("guest-network")) {
                    JSONObject oneObj = wifiSettingsObj.getJSONObject("guest-network");
                    WifiObjects mwifiSettingsObj = new WifiObjects();
                    mwifiSettingsObj.ssid = oneObj.getString("ssid");
                    mwifiSettingsObj.password = oneObj.getString("password");
                    mwifiSettingsObj.broad_cast = oneObj.getBoolean("broad_cast");
                    mGuestObj = mwifiSettingsObj;
                    ApplicationPreferences.setGuestSsid(thisActivity, mGuestObj.ssid);
                }

                // primary-2.4 is parsed after primary-network and writes the same field, so when a
                // response has both, the 2.4 block wins.
                if (wifiSettingsObj.has("primary-2.4")) {
                    JSONObject oneObj = wifiSettingsObj.getJSONObject("primary-2.4");
                    WifiObjects mwifiSettingsObj = new WifiObjects();
                    mwifiSettingsObj.ssid = oneObj.getString("ssid");
                    mwifiSettingsObj.password = oneObj.getString("password");
                    mwifiSettingsObj.broad_cast = oneObj.getBoolean("broad_cast");
                    mPrimaryObj = mwifiSettingsObj;
                    ApplicationPreferences.setPrimarySsid(thisActivity, mPrimaryObj.ssid);
                }


                // A missing primary-5.0 block stores an empty 5 GHz SSID and clears the 5 GHz
                // flag. mPrimary5GHzObj itself keeps whatever an earlier response put there.
                if (wifiSettingsObj.has("primary-5.0")) {
                    JSONObject oneObj = wifiSettingsObj.getJSONObject("primary-5.0");
                    WifiObjects mwifiSettingsObj = new WifiObjects();
                    mwifiSettingsObj.ssid = oneObj.getString("ssid");
                    mwifiSettingsObj.password = oneObj.getString("password");
                    mwifiSettingsObj.broad_cast = oneObj.getBoolean("broad_cast");
                    mPrimary5GHzObj = mwifiSettingsObj;
                    isPrimaryNet5GHzEnable = true;
                    ApplicationPreferences.setPrimary5GHzSsid(thisActivity, mPrimary5GHzObj.ssid);
                } else {
                    ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
                    isPrimaryNet5GHzEnable = false;
                }

                try {
                    // getString also accepts a JSON boolean and returns its text, so both true and
                    // "true" turn band steering on; any other value turns it off. A read failure
                    // here leaves the previous setting.
                    if (wifiSettingsObj.has("wifi_band_steering")) {
                        JSONObject oneObj = wifiSettingsObj.getJSONObject("wifi_band_steering");

                        String str_wpa_band_obj = oneObj.getString("enabled");
                        if (str_wpa_band_obj.equalsIgnoreCase("true")) {
                            isBandSteeringIsEnable = true;
                        } else {
                            isBandSteeringIsEnable = false;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    // The value is read here on the background thread, while checking the radio is
                    // posted. An earlier band click by the user blocks the overwrite through
                    // is5GBandStatusChanged.
                    if (wifiSettingsObj.has("5g_band_selection")) {
                        select_5g_band = wifiSettingsObj.getInt("5g_band_selection");
                        Utilities.logI("WiFi settings new screen - 5G Band Selection status : "+select_5g_band);

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_5GBandSelectionLayout.setVisibility(View.VISIBLE);
                                if (!is5GBandStatusChanged)select5GBand(select_5g_band);
                            }
                        });

                    } else {
                        // The reset to -1 happens inside the posted runnable. Because it is queued
                        // earlier, it has run by the time the final UI runnable at the end of this
                        // method reads select_5g_band.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_5GBandSelectionLayout.setVisibility(View.GONE);
                                select_5g_band = -1;
                            }
                        });
                    }

                }catch (Exception oe) {
                    // On a read error the band radio falls back to best performance with baseline
                    // 0.
                    select5GBand(0);
                    Utilities.logI("WiFi settings new screen - in wifi settings reading 5G Band Selection status : "+oe.getLocalizedMessage());
                }

                /** channel_selection **/
                try {
                    // Channel support needs data.channel_selection.2.4GH.current_channel. A value
                    // of 0 or more turns support on, -1 leaves it as it was, and a missing 2.4GH
                    // child is logged by the catch.
                    if (dataObject.has("channel_selection")) {
                        Utilities.logI("WiFi settings new screen - channel_selection node is present");
                        jsonChannelsList = dataObject.getJSONObject("channel_selection");
                        JSONObject jsonChanelObj = jsonChannelsList.getJSONObject("2.4GH");
                        int current_channel = jsonChanelObj.getInt("current_channel");
                        if (current_channel>-1){
                            two_G_channel_selection_supported = true;
                        }
                    }else {
                        Utilities.logI("WiFi settings new screen - channel_selection node not present");
                    }

                }catch (Exception oe) {

                    Utilities.logI("WiFi settings new screen - channel_selection status : "+oe.getLocalizedMessage());
                }

            }

            // The stored value is only echoed back on save. This block just shows or hides the IoT
            // row; an absent key keeps the previous value.
            try {
                if (dataObject.has("iot_network_enable")) {
                    iot_network_enable = dataObject.getInt("iot_network_enable");
                    Utilities.logI(" WiFi settings new screen - iot_network_enable status : "+iot_network_enable);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_IotNetworkMainLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_IotNetworkMainLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (Exception oe){
                Utilities.logI("WiFi settings new screen - in wifi settings reading iot_network_enable status : "+oe.getLocalizedMessage());
            }

            try {
                // A true value disables all six security and band radios, and false enables them
                // again. An absent key leaves the radios as they are.
                if (dataObject.has("wifi_radio_enabled")) {
                    wifi_radio_status = dataObject.getBoolean("wifi_radio_enabled");
                    Utilities.logI("WiFi settings new screen - wifi_radio_enabled status : "+wifi_radio_status);

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (wifi_radio_status){
                                radioButton_WPA_1.setEnabled(false);
                                radioButton_WPA_2.setEnabled(false);
                                radioButton_WPA_3.setEnabled(false);
                                radioBtnBestPerformance.setEnabled(false);
                                radioBtn5GL0w.setEnabled(false);
                                radioBtn5GHigh.setEnabled(false);
                            }else {
                                radioButton_WPA_1.setEnabled(true);
                                radioButton_WPA_2.setEnabled(true);
                                radioButton_WPA_3.setEnabled(true);
                                radioBtnBestPerformance.setEnabled(true);
                                radioBtn5GL0w.setEnabled(true);
                                radioBtn5GHigh.setEnabled(true);
                            }
                        }
                    });

                }
            }catch (Exception oe){
                Utilities.logI("WiFi settings new screen - in wifi settings reading wifi radio status : "+oe.getLocalizedMessage());
            }

            try {
                // A reported code is applied only if the user has not touched the WPA options. A
                // missing key or a read error selects the first option with code 0, even after a
                // user change.
                if (dataObject.has("wifi_security")) {
                    int wifi_security = dataObject.getInt("wifi_security");
                    Utilities.logI("WiFi settings new screen - wifi_security status : "+wifi_security);

                    if (!isWPAStatusChanged) {

                        selectWPA2or3(wifi_security);

                    }
                } else {
                    selectWPA2or3(0);
                }

            }catch (Exception oe){
                Utilities.logI("WiFi settings new screen - in wifi settings reading wifi_security status : "+oe.getLocalizedMessage());
                selectWPA2or3(0);
            }

            try {
                // Only echoed back on save, and only when isGuestWifiEnableDisableSupported is
                // set.
                if (dataObject.has("guest_enable")) {
                    guest_enable = dataObject.getInt("guest_enable");
                    Utilities.logI("WiFi settings new screen - guest_enable status : "+guest_enable);

                }
            }catch (Exception oe){
                Utilities.logErrors("WiFi settings new screen - in wifi settings reading guest_enable status : "+oe.getLocalizedMessage());
            }

            boolean hasValues = false;
            JSONObject jsonApiCfgObj = new JSONObject();

            // If apiConfig is missing or lacks hasValues, hasValues stays false. That hides the
            // security section below and skips the guest support flag.
            try {
                jsonApiCfgObj = jsonObject.getJSONObject("apiConfig");
                hasValues = jsonApiCfgObj.getBoolean("hasValues");
                Utilities.logI("WiFi settings new screen - apiConfig hasValues : "+hasValues);

            } catch (Exception e) {
                Utilities.logErrors("WiFi settings new screen - in wifi settings reading apiConfig status : "+e.getLocalizedMessage());
            }

            try {
                // Read regardless of hasValues, unlike the two flags that follow.
                jsonApiCfgObj = jsonObject.getJSONObject("apiConfig");
                if (jsonApiCfgObj.has("isPrimaryWifiEnableDisableSupported")) {
                    isPrimaryWifiEnableDisableSupported = jsonApiCfgObj.getBoolean("isPrimaryWifiEnableDisableSupported");
                    Utilities.logI("WiFi settings new screen - apiConfig isPrimaryWifiEnableDisableSupported : "+isPrimaryWifiEnableDisableSupported);
                }
            } catch (Exception e) {
                Utilities.logErrors("WiFi settings new screen - in wifi settings reading isPrimaryWifiEnableDisableSupported status : "+e.getLocalizedMessage());
            }

            /** Checking the WPA2 and WPA3 features supported or not **/
            boolean isWpa3Supported = false;
            try {
                // WPA3 support drives showHideSecurityWPA2or3. Every path where support cannot be
                // confirmed, including a missing isWpa3Supported key, hides the section.
                if (hasValues) {
                    isWpa3Supported = jsonApiCfgObj.getBoolean("isWpa3Supported");
                    Utilities.logI("WiFi settings new screen - apiConfig isWpa3Supported : "+isWpa3Supported);
                    if (isWpa3Supported) {
                        showHideSecurityWPA2or3(true);
                    } else {
                        showHideSecurityWPA2or3(false);
                    }
                } else {
                    showHideSecurityWPA2or3(false);
                }
            }catch (Exception ex){
                showHideSecurityWPA2or3(false);
                Utilities.logErrors("WiFi settings new screen - in wifi settings reading isWpa3Supported status : "+ex.getLocalizedMessage());
            }

            if (hasValues) {
                try {
                    isGuestWifiEnableDisableSupported = jsonApiCfgObj.getBoolean("isGuestWifiEnableDisableSupported");
                    Utilities.logI("WiFi settings new screen - apiConfig isGuestWifiEnableDisableSupported : "+isGuestWifiEnableDisableSupported);
                } catch (Exception e) {
                    Utilities.logErrors("WiFi settings new screen - in wifi settings reading isGuestWifiEnableDisableSupported status : "+e.getLocalizedMessage());
                }
            }
            final boolean finalIsWpa3Supported = isWpa3Supported;
            // Posted last, so it runs after the security toggle and the band reset queued above
            // and has the final say on lblSave visibility. Example: with isWpa3Supported false and
            // select_5g_band 2, the label is shown again even though
            // showHideSecurityWPA2or3(false) just hid it.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblLoading.setVisibility(View.GONE);
                    isvWifiSettings.setVisibility(View.VISIBLE);
                    if (!finalIsWpa3Supported && select_5g_band==-1) {

                        lblSave.setVisibility(View.GONE);
                    } else {
                        lblSave.setVisibility(View.VISIBLE);
                        lblSave.setOnClickListener(new OnClick());
                    }
                    // With no pending edits the label gets the dimmed colour; after an edit, the
                    // active colour set by enableSaveButton is kept.
                    if (!valueChanged) {
                        valueChanged = false;
                        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                    }
                }
            });

        } catch (Exception ex) {
            Utilities.logI("WiFi settings new screen - Error in processing the WifiSettings data : "+ ex.getLocalizedMessage());
        }
    }

    /**
     * Checks the radio that matches a reported security code on the UI thread and records the code
     * as the baseline for change detection. Code 2 without the new options flag, or any code
     * outside 0 to 2, maps to the first button and baseline 0; for example, code 5 gives the first
     * button and 0.
     */
    void selectWPA2or3(final int wifi_security) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

               if (wifi_security == 0) {
                   radioButton_WPA_1.setChecked(true);
                   str_wifi_security = 0;
               } else if (wifi_security == 1) {
                   radioButton_WPA_2.setChecked(true);
                   str_wifi_security = 1;
               } else if (wifi_security == 2) {
                   if (wpa_new_options_wifi){
                       radioButton_WPA_3.setChecked(true);
                       str_wifi_security = 2;
                   }else {
                       radioButton_WPA_1.setChecked(true);
                       str_wifi_security = 0;
                   }

               } else {
                   radioButton_WPA_1.setChecked(true);
                   str_wifi_security = 0;
               }


            }
        });

    }

    /**
     * Codes 0 and 1 both check best performance with baseline 0. Code 2 checks the low band,
     * records 2 and shows the 5G low channel row. The row is hidden first, so any other code
     * leaves it hidden, and codes outside 0 to 2 change neither the radio nor the baseline.
     */
    void select5GBand(final int band5G) {

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_5g_low_ChannelSelectionLayout.setVisibility(View.GONE);
                switch (band5G) {
                    case 0:
                        radioBtnBestPerformance.setChecked(true);
                        str_5G_band_selection = 0;
                        break;
                    case 1:
                        radioBtnBestPerformance.setChecked(true);
                        str_5G_band_selection = 0;
                        break;
                    case 2:
                        radioBtn5GL0w.setChecked(true);
                        str_5G_band_selection = 2;
                        ll_5g_low_ChannelSelectionLayout.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });

    }

    /**
     * Shows or hides the security header and the save label together. WriteWifiSettingsTask later
     * reads the header's visibility to decide whether wifi_security is sent. The colour set in the
     * visible branch is immediately replaced by the valueChanged check that follows.
     */
    void showHideSecurityWPA2or3(final boolean isShow) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    ll_securityHeader.setVisibility(View.VISIBLE);
                    lblSave.setVisibility(View.VISIBLE);
                    lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                } else {
                    ll_securityHeader.setVisibility(View.GONE);
                    lblSave.setVisibility(View.GONE);
                }
                if (valueChanged) {

                    lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
                } else {
                    lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                }
            }
        });

    }

    /**
     * Runs two one-thread schedulers. After 10 s the form is swapped for the restarting notice.
     * After 45 s the form comes back and the back arrow is clicked, which leaves the screen
     * because both callers clear valueChanged before starting the timer.
     */
    void loadWifiSettingsTimer() {

        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        final ScheduledFuture beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isvWifiSettings.setVisibility(View.GONE);
                        layoutWiFiSaving.setVisibility(View.VISIBLE);
                        lblWiFiSaving.setText(thisActivity.getResources().getString(R.string.restarting_WiFi));
                        Utilities.logI("Wifi Start 1");
                    }
                });
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);

        // Fires at the same 10 s mark and cancels the repeating handle, so the fixed-rate task
        // does not run a second period at 20 s. shutdown then lets the scheduler thread end.
        scheduler.schedule(new Runnable() {
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);


        final ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture beepHandlerThree = schedulerThree.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.logI("WiFi settings new screen - Wifi Start 2");
                        isvWifiSettings.setVisibility(View.VISIBLE);
                        layoutWiFiSaving.setVisibility(View.GONE);
                        lblSave.setVisibility(View.VISIBLE);
                        frmBackArrow.setVisibility(View.VISIBLE);
                        frmBackArrow.performClick();
                    }
                });
            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);
        // Same pattern for the 45 s task, which stops it before a second period at 90 s.
        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }

    /**
     * Derives the security code from the checked button (the second gives 1, the third gives 2
     * only with the new options flag, anything else gives 0) and the band code from
     * get5GBandSelection, then compares both with the baselines. Any difference opens a
     * confirmation; no difference shows the no-changes alert.
     */
    void saveWifiSettings(boolean fromSaveButton) {
        Utilities.logE("isWPAStatusChanged " + isWPAStatusChanged);
        int wifi_security = 0;
        if (radioButton_WPA_2.isChecked()) {
            wifi_security = 1;
        }else if (radioButton_WPA_3.isChecked()) {
            if (wpa_new_options_wifi){
                wifi_security = 2;
            }else {
                wifi_security = 0;
            }
         }

        int five_G_band_bestPerformance = get5GBandSelection();

        // The dialog text depends on what changed. A security change shows wpa3_message when the
        // new code is the wpa2_wpa3_personal option (code 1 without the flag, code 2 with it) and
        // wpa2_message otherwise. Example: with the flag on, third button checked and baseline 0,
        // the code is 2 and wpa3_message is shown. A band change with the band row visible shows
        // wpa2_message, and any other difference shows save_changes.
        if (str_wifi_security != wifi_security || str_5G_band_selection != five_G_band_bestPerformance) {
                if (str_wifi_security != wifi_security) {
                    Utilities.logI("Save button clicked : WPA value is changed.");
                    DialogHandler dialogHandler = new DialogHandler();
                    String wpaMsg = thisActivity.getResources().getString(R.string.wpa2_message);
                    if (wifi_security == 1 && !wpa_new_options_wifi) {
                        wpaMsg = thisActivity.getResources().getString(R.string.wpa3_message);
                    }else if (wifi_security == 2 && wpa_new_options_wifi){
                        wpaMsg = thisActivity.getResources().getString(R.string.wpa3_message);
                    }
                    // The two runnables are passed in the same order as the save and cancel
                    // labels. The first starts WiFiSaveAPI; the second clears valueChanged and
                    // leaves through the back arrow.
                    dialogHandler.Confirm(thisActivity, "", wpaMsg,
                            thisActivity.getResources().getString(R.string.save),
                            thisActivity.getResources().getString(R.string.cancel),
                            aprocWiFiSaveAPI(),
                            bprocSaveChanges());
                }else if (str_5G_band_selection != five_G_band_bestPerformance && ll_5GBandSelectionLayout.getVisibility()==View.VISIBLE) {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpa2_message),
                            thisActivity.getResources().getString(R.string.save),
                            thisActivity.getResources().getString(R.string.cancel),
                            aprocWiFiSaveAPI(),
                            bprocSaveChanges());
                } else {
                    DialogHandler dialogHandler = new DialogHandler();
                    dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                            thisActivity.getResources().getString(R.string.save),
                            thisActivity.getResources().getString(R.string.cancel),
                            aprocWiFiSaveAPI(),
                            bprocSaveChanges());
                }
        } else {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
        }
    }

    /**
     * Maps the checked band radio to the code sent to the device. Best performance and the hidden
     * high band give 0, the low band gives 2, and no checked radio (id -1) gives -1, which equals
     * the initial baseline.
     */
    private int get5GBandSelection(){
        int five_G_band_bestPerformance = 0;
        switch (radioGroup5GBand.getCheckedRadioButtonId()) {
            case R.id.radioBtnBestPerformance:
                five_G_band_bestPerformance = 0;
                break;
            case R.id.radioBtn5GHigh:
                five_G_band_bestPerformance = 0;
                break;
            case R.id.radioBtn5GL0w:
                five_G_band_bestPerformance = 2;
                break;
            default:
                five_G_band_bestPerformance = -1;
                break;
        }
        return five_G_band_bestPerformance;
    }

    /**
     * Queues two steps on one thread: show the saving overlay while hiding the save and back
     * controls, then run the PUT. The upload JSON is built on the calling thread, as a string,
     * when the task object is constructed, before either step runs.
     */
    void WiFiSaveAPI() {

        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(new Runnable() {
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
        service.submit(new WriteWifiSettingsTask(formWifiSettingsJsonToUpload() + ""));
        service.shutdown();
    }

    /**
     * Builds the wifi_settings object from the parsed network fields rather than from any input
     * views; only the 5G band is read from the radios. JSON errors are logged and the partly
     * filled object is still returned.
     */
    JSONObject formWifiSettingsJsonToUpload() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Dots are removed and the rest is parsed as an integer; for example "1.2.3" becomes
            // 123. A non-numeric value leaves 0. Only versions at or above the threshold get the
            // band steering block.
            String software_version = ApplicationPreferences.getSoftwareVersion(thisActivity);
            software_version = software_version.replace(".","");
            int int_sw_verion = 0;
            try {
                int_sw_verion = Integer.parseInt(software_version);
            } catch (NumberFormatException nfe) {
                Utilities.logErrors("WiFi settings new screen - software version not numeric : " + nfe.getLocalizedMessage());
            }
            Utilities.logI("int_sw_verion wifi_band_steering : "+int_sw_verion);

            if (int_sw_verion >= 2005500) {
                JSONObject enabled = new JSONObject();
                enabled.put("enabled", isBandSteeringIsEnable);
                jsonObject.put("wifi_band_steering", enabled);
                Utilities.logE("WiFi settings new screen - WiFi settings new screen - isBandSteeringIsEnable  " + isBandSteeringIsEnable);
            }

            // With band steering on, the primary network is sent once as primary-network. With it
            // off, the 2.4 and 5 GHz primary blocks are sent separately. A null object is sent as
            // an empty block.
            if (isBandSteeringIsEnable) {
                JSONObject jsonPrimaryNetwork = new JSONObject();
                if (mPrimaryObj != null) {
                    jsonPrimaryNetwork.put("ssid", mPrimaryObj.ssid);
                    jsonPrimaryNetwork.put("password", mPrimaryObj.password);
                    jsonPrimaryNetwork.put("broad_cast", mPrimaryObj.broad_cast);
                }
                jsonObject.put("primary-network", jsonPrimaryNetwork);
            } else {
                JSONObject jsonPrimaryNetwork = new JSONObject();
                if (mPrimaryObj != null) {
                    jsonPrimaryNetwork.put("ssid", mPrimaryObj.ssid);
                    jsonPrimaryNetwork.put("password", mPrimaryObj.password);
                    jsonPrimaryNetwork.put("broad_cast", mPrimaryObj.broad_cast);
                }
                jsonObject.put("primary-2.4", jsonPrimaryNetwork);

                JSONObject jsonPrimary5GHzNetwork = new JSONObject();
                if (mPrimary5GHzObj != null) {
                    jsonPrimary5GHzNetwork.put("ssid", mPrimary5GHzObj.ssid);
                    jsonPrimary5GHzNetwork.put("password", mPrimary5GHzObj.password);
                    jsonPrimary5GHzNetwork.put("broad_cast", mPrimary5GHzObj.broad_cast);
                }
                jsonObject.put("primary-5.0", jsonPrimary5GHzNetwork);
            }

            // The guest block is always present, empty when no guest network was parsed, while
            // each things block is added only when that block was parsed.
            JSONObject jsonGuestNetwork = new JSONObject();
            if (mGuestObj != null) {
                jsonGuestNetwork.put("ssid", mGuestObj.ssid);
                jsonGuestNetwork.put("password", mGuestObj.password);
                jsonGuestNetwork.put("broad_cast", mGuestObj.broad_cast);
            }
            jsonObject.put("guest-network", jsonGuestNetwork);


            JSONObject jsonThings2GhzNetwork = new JSONObject();
            if (mThingsObj_2Ghz != null) {
                jsonThings2GhzNetwork.put("ssid", mThingsObj_2Ghz.ssid);
                jsonThings2GhzNetwork.put("password", mThingsObj_2Ghz.password);
                jsonThings2GhzNetwork.put("broad_cast", mThingsObj_2Ghz.broad_cast);
                jsonObject.put("things-2.4", jsonThings2GhzNetwork);
            }

            JSONObject jsonThings5GhzNetwork = new JSONObject();
            if (mThingsObj_5Ghz != null) {
                jsonThings5GhzNetwork.put("ssid", mThingsObj_5Ghz.ssid);
                jsonThings5GhzNetwork.put("password", mThingsObj_5Ghz.password);
                jsonThings5GhzNetwork.put("broad_cast", mThingsObj_5Ghz.broad_cast);
                jsonObject.put("things-5.0", jsonThings5GhzNetwork);
            }
            // The band code is taken from the radios only when the last response reported a band
            // selection.
            if (select_5g_band!=-1) {
                jsonObject.put("5g_band_selection", get5GBandSelection());
            }

            Utilities.logI("WiFi settings new screen - Wifisettings data : "+jsonObject);

        } catch (JSONException e) {
            // The Throwable catch below swallows any other error without logging, so callers
            // always receive an object.
            e.printStackTrace();
            Utilities.logErrors("WiFi settings new screen - while generating the WIFi Json for saving the WiFi settings");
        } catch (Throwable t) {
        }
        return jsonObject;
    }

    /**
     * Held so onPause can flag them cancelled. Only the tasks started from init are stored here.
     */
    WifiSettingsFetchTask wifiSettingsFetchTask = null;
    WifiSettingsOfflineDataTask wifiSettingsOfflineDataTask = null;

    /**
     * Back arrow path used when valueChanged is set. It repeats the comparison from
     * saveWifiSettings; when nothing differs it clears valueChanged and clicks back again, which
     * then pops the back stack instead of showing the no-changes alert.
     */
    void actionBandSteeringChanged(boolean fromBandSteering) {
        int wifi_security = 0;

        if (radioButton_WPA_2.isChecked()) {
            wifi_security = 1;
        }else if (radioButton_WPA_3.isChecked()) {
            if (wpa_new_options_wifi){
                wifi_security = 2;
            }else {
                wifi_security = 0;
            }
        }
        int five_G_band_bestPerformance = get5GBandSelection();
        if (str_wifi_security == wifi_security && str_5G_band_selection == five_G_band_bestPerformance) {

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    valueChanged = false;
                    frmBackArrow.performClick();
                }
            });
        } else {
            // The confirmation text follows the same rules as in saveWifiSettings, and the same
            // two runnables are passed.
            if (str_wifi_security != wifi_security) {
                DialogHandler dialogHandler = new DialogHandler();
                String wpaMsg = thisActivity.getResources().getString(R.string.wpa2_message);
                if (wifi_security == 1 && !wpa_new_options_wifi) {
                    wpaMsg = thisActivity.getResources().getString(R.string.wpa3_message);
                }else if (wifi_security == 2 && wpa_new_options_wifi){
                    wpaMsg = thisActivity.getResources().getString(R.string.wpa3_message);
                }
                dialogHandler.Confirm(thisActivity, "", wpaMsg,
                        thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel),
                        aprocWiFiSaveAPI(),
                        bprocSaveChanges());
            }else if (str_5G_band_selection != five_G_band_bestPerformance && ll_5GBandSelectionLayout.getVisibility()==View.VISIBLE) {
                DialogHandler dialogHandler = new DialogHandler();
                dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpa2_message),
                        thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel),
                        aprocWiFiSaveAPI(),
                        bprocSaveChanges());
            }  else {
                DialogHandler dialogHandler = new DialogHandler();
                dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                        thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel),
                        aprocWiFiSaveAPI(),
                        bprocSaveChanges());
            }
        }
    }

    /**
     * Wraps saveWifiSettings(false) as a Runnable for dialog use.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                saveWifiSettings(false);
            }
        };
    }

    /**
     * valueChanged is cleared before the click, so the back arrow handler pops the back stack
     * instead of prompting again.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * Defers WiFiSaveAPI until the dialog runs the returned Runnable.
     */
    public Runnable aprocWiFiSaveAPI() {

        return new Runnable() {
            @Override
            public void run() {

                WiFiSaveAPI();
            }
        };
    }

    /**
     * Fetches settings with a GET to the wifi settings endpoint for the stored device id. An ok
     * response is passed to processWifiJson and the raw text is then stored in tbl_OfflineCache
     * under the wifi_settings_api string, the key that WifiSettingsOfflineDataTask reads. The
     * fields hold the last response and its status and message for the posted alerts.
     */
    class WifiSettingsFetchTask implements Runnable {
        String strResponse = "";
        String status = "", message = "";
        /**
         * Checked once, just before the request is sent.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.wifi_settings_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(
                        thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same value of 20 is used for the connect, write and read timeouts; the save
                // task uses 30.
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMethod("get");
                // A cancel that arrives after this check stops neither the request nor the
                // processing and caching that follow it.
                if (!cancelTask) {

                    strResponse = okHttpHelper.execute();

                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Request failures show the timeout alert only while Utilities.is_Internet_status
                // is set.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utilities.is_Internet_status)
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
                return;
            }


            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equalsIgnoreCase("ok")) {
                        // The response is applied first and cached afterwards, so the form updates
                        // before the database write. CONFLICT_REPLACE replaces an existing row
                        // when the insert clashes with a unique constraint.
                        processWifiJson(strResponse, false);
                        ContentValues values = new ContentValues();
                        String unique_id = thisActivity.getResources().getString(R.string.wifi_settings_api);
                        values.put("unique_id", unique_id);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (isAdded()) {

                        // Failure messages are shown only while the fragment is still added.
                        // Responses without status, and parse errors, are dropped with no
                        // feedback.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });

                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the save as a multipart form PUT. The wifi_settings JSON text is always included;
     * wifi_security, guest_enable, channel_selection and iot_network_enable are added only when
     * their conditions hold. Radio states and layout visibilities are read from the executor
     * thread while the saving overlay covers the form.
     */
    class WriteWifiSettingsTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", token = "", device_id = "", mobile_device_token = "", wifi_settings = "";


        public WriteWifiSettingsTask(String wifi_settings) {
            this.wifi_settings = wifi_settings;
        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.wifi_settings_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> arrayList = new ArrayList<>();
                arrayList.add(new FormDataModel("wifi_settings", wifi_settings));
                // wifi_security is sent only while the security header is visible, that is, when
                // WPA3 support was confirmed. The first button, no checked button, or the third
                // button without the new options flag all give 0.
                if (ll_securityHeader.getVisibility() == View.VISIBLE) {
                    int wifi_security = 0;
                    if (!radioButton_WPA_1.isChecked()) {
                        if (radioButton_WPA_2.isChecked())
                            wifi_security = 1;
                        else if (radioButton_WPA_3.isChecked()) {
                            if (wpa_new_options_wifi){
                                wifi_security = 2;
                            }
                        }
                    }
                    arrayList.add(new FormDataModel("wifi_security", wifi_security + ""));
                }
                if (isGuestWifiEnableDisableSupported) {
                    arrayList.add(new FormDataModel("guest_enable", guest_enable + ""));
                }

                if (two_G_channel_selection_supported ) {
                    // The channel object from the last response is sent back unchanged.
                    arrayList.add(new FormDataModel("channel_selection", jsonChannelsList));
                }

                // The IoT value goes out only while its row is shown, which follows the presence
                // of iot_network_enable in the last response.
                if (ll_IotNetworkMainLayout.getVisibility()==View.VISIBLE){
                    arrayList.add(new FormDataModel("iot_network_enable", iot_network_enable+""));
                }
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(
                        thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(arrayList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // Unlike the fetch, this status check is case-sensitive.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the cached copy is rewritten with the saved values,
                                // the screen is marked clean, the stored SSIDs are refreshed, and
                                // the restart timer takes over the screen.
                                ExecutorService service = Executors.newSingleThreadExecutor();
                                service.submit(new saveWifiSettingsOfflineDataTask(wifi_settings));
                                service.shutdown();
                                valueChanged = false;
                                ApplicationPreferences.setPrimarySsid(thisActivity, mPrimaryObj.ssid.toString().trim());
                                if (mGuestObj != null) {
                                    ApplicationPreferences.setGuestSsid(thisActivity, mGuestObj.ssid);
                                }
                                // Either things object can be null when the device reported no
                                // such network; a null 2.4 GHz object also skips storing the 5 GHz
                                // SSID.
                                try {
                                    ApplicationPreferences.setThingsSsid(thisActivity, mThingsObj_2Ghz.ssid);
                                    ApplicationPreferences.setThingsSsid5Ghz(thisActivity, mThingsObj_5Ghz.ssid);
                                } catch (Exception e) { }
                                loadWifiSettingsTimer();
                            }
                        });
                    } else {
                        // Only a non-ok response without custom_error_code restores the form and
                        // reports its message here.
                        if (!jsonObject.has("custom_error_code")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isvWifiSettings.setVisibility(View.VISIBLE);
                                    layoutWiFiSaving.setVisibility(View.GONE);
                                    lblSave.setVisibility(View.VISIBLE);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                    if (message.equals("device not reachable")) {
                                        ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    } else {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));

                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A response without status restores the form and shows the status-not-found
                    // alert.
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

                // Network and parse failures also restore the form and show the timeout alert, so
                // the save can be tried again.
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

    /**
     * Rewrites the cached settings response after a successful save, so a later visit shows the
     * saved values before any fetch. It loads the cached row, puts a freshly built upload object
     * into data.wifi_settings when a non-empty settings text was given, updates wifi_security from
     * the radios if the cache already had that key, and writes the row back with a new
     * insert_time. Without a cached row nothing is stored.
     */
    class saveWifiSettingsOfflineDataTask implements Runnable {

        String strResponse = "";
        String wifi_settings = "";

        public saveWifiSettingsOfflineDataTask(String wifi_settings) {
            this.wifi_settings = wifi_settings;
        }

        @Override
        public void run() {

            try {
                String unique_id = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache"
                            + " where unique_id = '" + unique_id + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                int count;
                try {
                    count = cursor.getCount();
                    if (count > 0) {
                        cursor.moveToNext();
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    }
                } finally {
                    cursor.close();
                }
                // A cached response without status is left as it is; a non-ok status is also not
                // rewritten.
                if (count > 0) {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (!jsonObject.has("status")) {
                        return;
                    }

                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // An empty settings text updates only the cached security code.
                        if (wifi_settings.length() == 0) {
                            if (dataObject.has("wifi_security")) {
                                try {
                                    int wifi_security = 0;
                                    if (!radioButton_WPA_1.isChecked()) {
                                        if (radioButton_WPA_2.isChecked())
                                            wifi_security = 1;
                                        else if (radioButton_WPA_3.isChecked()) {
                                            if (wpa_new_options_wifi){wifi_security = 2;}
                                            else {wifi_security = 0;}
                                        }
                                    }
                                    // Stored as a string. getInt in processWifiJson accepts
                                    // numeric strings, so the cached value reads back as the same
                                    // code.
                                    dataObject.put("wifi_security", wifi_security + "");
                                } catch (Exception ignored) {
                                }
                            }

                        } else {
                            // Rebuilt from the current fields rather than parsed from the given
                            // text; the text only decides that this branch is taken.
                            dataObject.put("wifi_settings", formWifiSettingsJsonToUpload());
                            if (dataObject.has("wifi_security")) {
                                try {
                                    int wifi_security = 0;
                                    if (!radioButton_WPA_1.isChecked()) {
                                        if (radioButton_WPA_2.isChecked())
                                            wifi_security = 1;
                                        else if (radioButton_WPA_3.isChecked()) {
                                            if (wpa_new_options_wifi){wifi_security = 2;}
                                            else {wifi_security = 0;}
                                        }
                                    }
                                    dataObject.put("wifi_security", wifi_security + "");
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // The whole response, with its status and apiConfig intact, is stored, so
                        // processWifiJson can replay it like a fresh fetch.
                        Utilities.logEwithoutLogStore("wifi_settings offline storing after save : " + jsonObject);
                        ContentValues values = new ContentValues();

                        values.put("unique_id", unique_id);
                        values.put("data", jsonObject + "");
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("wifi_settings offline storing after save : " + e.getLocalizedMessage());
            }

        }
    }

    /**
     * Handles the WiFiSettings action. A type extra of WiFiSettings shows the restarting notice
     * and starts the leave timer; any other or missing type refetches the settings between loading
     * indicators.
     */
    class GryphonWiFiSettingsUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = "";
            // getStringExtra returns null for a missing extra. equals is called on the literal
            // below, so a null type falls into the refresh branch.
            try {
                type = intent.getStringExtra("type");
            } catch (Exception ignored) {
            }

            Utilities.logI("WiFi settings new screen - Broadcast received for WiFi settings changed WiFiFragment type: "+type);
            if ("WiFiSettings".equals(type)) {
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        valueChanged = false;

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frmBackArrow.setVisibility(View.GONE);
                                isvWifiSettings.setVisibility(View.GONE);
                                layoutWiFiSaving.setVisibility(View.VISIBLE);
                                lblWiFiSaving.setText(thisActivity.getResources().getString(R.string.restarting_WiFi));

                            }
                        });

                        // Called from the executor thread. The timer's own schedulers post their
                        // view changes, so no UI thread is needed here.
                        loadWifiSettingsTimer();
                    }
                });
                service.shutdown();
            } else {

                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                    }
                });

                // This fetch task is not stored in wifiSettingsFetchTask, so onPause does not flag
                // it cancelled.
                service.submit(new WifiSettingsFetchTask());
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        // valueChanged is cleared after the fetch so the refreshed values count as
                        // the clean state. The WPA and band click flags are not reset, so choices
                        // made before the refresh keep their radios.
                        valueChanged = false;
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                service.shutdown();
            }
        }
    }

    /**
     * Loads the cached settings response so the form can show data before the network call. With
     * no cached row it shows the loading label and hides the form and save label until the fetch
     * fills them in.
     */
    class WifiSettingsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.wifi_settings_api);
                // The query runs inside a transaction on the shared connection. A cancel seen here
                // closes the cursor and returns before the transaction is marked successful, and
                // the finally block still ends it.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache"
                            + " where unique_id = '" + unique_id + "'", null);
                    if (cancelTask) {
                        cursor.close();
                        return;
                    } else {
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    }
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.close();
                    // processWifiJson is called from this executor thread, as in the fetch, so it
                    // posts its own view updates.
                    processWifiJson(strResponse, true);

                } else {
                    cursor.close();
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

                // Database and parse failures are reported with the same timeout alert as network
                // failures.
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
     * Handles every clickable row, the info icon, the back arrow and the save label by view id.
     * Navigation replaces frmRoot and adds to the back stack, so coming back runs onCreateView
     * again, and init then finds oldInstance and only replays the cache.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Shows the 5G low channel hint anchored to the icon's parent view.
                case R.id.img5GLowChannelInfo:

                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), thisActivity.getResources().getString(R.string.five_G_low_channel_selection_this_option_available_only));

                    break;
                case R.id.ll_2_4ChannelSelectionLayout:

                    // Each navigation first checks connectivity with haveInternetOnlyCheck and
                    // shows no_strong_internet when the check fails.
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Utilities.logI("WiFisettings new screen - click on 2.4Channel selection screen ");

                        // The two channel flags tell the channel screen which band to edit;
                        // wifi_radio_status is passed along with them.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_2_4_channel_selection",true);
                        bundle.putBoolean("is_5g_low_channel_selection",false);
                        bundle.putBoolean("wifi_radio_status", wifi_radio_status);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        GryphonDevicesChannelsFragment gryphonDevicesChannelsFragment = new GryphonDevicesChannelsFragment();
                        gryphonDevicesChannelsFragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, gryphonDevicesChannelsFragment, "GryphonDevicesChannelsFragment");
                        fragmentTransaction.addToBackStack("GryphonDevicesChannelsFragment");
                        fragmentTransaction.commit();

                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.ll_5g_low_ChannelSelectionLayout:

                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Utilities.logI("WiFisettings new screen - click on 5g lowChannel selection screen ");

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_2_4_channel_selection",false);
                        bundle.putBoolean("is_5g_low_channel_selection",true);
                        bundle.putBoolean("wifi_radio_status", wifi_radio_status);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        GryphonDevicesChannelsFragment gryphonDevicesChannelsFragment = new GryphonDevicesChannelsFragment();
                        gryphonDevicesChannelsFragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, gryphonDevicesChannelsFragment, "GryphonDevicesChannelsFragment");
                        fragmentTransaction.addToBackStack("GryphonDevicesChannelsFragment");
                        fragmentTransaction.commit();

                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.ll_GuestNetworkMainLayout:

                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Utilities.logI("WiFi settings new screen - click on Guest network screen ");
                        // Exactly one of the three network flags is true, here GUEST_NETWORK. The
                        // IoT and primary cases below differ only in which flag is set.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("GUEST_NETWORK", true);
                        bundle.putBoolean("PRIMARY_NETWORK", false);
                        bundle.putBoolean("IOT_NETWORK", false);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        WifiSettingsFragment wifiSettingsFragment = new WifiSettingsFragment();
                        wifiSettingsFragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, wifiSettingsFragment, "WifiSettingsFragment");
                        fragmentTransaction.addToBackStack("WifiSettingsFragment");
                        fragmentTransaction.commit();

                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.ll_IotNetworkMainLayout:

                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Utilities.logI("WiFi settings new screen - click on Guest network screen ");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("GUEST_NETWORK", false);
                        bundle.putBoolean("PRIMARY_NETWORK", false);
                        bundle.putBoolean("IOT_NETWORK", true);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        WifiSettingsFragment wifiSettingsFragment = new WifiSettingsFragment();
                        wifiSettingsFragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, wifiSettingsFragment, "WifiSettingsFragment");
                        fragmentTransaction.addToBackStack("WifiSettingsFragment");
                        fragmentTransaction.commit();

                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.ll_primaryNetworkMainLayout:

                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Utilities.logI("WiFi settings new screen - click on Primary network screen ");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("PRIMARY_NETWORK", true);
                        bundle.putBoolean("GUEST_NETWORK", false);
                        bundle.putBoolean("IOT_NETWORK", false);
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        WifiSettingsFragment wifiSettingsFragment = new WifiSettingsFragment();
                        wifiSettingsFragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, wifiSettingsFragment, "WifiSettingsFragment");
                        fragmentTransaction.addToBackStack("WifiSettingsFragment");
                        fragmentTransaction.commit();

                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.ll_wifiRadioControl:

                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Utilities.logI("WiFi settings new screen - click on WiFi Radio control screen ");

                        // The radio control screen is opened with no arguments.
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        GryphonWiFiRadioFragment gryphonWiFiRadioFragment = new GryphonWiFiRadioFragment();
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, gryphonWiFiRadioFragment, "GryphonWiFiRadioFragment");
                        fragmentTransaction.addToBackStack("GryphonWiFiRadioFragment");
                        fragmentTransaction.commit();

                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.frmBackArrow:
                    try {

                        // If the host reports an info view as showing, the click stops here. A
                        // failure of that check is ignored and the normal path continues.
                        boolean checkInfoIsShowing = ((HomeActivity) thisActivity).checkInfoIsShowing();
                        if (checkInfoIsShowing) return;

                    } catch (Exception ignored) {
                    }

                    // With pending edits the back arrow goes through the change comparison and a
                    // confirmation; otherwise it pops the back stack directly.
                    if (valueChanged) {
                        actionBandSteeringChanged(true);
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Saving needs a connection, checked with haveInternet, and proceeds only
                    // after an edit. A tap on a clean screen does nothing.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    if (valueChanged) {
                        saveWifiSettings(true);
                    }
                    break;



            }

        }
    }

    /**
     * Taken from HomeActivity in onCreateView and shared by checkFeaturesList and all cache tasks.
     */
    DatabaseConnection dbConnect;
    /**
     * Created in each onResume and unregistered in onPause.
     */
    GryphonWiFiSettingsUpdateReceiver gryphonWiFiSettingsUpdateReceiver;


     /**
      * Reads the cached feature list, stored under the key built from the server URL, the
      * feature_list path and the device id. It turns on is_2_4_channel_selection,
      * wpa_new_options_wifi and is_5g_low_channel_selection for entries whose enabled value is
      * true. A false entry, a missing row or a parse error leaves each flag as it was, so on one
      * instance these flags only ever go from false to true.
      */
     void checkFeaturesList(){

        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor tasks;
            try {
                // The key is bound as a query argument, so characters in the URL need no escaping.
                tasks = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache"
                        + " where unique_id = ?", new String[]{url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (tasks.getCount() > 0) {

                tasks.moveToNext();
                String strResponse = tasks.getString(tasks.getColumnIndex("data"));
                tasks.close();
                try {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    // status is required; a cached row without it throws and is logged before any
                    // flag is touched.
                    String status = jsonObject.getString("status");
                    Utilities.logI("checkFeaturesList WiFiSettingsNewFragment 2.4_channel_selection,wpa_new_options_wifi,5g_low_channel_selection strResponse status : "+status);

                    if (status.equalsIgnoreCase("ok")) {

                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Each entry needs feature_id and enabled. A malformed entry ends the loop
                        // through the catch, and flags set by earlier entries stay set.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonDataObj = dataArray.getJSONObject(i);
                            String feature_id = jsonDataObj.getString("feature_id");
                            boolean enabled = jsonDataObj.getBoolean("enabled");

                            if (feature_id.equals("2.4_channel_selection")) {
                                Utilities.logI("checkFeaturesList WiFiSettingsNewFragment 2.4_channel_selection enabled : "+enabled);
                                if (enabled){ is_2_4_channel_selection = enabled;}
                            }else if (feature_id.equals("wpa_new_options_wifi")){
                                Utilities.logI("checkFeaturesList WiFiSettingsNewFragment wpa_new_options_wifi enabled : "+enabled);
                                if (enabled){ wpa_new_options_wifi = enabled;}
                            }else if (feature_id.equals("5g_low_channel_selection")){
                                Utilities.logI("checkFeaturesList WiFiSettingsNewFragment 5g_low_channel_selection enabled : "+enabled);
                                if (enabled){ is_5g_low_channel_selection = enabled;}
                            }

                        }
                    }
                } catch (Exception ex) {
                    Utilities.logErrors("checkFeaturesList WiFiSettingsNewFragment : "+ex.getLocalizedMessage());
                }
            }else {
                Utilities.logI("checkFeaturesList WiFiSettingsNewFragment 2.4_channel_selection,wpa_new_options_wifi, 5g_low_channel_selection DB length " +tasks.getCount());
                tasks.close();
            }

        } catch (Exception e) {

            Utilities.logErrors("checkFeaturesList WiFiSettingsNewFragment 2 : "+e.getLocalizedMessage());
        }
    }

}
