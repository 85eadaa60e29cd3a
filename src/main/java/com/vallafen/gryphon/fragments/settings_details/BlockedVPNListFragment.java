/*
 * Shows the device's blocked VPN IP addresses and lets the user delete one or all of them. Data
 * flows from a cached JSON response in tbl_OfflineCache through processBlockedVPNListJson, which
 * builds HistoryBean rows and hands them to showBlockedVPNsList on the UI thread. On open, the
 * cache is read once right away, and again after GetBlockedVPNListTask has run. Deletions go from
 * a confirm dialog through aprocVPNCleanUp to VPNCleanUpTask, which sends a PUT request. On
 * success it either empties the cache and leaves the screen, or repeats the fetch-and-read
 * sequence. Background tasks share the list fields, so parsing is synchronized on the fragment.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.settings.BlockedVPNListAdapter;
import com.vallafen.gryphon.datamodels.users.HistoryBean;
import com.vallafen.gryphon.tasks.GetBlockedVPNListTask;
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
import org.json.JSONObject;

public class BlockedVPNListFragment extends Fragment {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    Unbinder unbinder;
    View rootView;
    Resources res;
    CustomGridLayoutManager deviceLayoutManager;
    BlockedVPNListAdapter blockedVPNsAdapter;
    /**
     * lstHistoryBeen is replaced by a freshly built list on each successful parse; lstHistoryList
     * holds only the IP strings and is cleared and refilled on every parse.
     */
    ArrayList<HistoryBean> lstHistoryBeen = new ArrayList<>();
    ArrayList<String> lstHistoryList = new ArrayList<>();

    /**
     * Set from the most recently clicked row. str_url becomes the delete scope for that row.
     */
    String str_url = "", str_action = "";

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblIPClearAll)
    TextView lblIPClearAll;
    @BindView(R.id.imgIPClearAll)
    TextView imgIPClearAll;
    @BindView(R.id.lblNoURLs)
    TextView lblNoURLs;
    @BindView(R.id.rvURLs)
    RecyclerView rvURLs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = new DatabaseConnection(thisActivity);
        // The inflated view is kept and reused if onCreateView runs again, but the database
        // connection is created anew on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_blocked_vpn_list, container, false);
        }

        unbinder = ButterKnife.bind(this, rootView);

        // set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires the click and back-key handlers, then starts the cache read and the refresh on
     * background threads.
     */
    void init(View rootView) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblIPClearAll.setOnClickListener(new OnClick());
        imgIPClearAll.setOnClickListener(new OnClick());
        // Both clear-all controls stay hidden until showBlockedVPNsList receives a non-empty list.
        imgIPClearAll.setVisibility(View.GONE);
        lblIPClearAll.setVisibility(View.GONE);

        // The root view must be focusable in touch mode and focused, or its OnKeyListener never
        // receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is acted on, so one press pops the screen once instead of also
                // firing on key-up; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button press here
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // This executor parses the cached copy at once with isOffline true, so a bad or empty
        // cache is logged without an alert.
        ExecutorService loadLists = Executors.newSingleThreadExecutor();
        loadLists.submit(new GetBlockedVPNListOfflineTask(true));
        loadLists.shutdown();

        // A single-thread executor runs its tasks in submission order, so the second cache read
        // starts only after GetBlockedVPNListTask.run returns. It runs concurrently with the
        // executor above, which is why parsing is synchronized.
        ExecutorService processLists = Executors.newSingleThreadExecutor();
        processLists.submit(new GetBlockedVPNListTask(
                thisActivity, dbConnect, ""
        ));
        processLists.submit(new GetBlockedVPNListOfflineTask(false));
        // shutdown lets the queued tasks finish but accepts no new ones.
        processLists.shutdown();
    }

    /**
     * Builds the dialog's "yes" action; scope is either "all" or a single IP. The connectivity
     * check happens when the action runs, not when it is built.
     */
    public Runnable aprocVPNCleanUp(String scope) {

        Runnable rLogout = new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternetOnlyCheck(thisActivity)) {

                    // One thread runs the three steps in order: the spinner starts, the request
                    // completes, then the spinner ends, so the spinner covers the whole request.
                    ExecutorService startLoadings = Executors.newSingleThreadExecutor();
                    startLoadings.submit(new Runnable() {
                        @Override
                        public void run() {
                            // scope must be non-null; "all" picks the delete-all message and
                            // anything else picks the single-IP message.
                            if (scope.equals("all"))
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_all_vpn_ips));
                            else
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_vpn_ip));
                        }
                    });
                    startLoadings.submit(new VPNCleanUpTask(scope));
                    startLoadings.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    startLoadings.shutdown();

                } else {
                    // Without a connection only an alert is shown and no request is sent.
                    Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                }
            }
        };

        return rLogout;
    }

    /**
     * Returns an action that does nothing; it is passed as the dialog's "no" action.
     */
    public Runnable bproc() {

        Runnable rLogout = new Runnable() {
            @Override
            public void run() {

            }
        };

        return rLogout;
    }

    /**
     * One listener class serves all three clickable views and dispatches on the view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The hardware back key also ends up here through performClick.
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblIPClearAll:
                case R.id.imgIPClearAll:
                    // The clear-all label and icon both open the same confirmation, with scope
                    // "all".
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_are_you_sure_you_want_to_delete_all_vpn_ips),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            aprocVPNCleanUp("all"), bproc());
                    break;
            }
        }
    }

    /**
     * Reads the cached blocked-VPN response for this device and parses it. isOffline only decides
     * whether a parse failure shows an alert.
     */
    class GetBlockedVPNListOfflineTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;
        boolean isOffline = false;

        public GetBlockedVPNListOfflineTask(boolean isOffline) {
            this.isOffline = isOffline;
        }

        private void setCancel(boolean value) {
            cancelTask = value;
        }

        @Override
        public void run() {
            try {
                // The cache key is the server URL, the list endpoint and the device ID
                // concatenated with no separator; VPNCleanUpTask builds the same key when it
                // empties the cache.
                String UNIQUE_ID = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.get_blocked_vpn_list) +
                        ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cur;
                try {

                    cur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{UNIQUE_ID});

                    // When cancelTask is true, the cursor is closed and the method returns before
                    // anything is parsed.
                    if (cancelTask) {
                        cur.close();
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is parsed; no matching row leaves the current list
                // unchanged.
                if (cur.getCount() > 0) {
                    cur.moveToNext();
                    // After a clear-all, data is an empty string, so the JSON parse throws inside
                    // processBlockedVPNListJson. That shows an alert only when isOffline is false.
                    strResponse = cur.getString(cur.getColumnIndex("data"));
                    processBlockedVPNListJson(strResponse, isOffline);
                }
                cur.close();
                // offline data process done
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("BlockedVPNListFragment GetWhiteListURLOfflineListTask : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Expects {"status":"ok","data":{"vpn_ip_addresses":[{"vpn_ip":..,"blocked_timestamp":int}]}}.
     * With no "status" key nothing happens; with a non-"ok" status, the message is shown as an
     * alert.
     */
    synchronized void processBlockedVPNListJson(String respAllLogins, boolean isOffline) {
        try {
            JSONObject objData = new JSONObject(respAllLogins);
            if (objData.has("status")) {
                String status = objData.getString("status");
                String message = objData.has("message") ? objData.getString("message") : "";

                if (status.equals("ok")) {
                    lstHistoryList.clear();
                    JSONObject blcvpn_obj = objData.getJSONObject("data");
                    JSONArray vpnips = blcvpn_obj.getJSONArray("vpn_ip_addresses");

                    // The rows are built in a new list and then swapped into the field, so the
                    // list the adapter already holds is not mutated off the UI thread.
                    ArrayList<HistoryBean> arrayList = new ArrayList<HistoryBean>();
                    for (int i = 0; i < vpnips.length(); i++) {
                        JSONObject obj = vpnips.getJSONObject(i);
                        HistoryBean blockedVpnBean = new HistoryBean();
                        blockedVpnBean.url = obj.getString("vpn_ip");
                        // The timestamp is read as an int and passed to Utilities.getConvertedDate
                        // as its decimal string.
                        blockedVpnBean.log_time = Utilities.getConvertedDate(obj.getInt("blocked_timestamp") + "");

                        arrayList.add(blockedVpnBean);
                        lstHistoryList.add(obj.getString("vpn_ip"));
                    }

                    this.lstHistoryBeen = arrayList;

                    // The runnable reads lstHistoryBeen when it runs, so it shows whichever parse
                    // finished most recently.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBlockedVPNsList(lstHistoryBeen);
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

            }
        } catch (Exception e) {

            Utilities.logErrors("BlockedVPNListFragment processWhiteURLsListJson isOffline  :  " + isOffline + " : " + e.getLocalizedMessage());

            // A failed cache parse is silent. A failure after the refresh is reported as a
            // timed-out request.
            if (!isOffline) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    BlockedVPNListAdapter.OnItemClickListener onItemClickListener = new BlockedVPNListAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, String item, String action, HistoryBean hbObject) {

            Utilities.logD("Blocked VPN IP clicked " + item + "  " + action);

            str_url = item.split("\n")[0];
            str_action = action;

            new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.alert_are_you_sure_you_want_to_delete_url) + str_url + " ?",
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocVPNCleanUp(str_url), bproc());

        }
    };

    /**
     * Must run on the UI thread. The adapter and layout manager are created on the first non-empty
     * list only; later lists are swapped into the same adapter.
     */
    void showBlockedVPNsList(ArrayList<HistoryBean> arr_history) {
        Utilities.logE("BlockedVPNList size: " + arr_history.size());

        if (arr_history.size() > 0) {
            // Discards cached row views so that none from the previous list are reused during the
            // refresh.
            rvURLs.getRecycledViewPool().clear();

            rvURLs.setVisibility(View.VISIBLE);
            lblNoURLs.setVisibility(View.GONE);

            if (blockedVPNsAdapter == null) {
                blockedVPNsAdapter = new BlockedVPNListAdapter(thisActivity, arr_history);
                blockedVPNsAdapter.setOnItemClickListener(onItemClickListener);
                deviceLayoutManager = new CustomGridLayoutManager(thisActivity);
                deviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvURLs.setLayoutManager(deviceLayoutManager);
                rvURLs.setAdapter(blockedVPNsAdapter);
            } else {
                blockedVPNsAdapter.setNewList(arr_history);
                blockedVPNsAdapter.notifyDataSetChanged();
            }

            rvURLs.setHasFixedSize(true);
            imgIPClearAll.setVisibility(View.VISIBLE);
            lblIPClearAll.setVisibility(View.VISIBLE);
        } else {
            rvURLs.setVisibility(View.GONE);
            lblNoURLs.setVisibility(View.VISIBLE);
            imgIPClearAll.setVisibility(View.GONE);
            lblIPClearAll.setVisibility(View.GONE);
        }

    }

    /**
     * A LinearLayoutManager whose flag gates only horizontal scrolling; vertical scrolling keeps
     * the default behaviour.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is logged and that layout pass is
            // dropped, instead of crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("BlockedVPNListFragment CustomGridLayoutManager for HistoryList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Sends a PUT request with form field "scope" plus token and device-ID headers, then updates
     * the UI and cache from the JSON reply. The connect, write and read timeouts are each set to
     * 30.
     */
    class VPNCleanUpTask implements Runnable {
        String strResponse = "";
        String status = "", message = "", token = "", device_id = "", mobile_device_token = "";
        String scope = "";

        public VPNCleanUpTask(String scope) {
            this.scope = scope;
        }

        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.vpn_clean_up_request) +
                        ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> data_parameters = new ArrayList<>();
                data_parameters.add(new FormDataModel("scope", scope));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(api_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(data_parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                // execute returns the response body as a string, which is then parsed as JSON;
                // this blocks the executor thread it runs on.
                strResponse = okHttpHelper.execute();

                JSONObject objLogin = new JSONObject(strResponse);
                if (objLogin.has("status")) {
                    status = objLogin.getString("status");

                    if (objLogin.has("message"))
                        message = objLogin.getString("message");

                    // On "ok", the server's message is toasted. Clear-all then empties the cache,
                    // while a single deletion reloads the list.
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);

                                // Refresh list and refresh offline cache
                                if (scope.equals("all")) {
                                    // Empty list
                                    String UNIQUE_ID = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                                            thisActivity.getResources().getString(R.string.get_blocked_vpn_list) +
                                            ApplicationPreferences.getDeviceID(thisActivity);
                                    // Writing an empty data string under the list's cache key
                                    // makes later cache reads produce no rows; CONFLICT_REPLACE
                                    // replaces any conflicting row.
                                    ContentValues cv = new ContentValues();
                                    cv.put("unique_id", UNIQUE_ID);
                                    cv.put("data", "");
                                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        try {
                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        } finally {
                                            dbConnect.getWritableDatabase().endTransaction();
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    // Leaves the screen after clear-all, so the emptied cache is
                                    // what is read the next time it opens.
                                    frmBackArrow.performClick();
                                } else {

                                    // Same fetch-then-read order as in init, wrapped in a loading
                                    // spinner that starts before the fetch and ends after the
                                    // cache is re-read.
                                    ExecutorService execMoreTasks = Executors.newSingleThreadExecutor();
                                    execMoreTasks.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                                        }
                                    });
                                    execMoreTasks.submit(new GetBlockedVPNListTask(
                                            thisActivity, dbConnect, ""
                                    ));
                                    execMoreTasks.submit(new GetBlockedVPNListOfflineTask(false));
                                    execMoreTasks.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    });
                                    execMoreTasks.shutdown();
                                }

                            }
                        });
                    } else {
                        // A non-"ok" status shows the server message as an alert, passed through
                        // checkForTokenInvalidMsg.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A reply without "status" only shows a toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure, whether in the network call or in JSON parsing, is reported to the
                // user as a timed-out request.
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
}
