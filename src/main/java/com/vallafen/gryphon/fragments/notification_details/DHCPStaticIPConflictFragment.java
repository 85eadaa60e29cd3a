/*
 * Shows the detail screen for one IP-conflict or out-of-subnet notification, built from a
 * DHCPStaticIPConflictBean passed in the fragment arguments under "data". onCreateView inflates
 * and binds the layout, then init reads the bean and renders the message through loadData, either
 * at once or, when an existing client's MAC has no name known locally, only after a single-thread
 * executor has shown a loader and run GetDeviceDetailsTask. Tapping OK sends a PUT with the
 * notification's id on a background thread. An "ok" reply removes the matching entry from the
 * cached pending-notifications JSON in tbl_OfflineCache and pops the back stack. The back arrow
 * and the hardware back key share one click path, gated by the time the screen was entered.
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
import com.vallafen.gryphon.datamodels.notificationlist.DHCPStaticIPConflictBean;
import com.vallafen.gryphon.tasks.GetDeviceDetailsTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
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

public class DHCPStaticIPConflictFragment extends Fragment {

    /**
     * Set in onCreateView and compared with the click time by Utilities.canEnableBackPress to
     * decide whether the back arrow may pop the stack.
     */
    long fragment_enter_time = 0;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    @BindView(R.id.lblMessage)
    TextView lblMessage;

    /**
     * Resources of the host activity, cached in onCreateView so background tasks can read strings
     * such as the loading and timeout texts.
     */
    Resources res;
    Activity thisActivity;
    Unbinder unbinder;
    /**
     * Filled from the arguments in init; the tasks below read its type, request_id and _id after
     * the screen is shown.
     */
    DHCPStaticIPConflictBean data;
    DatabaseConnection dbConnect;
    /**
     * Kept across onCreateView calls so a returning fragment reuses the inflated view instead of
     * inflating it again.
     */
    View rootView;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a HomeActivity, otherwise this cast throws ClassCastException; the
        // database connection is shared with it, not opened here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dhcp_static_ip_conflict, container, false);
        }
        // Binding runs on every onCreateView, including when rootView is reused, so the bound
        // fields always point into rootView.
        unbinder = ButterKnife.bind(this, rootView);
        // Status and navigation bar colours are changed only on API 23 and above.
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

    void init(View view) {
        Utilities.logI("DHCPStaticIPConflictFragment screen");
        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());
        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is consumed and turned into a back-arrow click, so
                // both paths share the enter-time gate; other keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // The lines below read the bean's fields without a null check, so the arguments are
        // expected to carry it under "data".
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (DHCPStaticIPConflictBean) getArguments().getSerializable("data");
        }
        lblTitle.setText(thisActivity.getResources().getString(R.string.ip_conflict));
        lblMessage.setVisibility(View.VISIBLE);
        lblSubtitle.setVisibility(View.VISIBLE);
        lblSubtitle.setText(thisActivity.getResources().getString(R.string.ip_conflict_detected));
        String mac = data.conflict_mac;
        String conflict_type = data.conflict_type;
        // Types "1" and "2" name an existing client by conflict_mac; any other type swaps the
        // subtitle to the invalid-subnet text and renders with no existing-client part.
        if(conflict_type.equals("1") || conflict_type.equals("2")){
            try {
                // The MAC is upper-cased for the lookup; a non-empty name is rendered straight
                // away without any network work.
                String existing_device = Utilities.getDeviceName(thisActivity, mac.toUpperCase());
                if (existing_device.length() > 0) {
                    loadData("\nExisting client : " + existing_device + " (" + mac + ")", mac);
                } else {
                    // Fetch the unknown device's details first, then show the message with its name
                    ExecutorService threadpool0 = Executors.newSingleThreadExecutor();
                    // A single-thread executor runs these three tasks strictly in order: show the
                    // loader, fetch device details, then look the name up again and render, so the
                    // second lookup happens only after GetDeviceDetailsTask has finished.
                    threadpool0.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                                }
                            });
                        }
                    });
                    threadpool0.submit(new GetDeviceDetailsTask(thisActivity, dbConnect, mac.toUpperCase()));
                    threadpool0.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String existing_device = Utilities.getDeviceName(thisActivity, mac.toUpperCase());
                                    // If the name is still empty after the fetch, the unknown
                                    // string is used, giving "\n<existing_client> : <unknown>
                                    // (mac)".
                                    String existing_device_name = existing_device.length() > 0 ? "\n" + thisActivity.getResources().getString(R.string.existing_client) + " : " + existing_device + " (" + mac + ")" : "\n" + thisActivity.getResources().getString(R.string.existing_client) + " : " + thisActivity.getResources().getString(R.string.unknown) + " (" + mac + ")";
                                    MessageProgress.endLoading(thisActivity);
                                    loadData(existing_device_name, mac);
                                }
                            });
                        }
                    });
                    // shutdown accepts no new tasks but lets the three queued ones finish, after
                    // which the executor's thread ends.
                    threadpool0.shutdown();
                }
            }catch(Exception e0) { e0.printStackTrace(); }
        }else{
            lblSubtitle.setText(thisActivity.getResources().getString(R.string.invalid_subnet_request_received));
            loadData("", mac);
        }
    }

    void loadData(String existing_device_name, String mac){
        String conflict_type = data.conflict_type;
        String mac_address = data.mac.split("_")[0].toUpperCase();
        String ip_address = data.mac.split("_")[1];
        String subnet_series = data.subnet_series;
        mac_address = "\n" + thisActivity.getResources().getString(R.string.new_client) + " : " + mac_address;
        // Types "1" and "2" label the address as the IP address, every other type as the requested
        // IP address.
        ip_address = conflict_type.equals("1") || conflict_type.equals("2") ? "\n" + thisActivity.getResources().getString(R.string.ip_address) + " : " + ip_address : "\n" + thisActivity.getResources().getString(R.string.ip_address_requested) + " : " + ip_address;
        // An empty conflict MAC drops the existing-client line entirely.
        existing_device_name = mac.length() ==0 ? "" : existing_device_name;
        // A subnet_series such as "192.168.1" becomes "\n<existing_subnet> : 192.168.1.XX"; an
        // empty one adds nothing.
        subnet_series = subnet_series.length() ==0 ? "" : "\n" + thisActivity.getResources().getString(R.string.existing_subnet) + " : " + subnet_series + ".XX";
        // This generic text stays only when conflict_type is none of "1" to "4", because each
        // branch below overwrites it.
        lblMessage.setText("\n" + thisActivity.getResources().getString(R.string.a_new_client) + "(" + mac_address + ") "+thisActivity.getResources().getString(R.string.in_the_gryphon_network_is_having_an_IP_conflict) + " \n\n" + mac + "\n" + ip_address );
        lblOk.setText(thisActivity.getResources().getString(R.string.ok));
        // Types "1" and "2" differ only in the closing advice, and types "3" and "4" produce
        // identical text.
        if(conflict_type.equals("1")){
            lblMessage.setText("\n"+thisActivity.getResources().getString(R.string.a_new_client_is_requesting_for_an_IP_address_which_is_already_assigned)+"\n" + ip_address + mac_address + existing_device_name +"\n\n"+thisActivity.getResources().getString(R.string.please_change_the_static_IP_assigned_to_the_new_device_and_reconnect));
        }else if(conflict_type.equals("2")){
            lblMessage.setText("\n"+thisActivity.getResources().getString(R.string.a_new_client_is_requesting_for_an_IP_address_which_is_already_assigned)+"\n" + ip_address + mac_address + existing_device_name +"\n\n"+thisActivity.getResources().getString(R.string.please_consult_the_user_manual_of_the_new_client_device_to_reset_the_network));
        }else if(conflict_type.equals("3")){
            lblMessage.setText("\n"+thisActivity.getResources().getString(R.string.a_new_client_is_requesting_for_an_IP_address_which_is_out_of_network_subnet_range)+"\n" + ip_address + mac_address +subnet_series+"\n\n"+thisActivity.getResources().getString(R.string.please_change_the_subnet_in_the_client_device_and_reconnect));
        }else if(conflict_type.equals("4")){
            lblMessage.setText("\n"+thisActivity.getResources().getString(R.string.a_new_client_is_requesting_for_an_IP_address_which_is_out_of_network_subnet_range)+"\n" + ip_address + mac_address +subnet_series+"\n\n"+thisActivity.getResources().getString(R.string.please_change_the_subnet_in_the_client_device_and_reconnect));
        }
    }

    /**
     * With no internet only an alert is shown and nothing is sent; otherwise the loader and then
     * the request run in order on one single-thread executor.
     */
    void actionDeleteLocalDNSFallback(String txtLbl) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }

        Utilities.logI("DHCPStaticIPConflictFragment screen clicked okay button");
        ExecutorService threadpool0 = Executors.newSingleThreadExecutor();
        threadpool0.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
            }
        });
        threadpool0.submit(new RebootRequiredRequestTask(txtLbl));
        threadpool0.submit(new Runnable() {
            @Override
            public void run() {

            }
        });
        threadpool0.shutdown();
    }

    /**
     * Sends the OK response for this notification and, on success, schedules the cache cleanup and
     * leaves the screen; failures end up as alerts.
     */
    class RebootRequiredRequestTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String approval_response = "";

        RebootRequiredRequestTask(String apprvl_resp) {
            approval_response = apprvl_resp;
        }

        @Override
        public void run() {
            try {
                String host = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The endpoint is the API server URL, then the notification-response path, then
                // this device's id.
                String path  = thisActivity.getResources().getString(R.string.ip_conflict_notification_response) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<>();
                // The request id is sent when non-empty; otherwise the bean's _id is sent under
                // the same "request_id" form field.
                if(data.request_id.length() > 0) params.add(new FormDataModel("request_id", data.request_id));
                else params.add(new FormDataModel("request_id", data._id));
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper httphelp = new OkHttpHelper(thisActivity);
                httphelp.setConnectionTimeout(15);
                httphelp.setWriteTimeout(15);
                httphelp.setReadTimeout(15);
                httphelp.setApiUrl(host+path);
                httphelp.setHeaders(headers);
                httphelp.setParameters(params);
                httphelp.setMediaType(MultipartBody.FORM);
                httphelp.setMethod("put");
                strResponse = httphelp.execute();
                // This local shadows the bean field, so the offline task reaches the bean through
                // DHCPStaticIPConflictFragment.this.data.
                JSONObject data = new JSONObject(strResponse);
                // The loader ends here only after a reply has been parsed; if execute or parsing
                // throws, the catch block ends it on the UI thread.
                MessageProgress.endLoading(thisActivity);
                if(data.has("status")) {
                    status = data.getString("status");
                    if(data.has("message"))message = data.getString("message");
                    // On "ok" the cache cleanup runs on its own executor and the back stack is
                    // popped at once without waiting for it.
                    if(status.equals("ok")){
                        ExecutorService threadpool0 = Executors.newSingleThreadExecutor();
                        threadpool0.submit(new NotificationListOfflineDataTask());
                        threadpool0.shutdown();
                        thisActivity.getFragmentManager().popBackStack();
                    }else{
                        // Alerts are posted only while the fragment is still added; the server
                        // message goes through checkForTokenInvalidMsg first.
                        if(isAdded())thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                }else{
                    if(isAdded())thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // Any exception, including a reply that is not JSON, is reported with the
                // timed-out message.
                if(isAdded())thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Removes this notification from the cached pending-notifications JSON, expected as
     * {"status":"ok","data":[{"key":..,"value":[..]}]}. In the entry whose key equals the bean's
     * type, every item matching request_id or _id is removed and the whole JSON is written back.
     * JSONArray.remove needs API 19, hence the KitKat target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                // The query runs inside a transaction, but the cursor is read only after
                // endTransaction.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where " + "unique_id" + " = ?", new String[]{unique_id});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                try {
                    // No cached row means nothing to update, and only the first matching row is
                    // read.
                    if (cursor.getCount() <= 0) {
                        return;
                    }else{
                        cursor.moveToNext();
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    }
                } finally {
                    cursor.close();
                }
                JSONObject data = new JSONObject(strResponse);
                if (!data.has("status")) {
                    return;
                }else if(data.getString("status").equals("ok")){
                    if (!data.has("data")) {
                        return;
                    }
                    JSONArray response_parent = data.getJSONArray("data");
                    for (int i = 0; i < response_parent.length(); i++) {
                        JSONObject obj = response_parent.getJSONObject(i);
                        if(obj.has("key")) {
                            if(obj.getString("key").equals(DHCPStaticIPConflictFragment.this.data.type)){
                                JSONArray value = obj.getJSONArray("value");
                                for(int j = 0; j<value.length(); j++){
                                    JSONObject json = value.getJSONObject(j);
                                    // An item matches on either id; an item lacking either field
                                    // makes getString throw, and the outer catch then ends the
                                    // whole scan.
                                    if(json.getString("request_id").equals(DHCPStaticIPConflictFragment.this.data.request_id) || json.getString("_id").equals(DHCPStaticIPConflictFragment.this.data._id)) {
                                        value.remove(j);
                                        // Decrementing j re-checks the element that slid into the
                                        // removed slot: removing index 2 of 5 makes the next pass
                                        // look at the new index 2.
                                        j--;
                                        ContentValues newVal = new ContentValues();
                                        newVal.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                        // The full modified JSON is serialised again after each
                                        // removal, so every match rewrites the row with its
                                        // removals so far.
                                        newVal.put("data", "" + data);
                                        newVal.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                        try {
                                            DHCPStaticIPConflictFragment.this.dbConnect.getWritableDatabase().beginTransaction();
                                            try {
                                                // Each write has its own transaction; a failed write
                                                // is printed and the scan goes on with the next
                                                // item.
                                                DHCPStaticIPConflictFragment.this.dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, newVal, SQLiteDatabase.CONFLICT_REPLACE);
                                                DHCPStaticIPConflictFragment.this.dbConnect.getWritableDatabase().setTransactionSuccessful();
                                            } finally {
                                                DHCPStaticIPConflictFragment.this.dbConnect.getWritableDatabase().endTransaction();
                                            }
                                        }catch (Exception e1){
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * One listener class serves both clickable views, choosing the action by view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // The pop happens only when canEnableBackPress accepts the time since entry; a
                    // rejected click does nothing.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblOk:
                    // The "OK" label is handed to the request task, which stores it as
                    // approval_response.
                    actionDeleteLocalDNSFallback("OK");
                    break;
            }
        }
    }
}
