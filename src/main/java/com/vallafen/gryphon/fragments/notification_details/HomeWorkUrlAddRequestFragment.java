/*
 * Shows one pending request from a user to add a website to a homework URL list, and lets the
 * viewer accept or decline it. onCreateView inflates and binds the layout, then init reads the
 * request bean from the arguments, builds a description with a tappable URL, and loads the site
 * preview and the requester's picture. Accept and decline each queue four steps on a single-thread
 * executor: show progress, send the PUT request, run NotificationListDbInsertTask, then hide
 * progress. On an "ok" reply, another task removes the handled request from the cached
 * pending-notifications JSON in tbl_OfflineCache, while the UI thread pops this fragment and shows
 * a confirmation dialog.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.vallafen.gryphon.tasks.NotificationListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a HomeActivity, for dbConnect and frmBottomBar, and a ParentActivity,
 * for picasso, since both casts are made without checks.
 */
public class HomeWorkUrlAddRequestFragment extends Fragment {

    Resources res;
    Unbinder unbinder;
    Activity thisActivity;
    /**
     * Set on each onCreateView and compared with the click time in Utilities.canEnableBackPress
     * before the back stack is popped.
     */
    long fragment_enter_time = 0;

    /**
     * Deserialized from the "data" argument in init; the description, both images, the PUT body
     * and the cache cleanup all read it directly.
     */
    PendingHomeworkUrlAddRequestBean data;

    /**
     * Sent as the approval_response form field; the accept value also picks the whitelist alert
     * text over the declined text.
     */
    static final int HOMEWORK_URL_ADD_REQUEST_DECLINE = 0;
    static final int HOMEWORK_URL_ADD_REQUEST_ACCEPT = 1;
    //services
    DatabaseConnection dbConnect;

    //UI Tags
    View v;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.imgSitePreview)
    ImageView imgSitePreview;
    @BindView(R.id.lblDescMsg)
    TextView lblDescMsg;
    @BindView(R.id.lblGryphonRank)
    TextView lblGryphonRank;
    @BindView(R.id.imgSiteAccessUser)
    ImageView imgSiteAccessUser;
    @BindView(R.id.imgAllowAccess)
    ImageView imgAllowAccess;
    @BindView(R.id.imgBlockAccess)
    ImageView imgBlockAccess;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // thisActivity, res and dbConnect are captured here and used later from background threads
        // by the inner tasks.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();
        // The inflated view is kept in v and reused if the fragment's view is created again, but
        // ButterKnife is rebound to it each time.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_site_access_request, container, false);
        }
        unbinder = ButterKnife.bind(this, v);
        // Status and navigation bar colours are only changed on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(v);
        return v;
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

    void init(View v) {
        // Each click listener is a separate OnClick, which picks its action from the clicked
        // view's id.
        frmBackArrow.setOnClickListener(new OnClick());
        imgAllowAccess.setOnClickListener(new OnClick());
        imgBlockAccess.setOnClickListener(new OnClick());
        lblTitle.setText(thisActivity.getResources().getString(R.string.homework_website));
        // The root view must be focusable and focused for its key listener to receive the hardware
        // back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key is consumed; sending it through frmBackArrow
                // applies the same enter-time check as the on-screen arrow.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        // The "data" argument must be present, because every step after this dereferences data
        // without a null check.
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (PendingHomeworkUrlAddRequestBean) getArguments().getSerializable("data");
            }
        }

        // Must run after data is set, since it reads the user name and URL from it.
        alterTextHomeWorkUrlDesc();

        Utilities.logE("data.image: " + data.image);
        Picasso picasso = ((ParentActivity) thisActivity).picasso;
        // Picasso shows the loading drawable until the preview arrives and the not-available
        // drawable if the load fails.
        Picasso.with(thisActivity.getApplicationContext())
                .load(data.image)
                .error(R.drawable.image_not_available_gryphon)
                .placeholder(R.drawable.image_loading_gryphon)
                .into(imgSitePreview);
        // The guest image is set first so it stays when no user row or picture URL is found.
        imgSiteAccessUser.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        // Replaces the guest image asynchronously if tbl_UserList has a picture URL for this user.
        userImage(data.user_id, imgSiteAccessUser);
        // The rank is shown after the label, separated by three spaces.
        lblGryphonRank.setText(thisActivity.getResources().getString(R.string.gryphon_rank)+"   "+data.gryphon_rank);
    }

    /**
     * Builds one spannable message of the form name + requested text, a newline and the URL, then
     * the list text, with colours and a click span over the URL. For example, if the first part is
     * 20 characters and data.url is "abc.com", url is "\nabc.com" (8 characters), so grey covers
     * 0–20, blue and clickable cover 20–28, and grey covers 28 to the end.
     */
    private void alterTextHomeWorkUrlDesc() {
        Typeface typeFace = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // This overwrites the bean's user_name, so the decline alert in HomeworkUrlAddRequest also
        // shows the unknown-user text.
        if (data.user_name.equals("")) {
            data.user_name = thisActivity.getResources().getString(R.string.unknown_user);
        }

        String userNameAndRequestedTxt;
        String url;
        String allowedAddText;
        userNameAndRequestedTxt = data.user_name + " " + thisActivity.getResources().getString(R.string.requested_to_add);
        // The leading newline puts the URL on its own line and counts toward url.length(), so it
        // lies inside the link range.
        url = "\n" + data.url;
        allowedAddText = " " + thisActivity.getResources().getString(R.string.to_homework_URL_list);

        String message = userNameAndRequestedTxt + url + allowedAddText;

        int color_grey = Utilities.getColor(thisActivity, R.color.gryphon_grey);
        int color_url = Utilities.getColor(thisActivity, R.color.gryphon_link_blue);

        SpannableString spannable = new SpannableString(message);
        // The custom typeface spans the whole message; the colour spans below only change colour.
        spannable.setSpan(new Utilities.CustomTypefaceSpan("", typeFace), 0, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color_grey), 0, userNameAndRequestedTxt.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(color_url), userNameAndRequestedTxt.length(), userNameAndRequestedTxt.length() + url.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(color_grey), userNameAndRequestedTxt.length() + url.length(), message.length(), 0);

        // Local class, so it can read data and the effectively final color_url from this method.
        class SiteClickableSpan extends ClickableSpan {
            @Override
            public void onClick(View textView) {
                String urlToOpen = "";
                if (!data.url.startsWith("http://") && !data.url.startsWith("https://")) {
                    urlToOpen = "http://" + data.url;
                } else {
                    urlToOpen = data.url;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlToOpen));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                int linkTextColor = color_url;
                ds.setColor(linkTextColor);
                ds.setUnderlineText(false);
            }

        }

        // Covers exactly the same range as the blue colour span, the newline included.
        spannable.setSpan(new SiteClickableSpan(), userNameAndRequestedTxt.length(), userNameAndRequestedTxt.length() + url.length(), 0);

        builder.append(spannable);
        lblDescMsg.setText(builder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight hides
        // the selection flash on tap.
        lblDescMsg.setMovementMethod(LinkMovementMethod.getInstance());
        lblDescMsg.setHighlightColor(Utilities.getColor(thisActivity, R.color.transparent));
    }

    /**
     * Looks up the user's row in tbl_UserList and, if its profile_picture is non-empty, loads it
     * circle-cropped into the given view with Glide. The query runs in a transaction that has
     * ended before the cursor is read. Any exception is printed and the guest image stays.
     */
    void userImage(String user_id, final ImageView imgUserImage) {
        DatabaseConnection dbConnect = ((HomeActivity) thisActivity).dbConnect;
        try {
            String query = "";
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                query = "select * from tbl_UserList where user_id = ?";
                // A null user_id is bound as the text "null".
                cursor = dbConnect.getWritableDatabase().rawQuery(query, new String[]{String.valueOf(user_id)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if(cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    String profile_picture_url =cursor.getString(cursor.getColumnIndex("profile_picture"));
                    // An empty picture URL leaves the guest image set earlier in init.
                    if(profile_picture_url.length()>0){
                        Glide.with(thisActivity).load(profile_picture_url).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning true after resetting to guest keeps Glide
                                        // from replacing it.
                                        imgUserImage.setImageResource(R.drawable.guest);
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide put the loaded drawable into
                                        // the view as usual.
                                        return false;
                                    }
                                })
                                .apply(new RequestOptions().circleCrop())
                                .into(imgUserImage);
                    }
                    // Only the first matching row is used.
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tasks run one after another on one background thread in submission order, so
            // progress is shown before the request and hidden only after the database task ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            switch (v.getId()) {
                case R.id.frmBackArrow: {
                    // Rapid back presses right after entering are ignored when canEnableBackPress
                    // returns false.
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                }
                break;
                case R.id.imgAllowAccess: {
                    // Without a connection, an alert is shown and nothing is queued.
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.adding_site_to_whitelist));
                        }
                    });
                    // The request task reports its own result on the UI thread; the next steps run
                    // whether it succeeded or not.
                    executor.submit(new HomeworkUrlAddRequest(HOMEWORK_URL_ADD_REQUEST_ACCEPT, ""));
                    // Queued after the request so it starts only once the request task has
                    // returned.
                    executor.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown accepts no new tasks but lets the four queued ones finish.
                    executor.shutdown();
                }
                break;
                case R.id.imgBlockAccess: {
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        return;
                    }
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_homework_url_add_request));
                        }
                    });
                    // Same sequence as accept, but the body carries the decline value and the
                    // progress text differs.
                    executor.submit(new HomeworkUrlAddRequest(HOMEWORK_URL_ADD_REQUEST_DECLINE, ""));
                    executor.submit(new NotificationListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.shutdown();
                }
                break;
            }
        }
    }

    /**
     * Empty callbacks handed to DialogHandler.Confirm, so the dialog's buttons trigger no extra
     * work from this fragment.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() { }
        };
    }

    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() { }
        };
    }

    /**
     * Sends the accept or decline decision for data.request_id and reports the result on the UI
     * thread. The URL is API_SERVER_URL, the request API name, then "/" and the device id; the
     * body is form data with request_id and approval_response. Missing status, a non-"ok" status
     * and any exception each lead to a different toast or alert.
     */
    class HomeworkUrlAddRequest implements Runnable {
        String strResponse = "", status = "", message = "",
                token = "", device_id = "", mobile_device_token = "",
                device_scope ="";
        /**
         * Sent as its decimal text, "0" for decline or "1" for accept.
         */
        int approval_response = 0;
        HomeworkUrlAddRequest(int approval_response,String device_scope){
            this.approval_response = approval_response;
            this.device_scope=device_scope;
        }

        @Override
        public void run() {
            try {
                String apiServer = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String apiName = thisActivity.getResources().getString(R.string.home_work_url_add_request_api)
                        + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params_body = new ArrayList<>();
                params_body.add(new FormDataModel("request_id", data.request_id));
                params_body.add(new FormDataModel("approval_response", approval_response+""));
                ArrayList<FormDataModel> params_headers = new ArrayList<>();
                params_headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                params_headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                params_headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are all set to 15, in OkHttpHelper's units.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(apiServer + apiName);
                okHttpHelper.setHeaders(params_headers);
                okHttpHelper.setParameters(params_body);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                // The call blocks this executor thread and returns the body as text; a body that
                // is not a JSON object makes the constructor throw, which ends in the catch below.
                strResponse = okHttpHelper.execute();
                JSONObject resp = new JSONObject(strResponse);
                // A reply without "status" counts as a failure and shows the failure toast.
                if (!resp.has("status")) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.homeworkUrlAddRequest_failed));
                        }
                    });
                    return;
                }
                status = resp.getString("status");
                // message stays "" when the reply has none, and that is what the alert shows on a
                // non-"ok" status.
                if (resp.has("message")) {
                    message = resp.getString("message");
                }
                if (status.equals("ok")) {
                    // The cache cleanup runs on its own thread, alongside the UI update below.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new NotificationListOfflineDataTask());
                    executor.shutdown();
                    String txtAlertMsg = "";
                    // Only the accept value gives the whitelist text; any other value gives the
                    // declined text followed by the user name.
                    if (approval_response == HOMEWORK_URL_ADD_REQUEST_ACCEPT) {
                        txtAlertMsg = thisActivity.getResources().getString(R.string.site_added_to_Whitelist);
                    } else {
                        txtAlertMsg = thisActivity.getResources().getString(R.string.site_Declined_for_username) + " " + data.user_name;
                    }
                    final String finalAlertMsg = txtAlertMsg;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment is popped first, so the dialog appears over the
                            // previous screen.
                            thisActivity.getFragmentManager().popBackStack();
                            new DialogHandler().Confirm(thisActivity, "",
                                    finalAlertMsg,
                                    thisActivity.getResources().getString(R.string.ok),
                                    "", aproc(), bproc());
                        }
                    });
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server message passes through checkForTokenInvalidMsg before it
                            // is shown.
                            Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception here, including network errors and bad JSON, shows the timed-out
                // toast.
                e.printStackTrace();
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
     * Edits the cached pending-notifications reply in place so the handled request is gone from
     * the offline list. JSONArray.remove is only available from API 19, hence the KitKat target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";

        @Override
        public void run() {
            try {
                String apiName = thisActivity.getResources().getString(R.string.pending_notifications_api);
                String query = "";
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // The cache row is keyed by the pending-notifications API name, the same key
                    // written back below, so the edited copy replaces the cached one.
                    query = "select * from tbl_OfflineCache where unique_id = '" + apiName + "'";
                    cursor = dbConnect.getWritableDatabase().rawQuery(query, null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // With no cached reply there is nothing to edit and the task stops.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Only the first row's data column is used.
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                        break;
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    return;
                }

                JSONObject jsonResponse = new JSONObject(strResponse);
                // The cached JSON must have status "ok" and a "data" array, or nothing is changed.
                if (!jsonResponse.has("status")) {
                    return;
                }
                String status = jsonResponse.getString("status");
                if (status.equals("ok")) {
                    if (!jsonResponse.has("data")) {
                        return;
                    }
                    JSONArray jsonData = jsonResponse.getJSONArray("data");
                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject jsonData_ = jsonData.getJSONObject(i);
                        if (!jsonData_.has("key")) {
                            continue;
                        }
                        // Only the group whose key equals data.type is searched for the request.
                        if (jsonData_.getString("key").equals(data.type)) {
                            JSONArray jsonvalue = jsonData_.getJSONArray("value");
                            for (int j = 0; j < jsonvalue.length(); j++) {
                                if (jsonvalue.getJSONObject(j).getString("request_id").equals(data.request_id)) {
                                    // remove shifts later items down, so j is decremented to check
                                    // the item now at j. For [A(r1), B(r1), C] with request_id r1:
                                    // A is removed, j goes from -1 back to 0, B is checked and
                                    // removed, then C stays.
                                    jsonvalue.remove(j);
                                    j--;
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                    // jsonvalue is part of jsonResponse, so serializing
                                    // jsonResponse saves the array with the item removed; this
                                    // write happens after each removal.
                                    contentValues.put("data", jsonResponse + "");
                                    contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        try {
                                            // CONFLICT_REPLACE makes a row that conflicts on a
                                            // unique constraint be replaced instead of failing.
                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        } finally {
                                            dbConnect.getWritableDatabase().endTransaction();
                                        }
                                    } catch (Exception e) {
                                        // A failed write is printed and the loop goes on with the
                                        // remaining items.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parse or database errors end the task after printing; the cached data keeps any
                // writes already made.
                e.printStackTrace();
            }
        }
    }
}
