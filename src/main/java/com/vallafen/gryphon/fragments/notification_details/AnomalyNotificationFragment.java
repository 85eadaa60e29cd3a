/*
 * Shows the details of one anomaly notification passed in the fragment arguments and lets the user
 * quarantine, monitor, ignore or delete the flagged device. init fills the labels from the
 * argument bean and the shared database, and fetches device details in the background when no
 * device type is stored yet. Each action button asks for confirmation, then a proc method queues a
 * loader, an AnomalyDetectionTask and the loader's end on one single-thread executor, so they run
 * in that order. On an "ok" server reply the task shows a success dialog that pops the back stack
 * and starts background jobs that rewrite the cached anomaly list and refresh related data. The
 * host activity must be HomeActivity, whose database connection and bottom bar the fragment uses.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.AnomalyNotificationBean;
import com.vallafen.gryphon.tasks.GetDeviceDetailsTask;
import com.vallafen.gryphon.tasks.UpdateNetworkSecurityWarningStateTask;
import com.vallafen.gryphon.tasks.UpdateNotificationListDataTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view field below is injected by ButterKnife.bind in onCreateView, so those fields are null
 * before that call; data, isCurrentStatus and numOfAnomalies are filled from the arguments Bundle
 * in init.
 */
public class AnomalyNotificationFragment extends Fragment {

    /**
     * Handle returned by the most recent ButterKnife.bind call for this fragment.
     */
    Unbinder unbinder;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * The four action labels each get their own OnClick instance, which dispatches on view id;
     * getSecurityWarningStatus hides the one that matches the current status.
     */
    @BindView(R.id.lblQuarantine)
    TextView lblQuarantine;

    @BindView(R.id.lblMonitor)
    TextView lblMonitor;

    @BindView(R.id.lblIgnore)
    TextView lblIgnore;

    @BindView(R.id.lblDelete)
    TextView lblDelete;
    /**
     * Made visible only when the "isCurrentStatus" argument is true; its text is set from
     * data.status near the end of init.
     */
    @BindView(R.id.lblCurrentStatus)
    TextView lblCurrentStatus;
    @BindView(R.id.lblName)
    TextView lblName;
    @BindView(R.id.lblMac)
    TextView lblMac;
    @BindView(R.id.lblIpAddress)
    TextView lblIpAddress;
    @BindView(R.id.lblAnomalyType)
    TextView lblAnomalyType;
    @BindView(R.id.ivDeviceType)
    ImageView ivDeviceType;

    /**
     * Connection taken from HomeActivity and shared with the background tasks started here; this
     * fragment never opens or closes it.
     */
    DatabaseConnection dbConnect;

    /**
     * Bean read from the "data" argument; if it is null, init leaves the labels as the layout
     * defines them.
     */
    AnomalyNotificationBean data;

    Activity thisActivity;
    Resources res;

    View rootView;

    /**
     * Wall-clock milliseconds at the last onCreateView call; stays 0 before the first one.
     */
    long fragment_enter_time = 0;
    /**
     * Taken from the "isCurrentStatus" argument; getBoolean gives false when the key is absent.
     */
    boolean isCurrentStatus = false;

    /**
     * Count supplied by the caller. When it is 1 and a delete succeeds, the OK handler pops two
     * back-stack entries instead of one; if the argument is missing it stays 0 and only a single
     * pop happens.
     */
    int numOfAnomalies = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because the background tasks and dialog callbacks need a Context and
        // runOnUiThread long after this method returns.
        thisActivity = this.getActivity();
        res = thisActivity.getResources();

        fragment_enter_time = System.currentTimeMillis();

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // The view tree is inflated once and kept, so when the fragment comes back from the back
        // stack the same views are reused and bind re-attaches the fields to them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_anomaly_detected, container, false);
        }

        //bind the variables
        unbinder = ButterKnife.bind(this, rootView);

        // On API 23 and later the host window draws its own bar backgrounds, which lets the status
        // and navigation bar colors set below take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // let the window draw the system bar backgrounds
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // Must run after ButterKnife.bind, because init sets listeners and text on the bound
        // views.
        init(rootView);

        return rootView;

    }

    private void init(View rootView) {
        frmBackArrow.setOnClickListener(new OnClick());

        // The root has to be focusable and focused, or the key listener set below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled: back triggers the same path as the on-screen arrow,
                // and returning true consumes the event so the activity's own back handling does
                // not run as well; the matching ACTION_UP falls through and returns false.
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

        lblQuarantine.setOnClickListener(new OnClick());
        lblMonitor.setOnClickListener(new OnClick());
        lblIgnore.setOnClickListener(new OnClick());
        lblDelete.setOnClickListener(new OnClick());

        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (AnomalyNotificationBean) getArguments().getSerializable("data");
            // The remaining arguments are read only when "data" is present, so without it the
            // current-status label keeps its layout visibility.
            isCurrentStatus = getArguments().getBoolean("isCurrentStatus");

            if (getArguments().containsKey("numOfAnomalies")) {
                numOfAnomalies = getArguments().getInt("numOfAnomalies");
            }


            if (isCurrentStatus) {
                lblCurrentStatus.setVisibility(View.VISIBLE);
            } else {
                lblCurrentStatus.setVisibility(View.GONE);
            }


            if (data != null) {
                try {
                    // Reads the stored device type for this MAC; an empty string means nothing is
                    // stored yet, which leads to the background fetch below.
                    String deviceType = Utilities.getDeviceType(thisActivity, dbConnect, data.mac);

                    if (deviceType.length() > 0) {
                        ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));

                        // Types "unknown" and "Others" hide the icon with INVISIBLE, so it still
                        // takes its space in the layout.
                        if (deviceType.equalsIgnoreCase("unknown") || deviceType.equalsIgnoreCase("Others")) {
                            ivDeviceType.setVisibility(View.INVISIBLE);
                        } else
                            ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    } else {

                        // A single-thread executor runs submitted tasks one after another in
                        // submission order: show the loader, let GetDeviceDetailsTask fetch and
                        // store the details, re-read the type and update the icon, then end the
                        // loader.
                        ExecutorService setExe = Executors.newSingleThreadExecutor();
                        setExe.submit(new Runnable() {
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                            }
                        });
                        setExe.submit(new GetDeviceDetailsTask(thisActivity, dbConnect, data.mac));
                        setExe.submit(new Runnable() {
                            public void run() {
                                // Posted to the UI thread because views may only be changed there;
                                // the type is read again because GetDeviceDetailsTask has just had
                                // the chance to store it.
                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        String deviceType = Utilities.getDeviceType(thisActivity, dbConnect, data.mac);

                                        if (deviceType.length() > 0) {
                                            if (deviceType.equalsIgnoreCase("unknown") || deviceType.equalsIgnoreCase("Others")) {
                                                ivDeviceType.setVisibility(View.INVISIBLE);
                                            } else
                                                ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                                        } else {
                                            // Still no type after the fetch, so the icon is hidden
                                            // rather than left with its layout image.
                                            ivDeviceType.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }
                        });

                        setExe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        // shutdown lets the queued tasks finish and then releases the worker
                        // thread; the executor accepts no further tasks.
                        setExe.shutdown();
                    }
                } catch (Exception e) {
                    // Any exception during the type lookup falls back to the image DeviceUtils
                    // gives for an empty type.
                    Utilities.logE("ivDeviceType   : " + e.getLocalizedMessage());
                    ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(""));
                }


                // Name is looked up by MAC; an empty or null result shows R.string.unknown
                // instead.
                String deviceName = Utilities.getDeviceName(thisActivity, data.mac);
                Utilities.logE("Anomaly deviceName : " + deviceName);
                if (!TextUtils.isEmpty(deviceName)) {
                    lblName.setText(deviceName);
                } else {
                    lblName.setText(thisActivity.getResources().getString(R.string.unknown));
                }


                // An empty MAC only blanks the label, which stays visible; a MAC "aa:bb" becomes
                // the R.string.mac_address text followed by ": aa:bb".
                if (TextUtils.isEmpty(data.mac) || data.mac == "") {
                    lblMac.setText("");
                } else {
                    lblMac.setText(thisActivity.getResources().getString(R.string.mac_address) + ": " + data.mac);
                }

                // Unlike the MAC and anomaly-type labels, an empty IP also removes its label from
                // the layout with GONE.
                if (TextUtils.isEmpty(data.ip_address) || data.ip_address == "") {
                    lblIpAddress.setText("");
                    lblIpAddress.setVisibility(View.GONE);
                } else {
                    lblIpAddress.setText(thisActivity.getResources().getString(R.string.ip_address) + ": " + data.ip_address);
                }

                if (TextUtils.isEmpty(data.anomaly_type) || data.anomaly_type == "") {
                    lblAnomalyType.setText("");
                } else {
                    lblAnomalyType.setText(thisActivity.getResources().getString(R.string.anomaly_type) + ": " + data.anomaly_type);
                }


                // Statuses -1 and 0 count as no status: the text is blanked and the action buttons
                // keep their layout visibility. Any other value goes through
                // getSecurityWarningStatus, which also changes the buttons; for example, 2 gives
                // R.string.current_status_is, a space and R.string.monitor, and hides lblMonitor.
                if (data.status == -1 || data.status == 0) {
                    lblCurrentStatus.setText("");
                } else {
                    String currentStatus = getSecurityWarningStatus(data.status);
                    lblCurrentStatus.setText(thisActivity.getResources().getString(R.string.current_status_is) + " " + currentStatus);
                }
            }
        }
    }

    /**
     * Hides the host's bottom bar on every resume, not only the first one.
     */
    @Override
    public void onResume() {

        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onPause() {

        // Writes "oldInstance" = true into the arguments Bundle, which outlives the view, so code
        // holding the same Bundle can tell that this fragment has already been shown.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Every action first hides the keyboard and checks connectivity; with a connection it opens a
     * Yes/No confirmation whose Yes runnable comes from the matching proc method, built at click
     * time with the current data, and whose No runnable is the empty cancelProc.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ExecutorService ex = Executors.newSingleThreadExecutor();

            DialogHandler dfr = new DialogHandler();

            switch (v.getId()) {

                case R.id.frmBackArrow:

                    // Leaves the detail screen; the back key is routed here too through
                    // performClick.
                    thisActivity.getFragmentManager().popBackStack();

                    break;

                case R.id.lblQuarantine:

                    Utilities.hideSoftKeyboard(thisActivity);

                    // First check for Internet before making a web-service call
                    if (Utilities.haveInternet(thisActivity)) {
                        // Quarantine sends approval_response 1 once confirmed.
                        dfr.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.psd_quarantine), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), quarantineProc(data), cancelProc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }

                    break;

                case R.id.lblMonitor:

                    Utilities.hideSoftKeyboard(thisActivity);

                    // First check for Internet before making a web-service call
                    if (Utilities.haveInternet(thisActivity)) {
                        dfr.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.psd_monitor), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), monitorProc(data), cancelProc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }

                    break;

                case R.id.lblIgnore:

                    Utilities.hideSoftKeyboard(thisActivity);

                    // First check for Internet before making a web-service call
                    if (Utilities.haveInternet(thisActivity)) {
                        dfr.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.psd_ignore), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), ignoreProc(data), cancelProc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }

                    break;

                case R.id.lblDelete:

                    Utilities.hideSoftKeyboard(thisActivity);

                    // First check for Internet before making a web-service call
                    if (Utilities.haveInternet(thisActivity)) {
                        dfr.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.psd_deleted), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), deleteProc(data), cancelProc());
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }

                    break;
            }
        }
    }

    /**
     * Returns the runnable the confirmation dialog runs on Yes; it queues the loader, the request
     * with approval_response 2 and the loader's end on one executor, so the loader closes only
     * after the request task has returned.
     */
    public Runnable monitorProc(final AnomalyNotificationBean data) {
        return new Runnable() {
            public void run() {


                ExecutorService setexe = Executors.newSingleThreadExecutor();
                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });

                // Code 2 means monitor; the same code is what AnomalyDetectionTask maps to its
                // success message and UpdateAnomalyStatusTask writes into the cache.
                setexe.submit(new AnomalyDetectionTask(data, 2));

                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                setexe.shutdown();

            }//run
        };
    }

    /**
     * Same three-step sequence as monitorProc, with approval_response 1.
     */
    public Runnable quarantineProc(final AnomalyNotificationBean data) {
        return new Runnable() {
            public void run() {

                ExecutorService setexe = Executors.newSingleThreadExecutor();
                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });

                setexe.submit(new AnomalyDetectionTask(data, 1));

                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                setexe.shutdown();
            }//run
        };
    }

    /**
     * Same three-step sequence, with approval_response 3.
     */
    public Runnable ignoreProc(final AnomalyNotificationBean data) {
        return new Runnable() {
            public void run() {

                ExecutorService setexe = Executors.newSingleThreadExecutor();
                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });

                setexe.submit(new AnomalyDetectionTask(data, 3));

                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                setexe.shutdown();
            }//run
        };
    }

    /**
     * Same three-step sequence with approval_response 4. Code 4 also removes the entry from the
     * offline cache, triggers the security-warning refresh and can pop two screens.
     */
    public Runnable deleteProc(final AnomalyNotificationBean data) {
        return new Runnable() {
            public void run() {

                ExecutorService setexe = Executors.newSingleThreadExecutor();
                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        // This loader uses R.string.loading, while the other three procs use
                        // R.string.loading_loader.
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                    }
                });

                setexe.submit(new AnomalyDetectionTask(data, 4));

                setexe.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                setexe.shutdown();
            }//run
        };
    }

    /**
     * Runs when No is chosen and does nothing itself, so the action is simply not sent.
     */
    public Runnable cancelProc() {
        return new Runnable() {
            public void run() {
            }//run
        };
    }

    /**
     * Returns the display text for a status code and, as a side effect, sets which action buttons
     * are visible; it is called only from init, with a status other than -1 and 0.
     */
    private String getSecurityWarningStatus(int status) {

        String statusStr = "";

        // All four buttons start visible, so the only one left hidden is the one for the current
        // status; for example, status 3 returns R.string.ignore and hides just lblIgnore.
        lblQuarantine.setVisibility(View.VISIBLE);
        lblMonitor.setVisibility(View.VISIBLE);
        lblIgnore.setVisibility(View.VISIBLE);
        lblDelete.setVisibility(View.VISIBLE);

        // 1 = quarantine, 2 = monitor, 3 = ignore, 4 = delete, 5 = fixed
        switch (status) {
            case 1:
                statusStr = thisActivity.getResources().getString(R.string.quarantine);
                lblQuarantine.setVisibility(View.GONE);
                // Besides hiding quarantine, status 1 gives the monitor button an orange filled
                // rounded background with white text.
                lblMonitor.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
                lblMonitor.setTextColor(thisActivity.getResources().getColor(R.color.white));
                break;
            case 2:
                statusStr = thisActivity.getResources().getString(R.string.monitor);
                lblMonitor.setVisibility(View.GONE);
                break;
            case 3:
                statusStr = thisActivity.getResources().getString(R.string.ignore);
                lblIgnore.setVisibility(View.GONE);
                break;
            case 4:
                statusStr = thisActivity.getResources().getString(R.string.delete);
                lblDelete.setVisibility(View.GONE);
                break;
            // Status 5 returns the fixed text and hides no button.
            case 5:
                statusStr = thisActivity.getResources().getString(R.string.fixed);
                break;
        }
        // Codes outside 1 to 5 return an empty string and leave all four buttons visible.
        return statusStr;
    }

    /**
     * Rewrites the cached anomaly list in tbl_OfflineCache so it reflects the action just accepted
     * by the server: code 4 drops the matching device entry, and any other code stores the code in
     * its "response" field.
     */
    class UpdateAnomalyStatusTask implements Runnable {

        String strResponse = "";
        int inputStatus = 0;

        public UpdateAnomalyStatusTask(int status) {
            inputStatus = status;
        }

        /**
         * Suppresses the lint check for calls above the minimum API level, such as
         * JSONArray.remove, which needs API 19.
         */
        @Override
        @SuppressLint("NewApi")
        public void run() {
            Cursor cur = null;
            try {

                Utilities.logI("Anomaly Detection update the current status in the DB offline");

                // The cache key is the anomaly list URL for this device; the same string is
                // written back as unique_id, so the update overwrites the entry the list was
                // cached under.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.anomaly_detection_list) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String threadEventId = url;

                // Only the cursor is opened inside the transaction; its rows are read after
                // endTransaction.
                dbConnect.getWritableDatabase().beginTransaction();
                try {

                    String rawQuery = "select * from tbl_OfflineCache where unique_id = ?";
                    cur = dbConnect.getWritableDatabase().rawQuery(rawQuery, new String[]{url});

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Nothing cached for this key means there is nothing to update; the return still
                // passes through the finally block, which closes the cursor.
                if (cur.getCount() > 0) {
                    cur.moveToNext();
                    // Only the first row's "data" column is used, even if several rows share the
                    // key.
                    strResponse = cur.getString(cur.getColumnIndex("data"));
                } else {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(strResponse);

                    // A cached body without "status" is left untouched.
                    if (!obj.has("status"))
                        return;

                    String status = obj.getString("status");

                    // The body must hold data.devices as an array; if it is missing, a
                    // JSONException is thrown and caught by the inner handler, so no write
                    // happens.
                    if (status.equals("ok") && obj.has("data")) {
                        JSONObject jObj = obj.getJSONObject("data");
                        JSONArray jArray = jObj.getJSONArray("devices");

                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject jsonResponse = jArray.getJSONObject(j);
                            String requestId = jsonResponse.getString("request_id");

                            // Matches against the fragment's data field rather than a bean passed
                            // to this task, so it depends on the fragment still holding the same
                            // notification.
                            if (requestId.equalsIgnoreCase(data.request_id)) {
                                Utilities.logE("Anomaly Detection Notification update the current status " + data.request_id);
                                if (inputStatus == 4) {
                                    // Removing at j and decrementing keeps the next element from
                                    // being skipped: with three devices and a match at index 1,
                                    // remove(1) shifts the old index 2 down to 1, j becomes 0, and
                                    // the loop's increment brings it back to 1.
                                    jArray.remove(j--);
                                } else
                                    jArray.getJSONObject(j).put("response", inputStatus);

                                //Save into offline cache
                                ContentValues values = new ContentValues();
                                // The whole JSON object, with its changes so far, is written back
                                // after each matching entry, so the stored row always holds the
                                // latest edit.
                                values.put("unique_id", threadEventId);
                                values.put("data", obj + "");
                                values.put("insert_time", System.currentTimeMillis() + "");
                                //saved data into database and table name is tbl_OfflineCache
                                try {

                                    dbConnect.getWritableDatabase().beginTransaction();
                                    try {
                                        // CONFLICT_REPLACE makes a row that clashes on a unique
                                        // key replace the old one instead of failing the insert,
                                        // so repeated updates keep one cached entry per unique_id.
                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }//if
                        }//for
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Catches failures of the lookup itself, such as the query throwing; the task then
                // ends without writing anything.
                e.printStackTrace();
                Utilities.logE("Anomaly Detection update current status in database cursor count not greater then zero");
            } finally {
                // Closes the cursor on every path, including the early returns above.
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Sends the chosen action to the server for one anomaly, then reports the result on the UI
     * thread; it runs on a worker thread queued by a proc method, never on the UI thread.
     */
    class AnomalyDetectionTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";

        AnomalyNotificationBean anomalyNotificationBean = null;
        int approval_response = 0;

        public AnomalyDetectionTask(AnomalyNotificationBean anomalyNotificationBean,
                                    int approval_response) {
            this.anomalyNotificationBean = anomalyNotificationBean;
            this.approval_response = approval_response;
        }

        public void run() {
            try {

                String API_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                // Combined below with the base server URL and the device ID to form the endpoint
                // path.
                api_command = "anomaly-detection-notification-response";
                ArrayList<FormDataModel> arrayList = new ArrayList<>();
                String request_id = anomalyNotificationBean.request_id;
                if (request_id.length() == 0)
                    request_id = anomalyNotificationBean.request_id;
                // The body has two form fields: the anomaly's request_id and the action code as a
                // decimal string, for example "4" for delete.
                arrayList.add(new FormDataModel("request_id", request_id));
                arrayList.add(new FormDataModel("approval_response", approval_response + ""));

                ArrayList<FormDataModel> headerParams = new ArrayList<FormDataModel>();
                headerParams.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // Each request carries the stored auth token and device ID as headers.
                headerParams.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The connection, write and read timeouts are all set to 15 on the helper.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                // The device ID appears both in the URL path and in the device_id header.
                okHttpHelper.setApiUrl(API_URL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                okHttpHelper.setHeaders(headerParams);
                okHttpHelper.setParameters(arrayList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // Sends the form as a PUT; execute blocks this worker thread until the response
                // body is returned or an exception is thrown.
                okHttpHelper.setMethod("put");
                // A body that is not valid JSON makes the JSONObject constructor throw, which ends
                // in the timed-out alert in the catch block below.
                strResponse = okHttpHelper.execute();

                JSONObject obj = new JSONObject(strResponse);

                // Three outcomes: "ok" gives the success dialog plus background updates, any other
                // status shows the server message, and a reply without "status" shows a failure
                // toast.
                if (obj.has("status")) {
                    status = obj.getString("status");

                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }

                    if (status.equals("ok")) {
                        String strMsg = "";
                        // Picks the success text for the code sent; a code outside 1 to 4 would
                        // leave the dialog header empty.
                        switch (approval_response) {
                            case 1:
                                strMsg = thisActivity.getResources().getString(R.string.psd_quarantined_successfully);
                                break;

                            case 2:
                                strMsg = thisActivity.getResources().getString(R.string.psd_monitor_successfully);
                                break;

                            case 3:
                                strMsg = thisActivity.getResources().getString(R.string.anomaly_ignored_successfully);
                                break;

                            case 4:
                                strMsg = thisActivity.getResources().getString(R.string.anomaly_deleted_successfully);
                                break;
                        }

                        final String finalStrMsg = strMsg;
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                final Dialog dialog = Utilities.getDialog(thisActivity);

                                TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);
                                lblHeader.setText(finalStrMsg);

                                TextView lblOK = (TextView) dialog.findViewById(R.id.lblOK);
                                lblOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // After the only remaining anomaly is deleted, two entries
                                        // are popped: this detail screen and the one beneath it;
                                        // otherwise just this screen is closed.
                                        if (numOfAnomalies == 1 && approval_response == 4) {
                                            thisActivity.getFragmentManager().popBackStack();
                                            thisActivity.getFragmentManager().popBackStack();
                                        } else
                                            thisActivity.getFragmentManager().popBackStack();
                                    }
                                });

                                dialog.show();
                            }
                        });

                        // The follow-up jobs each get their own executor, so they run concurrently
                        // with one another and with the dialog, in no guaranteed order, and they
                        // start without waiting for OK to be pressed.
                        ExecutorService updateAnomalyStatusExecutor = Executors.newSingleThreadExecutor();
                        updateAnomalyStatusExecutor.submit(new UpdateAnomalyStatusTask(approval_response));
                        updateAnomalyStatusExecutor.shutdown();


                        ExecutorService updateListExecutor = Executors.newSingleThreadExecutor();
                        updateListExecutor.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, anomalyNotificationBean.request_id));
                        updateListExecutor.shutdown();

                        // Only a delete refreshes the network security warning state, using the
                        // "anomaly_detection" key.
                        if (approval_response == 4) {
                            ExecutorService secExe = Executors.newSingleThreadExecutor();
                            secExe.submit(new UpdateNetworkSecurityWarningStateTask(thisActivity, dbConnect, "anomaly_detection"));
                            secExe.shutdown();
                        }

                    } else {
                        // A non-"ok" status shows the server's message after
                        // Utilities.checkForTokenInvalidMsg has processed it.
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply without a "status" field is treated as a failed change and shown as
                    // a toast rather than an alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.ad_status_changes_is_failed));
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception, whether from the network, JSON parsing or a missing request_id,
                // ends with the same request-timed-out alert on the UI thread.
                e.printStackTrace();

                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

}
