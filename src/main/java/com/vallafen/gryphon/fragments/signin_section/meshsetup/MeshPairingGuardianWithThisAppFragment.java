/*
 * Runs the phone-side setup of a mesh repeater as a chain of background tasks and UI updates. It
 * asks the API server to turn on the repeater's setup network for the scanned QR code, fetches the
 * account's Wi-Fi settings and a country code, and flattens them into a URL query string; it then
 * joins the phone to the repeater's setup network and sends gmode and rc requests to that
 * network's gateway. After the repeater accepts the settings, delayed handlers, a Timer and a
 * scheduler repeatedly fetch mesh data and read the repeater's signal strength from the offline
 * cache, and showError turns each outcome into a panel layout. The steps share mutable fields
 * (URLs, query string, country code, retry counters, timer flags), so each step relies on the one
 * before it having filled them in, and view changes from worker threads are posted through
 * runOnUiThread.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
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
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.tasks.GetMeshDataUpdateTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.WiFiConnectionManager;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by a ParentActivity, since onCreateView casts the activity to reach its database
 * connection; several steps also act differently when the host is a HomeActivity.
 */
public class MeshPairingGuardianWithThisAppFragment extends Fragment {

    /**
     * Views bound by ButterKnife in onCreateView; showError and showErrorForSecureCommandFailed
     * switch their visibility and text to build each result panel.
     */
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.lblError)
    TextView lblError;
    @BindView(R.id.lblConnectingGryphonMeshNode)
    TextView lblConnectingGryphonMeshNode;
    @BindView(R.id.lblScanAgain)
    TextView lblScanAgain;
    @BindView(R.id.lblGoToDashBoard)
    TextView lblGoToDashBoard;
    @BindView(R.id.lblJoiningTheNetwork)
    TextView lblJoiningTheNetwork;
    @BindView(R.id.lblConnectingStatus)
    TextView lblConnectingStatus;
    @BindView(R.id.rytError)
    RelativeLayout rytError;

    /**
     * Loading overlay; showLoading shows it and hides rytError, while each showError branch and
     * showErrorForSecureCommandFailed hide it again.
     */
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Its tag carries "rssi#id" once a good signal reading is seen; the click handler splits that
     * tag on '#' to pass both values to the next screen.
     */
    @BindView(R.id.lblDone)
    TextView lblDone;

    @BindView(R.id.lblBack)
    TextView lblBack;

    /**
     * Serves as two buttons: its current text decides the click action, rechecking the signal when
     * it reads the check-router-signal-strength string and retrying the connection otherwise.
     */
    @BindView(R.id.lblCheckSignalStrength)
    TextView lblCheckSignalStrength;

    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;

    @BindView(R.id.imgSignalStatus)
    ImageView imgSignalStatus;

    @BindView(R.id.lblSignalStrengthMsg)
    TextView lblSignalStrengthMsg;

    @BindView(R.id.lnrSignal)
    LinearLayout lnrSignal;

    @BindView(R.id.lblTxtSignal)
    TextView lblTxtSignal;

    Activity thisActivity;
    Resources res;
    View rootView;
    /**
     * Join state of the repeater, using the STATE_ constants; set to STATE_JOINED when a good or
     * weak reading arrives, and read by the AUTOCONNECT_FAILURE panel to choose between a restart
     * message and Scan Again.
     */
    int ble_state = 0;
    String receive_data = "";
    /**
     * URL query string built by processWifiJson from the Wi-Fi settings; callWiFiAPIs appends it
     * to the rc URL, so it has to be filled before the phone reaches the gateway calls.
     */
    String ssid_pass_json_value = "";
    /**
     * Starts at INITIAL_STAGE and becomes RSSIREQ_GET_SUCCESS once a good signal reading is seen.
     */
    int pairing_stage = INITIAL_STAGE;

    /**
     * Counts extra mesh-data fetches made after polling has stopped while the repeater still
     * reports zero or below; at three the failure panel follows. A weak reading resets it to zero.
     */
    int auto_signal_check_count = 0;
    boolean isFragmentBackPressed = false;
    /**
     * Retry counter for the Wi-Fi settings fetch; RetyrAndShowOffline allows two retries before
     * resetting it and alerting, and connectWithRepeater resets it at the start of each attempt.
     */
    int disconnected = 0;

    /**
     * Replaced with a fresh Timer when rc succeeds, because a cancelled Timer rejects new tasks;
     * cancelled when a reading settles the result, after 180 seconds, on AUTOCONNECT_FAILURE and
     * in onDestroy.
     */
    Timer getRssiTimer = new Timer();
    /**
     * Set by waitForRSSI2MinsInerval so onDestroy can stop its pending 240-second check.
     */
    ScheduledExecutorService rssiScheduler;
    /**
     * True from the polling Timer's first tick until it is cancelled; while true, readings of zero
     * or below wait for the next tick instead of triggering extra fetches.
     */
    boolean isgetRssiTimer = false;
    /**
     * Set when the user moves on from a good reading; only logged.
     */
    boolean isRepeaterSuccess = false;
    /**
     * Two-letter country code filled by the country tasks; when both fail it stays empty and the
     * query string carries "&country=" with no value.
     */
    String strCountry = "";
    /**
     * Repeater endpoints on a default gateway host; callWiFiAPIs swaps that host for the gateway
     * the phone's DHCP lease reports. URL_RC_ONE keeps the bare rc endpoint so URL_RC can be
     * rebuilt with the settings query appended.
     */
    String URL_GMODE = "http://192.168.0.1/cgi-bin/luci/gmode?";
    String URL_RC = "http://192.168.0.1/cgi-bin/luci/rc?";
    String URL_RC_ONE = "http://192.168.0.1/cgi-bin/luci/rc?";
    String URL_RSSIREQ = "http://192.168.0.1/cgi-bin/luci/rssireq?";
    String URL_RCDONE = "http://192.168.0.1/cgi-bin/luci/rcdone?";
    /**
     * Copies of the reading and device ID handed on by the Done click.
     */
    String final_signal_strength = "";
    String final_mac = "";
    /**
     * Values of pairing_stage.
     */
    public static final int INITIAL_STAGE = 10001;
    public static final int RSSIREQ_GET_SUCCESS = 10002;
    /**
     * Equals 70 000 ms: 60 × 1000 plus 10 × 1000.
     */
    public static final int RSSIREQ_GET_DELAY = (60 * 1000 + 10 * 1000);
    /**
     * Repeater MAC in lower-case colon form, derived from the mesh QR code in init and matched
     * against router_device_id in the mesh data.
     */
    String meshId = "";
    /**
     * Name of the repeater's setup network; init appends the last four hex digits of the QR MAC,
     * and connecting, polling and disconnecting all compare the phone's current SSID with it.
     */
    String SSID = "GryphonSecure";
    String PASSWORD = "";
    /**
     * Manual-connection instructions built in init; showError recognizes this panel by checking
     * that the error text contains this string, and left-aligns it.
     */
    String wifiSettingsMessage = "";
    /**
     * Retry counter for the turn-on-secure-wifi request; two retries, then it resets and the
     * not-reachable panel appears.
     */
    int OnBoardingFailed = 0;
    DatabaseConnection dbConnect;

    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    public static final int LOCATION_ON = 1002;
    /**
     * Feature flag read from the cached feature list; when true, Back and Scan Again pop one more
     * back-stack entry.
     */
    boolean wired_repeater_setup = false;

    /**
     * Error keys passed to showError; showError also accepts localized resource strings and free
     * text, which falls through to its generic panel.
     */
    static final String AUTOCONNECT_FAILURE = "AUTOCONNECT_FAILURE";
    static final String AUTOCONNECT_MESSAGE = "AUTOCONNECT_MESSAGE";
    static final String NO_ROUTER_ERROR = "NO_ROUTER_ERROR";
    static final String GRYPHON_ROUTER_IS_NOT_READY_TO_PAIR = "GRYPHON_ROUTER_IS_NOT_READY_TO_PAIR";

    static final String WIFI_SETTINGS_API_FAILURE = "WIFI_SETTINGS_API_FAILURE";

    static final String SIGNAL_TO_MAIN_ROUTER_TO_WEAK = "SIGNAL_TO_MAIN_ROUTER_TO_WEAK";
    static final String SIGNAL_TO_MAIN_ROUTER_BELOW_AVERAGE = "SIGNAL_TO_MAIN_ROUTER_BELOW_AVERAGE";
    static final String SIGNAL_STRENGTH_GOOD = "SIGNAL_STRENGTH_GOOD";


    /**
     * Values of ble_state.
     */
    static final int STATE_JOINING = 1;
    static final int STATE_JOINED = 2;
    static final int STATE_DISCONNECTED = 0;
    WifiManager wifiManager;
    /**
     * Created with the fragment on the UI thread, so posted runnables run there; the two handlers
     * are kept apart so onDestroyView can drop pending connection checks while onDestroy drops the
     * RSSI checks.
     */
    Handler handlerConnectToSecure = new Handler();
    Handler handlerRssiChecks = new Handler();
    Unbinder unbinder;

    /**
     * Inflates the layout once and reuses it when the view is recreated from the back stack, binds
     * the views, tints the system bars on API 23 and above, and calls init to wire clicks and
     * start the flow.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast requires a ParentActivity host; its database connection backs the offline cache
        // used by the mesh-data, feature-list and Wi-Fi-settings steps.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;
        // rootView lives on the instance past onDestroyView, so returning to this fragment shows
        // the same view tree with its last panel instead of a fresh layout.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_mesh_pairing_gryphon_with_this_app, container, false);
        wifiManager = (WifiManager) thisActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        unbinder = ButterKnife.bind(this, rootView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        isFragmentBackPressed = false;
        init(rootView);

        return rootView;

    }

    /**
     * Blocks the back key, loads the wired-setup flag, sends every click to OnClick, starts the
     * onboarding request on first showing, and derives meshId, SSID and the instructions text from
     * the stored mesh QR code.
     */
    void init(View view) {
        // Consume the back key while pairing is in progress
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Runs before any click can happen, since Back and Scan Again read wired_repeater_setup;
        // it reads only the local cache and runs synchronously on the UI thread.
        checkFeaturesList();

        frmBackArrow.setVisibility(View.INVISIBLE);
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblScanAgain.setOnClickListener(new OnClick());
        lblGoToDashBoard.setOnClickListener(new OnClick());

        lblBack.setOnClickListener(new OnClick());
        lblDone.setOnClickListener(new OnClick());
        lblCheckSignalStrength.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());
        lblTitle.setText(res.getString(R.string.setup_guardian));

        // onPause puts oldInstance into the arguments, so the flow starts only the first time the
        // view is created and a return from the back stack keeps the old panel. A fragment created
        // with no arguments never starts the flow, which is why Scan Again passes an empty Bundle.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            // A single-thread executor runs its tasks in submit order: the loading panel is posted
            // before SecureOnBoardingCommandFetchTask blocks on its request, and shutdown still
            // lets both queued tasks finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                            lblConnectingStatus.setText("" + thisActivity.getResources().getString(R.string.checking_status));
                        }
                    });
                }
            });
            executor.submit(new SecureOnBoardingCommandFetchTask());
            executor.shutdown();
            // init runs on the UI thread, so this text is set at once; the executor's
            // checking-status text is posted behind it and replaces it afterwards.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblConnectingStatus.setText("" + thisActivity.getResources().getString(R.string.finding_Gryphon_Guardian_mesh_repeater));
                }
            });
        }

        // Only the part before the first ';' is used, e.g. "A1B2C3D4E5F6;guardian" gives
        // "A1B2C3D4E5F6".
        String qrCode = ApplicationPreferences.getMeshQrCode(thisActivity).split(";")[0];
        // Pairs of hex digits are joined with colons and lower-cased: "A1B2C3D4E5F6" becomes
        // "a1:b2:c3:d4:e5:f6". A code shorter than twelve characters throws and leaves meshId
        // empty, so no mesh entry will ever match it.
        try {
            meshId = qrCode.substring(0, 2) + ":" + qrCode.substring(2, 4) + ":" + qrCode.substring(4, 6) + ":" + qrCode.substring(6, 8) + ":" + qrCode.substring(8, 10) + ":" + qrCode.substring(10, 12);
            meshId = meshId.toLowerCase();
        } catch (Exception e) {
        }
        // The setup SSID ends with the last four hex digits of the code: "A1B2C3D4E5F6" gives
        // "GryphonSecuree5f6". On a short code the default "GryphonSecure" is kept.
        try {
            String macAddress = "";
            macAddress = qrCode.substring(8, 10) + qrCode.substring(10, 12);
            macAddress = macAddress.toLowerCase();
            SSID = "GryphonSecure" + macAddress;
        } catch (Exception e) {
        }

        Utilities.logI("Open Mesh WiFi : " + SSID);
        // Built after SSID is final because it names that network; showError matches the
        // instructions panel by this exact text, so it has to stay the same between building and
        // use.
        wifiSettingsMessage = "- " + res.getString(R.string.go_to_your_WiFi_settings_on_this_phone) + "\n\n- " + thisActivity.getResources().getString(R.string.select_the_network) + " '" + SSID + "'." + res.getString(R.string.it_may_take_up_to_1_minute_to_display) + ".\n\n- " + res.getString(R.string.after_connecting_your_phone_to) + " " + SSID + "\n\n- " + res.getString(R.string.return_here_to_continue_setup) + ".\n\n- " + res.getString(R.string.if_you_see_a_notification_saying_that_WiFi_has_no_Internet_access) + "\n- " + res.getString(R.string.check_for_options_and_select_Yes_or_Keep_WiFi_connection);

    }

    /**
     * Runs on the UI thread, turns Wi-Fi on and asks WiFiConnectionManager to join the setup
     * network. When the phone is already on it, the gateway calls start at once; for any other
     * status, including SSID_NOT_FOUND, runTimer waits for the connection instead.
     */
    private void connectToGryphonNetwork() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblConnectingStatus.setText(thisActivity.getResources().getString(R.string.connecting_to_gryphon_guardain));
                lblConnectingGryphonMeshNode.setText("" + thisActivity.getResources().getString(R.string.keep_this_phone_very_close_to_gryphon_guardian));
                WiFiConnectionManager wiFiManager = new WiFiConnectionManager(thisActivity);
                wiFiManager.enableWifi();
                // The returned status alone picks the path; PASSWORD is passed through unchanged.
                int status = wiFiManager.requestWIFIConnection(SSID, PASSWORD);
                if (status == WiFiConnectionManager.ALREADY_CONNECTED) {
                    ConnectivityManager connMgr = (ConnectivityManager) thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Requests Wi-Fi as the preferred network type before the gateway requests are
                    // sent.
                    connMgr.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
                    callWiFiAPIs();
                } else if (status == WiFiConnectionManager.SSID_NOT_FOUND) {
                    runTimer(true);
                } else {
                    runTimer(true);
                }
            }
        });
    }

    /**
     * Checks the current SSID 15 seconds later; with retry true a miss schedules one more check,
     * so the phone gets up to 30 seconds to join before the manual-instructions panel is shown. A
     * match at either check starts callWiFiAPIs, and an exception from the lookup ends the chain
     * without a panel.
     */
    void runTimer(boolean retry) {
        handlerConnectToSecure.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Compared with the full setup SSID, so a phone sitting on another repeater's
                    // setup network counts as not connected.
                    if (Utilities.getCurrentSsid(thisActivity).equals(SSID)) {
                        callWiFiAPIs();
                    } else {
                        if (retry) {
                            runTimer(false);
                        } else {
                            showError(wifiSettingsMessage);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 15000);
    }

    /**
     * Prepares and starts the repeater calls once the phone is on the setup network: clears the
     * cached mesh data, points the five repeater URLs at the current gateway, appends the settings
     * query to the rc URL, and starts CallGMODETask off the UI thread.
     */
    void callWiFiAPIs() {
        try {
            // Writes an empty mesh_view entry with CONFLICT_REPLACE so cached readings from an
            // earlier setup are not taken for this repeater's signal; the empty entry fails JSON
            // parsing in GetMeshDataUpdateOfflineTask, which reports that only on a final check.
            ContentValues contentValues = new ContentValues();
            contentValues.put("unique_id", "mesh_view");
            contentValues.put("data", "");
            contentValues.put("insert_time", "" + System.currentTimeMillis());
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
        } catch (Exception e) {
        }

        DhcpInfo d = wifiManager.getDhcpInfo();
        String api_url_constraint = Formatter.formatIpAddress(d.gateway);
        URL_GMODE = URL_GMODE.replace("192.168.0.1", api_url_constraint);
        URL_RC = URL_RC.replace("192.168.0.1", api_url_constraint);
        URL_RC_ONE = URL_RC_ONE.replace("192.168.0.1", api_url_constraint);
        URL_RSSIREQ = URL_RSSIREQ.replace("192.168.0.1", api_url_constraint);
        URL_RCDONE = URL_RCDONE.replace("192.168.0.1", api_url_constraint);
        Utilities.print("GMODE URL: " + URL_GMODE);
        Utilities.print("RC URL: " + URL_RC);
        // URL_RC is rebuilt from URL_RC_ONE rather than appended to, so no earlier query is
        // carried over; ssid_pass_json_value has to hold the settings from processWifiJson by now.
        URL_RC = "";
        URL_RC = URL_RC_ONE + ssid_pass_json_value;
        // Logs the URL cut at the rc path, leaving the settings query out of the log; if the split
        // fails the whole URL is logged instead.
        try {
            Utilities.logI("RC URL2: " + URL_RC.split("/rc?")[0] + "/rc?");
        } catch (Exception e) {
            Utilities.logI("RC URLError: " + URL_RC);
        }

        // GMODE runs on a background executor because Android rejects network calls on the UI
        // thread, and connectToGryphonNetwork reaches this method from the UI thread.
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new CallGMODETask(thisActivity));
        executors.shutdown();
    }



    /**
     * Drops pending setup-network checks so runTimer cannot fire on a destroyed view, then leaves
     * the setup network. The RSSI polling keeps running until onDestroy, because a view destroyed
     * for the back stack can come back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utilities.logI("isRepeaterSuccess Next onDestroy : " + isRepeaterSuccess);
        try {
            handlerConnectToSecure.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnectSecureWiFi();
            }
        });
    }

    /**
     * Stops the RSSI sources: delayed handler posts, the 10-second Timer and the 240-second
     * scheduler. All steps share one try, so an exception in an earlier step skips the later ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handlerRssiChecks.removeCallbacksAndMessages(null);
            isgetRssiTimer = false;
            getRssiTimer.cancel();
            if (rssiScheduler != null) {
                rssiScheduler.shutdownNow();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the HomeActivity bottom bar while this screen is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        isFragmentBackPressed = false;
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the arguments so init does not restart the onboarding flow when the view is recreated;
     * the arguments Bundle stays attached to this instance, so the flag persists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * A granted location permission continues through checkGpsEnabled to connectWithRepeater; a
     * denial shows a non-cancelable dialog whose OK opens this app's settings page, falling back
     * to the general apps list when that page cannot be opened. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case LOCATION_ON: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is handled as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGpsEnabled();
                } else {
                    final android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.alert_header))
                            .setCancelable(false)
                            .setPositiveButton(thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    Intent intent;
                                    final String packageName = thisActivity.getPackageName();
                                    try {
                                        // Open the specific App Info page:
                                        intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + packageName));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // Open the generic Apps page:
                                        intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                            });
                    builder2.setMessage(thisActivity.getResources().getString(R.string.location_permission_is_denied_for_this_app)).create().show();
                }
                return;
            }
        }
    }


    /**
     * Show the loading animation
     */
    void showLoading() {
        // Posted to the UI thread so worker tasks can call it; hiding the error panel keeps a
        // stale message from showing under the spinner.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frmLoading.setVisibility(View.VISIBLE);
                rytError.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Turns an error key or message into one panel layout on the UI thread. Checks run in order:
     * the signal states, the autoconnect keys, localized resource messages, not-ready, API
     * failure, then any text containing wifiSettingsMessage; anything else is shown verbatim in a
     * generic panel with Try Again. The dashboard button is first relabeled Cancel Setup and some
     * branches relabel it again.
     */
    void showError(final String error_type) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.logI("showing error message in repeater setup screen : " + error_type);
                lblGoToDashBoard.setText("" + thisActivity.getResources().getString(R.string.cancel_setup));
                // Weak signal: no Done button, so the user can only recheck the signal or cancel;
                // the message goes to the signal row and lblError is blanked.
                if (error_type.equals(SIGNAL_TO_MAIN_ROUTER_TO_WEAK)) {
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.VISIBLE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setText("" + thisActivity.getResources().getString(R.string.check_router_signal_strength));
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblSignalStrengthMsg.setText(thisActivity.getResources().getString(R.string.connection_signal_to_main_gryphon_is_too_weak));
                    lblError.setText("");
                } else if (error_type.equals(SIGNAL_TO_MAIN_ROUTER_BELOW_AVERAGE)) {
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.VISIBLE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.VISIBLE);
                    lblDone.setText("" + thisActivity.getResources().getString(R.string.its_OK_for_me));
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setText("" + thisActivity.getResources().getString(R.string.check_router_signal_strength));
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(thisActivity.getResources().getString(R.string.connection_signal_to_main_gryphon_below_average));
                } else if (error_type.equals(AUTOCONNECT_MESSAGE)) {
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.GONE);
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(thisActivity.getResources().getString(R.string.connection_signal_to_main_gryphon_is_too_weak));
                } else if (error_type.equals(AUTOCONNECT_FAILURE)) {
                    try {
                        isgetRssiTimer = false;
                        getRssiTimer.cancel();
                    } catch (Exception e) {
                    }
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblBack.setVisibility(View.GONE);
                    Utilities.print("ble_state ....." + ble_state);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(res.getString(R.string.connection_failed));
                    if (ble_state == STATE_JOINING) {
                        lblScanAgain.setVisibility(View.GONE);
                        lblCheckSignalStrength.setVisibility(View.VISIBLE);
                        lblCheckSignalStrength.setText("" + thisActivity.getResources().getString(R.string.check_router_signal_strength));
                        lblError.setText(res.getString(R.string.configuration_failed_please_restart_repeater_and_try_again));
                    } else {
                        lblScanAgain.setVisibility(View.VISIBLE);
                        lblGoToDashBoard.setText("" + thisActivity.getResources().getText(R.string.cancel_setup));
                        lblGoToDashBoard.setVisibility(View.VISIBLE);
                        lblCheckSignalStrength.setVisibility(View.GONE);
                    }
                } else if (error_type.equals(SIGNAL_STRENGTH_GOOD)) {
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.VISIBLE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.VISIBLE);
                    lblBack.setVisibility(View.GONE);
                    lblDone.setText("" + thisActivity.getResources().getString(R.string.next));
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setText("" + thisActivity.getResources().getString(R.string.check_router_signal_strength));
                    lblGoToDashBoard.setVisibility(View.GONE);
                    lblSignalStrengthMsg.setText(thisActivity.getResources().getString(R.string.connection_signal_to_main_gryphon_is_good));
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText("");
                } else if (error_type.equals(NO_ROUTER_ERROR) || error_type.equals(thisActivity.getResources().getString(R.string.please_power_up_the_guardian_mesh_that_you_scanned))) {
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.GONE);
                    lblBack.setVisibility(View.VISIBLE);
                    lblGoToDashBoard.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(thisActivity.getResources().getString(R.string.no_guardian_meshs_detected));
                    if (error_type.equals(thisActivity.getResources().getString(R.string.please_power_up_the_guardian_mesh_that_you_scanned))) {
                        lblError.setText(thisActivity.getResources().getString(R.string.please_power_up_the_guardian_mesh_that_you_scanned));
                    }
                    lblConnectingGryphonMeshNode.setVisibility(View.INVISIBLE);
                } else if (error_type.equals(getResources().getString(R.string.this_Guardian_is_already_configured_as_router_please_do_a_factory_reset)) || error_type.equals(getResources().getString(R.string.please_remove_wan_cable_from_guardian_repeater))) {
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(error_type);
                    lblConnectingGryphonMeshNode.setVisibility(View.INVISIBLE);
                    lblBack.setVisibility(View.GONE);
                    lblGoToDashBoard.setText("" + thisActivity.getResources().getString(R.string.ok));
                } else if (error_type.equals(GRYPHON_ROUTER_IS_NOT_READY_TO_PAIR)) {
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setVisibility(View.GONE);
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText("" + thisActivity.getResources().getString(R.string.grypon_ready_to_pair));
                } else if (error_type.equals(WIFI_SETTINGS_API_FAILURE)) {
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setVisibility(View.GONE);
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText("" + res.getString(R.string.API_PROBLEM));
                } else if (error_type.contains("" + wifiSettingsMessage)) {
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setText(thisActivity.getResources().getString(R.string.continue_));
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(error_type);
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");
                    lblGoToDashBoard.setVisibility(View.VISIBLE);
                } else {
                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.GONE);
                    rytError.setVisibility(View.VISIBLE);
                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.GONE);
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.VISIBLE);
                    lblCheckSignalStrength.setText(thisActivity.getResources().getString(R.string.try_agian));
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText(error_type);
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");
                    lblGoToDashBoard.setVisibility(View.VISIBLE);
                }
                // The instructions panel is left-aligned; all other messages are centred.
                if (error_type.contains("" + wifiSettingsMessage)) {
                    lblError.setGravity(Gravity.LEFT);
                } else {
                    lblError.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });
    }

    /**
     * Without coarse location it requests fine and background location and stops;
     * onRequestPermissionsResult resumes through checkGpsEnabled. With it, the phone leaves the
     * setup network and the loading panel, the country lookup, the fallback lookup and the Wi-Fi
     * settings fetch run in that order on one thread.
     */
    void connectWithRepeater() {
        if ((ContextCompat.checkSelfPermission(thisActivity,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            // requestPermissions needs API 23; below that nothing is requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                requestPermissions(permissions, LOCATION_ON);
            }
        } else {
            // Leaves the setup network before the server requests below are made.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disconnectSecureWiFi();
                }
            });
            // Reset so a fresh attempt gets its full two retries in RetyrAndShowOffline.
            disconnected = 0;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                }
            });
            // Order matters: FetchCountryCodeTask2 queries only if the first task left strCountry
            // empty, and WifiSettingsFetchTask reads strCountry while building the query, so both
            // country tasks finish before it starts.
            executor.submit(new FetchCountryCodeTask());
            executor.submit(new FetchCountryCodeTask2());
            executor.submit(new WifiSettingsFetchTask());
            executor.shutdown();
        }
    }

    /**
     * Turns the Wi-Fi settings response into ssid_pass_json_value and then starts the connection
     * step. Values pass through encodeParam and are joined as key=value pairs; a non-ok status
     * shows alerts and the API failure panel, a missing status shows that panel, and any parse
     * error goes to RetyrAndShowOffline.
     */
    void processWifiJson(String strResponse, boolean isOffline) {
        // Cleared first so a retry never appends to the previous attempt's string.
        ssid_pass_json_value = "";
        try {
            JSONObject respObj = new JSONObject(strResponse);
            if (respObj.has("status")) {
                String status = respObj.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject dataObj = respObj.getJSONObject("data");
                    if (dataObj.has("wifi_settings")) {
                        JSONObject WifiSettingsObj = dataObj.getJSONObject("wifi_settings");

                        HashMap<String, String> formData = new HashMap<>();
                        // guest-network
                        if (WifiSettingsObj.has("guest-network")) {
                            // This block sits outside any inner try: a guest object missing ssid
                            // or password throws to the outer catch and retries the fetch. For
                            // ssid "Guest Net" with broad_cast "true" the string starts
                            // "gssid=Guest+Net&gkey=...&ghidden=0".
                            JSONObject guestObj = WifiSettingsObj.getJSONObject("guest-network");
                            String ssid = "";
                            String key = "";
                            ssid = guestObj.getString("ssid");
                            key = guestObj.getString("password");

                            ssid = encodeParam(ssid);
                            key = encodeParam(key);

                            formData.put("gssid", ssid);
                            formData.put("gkey", key);
                            ssid_pass_json_value += "gssid=" + ssid + "&gkey=" + key;
                            try {
                                // Hidden is the inverse of broad_cast: only the exact string
                                // "true" gives 0, any other value gives 1, and a missing field
                                // adds nothing.
                                if (guestObj.getString("broad_cast").equals("true")) {
                                    formData.put("ghidden", "0");
                                    ssid_pass_json_value += "&ghidden=0";
                                } else {
                                    formData.put("ghidden", "1");
                                    ssid_pass_json_value += "&ghidden=1";
                                }
                            } catch (Exception e) {
                            }
                        }
                        // things-network
                        if (WifiSettingsObj.has("things-network")) {
                            // A things-network object missing ssid or password throws to the outer
                            // catch; its values are not added to the query string.
                            JSONObject thingsObj = WifiSettingsObj.getJSONObject("things-network");
                            formData.put("issid", thingsObj.getString("ssid"));
                            formData.put("ikey", thingsObj.getString("password"));
                        }
                        // Each primary block has its own try, so a missing field stops only that
                        // block, possibly after part of it was appended; a primary-network without
                        // broad_cast, for example, appends ssid, key and the backhaul pair but no
                        // hidden flag.
                        try {
                            // primary-network
                            if (WifiSettingsObj.has("primary-network")) {
                                JSONObject primaryObj = WifiSettingsObj.getJSONObject("primary-network");
                                String ssid = "";
                                String key = "";

                                ssid = primaryObj.getString("ssid");
                                key = primaryObj.getString("password");

                                // The backhaul pair is the primary ssid and password with "_bh"
                                // appended before encoding: ssid "Home" gives mssid "Home_bh".
                                String mssid = primaryObj.getString("ssid") + "_bh";
                                String mkey = primaryObj.getString("password") + "_bh";

                                ssid = encodeParam(ssid);
                                key = encodeParam(key);
                                mssid = encodeParam(mssid);
                                mkey = encodeParam(mkey);

                                formData.put("ssid", ssid);
                                formData.put("key", key);
                                // Both bands get the same credentials here; a primary-5.0 block
                                // later appends its own ssid5 and key5.
                                formData.put("ssid5", ssid);
                                formData.put("key5", key);

                                ssid_pass_json_value += "&ssid=" + ssid + "&key=" + key + "&ssid5=" + ssid + "&key5=" + key;
                                ssid_pass_json_value += "&mssid=" + mssid + "&mkey=" + mkey;
                                if (primaryObj.getString("broad_cast").equals("true")) {
                                    formData.put("hidden", "0");
                                    ssid_pass_json_value += "&hidden=0";
                                } else {
                                    formData.put("hidden", "1");
                                    ssid_pass_json_value += "&hidden=1";
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // primary-2.4
                            if (WifiSettingsObj.has("primary-2.4")) {
                                // Same layout as primary-network, without the 5 GHz pair.
                                JSONObject primaryObj24 = WifiSettingsObj.getJSONObject("primary-2.4");
                                String ssid = "";
                                String key = "";

                                ssid = primaryObj24.getString("ssid");
                                key = primaryObj24.getString("password");

                                String mssid = primaryObj24.getString("ssid") + "_bh";
                                String mkey = primaryObj24.getString("password") + "_bh";

                                ssid = encodeParam(ssid);
                                key = encodeParam(key);
                                mssid = encodeParam(mssid);
                                mkey = encodeParam(mkey);

                                formData.put("ssid", ssid);
                                formData.put("key", key);

                                ssid_pass_json_value += "&ssid=" + ssid + "&key=" + key;
                                ssid_pass_json_value += "&mssid=" + mssid + "&mkey=" + mkey;

                                if (primaryObj24.getString("broad_cast").equals("true")) {
                                    formData.put("hidden", "0");
                                    ssid_pass_json_value += "&hidden=0";
                                } else {
                                    formData.put("hidden", "1");
                                    ssid_pass_json_value += "&hidden=1";
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // primary-5.0
                            if (WifiSettingsObj.has("primary-5.0")) {

                                // Adds only the 5 GHz pair; this block supplies no hidden flag or
                                // backhaul pair.
                                JSONObject primaryObj5 = WifiSettingsObj.getJSONObject("primary-5.0");
                                String ssid = "";
                                String key = "";

                                ssid = primaryObj5.getString("ssid");
                                key = primaryObj5.getString("password");

                                ssid = encodeParam(ssid);
                                key = encodeParam(key);

                                formData.put("ssid5", ssid);

                                ssid_pass_json_value += "&ssid5=" + ssid + "&key5=" + key;
                            }
                        } catch (Exception e) {
                        }


                        // The device ID is appended without encodeParam.
                        formData.put("Router", ApplicationPreferences.getDeviceID(thisActivity));
                        ssid_pass_json_value += "&Router=" + ApplicationPreferences.getDeviceID(thisActivity);

                        try {
                            // An empty strCountry yields "&country=" with no value.
                            formData.put("country", strCountry);
                            ssid_pass_json_value += "&country=" + strCountry;
                        } catch (Exception e) {
                            Utilities.logErrors("GEOLOCAtion CountryName : " + e.getLocalizedMessage());
                        }
                        // Board type comes from the main QR code, not the mesh QR code: a code
                        // ending ";guardian" in any case selects gryphonmini.
                        String deviceType = "gryphon";
                        if (ApplicationPreferences.getQrCode(thisActivity).toLowerCase().endsWith(";guardian")) {
                            deviceType = "gryphonmini";
                        }
                        ssid_pass_json_value += "&board=" + deviceType;

                        // wifi_security is copied unencoded; when it is missing or unreadable the
                        // string gets wpa=0.
                        try {
                            if (dataObj.has("wifi_security")) {
                                ssid_pass_json_value += "&wpa=" + dataObj.getString("wifi_security");
                            } else {
                                ssid_pass_json_value += "&wpa=0";
                            }
                        } catch (Exception e) {
                            ssid_pass_json_value += "&wpa=0";
                        }

                        Utilities.print("ssid_pass_json_value length: " + ssid_pass_json_value.length());
                        // Reached only when wifi_settings was present; without it the error is
                        // only logged and the screen keeps its loading state.
                        newConnectAction();
                    } else {
                        Utilities.logErrors("wifi_settings object not found in response");
                    }
                } else {
                    // Non-ok status: "device not reachable" alerts with the server message,
                    // "request timeout" retries through RetyrAndShowOffline, other messages alert
                    // on the UI thread, and in all three cases the API failure panel follows. A
                    // non-ok status without a message changes nothing.
                    if (respObj.has("message")) {
                        final String message = respObj.getString("message");
                        if (respObj.getString("message").equals("device not reachable")) {
                            showAlert(thisActivity, message);
                        } else if (respObj.getString("message").equals("request timeout")) {
                            RetyrAndShowOffline();
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlert(thisActivity, message);
                                }
                            });
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showError(WIFI_SETTINGS_API_FAILURE);
                                    }
                                });
                            }
                        });
                    }
                }
            } else {
                // No status at all: the failure panel is shown only while the fragment is
                // attached.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(WIFI_SETTINGS_API_FAILURE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any JSON error, including an empty or non-JSON body, leads to a retry of the fetch.
            RetyrAndShowOffline();
            e.printStackTrace();
        }
    }

    /**
     * Prefixes each '$' with a backslash, then URL-encodes as UTF-8: "a$b" becomes "a\$b" and then
     * "a%5C%24b", and spaces become '+'. If encoding throws, the escaped but unencoded text is
     * returned.
     */
    String encodeParam(String data) {
        try {
            if (data.contains("$")) {
                data = data.replace("$", "\\$");
                Utilities.logI("datadatadata : escaped '$' characters");
            }
            return URLEncoder.encode(data, "utf-8");
        } catch (Exception e) {
            Utilities.logErrors(" encodeParam in meshpairing : " + e.getLocalizedMessage());
            return data;
        }
    }

    /**
     * Fetches the account's Wi-Fi settings from the API server with the stored token and 15-second
     * timeouts, hands the body to processWifiJson, adds host-level handling for failures, and
     * caches the raw body in tbl_OfflineCache under the settings path. Runs on a worker thread.
     */
    class WifiSettingsFetchTask implements Runnable {
        String strResponse = "", status = "";

        @Override
        public void run() {
            try {
                String cookie = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_url = thisActivity.getResources().getString(R.string.wifi_settings_api);
                // The request URL in cookie is the server base, then the settings path, '/', and
                // the device ID.
                cookie = cookie + API_url + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameterArray = new ArrayList<>();
                ArrayList<FormDataModel> headerArray = new ArrayList<>();
                headerArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerArray.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper request = new OkHttpHelper(thisActivity);
                request.setConnectionTimeout(15);
                request.setWriteTimeout(15);
                request.setReadTimeout(15);
                request.setApiUrl(cookie);
                request.setHeaders(headerArray);
                request.setParameters(parameterArray);
                request.setMethod("get");
                strResponse = request.execute();
                // Prepared before processWifiJson but written after it; processWifiJson catches
                // its own errors, so the cache write is reached either way.
                ContentValues values = new ContentValues();
                values.put("unique_id", API_url);
                values.put("data", strResponse);
                values.put("insert_time", "" + System.currentTimeMillis());
                processWifiJson(strResponse, false);
                // A second parse of the same body for host-level reactions: an unreachable device
                // opens the offline screen and other messages show the shared alert.
                try {
                    JSONObject respObj = new JSONObject(strResponse);
                    if (respObj.has("status")) {
                        status = respObj.getString("status");
                        if (!status.equalsIgnoreCase("ok")) {
                            if (respObj.has("message")) {
                                final String message = respObj.getString("message");
                                if (respObj.getString("message").equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);

                                } else if (respObj.getString("message").equals("request timeout")) {
                                    // retry is already started by processWifiJson
                                } else {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.showAlert(thisActivity, message);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The body is cached even when it is an error response; the entry keyed by the
                // settings path is what WifiSettingsOfflineDataTask reads.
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
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, "" + thisActivity.getResources().getString(R.string.wifi_settings_fetch_timeout));
                                }
                            });
                            if (thisActivity instanceof HomeActivity) {
                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                            }
                        }
                    });
                }

            }
        }
    }


    /**
     * Retries the Wi-Fi settings fetch up to twice. With disconnected at 0, the first call sets it
     * to 1 and requeues, the second sets 2 and requeues, and the third resets it to 0 and shows
     * the timeout alert. Without internet the posted check hides both panels and alerts, and the
     * method returns without counting.
     */
    void RetyrAndShowOffline() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Utilities.haveInternet(thisActivity)) {
                    frmLoading.setVisibility(View.GONE);
                    rytError.setVisibility(View.GONE);
                    showAlert(thisActivity, thisActivity.getResources().getString(R.string.this_device_is_not_connect_to_internet));
                    // This return leaves only the posted runnable; the caller's own haveInternet
                    // check below is what stops the retry.
                    return;
                }
            }
        });
        if (disconnected < 2) {
            if (!Utilities.haveInternet(thisActivity)) {
                return;
            }
            disconnected++;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                }
            });
            // Only the first country source is queried on a retry; FetchCountryCodeTask2 is not
            // queued here.
            executor.submit(new FetchCountryCodeTask());
            executor.submit(new WifiSettingsFetchTask());
            executor.shutdown();
        } else {
            disconnected = 0;
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(thisActivity, "" + thisActivity.getResources().getString(R.string.request_time_out_Please_try_again));
                    }
                });
            }
        }
    }

    /**
     * Replays the cached Wi-Fi settings body through processWifiJson. setCancel before the query
     * finishes makes it return before processing; an empty cache does nothing, and an error shows
     * the timed-out alert.
     */
    class WifiSettingsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String API_url = thisActivity.getResources().getString(R.string.wifi_settings_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // The key is the settings path string, the same value WifiSettingsFetchTask
                    // stores its body under; only the first matching row is used.
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{API_url});
                    if (cancelTask) {
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String millis = cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processWifiJson(strResponse, true);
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
     * Asks a public IP geolocation service for the caller's country as plain text. A body such as
     * "DE" is stored, while an error page or empty body leaves strCountry unchanged for
     * FetchCountryCodeTask2 to fill.
     */
    class FetchCountryCodeTask implements Runnable {
        String strResponse = "", status = "";

        @Override
        public void run() {
            try {
                String cookie = "";
                cookie = "https://ipapi.co/country";
                ArrayList<FormDataModel> parameterArray = new ArrayList<>();
                ArrayList<FormDataModel> headerArray = new ArrayList<>();
                OkHttpHelper request = new OkHttpHelper(thisActivity);
                request.setConnectionTimeout(15);
                request.setWriteTimeout(15);
                request.setReadTimeout(15);
                request.setApiUrl(cookie);
                request.setHeaders(headerArray);
                request.setParameters(parameterArray);
                request.setMethod("get");
                strResponse = request.execute();
                // accept only a two-letter country code
                if (strResponse.length() == 2) {
                    strCountry = strResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fallback lookup that runs only while strCountry is still empty, reading countryCode from a
     * JSON geolocation response. It has to be queued after FetchCountryCodeTask on the same
     * single-thread executor for that check to see the first result; failures are logged and
     * strCountry stays empty.
     */
    class FetchCountryCodeTask2 implements Runnable {
        String strResponse = "", status = "";

        @Override
        public void run() {

            if (strCountry.length() == 0) {
                Utilities.logI("country code is empty and checking it with alternate method");
                try {
                    ArrayList<FormDataModel> parameterArray = new ArrayList<>();
                    ArrayList<FormDataModel> headerArray = new ArrayList<>();
                    OkHttpHelper request = new OkHttpHelper(thisActivity);
                    request.setConnectionTimeout(15);
                    request.setWriteTimeout(15);
                    request.setReadTimeout(15);
                    request.setApiUrl("http://ip-api.com/json");
                    request.setHeaders(headerArray);
                    request.setParameters(parameterArray);
                    request.setMethod("get");
                    strResponse = request.execute();
                    JSONObject object = new JSONObject(strResponse);
                    // A JSON body without countryCode throws and is only logged.
                    strCountry = object.getString("countryCode");
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("while fetching the countryCode from ip-api.com/json : " + e.getLocalizedMessage());
                }
            }
        }
    }


    /**
     * Asks the repeater for its mode over the setup network. gryphonmode "1" with subtype "0" or
     * "1" stops setup with a factory-reset or remove-WAN-cable message; any other pair, e.g. "0"
     * and "0", starts CallRCTask. A body that is not JSON or lacks either key shows the
     * could-not-connect text.
     */
    class CallGMODETask implements Runnable {
        String strResponse = "";
        /**
         * The activity passed in; inside this task it shadows the fragment's field of the same
         * name.
         */
        Activity thisActivity;

        public CallGMODETask(Activity thisActivity) {
            this.thisActivity = thisActivity;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Calling GModeTask : " + URL_GMODE);
                String cookie = URL_GMODE;
                ArrayList<FormDataModel> parameterArray = new ArrayList<>();
                ArrayList<FormDataModel> headerArray = new ArrayList<>();
                headerArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper request = new OkHttpHelper(thisActivity);
                request.setConnectionTimeout(15);
                request.setWriteTimeout(15);
                request.setReadTimeout(15);
                request.setApiUrl(cookie);
                request.setHeaders(headerArray);
                request.setParameters(parameterArray);
                request.setMethod("get");
                strResponse = request.execute();

                try {
                    JSONObject object = new JSONObject(strResponse);
                    final String gryphonmode = object.getString("gryphonmode");
                    final String subtype = object.getString("subtype");

                    // already configured as a router
                    if (gryphonmode.equals("1") && subtype.equals("0")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.this_Guardian_is_already_configured_as_router_please_do_a_factory_reset));
                            }
                        });
                    }
                    // WAN cable must be removed
                    else if (gryphonmode.equals("1") && subtype.equals("1")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.please_remove_wan_cable_from_guardian_repeater));
                            }
                        });
                    }
                    // otherwise ready to pair
                    else {
                        // RC runs on a new executor, so this task returns without waiting for it.
                        ExecutorService executors = Executors.newSingleThreadExecutor();
                        executors.submit(new CallRCTask(thisActivity));
                        executors.shutdown();
                    }


                } catch (Exception e) {
                    showError(thisActivity.getResources().getString(R.string.could_not_connect_to_your_repeater_please_keep_your_phone_close_to_guardian));
                    Utilities.logErrors("GModeTask error : " + e.getLocalizedMessage());
                    showError(thisActivity.getResources().getString(R.string.could_not_connect_to_your_repeater_please_keep_your_phone_close_to_gryphon));
                }
            } catch (Exception e) {
                Utilities.logErrors("GModeTask : " + e.getLocalizedMessage());
                showError(thisActivity.getResources().getString(R.string.could_not_connect_to_your_repeater_please_keep_your_phone_close_to_gryphon));
            }
        }
    }

    /**
     * Sends the Wi-Fi settings to the repeater with a GET on URL_RC. When the JSON rc field reads
     * "ok" it starts the wait for the repeater to join: status texts, an immediate mesh-data
     * check, 10-second polling, a 240-second guard, a final check at 180 seconds, and leaving the
     * setup network after 10 seconds. Any other rc, including one from an unparsable body, shows
     * the could-not-connect panel.
     */
    class CallRCTask implements Runnable {
        String strResponse = "";
        Activity thisActivity;

        public CallRCTask(Activity thisActivity) {
            this.thisActivity = thisActivity;
        }

        @Override
        public void run() {
            try {
                try {
                    Utilities.logI("Calling RCTask : " + URL_RC.split("/rc?")[0] + "/rc?");
                } catch (Exception e) {
                    Utilities.logI("Calling RCTask");
                }
                String cookie = URL_RC;
                ArrayList<FormDataModel> parameterArray = new ArrayList<>();
                ArrayList<FormDataModel> headerArray = new ArrayList<>();
                headerArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper request = new OkHttpHelper(thisActivity);
                request.setConnectionTimeout(15);
                request.setWriteTimeout(15);
                request.setReadTimeout(15);
                request.setApiUrl(cookie);
                request.setHeaders(headerArray);
                request.setParameters(parameterArray);
                request.setMethod("get");
                strResponse = request.execute();
                // Stays empty when the body cannot be parsed, which sends the flow to the error
                // branch.
                String rc = "";
                try {
                    JSONObject object = new JSONObject(strResponse);
                    rc = object.getString("rc").toLowerCase();
                } catch (Exception e) {
                    Utilities.logErrors(" parsing the CallRCTask : " + e.getLocalizedMessage());
                }

                // Compared after lower-casing, so "OK" and "ok" both pass.
                if (rc.equals("ok")) {
                    //After rc=ok Set timer to call every 10sec and find for given mac address
                    Utilities.logE("waiting 70 seconds to send send_req_rssi: ");
                    Utilities.print("Change the screen to 90 seconds");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblConnectingStatus.setText("" + thisActivity.getResources().getString(R.string.found_Gryphon_Guardian_mesh_repeater_Configuring));
                            lblConnectingGryphonMeshNode.setText("" + thisActivity.getResources().getString(R.string.this_may_take_up_to_90_seconds));
                            lblJoiningTheNetwork.setText("" + thisActivity.getResources().getString(R.string.gryphon_Guardian_mesh_repeater_is_joining_the_network));
                            lblJoiningTheNetwork.setVisibility(View.VISIBLE);
                            lblError.setVisibility(View.GONE);
                            lblScanAgain.setVisibility(View.GONE);
                            lblGoToDashBoard.setVisibility(View.GONE);
                        }
                    });

                    // First check right away; with finalTask false an empty or failing read does
                    // not show the failure panel yet.
                    callMeshViewData(false);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After 2 seconds the joining label gets the checking-link text; the
                            // 180-second check and waitForRSSI2MinsInerval both read this label to
                            // tell whether a result has arrived, since a good or weak reading
                            // clears it.
                            handlerRssiChecks.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblJoiningTheNetwork.setText("" + thisActivity.getResources().getString(R.string.checking_link_status_and_quality));
                                            lblJoiningTheNetwork.setVisibility(View.VISIBLE);
                                            lblConnectingGryphonMeshNode.setText("" + thisActivity.getResources().getString(R.string.this_may_take_up_to_90_seconds));
                                        }
                                    });
                                }
                            }, 2000);
                        }
                    });
                    // Polls mesh data every 10 seconds from 10 seconds on; from the first tick,
                    // isgetRssiTimer keeps readings of zero or below from starting extra fetches
                    // while polling runs.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Utilities.logI("TimeTime");
                            isgetRssiTimer = true;
                            callMeshViewData(false);
                        }
                    };
                    // A new Timer is needed because the field's Timer may already be cancelled,
                    // and a cancelled Timer rejects new tasks.
                    getRssiTimer = new Timer();
                    getRssiTimer.schedule(timerTask, 10000, 10000);


                    // Arms the 240-second configuration-failed panel for the case where no result
                    // arrives.
                    waitForRSSI2MinsInerval();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At 180 seconds polling stops and, if the label still shows the
                            // checking-link text, one last check runs with finalTask true, so an
                            // empty or failing read now shows the failure panel.
                            handlerRssiChecks.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        isgetRssiTimer = false;
                                        getRssiTimer.cancel();
                                    } catch (Exception e) {
                                    }
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The label still holding the checking-link text means
                                            // no good or weak reading arrived within 180 seconds.
                                            if (lblJoiningTheNetwork.getText().toString().equals(res.getString(R.string.checking_link_status_and_quality))) {
                                                Utilities.logI("Sending rssireq GET after 2mins trails. : " + "isgetRssiTimer : " + isgetRssiTimer);
                                                callMeshViewData(true);
                                            }
                                        }
                                    });
                                }
                            }, 180000);
                        }
                    });

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Leaves the setup network 10 seconds after rc succeeds; the polling
                            // from then on runs without it.
                            handlerRssiChecks.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    disconnectSecureWiFi();
                                }
                            }, 10000);
                        }
                    });

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(thisActivity.getResources().getString(R.string.could_not_connect_to_your_repeater_please_keep_your_phone_close_to_guardian));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("Calling RCTask : " + e.getLocalizedMessage());
                // Errors from the rc request land here; showError posts to the UI thread itself,
                // so it can be called from this worker thread.
                showError(thisActivity.getResources().getString(R.string.could_not_connect_to_your_repeater_please_keep_your_phone_close_to_gryphon));
            }
        }
    }

    /**
     * Continues to connectWithRepeater only when GPS or network location is on; otherwise a dialog
     * offers the location settings, and neither of its buttons resumes the flow. A provider check
     * that throws counts as off.
     */
    void checkGpsEnabled() {
        final LocationManager manager = (LocationManager) thisActivity.getSystemService(Context
                .LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
            dialog.setMessage(thisActivity.getResources().getString(R.string.gps_is_disabled));
            dialog.setPositiveButton(thisActivity.getResources().getString(R.string.enable_gps), new DialogInterface
                    .OnClickListener
                    () {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    thisActivity.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(thisActivity.getResources().getString(R.string.cancel), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
        } else {
            connectWithRepeater();
        }
    }


    /**
     * Reads the cached mesh_view array and judges the signal of the entry whose router_device_id
     * equals meshId. finalTask true marks the last check, so an empty cache or failed read shows
     * AUTOCONNECT_FAILURE; with false those cases stay silent and polling goes on.
     */
    class GetMeshDataUpdateOfflineTask implements Runnable {
        String strResponse = "";
        boolean finalTask = false;

        public GetMeshDataUpdateOfflineTask(boolean finalTask) {
            this.finalTask = finalTask;
        }

        @Override
        public void run() {
            try {
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = 'mesh_view'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // An empty cache entry, as written by callWiFiAPIs, reaches the JSONArray parse
                // below and throws to the catch.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.close();
                    JSONArray jb = new JSONArray(strResponse);
                    // Index 0 is skipped, so an array with a single element yields no reading.
                    if (jb.length() > 1) {
                        for (int i = 1; i < jb.length(); i++) {
                            String rssi = "";
                            String dev_Id = "";
                            if (jb.getJSONObject(i).has("router_device_id")) {
                                dev_Id = jb.getJSONObject(i).getString("router_device_id");
                            }
                            if (i > 0) {
                                rssi = jb.getJSONObject(i).getString("signal_strength");
                            }
                            // Entries for other devices are ignored; when none match, nothing is
                            // shown and the next poll tries again.
                            if (dev_Id.equals(meshId)) {
                                // Thresholds on the parsed integer: 15 or more is good, 1 to 14 is
                                // too weak, 0 or less means no reading yet. "22" shows the good
                                // panel, "9" the weak one, "0" leads to another fetch; a
                                // non-numeric value throws to the catch.
                                int signal_min = 15;
                                if (Integer.parseInt(rssi) >= signal_min) {
                                    try {
                                        getRssiTimer.cancel();
                                    } catch (Exception e) {

                                    }
                                    // The tag holds the reading and device ID as "rssi#id", e.g.
                                    // "22#a1:b2:c3:d4:e5:f6", for the Done click.
                                    pairing_stage = RSSIREQ_GET_SUCCESS;
                                    ble_state = STATE_JOINED;
                                    lblDone.setTag(rssi + "#" + dev_Id);
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(SIGNAL_STRENGTH_GOOD);
                                        }
                                    });
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblJoiningTheNetwork.setText("");
                                            imgSignalStatus.setImageResource(R.drawable.green_signal);
                                        }
                                    });
                                } else if (Integer.parseInt(rssi) > 0 && Integer.parseInt(rssi) < signal_min) {
                                    // Weak reading: polling stops and the retry count resets
                                    // before the weak panel shows.
                                    try {
                                        isgetRssiTimer = false;
                                        getRssiTimer.cancel();
                                    } catch (Exception e) {

                                    }
                                    ble_state = STATE_JOINED;
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblJoiningTheNetwork.setText("");
                                            imgSignalStatus.setImageResource(R.drawable.red_signal);
                                        }
                                    });
                                    auto_signal_check_count = 0;
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(SIGNAL_TO_MAIN_ROUTER_TO_WEAK);
                                        }
                                    });
                                } else if (Integer.parseInt(rssi) <= 0) {
                                    // No reading yet: while the Timer still polls, nothing
                                    // happens; once it has stopped, up to three more fetches run
                                    // with finalTask true, and the next such reading shows
                                    // AUTOCONNECT_FAILURE.
                                    Utilities.logI("Sending rssireq GET from signal strength validations : " + "isgetRssiTimer : " + isgetRssiTimer);
                                    if (!isgetRssiTimer) {
                                        if (auto_signal_check_count < 3) {
                                            auto_signal_check_count++;
                                            Utilities.logE("Attempt auto_signal_check_count : " + auto_signal_check_count);
                                            callMeshViewData(true);


                                        } else {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showError(AUTOCONNECT_FAILURE);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    cursor.close();
                    if (finalTask) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(AUTOCONNECT_FAILURE);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Utilities.logErrors("GetMeshDataUpdateOfflineTask : " + e.getLocalizedMessage());
                if (finalTask) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(AUTOCONNECT_FAILURE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows a one-button dialog; OK runs aproc, which pops this screen off the back stack, and
     * bproc backs the empty second button and does nothing. A failure to show is only printed.
     */
    public void showAlert(final Activity activity, String msg) {
        try {
            new DialogHandler().Confirm(activity, "", "" + msg,
                    activity.getResources().getString(R.string.ok),
                    "", aproc(), bproc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable aproc() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return runnable;
    }

    public Runnable bproc() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        return runnable;
    }


    /**
     * One listener class for all buttons, dispatching on view ID; some buttons also branch on
     * their current text, which showError and showErrorForSecureCommandFailed set.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentManager thisFragmentManger = getFragmentManager();
            FragmentTransaction thisFragmentTransaction = thisFragmentManger.beginTransaction();
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                // When the button reads the scan-again string, set by
                // showErrorForSecureCommandFailed, three back-stack entries are popped, four with
                // wired_repeater_setup, to return to the earlier step. Otherwise this screen is
                // replaced by a new instance with an empty Bundle, whose non-null arguments
                // without oldInstance make its init start the flow again.
                case R.id.lblScanAgain:
                    if (lblScanAgain.getText().toString().equals(res.getString(R.string.scan_again))) {
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                        if (wired_repeater_setup) {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                        FragmentTransaction thisFragmentTransaction1 = getFragmentManager().beginTransaction();
                        MeshPairingGuardianWithThisAppFragment meshPairingGryphonMeshWithThisAppFragment = new MeshPairingGuardianWithThisAppFragment();
                        meshPairingGryphonMeshWithThisAppFragment.setArguments(bundle);
                        thisFragmentTransaction1.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        thisFragmentTransaction1.replace(R.id.frmRoot, meshPairingGryphonMeshWithThisAppFragment, "MeshPairingGuardianWithThisAppFragment");
                        thisFragmentTransaction1.addToBackStack("MeshPairingGuardianWithThisAppFragment");
                        thisFragmentTransaction1.commit();
                    }

                    break;

                // Opens HomeActivity through Utilities.showActivity.
                case R.id.lblGoToDashBoard:
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                    break;

                case R.id.frmBackArrow:
                    try {
                        isFragmentBackPressed = true;
                    } catch (Exception e) {
                    }
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                // Hands the current error text to the support screen so the request carries it.
                case R.id.lblContactSupport:
                    Utilities.logI("Clicked ContactSupport in MeshPairingGryphonThisAppFragment error case");
                    bundle.putString("type", "Gryphon mesh setup");
                    try {
                        bundle.putString("message", lblError.getText().toString());
                    } catch (Exception e) {
                        bundle.putString("message", "");
                    }
                    // Using Bundle

                    CustomerSupportFragment thisFragment1 = new CustomerSupportFragment();
                    thisFragment1.setArguments(bundle);
                    thisFragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    thisFragmentTransaction.replace(R.id.frmRoot, thisFragment1, "CustomerSupportFragment");
                    thisFragmentTransaction.addToBackStack("CustomerSupportFragment");
                    thisFragmentTransaction.commit();
                    break;

                // Same pop count as Scan Again: three entries, four with wired_repeater_setup.
                case R.id.lblBack:
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    if (wired_repeater_setup) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblDone:
                    if(!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // The tag "22#a1:b2:c3:d4:e5:f6" splits into "22" and "a1:b2:c3:d4:e5:f6".
                    final String final_signal_strength = v.getTag().toString().split("#")[0];
                    final String final_mac = v.getTag().toString().split("#")[1];

                    MeshPairingGuardianWithThisAppFragment.this.final_signal_strength = final_signal_strength;
                    MeshPairingGuardianWithThisAppFragment.this.final_mac = final_mac;

                    // The whole back stack is cleared and the next screen is committed without
                    // addToBackStack, so back navigation cannot return into pairing.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("signal_strength", final_signal_strength);
                    bundle1.putString("mac_id", final_mac);

                    bundle1.putString("repeaterType", "guardian");
                    isRepeaterSuccess = true;
                    Utilities.logI("isRepeaterSuccess Next OnClick : " + isRepeaterSuccess);
                    FragmentTransaction thisTransaction1 = getFragmentManager().beginTransaction();
                    SetupGryphonMeshNodeFragment setupGryphondFragment = new SetupGryphonMeshNodeFragment();
                    setupGryphondFragment.setArguments(bundle1);
                    thisTransaction1.replace(R.id.frmRoot, setupGryphondFragment, "SetupGryphonMeshNodeFragment");
                    thisTransaction1.commit();
                    break;
                case R.id.lblCheckSignalStrength:
                    // The label decides the action: the check-signal text runs the mesh fetch and
                    // a final cache check behind a progress dialog, in that order on one thread;
                    // any other label, such as Continue or Try Again, hides the panel and retries
                    // the connection.
                    String buttonText = lblCheckSignalStrength.getText().toString().trim();
                    if (buttonText.equals("" + thisActivity.getResources().getString(R.string.check_router_signal_strength))) {
                        Utilities.logI("CheckSignalStrength button value : " + buttonText + "  Calling MeshView API ");
                        ExecutorService executors = Executors.newSingleThreadExecutor();
                        executors.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, "" + thisActivity.getResources().getString(R.string.checking_signal_strength));
                                    }
                                });
                            }
                        });
                        executors.submit(new GetMeshDataUpdateTask(thisActivity, dbConnect));
                        executors.submit(new GetMeshDataUpdateOfflineTask(true));
                        executors.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                    }
                                });

                            }
                        });
                        executors.shutdown();
                    } else {
                        Utilities.logI("CheckSignalStrength button value : " + buttonText + "  Calling from first steup, means from connecting to Secure network WiFi");
                        lblCheckSignalStrength.setVisibility(View.GONE);
                        lblError.setVisibility(View.GONE);
                        lblGoToDashBoard.setVisibility(View.GONE);
                        showLoading();
                        newConnectAction();
                    }
                    break;

            }
        }
    }


    /**
     * Entry point for joining the setup network, used after the settings are processed and from
     * Continue or Try Again.
     */
    void newConnectAction() {
        connectToGryphonNetwork();
    }

    /**
     * Acts only while the phone is on this repeater's setup network: adds a configuration for the
     * SSID, removes the network by the returned ID and disconnects Wi-Fi. WifiConfiguration
     * expects the SSID in double quotes, hence the added quotes; exceptions are swallowed.
     */
    void disconnectSecureWiFi() {
        try {
            if (Utilities.getCurrentSsid(thisActivity).equals(SSID)) {
                WifiConfiguration conf = new WifiConfiguration();
                conf.SSID = "\"" + SSID + "\"";
                conf.hiddenSSID = true;
                conf.status = WifiConfiguration.Status.ENABLED;
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                int inn = wifiManager.addNetwork(conf);
                wifiManager.removeNetwork(inn);
                wifiManager.disconnect();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Arms a guard on a one-thread scheduler: at 240 seconds, if both status labels still show the
     * checking texts, the configuration-failed panel is shown. A second task due at the same 240
     * seconds cancels the guard and shuts the scheduler down, so the guard never repeats; the
     * scheduler is kept in rssiScheduler for onDestroy.
     */
    void waitForRSSI2MinsInerval() {
        Utilities.logI("called waitForRSSI2MinsInerval for 2400000 secs");
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        rssiScheduler = scheduler;
        final ScheduledFuture beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The label read here happens off the UI thread and only feeds the log; the
                // decision is made in the posted runnable.
                Utilities.logI("waitForRSSI2MinsInerval : :: : " + lblJoiningTheNetwork.getText() + "    :    " + lblConnectingGryphonMeshNode.getText());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both label texts have to still match; a good or weak reading clears
                        // them, which keeps this panel from replacing a result.
                        if (lblJoiningTheNetwork.getText().equals(res.getString(R.string.checking_link_status_and_quality)) && lblConnectingGryphonMeshNode.getText().equals(res.getString(R.string.this_may_take_up_to_90_seconds))) {
                            frmLoading.setVisibility(View.GONE);
                            lnrSignal.setVisibility(View.GONE);
                            rytError.setVisibility(View.VISIBLE);
                            lblJoiningTheNetwork.setVisibility(View.GONE);
                            lblDone.setVisibility(View.GONE);
                            lblScanAgain.setVisibility(View.GONE);
                            lblCheckSignalStrength.setVisibility(View.GONE);
                            lblError.setVisibility(View.VISIBLE);
                            lblError.setText(res.getString(R.string.configuration_failed_please_restart_repeater_and_try_again));
                            lblConnectingGryphonMeshNode.setVisibility(View.INVISIBLE);
                            lblBack.setVisibility(View.GONE);
                            lblGoToDashBoard.setText("" + thisActivity.getResources().getString(R.string.ok));
                        }
                    }
                });
            }
        }, 240000, 240000, TimeUnit.MILLISECONDS);
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 240000, TimeUnit.MILLISECONDS);
    }

    /**
     * Queues the online mesh-data fetch and then the cache read on one thread, so the read starts
     * only after the fetch task returns. Each call gets its own executor, so calls from the Timer
     * and the delayed checks can run side by side.
     */
    void callMeshViewData(boolean finalTask) {
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(new GetMeshDataUpdateTask(thisActivity, dbConnect));
        executors.submit(new GetMeshDataUpdateOfflineTask(finalTask));
        executors.shutdown();
    }

    /**
     * POSTs the mesh QR code as a form to the turn-on-secure-wifi endpoint with 20-second
     * timeouts. "success" or "ok" waits 10 seconds and calls connectWithRepeater, "device not
     * reachable" does the same after 2 seconds, an invalid QR code and other messages show the
     * secure-command error panel, and a timeout message or any exception retries through
     * RetyrAndShowErrorForSecure.
     */
    class SecureOnBoardingCommandFetchTask implements Runnable {
        String strResponse = "", status = "";
        boolean cancelTask = false;

        @Override
        public void run() {
            try {
                Utilities.logI("MeshPairingGuardianWithThisAppFragment screen fetching plan details");
                String cookie = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_url = "turn-on-secure-wifi";
                cookie = cookie + API_url;
                ArrayList<FormDataModel> parameterArray = new ArrayList<>();
                parameterArray.add(new FormDataModel("qr_code", ApplicationPreferences.getMeshQrCode(thisActivity)));
                ArrayList<FormDataModel> headerArray = new ArrayList<>();
                headerArray.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerArray.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper request = new OkHttpHelper(thisActivity);
                request.setConnectionTimeout(20);
                request.setWriteTimeout(20);
                request.setReadTimeout(20);
                request.setApiUrl(cookie);
                request.setHeaders(headerArray);
                request.setParameters(parameterArray);
                request.setMediaType(MultipartBody.FORM);
                request.setMethod("post");
                if (cancelTask) {
                    return;
                }
                strResponse = request.execute();
                JSONObject respObj = new JSONObject(strResponse);
                // A response without status changes nothing, so the loading panel stays.
                if (respObj.has("status")) {
                    status = respObj.getString("status");
                    Utilities.logI("MeshPairingGuardianWithThisApp screen SecureOnBoardingCommandFetchTask plan details status : " + status);
                    if (status.equals("success") || status.equals("ok")) {
                        try {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.logI("MeshPairingGuardianWithThisApp screen after SecureOnBoardingCommandFetchTask waiting for 15seconds to scan the Secure network");
                                    // new Handler() runs here inside runOnUiThread, so it binds to
                                    // the main looper; created on this worker thread it would
                                    // throw for lack of a looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            connectWithRepeater();
                                        }
                                    }, 10000);
                                }
                            });
                        } catch (Exception e) {
                            showErrorForSecureCommandFailed(" " + thisActivity.getResources().getString(R.string.received_invalid_plan_info_please_contact));
                        }
                    } else {
                        if (respObj.has("message")) {
                            final String message = respObj.getString("message");
                            Utilities.logI("AccountActivated screen fetching plan details message : " + message);
                            // Both spellings of the invalid-QR message are accepted; the back
                            // arrow is hidden along with the error.
                            if (message.equals("invalid qr code") || message.equals("invalid-qr-code")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.invalid_qr_scanned_mesh));
                                        frmBackArrow.setVisibility(View.GONE);
                                    }
                                });
                            } else if (message.equals("device not reachable")) {
                                try {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.logI("MeshPairingGuardianWithThisApp screen, device not reachable after SecureOnBoardingCommandFetchTask waiting for 15seconds to scan the Secure network");
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    connectWithRepeater();
                                                }
                                            }, 2000);
                                        }
                                    });
                                } catch (Exception e) {
                                    showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.received_invalid_plan_info_please_contact));
                                }
                            } else if (message.equals("request timeout")) {
                                RetyrAndShowErrorForSecure();
                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorForSecureCommandFailed(Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        } else if (respObj.has("data")) {
                            JSONObject dataObj = respObj.getJSONObject("data");
                            final String str_message = dataObj.getString("message");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorForSecureCommandFailed(Utilities.checkForTokenInvalidMsg(str_message));
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logI("MeshPairingGuardianWithThisApp screen fetching plan details timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                RetyrAndShowErrorForSecure();
            }
        }
    }

    /**
     * Re-sends the onboarding request 10 seconds later, up to twice: OnBoardingFailed goes 0 to 1
     * and 1 to 2 with a retry each, and the third call resets it to 0 and, if the fragment is
     * attached, shows the not-reachable panel.
     */
    void RetyrAndShowErrorForSecure() {
        if (OnBoardingFailed < 2) {
            OnBoardingFailed++;
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside runOnUiThread so it uses the main looper; the
                    // retry itself goes to a new executor because it makes a network call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService ex = Executors.newSingleThreadExecutor();
                            ex.submit(new SecureOnBoardingCommandFetchTask());
                            ex.shutdown();
                        }
                    }, 10000);
                }
            });

        } else {
            OnBoardingFailed = 0;
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.gryphon_Guardian_not_reachable_from_the_server_reboot_your_Gryphon_Guardian_and_scan_again));
                    }
                });
            }
        }
    }

    /**
     * Shows a fixed error panel with Scan Again and Cancel Setup. Setting Scan Again to the
     * scan-again string makes its click pop back to the earlier step instead of restarting this
     * screen.
     */
    void showErrorForSecureCommandFailed(final String message) {
        Utilities.logI("showErrorFor : " + message);
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblConnectingStatus.setText("");
                lblConnectingGryphonMeshNode.setText("");
                frmLoading.setVisibility(View.GONE);
                lnrSignal.setVisibility(View.GONE);
                rytError.setVisibility(View.VISIBLE);
                lblJoiningTheNetwork.setVisibility(View.GONE);
                lblDone.setVisibility(View.GONE);
                lblBack.setVisibility(View.GONE);
                lblError.setVisibility(View.VISIBLE);
                lblError.setText(message);
                lblScanAgain.setText("" + thisActivity.getResources().getString(R.string.scan_again));
                lblScanAgain.setVisibility(View.VISIBLE);
                lblGoToDashBoard.setText("" + thisActivity.getResources().getText(R.string.cancel_setup));
                lblGoToDashBoard.setVisibility(View.VISIBLE);
                lblCheckSignalStrength.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reads the cached feature-list response on the calling thread and copies the
     * wired_repeater_setup flag into the field. With no cache entry, a non-ok status or any parse
     * error, the flag keeps its default of false.
     */
    void checkFeaturesList() {
        try {
            String cookie = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String API_url = thisActivity.getResources().getString(R.string.feature_list);
            // The cache key is the base URL, the feature-list path and the device ID joined with
            // no separator added here.
            cookie = cookie + API_url + ApplicationPreferences.getDeviceID(thisActivity);
            String strResponse = "";
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{cookie});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                JSONObject respObj = new JSONObject(strResponse);
                String status = respObj.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONArray dataArray = respObj.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject featuresObj = dataArray.getJSONObject(i);
                        String feature_id = featuresObj.getString("feature_id");
                        // description ...not using
                        boolean enabledStatus = featuresObj.getBoolean("enabled");

                        // Only the wired_repeater_setup feature is read; other entries are
                        // skipped.
                        if (feature_id.equals("wired_repeater_setup")) {
                            Utilities.logI("checkFeaturesList MeshPairingGuardianWithThisAppFragment wired_repeater_setup enabled : " + enabledStatus);
                            wired_repeater_setup = enabledStatus;
                        }
                    }
                }
            } else {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

}
