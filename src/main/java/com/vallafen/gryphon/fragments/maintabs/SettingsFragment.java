/*
 * Runs the settings tab: it binds the settings rows, fills their labels from
 * ApplicationPreferences and from cached JSON in tbl_OfflineCache, and sends every tap through one
 * OnClick listener. A tap either pushes a detail fragment onto frmRoot's back stack, opens a web
 * page, or asks for confirmation first. Network work runs on short-lived single-thread executors,
 * so each submitted step (loader on, task, posted UI refresh, loader off) starts only after the
 * one before it returns. Logout and unpair call server APIs and then either wipe local data and
 * restart at MainActivity, or switch to another device on the account through getSelectedDevice
 * and ChangeDevice, which share the new_device_* fields. A receiver for the "SettingsUpdated"
 * broadcast is registered in onResume and removed in onDestroy, and it redraws the time zone,
 * stealth or MAC filtering display.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.settings_details.AppScreenLockFragment;
import com.vallafen.gryphon.fragments.settings_details.BackupAndRestoreFragment;
import com.vallafen.gryphon.fragments.settings_details.BlockedVPNListFragment;
import com.vallafen.gryphon.fragments.settings_details.ChangeEmailFragment;
import com.vallafen.gryphon.fragments.settings_details.ChangePasswordFragment;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportListFragment;
import com.vallafen.gryphon.fragments.settings_details.DevicesCleanupFragment;
import com.vallafen.gryphon.fragments.settings_details.GiftADiscountFragment;
import com.vallafen.gryphon.fragments.settings_details.GryphonDDNSFragment;
import com.vallafen.gryphon.fragments.settings_details.GryphonDNSFragment;
import com.vallafen.gryphon.fragments.settings_details.GryphonLANSettingsFragment;
import com.vallafen.gryphon.fragments.settings_details.GryphonLEDFragment;
import com.vallafen.gryphon.fragments.settings_details.HomeboundNotificationSettingsFragment;
import com.vallafen.gryphon.fragments.settings_details.MalwareProtectionFragment;
import com.vallafen.gryphon.fragments.settings_details.MyGryphonFragment;
import com.vallafen.gryphon.fragments.settings_details.NetworkSettingsFragment;
import com.vallafen.gryphon.fragments.settings_details.SecondaryAdminDetailsFragment;
import com.vallafen.gryphon.fragments.settings_details.SoftwareUpdateFragment;
import com.vallafen.gryphon.fragments.settings_details.SubscriptionPlansFragment;
import com.vallafen.gryphon.fragments.settings_details.TimeZoneEditFragment;
import com.vallafen.gryphon.fragments.settings_details.UserAccountSettingsFragment;
import com.vallafen.gryphon.fragments.settings_details.WANConfigurationFragment;
import com.vallafen.gryphon.fragments.settings_details.WatchVideoListFragment;
import com.vallafen.gryphon.fragments.settings_details.WifiSettingsFragment;
import com.vallafen.gryphon.fragments.signin_section.meshsetup.MeshQrCodeSetupFragment;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.GetDeviceListForAccountTask;
import com.vallafen.gryphon.tasks.GetMACAddressWhiteListingTask;
import com.vallafen.gryphon.tasks.GetPromotionorDiscountTask;
import com.vallafen.gryphon.tasks.GetTimeZoneTask;
import com.vallafen.gryphon.tasks.GetWifiSetttingsTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.expandablelayout.ExpandableLinearLayout;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView. Every method and inner task uses it for resources,
     * preferences, UI-thread posting and the MessageProgress loader. Several places cast it to
     * HomeActivity, so the fragment only works inside that host.
     */
    Activity thisActivity;

    @BindView(R.id.isvSettings)
    ScrollView isvSettings;

    /**
     * The rows below are bound by ButterKnife in onCreateView, and init gives each one an OnClick
     * listener. OnClick tells them apart only by view id, so a new row needs both a binding here
     * and a case in the switch.
     */
    @BindView(R.id.rytWifiSettings)
    RelativeLayout rytWifiSettings;
    @BindView(R.id.rytWifiBandSteering)
    RelativeLayout rytWifiBandSteering;
    @BindView(R.id.rytGryphonLED)
    RelativeLayout rytGryphonLED;
    @BindView(R.id.rytGryphonDNS)
    RelativeLayout rytGryphonDNS;
    @BindView(R.id.rytGryphonSubnetIPAddress)
    RelativeLayout rytGryphonSubnetIPAddress;
    /**
     * getSubscriptionStatusForMalware replaces the listener that init gives this row. It sets a
     * listener for an active or expiring subscription and clears it otherwise, so the row can stay
     * visible and still ignore taps.
     */
    @BindView(R.id.rytMalwareProtection)
    RelativeLayout rytMalwareProtection;
    @BindView(R.id.rytConnectWithRepeater)
    RelativeLayout rytConnectWithRepeater;
    @BindView(R.id.rytUnpairGryphon)
    RelativeLayout rytUnpairGryphon;
    @BindView(R.id.rytMyGryphon)
    RelativeLayout rytMyGryphon;
    @BindView(R.id.rytLogout)
    RelativeLayout rytLogout;
    @BindView(R.id.rytTermsOfService)
    RelativeLayout rytTermsOfService;
    @BindView(R.id.rytPrivacyPolicy)
    RelativeLayout rytPrivacyPolicy;
    @BindView(R.id.rytChangePassword)
    RelativeLayout rytChangePassword;
    @BindView(R.id.rytFAQ)
    RelativeLayout rytFAQ;
    @BindView(R.id.rytGift)
    RelativeLayout rytGift;
    @BindView(R.id.rytContactSupport)
    RelativeLayout rytContactSupport;
    @BindView(R.id.rytWatchVideo)
    RelativeLayout rytWatchVideo;
    @BindView(R.id.rytTimeZone)
    RelativeLayout rytTimeZone;
    /**
     * init hides this row when the signed-in user is not the primary admin. For a primary admin it
     * opens SecondaryAdminDetailsFragment.
     */
    @BindView(R.id.rytDeleteSecondaryUser)
    RelativeLayout rytDeleteSecondaryUser;
    @BindView(R.id.rytGryphonWAN)
    RelativeLayout rytGryphonWAN;
    @BindView(R.id.rytChangeEmail)
    RelativeLayout rytChangeEmail;
    @BindView(R.id.rytSubscription)
    RelativeLayout rytSubscription;
    @BindView(R.id.rytGryphonDDNS)
    RelativeLayout rytGryphonDDNS;
    @BindView(R.id.rytUserAccount)
    RelativeLayout rytUserAccount;
    @BindView(R.id.rytNetworkSettings)
    RelativeLayout rytNetworkSettings;
    @BindView(R.id.rytBlockedVPNList)
    RelativeLayout rytBlockedVPNList;
    /**
     * checkFeaturesList only ever makes this row visible, when the cached feature list has
     * devices_cleanup enabled. In every other case it keeps whatever visibility the layout gives
     * it.
     */
    @BindView(R.id.rytDeviceCleanup)
    RelativeLayout rytDeviceCleanup;
    @BindView(R.id.rytSoftwareUpdate)
    RelativeLayout rytSoftwareUpdate;
    /**
     * Shown on Lollipop and later only when KeyguardManager reports a secure lock screen, and
     * hidden when it does not. Below Lollipop init leaves it as the layout sets it.
     */
    @BindView(R.id.rytAppScreenLock)
    RelativeLayout rytAppScreenLock;
    /**
     * Visibility follows the boolean home_bound inside subscription_based_features of the cached
     * device details. When that key is missing the layout's visibility stays.
     */
    @BindView(R.id.rytHomeboundnotification)
    RelativeLayout rytHomeboundnotification;
    /**
     * Made visible by checkFeaturesList when backup_restore is enabled in the cached feature list.
     * It is never hidden in code.
     */
    @BindView(R.id.llBackupAndRestore)
    LinearLayout llBackupAndRestore;
    /**
     * This label is both the time zone display and a tap target. init writes its prefix,
     * loadTimeZone writes the location, and a tap opens TimeZoneEditFragment with init_location.
     */
    @BindView(R.id.lblTimeZone)
    TextView lblTimeZone;

    @BindView(R.id.elnrMyGryphon)
    ExpandableLinearLayout elnrMyGryphon;

    @BindView(R.id.lblMACFiltering)
    TextView lblMACFiltering;

    /**
     * The icon's tag, "selected" or "not_selected", is the on/off state of the block-new-devices
     * toggle. OnClick and aprocMACAddressFiltering read it, and switchMACFiltering always changes
     * image and tag together.
     */
    @BindView(R.id.imgMACFiltering)
    ImageView imgMACFiltering;

    @BindView(R.id.lblTime)
    TextView lblTime;
    /**
     * The same tag convention as imgMACFiltering holds the stealth mode state, read by
     * saveStealthMode.
     */
    @BindView(R.id.imgStealthmode)
    ImageView imgStealthmode;
    /**
     * A tap shows the stealth mode help text in a HomeActivity popup anchored on this icon's
     * parent view.
     */
    @BindView(R.id.imgStealthmodeInfo)
    ImageView imgStealthmodeInfo;

    @BindView(R.id.lblAppVersion)
    TextView lblAppVersion;
    @BindView(R.id.lblDeviceId)
    TextView lblDeviceId;
    @BindView(R.id.lblSoftwareVersion)
    TextView lblSoftwareVersion;
    /**
     * processPromotionInfoJson loads the promotion icon_url here with Glide, and the giftbox
     * drawable is the fallback.
     */
    @BindView(R.id.imgGiftBox)
    ImageView imgGiftBox;
    @BindView(R.id.lblMalwareProtection)
    TextView lblMalwareProtection;

    /**
     * Visible, and given a listener for a help popup, only when the cached subscription status
     * leaves the malware row disabled.
     */
    @BindView(R.id.imgMalwareProtectionInfo)
    ImageView imgMalwareProtectionInfo;

    /**
     * Title and optional subtitle of the gift row come from the cached promotion JSON. The
     * subtitle is hidden when menu_sub_title is absent or empty.
     */
    @BindView(R.id.lblGiftADiscount)
    TextView lblGiftADiscount;
    @BindView(R.id.lblGiftADiscountSubTitle)
    TextView lblGiftADiscountSubTitle;
    @BindView(R.id.imgMyGryphonRightArrow)
    ImageView imgMyGryphonRightArrow;

    /**
     * Result of ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;
    /**
     * Database helper taken from HomeActivity. The cache reads in this class and the wipe in
     * DeletePrefAndDb use it, and it is also passed to the refresh tasks. getSelectedDevice is the
     * exception and uses DatabaseConnection.getConnection().
     */
    DatabaseConnection dbConnect;

    /**
     * Inflates the layout only for the first call on this fragment instance and reuses rootView
     * after that, for example when the user comes back from a detail screen. ButterKnife.bind and
     * init still run on every call, so listeners, labels and row visibility are set again from
     * preferences and the cache each time the view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        // res is cached here because OnClick and the inner tasks read strings through it later,
        // some of them on executor threads.
        res = thisActivity.getResources();
        // attachToRoot is false, so the fragment framework adds the returned view to the container
        // itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // The cast requires HomeActivity as the host. Any other host throws ClassCastException
        // before init runs.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // From Marshmallow on, colors the status bar and navigation bar.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have an effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init has to run after ButterKnife.bind because it uses the bound fields directly.
        init(rootView);
        return rootView;
    }
    /**
     * Kept across onCreateView calls so that inflation happens once per fragment instance.
     */
    View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    Resources res;
    /**
     * Location string that loadTimeZone last parsed. It is passed as the "location" argument to
     * TimeZoneEditFragment and SecondaryAdminDetailsFragment. It stays empty until a stored time
     * zone with status ok has been parsed.
     */
    String init_location = "";
    /**
     * The confirmation dialog for blocking new devices. It is kept in a field so
     * GryphonSettingsUpdated can dismiss it when the setting changes by another route. It is null
     * until the first tap on the toggle.
     */
    DialogHandler appdialogMACFitering;

    /**
     * Wires every row to OnClick and sets row visibility from the lock screen, the feature cache,
     * the promotion cache, the admin role and the subscription cache. It fills the version, id and
     * time labels and starts a time zone fetch when the stored value is flagged or empty.
     * Everything here except those fetches runs synchronously on the UI thread.
     */
    void init(View v) {
        // Each view gets its own OnClick instance. The class has no fields, so the instances
        // behave the same.
        rytWifiSettings.setOnClickListener(new OnClick());
        rytWifiBandSteering.setOnClickListener(new OnClick());
        rytGryphonLED.setOnClickListener(new OnClick());
        rytGryphonDNS.setOnClickListener(new OnClick());
        rytGryphonSubnetIPAddress.setOnClickListener(new OnClick());
        rytMalwareProtection.setOnClickListener(new OnClick());
        rytConnectWithRepeater.setOnClickListener(new OnClick());
        rytUnpairGryphon.setOnClickListener(new OnClick());
        rytMyGryphon.setOnClickListener(new OnClick());
        rytLogout.setOnClickListener(new OnClick());
        rytTermsOfService.setOnClickListener(new OnClick());
        rytPrivacyPolicy.setOnClickListener(new OnClick());
        rytChangePassword.setOnClickListener(new OnClick());
        rytFAQ.setOnClickListener(new OnClick());
        rytGift.setOnClickListener(new OnClick());
        rytContactSupport.setOnClickListener(new OnClick());
        rytWatchVideo.setOnClickListener(new OnClick());
        lblTimeZone.setOnClickListener(new OnClick());
        rytTimeZone.setOnClickListener(new OnClick());
        imgMACFiltering.setOnClickListener(new OnClick());
        rytDeleteSecondaryUser.setOnClickListener(new OnClick());
        rytGryphonWAN.setOnClickListener(new OnClick());
        rytChangeEmail.setOnClickListener(new OnClick());
        rytSubscription.setOnClickListener(new OnClick());
        rytGryphonDDNS.setOnClickListener(new OnClick());
        rytNetworkSettings.setOnClickListener(new OnClick());
        rytUserAccount.setOnClickListener(new OnClick());
        imgStealthmode.setOnClickListener(new OnClick());
        imgStealthmodeInfo.setOnClickListener(new OnClick());
        rytBlockedVPNList.setOnClickListener(new OnClick());
        rytDeviceCleanup.setOnClickListener(new OnClick());
        rytSoftwareUpdate.setOnClickListener(new OnClick());
        rytHomeboundnotification.setOnClickListener(new OnClick());
        rytAppScreenLock.setOnClickListener(new OnClick());
        llBackupAndRestore.setOnClickListener(new OnClick());

        // isKeyguardSecure decides the app screen lock row on Lollipop and later. Below that
        // version only a log line is written and the row's visibility is not touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeyguardManager keyguardManager = (KeyguardManager)thisActivity.getSystemService(Context.KEYGUARD_SERVICE);
            if(keyguardManager.isKeyguardSecure()) {
                rytAppScreenLock.setVisibility(View.VISIBLE);
                Utilities.logI("SettingsFragment Phone Screenlocker PIN OR Pattern OR FingerPrint : " + "true, hence showing App screen lock option");
            }else{
                rytAppScreenLock.setVisibility(View.GONE);
                Utilities.logI("SettingsFragment Phone Screenlocker PIN OR Pattern OR FingerPrint : " + "false, hence hiding App screen lock option");
            }
        }else{
            Utilities.logI("SettingsFragment Phone Screenlocker PIN OR Pattern OR FingerPrint : " + "Mobile OS not supported, hence hiding App screen lock option");
        }

        checkFeaturesList(); //called to check for the features that are enabled / disabled
        // Reads the cached promotion response. Only a cache miss starts a network task, on its own
        // executor.
        getPromotionDataOffline();

        // Only primary admins keep the secondary admin row.
        if (!ApplicationPreferences.getIsPrimaryAdmin(thisActivity)) {
            rytDeleteSecondaryUser.setVisibility(View.GONE);
        }

        try {
            // Reads versionName of this app's own package. If the lookup throws, the stack trace
            // is printed and the label keeps its layout text.
            PackageInfo pInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            lblAppVersion.setText(thisActivity.getResources().getString(R.string.app_version) + ": " + version);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Software version, device id and device time come straight from stored preferences. The
        // time zone label gets only its prefix here, and loadTimeZone completes it.
        lblSoftwareVersion.setText(thisActivity.getResources().getString(R.string.software_version) + ": " + ApplicationPreferences.getSoftwareVersion(thisActivity));
        lblDeviceId.setText(thisActivity.getResources().getString(R.string.gryphon_id) + ": " + ApplicationPreferences.getDeviceID(thisActivity));
        lblTimeZone.setText(thisActivity.getResources().getString(R.string.time_zone) + ": ");
        lblMACFiltering.setText(thisActivity.getResources().getString(R.string.block_new_devices));

        lblTime.setText(thisActivity.getResources().getString(R.string.time) + ": " + ApplicationPreferences.getDeviceTime(thisActivity));
        // Shows whatever time zone JSON is already stored before deciding whether to fetch it
        // again.
        loadTimeZone();
        // A "(refresh)" marker anywhere in the stored value asks for a new fetch. The
        // single-thread executor runs four steps in order: loader on, GetTimeZoneTask, loader off,
        // and then a posted loadTimeZone on the UI thread so the label is set from the view-owning
        // thread.
        if(ApplicationPreferences.getTimeZone(thisActivity).contains("(refresh)")) {
            ExecutorService executesr = Executors.newSingleThreadExecutor();
            executesr.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            executesr.submit(new GetTimeZoneTask(thisActivity));
            executesr.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executesr.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadTimeZone();
                        }
                    });
                }
            });
            // shutdown only stops new submissions. The steps already queued still run to the end,
            // and then the thread is released.
            executesr.shutdown();
        }

        // An empty stored value is fetched without a loader. This block and the "(refresh)" block
        // never both run, because a value that contains the marker cannot be empty.
        if(ApplicationPreferences.getTimeZone(thisActivity).toString().length() == 0) {
            ExecutorService executesr = Executors.newSingleThreadExecutor();
            executesr.submit(new GetTimeZoneTask(thisActivity));
            executesr.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadTimeZone();
                        }
                    });
                }
            });
            executesr.shutdown();
        }

        // Both toggles start from stored preferences and the server is not asked here. Each switch
        // method also sets the tag that the click handlers read later.
        switchMACFiltering(ApplicationPreferences.getMACWhiteListing(thisActivity));
        switchStealthMode(ApplicationPreferences.getStealthMode(thisActivity));
        // Runs last so that the cached subscription state can replace the malware row listener set
        // earlier in init.
        getSubscriptionStatusForMalware();
    }

    /**
     * Reads the cached device details response from tbl_OfflineCache, keyed by the full request
     * URL: API_SERVER_URL + device_details_for_user path + device id. From it the method sets the
     * homebound row and the malware protection row. Nothing is fetched. With no cached row, both
     * rows keep what init and the layout gave them, so a tap on the malware row still opens
     * MalwareProtectionFragment.
     */
    void getSubscriptionStatusForMalware() {
        try {
            Utilities.logI("Loading GetSubscriptionDetailsOffline SettingsFragment");
            String unique_id_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.device_details_for_user) + ApplicationPreferences.getDeviceID(thisActivity);
            // The query runs inside a transaction that is marked successful and ended straight
            // away. The placeholder binds the key, so no quoting of the URL is needed.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id_url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            // Only the first matching row is read, and the cursor is closed before parsing.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();

                JSONObject jsno = new JSONObject(strResponse);
                String status = jsno.getString("status");
                if (status.equals("ok")) {
                    JSONObject jData = jsno.getJSONObject("data");

                    // A missing subscription_based_features object or home_bound key throws here.
                    // The exception is ignored, and the homebound row keeps its visibility.
                    try {
                        JSONObject jSubscriptionOn = jData.getJSONObject("subscription_based_features");
                        boolean isHomeBoundOn = jSubscriptionOn.getBoolean("home_bound");

                        if(isHomeBoundOn){
                            rytHomeboundnotification.setVisibility(View.VISIBLE);
                        }else{
                            rytHomeboundnotification.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                    }

                  // getString throws if subscription_status is absent. The outer catch then only
                  // logs, and the malware row keeps the listener that init attached.
                  final String subscription_status = jData.getString("subscription_status");
                    Utilities.logI("subscription_status in Settings : "+subscription_status);
                    // init calls this method on the UI thread, where runOnUiThread runs the block
                    // immediately instead of posting it.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ACTIVE, EXPIRING_SOON and EXPIRING_VERY_SOON are the only statuses
                            // that enable the row, with grey text and the info icon hidden. Any
                            // other value, for example "EXPIRED" or an empty string, removes the
                            // row's listener, colors the label settings_sep, and shows the info
                            // icon, whose tap opens a help popup.
                            if(subscription_status.length() > 0){
                                if(subscription_status.equals("ACTIVE") || subscription_status.equals("EXPIRING_SOON") || subscription_status.equals("EXPIRING_VERY_SOON")){
                                    rytMalwareProtection.setOnClickListener(new OnClick());
                                    lblMalwareProtection.setTextColor(res.getColor(R.color.gryphon_grey));
                                    imgMalwareProtectionInfo.setVisibility(View.INVISIBLE);
                                    imgMalwareProtectionInfo.setOnClickListener(null);
                                }else {
                                    rytMalwareProtection.setOnClickListener(null);
                                    lblMalwareProtection.setTextColor(res.getColor(R.color.settings_sep));
                                    imgMalwareProtectionInfo.setVisibility(View.VISIBLE);
                                    imgMalwareProtectionInfo.setOnClickListener(new OnClick());
                                }
                            } else {
                                rytMalwareProtection.setOnClickListener(null);
                                lblMalwareProtection.setTextColor(res.getColor(R.color.settings_sep));
                                imgMalwareProtectionInfo.setVisibility(View.VISIBLE);
                                imgMalwareProtectionInfo.setOnClickListener(new OnClick());
                            }
                        }
                    });

                } else {
                    // A cached response whose status is not ok disables the row and dims its
                    // label. The info icon and its listener are left as they were.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rytMalwareProtection.setOnClickListener(null);
                            lblMalwareProtection.setTextColor(res.getColor(R.color.settings_sep));
                        }
                    });
                }
            }
            // Closes the cursor in the case where no row matched. The branch above has already
            // closed it when a row was read.
            if (!cursor.isClosed()) cursor.close();
        }catch(Exception e) {
            Utilities.logErrors("Loading checkAdBlockerStatus UserSettingsFragment : " + e.getLocalizedMessage());
        }
    }

    /**
     * Parses the stored time zone JSON after removing every "(refresh)" marker. When status is ok
     * and data is present, it shows data.timezone_location in lblTimeZone and keeps that value in
     * init_location. Example: {"status":"ok","data":{"timezone_location":"auto"}} shows the
     * automatic string on screen, while init_location becomes "auto". A stored value that is not
     * JSON, including an empty one, makes JSONObject throw, and the error is only logged.
     */
    void loadTimeZone(){
        try{
            String time_zone = ApplicationPreferences.getTimeZone(thisActivity);
            if(time_zone.contains("(refresh)")){
                time_zone = time_zone.replace("(refresh)","");
            }

            JSONObject obj = new JSONObject(time_zone);
            String status = "";
            // A missing status key leaves status empty, so nothing is shown.
            if (obj.has("status")) {
                status = obj.getString("status");
            }

            if(status.equals("ok")){
                if (obj.has("data")) {
                    // The label update is posted because this method is also reached from executor
                    // steps and from the broadcast receiver. From the UI thread the block runs
                    // immediately.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject data = obj.getJSONObject("data");
                                lblTimeZone.setText(thisActivity.getResources().getString(R.string.time_zone) + ": " + data.getString("timezone_location"));
                                if (data.getString("timezone_location").equals("auto")) {
                                    lblTimeZone.setText(thisActivity.getResources().getString(R.string.time_zone) + ": " + thisActivity.getResources().getString(R.string.automatic));
                                }

                                init_location = data.getString("timezone_location");
                            }catch (Exception e){
                                Utilities.logErrors(" loadTimeZone 1 : "+e.getLocalizedMessage());
                            }
                        }
                    });
                }
            }
        }catch (Exception e) {
            Utilities.logErrors(" loadTimeZone : "+e.getLocalizedMessage());
        }
    }

    /**
     * Sets the icon and the tag together. The tag is the only on/off state the toggle keeps, so
     * the two must never be changed separately.
     */
    void switchMACFiltering(boolean isOn) {
        if (isOn) {
            imgMACFiltering.setImageResource(R.drawable.on);
            imgMACFiltering.setTag("selected");
        } else {
            imgMACFiltering.setImageResource(R.drawable.off);
            imgMACFiltering.setTag("not_selected");
        }
    }

    /**
     * The same pairing of image and tag for stealth mode, whose tag saveStealthMode reads.
     */
    void switchStealthMode(boolean isOn) {
        if (isOn) {
            imgStealthmode.setImageResource(R.drawable.on);
            imgStealthmode.setTag("selected");
        } else {
            imgStealthmode.setImageResource(R.drawable.off);
            imgStealthmode.setTag("not_selected");
        }
    }

    /**
     * One listener class serves every row and branches on the clicked view id. Most rows push a
     * detail fragment into frmRoot with the same four animators and add it to the back stack under
     * its tag, so Back returns here. Rows guarded by Utilities.haveInternetOnlyCheck show the
     * no_strong_internet alert when the check fails. The rest open without that check.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rytWifiSettings:
                    // Fragment pushes follow one pattern: begin a transaction, set the animators,
                    // replace frmRoot under a tag, add a back-stack entry with the same name, and
                    // commit. Where an empty Bundle is set, the target gets a non-null arguments
                    // object.
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        WifiSettingsFragment fragment = new WifiSettingsFragment();
                        fragment.setArguments(bundle);
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "WifiSettingsFragment");
                        ft.addToBackStack("WifiSettingsFragment");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // Band steering has no case body, so a tap does nothing.
                case R.id.rytWifiBandSteering:
                    break;
                case R.id.rytGryphonLED:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        GryphonLEDFragment fragment = new GryphonLEDFragment();
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "GryphonLEDFragment");
                        ft.addToBackStack("GryphonLEDFragment");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytGryphonDNS:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        GryphonDNSFragment fragment = new GryphonDNSFragment();
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "GryphonDNSFragment");
                        ft.addToBackStack("GryphonDNSFragment");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytGryphonSubnetIPAddress:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        GryphonLANSettingsFragment fragment = new GryphonLANSettingsFragment();
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "GryphonLANSettingsFragment");
                        ft.addToBackStack("GryphonLANSettingsFragment");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // The repeater row opens MeshQrCodeSetupFragment under the tag and back-stack name
                // "PluginYourNextGryphonFragment", and any lookup by tag has to use that string.
                case R.id.rytConnectWithRepeater:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        MeshQrCodeSetupFragment fragment = new MeshQrCodeSetupFragment();
                        fragment.setArguments(bundle);
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, fragment, "PluginYourNextGryphonFragment");
                        ft.addToBackStack("PluginYourNextGryphonFragment");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytUnpairGryphon:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        // The confirm dialog gets aprocUnPair alongside the yes label and the
                        // empty bproc alongside the no label. Nothing is sent until the user
                        // answers.
                        new DialogHandler().Confirm(thisActivity, "", res.getString(R.string.unpairConfirmation), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocUnPair(), bproc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                // The blocked VPN list opens without an internet check.
                case R.id.rytBlockedVPNList:
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    BlockedVPNListFragment fragment = new BlockedVPNListFragment();
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, fragment, "BlockedVPNListFragment");
                    ft.addToBackStack("BlockedVPNListFragment");
                    ft.commit();
                    break;
                case R.id.rytLogout:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        try {
                            // Any exception from showing the dialog is only printed, and the
                            // screen stays as it was.
                            new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.logoutConfirmation), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocLogout(), bproc());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytTermsOfService:

                    // Opens the terms URL from resources with ACTION_VIEW in whichever app handles
                    // it. Privacy policy and FAQ below follow the same pattern.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(thisActivity.getResources().getString(R.string.terms_url)));
                    startActivity(browserIntent);

                    break;
                case R.id.rytPrivacyPolicy:
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(thisActivity.getResources().getString(R.string.privacy_url)));
                    startActivity(i);
                    break;
                case R.id.rytChangePassword:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundles = new Bundle();
                        FragmentTransaction ftt = getFragmentManager().beginTransaction();
                        ChangePasswordFragment fragments = new ChangePasswordFragment();
                        fragments.setArguments(bundles);
                        ftt.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ftt.replace(R.id.frmRoot, fragments, "ChangePasswordFragment");
                        ftt.addToBackStack("ChangePasswordFragment");
                        ftt.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytFAQ:

                    Intent fint = new Intent(Intent.ACTION_VIEW);
                    fint.setData(Uri.parse(thisActivity.getResources().getString(R.string.faq_url)));
                    startActivity(fint);
                    break;

                case R.id.rytGift:
                    // The gift and support screens open without an internet check.
                    FragmentTransaction ftGift = getFragmentManager().beginTransaction();
                    GiftADiscountFragment giftADiscountFragment = new GiftADiscountFragment();
                    ftGift.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftGift.replace(R.id.frmRoot, giftADiscountFragment, "GiftADiscountFragment");
                    ftGift.addToBackStack("GiftADiscountFragment");
                    ftGift.commit();
                    break;

                case R.id.rytContactSupport:
                    FragmentTransaction ftContact = getFragmentManager().beginTransaction();
                    CustomerSupportListFragment customerSupportListFragment = new CustomerSupportListFragment();
                    ftContact.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftContact.replace(R.id.frmRoot, customerSupportListFragment, "CustomerSupportListFragment");
                    ftContact.addToBackStack("CustomerSupportListFragment");
                    ftContact.commit();
                    break;

                case R.id.rytWatchVideo:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ftqueries = getFragmentManager().beginTransaction();
                        WatchVideoListFragment questionsFragment = new WatchVideoListFragment();
                        ftqueries.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ftqueries.replace(R.id.frmRoot, questionsFragment, "WatchVideoListFragment");
                        ftqueries.addToBackStack("WatchVideoListFragment");
                        ftqueries.commit();
                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.lblTimeZone:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        // Passes init_location as "location". The value is empty if loadTimeZone
                        // has not yet parsed a stored time zone.
                        bundle.putString("location", init_location);
                        TimeZoneEditFragment fragment1 = new TimeZoneEditFragment();
                        fragment1.setArguments(bundle);
                        ft2.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft2.replace(R.id.frmRoot, fragment1, "TimeZoneEditFragment");
                        ft2.addToBackStack("TimeZoneEditFragment");
                        ft2.commit();
                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.imgMACFiltering:
                    String message = thisActivity.getResources().getString(R.string.enabling_block_new_devices_allows_you_to_block_the_internet_on_first);
                    String ask_msg = thisActivity.getResources().getString(R.string.block_new_devices_until_they_are_allowed_by_Admin);

                    // The tag shows which way the toggle will go. "selected" means blocking is on,
                    // so the prompt asks about allowing new devices; any other tag asks about
                    // blocking them. The icon does not change until the user confirms.
                    if (v.getTag().toString().equals("selected")) {
                        message = thisActivity.getResources().getString(R.string.disabling_block_new_devices_allows_you_to_unblock_the_internet_for_blocked_devices);
                        ask_msg = thisActivity.getResources().getString(R.string.allow_new_devices_to_join_the_network_without_Admin_intervention);
                    }
                    // A new dialog is created on each tap and kept in the field so
                    // GryphonSettingsUpdated can close the latest one.
                    appdialogMACFitering = new DialogHandler();
                    appdialogMACFitering.Confirm(thisActivity, "", ask_msg, thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocMACAddressFiltering(v), bproc());
                    break;
                case R.id.rytDeleteSecondaryUser:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        // This screen also receives init_location under "location".
                        bundle.putString("location", init_location);
                        SecondaryAdminDetailsFragment fragment2 = new SecondaryAdminDetailsFragment();
                        fragment2.setArguments(bundle);
                        ft3.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft3.replace(R.id.frmRoot, fragment2, "SecondaryAdminDetailsFragment");
                        ft3.addToBackStack("SecondaryAdminDetailsFragment");
                        ft3.commit();
                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytGryphonWAN:
                    // The WAN screen opens only when Utilities.connectedToGryphonWifi accepts the
                    // list of stored SSIDs. The list is built from five stored names, skipping
                    // empty ones. For example, with only a primary and a guest SSID stored, it
                    // holds two entries in that order.
                    ArrayList<String> ssids = new ArrayList<String>();
                    if(!ApplicationPreferences.getThingsSsid(thisActivity).equals("")){
                        ssids.add(ApplicationPreferences.getThingsSsid(thisActivity));
                    }
                    if(!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals("")){
                        ssids.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
                    }
                    if(!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")){
                        ssids.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                    }
                    if(!ApplicationPreferences.getGuestSsid(thisActivity).equals("")){
                        ssids.add(ApplicationPreferences.getGuestSsid(thisActivity));
                    }
                    if(!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")){
                        ssids.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                    }

                    // With no stored SSIDs, GetWifiSetttingsTask runs first. The list is then
                    // rebuilt from preferences inside a UI block and put through the same check.
                    if(ssids.size() == 0){
                        Utilities.logI("WiFiSettings SSIDs list size empty calling the WiFi Settings.");
                        ExecutorService executesr = Executors.newSingleThreadExecutor();
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                               MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                            }
                        });
                        executesr.submit(new GetWifiSetttingsTask(thisActivity,dbConnect));
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                // This step only posts the block to the UI thread and returns. The
                                // next step, which ends the loader, can therefore run before the
                                // block does.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<String> ssids = new ArrayList<String>();
                                        if(!ApplicationPreferences.getThingsSsid(thisActivity).equals("")){
                                            ssids.add(ApplicationPreferences.getThingsSsid(thisActivity));
                                        }
                                        if(!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals("")){
                                            ssids.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
                                        }
                                        if(!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")){
                                            ssids.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                                        }
                                        if(!ApplicationPreferences.getGuestSsid(thisActivity).equals("")){
                                            ssids.add(ApplicationPreferences.getGuestSsid(thisActivity));
                                        }
                                        if(!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")){
                                            ssids.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                                        }

                                        if(ssids.size() == 0){
                                            Utilities.logI("WiFiSettings SSIDs list size empty ");
                                        }else{
                                            Utilities.logI("WiFiSettings SSIDs list size : "+ssids.size());
                                        }

                                        if (!Utilities.connectedToGryphonWifi(thisActivity, ssids)) {
                                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.connect_your_mobile_to_gryphon_wifi));
                                            // This return leaves the posted block only, so the
                                            // fragment is not pushed.
                                            return;
                                        }

                                        FragmentTransaction waNftTransaction = getFragmentManager().beginTransaction();
                                        WANConfigurationFragment wanConfigurationFragment = new WANConfigurationFragment();
                                        waNftTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                        waNftTransaction.replace(R.id.frmRoot, wanConfigurationFragment, "WANConfigurationFragment");
                                        waNftTransaction.addToBackStack("WANConfigurationFragment");
                                        waNftTransaction.commit();
                                    }
                                });
                            }
                        });
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        executesr.shutdown();
                    }else{
                        // With stored SSIDs the check runs immediately, and returning leaves
                        // onClick without opening the WAN screen.
                        if (!Utilities.connectedToGryphonWifi(thisActivity, ssids)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.connect_your_mobile_to_gryphon_wifi));
                            return;
                        }

                        FragmentTransaction waNftTransaction = getFragmentManager().beginTransaction();
                        WANConfigurationFragment wanConfigurationFragment = new WANConfigurationFragment();
                        waNftTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        waNftTransaction.replace(R.id.frmRoot, wanConfigurationFragment, "WANConfigurationFragment");
                        waNftTransaction.addToBackStack("WANConfigurationFragment");
                        waNftTransaction.commit();
                    }
                    break;
                case R.id.rytChangeEmail:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundles = new Bundle();
                        FragmentTransaction ftt = getFragmentManager().beginTransaction();
                        ChangeEmailFragment fragments = new ChangeEmailFragment();
                        fragments.setArguments(bundles);
                        ftt.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ftt.replace(R.id.frmRoot, fragments, "ChangeEmailFragment");
                        ftt.addToBackStack("ChangeEmailFragment");
                        ftt.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.rytSubscription:
                    FragmentTransaction ftPlans = getFragmentManager().beginTransaction();
                    Bundle bundlePlans = new Bundle();
                    // Subscription plans open without an internet check and with an empty
                    // "location" argument.
                    bundlePlans.putString("location", "");
                    SubscriptionPlansFragment fragmentPlans = new SubscriptionPlansFragment();
                    fragmentPlans.setArguments(bundlePlans);
                    ftPlans.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftPlans.replace(R.id.frmRoot, fragmentPlans, "SubscriptionPlans");
                    ftPlans.addToBackStack("SubscriptionPlans");
                    ftPlans.commit();
                    break;
                case R.id.imgStealthmode:
                    // Flips the stealth toggle and sends the new value, with no confirmation step.
                    saveStealthMode();
                    break;
                case R.id.imgStealthmodeInfo:
                    ((HomeActivity)thisActivity).showPopup((View) v.getParent(),thisActivity.getResources().getString(R.string.steath_mode_help_text));
                    break;
                case R.id.rytHomeboundnotification:
                    FragmentTransaction ftHomeBound = getFragmentManager().beginTransaction();
                    HomeboundNotificationSettingsFragment homeboundNotificationSettingsFragment = new HomeboundNotificationSettingsFragment();
                    ftHomeBound.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftHomeBound.replace(R.id.frmRoot, homeboundNotificationSettingsFragment, "HomeboundNotificationSettingsFragment");
                    ftHomeBound.addToBackStack("HomeboundNotificationSettingsFragment");
                    ftHomeBound.commit();
                    break;
                case R.id.rytAppScreenLock:
                    FragmentTransaction ftAppScreenLock = getFragmentManager().beginTransaction();
                    AppScreenLockFragment appScreenLockFragment = new AppScreenLockFragment();
                    ftAppScreenLock.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftAppScreenLock.replace(R.id.frmRoot, appScreenLockFragment, "AppScreenLockFragment");
                    ftAppScreenLock.addToBackStack("AppScreenLockFragment");
                    ftAppScreenLock.commit();
                    break;
                case R.id.llBackupAndRestore:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundles = new Bundle();
                        FragmentTransaction fBack = getFragmentManager().beginTransaction();
                        BackupAndRestoreFragment backupAndRestoreFragment = new BackupAndRestoreFragment();
                        backupAndRestoreFragment.setArguments(bundles);
                        fBack.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fBack.replace(R.id.frmRoot, backupAndRestoreFragment, "BackupAndRestoreFragment");
                        fBack.addToBackStack("BackupAndRestoreFragment");
                        fBack.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytUserAccount:
                    FragmentTransaction fAcc = getFragmentManager().beginTransaction();
                    UserAccountSettingsFragment userAccountSettingsFragment = new UserAccountSettingsFragment();
                    fAcc.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    fAcc.replace(R.id.frmRoot, userAccountSettingsFragment, "UserAccountSettingsFragment");
                    fAcc.addToBackStack("UserAccountSettingsFragment");
                    fAcc.commit();
                    break;
                case R.id.rytNetworkSettings:
                    FragmentTransaction ft1 = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    NetworkSettingsFragment fragment1 = new NetworkSettingsFragment();
                    fragment1.setArguments(bundle);
                    ft1.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft1.replace(R.id.frmRoot, fragment1, "NetworkSettingsFragment");
                    ft1.addToBackStack("NetworkSettingsFragment");
                    ft1.commit();
                    break;
                case R.id.rytGryphonDDNS:
                    FragmentTransaction ftDDNS1 = getFragmentManager().beginTransaction();
                    GryphonDDNSFragment fragmentDDNS1 = new GryphonDDNSFragment();
                    ftDDNS1.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftDDNS1.replace(R.id.frmRoot, fragmentDDNS1, "GryphonDDNSFragment");
                    ftDDNS1.addToBackStack("GryphonDDNSFragment");
                    ftDDNS1.commit();
                    break;
                case R.id.rytMalwareProtection:
                    // Reachable only while the listener from init or from
                    // getSubscriptionStatusForMalware is attached to the row.
                    if(Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundles = new Bundle();
                        FragmentTransaction fmalware = getFragmentManager().beginTransaction();
                        MalwareProtectionFragment malwareProtectionFragment = new MalwareProtectionFragment();
                        malwareProtectionFragment.setArguments(bundles);
                        fmalware.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        fmalware.replace(R.id.frmRoot, malwareProtectionFragment, "MalwareProtectionFragment");
                        fmalware.addToBackStack("MalwareProtectionFragment");
                        fmalware.commit();
                    } else{
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytMyGryphon:
                    FragmentTransaction ftmygryphon = getFragmentManager().beginTransaction();
                    MyGryphonFragment myGryphonFragment = new MyGryphonFragment();
                    ftmygryphon.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ftmygryphon.replace(R.id.frmRoot, myGryphonFragment, "MyGryphonFragment");
                    ftmygryphon.addToBackStack("MyGryphonFragment");
                    ftmygryphon.commit();
                    break;

                case R.id.rytDeviceCleanup:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundles = new Bundle();
                        FragmentTransaction ftdevice = getFragmentManager().beginTransaction();
                        DevicesCleanupFragment devicesCleanupFragment = new DevicesCleanupFragment();
                        devicesCleanupFragment.setArguments(bundles);
                        ftdevice.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ftdevice.replace(R.id.frmRoot, devicesCleanupFragment, "DevicesCleanupFragment");
                        ftdevice.addToBackStack("DevicesCleanupFragment");
                        ftdevice.commit();
                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;

                case R.id.imgMalwareProtectionInfo:
                    ((HomeActivity)thisActivity).showPopup((View) v.getParent(),thisActivity.getResources().getString(R.string.an_active_advanced_network_protection_help_text));
                    break;

                case R.id.rytSoftwareUpdate:
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundles = new Bundle();
                        FragmentTransaction ftdevice = getFragmentManager().beginTransaction();
                        SoftwareUpdateFragment softwareUpdateFragment = new SoftwareUpdateFragment();
                        softwareUpdateFragment.setArguments(bundles);
                        ftdevice.setCustomAnimations(R.animator.scalex_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ftdevice.replace(R.id.frmRoot, softwareUpdateFragment, "SoftwareUpdateFragment");
                        ftdevice.addToBackStack("SoftwareUpdateFragment");
                        ftdevice.commit();
                    } else {
                        Utilities.showAlert(thisActivity,res.getString(R.string.no_strong_internet));
                    }
                    break;

            }
        }
    }

    /**
     * Wraps logoutAction as a Runnable so it can be handed to DialogHandler.Confirm and run only
     * after the user answers.
     */
    public Runnable aprocLogout() {
        return new Runnable() {
            @Override
            public void run() {
                logoutAction();
            }
        };
    }
    /**
     * Wraps unpairAction in the same way, for the unpair confirmation.
     */
    public Runnable aprocUnPair() {
        return new Runnable() {
            @Override
            public void run() {
                unpairAction();
            }
        };
    }

    /**
     * Built per tap with the tapped icon, and run after the user confirms. It flips the icon
     * according to the tag the icon had, then starts the loader and WriteMACWhiteListingTask with
     * the new value, and that task ends the loader. Example: tag "selected" turns the icon off and
     * sends enabled=false; any other tag turns it on and sends enabled=true. The icon changes
     * before the request is made.
     */
    public Runnable aprocMACAddressFiltering(final View v) {
        return new Runnable() {
            @Override
            public void run() {
                boolean mac_status = true;
                if (v.getTag().toString().equals("selected")) {
                    switchMACFiltering(false);
                    mac_status = false;
                } else {
                    switchMACFiltering(true);
                }

                ExecutorService executesr = Executors.newSingleThreadExecutor();
                executesr.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.applying_changes));
                    }
                });
                executesr.submit(new WriteMACWhiteListingTask(mac_status,"MAC"));
                executesr.shutdown();
            }
        };
    }

    /**
     * Same flow as MAC filtering but without a confirmation. The icon flips at once according to
     * its tag, and WriteMACWhiteListingTask sends enable=true or enable=false to the stealth path.
     * For example, a "not_selected" icon turns on and sends true.
     */
    void saveStealthMode(){
        boolean status =true;
        if(imgStealthmode.getTag().toString().equals("selected")){
            switchStealthMode(false);
            status = false;
        }else{
            switchStealthMode(true);
        }

        ExecutorService executesr = Executors.newSingleThreadExecutor();
        executesr.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.applying_changes));
            }
        });
        executesr.submit(new WriteMACWhiteListingTask(status, "stealth"));
        executesr.shutdown();
    }

    /**
     * Action for the No button of every confirmation in this screen. It does nothing, so declining
     * leaves all state untouched.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Runs the loader start, LogoutTask and the loader end in that order on one thread. LogoutTask
     * makes a blocking request, so the loader stays up until the response has been handled.
     */
    private void logoutAction() {
        ExecutorService executesr = Executors.newSingleThreadExecutor();
        executesr.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.signing_out));
            }
        });
        executesr.submit(new LogoutTask());
        executesr.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        executesr.shutdown();
    }

    /**
     * Starts the loader and unpairTask without an end step. On success, unpairTask's chain
     * replaces the loader text and then ends it, either in its posted UI block or in ChangeDevice.
     */
    private void unpairAction() {
        ExecutorService executesr = Executors.newSingleThreadExecutor();
        executesr.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.Unpairing));
            }
        });
        executesr.submit(new unpairTask());
        executesr.shutdown();
    }

    /**
     * Clears new_device_id_after_unpair so that a later logout starts with no switch target, which
     * makes DeletePrefAndDb wipe local data. It shows the host's bottom bar when the host is
     * HomeActivity. It registers the settings receiver only while the field is still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        new_device_id_after_unpair = "";
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }

        try {
            // The null check stops repeated onResume calls from registering the receiver twice.
            // Registration errors are swallowed.
            if (gryphonSettingsUpdated == null) {
                gryphonSettingsUpdated = new GryphonSettingsUpdated();
                thisActivity.registerReceiver(gryphonSettingsUpdated, new IntentFilter("SettingsUpdated"));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering only in onDestroy keeps the receiver active while a detail fragment has
        // replaced this one on the back stack. An error from unregistering is swallowed.
        super.onDestroy();
        try {
            if (gryphonSettingsUpdated != null)
                thisActivity.unregisterReceiver(gryphonSettingsUpdated);
        } catch (Exception ex) {
        }
    }


    /**
     * Created and registered in onResume and unregistered in onDestroy. It stays non-null once
     * set.
     */
    GryphonSettingsUpdated gryphonSettingsUpdated;

    /**
     * Handles the "SettingsUpdated" broadcast. The "type" extra picks what to refresh.
     * "TimezoneSettings" reloads the time zone label. "StealthMode" redraws the stealth icon from
     * preferences. Any other value closes the MAC filtering dialog if it is showing and redraws
     * that icon. Each refresh is posted between a loader start and a loader end on one executor.
     */
    class GryphonSettingsUpdated extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for GryphonSettingsUpdated SettingsFragment");
            try {
                ExecutorService executesr = Executors.newSingleThreadExecutor();
                // getStringExtra returns null when "type" is missing, so equals throws
                // NullPointerException here. The catch below then ends the loader on the UI thread
                // and logs the error.
                if(intent.getStringExtra("type").equals("TimezoneSettings")){
                    executesr.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,res.getString(R.string.refreshing_screen));
                        }
                    });
                    executesr.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadTimeZone();
                                }
                            });
                        }
                    });
                }else if (intent.getStringExtra("type").equals("StealthMode")) {
                    executesr.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,res.getString(R.string.refreshing_screen));
                        }
                    });
                    executesr.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchStealthMode(ApplicationPreferences.getStealthMode(thisActivity));
                                }
                            });
                        }
                    });
                }else{
                    executesr.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,res.getString(R.string.refreshing_screen));
                        }
                    });
                    executesr.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // appdialogMACFitering is null before the first MAC
                                        // filtering tap. The resulting exception is ignored, and
                                        // the icon is still redrawn.
                                        if(appdialogMACFitering.dialogView.isShowing()){
                                            appdialogMACFitering.dialogView.dismiss();
                                        }
                                    }catch(Exception e){  }
                                    switchMACFiltering(ApplicationPreferences.getMACWhiteListing(thisActivity));
                                }
                            });
                        }
                    });
                }
                // Submitted after a step that only posts its refresh, so the loader can end before
                // the refresh block runs.
                executesr.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executesr.shutdown();
            } catch (Exception e) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                Utilities.logErrors(" GryphonSettingsUpdated SettingsFragment : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sends the unpair request for the current device and, on success, runs the chain that either
     * switches to another device or wipes local data. The form carries device_id and
     * action=un_pair as a PUT with 30-second connect, write and read timeouts. The stored token
     * and device id also go in the headers.
     */
    class unpairTask implements Runnable {
        String strResponse = "",status = "",message = "",token = "",
                device_id = "",mobile_device_token = "";

        @Override
        public void run() {
            try {
                String base_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String unpair_api_path = thisActivity.getResources().getString(R.string.users_unpair_api);

                ArrayList<FormDataModel> form_data = new ArrayList<>();
                form_data.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                form_data.add(new FormDataModel("action", "un_pair"));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(30);
                helper.setWriteTimeout(30);
                helper.setReadTimeout(30);
                helper.setApiUrl(base_url + unpair_api_path);
                helper.setHeaders(headers);
                helper.setParameters(form_data);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                // helper.execute blocks this executor thread until a response arrives or a timeout
                // occurs. Any exception goes to the catch that shows requestTimedOut.
                strResponse = helper.execute();

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if(obj.has("message")) {
                        message = obj.getString("message");
                    }

                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.gryphon_unpaired_successfully));
                            }
                        });

                        // The session values are copied into locals before the chain runs, because
                        // DeletePrefAndDb may clear the SharedPreferences they live in.
                        String username = ApplicationPreferences.getUserEmail(thisActivity);
                        String password = ApplicationPreferences.getUserPassword(thisActivity);
                        String auth_token = ApplicationPreferences.getToken(thisActivity);
                        String two_fa_status = ApplicationPreferences.getTwoFactorAuthentication(thisActivity);
                        String country_code = ApplicationPreferences.getCountryCode(thisActivity);
                        String mobile_number = ApplicationPreferences.getMobileNumber(thisActivity);

                        // The chain order matters. First the cached device list is refreshed and
                        // its first device is picked into the new_device_* fields. Local data is
                        // wiped only if no device was found, then the saved session is restored
                        // under the new id, the switching message is shown, and ChangeDevice makes
                        // that device the default. Example: if the refreshed list starts with
                        // device B, new_device_id_after_unpair becomes B's id and nothing is
                        // wiped.
                        ExecutorService executesr = Executors.newSingleThreadExecutor();
                        executesr.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect,"empty"));
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                getSelectedDevice();
                            }
                        });
                        executesr.submit(new DeletePrefAndDb());
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the UI thread. With a target device, it writes the
                                // saved session back under the new device id; otherwise it only
                                // ends the loader.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(new_device_id_after_unpair.length() > 0 ) {
                                            ApplicationPreferences.setLog(thisActivity, true);
                                            ApplicationPreferences.setUserEmail(thisActivity, username);
                                            ApplicationPreferences.setUserPassword(thisActivity, password);
                                            ApplicationPreferences.setToken(thisActivity, auth_token);
                                            ApplicationPreferences.setDeviceID(thisActivity, new_device_id_after_unpair);
                                            ApplicationPreferences.setTwoFactorAuthentication(thisActivity, two_fa_status);
                                            ApplicationPreferences.setCountryCode(thisActivity, country_code);
                                            ApplicationPreferences.setMobileNumber(thisActivity, mobile_number);
                                            // The QR code is set twice, and the second write
                                            // decides the result. "guardian" or ";guardian"
                                            // becomes ";guardian", and any other hardware type is
                                            // stored as is.
                                            ApplicationPreferences.setQrCode(thisActivity, new_device_hardware_type);
                                            ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, "");

                                            if (new_device_hardware_type.equals("guardian") || new_device_hardware_type.equals(";guardian")) {
                                                ApplicationPreferences.setQrCode(thisActivity, ";guardian");
                                            } else {
                                                ApplicationPreferences.setQrCode(thisActivity, new_device_hardware_type);
                                            }

                                            ApplicationPreferences.setSoftwareVersion(thisActivity, new_fw_version);
                                        }else{
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    }
                                });
                            }
                        });
                        // Replaces the loader with the success text plus the name of the target
                        // device. ChangeDevice ends this loader later.
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.gryphon_unpaired_successfully) + "\n\nSwitching to "+new_device_name_after_unpair+" device");
                            }
                        });
                        executesr.submit(new ChangeDevice());
                        executesr.shutdown();
                        // Runs as soon as the chain is queued and does not wait for it.
                        Utilities.cancelAllJobSchedules(thisActivity,"Settings Unpair");
                    } else {
                        // A blank server message falls back to unable_to_unpair, and the text
                        // passes through Utilities.checkForTokenInvalidMsg before it is shown.
                        if (message.length() == 0){
                            message = thisActivity.getResources().getString(R.string.unable_to_unpair);
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                // Network errors, timeouts and unparsable responses all end in the requestTimedOut
                // toast.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * The device that getSelectedDevice chooses after an unpair. An empty id means there is no
     * switch target: DeletePrefAndDb then wipes local data, and ChangeDevice returns without a
     * request. It is written on executor threads and read in posted UI blocks.
     */
    String new_device_id_after_unpair = "";
    String new_device_name_after_unpair = "";
    /**
     * Sent by ChangeDevice as device_picture. It stays empty when the list entry has none.
     */
    String new_device_picture = "";
    /**
     * Becomes the stored QR code, normalised by the "guardian" check.
     */
    String new_device_hardware_type = "";
    /**
     * Stored as the software version after a switch.
     */
    String new_fw_version = "";
    /**
     * Defaults to true when the list entry lacks is_primary_admin. ChangeDevice stores it as the
     * admin role, and it is not reset between uses.
     */
    boolean new_is_primary_admin = true;

    /**
     * Reads the cached device list, stored under unique_id
     * "device-details-for-user/get-device-list", and takes its first entry as the device to switch
     * to. It fills the new_device_* fields and immediately stores that id as the current device
     * id. A missing row, a status other than ok, an empty array or an entry without device_id
     * leaves the fields as they were. Every error, including the JSONException from an empty
     * array, is swallowed.
     */
    void getSelectedDevice(){
        try{
            String url_one = thisActivity.getResources().getString(R.string.API_SERVER_URL);

            DatabaseConnection connection = DatabaseConnection.getConnection();
            connection.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                // This key is a fixed string with no server URL or device id in it, unlike the
                // URL-based keys of the other cache lookups in this class.
                cursor = connection.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + "device-details-for-user/get-device-list" + "'", null);
                connection.getWritableDatabase().setTransactionSuccessful();
            } finally {
                connection.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();

                JSONObject jsno = new JSONObject(strResponse);
                String status = jsno.has("status") ? jsno.getString("status") : "";
                if(status.equalsIgnoreCase("ok")) {
                    JSONArray jData = jsno.getJSONArray("data");

                    // Only index 0 is used, so the order of the cached response decides the target
                    // device.
                    JSONObject jObj = jData.getJSONObject(0);
                    if(jObj.has("device_id")){
                        new_device_id_after_unpair = jObj.getString("device_id");
                        new_device_name_after_unpair = jObj.getString("device_name");

                        // Written before ChangeDevice runs, so ChangeDevice's device_id header
                        // already carries the new id.
                        ApplicationPreferences.setDeviceID(thisActivity, new_device_id_after_unpair);
                        if(jObj.has("device_picture"))new_device_picture = jObj.getString("device_picture");
                        if(jObj.has("hardware_type"))new_device_hardware_type = jObj.getString("hardware_type");
                        if(jObj.has("version"))new_fw_version = jObj.getString("version");
                        if(jObj.has("is_primary_admin"))new_is_primary_admin = jObj.getBoolean("is_primary_admin");

                        Utilities.logI("DeviceId from MultipleAccount selected : "+ApplicationPreferences.getDeviceID(thisActivity));
                    }
                }
            }
            if (!cursor.isClosed()) cursor.close();
        }catch(Exception e){
        }
    }

    /**
     * Wipes local state and restarts at MainActivity, but only when no switch target is set. It
     * tries to empty every table listed in sqlite_master, clears the "key" SharedPreferences file,
     * sets the log flag and the unpair time, cancels all notifications and starts MainActivity.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            if(new_device_id_after_unpair.length() == 0) {
                try {
                    // The table names are read first so the loop below can run over the full list
                    // after the three explicit deletes.
                    Cursor csr_table_names = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");

                    try {
                        // Each delete has its own catch, so one failing table does not stop the
                        // others.
                        dbConnect.executeUpdate("delete from tbl_UserList");
                    } catch (Exception e) {
                    }

                    try {
                        dbConnect.executeUpdate("delete from tbl_DevicesList");
                    } catch (Exception e) {
                    }

                    try {
                        dbConnect.executeUpdate("delete from tbl_OfflineCache");
                    } catch (Exception e) {
                    }

                    // moveToNext moves to the first name, and the loop then runs getCount times,
                    // advancing after each delete. Example: with 5 names, rows 0 to 4 are deleted,
                    // and the final moveToNext moves past the last row.
                    if (csr_table_names != null && csr_table_names.moveToNext()) {
                        for (int countForDelete = 0; countForDelete < csr_table_names.getCount(); countForDelete++) {
                            try {
                                dbConnect.executeUpdate("delete from " + csr_table_names.getString(csr_table_names.getColumnIndex("name")));
                            } catch (Exception e) {
                            }
                            if (countForDelete == csr_table_names.getCount() - 1) {
                                Utilities.logV("delete finished");
                            }
                            csr_table_names.moveToNext();
                        }
                        csr_table_names.close();

                        // Preferences are cleared only inside this branch, so a table list with no
                        // rows leaves them intact and MainActivity is not started.
                        SharedPreferences.Editor prefs;
                        // commit writes synchronously, so the clear is complete before the two
                        // flags below are set again.
                        prefs = thisActivity.getSharedPreferences("key", Context.MODE_PRIVATE).edit();
                        prefs.clear();
                        prefs.commit();

                        // Set after the clear, so these values survive the wipe. The unpair time
                        // is milliseconds since the epoch, written as a string.
                        ApplicationPreferences.setLog(thisActivity, true);
                        ApplicationPreferences.setLasUnpairTime(thisActivity, String.valueOf(System.currentTimeMillis()));

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                                // The id is read again when the posted block runs, and
                                // MainActivity starts only if it is still empty.
                                if (new_device_id_after_unpair.length() <= 0) {
                                    Utilities.showActivity(thisActivity, MainActivity.class);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors(" DeletePrefAndDb in SettingsFragment : " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Makes the device chosen by getSelectedDevice the account's default. It POSTs device_name,
     * is_default=true and device_picture to device-details-for-user/update-details/<id> with
     * 15-second timeouts. On ok it restores the saved session for that device, refreshes the
     * device, feature, dashboard and user caches, and restarts at MainActivity.
     */
    class ChangeDevice implements Runnable{
        String strResponse = "",status = "",message = "",token = "",device_id = "",mobile_device_token = "";

        @Override
        public void run() {
            // With no device to switch to, the loader is hidden and no request is made.
            if(new_device_id_after_unpair.length() == 0) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                return;
            }
            try {
                String base_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // Example: an id "abc" gives API_SERVER_URL +
                // "device-details-for-user/update-details/abc".
                String url = base_url + "device-details-for-user/update-details/" + new_device_id_after_unpair;

                ArrayList<FormDataModel> form_data = new ArrayList<>();
                form_data.add(new FormDataModel("device_name", new_device_name_after_unpair));
                form_data.add(new FormDataModel("is_default", true));

                form_data.add(new FormDataModel("device_picture", new_device_picture));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                Utilities.logI("DeviceIdId : "+ApplicationPreferences.getDeviceID(thisActivity));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(form_data);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();
                Utilities.logV("okHttp Response: " + strResponse);

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if(obj.has("message")) {
                        message = obj.getString("message");
                    }

                    if (status.equals("ok")) {
                        // As in unpairTask, the session values are copied before the chain, in
                        // case DeletePrefAndDb clears preferences.
                        String username = ApplicationPreferences.getUserEmail(thisActivity);
                        String password = ApplicationPreferences.getUserPassword(thisActivity);
                        String auth_token = ApplicationPreferences.getToken(thisActivity);
                        String two_fa_status = ApplicationPreferences.getTwoFactorAuthentication(thisActivity);
                        String country_code = ApplicationPreferences.getCountryCode(thisActivity);
                        String mobile_number = ApplicationPreferences.getMobileNumber(thisActivity);

                        ExecutorService executesr = Executors.newSingleThreadExecutor();
                        // DeletePrefAndDb acts only when new_device_id_after_unpair is empty. Here
                        // it is set, so that step returns without deleting.
                        executesr.submit(new DeletePrefAndDb());
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Writes the saved session under the new device id,
                                        // together with the admin role, hardware type and firmware
                                        // version that getSelectedDevice read.
                                        ApplicationPreferences.setLog(thisActivity, true);
                                        ApplicationPreferences.setUserEmail(thisActivity, username);
                                        ApplicationPreferences.setUserPassword(thisActivity, password);
                                        ApplicationPreferences.setToken(thisActivity, auth_token);
                                        ApplicationPreferences.setDeviceID(thisActivity, new_device_id_after_unpair);
                                        ApplicationPreferences.setIsPrimaryAdmin(thisActivity, new_is_primary_admin);
                                        ApplicationPreferences.setTwoFactorAuthentication(thisActivity, two_fa_status);
                                        ApplicationPreferences.setCountryCode(thisActivity, country_code);
                                        ApplicationPreferences.setMobileNumber(thisActivity, mobile_number);
                                        ApplicationPreferences.setQrCode(thisActivity, new_device_hardware_type);
                                        ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, "");

                                        if (new_device_hardware_type.equals("guardian") || new_device_hardware_type.equals(";guardian")) {
                                            ApplicationPreferences.setQrCode(thisActivity, ";guardian");
                                        } else {
                                            ApplicationPreferences.setQrCode(thisActivity, new_device_hardware_type);
                                        }

                                        ApplicationPreferences.setSoftwareVersion(thisActivity, new_fw_version);
                                    }
                                });
                            }
                        });
                        // The refresh tasks run one after another on this thread before
                        // MainActivity is started. GetDeviceListForAccountTask is queued both
                        // first and last.
                        executesr.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                        executesr.submit(new GetCompatibleFeaturesListTask(thisActivity));
                        executesr.submit(new DashboardDbInsertTask(thisActivity,dbConnect));
                        executesr.submit(new UserListDbInsertTask(thisActivity,dbConnect));
                        executesr.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                        // MainActivity is started from a posted UI block only after all the
                        // refresh tasks have returned.
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((NotificationManager) thisActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                                        Utilities.showActivity(thisActivity, MainActivity.class);
                                    }
                                });
                            }
                        });
                        executesr.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        executesr.shutdown();
                        // Runs as soon as the chain is queued.
                        Utilities.cancelAllJobSchedules(thisActivity,"Settings Logout");

                    } else {
                        // A blank server message falls back to a fixed text.
                        if (message.length() == 0){
                            message = "Unable to logout. Please try again";
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "token invalid" clears the target id so that DeletePrefAndDb
                                // wipes local data and opens MainActivity. Any other message ends
                                // the loader, refreshes the device list and shows the message.
                                if(message.equals("token invalid")){
                                    new_device_id_after_unpair = "";
                                    ExecutorService executesr = Executors.newSingleThreadExecutor();
                                    executesr.submit(new DeletePrefAndDb());
                                    executesr.shutdown();
                                }else{
                                    MessageProgress.endLoading(thisActivity);
                                    ExecutorService executesr = Executors.newSingleThreadExecutor();
                                    executesr.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                                    executesr.shutdown();
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                } else {
                    // With no status key in the response, the loader ends, the device list is
                    // refreshed, and status_not_found is shown.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            ExecutorService executesr = Executors.newSingleThreadExecutor();
                            executesr.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                            executesr.shutdown();
                            Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {

                // Any exception, including a timeout or an unparsable response, refreshes the
                // device list and shows requestTimedOut.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExecutorService executesr = Executors.newSingleThreadExecutor();
                        executesr.submit(new GetDeviceListForAccountTask(thisActivity, dbConnect));
                        executesr.shutdown();
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Sends a DELETE to the logout API with the token and device id headers through a plain
     * OkHttpClient, so OkHttp's default 10-second timeouts apply instead of the helper's settings.
     * On ok it wipes local data with DeletePrefAndDb and cancels the scheduled jobs. That wipe
     * depends on new_device_id_after_unpair being empty, which onResume resets.
     */
    class LogoutTask implements Runnable {

        String strResponse = "",status = "",message = "",token = "",device_id = "",mobile_device_token = "";

        @Override
        public void run() {
            try {
                String base_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String logout_api_path = thisActivity.getResources().getString(R.string.users_logout_api);

                OkHttpClient mClient = new OkHttpClient();
                Request mRequest = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("Authorization",ApplicationPreferences.getToken(thisActivity)).addHeader("device_id",ApplicationPreferences.getDeviceID(thisActivity)).url(new URL(base_url + logout_api_path)).delete().build();
                // execute blocks this executor thread, and body().string() reads the whole
                // response body into memory.
                Response responseClient = mClient.newCall(mRequest).execute();
                strResponse = responseClient.body().string();
                Utilities.logV("okHttp Response: " + strResponse);

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if(obj.has("message")) {
                        message = obj.getString("message");
                    }

                    if (status.equals("ok")) {
                        // DeletePrefAndDb runs on its own executor, so this task and
                        // logoutAction's loader end can finish before the wipe does.
                        ExecutorService executesr = Executors.newSingleThreadExecutor();
                        executesr.submit(new DeletePrefAndDb());
                        executesr.shutdown();
                        Utilities.cancelAllJobSchedules(thisActivity,"Settings Logout");
                    } else {
                        if (message.length() == 0){
                            message = thisActivity.getResources().getString(R.string.unable_to_logout);
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "token invalid" also wipes local data. Other messages pass
                                // through checkForTokenInvalidMsg and are shown in an alert.
                                if(message.equals("token invalid")){
                                    ExecutorService executesr = Executors.newSingleThreadExecutor();
                                    executesr.submit(new DeletePrefAndDb());
                                    executesr.shutdown();
                                }else{
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure ends in the requestTimedOut toast. The loader is ended by
                // logoutAction's next step.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Sends one toggle value to the server. Type "stealth" uses the stealth_mode path and the
     * field "enable"; any other type uses the mac_address_whitelisting path and the field
     * "enabled". Example: (false, "MAC") PUTs enabled=false to API_SERVER_URL + mac path + "/" +
     * device id. It ends the caller's loader on success, on a status other than ok, and on
     * exceptions.
     */
    class WriteMACWhiteListingTask implements Runnable {
        String strResponse = "",status = "",message = "",token = "",device_id = "",mobile_device_token = "";
        boolean mac_status = false;
        String type = "";

        public WriteMACWhiteListingTask(boolean set_status, String type) {
            this.mac_status = set_status; this.type = type;
        }

        @Override
        public void run() {
            try {
                String base_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String get_sites_blocked_v_ns_api_path = thisActivity.getResources().getString(R.string.mac_address_whitelisting);
                String stealth_mode_path = thisActivity.getResources().getString(R.string.stealth_mode);

                String url = base_url +  ((type.equals("stealth"))?stealth_mode_path:get_sites_blocked_v_ns_api_path)+ "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> form_data = new ArrayList<>();
                if(type.equals("stealth")){
                    // The boolean is sent as the string "true" or "false".
                    form_data.add(new FormDataModel("enable", mac_status + ""));
                }else{
                    form_data.add(new FormDataModel("enabled", mac_status + ""));
                }

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(form_data);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }

                    // For stealth, the stealth_mode value returned by the server is stored in
                    // preferences. A missing data object or key leaves the stored value alone.
                    if (status.equals("ok")) {
                        if(type.equals("stealth")){
                            try {
                                if (status.equals("ok") && obj.has("data")) {
                                    JSONObject data = obj.getJSONObject("data");
                                    boolean value = data.getBoolean("stealth_mode");
                                    Utilities.logI("GetStealthModeTask value : " + value);
                                    ApplicationPreferences.setStealthMode(thisActivity, value);
                                }
                            }catch(Exception e){

                            }
                        }

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each success alert goes through a short executor that posts back
                                // to the UI thread. For MAC filtering,
                                // GetMACAddressWhiteListingTask runs first, and the alert appears
                                // after it returns.
                                if(type.equals("stealth")){
                                    ExecutorService executesr = Executors.newSingleThreadExecutor();
                                    executesr.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                    if (mac_status) {
                                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.stealth_mode_enabled_successfully));
                                                    } else {
                                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.stealth_mode_disabled_successfully));
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    executesr.shutdown();
                                }else {
                                    ExecutorService executesr = Executors.newSingleThreadExecutor();
                                    executesr.submit(new GetMACAddressWhiteListingTask(thisActivity));
                                    executesr.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                    if (mac_status) {
                                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.block_new_devices_enabled_successfully));
                                                    } else {
                                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.block_new_devices_disabled_successfully));
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    executesr.shutdown();
                                }
                            }
                        });
                    } else {
                        // On failure, the loader end is posted before the message is chosen.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        // getString throws if message is missing, and the outer catch then shows
                        // requestTimedOut.
                        String message = obj.getString("message");
                        // Without custom_error_code, the message decides the reaction. "device not
                        // reachable" calls HomeActivity.displayOfflineFragment, "request timeout"
                        // shows requestTimedOut, and any other text is shown after
                        // checkForTokenInvalidMsg.
                        if(!obj.has("custom_error_code")){
                            if (obj.getString("message").equals("device not reachable")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                    }
                                });
                            }else if (obj.getString("message").equals("request timeout")) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                                    }
                                });
                            }else {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                });
                            }
                        } else {
                            if(obj.has("custom_error_code")){
                                String err_code = obj.getString("custom_error_code");
                                int errorNumber = Integer.parseInt(err_code);
                            }
                        }
                    }
                } else {
                    Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.status_not_found));
                }
            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity,thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Fills the gift row from the cached promotion response, whose cache key is the
     * get_promotion_discounts string itself. On a hit the JSON is processed at once. On a miss the
     * loader is shown, GetPromotionorDiscountTask runs, and the cache is read again in a posted UI
     * block before the loader-end step.
     */
    void getPromotionDataOffline() {
        try {
            String unique_id_url = thisActivity.getResources().getString(R.string.get_promotion_discounts);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                // Like the other cache lookups, the query sits in a transaction that is ended
                // straight away. Here the key is concatenated into the SQL rather than bound.
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id_url + "'", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                processPromotionInfoJson(cursor.getString(cursor.getColumnIndex("data")),true);
                cursor.close();
            } else {
                cursor.close();
                ExecutorService executesr = Executors.newSingleThreadExecutor();
                executesr.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.loading));
                    }
                });
                executesr.submit(new GetPromotionorDiscountTask(thisActivity, dbConnect));
                executesr.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The second lookup is posted to the UI thread because
                        // processPromotionInfoJson sets views. A miss there leaves the row
                        // unchanged, and the loader-end step can run before this block.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String unique_id_url = thisActivity.getResources().getString(R.string.get_promotion_discounts);
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    Cursor cursor;
                                    try {
                                        cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id_url + "'", null);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }

                                    if (cursor.getCount() > 0) {
                                        cursor.moveToNext();
                                        String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                                        processPromotionInfoJson(strResponse,true);
                                    }
                                    cursor.close();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                });
                executesr.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executesr.shutdown();
            }
        }catch(Exception e){ }
         }

    /**
     * Applies a promotion response to the gift row. menu_title is required, menu_sub_title is
     * optional and hidden when empty, and icon_url, when present, is loaded with Glide. Bad JSON
     * or a missing required key stops processing silently, and the views not yet set keep their
     * previous state.
     */
    void processPromotionInfoJson(String strResponse,boolean isOffline) {
        try {
            JSONObject jsno = new JSONObject(strResponse);
            String status = jsno.getString("status");

            if (status.equals("ok")) {
                JSONObject jData = jsno.getJSONObject("data");
                // Example: {"status":"ok","data":{"menu_title":"T"}} sets the title to "T", hides
                // the subtitle and leaves the icon as the layout has it.
                String title = jData.getString("menu_title");

                lblGiftADiscount.setText(title);
                String menuSubTitle = "";

                if(jData.has("menu_sub_title")){
                    menuSubTitle = jData.getString("menu_sub_title");
                }

                if(menuSubTitle.length() > 0 ){
                    lblGiftADiscountSubTitle.setText(menuSubTitle);
                    lblGiftADiscountSubTitle.setVisibility(View.VISIBLE);
                }else {
                    lblGiftADiscountSubTitle.setVisibility(View.GONE);
                }

                if(jData.has("icon_url")) {
                    String icon_url = jData.getString("icon_url");
                    try {
                        if (icon_url != null && !icon_url.equals("")) {
                            // On failure the giftbox image is set as the source, and returning
                            // true keeps Glide from replacing it. An
                            // empty icon_url sets giftbox as the background instead. Without
                            // icon_url the image keeps its layout drawable.
                            Glide.with(thisActivity).load(icon_url).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imgGiftBox.setImageResource(R.drawable.giftbox);
                                    return true;
                                }
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).apply(new RequestOptions()).into(imgGiftBox);
                        } else {
                            imgGiftBox.setBackgroundResource(R.drawable.giftbox);
                        }
                    } catch (Exception ex) {
                        // An exception while setting up the Glide request falls back to the
                        // giftbox background.
                        imgGiftBox.setBackgroundResource(R.drawable.giftbox);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reveals optional rows from the cached feature list, keyed by API_SERVER_URL + feature_list
     * path + device id. For each entry, feature_id and enabled are read, and devices_cleanup or
     * backup_restore with enabled true makes its row visible. Nothing is hidden here, so a
     * disabled or absent feature keeps the layout's visibility.
     */
    void checkFeaturesList() {
        try {
            String unique_id_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id_url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                try {
                    JSONObject jsno = new JSONObject(strResponse);
                    // Bad JSON, a status other than ok, or an entry missing feature_id or enabled
                    // is logged by the inner catch and stops the loop. Rows already shown stay
                    // shown.
                    String status = jsno.getString("status");
                    Utilities.logI("checkFeaturesList SettingsFragment devices_cleanup, backup_restore strResponse status : " + status);
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray jData = jsno.getJSONArray("data");

                        for (int i = 0; i < jData.length(); i++) {
                            JSONObject obj = jData.getJSONObject(i);
                            String feature_id = obj.getString("feature_id");
                            boolean status_bool = obj.getBoolean("enabled");

                            if (feature_id.equals("devices_cleanup")) {
                                Utilities.logI("checkFeaturesList SettingsFragment devices_cleanup enabled : " + status_bool);
                                if (status_bool) {
                                    rytDeviceCleanup.setVisibility(View.VISIBLE);
                                }
                            }

                            if (feature_id.equals("backup_restore")) {
                                Utilities.logI("checkFeaturesList SettingsFragment backup_restore enabled : " + status_bool);
                                if (status_bool) {
                                    llBackupAndRestore.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utilities.logErrors("checkFeaturesList SettingsFragment : " + ex.getLocalizedMessage());
                }
            }
            // Reached with or without a matching row, so the cursor from the lookup is closed in
            // both cases.
            cursor.close();
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList SettingsFragment 2 : " + e.getLocalizedMessage());
        }
    }
    }
