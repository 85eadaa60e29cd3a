/*
 * Lists the devices of one category from the local tbl_DevicesList table, sorted by name.
 * onCreateView binds the views and registers a DeviceDetailsUpdated receiver. init sets the title
 * from the device_type argument and queues work on a single worker thread: a load of the stored
 * rows, then, unless a returning instance finds no device change, an optional
 * DevicesListDbInsertTask and a second load. Each load posts loadDevicesfromDB to the UI thread,
 * which refills the shared lstDevicesBeen list by category and passes it to showDeviceList. The
 * receiver repeats the refresh and reload behind a loading message.
 */
package com.vallafen.gryphon.fragments.dashboard_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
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
import com.vallafen.gryphon.adapters.dashboardscreen.DashboardDevicesAdapter;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListFragment extends Fragment {


    private Unbinder unbinder;

    /**
     * The Activity context.
     */
    Activity thisActivity;

    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    View v;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;

    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;

    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;

    /**
     * Built on the first non-empty load and reused afterwards, so it keeps the title text it was
     * given when it was first built.
     */
    DashboardDevicesAdapter dashBoardDevicesAdapter;
    LinearLayoutManager dbdeviceLayoutManager;
    /**
     * Shared result list: loadDevicesfromDB clears and refills it before each display, and this
     * same list object is handed to the adapter.
     */
    ArrayList<DeviceBean> lstDevicesBeen = new ArrayList<>();
    /**
     * Lowercase category key taken from the arguments. Rows whose category does not match it are
     * left out, so without a device_type argument only rows with an empty category are shown.
     */
    String device_type = "";
    DeviceBean data;

    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;

    /**
     * Handed to the adapter as its message target.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    DatabaseConnection dbConnect;

    Resources res;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view has one
     * receiver attached to the activity.
     */
    GryphonDeviceUpdated gryphonDeviceUpdated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();


        // Requires the host to be a HomeActivity; the fragment uses that activity's database
        // helper rather than opening its own.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_list, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // The status bar and navigation bar colours are only set on Android 6.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }


        gryphonDeviceUpdated = new GryphonDeviceUpdated();
        // Receives DeviceDetailsUpdated broadcasts while the view exists; GryphonDeviceUpdated
        // performs the refresh they trigger.
        thisActivity.registerReceiver(gryphonDeviceUpdated, new IntentFilter("DeviceDetailsUpdated"));


        init(v);

        return v;
    }

    void init(View v) {

        ApplicationPreferences.setDashBoardApi(thisActivity, true);
        // Runs before any load is queued, so the title is already set when the adapter reads it.
        getArgs();

        frmBackArrow.setOnClickListener(new OnClick());
        // The root view has to be focusable and focused to receive key events; this lets the
        // hardware back key act like the on-screen back arrow.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // One worker thread runs the submitted tasks in order. Each load only posts
        // loadDevicesfromDB to the UI thread, so the worker moves on without waiting for the load
        // to finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The first load shows the rows already stored, before any refresh of the table.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDevicesfromDB();
                    }
                });
            }
        });

        // A returning instance only reloads when the device data has changed
        if (getArguments() != null && getArguments().containsKey("oldInstance")) {
            GryphonApplication.getInstance();
            if (!GryphonApplication.isDeviceUpdated) {
                // shutdown still lets the first load, which is already queued, run to completion.
                executor.shutdown();
                return;
            }
        }
        // This preference decides whether DevicesListDbInsertTask refreshes the table on the
        // worker thread before the second load.
        if (ApplicationPreferences.getDevicesListDbInsertTask(thisActivity))
            executor.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));

        // Queued after the insert task, so on the single worker it is posted only once that task
        // has returned, and it shows the refreshed table.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDevicesfromDB();
                    }
                });
            }
        });


        // After shutdown the executor accepts no new tasks but finishes the queued ones, and then
        // the worker thread ends.
        executor.shutdown();

    }

    /**
     * Maps the device_type argument to the title for managed, unmanaged, iot or entertainment
     * devices. Unmanaged devices are titled as blocked devices when MAC white-listing is on. Any
     * other value keeps the layout's title, and a missing argument also leaves device_type empty.
     */
    void getArgs() {
        if (getArguments() != null && getArguments().containsKey("device_type")) {
            device_type = getArguments().getString("device_type");

            if (device_type.equals("managed")) {
                lblTitle.setText(thisActivity.getResources().getString(R.string.managed_devices_caps));
            } else if (device_type.equals("unmanaged")) {
                if (!ApplicationPreferences.getMACWhiteListing(thisActivity)) {
                    lblTitle.setText(thisActivity.getResources().getString(R.string.un_managed_devices));
                }else{
                    lblTitle.setText(thisActivity.getResources().getString(R.string.blocked_devices));
                }
            } else if (device_type.equals("iot")) {
                lblTitle.setText(thisActivity.getResources().getString(R.string.things));
            } else if (device_type.equals("entertainment")) {
                lblTitle.setText(thisActivity.getResources().getString(R.string.tv_entertainment));
            }
        }
    }


    /**
     * Sorts in place by name without regard to case. For example, "apple" comes before "Banana",
     * whereas a plain comparison would put "Banana" first because uppercase letters sort lower. A
     * null device_name throws inside the comparator; the exception is swallowed and the list is
     * shown in whatever order the sort left it.
     */
    void showDeviceList(final ArrayList<DeviceBean> lstDeviceBeen) {
        try {
            Collections.sort(lstDeviceBeen, new Comparator<DeviceBean>() {
                @Override
                public int compare(final DeviceBean object1, final DeviceBean object2) {
                    return object1.device_name.toUpperCase().compareTo(object2.device_name.toUpperCase());
                }
            });
        } catch (Exception e) {
        }

        Utilities.logE("lstDeviceBeen size: " + lstDeviceBeen.size());

        // Skips every view update when the fragment is no longer attached to its activity, for
        // example when a queued load arrives after the fragment was removed.
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);

                    // An empty list hides the RecyclerView and shows the no-devices label instead.
                    if (lstDeviceBeen.size() > 0) {
                        rvDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);

                        // The first non-empty load builds the adapter and the vertical layout
                        // manager; later loads put the new list into the same adapter and refresh
                        // every row.
                        if (dashBoardDevicesAdapter == null) {


                            dashBoardDevicesAdapter = new DashboardDevicesAdapter(thisActivity, lstDeviceBeen, mHandler, lblTitle.getText().toString().trim());
                            dbdeviceLayoutManager = new LinearLayoutManager(thisActivity);
                            dbdeviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvDevices.setLayoutManager(dbdeviceLayoutManager);
                            rvDevices.setAdapter(dashBoardDevicesAdapter);
                        } else {
                            dashBoardDevicesAdapter.setNewList(lstDeviceBeen);
                            dashBoardDevicesAdapter.notifyDataSetChanged();
                        }

                        rvDevices.setHasFixedSize(true);
                    } else {
                        rvDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the home screen's bottom bar while this list is on screen.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the arguments so that the next init of this instance, after it returns from the
        // back stack, is treated as a returning instance.
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws; that exception is ignored here.
        try {
            if (gryphonDeviceUpdated != null)
                thisActivity.unregisterReceiver(gryphonDeviceUpdated);
        } catch (Exception e) {

        }
    }


    /**
     * Click handler for the back arrow, also reached through the hardware back key; it pops the
     * top entry of the activity's fragment back stack.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.frmBackArrow: {
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                }

            }
        }
    }

    /**
     * Runs on the UI thread. It clears lstDevicesBeen, reads every row of tbl_DevicesList, keeps
     * the rows whose category matches device_type, and always ends by calling showDeviceList.
     * After an error, that call receives the rows collected up to that point, or none.
     */
    void loadDevicesfromDB() {
        Cursor deviceCursor = null;
        try {
            lstDevicesBeen.clear();
            // The query runs inside a transaction that is marked successful and ended right away;
            // the cursor is read only after the transaction has ended.
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                String sql = "select * from tbl_DevicesList";
                deviceCursor = dbConnect.getWritableDatabase().rawQuery(sql, null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // The cursor starts before the first row and is moved once per counted row, so each
            // row is visited exactly once.
            if (deviceCursor.getCount() > 0) {
                for (int i = 0; i < deviceCursor.getCount(); i++) {
                    deviceCursor.moveToNext();
                    // The category is lowercased and must equal device_type exactly, e.g.
                    // "Managed" matches "managed". A row with a null category is skipped.
                    if (deviceCursor.getString(deviceCursor.getColumnIndex("category")) != null && deviceCursor.getString(deviceCursor.getColumnIndex("category")).toLowerCase().equals(device_type)) {
                        DeviceBean userDevices = new DeviceBean();
                        userDevices.device_id = deviceCursor.getString(deviceCursor.getColumnIndex("device_id"));
                        userDevices.device_name = deviceCursor.getString(deviceCursor.getColumnIndex("device_name"));
                        userDevices.device_type = deviceCursor.getString(deviceCursor.getColumnIndex("device_type"));
                        userDevices.user_id = deviceCursor.getString(deviceCursor.getColumnIndex("user_id"));
                        userDevices.last_seen = deviceCursor.getString(deviceCursor.getColumnIndex("last_seen"));
                        userDevices.category = deviceCursor.getString(deviceCursor.getColumnIndex("category"));
                        // If this optional column is absent, the lookup throws and the field stays
                        // unset, but the row is still added. The same holds for homebound below.
                        try {
                            userDevices.intrusion_monitoring = deviceCursor.getString(deviceCursor.getColumnIndex("intrusion_monitoring"));
                        } catch (Exception e) {
                        }
                        try {
                            userDevices.homebound = deviceCursor.getString(deviceCursor.getColumnIndex("homebound"));
                        } catch (Exception e) {
                        }
                        lstDevicesBeen.add(userDevices);
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including a failed query that leaves the cursor null, stops the reading
            // here; the finally block closes the cursor only if it was opened.
            Utilities.logErrors("DevicesListFragment loadingDevicesfromDB : " + e.getLocalizedMessage());
        } finally {
            if (deviceCursor != null)
                deviceCursor.close();
        }
        showDeviceList(lstDevicesBeen);
    }


    /**
     * Processing Device Array into a list of devices
     *
     * @param arrDevices : JSON array of devices
     * @return ArrayList
     */
    ArrayList<DeviceBean> processDeviceArray(JSONArray arrDevices) throws Exception {
        // Builds one DeviceBean per JSON object and copies only the keys that are present, so
        // absent keys leave the bean's field at its default. A null array gives an empty list. A
        // failure part way through, such as an element that is not an object, returns the beans
        // built before that element.
        ArrayList<DeviceBean> lstDeviceBeen = new ArrayList<>();
        if (arrDevices != null) {
            try {

                for (int i = 0; i < arrDevices.length(); i++) {
                    DeviceBean userDevices = new DeviceBean();
                    JSONObject jsonDeviceObject = arrDevices.getJSONObject(i);

                    if (jsonDeviceObject.has("device_id")) {
                        userDevices.device_id = jsonDeviceObject.getString("device_id");
                    }

                    if (jsonDeviceObject.has("device_name")) {
                        userDevices.device_name = jsonDeviceObject.getString("device_name");
                    }

                    if (jsonDeviceObject.has("device_type")) {
                        userDevices.device_type = jsonDeviceObject.getString("device_type");
                    }

                    if (jsonDeviceObject.has("last_seen")) {
                        userDevices.last_seen = jsonDeviceObject.getString("last_seen");
                    }

                    if (jsonDeviceObject.has("user_id")) {
                        userDevices.user_id = jsonDeviceObject.getString("user_id");
                    }
                    if (jsonDeviceObject.has("intrusion_monitoring")) {
                        userDevices.intrusion_monitoring = jsonDeviceObject.getString("intrusion_monitoring");
                    }
                    if (jsonDeviceObject.has("category")) {
                        userDevices.category = jsonDeviceObject.getString("category");
                    }

                    lstDeviceBeen.add(userDevices);
                }
            } catch (Exception e) {
                Utilities.logErrors("DevicesListFragment ProcessDeviceArray : " + e.getLocalizedMessage());
            }
        }
        return lstDeviceBeen;
    }


    /**
     * On each DeviceDetailsUpdated broadcast, a new single worker thread shows a refreshing
     * message, runs DevicesListDbInsertTask, posts a reload to the UI thread and ends the message,
     * in that order.
     */
    class GryphonDeviceUpdated extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            Utilities.logI("Broadcast received for GryphonDeviceUpdatedDeleted DevicesListFragment");
            ExecutorService executor = Executors.newSingleThreadExecutor();

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Called from the worker thread, not from the UI thread.
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });

            executor.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadDevicesfromDB();
                        }
                    });
                }
            });
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs as soon as the reload has been posted, which can happen before
                    // loadDevicesfromDB has run on the UI thread.
                    MessageProgress.endLoading(thisActivity);
                }
            });

            executor.shutdown();
        }
    }
}
