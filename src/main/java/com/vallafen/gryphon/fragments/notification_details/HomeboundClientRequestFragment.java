/*
 * Shows one homebound-client notification (either a request to add a device as a homebound client,
 * or a request to turn a paused client's access back on) and lets the admin accept or decline it.
 * The request object arrives as a serializable "data" argument, and the "from" argument decides
 * which of the two request types it is. The device name and image come from the local device
 * table. Accept or decline sends a PUT to the server on a background executor. On success, the
 * handled request is removed from the cached pending-notifications JSON and a confirmation dialog
 * is shown, whose OK button pops this screen off the back stack.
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
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientPauseRequest;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientRequest;
import com.vallafen.gryphon.tasks.GetHomeboundClientsListTask;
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
 * Fragment for a single homebound request. The "from" field, set once in init, decides for the
 * rest of the fragment's life whether dataPause or data is read.
 */
public class HomeboundClientRequestFragment extends Fragment {

    /**
     * Sent to the server as approval_response "0", and also used to pick the decline loading text
     * and dialog text.
     */
    static final int ADMIN_ACCESS_DECLINE = 0;
    /**
     * Sent to the server as approval_response "1". With this value a successful response also
     * refreshes the homebound clients list.
     */
    static final int ADMIN_ACCESS_ACCEPT = 1;

    /**
     * Root view kept across onCreateView calls, so returning from the back stack reuses the same
     * inflated layout instead of inflating a new one.
     */
    View v;
    @BindView(R.id.lblUserText)
    TextView lblUserText;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.imgBedtimeAccept)
    ImageView imgAllowAccess;
    @BindView(R.id.imgBedtimeReject)
    ImageView imgBlockAccess;
    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;

    /**
     * Shared database helper taken from the host HomeActivity. It backs both tbl_DevicesList
     * lookups and the tbl_OfflineCache rewrite.
     */
    DatabaseConnection dbConnect;

    Activity thisActivity;
    Unbinder unbinder;

    /**
     * Defaults to empty, so a missing "from" argument means the add-client path, which reads data
     * rather than dataPause.
     */
    String from = "";
    Resources res;

    /**
     * Only set when from is not "pause". Every later use of it sits behind the same from check.
     */
    HomeboundClientRequest data;
    /**
     * Only set when from is "pause".
     */
    HomeboundClientPauseRequest dataPause;

    /**
     * Assumes the host is a HomeActivity, because the cast to it supplies dbConnect; any other
     * activity would throw ClassCastException here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        // Inflates only on the first call. Views are bound again on every call because
        // ButterKnife.bind returns a new Unbinder each time.
        if (v == null)
            v = inflater.inflate(R.layout.fragment_homebound_client_request, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colors are only applied on API 23 and above; older devices
        // keep the activity's current colors.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    /**
     * Hides the host's bottom bar each time the fragment becomes visible, so this detail screen is
     * shown full height.
     */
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

    /**
     * Wires the click handlers and back-key handling, then reads the arguments and fills the name,
     * description and image. It must run after ButterKnife.bind, because every field it touches is
     * a bound view.
     */
    void init(View view) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgAllowAccess.setOnClickListener(new OnClick());
        imgBlockAccess.setOnClickListener(new OnClick());
        lblTitle.setText(thisActivity.getResources().getString(R.string.homeboundRequest));

        // The root view has to be focusable and focused, or the key listener below would never
        // receive the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one back press from popping the back stack
                // twice (once on down, once on up).
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        // Missing arguments leave from as "", which selects the add-client branch below.
        if (getArguments() != null && getArguments().containsKey("from")) {
            from = getArguments().getString("from");
        }

        if (from.equals("pause")) {
            if (getArguments() != null && getArguments().containsKey("data"))
                dataPause = (HomeboundClientPauseRequest) getArguments().getSerializable("data");
        }
        else {
            if (getArguments() != null && getArguments().containsKey("data"))
                data = (HomeboundClientRequest) getArguments().getSerializable("data");
        }

        // The pause and add branches differ only in the description string and in which request
        // object provides client_mac_id.
        if (from.equals("pause")) {
            lblDesc.setText(thisActivity.getResources().getString(R.string.request_to_turn_on_the_access_for_Homebound) + " ");
            lblDesc.setLines(2);
            // loadDevicesfromDB with "name" already falls back to the MAC id, so this length check
            // only matters when the MAC id itself is empty.
            String clientName = loadDevicesfromDB(dataPause.client_mac_id, "name");
            if (clientName.length() > 0)
                lblUserText.setText(clientName);
            else
                lblUserText.setText(dataPause.client_mac_id);

            // Passing "" as the parameter returns the stored device_type, or "" if the device is
            // unknown. Any exception from the image lookup is swallowed, leaving the layout's
            // default image in place.
            try {
                imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(loadDevicesfromDB(dataPause.client_mac_id, "")));
                imgNotificationListImage.setBackgroundResource(R.color.transparent);
            } catch (Exception e){}
        }
        else {
            lblDesc.setText(thisActivity.getResources().getString(R.string.request_to_add_this_device_as_Homebound_client));
            lblDesc.setLines(2);
            String clientName = loadDevicesfromDB(data.client_mac_id, "name");
            if (clientName.length() > 0)
                lblUserText.setText(clientName);
            else
                lblUserText.setText(data.client_mac_id);

            try {
                imgNotificationListImage.setImageResource(DeviceUtils.getDeviceImage(loadDevicesfromDB(data.client_mac_id, "")));
                imgNotificationListImage.setBackgroundResource(R.color.transparent);
            } catch (Exception e){}
        }
        lblUserText.setGravity(Gravity.LEFT);
        lblUserText.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
    }

    /**
     * Shared listener for the back arrow and the accept and reject buttons, dispatched by view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.imgBedtimeAccept:
                    // The internet check runs before anything is queued, so with no connection no
                    // loading indicator appears and no request is made.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    } else {
                        actionAdminAccessAcceptDecline(ADMIN_ACCESS_ACCEPT, ADMIN_ACCESS_ACCEPT);
                    }
                    break;
                case R.id.imgBedtimeReject:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    } else {
                        actionAdminAccessAcceptDecline(ADMIN_ACCESS_DECLINE, ADMIN_ACCESS_DECLINE);
                    }
                    break;
            }
        }
    }

    /**
     * Scans every row of tbl_DevicesList and keeps the value from the last row whose device_id
     * matches, so a duplicated id gives the later row. With param "name", a row (aa, Phone) gives
     * "Phone" for id "aa", and an unknown id returns the id itself. Any other param returns
     * device_type, or "" when nothing matches.
     */
    String loadDevicesfromDB(String device_id_local, String param) {
        String val = "";
        try {
            // The transaction only covers running the query; the rows are read from the cursor
            // after the transaction ends.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                String selectQuery = "select * from tbl_DevicesList";
                cursor = dbConnect.getWritableDatabase().rawQuery(selectQuery, null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Row count comes from getCount, and moveToNext steps through the rows from before the
            // first row, so each row is visited exactly once.
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    if (param.equals("name")) {
                        String device_id = cursor.getString(cursor.getColumnIndex("device_id"));
                        String device_name = cursor.getString(cursor.getColumnIndex("device_name"));
                        if (device_id.equals(device_id_local))
                            val = device_name;
                    }
                    else {
                        String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                        if (deviceId.equals(device_id_local)) {
                            val = cursor.getString(cursor.getColumnIndex("device_type"));
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Utilities.logErrors("NotificationFragment loadingDevicesListfromDB : " + e.getLocalizedMessage());
        }
        // The name fallback is applied even after a caught database error, so callers asking for
        // "name" get a non-empty label whenever the id is non-empty.
        if (param.equals("name") && val.equals(""))
            val = device_id_local;
        Utilities.logI("loadDevicesfromDB HomeboundClientRequestFragment : " + device_id_local + "      " + val + "   type : " + param);
        return val;
    }

    /**
     * Both callers pass the same value for both parameters. approval_response goes into the
     * request body, and message_handler chooses the loading text and result text.
     */
    void actionAdminAccessAcceptDecline(final int approval_response, final int message_handler) {
        // A single-thread executor runs the submitted tasks one after another in submission order:
        // loading indicator, then the network request, then ending the indicator. This keeps the
        // indicator up for the whole request.
        ExecutorService executor1 = Executors.newSingleThreadExecutor();
        executor1.submit(new Runnable() {
            @Override
            public void run() {
                if (from.equals("pause")) {
                    String devicename = loadDevicesfromDB(dataPause.client_mac_id, "name");
                    if (devicename.length() <= 0)
                        devicename = dataPause.client_mac_id;

                    if (message_handler == ADMIN_ACCESS_ACCEPT)
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_for) + " " + devicename);
                    else if (message_handler == ADMIN_ACCESS_DECLINE)
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_for) + " " + devicename);
                } else {
                    String devicename = loadDevicesfromDB(data.client_mac_id, "name");
                    if (devicename.length() <= 0)
                        devicename = data.client_mac_id;

                    if (message_handler == ADMIN_ACCESS_ACCEPT)
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_homebound_client_request_for) + " " + devicename);
                    else if (message_handler == ADMIN_ACCESS_DECLINE)
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_homebound_client_request_for) + " " + devicename);
                }
            }
        });
        // Runs synchronously on the executor thread, so the endLoading task below only starts
        // after the response has been handled.
        executor1.submit(new AdminAccessAcceptDeclineRequest(approval_response, message_handler));
        executor1.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        // shutdown accepts no new tasks but still runs the three already queued.
        executor1.shutdown();
    }

    // ------------------------------------------threads-----------------------------------------------

    class AdminAccessAcceptDeclineRequest implements Runnable {

        String strResponse = "";
        String status = "", msg = "";
        int approval_response = 0, message_handler = 0;

        /**
         * Captures the response code and message selector for the background request task.
         */
        AdminAccessAcceptDeclineRequest(int approval_response, int message_handler) {
            this.approval_response = approval_response;
            this.message_handler = message_handler;
        }

        /**
         * Sends the decision and handles the reply. A non-JSON reply or a network failure throws
         * into the catch block, which shows the timed-out alert. A JSON reply without "status"
         * shows a toast. A "status" other than "ok" pops this screen and shows the server message.
         */
        @Override
        public void run() {
            try {

                // The endpoint is the server base URL plus a request-type path plus the request's
                // device_id, e.g. base + pause path + device_id for a pause request.
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL), api = "";
                if (from.equals("pause"))
                    api =  thisActivity.getResources().getString(R.string.homebound_client_pause_response) + dataPause.device_id;
                else
                    api =  thisActivity.getResources().getString(R.string.homebound_approval_response) + data.device_id;

                // request_id identifies the specific notification; the same _id is later used to
                // remove it from the offline cache.
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                if (from.equals("pause"))
                    parameters.add(new FormDataModel("request_id", dataPause._id));
                else
                    parameters.add(new FormDataModel("request_id", data._id));
                // Concatenated with "" so the int is sent as "0" or "1".
                parameters.add(new FormDataModel("approval_response", "" + approval_response));

                // Authorization carries the stored token and device_id carries this phone's id,
                // both read from preferences at send time.
                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                // Each of the three timeouts is set to 15, and the form body is sent with PUT.
                OkHttpHelper wr = new OkHttpHelper(thisActivity);
                wr.setConnectionTimeout(15);
                wr.setWriteTimeout(15);
                wr.setReadTimeout(15);
                wr.setApiUrl(url + api);
                wr.setHeaders(headers);
                wr.setParameters(parameters);
                wr.setMediaType(MultipartBody.FORM);
                wr.setMethod("put");
                strResponse = wr.execute();
                // Throws if the body is not valid JSON, which sends control to the catch block
                // below.
                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if(obj.has("message"))
                        msg = obj.getString("message");

                    // Only "ok" counts as success; any other status string goes to the failure
                    // branch.
                    if (status.equals("ok")) {
                        // Cache pruning runs on its own executor, so it is not ordered relative to
                        // the dialog shown below.
                        ExecutorService executor1 = Executors.newSingleThreadExecutor();
                        executor1.submit(new NotificationListOfflineDataTask());
                        executor1.shutdown();

                        final String msgs;
                        String devicename = "";
                        if (from.equals("pause"))
                            devicename = loadDevicesfromDB(dataPause.client_mac_id, "name");
                        else
                            devicename = loadDevicesfromDB(data.client_mac_id, "name");
                        if (devicename.length() <= 0) {
                            if (from.equals("pause"))
                                devicename = dataPause.client_mac_id;
                            else
                                devicename = data.client_mac_id;
                        }
                        // Only an accepted request refreshes the homebound clients list, because
                        // only acceptance changes that list.
                        if (message_handler == ADMIN_ACCESS_ACCEPT) {
                            msgs = thisActivity.getResources().getString(R.string.homebound_client_request_approved_for) + " "+ devicename;
                            ExecutorService executor12 = Executors.newSingleThreadExecutor();
                            executor12.submit(new GetHomeboundClientsListTask(thisActivity, dbConnect));
                            executor12.shutdown();
                        }
                        else if (message_handler == ADMIN_ACCESS_DECLINE)
                            msgs = thisActivity.getResources().getString(R.string.homebound_client_request_declined_for) + " " + devicename;
                        else
                            msgs = "";
                        // Dialog work is posted to the UI thread because this code runs on an
                        // executor thread. The dialog's first action pops the back stack.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new DialogHandler().Confirm(thisActivity, "", msgs, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });
                    } else
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.getFragmentManager().popBackStack();
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(msg));
                            }
                        });
                } else
                    thisActivity.runOnUiThread(new Runnable() {
                        // Reached when the reply is valid JSON but has no "status" key.
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
            } catch (Exception e) {
                // Any exception, including a failed parse or a timeout, is reported to the user as
                // a timed-out request.
                e.printStackTrace();
                Utilities.logErrors("Site access request api response : " + e.getLocalizedMessage());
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
     * Positive action for the success dialog: leaves this screen by popping the fragment back
     * stack.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Action with an empty body, passed to the success dialog as its second callback alongside an
     * empty second label.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Annotated for KitKat because JSONArray.remove, used below, exists only from API 19. Removes
     * the handled request from the cached pending-notifications response so the list reflects it
     * without a new download.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {

        String strResponse = "";

        @Override
        public void run() {
            try {
                // The pending-notifications API string doubles as the unique_id key of its cached
                // row in tbl_OfflineCache.
                String API = thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // The key is joined straight into the SQL text. Only the first matching row is
                    // read below.
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + API + "'", null);

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Without a cached response there is nothing to prune, so the task simply ends.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return;
                } else {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    cursor.close();
                    final JSONObject obj = new JSONObject(strResponse);
                    String status = "";
                    if (obj.has("status")) {
                        status = obj.getString("status");
                        if (status.equals("ok")) {
                            if (obj.has("data")) {
                                final JSONArray jsonArray = obj.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    final JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    if (jsonObject.has("key")) {
                                        // Only groups whose "key" equals the request's type are
                                        // searched, using dataPause or data depending on from.
                                        if (jsonObject.getString("key").equals((from.equals("pause"))?dataPause.type:data.type)) {
                                            try {
                                                JSONArray value = jsonObject.getJSONArray("value");
                                                // Walks the group's entries looking for the one
                                                // whose "_id" equals this request's _id.
                                                for (int j = 0; j < value.length(); j++) {
                                                    JSONObject jsonObject1 = value.getJSONObject(j);
                                                    String request_id = (from.equals("pause")) ? dataPause._id : data._id;
                                                    if (jsonObject1.getString("_id").equals(request_id)) {
                                                        // Removing at index j shifts later entries left. For
                                                        // [A, B, C] with B removed at j = 1, j drops to 0
                                                        // and the loop's increment brings it back to 1, so C
                                                        // is checked and not skipped.
                                                        value.remove(j);
                                                        j--;
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                        // The whole modified top-level object is written,
                                                        // not only this group. A replace on conflict with
                                                        // the same unique_id overwrites the old cached row
                                                        // and stamps the current time.
                                                        cv.put("data", obj + "");
                                                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                        try {
                                                            dbConnect.getWritableDatabase().beginTransaction();
                                                            try {
                                                                // The write happens inside the loop, once for each
                                                                // removed entry. Each write stores the full object
                                                                // as it stands after that removal.
                                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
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
                                                // A failure here is only logged, leaving the cache
                                                // as it was before the failed step.
                                                Utilities.logErrors("while deleting the SecondaryAdminNotification" +
                                                        "removing from local db : " + e.getLocalizedMessage());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors while reading or parsing the cache end the task silently, apart from the
                // stack trace.
                e.printStackTrace();
            }
        }
    }
}
