/*
 * Shows the details of a pending homework time-end request and lets the user accept or decline it
 * through a PUT API call. onCreateView inflates the layout once, binds the views and calls init.
 * init reads the request bean from the "data" argument, fills the title, description, name and
 * avatar, and routes the hardware back key to the back-arrow click. A click on accept or decline
 * queues three tasks on one single-thread executor, so they run in order: a loading indicator,
 * HomeworkDoneRequest and a NotificationListDbInsertTask. On an "ok" reply, the request starts
 * follow-up tasks that remove the handled item from the cached pending-notifications list and
 * refresh the internet schedule and user list, then ends loading, pops the fragment and shows a
 * result dialog. All of these read thisActivity, res, dbConnect and data, which are set in
 * onCreateView and init.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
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

/**
 * Extends android.app.Fragment, so it is popped through the activity's getFragmentManager.
 */
public class HomeworkDoneFragment extends Fragment{


    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before it runs.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblUserText)
    TextView lblUserText;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;
    /**
     * OnClick tells accept and decline apart by these two ids.
     */
    @BindView(R.id.imgBedtimeAccept)
    ImageView imgBedtimeAccept;
    @BindView(R.id.imgBedtimeReject)
    ImageView imgBedtimeReject;
    @BindView(R.id.lnrTimeBar)
    LinearLayout lnrTimeBar;


    /**
     * Holds the binding returned by ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;
    /**
     * Database helper taken from HomeActivity. It is shared by the cache edit in
     * NotificationListOfflineDataTask and by the tasks submitted after a click or reply.
     */
    DatabaseConnection dbConnect;
    /**
     * Request read from the "data" argument in init. Its request_id, type, user_id and user_name
     * drive the API call, the cache edit and the display. init dereferences it without a null
     * check, so the argument must be supplied.
     */
    PendingHomeworkTimeEndRequestBean data;



    /**
     * Host activity, cast to HomeActivity in several places, so this fragment must be hosted by
     * HomeActivity. Background tasks use it for resources and for runOnUiThread.
     */
    Activity thisActivity;
    Resources res;
    /**
     * Root view kept across view recreations, so inflate runs only while it is still null.
     */
    View v;

    /**
     * Time in milliseconds when the view was last created. The back-arrow click passes it,
     * together with the current time, to Utilities.canEnableBackPress.
     */
    long fragment_enter_time = 0l;

    /**
     * Sent as approval_response: 1 accepts and 0 declines. The accept value also selects the
     * success message.
     */
    static final int HOMEWORK_TIME_END_REQUEST_ACCEPT = 1;
    static final int HOMEWORK_TIME_END_REQUEST_DECLINE = 0;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // These must be set before init and before any click, because every handler reads these
        // fields.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();

        // When the view is recreated from the back stack, the earlier root is reused and bind runs
        // again on the same view.
        if(v == null) {
            v = inflater.inflate(R.layout.fragment_bedtime_extension, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // Bar colors are only changed on API 23 and above; older devices keep the window's
        // existing colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }


         // Runs after bind because init uses the bound views.
         init(v);

        return v;
    }




    @Override
    public void onResume() {

         ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);

        super.onResume();
    }

    /**
     * Returns a runnable with an empty run. It is passed as the first callback to
     * DialogHandler.Confirm after a successful reply.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Returns a runnable with an empty run, passed as the second callback to
     * DialogHandler.Confirm.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {

        super.onPause();

    }



    /**
     * Must run after ButterKnife.bind. Each of the three views gets its own OnClick, which
     * switches on the clicked view's id.
     */
    void init(View v) {

        frmBackArrow.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnClickListener(new OnClick());
        imgBedtimeReject.setOnClickListener(new OnClick());

        if(getArguments() != null && getArguments().containsKey("data")) {
            data = (PendingHomeworkTimeEndRequestBean)getArguments().getSerializable("data");
        }


        lblTitle.setText(thisActivity.getResources().getString(R.string.homework_done));
        lblDesc.setText(thisActivity.getResources().getString(R.string.done_with_homework_please_restore_full_internet));
        // The guest drawable is the default, and only a user_name exactly equal to "Family"
        // switches it to the family drawable. userImage can then replace either one with a stored
        // profile picture.
        imgNotificationListImage.setImageResource(R.drawable.guest);
        if(data.user_name.equals("Family")) {
            imgNotificationListImage.setImageResource(R.drawable.family);
        }
        // This database lookup runs synchronously on the UI thread; only the Glide load is
        // asynchronous.
        userImage(data.user_id, imgNotificationListImage);
        lblUserText.setText(data.user_name);

        // Detect user pressing the back key
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is acted on, so one back press triggers one click; the matching
                // ACTION_UP falls through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Reuses the back-arrow path, including its canEnableBackPress check.
                        // Returning true consumes the key even when no pop happens.
                        frmBackArrow.performClick();
                        return true;
                    }
                }

                return false;
            }
        });
    }


    /**
     * Looks up the user's row in tbl_UserList and, when profile_picture is non-empty, loads it
     * with Glide into the view, circle-cropped. With no row or an empty picture, the view keeps
     * the image init set.
     */
    void userImage(String userId, final ImageView imgUserImage) {

        DatabaseConnection dbConnect = ((HomeActivity)thisActivity).dbConnect;

        Cursor c = null;
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                // The cursor is created inside the transaction, read after it ends, and closed in
                // the finally block.
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(userId)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // If several rows match, only the first is used.
            if (c.getCount() > 0) {
                c.moveToNext();
                String image = c.getString(c.getColumnIndex("profile_picture"));
                // If the column is NULL, getString can return null and length() throws. The outer
                // catch logs it and the view keeps its image.
                if(image.length() > 0) {
                    Glide.with(thisActivity)
                            .load(image)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    // Returning true keeps Glide from replacing the guest image.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {


                                    // Returning false lets Glide put the loaded drawable into the
                                    // view itself.
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop())
                            .into(imgUserImage);
                }
            }
        }
        catch(Exception ex) {
            // Any failure in the lookup or the load setup is only logged; no message is shown.
            ex.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Handles the back, accept and decline clicks. Each click creates a new single-thread
     * executor, and shutdown at the end lets the queued tasks finish while accepting no new ones.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ExecutorService s = Executors.newSingleThreadExecutor();
            switch(v.getId()) {
                case R.id.frmBackArrow: {
                    // Popping happens only when canEnableBackPress accepts the entry time and the
                    // current time; otherwise the click does nothing.
                    if(Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                }
                case R.id.imgBedtimeAccept: {
                    // The connectivity check runs before anything is queued, so when offline no
                    // request is sent and only an alert is shown.
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // These three tasks run one after another on the executor's single thread. The
                    // insert task starts only after HomeworkDoneRequest.run returns, but the
                    // follow-ups that run starts use their own executors and can run alongside it.
                    s.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.enabling_full_internet_access));
                        }
                    });
                    s.submit(new HomeworkDoneRequest(HOMEWORK_TIME_END_REQUEST_ACCEPT));
                    s.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    break;
                }
                case R.id.imgBedtimeReject: {
                    // Same flow as accept, but it sends the decline value and uses a different
                    // loading text.
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    s.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_full_internet_access));
                        }
                    });
                    s.submit(new HomeworkDoneRequest(HOMEWORK_TIME_END_REQUEST_DECLINE));
                    s.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    break;
                }
            }
            s.shutdown();
        }
    }



    /******************************************************  HOMEWORK DONE REQUEST **************************************************/






    class HomeworkDoneRequest implements Runnable {

        /**
         * Holds the raw response text, then the status and message parsed from it. message stays
         * empty when the reply has none, and the non-ok branch reads it.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        String token = "";
        String device_id = "";
        String mobile_device_token = "";
        /**
         * Set once by the constructor to either the accept or the decline value.
         */
        int approval_response = 0;

        HomeworkDoneRequest(int _approval_response) {
            approval_response = _approval_response;
        }


        /**
         * Sends a PUT form request with request_id and approval_response. For example, accepting
         * request "42" sends request_id=42 and approval_response=1. Every outcome ends the loading
         * indicator on the UI thread.
         */
        public void run() {

            try {

                String apiServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiName = thisActivity.getResources().getString(R.string.home_work_time_end_request_api);
                String apiType = ApplicationPreferences.getDeviceID(thisActivity);

                // The URL is the server URL, then the API name, then "/" and the device id; the
                // same id also goes in the device_id header.
                String apiUrl = apiServerUrl + apiName + "/" + apiType;
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("request_id", data.request_id));
                parameters.add(new FormDataModel("approval_response", String.valueOf(approval_response)));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // All three timeouts are 15. If execute throws, the catch at the end shows the
                // requestTimedOut toast.
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(apiUrl);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("put");
                strResponse = helper.execute();

                // The body must parse as JSON; otherwise the constructor throws and the same catch
                // handles it.
                JSONObject json = new JSONObject(strResponse);
                // There are three outcomes. Status "ok" starts the follow-up tasks. Any other
                // status shows an alert built from message through checkForTokenInvalidMsg. A
                // reply with no status key shows the API-failed toast.
                if (json.has("status")) {
                    status = json.getString("status");
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    if (status.equals("ok")) {

                        // The cache cleanup and the schedule refresh each run on their own
                        // executor. They are not ordered with each other or with the result
                        // dialog.
                        ExecutorService s = Executors.newSingleThreadExecutor();
                        s.submit(new NotificationListOfflineDataTask());
                        s.shutdown();

                        ExecutorService s1 = Executors.newSingleThreadExecutor();
                        s1.submit(new GetInternetScheduleTask(thisActivity, dbConnect, data.user_id));
                        s1.shutdown();

                        ExecutorService s2 = Executors.newSingleThreadExecutor();
                        // On s2 the user list refresh runs first, so the dialog appears only after
                        // UserListDbInsertTask.run returns.
                        s2.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        s2.submit(new Runnable() {
                            @Override
                            public void run() {
                                String alertMsg = "";
                                // Accept shows the enabled text. Decline appends a space and the
                                // user's name to the declined text, for example the declined
                                // string followed by " " and user_name.
                                if(approval_response == HOMEWORK_TIME_END_REQUEST_ACCEPT) {
                                    alertMsg = thisActivity.getResources().getString(R.string.enabled_full_internet_access);
                                }
                                else {
                                    alertMsg = thisActivity.getResources().getString(R.string.declined_full_internet_access_for) + " " + data.user_name;
                                }
                                final String finalAlertMsg = alertMsg;
                                // run executes on an executor thread, so the view and dialog work
                                // is moved to the main thread.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.endLoading(thisActivity);
                                        // Pops this fragment before the dialog opens. The dialog
                                        // has an empty title, an OK button and an empty second
                                        // label.
                                        thisActivity.getFragmentManager().popBackStack();
                                        new DialogHandler().Confirm(thisActivity, "", finalAlertMsg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                                    }
                                });
                            }
                        });
                        s2.shutdown();

                    } else {
                        // The server answered with a status other than "ok".
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // The reply had no status key.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.homeworkDoneRequest_api_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Covers network failures, invalid JSON and any other exception in this run.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                        Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }


    /************************************************* NOTIFICATION LIST OFFLINE DATA TASK ****************************************************/

    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {

        /**
         * Holds the cached response text read from tbl_OfflineCache.
         */
        String strResponse = "";

        /**
         * JSONArray.remove needs API 19, which is why the class is annotated with TargetApi(KITKAT).
         * This removes the handled request from the cached pending-notifications response, so the
         * offline list no longer shows it.
         */
        public void run() {

            Cursor c = null;
            try {
                // The cache row is keyed by the pending_notifications_api string, and edits are
                // written back under the same unique_id.
                String uniqueId = thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + uniqueId + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // If several rows match, only the first is used.
                if(c.getCount() > 0) {

                    c.moveToNext();
                    strResponse = c.getString(c.getColumnIndex("data"));
                    // The expected shape is status "ok" with a data array of objects that each
                    // have a key and a value array of entries carrying request_id. Only items
                    // whose key equals data.type are searched.
                    JSONObject json = new JSONObject(strResponse);
                    if(json.has("status")) {
                        if(json.getString("status").equals("ok")) {
                            if(json.has("data")) {
                                JSONArray najaData = json.getJSONArray("data");
                                for(int i = 0; i < najaData.length(); i++) {
                                    JSONObject item = najaData.getJSONObject(i);
                                    if (item.has("key")) {
                                        if (item.getString("key").equals(data.type)) {
                                            try {
                                                // getJSONArray and getString throw when value is not
                                                // an array or an entry lacks request_id. The inner
                                                // catch then drops the rest of that item, while
                                                // other items are still scanned.
                                                JSONArray value = item.getJSONArray("value");
                                                for (int j = 0; j < value.length(); j++) {
                                                    JSONObject o = value.getJSONObject(j);
                                                    if(o.getString("request_id").equals(data.request_id)) {
                                                       //  Remove this object and save offline...
                                                        value.remove(j);
                                                        // Stepping j back checks the element that shifted
                                                        // into the removed slot. For example, with [A, B, C]
                                                        // and B matching at j=1, removal gives [A, C], j
                                                        // becomes 0, and the loop's increment checks C at 1.
                                                        j--;
                                                        ContentValues values = new ContentValues();
                                                        values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                        // The whole top-level object is serialized, so the
                                                        // stored text includes every removal made so far. It
                                                        // is written again on each match, with insert_time
                                                        // set to the current time.
                                                        values.put("data", json + "");
                                                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                        try {
                                                            dbConnect.getWritableDatabase().beginTransaction();
                                                            try {
                                                                // Written with CONFLICT_REPLACE under the same
                                                                // unique_id.
                                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                            } finally {
                                                                dbConnect.getWritableDatabase().endTransaction();
                                                            }
                                                        }
                                                        catch(Exception exx) {
                                                            // A failed write is only logged, and the loop goes
                                                            // on with the next entry.
                                                            exx.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            catch (Exception ex) {
                                                // Skip this item and go on with the next one
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception ex) {
                // Failures reading the cache or parsing its top level are only logged; the cache
                // is left as it was.
                ex.printStackTrace();
            }
            finally {
                // The cursor is closed even when parsing or writing threw.
                if (c != null) {
                    c.close();
                }
            }
        }
    }

}
