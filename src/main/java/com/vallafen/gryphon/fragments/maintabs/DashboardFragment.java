/*
 * Drives the home dashboard screen: device counts in a pie chart and tiles, a rotating info panel
 * of pause, bedtime and homework states, subscription and malware status, and a pause/resume
 * control that posts with scope "all". Data arrives in two passes: cached JSON in tbl_OfflineCache
 * is rendered first, then background Runnables fetch fresh JSON over HTTP, pass it to the same
 * process methods with offline set to false, and write the response back to the cache. Background
 * work runs on short-lived single-thread executors, so tasks submitted to one executor run in the
 * order submitted, while view changes are posted with runOnUiThread. Flags in
 * ApplicationPreferences, timers for delayed-pause countdowns and broadcast receivers registered
 * in onResume tie the flow together; the timers and the malware receiver are released in
 * onDestroyView and the other receivers in onPause.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.home.DashboardBean;
import com.vallafen.gryphon.datamodels.home.DashboardInfoBean;
import com.vallafen.gryphon.datamodels.users.AppOnOffBean;
import com.vallafen.gryphon.fragments.dashboard_details.DeviceListFragment;
import com.vallafen.gryphon.fragments.dashboard_details.MalwareCountFragment;
import com.vallafen.gryphon.fragments.settings_details.SubscriptionPlansFragment;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.GetDeviceSubscriptionDetailsFromDashBoardTask;
import com.vallafen.gryphon.tasks.GetFirmWareUpdateStatusTask;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
import com.vallafen.gryphon.tasks.GetHomeboundClientsListTask;
import com.vallafen.gryphon.tasks.GetIgmpSnoopingTask;
import com.vallafen.gryphon.tasks.GetMACAddressWhiteListingTask;
import com.vallafen.gryphon.tasks.GetPromotionorDiscountTask;
import com.vallafen.gryphon.tasks.GetStealthModeTask;
import com.vallafen.gryphon.tasks.GetTimeZoneTask;
import com.vallafen.gryphon.tasks.GetWifiSetttingsTask;
import com.vallafen.gryphon.tasks.UpdateDeviceTokenTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.InterceptableScrollView;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.piechart.animation.Easing;
import com.vallafen.gryphon.ui.piechart.charts.PieChart;
import com.vallafen.gryphon.ui.piechart.data.Entry;
import com.vallafen.gryphon.ui.piechart.data.PieData;
import com.vallafen.gryphon.ui.piechart.data.PieDataSet;
import com.vallafen.gryphon.ui.piechart.data.PieEntry;
import com.vallafen.gryphon.ui.piechart.highlight.Highlight;
import com.vallafen.gryphon.ui.piechart.listener.OnChartValueSelectedListener;
import com.vallafen.gryphon.ui.piechart.utils.MPPointF;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DelayedPauseService;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.MyJobService;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Expects the host activity to be a HomeActivity: it casts getActivity() to read dbConnect, show
 * the bottom bar, select a bottom bar tab and open the offline screen.
 */
public class DashboardFragment extends Fragment {

    @BindView(R.id.lblDashboardLoading)
    TextView lblDashboardLoading;
    @BindView(R.id.lblNoInfoDashboard)
    TextView lblNoInfoDashboard;
    @BindView(R.id.llNoInfoDashboard)
    LinearLayout llNoInfoDashboard;
    @BindView(R.id.isvDashboard)
    InterceptableScrollView isvDashboard;

    @BindView(R.id.rlManagedDevices)
    RelativeLayout rlManagedDevices;
    @BindView(R.id.rlUnManagedDevices)
    RelativeLayout rlUnManagedDevices;
    @BindView(R.id.rlThings)
    RelativeLayout rlThings;
    @BindView(R.id.rlMediaDevices)
    RelativeLayout rlMediaDevices;

    @BindView(R.id.lblManagedDevicesCount)
    TextView lblManagedDevicesCount;
    @BindView(R.id.lblUnManagedDevicesCount)
    TextView lblUnManagedDevicesCount;
    @BindView(R.id.lblThingsCount)
    TextView lblThingsCount;
    @BindView(R.id.lblMediaDevicesCount)
    TextView lblMediaDevicesCount;

    @BindView(R.id.imgUnManagedDevices)
    ImageView imgUnManagedDevices;

    @BindView(R.id.lblManagedDevices)
    TextView lblManagedDevices;
    @BindView(R.id.lblUnManagedDevices)
    TextView lblUnManagedDevices;
    @BindView(R.id.lblThings)
    TextView lblThings;
    @BindView(R.id.lblMediaDevices)
    TextView lblMediaDevices;

    /**
     * The pause control keeps its state in view tags rather than fields: rytPauseUnpause holds
     * "active", "inactive" or "inprogress", and lblPauseUnpause holds "delayed_pause" or an empty
     * string; the click handler and the response handlers read and write these tags.
     */
    @BindView(R.id.imgPauseUnpause)
    ImageView imgPauseUnpause;
    @BindView(R.id.rytPauseUnpause)
    RelativeLayout rytPauseUnpause;
    @BindView(R.id.lblPauseUnpause)
    TextView lblPauseUnpause;

    @BindView(R.id.imgIntrusionAlert)
    ImageView imgIntrusionAlert;

    @BindView(R.id.lblMalwareCount)
    TextView lblMalwareCount;
    @BindView(R.id.llMalwareCount)
    LinearLayout llMalwareCount;
    @BindView(R.id.imgSubscriptionStatus)
    ImageView imgSubscriptionStatus;
    @BindView(R.id.gifSubscriptionStatus)
    GifImageView gifSubscriptionStatus;
    @BindView(R.id.lblHeader)
    TextView lblHeader;

    @BindView(R.id.vfInfoDashboard)
    ViewFlipper vfInfoDashboard;

    /**
     * Kept across view recreations: onCreateView inflates only while this is null and returns the
     * same View after that.
     */
    View rootView;
    /**
     * Captured in onCreateView and used by every background task in this class to reach resources,
     * preferences and the UI thread.
     */
    Activity thisActivity;
    Resources res;
    private Unbinder unbinder;
    PieChart pcDashboard;
    Typeface font_avenir_next_regular;
    /**
     * Database helper taken from HomeActivity. The pattern below wraps a rawQuery in
     * beginTransaction, setTransactionSuccessful and endTransaction on the writable database, and
     * reads the cursor after the transaction has ended.
     */
    DatabaseConnection dbConnect;
    PushNotificationReceiver pushNotificationReceiver;
    MalwareNotificationReceived malwareNotificationReceived;
    DelayedPauseReceiver delayedPauseReceiver;

    /**
     * One DashboardTask instance is created in init and reused by init, the retries in
     * RetyrAndShowOffline and both broadcast receivers, so its cancel flag and strResponse are
     * shared between those runs.
     */
    DashboardTask dashboardTask;
    DashboardOfflineDataTask dashboardOfflineDataTask;

    DashboardInfoPanelFetchTask dashboardInfoPanelFetchTask;
    DashboardInfoPanelFetchOfflineDataTask dashboardInfoPanelFetchOfflineDataTask;

    /**
     * Rebuilt by processDashBoardInfoJson and turned into flipper rows by the runnable it posts;
     * both sides lock on the fragment, so the list and the views are built from the same contents.
     */
    ArrayList<DashboardInfoBean> lstDashboardInfoBeen = new ArrayList<DashboardInfoBean>();
    HashSet<String> hsUserNames = new HashSet<>();

    /**
     * Consecutive dashboard request failures counted by RetyrAndShowOffline; DashboardTask resets
     * it to 0 on an ok response and RetyrAndShowOffline resets it after showing the timeout alert.
     */
    int disconnected = 0;
    /**
     * Retry counters for GetAdminTask and SetAdminMac; each allows two extra attempts per chain
     * before going back to zero.
     */
    int getAdminMACFail = 0;
    int setAdminMACFail = 0;
    /**
     * MAC address that SetAdminMac sends; it is first set from Utilities.getMacAddr and replaced
     * by the mac field of an ok get_admin_mac response.
     */
    String admin_mac = "";
    boolean pauseInprogress = false;
    /**
     * Set to true by checkFeaturesList when the cached feature list has igmp_snooping enabled, and
     * never set back to false; callGetAppsListOneTime reads it to decide whether to queue
     * GetIgmpSnoopingTask.
     */
    boolean is_igmp_snooping = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up context fields, reuses or inflates the layout, binds views, colours the system bars
     * and hands off to init, which starts all data loading.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // These must be assigned before init runs, because init and every task it queues read
        // thisActivity, res and dbConnect.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        font_avenir_next_regular = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");
        // When the fragment comes back from the back stack the earlier view is returned with its
        // chart and labels; ButterKnife is still bound again below, so the annotated fields refer
        // to this view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // Bar colours are applied only on API 23 and above; setStatusBarColor needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on the window to have an effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }


    /**
     * Wires click handlers, restores the delayed-pause icon, reads the cached feature flags and
     * router name on the calling thread, then queues background work. Network fetches run only
     * when Utilities.haveInternet is true. The cached subscription display, the delayed-pause job
     * or service, the one-second countdown timer and the storage permission request run with or
     * without a connection.
     */
    void init(View view) {
        rytPauseUnpause.setOnClickListener(new OnClick());
        imgSubscriptionStatus.setOnClickListener(new OnClick());
        gifSubscriptionStatus.setOnClickListener(new OnClick());
        llMalwareCount.setOnClickListener(new OnClick());
        // Restores the timer icon and "delayed_pause" tag when a delayed pause saved in
        // preferences is still in the future, before any data arrives.
        showDelayedPause();
        // Runs on the calling thread, so is_igmp_snooping is already settled by the time
        // callGetAppsListOneTime reads it further down.
        checkFeaturesList();
        // getRouterName sets lblHeader directly, which is valid here because init is reached from
        // onCreateView on the UI thread.
        getRouterName();
        // The task objects are created before any executor or receiver can use them; onResume, the
        // retry path and the receivers submit these same fields.
        dashboardInfoPanelFetchTask = new DashboardInfoPanelFetchTask();
        dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
        dashboardOfflineDataTask = new DashboardOfflineDataTask();
        dashboardTask = new DashboardTask();
        // This first intrusion check reads whatever tbl_DevicesList already holds, so the alert
        // icon can appear even without a connection.
        ExecutorService executorChecking = Executors.newSingleThreadExecutor();
        executorChecking.submit(new Runnable() {
            @Override
            public void run() {
                checkForIntrusions();
            }
        });
        // shutdown stops new submissions but lets the queued task run; the executor's thread ends
        // once its queue is drained.
        executorChecking.shutdown();
        if (Utilities.haveInternet(thisActivity)) {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // When the preference allows it the device list is refreshed first; a single-thread
            // executor runs tasks in submission order, so the second intrusion check starts only
            // after DevicesListDbInsertTask.run returns.
            if (ApplicationPreferences.getDevicesListDbInsertTask(thisActivity)) {
                executorService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    checkForIntrusions();
                }
            });
            executorService.submit(new GetHomeboundClientsListTask(thisActivity, dbConnect));
            executorService.shutdown();
            try {
                // Counts cached users and fetches the user list once when tbl_UserList is empty.
                // Any exception here is swallowed and the fetch is skipped.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select count() from tbl_UserList", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                cursor.moveToNext();
                // SQLite names an unaliased aggregate column after its expression text, which is
                // why the column is looked up as "count()".
                int total_count = cursor.getInt(cursor.getColumnIndex("count()"));
                cursor.close();
                if (total_count <= 0 ){
                    ExecutorService executorServiceOne = Executors.newSingleThreadExecutor();
                    executorServiceOne.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    executorServiceOne.shutdown();
                }
            }catch (Exception e){

            }
            ExecutorService executorService1 = Executors.newSingleThreadExecutor();
            // The preference works as a gate: it is cleared before the task is queued, and
            // DashboardTask sets it back to true when the request is cancelled, returns, or
            // RetyrAndShowOffline gives up, so a repeated init while a request is pending does not
            // queue another.
            if (ApplicationPreferences.getDashBoardApi(thisActivity)) {
                ApplicationPreferences.setDashBoardApi(thisActivity, false);
                executorService1.submit(dashboardTask);
            }
            // Same gate for the info panel; DashboardInfoPanelFetchTask sets it back to true once
            // the response parses as JSON or the request throws.
            if (ApplicationPreferences.getDashBoardInfoApi(thisActivity)) {
                ApplicationPreferences.setDashBoardInfoApi(thisActivity, false);
                executorService1.submit(dashboardInfoPanelFetchTask);
            }
            executorService1.shutdown();
            // Does nothing unless the admin preference is true; SetAdminMac clears it after a
            // successful upload.
            callAdmiAPI();

            if (ApplicationPreferences.getDashBoardUpdateApi(thisActivity)){
                ApplicationPreferences.setDashBoardUpdateApi(thisActivity, false);
            }
            // An empty stored default app list means the one-time batch has not completed;
            // processAPICALLAppOnOffData stores at least "[]" after a successful fetch, which
            // stops later calls.
            if (ApplicationPreferences.getDefaultAppListRequestApi(thisActivity).length() == 0) {
                callGetAppsListOneTime();
            }
        }

        // Shows the cached malware count and subscription shield even when there is no connection.
        ExecutorService executorService2 = Executors.newSingleThreadExecutor();
        executorService2.submit(new GetSubscriptionDetailsOffline());
        executorService2.shutdown();

        // API 21 and above schedule a JobScheduler job for the delayed pause; older versions start
        // DelayedPauseService unless it is already listed as running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob();
        }else {
            try {
                boolean isServiceRunning = isMyServiceRunning(DelayedPauseService.class);
                Utilities.logI("Dashboard isServiceRunning : "+isServiceRunning);
                if (!isServiceRunning) {
                    Intent service = new Intent(getActivity(), DelayedPauseService.class);
                    thisActivity.startService(service);
                }
            }catch (Exception e){

            }
        }

        // Calls showDelayedPause every second starting one second from now; delayedPause restarts
        // this timer, and showDelayedPause, the cancel button and onDestroyView cancel it.
        try {
            mTimer = new Timer();
            mTimer.schedule(Utilities.wrapTimerTask(timerTask), 1000, 1000);
        } catch (Exception e) {
        }

        // On API 23 and above, asks for external storage write access when it has not been granted
        // yet.
        if (ContextCompat.checkSelfPermission(GryphonApplication.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    /**
     * Called from init on the UI thread and from timerTask on the timer thread, so both branches
     * post their view changes with runOnUiThread. The stored time is in epoch seconds and is
     * compared with the current time in milliseconds divided by 1000. While it lies in the future
     * the label tag becomes "delayed_pause" and the icon a timer; once it has passed the tag is
     * cleared and mTimer cancelled, which ends the ticking. A stored value of 0 or less changes
     * nothing.
     */
    void showDelayedPause(){
        long delayedPause = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        if (delayedPause > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            // Example: a stored 1000 with the clock at 999 s keeps the timer icon; at 1000 s the
            // else branch clears the tag and stops mTimer.
            if (currentTime < delayedPause) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblPauseUnpause.setTag("delayed_pause");
                        imgPauseUnpause.setImageResource(R.drawable.timer);
                    }
                });
            }else {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lblPauseUnpause.setTag("");
                            mTimer.cancel();
                        }catch (Exception e){

                        }
                    }
                });
            }
        }
    }

    /**
     * Re-enables the shared dashboard task, registers receivers and renders the cached dashboard
     * and info panel each time the fragment becomes visible. The malware receiver is registered
     * only while its field is null, because it stays registered until onDestroyView; the push and
     * delayed-pause receivers are created anew on every resume and removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dashboardTask != null) {
            // Clears the cancel flag set in onPause so the reused task may issue requests again.
            dashboardTask.setCancel(false);
        }
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }
        try {
            if (malwareNotificationReceived == null) {
                malwareNotificationReceived = new MalwareNotificationReceived();
                thisActivity.registerReceiver(malwareNotificationReceived, new IntentFilter("MalwareCount." + "PushNotificationReceived"));
            }
        }catch (Exception e){

        }
        pushNotificationReceiver = new PushNotificationReceiver();
        thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("DashboardFragment." + "PushNotificationReceived"));
        try {
            delayedPauseReceiver = new DelayedPauseReceiver();
            thisActivity.registerReceiver(delayedPauseReceiver, new IntentFilter("DashboardFragment." + "DelayedPause"));
        }catch (Exception e){

        }
        // New offline task objects are created so that the cancel flag onPause set on the previous
        // instances does not stop this load.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        dashboardOfflineDataTask = new DashboardOfflineDataTask();
        executorService.submit(dashboardOfflineDataTask);
        executorService.shutdown();
        ExecutorService executorService1 = Executors.newSingleThreadExecutor();
        dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
        executorService1.submit(dashboardInfoPanelFetchOfflineDataTask);
        executorService1.shutdown();
    }


    /**
     * Flips the control between its two settled states: "active" becomes "inactive" with the play
     * icon, resume text and blinking; any other tag becomes "active" with the pause icon and
     * blinking stopped. Callers that want a specific end state set the opposite tag first, as
     * PauseUnPauseUserTask does; a tag of "inprogress" is handled like "inactive" and ends as
     * "active". It touches views, so it must run on the UI thread.
     */
    void switchPauseUnpause() {
        if (rytPauseUnpause.getTag().toString().equals("active")) {
            rytPauseUnpause.setTag("inactive");
            imgPauseUnpause.setImageResource(R.drawable.play);
            lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
            lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.resume));
            Utilities.blinkView(imgPauseUnpause);
            Utilities.blinkView(lblPauseUnpause);
        } else {
            rytPauseUnpause.setTag("active");
            imgPauseUnpause.setImageResource(R.drawable.pause);
            lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
            lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.pause));
            imgPauseUnpause.clearAnimation();
            lblPauseUnpause.clearAnimation();
            Utilities.blinkViewStop(imgPauseUnpause);
            Utilities.blinkViewStop(lblPauseUnpause);
        }
    }

    /**
     * Configures the donut chart and feeds it either the real counts or a fixed all-unmanaged
     * bean. The local media_devices is replaced by total_devices whenever managed, unmanaged or
     * things is not "0", so real data is drawn when any category is non-zero or media alone is
     * non-empty and non-zero. Otherwise a bean with unmanaged 100 of total 100 and the rest 0 is
     * drawn as one full slice. Example: all counts "0" gives the full unmanaged slice; managed "2"
     * with total "2" draws the real data.
     */
    void initPieChart(DashboardBean dashboardBean, boolean offline) {
        pcDashboard = (PieChart) rootView.findViewById(R.id.pcDashboard);
        pcDashboard.setUsePercentValues(false);
        pcDashboard.getDescription().setEnabled(false);
        pcDashboard.setExtraOffsets(5, 10, 5, 5);

        pcDashboard.setDragDecelerationFrictionCoef(0.95f);

        pcDashboard.setDrawHoleEnabled(true);
        pcDashboard.setHoleColor(Color.TRANSPARENT);
        pcDashboard.setDrawEntryLabels(false);
        pcDashboard.setTransparentCircleColor(Color.TRANSPARENT);
        pcDashboard.setTransparentCircleAlpha(110);

        pcDashboard.setHoleRadius(77f);
        pcDashboard.setTransparentCircleRadius(61f);

        pcDashboard.setDrawCenterText(false);

        pcDashboard.setRotationAngle(0);
        pcDashboard.setRotationEnabled(false);
        // Rotation and tap highlighting are off, so the chart is display-only and the selection
        // listener below only receives programmatic selections.
        pcDashboard.setHighlightPerTapEnabled(false);

        // add a selection listener
        pcDashboard.setOnChartValueSelectedListener(new OnChartChanged());


        String connected_things = dashboardBean.connected_things;
        String media_devices = dashboardBean.media_devices;
        String managed_devices = dashboardBean.managed_devices;
        String unmanged_devices = dashboardBean.unmanged_devices;
        String total_devices = dashboardBean.total_devices;
        if(!managed_devices.equals("0") || !unmanged_devices.equals("0") || !connected_things.equals("0")){
            media_devices = total_devices;
        }
        if (dashboardBean != null && (!media_devices.equals("") && !media_devices.equals("0"))) {
            setPieChartData(dashboardBean);
        } else {
            DashboardBean dashBoard = new DashboardBean();
            dashBoard.media_devices = "0";
            dashBoard.connected_things = "0";
            dashBoard.managed_devices = "0";
            dashBoard.unmanged_devices = "100";
            dashBoard.total_devices = "100";
            setPieChartData(dashBoard);
        }

        // Only renders from the cache animate; a later network render replaces the data without
        // animation.
        if (offline) {
            pcDashboard.animateY(1000, Easing.EasingOption.EaseInOutQuad);
        }
        // entry label styling
        pcDashboard.getLegend().setEnabled(false);
        pcDashboard.setEntryLabelColor(Color.WHITE);
        pcDashboard.setEntryLabelTypeface(font_avenir_next_regular);
        pcDashboard.setEntryLabelTextSize(res.getDimension(R.dimen._4dp));
    }

    /**
     * Turns the string counts into percentages of total_devices, one PieEntry per category in a
     * fixed order: things, media, managed, unmanaged, matching the colour list built below. When
     * managed, unmanaged and things are all "0" the divisor becomes media_devices, so media alone
     * fills the chart. Example: total "10", things "2", media "3", managed "4", unmanaged "1"
     * gives 20, 30, 40 and 10. An empty count makes Float.parseFloat throw NumberFormatException;
     * a total of "0" gives NaN or Infinity, since float division does not throw.
     */
    private void setPieChartData(DashboardBean dashboardBean) {
        String[] PIE_CHART_STRINGS = {"Managed Devices", "Unmanaged Devices", "Things", "TV & Entertainment"};
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        String connected_things = dashboardBean.connected_things;
        String media_devices = dashboardBean.media_devices;
        String managed_devices = dashboardBean.managed_devices;
        String unmanged_devices = dashboardBean.unmanged_devices;
        String total_devices = dashboardBean.total_devices;
        if(managed_devices.equals("0") &&  unmanged_devices.equals("0") && connected_things.equals("0")){
            total_devices = media_devices;
        }
        float parts_1 = (Float.parseFloat(connected_things) / Float.parseFloat(total_devices)) * 100;
        float parts_2 = (Float.parseFloat(media_devices) / Float.parseFloat(total_devices)) * 100;
        float parts_3 = (Float.parseFloat(managed_devices) / Float.parseFloat(total_devices)) * 100;
        float parts_4 = (Float.parseFloat(unmanged_devices) / Float.parseFloat(total_devices)) * 100;

        // Each entry carries a ColorDrawable of the same colour as its slice, added in the same
        // order as the colours list.
        PieEntry pieEntry1 = new PieEntry(parts_1, PIE_CHART_STRINGS[2], new ColorDrawable(Utilities.getColor(thisActivity, R.color.piechart_green)));
        entries.add(pieEntry1);
        PieEntry pieEntry2 = new PieEntry(parts_2, PIE_CHART_STRINGS[3], new ColorDrawable(Utilities.getColor(thisActivity, R.color.piechart_blue)));
        entries.add(pieEntry2);
        PieEntry pieEntry3 = new PieEntry(parts_3, PIE_CHART_STRINGS[0], new ColorDrawable(Utilities.getColor(thisActivity, R.color.gryphon_orange)));
        entries.add(pieEntry3);
        PieEntry pieEntry4 = new PieEntry(parts_4, PIE_CHART_STRINGS[1], new ColorDrawable(Utilities.getColor(thisActivity, R.color.piechart_yellow)));
        entries.add(pieEntry4);

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setSliceSpace(res.getDimension(R.dimen._1dp));
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(res.getDimension(R.dimen._2dp));

        // The colour order must stay aligned with the entry order above, or slices and icons will
        // show different colours.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Utilities.getColor(thisActivity, R.color.piechart_green));
        colors.add(Utilities.getColor(thisActivity, R.color.piechart_blue));
        colors.add(Utilities.getColor(thisActivity, R.color.gryphon_orange));
        colors.add(Utilities.getColor(thisActivity, R.color.piechart_yellow));
        pieDataSet.setColors(colors);

        //sets the data to the chart
        PieData pieData = new PieData(pieDataSet);
        // Transparent value text hides the slice numbers, and setDrawEntryLabels(false) in
        // initPieChart already hides the category names.
        pieData.setValueTextColor(Color.TRANSPARENT);
        pcDashboard.setData(pieData);

        // undo all highlights
        pcDashboard.highlightValues(null);
        //invalidating the chart
        pcDashboard.invalidate();
    }

    /**
     * Cancel flags only act at the checkpoints inside the tasks: DashboardTask checks before
     * sending, so a request already in flight still completes and updates the UI. Unregistering a
     * receiver that is not registered throws, which the catch absorbs.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dashboardTask != null) {
            dashboardTask.setCancel(true);
        }
        if (dashboardOfflineDataTask != null) {
            dashboardOfflineDataTask.setCancel(true);
        }
        try {
            if (pushNotificationReceiver != null) {
                thisActivity.unregisterReceiver(pushNotificationReceiver);
            }
            if (delayedPauseReceiver != null) {
                thisActivity.unregisterReceiver(delayedPauseReceiver);
            }
        }catch (Exception e) {

        }
    }

    /**
     * Stops both timers, unregisters the malware receiver and nulls it so the next onResume
     * registers a new one, and dismisses an open delayed-pause dialog. Each step has its own try,
     * so a failure such as a timer that was never created does not skip the rest.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mTimerInfoPanel.cancel();
        }catch (Exception e){

        }
        try {
            mTimer.cancel();
        }catch (Exception e){

        }
        try {
            if (malwareNotificationReceived != null) thisActivity.unregisterReceiver(malwareNotificationReceived);
        }catch (Exception e){

        }
        malwareNotificationReceived = null;
        try {
            if (dialog_delayed_pause != null && dialog_delayed_pause.isShowing()) dialog_delayed_pause.dismiss();
        }catch (Exception e){

        }
    }


    /**
     * Parses a dashboard response, from the network with offline false or from tbl_OfflineCache
     * with true. On status ok it stores the version and device time, and for live responses
     * mirrors data.internet_status into the total-pause preference that processDashBoardInfoJson
     * reads. View updates are posted only while the fragment is added. Non-ok responses are routed
     * by message: "device not reachable" opens the offline screen, "request timeout" goes to
     * RetyrAndShowOffline, anything else becomes an alert. Any exception reopens the dashboard
     * gate preference.
     */
    void processDashboardJson(String strResponse, boolean offline) {
        final DashboardBean dashboardBean;
        String status = "";
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("status"))
                status = jsonObject.getString("status");

            Utilities.logI("Loading Dashboard data status " + status + "   offline : " + offline);
            if (status.equalsIgnoreCase("ok")) {

                if (jsonObject.has("version")) {
                    String version = jsonObject.getString("version");
                    ApplicationPreferences.setSoftwareVersion(thisActivity, version);
                }

                if (jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    dashboardBean = new DashboardBean();
                    if (dataObj.has("status"))
                        dashboardBean.status = dataObj.getString("status");
                    if (dataObj.has("total_devices"))
                        dashboardBean.total_devices = dataObj.getString("total_devices");
                    if (dataObj.has("managed_devices"))
                        dashboardBean.managed_devices = dataObj.getString("managed_devices");
                    if (dataObj.has("unmanged_devices"))
                        dashboardBean.unmanged_devices = dataObj.getString("unmanged_devices");
                    if (dataObj.has("connected_things"))
                        dashboardBean.connected_things = dataObj.getString("connected_things");
                    if (dataObj.has("media_devices"))
                        dashboardBean.media_devices = dataObj.getString("media_devices");
                    if (dataObj.has("internet_status"))
                        dashboardBean.internet_status = dataObj.getString("internet_status");

                    if (dataObj.has("time")) {
                        String time = dataObj.getString("time");
                        ApplicationPreferences.setDeviceTime(thisActivity, time);
                    }
                    // Read straight from the JSON, so a live response without data.internet_status
                    // throws and ends in the catch below, which reopens the gate.
                    if (offline == false) {
                        if (jsonObject.getJSONObject("data").getString("internet_status").equals("active")) {
                            ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                        } else {
                            ApplicationPreferences.setTotalPause(thisActivity, "paused");
                        }
                    }

                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dashboardBean != null) {
                                    isvDashboard.setVisibility(View.VISIBLE);
                                    lblDashboardLoading.setVisibility(View.GONE);

                                    // Chart first, then the tiles; a tile gets its click listener
                                    // only once its count is non-empty, so a tile tapped before
                                    // any data has loaded does nothing.
                                    initPieChart(dashboardBean, offline);

                                    dashboardBean.total_devices.equals("");
                                    if (!dashboardBean.managed_devices.equals("")) {
                                        lblManagedDevicesCount.setText(dashboardBean.managed_devices);
                                        rlManagedDevices.setOnClickListener(new OnClick());
                                    }
                                    if (!dashboardBean.unmanged_devices.equals("")) {
                                        lblUnManagedDevicesCount.setText(dashboardBean.unmanged_devices);
                                        rlUnManagedDevices.setOnClickListener(new OnClick());
                                    }
                                    if (!dashboardBean.connected_things.equals("")) {
                                        lblThingsCount.setText(dashboardBean.connected_things);
                                        rlThings.setOnClickListener(new OnClick());
                                    }
                                    if (!dashboardBean.media_devices.equals("")) {
                                        lblMediaDevicesCount.setText(dashboardBean.media_devices);
                                        rlMediaDevices.setOnClickListener(new OnClick());
                                    }

                                    // A pending delayed pause keeps its timer icon: the server's
                                    // internet_status is applied to the control only when no
                                    // delayed pause is set for the future.
                                    long delayedPause = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                                    boolean isDelayedPause = false;
                                    if (delayedPause > 0) {
                                        long currentTime = System.currentTimeMillis() / 1000;
                                        if (currentTime < delayedPause) {
                                            isDelayedPause = true;
                                        }
                                    }
                                    if (isDelayedPause == false) {
                                        if (!dashboardBean.internet_status.equals("")) {
                                            if (dashboardBean.internet_status.equals("active")) {
                                                rytPauseUnpause.setTag("active");
                                                lblPauseUnpause.setTag("");
                                                imgPauseUnpause.setImageResource(R.drawable.pause);
                                                lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
                                                lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.pause));
                                                imgPauseUnpause.clearAnimation();
                                                lblPauseUnpause.clearAnimation();
                                            } else {
                                                rytPauseUnpause.setTag("inactive");
                                                lblPauseUnpause.setTag("");
                                                imgPauseUnpause.setImageResource(R.drawable.play);
                                                lblPauseUnpause.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_orange));
                                                lblPauseUnpause.setText(thisActivity.getResources().getString(R.string.resume));
                                                Utilities.blinkView(imgPauseUnpause);
                                                Utilities.blinkView(lblPauseUnpause);
                                            }
                                        }
                                    }
                                    // The singular label is used only for a count of exactly "1";
                                    // "0" and every other value take the plural.
                                    if (dashboardBean.managed_devices.equals("1"))
                                        lblManagedDevices.setText(thisActivity.getResources().getText(R.string.managed_device));
                                    else
                                        lblManagedDevices.setText(thisActivity.getResources().getText(R.string.managed_devices));

                                    // With MAC whitelisting on, the unmanaged tile is presented as
                                    // blocked devices; callGetAppsListOneTime makes the same
                                    // choice again after refreshing the whitelisting preference.
                                    if (ApplicationPreferences.getMACWhiteListing(thisActivity) == false) {
                                        imgUnManagedDevices.setImageResource(R.drawable.un_managed);
                                        lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.un_managed_devices));
                                        if (dashboardBean.unmanged_devices.equals("1"))
                                            lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.un_managed_device));
                                    } else {
                                        imgUnManagedDevices.setImageResource(R.drawable.blocked_devices);
                                        lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.blocked_devices));
                                        if (dashboardBean.unmanged_devices.equals("1"))
                                            lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.blocked_device));
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                String message = "";
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");
                Utilities.logI("Loading Dashboard data message : " + message);
                // Each failure branch reopens the dashboard gate, except "request timeout", where
                // RetyrAndShowOffline decides whether to retry first.
                if (message.equals("device not reachable")) {
                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                    if (isAdded()) {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }

                } else {
                    if (message.equals("request timeout")) {
                        RetyrAndShowOffline();
                    } else {
                        String finalMessage = message;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(finalMessage));
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logErrors("processDashboardJson : " + e.getLocalizedMessage());
            ApplicationPreferences.setDashBoardApi(thisActivity, true);
            e.printStackTrace();
        }
    }


    /**
     * Retries the shared dashboardTask on a new executor up to two times, counting in
     * disconnected, and keeps the gate preference false while a retry is queued. On the third
     * consecutive failure the counter resets, the gate reopens, and a timeout alert is shown if
     * Utilities.is_Internet_status is set and the fragment is attached. Trace: failures move
     * disconnected 0 to 1 (retry), 1 to 2 (retry), then at 2 the alert shows and it returns to 0.
     */
    void RetyrAndShowOffline() {
        if (disconnected < 2) {
            disconnected++;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            ApplicationPreferences.setDashBoardApi(thisActivity, false);
            executorService.submit(dashboardTask);
            executorService.shutdown();
        } else {
            ApplicationPreferences.setDashBoardApi(thisActivity, true);
            disconnected = 0;
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utilities.is_Internet_status) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the dashboard for the stored device ID with a GET and 15-second timeouts, renders it
     * through processDashboardJson with offline false, then caches the body in tbl_OfflineCache
     * under the API path without the server URL, the key DashboardOfflineDataTask looks up. The
     * gate preference goes back to true on cancel and once any response returns; exceptions,
     * including a body that is not JSON, go to RetyrAndShowOffline.
     */
    class DashboardTask implements Runnable {

        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Dashboard calling dashboard API ");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_name = thisActivity.getResources().getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_name);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");
                // The cancel flag is checked once, just before sending; a cancel set after this
                // point does not abort the request.
                if (cancelTask == true) {
                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                    return;
                }
                strResponse = okHttpHelper.execute();

                ApplicationPreferences.setDashBoardApi(thisActivity, true);

                final JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                // An exact, case-sensitive "ok" counts as success here; only then is the failure
                // counter reset and the response cached.
                if (status.equals("ok")) {
                    disconnected = 0;
                    Utilities.logI("Loading Dashboard data API response");
                    processDashboardJson(strResponse, false);
                    // Cached after rendering; CONFLICT_REPLACE replaces a row that conflicts on a
                    // unique key instead of failing, and insert_time is epoch milliseconds stored
                    // as text.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("unique_id", api_name);
                    contentValues.put("data", strResponse);

                    contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String message = "";
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    Utilities.logI("Loading Dashboard data API message : " + message);
                    // Same routing as in processDashboardJson, which is reached only for ok
                    // responses from this task.
                    if (message.equals("device not reachable")) {
                        ApplicationPreferences.setDashBoardApi(thisActivity, true);
                        if (isAdded()) {
                            ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                        }
                    } else {
                        if (message.equals("request timeout")) {
                            RetyrAndShowOffline();
                        } else {
                            String finalMessage = message;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(finalMessage));
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logI("Loading Dashboard data API Timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
                RetyrAndShowOffline();
            }
        }
    }

    /**
     * Loads the cached dashboard row for the current device and renders it with offline true,
     * which animates the chart and leaves the total-pause preference unchanged. With no cached row
     * the loading label is shown and the content hidden until a network response arrives. The
     * cancel flag is checked right after the query; returning there skips
     * setTransactionSuccessful, so endTransaction rolls back a transaction in which only a SELECT
     * ran.
     */
    class DashboardOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.dashboard_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // The key is the dashboard API path plus device ID, the same string
                    // DashboardTask uses when it stores the response.
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + url + "'", null);
                    if (cancelTask == true) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    // Only the first matching row is used.
                    cursor.moveToNext();
                    String time = cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    Utilities.logI("Loading Dashboard data Offline");
                    processDashboardJson(strResponse, true);
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDashboardLoading.setVisibility(View.VISIBLE);
                            isvDashboard.setVisibility(View.GONE);
                        }
                    });
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the info panel list from a panel response plus pause state stored in preferences,
     * then posts a rebuild of the flipper. It is synchronized on the fragment, the lock the posted
     * runnable also takes, so another call from the refresh timer or a network task cannot change
     * the list while rows are being made from it. Entry order: whole-network pause, dashboard
     * delayed pause, user-level delayed pauses, device-level delayed pauses, then per-user pause,
     * bedtime and homework rows. isDelayedPause decides whether the refresh timer keeps countdown
     * texts current.
     */
    synchronized void processDashBoardInfoJson(String strResponse, boolean offline) {
        // Both flags start false on every call and are set only by the checks below; the posted
        // runnable reads isDelayedPause afterwards.
        isDelayedPause = false;
        isDashBoardPauseActive = false;
        try {
            // The flipper views are cleared on the UI thread before the list is rebuilt, and the
            // runnable posted at the end adds the new rows.
            lstDashboardInfoBeen.clear();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vfInfoDashboard.removeAllViews();
                }
            });
            // Only live responses stop the refresh timer here; for cached renders the posted
            // runnable cancels or reschedules it.
            if (offline == false) {
                try {
                    if (mTimerInfoPanel != null) mTimerInfoPanel.cancel();
                    mTimerInfoPanel = null;
                } catch (Exception e) {

                }
            }
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("ok")) {
                if (offline == false) {
                    Utilities.logI("Loading Dashboard InfoPaneldata status ok ");
                }
                // data.users is required; if it is missing the JSONException is caught at the end,
                // no rebuild is posted and the flipper is left empty.
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("users");

                // The total-pause preference is written by processDashboardJson for live responses
                // and by PauseUnPauseUserTask after a successful request.
                if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                    DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                    dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_is_suspended_for_all);
                    dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                    lstDashboardInfoBeen.add(dashboardInfoBean);
                    isDashBoardPauseActive = true;
                }
                try {
                    // The stored time is epoch seconds. Before it, the row shows a countdown: 125
                    // s remaining gives diff 125000 ms, 2 minutes and 5 seconds, shown as 2:05
                    // with the seconds padded to two digits. At or after it the row reports the
                    // suspend as in progress until the preference is set to 0.
                    long delayedPause = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (delayedPause > 0) {
                        Utilities.logI("dashBoardInfoPanel checking both times are same " + delayedPause + "   currentTime   " + currentTime);
                        if (currentTime < delayedPause) {
                            long diff = delayedPause * 1000 - currentTime * 1000;
                            long diffMinutes = (diff / 1000) / 60;
                            long diffSeconds = (diff / 1000) % 60;
                            String sec = diffSeconds + "";
                            if (diffSeconds < 10)
                                sec = "0" + diffSeconds;
                            if ((diff / 1000) > 0) {
                                DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                                dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + diffMinutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes);
                                dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                lstDashboardInfoBeen.add(dashboardInfoBean);
                                isDelayedPause = true;
                            }
                        } else {
                            DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                            dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_suspend_is_in_progress);
                            dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                            lstDashboardInfoBeen.add(dashboardInfoBean);
                            isDelayedPause = true;
                        }
                    }
                }catch (Exception e){
                    Utilities.logErrors("InfoPanel data process failed in DashboardLevel delayed pause checking : "+e.getLocalizedMessage());
                }

                try {
                    // User-level delayed pauses come from a JSON array string in preferences; each
                    // object needs pause_time in epoch seconds and user_name, and an optional
                    // user_id makes its row clickable. Unlike the dashboard case, a time already
                    // passed adds nothing; the in-progress text appears only in the exact second
                    // equal to pause_time. A bad item throws and skips the rest of this array.
                    JSONArray UserDelayedPauseArray = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int i = 0; i < UserDelayedPauseArray.length(); i++) {
                        JSONObject jsonUserObject = UserDelayedPauseArray.getJSONObject(i);
                        long pause_time = jsonUserObject.getLong("pause_time");
                        if (pause_time > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (currentTime < pause_time) {
                                long diff = pause_time * 1000 - currentTime * 1000;
                                long diffMinutes = (diff / 1000) / 60;
                                long diffSeconds = (diff / 1000) % 60;
                                String sec = diffSeconds + "";
                                if (diffSeconds < 10)
                                    sec = "0" + diffSeconds;
                                if ((diff / 1000) > 0) {
                                    DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                                    dashboardInfoBean.info_text = jsonUserObject.getString("user_name") + " " + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " " + diffMinutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes);
                                    dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                    try {
                                        dashboardInfoBean.user_id = jsonUserObject.getString("user_id");
                                    } catch (Exception e) {
                                    }
                                    lstDashboardInfoBeen.add(dashboardInfoBean);
                                    isDelayedPause = true;
                                }
                            } else if (currentTime == pause_time) {
                                DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                                dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_pause_is_in_progress);
                                dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                try {
                                    dashboardInfoBean.user_id = jsonUserObject.getString("user_id");
                                } catch (Exception e) {
                                }
                                lstDashboardInfoBeen.add(dashboardInfoBean);
                                isDelayedPause = true;
                            }
                        }
                    }
                }catch (Exception e){
                    Utilities.logErrors("InfoPanel data process failed in UserLevel delayed pauses checking : "+e.getLocalizedMessage());
                }

                try{
                    // Device-level delayed pauses work like the user-level ones, keyed by
                    // device_name; here the countdown text is built from literal English words
                    // rather than string resources.
                    JSONArray DeviceDelayedPauseArray = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    for (int i = 0; i < DeviceDelayedPauseArray.length(); i++) {
                        JSONObject jsonDeviceObject = DeviceDelayedPauseArray.getJSONObject(i);
                        long pause_time = jsonDeviceObject.getLong("pause_time");
                        if (pause_time > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            if (currentTime < pause_time) {
                                long diff = pause_time * 1000 - currentTime * 1000;
                                long diffMinutes = (diff / 1000) / 60;
                                long diffSeconds = (diff / 1000) % 60;
                                String sec = diffSeconds + "";
                                if (diffSeconds < 10)
                                    sec = "0" + diffSeconds;
                                DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                                dashboardInfoBean.info_text = jsonDeviceObject.getString("device_name") + " will be suspended in " + diffMinutes + ":" + sec + " minutes";
                                dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                try {
                                    dashboardInfoBean.user_id = jsonDeviceObject.getString("user_id");
                                } catch (Exception e) {
                                }
                                lstDashboardInfoBeen.add(dashboardInfoBean);
                                isDelayedPause = true;
                            } else if (currentTime == pause_time) {
                                DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                                dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_pause_is_in_progress);
                                dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.timer);
                                try {
                                    dashboardInfoBean.user_id = jsonDeviceObject.getString("user_id");
                                } catch (Exception e) {
                                }
                                lstDashboardInfoBeen.add(dashboardInfoBean);
                                isDelayedPause = true;
                            }
                        }
                    }
                }catch (Exception e){
                    Utilities.logErrors("InfoPanel data process failed in DeviceLevel delayed pauses checking : "+e.getLocalizedMessage());
                }

                // user_id, user_name and the four boolean keys are required on each user; a
                // missing one throws, the outer catch ends the method, and no rebuild is posted.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String user_id = jsonArray.getJSONObject(i).getString("user_id");
                    String user_name = jsonArray.getJSONObject(i).getString("user_name");
                    boolean internet_pause = jsonArray.getJSONObject(i).getBoolean("internet_pause");
                    boolean device_pause = jsonArray.getJSONObject(i).getBoolean("device_pause");
                    boolean bed_time = jsonArray.getJSONObject(i).getBoolean("bed_time");
                    boolean work_time = jsonArray.getJSONObject(i).getBoolean("work_time");

                    // Both pause flags: suspended for some or all; internet only: suspended for
                    // the user, skipped while the whole-network pause row is in the list; device
                    // only: some of the user's devices. Bedtime and homework rows are added
                    // independently, so one user can contribute up to three rows.
                    if (internet_pause == true && device_pause == true) {
                        DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                        dashboardInfoBean.user_id = user_id;
                        dashboardInfoBean.user_name = user_name;
                        dashboardInfoBean.internet_pause = internet_pause;
                        dashboardInfoBean.device_pause = device_pause;
                        dashboardInfoBean.bed_time = bed_time;
                        dashboardInfoBean.work_time = work_time;
                        dashboardInfoBean.info_text = dashboardInfoBean.user_name + "'s " + thisActivity.getResources().getString(R.string.internet_is_suspended_for_some_or_all);
                        dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                        dashboardInfoBean.type = "pause";
                        lstDashboardInfoBeen.add(dashboardInfoBean);
                    } else if (internet_pause == true && device_pause == false) {
                        if (isDashBoardPauseActive == false) {
                            DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                            dashboardInfoBean.user_id = user_id;
                            dashboardInfoBean.user_name = user_name;
                            dashboardInfoBean.internet_pause = internet_pause;
                            dashboardInfoBean.device_pause = device_pause;
                            dashboardInfoBean.bed_time = bed_time;
                            dashboardInfoBean.work_time = work_time;
                            dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_is_suspended_for) + " " + dashboardInfoBean.user_name;
                            dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                            dashboardInfoBean.type = "pause";
                            lstDashboardInfoBeen.add(dashboardInfoBean);
                        }
                    } else if (internet_pause == false && device_pause == true) {
                        DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                        dashboardInfoBean.user_id = user_id;
                        dashboardInfoBean.user_name = user_name;
                        dashboardInfoBean.internet_pause = internet_pause;
                        dashboardInfoBean.device_pause = device_pause;
                        dashboardInfoBean.bed_time = bed_time;
                        dashboardInfoBean.work_time = work_time;
                        dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.internet_is_suspended_for_some_of) + " " + dashboardInfoBean.user_name + "'s " + thisActivity.getResources().getString(R.string.devices_small);
                        dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.infopause);
                        dashboardInfoBean.type = "pause";
                        lstDashboardInfoBeen.add(dashboardInfoBean);
                    }

                    if (bed_time == true) {
                        DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                        dashboardInfoBean.user_id = user_id;
                        dashboardInfoBean.user_name = user_name;
                        dashboardInfoBean.internet_pause = internet_pause;
                        dashboardInfoBean.device_pause = device_pause;
                        dashboardInfoBean.bed_time = bed_time;
                        dashboardInfoBean.work_time = work_time;
                        dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.bedtime_in_effect_for) + " " + dashboardInfoBean.user_name;
                        dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.infobed);
                        dashboardInfoBean.type = "bedtime";
                        lstDashboardInfoBeen.add(dashboardInfoBean);
                    }
                    if (work_time == true) {
                        DashboardInfoBean dashboardInfoBean = new DashboardInfoBean();
                        dashboardInfoBean.user_id = user_id;
                        dashboardInfoBean.user_name = user_name;
                        dashboardInfoBean.internet_pause = internet_pause;
                        dashboardInfoBean.device_pause = device_pause;
                        dashboardInfoBean.bed_time = bed_time;
                        dashboardInfoBean.work_time = work_time;
                        dashboardInfoBean.info_text = thisActivity.getResources().getString(R.string.homework_time_in_effect_for) + " " + dashboardInfoBean.user_name;
                        dashboardInfoBean.image = thisActivity.getResources().getDrawable(R.drawable.infohome);
                        dashboardInfoBean.type = "homeworktime";
                        lstDashboardInfoBeen.add(dashboardInfoBean);
                    }
                }
                // Rows are built on the UI thread and only while the fragment is added; a detached
                // fragment keeps the list but builds no views.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same monitor as the synchronized processDashBoardInfoJson, so a
                            // concurrent rebuild waits until these rows are made.
                            synchronized (DashboardFragment.this) {
                            if (lstDashboardInfoBeen.size() > 0) {
                                for (int i = 0; i < lstDashboardInfoBeen.size(); i++) {
                                    DashboardInfoBean dashboardInfoBean = lstDashboardInfoBeen.get(i);
                                    LinearLayout linearLayout = new LinearLayout(thisActivity);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setGravity(Gravity.CENTER);
                                    linearLayout.setPadding(24, 0, 0, 0);

                                    ImageView imageView = new ImageView(thisActivity);
                                    imageView.setBackground(dashboardInfoBean.image);
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(thisActivity.getResources().getDimensionPixelSize(R.dimen._26dp), thisActivity.getResources().getDimensionPixelSize(R.dimen._26dp)));
                                    // The row's bean is stored as the view tag for OnClickTag to
                                    // read back.
                                    imageView.setTag(dashboardInfoBean);
                                    // Rows become clickable only when they carry a user_id.
                                    if (!dashboardInfoBean.user_id.equals(""))
                                        imageView.setOnClickListener(new OnClickTag());
                                    linearLayout.addView(imageView);

                                    TextView textView = new TextView(thisActivity);
                                    textView.setTextColor(Utilities.getColor(thisActivity, R.color.gryphon_grey));
                                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    textView.setGravity(Gravity.LEFT);
                                    textView.setTag(dashboardInfoBean);
                                    textView.setText(dashboardInfoBean.info_text);
                                    textView.setTextSize(17);
                                    textView.setTag(dashboardInfoBean);
                                    textView.setPadding(50, 0, 0, 0);
                                    try {
                                        textView.setTypeface(font_avenir_next_regular);
                                    } catch (Exception e) {

                                    }
                                    if (!dashboardInfoBean.user_id.equals(""))
                                        textView.setOnClickListener(new OnClickTag());

                                    linearLayout.addView(textView);
                                    vfInfoDashboard.addView(linearLayout);
                                }
                                vfInfoDashboard.setVisibility(View.VISIBLE);
                                llNoInfoDashboard.setVisibility(View.GONE);

                                Animation in = AnimationUtils.loadAnimation(thisActivity, R.anim.view_bottom_to_top_in);
                                Animation out = AnimationUtils.loadAnimation(thisActivity, R.anim.view_bottom_to_top_out);
                                // One row: no animation, flip every 1000 ms, and when a countdown
                                // is listed the refresh timer fires every 1000 ms. Several rows:
                                // slide animations, flip every 2000 ms, refresh every size × 2000
                                // ms, so 3 rows refresh every 6000 ms, once per full cycle. With
                                // no countdown the refresh timer is cancelled and the panel stays
                                // as built.
                                if (lstDashboardInfoBeen.size() == 1) {
                                    vfInfoDashboard.setInAnimation(null);
                                    vfInfoDashboard.setOutAnimation(null);
                                    vfInfoDashboard.startFlipping();
                                    vfInfoDashboard.setFlipInterval(1000);
                                    if (isDelayedPause == true) {
                                        try {
                                            if (mTimerInfoPanel != null) mTimerInfoPanel.cancel();
                                            mTimerInfoPanel = null;
                                        } catch (Exception e) {

                                        }
                                        try {
                                            // A cancelled java.util.Timer accepts no new tasks, so
                                            // a new Timer is created on every reschedule.
                                            mTimerInfoPanel = new Timer();
                                            mTimerInfoPanel.schedule(Utilities.wrapTimerTask(timerTaskInfoPanel), lstDashboardInfoBeen.size() * 1000, lstDashboardInfoBeen.size() * 1000);
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        try {
                                            if (mTimerInfoPanel != null) mTimerInfoPanel.cancel();
                                            mTimerInfoPanel = null;
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    vfInfoDashboard.setInAnimation(in);
                                    vfInfoDashboard.setOutAnimation(out);
                                    vfInfoDashboard.startFlipping();
                                    vfInfoDashboard.setFlipInterval(2000);
                                    if (isDelayedPause == true) {
                                        try {
                                            if (mTimerInfoPanel != null) mTimerInfoPanel.cancel();
                                            mTimerInfoPanel = null;
                                        } catch (Exception e) {

                                        }
                                        try {
                                            mTimerInfoPanel = new Timer();
                                            mTimerInfoPanel.schedule(Utilities.wrapTimerTask(timerTaskInfoPanel), lstDashboardInfoBeen.size() * 2000, lstDashboardInfoBeen.size() * 2000);
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        try {
                                            if (mTimerInfoPanel != null) mTimerInfoPanel.cancel();
                                            mTimerInfoPanel = null;
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            } else {
                                // An empty list hides the flipper and shows the no-info layout.
                                vfInfoDashboard.stopFlipping();
                                vfInfoDashboard.setVisibility(View.GONE);
                                llNoInfoDashboard.setVisibility(View.VISIBLE);
                            }
                            }
                        }
                    });
                }
            } else {
                String message = "";
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");
                Utilities.logI("Loading Dashboard InfoPaneldata message " + message);
                // Only "device not reachable" is acted on; any other failure message is just
                // logged and the flipper stays empty.
                if (message.equals("device not reachable")) {
                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utilities.logI("Loading Dashboard InfoPaneldata catch " + e.getLocalizedMessage());
        }
    }

    /**
     * Refresh timer for the info panel; it exists only while a delayed-pause countdown is listed
     * and is cancelled in onDestroyView.
     */
    private Timer mTimerInfoPanel;
    /**
     * Each tick clears the flipper and renders again from the cached panel response, so countdown
     * strings are recomputed against the current time without a network call.
     */
    TimerTask timerTaskInfoPanel = new TimerTask() {
        @Override
        public void run() {
            try {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vfInfoDashboard.removeAllViews();
                    }
                });

                ExecutorService executorService = Executors.newSingleThreadExecutor();
                dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
                executorService.submit(dashboardInfoPanelFetchOfflineDataTask);
                executorService.shutdown();
            } catch (Exception e) {
                Utilities.logErrors(" Callingf timerTaskInfoPanel method : " + e.getLocalizedMessage());
            }
        }
    };

    /**
     * Ticks showDelayedPause once per second; see init and delayedPause for where it starts and
     * showDelayedPause for where it stops.
     */
    private Timer mTimer;
    TimerTask timerTask = new TimerTask() {
        public void run() {
            showDelayedPause();
        }
    };
    /**
     * Set while processDashBoardInfoJson builds the list: isDelayedPause is read by its posted
     * runnable to decide on the refresh timer, and isDashBoardPauseActive suppresses per-user
     * internet-only rows.
     */
    boolean isDelayedPause = false;
    boolean isDashBoardPauseActive = false;

    /**
     * One listener class for the dashboard controls, switched on view ID. init creates a separate
     * instance per control, so minutes, seconds and mTimerProgress belong to the pause control's
     * own instance and keep their values between its clicks.
     */
    class OnClick implements View.OnClickListener {

        FragmentTransaction transaction;
        Bundle args;
        DeviceListFragment deviceListFragment;
        /**
         * Countdown timer for the open delayed-pause dialog; null whenever no such timer is
         * running.
         */
        Timer mTimerProgress = null;
        long minutes = 0;
        long seconds = 0;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each device tile requires a connection, then replaces frmRoot with a
                // DeviceListFragment whose device_type is managed, unmanaged, iot or
                // entertainment, and adds it to the back stack.
                case R.id.rlManagedDevices:
                    if (Utilities.haveInternet(thisActivity) == false) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    args = new Bundle();
                    args.putString("device_type", "managed");
                    transaction = thisActivity.getFragmentManager().beginTransaction();
                    deviceListFragment = new DeviceListFragment();
                    deviceListFragment.setArguments(args);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                    transaction.addToBackStack("DeviceListFragment");
                    transaction.commit();
                    break;
                case R.id.rlUnManagedDevices:
                    if (Utilities.haveInternet(thisActivity) == false) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    args = new Bundle();
                    args.putString("device_type", "unmanaged");
                    transaction = thisActivity.getFragmentManager().beginTransaction();
                    deviceListFragment = new DeviceListFragment();
                    deviceListFragment.setArguments(args);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                    transaction.addToBackStack("DeviceListFragment");
                    transaction.commit();
                    break;
                case R.id.rlThings:
                    if (Utilities.haveInternet(thisActivity) == false) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    args = new Bundle();
                    args.putString("device_type", "iot");
                    transaction = thisActivity.getFragmentManager().beginTransaction();
                    deviceListFragment = new DeviceListFragment();
                    deviceListFragment.setArguments(args);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                    transaction.addToBackStack("DeviceListFragment");
                    transaction.commit();
                    break;
                case R.id.rlMediaDevices:
                    if (Utilities.haveInternet(thisActivity) == false) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    args = new Bundle();
                    args.putString("device_type", "entertainment");
                    transaction = thisActivity.getFragmentManager().beginTransaction();
                    deviceListFragment = new DeviceListFragment();
                    deviceListFragment.setArguments(args);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, deviceListFragment, "DeviceListFragment");
                    transaction.addToBackStack("DeviceListFragment");
                    transaction.commit();
                    break;
                // An empty lblPauseUnpause tag means no delayed pause is pending, so the click
                // pauses or resumes according to the rytPauseUnpause tag. If that tag is missing,
                // type keeps its default "active" and the click offers a pause.
                case R.id.rytPauseUnpause:
                    String type = "active";
                    String tag = "";
                    try {
                        tag = lblPauseUnpause.getTag().toString();
                    }catch (Exception e){

                    }
                    if (tag.equals("")) {
                        try {
                            type = rytPauseUnpause.getTag().toString();
                        }catch (Exception e){
                            Utilities.logErrors("in OnClick rytPauseUnpause.getTag().toString() call");
                        }
                        Utilities.logI("Dashboard Pause status : " + type);
                        // A request in flight, seen on the tag or in the preference, blocks
                        // another one and pins the tag to "inprogress".
                        if (type.equals("inprogress") || ApplicationPreferences.getPauseRequestInProgress(thisActivity) == true) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
                            rytPauseUnpause.setTag("inprogress");
                            return;
                        }
                        if (type.equals("active")) {
                            actionPauseUser();
                        } else {
                            actionUnPauseUser();
                        }
                        break;
                    } else {
                        // a delayed pause is pending: show its countdown with the option to cancel it
                        try {
                            // onClick runs on the UI thread, and runOnUiThread executes a runnable
                            // immediately when called from that thread, so minutes and seconds are
                            // set before the text below is formatted. If the stored time has
                            // passed they keep their previous values, starting at 0.
                            long delayedPause = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                            if (delayedPause > 0) {
                                long currentTime = System.currentTimeMillis() / 1000;
                                if (currentTime < delayedPause) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long diff = delayedPause * 1000 - currentTime * 1000;
                                            minutes = (diff / 1000) / 60;
                                            seconds = (diff / 1000) % 60;
                                        }
                                    });
                                }
                            }
                            String sec = seconds + "";
                            if (seconds < 10)
                                sec = "0" + seconds;
                            // Reuses the three-button dialog: lblNow becomes an OK that only
                            // dismisses, lblIn15Minutes becomes the cancel-suspend action, and
                            // lblIn5Minutes is hidden.
                            try {
                                dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
                                textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
                                textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
                                textProgressAlertMsg.setVisibility(View.VISIBLE);
                                Utilities.logI("Dashboard Pause(Delayed) status showing in Alert: " + textProgressAlertMsg.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                            try {
                                // Scheduled when the dialog opens and cancelled when it is
                                // dismissed.
                                if (mTimerProgress == null) {
                                    // The null check keeps a second click from starting a parallel
                                    // countdown timer while one is still running for this
                                    // instance.
                                    mTimerProgress = new Timer();
                                    mTimerProgress.schedule(Utilities.wrapTimerTask(timerTaskProgressAlert), 1000, 1000);
                                }
                                dialog_delayed_pause.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (mTimerProgress != null) {
                                            mTimerProgress.cancel();
                                            mTimerProgress = null;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Utilities.logErrors("scheduling the TimerTask in DashBoard delayedPause progress alert : " + e.getLocalizedMessage());
                            }
                            ((TextView) dialog_delayed_pause.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
                            dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v1) {
                                    dialog_delayed_pause.dismiss();
                                }
                            });

                            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.cancel_suspend));
                            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v1) {
                                    dialog_delayed_pause.dismiss();
                                    // Setting the stored time to 0 is what cancels:
                                    // showDelayedPause, the info panel and the progress timer all
                                    // treat 0 as no delayed pause. The icon is then restored from
                                    // the rytPauseUnpause tag, falling back to the pause icon when
                                    // the tag is missing.
                                    ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0);
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblPauseUnpause.setTag("");
                                            try {
                                                if (rytPauseUnpause.getTag().toString().equals("active"))
                                                    imgPauseUnpause.setImageResource(R.drawable.pause);
                                                else
                                                    imgPauseUnpause.setImageResource(R.drawable.play);
                                            }catch (Exception e){
                                                imgPauseUnpause.setImageResource(R.drawable.pause);
                                            }
                                            try {
                                                mTimer.cancel();
                                            }catch (Exception e){

                                            }
                                            Utilities.logI("Dashboard Pause(Delayed) status Cancelled");
                                            callDashBoardInfoPanelOffline();
                                        }
                                    });
                                }
                            });
                            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);
                            dialog_delayed_pause.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.imgSubscriptionStatus:
                case R.id.gifSubscriptionStatus:
                    // Both subscription views open SubscriptionPlansFragment with an empty
                    // location, added to the back stack.
                    transaction = getFragmentManager().beginTransaction();
                    Bundle args1 = new Bundle();
                    args1.putString("location","");
                    SubscriptionPlansFragment subscriptionPlansFragment = new SubscriptionPlansFragment();
                    subscriptionPlansFragment.setArguments(args1);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, subscriptionPlansFragment, "SubscriptionPlans");
                    transaction.addToBackStack("SubscriptionPlans");
                    transaction.commit();
                    break;
                // The malware row opens MalwareCountFragment with an empty location, added to the
                // back stack.
                case R.id.llMalwareCount:
                    transaction = getFragmentManager().beginTransaction();
                    Bundle args2 = new Bundle();
                    args2.putString("location","");
                    MalwareCountFragment malwareCountFragment = new MalwareCountFragment();
                    malwareCountFragment.setArguments(args2);
                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    transaction.replace(R.id.frmRoot, malwareCountFragment, "MalwareCountFragment");
                    transaction.addToBackStack("MalwareCountFragment");
                    transaction.commit();
                    break;
            }
        }


    }

    /**
     * Dialog showing the delayed-pause countdown; it is dismissed by its own buttons, by
     * timerTaskProgressAlert at zero, by DelayedPauseReceiver and in onDestroyView.
     */
    Dialog dialog_delayed_pause;
    TextView textProgressAlertMsg;
    /**
     * Runs every second on the Timer thread while the countdown dialog is open. It posts two
     * runnables to the UI thread in order, and the main thread runs them in that order, so the
     * first updates the minutes and seconds before the second reads them. Once the stored time has
     * passed both become 0 and the dialog is dismissed, which also cancels mTimerProgress through
     * the dismiss listener. Example: 61 s left shows 1:01, the next tick 1:00.
     */
    TimerTask timerTaskProgressAlert = new TimerTask() {
        long minutesProgressAlert = 0;
        long secondsProgressAlert = 0;

        public void run() {
            try {
                long delayedPause = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPause > 0) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < delayedPause) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long diff = delayedPause * 1000 - currentTime * 1000;
                                minutesProgressAlert = (diff / 1000) / 60;
                                secondsProgressAlert = (diff / 1000) % 60;
                            }
                        });
                    } else {
                        minutesProgressAlert = 0;
                        secondsProgressAlert = 0;
                    }
                }
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (minutesProgressAlert == 0 && secondsProgressAlert == 0) {
                            try {
                                if (dialog_delayed_pause.isShowing()) {
                                    dialog_delayed_pause.dismiss();
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            String sec = secondsProgressAlert + "";
                            if (secondsProgressAlert < 10)
                                sec = "0" + secondsProgressAlert;
                            if (textProgressAlertMsg != null)
                                textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutesProgressAlert + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
                        }
                    }

                });
            } catch (Exception e) {

            }
        }
    };

    /**
     * Offers three choices in a dialog: pause now, in 5 minutes or in 15 minutes; a pending pause
     * request blocks the dialog entirely. Pause now marks the request in progress in both the
     * preference and the tag, then queues PauseUnPauseUserTask and DashboardInfoPanelFetchTask on
     * one executor, so the panel refreshes after the pause response, while DashboardDbInsertTask
     * runs on its own executor alongside. The delayed choices first need the battery optimisation
     * exemption.
     */
    void actionPauseUser() {
        if (ApplicationPreferences.getPauseRequestInProgress(thisActivity) == true) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
            return;
        }
        try {
            final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
            // Uses haveInternetOnlyCheck rather than haveInternet, and checks only after the
            // dialog has been dismissed.
            dialog.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                    if (Utilities.haveInternetOnlyCheck(thisActivity) == false) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                    pauseInprogress = true;
                    try {
                        rytPauseUnpause.setTag("inprogress");
                        imgPauseUnpause.setImageResource(R.drawable.timer);
                    } catch (Exception e) {
                        Utilities.logErrors("while setting the timer icon after 5Min delayed pause button selected");
                    }
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new PauseUnPauseUserTask("pause"));
                    ExecutorService executorServiceNew = Executors.newSingleThreadExecutor();
                    executorServiceNew.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                    executorServiceNew.shutdown();
                    executorService.submit(new DashboardInfoPanelFetchTask());
                    executorService.shutdown();
                }
            });

            dialog.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                    // true means the exemption is already in place or the device is below API 23,
                    // so the delayed pause starts at once; false means the system request was
                    // opened with request code 5 and onActivityResult continues from there.
                    if (callPowerServicePermission(5) == true) {
                        delayedPause(5);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lblPauseUnpause.setTag("delayed_pause");
                                    imgPauseUnpause.setImageResource(R.drawable.timer);
                                } catch (Exception e) {
                                    Utilities.logErrors("while setting the timer icon after 5Min delayed pause button selected");
                                }
                            }
                        });
                    }
                }
            });

            dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.dismiss();
                    if (callPowerServicePermission(15) == true) {
                        delayedPause(15);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    lblPauseUnpause.setTag("delayed_pause");
                                    imgPauseUnpause.setImageResource(R.drawable.timer);
                                } catch (Exception e) {
                                    Utilities.logErrors("while setting the timer icon after 15Min delayed pause button selected");
                                }
                            }
                        });
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues the loading message, the un-pause request, the info panel refresh and the end of
     * loading on one single-thread executor, so the loading message spans both requests in that
     * order. DashboardDbInsertTask runs on a separate executor at the same time. Without a
     * connection only an alert is shown.
     */
    void actionUnPauseUser() {
        if (Utilities.haveInternet(thisActivity)) {
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            executorService2.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resuming_internet));
                }
            });
            executorService2.submit(new PauseUnPauseUserTask("un-pause"));
            ExecutorService executorServiceNew = Executors.newSingleThreadExecutor();
            executorServiceNew.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
            executorServiceNew.shutdown();
            executorService2.submit(new DashboardInfoPanelFetchTask());
            executorService2.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executorService2.shutdown();
        } else {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }
    }

    /**
     * POSTs a multipart form with action set to mode ("pause" or "un-pause") and scope "all", with
     * 15-second timeouts. The in-progress preference is cleared as soon as a response returns, and
     * again in the catch. Every outcome ends with switchPauseUnpause after setting the tag it
     * flips from: a successful pause sets "active" and ends "inactive"; a successful un-pause
     * flips the existing "inactive" to "active"; failures set the tag so the flip restores the
     * state before the request.
     */
    class PauseUnPauseUserTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        public PauseUnPauseUserTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            Utilities.logI("Dashboard Internet PauseUnpause API type : " + mode);
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_pause_api);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("action", mode));
                parameters.add(new FormDataModel("scope", "all"));
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();

                // Cleared before parsing, so a body that is not JSON still releases the
                // in-progress lock, and the catch clears it once more.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);

                final JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.logI("Dashboard Internet PauseUnpause API type : " + mode + " DONE status : " + status);
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    Utilities.logI("Dashboard Internet PauseUnpause API type : " + mode + "DONE message : " + message);
                    if (status.equals("ok")) {

                        // A whole-network pause replaces the user- and device-level delayed-pause
                        // lists with "[]", so their countdown rows disappear from the info panel.
                        if (mode.equals("pause")) {
                            ApplicationPreferences.setTotalPause(thisActivity, "paused");
                            String jsonArray = "";
                            try {
                                JSONArray usersDelayedPause = new JSONArray();
                                jsonArray = usersDelayedPause.toString();
                            } catch (Exception e) {

                            }
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArray);
                            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArray);
                        } else {
                            // Marks paused users active in tbl_UserList and, when any were paused,
                            // their paused devices as well; each branch ends the transaction it
                            // began.
                            ApplicationPreferences.setTotalPause(thisActivity, "un-paused");
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                Cursor pausecursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where internet_status = 'paused'", null);
                                Utilities.logI("DashBoardFragment UnPause Checking the Userlevel pause count is : " + pausecursor.getCount());
                                if (pausecursor.getCount() > 0) {
                                    dbConnect.getWritableDatabase().execSQL("UPDATE tbl_UserList SET internet_status='active' WHERE internet_status = 'paused'");
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    dbConnect.getWritableDatabase().endTransaction();
                                    updateUsersDevicesInternetStatus();
                                } else {
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                                pausecursor.close();
                            } catch (Exception e) {
                                Utilities.logErrors("DashBoardFragment UnPause Checking the Userlevel pause count : " + e.getLocalizedMessage());
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }
                        // Runs after the preferences and database are updated, so the info panel
                        // fetch queued behind this task sees the new state.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mode.equals("pause")) {
                                    rytPauseUnpause.setTag("active");
                                }
                                switchPauseUnpause();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                if (mode.equals("pause")) {
                                    rytPauseUnpause.setTag("inactive");
                                } else {
                                    rytPauseUnpause.setTag("active");
                                }
                                switchPauseUnpause();
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.db_pasuse_or_unpause_failed));
                            if (mode.equals("pause")) {
                                rytPauseUnpause.setTag("inactive");
                            } else {
                                rytPauseUnpause.setTag("active");
                            }
                            switchPauseUnpause();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mode.equals("pause")) {
                            rytPauseUnpause.setTag("inactive");
                        } else {
                            rytPauseUnpause.setTag("active");
                        }
                        switchPauseUnpause();
                    }
                });
            }

        }
    }

    /**
     * Looks up the admin device's MAC. admin_mac is first filled from Utilities.getMacAddr; then,
     * only when the phone is connected to one of the stored network names (things, things 5 GHz,
     * primary, guest, primary 5 GHz, empty ones left out), it GETs the get_admin_mac URL, used as
     * is without API_SERVER_URL, through OkHttpHelperContext. An ok response with mac replaces
     * admin_mac; any other status, a missing status or an exception calls RetryGetAdminMAC.
     */
    class GetAdminTask implements Runnable {
        String strResponse = "";
        String status = "";
        String mac = "";

        @Override
        public void run() {
            ArrayList<String> lstSSIDs = new ArrayList<>();
            if (!ApplicationPreferences.getThingsSsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
            }
            if (!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
            }
            if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
            }
            if (!ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
            }
            if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")) {
                lstSSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
            }
            admin_mac = Utilities.getMacAddr();
            Utilities.logI("Android local API getMacAddr 1 -> " + Utilities.getMacAddr());
            // Off those networks the task ends here with admin_mac holding the local value, and no
            // retry is scheduled.
            if (Utilities.connectedToGryphonWifi(thisActivity, lstSSIDs) == false)
                return;
            try {
                Utilities.logI("Dashboard calling getMAC API ");
                String url = thisActivity.getResources().getString(R.string.get_admin_mac);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                strResponse = okHttpHelper.execute();

                final JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.logI("Dashboard getMAC API response status : " + status);
                    if (status.equals("ok")) {
                        if (jsonObject.has("mac")) {
                            mac = jsonObject.getString("mac");
                            admin_mac = mac;
                        }
                    } else {
                        RetryGetAdminMAC();
                    }
                } else {
                    RetryGetAdminMAC();
                }

            } catch (Exception e) {
                e.printStackTrace();
                RetryGetAdminMAC();
            }
        }
    }

    /**
     * Sends admin_mac with a PUT and 40-second timeouts to the primary admin path, or the
     * secondary one when getIsPrimaryAdmin is false. An empty admin_mac or the value
     * "02:00:00:00:00:00" skips the call with no retry. An ok status clears the admin preference,
     * so callAdmiAPI stops sending on later inits; other outcomes go to RetrySetAdminMAC.
     */
    class SetAdminMac implements Runnable {
        String strResponse = "";
        String status = "";

        @Override
        public void run() {
            if (admin_mac.length() == 0)
                return;
            if (admin_mac.equals("02:00:00:00:00:00"))
                return;
            try {
                Utilities.logI("Dashboard calling setMAC API");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.set_admin_api_url) + ApplicationPreferences.getDeviceID(thisActivity);
                try {
                    // If reading the primary-admin preference throws, the primary path chosen
                    // above is kept.
                    if (ApplicationPreferences.getIsPrimaryAdmin(thisActivity) == false) {
                        api_command = thisActivity.getResources().getString(R.string.set_secondary_admin_api_url) + ApplicationPreferences.getDeviceID(thisActivity);
                    }
                }catch (Exception e){

                }
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("mac", admin_mac));
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                final OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisActivity);
                okHttpHelper.setConnectionTimeout(40);
                okHttpHelper.setWriteTimeout(40);
                okHttpHelper.setReadTimeout(40);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                final JSONObject jsonObject = new JSONObject(strResponse);

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    Utilities.logI("Dashboard setMAC API response status : " + status);
                    if (status.equals("ok")) {
                        ApplicationPreferences.setAdminApi(thisActivity, false);
                    } else {
                        RetrySetAdminMAC();
                    }
                } else {
                    RetrySetAdminMAC();
                }
            } catch (Exception e) {
                e.printStackTrace();
                RetrySetAdminMAC();
            }
        }
    }

    /**
     * Allows two retries per chain: failures move getAdminMACFail 0 to 1 and 1 to 2, each queuing
     * a new GetAdminTask on its own executor, and the third resets it to 0 without retrying. A
     * retry runs on a new executor, so it is not ordered before a SetAdminMac that was queued
     * behind the first attempt.
     */
    void RetryGetAdminMAC() {
        if (getAdminMACFail < 2) {
            getAdminMACFail++;
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            executorService2.submit(new GetAdminTask());
            executorService2.shutdown();
        } else {
            getAdminMACFail = 0;
        }
    }

    /**
     * Same two-retry scheme for SetAdminMac: 0 to 1 and 1 to 2 each queue a new attempt, and a
     * failure at 2 resets the counter and stops.
     */
    void RetrySetAdminMAC() {
        if (setAdminMACFail < 2) {
            setAdminMACFail++;
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            executorService2.submit(new SetAdminMac());
            executorService2.shutdown();
        } else {
            setAdminMACFail = 0;
        }
    }

    /**
     * Queues the startup batch on three single-thread executors that run alongside each other;
     * within each, tasks run in the order listed. Time zone, subscription details and the cached
     * subscription display form one queue; promotions, MAC whitelisting, the unmanaged tile
     * refresh, the full app list, firmware version and device token form the second; firmware
     * update status, stealth mode and, when the feature list enabled it, IGMP snooping form the
     * third.
     */
    void callGetAppsListOneTime() {

        ExecutorService executorService2 = Executors.newSingleThreadExecutor();
        executorService2.submit(new GetTimeZoneTask(thisActivity));

        executorService2.submit(new GetDeviceSubscriptionDetailsFromDashBoardTask(thisActivity, dbConnect));
        // Queued after the subscription details task in the same queue, so the display runs only
        // once that task's run has returned.
        executorService2.submit(new GetSubscriptionDetailsOffline());
        executorService2.shutdown();

        ExecutorService executorService1 = Executors.newSingleThreadExecutor();

        executorService1.submit(new GetPromotionorDiscountTask(thisActivity, dbConnect));
        executorService1.submit(new GetMACAddressWhiteListingTask(thisActivity));
        // Runs after GetMACAddressWhiteListingTask in the same queue, so the unmanaged tile picks
        // up the refreshed whitelisting preference; the singular label is chosen when the count
        // currently shown is "1".
        executorService1.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ApplicationPreferences.getMACWhiteListing(thisActivity) == false) {
                            imgUnManagedDevices.setImageResource(R.drawable.un_managed);
                            lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.un_managed_devices));
                            if (lblUnManagedDevicesCount.getText().toString().equals("1"))
                                lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.un_managed_device));
                        } else {
                            imgUnManagedDevices.setImageResource(R.drawable.blocked_devices);
                            lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.blocked_devices));
                            if (lblUnManagedDevicesCount.getText().toString().equals("1"))
                                lblUnManagedDevices.setText(thisActivity.getResources().getText(R.string.blocked_device));
                        }
                    }
                });
            }
        });
        executorService1.submit(new GetAllAppsFetchTask());
        executorService1.submit(new GetFirmWareVersionTask(thisActivity));
        executorService1.submit(new UpdateDeviceTokenTask(thisActivity));
        executorService1.shutdown();

        ExecutorService executorService3 = Executors.newSingleThreadExecutor();
        executorService3.submit(new GetFirmWareUpdateStatusTask(thisActivity, dbConnect));
        executorService3.submit(new GetStealthModeTask(thisActivity));

        // is_igmp_snooping was settled by checkFeaturesList earlier in init, before this method is
        // reached.
        if(is_igmp_snooping) {
            executorService3.submit(new GetIgmpSnoopingTask(thisActivity, dbConnect));
        }
        executorService3.shutdown();


    }

    /**
     * GETs the full app list with 15-second timeouts through OkHttpHelperContext and, on status
     * ok, caches it under the full URL and passes it to processAPICALLAppOnOffData. The cancel
     * flag is checked only before the request.
     */
    class GetAllAppsFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_name = thisActivity.getResources().getString(R.string.app_list_get_full_list);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_name);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                if (cancelTask == true) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                final JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    // A caching failure is ignored and processing below still runs, so the default
                    // app list can be stored even when the cache write failed.
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("unique_id", url + api_name);
                        contentValues.put("data", strResponse);
                        long timeInMilliSec = System.currentTimeMillis();
                        contentValues.put("insert_time", String.valueOf(timeInMilliSec));
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                    }
                    processAPICALLAppOnOffData(strResponse);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the data array into the default app list saved with setDefaultAppListRequestApi.
     * Each app becomes an object with name, allowed_age_group, icon_url and is_available_for_all
     * (empty string when absent), plus homework and normal set to "1"; the object is added as its
     * string form, so the stored value is an array of JSON strings. An empty data array stores
     * "[]", which is non-empty text and still stops init from calling the batch again. A missing
     * name or allowed_age_group throws and nothing is stored.
     */
    void processAPICALLAppOnOffData(String strResponse) {
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("status"))
                jsonObject.getString("status");
            if (strResponse.equals(null))
                return;
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONArray jsonArrayDumy = new JSONArray();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        AppOnOffBean appOnOffBean = new AppOnOffBean();
                        appOnOffBean.user_id = "0";
                        if (jsonObject1.has("icon_url"))
                            appOnOffBean.url = jsonObject1.getString("icon_url");
                        else
                            appOnOffBean.url = "";
                        appOnOffBean.app_name = jsonObject1.getString("name");
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("name", jsonObject1.getString("name"));
                        jsonObject2.put("allowed_age_group", jsonObject1.getString("allowed_age_group"));

                        jsonObject2.put("homework", "1");
                        jsonObject2.put("normal", "1");
                        if (jsonObject1.has("icon_url"))
                            jsonObject2.put("icon_url", jsonObject1.getString("icon_url"));
                        else
                            jsonObject2.put("icon_url", "");
                        if (jsonObject1.has("is_available_for_all"))
                            jsonObject2.put("is_available_for_all", jsonObject1.getString("is_available_for_all"));
                        else
                            jsonObject2.put("is_available_for_all", "");
                        jsonArrayDumy.put(jsonObject2.toString());
                    }
                }
                // Written only after every item converted; a failure on any item leaves the
                // preference as it was, so init will try the batch again.
                ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, jsonArrayDumy.toString());

            } catch (Exception e) {
                Log.i("DataData", e.getLocalizedMessage());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs only while the admin preference is true. If the primary or guest name is missing, Wi-Fi
     * settings are fetched first and both admin tasks follow in the same queue, so GetAdminTask
     * reads the refreshed names when it builds its own list. Otherwise the stored names decide at
     * once: connected to one of them means get then set; elsewhere the local MAC from
     * Utilities.getMacAddr is sent directly when it is non-empty and not the value SetAdminMac
     * skips.
     */
    void callAdmiAPI() {
        if (ApplicationPreferences.getAdminApi(thisActivity)) {
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            final ArrayList<String> lstSSIDs = new ArrayList<>();
            if (ApplicationPreferences.getPrimarySsid(thisActivity).equals("") ||
                    ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                executorService2.submit(new GetWifiSetttingsTask(thisActivity, dbConnect));
                executorService2.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ApplicationPreferences.getThingsSsid(thisActivity).equals(""))
                                    lstSSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
                                if (!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals(""))
                                    lstSSIDs.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
                                if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals(""))
                                    lstSSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                                if (!ApplicationPreferences.getGuestSsid(thisActivity).equals(""))
                                    lstSSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
                                if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals(""))
                                    lstSSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                            }
                        });
                    }
                });
                executorService2.submit(new GetAdminTask());
                executorService2.submit(new SetAdminMac());
            } else {
                if (!ApplicationPreferences.getThingsSsid(thisActivity).equals(""))
                    lstSSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
                if (!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals(""))
                    lstSSIDs.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
                if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals(""))
                    lstSSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                if (!ApplicationPreferences.getGuestSsid(thisActivity).equals(""))
                    lstSSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
                if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals(""))
                    lstSSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                // On a listed network the admin MAC is asked for first and then sent, in that
                // order on one executor.
                if (Utilities.connectedToGryphonWifi(thisActivity, lstSSIDs) == true) {
                    executorService2.submit(new GetAdminTask());
                    executorService2.submit(new SetAdminMac());
                } else {
                    admin_mac = Utilities.getMacAddr();
                    Utilities.logI("Android local API getMacAddr 2 -> " + Utilities.getMacAddr());
                    if (admin_mac.length() > 0 && !admin_mac.equals("02:00:00:00:00:00")) {
                        executorService2.submit(new SetAdminMac());
                    }
                }
            }
            executorService2.shutdown();
        }
    }

    /**
     * Scans tbl_DevicesList and shows the intrusion alert icon when any row's intrusion_monitoring
     * is "Quarantined" or "Not Monitored", hiding it otherwise. A null column value throws, which
     * is logged and leaves the icon as it was. It is called from background executors, so the
     * visibility change is posted to the UI thread.
     */
    void checkForIntrusions() {
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            boolean isAlert = false;
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();

                    if (cursor.getString(cursor.getColumnIndex("intrusion_monitoring")).equals("Quarantined")
                            || cursor.getString(cursor.getColumnIndex("intrusion_monitoring")).equals("Not Monitored")) {
                        isAlert = true;
                    }
                }
            }
            cursor.close();
            final boolean finalIsAlert = isAlert;
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalIsAlert == true) {
                        imgIntrusionAlert.setVisibility(View.VISIBLE);
                    } else {
                        imgIntrusionAlert.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Utilities.logErrors(" in DashboardFragment checking for intrusion_monitoring : " + e.getLocalizedMessage());
        }
    }

    /**
     * GETs the info panel for the device with 15-second timeouts, reopens the info gate preference
     * once the body parses as JSON, and on status ok renders it through processDashBoardInfoJson
     * with offline false before caching the body under API_SERVER_URL plus path, the key
     * DashboardInfoPanelFetchOfflineDataTask reads. Exceptions also reopen the gate.
     */
    class DashboardInfoPanelFetchTask implements Runnable {
        String strResponse = "";
        String status = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Dashboard calling dashboardInfopanel API ");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_name = thisActivity.getResources().getString(R.string.get_dashboard_infopanel_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_name);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");
                if (cancelTask == true) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                // Set before the status check, so the gate reopens for any parseable body, whether
                // ok or not.
                ApplicationPreferences.setDashBoardInfoApi(thisActivity, true);
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    Utilities.logI("Loading Dashboard InfoPaneldata API response ");
                    // Rendered before caching, so the refresh timer started by this render may
                    // read the previous cached body on its first tick if the write has not
                    // finished.
                    processDashBoardInfoJson(strResponse, false);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("unique_id", url + api_name);
                    contentValues.put("data", strResponse);
                    long timeInMilliSec = System.currentTimeMillis();
                    contentValues.put("insert_time", String.valueOf(timeInMilliSec));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationPreferences.setDashBoardInfoApi(thisActivity, true);
            }
        }
    }

    /**
     * On the DashboardFragment.PushNotificationReceived broadcast, re-runs the shared
     * dashboardTask and then refreshes the device list, in that order on one executor. Registered
     * in onResume and removed in onPause, so broadcasts sent while the fragment is paused do not
     * reach it.
     */
    class PushNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Utilities.logI("Received Notification and Calling Dashboard API.");

            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            executorService2.submit(dashboardTask);
            executorService2.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
            executorService2.shutdown();
        }
    }

    /**
     * On the DashboardFragment.DelayedPause broadcast, closes an open countdown dialog, renders
     * the cached dashboard again, and with a connection re-fetches the dashboard and info panel on
     * separate executors. A null dialog throws inside the first try and is ignored.
     */
    class DelayedPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                if (dialog_delayed_pause.isShowing()) {
                    dialog_delayed_pause.dismiss();
                }
            } catch (Exception e) {

            }
            try {
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            executorService2.submit(dashboardOfflineDataTask);
            executorService2.shutdown();
            if (Utilities.haveInternetOnlyCheck(thisActivity) == true) {
                ExecutorService executorService3 = Executors.newSingleThreadExecutor();
                executorService3.submit(dashboardTask);
                executorService3.shutdown();
                ExecutorService executorService1 = Executors.newSingleThreadExecutor();
                executorService1.submit(dashboardInfoPanelFetchTask);
                executorService1.shutdown();
            }
            }catch (Exception e){

            }
        }
    }

    /**
     * Fetches subscription details and then shows them from the cache, in order on one executor.
     * Registered once and kept until onDestroyView, so it also fires while the fragment is paused.
     */
    class MalwareNotificationReceived extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Utilities.logI("BroadcastReceived and Calling GetDeviceSubscriptionDetailsFromDashBoardTask API.");
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            executorService2.submit(new GetDeviceSubscriptionDetailsFromDashBoardTask(thisActivity, dbConnect));
            executorService2.submit(new GetSubscriptionDetailsOffline());
            executorService2.shutdown();
        }
    }

    /**
     * Reads the cached info panel response for this device and renders it with offline true; with
     * no cached row it does nothing and the panel stays as it was. Callers create a new instance
     * for each run, so its cancel flag starts false.
     */
    class DashboardInfoPanelFetchOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_name = thisActivity.getResources().getString(R.string.get_dashboard_infopanel_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + url + api_name + "'", null);
                    if (cancelTask == true) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processDashBoardInfoJson(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the selected entry and highlight; nothing else in this class reacts to chart selection.
     */
    class OnChartChanged implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            Utilities.logE("Entry : " + e);
            Utilities.logE("Highlight : " + h);
        }

        @Override
        public void onNothingSelected() {

        }
    }

    /**
     * Reads the DashboardInfoBean stored as the row's tag; a non-empty user_id opens that user's
     * details, otherwise it behaves like the pause control for the current rytPauseUnpause tag.
     */
    class OnClickTag implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DashboardInfoBean dashboardInfoBean = (DashboardInfoBean) v.getTag();
            if (!dashboardInfoBean.user_id.equals("")) {
                userDetailTransacation(dashboardInfoBean.user_id);
            } else {
                if (rytPauseUnpause.getTag().toString().equals("active"))
                    actionPauseUser();
                else {
                    actionUnPauseUser();
                }
            }
        }
    }

    /**
     * Opens UsersFragment for user_id only when Utilities.clearFragTransact returns true; the
     * bottom bar is switched to users and the replacement is not added to the back stack.
     */
    void userDetailTransacation(String user_id) {
        if (Utilities.clearFragTransact(thisActivity, true, "UsersFragment")) {
            FragmentTransaction transaction;
            Bundle args = new Bundle();
            args.putString("selected_user_id", user_id);
            transaction = getFragmentManager().beginTransaction();
            UsersFragment usersFragment = new UsersFragment();
            usersFragment.setArguments(args);
            ((HomeActivity) thisActivity).selectBottomBar("users");
            transaction.replace(R.id.frmRoot, usersFragment, "UsersFragment");
            transaction.commit();
        }
    }

    /**
     * Reads the cached feature list for this device on the calling thread. With no cached row it
     * queues GetCompatibleFeaturesListTask and is_igmp_snooping stays false for this init; with a
     * row it sets is_igmp_snooping when an igmp_snooping item has enabled true.
     */
    void checkFeaturesList(){
        try {

            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_name = thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + url + api_name + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            Utilities.logI("checkFeaturesList DashboardFragment DB length " + cursor.getCount());
            String strResponse = "";
            // The fetched list is not read back in this init; it takes effect the next time
            // checkFeaturesList runs and finds the cached row.
            if (cursor.getCount() == 0) {
                Utilities.logErrors("checkFeaturesList DashboardFragment calling feature list API, DB is 0");
                ExecutorService executorService2 = Executors.newSingleThreadExecutor();
                executorService2.submit(new GetCompatibleFeaturesListTask(thisActivity));
                executorService2.shutdown();
            } else if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // status, feature_id and enabled are required; a missing key throws, is
                    // logged, and stops the scan at that item.
                    String status = jsonObject.getString("status");
                    Utilities.logI("checkFeaturesList DashboardFragment igmp_snooping strResponse status : "+status);
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray jsarray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsarray.length(); i++) {
                            JSONObject object = jsarray.getJSONObject(i);
                            String feature_id = object.getString("feature_id");
                            boolean enabled = object.getBoolean("enabled");
                            if(feature_id.equals("igmp_snooping")){
                                Utilities.logI("checkFeaturesList DashboardFragment igmp_snooping enabled : "+enabled);
                                if (enabled == true)
                                    is_igmp_snooping = enabled;
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList DashboardFragment : "+e.getLocalizedMessage());
                }
            }
            cursor.close();
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList DashboardFragment DB length " + e.getLocalizedMessage());
        }
    }

    /**
     * For each user row, parses the devices JSON array, turns each "paused" internet_status into
     * "active" and writes the array back with a bound-parameter UPDATE. A row whose devices array
     * is empty is not rewritten; a row that fails to parse is logged and skipped while the loop
     * goes on. Called from the un-pause path after the user-level flags were reset.
     */
    void updateUsersDevicesInternetStatus() {
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor users_cursor;
            try {
                users_cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            hsUserNames.clear();
            if (users_cursor.getCount() > 0) {
                Utilities.logI("DashBoardFragment updateUsersDevicesInternetStatus : In devicesLevel ");
                for (int i = 0; i < users_cursor.getCount(); i++) {

                    users_cursor.moveToNext();
                    String user_id = users_cursor.getString(users_cursor.getColumnIndex("user_id"));
                    String str_devices = users_cursor.getString(users_cursor.getColumnIndex("devices"));
                    JSONArray jsonArray = new JSONArray();
                    try {
                        jsonArray = new JSONArray(str_devices);
                        JSONArray newArray = new JSONArray();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            // Only the exact value "paused" is changed; other statuses and the
                            // other keys of each device object are written back as they were.
                            if (jsonObject.getString("internet_status").equals("paused")) {
                                jsonObject.put("internet_status", "active");
                            }
                            newArray.put(jsonObject);
                        }
                        if (newArray.length() > 0) {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().execSQL("UPDATE tbl_UserList SET devices=? WHERE user_id = ?", new Object[]{newArray.toString(), user_id});
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilities.logErrors("DashBoardFragment updateUsersDevicesInternetStatus : " + e.getLocalizedMessage());
                    }

                }
            }
            users_cursor.close();
        } catch (Exception e) {
        }
    }

    /**
     * On API 23 or later it returns true only when the app is already exempt from battery
     * optimisation. Otherwise it opens the system request with requestCode set to the minutes and
     * returns false. Below API 23 it returns true and opens nothing: there is no battery
     * optimisation to ask for.
     */
    boolean callPowerServicePermission(int minutes){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = thisActivity.getPackageName();
                PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(packageName))
                    return true;
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent,minutes);
            } else
                return true;
            return false;
    }

    /**
     * Request codes 5 and 15 are the minute counts that callPowerServicePermission passed to
     * startActivityForResult. resultCode is not consulted; the exemption itself is checked again
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 5:
                callDelayedPauseAfterPowerPermission(5);
                break;
            case 15:
                callDelayedPauseAfterPowerPermission(15);
                break;
        }
    }

    /**
     * Starts the delayed pause only if the exemption is now granted; if the user declined, nothing
     * happens and no message is shown.
     */
    void callDelayedPauseAfterPowerPermission(int minutes){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                delayedPause(minutes);
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lblPauseUnpause.setTag("delayed_pause");
                            imgPauseUnpause.setImageResource(R.drawable.timer);
                        } catch (Exception e) {
                            Utilities.logErrors("while setting the timer icon after 15Min delayed pause button selected");
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the pause moment as epoch seconds: now in milliseconds plus the delay in
     * milliseconds, divided by 1000. Example: delay 5 gives 300000 ms, so a clock of 2000999 ms
     * stores 2300, the sub-second part dropped. User- and device-level delayed pauses are reset to
     * "[]", the label tag set to "delayed_pause", the one-second mTimer restarted, the background
     * job or service started, and the info panel rendered again from the cache so the countdown
     * row appears.
     */
    void delayedPause(int delay) {
        long minutes = TimeUnit.MINUTES.toMillis(delay);
        long delayPauseService = (System.currentTimeMillis() + minutes)/1000;
        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity,delayPauseService);
        String jsonArray = "";
        try {
            JSONArray usersDelayedPause = new JSONArray();
            jsonArray = usersDelayedPause.toString();
        }catch (Exception e){

        }
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity,jsonArray);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity,jsonArray);
            Utilities.logI("Dashboard DelayedPause time set for "+delay+" mins and the milliseconds is  : "+delayPauseService);
            try {
                lblPauseUnpause.setTag("delayed_pause");
            }catch (Exception e){
                Utilities.logErrors("while setting the Tag for lblPauseUnpause in delayedPause method");
            }
            try {
                if (mTimer != null) mTimer.cancel();
                mTimer = new Timer();
                mTimer.schedule(Utilities.wrapTimerTask(timerTask), 1000, 1000);
            } catch (Exception e) {
                Utilities.logErrors("scheduling the TimerTask in delayedPause method");
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleJob();
            }else {
                try {
                    boolean isServiceRunning = isMyServiceRunning(DelayedPauseService.class);
                    Utilities.logI("Dashboard isServiceRunning 2 : "+isServiceRunning);
                    if (!isServiceRunning) {
                        Intent service = new Intent(getActivity(), DelayedPauseService.class);
                        thisActivity.startService(service);
                    }
                }catch (Exception e){

                }
            }
            callDashBoardInfoPanelOffline();
    }

    /**
     * Creates a new offline task each time so a cancel flag on an earlier instance cannot block
     * this render.
     */
    void callDashBoardInfoPanelOffline(){
        try {
            ExecutorService executorService2 = Executors.newSingleThreadExecutor();
            dashboardInfoPanelFetchOfflineDataTask = new DashboardInfoPanelFetchOfflineDataTask();
            executorService2.submit(dashboardInfoPanelFetchOfflineDataTask);
            executorService2.shutdown();
        }catch (Exception e){
            Utilities.logErrors(" callDashBoardInfoPanelOffline method : "+e.getLocalizedMessage());
        }
    }

    /**
     * Incremented by every scheduleJob call, so jobs scheduled by this fragment instance get IDs
     * 0, 1, 2 and so on; JobScheduler replaces a pending job only when the ID matches.
     */
    int mJobId = 0;
    /**
     * Schedules MyJobService with a minimum latency of 5 × 1000 = 5000 ms and an override deadline
     * of 10 × 1000 = 10000 ms, requiring an unmetered network and neither idle nor charging. The
     * override deadline lets the job run after 10 s even if the network requirement is not met.
     * The extras carry com.vallafen.gryphon.WORK_DURATION_KEY as 2 × 1000 = 2000 ms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        JobInfo.Builder builder = new JobInfo.Builder(mJobId++,
                new ComponentName(thisActivity, MyJobService.class));

        String delay = "5";
        if (!TextUtils.isEmpty(delay)) {
            builder.setMinimumLatency(Long.valueOf("5") * 1000);
        }

        String deadline = "10";
        if (!TextUtils.isEmpty(deadline)) {
            builder.setOverrideDeadline(Long.valueOf(deadline) * 1000);
        }

        int networkState = JobInfo.NETWORK_TYPE_UNMETERED;
        builder.setRequiredNetworkType(networkState);

        boolean requiresDeviceIdle = false;
        builder.setRequiresDeviceIdle(requiresDeviceIdle);

        boolean requiresCharging = false;
        builder.setRequiresCharging(requiresCharging);

        PersistableBundle bundle = new PersistableBundle();
        String workDuration = "2";
        bundle.putLong("com.vallafen.gryphon.WORK_DURATION_KEY",
                Long.valueOf(TextUtils.isEmpty(workDuration) ? "1" : workDuration) * 1000);

        builder.setExtras(bundle);

        Utilities.logI("Scheduling job");
        JobScheduler tm = (JobScheduler) thisActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.schedule(builder.build());
    }

    /**
     * Shows the cached subscription details: the malware count label and the shield. With no
     * cached row nothing changes; a status other than ok hides both shield views; a missing
     * total_malware_detected or subscription_status throws and is only logged.
     */
    class GetSubscriptionDetailsOffline implements Runnable {
        @Override
        public void run() {
            try {
                Utilities.logI("Loading GetSubscriptionDetailsOffline DashboardFragment");
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.device_details_for_user) + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + url + api_command + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        final String malware_count = jsonObjectData.getString("total_malware_detected");
                        final String subscription_status = jsonObjectData.getString("subscription_status");

                        Utilities.logI("subscription_status in Dashboard : " + subscription_status);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblMalwareCount.setText(malware_count+" "+thisActivity.getResources().getString(R.string.blocked));
                                // ACTIVE shows the green shield, EXPIRING_SOON and
                                // EXPIRING_VERY_SOON the yellow one, any other non-empty status
                                // swaps in the animated GIF view, and an empty status hides both.
                                if(subscription_status.length() > 0) {
                                    if (subscription_status.equals("ACTIVE")) {
                                        imgSubscriptionStatus.setVisibility(View.VISIBLE);
                                        gifSubscriptionStatus.setVisibility(View.INVISIBLE);
                                        imgSubscriptionStatus.setBackground(res.getDrawable(R.drawable.shield_green));
                                    } else if (subscription_status.equals("EXPIRING_SOON") || subscription_status.equals("EXPIRING_VERY_SOON")) {
                                        imgSubscriptionStatus.setVisibility(View.VISIBLE);
                                        gifSubscriptionStatus.setVisibility(View.INVISIBLE);
                                        imgSubscriptionStatus.setBackground(res.getDrawable(R.drawable.shield_yellow));
                                    } else {
                                        imgSubscriptionStatus.setBackground(res.getDrawable(R.drawable.shield_red));
                                        imgSubscriptionStatus.setVisibility(View.INVISIBLE);
                                        gifSubscriptionStatus.setVisibility(View.VISIBLE);
                                        ((GifDrawable)gifSubscriptionStatus.getDrawable()).addAnimationListener(new AnimationListener() {
                                            @Override public void onAnimationCompleted(int loopNumber) {
                                            }
                                        });
                                    }
                                }else {
                                    imgSubscriptionStatus.setVisibility(View.INVISIBLE);
                                    gifSubscriptionStatus.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgSubscriptionStatus.setVisibility(View.INVISIBLE);
                                gifSubscriptionStatus.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
                cursor.close();
            } catch (Exception e) {
                Utilities.logErrors("Loading subscription_status UserSettingsFragment : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sets the screen title from the cached account device list stored under the key
     * "device-details-for-user/get-device-list". It sets lblHeader directly, so it must run on the
     * UI thread, as it does from init. Any exception leaves the title unchanged.
     */
    void getRouterName(){
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = "device-details-for-user/get-device-list";
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + api_command + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            String strResponse = "";
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                JSONObject jsonObject = new JSONObject(strResponse);
                String status = "";
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Utilities.logI("DashboardFragment - getRouterName devices list size : "+jsonArray.length());
                    // With more than one device on the account the title adds the name of the
                    // device matching the stored device ID; with one or none it shows the plain
                    // title. If no entry matches, the title is left as it was.
                    if(jsonArray.length() > 1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (jsonObject1.has("device_id")) {
                                if (ApplicationPreferences.getDeviceID(thisActivity).equals(jsonObject1.getString("device_id"))) {
                                    if (jsonObject1.has("device_name"))
                                        lblHeader.setText(res.getString(R.string.dashboard) + " (" + jsonObject1.getString("device_name") + ")");
                                }
                            }
                        }
                    }else {
                        lblHeader.setText(res.getString(R.string.dashboard));
                    }
                }
            }
            cursor.close();
        }catch (Exception e){

        }
    }



    /**
     * Compares the class name with each entry from ActivityManager.getRunningServices; any
     * exception counts as not running, so the caller then starts the service.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) thisActivity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
