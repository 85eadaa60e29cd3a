/*
 * Drives the network status screen: it shows the mesh nodes and their clients, the last internet
 * speed test, a device-priority summary, optional security-warning and SQM cards, and lets the
 * user run a speed test, refresh the mesh, restart the network or toggle SQM. Each data set
 * follows the same path: a Runnable on a single-thread executor reads the JSON last cached in
 * tbl_OfflineCache, a second Runnable on the same executor fetches fresh JSON from the server and
 * writes it back to the cache, and one process...Json method parses either copy and posts the
 * widget updates with runOnUiThread. The feature list cached for the device decides which cards
 * and options appear, and it must be read before the card visibility checks in init. Broadcast
 * receivers registered in onResume let push messages deliver speed test results and trigger
 * reloads. An "oldInstance" argument set in onPause makes a re-created view use only cached data.
 */
package com.vallafen.gryphon.fragments.maintabs;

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
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.vallafen.gryphon.adapters.networkhealth.ConnectedDevicesAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.ConnectedDeviceBean;
import com.vallafen.gryphon.datamodels.networkhealth.NetworkHeirarchyDeviceBean;
import com.vallafen.gryphon.datamodels.networkhealth.PrioritizeDeviceBean;
import com.vallafen.gryphon.fragments.networkhealthdetails.AnomalyDetectionListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.DevicePrioritizeMultipleFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.OpenPortsListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.PortScanDetectionListFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.PrioritizeFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.WeakPswDetectionListFragment;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.SendRebootRequestTask;
import com.vallafen.gryphon.ui.alertloadings.AnimationProgress;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.vallafen.gryphon.utils.Utilities.haveInternet;

/**
 * A platform Fragment hosted by HomeActivity. It reuses that activity's database connection, its
 * bottom bar and its popup and offline helpers, and it swaps detail screens into the activity's
 * R.id.frmRoot container.
 */
public class NetworkFragment extends Fragment {

    /**
     * Captured in onCreateView and used by every background task to reach resources, preferences
     * and runOnUiThread, so tasks that finish after the fragment is detached still hold this
     * activity.
     */
    Activity thisActivity;
    /**
     * Kept across view re-creation so the same inflated layout is returned again when the user
     * comes back from a detail screen.
     */
    View v;
    /**
     * Rebuilt by processNode from a network_hierarchy or mesh_view array. The adapter is built on
     * this same list object, so clearing and refilling it changes what the adapter holds.
     */
    ArrayList<ConnectedDeviceBean> lstConnectedDeviceBeen = new ArrayList<>();
    /**
     * Filled by processNetworkJson from data.priority_device, either with real prioritized devices
     * or with a single placeholder whose device_id is "no_device_prioritized".
     */
    ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean = new ArrayList<>();
    /**
     * Created lazily by showDeviceList on the first non-empty node list; later loads only pass it
     * the list again and notify it.
     */
    ConnectedDevicesAdapter connectedDevicesAdapter;
    LinearLayoutManager connectedDevicesLayoutManager;
    /**
     * Counts consecutive automatic retries of GetNetworkTask in RetyrAndShowOfflineforNetworkData;
     * it goes 0, 1, 2, and on the next failure it drops back to 0 and shows the timeout alert.
     */
    int disconnectedNetworkData = 0;
    int disconnectedServiceQualitySettings = 0;
    Resources res;
    /**
     * Borrowed from HomeActivity. Every read and write of tbl_OfflineCache in this class goes
     * through it, from both background threads and the UI thread.
     */
    DatabaseConnection dbConnect;
    /**
     * Each of the two receivers is created anew in onResume and unregistered in onPause, so they
     * only deliver while the screen is resumed.
     */
    NetworkDataReceiver networkDataReceiver;
    GryphonServiceQualitySettingsUpdated gryphonServiceQualitySettingsUpdated;

    /**
     * The views below are bound by ButterKnife.bind in onCreateView; they are usable only after
     * that call, and the background tasks reach them only through runOnUiThread.
     */
    @BindView(R.id.nscrNetwork)
    NestedScrollView nscrNetwork;
    @BindView(R.id.lnrInternet)
    LinearLayout lnrInternet;
    @BindView(R.id.lblConnectionStatus)
    TextView lblConnectionStatus;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblTestNow)
    TextView lblTestNow;
    @BindView(R.id.lblmbps)
    TextView lblmbps;
    @BindView(R.id.lblSpeedTestNowAllowed)
    TextView lblSpeedTestNowAllowed;
    @BindView(R.id.lnrMeshNetworkDetails)
    LinearLayout lnrMeshNetworkDetails;
    @BindView(R.id.lblDownloadSpeedValue)
    TextView lblDownloadSpeedValue;
    @BindView(R.id.lblUploadSpeedValue)
    TextView lblUploadSpeedValue;
    @BindView(R.id.llDownloadUpalodValues)
    LinearLayout llDownloadUpalodValues;
    @BindView(R.id.lblIotPortSafety)
    TextView lblIotPortSafety;
    @BindView(R.id.rvConnectedDevices)
    RecyclerView rvConnectedDevices;
    @BindView(R.id.lblLastSeenTimeValue)
    TextView lblLastSeenTimeValue;
    @BindView(R.id.lblMeshNetworkLoading)
    TextView lblMeshNetworkLoading;
    @BindView(R.id.ivIotPortSafety)
    ImageView ivIotPortSafety;
    @BindView(R.id.imgRefresh)
    ImageView imgRefresh;
    @BindView(R.id.frmIotHelp)
    FrameLayout frmIotHelp;
    @BindView(R.id.card_connected_devices_safety)
    CardView card_connected_devices_safety;
    @BindView(R.id.card_security_warnings)
    CardView card_security_warnings;
    @BindView(R.id.frmPrioritizedHelp)
    FrameLayout frmPrioritizedHelp;
    @BindView(R.id.frmPrioritizedArrow)
    FrameLayout frmPrioritizedArrow;
    @BindView(R.id.llLastSpeedTest)
    LinearLayout llLastSpeedTest;
    @BindView(R.id.lblRestartNetwork)
    TextView lblRestartNetwork;

    @BindView(R.id.rlOpenPorts)
    RelativeLayout rlOpenPorts;
    @BindView(R.id.rlPortScanDetection)
    RelativeLayout rlPortScanDetection;
    @BindView(R.id.rlAnomalyDetection)
    RelativeLayout rlAnomalyDetection;
    @BindView(R.id.rlWeakPswDetection)
    RelativeLayout rlWeakPswDetection;


    @BindView(R.id.lblOpenPorts)
    TextView lblOpenPorts;
    @BindView(R.id.lblPortScanDetection)
    TextView lblPortScanDetection;
    @BindView(R.id.lblAnomalyDetection)
    TextView lblAnomalyDetection;
    @BindView(R.id.lblWeakPswDetection)
    TextView lblWeakPswDetection;

    @BindView(R.id.lblArrowOpenPort)
    ImageView lblArrowOpenPort;
    @BindView(R.id.lblArrowPortScan)
    ImageView lblArrowPortScan;
    @BindView(R.id.lblArrowAnomaly)
    ImageView lblArrowAnomaly;
    @BindView(R.id.lblArrowWeakPsw)
    ImageView lblArrowWeakPsw;
    @BindView(R.id.lblWeakPswDetection_not_detected)
    TextView lblWeakPswDetection_not_detected;
    @BindView(R.id.lblAnomalyDetection_not_detected)
    TextView lblAnomalyDetection_not_detected;
    @BindView(R.id.lblOpenPort_not_detected)
    TextView lblOpenPort_not_detected;
    @BindView(R.id.lblPortScanDetection_not_detected)
    TextView lblPortScanDetection_not_detected;

    @BindView(R.id.imgSqmEnable)
    ImageView imgSqmEnable;

    @BindView(R.id.cardViewSqm)
    CardView cardViewSqm;

    @BindView(R.id.frmSqmHelp)
    FrameLayout frmSqmHelp;

    /**
     * Holds the ButterKnife binding made in onCreateView.
     */
    private Unbinder unbinder;
    /**
     * Passed into ConnectedDevicesAdapter. Its handleMessage calls the superclass and reads
     * msg.what but does nothing further with it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
        }
    };

    ArrayAdapter arrayAdapter;
    PrioritizeDeviceBean selectedPrioritizeDeviceBean;
    /**
     * Set to true only by checkFeaturesList when the cached feature list enables
     * priority_devices_multiple. It chooses both the help text and the detail screen for the
     * prioritized-devices row.
     */
    boolean isMultiDevicePrioritizeEnabled = false;
    /**
     * These four counts start at -1, meaning no data yet, and are overwritten from the
     * security-state JSON. A row opens its detail list only when its count is neither -1 nor 0.
     */
    private int openPorts = -1;
    private int portScan = -1;
    private int anomalyDetection = -1;
    private int weakPsw = -1;
    /**
     * Becomes true once the user confirms an SQM toggle. From then on processUpdateSqmJson stops
     * applying server or cached SQM state, so a slower load cannot flip the switch back; nothing
     * in this class sets it to false again.
     */
    boolean isSqmStatusChanged = false;
    /**
     * Set from the 2.4_channel_selection feature flag and read only when showDeviceList first
     * creates the adapter.
     */
    boolean is_2_4_channel_selection = false;

    /**
     * Builds a 16-digit id for the speed test request when length is two digits: the decimal text
     * of length followed by 14 zero-padded random digits. For example, with length 52 and
     * nextDouble() returning 0.5, the random part is 50000000000000 and the result is
     * 5250000000000000. That value fits well within a long, whose limit is about 9.2e18.
     */
    public static long generateRandom(int length) {
        String prepend_channel_no = "" + length;
        Random random = new Random();
        StringBuilder builder = new StringBuilder(prepend_channel_no);
        // nextDouble() is below 1, so the scaled value is below 10^14 and has at most 14 digits;
        // %014d pads small values with leading zeros so the digit count stays fixed.
        String numbersToAppend = String.format("%014d", (long) (random.nextDouble() * Math.pow(10, 14)));
        builder.append(numbersToAppend);
        Utilities.logI("Speed test random number : " + builder.toString());
        return Long.valueOf(builder.toString()).longValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity and its resources are cached here because the many background Runnables use
        // them after this method returns.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast means this fragment can only be hosted by HomeActivity; with any other host it
        // throws ClassCastException.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // The view is inflated only the first time. When the fragment comes back from the back
        // stack, the same view and the widget states it already shows are returned.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_network1, container, false);
        }
        // Binding runs on every onCreateView, including with a reused view, so the fields always
        // point into v.
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colors are set only on API 23 and above; older devices keep
        // the theme's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Listeners, feature flags and data loads all start here, each time the view is created.
        init(v);

        return v;
    }

    /**
     * Sets up the screen in a fixed order: listeners, then feature flags read from the cache on
     * the calling thread, then background loads. The later card checks depend on the visibility
     * that checkFeaturesList has just applied.
     */
    void init(View v) {
        // A separate stateless OnClick instance is attached to each view; the switch on the view
        // id inside it decides what happens.
        lblTestNow.setOnClickListener(new OnClick());
        imgRefresh.setOnClickListener(new OnClick());
        lblIotPortSafety.setOnClickListener(new OnClick());
        ivIotPortSafety.setOnClickListener(new OnClick());
        frmIotHelp.setOnClickListener(new OnClick());
        frmPrioritizedHelp.setOnClickListener(new OnClick());
        frmPrioritizedArrow.setOnClickListener(new OnClick());
        lblRestartNetwork.setOnClickListener(new OnClick());
        rlOpenPorts.setOnClickListener(new OnClick());
        rlPortScanDetection.setOnClickListener(new OnClick());
        rlAnomalyDetection.setOnClickListener(new OnClick());
        rlWeakPswDetection.setOnClickListener(new OnClick());
        imgSqmEnable.setOnClickListener(new OnClick());
        frmSqmHelp.setOnClickListener(new OnClick());


        // Must run before the visibility checks below, since it shows or hides
        // card_security_warnings and cardViewSqm. If no feature list is cached, it only starts a
        // background fetch, and the checks below see the layout's default visibility.
        checkFeaturesList();

        // Without arguments, or after onPause has marked the instance "oldInstance" (for example
        // on return from a detail screen), only the cached network data is shown and no server
        // call is made.
        if (getArguments() == null || getArguments().containsKey("oldInstance")) {
            // shutdown only stops new submissions; the task already queued still runs to
            // completion.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetNetworkOfflineDataTask());
            executor.shutdown();
        } else {
            // Both tasks share one single-thread executor, so the cached data is rendered first
            // and the server result replaces it afterwards, never the other way round.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new GetNetworkOfflineDataTask());
            // The NetworkDataApi preference is false while a GetNetworkTask is pending. It is
            // cleared here and set back to true when that task gets a response or fails, so a
            // second fetch is not started in the meantime.
            if (haveInternet(thisActivity) && ApplicationPreferences.getNetworkDataApi(thisActivity)) {
                ApplicationPreferences.setNetworkDataApi(thisActivity, false);
                executor.submit(new GetNetworkTask());
            }
            executor.shutdown();
        }

        // Security warnings have their own executor, so they load in parallel with the network
        // data. The cached copy is queued before the server call, so it is drawn first.
        if (card_security_warnings.getVisibility() == View.VISIBLE) {
            ExecutorService executor_security = Executors.newSingleThreadExecutor();
            executor_security.submit(new GetSecurityWarningsOfflineDataTask());
            // As for network data, the fresh request is made only on a first creation that has
            // arguments and only when the device has internet.
            if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
                if (haveInternet(thisActivity)) {
                    executor_security.submit(new GetListOfSecurityWarnings());
                }
            }
            executor_security.shutdown();
        }

        // The SQM card follows the same cache-then-server pattern on its own executor, and only
        // when the feature list made the card visible.
        if (cardViewSqm.getVisibility() == View.VISIBLE) {
            ExecutorService executor_security = Executors.newSingleThreadExecutor();
            executor_security.submit(new GetSqmOfflineDataTask());
            if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
                if (haveInternet(thisActivity)) {
                    executor_security.submit(new GetSqmDataTask());
                }
            }
            executor_security.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows HomeActivity's bottom bar, which other screens may have hidden.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }

        // One receiver handles two actions: speed test pushes on
        // "NetworkFragment.NetworkDataReceiver" and reload requests on "SecurityWarningsReceiver".
        networkDataReceiver = new NetworkDataReceiver();
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("NetworkFragment.NetworkDataReceiver");
        broadcastFilter.addAction("SecurityWarningsReceiver");
        thisActivity.registerReceiver(networkDataReceiver, new IntentFilter(broadcastFilter));

        // Listens for "ServiceQualitySettings" broadcasts, which reload the whole network data.
        gryphonServiceQualitySettingsUpdated = new GryphonServiceQualitySettingsUpdated();
        thisActivity.registerReceiver(gryphonServiceQualitySettingsUpdated, new IntentFilter("ServiceQualitySettings"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a pause before the receivers were ever created. Unregistering here
        // pairs with the registration in onResume.
        if (networkDataReceiver != null) {
            thisActivity.unregisterReceiver(networkDataReceiver);
        }
        if (gryphonServiceQualitySettingsUpdated != null) {
            thisActivity.unregisterReceiver(gryphonServiceQualitySettingsUpdated);
        }
        // Marks the arguments so that the next onCreateView on this instance skips the server
        // requests in init and shows cached data only.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }


    /**
     * Builds the "yes" action for the restart-network confirmation. When run, it queues the
     * progress dialog, a SendRebootRequestTask with the given mode and device id, and the dialog's
     * dismissal on one thread, so the dialog closes only after the reboot task has returned.
     */
    public Runnable aproc(String reboot_mode, String device_id) {

        return new Runnable() {
            @Override
            public void run() {
                // A new executor is made for each confirmation, so two quick confirmations would
                // run their requests independently.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.please_wait) + "..");
                    }
                });
                executor.submit(new SendRebootRequestTask(reboot_mode, device_id, thisActivity));
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);

                    }
                });
                executor.shutdown();
            }
        };
    }


    /**
     * The "no" action for the restart confirmation; running it does nothing, so declining only
     * closes the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * The "yes" action for both the enable and the disable SQM prompts; saveSqmStatusMode reads
     * the current switch tag to decide which way to go.
     */
    public Runnable aSqmProc() {
        return new Runnable() {
            @Override
            public void run() {
                // Set before the switch changes so that any SQM load still in flight no longer
                // overwrites the user's choice.
                isSqmStatusChanged = true;
                saveSqmStatusMode();
            }
        };
    }

    /**
     * The "no" action for the SQM prompts; it leaves the switch unchanged.
     */
    public Runnable cancelSqmProc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Runs on the main thread for both registered actions. Any exception, such as an intent
     * without extras, is caught and printed so it cannot crash the receiver.
     */
    class NetworkDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // customData carries speed test JSON and takes precedence; showInternetValues only
                // restores the speed views and reloads the cached data.
                if (action.equals("NetworkFragment.NetworkDataReceiver")) {
                    // getExtras() returns null when the intent has no extras; the resulting
                    // exception is caught below.
                    if (intent.getExtras().containsKey("customData")) {
                        processTestNetworkSpeedJson(intent.getExtras().getString("customData"), false);
                    } else if (intent.getExtras().containsKey("showInternetValues")) {
                        showInternetSpeedValues();
                    }
                }
                // A reload request is honoured only when the security card is visible, which
                // depends on the security_warnings feature flag.
                if (action.equals("SecurityWarningsReceiver")) {
                    if (card_security_warnings.getVisibility() == View.VISIBLE) {
                        ExecutorService executor_security = Executors.newSingleThreadExecutor();
                        executor_security.submit(new GetListOfSecurityWarnings());
                        executor_security.shutdown();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called when GetNetworkTask times out or fails while the device is online. The first two
     * calls retry quietly; the third resets the counter and shows a timeout alert. Example:
     * initial failure (0 to 1, retry), second failure (1 to 2, retry), third failure (counter back
     * to 0, alert). That makes three requests in all. A successful response does not reset the
     * counter.
     */
    void RetyrAndShowOfflineforNetworkData() {
        // Re-allows network data fetches before the decision. The retry branch clears the flag
        // again because it starts a new request straight away.
        ApplicationPreferences.setNetworkDataApi(thisActivity, true);
        // The counter is only read and written here, on whichever background thread calls this
        // method.
        if (disconnectedNetworkData < 2) {
            disconnectedNetworkData++;
            ApplicationPreferences.setNetworkDataApi(thisActivity, false);
            ExecutorService executor_NetworkData = Executors.newSingleThreadExecutor();
            executor_NetworkData.submit(new GetNetworkTask());
            executor_NetworkData.shutdown();
        } else {
            // Resetting here means the next failure starts a fresh series of two retries.
            disconnectedNetworkData = 0;
            if ((isAdded())) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is further gated on the shared Utilities.is_Internet_status
                        // flag, and isAdded() above avoids touching the activity after detach.
                        if (Utilities.is_Internet_status) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the last cached network response and renders it. The cache key is the full request URL
     * that GetNetworkTask uses, so this task finds exactly what that task stored.
     */
    class GetNetworkOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Loading Network data offline");
                // Key shape: API_SERVER_URL + network_data_api + "/" + device id. GetNetworkTask
                // and storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest build the same string
                // and must keep doing so.
                String uniqueId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_data_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The query runs inside a transaction that is always ended in finally; the cursor
                // is read after the transaction closes.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                    if (cancelTask) {
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is used.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String insertedTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processNetworkJson(strResponse, true);
                    cursor.close();
                } else {
                    cursor.close();
                    // With no cached data: offline, the empty details panel is shown at once;
                    // online, a loading label stays up until the server response arrives through
                    // GetNetworkTask.
                    if (!haveInternet(thisActivity)) {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                lblMeshNetworkLoading.setVisibility(View.GONE);
                                lnrMeshNetworkDetails.setVisibility(View.VISIBLE);

                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                lblMeshNetworkLoading.setVisibility(View.VISIBLE);
                                lnrMeshNetworkDetails.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the network overview from the server with a GET request, renders it, caches it on
     * success, and sends errors to the offline screen, the retry logic or an alert depending on
     * the server's message.
     */
    class GetNetworkTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.network_data_api);
                // The URL doubles as the tbl_OfflineCache key when the response is stored below.
                url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormData = new ArrayList<>();

                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                // Every request in this class sends the bearer token and device id as headers;
                // this one also sends content type, app version and platform.
                arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arrHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                arrHeaders.add(new FormDataModel("device_type", "android"));
                arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // 45-second timeouts on connect, write and read, longer than the 15 seconds the
                // speed test, security and SQM calls use.
                helper.setConnectionTimeout(45);
                helper.setWriteTimeout(45);
                helper.setReadTimeout(45);
                helper.setApiUrl(url);
                helper.setHeaders(arrHeaders);
                helper.setParameters(arrFormData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                if (cancelTask) {

                    return;
                }
                // A response that is not JSON makes the next line throw, which lands in the catch
                // block and its retry logic.
                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                // Re-allows later network data fetches now that a response has arrived, whatever
                // its status.
                ApplicationPreferences.setNetworkDataApi(thisActivity, true);
                // Rendering happens before the status check; processNetworkJson itself ignores
                // anything whose status is not "ok".
                processNetworkJson(strResponse, false);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    // Only "ok" responses are cached, so the offline copy is always a successful
                    // payload.
                    if (status.equals("ok")) {
                        ContentValues values = new ContentValues();
                        values.put("unique_id", url);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // The raw response string is stored unchanged under the URL; if
                                // the table's constraints reject a duplicate, the old row is
                                // replaced.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Error handling is skipped when the fragment is no longer attached; in
                        // that case nothing is shown.
                        if (isAdded()) {
                            if (jobj.has("message")) {
                                // The message text chooses the path: "device not reachable"
                                // switches HomeActivity to its offline screen, "request timeout"
                                // goes to the retry logic, and anything else is shown after
                                // Utilities.checkForTokenInvalidMsg maps it.
                                if (jobj.getString("message").equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else if (jobj.getString("message").equals("request timeout")) {
                                    // Retrying from here reuses the same counter as network
                                    // exceptions, so server-reported timeouts and real exceptions
                                    // share the limit of two retries.
                                    RetyrAndShowOfflineforNetworkData();
                                } else {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // A JSON body without a status field is treated as a failed fetch.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.mesh_network_ip_page_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from the network call or from parsing, re-allows fetches first so
                // later loads are not blocked.
                ApplicationPreferences.setNetworkDataApi(thisActivity, true);
                // Offline failures just show whatever details panel exists; online failures are
                // retried.
                if (!haveInternet(thisActivity)) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            lblMeshNetworkLoading.setVisibility(View.GONE);
                            lnrMeshNetworkDetails.setVisibility(View.VISIBLE);

                        }
                    });
                } else {
                    RetyrAndShowOfflineforNetworkData();
                }
            }
        }
    }


    /**
     * Renders a network overview JSON, whether cached (fromOffline true) or fresh. After the
     * status and data checks, all widget work happens inside one runOnUiThread block, where speed
     * test values, online state, the mesh list, the IoT safety label and the priority list are
     * filled in that order. An exception in the block stops the steps after it.
     */
    void processNetworkJson(final String strResponse, final boolean fromOffline) {
        String status = "";
        try {
            JSONObject jobj = new JSONObject(strResponse);
            if (jobj.has("status")) {
                status = jobj.getString("status");
            }
            Utilities.logI("Loading Network data status : " + status + "  isOffline : " + fromOffline);
            // The status comparison ignores case here, while GetNetworkTask's caching check needs
            // exactly "ok".
            if (status.equalsIgnoreCase("ok")) {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        lblMeshNetworkLoading.setVisibility(View.GONE);
                        lnrMeshNetworkDetails.setVisibility(View.VISIBLE);
                    }
                });

                // speed_test_data is required: if data lacks it, getJSONObject throws, the outer
                // catch logs it and nothing below is drawn.
                if (jobj.has("data")) {
                    final JSONObject dataObj = jobj.getJSONObject("data");
                    Utilities.logD("Loading Network screen isActive :  " + isAdded() + " SpeedTest status : " + GryphonApplication.isSpeedTestDone);


                    final JSONObject speed_test_dataObj = dataObj.getJSONObject("speed_test_data");


                    // All of the following runs on the UI thread, so it may touch the bound views
                    // directly.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (lblMeshNetworkLoading.getVisibility() == View.VISIBLE) {
                                lblMeshNetworkLoading.setVisibility(View.GONE);
                                lnrMeshNetworkDetails.setVisibility(View.VISIBLE);
                            }
                            try {
                                Utilities.logI("GryphonApplication.isSpeedTestDone NetworkFragment loading OfflineData : " + GryphonApplication.isSpeedTestDone);

                                // GryphonApplication.isSpeedTestDone is set to true when a speed
                                // test is started and back to false when a result arrives or after
                                // two minutes. While it is true the old values are hidden and the
                                // blinking "not allowed" label is shown instead.
                                if (GryphonApplication.isSpeedTestDone) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            lblTestNow.setEnabled(false);
                                            lblSpeedTestNowAllowed.setVisibility(View.VISIBLE);
                                            Utilities.blinkView(lblSpeedTestNowAllowed);
                                            lblmbps.setVisibility(View.GONE);
                                            llLastSpeedTest.setVisibility(View.GONE);
                                            llDownloadUpalodValues.setVisibility(View.GONE);
                                            lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                                        }
                                    });
                                } else {
                                    // Stored speeds are strings. The check below treats empty
                                    // strings and the zero forms "0", "0.0", "00.0", "0.00" and
                                    // "00.00" as having no result.
                                    lblTestNow.setEnabled(true);
                                    String download_speed = speed_test_dataObj.getString("download_speed");
                                    String upload_speed = speed_test_dataObj.getString("upload_speed");
                                    // Example: download "0.0" and upload "12.5" take this branch.
                                    // Both strings are non-empty, so the label reads
                                    // failed_please_try_again_later; if either were empty it would
                                    // read no_speed_test_data_available. A value like "0.000" is
                                    // not in the list and is shown as a number.
                                    if ((download_speed.length() == 0) || (upload_speed.length() == 0) || (download_speed.equals("0.0")) || (upload_speed.equals("0.0")) || (download_speed.equals("0.00")) || (upload_speed.equals("0.00")) || (download_speed.equals("00.0")) || (upload_speed.equals("00.0")) || (download_speed.equals("00.00")) || (upload_speed.equals("00.00")) || (download_speed.equals("0")) || (upload_speed.equals("0"))) {
                                        try {
                                            lblmbps.setVisibility(View.GONE);
                                            lblDownloadSpeedValue.setText("--");
                                            lblUploadSpeedValue.setText("--");

                                            if ((download_speed.length() != 0) && (upload_speed.length() != 0)) {
                                                lblLastSeenTimeValue.setText(thisActivity.getResources().getString(R.string.failed_please_try_again_later));
                                            } else {
                                                lblLastSeenTimeValue.setText(thisActivity.getResources().getString(R.string.no_speed_test_data_available));
                                            }
                                        } catch (Exception ex) {
                                            Utilities.logErrors("while set up text for Upload and Download");
                                        }
                                    } else {
                                        // Download is shown as the server sent it; upload is
                                        // rounded to a whole number, for example "12.5" becomes
                                        // "13" via Math.round. If the text does not parse as a
                                        // float, it is shown unchanged.
                                        lblmbps.setVisibility(View.VISIBLE);
                                        lblDownloadSpeedValue.setText(download_speed);
                                        try {
                                            upload_speed = "" + Math.round(Float.parseFloat(upload_speed));
                                        } catch (Exception ex) {
                                            Utilities.logErrors("while converting upload speed from float to int");
                                        }
                                        lblUploadSpeedValue.setText(upload_speed);
                                        // The ts string is shown as the last test time without any
                                        // formatting.
                                        lblLastSeenTimeValue.setText(speed_test_dataObj.getString("ts"));
                                    }
                                }

                                // getBoolean throws if internet_status is missing; the catch then
                                // skips the mesh list, the IoT label and the priority list.
                                boolean internet_status = dataObj.getBoolean("internet_status");
                                if (internet_status) {
                                    lblConnectionStatus.setText(thisActivity.getResources().getString(R.string.online));
                                } else {
                                    lblConnectionStatus.setText(thisActivity.getResources().getString(R.string.offline));
                                }
                                // Rebuilds the node list and adapter from network_hierarchy;
                                // processNode catches its own errors, so a malformed hierarchy
                                // does not stop the steps below.
                                processNode(dataObj.getJSONArray("network_hierarchy"));
                                boolean is_safety = dataObj.getBoolean("is_safety");


                                // The label reads secure when is_safety is true and otherwise
                                // reads alerts_present.
                                if (is_safety) {
                                    lblIotPortSafety.setText(thisActivity.getResources().getString(R.string.secure));
                                } else {
                                    lblIotPortSafety.setText(thisActivity.getResources().getString(R.string.alerts_present));
                                }

                                // The priority list is rebuilt only when priority_device is
                                // present; otherwise the previous list stays.
                                if (jobj.getJSONObject("data").has("priority_device")) {
                                    PrioritizeDeviceBean beanPrioritizeDeviceBean;
                                    lstPrioritizeDeviceBean.clear();
                                    beanPrioritizeDeviceBean = new PrioritizeDeviceBean();
                                    JSONObject jsonObjectPriority = jobj.getJSONObject("data").getJSONObject("priority_device");
                                    // The key is spelled muliple_devices and must match the server
                                    // exactly. A non-empty array gives one bean per entry, and the
                                    // enabled flag is copied as sent.
                                    if (jsonObjectPriority.has("muliple_devices")) {
                                        JSONArray jsonArray = jsonObjectPriority.getJSONArray("muliple_devices");
                                        // An empty array gives exactly one placeholder entry, so
                                        // the list is never left empty.
                                        if (jsonArray.length() > 0) {
                                            String prioritized_device_list = "";
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObjectTempPriority = (JSONObject) jsonArray.get(i);
                                                beanPrioritizeDeviceBean = new PrioritizeDeviceBean();
                                                beanPrioritizeDeviceBean.device_id = jsonObjectTempPriority.getString("device_id");
                                                beanPrioritizeDeviceBean.device_name = jsonObjectTempPriority.getString("name");
                                                beanPrioritizeDeviceBean.is_prioritized = jsonObjectTempPriority.getBoolean("enabled");
                                                prioritized_device_list = prioritized_device_list.concat(beanPrioritizeDeviceBean.device_name + "\n");
                                                lstPrioritizeDeviceBean.add(beanPrioritizeDeviceBean);
                                            }
                                        } else {
                                            beanPrioritizeDeviceBean = new PrioritizeDeviceBean();
                                            beanPrioritizeDeviceBean.is_prioritized = false;
                                            beanPrioritizeDeviceBean.device_name = thisActivity.getResources().getString(R.string.no_device_prioritized);
                                            beanPrioritizeDeviceBean.device_id = "no_device_prioritized";
                                            lstPrioritizeDeviceBean.add(beanPrioritizeDeviceBean);
                                        }
                                    } else {

                                        // Single-device form: the device counts only if both
                                        // device_id and name are non-empty and enabled is true;
                                        // otherwise the same placeholder is stored.
                                        if (jobj.getJSONObject("data").getJSONObject("priority_device").getString("device_id").length() > 0 && jobj.getJSONObject("data").getJSONObject("priority_device").getString("name").length() > 0) {
                                            beanPrioritizeDeviceBean.device_id = jobj.getJSONObject("data").getJSONObject("priority_device").getString("device_id");
                                            beanPrioritizeDeviceBean.device_name = jobj.getJSONObject("data").getJSONObject("priority_device").getString("name");
                                            beanPrioritizeDeviceBean.is_prioritized = jobj.getJSONObject("data").getJSONObject("priority_device").getBoolean("enabled");

                                            if (jobj.getJSONObject("data").getJSONObject("priority_device").getBoolean("enabled")) {
                                                lstPrioritizeDeviceBean.add(beanPrioritizeDeviceBean);

                                            } else {
                                                beanPrioritizeDeviceBean = new PrioritizeDeviceBean();
                                                beanPrioritizeDeviceBean.is_prioritized = false;
                                                beanPrioritizeDeviceBean.device_name = thisActivity.getResources().getString(R.string.no_device_prioritized);
                                                beanPrioritizeDeviceBean.device_id = "no_device_prioritized";
                                                lstPrioritizeDeviceBean.add(beanPrioritizeDeviceBean);
                                            }

                                        } else {
                                            beanPrioritizeDeviceBean = new PrioritizeDeviceBean();
                                            beanPrioritizeDeviceBean.is_prioritized = false;
                                            beanPrioritizeDeviceBean.device_name = thisActivity.getResources().getString(R.string.no_device_prioritized);
                                            beanPrioritizeDeviceBean.device_id = "no_device_prioritized";
                                            lstPrioritizeDeviceBean.add(beanPrioritizeDeviceBean);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utilities.logErrors("network screen catch : " + ex.getLocalizedMessage());
                            }
                        }
                    });
                }
            } else {
                Utilities.logErrors("network screen else : " + jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("network screen 2 catch : " + e.getLocalizedMessage());
        }
    }


    /**
     * Turns the mesh node array into ConnectedDeviceBean rows, each holding its own client list,
     * and pushes the list to the RecyclerView. Node order matters: index 0 is always labelled as
     * the base unit and every later node as a repeater.
     */
    void processNode(JSONArray jsonArray) {
        try {
            // The list is cleared first. processNode runs on the UI thread, both when called
            // from processNetworkJson and when posted by GetmeshDataTask.
            lstConnectedDeviceBeen.clear();

            // showDeviceList is called inside this loop, once per node. An empty array never
            // reaches it, so the list's and lblNoDevices' visibility stay as they were, while the
            // shared list is already cleared.
            for (int n = 0; n < jsonArray.length(); n++) {
                ConnectedDeviceBean beanConnectedDevice = new ConnectedDeviceBean();

                // device_count, host_name and devices are required keys; a missing one throws, the
                // loop stops, and only the nodes parsed so far stay in the list.
                beanConnectedDevice.device_count = jsonArray.getJSONObject(n).getString("device_count");
                String location = "";
                if (jsonArray.getJSONObject(n).has("location")) {
                    location = jsonArray.getJSONObject(n).getString("location");
                }
                // host_name must exist in the JSON, but the displayed name comes from resources
                // instead.
                String host_name = jsonArray.getJSONObject(n).getString("host_name");
                beanConnectedDevice.location = location;
                // Example: node 1 with location "Kitchen" is labelled with the mesh_repeater
                // string followed by " (Kitchen)"; with no location it ends in " ()".
                if (n == 0) {
                    beanConnectedDevice.host_name = thisActivity.getResources().getString(R.string.gryphon_base);
                } else {
                    beanConnectedDevice.host_name = thisActivity.getResources().getString(R.string.mesh_repeater) + " (" + location + ")";
                }
                if (jsonArray.getJSONObject(n).has("router_device_id"))
                    beanConnectedDevice.router_device_id = jsonArray.getJSONObject(n).getString("router_device_id");
                try {
                    // signal_strength for the base node depends on the node count: "router" when
                    // it is the only node, empty when repeaters exist. Later nodes use their own
                    // value, or an empty string if it is missing.
                    if (n == 0) {
                        if (jsonArray.length() == 1) {
                            beanConnectedDevice.signal_strength = "router";
                        } else {
                            beanConnectedDevice.signal_strength = "";
                        }
                    } else {
                        beanConnectedDevice.signal_strength = jsonArray.getJSONObject(n).getString("signal_strength");
                    }
                } catch (Exception ex1) {
                    beanConnectedDevice.signal_strength = "";
                }

                // A fresh client list is made for each node, so beans never share a list.
                ArrayList<NetworkHeirarchyDeviceBean> lstNetworkHeirarchyDeviceBeen = new ArrayList<>();

                // device_type, signal_strength, device_name and device_id are required for each
                // client; band and is_home are optional and default to "".
                for (int y = 0; y < jsonArray.getJSONObject(n).getJSONArray("devices").length(); y++) {

                    NetworkHeirarchyDeviceBean beanNetworkHeirarchyDevice = new NetworkHeirarchyDeviceBean();
                    beanNetworkHeirarchyDevice.device_type = jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).getString("device_type");
                    beanNetworkHeirarchyDevice.signal_strength = jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).getString("signal_strength");
                    beanNetworkHeirarchyDevice.device_name = jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).getString("device_name");
                    beanNetworkHeirarchyDevice.device_id = jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).getString("device_id");
                    try {
                        if (jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).has("band"))
                            beanNetworkHeirarchyDevice.band = jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).getString("band");
                        else
                            beanNetworkHeirarchyDevice.band = "";
                    } catch (Exception ex1) {
                        beanNetworkHeirarchyDevice.band = "";
                    }

                    try {
                        if (jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).has("is_home"))
                            beanNetworkHeirarchyDevice.is_home = jsonArray.getJSONObject(n).getJSONArray("devices").getJSONObject(y).getString("is_home");
                        else
                            beanNetworkHeirarchyDevice.is_home = "";
                    } catch (Exception ex1) {
                        beanNetworkHeirarchyDevice.is_home = "";
                    }

                    lstNetworkHeirarchyDeviceBeen.add(beanNetworkHeirarchyDevice);
                }
                // The client list is attached before the node is added, so the adapter always sees
                // complete nodes.
                beanConnectedDevice.lstNetworkHeirarchyDeviceBeen = lstNetworkHeirarchyDeviceBeen;
                lstConnectedDeviceBeen.add(beanConnectedDevice);
                showDeviceList(lstConnectedDeviceBeen);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("NetworkFragment while parsing the mesh_view : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Handles the showInternetValues broadcast: it ends the pending state of the speed test,
     * restores the speed views, and reloads the cached network data so the latest stored result is
     * shown.
     */
    void showInternetSpeedValues() {
        // Cleared both here and inside the UI runnable; the first write takes effect at once for
        // any code that checks it before the runnable runs.
        GryphonApplication.isSpeedTestDone = false;
        Utilities.logI("Received broadcast after 2 mins and showing internet values");

        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                GryphonApplication.isSpeedTestDone = false;
                lblSpeedTestNowAllowed.setVisibility(View.GONE);
                Utilities.blinkViewStop(lblSpeedTestNowAllowed);
                lblmbps.setVisibility(View.VISIBLE);
                llLastSpeedTest.setVisibility(View.VISIBLE);
                llDownloadUpalodValues.setVisibility(View.VISIBLE);
                lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            }
        });
        try {
            // Reading the cache goes through GetNetworkOfflineDataTask on a background thread,
            // which then renders through processNetworkJson.
            ExecutorService executor_NetworkData = Executors.newSingleThreadExecutor();
            executor_NetworkData.submit(new GetNetworkOfflineDataTask());
            executor_NetworkData.shutdown();
        } catch (Exception ex) {

        }
    }

    /**
     * Handles a speed test result pushed in a broadcast. It restores the speed views at once, and
     * if the fragment is attached it parses the JSON, merges the result into the cached network
     * data and shows the values with the same zero rules as processNetworkJson.
     */
    void processTestNetworkSpeedJson(final String strResponse, final boolean fromOffline) {
        // Queued first, so the pending state ends even when the JSON below fails to parse.
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                GryphonApplication.isSpeedTestDone = false;
                lblSpeedTestNowAllowed.setVisibility(View.GONE);
                Utilities.blinkViewStop(lblSpeedTestNowAllowed);
                lblmbps.setVisibility(View.VISIBLE);
                llLastSpeedTest.setVisibility(View.VISIBLE);
                llDownloadUpalodValues.setVisibility(View.VISIBLE);
                lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            }
        });

        try {
            // Detached fragments skip everything below, including dismissing the AnimationProgress
            // loader.
            if (isAdded()) {
                AnimationProgress.endLoading(thisActivity);
                JSONObject jobj = new JSONObject(strResponse);
                // The pushed JSON has speed_test_data at its top level, not under data as in the
                // network overview.
                final JSONObject speed_test_dataObj = jobj.getJSONObject("speed_test_data");

                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            lblTestNow.setEnabled(true);
                            // Runs on the UI thread and updates tbl_OfflineCache synchronously, so
                            // the next offline load shows this result. It does nothing if no
                            // network data row is cached yet.
                            storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(strResponse, "speed_test_data");

                            String download_speed = speed_test_dataObj.getString("download_speed");
                            String upload_speed = speed_test_dataObj.getString("upload_speed");
                            // Example: download "" and upload "25" take this branch. Because one
                            // string is empty, the label reads could_not_run_speed_test; two
                            // zero-like values would give failed_please_try_again_later.
                            if ((download_speed.length() == 0) || (upload_speed.length() == 0) || (download_speed.equals("0.0")) || (upload_speed.equals("0.0")) || (download_speed.equals("0.00")) || (upload_speed.equals("0.00")) || (download_speed.equals("00.0")) || (upload_speed.equals("00.0")) || (download_speed.equals("00.00")) || (upload_speed.equals("00.00")) || (download_speed.equals("0")) || (upload_speed.equals("0"))) {
                                if (isAdded()) {
                                    lblmbps.setVisibility(View.GONE);
                                    lblDownloadSpeedValue.setText("--");
                                    lblUploadSpeedValue.setText("--");
                                    if ((download_speed.length() != 0) && (upload_speed.length() != 0)) {
                                        lblLastSeenTimeValue.setText(thisActivity.getResources().getString(R.string.failed_please_try_again_later));
                                    } else {
                                        lblLastSeenTimeValue.setText(thisActivity.getResources().getString(R.string.could_not_run_speed_test));
                                    }
                                }
                            } else {
                                lblmbps.setVisibility(View.VISIBLE);
                                lblDownloadSpeedValue.setText(download_speed);

                                try {
                                    // Rounds upload for display, for example "7.6" becomes "8";
                                    // unparseable text stays as it is.
                                    upload_speed = "" + Math.round(Float.parseFloat(upload_speed));
                                } catch (Exception ex) {
                                    Utilities.logErrors("while converting upload speed from float to int Push");
                                }
                                lblUploadSpeedValue.setText(upload_speed);
                                lblLastSeenTimeValue.setText(speed_test_dataObj.getString("ts"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Parsing failures are logged and, if Utilities.is_Internet_status is set, reported
            // with the generic timeout alert.
            ex.printStackTrace();
            Utilities.logErrors("Parsing issue in SpeedTest values which is receive from Push Notifications: " + ex.getLocalizedMessage());

            thisActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (Utilities.is_Internet_status)
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                }
            });
        }
    }

    /**
     * Shows the node list, or the "no devices" label when the list is empty. It returns without
     * doing anything when the fragment is not attached.
     */
    void showDeviceList(final ArrayList<ConnectedDeviceBean> lstConnectedDeviceBean) {
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lstConnectedDeviceBean.size() > 0) {
                        rvConnectedDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        // The adapter, its layout manager and the is_2_4_channel_selection value
                        // are fixed on the first call; later calls only hand over the list and
                        // redraw.
                        if (connectedDevicesAdapter == null) {
                            connectedDevicesAdapter = new ConnectedDevicesAdapter(thisActivity, lstConnectedDeviceBean, mHandler, is_2_4_channel_selection);
                            connectedDevicesLayoutManager = new LinearLayoutManager(thisActivity);
                            connectedDevicesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvConnectedDevices.setLayoutManager(connectedDevicesLayoutManager);
                            rvConnectedDevices.setAdapter(connectedDevicesAdapter);
                        } else {
                            // processNode passes the same list object every time, so this mostly
                            // triggers the full redraw from notifyDataSetChanged.
                            connectedDevicesAdapter.setNewList(lstConnectedDeviceBean);
                            connectedDevicesAdapter.notifyDataSetChanged();
                        }
                        // Setting fixed size lets the RecyclerView skip re-measuring itself when
                        // the adapter content changes.
                        rvConnectedDevices.setHasFixedSize(true);
                    } else {
                        rvConnectedDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    // Merges a fresh mesh view or speed test result into the cached network data
    void storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(String strResponse, String type) {
        // Needs an existing cached network row with status "ok" and a data object; otherwise
        // nothing is written, so a refresh or speed test before the first full load leaves no
        // trace in the cache.
        try {
            // Same key as GetNetworkOfflineDataTask and GetNetworkTask, so the merged row is the
            // one the offline load reads.
            String uniqueId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_data_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // The cursor is closed on both branches before any JSON work.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String offlineData = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                JSONObject jobj = new JSONObject(offlineData);
                String status = "";
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                }
                // Case-insensitive status match, like processNetworkJson.
                if (status.equalsIgnoreCase("ok") && jobj.has("data")) {
                    JSONObject dataObj = jobj.getJSONObject("data");
                    try {
                        JSONObject responseObj = new JSONObject(strResponse);
                        // "mesh" replaces data.network_hierarchy with the response's
                        // data.mesh_view; "speed_test_data" replaces data.speed_test_data with the
                        // response's top-level speed_test_data. Any other type rewrites the row
                        // unchanged with a new insert_time.
                        if (type.equals("mesh")) {
                            dataObj.put("network_hierarchy", responseObj.getJSONObject("data").getJSONArray("mesh_view"));
                        } else if (type.equals("speed_test_data")) {
                            dataObj.put("speed_test_data", responseObj.getJSONObject("speed_test_data"));
                        }
                        // The whole cached document is written back with the current time, so
                        // insert_time reflects the last merge, not the last full fetch.
                        ContentValues values = new ContentValues();
                        values.put("unique_id", uniqueId);
                        values.put("data", jobj.toString());
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        Utilities.logErrors("storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest 1 : " + ex.getLocalizedMessage());
                    }
                }
            } else {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest 1 : " + ex.getLocalizedMessage());
        }
    }


    /*** getmesh data code ****/
    class GetmeshDataTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            // Refreshes only the mesh part of the screen from a separate endpoint, with the same
            // headers and 45-second timeouts as the full network fetch, then merges the result
            // into the cached overview.
            try {
                Utilities.logI("Network calling getMeshData API");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_mesh_data_update_api);
                // The cache key for merging is not this URL; the merge writes into the network
                // data row instead.
                url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormData = new ArrayList<>();

                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arrHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                arrHeaders.add(new FormDataModel("device_type", "android"));
                arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(45);
                helper.setWriteTimeout(45);
                helper.setReadTimeout(45);
                helper.setApiUrl(url);
                helper.setHeaders(arrHeaders);
                helper.setParameters(arrFormData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                // The list is redrawn from data.mesh_view before the status is checked; if that
                // path is missing, the redraw is skipped without any message.
                try {
                    // processNode has to run on the UI thread because it touches the shared list
                    // and the adapter; this posts it there.
                    final JSONArray meshView = jobj.getJSONObject("data").getJSONArray("mesh_view");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processNode(meshView);
                        }
                    });
                } catch (Exception ex) {

                }

                // A missing status shows mesh_network_page_data_fetch_failed, even if a mesh_view
                // was drawn above.
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    Utilities.logI("Network meshData API response status : " + status);
                    Utilities.logI("Network meshData API response message : " + message);
                    if (status.equals("ok")) {

                        // Only "ok" responses are merged, as type "mesh", into the cached network
                        // overview.
                        storeNetworkOfflineDataTaskWithMeshRefreshSpeedTest(strResponse, "mesh");
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.mesh_network_page_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logI("Network meshData API response timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                // Every exception, including JSON parse errors, is reported as a timeout.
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
  * speed code
  */


    class TestNetworkSpeedTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            // Starts a speed test on the server; the result itself arrives later as a broadcast.
            // The request carries a fresh speed_test_id, and its outcome decides whether the
            // screen hands off to HomeActivity's speed test timer or leaves the pending state at
            // once.
            try {

                Utilities.logI("Network calling speedTest API");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_speed_api);
                url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormData = new ArrayList<>();

                // The id has 16 digits: "52" followed by 14 random digits from generateRandom.
                arrFormData.add(new FormDataModel("speed_test_id", "" + generateRandom(52)));

                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                arrHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arrHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                arrHeaders.add(new FormDataModel("device_type", "android"));
                arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // Shorter 15-second timeouts, because this call only starts the test.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(arrHeaders);
                helper.setParameters(arrFormData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                if (cancelTask) {

                    return;
                }

                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    Utilities.logI("Network calling speedTest API response status : " + status);
                    Utilities.logI("Network calling speedTest API response message : " + message);

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // HomeActivity.speedTestTimer receives the activity and the
                                // database connection; the screen itself keeps its pending state
                                // until a broadcast or the two-minute timer from OnClick ends it.
                                HomeActivity.speedTestTimer(thisActivity, dbConnect);
                            }
                        });
                    } else {
                        // On a rejected request the pending state ends at once: flag cleared,
                        // speed views restored, button re-enabled, message shown.
                        GryphonApplication.isSpeedTestDone = false;
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                showSpeedTestValues();
                                lblTestNow.setEnabled(true);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // Without a status field the views are restored but the button stays disabled;
                    // the two-minute timer queued in OnClick re-enables it.
                    GryphonApplication.isSpeedTestDone = false;
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            showSpeedTestValues();
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.speed_test_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logI("Network calling speedTest API response timeout : " + e.getLocalizedMessage());
                // Exceptions clear the flag whether or not the fragment is attached; the UI is
                // restored only when it is.
                GryphonApplication.isSpeedTestDone = false;
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            showSpeedTestValues();
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }

            }
        }
    }


    /**
     * Both callbacks are empty, so item selections through this listener have no effect.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reloads the network overview when a "ServiceQualitySettings" broadcast arrives. The reload
     * shows a refreshing dialog and runs GetNetworkTask between its start and end on one thread.
     */
    class GryphonServiceQualitySettingsUpdated extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ExecutorService executor_metworkData = Executors.newSingleThreadExecutor();
            // Gated on its own preference, separate from the NetworkDataApi flag. The preference
            // is cleared before queuing, so repeated broadcasts do not queue repeated reloads.
            if (ApplicationPreferences.getServiceQualitySettingsApi(thisActivity)) {
                ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, false);

                executor_metworkData.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                    }
                });
                executor_metworkData.submit(new GetNetworkTask());
                executor_metworkData.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executor_metworkData.shutdown();
            }
        }
    }

    /**
     * Restores the normal speed test display. It touches views directly, so callers must be on the
     * UI thread, as every caller in this class is.
     */
    void showSpeedTestValues() {
        lblSpeedTestNowAllowed.setVisibility(View.GONE);
        Utilities.blinkViewStop(lblSpeedTestNowAllowed);
        lblmbps.setVisibility(View.VISIBLE);
        llLastSpeedTest.setVisibility(View.VISIBLE);
        llDownloadUpalodValues.setVisibility(View.VISIBLE);
        lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Shared click handler for every clickable view set up in init. It branches on the view id;
     * navigation goes into HomeActivity's frmRoot and onto the back stack, so pressing back
     * re-creates this fragment's view in its "oldInstance" mode.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.lblIotPortSafety:
                case R.id.ivIotPortSafety:
                    // Opening IoT port safety needs internet; offline users get the
                    // no_strong_internet alert instead.
                    if (haveInternet(thisActivity)) {
                        Bundle args = new Bundle();
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                        IotPortSafetyFragment fragment = new IotPortSafetyFragment();
                        fragment.setArguments(args);

                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        // replace removes this fragment's view, which later triggers onPause and
                        // the "oldInstance" marking.
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "IotPortSafetyFragment");
                        // Back-stack entries are named like the fragment tags, so the user can
                        // return here with back.
                        fragmentTransaction.addToBackStack("IotPortSafetyFragment");
                        fragmentTransaction.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // Help popups are anchored to the parent of the tapped frame through
                // HomeActivity.showPopup.
                case R.id.frmIotHelp:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), res.getString(R.string.pop_up_iotport_safety));
                    break;
                // The help text depends on whether the feature list enabled multiple prioritized
                // devices.
                case R.id.frmPrioritizedHelp:
                    if (isMultiDevicePrioritizeEnabled) {
                        ((HomeActivity) thisActivity).showPopup((View) v.getParent(), res.getString(R.string.pop_up_multiple_prioritized_devices));
                    } else {
                        ((HomeActivity) thisActivity).showPopup((View) v.getParent(), res.getString(R.string.pop_up_prioritized_devices));
                    }

                    break;
                case R.id.frmPrioritizedArrow:
                    // The same flag picks the multi-device or single-device priority editor; both
                    // need internet.
                    if (isMultiDevicePrioritizeEnabled) {
                        if (haveInternet(thisActivity)) {


                            Bundle args = new Bundle();
                            FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                            DevicePrioritizeMultipleFragment fragment = new DevicePrioritizeMultipleFragment();
                            fragment.setArguments(args);
                            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            fragmentTransaction.replace(R.id.frmRoot, fragment, "DevicePrioritizeFragment");
                            fragmentTransaction.addToBackStack("DevicePrioritizeFragment");
                            fragmentTransaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    } else {
                        if (haveInternet(thisActivity)) {
                            Bundle args = new Bundle();
                            FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                            PrioritizeFragment fragment = new PrioritizeFragment();
                            fragment.setArguments(args);
                            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            fragmentTransaction.replace(R.id.frmRoot, fragment, "PrioritizeFragment");
                            fragmentTransaction.addToBackStack("PrioritizeFragment");
                            fragmentTransaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    }
                    break;
                // Starts a speed test unless one is pending. The steps are queued on one thread in
                // order: hide old values and blink the "not allowed" label, run the request, then
                // start a two-minute timer that restores the screen whatever the outcome.
                case R.id.lblTestNow:
                    if (!GryphonApplication.isSpeedTestDone) {
                        if (haveInternet(thisActivity)) {
                            // The flag is set on the UI thread before any background work, so a
                            // second tap lands in the else branch below.
                            GryphonApplication.isSpeedTestDone = true;
                            lblTestNow.setEnabled(false);
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            lblSpeedTestNowAllowed.setVisibility(View.VISIBLE);
                                            Utilities.blinkView(lblSpeedTestNowAllowed);
                                            lblmbps.setVisibility(View.GONE);
                                            llLastSpeedTest.setVisibility(View.GONE);
                                            llDownloadUpalodValues.setVisibility(View.GONE);
                                            lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                                        }
                                    });
                                }
                            });
                            // Runs between the UI switch and the timer step because a
                            // single-thread executor runs tasks in submit order.
                            executor.submit(new TestNetworkSpeedTask());
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The Handler is created inside runOnUiThread, so it
                                            // posts to the main thread. 1000 * 60 * 2 is 120000
                                            // ms, two minutes. The timer also fires when a result
                                            // arrived earlier, and then only repeats the restore.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GryphonApplication.isSpeedTestDone = false;
                                                    lblTestNow.setEnabled(true);
                                                    lblSpeedTestNowAllowed.setVisibility(View.GONE);
                                                    Utilities.blinkViewStop(lblSpeedTestNowAllowed);
                                                    lblmbps.setVisibility(View.VISIBLE);
                                                    llLastSpeedTest.setVisibility(View.VISIBLE);
                                                    llDownloadUpalodValues.setVisibility(View.VISIBLE);
                                                    lblTestNow.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
                                                }
                                            }, 1000 * 60 * 2);
                                        }
                                    });
                                }
                            });
                            executor.shutdown();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    } else {
                        // While a test is pending, a tap only changes the blinking label's text.
                        lblSpeedTestNowAllowed.setText(thisActivity.getResources().getString(R.string.speed_test_could_not_be_performed));
                    }

                    break;
                // Refreshes only the mesh list. The loading dialog opens before GetmeshDataTask
                // and closes after it on the same thread.
                case R.id.imgRefresh:
                    if (haveInternet(thisActivity)) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                            }
                        });
                        executor.submit(new GetmeshDataTask());
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        executor.shutdown();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.lblRestartNetwork:
                    if (haveInternet(thisActivity)) {
                        // Both arguments of aproc are "all", so the confirmed restart request
                        // names every device in the mode "all"; the "no" button runs bproc, which
                        // does nothing.
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.restart_network_confirmation_popup), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc("all", "all"), bproc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }

                    break;

                // Each security row opens its list only when its count is neither -1 (no data
                // loaded yet) nor 0. processUpdateSecurityWarningsJson also makes rows
                // non-clickable in those cases.
                case R.id.rlOpenPorts:
                    if (openPorts != -1 && openPorts != 0) {
                        Bundle args = new Bundle();
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                        OpenPortsListFragment fragment = new OpenPortsListFragment();
                        fragment.setArguments(args);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        // The fragment tag and the back-stack name differ here, and again for the
                        // weak-password row; code that looks the entry up must use the right one.
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "DeleteOpenPortsFragment");
                        fragmentTransaction.addToBackStack("DeleteOpenPortsFragment");
                        fragmentTransaction.commit();
                    }
                    break;

                case R.id.rlPortScanDetection:
                    if (portScan != -1 && portScan != 0) {
                        Bundle args = new Bundle();
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                        PortScanDetectionListFragment fragment = new PortScanDetectionListFragment();
                        fragment.setArguments(args);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "DeletePortScanDetectionFragment");
                        fragmentTransaction.addToBackStack("DeletePortScanDetectionFragment");
                        fragmentTransaction.commit();
                    }
                    break;

                case R.id.rlAnomalyDetection:
                    if (anomalyDetection != -1 && anomalyDetection != 0) {
                        Bundle args = new Bundle();
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                        AnomalyDetectionListFragment fragment = new AnomalyDetectionListFragment();
                        fragment.setArguments(args);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "DeleteAnomalyDetectionFragment");
                        fragmentTransaction.addToBackStack("DeleteAnomalyDetectionFragment");
                        fragmentTransaction.commit();
                    }
                    break;

                case R.id.rlWeakPswDetection:
                    if (weakPsw != -1 && weakPsw != 0) {
                        Bundle args = new Bundle();
                        FragmentTransaction fragmentTransaction = thisActivity.getFragmentManager().beginTransaction();
                        WeakPswDetectionListFragment fragment = new WeakPswDetectionListFragment();
                        fragment.setArguments(args);
                        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fragmentTransaction.replace(R.id.frmRoot, fragment, "DeleteWeakPswDetectionListFragment");
                        fragmentTransaction.addToBackStack("WeakPswDetectionListFragment");
                        fragmentTransaction.commit();
                    }
                    break;

                case R.id.imgSqmEnable:

                    // The image's tag holds the switch state set by switchSqmMode: "selected"
                    // means SQM is on, so a tap offers disable; any other tag offers enable. Both
                    // prompts run aSqmProc on yes.
                    if (!imgSqmEnable.getTag().toString().equals("selected")) {
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.sqm_do_you_want_to_enable), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aSqmProc(), cancelSqmProc());
                    } else {
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.sqm_do_you_want_to_disable), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aSqmProc(), cancelSqmProc());
                    }
                    break;
                case R.id.frmSqmHelp:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), res.getString(R.string.sqm_help_text));
                    break;
            }
        }
    }

    /**
     * Flips the SQM switch right away based on its tag and then sends the new state to the server.
     * The loading dialog surrounds the request on one thread, and UpdateSqmStatusTask flips the
     * switch back if the server does not confirm.
     */
    void saveSqmStatusMode() {
        boolean enabled = true;
        // Example: tag "selected" gives enabled false, so the switch shows off and the request
        // sends enabled=false.
        if (imgSqmEnable.getTag().toString().equals("selected")) {
            enabled = false;
            switchSqmMode(false);
        } else {
            enabled = true;
            switchSqmMode(true);
        }

        // A fresh executor per toggle. Two quick toggles would send two independent requests, and
        // their completions may arrive in either order.
        ExecutorService executors_update = Executors.newSingleThreadExecutor();
        boolean finalEnabled = enabled;
        executors_update.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.applying_changes));
            }
        });
        // The value is copied into the task, so later switch changes do not alter this request.
        executors_update.submit(new UpdateSqmStatusTask(finalEnabled));
        executors_update.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        executors_update.shutdown();
    }

    /**
     * Sends the chosen SQM state with a PUT and handles the reply. On success it confirms and
     * updates the cached SQM data; on any failure it restores the switch to the opposite of what
     * was requested and alerts.
     */
    class UpdateSqmStatusTask implements Runnable {
        String strResponse = "";
        String api_command = "";
        String status = "";
        String message = "";
        boolean cancelTask = false;
        boolean enabled = false;

        public UpdateSqmStatusTask(boolean enabled) {
            this.enabled = enabled;
        }

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network screen calling a API for update SQM status ");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.sqm_settings);
                // The same URL is the key GetSqmDataTask caches under and that
                // UpdateSqmStatusInOfflineLocalDbTask edits.
                url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormData = new ArrayList<>();

                // The boolean goes into the form data as the enabled field.
                arrFormData.add(new FormDataModel("enabled", enabled));


                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(arrHeaders);
                helper.setParameters(arrFormData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                if (cancelTask) {
                    return;
                }
                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    Utilities.logI("Network screen update SQM status API response status : " + status + "   messge : " + message);

                    // Only an exact "ok" counts as success.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (enabled) {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sqm_mode_enabled_successfully));
                                } else {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sqm_mode_disabled_successfully));
                                }
                            }
                        });

                        // The cache is updated on its own thread, after the success alert has been
                        // posted.
                        ExecutorService executor_security = Executors.newSingleThreadExecutor();
                        executor_security.submit(new UpdateSqmStatusInOfflineLocalDbTask(enabled));
                        executor_security.shutdown();
                    } else {
                        // switchSqmMode(!enabled) undoes the optimistic change made in
                        // saveSqmStatusMode.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchSqmMode(!enabled);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply without status is treated like a timeout, with both an alert and a
                    // toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchSqmMode(!enabled);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.network_screen_update_sqm_status_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                // Exceptions also revert the switch, so the screen shows the state the server last
                // had.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchSqmMode(!enabled);
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
                Utilities.logI("Network screen calling to update SQM status API response timeout : " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Patches the cached SQM response after a confirmed change, setting data.enabled so later
     * offline loads show the new state without refetching.
     */
    class UpdateSqmStatusInOfflineLocalDbTask implements Runnable {
        String strResponse = "";
        boolean enabled = false;

        public UpdateSqmStatusInOfflineLocalDbTask(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            try {
                // Same key as GetSqmDataTask and GetSqmOfflineDataTask.
                String uniqueId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.sqm_settings) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Without a cached SQM row there is nothing to patch; the change is only logged,
                // and the next GetSqmDataTask will store the server's state.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    try {
                        JSONObject jobj = new JSONObject(strResponse);
                        String status = "";
                        if (jobj.has("status"))
                            status = jobj.getString("status");
                        if (status.equals("ok")) {
                            try {
                                if (jobj.has("data")) {
                                    // Only the enabled field is changed; the rest of the cached
                                    // JSON, status included, is written back unchanged under the
                                    // same key.
                                    jobj.getJSONObject("data").put("enabled", enabled);
                                    final JSONObject dataObj = jobj;
                                    ContentValues values = new ContentValues();
                                    values.put("unique_id", uniqueId);
                                    values.put("data", dataObj + "");
                                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        try {
                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        } finally {
                                            dbConnect.getWritableDatabase().endTransaction();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utilities.logE("Network screen SQM status into local database cursor count not greater then zero");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logE("Network screen SQM status into local database catch " + ex.getLocalizedMessage());
            }
        }
    }


    /**
     * Reads the cached feature list for this device on the calling thread, which is the UI thread
     * in init, and turns features on. Entries with enabled false change nothing, so the layout
     * defaults stay. With no cached list it only starts GetCompatibleFeaturesListTask in the
     * background, and the screen keeps its defaults for this creation.
     */
    void checkFeaturesList() {
        try {
            // Unlike the other cache keys, there is no "/" between the feature_list string and the
            // device id; the key must match the one under which the feature list was stored.
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);

            // Reading the database here blocks the UI thread for the length of the query.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                try {
                    JSONObject jobj = new JSONObject(strResponse);
                    // getString throws if status is missing; the inner catch logs it and no
                    // feature is applied.
                    String status = jobj.getString("status");
                    Utilities.logI("checkFeaturesList NetworkFragment restart_network,security_warnings strResponse status : " + status);
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = jobj.getJSONArray("data");
                        // Entries are independent. Later ones can only turn more things on, and an
                        // exception on one entry stops all that follow it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String feature_id;
                            JSONObject object = jsonArray.getJSONObject(i);
                            feature_id = object.getString("feature_id");
                            boolean enabled = object.getBoolean("enabled");
                            // restart_network shows the restart link.
                            if (feature_id.equals("restart_network")) {
                                Utilities.logI("checkFeaturesList NetworkFragment restart_network enabled : " + enabled);
                                if (enabled) {
                                    lblRestartNetwork.setVisibility(View.VISIBLE);
                                }
                            } else if (feature_id.equals("security_warnings")) {
                                Utilities.logI("checkFeaturesList NetworkFragment security_warnings enabled : " + enabled);
                                // security_warnings swaps the connected-devices safety card for
                                // the security warnings card, which init checks straight
                                // afterwards.
                                if (enabled) {
                                    card_connected_devices_safety.setVisibility(View.GONE);
                                    card_security_warnings.setVisibility(View.VISIBLE);
                                }
                            } else if (feature_id.equals("priority_devices_multiple")) {
                                Utilities.logI("checkFeaturesList NetworkFragment priority_devices_multiple enabled : " + enabled);
                                // priority_devices_multiple only sets the flag that OnClick reads
                                // later.
                                if (enabled) {
                                    isMultiDevicePrioritizeEnabled = true;
                                }
                            } else if (feature_id.equals("sqm_feature")) {
                                Utilities.logI("checkFeaturesList NetworkFragment sqm_feature enabled : " + enabled);
                                // sqm_feature shows the SQM card, which lets init load its state.
                                if (enabled) {
                                    cardViewSqm.setVisibility(View.VISIBLE);
                                }
                            } else if (feature_id.equals("2.4_channel_selection")) {
                                // 2.4_channel_selection sets the flag that showDeviceList passes
                                // to the adapter when it first creates it.
                                if (enabled) {
                                    is_2_4_channel_selection = true;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utilities.logErrors("checkFeaturesList NetworkFragment : " + ex.getLocalizedMessage());
                }

            } else {
                Utilities.logI("checkFeaturesList NetworkFragment restart_network,security_warnings DB length " + cursor.getCount());
                cursor.close();
                Utilities.logErrors("checkFeaturesList NetworkFragment calling feature list API, DB is 0 ");
                // The task receives the activity; nothing here waits for its result or applies it.
                ExecutorService executorFeatureList = Executors.newSingleThreadExecutor();
                executorFeatureList.submit(new GetCompatibleFeaturesListTask(thisActivity));
                executorFeatureList.shutdown();
            }
        } catch (Exception ex) {
            Utilities.logErrors("checkFeaturesList NetworkFragment 2 : " + ex.getLocalizedMessage());
        }
    }


    /**
     * Shows the cached security-state response, stored by GetListOfSecurityWarnings under the same
     * key, before any server call. If nothing is cached, the rows keep their layout state.
     */
    class GetSecurityWarningsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network screen : Loading security warnings data offline");
                // Key shape: API_SERVER_URL + network_security_state + "/" + device id.
                String uniqueId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_security_state) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                    if (cancelTask) {
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is rendered; fromOffline true only changes the log
                // line in processUpdateSecurityWarningsJson.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processUpdateSecurityWarningsJson(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the security-state counts, renders them, and caches "ok" responses. It runs from
     * init on a first creation and whenever a "SecurityWarningsReceiver" broadcast arrives while
     * the card is visible.
     */
    class GetListOfSecurityWarnings implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network screen calling a API for get Security Warnings ");
                // Sends only the bearer token and device id headers, with 15-second timeouts.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.network_security_state);
                url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormData = new ArrayList<>();

                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(arrHeaders);
                helper.setParameters(arrFormData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                // Rendering comes before the status check; processUpdateSecurityWarningsJson
                // ignores responses whose status is not "ok".
                processUpdateSecurityWarningsJson(strResponse, false);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    Utilities.logI("Network Security Warnings API response status : " + status + "   messge : " + message);

                    // Only exact "ok" responses are cached, replacing the previous copy under the
                    // request URL.
                    if (status.equals("ok")) {
                        ContentValues values = new ContentValues();
                        values.put("unique_id", url);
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
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Server-reported errors get an alert, a reply without status only gets a
                        // toast, and exceptions below are only logged, so a failed background
                        // reload stays silent.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.network_security_warnings_update_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                Utilities.logI("Network calling to get Security Warnings API response timeout : " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Applies the four security counts to their rows on the UI thread. A count other than -1 and 0
     * makes a row active: grey text, the detected label, a visible arrow and clickable. Otherwise
     * the row is shown disabled with its "not detected" label.
     */
    private void processUpdateSecurityWarningsJson(final String strResponse, final boolean fromOffline) {
        String status = "";
        try {
            JSONObject jobj = new JSONObject(strResponse);
            if (jobj.has("status")) {
                status = jobj.getString("status");
            }
            Utilities.logI("Loading security warnings data in network screen status : " + status + "  isOffline : " + fromOffline);
            if (status.equalsIgnoreCase("ok")) {
                if (jobj.has("data")) {
                    // data must be present; without it nothing changes and no error is logged.
                    final JSONObject dataObj = jobj.getJSONObject("data");
                    Utilities.logD("Loading Network screen security warnings data updating on UI ");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The counts are read in order; if one key is missing or not an int,
                            // it and the keys after it keep their previous values, -1 at first.
                            try {
                                openPorts = dataObj.getInt("open_ports");
                                portScan = dataObj.getInt("port_scan_detection");
                                anomalyDetection = dataObj.getInt("anomaly_detection");
                                weakPsw = dataObj.getInt("weak_password");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Example: open_ports 3 gives the open_ports text and a clickable row;
                            // open_ports 0 gives the open_port text, the disabled_bedtime color,
                            // an INVISIBLE arrow that still takes its space, and the not-detected
                            // label.
                            if (openPorts != -1 && openPorts != 0) {
                                lblOpenPorts.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                                rlOpenPorts.setClickable(true);
                                lblOpenPorts.setText(thisActivity.getResources().getString(R.string.open_ports));
                                lblArrowOpenPort.setVisibility(View.VISIBLE);
                                lblOpenPort_not_detected.setVisibility(View.GONE);

                            } else {
                                lblOpenPorts.setText(thisActivity.getResources().getString(R.string.open_port));
                                lblOpenPorts.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
                                rlOpenPorts.setClickable(false);
                                lblArrowOpenPort.setVisibility(View.INVISIBLE);
                                lblOpenPort_not_detected.setVisibility(View.VISIBLE);
                            }

                            // Port scan detection follows the same rule, switching between
                            // port_scan_detection and port_scan texts.
                            if (portScan != -1 && portScan != 0) {
                                lblPortScanDetection.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                                lblPortScanDetection.setText(thisActivity.getResources().getString(R.string.port_scan_detection));

                                rlPortScanDetection.setClickable(true);
                                lblArrowPortScan.setVisibility(View.VISIBLE);
                                lblPortScanDetection_not_detected.setVisibility(View.GONE);

                            } else {
                                lblPortScanDetection.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
                                lblPortScanDetection.setText(thisActivity.getResources().getString(R.string.port_scan));

                                rlPortScanDetection.setClickable(false);
                                lblArrowPortScan.setVisibility(View.INVISIBLE);
                                lblPortScanDetection_not_detected.setVisibility(View.VISIBLE);
                            }
                            // Anomaly detection follows the same rule with the anomaly_detection
                            // and anomaly texts.
                            if (anomalyDetection != -1 && anomalyDetection != 0) {
                                lblAnomalyDetection.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                                lblAnomalyDetection.setText(thisActivity.getResources().getString(R.string.anomaly_detection));
                                rlAnomalyDetection.setClickable(true);
                                lblArrowAnomaly.setVisibility(View.VISIBLE);
                                lblAnomalyDetection_not_detected.setVisibility(View.GONE);

                            } else {
                                lblAnomalyDetection.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
                                lblAnomalyDetection.setText(thisActivity.getResources().getString(R.string.anomaly));
                                rlAnomalyDetection.setClickable(false);
                                lblArrowAnomaly.setVisibility(View.INVISIBLE);
                                lblAnomalyDetection_not_detected.setVisibility(View.VISIBLE);
                            }

                            // Weak password detection follows the same rule with the
                            // weak_password_detection and weak_password texts.
                            if (weakPsw != -1 && weakPsw != 0) {
                                lblWeakPswDetection.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
                                lblWeakPswDetection.setText(thisActivity.getResources().getString(R.string.weak_password_detection));

                                rlWeakPswDetection.setClickable(true);
                                lblArrowWeakPsw.setVisibility(View.VISIBLE);
                                lblWeakPswDetection_not_detected.setVisibility(View.GONE);

                            } else {
                                lblWeakPswDetection.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
                                lblWeakPswDetection.setText(thisActivity.getResources().getString(R.string.weak_password));
                                rlWeakPswDetection.setClickable(false);
                                lblArrowWeakPsw.setVisibility(View.INVISIBLE);
                                lblWeakPswDetection_not_detected.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else {
                Utilities.logErrors("network screen : trying to get securiry warnings else : " + jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("network screen get security warnings catch : " + e.getLocalizedMessage());
        }
    }


    /**
     * Fetches the current SQM state, renders it, and caches "ok" responses under the request URL
     * for GetSqmOfflineDataTask and UpdateSqmStatusInOfflineLocalDbTask.
     */
    class GetSqmDataTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network screen calling a API for get SQM status ");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.sqm_settings);
                // Same URL as the PUT in UpdateSqmStatusTask; only the method differs.
                url = url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> arrFormData = new ArrayList<>();

                ArrayList<FormDataModel> arrHeaders = new ArrayList<>();
                arrHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                arrHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(arrHeaders);
                helper.setParameters(arrFormData);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                // Rendering comes first; processUpdateSqmJson skips non-ok responses and yields to
                // a toggle the user has already confirmed.
                processUpdateSqmJson(strResponse, false);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }
                    Utilities.logI("Network screen get SQM status API response status : " + status + "   messge : " + message);

                    // As with the security state, only exact "ok" responses are cached; a reply
                    // without status only gets a toast, and exceptions are only logged.
                    if (status.equals("ok")) {
                        ContentValues values = new ContentValues();
                        values.put("unique_id", url);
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
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.network_get_sqm_status_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                Utilities.logI("Network calling to get SQM status API response timeout : " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the cached SQM state before the server reply. It is queued ahead of GetSqmDataTask on
     * the same executor, so it always finishes first.
     */
    class GetSqmOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Network screen : Loading SQM data offline");
                // Key shape: API_SERVER_URL + sqm_settings + "/" + device id, shared with the
                // fetch and update tasks.
                String uniqueId = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.sqm_settings) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueId});
                    if (cancelTask) {
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // If nothing is cached the switch keeps its layout state until the server reply
                // arrives.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processUpdateSqmJson(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies an SQM response to the switch. It requires status "ok" (any case), a data object and
     * a boolean enabled field, and does nothing once the user has toggled SQM on this instance.
     */
    private void processUpdateSqmJson(final String strResponse, final boolean fromOffline) {
        String status = "";
        try {
            JSONObject jobj = new JSONObject(strResponse);
            if (jobj.has("status")) {
                status = jobj.getString("status");
            }
            Utilities.logI("Loading SQM data in network screen status : " + status + "  isOffline : " + fromOffline);
            if (status.equalsIgnoreCase("ok")) {
                if (jobj.has("data")) {
                    final JSONObject dataObj = jobj.getJSONObject("data");
                    // getBoolean throws if enabled is missing or not a boolean; the catch logs it
                    // and the switch is left alone.
                    final boolean isEnabled = dataObj.getBoolean("enabled");
                    Utilities.logD("Loading Network screen SQM data updating on UI & isEnabled " + isEnabled);
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread when the update runs, not when the response
                            // arrived, so a toggle confirmed in between still wins.
                            if (!isSqmStatusChanged) {
                                switchSqmMode(isEnabled);
                            }

                        }
                    });
                }
            } else {
                Utilities.logErrors("network screen : trying to get SQM else : " + jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("network screen get SQM catch : " + e.getLocalizedMessage());
        }
    }

    /**
     * Sets both the icon and the tag; the tag is the only state OnClick and saveSqmStatusMode read
     * to decide the next toggle direction.
     */
    void switchSqmMode(boolean b) {
        if (b) {
            imgSqmEnable.setImageResource(R.drawable.on);
            // "selected" means on and "not_selected" means off; other code compares against
            // "selected" only.
            imgSqmEnable.setTag("selected");
        } else {
            imgSqmEnable.setImageResource(R.drawable.off);
            imgSqmEnable.setTag("not_selected");
        }
    }

}
