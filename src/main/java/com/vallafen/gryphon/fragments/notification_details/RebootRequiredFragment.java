/*
 * Shows a notification asking the user to reboot their device, and sends the reboot request to the
 * server when they confirm. onCreateView inflates the layout once, binds the views, colours the
 * system bars and calls init. init wires the back arrow, the OK label and the hardware back key,
 * and fills the text from the RebootRequiredBean passed under "data". Tapping OK calls
 * actionDeleteLocalDNSFallback, which queues a loading indicator and a RebootRequiredRequestTask
 * on one single-thread executor, so they run in that order. On an "ok" reply the task queues
 * NotificationListOfflineDataTask to drop this notification from the cached pending-notifications
 * list, and it pops this screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.RebootRequiredBean;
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

public class RebootRequiredFragment extends Fragment {

    /**
     * Database helper taken from the hosting HomeActivity; NotificationListOfflineDataTask reads
     * and rewrites the offline cache through it.
     */
    DatabaseConnection dbConnect;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSubtitle)
    TextView lblSubtitle;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblMessage)
    TextView lblMessage;
    @BindView(R.id.imgSWUpdateIcon)
    ImageView imgSWUpdateIcon;
    Resources res;
    /**
     * Kept between onCreateView calls, so the layout is inflated only the first time a view is
     * made for this instance.
     */
    View rootView;
    Unbinder unbinder;
    Activity thisActivity;
    /**
     * Time in milliseconds when the view was last created; the back arrow passes it to
     * Utilities.canEnableBackPress before popping.
     */
    long fragment_enter_time = 0;
    /**
     * Notification shown here. Its message fills the subtitle, and its type, request_id and _id
     * select the cached entry to remove after a successful reboot request.
     */
    RebootRequiredBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The host must be a HomeActivity, or this cast throws.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_software_updated, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        // Bar colours are set only from API 23 up; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes the
        // window draw the bars itself, so the colours set next are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    /**
     * Hides the host's bottom bar each time this screen returns to the front.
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


    void init(View rootView) {
        Utilities.logI("LocalDNSFallBackFragment screen");
        // Both views get the same kind of listener, which tells them apart by view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());
        // The root view takes focus so its key listener gets key events. A back key press is
        // turned into a back-arrow tap, including that tap's time check, and the key down is
        // consumed.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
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
        // The screen expects a RebootRequiredBean under "data"; the subtitle set below reads its
        // message.
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (RebootRequiredBean) getArguments().getSerializable("data");
        }
        lblSubtitle.setText(data.message);
        // INVISIBLE hides the message but keeps its space in the layout.
        lblMessage.setVisibility(View.INVISIBLE);
        // The layout is the software-update one, so the button text and the icon are replaced here
        // to suit a reboot.
        lblOk.setText(thisActivity.getResources().getString(R.string.reboot));
        imgSWUpdateIcon.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.gryphon_router_with_red_circle));
    }


    /**
     * Without internet access it shows an alert and returns without sending anything. Otherwise,
     * the single-thread executor runs the submitted tasks one after another in submission order,
     * so the loading indicator starts before the request.
     */
    void actionDeleteLocalDNSFallback(String approvalResponse) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }
        Utilities.logI("LocalDNSFallBackFragment screen clicked okay button");
        ExecutorService es1 = Executors.newSingleThreadExecutor();
        es1.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
            }
        });
        es1.submit(new RebootRequiredRequestTask(approvalResponse));
        es1.submit(new Runnable() {
            @Override
            public void run() {

            }
        });
        // shutdown stops new submissions but lets the queued tasks finish.
        es1.shutdown();

    }

    /**
     * Posts a reboot request for the stored device ID and handles the JSON reply; it runs on an
     * executor thread, so alerts are posted to the UI thread.
     */
    class RebootRequiredRequestTask implements Runnable {


        String strResponse = "";
        /**
         * status and message are filled from the reply; message stays empty when the reply has
         * none.
         */
        String status = "";
        String message = "";
        String approval_response = "";

        RebootRequiredRequestTask(String approvalResponse) {
            this.approval_response = approvalResponse;
        }


        @Override
        public void run() {
            try {

                String strApiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The endpoint is the server base URL, then the reboot path, then the device ID,
                // joined with no separator added.
                String API_ADD = thisActivity.getResources().getString(R.string.device_reboot_by_user)
                        + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> listParams = new ArrayList<>();
                // The form body carries a single parameter, scope=all.
                listParams.add(new FormDataModel("scope", "all"));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The saved token and device ID go in as headers on every request.
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(strApiServerUrl + API_ADD);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(listParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                // execute blocks this worker thread. A failed call or a reply that is not JSON
                // throws into the catch below, which shows the timed-out alert.
                strResponse = okHttpHelper.execute();

                JSONObject response = new JSONObject(strResponse);
                // Loading ends as soon as the reply parses, so each JSON outcome below starts with
                // the indicator cleared; the catch path ends it on its own.
                MessageProgress.endLoading(thisActivity);
                if (response.has("status")) {
                    status = response.getString("status");

                    if (response.has("message")) {
                        message = response.getString("message");
                    }

                    if (status.equals("ok")) {


                        // Cache cleanup gets its own single-thread executor, so the screen is
                        // popped without waiting for the database work.
                        ExecutorService cleanupExecutor = Executors.newSingleThreadExecutor();
                        cleanupExecutor.submit(new NotificationListOfflineDataTask());
                        cleanupExecutor.shutdown();

                        thisActivity.getFragmentManager().popBackStack();

                    } else {
                        // Alerts are shown only while the fragment is still attached.
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }

                } else {
                    if (isAdded()) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                            }
                        });
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any error in the request or in parsing ends loading and shows the timed-out
                // alert on the UI thread, if the fragment is still attached.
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

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.lblOk:
                    // The OK label sends "OK" as the approval response.
                    actionDeleteLocalDNSFallback("OK");
                    break;
                case R.id.frmBackArrow:
                    // The back arrow pops only when canEnableBackPress accepts the time elapsed
                    // since fragment_enter_time.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis()))
                        thisActivity.getFragmentManager().popBackStack();
                    break;

            }
        }
    }

    // Removes this notification from the cached pending-notifications response
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {

        /**
         * Raw cached JSON read from the data column of the row.
         */
        String strResponse = "";

        @Override
        public void run() {
            Cursor cursorMessageList = null;
            try {

                // The cache row is keyed by the pending-notifications API string resource.
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);


                // The select runs in a transaction that is marked successful and ended at once;
                // the cursor is read after that.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    cursorMessageList = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + unique_id + "'", null);

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // With no cached row there is nothing to remove; the finally block still closes
                // the cursor.
                if (cursorMessageList.getCount() <= 0) {
                    return;
                }

                // Only the first matching row is read.
                cursorMessageList.moveToNext();
                strResponse = cursorMessageList.getString(cursorMessageList.getColumnIndex("data"));

                JSONObject response = new JSONObject(strResponse);
                // response.data is an array of objects, each with a "key" and a "value" array;
                // only entries whose key equals data.type are searched.
                if (response.has("status")) {
                    if (response.getString("status").equals("ok")) {

                        if (response.has("data")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);

                                if (dataObject.has("key")) {
                                    if (dataObject.getString("key").equals(data.type)) {
                                        JSONArray value = dataObject.getJSONArray("value");
                                        for (int j = 0; j < value.length(); j++) {
                                            JSONObject object = value.getJSONObject(j);
                                            // An item matches on either request_id or _id. If
                                            // either field is missing, getString throws to the
                                            // outer catch and the scan stops.
                                            if (object.getString("request_id").equals(data.request_id) ||
                                                    object.getString("_id").equals(data._id)) {
                                                // JSONArray.remove needs API 19, hence the KITKAT
                                                // target on this class. Removing the item changes
                                                // the array inside response, so the whole reply is
                                                // written back without that item, with the current
                                                // time. CONFLICT_REPLACE makes the insert replace
                                                // any row that collides on a unique constraint.
                                                value.remove(j);
                                                ContentValues values = new ContentValues();
                                                values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                values.put("data", "" + response);
                                                values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                                try {
                                                    dbConnect.getWritableDatabase().beginTransaction();
                                                    try {
                                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                    } finally {
                                                        dbConnect.getWritableDatabase().endTransaction();
                                                    }

                                                } catch (Exception e) {
                                                    // A failed write is logged, and the scan goes on.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }

                                }


                            }
                        }


                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return.
                if (cursorMessageList != null) {
                    cursorMessageList.close();
                }
            }
        }
    }
}
