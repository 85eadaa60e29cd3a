/*
 * Shows the open ports stored for this device, lets the user delete them all, and keeps the local
 * SQLite cache in step with the server. On creation the view is filled first from the cached API
 * response and then, if a connection exists, from a fresh GET whose successful JSON replaces that
 * cache row, all on one single-thread executor so the steps run in submission order. Both paths
 * feed processOpenPortDetectionJson, which builds the list off the UI thread and posts the view
 * update. Confirming delete-all sends a DELETE request and, on success, rewrites the cached port
 * list and the cached security state before closing the screen.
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

import com.google.gson.GsonBuilder;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.networkhealth.DelOpenPortDetectionAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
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
 * Fragment shown from HomeActivity; it reads that activity's shared database connection and bottom
 * bar, so it must be hosted by a HomeActivity or the casts fail.
 */
public class OpenPortsListFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblOpenPortDeleteAll)
    TextView lblOpenPortDeleteAll;

    @BindView(R.id.rvOpenPorts)
    RecyclerView rvOpenPorts;

    @BindView(R.id.lblNoPorts)
    TextView lblNoPorts;

    @BindView(R.id.lblOpenPortsLoading)
    TextView lblOpenPortsLoading;

    /**
     * Set each time onCreateView binds the views with ButterKnife.
     */
    Unbinder unbinder;
    Resources res;
    /**
     * Host activity captured in onCreateView; every background task uses it for resources,
     * preferences, the UI thread and dialogs.
     */
    Activity thisActivity;
    View rootView;
    /**
     * Database helper owned by HomeActivity; all reads and writes of tbl_OfflineCache here go
     * through its writable database.
     */
    DatabaseConnection dbConnect;

    /**
     * Kept as fields so onPause can raise their cancel flags; they are null until init creates
     * them, and the online task stays null when there was no connection.
     */
    private GetOpenPortDetectionTask getOpenPortDetectionTask;
    private GetOpenPortDetectionOffLineTask getOpenPortDetectionOffLineTask;
    private LinearLayoutManager linearLayoutManager;
    private DelOpenPortDetectionAdapter delOpenPortDetectionAdapter;

    /**
     * Handed to the list adapter when it is created.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id = msg.what;

        }

    };

    private OpenPortNotificationBean data = new OpenPortNotificationBean();
    /**
     * Replaced with a new list at the start of every JSON parse; the UI thread only receives a
     * clone of it.
     */
    private ArrayList<OpenPortNotificationBean> listOfData = new ArrayList<>();


    /**
     * rootView survives while the fragment instance lives, so returning from the back stack reuses
     * the inflated layout and only rebinds the views and restarts loading.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The cast to HomeActivity throws if the fragment is hosted by any other activity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_delete_open_ports, container, false);
        }

        // Binding runs on every call, even when rootView was reused, so the view fields always
        // point at the current layout.
        unbinder = ButterKnife.bind(this, rootView);
        /**
         Set status bar color
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android version >= 6.0
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar
            // colours below to take effect.
            Window window = this.thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this.thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(this.thisActivity, R.color.black_trans1));
        }

        // Loading starts here rather than in onResume, so it runs once per view creation.
        init(rootView);

        return rootView;
    }


    private void init(View view) {

        getArgs();
        frmBackArrow.setOnClickListener(new OnClick());
        lblOpenPortDeleteAll.setOnClickListener(new OnClick());

        // The root view must be focusable and hold focus to receive the hardware back key through
        // the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Routes the back key to the same handler as the on-screen arrow; acting only on
        // ACTION_DOWN keeps the matching ACTION_UP from popping twice, and returning true consumes
        // the key.
        view.setOnKeyListener(new View.OnKeyListener() {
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

        // First creation loads cache and network; once onPause has marked the arguments with
        // oldInstance, and also when there are no arguments, only the cache is read, since a
        // successful network load has already rewritten it.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
            // A single-thread executor runs the submitted tasks one after another, so the loader
            // is shown before the loads and hidden only after the last one finishes.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });

            // The cache is read before the network request, so stored ports appear quickly and the
            // fresh response then replaces them through the same adapter.
            getOpenPortDetectionOffLineTask = new GetOpenPortDetectionOffLineTask();
            executorService.submit(getOpenPortDetectionOffLineTask);
            // Without a connection the screen shows only cached data; with one, the online task
            // queues behind the offline task.
            if (Utilities.haveInternet(thisActivity)) {
                getOpenPortDetectionTask = new GetOpenPortDetectionTask();
                executorService.submit(getOpenPortDetectionTask);
            }
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown only stops new submissions; the queued tasks still run to completion and
            // the thread then ends.
            executorService.shutdown();
        } else {

            // Same sequence as above minus the network request.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            getOpenPortDetectionOffLineTask = new GetOpenPortDetectionOffLineTask();
            executorService.submit(getOpenPortDetectionOffLineTask);
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executorService.shutdown();
        }

    }

    /**
     * get passed arguments
     */
    private void getArgs() {
        // Reads the arguments bundle into a local that is not used further.
        Bundle args = getArguments();
    }

    /**
     * Hides the host activity's bottom bar whenever this screen is in front.
     */
    @Override
    public void onResume() {
        ((HomeActivity) this.thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Marks the arguments and cancels pending loads; a cancel only helps if a task has not passed
     * its own check yet, because a request already sent is not interrupted.
     */
    @Override
    public void onPause() {
        // The marker lives in the arguments bundle, which the fragment keeps while on the back
        // stack, so the next onCreateView takes the cache-only branch.
        if (getArguments() != null) getArguments().putBoolean("oldInstance", true);

        if (getOpenPortDetectionTask != null) getOpenPortDetectionTask.setCancel(true);

        if (getOpenPortDetectionOffLineTask != null) getOpenPortDetectionOffLineTask.setCancel(true);

        super.onPause();
    }

    //Processing the open port detection json response
    private void processOpenPortDetectionJson(String json, boolean offline) {
        // Called from background threads by both load tasks; any parse error is only logged and
        // leaves the current view untouched.
        try {
            String status = "";
            // A fresh list per call keeps devices from an earlier response, such as the cached
            // one, from being appended to the newer one.
            listOfData = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            // A missing status leaves it as an empty string, which fails the ok test and produces
            // no view change.
            if (jsonObject.has("status")) status = jsonObject.getString("status");

            Utilities.logI("Delete Open Ports Detection : Loading delete Open Ports detection data status : " + status + "  isOffline : " + offline);

            // Status is compared ignoring case, so "OK" also passes; a response that is not ok or
            // has no data object changes nothing on screen.
            if (status.equalsIgnoreCase("ok") && jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // When data holds no devices array the list stays empty and the no-ports message
                // is shown below.
                if (dataObject.has("devices")) {
                    JSONArray deviceArray = dataObject.getJSONArray("devices");
                    Utilities.logD("Delete Open Ports Detection : Loading data updating on UI ");
                    for (int i = 0; i < deviceArray.length(); i++) {
                        JSONObject mainobjects = deviceArray.getJSONObject(i);
                        OpenPortNotificationBean data = new OpenPortNotificationBean();
                        // Gson maps each device JSON object to a bean by field names; the object
                        // built on the previous line is discarded.
                        data = new GsonBuilder().create().fromJson(mainobjects.toString(), OpenPortNotificationBean.class);
                        listOfData.add(data);
                    }
                }
                // The UI runnable gets its own shallow copy, so a later parse that replaces
                // listOfData does not change the list it shows or hands to the adapter.
                final ArrayList<OpenPortNotificationBean> finalListOfData = (ArrayList<OpenPortNotificationBean>) listOfData.clone();

                // Skips the UI update when the fragment is no longer attached, for example after
                // the user left while a request was running.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalListOfData.size() > 0) {
                                lblNoPorts.setVisibility(View.GONE);
                                lblOpenPortDeleteAll.setVisibility(View.VISIBLE);
                                rvOpenPorts.setVisibility(View.VISIBLE);
                                // The adapter and layout manager are created only on the first
                                // non-empty result; later results, such as the network data after
                                // the cache, swap the list in place.
                                if (delOpenPortDetectionAdapter == null) {
                                    delOpenPortDetectionAdapter = new DelOpenPortDetectionAdapter(thisActivity, finalListOfData, mHandler);
                                    linearLayoutManager = new LinearLayoutManager(thisActivity);
                                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                    rvOpenPorts.setLayoutManager(linearLayoutManager);
                                    rvOpenPorts.setAdapter(delOpenPortDetectionAdapter);
                                } else {
                                    delOpenPortDetectionAdapter.setNewList(finalListOfData);
                                    delOpenPortDetectionAdapter.notifyDataSetChanged();
                                }
                                rvOpenPorts.setHasFixedSize(true);

                            } else {
                                // INVISIBLE keeps the delete-all label's space in the layout,
                                // while GONE removes the list entirely.
                                lblOpenPortDeleteAll.setVisibility(View.INVISIBLE);
                                rvOpenPorts.setVisibility(View.GONE);
                                lblNoPorts.setVisibility(View.VISIBLE);
                                lblNoPorts.setText(thisActivity.getResources().getString(R.string.no_ports_found));
                            }

                        }
                    });

                }

            }
        } catch (Exception e) {
            // Covers malformed JSON, a non-object data value and Gson mapping failures.
            Utilities.logErrors("Delete Open Ports Detection : get catch : " + e.getLocalizedMessage());
        }
    }

    /**
     * Action for the No button of the delete-all confirm dialog; its body is empty, so declining
     * runs no work here.
     */
    public Runnable cancelProc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Action for the Yes button of the confirm dialog; the runnable it returns queues the delete
     * request behind a loader on its own executor.
     */
    public Runnable deleteAllProc() {
        return new Runnable() {
            @Override
            public void run() {

                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // Without a connection the runnable returns without doing anything.
                if (Utilities.haveInternet(thisActivity)) {
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                        }
                    });

                    // The loader stays visible until this task has finished, because endLoading is
                    // queued after it on the same thread.
                    executorService.submit(new DeleteAllOpenPortsTask());

                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executorService.shutdown();
                }

            }
        };
    }

    //Onclick listener for the back arrow and the delete all open ports button
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the view id; both listeners are separate instances of this class, so
            // the id is the only thing that tells them apart.
            int id = v.getId();
            switch (id) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblOpenPortDeleteAll:
                    // Shows a yes/no confirmation; the delete runs only through deleteAllProc when
                    // the user confirms.
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.sw_delete_all), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), deleteAllProc(), cancelProc());
                    break;

                default:
                    break;
            }
        }
    }

    /*************** TASK - get OpenPortDetection from API call (ONLINE) *******************/

    class GetOpenPortDetectionTask implements Runnable {

        /**
         * Holds the raw response body after the request.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        /**
         * Raised by onPause through setCancel and checked once, right before the request is sent.
         */
        boolean cancelTask = false;

        private void setCancel(boolean bool) {
            this.cancelTask = bool;
        }

        @Override
        public void run() {

            String apiUrl, url;
            try {

                Utilities.logI("Delete Open Ports Detection api calling to get a list ports ");

                // The URL built here is also the unique_id key of the cache row, so it must match
                // exactly the key built by the offline task and UpdateOpenPortsDataTask.
                apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.open_port_list);

                url = apiUrl + api_command +  "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> formDataList = new ArrayList<>();

                // pass header
                ArrayList<FormDataModel> headerData = new ArrayList<>();
                // Requests are authorised with the stored token, and the device id is also sent as
                // a header.
                headerData.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerData.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper http = new OkHttpHelper(thisActivity);
                // All three timeouts are set to 15 in OkHttpHelper's units; a timeout surfaces as
                // an exception and ends in the requestTimedOut alert below.
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);

                http.setApiUrl(url);
                http.setHeaders(headerData);
                http.setParameters(formDataList);
                http.setMediaType(MultipartBody.FORM);
                http.setMethod("get");

                // When cancelled, the task returns here without making the request.
                if (cancelTask) {
                    return;
                }
                // Runs synchronously on the executor thread and returns the response body as a
                // string.
                strResponse = http.execute();

                // Parsed before processing so that a non-JSON body throws here and reaches the
                // catch, which shows the timed-out alert.
                JSONObject jobj = new JSONObject(strResponse);

                // process Json and create list
                processOpenPortDetectionJson(strResponse, false);


                // The status is read again here only to decide caching and user messages; the list
                // itself has already been handled above.
                if (jobj.has("status")) {
                    status = jobj.getString("status");

                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }

                    Utilities.logI("Delete Open Ports Detection API response status : " + status);
                    Utilities.logI("Delete Open Ports Detection API response message : " + message);

                    // Only an exact lowercase "ok" is cached, whereas the display above accepts
                    // any case.
                    if (status.equals("ok")) {
                        // insert into sqlite
                        ContentValues cv = new ContentValues();
                        // The full response is stored under its request URL, so the offline task
                        // can replay it as if it came from the server.
                        cv.put("unique_id", url);
                        cv.put("data", strResponse);
                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {
                            // Each getWritableDatabase call goes to the same helper; the
                            // transaction is committed only if setTransactionSuccessful runs
                            // before endTransaction.
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // CONFLICT_REPLACE drops any row that clashes on a unique
                                // constraint and inserts this one, so repeated loads overwrite
                                // rather than fail.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A status other than ok shows the server message, first passed through
                        // checkForTokenInvalidMsg.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                } else {

                    // A response without a status field shows a generic failure toast instead of
                    // an alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.delete_opd_update_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the request or parsing, not only a timeout, lands here and
                // shows the timed-out alert.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });

            }

        }
    }

    /*************** TASK - get GetOpenPortDetection From Sqlite DB (OFFLINE) *******************/

    class GetOpenPortDetectionOffLineTask implements Runnable {

        /**
         * Holds the cached JSON read from the first matching row.
         */
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean bool) {
            this.cancelTask = bool;
        }

        @Override
        public void run() {

            String apiUrl, url;
            try {

                Utilities.logI("Delete Open Ports Detection : Loading list of ports data offline");

                apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                url = apiUrl + thisActivity.getResources().getString(R.string.open_port_list) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The read runs inside a transaction, and the cursor is kept and used after the
                // transaction has ended.
                dbConnect.getWritableDatabase().beginTransaction();  // begin sqlite transaction
                Cursor cursor;
                try {

                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});

                    // Returning here ends the transaction (in the finally) without marking it
                    // successful, so nothing is committed. It only wrapped a read.
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }

                    // Marking the transaction successful commits nothing, since only a query ran
                    // inside it.
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // With no cached row nothing is processed, so the screen stays as inflated until
                // the network result arrives.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    // Only the first row is read; the data column holds the raw API response saved
                    // by the online task or rewritten by UpdateOpenPortsDataTask.
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    // process Json and create list
                    processOpenPortDetectionJson(strResponse, true);

                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Delete all open ports through the API and update the offline cache
     */
    class DeleteAllOpenPortsTask implements Runnable {

        /**
         * Holds the raw response of the delete request.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        boolean cancelTask = false;
        /**
         * This class never adds to the list, so request_ids is sent as an empty JSON array, "[]",
         * next to operation "all".
         */
        ArrayList<String> requestIds = new ArrayList<>();


        @Override
        public void run() {

            String apiUrl, url;
            try {

                Utilities.logI("Delete all Open Ports Detection api calling to get a list ports ");

                apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The delete endpoint name is a literal here, unlike the list endpoint, which
                // comes from resources.
                api_command = "security-details-delete-all";

                url = apiUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // org.json turns the list into a JSON array value passed as one form field.
                JSONArray jsonArray = new JSONArray(requestIds);

                ArrayList<FormDataModel> formDataList = new ArrayList<>();
                // pass body parameters

                formDataList.add(new FormDataModel("category", "open-ports"));
                formDataList.add(new FormDataModel("operation", "all"));
                // The category and operation fields together tell the endpoint to act on every
                // open-port entry for this device.
                formDataList.add(new FormDataModel("request_ids", jsonArray));

                // pass header
                ArrayList<FormDataModel> headerData = new ArrayList<>();
                headerData.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerData.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper http = new OkHttpHelper(thisActivity);
                http.setConnectionTimeout(15);
                http.setWriteTimeout(15);
                http.setReadTimeout(15);

                http.setApiUrl(url);
                http.setHeaders(headerData);
                http.setParameters(formDataList);
                http.setMediaType(MultipartBody.FORM);
                // Sent as an HTTP DELETE carrying the multipart form fields built above.
                http.setMethod("delete");
                strResponse = http.execute();

                // A non-JSON body throws here and ends in the timed-out alert.
                JSONObject jobj = new JSONObject(strResponse);

                if (jobj.has("status")) {
                    status = jobj.getString("status");

                    if (jobj.has("message")) {
                        message = jobj.getString("message");
                    }

                    Utilities.logI("Delete all Open Ports Detection API response status : " + status);

                    // This check ignores case, unlike the ok check in the online load task.
                    if (status.equalsIgnoreCase("ok")) {

                        // The cache updates run in this order on a new single-thread executor and
                        // are not awaited; the success dialog appears while they may still be
                        // running.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new UpdateOpenPortsDataTask());
                        executorService.submit(new UpdateSecurityWarningDateBase());
                        executorService.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                        executorService.shutdown();

                        // Dialog building must happen on the UI thread, since this task runs on an
                        // executor thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // finally go back if successfully deleted
                                Dialog dialog = Utilities.getDialog(thisActivity);
                                ((TextView) dialog.findViewById(R.id.lblHeader)).setText(thisActivity.getResources().getString(R.string.opd_delete_all_after_success));
                                ((TextView) dialog.findViewById(R.id.lblOK)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Leaving only after the user confirms; a later reopening
                                        // reads the rewritten cache, in which the device list is
                                        // empty.
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                dialog.show();
                            }
                        });

                    } else {
                        // Shows the server message for a status other than ok; the cache is left
                        // unchanged in this case.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                } else {

                    // A response without a status field shows the delete-all failure toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.open_port_delete_all_failed));
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here, including a network error or malformed JSON, shows the
                // timed-out alert.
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
     * Remove the cached open port devices from the sqlite database
     */
    class UpdateOpenPortsDataTask implements Runnable {
        /**
         * Holds the cached list response read from the database.
         */
        String strResponse = "";

        /**
         * JSONArray.remove exists only from API level 19, and the lint suppression covers that
         * call.
         */
        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {

                Utilities.logI("Delete all Open Ports Notification remove/delete the data in offline");

                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                apiUrl += thisActivity.getResources().getString(R.string.open_port_list) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The key is built the same way as in the load tasks, so this rewrites the exact
                // row they read.
                dbConnect.getWritableDatabase().beginTransaction();  // begin sqlite transaction
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{apiUrl});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // With no cached row there is nothing to empty; the next online load will store
                // the server's current list instead.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    try {

                        // Parses the cached copy of a full list response so only its devices array
                        // changes and the rest is written back as it was.
                        JSONObject jsonobj = new JSONObject(strResponse);

                        if (jsonobj.has("status")) {
                            String status = jsonobj.getString("status");
                            // Only a cached response whose status is exactly "ok" is rewritten.
                            if (status.equals("ok")) {

                                try {
                                    if (jsonobj.has("data")) {
                                        // getJSONArray throws when devices is missing, and the
                                        // inner catch then skips the write.
                                        JSONObject dataObj = jsonobj.getJSONObject("data");

                                        // devices array
                                        JSONArray devicesArray = dataObj.getJSONArray("devices");
                                        Utilities.logE("All Open Port Notification removed/deleted ");

                                        // remove from the end so no element is skipped
                                        for (int i = devicesArray.length() - 1; i >= 0; --i) {
                                            devicesArray.remove(i);
                                        }


                                        // update in sqlite
                                        ContentValues cv = new ContentValues();
                                        // Same unique_id as the original row, so the replace
                                        // overwrites it rather than adding a second entry.
                                        cv.put("unique_id", apiUrl);
                                        // The JSONObject string now carries an empty devices
                                        // array; when replayed, processOpenPortDetectionJson shows
                                        // the no-ports message.
                                        cv.put("data", "" + jsonobj);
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
                    // Logged at error level, though a missing cache row only means no list was
                    // cached for this device.
                    Utilities.logE("Delete all Open Ports Notification database cursor count not greater then zero");
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reset the open ports count in the cached network security state
     */
    class UpdateSecurityWarningDateBase implements Runnable {

        /**
         * Holds the cached security-state response read from the database.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        @Override
        public void run() {
            try {

                Utilities.logI("Delete Open Port Notification remove/delete the data in offline");

                // The key is the network-security-state request URL for this device, whose cached
                // response this task edits.
                String apiUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                apiUrl += thisActivity.getResources().getString(R.string.network_security_state) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The transaction only wraps the read; the update below opens its own transaction.
                dbConnect.getWritableDatabase().beginTransaction();  // begin sqlite transaction
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{apiUrl});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    try {

                        JSONObject jsonobj = new JSONObject(strResponse);

                        // A cached response without a status is left alone, and the cursor is
                        // closed before returning.
                        if (!jsonobj.has("status")) {
                            cursor.close();
                            return;
                        }

                        // Exact lowercase "ok" is required, matching the check in
                        // UpdateOpenPortsDataTask.
                        boolean getDataSatus = jsonobj.getString("status").equals("ok");

                        try {

                            // Without a data object nothing is written, so the cached count stays
                            // as it was.
                            if (getDataSatus && jsonobj.has("data")) {
                                JSONObject dataObj = jsonobj.getJSONObject("data");

                                // put overwrites an existing open_ports value, or adds the key if
                                // absent, so readers of this cache see zero open ports after the
                                // delete.
                                dataObj.put("open_ports", 0);

                                // update in sqlite
                                ContentValues cv = new ContentValues();
                                cv.put("unique_id", apiUrl);
                                // Written back under the same unique_id with a new insert_time,
                                // replacing the old row through CONFLICT_REPLACE.
                                cv.put("data", "" + jsonobj);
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
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Utilities.logE("Delete Open Ports Notification database cursor count not greater then zero");
                }
                // Closed on every path that gets here, including the no-row and inner-exception
                // paths.
                cursor.close();

            } catch (Exception e) {
                // The log text says timeout, but any exception from resources, preferences or the
                // database ends up here.
                Utilities.logI("Delete Open Port Notification remove/delete the data in offline timeout : " + e.getLocalizedMessage());
                e.printStackTrace();

            }
        }
    }

}
