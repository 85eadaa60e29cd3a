/*
 * Acts as the entry screen that decides, from launch extras and stored preferences, whether to
 * jump to HomeActivity or to host a sign-in, QR setup, Wi-Fi setup or support fragment in frmRoot.
 * onCreate registers receivers for a silent-logout action and for connectivity changes, routes by
 * extras, then stores the device's ANDROID_ID, and onDestroy unregisters those receivers. A
 * collapsible help bottom sheet, filled from cached support JSON, offers chat, call and email
 * actions, and the email action swaps in a support fragment. Connectivity is judged in two stages,
 * a local check and then an HTTP probe in an AsyncTask, and either result toggles lblNoInternet. A
 * silent-logout broadcast that arrives while paused is held and replayed by onResume.
 */
package com.vallafen.gryphon.activities;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.settings.MyGryphonBean;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.fragments.signin_section.LandingPageFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.SettingUpWifiNetworkFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.NetworkChangeReceiver;
import com.vallafen.gryphon.utils.Utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ParentActivity {

    /**
     * Public instance reference returned by getInsance; nothing in this class assigns it, so
     * callers get whatever other code has stored there.
     */
    public MainActivity activity;
    public MainActivity getInsance() {
        return activity;
    }

    /**
     * Container that every fragment transaction here replaces; its bottom margin is adjusted to
     * leave room for the collapsed help sheet.
     */
    @BindView(R.id.frmRoot)
    FrameLayout frmRoot;

    /**
     * Banner shown when either the local connectivity check or the HTTP probe reports no usable
     * connection; public so other code holding the activity can toggle it.
     */
    @BindView(R.id.lblNoInternet)
    public TextView lblNoInternet;

    /**
     * Wrapper for the help bottom sheet; hidden in onCreate, made visible by
     * initializeBottomSheet, showBottomSheet and onResume, and hidden again when the email option
     * opens the support fragment.
     */
    @BindView(R.id.coordinator_needhelp_layout)
    public CoordinatorLayout coordinator_needhelp_layout;

    @BindView(R.id.bottom_sheet_needhelp)
    public RelativeLayout bottom_sheet_needhelp;

    /**
     * Arrow rotated in step with the sheet's slide offset by animateBottomSheetArrows.
     */
    @BindView(R.id.arrow_up_needhelp)
    ImageView arrow_up_needhelp;
    /**
     * Chat, call and email rows; visible while the sheet is expanded or sliding, invisible once it
     * settles collapsed.
     */
    @BindView(R.id.ll_help_options)
    LinearLayout ll_help_options;
    /**
     * Header shown only while the sheet is collapsed, swapped with ll_help_options on state
     * changes.
     */
    @BindView(R.id.rl_help_header)
    RelativeLayout rl_help_header;

    @BindView(R.id.ll_chat_us)
    LinearLayout ll_chat_us;
    @BindView(R.id.ll_call_us)
    LinearLayout ll_call_us;
    @BindView(R.id.ll_email_us)
    LinearLayout ll_email_us;
    /**
     * Receives the SUPPORT_TIMING text from the cached support info.
     */
    @BindView(R.id.lbl_top_text_support)
    TextView lbl_top_text_support;

    /**
     * Created by initializeBottomSheet; the email click handler uses it, so that handler relies on
     * initializeBottomSheet having run first.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    private String android_id;
    public DatabaseConnection dbConnect;
    /**
     * Entry count of the cached device list, written by GetDeviceListForAccountTaskOffline on the
     * executor thread; more than one entry means another device can be switched to.
     */
    int devicesListSize = 0;
    /**
     * Device chosen to replace the current one after a silent unpair; written on the executor
     * thread and read later in the UI runnable queued after that task.
     */
    MyGryphonBean str_selected_device_id = new MyGryphonBean();
    /**
     * Filled by getSupportDetails; left empty when the cached info is missing or not "ok", in
     * which case the click handlers fall back to string resources.
     */
    String chat_link = "",support_no = "";
    /**
     * Cached in onCreate so the sheet methods can turn the 70dp dimension into pixels.
     */
    Resources res;

    /*Broadcast receiver for silent logout*/
    PushNotificationReceiver pushNotificationReceiver;
    /**
     * Set in onPause and cleared in onResume; PushNotificationReceiver reads it to decide whether
     * to act now or hold the intent.
     */
    boolean isActivityPaused = false;
    /**
     * Latest silent-logout intent received while paused; a later one replaces an earlier one, so
     * only the last is replayed.
     */
    Intent pendingSilentLogoutIntent;
    /**
     * System connectivity receiver registered through registerNetworkBroadcastForNougat and
     * unregistered separately in onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;

    Activity thisActivity;
    NetworkReceiver networkReceiver;
    NetworkChangeCheckFalse networkChangeCheckFalse;
    NetworkChangeCheckTrue networkChangeCheckTrue;


    /**
     * Routes on launch: with extras, open_qr shows QR setup, activity_open can show the Wi-Fi
     * setup step, and otherwise the stored device ID, token and mobile code decide between
     * HomeActivity, QR setup for an existing login, or the landing page. A silent_unpair_request
     * extra additionally queues a switch to another cached device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing zero for both animations shows this screen without a transition.
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        thisActivity = this;
        res = thisActivity.getResources();
        // Records this screen as current; onPause clears it and onResume sets it again.
        ApplicationPreferences.setCurrentActivity(thisActivity, "MainActivity");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Binding needs the inflated layout, so it must follow setContentView; every @BindView
        // field is null before this point.
        ButterKnife.bind(thisActivity);

        ApplicationPreferences.setLog(thisActivity, true);
        // The help sheet stays hidden until a route below calls initializeBottomSheet or onResume
        // shows it.
        coordinator_needhelp_layout.setVisibility(View.GONE);
        // A separate OnClick instance serves each row; it tells them apart by view ID.
        ll_chat_us.setOnClickListener(new OnClick());
        ll_call_us.setOnClickListener(new OnClick());
        ll_email_us.setOnClickListener(new OnClick());

        pushNotificationReceiver = new PushNotificationReceiver();
        // Listens for the custom "MainActivity.SilentLogout" action, which resets the screen to
        // the landing page.
        thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("MainActivity.SilentLogout"));

        // Any failure registering the system connectivity receiver is swallowed so the remaining
        // setup still runs.
        try {
            mNetworkReceiver = new NetworkChangeReceiver();
            registerNetworkBroadcastForNougat();
        } catch (Exception e){

        }
        // Three custom actions drive the banner: NetworkChangeMain re-checks locally,
        // NetworkChangeCheckFalse starts the HTTP probe, and NetworkChangeCheckTrue hides the
        // banner outright.
        try {
            networkReceiver = new NetworkReceiver();
            thisActivity.registerReceiver(networkReceiver, new IntentFilter("NetworkChangeMain"));

            networkChangeCheckFalse = new NetworkChangeCheckFalse();
            thisActivity.registerReceiver(networkChangeCheckFalse, new IntentFilter("NetworkChangeCheckFalse"));

            networkChangeCheckTrue = new NetworkChangeCheckTrue();
            thisActivity.registerReceiver(networkChangeCheckTrue, new IntentFilter("NetworkChangeCheckTrue"));

        } catch (Exception e){
        }

        // Extras are null when the activity is started without any, which sends control to the
        // final else branch below.
        Bundle intent_bundle = thisActivity.getIntent().getExtras();
        String playstore = "";
        String silent_unpair_request = "";
        if(intent_bundle != null) {
            if (intent_bundle.containsKey("playstore")) {
                playstore = intent_bundle.getString("playstore");
            }

            if (intent_bundle.containsKey("silent_unpair_request")) {
                silent_unpair_request = intent_bundle.getString("silent_unpair_request");

                Utilities.logV("Received silent_unpair_request : from FCMServerice in mainActivity" + ApplicationPreferences.getDeviceID(thisActivity));
                // Pick the next device from the cached list first, then switch to it on the UI thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // A single-thread executor runs tasks in submission order, so this device lookup
                // completes before the next task posts the switch to the UI thread.
                executor.submit(new MainActivity.GetDeviceListForAccountTaskOffline());
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Stores the device picked by the lookup; if the lookup left
                                    // the bean untouched, its device_id is whatever a new
                                    // MyGryphonBean holds.
                                    ApplicationPreferences.setDeviceID(thisActivity, str_selected_device_id.device_id);
                                    Utilities.logI("DeviceId from deviceList after silent_unpair_request,  in MainActivity new  : "+ ApplicationPreferences.getDeviceID(thisActivity));
                                    // Only a non-empty ID opens HomeActivity; when the lookup
                                    // cleared the ID because one device or fewer was cached, the
                                    // current screen stays.
                                    if (!ApplicationPreferences.getDeviceID(thisActivity).equals("")){
                                        Utilities.showActivity(thisActivity, HomeActivity.class);
                                    }
                                }catch (Exception e){}

                            }
                        });
                    }
                });
                // shutdown lets both queued tasks finish but accepts no new ones and frees the
                // thread afterwards.
                executor.shutdown();

            }
            // open_qr takes priority over activity_open; the transaction is not added to the back
            // stack, so Back from this fragment finishes the activity.
            if (intent_bundle.containsKey("open_qr")) {
                initializeBottomSheet();
                Utilities.logI("Adding new Gryphon from the MyGryphon screen");
                Bundle local_bundle = new Bundle();
                // "from" tells the QR fragment it was opened from the device list rather than from
                // the first-login path below.
                local_bundle.putString("from", "MainActivity_MyGryphon");
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                qrCodeSetupFragment.setArguments(local_bundle);
                fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                fragmentTransaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                fragmentTransaction.commit();

            } else if (intent_bundle.containsKey("activity_open")) {

                initializeBottomSheet();

                String activity_open = intent_bundle.getString("activity_open");
                String wifi_settings_input = intent_bundle.getString("wifi_settings_input");
                intent_bundle.getString("location");
                String router_device_id = intent_bundle.getString("router_device_id");
                String isSsidPasswordChanged = intent_bundle.getString("isSsidPasswordChanged");
                // An absent value gives -1, which the Wi-Fi step reads as not reported.
                int iot_network_enable = intent_bundle.getInt("iot_network_enable", -1);

                // Other activity_open values only set up the help sheet and leave frmRoot empty.
                if (activity_open.equals("SettingUpWifiNetworkFragment")){
                    Bundle local_bundle = new Bundle();
                    local_bundle.putString("isSsidPasswordChanged", isSsidPasswordChanged);
                    local_bundle.putString("wifi_settings_input", wifi_settings_input);
                    local_bundle.putString("router_device_id", router_device_id);
                    local_bundle.putInt("iot_network_enable", iot_network_enable);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    SettingUpWifiNetworkFragment settingUpWifiNetworkFragment = new SettingUpWifiNetworkFragment();
                    settingUpWifiNetworkFragment.setArguments(local_bundle);
                    fragmentTransaction.replace(R.id.frmRoot, settingUpWifiNetworkFragment, "SettingUpWifiNetworkFragment");
                    // Kept on the back stack, so Back pops the Wi-Fi step and, with the stack then
                    // empty, onBackPressed finishes the activity.
                    fragmentTransaction.addToBackStack("SettingUpWifiNetworkFragment");
                    fragmentTransaction.commit();
                }

            } else {
                Utilities.logI("DeviceId :: " + ApplicationPreferences.getDeviceID(thisActivity) + "    MC :: " + ApplicationPreferences.getMobileCode(thisActivity));
                // A stored device ID means setup is complete, so HomeActivity opens; the Play
                // Store page opens as well only when the playstore extra equals "yes".
                if (!ApplicationPreferences.getDeviceID(thisActivity).equals("")) {
                    Utilities.showActivity(thisActivity, HomeActivity.class);
                    if (playstore.equals("yes")) {
                        // Failure to open the store link, for example with no app to handle
                        // ACTION_VIEW, is ignored; HomeActivity has already been started.
                        try {
                            String url = thisActivity.getResources().getString(R.string.play_store_link);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // A token with no mobile code is treated as a login that has not paired a
                    // device yet, so setup resumes at the QR step.
                    if (!ApplicationPreferences.getToken(thisActivity).equals("") && ApplicationPreferences.getMobileCode(thisActivity).equals("")) {
                        initializeBottomSheet();
                        Utilities.logI("Detected existing login");

                        Bundle local_bundle = new Bundle();
                        local_bundle.putString("from", "MainActivity");
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                        qrCodeSetupFragment.setArguments(local_bundle);
                        fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        fragmentTransaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                        fragmentTransaction.commit();
                    } else {
                        // With no usable login, the landing page gets both extras passed on
                        // unchanged; each is "" when absent.
                        initializeBottomSheet();
                        Bundle local_bundle = new Bundle();
                        local_bundle.putString("playstore", playstore);
                        local_bundle.putString("silent_unpair_request", silent_unpair_request);
                        FragmentTransaction fragmentTrasaction = getFragmentManager().beginTransaction();
                        LandingPageFragment landingPageFragment = new LandingPageFragment();
                        landingPageFragment.setArguments(local_bundle);
                        fragmentTrasaction.replace(R.id.frmRoot, landingPageFragment, "LandingPageFragment");
                        fragmentTrasaction.addToBackStack("LandingPageFragment");
                        fragmentTrasaction.commit();
                    }
                }
            }
        } else {
            // Same routing as the extras branch above; here playstore is always "", so the store
            // link never opens.
            Utilities.logI("DeviceId : " + ApplicationPreferences.getDeviceID(thisActivity) + "    MC : " + ApplicationPreferences.getMobileCode(thisActivity));
            if(!ApplicationPreferences.getDeviceID(thisActivity).equals(""))

            {
                Utilities.showActivity(thisActivity, HomeActivity.class);
                if (playstore.equals("yes")) {
                    try {
                        String url = thisActivity.getResources().getString(R.string.play_store_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }catch (Exception e){}
                }
            } else {
                if(!ApplicationPreferences.getToken(thisActivity).equals("") && ApplicationPreferences.getMobileCode(thisActivity).equals("")) {
                    initializeBottomSheet();
                    Utilities.logI("Detected existing login");

                    Bundle local_bundle = new Bundle();
                    local_bundle.putString("from", "MainActivity");
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    QrCodeSetupFragment qrCodeSetupFragment = new QrCodeSetupFragment();
                    qrCodeSetupFragment.setArguments(local_bundle);
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                    fragmentTransaction.replace(R.id.frmRoot, qrCodeSetupFragment, "QrCodeSetupFragment");
                    fragmentTransaction.commit();
                } else {
                    initializeBottomSheet();
                    Bundle local_bundle = new Bundle();
                    local_bundle.putString("playstore", playstore);
                    local_bundle.putString("silent_unpair_request", silent_unpair_request);
                    FragmentTransaction fragmentTrasaction = getFragmentManager().beginTransaction();
                    LandingPageFragment landingPageFragment = new LandingPageFragment();
                    landingPageFragment.setArguments(local_bundle);
                    fragmentTrasaction.replace(R.id.frmRoot, landingPageFragment, "LandingPageFragment");
                    fragmentTrasaction.addToBackStack("LandingPageFragment");
                    fragmentTrasaction.commit();
                }
            }
        }
        // Takes the database handle held statically by ParentActivity.
        try {
            dbConnect = ParentActivity.dbConnect;
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        // ANDROID_ID is per device and app signing key on recent Android versions; it is saved to
        // preferences as the unique ID.
        android_id = Settings.Secure.getString(thisActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        ApplicationPreferences.setUniqueID(thisActivity, android_id);
        Utilities.logE("Unique Id: "+ApplicationPreferences.getUniqueID(thisActivity));

    }

    /**
     * Only logs; results are handed to the superclass, which dispatches them on to fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utilities.logE("onActivityResult called Main activity");
    }


    /**
     * Links the SMS permission request to its result in onRequestPermissionsResult.
     */
    static final int PERMISSION_REQUEST_CODE = 12;

    /**
     * Returns true below Android M, where permissions are granted at install, and on M and above
     * only when both RECEIVE_SMS and READ_SMS are already granted. Otherwise it starts an
     * asynchronous request and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean isCheckReadSmsPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(thisActivity,
                    Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                thisActivity.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, PERMISSION_REQUEST_CODE);
            }
        }
        else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] request, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, request, grantResults);
        // The length check requires both results; an interrupted request can deliver an empty
        // array, which this skips.
        if (requestCode == PERMISSION_REQUEST_CODE && (grantResults.length > 1)) {
            // check whether both SMS permissions were granted
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Utilities.logI("onRequestPermissionsResult read sms permission granted");
            }
        }
    }

    /**
     * Clears the paused flag before replaying a held silent-logout intent, so the receiver acts on
     * it instead of holding it again. The held field is nulled before the call so the same intent
     * is not replayed on a later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityPaused = false;
        if (pendingSilentLogoutIntent != null) {
            Intent pendingIntent = pendingSilentLogoutIntent;
            pendingSilentLogoutIntent = null;
            pushNotificationReceiver.onReceive(thisActivity, pendingIntent);
        }
        Utilities.logV("inside onResume MainActivity");
        ApplicationPreferences.setCurrentActivity(thisActivity, "MainActivity");
        // Shows the help wrapper on every resume, even if onCreate routed straight to
        // HomeActivity.
        coordinator_needhelp_layout.setVisibility(View.VISIBLE);
        // A failing local check shows the banner at once; when it passes, the HTTP probe still
        // runs, since a connected network may not carry data.
        if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
            lblNoInternet.setVisibility(View.VISIBLE);
            Utilities.logI("No Internet Connection tag visibilty in MainActivity : VISIBLE");
        }
        else {
            lblNoInternet.setVisibility(View.GONE);
            new isInternetAvailable().execute();
        }
    }

    /**
     * The superclass pops the fragment back stack first; when that leaves it empty the bars are
     * made transparent and the activity finishes. With one entry, for example only the landing
     * page, a single Back pops it and then finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(getFragmentManager().getBackStackEntryCount() < 1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.transparent));
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.logV("inside onPause MainActivity");
        // Makes PushNotificationReceiver hold any silent-logout intent until onResume.
        isActivityPaused = true;
        ApplicationPreferences.setCurrentActivity(thisActivity,"");
    }

    /**
     * The four receivers from onCreate are unregistered in a single try, so an exception partway
     * skips the rest; mNetworkReceiver has its own try, so it is still attempted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utilities.logV("inside ondestroy MainActivity");
        try {
            if (pushNotificationReceiver != null) {
                thisActivity.unregisterReceiver(pushNotificationReceiver);
            }
            thisActivity.unregisterReceiver(networkReceiver);
            thisActivity.unregisterReceiver(networkChangeCheckFalse);
            thisActivity.unregisterReceiver(networkChangeCheckTrue);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On Android N and above both version checks pass, so registerReceiver is called twice with
     * the same receiver and filter; on M only the second call runs, and below M nothing is
     * registered.
     */
    private void registerNetworkBroadcastForNougat() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the help sheet again without re-reading support info or reattaching the callback; the
     * 70dp bottom margin keeps frmRoot content clear of the collapsed sheet.
     */
    public void showBottomSheet(){
        try {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frmRoot.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) res.getDimension(R.dimen._70dp));
            frmRoot.setLayoutParams(layoutParams);
            coordinator_needhelp_layout.setVisibility(View.VISIBLE);
            bottom_sheet_needhelp.setVisibility(View.VISIBLE);
        } catch (Exception e){

        }
    }

    /**
     * Reserves 70dp below frmRoot for the collapsed sheet, loads support details, then starts the
     * sheet collapsed. The callback keeps the header and option rows in step with the sheet:
     * options while expanded or sliding, header once it settles collapsed.
     */
    private void initializeBottomSheet() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frmRoot.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, (int) res.getDimension(R.dimen._70dp));
        frmRoot.setLayoutParams(layoutParams);
        getSupportDetails();
        coordinator_needhelp_layout.setVisibility(View.VISIBLE);
        bottom_sheet_needhelp.setVisibility(View.VISIBLE);
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet_needhelp);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Reads the behaviour's current state rather than newState for the collapsed case;
                // the expanded case uses newState.
                if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                    rl_help_header.setVisibility(View.VISIBLE);
                    ll_help_options.setVisibility(View.INVISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    rl_help_header.setVisibility(View.GONE);
                    ll_help_options.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                animateBottomSheetArrows(slideOffset);
                // Any drag, in either direction, shows the option rows; only reaching the
                // collapsed state brings the header back.
                rl_help_header.setVisibility(View.GONE);
                ll_help_options.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps the slide offset to rotation: 0 (collapsed) gives 0 degrees, 0.5 gives 90 and 1
     * (expanded) gives 180, so the arrow flips as the sheet opens.
     */
    private void animateBottomSheetArrows(float slideOffset) {
        arrow_up_needhelp.setRotation(slideOffset * 180);
    }

    /**
     * Parses cached support JSON shaped as status plus a data object holding SUPPORT_URL,
     * SUPPORT_PHONE_NUMBER and SUPPORT_TIMING. Keys are read in order, so a missing phone number
     * leaves chat_link updated but support_no unchanged; any parse failure is only logged, and the
     * fields keep their earlier values.
     */
    void getSupportDetails(){
        String support_response = ApplicationPreferences.getSupportInfo(thisActivity);
        try {
            JSONObject json_response = new JSONObject(support_response);
            String status = json_response.getString("status");
            if(status.equals("ok")) {
                JSONObject data_object = json_response.getJSONObject("data");

                chat_link = data_object.getString("SUPPORT_URL");
                support_no = data_object.getString("SUPPORT_PHONE_NUMBER");
                String timing = data_object.getString("SUPPORT_TIMING");
                lbl_top_text_support.setText(timing);
                Utilities.logI("MainActivity  -  chat_link : " + chat_link + "    support_no : " + support_no + "     support_timing : " + timing);
            }
        } catch (Exception e){
            Utilities.logErrors(" MainActivity getSupportDetails : "+e.getLocalizedMessage());
        }
    }

    /**
     * Handles the three help rows; chat and call re-read support info on each click so that newly
     * cached details apply.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_chat_us:
                    Utilities.logI("Clicked on 'Online Chat' option in MainActivity");
                    getSupportDetails();
                    String chat = chat_link;
                    // An empty link, for example when the cached info is missing, falls back to
                    // the bundled support URL resource.
                    if(chat.length() == 0){
                        chat = thisActivity.getResources().getString(R.string.support_url);
                    }
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(chat));
                        thisActivity.startActivity(browserIntent);
                    }catch (Exception e){
                        // When no app can open the link, the URL is shown in an alert instead.
                        Utilities.showAlert(thisActivity, "Chat with us : "+chat);
                    }
                    break;
                case R.id.ll_call_us:
                    Utilities.logI("Clicked on 'Call Us' option in MainActivity");
                    getSupportDetails();
                    String support_number = support_no;
                    if(support_number.length() == 0){
                        support_number = thisActivity.getResources().getString(R.string.support_number);
                    }
                    // The confirm dialog runs aproc on accept and bproc on decline; the number
                    // shown is the cached one or the resource fallback.
                    new DialogHandler().Confirm(thisActivity, "Call Gryphon Phone Support now", "Available 7 days a week from 9:00 am to 9:00 pm EST", support_number,thisActivity.getResources().getString(R.string.no), aproc(), bproc());
                    break;
                case R.id.ll_email_us:
                    // Assumes initializeBottomSheet has run; every route in onCreate that leaves
                    // MainActivity on screen calls it first.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    try {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frmRoot.getLayoutParams();
                        // Removing the margin and hiding the wrapper lets the support fragment
                        // fill the screen.
                        layoutParams.setMargins(0, 0, 0, 0);
                        frmRoot.setLayoutParams(layoutParams);
                        coordinator_needhelp_layout.setVisibility(View.GONE);
                        bottom_sheet_needhelp.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                    }
                    Utilities.logI("Clicked on 'Email Us' option in MainActivity");
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "MainActivity");
                    bundle.putString("type", "Gryphon main setup");
                    bundle.putString("message", "");
                    CustomerSupportFragment customerSupportFragment = new CustomerSupportFragment();
                    customerSupportFragment.setArguments(bundle);
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, customerSupportFragment, "CustomerSupportFragment");
                    // Kept on the back stack so Back returns to the previous fragment.
                    fragmentTransaction.addToBackStack("CustomerSupportFragment");
                    fragmentTransaction.commit();
                    break;
            }
        }
    }

    /**
     * Builds the accept action for the call dialog. ACTION_DIAL only opens the dialer with the
     * number filled in, without placing the call; if no dialer exists or the launch is refused,
     * the number is shown in an alert.
     */
    public Runnable aproc() {
        Runnable okCallback = new Runnable() {
            @Override
            public void run() {
                String support_num = support_no;
                // Re-applies the resource fallback, since support_no may still be empty when the
                // dialog is accepted.
                if(support_num.length() == 0){
                    support_num = thisActivity.getResources().getString(R.string.support_number);
                }
                Uri number = Uri.parse("tel:"+support_num);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                try {
                    startActivity(callIntent);
                } catch (SecurityException se) {
                    Utilities.showAlert(thisActivity, "Call us: "+support_num);
                } catch (ActivityNotFoundException anfe) {
                    Utilities.showAlert(thisActivity, "Call us: "+support_num);
                }
            }
        };

        return okCallback;
    }


    /**
     * Builds the decline action for the call dialog.
     */
    public Runnable bproc() {

        Runnable notokCallback = new Runnable() {
            @Override
            public void run() {
                // nothing to do when the call dialog is declined
            }
        };
        return notokCallback;
    }

    /**
     * Resets navigation to the landing page on a silent-logout broadcast. While paused it only
     * stores the intent for onResume; otherwise it pops the whole back stack synchronously, then
     * adds the landing page with the request value from the extras.
     */
    class PushNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received the Broadcast for silent_logout pairing screens");
            if (isActivityPaused) {
                pendingSilentLogoutIntent = intent;
                return;
            }
            // popBackStackImmediate removes one entry per call and runs at once, so the loop ends
            // with the stack empty before the new transaction.
            while (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStackImmediate();
            }
            Bundle b = new Bundle();
            try {
                // When the intent has no extras the exception is caught and the landing page gets
                // an empty bundle.
                b.putString("silent_logout_request", intent.getExtras().getString("silent_logout_request"));
            } catch (Exception e){
                e.printStackTrace();
            }

            FragmentTransaction fragmentTrasaction = getFragmentManager().beginTransaction();
            LandingPageFragment landingPageFragment = new LandingPageFragment();
            landingPageFragment.setArguments(b);
            fragmentTrasaction.replace(R.id.frmRoot, landingPageFragment, "LandingPageFragment");
            fragmentTrasaction.addToBackStack("LandingPageFragment");
            fragmentTrasaction.commit();

        }

    }

    /**
     * Reads the cached device-list response from tbl_OfflineCache and picks a device other than
     * the current one to move to after a silent unpair. It runs on the executor thread ahead of
     * the UI runnable that applies str_selected_device_id. Any failure ends the task quietly,
     * leaving that field as it was.
     */
    class GetDeviceListForAccountTaskOffline implements Runnable {

        public GetDeviceListForAccountTaskOffline() {}

        @Override
        public void run() {
            try {
                thisActivity.getResources().getString(R.string.API_SERVER_URL);
                DatabaseConnection databaseConnection = null;
                try {
                    // Exceptions while opening are only printed, so databaseConnection may stay
                    // null and the next call then throws into the outer catch.
                    databaseConnection = DatabaseConnection.getConnection();
                    databaseConnection.createDataBase();
                    databaseConnection.setLog(false);
                    databaseConnection.openDataBase();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Cursor cursor = null;
                databaseConnection.getWritableDatabase().beginTransaction();
                try {
                    cursor = databaseConnection.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + "device-details-for-user/get-device-list" + "'", null);
                    databaseConnection.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    databaseConnection.getWritableDatabase().endTransaction();
                }

                // Takes the first matching row only; the cached value is the raw JSON text of the
                // device-list response.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    try{
                        JSONObject responseObj = new JSONObject(data);

                        String status = "";
                        if (responseObj.has("status"))
                            status = responseObj.getString("status");

                        if (status.equalsIgnoreCase("ok")) {
                            JSONArray reply = responseObj.getJSONArray("data");
                            List<MyGryphonBean> tmpDevices = new ArrayList<MyGryphonBean>();
                            devicesListSize = reply.length();
                            Utilities.logI("MainActivity - devices list size : "+devicesListSize);
                            // With one device or none, nothing can be switched to, so the stored
                            // device ID is cleared.
                            if (devicesListSize > 1) {
                                Utilities.logI("MainActivity - fetching next deviceId to reload the app");
                                // Only the first two entries are read. Each whose device_id
                                // differs from the stored one overwrites str_selected_device_id,
                                // so the later match wins. With the stored ID "A", the list
                                // [A,B,C] picks B, [B,A] picks B and [B,C] picks C.
                                for (int i = 0; i < 2; i++) {
                                    JSONObject deviceObj = reply.getJSONObject(i);
                                    MyGryphonBean bean = new MyGryphonBean();

                                    if (deviceObj.has("_id"))
                                        bean._id = deviceObj.getString("_id");

                                    if (deviceObj.has("device_name"))
                                        bean.device_name = deviceObj.getString("device_name");

                                    if (deviceObj.has("is_primary_admin"))
                                        bean.is_primary_admin = deviceObj.getBoolean("is_primary_admin");

                                    if (deviceObj.has("device_picture"))
                                        bean.device_picture = deviceObj.getString("device_picture");

                                    if (deviceObj.has("version"))
                                        bean.fw_version = deviceObj.getString("version");

                                    String device_type = "";
                                    try {
                                        if (deviceObj.has("hardware_type"))
                                            device_type = deviceObj.getString("hardware_type");
                                        if (device_type.equals("guardian")) {
                                            // A guardian hardware type is stored with a leading
                                            // semicolon, and that adjusted value is what reaches
                                            // the bean and the QR-code preference below.
                                            device_type = ";guardian";
                                        }
                                        bean.hardware_type = device_type;
                                    } catch (Exception exp) {
                                    }

                                    // Each entry carrying is_default writes the QR-code preference
                                    // again, so the last such entry of the two read decides the
                                    // value.
                                    if (deviceObj.has("is_default")) {
                                        bean.is_default = deviceObj.getBoolean("is_default");
                                        bean.is_list_open = deviceObj.getBoolean("is_default");
                                        if (device_type.equals("guardian")) {
                                            ApplicationPreferences.setQrCode(thisActivity, ";guardian");
                                        } else {
                                            ApplicationPreferences.setQrCode(thisActivity, device_type);
                                        }

                                    }
                                    if (reply.length() == 1) {
                                        bean.is_default = true;
                                        bean.is_list_open = true;
                                    }
                                    // Only entries with a device_id are added to tmpDevices.
                                    if (deviceObj.has("device_id")) {
                                        bean.device_id = deviceObj.getString("device_id");
                                        tmpDevices.add(bean);
                                    }
                                    if (deviceObj.has("repeaters"))
                                        bean.repeaters = deviceObj.getJSONArray("repeaters");
                                    try {
                                        // An entry without device_id throws here, and the catch
                                        // leaves the current choice unchanged.
                                        if (!ApplicationPreferences.getDeviceID(thisActivity).equals(deviceObj.getString("device_id"))){
                                            str_selected_device_id = bean;
                                        }
                                    } catch (Exception e){ }
                                }
                                Utilities.logI("MainActivity - NextDeviceId is : "+str_selected_device_id.device_id);
                            }
                            else {
                                ApplicationPreferences.setDeviceID(thisActivity, "");
                                Utilities.logI("MainActivity - App goes to Signin/Signup screen");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Closed only on the normal path; an exception before this point skips the close.
                cursor.close();

            } catch (Exception exp) {
            }
        }
    }

    /**
     * Starts the HTTP probe on each NetworkChangeCheckFalse broadcast; the probe's result sets the
     * banner.
     */
    class NetworkChangeCheckFalse extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new isInternetAvailable().execute();
        }
    }

    /**
     * Hides the banner on each NetworkChangeCheckTrue broadcast, without any check of its own.
     */
    class NetworkChangeCheckTrue extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                lblNoInternet.setVisibility(View.GONE);
            }catch (Exception e){}
        }
    }

    /**
     * Toggles the banner from Utilities.haveInternet on each NetworkChangeMain broadcast.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Utilities.haveInternet(thisActivity)) {
                lblNoInternet.setVisibility(View.VISIBLE);
                Utilities.logI("No Internet Connection tag visibilty in MainActivity NetworkChangeReceiver : VISIBLE");
            }
            else {
                lblNoInternet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tests real data flow: background work opens an HTTP connection to a fixed status URL and
     * counts only a 200 response as online. Any other response code, a malformed URL or an
     * IOException such as a timeout or DNS failure gives false. onPostExecute runs on the UI
     * thread and sets the banner from that result.
     */
    class isInternetAvailable extends AsyncTask<Void,Void,Boolean> {
        boolean is_Internet_status = true;
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                URL url = new URL("https://status-api.example:3000/_status");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                try {
                    // getResponseCode sends the request and waits for the status line; the finally
                    // releases the connection whether or not that succeeded.
                    int responseCode = urlc.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK)
                        is_Internet_status = true;
                    else
                        is_Internet_status = false;
                } finally {
                    urlc.disconnect();
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                is_Internet_status = false;
            }
            catch (IOException e) {
                is_Internet_status = false;
                e.printStackTrace();
            }
            return is_Internet_status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Utilities.logI("HomeActivity isInternetAvailable : Internet is ON, but data transmission is " + aBoolean);

            // false shows the banner and true hides it, so the latest probe to finish decides its
            // state.
            if (!aBoolean) {
                lblNoInternet.setVisibility(View.VISIBLE);
                Utilities.logI("No Internet Connection tag visibilty in MainActivity : VISIBLE");
            }
            else {
                lblNoInternet.setVisibility(View.GONE);
            }
        }
    }
}
