package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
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

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiSettingsFragment extends Fragment {
    @BindView(R.id.isvWifiSettings) ScrollView isvWifiSettings;
    @BindView(R.id.llBandSteeringScreen) LinearLayout llBandSteeringScreen;
    @BindView(R.id.imgBansSteeringInfo) ImageView imgBansSteeringInfo;
    @BindView(R.id.imgAutoBandSwitch) ImageView imgAutoBandSwitch;
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.ll_primaryNetworkMainLayout) LinearLayout ll_primaryNetworkMainLayout;
    @BindView(R.id.ll_primaryNetworkHeader) RelativeLayout ll_primaryNetworkHeader;
    @BindView(R.id.txtPri5GHzNetName) EditText txtPri5GHzNetName;
    @BindView(R.id.txtPriNetPass) EditText txtPriNetPass;
    @BindView(R.id.imgPrimaryPassword) ImageView imgPrimaryPassword;
    @BindView(R.id.rytGryphonWiFiRadio) RelativeLayout rytGryphonWiFiRadio;
    @BindView(R.id.lbl_2G_channel_selection) TextView lbl_2G_channel_selection;
    @BindView(R.id.txtTitle) TextView txtTitle;
    @BindView(R.id.ll_GuestNetworkMainLayout) LinearLayout ll_GuestNetworkMainLayout;
    @BindView(R.id.txtGuestNetName) EditText txtGuestNetName;
    @BindView(R.id.txtGuestNetPass) EditText txtGuestNetPass;
    @BindView(R.id.imgGuestPassword) ImageView imgGuestPassword;
    @BindView(R.id.imgIotNetSwitchDisable) ImageView imgIotNetSwitchDisable;
    @BindView(R.id.imgIotNetBroadCastSwitch) ImageView imgIotNetBroadCastSwitch;
    @BindView(R.id.txtIotNet2GhzName) EditText txtIotNet2GhzName;
    @BindView(R.id.imgIot2GhzPassword) ImageView imgIot2GhzPassword;
    @BindView(R.id.txtIotNet2GhzPass) EditText txtIotNet2GhzPass;
    @BindView(R.id.txtIotNet5GhzName) EditText txtIotNet5GhzName;
    @BindView(R.id.imgIot5GhzPassword) ImageView imgIot5GhzPassword;
    @BindView(R.id.txtIotNet5GhzPass) EditText txtIotNet5GhzPass;
    @BindView(R.id.ll_IotNetworkMainLayout) LinearLayout ll_IotNetworkMainLayout;
    @BindView(R.id.ll_wifiRadioControl) LinearLayout ll_wifiRadioControl;
    @BindView(R.id.ll_securityHeader) LinearLayout ll_securityHeader;
    @BindView(R.id.txtPriNetPass_2G) EditText txtPriNetPass_2G;
    @BindView(R.id.txtPriNetPass_5G) EditText txtPriNetPass_5G;
    @BindView(R.id.imgPrimaryPassword_2G) ImageView imgPrimaryPassword_2G;
    @BindView(R.id.imgPrimaryPassword_5G) ImageView imgPrimaryPassword_5G;
    @BindView(R.id.layoutWiFiSaving) RelativeLayout layoutWiFiSaving;
    @BindView(R.id.radioButtonWPA2) RadioButton radioButtonWPA2;
    @BindView(R.id.radioButtonWPA3) RadioButton radioButtonWPA3;

    Activity thisActivity;
    Typeface font_bold, akrobat_regular;
    GryphonWiFiSettingsUpdateReceiver gryphonWiFiSettingsUpdateReceiver;
    String str_AuroBandStatus = "";
    boolean valueChanged = false;
    WifiSettingsFetchTask wifiSettingsFetchTask;
    WifiSettingsOfflineDataTask wifiSettingsOfflineDataTask;
    /**
     * Security code as last loaded: 0 for WPA2, 1 for WPA3, matching actionBandSteeringChanged.
     */
    int str_wifi_security = 0;
    boolean isWPAStatusChanged = false;
    boolean isShowPriNetLayout = false, isShowGuestNetLayout = false, isShowIotNetworkLayout = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View view) {
        font_bold = Utilities.getTypeFace(thisActivity, "fonts/avenir_next_regular.ttf");
        akrobat_regular = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");
        // A single thread runs the offline data task, and shutdown() right after stops new
        // submissions while letting that task finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Both branches start the same offline task. getArguments() is read without a null check
        // here, unlike the block below.
        if (!getArguments().containsKey("oldInstance")) {
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            executor.submit(wifiSettingsOfflineDataTask);
        } else {
            wifiSettingsOfflineDataTask = new WifiSettingsOfflineDataTask();
            executor.submit(wifiSettingsOfflineDataTask);

        }
        executor.shutdown();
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
        txtIotNet2GhzName.setOnClickListener(new OnClick());
        imgIot2GhzPassword.setOnClickListener(new OnClick());
        txtIotNet2GhzPass.setOnClickListener(new OnClick());
        txtIotNet5GhzName.setOnClickListener(new OnClick());
        imgIot5GhzPassword.setOnClickListener(new OnClick());
        txtIotNet5GhzPass.setOnClickListener(new OnClick());


        // The root view must hold focus to receive the hardware Back key through this listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        // Back only leaves the screen while no save is in progress
                        if (layoutWiFiSaving.getVisibility() == View.GONE)
                            frmBackArrow.performClick();
                        // Back is consumed on ACTION_DOWN even while saving, so the host never
                        // handles it; other keys and ACTION_UP fall through.
                        return true;
                    }

                }
                return false;
            }
        });

        try {
            if (getArguments() != null) {
                // With arguments present, the security header and radio control are always hidden.
                ll_securityHeader.setVisibility(View.GONE);
                ll_wifiRadioControl.setVisibility(View.GONE);
                if(getArguments().containsKey("PRIMARY_NETWORK")) {
                    isShowPriNetLayout = getArguments().getBoolean("PRIMARY_NETWORK");
                    // Each flag that is present shows or hides its own section and sets the title.
                    // If several are true, the later check's title wins, so IoT beats guest, which
                    // beats primary.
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
                        showHideIotNetDisable(true);
                    } else {
                        ll_IotNetworkMainLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {}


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

        txtPri5GHzNetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only moves the cursor while the field is shown, so a hidden field that gains
                // focus is left alone.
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

        txtGuestNetPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // Returns to the top after Done on the last guest field. Returning false
                        // keeps the default Done handling.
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

        txtPriNetPass.setTag("password");
        txtPriNetPass_2G.setTag("password");
        txtPriNetPass_5G.setTag("password");
        txtGuestNetPass.setTag("password");
        txtIotNet2GhzPass.setTag("password");
        txtIotNet5GhzPass.setTag("password");

        // Any click marks a change, even on the option already selected. isWPAStatusChanged is
        // never cleared here.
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
     * Puts the cursor after the last character. Empty text is skipped and any error from
     * setSelection is ignored.
     */
    void setSelection(EditText editText) {
        try {
            int pos = editText.length();
            if(pos > 0){
                editText.setSelection(pos);
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void onResume() {
        // Assumes the host is HomeActivity, since the cast fails otherwise.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        // A new receiver is registered on each resume and paired with the unregister in onPause,
        // so only one is active at a time.
        gryphonWiFiSettingsUpdateReceiver = new GryphonWiFiSettingsUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("WiFiSettings");
        thisActivity.registerReceiver(gryphonWiFiSettingsUpdateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the arguments so a later init sees a returning instance.
        if (getArguments() != null) getArguments().putBoolean("oldInstance", true);

        // Both tasks are flagged to cancel so they stop updating this screen while it is paused.
        if (wifiSettingsFetchTask != null) wifiSettingsFetchTask.setCancel(true);
        if (wifiSettingsOfflineDataTask != null) wifiSettingsOfflineDataTask.setCancel(true);
        try {
            // Unregistering a receiver that was never registered throws; this is swallowed.
            thisActivity.unregisterReceiver(gryphonWiFiSettingsUpdateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Only the text color marks Save as active; clicks are not enabled or disabled here.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Picks which confirmation, if any, comes before saving. saveWifiSettings(true) is reached
     * only when band steering and security are both unchanged and no confirm is asked for; every
     * other direct or confirmed save passes false.
     */
    void actionBandSteeringChanged(boolean isConfirmNeeded) {
        // Maps the radio buttons to the code compared with str_wifi_security: 1 when WPA3 is
        // checked, otherwise 0 (WPA2).
        int security = 0;

        if (radioButtonWPA3.isChecked()) security = 1;

        // Requires imgAutoBandSwitch to carry a tag, since getTag().toString() is called on it; an
        // equal value means band steering is unchanged.
        if (str_AuroBandStatus.equals(imgAutoBandSwitch.getTag().toString().trim())) {
            if (isConfirmNeeded) {
                try {
                    DialogHandler dh = new DialogHandler();
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Band steering unchanged: moving to WPA3 asks first, moving to WPA2 saves at
                // once.
                if (str_wifi_security != security) {
                    if (security == 1) {
                        DialogHandler dh = new DialogHandler();
                        dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpa3_message), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocBandSteeringChangedChanges(), bprocSaveChanges());
                    } else saveWifiSettings(false);
                } else saveWifiSettings(true);
            }
        } else {
            // Band steering changed: WPA3 gets a combined warning, while a move to WPA2 saves at
            // once without the band steering alert.
            if (str_wifi_security != security) {
                if (security == 1) {
                    DialogHandler dh = new DialogHandler();
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.band_steering_alert_and_wpa3_message), thisActivity.getResources().getString(R.string.save), thisActivity.getResources().getString(R.string.cancel), aprocBandSteeringChangedChanges(), bprocSaveChanges());
                } else saveWifiSettings(false);

            } else {
                // Only band steering changed, so just its alert is shown.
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
     * Positive action for the band steering and WPA3 dialogs; it always saves with false, even if
     * the dialog was only the WPA3 warning.
     */
    public Runnable aprocBandSteeringChangedChanges() {
        return new Runnable() {
            @Override
            public void run() {
                saveWifiSettings(false);
            }
        };
    }
}
