/*
 * Shows and edits three device-cleanup settings (guest, unmanaged and offline repeaters) for the
 * device ID stored in ApplicationPreferences; each has an on/off switch and a clean-now action. On
 * start a single-thread executor first replays the cached response from tbl_OfflineCache and then,
 * when the arguments allow and a connection exists, fetches the schedule over HTTP. Both paths go
 * through processGetDevicesCleanUpJson, which sets the switches and the baseline strings used to
 * detect edits. Save and clean-now send a PUT through UpdateDevicesCleanUpTask, which on success
 * patches the cached JSON through UpdateDeviceCleanupData. Switch state lives in each ImageView's
 * tag ("on"/"off"), and the fields are shared between the UI thread and executor threads, with
 * view changes posted through runOnUiThread.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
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

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class DevicesCleanupFragment extends Fragment {

    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    /**
     * Database helper borrowed from HomeActivity; it stays null if the host activity is not a
     * HomeActivity.
     */
    DatabaseConnection dbConnect;
    /**
     * Inflated root, kept across onCreateView calls so that a return from the back stack reuses
     * the same view instead of inflating again.
     */
    View v;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblToolheader)
    TextView lblToolheader;
    @BindView(R.id.lblLoading)
    TextView lblLoading;

    @BindView(R.id.imgEnableGuest)
    ImageView imgEnableGuest;
    @BindView(R.id.lblGuestCleanNow)
    TextView lblGuestCleanNow;

    @BindView(R.id.imgEnableUnmanaged)
    ImageView imgEnableUnmanaged;
    @BindView(R.id.lblUnManagedCleanNow)
    TextView lblUnManagedCleanNow;

    @BindView(R.id.imgEnableOfflineRepeater)
    ImageView imgEnableOfflineRepeater;
    @BindView(R.id.lblOfflineRepCleanNow)
    TextView lblOfflineRepCleanNow;

    @BindView(R.id.llOfflineRepeatersOption)
    LinearLayout llOfflineRepeatersOption;

    @BindView(R.id.lblSave)
    TextView lblSave;

    /**
     * The ...CleanButtonChanged flags (guest, unmanaged and, below, offline repeaters) are set
     * when the user taps the matching switch. From then on, server responses no longer redraw that
     * switch or overwrite its baseline.
     */
    boolean isGuestCleanButtonChanged = false;
    boolean isUnManagedCleanButtonChanged = false;
    /**
     * The ...CleanNowChanged flags are true only while a clean-now for that category is pending.
     * UpdateDevicesCleanUpTask sends them as clean_now, um_clean_now and repeater_clean_now.
     */
    boolean isGuestCleanNowChanged = false;
    boolean isUnManagedCleanNowChanged = false;
    boolean isOfflineRepCleanButtonChanged = false;
    boolean isOfflineRepCleanNowChanged = false;


    /**
     * Switch states as last read from the server, "on" or "off". They are empty until the first
     * response is processed. saveDevicesCleanUp and validateInputsOnClickBack compare them with
     * the current view tags to tell whether anything changed.
     */
    String str_guestDevicesCleanStatus = "", str_unManagedDevicesCleanStatus = "", str_offlineRepDevicesCleanStatus = "";
    /**
     * Copies of the cleanup times as read by processGetDevicesCleanUpJson.
     */
    int str_GuestCleanUpTimeStatus = 0, str_UnManagedCleanUpTimeTimeStatus = 0, str_OfflineRepeaterCleanUpTimeTimeStatus = 0;
    /**
     * String form ("true"/"false") of the last server clean-now values, updated only while no
     * clean-now for that category is pending.
     */
    String str_guestCleanNowStatus = "", str_unManagedCleanNowStatus = "", str_offlineRepeatersCleanNowStatus = "";

    /**
     * Cleanup times from the latest GET or PUT response; UpdateDeviceCleanupData writes these back
     * into the cache.
     */
    int guest_cleanUpTime = 0, unmanaged_cleanUpTime = 0, offline_repeaters_cleanUpTime = 0;
    boolean isGuestCleanNow = false, isUnManagedCleanNow = false, isOfflineRepeatersCleanNow = false;

    /**
     * -1 means no count has been read yet. Only a count of exactly 0 blocks a clean-now dialog,
     * and offlineRepeater_count staying at -1 hides the repeater section.
     */
    int guest_managed_count = -1, unmanged_count = -1, offlineRepeater_count = -1;

    /**
     * offlineRepeaterOptionIsEnable turns true once a response carries repeater_enabled or
     * offlineRepeater_count. It gates both the repeater comparison and the repeater PUT fields.
     * valueChanged records any user edit and decides whether back asks to save and whether Save
     * does anything.
     */
    boolean offlineRepeaterOptionIsEnable = false, valueChanged = false;

    /**
     * Latest task instances, kept so onPause can set their cancel flags.
     */
    GetDevicesCleanUpTask getDevicesCleanUpTask;
    GetDevicesCleanUpOfflineTask getDevicesCleanUpOfflineTask;
    UpdateDevicesCleanUpTask updateDevicesCleanUpTask;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();

        res = thisActivity.getResources();

        // The view is inflated only on the first call; later calls return the same root, and the
        // bindings below are redone against it.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_devices_cleanup, container, false);
        }

        unbinder = ButterKnife.bind(DevicesCleanupFragment.this, v);

        // The cast throws if the host is not a HomeActivity. The exception is swallowed and
        // dbConnect keeps its old value, so the cache tasks then fail inside their own catch
        // blocks and only log.
        try {
            dbConnect = ((HomeActivity) thisActivity).dbConnect;
        } catch (Exception e) {

        }


        // Bar colors are set only from API 23 (M) upward: a white status bar and a translucent
        // black navigation bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }

    /**
     * Hides the activity's bottom bar while this screen is in front; onPause shows it again.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        // Cancelling only sets flags. Each task reads its flag at fixed points before its query or
        // HTTP call, so a request already sent still runs to the end and applies its result.
        if (getDevicesCleanUpTask != null)
            getDevicesCleanUpTask.setCancel(true);
        if (getDevicesCleanUpOfflineTask != null)
            getDevicesCleanUpOfflineTask.setCancel(true);
        if (updateDevicesCleanUpTask != null)
            updateDevicesCleanUpTask.setCancel(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void init(View view) {

        // Each view gets its own OnClick instance; all of them share the switch on view ID in
        // OnClick.
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        imgEnableGuest.setOnClickListener(new OnClick());
        lblGuestCleanNow.setOnClickListener(new OnClick());
        imgEnableUnmanaged.setOnClickListener(new OnClick());
        lblUnManagedCleanNow.setOnClickListener(new OnClick());
        imgEnableOfflineRepeater.setOnClickListener(new OnClick());
        lblOfflineRepCleanNow.setOnClickListener(new OnClick());

        // The root must be focusable and hold focus to receive the key events handled next.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v12, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of back is consumed, and it is routed through the back
                // arrow so the hardware key gets the same unsaved-change check. The matching
                // ACTION_UP falls through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                } else
                    return false;
            }
        });

        // Without an "oldInstance" argument the screen loads from cache and then, if online, from
        // the server. With that argument, or with no arguments at all, only the cache is read.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            // A single-thread executor runs tasks one at a time in submission order. The cached
            // data is therefore applied first, and the network data then overrides it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            getDevicesCleanUpOfflineTask = new GetDevicesCleanUpOfflineTask();
            executor.submit(getDevicesCleanUpOfflineTask);

            if (Utilities.haveInternet(thisActivity)) {
                getDevicesCleanUpTask = new GetDevicesCleanUpTask();
                executor.submit(getDevicesCleanUpTask);
            }
            // shutdown only refuses new submissions; both queued tasks still finish.
            executor.shutdown();
        } else {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            getDevicesCleanUpOfflineTask = new GetDevicesCleanUpOfflineTask();
            executor.submit(getDevicesCleanUpOfflineTask);
            executor.shutdown();
        }
    }

    /**
     * Reads the cached GET response for this device and feeds it to processGetDevicesCleanUpJson
     * with isOffline true, so parse failures are only logged and never alert.
     */
    class GetDevicesCleanUpOfflineTask implements Runnable {

        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;

        private void setCancel(boolean status) {
            cancelTask = status;
        }

        @Override
        public void run() {

            try {
                Utilities.logI("Device cleanup : GET offline task : Loading data offline");
                // The full request URL, including the device ID, is the cache key in
                // tbl_OfflineCache, so entries for different devices don't collide. The same
                // string is built in every task that touches the cache.
                String url_cleanUpSchedule = "" + thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.cleanup_schedule) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The read runs inside a transaction that is marked successful and ended before
                // the cursor is read below.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url_cleanUpSchedule});

                    // A cancel seen after the query closes the cursor and skips all screen
                    // updates.
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is read; with no row, nothing on screen changes.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    processGetDevicesCleanUpJson(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                Utilities.logErrors("Device cleanup : GET offline task : API get catch : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Fetches the schedule from the server, applies it to the screen and, on an ok status, stores
     * the raw response as the new cache entry for the offline task.
     */
    class GetDevicesCleanUpTask implements Runnable {

        String strResponse = "", status = "", message = "";

        boolean cancelTask = false;

        private void setCancel(boolean status) {
            cancelTask = status;
        }

        @Override
        public void run() {

            try {
                String url_cleanUpSchedule = "" + thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.cleanup_schedule) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                // These are the same three headers the PUT task sends: form content type, the
                // stored token as Authorization, and the app version.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                String versionName = Utilities.getAppVersion(thisActivity);
                headers.add(new FormDataModel("app_version", versionName));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // All three timeouts are set to 15, in OkHttpHelper's units.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url_cleanUpSchedule);
                helper.setHeaders(headers);
                helper.setParameters(params);
                helper.setMethod("get");

                // This is the last cancel check; once execute starts, the request runs to
                // completion.
                if (cancelTask)
                    return;

                strResponse = helper.execute();

                // Parsing here makes a non-JSON body throw into the catch, which shows the
                // request-timed-out alert.
                JSONObject responseObject = new JSONObject(strResponse);

                // The response is applied before its status is checked here;
                // processGetDevicesCleanUpJson itself ignores bodies whose status is not ok.
                processGetDevicesCleanUpJson(strResponse, false);

                if (responseObject.has("status")) {
                    status = responseObject.getString("status");

                    if (responseObject.has("message"))
                        message = responseObject.getString("message");

                    Utilities.logI("Device cleanup : GET API response status : " + status + " message : " + message);

                    // This test is case-sensitive, unlike the one in processGetDevicesCleanUpJson,
                    // so only a lowercase "ok" replaces the cache.
                    if (status.equals ("ok")) {

                        // Save response offline
                        ContentValues insertCachedVal = new ContentValues();
                        insertCachedVal.put("unique_id", url_cleanUpSchedule);
                        insertCachedVal.put("data", strResponse);
                        insertCachedVal.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // CONFLICT_REPLACE removes any row that clashes on a unique
                                // constraint before inserting, so a repeat fetch overwrites the
                                // entry instead of failing.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertCachedVal, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            // A failed cache write is only printed; the screen already shows the
                            // fresh data.
                            e.printStackTrace();
                        }
                    } else {
                        // On a non-ok status, the server message goes through
                        // checkForTokenInvalidMsg before it is shown.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {

                    // A JSON body without a status is only logged; the user sees nothing.
                    Utilities.logErrors("Device cleanup : GET API update failed. Please try again");
                }
            } catch (Exception e) {
                e.printStackTrace();

                Utilities.logErrors("Device cleanup : GET API get catch : " + e.getLocalizedMessage());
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
     * PUTs all switch states plus any pending clean-now flag. strCleanNowClicked is "guest",
     * "unmanaged" or "offline_repeaters" for a clean-now, or empty for a plain save, and it picks
     * the dialog shown after success.
     */
    class UpdateDevicesCleanUpTask implements Runnable {

        String strResponse = "", status = "", message = "";
        boolean cancelTask = false, isEnable = false, isUnManagedEnable = false, isOfflineRepeatersEnable = false;
        String strCleanNowClicked = "";

        public UpdateDevicesCleanUpTask(boolean isEnable, boolean isUnManagedEnable, boolean isOfflineRepeatersEnable) {
            this.isEnable = isEnable;
            this.isUnManagedEnable = isUnManagedEnable;
            this.isOfflineRepeatersEnable = isOfflineRepeatersEnable;
        }

        public UpdateDevicesCleanUpTask(boolean isEnable, boolean isUnManagedEnable, boolean isOfflineRepeatersEnable, String strCleanNowClicked) {
            this.isEnable = isEnable;
            this.isUnManagedEnable = isUnManagedEnable;
            this.isOfflineRepeatersEnable = isOfflineRepeatersEnable;
            this.strCleanNowClicked = strCleanNowClicked;
        }

        private void setCancel(boolean status) {
            cancelTask = status;
        }

        @Override
        public void run() {

            try {
                String url_cleanUpSchedule = "" + thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.cleanup_schedule) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();
                // The cleanup time is derived from the switch: off sends 0 and on sends 30. For
                // example, guest on and unmanaged off give cleanup_time 30, enabled true,
                // um_cleanup_time 0 and um_enabled false.
                if (!isEnable)
                    params.add(new FormDataModel("cleanup_time", 0));
                else
                    params.add(new FormDataModel("cleanup_time", 30));
                params.add(new FormDataModel("enabled", isEnable));
                // The clean_now values come from the shared fields, not the constructor, so they
                // reflect what aprocCleanNowSaveChanges set before queuing this task.
                params.add(new FormDataModel("clean_now", isGuestCleanNowChanged));
                if (!isUnManagedEnable)
                    params.add(new FormDataModel("um_cleanup_time", 0));
                else
                    params.add(new FormDataModel("um_cleanup_time", 30));
                params.add(new FormDataModel("um_enabled", isUnManagedEnable));
                params.add(new FormDataModel("um_clean_now", isUnManagedCleanNowChanged));
                // Repeater fields go out only after an earlier response has shown the server
                // reports repeaters.
                if (offlineRepeaterOptionIsEnable) {
                    if (!isOfflineRepeatersEnable)
                        params.add(new FormDataModel("repeater_cleanup_time", 0));
                    else
                        params.add(new FormDataModel("repeater_cleanup_time", 30));
                    params.add(new FormDataModel("repeater_enabled", isOfflineRepeatersEnable));
                    params.add(new FormDataModel("repeater_clean_now", isOfflineRepCleanNowChanged));
                }

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                String versionName = Utilities.getAppVersion(thisActivity);
                headers.add(new FormDataModel("app_version", versionName));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url_cleanUpSchedule);
                helper.setHeaders(headers);
                helper.setParameters(params);
                // Sets MultipartBody.FORM, the multipart/form-data media type, as the body type of
                // this put.
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");

                if (cancelTask)
                    return;

                strResponse = helper.execute();

                JSONObject responseObject = new JSONObject(strResponse);

                // The PUT response redraws untouched switches and refreshes cleanup times before
                // the status is checked; processUpdateDevicesCleanUpDataJson ignores non-ok
                // bodies.
                processUpdateDevicesCleanUpDataJson(strResponse, false);

                if (responseObject.has("status")) {
                    status = responseObject.getString("status");

                    if (responseObject.has("message"))
                        message = responseObject.getString("message");

                    // The server message is replaced by the local success text, which is what the
                    // clean-now dialog shows.
                    if (status.equalsIgnoreCase("ok")) {
                        message = thisActivity.getResources().getString(R.string.cleanup_successfully);

                        // For a clean-now, the pending flag for that category is cleared,
                        // valueChanged is reset and Save is greyed out. A plain save leaves these
                        // alone and shows the saved dialog instead, whose actions both leave the
                        // screen.
                        if (!TextUtils.isEmpty(strCleanNowClicked)) {
                            if (strCleanNowClicked.equalsIgnoreCase("guest")) {
                                isGuestCleanNowChanged = false;
                                valueChanged = false;
                                disableSaveButton();
                            } else if (strCleanNowClicked.equalsIgnoreCase("unmanaged")) {
                                isUnManagedCleanNowChanged = false;
                                valueChanged = false;
                                disableSaveButton();
                            } else if (strCleanNowClicked.equalsIgnoreCase("offline_repeaters")) {
                                isOfflineRepCleanNowChanged = false;
                                valueChanged = false;
                                disableSaveButton();
                            }
                            showCleanNowMessage(message);
                        } else {
                            showSaveMessage();
                        }

                        // After success the cache is patched on a separate executor. The flag
                        // resets above happen before the submit, so the patch sees them.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new UpdateDeviceCleanupData(isEnable, isUnManagedEnable, isOfflineRepeatersEnable, strCleanNowClicked));
                        executor.shutdown();

                    } else {
                        // On a server rejection, the alert shows the server's message if there is
                        // one, otherwise the timed-out text.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(message))
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                else
                                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        });
                    }
                    // This is logged after the dialog is posted; on ok, message has already been
                    // swapped for the success text.
                    Utilities.logI("Update devices cleanup data : API response status : " + status + " message : " + message);
                } else {

                    // A body without a status gets the same alert choice and no cache patch.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(message))
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            else
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {

                // Any exception, including an unparsable body, ends in the timed-out alert.
                Utilities.logErrors("Update devices cleanup data : get catch : " + e.getLocalizedMessage());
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
     * Rewrites the cached GET response so that a later cache-only load shows the saved values
     * without a new request. Only keys already present in the cached data object are overwritten.
     * The exception is a cleaned category's count, which is always written.
     */
    public class UpdateDeviceCleanupData implements Runnable {

        String strResponse = "";
        boolean isEnable = false, isUnManagedEnable = false, isOfflineRepeatersEnable = false;
        int inputValue = 0;
        String strCleanNowClicked = "";

        public UpdateDeviceCleanupData(boolean isEnable, boolean isUnManagedEnable, boolean isOfflineRepeatersEnable, String strCleanNowClicked) {

            this.isEnable = isEnable;
            this.isUnManagedEnable = isUnManagedEnable;
            this.isOfflineRepeatersEnable = isOfflineRepeatersEnable;
            this.strCleanNowClicked = strCleanNowClicked;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("updateDeviceCleanUpIntoDb : Loading data offline");
                Cursor deviceListCursor;
                String url_cleanUpSchedule = "" + thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.cleanup_schedule) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The cache row is read the same way as in GetDevicesCleanUpOfflineTask. With no
                // row there is nothing to patch, and only a log line results.
                dbConnect.getWritableDatabase().beginTransaction();
                try {

                    deviceListCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url_cleanUpSchedule});

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (deviceListCursor.getCount() > 0) {
                    deviceListCursor.moveToNext();
                    strResponse = deviceListCursor.getString(deviceListCursor.getColumnIndex("data"));
                    try {
                        JSONObject jsons = new JSONObject(strResponse);

                        // The cached body must itself have status "ok" and a data object;
                        // otherwise it is left as it is.
                        if (jsons.has("status")) {
                            if (jsons.getString("status").equals("ok")) {
                                if (jsons.has("data")) {

                                    JSONObject jsonData = jsons.getJSONObject("data");

                                    Utilities.logD("updateDeviceCleanUpIntoDb : Update devices cleanup data ");

                                    if (jsonData.has("enabled")) {
                                        jsonData.put("enabled", isEnable);
                                        Utilities.logE("enabled " + isEnable);
                                    }

                                    // Cleanup times come from the fields that
                                    // processUpdateDevicesCleanUpDataJson just refreshed from the
                                    // PUT response, not from the 0/30 values that were sent.
                                    if (jsonData.has("cleanup_time")) {
                                        jsonData.put("cleanup_time", guest_cleanUpTime);
                                        Utilities.logE("cleanup_time " + guest_cleanUpTime);
                                    }

                                    // clean_now values are the current flags. For the clicked
                                    // category, that flag was cleared before this task was
                                    // submitted, so the cache stores false for it.
                                    if (jsonData.has("clean_now")) {
                                        jsonData.put("clean_now", isGuestCleanNowChanged);
                                        Utilities.logE("clean_now " + isGuestCleanNowChanged);
                                    }

                                    if (jsonData.has("um_enabled")) {
                                        jsonData.put("um_enabled", isUnManagedEnable);
                                        Utilities.logE("um_enabled " + isUnManagedEnable);
                                    }

                                    if (jsonData.has("um_cleanup_time")) {
                                        jsonData.put("um_cleanup_time", unmanaged_cleanUpTime);
                                        Utilities.logE("um_cleanup_time " + unmanaged_cleanUpTime);
                                    }

                                    if (jsonData.has("um_clean_now")) {
                                        jsonData.put("um_clean_now", isUnManagedCleanNowChanged);
                                        Utilities.logE("um_clean_now " + isUnManagedCleanNowChanged);
                                    }

                                    if (jsonData.has("repeater_enabled")) {
                                        jsonData.put("repeater_enabled", isOfflineRepeatersEnable);
                                        Utilities.logE("repeater_enabled " + isOfflineRepeatersEnable);
                                    }

                                    if (jsonData.has("repeater_cleanup_time")) {
                                        jsonData.put("repeater_cleanup_time", offline_repeaters_cleanUpTime);
                                        Utilities.logE("repeater_cleanup_time " + offline_repeaters_cleanUpTime);
                                    }

                                    if (jsonData.has("repeater_clean_now")) {
                                        jsonData.put("repeater_clean_now", isOfflineRepCleanNowChanged);
                                        Utilities.logE("repeater_clean_now " + isOfflineRepCleanNowChanged);
                                    }

                                    // A successful clean-now zeroes the category's count in both
                                    // the cache and the field. The next tap on that clean-now
                                    // button then reports nothing to clean until a later GET
                                    // brings a new count.
                                    if (!TextUtils.isEmpty(strCleanNowClicked)) {
                                        if (strCleanNowClicked.equalsIgnoreCase("guest")) {
                                            jsonData.put("guest_managed_count", 0);
                                            guest_managed_count = 0;
                                            Utilities.logE("guest_managed_count 0");
                                        } else if (strCleanNowClicked.equalsIgnoreCase("unmanaged")) {
                                            jsonData.put("unmanged_count", 0);
                                            unmanged_count = 0;
                                            Utilities.logE("unmanged_count 0");
                                        } else if (strCleanNowClicked.equalsIgnoreCase("offline_repeaters")) {
                                            jsonData.put("offlineRepeater_count", 0);
                                            offlineRepeater_count = 0;
                                            Utilities.logE("offlineRepeater_count 0");
                                        }
                                    }

                                    // Save response offline
                                    ContentValues insertCachedVal = new ContentValues();
                                    insertCachedVal.put("unique_id", url_cleanUpSchedule);
                                    // The whole outer object, with its data object changed in
                                    // place, is stored as text.
                                    insertCachedVal.put("data", "" + jsons);
                                    insertCachedVal.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        try {
                                            // Written back the same way as in
                                            // GetDevicesCleanUpTask; a failure is only printed.
                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, insertCachedVal, SQLiteDatabase.CONFLICT_REPLACE);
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

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utilities.logE("updateDeviceCleanUpIntoDb cursor count not greater then zero");
                }
                deviceListCursor.close();


            } catch (Exception e) {
                Utilities.logE("updateDeviceCleanUpIntoDb " + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Posts to the UI thread because executor tasks call it as well as click handlers. The tag set
     * here is the value every save and change check reads.
     */
    void switchOnGuestCleanStatus(final boolean isEnable) {

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isEnable) {
                    imgEnableGuest.setImageResource(R.drawable.on);
                    imgEnableGuest.setTag("on");
                } else {
                    imgEnableGuest.setImageResource(R.drawable.off);
                    imgEnableGuest.setTag("off");
                }
            }
        });
    }

    /**
     * Same as switchOnGuestCleanStatus, for the unmanaged switch.
     */
    void switchOnUnManagedCleanStatus(final boolean isEnable) {

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isEnable) {
                    imgEnableUnmanaged.setImageResource(R.drawable.on);
                    imgEnableUnmanaged.setTag("on");
                } else {
                    imgEnableUnmanaged.setImageResource(R.drawable.off);
                    imgEnableUnmanaged.setTag("off");
                }
            }
        });
    }

    /**
     * Same as switchOnGuestCleanStatus, for the offline-repeaters switch.
     */
    void switchOnOfflineRepCleanStatus(final boolean isEnable) {

        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isEnable) {
                    imgEnableOfflineRepeater.setImageResource(R.drawable.on);
                    imgEnableOfflineRepeater.setTag("on");
                } else {
                    imgEnableOfflineRepeater.setImageResource(R.drawable.off);
                    imgEnableOfflineRepeater.setTag("off");
                }
            }
        });
    }


    /**
     * Touches the view directly, so it must run on the UI thread, as it does from the click
     * handler.
     */
    void enableSaveButton() {
        valueChanged = true;
        lblSave.setEnabled(true);
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Posted to the UI thread because UpdateDevicesCleanUpTask calls it from a worker; that
     * caller, not this method, resets valueChanged.
     */
    void disableSaveButton() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblSave.setEnabled(false);
                lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
            }
        });
    }

    /**
     * Leaves at once when every switch still matches its baseline; otherwise it asks whether to
     * save, where yes sends the PUT and no just pops the back stack. The repeater switch counts
     * only when offlineRepeaterOptionIsEnable is set. Example: a guest baseline of "on" with the
     * tag now "off" asks, while matching tags with the repeater option off leave.
     */
    private void validateInputsOnClickBack() {

        if (str_guestDevicesCleanStatus.equals(imgEnableGuest.getTag().toString().trim()) &&
                str_unManagedDevicesCleanStatus.equals(imgEnableUnmanaged.getTag().toString())) {

            if (!offlineRepeaterOptionIsEnable)
                thisActivity.getFragmentManager().popBackStack();
            else if (str_offlineRepDevicesCleanStatus.equals(imgEnableOfflineRepeater.getTag().toString()))
                thisActivity.getFragmentManager().popBackStack();
            else {
                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                        thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
            }
        } else {
            new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
        }
    }

    // yes action
    public Runnable aprocSaveChanges() {
        // Reads the current tags into booleans and runs a plain save. The screen stays until the
        // success dialog closes it.
        Runnable run = new Runnable() {
            @Override
            public void run() {

                boolean isGuestEnable = false, isUnManagedEnable = false, isOfflineRepeatersEnable = false;

                if (imgEnableGuest.getTag().toString().equals("on"))
                    isGuestEnable = true;
                else
                    isGuestEnable = false;

                if (imgEnableUnmanaged.getTag().toString().equals("on"))
                    isUnManagedEnable = true;
                else
                    isUnManagedEnable = false;

                if (imgEnableOfflineRepeater.getTag().toString().equals("on"))
                    isOfflineRepeatersEnable = true;
                else
                    isOfflineRepeatersEnable = false;

                devicesCleanupAPI(isGuestEnable, isUnManagedEnable, isOfflineRepeatersEnable);
            }
        };
        return run;
    }

    /**
     * Builds the yes-handler for a clean-now prompt; type is "guest", "unmanaged" or
     * "offline_repeaters", and any other value sets no flag.
     */
    public Runnable aprocCleanNowSaveChanges(final String type) {
        Runnable run = new Runnable() {
            @Override
            public void run() {

                boolean isGuestEnable = false, isUnManagedEnable = false, isOfflineRepeatersEnable = false;

                if (imgEnableGuest.getTag().toString().equals("on"))
                    isGuestEnable = true;
                else
                    isGuestEnable = false;

                if (imgEnableUnmanaged.getTag().toString().equals("on"))
                    isUnManagedEnable = true;
                else
                    isUnManagedEnable = false;

                if (imgEnableOfflineRepeater.getTag().toString().equals("on"))
                    isOfflineRepeatersEnable = true;
                else
                    isOfflineRepeatersEnable = false;

                // valueChanged and the category's pending flag are set before the PUT so that
                // UpdateDevicesCleanUpTask sends clean_now true for that category only.
                valueChanged = true;

                if (type.equalsIgnoreCase("guest"))
                    isGuestCleanNowChanged = true;
                else if (type.equalsIgnoreCase("unmanaged"))
                    isUnManagedCleanNowChanged = true;
                else if (type.equalsIgnoreCase("offline_repeaters"))
                    isOfflineRepCleanNowChanged = true;

                // Loading, PUT and cleanup run one after another on this single-thread executor,
                // so the loader closes only after the request finishes, whatever its outcome.
                ExecutorService ex = Executors.newSingleThreadExecutor();
                ex.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.cleaning_devices));
                    }
                });

                updateDevicesCleanUpTask = new UpdateDevicesCleanUpTask(isGuestEnable, isUnManagedEnable, isOfflineRepeatersEnable, type);
                ex.submit(updateDevicesCleanUpTask);


                // Clears the pending flag even when the PUT failed, so a failed clean-now is not
                // resent by a later plain save.
                ex.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        if (type.equalsIgnoreCase("guest"))
                            isGuestCleanNowChanged = false;
                        else if (type.equalsIgnoreCase("unmanaged"))
                            isUnManagedCleanNowChanged = false;
                        else if (type.equalsIgnoreCase("offline_repeaters"))
                            isOfflineRepCleanNowChanged = false;
                    }
                });
                ex.shutdown();
            }
        };
        return run;
    }

    // no action
    public Runnable noSaveChanges() {
        // Does nothing; it is used where a dialog button should just close the dialog.
        Runnable run = new Runnable() {
            @Override
            public void run() {

            }
        };
        return run;
    }

    // ok action
    public Runnable aprocOkSaveChanges() {
        // Leaves the screen; it is used as OK on the saved dialog.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return run;
    }

    // back action
    public Runnable bprocSaveChanges() {
        // Leaves the screen without saving. It is the "no" action of the save prompt and also the
        // second action of the saved dialog.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return run;
    }

    private void saveDevicesCleanUp() {

        boolean isGuestEnable = false, isUnManagedEnable = false, isOfflineRepeatersEnable = false;

        if (imgEnableGuest.getTag().toString().equals("on"))
            isGuestEnable = true;
        else
            isGuestEnable = false;

        if (imgEnableUnmanaged.getTag().toString().equals("on"))
            isUnManagedEnable = true;
        else
            isUnManagedEnable = false;

        if (imgEnableOfflineRepeater.getTag().toString().equals("on"))
            isOfflineRepeatersEnable = true;
        else
            isOfflineRepeatersEnable = false;

        // Same comparison as validateInputsOnClickBack, but with no change it shows a no-changes
        // alert instead of leaving.
        if (str_guestDevicesCleanStatus.equals(imgEnableGuest.getTag().toString().trim()) &&
                str_unManagedDevicesCleanStatus.equals(imgEnableUnmanaged.getTag().toString())) {

            if (!offlineRepeaterOptionIsEnable)
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
            else if (str_offlineRepDevicesCleanStatus.equals(imgEnableOfflineRepeater.getTag().toString()))
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
            else {
                devicesCleanupAPI(isGuestEnable, isUnManagedEnable, isOfflineRepeatersEnable);
            }
        } else {
            devicesCleanupAPI(isGuestEnable, isUnManagedEnable, isOfflineRepeatersEnable);
        }
    }

    /**
     * Queues the loader, the plain-save PUT and the loader end on one single-thread executor so
     * that they run in order. The task is kept in the field so onPause can cancel it before its
     * request starts.
     */
    private void devicesCleanupAPI(boolean isGuestEnable, boolean isUnManagedEnable, boolean isOfflineRepeatersEnable) {

        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
            }
        });

        updateDevicesCleanUpTask = new UpdateDevicesCleanUpTask(isGuestEnable, isUnManagedEnable, isOfflineRepeatersEnable);
        ex.submit(updateDevicesCleanUpTask);

        ex.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        ex.shutdown();
    }

    /**
     * Applies a GET body from either the cache or the network. Each switch's baseline and view are
     * updated only while the user has not touched that switch, so a late network reply cannot undo
     * an edit. isOffline only decides whether a parse failure shows the timed-out alert.
     */
    void processGetDevicesCleanUpJson(String strResponse, boolean isOffline) {

        try {

            String responseStatus = "";
            JSONObject responseObject = new JSONObject(strResponse);

            if (responseObject.has("status"))
                responseStatus = responseObject.getString("status");

            Utilities.logI("Get devices cleanup : Loading to get devices cleanup data status : " + responseStatus + "  isOffline : " + isOffline);
            if (responseStatus.equalsIgnoreCase("ok")) {

                // An ok status without data changes nothing, including the visibility of the
                // repeater section.
                if (!responseObject.has("data"))
                    return;

                final JSONObject dataObject = responseObject.getJSONObject("data");
                if (dataObject != null) {

                    // Get guest enable status
                    Utilities.logD("Get devices cleanup : Loading to get devices cleanup data updating on UI ");
                    if (dataObject.has("enabled")) {
                        boolean isEnable = dataObject.getBoolean("enabled");
                        if (!isGuestCleanButtonChanged) {
                            if (!isEnable) {
                                str_guestDevicesCleanStatus = "off";
                                switchOnGuestCleanStatus(false);
                            } else {
                                str_guestDevicesCleanStatus = "on";
                                switchOnGuestCleanStatus(true);
                            }
                        }
                    }

                    // Get Guest CleanUpTime
                    if (dataObject.has("cleanup_time")) {
                        guest_cleanUpTime = dataObject.getInt("cleanup_time");
                        str_GuestCleanUpTimeStatus = guest_cleanUpTime;
                    }

                    // Get guest clean Now
                    if (dataObject.has("clean_now")) {
                        isGuestCleanNow = dataObject.getBoolean("clean_now");
                        if (!isGuestCleanNowChanged)
                            str_guestCleanNowStatus = isGuestCleanNow + "";
                    }

                    // Get UnManaged enable status
                    if (dataObject.has("um_enabled")) {
                        boolean isUnManagedEnable = dataObject.getBoolean("um_enabled");
                        if (!isUnManagedCleanButtonChanged) {
                            if (!isUnManagedEnable) {
                                str_unManagedDevicesCleanStatus = "off";
                                switchOnUnManagedCleanStatus(false);
                            } else {
                                str_unManagedDevicesCleanStatus = "on";
                                switchOnUnManagedCleanStatus(true);
                            }
                        }
                    }

                    // Get UnManaged CleanUpTime
                    if (dataObject.has("um_cleanup_time")) {
                        unmanaged_cleanUpTime = dataObject.getInt("um_cleanup_time");
                        str_UnManagedCleanUpTimeTimeStatus = unmanaged_cleanUpTime;
                    }

                    // Get UnManaged clean Now
                    if (dataObject.has("um_clean_now")) {
                        isUnManagedCleanNow = dataObject.getBoolean("um_clean_now");
                        if (!isUnManagedCleanNowChanged)
                            str_unManagedCleanNowStatus = isUnManagedCleanNow + "";
                    }

                    // Get offline Repeaters enable status
                    if (dataObject.has("repeater_enabled")) {
                        // Seeing this key adds the repeater fields to PUTs and the repeater switch
                        // to the change checks.
                        offlineRepeaterOptionIsEnable = true;
                        boolean isEnable = dataObject.getBoolean("repeater_enabled");
                        if (!isOfflineRepCleanButtonChanged) {
                            if (!isEnable) {
                                str_offlineRepDevicesCleanStatus = "off";
                                switchOnOfflineRepCleanStatus(false);
                            } else {
                                str_offlineRepDevicesCleanStatus = "on";
                                switchOnOfflineRepCleanStatus(true);
                            }
                        }
                    }

                    // Get offline Repeaters CleanUpTime
                    if (dataObject.has("repeater_cleanup_time")) {
                        offline_repeaters_cleanUpTime = dataObject.getInt("repeater_cleanup_time");
                        str_OfflineRepeaterCleanUpTimeTimeStatus = offline_repeaters_cleanUpTime;
                    }

                    // Get offline Repeaters clean Now
                    if (dataObject.has("repeater_clean_now")) {
                        isOfflineRepeatersCleanNow = dataObject.getBoolean("repeater_clean_now");
                        if (!isOfflineRepCleanNowChanged)
                            str_offlineRepeatersCleanNowStatus = isOfflineRepeatersCleanNow + "";
                    }

                    // Get guest count
                    if (dataObject.has("guest_managed_count")) {
                        guest_managed_count = dataObject.getInt("guest_managed_count");
                    }

                    // Get UnManaged count
                    if (dataObject.has("unmanged_count")) {
                        unmanged_count = dataObject.getInt("unmanged_count");
                    }

                    // Get offline Repeaters count
                    if (dataObject.has("offlineRepeater_count")) {
                        offlineRepeaterOptionIsEnable = true;
                        offlineRepeater_count = dataObject.getInt("offlineRepeater_count");
                    }

                    Utilities.logI("DevicesCleanupFragment - guest_managed_count " + guest_managed_count + "  unmanged_count " + unmanged_count + " offlineRepeater_count " + offlineRepeater_count);

                    // Visibility follows only the count. Once any response has set it, later
                    // responses without that key keep the section shown.
                    if (offlineRepeater_count == -1)
                        showOfflineRepeatersOption(false);
                    else
                        showOfflineRepeatersOption(true);
                }
            } else {
                Utilities.logErrors("Get devices cleanup : trying to get a devices cleanup data : " + responseObject);
            }
        } catch (Exception e) {
            Utilities.logErrors("Get devices cleanup : get catch : " + e.getLocalizedMessage());

            // Errors from cached data stay silent; only network data can raise the alert.
            if (!isOffline)
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
        }
    }

    /**
     * Posted to the UI thread because its callers run on executor threads; GONE also removes the
     * section's space from the layout.
     */
    private void showOfflineRepeatersOption(final boolean isShow) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isShow)
                    llOfflineRepeatersOption.setVisibility(View.VISIBLE);
                else
                    llOfflineRepeatersOption.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Success dialog for a plain save. Its only labelled button is OK, and both of its actions pop
     * the back stack.
     */
    private void showSaveMessage() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.changes_saved_successfully),
                        thisActivity.getResources().getString(R.string.ok), "", aprocOkSaveChanges(), bprocSaveChanges());
            }
        });
    }

    /**
     * Clean-now result dialog; both of its actions do nothing, so the user stays on the screen.
     */
    private void showCleanNowMessage(final String strMessage) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogHandler().Confirm(thisActivity, "", strMessage,
                        thisActivity.getResources().getString(R.string.ok), "", noSaveChanges(), noSaveChanges());
            }
        });
    }

    /**
     * Applies a PUT response by redrawing switches the user has not touched and refreshing the
     * cleanup times. Unlike the GET path, it leaves baselines, clean-now values, counts and
     * repeater visibility alone. isOffline only appears in the log.
     */
    void processUpdateDevicesCleanUpDataJson(String strResponse, boolean isOffline) {

        try {

            String responseStatus = "";
            JSONObject responseObject = new JSONObject(strResponse);

            if (responseObject.has("status"))
                responseStatus = responseObject.getString("status");

            Utilities.logI("Update devices cleanup data : Loading to update devices cleanup data status : " + responseStatus + "  isOffline : " + isOffline);
            if (responseStatus.equalsIgnoreCase("ok")) {

                if (!responseObject.has("data"))
                    return;

                final JSONObject dataObject = responseObject.getJSONObject("data");
                if (dataObject != null) {

                    Utilities.logD("Update devices cleanup data : Loading to update devices cleanup data updating on UI ");

                    if (dataObject.has("enabled")) {
                        boolean isEnable = dataObject.getBoolean("enabled");
                        if (!isGuestCleanButtonChanged)
                            switchOnGuestCleanStatus(isEnable);
                    }

                    if (dataObject.has("cleanup_time")) {
                        guest_cleanUpTime = dataObject.getInt("cleanup_time");
                    }

                    if (dataObject.has("um_enabled")) {
                        boolean isUnManagedEnable = dataObject.getBoolean("um_enabled");
                        if (!isUnManagedCleanButtonChanged)
                            switchOnUnManagedCleanStatus(isUnManagedEnable);
                    }

                    if (dataObject.has("um_cleanup_time")) {
                        unmanaged_cleanUpTime = dataObject.getInt("um_cleanup_time");
                    }

                    if (dataObject.has("repeater_enabled")) {
                        boolean isEnable = dataObject.getBoolean("repeater_enabled");
                        if (!isOfflineRepCleanButtonChanged)
                            switchOnOfflineRepCleanStatus(isEnable);
                    }

                    if (dataObject.has("repeater_cleanup_time")) {
                        offline_repeaters_cleanUpTime = dataObject.getInt("repeater_cleanup_time");
                    }
                }
            } else {
                Utilities.logErrors("Update devices cleanup data : trying to update a devices cleanup data : " + responseObject);
            }
        } catch (Exception e) {
            Utilities.logErrors("Update devices cleanup data : get catch : " + e.getLocalizedMessage());
        }
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.frmBackArrow:

                    // Back asks about saving only after some edit has set valueChanged.
                    if (valueChanged)
                        validateInputsOnClickBack();
                    else
                        thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblSave:

                    Utilities.logI("Device clean up : click on save option ");
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Save needs a connection; without one the alert appears even when nothing
                    // changed.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }

                    // With valueChanged false the tap does nothing, matching the greyed-out
                    // button.
                    if (valueChanged)
                        saveDevicesCleanUp();
                    break;
                case R.id.imgEnableGuest:

                    Utilities.logI("Device clean up : click on guest switch option ");
                    // Marks the switch as user-owned so incoming responses stop redrawing it, then
                    // flips it: a tag of "on" becomes off, and anything else becomes on.
                    isGuestCleanButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgEnableGuest.getTag().toString().equals("on"))
                        switchOnGuestCleanStatus(false);
                    else
                        switchOnGuestCleanStatus(true);
                    break;
                case R.id.imgEnableUnmanaged:

                    Utilities.logI("Device clean up : click on unamanaged switch option ");
                    isUnManagedCleanButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgEnableUnmanaged.getTag().toString().equals("on"))
                        switchOnUnManagedCleanStatus(false);
                    else
                        switchOnUnManagedCleanStatus(true);
                    break;
                case R.id.imgEnableOfflineRepeater:

                    Utilities.logI("Device clean up : click on offline repeaters switch option ");
                    isOfflineRepCleanButtonChanged = true;
                    valueChanged = true;
                    enableSaveButton();
                    if (imgEnableOfflineRepeater.getTag().toString().equals("on"))
                        switchOnOfflineRepCleanStatus(false);
                    else
                        switchOnOfflineRepCleanStatus(true);
                    break;
                case R.id.lblGuestCleanNow:

                    // Only a count of exactly 0 stops here; -1, meaning the count is not yet
                    // known, still opens the confirmation.
                    if (guest_managed_count == 0) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.nothing_to_clean_now));
                        return;
                    }

                    Utilities.logI("Device clean up : click on guest clean now option & guest_managed_count " + guest_managed_count);
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_msg_guest_clean_now),
                            thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocCleanNowSaveChanges("guest"), noSaveChanges());
                    break;
                case R.id.lblUnManagedCleanNow:

                    if (unmanged_count == 0) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.nothing_to_clean_now));
                        return;
                    }

                    Utilities.logI("Device clean up : click on unmanaged clean now option & unmanged_count " + unmanged_count);
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_msg_unmanaged_clean_now),
                            thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocCleanNowSaveChanges("unmanaged"), noSaveChanges());
                    break;
                case R.id.lblOfflineRepCleanNow:

                    if (offlineRepeater_count == 0) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.nothing_to_clean_now));
                        return;
                    }

                    Utilities.logI("Device clean up : click on offline repeaters clean now option & offlineRepeater_count " + offlineRepeater_count);
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_msg_offline_repeaters_clean_now),
                            thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocCleanNowSaveChanges("offline_repeaters"), noSaveChanges());
                    break;
            }
        }
    }
}
