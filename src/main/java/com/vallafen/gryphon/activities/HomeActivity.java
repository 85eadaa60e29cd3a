/*
 * Hosts the app's main screen. A bottom bar of five tabs swaps fragments into frmRoot and marks
 * the chosen tab with a zoom-animated indicator icon. onCreate registers broadcast receivers for
 * network state, push notifications and settings changes, then init either fetches the feature
 * list behind a loading overlay (when launched with "from" = "Sign") or goes straight to
 * checkForFirmwareStatus. That check queues cached and live firmware reads plus the two-factor
 * prompt on one single-thread executor, and the cached reads decide between a firmware update
 * screen and getArgs, which opens the screen named by the launch extras. isHomeActivityOpen is
 * shared across these steps, and onResume adds the no-internet label and an optional
 * device-credential prompt.
 */
package com.vallafen.gryphon.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.vallafen.gryphon.fragments.FirmwareCheckUpdateFragment;
import com.vallafen.gryphon.fragments.maintabs.DashboardFragment;
import com.vallafen.gryphon.fragments.maintabs.NetworkFragment;
import com.vallafen.gryphon.fragments.maintabs.NotificationFragment;
import com.vallafen.gryphon.fragments.maintabs.SettingsFragment;
import com.vallafen.gryphon.fragments.maintabs.UsersFragment;
import com.vallafen.gryphon.fragments.networkhealthdetails.IotPortSafetyFragment;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.fragments.users_detail.DeviceDetailsFragment;
import com.vallafen.gryphon.fragments.users_detail.UserDetailsFragment;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
import com.vallafen.gryphon.tasks.Get2FactorAuthStatus;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
import com.vallafen.gryphon.tasks.GetMACAddressWhiteListingTask;
import com.vallafen.gryphon.tasks.GetNetworkOfflineDataInsertTask;
import com.vallafen.gryphon.tasks.GetStealthModeTask;
import com.vallafen.gryphon.tasks.GetTimeZoneTask;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.AppExceptionHandler;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DelayedPauseService;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.NetworkChangeReceiver;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ParentActivity {
    @BindView(R.id.lnrNotifications)
    LinearLayout lnrNotifications;
    @BindView(R.id.lnrUsers)
    LinearLayout lnrUsers;
    @BindView(R.id.imgUsersSel)
    ImageView imgUsersSel;
    @BindView(R.id.imgNotificationsSel)
    ImageView imgNotificationsSel;
    @BindView(R.id.imgHomeSel)
    ImageView imgHomeSel;
    @BindView(R.id.imgSettingsSel)
    ImageView imgSettingsSel;
    @BindView(R.id.lnrSettings)
    LinearLayout lnrSettings;
    /**
     * Public so other code can reach it; getArgs opens the dashboard by calling performClick on
     * it, which routes through OnClick like a real tap.
     */
    @BindView(R.id.lnrHome)
    public LinearLayout lnrHome;
    Animation zoom_in, zoom_out;

    @BindView(R.id.imgNetworkSel)
    ImageView imgNetworkSel;
    @BindView(R.id.lnrNetwork)
    LinearLayout lnrNetwork;
    /**
     * Its tag holds the name of the selected tab ("home", "users" and so on). selectBottomBar
     * writes it and OnClick reads it to skip reopening the tab already shown.
     */
    @BindView(R.id.lnrBottomBar)
    public LinearLayout lnrBottomBar;
    @BindView(R.id.lblNoInternet)
    public TextView lblNoInternet;
    @BindView(R.id.lblCancelInfo)
    public TextView lblCancelInfo;
    @BindView(R.id.lblInfoMessage)
    public TextView lblInfoMessage;
    @BindView(R.id.lblInfoMessage2)
    public TextView lblInfoMessage2;
    @BindView(R.id.lblInfoMessageImage)
    public TextView lblInfoMessageImage;
    @BindView(R.id.lblOffline)
    public TextView lblOffline;
    /**
     * Overlay for info popups, filled by showPopup and hidden by a tap on itself or on
     * lblCancelInfo, or by checkInfoIsShowing.
     */
    @BindView(R.id.rl_info_screen)
    public RelativeLayout rl_info_screen;
    @BindView(R.id.frmBottomBar)
    public FrameLayout frmBottomBar;
    @BindView(R.id.frmRoot)
    public FrameLayout frmRoot;

    /**
     * Copied from ParentActivity's field of the same name in onCreate. The firmware cache reads,
     * the feature list cache and the refresh tasks all use it.
     */
    public DatabaseConnection dbConnect;
    /**
     * Position of the selected tab, from 1 to 5 as assigned in selectBottomBar. It starts at 3,
     * the "home" value, and setTransactionDirection compares a tapped view's numeric tag against
     * it to pick the slide direction.
     */
    int current_tab = 3;
    /**
     * Screen to open after start-up, read from the "open_fragment" extra in getArgs. 1201 and 1202
     * pick special screens and any other value, including the default 0, opens the dashboard.
     */
    int open_fragment = 0;

    /**
     * Parsed in getArgs from the "notification_data" extra. It stays null when the extra is absent
     * or is not valid JSON.
     */
    JSONObject notification_data;
    /**
     * Static so it can be reached from the anonymous runnables. It is set in onCreate before init
     * runs, and init's loading text and showPopup read strings from it.
     */
    static Resources res;

    /**
     * JSON from the "customData" extra. The 1202 branch of getArgs reads "client_device_id" from
     * it.
     */
    JSONObject customData;

    Activity thisActivity;

    NetworkReceiver networkReceiver;
    private BroadcastReceiver mNetworkReceiver;
    NetworkChangeCheckFalse networkChangeCheckFalse;
    NetworkChangeCheckTrue networkChangeCheckTrue;
    PushNotificationNotificationReceiver pushNotificationNotificationReceiver;
    GryphonSettingsUpdated gryphonSettingsUpdated;

    /**
     * Set by the first cached firmware pass. The second pass reads it so that it does not call
     * getArgs again once the first pass has opened the screen.
     */
    boolean isHomeActivityOpen = false;
    /**
     * Number of retries of GetFeaturesListTask spent so far. RetryAndShowError allows two and
     * resets it to 0 when giving up.
     */
    int getFeaturesListFail = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature can't be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing 0 for both animations opens this screen without the default activity transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        thisActivity = this;
        if (Utilities.exception_email) {
            Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(thisActivity, ParentActivity.class));
        }

        res = thisActivity.getResources();
        // HomeActivity declares its own dbConnect, which hides ParentActivity's field. Reading
        // through a ParentActivity-typed reference picks the parent's field, because Java resolves
        // field access by the static type, so this copies the parent's connection into this
        // class's field.
        try {
            ParentActivity parentActivity = (ParentActivity) thisActivity;
            dbConnect = parentActivity.dbConnect;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locks portrait, so rotation does not recreate the activity and rerun the start-up tasks.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home);
        // Views must be bound before init and onResume touch them; every @BindView field stays
        // null until this call.
        ButterKnife.bind(thisActivity);
        mNetworkReceiver = new NetworkChangeReceiver();
        // Runtime registration for the system connectivity broadcast. mNetworkReceiver is created
        // first because the helper uses it.
        registerNetworkBroadcastForNougat();
        // These three receivers share one try, so a failure stops the later registrations in the
        // group. The other receivers sit in their own try blocks and are not affected by it.
        try {
            networkReceiver = new NetworkReceiver();
            thisActivity.registerReceiver(networkReceiver, new IntentFilter("NetworkChange"));
            networkChangeCheckFalse = new NetworkChangeCheckFalse();
            thisActivity.registerReceiver(networkChangeCheckFalse, new IntentFilter("NetworkChangeCheckFalse"));
            networkChangeCheckTrue = new NetworkChangeCheckTrue();
            thisActivity.registerReceiver(networkChangeCheckTrue, new IntentFilter("NetworkChangeCheckTrue"));
        } catch (Exception e) {
        }
        try {
            // Listens for the push-notification action and refreshes the cached notification list
            // when the notifications tab is not on screen.
            pushNotificationNotificationReceiver = new PushNotificationNotificationReceiver();
            thisActivity.registerReceiver(pushNotificationNotificationReceiver, new IntentFilter("HomeActivity.NotificationFragment.PushNotificationReceived"));

        } catch (Exception e) {
        }
        try {
            gryphonSettingsUpdated = new GryphonSettingsUpdated();
            thisActivity.registerReceiver(gryphonSettingsUpdated, new IntentFilter("SettingsUpdatedHome"));
        } catch (Exception e) {
        }

        // Runs last because it attaches click listeners to bound views and may start tasks that
        // rely on the receivers above.
        init();
    }

    /**
     * Set true by onActivityResult after a successful credential check. onActivityResult runs just
     * before the onResume that follows the credential screen, so this flag stops that onResume
     * from prompting again; onPause clears it.
     */
    boolean screen_lock_status_received = false;

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationPreferences.setCurrentActivity(thisActivity, "HomeActivity");

        try {
            // The stored delayed-pause time is in seconds, so the current time is divided by 1000
            // before comparing. For example, a stored 1000 with a current 1001 has expired and is
            // reset to 0.
            long delayedTime1 = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
            if (delayedTime1 > 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                Utilities.logI("HomeActivty checking for Dashboard delayed pause time is greater than current time " +
                        ": Delayed Pause time " +
                        delayedTime1 + "   currentTime   " + currentTime);
                if (currentTime > delayedTime1) {
                    ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0L);
                }
            }
        } catch (Exception e) {
        }

        // An empty stored device id closes the activity. finish only schedules the close, so the
        // checks below still run in this call.
        String deviceID = ApplicationPreferences.getDeviceID(thisActivity);
        if (deviceID.equals("")) {
            ((ParentActivity) thisActivity).finish();
        }

        // A quick connectivity check first. When it reports a connection, isInternetAvailable also
        // probes a server status endpoint to confirm that data actually gets through.
        boolean haveInternet = Utilities.haveInternetOnlyCheck(thisActivity);
        if (!haveInternet) {
            lblNoInternet.setVisibility(View.VISIBLE);
            Utilities.logI("No Internet Connection tag visibilty : VISIBLE");
        } else {
            lblNoInternet.setVisibility(View.GONE);
            new isInternetAvailable().execute();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utilities.logI("HomeActivity - App ScreenLocker status : " + ApplicationPreferences.getScreenLockEnabled(thisActivity) + " screen_lock_status_received : " + screen_lock_status_received);
            // Prompts only when the app's screen-lock option is on and this resume did not just
            // come back from a successful credential check.
            if (!screen_lock_status_received && ApplicationPreferences.getScreenLockEnabled(thisActivity)) {
                KeyguardManager keyguardManager = (KeyguardManager)
                        thisActivity.getSystemService(KEYGUARD_SERVICE);
                long duration = 0;
                boolean isOpenFromBkg = false;
                String timeType;
                // Ask for device credentials when coming from the splash screen or after 2 minutes in background
                if (ApplicationPreferences.getBgTimeScreenLock(thisActivity) == -1) {
                    timeType = "App is opening from the Splash screen";
                    isOpenFromBkg = true;
                } else {
                    // Time away in milliseconds; 120000 is two minutes. For example, leaving at
                    // time T and returning at T+90000 gives no prompt, while returning at T+150000
                    // does.
                    duration = System.currentTimeMillis() - ApplicationPreferences.getBgTimeScreenLock(thisActivity);
                    if (duration < 120000) {
                        timeType = "App is opening from the the background before 2 mins";
                    } else {
                        timeType = "App is opening from the the background after 2 mins";
                        isOpenFromBkg = true;
                    }
                }
                Utilities.logI("HomeActivity - Phone ScreenLocker status : " + keyguardManager.isKeyguardSecure() + "  " + timeType);
                // Device credentials can only be confirmed when the phone itself has a secure
                // lock. Without one, the app's lock setting has no effect here.
                if (keyguardManager.isKeyguardSecure() && isOpenFromBkg == true) {
                    Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent("Authentication required", "Unlock Bastion");
                    // The result comes back in onActivityResult under
                    // CODE_AUTHENTICATION_VERIFICATION.
                    startActivityForResult(authIntent, CODE_AUTHENTICATION_VERIFICATION);
                }
            }
            // Cleared on every resume on Lollipop and above; onPause writes a fresh timestamp for
            // the next comparison.
            ApplicationPreferences.setBgTimeScreenLock(thisActivity, 0L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Empty while paused, so a check of the current activity made elsewhere does not see
        // HomeActivity as the foreground screen.
        ApplicationPreferences.setCurrentActivity(thisActivity, "");

        // Start of the time spent in the background, which onResume compares against the
        // two-minute window.
        ApplicationPreferences.setBgTimeScreenLock(thisActivity, System.currentTimeMillis());
        // Clearing it here lets the next resume prompt again when the conditions hold.
        screen_lock_status_received = false;
    }

    @Override
    protected void onDestroy() {
        Utilities.logV("inside ondestroy homeactivity");
        // The delayed-pause service is stopped only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent intent4 = new Intent(thisActivity, DelayedPauseService.class);
                this.stopService(intent4);
            } catch (Exception e) {
            }
        }

        // Kept in its own try because unregistering a receiver that was never registered throws
        // IllegalArgumentException. Below API 23 registerNetworkBroadcastForNougat registers
        // nothing.
        try {
            thisActivity.unregisterReceiver(mNetworkReceiver);
        } catch (Exception e) {
        }
        // If one unregister call in this block throws, the ones after it are skipped.
        try {
            thisActivity.unregisterReceiver(networkReceiver);
            thisActivity.unregisterReceiver(networkChangeCheckFalse);
            thisActivity.unregisterReceiver(networkChangeCheckTrue);
            thisActivity.unregisterReceiver(pushNotificationNotificationReceiver);
            thisActivity.unregisterReceiver(gryphonSettingsUpdated);
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    /**
     * Reads the launch extras and opens the requested screen. It is reached from the cached
     * firmware passes, from processFirmwareStatusJson and from the two-factor task's error path,
     * after the firmware status has been judged.
     */
    void getArgs() {
        if (thisActivity.getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("open_fragment")) {
                open_fragment = bundle.getInt("open_fragment");
                Utilities.logE("open_fragment: " + open_fragment);
            }
            if (bundle.containsKey("customData")) {
                try {
                    // Invalid JSON only prints the error, and customData keeps its earlier value.
                    customData = new JSONObject(bundle.getString("customData"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("notification_data")) {
                try {
                    notification_data = new JSONObject(bundle.getString("notification_data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (open_fragment == 1201) {
            // Posting to the view runs the transaction on the UI thread's message queue, whichever
            // thread getArgs was called on.
            lnrNotifications.post(new Runnable() {
                @Override
                public void run() {
                    // The notifications screen is only opened when Utilities.clearFragTransact
                    // returns true for this tag.
                    if (Utilities.clearFragTransact(thisActivity, true, "NotificationFragment")) {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        NotificationFragment fragment = new NotificationFragment();
                        fragment.setArguments(bundle);
                        // Moves the tab indicator to notifications without
                        // setTransactionDirection, so this replace has no slide animation.
                        selectBottomBar("notifications");
                        ft.replace(R.id.frmRoot, fragment, "NotificationFragment");
                        ft.commit();
                    }

                }
            });
        } else if (open_fragment == 1202) {
            // Builds the argument for the port-safety screen from customData. A missing
            // "client_device_id" key leaves the bean field unset and the screen still opens.
            UnsecuredPortDetectionNotificationBean unsecuredPortDetectionNotificationBean = new UnsecuredPortDetectionNotificationBean();
            try {
                unsecuredPortDetectionNotificationBean.client_device_id = customData.getString("client_device_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", unsecuredPortDetectionNotificationBean);
            FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
            IotPortSafetyFragment fragment = new IotPortSafetyFragment();
            fragment.setArguments(bundle);
            ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            ft.replace(R.id.frmRoot, fragment, "OpenPortsFragment");
            // Added to the back stack, so back pops this screen instead of closing the activity;
            // see onBackPressed.
            ft.addToBackStack("OpenPortsFragment");
            ft.commit();
        } else {
            // Any other value falls back to a simulated tap on the home tab. OnClick then opens
            // the dashboard, unless the bottom bar's tag already reads "home".
            lnrHome.post(new Runnable() {
                @Override
                public void run() {
                    lnrHome.performClick();
                }
            });
        }
    }

    void init() {
        // Each view gets its own OnClick instance; the listener keeps no state of its own and
        // dispatches on the view id.
        lnrNotifications.setOnClickListener(new OnClick());
        lnrUsers.setOnClickListener(new OnClick());
        lnrHome.setOnClickListener(new OnClick());
        lnrNetwork.setOnClickListener(new OnClick());
        lnrSettings.setOnClickListener(new OnClick());
        lblCancelInfo.setOnClickListener(new OnClick());
        rl_info_screen.setOnClickListener(new OnClick());

        String from = "";
        if (thisActivity.getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }
        }
        // After sign-in the feature list is fetched before the firmware check. Its task reaches
        // checkForFirmwareStatus itself, through GetFeaturesListTask on success or checkFWStatus
        // after retries.
        if (from.equals("Sign")) {
            ExecutorService executor2 = Executors.newSingleThreadExecutor();
            // Both tasks run in order on one thread. The first only posts the loading overlay to
            // the UI thread, so it is queued before the network request starts.
            executor2.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                        }
                    });
                }
            });
            executor2.submit(new GetFeaturesListTask());
            // shutdown accepts no new tasks but lets the two already queued finish.
            executor2.shutdown();
        } else {
            checkForFirmwareStatus();
        }
    }


    /**
     * Picks the slide direction by comparing the tapped view's numeric tag with current_tab. For
     * example, with current_tab 3, a tag of 5 slides forward, a tag of 1 slides in reverse and a
     * tag of 3 has no animation. It must run before selectBottomBar, which overwrites current_tab.
     */
    void setTransactionDirection(View v, FragmentTransaction ft) {
        // The tag must parse as an integer, or NumberFormatException propagates out of OnClick.
        if (Integer.parseInt(v.getTag().toString()) > current_tab) {
            ft.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, 0, 0);
        } else if (Integer.parseInt(v.getTag().toString()) == current_tab) {
            ft.setCustomAnimations(0, 0, 0, 0);
        } else {
            ft.setCustomAnimations(R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit, 0, 0);
        }
    }

    /**
     * Shows this activity's offline label on the UI thread. The argument only decides whether
     * anything is shown: for an argument that is not a HomeActivity, only an error is logged.
     */
    public void displayOfflineFragment(Activity activityContext) {
        if (activityContext instanceof HomeActivity) {
            Utilities.logI("response:: Offline and showing the Offline label");
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblOffline.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Utilities.logE("thisActivity context is not the instanceOf HomeActivity");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first and may pop a fragment. Afterwards an empty back stack
        // means only a tab screen remains, so the activity closes.
        super.onBackPressed();
        if (getFragmentManager().getBackStackEntryCount() < 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status and navigation bar colours are set to transparent just before the
                // activity finishes.
                getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shared click handler for the five tabs and the two info-popup views.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If the bottom bar has no tag yet, this stays empty and no tab counts as already
            // selected, so any tab tap opens its screen.
            String selected_tab = "";
            try {
                selected_tab = lnrBottomBar.getTag().toString();
            } catch (Exception e) {
            }
            Utilities.logI("HomeActivity selected_tab before click : " + selected_tab);
            switch (v.getId()) {
                case R.id.lnrNotifications:
                    // A tab opens only when clearFragTransact returns true and the tab is not
                    // already the selected one, so tapping the current tab does nothing.
                    if (Utilities.clearFragTransact(thisActivity, true, "NotificationFragment") && !selected_tab.equals("notifications")) {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        NotificationFragment fragment = new NotificationFragment();
                        fragment.setArguments(bundle);
                        setTransactionDirection(v, ft);
                        selectBottomBar("notifications");
                        ft.replace(R.id.frmRoot, fragment, "NotificationFragment");
                        ft.commit();
                    }
                    break;
                case R.id.lnrUsers:

                    if (Utilities.clearFragTransact(thisActivity, true, "UsersFragment") && !selected_tab.equals("users")) {
                        Bundle bundle = new Bundle();
                        try {
                            GryphonApplication app = GryphonApplication.getInstance();
                            // Passes the user last selected in the application singleton, so the
                            // users tab can reopen on that user. An exception leaves the bundle
                            // empty.
                            bundle.putString("selected_user_id", app.selectedUserId);
                        } catch (Exception e) {
                        }
                        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                        UsersFragment fragment2 = new UsersFragment();
                        fragment2.setArguments(bundle);
                        setTransactionDirection(v, ft2);
                        selectBottomBar("users");
                        ft2.replace(R.id.frmRoot, fragment2, "UsersFragment");
                        ft2.commit();
                    }
                    break;
                case R.id.lnrHome:
                    // Same rule as the other tabs; getArgs' default branch also lands here through
                    // performClick.
                    if (Utilities.clearFragTransact(thisActivity, true, "DashboardFragment") && !selected_tab.equals("home")) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        DashboardFragment fragment = new DashboardFragment();
                        setTransactionDirection(v, ft);
                        selectBottomBar("home");
                        ft.replace(R.id.frmRoot, fragment, "DashboardFragment");
                        ft.commit();
                    }
                    break;
                case R.id.lnrSettings:
                    if (Utilities.clearFragTransact(thisActivity, true, "SettingsFragment") && !selected_tab.equals("settings")) {
                        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
                        SettingsFragment fragment3 = new SettingsFragment();
                        setTransactionDirection(v, ft3);
                        selectBottomBar("settings");
                        ft3.replace(R.id.frmRoot, fragment3, "SettingsFragment");
                        ft3.commit();
                    }
                    break;
                case R.id.lnrNetwork:
                    if (Utilities.clearFragTransact(thisActivity, true, "NetworkFragment") && !selected_tab.equals("network")) {
                        FragmentTransaction ft4 = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        NetworkFragment fragment4 = new NetworkFragment();
                        fragment4.setArguments(bundle);
                        setTransactionDirection(v, ft4);
                        selectBottomBar("network");
                        ft4.replace(R.id.frmRoot, fragment4, "NetworkFragment");
                        ft4.commit();
                    }
                    break;
                // The cancel label and a tap anywhere on the overlay both hide the info popup.
                case R.id.lblCancelInfo:
                    rl_info_screen.setVisibility(View.GONE);
                    break;
                case R.id.rl_info_screen:
                    rl_info_screen.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Loads a new animation on each call and stores it in the shared zoom_in field, overwriting
     * the previous one.
     */
    void setZoomInVisible(View v) {
        v.setVisibility(View.VISIBLE);
        zoom_in = AnimationUtils.loadAnimation(thisActivity, R.anim.bottombar_icon_zoom_in);
        v.setAnimation(zoom_in);
        zoom_in.start();
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the bar, so the layout does not shift
     * while the selection moves.
     */
    void setZoomOutInvisible(View v) {
        v.setVisibility(View.INVISIBLE);
        zoom_out = AnimationUtils.loadAnimation(thisActivity, R.anim.bottombar_icon_zoom_out);
        v.setAnimation(zoom_out);
        zoom_out.start();
    }

    /**
     * Maps a tab name to its position (notifications 1, users 2, home 3, network 4, settings 5),
     * records it in current_tab and the bar's tag, and zooms in that tab's indicator while zooming
     * out the other four. Any other name changes nothing.
     */
    public void selectBottomBar(String tab_selected) {
        Utilities.logI("HomeActivity selected_tab clicked : " + tab_selected);
        if (tab_selected.equals("notifications")) {
            current_tab = 1;
            lnrBottomBar.setTag("notifications");
            setZoomInVisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (tab_selected.equals("users")) {
            current_tab = 2;
            lnrBottomBar.setTag("users");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomInVisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (tab_selected.equals("home")) {
            current_tab = 3;
            lnrBottomBar.setTag("home");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomInVisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (tab_selected.equals("network")) {
            current_tab = 4;
            lnrBottomBar.setTag("network");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomInVisible(imgNetworkSel);
            setZoomOutInvisible(imgSettingsSel);
        } else if (tab_selected.equals("settings")) {
            current_tab = 5;
            lnrBottomBar.setTag("settings");
            setZoomOutInvisible(imgNotificationsSel);
            setZoomOutInvisible(imgUsersSel);
            setZoomOutInvisible(imgHomeSel);
            setZoomOutInvisible(imgNetworkSel);
            setZoomInVisible(imgSettingsSel);
        }
    }

    /**
     * On API 23 and above the connectivity action is registered at runtime for mNetworkReceiver;
     * below API 23 neither branch runs.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Static helper that waits 120000 ms (two minutes) and then asks the network tab to show
     * internet values. new Handler() binds to the calling thread's Looper, so it must be called
     * from a thread that has one, such as the UI thread.
     */
    public static void speedTestTimer(final Activity thisActivity, final DatabaseConnection dbConnect) {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Utilities.logI("isSpeedTestDone : isSpeedTestDone status : " + GryphonApplication.isSpeedTestDone);
                // After a finished speed test, the offline network data is refreshed first.
                // Because the single-thread executor runs tasks in order, the broadcast is sent
                // only after GetNetworkOfflineDataInsertTask returns.
                if (GryphonApplication.isSpeedTestDone) {
                    // Every branch resets the flag, so each finished test triggers at most one
                    // refresh.
                    GryphonApplication.isSpeedTestDone = false;
                    try {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Intent networkDataIntent = new Intent("NetworkFragment.NetworkDataReceiver");
                                            networkDataIntent.putExtra("showInternetValues", "showInternetValues");
                                            // Sent through ParentActivity's static activity
                                            // reference, not through the parameter. The catch
                                            // drops the broadcast if that reference can't send.
                                            ParentActivity.thisActivity.sendBroadcast(networkDataIntent);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        });
                        executorService.shutdown();
                    } catch (Exception e) {
                        Utilities.logI("HomeActivity speedTestTimer : " + e.getLocalizedMessage());
                        try {
                            Intent networkDataIntent = new Intent("NetworkFragment.NetworkDataReceiver");
                            networkDataIntent.putExtra("showInternetValues", "showInternetValues");
                            ParentActivity.thisActivity.sendBroadcast(networkDataIntent);
                        } catch (Exception ee) {
                        }
                    }
                } else {
                    // Without a finished test, no data refresh runs; the broadcast is sent at
                    // once.
                    GryphonApplication.isSpeedTestDone = false;
                    try {
                        Intent networkDataIntent = new Intent("NetworkFragment.NetworkDataReceiver");
                        networkDataIntent.putExtra("showInternetValues", "showInternetValues");
                        ParentActivity.thisActivity.sendBroadcast(networkDataIntent);
                    } catch (Exception e) {
                    }
                }
            }
        };
        handler.postDelayed(runnable, 120000);
    }


    /**
     * Queues the start-up checks on one thread so they run in this order: cached firmware read
     * (first pass), live firmware fetch, cached read again (second pass), the two-factor status
     * fetch when needed, and the two-factor prompt.
     */
    void checkForFirmwareStatus() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new GetFirmWareVersionOfflineTask(true));
        executorService.submit(new GetFirmWareVersionTask(thisActivity));
        executorService.submit(new GetFirmWareVersionOfflineTask(false));
        // The two-factor status is fetched only while no value is stored.
        // Show2FactorAuthScreenTask runs after it, so it reads the freshly stored value.
        if (ApplicationPreferences.getTwoFactorAuthentication(thisActivity).equals("")) {
            executorService.submit(new Get2FactorAuthStatus(thisActivity));
        }
        executorService.submit(new Show2FactorAuthScreenTask());
        executorService.shutdown();
    }

    /**
     * Reads the cached firmware reply stored under "get-device-version/" plus the device id;
     * device id "abc" gives "get-device-version/abc". With no cached row, or on any error, getArgs
     * is called directly; the cached pass then marks the activity as opened too, so that the
     * network pass does not open the tabs again over the 2FA prompt.
     */
    public class GetFirmWareVersionOfflineTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        /**
         * true for the first pass of checkForFirmwareStatus and false for the pass queued after
         * the live fetch; processFirmwareStatusJson uses it to decide whether getArgs may run.
         */
        boolean isOffline = true;

        public GetFirmWareVersionOfflineTask(boolean isOffline) {
            this.isOffline = isOffline;
        }

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String unique_id = "get-device-version/" + ApplicationPreferences.getDeviceID(thisActivity);
                // The query runs inside a transaction on the writable database; the cursor stays
                // usable after the transaction ends.
                dbConnect.getWritableDatabase().beginTransaction();
                String sql_getdata = "select * from tbl_OfflineCache where unique_id = ?";
                Cursor c_getdata;
                try {
                    c_getdata = dbConnect.getWritableDatabase().rawQuery(sql_getdata, new String[]{unique_id});
                    // Only an uncancelled read is marked successful.
                    if (!cancelTask) {
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    }
                } finally {
                    // The transaction is always ended, so the database is not left inside an open
                    // transaction; a cancelled task ends it without marking it successful.
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // A cancelled read closes the cursor and does nothing else, without opening any
                // screen.
                if (cancelTask) {
                    c_getdata.close();
                } else {
                    if (c_getdata.getCount() > 0) {
                        // Only the first matching row is used; its "data" column holds the raw
                        // JSON reply.
                        c_getdata.moveToNext();
                        strResponse = c_getdata.getString(c_getdata.getColumnIndex("data"));
                        c_getdata.close();
                        processFirmwareStatusJson(strResponse, isOffline);
                    } else {
                        c_getdata.close();
                        if (isOffline)
                            isHomeActivityOpen = true;
                        else if (isHomeActivityOpen)
                            return;
                        getArgs();
                    }
                }

            } catch (Exception e) {
                // Any failure in the lookup or parsing still opens the requested screen via
                // getArgs, whichever pass this is.
                e.printStackTrace();
                getArgs();
            }
        }
    }

    /**
     * Decides from a cached firmware reply between showing the firmware update screen and opening
     * the normal screen via getArgs. When "status" is missing or not "ok", or there is no "data"
     * object, the method returns without doing either.
     */
    void processFirmwareStatusJson(String strResponse, boolean isOffline) {
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            String status = "";
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
            }
            if (status.equals("ok")) {
                boolean isUpdateRequired = false;
                String updateStaus = "";
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // getBoolean and getString throw when the key is missing or of the wrong type.
                    // The catch below then calls getArgs.
                    isUpdateRequired = data.getBoolean("isUpdateRequired");
                    updateStaus = data.getString("updateStaus");
                    // Defaults to "normal" when releaseDetails or priority is missing; the value
                    // is only logged.
                    String priority = "normal";
                    try {
                        JSONObject tempObj = data.getJSONObject("releaseDetails");
                        priority = tempObj.getString("priority");
                    } catch (Exception e) {
                    }
                    Utilities.logI("parsing FirmWareVersionOfflineTask data isOffline: " + isOffline + "   updateStaus : " + updateStaus + "   isUpdateRequired : " + isUpdateRequired + "  priority  :" + priority);

                    Utilities.logI("HomeActivity : isOffline " + isOffline + "  isHomeActivityOpen : " + isHomeActivityOpen);
                    if (!isUpdateRequired) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first pass always opens the screen and marks the activity as
                                // opened. The second pass opens it only if the first pass did not,
                                // for example when there was no cache row at that time.
                                if (isOffline) {
                                    isHomeActivityOpen = true;
                                    getArgs();
                                } else {
                                    if (!isHomeActivityOpen) {
                                        getArgs();
                                    }
                                }
                            }
                        });
                    } else if (updateStaus.equals("2") || updateStaus.equals("3")) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        FirmwareCheckUpdateFragment firmwareCheckUpdateFragment = new FirmwareCheckUpdateFragment();
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, firmwareCheckUpdateFragment, "FirmwareCheckUpdateFragment");
                        ft.commit();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isOffline) {
                                    isHomeActivityOpen = true;
                                    getArgs();
                                } else {
                                    if (!isHomeActivityOpen) {
                                        getArgs();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Utilities.logI("parsing FirmWareVersionOfflineTask failed: " + e.getLocalizedMessage());
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getArgs();
                }
            });
        }
    }

    /**
     * Shows the info overlay with the given text. The two extra lines appear only when the message
     * equals the age-group popup string, compared by exact text.
     */
    public void showPopup(View v, String message) {
        rl_info_screen.setVisibility(View.VISIBLE);
        lblInfoMessage.setText(message);
        if (message.equals(res.getString(R.string.popup_age_group))) {
            lblInfoMessage2.setVisibility(View.VISIBLE);
            lblInfoMessageImage.setVisibility(View.VISIBLE);
        } else {
            lblInfoMessage2.setVisibility(View.GONE);
            lblInfoMessageImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the info overlay was visible and has now been hidden, false when it was
     * already hidden, so a caller can tell whether this action closed it.
     */
    public boolean checkInfoIsShowing() {
        try {
            if (rl_info_screen.getVisibility() == View.VISIBLE) {
                rl_info_screen.setVisibility(View.GONE);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles the "SettingsUpdatedHome" broadcast and dispatches on its "type" extra to refresh
     * the matching data. Once the refresh tasks are queued, it sends "SettingsUpdated" or a
     * screen-specific action. A missing "type" throws on equals, and the outer catch ends the
     * handler quietly.
     */
    class GryphonSettingsUpdated extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for GryphonSettingsUpdated HomeActivity");
            Intent broadcastIntent = new Intent("SettingsUpdated");
            ExecutorService executorService = null;
            try {
                executorService = Executors.newSingleThreadExecutor();
                if (intent.getStringExtra("type").equals("WiFiRadio")) {
                    // Cache key: server URL plus the API path, a slash and the device id.
                    // Replacing the row with empty data means the next cached read for that key
                    // finds nothing usable.
                    String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.wifi_radio_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", unique_id);
                    cv.put("data", "");
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Intent("").putExtra("type", "");
                    // Returns before the final broadcast, so no screen is notified for this type.
                    return;
                } else if (intent.getStringExtra("type").equals("LEDSettings")) {
                    // Same cache-emptying step as WiFiRadio, keyed on the LED API path, and also
                    // returns without broadcasting.
                    String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.led_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    ContentValues cv = new ContentValues();
                    cv.put("unique_id", unique_id);
                    cv.put("data", "");
                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    broadcastIntent.putExtra("type", "");
                    return;
                } else if (intent.getStringExtra("type").equals("TimezoneSettings")) {
                    // The broadcast queued at the end runs after this fetch on the same thread, so
                    // listeners get the type only once the fetch has returned.
                    executorService.submit(new GetTimeZoneTask(thisActivity));
                    broadcastIntent.putExtra("type", "TimezoneSettings");
                } else if (intent.getStringExtra("type").equals("StealthMode")) {
                    executorService.submit(new GetStealthModeTask(thisActivity));
                    broadcastIntent.putExtra("type", "StealthMode");
                } else if (intent.getStringExtra("type").equals("InternetStatusChanged")) {
                    String changed_id = intent.getStringExtra("scope");
                    // The scope decides what to reload: "all" refreshes the dashboard data and
                    // "user_id" the user list. Other scopes reload nothing here but still pick a
                    // broadcast below.
                    if (changed_id.equals("all")) {
                        executorService.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                    } else if (changed_id.equals("user_id")) {
                        executorService.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    }
                    try {
                        // The checks below run in order and each visible match replaces the
                        // intent. A later match wins, so the order of precedence is DeviceDetails,
                        // then UserDetails, then Users, then Dashboard. With none visible, the
                        // plain "SettingsUpdated" intent is sent.
                        Fragment fragment = thisActivity.getFragmentManager().findFragmentByTag("DashboardFragment");
                        if ((fragment instanceof DashboardFragment)) {
                            if (fragment.isVisible()) {
                                broadcastIntent = new Intent("DashboardFragment.PushNotificationReceived");
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Fragment fragment = thisActivity.getFragmentManager().findFragmentByTag("UsersFragment");
                        if ((fragment instanceof UsersFragment)) {
                            if (fragment.isVisible()) {
                                broadcastIntent = new Intent("UsersFragment.PushNotificationReceived");
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Fragment fragment = thisActivity.getFragmentManager().findFragmentByTag("UserDetailsFragment");
                        if ((fragment instanceof UserDetailsFragment)) {
                            if (fragment.isVisible()) {
                                // Only a "user_id" scope sends the profile update with that scope
                                // as its type; any other scope treats the details screen like the
                                // users list.
                                if (changed_id.equals("user_id")) {
                                    broadcastIntent = new Intent("UserProfileUpdated");
                                    try {
                                        broadcastIntent.putExtra("type", changed_id);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    broadcastIntent = new Intent("UsersFragment.PushNotificationReceived");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        Fragment fragment = thisActivity.getFragmentManager().findFragmentByTag("DeviceDetailsFragment");
                        if ((fragment instanceof DeviceDetailsFragment)) {
                            if (fragment.isVisible()) {
                                // A "client_device_id" scope sends a details refresh; any other
                                // scope sends the delayed-pause action.
                                if (changed_id.equals("client_device_id")) {
                                    broadcastIntent = new Intent("DeviceDetailsUpdated");
                                } else {
                                    broadcastIntent = new Intent("DeviceDetails.DelayedPause");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (intent.getStringExtra("type").equals("screentime_changed")) {
                    try {
                        // The user list is reloaded only when no fragment is tagged
                        // "UsersFragment"; the broadcast sent afterwards is the plain
                        // "SettingsUpdated".
                        Fragment fragment = thisActivity.getFragmentManager().findFragmentByTag("UsersFragment");
                        if ((fragment instanceof UsersFragment)) {
                            fragment.isVisible();
                        } else {
                            Utilities.logI("Broadcast received for GryphonSettingsUpdated HomeActivity UsersFragment not not");
                            executorService.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Every unmatched type is treated as a MAC address setting change.
                    executorService.submit(new GetMACAddressWhiteListingTask(thisActivity));
                    broadcastIntent.putExtra("type", "MACAddressSettings");
                }
                // A fresh local variable is needed because the anonymous class can only capture an
                // effectively final one. It is submitted last, so the broadcast follows the
                // refresh tasks queued above.
                Intent finalBroadcastIntent = broadcastIntent;
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.sendBroadcast(finalBroadcastIntent);
                    }
                });
                executorService.shutdown();
            } catch (Exception e) {
            }
        }
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the custom "NetworkChange" broadcast with the full internet check and
            // toggles the no-internet label; no server probe is made here.
            boolean haveInternet = Utilities.haveInternet(thisActivity);
            if (!haveInternet) {
                lblNoInternet.setVisibility(View.VISIBLE);
                Utilities.logI("No Internet Connection tag visibilty : VISIBLE");
            } else {
                lblNoInternet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the feature list after sign-in with the stored token and device headers. A reply
     * with status "ok" is cached and then the loading overlay ends and the firmware check starts;
     * any other result goes to RetryAndShowError.
     */
    class GetFeaturesListTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String api_command = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {

            String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.feature_list);
            // The device id is appended with no separator. For a device id "abc", the key and URL
            // are the server URL, then the feature-list path, then "abc". This full URL is also
            // the cache key used in RetryAndShowError.
            String str_url = API_SERVER_URL + api_command + ApplicationPreferences.getDeviceID(thisActivity);
            try {
                ArrayList<FormDataModel> posts = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(str_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(posts);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                // A cancelled task returns before any request is sent and leaves the loading
                // overlay as it is.
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {
                        ContentValues cv = new ContentValues();
                        // The reply is stored under the full request URL. CONFLICT_REPLACE
                        // overwrites an older copy with the same key instead of adding a duplicate
                        // row.
                        cv.put("unique_id", str_url);
                        cv.put("data", strResponse);
                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        // The UI thread is reached through a one-shot executor; the overlay is
                        // ended before the firmware check starts.
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        checkForFirmwareStatus();
                                    }
                                });
                            }
                        });
                        executorService.shutdown();
                    } else {
                        RetryAndShowError(str_url, message);
                    }
                } else {
                    // A reply with no "status" key is treated as a failure; message is still empty
                    // then.
                    RetryAndShowError(str_url, message);
                }
            } catch (Exception e) {
                // Network errors and unparseable replies also go through the retry path, with an
                // empty message.
                RetryAndShowError(str_url, "");
            }
        }
    }

    /**
     * Retries GetFeaturesListTask until getFeaturesListFail reaches 2. The first failure moves it
     * from 0 to 1 and retries, the second from 1 to 2 and retries, and the third resets it to 0.
     * So the request runs at most three times per round.
     */
    void RetryAndShowError(String url, String message) {
        if (getFeaturesListFail < 2) {
            getFeaturesListFail++;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetFeaturesListTask());
            executorService.shutdown();
        } else {
            getFeaturesListFail = 0;
            try {
                // With retries used up, the cached copy is looked up by the same URL. With a row,
                // without one, or on an error, the start-up always continues through
                // checkFWStatus.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {
                    String sql = "select * from tbl_OfflineCache where unique_id = ?";
                    c = dbConnect.getWritableDatabase().rawQuery(sql, new String[]{url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (c.getCount() > 0) {
                    checkFWStatus();
                } else {
                    checkFWStatus();
                }
                c.close();
            } catch (Exception e) {
                checkFWStatus();
            }
        }
    }

    /**
     * Ends the loading overlay and starts the firmware check on the UI thread, reached through a
     * one-shot executor from whatever thread called it.
     */
    void checkFWStatus() {
        ExecutorService executorService2 = Executors.newSingleThreadExecutor();
        executorService2.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        checkForFirmwareStatus();
                    }
                });
            }
        });
        executorService2.shutdown();
    }

    /**
     * Confirms that data reaches the server: an HTTPS request to a status endpoint counts only a
     * 200 response as online.
     */
    class isInternetAvailable extends AsyncTask<Void, Void, Boolean> {
        boolean is_Internet_status = true;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HttpsURLConnection urlc = (HttpsURLConnection) (new URL("https://api.example:3000/_status").openConnection());
                int code = urlc.getResponseCode();
                urlc.disconnect();
                if (code == 200) {
                    is_Internet_status = true;
                } else {
                    // Any other status code, including redirects and server errors, is treated as
                    // no data connection.
                    is_Internet_status = false;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                is_Internet_status = false;
            } catch (IOException e) {
                is_Internet_status = false;
                e.printStackTrace();
            }
            return is_Internet_status;
        }

        @Override
        protected void onPostExecute(Boolean isRunning) {
            Utilities.logI("HomeActivity isInternetAvailable : Internet is ON, but data transmission is " + isRunning);
            if (!isRunning) {
                lblNoInternet.setVisibility(View.VISIBLE);
                Utilities.logI("No Internet Connection tag visibilty : VISIBLE");
            } else {
                lblNoInternet.setVisibility(View.GONE);
            }
        }
    }

    class NetworkChangeCheckFalse extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs the server probe whenever the "NetworkChangeCheckFalse" broadcast arrives.
            new isInternetAvailable().execute();
        }
    }

    class NetworkChangeCheckTrue extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "NetworkChangeCheckTrue" broadcast hides the no-internet label without probing.
            try {
                lblNoInternet.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    class PushNotificationNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Utilities.logI("Received Broadcast HomeActivity.NotificationFragment.PushNotificationReceived \nNotificationFragment visible status : " + getFragmentManager().findFragmentByTag("NotificationFragment").isVisible() + "and Calling API Call if the NotificationFragment visible status false");
                // The cached notification list is reloaded only when a notifications fragment
                // exists but is not on screen. When none is tagged, the lookup yields null and the
                // catch ends the handler without a reload.
                if (!getFragmentManager().findFragmentByTag("NotificationFragment").isVisible()) {
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    executorService.shutdown();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Request code that links the credential prompt from onResume to its result here.
     */
    private static int CODE_AUTHENTICATION_VERIFICATION = 241;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utilities.logI("HomeActivity ScreenLocker : resultCode : " + resultCode + "  requestCode : " + requestCode);
        // Success sets the flag before the next onResume, so that resume does not prompt again.
        if (resultCode == RESULT_OK && requestCode == CODE_AUTHENTICATION_VERIFICATION) {
            screen_lock_status_received = true;
        } else if (requestCode == CODE_AUTHENTICATION_VERIFICATION) {
            Toast.makeText(thisActivity, "Failure: Unable to verify user's identity", Toast.LENGTH_SHORT).show();
            thisActivity.finish();
        }

    }

    /**
     * Last task queued by checkForFirmwareStatus, so it reads the two-factor value stored by
     * Get2FactorAuthStatus. When two-factor is "false", it shows the prompt to enable it at most
     * once per calendar day.
     */
    public class Show2FactorAuthScreenTask implements Runnable {
        @Override
        public void run() {
            try {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.logI("Show2FactorAuthScreenTask 2FA status : " + ApplicationPreferences.getTwoFactorAuthentication(thisActivity));
                        // Any stored value other than "false", including an empty one, skips the
                        // prompt.
                        if (ApplicationPreferences.getTwoFactorAuthentication(thisActivity).equals("false")) {
                            SharedPreferences pref = thisActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            String lastShownDateTime = "";
                            try {
                                lastShownDateTime = pref.getString("2FADateTime", "");
                            } catch (Exception e) {
                            }
                            String pattern = "dd-MM-yyyy";
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                            String currentDateTime = simpleDateFormat.format(new Date());
                            Utilities.logI("Show2FactorAuthScreenTask show lastShownDate : " + lastShownDateTime + "     currentDate : " + currentDateTime);
                            // Dates are compared as dd-MM-yyyy strings in the device's time zone.
                            // A stored value equal to today's formatted date skips the prompt; an
                            // empty stored value never matches, so a first run shows it.
                            if (!currentDateTime.trim().equals(lastShownDateTime.trim())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "HomeActivity");
                                StartTwoFactorAuthFragment fragment = new StartTwoFactorAuthFragment();
                                fragment.setArguments(bundle);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                transaction.replace(R.id.frmRoot, fragment, "StartTwoFactorAuthFragment");
                                // On the back stack, so back returns to the screen underneath
                                // instead of closing the activity.
                                transaction.addToBackStack("StartTwoFactorAuthFragment");
                                transaction.commit();
                                try {
                                    SharedPreferences.Editor editor = pref.edit();
                                    // Today's date is recorded after the transaction commits,
                                    // which limits the prompt to one showing per day.
                                    editor.putString("2FADateTime", currentDateTime);
                                    editor.putInt("2FANoofTimes", 2);
                                    editor.commit();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The catch only sees failures in posting the runnable, not those inside it. In
                // that case the requested screen is opened directly.
                getArgs();
            }
        }
    }
}
