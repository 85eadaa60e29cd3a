/*
 * Shows a firmware-update-completed notification; when the user taps OK, it deletes the
 * notification on the server and then removes it from the locally cached pending-notification
 * list. onCreateView inflates and binds the layout, colours the system bars and calls init, which
 * reads the notification bean from the "data" argument, blocks the back key and starts a
 * compatible-features fetch. The OK handler queues a loader start, the delete request and a loader
 * end on one background thread. A successful delete runs NotificationListOfflineDataTask and pops
 * the fragment. The nested tasks share the fragment's thisActivity, res, dbConnect and data
 * fields, so onCreateView must have run before any of them.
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
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
import com.vallafen.gryphon.tasks.GetFirmWareVersionTask;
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

public class SoftwareUpdatedFragment extends Fragment {

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblMessage)
    TextView lblMessage;


    View v;
    /**
     * The notification being shown. It is set in init from the "data" argument, and both
     * background tasks read its message, request_id, _id and type.
     */
    FwUpdateCompletedNotificationBean data;

    /**
     * Set on each onCreateView and compared with the current time by Utilities.canEnableBackPress
     * before the back arrow may pop the fragment.
     */
    long fragment_enter_time = 0;
    Activity thisActivity;

    /**
     * Taken from HomeActivity in onCreateView, so the host activity must be a HomeActivity or the
     * cast throws.
     */
    DatabaseConnection dbConnect;
    Unbinder unbinder;
    Resources res;


    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity)(thisActivity)).dbConnect;
        fragment_enter_time = System.currentTimeMillis();

        // The inflated view is kept across onCreateView calls on the same instance, so a return
        // from the back stack reuses it. Binding still runs every time, so the view fields point
        // at this view again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_software_updated, container, false);
        }

        unbinder = ButterKnife.bind(this, v);


        /**
         * to set the status bar and navigation bar colors
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar
            // colours below to take effect.
            Window window = thisActivity.getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        init(v);

        return v;
    }

    /**
     * Hides the host activity's bottom bar each time this fragment resumes, before the superclass
     * call.
     */
    @Override
    public void onResume() {
        ((HomeActivity) (thisActivity)).frmBottomBar.setVisibility(View.GONE);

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

    void init(View v) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblOk.setOnClickListener(new OnClick());

        // The arrow's click listener stays attached but cannot be tapped while the arrow is gone.
        frmBackArrow.setVisibility(View.GONE);

        // When the argument is absent, data stays null and the setText below throws, so callers
        // must pass the bean under "data".
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (FwUpdateCompletedNotificationBean) getArguments().getSerializable("data");
        }

        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Consumes the back key's ACTION_DOWN, so the activity sees no back press while this view
        // has focus. ACTION_UP and all other keys return false and pass on. The focus request
        // above is what lets this listener receive key events.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                       return true;
                    }
                }
                return false;
            }
        });

        lblMessage.setText(data.message);

        try {
            // A fresh single-thread executor runs the fetch off the UI thread. shutdown lets the
            // queued task finish but accepts no more, and any exception from submitting is
            // ignored.
            ExecutorService getCompatibleFeatures = Executors.newSingleThreadExecutor();
            getCompatibleFeatures.submit(new GetCompatibleFeaturesListTask(thisActivity.getApplicationContext()));
            getCompatibleFeatures.shutdown();
        } catch (Exception ex) { }
    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick( View v) {

            // A new executor is made per click. Being single-threaded, it runs the submitted tasks
            // strictly in submission order.
            ExecutorService mThread = Executors.newSingleThreadExecutor();

            switch (v.getId()) {
                case R.id.frmBackArrow: {
                    // Pops only when Utilities.canEnableBackPress accepts the enter time and the
                    // current time.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                }
                break;

                case R.id.lblOk:{

                    // Without a connection, only an alert is shown and nothing is queued or sent.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // Queue order matters: the loader starts, then FirmwareUpdateDoneTask runs its
                    // blocking request, then the loader ends. All three run on the same thread, so
                    // the loader spans the whole request.
                    mThread.submit(new Runnable() {
                        @Override
                        public void run() {

                            MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.loading_loader));
                        }
                    });

                    mThread.submit(new FirmwareUpdateDoneTask(data));

                    mThread.submit(new Runnable() {
                        @Override
                        public void run() {

                            MessageProgress.endLoading(thisActivity);
                        }
                    });

                    // Shutting down after the three submissions still lets them all run, and the
                    // thread ends once they finish.
                    mThread.shutdown();

                    /**
                     * Updating fw version
                     * */
                    try {
                        // Runs on its own executor, so it may finish before or after the delete
                        // chain above.
                        ExecutorService getFwVersion = Executors.newSingleThreadExecutor();
                        getFwVersion.submit(new GetFirmWareVersionTask(thisActivity.getApplicationContext()));
                        getFwVersion.shutdown();
                    } catch (Exception ex) { }

                }
                break;
            }
        }
    }

    class FirmwareUpdateDoneTask implements Runnable {
        /**
         * status and message are instance fields so that the UI-thread runnables below can read
         * what run() parsed.
         */
        String strResponse = "", status = "", message = "", api_command = "";
        FwUpdateCompletedNotificationBean fwUpdateCompletedNotificationBean;

        FirmwareUpdateDoneTask(FwUpdateCompletedNotificationBean fwUpdateCompletedNotificationBean) {
            this.fwUpdateCompletedNotificationBean = fwUpdateCompletedNotificationBean;
        }

        @Override
        public void run() {
            try {
                JSONObject responseJSON;
                String apiURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.fw_update_completed_notifications_api);
                ArrayList<FormDataModel> settingsChangesApiParams = new ArrayList<>();

                String request_id = fwUpdateCompletedNotificationBean.request_id;

                // The id sent is request_id, falling back to _id when request_id is empty. For
                // example, with request_id "" and _id "n1", the request carries n1.
                if(request_id.length() == 0) {
                    request_id = fwUpdateCompletedNotificationBean._id;
                }

                settingsChangesApiParams.add(new FormDataModel("request_id", request_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                // The device ID goes both in a header and in the last path segment: API_SERVER_URL
                // + command + "/" + device id. It is sent as a DELETE with form parameters, with
                // 15 passed for each timeout.
                okHttpHelper.setApiUrl(apiURL + api_command+"/"+ApplicationPreferences.getDeviceID(thisActivity));
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(settingsChangesApiParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("delete");
                strResponse = okHttpHelper.execute();

                // A body that is not JSON throws here and ends in the requestTimedOut toast in the
                // catch below.
                responseJSON = new JSONObject(strResponse);

                // There are three outcomes. Status "ok" refreshes the cache and pops the fragment.
                // Any other status shows the server message, passed through
                // checkForTokenInvalidMsg. A response with no status shows the fw_update_failed
                // toast.
                if (responseJSON.has("status")) {

                    status = responseJSON.getString("status");

                    if (responseJSON.has("message")) {
                        message = responseJSON.getString("message");
                    }

                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /**
                                 * call offline task
                                 * */
                                ExecutorService mThread = Executors.newSingleThreadExecutor();
                                // The cache edit runs on its own thread, so the pop below does not
                                // wait for it.
                                mThread.submit(new NotificationListOfflineDataTask());
                                mThread.shutdown();

                                thisActivity.getFragmentManager().popBackStack();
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

                } else {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.fw_update_failed));

                        }
                    });
                }

            } catch (Exception ex) {
                // Any failure in building, sending or parsing the request lands here, and the user
                // sees the timed-out toast whatever the cause.
                ex.printStackTrace();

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
     * JSONArray.remove, used inside, needs API 19, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";
        @Override
        public void run() {
            // Declared outside the try so the finally can close it. It stays null when the query
            // throws.
            Cursor notificationsCursor = null;
            try {
                String notification_list_api = thisActivity.getResources().getString(R.string.pending_notifications_api);

                // The cached pending-notification response is the row whose unique_id equals the
                // pending-notifications API string.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    notificationsCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '"+notification_list_api+"'",null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first matching row is read. moveToNext moves from before the first row
                // onto it.
                if(notificationsCursor.getCount() > 0) {

                    notificationsCursor.moveToNext();
                    strResponse = notificationsCursor.getString(notificationsCursor.getColumnIndex("data"));

                    JSONObject notificationsListResponse = new JSONObject(strResponse);

                    if (notificationsListResponse.has("status")) {
                        if (notificationsListResponse.getString("status").equals("ok")) {
                             /**
                              * updating system events notifications data
                              * */
                            if (notificationsListResponse.has("data")) {

                                JSONArray notificationsArray = notificationsListResponse.getJSONArray("data");
                                for(int i = 0; i< notificationsArray.length(); i++) {

                                    JSONObject noticeObj = notificationsArray.getJSONObject(i);

                                    // Only groups whose key equals the notification's type are
                                    // searched for the entry.
                                    if(noticeObj.has("key") && noticeObj.getString("key").equals(data.type)) {

                                        // errors within one group are ignored and the next group is checked
                                        try {
                                            JSONArray  mdata = noticeObj.getJSONArray("value");

                                            for(int j=0; j<mdata.length(); j++) {

                                                JSONObject valueObj = mdata.getJSONObject(j);

                                                // Uses the same id rule as the delete request:
                                                // request_id, else _id.
                                                String mSelDatatype = data.request_id;
                                                if(mSelDatatype.length() == 0) {
                                                    mSelDatatype = data._id;
                                                }

                                                String mDataType = "";

                                                // getString throws when request_id is absent, which
                                                // leaves mDataType empty so the _id lookup below
                                                // takes over. An entry with neither key keeps the
                                                // empty string.
                                                try {
                                                    mDataType = valueObj.getString("request_id");
                                                } catch (Exception ex) { }

                                                try {
                                                    if(mDataType.equals("")) {
                                                        mDataType = valueObj.getString("_id");
                                                    }
                                                } catch (Exception ex) { }


                                                if(mDataType.equals(mSelDatatype)) {
                                                    // Removing from mdata edits the array held inside
                                                    // notificationsListResponse, so the string stored
                                                    // below no longer contains this entry.
                                                    mdata.remove(j);
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                    cv.put("data", "" + notificationsListResponse);
                                                    cv.put("insert_time", String.valueOf(System.currentTimeMillis()));

                                                    try {
                                                        dbConnect.getWritableDatabase().beginTransaction();
                                                        try {
                                                            // CONFLICT_REPLACE replaces a row that clashes on a
                                                            // table constraint instead of failing. Errors in
                                                            // this write are only logged, and the loop carries
                                                            // on.
                                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                        } finally {
                                                            dbConnect.getWritableDatabase().endTransaction();
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) { }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether parsing succeeded or threw.
                if (notificationsCursor != null) {
                    notificationsCursor.close();
                }
            }
        }
    }

}
