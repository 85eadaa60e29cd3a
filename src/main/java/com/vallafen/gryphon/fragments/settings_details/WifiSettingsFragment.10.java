package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.Utilities;

public class WifiSettingsFragment extends Fragment {
    @BindView(R.id.llBandSteeringScreen)
    LinearLayout llBandSteeringScreen;
    @BindView(R.id.txtPriNetName)
    EditText txtPriNetName;
    @BindView(R.id.txtPri5GHzNetName)
    EditText txtPri5GHzNetName;
    @BindView(R.id.txtPri2GHzNetName)
    EditText txtPri2GHzNetName;
    @BindView(R.id.imgBroadcastSsidSwitch)
    ImageView imgBroadcastSsidSwitch;
    @BindView(R.id.txtPriNetPass)
    EditText txtPriNetPass;
    @BindView(R.id.txtPriNetPass_5G)
    EditText txtPriNetPass_5G;
    @BindView(R.id.txtPriNetPass_2G)
    EditText txtPriNetPass_2G;
    @BindView(R.id.imgPrimaryPassword)
    ImageView imgPrimaryPassword;
    @BindView(R.id.imgPrimaryPassword_5G)
    ImageView imgPrimaryPassword_5G;
    @BindView(R.id.imgPrimaryPassword_2G)
    ImageView imgPrimaryPassword_2G;
    @BindView(R.id.imgAutoBandSwitch)
    ImageView imgAutoBandSwitch;
    @BindView(R.id.imgBansSteeringInfo)
    ImageView imgBansSteeringInfo;
    @BindView(R.id.txtGuestNetName)
    EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass)
    EditText txtGuestNetPass;
    @BindView(R.id.imgGuestNetSwitch)
    ImageView imgGuestNetSwitch;
    @BindView(R.id.imgGuestNetSwitchDisable)
    ImageView imgGuestNetSwitchDisable;
    @BindView(R.id.imgIotNetBroadCastSwitch)
    ImageView imgIotNetBroadCastSwitch;
    @BindView(R.id.txtIotNet2GhzName)
    EditText txtIotNet2GhzName;
    @BindView(R.id.txtIotNet2GhzPass)
    EditText txtIotNet2GhzPass;
    @BindView(R.id.imgIotNetSwitchDisable)
    ImageView imgIotNetSwitchDisable;
    @BindView(R.id.imgGuestPassword)
    ImageView imgGuestPassword;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rytGryphonWiFiRadio)
    RelativeLayout rytGryphonWiFiRadio;
    @BindView(R.id.lbl_2G_channel_selection)
    TextView lbl_2G_channel_selection;
    @BindView(R.id.txtIotNet5GhzName)
    EditText txtIotNet5GhzName;
    @BindView(R.id.txtIotNet5GhzPass)
    EditText txtIotNet5GhzPass;
    @BindView(R.id.imgIot2GhzPassword)
    ImageView imgIot2GhzPassword;
    @BindView(R.id.imgIot5GhzPassword)
    ImageView imgIot5GhzPassword;

    /**
     * Every saved value starts as an empty string, so the equals calls in the back-arrow check
     * never run on null.
     */
    String str_PrimaryName = "", str_Primary5GHzName = "", str_GuestName = "",
            str_PrimaryPass = "", str_PrimaryPass_5G = "", str_GuestPass = "",
            str_IotNetwork_2GhzName = "", str_IotNetwork_2GhzPass = "",
            str_IotNetwork_5GhzName = "", str_IotNetwork_5GhzPass = "";

    String str_PrimaryStatus = "", str_GuestStatus = "", str_AuroBandStatus = "",
            str_GuestDisableStatus = "", str_IotNetBroadCastStatus = "", str_IotNetDisableStatus = "";
    /**
     * context
     */
    Activity thisActivity;

    /**
     * Resources
     */
    Resources res;
    /**
     * Typeface
     */
    Typeface font_bold, akrobat_regular;

    /*
     * This variable will check if value is changed or not
     */
    boolean valueChanged = false;
    /**
     * Each flag records that its switch was tapped at least once; nothing in this listener clears
     * them.
     */
    boolean isHomeNetworkButtonChanged = false;
    boolean isGuestNetworkButtonChanged = false;
    boolean isGuestNetworkButtonDisabeChanged = false;
    boolean isAutoBandButtonChanged = false;
    boolean isIotNetBroadCastButtonChanged = false;
    boolean isIotNetButtonDisableChanged = false;

    /**
     * Both channel values start at the same "-1", so a channel never picked compares as unchanged.
     */
    String init_str_2G_channel_selection = "-1";
    String str_2G_channel_selection = "-1";

    /**
     * One listener serves every clickable view and dispatches on the view id. Ids with no case
     * fall to the default and are ignored.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBansSteeringInfo:
                    llBandSteeringScreen.setVisibility(View.VISIBLE);
                    // The switch state lives in the view tag: "on" means enabled and any other tag
                    // means off. The popup text follows the current state, so with steering on it
                    // explains disabling.
                    if (imgAutoBandSwitch.getTag().toString().equals("on"))
                        ((HomeActivity) thisActivity).showPopup((View) v.getParent(), thisActivity.getResources().getString(R.string.disabling_the_auto_band_steering_allows_the_user_to_manually_select));
                    else
                        ((HomeActivity) thisActivity).showPopup((View) v.getParent(), thisActivity.getResources().getString(R.string.enabling_Auto_Band_Steering_allows_Gryphon_to_connect_devices_automatically));
                    break;
                case R.id.llBandSteeringScreen:
                    llBandSteeringScreen.setVisibility(View.GONE);
                    break;
                case R.id.imgBroadcastSsidSwitch:
                    // Setting valueChanged is not undone by toggling back, which is why the back
                    // arrow still compares every value against the saved ones.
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

                case R.id.imgGuestNetSwitchDisable:
                    isGuestNetworkButtonDisabeChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgGuestNetSwitchDisable.getTag().toString().equals("on")) {
                        // The value passed is the opposite of the current tag: 0 when the switch
                        // shows "on", 1 otherwise.
                        setGuestOnDisable(0);
                    } else {
                        setGuestOnDisable(1);
                    }
                    break;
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
                case R.id.imgIotNetSwitchDisable:
                    isIotNetButtonDisableChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    // Same inverse rule as the guest disable switch: 0 when "on", 1 otherwise.
                    if (imgIotNetSwitchDisable.getTag().toString().equals("on"))
                        setIotOnDisable(0);
                    else
                        setIotOnDisable(1);
                    break;
                case R.id.imgPrimaryPassword:
                    try {
                        // The field's tag tracks the mask: "password" means masked. A field with
                        // no tag throws before anything changes, and the empty catch leaves it as
                        // it was.
                        if (txtPriNetPass.getTag().equals("password")) {
                            txtPriNetPass.setTag("text");
                            imgPrimaryPassword.setImageResource(R.drawable.password_hide);
                            // A null transformation shows the text in clear, and the typeface is
                            // swapped along with it in both directions.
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
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (Utilities.haveInternet(thisActivity)) {

                        // Save runs only after some switch was tapped since the screen loaded.
                        // Otherwise the tap just hides the keyboard.
                        if (valueChanged)
                            saveWifiSettings(true);
                    } else {
                        // With no connection nothing is sent, and the edits stay on screen.
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    break;
                case R.id.frmBackArrow:
                    try {
                        // While the activity reports info showing, the back arrow does nothing
                        // else. If the cast or call fails, the catch lets the normal back handling
                        // go on.
                        if (((HomeActivity) thisActivity).checkInfoIsShowing()) {
                            return;
                        }
                    } catch (Exception e) {

                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Leave directly only if nothing differs from the loaded settings; otherwise ask first
                    if (valueChanged) {
                        // Values are trimmed first, so leading or trailing spaces alone never
                        // count as a difference against the saved strings.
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

                        // With the split-band fields showing, the primary name and password come
                        // from the 2.4 GHz fields instead of the combined ones.
                        if (txtPri2GHzNetName.getVisibility() == View.VISIBLE) {
                            temp_PrimaryName = txtPri2GHzNetName.getText().toString().trim();
                            temp_PrimaryPass = txtPriNetPass_2G.getText().toString().trim();
                        }

                        // While auto band steering is on, the 5 GHz fields take no part, so text
                        // left in them never counts as a change.
                        if (imgAutoBandSwitch.getTag().toString().trim().equals("on")) {
                            temp_Primary_5_Name = "";
                            temp_Primary_5_Pass = "";
                        }
                        // Switch states are compared as tag strings against the statuses saved at
                        // load. Any difference at any level goes to
                        // actionBandSteeringChanged(true) instead of popping.
                        if (str_PrimaryStatus.equals(imgBroadcastSsidSwitch.getTag().toString().trim()) &&
                                str_GuestStatus.equals(imgGuestNetSwitch.getTag().toString().trim()) &&
                                str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {

                            if (str_PrimaryName.equals(temp_PrimaryName) && str_PrimaryPass.equals(temp_PrimaryPass) && str_GuestDisableStatus.equals(imgGuestNetSwitchDisable.getTag().toString().trim())) {

                                if (str_GuestName.equals(temp_GuestName) && str_GuestPass.equals(temp_GuestPass)) {
                                    // TextUtils.equals also treats two nulls as equal, so the
                                    // channel check holds even if either value is null.
                                    if (str_Primary5GHzName.equals(temp_Primary_5_Name) && str_PrimaryPass_5G.equals(temp_Primary_5_Pass) && TextUtils.equals(init_str_2G_channel_selection, str_2G_channel_selection)) {

                                        // IoT values are compared only when a disable status was
                                        // loaded and the IoT switch is on screen. Otherwise IoT
                                        // edits never stop the back arrow from leaving.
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
                        // With no switch tapped, the screen closes without looking at the text
                        // fields.
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.rytGryphonWiFiRadio:
                    // The radio screen opens only when the connection check passes. Otherwise the
                    // user gets an alert and stays here.
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft_5 = getFragmentManager().beginTransaction();
                        GryphonWiFiRadioFragment gryphon_wifi_radio = new GryphonWiFiRadioFragment();
                        // The four animations are, in order, enter, exit, pop enter and pop exit.
                        ft_5.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft_5.replace(R.id.frmRoot, gryphon_wifi_radio, "GryphonWiFiRadioFragment");
                        // Adding this to the back stack lets back return to this screen instead of
                        // leaving the flow.
                        ft_5.addToBackStack("GryphonWiFiRadioFragment");
                        ft_5.commit();
                    }else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));

                    }
                    break;
                case R.id.lbl_2G_channel_selection:
                    open2GChannelPickerDialog("", 0);
                    break;
                default:
                    break;
            }
        }
    }
}
