package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.vallafen.gryphon.ui.progress.IntermediateProgressLoading;
import com.vallafen.gryphon.utils.DatabaseConnection;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Wi-Fi settings screen. Its views are bound with ButterKnife, and the edit flags below record
 * which fields the user has touched.
 */
public class WifiSettingsFragment extends Fragment {

    View v;
    Activity thisActivity;
    Resources res;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.llBandSteeringScreen)
    LinearLayout llBandSteeringScreen;

    @BindView(R.id.lblPassword_5G)
    TextView lblPassword_5G;
    @BindView(R.id.lblSSID_5G)
    TextView lblSSID_5G;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;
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

    @BindView(R.id.lblWiFiSaving)
    TextView lblWiFiSaving;
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;

    @BindView(R.id.rytAutoBandSwitch)
    RelativeLayout rytAutoBandSwitch;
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
    @BindView(R.id.layoutWiFiSaving)
    RelativeLayout layoutWiFiSaving;
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings;
    @BindView(R.id.ll_primaryNetworkHeader)
    RelativeLayout ll_primaryNetworkHeader;
    @BindView(R.id.layout_wifi_settings)
    LinearLayout layout_wifi_settings;
    @BindView(R.id.lytPrimaryNetName)
    LinearLayout lytPrimaryNetName;

    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;
    @BindView(R.id.lytPri5GHzNetPass)
    LinearLayout lytPri5GHzNetPass;
    @BindView(R.id.ll_guestNetworkHeader)
    LinearLayout ll_guestNetworkHeader;
    @BindView(R.id.llGuestNetworkLayout)
    LinearLayout llGuestNetworkLayout;
    @BindView(R.id.ll_primaryNetworkMainLayout)
    LinearLayout ll_primaryNetworkMainLayout;
    @BindView(R.id.ll_GuestNetworkMainLayout)
    LinearLayout ll_GuestNetworkMainLayout;

    @BindView(R.id.ll_securityHeader)
    LinearLayout ll_securityHeader;
    @BindView(R.id.radioButtonWPA2)
    RadioButton radioButtonWPA2;
    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;

    @BindView(R.id.rytGryphonWiFiRadio)
    RelativeLayout rytGryphonWiFiRadio;
    @BindView(R.id.ll_wifiRadioControl)
    LinearLayout ll_wifiRadioControl;

    @BindView(R.id.ll_IotNetworkMainLayout)
    LinearLayout ll_IotNetworkMainLayout;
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
    @BindView(R.id.imgIotNetBroadCastSwitch)
    ImageView imgIotNetBroadCastSwitch;
    @BindView(R.id.imgBansSteeringInfo)
    ImageView imgBansSteeringInfo;
    @BindView(R.id.imgPriHelp)
    ImageView imgPriHelp;

    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;
    @BindView(R.id.lbl_2G_channel_selection)
    TextView lbl_2G_channel_selection;

    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    //wifi settings fetch data received from gryphon
    String str_PrimaryName = "", str_Primary2GHzName = "", str_Primary5GHzName = "", str_GuestName = "", str_PrimaryPass = "";
    String str_PrimaryPass_2G = "", str_PrimaryPass_5G = "", str_GuestPass = "", str_PrimaryChangedName = "";
    String str_IotNetwork_2GhzName = "", str_IotNetwork_2GhzPass = "",str_IotNetwork_5GhzName = "",str_IotNetwork_5GhzPass = "";

    /**
     * These start as empty strings, not null, so they can be compared or parsed before any data
     * has been received.
     */
    String str_PrimaryStatus = "", str_GuestStatus = "", str_AuroBandStatus = "", str_GuestDisableStatus = "";
    String str_IotNetBroadCastStatus = "", str_IotNetDisableStatus = "";

    /**
     * Every text watcher in this class sets this to true, and none of them ever sets it back to
     * false.
     */
    boolean valueChanged = false;
    int str_wifi_security = 0, str_5G_band_selection = -1;
    Dialog dialog_fw_update;
    Typeface akrobat_regular, font_bold;
    /**
     * There is one flag per field, but not every field has its own. The primary 2.4 GHz name and
     * password watchers raise isPrimaryNameEdited and isPrimaryPassEdited, the same flags the
     * primary name and password fields use.
     */
    boolean isPrimaryNameEdited = false, isPrimaryPassEdited = false;
    boolean isGuestNameEdited = false, isGuestPassEdited = false;
    boolean isPrimary5GHzNameEdited = false, isPrimary5GHzPassEdited = false;
    boolean isIotNetwork2GhzNameEdited = false, isIotNetwork2GhzPassEdited = false;
    boolean isIotNetwork5GhzNameEdited = false, isIotNetwork5GhzPassEdited = false;

    boolean isHomeNetworkButtonChanged = false, isGuestNetworkButtonChanged = false;
    boolean isSSIDPasswordChanged = false, isWPAStatusChanged = false, isGuestNetworkButtonDisabeChanged = false;
    boolean isAutoBandButtonChanged = false, isIotNetBroadCastButtonChanged = false, isIotNetButtonDisableChanged = false;

    boolean isPrimaryWifiEnableDisableSupported = false, isWpa3Supported = false;
    boolean isShowPriNetLayout = false, isShowGuestNetLayout = false, wifi_radio_status = false;
    boolean isShowIotNetworkLayout = false;

    List<String> two_g_channel_list = new ArrayList<>();
    /**
     * The init_ copy keeps the starting 2.4 GHz channel value next to the current one. Both start
     * at "-1".
     */
    String init_str_2G_channel_selection = "-1";
    String str_2G_channel_selection = "-1";
    JSONObject jsonChannelsList = new JSONObject();
    int iot_network_enable = -1;

    DatabaseConnection dbConnect;
    GryphonWiFiSettingsUpdateReceiver gryphonWiFiSettingsUpdateReceiver;
    WifiSettingsFetchTask wifiSettingsFetchTask;
    WifiSettingsOfflineDataTask wifiSettingsOfflineDataTask;
    Unbinder unbinder;

    IntermediateProgressLoading loading;

    /**
     * Hosts other than HomeActivity are not supported: the cast that fetches dbConnect throws
     * ClassCastException in any other activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The view is inflated only once and then reused when the fragment's view is created
        // again, so field contents set earlier stay on it.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_wifi_settings, container, false);
        }

        // Binding runs on every onCreateView, even when v is reused, so the @BindView fields
        // always point at the current view.
        unbinder = ButterKnife.bind(this, v);

        //Database initialization
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // The bar colours are applied only on API 23 and above. On older versions the window keeps
        // whatever bar colours it already had.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();
            // Without this flag, setStatusBarColor and setNavigationBarColor have no visible
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // This runs after ButterKnife.bind, so any @BindView field used here is already set.
        init(v);
        return v;
    }

    /**
     * A TextWatcher fires on programmatic setText as well as on typing. Attach these watchers only
     * after the fields are filled with the received values, or the unchanged data will be flagged
     * as edited and valueChanged will turn on.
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
            try {
                // Surrounding spaces are dropped before the name is stored, so "  Home " is kept
                // as "Home".
                String inputText = txtPriNetName.getText().toString().trim();
                str_PrimaryChangedName = inputText;
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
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
     * This shares isPrimaryPassEdited with the primary password watcher, so an edit in either
     * field raises the same flag.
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
     * The 5 GHz password has its own flag, isPrimary5GHzPassEdited, unlike the 2.4 GHz one.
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
     * This raises isPrimaryNameEdited, the same flag the primary name field uses, but unlike that
     * watcher it does not update str_PrimaryChangedName.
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
     * The IoT watchers do their work in beforeTextChanged, not afterTextChanged. The EditText
     * still holds the old text here, so enableSaveButton runs before the new characters are in
     * place.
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
     * This uses the same beforeTextChanged timing as the IoT 2.4 GHz name watcher, so the field
     * still shows the old password when the flag is set.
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
     * The flag is set before the 5 GHz IoT name changes, using the same timing as the other IoT
     * watchers.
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
     * The flag is set before the 5 GHz IoT password changes, using the same timing as the other
     * IoT watchers.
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
}
