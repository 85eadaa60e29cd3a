/*
 * Shows one pending request by a user to reach a site, taken from the fragment's "data" argument,
 * and lets the parent approve or block it. onCreateView inflates the layout and calls init, which
 * wires the click, long-click and back-key handlers and fills the labels, site preview and user
 * image. A tap on an action calls actionSiteAccessAcceptDecline, which queues a loading message, a
 * PUT to the site access API and the end of loading on one worker thread. On an "ok" status the
 * request is also removed from the offline cache, and a dialog then pops the fragment. The host
 * must be HomeActivity, whose dbConnect and bottom bar are used.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.vallafen.gryphon.activities.ParentActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PendingSiteAccessRequestsBean;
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
 * The host activity, its database connection and the request bean are set in onCreateView and
 * init, and the handlers and worker-thread tasks below read them from there.
 */
public class SiteAccessRequestFragment extends Fragment {

    @BindView(R.id.imgSitePreview)
    ImageView imgSitePreview;
    @BindView(R.id.imgSiteAccessUser)
    ImageView imgSiteAccessUser;
    @BindView(R.id.lblDescMsg)
    TextView lblDescMsg;
    @BindView(R.id.lblGryphonRank)
    TextView lblGryphonRank;
    @BindView(R.id.lblSiteUrl)
    TextView lblSiteUrl;
    @BindView(R.id.lnrAdvanceOptionsBar)
    LinearLayout lnrAdvanceOptionsBar;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.frmConfirmBar)
    FrameLayout frmConfirmBar;
    @BindView(R.id.lnrAllowAlways)
    LinearLayout lnrAllowAlways;
    @BindView(R.id.lnrAllowNow)
    LinearLayout lnrAllowNow;
    @BindView(R.id.lnrTop)
    LinearLayout lnrTop;
    @BindView(R.id.imgAllowAccess)
    ImageView imgAllowAccess;
    @BindView(R.id.imgBlockAccess)
    ImageView imgBlockAccess;
    /**
     * Set on each onCreateView; the back arrow and the back key compare it with the current time
     * through Utilities.canEnableBackPress before popping.
     */
    long fragment_enter_time = 0;
    /**
     * Kept across calls so a fragment coming back from the back stack reuses the same view instead
     * of inflating a new one; init still runs on it each time.
     */
    View v;
    Activity thisActivity;
    Unbinder unbinder;
    DatabaseConnection dbConnect;
    /**
     * Request shown and acted on; filled from the "data" argument in init, and its user_name may
     * be replaced in alterTextSiteAccessDesc.
     */
    PendingSiteAccessRequestsBean data;
    Resources res;
    /**
     * Values passed as message_handler; they only pick the loading and result texts, while the
     * approval_response sent to the server is a separate number chosen in the click handler.
     */
    static final int SITE_ACCESS_ACCEPT = 102;
    static final int SITE_ACCESS_DECLINE = 101;
    static final int SITE_ACCESS_ALLOW_NOW = 103;
    static final int SITE_ACCESS_ALLOW_ALWAYS = 104;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The casts here and in init need the host to be HomeActivity; any other activity throws a
        // ClassCastException.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        fragment_enter_time = System.currentTimeMillis();
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_site_access_request, container, false);
        }
        // Binding runs on every call, also when the view was reused, so the bound fields point at
        // the current view.
        unbinder = ButterKnife.bind(this, v);
        // Only on API 23 and later does the window get the flag and the status and navigation bar
        // colors below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.thisActivity.getWindow();
            window.addFlags(-2147483648);
            window.setStatusBarColor(ContextCompat.getColor(this.thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(this.thisActivity, R.color.black_trans1));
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

    /**
     * Needs ButterKnife.bind to have run, because every listener goes on a bound view; it also
     * needs a "data" argument, since without one data stays null and the first use in
     * alterTextSiteAccessDesc throws.
     */
    void init(View view) {
        // Each view gets its own OnClick instance; they hold no state, and the switch on the view
        // id picks the action.
        frmBackArrow.setOnClickListener(new OnClick());
        imgAllowAccess.setOnClickListener(new OnClick());
        // Only the allow button has a long-click, and it opens the advanced options bar.
        imgAllowAccess.setOnLongClickListener(new OnLongClick());
        imgBlockAccess.setOnClickListener(new OnClick());
        lnrAllowAlways.setOnClickListener(new OnClick());
        lnrAllowNow.setOnClickListener(new OnClick());
        lnrTop.setOnClickListener(new OnClick());
        // The root view takes focus so that the key listener below receives the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is handled, and it reuses the back arrow's click so
                // the same time gate applies. It returns true, consuming the event even when the
                // gate skips the pop; every other key falls through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (PendingSiteAccessRequestsBean) getArguments().getSerializable("data");
            }
        }
        alterTextSiteAccessDesc();
        Picasso picasso = ((ParentActivity) thisActivity).picasso;
        // The preview loads from web_page_image_id, showing a loading placeholder first and a
        // fallback drawable on error.
        Picasso.with(thisActivity.getApplicationContext()).load(data.web_page_image_id).error(R.drawable.image_not_available_gryphon).placeholder(R.drawable.image_loading_gryphon).into(imgSitePreview);
        // The guest image is the default. It is replaced by the family image when the user name is
        // exactly "Family", and then by the stored profile picture if userImage finds one.
        imgSiteAccessUser.setImageDrawable(Utilities.getDrawable(thisActivity, R.drawable.guest));
        if(data.user_name.equals("Family")){
            imgSiteAccessUser.setImageResource(R.drawable.family);
        }
        userImage(data.user_id,  imgSiteAccessUser);
        // A rank of "0" shows the unavailable text with a plain font and no coloured background.
        // Any other string is shown after the label and, if numeric, picks a shape by range: "92"
        // gives green, "80" orange and "40" the default shape. A non-numeric rank throws in
        // parseInt, is ignored, and leaves the background as the layout set it.
        if (data.gryphon_rank.equals("0")) {
            lblGryphonRank.setText(this.thisActivity.getResources().getString(R.string.rank_is_unavailable));
            Typeface typeFace = Utilities.getTypeFace(this.thisActivity, "fonts/akrobat_regular.otf");
            lblGryphonRank.setPadding(0, 0, 0, 0);
            lblGryphonRank.setTypeface(typeFace);
            lblGryphonRank.setTextColor(this.thisActivity.getResources().getColor(R.color.settings_text));
            lblGryphonRank.setBackground(this.thisActivity.getResources().getDrawable(R.color.transparent));
        } else {
            lblGryphonRank.setText(this.thisActivity.getResources().getString(R.string.gryphon_rank) + "   " + data.gryphon_rank);
            try {

                int rank = Integer.parseInt(data.gryphon_rank);
                if (rank >= 90) {
                    lblGryphonRank.setBackground(this.thisActivity.getResources().getDrawable(R.drawable.gryphon_rank_shape_green));
                } else if (rank >= 75 && rank < 90) {
                    lblGryphonRank.setBackground(this.thisActivity.getResources().getDrawable(R.drawable.gryphon_rank_shape_orange));
                } else {
                    lblGryphonRank.setBackground(this.thisActivity.getResources().getDrawable(R.drawable.gryphon_rank_shape));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs before the user name is used anywhere else. An empty name is replaced in data itself by
     * the unknown-user text, so that text also appears in the later loading and result messages.
     */
    private void alterTextSiteAccessDesc() {
        if (data.user_name.equals("")) {
            data.user_name = thisActivity.getResources().getString(R.string.unknown_user);
        }
        String username = data.user_name + " " + this.thisActivity.getResources().getString(R.string.requested_access_to);
        String siteUrlLbl = data.url;
        lblDescMsg.setText(username);
        lblSiteUrl.setText(siteUrlLbl);
    }

    /**
     * The single-thread executor runs the three submitted tasks one after another in submission
     * order: the loading message, the request, then the end of loading. shutdown only blocks new
     * submissions, so the queued tasks still run, and the method returns at once without waiting
     * for them.
     */
    void actionSiteAccessAcceptDecline(final int approval_response, final int message_handler) {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.submit(new Runnable() {
            @Override
            public void run() {
                // ACCEPT and ALLOW_NOW share the approving text with the user name, and
                // ALLOW_ALWAYS uses a text without the name; any other handler value shows
                // nothing.
                if (message_handler == SITE_ACCESS_ACCEPT) {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_site_for) + " " + data.user_name);
                } else if (message_handler == SITE_ACCESS_ALLOW_NOW) {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_site_for) + " " + data.user_name);
                } else if (message_handler == SITE_ACCESS_DECLINE) {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.declining_site_for) + " " + data.user_name);
                } else if (message_handler == SITE_ACCESS_ALLOW_ALWAYS) {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.approving_site));
                }
            }
        });
        // approval_response is sent as given: the click handler passes 1 for allow now, 3 for the
        // main allow button and for allow always, and 0 for block.
        ex.submit(new SiteAccessAcceptDeclineRequest(approval_response, message_handler));
        ex.submit(new Runnable() {
            @Override
            public void run() {
                MessageProgress.endLoading(thisActivity);
            }
        });
        ex.shutdown();
    }

    /**
     * Sends the PUT for one decision and reports the outcome on the UI thread; both numbers come
     * from the constructor and stay fixed.
     */
    class SiteAccessAcceptDeclineRequest implements Runnable {

        /**
         * The response body and its status and message fields are kept as members so the UI-thread
         * runnables below can read message.
         */
        String strResponse = "";
        String status = "";
        String message = "";
        int approval_response = 0;
        int message_handler = 0;

        SiteAccessAcceptDeclineRequest(int approval_response, int message_handler) {
            this.approval_response = approval_response;
            this.message_handler = message_handler;
        }

        @Override
        public void run() {
            try {
                // The URL is the server host, then the requests path, then "/" and this device's
                // ID; the same ID is also sent as a header.
                String api_hostname = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String site_access_api = thisActivity.getResources().getString(R.string.site_access_requests_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The form body carries the request id and the numeric response as a string, for
                // example "3" for allow always.
                parameters.add(new FormDataModel("request_id", data.request_id));
                parameters.add(new FormDataModel("approval_response", approval_response + ""));
                ArrayList<FormDataModel> headerList = new ArrayList<>();
                headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerList.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Each timeout is 15. A timeout or any other failure in this block lands in the
                // catch below and shows the timed-out toast.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_hostname + site_access_api);
                okHttpHelper.setHeaders(headerList);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                // A body that is not JSON throws here and also ends in the timed-out toast.
                JSONObject jflow = new JSONObject(strResponse);
                if (jflow.has("status")) {
                    status = jflow.getString("status");
                    if (jflow.has("message")) {
                        message = jflow.getString("message");
                    }
                    // Only the exact status "ok" counts as success. The cache cleanup runs on its
                    // own executor, so it does not hold up the dialog.
                    if (status.equals("ok")) {
                        ExecutorService cacheEx = Executors.newSingleThreadExecutor();
                        cacheEx.submit(new NotificationListOfflineDataTask());
                        cacheEx.shutdown();
                        String alertMsg = "";
                        // The result text is chosen with the same mapping from message_handler as
                        // the loading text.
                        if (message_handler == SITE_ACCESS_ACCEPT) {
                            alertMsg = thisActivity.getResources().getString(R.string.site_approved_for) + " " + data.user_name;
                        } else if (message_handler == SITE_ACCESS_ALLOW_NOW) {
                            alertMsg = thisActivity.getResources().getString(R.string.site_approved_for) + " " + data.user_name;
                        } else if (message_handler == SITE_ACCESS_DECLINE) {
                            alertMsg = thisActivity.getResources().getString(R.string.site_declined_for) + " " + data.user_name;
                        } else if (message_handler == SITE_ACCESS_ALLOW_ALWAYS) {
                            alertMsg = thisActivity.getResources().getString(R.string.site_approved);
                        }
                        final String finalAlertMsg = alertMsg;
                        thisActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dialog with a single ok button; aproc pops this fragment
                                        // and bproc does nothing.
                                        new DialogHandler().Confirm(thisActivity, "", finalAlertMsg, res.getString(R.string.ok), "", aproc(), bproc());
                                    }
                                }
                        );
                    } else {
                        thisActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a non-ok status the screen is left first, then the
                                        // server message is shown after passing through
                                        // checkForTokenInvalidMsg.
                                        thisActivity.getFragmentManager().popBackStack();
                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                    }
                                }
                        );
                    }
                } else {
                    // A JSON body with no status only shows a toast and keeps the screen open.
                    thisActivity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                                }
                            }
                    );
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Utilities.logErrors("Site access request api response : " + e1.getLocalizedMessage());
                thisActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        }
                );
            }
        }
    }

    /**
     * Action for the dialog's first button; it leaves this screen by popping the back stack.
     */
    public Runnable aproc() {
        return new Runnable() {
            public void run() {
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Empty action passed as the dialog's second runnable.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * Each action button first checks for a connection and, when offline, shows an alert without
     * sending anything; the back arrow and the top area need no connection.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    if (Utilities.canEnableBackPress(fragment_enter_time, System.currentTimeMillis())) {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lnrAllowNow:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        actionSiteAccessAcceptDecline(1, SITE_ACCESS_ALLOW_NOW);
                    }
                    break;
                case R.id.imgAllowAccess:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        // While the advanced bar is open, a tap on allow only closes it; the
                        // request is sent only on a tap with the bar hidden.
                        if (lnrAdvanceOptionsBar.getVisibility() == View.VISIBLE) {
                            hideAdvancedOptions();
                        } else {
                            actionSiteAccessAcceptDecline(3, SITE_ACCESS_ACCEPT);
                        }
                    }
                    break;
                case R.id.imgBlockAccess:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        actionSiteAccessAcceptDecline(0, SITE_ACCESS_DECLINE);
                    }
                    break;
                case R.id.lnrAllowAlways:
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        actionSiteAccessAcceptDecline(3, SITE_ACCESS_ALLOW_ALWAYS);
                    }
                    break;
                // Tapping the top area closes the advanced bar if it is open and otherwise does
                // nothing.
                case R.id.lnrTop:
                    if (lnrAdvanceOptionsBar.getVisibility() == View.VISIBLE) {
                        hideAdvancedOptions();
                    }
                    break;
            }
        }
    }

    class OnLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.imgAllowAccess:
                    if (lnrAdvanceOptionsBar.getVisibility() != View.VISIBLE) {
                        showAdvancedOptions();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Visibility is set before the animation starts so the bar is drawn while it scales in.
     */
    void showAdvancedOptions() {
        lnrAdvanceOptionsBar.setVisibility(View.VISIBLE);
        Animation ebouncein = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_reveal_up);
        lnrAdvanceOptionsBar.startAnimation(ebouncein);
    }

    /**
     * Starts the scale-down animation on the bar and sets it to GONE in the same step.
     */
    void hideAdvancedOptions() {
        Animation hidden = AnimationUtils.loadAnimation(thisActivity, R.anim.scale_hide_down);
        lnrAdvanceOptionsBar.startAnimation(hidden);
        lnrAdvanceOptionsBar.setVisibility(View.GONE);
    }

    // Removes the handled request from the cached pending notifications.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class NotificationListOfflineDataTask implements Runnable {
        /**
         * Raw cached JSON read from the matching row.
         */
        String strResponse = "";

        @Override
        public void run() {
            Cursor cursor = null;
            try {
                // The cache row is found by matching unique_id against the pending notifications
                // API string.
                String pendingNotificationApi = thisActivity.getResources().getString(R.string.pending_notifications_api);
                dbConnect.getWritableDatabase().beginTransaction();
                try {
                    // The query runs inside a transaction that ends before the cursor is read; the
                    // rows are read afterwards.
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + String.format("tbl_OfflineCache") + " where " + String.format("unique_id") + " = '" + pendingNotificationApi + "'", null);
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first matching row is read; an empty result ends the task without any
                // change.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = (cursor.getString(cursor.getColumnIndex("data")));
                    JSONObject jflow = null;
                    jflow = new JSONObject(strResponse);
                    // The cached JSON must be an object with status "ok" and a data array of
                    // groups holding key and value; the group whose key equals data.type is
                    // searched for the entry with this request_id.
                    if (!jflow.has("status")) return;
                    boolean status = jflow.getString("status").equals("ok");
                    if (status && jflow.has("data")) {
                        JSONArray dataArray = jflow.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject tempDataObj = dataArray.getJSONObject(i);
                            if (!tempDataObj.has("key")) continue;
                            if (tempDataObj.getString("key").equals(data.type)) {
                                JSONArray value = tempDataObj.getJSONArray("value");
                                for (int j = 0; j < value.length(); j++) {
                                    if (value.getJSONObject(j).getString("request_id").equals(data.request_id)) {
                                        // After the entry is removed, the whole edited object is
                                        // written back under the same unique_id with a fresh
                                        // insert_time; CONFLICT_REPLACE replaces any row that
                                        // clashes on a unique constraint.
                                        value.remove(j);
                                        ContentValues cv = new ContentValues();
                                        cv.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                                        cv.put("data", jflow + "");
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
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing column or a malformed cache entry, is only
                // printed; the cursor is closed in finally either way.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Looks up user_id in tbl_UserList through a bound parameter. When a row has a non-empty
     * profile_picture, Glide loads it as a circle into the given view; no row or an empty picture
     * keeps whatever image was already set.
     */
    void userImage(String user_id,  final ImageView imgUserImage) {
        Cursor cursor=null;
        // A local reference to the host's connection, the same object that onCreateView stores in
        // the field.
        DatabaseConnection dbConnect= ((HomeActivity) thisActivity).dbConnect;
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from " + String.format("tbl_UserList") + " where " + String.format("user_id") + " = ?", new String[]{user_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if(cursor.getCount()>0){
                cursor.moveToNext();
                String profile_picture = cursor.getString(cursor.getColumnIndex("profile_picture"));
                // A null profile_picture throws here, is caught below, and leaves the current
                // image in place.
                if (profile_picture.length() > 0) {
                    Glide.with(thisActivity)
                            .load(profile_picture)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // If the load fails, the view falls back to the guest image,
                                    // even where the family image had been set. Returning true
                                    // keeps Glide from replacing it.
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
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
