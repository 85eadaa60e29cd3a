/*
 * Shows the open ports reported for one network device, together with that device's address, name
 * and type icon. The device arrives as the "data" argument. On first creation its ports JSON is
 * parsed on a worker thread. Without "data", the scanned-ports endpoint is fetched instead, cached
 * in tbl_OfflineCache and parsed. Parsed ports collect in the shared lstOpenPortsBean, which
 * showPortsList hands to a RecyclerView on the UI thread. Name and type come from a cached
 * device-details row keyed by its request URL, or else from a background request that caches an
 * "ok" answer under the same key.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.app.Activity;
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
import com.vallafen.gryphon.adapters.networkhealth.OpenPortsAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.IotSafetyDeviceBean;
import com.vallafen.gryphon.datamodels.networkhealth.OpenPortsBean;
import com.vallafen.gryphon.datamodels.notificationlist.UnsecuredPortDetectionNotificationBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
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
 * Fragment that keeps its inflated view and its parsed list across back-stack trips, using the
 * "oldInstance" argument set in onPause to avoid reparsing.
 */
public class OpenPortsFragment extends Fragment {
    /**
     * Inflated only once per fragment instance, so returning from the back stack reuses the same
     * view tree and whatever it already shows.
     */
    View v;
    Activity thisActivity;
    Resources res;
    private Unbinder unbinder;
    /**
     * Filled by the worker tasks from the "data" argument; header code reads its ip_address even
     * on paths where it was not assigned, inside try blocks that swallow the failure.
     */
    IotSafetyDeviceBean iotSafetyDeviceBean;
    UnsecuredPortDetectionNotificationBean unsecuredPortDetectionNotificationBean;
    /**
     * The "data" argument; its runtime class picks which bean type the parsing and header code
     * use.
     */
    Object obj;
    /**
     * Shared between worker threads and the adapter: the offline task appends to it,
     * processOpenPortsListTaskJson clears it first, and showPortsList passes this same list to the
     * adapter.
     */
    ArrayList<OpenPortsBean> lstOpenPortsBean = new ArrayList<OpenPortsBean>();
    OpenPortsAdapter openPortsAdapter;
    LinearLayoutManager openPortLayoutManager;
    /**
     * Taken from HomeActivity in onCreateView; every cache read and write below goes through it.
     */
    DatabaseConnection dbConnect;
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.rvOpenPorts) RecyclerView rvOpenPorts;
    @BindView(R.id.ivDeviceType) ImageView ivDeviceType;
    @BindView(R.id.lblSecurityDeviceMAC) TextView lblSecurityDeviceMAC;
    @BindView(R.id.lblSecurityDeviceIP) TextView lblSecurityDeviceIP;
    @BindView(R.id.lblSecurityDeviceName) TextView lblSecurityDeviceName;
    @BindView(R.id.lblSecurityDeviceCount) TextView lblSecurityDeviceCount;
    @BindView(R.id.lblSecurityInfoText) TextView lblSecurityInfoText;
    @BindView(R.id.lblNoPorts) TextView lblNoPorts;
    @BindView(R.id.lblOpenPortsLoading) TextView lblOpenPortsLoading;
    @BindView(R.id.lnrPortsList) LinearLayout lnrPortsList;
    /**
     * Passed to OpenPortsAdapter when the adapter is created in showPortsList.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException
        // here before anything is shown.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // Inflate only when no view exists yet, so the fragment's earlier view is returned after a
        // back-stack pop.
        if(v==null)
            v = inflater.inflate(R.layout.fragment_open_ports, container, false);
        // Bound again on each call so the @BindView fields point into the view returned below.
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colours are only changed on API 23 and above; older devices
        // keep the activity's colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Starts loading via getArgs, then makes both the on-screen arrow and the hardware back key
     * pop this screen.
     */
    void init(View view){
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        // The view must be focusable and hold focus, or the OnKeyListener below never receives the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press pops once; the matching ACTION_UP
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        // Routes the hardware key through the arrow's listener so both paths run
                        // the same popBackStack code.
                        frmBackArrow.performClick();
                        return true;
                    }else return false;
                }else return false;
            }
        });
    }

    /**
     * Chooses the data source: with a "data" argument the ports are parsed locally, otherwise they
     * are fetched from the server. With no arguments at all, nothing loads and the loading label
     * stays.
     */
    void getArgs(){
        if(getArguments() != null) {
            if (getArguments().containsKey("data")) {
                obj = getArguments().getSerializable("data");
                // onPause sets "oldInstance", so it is present only when the view is rebuilt.
                // Skipping the parse then avoids appending the same ports a second time, because
                // the offline task adds to lstOpenPortsBean without clearing it.
                if (!getArguments().containsKey("oldInstance")) {
                    // A one-thread executor runs the task off the UI thread; shutdown lets the
                    // queued task finish but accepts no further work.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(
                            new OpenPortsListOfflineDataTask(obj)
                    );
                    executorService.shutdown();
                }
            } else {
                // Without connectivity an alert is shown and no request is scheduled, leaving the
                // loading label in place.
                if (!Utilities.haveInternet(thisActivity)) {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    return;
                }

                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(
                        new OpenPortsListTask(obj)
                );
                executor.shutdown();
            }
        }
    }

    /**
     * Safe to call from any thread: the work is posted to the UI thread and skipped entirely once
     * the fragment is detached. The adapter and layout manager are created on the first non-empty
     * list; later lists are swapped in with setNewList and a full refresh. An empty list hides the
     * RecyclerView and shows lblNoPorts.
     */
    void showPortsList(final ArrayList<OpenPortsBean> lstOpenPortsBean){
        Utilities.logE("lstOpenPortsBean size: " + lstOpenPortsBean.size());
        if(isAdded()){
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblNoPorts.setVisibility(View.GONE);
                    lnrPortsList.setVisibility(View.VISIBLE);
                    // The loading label is hidden whatever the outcome, empty or not.
                    lblOpenPortsLoading.setVisibility(View.GONE);
                    if(lstOpenPortsBean.size() > 0){
                        rvOpenPorts.setVisibility(View.VISIBLE);
                        lblNoPorts.setVisibility(View.GONE);
                        if(openPortsAdapter == null) {
                            openPortsAdapter = new OpenPortsAdapter(thisActivity, lstOpenPortsBean, mHandler);
                            openPortLayoutManager = new LinearLayoutManager(thisActivity);
                            openPortLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvOpenPorts.setLayoutManager(openPortLayoutManager);
                            rvOpenPorts.setAdapter(openPortsAdapter);
                        }else{
                            openPortsAdapter.setNewList(lstOpenPortsBean);
                            openPortsAdapter.notifyDataSetChanged();
                        }
                        // The RecyclerView's own size does not depend on its item count, letting
                        // it skip re-layout when items change.
                        rvOpenPorts.setHasFixedSize(true);
                    }else{
                        rvOpenPorts.setVisibility(View.GONE);
                        lblNoPorts.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(thisActivity instanceof HomeActivity){
            ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the ports list from the JSON text held in IotSafetyDeviceBean.ports, fills the header
     * labels on the UI thread, then shows the list.
     */
    class OpenPortsListOfflineDataTask implements Runnable{
        String strResponse = "";
        boolean cancelTask = false;
        Object obj;

        OpenPortsListOfflineDataTask(Object obj){
            this.obj = obj;
        }

        private void setCancel(boolean cancelTask){
            this.cancelTask = cancelTask;
        }

        public void run() {
            try{
                // For any other obj type the field keeps its earlier value; if that is null, the
                // next line throws and the catch below shows the no-warning text.
                if(obj instanceof IotSafetyDeviceBean){
                    iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                }
                // Expects an array of objects with string "name" and "port", e.g.
                // [{"name":"ssh","port":"22"}] yields one bean with name "ssh" and port "22". A
                // malformed entry stops the loop, keeping the beans added so far.
                final JSONArray jsonArray = new JSONArray(iotSafetyDeviceBean.ports);
                for(int i = 0; i < jsonArray.length(); i++) {
                    OpenPortsBean openPortsBean = new OpenPortsBean();
                    openPortsBean.name = jsonArray.getJSONObject(i).getString("name");
                    openPortsBean.port = jsonArray.getJSONObject(i).getString("port");
                    lstOpenPortsBean.add(openPortsBean);
                }
                // Label updates must run on the UI thread because this task runs on an executor
                // thread.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String  device_id = "";
                            if(obj instanceof IotSafetyDeviceBean){
                                iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                                device_id = iotSafetyDeviceBean.device_id;
                            }
                            try{
                                String ip_address = iotSafetyDeviceBean.ip_address;
                                // An empty IP is shown as the unknown-address text; the inner try
                                // keeps a null IP or bean from skipping the MAC, name and count
                                // updates.
                                if(ip_address.equals(""))
                                    ip_address = thisActivity.getResources().getString(R.string.unknown_IP_Address);
                                lblSecurityDeviceIP.setText(thisActivity.getResources().getString(R.string.ip_address) + " : " + ip_address);
                            }catch (Exception ignore){}

                            lblSecurityDeviceMAC.setText(thisActivity.getResources().getString(R.string.mac_address) + " : " + device_id);
                            // Looks up the name and icon for this MAC; it queries the cache
                            // synchronously on this UI thread and may start a background fetch.
                            getDeviceNameOrIP(device_id);
                            // Count wording: 1 gives "1 " plus the singular text, 3 gives "3 "
                            // plus the lowercased plural text, and 0 gives the no-warning text.
                            // This path keeps lblSecurityInfoText visible in all three cases.
                            if(jsonArray.length() == 1){
                                lblSecurityDeviceCount.setText(jsonArray.length() + " " + thisActivity.getResources().getString(R.string.security_warning_found));
                                lblSecurityInfoText.setVisibility(View.VISIBLE);
                            }else if(jsonArray.length() > 1){
                                lblSecurityDeviceCount.setText(jsonArray.length() +
                                        " " + thisActivity.getResources().getString(R.string.security_warnings_found).toLowerCase());
                                lblSecurityInfoText.setVisibility(View.VISIBLE);
                            }else{
                                lblSecurityDeviceCount.setText(thisActivity.getResources().getString(R.string.no_security_warning_found));
                                lblSecurityInfoText.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception ignore){}

                    }
                });

            }catch (Exception e){
                // Any parse failure reports no warnings; INVISIBLE hides the info text but keeps
                // its layout space.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblSecurityDeviceCount.setText(thisActivity.getResources().getString(R.string.no_security_warning_found));
                        lblSecurityInfoText.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // Runs after success and after failure, so the loading label is always cleared and an
            // empty result shows lblNoPorts.
            showPortsList(lstOpenPortsBean);
        }
    }

    /**
     * Fetches the scanned ports for this installation from the server, parses them through
     * processOpenPortsListTaskJson, then caches the raw response.
     */
    class OpenPortsListTask implements Runnable{
        String strResponse = "";
        boolean cancelTask = false;
        Object obj;

        OpenPortsListTask(Object obj){
            this.obj = obj;
        }

        private void setCancel(boolean cancelTask){
            this.cancelTask = cancelTask;
        }

        public void run() {
            try{
                // URL is the server base, the scanned-ports path, "/" and this installation's
                // device id from preferences.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.get_scanned_ports_api) + "/" +
                        ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMethod("get");

                // The flag is checked only here, so it can stop a request from being sent but
                // cannot interrupt one already running.
                if(cancelTask) return;

                strResponse = helper.execute();
                ContentValues cv = new ContentValues();
                // The cache key appends the device id to the request URL, so each device gets its
                // own cache row. The two bean types supply the id from different fields.
                if(obj instanceof IotSafetyDeviceBean) {
                    cv.put("unique_id", url + "/" + iotSafetyDeviceBean.device_id);
                }else if(obj instanceof UnsecuredPortDetectionNotificationBean){
                    cv.put("unique_id", url + "/" + unsecuredPortDetectionNotificationBean.client_device_id);
                }
                cv.put("data", strResponse);
                cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                // Parsing comes before the database write, so the screen updates without waiting
                // for the cache insert.
                processOpenPortsListTaskJson(strResponse);

                try {
                    // The insert runs inside a transaction that is always ended in finally.
                    // CONFLICT_REPLACE removes any row breaking a uniqueness constraint before
                    // inserting. A database error is only logged and does not affect the screen.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null,
                                cv, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                // A failed request or other error hides the list and shows lblNoPorts; the loading
                // label is left as it is.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       rvOpenPorts.setVisibility(View.GONE);
                       lblNoPorts.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Expects
     * {"status":"ok","data":{"devices":[{"device_id":...,"ports":[{"name":...,"port":...}]}]}}.
     * Only devices whose device_id matches the argument's device add ports. A response without
     * "status" raises the status-not-found alert. A status other than "ok" changes nothing on
     * screen. Unparseable text raises the timed-out alert.
     */
    void processOpenPortsListTaskJson(String response){
        try{
            // Cleared first so a repeated fetch replaces the earlier result instead of adding to
            // it.
            lstOpenPortsBean.clear();
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("status")){
                String status = jsonObject.getString("status");
                if(status.equals("ok")){
                    if(jsonObject.has("data")){
                        if(jsonObject.getJSONObject("data").has("devices")) {
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("devices");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String device_id = "";
                                jsonArray.getJSONObject(0);
                                // Errors for one device entry are swallowed, so a malformed entry
                                // does not stop the scan of later entries.
                                try{
                                    // The device id is re-read from the arguments on every
                                    // iteration; each bean type contributes its own device_id
                                    // field.
                                    if (obj instanceof IotSafetyDeviceBean) {
                                        iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                                        device_id = iotSafetyDeviceBean.device_id;
                                    } else if (obj instanceof UnsecuredPortDetectionNotificationBean) {
                                        unsecuredPortDetectionNotificationBean = (UnsecuredPortDetectionNotificationBean) getArguments().getSerializable("data");
                                        device_id = unsecuredPortDetectionNotificationBean.device_id;
                                    }
                                    // Example: the argument's device is "aa" and devices holds
                                    // entries "bb" and "aa", where "aa" has 2 ports. Only the
                                    // second entry matches, adding 2 beans and setting the header
                                    // to "2 " plus the plural text.
                                    if (device_id.equals(jsonArray.getJSONObject(i).getString("device_id"))) {
                                        final JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("ports");
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            OpenPortsBean openPortsBean = new OpenPortsBean();
                                            openPortsBean.name = jsonArray1.getJSONObject(j).getString("name");
                                            openPortsBean.port = jsonArray1.getJSONObject(j).getString("port");
                                            lstOpenPortsBean.add(openPortsBean);
                                        }
                                        // Posted once per matching device entry; each post
                                        // rewrites the same header labels.
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String device_id = "";
                                                    // Only IotSafetyDeviceBean fills device_id here, so
                                                    // for a notification bean the MAC label shows an
                                                    // empty id and the name lookup uses "".
                                                    if (obj instanceof IotSafetyDeviceBean) {
                                                        iotSafetyDeviceBean = (IotSafetyDeviceBean) getArguments().getSerializable("data");
                                                        device_id = iotSafetyDeviceBean.device_id;
                                                    }

                                                    try{
                                                        String ip_address = iotSafetyDeviceBean.ip_address;
                                                        if(ip_address.equals(""))
                                                            ip_address = thisActivity.getResources().getString(R.string.unknown_IP_Address);
                                                        lblSecurityDeviceIP.setText(thisActivity.getResources().getString(R.string.ip_address) + " : " + ip_address);
                                                    }catch (Exception ignore){}

                                                    // This path labels the id with the mac_id string,
                                                    // while the offline path uses mac_address.
                                                    lblSecurityDeviceMAC.setText(thisActivity.getResources().getString(R.string.mac_id) + " : " + device_id);
                                                    getDeviceNameOrIP(device_id);
                                                    // Same count wording as the offline path, except
                                                    // that zero ports hides lblSecurityInfoText
                                                    // (INVISIBLE) instead of showing it.
                                                    if(jsonArray1.length() == 1){
                                                        lblSecurityDeviceCount.setText(jsonArray1.length() + " " + thisActivity.getResources().getString(R.string.security_warning_found));
                                                        lblSecurityInfoText.setVisibility(View.VISIBLE);
                                                    }else if(jsonArray1.length() > 1){
                                                        lblSecurityDeviceCount.setText(jsonArray1.length() +
                                                                " " + thisActivity.getResources().getString(R.string.security_warnings_found).toLowerCase());
                                                        lblSecurityInfoText.setVisibility(View.VISIBLE);
                                                    }else{
                                                        lblSecurityDeviceCount.setText(thisActivity.getResources().getString(R.string.no_security_warning_found));
                                                        lblSecurityInfoText.setVisibility(View.INVISIBLE);
                                                    }

                                                }catch (Exception e){
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Reached for every "ok" response, so a response with no matching device still
                    // clears the loading label and shows the empty state.
                    showPortsList(lstOpenPortsBean);
                }
            }else{
                // Alerts are posted only while attached, since a detached fragment has no screen
                // to show them on.
                if(isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            if(isAdded()) {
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
     * Cache first: the key is the device-details URL, this installation's id and device_id joined
     * by "/". On a hit the icon and name are filled at once from the stored JSON. On a miss, a
     * worker shows a progress message, fetches and caches the details, then hides the message.
     */
    void getDeviceNameOrIP(String device_id) {
        String response;
        String device_name = "", ip_address = "",device_type = "";
        String networkTopologyUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_device_details_api) +"/" + ApplicationPreferences.getDeviceID(thisActivity)+"/"+device_id;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            // The id is bound as a query argument; the cursor is read after the transaction ends
            // and is closed on both branches below.
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{networkTopologyUrl});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        // Use cached device details when present, otherwise fetch them from the server
        if(cursor.getCount() > 0){
            // Only the first matching row is used.
            cursor.moveToNext();
            try{
                response = cursor.getString(cursor.getColumnIndex("data"));
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.has("status") ? jsonObject.getString("status") : "";

                if(status.equalsIgnoreCase("ok")){
                    if(jsonObject.has("data")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // Fields are read in order type, name, ip; a missing one stops the rest.
                        // For example, with no device_name the type is set but the name stays "".
                        try {
                            device_type = dataObj.getString("device_type");
                            device_name = dataObj.getString("device_name");
                            ip_address = dataObj.getString("ip_address");
                        } catch (Exception ignore){}
                        if(ip_address.equals(""))
                            ip_address = thisActivity.getResources().getString(R.string.unknown_IP_Address);
                    }
                }
            }catch (Exception ignore){}
            cursor.close();
            // The cached path prefixes the name with the device-name text;
            // processDeviceDetailsJson sets the bare name.
            ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(device_type));
            lblSecurityDeviceName.setText(thisActivity.getResources().getString(R.string.device_name) + " : " + device_name);
        }else{
            cursor.close();
            // A one-thread executor runs the three runnables strictly in submission order, so
            // endLoading runs only after GetDeviceDetailsTask has returned.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            executor.submit(new GetDeviceDetailsTask(device_id));
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executor.shutdown();

        }
    }

    /**
     * Updates icon, name and IP on the UI thread only for a status of "ok" in any letter case with
     * a "data" object and while attached; any other response or parse error is ignored silently.
     */
    void processDeviceDetailsJson(String response){
        String status;
        JSONObject jsonObject;
        JSONObject dataObj = null;
        try{
            jsonObject = new JSONObject(response);
            status = jsonObject.has("status") ? jsonObject.getString("status") : "";
            if(status.equalsIgnoreCase("ok")){
                if(jsonObject.has("data")) {
                    dataObj = jsonObject.getJSONObject("data");
                    if(isAdded()) {
                        // Copied to a final local so the anonymous Runnable can read it.
                        final JSONObject finalDataObj = dataObj;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String device_name = finalDataObj.getString("device_name");
                                    String ip_address = finalDataObj.getString("ip_address");
                                    String device_type = finalDataObj.getString("device_type");
                                    if(ip_address.equals(""))
                                        ip_address = thisActivity.getResources().getString(R.string.unknown_IP_Address);

                                    ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(device_type));
                                    lblSecurityDeviceName.setText(device_name);
                                    lblSecurityDeviceIP.setText(thisActivity.getResources().getString(R.string.ip_address) + " : " + ip_address);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Fetches one device's details, shows them via processDeviceDetailsJson, and caches an "ok"
     * response under the key that getDeviceNameOrIP looks up.
     */
    class GetDeviceDetailsTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String device_id = "", api_command = "", mode = "";

        public GetDeviceDetailsTask(String device_id) {
            this.device_id = device_id;
        }

        public void run() {
            try {
                String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
                // The request URL ends at this installation's id; the client device goes in the
                // client_device_id parameter. The cache key below appends device_id so it matches
                // the lookup key.
                String networkTopologyUrl = apiServerUrl + api_command +"/" +
                        ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("client_device_id", device_id));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(networkTopologyUrl);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");
                strResponse = helper.execute();

                // Parsed here as well as in processDeviceDetailsJson; unparseable text jumps to
                // the catch and shows the timed-out alert.
                JSONObject jsonObject = new JSONObject(strResponse);
                processDeviceDetailsJson(strResponse);
                if(jsonObject.has("status")){
                    status = jsonObject.getString("status");
                    if(jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    // This check is case-sensitive, while processDeviceDetailsJson ignores case. A
                    // status of "OK" is therefore displayed but not cached, and it also raises the
                    // alert below.
                    if(status.equals("ok")) {
                        ContentValues cv = new ContentValues();
                        cv.put("unique_id", networkTopologyUrl + "/"+device_id);
                        cv.put("data", strResponse);
                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null,
                                        cv, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        // The server's message goes through checkForTokenInvalidMsg before it is
                        // shown.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else{
                    // A response without a "status" key shows the device-detail fetch failure
                    // text.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_detail_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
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

    /**
     * Reacts only to the frmBackArrow id, popping the top entry from the activity's fragment back
     * stack; the hardware back key reaches it through performClick in init.
     */
    class OnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.frmBackArrow){
                thisActivity.getFragmentManager().popBackStack();
            }
        }
    }
}
