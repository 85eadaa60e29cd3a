/*
 * Shows the anomaly-detection list for the current device and lets the user delete every entry at
 * once. Each time the view is set up, init queues work on a single-thread executor in this order:
 * show a loading indicator, read the cached JSON from tbl_OfflineCache, fetch from the network
 * (only on first creation and only when online), then hide the indicator. Cached data is therefore
 * drawn before fresh data replaces it. Both loaders feed processAnomalyDetectionJson, which
 * rebuilds the shared listOfData and updates the RecyclerView on the UI thread. After a successful
 * delete-all, follow-up tasks rewrite the cached list and security-state entries so that later
 * offline reads agree with the server.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.networkhealth.DelAnomalyDetectionAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.AnomalyNotificationBean;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the framework Fragment, so the host is reached through getActivity and must be a
 * HomeActivity, whose dbConnect and frmBottomBar this class uses directly.
 */
public class AnomalyDetectionListFragment extends Fragment {
    /**
     * Captured in onCreateView and used by every background task for resources, preferences and
     * runOnUiThread, so no task may run before the view has been created.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Kept so onPause can set its cancel flag; it is only assigned when init takes the online
     * branch.
     */
    private GetAnomalyDetectionTask getAnomalyDetectionTask;
    private GetAnomalyDetectionOffLineTask getAnomalyDetectionOffLineTask;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Kept across onCreateView calls, so a fragment returning from the back stack reuses the same
     * inflated view instead of inflating a new one.
     */
    View rootView;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblAnomalyDeleteAll)
    TextView lblAnomalyDeleteAll;
    @BindView(R.id.rvAnomalyDetection)
    RecyclerView rvAnomalyDetection;
    @BindView(R.id.lblNoPorts)
    TextView lblNoPorts;
    @BindView(R.id.lblAnomalyLoading)
    TextView lblAnomalyLoading;
    private DelAnomalyDetectionAdapter delAnomalyDetectionAdapter;
    private AnomalyNotificationBean data = new AnomalyNotificationBean();
    /**
     * Shared scratch list: processAnomalyDetectionJson clears and refills it on whichever worker
     * thread calls it, and the UI only ever receives a clone.
     */
    private ArrayList<AnomalyNotificationBean> listOfData = new ArrayList<AnomalyNotificationBean>();
    /**
     * Taken from HomeActivity; every read and write of tbl_OfflineCache in this class goes through
     * it.
     */
    DatabaseConnection dbConnect;


    /**
     * Passed to DelAnomalyDetectionAdapter when the list is first bound; its handleMessage only
     * defers to the base Handler.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast ties this fragment to HomeActivity; any other host throws ClassCastException
        // here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // Inflates only once; later calls reuse rootView, and ButterKnife re-binds the fields to
        // it on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_delete_anomaly_detection, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);


        // The status and navigation bar colours are only set on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);

        return rootView;
    }

    private void init(View rootView) {
        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        lblAnomalyDeleteAll.setOnClickListener(new OnClick());
        // The root view must hold focus for the key listener below to receive the hardware back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of back is consumed and routed to the back arrow, so back pops
                // this fragment; the matching key-up and all other keys return false and fall
                // through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }

                return false;
            }
        });
        // First creation: arguments exist and onPause has not yet marked them with oldInstance, so
        // both the cache and the network are loaded. A recreated view, or a fragment with no
        // arguments at all, takes the else branch and shows only the cache.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            // A single-thread executor runs the submitted tasks strictly in submission order:
            // loading on, cached list, network list, loading off. This order keeps the indicator
            // up until the network response has been handled.
            ExecutorService pool = Executors.newSingleThreadExecutor();
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            getAnomalyDetectionOffLineTask = new GetAnomalyDetectionOffLineTask();
            pool.submit(getAnomalyDetectionOffLineTask); // loading offline data (offline cache)

            // Without connectivity the network task is never created, so onPause has only the
            // offline task to cancel.
            if (Utilities.haveInternet(thisActivity)) {
                getAnomalyDetectionTask = new GetAnomalyDetectionTask();//loading online data
                pool.submit(getAnomalyDetectionTask);
            }
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown refuses new submissions but lets the already queued tasks finish in order.
            pool.shutdown();
        } else {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            getAnomalyDetectionOffLineTask = new GetAnomalyDetectionOffLineTask();
            pool.submit(getAnomalyDetectionOffLineTask); // loading offline data (offline cache)

            pool.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            pool.shutdown();
        }
    }

    /**
     * Method to get passed arguments
     */
    private void getArgs() {
        getArguments();
    }

    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marking the arguments makes the next init, after this view comes back from the back
        // stack, skip the network fetch and load only the cache.
        if(getArguments()!=null){
            getArguments().putBoolean("oldInstance", true);
        }
        // Cancelling only sets flags. The offline task checks its flag after its query and the
        // online task checks before its HTTP call, so a request already in flight still completes.
        if (getAnomalyDetectionTask != null) {
            getAnomalyDetectionTask.setCancel(true);
        }
        if (getAnomalyDetectionOffLineTask != null) {
            getAnomalyDetectionOffLineTask.setCancel(true);
        }
        super.onPause();
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.frmBackArrow:
                    // The back key listener also reaches this case, so both paths leave the screen
                    // the same way.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblAnomalyDeleteAll:
                    DialogHandler dialogObj = new DialogHandler();
                    // Confirmation dialog with an empty title; the runnable from deleteAllProc is
                    // supplied with the yes label and the empty one from cancelProc with the no
                    // label.
                    dialogObj.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.sw_delete_all), thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no), deleteAllProc(), cancelProc());
                    break;
            }
        }
    }

    /**
     * Returns a fresh runnable on each call. When run without a connection it does nothing;
     * otherwise it queues loading on, the delete request and loading off on a single-thread
     * executor, so the indicator spans the whole request.
     */
    public Runnable deleteAllProc() {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService pool = Executors.newSingleThreadExecutor();
                if (Utilities.haveInternet(thisActivity)) {
                    pool.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                        }
                    });
                    pool.submit(new DeleteAllAnomalyDetectedTask());
                    pool.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    pool.shutdown();
                }
            }
        };
    }

    /**
     * No-op action paired with the no button.
     */
    public Runnable cancelProc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    /**
     * Sends a DELETE with category "anomaly" and operation "all" for this device. On an ok status
     * it refreshes the local caches and shows a success dialog that closes this screen.
     */
    class DeleteAllAnomalyDetectedTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        boolean cancelTask = false;
        /**
         * Nothing is added to this list here, so request_ids is sent as an empty JSON array, [],
         * alongside operation "all".
         */
        ArrayList<String> requestIds = new ArrayList<String>();

        @Override
        public void run() {
            try {
                Utilities.logI("Delete all Anomaly Detection api  ");
                String apiBaseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "security-details-delete-all";
                // Example: with base URL B and device id D, the request goes to B +
                // "security-details-delete-all" + "/" + D.
                String api_url = apiBaseUrl + api_command//api url
                        + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                JSONArray requestids = new JSONArray(requestIds);

                String category = "anomaly";
                String operation = "all";
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("category", category));
                parameters.add(new FormDataModel("operation", operation));
                parameters.add(new FormDataModel("request_ids", requestids));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                // Every request in this class sends the auth token and the device id as headers.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helperOB = new OkHttpHelper(thisActivity);
                // The connect, write and read timeouts are each set to 15.
                helperOB.setConnectionTimeout(15);
                helperOB.setWriteTimeout(15);
                helperOB.setReadTimeout(15);
                helperOB.setApiUrl(api_url);
                helperOB.setHeaders(headers);
                helperOB.setParameters(parameters);
                helperOB.setMediaType(MultipartBody.FORM);
                helperOB.setMethod("delete");
                strResponse = helperOB.execute();

                // ====================== end calling api to get data ============================
                //==================== json parsing here =====================
                JSONObject jsonObjAPIResponse = new JSONObject(strResponse);

                if (jsonObjAPIResponse.has("status")) {
                    status = jsonObjAPIResponse.getString("status");
                    if (jsonObjAPIResponse.has("message")) {
                        message = jsonObjAPIResponse.getString("message");
                    }
                    Utilities.logI("Delete all anomaly Detection API response status : " + status);
                    // The comparison ignores case, so "OK" and "ok" both count as success.
                    if (status.equalsIgnoreCase("ok")) {

                        // The cache updates run on their own executor, in this order: empty the
                        // cached anomaly list, zero the anomaly count in the cached security
                        // state, then run NotificationListDbInsertTask. They run alongside the
                        // success dialog and the outer pool's endLoading, not before them.
                        ExecutorService poolUpdateNotify = Executors.newSingleThreadExecutor();
                        poolUpdateNotify.submit(new UpdateAnomalyDataTask());
                        poolUpdateNotify.submit(new UpdateSecurityWarningDateBase());
                        poolUpdateNotify.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                        poolUpdateNotify.shutdown();

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog's OK button both dismisses the dialog and pops the
                                // back stack, so confirming a successful delete leaves this
                                // screen.
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);
                                lblHeader.setText(thisActivity.getResources().getString(R.string.anomaly_delete_all_after_success));
                                TextView btnDismiss = (TextView) dialog.findViewById(R.id.lblOK);
                                btnDismiss.setOnClickListener(new View.OnClickListener() {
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
                        //if token invalid calling dialog to logout the app
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server message goes through
                                // Utilities.checkForTokenInvalidMsg before it is shown; if the
                                // response had no message, the empty string is passed.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // JSON that has no status key is treated as a failed delete and only shows a
                    // toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.ad_delete_all_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in this task, whether from the network or from parsing, shows up
                // as the timed-out alert.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });

            }
        }
    }

    /**
     * Both loaders call this: it parses the devices array into beans and swaps the list on the UI
     * thread. Only a status of ok (in any case) together with a data object changes the UI. Any
     * other response, or a parse error, leaves the screen as it was and is only logged.
     */
    private void processAnomalyDetectionJson(String strResponse, boolean isOffline) {

        try {
            String status = "";

            // Clearing first makes each call show exactly the devices of this response, never a
            // merge with an earlier load.
            listOfData.clear();


            JSONObject jsonObjAPIResponse = new JSONObject(strResponse);

            if (jsonObjAPIResponse.has("status")) {
                status = jsonObjAPIResponse.getString("status");
            }
            Utilities.logI("Anomaly detection : Loading delete Open Ports detection data status : " + status + "  isOffline : " + isOffline);
            // A missing status leaves status empty, which fails this check.
            if (status.equalsIgnoreCase("ok")) {

                // parse json data from here
                if (jsonObjAPIResponse.has("data")) {

                    JSONObject dataJSON = jsonObjAPIResponse.getJSONObject("data");

                    if (dataJSON.has("devices")) {
                        JSONArray nodesArray = dataJSON.getJSONArray("devices");
                        Utilities.logD("Anomaly detection : Loading data updating on UI ");
                        // Each device object is mapped to an AnomalyNotificationBean with Gson,
                        // keeping the array order.
                        for (int i = 0; i < nodesArray.length(); i++) {

                            JSONObject curObj = nodesArray.getJSONObject(i);

                            Gson gson = new GsonBuilder().create();
                            AnomalyNotificationBean responseJson = gson.fromJson(curObj.toString(),
                                    AnomalyNotificationBean.class);

                            listOfData.add(responseJson);

                        }
                        // The UI gets a copy because the next loader may clear listOfData on the
                        // worker thread while the adapter still holds the list. Example: the cache
                        // shows 3 devices, then the network response clears listOfData and refills
                        // it with 2. The adapter keeps its own 3-item copy until setNewList swaps
                        // in the 2-item copy.
                        final ArrayList<AnomalyNotificationBean> listOfDataFinal = (ArrayList<AnomalyNotificationBean>) listOfData.clone();

                        // Skips the UI update when the fragment is not attached to its activity.
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty devices array shows the no-anomalies message and
                                    // hides delete-all, the same result as when the devices key is
                                    // absent.
                                    if (listOfDataFinal.size() > 0) {
                                        lblNoPorts.setVisibility(View.GONE);
                                        lblAnomalyDeleteAll.setVisibility(View.VISIBLE);
                                        rvAnomalyDetection.setVisibility(View.VISIBLE);
                                        // The adapter and layout manager are created on the first
                                        // non-empty result; later results reuse them through
                                        // setNewList and a full refresh.
                                        if (delAnomalyDetectionAdapter == null) {
                                            delAnomalyDetectionAdapter = new DelAnomalyDetectionAdapter(thisActivity, listOfDataFinal, mHandler);
                                            linearLayoutManager = new LinearLayoutManager(thisActivity);
                                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                            rvAnomalyDetection.setLayoutManager(linearLayoutManager);
                                            rvAnomalyDetection.setAdapter(delAnomalyDetectionAdapter);
                                        } else {
                                            delAnomalyDetectionAdapter.setNewList(listOfDataFinal);
                                            delAnomalyDetectionAdapter.notifyDataSetChanged();
                                        }
                                        rvAnomalyDetection.setHasFixedSize(true);
                                    } else {
                                        // INVISIBLE hides delete-all but keeps its layout space,
                                        // while the list is removed from layout with GONE.
                                        lblAnomalyDeleteAll.setVisibility(View.INVISIBLE);
                                        rvAnomalyDetection.setVisibility(View.GONE);
                                        lblNoPorts.setVisibility(View.VISIBLE);
                                        lblNoPorts.setText(thisActivity.getResources().getString(R.string.no_anomalies));
                                    }
                                }
                            });
                        }
                    } else {
                        // A data object with no devices key is shown as an empty list.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblAnomalyDeleteAll.setVisibility(View.INVISIBLE);
                                rvAnomalyDetection.setVisibility(View.GONE);
                                lblNoPorts.setVisibility(View.VISIBLE);
                                lblNoPorts.setText(thisActivity.getResources().getString(R.string.no_anomalies));
                            }
                        });
                    }
                }

            }
        } catch (Exception e) {

            // Parse and cast errors are only logged.
            Utilities.logErrors("Anomaly detection : get catch : " + e.getLocalizedMessage());

        }
    }

    /**
     * Reads the cached list response for this device and renders it through
     * processAnomalyDetectionJson with isOffline set to true.
     */
    class GetAnomalyDetectionOffLineTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;


        /**
         * Called from onPause; run checks the flag only once, right after the query.
         */
        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Anomaly detection : Loading list of ports data offline");

                // =======================  reading cached api response ====================================
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.anomaly_detection_list)
                        + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The cache key is the full list URL, the same key that GetAnomalyDetectionTask
                // writes and UpdateAnomalyDataTask rewrites, so all three must build it the same
                // way.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor databaseCursor;
                try {
                    databaseCursor = dbConnect.getWritableDatabase().rawQuery(
                            "select * from tbl_OfflineCache where unique_id = ?", new String[]{api_url});
                    // A cancelled task closes the cursor and returns. The return inside try still
                    // runs the finally, which ends the transaction without marking it successful.
                    if (cancelTask) {
                        databaseCursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // With no cached row nothing is drawn; only the first matching row is read.
                if (databaseCursor.getCount() > 0) {
                    // moveToNext from the cursor's starting position lands on the first row.
                    databaseCursor.moveToNext();

                    // getColumnIndex finds the data column by name, so the column order of the
                    // table does not matter here.
                    strResponse = databaseCursor.getString(databaseCursor.getColumnIndex("data"));

                    processAnomalyDetectionJson(strResponse, true);

                }
                databaseCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the list from the server and renders it. On an exact "ok" status it also stores the
     * raw response in tbl_OfflineCache under the list URL, so the offline task can show it next
     * time.
     */
    class GetAnomalyDetectionTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        boolean cancelTask = false;

        /**
         * Set from onPause; run checks it only before the HTTP call.
         */
        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Anomaly detection : To get list of Anomaly Detection calling api ");

                // =======================  calling api to get data ====================================
                String apiBaseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.anomaly_detection_list);
                String api_url = apiBaseUrl + api_command
                        + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The GET carries no parameters; the URL path and the headers identify the device.
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helperOB = new OkHttpHelper(thisActivity);
                helperOB.setConnectionTimeout(15);
                helperOB.setWriteTimeout(15);
                helperOB.setReadTimeout(15);
                helperOB.setApiUrl(api_url);
                helperOB.setHeaders(headers);
                helperOB.setParameters(parameters);
                helperOB.setMediaType(MultipartBody.FORM);
                helperOB.setMethod("get");
                // When the task is cancelled before this point, strResponse stays empty and the
                // JSONObject constructor below throws. The catch only prints the stack trace, so
                // nothing is shown or cached.
                if (!cancelTask) {
                    strResponse = helperOB.execute();
                }

                JSONObject jsonObjAPIResponse = new JSONObject(strResponse);

                // Rendering happens before the status check, so the UI is updated even for
                // responses that are not cached. processAnomalyDetectionJson itself ignores
                // responses whose status is not ok.
                processAnomalyDetectionJson(strResponse, false);

                if (jsonObjAPIResponse.has("status")) {
                    status = jsonObjAPIResponse.getString("status");
                    if (jsonObjAPIResponse.has("message")) {
                        message = jsonObjAPIResponse.getString("message");
                    }
                    Utilities.logI("Anomaly detection : API response status : " + status + " message " + message);
                    // This match is exact, unlike the case-insensitive check in
                    // processAnomalyDetectionJson, so a status of "OK" is rendered but not cached.
                    if (status.equals("ok")) {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("unique_id", api_url);
                        initialValues.put("data", strResponse);
                        // insert_time is the current epoch time in milliseconds, stored as a
                        // string.
                        initialValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // With CONFLICT_REPLACE, any row that violates a table constraint
                                // is deleted and this row is inserted instead of the insert
                                // failing.
                                dbConnect.getWritableDatabase().insertWithOnConflict("" + "tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            // A failed cache write is only printed; the list on screen is
                            // unaffected.
                            e.printStackTrace();
                        }
                    } else {

                        //if token invalid calling dialog to logout the app
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A response with no status key shows the update-failed toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.ad_update_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after a successful delete-all. It empties the devices array inside the cached list
     * response and writes the response back, so the next offline load shows the no-anomalies
     * message.
     */
    class UpdateAnomalyDataTask implements Runnable {
        String strResponse = "";

        /**
         * JSONArray.remove exists only from API 19 onward, which is what this lint suppression
         * covers.
         */
        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                Utilities.logI("Delete all anomaly Notification remove/delete the data in offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.anomaly_detection_list)
                        + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor databaseCursor;
                try {
                    databaseCursor = dbConnect.getWritableDatabase().rawQuery(
                            "select * from tbl_OfflineCache where unique_id = ?", new String[]{api_url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // With no cached row there is nothing to clear, and only a log line is written.
                if (databaseCursor.getCount() > 0) {
                    databaseCursor.moveToNext();

                    strResponse = databaseCursor.getString(databaseCursor.getColumnIndex("data"));
                    try {
                        JSONObject responseJson = new JSONObject(strResponse);

                        if (responseJson.has("status")) {
                            String status = responseJson.getString("status");
                            // Only a cached response with status ok is rewritten; any other status
                            // leaves the row as it is.
                            if (status.equals("ok")) {

                                try {
                                    if (responseJson.has("data")) {
                                        // getJSONObject and getJSONArray return the objects held
                                        // inside responseJson, so removing entries here changes
                                        // what is serialized below.
                                        JSONObject dataJSON = responseJson.getJSONObject("data");
                                        // A data object without a devices key throws here, and the
                                        // catch below skips the write.
                                        JSONArray jsonArray = dataJSON.getJSONArray("devices");
                                        Utilities.logE("All anomaly Notification removed/deleted ");
                                        // remove every cached device entry, last to first
                                        for (int i = jsonArray.length() - 1; i >= 0; i--) {

                                            // Removing from the end down keeps the remaining
                                            // indices valid: for a length of 3 it removes index 2,
                                            // then 1, then 0.
                                            jsonArray.remove(i);

                                        }
                                        ContentValues initialValues = new ContentValues();
                                        initialValues.put("unique_id", api_url);
                                        // Concatenation calls toString, so the stored text is the
                                        // whole cached response with an empty devices array and
                                        // all other fields kept.
                                        initialValues.put("data", "" + responseJson);
                                        initialValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                        try {
                                            dbConnect.getWritableDatabase().beginTransaction();
                                            try {
                                                dbConnect.getWritableDatabase().insertWithOnConflict("" + "tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getWritableDatabase().endTransaction();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utilities.logE("Delete all anomaly Notification database cursor count not greater then zero");

                }
                databaseCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the anomaly_detection count to 0 inside the cached network security state response,
     * which is stored under the network_security_state URL rather than the list URL.
     */
    class UpdateSecurityWarningDateBase implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        @Override
        public void run() {
            try {

                Utilities.logI("Delete anomaly Notifications remove/delete the data in offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.network_security_state)
                        + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor databaseCursor;
                try {
                    databaseCursor = dbConnect.getWritableDatabase().rawQuery(
                            "select * from tbl_OfflineCache where unique_id = ?", new String[]{api_url});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (databaseCursor.getCount() > 0) {
                    databaseCursor.moveToNext();

                    strResponse = databaseCursor.getString(databaseCursor.getColumnIndex("data"));
                    try {

                        JSONObject responseJson = new JSONObject(strResponse);

                        if (responseJson.has("status")) {
                            // Only a cached response with status ok is updated.
                            if (responseJson.getString("status").equals("ok")) {
                                if (responseJson.has("data")) {
                                    JSONObject dataObject = null;
                                    dataObject = responseJson.getJSONObject("data");
                                    // put overwrites the existing value, or adds the key if it is
                                    // missing; the other fields of data stay unchanged.
                                    dataObject.put("anomaly_detection", 0);
                                    ContentValues initialValues = new ContentValues();
                                    initialValues.put("unique_id", api_url);
                                    initialValues.put("data", "" + responseJson);
                                    initialValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        try {
                                            dbConnect.getWritableDatabase().insertWithOnConflict("" + "tbl_OfflineCache", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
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
                    Utilities.logE("Delete anomaly Notification database cursor count not greater then zero");
                }
                databaseCursor.close();

            } catch (Exception e) {
                // A failure here is only logged and printed, and because every exception is
                // caught, the next task queued on the same executor still runs.
                Utilities.logI("Delete anomaly Notification remove/delete the data in offline timeout : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }


}
