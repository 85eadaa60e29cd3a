/*
 * Shows the device's weak-password detections in a list and lets the user delete them all. On
 * first creation the fragment runs four steps on one single-thread executor, and so in order:
 * start a loading indicator, read the cached list response from tbl_OfflineCache, fetch the list
 * from the server when online, then end the indicator. Both loads feed
 * processWeakPswDetectionJson, which parses the devices array and rebinds the RecyclerView on the
 * UI thread. The cache row is keyed by the full list URL, which every task rebuilds from the same
 * string resource and device ID. Delete-all sends a DELETE request and, on success, rewrites two
 * cached responses so they report no weak passwords, then runs NotificationListDbInsertTask.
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
import com.vallafen.gryphon.adapters.networkhealth.DelWeakPasswordDetectionAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.WeakPswDetectionNotificationBean;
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
 * Fragment whose fields are shared between the UI thread and worker tasks: the tasks read
 * thisActivity, dbConnect and listOfData on executor threads and hand every view change back
 * through runOnUiThread.
 */
public class WeakPswDetectionListFragment extends Fragment
{
    /**
     * Kept across view recreations: when the fragment comes back from the back stack, onCreateView
     * reuses this view instead of inflating a new one.
     */
    View rootView;
    Activity thisActivity;
    /**
     * Every cache read and write below goes through this connection, taken from the hosting
     * activity.
     */
    DatabaseConnection dbConnect;
    Resources res;
    Unbinder unbinder;
    /**
     * Held so onPause can set their cancel flags; init replaces both each time it runs.
     */
    private GetWeakPswDetectionsTask getWeakPswDetectionsTask;
    private GetWeakPswDetectionsOfflineTask getWeakPswDetectionsOfflineTask;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Created on the first non-empty result and then reused through setNewList, so later loads
     * only swap its list.
     */
    private DelWeakPasswordDetectionAdapter delWeakPasswordDetectionAdapter;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.rvWeakPswPorts)
    RecyclerView rvWeakPswPorts;
    @BindView(R.id.lblWeakPswLoading)
    TextView lblWeakPswLoading;
    @BindView(R.id.lblWeakPswDeleteAll)
    TextView lblWeakPswDeleteAll;
    @BindView(R.id.lblNoPorts)
    TextView lblNoPorts;



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
            thisActivity = getActivity();
            res = thisActivity.getResources();
            // The cast requires the host to be HomeActivity; any other activity throws
            // ClassCastException here.
            dbConnect = ((HomeActivity)thisActivity).dbConnect;

        // A retained view is returned as is, so the RecyclerView keeps its last list until the
        // cache reload replaces it.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_delete_weak_psw_detection,container,false);
        }
        // Binding runs on every call, even with a reused view, so the @BindView fields point at
        // the current rootView.
        unbinder = ButterKnife.bind(this,rootView);

        // Status and navigation bar colours are applied only on API 23 and above; older devices
        // keep the activity's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        // init starts the background loads, so the views must be bound before it runs.
        init(rootView);
        return rootView;
    }

    private void init(View view)
    {
        getArgs();

        // Both views share one listener class that switches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblWeakPswDeleteAll.setOnClickListener(new OnClick());

        // The root view must be focusable and focused to receive key events; without this the back
        // key would not reach the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is consumed and turned into a back-arrow click, which
                // pops this fragment; key-up and other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // First display: the arguments exist and onPause has not yet marked them with oldInstance.
        // This path shows the cached list and then refreshes it from the server when a connection
        // exists. If the arguments are null, or the fragment is returning after a pause, only the
        // cache is reloaded.
        if(getArguments()!=null && !getArguments().containsKey("oldInstance"))
        {
            // A single-thread executor runs submitted tasks strictly in order, so the indicator
            // starts before the cache read, the network fetch follows the cache read, and
            // endLoading runs only after both have finished.
            ExecutorService threadExecutor1 = Executors.newSingleThreadExecutor();
            threadExecutor1.submit(new Runnable() {
                @Override
                public void run() {
                   MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.loading));
                }
            });

            getWeakPswDetectionsOfflineTask = new GetWeakPswDetectionsOfflineTask();
            threadExecutor1.submit(getWeakPswDetectionsOfflineTask);

            // Checked once here; without a connection the fetch is not queued at all, and whatever
            // the cache load showed stays on screen.
            if(Utilities.haveInternet(thisActivity)){
                getWeakPswDetectionsTask = new GetWeakPswDetectionsTask();
                threadExecutor1.submit(getWeakPswDetectionsTask);
            }

            threadExecutor1.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            // shutdown lets the queued tasks finish and only refuses new ones, so the thread ends
            // after the last task.
            threadExecutor1.shutdown();
        }
        else
        {
            // Same ordering as above, minus the network fetch.
            ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
            threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                   MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.loading));
                }
            });
            getWeakPswDetectionsOfflineTask = new GetWeakPswDetectionsOfflineTask();
            threadExecutor.submit(getWeakPswDetectionsOfflineTask);

            threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            threadExecutor.shutdown();
        }

    }

    private void getArgs()
    {
        getArguments();
    }

    /**
     * Hides the activity's bottom bar while this screen is visible, including on returns from the
     * back stack.
     */
    @Override
    public void onResume()
    {
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Marks the arguments so the next init, after the fragment comes back, takes the
        // cache-only path instead of fetching again.
        if(getArguments()!=null){
            getArguments().putBoolean("oldInstance", true);
        }

        // Cancelling only sets a flag that each task checks at one point; a request or query
        // already under way still completes.
        if(getWeakPswDetectionsTask!=null){
            getWeakPswDetectionsTask.setCancel(true);
        }
        if(getWeakPswDetectionsOfflineTask!=null){
            getWeakPswDetectionsOfflineTask.setCancel(true);
        }
        super.onPause();
    }



    /**
     * Sends the delete-all request and, on an ok status, updates the local caches and shows a
     * success dialog. It runs on a worker thread, so each UI step is posted with runOnUiThread.
     */
    class DeleteAllWeakPswTask  implements Runnable
    {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        boolean cancelTask = false;
        /**
         * Nothing is added to this list here, so request_ids is sent as an empty JSON array
         * alongside operation set to all.
         */
        ArrayList<String> requestIds = new ArrayList<>();

        @Override
        public void run()
        {
            try
            {
                Utilities.logI("Delete all Weak Password Detection api calling to get a list ports ");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "security-details-delete-all";
                // The endpoint name is fixed here rather than read from resources; the device ID
                // becomes the last path segment, as in base URL + security-details-delete-all/ +
                // device ID.
                String url = api_url+api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity);


                JSONArray jArray = new JSONArray(requestIds);

                ArrayList<FormDataModel> params = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();
                params.add(new FormDataModel("category","weak-password"));
                params.add(new FormDataModel("operation","all"));
                params.add(new FormDataModel("request_ids",jArray));

                // The stored token and device ID are sent as headers on both requests in this
                // fragment.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are all passed as 15.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                helper.setParameters(params);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("delete");

                // A failed request or a body that is not JSON throws and lands in the outer catch,
                // which shows the request-timed-out alert.
                strResponse = helper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if(jsonObject.has("status"))
                {
                    status =jsonObject.getString("status");
                    if(jsonObject.has("message")){
                        message = jsonObject.getString("message");
                    }
                    Utilities.logI("Delete all Weak Password Detection API response status : "+status);
                    // Case-insensitive here, so OK and ok both count as success.
                    if(status.equalsIgnoreCase("ok"))
                    {
                        // A fresh single-thread executor runs the three updates one after another:
                        // empty the list cache, zero the security-state count, then the
                        // notification task. It is separate from the caller's executor, so the
                        // caller's endLoading can run before these updates finish.
                        ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
                        threadExecutor.submit(new UpdateWeakPswDataTask());
                        threadExecutor.submit(new UpdateSecurityWarningDateBase());
                        threadExecutor.submit(new NotificationListDbInsertTask(thisActivity,dbConnect));
                        threadExecutor.shutdown();


                        // The success dialog's OK button dismisses the dialog and also pops this
                        // fragment off the back stack.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                TextView lblHeader = (TextView)dialog.findViewById(R.id.lblHeader);
                                lblHeader.setText(thisActivity.getResources().getString(R.string.wpd_delete_all_after_success));
                                TextView lblOK = (TextView)dialog.findViewById(R.id.lblOK);
                                lblOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                    else
                    {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any status other than ok shows the server's message after
                                // passing it through checkForTokenInvalidMsg.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }
                else
                {
                    // A response without a status field shows the delete-all-failed toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Utilities.showToast(thisActivity,thisActivity.getResources().getString(R.string.wsd_delete_all_failed));
                        }
                    });
                }

            }catch (Exception e)
            {
                e.printStackTrace();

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
     * Empties the devices array in the cached list response, so a later offline load shows no weak
     * passwords. It changes only the cache, and does nothing if the row is missing or its status
     * is not exactly ok.
     */
    class UpdateWeakPswDataTask implements Runnable
    {
        String strResponse = "";
        @SuppressLint("NewApi")
        @Override
        public void run()
        {
            try
            {
                Utilities.logI("Delete all weak password Notification remove/delete the data in offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.weak_password_detection_list);
                // Same key the list tasks use, so this finds the row that GetWeakPswDetectionsTask
                // stored.
                String url = api_url+api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity);


                // The query runs inside a transaction on the writable database, and the cursor is
                // read after that transaction has ended.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {

                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                            new String[]{url});

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }


                // Only the first matching row is read; with no row, nothing is written.
                if (c.getCount() > 0)
                {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));

                    try
                    {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        if (jsonObject.has("status"))
                        {
                            String status = jsonObject.getString("status");
                            // Case-sensitive compare: a cached status of OK leaves the row
                            // untouched.
                            if (status.equals("ok"))
                            {
                                try
                                {
                                    if(jsonObject.has("data"))
                                    {
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        JSONArray devices = dataObject.getJSONArray("devices");
                                        Utilities.logE("All weak password Notification removed/deleted ");

                                        // remove from the end so no entry is skipped
                                        for (int i = devices.length() - 1; i >= 0; i--)
                                        {
                                            // With three entries, the loop removes indices 2, 1
                                            // and 0 and leaves an empty array; the rest of the
                                            // response, status included, is kept.
                                            devices.remove(i);
                                        }

                                        ContentValues values3 = new ContentValues();
                                        values3.put("unique_id", url);
                                        // Concatenating with an empty string serialises the edited
                                        // JSONObject, now with an empty devices array.
                                        values3.put("data", "" + jsonObject);
                                        values3.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                        try
                                        {
                                            dbConnect.getWritableDatabase().beginTransaction();
                                            try {
                                                // With CONFLICT_REPLACE, SQLite deletes any row that
                                                // would break a unique constraint and inserts this
                                                // one in its place.
                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values3, SQLiteDatabase.CONFLICT_REPLACE);
                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getWritableDatabase().endTransaction();
                                            }

                                        }catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (JSONException je)
                    {
                        je.printStackTrace();
                    }
                }
                else
                {
                    Utilities.logE("Delete all weak password Notification database cursor count not greater then zero");
                }
                c.close();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the cached network security state response so its weak_password count reads 0,
     * matching the emptied list. Like UpdateWeakPswDataTask, it touches only the cache and skips a
     * missing row or a non-ok status.
     */
    class UpdateSecurityWarningDateBase implements Runnable
    {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        @Override
        public void run()
        {
            try
            {
                Utilities.logI("Delete Open Port Notification remove/delete the data in offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String security_command = thisActivity.getResources().getString(R.string.network_security_state);
                // Keyed by the network_security_state URL for this device, which is a different
                // row from the weak password list.
                String url = api_url+security_command+"/"+ApplicationPreferences.getDeviceID(thisActivity);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {

                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                            new String[]{url});

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }


                if (c.getCount() > 0)
                {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));

                    try
                    {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        if (jsonObject.has("status"))
                        {
                            String status = jsonObject.getString("status");
                            if (status.equals("ok"))
                            {
                                try
                                {
                                    if(jsonObject.has("data"))
                                    {
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        // put overwrites weak_password, or adds the key if it is
                                        // absent; the other values in data stay as cached.
                                        dataObject.put("weak_password",0);

                                        ContentValues values3 = new ContentValues();
                                        values3.put("unique_id", url);
                                        values3.put("data", "" + jsonObject);
                                        values3.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                        try
                                        {
                                            dbConnect.getWritableDatabase().beginTransaction();
                                            try {
                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values3, SQLiteDatabase.CONFLICT_REPLACE);
                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getWritableDatabase().endTransaction();
                                            }

                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }
                else
                {
                    Utilities.logE("Delete Open Ports Notification database cursor count not greater then zero");

                }
                // Reached on both branches of the count check.
                c.close();
            } catch (Exception e)
            {
                Utilities.logI("Delete Open Port Notification remove/delete the data in offline timeout : "+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the current list from the server and shows it through processWeakPswDetectionJson.
     * On a status of exactly ok, it also stores the raw response as the cache row for its URL.
     */
    class GetWeakPswDetectionsTask implements Runnable
    {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        /**
         * Set by onPause and read once, just before the request.
         */
        boolean cancelTask = false;

        private void setCancel(boolean value){
            cancelTask = value;
        }

        @Override
        public void run()
        {
            try
            {
                Utilities.logI("Delete Weak Password Detection api calling to get a list ports ");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.weak_password_detection_list);
                String url = api_url+api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> params = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();

                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(url);
                helper.setHeaders(headers);
                // No form parameters are sent; the GET needs only the URL and headers.
                helper.setParameters(params);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("get");

                // If the task is cancelled before this point, strResponse stays empty. The
                // JSONObject constructor below then throws on it, and the catch ends the task
                // without touching the list or the cache.
                if(!cancelTask){
                    strResponse = helper.execute();
                }

                JSONObject jsonObject = new JSONObject(strResponse);

                // The list is shown before the status is checked here; processWeakPswDetectionJson
                // does its own status check and only logs a non-ok response.
                processWeakPswDetectionJson(strResponse,false);

                if(jsonObject.has("status"))
                {
                    status =jsonObject.getString("status");

                    if(jsonObject.has("message")){
                        message = jsonObject.getString("message");
                    }

                    Utilities.logI("Delete Weak Password Detection API response status : "+status);
                    Utilities.logI("Delete Weak Password Detection API response message : "+message);


                    // Only a status of exactly ok is cached. The stored string is the unmodified
                    // response, so the next offline load parses the same content.
                    if(status.equals("ok")) {

                        ContentValues values3 = new ContentValues();
                        values3.put("unique_id", url);
                        values3.put("data", strResponse);
                        values3.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try
                        {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values3, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // A non-ok status shows the server's message, filtered through
                        // checkForTokenInvalidMsg, and leaves the cache as it was.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity,Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                }
                else
                {
                    // A response without a status field shows the update-failed toast.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity,thisActivity.getResources().getString(R.string.wpd_update_failed));
                        }
                    });
                }

            }
            catch (Exception e)
            {
                // Errors, including network failures, are only printed; whatever the cache load
                // showed stays on screen.
                e.printStackTrace();

            }
        }
    }

    /**
     * Loads the cached list response for this device and shows it. It is the first load in both
     * init paths, so cached data appears before any network result.
     */
    class GetWeakPswDetectionsOfflineTask implements Runnable
    {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean value){
            cancelTask = value;
        }

        @Override
        public void run()
        {
            try
            {
                Utilities.logI("Delete Weak Password Detection : Loading list of ports data offline");
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_call_command = thisActivity.getResources().getString(R.string.weak_password_detection_list);

                String url = api_url+api_call_command+"/"+ApplicationPreferences.getDeviceID(thisActivity);


                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {

                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                            new String[]{url});

                    // A cancel noticed after the query closes the cursor and returns. The finally
                    // block still ends the transaction, which was never marked successful; nothing
                    // was written in it.
                    if(cancelTask){
                        c.close();
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }


                // With no cached row yet, the screen stays as inflated and
                // processWeakPswDetectionJson is not called.
                if (c.getCount() > 0)
                {
                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));

                    // true marks the source as offline, which only changes the log line.
                    processWeakPswDetectionJson(strResponse,true);
                }
                c.close();

            }catch (Exception e)
            {
                e.printStackTrace();

            }
        }
    }

    /**
     * Handles the back arrow and the Delete All label; any other id falls through without action.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblWeakPswDeleteAll:

                    DialogHandler dlgHandler = new DialogHandler();

                    // Passes the yes and no labels together with deleteAllProc and cancelProc as
                    // the two actions; both runnables are built fresh on each click.
                    dlgHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.sw_delete_all),
                            thisActivity.getResources().getString(R.string.yes),
                            thisActivity.getResources().getString(R.string.no),
                            deleteAllProc(),
                            cancelProc());
                    break;

            }
        }
    }

    /**
     * Handed to the adapter when processWeakPswDetectionJson first creates it.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            int what = message.what;
        }
    };


    private WeakPswDetectionNotificationBean data = new WeakPswDetectionNotificationBean();
    /**
     * Shared buffer that each parse refills on a worker thread, which is why the UI only ever
     * receives a clone of it.
     */
    private ArrayList<WeakPswDetectionNotificationBean> listOfData = new ArrayList<>();

    /**
     * Parses a list response, cached or fresh, into beans and updates the views. It is called on
     * worker threads and posts view work to the UI thread. The UI is updated whenever status is ok
     * and data is present, even if devices is missing, in which case the empty-list text appears.
     */
    void processWeakPswDetectionJson(String jsonString, final boolean isOffline)
    {


        try
        {
            // Cleared first, so a second call, such as the network load after the cache load,
            // replaces the previous entries instead of appending to them.
            listOfData.clear();
            JSONObject jsonObject = new JSONObject(jsonString);
            String status = "";

            if(jsonObject.has("status"))
            {
                status = jsonObject.getString("status");
            }
            Utilities.logI("Delete Weak Password Detection : Loading delete port scan detection data status : "+status
            +"  isOffline : "+isOffline);

            // A non-ok response, including one with no status, is only logged and leaves the views
            // unchanged.
            if(status.equalsIgnoreCase("ok"))
            {
                if(jsonObject.has("data"))
                {
                    JSONObject devicesObject = jsonObject.getJSONObject("data");

                    if(devicesObject.has("devices"))
                    {
                        JSONArray devicesArray = devicesObject.getJSONArray("devices");

                        if(devicesArray.length()!=0)
                        {
                            // Gson maps each device object onto a WeakPswDetectionNotificationBean
                            // by matching JSON keys to bean fields.
                            for(int i = 0; i<devicesArray.length(); i++)
                            {
                                JSONObject object = devicesArray.getJSONObject(i);
                                WeakPswDetectionNotificationBean data = new WeakPswDetectionNotificationBean();
                                Gson gsonData = new GsonBuilder().create();
                                data = gsonData.fromJson(object.toString(),WeakPswDetectionNotificationBean.class);
                                listOfData.add(data);
                            }
                        }

                    }

                    // The UI runnable and the adapter hold this clone, so a later call that clears
                    // listOfData on another thread does not change the list on screen. The clone
                    // is shallow, so the beans themselves are shared.
                    final ArrayList<WeakPswDetectionNotificationBean> listOfData_final = (ArrayList< WeakPswDetectionNotificationBean >) listOfData.clone();

                    Utilities.logD("Delete Weak Password Detection : Loading Delete Weak Password Detection data updating on UI ");

                    // Skips the UI update when the fragment is no longer attached, for example
                    // after the user has left while a load was running.
                    if (isAdded())
                    {
                        thisActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // For example, two devices show the list and the Delete All label;
                                // zero devices hide both and show the no-weak-password text.
                                if(listOfData_final.size()>0) {

                                    lblNoPorts.setVisibility(View.GONE);
                                    lblWeakPswDeleteAll.setVisibility(View.VISIBLE);
                                    rvWeakPswPorts.setVisibility(View.VISIBLE);

                                    // The first non-empty result sets up the layout manager and
                                    // the adapter; later results reuse the adapter and notify it
                                    // of the whole new list.
                                    if ( delWeakPasswordDetectionAdapter == null ) {
                                        delWeakPasswordDetectionAdapter = new DelWeakPasswordDetectionAdapter(thisActivity,listOfData_final,mHandler);
                                        linearLayoutManager = new LinearLayoutManager(thisActivity);
                                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        rvWeakPswPorts.setLayoutManager(linearLayoutManager);
                                        rvWeakPswPorts.setAdapter(delWeakPasswordDetectionAdapter);
                                    } else {
                                        delWeakPasswordDetectionAdapter.setNewList(listOfData_final);
                                        delWeakPasswordDetectionAdapter.notifyDataSetChanged();
                                    }
                                    rvWeakPswPorts.setHasFixedSize(true);
                                }
                                else{
                                    // INVISIBLE hides Delete All but keeps its space in the
                                    // layout, so it cannot be tapped when there is nothing to
                                    // delete.
                                    lblWeakPswDeleteAll.setVisibility(View.INVISIBLE);
                                    rvWeakPswPorts.setVisibility(View.GONE);
                                    lblNoPorts.setVisibility(View.VISIBLE);
                                    lblNoPorts.setText(thisActivity.getResources().getString(R.string.no_weak_password));

                                }



                            }
                        });
                    }
                }

            }
            else
            {
                Utilities.logErrors("Delete Weak Password Detection : trying to get a list ports else : "+jsonObject);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utilities.logErrors("Delete Weak Password Detection : get catch : "+e.getLocalizedMessage());
        }
    }

    /**
     * Builds the action for the confirm dialog's yes answer. With no connection the runnable does
     * nothing, not even show an alert.
     */
    public Runnable deleteAllProc()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Same ordered single-thread pattern as init: start loading, send the delete
                // request, then end loading once the request task returns.
                ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
                if (Utilities.haveInternet(thisActivity))
                {
                    threadExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.loading));
                        }
                    });
                    threadExecutor.submit(new DeleteAllWeakPswTask());

                    threadExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    threadExecutor.shutdown();
                }
            }
        };
    }

    /**
     * Builds the action for the no answer, an empty runnable.
     */
    public Runnable cancelProc()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {}
        };
    }
}
