/*
 * Shows a settings screen where the user can back up this device's data to the server, restore it
 * from the latest server backup, or delete that backup. On opening, the screen first shows the
 * backup details cached in the SQLite table tbl_OfflineCache. When online, it also fetches fresh
 * details and checks the restore status. The Yes buttons of the confirmation dialogs start chains
 * of Runnables, each on a new single-thread executor: backup runs TakeBackupTask and then
 * GetBackupTask polling; restore runs GetBackUpListForRestore, then CallRestoreDataTask, then
 * CheckRestoreStatusTask polling; delete runs DeleteBackupTask. Worker threads change views only
 * through runOnUiThread. They share the two retry counters, the two Timers and
 * isRestoreButtonClicked, and they switch between a loading overlay and the scrollable content.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.notificationscreen.NotificationsAdapter;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
import com.vallafen.gryphon.tasks.GetNetworkOfflineDataInsertTask;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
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

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupAndRestoreFragment extends Fragment {

    /**
     * Host activity captured in onCreateView; every task reads resources, preferences and the
     * device ID through it and posts view changes with its runOnUiThread, so tasks assume the
     * fragment has been created.
     */
    Activity thisActivity;
    /**
     * Kept across view re-creation: the layout is inflated only while this is null, so a returning
     * fragment reuses the same view hierarchy.
     */
    View rootView;
    Unbinder unbinder;
    Resources res;
    /**
     * Database borrowed from the host HomeActivity; it stays null if the cast fails, and then
     * every database step throws into its surrounding catch.
     */
    DatabaseConnection dbConnect;

    /**
     * Bound by ButterKnife in onCreateView, so these views must not be touched before bind has
     * run.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.imgDeleteBackup)
    ImageView imgDeleteBackup;

    @BindView(R.id.lblBackUpNow)
    TextView lblBackUpNow;
    @BindView(R.id.lblBackupRestoreProgress)
    TextView lblBackupRestoreProgress;
    @BindView(R.id.lblRestoreNow)
    TextView lblRestoreNow;
    @BindView(R.id.lblLastBackupTime)
    TextView lblLastBackupTime;

    /**
     * Shown while a backup or restore is running; the code always pairs it with hiding
     * svBackupRestore and the back arrow, and reverses all three when the operation ends.
     */
    @BindView(R.id.layoutLoading)
    RelativeLayout layoutLoading;

    /**
     * Holds the normal screen content; it swaps visibility with layoutLoading.
     */
    @BindView(R.id.svBackupRestore)
    ScrollView svBackupRestore;

    @BindView(R.id.lblRestoreInfo)
    TextView lblRestoreInfo;

    /**
     * Counts GetBackupTask re-polls during a backup. Each re-poll restarts timerBackup with a 10
     * second delay, so the cap of 12 gives roughly 12 × 10 = 120 seconds of polling plus request
     * time before the screen stops waiting.
     */
    int backup_timeout = 0;
    int max_backup_timeout = 12;
    /**
     * Counts restore-status re-checks on the same 10 second timer; the cap of 24 gives roughly 240
     * seconds of waiting.
     */
    int restore_timeout = 0;
    int max_restore_timeout = 24;
    /**
     * Set only when the user confirms a restore; together with CheckRestoreStatusTask.showAlert it
     * gates the local data refresh and the success alert, so the status check made when the screen
     * opens never triggers them.
     */
    boolean isRestoreButtonClicked = false;

    /**
     * timer drives restore-status polling and timerBackup drives backup polling. A cancelled
     * java.util.Timer cannot schedule again, so the start methods replace these objects instead of
     * reusing them.
     */
    Timer timer = new Timer();
    Timer timerBackup = new Timer();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Resources are cached in res for the error alerts shown from the tasks' catch blocks.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_backup_and_restore, container, false);
        }

        // Bind runs on every view creation, even when rootView is reused, so the @BindView fields
        // always point at the current hierarchy.
        unbinder = ButterKnife.bind(this, rootView);
        // The cast is wrapped in try so that a host other than HomeActivity leaves dbConnect unset
        // instead of crashing here.
        try {
            dbConnect = ((HomeActivity) thisActivity).dbConnect;
        } catch (Exception e) {
        }

        // On API 23 and above, sets the window to draw the system bar backgrounds, with a white
        // status bar and a translucent black navigation bar while this screen is open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window widow = thisActivity.getWindow();
            widow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            widow.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            widow.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init wires the listeners, puts the views into the no-backup state and starts the first
        // data loads.
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Hides the host's bottom bar; this cast has no guard, so the screen needs HomeActivity as
        // its host.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels both polling timers so no new status or backup checks are scheduled after the
        // views are gone; tasks already submitted to executors are not tracked here.
        stopTimer();
        stopTimerBackup();
        super.onDestroyView();
    }

    private void init(View view) {
        // Every clickable view shares the same id-based dispatch in OnClick.
        frmBackArrow.setOnClickListener(new OnClick());
        lblBackUpNow.setOnClickListener(new OnClick());
        lblRestoreNow.setOnClickListener(new OnClick());
        imgDeleteBackup.setOnClickListener(new OnClick());

        // The root must be focusable and focused to receive key events. The back key is routed
        // through the back arrow's click, so back is ignored whenever the arrow is hidden during a
        // running operation.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });
        // Starts in the no-backup state: delete icon hidden, restore button faded, unclickable and
        // invisible, and the info text says no backup exists. processGetBackupJson switches these
        // on only if cached or fetched data lists a backup.
        svBackupRestore.setVisibility(View.VISIBLE);
        imgDeleteBackup.setVisibility(View.GONE);
        lblRestoreNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_very_light_fill_round_corner));
        lblRestoreNow.setClickable(false);
        lblRestoreNow.setVisibility(View.INVISIBLE);
        lblRestoreInfo.setText(thisActivity.getResources().getString(R.string.no_backup_available));
        // A first open (arguments present without "oldInstance") loads the cache and, when online,
        // fetches fresh data; in every other case, including null arguments, only the cache is
        // read.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
            // The same single-thread executor runs the cache read before the network fetch, so
            // cached details appear first and the fresh response overwrites them later.
            THREADPOOL.submit(new GetBackupOfflineTask());
            // Presetting both counters to their maxima makes the startup calls give up after one
            // attempt instead of polling. A failed GetBackupTask(false) goes straight to the
            // time-out alert, and an ok status reply lands in CheckRestoreStatusTask's
            // out-of-attempts branch, which resets the counter to 0 and just shows the content.
            backup_timeout = max_backup_timeout;
            restore_timeout = max_restore_timeout;
            // Cancels any polling still left from an earlier run before the new startup calls
            // begin.
            stopTimerBackup();
            stopTimer();
            if (Utilities.haveInternet(thisActivity)) {
                THREADPOOL.submit(new GetBackupTask(false));
                ExecutorService THREADPOOL1 = Executors.newSingleThreadExecutor();
                // The restore-status check runs on its own executor, so it proceeds in parallel
                // with the backup fetch; showAlert false keeps it from refreshing data or
                // alerting.
                THREADPOOL1.submit(new CheckRestoreStatusTask(false));
                THREADPOOL1.shutdown();
            }
            THREADPOOL.shutdown();
        } else {
            // A returning instance only redraws from the cache and makes no network calls.
            ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
            THREADPOOL.submit(new GetBackupOfflineTask());
            THREADPOOL.shutdown();
        }
    }

    /**
     * Switches the restore option into its active state; it touches views, so callers must be on
     * the UI thread, as processGetBackupJson is.
     */
    void enableRestoreButton() {
        lblRestoreNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
        lblRestoreNow.setClickable(true);
        lblRestoreNow.setVisibility(View.VISIBLE);
        lblRestoreInfo.setText(thisActivity.getResources().getString(R.string.restore_Gryphon_from_backedup_data));
    }

    /**
     * Hiding the arrow also disables the back key, because both the arrow's click and the key
     * handler check that the arrow is visible.
     */
    void showHideBackButton(int visibility) {
        frmBackArrow.setVisibility(visibility);
    }

    /**
     * Builds the Yes action for the backup or restore confirmation dialogs; nowType must be
     * "backup" or "restore", and any other value makes the Runnable do nothing.
     */
    public Runnable aprocBackupRestoreNowSaveChanges(final String nowType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (nowType.equals("backup")) {
                    // Resetting to 0 gives the coming backup poll its full 12 attempts, even after
                    // init preset the counter to its maximum.
                    backup_timeout = 0;
                    ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                    // Queued first on the same single-thread executor, so the loading overlay is
                    // posted to the UI thread before the backup request starts.
                    THREADPOOL.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblBackupRestoreProgress.setText(thisActivity.getResources().getString(R.string.backing_up_data_Please_wait_this_will_take_a_while));
                                    layoutLoading.setVisibility(View.VISIBLE);
                                    svBackupRestore.setVisibility(View.GONE);
                                    showHideBackButton(View.INVISIBLE);
                                }
                            });
                        }
                    });

                    // Asks for an immediate, non-automatic backup; on success, TakeBackupTask
                    // hands off to GetBackupTask(true) polling, which keeps the overlay up.
                    THREADPOOL.submit(new TakeBackupTask(true, false));
                    THREADPOOL.shutdown();
                }

                if (nowType.equals("restore")) {
                    // Resetting the counter gives restore polling its full 24 attempts, and
                    // setting the flag lets the final status check refresh local data and show the
                    // success alert.
                    restore_timeout = 0;
                    isRestoreButtonClicked = true;
                    ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                    THREADPOOL.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblBackupRestoreProgress.setText(thisActivity.getResources().getString(R.string.restoring_Gryphon_Please_wait_this_will_take_a_while));
                                    layoutLoading.setVisibility(View.VISIBLE);
                                    svBackupRestore.setVisibility(View.GONE);
                                    showHideBackButton(View.INVISIBLE);
                                }
                            });
                        }
                    });
                    // Starts the restore chain: fetch the backup list, then ask the server to
                    // restore from the first backup's device, then poll the status.
                    THREADPOOL.submit(new GetBackUpListForRestore());
                    THREADPOOL.shutdown();
                }
            }
        };
        return runnable;
    }

    /**
     * Builds the Yes action for the delete dialog: a progress dialog is shown first, then
     * DeleteBackupTask runs, and every path of that task calls MessageProgress.endLoading.
     */
    public Runnable aprocBackupDelete() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                THREADPOOL.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_backup));
                            }
                        });
                    }
                });
                THREADPOOL.submit(new DeleteBackupTask());
                THREADPOOL.shutdown();
            }
        };
        return runnable;
    }

    /**
     * The No action for all three confirmation dialogs; it runs without effect, so the dialog just
     * closes.
     */
    public Runnable noSaveChanges() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        return runnable;
    }

    /**
     * When run, pops this screen off the host's fragment back stack.
     */
    public Runnable bprocSaveChanges() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return runnable;
    }

    /**
     * Applies a backup-details response, fresh or cached, to the views on the UI thread. Only a
     * status of "ok" (any letter case) is acted on. Each entry in data.backups overwrites the
     * last-backup label, so the final entry's updatedAt wins, and the delete icon and restore
     * button are switched on. An empty list or any parse error leaves the views as they were,
     * since this method never switches things off. offlineProcess only affects the log line.
     */
    void processGetBackupJson(String strResponse, boolean offlineProcess) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String status = "";
                    JSONObject json = new JSONObject(strResponse);
                    if (json.has("status")) {
                        status = json.getString("status");
                    }
                    Utilities.logI("processGetBackupJson : Loading to get data status : " + status + "  isOffline : " + offlineProcess);
                    if (status.equalsIgnoreCase("ok")) {
                        // Throws if "data" or "backups" is missing, which the empty catch
                        // swallows, leaving the views untouched.
                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("backups");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String strUpdatedAt = NotificationsAdapter.doDateFormatConversion(jsonObject.getString("updatedAt"));
                            // The label reads as the last_Backup string, then " : ", then the date
                            // as reformatted by NotificationsAdapter.doDateFormatConversion.
                            lblLastBackupTime.setText(thisActivity.getResources().getString(R.string.last_Backup) + " : " + strUpdatedAt);
                            imgDeleteBackup.setVisibility(View.VISIBLE);
                            enableRestoreButton();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Restarts restore-status polling: the old timer is cancelled and a new one fires first after
     * 10 seconds, then every 10 seconds. Each tick submits CheckRestoreStatusTask(true) on a fresh
     * executor, and each check that keeps polling calls this again, so the next check is timed
     * from that restart.
     */
    void startTimer() {
        try {
            stopTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                    THREADPOOL.submit(new CheckRestoreStatusTask(true));
                    THREADPOOL.shutdown();
                }
            }, 10000, 10000);
        } catch (Exception e) {
            Utilities.logI("Start timer error in MeshPairingWiredAppFragment : " + e.getLocalizedMessage());
        }
    }

    /**
     * Cancelling an already-cancelled Timer has no effect; any exception is swallowed so callers
     * can stop unconditionally.
     */
    void stopTimer() {
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Works like startTimer for backup polling: a fresh Timer runs GetBackupTask(true) 10 seconds
     * after each restart and every 10 seconds after that.
     */
    void startTimerBackup() {
        try {
            stopTimerBackup();
        } catch (Exception e) {
        }
        timerBackup = new Timer();
        timerBackup.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                THREADPOOL.submit(new GetBackupTask(true));
                THREADPOOL.shutdown();
            }
        }, 10000, 10000);
    }

    void stopTimerBackup() {
        try {
            timerBackup.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Called after a successful restore. It sets the two preferences to a fresh-request state,
     * then overwrites the cached LED response for this device with empty data and the current
     * time, so the next cache read of that endpoint finds nothing to show.
     */
    void makeLEDSettingsEmpty() {
        ApplicationPreferences.setMalwareRequestApi(thisActivity, true);
        ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, "");

        // The cache key is the full request URL (server base + LED path + "/" + device ID),
        // matching how responses are stored in tbl_OfflineCache.
        String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                + thisActivity.getResources().getString(R.string.led_api) + "/"
                + ApplicationPreferences.getDeviceID(thisActivity);

        ContentValues cv = new ContentValues();
        cv.put("unique_id", URL_NAME);
        cv.put("data", "");
        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
        try {
            // With CONFLICT_REPLACE, a row that clashes on a unique column is replaced rather than
            // rejected. endTransaction in finally rolls the insert back if it threw before
            // setTransactionSuccessful.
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
    }

    /**
     * Does the same cache reset as makeLEDSettingsEmpty for this device's Wi-Fi radio endpoint,
     * without touching preferences.
     */
    void makeWiFiRadioSettingsEmpty() {
        String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                + thisActivity.getResources().getString(R.string.wifi_radio_api) + "/"
                + ApplicationPreferences.getDeviceID(thisActivity);
        ContentValues cv = new ContentValues();
        cv.put("unique_id", URL_NAME);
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
    }

    /**
     * Fetches this device's backup details with a GET. With showSaving false it refreshes the
     * views once. With showSaving true it polls until the server reports that no backup is in
     * progress or backup_timeout reaches its cap, showing no alerts in that mode.
     */
    class GetBackupTask implements Runnable {
        String strResponse = "", status = "", message = "";
        /**
         * Set only through setCancel and checked once, just before the request; a request already
         * sent is not interrupted.
         */
        boolean cancelTask = false;
        boolean showSaving = false;

        public GetBackupTask(boolean showSaving) {
            this.showSaving = showSaving;
        }

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                // This same URL is the cache key read by GetBackupOfflineTask and the resource
                // that TakeBackupTask updates and DeleteBackupTask deletes.
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-backup/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL_NAME);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMethod("get");
                if (cancelTask) return;
                strResponse = okHttpHelper.execute();

                // A response that is not JSON throws into the catch below, which counts it as a
                // failed attempt and may retry.
                JSONObject json = new JSONObject(strResponse);
                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    Utilities.logI("BackupAndRestoreFragment : GET GetBackupTask response status : " + status + " message : " + message);
                    if (status.equals("ok")) {
                        if (showSaving) {
                            JSONObject jsonObject = json.getJSONObject("data");
                            boolean backup_in_progress = jsonObject.getBoolean("backup_in_progress");
                            Utilities.logI("BackupAndRestoreFragment : GET GetBackupTask response backup_in_progress : " + backup_in_progress + "   backup_timeout : " + backup_timeout);
                            // Keeps polling while the server says a backup is running and attempts
                            // remain. For example, with backup_timeout at 3 the counter becomes 4,
                            // timerBackup restarts for another check in 10 seconds, and the
                            // overlay stays up. With the counter at 12, or once backup_in_progress
                            // is false, the else branch ends polling.
                            if (backup_in_progress && backup_timeout < max_backup_timeout) {
                                backup_timeout = backup_timeout + 1;
                                startTimerBackup();
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutLoading.setVisibility(View.VISIBLE);
                                        svBackupRestore.setVisibility(View.GONE);
                                        showHideBackButton(View.INVISIBLE);
                                    }
                                });
                            } else {
                                // Polling is over: the counter resets so a later backup starts
                                // fresh, and the executor runs the cache reload before the
                                // Runnable that hides the overlay.
                                stopTimerBackup();
                                backup_timeout = 0;
                                ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                                THREADPOOL.submit(new GetBackupOfflineTask());
                                THREADPOOL.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                layoutLoading.setVisibility(View.GONE);
                                                svBackupRestore.setVisibility(View.VISIBLE);
                                                showHideBackButton(View.VISIBLE);
                                                Utilities.logI(message);
                                            }
                                        });
                                    }
                                });
                                THREADPOOL.shutdown();
                            }
                        } else {
                            // Plain refresh: any leftover backup polling is cancelled and the
                            // fresh response is applied directly.
                            stopTimerBackup();
                            processGetBackupJson(strResponse, false);
                        }
                        // Every ok response, even one still reporting a backup in progress,
                        // replaces this device's cached entry, so later offline loads show the
                        // newest known state.
                        ContentValues cv = new ContentValues();
                        cv.put("unique_id", URL_NAME);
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
                    } else {
                        stopTimerBackup();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutLoading.setVisibility(View.GONE);
                                svBackupRestore.setVisibility(View.VISIBLE);
                                showHideBackButton(View.VISIBLE);
                                if (!showSaving) {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                } else {
                    stopTimerBackup();
                    Utilities.logErrors("BackupAndRestoreFragment : GET GetBackupTask DB update failed. Please try again");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutLoading.setVisibility(View.GONE);
                            svBackupRestore.setVisibility(View.VISIBLE);
                            showHideBackButton(View.VISIBLE);
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("BackupAndRestoreFragment : GET GetBackupTask get catch : " + e.getLocalizedMessage());
                if (backup_timeout < max_backup_timeout) {
                    backup_timeout = backup_timeout + 1;
                    startTimerBackup();
                } else {
                    stopTimerBackup();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutLoading.setVisibility(View.GONE);
                            svBackupRestore.setVisibility(View.VISIBLE);
                            showHideBackButton(View.VISIBLE);
                            if (!showSaving) {
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads this device's cached backup-details response from tbl_OfflineCache and hands it to
     * processGetBackupJson, so the screen shows its last known state without any network call.
     */
    class GetBackupOfflineTask implements Runnable {
        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("BackupAndRestoreFragment : GET GetBackupOfflineTask : Loading data offline");
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-backup/" + ApplicationPreferences.getDeviceID(thisActivity);
                // The query runs inside a transaction that ends before the cursor is read.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{URL_NAME});
                    if (cancelTask) {
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is used; with no row, the views keep their no-backup
                // defaults.
                if (c.getCount() > 0) {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    processGetBackupJson(strResponse, true);
                }
                c.close();
            } catch (Exception e) {
                Utilities.logErrors("BackupAndRestoreFragment : GET GetBackupOfflineTask : API get catch : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Asks the server to start a backup with a PUT carrying back_up_now, back_up_automatically and
     * a back_up_duration of 0 as multipart form fields. On success it starts GetBackupTask(true)
     * polling; on any failure it restores the content and alerts.
     */
    class TakeBackupTask implements Runnable {
        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;
        boolean back_up_now = false;
        boolean back_up_automatically = false;

        public TakeBackupTask(boolean back_up_now, boolean back_up_automatically) {
            this.back_up_now = back_up_now;
            this.back_up_automatically = back_up_automatically;
        }

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-backup/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                params.add(new FormDataModel("back_up_now", back_up_now));
                params.add(new FormDataModel("back_up_automatically", back_up_automatically));
                params.add(new FormDataModel("back_up_duration", 0));
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Uses 30 second timeouts, twice the 15 seconds of the other calls in this screen.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(URL_NAME);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                if (cancelTask) return;
                strResponse = okHttpHelper.execute();
                JSONObject json = new JSONObject(strResponse);
                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    // Success hands the still-visible overlay over to GetBackupTask(true), which
                    // hides it once polling ends.
                    if (status.equalsIgnoreCase("ok")) {
                        ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                        THREADPOOL.submit(new GetBackupTask(true));
                        THREADPOOL.shutdown();
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutLoading.setVisibility(View.GONE);
                                svBackupRestore.setVisibility(View.VISIBLE);
                                showHideBackButton(View.VISIBLE);
                                // Shows the server's message when one was given, otherwise the
                                // generic time-out text.
                                if (!TextUtils.isEmpty(message)) {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                } else {
                                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                                }
                            }
                        });
                    }
                    Utilities.logI("TakeBackupTask data : API response status : " + status + " message : " + message);
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutLoading.setVisibility(View.GONE);
                            svBackupRestore.setVisibility(View.VISIBLE);
                            showHideBackButton(View.VISIBLE);
                            if (!TextUtils.isEmpty(message)) {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            } else {
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("TakeBackupTask data : get catch : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutLoading.setVisibility(View.GONE);
                        svBackupRestore.setVisibility(View.VISIBLE);
                        showHideBackButton(View.VISIBLE);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Fetches the restore list for this device. The device_id of the first backup in data.backups
     * becomes the restore source for CallRestoreDataTask. An empty list or a failed call removes
     * the overlay and alerts.
     */
    class GetBackUpListForRestore implements Runnable {
        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Calling GetBackUpListForRestore API");
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-restore/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL_NAME);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMethod("get");
                if (cancelTask) return;
                strResponse = okHttpHelper.execute();
                JSONObject json = new JSONObject(strResponse);
                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    Utilities.logI("BackupAndRestoreFragment : GET GetBackUpListForRestore response status : " + status + " message : " + message);
                    if (status.equals("ok")) {
                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("backups");
                        // Only index 0 is used; any further backups in the list are ignored.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String device_id = jsonObject.getString("device_id");
                            ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                            THREADPOOL.submit(new CallRestoreDataTask(device_id));
                            THREADPOOL.shutdown();
                        } else {
                            Utilities.logI("BackupAndRestoreFragment : GET GetBackUpListForRestore response backups list is empty");
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutLoading.setVisibility(View.GONE);
                                    svBackupRestore.setVisibility(View.VISIBLE);
                                    showHideBackButton(View.VISIBLE);
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_backup_found));
                                }
                            });
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutLoading.setVisibility(View.GONE);
                                svBackupRestore.setVisibility(View.VISIBLE);
                                showHideBackButton(View.VISIBLE);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    Utilities.logErrors("BackupAndRestoreFragment : GET GetBackUpListForRestore update failed. Please try again");
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutLoading.setVisibility(View.GONE);
                            svBackupRestore.setVisibility(View.VISIBLE);
                            showHideBackButton(View.VISIBLE);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("BackupAndRestoreFragment : GET GetBackUpListForRestore get catch : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutLoading.setVisibility(View.GONE);
                        svBackupRestore.setVisibility(View.VISIBLE);
                        showHideBackButton(View.VISIBLE);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Asks the server, with a PUT carrying source_device_id, to restore this device from the given
     * device's backup; on success it starts restore-status polling.
     */
    class CallRestoreDataTask implements Runnable {
        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;
        String deviceId;

        public CallRestoreDataTask(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Calling CallRestoreDataTask API - currentDeviceId : " + ApplicationPreferences.getDeviceID(thisActivity) + " source_device_id : " + deviceId);
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-restore/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                params.add(new FormDataModel("source_device_id", deviceId));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL_NAME);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMethod("put");
                if (cancelTask) return;
                strResponse = okHttpHelper.execute();
                JSONObject json = new JSONObject(strResponse);
                // Unlike the other tasks, status is read without a has() check, so a reply without
                // a status throws and ends in the time-out alert.
                status = json.getString("status");
                if (json.has("message")) {
                    message = json.getString("message");
                }
                Utilities.logI("BackupAndRestoreFragment : GET CallRestoreDataTask response status : " + status + " message : " + message);
                if (status.equals("ok")) {
                    // The status check is submitted from the UI thread, but its network call runs
                    // on the executor's own thread. showAlert true lets the finished restore
                    // refresh local data and show the success alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                            THREADPOOL.submit(new CheckRestoreStatusTask(true));
                            THREADPOOL.shutdown();
                        }
                    });
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutLoading.setVisibility(View.GONE);
                            svBackupRestore.setVisibility(View.VISIBLE);
                            showHideBackButton(View.VISIBLE);
                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                        }
                    });
                }
            } catch (Exception e) {
                Utilities.logErrors("BackupAndRestoreFragment : CallRestoreDataTask get catch : " + e.getLocalizedMessage());
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutLoading.setVisibility(View.GONE);
                        svBackupRestore.setVisibility(View.VISIBLE);
                        showHideBackButton(View.VISIBLE);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Polls this device's restore status with a GET. Replies are judged on the UI thread against
     * restore_timeout: "2" is handled as completion, "0" as nothing in progress, and any other
     * value keeps polling until 24 attempts are used.
     */
    class CheckRestoreStatusTask implements Runnable {
        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;
        /**
         * True only when started by CallRestoreDataTask or the restore timer; false for the check
         * made at screen open.
         */
        boolean showAlert = false;
        /**
         * Holds the server's restore_status string; the "0" default is used only for logging until
         * a reply sets it.
         */
        String restore_status = "0";

        public CheckRestoreStatusTask(boolean showAlert) {
            this.showAlert = showAlert;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Calling CheckRestoreStatusTask API");
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-restore/status/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL_NAME);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMethod("get");

                // There is no cancelTask check before this request, unlike the other tasks.
                strResponse = okHttpHelper.execute();
                JSONObject json = new JSONObject(strResponse);
                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }

                    if (status.equals("ok")) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        restore_status = jsonObject.getString("restore_status");
                        Utilities.logI("BackupAndRestoreFragment : GET CheckRestoreStatusTask response status: " + status + " restore_status: " + restore_status + "  restore_timeout: " + restore_timeout + "  isRestoreButtonClicked : " + isRestoreButtonClicked + "  showAlert :  " + showAlert);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is checked before the status. A reply arriving after
                                // the attempts are used up, including the startup check whose
                                // counter init preset to 24, goes to the out-of-attempts branch
                                // whatever it says.
                                if (restore_timeout < max_restore_timeout) {
                                    // Treated as completion: polling stops and the counter resets
                                    // before any local work is queued.
                                    if (restore_status.equals("2")) {
                                        stopTimer();
                                        restore_timeout = 0;
                                        ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                                        // Runs only for a user-started restore. The dashboard,
                                        // user list and notifications are re-inserted on this
                                        // executor, and the LED and Wi-Fi radio cache entries are
                                        // cleared synchronously here on the UI thread.
                                        if (isRestoreButtonClicked && showAlert){
                                            THREADPOOL.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                                            THREADPOOL.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                            THREADPOOL.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                                            makeLEDSettingsEmpty();
                                            makeWiFiRadioSettingsEmpty();
                                        }
                                        // Queued after the three insert tasks on the same
                                        // single-thread executor, so the overlay comes down and
                                        // the success alert appears only after their run methods
                                        // return.
                                        THREADPOOL.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isRestoreButtonClicked && showAlert) {
                                                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.data_restored_successfully));
                                                        }
                                                        layoutLoading.setVisibility(View.GONE);
                                                        svBackupRestore.setVisibility(View.VISIBLE);
                                                        showHideBackButton(View.VISIBLE);
                                                    }
                                                });
                                            }
                                        });
                                        THREADPOOL.shutdown();

                                        // The network data insert runs on a separate executor and
                                        // is not awaited before the overlay is removed.
                                        if (isRestoreButtonClicked && showAlert) {
                                            ExecutorService THREADPOOL1 = Executors.newSingleThreadExecutor();
                                            THREADPOOL1.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                                            THREADPOOL1.shutdown();
                                        }
                                    } else if (restore_status.equals("0") || restore_status.equals("2")) {
                                        stopTimer();
                                        restore_timeout = 0;
                                        layoutLoading.setVisibility(View.GONE);
                                        svBackupRestore.setVisibility(View.VISIBLE);
                                        showHideBackButton(View.VISIBLE);
                                    } else {
                                        layoutLoading.setVisibility(View.VISIBLE);
                                        svBackupRestore.setVisibility(View.GONE);
                                        showHideBackButton(View.INVISIBLE);
                                        restore_timeout = restore_timeout + 1;
                                        startTimer();
                                    }
                                } else {
                                    stopTimer();
                                    restore_timeout = 0;
                                    ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                                    THREADPOOL.submit(new GetBackupOfflineTask());
                                    THREADPOOL.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    layoutLoading.setVisibility(View.GONE);
                                                    svBackupRestore.setVisibility(View.VISIBLE);
                                                    showHideBackButton(View.VISIBLE);
                                                    Utilities.logI(message);
                                                }
                                            });
                                        }
                                    });
                                    THREADPOOL.shutdown();
                                }
                            }
                        });
                    } else {
                        Utilities.logI("BackupAndRestoreFragment : GET CheckRestoreStatusTask response status: " + status + " message: " + message);
                        if (restore_timeout < max_restore_timeout) {
                            restore_timeout = restore_timeout + 1;
                            startTimer();
                        } else {
                            stopTimer();
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutLoading.setVisibility(View.GONE);
                                    svBackupRestore.setVisibility(View.VISIBLE);
                                    showHideBackButton(View.VISIBLE);
                                    Utilities.logI(message);
                                }
                            });
                        }
                    }
                } else {
                    Utilities.logErrors("BackupAndRestoreFragment : GET CheckRestoreStatusTask update failed. Please try again");
                    if (restore_timeout < max_restore_timeout) {
                        restore_timeout = restore_timeout + 1;
                        startTimer();
                    } else {
                        stopTimer();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layoutLoading.setVisibility(View.GONE);
                                svBackupRestore.setVisibility(View.VISIBLE);
                                showHideBackButton(View.VISIBLE);
                                Utilities.logI(message);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (restore_timeout < max_restore_timeout) {
                    restore_timeout = restore_timeout + 1;
                    startTimer();
                } else {
                    stopTimer();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutLoading.setVisibility(View.GONE);
                            svBackupRestore.setVisibility(View.VISIBLE);
                            showHideBackButton(View.VISIBLE);
                            Utilities.logI(message);
                        }
                    });
                }
            }
        }
    }

    /**
     * Deletes this device's server backup with a DELETE to the same URL that GetBackupTask reads.
     * On success it returns the views to the no-backup state, re-fetches the details, then ends
     * the progress dialog and confirms.
     */
    class DeleteBackupTask implements Runnable {
        String strResponse = "", status = "", message = "";

        @Override
        public void run() {
            try {
                Utilities.logI("Calling DeleteBackupTask API");
                String URL_NAME = thisActivity.getResources().getString(R.string.API_SERVER_URL) + "device-data-backup/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(URL_NAME);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(params);
                okHttpHelper.setMethod("delete");
                strResponse = okHttpHelper.execute();
                JSONObject json = new JSONObject(strResponse);
                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    if (status.equals("ok")) {
                        Utilities.logI("BackupAndRestoreFragment : DeleteBackupTask response status: " + status);
                        // Resets the restore option and shows "--" as the last backup time,
                        // without waiting for the re-fetch.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblRestoreNow.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_very_light_fill_round_corner));
                                lblRestoreNow.setClickable(false);
                                lblLastBackupTime.setText(thisActivity.getResources().getString(R.string.last_Backup) + " : --");
                                lblRestoreNow.setVisibility(View.INVISIBLE);
                                lblRestoreInfo.setText(thisActivity.getResources().getString(R.string.no_backup_available));
                            }
                        });
                        ExecutorService THREADPOOL = Executors.newSingleThreadExecutor();
                        // The re-fetch runs first on this single-thread executor. The icon-hiding
                        // Runnable is posted to the UI thread after the re-fetch's own view
                        // update, so the delete icon ends hidden even if the re-fetch still lists
                        // a backup.
                        THREADPOOL.submit(new GetBackupTask(false));
                        THREADPOOL.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgDeleteBackup.setVisibility(View.GONE);
                                        MessageProgress.endLoading(thisActivity);
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.backup_deleted_successfully));
                                    }
                                });
                            }
                        });
                        THREADPOOL.shutdown();
                    } else {
                        Utilities.logI("BackupAndRestoreFragment : DeleteBackupTask response status: " + status + " message: " + message);
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    MessageProgress.endLoading(thisActivity);
                    Utilities.logErrors("BackupAndRestoreFragment : DeleteBackupTask failed. Please try again");
                }
            } catch (Exception e) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Handles clicks by view id. Backup, restore and delete each open a Yes/No confirmation whose
     * Yes action is built at click time and whose No action does nothing.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    // Acts only while the arrow is visible, so neither a click nor the back key
                    // can leave during a running backup or restore; both polling timers are
                    // cancelled before the pop.
                    if (frmBackArrow.getVisibility() == View.VISIBLE) {
                        stopTimer();
                        stopTimerBackup();
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblBackUpNow:
                    Utilities.logI("BackupAndRestoreFragment : click lblBackUpNow option ");
                    // The empty first text argument is passed as the dialog title; Yes starts the
                    // backup chain through aprocBackupRestoreNowSaveChanges("backup").
                    new DialogHandler().Confirm(thisActivity, "",
                            thisActivity.getResources().getString(R.string.confirmation_popup_to_take_the_backup),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            aprocBackupRestoreNowSaveChanges("backup"), noSaveChanges());
                    break;
                case R.id.lblRestoreNow:
                    Utilities.logI("BackupAndRestoreFragment : click on lblRestoreNow option");
                    // Clicks reach this only while the restore option is clickable, which
                    // enableRestoreButton turns on once a backup is known.
                    new DialogHandler().Confirm(thisActivity, "",
                            thisActivity.getResources().getString(R.string.confirmation_popup_to_restore_the_backup),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            aprocBackupRestoreNowSaveChanges("restore"), noSaveChanges());
                    break;
                case R.id.imgDeleteBackup:
                    Utilities.logI("BackupAndRestoreFragment : click on imgDeleteBackup option");
                    // The delete icon is visible only after backup details list at least one
                    // backup, so this dialog appears only then.
                    new DialogHandler().Confirm(thisActivity, "",
                            thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_the_backup),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            aprocBackupDelete(), noSaveChanges());
                    break;
            }
        }
    }
}
