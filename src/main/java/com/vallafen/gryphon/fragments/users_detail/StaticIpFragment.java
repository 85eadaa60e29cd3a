/*
 * Shows and edits one network device's static IP setting: a switch turns static addressing on or
 * off, and only the last octet is editable, with the first three octets taken from the device's
 * mask. Device details arrive as a JSON string argument, or through a refetch when a
 * "DeviceDetailsUpdated" broadcast arrives. They are parsed into a server-side baseline
 * (strStaticIp, isStaticIp) and into the views, while the switch's own state is tracked in
 * changedStaticIp and enable_static_ip. Back and Save compare the two to decide whether to send a
 * PUT. After a successful PUT, the cached device-details row in tbl_OfflineCache is patched and a
 * timed "applying" phase runs that finally leaves the screen. Blocking HTTP calls run on
 * single-thread executors, and their view updates are posted back with runOnUiThread.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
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

import org.json.JSONObject;

/**
 * Fragment whose state is split between the values the server last reported and what the form
 * currently shows; most methods either update one side or compare the two.
 */
public class StaticIpFragment extends Fragment {

    View rootView;
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    /**
     * Filled only by processstrDeviceResponse; both network tasks read data.device_id, so they
     * need a successful parse first, otherwise their catch blocks show the timeout alert.
     */
    DeviceBean data;
    DatabaseConnection dbConnect;
    GryphonDeviceDetailsUpdated gryphonDeviceDetailsUpdated;
    /**
     * "true" or "false" mirroring the switch, written only by switchOnStaticIp; it gates octet
     * validation on Save and is sent verbatim as the is_enabled form field.
     */
    String enable_static_ip = "false";
    /**
     * Dirty flag set by the octet watcher and the switch, recomputed by the back action, and
     * cleared after any PUT response, on "No" in the confirm dialog and when the apply timer ends;
     * Save uses it to decide whether to show the "no changes" alert.
     */
    boolean valueChanged = false;
    String str_static_ip = "";

    /**
     * strStaticIp and isStaticIp hold the address and enabled state last reported by the server
     * (device details or PUT response); changedStaticIp is the switch's current state, and back
     * and Save compare these.
     */
    String strStaticIp="";
    boolean isStaticIp = false;
    boolean changedStaticIp = false;

    @BindView(R.id.lblDeviceName)
    TextView lblDeviceName;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.imgEnableStaticIpSwitch)
    ImageView imgEnableStaticIpSwitch;

    @BindView(R.id.ip_first)
    EditText ip_first;

    @BindView(R.id.ip_second)
    EditText ip_second;

    @BindView(R.id.ip_third)
    EditText ip_third;

    @BindView(R.id.ip_fourth)
    EditText ip_fourth;

    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.lblStaticIPSaving)
    TextView lblStaticIPSaving;

    @BindView(R.id.layoutStaticIPSaving)
    RelativeLayout layoutStaticIPSaving;

    @BindView(R.id.rytStaticIpDetails)
    RelativeLayout rytStaticIpDetails;

    @BindView(R.id.lblStaticIpLoading)
    TextView lblStaticIpLoading;

    /**
     * The host must be a HomeActivity, because its dbConnect is borrowed here; any other activity
     * makes the cast throw.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // rootView outlives onDestroyView, so a view recreated from the back stack reuses the same
        // hierarchy and its entered text; ButterKnife is rebound to it each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_static_ip, container, false);
        }

        unbinder = ButterKnife.bind(this, rootView);

        // Status and navigation bar colours are only set on API 23 and above.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //set color:
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Registered on each onCreateView and removed in onDestroyView, so refresh broadcasts are
        // only handled while the view exists; a registration failure is swallowed and leaves the
        // screen without refreshes.
        try {
            gryphonDeviceDetailsUpdated = new GryphonDeviceDetailsUpdated();
            thisActivity.registerReceiver(gryphonDeviceDetailsUpdated, new IntentFilter("DeviceDetailsUpdated"));
        } catch (Exception e) {

        }
        init(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered; the empty catch covers the case where registration in onCreateView
            // failed.
            thisActivity.unregisterReceiver(gryphonDeviceDetailsUpdated);
        } catch (Exception e) {
        }
    }
    void init(View view) {

        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must be focusable in touch mode and hold focus for its OnKeyListener to
        // see the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is always consumed; while the saving overlay is visible it does nothing, so
                // the user cannot leave during the apply phase, otherwise it runs the same logic
                // as the on-screen back arrow.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(layoutStaticIPSaving.getVisibility() == View.GONE)
                        frmBackArrow.performClick();
                    return true;
                }

                return false;
            }
        });

        lblSave.setOnClickListener(new OnClick());

        // Without a "strDeviceResponse" argument the fields stay empty and the switch gets no
        // click listener until a refresh broadcast delivers device details.
        if (getArguments() != null && getArguments().containsKey("strDeviceResponse"))
            processstrDeviceResponse(getArguments().getString("strDeviceResponse"));
    }

    void enableSaveButton() {
        // Only recolours the Save label; Save is clickable whether or not this has run.
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * One listener class shared by the back arrow, Save and the switch, dispatching on view id;
     * instances hold no state, so a new one per view behaves the same.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    String ip = ip_fourth.getText().toString().trim();

                    String ipStr = ip_first.getText().toString()+"."+ip_second.getText().toString()+"."+ip_third.getText().toString()+"."+ip;
                    if(isStaticIp == changedStaticIp) {
                        if(isStaticIp) {
                            if(!strStaticIp.equals(ipStr))
                                valueChanged = true;
                            else
                                valueChanged = false;
                        }
                        else {
                            valueChanged = false;
                        }
                    }
                    else
                        valueChanged = true;
                    if (valueChanged) {
                        actionValuesChanged();
                    } else {
                        try {
                            // With nothing changed the fragment is popped directly; a failure to
                            // pop is swallowed and the screen stays.
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception e) {

                        }
                    }

                    break;

                case R.id.lblSave:
                    // The last octet goes through Utilities.trimNoofZeroOnStarting before ipStr1
                    // is built, so Save validates and compares that processed text rather than the
                    // raw field.
                    String ip1 = Utilities.trimNoofZeroOnStarting(ip_fourth.getText().toString().trim());

                    String ipStr1 = ip_first.getText().toString()+"."+ip_second.getText().toString()+"."+ip_third.getText().toString()+"."+ip1;

                        // Octet checks apply only while the switch is on: an empty field gives the
                        // StaticIpEmpty alert, otherwise isValidIp must accept the full address;
                        // with the switch off any octet text passes.
                        if (enable_static_ip.equals("true") && ip_fourth.getText().toString().length() == 0) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.StaticIpEmpty));
                            return;
                        } else if (enable_static_ip.equals("true") && !isValidIp(ipStr1)) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.staticip_validation));
                            return;
                        } else {
                            if (!changedStaticIp)
                                ipStr1 = "";
                            // A switch state that differs from the server's always saves; both on
                            // with a different address saves; both on with the same address, or
                            // both off, shows "no changes" only when valueChanged is set,
                            // otherwise the tap does nothing. Example: server off, switch off,
                            // user typed in the octet, then Save shows the alert.
                            if(isStaticIp == changedStaticIp) {
                                if(isStaticIp) {
                                    if(!strStaticIp.equals(ipStr1))
                                        saveStaticIp();
                                    else if(valueChanged) {
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                                    }
                                }
                                else {
                                    if(valueChanged) {
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                                    }
                                }
                            }
                            else
                                saveStaticIp();
                        }


                    break;
                case R.id.imgEnableStaticIpSwitch:
                    valueChanged = true;
                    // Toggles by the tag written in switchOnStaticIp; tag and changedStaticIp stay
                    // in step because only that method sets them. This listener is attached only
                    // once a device or PUT response has been applied.
                    if (v.getTag().toString().equals("selected")) {
                        switchOnStaticIp(false);
                    } else {
                        switchOnStaticIp(true);
                    }
                    enableSaveButton();
                    break;
            }
        }
    }

    /**
     * Any edit to the last octet marks the form dirty and recolours Save; it checks nothing about
     * the text itself.
     */
    protected TextWatcher lblTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            valueChanged = true;
            enableSaveButton();
        }
    };

    /**
     * Asks whether to save with an empty title; Yes replays the Save click and No discards the
     * edits. If building the dialog throws, the trace is printed and the user stays on the screen.
     */
    void actionValuesChanged() {
		try {
            DialogHandler dialogHandler = new DialogHandler();

            dialogHandler.Confirm(thisActivity,
                    "",
                    thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(),
                    bprocSaveChanges());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes goes through the full Save path, so an empty or out-of-range octet shows its alert and
     * keeps the user here instead of leaving.
     */
    public Runnable aprocSaveChanges() {
        Runnable aprocSaveChanges = new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
        return aprocSaveChanges;
    }

    public Runnable bprocSaveChanges() {
        Runnable bprocSaveChanges = new Runnable() {
            @Override
            public void run() {
                // No clears the flag and pops the fragment without sending anything.
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
        return bprocSaveChanges;
    }

    /**
     * Keeps the switch image, its tag, enable_static_ip, changedStaticIp and the octet field in
     * step; turning off greys and disables the octet and drops its focus but keeps its text.
     */
    void switchOnStaticIp(boolean selectSwitch) {

        if (selectSwitch) {
            imgEnableStaticIpSwitch.setImageResource(R.drawable.on);
            imgEnableStaticIpSwitch.setTag("selected");
            enable_static_ip = "true";
            changedStaticIp = true;
            ip_fourth.setTextColor(Utilities.getColor(thisActivity, R.color.user_settings_text));
            ip_fourth.setEnabled(true);

        } else {
            imgEnableStaticIpSwitch.setImageResource(R.drawable.off);
            imgEnableStaticIpSwitch.setTag("not_selected");
            enable_static_ip = "false";
            changedStaticIp = false;
            ip_fourth.setTextColor(Utilities.getColor(thisActivity, R.color.black_trans1));
            ip_fourth.setEnabled(false);
            ip_fourth.clearFocus();
        }
    }

    /**
     * Applies a static-IP PUT response to the baseline and the views; called on SetStaticIpTask's
     * background thread, so every view change is posted with runOnUiThread.
     */
    void processStaticIpJson(String strResponse, boolean update) {
        String status = "", static_ip = "";
        boolean is_enabled = false;

        try {
            JSONObject result = new JSONObject(strResponse);
            if (result.has("status")) status = result.getString("status");

            // Only status "ok" (any case) changes anything; other statuses leave fields and views
            // untouched, and SetStaticIpTask shows the message.
            if (status.equalsIgnoreCase("ok")){
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblStaticIpLoading.setVisibility(View.GONE);
                        rytStaticIpDetails.setVisibility(View.VISIBLE);
                    }
                });
                // Missing keys fall back to an empty address and disabled.
                if(result.has("static_ip"))
                    static_ip = result.getString("static_ip");
                if(result.has("is_enabled"))
                    is_enabled = result.getBoolean("is_enabled");
                str_static_ip = static_ip;

                // The baseline moves to the newly saved values, so later back and Save comparisons
                // measure against them.
                strStaticIp = static_ip;
                isStaticIp = is_enabled;
                // Views are only touched while the fragment is still attached to its activity.
                if (isAdded()) {
                    final boolean finalIs_enabled = is_enabled;
                    final String finalStatic_ip = static_ip;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalIs_enabled) {
                                switchOnStaticIp(true);
                                String ip = finalStatic_ip.split("\\.")[finalStatic_ip.split("\\.").length - 1];
                                ip_fourth.setText(ip);
                                ip_fourth.setSelection(ip.length() > 0 ? ip.length() : 0);//makes the cursor at last in edittext
                            } else {
                                switchOnStaticIp(false);
                                String ip = finalStatic_ip.split("\\.")[finalStatic_ip.split("\\.").length - 1];
                                ip_fourth.setText(ip);
                                ip_fourth.setSelection(ip.length() > 0 ? ip.length() : 0);//makes the cursor at last in edittext
                            }
                            // The switch becomes clickable only once values are applied, so it
                            // cannot be toggled before the server state is known.
                            imgEnableStaticIpSwitch.setOnClickListener(new OnClick());
                        }
                    });
                }
                ip_fourth.addTextChangedListener(lblTextWatcher);
            }
        }catch (Exception e){
            e.printStackTrace();
            // A body that is not JSON, or any other parse error, makes the host show its offline
            // fragment.
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }
    }

    /**
     * Must run on the UI thread because lblDeviceName is set directly; both callers (init and the
     * runnable posted by GetDeviceDetailsTask) call it there.
     */
    void processstrDeviceResponse(String strResponse) {
        try {
            String status="";
            JSONObject result = new JSONObject(strResponse);
            if (result.has("status")){
                status = result.getString("status");
            }

            // Responses without status "ok" or without a "data" object are ignored and the form is
            // left as it was.
            if(status.equalsIgnoreCase("ok")) {
                if (result.has("data")) {
                    JSONObject data = result.getJSONObject("data");
                    try {
                        // All seven keys are required: getString and getBoolean throw on an absent
                        // key, the inner catch logs it and the views are not filled.
                        String device_id = data.getString("device_id");
                        String device_name = data.getString("device_name");
                        String device_type = data.getString("device_type");
                        String last_seen = data.getString("last_seen");
                        String user_id = data.getString("user_id");
                        final String static_ip = data.getString("static_ip");
                        // getBoolean also accepts the strings "true" and "false", which is how
                        // SaveDeviceDetailsWithStaticIpOfflineTask writes this key into the cache.
                        final boolean is_enabled = data.getBoolean("isStaticIP");
                        strStaticIp = static_ip;
                        isStaticIp = is_enabled;
                        String mask = "";
                        // A missing mask falls back to the static address itself, so the first
                        // three octets still come from the device.
                        try {
                            mask = data.getString("mask");
                        } catch (Exception e) {
                            mask = static_ip;
                        }
                        final String finalMask = mask;

                        this.data = new DeviceBean();

                        this.data.device_id = device_id;
                        this.data.device_name = device_name;
                        this.data.device_type = device_type;
                        this.data.last_seen = last_seen;
                        this.data.user_id = user_id;

                        lblDeviceName.setText(this.data.device_name);

                        str_static_ip = static_ip;
                        if (isAdded()) {
                            // runOnUiThread runs the block at once when already on the UI thread,
                            // so the fields are filled before the watcher is attached below and
                            // the initial fill does not set valueChanged.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(is_enabled) {
                                        switchOnStaticIp(true);
                                    } else {
                                        switchOnStaticIp(false);
                                    }
                                    if(finalMask.length() > 0) {
                                        try {
                                            ip_first.setText(finalMask.split("\\.")[0]);
                                            ip_second.setText(finalMask.split("\\.")[1]);
                                            ip_third.setText(finalMask.split("\\.")[2]);
                                        } catch (Exception e) {

                                        }
                                    }
                                    // The last octet is taken from static_ip, not from the mask.
                                    String ip = static_ip.split("\\.")[static_ip.split("\\.").length - 1];
                                    ip_fourth.setText(ip);
                                    ip_fourth.setSelection(ip.length() > 0 ? ip.length() : 0);//makes the cursor at last in edittext

                                    imgEnableStaticIpSwitch.setOnClickListener(new OnClick());
                                }
                            });
                        }
                    } catch (Exception e) {
                        Utilities.logI(e.getLocalizedMessage());
                    }
                    // Attached whenever status is ok and data exists, even when the inner parse
                    // failed.
                    ip_fourth.addTextChangedListener(lblTextWatcher);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Utilities.logErrors("StaticIp processstrDeviceResponse : "+e.getLocalizedMessage());
        }
    }

    /**
     * Blocking GET for the target device's details; run on the refresh executor's background
     * thread and never on the UI thread.
     */
    class GetDeviceDetailsTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean flag) {
            cancelTask = flag;
        }

        @Override
        public void run() {

            try {
                String prefixUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
                // The path holds this app's own device id, while the device being edited goes in
                // the client_device_id parameter.
                String completeUrl = prefixUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> postParameters = new ArrayList<>();
                postParameters.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> postHeaders = new ArrayList<>();
                postHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                postHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(completeUrl);
                helper.setHeaders(postHeaders);
                helper.setParameters(postParameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                // Cancellation is checked only here; once the request starts it runs to
                // completion.
                if (cancelTask) return;
                strResponse = helper.execute();

                final String strDeviceResponse = strResponse;

                JSONObject result = new JSONObject(strResponse);
                // The raw response goes to processstrDeviceResponse before its status is examined,
                // because that method ignores non-ok responses itself.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // processstrDeviceResponse sets isStaticIp, and switchOnStaticIp there
                        // sets changedStaticIp to match the switch.
                        processstrDeviceResponse(strDeviceResponse);
                    }
                });
                if (result.has("status")) {
                    status = result.getString("status");
                    if (result.has("message"))
                        message = result.getString("message");

                    if (status.equals("ok")) {
                        //Save the device details
                        ContentValues updateQryValues = new ContentValues();
                        // The cache key is completeUrl plus "/" plus the device id, the same
                        // string SaveDeviceDetailsWithStaticIpOfflineTask builds to find this row;
                        // CONFLICT_REPLACE overwrites a row whose key conflicts.
                        updateQryValues.put("unique_id", completeUrl+"/"+postParameters.get(0).value);
                        updateQryValues.put("data", strResponse);
                        updateQryValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, updateQryValues, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.logI("DeviceDetails data error message " + message);
                                // Only the exact message "device not reachable" sets the dashboard
                                // flag and switches to the offline fragment; any other message is
                                // toasted.
                                if (message.equals("device not reachable")) {
                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showToast(thisActivity, message);
                                }
                            }
                        });

                    }
                } else {
                    // A response without a status key gets the generic fetch-failed toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.device_detail_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network failures, non-JSON bodies and any other exception all surface as the
                // request-timed-out alert.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    boolean isValidIp(String strIP) {
        try {
            // An empty string fails here; fewer than four segments or a non-numeric fourth segment
            // throws and also returns false.
            if (strIP.equals("")) {
                return false;
            }
            int least_val = Integer.parseInt(strIP.split("\\.")[3]);
            if(least_val < 2 || least_val > 254)
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Blocking PUT that applies the switch state and address, then hands the result to the
     * baseline, the cache and the apply timer.
     */
    class SetStaticIpTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "", ip="";
        boolean cancelTask = false;

        SetStaticIpTask(String ip){
            this.ip = ip;
        }

        private void setCancel(boolean flag) {
            cancelTask = flag;
        }

        @Override
        public void run() {

            try {
                String prefixUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.static_ip_api);
                // The path ends with this app's device id followed by the edited device's id.
                final String completeUrl = prefixUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity)+"/"+data.device_id;

                ArrayList<FormDataModel> postParameters = new ArrayList<>();
                // The switch decides the body: on sends the full dotted address, off sends an
                // empty static_ip.
                postParameters.add(new FormDataModel("is_enabled", enable_static_ip));
                if (enable_static_ip.equals("true"))
                    postParameters.add(new FormDataModel("static_ip", ip));
                else
                    postParameters.add(new FormDataModel("static_ip", ""));

                ArrayList<FormDataModel> postHeaders = new ArrayList<>();
                postHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                postHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                postHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(completeUrl);
                helper.setHeaders(postHeaders);
                helper.setParameters(postParameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                if (cancelTask) return;
                strResponse = helper.execute();

                // Cleared as soon as any response arrives, whether or not it succeeded.
                valueChanged = false;

                JSONObject result = new JSONObject(strResponse);
                // The baseline and views are refreshed before the status is examined; for non-ok
                // statuses processStaticIpJson changes nothing.
                processStaticIpJson(strResponse, false);
                if (result.has("status")) {
                    status = result.getString("status");
                    if (result.has("message"))
                        message = result.getString("message");

                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dbConnect.getWritableDatabase().beginTransaction();
                                    try {
                                        // Removes any cached row whose key is this PUT URL.
                                        dbConnect.getWritableDatabase().execSQL("delete from tbl_OfflineCache where unique_id=?", new Object[]{completeUrl});
                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                    } finally {
                                        dbConnect.getWritableDatabase().endTransaction();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Passes the whole PUT response text, whose static_ip and
                                // is_enabled are copied into the cached device-details row.
                                SaveDeviceDetailsWithStaticIpOfflineTask(strResponse);
                                MessageProgress.endLoading(thisActivity);
                                // The apply phase starts only after an ok status, and the spinner
                                // is ended first.
                                loadStaticIPTimer();
                            }
                        });

                    } else {
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                    // The server message is passed through
                                    // Utilities.checkForTokenInvalidMsg before being shown.
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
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
    }

    /**
     * Patches the cached device-details row with the result of a PUT, so offline views show the
     * new address; runs on the UI thread from SetStaticIpTask.
     */
    void SaveDeviceDetailsWithStaticIpOfflineTask(String static_ip){
        String status = "";
        // Builds the same key GetDeviceDetailsTask uses when caching details for this device.
        String completeUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_device_details_api)
                 +"/"+ApplicationPreferences.getDeviceID(thisActivity)+"/"+data.device_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursorDeviceDetails;
        try {
            cursorDeviceDetails = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{completeUrl});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        // Without a cached row nothing is written; this only patches an existing entry.
        if (cursorDeviceDetails.getCount() > 0) {
            cursorDeviceDetails.moveToNext();
            String strResponse = cursorDeviceDetails.getString(cursorDeviceDetails.getColumnIndex("data"));
            cursorDeviceDetails.close();
            JSONObject data;
            try {
                JSONObject result = new JSONObject(strResponse);
                status = result.has("status") ? result.getString("status") : "";
                // A cached payload that is not ok or has no data object is left as it is.
                if (!status.equalsIgnoreCase("ok") || !result.has("data"))
                    return;
                data = result.getJSONObject("data");
            } catch (Exception e) {
                Utilities.logErrors("StaticIp SaveDeviceDetailsWithStaticIpOfflineTask : "+e.getLocalizedMessage());
                return;
            }

            try {
                // A PUT response missing static_ip or is_enabled throws here and the cache stays
                // unchanged.
                JSONObject staticIPJson = new JSONObject(static_ip);
                data.put("ip_address", staticIPJson.getString("static_ip"));
                data.put("static_ip", staticIPJson.getString("static_ip"));
                // is_enabled is read with getString, so the cache stores "true" or "false" as a
                // string.
                data.put("isStaticIP", staticIPJson.getString("is_enabled"));

                // The row is rewritten with only status and data, so any other top-level keys of
                // the cached response are dropped.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "ok");
                jsonObject.put("data", data);

                ContentValues updateQryValues = new ContentValues();
                updateQryValues.put("unique_id", completeUrl);
                updateQryValues.put("data", jsonObject.toString());
                updateQryValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, updateQryValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        } else {
            cursorDeviceDetails.close();
        }
    }

    void saveStaticIp() {
        String ip = ip_fourth.getText().toString().trim();
        try {
            // Integer.parseInt normalises the octet, for example "020" becomes "20"; empty or
            // non-numeric text throws and is sent unchanged.
            ip = ""+Integer.parseInt(ip);
        } catch (Exception e) {

        }
        String ipStr = ip_first.getText().toString()+"."+ip_second.getText().toString()+"."+ip_third.getText().toString()+"."+ip;
        // Without connectivity the user gets an alert and no request is made.
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            return;
        }else{
            // One worker thread runs the two tasks in submission order: the spinner is posted
            // before the PUT starts; shutdown lets queued tasks finish but accepts no new ones.
            ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ip_fourth.clearFocus();
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving) + "...");
                        }
                    });
                }
            });
            taskExecutor.submit(new SetStaticIpTask(ipStr));
            taskExecutor.shutdown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Shows the "applying" message after 10 s and leaves the screen after 45 s
    void loadStaticIPTimer(){
        // Hides the details, the back arrow and Save while the saving overlay shows; the back key
        // is also ignored while the overlay is visible.
        layoutStaticIPSaving.setVisibility(View.VISIBLE);
        rytStaticIpDetails.setVisibility(View.GONE);
        frmBackArrow.setVisibility(View.GONE);
        lblSave.setVisibility(View.GONE);

        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // The periodic task first fires at 10 s; the cancel below has the same delay but was
        // submitted later, and ScheduledThreadPoolExecutor runs tasks due at the same time in
        // submission order, so the message update runs once before being cancelled.
        final ScheduledFuture<?> beepHandler = scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        layoutStaticIPSaving.setVisibility(View.VISIBLE);
                        rytStaticIpDetails.setVisibility(View.GONE);
                        lblStaticIPSaving.setText(thisActivity.getResources().getString(R.string.applying_static_ip_settings));
                    }
                });
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);
        scheduler.schedule(new Runnable() {
            public void run() {
                beepHandler.cancel(true);
                scheduler.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);

        final ScheduledExecutorService schedulerTwo = Executors.newScheduledThreadPool(1);
        // Same pattern at 45 s, so the exit step runs once.
        final ScheduledFuture<?> beepHandlerTwo = schedulerTwo.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        valueChanged = false;
                        MessageProgress.endLoading(thisActivity);
                        layoutStaticIPSaving.setVisibility(View.GONE);
                        rytStaticIpDetails.setVisibility(View.VISIBLE);
                        // performClick runs the listener even though the arrow is hidden; back
                        // recomputes valueChanged, so the fragment pops when the fields match the
                        // baseline set from the PUT response, and the confirm dialog opens
                        // otherwise.
                        frmBackArrow.performClick();
                    }
                });
            }
        }, 45000, 45000, TimeUnit.MILLISECONDS);
        schedulerTwo.schedule(new Runnable() {
            public void run() {
                beepHandlerTwo.cancel(true);
                schedulerTwo.shutdown();
            }
        }, 45000, TimeUnit.MILLISECONDS);
    }

    class GryphonDeviceDetailsUpdated extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for GryphonDeviceDetailsUpdated StaticIpFragment");
            // One background thread runs spinner, blocking fetch and spinner end in order; the end
            // can run before the UI updates posted by the fetch have executed.
            ExecutorService refreshTaskExecutor = Executors.newSingleThreadExecutor();
            refreshTaskExecutor.submit(new Runnable() {
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });
            refreshTaskExecutor.submit(new GetDeviceDetailsTask());
            refreshTaskExecutor.submit(new Runnable() {
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            refreshTaskExecutor.shutdown();
        }
    }
}
