/*
 * Shows one pending request to resume (unpause) a user's internet access and sends the parent's
 * accept or decline decision to the server as a form-encoded PUT. onCreateView inflates and binds
 * the layout, and init reads the request bean from the fragment arguments and fills in the title,
 * the user's name and the picture. Taps on accept, decline or one of the two scope labels queue
 * tasks on a single background thread: show progress, run UnpauseRequest, then usually refresh the
 * notification list and end the progress. On an "ok" reply, UnpauseRequest removes the request
 * from the cached pending-notification JSON and starts schedule, user-list and dashboard
 * refreshes. It then pops this fragment and shows a confirmation dialog. A long press on accept
 * reveals the scope panel; while that panel is open, tapping accept or the top area only hides it.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.vallafen.gryphon.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.vallafen.gryphon.tasks.DashboardDbInsertTask;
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

public class UnPauseFragment extends Fragment {

    @BindView(R.id.lblTitle)    TextView lblTitle;
    @BindView(R.id.lblUserText) TextView lblUserText;
    @BindView(R.id.lblDesc)     TextView lblDesc;
    @BindView(R.id.lblAllDevices)     TextView lblAllDevices;
    @BindView(R.id.lblThisDevice)     TextView lblThisDevice;

    @BindView(R.id.imgNotificationListImage)    ImageView imgNotificationListImage;
    @BindView(R.id.imgBedtimeAccept)            ImageView imgBedtimeAccept;
    @BindView(R.id.imgBedtimeReject)            ImageView imgBedtimeReject;

    /**
     * rytDevices is the scope panel holding the "all devices" and "this device" labels. Whether it
     * is visible decides whether a tap on accept sends a request or only closes the panel.
     */
    @BindView(R.id.rytDevices)       RelativeLayout rytDevices;
    @BindView(R.id.rytTop)       RelativeLayout rytTop;

    Resources res;
    Activity thisActivity;
    /**
     * The request bean taken from the arguments under "data". init reads its user fields, and the
     * background tasks read request_id, scope, type and user_id from it.
     */
    PendingUnpauseRequestBean data;
    DatabaseConnection dbConnect;

    Unbinder unbinder;
    /**
     * Kept across view recreation, so the layout is inflated only the first time and later calls
     * only rebind it with ButterKnife.
     */
    View rootView;

    /**
     * Set each time the view is created and passed with the current time to
     * Utilities.canEnableBackPress before the back arrow pops this fragment.
     */
    long fragment_enter_time = 0;

    /**
     * Sent as the approval_response form value: 1 accepts and 0 declines. Only a decline
     * suppresses the scope parameter.
     */
    static final int UN_PAUSE_ACCEPT  = 1;
    static final int UN_PAUSE_DECLINE = 0;
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        //get activity
        thisActivity = getActivity();
        res          = thisActivity.getResources();
        // The cast requires HomeActivity as the host; any other activity makes it throw
        // ClassCastException. The database connection is shared with that activity, not opened
        // here.
        dbConnect    = ((HomeActivity) thisActivity).dbConnect;

        fragment_enter_time = System.currentTimeMillis();

        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bedtime_extension, container, false);
        }

        //bind
        unbinder = ButterKnife.bind(this, rootView);

        // status bar color change
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Only on API 23 and above are the status and navigation bar colors of the whole
            // activity window changed. Nothing in this class restores them.
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        //init
        init(rootView);

        return rootView;
    }

    /**
     * Hides HomeActivity's bottom bar every time this fragment resumes. No code in this class
     * makes it visible again.
     */
    @Override
    public void onResume() {
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);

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
     * The arguments must carry a PendingUnpauseRequestBean under "data". Otherwise data stays null
     * and reading user_name below throws NullPointerException. Each clickable view gets its own
     * OnClick instance, but they hold no state, so one shared instance would behave the same.
     */
    void init(View rootView) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnClickListener(new OnClick());
        // Only accept has a long-click listener; that long press is the one way to open the scope
        // panel.
        imgBedtimeAccept.setOnLongClickListener(new OnLongClick());
        imgBedtimeReject.setOnClickListener(new OnClick());

        lblAllDevices.setOnClickListener(new OnClick());
        lblThisDevice.setOnClickListener(new OnClick());

        rytTop.setOnClickListener(new OnClick());

        if(getArguments() != null) {
            if(getArguments().containsKey("data")) {
                data = (PendingUnpauseRequestBean) getArguments().getSerializable("data");
            }
        }

        lblTitle.setText(thisActivity.getResources().getString(R.string.unpause_request));
        lblDesc.setText(thisActivity.getResources().getString(R.string.please_unpause_the_internet));

        //set profile image
        imgNotificationListImage.setImageResource(R.drawable.guest);
        // The picture starts as the guest drawable and switches to the family drawable only when
        // the name is exactly "Family". userImage may then replace either with a downloaded photo.
        if (data.user_name.equals("Family")) {
            imgNotificationListImage.setImageResource(R.drawable.family);
        }
        userImage(data.user_id, imgNotificationListImage);
        lblUserText.setText(data.user_name);

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is handled, by clicking the back arrow, so the
                // timing check in canEnableBackPress also applies to the hardware key. The
                // matching ACTION_UP returns false and passes on.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {

                        frmBackArrow.performClick();

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Makes the panel visible first so the scale-reveal animation has something to draw.
     */
    void showAdvancedOptions() {
        rytDevices.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
        rytDevices.startAnimation(animation);
    }

    /**
     * Visibility becomes GONE only in onAnimationEnd, so the panel stays on screen while it
     * shrinks. Checks made during the animation still see it as VISIBLE.
     */
    void hideAdvancedOptions() {
        Animation animation = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_hide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                rytDevices.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        rytDevices.startAnimation(animation);
    }

    /**
     * Looks up the user in tbl_UserList with a bound parameter and uses only the first matching
     * row. When its profile_picture is non-empty, Glide loads it circle-cropped into the view.
     * With no row or an empty value, the picture set by init stays. Any exception, including a
     * null profile_picture reaching length(), is printed and leaves the picture unchanged.
     */
    void userImage(String user_id, final ImageView imgUserImage) {
        // This local variable hides the field of the same name, but both come from the same
        // HomeActivity.
        DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
        try {
            // The transaction wraps only the query. setTransactionSuccessful is called before
            // endTransaction, so the transaction ends as committed, and the cursor is read after
            // it has closed.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor userCursor;
            try {
                userCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(user_id)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if(userCursor.getCount() > 0) {
                // moveToNext on a fresh cursor moves to the first row; any further rows for the
                // same user_id are ignored.
                userCursor.moveToNext();
                String image = userCursor.getString(userCursor.getColumnIndex("profile_picture"));
                if(image.length() > 0) {
                    Glide.with(thisActivity).load(image).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // A failed download falls back to the guest picture, even for
                                    // the family user. Returning true keeps Glide from
                                    // replacing it.
                                    imgUserImage.setImageResource(R.drawable.guest);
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
            userCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each click creates its own single-thread executor, so the tasks it queues run one after
     * another, in submission order, off the UI thread. shutdown lets those queued tasks finish but
     * accepts no new ones.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ExecutorService executor = Executors.newSingleThreadExecutor();

            switch (v.getId()) {
                case R.id.imgBedtimeAccept:
                    // Every network action checks connectivity first and shows the no-internet
                    // alert without queuing anything.
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    // While the scope panel is open, a tap on accept only closes it. The panel has
                    // to be closed before a plain accept is sent.
                    if(rytDevices.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                        return;
                    }

                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resuming_internet_access));
                        }
                    });

                    // If building the request with the stored scope throws, an empty scope is used
                    // instead, and UnpauseRequest then leaves the scope parameter out.
                    try {
                        executor.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, data.scope));
                    } catch (Exception e) {
                        executor.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, ""));
                    }
                    // Because the executor has one thread, the notification list is refreshed only
                    // after UnpauseRequest has returned, and the progress is ended after that.
                    executor.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();

                    break;

                case R.id.imgBedtimeReject:
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_internet_resume_request));
                        }
                    });
                    // A decline always sends an empty scope, so no scope parameter is posted.
                    // UnpauseRequest falls back to the stored request scope only to pick the alert
                    // text.
                    executor.submit(new UnpauseRequest(UN_PAUSE_DECLINE, ""));
                    executor.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();

                    break;

                case R.id.lblAllDevices:
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_internet_resume_request_for_all));
                        }
                    });

                    // The "all devices" label sends scope "user". The success alert for "user"
                    // names this user's devices.
                    executor.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, "user"));
                    executor.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();

                    break;

                case R.id.lblThisDevice:
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }

                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_internet_resume_request));
                        }
                    });
                    // The "this device" path queues no notification refresh and no end-loading
                    // task. The progress is closed only inside UnpauseRequest, once a reply parses
                    // or in its error path.
                    executor.submit(new UnpauseRequest(UN_PAUSE_ACCEPT, "device"));
                    executor.shutdown();

                    break;

                case R.id.frmBackArrow:
                    // The fragment is popped only when canEnableBackPress accepts the entry time
                    // against the current time; otherwise the tap does nothing.
                    if(Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }

                    break;

                // Tapping the top area closes an open scope panel and otherwise has no effect.
                case R.id.rytTop:
                    if(rytDevices.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                        return;
                    }

                    break;
            }
        }
    }
    /**
     * Opens the scope panel on a long press of accept unless it is already visible. Returning true
     * consumes the long press, so Android does not also fire the click that would send a plain
     * accept.
     */
    class OnLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.imgBedtimeAccept:
                    if(rytDevices.getVisibility() != View.VISIBLE) {
                        showAdvancedOptions();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Edits the cached pending-notification reply in tbl_OfflineCache, whose row key is the
     * pending_notifications_api string. The expected shape is
     * {"status":"ok","data":[{"key":..,"value":[{"request_id":..}]}]}. The task returns quietly
     * when there is no row, status is missing or not "ok", or data is missing. JSONArray.remove
     * needs API 19, hence the KITKAT target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            try {
                String notificationListUrl = thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor notificationOfflineCursor;
                try {
                    notificationOfflineCursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '"+notificationListUrl+"'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                if(notificationOfflineCursor.getCount() <= 0) {
                    notificationOfflineCursor.close();
                    return;
                }

                notificationOfflineCursor.moveToNext();
                strResponse = notificationOfflineCursor.getString(notificationOfflineCursor.getColumnIndex("data"));
                notificationOfflineCursor.close();

                JSONObject response = new JSONObject(strResponse);

                if(!response.has("status"))   return;

                String status = response.getString("status");
                if(!status.equals("ok"))      return;

                if(!response.has("data"))    return;

                JSONArray data = response.getJSONArray("data");

                for(int i = 0; i < data.length(); i++) {
                    JSONObject singleDay = data.getJSONObject(i);

                    if(!singleDay.has("key"))    continue;
                    String key = singleDay.getString("key");
                    // Only groups whose key equals this request's type are searched; groups with
                    // no key are skipped.
                    if(!key.equals(UnPauseFragment.this.data.type)) continue;

                    JSONArray keyData = singleDay.getJSONArray("value");
                    for(int k = 0; k < keyData.length(); k++) {
                        JSONObject singleKeyData = keyData.getJSONObject(k);

                        String request_id = singleKeyData.getString("request_id");
                        if(request_id.equals(UnPauseFragment.this.data.request_id)) {
                            // keyData is the same array object held inside response, so removing
                            // the matching entry changes what response serializes to. The whole
                            // reply is then written back.
                            keyData.remove(k);

                            //now insert this array
                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                            // Concatenating with "" stores response.toString(). CONFLICT_REPLACE
                            // overwrites the existing row for the same unique_id, and insert_time
                            // is set to the time of this write.
                            cv.put("data", response + "");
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

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one accept or decline for data.request_id and reacts to the JSON reply. device_scope
     * arrives as "", "user", "device" or the stored request scope. status and message are filled
     * from the reply for the alerts.
     */
    class UnpauseRequest implements Runnable {
        String strResponse = "";
        String status  = "";
        String message = "";
        String token      = "";

        String device_id           = "";
        String mobile_device_token = "";

        String device_scope = "";

        int approval_response = 0;

        UnpauseRequest(int approval_response, String device_scope) {
            this.approval_response = approval_response;
            this.device_scope      = device_scope;
        }

        @Override
        public void run() {
            try {
                String server   = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                String action   = thisActivity.getResources().getString(R.string.unpause_request_api);
                // The final URL is API_SERVER_URL + unpause_request_api + "/" + the stored device
                // id. The same device id is also sent as a header.
                action += "/"+ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> params = new ArrayList<>();
                {
                    params.add(new FormDataModel("request_id", data.request_id));
                    params.add(new FormDataModel("approval_response", approval_response+""));
                    // The scope goes into the form only when accepting with a non-empty scope.
                    // "this device" posts scope=device; a decline never posts a scope.
                    if(approval_response != UN_PAUSE_DECLINE && !device_scope.equals("")) {
                        params.add(new FormDataModel("scope", device_scope));
                    }
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                {
                    headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    // The stored token is sent as-is as the Authorization value, with no prefix
                    // added here.
                    headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                    headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                }

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                {
                    // Connection, write and read timeouts all get the same value, 15.
                    okHttpHelper.setConnectionTimeout(15);
                    okHttpHelper.setWriteTimeout(15);
                    okHttpHelper.setReadTimeout(15);
                    okHttpHelper.setApiUrl(server+action);
                    okHttpHelper.setHeaders(headers);
                    okHttpHelper.setParameters(params);
                    okHttpHelper.setMediaType(MultipartBody.FORM);
                    okHttpHelper.setMethod("put");
                }

                // execute blocks this background thread until the server replies. A body that is
                // not a JSON object makes the next line throw, and the catch path then shows the
                // timed-out alert.
                strResponse = okHttpHelper.execute();

                JSONObject response = new JSONObject(strResponse);
                // The progress is closed as soon as the reply parses, before the status is
                // checked. This is what closes it on the "this device" path.
                MessageProgress.endLoading(thisActivity);

                if(response.has("status")) {
                    status = response.getString("status");
                    if (response.has("message")) {
                        message = response.getString("message");
                    }

                    // On "ok", the three refreshes each get their own executor, so they run
                    // alongside one another with no set order between them.
                    if (status.equals("ok")) {
                        //get schedules
                        final ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.submit(new NotificationListOfflineDataTask());
                        executorService.shutdown();

                        ExecutorService executor1 = Executors.newSingleThreadExecutor();
                        executor1.submit(new GetInternetScheduleTask(thisActivity, dbConnect, UnPauseFragment.this.data.user_id));
                        executor1.shutdown();

                        ExecutorService executor2 = Executors.newSingleThreadExecutor();
                        executor2.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        executor2.shutdown();

                        String alert__message = "";
                        // For an accept, "device" picks the this-device text. "user" builds
                        // resumed_internet_for + name + devices_small, for example "…for Alex
                        // devices". "all", and any other value including "", picks the all-devices
                        // text.
                        if(approval_response == UN_PAUSE_ACCEPT) {

                            if(device_scope.equals("device")) {
                                alert__message = thisActivity.getResources().getString(R.string.resumed_internet_for_this_device);
                            } else if(device_scope.equals("user")) {
                                alert__message = thisActivity.getResources().getString(R.string.resumed_internet_for)
                                        + " " + lblUserText.getText().toString() + " "
                                        + thisActivity.getResources().getString(R.string.devices_small);
                            } else if(device_scope.equals("all")) {
                                alert__message = thisActivity.getResources().getString(R.string.resumed_internet_for_all_devices);
                            } else {
                                alert__message = thisActivity.getResources().getString(R.string.resumed_internet_for_all_devices);
                            }

                        } else {

                            // A decline always arrives with an empty scope, so the stored request
                            // scope picks the text. A stored "user" scope yields the
                            // declined-for-name-devices message.
                            if(device_scope.length() == 0) {
                                device_scope = UnPauseFragment.this.data.scope;
                            }

                            if(device_scope.equals("device")) {
                                alert__message = thisActivity.getResources().getString(R.string.declined_internet_resume_request_for_this_device);
                            } else if(device_scope.equals("user")) {
                                alert__message = thisActivity.getResources().getString(R.string.declined_internet_resume_request_for)
                                        + " " + lblUserText.getText().toString() + " "
                                        + thisActivity.getResources().getString(R.string.devices_small);
                            } else if(device_scope.equals("all")) {
                                alert__message = thisActivity.getResources().getString(R.string.declined_internet_resume_request_for_all_devices);
                            } else  {
                                alert__message = thisActivity.getResources().getString(R.string.declined_internet_resume_request_for_all_devices);
                            }
                        }

                        final String finalAlert__message = alert__message;
                        // On the UI thread this starts the dashboard refresh, pops this fragment,
                        // and then shows the result dialog with an OK button, an empty second
                        // label and two do-nothing actions.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new DashboardDbInsertTask(thisActivity, dbConnect));
                                executor.shutdown();

                                thisActivity.getFragmentManager().popBackStack();
                                new DialogHandler().Confirm(thisActivity, "", finalAlert__message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });

                    } else {
                        // A non-ok status shows the server's message. When the reply had no
                        // message, the alert text is the empty initial value.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }
                } else {
                    // A reply without a status field shows the status-not-found toast and leaves
                    // this fragment open.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();

                // The error alert is shown only while the fragment is still added to its activity,
                // so a view that has already been left gets no alert.
                if(isAdded()) {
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
     * Passed as the first action to DialogHandler.Confirm; it does nothing when run.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Passed as the second action to DialogHandler.Confirm; it also does nothing when run.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
}
