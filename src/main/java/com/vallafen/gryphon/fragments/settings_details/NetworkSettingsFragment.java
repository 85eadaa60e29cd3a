/*
 * Shows a network settings screen with rows that open the Wi-Fi, LAN subnet, WAN and DDNS screens,
 * plus IGMP snooping and SIP ALG toggles whose rows appear only when a cached feature list enables
 * them. Each toggle takes its value first from the tbl_OfflineCache table, keyed by the full
 * request URL, and then from the server; background Runnables post their UI changes back through
 * runOnUiThread. A change goes through a confirm dialog, flips the switch image at once and sends
 * a PUT. A failed PUT flips the switch back, and a successful one patches the cached JSON so later
 * offline reads show the new value. Work runs on single-thread executors, so the loading indicator
 * starts, the task runs and the indicator ends in that order. onPause marks the arguments with
 * oldInstance and sets cancel flags, and a view created after that loads the toggles from the
 * cache only.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.vallafen.gryphon.tasks.GetWifiSetttingsTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment hosted by HomeActivity. It reads the activity's dbConnect, frmBottomBar and showPopup,
 * and it opens child screens by replacing R.id.frmRoot and adding each transaction to the back
 * stack, so the back arrow returns here.
 */
public class NetworkSettingsFragment extends Fragment {
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rytWifiSettings)
    RelativeLayout rytWifiSettings;
    @BindView(R.id.rytGryphonSubnetIPAddress)
    RelativeLayout rytGryphonSubnetIPAddress;
    @BindView(R.id.rytGryphonWAN)
    RelativeLayout rytGryphonWAN;
    @BindView(R.id.rytGryphonDDNS)
    RelativeLayout rytGryphonDDNS;
    /**
     * The two toggle images also hold state in their tags: switchOnIGMPStatus and
     * switchOnSIPALGStatus write "selected" or "not_selected", and OnClick reads the tag to choose
     * which question to ask.
     */
    @BindView(R.id.imgEnableDisableIGMP)
    ImageView imgEnableDisableIGMP;
    @BindView(R.id.imgEnableDisableSIP)
    ImageView imgEnableDisableSIP;
    @BindView(R.id.imgIgmpSnoopingInfo)
    ImageView imgIgmpSnoopingInfo;
    @BindView(R.id.imgSipAlgInfo)
    ImageView imgSipAlgInfo;

    /**
     * Container of the ordinary settings rows. loadIgmpSnoopingTimer hides it while
     * layoutIgmpSaving shows the restarting message, then shows it again.
     */
    @BindView(R.id.llGryphonNetork)
    LinearLayout llGryphonNetork;

    @BindView(R.id.layoutIgmpSaving)
    RelativeLayout layoutIgmpSaving;

    /**
     * Text of the saving overlay; only loadIgmpSnoopingTimer sets it, to the
     * restarting_network_settings string.
     */
    @BindView(R.id.lblSaving)
    TextView lblSaving;

    /**
     * Rows for the two toggles. Their visibility is chosen from is_igmp_snooping and sip_alg
     * before any value is loaded, and a hidden row gets no load at all.
     */
    @BindView(R.id.llGryphonIGMP)
    LinearLayout llGryphonIGMP;

    @BindView(R.id.llGryphonSIP_ALG)
    LinearLayout llGryphonSIP_ALG;

    /**
     * The inflated view is kept on the instance. When the fragment returns from the back stack,
     * onCreateView reuses it instead of inflating again, and ButterKnife binds to it once more.
     */
    View rootView;
    Activity thisActivity;
    Unbinder unbinder;
    Resources res;
    /**
     * Database helper owned by HomeActivity. Every cache read and write in this class, on the UI
     * thread and on executor threads, goes through its writable database.
     */
    DatabaseConnection dbConnect;
    /**
     * Feature flags filled by checkFeaturesList from the cached feature list. They start false and
     * are only ever set to true, so a feature that is missing, disabled or unreadable keeps its
     * row hidden.
     */
    boolean is_igmp_snooping =false;
    boolean sip_alg =false;
    /**
     * The current task of each kind is kept so onPause can set its cancel flag. A new task
     * replaces the field each time one is created, so only the latest instance of each kind can be
     * cancelled.
     */
    GetIgmpSnoopingSettingsOfflineTask getIgmpSnoopingSettingsOfflineTask;
    GetIgmpSnoopingSettingsTask getIgmpSnoopingSettingsTask;
    GetSipAlgSettingsOfflineTask getSipAlgSettingsOfflineTask;
    GetSipAlgSettingsTask getSipAlgSettingsTask;
    UpdateIgmpSnoopingTask updateIgmpSnoopingTask;
    UpdateSipAlgTask updateSipAlgTask;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // thisActivity and res are set first because init, the click handlers and every background
        // task read them.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // A non-null view means onCreateView already ran on this instance. The old view is
        // returned again, still showing the earlier toggle images until the loads refresh them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_network, container, false);
        }
        // Binding has to come before init, which sets listeners and visibility on the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The bar colours change only from Android 6.0 (API 23) on; on older versions the window
        // keeps its own bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // White status bar and black_trans1 navigation bar for this screen. Nothing here
            // restores the old colours when the screen is left.
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init runs after dbConnect is set because its cache lookups need the database.
        init(rootView);
        return rootView;
    }


    /**
     * Order matters here. igmpSnoopingCheck calls checkFeaturesList, which sets both
     * is_igmp_snooping and sip_alg, while sipAlgCheck only reads sip_alg. If the two calls were
     * swapped, the SIP ALG row would stay hidden on a first visit.
     */
    void init(View rootView) {
        igmpSnoopingCheck();
        sipAlgCheck();
        // All nine clickable views get an OnClick instance, and OnClick branches on the view id.
        // The class holds no state, so separate instances behave the same.
        frmBackArrow.setOnClickListener(new OnClick());
        rytWifiSettings.setOnClickListener(new OnClick());
        rytGryphonSubnetIPAddress.setOnClickListener(new OnClick());
        rytGryphonWAN.setOnClickListener(new OnClick());
        rytGryphonDDNS.setOnClickListener(new OnClick());
        imgIgmpSnoopingInfo.setOnClickListener(new OnClick());
        imgEnableDisableIGMP.setOnClickListener(new OnClick());
        imgSipAlgInfo.setOnClickListener(new OnClick());
        imgEnableDisableSIP.setOnClickListener(new OnClick());


        // The root view takes focus so that its key listener receives the hardware Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on key-down by clicking the back arrow, so both ways of leaving
                // run the same code. Returning true keeps the activity from also handling that
                // key-down.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                // Other keys, and the key-up of Back, fall through to the default handling.
                return false;
            }
        });
    }

    /**
     * Builds the Yes action for turning IGMP snooping on. The switch shows on before the request
     * is sent, and UpdateIgmpSnoopingTask turns it back off if the server call fails.
     */
    public Runnable aprocCheckEnableChanges() {
        return new Runnable() {
            public void run() {
                switchOnIGMPStatus(true);

                // A fresh single-thread executor runs startLoading, the update and endLoading
                // strictly one after another, so the saving indicator stays up for the whole
                // request. shutdown lets the three queued tasks finish and then frees the thread.
                ExecutorService eProgressStart = Executors.newSingleThreadExecutor();
                eProgressStart.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.saving));
                    }
                });

                // Stored in the field so that onPause can cancel it before it sends the PUT.
                updateIgmpSnoopingTask = new UpdateIgmpSnoopingTask(true);
                eProgressStart.submit(updateIgmpSnoopingTask);
                eProgressStart.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });

                eProgressStart.shutdown();
            }
        };
    }

    /**
     * Counterpart of aprocCheckEnableChanges for turning IGMP snooping off. The switch shows off
     * first, igmp_snooping 0 is sent, and a failed request turns the switch back on.
     */
    public Runnable aprocCheckDiableChanges() {
        return new Runnable() {
            public void run() {
                switchOnIGMPStatus(false);
                ExecutorService eProgressStart = Executors.newSingleThreadExecutor();
                eProgressStart.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.saving));
                    }
                });
                updateIgmpSnoopingTask = new UpdateIgmpSnoopingTask(false);
                eProgressStart.submit(updateIgmpSnoopingTask);
                eProgressStart.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });

                eProgressStart.shutdown();
            }
        };
    }

    /**
     * No action shared by both toggle dialogs. It clicks the back arrow, which hides the keyboard
     * and pops the back stack, so declining leaves this screen rather than only closing the
     * dialog.
     */
    public Runnable bprocCancelChanges() {
        return new Runnable() {
            @Override
            public void run() {
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * Yes action for the SIP ALG toggle. isEnable is the state the user chose; it is shown at once
     * and handed to UpdateSipAlgTask, which sends is_disabled as its inverse and restores the
     * image to !isEnable on failure.
     */
    public Runnable aprocSipAlgChange(boolean isEnable) {
        return new Runnable() {
            public void run() {
                switchOnSIPALGStatus(isEnable);
                ExecutorService eProgressStart = Executors.newSingleThreadExecutor();
                eProgressStart.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.saving));
                    }
                });
                updateSipAlgTask = new UpdateSipAlgTask(isEnable);
                eProgressStart.submit(updateSipAlgTask);
                eProgressStart.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });

                eProgressStart.shutdown();
            }
        };
    }


    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // oldInstance makes the next igmpSnoopingCheck and sipAlgCheck on this instance read only
        // the offline cache and skip the server. It is written into the fragment's own arguments
        // bundle, so it is still there when the fragment comes back from the back stack.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        // Each task checks its cancel flag at one point only: just before the HTTP call, or right
        // after the cache query. A task already past that point runs to the end, including its UI
        // updates and alerts.
        if (getIgmpSnoopingSettingsOfflineTask != null) {
            getIgmpSnoopingSettingsOfflineTask.setCancel(true);
        }
        if (getIgmpSnoopingSettingsTask != null) {
            getIgmpSnoopingSettingsTask.setCancel(true);
        }
        if (updateIgmpSnoopingTask != null) {
            updateIgmpSnoopingTask.setCancel(true);
        }
        if (getSipAlgSettingsOfflineTask != null) {
            getSipAlgSettingsOfflineTask.setCancel(true);
        }
        if (getSipAlgSettingsTask != null) {
            getSipAlgSettingsTask.setCancel(true);
        }
        if (updateSipAlgTask != null) {
            updateSipAlgTask.setCancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * SSIDs holds the non-empty network names saved in ApplicationPreferences. If
     * Utilities.connectedToGryphonWifi returns false for them, the device status API decides
     * whether the WAN screen opens; if it returns true, the WAN screen opens straight away.
     */
    void loadWANConfigScreen(ArrayList<String> SSIDs) {
        if (!Utilities.connectedToGryphonWifi(thisActivity, SSIDs)) {
            ExecutorService eProgressStart = Executors.newSingleThreadExecutor();
            eProgressStart.submit(new Runnable() {
                @Override
                public void run() {
                    // endLoading runs before the new loading message starts, so an indicator still
                    // shown by the caller is cleared first.
                    MessageProgress.endLoading(thisActivity);
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader)
                            + "..");
                }
            });

            // CheckDeviceManaged runs between the two indicator calls on the same thread, so the
            // loader covers the whole network check, including its timeout.
            eProgressStart.submit(new CheckDeviceManaged());
            eProgressStart.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });

            eProgressStart.shutdown();
        } else {
            // The transaction replaces frmRoot and is added to the back stack, so Back returns to
            // this fragment, which then runs onCreateView again with its kept view.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            WANConfigurationFragment sub = new WANConfigurationFragment();
            ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            ft.replace(R.id.frmRoot, sub, "WANConfigurationFragment");
            ft.addToBackStack("WANConfigurationFragment");
            ft.commit();
        }
    }


    /**
     * The tag and the image are always set together; OnClick relies on the tag matching what the
     * user sees.
     */
    void switchOnIGMPStatus(boolean enable) {
        if (enable) {
            imgEnableDisableIGMP.setImageResource(R.drawable.on);
            imgEnableDisableIGMP.setTag("selected");
        } else {
            imgEnableDisableIGMP.setImageResource(R.drawable.off);
            imgEnableDisableIGMP.setTag("not_selected");
        }
    }

    void switchOnSIPALGStatus(boolean enable) {
        if (enable) {
            imgEnableDisableSIP.setImageResource(R.drawable.on);
            imgEnableDisableSIP.setTag("selected");
        } else {
            imgEnableDisableSIP.setImageResource(R.drawable.off);
            imgEnableDisableSIP.setTag("not_selected");
        }
    }

    /**
     * Refreshes the feature flags, shows or hides the IGMP row, and loads the row's value when it
     * is shown. With oldInstance set, only GetIgmpSnoopingSettingsOfflineTask runs. Otherwise the
     * cache is read here on the UI thread. A cached reply sets the switch at once and starts a
     * server refresh with no loader. Without one, a loader wraps the server call, and the call is
     * skipped when Utilities.haveInternet is false, so the switch keeps its layout state.
     */
    void igmpSnoopingCheck() {
        String strResponse ="";
        checkFeaturesList();
        if(is_igmp_snooping)
        {
            llGryphonIGMP.setVisibility(View.VISIBLE);
        }else {
            llGryphonIGMP.setVisibility(View.GONE);
        }
        if(llGryphonIGMP.getVisibility()==View.VISIBLE) {
            ExecutorService eIgmpSnoopingSettings = Executors.newSingleThreadExecutor();
            // getArguments() must be non-null here, so this fragment expects to be created with an
            // arguments bundle.
            if (getArguments().containsKey("oldInstance")) {
                getIgmpSnoopingSettingsOfflineTask = new GetIgmpSnoopingSettingsOfflineTask();
                eIgmpSnoopingSettings.submit(getIgmpSnoopingSettingsOfflineTask);
            } else {
                Cursor cursor;
                try {
                    // The cache key is the request URL: API_SERVER_URL + igmp_snooping + "/" +
                    // device ID. GetIgmpSnoopingSettingsTask stores its reply under the same
                    // string, so both places must build it the same way.
                    String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                            thisActivity.getResources().getString(R.string.igmp_snooping) +
                            "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    // The transaction wraps only the read, and finally closes it even if rawQuery
                    // throws. Any exception is logged and leaves strResponse at its initial value,
                    // so the loader path is taken.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                    // Only the data column of the first matching row is used.
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("NetworkSettingsFragment igmpSnoopingCheck IGMP Snooping " + e.getLocalizedMessage());
                }
                Utilities.logI("NetworkSettingsFragment igmpSnoopingCheck IGMP Snooping strResponse length : " + strResponse.length());
                // On a cache hit the UI is set from the cached JSON straight away. The refresh
                // then overwrites both the switch and the cache row when the server answers.
                if (strResponse.length() > 0) {
                    processIgmpSnoopingJsonData(strResponse, true);
                    getIgmpSnoopingSettingsTask = new GetIgmpSnoopingSettingsTask();
                    eIgmpSnoopingSettings.submit(getIgmpSnoopingSettingsTask);
                } else {
                    // The loader is started from the executor thread, not here, so it is queued
                    // ahead of the request on the same thread.
                    eIgmpSnoopingSettings.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                        }
                    });
                    if (Utilities.haveInternet(thisActivity)) {
                        getIgmpSnoopingSettingsTask = new GetIgmpSnoopingSettingsTask();
                        eIgmpSnoopingSettings.submit(getIgmpSnoopingSettingsTask);
                    }
                    eIgmpSnoopingSettings.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                }
            }
            // shutdown accepts no more tasks but still runs those already queued, so the thread
            // ends after the last one.
            eIgmpSnoopingSettings.shutdown();
        }
    }

    /**
     * Same flow as igmpSnoopingCheck, for the SIP ALG row and the sip_alg_request URL. It does not
     * call checkFeaturesList; it uses the sip_alg value set by the igmpSnoopingCheck call that
     * comes before it in init.
     */
    void sipAlgCheck() {
        String strResponse ="";
        if(sip_alg)
        {
            llGryphonSIP_ALG.setVisibility(View.VISIBLE);
        }else {
            llGryphonSIP_ALG.setVisibility(View.GONE);
        }
        if(llGryphonSIP_ALG.getVisibility()==View.VISIBLE) {
            ExecutorService eSipAlgSettings = Executors.newSingleThreadExecutor();
            if (getArguments().containsKey("oldInstance")) {
                getSipAlgSettingsOfflineTask = new GetSipAlgSettingsOfflineTask();
                eSipAlgSettings.submit(getSipAlgSettingsOfflineTask);
            } else {
                Cursor cursor;
                try {
                    // The cache key is API_SERVER_URL + sip_alg_request + "/" + device ID, the
                    // same string that GetSipAlgSettingsTask and saveSipAlgDataOfflineDataTask
                    // use.
                    String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                            thisActivity.getResources().getString(R.string.sip_alg_request) +
                            "/" + ApplicationPreferences.getDeviceID(thisActivity);
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("NetworkSettingsFragment sipAlgCheck SIP ALG " + e.getLocalizedMessage());
                }
                Utilities.logI("NetworkSettingsFragment sipAlgCheck SIP ALG strResponse length : " + strResponse.length());
                // A cached reply sets the switch immediately and then a background GET refreshes
                // it. Without a cached reply, nothing sets the switch until the server answers.
                if (strResponse.length() > 0) {
                    processSipAlgJsonData(strResponse, true);
                    getSipAlgSettingsTask = new GetSipAlgSettingsTask();
                    eSipAlgSettings.submit(getSipAlgSettingsTask);
                } else {
                    eSipAlgSettings.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                        }
                    });
                    if (Utilities.haveInternet(thisActivity)) {
                        getSipAlgSettingsTask = new GetSipAlgSettingsTask();
                        eSipAlgSettings.submit(getSipAlgSettingsTask);
                    }
                    eSipAlgSettings.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                }
            }
            eSipAlgSettings.shutdown();
        }
    }

    /**
     * Parses a reply such as {"status":"ok","data":{"igmp_snooping":"1"}} and sets the switch on
     * the UI thread. The value is read as a string and parsed as an int: "1" turns the switch on,
     * "0" or any other number turns it off, and a non-numeric value throws and is only logged. A
     * status other than ok, a missing data object or a missing key leaves the switch as it is;
     * isOfflineData only goes into the log.
     */
    void processIgmpSnoopingJsonData(String data, boolean isOfflineData) {
        JSONObject jsonObject;
        JSONObject jsonObjectData;
        String status = "";
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                Utilities.logI("processIgmpSnoopingJsonData : Loading IGMP snooping data status : " + status + "  isOffline : " + isOfflineData);
                if (status.equalsIgnoreCase("ok")) {
                    jsonObjectData = jsonObject.getJSONObject("data");
                    if (jsonObjectData.has("igmp_snooping")) {
                        final int igmp_snooping = Integer.parseInt(jsonObjectData.getString("igmp_snooping"));
                        // runOnUiThread lets this method be called both from the UI thread in
                        // igmpSnoopingCheck and from executor threads in the tasks.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (igmp_snooping == 1) {
                                    switchOnIGMPStatus(true);
                                } else {
                                    switchOnIGMPStatus(false);
                                }
                            }
                        });
                    }
                }
            } else {
                Utilities.logErrors("processIgmpSnoopingJsonData : trying to get a IGMP snooping data else : " + jsonObject);
            }
        } catch (Exception e) {
            Utilities.logErrors("processIgmpSnoopingJsonData : Error in processing the IGMP snooping data " + e.getLocalizedMessage());
        }
    }

    /**
     * Hides the settings rows behind a restarting message for about 45 seconds after a successful
     * IGMP change. schedulerOne first fires at 1 s with a 10 s period, and its cancel at 10 s
     * comes before the second run at 11 s, so the overlay is shown once. schedulerThree first
     * fires at 45 s; its cancel is due at the same 45 s mark but was scheduled a moment later on
     * the same one-thread pool, so the rows come back first and no repeat follows at 90 s.
     */
    void loadIgmpSnoopingTimer() {
        final ScheduledExecutorService schedulerOne = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerOne =
                schedulerOne.scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llGryphonNetork.setVisibility(View.GONE);
                                layoutIgmpSaving.setVisibility(View.VISIBLE);
                                lblSaving.setText(thisActivity.getResources().getString(R.string.restarting_network_settings));
                                Utilities.logI("IGMP Snooping Start 1");
                            }
                        });
                    }
                }, 1000, 10000, TimeUnit.MILLISECONDS);
        // The cancel task also shuts the scheduler down, so its single thread ends instead of
        // idling.
        schedulerOne.schedule(new Runnable() {
            public void run() {
                beepHandlerOne.cancel(true);
                schedulerOne.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);
        final ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerThree =
                schedulerThree.scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.logI("IGMP Snooping Start 2");
                                llGryphonNetork.setVisibility(View.VISIBLE);
                                layoutIgmpSaving.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 45000, 45000, TimeUnit.MILLISECONDS);
        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the cached feature list and scans entries such as
     * {"feature_id":"sip_alg","enabled":true}. The key is API_SERVER_URL + feature_list + device
     * ID, with no "/" added here, unlike the settings URLs. Example: the data [{igmp_snooping,
     * enabled false}, {sip_alg, enabled true}] leaves is_igmp_snooping false and sets sip_alg
     * true. No cached row, a status other than ok, or an outer failure leaves both flags
     * unchanged.
     */
    void checkFeaturesList() {
        try {
            String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) +
                    ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            Utilities.logI("checkFeaturesList NetworkSettingsFragment igmp_snooping DB length " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));

                try {
                    JSONArray jsonArray;
                    JSONObject j;
                    String feature_id ="";
                    boolean enabled;
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String status = jsonObject.getString("status");
                    Utilities.logI("checkFeaturesList NetworkSettingsFragment igmp_snooping strResponse status : " + status);
                    if (status.equalsIgnoreCase("ok")) {
                        jsonArray = jsonObject.getJSONArray("data");
                        // An entry without feature_id or enabled throws and ends the loop; flags
                        // set by earlier entries stay set.
                        for(int k=0;k<jsonArray.length();k++) {
                            j = jsonArray.getJSONObject(k);
                            feature_id = j.getString("feature_id");
                            enabled = j.getBoolean("enabled");
                            if (feature_id.equals("igmp_snooping")) {
                                Utilities.logI("checkFeaturesList NetworkSettingsFragment igmp_snooping enabled : " + enabled);
                                // Only true is ever assigned, so a later disabled entry for the
                                // same feature cannot clear a flag.
                                if (enabled) {
                                    is_igmp_snooping = enabled;
                                }
                            }else if (feature_id.equals("sip_alg")) {
                                Utilities.logI("checkFeaturesList NetworkSettingsFragment sip_alg enabled : " + enabled);
                                if (enabled) {
                                    sip_alg = enabled;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList NetworkSettingsFragment : " + e.getLocalizedMessage());
                }
            }
            cursor.close();
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList WiFiSettingsNewFragment 2 : " + e.getLocalizedMessage());
        }
    }

    /**
     * Same shape as the IGMP parser, but the value is a JSON boolean named is_disabled, so the
     * switch is on when it is false. Example: {"status":"ok","data":{"is_disabled":false}} shows
     * the switch on. A string value that is not "true" or "false" makes getBoolean throw, and the
     * error is only logged.
     */
    void processSipAlgJsonData(String data, boolean isOfflineData) {
        JSONObject jsonObject;
        JSONObject jsonObjectData;
        String status = "";
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                Utilities.logI("processSipAlgJsonData : Loading SIP ALG data status : " + status + "  isOffline : " + isOfflineData);
                if (status.equalsIgnoreCase("ok")) {
                    jsonObjectData = jsonObject.getJSONObject("data");
                    if (jsonObjectData.has("is_disabled")) {
                        final boolean is_disabled = jsonObjectData.getBoolean("is_disabled");
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!is_disabled) {
                                    switchOnSIPALGStatus(true);
                                } else {
                                    switchOnSIPALGStatus(false);
                                }
                            }
                        });
                    }
                }
            } else {
                Utilities.logErrors("processSipAlgJsonData : trying to get a SIP ALG data else : " + jsonObject);
            }
        } catch (Exception e) {
            Utilities.logErrors("processSipAlgJsonData : Error in processing the SIP ALG data " + e.getLocalizedMessage());
        }
    }


    /**
     * One listener class for every clickable view. It has no state of its own and reads everything
     * it uses from the fragment.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Pops the activity's fragment back stack, returning to the screen that added
                    // this one.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.rytWifiSettings:
                    // The Wi-Fi row opens only when Utilities.haveInternetOnlyCheck passes;
                    // otherwise an alert is shown and the screen stays put. The new fragment gets
                    // an empty arguments bundle.
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        Bundle bundle = new Bundle();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        WifiSettingsNewFragment sub = new WifiSettingsNewFragment();
                        sub.setArguments(bundle);
                        ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft.replace(R.id.frmRoot, sub, "WifiSettingsNewFragment");
                        ft.addToBackStack("WifiSettingsNewFragment");
                        ft.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.rytGryphonWAN:
                    // Collects up to five saved SSIDs, skipping empty ones, as the list that
                    // loadWANConfigScreen checks the current network against.
                    ArrayList<String> SSIDs = new ArrayList<>();
                    if (!ApplicationPreferences.getThingsSsid(thisActivity).equals("")) {
                        SSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
                    }
                    if (!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals("")) {
                        SSIDs.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
                    }
                    if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")) {
                        SSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                    }
                    if (!ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                        SSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
                    }
                    if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")) {
                        SSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                    }

                    Utilities.logI("WAN Config WiFiSettings SSIDs list size : " + SSIDs.size());
                    // With no SSIDs saved, GetWifiSetttingsTask runs first under a loader. The
                    // next step re-reads the same five preferences after that task has finished on
                    // the same thread, then calls loadWANConfigScreen whether or not any SSID
                    // turned up.
                    if (SSIDs.size() == 0) {
                        Utilities.logI("WiFiSettings SSIDs list size empty calling the WiFi Settings.");

                        ExecutorService ePrgrss1 = Executors.newSingleThreadExecutor();
                        ePrgrss1.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                            }
                        });
                        ePrgrss1.submit(new GetWifiSetttingsTask(thisActivity, dbConnect));
                        ePrgrss1.submit(new Runnable() {
                            @Override
                            public void run() {
                                // The list is rebuilt and loadWANConfigScreen is called on the UI
                                // thread because that method may commit a fragment transaction
                                // directly. runOnUiThread only posts the work, so the endLoading
                                // step after it can run before it does.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<String> SSIDs = new ArrayList<>();
                                        if (!ApplicationPreferences.getThingsSsid(thisActivity).equals("")) {
                                            SSIDs.add(ApplicationPreferences.getThingsSsid(thisActivity));
                                        }
                                        if (!ApplicationPreferences.getThingsSsid5Ghz(thisActivity).equals("")) {
                                            SSIDs.add(ApplicationPreferences.getThingsSsid5Ghz(thisActivity));
                                        }
                                        if (!ApplicationPreferences.getPrimarySsid(thisActivity).equals("")) {
                                            SSIDs.add(ApplicationPreferences.getPrimarySsid(thisActivity));
                                        }
                                        if (!ApplicationPreferences.getGuestSsid(thisActivity).equals("")) {
                                            SSIDs.add(ApplicationPreferences.getGuestSsid(thisActivity));
                                        }
                                        if (!ApplicationPreferences.getPrimary5GHzSsid(thisActivity).equals("")) {
                                            SSIDs.add(ApplicationPreferences.getPrimary5GHzSsid(thisActivity));
                                        }
                                        if (SSIDs.size() == 0) {
                                            Utilities.logI("WiFiSettings SSIDs list size empty ");
                                        } else {

                                            Utilities.logI("WiFiSettings SSIDs list size : " + SSIDs.size());
                                        }
                                        loadWANConfigScreen(SSIDs);
                                    }
                                });
                            }
                        });
                        ePrgrss1.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        ePrgrss1.shutdown();
                    } else {
                        // SSIDs are already known, so the WAN check runs at once on the UI thread.
                        loadWANConfigScreen(SSIDs);
                    }
                    break;
                case R.id.rytGryphonDDNS:
                    // DDNS opens without the connectivity check that guards the Wi-Fi and LAN
                    // rows.
                    FragmentTransaction ft1 = getFragmentManager().beginTransaction();
                    GryphonDDNSFragment sub1 = new GryphonDDNSFragment();
                    ft1.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    ft1.replace(R.id.frmRoot, sub1, "GryphonDDNSFragment");
                    ft1.addToBackStack("GryphonDDNSFragment");
                    ft1.commit();
                    break;
                case R.id.rytGryphonSubnetIPAddress:
                    // The LAN subnet row has the same guard as the Wi-Fi row:
                    // Utilities.haveInternetOnlyCheck must pass, or the no_strong_internet alert
                    // is shown.
                    if (Utilities.haveInternetOnlyCheck(thisActivity)) {
                        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                        GryphonLANSettingsFragment sub2 = new GryphonLANSettingsFragment();
                        ft2.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        ft2.replace(R.id.frmRoot, sub2, "GryphonLANSettingsFragment");
                        ft2.addToBackStack("GryphonLANSettingsFragment");
                        ft2.commit();
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;


                case R.id.imgEnableDisableIGMP:
                    DialogHandler dialogHandlerIgmpSnooping = new DialogHandler();
                    // The tag set by switchOnIGMPStatus picks the question. "selected" means the
                    // switch is on, so the dialog asks to disable and gets
                    // aprocCheckDiableChanges; any other tag asks to enable.
                    if (view.getTag().toString().equals("selected")) {
                        dialogHandlerIgmpSnooping.Confirm(thisActivity, "", thisActivity.getResources()
                                        .getString(R.string.do_you_want_to_disable_IGMP), thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no), aprocCheckDiableChanges(), bprocCancelChanges());
                    } else {
                        dialogHandlerIgmpSnooping.Confirm(thisActivity, "", thisActivity.getResources()
                                        .getString(R.string.do_you_want_to_enable_IGMP), thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no), aprocCheckEnableChanges(), bprocCancelChanges());
                    }
                    break;

                case R.id.imgEnableDisableSIP:
                    DialogHandler dialogHandlerSipAlg = new DialogHandler();
                    // The same tag rule picks between aprocSipAlgChange(false) for a switch that
                    // is on and aprocSipAlgChange(true) for one that is off.
                    if (view.getTag().toString().equals("selected")) {
                        dialogHandlerSipAlg.Confirm(thisActivity, "", thisActivity.getResources()
                                        .getString(R.string.do_you_want_to_disable_SIP_ALG), thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no), aprocSipAlgChange(false), bprocCancelChanges());
                    } else {
                        dialogHandlerSipAlg.Confirm(thisActivity, "", thisActivity.getResources()
                                        .getString(R.string.do_you_want_to_enable_SIP_ALG), thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no), aprocSipAlgChange(true), bprocCancelChanges());
                    }
                    break;
                // The help popup is anchored to the info icon's parent row, not to the icon
                // itself.
                case R.id.imgIgmpSnoopingInfo:
                    ((HomeActivity) thisActivity).showPopup((View) view.getParent(), thisActivity.getResources().getString(R.string.igmp_snooping_help_text));
                    break;
                case R.id.imgSipAlgInfo:
                    ((HomeActivity) thisActivity).showPopup((View) view.getParent(), thisActivity.getResources().getString(R.string.sip_alg_help_text));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Calls the device-status endpoint, whose full URL comes from R.string.check_device_managed
     * without the API_SERVER_URL prefix, using 10 s timeouts and no Authorization header. The WAN
     * screen opens only when the status is exactly "ok" and router_id equals the stored device ID.
     * Every other result shows the connect-to-Gryphon alert, including a missing status, a
     * different router_id, a reply that is not JSON, or an exception.
     */
    class CheckDeviceManaged implements Runnable {
        String strResponse = "";
        String status = "";

        @Override
        public void run() {
            try {
                Utilities.logI("calling get-device-status API ");
                String strDeviceManagedApi = thisActivity.getResources().getString(R.string.check_device_managed);
                ArrayList<FormDataModel> dataList = new ArrayList<>();
                ArrayList<FormDataModel> headersList = new ArrayList<>();
                headersList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(10);
                okHttpHelper.setWriteTimeout(10);
                okHttpHelper.setReadTimeout(10);
                okHttpHelper.setApiUrl(strDeviceManagedApi);
                okHttpHelper.setHeaders(headersList);
                okHttpHelper.setParameters(dataList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();
                JSONObject responseJson = new JSONObject(strResponse);
                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    Utilities.logI("get-device-status API response status : " + status);
                    // This check is case-sensitive, unlike the equalsIgnoreCase checks in the
                    // settings parsers, so "OK" counts as a failure here.
                    if (status.equals("ok")) {
                        String router_id = "";
                        if (responseJson.has("router_id")) {
                            router_id = responseJson.getString("router_id");
                        }
                        if (router_id.equals(ApplicationPreferences.getDeviceID(thisActivity))) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The transaction is committed inside runOnUiThread because
                                    // this Runnable runs on an executor thread.
                                    FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
                                    WANConfigurationFragment wanConfigurationFragment = new WANConfigurationFragment();
                                    fTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                    fTransaction.replace(R.id.frmRoot, wanConfigurationFragment, "WANConfigurationFragment");
                                    fTransaction.addToBackStack("WANConfigurationFragment");
                                    fTransaction.commit();
                                }
                            });
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.connect_your_mobile_to_gryphon_to_change_wan));
                                }
                            });
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, res.getString(R.string.connect_your_mobile_to_gryphon_to_change_wan));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.connect_your_mobile_to_gryphon_to_change_wan));
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception, a timeout included, ends in the same alert as a mismatched
                // router, so the user sees no difference between the two.
                Utilities.logErrors("CheckDeviceManaged function : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.connect_your_mobile_to_gryphon_to_change_wan));
                    }
                });
            }
        }
    }


    /**
     * Cache-only loader used when oldInstance is set. It reads the cached IGMP reply and passes it
     * to processIgmpSnoopingJsonData without any network call, and does nothing when no row
     * exists.
     */
    class GetIgmpSnoopingSettingsOfflineTask implements Runnable {
        String strResponse = "";
        /**
         * Set by onPause through setCancel and checked once, right after the query.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            Cursor cursor;
            try {
                Utilities.logI("GetIgmpSnoopingSettingsOfflineTask calling igmp_snooping API ");
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.igmp_snooping) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                    // A cancelled task closes the cursor and returns before
                    // setTransactionSuccessful. The finally block still ends the transaction,
                    // which only wrapped a read.
                    if (cancelTask) {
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
                    processIgmpSnoopingJsonData(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                Utilities.logErrors("GetIgmpSnoopingSettingsOfflineTask : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Fetches the current IGMP snooping value with a GET that carries the stored token and device
     * ID, with 20 s timeouts, and updates the switch. On status ok the raw reply is written to
     * tbl_OfflineCache under the request URL, with insert_time in epoch milliseconds. A non-ok
     * status shows the server's message; a reply without status, or any exception, shows
     * requestTimedOut.
     */
    class GetIgmpSnoopingSettingsTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("GetIgmpSnoopingSettingsTask calling igmp_snooping API ");
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.igmp_snooping) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> dataList = new ArrayList<>();
                ArrayList<FormDataModel> headersList = new ArrayList<>();
                headersList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headersList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headersList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headersList);
                okHttpHelper.setParameters(dataList);
                okHttpHelper.setMethod("get");
                // When cancelled, the HTTP call is skipped and strResponse keeps its initial
                // value, so the parse below handles an unchanged field instead of a reply.
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                }
                JSONObject responseJson = new JSONObject(strResponse);
                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    if (responseJson.has("message")) {
                        message = responseJson.getString("message");
                    }
                    // The reply reaches processIgmpSnoopingJsonData before the status check; a
                    // non-ok reply is passed on too, and that method ignores it.
                    processIgmpSnoopingJsonData(strResponse, false);
                    Utilities.logI("GetIgmpSnoopingSettingsTask igmp_snooping API response status : " + status + " message : " + message);
                    if (status.equals("ok")) {


                        ContentValues values = new ContentValues();
                        values.put("unique_id", apiUrl);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // CONFLICT_REPLACE makes a conflicting row be replaced instead of
                                // failing the insert. A failed cache write is only printed, since
                                // the switch already shows the value.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // message is a field assigned before this post, so the alert shows the
                        // server's text, or the empty default when the reply has no message.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("GetIgmpSnoopingSettingsTask igmp_snooping API : " + e.getLocalizedMessage());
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
     * After a successful PUT, patches the cached GET reply so that offline loads show the new
     * value. data.igmp_snooping is overwritten with the value as a string, so 1 becomes "1",
     * matching how processIgmpSnoopingJsonData reads it. The patch is written only when an ok
     * cached reply exists; with no cached row nothing is stored.
     */
    class saveIgmpSnoopingDataOfflineDataTask implements Runnable {
        String strResponse = "";
        int igmp_snooping = 0;

        public saveIgmpSnoopingDataOfflineDataTask(int igmpSnooping) {
            igmp_snooping = igmpSnooping;
        }

        @Override
        public void run() {
            Cursor cursor;
            try {

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.igmp_snooping) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            // If the cached data lacks igmp_snooping, the row is still rewritten
                            // below, unchanged apart from insert_time.
                            if (jsonObjectData.has("igmp_snooping")) {
                                try {
                                    jsonObjectData.put("igmp_snooping", "" + igmp_snooping);
                                } catch (Exception e1) {

                                }
                            }
                            Utilities.logEwithoutLogStore("saveIgmpSnoopingDataOfflineDataTask igmp_snooping offline storing after save : " + jsonObject);
                            ContentValues values = new ContentValues();
                            values.put("unique_id", apiUrl);
                            // The whole reply, status included, is written back, so the row still
                            // passes the status check on its next read.
                            values.put("data", "" + jsonObject);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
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
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("saveIgmpSnoopingDataOfflineDataTask igmp_snooping offline storing after save :  " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sends the chosen IGMP value as the PUT form field igmp_snooping, 1 or 0. On status ok it
     * patches the cache on its own executor and starts loadIgmpSnoopingTimer. On any failure it
     * shows an alert and sets the switch to the opposite of the requested state, undoing the
     * change the confirm action showed.
     */
    class UpdateIgmpSnoopingTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        boolean cancelTask = false;
        /**
         * Holds -1 until run maps aBooleanIgmpSnooping to 1 for true or 0 for false; the same
         * number goes to the server and to the cache patch.
         */
        int igmp_snooping = -1;
        boolean aBooleanIgmpSnooping = false;

        public UpdateIgmpSnoopingTask(boolean aBoolean) {
            aBooleanIgmpSnooping = aBoolean;
        }

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("UpdateIgmpSnoopingTask calling igmp_snooping API ");
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.igmp_snooping) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                if (aBooleanIgmpSnooping) {
                    igmp_snooping = 1;
                } else {
                    igmp_snooping = 0;
                }
                ArrayList<FormDataModel> dataList = new ArrayList<>();
                dataList.add(new FormDataModel("igmp_snooping", "" + igmp_snooping));
                ArrayList<FormDataModel> headersList = new ArrayList<>();
                headersList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headersList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headersList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headersList);
                okHttpHelper.setParameters(dataList);
                okHttpHelper.setMethod("put");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                }
                JSONObject responseJson = new JSONObject(strResponse);
                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    if (responseJson.has("message")) {
                        message = responseJson.getString("message");
                    }
                    Utilities.logI("UpdateIgmpSnoopingTask igmp_snooping API response status : " + status + " message : " + message);
                    if (status.equals("ok")) {
                        // The cache patch runs on a separate thread, so this task does not wait
                        // for it before scheduling the overlay. When run returns, the caller's
                        // executor goes on to endLoading, and the overlay appears about a second
                        // later.
                        ExecutorService e = Executors.newSingleThreadExecutor();
                        e.submit(new saveIgmpSnoopingDataOfflineDataTask(igmp_snooping));

                        e.shutdown();
                        loadIgmpSnoopingTimer();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                                // Reverting uses the inverse of the requested state: a failed
                                // request to enable sets the switch back to off.
                                switchOnIGMPStatus(!aBooleanIgmpSnooping);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            switchOnIGMPStatus(!aBooleanIgmpSnooping);
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("UpdateIgmpSnoopingTask igmp_snooping API : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        switchOnIGMPStatus(!aBooleanIgmpSnooping);
                    }
                });
            }
        }
    }


    /**
     * Cache-only SIP ALG loader, the counterpart of GetIgmpSnoopingSettingsOfflineTask, keyed by
     * the sip_alg_request URL.
     */
    class GetSipAlgSettingsOfflineTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            Cursor cursor;
            try {
                Utilities.logI("GetSipAlgSettingsOfflineTask calling SIP ALG API ");
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.sip_alg_request) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                    // Cancellation here also closes the cursor before returning, and the finally
                    // block ends the read-only transaction.
                    if (cancelTask) {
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
                    processSipAlgJsonData(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                Utilities.logErrors("GetSipAlgSettingsOfflineTask : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Server refresh for SIP ALG with the same headers, timeouts, cache write and alerts as
     * GetIgmpSnoopingSettingsTask. processSipAlgJsonData turns is_disabled into the switch state.
     */
    class GetSipAlgSettingsTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("GetSipAlgSettingsTask SIP ALG calling API ");
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.sip_alg_request) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> dataList = new ArrayList<>();
                ArrayList<FormDataModel> headersList = new ArrayList<>();
                headersList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headersList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headersList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headersList);
                okHttpHelper.setParameters(dataList);
                okHttpHelper.setMethod("get");
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                }
                JSONObject responseJson = new JSONObject(strResponse);
                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    if (responseJson.has("message")) {
                        message = responseJson.getString("message");
                    }
                    // As in the IGMP refresh, the UI is updated from any reply that has a status,
                    // before the ok check decides about caching.
                    processSipAlgJsonData(strResponse, false);
                    Utilities.logI("GetSipAlgSettingsTask SIP ALG API response status : " + status + " message : " + message);
                    if (status.equals("ok")) {


                        ContentValues values = new ContentValues();
                        values.put("unique_id", apiUrl);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // The fresh reply replaces the cached row, so a later cache-first
                                // load sees this value until the next successful GET or a patch by
                                // saveSipAlgDataOfflineDataTask.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("GetSipAlgSettingsTask SIP ALG API : " + e.getLocalizedMessage());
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
     * Patches data.is_disabled in the cached SIP ALG reply with isSipAlgDisabled, stored as a JSON
     * boolean, since processSipAlgJsonData reads it with getBoolean. UpdateSipAlgTask passes the
     * inverse of its own flag, so enabling stores is_disabled false.
     */
    class saveSipAlgDataOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean isSipAlgDisabled = false;

        public saveSipAlgDataOfflineDataTask(boolean flag) {
            isSipAlgDisabled = flag;
        }

        @Override
        public void run() {
            Cursor cursor;
            try {

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.sip_alg_request) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = ?", new String[]{apiUrl});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            // When the cached data lacks is_disabled, the row is rewritten
                            // unchanged apart from insert_time.
                            if (jsonObjectData.has("is_disabled")) {
                                try {
                                    jsonObjectData.put("is_disabled", isSipAlgDisabled);
                                } catch (Exception e1) {

                                }

                            }
                            Utilities.logEwithoutLogStore("saveSipAlgDataOfflineDataTask SIP ALG offline storing after save : " + jsonObject);
                            ContentValues values = new ContentValues();
                            values.put("unique_id", apiUrl);
                            values.put("data", "" + jsonObject);
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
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
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("saveSipAlgDataOfflineDataTask SIP ALG offline storing after save :  " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * isSipAlgDisabled is true when aprocSipAlgChange(true) built this task, and the request sends
     * its inverse as is_disabled. Example: enabling gives a flag of true, the form field
     * is_disabled false, the enabled-successfully alert, and a cache patch of is_disabled false.
     * Any failure sets the switch to !isSipAlgDisabled.
     */
    class UpdateSipAlgTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        boolean cancelTask = false;
        boolean isSipAlgDisabled = false;

        public UpdateSipAlgTask(boolean flag) {
            isSipAlgDisabled = flag;
        }

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("UpdateSipAlgTask calling SIP ALG API ");
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.sip_alg_request) +
                        "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> dataList = new ArrayList<>();

                dataList.add(new FormDataModel("is_disabled", Boolean.valueOf(!isSipAlgDisabled)));
                ArrayList<FormDataModel> headersList = new ArrayList<>();
                headersList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headersList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headersList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(apiUrl);
                okHttpHelper.setHeaders(headersList);
                okHttpHelper.setParameters(dataList);
                okHttpHelper.setMethod("put");
                // As in the other tasks, cancelling skips only the HTTP call; the parse and the
                // alerts after it still run.
                if (!cancelTask) {
                    strResponse = okHttpHelper.execute();
                }
                JSONObject responseJson = new JSONObject(strResponse);
                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    if (responseJson.has("message")) {
                        message = responseJson.getString("message");
                    }
                    Utilities.logI("UpdateSipAlgTask SIP ALG API response status : " + status + " message : " + message);
                    if (status.equals("ok")) {
                        // On success this update shows a confirmation alert and starts no overlay
                        // timer, unlike the IGMP update.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSipAlgDisabled) {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sip_alg_enabled_successfully));
                                } else {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.sip_alg_disabled_successfully));

                                }
                            }
                        });
                        // The cache patch gets the inverted flag, so the stored is_disabled
                        // matches what was sent in the PUT.
                        ExecutorService e = Executors.newSingleThreadExecutor();
                        e.submit(new saveSipAlgDataOfflineDataTask(!(isSipAlgDisabled)));
                        e.shutdown();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                Utilities.showAlert(thisActivity, message);
                                switchOnSIPALGStatus(!isSipAlgDisabled);
                            }
                        });
                    }
                } else {
                    // A reply without status counts as a timeout: the switch is reverted and
                    // requestTimedOut is shown, the same as in the catch block.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            switchOnSIPALGStatus(!isSipAlgDisabled);
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("UpdateSipAlgTask SIP ALG API : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        switchOnSIPALGStatus(!isSipAlgDisabled);
                    }
                });
            }
        }
    }

}
