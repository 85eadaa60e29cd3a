/*
 * Guides the phone through first-time setup of a network device and then pairs that device with
 * the signed-in account. The phone joins the device's secure Wi-Fi, talks HTTP to the device at
 * the Wi-Fi gateway address, and calls the cloud API under R.string.API_SERVER_URL. A "dhcp"
 * selected_type first asks the server to turn that Wi-Fi on and then reads pairing data; any other
 * type first reads and writes WAN settings (PPPoE, static IP or DHCP option 61) and polls until
 * the device reports internet. Background tasks on single-thread executors, handlers and two
 * java.util.Timer objects pass results through shared fields such as temp_key, device_id, internet
 * and isGETPairTimer, and post most UI changes with runOnUiThread. Pairing ends in PairTask, whose
 * success screen leads on to SetupWifiNetworkFragment.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.Gravity;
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
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.fragments.signin_section.GryphonAlreadyPairedFragment;
import com.vallafen.gryphon.fragments.signin_section.LandingPageFragment;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.WiFiConnectionManager;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * One fragment holds three panels that the flow swaps by visibility: rl_pairing_screen with
 * progress, retry and cancel buttons, view_pairing_pppoe with the WAN form, and
 * view_blinkin_light, shown once the device reports internet on the WAN path.
 */
public class PairingGuardianWithThisAppFragment extends Fragment {
    /**
     * Root view, inflated only on the first onCreateView and reused afterwards, so the widgets and
     * what they show survive when the fragment instance comes back from the back stack.
     */
    View v;
    Activity thisActivity;
    Resources res;

    @BindView(R.id.lblTitlePPPOEStaticIP)
    TextView lblTitlePPPOEStaticIP;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.frmBackArrowPPPOEStaticIP)
    FrameLayout frmBackArrowPPPOEStaticIP;

    @BindView(R.id.gimgLoading)
    GifImageView gimgLoading;

    @BindView(R.id.gifBlinkingLED)
    GifImageView gifBlinkingLED;

    @BindView(R.id.gimgSuccessAnime)
    ImageView gimgSuccessAnime;

    @BindView(R.id.lblSubTitle)
    TextView lblSubTitle;

    @BindView(R.id.lblSubTitleMessage)
    TextView lblSubTitleMessage;

    @BindView(R.id.lblOK)
    TextView lblOK;

    @BindView(R.id.lblTryagain)
    TextView lblTryagain;

    @BindView(R.id.lblContactCustomerSupport)
    TextView lblContactCustomerSupport;

    @BindView(R.id.lblHeaderOnline)
    TextView lblHeaderOnline;

    @BindView(R.id.lblWhenOnlineLightBilnk)
    TextView lblWhenOnlineLightBilnk;

    @BindView(R.id.lblTitleOnline)
    TextView lblTitleOnline;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.rl_advanceSettings_options)
    RelativeLayout rl_advanceSettings_options;

    @BindView(R.id.ll_advancedSettings)
    LinearLayout ll_advancedSettings;

    @BindView(R.id.imgAdvancedOptionsRightArrow)
    ImageView imgAdvancedOptionsRightArrow;

    @BindView(R.id.lnrLoading)
    LinearLayout lnrLoading;

    @BindView(R.id.rl_pairing_screen)
    RelativeLayout rl_pairing_screen;

    @BindView(R.id.view_pairing_pppoe)
    View view_pairing_pppoe;

    @BindView(R.id.view_blinkin_light)
    View view_blinkin_light;

    /**
     * init sets this image's tag to "selected", and the WAN Next handler builds a PPPoE query only
     * when the tag reads "selected".
     */
    @BindView(R.id.imgPPPoESwitch)
    ImageView imgPPPoESwitch;

    @BindView(R.id.img_help_pppoe)
    ImageView img_help_pppoe;

    @BindView(R.id.lblPPPoEStaticIP)
    TextView lblPPPoEStaticIP;

    @BindView(R.id.lblNextPPPoEStaticIP)
    TextView lblNextPPPoEStaticIP;

    @BindView(R.id.lblCancelSetup)
    TextView lblCancelSetup;

    @BindView(R.id.lblNextNoBlinking)
    TextView lblNextNoBlinking;

    @BindView(R.id.lblBottomMessage)
    TextView lblBottomMessage;

    /**
     * Pairing key and device id from the device's pairing response. processConnectJson overwrites
     * them only when those keys are present, so values from an earlier response stay; PairTask
     * sends both to the server.
     */
    String temp_key = "";
    String device_id = "";
    /**
     * Copied from the same response; internet decides between the not-connected message and the
     * next step, and the three-minute final status check reads it as well.
     */
    boolean paired = false;
    boolean internet = false;
    String receive_data = "";
    /**
     * Raw body from get-wan-settings; loadPPPoEandStaticIPValuesIfExists parses it again on every
     * call, including the calls made when the user taps a WAN option row.
     */
    String receive_data_wan_settings = "";
    DatabaseConnection dbConnect;
    boolean gatt_alive = false;
    boolean isInternetRetry = false;
    boolean ble_state_connected = false;
    /**
     * Request code for the location permission requests; onRequestPermissionsResult handles only
     * this code.
     */
    public final static int LOCATION_ON = 1002;

    /**
     * Query strings built by the WAN Next handler and appended to SET_WAN_SETTINGS; each starts
     * with "?", so the base URL must have no query part of its own.
     */
    String str_pppoe = "";
    String str_staticIP = "";
    String str_DHCPOption61 = "";
    String wan_protocol = "";
    /**
     * Read from the "selected_type" argument; only the exact value "dhcp" takes the
     * server-triggered path, and any other value, including the empty default, takes the WAN
     * settings path.
     */
    String selected_type = "";

    @BindView(R.id.img_select_dhcp)
    ImageView img_select_dhcp;

    @BindView(R.id.img_select_pppoe)
    ImageView img_select_pppoe;

    @BindView(R.id.img_select_staticIP)
    ImageView img_select_staticIP;

    @BindView(R.id.img_select_DHCPOption61)
    ImageView img_select_DHCPOption61;

    @BindView(R.id.ll_select_dhcp)
    LinearLayout ll_select_dhcp;

    @BindView(R.id.ll_select_pppoe)
    LinearLayout ll_select_pppoe;

    @BindView(R.id.ll_select_staticIP)
    LinearLayout ll_select_staticIP;

    @BindView(R.id.ll_select_DHCPOption61)
    LinearLayout ll_select_DHCPOption61;

    /**
     * Whichever of these three forms is visible decides what checkPPPoE validates and which query
     * the Next handler sends; with none visible Next goes straight to GetPairingTask.
     */
    @BindView(R.id.ll_pppoe)
    LinearLayout ll_pppoe;

    @BindView(R.id.ll_staticIP)
    LinearLayout ll_staticIP;

    @BindView(R.id.ll_DHCPOption61)
    LinearLayout ll_DHCPOption61;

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

    @BindView(R.id.txtAccessConcentrator)
    EditText txtAccessConcentrator;

    @BindView(R.id.txtDHCPOption61)
    EditText txtDHCPOption61;

    /**
     * Base network name; init appends a four-character suffix taken from the QR code, and the full
     * name is what newConnectAction joins and what every current-SSID check compares with.
     */
    String SSID = "GryphonSecure";
    String PASSWORD = "";

    /**
     * Device endpoints over plain HTTP; pairAPIcall rewrites their host to the current DHCP
     * gateway address before any of them is requested.
     */
    String URL =  "http://192.168.0.0/cgi-bin/luci/rest-devices";
    String WAN_SETTINGS_URL = "http://192.168.0.0/cgi-bin/luci/get-wan-settings";
    String SET_WAN_SETTINGS = "http://192.168.0.0/cgi-bin/luci/set-wan-settings";
    String getpppoestatus_url = "http://192.168.0.0/cgi-bin/luci/getpppoestatus";
    String getstaticipstatus_url = "http://192.168.0.0/cgi-bin/luci/getstaticipstatus";
    String getdhcpstatus_url = "http://192.168.0.0/cgi-bin/luci/getdhcp61status";

    /**
     * Built in init. showAlert tests whether a message contains this text to choose its button
     * label, and several failure paths show it joined with wifiSettingsMessageExtraInfo.
     */
    String wifiSettingsMessage = "";
    String wifiSettingsMessageExtraInfo = "";

    /**
     * retryCount counts PairTask retries against maxRetryCount; each retry waits 10000 ms, so a
     * limit of 12 gives 13 attempts in all (one first try plus 12 retries) before the final
     * message.
     */
    int retryCount = 0;
    int maxRetryCount = 12;

    WifiManager wifiManager;

    /**
     * Counts the user's retries of the secure Wi-Fi join. From 2 upward showAlert offers
     * exit-and-rescan and Try again pops back four times instead of retrying;
     * SecureOnBoardingCommandFetchTask resets it to 0 and RetyrAndShowOffline sets it to 3.
     */
    int secureSSIDRetry = 0;
    Dialog dialogInScreen;
    /**
     * Five-minute watchdog timer; init schedules timerTask on it, and the WAN Next handler cancels
     * it and starts a fresh Timer.
     */
    private Timer mTimer;

    PairTask pairTask;
    /**
     * Counts failed turn-on-secure-wifi requests; RetyrAndShowOffline allows two repeats and then
     * resets it to 0.
     */
    int OnBoardingFailed = 0;
    /**
     * true stops the WAN status poll in processSetPPPoEandStaticIpJson and skips the extra request
     * in its three-minute final check. The Next handler sets it false; processConnectJson sets it
     * true on an ok answer unless internet is false, and on a "pppoe" message; the error paths
     * also set it true.
     */
    boolean isGETPairTimer = false;

    /**
     * Binds views, tints the system bars on API 23 and later, and calls init on every creation;
     * init itself avoids restarting the flow once the arguments carry "oldInstance".
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host activity must be MainActivity, or this cast throws; dbConnect is later handed
        // to GetDeviceListForAccountTask after a successful pairing.
        dbConnect = ((MainActivity) thisActivity).dbConnect;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_pairing_gryphon_with_this_app, container, false);
        }
        wifiManager = (WifiManager) thisActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Binding runs on every call, even when the cached view is reused, so the bound fields
        // point at v's widgets each time.
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colours change only on API 23 and later; older versions keep
        // the activity's own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Prepares labels, the secure SSID and the Wi-Fi messages, then starts one of two flows: a
     * non-"dhcp" type goes through the location permission check and checkGpsEnabled, while "dhcp"
     * runs SecureOnBoardingCommandFetchTask. Both starts are skipped when there are no arguments
     * or when they already hold "oldInstance". It also wires the click listeners, blocks the Back
     * key and starts the five-minute watchdog.
     */
    void init(View view) {
        lblTitle.setText(res.getString(R.string.setup_guardian));
        // The stored QR value must contain a ';', since index 1 of the split is read outside the
        // try; only the first field feeds the SSID suffix.
        String str_qr = ApplicationPreferences.getQrCode(thisActivity);
        String str_do_qr = str_qr.split(";")[0];
        String str_qr_partno = str_qr.split(";")[1];
        // Example: a first field of "ABCDEFGH1A2BXYZ" gives "1A" and "2B", so SSID becomes the
        // base name plus "1a2b". A field shorter than 12 characters makes substring throw, the
        // catch swallows it, and SSID keeps whatever value it had before.
        try {
            // SSID suffix is built from characters 8-12 of the QR code's first field, lowercased
            String slice1 = str_do_qr.substring(8, 10);
            String slice2 = str_do_qr.substring(10, 12);
            String SSIDSlice = slice1 + slice2;
            SSIDSlice = SSIDSlice.toLowerCase();

            // Resetting to the base before appending stops the suffix from stacking, because init
            // runs again on each onCreateView of the same fragment instance.
            SSID = "GryphonSecure";
            SSID = SSID + SSIDSlice;
        } catch (Exception e) {
        }
        Utilities.logI("Open WiFi : " + SSID);
        // Any message built from this text gets the Continue or exit-and-scan button in showAlert,
        // since it matches with contains.
        wifiSettingsMessage = thisActivity.getResources().getString(R.string.please_go_to_mobile_phone_WiFi_settings_Select_and_connect_to_the_network) + "'" + SSID + "\n" + "\n" + "-" + thisActivity.getResources().getString(R.string.please_return_here_to_continue_setup);

        wifiSettingsMessageExtraInfo = "\n" + "\n" + thisActivity.getResources().getString(R.string.if_you_see_a_notification_saying_that_WiFi_has_no_Internet_access_check_for_options);

        // Missing arguments leave selected_type empty, which counts as the WAN path below.
        if (getArguments() != null) {
            if (getArguments().containsKey("selected_type")) {
                selected_type = getArguments().getString("selected_type");
            }
        }

        // Location permission and GPS are checked only on the WAN path; the "dhcp" path reaches
        // newConnectAction later without these checks.
        if (!selected_type.equals("dhcp")) {
            try {
                if (getArguments() != null) {
                    // onPause puts "oldInstance" into the arguments, so a fragment returning from
                    // the back stack does not ask for permissions or reconnect again.
                    if (!getArguments().containsKey("oldInstance")) {

                        // Coarse location missing: all three location permissions are requested.
                        // Coarse granted but background missing: fine and background are
                        // requested. All granted: the connection starts at once through
                        // checkGpsEnabled. A request's result arrives in
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(thisActivity,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            }
                        } else if (ContextCompat.checkSelfPermission(thisActivity,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                            }
                        } else {
                            checkGpsEnabled();
                        }

                    }
                }
            } catch (Exception e) {
                // Repeats the same three-way permission choice when reading the arguments throws,
                // so the flow still starts.
                if (ContextCompat.checkSelfPermission(thisActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                    }
                } else if (ContextCompat.checkSelfPermission(thisActivity,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_ON);
                    }
                } else {
                    checkGpsEnabled();
                }
            }
        }
        Utilities.logI("selected pairing type : " + selected_type);

        // A new OnClick instance per view; all of them share one switch on the view id.
        lblNext.setOnClickListener(new OnClick());
        lblNextPPPoEStaticIP.setOnClickListener(new OnClick());
        rl_advanceSettings_options.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        // Both back arrows start hidden; pairAPIcall shows frmBackArrow on the WAN path.
        frmBackArrow.setVisibility(View.INVISIBLE);
        frmBackArrowPPPOEStaticIP.setVisibility(View.INVISIBLE);
        try {
            lblTitlePPPOEStaticIP.setText(res.getString(R.string.setup_guardian));
        } catch (Exception e) {
        }


        // The root view takes focus so this key listener receives Back; consuming ACTION_DOWN of
        // KEYCODE_BACK keeps the system Back key from leaving the screen, so navigation goes
        // through the on-screen buttons.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                }

                return false;
            }
        });

        // First run after 300000 ms (five minutes), then every five minutes; the body is
        // timerTask.
        try {
            mTimer = new Timer();
            Utilities.logI("Timer started to check after 5 mins weather pairing process is still in progress");
            mTimer.schedule(timerTask, 300000L, 300000L);
        } catch (Exception e) {
        }

        // Tagged so the Next handler treats the PPPoE form as enabled.
        imgPPPoESwitch.setImageResource(R.drawable.on);
        imgPPPoESwitch.setTag("selected");

        lblCancelSetup.setOnClickListener(new OnClick());
        ll_select_dhcp.setOnClickListener(new OnClick());
        ll_select_pppoe.setOnClickListener(new OnClick());
        ll_select_staticIP.setOnClickListener(new OnClick());
        ll_select_DHCPOption61.setOnClickListener(new OnClick());

        // The DHCP row is hidden, leaving PPPoE, static IP and DHCP option 61 as the choices, and
        // lblPPPoEStaticIP is relabelled as a customer-support link.
        ll_select_dhcp.setVisibility(View.GONE);
        lblPPPoEStaticIP.setText(thisActivity.getResources().getString(R.string.contact_customer_support));
        lblPPPoEStaticIP.setOnClickListener(new OnClick());
        lblNextNoBlinking.setOnClickListener(new OnClick());
        img_help_pppoe.setVisibility(View.INVISIBLE);

        //Start here secure on boarding
        if (selected_type.equals("dhcp") && getArguments() != null) {
            // Runs once per fragment instance, because onPause marks the arguments with
            // "oldInstance".
            if (!getArguments().containsKey("oldInstance")) {
                // A single-thread executor runs its tasks in submission order, so the subtitle is
                // posted before the server request starts; shutdown lets both queued tasks finish
                // and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblSubTitle.setText(thisActivity.getResources().getString(R.string.connecting_to_gryphon_guardain));
                            }
                        });
                    }
                });
                executor.submit(new SecureOnBoardingCommandFetchTask());
                executor.shutdown();
            }
        }
    }

    /**
     * Watchdog body, run on the Timer thread every five minutes. It shows the connection-failed
     * message only while the subtitle still reads one of three in-progress texts; any other
     * subtitle returns early and leaves the timer running for the next check, while showing the
     * message cancels both the timer and this task.
     */
    TimerTask timerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            try {
                // Any exception while reading the subtitle or building the message is logged and
                // returns without cancelling the timer.
                String status = lblSubTitle.getText().toString().trim();
                Utilities.logI("Timer out after 5 mins - Pairing status is : "+status);
                // Example: after success the subtitle reads R.string.pairing_successful, matches
                // none of the three texts, and the method returns here without a message.
                if(!status.equals(thisActivity.getResources().getString(R.string.pairingGryphonGuardian)) && !status.equals("Finding Gryphon Guardian") && !status.equals(thisActivity.getResources().getString(R.string.connecting_to_gryphon_guardain))) {
                    return;
                }
                String msg = thisActivity.getResources().getString(R.string.btConnectFailedTryAgain);

                try{
                    // Expands the shorter device name in the text to the longer one; if anything
                    // fails the original message is kept.
                    msg =  msg.replace("Gryphon","Gryphon Guardian");
                }catch (Exception e){}
                showAlert(msg);
            }catch (Exception e){
                Utilities.logErrors("Timer out after 5 mins : "+e.getLocalizedMessage());
                return;
            }
            // Reached only after the message was shown; the early returns above leave both the
            // timer and the task running.
            try {
                mTimer.cancel();
                timerTask.cancel();
            }catch (Exception e){}
        }
    };

    /**
     * Entry point for joining the secure Wi-Fi. If neither the GPS nor the network location
     * provider is on, a dialog offers the location settings and the flow stops there; otherwise
     * newConnectAction starts the join. It also clears ble_state_connected.
     */
    void checkGpsEnabled() {
        ble_state_connected = false;
        LocationManager lm = (LocationManager) thisActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            // Each provider check has its own try, so a failure in one leaves that flag false
            // without skipping the other.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if ((!gps_enabled) && (!network_enabled)) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
            dialog.setMessage(thisActivity.getResources().getString(R.string.gps_is_disabled));
            dialog.setPositiveButton(thisActivity.getResources().getString(R.string.enable_gps), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    thisActivity.startActivity(myIntent);
                }
            });
            // Cancel only dismisses the dialog; nothing restarts the flow until the user triggers
            // it again.
            dialog.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });
            dialog.show();
        } else {
            newConnectAction();
        }
    }

    /**
     * Drops the secure Wi-Fi if the phone is still on it, then stops the WAN status poll, the
     * watchdog timer and its task; runOnUiThread runs the disconnect at once because onDestroy is
     * called on the UI thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnectSecureWiFi();
            }
        });
        // All three cancels share one try, so an exception from the first skips the other two.
        try {
            getRssiTimer.cancel();
            mTimer.cancel();
            timerTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    Unbinder unbinder;

    /**
     * Marks the arguments with "oldInstance" so init, which runs again when the view is recreated,
     * does not restart permissions or onboarding.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * Handles only LOCATION_ON. When the first permission in the request was granted,
     * checkGpsEnabled continues the flow; otherwise a dialog that cannot be cancelled sends the
     * user to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case LOCATION_ON: {
                // Only grantResults[0] is checked: in the first request that is coarse location
                // and in the second fine location, so a denied background permission does not stop
                // the flow.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkGpsEnabled();
                } else {
                    new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.alert_header)).setCancelable(false
                    ).setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String packageName = thisActivity.getPackageName();

                            // If the app details screen cannot be opened, the general application
                            // list is opened instead.
                            try {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.parse("package:" + packageName));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                                startActivity(intent);
                            }

                        }
                    }).setMessage(thisActivity.getResources().getString(R.string.location_permission_is_denied_for_this_app)).create().show();
                }
                return;
            }
        }
    }

    /**
     * Shows a message on the progress panel with Try again and Cancel setup, and picks what Try
     * again does by matching the message text. Matching is exact against string resources, except
     * the contains checks for wifiSettingsMessage and "PPPoE", so callers must pass those texts
     * unchanged. The UI work is posted, so any thread may call it; on the UI thread it runs at
     * once.
     */
    void showAlert(String alert_msg) {
        Utilities.logI("Displaying message in screen  : "+alert_msg + "   secureSSIDRetry : "+secureSSIDRetry);
        try{
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The customer-support button stays hidden although its click handler is set
                    // below; Cancel setup is placed on lblOK.
                    lblTryagain.setVisibility(View.VISIBLE);
                    lblContactCustomerSupport.setVisibility(View.GONE);
                    lblOK.setVisibility(View.VISIBLE);
                    lblOK.setText(thisActivity.getResources().getString(R.string.cancel_setup));

                    lblSubTitleMessage.setText(alert_msg);
                    lnrLoading.setVisibility(View.GONE);
                    lblSubTitle.setText("");
                    // Wi-Fi join messages get left-aligned text and a Continue label, and once
                    // secureSSIDRetry reaches 2 the label becomes exit-and-scan. Example: each
                    // Continue tap adds one, so after two taps the third appearance of this
                    // message offers exit instead.
                    if (alert_msg.contains(wifiSettingsMessage)) {
                        lblTryagain.setText(thisActivity.getResources().getString(R.string.continue_));
                        if (secureSSIDRetry >= 2) {
                            lblTryagain.setText(thisActivity.getResources().getString(R.string.exit_and_scan_qrcode));
                        }
                        lblSubTitleMessage.setGravity(Gravity.LEFT);
                    } else {
                        lblSubTitleMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                        lblTryagain.setText(res.getString(R.string.try_agian));
                    }
                    // For these two messages the progress panel is brought back in place of the
                    // WAN form and the blinking-light panel.
                    if (alert_msg.equals(thisActivity.getResources().getString(R.string.your_guardian_is_not_connected_with_internet_yet)) || alert_msg.equals(thisActivity.getResources().getString(R.string.could_not_get_response_from_guardian))) {
                        view_pairing_pppoe.setVisibility(View.GONE);
                        rl_pairing_screen.setVisibility(View.VISIBLE);
                        view_blinkin_light.setVisibility(View.GONE);
                    }
                    // Power, Bluetooth, connect and no-response messages get an OK label; Try
                    // again sends the user back for them.
                    if (alert_msg.equals(thisActivity.getResources().getString(R.string.please_power_up_the_guardian_that_you_scanned)) || alert_msg.equals(thisActivity.getResources().getString(R.string.btNotenabled)) || alert_msg.equals(thisActivity.getResources().getString(R.string.btConnectFailedTryAgain)) || alert_msg.equals(thisActivity.getResources().getString(R.string.could_not_get_response_from_guardian))) {
                        lblTryagain.setText(thisActivity.getResources().getString(R.string.ok));
                    }
                    // Opens CustomerSupportFragment only when the phone has internet; the message
                    // itself is forwarded only for the BLE compatibility text.
                    lblContactCustomerSupport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utilities.haveInternet(thisActivity)) {
                                Utilities.logI("Clicked ContactSupport in Main Setup when error message as : " + alert_msg);
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "Gryphon main setup");
                                if (alert_msg.equals(thisActivity.getResources().getString(R.string.ble_compatibility_issue))) {
                                    bundle.putString("message", alert_msg);
                                }
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                CustomerSupportFragment fragment = new CustomerSupportFragment();
                                fragment.setArguments(bundle);
                                fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                fragmentTransaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                                fragmentTransaction.addToBackStack("CustomerSupportFragment");
                                fragmentTransaction.commit();
                            } else {
                                Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                            }
                        }
                    });


                    lblTryagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utilities.logI("PairingGuardianWithThisAppFragment clicked on Retry button");
                            // A message containing "PPPoE" reopens the WAN form: after 100 ms the
                            // form replaces the progress panel and a programmatic click on the
                            // PPPoE row reselects it and reloads stored values.
                            if (alert_msg.contains("PPPoE")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                view_pairing_pppoe.setVisibility(View.VISIBLE);
                                                rl_pairing_screen.setVisibility(View.GONE);
                                                ll_select_pppoe.performClick();
                                                try {
                                                    lblTitlePPPOEStaticIP.setText(res.getString(R.string.setup_guardian));
                                                } catch (Exception e) {
                                                }
                                            }
                                        }, 100);
                                    }
                                });
                            } else if (alert_msg.equals(thisActivity.getResources().getString(R.string.please_power_up_the_guardian_that_you_scanned)) || alert_msg.equals(thisActivity.getResources().getString(R.string.btNotenabled)) || alert_msg.equals(thisActivity.getResources().getString(R.string.btConnectFailedTryAgain))) {
                                // Power, Bluetooth and connect failures pop one back-stack entry
                                // through the back arrow's click handler.
                                frmBackArrow.performClick();
                            } else if (alert_msg.equals(thisActivity.getResources().getString(R.string.could_not_get_response_from_guardian))) {
                                frmBackArrow.performClick();
                            } else {
                                if (Utilities.haveInternet(thisActivity)) {
                                    // At two or more retries, four clicks on frmBackArrow queue
                                    // four back-stack pops; below that the screen is reset and the
                                    // whole join is retried through checkGpsEnabled with the
                                    // counter one higher.
                                    if (secureSSIDRetry >= 2) {
                                        frmBackArrow.performClick();
                                        frmBackArrow.performClick();
                                        frmBackArrow.performClick();
                                        frmBackArrow.performClick();
                                    } else {
                                        // Resets the panel and the connection flags, lets
                                        // InScreenAlert show again, and counts this retry before
                                        // restarting.
                                        lblTryagain.setVisibility(View.GONE);
                                        lblContactCustomerSupport.setVisibility(View.GONE);
                                        lblOK.setText(res.getString(R.string.ok));
                                        lblOK.setVisibility(View.INVISIBLE);

                                        lblSubTitleMessage.setText("");
                                        lblSubTitleMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                                        gatt_alive = false;
                                        isInternetRetry = true;
                                        ble_state_connected = false;
                                        isInScreenAlertshowing = false;
                                        secureSSIDRetry = secureSSIDRetry + 1;
                                        checkGpsEnabled();
                                    }
                                } else {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                                }
                            }
                        }
                    });
                    // Cancel setup queues four back-stack pops; popBackStack is asynchronous, so
                    // they run after this click handler returns.
                    lblOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utilities.logI("PairingGuardianWithThisAppFragment clicked on Cancel setup button");
                            thisActivity.getFragmentManager().popBackStack();
                            thisActivity.getFragmentManager().popBackStack();
                            thisActivity.getFragmentManager().popBackStack();
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    });
                }
            });
        }catch (Exception e){
            Utilities.logErrors("Displaying message in screen  : "+e.getLocalizedMessage());
        }
    }

    /**
     * Starts PairTask on its own single-thread executor and keeps the task in pairTask.
     */
    private void pairAction() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        pairTask = new PairTask();
        executor.submit(pairTask);
        executor.shutdown();
    }

    /**
     * Disconnects from the secure Wi-Fi, then, while retryCount is below maxRetryCount, counts the
     * retry and starts a fresh PairTask 10000 ms later; at the limit only the disconnect happens.
     * The Handler is created inside runOnUiThread, so it is bound to the main looper even when the
     * caller is PairTask's background thread.
     */
    void RetryPairTask() {
        disconnectSecureWiFi();
        if (retryCount < maxRetryCount) {
            retryCount = retryCount + 1;

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            pairTask = new PairTask();
                            executor.submit(pairTask);
                            executor.shutdown();
                        }
                    }, 10000);
                }
            });
        }
    }

    /**
     * Acts only when the phone is on SSID: adds an open, hidden network configuration for that
     * name, removes the network id addNetwork returned, then disconnects. Every failure is
     * swallowed.
     */
    void disconnectSecureWiFi() {
        try {
            String current_ssid = Utilities.getCurrentSsid(thisActivity);
            if (current_ssid.equals(SSID)) {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                String networkSSID = SSID;
                wifiConfig.SSID = "\"" + networkSSID + "\"";
                wifiConfig.hiddenSSID = true;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                int netId = wifiManager.addNetwork(wifiConfig);
                wifiManager.removeNetwork(netId);
                wifiManager.disconnect();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears the whole back stack with immediate pops, then opens LandingPageFragment with the
     * server message under "silent_logout_request"; PairTask calls it for custom_error_code 105.
     */
    public void aproc(String message) {
        // popBackStackImmediate finishes each pop before returning, so the count drops on every
        // turn and the loop ends at zero entries.
        while (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }

        Bundle bundle = new Bundle();
        try {
            bundle.putString("silent_logout_request", message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction fragmentTransaction4 = getFragmentManager().beginTransaction();
        LandingPageFragment fragment4 = new LandingPageFragment();
        fragment4.setArguments(bundle);
        fragmentTransaction4.replace(R.id.frmRoot, fragment4, "LandingPageFragment");
        fragmentTransaction4.addToBackStack("LandingPageFragment");
        fragmentTransaction4.commit();
    }

    /**
     * Posts the success state: marks the user as primary admin, swaps the loading image for the
     * success image and turns lblOK into the button that opens SetupWifiNetworkFragment. PairTask
     * calls it after saving the device id.
     */
    void setPairingSuccess() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set user as admin
                ApplicationPreferences.setIsPrimaryAdmin(thisActivity, true);

                frmBackArrow.setVisibility(View.GONE);
                lblSubTitle.setText(thisActivity.getResources().getText(R.string.pairing_successful));
                lblOK.setVisibility(View.GONE);
                gimgLoading.setVisibility(View.GONE);
                gimgSuccessAnime.setVisibility(View.VISIBLE);
                // lblOK is hidden and shown again in the same pass; it ends visible with new
                // colours and a new click handler, which replaces the cancel handler showAlert may
                // have set.
                lblOK.setVisibility(View.VISIBLE);
                try {
                    lblOK.setTextColor(res.getColorStateList(
                            R.color.button_text_color_white));
                    lblOK.setBackground(res.getDrawable(
                            R.drawable.border_gryphon_orange_fill_rounded_corner));
                } catch (Exception e) {

                }
                lblOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The next screen opens only when the phone has internet; this transaction
                        // is not added to the back stack, so Back does not reverse it.
                        if (Utilities.haveInternet(thisActivity)) {

                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            SetupWifiNetworkFragment fragment = new SetupWifiNetworkFragment();
                            fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                            fragmentTransaction.replace(R.id.frmRoot, fragment, "SetupWifiNetworkFragment");
                            fragmentTransaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }
                });
            }
        });

    }

    // Addresses of well-known public DNS servers
    private Set<String> publicDNSList = new HashSet<>(Arrays.asList(
            "209.244.0.3","209.244.0.4",
"64.6.64.6","64.6.65.6",
"8.8.8.8","8.8.4.4",
"9.9.9.9","149.112.112.112",
"84.200.69.80","84.200.70.40",
"8.26.56.26","8.20.247.20",
"208.67.222.222","208.67.220.220",
"199.85.126.10","199.85.127.10",
"81.218.119.11","209.88.198.133",
"195.46.39.39","195.46.39.40",
"69.195.152.204",
"23.94.60.240",
"208.76.50.50","208.76.51.51",
"216.146.35.35","216.146.36.36",
"37.235.1.174","37.235.1.177",
"198.101.242.72",
"23.253.163.53",
"77.88.8.8","77.88.8.1",
"91.239.100.100",
"89.233.43.71",
"74.82.42.42",
"109.69.8.51",
"156.154.70.1","156.154.71.1",
"1.1.1.1","1.0.0.1",
"45.77.165.194"));

    /**
     * Single addresses that checkGryphonIPList rejects on top of two /24 ranges; none of the
     * static IP fields may use them.
     */
    private Set<String> localGryphonIPList = new HashSet<>(Arrays.asList(
            "2.2.2.1","2.2.2.5","2.2.2.7","2.2.2.8","2.2.2.9"
    ));

    public boolean checkGryphonIPList(String str_ip_list) {
        boolean isErrorsDetected = localGryphonIPList.contains(str_ip_list);
        if(!isErrorsDetected) {
            isErrorsDetected = isValidRange("1.1.1.0", "1.1.1.255", str_ip_list);
            if(!isErrorsDetected) {
                isErrorsDetected = isValidRange("3.3.3.0", "3.3.3.255", str_ip_list);
            }
        }
        return isErrorsDetected;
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

    public static boolean isValidRange(String start, String end, String ip) {
        boolean result = false;
        try{
            long startInt = ipToLong(InetAddress.getByName(start));
            long endInt = ipToLong(InetAddress.getByName(end));
            long user = ipToLong(InetAddress.getByName(ip));

            if (user >= startInt && user <= endInt) {
                result = true;
            }
        }catch (UnknownHostException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Validates the visible WAN form and returns true when it may be sent; each failure shows one
     * alert and yields false. The DHCP option 61 form, or no visible form, returns true without
     * checks.
     */
    boolean checkPPPoE() {
        boolean isErrorsDetected = true;
        if (ll_pppoe.getVisibility() == View.VISIBLE) {
            isErrorsDetected = true;
            // PPPoE rules: user name and password are required; a VLAN ID, if given, must be an
            // integer from 2 to 4094; an MTU, if given, must parse to a non-zero integer.
            String str_userName = txtUserName.getText().toString().trim();
            String str_password = txtPassword.getText().toString().trim();
            String str_vlan = txtVLANID.getText().toString().trim();
            String str_mtu = txtMTU.getText().toString().trim();

            if (str_userName.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_name));
                isErrorsDetected = false;
            } else if (str_password.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_password));
                isErrorsDetected = false;
            } else {
                // Example: "1" and "5000" fail the range check and "abc" fails parsing; all three
                // show vlanid_validation.
                if (str_vlan.length() > 0) {
                    int vlan = 0;
                    try{
                        vlan = Integer.parseInt(str_vlan);
                        try {
                            if (vlan < 2) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.vlanid_validation));
                                isErrorsDetected = false;
                            } else if (vlan > 4094) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.vlanid_validation));
                                isErrorsDetected = false;
                            }
                        }catch (Exception e){
                            isErrorsDetected = false;
                        }
                    }catch (Exception e){
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.vlanid_validation));
                        isErrorsDetected = false;
                    }
                }
            }
            // The MTU check runs even when an earlier check already failed. Text that is not a
            // number leaves mtu_int at 0, so "abc" and "0" both show mtu_validation and return
            // false at once.
            if (str_mtu.length() > 0) {
                int mtu_int = 0;
                try {
                    mtu_int = Integer.parseInt(str_mtu);
                } catch (NumberFormatException e) {
                    Utilities.logErrors("while parsing mtu : " + e.getLocalizedMessage());
                }
                Utilities.logI("mtu_int : "+mtu_int);
                if (mtu_int == 0) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.mtu_validation));
                    return false;
                }
            }
        } else if (ll_staticIP.getVisibility() == View.VISIBLE) {

            // Each non-empty static IP field is replaced by InetAddress's host-address form when
            // it parses; on failure the trimmed text is kept and the checks below see that text.
            String str_wanIP = txtWANIP.getText().toString().trim();
            String str_subnetMask = txtSubnetMask.getText().toString().trim();
            String str_gatewayIP = txtGatewayIPaddress.getText().toString().trim();
            String str_primaryIP = txtPrimaryDNS.getText().toString().trim();
            String str_secondaryIP = txtSecondaryDNS.getText().toString().trim();

            try {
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
                if (str_primaryIP.length() > 0) {
                    str_primaryIP = InetAddress.getByName(str_primaryIP).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in primary dns in validation before save : " + e.getLocalizedMessage());
            }

            try {
                if (str_secondaryIP.length() > 0) {
                    str_secondaryIP = InetAddress.getByName(str_secondaryIP).getHostAddress();
                }
            } catch (Exception e) {
                Utilities.logErrors("while removing leading zeros in secondary dns in validation before save : " + e.getLocalizedMessage());
            }

            boolean isValidSubnetMask = false;
            try {
                int zeroRemoved = Integer.parseInt(str_subnetMask.replace(".", ""));
                if (zeroRemoved > 0) {
                    isValidSubnetMask = Utilities.isValidIp(str_subnetMask);
                }
            } catch (Exception e) {
                isValidSubnetMask = Utilities.isValidIp(str_subnetMask);
            }

            // The chain stops at the first failure and shows only that alert. WAN IP, subnet mask
            // and gateway must be present, valid, not a public DNS address and not taken per
            // checkGryphonIPList; the preferred DNS must be present, valid and not taken; the
            // alternate DNS is optional; finally no two of the fields may be equal.
            isErrorsDetected = true;
            if (str_wanIP.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_wan_ip_add));
                isErrorsDetected = false;
            }else if (str_wanIP.length() > 0 && isValidIp(str_wanIP)==false) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.enter_valid_wan_ip_add));
                isErrorsDetected = false;
            }else if (str_wanIP.length() > 0 && publicDNSList.contains(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_add_is_used_public_server));
                isErrorsDetected = false;
            }else if (str_wanIP.length() > 0 && checkGryphonIPList(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_add_is_used_by_gryphon_guardain));
                isErrorsDetected = false;
            }else if (str_subnetMask.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_subnet_mask));
                isErrorsDetected = false;
            }else if (str_subnetMask.length() > 0 && !isValidSubnetMask) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_subnet_mask));
                isErrorsDetected = false;
            }else if (str_subnetMask.length() > 0 && publicDNSList.contains(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_subnet_mask_add_is_used_by_known_public_dns_server));
                isErrorsDetected = false;
            }else if (str_subnetMask.length() > 0 && checkGryphonIPList(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_subnet_mask_add_used_by_gryphon_guardain));
                isErrorsDetected = false;
            }else if (str_gatewayIP.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_gateway_ip_add));
                isErrorsDetected = false;
            }else if (str_gatewayIP.length() > 0 && isValidIp(str_gatewayIP)==false) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_gateway_ip_add));
                isErrorsDetected = false;
            }else if (str_gatewayIP.length() > 0 && publicDNSList.contains(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_gateway_ip_add_is_used_by_known_public_dns_server));
                isErrorsDetected = false;
            }else if (str_gatewayIP.length() > 0 && checkGryphonIPList(str_gatewayIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_gateway_ip_add_used_gryphon_guardian));
                isErrorsDetected = false;
            }else if (str_primaryIP.length() == 0) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_preferred_dns));
                isErrorsDetected = false;
            }else if (str_primaryIP.length() > 0 && isValidIp(str_primaryIP)==false) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_preferred_dns));
                isErrorsDetected = false;
            } else if (str_primaryIP.length() > 0 && checkGryphonIPList(str_primaryIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_preferred_dns_add_used_by_gryphon_guardian));
                isErrorsDetected = false;
            } else if (str_secondaryIP.length() > 0 && isValidIp(str_secondaryIP)==false) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_a_valid_alternate_dns));
                isErrorsDetected = false;
            } else if (str_secondaryIP.length() > 0 && checkGryphonIPList(str_secondaryIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_alternate_dns_add_used_by_gryphon_guardain));
                isErrorsDetected = false;
            }else if (str_wanIP.length() > 0 && str_subnetMask.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_subnet_mask_add_cant_be_same));
                isErrorsDetected = false;
            } else if (str_wanIP.length() > 0 && str_gatewayIP.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_gateway_ip_add_cannot_be_same));
                isErrorsDetected = false;
            } else if (str_wanIP.length() > 0 && str_primaryIP.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_preferred_dns_add_cannot_be_same));
                isErrorsDetected = false;
            } else if (str_wanIP.length() > 0 && str_secondaryIP.equals(str_wanIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.wan_ip_and_alternate_dns_add_cant_be_same));
                isErrorsDetected = false;
            }else if (str_subnetMask.length() > 0 && str_gatewayIP.equals(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.subnet_mask_and_gateway_add_cant_be_same));
                isErrorsDetected = false;
            }  else if (str_subnetMask.length() > 0 && str_primaryIP.equals(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.subnet_mask_and_preferred_dns_cant_be_same));
                isErrorsDetected = false;
            }  else if (str_subnetMask.length() > 0 && str_secondaryIP.equals(str_subnetMask)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.subnet_mask_and_alternate_dns_add_cant_be_same));
                isErrorsDetected = false;
            } else if (str_primaryIP.length() > 0 && str_primaryIP.equals(str_secondaryIP)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.preferred_and_alternate_dns_add_cannot_be_same));
                isErrorsDetected = false;
            }

        }else if (ll_DHCPOption61.getVisibility() == View.VISIBLE) {
            // DHCP option 61 has no checks, so even an empty value is sent.
            isErrorsDetected = true;
        }
        return isErrorsDetected;
    }

    boolean isValidIp(String ip) {
        boolean isValidSubnetMask = false;
        try {
            int zeroRemoved = Integer.parseInt(ip.replace(".", ""));
            if (zeroRemoved > 0) {
                isValidSubnetMask = true;
            }else{
                isValidSubnetMask = false;
            }
        } catch (Exception e) {
            Utilities.logErrors("while checking all zeros are in ip : "+e.getLocalizedMessage());
            isValidSubnetMask = true;
        }
        if(isValidSubnetMask) {
            return IP_ADDRESS.matcher(ip).matches();
        }else{
            return isValidSubnetMask;
        }
    }

    /**
     * URLEncoder turns spaces into '+' and escapes '&' and '=', so a user value cannot add query
     * parameters. Every Java platform must support UTF-8, so the IllegalStateException is not
     * expected to be thrown.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each octet alternative accepts 0-199 with at most three digits, where a third digit needs a
     * leading 0 or 1 (so "01" and "001" pass), plus 200-249 and 250-255; "256" matches none, and
     * the anchors reject extra text.
     */
    private static final Pattern IP_ADDRESS = Pattern.compile(
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Shows the WAN form for the protocol the device reported in receive_data_wan_settings and
     * fills its fields: "pppoe", "static", or any proto containing "option-61". With isInitialCall
     * true, an unknown or non-ok answer opens the PPPoE form and unparseable data shows the Wi-Fi
     * join message; with false those cases change nothing. Panels switch after 100 ms, while
     * fields are filled at once.
     */
    void loadPPPoEandStaticIPValuesIfExists(boolean isInitialCall) {
        // GetWANSettingsTask calls this from a background thread; the inner runOnUiThread calls
        // then run at once because they are already on the UI thread.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.logI(" Started fetching and setting the PPPoE and StaticIP credentials");
                try {
                    // The JSONObject constructor throws on empty or non-JSON text, which goes to
                    // the catch.
                    JSONObject jObj = new JSONObject(receive_data_wan_settings);
                    String datakey = "", proto = "";
                    if (jObj.has("status")) {
                        datakey = jObj.getString("status");
                    }
                    if (jObj.has("proto")) {
                        proto = jObj.getString("proto");
                    }
                    // Only status "ok" selects a form; proto must equal "pppoe" or "static"
                    // exactly, while option 61 is matched with contains.
                    if (datakey.equals("ok") && proto.equals("pppoe")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // When a radio row click calls this, the row switches first, and
                                // 100 ms later the reported protocol is selected again. Example:
                                // tapping Static IP while the device reports pppoe returns to the
                                // PPPoE form.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        view_pairing_pppoe.setVisibility(View.VISIBLE);
                                        rl_pairing_screen.setVisibility(View.GONE);
                                        img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_pppoe.setBackgroundResource(R.drawable.radio_selected);
                                        img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_normal);
                                        ll_pppoe.setVisibility(View.VISIBLE);
                                        ll_staticIP.setVisibility(View.GONE);
                                        ll_DHCPOption61.setVisibility(View.GONE);
                                    }
                                }, 100);

                            }
                        });
                        // getString throws if "password" or "service_provider" is missing; that
                        // reaches the outer catch, which shows the Wi-Fi message only on the
                        // initial call. VLAN and MTU have their own catches.
                        if (jObj.has("user_name")) {
                            txtUserName.setText(jObj.getString("user_name"));
                            txtPassword.setText(jObj.getString("password"));
                            txtServiceName.setText(jObj.getString("service_provider"));
                        }
                        try {
                            if (jObj.has("vlanid")) {
                                txtVLANID.setText(jObj.getString("vlanid"));
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (jObj.has("mtu")) {
                                txtMTU.setText(jObj.getString("mtu"));
                            }
                        } catch (Exception e) {
                        }

                        // The advanced section opens with an up arrow when VLAN or MTU holds text,
                        // and closes with a down arrow when both are empty.
                        if (txtVLANID.getText().toString().trim().length() <= 0 && txtMTU.getText().toString().trim().length() <= 0) {
                            ll_advancedSettings.setVisibility(View.GONE);
                            imgAdvancedOptionsRightArrow.setImageResource(R.drawable.down_orange_arrow);
                        } else {
                            ll_advancedSettings.setVisibility(View.VISIBLE);
                            imgAdvancedOptionsRightArrow.setImageResource(R.drawable.up_orange_arrow);
                        }
                    } else if (datakey.equals("ok") && proto.equals("static")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        view_pairing_pppoe.setVisibility(View.VISIBLE);
                                        rl_pairing_screen.setVisibility(View.GONE);
                                        img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_staticIP.setBackgroundResource(R.drawable.radio_selected);
                                        img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_normal);
                                        ll_pppoe.setVisibility(View.GONE);
                                        ll_staticIP.setVisibility(View.VISIBLE);
                                        ll_DHCPOption61.setVisibility(View.GONE);
                                    }
                                }, 100);
                            }
                        });
                        // The five values are read only when "ip_address" is present, and each
                        // missing key throws to the outer catch.
                        if (jObj.has("ip_address")) {
                            txtWANIP.setText(jObj.getString("ip_address"));
                            txtSubnetMask.setText(jObj.getString("netmask"));
                            txtGatewayIPaddress.setText(jObj.getString("gateway"));
                            txtPrimaryDNS.setText(jObj.getString("primary_dns"));
                            txtSecondaryDNS.setText(jObj.getString("secondary_dns"));
                        }
                    } else if (datakey.equals("ok") && proto.contains("option-61")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        view_pairing_pppoe.setVisibility(View.VISIBLE);
                                        rl_pairing_screen.setVisibility(View.GONE);
                                        img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_selected);
                                        ll_pppoe.setVisibility(View.GONE);
                                        ll_staticIP.setVisibility(View.GONE);
                                        ll_DHCPOption61.setVisibility(View.VISIBLE);
                                    }
                                }, 100);

                            }
                        });
                        // getString throws when "option-61" is missing, which goes to the outer
                        // catch.
                        txtDHCPOption61.setText(jObj.getString("option-61"));
                    } else if (isInitialCall) {
                        // First load with no usable protocol: the PPPoE form opens by default.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        view_pairing_pppoe.setVisibility(View.VISIBLE);
                                        rl_pairing_screen.setVisibility(View.GONE);
                                        img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_pppoe.setBackgroundResource(R.drawable.radio_selected);
                                        img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                                        img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_normal);
                                        ll_pppoe.setVisibility(View.VISIBLE);
                                        ll_staticIP.setVisibility(View.GONE);
                                    }
                                }, 100);
                            }
                        });
                    }
                } catch (Exception e) {
                    Utilities.logErrors(" in fetching and setting the PPPoE & Static IP credentials : "+e.getLocalizedMessage());
                    // Only the first load reports unreadable settings; later reloads from the
                    // radio rows fail silently.
                    if (isInitialCall) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(wifiSettingsMessage + wifiSettingsMessageExtraInfo);
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Handles a device status response from GetPairingTask (isPoll false) or from the status poll
     * (isPoll true). An ok status copies pairing fields and network names into preferences, checks
     * that key, device id, primary and guest SSID are non-empty, then ends at an already-paired
     * screen, waits for internet, shows the blinking-light panel on the WAN path, or calls
     * pairAction on the "dhcp" path. A "pppoe" key without status shows that text; anything else,
     * or a parse failure, shows could_not_get_response_from_guardian.
     */
    void processConnectJson(String str_temp, boolean isPoll) {
        String str_temp_message = "";
        String primarySSID = "";
        String guestSSID = "";
        try {

            Utilities.logV("okHttp Response received, length: " + str_temp.length());
            JSONObject jObj = new JSONObject(str_temp);
            receive_data = "";
            if (jObj.has("status")) {
                final String datakey = jObj.getString("status");
                if (datakey.equalsIgnoreCase("ok")) {
                    // Set true first and lowered again below when the device reports no internet,
                    // so a poll keeps going only in that case.
                    isGETPairTimer = true;

                    if (jObj.has("paired")) {
                        paired = jObj.getBoolean("paired");
                    }

                    if (jObj.has("temp_key")) {
                        temp_key = jObj.getString("temp_key");
                    }

                    if (jObj.has("device_id")) {
                        device_id = jObj.getString("device_id");
                    }

                    if (jObj.has("things-network")) {
                        String str_things_network = jObj.getString("things-network");
                        ApplicationPreferences.setThingsSsid(thisActivity, str_things_network);
                    }

                    // primarySSID ends as the last of primary-network, primary-2.4 and primary-5.0
                    // that is present, and only that final value is checked for emptiness.
                    // primary-5.0 is stored as the 5 GHz name, not as the primary one; example: a
                    // response with only primary-5.0 passes the check while setPrimarySsid is
                    // never called.
                    if (jObj.has("primary-network")) {
                        primarySSID = jObj.getString("primary-network");
                        ApplicationPreferences.setPrimarySsid(thisActivity, primarySSID);
                    }
                    try {

                        if (jObj.has("primary-2.4")) {
                            primarySSID = jObj.getString("primary-2.4");
                            ApplicationPreferences.setPrimarySsid(thisActivity, primarySSID);
                        }

                        if (jObj.has("primary-5.0")) {
                            primarySSID = jObj.getString("primary-5.0");
                            try {
                                ApplicationPreferences.setPrimary5GHzSsid(thisActivity, primarySSID);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (jObj.has("guest-network")) {
                        guestSSID = jObj.getString("guest-network");
                        ApplicationPreferences.setGuestSsid(thisActivity, guestSSID);
                    }


                    if (jObj.has("internet")) {
                        internet = jObj.getBoolean("internet");
                    }

                    if (jObj.has("gateway_ip")) {
                        String str_gateway_ip = jObj.getString("gateway_ip");
                        ApplicationPreferences.setGatewayIp(thisActivity, str_gateway_ip);
                    }

                    // Checked in this order; the first empty value shows its alert and nothing
                    // further happens for this response.
                    if (temp_key.length() == 0) {
                        showAlert(thisActivity.getResources().getString(R.string.could_not_receive_temp_key));
                    } else if (device_id.length() == 0) {
                        showAlert(thisActivity.getResources().getString(R.string.device_id_received_from_gryphon_is_invalid));
                    } else if (primarySSID.length() == 0) {
                        //Primary SSID name could not be empty
                        showAlert(thisActivity.getResources().getString(R.string.could_not_receive_the_primary_ssid));
                    } else if (guestSSID.length() == 0) {
                        //Guest SSID name could not be empty
                        showAlert(thisActivity.getResources().getString(R.string.could_not_receive_the_guest_ssid));
                    } else if (paired) {
                        // Paired to the device id this app has stored: go straight to
                        // HomeActivity; paired to any other id: open GryphonAlreadyPairedFragment
                        // on the back stack.
                        if (device_id.equals(ApplicationPreferences.getDeviceID(this.thisActivity))) {// Load Main Application
                            Utilities.showActivity(this.thisActivity, HomeActivity.class);
                        } else {
                            MessageProgress.endLoading(this.thisActivity);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            GryphonAlreadyPairedFragment fragment = new GryphonAlreadyPairedFragment();
                            fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                            fragmentTransaction.replace(R.id.frmRoot, fragment, "GryphonAlreadyPairedFragment");
                            fragmentTransaction.addToBackStack("GryphonAlreadyPairedFragment");
                            fragmentTransaction.commit();
                        }


                    } else {

                        // Removes a fragment tagged "PairingFragment" and pops one back-stack
                        // entry when it exists; failures are only printed.
                        try {
                            Fragment fragment = getFragmentManager().findFragmentByTag("PairingFragment");
                            if (fragment != null) {
                                getFragmentManager().beginTransaction().remove(fragment).commit();
                                getFragmentManager().popBackStack();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!internet) {
                            //show not connected to internet error to update credentials

                            if(!isPoll) {
                                MessageProgress.endLoading(thisActivity);
                                showAlert(thisActivity.getResources().getString(R.string.your_guardian_is_not_connected_with_internet_yet));
                            }
                            // During a poll the not-connected alert is skipped, and the flag stays
                            // false so the next tick asks again.
                            isGETPairTimer = false;

                        } else {
                            MessageProgress.endLoading(thisActivity);
                            isGETPairTimer = true;
                            // WAN path: stop the poll, dismiss dialogInScreen if set and show the
                            // blinking-light panel, whose Next button calls pairAction. "dhcp"
                            // path: pair at once.
                            if (selected_type.equals("dhcp") == false) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view_pairing_pppoe.setVisibility(View.GONE);
                                        rl_pairing_screen.setVisibility(View.GONE);
                                        view_blinkin_light.setVisibility(View.VISIBLE);
                                        try {
                                            // Failures while setting up the animation are
                                            // swallowed so the labels below are still set.
                                            gifBlinkingLED.setBackgroundResource(R.drawable.wait_for_guardian_to_power_up);
                                            GifDrawable gifDrawable = (GifDrawable) gifBlinkingLED.getDrawable();
                                            gifDrawable.addAnimationListener(new AnimationListener() {
                                                @Override
                                                public void onAnimationCompleted(int loopNumber) {
                                                }
                                            });
                                        } catch (Exception e) {
                                        }

                                        try {
                                            lblWhenOnlineLightBilnk.setText(thisActivity.getResources().getString(R.string.whenReadyToPairGuardainLightWillBlink));
                                            lblHeaderOnline.setText(thisActivity.getResources().getString(R.string.gryphon_guardian_is_Online));
                                            lblTitleOnline.setText(res.getString(R.string.setup_guardian));
                                        } catch (Exception e) {
                                        }
                                        // Stopping the poll and dismissing the dialog each have
                                        // their own try, so a missing dialog does not keep the
                                        // poll running.
                                        try {
                                            getRssiTimer.cancel();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            dialogInScreen.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } else {
                                //show screen show pairing progress
                                pairAction();
                            }
                        }
                    }
                } else {
                    // A non-ok status shows the device's "message" when present, otherwise a
                    // generic text; isGETPairTimer is left unchanged, so a running poll keeps
                    // asking.
                    if (jObj.has("message")) {
                        str_temp_message = jObj.getString("message");
                    }
                    final String str_temp_message_final = str_temp_message;
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // With no message, "error" gets a fixed text and any other status is
                            // appended to pairing_status.
                            if (str_temp_message_final.equals("")) {
                                if (datakey.equals("error")) {
                                    showAlert(thisActivity.getResources().getString(R.string.received_an_error_response_from_guardian));
                                } else {
                                    showAlert(thisActivity.getResources().getString(R.string.pairing_status) + datakey);
                                }
                            } else {
                                showAlert(str_temp_message_final);
                            }
                        }
                    });

                }
            } else if(jObj.has("pppoe")) {
                // A "pppoe" reply carries a message for the user; it is shown in a dialog and
                // polling stops, while internet keeps its previous value.
                final String str_temp_message_final = jObj.getString("pppoe");
                thisActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            getRssiTimer.cancel();
                        }catch (Exception e){}
                        isGETPairTimer = true;
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity,str_temp_message_final);
                    }
                });
            } else {
                //Issue detected while connecting to Gryphon
                Utilities.logI("No data for PPPoE & Static IP");
                // Valid JSON with neither "status" nor "pppoe".
                showAlert(thisActivity.getResources().getString(R.string.could_not_get_response_from_guardian));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" processConnectJson : "+e.getLocalizedMessage());
            // Any exception while parsing or handling the response ends here with the no-response
            // message.
            showAlert(thisActivity.getResources().getString(R.string.could_not_get_response_from_guardian));
        }
    }

    /**
     * Timer for the WAN status poll; a cancelled Timer rejects new tasks, so
     * processSetPPPoEandStaticIpJson replaces it each time it starts polling.
     */
    Timer getRssiTimer = new Timer();

    /**
     * Shows the connecting state, turns Wi-Fi on when needed and asks WiFiConnectionManager to
     * join SSID. It must run on a thread with a Looper, since it creates a Handler without one.
     */
    void newConnectAction() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblSubTitle.setText(thisActivity.getResources().getString(R.string.connecting_to_gryphon_guardain));
                lblSubTitleMessage.setText(thisActivity.getResources().getString(R.string.keep_this_phone_very_close_to_gryphon_guardian));
                lnrLoading.setVisibility(View.VISIBLE);
            }
        });

        WiFiConnectionManager wiFiConnectionManager = new WiFiConnectionManager(thisActivity);
        if (!wifiManager.isWifiEnabled()) {
            wiFiConnectionManager.enableWifi();
            // When Wi-Fi was off, the join request waits 3000 ms after enableWifi.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestSecureWiFiConnection(wiFiConnectionManager);
                }
            }, 3000);
            return;
        }
        requestSecureWiFiConnection(wiFiConnectionManager);
    }

    /**
     * ALREADY_CONNECTED goes straight to the device; every other status, including SSID_NOT_FOUND,
     * waits for the phone to join through runTimer(true).
     */
    private void requestSecureWiFiConnection(WiFiConnectionManager wiFiConnectionManager) {
        int wiFiStatus = wiFiConnectionManager.requestWIFIConnection(SSID, PASSWORD);
        if (wiFiStatus == WiFiConnectionManager.ALREADY_CONNECTED) {
            pairAPIcall();
        } else if (wiFiStatus == WiFiConnectionManager.SSID_NOT_FOUND) {
            runTimer(true);
        } else {
            runTimer(true);
        }
    }

    /**
     * Checks the current SSID after 15000 ms; if the phone is not on SSID yet it schedules one
     * more check with isOnceAgain false, and after that miss shows the manual Wi-Fi message.
     * Example: runTimer(true) gives up after about 30 seconds.
     */
    void runTimer(boolean isOnceAgain) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utilities.getCurrentSsid(thisActivity).equals(SSID)) {
                    pairAPIcall();
                } else {
                    // First miss rechecks once more; the second miss ends the automatic join.
                    if(isOnceAgain) {
                        runTimer(false);
                    }else {
                        showAlert(wifiSettingsMessage);
                    }
                }
            }
        }, 15000);
    }

    /**
     * Reads the gateway from the current DHCP lease and points every device URL at it, then starts
     * GetPairingTask for "dhcp" or GetWANSettingsTask otherwise. Formatter.formatIpAddress reads
     * the int low byte first, so 0x0101A8C0 becomes 192.168.1.1.
     */
    void pairAPIcall() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int gateway = dhcpInfo.gateway;
        String gatway_ip = Formatter.formatIpAddress(gateway);

        // replace finds the original host only on the first call, so later calls keep the first
        // gateway address.
        URL = URL.replace("192.168.0.0", gatway_ip);
        WAN_SETTINGS_URL = WAN_SETTINGS_URL.replace("192.168.0.0", gatway_ip);
        SET_WAN_SETTINGS = SET_WAN_SETTINGS.replace("192.168.0.0", gatway_ip);
        getstaticipstatus_url = getstaticipstatus_url.replace("192.168.0.0", gatway_ip);
        getpppoestatus_url = getpppoestatus_url.replace("192.168.0.0", gatway_ip);
        getdhcpstatus_url = getdhcpstatus_url.replace("192.168.0.0", gatway_ip);
        Utilities.logI("selected_type  pairing type : " + selected_type);
        Utilities.print(("URL : " + URL));
        // The "dhcp" path switches to the pairing subtitle, which the watchdog counts as still in
        // progress.
        if (selected_type.equals("dhcp")) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblSubTitle.setText(thisActivity.getResources().getString(R.string.pairingGryphonGuardian));
                    lblSubTitleMessage.setText("");
                    lnrLoading.setVisibility(View.VISIBLE);
                }
            });
            Utilities.logI("TimeTime");
            // The response goes to processConnectJson, whose "dhcp" branch calls pairAction
            // directly.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetPairingTask(thisActivity));
            executor.shutdown();

        } else {

            // The WAN path shows the back arrow and keeps the connecting text until the settings
            // load.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    frmBackArrow.setVisibility(View.VISIBLE);
                    lblSubTitle.setText(thisActivity.getResources().getString(R.string.connecting_to_gryphon_guardain));
                    lblSubTitleMessage.setText(thisActivity.getResources().getString(R.string.keep_this_phone_very_close_to_gryphon_guardian));
                }
            });

            // GetWANSettingsTask's answer opens the WAN form through
            // loadPPPoEandStaticIPValuesIfExists(true).
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetWANSettingsTask(thisActivity));
            executor.shutdown();
        }
    }

    /**
     * Handles the answer to a set-wan-settings request. On "ok" it polls the status URL for type
     * every 10000 ms starting after 15000 ms, and after 180000 ms (three minutes) stops the poll
     * and runs one final check. Any other status ends the loading dialog and shows that status; a
     * parse failure stops polling and shows type plus could_not_get_response_from_guardian.
     */
    void processSetPPPoEandStaticIpJson(String str_temp, String type) {
        try {

            JSONObject jObj = new JSONObject(str_temp);

            String datakey = "";
            if (jObj.has("status")) {
                datakey = jObj.getString("status");
            }
            if (datakey.equals("ok")) {

                TimerTask statusTask = new TimerTask() {
                    @Override
                    public void run() {
                        Utilities.logI("Sending Pair get" + type + "status for every 10secs trails. : isGETPairTimer : " + isGETPairTimer);
                        // Each tick sends one request only while the flag is false; once it is
                        // true the tick cancels the timer instead.
                        if (isGETPairTimer == false) {

                            try {
                                // The status URL follows type: "PPPoE" uses getpppoestatus_url, a
                                // type containing "DHCPOption61" uses getdhcpstatus_url, and
                                // anything else, such as "Static IP", uses getstaticipstatus_url.
                                String status_url = getstaticipstatus_url;
                                if (type.equals("PPPoE")) {
                                    status_url = getpppoestatus_url;
                                } else if (type.contains("DHCPOption61")) {
                                    status_url = getdhcpstatus_url;
                                }
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                // connectToSecure true: a failed or non-JSON answer makes
                                // checkPPPoEandStaticIpTask try to rejoin the secure Wi-Fi, and
                                // processConnectJson treats the answer as a poll.
                                executor.submit(new checkPPPoEandStaticIpTask(thisActivity, status_url, "PPPoE", true));
                                executor.shutdown();

                            } catch (Exception e) {
                                // If building or submitting the request throws, polling stops and
                                // the failure is reported for this type.
                                isGETPairTimer = true;
                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        isGETPairTimer = true;

                                        MessageProgress.endLoading(thisActivity);
                                        Utilities.showAlert(thisActivity, type + ": " + res.getString(R.string.could_not_get_response_from_guardian));
                                    }
                                });
                            }
                        } else {
                            // Cancelling here ends the poll at the first tick after the flag
                            // turned true.
                            try {
                                getRssiTimer.cancel();
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                // The old poll timer is cancelled and replaced before scheduling, because
                // statusTask cannot be put on a cancelled Timer.
                getRssiTimer.cancel();
                getRssiTimer = new Timer();
                // statusTask first runs 15000 ms from now and then every 10000 ms; each run
                // submits its request on a new single-thread executor.
                getRssiTimer.schedule(statusTask, 15000L, 10000L);


                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A Handler on the main looper runs the final check 180000 ms later on the
                        // UI thread, independent of the poll timer.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Stops the periodic poll before the last check.
                                try {
                                    getRssiTimer.cancel();
                                } catch (Exception e) {
                                }

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.logI("Sending Pair get" + type + "status after 2mins trails. : isGETPairTimer 1 : " + isGETPairTimer);
                                        // If no answer stopped the poll, one last request goes out
                                        // with connectToSecure false, so a failure does not try to
                                        // rejoin and a missing internet shows the not-connected
                                        // alert through processConnectJson.
                                        if (isGETPairTimer == false) {
                                            isGETPairTimer = true;
                                            Utilities.logI("Sending Pair get" + type + "status after 2mins trails. : isGETPairTimer 2 : " + isGETPairTimer);
                                            String status_url = getstaticipstatus_url;
                                            if (type.equals("PPPoE")) {
                                                status_url = getpppoestatus_url;
                                            } else if (type.contains("DHCPOption61")) {
                                                status_url = getdhcpstatus_url;
                                            }
                                            ExecutorService executor = Executors.newSingleThreadExecutor();
                                            executor.submit(new checkPPPoEandStaticIpTask(thisActivity, status_url, "PPPoE", false));
                                            executor.shutdown();
                                        } else if (internet == false) {
                                            // Reached when the poll already stopped but internet
                                            // is still false, for example after a "pppoe" message
                                            // reply.
                                            thisActivity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                    showAlert(thisActivity.getResources().getString(R.string.your_guardian_is_not_connected_with_internet_yet));
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }, 180000L);

                    }
                });
            } else {
                // The raw status text, such as "error", is shown as the message.
                String final_status = datakey;
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        showAlert(final_status);
                    }
                });
            }
        } catch (Exception e) {
            // Parse failure: stop polling, end loading and report for this type.
            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    isGETPairTimer = true;

                    MessageProgress.endLoading(thisActivity);
                    Utilities.showAlert(thisActivity, type + ": " + res.getString(R.string.could_not_get_response_from_guardian));
                }
            });
        }
    }

    /**
     * Lets InScreenAlert show its dialog once; Try again and the WAN Next button set it back to
     * false.
     */
    boolean isInScreenAlertshowing = false;
    /**
     * Disconnects from SSID if the phone is on it, and shows message in a dialog at most once
     * until isInScreenAlertshowing is cleared.
     */
    void InScreenAlert(String message){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnectSecureWiFi();
            }
        });
        // Only the first call shows the dialog; later calls only disconnect again.
        if(isInScreenAlertshowing==false) {
            isInScreenAlertshowing = true;
            Utilities.showAlert(thisActivity,message);
        }
    }

    /**
     * Repeats SecureOnBoardingCommandFetchTask up to twice, 10000 ms apart; on the third failure
     * it resets the counter and shows the not-reachable message. Example: three failed requests in
     * a row show the message after two 10-second waits.
     */
    void RetyrAndShowOffline() {
        if (OnBoardingFailed < 2) {
            OnBoardingFailed = OnBoardingFailed + 1;
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new SecureOnBoardingCommandFetchTask());
                            executor.shutdown();
                        }
                    }, 10000);
                }
            });

        } else {
            OnBoardingFailed = 0;
            // The message is skipped when the fragment is no longer added to its activity.
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(thisActivity.getResources().getString(R.string.gryphon_Guardian_not_reachable_from_the_server_reboot_your_Gryphon_Guardian_and_scan_again));
                        // showAlert's runnable already ran, since this is the UI thread, so these
                        // lines override its button: secureSSIDRetry 3 makes Try again pop four
                        // times, and the label reads exit-and-scan.
                        secureSSIDRetry = 3;
                        lblTryagain.setText(thisActivity.getResources().getString(R.string.exit_and_scan_qrcode));
                    }
                });

            }
        }
    }

    /**
     * Asks the cloud API to turn on the device's secure Wi-Fi for the scanned QR code, posting it
     * as form data with the account token. "success" or "ok" waits 15000 ms and then joins through
     * newConnectAction; "device not reachable", "request timeout" and any exception go to
     * RetyrAndShowOffline; an invalid code shows its alert; other messages pass through
     * Utilities.checkForTokenInvalidMsg. A non-success status with no "message", or a body with no
     * status, ends without any UI change.
     */
    class SecureOnBoardingCommandFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        @Override
        public void run() {
            try {
                Utilities.logI("PairingGuardianWithThisAppFragment screen fetching plan details");

                String serverURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                String urlSufix = "turn-on-secure-wifi";

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                // The whole stored QR value is sent, not only its first field.
                postParamArray.add(new FormDataModel("qr_code", ApplicationPreferences.getQrCode(thisActivity)));

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerParamArray.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Timeouts of 20 for connect, write and read; the device requests use 15 and
                // PairTask uses 30.
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(serverURL + urlSufix);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                if (cancelTask) {
                    return;
                }

                strResponse = okHttpHelper.execute();
                // The loading dialog ends before parsing, so it closes on success and on a bad
                // body alike, but not when execute throws.
                MessageProgress.endLoading(thisActivity);

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    Utilities.logI("PairingGryphonWithThisApp screen SecureOnBoardingCommandFetchTask plan details status : " + status);

                    // Both "success" and "ok" count as success.
                    if (!status.equals("success") && !status.equals("ok")) {
                        if (jsonObj.has("message")) {
                            String errorMessage = jsonObj.getString("message");
                            Utilities.logI("AccountActivated screen fetching plan details message : " + errorMessage);

                            // Two spellings of the invalid-code message are accepted; the back
                            // arrow is hidden for this case.
                            if (errorMessage.equals("invalid qr code") || errorMessage.equals("invalid-qr-code")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(thisActivity.getResources().getString(R.string.invalid_qr_scanned));
                                        frmBackArrow.setVisibility(View.GONE);

                                    }
                                });
                            } else if (errorMessage.equals("device not reachable")) {
                                // Both of these messages count as temporary and are retried
                                // through RetyrAndShowOffline.
                                RetyrAndShowOffline();
                            } else if (errorMessage.equals("request timeout")) {
                                RetyrAndShowOffline();
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(Utilities.checkForTokenInvalidMsg(errorMessage));
                                    }
                                });
                            }
                        }
                    } else {


                        try {

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utilities.logI("PairingGryphonWithThisApp screen after SecureOnBoardingCommandFetchTask waiting for 15seconds to scan the Secure network");
                                    // Waits 15000 ms before the phone looks for the network, and
                                    // resets secureSSIDRetry so the Continue button counts from
                                    // zero.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            secureSSIDRetry = 0;
                                            newConnectAction();
                                        }
                                    }, 15000);

                                }
                            });


                        } catch (Exception e) {
                            showAlert(" " + thisActivity.getResources().getString(R.string.received_invalid_plan_info_please_contact));
                        }

                    }


                }

            } catch (Exception e) {
                Utilities.logI("PairingGryphonWithThisApp screen fetching plan details timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                // Timeouts, network errors and non-JSON bodies all count as a failed attempt and
                // go to the retry counter.
                RetyrAndShowOffline();
            }

        }

    }

    /**
     * Reads the device's current WAN settings with a GET on WAN_SETTINGS_URL and hands the body to
     * loadPPPoEandStaticIPValuesIfExists(true); a failed request, such as a timeout, shows the
     * Wi-Fi join message.
     */
    class GetWANSettingsTask implements Runnable {
        Activity thisActivity;

        public GetWANSettingsTask(Activity thisActivity) {
            this.thisActivity = thisActivity;
        }

        @Override
        public void run() {
            try {
                String strURL = WAN_SETTINGS_URL;

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));


                OkHttpHelper okHttpHelper = new OkHttpHelper(this.thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strURL);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);
                okHttpHelper.setMethod("get");

                // The body is stored even if it is not JSON; loadPPPoEandStaticIPValuesIfExists
                // decides what to do with it.
                receive_data_wan_settings = okHttpHelper.execute();

                loadPPPoEandStaticIPValuesIfExists(true);
            } catch (Exception e) {
                Utilities.logErrors("GetWANSettingsTask : "+e.getLocalizedMessage());

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(wifiSettingsMessage + wifiSettingsMessageExtraInfo);
                    }
                });
            }
        }

    }

    /**
     * GETs URL from the device and passes the body to processConnectJson as a non-poll call. A
     * failed request is only logged, so the progress panel stays as it is until the five-minute
     * watchdog checks it.
     */
    class GetPairingTask implements Runnable {
        String strResponse = "";
        Activity thisActivity;

        public GetPairingTask(Activity thisActivity) {
            this.thisActivity = thisActivity;
        }

        @Override
        public void run() {
            try {
                String strURL = URL;

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));


                OkHttpHelper okHttpHelper = new OkHttpHelper(this.thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strURL);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);

                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();

                processConnectJson(strResponse, false);
            } catch (Exception e) {
                Utilities.logErrors("GetPairingTask : "+e.getLocalizedMessage());
            }

        }

    }

    /**
     * One status request of the WAN poll; a JSON answer goes to processConnectJson with isPoll
     * equal to connectToSecure, and any failure may trigger a rejoin of the secure Wi-Fi.
     */
    class checkPPPoEandStaticIpTask implements Runnable {
        String strResponse = "";
        String pppoe_staticip_url = "";
        String type = "";
        Activity thisActivity;
        /**
         * true for the periodic poll, false for the three-minute final check.
         */
        boolean connectToSecure = false;

        public checkPPPoEandStaticIpTask(Activity thisActivity, String pppoe_staticip_url, String type, boolean connectToSecure) {
            this.thisActivity = thisActivity;
            this.pppoe_staticip_url = pppoe_staticip_url;
            this.type = type;
            this.connectToSecure = connectToSecure;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Calling checkPPPoEandStaticIpTask");
                String strURL = pppoe_staticip_url;

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));


                OkHttpHelper okHttpHelper = new OkHttpHelper(this.thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strURL);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);
                okHttpHelper.setMethod("get");

                strResponse = okHttpHelper.execute();
                // Fails into the reconnect path below when the response is not JSON
                new JSONObject(strResponse);
                processConnectJson(strResponse, connectToSecure);
            } catch (Exception e) {
                Utilities.logErrors("checkPPPoEandStaticIpTask : "+e.getLocalizedMessage());
                // The rejoin is attempted only during the periodic poll.
                if (connectToSecure) {
                    try {
                        Utilities.logI("checkPPPoEandStaticIpTask connecting to secure: 1");
                        WiFiConnectionManager wiFiConnectionManager = new WiFiConnectionManager(thisActivity);
                        // ALREADY_CONNECTED dismisses dialogInScreen; SSID_NOT_FOUND shows the
                        // Wi-Fi message through InScreenAlert; any other status checks the SSID
                        // again after 1000 ms.
                        final int wifi_status = wiFiConnectionManager.requestWIFIConnection(SSID, PASSWORD);
                        if(wifi_status == WiFiConnectionManager.ALREADY_CONNECTED) {
                            try{
                                dialogInScreen.dismiss();
                            }catch (Exception e1){}
                        }else {
                            if (wifi_status == WiFiConnectionManager.SSID_NOT_FOUND) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InScreenAlert(wifiSettingsMessage + wifiSettingsMessageExtraInfo);
                                    }
                                });
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String current_ssid = Utilities.getCurrentSsid(thisActivity);

                                                Utilities.logI("checkPPPoEandStaticIpTask connecting to secure: 2 : connected SSID " + current_ssid);
                                                // If the phone is still not on SSID one second
                                                // later, a second join request follows.
                                                if (current_ssid.equals(null) || current_ssid.equals(SSID) == false) {
                                                    Utilities.logI("checkPPPoEandStaticIpTask connecting to secure: 3");
                                                    // Anything but ALREADY_CONNECTED on this second try
                                                    // ends in InScreenAlert.
                                                    int wiFiStatus = wiFiConnectionManager.requestWIFIConnection(SSID, PASSWORD);
                                                    if(wiFiStatus == WiFiConnectionManager.ALREADY_CONNECTED) {
                                                        try{
                                                            dialogInScreen.dismiss();
                                                        }catch (Exception e1){}
                                                    }else{
                                                        thisActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                InScreenAlert(wifiSettingsMessage + wifiSettingsMessageExtraInfo);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }
                    } catch (Exception e1) {
                        Utilities.logErrors("checkPPPoEandStaticIpTask connect to secure: "+e1.getLocalizedMessage());
                    }
                }
            }

        }

    }

    /**
     * Sends the WAN settings as a GET whose query the Next handler built, and passes the answer
     * and type to processSetPPPoEandStaticIpJson. A failed request stops polling, ends loading and
     * shows type plus could_not_get_response_from_guardian, for example "Static IP: " followed by
     * that text.
     */
    class SetPPPoEandStaticIpTask implements Runnable {
        String strResponse = "";
        String pppoe_staticip_url = "";
        String type = "";
        Activity thisActivity;

        public SetPPPoEandStaticIpTask(Activity thisActivity, String pppoe_staticip_url, String type) {
            this.thisActivity = thisActivity;
            this.pppoe_staticip_url = pppoe_staticip_url;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Calling SetPPPoEandStaticIpTask");
                String strURL = pppoe_staticip_url;

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));


                OkHttpHelper okHttpHelper = new OkHttpHelper(this.thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strURL);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);
                okHttpHelper.setMethod("get");

                strResponse = okHttpHelper.execute();
                // Parsing and every follow-up happen in processSetPPPoEandStaticIpJson, which
                // catches its own exceptions.
                processSetPPPoEandStaticIpJson(strResponse, type);
            } catch (Exception e) {
                Utilities.logErrors("SetPPPoEandStaticIpTask : "+e.getLocalizedMessage());
                // Setting the flag true makes any running poll stop at its next tick.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isGETPairTimer = true;
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, type + ": " + res.getString(R.string.could_not_get_response_from_guardian));
                    }
                });
            }

        }

    }

    /**
     * Pairs the device with the account by a PUT to users_pairing_api carrying device_id,
     * temp_key, the push token and the app version. On "ok" it saves device_id, runs ChangeDevice
     * and then GetDeviceListForAccountTask, and shows success. A non-ok answer, a body without
     * status or an exception retries through RetryPairTask until retryCount reaches maxRetryCount,
     * and only then maps the message to an alert.
     */
    class PairTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";

        @Override
        public void run() {
            try {
                String serverURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                String urlSufix = thisActivity.getResources().
                        getString(R.string.users_pairing_api);

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                // device_id and temp_key are the values processConnectJson kept from the last
                // device response.
                postParamArray.add(new FormDataModel("device_id", device_id));
                // Fixed "NA" values are sent for the mobile device id and the phone number.
                postParamArray.add(new FormDataModel("mobile_device_id", "NA"));
                postParamArray.add(new FormDataModel("phone_number", "NA"));
                postParamArray.add(new FormDataModel("temp_key", temp_key));
                postParamArray.add(new FormDataModel("mobile_token", ApplicationPreferences.getFCMDeviceToken(thisActivity)));
                postParamArray.add(new FormDataModel("mobile_device_type", "android"));

                String versionName = "";

                // A missing package leaves app_version empty.
                try {
                    PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                postParamArray.add(new FormDataModel("app_version", versionName));

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerParamArray.add(new FormDataModel("Authorization",
                        ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(serverURL + urlSufix);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // executeWithErrorCode returns the body with the status code in front, which is
                // cut off below.
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.executeWithErrorCode();

                // Response is prefixed with a 4-character status code
                strResponse = strResponse.substring(4, strResponse.length());


                // A body shorter than four characters makes substring throw, which reaches the
                // outer catch and retries like any other failure.
                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }

                    // Only an exact "ok" counts as paired.
                    if (status.equals("ok")) {
                        // Saved before the follow-up tasks start, because ChangeDevice reads the
                        // id back from preferences.
                        ApplicationPreferences.setDeviceID(thisActivity, device_id);
                        // One single-thread executor runs ChangeDevice to completion before
                        // GetDeviceListForAccountTask starts.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new ChangeDevice());
                        executor.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                        executor.shutdown();
                        // setPairingSuccess posts its UI work, so it does not wait for the two
                        // queued tasks.
                        setPairingSuccess();
                    } else {
                        // Below the limit RetryPairTask counts this attempt and starts a new one
                        // after 10000 ms.
                        if (retryCount < maxRetryCount) {
                            RetryPairTask();
                        } else {

                            thisActivity.runOnUiThread(new Runnable() {
                                public void run() {

                                    // Final failure messages: "device not found" and messages
                                    // containing "authentication" get fixed texts; otherwise the
                                    // server message is shown.
                                    if (message.equals("device not found")) {
                                        showAlert(thisActivity.getResources().getString(R.string.gryphon_server_could_not_recognize_your_guardian));
                                    } else if (message.contains("authentication")) {
                                        showAlert(thisActivity.getResources().getString(R.string.pairing_failed_due_to_authentication_key_mismatch));
                                    } else {
                                        try {
                                            // showAlert runs before the code is parsed, so the
                                            // panel shows the message in every case.
                                            if (jsonObj.has("custom_error_code")) {
                                                showAlert(message);

                                                // A non-numeric code throws into the catch, which
                                                // shows the message again.
                                                int error_code = Integer.parseInt(jsonObj.getString("custom_error_code"));
                                                // Code 105 clears the back stack through aproc;
                                                // other codes also show the message in a dialog.
                                                if (error_code == 105) {
                                                    aproc(message);
                                                } else {
                                                    Utilities.showAlert(thisActivity, message);
                                                }
                                            } else {
                                                showAlert(message);
                                            }
                                        } catch (Exception e) {
                                            showAlert(message);
                                        }
                                    }

                                }
                            });
                        }
                    }
                } else {//Paired failed and retry again
                    // A body without "status" is retried the same way.
                    if (retryCount < maxRetryCount) {
                        RetryPairTask();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(res.getString(R.string.could_not_get_response_from_guardian));
                            }
                        });
                    }
                }

            } catch (Exception e) {//Paired failed and retry again
                e.printStackTrace();
                // Exceptions are handled on the UI thread; RetryPairTask still posts its own
                // delayed restart.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (retryCount < maxRetryCount) {
                            RetryPairTask();
                        } else {
                            // At the limit the message depends on whether the phone itself has
                            // internet, as reported by haveInternetOnlyCheck.
                            if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                                showAlert(res.getString(R.string.this_device_not_connected_to_internet));
                            } else {
                                showAlert(res.getString(R.string.gryphon_is_not_reachable_from_server));
                            }

                        }
                    }
                });
            }
        }

    }

    /**
     * Marks the saved device as the default by a form POST to update-details with is_default true,
     * sending the device id in both the path and a header. The answer is parsed, but no branch
     * acts on it, and failures are swallowed.
     */
    class ChangeDevice implements Runnable {

        @Override
        public void run() {
            try {

                String serverURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                // The device id comes from preferences, saved by PairTask just before this task
                // was queued.
                String urlSufix = "device-details-for-user/update-details/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> postParamArray = new ArrayList<FormDataModel>();

                postParamArray.add(new FormDataModel("is_default", true));

                ArrayList<FormDataModel> headerParamArray = new ArrayList<FormDataModel>();
                headerParamArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerParamArray.add(new FormDataModel("Authorization",
                        ApplicationPreferences.getToken(thisActivity)));
                headerParamArray.add(new FormDataModel("device_id",
                        ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(serverURL + urlSufix);
                okHttpHelper.setHeaders(headerParamArray);
                okHttpHelper.setParameters(postParamArray);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                // Blocks this executor thread; GetDeviceListForAccountTask, queued behind it,
                // starts after it returns.
                String strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (status.equals("ok")) {

                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * One listener class for every clickable view, dispatched by view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                // Each back arrow pops one back-stack entry.
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.frmBackArrowPPPOEStaticIP:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // Blinking-light panel Next: show pairing progress and start PairTask.
                case R.id.lblNext:
                    view_pairing_pppoe.setVisibility(View.GONE);
                    rl_pairing_screen.setVisibility(View.VISIBLE);
                    view_blinkin_light.setVisibility(View.GONE);
                    lblTryagain.setVisibility(View.GONE);
                    lblContactCustomerSupport.setVisibility(View.GONE);
                    frmBackArrow.setVisibility(View.GONE);
                    lblSubTitle.setText(thisActivity.getResources().getString(R.string.pairingGryphonGuardian));
                    lblSubTitleMessage.setText("");
                    lnrLoading.setVisibility(View.VISIBLE);

                    // PairTask uses the temp_key and device_id kept from the last device response.
                    pairAction();

                    break;

                // Queues four back-stack pops to leave setup.
                case R.id.lblCancelSetup:

                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    break;


                // Opens NotBlinkingFragment on the back stack, so Back returns here.
                case R.id.lblNextNoBlinking: {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    NotBlinkingFragment fragment = new NotBlinkingFragment();
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, fragment, "NotBlinkingFragment");
                    fragmentTransaction.addToBackStack("NotBlinkingFragment");
                    fragmentTransaction.commit();
                    break;
                }

                // WAN form Next: validates the visible form, builds its query, starts the loading
                // dialog, restarts the watchdog and sends SetPPPoEandStaticIpTask; with no form
                // visible it fetches pairing data with GetPairingTask instead.
                case R.id.lblNextPPPoEStaticIP:

                    // The keyboard is hidden before any validation alert appears.
                    Utilities.hideSoftKeyboard(thisActivity);


                    // The previous watchdog Timer is cancelled before a new Timer replaces it
                    // below.
                    try {
                        mTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reset so the rejoin dialog can show again for this new attempt.
                    isInScreenAlertshowing = false;

                    if (ll_pppoe.getVisibility() == View.VISIBLE) {

                        // checkPPPoE returns true when the form may be sent.
                        if (checkPPPoE()) {
                            str_pppoe = "";
                            str_staticIP = "";
                            // Example query: user "a b", password "p&q", empty service, VLAN
                            // "0100" and empty MTU give
                            // "?proto=pppoe&user_name=a+b&password=p%26q&service_provider=&vlanid=100&mtu=".
                            if (imgPPPoESwitch.getTag().toString().equals("selected")) {//PPPoE
                                try {
                                    str_pppoe = str_pppoe + "?proto=pppoe";
                                    str_pppoe = str_pppoe + "&user_name=" + encodeQueryValue(txtUserName.getText().toString().trim());
                                    str_pppoe = str_pppoe + "&password=" + encodeQueryValue(txtPassword.getText().toString().trim());
                                    str_pppoe = str_pppoe + "&service_provider=" + encodeQueryValue(txtServiceName.getText().toString().trim());
                                    // VLAN and MTU go as plain integers when they parse, dropping
                                    // leading zeros; any other text, including an empty field, is
                                    // URL-encoded as it is.
                                    try {
                                        str_pppoe = str_pppoe + "&vlanid=" + Integer.parseInt(txtVLANID.getText().toString().trim());
                                    } catch (Exception e) {
                                        str_pppoe = str_pppoe + "&vlanid=" + encodeQueryValue(txtVLANID.getText().toString().trim());
                                    }
                                    try {
                                        str_pppoe = str_pppoe + "&mtu=" + Integer.parseInt(txtMTU.getText().toString().trim());
                                    } catch (Exception e) {
                                        str_pppoe = str_pppoe + "&mtu=" + encodeQueryValue(txtMTU.getText().toString().trim());
                                    }

                                    // Only the lengths of the credentials are logged, next to the
                                    // VLAN text.
                                    Utilities.logI("Configuring WAN message showing : user_name " + txtUserName.getText().toString().length() + "   password : " + txtPassword.getText().toString().length() + "    service_provider  : " + txtServiceName.getText().toString().trim().length() + "    vlanid : " + txtVLANID.getText().toString().trim() + "   MTU : " + txtMTU.getText().toString().trim().length());
                                } catch (Exception e) {

                                }

                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loading dialog and isGETPairTimer false are set 100
                                        // ms later on the main looper; the status poll's first
                                        // tick comes 15000 ms after the device answers.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isGETPairTimer = false;
                                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.configuring_WAN));
                                            }
                                        }, 100);
                                    }
                                });
                                // timerTask was already scheduled on the first Timer, and
                                // java.util.Timer rejects a task that was scheduled or cancelled
                                // before, so it goes through Utilities.wrapTimerTask.
                                mTimer = new Timer();
                                try {
                                    mTimer.schedule(Utilities.wrapTimerTask(timerTask), 300000L, 300000L);
                                } catch (Exception e) {
                                    Utilities.logErrors("in scheduling the timer after Next button click");
                                }
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                // type "PPPoE" later selects getpppoestatus_url for the poll.
                                executor.submit(new SetPPPoEandStaticIpTask(thisActivity, SET_WAN_SETTINGS + str_pppoe, "PPPoE"));
                                executor.shutdown();
                            }
                        }
                    } else if (ll_staticIP.getVisibility() == View.VISIBLE) {
                        // The static IP query uses the trimmed field text, not the InetAddress
                        // form that checkPPPoE validated.
                        if (checkPPPoE()) {
                            str_staticIP = "";
                            try {
                                str_staticIP = str_staticIP + "?proto=static";
                                str_staticIP = str_staticIP + "&ip_address=" + encodeQueryValue(txtWANIP.getText().toString().trim());
                                str_staticIP = str_staticIP + "&netmask=" + encodeQueryValue(txtSubnetMask.getText().toString().trim());
                                str_staticIP = str_staticIP + "&gateway=" + encodeQueryValue(txtGatewayIPaddress.getText().toString().trim());
                                str_staticIP = str_staticIP + "&primary_dns=" + encodeQueryValue(txtPrimaryDNS.getText().toString().trim());
                                str_staticIP = str_staticIP + "&secondary_dns=" + encodeQueryValue(txtSecondaryDNS.getText().toString().trim());

                                Utilities.logI("Configuring WAN message showing : ip_address " + txtWANIP.getText().toString().length() + "   netmask : " + txtSubnetMask.getText().toString().length() + "    gateway  : " + txtGatewayIPaddress.getText().toString().trim().length() + "    PrimaryDNS : " + txtPrimaryDNS.getText().toString().trim() + "   SecondaryDNS : " + txtSecondaryDNS.getText().toString().trim().length());
                            } catch (Exception e) {

                            }

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isGETPairTimer = false;
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.configuring_WAN));
                                        }
                                    }, 100);
                                }
                            });
                            mTimer = new Timer();
                            try {
                                mTimer.schedule(Utilities.wrapTimerTask(timerTask), 300000L, 300000L);
                            } catch (Exception e) {
                                Utilities.logErrors("in scheduling the timer after Next button click");
                            }
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            // type "Static IP" makes the poll use getstaticipstatus_url.
                            executor.submit(new SetPPPoEandStaticIpTask(thisActivity, SET_WAN_SETTINGS + str_staticIP, "Static IP"));
                            executor.shutdown();
                        }
                    } else if (ll_DHCPOption61.getVisibility() == View.VISIBLE) {

                        if (checkPPPoE()) {

                            str_staticIP = "";
                            // The query starts with the bare "dhcp-option-61" parameter, followed
                            // by the encoded value under "option-61".
                            str_staticIP = str_staticIP + "?dhcp-option-61";
                            str_staticIP = str_staticIP + "&option-61=" + encodeQueryValue(txtDHCPOption61.getText().toString().trim());

                            // Logs lengths only; the netmask length comes from the static form's
                            // field.
                            Utilities.logI("Configuring WAN message showing : option-61 " + txtDHCPOption61.getText().toString().length() + "   netmask : " + txtSubnetMask.getText().toString().length());

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            isGETPairTimer = false;
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.configuring_WAN));
                                        }
                                    }, 100);
                                }
                            });
                            mTimer = new Timer();
                            try {
                                mTimer.schedule(Utilities.wrapTimerTask(timerTask), 300000L, 300000L);
                            } catch (Exception e) {
                                Utilities.logErrors("in scheduling the timer after Next button click");
                            }
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            // type "DHCPOption61" makes the poll use getdhcpstatus_url.
                            executor.submit(new SetPPPoEandStaticIpTask(thisActivity, SET_WAN_SETTINGS + str_staticIP, "DHCPOption61"));
                            executor.shutdown();
                        }
                    } else {
                        // No WAN form visible: return to the pairing progress panel and fetch
                        // pairing data directly.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGETPairTimer = false;
                                        view_pairing_pppoe.setVisibility(View.GONE);
                                        rl_pairing_screen.setVisibility(View.VISIBLE);
                                        view_blinkin_light.setVisibility(View.GONE);
                                        lblTryagain.setVisibility(View.GONE);
                                        lblContactCustomerSupport.setVisibility(View.GONE);
                                        lblSubTitle.setText(thisActivity.getResources().getString(R.string.pairingGryphonGuardian));
                                        lblSubTitleMessage.setText("");
                                        lnrLoading.setVisibility(View.VISIBLE);
                                    }
                                }, 100);
                            }
                        });

                        // GetPairingTask starts at once, while the panel update waits 100 ms.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new GetPairingTask(thisActivity));
                        executor.shutdown();
                    }
                    break;

                case R.id.lblPPPoEStaticIP:

                    // The support screen opens only when the phone has internet, with a fixed
                    // PPPoE / Static IP message.
                    if (Utilities.haveInternet(thisActivity)) {
                        Utilities.logI("Clicked ContactSupport in Main Setup when error message as :  PPPoE / Static IP is not working");

                        Bundle bundle = new Bundle();
                        bundle.putString("type", "Gryphon main setup");
                        bundle.putString("message", "PPPoE / Static IP is not working");
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        CustomerSupportFragment fragment = new CustomerSupportFragment();
                        fragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                        fragmentTransaction.addToBackStack("CustomerSupportFragment");
                        fragmentTransaction.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }


                    break;

                // This row is hidden in init; the option 61 form is not changed here.
                case R.id.ll_select_dhcp:
                    ll_pppoe.setVisibility(View.GONE);
                    ll_staticIP.setVisibility(View.GONE);
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_selected);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                    img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_normal);
                    break;

                // Each WAN row selects its radio and form, then reloads the device's stored
                // values, which may switch back to the reported protocol 100 ms later.
                case R.id.ll_select_pppoe:
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_selected);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                    img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_normal);
                    ll_pppoe.setVisibility(View.VISIBLE);
                    ll_staticIP.setVisibility(View.GONE);
                    ll_DHCPOption61.setVisibility(View.GONE);
                    // Called with false, so missing or unreadable stored data leaves the chosen
                    // form as it is.
                    loadPPPoEandStaticIPValuesIfExists(false);
                    break;


                case R.id.ll_select_staticIP:
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_selected);
                    img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_normal);
                    ll_pppoe.setVisibility(View.GONE);
                    ll_staticIP.setVisibility(View.VISIBLE);
                    ll_DHCPOption61.setVisibility(View.GONE);
                    loadPPPoEandStaticIPValuesIfExists(false);
                    break;

                case R.id.ll_select_DHCPOption61:
                    img_select_dhcp.setBackgroundResource(R.drawable.radio_normal);
                    img_select_pppoe.setBackgroundResource(R.drawable.radio_normal);
                    img_select_staticIP.setBackgroundResource(R.drawable.radio_normal);
                    img_select_DHCPOption61.setBackgroundResource(R.drawable.radio_selected);
                    ll_pppoe.setVisibility(View.GONE);
                    ll_staticIP.setVisibility(View.GONE);
                    ll_DHCPOption61.setVisibility(View.VISIBLE);
                    loadPPPoEandStaticIPValuesIfExists(false);
                    break;

                // Toggles the VLAN/MTU section and flips its arrow to match.
                case R.id.rl_advanceSettings_options:
                    if (ll_advancedSettings.getVisibility() == View.GONE) {
                        ll_advancedSettings.setVisibility(View.VISIBLE);
                        imgAdvancedOptionsRightArrow.setImageResource(R.drawable.up_orange_arrow);
                    } else {
                        imgAdvancedOptionsRightArrow.setImageResource(R.drawable.down_orange_arrow);
                        ll_advancedSettings.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
