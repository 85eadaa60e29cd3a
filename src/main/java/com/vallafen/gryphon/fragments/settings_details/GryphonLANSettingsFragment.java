/*
 * Shows and edits a device's LAN configuration (router LAN IP and subnet mask, manual DNS servers,
 * DNS rebind, UPnP and an optional DHCP range) against a REST endpoint, with a local SQLite cache
 * in tbl_OfflineCache. On creation it reads the cached feature list and the cached settings
 * response, renders the cached settings at once if present, and then fetches fresh settings on a
 * background executor. processLANSubnetIpJson stores the loaded values as a baseline and fills the
 * form without overwriting fields the user has already edited. Edits set per-field flags and
 * valueChanged; saving compares the form with the baseline, validates it in a fixed order,
 * confirms, and sends a PUT. After a successful save, or a "LANSettings" broadcast, a timer shows
 * an applying overlay and then leaves the screen.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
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
import android.text.Editable;
import android.text.TextWatcher;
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

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in plain fields shared by the UI thread, the executor threads that run the GET
 * and PUT tasks, and the timer threads. Views are touched from background work only through
 * runOnUiThread.
 */
public class GryphonLANSettingsFragment extends Fragment {

    /**
     * Root view, inflated once and reused if onCreateView runs again. ButterKnife rebinds the view
     * fields to it on every call, and the binding is kept in unbinder.
     */
    View v;
    Unbinder unbinder;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.ip_fourth)
    EditText ip_fourth;
    @BindView(R.id.ip_subnetMask)
    EditText ip_subnetMask;
    @BindView(R.id.txtPrimaryDNS)
    EditText txtPrimaryDNS;
    @BindView(R.id.txtSecondaryDNS)
    EditText txtSecondaryDNS;
    @BindView(R.id.txtStartIPAddress)
    EditText txtStartIPAddress;
    @BindView(R.id.txtStartIPAddressFirst)
    TextView txtStartIPAddressFirst;
    @BindView(R.id.txtEndIPAddressFirst)
    TextView txtEndIPAddressFirst;
    @BindView(R.id.txtEndIPAddress)
    EditText txtEndIPAddress;
    @BindView(R.id.txtMaximumNoofUsers)
    EditText txtMaximumNoofUsers;
    @BindView(R.id.txtClientLeaseTime)
    EditText txtClientLeaseTime;
    /**
     * Overlay shown while a save is running or being applied. While it is visible the back key is
     * swallowed, and the save label and back arrow are hidden.
     */
    @BindView(R.id.layoutDNSSaving)
    LinearLayout layoutLANSubnetIPSaving;

    @BindView(R.id.lblDNSSaving)
    TextView lblLANSubnetIPSaving;
    @BindView(R.id.lblDNSLoading)
    TextView lblLANSubnetIpLoading;
    /**
     * Form block hidden while a save request is in flight and restored when the save fails.
     */
    @BindView(R.id.rytDNSDetails)
    RelativeLayout rytDNSDetails;
    /**
     * Content block that replaces the loading label once data arrives. It is hidden again while an
     * applied configuration is pending.
     */
    @BindView(R.id.rytLANSubnetIpDetails)
    RelativeLayout rytLANSubnetIpDetails;

    @BindView(R.id.imgEnableGryphonDNSSwitch)
    ImageView imgEnableGryphonDNSSwitch;

    /**
     * Holds the two DNS inputs. switchOnDNSStatus makes it INVISIBLE rather than GONE, so the
     * layout keeps its space.
     */
    @BindView(R.id.llDNSSettingsFields)
    LinearLayout llDNSSettingsFields;

    @BindView(R.id.imgEnableGryphonDNSRebind)
    ImageView imgEnableGryphonDNSRebind;

    @BindView(R.id.imgUPnPInfo)
    ImageView imgUPnPInfo;

    @BindView(R.id.imgEnableDisableUPnP)
    ImageView imgEnableDisableUPnP;

    @BindView(R.id.imgDNSRebindInfo)
    ImageView imgDNSRebindInfo;

    /**
     * WAN address taken from the settings response. checkChangesAndSave compares the DNS fields
     * and the LAN IP's first three octets against this text.
     */
    @BindView(R.id.lblWanIP)
    TextView lblWanIP;

    /**
     * Save label. Its color is the only visible cue for pending edits: gryphon_orange after an
     * edit, light_orange after an offline render.
     */
    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.scrNetworkScreen)
    ScrollView scrNetworkScreen;

    /**
     * Dimming layer shown together with the UPnP and DNS rebind info popups. A click on it hides
     * it again.
     */
    @BindView(R.id.llDNSRebindScreen)
    LinearLayout llDNSRebindScreen;

    @BindView(R.id.imgDHCPServerInfo)
    ImageView imgDHCPServerInfo;

    /**
     * Visibility of this block switches DHCP range handling on or off. It is shown when the cached
     * feature list enables dhcp_range or the response carries dhcp_settings. When it is hidden,
     * saving substitutes fixed DHCP values and omits dhcp_settings from the PUT.
     */
    @BindView(R.id.ll_dhcp_range)
    LinearLayout ll_dhcp_range;

    /**
     * Host activity captured in onCreateView. Many methods cast it to HomeActivity, so the
     * fragment only works inside that activity.
     */
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Resources res;
    /**
     * Set by any edit or toggle and cleared after loads and saves. It gates the save label, and it
     * gates the alerts for reserved addresses.
     */
    boolean valueChanged = false;

    /**
     * Baseline values from the last processed response. The str_ fields hold DNS, LAN IP and mask;
     * the init_ fields hold the full DHCP start address, the derived end octet, max users and
     * lease time. Change detection compares the form against these.
     */
    String str_primary_dns = "", str_secondary_dns = "", str_subnet_ip = "", str_subnet_mask = "",
            init_start_IP = "",init_end_IP="",init_max_users="",init_lease_time = "";

    /**
     * Baseline toggle states. They are overwritten by processLANSubnetIpJson, with false as the
     * fallback whenever a response lacks the key.
     */
    boolean init_dns_status = false, init_dns_rebind_status = true,init_upnp_status = true;

    /**
     * Current toggle choices. Only the switchOn* methods write them; they are compared with the
     * init_ values and sent in the PUT.
     */
    boolean str_enable_dns = false , str_enable_dns_rebind = false ,str_enable_upnp = false;

    /**
     * Set when the user taps a toggle. A later response then leaves that toggle as the user set it
     * instead of resetting it to the server value.
     */
    boolean isDNSRebindChanged = false,isDNSSettingChanged = false,isUPnPChanged = false;

    /**
     * Read from the response's wifi_radio_enabled key. While true, enableDisableAllFileds disables
     * the inputs and every save path shows wifi_radi_off_message instead.
     */
    boolean init_wpa_enabled = false;

    private static final Pattern IP_ADDRESS
            = Pattern.compile(
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Fixed set of addresses that checkChangesAndSave refuses as the LAN IP or subnet mask, by
     * exact string match after normalization.
     */
    private Set<String> publicDNSList = new HashSet<>(Arrays.asList("209.244.0.3","209.244.0.4","64.6.64.6","64.6.65.6",
            "8.8.8.8","8.8.4.4","9.9.9.9","149.112.112.112","84.200.69.80","84.200.70.40","8.26.56.26","8.20.247.20",
            "208.67.222.222","208.67.220.220","199.85.126.10","199.85.127.10","81.218.119.11","209.88.198.133",
            "195.46.39.39","195.46.39.40","69.195.152.204","23.94.60.240","208.76.50.50","208.76.51.51","216.146.35.35",
    "216.146.36.36","37.235.1.174","37.235.1.177","198.101.242.72","23.253.163.53","77.88.8.8","77.88.8.1","91.239.100.100",
            "89.233.43.71","74.82.42.42","109.69.8.51","156.154.70.1","156.154.71.1","1.1.1.1","1.0.0.1","45.77.165.194"));

    /**
     * Exact addresses refused as the LAN IP or mask. checkGryphonIPList adds two whole /24 ranges
     * on top of these.
     */
    private Set<String> localGryphonIPList = new HashSet<>(Arrays.asList("2.2.2.1","2.2.2.5","2.2.2.7","2.2.2.8","2.2.2.9"));

    /**
     * Per-field edit flags set by the TextWatchers. On an online refresh, a field whose flag is
     * set keeps the user's text instead of the server value.
     */
    boolean isLANipEdited = false , isPrimaryDNSEdited = false, isSecondaryDNSEdited = false,
            isStartipEdited = false, isEndipEdited = false, isMaxUsersEdited = false, isLeaseTimeEdited = false;

    /**
     * Default text, replaced from string resources in onCreateView before any path can show it.
     */
    String wifi_radi_off_message = "Not allowed to edit/save LAN Configuration when WiFi radio is OFF", api_version = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The database helper is shared with HomeActivity. This cast fails if the fragment is
        // hosted elsewhere.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        res = thisActivity.getResources();
        wifi_radi_off_message = res.getString(R.string.not_allowed_to_edit_or_save_lan_configure);

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_lan_subnet_dhcp, container, false);
        }
        // Binding runs on each call, including when v was reused, so the view fields always point
        // into the current root.
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and later, recolors the system bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for setStatusBarColor and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Wiring and the first data load both run here on the UI thread, so the cache read in
        // OfflineLANSubnetGetOperation happens before the view is returned.
        init(v);
        return v;
    }


    @Override
    public void onResume() {
        // Hides the activity's bottom bar, then registers a fresh receiver for the "LANSettings"
        // action. onPause unregisters it, so broadcasts are only handled while resumed.
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        gryphonLANUpdateReceiver = new GryphonLANUpdateReceiver();

        thisActivity.registerReceiver(gryphonLANUpdateReceiver, new IntentFilter("LANSettings")
        );
    }

    /**
     * Replaced on each onResume. Both onPause and onDestroyView try to unregister it, and a second
     * unregister would throw, which the empty catch absorbs.
     */
    GryphonLANUpdateReceiver gryphonLANUpdateReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (gryphonLANUpdateReceiver != null)
                thisActivity.unregisterReceiver(gryphonLANUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    void init(View v) {

        // All clickable controls share the OnClick dispatcher, which branches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableGryphonDNSSwitch.setOnClickListener(new OnClick());
        imgEnableGryphonDNSRebind.setOnClickListener(new OnClick());
        imgDNSRebindInfo.setOnClickListener(new OnClick());
        llDNSRebindScreen.setOnClickListener(new OnClick());

        imgUPnPInfo.setOnClickListener(new OnClick());
        imgEnableDisableUPnP.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        imgDHCPServerInfo.setOnClickListener(new OnClick());

        lblHeader.setText(thisActivity.getResources().getString(R.string.lan_configuration));

        // The root must be focusable and focused to receive key events, so the hardware back key
        // reaches the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes every back key-down. It only routes to the back-arrow logic when the
                // saving overlay is GONE, so back is ignored while a save is being applied.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (layoutLANSubnetIPSaving.getVisibility() == View.GONE) {
                        frmBackArrow.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // Empty tags give getLANIPfirst3octates a non-null fallback before any prefix has been
        // stored.
        txtStartIPAddressFirst.setTag("");
        txtEndIPAddressFirst.setTag("");
        // Placeholder toggle states until the first response arrives. processLANSubnetIpJson
        // replaces each one unless the user has already tapped it.
        switchOnDNSStatus(false);
        switchOnDNSRebindStatus(true);
        switchOnUPnPStatus(false);
        OfflineLANSubnetGetOperation();

    }

    /**
     * Loads settings cache-first. If a cached response exists for the settings URL it is rendered
     * synchronously as offline data; in both cases GetLANSubnetTask then fetches fresh data on its
     * own single-thread executor. Only the no-cache path shows the blocking loader, which
     * GetLANSubnetTask ends.
     */
    void OfflineLANSubnetGetOperation(){

        String strResponse = "";
        // Must be set before checkFeaturesList, which may rewrite api_version. The cache key built
        // below and both network tasks use the rewritten value.
        api_version = thisActivity.getResources().getString(R.string.lan_settings);
        checkFeaturesList();
        try{
            // The full URL doubles as the cache key: unique_id in tbl_OfflineCache is the same
            // string that GetLANSubnetTask and SetLANSubnetIpTask use when writing.
            String complete_url = thisActivity.getResources().getString(R.string.API_SERVER_URL)+
                    api_version + "/"+ApplicationPreferences.getDeviceID(thisActivity);

            // The query runs inside a short transaction on the writable database. The cursor is
            // read after the transaction ends and is closed in the finally below.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            try {
                // Only the first matching row is read. With no row, strResponse stays empty and
                // the no-cache branch runs.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                }
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Utilities.logI("Network setup strResponse length : "+strResponse.length());
        // A cached response is rendered with isOffline true, which sets every field directly,
        // attaches the watchers and clears valueChanged before the fresh fetch starts.
        if(strResponse.length() > 0) {
            processLANSubnetIpJson(strResponse,true);
            // shutdown lets the submitted task finish and then ends the executor's thread, so no
            // executor outlives a single fetch.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetLANSubnetTask());
            executorService.shutdown();
        }else{

            // This already runs on the UI thread, so runOnUiThread executes the block immediately:
            // the details show at once with the loader over them.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblLANSubnetIpLoading.setVisibility(View.GONE);
                    rytLANSubnetIpDetails.setVisibility(View.VISIBLE);
                    MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.loading_loader)+"..");
                }
            });

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetLANSubnetTask());
            executorService.shutdown();
        }

    }

    /**
     * Applies a DNS toggle state. The image tag ("selected"/"not_selected") is what OnClick reads
     * to flip the state, str_enable_dns is what gets compared and sent, and the DNS inputs are
     * enabled and shown only while on.
     */
    void switchOnDNSStatus(boolean dns_enabled) {

        if (dns_enabled) {
            imgEnableGryphonDNSSwitch.setImageResource(R.drawable.on);
            imgEnableGryphonDNSSwitch.setTag("selected");
            str_enable_dns = true;
            txtPrimaryDNS.setEnabled(true);
            txtSecondaryDNS.setEnabled(true);
            llDNSSettingsFields.setVisibility(View.VISIBLE);
        } else {
            imgEnableGryphonDNSSwitch.setImageResource(R.drawable.off);
            imgEnableGryphonDNSSwitch.setTag("not_selected");
            str_enable_dns = false;
            txtPrimaryDNS.setEnabled(false);
            txtSecondaryDNS.setEnabled(false);
            llDNSSettingsFields.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same pattern as switchOnDNSStatus for DNS rebind: image, tag for OnClick, and
     * str_enable_dns_rebind for comparison and sending.
     */
    void switchOnDNSRebindStatus(boolean dns_rebind_status) {

        if (dns_rebind_status) {
            imgEnableGryphonDNSRebind.setImageResource(R.drawable.on);
            imgEnableGryphonDNSRebind.setTag("selected");
            str_enable_dns_rebind = true;
        } else {
            imgEnableGryphonDNSRebind.setImageResource(R.drawable.off);
            imgEnableGryphonDNSRebind.setTag("not_selected");
            str_enable_dns_rebind = false;
        }
    }

    /**
     * Same pattern for UPnP: image, tag for OnClick, and str_enable_upnp for comparison and
     * sending.
     */
    void switchOnUPnPStatus(boolean upnp_status) {

        if (upnp_status) {
            imgEnableDisableUPnP.setImageResource(R.drawable.on);
            imgEnableDisableUPnP.setTag("selected");
            str_enable_upnp = true;
        } else {
            imgEnableDisableUPnP.setImageResource(R.drawable.off);
            imgEnableDisableUPnP.setTag("not_selected");
            str_enable_upnp = false;
        }
    }

    /**
     * Turns the save label orange after any edit. Nothing here resets it; only the offline render
     * sets it back to light_orange.
     */
    void enableSaveButton() {
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Asks whether to save. The generic save_changes prompt is used when the LAN IP text equals
     * the loaded baseline, and the stronger lan_ip_change_alert when it differs. Both confirm via
     * aprocSaveChanges; the negative answer discards the edits and leaves.
     */
    void actionValuesChanged() {
        try {
            String ip = ip_fourth.getText().toString().trim();

            if (str_subnet_ip.equals(ip)) {

                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                        thisActivity.getResources().getString(R.string.yes),
                        thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges(true));
            }else {

                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.lan_ip_change_alert),
                        thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel), aprocSaveChanges(), bprocSaveChanges(true));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Positive action for the save prompts. Unless the Wi-Fi radio flag blocks saving, it
     * simulates a tap on the save label, so the valueChanged gate and full validation in
     * checkChangesAndSave still apply.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                if(init_wpa_enabled) {
                    Utilities.showAlert(thisActivity, wifi_radi_off_message);
                }else {
                    lblSave.performClick();
                }
            }
        };
    }

    /**
     * Runs checkChangesAndSave(false) directly, without the Wi-Fi radio check that
     * aprocSaveChanges performs.
     */
    public Runnable aprocCheckSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                checkChangesAndSave(false);
            }
        };
    }
    /**
     * Positive action of the final confirmation. The already normalized and validated values are
     * captured here, so the request sends what was checked even if the fields change while the
     * dialog is open.
     */
    public Runnable aprocsaveLANSubnetIp(String subnet_ip,String subnet_mask,String str_primary_dns,String str_secondary_dns,String str_start_ip,
                                         String str_max_users,String str_lease_time) {
        return new Runnable() {
            @Override
            public void run() {
                if(init_wpa_enabled) {
                    Utilities.showAlert(thisActivity, wifi_radi_off_message);
                }else {
                    saveLANSubnetIp(subnet_ip,subnet_mask,str_primary_dns,str_secondary_dns, str_start_ip,
                            str_max_users,str_lease_time);
                }
            }
        };
    }


    /**
     * Negative action of every prompt. The back-arrow and generic save prompts pass true;
     * checkChangesAndSave passes its proceedToClose, which is false from the save label.
     */
    public Runnable bprocSaveChanges(final boolean isSave) {
        return new Runnable() {
            @Override
            public void run() {
                // With isSave false (Cancel on the save confirmation) the form stays with its
                // edits. Otherwise it discards the edits; clearing valueChanged before popping
                // stops the back-arrow logic from prompting again.
                if (!isSave) return;
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    void switchOnLANSubnetIp(boolean subnet_status) {

        // Whatever the argument, colors the LAN IP field orange and enables it.
        // enableDisableAllFileds, which runs later in the same UI pass, disables it again when the
        // radio flag is set.
        ip_fourth.setTextColor(Utilities.getColor(thisActivity,R.color.gryphon_orange));
        ip_fourth.setEnabled(true);
    }

    /**
     * Watcher for the LAN IP field. Besides marking the edit, it recomputes the "a.b.c." prefix
     * labels in front of the DHCP start and end fields, so the range follows the LAN subnet as the
     * user types.
     */
    protected TextWatcher txtSubnetIPTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isLANipEdited = true;
            valueChanged = true;
            enableSaveButton();
            try {
                // While the text has fewer than three dots the split throws inside
                // getLANIPfirst3octates, which then restores the last good prefix from the tags;
                // this catch only guards anything further.
                getLANIPfirst3octates();
            }catch (Exception ee){

            }
        }
    };

    /**
     * Each remaining watcher follows one pattern: set its field's edit flag, so a refresh keeps
     * the user's text; set valueChanged, so the save label works; and color the save label.
     */
    protected TextWatcher txtPrimaryDNSTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isPrimaryDNSEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtSecondaryDNSTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isSecondaryDNSEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

    /**
     * Changing the start octet does not recompute the end field or max users. checkChangesAndSave
     * derives max users itself from start and end.
     */
    protected TextWatcher txtStartIPAddressTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isStartipEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtEndIPAddressTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isEndipEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtMaximumUsersTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isMaxUsersEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

    protected TextWatcher txtLeaseTimeTextWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            isLeaseTimeEdited = true;
            valueChanged = true;
            enableSaveButton();
        }
    };

    /**
     * Unregisters the receiver so broadcasts stop once the fragment leaves the foreground. A
     * receiver that was never or already unregistered throws, and the catch swallows that.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (gryphonLANUpdateReceiver != null)
                thisActivity.unregisterReceiver(gryphonLANUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Decides whether leaving should prompt. It normalizes the form values the same way
     * checkChangesAndSave does and compares them with the baseline, returning true on any
     * difference. It shows nothing and changes no state.
     */
    private boolean checkIsValueChanged() {

        String str_primary_dns = txtPrimaryDNS.getText().toString().trim();
        String str_secondary_dns = txtSecondaryDNS.getText().toString().trim();
        String subnet_ip = ip_fourth.getText().toString().trim();
        String subnet_mask = ip_subnetMask.getText().toString().trim();

        try{
            Integer.parseInt(txtStartIPAddress.getText().toString().trim());
        }catch (Exception eeee){
        }


        String str_max_users = txtMaximumNoofUsers.getText().toString().trim();
        // Max users is derived from the range, not read from its field when both octets parse. For
        // example, start 100 and end 150 give "51", and end 90 with start 100 gives "0". If either
        // octet fails to parse, the field text is used as typed.
        int iend_ip = 0, istart_ip = 0;

        try{
            istart_ip = Integer.parseInt(txtStartIPAddress.getText().toString().trim());
            iend_ip = Integer.parseInt(txtEndIPAddress.getText().toString().trim());

            if(iend_ip < istart_ip) {
                str_max_users = "0";
            }else{
                str_max_users = "" + (iend_ip - istart_ip + 1);
            }

        } catch (Exception e){

        }

        String str_lease_time = txtClientLeaseTime.getText().toString().trim();

        try{
            if(str_primary_dns.length() > 0)
                str_primary_dns = InetAddress.getByName(str_primary_dns).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in primary dns in validation before save : "+ee.getLocalizedMessage());
        }

        try{
            if(str_secondary_dns.length() > 0)
                str_secondary_dns = InetAddress.getByName(str_secondary_dns).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in secondary dns in validation before save : "+ee.getLocalizedMessage());
        }

        try{
            if(subnet_ip.length() > 0)
                subnet_ip = InetAddress.getByName(subnet_ip).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in subnetIP in validation before save : "+ee.getLocalizedMessage());
        }

        try{
            if(subnet_mask.length() > 0)
                subnet_mask = InetAddress.getByName(subnet_mask).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in subnetMask in validation before save : "+ee.getLocalizedMessage());
        }


        // With manual DNS off and an empty loaded DNS value, the typed DNS text is blanked, so
        // text left in a hidden field does not count as a change. If the loaded value was
        // non-empty, the typed text still compares as is.
        if(!str_enable_dns){
            if(this.str_primary_dns.length() == 0) str_primary_dns = "";
            if(this.str_secondary_dns.length() == 0) str_secondary_dns = "";
        }


        if(init_upnp_status == str_enable_upnp &&
                init_dns_rebind_status == str_enable_dns_rebind &&
                init_dns_status == str_enable_dns &&
                this.str_primary_dns.equals(str_primary_dns) &&
                this.str_secondary_dns.equals(str_secondary_dns) &&
                this.str_subnet_ip.equals(subnet_ip) &&
                this.str_subnet_mask.equals(subnet_mask) &&
                this.init_start_IP.equals(txtStartIPAddressFirst.getText().toString()+txtStartIPAddress.getText().toString().trim()) &&
                this.init_end_IP.equals(txtEndIPAddress.getText().toString().trim()) &&
                this.init_max_users.equals(str_max_users) &&
                this.init_lease_time.equals(str_lease_time))
            return false;
        else
            return true;
    }

    /**
     * Validates the form and drives the save. It normalizes like checkIsValueChanged, alerts when
     * nothing differs from the baseline, runs a chain of checks in which only the first failure is
     * alerted, and when all pass either saves directly or asks for confirmation. proceedToClose
     * only decides what the dialog's negative button does.
     */
    private void checkChangesAndSave(boolean proceedToClose) {
        int istart_ip = 0, iend_ip = 0, imax_users = 0, iLease_time = 0;


        String str_primary_dns = txtPrimaryDNS.getText().toString().trim();
        String str_secondary_dns = txtSecondaryDNS.getText().toString().trim();
        String subnet_ip = ip_fourth.getText().toString().trim();
        String subnet_mask = ip_subnetMask.getText().toString().trim();

        try{
            istart_ip = Integer.parseInt(txtStartIPAddress.getText().toString().trim());
        } catch (Exception e){}
        String str_max_users = txtMaximumNoofUsers.getText().toString().trim();
        String str_lease_time = txtClientLeaseTime.getText().toString().trim();

        // Same derivation as in checkIsValueChanged. The end octet only feeds the derived max
        // users and the range checks below; the request carries the start octet and max users.
        try{
            istart_ip = Integer.parseInt(txtStartIPAddress.getText().toString().trim());
            iend_ip = Integer.parseInt(txtEndIPAddress.getText().toString().trim());

            if(iend_ip < istart_ip) {
                str_max_users = "0";
            }else{
                str_max_users = "" + (iend_ip - istart_ip + 1);
            }

        } catch (Exception e){}

        // Upper bound for max users from the start octet: start 100 gives 254 - 100 + 1 = 155, so
        // addresses up to .254 fit. If the start text does not parse, the bound stays 254.
        int max_possible_users = 254;
        try{max_possible_users = 254 - Integer.parseInt(txtStartIPAddress.getText().toString()) + 1;} catch (Exception e){}

        // Unparseable numbers stay 0, and the checks below treat 0 as missing.
        try{imax_users = Integer.parseInt(str_max_users);} catch (Exception e){}
        try{iLease_time = Integer.parseInt(str_lease_time);} catch (Exception e){}

        try{
            if(str_primary_dns.length() > 0)
                str_primary_dns = InetAddress.getByName(str_primary_dns).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in primary dns in validation before save : "+ee.getLocalizedMessage());
        }

        try{
            if(str_secondary_dns.length() > 0)
                str_secondary_dns = InetAddress.getByName(str_secondary_dns).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in secondary dns in validation before save : "+ee.getLocalizedMessage());
        }

        try{
            if(subnet_ip.length() > 0)
                subnet_ip = InetAddress.getByName(subnet_ip).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in subnetIP in validation before save : "+ee.getLocalizedMessage());
        }

        try{
            if(subnet_mask.length() > 0)
                subnet_mask = InetAddress.getByName(subnet_mask).getHostAddress();
        }catch (Exception ee){
            Utilities.logErrors("while removing leading zeros in subnetMask in validation before save : "+ee.getLocalizedMessage());
        }

        // Same blanking rule as in checkIsValueChanged, so this method and checkIsValueChanged
        // agree on what counts as a change.
        if(!str_enable_dns){
            if(this.str_primary_dns.length() == 0) str_primary_dns = "";
            if(this.str_secondary_dns.length() == 0) str_secondary_dns = "";
        }


        //Validations starts here
        Pattern pattern_subnet_mask = Pattern.compile("^((25[0-5]|2[0-4][\\d]|1[\\d][\\d]|[\\d][\\d]|[\\d])\\.){3}(25[0-5]|2[0-4][\\d]|1[\\d][\\d]|[\\d][\\d]|[\\d])$");
        boolean isvalid_subnet_mask = false;
        try {
            if((Integer.parseInt(subnet_mask.replace(".","")) > 0)) {
                isvalid_subnet_mask = pattern_subnet_mask.matcher(subnet_mask).matches();
            }
        } catch (Exception e){
            isvalid_subnet_mask = pattern_subnet_mask.matcher(subnet_mask).matches();
        }

        // Nothing differs from the baseline, so the no-changes alert is shown and no request is
        // made. The check uses the derived max users, not the max users field.
        if(init_upnp_status == str_enable_upnp &&
                init_dns_rebind_status == str_enable_dns_rebind &&
                init_dns_status == str_enable_dns &&
                this.str_primary_dns.equals(str_primary_dns) &&
                this.str_secondary_dns.equals(str_secondary_dns) &&
                this.str_subnet_ip.equals(subnet_ip) &&
                this.str_subnet_mask.equals(subnet_mask) &&
                this.init_start_IP.equals(txtStartIPAddressFirst.getText().toString()+txtStartIPAddress.getText().toString().trim()) &&
                this.init_end_IP.equals(txtEndIPAddress.getText().toString().trim()) &&
                this.init_max_users.equals(str_max_users) &&
                this.init_lease_time.equals(str_lease_time)){
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
            return;
        }
        // Without the DHCP feature the range fields are hidden, so fixed values (start 2, end 4,
        // 10 users, lease 14400) are substituted to pass the DHCP checks. SetLANSubnetIpTask then
        // leaves dhcp_settings out of the request.
        if(ll_dhcp_range.getVisibility() != View.VISIBLE){
            istart_ip = 2;
            iend_ip = 4;
            imax_users = 10;
            str_max_users = "10";
            str_lease_time = "14400";
            iLease_time = 14400;
        }
        if (str_primary_dns.length() == 0 && str_enable_dns) {

            // Checks run top to bottom, and only the first failing one shows an alert. The order
            // is DNS, LAN IP presence, private range and format, then DHCP, LAN/WAN prefix, mask,
            // cross-field duplicates, and reserved addresses.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_preferred_dns));

        } else if (str_primary_dns.length() > 0 && !isValidIp(str_primary_dns)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_preferred_dns));

        } else if (str_secondary_dns.length() > 0 && !isValidIp(str_secondary_dns)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_alternate_dns));

        } else if (str_primary_dns.length() > 0 && str_primary_dns.equals(str_secondary_dns)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_and_alternate_dns_add_cannot_be_same));

        } else if (str_primary_dns.length() > 0 && str_primary_dns.equals(lblWanIP.getText().toString().trim())) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_dns_wan_ip_add_cannot_be_same));

        } else if (str_secondary_dns.length() > 0 && str_secondary_dns.equals(lblWanIP.getText().toString().trim())) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.alternate_dns_and_wan_ip_add_cannot_be_same));

        } else if (subnet_ip.length() == 0) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.StaticIpEmpty));

        } else if (subnet_ip.length() > 0 && !checkSubnetIPRange(subnet_ip)) {

            // The private-range check runs before the format check, so a malformed address such as
            // "192.168.1" gets the range message, because checkSubnetIPRange rejects anything that
            // does not split into four in-range octets.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_Router_address_from_the_ranges_shown_below));

        } else if (subnet_ip.length() > 0 && !isValidIp(subnet_ip)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_ip_add));

        } else if (istart_ip == 0) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_start_ip));

        } else if (!(istart_ip < 255 && istart_ip >= 2)) {

            // Start and end octets must each lie in 2 to 254. The following check requires end to
            // be at least start.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.start_ip_add_should_be_2_to_254));

        } else if (iend_ip == 0) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_end_ip));

        }
        else if (!(iend_ip < 255 && iend_ip >= 2)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.end_ip_add_should_be_2_to_254));

        } else if (iend_ip < istart_ip){

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.end_ip_add_should_be_greater_than_start_ip));

        }
        else if (!(str_max_users.length() !=0 && imax_users != 0)){

            // Zero or missing max users, which includes end below start, gets the same alert as a
            // range of one address. For example, start 100 and end 100 give 1 user and fail the
            // at-least-two check that follows.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.start_ip_and_end_ip_add_cannot_be_same));

        }
        else if (!(imax_users >= 2)){

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.start_ip_and_end_ip_add_cannot_be_same));

        }
        else if (!(imax_users <= max_possible_users)){

            // Too many users for the start octet. For example, start 200 allows 55, so an explicit
            // 60 fails here with the bound appended to the message.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.max_num_of_users_should_be_1_to)+" "+max_possible_users);

        } else if (str_lease_time.length() == 0){

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_lease_time));

        } else if (!(iLease_time >= 5 && iLease_time != 0)){

            // Lease time must lie in 5 to 14400. An empty field was already caught above, and
            // unparseable text stays 0 and fails here.
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.lease_time_should_be_5_to_14400_mins));

        } else if (!(iLease_time <= 14400)){

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.lease_time_should_be_5_to_14400_mins));

        } else if (subnet_ip.length() > 0 && getWANIPfirst3octates().length() > 0 && subnet_ip.startsWith(getWANIPfirst3octates())) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.lan_ip_and_wan_ip_add_cannot_be_same));

        }  else if (subnet_mask.length() > 0 && !isvalid_subnet_mask) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_subnet_mask_add));

        }
        else if (subnet_mask.length() > 0 && subnet_mask.equals(subnet_ip)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.lan_ip_and_subnet_mask_add_cannot_be_same));

        }
        else if (str_primary_dns.length() > 0 && str_primary_dns.equals(subnet_ip)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_dns_and_lan_ip_add_cannot_be_same));

        }
        else if (str_primary_dns.length() > 0 && str_primary_dns.equals(subnet_mask)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_dns_and_subnet_mask_add_cannot_be_same));

        }
        else if (str_secondary_dns.length() > 0 && str_secondary_dns.equals(subnet_ip)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.alternate_dns_and_lan_ip_add_cannot_be_same));

        }
        else if (str_secondary_dns.length() > 0 && str_secondary_dns.equals(subnet_mask)) {

            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.alternate_dns_and_subnet_mask_add_cannot_be_same));

        }else if (subnet_ip.length() > 0 && publicDNSList.contains(subnet_ip)) {

            // The reserved-address branches below only alert when valueChanged is set. Either way
            // they end the method without saving.
            if(valueChanged)
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_ip_add_is_used_by_known_public_dns_server));

        }else if (subnet_ip.length() > 0 && checkGryphonIPList(subnet_ip)) {

            if(valueChanged)
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_ip_add_is_used_by_gryphon));

        } else if (subnet_mask.length() > 0 && publicDNSList.contains(subnet_mask)) {

            if(valueChanged)
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_input_a_diff_subnet_mask_add));

        }else if (subnet_mask.length() > 0 && checkGryphonIPList(subnet_mask)) {

            if(valueChanged)
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_ip_add_is_used_by_gryphon_please_input_a_diff_subnet_mask_add));

        }
        else {

            // All checks passed. The branch depends on whether the LAN IP matches the baseline: a
            // changed LAN IP always gets the lan_ip_change_alert confirmation.
            DialogHandler dialogHandler = new DialogHandler();
            // With the LAN IP and every other compared value unchanged and DNS also unchanged, the
            // save starts without a prompt. Any other difference shows the save_lan_settings
            // confirmation.
            if(str_subnet_ip.equals(subnet_ip)) {
                if(init_upnp_status == str_enable_upnp &&
                        init_dns_rebind_status == str_enable_dns_rebind &&
                        this.str_subnet_mask.equals(subnet_mask) &&
                        this.init_start_IP.equals(txtStartIPAddressFirst.getText().toString()+txtStartIPAddress.getText().toString().trim()) &&
                        this.init_end_IP.equals(txtEndIPAddress.getText().toString().trim()) &&
                        this.init_max_users.equals(str_max_users) &&
                        this.init_lease_time.equals(str_lease_time)) {
                // Validate DNS Settings
                if (init_dns_status == str_enable_dns && this.str_primary_dns.equals(str_primary_dns) && this.str_secondary_dns.equals(str_secondary_dns)) {
                        // The start octet is passed as a string. SetLANSubnetIpTask prefixes it
                        // with the current start prefix label to form dhcp_start_ip.
                        saveLANSubnetIp(subnet_ip, subnet_mask, str_primary_dns, str_secondary_dns, "" + istart_ip, str_max_users,str_lease_time);
                } else {
                    dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_lan_settings),
                            thisActivity.getResources().getString(R.string.save),
                            thisActivity.getResources().getString(R.string.cancel),
                            aprocsaveLANSubnetIp(subnet_ip,subnet_mask,str_primary_dns,str_secondary_dns, "" + istart_ip, str_max_users,str_lease_time),
                            bprocSaveChanges(proceedToClose));
                }
            }
            else{
                dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_lan_settings),
                        thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel),
                        aprocsaveLANSubnetIp(subnet_ip,subnet_mask,str_primary_dns,str_secondary_dns, "" + istart_ip, str_max_users,str_lease_time),
                        bprocSaveChanges(proceedToClose));
            }
            }
            else{

                // Cancel goes through bprocSaveChanges with proceedToClose, which is false from the
                // save label: the form stays with its edits.
                dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.lan_ip_change_alert),
                        thisActivity.getResources().getString(R.string.save),
                        thisActivity.getResources().getString(R.string.cancel),
                        aprocsaveLANSubnetIp(subnet_ip,subnet_mask,str_primary_dns,str_secondary_dns, "" + istart_ip, str_max_users,str_lease_time),
                        bprocSaveChanges(proceedToClose));

            }
        }
    }

    /**
     * Starts a save after an internet check. One single-thread executor runs two tasks in order:
     * first posting the saving overlay, then the request, so the overlay is queued on the UI
     * thread before the PUT begins. Without a connection it alerts and leaves the form as it is.
     */
    void saveLANSubnetIp(String subnet_ip,String subnet_mask,String str_primary_dns,String str_secondary_dns,String start_ip,String max_users,String lease_time){
        final String ip = ip_fourth.getText().toString().trim();
        int istart_ip = 0;
        try{
            istart_ip = Integer.parseInt(ip);
        } catch (Exception e){}

        // The check uses Utilities.haveInternet; a failure here leaves the form, valueChanged and
        // the baseline untouched.
        if (!Utilities.haveInternet(thisActivity)) {

            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            return;
        }


        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ip_fourth.clearFocus();
                        // Hides the form, back arrow and save label so nothing can be edited or
                        // saved again while the request is in flight.
                        rytDNSDetails.setVisibility(View.GONE);
                        layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
                        lblSave.setVisibility(View.GONE);
                        frmBackArrow.setVisibility(View.GONE);


                    }
                });
            }
        }
        );

        executorService.submit(new SetLANSubnetIpTask(subnet_ip,subnet_mask,str_primary_dns,str_secondary_dns,
                start_ip,max_users,lease_time));
        executorService.shutdown();
    }

    /**
     * Sends the PUT for a save. Each settings group goes as its own form field holding a JSON
     * string. On "ok" it refreshes the cache and starts the apply timer; on any other outcome it
     * restores the form and re-arms valueChanged so the user can retry.
     */
    class SetLANSubnetIpTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "", ip = "";
        String subnet_ip = "", subnet_mask = "", str_primary_dns = "", str_secondary_dns = "";
        String start_ip = "",max_users = "" , lease_time = "";
        boolean cancelTask = false;

        SetLANSubnetIpTask(String subnet_ip,String subnet_mask,String str_primary_dns,String str_secondary_dns,String start_ip,String max_users,String lease_time ) {
            this.subnet_ip = subnet_ip;
            this.subnet_mask = subnet_mask;
            this.str_primary_dns = str_primary_dns;
            this.str_secondary_dns = str_secondary_dns;
            this.start_ip = start_ip;
            this.max_users = max_users;
            this.lease_time = lease_time;
        }

        /**
         * Only setter of cancelTask. A cancel is only honored if it happens before the request is
         * sent.
         */
        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                // Reads api_version at run time, so the PUT goes to the same URL, and the same
                // cache key, that the GET used after checkFeaturesList.
                api_command = api_version;
                String complete_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + api_command + "/"+ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();

                try {
                    JSONObject dns_setting = new JSONObject();
                    // DNS values are blanked when manual DNS is off, so the server receives
                    // manual_dns false with empty addresses rather than leftover text.
                    if(!str_enable_dns){
                        str_primary_dns = "";
                        str_secondary_dns = "";
                    }
                    dns_setting.put("manual_dns",str_enable_dns);
                    dns_setting.put("primary_dns", str_primary_dns);
                    dns_setting.put("secondary_dns", str_secondary_dns);
                    parameters.add(new FormDataModel("dns_settings",""+dns_setting));
                } catch (Exception ee){
                    Utilities.logErrors(" forming the dns_settings json in write lan_settings "+ee.getLocalizedMessage());
                }

                try {
                    JSONObject dns_rebind_setting = new JSONObject();
                    dns_rebind_setting.put("enable", str_enable_dns_rebind);
                    parameters.add(new FormDataModel("dns_rebind", dns_rebind_setting.toString()));
                } catch (Exception ee){
                    Utilities.logErrors(" forming the dns_rebind json in write lan_settings "+ee.getLocalizedMessage());
                }

                try {
                    JSONObject upnp_setting = new JSONObject();
                    upnp_setting.put("enable", str_enable_upnp);
                    parameters.add(new FormDataModel("upnp", upnp_setting.toString()));
                } catch (Exception ee){
                    Utilities.logErrors(" forming the upnp json in write lan_settings "+ee.getLocalizedMessage());
                }

                try {
                    JSONObject lan_subnet_settings = new JSONObject();
                    lan_subnet_settings.put("subnet_ip", subnet_ip);
                    lan_subnet_settings.put("subnet_mask", subnet_mask);
                    parameters.add(new FormDataModel("lan_subnet_settings",""+lan_subnet_settings));
                } catch (Exception ee){
                    Utilities.logErrors(" forming the lan_subnet_settings json in write lan_settings "+ee.getLocalizedMessage());
                }

                try {
                    JSONObject dhcp_settings = new JSONObject();
                    dhcp_settings.put("dhcp_start_ip", txtStartIPAddressFirst.getText().toString()+start_ip);
                    dhcp_settings.put("max_users", max_users);
                    dhcp_settings.put("lease_time", lease_time);
                    // dhcp_settings is sent only when the DHCP block is visible. dhcp_start_ip
                    // joins the current prefix label and start octet, for example "192.168.1." +
                    // "100".
                    if(ll_dhcp_range.getVisibility() == View.VISIBLE)
                    parameters.add(new FormDataModel("dhcp_settings",""+dhcp_settings));
                } catch (Exception ee){
                    Utilities.logErrors(" forming the dhcp_settings json in write lan_settings "+ee.getLocalizedMessage());
                }

                // Headers carry the stored token and device id. The form body uses multipart form
                // media type with the PUT method.
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                // Checked before the request is sent, so a cancel after this point has no effect.
                if (cancelTask)
                    return;

                strResponse = okHttpHelper.execute();
                // Cleared as soon as any response returns; the failure branches below set it back
                // to true.
                valueChanged = false;
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    // Only status "ok", compared case-sensitively, counts as success. A missing
                    // status and a thrown exception take their own failure branches.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Deletes and then inserts the cache row for this URL inside
                                    // separate transactions. The row ends up holding the PUT
                                    // response body, which OfflineLANSubnetGetOperation later
                                    // reads as cached settings.
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    try {
                                        dbConnect.getWritableDatabase().execSQL("delete from tbl_OfflineCache where unique_id=?", new Object[]{complete_url});
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("unique_id", complete_url);
                                    values.put("data", strResponse);
                                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    try {
                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                MessageProgress.endLoading(thisActivity);

                                // Already on the UI thread, so this block runs immediately: the
                                // saving overlay stays up with the form hidden until the timer
                                // finishes.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
                                        rytLANSubnetIpDetails.setVisibility(View.GONE);
                                        frmBackArrow.setVisibility(View.GONE);
                                        lblSave.setVisibility(View.GONE);
                                    }
                                });
                                // Hands over to the apply timer, which relabels the overlay after
                                // 10 seconds and leaves the screen after 45.
                                loadLANSettingsTimer();

                            }
                        });
                    } else {
                        // Failure paths only touch the UI while the fragment is attached. They
                        // restore the form, the back arrow and the save label, set valueChanged so
                        // saving is possible again, and pass the server message through
                        // checkForTokenInvalidMsg.
                        if(isAdded()){
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    valueChanged = true;
                                    rytDNSDetails.setVisibility(View.VISIBLE);
                                    layoutLANSubnetIPSaving.setVisibility(View.GONE);
                                    lblSave.setVisibility(View.VISIBLE);
                                    frmBackArrow.setVisibility(View.VISIBLE);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    if(isAdded()){
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                valueChanged = true;
                                rytDNSDetails.setVisibility(View.VISIBLE);
                                layoutLANSubnetIPSaving.setVisibility(View.GONE);
                                lblSave.setVisibility(View.VISIBLE);
                                frmBackArrow.setVisibility(View.VISIBLE);
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a response that is not JSON, gets the timeout message
                // with the same UI restore.
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            valueChanged = true;
                            rytDNSDetails.setVisibility(View.VISIBLE);
                            layoutLANSubnetIPSaving.setVisibility(View.GONE);
                            lblSave.setVisibility(View.VISIBLE);
                            frmBackArrow.setVisibility(View.VISIBLE);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }

    }

    /**
     * Reacts to a "LANSettings" broadcast, registered only between onResume and onPause, by
     * entering the same applying state as a successful save: overlay, applying label, cleared
     * valueChanged and the apply timer.
     */
    class GryphonLANUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Utilities.logI("Broadcast received for LAN settings changed");
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    rytDNSDetails.setVisibility(View.GONE);
                    layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
                    lblSave.setVisibility(View.GONE);
                    frmBackArrow.setVisibility(View.GONE);
                    lblLANSubnetIPSaving.setText(thisActivity.getResources().getString(R.string.applying_lan_configuration));

                    Utilities.logI("Broadcast received for LAN settings changed 2");
                    // Clearing valueChanged stops the back arrow from prompting about edits that
                    // the applied configuration supersedes.
                    valueChanged = false;
                    loadLANSettingsTimer();

                }
            });

        }
    }

    /**
     * One click handler for all controls, dispatching on the view id. Toggles flip based on the
     * view's tag, which the switchOn* methods keep in sync.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.frmBackArrow:
                    try {
                        // While HomeActivity reports an info popup as showing, the back arrow does
                        // nothing, so the tap only dismisses the popup.
                        if (((HomeActivity)thisActivity).checkInfoIsShowing()) return;
                    }catch (Exception e){}

                    Utilities.hideSoftKeyboard(thisActivity);
                    // With differences from the baseline, it prompts before leaving: Yes goes
                    // through lblSave, No pops the fragment. If the Wi-Fi radio flag is set it
                    // only alerts and stays.
                    if(checkIsValueChanged()){
                        if(init_wpa_enabled) {
                            Utilities.showAlert(thisActivity, wifi_radi_off_message);
                            return;
                        }
                        new DialogHandler().Confirm(thisActivity, "",
                                thisActivity.getResources().getString(R.string.save_changes),
                                thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no),
                                aprocSaveChanges(), bprocSaveChanges(true));
                    }
                    else {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        }catch (Exception e) {}
                    }
                    break;
                case R.id.imgUPnPInfo:
                    // The dimming layer is shown with the popup, and tapping it hides it.
                    llDNSRebindScreen.setVisibility(View.VISIBLE);
                    ((HomeActivity)thisActivity).showPopup((View)view.getParent(), "\n"+
                            thisActivity.getResources().getString(R.string.universal_Plug_and_Play_is_a_standard_that_uses_the_Internet_and_web)
                            +"\n");
                    break;
                case R.id.imgDHCPServerInfo:
                    ((HomeActivity)thisActivity).showPopup((View)view.getParent(), thisActivity.getResources().getString(R.string.assigning_IP_addresses_You_can_assign_IP_address_to_the_connected_clients_either_one_of_the_following_three_ways));
                    break;
                case R.id.imgEnableDisableUPnP:
                    isUPnPChanged = true;
                    valueChanged = true;
                    enableSaveButton();

                    // The tag, not the image, holds the current state, so a tag of "selected"
                    // turns the toggle off and anything else turns it on.
                    if (view.getTag().toString().equals("selected")) {

                        switchOnUPnPStatus(false);
                    }
                    else {

                        switchOnUPnPStatus(true);
                    }
                    break;
                case R.id.imgDNSRebindInfo:
                    llDNSRebindScreen.setVisibility(View.VISIBLE);
                    ((HomeActivity)thisActivity).showPopup((View)view.getParent(), "\n"+
                            thisActivity.getResources().getString(R.string.you_may_need_to_disable_this_for_certain_cameras_pool_sprinkler)
                            +"\n");
                    break;
                case R.id.llDNSRebindScreen:
                    llDNSRebindScreen.setVisibility(View.GONE);
                    break;
                case R.id.imgEnableGryphonDNSRebind:
                    isDNSRebindChanged = true;
                    valueChanged = true;
                    enableSaveButton();

                    if (view.getTag().toString().equals("selected")) {

                        switchOnDNSRebindStatus(false);
                    }
                    else {

                        switchOnDNSRebindStatus(true);
                    }
                    break;
                case R.id.imgEnableGryphonDNSSwitch:
                    isDNSSettingChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (view.getTag().toString().equals("selected")) {

                        switchOnDNSStatus(false);
                    }
                    else {

                        switchOnDNSStatus(true);
                    }
                    break;
                // The save label is a no-op until some watcher or toggle has set valueChanged. The
                // Wi-Fi radio flag blocks saving before that check.
                case R.id.lblSave:
                    if(init_wpa_enabled) {
                        Utilities.showAlert(thisActivity, wifi_radi_off_message);
                        return;
                    }
                    if(valueChanged) {
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Click handlers run on the UI thread, so this executes checkChangesAndSave
                    // immediately. The negative answer of its dialogs keeps the form open.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkChangesAndSave(false);
                        }
                    });
                    }
                    break;
            }
        }
    }

    public static long ipToLong(InetAddress ip) {
        byte[] octets = ip.getAddress();
        long result = 0;
        for (byte octet : octets) {
            result <<= 8;
            result |= octet & 0xff;
        }
        return result;
    }

    /**
     * Inclusive numeric range test. Addresses that cannot be resolved return false after printing
     * the exception. The arguments used here are literals, so no name lookup is expected.
     */
    public static boolean isValidRange(String ipStart, String ipEnd, String ipToCheck) {
        try {
            long start = ipToLong(InetAddress.getByName(ipStart));
            long end = ipToLong(InetAddress.getByName(ipEnd));
            long ip = ipToLong(InetAddress.getByName(ipToCheck));
            return (ip >= start) && (ip <= end);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Runs the post-save sequence on two one-thread scheduled pools. At 10 seconds it ends the
     * loader and shows the "applying" label; at 45 seconds it clears valueChanged, restores the
     * details, and leaves the screen. Each pool cancels its repeating task and shuts itself down
     * at the same delay.
     */
    void loadLANSettingsTimer() {

        ScheduledExecutorService s = Executors.newScheduledThreadPool(1);
        // The cancel task is due at the same 10-second mark on the same one-thread pool, so the
        // repeating run does not recur after that point.
        final ScheduledFuture<?> beepHandle = s.scheduleAtFixedRate(new Runnable() {

            public void run() {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);

                        layoutLANSubnetIPSaving.setVisibility(View.VISIBLE);
                        rytLANSubnetIpDetails.setVisibility(View.GONE);
                        lblLANSubnetIPSaving.setText(thisActivity.getResources().getString(R.string.applying_lan_configuration));
                    }
                });

            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);
        s.schedule(new Runnable() {
            public void run() {
                beepHandle.cancel(true);
                s.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);

        // A separate pool for the 45-second step, so the first pool's shutdown does not affect it.
        ScheduledExecutorService s_ = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandle_ = s_.scheduleAtFixedRate(new Runnable() {
            public void run() {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                         valueChanged = false;

                        MessageProgress.endLoading(thisActivity);

                        layoutLANSubnetIPSaving.setVisibility(View.GONE);
                        rytLANSubnetIpDetails.setVisibility(View.VISIBLE);

                        // When the app preference reports the app as visible, the fragment pops
                        // back. If that throws, and whenever the app is not visible, it replaces
                        // the frmRoot content with a new NetworkSettingsFragment using
                        // commitAllowingStateLoss, which allows the commit after the activity has
                        // saved its state.
                        if(ApplicationPreferences.getAppVisibility(thisActivity)){

                                try {
                                    thisActivity.getFragmentManager().popBackStack();
                                } catch (Exception e) {
                                    Utilities.logE("beepHandlerTwo "+e.getLocalizedMessage());
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    NetworkSettingsFragment networkSettingsFragment = new NetworkSettingsFragment();
                                    fragmentTransaction.setCustomAnimations(
                                            R.animator.scalexy_enter,
                                            R.animator.fade_out,
                                            R.animator.fade_in,
                                            R.animator.scalexy_exit);
                                    fragmentTransaction.replace(R.id.frmRoot, networkSettingsFragment, "NetworkSettingsFragment");
                                    fragmentTransaction.commitAllowingStateLoss();
                                }
                        }else{
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            NetworkSettingsFragment networkSettingsFragment = new NetworkSettingsFragment();
                            fragmentTransaction.setCustomAnimations(
                                    R.animator.scalexy_enter,
                                    R.animator.fade_out,
                                    R.animator.fade_in,
                                    R.animator.scalexy_exit);
                            fragmentTransaction.replace(R.id.frmRoot, networkSettingsFragment, "NetworkSettingsFragment");
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                });

            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);
        s_.schedule(new Runnable() {
            public void run() {
                beepHandle_.cancel(true);
                s_.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);

    }
    boolean isValidIp(String ipAddr) {
        boolean valid_ip = true;
        try {
            if((Integer.parseInt(ipAddr.replace(".","")) <= 0)) {
                valid_ip = false;
            }
        } catch (Exception e){
            Utilities.logErrors("while checking all zeros are in ip : "+e.getLocalizedMessage());
        }
        return valid_ip ? IP_ADDRESS.matcher(ipAddr).matches() : valid_ip;
    }

    /**
     * Parses a settings response and applies it. The baseline fields are set whenever status is
     * ok, attached or not; UI work is posted only while attached. It runs on the UI thread for
     * cached data and on an executor thread for fetched data. A missing data, lan_subnet_settings
     * or dns_settings object throws and switches to the offline screen.
     */
    void processLANSubnetIpJson(String strResponse, boolean isOffline) {
        String status = "", final_lease_time = "", final_max_users = "",
                final_primary_dns = "", final_secondary_dns = "", subnet_ip = "", subnet_mask = "",final_start_ip = "",message = "";

        boolean final_is_enabled = false, final_is_enabled_rebind_dns = false, final_is_enabled_upnp = false, wpa_enabled = false;

        try
        {
            JSONObject jsonObject = new JSONObject(strResponse);
            if(jsonObject.has("status"))
            status = jsonObject.getString("status");

            // Status is compared ignoring case here, while the two network tasks require exactly
            // "ok".
            if(status.equalsIgnoreCase("ok")) {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            lblLANSubnetIpLoading.setVisibility(View.GONE);
                            rytLANSubnetIpDetails.setVisibility(View.VISIBLE);
                    }
                });

                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                JSONObject jsonObjectSubnet = jsonObjectData.getJSONObject("lan_subnet_settings");
                if(jsonObjectSubnet.has("subnet_ip")) subnet_ip = jsonObjectSubnet.getString("subnet_ip"); else subnet_ip = "";
                if(jsonObjectSubnet.has("subnet_mask")) subnet_mask = jsonObjectSubnet.getString("subnet_mask"); else subnet_mask = "";

                JSONObject jsonObjectDns = jsonObjectData.getJSONObject("dns_settings");
                if(jsonObjectDns.has("manual_dns")) final_is_enabled = jsonObjectDns.getBoolean("manual_dns"); else final_is_enabled = false;
                if(jsonObjectDns.has("primary_dns")) final_primary_dns = jsonObjectDns.getString("primary_dns");
                if(jsonObjectDns.has("secondary_dns")) final_secondary_dns = jsonObjectDns.getString("secondary_dns");

                // dns_rebind, dhcp_settings and upnp are optional. A missing object leaves the
                // toggle false or the DHCP values empty without failing the parse.
                try {
                    JSONObject jsonObjectDnsReBind = jsonObjectData.getJSONObject("dns_rebind");
                    if (jsonObjectDnsReBind.has("enable")) final_is_enabled_rebind_dns = jsonObjectDnsReBind.getBoolean("enable");
                } catch (Exception ee){}

                // The DHCP block is shown only when dhcp_settings parses. The visibility is posted
                // to the UI thread because this may run on an executor thread.
                try {
                    JSONObject jsonObjectDhcp = jsonObjectData.getJSONObject("dhcp_settings");
                    if (jsonObjectDhcp.has("dhcp_start_ip")) final_start_ip = jsonObjectDhcp.getString("dhcp_start_ip");
                    if (jsonObjectDhcp.has("max_users")) final_max_users = jsonObjectDhcp.getString("max_users");
                    if (jsonObjectDhcp.has("lease_time")) final_lease_time = jsonObjectDhcp.getString("lease_time");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_dhcp_range.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception ee){}

                try {
                    JSONObject jsonObjectUPnP = jsonObjectData.getJSONObject("upnp");
                    if (jsonObjectUPnP.has("enable")) final_is_enabled_upnp = jsonObjectUPnP.getBoolean("enable");
                } catch (Exception ee){}

                String  final_wan_ip = "";

                try {
                    if (jsonObjectData.has("wan_ip")) final_wan_ip = jsonObjectData.getString("wan_ip");
                } catch (Exception ee){}

                // A missing key leaves the Wi-Fi radio flag false, so editing stays enabled.
                try{ if (jsonObjectData.has("wifi_radio_enabled")) wpa_enabled = jsonObjectData.getBoolean("wifi_radio_enabled");}
                catch (Exception ee){}

                // The baseline is replaced with the response's values, so later change checks
                // compare the form against what the device last reported.
                init_dns_status = final_is_enabled;
                str_primary_dns = final_primary_dns;
                str_secondary_dns = final_secondary_dns;
                init_dns_rebind_status = final_is_enabled_rebind_dns;
                init_upnp_status = final_is_enabled_upnp;
                str_subnet_ip = subnet_ip;
                str_subnet_mask = subnet_mask;
                init_start_IP = final_start_ip;
                init_max_users = final_max_users;
                init_lease_time = final_lease_time;
                init_wpa_enabled = wpa_enabled;

                // Locals are copied into finals so the UI runnable can capture values that were
                // assigned more than once above.
                if(isAdded()) {
                    // final copies for use inside the UI runnable
                    final String ui_subnet_ip = subnet_ip;
                    final String ui_subnet_mask = subnet_mask;
                    final String ui_primary_dns = final_primary_dns;
                    final String ui_secondary_dns = final_secondary_dns;
                    final String ui_start_ip = final_start_ip;
                    final String ui_max_users = final_max_users;
                    final String ui_lease_time = final_lease_time;
                    final String ui_wan_ip = final_wan_ip;
                    final boolean ui_is_enabled = final_is_enabled;
                    final boolean ui_is_enabled_rebind_dns = final_is_enabled_rebind_dns;
                    final boolean ui_is_enabled_upnp = final_is_enabled_upnp;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchOnLANSubnetIp(true);
                            // For fresh data, the watchers are detached while fields are filled,
                            // so programmatic setText does not mark fields as edited. Each field
                            // is then overwritten only when it is empty, or when it differs and
                            // the user has not edited it.
                            if(!isOffline) {

                                txtPrimaryDNS.removeTextChangedListener(txtPrimaryDNSTextWatcher);
                                txtSecondaryDNS.removeTextChangedListener(txtSecondaryDNSTextWatcher);
                                ip_fourth.removeTextChangedListener(txtSubnetIPTextWatcher);
                                txtStartIPAddress.removeTextChangedListener(txtStartIPAddressTextWatcher);
                                txtEndIPAddress.removeTextChangedListener(txtEndIPAddressTextWatcher);
                                txtMaximumNoofUsers.removeTextChangedListener(txtMaximumUsersTextWatcher);
                                txtClientLeaseTime.removeTextChangedListener(txtLeaseTimeTextWatcher);


                                if(ip_fourth.getText().toString().trim().length() > 0) {
                                    if(!ip_fourth.getText().toString().trim().equals(ui_subnet_ip) && (!isLANipEdited)) {
                                        ip_fourth.setText(ui_subnet_ip);
                                    }
                                }else {
                                    ip_fourth.setText(ui_subnet_ip);
                                }
                                if(txtPrimaryDNS.getText().toString().trim().length() > 0) {
                                    if(!txtPrimaryDNS.getText().toString().trim().equals(ui_primary_dns) && (!isPrimaryDNSEdited)) {
                                        txtPrimaryDNS.setText(ui_primary_dns);
                                    }
                                }else {
                                    txtPrimaryDNS.setText(ui_primary_dns);
                                }
                                if(txtSecondaryDNS.getText().toString().trim().length() > 0) {
                                    if(!txtSecondaryDNS.getText().toString().trim().equals(ui_secondary_dns) && (!isSecondaryDNSEdited)) {
                                        txtSecondaryDNS.setText(ui_secondary_dns);
                                    }
                                }else {
                                    txtSecondaryDNS.setText(ui_secondary_dns);
                                }
                                // The start field goes through setStartIPText, which also fills
                                // both prefix labels and the end octet, computed from the start
                                // address and max users.
                                if(txtStartIPAddress.getText().toString().trim().length() > 0) {
                                    if(!txtStartIPAddress.getText().toString().trim().equals(ui_start_ip) && !isStartipEdited) {
                                        setStartIPText(ui_start_ip,ui_max_users);
                                    }
                                }else {
                                    setStartIPText(ui_start_ip,ui_max_users);
                                }
                                if(txtMaximumNoofUsers.getText().toString().trim().length() > 0) {
                                    if(!txtMaximumNoofUsers.getText().toString().trim().equals(ui_max_users) && !isMaxUsersEdited) {
                                        txtMaximumNoofUsers.setText(ui_max_users);
                                    }
                                }else {
                                    txtMaximumNoofUsers.setText(ui_max_users);
                                }
                                if(txtClientLeaseTime.getText().toString().trim().length() > 0) {
                                    if(!txtClientLeaseTime.getText().toString().trim().equals(ui_lease_time) && !isLeaseTimeEdited) {
                                        txtClientLeaseTime.setText(ui_lease_time);
                                    }
                                }else {
                                    txtClientLeaseTime.setText(ui_lease_time);
                                }

                                // Watchers are reattached after filling, so only user typing from
                                // here on sets the edit flags and valueChanged.
                                txtPrimaryDNS.addTextChangedListener(txtPrimaryDNSTextWatcher);
                                txtSecondaryDNS.addTextChangedListener(txtSecondaryDNSTextWatcher);
                                ip_fourth.addTextChangedListener(txtSubnetIPTextWatcher);
                                txtStartIPAddress.addTextChangedListener(txtStartIPAddressTextWatcher);
                                txtEndIPAddress.addTextChangedListener(txtEndIPAddressTextWatcher);
                                txtMaximumNoofUsers.addTextChangedListener(txtMaximumUsersTextWatcher);
                                txtClientLeaseTime.addTextChangedListener(txtLeaseTimeTextWatcher);
                            }
                            else{
                                // Cached data fills every field unconditionally, since this runs
                                // before the watchers exist, and puts the LAN IP cursor at the end
                                // of the text.
                                ip_fourth.setText(ui_subnet_ip);
                                ip_fourth.setSelection(ui_subnet_ip.length() > 0 ? ui_subnet_ip.length() : 0);
                                txtPrimaryDNS.setText(ui_primary_dns);
                                txtSecondaryDNS.setText(ui_secondary_dns);
                                setStartIPText(ui_start_ip,ui_max_users);
                                txtMaximumNoofUsers.setText(ui_max_users);
                                txtClientLeaseTime.setText(ui_lease_time);

                                txtPrimaryDNS.addTextChangedListener(txtPrimaryDNSTextWatcher);
                                txtSecondaryDNS.addTextChangedListener(txtSecondaryDNSTextWatcher);
                                ip_fourth.addTextChangedListener(txtSubnetIPTextWatcher);
                                txtStartIPAddress.addTextChangedListener(txtStartIPAddressTextWatcher);
                                txtEndIPAddress.addTextChangedListener(txtEndIPAddressTextWatcher);
                                txtMaximumNoofUsers.addTextChangedListener(txtMaximumUsersTextWatcher);
                                txtClientLeaseTime.addTextChangedListener(txtLeaseTimeTextWatcher);

                                // A cached render counts as unchanged, so the save label stays
                                // inert and uses the muted color until the user edits.
                                valueChanged = false;
                                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                            }
                            // The subnet mask and WAN label are always refreshed. The mask field
                            // has no watcher to detach.
                            ip_subnetMask.setText(ui_subnet_mask);
                            lblWanIP.setText(ui_wan_ip);

                            // Each toggle takes the server value unless the user has already
                            // tapped it since the screen opened.
                            if(!isDNSSettingChanged) {
                                if (ui_is_enabled) {
                                    switchOnDNSStatus(true);
                                } else {
                                    switchOnDNSStatus(false);
                                }
                            }

                            if(!isDNSRebindChanged) {
                                if (ui_is_enabled_rebind_dns) {
                                    switchOnDNSRebindStatus(true);
                                } else {
                                    switchOnDNSRebindStatus(false);
                                }
                            }
                            if(!isUPnPChanged) {
                                if (ui_is_enabled_upnp) {
                                    switchOnUPnPStatus(true);
                                } else {
                                    switchOnUPnPStatus(false);
                                }
                            }
                            imgEnableGryphonDNSSwitch.setOnClickListener(new OnClick());
                            // Runs last, so the Wi-Fi radio flag decides the final enabled state
                            // of every input, overriding switchOnDNSStatus and
                            // switchOnLANSubnetIp.
                            enableDisableAllFileds();
                        }
                    });
                }
            } else {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message.equals("device not reachable")) {

                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        }
                    }
                });
            }
        }catch (Exception e){
            // Any parse failure while the fragment is attached switches the activity to its
            // offline screen.
            e.printStackTrace();
            if(isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }

    }

    /**
     * Fetches the settings with a GET, hands the body to processLANSubnetIpJson, then handles the
     * status: on "ok" it ends the loader and stores the body in the cache, on an error it pops or
     * alerts. It is used both with and without cached data.
     */
    class GetLANSubnetTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                api_command = api_version;
                String complete_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + api_command + "/"+ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id",ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                // Checked before the request is sent. setCancel is the only writer.
                if (cancelTask)
                    return;

                // Parsing before processLANSubnetIpJson means a body that is not JSON goes
                // straight to the catch and never reaches the form.
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);

                // The form is updated before the status is examined. For a non-ok status,
                // processLANSubnetIpJson only posts its own offline check.
                processLANSubnetIpJson(strResponse, false);

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");


                    if (status.equals("ok")) {


                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        // The cache row is keyed by the full URL and inserted with
                        // CONFLICT_REPLACE, so a row that conflicts on a unique constraint is
                        // replaced. The next open of this screen renders this body first.
                        ContentValues values = new ContentValues();
                        values.put("unique_id", complete_url);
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
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    } else {

                        // A custom_error_code of 106 pops the fragment with valueChanged cleared,
                        // so no save prompt appears. A non-numeric code throws and is handled by
                        // the outer catch.
                        if (jsonObject.has("custom_error_code")) {
                            if (Integer.parseInt(jsonObject.getString("custom_error_code")) == 106) {

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        valueChanged = false;
                                        try {
                                            thisActivity.getFragmentManager().popBackStack();
                                        }catch (Exception ee){}
                                    }
                                });
                            }
                        } else {

                            // Other errors either switch to the offline screen for the
                            // unreachable-device message, or alert with the message passed through
                            // checkForTokenInvalidMsg.
                            if(isAdded()) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (message.equals("device not reachable")) {

                                            ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                        }
                                        else {

                                           thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));

                                                }
                                            });

                                        }
                                    }
                                });
                            }
                        }
                        MessageProgress.endLoading(thisActivity);
                    }
                } else {

                    // A body without a status key gets a fetch-failed alert and ends the loader.
                    if(isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.lan_subnet_ip_page_data_fetch_failed));
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Network errors and non-JSON bodies end here, with the timeout alert, while
                // attached.
                e.printStackTrace();
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                }
            }
        }

    }

    /**
     * Enables every input and toggle, or disables all of them when the Wi-Fi radio flag is set.
     * The back arrow, save label and info icons are not touched.
     */
    void enableDisableAllFileds(){
        boolean enable_fileds = true;

        if(init_wpa_enabled)
            enable_fileds = false;

        ip_fourth.setEnabled(enable_fileds);
        txtPrimaryDNS.setEnabled(enable_fileds);
        txtSecondaryDNS.setEnabled(enable_fileds);
        txtEndIPAddress.setEnabled(enable_fileds);
        txtClientLeaseTime.setEnabled(enable_fileds);
        txtMaximumNoofUsers.setEnabled(enable_fileds);
        txtStartIPAddress.setEnabled(enable_fileds);

        imgEnableDisableUPnP.setEnabled(enable_fileds);
        imgEnableGryphonDNSRebind.setEnabled(enable_fileds);
        imgEnableGryphonDNSSwitch.setEnabled(enable_fileds);

    }

    public boolean checkGryphonIPList(String ip) {

        boolean local_b = localGryphonIPList.contains(ip);

        if(!local_b){

            local_b = isValidRange("1.1.1.0","1.1.1.255", ip);
            if(!local_b)
            local_b = isValidRange("3.3.3.0","3.3.3.255", ip);

            return local_b;
        }

        else{

            return local_b;

        }

    }

    boolean checkSubnetIPRange(String ipAddress){

        try{

            int[] ip = new int[4];
            int i = 0;

            // More than four parts overflow the array and fewer leave trailing zeros. Either way
            // the result is false, through the catch or the host octet check. A non-numeric part
            // also throws and returns false.
            for (String token : ipAddress.split("[.]")) {

                ip[i] = Integer.parseInt(token);
                i++;
            }

            if (ip[0] == 10){

                if (!(ip[1] >= 0 && ip[1] <= 255))
                    return false;

                if (!(ip[2] >= 0 && ip[2] <= 255))
                    return false;

                if (!(ip[3] >= 1 && ip[3] <= 254))
                    return false;

                return true;

            }else if(ip[0] == 172){

                if (!(ip[1] >= 16 && ip[1] <= 31))
                    return false;

                if (!(ip[2] >= 0 && ip[2] <= 255))
                    return false;

                if (!(ip[3] >= 1 && ip[3] <= 254))
                    return false;

                return true;

            }else if(ip[0] == 192){

                if (!(ip[1] == 168))
                    return false;

                if (!(ip[2] >= 0 && ip[2] <= 255))
                    return false;

                if (!(ip[3] >= 1 && ip[3] <= 254))
                    return false;

                return true;
            }else{

                return false;

            }

        }catch (Exception e){

        }

        return false;
    }

     String getWANIPfirst3octates(){
        String wan_mobile_ip_first_3octates = lblWanIP.getText().toString().trim();
        try{
            String[] wan_mobile_ip_first_3split = wan_mobile_ip_first_3octates.split("\\.");
            wan_mobile_ip_first_3octates = wan_mobile_ip_first_3split[0]+"."+wan_mobile_ip_first_3split[1]+"."
                    +wan_mobile_ip_first_3split[2]+".";

        }catch (Exception ee){}
        return wan_mobile_ip_first_3octates;
    }
    /**
     * Derives the LAN prefix from the LAN IP field and writes it into both range labels and their
     * tags. The tags keep the last good prefix, so a partial entry such as "192.168" restores it
     * instead of blanking the labels.
     */
    String getLANIPfirst3octates(){
        String lan_subnet_ip_first_3octates = ip_fourth.getText().toString().trim();
        try{
            String[] lan_subnet_ip_first_3split = lan_subnet_ip_first_3octates.split("\\.");
            lan_subnet_ip_first_3octates = lan_subnet_ip_first_3split[0]+"."+lan_subnet_ip_first_3split[1]+"."
                    +lan_subnet_ip_first_3split[2]+".";
            txtStartIPAddressFirst.setText(lan_subnet_ip_first_3octates);
            txtEndIPAddressFirst.setText(lan_subnet_ip_first_3octates);
            txtStartIPAddressFirst.setTag(lan_subnet_ip_first_3octates);
            txtEndIPAddressFirst.setTag(lan_subnet_ip_first_3octates);
        }catch (Exception ee){
            txtStartIPAddressFirst.setText(txtStartIPAddressFirst.getTag().toString().trim());
            txtEndIPAddressFirst.setText(txtEndIPAddressFirst.getTag().toString().trim());
        }

        return lan_subnet_ip_first_3octates;
    }

    void setStartIPText(String lan_subnet_ip, String max_users){
        try{
            String[] ip_split_dot = lan_subnet_ip.split("\\.");
            String ip_first_3octates = ip_split_dot[0]+"."+ip_split_dot[1]+"."
                    +ip_split_dot[2]+".";

            String ip_4 = ip_split_dot[3];
            txtStartIPAddressFirst.setText(ip_first_3octates);
            txtStartIPAddressFirst.setTag(ip_first_3octates);
            txtStartIPAddress.setText(ip_4);
            txtEndIPAddressFirst.setText(ip_first_3octates);
            txtEndIPAddressFirst.setTag(ip_first_3octates);
            init_end_IP = ""+(Integer.parseInt(txtStartIPAddress.getText().toString()) + Integer.parseInt(max_users) -1);
            int iEndIP = Integer.parseInt(txtStartIPAddress.getText().toString()) + Integer.parseInt(max_users) -1;
            txtEndIPAddress.setText(""+iEndIP);
        }catch (Exception ee){
            txtStartIPAddressFirst.setText("");
            txtStartIPAddress.setText("");
            Utilities.logErrors(" when setting the StartIP text in UI : "+ee.getLocalizedMessage());
        }

    }

    /**
     * Reads the cached feature list, which must already be in tbl_OfflineCache, and looks for the
     * dhcp_range entry. If enabled, it shows the DHCP block and rewrites api_version. With no
     * cached row nothing changes.
     */
    void checkFeaturesList(){
        try {

            String feature_id = "dhcp_range";
            // The feature-list key concatenates the resource and the device id directly, with no
            // "/" added, unlike the settings URL.
            String complete_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list)
                    +ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            Utilities.logI("checkFeaturesList GryphonLANSettingsFragment " +feature_id+" strResponse DB length : "+cursor.getCount());
            if (cursor.getCount() > 0) {

                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));

                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String status = jsonObject.getString("status");

                    Utilities.logI("checkFeaturesList GryphonLANSettingsFragment " +feature_id+" strResponse status : "+status);

                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each entry must have feature_id, enabled and api_version. A missing key
                        // throws, is logged, and stops the scan at that entry.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String id = jsonObject1.getString("feature_id");
                            boolean enabled = jsonObject1.getBoolean("enabled");
                            String api_version_ = jsonObject1.getString("api_version");

                            if (id.equals(feature_id)){

                                Utilities.logI("checkFeaturesList GryphonLANSettingsFragment " +feature_id+" strResponse enabled : "+enabled+" api_version : "+api_version);

                                if(enabled){
                                    // Swaps the text "v2" inside the settings path for the
                                    // feature's version. For example, a path "v2/x" with
                                    // api_version "v3" becomes "v3/x". This runs before the
                                    // settings URL and cache key are built.
                                    api_version = api_version.replace("v2",api_version_);
                                    ll_dhcp_range.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    Utilities.logErrors("checkFeaturesList GryphonLANSettingsFragment : "+ex.getLocalizedMessage());
                    // reponse json parsing error
                }
            }
            cursor.close();

        }catch (Exception e){
            Utilities.logErrors("checkFeaturesList GryphonLANSettingsFragment 2 : "+e.getLocalizedMessage());
            //cursor select query error
        }
    }
}
