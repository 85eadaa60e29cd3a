package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.Utilities;

public class WifiSettingsFragment extends Fragment {

    /**
     * Used as the context for alerts and string resources in saveWifiSettings.
     */
    Activity thisActivity;

    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;
    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;
    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.lbl_2G_channel_selection)
    TextView lbl_2G_channel_selection;
    @BindView(R.id.ll_2G_channel_selection)
    LinearLayout ll_2G_channel_selection;
    @BindView(R.id.ll_primaryNetworkMainLayout)
    LinearLayout ll_primaryNetworkMainLayout;
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;

    /**
     * Values as loaded, kept to detect edits on save. They are empty until filled.
     */
    String str_PrimaryName = "";
    String str_GuestName = "";
    String str_PrimaryPass = "";
    String str_GuestPass = "";
    String str_PrimaryStatus = "";
    String str_GuestStatus = "";
    String str_AuroBandStatus = "";
    String str_GuestDisableStatus = "";

    /**
     * Both channel values start at "-1", so an untouched channel counts as unchanged.
     */
    String init_str_2G_channel_selection = "-1";
    String str_2G_channel_selection = "-1";

    /**
     * Compares the Wi-Fi values on screen with the loaded ones; shows an alert when nothing
     * changed, otherwise passes on to checkWifiSettings.
     */
    void saveWifiSettings(boolean isBackCall) {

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

        // When the separate 2.4 GHz name field is visible, the primary name and password are taken
        // from the 2.4 GHz fields instead of the combined ones.
        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
            primaryName = txtPri2GHzNetName.getText().toString().trim();

            primaryPass = txtPriNetPass_2G.getText().toString().trim();
        }

        // With auto band on, the 5 GHz values are blanked. The auto-band-on branch below never
        // compares them anyway.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("on")) {
            primary5GName = "";
            primary5GPAss = "";
        }

        radioButtonWPA3.isChecked();

        // A channel label still containing "Select" means no 2.4 GHz channel was picked. This
        // check returns before any comparison, so nothing is saved.
        if (ll_primaryNetworkMainLayout.getVisibility() == View.VISIBLE && ll_2G_channel_selection.getVisibility() == View.VISIBLE) {
            String str_2G_channel = lbl_2G_channel_selection.getText().toString().trim();
            if (str_2G_channel.contains("Select")) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_the_2_4ghz_channel));
                return;
            }
        }
        // The switch images carry "on" or "off" as their tag, and a null tag throws
        // NullPointerException here. Any other tag value matches neither of the first two
        // branches. This branch leaves out the 5 GHz fields, since they are merged with 2.4 GHz
        // when auto band is on.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("on") && !imgGuestNetSwitchDisable.isShown() && !imgIotNetSwitchDisable.isShown()) {
            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim()) && str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) && str_PrimaryName.equals(primaryName) &&
                    str_PrimaryPass.equals(primaryPass) && str_GuestName.equals(guestName) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                    str_GuestPass.equals(guestPass) && init_str_2G_channel_selection == str_2G_channel_selection) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }

        // With auto band off, the 5 GHz name and password join the comparison against the loaded
        // values.
        if (imgAutoBandSwitch.getTag().toString().trim().equals("off") && !imgGuestNetSwitchDisable.isShown() && !imgIotNetSwitchDisable.isShown()) {
            if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim()) && str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) && str_PrimaryName.equals(primaryName) &&
                    str_PrimaryPass.equals(primaryPass) && str_Primary5GHzName.equals(primary5GName) && str_PrimaryPass_5G.equals(primary5GPAss) && str_GuestName.equals(guestName) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                    str_GuestPass.equals(guestPass) && init_str_2G_channel_selection == str_2G_channel_selection) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }

        // Runs only when the guest disable switch is shown without the IoT one, and a guest
        // disable status was loaded. If both disable switches are shown, no branch runs and
        // nothing happens.
        if (!TextUtils.isEmpty(str_GuestDisableStatus) && imgGuestNetSwitchDisable.isShown() && !imgIotNetSwitchDisable.isShown()) {
            if (str_GuestDisableStatus.equals(imgGuestNetSwitchDisable.getTag().toString().trim()) && str_GuestName.equals(guestName) && str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                    str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) && str_GuestPass.equals(guestPass)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }

        // Compares only the IoT names, passwords, disable tag and broadcast tag. An empty loaded
        // IoT disable status skips this branch.
        if (!TextUtils.isEmpty(str_IotNetDisableStatus) && imgIotNetSwitchDisable.isShown() && !imgGuestNetSwitchDisable.isShown()) {
            if (str_IotNetDisableStatus.equals(imgIotNetSwitchDisable.getTag().toString().trim()) && str_IotNetwork_2GhzName.equals(st_IotNet2GhzName) && str_IotNetwork_2GhzPass.equals(st_IotNet2GhzPass) &&
                    str_IotNetwork_5GhzName.equals(st_IotNet5GhzName) && str_IotNetwork_5GhzPass.equals(st_IotNet5GhzPass) && str_IotNetBroadCastStatus.equals(imgIotNetBroadCastSwitch.getTag().toString().trim())) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
            checkWifiSettings(isBackCall);
        }
    }

    @BindView(R.id.radioButtonWPA3)
    RadioButton radioButtonWPA3;

    @BindView(R.id.txtPriNetPass_5G)
    EditText txtPriNetPass_5G;

    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;
    @BindView(R.id.txtIotNet2GhzPass)
    EditText txtIotNet2GhzPass;
    @BindView(R.id.imgIotNetBroadCastSwitch)
    ImageView imgIotNetBroadCastSwitch;

    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;
    @BindView(R.id.txtIotNet5GhzPass)
    EditText txtIotNet5GhzPass;
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;

    String str_Primary5GHzName = "";
    String str_PrimaryPass_5G = "";
    String str_IotNetwork_2GhzName = "";
    String str_IotNetwork_2GhzPass = "";
    String str_IotNetwork_5GhzName = "";

    String str_IotNetwork_5GhzPass = "";

    String str_IotNetBroadCastStatus = "";
    /**
     * Left empty, this keeps the IoT branch of saveWifiSettings from running.
     */
    String str_IotNetDisableStatus = "";

}
