/*
 * Shows the details of one port-scan detection notification and lets the user answer it with
 * monitor (code 2), quarantine (1), ignore (3) or delete (4). onCreateView inflates and binds the
 * layout, then init fills the labels from the serialized bean in the arguments and, if the device
 * type is not yet in the database, queues a lookup. Each action label goes through an internet
 * check and a yes/no dialog. The yes runnable queues start-loader, the matching server task and
 * end-loader on one single-thread executor, so the three steps run in that order. On an "ok" reply
 * each task updates the cached port-scan list in tbl_OfflineCache and the notification list on
 * further executors, then shows a result dialog that pops the back stack. The tasks read the
 * thisActivity, dbConnect, res and data fields, so onCreateView and init must run before any of
 * them.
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
import com.vallafen.gryphon.datamodels.notificationlist.PortScanDetectionNotificationBean;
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
 * Must be hosted by HomeActivity: onCreateView and onResume cast the activity to reach its
 * dbConnect and frmBottomBar, and a different host fails with ClassCastException.
 */
public class PortScanningDetectionFragment extends Fragment {

    /**
     * Database handle taken from HomeActivity rather than opened here; every background task in
     * this class reads and writes through it.
     */
    DatabaseConnection dbConnect;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated only the first time and
     * a later call binds and initialises the same view again.
     */
    View v;
    Unbinder unbinder;
    /**
     * Captured in onCreateView and read from background threads by every task, so the tasks assume
     * the fragment was created first.
     */
    Activity thisActivity;
    /**
     * Filled by init from the "data" argument; it stays null when the arguments lack that key, and
     * then init leaves every label at its layout default.
     */
    PortScanDetectionNotificationBean data;
    Resources res;
    /**
     * Set to the current wall-clock time in milliseconds on each onCreateView.
     */
    long fragment_enter_time = 0;
    /**
     * Views bound by ButterKnife.bind in onCreateView; they are only valid after that call, which
     * is why init runs after it.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.ivDeviceType)
    ImageView ivDeviceType;
    @BindView(R.id.lblName)
    TextView lblName;
    @BindView(R.id.lblMac)
    TextView lblMac;
    @BindView(R.id.lblIpAddress)
    TextView lblIpAddress;
    @BindView(R.id.lblCurrentStatus)
    TextView lblCurrentStatus;
    @BindView(R.id.lblPortDetectionMonitor)
    TextView lblPortDetectionMonitor;
    @BindView(R.id.lblPortDetectionQuarantine)
    TextView lblPortDetectionQuarantine;
    @BindView(R.id.lblPortDetectionIgnore)
    TextView lblPortDetectionIgnore;
    @BindView(R.id.lblDelete)
    TextView lblDelete;
    /**
     * Read from the "numOfPortScan" argument, and only when "data" is also present; the delete
     * success dialog pops two back-stack entries when it is 1 and one entry otherwise.
     */
    int numOfPortScan = 0;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       Bundle savedInstanceState) {
        // Activity, resources and database come first because init, getSecurityWarningStatus and
        // the tasks all read these fields.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        fragment_enter_time = System.currentTimeMillis();
        // Shares the activity's open database connection rather than creating one per screen.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // On a second onCreateView for the same instance the old root view is reused instead of
        // inflating a new one.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_port_detection_scan, container, false);
        }
        // Binding runs on every onCreateView, including when the view was reused, so the fields
        // point at the views inside v.
        unbinder = ButterKnife.bind(this, v);
        // Only on API 23 and above does the window get drawn system bar backgrounds, a
        // top_bar_gray_color status bar and a black_trans1 navigation bar; older devices keep the
        // theme colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color
                    .top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color
                    .black_trans1));
        }

        // init needs the bound views, so it must stay after ButterKnife.bind.
        init(v);
        return v;
    }

    private void init(View v) {
        // The back arrow, the hardware back key and the four action labels all go to OnClick,
        // which dispatches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the down event of the back key is consumed, and it pops the back stack once
                // through the arrow's click; the matching up event and all other keys return false
                // and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        lblPortDetectionMonitor.setOnClickListener(new OnClick());
        lblPortDetectionQuarantine.setOnClickListener(new OnClick());
        lblPortDetectionIgnore.setOnClickListener(new OnClick());
        lblDelete.setOnClickListener(new OnClick());

        // The bean is read only when arguments exist and contain "data", and numOfPortScan only in
        // that case; otherwise it keeps its default of 0.
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                // The bean arrives as a Serializable, so the caller must have put a
                // PortScanDetectionNotificationBean under "data"; any other type fails this cast.
                data = (PortScanDetectionNotificationBean) getArguments().getSerializable("data");
                if (getArguments().containsKey("numOfPortScan")) {
                    numOfPortScan = getArguments().getInt("numOfPortScan");
                }
            }
        }
        if (data != null) {
            // Name fallback: the bean's device_name if non-empty, else a lookup by MAC through
            // Utilities.getDeviceName, else the localised "unknown" string.
            if (!TextUtils.isEmpty(data.device_name) && data.device_name != "") {
                lblName.setText(data.device_name);
            } else {
                String deviceName = Utilities.getDeviceName(thisActivity,
                        data.mac);
                Utilities.logE("deviceName PSD : " + deviceName);
                if (!TextUtils.isEmpty(deviceName))
                    lblName.setText(deviceName);
                else
                    lblName.setText(thisActivity.getResources().getString(R.string.unknown));
            }
            if (!TextUtils.isEmpty(data.ipAddress) && data.ipAddress != "")
                lblIpAddress.setText(thisActivity.getResources().getString(R.string.ip_address) +
                        ": " + data.ipAddress);
            else
                lblIpAddress.setVisibility(View.GONE);

            // Unlike the IP label, an empty MAC keeps the label visible with blank text.
            if (!TextUtils.isEmpty(data.mac) && data.mac != "") {
                lblMac.setText(thisActivity.getResources().getString(R.string.mac_address) + ": " +
                        data.mac);
            } else
                lblMac.setText("");

            // Codes -1 and 0 leave the status blank and skip getSecurityWarningStatus, so all
            // three action labels keep their layout visibility and style.
            if (data.status == -1 || data.status == 0) {
                lblCurrentStatus.setText("");
            } else {
                // Besides returning the label, this call shows or hides the action labels for the
                // current code; for example, status 2 yields the current_status_is text followed
                // by the monitor string and hides the monitor label.
                String action = getSecurityWarningStatus(data.status);
                lblCurrentStatus.setText(thisActivity.getResources().getString(R.string
                        .current_status_is) + " " + action);
            }
            // Any exception during the device-type lookup falls to the catch, which sets the image
            // DeviceUtils returns for an empty type.
            try {
                String deviceType = Utilities.getDeviceType(thisActivity,
                        dbConnect, data.mac);

                // A known type sets the icon at once; "unknown" or "Others" (any case) makes the
                // icon INVISIBLE, which keeps its space in the layout unlike GONE.
                if (deviceType.length() > 0) {
                    ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    if (deviceType.equalsIgnoreCase("unknown") ||
                            deviceType.equalsIgnoreCase("Others")) {
                        ivDeviceType.setVisibility(View.INVISIBLE);
                    } else {
                        ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    }
                } else {
                    // With no stored type, four steps are queued on one single-thread executor so
                    // they run strictly in order: show loader, fetch device details, re-read the
                    // type, hide loader.
                    ExecutorService threadProc = Executors.newSingleThreadExecutor();
                    threadProc.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(
                                    thisActivity,
                                    thisActivity.getResources().getString
                                            (R.string.loading_loader));
                        }
                    });
                    // Runs GetDeviceDetailsTask for this MAC on the executor thread; the next step
                    // reads the type again from the same dbConnect.
                    threadProc.submit(new GetDeviceDetailsTask(thisActivity, dbConnect, data.mac));

                    threadProc.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be touched on the main thread, so the re-read is
                            // posted there; the executor moves on to the end-loader step as soon
                            // as it is posted, not when it has run.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String deviceType = Utilities.getDeviceType(thisActivity,
                                            dbConnect,
                                            data.mac);
                                    // If the type is still empty after the fetch, the icon is
                                    // hidden as for unknown types.
                                    if (deviceType.length() > 0) {
                                        if (deviceType.equalsIgnoreCase("unknown") ||
                                                deviceType.equalsIgnoreCase("Others"))
                                            ivDeviceType.setVisibility(View.INVISIBLE);
                                        else
                                            ivDeviceType.setImageResource(DeviceUtils
                                                    .getDeviceImage(deviceType));
                                    } else {
                                        ivDeviceType.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    });
                    threadProc.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown lets the four queued steps finish but takes no new work, so the
                    // executor's thread ends after the last step.
                    threadProc.shutdown();
                }
            } catch (Exception e) {
                Utilities.logE("ivDeviceType   : " + e.getLocalizedMessage());
                ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(""));
            }
        }
    }

    /**
     * Hides HomeActivity's bottom bar while this screen is shown; nothing in this class makes it
     * visible again.
     */
    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Flags the shared argument bundle with oldInstance = true on every pause; the flag stays
        // in that bundle for later reads of the arguments.
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One listener class for all five clickable views; it keeps no state of its own, so each view
     * gets its own instance.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final ExecutorService threadProc = Executors.newSingleThreadExecutor();
            DialogHandler dh = new DialogHandler();

            switch (v.getId()) {
                // Each action case checks the connection first; with no internet it shows the
                // no_strong_internet alert and returns before any dialog or network work.
                case R.id.lblPortDetectionMonitor:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R
                                .string.no_strong_internet));
                        return;
                    }
                    // The yes and no runnables are built here, before the dialog shows, and
                    // capture the data bean as it is at click time; cancelProc's runnable does
                    // nothing.
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources()
                            .getString(R.string.psd_monitor),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            monitorProc(data), cancelProc());
                    break;

                // Quarantine is sent as approval code 1 through quarantineProc.
                case R.id.lblPortDetectionQuarantine:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R
                                .string.no_strong_internet));
                        return;
                    }
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources()
                            .getString(R.string.psd_quarantine), thisActivity.getResources()
                            .getString(R.string.yes), thisActivity.getResources().getString(R
                            .string.no), quarantineProc(data), cancelProc());
                    break;

                // Ignore is sent as approval code 3 through ignoreProc.
                case R.id.lblPortDetectionIgnore:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R
                                .string.no_strong_internet));
                        return;
                    }
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources()
                            .getString(R.string.psd_ignore), thisActivity.getResources()
                            .getString(R.string.yes), thisActivity.getResources().getString(R
                            .string.no), ignoreProc(data), cancelProc());

                    break;
                // Pops one back-stack entry; the hardware back key reaches this case through
                // performClick in init.
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                // Delete is sent as approval code 4 through deleteProc; the alert text comes from
                // res, the same Resources object that thisActivity.getResources returns.
                case R.id.lblDelete:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res
                                .getString(R.string.no_strong_internet));
                        return;
                    }
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources()
                                    .getString(R.string.psd_deleted),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            deleteProc(data), cancelProc());

                    break;
            }

        }
    }

    /**
     * @param toStatus
     * @return gives current notification status in string format
     */
    private String getSecurityWarningStatus(int toStatus) {
        // Starts by resetting the monitor label to its outlined orange style and button text
        // colour, so only status 1 ends with the filled style; a code not matched below returns an
        // empty string.
        String status = "";
        lblPortDetectionMonitor.setBackground(thisActivity.getResources().getDrawable(R.drawable
                .border_edittext_orange));
        lblPortDetectionMonitor.setTextColor(thisActivity.getResources().getColor(R.color
                .button_text_color));
        // The label shown for each code hides the button that would set the same code again,
        // except for 4, which changes only the text and leaves visibility as the layout set it.
        switch (toStatus) {
            // Quarantined: the monitor label is shown with the filled orange background and white
            // text, and the quarantine label is hidden.
            case 1:
                status = thisActivity.getResources().getString(R.string.quarantine);
                lblPortDetectionMonitor.setVisibility(View.VISIBLE);
                lblPortDetectionQuarantine.setVisibility(View.GONE);
                lblPortDetectionIgnore.setVisibility(View.VISIBLE);
                lblPortDetectionMonitor.setBackground(thisActivity.getResources().getDrawable
                        (R.drawable.border_gryphon_orange_fill_rounded_corner));
                lblPortDetectionMonitor.setTextColor(thisActivity.getResources().getColor(R.color
                        .white));
                break;
            // Monitored: only the quarantine and ignore labels stay visible.
            case 2:
                status = thisActivity.getResources().getString(R.string.monitor);
                lblPortDetectionMonitor.setVisibility(View.GONE);
                lblPortDetectionQuarantine.setVisibility(View.VISIBLE);
                lblPortDetectionIgnore.setVisibility(View.VISIBLE);
                break;
            // Ignored: only the monitor and quarantine labels stay visible.
            case 3:
                status = thisActivity.getResources().getString(R.string.ignore);
                lblPortDetectionMonitor.setVisibility(View.VISIBLE);
                lblPortDetectionQuarantine.setVisibility(View.VISIBLE);
                lblPortDetectionIgnore.setVisibility(View.GONE);
                break;
            case 4:
                status = thisActivity.getResources().getString(R.string.delete);
                break;
        }
        return status;
    }

    /**
     * Returns the confirm dialog's yes action for monitor; each run builds a new single-thread
     * executor, so two quick confirmations give two independent sequences.
     */
    public Runnable monitorProc(final PortScanDetectionNotificationBean gdetails) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Start-loader, request and end-loader share one executor, so the loader stays up
                // until the blocking request in the task has returned.
                ExecutorService threadProc = Executors.newSingleThreadExecutor();
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity,
                                thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                // Code 2 is the same value that getSecurityWarningStatus shows as monitor and that
                // UpdatePortScanStatusTask writes into the cache.
                threadProc.submit(new MonitorFirmwarePortTask(gdetails, 2));
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                // shutdown after submitting lets the three steps finish and releases the thread
                // afterwards.
                threadProc.shutdown();
            }
        };

        return run;
    }

    /**
     * Same three-step sequence as monitorProc, sending code 1.
     */
    public Runnable quarantineProc(final PortScanDetectionNotificationBean gdetails) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ExecutorService threadProc = Executors.newSingleThreadExecutor();
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity,
                                thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });

                threadProc.submit(new QuarantineFirmwarePortTask(gdetails, 1));
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                threadProc.shutdown();
            }
        };

        return run;
    }

    /**
     * Same three-step sequence as monitorProc, sending code 3.
     */
    public Runnable ignoreProc(final PortScanDetectionNotificationBean gdetails) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ExecutorService threadProc = Executors.newSingleThreadExecutor();
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity,
                                thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                threadProc.submit(new IgnoreFirmwarePortTask(gdetails, 3));
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                threadProc.shutdown();
            }
        };

        return run;
    }

    /**
     * Same three-step sequence, sending code 4; the loader shows the plain loading string read
     * through res rather than loading_loader.
     */
    public Runnable deleteProc(final PortScanDetectionNotificationBean gdetails) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ExecutorService threadProc = Executors.newSingleThreadExecutor();
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the text through res, which onCreateView set from the same
                        // activity.
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                    }
                });
                threadProc.submit(new DeleteFirmwarePortTask(gdetails, 4));
                threadProc.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                threadProc.shutdown();
            }
        };

        return run;
    }

    /**
     * No-op action for the dialog's no button, so declining changes nothing beyond what the dialog
     * does on its own.
     */
    public Runnable cancelProc() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
            }
        };
        return run;
    }

    /**
     * For Delete Port Scan Approval response
     */
    class DeleteFirmwarePortTask implements Runnable {
        /**
         * Kept as fields rather than locals so the anonymous runnables posted to the UI thread can
         * read message after it is set; all start as empty strings.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        PortScanDetectionNotificationBean portScanDetectionNotificationBean = null;
        /**
         * The default is replaced by the constructor argument, which deleteProc gives as 4.
         */
        int approval_response = 4;

        public DeleteFirmwarePortTask(PortScanDetectionNotificationBean portScanDetectionNotificationBean, int approval_response) {
            this.portScanDetectionNotificationBean = portScanDetectionNotificationBean;
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try {
                // The request URL is the API_SERVER_URL resource, the command name, a slash and
                // this device's id from ApplicationPreferences.
                final String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "port-scanning-detection-notification-response";

                ArrayList<FormDataModel> data = new ArrayList<>();
                String request_id = portScanDetectionNotificationBean.request_id;
                if (request_id.length() == 0)
                    request_id = portScanDetectionNotificationBean.request_id;

                // Two form fields are sent: request_id and approval_response as decimal text, for
                // example 4 becomes "4".
                data.add(new FormDataModel("request_id", request_id));
                data.add(new FormDataModel("approval_response", approval_response + ""));

                // Every request carries the stored auth token and device id as headers alongside
                // the content type.
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // Connection, write and read timeouts are all set to 15 through the helper.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(baseUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                helper.setHeaders(headers);
                helper.setParameters(data);
                helper.setMediaType(MultipartBody.FORM);
                // The response is sent as a PUT; execute blocks this worker thread until the body
                // arrives, which is why the task runs on an executor and not the main thread.
                helper.setMethod("put");
                strResponse = helper.execute();

                // A body that is not JSON throws here and ends in the catch below, which prints
                // the trace and shows the failure toast before the loader is hidden.
                JSONObject jsonObject = new JSONObject(strResponse);
                // Three outcomes: no status key gives the fw_update_failed toast, a status other
                // than "ok" gives an alert with the server message, and "ok" updates local data
                // and shows the success dialog.
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    // message is optional; without it the alert gets the empty string passed
                    // through checkForTokenInvalidMsg.
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {
                        // The cache removal, the notification list update and the security warning
                        // update each get their own executor, so they run concurrently with no
                        // order between them or the success dialog.
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new UpdateDeletePortScan());
                        service.shutdown();

                        ExecutorService service2 = Executors.newSingleThreadExecutor();
                        service2.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, portScanDetectionNotificationBean.request_id));
                        service2.shutdown();

                        // deleteProc always passes 4, so this branch runs on every successful
                        // delete from this screen and hands "port_scan_detection" to
                        // UpdateNetworkSecurityWarningStateTask.
                        if (approval_response == 4) {
                            ExecutorService service1 = Executors.newSingleThreadExecutor();
                            service1.submit(new UpdateNetworkSecurityWarningStateTask(thisActivity, dbConnect, "port_scan_detection"));
                            service1.shutdown();
                        }

                        // Dialogs must be built on the main thread, so the success dialog is
                        // posted there; its OK button both dismisses it and leaves the screen.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                ((TextView) dialog.findViewById(R.id.lblHeader)).setText
                                        (thisActivity.getResources().getString(R.string
                                                .delete_port_scan));
                                ((TextView) dialog.findViewById(R.id.lblOK)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // With numOfPortScan of 1, OK pops two back-stack entries,
                                        // leaving this screen and the one beneath it; any other
                                        // value pops only this screen.
                                        if (numOfPortScan == 1) {
                                            thisActivity.getFragmentManager().popBackStack();
                                            thisActivity.getFragmentManager().popBackStack();
                                        } else {
                                            thisActivity.getFragmentManager().popBackStack();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        });

                    } else {
                        // A non-ok status shows the server message, passed through
                        // checkForTokenInvalidMsg, as an alert on the main thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                } else {
                    // A JSON reply with no status key is treated as a failure and shows the
                    // fw_update_failed toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));
            }
        }
    }

    /**
     * For Ignore Port Scan Approval response
     */
    class IgnoreFirmwarePortTask implements Runnable {
        /**
         * Same request fields and state as the delete task, but posted with code 3 from
         * ignoreProc.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        PortScanDetectionNotificationBean portScanDetectionNotificationBean = null;
        /**
         * The default 0 is replaced by the constructor argument.
         */
        int approval_response = 0;

        public IgnoreFirmwarePortTask(PortScanDetectionNotificationBean portScanDetectionNotificationBean, int approval_response) {
            this.portScanDetectionNotificationBean = portScanDetectionNotificationBean;
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try {
                final String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "port-scanning-detection-notification-response";

                ArrayList<FormDataModel> data = new ArrayList<>();
                String request_id = portScanDetectionNotificationBean.request_id;
                if (request_id.length() == 0)
                    request_id = portScanDetectionNotificationBean.request_id;

                data.add(new FormDataModel("request_id", request_id));
                data.add(new FormDataModel("approval_response", approval_response + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                // Same endpoint, headers and PUT as the delete task; only approval_response
                // differs.
                helper.setApiUrl(baseUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                helper.setHeaders(headers);
                helper.setParameters(data);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();

                // A reply that cannot be parsed as JSON goes to the catch, which prints the trace
                // and shows fw_update_failed.
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // On "ok" the success dialog is posted first and then the cache and
                    // notification updates start, so the user may press OK before they finish.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                ((TextView) dialog.findViewById(R.id.lblHeader)).setText(thisActivity.getResources().getString
                                        (R.string.psd_ignored_successfully));
                                ((TextView) dialog.findViewById(R.id.lblOK)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                dialog.show();
                            }
                        });

                        ExecutorService service2 = Executors.newSingleThreadExecutor();
                        // Writes code 3 into this request's entry in the cached port-scan list.
                        service2.submit(new UpdatePortScanStatusTask(approval_response));
                        service2.shutdown();

                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, portScanDetectionNotificationBean.request_id));
                        service.shutdown();

                    } else {
                        // A non-ok status shows the server message, via checkForTokenInvalidMsg,
                        // as an alert.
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
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));

            }
        }
    }

    /**
     * For Quarantine Port Scan Approval response
     */
    class QuarantineFirmwarePortTask implements Runnable {
        /**
         * Same request fields and state as the other response tasks, posted with code 1 from
         * quarantineProc.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        PortScanDetectionNotificationBean portScanDetectionNotificationBean = null;
        /**
         * The default 0 is replaced by the constructor argument.
         */
        int approval_response = 0;

        public QuarantineFirmwarePortTask(PortScanDetectionNotificationBean portScanDetectionNotificationBean, int approval_response) {
            this.portScanDetectionNotificationBean = portScanDetectionNotificationBean;
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try {
                final String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "port-scanning-detection-notification-response";

                ArrayList<FormDataModel> data = new ArrayList<>();
                String request_id = portScanDetectionNotificationBean.request_id;
                if (request_id.length() == 0)
                    request_id = portScanDetectionNotificationBean.request_id;

                data.add(new FormDataModel("request_id", request_id));
                data.add(new FormDataModel("approval_response", approval_response + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(baseUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                helper.setHeaders(headers);
                helper.setParameters(data);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();

                // A reply that is not JSON ends in the catch, which prints the trace and shows
                // fw_update_failed.
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // Here the cache and notification updates start before the success dialog is
                    // posted, the reverse of the ignore and monitor tasks; either way they run
                    // concurrently with it.
                    if (status.equals("ok")) {
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        // Writes code 1 into this request's cached entry.
                        service.submit(new UpdatePortScanStatusTask(approval_response));
                        service.shutdown();

                        ExecutorService service2 = Executors.newSingleThreadExecutor();
                        service2.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, portScanDetectionNotificationBean.request_id));
                        service2.shutdown();

                        // OK dismisses the dialog and pops one back-stack entry.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                ((TextView) dialog.findViewById(R.id.lblHeader)).setText(thisActivity.getResources().getString
                                        (R.string.psd_quarantined_successfully));
                                ((TextView) dialog.findViewById(R.id.lblOK)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                dialog.show();
                            }
                        });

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
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));

            }

        }
    }

    /**
     * For Monitor Port Scan Approval response
     */
    class MonitorFirmwarePortTask implements Runnable {
        /**
         * Same request fields and state as the other response tasks, posted with code 2 from
         * monitorProc.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        PortScanDetectionNotificationBean portScanDetectionNotificationBean = null;
        /**
         * The default 0 is replaced by the constructor argument.
         */
        int approval_response = 0;

        public MonitorFirmwarePortTask(PortScanDetectionNotificationBean portScanDetectionNotificationBean, int approval_response) {
            this.portScanDetectionNotificationBean = portScanDetectionNotificationBean;
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try {
                final String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "port-scanning-detection-notification-response";

                ArrayList<FormDataModel> data = new ArrayList<>();
                String request_id = portScanDetectionNotificationBean.request_id;
                if (request_id.length() == 0)
                    request_id = portScanDetectionNotificationBean.request_id;

                data.add(new FormDataModel("request_id", request_id));
                data.add(new FormDataModel("approval_response", approval_response + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(baseUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                helper.setHeaders(headers);
                helper.setParameters(data);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();

                // A missing status key or a body that fails to parse shows psd_monitored_failed
                // here, where the other tasks use fw_update_failed.
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // On "ok" the dialog is posted first, then code 2 is written into the cache
                    // and the notification list is updated on separate executors.
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                ((TextView) dialog.findViewById(R.id.lblHeader)).setText(thisActivity.getResources().getString
                                        (R.string.psd_monitor_successfully));
                                ((TextView) dialog.findViewById(R.id.lblOK)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                dialog.show();
                            }
                        });

                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.submit(new UpdatePortScanStatusTask(approval_response));
                        service.shutdown();

                        ExecutorService service1 = Executors.newSingleThreadExecutor();
                        service1.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, portScanDetectionNotificationBean.request_id));
                        service1.shutdown();
                    } else {
                        // A non-ok status shows the server message, passed through
                        // checkForTokenInvalidMsg, as an alert.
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
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.psd_monitored_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.psd_monitored_failed));

            }
        }
    }

    /**
     * Keeps the cached port-scan list in step with a response already accepted by the server: it
     * loads the cached JSON, sets "response" on the entry whose request_id matches, and writes the
     * whole document back under the same key.
     */
    class UpdatePortScanStatusTask implements Runnable {
        /**
         * Raw JSON text of the cached list, read from the data column.
         */
        String strResponse = "";
        /**
         * The approval code to store, for example 1, 2 or 3 from the quarantine, monitor and
         * ignore tasks.
         */
        int inputStatus = 0;

        public UpdatePortScanStatusTask(int s) {
            inputStatus = s;
        }

        @Override
        public void run() {
            JSONObject jsonObject;
            boolean response = false;
            String url;
            try {
                Utilities.logI("Port Scan Detection update the current status in the DB offline");
                // The cache key is the list URL itself: API_SERVER_URL, the
                // port_scan_detection_list string, a slash and the device id; only a row whose
                // unique_id equals this exact string is found.
                url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.port_scan_detection_list) + "/" +
                        ApplicationPreferences.getDeviceID(thisActivity);
                // The transaction wraps only the query; the cursor is read after endTransaction.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " +
                            "tbl_OfflineCache where unique_id = ?", new String[]{url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                try {
                    // With no cached row the task returns and nothing is changed or written.
                    if (cursor.getCount() <= 0)
                        return;

                    // Only the first matching row is read.
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure while building the key or reading the cursor is printed and logged,
                // and the task stops before any write.
                e.printStackTrace();
                Utilities.logE("Port Scan Detection update current status in database " +
                        "cursor count not greater then zero");
                return;
            }

            // Errors while parsing or updating the cached list are only printed
            try {
                jsonObject = new JSONObject(strResponse);

                // A cached document without a status key is left unchanged; one whose status is
                // not "ok" leaves response false and is not written either.
                if (!jsonObject.has("status"))
                    return;

                if (jsonObject.getString("status").equals("ok"))
                    response = true;

                if (response && jsonObject.has("data")) {
                    // Expected shape:
                    // {"status":"ok","data":{"devices":[{"request_id":"...","response":...},...]}};
                    // a missing data.devices path throws into the outer catch and nothing is
                    // written.
                    JSONArray tempArray = jsonObject.getJSONObject("data").getJSONArray("devices");
                    // The loop keeps going after a match, so each entry with the same request_id
                    // is updated and the row is written again once per match.
                    for (int i = 0; i < tempArray.length(); i++) {
                        // Matching uses the fragment's data field rather than a bean passed in,
                        // compared without regard to case; for example "AB12" matches "ab12".
                        if (tempArray.getJSONObject(i).getString("request_id").equalsIgnoreCase(data.request_id)) {
                            Utilities.logE("Port Scan Detection Notification update the " +
                                    "current status " + data.request_id);
                            // put changes the entry inside tempArray, which belongs to jsonObject,
                            // so serialising jsonObject below carries the new value.
                            tempArray.getJSONObject(i).put("response", inputStatus);
                            // The row is rebuilt with the same unique_id, the full updated
                            // document and the current time in milliseconds as text.
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", url);
                            cv.put("data", jsonObject + "");
                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                try {
                                    // CONFLICT_REPLACE makes SQLite delete any row that clashes on
                                    // a unique constraint and insert this one in its place.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache"
                                            , null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception e) {
                                // A failed write is only printed; the loop continues with the next
                                // entry.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes this notification's entry from the cached port-scan list after a delete is accepted,
     * using the same key, lookup and write-back as UpdatePortScanStatusTask.
     */
    class UpdateDeletePortScan implements Runnable {
        String strResponse = "";

        /**
         * JSONArray.remove is only available from API level 19, hence the NewApi suppression on
         * this method.
         */
        @SuppressLint("NewApi")
        @Override
        public void run() {
            JSONObject jsonObject;
            boolean response = false;
            String url;
            try {
                Utilities.logI("Port Scan Detection Delete in the DB offline");
                url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.port_scan_detection_list) + "/" +
                        ApplicationPreferences.getDeviceID(thisActivity);
                // As in the status task, the transaction covers only the query and the cursor is
                // read after it ends.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where " +
                            "unique_id = ?", new String[]{url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                try {
                    // No cached row means there is nothing to remove, so the task returns without
                    // writing.
                    if (cursor.getCount() <= 0)
                        return;

                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                // Errors while reading the cache are printed and logged, and the task stops before
                // any write.
                e.printStackTrace();
                Utilities.logE("Port Scan Detection in database cursor count not greater then zero");
                return;
            }

            // Errors while parsing or updating the cached list are only printed
            try {
                jsonObject = new JSONObject(strResponse);

                // Only a cached document with status "ok" and a data key is changed; anything else
                // is left as stored.
                if (!jsonObject.has("status"))
                    return;

                if (jsonObject.getString("status").equals("ok"))
                    response = true;

                if (response && jsonObject.has("data")) {
                    // Entries live in data.devices; if that path is missing the outer catch prints
                    // the error and the row stays as it was.
                    JSONArray tempArray = jsonObject.getJSONObject("data").getJSONArray("devices");
                    for (int i = 0; i < tempArray.length(); i++) {
                        // The match uses the fragment's data.request_id, compared without regard
                        // to case.
                        if (tempArray.getJSONObject(i).getString("request_id").equalsIgnoreCase(data.request_id)) {
                            Utilities.logE("Port Scan Detection Notification removed/deleted " + data.request_id);
                            // Removing from tempArray changes the array held inside jsonObject, so
                            // the document written below no longer contains this entry.
                            tempArray.remove(i);
                            // The rewritten row keeps the same unique_id and gets the current time
                            // as its insert_time.
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", url);
                            cv.put("data", jsonObject + "");
                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                try {
                                    // Replaces the stored document under the same key, within its
                                    // own transaction.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache"
                                            , null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception e) {
                                // A failed write is only printed and the loop moves on.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
