/*
 * Shows and edits the device's WAN connection mode (DHCP, PPPoE or static IP) by reading it from
 * one HTTP endpoint and writing it to another. On creation a worker thread fetches the current
 * settings. A UI-thread parser then fills the form and copies each server value into the init_*
 * fields, which checkForChanges compares against. The selected mode is never stored in a variable:
 * it is read from which of ll_pppoe and ll_staticIP is visible, and neither means DHCP. Saving
 * runs the change check, then validation, then a background save; success starts timers that end
 * by popping the fragment, and failure restores the form.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class WANConfigurationFragment extends Fragment {

    @BindView(R.id.frmBackArrowPPPOEStaticIP)
    FrameLayout frmBackArrowPPPOEStaticIP;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.lblTitlePPPOEStaticIP)
    TextView lblTitlePPPOEStaticIP;

    @BindView(R.id.lblNextPPPoEStaticIP)
    TextView lblNextPPPoEStaticIP;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.txtServiceName)
    EditText txtServiceName;
    @BindView(R.id.txtVLANID)
    EditText txtVLANID;
    @BindView(R.id.txtMTU)
    EditText txtMTU;

    @BindView(R.id.imgPPPoESwitch)
    ImageView imgPPPoESwitch;

    @BindView(R.id.txtWANIP)
    EditText txtWANIP;
    @BindView(R.id.txtSubnetMask)
    EditText txtSubnetMask;
    @BindView(R.id.txtGatewayIPaddress)
    EditText txtGatewayIPaddress;
    @BindView(R.id.txtPrimaryDNS)
    EditText txtPrimaryDNS;
    @BindView(R.id.txtSecondaryDNS)
    EditText txtSecondaryDNS;
    @BindView(R.id.isvWANSettings)
    LinearLayout isvWANSettings;
    @BindView(R.id.layoutWANSaving)
    RelativeLayout layoutWANSaving;
    @BindView(R.id.lblWANSaving)
    TextView lblWANSaving;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.imgAdvancedOptionsRightArrow)
    ImageView imgAdvancedOptionsRightArrow;
    @BindView(R.id.ll_advancedSettings)
    LinearLayout ll_advancedSettings;
    @BindView(R.id.rl_advanceSettings_options)
    RelativeLayout rl_advanceSettings_options;
    @BindView(R.id.img_select_dhcp)
    ImageView img_select_dhcp;
    @BindView(R.id.ll_select_dhcp)
    LinearLayout ll_select_dhcp;
    @BindView(R.id.img_select_pppoe)
    ImageView img_select_pppoe;
    @BindView(R.id.ll_select_pppoe)
    LinearLayout ll_select_pppoe;
    @BindView(R.id.img_select_staticIP)
    ImageView img_select_staticIP;
    @BindView(R.id.ll_select_staticIP)
    LinearLayout ll_select_staticIP;
    @BindView(R.id.lblCancelSetup)
    TextView lblCancelSetup;
    @BindView(R.id.ll_pppoe)
    LinearLayout ll_pppoe;
    @BindView(R.id.ll_staticIP)
    LinearLayout ll_staticIP;
    @BindView(R.id.txtAccessConcentrator)
    EditText txtAccessConcentrator;
    DatabaseConnection dbConnect;
    /**
     * Kept across view re-creation: onCreateView inflates only while this is null, so a fragment
     * coming back from the back stack reuses the same view tree and whatever its fields still
     * hold.
     */
    View rootView;
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;

    /**
     * Written by checkForChanges on every call, which first sets it to true; the dialog actions
     * clear it before leaving the screen.
     */
    boolean isValuesChanged = false;

    /**
     * Baseline values copied from the fetch response by processGryphonWANCOnfigurationJson, and
     * only for keys that are present. If the fetch fails they stay empty. An empty init_mode
     * matches none of the branches in checkForChanges, so every mode then counts as changed.
     */
    String init_mode = "", init_username = "", init_password = "", init_serviceName = "", init_vlanid = "";
    String init_mtu = "", init_wanIp = "", init_subnetMask = "", init_Gateway = "", init_primary_DNS = "", init_secondary_DNS = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cast needs HomeActivity as the host; any other activity throws ClassCastException
        // here, before the view is built.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pppoe_static_ip_setup, container, false);
        }
        // Binding runs on every call, including when rootView is reused, so the @BindView fields
        // always point into the current tree before init uses them.
        unbinder = ButterKnife.bind(this, rootView);
        // On API 23 and above the window is told to draw its own bar backgrounds, which the status
        // and navigation bar colour calls below need in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init must follow bind, since it sets listeners and text on the bound views.
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Hides the HomeActivity bottom bar each time this screen becomes active.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView) {
        // The shared setup layout is reused: its next label becomes Save, its title becomes the
        // WAN heading and its header label is hidden.
        lblNextPPPoEStaticIP.setText(thisActivity.getResources().getString(R.string.save));
        // Each clickable view gets its own OnClick instance. The instances hold no state, and
        // onClick picks the action from the clicked view's id.
        imgPPPoESwitch.setOnClickListener(new OnClick());
        lblNextPPPoEStaticIP.setOnClickListener(new OnClick());
        lblCancelSetup.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrowPPPOEStaticIP.setOnClickListener(new OnClick());
        ll_select_dhcp.setOnClickListener(new OnClick());
        ll_select_pppoe.setOnClickListener(new OnClick());
        ll_select_staticIP.setOnClickListener(new OnClick());
        rl_advanceSettings_options.setOnClickListener(new OnClick());

        lblTitlePPPOEStaticIP.setText(thisActivity.getResources().getString(R.string.wan_configuration));

        lblHeader.setVisibility(View.INVISIBLE);

        // The root must be focusable in touch mode and hold focus, or the key listener below never
        // receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on key-down in every case, so the activity never handles it. It
                // is routed through the back-arrow click, and so through the save prompt, only
                // while the saving overlay is GONE. During a save or network restart the key does
                // nothing.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (layoutWANSaving.getVisibility() == View.GONE) {
                            frmBackArrowPPPOEStaticIP.performClick();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // The fetch runs off the UI thread. shutdown lets the one queued task finish and then ends
        // the worker, so this per-call executor leaves no thread behind.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new GetWANConfigurationTask());
        executor.shutdown();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Action for the affirmative button of the save-changes prompt. It clicks Save, so the answer
     * goes through the same change check and validation as a direct tap, and the screen stays open
     * if validation fails.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                lblNextPPPoEStaticIP.performClick();
            }
        };
    }

    /**
     * Action for the declining button: it discards edits by clearing the flag and popping the back
     * stack without sending anything.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                isValuesChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Reports whether the form differs from the server baseline. It starts from changed and clears
     * that only when the current mode equals init_mode and every compared field matches. For
     * example, with init_mode pppoe and the static panel now visible it returns true at once. DHCP
     * to DHCP returns false, since DHCP has no fields.
     */
    boolean checkForChanges(){

        isValuesChanged = true;
        // Mode is read back from panel visibility, with PPPoE taking precedence; neither panel
        // visible means DHCP.
        String currentMode = "dhcp";
        if(ll_pppoe.getVisibility() == View.VISIBLE){
            currentMode = "pppoe";
        }else if(ll_staticIP.getVisibility() == View.VISIBLE){
            currentMode = "static";
        }

        if (init_mode.equals("dhcp") && init_mode.equals(currentMode)) {

            isValuesChanged = false;

        } else if (init_mode.equals("pppoe") && init_mode.equals(currentMode)){

            String str_username = txtUserName.getText().toString().trim();
            String str_password = txtPassword.getText().toString().trim();
            String str_serviceName = txtServiceName.getText().toString().trim();
            String str_vlinid = txtVLANID.getText().toString().trim();
            String str_mtu = txtMTU.getText().toString().trim();
            // The comparison is on trimmed text. The service name counts as a change here even
            // though the validator sets no rule for it.
            if(init_username.equals(str_username) && init_password.equals(str_password) && init_serviceName.equals(str_serviceName) &&
                    init_vlanid.equals(str_vlinid) && init_mtu.equals(str_mtu)){

                isValuesChanged = false;

            }

        } else if (init_mode.equals("static") && init_mode.equals(currentMode)){

            String str_wanIP = txtWANIP.getText().toString().trim();
            String str_subnetMask = txtSubnetMask.getText().toString().trim();
            String str_gateway = txtGatewayIPaddress.getText().toString().trim();
            String str_primary_DNS = txtPrimaryDNS.getText().toString().trim();
            String str_secondary_DNS = txtSecondaryDNS.getText().toString().trim();

            if(init_wanIp.equals(str_wanIP) && init_subnetMask.equals(str_subnetMask) && init_Gateway.equals(str_gateway) &&
                    init_primary_DNS.equals(str_primary_DNS) && init_secondary_DNS.equals(str_secondary_DNS)){

                isValuesChanged = false;

            }

        }

        return isValuesChanged;
    }

    /**
     * Validates only the fields of the visible panel and alerts the user for each failure it
     * finds. With neither panel visible (DHCP) it returns true without any checks. The Save
     * handler calls it only after checkForChanges has reported a change.
     */
    boolean checkPPPoEStaticIP() {
        if (ll_pppoe.getVisibility() == View.VISIBLE) {
            String str_username = txtUserName.getText().toString().trim();
            String str_password = txtPassword.getText().toString().trim();
            String str_vlinid = txtVLANID.getText().toString().trim();
            String str_mtu = txtMTU.getText().toString().trim();

            boolean isValid = true;
            // Username, password and VLAN form one else-if chain, so only the first failure among
            // them alerts. The VLAN id is optional, but when given it must parse as an integer
            // from 2 to 4094 inclusive. For example, '1' and '4095' fail the range test, and '12a'
            // fails parsing.
            if (str_username.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_name));
                isValid = false;
            } else if (str_password.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                isValid = false;
            } else if (str_vlinid.length() > 0) {
                try {
                    int vlanInt = Integer.parseInt(str_vlinid);
                    try {
                        if (vlanInt < 2) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.vlanid_validation));
                            isValid = false;
                        } else if (vlanInt > 4094) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.vlanid_validation));
                            isValid = false;
                        }
                    } catch (Exception ex) {
                        isValid = false;
                    }
                } catch (Exception ex) {
                    // a VLAN id that is not a number is rejected here
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.vlanid_validation));
                    isValid = false;
                }
            }

            // The only MTU rules here are that zero or a non-number is rejected. This check runs even when an
            // earlier VLAN check has already set isValid to false, so two alerts can follow one
            // save.
            if (str_mtu.length() > 0) {
                int mtu_int;
                try {
                    mtu_int  = Integer.parseInt(str_mtu);
                } catch (NumberFormatException ex) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.mtu_validation));
                    return false;
                }
                Utilities.logI("mtu_int : " + mtu_int);
                if(mtu_int == 0) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.mtu_validation));
                    return false;
                }
            }

            return isValid;
        } else if (ll_staticIP.getVisibility() == View.VISIBLE) {
            String str_wanIP = txtWANIP.getText().toString().trim();
            String str_subnetMask = txtSubnetMask.getText().toString().trim();
            String str_gatewayIP = txtGatewayIPaddress.getText().toString().trim();
            String str_primary_dns = txtPrimaryDNS.getText().toString().trim();
            String str_secondary_dns = txtSecondaryDNS.getText().toString().trim();
            // Overwritten by the subnet block below before it is read.
            boolean checkSubnetMask = true;

            // Normalise the addresses (e.g. drop leading zeros) before validating them
            try {
                // getByName replaces each non-empty value with the address text InetAddress
                // reports. If it throws, the value keeps its trimmed text and the checks below
                // judge it as typed. These rewritten strings are local to validation; the save
                // task reads the edit texts again.
                if (str_wanIP.length() > 0) {
                    str_wanIP = InetAddress.getByName(str_wanIP).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in str_wanIP in validation before save : " + e.getLocalizedMessage());
            }
            try {
                if (str_subnetMask.length() > 0) {
                    str_subnetMask = InetAddress.getByName(str_subnetMask).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in str_subnetMask in validation before save : " + e.getLocalizedMessage());
            }
            try {
                if (str_gatewayIP.length() > 0) {
                    str_gatewayIP = InetAddress.getByName(str_gatewayIP).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in str_gatewayIP in validation before save : " + e.getLocalizedMessage());
            }
            try {
                if (str_primary_dns.length() > 0)
                    str_primary_dns = InetAddress.getByName(str_primary_dns).getHostAddress();
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in primary dns in validation before save : " + e.getLocalizedMessage());
            }
            try {
                if (str_secondary_dns.length() > 0)
                    str_secondary_dns = InetAddress.getByName(str_secondary_dns).getHostAddress();
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in secondary dns in validation before save : " + e.getLocalizedMessage());
            }

            try {
                int subnet = Integer.parseInt(str_subnetMask.replace(".", ""));
                if (subnet > 0) {
                    if (Utilities.isValidIp(str_subnetMask)) {
                        checkSubnetMask = true;
                    } else {
                        checkSubnetMask = false;
                    }
                } else {
                    checkSubnetMask = false;
                }
            } catch (Exception ex) {
                if (Utilities.isValidIp(str_subnetMask)) {
                    checkSubnetMask = true;
                } else {
                    checkSubnetMask = false;
                }
            }


            // Rules run in a fixed order and stop at the first failure, so the user sees one alert
            // per attempt. WAN IP, subnet mask, gateway and preferred DNS must each be present,
            // pass Utilities.isValidIp and not be flagged by Utilities.checkGryphonIPList. The
            // first three must also be absent from Utilities.publicDNSList.
            if (str_wanIP.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_wan_ip_add));
                return false;
            } else if (str_wanIP.length() > 0 && !Utilities.isValidIp(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_valid_wan_ip_add));
                return false;
            } else if (str_wanIP.length() > 0 && Utilities.publicDNSList.contains(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_add_used_by_known_public));
                return false;
            } else if (str_wanIP.length() > 0 && Utilities.checkGryphonIPList(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_add_is_used_by_gryphon));
                return false;
            } else if (str_subnetMask.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_subnet_mask));
                return false;
            } else if (str_subnetMask.length() > 0 && !checkSubnetMask) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_subnet_mask));
                return false;
            } else if (str_subnetMask.length() > 0 && Utilities.publicDNSList.contains(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_subnet_mask_add_is_used_by_known_public_dns_server));
                return false;
            } else if (str_subnetMask.length() > 0 && Utilities.checkGryphonIPList(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_sunnet_mask_add_used_by_gryphon_please_input_diff_subnet_mask));
                return false;
            } else if (str_gatewayIP.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_gateway_ip_add));
                return false;
            } else if (str_gatewayIP.length() > 0 && !Utilities.isValidIp(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_gateway_ip_add));
                return false;
            } else if (str_gatewayIP.length() > 0 && Utilities.publicDNSList.contains(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_gateway_ip_add_is_used_by_known_public_dns_server));
                return false;
            } else if (str_gatewayIP.length() > 0 && Utilities.checkGryphonIPList(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_gateway_ip_add_is_used_by_gryphon));
                return false;
            } else if (str_primary_dns.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_preferred_dns));
                return false;
            } else if (str_primary_dns.length() > 0 && !Utilities.isValidIp(str_primary_dns)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_preferred_dns));
                return false;
            } else if (str_primary_dns.length() > 0 && Utilities.checkGryphonIPList(str_primary_dns)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_preferred_dns_add_is_used_by_gryphon));
                return false;
            } else if (str_secondary_dns.length() > 0 && !Utilities.isValidIp(str_secondary_dns)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_alternate_dns));
                return false;
            } else if (str_secondary_dns.length() > 0 && Utilities.checkGryphonIPList(str_secondary_dns)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_alternate_dns_add_is_used_by_gryphon));
                return false;
            } else if (str_wanIP.length() > 0 && str_subnetMask.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_subnet_mask_add_cannot_be_same));
                return false;
            } else if (str_wanIP.length() > 0 && str_gatewayIP.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_gateway_ip_add_cannot_be_same));
                return false;
            } else if (str_wanIP.length() > 0 && str_primary_dns.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_preferred_dns_add_cannot_be_same));
                return false;
            } else if (str_wanIP.length() > 0 && str_secondary_dns.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_alternate_dns_add_cant_be_same));
                return false;
            } else if (str_subnetMask.length() > 0 && str_gatewayIP.equals(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.subnet_mask_and_gateway_ip_add_cant_be_same));
                return false;
            } else if (str_subnetMask.length() > 0 && str_primary_dns.equals(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.subnet_mask_and_preferred_dns_cant_be_same));
                return false;
            } else if (str_subnetMask.length() > 0 && str_secondary_dns.equals(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.subnet_mask_and_alternate_dns_add_cant_be_same));
                return false;
            } else if (str_gatewayIP.length() > 0 && str_primary_dns.equals(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.gateway_ip_and_preferred_dns_add_cant_be_same));
                return false;
            } else if (str_gatewayIP.length() > 0 && str_secondary_dns.equals(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.gateway_ip_and_alternate_dns_add_cant_be_same));
                return false;
            } else if (str_primary_dns.length() > 0 && (str_primary_dns.equals(str_secondary_dns))) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_and_alternate_dns_add_cannot_be_same));
                return false;
            } else {
                return true;
            }
        }
        // Reached only when neither panel is visible, which is DHCP; that mode has no fields to
        // check.
        return true;
    }

    /**
     * Called from the fetch task on a worker thread, so the dialog is built on the UI thread. The
     * OK-only dialog passes bproc_back and bproc in the same argument positions that carry the Yes
     * and No actions of the save prompt; both actions end by leaving the screen.
     */
    void showAlert(final String message) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHandler dialog = new DialogHandler();
                dialog.Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", bproc_back(), bproc());
            }
        });

    }

    /**
     * Leaves through the back-arrow click, so the usual change check and save prompt still apply.
     */
    public Runnable bproc(){
        return new Runnable() {
            @Override
            public void run() {

                isValuesChanged = false;
                frmBackArrowPPPOEStaticIP.performClick();

            }
        };
    }

    /**
     * Leaves by popping the back stack directly, with no save prompt.
     */
    public Runnable bproc_back() {
        return new Runnable() {
            @Override
            public void run() {
                isValuesChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * The one click listener behind every control, dispatching on view id. The three mode
     * selectors are where the mode actually changes: they set which panel is visible, and the
     * change check, the validator and the save task all read that visibility.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrowPPPOEStaticIP:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Edits that differ from the baseline raise a Yes/No save prompt; otherwise
                    // the screen is popped straight away.
                    if (checkForChanges()) {
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

                case R.id.lblCancelSetup:
                    // Cancel takes exactly the back-arrow path, including its save prompt.
                    frmBackArrowPPPOEStaticIP.performClick();
                    break;

                case R.id.lblNextPPPoEStaticIP:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // A save with nothing changed stops here with an alert, before any validation
                    // or network call.
                    if(!checkForChanges()){
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_chnages_applied));
                        break;
                    }
                    if (checkPPPoEStaticIP()) {
                        // Both tasks go to one single-thread executor, so they run in submission
                        // order. The first only posts the overlay to the UI thread and returns;
                        // then the network save runs on the same worker. Showing the overlay also
                        // disables the back key, because the key listener acts only while the
                        // overlay is GONE.
                        ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
                        saveExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lblWANSaving.setText(thisActivity.getResources().getString(R.string.saving_WAN_Configuration));
                                        isvWANSettings.setVisibility(View.GONE);
                                        layoutWANSaving.setVisibility(View.VISIBLE);
                                        frmBackArrowPPPOEStaticIP.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                        saveExecutor.submit(new SetWANConfigurationTask());
                        saveExecutor.shutdown();
                    }
                    break;

                case R.id.rl_advanceSettings_options:
                    // Expands or collapses the advanced section; the arrow points up while the
                    // section is shown.
                    if (ll_advancedSettings.getVisibility() == View.GONE) {
                        ll_advancedSettings.setVisibility(View.VISIBLE);
                        imgAdvancedOptionsRightArrow.setImageResource(R.drawable.up_orange_arrow);
                    } else {
                        imgAdvancedOptionsRightArrow.setImageResource(R.drawable.down_orange_arrow);
                        ll_advancedSettings.setVisibility(View.GONE);
                    }
                    break;

                // Choosing DHCP hides both panels. Any values typed there stay in the fields but
                // are not sent, because the save task picks its parameters from panel visibility.
                case R.id.ll_select_dhcp:
                    Utilities.hideSoftKeyboard(thisActivity);
                    ll_pppoe.setVisibility(View.GONE);
                    ll_staticIP.setVisibility(View.GONE);
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_selected);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                    break;

                case R.id.ll_select_pppoe:
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_selected);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                    ll_pppoe.setVisibility(View.VISIBLE);
                    ll_staticIP.setVisibility(View.GONE);
                    break;

                case R.id.ll_select_staticIP:
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_selected);
                    ll_pppoe.setVisibility(View.GONE);
                    ll_staticIP.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Fetches the current WAN settings on a worker thread. strResponse is a field so the posted UI
     * runnable can read it after the request. It stays empty when execute throws, and the error
     * log then shows it empty.
     */
    class GetWANConfigurationTask implements Runnable {
        String strResponse = "";
        String status = "";

        @Override
        public void run() {
            try {
                Utilities.logI("WANConfiguration calling getWANConfig API ");
                String apiURL = thisActivity.getResources().getString(R.string.get_wan_settings);

                ArrayList<FormDataModel> fromData = new ArrayList<>();

                ArrayList<FormDataModel> header = new ArrayList<>();
                // The request carries no parameters, only a form content type, and sets 15 for
                // each of OkHttpHelper's connect, write and read timeouts.
                FormDataModel headerData1 = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
                header.add(headerData1);

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiURL);
                okHttpHelper.setHeaders(header);
                okHttpHelper.setParameters(fromData);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                strResponse = okHttpHelper.execute();

                // A status other than ok shows an error dialog. A body without a status, a JSON
                // parse failure or a network exception all end in the timed-out dialog. The parser
                // is posted to the UI thread because it changes views.
                JSONObject respObj = new JSONObject(strResponse);
                if (respObj.has("status")) {
                    status = respObj.getString("status");
                    Utilities.logI("WANConfiguration getWAN API response status : " + status);
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processGryphonWANCOnfigurationJson(strResponse, false);
                            }
                        });
                    } else {
                        showAlert(thisActivity.getResources().getString(R.string.error_while_fetching_the_wan_config));
                    }
                } else {
                    Utilities.logErrors("WANConfiguration getWAN API error : " + "status node not found" + "    strResponse : " + strResponse);
                    showAlert(res.getString(R.string.requestTimedOut));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("WANConfiguration getWAN API error : " + ex.getLocalizedMessage() + "    strResponse : " + strResponse);
                showAlert(res.getString(R.string.requestTimedOut));
            }
        }
    }

    /**
     * Fills the form from an ok response and records the baseline for checkForChanges. The mode
     * comes from proto, which getString requires; without it the exception is swallowed, nothing
     * is filled and init_mode keeps its old value. All other keys are optional. The selector is
     * chosen through performClick, so the radio images and panels are set by the same OnClick code
     * as a tap.
     */
    void processGryphonWANCOnfigurationJson(String strResponse, boolean show_password) {
        try {
            String choosed_mode = "dhcp", username = "", password = "", vlanid = "", mtu = "", servicename = "";
            String wan_ip = "", subnet_mask_ip = "", gateway_ip = "", pre_dns = "", sec_dns = "";

            JSONObject respObj = new JSONObject(strResponse);
            if (respObj.getString("status").equals("ok")) {
                choosed_mode = respObj.getString("proto");
                init_mode = choosed_mode;
                if (choosed_mode.equals("dhcp")) {
                    ll_select_dhcp.performClick();
                } else if (choosed_mode.equals("pppoe")) {

                    ll_select_pppoe.performClick();
                    if (respObj.has("user_name")) {
                        username = respObj.getString("user_name");
                        init_username = username;
                    }
                    if (respObj.has("password")) {
                        password = respObj.getString("password");
                        init_password = password;
                    }
                    if (respObj.has("service_provider")) {
                        servicename = respObj.getString("service_provider");
                        init_serviceName = servicename;
                    }
                    if (respObj.has("vlanid")) {
                        vlanid = respObj.getString("vlanid");
                        init_vlanid = vlanid;
                    }
                    if (respObj.has("mtu")) {
                        mtu = respObj.getString("mtu");
                        init_mtu = mtu;
                    }

                    // org.json's getString turns a JSON null into the text 'null', so removeNull
                    // maps that to an empty field. VLAN and MTU are set as received.
                    txtUserName.setText(removeNull(username));
                    txtPassword.setText(removeNull(password));
                    txtServiceName.setText(removeNull(servicename));

                    txtVLANID.setText(vlanid);
                    txtMTU.setText(mtu);

                    // The advanced section opens whenever the server supplied a VLAN id or an MTU,
                    // so stored values are not hidden. For example, mtu '1492' with no vlanid key
                    // expands it.
                    if (vlanid.length() > 0 || mtu.length() > 0) {
                        ll_advancedSettings.setVisibility(View.VISIBLE);
                        imgAdvancedOptionsRightArrow.setImageResource(R.drawable.up_orange_arrow);
                    } else {
                        ll_advancedSettings.setVisibility(View.GONE);
                        imgAdvancedOptionsRightArrow.setImageResource(R.drawable.down_orange_arrow);
                    }
                } else if (choosed_mode.equals("static")) {

                    ll_select_staticIP.performClick();
                    if (respObj.has("ip_address")) {
                        wan_ip = respObj.getString("ip_address");
                        init_wanIp = wan_ip;
                    }
                    if (respObj.has("netmask")) {
                        subnet_mask_ip = respObj.getString("netmask");
                        init_subnetMask = subnet_mask_ip;
                    }
                    if (respObj.has("gateway")) {
                        gateway_ip = respObj.getString("gateway");
                        init_Gateway = gateway_ip;
                    }
                    if (respObj.has("primary_dns")) {
                        pre_dns = respObj.getString("primary_dns");
                        init_primary_DNS = pre_dns;
                    }
                    if (respObj.has("secondary_dns")) {
                        sec_dns = respObj.getString("secondary_dns");
                        init_secondary_DNS = sec_dns;
                    }

                    txtWANIP.setText(removeNull(wan_ip));
                    txtGatewayIPaddress.setText(removeNull(gateway_ip));
                    txtSubnetMask.setText(removeNull(subnet_mask_ip));
                    txtPrimaryDNS.setText(removeNull(pre_dns));
                    txtSecondaryDNS.setText(removeNull(sec_dns));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Maps null and the literal text 'null' to an empty string and returns anything else
     * unchanged. For example, 'null' gives '' while 'NULL' stays 'NULL'.
     */
    String removeNull(String value) {
        try {
            if (value == null || value.equals("null"))
                value = "";
        } catch (Exception ex) {

        }
        return value;
    }

    /**
     * Sends the form on a worker thread, choosing parameters by the visible panel. PPPoE sends
     * proto plus five fields, static sends proto plus five addresses, and DHCP sends proto alone.
     * On an ok status it hands over to loadWANSettingsTimer; every other outcome restores the form
     * and alerts. Both paths run on the UI thread.
     */
    class SetWANConfigurationTask implements Runnable {
        String strResponse = "";
        String status = "";

        @Override
        public void run() {
            try {
                Utilities.logI("WANConfiguration calling setWANConfig API ");
                String apiURL = thisActivity.getResources().getString(R.string.set_wan_settings);

                ArrayList<FormDataModel> fromData = new ArrayList<>();
                // PPPoE is tested first, matching the precedence used by checkForChanges and the
                // validator.
                if (ll_pppoe.getVisibility() == View.VISIBLE) {
                    FormDataModel formData1 = new FormDataModel("proto", "pppoe");
                    fromData.add(formData1);
                    FormDataModel formData2 = new FormDataModel("user_name", txtUserName.getText().toString().trim());
                    fromData.add(formData2);
                    FormDataModel formData3 = new FormDataModel("password", txtPassword.getText().toString().trim());
                    fromData.add(formData3);
                    FormDataModel formData4 = new FormDataModel("service_provider", txtServiceName.getText().toString().trim());
                    fromData.add(formData4);
                    try {
                        // Parsing and re-printing normalises numeric input, so '0100' is sent as
                        // '100'. Empty or non-numeric text throws and is sent exactly as typed, so
                        // a blank VLAN id or MTU goes out as an empty value.
                        FormDataModel formData5 = new FormDataModel("vlanid", "" + Integer.parseInt(txtVLANID.getText().toString().trim()));
                        fromData.add(formData5);
                    } catch (Exception e) {
                        FormDataModel formData5 = new FormDataModel("vlanid", txtVLANID.getText().toString().trim());
                        fromData.add(formData5);
                    }

                    try {
                        FormDataModel formData6 = new FormDataModel("mtu", "" + Integer.parseInt(txtMTU.getText().toString().trim()));
                        fromData.add(formData6);
                    } catch (Exception e) {
                        FormDataModel formData6 = new FormDataModel("mtu", txtMTU.getText().toString().trim());
                        fromData.add(formData6);
                    }
                } else if (ll_staticIP.getVisibility() == View.VISIBLE) {
                    FormDataModel formData1 = new FormDataModel("proto", "static");
                    fromData.add(formData1);
                    // The static addresses are sent as trimmed field text, not as the InetAddress
                    // forms built during validation.
                    FormDataModel formData2 = new FormDataModel("ip_address", txtWANIP.getText().toString().trim());
                    fromData.add(formData2);
                    FormDataModel formData3 = new FormDataModel("netmask", txtSubnetMask.getText().toString().trim());
                    fromData.add(formData3);
                    FormDataModel formData4 = new FormDataModel("gateway", txtGatewayIPaddress.getText().toString().trim());
                    fromData.add(formData4);
                    FormDataModel formData5 = new FormDataModel("primary_dns", txtPrimaryDNS.getText().toString().trim());
                    fromData.add(formData5);
                    FormDataModel formData6 = new FormDataModel("secondary_dns", txtSecondaryDNS.getText().toString().trim());
                    fromData.add(formData6);
                } else {
                    FormDataModel formData1 = new FormDataModel("proto", "dhcp");
                    fromData.add(formData1);
                }

                ArrayList<FormDataModel> header = new ArrayList<>();
                FormDataModel headerData1 = new FormDataModel("Content-Type", "application/x-www-form-urlencoded");
                header.add(headerData1);

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiURL);
                okHttpHelper.setHeaders(header);
                okHttpHelper.setParameters(fromData);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                strResponse = okHttpHelper.execute();

                JSONObject respObj = new JSONObject(strResponse);
                if (respObj.has("status")) {
                    status = respObj.getString("status");
                    Utilities.logI("WANConfiguraton setWAN API response status : " + status);
                    // On ok the saving overlay stays up and the timers take over. Every other
                    // branch calls showWANSettings first, so the user can correct the form and
                    // retry.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread, so the schedulers are created here; their
                                // tasks post view work back through runOnUiThread.
                                loadWANSettingsTimer();
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWANSettings();
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.error_while_fetching_the_wan_config));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWANSettings();
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWANSettings();
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Undoes the saving overlay: the form, the save label and the back arrow become visible again.
     * Because the overlay is GONE, the back key works again.
     */
    void showWANSettings() {
        isvWANSettings.setVisibility(View.VISIBLE);
        layoutWANSaving.setVisibility(View.GONE);
        lblNextPPPoEStaticIP.setVisibility(View.VISIBLE);
        frmBackArrowPPPOEStaticIP.setVisibility(View.VISIBLE);
    }

    // Shows the network restart notice after 10 s and leaves the screen after 45 s
    void loadWANSettingsTimer() {
        // Both timers are one-shot timers built from periodic tasks. Each pool holds a fixed-rate
        // task and a cancel task due at the same delay. ScheduledThreadPoolExecutor orders equal
        // trigger times by submission, so the periodic task fires once, then the cancel stops its
        // repeats and shuts the pool down.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The HomeActivity banner is hidden inside a catch-all, so a missing or
                        // null banner view cannot stop the overlay update.
                        try {
                            ((HomeActivity) thisActivity).lblNoInternet.setVisibility(View.GONE);
                        } catch (Exception ex) {
                        }
                        // At 10 s the form stays hidden and the overlay text changes from the
                        // saving message to the restart notice.
                        isvWANSettings.setVisibility(View.GONE);
                        layoutWANSaving.setVisibility(View.VISIBLE);
                        lblWANSaving.setText(thisActivity.getResources().getString(R.string.restarting_Network));
                        Utilities.logI("WAN Start 1");
                    }
                });
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);

        // Second timer, due at 45 s: it restores the views and pops the fragment, which is how the
        // screen closes after a successful save.
        final ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerThree = schedulerThree.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.logI("WAN Start 2");
                        // Same guarded banner hide as in the first timer, repeated in case the
                        // banner became visible during the restart.
                        try {
                            ((HomeActivity) thisActivity).lblNoInternet.setVisibility(View.GONE);
                        } catch (Exception ex) {
                        }
                        showWANSettings();
                        thisActivity.getFragmentManager().popBackStack();
                    }
                });
            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);
        schedulerThree.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }

}
