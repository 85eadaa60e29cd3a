/*
 * Shows one device's open-port notification and lets the user accept or delete it through the
 * backend. onCreateView inflates and binds the layout, and init reads the OpenPortNotificationBean
 * and flags from the arguments bundle, fills the device labels, sets the device-type icon and
 * lists the ports in a RecyclerView. The OK button queues OkOpenPortTask, and the delete button,
 * after a confirmation dialog, queues ConfirmFirmwareTask; both send a PUT to the open-port
 * notification settings endpoint with the MAC and a response code. On success they pop the back
 * stack and queue tasks that update the stored notification list, and the delete path also prunes
 * the matching entry from the cached open-port list. Each network call runs on a single-thread
 * executor between a start-loading and an end-loading step, so the spinner closes even when the
 * call fails.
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
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.vallafen.gryphon.adapters.networkhealth.NewOpenPortsAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.NewOpenPortBean;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a HomeActivity, because onCreateView and onResume cast to it to reach
 * its dbConnect and frmBottomBar.
 */
public class OpenPortNotificationFragment extends Fragment {
    /**
     * Read from the "isNotification" argument; when true the OK button is shown and styled as the
     * main action, and when false it is hidden.
     */
    boolean isNotification = false;
    /**
     * Read from the optional "numOfOpenPorts" argument and left at 0 when that key is absent.
     * After a delete succeeds, a value of 1 makes the dialog's OK pop two back-stack entries
     * instead of one.
     */
    int numOfOpenPorts = 0;
    @BindView(R.id.lblSecurityInfoText)
    TextView lblSecurityInfoText;
    @BindView(R.id.lblOpenPortOk)
    TextView lblOpenPortOk;
    @BindView(R.id.lblOpenPortDelete)
    TextView lblOpenPortDelete;
    @BindView(R.id.rvOpenPorts)
    RecyclerView rvOpenPorts;
    @BindView(R.id.lblSecurityDeviceCount)
    TextView lblSecurityDeviceCount;
    @BindView(R.id.lblNoPorts)
    TextView lblNoPorts;
    @BindView(R.id.lblSecurityDeviceName)
    TextView lblSecurityDeviceName;
    @BindView(R.id.lblSecurityDeviceIP)
    TextView lblSecurityDeviceIP;
    @BindView(R.id.lblSecurityDeviceMAC)
    TextView lblSecurityDeviceMAC;
    @BindView(R.id.lblOpenPortsLoading)
    TextView lblOpenPortsLoading;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Notification being shown, taken from the "data" argument. The device labels, the port list
     * and both backend tasks read it, and init fills nothing when it stays null.
     */
    OpenPortNotificationBean data;
    View v;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    @BindView(R.id.ivDeviceType)
    ImageView ivDeviceType;
    Unbinder unbinder;
    LinearLayoutManager openPortLayoutManager;
    NewOpenPortsAdapter newOpenPortsAdapter;
    /**
     * Working copy of data.ports. It is refilled in init and handed to the adapter, so the adapter
     * sees this list rather than the bean's own list.
     */
    ArrayList<NewOpenPortBean> openPorts = new ArrayList<>();
    /**
     * Handed to NewOpenPortsAdapter. Its switch has no cases, so any message the adapter sends
     * gets only the base Handler behavior.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The activity and its resources are cached in fields because the background tasks and
        // click handlers below use them after this method returns.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The inflated view is kept in the field and reused when the view is created again, for
        // example on return from the back stack, so the same view tree is returned. ButterKnife is
        // still bound on every call.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_open_port_notification, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and above the status and navigation bar colors are changed.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set first, or the window ignores the bar
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init reads the arguments and fills the views, so it must run after ButterKnife.bind has
        // set the view fields.
        init(v);
        return v;
    }

    /**
     * Wires the listeners, reads the arguments bundle and fills every label and the port list from
     * the notification bean.
     */
    private void init(View v) {
        getArgs();

        // One OnClick class serves all three controls and chooses the action by view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblOpenPortDelete.setOnClickListener(new OnClick());
        lblOpenPortOk.setOnClickListener(new OnClick());

        // The root view must be focusable and hold focus, or its key listener never receives the
        // hardware back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press of back pops once. Returning true
                // consumes the event, and the activity then does not run its own back handling as
                // well.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        // Flags are read only when a "data" bean is present. Without it, isNotification stays
        // false and the OK button keeps the visibility set in the layout.
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (OpenPortNotificationBean) getArguments().getSerializable("data");
            isNotification = getArguments().getBoolean("isNotification");
            if (getArguments().containsKey("numOfOpenPorts")) {
                numOfOpenPorts = getArguments().getInt("numOfOpenPorts");
            }
            // For a notification, OK gets the filled orange style and delete the outlined one, so
            // accepting appears as the main action.
            if (isNotification) {

                lblOpenPortOk.setVisibility(View.VISIBLE);
                lblOpenPortOk.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
                lblOpenPortOk.setTextColor(thisActivity.getResources().getColor(R.color.white));

                lblOpenPortDelete.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
                lblOpenPortDelete.setTextColor(thisActivity.getResources().getColor(R.color.button_text_color));
            } else {
                lblOpenPortOk.setVisibility(View.GONE);
            }
        }

        // Every label and the port list are filled only when a bean was passed, and they keep
        // their layout defaults otherwise.
        if (data != null) {
            // Cleared first so that running init again on the reused view does not add the ports
            // twice.
            openPorts.clear();
            openPorts.addAll(data.ports);

            try {
                // The device type is first looked up locally by MAC. An empty result means the
                // local data has no type, which starts the background fetch below.
                String deviceType = Utilities.getDeviceType(thisActivity, dbConnect, data.mac);
                if (deviceType.length() > 0) {
                    ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    // "unknown" and "Others", in any letter case, hide the icon instead of showing
                    // a generic picture.
                    if (!deviceType.equalsIgnoreCase("unknown") && (!deviceType.equalsIgnoreCase("Others"))) {
                        ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    } else {
                        ivDeviceType.setVisibility(View.INVISIBLE);
                    }

                } else {

                    // A single-thread executor runs its tasks one at a time in the order they were
                    // submitted: show the loader, fetch the device details, refresh the icon and
                    // name on the UI thread, then close the loader.
                    ExecutorService e = Executors.newSingleThreadExecutor();
                    e.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                        }
                    });


                    // Fetches the device details for this MAC, so the lookups in the next task can
                    // find a type and name.
                    e.submit(new GetDeviceDetailsTask(thisActivity, dbConnect, data.mac));

                    e.submit(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh is posted to the UI thread because it changes views. It
                            // reads the type and name again, now that the fetch has run.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same rule as above: an empty type, "unknown" or "Others"
                                    // hides the icon, and any other type picks its image from
                                    // DeviceUtils.
                                    String deviceType = Utilities.getDeviceType(thisActivity, dbConnect, data.mac);


                                    if (deviceType.length() > 0) {
                                        if (!deviceType.equalsIgnoreCase("unknown") && (!deviceType.equalsIgnoreCase("Others"))) {
                                            ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                                        } else {
                                            ivDeviceType.setVisibility(View.INVISIBLE);
                                        }

                                    } else {
                                        ivDeviceType.setVisibility(View.INVISIBLE);
                                    }
                                    // The name label is also refreshed here, falling back to the
                                    // "unknown" string when the lookup returns an empty name.
                                    String deviceNam = Utilities.getDeviceName(thisActivity, data.mac);
                                    if (deviceNam.length() > 0) {
                                        lblSecurityDeviceName.setText(deviceNam);
                                    } else {
                                        lblSecurityDeviceName.setText(thisActivity.getResources().getString(R.string.unknown));
                                    }
                                }
                            });
                        }
                    });

                    e.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown stops new submissions, but the four tasks already queued still run
                    // to the end.
                    e.shutdown();
                }
            } catch (Exception e) {
                // Any failure in the type lookup is logged and the icon falls back to the image
                // DeviceUtils gives for an empty type.
                Utilities.logE("ivDeviceType   : " + e.getLocalizedMessage());
                ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(""));
            }


            // The bean's own device name is preferred. When it is empty, the name is looked up by
            // MAC, and "unknown" is shown when that is empty too.
            if (!TextUtils.isEmpty(data.deviceName) && data.deviceName != "") {
                lblSecurityDeviceName.setText("" + data.deviceName);
            } else {
                String deviceName = Utilities.getDeviceName(thisActivity, data.mac);
                Utilities.logE("deviceName OPD : " + deviceName);
                if (!TextUtils.isEmpty(deviceName)) {
                    lblSecurityDeviceName.setText(deviceName);
                } else {
                    lblSecurityDeviceName.setText(thisActivity.getResources().getString(R.string.unknown));
                }
            }
            // An empty MAC clears the label, while an empty IP hides its label completely.
            if (!TextUtils.isEmpty(data.mac) && data.mac != "") {
                lblSecurityDeviceMAC.setText(thisActivity.getResources().getString(R.string.mac_address) + ": " + data.mac);
            } else {
                lblSecurityDeviceMAC.setText("");
            }
            if (!TextUtils.isEmpty(data.ip) && data.ip != "") {
                lblSecurityDeviceIP.setVisibility(View.VISIBLE);
                lblSecurityDeviceIP.setText(thisActivity.getResources().getString(R.string.ip_address) + " : " + data.ip);
            } else {
                lblSecurityDeviceIP.setVisibility(View.GONE);
            }

            // The header text depends on the count: for example 1 port gives "1 " plus the
            // singular string, 3 ports give "3 " plus the plural string, and 0 ports give the
            // no-issues string with lblNoPorts shown.
            if (data.ports.size() != 0) {
                if (data.ports.size() == 1) {
                    lblSecurityDeviceCount.setText(data.ports.size() + " " + thisActivity.getResources().getString(R.string.open_port_found));
                } else {
                    lblSecurityDeviceCount.setText(data.ports.size() + " " + thisActivity.getResources().getString(R.string.open_ports_found));
                }
                lblNoPorts.setVisibility(View.INVISIBLE);
            } else {
                lblSecurityDeviceCount.setText(thisActivity.getResources().getString(R.string.no_security_issues_found));
                lblNoPorts.setVisibility(View.VISIBLE);
            }

            // The list receives the openPorts copy, not data.ports itself.
            showPortsList(openPorts);
        }
    }


    /**
     * Shows the port list, or hides the RecyclerView when the list is empty. It does nothing when
     * the fragment is not attached to an activity.
     */
    void showPortsList(final ArrayList<NewOpenPortBean> lstNewOpenPortsBean) {
        Utilities.logE("lstOpenPortsBean size: " + lstNewOpenPortsBean.size());
        if (isAdded()) {
            // Posted to the UI thread so the method can be called from any thread. When called
            // from init, which already runs on the UI thread, the code runs at once.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblNoPorts.setVisibility(View.GONE);
                    lblOpenPortsLoading.setVisibility(View.GONE);
                    if (lstNewOpenPortsBean.size() > 0) {
                        rvOpenPorts.setVisibility(View.VISIBLE);
                        lblNoPorts.setVisibility(View.GONE);
                        // On the first call the adapter and a vertical layout manager are created
                        // and attached. On later calls the existing adapter gets the new list and
                        // is told to redraw.
                        if (newOpenPortsAdapter == null) {
                            newOpenPortsAdapter = new NewOpenPortsAdapter(thisActivity, lstNewOpenPortsBean, mHandler);
                            openPortLayoutManager = new LinearLayoutManager(thisActivity);
                            openPortLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvOpenPorts.setLayoutManager(openPortLayoutManager);
                            rvOpenPorts.setAdapter(newOpenPortsAdapter);
                        } else {
                            newOpenPortsAdapter.setNewList(lstNewOpenPortsBean);
                            newOpenPortsAdapter.notifyDataSetChanged();
                        }
                        // Declares that item changes do not alter the RecyclerView's own size,
                        // which lets it skip some layout passes.
                        rvOpenPorts.setHasFixedSize(true);
                    } else {
                        rvOpenPorts.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    /**
     * Reads the arguments bundle into a local variable only. init reads getArguments() again
     * directly.
     */
    private void getArgs() {
        Bundle argumets = getArguments();
    }

    /**
     * Hides HomeActivity's bottom bar every time this screen resumes, before the fragment itself
     * resumes.
     */
    @Override
    public void onResume() {
        //---------hide bottom bar
        HomeActivity act = (HomeActivity) thisActivity;
        act.frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Each pause writes "oldInstance" = true into the arguments bundle, which stays attached to
     * the fragment.
     */
    @Override
    public void onPause() {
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
     * Handles the back arrow, delete and OK controls. The back key handler also comes here,
     * through performClick on the back arrow.
     */
    class OnClick implements View.OnClickListener {
        /**
         * Holds the executor from the most recent OK press. Each press creates a new one.
         */
        ExecutorService exe = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back pops one back-stack entry and sends nothing to the backend.
                case R.id.frmBackArrow:
                    OpenPortNotificationFragment.this.thisActivity.getFragmentManager().popBackStack();
                    break;
                // Delete first checks for an internet connection and shows an alert when there is
                // none. Otherwise it asks for confirmation, and deleteProc(data) runs on Yes while
                // cancelProc does nothing on No.
                case R.id.lblOpenPortDelete:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    } else {
                        DialogHandler dialog = new DialogHandler();
                        dialog = new DialogHandler();
                        dialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.psd_deleted), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), deleteProc(data), cancelProc());
                    }
                    break;
                // OK checks the connection the same way, then runs OkOpenPortTask with response
                // code 1, placed between the loader start and end.
                case R.id.lblOpenPortOk:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    } else {
                        exe = Executors.newSingleThreadExecutor();
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                            }
                        });
                        // The single-thread executor makes the loader start before the request and
                        // end after it returns. Because the task catches its own exceptions, the
                        // end step runs even when the request fails.
                        exe.submit(new OkOpenPortTask(data, 1));
                        exe.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });

                        exe.shutdown();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the user's acceptance for one notification: a PUT with the device MAC and a response
     * code, followed by handling of the JSON reply. In this file it is created only with code 1.
     */
    class OkOpenPortTask implements Runnable {
        /**
         * Holds the raw reply, the parsed status and message, and the endpoint name, all filled in
         * run().
         */
        String strResponse = "", status = "", message = "", api_command = "";
        int report = 0;
        OpenPortNotificationBean openPortNotificationBean = null;

        public OkOpenPortTask(OpenPortNotificationBean openPortNotificationBean, int report) {
            this.openPortNotificationBean = openPortNotificationBean;
            this.report = report;
        }

        @Override
        public void run() {
            try {
                // The request URL is built as API_SERVER_URL + "open-port-notification-settings/"
                // + the stored device id.
                final String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                api_command = "open-port-notification-settings";

                //----------Parameters
                List<FormDataModel> params = new ArrayList<>();
                // The MAC is sent exactly as stored in the bean, with no encoding applied here.
                String encodedMacAddress = openPortNotificationBean.
                        mac;

                params.add(new FormDataModel("mac", encodedMacAddress));

                // The response code is sent as a decimal string, for example "1" for OK.
                params.add(new FormDataModel("response", report + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The Authorization header carries the stored token, and device_id is sent both as
                // a header and as the last part of the URL.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(serverUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));

                helper.setHeaders(headers);
                helper.setParameters(params);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");

                // execute() blocks this executor thread until the reply arrives. The reply is then
                // parsed as a JSON object, and a parse error falls to the catch below.
                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                // A reply with "status" equal to "ok" counts as success. Any other status shows
                // its message in an alert, and a reply with no status shows a failure toast.
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }

                    if (status.equals("ok")) {
                        // On success this screen is popped first, and then the stored notification
                        // list is updated for the notification's requestId on its own executor.
                        thisActivity.getFragmentManager().popBackStack();
                        ExecutorService ex = Executors.newSingleThreadExecutor();
                        ex.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, openPortNotificationBean.requestId));
                        ex.shutdown();

                    } else {
                        // The message goes through checkForTokenInvalidMsg before it is shown, so
                        // the alert text may differ from the raw server message.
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
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.op_notification_fw_update_failed));
                        }
                    });
                }

            } catch (Exception e) {
                // Network and JSON failures are only printed to the log and the user gets no
                // message. The loader is still closed by the next queued task.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the Yes action of the delete dialog. It queues the loader start, ConfirmFirmwareTask
     * with response code 4 for the given bean, and the loader end, in that order.
     */
    public Runnable deleteProc(final OpenPortNotificationBean data) {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService e = Executors.newSingleThreadExecutor();
                e.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                e.submit(new ConfirmFirmwareTask(data, 4));
                e.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });

                // shutdown lets the three queued steps finish and accepts no more.
                e.shutdown();
            }
        };
    }

    /**
     * Action for No in the delete dialog. It does nothing, so the dialog simply closes.
     */
    public Runnable cancelProc() {
        return new Runnable() {

            @Override
            public void run() {

            }
        };
    }

    /**
     * Sends the delete response for one notification to the same endpoint as OkOpenPortTask. On
     * success it updates the local data and shows a confirmation dialog. In this file it is built
     * only with code 4.
     */
    class ConfirmFirmwareTask implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "";
        int report = 0;
        OpenPortNotificationBean openPortNotificationBean = null;

        public ConfirmFirmwareTask(OpenPortNotificationBean openPortNotificationBean, int report) {
            this.openPortNotificationBean = openPortNotificationBean;
            this.report = report;
        }

        @Override
        public void run() {
            try {
                final String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                api_command = "open-port-notification-settings";

                //----------Parameters
                List<FormDataModel> params = new ArrayList<>();
                String encodedMacAddress = openPortNotificationBean.
                        mac;

                params.add(new FormDataModel("mac", encodedMacAddress));

                // The response code is sent as a string, for example "4" from deleteProc.
                params.add(new FormDataModel("response", report + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                // The same URL form as OkOpenPortTask: server URL,
                // "open-port-notification-settings/", device id.
                helper.setApiUrl(serverUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));

                helper.setHeaders(headers);
                helper.setParameters(params);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");

                strResponse = helper.execute();
                JSONObject jobj = new JSONObject(strResponse);
                if (jobj.has("status")) {
                    status = jobj.getString("status");
                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }

                    // On "ok" up to three updates are queued, each on its own single-thread
                    // executor, so they may run at the same time and in any order: pruning the
                    // cached open-port list, updating the notification list, and, for code 4, the
                    // "open_ports" network security warning state.
                    if (status.equals("ok")) {
                        ExecutorService ex = Executors.newSingleThreadExecutor();

                        ex.submit(new UpdateOpenPortsDataTask());
                        ex.shutdown();

                        ExecutorService ex1 = Executors.newSingleThreadExecutor();
                        ex1.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, openPortNotificationBean.requestId));
                        ex1.shutdown();
                        // The warning-state update runs only for code 4, the delete response.
                        if (report == 4) {

                            ExecutorService ex2 = Executors.newSingleThreadExecutor();
                            ex2.submit(new UpdateNetworkSecurityWarningStateTask(thisActivity, dbConnect, "open_ports"));
                            ex2.shutdown();

                        }
                        // The confirmation dialog is built and shown on the UI thread. The back
                        // stack is popped only when the user taps its OK, not when the request
                        // completes.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Utilities.getDialog supplies a dialog whose layout has lblHeader
                                // and lblOK. Only the header text is set here.
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                TextView lblHeader = dialog.findViewById(R.id.lblHeader);
                                lblHeader.setText(thisActivity.getResources().getString(R.string.delete_open_ports));

                                final TextView lblOK = dialog.findViewById(R.id.lblOK);
                                lblOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        // Example: with numOfOpenPorts == 1, two back-stack
                                        // entries are popped, so the screen below this one closes
                                        // as well; with 0 (key absent) or 2 or more, only this
                                        // screen is popped.
                                        if (numOfOpenPorts == 1) {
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
                        // checkForTokenInvalidMsg, in an alert. A reply without a status shows the
                        // failure toast.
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
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.op_notification_fw_update_failed));
                        }
                    });
                }

            } catch (Exception e) {
                // Failures are only logged here. The loader end step queued after this task still
                // runs.
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the deleted notification from the cached open-port list reply in tbl_OfflineCache,
     * so an offline read of that list no longer shows it.
     */
    class UpdateOpenPortsDataTask implements Runnable {
        String strResponse = "";

        /**
         * Suppresses lint's new-API warning for this method, which calls JSONArray.remove.
         */
        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                Utilities.logI("Open Ports Notification remove/delete the data in offline");
                // The cache key is the full open-port list URL: API_SERVER_URL + the
                // open_port_list string + "/" + device id. It must match the key the list request
                // was stored under.
                String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.open_port_list) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                // The read runs inside a transaction that is always ended in the finally block.
                // The cursor is read after the transaction ends.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is used. When there are no rows, the cursor is
                // closed and a log line is written.
                if (c.getCount() > 0) {
                    try {
                        c.moveToNext();

                        // The "data" column holds the cached JSON reply as text, and it is copied
                        // out before the cursor is closed.
                        strResponse = c.getString(c.getColumnIndex("data"));
                    } finally {
                        c.close();
                    }
                    JSONObject jobj;

                    try {

                        jobj = new JSONObject(strResponse);

                        // A cached reply with no "status", or a status other than "ok", is left
                        // untouched.
                        if (!jobj.has("status")) {

                        } else {
                            String status = jobj.getString("status");
                            if (status.equals("ok")) {
                                try {
                                    // The entries are expected in the array data.devices. A
                                    // missing key or a wrong type throws and is logged by the
                                    // inner catch.
                                    if (jobj.has("data")) {
                                        JSONObject deviceOsJson = jobj.getJSONObject("data");
                                        JSONArray deviceOsJsonArray = deviceOsJson.getJSONArray("devices");
                                        for (int i = 0; i < deviceOsJsonArray.length(); i++) {
                                            JSONObject jres = deviceOsJsonArray.getJSONObject(i);
                                            String request_id = jres.getString("request_id");
                                            // Entries are matched on request_id, ignoring case,
                                            // against the fragment's data.requestId, not against a
                                            // bean passed to this task.
                                            if (request_id.equalsIgnoreCase(data.requestId)) {
                                                Utilities.logE("Open Port Notification removed/deleted " + data.requestId);
                                                // After removing an entry, i is decremented so the
                                                // element that moved into slot i is checked next.
                                                // Example with [A, B, A] and A as the target: remove
                                                // at 0 gives [B, A]; i goes back to 0, B stays; i =
                                                // 1, A is removed, leaving [B].
                                                deviceOsJsonArray.remove(i);
                                                i--;

                                                // The whole changed reply is written back after each
                                                // removal, so with several matches the last write
                                                // holds the fully pruned array.
                                                ContentValues cValues = new ContentValues();
                                                cValues.put("unique_id", unique_id);
                                                cValues.put("data", jobj + "");
                                                // insert_time is reset to the current epoch
                                                // milliseconds, so the rewritten row looks freshly
                                                // cached.
                                                cValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                                try {
                                                    dbConnect.getWritableDatabase().beginTransaction();
                                                    try {
                                                        // CONFLICT_REPLACE replaces the existing row for
                                                        // this unique_id instead of adding a second one,
                                                        // provided the table enforces a uniqueness
                                                        // constraint on that column.
                                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cValues, SQLiteDatabase.CONFLICT_REPLACE);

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
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    c.close();
                    Utilities.logE("Open Ports Notification database cursor count not greater then zero");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
