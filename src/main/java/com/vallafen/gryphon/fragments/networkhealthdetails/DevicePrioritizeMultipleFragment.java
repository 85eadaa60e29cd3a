/*
 * Lets the user pick devices to prioritize and saves that choice to the server. On first creation
 * a background task GETs the service quality settings. It parses the response into a list whose
 * row 0 is a "no device prioritized" placeholder, shows the list through the adapter and caches
 * the raw response in tbl_OfflineCache under its URL. The adapter reports each selection change
 * through mHandler, which snapshots the adapter's list. Save compares that snapshot with the
 * cached response, PUTs the checked devices, rewrites the cached network data response and shows a
 * dialog that pops the screen. Pausing sets cancel flags that the tasks check only before their
 * network calls, and onResume restarts a fetch that was skipped.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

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
import com.vallafen.gryphon.adapters.networkhealth.DevicePrioritizeMutipleAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.PrioritizeDeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker threads from single-thread executors and the UI thread both read and write the fields
 * below, and every view change is posted through runOnUiThread.
 */
public class DevicePrioritizeMultipleFragment extends Fragment {
    Resources res;
    /**
     * Root view, inflated only while null, so a later onCreateView call hands back the same view
     * tree and the rows it already shows.
     */
    View v;
    Activity thisActivity;
    /**
     * List built from the latest fetch response on the worker thread; it is cleared and refilled
     * on each response and then handed to the adapter.
     */
    ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean = new ArrayList<>();
    DevicePrioritizeMutipleAdapter devicePrioritizeAdapter;
    LinearLayoutManager prioritizeLayoutManager;

    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lbl_select_prioritize)
    TextView lbl_select_prioritize;
    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;
    /**
     * Last entry in the response flagged is_prioritized while parsing; a later flagged entry
     * overwrites an earlier one.
     */
    PrioritizeDeviceBean selectedPrioritizeDeviceBean;
    /**
     * Snapshot of the adapter's list that Save sends and compares. ArrayList.clone copies only the
     * list, so the snapshot shares its bean objects with the adapter.
     */
    ArrayList<PrioritizeDeviceBean> lstSelectedPrioritizeDevice = new ArrayList<>();

    private Unbinder unbinder;
    /**
     * The save and fetch tasks are kept in fields so onPause and onResume can set their cancel
     * flags.
     */
    GetServiceQualitySettingsTask getServiceQualitySettingsTask;
    SavePrioritizedDevicesTask savePrioritizedDevicesTask;
    /**
     * Database holding tbl_OfflineCache, taken from the hosting HomeActivity rather than opened
     * here.
     */
    DatabaseConnection dbConnect;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast requires the hosting activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_prioritize, container, false);
        }
        // Binding runs on every call, including when the kept view is reused, so the bound fields
        // always point at the current view tree.
        unbinder = ButterKnife.bind(this, v);
        // The status and navigation bar colors are set only from API 23 upward; older devices keep
        // their current bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = thisActivity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            w.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    /**
     * Wires the click and back key handlers and sets the texts. It starts the fetch only when the
     * arguments do not yet carry "oldInstance".
     */
    private void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        // The root view has to be focusable and focused to receive key events, otherwise the back
        // key listener below never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key is routed to the back arrow and consumed. The
                // matching ACTION_UP and other keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        lblTitle.setText(thisActivity.getResources().getString(R.string.device_priority));
        lbl_select_prioritize.setText(thisActivity.getResources().getString(R.string.select_up_to_3_devices_to_prioritize));
        // Arguments must be set before this runs, because containsKey is called on them directly.
        // onPause adds "oldInstance", so a view recreated after returning from the back stack
        // keeps the earlier list and does not fetch again.
        if (!getArguments().containsKey("oldInstance")) {
            // Without a connection an alert is shown and no fetch task is created, so onResume
            // finds a null task and has nothing to restart.
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                return;
            }
            // A single-thread executor runs its tasks in submission order. The runnable that posts
            // the loading state to the UI thread is queued before the fetch, so the loading label
            // appears before any result is posted.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceLoading.setVisibility(View.VISIBLE);
                            lnrDeviceList.setVisibility(View.GONE);
                        }
                    });
                }
            });
            getServiceQualitySettingsTask = new DevicePrioritizeMultipleFragment.GetServiceQualitySettingsTask();
            executorService.submit(getServiceQualitySettingsTask);
            // shutdown lets the queued tasks run to completion and then releases the worker
            // thread; it accepts no new tasks.
            executorService.shutdown();
        }
    }

    /**
     * Marking "oldInstance" here keeps init from fetching again when the view is recreated. Cancel
     * flags stop a task only if it has not yet reached its network call; a request already sent
     * still completes and updates the UI.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        if (getServiceQualitySettingsTask != null) {
            getServiceQualitySettingsTask.setCancel(true);
        }
        if (savePrioritizedDevicesTask != null) {
            savePrioritizedDevicesTask.setCancel(true);
        }
    }

    /**
     * Clears the fetch task's cancel flag. If the task returned early because of that flag
     * (skipped), a fresh task is run. Example: paused before the task's check, then resumed, gives
     * skipped true and a new GET.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden while this screen is shown, and only when the host is a
        // HomeActivity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
        if (getServiceQualitySettingsTask != null) {
            getServiceQualitySettingsTask.setCancel(false);
            if (getServiceQualitySettingsTask.skipped) {
                getServiceQualitySettingsTask = new GetServiceQualitySettingsTask();
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(getServiceQualitySettingsTask);
                executorService.shutdown();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called from the fetch worker thread, so all view work is posted to the UI thread. When the
     * fragment is no longer added, nothing is posted.
     */
    @SuppressLint("NotifyDataSetChanged")
    void showPrioritizeBeanList(ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean) {
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    // A response with a data object always yields at least the placeholder row, so
                    // the no-devices label shows only when the list stayed empty, such as an ok
                    // status without data.
                    if (lstPrioritizeDeviceBean.size() > 0) {
                        rvDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        // The adapter and layout manager are created once and receive mHandler for
                        // selection messages. Later responses only replace the adapter's list and
                        // redraw it.
                        if (devicePrioritizeAdapter == null) {
                            devicePrioritizeAdapter = new DevicePrioritizeMutipleAdapter(thisActivity, lstPrioritizeDeviceBean,mHandler);
                            prioritizeLayoutManager = new LinearLayoutManager(thisActivity);
                            prioritizeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvDevices.setLayoutManager(prioritizeLayoutManager);
                            rvDevices.setAdapter(devicePrioritizeAdapter);
                        } else {
                            devicePrioritizeAdapter.setNewList(lstPrioritizeDeviceBean);
                            devicePrioritizeAdapter.notifyDataSetChanged();
                        }
                        rvDevices.setHasFixedSize(true);
                        // This already runs on the UI thread, where runOnUiThread executes the
                        // action at once, so list clicks are enabled right after the list is set.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (devicePrioritizeAdapter != null) {
                                    devicePrioritizeAdapter.setListClickEnabled(true);
                                }
                            }
                        });
                    } else {
                        rvDevices.setVisibility(View.GONE);
                        lblNoDevices.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Runs on the fetch worker thread. With status "ok" it rebuilds the list as placeholder plus
     * each device whose id and name are non-empty. A non-ok status shows the server message or
     * switches to the offline screen. A missing key or malformed JSON throws into the catch, which
     * shows the request timed out alert.
     */
    void processGetServiceQualitySettingsTaskJson(String strResponse) {
        try {
            // Holds one past the response index of the last prioritized device, because row 0 is
            // the placeholder; only whether it is zero matters below.
            int prioritizedPosition = 0;
            lstPrioritizeDeviceBean.clear();
            JSONObject jo = new JSONObject(strResponse);
            // A response without a status only shows a toast, and the list is left cleared and not
            // redrawn.
            if (jo.has("status")) {
                if (jo.getString("status").equals("ok")) {
                    if (jo.has("data")) {
                        PrioritizeDeviceBean prioritizeBean = new PrioritizeDeviceBean();
                        prioritizeBean.is_prioritized = false;
                        prioritizeBean.device_name = thisActivity.getResources().getString(R.string.no_device_prioritized);
                        prioritizeBean.device_id = "no_device_prioritized";
                        lstPrioritizeDeviceBean.add(prioritizeBean);

                        if (jo.getJSONObject("data").has("devices")) {
                            JSONArray jsngNtwrHlthDevices = jo.getJSONObject("data").getJSONArray("devices");
                            for (int i = 0; i < jsngNtwrHlthDevices.length(); i++) {
                                PrioritizeDeviceBean prioritizeBean1 = new PrioritizeDeviceBean();
                                // getString throws JSONException when an entry lacks device_id or
                                // device_name. Entries with an empty id or name are skipped and
                                // not added to the list.
                                if (jsngNtwrHlthDevices.getJSONObject(i).getString("device_id").length() > 0 && jsngNtwrHlthDevices.getJSONObject(i).getString("device_name").length() > 0) {
                                    prioritizeBean1.device_id = jsngNtwrHlthDevices.getJSONObject(i).getString("device_id");
                                    prioritizeBean1.device_name = jsngNtwrHlthDevices.getJSONObject(i).getString("device_name");
                                    // getBoolean throws for a missing is_prioritized key, so that
                                    // entry ends the whole parse in the catch.
                                    prioritizeBean1.is_prioritized = jsngNtwrHlthDevices.getJSONObject(i).getBoolean("is_prioritized");

                                    if (prioritizeBean1.is_prioritized) {
                                        prioritizedPosition = i + 1;
                                        selectedPrioritizeDeviceBean = prioritizeBean1;
                                    }
                                    lstPrioritizeDeviceBean.add(prioritizeBean1);
                                }
                            }
                        }
                        // The placeholder row is checked only when no device came back
                        // prioritized. Example: devices A(false), B(true) give prioritizedPosition
                        // 2 and leave row 0 unchecked; all false leave it at 0 and check row 0.
                        lstPrioritizeDeviceBean.get(0).is_prioritized = prioritizedPosition == 0 ? true : false;
                    }
                    showPrioritizeBeanList(lstPrioritizeDeviceBean);
                } else {
                    // The message defaults to an empty string when the response carries none.
                    String msg = "";
                    if (jo.has("message")) {
                        msg = jo.getString("message");
                    }
                    if (isAdded()) {
                        String finalMsg = msg;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The exact text "device not reachable" switches to HomeActivity's
                                // offline screen. Any other message goes through
                                // checkForTokenInvalidMsg before being shown.
                                if (finalMsg.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(finalMsg));
                                }
                            }
                        });
                    }
                }
            } else {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                    }
                });
            }
        } catch (Exception e) {
            // Any exception here, JSON parsing included, is reported to the user as a timed-out
            // request.
            e.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                }
            });
        }
    }


    /**
     * The adapter sends PRIORITIZE_CHECK when the selection changes. That shows Save and
     * snapshots the adapter's list for saving and comparison.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // PRIORITIZE_CHECK is the only message handled; any other what value is ignored.
            switch (msg.what) {
                case Constants.PRIORITIZE_CHECK:
                    lblSave.setVisibility(View.VISIBLE);
                    lblSave.setEnabled(true);


                    // Each change replaces the snapshot, so Save and the back arrow compare
                    // against the selection as of the last message.
                    lstSelectedPrioritizeDevice = (ArrayList<PrioritizeDeviceBean>) devicePrioritizeAdapter.getArrayListDevicePrioritize().clone();

                    break;
            }
        }
    };

    /**
     * Rebuilds the list as first loaded by parsing the cached response that
     * GetServiceQualitySettingsTask stored under the same URL key. It follows the same rules as
     * processGetServiceQualitySettingsTaskJson, so it is a fresh baseline that shares no objects
     * with the adapter. No row, a non-ok status, no data or any exception yields an empty or
     * partial list.
     */
    @SuppressLint("Range")
    private ArrayList<PrioritizeDeviceBean> getLisOftDevicePrioritize() {
        ArrayList<PrioritizeDeviceBean> lstDevicePrioritizeBean = new ArrayList<>();
        try {
            // This key must match the string the fetch task uses when it writes the cache row, or
            // no row is found.
            String uniqueID = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.service_quality_settings_api_v2) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueID});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            boolean hasRow = cursor.moveToFirst();
            // Only the first matching row is read; the data column holds the raw response text.
            String response = hasRow ? cursor.getString(cursor.getColumnIndex("data")) : null;
            cursor.close();
            if (hasRow) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("status")) {
                        if (jo.getString("status").equals("ok")) {
                            if (jo.has("data")) {
                                PrioritizeDeviceBean prioritizeBean = new PrioritizeDeviceBean();
                                prioritizeBean.is_prioritized = false;
                                prioritizeBean.device_name = thisActivity.getResources().getString(R.string.no_device_prioritized);
                                prioritizeBean.device_id = "no_device_prioritized";
                                lstDevicePrioritizeBean.add(prioritizeBean);
                                int prioritizedPosition = 0;
                                if (jo.getJSONObject("data").has("devices")) {
                                    JSONArray jsngNtwrHlthDevices = jo.getJSONObject("data").getJSONArray("devices");
                                    for (int i = 0; i < jsngNtwrHlthDevices.length(); i++) {
                                        PrioritizeDeviceBean prioritizeBean1 = new PrioritizeDeviceBean();
                                        if (jsngNtwrHlthDevices.getJSONObject(i).getString("device_id").length() > 0 && jsngNtwrHlthDevices.getJSONObject(i).getString("device_name").length() > 0) {
                                            prioritizeBean1.device_id = jsngNtwrHlthDevices.getJSONObject(i).getString("device_id");
                                            prioritizeBean1.device_name = jsngNtwrHlthDevices.getJSONObject(i).getString("device_name");
                                            prioritizeBean1.is_prioritized = jsngNtwrHlthDevices.getJSONObject(i).getBoolean("is_prioritized");
                                            if (prioritizeBean1.is_prioritized) {
                                                prioritizedPosition = i + 1;
                                            }
                                            lstDevicePrioritizeBean.add(prioritizeBean1);
                                        }
                                    }
                                }
                                // Same placeholder rule as in the live parse: row 0 is checked
                                // only when no device came back prioritized.
                                lstDevicePrioritizeBean.get(0).is_prioritized = prioritizedPosition == 0 ? true : false;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lstDevicePrioritizeBean;
    }

    /**
     * Compares the snapshot with the cached baseline row by row on device_id, device_name and
     * is_prioritized. A size difference counts as a change. Example: baseline [placeholder false,
     * A true, B false] and snapshot [placeholder false, A false, B true] differ at row 1, giving
     * true. Any exception is logged and reported as no change.
     */
    private boolean isValuesChanged() {
        boolean valueChanged = false;
        try {
            ArrayList<PrioritizeDeviceBean> lstDevicePrioritizeInitial = getLisOftDevicePrioritize();
            // With no selection messages yet, the snapshot is filled from the adapter and kept in
            // the field. If no adapter exists, the resulting exception goes to the catch and the
            // method returns false.
            if(lstSelectedPrioritizeDevice.isEmpty()){
                lstSelectedPrioritizeDevice =(ArrayList<PrioritizeDeviceBean>) devicePrioritizeAdapter.getArrayListDevicePrioritize().clone();
            }
            // An empty baseline, such as when no cache row exists, differs in size from a
            // non-empty snapshot and so always counts as changed.
            if (lstSelectedPrioritizeDevice.size() == lstDevicePrioritizeInitial.size()) {
                for (int i = 0; i < lstDevicePrioritizeInitial.size(); i++) {
                    PrioritizeDeviceBean prioritizeBeanInitial = lstDevicePrioritizeInitial.get(i);
                    PrioritizeDeviceBean prioritizeBeanSelected = lstSelectedPrioritizeDevice.get(i);
                    if ((!prioritizeBeanInitial.device_id.equals(prioritizeBeanSelected.device_id)) ||
                            (!prioritizeBeanInitial.device_name.equals(prioritizeBeanSelected.device_name)
                                    || prioritizeBeanInitial.is_prioritized != prioritizeBeanSelected.is_prioritized)) {
                        valueChanged = true;
                        break;
                    }
                }
            } else {
                valueChanged = true;
            }
        } catch (Exception ex) {
            Utilities.logErrors("DevicePrioritizeMultipleFragment isValuesChanged " + ex.getLocalizedMessage());
        }
        return valueChanged;
    }

    /**
     * Builds the PUT payload. A checked placeholder row gives an empty array. Otherwise each
     * checked row from index 1 becomes {client_device_id, name, enabled}. Example: [placeholder
     * false, A true, B false, C true] gives entries for A and C only. An empty input gives an
     * empty array either way, since the loop never runs.
     */
    private JSONArray formDevicePriorityList(ArrayList<PrioritizeDeviceBean> lstDevicePrioritizeLatest) {
        JSONArray jsonArray = new JSONArray();
        PrioritizeDeviceBean prioritizeBean = new PrioritizeDeviceBean();
        if (lstDevicePrioritizeLatest.size() > 0) {
            prioritizeBean = lstDevicePrioritizeLatest.get(0);
        }
        if (prioritizeBean.is_prioritized) {
            jsonArray = new JSONArray();
        } else {
            // The loop starts at 1 so the placeholder row is never sent as a device.
            for (int i = 1; i < lstDevicePrioritizeLatest.size(); i++) {
                JSONObject prioritizeJSON = new JSONObject();
                PrioritizeDeviceBean priorityDeviceBeanSelected = lstDevicePrioritizeLatest.get(i);
                try {
                    // Unchecked devices are left out instead of being sent with enabled false, so
                    // enabled is always true in the payload.
                    if (priorityDeviceBeanSelected.is_prioritized) {
                        prioritizeJSON.put("client_device_id", priorityDeviceBeanSelected.device_id);
                        prioritizeJSON.put("name", priorityDeviceBeanSelected.device_name);
                        prioritizeJSON.put("enabled", priorityDeviceBeanSelected.is_prioritized);
                        jsonArray.put(prioritizeJSON);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utilities.logErrors("DevicePrioritizeMultipleFragment  formDevicePriorityList " + e.getLocalizedMessage());
                }
            }
        }
        return jsonArray;
    }

    /**
     * "Yes" action of the back confirmation: it clicks Save, so the internet check, the change
     * check and the save flow all run as for a direct tap.
     */
    private Runnable aprocSaveChanges() {
        return new Runnable() {
            public void run() {
                lblSave.performClick();
            }
        };
    }

    /**
     * "No" action of the back confirmation: it leaves the screen and drops the unsaved selection.
     */
    private Runnable bprocSaveChanges() {
        return new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Writes the given prioritized devices into the cached network data response
     * in the offline database cache.
     */
    @SuppressLint("Range")
    class UpdateToNetworkDataOfflineTask implements Runnable {

        String strResponse = "";
        String status = "";
        /**
         * Checked once, right after the cache query; when set, the task closes the cursor and
         * writes nothing.
         */
        boolean cancelTask = false;
        JSONArray jsonArrayDevices = new JSONArray();

        public UpdateToNetworkDataOfflineTask(JSONArray jsonArrayDevices) {
            this.jsonArrayDevices = jsonArrayDevices;
        }

        private void setCancel(boolean status) {
            this.cancelTask = status;
        }

        /**
         * Uses the network data URL as its key, not the service quality URL. With no cached row it
         * returns without writing. The muliple_devices array under data.priority_device is
         * replaced only when that key is already there. After a successful parse the whole
         * response is written back with a new insert_time, whatever its status.
         */
        @Override
        public void run() {
            try {
                Utilities.logI("DevicePrioritizeMultipleFragment UpdateToNetworkDataOfflineTask device priority data offline");
                String uniqueID = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources()
                        .getString(R.string.network_data_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{uniqueID});
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return;
                }
                // moveToNext moves from before the first row onto the first row; the count check
                // above ensures that row exists.
                cursor.moveToNext();
                cursor.getString(cursor.getColumnIndex("insert_time"));
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                try {
                    JSONObject json = new JSONObject(strResponse);
                    if (json.has("status")) {
                        status = json.getString("status");
                    }
                    Utilities.logI("DevicePrioritizeMultipleFragment UpdateToNetworkDataOfflineTask device priority data status : " + status + " offline true");
                    if (status.equalsIgnoreCase("ok")) {
                        if (json.has("data")) {
                            JSONObject jsonObject = json.getJSONObject("data");
                            if (jsonObject.has("priority_device")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("priority_device");
                                if (jsonObject1.has("muliple_devices")) {
                                    // Input entries are devices from the save response, read with
                                    // device_id, device_name and is_prioritized and stored as
                                    // device_id, name and enabled. A missing key throws into the
                                    // catch below, and nothing is written.
                                    JSONArray jsonArraySelectedDevices = this.jsonArrayDevices;
                                    JSONArray jsonArrayDevices = new JSONArray();
                                    // An empty input array stores an empty muliple_devices array.
                                    if (jsonArraySelectedDevices.length() > 0) {
                                        for (int i = 0; i < jsonArraySelectedDevices.length(); i++) {
                                            JSONObject prioritizeDeviceBean = jsonArraySelectedDevices.getJSONObject(i);
                                            JSONObject jsonObjectDevices = new JSONObject();
                                            jsonObjectDevices.put("device_id", prioritizeDeviceBean.getString("device_id"));
                                            jsonObjectDevices.put("name", prioritizeDeviceBean.getString("device_name"));
                                            jsonObjectDevices.put("enabled", prioritizeDeviceBean.getBoolean("is_prioritized"));
                                            jsonArrayDevices.put(jsonObjectDevices);
                                        }
                                        jsonObject1.put("muliple_devices", jsonArrayDevices);
                                    } else {
                                        jsonObject1.put("muliple_devices", new JSONArray());
                                    }
                                }
                            }
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("unique_id", uniqueID);
                    values.put("data", json.toString());
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            // CONFLICT_REPLACE removes any row that breaks a uniqueness constraint
                            // before inserting, so with a unique key on unique_id the row for this
                            // key is overwritten rather than duplicated.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception innerEx) {
                        innerEx.printStackTrace();
                    }
                } catch (Exception ex) {
                    Utilities.logE("DevicePrioritizeMultipleFragment UpdateToNetworkDataOfflineTask device priority data catch 1 " + ex.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("DevicePrioritizeMultipleFragment UpdateToNetworkDataOfflineTask device priority data catch 2 " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * PUTs the prioritized devices as the prioritized_devices form field to the same service
     * quality URL that the fetch reads. A response without a status shows the failure alert. On
     * "ok" it updates the network data cache and shows the success dialog. Any other status shows
     * the server message, and exceptions show the timed-out alert if still added.
     */
    class SavePrioritizedDevicesTask implements Runnable {
        String strResponse = "";
        String status = "", message = "";
        boolean cancelTask = false;
        JSONArray jsonArrayDevices = new JSONArray(), prioritizeDeviceBeanArrayList = new JSONArray();

        private void setCancel(boolean status) {
            this.cancelTask = status;
        }

        /**
         * Takes the array built by formDevicePriorityList; its length later picks the success
         * dialog's header.
         */
        public SavePrioritizedDevicesTask(JSONArray prioritizeDeviceBeanArrayList) {
            this.prioritizeDeviceBeanArrayList = prioritizeDeviceBeanArrayList;
        }

        @Override
        public void run() {
            try {
                String uniqueID = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.service_quality_settings_api_v2) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("prioritized_devices", prioritizeDeviceBeanArrayList));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(60);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(60);
                helper.setApiUrl(uniqueID);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                // Cancel is checked only here, before the request; once execute starts, the
                // response is always handled.
                if (cancelTask) return;
                strResponse = helper.execute();
                JSONObject json = new JSONObject(strResponse);
                if (json.has("status")) {
                    status = json.getString("status");
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_multiple_priorities_failed));
                        }
                    });
                    return;
                }

                if (json.has("message")) {
                    message = json.getString("message");
                }
                // The message is read before the status check, so it is already set for the alert
                // in the non-ok branch.
                if (status.equals("ok")) {
                    if (json.has("data")) {
                        JSONObject jsonObject = json.getJSONObject("data");

                        if (jsonObject.has("devices")) {
                            // When data has no devices array, the field stays empty and the cache
                            // ends up with an empty muliple_devices array.
                            jsonArrayDevices = jsonObject.getJSONArray("devices");
                        }
                        Utilities.logI("DevicePrioritizeMultipleFragment SavePrioritizedDevicesTask devices " + jsonArrayDevices.length());
                    }

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new single-thread executor keeps the order loader start, cache
                            // rewrite, loader end, so the loader stays up until the rewrite
                            // finishes.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                                }
                            });
                            executorService.submit(new UpdateToNetworkDataOfflineTask(jsonArrayDevices));

                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            executorService.shutdown();
                        }
                    });
                    thisActivity.runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            Dialog dialog = Utilities.getDialog(thisActivity);
                            TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);

                            // A non-empty payload gets the device priority header; an empty one,
                            // meaning priorities were cleared, gets the generic changes saved
                            // header.
                            if (prioritizeDeviceBeanArrayList.length() > 0) {
                                lblHeader.setText(thisActivity.getResources().getString(R.string.device_priority_successful));
                            } else {
                                lblHeader.setText(thisActivity.getResources().getString(R.string.changes_saved_successfully));
                            }
                            TextView btnOk = (TextView) dialog.findViewById(R.id.lblOK);
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // Popping the back stack leaves the screen, which pauses this
                                    // fragment and sets "oldInstance" in its arguments.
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
            } catch (Exception ex) {
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
                Utilities.logErrors("DevicePrioritizeMultipleFragment SavePrioritizedDevicesTask catch " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * GETs the service quality settings, with app version, device type and device id sent as
     * headers. The list is parsed and posted before the raw response is cached, and the cache
     * stores the response whatever its status. Network failures switch to the offline screen;
     * parse failures are handled inside processGetServiceQualitySettingsTaskJson.
     */
    class GetServiceQualitySettingsTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;
        /**
         * Set when the task returned before its request because of the cancel flag; onResume reads
         * it to decide whether to start a new task.
         */
        boolean skipped = false;

        private void setCancel(boolean status) {
            this.cancelTask = status;
        }

        @Override
        public void run() {
            try {
                String uniqueID = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.service_quality_settings_api_v2) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(uniqueID);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMethod("get");
                if (cancelTask) {
                    skipped = true;
                    return;
                }
                strResponse = helper.execute();
                // The cache row is built from the raw response text, so getLisOftDevicePrioritize
                // later parses exactly what the screen showed.
                ContentValues values = new ContentValues();
                values.put("unique_id", uniqueID);
                values.put("data", strResponse);
                values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                processGetServiceQualitySettingsTaskJson(strResponse);
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        // A failed write is only logged, so the screen still shows the list while
                        // the cache keeps any older row.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utilities.logErrors("DevicePrioritizeMultipleFragment GetServiceQualitySettingsTask catch " + ex.getLocalizedMessage());
                }
            } catch (Exception ex) {
                // This catch covers URL building, headers and execute; it sends the user to the
                // offline screen instead of showing an alert.
                Utilities.logErrors("DevicePrioritizeMultipleFragment GetServiceQualitySettingsTask catch " + ex.getLocalizedMessage());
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
     * One listener serves Save and the back arrow, picking the action by view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Without a connection Save shows an alert and changes nothing.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    try {
                        if (isValuesChanged()) {

                            // The payload comes from the snapshot, which isValuesChanged has just
                            // filled if it was empty.
                            JSONArray prioritizeDeviceBeanArrayList = formDevicePriorityList(lstSelectedPrioritizeDevice);
                            // One thread runs start loader, save, end loader in order, so the
                            // loader is dismissed only after the save task has finished its
                            // request and handled the response.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                                }
                            });
                            savePrioritizedDevicesTask = new SavePrioritizedDevicesTask(prioritizeDeviceBeanArrayList);
                            executorService.submit(savePrioritizedDevicesTask);

                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            executorService.shutdown();
                        } else {
                            // When nothing differs from the cached baseline, the no-changes alert
                            // is shown and no request is made.
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                        }
                    } catch (Exception ex) {
                        Utilities.logErrors("DevicePrioritizeMultipleFragment onclick on save option " + ex.getLocalizedMessage());
                    }
                    break;
                case R.id.frmBackArrow:
                    // Unsaved changes raise a confirmation whose yes runs Save and whose no
                    // leaves. Without changes the screen is left at once. isValuesChanged catches
                    // its own exceptions and then reports no change.
                    if (isValuesChanged()) {
                        try {
                            DialogHandler dialogHandler = new DialogHandler();
                            dialogHandler.Confirm(
                                    thisActivity,
                                    "",
                                    thisActivity.getResources().getString(R.string.save_changes),
                                    thisActivity.getResources().getString(R.string.yes),
                                    thisActivity.getResources().getString(R.string.no),
                                    aprocSaveChanges(),
                                    bprocSaveChanges()
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;

            }
        }
    }
}
