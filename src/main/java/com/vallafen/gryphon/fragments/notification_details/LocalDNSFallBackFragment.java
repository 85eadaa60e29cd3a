/*
 * Shows a local DNS fallback notification passed in the fragment arguments and, when the user taps
 * OK, asks the server to delete it and then removes it from the locally cached
 * pending-notification list. onCreateView inflates the layout, binds the views and calls init,
 * which reads the bean under the "data" key and fills the subtitle. The OK tap queues a loading
 * indicator and LocalDNSFallbackDeleteRequest on one single-thread executor, so they run in submit
 * order. On an "ok" status the request queues NotificationListOfflineDataTask to rewrite the
 * cached row in tbl_OfflineCache and pops the back stack.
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
import com.vallafen.gryphon.datamodels.notificationlist.LocalDNSFallBackBean;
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

public class LocalDNSFallBackFragment extends Fragment {
    Activity thisActivity;
    Resources res;
    View rootView;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    @BindView(R.id.lblMessage)
    TextView lblMessage;

    DatabaseConnection dbConnect;
    LocalDNSFallBackBean data;

    /**
     * Set in onCreateView; OnClick passes it with the current time to Utilities.canEnableBackPress
     * to decide whether a back tap may pop the stack.
     */
    long fragment_enter_time = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // Database helper owned by the host; the cast requires this fragment to be attached to a
        // HomeActivity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;

        fragment_enter_time = System.currentTimeMillis();

        // Keeps the view inflated by an earlier onCreateView on this instance, but binding and
        // init still run on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_software_updated, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // Bar colours are only changed on API 23 and above; older devices keep the activity's
        // current colours.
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
        Utilities.logI("LocalDNSFallBackFragment screen");

        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());

        // The root view must be focusable and focused to receive key events, so the hardware back
        // key reaches the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is consumed and routed through the back arrow's click
                // handler, so both share the same time check; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // A LocalDNSFallBackBean under the "data" key is needed: its message is shown here and its
        // request_id and type are used by the request and cache tasks.
        if (getArguments() != null) if (getArguments().containsKey("data"))
            data = (LocalDNSFallBackBean) getArguments().getSerializable("data");


        lblSubtitle.setText(data.message);
        // INVISIBLE hides the message label but keeps its space in the layout.
        lblMessage.setVisibility(View.INVISIBLE);

    }

    /**
     * One listener class serves both the back arrow and OK by dispatching on the clicked view's
     * id; each setOnClickListener call gets its own instance.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frmBackArrow:
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis()))
                        thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblOk:
                    actionDeleteLocalDNSFallback("OK");
                    break;
            }
        }
    }

    /**
     * When offline, only an alert is shown and nothing is started. Otherwise a single-thread
     * executor runs the loading task and then the delete request one after another on one
     * background thread; shutdown lets queued tasks finish while accepting no new ones.
     */
    void actionDeleteLocalDNSFallback(final String approval_response) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }

        Utilities.logI("LocalDNSFallBackFragment screen clicked okay button");

        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
            }
        });
        ex.submit(new LocalDNSFallbackDeleteRequest(approval_response));
        ex.submit(new Runnable() {
            @Override
            public void run() {

            }
        });
        ex.shutdown();
    }

    /**
     * Sends an HTTP DELETE with the notification's request_id as a form parameter and the token
     * and device id as headers, each timeout set to 15 seconds, then acts on the JSON reply.
     */
    class LocalDNSFallbackDeleteRequest implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String approval_response = "";

        LocalDNSFallbackDeleteRequest(String approval_response) {
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String updatePass_uri = thisActivity.getResources().getString(R.string.local_dns_fallback_notification);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("request_id", data.request_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper apiRequest = new OkHttpHelper(thisActivity);
                apiRequest.setConnectionTimeout(15);
                apiRequest.setWriteTimeout(15);
                apiRequest.setReadTimeout(15);

                // The device id is appended as the last path segment: with device id D the URL is
                // the server URL, then the endpoint string, then "/D".
                apiRequest.setApiUrl(API_SERVER_URL + updatePass_uri + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                apiRequest.setHeaders(headers);
                apiRequest.setParameters(parameters);
                apiRequest.setMediaType(MultipartBody.FORM);
                apiRequest.setMethod("delete");

                strResponse = apiRequest.execute();

                // A reply that is not JSON, or a failed execute, throws before endLoading, so the
                // catch block ends the loading indicator and shows the timeout message instead.
                JSONObject jsonObject = new JSONObject(strResponse);
                MessageProgress.endLoading(thisActivity);

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");

                    // Only the status "ok" updates the offline cache and leaves the screen; any
                    // other status shows the server message, passed through
                    // checkForTokenInvalidMsg.
                    if (status.equals("ok")) {
                        ExecutorService ex = Executors.newSingleThreadExecutor();
                        ex.submit(new NotificationListOfflineDataTask());
                        ex.shutdown();
                        thisActivity.getFragmentManager().popBackStack();
                    } else if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }

    }

    /**
     * Removes the handled notification from the cached pending-notifications JSON. It reads the
     * row whose unique_id is the pending_notifications_api string, finds entries whose "key"
     * equals the bean's type, and drops each element of their "value" array with a matching
     * request_id; JSONArray.remove needs API 19, matching the KitKat annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {

        String strResponse = "";

        @Override
        public void run() {
            try {
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + "tbl_OfflineCache" + " where unique_id = " + "'" + unique_id + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                try {
                    // No cached row means there is nothing to update; otherwise only the first row
                    // of the result is read.
                    if (cursor.getCount() <= 0) return;
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                } finally {
                    cursor.close();
                }

                JSONObject jsonObject = new JSONObject(strResponse);
                // The cache is left unchanged unless its stored reply has status "ok" and a "data"
                // array.
                if (!jsonObject.has("status")) return;
                if (!jsonObject.getString("status").equals("ok")) return;

                if (!jsonObject.has("data")) return;
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (!obj.has("key")) continue;
                    if (!obj.getString("key").equals(data.type)) continue;

                    JSONArray value = obj.getJSONArray("value");
                    for (int j = 0; j < value.length(); j++) {
                        JSONObject each_notification = value.getJSONObject(j);
                        if (each_notification.getString("request_id").equals(data.request_id)) {
                            // Drop the handled notification from the cached list and store the updated cache
                            value.remove(j);
                            // Stepping j back keeps the element that shifted into index j from
                            // being skipped: with matches at 0 and 1, removing index 0 moves the
                            // second to 0, and j returns to 0 for it.
                            j--;
                            ContentValues values = new ContentValues();
                            values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                            // The whole parsed object, minus the removed element, is serialized
                            // back, so the row keeps its other keys and lists; it is written once
                            // per removed element.
                            values.put("data", jsonObject + "");
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                try {
                                    // CONFLICT_REPLACE replaces a conflicting existing row instead
                                    // of failing the insert.
                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                } finally {
                                    dbConnect.getWritableDatabase().endTransaction();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
