package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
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
 * Fields below are read and written from the UI thread, Timer threads and executor threads;
 * single-thread executors are what keep each group of submitted tasks in order.
 */
public class MeshPairingWiredAppFragment extends Fragment {

    /**
     * Set in onCreateView; background tasks reach the views only by posting through it with
     * runOnUiThread.
     */
    Activity thisActivity;
    Resources res;
    View v;
    /**
     * Borrowed from the hosting ParentActivity; the offline task reads the mesh_view cache row
     * through it.
     */
    DatabaseConnection dbConnect;
    Unbinder unbinder;

    @BindView(R.id.lblError)
    TextView lblError;
    @BindView(R.id.lblContactSupport)
    TextView lblContactSupport;
    @BindView(R.id.lblScanAgain)
    TextView lblScanAgain;
    @BindView(R.id.lblGoToDashBoard)
    TextView lblGoToDashBoard;
    @BindView(R.id.imgSignalStatus)
    ImageView imgSignalStatus;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.lnrSignal)
    LinearLayout lnrSignal;
    @BindView(R.id.lblTxtSignal)
    TextView lblTxtSignal;
    @BindView(R.id.lblCheckSignalStrength)
    TextView lblCheckSignalStrength;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;
    @BindView(R.id.rytError)
    RelativeLayout rytError;
    @BindView(R.id.lblConnectingStatus)
    TextView lblConnectingStatus;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.lblBack)
    TextView lblBack;
    @BindView(R.id.lblJoiningTheNetwork)
    TextView lblJoiningTheNetwork;
    @BindView(R.id.lblConnectingGryphonMeshNode)
    TextView lblConnectingGryphonMeshNode;
    @BindView(R.id.lblSignalStrengthMsg)
    TextView lblSignalStrengthMsg;

    /**
     * Becomes STATE_JOINED once the cached mesh data shows the repeater with a non-negative
     * signal; showError only logs it.
     */
    int ble_state = STATE_DISCONNECTED;
    public static final int INITIAL_STAGE = 10001;
    public static final int RSSIREQ_GET_SUCCESS = 10002;
    /**
     * Moves from INITIAL_STAGE to RSSIREQ_GET_SUCCESS at the same moment ble_state becomes
     * STATE_JOINED.
     */
    int pairing_stage = INITIAL_STAGE;

    /**
     * Counts extra final checks made after a negative signal once polling has stopped; after three
     * of them the next negative reading shows AUTOCONNECT_FAILURE.
     */
    int auto_signal_check_count = 0;
    /**
     * Counts retries of the add-repeater call: values 0 and 1 allow another try, so three calls
     * run in all before an error is shown, and the counter goes back to 0 when it is.
     */
    int OnBoardingFailed = 0;
    boolean isFragmentBackPressed = false;
    /**
     * Periodic mesh-data poll started by checkRepeaterStatus, which builds a fresh Timer each time
     * because a cancelled Timer cannot schedule again.
     */
    Timer getRssiTimer = new Timer();
    /**
     * isgetRssiTimer is true from the immediate first check and while the periodic RSSI timer is
     * polling, and cleared whenever that timer is cancelled.
     */
    boolean isgetRssiTimer = false, isRepeaterSuccess = false;
    /**
     * final_signal_strength and final_mac are filled from lblDone's "signal#mac" tag when Next is
     * pressed; meshId is the repeater MAC in lowercase colon form, sent to the server and matched
     * against router_device_id.
     */
    String final_signal_strength = "", final_mac = "", meshId = "";


    /**
     * Defaults to "wireless" unless the arguments carry setup_type; it is only passed on to the
     * screens opened from here.
     */
    String setup_type = "wireless";
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_JOINED = 2;
    /**
     * Keys understood by showError; showError also accepts free text, which it shows as the error
     * itself.
     */
    static final String SIGNAL_TO_MAIN_ROUTER_TO_WEAK = "SIGNAL_TO_MAIN_ROUTER_TO_WEAK";
    static final String AUTOCONNECT_FAILURE = "AUTOCONNECT_FAILURE";
    static final String SIGNAL_STRENGTH_GOOD = "SIGNAL_STRENGTH_GOOD";


    WifiManager wifiManager;

    /**
     * Raw scanned code from the arguments; init saves it to preferences and derives meshId from
     * the saved copy, so a relaunched instance without a qrcode argument reuses the earlier scan.
     */
    String qrCode = "";
    /**
     * Chooses the title and the wording of the unreachable-device error; always compared ignoring
     * case.
     */
    String repeaterType = "";

    /**
     * Firmware status poll owned by startTimer and stopTimer; replaced by a new Timer on every
     * start because a cancelled Timer cannot schedule again.
     */
    Timer timer = new Timer();
    /**
     * Incremented on each firmware poll tick.
     */
    int timeSample = 0;
    /**
     * Shown under the progress while an update runs; onCreateView replaces it with the string
     * resource, and a fota_message in the add-repeater reply replaces it again.
     */
    String fota_complete_msg = "Firmware update will take 10-15 minutes. Do not unplug OR disconnect from internet. Once updated repeater will be configured automatically.";
    /**
     * Last update status seen in a get-status reply; together with fota_error_timeout it counts
     * how many replies in a row brought the same status.
     */
    String init_updateStatus = "0";
    /**
     * fota_error_timeout starts at 1 for the first reply of a new status; get_mesh_data_timeout is
     * in milliseconds, 3 * 60 * 1000 = 180000 until the server sends
     * max_repeater_status_check_timeout.
     */
    int fota_error_timeout = 1, get_mesh_data_timeout = 3 * 60 * 1000;


    /**
     * Runs each time the view is created, including when the screen comes back from the back
     * stack.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a ParentActivity; with any other host this cast throws.
        dbConnect = ((ParentActivity) thisActivity).dbConnect;


        // The view is inflated once and kept in v, so a return from the back stack reuses the same
        // view with its current labels, while ButterKnife binds to it again each time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_mesh_pairing_gryphon_with_this_app, container, false);
        }
        fota_complete_msg = res.getString(R.string.firmware_update_will_take_10_15_minutes_Do_not_unplug_OR_disconnect_from_internet);
        wifiManager = (WifiManager) thisActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are changed only from Android M up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window;
            window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        isFragmentBackPressed = false;
        init(v);
        return v;
    }


    /**
     * Reads the arguments, wires the click handlers, builds meshId and starts onboarding only for
     * a fresh instance.
     */
    void init(View v) {
        Utilities.logI("Opened MeshPairingWiredAppFragment");

        if (getArguments() != null) {
            if (getArguments().containsKey("qrcode")) {
                qrCode = getArguments().getString("qrcode");
                // Saved before meshId is derived below, because that step reads the code back from
                // preferences.
                ApplicationPreferences.setMeshQrCode(thisActivity, qrCode);
            }
        }
        if (getArguments() != null) {
            if (getArguments().containsKey("repeaterType")) {
                repeaterType = getArguments().getString("repeaterType");
            }
            if (getArguments().containsKey("setup_type")) {
                setup_type = getArguments().getString("setup_type");
            }
        }
        // The back arrow starts hidden; error paths later set it GONE.
        frmBackArrow.setVisibility(View.INVISIBLE);
        // Each view gets its own OnClick instance; the handler tells them apart by view id.
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblScanAgain.setOnClickListener(new OnClick());
        lblGoToDashBoard.setOnClickListener(new OnClick());
        lblBack.setOnClickListener(new OnClick());
        lblDone.setOnClickListener(new OnClick());
        lblCheckSignalStrength.setOnClickListener(new OnClick());
        lblContactSupport.setOnClickListener(new OnClick());


        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Swallow the back key while the repeater is being set up
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        try {

            meshId = ApplicationPreferences.getMeshQrCode(thisActivity);
            // Only the first ";"-separated segment is used, and it needs at least 12 characters:
            // pairs are joined with colons and lowercased, so "A1B2C3D4E5F6;x" becomes
            // "a1:b2:c3:d4:e5:f6".
            String meshIdz = meshId.split(";")[0];
            meshId = meshIdz.substring(0, 2) + ":" + meshIdz.substring(2, 4) + ":" + meshIdz.substring(4, 6) + ":" + meshIdz.substring(6, 8) + ":" + meshIdz.substring(8, 10) + ":" + meshIdz.substring(10, 12);
            meshId = meshId.toLowerCase();
            Utilities.logI("MeshPairingWiredAppFragment Converted Mesh QRcode to MAC add: " + meshId);

        } catch (Exception e) {
            // For a shorter code the substring throws before meshId is reassigned, so meshId keeps
            // the raw stored code and only a log entry records the failure.
            Utilities.logErrors("MeshPairingWiredAppFragment Converted Mesh QRcode to MAC add: " + meshId);
        }

        // Any other repeaterType keeps the title from the layout.
        if (repeaterType.equalsIgnoreCase("gryphon")) {

            lblTitle.setText(res.getString(R.string.setup_gryphon));
        } else if (repeaterType.equalsIgnoreCase("guardian")) {
            lblTitle.setText(res.getString(R.string.setup_guardian));
        }


        // onPause adds oldInstance to the arguments, so a view recreated from the back stack does
        // not post the repeater again; with no arguments at all onboarding never starts.
        if (getArguments() != null) {
            if (!getArguments().containsKey("oldInstance")) {

                newConnectAction();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the firmware status timer and the mesh-data poll so neither schedules another tick
        // after the view is gone.
        stopAllTimers();

        Utilities.logI("isRepeaterSuccess Next onDestroy : " + isRepeaterSuccess);
    }


    /**
     * Each cancel has its own try, so a failure in the first still lets the second run;
     * isgetRssiTimer is cleared together with its timer.
     */
    void stopAllTimers() {

        try {
            stopTimer();
        } catch (Exception e) {
        }

        try {
            isgetRssiTimer = false;
            getRssiTimer.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isFragmentBackPressed = false;

        // Hides the home screen's bottom bar while this screen shows, but only when the host is
        // HomeActivity.
        if (thisActivity instanceof HomeActivity){
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, so the flag is in place before any later recreation of the view
        // checks it in init.
        if (getArguments()!=null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /**
     * Shows the progress frame and hides the error panel; callable from any thread because it
     * posts itself to the UI thread.
     */
    void showLoading() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                frmLoading.setVisibility(View.VISIBLE);
                rytError.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Switches the panel to a layout chosen by error_type: the three constant keys, two groups of
     * string resources matched by their text, and any other text shown as given. Each branch sets
     * the buttons' visibility itself because the panel may still show any earlier layout.
     */
    void showError(final String error_type) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Utilities.logI("showing error message in repeater setup screen : " + error_type);

                // Cancel setup is the default label; the already-configured branch relabels the
                // same button OK.
                lblGoToDashBoard.setText(thisActivity.getResources().getString(R.string.cancel_setup));

                // Weak signal: shows the signal panel with a check-router-signal-strength button,
                // whose click runs a fresh final mesh-data check in OnClick.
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
                    lblCheckSignalStrength.setText(thisActivity.getResources().getString(R.string.check_router_signal_strength));
                    lblBack.setVisibility(View.GONE);
                    lblError.setVisibility(View.VISIBLE);
                    lblSignalStrengthMsg.setText(thisActivity.getResources().getString(R.string.connection_signal_to_main_gryphon_is_too_weak));
                    lblError.setText("");
                } else if (error_type.equals(AUTOCONNECT_FAILURE)) {

                    // Ends the periodic poll so no later tick starts another check over this
                    // failure.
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
                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.GONE);
                    lblCheckSignalStrength.setText(thisActivity.getResources().getString(R.string.check_router_signal_strength));
                    // Replaces the connection-failed text set a few lines above, so the restart
                    // message is what the user sees.
                    lblError.setText(res.getString(R.string.configuration_failed_please_restart_repeater_and_try_again));

                    lblGoToDashBoard.setText(thisActivity.getResources().getString(R.string.cancel_setup));


                    // After an automatic connection failure the user can scan again, cancel setup
                    // or contact support.
                    lblScanAgain.setVisibility(View.VISIBLE);
                    lblGoToDashBoard.setVisibility(View.VISIBLE);
                    lblContactSupport.setVisibility(View.VISIBLE);

                } else if (error_type.equals(SIGNAL_STRENGTH_GOOD)) {
                    // Success layout: lblDone turns into an orange Next button, and its tag
                    // already holds "signal#mac" from the offline task.
                    lblConnectingStatus.setText("");
                    lblConnectingGryphonMeshNode.setText("");

                    frmLoading.setVisibility(View.GONE);
                    lnrSignal.setVisibility(View.VISIBLE);
                    rytError.setVisibility(View.VISIBLE);

                    lblJoiningTheNetwork.setVisibility(View.GONE);
                    lblDone.setVisibility(View.VISIBLE);
                    lblBack.setVisibility(View.GONE);
                    lblDone.setText(thisActivity.getResources().getString(R.string.next));
                    lblDone.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));//make it button rounded corner
                    lblDone.setTextColor(thisActivity.getResources().getColor(R.color.white));
                    lblTxtSignal.setVisibility(View.INVISIBLE);

                    lblScanAgain.setVisibility(View.GONE);
                    lblCheckSignalStrength.setVisibility(View.INVISIBLE);
                    lblCheckSignalStrength.setText(thisActivity.getResources().getString(R.string.check_router_signal_strength));
                    lblGoToDashBoard.setVisibility(View.GONE);

                    lblSignalStrengthMsg.setText(thisActivity.getResources().getString(R.string.repeater_configured_successfully));
                    lblContactSupport.setVisibility(View.INVISIBLE);
                    lblError.setVisibility(View.VISIBLE);
                    lblError.setText("");
                } else if (error_type.equals(thisActivity.getResources().getString(R.string.please_power_up_the_gryphon_mesh_that_you_scanned))) {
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
                    lblError.setText(thisActivity.getResources().getString(R.string.no_gryphon_meshs_detected));
                    if (error_type.equals(thisActivity.getResources().getString(R.string.please_power_up_the_gryphon_mesh_that_you_scanned))) {
                        lblError.setText(thisActivity.getResources().getString(R.string.please_power_up_the_gryphon_mesh_that_you_scanned));
                    }
                    if (error_type.equals(thisActivity.getResources().getString(R.string.please_power_up_the_gryphon_mesh_that_you_scanned))) {
                        lblError.setText(thisActivity.getResources().getString(R.string.please_power_up_the_gryphon_mesh_that_you_scanned));
                    }
                    lblConnectingGryphonMeshNode.setVisibility(View.INVISIBLE);
                } else if (error_type.equals(getResources().getString(R.string.this_Gryphon_is_already_configured_as_router_please_do_a_factory_reset)) || error_type.equals(getResources().getString(R.string.please_remove_wan_cable_from_gryphon_repeater))) {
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
                    lblGoToDashBoard.setText(thisActivity.getResources().getString(R.string.ok));
                } else if (error_type.contains("")) {

                    // Any other text lands here and is shown as the error; the button reads
                    // Continue, and since that is not the check-signal label, clicking it restarts
                    // onboarding through newConnectAction.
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
                lblError.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        });
    }


    /**
     * Final phase after the server accepted the repeater without an update: an immediate mesh-data
     * check, a poll every 10 s from 10 s on, a stop after get_mesh_data_timeout with one last
     * check, and the later watchdog.
     */
    void checkRepeaterStatus() {
        // The executor only posts showLoading; it arrives after the label block below, which runs
        // at once because this method is called on the UI thread, and the two touch different
        // views.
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

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                lblConnectingStatus.setText(thisActivity.getResources().getString(R.string.configuring_repeater));
                lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.this_may_take_up_to_90_seconds));
                lblJoiningTheNetwork.setText(thisActivity.getResources().getString(R.string.gryphon_mesh_repeater_is_joining_the_network));
                lblJoiningTheNetwork.setVisibility(View.VISIBLE);
                lblError.setVisibility(View.GONE);
                lblScanAgain.setVisibility(View.GONE);
                lblGoToDashBoard.setVisibility(View.GONE);
            }
        });


        // The flag is set before the first check so a negative reading from it does not start the
        // retry chain; retries begin only once polling has stopped.
        isgetRssiTimer = true;
        callMeshViewData(false);
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // After 2 s the joining label switches to the checking-link text and is hidden;
                // the timeout and the watchdog compare against this text, and only a success
                // clears it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblJoiningTheNetwork.setText(thisActivity.getResources().getString(R.string.checking_link_status_and_quality));
                                lblJoiningTheNetwork.setVisibility(View.INVISIBLE);
                                lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.this_may_take_up_to_90_seconds));
                            }
                        });

                    }
                }, 2 * 1000);
            }
        });

        // Each tick sets isgetRssiTimer again before its non-final check.
        final TimerTask rssidoTask = new TimerTask() {
            @Override
            public void run() {
                Utilities.logI("TimeTime");
                isgetRssiTimer = true;
                callMeshViewData(false);
            }
        };

        // First tick after 10 s, then every 10 s until cancelled by success, failure, timeout or
        // teardown.
        getRssiTimer = new Timer();
        getRssiTimer.schedule(rssidoTask, 10 * 1000, 10 * 1000);

        // Reads get_mesh_data_timeout now, after AddRepeaterWiredTask may have replaced it with
        // the server's value.
        waitForRSSI2MinsInerval();

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler timertask = new Handler();
                timertask.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Clearing the flag here allows the offline task's negative-signal
                        // retries, up to three, for this final check and any later one.
                        try {
                            isgetRssiTimer = false;
                            getRssiTimer.cancel();
                        } catch (Exception e) {

                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Polling has stopped here. If the screen still shows the waiting
                                // text, one last check runs as a final task, so a missing or weak
                                // repeater ends in AUTOCONNECT_FAILURE. The comparison uses the
                                // same string resource the label was set from.
                                if (lblJoiningTheNetwork.getText().toString().equals(res.getString(R.string.checking_link_status_and_quality))) {
                                    Utilities.logI("Sending rssireq GET after 2mins trails. : isgetRssiTimer : " + isgetRssiTimer);
                                    callMeshViewData(true);
                                }
                            }
                        });
                    }
                }, get_mesh_data_timeout);

            }
        });

        // Only stops new submissions; the showLoading task already queued still runs.
        executor.shutdown();

    }

    /**
     * Shows a one-button dialog whose OK runs aproc, popping one back stack entry, while bproc
     * does nothing.
     */
    public void showAlert(Activity mContext, String msg) {

        try {
            new DialogHandler().Confirm(mContext, "", "" + msg, mContext.getResources().getString(R.string.ok), "", aproc(), bproc());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {

                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

                return;

            }
        };
    }

    /**
     * Starts or restarts onboarding: one single-thread executor first posts the loading state,
     * then runs AddRepeaterWiredTask, so the network call starts only after the UI post is queued.
     */
    void newConnectAction() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showLoading();
                        lblConnectingStatus.setText(thisActivity.getResources().getString(R.string.configuring_repeater));
                    }
                });
            }
        });

        executor.submit(new AddRepeaterWiredTask());
        executor.shutdown();


    }

    /**
     * Watchdog that inspects the screen once, a minute after the poll timeout; the delay is in
     * milliseconds.
     */
    void waitForRSSI2MinsInerval() {

        // With the default timeout, _delay = 180000 + 60000 = 240000 ms; with a server value of 2
        // minutes it is 120000 + 60000 = 180000 ms.
        long _delay = 1 * (get_mesh_data_timeout + (60 * 1000));
        Utilities.logI("called waitForRSSI2MinsInerval for " + _delay + " secs");

        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // Fixed rate with _delay as both start and period, but the cancel task below is queued
        // later for the same delay, so this check runs once before the pool shuts down.
        final ScheduledFuture<?> beepHandler =
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {

                        Utilities.logI("waitForRSSI2MinsInerval : :: : " +lblJoiningTheNetwork.getText()+"    :    "+lblConnectingGryphonMeshNode.getText());

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If either waiting text is still shown this late, no result
                                // arrived, so the configuration-failed error is shown with Scan
                                // again and Cancel setup. Both comparisons use the string resources
                                // the labels were set from.
                                if (lblJoiningTheNetwork.getText().toString().equals(res.getString(R.string.checking_link_status_and_quality)) || lblConnectingGryphonMeshNode.getText().toString().equals(res.getString(R.string.this_may_take_up_to_90_seconds))) {

                                    lblConnectingStatus.setText("");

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

                                    lblGoToDashBoard.setText(thisActivity.getResources().getString(R.string.cancel_setup));


                                    lblScanAgain.setVisibility(View.VISIBLE);
                                    lblGoToDashBoard.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                }, _delay, _delay, TimeUnit.MILLISECONDS);

        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, _delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs GetMeshDataUpdateTask and then the cache reader on one thread, so the reader starts
     * only after the update task has returned; finalTask lets the reader end the screen in
     * AUTOCONNECT_FAILURE.
     */
    void callMeshViewData(boolean finalTask) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new GetMeshDataUpdateTask(thisActivity,dbConnect));
        executor.submit(new GetMeshDataUpdateOfflineTask(finalTask));
        executor.shutdown();
    }


    /**
     * Retries the add-repeater call after 5 s while OnBoardingFailed is below 2. The first failure
     * raises the counter to 1, the second to 2, and the third resets it to 0 and shows the mapped
     * error.
     */
    void RetyrAndShowErrorForSecure(final String message) {

        if (OnBoardingFailed < 2) {
            OnBoardingFailed++;

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The Handler is created inside runOnUiThread so it binds to the main looper,
                    // since some callers run on worker threads.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new AddRepeaterWiredTask());
                            executor.shutdown();

                        }
                    }, 5000);
                }
            });

        } else {
            OnBoardingFailed = 0;

            // When the fragment is no longer attached the error is dropped, though the counter has
            // already been reset.
            if (isAdded()) {

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // "device not reachable" is shown as sent, and "request timeout" becomes a
                        // reboot-and-scan text chosen by repeaterType; other messages are handled
                        // below.
                        if (message.equals("device not reachable")) {
                            showErrorForSecureCommandFailed(message);
                        } else if (message.equals("request timeout")) {

                            if (repeaterType.equalsIgnoreCase("gryphon")) {

                                showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.gryphon_not_reachable_from_the_server_reboot_your_Gryphon_and_scan_again));

                            } else if (repeaterType.equalsIgnoreCase("guardian")) {
                                showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.gryphon_Guardian_not_reachable_from_the_server_reboot_your_Gryphon_Guardian_and_scan_again));

                            } else {
                                showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.gryphon_not_reachable_from_the_server_reboot_your_Gryphon_and_scan_again));
                            }

                        } else {
                            try {
                                // With HomeActivity as host and its no-internet label visible, an
                                // alert replaces the error panel; with another host the cast
                                // throws and the catch applies the same mapping without this
                                // check.
                                if (((HomeActivity) thisActivity).lblNoInternet.getVisibility() == View.VISIBLE) {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                                } else if (message.length() == 0) {

                                    // An empty message comes from the exception path of
                                    // AddRepeaterWiredTask and gets the generic unreachable text.
                                    showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.gryphon_not_reachable_from_the_server_reboot_your_Gryphon_and_scan_again));

                                } else {

                                    showErrorForSecureCommandFailed(message);
                                }
                            } catch (Exception e) {

                                if (message.length() == 0) {

                                    showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.gryphon_not_reachable_from_the_server_reboot_your_Gryphon_and_scan_again));

                                } else {

                                    showErrorForSecureCommandFailed(message);
                                }
                            }

                        }
                    }
                });
            }
        }
    }


    /**
     * Shows message as the error with Scan again and Cancel setup; what Scan again then does
     * depends on its current label, as OnClick shows.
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
                lblError.setText(message);//show error
                lblScanAgain.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));//make it button rounded corner
                lblScanAgain.setTextColor(thisActivity.getResources().getColor(R.color.white));
                lblScanAgain.setVisibility(View.VISIBLE);
                lblGoToDashBoard.setText(thisActivity.getResources().getText(R.string.cancel_setup));
                lblGoToDashBoard.setVisibility(View.VISIBLE);

                lblCheckSignalStrength.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Parses a get-status reply on the UI thread and decides whether to keep polling, give up or
     * register the repeater again. Only a reply with status "ok" and a data object changes
     * anything; parse errors are only logged, and the running timer's next tick asks again.
     */
    void processFirmwareStatusJson(final String strResponse) {

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jObj = new JSONObject(strResponse);
                    String status = "";
                    if (jObj.has("status")) {
                        status = jObj.getString("status");
                    }

                    if (status.equals("ok")) {

                        int max_state_interval_apicalls = 80;
                        if (jObj.has("data")) {

                            JSONObject dataObj = jObj.getJSONObject("data");
                            boolean is_repeater_update_required = dataObj.getBoolean("is_repeater_update_required");
                            String fota_status = dataObj.getString("updateStaus");

                            try {
                                int max_state_interval = dataObj.getInt("max_state_interval");
                                // Every in-progress branch below calls startTimer, which
                                // reschedules the next poll 15 s ahead, so the limit is the count
                                // of 15 s polls in max_state_interval minutes: 20 gives 20 * 60 *
                                // 1000 / 15000 = 80, the value kept when the field is missing.
                                max_state_interval_apicalls = (max_state_interval * 60 * 1000) / (10000 + 5000);
                                Utilities.logI("Loading AddRepeaterWiredFOTATask data MeshPairingWiredAppFragment isOffline:  updateStaus : " + fota_status + "   is_repeater_update_required : " + is_repeater_update_required + "   max_state_interval: " + dataObj.getInt("max_state_interval") + "  total API times : " + max_state_interval_apicalls);
                            } catch (Exception e) {
                                Utilities.logI("Loading AddRepeaterWiredFOTATask data MeshPairingWiredAppFragment isOffline:  updateStaus : " + fota_status + "   is_repeater_update_required : " + is_repeater_update_required + "   max_state_interval: ERROR  total API times : " + max_state_interval_apicalls);
                            }

                            // Counts replies repeating the previous status. With a limit of 80,
                            // the first "2" reply resets the count to 1, and the 79th "2" after it
                            // raises the count to 80 and ends in the update-failed error. Because
                            // init_updateStatus starts as "0", a first "0" reply already counts as
                            // a repeat.
                            if (init_updateStatus.equalsIgnoreCase(fota_status)) {
                                fota_error_timeout++;
                                Utilities.logI("AddRepeaterWiredFOTATask fota_status API count : " + fota_error_timeout);
                                if (fota_error_timeout >= max_state_interval_apicalls) {

                                    // The timer stops before the error so no later reply redraws
                                    // the panel; Scan again is relabelled so its click pops four
                                    // back stack entries.
                                    stopTimer();
                                    lblConnectingGryphonMeshNode.setText("");
                                    showErrorForSecureCommandFailed(thisActivity.getResources().getString(R.string.firmware_update_failed_Please_contact_support));
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            lblScanAgain.setText(thisActivity.getResources().getString(R.string.scan_again));
                                        }
                                    });
                                    return;
                                }
                            } else {
                                init_updateStatus = fota_status;
                                fota_error_timeout = 1;
                                Utilities.logI("AddRepeaterWiredFOTATask fota_status API count : " + fota_error_timeout);
                            }

                            lblJoiningTheNetwork.setVisibility(View.VISIBLE);

                            // Status "1" with an update required, or "2", shows download progress
                            // and "3" shows applying; any other status while an update is
                            // required, or any status once none is required, leads to
                            // callAddRepeater.
                            if (fota_status.equals("1") && is_repeater_update_required) {
                                Utilities.logI("MeshPairingWiredAppFragment FOTA in-progress 1 true");
                                lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.firmware_download_started));
                                lblJoiningTheNetwork.setText(fota_complete_msg);
                                // startTimer cancels and reschedules, so the next poll comes 15 s
                                // after this reply.
                                startTimer();
                            } else if (fota_status.equals("0") && !is_repeater_update_required) {
                                Utilities.logI("MeshPairingWiredAppFragment FOTA in-progress 0 false");
                                lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.applying_update));
                                lblJoiningTheNetwork.setText("");
                                callAddRepeater();

                            } else if (is_repeater_update_required == false) {

                                Utilities.logI("MeshPairingWiredAppFragment FOTA done status false");
                                lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.applying_update));
                                lblJoiningTheNetwork.setText("");
                                callAddRepeater();

                            } else {

                                // In the last inner case callAddRepeater stops this new timer
                                // again straight away.
                                startTimer();

                                if (fota_status.equals("2")) {

                                    Utilities.logI("MeshPairingWiredAppFragment FOTA download in progress 2 true");
                                    lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.firmware_download_started));
                                    lblJoiningTheNetwork.setText(fota_complete_msg);

                                } else if (fota_status.equals("3")) {

                                    Utilities.logI("MeshPairingWiredAppFragment FOTA Applying updates 3 true");
                                    lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.applying_update));
                                    lblJoiningTheNetwork.setText(fota_complete_msg);
                                } else {
                                    Utilities.logI("MeshPairingWiredAppFragment FOTA Applying updates 0 true");
                                    lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.applying_update));
                                    lblJoiningTheNetwork.setText("");
                                    callAddRepeater();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logI("AddRepeaterWiredFOTATask AddRepeaterWiredFOTATask parsing failed : " + e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Fetches the repeater's update status with a GET and 20 s timeouts and hands the raw reply to
     * processFirmwareStatusJson; network errors are only logged.
     */
    class AddRepeaterWiredFOTATask implements Runnable {

        String strResponse = "", status = "", updateStaus = "";
        boolean cancelTask = false, is_repeater_update_required = false;

        @Override
        public void run() {
            try {

                Utilities.logI("MeshPairingWiredAppFragment AddRepeaterWiredFOTATask");
                // meshId travels in the query string as repeater_mac_id; the device id comes from
                // preferences.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "add-repeater/get-status/" + ApplicationPreferences.getDeviceID(thisActivity)+"?repeater_mac_id=" + meshId;
                ArrayList<FormDataModel> values = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headrs = new ArrayList<FormDataModel>();

                headrs.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headrs.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper ok_http_helper = new OkHttpHelper(thisActivity);
                ok_http_helper.setConnectionTimeout(20);
                ok_http_helper.setWriteTimeout(20);
                ok_http_helper.setReadTimeout(20);
                ok_http_helper.setApiUrl(url);
                ok_http_helper.setHeaders(headrs);
                ok_http_helper.setParameters(values);
                ok_http_helper.setMediaType(MultipartBody.FORM);
                ok_http_helper.setMethod("get");

                if (cancelTask)
                    return;
                strResponse = ok_http_helper.execute();
                processFirmwareStatusJson(strResponse);
            } catch (Exception e) {
                Utilities.logI("MeshPairingWiredAppFragment screen AddRepeaterWiredFOTATask status timeout : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Replaces any running firmware poll: first tick after 15 s, then every 10 s, each tick
     * running the request on its own executor so a slow request does not hold up the timer thread.
     */
    void startTimer() {
        try {
            stopTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    timeSample++;

                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new AddRepeaterWiredFOTATask());
                    executor.shutdown();

                }
            }, 15000, 10000);
        } catch (Exception e) {
            Utilities.logI("Start timer error in MeshPairingWiredAppFragment : " + e.getLocalizedMessage());
        }
    }

    /**
     * Cancelling a Timer that is already cancelled has no effect, so this can be called
     * repeatedly.
     */
    void stopTimer() {

        try {
            timer.cancel();

        } catch (Exception e) {
        }
    }

    /**
     * Ends the firmware phase: stops the poll, waits 20 s, then posts the repeater again; a reply
     * with no update pending then leads into checkRepeaterStatus.
     */
    void callAddRepeater() {
        Utilities.logI("waiting for 20 seconds to call the AddRepeater API again after the FOTA completed");
        stopTimer();
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lblConnectingGryphonMeshNode.setText(thisActivity.getResources().getString(R.string.firmware_update_completed));

                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new AddRepeaterWiredTask());
                        executor.shutdown();

                    }
                }, 20000);
            }
        });

    }

    /**
     * Registers the repeater by POST with repeater_mac_id and 65 s timeouts, then routes the
     * reply: accepted without an update to checkRepeaterStatus, accepted with one to firmware
     * polling, rejected or failed to RetyrAndShowErrorForSecure or an error panel.
     */
    class AddRepeaterWiredTask implements Runnable {

        String strResponse = "", status = "", str_message = "";
        boolean cancelTask = false, repeater_update_required = false, repeater_fota_pushed_true = false;


        @Override
        public void run() {
            try {

                Utilities.logI("MeshPairingWiredAppFragment AddRepeaterWiredTask");
                String api =  "add-repeater/" + ApplicationPreferences.getDeviceID(thisActivity);
                String url =  thisActivity.getResources().getString(R.string.API_SERVER_URL)+api;
                ArrayList<FormDataModel> values = new ArrayList<FormDataModel>();
                values.add(new FormDataModel("repeater_mac_id", meshId));
                ArrayList<FormDataModel> headrs = new ArrayList<FormDataModel>();

                headrs.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headrs.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper ok_http_helper = new OkHttpHelper(thisActivity);
                ok_http_helper.setConnectionTimeout(65);
                ok_http_helper.setWriteTimeout(65);
                ok_http_helper.setReadTimeout(65);
                ok_http_helper.setApiUrl(url);
                ok_http_helper.setHeaders(headrs);
                ok_http_helper.setParameters(values);
                ok_http_helper.setMediaType(MultipartBody.FORM);
                ok_http_helper.setMethod("post");

                if (cancelTask)
                    return;
                strResponse = ok_http_helper.execute();

                JSONObject jObj = new JSONObject(strResponse);
                // A reply without a status field gets neither a retry nor an error, and the
                // loading panel stays.
                if (jObj.has("status")) {
                    status = jObj.getString("status");
                    Utilities.logI("MeshPairingWiredAppFragment screen AddRepeaterWiredTask status : " + status);

                    // Both "success" and "ok" count as accepted.
                    if (status.equals("success") || status.equals("ok")) {

                        if (jObj.has("message")) {
                            str_message = jObj.getString("message");
                        }
                        if (jObj.has("fota_message")) {
                            fota_complete_msg = jObj.getString("fota_message");
                            Utilities.logI("MeshPairingWiredAppFragment screen AddRepeaterWiredTask fota_message : " + fota_complete_msg);
                        }

                        if (jObj.has("data")) {

                            JSONObject dataObj = jObj.getJSONObject("data");

                            if (dataObj.has("max_repeater_status_check_timeout")){

                                // The server sends minutes: 2 becomes 2 * 60 * 1000 = 120000 ms,
                                // which checkRepeaterStatus and waitForRSSI2MinsInerval read
                                // later.
                                get_mesh_data_timeout = dataObj.getInt("max_repeater_status_check_timeout");
                                Utilities.logI("MeshPairingWiredAppFragment screen AddRepeaterWiredTask max_repeater_status_check_timeout : " + get_mesh_data_timeout+"   millisecs : " +get_mesh_data_timeout*60*1000);
                                get_mesh_data_timeout = get_mesh_data_timeout*60*1000;
                            }

                            if (dataObj.has("repeater_update_required")) {
                                repeater_update_required = dataObj.getBoolean("repeater_update_required");

                            }
                            if (dataObj.has("repeater_fota_pushed_true")) {
                                repeater_fota_pushed_true = dataObj.getBoolean("repeater_fota_pushed_true");
                            }
                        }

                        Utilities.logI("Add repater POST call : repeater_update_required : " + repeater_update_required + "  repeater_fota_pushed_true : " + repeater_fota_pushed_true);
                        // Only when both flags are false is firmware polling skipped; the 1 s
                        // Handler delay runs checkRepeaterStatus on the UI thread, where its label
                        // updates run inline.
                        if (repeater_fota_pushed_true == false && repeater_update_required == false) {
                            Utilities.logI("Repeater FOTA not required calling get-mesh-data API to know the repeater connection status");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkRepeaterStatus();
                                        }
                                    }, 1000);
                                }
                            });

                        } else {

                            // The server message and the update text become the progress labels,
                            // and startTimer begins status polling.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    lblConnectingGryphonMeshNode.setText(str_message);
                                    lblJoiningTheNetwork.setText(fota_complete_msg);
                                    lblJoiningTheNetwork.setVisibility(View.VISIBLE);
                                    startTimer();
                                }
                            });
                        }

                    } else {
                        // A rejection's message picks the path: invalid QR codes fail at once, and
                        // every other message goes through the retry counter.
                        if (jObj.has("message")) {
                            final String message = jObj.getString("message");
                            Utilities.logI("MeshPairingWiredAppFragment screen add-repeater wired message : " + message);

                            // Both spellings are accepted, and no retry is made for them.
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
                                            Utilities.logI("MeshPairingWiredAppFragment screen, device not reachable after AddRepeaterWiredTask waiting for 15seconds to scan the Secure network");
                                            RetyrAndShowErrorForSecure(message);
                                            frmBackArrow.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {

                                    showErrorForSecureCommandFailed(" " + thisActivity.getResources().getString(R.string.received_invalid_AddMeshRepeaterTask_info_Please_contact_customer_support));
                                }

                            } else if (message.equals("request timeout")) {

                                // Called directly on the worker thread; RetyrAndShowErrorForSecure
                                // posts its own work to the UI thread.
                                RetyrAndShowErrorForSecure(message);

                            } else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        RetyrAndShowErrorForSecure(message);
                                    }
                                });
                            }

                        } else if (jObj.has("data")) {
                            // A rejection without a top-level message uses data.message; a missing
                            // field throws and lands in the catch below as an empty message.
                            JSONObject dataObj = jObj.getJSONObject("data");

                            final String str_message = dataObj.getString("message");

                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    RetyrAndShowErrorForSecure(str_message);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {

                // Network failures, non-JSON replies and missing fields all end here and count as
                // a failed attempt with an empty message.
                Utilities.logI("MeshPairingWiredAppFragment AddRepeaterWiredTask timeout : " + e.getLocalizedMessage());
                RetyrAndShowErrorForSecure("");
            }
        }
    }

    /**
     * Reads the cached mesh_view row and looks for meshId among its entries; finalTask decides
     * whether missing data or an error ends the screen in AUTOCONNECT_FAILURE.
     */
    class GetMeshDataUpdateOfflineTask implements Runnable {
        String strResponse = "";
        boolean finalTask = false;

        public GetMeshDataUpdateOfflineTask(boolean finalTask) {
            this.finalTask = finalTask;
        }

        public void run() {

            Cursor pCur = null;
            try {

                // The query runs inside a transaction on the writable database; the cursor is read
                // after the transaction ends and closed in the finally block.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    pCur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = 'mesh_view'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is read.
                if (pCur.getCount() > 0) {
                    pCur.moveToNext();
                    strResponse = pCur.getString(pCur.getColumnIndex("data"));
                    JSONArray jArray = new JSONArray(strResponse);
                    // Index 0 is skipped, so a match needs at least two elements.
                    if (jArray.length() > 1) {

                        for (int i = 1; i < jArray.length(); i++) {

                            String routerid = "", signal_strength = "";

                            // An entry without router_device_id keeps routerid empty and never
                            // matches; a missing signal_strength throws and ends the whole scan in
                            // the catch.
                            if (jArray.getJSONObject(i).has("router_device_id")) {
                                routerid = jArray.getJSONObject(i).getString("router_device_id");
                            }

                            if (i > 0) {
                                signal_strength = jArray.getJSONObject(i).getString("signal_strength");
                            }

                            if (routerid.equals(meshId)) {

                                Utilities.logI("Repeater found and signal strength is : " + signal_strength);

                                // A signal of 0 or more counts as success: "0" or "12" stops
                                // polling and shows Next, while "-70" takes the negative branch
                                // and a non-numeric value throws into the catch.
                                if (Integer.parseInt(signal_strength) >= 0) {

                                    try {

                                        // Stops further polling ticks once the repeater is found.
                                        getRssiTimer.cancel();

                                    } catch (Exception e) {

                                    }

                                    pairing_stage = RSSIREQ_GET_SUCCESS;
                                    ble_state = STATE_JOINED;
                                    // Next splits this tag into signal_strength and mac_id, e.g.
                                    // "12#aa:bb:cc:dd:ee:ff".
                                    lblDone.setTag(signal_strength + "#" + routerid);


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
                                            imgSignalStatus.setImageResource(R.drawable.green_circle_completed);

                                        }
                                    });
                                } else if (Integer.parseInt(signal_strength) <= 0) {

                                    // While polling runs, a negative reading just waits for the
                                    // next tick; after it stops, up to three extra final checks
                                    // re-enter this task through callMeshViewData(true), and the
                                    // fourth negative reading shows AUTOCONNECT_FAILURE.
                                    if (isgetRssiTimer == false) {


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
                } else if (finalTask) {
                    // No cached row: only a final check reports failure, and earlier checks leave
                    // the screen waiting; a row with no matching entry reports nothing even on a
                    // final check.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showError(AUTOCONNECT_FAILURE);
                        }
                    });

                }
            } catch (Exception e) {

                Utilities.logErrors("GetMeshDataUpdateOfflineTask : " + e.getLocalizedMessage());
                // Parse errors and non-numeric signals report failure only on a final check.
                if (finalTask) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showError(AUTOCONNECT_FAILURE);
                        }
                    });

                }
            } finally {
                if (pCur != null) {
                    pCur.close();
                }
            }
        }
    }


    /**
     * One handler for every button; several cases act on the button's current label, which the
     * error layouts set, rather than on a separate state field.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            switch (v.getId()) {


                case R.id.lblBack:

                    // Pops four back stack entries in a row.
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblCheckSignalStrength:
                    // With the check-signal label, runs a fresh final mesh-data check behind a
                    // progress dialog, all on one thread so the dialog closes only after the cache
                    // reader finishes; with any other label, such as Continue or Try again, it
                    // restarts onboarding.
                    String signalstrength_btnvalue = lblCheckSignalStrength.getText().toString().trim();
                    if (signalstrength_btnvalue.equals(thisActivity.getResources().getString(R.string.check_router_signal_strength))) {

                        Utilities.logI("CheckSignalStrength button value : " + signalstrength_btnvalue + "  Calling MeshView API ");


                        ExecutorService executor = Executors.newSingleThreadExecutor();

                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.checking_signal_strength));
                                    }
                                });
                            }
                        });


                        executor.submit(new GetMeshDataUpdateTask(thisActivity, dbConnect));

                        executor.submit(new GetMeshDataUpdateOfflineTask(true));

                        executor.submit(new Runnable() {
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

                        executor.shutdown();

                    } else {
                        Utilities.logI("CheckSignalStrength button value : " + signalstrength_btnvalue + "  Calling from first steup, means from connecting to Secure network WiFi");
                        lblCheckSignalStrength.setVisibility(View.GONE);
                        lblError.setVisibility(View.GONE);
                        lblGoToDashBoard.setVisibility(View.GONE);
                        showLoading();
                        newConnectAction();
                    }

                    break;

                case R.id.lblContactSupport:
                    Utilities.logI("Clicked ContactSupport in MeshPairingGryphonThisAppFragment error case");
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Gryphon mesh setup");
                    try {
                        // The current error text goes to support as the message.
                        bundle.putString("message", lblError.getText().toString());
                    } catch (Exception e) {
                        bundle.putString("message", "");
                    }
                    CustomerSupportFragment fragment = new CustomerSupportFragment();
                    fragment.setArguments(bundle);
                    fragmentTransaction.setCustomAnimations(
                            R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                    fragmentTransaction.addToBackStack("CustomerSupportFragment");
                    fragmentTransaction.commit();

                    break;

                case R.id.lblDone:



                    // Next needs internet; without it only an alert shows and the screen stays.
                    if (!Utilities.haveInternet(thisActivity)){
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // The tag was set by the offline task just before the success layout made this
                    // button visible; "12#aa:bb:cc:dd:ee:ff" splits into "12" and the MAC.
                    String []signalMac = ((v.getTag().toString()).split("#"));
                    String signalstrength = signalMac[0];
                    String mac = signalMac[1];
                    final_signal_strength = signalstrength;
                    final_mac = mac;
                    FragmentManager fm = getFragmentManager();
                    // Clears the whole back stack before opening the node setup screen, which is
                    // added without a back stack entry.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    args = new Bundle();
                    args.putString("signal_strength", final_signal_strength);
                    args.putString("mac_id", final_mac);
                    args.putString("setup_type", setup_type);
                    args.putString("repeaterType", repeaterType);
                    isRepeaterSuccess = true;
                    Utilities.logI("isRepeaterSuccess Next OnClick : " + isRepeaterSuccess);

                    FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
                    SetupGryphonMeshNodeFragment fragment2 = new SetupGryphonMeshNodeFragment();
                    fragment2.setArguments(args);
                    fragmentTransaction1.replace(R.id.frmRoot, fragment2, "SetupGryphonMeshNodeFragment");
                    fragmentTransaction1.commit();
                    break;

                case R.id.lblGoToDashBoard:

                    // Cancel setup, and OK after an already-configured message, both lead to the
                    // home activity.
                    Utilities.showActivity(thisActivity, HomeActivity.class);

                    break;

                case R.id.lblScanAgain:

                    // Scan again acts on its label: the contact-support label opens support with
                    // lblError's tag as message, the scan-again label pops four entries, and any
                    // other label restarts this screen.
                    if (lblScanAgain.getText().toString().equals(res.getString(R.string.contact_customer_support))) {

                        stopAllTimers();
                        Utilities.logI("Clicked ContactSupport in Qrcode error case");
                        fragmentTransaction = getFragmentManager().beginTransaction();
                        bundle = new Bundle();
                        bundle.putString("type", "Gryphon mesh setup");
                        try {
                            bundle.putString("message", lblError.getTag().toString());
                        } catch (Exception e) {
                            bundle.putString("message", "");
                        }
                        fragment = new CustomerSupportFragment();
                        fragment.setArguments(bundle);
                        fragmentTransaction.setCustomAnimations(
                                R.animator.scalexy_enter, R.animator.fade_out,
                                R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "CustomerSupportFragment");
                        fragmentTransaction.addToBackStack("CustomerSupportFragment");
                        fragmentTransaction.commit();
                        return;
                    } else if (lblScanAgain.getText().toString().equals(res.getString(R.string.scan_again))) {

                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                        thisActivity.getFragmentManager().popBackStack();
                        return;
                    }

                    thisActivity.getFragmentManager().popBackStack();

                    args = new Bundle();
                    args.putString("repeaterType", repeaterType);
                    args.putString("setup_type", setup_type);
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    // A fresh instance gets no qrcode or oldInstance argument, so its init starts
                    // onboarding again with meshId from the code saved in preferences.
                    MeshPairingWiredAppFragment fragment1 = new MeshPairingWiredAppFragment();
                    fragment1.setArguments(args);
                    fragmentTransaction.setCustomAnimations(
                            R.animator.fragment_enter, R.animator.fragment_exit,
                            R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, fragment1, "MeshPairingWiredAppFragment");
                    fragmentTransaction.addToBackStack("MeshPairingWiredAppFragment");
                    fragmentTransaction.commit();
                    break;

                default:
                    break;

            }
        }
    }
}
