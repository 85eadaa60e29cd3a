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
import android.widget.LinearLayout;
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
import com.vallafen.gryphon.datamodels.notificationlist.OverrideScheduleBean;
import com.vallafen.gryphon.fragments.users_detail.InternetScheduleAddNewTimeFragment;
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

public class OverrideExtenstionFragment extends Fragment {
    View rootView;
    Activity thisActivity;
    Unbinder unbinder;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.imgQuestion)
    ImageView imgQuestion;
    @BindView(R.id.imgNotificationListImage)
    ImageView imgNotificationListImage;
    @BindView(R.id.lblUserText)
    TextView lblUserText;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.imgBedtimeAccept)
    ImageView imgBedtimeAccept;
    @BindView(R.id.imgBedtimeReject)
    ImageView imgBedtimeReject;
    @BindView(R.id.lnrTimeBar)
    LinearLayout lnrTimeBar;
    @BindView(R.id.lbl0min)
    TextView lbl0min;
    @BindView(R.id.lbl15min)
    TextView lbl15min;
    @BindView(R.id.lbl1hr)
    TextView lbl1hr;
    @BindView(R.id.lbl2hr)
    TextView lbl2hr;
    @BindView(R.id.rytTop)
    RelativeLayout rytTop;

    /**
     * These values are sent as approval_response: 1 approves the request and 0 declines it.
     */
    static final int BED_TIME_ACCEPT = 1;
    static final int BED_TIME_DECLINE = 0;
    DatabaseConnection dbConnect;

    Resources res;


    OverrideScheduleBean data;

    long fragment_enter_time = 0;

    int slotType = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The host must be a HomeActivity; any other activity makes this cast throw.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // The enter time is reset whenever the view is created, and the back-press check measures
        // from it.
        fragment_enter_time = System.currentTimeMillis();
        res = thisActivity.getResources();
        // The inflated view is kept across view recreation, but ButterKnife is re-bound and init
        // runs again every time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_bedtime_extension, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // The status and navigation bar colours are applied only on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = thisActivity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            w.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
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
        lblTitle.setText(thisActivity.getResources().getString(R.string.upcoming_event));
        imgQuestion.setVisibility(View.INVISIBLE);

        frmBackArrow.setOnClickListener(new OnClick());

        imgBedtimeAccept.setOnClickListener(new OnClick());
        imgBedtimeAccept.setOnLongClickListener(new OnLongClick());
        imgBedtimeReject.setOnClickListener(new OnClick());

        // lbl0min is hidden, but it keeps its listener so it behaves like the other durations if
        // it is ever shown.
        lbl0min.setVisibility(View.GONE);
        lbl0min.setOnClickListener(new OnClick());
        lbl15min.setOnClickListener(new OnClick());
        lbl1hr.setOnClickListener(new OnClick());
        lbl2hr.setOnClickListener(new OnClick());
        rytTop.setOnClickListener(new OnClick());

        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (OverrideScheduleBean) getArguments().getSerializable("data");
            }
        }

        int start_hour = 0, start_min = 0, end_hour = 0, end_min = 0;
        try {
            // start_time and end_time are minutes since midnight, e.g. "1290" gives 21 h 30 min.
            // If start_time fails to parse all four values stay 0. If only end_time fails, the
            // start values are kept and the end shows as midnight.
            start_hour = Integer.parseInt(data.start_time) / 60;
            start_min = Integer.parseInt(data.start_time) % 60;
            end_hour = Integer.parseInt(data.end_time) / 60;
            end_min = Integer.parseInt(data.end_time) % 60;
        } catch (Exception e) {
            // unparsable times keep the values read so far, the rest stay 0
        }

        // Unlike the times, this parse is not guarded. A missing "data" argument or a non-numeric
        // slot_type throws out of onCreateView.
        slotType = Integer.parseInt(data.slot_type);

        String startTimeStr = "", endTimeStr = "";
        // Hours 12 and up are marked PM and, except 12 itself, shifted down by 12, so 21:30 shows
        // hour 9 with PM. Hour 0 shows as 12 AM.
        if (start_hour >= 12) {
            startTimeStr = InternetScheduleAddNewTimeFragment.format2LenStr(start_hour == 12 ? 12 : start_hour - 12) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(start_min) + " PM";
        } else {
            startTimeStr = InternetScheduleAddNewTimeFragment.format2LenStr(start_hour == 0 ? 12 : start_hour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(start_min) + " AM";
        }
        if (end_hour >= 12) {
            endTimeStr = InternetScheduleAddNewTimeFragment.format2LenStr(end_hour == 12 ? 12 : end_hour - 12) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_min) + " PM";
        } else {
            endTimeStr = InternetScheduleAddNewTimeFragment.format2LenStr(end_hour == 0 ? 12 : end_hour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_min) + " AM";
        }

        // slotType 1 is a bedtime extension, 2 a homework-time cancel, 3 a suspend-time cancel;
        // any other value uses the generic request text. The same mapping picks the loading and
        // result texts.
        if (slotType == 1) {
            lblDesc.setText(thisActivity.getResources().getString(R.string.bedtime_extension_request) + "\n" + thisActivity.getResources().getString(R.string.bed_time) + " : " + startTimeStr + "\n" + thisActivity.getResources().getString(R.string.wakeup_time) + " : " + endTimeStr);
        } else if (slotType == 2) {
            lblDesc.setText(thisActivity.getResources().getString(R.string.homeworktime_cancel_request) + "\n" + thisActivity.getResources().getString(R.string.start_time) + " : " + startTimeStr + "\n" + thisActivity.getResources().getString(R.string.end_time) + " : " + endTimeStr);
        } else if (slotType == 3) {
            lblDesc.setText(thisActivity.getResources().getString(R.string.suspendtime_cancel_request) + "\n" + thisActivity.getResources().getString(R.string.start_time) + " : " + startTimeStr + "\n" + thisActivity.getResources().getString(R.string.end_time) + " : " + endTimeStr);
        } else {
            lblDesc.setText(thisActivity.getResources().getString(R.string.request_received_for_upcoming) + "\n" + thisActivity.getResources().getString(R.string.start_time) + " : " + startTimeStr + "\n" + thisActivity.getResources().getString(R.string.end_time) + " : " + endTimeStr);
        }

        imgNotificationListImage.setImageResource(R.drawable.guest);
        // The family icon can still be replaced by userImage below when a profile picture is
        // stored for this id.
        if (data.user_name.equals("Family")) {
            imgNotificationListImage.setImageResource(R.drawable.family);
        }
        userImage(data.device_id, imgNotificationListImage);
        lblUserText.setText(data.user_name);

        // The root view must hold focus for the key listener below to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN of the back key is acted on. Routing it through frmBackArrow
                // makes the hardware key follow the same timing guard as the on-screen arrow.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }


    void showAdvancedOptions() {
        // The bar is made visible before the reveal animation starts, so the animation has
        // something to draw.
        lnrTimeBar.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
        lnrTimeBar.startAnimation(anim);
    }

    void hideAdvancedOptions() {
        Animation anim = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_hide_down);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is hidden only once the hide animation has finished, so the animation
                // stays visible.
                lnrTimeBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lnrTimeBar.startAnimation(anim);
    }

    /**
     * Both tasks share one single-thread executor, so the loading indicator is always started
     * before the request runs, and the request's paths that end it cannot run ahead of it.
     */
    void actionBedtimeAcceptDecline(final int approval_response, String period) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (approval_response == BED_TIME_ACCEPT) {
                    String loadingTextAccept = "";
                    if (slotType == 1) {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.enabling_bedtime_extension);
                    } else if (slotType == 2) {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.approving_homework_time_cancel_request);
                    } else if (slotType == 3) {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.approving_suspend_time_cancel_request);
                    } else {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.approving);
                    }
                    MessageProgress.startLoading(thisActivity, loadingTextAccept);
                } else {
                    String loadingTextAccept = "";
                    if (slotType == 1) {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.declining_bedtime_extension_request);
                    } else if (slotType == 2) {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.declining_homework_time_cancel_request);
                    } else if (slotType == 3) {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.declining_suspend_time_cancel_request);
                    } else {
                        loadingTextAccept = thisActivity.getResources().getString(R.string.declining);
                    }
                    MessageProgress.startLoading(thisActivity, loadingTextAccept);
                }
            }
        });
        executorService.submit(new BedtimeAcceptDeclineRequest(approval_response, period));
        executorService.shutdown();
    }

    /**
     * This runs on a background thread and sends the PUT request. Every path that ends it hands
     * the UI work back to the main thread, and each reply branch ends the loading indicator.
     */
    class BedtimeAcceptDeclineRequest implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        int approval_response = 0;
        String period = "120";

        BedtimeAcceptDeclineRequest(int approval_response, String period) {
            this.approval_response = approval_response;
            this.period = period;
        }

        @Override
        public void run() {

            try {
                String baseUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api = "override-schedule-action-request/";
                // The device id goes both in the URL path and in the device_id header.
                api = api + ApplicationPreferences.getDeviceID(thisActivity);

                // make form data
                ArrayList<FormDataModel> fieldsArrayList = new ArrayList<>();
                fieldsArrayList.add(new FormDataModel("request_id", data.request_id));
                // An accept also sends the chosen period in minutes; a decline sends no period.
                fieldsArrayList.add(new FormDataModel("approval_response", "" + approval_response));
                if (approval_response == BED_TIME_ACCEPT) {
                    fieldsArrayList.add(new FormDataModel("period", period));
                }

                // make header data
                ArrayList<FormDataModel> headersArrayList = new ArrayList<>();
                headersArrayList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headersArrayList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headersArrayList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(baseUrl + api);
                okHttpHelper.setHeaders(headersArrayList);
                okHttpHelper.setParameters(fieldsArrayList);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                // An empty or non-JSON response throws here and is reported by the catch below as
                // a timed-out request.
                JSONObject jsonObject = new JSONObject(strResponse);
                // A reply without "status" ends the loading indicator and shows a toast; nothing
                // is refreshed.
                if (!jsonObject.has("status")) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                        }
                    });
                    return;
                }
                status = jsonObject.getString("status");

                // message stays "" when the reply has no "message" field, and that empty text is
                // what the failure alert receives.
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                // Only the exact status "ok" counts as success; any other value shows the server
                // message as an alert.
                if (status.equals("ok")) {

                    // Pruning the offline cache runs on its own executor, so it can overlap the
                    // user list refresh and the dialog below; nothing waits for it.
                    ExecutorService executorService3 = Executors.newSingleThreadExecutor();
                    executorService3.submit(new NotificationListOfflineDataTask());
                    executorService3.shutdown();

                    // A single-thread executor runs its tasks in order, so the confirmation dialog
                    // is queued only after UserListDbInsertTask has returned.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    executorService.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = "";
                                    if (approval_response == BED_TIME_ACCEPT) {
                                        if (slotType == 1) {
                                            msg = thisActivity.getResources().getString(R.string.bedtime_extension_shall_be_for_mins, period);
                                        } else if (slotType == 2) {
                                            msg = thisActivity.getResources().getString(R.string.homework_time_cancel_request_approved);
                                        } else if (slotType == 3) {
                                            msg = thisActivity.getResources().getString(R.string.suspend_time_cancel_request_approved);
                                        } else {
                                            msg = thisActivity.getResources().getString(R.string.approved);
                                        }
                                    } else {
                                        if (slotType == 1) {
                                            msg = thisActivity.getResources().getString(R.string.no_bedtime_extension_for_today);
                                        } else if (slotType == 2) {
                                            msg = thisActivity.getResources().getString(R.string.homework_time_cancel_request_declined);
                                        } else if (slotType == 3) {
                                            msg = thisActivity.getResources().getString(R.string.suspend_time_cancel_request_declined);
                                        } else {
                                            msg = thisActivity.getResources().getString(R.string.cancelled);
                                        }
                                    }
                                    MessageProgress.endLoading(thisActivity);
                                    // The fragment is popped before the dialog is built, and the
                                    // dialog is given the activity rather than this fragment.
                                    thisActivity.getFragmentManager().popBackStack();

                                    DialogHandler alert = new DialogHandler();
                                    alert.Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                                }
                            });
                        }
                    });
                    executorService.shutdown();

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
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

    /**
     * This task removes the handled request from the cached pending-notifications response.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            JSONObject object = null;
            Cursor cursor = null;
            try {
                String unique_id = thisActivity.getResources().getString(R.string.pending_notifications_api);
                // The transaction ends before the cursor is read; the rows are read from the
                // returned cursor afterwards.
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    String query = "select * from tbl_OfflineCache where unique_id = '" + unique_id + "'";
                    cursor = dbConnect.getWritableDatabase().rawQuery(query, null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // No cached pending-notifications row means there is nothing to prune.
                if (cursor.getCount() <= 0) {
                    return;
                }

                // Only the first cached row with this unique_id is used.
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));

                object = new JSONObject(strResponse);

                if (!object.has("status")) {
                    return;
                }

                if (object.getString("status").equals("ok")) {
                    if (object.has("data")) {
                        JSONArray dataArray = object.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject js = dataArray.getJSONObject(i);
                            if (js.has("key")) {
                                // Entries are matched first by the notification type key, then by
                                // request_id inside that key's value list.
                                if (js.getString("key").equals(data.type)) {
                                    // an unreadable value list is skipped and the remaining keys are still checked
                                    try {
                                        JSONArray jsArray = js.getJSONArray("value");
                                        for (int j = 0; j < jsArray.length(); j++) {
                                            JSONObject js1 = jsArray.getJSONObject(j);
                                            if (js1.getString("request_id").equals(data.request_id)) {
                                                // Removing from jsArray also changes object, because
                                                // org.json returns the nested array itself rather
                                                // than a copy, so the row written below carries the
                                                // whole cached response minus this request.
                                                // JSONArray.remove needs API 19, hence
                                                // @TargetApi(Build.VERSION_CODES.KITKAT) on this class.
                                                jsArray.remove(j);
                                                j--;

                                                ContentValues addData = new ContentValues();
                                                addData.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                                // object + "" serializes the full modified response
                                                // back into the cache row.
                                                addData.put("data", object + "");
                                                addData.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                                try {
                                                    dbConnect.getWritableDatabase().beginTransaction();
                                                    try {
                                                        // CONFLICT_REPLACE swaps out any existing row that
                                                        // collides on a unique constraint of
                                                        // tbl_OfflineCache instead of failing. The write
                                                        // happens once for every matching request_id.
                                                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, addData, SQLiteDatabase.CONFLICT_REPLACE);
                                                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                    } finally {
                                                        dbConnect.getWritableDatabase().endTransaction();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The row is looked up by user_id, and the caller passes the notification's device_id. An
     * empty profile_picture keeps the icon already set. A failed load falls back to the guest
     * icon, even for "Family". Returning false from the listener lets Glide carry on with its own
     * handling.
     */
    void userImage(String user_id, final ImageView imgUserImage) {
        DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
        Cursor cursor = null;
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                String query = "select * from tbl_UserList where user_id = ?";
                cursor = dbConnect.getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String profile_url = cursor.getString(cursor.getColumnIndex("profile_picture"));
                // A null profile_picture throws here and is caught below, so the icon set earlier
                // stays.
                if (profile_url.length() > 0) {
                    Glide.with(thisActivity)
                            .load(profile_url)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    imgUserImage.setImageResource(R.drawable.guest);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .apply(new RequestOptions().circleCrop())
                            .into(imgUserImage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Both dialog callbacks do nothing when run.
     */
    public Runnable aproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    class OnLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Long-pressing accept reveals the duration bar when it is not already showing.
            switch (v.getId()) {
                case R.id.imgBedtimeAccept: {
                    if (lnrTimeBar.getVisibility() != View.VISIBLE) {
                        showAdvancedOptions();
                    }
                }
                break;
            }
            return true;
        }
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    Utilities.logE("frmBackArrow clicked");
                    // The back press is gated on the time since fragment_enter_time. When the
                    // check fails the press is ignored, yet the key listener has still consumed
                    // it.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.imgBedtimeAccept:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    // While the duration bar is showing, a tap on accept only hides it; the
                    // request is sent on a later tap. The default period here is "30".
                    if (lnrTimeBar.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                    } else {
                        actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "30");
                    }
                    break;
                case R.id.lbl0min:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "0");
                    break;
                case R.id.lbl15min:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "15");
                    break;
                case R.id.lbl1hr:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "60");
                    break;
                case R.id.lbl2hr:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_ACCEPT, "120");
                    break;
                case R.id.imgBedtimeReject:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionBedtimeAcceptDecline(BED_TIME_DECLINE, "0");
                    break;
                // Tapping the top area is the other way to close the duration bar.
                case R.id.rytTop:
                    Utilities.logE("rytTop clicked");
                    if (lnrTimeBar.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                    }
                    break;
            }
        }
    }
}
