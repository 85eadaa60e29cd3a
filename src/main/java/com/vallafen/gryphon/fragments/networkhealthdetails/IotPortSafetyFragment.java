/*
 * Shows the network devices that report open ports. On first creation it checks connectivity, then
 * a single-thread executor switches the screen to its loading state and runs
 * IotPortSafetyListTask. That task performs a GET request, hands the JSON to
 * processIotPortSafetyListTaskJson and stores the raw response in tbl_OfflineCache under the
 * request URL. The parser rebuilds lstDevicesBeen, looks up each device's name in tbl_DevicesList,
 * adds to securityIssuesCount for devices with open ports, and passes the list to showDeviceList,
 * which updates the views on the UI thread. IotPortSafetyListOfflineDataTask reads the cached
 * response for the same URL and feeds it through the same parser. onPause flags the arguments with
 * oldInstance so a recreated view skips the reload.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.networkhealth.IotPortSafetyAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.IotSafetyDeviceBean;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class IotPortSafetyFragment extends Fragment {

    /**
     * The view fields below are filled in by IotPortSafetyFragment_ViewBinding when
     * ButterKnife.bind runs in onCreateView, and are set back to null by its unbind.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rvIotPortSafetyDevices)
    RecyclerView rvIotPortSafetyDevices;
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;
    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblSecurityIssuesCount)
    TextView lblSecurityIssuesCount;

    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so coming back
     * from the back stack reuses the same view tree.
     */
    View rootView;
    /**
     * Shared result list: processIotPortSafetyListTaskJson clears and refills it on the worker
     * thread, then it is handed to the adapter.
     */
    ArrayList<IotSafetyDeviceBean> lstDevicesBeen = new ArrayList<>();
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    private Unbinder unbinder;
    IotPortSafetyAdapter iotPortSafetyAdapter;
    LinearLayoutManager iotPortSafetyLayoutManager;
    /**
     * Handed to IotPortSafetyAdapter in showDeviceList; the no-argument Handler binds to the
     * looper of the thread that constructs the fragment.
     */
    Handler mHandler;
    /**
     * Starts at 0 and is only ever increased, by one for each parsed device with a non-empty ports
     * array; showDeviceList chooses its message from it.
     */
    int securityIssuesCount = 0;

    public IotPortSafetyFragment() {

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };

    }


    String device_type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host must be a HomeActivity, because dbConnect is read through a cast; any other
        // activity throws ClassCastException here.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_iot_port_safety_list, container, false);

        }

        // Binding runs on every call, even when the view is reused, so the fields point at the
        // current view tree again.
        unbinder = ButterKnife.bind(this, rootView);

        // The status and navigation bar colours are changed only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);
        return rootView;
    }

    /**
     * Wires up the back arrow and the hardware back key, then starts the network load unless the
     * arguments carry oldInstance, so returning from another screen keeps the list already shown.
     */
    void init(View rootView) {
        getArgs();

        frmBackArrow.setOnClickListener(new OnClick());

        // The root view must be focusable and focused to receive key events. A back key
        // ACTION_DOWN is routed through the back arrow so both pop the back stack the same way,
        // and returning true consumes the event.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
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

        // Requires the fragment to have been given an arguments Bundle; with none, getArguments()
        // returns null and this line throws.
        if (!getArguments().containsKey("oldInstance")) {
            if (Utilities.haveInternet(thisActivity)) {
                // A single-thread executor runs submitted tasks in order, so the loading state is
                // posted before the request starts. shutdown lets both queued tasks finish and
                // then releases the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceLoading.setVisibility(View.VISIBLE);
                                rvIotPortSafetyDevices.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                executor.submit(new IotPortSafetyListTask());

                executor.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        }
    }

    void getArgs() {

        getArguments();

    }

    /**
     * Posts the view update to the UI thread and skips it entirely when the fragment is no longer
     * attached. An empty list shows lblNoDevices. Otherwise the adapter and its vertical layout
     * manager are created on the first call, and later calls give the existing adapter the new
     * list and a full refresh.
     */
    void showDeviceList(final ArrayList<IotSafetyDeviceBean> lstDeviceBeen) {
        Utilities.logE("lstDeviceBeen size: " + lstDeviceBeen.size());
        if (isAdded())
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    if (lstDeviceBeen.size() > 0) {
                        rvIotPortSafetyDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        if (iotPortSafetyAdapter == null) {
                            iotPortSafetyAdapter = new IotPortSafetyAdapter(thisActivity, lstDeviceBeen, mHandler);

                            iotPortSafetyLayoutManager = new LinearLayoutManager(thisActivity);
                            iotPortSafetyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                            rvIotPortSafetyDevices.setLayoutManager(iotPortSafetyLayoutManager);
                            rvIotPortSafetyDevices.setAdapter(iotPortSafetyAdapter);
                        } else {
                            iotPortSafetyAdapter.setNewList(lstDeviceBeen);
                            iotPortSafetyAdapter.notifyDataSetChanged();
                        }
                        rvIotPortSafetyDevices.setHasFixedSize(true);

                        // Example: a count of 1 gives "1 " plus the singular string, 3 gives "3 "
                        // plus the lowercased plural string, and 0 shows the no-issues string.
                        if(securityIssuesCount == 1){
                            lblSecurityIssuesCount.setText(securityIssuesCount + " " + thisActivity.getResources().getString(R.string.security_warning_found));
                        }else if (securityIssuesCount > 1){
                            lblSecurityIssuesCount.setText(securityIssuesCount + " " + thisActivity.getResources().getString(R.string.security_warnings_found).toLowerCase());
                        }else {
                            lblSecurityIssuesCount.setText(thisActivity.getResources().getString(R.string.no_security_issues_found));
                        }
                    } else {
                        rvIotPortSafetyDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    /**
     * The HomeActivity bottom bar is hidden again on every resume while this screen is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is written into the arguments Bundle, so the next onCreateView and init of this
     * instance skip the network load.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only the back arrow is handled; it pops the activity's fragment back stack, and any other id
     * is ignored.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Returns device_name from tbl_DevicesList for the given id, or an empty string when no row
     * matches; if several rows match, the last one read wins. The cursor is read after the
     * transaction ends and is closed before returning.
     */
    String getDeviceName(String device_id) {
        String device_name = "";
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor mhCursor;
        try {

            mhCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList where device_id = ? ", new String[]{device_id});

            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (mhCursor.getCount() > 0) {
            // The cursor starts before the first row, so the first moveToNext lands on row 0.
            for (int crs = 0; crs < mhCursor.getCount(); crs++) {
                mhCursor.moveToNext();
                device_name = mhCursor.getString(mhCursor.getColumnIndex("device_name"));
            }
        }
        mhCursor.close();
        return device_name;
    }

    /**
     * Runs on the executor thread. The request URL is the server URL, then the IoT devices path,
     * then "/" and the stored device id; the same string is the cache key that
     * IotPortSafetyListOfflineDataTask looks up.
     */
    class IotPortSafetyListTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {

            try {

                // get params for api
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                        + thisActivity.getResources().getString(R.string.get_iot_devices_api) + "/"
                        + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper ob = new OkHttpHelper(thisActivity);
                ob.setConnectionTimeout(15);
                ob.setWriteTimeout(15);
                ob.setReadTimeout(15);
                ob.setApiUrl(api_url);
                ob.setHeaders(headers);
                ob.setParameters(parameters);
                ob.setMethod("get");

                // The cancel flag is checked once, just before the blocking request; setting it
                // after execute has started does not affect this run.
                if (cancelTask)
                    return;

                strResponse = ob.execute();

                // after execute
                ContentValues cv = new ContentValues();
                // The cache row holds the raw response and the current time in milliseconds as a
                // string; CONFLICT_REPLACE replaces any row that conflicts on a unique column.
                cv.put("unique_id", api_url);  // unique_id contain url
                cv.put("data", strResponse);
                cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                // Parsing runs before the cache write, so the list appears without waiting for the
                // database; a failed cache write is only logged and leaves the shown list
                // unchanged.
                processIotPortSafetyListTaskJson(strResponse);

                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {

                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv,
                                SQLiteDatabase.CONFLICT_REPLACE);

                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                // Any failure while building or running the request, including a timeout, ends up
                // here and shows the timed-out alert.
                Utilities.logErrors("IotPortSafety unsecuredports API response timeout ");
                e.printStackTrace();
                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
            }

        }

    }

    /**
     * Expects {status, data:{devices:[{device_id, ip_address, ports:[...]}]}}. A missing status
     * shows a toast and displays nothing. Any status other than "ok" shows the now-empty list.
     * Unparsable JSON shows the timed-out alert.
     */
    void processIotPortSafetyListTaskJson(final String strResponse) {

        try {
            // Cleared first, so each response replaces the previous list rather than adding to it.
            lstDevicesBeen.clear();
            JSONObject json = new JSONObject(strResponse);

            String status = "";

            if (json.has("status")) {
                status = json.getString("status");
                Utilities.logI("IotPortSafety : status " + status + "  isOffline : " + "");
            } else {
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity,
                                    thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                return;
            }

            if (status.equals("ok")) {
                if (json.has("data") && json.getJSONObject("data").has("devices")) {
                    JSONArray devicesArray = json.getJSONObject("data").getJSONArray("devices");
                    for (int i = 0; i < devicesArray.length(); i++) {
                        IotSafetyDeviceBean iotSafetyDeviceBean = null;
                        // A device without device_id throws here and is skipped by the outer
                        // catch, while the other devices still load.
                        try {
                            iotSafetyDeviceBean = new IotSafetyDeviceBean();
                            iotSafetyDeviceBean.device_id = devicesArray.getJSONObject(i).getString("device_id");
                            // The name comes from the local device table, not from the response,
                            // so an unknown id gets an empty name.
                            iotSafetyDeviceBean.host_name = getDeviceName(devicesArray.getJSONObject(i).getString("device_id"));

                            try {
                                // ip_address is optional; when it is missing the field keeps its
                                // default.
                                iotSafetyDeviceBean.ip_address = devicesArray.getJSONObject(i).getString("ip_address");

                            }catch (Exception e){

                            }


                            // Example: ports [] sets safe to true and drops the device; ports [80,
                            // 443] sets safe to false, adds one to securityIssuesCount and keeps
                            // it. A missing or non-array ports field throws before ignoreItem
                            // changes, so that device is listed with ports and safe left at their
                            // defaults.
                            boolean ignoreItem = false;

                            try {

                                JSONArray portsArray = devicesArray.getJSONObject(i).getJSONArray("ports");
                                iotSafetyDeviceBean.ports = devicesArray.getJSONObject(i).getJSONArray("ports").toString();

                                if(portsArray.length() > 0) {
                                    iotSafetyDeviceBean.safe = false;
                                    securityIssuesCount = securityIssuesCount + 1;
                                }else {
                                    iotSafetyDeviceBean.safe = true;
                                    // devices without open ports are not listed
                                    ignoreItem = true;
                                }

                            }catch (Exception e){
                            }

                            if(!ignoreItem)
                                lstDevicesBeen.add(iotSafetyDeviceBean);


                        } catch (Exception ex) {
                        }
                    }
                }
                showDeviceList(lstDevicesBeen);
            }else{
                showDeviceList(lstDevicesBeen);
            }


        }catch (Exception e) {
            e.printStackTrace();

            if (isAdded())
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
        }
    }

    /**
     * Reads the response that IotPortSafetyListTask cached for the same URL and passes it through
     * processIotPortSafetyListTaskJson, so cached data is shown exactly like fresh data. With no
     * cached row it leaves the loading label visible.
     */
    class IotPortSafetyListOfflineDataTask implements Runnable {

        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {

            try {

                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                        + thisActivity.getResources().getString(R.string.get_iot_devices_api) + "/"
                        + ApplicationPreferences.getDeviceID(thisActivity);

                // look up the cached response for this api url
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cr;
                try {

                    cr = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_url});

                    // A cancel after the query closes the cursor and returns; the finally block
                    // still ends the transaction without marking it successful.
                    if (cancelTask) {
                        cr.close();
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (cr.getCount() > 0) {

                    // Only the first matching row is read.
                    cr.moveToNext();
                    String insert_time = cr.getString(cr.getColumnIndex("insert_time"));
                    strResponse = cr.getString(cr.getColumnIndex("data"));
                    cr.close();

                    processIotPortSafetyListTaskJson(strResponse);

                } else {
                    cr.close();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceLoading.setVisibility(View.VISIBLE);
                            rvIotPortSafetyDevices.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is posted only while the fragment is still attached.
                if (isAdded())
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
