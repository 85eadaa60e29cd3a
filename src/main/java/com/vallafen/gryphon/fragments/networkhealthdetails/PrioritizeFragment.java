/*
 * Shows the client devices of the user's network so one of them can be given priority, loads the
 * current choice from the service-quality settings endpoint, and saves a new choice back with a
 * PUT. On first creation, init queues a loading-state step and GetServiceQualitySettingsTask on a
 * single-thread executor; that task fetches JSON, hands it to
 * processGetServiceQualitySettingsTaskJson to rebuild lstPrioritizeDeviceBean behind a leading
 * placeholder entry, then caches the raw response in tbl_OfflineCache. A pick in the adapter
 * reaches mHandler, which triggers Save; SavePrioritizedDevicesTask sends
 * selectedPrioritizeDeviceBean, and on success patches the cached network data and pops the back
 * stack. The "oldInstance" argument set in onPause stops a returning view from fetching again.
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
import com.vallafen.gryphon.adapters.networkhealth.PrioritizeAdapter;
import com.vallafen.gryphon.datamodels.networkhealth.PrioritizeDeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrioritizeFragment extends Fragment {
    /**
     * Inflated layout, kept across onCreateView calls so a fragment coming back from the back
     * stack reuses the same view tree and list instead of inflating a new one.
     */
    View v;
    /**
     * thisActivity, res and dbConnect are assigned in onCreateView and read by every background
     * task, so no task may run before the view has been created.
     */
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lnrDeviceList)
    LinearLayout lnrDeviceList;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lblDeviceLoading)
    TextView lblDeviceLoading;
    /**
     * The one list instance the parser clears and refills and the adapter is first built with;
     * whenever the response has data, index 0 is the placeholder entry, followed by the devices
     * that have a non-empty id and name.
     */
    ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean = new ArrayList<>();
    PrioritizeAdapter prioritizeAdapter;
    LinearLayoutManager prioritizeLayoutManager;
    private Unbinder unbinder;
    /**
     * The bean that Save sends: the parser sets it to the prioritized device or to the
     * placeholder, and the adapter's handler message replaces it with the user's pick.
     */
    PrioritizeDeviceBean selectedPrioritizeDeviceBean;
    /**
     * The adapter sends what PRIORITIZE_CHECK with a Bundle holding the chosen bean under "data".
     * Saving goes through performClick, so it gets the same internet check and ordered executor
     * as tapping Save.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.PRIORITIZE_CHECK) {
                // The cast assumes msg.obj is a Bundle; any other object would throw a
                // ClassCastException on the main thread.
                selectedPrioritizeDeviceBean = (PrioritizeDeviceBean) ((Bundle) msg.obj).getSerializable("data");
                lblSave.performClick();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // Inflate only once; later calls return the cached view, so its list and adapter survive a
        // trip through the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_prioritize, container, false);
        }
        // Binding runs on every call because the reused view still has to be attached to the
        // fields of this fragment.
        unbinder = ButterKnife.bind(this, v);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar colors
        // set below to be drawn; on older releases the bars keep their default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
    }

    void init(View view) {
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press of back pops once rather than once for
                // the down event and again for the up event; returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // getArguments() must not be null here. Because onPause writes "oldInstance", the fetch
        // runs only the first time this fragment's view is created.
        if (!getArguments().containsKey("oldInstance")) {
            // When offline, an alert is shown and nothing is queued, so the list keeps whatever
            // the layout shows by default.
            if (!Utilities.haveInternet(thisActivity)) {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                return;
            }
            // A single-thread executor runs submitted tasks in order, so the loading label is
            // posted to the UI before the fetch starts; shutdown lets both queued tasks finish but
            // accepts no more.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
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
            executor.submit(new GetServiceQualitySettingsTask());
            executor.shutdown();
        }
    }

    void getArgs() {
        Bundle bundle = getArguments();
    }

    /**
     * The parameter shadows the field but is the same list when called from the parser. Nothing is
     * posted once the fragment is detached, which avoids touching views of a fragment that is
     * gone.
     */
    void showPrioritizeBeanList(ArrayList<PrioritizeDeviceBean> lstPrioritizeDeviceBean) {
        Utilities.logE("lstPrioritizeDeviceBean size: " + lstPrioritizeDeviceBean.size());
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lnrDeviceList.setVisibility(View.VISIBLE);
                    lblDeviceLoading.setVisibility(View.GONE);
                    // An empty list, for example an "ok" response without "data", hides the
                    // RecyclerView and shows the no-devices label instead.
                    if (lstPrioritizeDeviceBean.size() > 0) {
                        rvDevices.setVisibility(View.VISIBLE);
                        lblNoDevices.setVisibility(View.GONE);
                        // The adapter and layout manager are created only on the first result;
                        // later results swap the list into the existing adapter and refresh it.
                        if (prioritizeAdapter == null) {
                            prioritizeAdapter = new PrioritizeAdapter(thisActivity, lstPrioritizeDeviceBean, mHandler);
                            prioritizeLayoutManager = new LinearLayoutManager(thisActivity);
                            prioritizeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvDevices.setLayoutManager(prioritizeLayoutManager);
                            rvDevices.setAdapter(prioritizeAdapter);
                        } else {
                            prioritizeAdapter.setNewList(lstPrioritizeDeviceBean);
                            prioritizeAdapter.notifyDataSetChanged();
                        }
                        rvDevices.setHasFixedSize(true);
                        // This already runs on the UI thread, so runOnUiThread executes it at
                        // once; clicks on the list are turned on only after the data has been set.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (prioritizeAdapter != null) {
                                    prioritizeAdapter.setListClickEnabled(true);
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

    @Override
    public void onResume() {
        super.onResume();
        // The home screen's bottom bar is hidden while this screen is visible.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The arguments bundle stays with the fragment, so this flag is still set when the view is
        // recreated and init then skips the network fetch.
        if (getArguments() != null)
            getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One listener class serves both the back arrow and Save, choosing the action by view id; the
     * back key and the handler reach it through performClick.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblSave:
                    // Without a connection, nothing is sent and selectedPrioritizeDeviceBean keeps
                    // its value.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    // The three steps run one after another on a single background thread:
                    // startLoading, the PUT, then endLoading. Because the save task catches its
                    // own exceptions, endLoading still runs after a failed request.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                        }
                    });
                    // The bean is captured at click time, so a later change to
                    // selectedPrioritizeDeviceBean does not alter a save already queued.
                    SavePrioritizedDevicesTask savePrioritizedDevicesTask = new SavePrioritizedDevicesTask(selectedPrioritizeDeviceBean);
                    executorService.submit(savePrioritizedDevicesTask);
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executorService.shutdown();
                    break;
            }
        }
    }

    /**
     * Runs on the fetch thread, or on the offline task's thread, and rebuilds the list from a JSON
     * response. Example: devices [A not prioritized, B prioritized] give the list [placeholder, A,
     * B], priority_position 2, the placeholder unmarked and B selected. With no device
     * prioritized, priority_position stays 0. If more than one device is prioritized, the last one
     * wins.
     */
    void processGetServiceQualitySettingsTaskJson(String strResponse) {
        try {
            // Cleared before parsing, so when parsing fails partway the list can hold a partial
            // result that is never shown.
            lstPrioritizeDeviceBean.clear();
            JSONObject jsonObject = new JSONObject(strResponse);
            String status = "";
            // A response without "status" only produces a status-not-found toast and leaves the
            // list empty and not redisplayed.
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    int priority_position = 0;
                    if (jsonObject.has("data")) {
                        //add no device prioritized
                        PrioritizeDeviceBean prioritizeDeviceBean = new PrioritizeDeviceBean();
                        prioritizeDeviceBean.is_prioritized = false;
                        prioritizeDeviceBean.device_name = "No device prioritized";
                        prioritizeDeviceBean.device_id = "no_device_prioritized";
                        lstPrioritizeDeviceBean.add(prioritizeDeviceBean);

                        if (jsonObject.getJSONObject("data").has("devices")) {
                            JSONArray jsonArrayDevices = jsonObject.getJSONObject("data").getJSONArray("devices");
                            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                                prioritizeDeviceBean = new PrioritizeDeviceBean();
                                // getString throws if device_id or device_name is missing, which
                                // sends the whole parse to the catch below; entries with an empty
                                // id or name are skipped.
                                if (jsonArrayDevices.getJSONObject(i).getString("device_id").length() > 0 &&
                                        jsonArrayDevices.getJSONObject(i).getString("device_name").length() > 0) {
                                    prioritizeDeviceBean.device_id = jsonArrayDevices.getJSONObject(i).getString("device_id");
                                    prioritizeDeviceBean.device_name = jsonArrayDevices.getJSONObject(i).getString("device_name");
                                    prioritizeDeviceBean.is_prioritized = jsonArrayDevices.getJSONObject(i).getBoolean("is_prioritized");
                                    if (prioritizeDeviceBean.is_prioritized) {
                                        // priority_position is the JSON index plus one, not the
                                        // list index, so skipped entries make the two differ; it
                                        // is only compared with zero below.
                                        priority_position = i + 1;
                                        selectedPrioritizeDeviceBean = prioritizeDeviceBean;
                                    }
                                    lstPrioritizeDeviceBean.add(prioritizeDeviceBean);
                                }
                            }
                        }
                        // The placeholder is marked as prioritized only when no device was. In
                        // that case the placeholder also becomes selectedPrioritizeDeviceBean.
                        if (priority_position == 0) {
                            lstPrioritizeDeviceBean.get(0).is_prioritized = true;
                            selectedPrioritizeDeviceBean = lstPrioritizeDeviceBean.get(0);
                        } else {
                            lstPrioritizeDeviceBean.get(0).is_prioritized = false;
                        }
                    }
                    showPrioritizeBeanList(lstPrioritizeDeviceBean);
                } else {
                    // The message defaults to an empty string when absent, which goes to the
                    // generic alert branch.
                    String message = "";
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (isAdded()) {
                        final String msg = message;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's "device not reachable" message switches to the
                                // offline screen; any other message is passed through
                                // checkForTokenInvalidMsg and shown as an alert.
                                if (msg.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(msg));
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
     * Fetches the current priority settings for the device id stored in preferences. cancelTask is
     * checked only once, just before the request, so setting it later stops neither parsing nor
     * caching.
     */
    class GetServiceQualitySettingsTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            //Background
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                // The URL is API_SERVER_URL, then the service-quality path, then "/" and the
                // stored device id; the same string is the cache key and the target of the save
                // PUT.
                String url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Timeouts of 15 on each phase here, compared with 60 for connect and read in the
                // save request.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                if (cancelTask)
                    return;

                strResponse = okHttpHelper.execute();

                // The cache row is keyed by the request URL and stamped with the current time in
                // milliseconds; the raw body is stored whatever its status.
                ContentValues cv = new ContentValues();
                cv.put("unique_id", url);
                cv.put("data", strResponse);
                cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                // Parsing and the UI update happen before the cache write, so the list does not
                // wait on the database.
                processGetServiceQualitySettingsTaskJson(strResponse);
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        // CONFLICT_REPLACE replaces the row that conflicts on a unique constraint
                        // instead of failing, so a repeat fetch overwrites the earlier copy rather
                        // than throwing.
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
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
     * Reads the cached response for the same URL that GetServiceQualitySettingsTask writes and
     * feeds it to the same parser, so the screen renders the cached settings exactly as it would a
     * live response.
     */
    class GetServiceQualitySettingsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            //Background
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                String url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                Cursor cursor = null;
                // The query runs inside a transaction that is marked successful only when not
                // cancelled; on cancel the finally block still ends it, and the method returns
                // before touching the cursor.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                    if (cancelTask) {
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is used; with no cached row the loading label stays
                // visible and the list is hidden.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                    String result = cursor.getString(cursor.getColumnIndex("data"));
                    strResponse = result;
                    processGetServiceQualitySettingsTaskJson(result);
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceLoading.setVisibility(View.VISIBLE);
                            rvDevices.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                // A database or resource failure shows a request-timed-out toast, not an alert.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * After a successful save, updates the cached response of the network data endpoint so it
     * reflects the new priority. jsonObject is the first device returned by the PUT, and its
     * fields are copied into data.priority_device as device_id, name and enabled.
     */
    class UpdateToNetworkDataOfflineTask implements Runnable {
        String strResponse = "";
        String status = "";
        JSONObject jsonObject;
        boolean cancelTask = false;

        public UpdateToNetworkDataOfflineTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("PrioritizeFragment UpdateToNetworkDataOfflineTask device priority data offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.network_data_api);
                // The cache key is built from the network data path, not the service-quality path,
                // so this touches another endpoint's cached entry.
                String unique_id = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                Cursor cursor = null;
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    // On cancel the cursor is closed here because the return skips the close at
                    // the end.
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    try {
                        JSONObject obj = new JSONObject(strResponse);
                        if (obj.has("status")) {
                            status = obj.getString("status");
                        }
                        Utilities.logI("PrioritizeFragment UpdateToNetworkDataOfflineTask device priority data status : " + status + " offline true");
                        // The status comparison is case-insensitive here, unlike the exact "ok"
                        // check in the parser.
                        if (status.equalsIgnoreCase("ok")) {
                            if (obj.has("data")) {
                                JSONObject dataObj = obj.getJSONObject("data");
                                // priority_device is replaced only when the cached data already
                                // contains it; other cached fields are kept. If the save returned
                                // no devices, jsonObject is empty, getString throws, and the inner
                                // catch logs it and leaves the cache row untouched.
                                if (dataObj.has("priority_device")) {
                                    JSONObject priijsonObject = new JSONObject();
                                    priijsonObject.put("device_id", jsonObject.getString("device_id"));
                                    priijsonObject.put("name", jsonObject.getString("device_name"));
                                    priijsonObject.put("enabled", jsonObject.getBoolean("is_prioritized"));
                                    dataObj.put("priority_device", priijsonObject);
                                }
                            }
                        }
                        // When the status is not ok or "data" is absent, the row is still
                        // rewritten unchanged, with a fresh insert_time.
                        ContentValues cv = new ContentValues();
                        cv.put("unique_id", unique_id);
                        cv.put("data", obj.toString());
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
                    } catch (Exception e) {
                        Utilities.logE("PrioritizeFragment UpdateToNetworkDataOfflineTask device priority data catch 1 " + e.getLocalizedMessage());
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("PrioritizeFragment UpdateToNetworkDataOfflineTask device priority data catch 2 " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sends the chosen priority to the server with a PUT, then on success patches the cache and
     * leaves the screen. A null bean throws inside run and ends in the request-timed-out alert.
     */
    class SavePrioritizedDevicesTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        PrioritizeDeviceBean prioritizeDeviceBean;
        boolean cancelTask = false;

        public SavePrioritizedDevicesTask(PrioritizeDeviceBean prioritizeDeviceBean) {
            this.prioritizeDeviceBean = prioritizeDeviceBean;
        }

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            //Background
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.service_quality_settings_api);
                String url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // Three cases, two outcomes: a prioritized real device sends its id, name and
                // "true"; the prioritized placeholder, or any bean not marked prioritized, sends
                // empty id and name with "false", which clears the priority.
                if (prioritizeDeviceBean.is_prioritized) {
                    // The placeholder is recognised by its display name, not by its device_id.
                    if (prioritizeDeviceBean.device_name.equals("No device prioritized")) {
                        parameters.add(new FormDataModel("client_device_id", ""));
                        parameters.add(new FormDataModel("name", ""));
                        parameters.add(new FormDataModel("enabled", "false"));
                    } else {
                        parameters.add(new FormDataModel("client_device_id", prioritizeDeviceBean.device_id));
                        parameters.add(new FormDataModel("name", prioritizeDeviceBean.device_name));
                        parameters.add(new FormDataModel("enabled", "true"));
                    }
                } else {
                    parameters.add(new FormDataModel("client_device_id", ""));
                    parameters.add(new FormDataModel("name", ""));
                    parameters.add(new FormDataModel("enabled", "false"));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                // Only the content type and authorization headers are sent here, fewer than the
                // GET sends.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(60);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(60);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                // The parameters are sent as a multipart form body with the PUT method.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                if (cancelTask)
                    return;

                strResponse = okHttpHelper.execute();

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    if (status.equals("ok")) {
                        JSONObject jsonObjectDevice = new JSONObject();
                        if (jsonObj.has("data")) {
                            JSONObject dataObj = jsonObj.getJSONObject("data");
                            if (dataObj.has("devices")) {
                                JSONArray devicesArr = dataObj.getJSONArray("devices");
                                // Only the first entry of data.devices is used; if the array is
                                // empty or missing, an empty JSONObject is passed on.
                                if (devicesArr.length() > 0)
                                    jsonObjectDevice = (JSONObject) devicesArr.get(0);

                                Utilities.logI("PrioritizeFragment SavePrioritizedDevicesTask devices " + devicesArr.length());
                            }
                        }
                        final JSONObject finalJsonObjectDevice = jsonObjectDevice;
                        // The follow-up work is queued on a fresh single-thread executor, so the
                        // cache patch completes before endLoading runs and the back stack is
                        // popped.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                    }
                                });
                                executor.submit(new UpdateToNetworkDataOfflineTask(finalJsonObjectDevice));
                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                executor.shutdown();
                            }
                        });
                    } else {
                        // A status other than "ok" shows the server message after
                        // checkForTokenInvalidMsg, or an empty message when none was sent.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A response without "status" shows the prioritized-device-failed alert and
                    // the screen stays open.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.prioritized_device_failed));
                        }
                    });
                }
            } catch (Exception e) {
                // Network errors, a body that is not JSON, or a null bean all end here; the alert
                // is skipped when the fragment is no longer attached.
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
    }
}
