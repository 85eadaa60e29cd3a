package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.Utilities;

/**
 * Settings screen for primary, guest and IoT wireless networks. It validates the entered names and
 * passwords before saving.
 */
public class WifiSettingsFragment extends Fragment {
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.txtPriNetPass_5G)
    EditText txtPriNetPass_5G;
    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;
    @BindView(R.id.txtIotNet2GhzPass)
    EditText txtIotNet2GhzPass;
    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;
    @BindView(R.id.txtIotNet5GhzPass)
    EditText txtIotNet5GhzPass;
    @BindView(R.id.ll_IotNetworkMainLayout)
    LinearLayout ll_IotNetworkMainLayout;




    /**
     * These hold the last loaded values. They are compared with the edited fields to choose length
     * limits and detect changes. A length of 0 selects the 28 character SSID limit and the 60
     * character password limit.
     */
    String str_PrimaryName = "", str_GuestName = "", str_PrimaryPass = "", str_PrimaryPass_5G = "", str_GuestPass = "", str_AuroBandStatus = "";
    /**
     * Holds 0 or 1, using the same encoding as the WPA3 radio button mapping in checkWifiSettings.
     */
    int str_wifi_security = 0;


    /**
     * Used for every alert and for string lookups in checkWifiSettings, so it must be set before
     * validation runs.
     */
    Activity thisActivity;

    // Validates the entered network names and passwords (empty, too short, too long, duplicate
    // names across primary, guest and IoT networks), then saves or handles a band steering change.
    void checkWifiSettings(boolean isThisOn) {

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



        // When the separate 2.4 GHz fields are shown, every primary check below validates these
        // fields, and txtPriNetName and txtPriNetPass are not checked at all.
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
        // This is read once and reused in the IoT 2.4 GHz against 5 GHz duplicate check.
        int isIotNetVisible = ll_IotNetworkMainLayout.getVisibility();

        Utilities.logE("WiFi settings - isIotNetVisible " + isIotNetVisible);


        // Whether imgGuestNetSwitchDisable is shown picks which group is validated. When it is
        // shown, all primary checks are skipped and only guest checks run; otherwise guest checks
        // are skipped. isShown is false if the view or any ancestor is not visible.
        if (primarySSIDValue.length() == 0 && !imgGuestNetSwitchDisable.isShown()) {
            //if the 5 GHz field is hidden there is a single primary network
            if (wifi5gVisibility == View.GONE) {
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

            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation));

            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordValidation_2G));

            }

        } else if (str_PrimaryPass.length() > 60 && primaryPassValue.length() > 64 && !imgGuestNetSwitchDisable.isShown()) {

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
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLength64ExceedValidation_5G));

        } else if (wifi5gVisibility == View.VISIBLE && str_PrimaryPass_5G.length() <= 60 && primaryPass5GValue.length() > 60 && !imgGuestNetSwitchDisable.isShown()) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.WifiPrimaryPasswordLengthExceedValidation_5G));
        } else if (guestNetValue.length() == 0 && imgGuestNetSwitchDisable.isShown()) {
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

            if (wifi5gVisibility == View.GONE) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary_and_guest_networks));

            } else {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary2GHz_and_guest_networks));

            }

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.equals(guestNetValue)) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_primary5GHz_and_guest_networks));

        } else if (wifi5gVisibility == View.VISIBLE && primarySSID5GValue.equals(primarySSIDValue) && !imgGuestNetSwitchDisable.isShown()) {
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

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_use_different_ssids_for_iot_2ghz_and_5ghz_networks));


        } else {

            // Security is encoded as 1 for WPA3 and 0 otherwise, matching the encoding of
            // str_wifi_security.
            boolean isWPA3Selected = radioButtonWPA3.isChecked();
            int wifiSecurity;

            if (isWPA3Selected) {
                wifiSecurity = 1;
            } else {
                wifiSecurity = 0;
            }

            // Band steering counts as unchanged only when the switch tag equals str_AuroBandStatus
            // exactly, case included, and security is unchanged. Any other combination takes the
            // changed path.
            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim()) && str_wifi_security == wifiSecurity) {
                //band steering and security unchanged, save directly
                WiFiSaveAPI();
            } else {
                //band steering or security changed
                if (isThisOn) {
                    actionBandSteeringChanged(false);

                } else {
                    WiFiSaveAPI();

                }

            }

        }

    }
}
