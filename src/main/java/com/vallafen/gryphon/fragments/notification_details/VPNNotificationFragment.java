/*
 * Shows one VPN access request passed in the fragment arguments and lets the user approve or
 * decline it. onCreateView inflates the layout once, binds views, tints the system bars, then init
 * fills the views from the request bean and a device-name lookup in tbl_DevicesList. Approve or
 * decline queues three tasks in order on one single-thread executor: show progress, send a PUT
 * request, end progress. An "ok" reply starts a task that removes this request from the cached
 * pending-notifications JSON in tbl_OfflineCache, and shows a dialog whose action pops this page.
 * thisActivity, dbConnect and data are set in onCreateView and init, and the click and background
 * code reads them afterwards.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.VPNNotificationRequestBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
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
 * VPN Access Notification page handler
 **/

public class VPNNotificationFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    /**
     * Holds the binding returned by ButterKnife.bind; each onCreateView call replaces it.
     */
    Unbinder unbinder;
    @BindView(R.id.lblUserText)
    TextView lblUserText;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;
    @BindView(R.id.lblVpnAccept)
    TextView lblVpnAccept;
    @BindView(R.id.lblVpnReject)
    TextView lblVpnReject;
    @BindView(R.id.lblTitle)
    TextView lblTitle;

    /**
     * Sent to the server as approval_response ("1" or "0") and also used to choose the progress
     * and result message text.
     */
    static final int ADMIN_ACCESS_ACCEPT = 1;
    static final int ADMIN_ACCESS_DECLINE = 0;

    /**
     * Set in onCreateView and cast to HomeActivity for dbConnect and frmBottomBar, so the fragment
     * must be hosted by HomeActivity.
     */
    Activity thisActivity;
    View rootView;
    Resources res;
    DatabaseConnection dbConnect;
    /**
     * Request bean read from the arguments under the key "data" in init; the background tasks also
     * read it.
     */
    VPNNotificationRequestBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The root view is kept across view recreation, such as a return from the back stack, so
        // the layout is inflated only once per instance while binding and init run every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vpn_notification_request, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // Status and navigation bar colours are changed only on Android M and above; older
        // versions keep the host's colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View view){
        frmBackArrow.setOnClickListener(new OnClick());
        lblVpnAccept.setOnClickListener(new OnClick());
        lblVpnReject.setOnClickListener(new OnClick());
        lblTitle.setText(thisActivity.getResources().getString(R.string.vpn_notification).toUpperCase());

        // The root must be focusable and focused to receive key events, so the hardware back key
        // (on ACTION_DOWN) can be routed to the back-arrow click, and both take the same path;
        // other keys and ACTION_UP return false so they pass on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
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

        // If the key is absent, data keeps whatever value it already held, and the next lines
        // dereference it.
        if(getArguments() != null && getArguments().containsKey("data")) {
            data = (VPNNotificationRequestBean) getArguments().getSerializable("data");
        }

        imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(data.device_type));
        imgNotificationListImage.setBackgroundResource(R.color.transparent);

        lblDesc.setText(thisActivity.getResources().getString(R.string.access_for_VPN)+" ( "+
        data.vpn_ip+" )");

        lblDesc.setLines(2);

        String devName = loadDevicesfromDB(data.client_id);
        // An empty name means no matching device row or a failed lookup, so the raw client_id is
        // shown instead.
        if(devName.length()>0){
            lblUserText.setText(devName);
        }else{
            lblUserText.setText(data.client_id);
        }
        lblUserText.setGravity(Gravity.LEFT);
        lblUserText.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
    }

    /**
     * Reads every row of tbl_DevicesList and compares device_id in Java; if several rows match,
     * the last one's name wins. Returns "" when nothing matches; on any exception the error is
     * logged and the name found so far is returned.
     */
    String loadDevicesfromDB(String device_id) {
        String dev_name = "";
        try {

            Cursor cursor;
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                // The loop runs getCount() times with one moveToNext per pass, so each row is
                // visited once, starting from before the first row.
                for (int cu = 0; cu < cursor.getCount(); cu++) {
                    cursor.moveToNext();
                    String id = cursor.getString(cursor.getColumnIndex("device_id"));
                    String name = cursor.getString(cursor.getColumnIndex("device_name"));
                    if (id.equals(device_id)) {
                        dev_name = name;
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Utilities.logErrors("NotificationFragment loadingDevicesListfromDB : "+e.getLocalizedMessage());
        }
        Utilities.logI("loadDevicesfromDB : "+device_id+"      "+dev_name);
        return dev_name;
    }

    /**
     * One listener class serves the back arrow and both buttons, dispatching on the clicked view's
     * id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblVpnAccept:
                    // Without a connection, only an alert is shown and no request or progress task
                    // starts.
                    if(Utilities.haveInternet(thisActivity)){
                        actionAdminAccessAcceptDecline(ADMIN_ACCESS_ACCEPT, ADMIN_ACCESS_ACCEPT);
                    }else{
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
                case R.id.lblVpnReject:
                    if(Utilities.haveInternet(thisActivity)){
                        actionAdminAccessAcceptDecline(ADMIN_ACCESS_DECLINE, ADMIN_ACCESS_DECLINE);
                    }else{
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    }
                    break;
            }
        }
    }

    /**
     * ACCEPT_DECLINE is the value sent to the server and handler picks the message text; both
     * callers pass the same value for each. The executor has one thread, so its tasks run one
     * after another in submission order; shutdown lets the queued tasks finish and refuses new
     * ones.
     */
    void actionAdminAccessAcceptDecline(final int ACCEPT_DECLINE, int handler){
        ExecutorService ex = Executors.newSingleThreadExecutor();
        final int message_handler = handler;
        ex.submit(new Runnable() {
            @Override
            public void run() {
                // The device name is looked up again on the worker thread to build the progress
                // text, falling back to client_id as in init.
                String name = loadDevicesfromDB(data.client_id);
                if(name.length()<=0){
                    name = data.client_id;
                }
                if(message_handler == ADMIN_ACCESS_ACCEPT){
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_vpn_request_for)+" "+name);
                }else if(message_handler == ADMIN_ACCESS_DECLINE){
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_vpn_request_for)+" "+name);
                }
            }
        });
        // Runs only after the progress task returns, and the end-loading task runs only after this
        // request's run method returns.
        ex.submit(new AdminAccessAcceptDeclineRequest(ACCEPT_DECLINE, handler));
        ex.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        ex.shutdown();
    }

    /**
     * Sends the approve or decline decision for data.request_id and reports the outcome on the UI
     * thread; status and message keep the parsed reply fields.
     */
    class AdminAccessAcceptDeclineRequest implements Runnable {
        String strResponse = "", status="", message="";
        int approval_response = 0, message_handler = 0;

        AdminAccessAcceptDeclineRequest(int val, int val2){
            approval_response = val;
            message_handler = val2;
        }

        @Override
        public void run() {
            try {
                String base = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The endpoint is the API_SERVER_URL string, then the response-endpoint string,
                // then data.device_id appended directly.
                String loc = thisActivity.getResources().getString(R.string.vpn_auto_block_notification_response) +
                        data.device_id;

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("request_id", data.request_id));
                // approval_response is sent as text, "1" for approve and "0" for decline.
                parameters.add(new FormDataModel("approval_response", ""+approval_response));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The token and device id come from ApplicationPreferences and go as request
                // headers, not form fields.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper hpr = new OkHttpHelper(thisActivity);
                hpr.setConnectionTimeout(15);
                hpr.setWriteTimeout(15);
                hpr.setReadTimeout(15);
                hpr.setApiUrl(base+loc);
                hpr.setHeaders(headers);
                hpr.setParameters(parameters);
                hpr.setMediaType(MultipartBody.FORM);
                // A form-encoded PUT with a timeout of 15 set on each of connect, write and read.
                hpr.setMethod("put");
                strResponse = hpr.execute();

                // A reply that is not a JSON object throws here and lands in the catch below,
                // which shows the requestTimedOut alert; any other exception in this method does
                // the same.
                JSONObject jsRes = new JSONObject(strResponse);
                if (jsRes.has("status")) {
                    status = jsRes.getString("status");
                    if (jsRes.has("message")) {
                        message = jsRes.getString("message");
                    }

                    if (status.equals("ok")) {
                        // The cache cleanup runs on its own executor, so it can overlap with the
                        // dialog below.
                        ExecutorService ex = Executors.newSingleThreadExecutor();
                        ex.submit(new NotificationListOfflineDataTask());
                        ex.shutdown();

                        String finalMsg = "";
                        String name = loadDevicesfromDB(data.client_id);
                        if(name.length()<=0){
                            name = data.client_id;
                        }

                        if(message_handler == ADMIN_ACCESS_ACCEPT){
                            finalMsg = thisActivity.getResources().getString(R.string.vpn_request_approved_for)+" "+name;
                        }else if(message_handler == ADMIN_ACCESS_DECLINE){
                            finalMsg = thisActivity.getResources().getString(R.string.vpn_request_declined_for)+" "+name;
                        }

                        // finalMsg is reassigned above, so it cannot be captured by the anonymous
                        // Runnable; this copy is never reassigned and can be.
                        String finalMsg1 = finalMsg;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHandler d1 = new DialogHandler();
                                // aproc() is handed to the dialog so that, when DialogHandler runs
                                // it, this page is popped from the back stack.
                                d1.Confirm(thisActivity,
                                        "",
                                        finalMsg1,
                                        thisActivity.getResources().getString(R.string.ok),
                                        "",
                                        aproc(),
                                        bproc());
                            }
                        });
                    } else {
                        // A non-ok status pops this page first, then shows the server message
                        // after it has passed through checkForTokenInvalidMsg.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.getFragmentManager().popBackStack();
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else{
                    // A reply without a status key only shows a toast and leaves the page open.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("VPN notification request api response : " + e.getLocalizedMessage());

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
     * Builds the dialog action that returns to the previous fragment.
     */
    public Runnable aproc(){
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    public Runnable bproc(){
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Removes the handled request from the cached pending-notifications reply: it loads the cached
     * JSON whose unique_id is the pending_notifications_api string, finds the group whose key
     * equals data.type, removes the entry whose _id equals data._id, and writes the whole JSON
     * back. JSONArray.remove needs API 19, hence the KITKAT target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";
        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.pending_notifications_api);
                Cursor cursor;
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + url + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (cursor.getCount() > 0) {
                    // Only the first matching cache row is read.
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.close();

                    JSONObject jobj = new JSONObject(strResponse);
                    if (jobj.has("status")) {
                        if (jobj.getString("status").equals("ok")) {
                            if (jobj.has("data")) {
                                JSONArray j_arr = jobj.getJSONArray("data");
                                for (int i = 0; i < j_arr.length(); i++) {
                                    JSONObject obj = j_arr.getJSONObject(i);
                                    if (obj.has("key")) {
                                        if (obj.getString("key").equals(data.type)) {
                                            try {
                                                JSONArray valueArr = obj.getJSONArray("value");
                                                for (int j = 0; j < valueArr.length(); j++) {
                                                    JSONObject valObj = valueArr.getJSONObject(j);
                                                    if (valObj.getString("_id").equals(data._id)) {
                                                        // valueArr is a live part of jobj, so removing from
                                                        // it changes the jobj that is written below.
                                                        valueArr.remove(j);
                                                        ContentValues noticache = new ContentValues();
                                                        noticache.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                        // The whole object is serialised with toString and
                                                        // replaces the old row through CONFLICT_REPLACE,
                                                        // with insert_time set to the current time in
                                                        // milliseconds.
                                                        noticache.put("data", "" + jobj);
                                                        noticache.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                        try {
                                                            dbConnect.getWritableDatabase().beginTransaction();
                                                            try {
                                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, noticache, SQLiteDatabase.CONFLICT_REPLACE);
                                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                            } finally {
                                                                dbConnect.getWritableDatabase().endTransaction();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Utilities.logErrors("while deleting the SecondaryAdminNotification" +
                                                        "removing from local db : " + e.getLocalizedMessage());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no cached reply there is nothing to update, so the cursor is only
                    // closed.
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
