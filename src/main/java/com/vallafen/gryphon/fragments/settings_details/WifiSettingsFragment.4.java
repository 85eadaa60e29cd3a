package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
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
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings screen for the router's Wi-Fi networks: primary (single or split 2.4/5 GHz), guest and
 * things (IoT) networks, plus security mode, band steering and the 2.4 GHz channel.
 * processWifiJson fills the fields and toggles from a settings response.
 */
public class WifiSettingsFragment extends Fragment {

    //view components
    @BindView(R.id.layout_wifi_settings)
    LinearLayout layout_wifi_settings;

    @BindView(R.id.lbl_2G_channel_selection)
    TextView lbl_2G_channel_selection;

    @BindView(R.id.isvWifiSettings)
    ScrollView isvWifiSettings ;

    @BindView(R.id.radioButtonWPA2)
    RadioButton radioButtonWPA2 ;

    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3 ;

    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;

    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;

    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;

    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;

    @BindView(R.id.imgPriHelp)
    ImageView imgPriHelp;

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.lblLoading)
    TextView lblLoading;

    @BindView(R.id.lytPrimaryNetName)
    LinearLayout lytPrimaryNetName;

    @BindView(R.id.lytPri5GHzNetName)
    LinearLayout lytPri5GHzNetName;

    @BindView(R.id.lytPri5GHzNetPass)
    LinearLayout lytPri5GHzNetPass;
    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;

    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;

    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;

    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;

    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;

    @BindView(R.id.txtPriNetPass_5G)
    EditText txtPriNetPass_5G;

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

    @BindView(R.id.ll_primaryNetworkHeader)
    RelativeLayout ll_primaryNetworkHeader;

    @BindView(R.id.ll_guestNetworkHeader)
    LinearLayout ll_guestNetworkHeader;

    Activity thisActivity;

    /**
     * Values last received from the server. They are overwritten on every processWifiJson call,
     * after the text fields have been filled.
     */
    String str_PrimaryName = "", str_Primary2GHzName = "", str_Primary5GHzName = "";
    String str_GuestName = "";
    String str_PrimaryPass = "", str_PrimaryPass_2G = "", str_PrimaryPass_5G = "";
    String str_GuestPass = "" ;
    String str_IotNetwork_2GhzName = "" ;
    String str_IotNetwork_2GhzPass = "" ;
    String str_IotNetwork_5GhzName = "" ;
    String str_IotNetwork_5GhzPass = "" ;

    String str_PrimaryStatus = "" ;
    String str_GuestStatus = "" ;
    String str_AuroBandStatus = "" ;
    String str_GuestDisableStatus = "" ;
    String str_IotNetBroadCastStatus = "" ;
    String str_IotNetDisableStatus = "" ;
    boolean valueChanged = false ;
    /**
     * Stays -1 until a response carries "5g_band_selection". A failed read keeps the previous
     * value.
     */
    int str_5G_band_selection = -1 ;

    /**
     * Edit flags. While one is set, a refresh does not replace the matching field's text if that
     * text is non-empty.
     */
    boolean isPrimaryNameEdited,isPrimaryPassEdited,isGuestPassEdited,isPrimary5GHzNameEdited,isPrimary5GHzPassEdited;
    boolean isIotNetwork2GhzNameEdited,isIotNetwork2GhzPassEdited,isIotNetwork5GhzNameEdited,isIotNetwork5GhzPassEdited;
    /**
     * Toggle-changed flags. While one is set, a refresh leaves that switch and its status string
     * alone, so a pending user choice survives a reload.
     */
    boolean isHomeNetworkButtonChanged = false, isGuestNetworkButtonChanged = false , isWPAStatusChanged  = false;
    boolean isGuestNetworkButtonDisabeChanged = false, isAutoBandButtonChanged = false , isIotNetBroadCastButtonChanged = false  ;

    boolean isPrimaryWifiEnableDisableSupported = false ;
    boolean isWpa3Supported = false ;

    boolean wifi_radio_status = false ;

    List<String> two_g_channel_list = new ArrayList<String>();
    /**
     * The init value holds the channel as received, and the second is the working copy. Both stay
     * "-1" until a response contains "channel_selection". A missing "current_channel" makes them
     * "0".
     */
    String init_str_2G_channel_selection = "-1";
    String str_2G_channel_selection = "-1";

    int iot_network_enable = -1; // -1 - Not set, 0 - Disable, 1 - Enable

    /**
     * Parses a Wi-Fi settings response and updates the screen. Most view changes are posted with
     * runOnUiThread. When offline is true, every field is overwritten from the response and the
     * edit flags are ignored. When it is false, fields the user has edited are kept. Any parse
     * failure outside the inner try blocks ends the method at the outer catch, which only logs.
     */
    void processWifiJson(final String wifiJSON, final boolean offline) {
        // Defaults to "true", so band steering counts as on when the node is missing or
        // unreadable.
        String temp_wifi_band_steering = "true";
        WifiObjects wifiObjects_primary2GHz = null, wifiObjects_primary5GHz = null;
        WifiObjects wifiObjects_thingsPrimary = null, wifiObjects_thingsPrimary2GHz = null, wifiObjects_thingsPrimary5GHz = null;
        // The guest object starts non-null, so the UI step can read guest ssid, password and
        // broad_cast even when "guest-network" is absent.
        WifiObjects wifiObjects_guest = new WifiObjects();
        try {

            JSONObject jsonObj = new JSONObject(wifiJSON);
            // A response without "status" only shows the status_not_found alert.
            if (jsonObj.has("status")) {

                String status = jsonObj.getString("status");

                if (status.equalsIgnoreCase("ok")) {

                    // getJSONObject throws when "data" is missing. The outer catch then only logs,
                    // and the loading label stays visible.
                    JSONObject dataJSON_1 = jsonObj.getJSONObject("data");

                    if (dataJSON_1.has("wifi_settings")) {

                        JSONObject wifiSettingJSON = dataJSON_1.getJSONObject("wifi_settings");

                        // Each network node needs "ssid", "password" and "broad_cast". getString
                        // and getBoolean throw on a missing key, which aborts the whole method,
                        // not just this node.
                        if ( wifiSettingJSON.has("things-network")) {
                            JSONObject jsonObjects_thingsPrimary = wifiSettingJSON.getJSONObject("things-network");
                            wifiObjects_thingsPrimary = new WifiObjects();
                            wifiObjects_thingsPrimary.ssid = jsonObjects_thingsPrimary.getString("ssid");
                            wifiObjects_thingsPrimary.password = jsonObjects_thingsPrimary.getString("password");
                            // getBoolean accepts a JSON boolean or the strings "true"/"false".
                            // Turning it into text and parsing it again gives back the same value.
                            wifiObjects_thingsPrimary.broad_cast = Boolean.parseBoolean(jsonObjects_thingsPrimary.getBoolean("broad_cast") + "");

                            //Store the things network SSID
                            ApplicationPreferences.setThingsSsid(thisActivity, wifiObjects_thingsPrimary.ssid);
                        }

                        // Runs after "things-network", so when both nodes exist, the stored things
                        // SSID ends up as the 2.4 GHz one.
                        if ( wifiSettingJSON.has("things-2.4")) {
                            JSONObject wifiObjectsJSON_primary2GHz = wifiSettingJSON.getJSONObject("things-2.4");
                            wifiObjects_thingsPrimary2GHz = new WifiObjects();
                            wifiObjects_thingsPrimary2GHz.ssid = wifiObjectsJSON_primary2GHz.getString("ssid");
                            wifiObjects_thingsPrimary2GHz.password = wifiObjectsJSON_primary2GHz.getString("password");
                            wifiObjects_thingsPrimary2GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary2GHz.getBoolean("broad_cast") + "");

                            //Store the things network SSID
                            ApplicationPreferences.setThingsSsid(thisActivity, wifiObjects_thingsPrimary2GHz.ssid);
                        }

                        if ( wifiSettingJSON.has("things-5.0")) {
                            JSONObject wifiObjectsJSON_primary5GHz = wifiSettingJSON.getJSONObject("things-5.0");
                            wifiObjects_thingsPrimary5GHz = new WifiObjects();
                            wifiObjects_thingsPrimary5GHz.ssid = wifiObjectsJSON_primary5GHz.getString("ssid");
                            wifiObjects_thingsPrimary5GHz.password = wifiObjectsJSON_primary5GHz.getString("password");
                            wifiObjects_thingsPrimary5GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary5GHz.getBoolean("broad_cast") + "");

                            //Store the things 5GHz network SSID
                            ApplicationPreferences.setThingsSsid5Ghz(thisActivity, wifiObjects_thingsPrimary5GHz.ssid);
                        }

                        // Fills the same object as "primary-2.4" below. If both nodes exist, the
                        // "primary-2.4" values win, and so does the stored primary SSID. At least
                        // one of the two is expected, because the UI step reads this object
                        // without a null check.
                        if ( wifiSettingJSON.has("primary-network")) {
                            JSONObject wifiObjectsJSON_primary = wifiSettingJSON.getJSONObject("primary-network");
                            wifiObjects_primary2GHz = new WifiObjects();
                            wifiObjects_primary2GHz.ssid = wifiObjectsJSON_primary.getString("ssid");
                            wifiObjects_primary2GHz.password = wifiObjectsJSON_primary.getString("password");
                            wifiObjects_primary2GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary.getBoolean("broad_cast") + "");

                            //Store the Primary network SSID
                            ApplicationPreferences.setPrimarySsid(thisActivity, wifiObjects_primary2GHz.ssid);
                        }

                        if (wifiSettingJSON.has("guest-network")) {
                            JSONObject wifiObjectsJSON_guest = wifiSettingJSON.getJSONObject("guest-network");
                            wifiObjects_guest = new WifiObjects();
                            wifiObjects_guest.ssid = wifiObjectsJSON_guest.getString("ssid");

                            wifiObjects_guest.password = wifiObjectsJSON_guest.getString("password");
                            wifiObjects_guest.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_guest.getBoolean("broad_cast")+"");

                            ApplicationPreferences.setGuestSsid(thisActivity, wifiObjects_guest.ssid);
                        } else {
                            // The guest object keeps the defaults of a new WifiObjects, and the
                            // guest SSID preference is not updated.
                            Utilities.logI("WiFisettings screen 'guest-network' node not present");
                        }

                        if ( wifiSettingJSON.has("primary-2.4")) {
                            JSONObject wifiObjectsJSON_primary2GHz = wifiSettingJSON.getJSONObject("primary-2.4");
                            wifiObjects_primary2GHz = new WifiObjects();
                            wifiObjects_primary2GHz.ssid = wifiObjectsJSON_primary2GHz.getString("ssid");
                            wifiObjects_primary2GHz.password = wifiObjectsJSON_primary2GHz.getString("password");
                            wifiObjects_primary2GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary2GHz.getBoolean("broad_cast") + "");
                            str_Primary2GHzName = wifiObjectsJSON_primary2GHz.getString("ssid");
                            str_PrimaryPass_2G = wifiObjectsJSON_primary2GHz.getString("password");
                            // "enable" is optional. If it is missing or not a boolean, the default
                            // of the new object is left as is.
                            try{
                                 wifiObjects_primary2GHz.enable = Boolean.parseBoolean(wifiObjectsJSON_primary2GHz.getBoolean("enable") + "");
                            }catch (Exception e){}
                            //Store the Primary network SSID
                            ApplicationPreferences.setPrimarySsid(thisActivity, wifiObjects_primary2GHz.ssid);
                        } else {
                            // Clears the 2.4 GHz baseline so a response without this node does not
                            // leave an older name or password behind.
                            str_Primary2GHzName = "";
                            str_PrimaryPass_2G = "";
                        }

                        // Whether this node exists decides the layout later. A null 5 GHz object
                        // means a single combined primary network.
                        if ( wifiSettingJSON.has("primary-5.0")) {
                            JSONObject wifiObjectsJSON_primary5GHz = wifiSettingJSON.getJSONObject("primary-5.0");
                            wifiObjects_primary5GHz = new WifiObjects();
                            wifiObjects_primary5GHz.ssid = wifiObjectsJSON_primary5GHz.getString("ssid");
                            wifiObjects_primary5GHz.password = wifiObjectsJSON_primary5GHz.getString("password");
                            wifiObjects_primary5GHz.broad_cast = Boolean.parseBoolean(wifiObjectsJSON_primary5GHz.getBoolean("broad_cast") + "");

                            //Store the Primary 5GHz network SSID
                            ApplicationPreferences.setPrimary5GHzSsid(thisActivity, wifiObjects_primary5GHz.ssid);

                        } else {
                            // The stored 5 GHz SSID is cleared so a single-band response replaces
                            // an earlier dual-band one.
                            ApplicationPreferences.setPrimary5GHzSsid(thisActivity, "");
                            str_Primary5GHzName = "";
                            str_PrimaryPass_5G = "";

                        }

                        try {

                            if (wifiSettingJSON.has("wifi_band_steering")) {
                                JSONObject wifiObjectsJSON = wifiSettingJSON.getJSONObject("wifi_band_steering");
                                // getString turns a JSON boolean into "true" and a number into its
                                // digits. The check below treats "1" and "true" as on, and
                                // anything else as off.
                                temp_wifi_band_steering = wifiObjectsJSON.getString("enabled");
                            }
                        }catch(Exception e){

                        }


                        try {
                            if (wifiSettingJSON.has("5g_band_selection")) {
                                // getInt also accepts numeric strings. A value it can't convert
                                // throws and leaves the previous selection.
                                str_5G_band_selection = wifiSettingJSON.getInt("5g_band_selection");
                            }
                        } catch (Exception e) {
                            Utilities.logI("WiFi settings screen - in wifi settings reading 5G Band Selection status : " + e.getLocalizedMessage());
                        }

                        try {

                            // "channel_selection" is read from "data", not from "wifi_settings". A
                            // fresh list each time keeps repeated calls from appending duplicate
                            // channels.
                            if (dataJSON_1.has("channel_selection")) {
                                two_g_channel_list = new ArrayList<String>();
                                jsonChannelsList = dataJSON_1.getJSONObject("channel_selection");

                                JSONObject node_2Ghz = jsonChannelsList.getJSONObject("2.4GH");

                                try{
                                    // A missing current channel becomes "0". The label then shows
                                    // select_hyphen, as it does for "".
                                    init_str_2G_channel_selection = node_2Ghz.getString("current_channel");
                                }catch(Exception e){
                                    init_str_2G_channel_selection="0";
                                }
                                str_2G_channel_selection = init_str_2G_channel_selection;
                                lbl_2G_channel_selection.setText(""+init_str_2G_channel_selection);

                                if(init_str_2G_channel_selection.equals(
                                        "0")||init_str_2G_channel_selection.equals("")){
                                    lbl_2G_channel_selection.setText(""+
                                            thisActivity.getResources().getString(R.string.select_hyphen));
                                }

                                JSONArray available_channels = node_2Ghz.getJSONArray("available_channel");

                                for (int i = 0; i < available_channels.length(); i++) {
                                    // Channels are kept as strings, e.g. 6 becomes "6", to match
                                    // the string channel fields.
                                    two_g_channel_list.add(""+available_channels.getInt(i));
                                }
                                // The channel row is shown only when at least one channel is
                                // listed.
                                if(two_g_channel_list.size()>0) {
                                    ll_2G_channel_selection.setVisibility(View.VISIBLE);
                                }else{
                                    ll_2G_channel_selection.setVisibility(View.GONE);
                                }

                            } else {
                                Utilities.logI("WiFi settings screen - channel_selection node not present");
                                ll_2G_channel_selection.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            Utilities.logI("WiFi settings screen - channel_selection status : " + e.getLocalizedMessage());

                        }
                    }

                    try {
                        // This block runs whether or not "wifi_settings" was present. Any non-zero
                        // value counts as "on". A missing key or a read error passes 0 to
                        // setIotOnDisable.
                        if (dataJSON_1.has("iot_network_enable")) {
                            iot_network_enable = dataJSON_1.getInt("iot_network_enable");
                            Utilities.logI(" WiFi settings screen - iot_network_enable status : " + iot_network_enable);

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A pending change to the disable toggle is not overwritten by
                                    // the refresh.
                                    if (!isGuestNetworkButtonDisabeChanged) {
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



                    try {
                        // Without "wifi_radio_enabled", the background and field enablement are
                        // left as they were.
                        if (dataJSON_1.has("wifi_radio_enabled")) {
                            wifi_radio_status = dataJSON_1.getBoolean("wifi_radio_enabled");
                            Utilities.logI( "wifi_radio_enabled status : " + wifi_radio_status);

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // When true, the screen is dimmed, the header bars become
                                    // transparent, and the security choice and the band and IoT
                                    // fields are locked.
                                    if(wifi_radio_status) {
                                        layout_wifi_settings.setBackgroundColor(thisActivity.getResources().getColor(R.color.black));
                                        // Alpha uses a 0–255 scale, so 10 gives a black tint of
                                        // about 4% over the content.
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
                                        // The opposite state puts back the transparent body and
                                        // the normal header colour, and passes true to
                                        // setWiFiFeildsEnableDisable.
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


                    try {
                        // A missing key or a read error selects 0. A value that is present is
                        // applied only when the user has not changed the security choice.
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



                    try {
                        // Unlike the IoT network, the guest network defaults to enabled (1) when
                        // the key is missing or unreadable.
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

                    // Starts as an empty object. If "apiConfig" is missing, hasValues stays false
                    // and both feature checks below hide their controls.
                    JSONObject apiConfigJson = new JSONObject() ;
                    boolean hasValues = false ;
                    try {
                        apiConfigJson= jsonObj.getJSONObject("apiConfig") ;
                        hasValues = apiConfigJson.getBoolean("hasValues");
                        Utilities.logI("apiConfig hasValues : " + hasValues);

                    }catch (Exception e){
                        Utilities.logErrors( "in wifi settings reading apiConfig status : " + e.getLocalizedMessage());
                    }

                    try {
                        // Read again on its own, so this flag is applied even when "hasValues" is
                        // false or missing.
                        apiConfigJson= jsonObj.getJSONObject("apiConfig") ;
                        if(apiConfigJson.has("isPrimaryWifiEnableDisableSupported")) {
                            isPrimaryWifiEnableDisableSupported = apiConfigJson.getBoolean("isPrimaryWifiEnableDisableSupported");
                            Utilities.logI("apiConfig isPrimaryWifiEnableDisableSupported : " + isPrimaryWifiEnableDisableSupported);
                        }
                    }catch (Exception e){
                        Utilities.logErrors( "in wifi settings reading isPrimaryWifiEnableDisableSupported status : " + e.getLocalizedMessage());
                    }

                    try {

                        // The WPA3 option is shown only when "hasValues" is true and
                        // "isWpa3Supported" is present and true. Any other case hides it.
                        if(hasValues) {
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

                    try {
                        if(hasValues) {
                            // getBoolean throws when the key is missing, and the catch hides the
                            // guest disable control.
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

                    // Final copies for the Runnable below. finalWifiObjects_primary holds the 5
                    // GHz primary object, not the 2.4 GHz one.
                    final WifiObjects finalWifiObjects_primary2GHz = wifiObjects_primary2GHz;
                    final WifiObjects finalWifiObjects_guest = wifiObjects_guest;
                    final WifiObjects finalWifiObjects_thingsPrimary2GHz = wifiObjects_thingsPrimary2GHz;
                    final WifiObjects finalWifiObjects_thingsPrimary5GHz = wifiObjects_thingsPrimary5GHz;
                    final WifiObjects finalWifiObjects_primary = wifiObjects_primary5GHz;
                    final String final_wifi_band_steering = temp_wifi_band_steering;

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This switches from the loading state to the content only when the
                            // whole "ok" branch got this far.
                            lblLoading.setVisibility(View.GONE);
                            isvWifiSettings.setVisibility(View.VISIBLE);
                            lblSave.setVisibility(View.VISIBLE);

                            if (!offline) {

                                // Watchers are removed first so that the setText calls below do
                                // not fire them. Each one is added back only on the path that
                                // refills its field. In the single-band case, the 2.4 and 5 GHz
                                // name and password watchers stay removed.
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

                                // Drops the "2.4GHz" suffix and the one character before it. For
                                // example, "Home-2.4GHz" (11 chars) becomes substring(0, 4), which
                                // is "Home". An SSID of exactly "2.4GHz" gives index -1, which
                                // throws and is caught, so the name stays unchanged.
                                String tempName = finalWifiObjects_primary2GHz.ssid;
                                try {
                                    if (tempName.endsWith("2.4GHz")) {
                                        tempName = tempName.substring(0, tempName.length() - 7);
                                    }
                                } catch (Exception e) {

                                }
                                // Merge rule used for every field below: an empty field is always
                                // filled. A non-empty field that differs from the server value is
                                // replaced only when its edit flag is clear.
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
                                        if (!isPrimaryNameEdited) {
                                            txtPriNetPass.setText(finalWifiObjects_primary2GHz.password);
                                        }
                                    }
                                }
                                else{
                                    txtPriNetPass.setText(finalWifiObjects_primary2GHz.password);
                                }

                                if(txtGuestNetName.getText().toString().trim().length() >  0 ) {
                                    if(!txtGuestNetName.getText().toString().trim().equals(finalWifiObjects_guest.ssid)) {
                                        if (!isGuestPassEdited) {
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

                                // If "things-2.4" is missing, the 2.4 GHz IoT fields keep whatever
                                // they already show.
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

                                txtIotNet2GhzName.addTextChangedListener(lblTextWatcherIotName_2Ghz);
                                txtIotNet2GhzPass.addTextChangedListener(lblTextWatcherIotPass_2Ghz);

                                txtIotNet5GhzName.addTextChangedListener(lblTextWatcherIotName_5Ghz);
                                txtIotNet5GhzPass.addTextChangedListener(lblTextWatcherIotPass_5Ghz);


                                txtPriNetName.addTextChangedListener(lblTextWatcherPrimaryName);
                                txtPriNetPass.addTextChangedListener(lblTextWatcherPrimaryPass);

                                txtGuestNetName.addTextChangedListener(lblTextWatcherGuestName);
                                txtGuestNetPass.addTextChangedListener(lblTextWatcherGuestPass);

                                // After the user toggles auto band, the field layout is left as
                                // the user set it, and only the 5 GHz name is refreshed.
                                if (!isAutoBandButtonChanged) {
                                    // With no 5 GHz node, only the combined primary name is shown
                                    // and the per-band fields are hidden.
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
                                    // Without a 5 GHz object, the field text is left unchanged,
                                    // but the watcher is still attached.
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
                                // merge against user edits. Watchers are added without being
                                // removed first.
                                String tempName = finalWifiObjects_primary2GHz.ssid;
                                try {
                                    if (tempName.endsWith("2.4GHz")) {
                                        tempName = tempName.substring(0, tempName.length() - 7);
                                    }
                                } catch (Exception e) {

                                }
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

                                        // The per-band fields get the full SSIDs, and only the
                                        // combined field uses the name with the suffix removed.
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
                                    if (finalWifiObjects_primary != null) {
                                        txtPri5GHzNetName.setText(finalWifiObjects_primary.ssid);
                                        txtPri2GHzNetName.setText(finalWifiObjects_primary2GHz.ssid);
                                    }
                                    txtPri5GHzNetName.addTextChangedListener(lblTextWatcher5GHzName);
                                }
                            }

                            // Baselines are refreshed after the fields, on both the online and the
                            // offline path.
                            str_PrimaryName = finalWifiObjects_primary2GHz.ssid;
                            str_PrimaryPass = finalWifiObjects_primary2GHz.password;

                            str_GuestName = finalWifiObjects_guest.ssid;
                            str_GuestPass = finalWifiObjects_guest.password;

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

                            // Broadcast switches follow the response unless the user has changed
                            // that switch.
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



                            // IoT broadcast comes only from "things-2.4". Without that node, the
                            // switch and its status are not touched.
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

                            if (!isAutoBandButtonChanged) {
                                // "1" and "true" both mean band steering is on, because the value
                                // is read as text.
                                if (final_wifi_band_steering.equals("1") || final_wifi_band_steering.equals("true")) {
                                    str_AuroBandStatus = "on";
                                    setPrimary5GHzOn(true, false);
                                } else {
                                    str_AuroBandStatus = "off";
                                    setPrimary5GHzOn(false, false);
                                }
                            }

                            // Click handlers are attached only after data has loaded, so the
                            // controls do nothing until the first successful response.
                            lblSave.setOnClickListener(new OnClick());
                            imgBroadcastSsidSwitch.setOnClickListener(new OnClick());
                            imgGuestNetSwitch.setOnClickListener(new OnClick());
                            imgAutoBandSwitch.setOnClickListener(new OnClick());
                            imgGuestNetSwitchDisable.setOnClickListener(new OnClick());


                            // With no pending change, the save label is shown in light_orange.
                            if (!valueChanged) {
                                valueChanged = false;
                                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                            }
                        }
                    });
                } else {
                    if (jsonObj.has("message")) {

                        final String message = jsonObj.getString("message");

                        // This exact message switches to the offline screen, and the dashboard
                        // flag is set first. Any other message is shown as an alert.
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
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                    }
                });
            }


        } catch (Exception e) {
            // Failures are only logged. No alert is shown, and the loading label stays visible if
            // the failure happened before the UI step.
            Utilities.logI("Error in processing the WifiSettings data : " + e.getLocalizedMessage());
        }
    }
}
