/*
 * Shows and edits the wireless settings of the device named by the stored device ID: a primary
 * network that is either one combined name or separate 2.4 and 5 GHz names, a guest network, a
 * things (IoT) pair, the security mode, band steering and a 2.4 GHz channel. On creation the
 * cached settings response in tbl_OfflineCache is read on a background thread and passed to
 * processWifiJson, which posts field values, switch states and the str_ baselines to the UI
 * thread. A broadcast received while resumed either reloads from the server or runs the restart
 * timer. Saving goes from saveWifiSettings to checkWifiSettings, sometimes through a confirmation
 * dialog, to WiFiSaveAPI, which uploads the JSON from formWifiSettingsJsonToUpload and on success
 * rewrites the cache and starts loadWifiSettingsTimer. The back arrow compares the fields with the
 * same baselines to decide whether to leave at once or ask to save first.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.TimeWheel.ChannelListPopWin;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.List;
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
 * Wi-Fi settings screen. Its views are bound with ButterKnife, and the edit flags below record
 * which fields the user has touched.
 *
 * Settings screen for the router's Wi-Fi networks: primary (single or split 2.4/5 GHz), guest and
 * things (IoT) networks, plus security mode, band steering and the 2.4 GHz channel.
 * processWifiJson fills the fields and toggles from a settings response.
 *
 * Settings screen for primary, guest and IoT wireless networks. It validates the entered names and
 * passwords before saving.
 *
 * Settings screen for the primary, guest and IoT WiFi networks. Toggle state is kept in each
 * switch image's tag, where "on" (any case, trimmed) means enabled and any other tag means off.
 * Most helpers post to thisActivity's UI thread, so thisActivity must be set before they run.
 *
 * Screen for the router's primary, guest and IoT Wi-Fi networks. Switch images carry their state
 * in their tag, read as "on" after trimming and ignoring case; any other tag counts as off.
 */
public class WifiSettingsFragment extends Fragment {

    /**
     * Kept across onCreateView calls: it is inflated only while null, so when the fragment comes
     * back from the back stack the same view tree, with whatever the user typed, is rebound
     * instead of a fresh layout.
     */
    View v;
    /**
     * Used as the context for alerts and string resources in saveWifiSettings.
     *
     * Used for every alert and for string lookups in checkWifiSettings, so it must be set before
     * validation runs.
     *
     * context
     */
    Activity thisActivity;
    /**
     * Resources
     */
    Resources res;

    /**
     * Back arrow. The hardware back key, the confirmation dialogs, the firmware dialog and the
     * restart timer all reach it through performClick, so its case in OnClick is the one exit path
     * that checks for unsaved changes.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Overlay shown when the band steering info icon is tapped; tapping the overlay itself hides
     * it again.
     */
    @BindView(R.id.llBandSteeringScreen)
    LinearLayout llBandSteeringScreen;

    @BindView(R.id.lblPassword_5G)
    TextView lblPassword_5G;
    @BindView(R.id.lblSSID_5G)
    TextView lblSSID_5G;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    /**
     * Save label. Its colour shows whether edits are pending: enableSaveButton turns it orange,
     * and a load with valueChanged still false turns it light orange. Its click listener is
     * attached in processWifiJson, so it does nothing before the first response has been applied.
     */
    @BindView(R.id.lblSave)
    TextView lblSave;
    /**
     * Shown instead of the settings when no cached response exists; processWifiJson hides it once
     * data has been applied.
     */
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    /**
     * Combined primary password, used when band steering is on; in split mode txtPriNetPass_2G
     * takes its place in saving, validation and the back check.
     */
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;
    /**
     * Guest name field; it is compared with every primary and IoT name in checkWifiSettings, and
     * the primary and guest comparison has no visibility condition.
     */
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.lblPassword)
    TextView lblPassword;
    @BindView(R.id.lblGuestNetwork)
    TextView lblGuestNetwork;
    @BindView(R.id.lblBroadcastPrimary)
    TextView lblBroadcastPrimary;
    @BindView(R.id.rlGuestSSIDEnable)
    RelativeLayout rlGuestSSIDEnable;

    /**
     * Text inside layoutWiFiSaving, switched between the saving message (WiFiSaveAPI) and the
     * restarting message (loadWifiSettingsTimer and the broadcast receiver).
     */
    @BindView(R.id.lblWiFiSaving)
    TextView lblWiFiSaving;
    /**
     * Band steering switch. Tag on means the combined primary layout; off means the split 2.4 and
     * 5 GHz layout. Several checks compare this tag with str_AuroBandStatus to tell whether band
     * steering was changed.
     */
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    /**
     * Primary broadcast switch. Its tag sets broad_cast for the primary-network entry, or for both
     * primary-2.4 and primary-5.0 in split mode, so the two bands can never differ here.
     */
    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;

    @BindView(R.id.rytAutoBandSwitch)
    RelativeLayout rytAutoBandSwitch;
    /**
     * Guest broadcast switch; its tag becomes broad_cast in the guest-network entry of the upload
     * and of the offline cache.
     */
    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;
    @BindView(R.id.imgGuestPassword)
    ImageView imgGuestPassword;
    @BindView(R.id.imgPrimaryPassword)
    ImageView imgPrimaryPassword;
    @BindView(R.id.imgPrimaryPassword_2G)
    ImageView imgPrimaryPassword_2G;
    @BindView(R.id.imgPrimaryPassword_5G)
    ImageView imgPrimaryPassword_5G;
    /**
     * Progress panel for saving and restarting. While it is VISIBLE the back key is swallowed, so
     * each path that shows it has a matching path that hides it: the error branches of
     * WriteWifiSettingsTask and the 45 second task in loadWifiSettingsTimer.
     */
    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    /**
     * Combined primary name. In split mode the visibility of txtPri2GHzNetName selects that field
     * instead, and this one then only feeds the suffix logic in setPrimary5GHzOn and the offline
     * cache writer.
     */
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    /**
     * Scroll view holding all settings; it is hidden while saving or restarting and scrolled to
     * the top when Done is pressed on the guest password.
     */
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;
    @BindView(R.id.ll_primaryNetworkHeader)
    RelativeLayout ll_primaryNetworkHeader;
    //view components
    @BindView(R.id.layout_wifi_settings)
    LinearLayout layout_wifi_settings;
    @BindView(R.id.lytPrimaryNetName)
    LinearLayout lytPrimaryNetName;

    /**
     * Its visibility selects the JSON shape in formWifiSettingsJsonToUpload and in the offline
     * cache writer: GONE gives one primary-network entry, VISIBLE gives primary-2.4 plus
     * primary-5.0.
     */
    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;
    @BindView(R.id.lytPri5GHzNetPass)
    LinearLayout lytPri5GHzNetPass;
    @BindView(R.id.ll_guestNetworkHeader)
    LinearLayout ll_guestNetworkHeader;
    /**
     * Guest name and password block; setGuestOnDisable shows it only for the value 1.
     */
    @BindView(R.id.llGuestNetworkLayout)
    LinearLayout llGuestNetworkLayout;
    /**
     * Section wrappers chosen by the PRIMARY_NETWORK, GUEST_NETWORK and IOT_NETWORK arguments in
     * init; saveWifiSettings checks the primary one before insisting on a channel.
     */
    @BindView(R.id.ll_primaryNetworkMainLayout)
    LinearLayout ll_primaryNetworkMainLayout;
    @BindView(R.id.ll_GuestNetworkMainLayout)
    LinearLayout ll_GuestNetworkMainLayout;

    /**
     * Security row. Its visibility, or isWpa3Supported, decides whether wifi_security is sent with
     * the upload and stored in the cache.
     */
    @BindView(R.id.ll_securityHeader)
    LinearLayout ll_securityHeader;
    /**
     * The two radios are read as one code: WPA3 checked gives 1, anything else 0, and that code is
     * compared with str_wifi_security.
     */
    @BindView(R.id.radioButtonWPA2)
    RadioButton radioButtonWPA2;
    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;

    /**
     * Row that opens the radio control fragment, if haveInternetOnlyCheck passes.
     */
    @BindView(R.id.rytGryphonWiFiRadio)
    RelativeLayout rytGryphonWiFiRadio;
    @BindView(R.id.ll_wifiRadioControl)
    LinearLayout ll_wifiRadioControl;

    @BindView(R.id.ll_IotNetworkMainLayout)
    LinearLayout ll_IotNetworkMainLayout;
    /**
     * IoT enable row. When visible, the upload sends iot_network_enable from the switch tag; when
     * hidden, the loaded value is sent instead unless it is still -1.
     */
    @BindView(R.id.rlIotSSIDEnable)
    RelativeLayout rlIotSSIDEnable;
    @BindView(R.id.llIotNetworkLayout)
    LinearLayout llIotNetworkLayout;

    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;
    @BindView(R.id.txtIotNet2GhzPass)
    EditText txtIotNet2GhzPass;
    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;
    @BindView(R.id.txtIotNet5GhzPass)
    EditText txtIotNet5GhzPass;
    @BindView(R.id.imgIot2GhzPassword)
    ImageView imgIot2GhzPassword;
    @BindView(R.id.imgIot5GhzPassword)
    ImageView imgIot5GhzPassword;

    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    /**
     * One broadcast switch serves both IoT bands: its tag sets broad_cast in both things-2.4 and
     * things-5.0, and a refresh sets it from the things-2.4 node only.
     */
    @BindView(R.id.imgIotNetBroadCastSwitch)
    ImageView imgIotNetBroadCastSwitch;
    /**
     * Info icon; OnClick shows llBandSteeringScreen and a popup whose text depends on the current
     * band steering tag.
     */
    @BindView(R.id.imgBansSteeringInfo)
    ImageView imgBansSteeringInfo;
    @BindView(R.id.imgPriHelp)
    ImageView imgPriHelp;

    /**
     * Guest enable switch. Whether it is shown on screen decides which rules apply: shown selects
     * the guest branch of saveWifiSettings and the guest rules of checkWifiSettings, hidden
     * selects the primary ones.
     */
    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    /**
     * IoT enable switch. Its tag equal to on (ignoring case) turns on every IoT rule in
     * checkWifiSettings, and its being shown selects the IoT branch of saveWifiSettings.
     */
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    /**
     * Channel row, shown only when the last response listed at least one available 2.4 GHz
     * channel; while it is visible the upload and the cache carry channel_selection.
     */
    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;
    /**
     * Shows the current channel, or the select_hyphen text when the loaded channel is 0 or empty;
     * saveWifiSettings reads this text to block saving while no channel is chosen.
     */
    @BindView(R.id.lbl_2G_channel_selection)
    TextView lbl_2G_channel_selection;

    /**
     * Split-mode 2.4 GHz name. Its visibility is the test for split mode in saveWifiSettings,
     * checkWifiSettings and the back check.
     */
    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    //wifi settings fetch data received from gryphon
    /**
     * Values last received from the server. They are overwritten on every processWifiJson call,
     * after the text fields have been filled.
     *
     * Values as loaded, kept to detect edits on save. They are empty until filled.
     *
     * These hold the last loaded values. They are compared with the edited fields to choose length
     * limits and detect changes. A length of 0 selects the 28 character SSID limit and the 60
     * character password limit.
     *
     * Every saved value starts as an empty string, so the equals calls in the back-arrow check
     * never run on null.
     */
    String str_PrimaryName = "", str_Primary2GHzName = "", str_Primary5GHzName = "", str_GuestName = "", str_PrimaryPass = "";
    String str_PrimaryPass_2G = "", str_PrimaryPass_5G = "", str_GuestPass = "", str_PrimaryChangedName = "";
    /**
     * IoT baselines are assigned only when the matching things node was parsed, so after a
     * response without it they keep their previous values, empty at first.
     */
    String str_IotNetwork_2GhzName = "", str_IotNetwork_2GhzPass = "",str_IotNetwork_5GhzName = "",str_IotNetwork_5GhzPass = "";

    /**
     * Switch baselines holding on or off. str_GuestDisableStatus stays empty until a response
     * carries guest_enable, and saveWifiSettings skips its guest branch while it is empty.
     */
    String str_PrimaryStatus = "", str_GuestStatus = "", str_AuroBandStatus = "", str_GuestDisableStatus = "";
    /**
     * str_IotNetDisableStatus is set inside a posted UI runnable and only while the IoT enable
     * switch has not been tapped; while it is empty, saveWifiSettings and the back check skip all
     * IoT comparisons.
     */
    String str_IotNetBroadCastStatus = "", str_IotNetDisableStatus = "";

    /**
     * Every text watcher in this class sets this to true, and none of them ever sets it back to
     * false.
     *
     * Set once the user picks a 2.4 GHz channel, before enableSaveButton() is called.
     *
     * Reset to false whenever the screen is refreshed from a broadcast.
     *
     * This variable will check if value is changed or not
     */
    boolean valueChanged = false;
    /**
     * Security code as last loaded: 0 for WPA2, 1 for WPA3, matching actionBandSteeringChanged.
     *
     * Stays -1 until a response carries "5g_band_selection". A failed read keeps the previous
     * value.
     *
     * Holds 0 or 1, using the same encoding as the WPA3 radio button mapping in checkWifiSettings.
     *
     * -1 means no 5 GHz band was chosen, and the "5g_band_selection" key is then left out of the
     * upload.
     */
    int str_wifi_security = 0, str_5G_band_selection = -1;
    /**
     * Held in a field so the button listeners built in setPrimary5GHzOn can dismiss the same
     * dialog they belong to.
     */
    Dialog dialog_fw_update;
    /**
     * Typeface
     */
    Typeface akrobat_regular, font_bold;
    /**
     * There is one flag per field, but not every field has its own. The primary 2.4 GHz name and
     * password watchers raise isPrimaryNameEdited and isPrimaryPassEdited, the same flags the
     * primary name and password fields use.
     *
     * Edit flags. While one is set, a refresh does not replace the matching field's text if that
     * text is non-empty.
     */
    boolean isPrimaryNameEdited = false, isPrimaryPassEdited = false;
    boolean isGuestNameEdited = false, isGuestPassEdited = false;
    boolean isPrimary5GHzNameEdited = false, isPrimary5GHzPassEdited = false;
    boolean isIotNetwork2GhzNameEdited = false, isIotNetwork2GhzPassEdited = false;
    boolean isIotNetwork5GhzNameEdited = false, isIotNetwork5GhzPassEdited = false;

    /**
     * Toggle-changed flags. While one is set, a refresh leaves that switch and its status string
     * alone, so a pending user choice survives a reload.
     *
     * Each flag records that its switch was tapped at least once; nothing in this listener clears
     * them.
     */
    boolean isHomeNetworkButtonChanged = false, isGuestNetworkButtonChanged = false;
    /**
     * isWPAStatusChanged is raised by either radio; while set, a refresh does not call
     * selectWPA2or3, so both the radios and str_wifi_security keep their current values.
     */
    boolean isSSIDPasswordChanged = false, isWPAStatusChanged = false, isGuestNetworkButtonDisabeChanged = false;
    /**
     * isAutoBandButtonChanged also makes processWifiJson skip its single or split layout choice
     * and the band steering call at its end, so the mode the user switched to survives a reload.
     */
    boolean isAutoBandButtonChanged = false, isIotNetBroadCastButtonChanged = false, isIotNetButtonDisableChanged = false;

    /**
     * isPrimaryWifiEnableDisableSupported is read from apiConfig whenever the key exists;
     * isWpa3Supported only when apiConfig.hasValues is true, and once true it forces wifi_security
     * into the upload even if the security row is hidden.
     */
    boolean isPrimaryWifiEnableDisableSupported = false, isWpa3Supported = false;
    /**
     * The isShow flags come from the fragment arguments; any of them true keeps ll_securityHeader
     * hidden whatever WPA3 support says. wifi_radio_status true dims the screen and disables the
     * fields.
     */
    boolean isShowPriNetLayout = false, isShowGuestNetLayout = false, wifi_radio_status = false;
    boolean isShowIotNetworkLayout = false;

    /**
     * Channel numbers as strings, replaced by a new list each time channel_selection is parsed.
     * The picker's result is an index into this same list, so the list and the wheel must stay in
     * step.
     */
    List<String> two_g_channel_list = new ArrayList<>();
    /**
     * The init_ copy keeps the starting 2.4 GHz channel value next to the current one. Both start
     * at "-1".
     *
     * The init value holds the channel as received, and the second is the working copy. Both stay
     * "-1" until a response contains "channel_selection". A missing "current_channel" makes them
     * "0".
     *
     * Both channel values start at "-1", so an untouched channel counts as unchanged.
     *
     * Both channel values start at the same "-1", so a channel never picked compares as unchanged.
     */
    String init_str_2G_channel_selection = "-1";
    /**
     * "-1" means no 2.4 GHz channel has been picked yet.
     *
     * Written into jsonChannelsList as the current 2.4 GHz channel when the offline cache is
     * saved.
     *
     * "-1" until a 2.4 GHz channel is chosen. It is copied into the channel object on save.
     */
    String str_2G_channel_selection = "-1";
    /**
     * The whole channel_selection object from the last response. On save its 2.4GH.current_channel
     * is overwritten in place with str_2G_channel_selection and the object is sent and cached as
     * it stands, other bands included.
     */
    JSONObject jsonChannelsList = new JSONObject();
    // -1 - Not set, 0 - Disable, 1 - Enable
    int iot_network_enable = -1;

    /**
     * Taken from HomeActivity in onCreateView. Rows of tbl_OfflineCache keyed by the
     * wifi_settings_api string hold the last full settings response, which every start of this
     * screen reads first.
     */
    DatabaseConnection dbConnect;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * broadcasts arrive only while the screen is in the foreground.
     */
    GryphonWiFiSettingsUpdateReceiver gryphonWiFiSettingsUpdateReceiver;
    WifiSettingsFetchTask wifiSettingsFetchTask;
    /**
     * Kept so onPause can flag the cache read as cancelled; the flag is only looked at once, right
     * after the cache query.
     */
    WifiSettingsOfflineDataTask wifiSettingsOfflineDataTask;
    Unbinder unbinder;

    IntermediateProgressLoading loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is cached here; res comes from the same activity and is used for alert
        // strings inside the background tasks.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The layout is inflated only the first time; later calls return the retained view, so
        // values the user typed survive a trip through the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_wifi_settings, container, false);
        }

        // Binding runs on every call, onto the retained or the new view, before init touches any
        // bound field.
        unbinder = ButterKnife.bind(this, v);

        //Database initialization
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // Status and navigation bar colours are changed only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init starts the cache load and wires listeners before the view is handed back to the
        // framework.
        init(v);
        return v;
    }

    /**
     * Primary name watcher. Besides flagging the edit and colouring the save label, it copies the
     * trimmed text into str_PrimaryChangedName, which setPrimary5GHzOn prefers over the loaded
     * name when band steering is toggled.
     */
    protected TextWatcher lblTextWatcherPrimaryName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isPrimaryNameEdited = true;
            valueChanged = true;
            enableSaveButton();
            // Only reading the field is guarded; on failure str_PrimaryChangedName keeps its
            // previous value.
            try {
                String inputText = txtPriNetName.getText().toString().trim();
                str_PrimaryChangedName = inputText;
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Combined password watcher. Every watcher here follows the same steps: raise its edit flag,
     * set valueChanged and colour the save label.
     */
    protected TextWatcher lblTextWatcherPrimaryPass = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isPrimaryPassEdited = true;
            valueChanged = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Split 2.4 GHz password watcher. It raises isPrimaryPassEdited, the flag of the combined
     * password, so an edit in either field stops refreshes from replacing both.
     */
    protected TextWatcher lblTextWatcherPrimaryPass_2G = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isPrimaryPassEdited = true;
            valueChanged = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * 5 GHz password watcher; isPrimary5GHzPassEdited only guards refills of txtPriNetPass_5G.
     */
    protected TextWatcher lblTextWatcherPrimaryPass_5G = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isPrimary5GHzPassEdited = true;
            valueChanged = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Guest name watcher; isGuestNameEdited keeps a refresh from replacing non-empty guest name
     * text.
     */
    protected TextWatcher lblTextWatcherGuestName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isGuestNameEdited = true;
            valueChanged = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Guest password watcher; isGuestPassEdited keeps a refresh from replacing non-empty guest
     * password text.
     */
    protected TextWatcher lblTextWatcherGuestPass = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isGuestPassEdited = true;
            valueChanged = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Split 2.4 GHz name watcher. It raises isPrimaryNameEdited, shared with the combined name,
     * but does not update str_PrimaryChangedName.
     */
    protected TextWatcher lblTextWatcher2GHzName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            isPrimaryNameEdited = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * 5 GHz name watcher; isPrimary5GHzNameEdited guards refills of txtPri5GHzNetName on both the
     * band steering and the split paths.
     */
    protected TextWatcher lblTextWatcher5GHzName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            isPrimary5GHzNameEdited = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * The IoT watchers do their work in beforeTextChanged, so the flags rise as soon as an edit
     * begins; their afterTextChanged is empty.
     */
    protected TextWatcher lblTextWatcherIotName_2Ghz = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            valueChanged = true;
            isIotNetwork2GhzNameEdited = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * IoT 2.4 GHz password watcher, same pattern as the IoT name watcher above.
     */
    protected TextWatcher lblTextWatcherIotPass_2Ghz = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            valueChanged = true;
            isIotNetwork2GhzPassEdited = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * IoT 5 GHz name watcher, same pattern, raising isIotNetwork5GhzNameEdited.
     */
    protected TextWatcher lblTextWatcherIotName_5Ghz = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            valueChanged = true;
            isIotNetwork5GhzNameEdited = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * IoT 5 GHz password watcher, same pattern, raising isIotNetwork5GhzPassEdited.
     */
    protected TextWatcher lblTextWatcherIotPass_5Ghz = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            valueChanged = true;
            isIotNetwork5GhzPassEdited = true;
            enableSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Split 5 GHz password field. When switching to split mode it is prefilled with the loaded 5
     * GHz password, or with the primary password if none was loaded.
     */
    @BindView(R.id.txtPriNetPass_5G) EditText txtPriNetPass_5G;

    /**
     * Only delegates to the superclass; v keeps its reference to the view, which is what lets
     * onCreateView reuse it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Starts the cached settings load, then attaches click, key, focus and editor listeners and
     * applies the arguments that pick which section is shown. Listener setup does not wait for the
     * load; processWifiJson later posts the values to the UI thread.
     */
    void init(View view) {
        // akrobat_regular is applied while a password is shown as plain text and font_bold while
        // it is masked.
        font_bold = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        akrobat_regular = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");
        // A single-thread executor runs the cache read off the UI thread; shutdown lets the
        // submitted task finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Both branches submit a new WifiSettingsOfflineDataTask, whether or not onPause has
        // marked the arguments with oldInstance.
        if (!getArguments().containsKey("oldInstance")) {
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            executor.submit(wifiSettingsOfflineDataTask);
        } else {
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            executor.submit(wifiSettingsOfflineDataTask);

        }
        executor.shutdown();
        // Each view gets its own OnClick, which dispatches on the view id. The switches for band
        // steering, primary and guest broadcast, guest enable and the save label get theirs later,
        // in processWifiJson.
        frmBackArrow.setOnClickListener(new OnClick());
        ll_primaryNetworkHeader.setOnClickListener(new OnClick());
        imgBansSteeringInfo.setOnClickListener(new OnClick());
        llBandSteeringScreen.setOnClickListener(new OnClick());
        rytGryphonWiFiRadio.setOnClickListener(new OnClick());
        imgPrimaryPassword.setOnClickListener(new OnClick());
        imgPrimaryPassword_2G.setOnClickListener(new OnClick());
        imgPrimaryPassword_5G.setOnClickListener(new OnClick());
        imgGuestPassword.setOnClickListener(new OnClick());
        lbl_2G_channel_selection.setOnClickListener(new OnClick());
        imgIotNetBroadCastSwitch.setOnClickListener(new OnClick());
        imgIotNetSwitchDisable.setOnClickListener(new OnClick());
        // The IoT text fields also get OnClick; their ids have no case in its switch, so a tap on
        // them falls to the default and does nothing extra.
        txtIotNet2GhzName.setOnClickListener(new OnClick());
        imgIot2GhzPassword.setOnClickListener(new OnClick());
        txtIotNet2GhzPass.setOnClickListener(new OnClick());
        txtIotNet5GhzName.setOnClickListener(new OnClick());
        imgIot5GhzPassword.setOnClickListener(new OnClick());
        txtIotNet5GhzPass.setOnClickListener(new OnClick());


        // The root view takes focus so that its key listener receives the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down back presses are handled. They return true even while the saving
                // panel blocks leaving, so back never reaches the activity during a save.
                if( event.getAction() == KeyEvent.ACTION_DOWN) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        // Back only leaves the screen while no save is in progress
                        if (layoutWiFiSaving.getVisibility() == View.GONE)
                            frmBackArrow.performClick();
                        return true;
                    }

                }
                return false;
            }
        });

        // When arguments exist, the security and radio rows are always hidden, and each of
        // PRIMARY_NETWORK, GUEST_NETWORK and IOT_NETWORK shows or hides its section. If several
        // are true, the title set last wins: IoT over guest over primary. Any exception leaves
        // sections as the layout defines them.
        try {
            if (getArguments() != null) {
                ll_securityHeader.setVisibility(View.GONE);
                ll_wifiRadioControl.setVisibility(View.GONE);
                if(getArguments().containsKey("PRIMARY_NETWORK")) {
                    isShowPriNetLayout = getArguments().getBoolean("PRIMARY_NETWORK");
                    if (isShowPriNetLayout) {
                        ll_primaryNetworkMainLayout.setVisibility(View.VISIBLE);
                        txtTitle.setText(thisActivity.getResources().getString(R.string.primary_network).toUpperCase());
                    } else {
                        ll_primaryNetworkMainLayout.setVisibility(View.GONE);
                    }
                }
                if(getArguments().containsKey("GUEST_NETWORK")) {
                    isShowGuestNetLayout = getArguments().getBoolean("GUEST_NETWORK");
                    if (isShowGuestNetLayout) {
                        ll_GuestNetworkMainLayout.setVisibility(View.VISIBLE);
                        txtTitle.setText(thisActivity.getResources().getString(R.string.guest_network).toUpperCase());
                    } else {
                        ll_GuestNetworkMainLayout.setVisibility(View.GONE);
                    }
                }
                if(getArguments().containsKey("IOT_NETWORK")) {
                    isShowIotNetworkLayout = getArguments().getBoolean("IOT_NETWORK");
                    if (isShowIotNetworkLayout) {
                        ll_IotNetworkMainLayout.setVisibility(View.VISIBLE);
                        txtTitle.setText(thisActivity.getResources().getString(R.string.iot_network).toUpperCase());
                        // The IoT screen always shows the IoT enable row, which also makes the
                        // upload take the IoT enable value from its switch.
                        showHideIotNetDisable(true);
                    } else {
                        ll_IotNetworkMainLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {}


        // Each focus listener moves the cursor to the end of its field through setSelection, so
        // typing continues after the loaded text.
        txtPriNetPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPriNetPass);
                }
            }
        });
        txtPriNetPass_2G.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPriNetPass_2G);
                }
            }
        });
        txtPriNetPass_5G.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtPriNetPass_5G);
                }
            }
        });

        // The 5 GHz name and the IoT 2.4 GHz name only do this while visible.
        txtPri5GHzNetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (txtPri5GHzNetName.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        setSelection(txtPri5GHzNetName);
                    }
                }
            }
        });

        txtGuestNetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestNetName);
                }
            }
        });

        txtGuestNetPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtGuestNetPass);
                }
            }
        });

        // Done on the guest password scrolls the form back to the top; returning false still lets
        // the keyboard handle the action itself.
        txtGuestNetPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        isvWifiSettings.scrollTo(0, 0);
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        });

        txtIotNet2GhzName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (txtIotNet2GhzName.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        setSelection(txtIotNet2GhzName);
                    }
                }
            }
        });

        txtIotNet2GhzPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtIotNet2GhzPass);
                }
            }
        });

        txtIotNet5GhzName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtIotNet5GhzName);
                }
            }
        });

        txtIotNet5GhzPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSelection(txtIotNet5GhzPass);
                }
            }
        });

        // Each password field starts tagged password, so the first tap on its eye icon unmasks it;
        // OnClick then toggles the tag between password and text.
        txtPriNetPass.setTag("password");
        txtPriNetPass_2G.setTag("password");
        txtPriNetPass_5G.setTag("password");
        txtGuestNetPass.setTag("password");
        txtIotNet2GhzPass.setTag("password");
        txtIotNet5GhzPass.setTag("password");

        // Either radio tap counts as a change even if it re-selects the current option;
        // isWPAStatusChanged then stops refreshes from overwriting the choice.
        radioButtonWPA2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueChanged = true;
                enableSaveButton();
                isWPAStatusChanged = true;
            }
        });

        radioButtonWPA3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueChanged = true;
                enableSaveButton();
                isWPAStatusChanged = true;
            }
        });

    }

    /**
     * Moves the cursor to the end of the text; an empty field is left alone and any exception is
     * ignored.
     */
    void setSelection(EditText editText) {
        try {
            int pos = editText.length();
            if(pos > 0){
                editText.setSelection(pos);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Hides the activity's bottom bar and registers a new receiver for the WiFiSettings action on
     * every resume; onPause is its counterpart.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        gryphonWiFiSettingsUpdateReceiver = new GryphonWiFiSettingsUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("WiFiSettings");
        thisActivity.registerReceiver(gryphonWiFiSettingsUpdateReceiver, intentFilter);
    }

    /**
     * Marks the arguments with oldInstance, flags the cache task as cancelled and unregisters the
     * receiver; an exception while unregistering is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) getArguments().putBoolean("oldInstance", true);

        if (wifiSettingsFetchTask != null) wifiSettingsFetchTask.setCancel(true);
        if (wifiSettingsOfflineDataTask != null) wifiSettingsOfflineDataTask.setCancel(true);
        try {
            thisActivity.unregisterReceiver(gryphonWiFiSettingsUpdateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Only recolours the save label; whether a tap on it actually saves is decided by valueChanged
     * in OnClick.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Chooses the confirmation flow from two comparisons: band steering tag against
     * str_AuroBandStatus, and the radios (WPA3 gives 1) against str_wifi_security. Band steering
     * unchanged: with isConfirmNeeded (back arrow) it asks to save changes; otherwise it saves,
     * confirming first only when moving to WPA3. Band steering changed: it always confirms, and
     * the message also mentions WPA3 when that is being enabled. Example: loaded on, now off, WPA2
     * kept: band_steering_alert appears, Save calls saveWifiSettings(false), Cancel leaves via
     * bprocSaveChanges.
     */
    void actionBandSteeringChanged(boolean isConfirmNeeded) {
        int security = 0;

        if (radioButtonWPA3.isChecked()) security = 1;

        if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {
            if (isConfirmNeeded) {
                try {
                    DialogHandler dh = new DialogHandler();
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Security changed towards WPA2 saves with false: checkWifiSettings still sees a
                // difference, and false makes it upload directly instead of coming back here. With
                // nothing changed, true is passed and checkWifiSettings uploads anyway, since both
                // comparisons match.
                if (str_wifi_security != security) {
                    if (security == 1) {
                        DialogHandler dh = new DialogHandler();
                        dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpa3_message), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocBandSteeringChangedChanges(), bprocSaveChanges());
                    } else saveWifiSettings(false);
                } else saveWifiSettings(true);
            }
        } else {
            // A changed band steering switch always leads to a dialog or a direct save with false,
            // so the dialog is never shown twice for the same tap.
            if (str_wifi_security != security) {
                if (security == 1) {
                    DialogHandler dh = new DialogHandler();
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.band_steering_alert_and_wpa3_message), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocBandSteeringChangedChanges(), bprocSaveChanges());
                } else saveWifiSettings(false);

            } else {
                try {
                    DialogHandler dh = new DialogHandler();
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.band_steering_alert), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocBandSteeringChangedChanges(), bprocSaveChanges());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save action of the band steering and WPA3 dialogs; false makes checkWifiSettings upload
     * without asking again.
     */
    public Runnable aprocBandSteeringChangedChanges() {
        return new Runnable() {
            @Override
            public void run() {
                saveWifiSettings(false);
            }
        };
    }

    /**
     * Asks whether to save changes: yes saves with false, no clears valueChanged and leaves
     * through the back arrow.
     */
    void actionValuesChanged(){
        try {
            DialogHandler dialogHandler = new DialogHandler();
            dialogHandler.Confirm(thisActivity, "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(), bprocSaveChanges());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Yes action of the save-changes dialogs; false keeps checkWifiSettings from opening a second
     * dialog.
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
     * Clears valueChanged before clicking back, so the back case pops the fragment at once instead
     * of comparing fields and asking again.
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
     * Sets the primary broadcast switch image and tag together; posting to the UI thread lets
     * callers on any thread use it.
     */
    void setPrimaryOn(final boolean primary_on){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(primary_on){
                    imgBroadcastSsidSwitch.setImageResource(R.drawable.on);
                    imgBroadcastSsidSwitch.setTag("on");
                }
                else{
                    imgBroadcastSsidSwitch.setImageResource(R.drawable.off);
                    imgBroadcastSsidSwitch.setTag("off");
                }
            }
        });
    }



    /**
     * Switches the primary section between combined mode (true) and split mode (false) and sets
     * the band steering switch to match. Turning it off first checks the stored software version
     * and, below 2005500, shows an update or support dialog and returns without changing anything.
     * callFromClick true (a user tap) also prefills the fields of the mode being entered; false,
     * from processWifiJson, only changes visibility and the switch.
     */
    void setPrimary5GHzOn(final boolean primary_5g_on, final boolean callFromClick){
        if (!primary_5g_on){
            try{
                String str_sw_version = ApplicationPreferences.getSoftwareVersion(thisActivity);
                // Dots are removed and the rest parsed as one integer, e.g. 1.2.3 becomes 123. A
                // version that does not parse throws, the catch ignores it, and the switch then
                // goes ahead as if the version were high enough.
                str_sw_version = str_sw_version.replace(".","");
                final int int_sw_verion = Integer.parseInt(str_sw_version);
                Utilities.logI("int_sw_verion setPrimary5GHzOn : "+int_sw_verion);
                if (int_sw_verion < 2005500){
                    // A three-button dialog: the first button is relabelled ok and just dismisses,
                    // the second depends on the version, the third is hidden.
                    dialog_fw_update = Utilities.getDialogWith3Buttons(thisActivity);
                    TextView lblMessage = (TextView) dialog_fw_update.findViewById(R.id.lblMessage);
                    lblMessage.setText(thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                    lblMessage.setVisibility(View.VISIBLE);

                    ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
                    dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_fw_update.dismiss();
                        }
                    });
                    ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
                    ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setTextColor(thisActivity.getResources().getColorStateList(R.color.button_text_color));

                    // Below 2005404 the second button opens customer support, passing the update
                    // message as type; from there up to 2005500 it starts an update, clears
                    // valueChanged and leaves through the back arrow, so no save prompt appears.
                    if (int_sw_verion < 2005404 ){
                        ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.contact_support));
                        dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_fw_update.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("type", thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                                FragmentManager fragmentManager = thisActivity.getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                                customerSupportFragment.setArguments(bundle);
                                fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                                        R.animator.fade_in, R.animator.scalexy_exit);
                                fragmentTransaction.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                                fragmentTransaction.addToBackStack("CustomerSupportFragment");
                                fragmentTransaction.commit();
                            }
                        });
                    }
                    else {
                        ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.update_now));
                        dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_fw_update.dismiss();
                                Utilities.UpdateNowTask(getActivity());
                                valueChanged = false;
                                frmBackArrow.performClick();
                            }
                        });
                    }
                    dialog_fw_update.findViewById(R.id.lblIn5Minutes).setVisibility(View.GONE);

                    // When checkFor5MinforUpdateNow is true, the dialog is not shown at all; an
                    // alert shows the message cached under the fw_update_force string plus the
                    // device ID instead.
                    if(Utilities.checkFor5MinforUpdateNow(thisActivity)){
                        String strUniqueIdStatus = thisActivity.getResources().getString(R.string.fw_update_force) + ApplicationPreferences.getDeviceID(thisActivity);
                        // The lookup runs inside a transaction on the writable database; the
                        // cursor is read and closed after the transaction has ended.
                        dbConnect.getWritableDatabase().beginTransaction();
                        Cursor cursor;
                        try {
                            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUniqueIdStatus});
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                        String steMessage = "";
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToNext()) {
                                steMessage = cursor.getString(cursor.getColumnIndex("data"));
                            }
                        }
                        cursor.close();
                        // An empty message, or the text null, falls back to the
                        // download-in-progress string.
                        if (steMessage.length() == 0 || steMessage.equals(null) || steMessage.equals("null")) {
                            steMessage = thisActivity.getResources().getString(R.string.fw_update_download_in_progress);
                        }

                        String strMsg = steMessage;
                        Utilities.logI("steMessage : " + steMessage);
                        Utilities.showAlert(thisActivity, strMsg);
                    }
                    else {
                        dialog_fw_update.show();
                    }

                    // Returning here leaves the switch tag, the layout and the fields as they
                    // were, so the mode does not change.
                    return;
                }
            }
            catch (Exception e){

            }
        }
        // Combined mode: only the combined name row stays visible; the 2.4 and 5 GHz name and
        // password rows are hidden.
        if (primary_5g_on){
            imgAutoBandSwitch.setImageResource(R.drawable.on);
            imgAutoBandSwitch.setTag("on");
            lytPrimaryNetName.setVisibility(View.VISIBLE);
            txtPri5GHzNetName.setVisibility(View.GONE);
            lytPri5GHzNetName.setVisibility(View.GONE);
            txtPri2GHzNetName.setVisibility(View.GONE);
            lytPri5GHzNetPass.setVisibility(View.GONE);
            // The base name is the loaded primary SSID minus a trailing 2.4GHz and the character
            // before it, then minus a trailing _2G. E.g. Home_2.4GHz loses seven characters and
            // becomes Home; Home_2G becomes Home. A name exactly 2.4GHz gives a negative index,
            // which the catch ignores, leaving it unchanged.
            if (callFromClick){
                String str_tempPriName = str_PrimaryName;
                try{
                    if (str_tempPriName.endsWith("2.4GHz")){
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-7);
                    }
                }
                catch (Exception e){
                }
                try{
                    if (str_tempPriName.endsWith("_2G")){
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-3);
                    }
                }
                catch (Exception e){
                }

                // A name typed earlier into the combined field wins over the derived base; with
                // nothing typed and the combined field empty, the base is cleared.
                if (str_PrimaryChangedName.length() > 0){
                    str_tempPriName = str_PrimaryChangedName;
                }
                else if (txtPriNetName.getText().toString().trim().length() == 0){
                    str_tempPriName = "";
                }

                // The 2.4 GHz field gets the loaded SSID unchanged, so switching back to split
                // mode shows the original name.
                txtPri2GHzNetName.setText(str_PrimaryName);
                txtPriNetName.setText(str_tempPriName);
                // Marks the name as edited so a later refresh keeps the name just filled in.
                isPrimaryNameEdited = true;
            }
        }
        else {
            // Split mode: the combined name row is hidden and the separate name and password rows
            // shown.
            imgAutoBandSwitch.setImageResource(R.drawable.off);
            imgAutoBandSwitch.setTag("off");
            lytPrimaryNetName.setVisibility(View.GONE);
            txtPri5GHzNetName.setVisibility(View.VISIBLE);
            lytPri5GHzNetName.setVisibility(View.VISIBLE);
            txtPri2GHzNetName.setVisibility(View.VISIBLE);
            lytPri5GHzNetPass.setVisibility(View.VISIBLE);
            // Both split passwords first take the loaded primary password; the 5 GHz one may be
            // replaced just below by a loaded 5 GHz password.
            if (callFromClick){
                txtPriNetPass_2G.setText(str_PrimaryPass);
                txtPriNetPass_5G.setText(str_PrimaryPass);

                String str_tempPriName = str_PrimaryName;
                try{
                    if (str_tempPriName.endsWith("2.4GHz")){
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-7);
                    }
                }
                catch (Exception e){
                }
                try{
                    if (str_tempPriName.endsWith("_2G")){
                        str_tempPriName = str_tempPriName.substring(0,str_tempPriName.length()-3);
                    }
                }
                catch (Exception e){
                }

                if (str_PrimaryChangedName.length() > 0){
                    str_tempPriName = str_PrimaryChangedName;
                }
                else if (txtPriNetName.getText().toString().trim().length() == 0){
                    str_tempPriName = "";
                }

                // The base is cut to 25 characters so a generated name with _5G or _2G stays at
                // 28, the limit checkWifiSettings applies. E.g. a 30-character base becomes 25
                // characters plus three, 28 in all.
                if (str_tempPriName.length() > 25){
                    str_tempPriName = str_tempPriName.substring(0,25);
                }

                // A loaded 5 GHz name wins; only when none was loaded is base plus _5G generated.
                if (str_Primary5GHzName.length() == 0) {
                    txtPri5GHzNetName.setText(str_tempPriName + "_5G");
                }
                else {
                    txtPri5GHzNetName.setText(str_Primary5GHzName);
                }

                // Same rule for the 5 GHz password: loaded value if any, otherwise the primary
                // password.
                if (str_PrimaryPass_5G.length() == 0){
                    txtPriNetPass_5G.setText(str_PrimaryPass);
                }
                else {
                    txtPriNetPass_5G.setText(str_PrimaryPass_5G);
                }

                // A loaded 2.4 GHz name wins; otherwise base plus _2G is used, e.g. Home becomes
                // Home_2G.
                if (str_Primary2GHzName.length() == 0) {
                    txtPri2GHzNetName.setText(str_tempPriName + "_2G");
                }
                else {
                    txtPri2GHzNetName.setText(str_Primary2GHzName);
                }

                isPrimaryNameEdited = true;
            }
        }
    }

    /**
     * Value 1 shows the guest fields and turns the guest enable switch on; any other value, 0
     * included, hides them and turns it off.
     */
    void setGuestOnDisable(final int guest_on_disable){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(guest_on_disable == 1){
                    llGuestNetworkLayout.setVisibility(View.VISIBLE);
                }
                else{
                    llGuestNetworkLayout.setVisibility(View.GONE);
                }
                if(guest_on_disable == 1){
                    imgGuestNetSwitchDisable.setImageResource(R.drawable.on);
                    imgGuestNetSwitchDisable.setTag("on");
                }
                else{
                    imgGuestNetSwitchDisable.setImageResource(R.drawable.off);
                    imgGuestNetSwitchDisable.setTag("off");
                }
            }
        });
    }

    /**
     * Sets the guest broadcast image and tag together on the UI thread.
     */
    void setGuestOn(final boolean guest_on){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(guest_on){
                    imgGuestNetSwitch.setImageResource(R.drawable.on);
                    imgGuestNetSwitch.setTag("on");
                }
                else{
                    imgGuestNetSwitch.setImageResource(R.drawable.off);
                    imgGuestNetSwitch.setTag("off");
                }
            }
        });
    }

    /**
     * Same rule as the guest version: 1 shows the IoT fields and turns the switch on, anything
     * else hides them and turns it off.
     */
    void setIotOnDisable(final int iot_on_disable){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(iot_on_disable == 1){
                    llIotNetworkLayout.setVisibility(View.VISIBLE);
                }
                else{
                    llIotNetworkLayout.setVisibility(View.GONE);
                }
                if(iot_on_disable == 1){
                    imgIotNetSwitchDisable.setImageResource(R.drawable.on);
                    imgIotNetSwitchDisable.setTag("on");
                }
                else{
                    imgIotNetSwitchDisable.setImageResource(R.drawable.off);
                    imgIotNetSwitchDisable.setTag("off");
                }
            }
        });
    }

    /**
     * Sets the shared IoT broadcast image and tag on the UI thread.
     */
    void setIotBroadCastOn(final boolean iot_on){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(iot_on){
                    imgIotNetBroadCastSwitch.setImageResource(R.drawable.on);
                    imgIotNetBroadCastSwitch.setTag("on");
                }
                else{
                    imgIotNetBroadCastSwitch.setImageResource(R.drawable.off);
                    imgIotNetBroadCastSwitch.setTag("off");
                }
            }
        });
    }

    /**
     * Applies a settings response, fresh (offline false) or cached (true). Parsing, preference
     * writes and several fields run on the calling background thread; every view change is posted
     * to the UI thread. Only status ok is applied; other statuses show their message or the
     * offline screen. A parse error before the final post is logged and the rest of the response
     * is skipped.
     */
    void processWifiJson(final String wifiJSON, final boolean offline) {
        // Band steering defaults to on when the response has no wifi_band_steering node.
        String temp_wifi_band_steering = "true";
        WifiObjects wifiObjects_primary2GHz = null, wifiObjects_primary5GHz = null;
        WifiObjects wifiObjects_thingsPrimary = null, wifiObjects_thingsPrimary2GHz = null, wifiObjects_thingsPrimary5GHz = null;
        // The guest object starts as a new object, so the UI code can read it even when
        // guest-network is absent; the primary and things objects stay null when their nodes are
        // missing.
        WifiObjects wifiObjects_guest = new WifiObjects();
        try {

            JSONObject jsonObj = new JSONObject(wifiJSON);
            if (jsonObj.has("status")) {

                String status = jsonObj.getString("status");

                if (status.equalsIgnoreCase("ok")) {

                    JSONObject dataJSON_1 = jsonObj.getJSONObject("data");

                    if (dataJSON_1.has("wifi_settings")) {

                        JSONObject wifiSettingJSON = dataJSON_1.getJSONObject("wifi_settings");

                        // Each node is read with getString and getBoolean, so a node lacking ssid,
                        // password or broad_cast throws and ends the whole method through the
                        // outer catch.
                        if ( wifiSettingJSON.has("things-network")) {
                            JSONObject jsonObjects_thingsPrimary = wifiSettingJSON.getJSONObject("things-network");
                            wifiObjects_thingsPrimary = new WifiObjects();
                            wifiObjects_thingsPrimary.ssid = jsonObjects_thingsPrimary.getString("ssid");
                            wifiObjects_thingsPrimary.password = jsonObjects_thingsPrimary.getString("password");
                            wifiObjects_thingsPrimary.broad_cast = Boolean.parseBoolean(jsonObjects_thingsPrimary.getBoolean("broad_cast") + "");

                            //Store the things network SSID
                            ApplicationPreferences.setThingsSsid(thisActivity, wifiObjects_thingsPrimary.ssid);
                        }

                        // things-2.4 is read after things-network and writes the same preference,
                        // so when both exist the stored things SSID is the 2.4 GHz one.
                        if ( wifiSettingJSON.has("things-2.4")) {
                            JSONObject wifiObjectsJSON_primary2GHz = wifiSettingJSON.getJSONObject("things-2.4");
                            wifiObjects_thingsPrimary2GHz = new WifiObjects();
                            wifiObjects_thingsPrimary2GHz.ssid = wifiObjectsJSON_primary2GHz.getString("ssid");
                            wifiObjects_thingsPrimary2GHz.password = wifiObjectsJSON_primary2GHz.getString("password");
                            wifiObjects_thingsPrimary2GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary2GHz.getBoolean("broad_cast") + "");

                            //Store the things network SSID
                            ApplicationPreferences.setThingsSsid(thisActivity, wifiObjects_thingsPrimary2GHz.ssid);
                        }

                        // Only this node sets the separate 5 GHz things SSID preference.
                        if ( wifiSettingJSON.has("things-5.0")) {
                            JSONObject wifiObjectsJSON_primary5GHz = wifiSettingJSON.getJSONObject("things-5.0");
                            wifiObjects_thingsPrimary5GHz = new WifiObjects();
                            wifiObjects_thingsPrimary5GHz.ssid = wifiObjectsJSON_primary5GHz.getString("ssid");
                            wifiObjects_thingsPrimary5GHz.password = wifiObjectsJSON_primary5GHz.getString("password");
                            wifiObjects_thingsPrimary5GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary5GHz.getBoolean("broad_cast") + "");

                            //Store the things 5GHz network SSID
                            ApplicationPreferences.setThingsSsid5Ghz(thisActivity, wifiObjects_thingsPrimary5GHz.ssid);
                        }

                        // primary-network fills the same object that primary-2.4 fills; when both
                        // exist, primary-2.4, read later, replaces it.
                        if ( wifiSettingJSON.has("primary-network")) {
                            JSONObject wifiObjectsJSON_primary = wifiSettingJSON.getJSONObject("primary-network");
                            wifiObjects_primary2GHz = new WifiObjects();
                            wifiObjects_primary2GHz.ssid = wifiObjectsJSON_primary.getString("ssid");
                            wifiObjects_primary2GHz.password = wifiObjectsJSON_primary.getString("password");
                            wifiObjects_primary2GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary.getBoolean("broad_cast") + "");

                            //Store the Primary network SSID
                            ApplicationPreferences.setPrimarySsid(thisActivity, wifiObjects_primary2GHz.ssid);
                        }

                        // A missing guest-network only logs; the guest object keeps its initial
                        // fields and the guest SSID preference is left as it was.
                        if (wifiSettingJSON.has("guest-network")) {
                            JSONObject wifiObjectsJSON_guest = wifiSettingJSON.getJSONObject("guest-network");
                            wifiObjects_guest = new WifiObjects();
                            wifiObjects_guest.ssid = wifiObjectsJSON_guest.getString("ssid");

                            wifiObjects_guest.password = wifiObjectsJSON_guest.getString("password");
                            wifiObjects_guest.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_guest.getBoolean("broad_cast")+"");

                            ApplicationPreferences.setGuestSsid(thisActivity, wifiObjects_guest.ssid);
                        } else {
                            Utilities.logI("WiFisettings screen 'guest-network' node not present");
                        }

                        // Only this node sets str_Primary2GHzName and str_PrimaryPass_2G; without
                        // it both are cleared, which later makes setPrimary5GHzOn generate a _2G
                        // name from the base.
                        if ( wifiSettingJSON.has("primary-2.4")) {
                            JSONObject wifiObjectsJSON_primary2GHz = wifiSettingJSON.getJSONObject("primary-2.4");
                            wifiObjects_primary2GHz = new WifiObjects();
                            wifiObjects_primary2GHz.ssid = wifiObjectsJSON_primary2GHz.getString("ssid");
                            wifiObjects_primary2GHz.password = wifiObjectsJSON_primary2GHz.getString("password");
                            wifiObjects_primary2GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary2GHz.getBoolean("broad_cast") + "");
                            str_Primary2GHzName = wifiObjectsJSON_primary2GHz.getString("ssid");
                            str_PrimaryPass_2G = wifiObjectsJSON_primary2GHz.getString("password");
                            try{
                                 // enable is optional; a missing or non-boolean value leaves the
                                 // object's default.
                                 wifiObjects_primary2GHz.enable = Boolean.parseBoolean(wifiObjectsJSON_primary2GHz.getBoolean("enable") + "");
                            }catch (Exception e){}
                            //Store the Primary network SSID
                            ApplicationPreferences.setPrimarySsid(thisActivity, wifiObjects_primary2GHz.ssid);
                        } else {
                            str_Primary2GHzName = "";
                            str_PrimaryPass_2G = "";
                        }

                        // Without primary-5.0 the stored 5 GHz SSID and the 5 GHz baselines are
                        // cleared now; with it, the baselines are set later on the UI thread.
                        if ( wifiSettingJSON.has("primary-5.0")) {
                            JSONObject wifiObjectsJSON_primary5GHz = wifiSettingJSON.getJSONObject("primary-5.0");
                            wifiObjects_primary5GHz = new WifiObjects();
                            wifiObjects_primary5GHz.ssid = wifiObjectsJSON_primary5GHz.getString("ssid");
                            wifiObjects_primary5GHz.password = wifiObjectsJSON_primary5GHz.getString("password");
                            wifiObjects_primary5GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary5GHz.getBoolean("broad_cast") + "");

                            //Store the Primary 5GHz network SSID
                            ApplicationPreferences.setPrimary5GHzSsid(thisActivity, wifiObjects_primary5GHz.ssid);

                        } else {
                            ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
                            str_Primary5GHzName = "";
                            str_PrimaryPass_5G = "";

                        }

                        try {

                            // enabled is read as a string, so JSON true arrives as true and 1 as
                            // 1; both count as on further down, anything else as off.
                            if (wifiSettingJSON.has("wifi_band_steering")) {
                                JSONObject wifiObjectsJSON = wifiSettingJSON.getJSONObject("wifi_band_steering");
                                temp_wifi_band_steering = wifiObjectsJSON.getString("enabled");
                            }
                        }catch(Exception e){

                        }


                        try {
                            if (wifiSettingJSON.has("5g_band_selection")) {
                                str_5G_band_selection = wifiSettingJSON.getInt("5g_band_selection");
                            }
                        } catch (Exception e) {
                            Utilities.logI("WiFi settings screen - in wifi settings reading 5G Band Selection status : " + e.getLocalizedMessage());
                        }

                        try {

                            // The list is rebuilt from 2.4GH.available_channel. A missing
                            // current_channel becomes 0, and both 0 and an empty string show the
                            // select_hyphen text on the label.
                            if (dataJSON_1.has("channel_selection")) {
                                two_g_channel_list = new ArrayList<String>();
                                jsonChannelsList = dataJSON_1.getJSONObject("channel_selection");

                                JSONObject node_2Ghz = jsonChannelsList.getJSONObject("2.4GH");

                                // Both the initial and the working channel take the loaded value,
                                // so a reload also discards a channel picked but not saved.
                                try{
                                    init_str_2G_channel_selection = node_2Ghz.getString("current_channel");
                                }catch(Exception e){
                                    init_str_2G_channel_selection="0";
                                }
                                str_2G_channel_selection = init_str_2G_channel_selection;
                                // Copied into a final local so the posted runnable shows this
                                // call's value even if another load changes the field first.
                                final String loadedChannel = init_str_2G_channel_selection;
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lbl_2G_channel_selection.setText(""+loadedChannel);

                                        if(loadedChannel.equals(
                                                "0")||loadedChannel.equals("")){
                                            lbl_2G_channel_selection.setText(""+
                                                    thisActivity.getResources().getString(R.string.select_hyphen));
                                        }
                                    }
                                });

                                JSONArray available_channels = node_2Ghz.getJSONArray("available_channel");

                                for (int i = 0; i < available_channels.length(); i++) {
                                    two_g_channel_list.add(""+available_channels.getInt(i));
                                }
                                // The row shows only when at least one channel is listed; an
                                // exception anywhere in this block, e.g. no 2.4GH node, leaves the
                                // row as it was.
                                final boolean hasChannels = two_g_channel_list.size()>0;
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(hasChannels) {
                                            ll_2G_channel_selection.setVisibility(View.VISIBLE);
                                        }else{
                                            ll_2G_channel_selection.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            } else {
                                // Without channel_selection the row is hidden, so the upload and
                                // cache leave the channel out.
                                Utilities.logI("WiFi settings screen - channel_selection node not present");
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_2G_channel_selection.setVisibility(View.GONE);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            Utilities.logI("WiFi settings screen - channel_selection status : " + e.getLocalizedMessage());

                        }
                    }

                    // Read from data, not from wifi_settings. A missing or unreadable value hides
                    // the IoT fields and turns the switch off regardless of user taps; only a
                    // present value respects isIotNetButtonDisableChanged.
                    try {
                        if (dataJSON_1.has("iot_network_enable")) {
                            iot_network_enable = dataJSON_1.getInt("iot_network_enable");
                            Utilities.logI(" WiFi settings screen - iot_network_enable status : " + iot_network_enable);

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isIotNetButtonDisableChanged) {
                                        if (iot_network_enable == 0) {
                                            str_IotNetDisableStatus = "off";
                                        } else {
                                            str_IotNetDisableStatus = "on";
                                        }
                                        setIotOnDisable(iot_network_enable);
                                    }
                                }
                            });

                        } else {
                            setIotOnDisable(0);
                        }
                    } catch (Exception e) {
                        setIotOnDisable(0);
                        Utilities.logI("WiFi settings screen - in wifi settings reading iot_network_enable status : " + e.getLocalizedMessage());
                    }



                    // True dims the screen (black at alpha 10 of 255) and disables every field;
                    // false restores the header backgrounds and enables them. Without the key the
                    // screen is left as it was.
                    try {
                        if (dataJSON_1.has("wifi_radio_enabled")) {
                            wifi_radio_status = dataJSON_1.getBoolean("wifi_radio_enabled");
                            Utilities.logI( "wifi_radio_enabled status : " + wifi_radio_status);

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if(wifi_radio_status) {
                                        layout_wifi_settings.setBackgroundColor(thisActivity.getResources().getColor(R.color.black));
                                        layout_wifi_settings.getBackground().setAlpha(10);
                                        ll_primaryNetworkHeader.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
                                        ll_guestNetworkHeader.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
                                        setWiFiFeildsEnableDisable(false);
                                        if(wifi_radio_status) {
                                            radioButtonWPA2.setEnabled(false);
                                            radioButtonWPA3.setEnabled(false);
                                            txtPri2GHzNetName.setEnabled(false);
                                            txtPriNetPass_2G.setEnabled(false);

                                            txtPri5GHzNetName.setEnabled(false);
                                            txtPriNetPass_5G.setEnabled(false);

                                            txtIotNet2GhzName.setEnabled(false);
                                            txtIotNet2GhzPass.setEnabled(false);

                                            txtIotNet5GhzName.setEnabled(false);
                                            txtIotNet5GhzPass.setEnabled(false);

                                        }
                                    }else{
                                        layout_wifi_settings.setBackgroundColor(thisActivity.getResources().getColor(R.color.transparent));
                                        ll_primaryNetworkHeader.setBackgroundColor(thisActivity.getResources().getColor(R.color.user_screen_users_bar_bg));
                                        ll_guestNetworkHeader.setBackgroundColor(thisActivity.getResources().getColor(R.color.user_screen_users_bar_bg));
                                        setWiFiFeildsEnableDisable(true);
                                    }
                                }
                            });
                        }
                    }catch (Exception e){
                        Utilities.logErrors( "in wifi settings reading wifi radio status : " + e.getLocalizedMessage());
                    }


                    // Missing or unreadable wifi_security selects WPA2 even over a user choice; a
                    // present value is applied only while the radios have not been tapped.
                    try {
                        if (dataJSON_1.has("wifi_security")) {
                            int wifi_security = dataJSON_1.getInt("wifi_security");
                            Utilities.logI("wifi_security status : " + wifi_security);

                            if (!isWPAStatusChanged) {
                                selectWPA2or3(wifi_security);
                            }
                        } else {
                            selectWPA2or3(0);
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("in wifi settings reading wifi_security status : " + e.getLocalizedMessage());
                        selectWPA2or3(0);
                    }



                    // A missing or unreadable guest_enable shows the guest fields with the switch
                    // on, without touching str_GuestDisableStatus; a present value sets both,
                    // unless the switch was tapped.
                    try {
                        if(dataJSON_1.has("guest_enable")) {
                            int guest_enable = dataJSON_1.getInt("guest_enable");
                            Utilities.logI( "guest_enable status : " + guest_enable);
                            if (!isGuestNetworkButtonDisabeChanged) {
                                if (guest_enable == 0) {
                                    str_GuestDisableStatus = "off";
                                } else {
                                    str_GuestDisableStatus = "on";
                                }

                                setGuestOnDisable(guest_enable);
                            }
                        }else{
                            setGuestOnDisable(1);
                        }
                    }catch (Exception e){
                        setGuestOnDisable(1);
                        Utilities.logErrors( "in wifi settings reading guest_enable status : " + e.getLocalizedMessage());
                    }

                    // apiConfig sits beside data at the top level. hasValues gates the WPA3 and
                    // guest-enable support flags; when it is false or cannot be read, both rows
                    // are hidden.
                    JSONObject apiConfigJson = new JSONObject() ;
                    boolean hasValues = false ;
                    try {
                        apiConfigJson= jsonObj.getJSONObject("apiConfig") ;
                        hasValues = apiConfigJson.getBoolean("hasValues");
                        Utilities.logI("apiConfig hasValues : " + hasValues);

                    }catch (Exception e){
                        Utilities.logErrors( "in wifi settings reading apiConfig status : " + e.getLocalizedMessage());
                    }

                    // Read whenever the key exists, regardless of hasValues.
                    try {
                        apiConfigJson= jsonObj.getJSONObject("apiConfig") ;
                        if(apiConfigJson.has("isPrimaryWifiEnableDisableSupported")) {
                            isPrimaryWifiEnableDisableSupported = apiConfigJson.getBoolean("isPrimaryWifiEnableDisableSupported");
                            Utilities.logI("apiConfig isPrimaryWifiEnableDisableSupported : " + isPrimaryWifiEnableDisableSupported);
                        }
                    }catch (Exception e){
                        Utilities.logErrors( "in wifi settings reading isPrimaryWifiEnableDisableSupported status : " + e.getLocalizedMessage());
                    }

                    try {

                        if(hasValues) {
                             // A hasValues response without isWpa3Supported throws here and hides
                             // the security row.
                             isWpa3Supported = apiConfigJson.getBoolean("isWpa3Supported");
                            Utilities.logI("apiConfig isWpa3Supported : " + isWpa3Supported);

                            if(isWpa3Supported){
                                showHideSecurityWPA2or3(true);
                            }else{
                                showHideSecurityWPA2or3(false);
                            }
                        }else{
                            showHideSecurityWPA2or3(false);
                        }
                    }catch (Exception e){
                        showHideSecurityWPA2or3(false);
                        Utilities.logErrors( "in wifi settings reading isWpa3Supported status : " + e.getLocalizedMessage());
                    }

                    // Same pattern for guest enable support: missing key or hasValues false hides
                    // the guest enable row and gives the guest section its plain title.
                    try {
                        if(hasValues) {
                            boolean isGuestWifiEnableDisableSupported = apiConfigJson.getBoolean("isGuestWifiEnableDisableSupported");
                            Utilities.logI( "apiConfig isGuestWifiEnableDisableSupported : " + isGuestWifiEnableDisableSupported);

                            if(isGuestWifiEnableDisableSupported){
                                showHideGuestDisable(true);
                            }else{
                                showHideGuestDisable(false);
                            }
                        }else{
                            showHideGuestDisable(false);
                        }
                    }catch (Exception e){
                        showHideGuestDisable(false);
                        Utilities.logErrors( "in wifi settings reading isGuestWifiEnableDisableSupported status : " + e.getLocalizedMessage());
                    }

                    // Final copies for the runnable. finalWifiObjects_primary holds the 5 GHz
                    // object; null means the response had no primary-5.0.
                    final WifiObjects finalWifiObjects_primary2GHz = wifiObjects_primary2GHz;
                    final WifiObjects finalWifiObjects_guest = wifiObjects_guest;
                    final WifiObjects finalWifiObjects_thingsPrimary2GHz = wifiObjects_thingsPrimary2GHz;
                    final WifiObjects finalWifiObjects_thingsPrimary5GHz = wifiObjects_thingsPrimary5GHz;
                    final WifiObjects finalWifiObjects_primary = wifiObjects_primary5GHz;
                    final String final_wifi_band_steering = temp_wifi_band_steering;

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The settings and the save label are revealed now that data exists.
                            lblLoading.setVisibility(View.GONE);
                            isvWifiSettings.setVisibility(View.VISIBLE);
                            lblSave.setVisibility(View.VISIBLE);

                            // Watchers are removed first, online and offline, so that the
                            // setText calls below do not fire them. Online, each one is added
                            // back only on the path that refills its field. In the single-band
                            // case, the 2.4 and 5 GHz name and password watchers stay removed.
                            txtPriNetName.removeTextChangedListener(lblTextWatcherPrimaryName);
                            txtPriNetPass.removeTextChangedListener(lblTextWatcherPrimaryPass);
                            txtPriNetPass_2G.removeTextChangedListener(lblTextWatcherPrimaryPass_2G);
                            txtPriNetPass_5G.removeTextChangedListener(lblTextWatcherPrimaryPass_5G);
                            txtGuestNetName.removeTextChangedListener(lblTextWatcherGuestName);
                            txtGuestNetPass.removeTextChangedListener(lblTextWatcherGuestPass);
                            txtPri5GHzNetName.removeTextChangedListener(lblTextWatcher5GHzName);
                            txtPri2GHzNetName.removeTextChangedListener(lblTextWatcher2GHzName);
                            txtIotNet2GhzName.removeTextChangedListener(lblTextWatcherIotName_2Ghz);
                            txtIotNet2GhzPass.removeTextChangedListener(lblTextWatcherIotPass_2Ghz);
                            txtIotNet5GhzName.removeTextChangedListener(lblTextWatcherIotName_5Ghz);
                            txtIotNet5GhzPass.removeTextChangedListener(lblTextWatcherIotPass_5Ghz);

                            // Online refresh merges with what is on screen: a field is replaced
                            // when empty, or when it differs and its edit flag is clear. Example:
                            // the user typed Home2 and the server says Home: Home2 stays; had the
                            // user not typed, Home would replace it.
                            if (!offline) {


                                // The combined name drops a trailing 2.4GHz and the character
                                // before it, e.g. Net-2.4GHz becomes Net.
                                String tempName = finalWifiObjects_primary2GHz.ssid;
                                try {
                                    if (tempName.endsWith("2.4GHz")) {
                                        tempName = tempName.substring(0, tempName.length() - 7);
                                    }
                                } catch (Exception e) {

                                }
                                if(txtPriNetName.getText().toString().trim().length() >  0 ) {
                                    if(!txtPriNetName.getText().toString().trim().equals(tempName)) {
                                        if (!isPrimaryNameEdited) {
                                            txtPriNetName.setText(tempName);
                                        }
                                    }
                                }
                                else{
                                    txtPriNetName.setText(tempName);
                                }


                                if(txtPriNetPass.getText().toString().trim().length() >  0 ) {
                                    if(!txtPriNetPass.getText().toString().trim().equals(finalWifiObjects_primary2GHz.password)) {
                                        if (!isPrimaryPassEdited) {
                                            txtPriNetPass.setText(finalWifiObjects_primary2GHz.password);
                                        }
                                    }
                                }
                                else{
                                    txtPriNetPass.setText(finalWifiObjects_primary2GHz.password);
                                }

                                if(txtGuestNetName.getText().toString().trim().length() >  0 ) {
                                    if(!txtGuestNetName.getText().toString().trim().equals(finalWifiObjects_guest.ssid)) {
                                        if (!isGuestNameEdited) {
                                            txtGuestNetName.setText(finalWifiObjects_guest.ssid);
                                        }
                                    }
                                }
                                else{
                                    txtGuestNetName.setText(finalWifiObjects_guest.ssid);
                                }


                                if(txtGuestNetPass.getText().toString().trim().length() >  0 ) {
                                    if(!txtGuestNetPass.getText().toString().trim().equals(finalWifiObjects_guest.password)) {
                                        if (!isGuestPassEdited) {
                                            txtGuestNetPass.setText(finalWifiObjects_guest.password);
                                        }
                                    }
                                }
                                else{
                                    txtGuestNetPass.setText(finalWifiObjects_guest.password);
                                }

                                // IoT fields are filled only when the matching things node was
                                // present.
                                if(finalWifiObjects_thingsPrimary2GHz!=null) {
                                    if(txtIotNet2GhzName.getText().toString().trim().length() >  0 ) {
                                        if(!txtIotNet2GhzName.getText().toString().trim().equals(tempName)) {
                                            if (!isIotNetwork2GhzNameEdited) {
                                                txtIotNet2GhzName.setText(finalWifiObjects_thingsPrimary2GHz.ssid);
                                            }
                                        }
                                    }
                                    else{
                                        txtIotNet2GhzName.setText(finalWifiObjects_thingsPrimary2GHz.ssid);
                                    }

                                    if(txtIotNet2GhzPass.getText().toString().trim().length() >  0 ) {
                                        if(!txtIotNet2GhzPass.getText().toString().trim().equals(tempName)) {
                                            if (!isIotNetwork2GhzPassEdited) {
                                                txtIotNet2GhzPass.setText(finalWifiObjects_thingsPrimary2GHz.password);
                                            }
                                        }
                                    }
                                    else{
                                        txtIotNet2GhzPass.setText(finalWifiObjects_thingsPrimary2GHz.password);
                                    }
                                }

                                if(finalWifiObjects_thingsPrimary5GHz!=null) {
                                    if(txtIotNet5GhzName.getText().toString().trim().length() >  0 ) {
                                        if(!txtIotNet5GhzName.getText().toString().trim().equals(tempName)) {
                                            if (!isIotNetwork5GhzNameEdited) {
                                                txtIotNet5GhzName.setText(finalWifiObjects_thingsPrimary5GHz.ssid);
                                            }
                                        }
                                    }
                                    else{
                                        txtIotNet5GhzName.setText(finalWifiObjects_thingsPrimary5GHz.ssid);
                                    }

                                    if(txtIotNet5GhzPass.getText().toString().trim().length() >  0 ) {
                                        if(!txtIotNet5GhzPass.getText().toString().trim().equals(tempName)) {
                                            if (!isIotNetwork5GhzPassEdited) {
                                                txtIotNet5GhzPass.setText(finalWifiObjects_thingsPrimary5GHz.password);
                                            }
                                        }
                                    }
                                    else{
                                        txtIotNet5GhzPass.setText(finalWifiObjects_thingsPrimary5GHz.password);
                                    }
                                }

                                // Watchers are added back after the fills so that only later
                                // typing raises the edit flags; the IoT ones are added even when
                                // their fields were not refilled.
                                txtIotNet2GhzName.addTextChangedListener(lblTextWatcherIotName_2Ghz);
                                txtIotNet2GhzPass.addTextChangedListener(lblTextWatcherIotPass_2Ghz);

                                txtIotNet5GhzName.addTextChangedListener(lblTextWatcherIotName_5Ghz);
                                txtIotNet5GhzPass.addTextChangedListener(lblTextWatcherIotPass_5Ghz);


                                txtPriNetName.addTextChangedListener(lblTextWatcherPrimaryName);
                                txtPriNetPass.addTextChangedListener(lblTextWatcherPrimaryPass);

                                txtGuestNetName.addTextChangedListener(lblTextWatcherGuestName);
                                txtGuestNetPass.addTextChangedListener(lblTextWatcherGuestPass);

                                // While band steering has not been tapped, the layout follows the
                                // response: no primary-5.0 gives the combined layout, otherwise
                                // the split layout. The band steering call near the end runs
                                // afterwards and can change it again.
                                if (!isAutoBandButtonChanged) {
                                    if (finalWifiObjects_primary == null) {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have only Primary SSID isOffline : " + offline);

                                        lytPrimaryNetName.setVisibility(View.VISIBLE);

                                        lytPri5GHzNetPass.setVisibility(View.GONE);
                                        txtPri5GHzNetName.setVisibility(View.GONE);
                                        lytPri5GHzNetName.setVisibility(View.GONE);
                                        txtPri2GHzNetName.setVisibility(View.GONE);
                                        imgPriHelp.setVisibility(View.GONE);

                                    } else {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have 2.4 & 5.0 SSIDs isOffline : " + offline);

                                        lytPrimaryNetName.setVisibility(View.GONE);

                                        lytPri5GHzNetPass.setVisibility(View.VISIBLE);
                                        txtPri5GHzNetName.setVisibility(View.VISIBLE);
                                        lytPri5GHzNetName.setVisibility(View.VISIBLE);
                                        txtPri2GHzNetName.setVisibility(View.VISIBLE);
                                        imgPriHelp.setVisibility(View.GONE);

                                        // The 2.4 GHz name and password reuse isPrimaryNameEdited
                                        // and isPrimaryPassEdited, so an edit in the combined
                                        // fields also protects these.
                                        if(txtPri5GHzNetName.getText().toString().trim().length() >  0 ) {
                                            if(!txtPri5GHzNetName.getText().toString().trim().equals(finalWifiObjects_primary.ssid)) {
                                                if (!isPrimary5GHzNameEdited) {
                                                    txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);
                                                }
                                            }
                                        }
                                        else{
                                            txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);
                                        }

                                        txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);

                                        if(txtPri2GHzNetName.getText().toString().trim().length() >  0 ) {
                                            if(!txtPri2GHzNetName.getText().toString().trim().equals(finalWifiObjects_primary2GHz.ssid)) {
                                                if (!isPrimaryNameEdited) {
                                                    txtPri2GHzNetName.setText(finalWifiObjects_primary2GHz.ssid);
                                                }
                                            }
                                        }
                                        else{
                                            txtPri2GHzNetName.setText(finalWifiObjects_primary2GHz.ssid);
                                        }


                                        txtPri2GHzNetName.addTextChangedListener(lblTextWatcher2GHzName);

                                        if(txtPriNetPass_5G.getText().toString().trim().length() >  0 ) {
                                            if(!txtPriNetPass_5G.getText().toString().trim().equals(finalWifiObjects_primary.password)) {
                                                if (!isPrimary5GHzPassEdited) {
                                                    txtPriNetPass_5G.setText(finalWifiObjects_primary.password);
                                                }
                                            }
                                        }
                                        else{
                                            txtPriNetPass_5G.setText(finalWifiObjects_primary.password);
                                        }

                                        txtPriNetPass_5G.addTextChangedListener(lblTextWatcherPrimaryPass_5G);

                                        if(txtPriNetPass_2G.getText().toString().trim().length() >  0 ) {
                                            if(!txtPriNetPass_2G.getText().toString().trim().equals(finalWifiObjects_primary2GHz.password)) {
                                                if (!isPrimaryPassEdited) {
                                                    txtPriNetPass_2G.setText(finalWifiObjects_primary2GHz.password);
                                                }
                                            }
                                        }
                                        else{
                                            txtPriNetPass_2G.setText(finalWifiObjects_primary2GHz.password);
                                        }

                                        txtPriNetPass_2G.addTextChangedListener(lblTextWatcherPrimaryPass_2G);

                                    }

                                } else {
                                    // After a band steering tap only the 5 GHz name is merged, and
                                    // only when a 5 GHz network exists; the 2.4 GHz name and both
                                    // split passwords stay without watchers on this path.
                                    if(finalWifiObjects_primary!=null) {
                                        if (txtPri5GHzNetName.getText().toString().trim().length() > 0) {
                                            if (!txtPri5GHzNetName.getText().toString().trim().equals(finalWifiObjects_primary.ssid)) {
                                                if (!isPrimary5GHzNameEdited) {
                                                    txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);
                                                }
                                            }
                                        } else {
                                            txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);
                                        }
                                    }
                                    txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                }

                            } else {

                                // Offline path: fields are set straight from the response with no
                                // merge against user edits.
                                String tempName = finalWifiObjects_primary2GHz.ssid;
                                try {
                                    if (tempName.endsWith("2.4GHz")) {
                                        tempName = tempName.substring(0, tempName.length() - 7);
                                    }
                                } catch (Exception e) {

                                }
                                // Plain setText runs with the watchers removed, so no edit flag or
                                // valueChanged is raised.
                                txtPriNetName.setText(tempName);
                                txtPriNetPass.setText(finalWifiObjects_primary2GHz.password);

                                txtGuestNetName.setText(finalWifiObjects_guest.ssid);
                                txtGuestNetPass.setText(finalWifiObjects_guest.password);

                                txtPriNetName.addTextChangedListener(lblTextWatcherPrimaryName);
                                txtPriNetPass.addTextChangedListener(lblTextWatcherPrimaryPass);

                                txtGuestNetName.addTextChangedListener(lblTextWatcherGuestName);
                                txtGuestNetPass.addTextChangedListener(lblTextWatcherGuestPass);

                                try {
                                    if(finalWifiObjects_thingsPrimary2GHz!=null) {
                                        txtIotNet2GhzName.setText(finalWifiObjects_thingsPrimary2GHz.ssid);
                                        txtIotNet2GhzPass.setText(finalWifiObjects_thingsPrimary2GHz.password);
                                        txtIotNet2GhzName.addTextChangedListener(lblTextWatcherIotName_2Ghz);
                                        txtIotNet2GhzPass.addTextChangedListener(lblTextWatcherIotPass_2Ghz);
                                    }
                                } catch (Exception e) {

                                }

                                try {
                                    if(finalWifiObjects_thingsPrimary5GHz!=null) {
                                        txtIotNet5GhzName.setText(finalWifiObjects_thingsPrimary5GHz.ssid);
                                        txtIotNet5GhzPass.setText(finalWifiObjects_thingsPrimary5GHz.password);
                                        txtIotNet5GhzName.addTextChangedListener(lblTextWatcherIotName_5Ghz);
                                        txtIotNet5GhzPass.addTextChangedListener(lblTextWatcherIotPass_5Ghz);
                                    }
                                } catch (Exception e) {

                                }



                                // Offline, split mode overwrites the per-band names and passwords
                                // without looking at edit flags.
                                if (!isAutoBandButtonChanged) {
                                    if (finalWifiObjects_primary == null) {

                                        Utilities.logI("WiFi settings in WiFiSettings screen : have only Primary SSID isOffline : " + offline);

                                        lytPrimaryNetName.setVisibility(View.VISIBLE);
                                        txtPri5GHzNetName.setVisibility(View.GONE);
                                        lytPri5GHzNetName.setVisibility(View.GONE);
                                        txtPri2GHzNetName.setVisibility(View.GONE);

                                        lytPri5GHzNetPass.setVisibility(View.GONE);
                                        imgPriHelp.setVisibility(View.GONE);

                                    } else {
                                        Utilities.logI("WiFi settings in WiFiSettings screen : have 2.4 & 5.0 SSIDs isOffline : " + offline);

                                        lytPrimaryNetName.setVisibility(View.GONE);

                                        txtPri5GHzNetName.setVisibility(View.VISIBLE);
                                        lytPri5GHzNetName.setVisibility(View.VISIBLE);
                                        txtPri2GHzNetName.setVisibility(View.VISIBLE);

                                        lytPri5GHzNetPass.setVisibility(View.VISIBLE);

                                        imgPriHelp.setVisibility(View.GONE);

                                        txtPri2GHzNetName.setText(finalWifiObjects_primary2GHz.ssid);
                                        txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);

                                        txtPriNetPass_2G.setText(finalWifiObjects_primary2GHz.password);
                                        txtPriNetPass_5G.setText(finalWifiObjects_primary.password);

                                        txtPri2GHzNetName.addTextChangedListener(lblTextWatcher2GHzName);
                                        txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);

                                        txtPriNetPass_2G.addTextChangedListener(lblTextWatcherPrimaryPass_2G);
                                        txtPriNetPass_5G.addTextChangedListener(lblTextWatcherPrimaryPass_5G);
                                    }

                                } else {
                                    // After a band steering tap, offline refresh sets both band
                                    // names only when a 5 GHz network exists, and reattaches only
                                    // the 5 GHz name watcher.
                                    if (finalWifiObjects_primary != null) {
                                        txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);
                                        txtPri2GHzNetName.setText(finalWifiObjects_primary2GHz.ssid);
                                    }
                                    txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                }
                            }

                            // str_PrimaryName keeps the raw SSID with any suffix, while the
                            // combined field shows the trimmed form.
                            str_PrimaryName = finalWifiObjects_primary2GHz.ssid;
                            str_PrimaryPass = finalWifiObjects_primary2GHz.password;

                            str_GuestName = finalWifiObjects_guest.ssid;
                            str_GuestPass = finalWifiObjects_guest.password;

                            // IoT baselines keep their previous values when the matching things
                            // node is absent; the 5 GHz ones were already cleared during parsing
                            // in that case.
                            try {
                                if(finalWifiObjects_thingsPrimary2GHz!=null){
                                    str_IotNetwork_2GhzName = finalWifiObjects_thingsPrimary2GHz.ssid ;
                                    str_IotNetwork_2GhzPass = finalWifiObjects_thingsPrimary2GHz.password ;
                                }
                            }catch (Exception e){

                            }

                            try {
                                if(finalWifiObjects_thingsPrimary5GHz!=null){
                                    str_IotNetwork_5GhzName = finalWifiObjects_thingsPrimary5GHz.ssid ;
                                    str_IotNetwork_5GhzPass = finalWifiObjects_thingsPrimary5GHz.password ;
                                }
                            }catch (Exception e){

                            }

                            try {
                                if(finalWifiObjects_primary!=null){
                                    str_Primary5GHzName = finalWifiObjects_primary.ssid ;
                                    str_PrimaryPass_5G = finalWifiObjects_primary.password ;

                                }
                            }catch (Exception e){

                            }



                            String tempName = finalWifiObjects_primary2GHz.ssid;
                            try {
                                if (tempName.endsWith("2.4GHz")) {
                                    tempName = tempName.substring(0, tempName.length() - 7);
                                }
                            } catch (Exception e) {

                            }

                            // A switch is set from the response only while untapped, and its
                            // status string changes together with it; a tapped switch keeps
                            // comparing against the baseline loaded before the tap.
                            if (!isHomeNetworkButtonChanged) {
                                if (finalWifiObjects_primary2GHz.broad_cast) {
                                    str_PrimaryStatus = "on";
                                    setPrimaryOn(true);
                                } else {
                                    str_PrimaryStatus = "off";
                                    setPrimaryOn(false);
                                }
                            }


                            if (!isGuestNetworkButtonChanged) {
                                if (finalWifiObjects_guest.broad_cast) {
                                    str_GuestStatus = "on";
                                    setGuestOn(true);
                                } else {
                                    str_GuestStatus = "off";
                                    setGuestOn(false);
                                }
                            }



                            // The shared IoT broadcast switch follows the things-2.4 node only,
                            // and is left alone when that node is absent.
                            if (!isIotNetBroadCastButtonChanged) {
                                if(finalWifiObjects_thingsPrimary2GHz!=null) {
                                    if (finalWifiObjects_thingsPrimary2GHz.broad_cast) {
                                        str_IotNetBroadCastStatus = "on";
                                        setIotBroadCastOn(true);
                                    } else {
                                        str_IotNetBroadCastStatus = "off";
                                        setIotBroadCastOn(false);
                                    }
                                }
                            }

                            // Runs after the layout choice above, so the band steering value
                            // decides the final layout. callFromClick false means no prefilling,
                            // but with band steering off the software version check in
                            // setPrimary5GHzOn still runs.
                            if (!isAutoBandButtonChanged) {
                                if (final_wifi_band_steering.equals("1") || final_wifi_band_steering.equals("true")) {
                                    str_AuroBandStatus = "on";
                                    setPrimary5GHzOn(true, false);
                                } else {
                                    str_AuroBandStatus = "off";
                                    setPrimary5GHzOn(false, false);
                                }
                            }

                            // Listeners are attached here, so these views stay inert until a
                            // response has been applied; each refresh replaces them with new
                            // OnClick instances.
                            lblSave.setOnClickListener(new OnClick());
                            imgBroadcastSsidSwitch.setOnClickListener(new OnClick());
                            imgGuestNetSwitch.setOnClickListener(new OnClick());
                            imgAutoBandSwitch.setOnClickListener(new OnClick());
                            imgGuestNetSwitchDisable.setOnClickListener(new OnClick());


                            // With nothing changed the save label is dimmed to light orange; a
                            // pending edit keeps it orange.
                            if (!valueChanged) {
                                valueChanged = false;
                                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                            }
                        }
                    });
                } else {
                    // device not reachable switches to the offline screen straight from the
                    // calling thread; any other message is posted as an alert. Both set the
                    // dashboard API flag.
                    if (jsonObj.has("message")) {

                        final String message = jsonObj.getString("message");

                        if (message.equals("device not reachable")) {
                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        } else {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                    Utilities.showAlert(thisActivity, message);
                                }
                            });
                        }
                    }
                }
            } else {
                // A response without status shows status_not_found.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                    }
                });
            }


        } catch (Exception e) {
            // Any exception before the final post ends up here and leaves the screen as it was.
            Utilities.logI("Error in processing the WifiSettings data : " + e.getLocalizedMessage());
        }
    }

    /**
     * Compares the Wi-Fi values on screen with the loaded ones; shows an alert when nothing
     * changed, otherwise passes on to checkWifiSettings.
     */
    void saveWifiSettings(boolean isBackCall) {

        // All fields are read trimmed; the IoT values are read even when the IoT section is
        // hidden.
        String primaryName = "";
        primaryName = txtPriNetName.getText().toString().trim();
        String guestName = "";
        guestName = txtGuestNetName.getText().toString().trim();

        String primaryPass = "";
        primaryPass = txtPriNetPass.getText().toString().trim();

        String guestPass = "";
        guestPass = txtGuestNetPass.getText().toString().trim();

        String primary5GName = "";
        primary5GName = txtPri5GHzNetName.getText().toString().trim();

        String primary5GPAss = "";
        primary5GPAss = txtPriNetPass_5G.getText().toString().trim();

        String st_IotNet2GhzName = txtIotNet2GhzName.getText().toString().trim();

        String st_IotNet2GhzPass = txtIotNet2GhzPass.getText().toString().trim();

        String st_IotNet5GhzName = txtIotNet5GhzName.getText().toString().trim();

        String st_IotNet5GhzPass = txtIotNet5GhzPass.getText().toString().trim();

        // In split mode the 2.4 GHz fields stand in for the primary ones.
        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
            primaryName = txtPri2GHzNetName.getText().toString().trim();

            primaryPass = txtPriNetPass_2G.getText().toString().trim();
        }

        // 5 GHz values are cleared while band steering is on; only the steering-off branch below
        // compares them.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("on")) {
            primary5GName = "";
            primary5GPAss = "";
        }

        radioButtonWPA3.isChecked();

        // On a primary screen with the channel row showing, a label still containing Select blocks
        // saving with an alert.
        if (ll_primaryNetworkMainLayout.getVisibility() == View.VISIBLE && ll_2G_channel_selection.getVisibility() == View.VISIBLE) {
            String str_2G_channel = lbl_2G_channel_selection.getText().toString().trim();
            if (str_2G_channel.contains("Select")) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_the_2_4ghz_channel));
                return;
            }
        }
        // Four independent branches, chosen by the band steering tag and by which enable switch is
        // shown: primary with steering on, primary with steering off, guest, IoT. Each alerts
        // no_chnages_applied when its values match the baselines, otherwise it calls
        // checkWifiSettings. When both enable switches are shown, none runs.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("on") && !imgGuestNetSwitchDisable.isShown() && !imgIotNetSwitchDisable.isShown()) {
            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim()) && str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) && str_PrimaryName.equals(primaryName) &&
                    str_PrimaryPass.equals(primaryPass) && str_GuestName.equals(guestName) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                    str_GuestPass.equals(guestPass) && TextUtils.equals(init_str_2G_channel_selection, str_2G_channel_selection)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }

        // The steering-off branch also compares the 5 GHz name and password with their baselines.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("off") && !imgGuestNetSwitchDisable.isShown() && !imgIotNetSwitchDisable.isShown()) {
            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim()) && str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) && str_PrimaryName.equals(primaryName) &&
                    str_PrimaryPass.equals(primaryPass) && str_Primary5GHzName.equals(primary5GName) && str_PrimaryPass_5G.equals(primary5GPAss) && str_GuestName.equals(guestName) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                    str_GuestPass.equals(guestPass) && TextUtils.equals(init_str_2G_channel_selection, str_2G_channel_selection)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }

        // The guest branch also needs a loaded guest_enable status; without one this branch is
        // skipped.
        if (!TextUtils.isEmpty(str_GuestDisableStatus) && imgGuestNetSwitchDisable.isShown() && !imgIotNetSwitchDisable.isShown()) {
            if (str_GuestDisableStatus.equals(imgGuestNetSwitchDisable.getTag().toString().trim()) && str_GuestName.equals(guestName) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                    str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) && str_GuestPass.equals(guestPass)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }

        // The IoT branch needs a loaded IoT enable status and compares both bands and the
        // broadcast switch.
        if (!TextUtils.isEmpty(str_IotNetDisableStatus) && imgIotNetSwitchDisable.isShown() && !imgGuestNetSwitchDisable.isShown()) {
            if (str_IotNetDisableStatus.equals(imgIotNetSwitchDisable.getTag().toString().trim()) && str_IotNetwork_2GhzName.equals(st_IotNet2GhzName) && str_IotNetwork_2GhzPass.equals(st_IotNet2GhzPass) &&
                    str_IotNetwork_5GhzName.equals(st_IotNet5GhzName) && str_IotNetwork_5GhzPass.equals(st_IotNet5GhzPass) && str_IotNetBroadCastStatus.equals(imgIotNetBroadCastSwitch.getTag().toString().trim())) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }
    }

    // Validates the entered network names and passwords (empty, too short, too long, duplicate
    // names across primary, guest and IoT networks), then saves or handles a band steering change.
    void checkWifiSettings(boolean isThisOn) {

        // Values are trimmed before validation, so outer spaces never count toward a length; e.g.
        // " ab " counts as two characters.
        String primarySSIDValue = txtPriNetName.getText().toString().trim();
        String guestNetValue = txtGuestNetName.getText().toString().trim();
        String primaryPassValue = txtPriNetPass.getText().toString().trim();
        String guestPassValue = txtGuestNetPass.getText().toString().trim();
        String primarySSID5GValue = txtPri5GHzNetName.getText().toString().trim();
        String primaryPass5GValue = txtPriNetPass_5G.getText().toString().trim();


        String iot2GhzSSIDValue = txtIotNet2GhzName.getText().toString().trim();
        String iot2GhzPassValue = txtIotNet2GhzPass.getText().toString().trim();
        String iot5GhzSSIDValue = txtIotNet5GhzName.getText().toString().trim();
        String iot5GhzPassValue = txtIotNet5GhzPass.getText().toString().trim();



        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
            //separate 2.4 GHz primary fields are shown
            primarySSIDValue = txtPri2GHzNetName.getText().toString().trim();
            primaryPassValue = txtPriNetPass_2G.getText().toString().trim();

        }

    /*
    if Pri2ghz visible is ON that mean have 5g as well for the gryphon in that case  have to validate 5g as well (pri wifi2.4 shuld not be same as wifi 5g)
    same case for the iot network also
     */
        int wifi5gVisibility = txtPri5GHzNetName.getVisibility();
        int isIotNetVisible = ll_IotNetworkMainLayout.getVisibility();

        Utilities.logE("WiFi settings - isIotNetVisible " + isIotNetVisible);


        // One if/else-if chain, so only the first failing rule alerts. Primary rules apply while
        // the guest enable switch is hidden, guest rules while it is shown, IoT rules while the
        // IoT switch tag is on.
        if (primarySSIDValue.length() == 0 && !imgGuestNetSwitchDisable.isShown()) {
            //if the 5 GHz field is hidden there is a single primary network
            if (wifi5gVisibility == View.GONE) {
                // wifi5gVisibility GONE means a combined primary network, giving the messages
                // without a band; VISIBLE gives the 2.4 GHz wording.
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDEmpty));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDEmpty));
            }

        } else if (primarySSIDValue.length() < 2 && !imgGuestNetSwitchDisable.isShown()) {
            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDValidation));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDValidation));
            }

        } else if (str_PrimaryName.length() > 28 && primarySSIDValue.length() > 32 && wifi5gVisibility == View.GONE
                && !imgGuestNetSwitchDisable.isShown()) {
            //SSID from the API is longer than 28, up to 32 allowed
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDLength32ExceedValidation));

        } else if (str_PrimaryName.length() > 28 && primarySSIDValue.length() > 28 && wifi5gVisibility == View.VISIBLE
                && !imgGuestNetSwitchDisable.isShown()) {
            //SSID from the API is longer than 28, 2.4ghz network still limited to 28

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDLengthExceedValidation));

        } else if (str_PrimaryName.length() <= 28 && primarySSIDValue.length() > 28 && !imgGuestNetSwitchDisable.isShown()) {
            // Reached when the loaded name had at most 28 characters and the typed one has more.
            // The 32-character allowance above applies only when the loaded name was already
            // longer than 28 and the primary is combined. E.g. loaded 30, typed 31, combined:
            // accepted; loaded 20, typed 29: rejected here.
            if (wifi5gVisibility == View.GONE) {
                //single primary network
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimarySSIDLengthExceedValidation));
            } else {
                //2.4ghz primary network
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary2GHzSSIDLengthExceedValidation));

            }
        } else if (primaryPassValue.length() == 0 && !imgGuestNetSwitchDisable.isShown()) {
            //primaryPassValue means for 2.4ghz
            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty));

            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty_2G));
            }

        } else if (primaryPassValue.length() < 8 && !imgGuestNetSwitchDisable.isShown()) {

            // Passwords need at least 8 characters after trimming.
            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation));

            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation_2G));

            }

        } else if (str_PrimaryPass.length() > 60 && primaryPassValue.length() > 64 && !imgGuestNetSwitchDisable.isShown()) {

            // The upper limit follows the loaded password: 64 when it was longer than 60,
            // otherwise 60. E.g. loaded 62, typed 63: accepted; loaded 40, typed 61: rejected.
            if (wifi5gVisibility == View.GONE) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation_2G));
            }
        } else if (str_PrimaryPass.length() <= 60 && primaryPassValue.length() > 60 && !imgGuestNetSwitchDisable.isShown()) {

            if (wifi5gVisibility == View.GONE) {

                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation_2G));
            }

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.length() == 0 && !imgGuestNetSwitchDisable.isShown()) {
            // 5 GHz rules apply only in split mode; the 5 GHz name limit is a fixed 28.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDEmpty));

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.length() < 2 && !imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDValidation));

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.length() > 28 && !imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimary5GHzSSIDLengthExceedValidation));


        } else if (wifi5gVisibility == View.VISIBLE && primaryPass5GValue.length() == 0 && !imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordEmpty_5G));

        } else if (wifi5gVisibility == View.VISIBLE && primaryPass5GValue.length() < 8 && !imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation_5G));

        } else if (wifi5gVisibility == View.VISIBLE && str_PrimaryPass_5G.length() > 60 && primaryPass5GValue.length() > 64 && !imgGuestNetSwitchDisable.isShown()) {
            // The 5 GHz password uses the same 60 or 64 rule, with str_PrimaryPass_5G as its
            // baseline.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation_5G));

        } else if (wifi5gVisibility == View.VISIBLE && str_PrimaryPass_5G.length() <= 60 && primaryPass5GValue.length() > 60 && !imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation_5G));
        } else if (guestNetValue.length() == 0 && imgGuestNetSwitchDisable.isShown()) {
            // Guest rules mirror the primary ones, with the guest baselines deciding between 28
            // and 32 and between 60 and 64.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDEmpty));

        } else if (guestNetValue.length() < 2 && imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDValidation));

        } else if (str_GuestName.length() > 28 && guestNetValue.length() > 32 && imgGuestNetSwitchDisable.isShown()) {
            //SSID from the API is longer than 28, up to 32 allowed
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDLength32ExceedValidation));

        } else if (str_GuestName.length() <= 28 && guestNetValue.length() > 28 && imgGuestNetSwitchDisable.isShown()) {
            //SSID from the API is at most 28, limit stays 28

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestSSIDLengthExceedValidation));

        } else if (guestPassValue.length() == 0 && imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordEmpty));

        } else if (guestPassValue.length() < 8 && imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordValidation));

        } else if (str_GuestPass.length() > 60 && guestPassValue.length() > 64 && imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordLength64ExceedValidation));

        } else if (str_GuestPass.length() <= 60 && guestPassValue.length() > 60 && imgGuestNetSwitchDisable.isShown()) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiGuestPasswordLengthExceedValidation));
        } else if (iot2GhzSSIDValue.length() == 0 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            // IoT rules use fixed limits for both bands: names of 2 to 28 characters, passwords of
            // 8 to 60, whatever was loaded.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzSSIDEmpty));

        } else if (iot2GhzSSIDValue.length() < 2 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzSSIDValidation));

        } else if (iot2GhzSSIDValue.length() > 28 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzSSIDLength32ExceedValidation));

        } else if (iot2GhzPassValue.length() == 0 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzPasswordEmpty));

        } else if (iot2GhzPassValue.length() < 8 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzPasswordValidation));

        } else if (iot2GhzPassValue.length() > 60 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot2GhzPasswordLengthExceedValidation));

        } else if (iot5GhzSSIDValue.length() == 0 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzSSIDEmpty));

        } else if (iot5GhzSSIDValue.length() < 2 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzSSIDValidation));

        } else if (iot5GhzSSIDValue.length() > 28 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzSSIDLength32ExceedValidation));

        } else if (iot5GhzPassValue.length() == 0 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzPasswordEmpty));

        } else if (iot5GhzPassValue.length() < 8 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzPasswordValidation));

        } else if (iot5GhzPassValue.length() > 60 && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiIot5GhzPasswordLengthExceedValidation));

        } else if (primarySSIDValue.equals(guestNetValue)) {

            // Duplicate checks compare exact trimmed strings, so Home and home differ. This
            // primary and guest check has no switch condition and applies on every screen.
            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_guest_networks));

            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_guest_networks));

            }

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.equals(guestNetValue)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_guest_networks));

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.equals(primarySSIDValue) && !imgGuestNetSwitchDisable.isShown()) {
            // Identical 2.4 and 5 GHz primary names are rejected only while the guest switch is
            // hidden.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_primary5GHz_networks));

        } else if (primarySSIDValue.equals(iot2GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_iot_networks));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_iot_networks));
            }

        } else if (primarySSID5GValue.equals(iot2GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") && wifi5gVisibility == View.VISIBLE) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_iot_networks));


        } else if (guestNetValue.equals(iot2GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            // Guest against IoT names is checked only while the IoT switch tag is on.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_guest_and_iot_networks));

        } else if (primarySSIDValue.equals(iot5GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_5ghz_iot_networks));
            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_5ghz_iot_networks));
            }

        } else if (primarySSID5GValue.equals(iot5GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") && wifi5gVisibility == View.VISIBLE) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_5ghz_iot_networks));

        } else if (guestNetValue.equals(iot5GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_guest_and_5ghz_iot_networks));

        } else if (iot2GhzSSIDValue.equals(iot5GhzSSIDValue) && imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") && isIotNetVisible == View.VISIBLE && ll_IotNetworkMainLayout.getVisibility() == View.VISIBLE) {

            // The two IoT bands must differ while the IoT section is visible and enabled.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_iot_2ghz_and_5ghz_networks));


        } else {

            // All rules passed: WPA3 checked gives 1, otherwise 0, compared with the loaded code
            // together with the band steering tag.
            boolean isWPA3Selected = radioButtonWPA3.isChecked();
            int wifiSecurity;

            if (isWPA3Selected) {
                wifiSecurity = 1;
            } else {
                wifiSecurity = 0;
            }

            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim()) && str_wifi_security == wifiSecurity) {
                //band steering and security unchanged, save directly
                WiFiSaveAPI();
            } else {
                //band steering or security changed
                if (isThisOn) {
                    // isThisOn true (a user save) sends a band steering or security change to the
                    // confirmation flow; false means a dialog already confirmed it, so the upload
                    // runs.
                    actionBandSteeringChanged(false);

                } else {
                    WiFiSaveAPI();

                }

            }

        }

    }

    /**
     * Runs two tasks in order on one background thread: the first posts the saving panel and hides
     * save and back, the second uploads. The JSON is built on the calling thread before
     * submission, so it reflects the fields at the moment of the call.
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
        // Adding an empty string turns the JSONObject into its text form, the form the task sends.
        executor.submit(new WriteWifiSettingsTask(formWifiSettingsJsonToUpload() +""));
        executor.shutdown();

    }

    /**
     * After a save or a settings broadcast: at 10 seconds the restarting text is shown, at 45
     * seconds the screen is restored and back is clicked. Each repeating task has a one-shot
     * cancel at the same delay on its scheduler, which stops it from repeating.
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
        // Cancelling and shutting down lets the scheduler's thread end.
        schedulerOne.schedule(new Runnable() {
            public void run() {
                beepHandler.cancel(true);
                schedulerOne.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);


        // A separate scheduler runs the 45 second step that brings the screen back.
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


                        // valueChanged has been cleared by both callers, so this click pops the
                        // fragment without asking.
                        frmBackArrow.performClick();
                    }
                });

            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);
        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);

    }

    /**
     * Builds the wifi_settings object from the current fields and switch tags. The primary part is
     * one primary-network entry when the 5 GHz name row is hidden, or primary-2.4 plus primary-5.0
     * when shown; guest, things-2.4 and things-5.0 are always included. Band steering is added
     * only from version 2005500 on, and 5g_band_selection only when one was loaded.
     */
    JSONObject formWifiSettingsJsonToUpload() {

        JSONObject jsonObject = new JSONObject();

        // The software version decides, in both branches, whether band steering is sent.
        int int_sw_version = 0;
        // A version that does not parse stays 0, which leaves band steering out.
        try {
            int_sw_version = Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", ""));
        } catch (NumberFormatException nfe) {
            Utilities.logErrors("WiFi settings screen - software version not numeric : " + nfe.getLocalizedMessage());
        }
        Utilities.logI("int_sw_verion wifi_band_steering : " + int_sw_version);

        // Combined mode: the combined name and password fields supply the primary entry.
        if (lytPri5GHzNetName.getVisibility() == View.GONE) {
            try {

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
                jsonObject_multi_ssid.put("password", txtPriNetPass.getText().toString().trim());

                // Broadcast values are JSON booleans, taken from tags compared ignoring case.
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

                // Both IoT entries are sent even when the IoT section is hidden or disabled.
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
                // On a JSON error the returned object holds the entries added before it; any other
                // Throwable is ignored the same way.
                e.printStackTrace();
                Utilities.logErrors("while generating the WIFi Json for saving the WiFi settings");
            } catch (Throwable e) {
            }
        } else {
            // Split mode: the 2.4 GHz and 5 GHz fields supply separate entries.
            try {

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

                // The 2.4 GHz entry uses the split fields, not the combined ones.
                JSONObject jsonObject_2_4_network = new JSONObject();
                jsonObject_2_4_network.put("ssid", txtPri2GHzNetName.getText().toString().trim());
                jsonObject_2_4_network.put("password", txtPriNetPass_2G.getText().toString().trim());

                if (imgBroadcastSsidSwitch.getTag().toString().trim().equalsIgnoreCase("on")) {
                    jsonObject_2_4_network.put("broad_cast", true);
                } else {
                    jsonObject_2_4_network.put("broad_cast", false);
                }

                jsonObject.put("primary-2.4", jsonObject_2_4_network);


                // The 5 GHz entry takes broad_cast from the same primary switch as the 2.4 GHz
                // one.
                JSONObject jsonObject_5_0_network = new JSONObject();
                jsonObject_5_0_network.put("ssid", txtPri5GHzNetName.getText().toString().trim());
                jsonObject_5_0_network.put("password", txtPriNetPass_5G.getText().toString().trim());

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
     * Enables or disables every editable field and switch at once; the radios have their
     * clickability changed instead of their enabled state.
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
     * Guest subset of the method above: name, password and broadcast switch only.
     */
    void setGuestWiFiFeildsEnableDisable(boolean isEnable) {
        txtGuestNetName.setEnabled(isEnable);
        txtGuestNetPass.setEnabled(isEnable);
        imgGuestNetSwitch.setEnabled(isEnable);
    }

    /**
     * Shows the security row only when WPA3 is supported and the screen was not opened for one
     * section; any of the three arguments true hides it.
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
                // This override runs after the visibility chosen from isShow, so it always wins.
                if (isShowGuestNetLayout || isShowPriNetLayout || isShowIotNetworkLayout) {
                    ll_securityHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The guest enable row and the section title change together: enable support shows the row
     * with the guest_network_enable title.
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

    /**
     * Shows or hides the IoT enable row, which in turn decides where the upload reads
     * iot_network_enable from.
     */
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
     * Checks the matching radio and stores the code as the baseline: 1 selects WPA3; 0 and any
     * other value select WPA2 and store 0, so e.g. 2 is treated as WPA2.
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
     * Opens the channel wheel on two_g_channel_list, preselecting the label's current text. A pick
     * sets the label and str_2G_channel_selection and marks the screen changed.
     */
    public void open2GChannelPickerDialog(final String timeDialog, final int wheelView_number) {

        new ChannelListPopWin.Builder(thisActivity, new ChannelListPopWin.OnTimePickedListener() {

            @Override
            public void onTimePickCompleted(int flag) {

                try {
                    // The pick is an index into two_g_channel_list; an out-of-range index throws
                    // and is ignored, leaving label and selection unchanged.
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

    /**
     * Handles WiFiSettings broadcasts. A type extra of WiFiSettings shows the restarting panel and
     * runs the restart timer, which ends by clicking back; any other type reloads from the server
     * behind a refreshing message.
     */
    class GryphonWiFiSettingsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type="";
            try {
               type  = intent.getStringExtra("type");
            } catch (Exception ex){}
            //reload the info
            Utilities.logI("Broadcast received for WiFi settings changed WiFiFragment type: "+type);
            // Comparing from the literal means a missing extra (null) simply takes the reload
            // branch.
            if("WiFiSettings".equals(type)) {
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        // valueChanged is cleared before the timer so its closing back click
                        // leaves at once.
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
                        loadWifiSettingsTimer();
                    }
                });
                service.shutdown();
            } else {
                // Three tasks run in order on one thread: show the message, fetch and apply, then
                // clear valueChanged and hide the message. After a refresh, earlier edits no
                // longer make back ask to save.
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
     * After a successful upload, rewrites the cached response so the next start shows the saved
     * values. It reads the cached row and, only if one exists with status ok, updates it from the
     * current fields and stores it again.
     */
    class saveWifiSettingsOfflineDataTask implements Runnable{

        String wifi_settings="";

        public saveWifiSettingsOfflineDataTask(String wifi_settings){
            this.wifi_settings = wifi_settings;
        }

        String strResponse = "";

        @Override
        public void run() {
            // A failure in reading or parsing is logged and leaves the cache untouched.
            try {
                String wifi_settings_api = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache"
                            + " where unique_id = '" + wifi_settings_api + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // The count is taken before the cursor is closed, and used again after closing.
                int rowCount = cursor.getCount();
                if(rowCount>0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                }
                cursor.close();
                if(rowCount>0) {


                    JSONObject jsonResponse = new JSONObject(strResponse);
                    if (jsonResponse.has("status") && jsonResponse.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject jsonDataResp = jsonResponse.getJSONObject("data");
                        // The argument is the uploaded wifi_settings text. Empty text builds a new
                        // wifi_settings object from the fields and puts it at the top level of the
                        // response; any other text puts a freshly built upload object under data.
                        // Text from formWifiSettingsJsonToUpload is at least {}, so it takes the
                        // second path.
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
                                    wifiSettingsJson.put("wifi_security", "" + (radioButtonWPA2.isChecked() ? 0 : (radioButtonWPA3.isChecked() ? 1 : 0)));
                                } catch (Exception ex){}
                                // guest_enable is written only while the guest enable row is
                                // visible.
                                if(rlGuestSSIDEnable.getVisibility()==View.VISIBLE) {
                                    wifiSettingsJson.put("guest_enable",""+(imgGuestNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on")?1:0));
                                }
                                // Also updates the stored 5 GHz SSID preference: empty in combined
                                // mode, the 5 GHz name in split mode.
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
                            // The upload object is rebuilt from the fields rather than parsed from
                            // the argument.
                            jsonDataResp.put("wifi_settings",formWifiSettingsJsonToUpload());
                        }
                        try {
                            // Security and enable flags go into data as strings, under the keys
                            // processWifiJson reads back with getInt.
                            if (ll_securityHeader.getVisibility() == View.VISIBLE || isWpa3Supported) {
                                jsonDataResp.put("wifi_security", "" + (radioButtonWPA2.isChecked() ? 0 : (radioButtonWPA3.isChecked() ? 1 : 0)));
                            }
                        } catch (Exception ex){
                            Utilities.logI("saveWifiSettingsOfflineDataTask wifi_security  "+ex.getLocalizedMessage());
                        }
                        try {
                            if (rlGuestSSIDEnable.getVisibility() == View.VISIBLE) {
                                jsonDataResp.put("guest_enable", "" + (imgGuestNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0));
                            }
                        } catch (Exception ex){
                            Utilities.logI("saveWifiSettingsOfflineDataTask guest_enable  "+ex.getLocalizedMessage());
                        }
                        try {
                            if (ll_2G_channel_selection.getVisibility() == View.VISIBLE) {
                                // The channel object is edited in place, so the cache and the
                                // field share the chosen channel.
                                jsonChannelsList.getJSONObject("2.4GH").put("current_channel", str_2G_channel_selection);
                                jsonDataResp.put("channel_selection", jsonChannelsList);
                            }
                        } catch (Exception ex){}
                            try {
                            if (rlIotSSIDEnable.getVisibility() == View.VISIBLE) {
                                jsonDataResp.put("iot_network_enable", "" + (imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0));
                            }
                        } catch (Exception ex){
                            Utilities.logI("saveWifiSettingsOfflineDataTask iot_network_enable  "+ex.getLocalizedMessage());
                        }
                        Utilities.logEwithoutLogStore("wifi_settings offline storing after save");
                        // CONFLICT_REPLACE replaces a row that clashes on a unique constraint
                        // instead of failing.
                        ContentValues args = new ContentValues();
                        args.put("unique_id", wifi_settings_api);
                        args.put("data", "" + jsonResponse);
                        args.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, args, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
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

    /**
     * Fetches the settings with a GET for the stored device ID, applies them through
     * processWifiJson with offline false, then caches the raw response. A non-ok status shows its
     * message, or the offline screen for device not reachable, only while the fragment is added.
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
                // URL is the server base, the settings API path and the device ID, joined by a
                // slash.
                url = BASE_URL + GET_DETAIL_API + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Timeouts are 20 here, against 30 for the save request.
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");
                // Cancellation is checked once, just before the request; a request already sent
                // runs to the end.
                if (cancelTask) {
                    return;
                }

                strResponse = okHttpHelper.execute();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request shows requestTimedOut only while Utilities.is_Internet_status
                // is true.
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
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    if (status.equalsIgnoreCase("ok")) {
                        // Applied before caching, so the cache holds the response that was just
                        // shown.
                        processWifiJson(strResponse,false);
                        ContentValues values = new ContentValues();
                        values.put("unique_id", cacheKey);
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // isAdded keeps the alert from appearing after the fragment has left its
                        // activity.
                        if (isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
     * Reads the cached response for the settings API and applies it with offline true. With no
     * cached row it shows the loading label and hides the settings and save label; any exception
     * shows requestTimedOut.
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
                final Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = " + "'" + GET_DETAIL_API + "'", null);
                    // A cancel flagged before this point closes the cursor and returns; the
                    // finally still ends the transaction, without marking it successful.
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is used.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.close();
                    processWifiJson(strResponse,true);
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
     * Sends a PUT carrying wifi_settings plus optional wifi_security, guest_enable,
     * iot_network_enable and channel_selection parameters, chosen by which rows are visible. On ok
     * it caches the saved state, clears valueChanged, stores the SSIDs in preferences and starts
     * the restart timer; other results except custom_error_code restore the screen and alert.
     */
    class WriteWifiSettingsTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        String wifi_settings = "";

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
                // The settings JSON travels as one form field named wifi_settings.
                parameters.add(new FormDataModel("wifi_settings", wifi_settings));

                // Security code 1 only when WPA3 is checked and WPA2 is not.
                if (ll_securityHeader.getVisibility() == View.VISIBLE || isWpa3Supported) {
                    int wifi_security = 0;
                    if (!radioButtonWPA2.isChecked() && radioButtonWPA3.isChecked()) {
                        wifi_security = 1;
                    }
                    parameters.add(new FormDataModel("wifi_security", "" + wifi_security));
                }

                // guest_enable is sent only while the guest enable row is visible, as 1 for on and
                // 0 otherwise.
                if (rlGuestSSIDEnable.getVisibility() == View.VISIBLE) {
                    int guest_enable = imgGuestNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0;
                    parameters.add(new FormDataModel("guest_enable", "" + guest_enable));
                }
                // The IoT flag comes from the switch when its row shows; otherwise the loaded
                // value is resent unless it is -1, so a known state is not dropped.
                if (rlIotSSIDEnable.getVisibility() == View.VISIBLE) {
                    int iot_network_enable = imgIotNetSwitchDisable.getTag().toString().trim().equalsIgnoreCase("on") ? 1 : 0;
                    parameters.add(new FormDataModel("iot_network_enable", "" + iot_network_enable));
                } else if (WifiSettingsFragment.this.iot_network_enable != -1) {
                    parameters.add(new FormDataModel("iot_network_enable", "" + WifiSettingsFragment.this.iot_network_enable));
                }

                if (ll_2G_channel_selection.getVisibility() == View.VISIBLE) {
                    // getJSONObject throws if 2.4GH is missing, ending in the catch below with
                    // requestTimedOut.
                    jsonChannelsList.getJSONObject("2.4GH").put("current_channel", str_2G_channel_selection);
                    parameters.add(new FormDataModel("channel_selection", jsonChannelsList));
                }

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                // The body is multipart form data sent with PUT and 30 second timeouts.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    // Status must be exactly ok here, while the fetch accepts any case.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ExecutorService service = Executors.newSingleThreadExecutor();
                                // The cache rewrite runs on its own single-thread executor.
                                service.submit(new saveWifiSettingsOfflineDataTask(wifi_settings));
                                service.shutdown();
                                valueChanged = false;
                                // Preferences take the combined primary name, the guest name and
                                // both IoT names from the fields.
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

                        // Any other status restores the form and back arrow before alerting, so
                        // the user can edit and retry.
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
                                } else
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });

                    }
                } else {

                    // A response without status restores the form and shows status_not_found.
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
                // Network or JSON failure restores the form and shows requestTimedOut.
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
     * One listener class shared by all clickable views, dispatching on the view id; ids without a
     * case do nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The popup text depends on the current switch: on shows the text about disabling
                // band steering, off the text about enabling it.
                case R.id.imgBansSteeringInfo:
                    llBandSteeringScreen.setVisibility(View.VISIBLE);
                    if (imgAutoBandSwitch.getTag().toString().equals("on"))
                        ((HomeActivity) thisActivity).showPopup((View) v.getParent(), thisActivity.getResources().getString(R.string.disabling_the_auto_band_steering_allows_the_user_to_manually_select));
                    else
                        ((HomeActivity) thisActivity).showPopup((View) v.getParent(), thisActivity.getResources().getString(R.string.enabling_Auto_Band_Steering_allows_Gryphon_to_connect_devices_automatically));
                    break;
                case R.id.llBandSteeringScreen:
                    llBandSteeringScreen.setVisibility(View.GONE);
                    break;
                case R.id.imgBroadcastSsidSwitch:
                    // Each switch case raises its flag, sets valueChanged, colours the save label
                    // and flips the switch through its setter; the tag test here is case-sensitive
                    // and untrimmed.
                    isHomeNetworkButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgBroadcastSsidSwitch.getTag().toString().equals("on")) {
                        setPrimaryOn(false);
                    } else {
                        setPrimaryOn(true);
                    }
                    break;
                case R.id.imgGuestNetSwitch:
                    isGuestNetworkButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgGuestNetSwitch.getTag().toString().equals("on")) {
                        setGuestOn(false);
                    } else {
                        setGuestOn(true);
                    }
                    break;

                // Turning guest enable off hides the guest fields too, through setGuestOnDisable.
                case R.id.imgGuestNetSwitchDisable:
                    isGuestNetworkButtonDisabeChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgGuestNetSwitchDisable.getTag().toString().equals("on")) {
                        setGuestOnDisable(0);
                    } else {
                        setGuestOnDisable(1);
                    }
                    break;
                // callFromClick true makes setPrimary5GHzOn prefill the fields of the mode being
                // entered.
                case R.id.imgAutoBandSwitch:
                    isAutoBandButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgAutoBandSwitch.getTag().toString().equals("on"))
                        setPrimary5GHzOn(false, true);
                    else
                        setPrimary5GHzOn(true, true);
                    break;
                case R.id.imgIotNetBroadCastSwitch:
                    isIotNetBroadCastButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgIotNetBroadCastSwitch.getTag().toString().equals("on"))
                        setIotBroadCastOn(false);
                    else
                        setIotBroadCastOn(true);

                    break;
                // Turning IoT enable off hides the IoT fields too, through setIotOnDisable.
                case R.id.imgIotNetSwitchDisable:
                    isIotNetButtonDisableChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgIotNetSwitchDisable.getTag().toString().equals("on"))
                        setIotOnDisable(0);
                    else
                        setIotOnDisable(1);
                    break;
                // Eye icons swap between masked and plain text; the field's tag, not the icon,
                // holds the state. Plain text uses akrobat_regular, masked text font_bold.
                case R.id.imgPrimaryPassword:
                    try {
                        if (txtPriNetPass.getTag().equals("password")) {
                            txtPriNetPass.setTag("text");
                            imgPrimaryPassword.setImageResource(R.drawable.password_hide);
                            txtPriNetPass.setTransformationMethod(null);
                            txtPriNetPass.setTypeface(akrobat_regular);
                        } else {
                            txtPriNetPass.setTag("password");
                            imgPrimaryPassword.setImageResource(R.drawable.password_show);
                            txtPriNetPass.setTransformationMethod(new PasswordTransformationMethod());
                            txtPriNetPass.setTypeface(font_bold);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case R.id.imgPrimaryPassword_5G:
                    try {
                        if (txtPriNetPass_5G.getTag().equals("password")) {
                            txtPriNetPass_5G.setTag("text");
                            imgPrimaryPassword_5G.setImageResource(R.drawable.password_hide);
                            txtPriNetPass_5G.setTransformationMethod(null);
                            txtPriNetPass_5G.setTypeface(akrobat_regular);
                        } else {
                            txtPriNetPass_5G.setTag("password");
                            imgPrimaryPassword_5G.setImageResource(R.drawable.password_show);
                            txtPriNetPass_5G.setTransformationMethod(new PasswordTransformationMethod());
                            txtPriNetPass_5G.setTypeface(font_bold);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case R.id.imgPrimaryPassword_2G:
                    try {
                        if (txtPriNetPass_2G.getTag().equals("password")) {
                            txtPriNetPass_2G.setTag("text");
                            imgPrimaryPassword_2G.setImageResource(R.drawable.password_hide);
                            txtPriNetPass_2G.setTransformationMethod(null);
                            txtPriNetPass_2G.setTypeface(akrobat_regular);
                        } else {
                            txtPriNetPass_2G.setTag("password");
                            imgPrimaryPassword_2G.setImageResource(R.drawable.password_show);
                            txtPriNetPass_2G.setTransformationMethod(new PasswordTransformationMethod());
                            txtPriNetPass_2G.setTypeface(font_bold);
                        }
                    } catch (Exception e) {

                    }
                    break;

                case R.id.imgGuestPassword:
                    try {
                        if (txtGuestNetPass.getTag().equals("password")) {
                            txtGuestNetPass.setTag("text");
                            imgGuestPassword.setImageResource(R.drawable.password_hide);
                            txtGuestNetPass.setTransformationMethod(null);
                            txtGuestNetPass.setTypeface(akrobat_regular);
                        } else {
                            txtGuestNetPass.setTag("password");
                            imgGuestPassword.setImageResource(R.drawable.password_show);
                            txtGuestNetPass.setTransformationMethod(new PasswordTransformationMethod());
                            txtGuestNetPass.setTypeface(font_bold);
                        }
                    } catch (Exception e) {

                    }
                    break;

                case R.id.imgIot2GhzPassword:
                    try {
                        if (txtIotNet2GhzPass.getTag().equals("password")) {
                            txtIotNet2GhzPass.setTag("text");
                            imgIot2GhzPassword.setImageResource(R.drawable.password_hide);
                            txtIotNet2GhzPass.setTransformationMethod(null);
                            txtIotNet2GhzPass.setTypeface(akrobat_regular);
                        } else {
                            txtIotNet2GhzPass.setTag("password");
                            imgIot2GhzPassword.setImageResource(R.drawable.password_show);
                            txtIotNet2GhzPass.setTransformationMethod(new PasswordTransformationMethod());
                            txtIotNet2GhzPass.setTypeface(font_bold);
                        }
                    } catch (Exception e) {

                    }
                    break;

                case R.id.imgIot5GhzPassword:
                    try {
                        if (txtIotNet5GhzPass.getTag().equals("password")) {
                            txtIotNet5GhzPass.setTag("text");
                            imgIot5GhzPassword.setImageResource(R.drawable.password_hide);
                            txtIotNet5GhzPass.setTransformationMethod(null);
                            txtIotNet5GhzPass.setTypeface(akrobat_regular);
                        } else {
                            txtIotNet5GhzPass.setTag("password");
                            imgIot5GhzPassword.setImageResource(R.drawable.password_show);
                            txtIotNet5GhzPass.setTransformationMethod(new PasswordTransformationMethod());
                            txtIotNet5GhzPass.setTypeface(font_bold);
                        }
                    } catch (Exception e) {

                    }
                    break;
                // The keyboard is hidden first. Without internet an alert shows; with it, a save
                // starts only when valueChanged is set, so tapping the dimmed label does nothing.
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (Utilities.haveInternet(thisActivity)) {

                        if (valueChanged)
                            saveWifiSettings(true);
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    break;
                // Returns early, without leaving, when checkInfoIsShowing is true.
                case R.id.frmBackArrow:
                    try {
                        if (((HomeActivity) thisActivity).checkInfoIsShowing()) {
                            return;
                        }
                    } catch (Exception e) {

                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Leave directly only if nothing differs from the loaded settings; otherwise ask first
                    if (valueChanged) {
                        // With changes flagged, fields are compared with the baselines in nested
                        // steps; any mismatch calls actionBandSteeringChanged(true), which asks
                        // before saving. Only a full match pops the back stack, so typing a name
                        // and restoring it leaves nothing to ask.
                        String temp_PrimaryName = txtPriNetName.getText().toString().trim();
                        String temp_GuestName = txtGuestNetName.getText().toString().trim();
                        String temp_PrimaryPass = txtPriNetPass.getText().toString().trim();
                        String temp_GuestPass = txtGuestNetPass.getText().toString().trim();
                        String temp_Primary_5_Name = txtPri5GHzNetName.getText().toString().trim();
                        String temp_Primary_5_Pass = txtPriNetPass_5G.getText().toString().trim();

                        String temp_IotNet_2GHZ_Name = txtIotNet2GhzName.getText().toString().trim();
                        String temp_IotNet_2GHZ_Pass = txtIotNet2GhzPass.getText().toString().trim();
                        String temp_IotNet_5GHZ_Name = txtIotNet5GhzName.getText().toString().trim();
                        String temp_IotNet_5GHZ_Pass = txtIotNet5GhzPass.getText().toString().trim();

                        // Split mode compares the 2.4 GHz fields; with band steering on the 5 GHz
                        // values are blanked and then must equal the 5 GHz baselines.
                        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
                            temp_PrimaryName = txtPri2GHzNetName.getText().toString().trim();
                            temp_PrimaryPass = txtPriNetPass_2G.getText().toString().trim();
                        }

                        if (imgAutoBandSwitch.getTag().toString().trim().equals("on")) {
                            temp_Primary_5_Name = "";
                            temp_Primary_5_Pass = "";
                        }
                        if (str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) &&
                                str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                                str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {

                            if (str_PrimaryName.equals(temp_PrimaryName) && str_PrimaryPass.equals(temp_PrimaryPass) && str_GuestDisableStatus.equals(imgGuestNetSwitchDisable.getTag().toString().trim())) {

                                if (str_GuestName.equals(temp_GuestName) && str_GuestPass.equals(temp_GuestPass)) {
                                    if (str_Primary5GHzName.equals(temp_Primary_5_Name) && str_PrimaryPass_5G.equals(temp_Primary_5_Pass) && TextUtils.equals(init_str_2G_channel_selection, str_2G_channel_selection)) {

                                        // IoT values are compared only when the IoT enable switch
                                        // is shown and its loaded status is known.
                                        if (!TextUtils.isEmpty(str_IotNetDisableStatus) && imgIotNetSwitchDisable.isShown()) {
                                            if (str_IotNetDisableStatus.equals(imgIotNetSwitchDisable.getTag().toString().trim()) &&
                                                    str_IotNetBroadCastStatus.equals(imgIotNetBroadCastSwitch.getTag().toString().trim()) && str_IotNetwork_2GhzName.equals(temp_IotNet_2GHZ_Name) &&
                                                    str_IotNetwork_2GhzPass.equals(temp_IotNet_2GHZ_Pass) && str_IotNetwork_5GhzName.equals(temp_IotNet_5GHZ_Name) && str_IotNetwork_5GhzPass.equals(temp_IotNet_5GHZ_Pass)) {

                                                thisActivity.getFragmentManager().popBackStack();
                                            } else {
                                                actionBandSteeringChanged(true);
                                            }
                                        } else {
                                            thisActivity.getFragmentManager().popBackStack();
                                        }

                                    } else {
                                        actionBandSteeringChanged(true);
                                    }
                                } else {
                                    actionBandSteeringChanged(true);
                                }
                            } else {
                                actionBandSteeringChanged(true);
                            }
                        } else {
                            actionBandSteeringChanged(true);
                        }
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                // Opens the radio control screen only when haveInternetOnlyCheck passes, replacing
                // this fragment in frmRoot and adding it to the back stack.
                case R.id.rytGryphonWiFiRadio:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft_5 = getFragmentManager().beginTransaction();
                        GryphonWiFiRadioFragment gryphon_wifi_radio = new GryphonWiFiRadioFragment();
                        ft_5.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft_5.replace(R.id.frmRoot, gryphon_wifi_radio, "GryphonWiFiRadioFragment");
                        ft_5.addToBackStack("GryphonWiFiRadioFragment");
                        ft_5.commit();
                    }else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));

                    }
                    break;
                // Tapping the channel label opens the picker; the two arguments are passed as an
                // empty string and 0.
                case R.id.lbl_2G_channel_selection:
                    open2GChannelPickerDialog("", 0);
                    break;
                default:
                    break;
            }
        }
    }
}
