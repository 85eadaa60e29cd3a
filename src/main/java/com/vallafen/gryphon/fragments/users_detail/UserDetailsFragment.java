/*
 * Shows one user's profile, browsing history and daily screen-time allowance. It also lets the
 * viewer pause or resume that user, schedule a 5- or 15-minute delayed pause, add or remove reward
 * hours, filter or clear the history, and open the URL and settings screens. init reads the
 * fragment arguments and queues work on single-thread executors: cached JSON from tbl_OfflineCache
 * is drawn first, then network tasks fetch fresh responses, write them back under the same
 * unique_id key and draw again. Worker threads and the main thread share usersBean (the "data"
 * argument), data (parsed user info), the history list and isUserLevelDelayedPause (0 none, 1
 * network-wide delayed pause, 2 per-user), and workers change this fragment's views through
 * runOnUiThread. The history tasks take their user id from usersBean, so they depend on the "data"
 * argument having been drawn first, and a preference flag stops the first-load, pull-to-refresh
 * and scroll-triggered history fetches from overlapping.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.vallafen.gryphon.adapters.usersscreen.HistoryAdapter;
import com.vallafen.gryphon.datamodels.users.HistoryBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.tasks.GetBrowsingHistoryTask;
import com.vallafen.gryphon.tasks.GetScreenTimeTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared by the main thread, the executor threads started below and the progress
 * Timer thread. Several tasks check isAdded before posting UI work, so a detached fragment does
 * not draw.
 */
public class UserDetailsFragment extends Fragment {

    /**
     * Kept across onCreateView calls: the layout is inflated only while this is null. When the
     * fragment comes back from the back stack, the same view tree is bound again and init runs on
     * it a second time.
     */
    View v;
    /**
     * Captured in onCreateView and used by worker threads for resources, preferences and
     * runOnUiThread, so nothing may read it before the first onCreateView.
     */
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;
    /**
     * Set from the "user_id" argument; while it is empty, the tbl_UserList query and the cache
     * keys built from it match no stored row.
     */
    String user_id = "";
    ArrayList<HistoryBean> lstHistoryBeen = new ArrayList<>();
    /**
     * Names handed to UserSettingsFragment under "hsUserNames". showUserDetails and
     * processUserDetailsJson add the current user's name, so the set holds it once either has run.
     */
    HashSet<String> hsUserNames = new HashSet<>();
    /**
     * Held as fields so the Timer task, the receivers and the click handlers can dismiss them.
     * dialog_delayed_pause stays null until the first countdown dialog, and the dismiss calls that
     * touch it sit inside try blocks.
     */
    Dialog dialog_history_filter, dialog_delayed_pause;
    /**
     * Becomes true after UpdateBrowsingHistorySettings succeeds with any action other than
     * "delete", and is passed to the settings screen as "block_unblock".
     */
    boolean block_unblock = false;
    /**
     * Period of the screen-time countdown, 60 000 ms, matching the one-minute step of
     * timeRemainingInMinutes.
     */
    private static final int INTERVAL = 1000 * 60;  // 1 min in milliseconds
    /**
     * 0 means no pending delayed pause, 1 a network-wide one read from the dashboard timestamp, 2
     * one stored for this user. While it is nonzero, a tap on the pause button opens the countdown
     * dialog, and the render methods leave the timer icon in place.
     */
    int isUserLevelDelayedPause = 0;
    /**
     * internet_status of the last drawn tbl_UserList row; the cancel button of the countdown
     * dialog uses it to put back the pause or play icon.
     */
    String init_internet_status = "";
    /**
     * Filter applied by processBrowsingHistoryJson: 1 keeps all entries, 2 only blocked_state 4, 3
     * everything else.
     */
    int hitsory_filter_type = 1;
    /**
     * Either "ListView" or "ImageView"; toggled by the switch and passed to HistoryAdapter as its
     * view type.
     */
    String str_view_type = "ListView";
    /**
     * Copy of the cached "screentime" array with today's "extension" changed by rewardValueEdited;
     * UpdateScreenTime sends it as the "screentime" form field.
     */
    JSONArray jsonArrayRedwardTimeUpdated = new JSONArray();
    /**
     * Minutes left in the live countdown. showTimeRemaining seeds it, and each tick of
     * mHandlerScreenTimeTask lowers it by one while it is above 0.
     */
    int timeRemainingInMinutes = 0;
    /**
     * The " / HH:MM" suffix with the day's total allowance, built by showTimeRemaining and
     * appended by the minute tick; a 3-hour total gives " / 03:00".
     */
    String totalTimeText = "";

    /**
     * Result of ButterKnife.bind in onCreateView.
     */
    Unbinder unbinder;
    @BindView(R.id.sw_refresh)
    SwipeRefreshLayout sw_refresh;

    @BindView(R.id.rytDetails)
    RelativeLayout rytDetails;
    @BindView(R.id.imgUserImage)
    ImageView imgUserImage;
    @BindView(R.id.lblUserName)
    TextView lblUserName;
    @BindView(R.id.imgUsernameInfo)
    ImageView imgUsernameInfo;
    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    @BindView(R.id.lblUserAgeFactor)
    TextView lblUserAgeFactor;
    @BindView(R.id.imgEditUser)
    ImageView imgEditUser;
    @BindView(R.id.frmBg)
    FrameLayout frmBg;
    @BindView(R.id.lblDeviceCount)
    TextView lblDeviceCount;
    @BindView(R.id.lblActiveFor)
    TextView lblActiveFor;
    @BindView(R.id.lblNoHistory)
    TextView lblNoHistory;
    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;
    @BindView(R.id.llHistoryFilters)
    LinearLayout llHistoryFilters;
    @BindView(R.id.lblURLName)
    TextView lblURLName;
    @BindView(R.id.lblURLStatusBar)
    TextView lblURLStatusBar;
    @BindView(R.id.llCustomURL)
    LinearLayout llCustomURL;
    @BindView(R.id.ll_history_always_allowed)
    LinearLayout ll_history_always_allowed;
    @BindView(R.id.ll_history_never_allowed)
    LinearLayout ll_history_never_allowed;
    @BindView(R.id.ll_history_allow_during_regular_time)
    LinearLayout ll_history_allow_during_regular_time;
    @BindView(R.id.ll_history_allow_during_homework_time)
    LinearLayout ll_history_allow_during_homework_time;
    @BindView(R.id.rl_select_container)
    RelativeLayout rl_select_container;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblClearHistory)
    TextView lblClearHistory;
    @BindView(R.id.lblHistoryAll)
    TextView lblHistoryAll;
    @BindView(R.id.lblHistoryBlocked)
    TextView lblHistoryBlocked;
    @BindView(R.id.lblHistoryAllowed)
    TextView lblHistoryAllowed;
    @BindView(R.id.lblHistoryViewType)
    TextView lblHistoryViewType;
    @BindView(R.id.imgListViewSwitch)
    ImageView imgListViewSwitch;
    @BindView(R.id.lblUserDetailsLoading)
    TextView lblUserDetailsLoading;
    @BindView(R.id.lblHistoryFilter)
    TextView lblHistoryFilter;
    @BindView(R.id.lblCancelHistoryOptions)
    TextView lblCancelHistoryOptions;
    @BindView(R.id.lblRewardTimeAdd)
    TextView lblRewardTimeAdd;
    @BindView(R.id.lblRewardTimeRemove)
    TextView lblRewardTimeRemove;
    /**
     * Its tag holds today's reward extension in minutes, which rewardValueEdited reads and
     * rewrites.
     */
    @BindView(R.id.lblRewardTime)
    TextView lblRewardTime;
    /**
     * Its tag holds today's base allowance in whole hours. Its visibility also decides in init
     * whether screen-time work is queued.
     */
    @BindView(R.id.lblTimeRemaining)
    TextView lblTimeRemaining;
    @BindView(R.id.ll_reward_time)
    LinearLayout ll_reward_time;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment. The minute tick therefore updates lblTimeRemaining on that thread.
     */
    Handler mHandlerScreenTime = new Handler();
    /**
     * Self-rescheduling tick: each run advances the countdown and then posts itself again INTERVAL
     * later. showTimeRemaining starts it by calling run() directly, and removeCallbacks in
     * onDestroyView and showTimeRemaining drops the pending post.
     */
    Runnable mHandlerScreenTimeTask = new Runnable() {
        @Override
        public void run() {
            runThreadForEveryOneMinute();
            mHandlerScreenTime.postDelayed(mHandlerScreenTimeTask, INTERVAL);
        }
    };

    /**
     * URL and status of the last tapped history row. UpdateBrowsingHistorySettings reads both; an
     * action of "delete" makes it send user_id "all".
     */
    String str_url, str_action;
    CustomGridLayoutManager deviceLayoutManager;
    HistoryAdapter historyAdapter;
    /**
     * Tapping a history row opens CustomURLFragment for that entry. It replaces this fragment in
     * frmRoot and goes on the back stack, so back returns here.
     */
    HistoryAdapter.OnItemClickListener onItemClickListener = new HistoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, String url, String url_status, HistoryBean historyBean) {
            Utilities.logD("historyclicked " + url + "  " + url_status);
            str_url = url;
            str_action = url_status;
            // The option sheet is hidden first, so it is not still open when the user comes back.
            rl_select_container.setVisibility(View.GONE);

            Bundle bundle = new Bundle();
            // Passes the bean parsed from the user-info response, which is null until
            // UserDetailsOfflineDataTask or UserDetailsFetchTask has parsed one.
            bundle.putSerializable("data", data);
            bundle.putSerializable("historyBean", historyBean);
            bundle.putString("from", "BrowsingHistory");

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            CustomURLFragment customURLFragment = new CustomURLFragment();
            customURLFragment.setArguments(bundle);

            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                    R.animator.fade_in, R.animator.scalexy_exit);
            transaction.replace(R.id.frmRoot, customURLFragment, "CustomURLFragment");
            transaction.addToBackStack("CustomURLFragment");
            transaction.commit();
        }
    };

    /**
     * Handler given to HistoryAdapter. The switch has no cases, so every message it receives ends
     * after the base handling.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            }
        }
    };
    /**
     * Bean from the "data" argument, set by showUserDetails. The history, clear and URL-state
     * requests take user_id from it. It keeps its value after onPause removes the argument,
     * because the same instance is reused.
     */
    UsersBean usersBean;
    /**
     * Bean parsed from the user-info JSON by processUserDetailsJson, separate from usersBean. The
     * settings screen, the custom URL check and the device-level delayed-pause cleanup use this
     * one.
     */
    UsersBean data;

    /**
     * Countdown values for showDelayedPauseProgressAlert. The Timer task below declares its own
     * pair with the same names, so the two never share values.
     */
    long minutes = 0, seconds = 0;

    /**
     * Created at most once, on the first countdown dialog, and cancelled only in onDestroy. From
     * the first dialog on, the one-second task keeps running for as long as the fragment lives.
     */
    Timer mTimerProgress;
    /**
     * The lblMessage of the current countdown dialog; the Timer task writes into whichever dialog
     * was built last.
     */
    TextView textProgressAlertMsg;

    /**
     * Runs every second on the Timer thread. It recomputes how long is left before the pending
     * delayed pause, writes that into the dialog as M:SS and dismisses the dialog once nothing is
     * left.
     */
    TimerTask timerTaskProgressAlertUser = new TimerTask() {
        long minutes = 0, seconds = 0;

        public void run() {

            // State 1 reads the network-wide timestamp; any other state falls through to the
            // per-user list below.
            if (isUserLevelDelayedPause == 1) {
                final long timeStamp = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                // Timestamps are Unix seconds, compared with the current time divided down from
                // milliseconds.
                if (timeStamp > 0) {
                    final long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < timeStamp) {
                        // Posted ahead of the display runnable below. Both go to the main thread's
                        // queue in order, so the values are set before they are shown.
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Multiplying both sides by 1000 and dividing again leaves plain
                                // seconds. A timestamp of 1300 and a current time of 1175 give 125
                                // s, so minutes is 2 and seconds 5, shown as "2:05".
                                minutes = ((timeStamp * 1000) - (currentTime * 1000)) / 1000 / 60;
                                seconds = ((timeStamp * 1000) - (currentTime * 1000)) / 1000 % 60;
                            }
                        });
                    } else {
                        // A timestamp already passed, or none at all, leaves nothing to count,
                        // which closes the dialog below.
                        minutes = 0;
                        seconds = 0;
                    }
                } else {
                    minutes = 0;
                    seconds = 0;
                }
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Zero on both means the pause is due or gone. isShowing on a dialog
                            // that was never built throws, and the catch absorbs it.
                            if (minutes == 0 && seconds == 0) {
                                try {
                                    if (dialog_delayed_pause.isShowing())
                                        dialog_delayed_pause.dismiss();
                                } catch (Exception ex) {
                                }
                            } else {
                                // Pads seconds to two digits, so 5 becomes "05".
                                String sec = seconds + "";
                                if (seconds < 10) {
                                    sec = "0" + seconds;
                                }
                                textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            } else {
                try {
                    // The preference holds a JSON array of objects with user_name, user_id and
                    // pause_time. A string that does not parse skips the scan and leaves the
                    // previous tick's values.
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    // Reset before the scan, so a user with no entry, or one whose pause_time has
                    // passed, ends at 0:00 and the dialog is dismissed.
                    minutes = 0;
                    seconds = 0;
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObjectU = jsonArrayUsers.getJSONObject(i);
                        // Entries are matched here by user_id against usersBean, whereas
                        // showDelayedPauseIfAny matches them by displayed name.
                        if (jsonObjectU.getString("user_id").equals(usersBean.user_id)) {
                            long delayedPauseUserLevel = jsonObjectU.getLong("pause_time");
                            if (delayedPauseUserLevel > 0) {
                                long time = System.currentTimeMillis() / 1000;
                                if (time < delayedPauseUserLevel) {
                                    minutes = ((delayedPauseUserLevel * 1000) - (time * 1000)) / 1000 / 60;
                                    seconds = ((delayedPauseUserLevel * 1000) - (time * 1000)) / 1000 % 60;
                                } else if (time == delayedPauseUserLevel) {
                                    // Equal times also count as nothing left; a pause_time already
                                    // behind the clock keeps the zeros set before the scan.
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                }

                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (minutes == 0 && seconds == 0) {
                                try {
                                    if (dialog_delayed_pause.isShowing())
                                        dialog_delayed_pause.dismiss();
                                } catch (Exception ex) {
                                }
                            } else {
                                String sec = seconds + "";
                                if (seconds < 10) {
                                    sec = "0" + seconds;
                                }
                                // The per-user message starts with the name currently shown in
                                // lblUserName.
                                textProgressAlertMsg.setText(lblUserName.getText().toString() + " " + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " " + minutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The host must be HomeActivity; its dbConnect is the database that every cache read and
        // write in this fragment goes through.
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        // Reusing the old view keeps its scroll position and adapter state when the user comes
        // back from the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_user_details, container, false);
        }

        // Binding runs on every call, including for a reused view, so the @BindView fields always
        // point into v.
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are changed only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init reads the fragment arguments and starts the loads, so it must run after binding.
        init(v);
        try {
            // Registered per view and unregistered in onDestroyView. If registration fails, the
            // error is swallowed and the screen misses those broadcasts.
            delayedPauseReceiver = new DelayedPauseReceiver();
            thisActivity.registerReceiver(delayedPauseReceiver, new IntentFilter("UsersFragment.PushNotificationReceived"));
        } catch (Exception ex) {
        }
        return v;
    }

    /**
     * Stops the pending minute tick and unregisters the delayed-pause receiver together with the
     * view, so neither touches unbound views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandlerScreenTime.removeCallbacks(mHandlerScreenTimeTask);
        try {
            thisActivity.unregisterReceiver(delayedPauseReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * The one-second Timer is stopped only here; it keeps firing through view destruction until
     * the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimerProgress != null)
            mTimerProgress.cancel();
    }

    /**
     * Order matters here: checkFeaturesList can hide lblTimeRemaining, and the screen-time tasks
     * below are queued only while that label is visible.
     */
    void init(View v) {
        checkFeaturesList();
        // Clears the history in-flight flag on every entry, so a flag left raised earlier cannot
        // block this screen's first fetch.
        ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
        GryphonApplication.getInstance();
        GryphonApplication.isAppUpdated = false;
        // One listener class serves all these controls and dispatches on the view id.
        frmBackArrow.setOnClickListener(new OnClick());
        lblClearHistory.setOnClickListener(new OnClick());
        imgUsernameInfo.setOnClickListener(new OnClick());
        llCustomURL.setOnClickListener(new OnClick());
        lblHistoryFilter.setOnClickListener(new OnClick());
        lblHistoryAll.setOnClickListener(new OnClick());
        lblHistoryAllowed.setOnClickListener(new OnClick());
        lblHistoryBlocked.setOnClickListener(new OnClick());
        lblCancelHistoryOptions.setOnClickListener(new OnClick());
        imgListViewSwitch.setOnClickListener(new OnClick());
        lblRewardTimeAdd.setOnClickListener(new OnClick());
        lblRewardTimeRemove.setOnClickListener(new OnClick());
        // Starting tags are 0 minutes of reward and a 24-hour base; showTimeRemaining replaces
        // both with today's values before the reward buttons are enabled.
        lblRewardTime.setTag(0);
        lblTimeRemaining.setTag(24);
        // The reward row stays hidden and inert until showTimeRemaining finds a cached allowance
        // below 24 hours.
        lblRewardTimeAdd.setEnabled(false);
        lblRewardTimeRemove.setEnabled(false);
        ll_reward_time.setVisibility(View.GONE);


        frmBg.setBackgroundResource(R.drawable.border_gryphon_orange_white_solid_circle_bg);

        // The root view takes focus so that its key listener receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back is routed through the arrow's click handler, so the hardware and
                    // on-screen back behave the same, including closing the option sheet first.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // Without arguments nothing is loaded; the screen keeps its layout defaults and only the
        // listeners are set.
        if (getArguments() != null) {
            if (getArguments().containsKey("user_id"))
                user_id = getArguments().getString("user_id");
            if (getArguments().containsKey("hsUserNames"))
                hsUserNames = (HashSet<String>) getArguments().getSerializable("hsUserNames");

            // A single-thread executor runs its tasks one after another on one worker thread. The
            // cached user info, cached history and screen-time steps queued on it therefore never
            // overlap each other.
            ExecutorService executorProfile = Executors.newSingleThreadExecutor();
            executorProfile.submit(new UserDetailsOfflineDataTask());

            // With a "data" bean, the header is drawn from it at once and then redrawn from the
            // stored tbl_UserList row. Without it, only the row is used and usersBean is not
            // assigned here.
            if (getArguments().containsKey("data")) {
                showUserDetails();
                showUserDetailsfromDB();
            } else {
                showUserDetailsfromDB();
            }

            // Queued after the header is drawn; it builds its cache key from usersBean.user_id.
            executorProfile.submit(new GetUserHistoryOfflineDataTask());

            // GetScreenTimeTask and showTimeRemaining share this executor, so the cached allowance
            // is read only after GetScreenTimeTask has returned.
            if (lblTimeRemaining.getVisibility() == View.VISIBLE) {
                executorProfile.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));
                executorProfile.submit(new showTimeRemaining());
            }

            // onPause adds "oldInstance", so the network fetches and the extra cached read in this
            // block run only the first time the view is created, not when it is rebuilt from the
            // back stack.
            if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
                if (Utilities.haveInternet(thisActivity)) {
                    // The user-info fetch gets its own executor and runs alongside the queued
                    // cache reads.
                    ExecutorService executorProfile1 = Executors.newSingleThreadExecutor();
                    executorProfile1.submit(new UserDetailsFetchTask());
                    executorProfile1.shutdown();
                }
                if (Utilities.haveInternet(thisActivity)) {
                    // The flag is raised here, before the task is queued, so a scroll or
                    // pull-to-refresh in the meantime does not queue a second fetch.
                    if (!ApplicationPreferences.getBrowsingHistoryRequestApi(thisActivity)) {
                        ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
                        executorProfile.submit(new GetUserHistoryTask());
                    }
                }
                // A second cached history read on a separate executor, running in parallel with
                // the one queued earlier.
                ExecutorService executorProfile1 = Executors.newSingleThreadExecutor();
                executorProfile1.submit(new GetUserHistoryOfflineDataTask());
                executorProfile1.shutdown();
            }
            // shutdown refuses new submissions but lets every queued task finish.
            executorProfile.shutdown();
        }

        rl_select_container.setOnClickListener(new OnClick());

        // Pull-to-refresh is enabled only while the first row is fully visible. A sideways scroll
        // at the top also starts a history fetch.
        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rvUsers, final int dx, int dy) {
                boolean enable = false;
                if (rvUsers != null && rvUsers.getChildCount() == 0) ;
                else if (rvUsers.getChildAt(0).getTop() == 0) ;
                // findFirstCompletelyVisibleItemPosition returns 0 only when the first row is
                // fully shown; -1, meaning no row is fully shown, also disables refresh.
                int currentFirstVisibleItem = ((LinearLayoutManager) rvUsers.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (currentFirstVisibleItem == 0) {
                    enable = true;
                } else enable = false;

                sw_refresh.setEnabled(enable);

                // dx is nonzero only for horizontal movement, which CustomGridLayoutManager allows
                // while its scroll flag is true.
                if (dx != 0 && enable) {
                    if (!ApplicationPreferences.getBrowsingHistoryRequestApi(thisActivity)) {
                        sw_refresh.setRefreshing(true);
                        ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
                        ExecutorService executorBrowsingHistory = Executors.newSingleThreadExecutor();
                        executorBrowsingHistory.submit(new UserDetailsFragment.GetUserHistoryTask());
                        executorBrowsingHistory.shutdown();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // A pull starts a history fetch unless one is already in flight, in which case the spinner
        // is stopped at once. Otherwise GetUserHistoryTask stops the spinner when the response
        // arrives.
        sw_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!ApplicationPreferences.getBrowsingHistoryRequestApi(thisActivity)) {
                    ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);
                    ExecutorService executorBrowsingHistory = Executors.newSingleThreadExecutor();
                    executorBrowsingHistory.submit(new UserDetailsFragment.GetUserHistoryTask());
                    executorBrowsingHistory.shutdown();
                } else sw_refresh.setRefreshing(false);
            }
        });

        // The label filter is hidden; filtering is done through the All, Blocked and Allowed
        // buttons.
        lblHistoryFilter.setVisibility(View.GONE);
    }

    /**
     * Pads a number to two digits for clock text: 7 gives "07" and 12 gives "12".
     */
    public static String getValue(int a) {
        if (a < 10) {
            return "0" + a;
        }
        return "" + a;
    }


    /**
     * Runs on the main thread because it writes views directly; its callers are init, the
     * receivers and their runOnUiThread posts.
     */
    void showUserDetailsfromDB() {
        Cursor cursor_profiles = null;
        try {
            // The transaction wraps only the query; the returned cursor is read after the
            // transaction ends.
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor_profiles = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{String.valueOf(user_id)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is used; with no row, the header stays as it was.
            if (cursor_profiles.getCount() > 0) {
                cursor_profiles.moveToNext();
                String profile_picture = cursor_profiles.getString(cursor_profiles.getColumnIndex("profile_picture"));
                String user_name = cursor_profiles.getString(cursor_profiles.getColumnIndex("user_name"));
                // The chained assignment also stores the status in init_internet_status for the
                // countdown dialog's cancel button.
                String internet_status = init_internet_status = cursor_profiles.getString(cursor_profiles.getColumnIndex("internet_status"));
                String age_profile = cursor_profiles.getString(cursor_profiles.getColumnIndex("age_profile"));
                String number_of_devices = cursor_profiles.getString(cursor_profiles.getColumnIndex("number_of_devices"));
                String active_hours = cursor_profiles.getString(cursor_profiles.getColumnIndex("active_hours"));

                // A null picture column throws here, and the catch below skips the rest of the
                // header.
                if (profile_picture.length() > 0) {
                    // Glide loads the picture with a circle crop. Returning true from onLoadFailed
                    // stops Glide from setting its own error drawable, so the guest image stays.
                    Glide.with(thisActivity)
                            .load(profile_picture)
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
                } else {
                    // The "Family" user gets its own image and an info icon whose click shows help
                    // text.
                    if (user_name != null && user_name.equals("Family")) {
                        imgUserImage.setImageResource(R.drawable.family);
                        imgUsernameInfo.setVisibility(View.VISIBLE);
                    } else if (user_name != null && user_name.equals("Guest")) {
                        imgUserImage.setImageResource(R.drawable.guest);
                    } else {
                        imgUserImage.setImageResource(R.drawable.guest);
                    }
                }

                lblUserName.setText(user_name);

                // Single-letter age codes map to labels. An unknown code leaves the old label
                // text, but it is still stored as the tag that HistoryAdapter receives.
                if (age_profile.equals("A"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.adult));
                else if (age_profile.equals("T"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.toddler));
                else if (age_profile.equals("E"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.elementary));
                else if (age_profile.equals("M"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.middle_school));
                else if (age_profile.equals("H"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.high_school));
                else if (age_profile.equals("U"))
                    lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.unfiltered));
                lblUserAgeFactor.setTag(age_profile);

                // Must come after setText on lblUserName, because per-user delayed pauses are
                // matched by that text. It may set isUserLevelDelayedPause and the timer icon,
                // which the branches below then leave alone.
                showDelayedPauseIfAny();

                // An "active" status shows a pause icon and tags the button "un-paused"; anything
                // else shows a blinking play icon tagged "paused". Icons are grey when the
                // total-pause preference reads "paused". The tag is what the click handler and
                // switchResumePause read.
                if (internet_status.equals("active")) {
                    if (isUserLevelDelayedPause == 0) {
                        if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                            imgPauseResume.setImageResource(R.drawable.pause_grey);
                            Utilities.blinkViewStop(imgPauseResume);
                        } else {
                            imgPauseResume.setImageResource(R.drawable.pause_orange);
                            Utilities.blinkViewStop(imgPauseResume);
                        }
                    }

                    imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");
                } else {
                    if (isUserLevelDelayedPause == 0) {
                        if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                            imgPauseResume.setImageResource(R.drawable.play_grey);
                            Utilities.blinkView(imgPauseResume);
                        } else {
                            imgPauseResume.setImageResource(R.drawable.play_orange);
                            Utilities.blinkView(imgPauseResume);
                        }
                    }
                    imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                }

                // "1" gives "1 device" and any other count the plural; a non-numeric value throws
                // and is logged by the catch.
                if (Integer.parseInt(number_of_devices) == 1) {
                    lblDeviceCount.setText(number_of_devices + " " + thisActivity.getResources().getString(R.string.device).toLowerCase());
                } else {
                    lblDeviceCount.setText(number_of_devices + " " + thisActivity.getResources().getString(R.string.devices).toLowerCase());
                }
                lblActiveFor.setText(active_hours);
                // The edit and pause buttons get listeners only once a user has been drawn.
                imgEditUser.setOnClickListener(new OnClick());
                imgPauseResume.setOnClickListener(new OnClick());
            }
        } catch (Exception ex) {
            Utilities.logErrors("UserDetails showUserDetailsfromDB : " + ex.getLocalizedMessage());
        } finally {
            // The cursor is closed on every path, including a failed render.
            if (cursor_profiles != null)
                cursor_profiles.close();
        }
    }

    /**
     * Draws the header from the "data" argument. It is called on the main thread, where
     * runOnUiThread runs each runnable at once, so usersBean is assigned before the second
     * runnable reads it.
     */
    void showUserDetails() {
        try {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblUserDetailsLoading.setVisibility(View.GONE);
                    rytDetails.setVisibility(View.VISIBLE);
                }
            });


            // If the "data" argument is missing, this is null and the next line throws; the catch
            // logs it.
            usersBean = (UsersBean) getArguments().getSerializable("data");
            hsUserNames.add(usersBean.user_name);

            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (usersBean.profile_picture != null && !usersBean.profile_picture.equals("")) {
                        Glide.with(thisActivity)
                                .load(usersBean.profile_picture)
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
                    } else {
                        if (usersBean.user_name != null && usersBean.user_name.equals("Family")) {
                            imgUserImage.setImageResource(R.drawable.family);
                            imgUsernameInfo.setVisibility(View.VISIBLE);
                        } else if (usersBean.user_name != null && usersBean.user_name.equals("Guest")) {
                            imgUserImage.setImageResource(R.drawable.guest);
                        } else {
                            imgUserImage.setImageResource(R.drawable.guest);
                        }
                    }

                    lblUserName.setText(usersBean.user_name);
                    // Only this path reveals the custom URL row and the history filter buttons;
                    // the database path leaves their layout visibility unchanged.
                    llCustomURL.setVisibility(View.VISIBLE);
                    llHistoryFilters.setVisibility(View.VISIBLE);

                    if (usersBean.age_profile.equals("A"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.adult));
                    else if (usersBean.age_profile.equals("T"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.toddler));
                    else if (usersBean.age_profile.equals("E"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.elementary));
                    else if (usersBean.age_profile.equals("M"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.middle_school));
                    else if (usersBean.age_profile.equals("H"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.high_school));
                    else if (usersBean.age_profile.equals("U"))
                        lblUserAgeFactor.setText(thisActivity.getResources().getString(R.string.unfiltered));
                    lblUserAgeFactor.setTag(usersBean.age_profile);

                    // Same ordering rule as in showUserDetailsfromDB: the name must be shown
                    // before the delayed-pause check.
                    showDelayedPauseIfAny();
                    if (usersBean.internet_status.equals("active")) {
                        if (isUserLevelDelayedPause == 0) {
                            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                imgPauseResume.setImageResource(R.drawable.pause_grey);
                                Utilities.blinkViewStop(imgPauseResume);
                            } else {
                                imgPauseResume.setImageResource(R.drawable.pause_orange);
                                Utilities.blinkViewStop(imgPauseResume);
                            }
                        }
                        imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");
                    } else {
                        if (isUserLevelDelayedPause == 0) {
                            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                imgPauseResume.setImageResource(R.drawable.play_grey);
                                Utilities.blinkView(imgPauseResume);
                            } else {
                                imgPauseResume.setImageResource(R.drawable.play_orange);
                                Utilities.blinkView(imgPauseResume);
                            }
                        }
                        imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                    }

                    // Same device wording: "1 device", otherwise "N devices".
                    if (Integer.parseInt(usersBean.number_of_devices) == 1) {
                        lblDeviceCount.setText(usersBean.number_of_devices + " " + thisActivity.getResources().getString(R.string.device).toLowerCase());
                    } else {
                        lblDeviceCount.setText(usersBean.number_of_devices + " " + thisActivity.getResources().getString(R.string.devices).toLowerCase());
                    }
                    lblActiveFor.setText(usersBean.active_hours);
                    imgEditUser.setOnClickListener(new OnClick());
                    imgPauseResume.setOnClickListener(new OnClick());
                }
            });

        } catch (Exception ex) {
            Utilities.logErrors("UserDetails showUserDetails : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Flips the button after the server confirms: "un-paused" becomes a blinking play icon tagged
     * "paused", and the reverse. Only the orange icons are used here.
     */
    void switchResumePause() {
        if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused")) {
            imgPauseResume.setImageResource(R.drawable.play_orange);
            imgPauseResume.setTag(R.id.imgPauseResume, "paused");
            Utilities.blinkView(imgPauseResume);
        } else {
            imgPauseResume.setImageResource(R.drawable.pause_orange);
            imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");
            Utilities.blinkViewStop(imgPauseResume);
        }
    }

    /**
     * With no delayed pause pending, offers a three-choice dialog: pause now, in 5 minutes or in
     * 15 minutes. With one pending, it shows the countdown instead.
     */
    void actionPauseUser() {
        if (isUserLevelDelayedPause == 0) {
            // PauseUnPauseUserTask raises this preference while its request is out, so a second
            // pause cannot start before the first one answers.
            if (ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
                return;
            }

            try {
                final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
                dialog.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Connectivity is checked at tap time, after the dialog has closed.
                        if (!Utilities.haveInternetOnlyCheck(thisActivity)) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                            return;
                        }
                        try {
                            // The executor runs these in order on one thread: show the loader,
                            // send the pause, refresh the stored user list, hide the loader.
                            ExecutorService executor = Executors.newSingleThreadExecutor();

                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.suspending_internet));
                                }
                            });

                            executor.submit(new PauseUnPauseUserTask("pause"));
                            executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                            executor.shutdown();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Utilities.logErrors("UserDetails actionPauseUser : " + ex.getLocalizedMessage());
                        }
                    }
                });
                dialog.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // The delayed pause is set right away only when battery optimizations are
                        // already ignored or absent (below API 23). Otherwise the system prompt
                        // opens, and onActivityResult finishes the job with request code 5.
                        if (callPowerServicePermission(5)) {
                            setDelayedPause(5);
                            // State 2 makes the next tap open the countdown dialog instead of this
                            // menu.
                            isUserLevelDelayedPause = 2;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgPauseResume.setImageResource(R.drawable.timer);
                                }
                            });
                        }
                    }
                });
                dialog.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Same flow as the 5-minute option, with request code 15, which
                        // onActivityResult maps back to 15 minutes.
                        if (callPowerServicePermission(15)) {
                            setDelayedPause(15);
                            isUserLevelDelayedPause = 2;
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgPauseResume.setImageResource(R.drawable.timer);
                                }
                            });
                        }
                    }
                });
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (isUserLevelDelayedPause == 1) {
            // A pending network-wide pause shows its own countdown; a pending per-user pause shows
            // this user's.
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isUserLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        }
    }

    /**
     * Resumes the user at once when no delayed pause is pending; this side has no confirmation
     * dialog.
     */
    void actionUnPauseUser() {
        if (isUserLevelDelayedPause == 0) {
            if (Utilities.haveInternet(thisActivity)) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resuming_internet));
                    }
                });

                // Same four-step order as the pause path, with mode "un-pause".
                executor.submit(new PauseUnPauseUserTask("un-pause"));
                executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executor.shutdown();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            }
        } else if (isUserLevelDelayedPause == 1) {
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isUserLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        }


    }

    /**
     * One listener class for every clickable view on the screen; each case is keyed by view id.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    try {
                        // While HomeActivity reports its info popup as showing, back does nothing
                        // here.
                        if (((HomeActivity) thisActivity).checkInfoIsShowing()) {
                            return;
                        }
                    } catch (Exception ex) {
                    }

                    // An open option sheet is closed first; only a second back leaves the screen.
                    if (rl_select_container.getVisibility() == View.VISIBLE) {
                        rl_select_container.setVisibility(View.GONE);
                    } else {

                        GryphonApplication.getInstance();
                        // UpdateScreenTime raises this flag after saving an allowance. Leaving
                        // then reloads the stored user list before clearing this fragment, and the
                        // flag is lowered so this happens once. Without the flag, back just pops
                        // the back stack.
                        if (GryphonApplication.isUSerFragmentRefresh) {
                            GryphonApplication.getInstance();
                            GryphonApplication.isUSerFragmentRefresh = false;
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new Runnable() {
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

                            executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                            // A pop after the state was saved (app in the
                                            // background) is skipped.
                                            Utilities.clearFragTransact(thisActivity, false, "UserDetailsFragment");
                                        }
                                    });
                                }
                            });

                            executor.shutdown();
                        } else thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblClearHistory:
                    showClearBrowsingHistoryTaskAlert();
                    break;
                case R.id.imgEditUser:

                    // Without a parsed user-info bean, a loader is shown and, when online, the
                    // info is fetched first. The last task, on the same executor, hides the loader
                    // and opens UserSettingsFragment, so it runs after the fetch.
                    ExecutorService getUserDetailExecutor = Executors.newSingleThreadExecutor();
                    if (data == null) {
                        getUserDetailExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                                    }
                                });
                            }
                        });
                        if (Utilities.haveInternet(thisActivity))
                            getUserDetailExecutor.submit(new UserDetailsFetchTask());
                    }

                    getUserDetailExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                    // When offline with nothing parsed, the settings screen is not
                                    // opened.
                                    if (!Utilities.haveInternet(thisActivity) && data == null) {
                                        return;
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", data);
                                    bundle.putSerializable("hsUserNames", hsUserNames);
                                    bundle.putSerializable("from", "UserDetailsFragment.imgEditUser");
                                    bundle.putSerializable("block_unblock", block_unblock);
                                    GryphonApplication.getInstance();
                                    // These application statics are reset before the settings
                                    // screen opens.
                                    GryphonApplication.defaultAppsList = "";
                                    GryphonApplication.getInstance();
                                    GryphonApplication.isAppUpdatedforSaveButton = false;


                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    UserSettingsFragment userSettingsFragment = new UserSettingsFragment();
                                    userSettingsFragment.setArguments(bundle);

                                    transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                                            R.animator.fade_in, R.animator.scalexy_exit);
                                    transaction.replace(R.id.frmRoot, userSettingsFragment, "UserSettingsFragment");
                                    transaction.addToBackStack("UserSettingsFragment");
                                    transaction.commit();
                                }
                            });
                        }
                    });
                    getUserDetailExecutor.shutdown();

                    break;
                case R.id.lblHistoryFilter: {
                    // Reuses the three-button dialog: lblNow is All, lblIn5Minutes is Blocked and
                    // lblIn15Minutes is Unblocked. The current choice is shown grey and disabled.
                    dialog_history_filter = Utilities.getDialogWith3Buttons(thisActivity);

                    ((TextView) dialog_history_filter.findViewById(R.id.lblMessage))
                            .setText(thisActivity.getResources().getString(R.string.select_Browsing_History_type));
                    ((TextView) dialog_history_filter.findViewById(R.id.lblMessage)).setVisibility(View.VISIBLE);
                    ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setText("[ " + thisActivity.getResources().getString(R.string.all) + " ]");
                    if (hitsory_filter_type == 1) {
                        ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setEnabled(false);
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes)).setEnabled(true);
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes)).setEnabled(true);

                        ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setTextColor(res.getColor(R.color.gryphon_grey));
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes)).setTextColor(res.getColor(R.color.gryphon_orange));
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes)).setTextColor(res.getColor(R.color.gryphon_orange));

                    } else if (hitsory_filter_type == 2) {
                        ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setEnabled(true);
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes)).setEnabled(false);
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes)).setEnabled(true);

                        ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setTextColor(res.getColor(R.color.gryphon_orange));
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes)).setTextColor(res.getColor(R.color.gryphon_grey));
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes)).setTextColor(res.getColor(R.color.gryphon_orange));

                    } else if (hitsory_filter_type == 3) {
                        ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setEnabled(true);
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes)).setEnabled(true);
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes)).setEnabled(false);

                        ((TextView) dialog_history_filter.findViewById(R.id.lblNow)).setTextColor(res.getColor(R.color.gryphon_orange));
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes)).setTextColor(res.getColor(R.color.gryphon_orange));
                        ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes)).setTextColor(res.getColor(R.color.gryphon_grey));
                    }

                    dialog_history_filter.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hitsory_filter_type = 1;
                            lblHistoryFilter.setText("[ " + thisActivity.getResources().getString(R.string.all) + " ]");
                            // The string argument is used only in the error log.
                            showBrowsingHistoryFilter(1, "[ All ]");
                            dialog_history_filter.dismiss();

                        }
                    });
                    dialog_history_filter.findViewById(R.id.lblIn5Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hitsory_filter_type = 2;
                            lblHistoryFilter.setText("[ " + thisActivity.getResources().getString(R.string.blocked_Only) + " ]");
                            showBrowsingHistoryFilter(2, "[ Blocked ]");
                            dialog_history_filter.dismiss();

                        }
                    });

                    ((TextView) dialog_history_filter.findViewById(R.id.lblIn5Minutes))
                            .setText("[ " + thisActivity.getResources().getString(R.string.blocked_Only) + " ]");
                    ((TextView) dialog_history_filter.findViewById(R.id.lblIn15Minutes))
                            .setText("[ " + thisActivity.getResources().getString(R.string.unblocked_Only) + " ]");

                    dialog_history_filter.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hitsory_filter_type = 3;
                            lblHistoryFilter.setText("[ " + thisActivity.getResources().getString(R.string.unblocked_Only) + " ]");
                            showBrowsingHistoryFilter(3, "[ Unblocked Only ]");
                            dialog_history_filter.dismiss();

                        }
                    });


                    dialog_history_filter.show();
                }
                break;
                case R.id.imgPauseResume:
                    // A network-wide pause blocks per-user pause and resume; the tap only shows an
                    // alert.
                    if (!ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                        // The tag written by the render methods decides the direction.
                        if (imgPauseResume.getTag(R.id.imgPauseResume).toString().equals("un-paused")) {
                            actionPauseUser();
                        } else {
                            actionUnPauseUser();
                        }
                    } else {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
                    }
                    break;
                // Each filter button sets the type and redraws from the cached history. It gives
                // itself the filled style and the other two the outline style.
                case R.id.lblHistoryAll:
                    hitsory_filter_type = 1;

                    showBrowsingHistoryFilter(1, "[ All ]");

                    lblHistoryAll.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rect));
                    lblHistoryAll.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color_white));

                    lblHistoryBlocked.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_rect));
                    lblHistoryBlocked.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color));

                    lblHistoryAllowed.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_rect));
                    lblHistoryAllowed.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color));

                    break;
                case R.id.lblHistoryBlocked:
                    hitsory_filter_type = 2;
                    showBrowsingHistoryFilter(2, "[ Blocked ]");

                    lblHistoryAll.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_rect));
                    lblHistoryAll.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color));

                    lblHistoryBlocked.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rect));
                    lblHistoryBlocked.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color_white));

                    lblHistoryAllowed.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_rect));
                    lblHistoryAllowed.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color));
                    break;
                case R.id.lblHistoryAllowed:
                    hitsory_filter_type = 3;

                    showBrowsingHistoryFilter(3, "[ Unblocked Only ]");

                    lblHistoryAll.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_rect));
                    lblHistoryAll.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color));

                    lblHistoryBlocked.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_rect));
                    lblHistoryBlocked.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color));

                    lblHistoryAllowed.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rect));
                    lblHistoryAllowed.setTextColor(Utilities.getColor(thisActivity, R.drawable.button_text_color_white));
                    break;
                case R.id.lblCancelHistoryOptions:
                    rl_select_container.setVisibility(View.GONE);
                    break;
                case R.id.llCustomURL:

                    // Returns early when the firmware check reports that an update is needed.
                    if (Utilities.checkForFirmwareUpdateRequiredFor57(thisActivity))
                        return;
                    try {
                        // Both log lines dereference data and usersBean; if either is null, the
                        // catch logs it and nothing opens.
                        Utilities.logI("User Details OnClick Custom URL 1 : " + data.user_name + "   " + data.age_profile);
                        Utilities.logI("User Details OnClick Custom URL 2 : " + usersBean.user_name + "   " + usersBean.age_profile);

                        // Goes on when either bean has a non-empty age profile.
                        if (data.age_profile.length() > 0 || usersBean.age_profile.length() > 0) {

                            Bundle bundle = new Bundle();
                            // Passes usersBean here, whereas the history-row click passes data.
                            bundle.putSerializable("data", usersBean);
                            bundle.putSerializable("historyBean", new HistoryBean());
                            bundle.putString("from", "CustomURL");

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                                    R.animator.fade_in, R.animator.scalexy_exit);

                            // The "T" profile of data opens AllowedURLsFragment and any other
                            // profile CustomURLFragment; both go on the back stack under
                            // "CustomURLFragment".
                            if (data.age_profile.equals("T")) {
                                AllowedURLsFragment allowedURLsFragment = new AllowedURLsFragment();
                                allowedURLsFragment.setArguments(bundle);
                                transaction.replace(R.id.frmRoot, allowedURLsFragment, "AllowedURLsFragment");
                            } else {
                                CustomURLFragment customURLFragment = new CustomURLFragment();
                                customURLFragment.setArguments(bundle);
                                transaction.replace(R.id.frmRoot, customURLFragment, "CustomURLFragment");
                            }
                            transaction.addToBackStack("CustomURLFragment");
                            transaction.commit();
                        }
                    } catch (Exception ex) {
                        Utilities.logI("User Details OnClick Custom URL : " + ex.getLocalizedMessage());
                    }
                    break;

                case R.id.imgListViewSwitch:
                case R.id.lblHistoryViewType:
                    // Toggles between list and image layouts and updates the switch icon. It then
                    // redraws from the cached history with the current filter, so the adapter gets
                    // the new type.
                    if (str_view_type.equals("ImageView")) {
                        str_view_type = "ListView";
                        setListViewOn(true);
                    } else {
                        str_view_type = "ImageView";
                        setListViewOn(false);
                    }
                    showBrowsingHistoryFilter(hitsory_filter_type, "[ Unblocked Only ]");
                    break;
                case R.id.imgUsernameInfo:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), thisActivity.getResources().getString(R.string.help_text_userNameInfo));
                    break;

                case R.id.rl_select_container:
                    rl_select_container.setVisibility(View.GONE);
                    break;
                case R.id.lblRewardTimeAdd:
                    rewardValueEdited("add");
                    break;
                case R.id.lblRewardTimeRemove:
                    rewardValueEdited("remove");
                    break;
            }
        }
    }

    /**
     * "on" means the list layout.
     */
    void setListViewOn(boolean ison) {
        if (ison) {
            imgListViewSwitch.setImageResource(R.drawable.on);
            imgListViewSwitch.setTag("on");
        } else {
            imgListViewSwitch.setImageResource(R.drawable.off);
            imgListViewSwitch.setTag("off");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host's bottom bar is hidden while this screen is in front.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
        try {
            // Registered on each resume and unregistered in onPause, so profile updates are
            // handled only while the screen is in front.
            gryphonUserSettingsUpdated = new GryphonUserSettingsUpdated();
            thisActivity.registerReceiver(gryphonUserSettingsUpdated, new IntentFilter("UserProfileUpdated"));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the arguments so a rebuilt view skips the network fetches. It also drops "data",
        // so a rebuilt view draws the header from tbl_UserList only.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
            getArguments().remove("data");
        }
        // Unregisters the receiver made in onResume.
        if (gryphonUserSettingsUpdated != null)
            thisActivity.unregisterReceiver(gryphonUserSettingsUpdated);
    }

    /**
     * Schedules a task every 10 000 ms whose UI runnable is empty, plus a one-shot at 10 000 ms
     * that cancels it and shuts the scheduler down. The pool therefore stops after about one
     * interval.
     */
    void callTimeforAddReward() {
        final ScheduledExecutorService schedulerThree = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> beepHandlerThree = schedulerThree.scheduleAtFixedRate(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10000, 10000, TimeUnit.MILLISECONDS);

        schedulerThree.schedule(new Runnable() {
            public void run() {
                beepHandlerThree.cancel(true);
                schedulerThree.shutdown();
            }
        }, 10000, TimeUnit.MILLISECONDS);
    }

    /**
     * One countdown step: 125 minutes becomes 124, and the label reads "02:04" followed by
     * totalTimeText. At 0 nothing changes.
     */
    void runThreadForEveryOneMinute() {
        try {
            if (timeRemainingInMinutes > 0) {
                timeRemainingInMinutes--;
                if (timeRemainingInMinutes == 0) {

                    try {
                        mHandlerScreenTime.removeCallbacks(mHandlerScreenTimeTask);
                    } catch (Exception ex) {
                    }
                }
                lblTimeRemaining.setText(thisActivity.getResources().getString(R.string.screen_time_small) + " : " + getValue(timeRemainingInMinutes / 60) + ":" + getValue(timeRemainingInMinutes % 60) + totalTimeText);
            }
        } catch (Exception ex) {
            Utilities.logErrors(" UserDetails for live time countre runThreadForEveryOneMinute : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Adds or removes one hour of reward time for today, taking minutes from lblRewardTime's tag
     * and base hours from lblTimeRemaining's tag. Base 20 and extension 180 with "add" give 240
     * minutes and a total of 20 + 4 = 24. The add button is then disabled, and the save still goes
     * out because 24 is not above 24.
     */
    void rewardValueEdited(String state) {
        int rewardHoursForUser = Integer.parseInt(lblRewardTime.getTag().toString());

        if (state.equals("add"))
            rewardHoursForUser = rewardHoursForUser + 60;
        else
            rewardHoursForUser = rewardHoursForUser - 60;
        int total_hoursForUser = Integer.parseInt(lblTimeRemaining.getTag().toString()) + (rewardHoursForUser / 60);

        if (total_hoursForUser >= 24) {
            lblRewardTimeAdd.setBackground(res.getDrawable(R.drawable.circle_add_grey));
            lblRewardTimeAdd.setEnabled(false);
        }

        // Same cache key that showTimeRemaining reads: the URL, "/" and user_id.
        String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_id = url + "/" + user_id;

        // Runs on the main thread from the click handler; the transaction wraps only the query.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        // Without a cached allowance, the click changes only the add button state computed above.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String data = cursor.getString(cursor.getColumnIndex("data"));
            try {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    jsonArrayRedwardTimeUpdated = jsonObject.getJSONObject("data").getJSONArray("screentime");
                    Utilities.logI("jsonArray OLD : " + jsonArrayRedwardTimeUpdated);
                    // dayId indexes today's entry in the screentime array.
                    int pos = jsonObject.getJSONObject("data").getInt("dayId");
                    jsonArrayRedwardTimeUpdated.getJSONObject(pos).put("extension", rewardHoursForUser);
                    Utilities.logI("jsonArray NEW : " + jsonArrayRedwardTimeUpdated);

                    // The label shows whole hours; the tag keeps minutes for the next click.
                    lblRewardTime.setText((rewardHoursForUser / 60) + "h");
                    lblRewardTime.setTag(rewardHoursForUser);
                    // The remove button is disabled once the reward drops below one hour.
                    if ((rewardHoursForUser / 60) == 0) {
                        lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove_grey));
                        lblRewardTimeRemove.setEnabled(false);
                    } else {
                        lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove));
                        lblRewardTimeRemove.setEnabled(true);
                    }

                    Utilities.logI("(total_hoursForUser + rewardHoursForUser) " + total_hoursForUser);
                    // Totals above 24 hours are not sent.
                    if (total_hoursForUser <= 24) {
                        ExecutorService executorOne = Executors.newSingleThreadExecutor();
                        executorOne.submit(new UserDetailsFragment.UpdateScreenTime());
                        executorOne.shutdown();
                    }
                }
            } catch (Exception ex) {
                Utilities.logErrors(" while parsing the rewardValueEdited in UserDetails screen : " + ex.getLocalizedMessage());
            }
        }


    }

    /**
     * Fetches this user's profile with a GET carrying user_id. A status "ok" response is parsed
     * into data, and the raw JSON is stored in tbl_OfflineCache, where UserDetailsOfflineDataTask
     * reads it.
     */
    class UserDetailsFetchTask implements Runnable {
        /**
         * Hold the raw body and its "status" value.
         */
        String strResponse = "", status = "";
        boolean cancelTask = false;

        /**
         * Only this method sets the flag, and run checks it once, just before the request goes
         * out.
         */
        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                // The cache key is the URL with user_id appended directly, with no slash.
                // UserDetailsOfflineDataTask builds the same form, and the two must match.
                String unique_id = url + user_id;

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("user_id", user_id));

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts of 15 seconds each.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");

                if (cancelTask)
                    return;
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                // A body without "status" leaves status empty, so nothing is parsed or stored.
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");
                if (status.equals("ok")) {
                    processUserDetailsJson(strResponse, false);

                    ContentValues values = new ContentValues();
                    values.put("unique_id", unique_id);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            // CONFLICT_REPLACE keeps one row per unique_id by overwriting the
                            // previous response.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Draws the profile from the last cached user-info response; nothing happens when no row
     * exists.
     */
    class UserDetailsOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.get_user_info_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String unique_id = url + user_id;
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    // When cancelled, the transaction ends without being marked successful and the
                    // result is ignored.
                    if (!cancelTask)
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (!cancelTask) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));
                        processUserDetailsJson(strResponse, true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("UserDetails UserDetailsOfflineDataTask : " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * data is replaced by a fresh bean before parsing, so after any call it is non-null, even when
     * status is not "ok". In that case its fields keep the bean's defaults.
     */
    void processUserDetailsJson(String strResponse, boolean fromOfflineCache) {
        try {
            data = new UsersBean();
            JSONObject jsonObject = new JSONObject(strResponse);
            // Status is compared case-insensitively here.
            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("ok")) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading label gives way to the details panel on the main thread.
                        lblUserDetailsLoading.setVisibility(View.GONE);
                        rytDetails.setVisibility(View.VISIBLE);
                    }
                });
                jsonObject = new JSONObject(strResponse);
                // Fields are read from the nested "data" object, and each is copied only when
                // present.
                jsonObject = jsonObject.getJSONObject("data");
                if (jsonObject.has("user_id"))
                    data.user_id = jsonObject.getString("user_id");
                if (jsonObject.has("user_name")) {
                    data.user_name = jsonObject.getString("user_name");
                    hsUserNames.add(data.user_name);
                }
                if (jsonObject.has("number_of_devices"))
                    data.number_of_devices = jsonObject.getString("number_of_devices");
                if (jsonObject.has("active_hours"))
                    data.active_hours = jsonObject.getString("active_hours");
                if (jsonObject.has("age_profile"))
                    data.age_profile = jsonObject.getString("age_profile");
                if (jsonObject.has("filter_mode"))
                    data.filter_mode = jsonObject.getString("filter_mode");
                if (jsonObject.has("profile_picture"))
                    data.profile_picture = jsonObject.getString("profile_picture");
                if (jsonObject.has("internet_status"))
                    data.internet_status = jsonObject.getString("internet_status");
                if (jsonObject.has("safe_search"))
                    data.safe_search = jsonObject.getString("safe_search");
                if (jsonObject.has("youtube_safe_search"))
                    data.youtube_safe_search = jsonObject.getString("youtube_safe_search");
                if (jsonObject.has("is_vpn_allowed"))
                    data.is_vpn_allowed = jsonObject.getString("is_vpn_allowed");
                // The server key "auto_vpn_block" fills is_vpn_autoblock_allowed.
                if (jsonObject.has("auto_vpn_block"))
                    data.is_vpn_autoblock_allowed = jsonObject.getString("auto_vpn_block");
                if (jsonObject.has("enable_browsing_history"))
                    data.enable_browsing_history = jsonObject.getString("enable_browsing_history");
                if (jsonObject.has("bed_time"))
                    data.bed_time = jsonObject.getString("bed_time");
                if (jsonObject.has("work_time"))
                    data.work_time = jsonObject.getString("work_time");
                if (jsonObject.has("devices"))
                    data.devices = jsonObject.getString("devices");
                if (jsonObject.has("ad_blocker"))
                    data.ad_blocker = jsonObject.getString("ad_blocker");

                // apps is read in its own try, so a failure there keeps the fields already copied.
                try {
                    if (jsonObject.has("apps"))
                        data.apps = jsonObject.getString("apps");
                } catch (Exception ex) {
                }
            }
        } catch (JSONException e) {
            Utilities.logErrors("UserDetails processUserDetailsJson : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches this user's browsing history and draws it through processBrowsingHistoryJson. On
     * status "ok" it overwrites the cached copy; other statuses show the server message as an
     * alert.
     */
    class GetUserHistoryTask implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "",
                mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {

            try {
                // Raised again inside the task, which also covers the receiver and URL-settings
                // paths that queue it without raising the flag.
                ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, true);

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String server_url = url + api_command;

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("type", "user_history"));
                // usersBean must be set; if it is null, the exception goes to the catch, which
                // lowers the flag.
                parameters.add(new FormDataModel("user_id", usersBean.user_id));
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(server_url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");

                if (cancelTask)
                    return;
                strResponse = okHttpHelper.execute();
                // Lowered once the body arrives. processBrowsingHistoryJson and the catch lower it
                // too, so no path after the request leaves it raised.
                ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);

                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sw_refresh.setRefreshing(false);
                    }
                });


                JSONObject jsonObject = new JSONObject(strResponse);

                // Parsed before the status check, so a non-"ok" response draws an empty list.
                processBrowsingHistoryJson(strResponse, false);

                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (status.equals("ok")) {


                        ContentValues values = new ContentValues();
                        // The key is the history URL, "/" and user_id, the same key used by the
                        // offline read, the filter redraw and storeEmptyBrowsingHistory.
                        values.put("unique_id", server_url + "/" + usersBean.user_id);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "post data invalid" is the one server message not shown to the
                                // user.
                                if (!message.equals("post data invalid"))
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.browsing_history_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
            }
        }
    }


    /**
     * Draws the history from the cached response stored under GetUserHistoryTask's key; with no
     * row, the list is left as it is.
     */
    class GetUserHistoryOfflineDataTask implements Runnable {
        String strResponse = "";
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                String server_url = url + api_command;
                String unique_id = server_url + "/" + usersBean.user_id;

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    if (!cancelTask)
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (!cancelTask) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                        strResponse = cursor.getString(cursor.getColumnIndex("data"));

                        // Passing fromOfflineCache as true leaves the in-flight flag as it is.
                        processBrowsingHistoryJson(strResponse, true);
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                Utilities.logErrors("UserDetails GetUserHistoryOfflineDataTask : " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Redraws the history from cache with the current filter. The int parameter shadows the field
     * but is not passed on: processBrowsingHistoryJson reads the field, which every caller sets
     * before calling.
     */
    void showBrowsingHistoryFilter(int hitsory_filter_type, String from_source) {
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
            api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            String server_url = url + api_command;
            String unique_id = server_url + "/" + usersBean.user_id;

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Nothing is redrawn when no cached history exists.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));

                processBrowsingHistoryJson(strResponse, true);
            }
            cursor.close();
        } catch (Exception ex) {
            Utilities.logErrors("UserDetails showBrowsingHistoryFilter User selected  " + from_source + " to show History : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Runs on worker threads and on the main thread. For a network response it clears the
     * browsing-history in-flight flag first, so a finished or failed parse re-enables
     * pull-to-refresh and the scroll-triggered fetch. A cached read leaves the flag alone.
     * Filtering uses the field hitsory_filter_type: 1 keeps every entry, 2 keeps blocked_state 4
     * only, 3 keeps everything else.
     */
    void processBrowsingHistoryJson(String strResponse, boolean fromOfflineCache) {

        if (!fromOfflineCache)
            ApplicationPreferences.setBrowsingHistoryRequestApi(thisActivity, false);
        String status = "";
        ArrayList<HistoryBean> arrayList_data = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("status"))
                status = jsonObject.getString("status");

            if (status.equalsIgnoreCase("ok")) {
                // Entries live under "sites" then "browser-history"; a missing key throws and
                // leaves the list empty.
                JSONArray jsonArray = jsonObject.getJSONObject("sites").getJSONArray("browser-history");

                for (int j = 0; j < jsonArray.length(); j++) {
                    HistoryBean historyBean = new HistoryBean();
                    historyBean.url = jsonArray.getJSONObject(j).getString("url");
                    historyBean.log_time = jsonArray.getJSONObject(j).getString("log_time");
                    // An empty timestamp ends the loop and drops the later entries. A non-numeric
                    // one throws to the outer catch, which keeps the entries read so far.
                    if (!jsonArray.getJSONObject(j).getString("timestamp").equals(""))
                        historyBean.timestamp = Integer.parseInt(jsonArray.getJSONObject(j).getString("timestamp"));
                    else break;
                    // Optional fields fall back to false, 0 and empty strings when absent or of
                    // the wrong type.
                    try {
                        historyBean.is_blocked = jsonArray.getJSONObject(j).getBoolean("is_blocked");
                    } catch (Exception ex) {
                        historyBean.is_blocked = false;
                    }

                    try {
                        historyBean.blocked_state = jsonArray.getJSONObject(j).getInt("blocked_state");
                    } catch (Exception ex) {
                        historyBean.blocked_state = 0;
                    }
                    try {
                        historyBean.type = jsonArray.getJSONObject(j).getString("type");
                    } catch (Exception ex) {
                        historyBean.type = "";
                    }
                    try {
                        historyBean.app_name = jsonArray.getJSONObject(j).getString("app_name");
                    } catch (Exception ex) {
                        historyBean.app_name = "";
                    }

                    try {
                        String received_url = jsonArray.getJSONObject(j).getString("url");
                        if (received_url.contains(".")) {
                            received_url = received_url.replace(".", "");
                        }
                        if (received_url.contains(":")) {
                            received_url = received_url.replace(":", "");
                        }
                        if (received_url.matches("[0-9]+")) {
                            Utilities.logI("Browsing History URL contains only numbers ");
                            historyBean.is_options_visible = false;
                        } else
                            historyBean.is_options_visible = true;
                    } catch (Exception ex) {
                        historyBean.is_options_visible = true;
                    }

                    // 1 = all, 2 = blocked only (state 4), 3 = everything not blocked
                    if (hitsory_filter_type == 1) {
                        arrayList_data.add(historyBean);

                    } else if (hitsory_filter_type == 2) {
                        if (historyBean.blocked_state == 4) {
                            arrayList_data.add(historyBean);
                        }
                    } else if (hitsory_filter_type == 3) {
                        if (historyBean.blocked_state != 4) {
                            arrayList_data.add(historyBean);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.logErrors("UserDetails processBrowsingHistoryJson : " + ex.getLocalizedMessage());
        }

        // Assigned even after a parse failure, so the screen shows whatever was read up to that
        // point.
        lstHistoryBeen = arrayList_data;
        // A detached fragment skips the redraw.
        if (isAdded())
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHistoryList(lstHistoryBeen);
                }
            });
    }

    /**
     * Draws the list or the empty state. The list is the lstHistoryBeen field, changed in place:
     * duplicates under HistoryBean's equals and hashCode are dropped, then it is sorted by
     * HistoryBean's natural order and reversed.
     */
    void showHistoryList(ArrayList<HistoryBean> lstHistoryBeen) {
        Utilities.logE("lstHistoryBeen size: " + lstHistoryBeen.size());
        try {
            final HashSet<HistoryBean> hs = new HashSet<>();
            hs.addAll(lstHistoryBeen);
            lstHistoryBeen.clear();
            lstHistoryBeen.addAll(hs);
        } catch (Exception ex) {
        }
        Collections.sort(lstHistoryBeen);
        Collections.reverse(lstHistoryBeen);

        if (lstHistoryBeen.size() > 0) {
            // Pooled row holders are discarded before each non-empty redraw, so none made for the
            // previous view type is taken from the pool.
            rvHistory.getRecycledViewPool().clear();


            sw_refresh.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.VISIBLE);

            lblNoHistory.setVisibility(View.GONE);
            lblClearHistory.setVisibility(View.VISIBLE);
            lblHistoryViewType.setVisibility(View.VISIBLE);
            imgListViewSwitch.setVisibility(View.VISIBLE);

            // The adapter and layout manager are created once; later lists, view types and age
            // types are pushed through the setters.
            if (historyAdapter == null) {
                // lblUserAgeFactor's tag must already be set by a header render, otherwise
                // toString throws here.
                historyAdapter = new HistoryAdapter(thisActivity, lstHistoryBeen, mHandler, rl_select_container,
                        ll_history_always_allowed, ll_history_never_allowed, ll_history_allow_during_regular_time,
                        ll_history_allow_during_homework_time, lblURLStatusBar, lblURLName, str_view_type, lblUserAgeFactor.getTag().toString());
                historyAdapter.setOnItemClickListener(onItemClickListener);
                deviceLayoutManager = new CustomGridLayoutManager(thisActivity);
                deviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvHistory.setLayoutManager(deviceLayoutManager);
                rvHistory.setAdapter(historyAdapter);
            } else {
                historyAdapter.setNewAgeType(lblUserAgeFactor.getTag().toString());
                historyAdapter.setNewViewType(str_view_type);
                historyAdapter.setNewList(lstHistoryBeen);
                historyAdapter.notifyDataSetChanged();
            }

            sw_refresh.setRefreshing(false);
            // Tells RecyclerView that its own size does not change with the adapter's contents.
            rvHistory.setHasFixedSize(true);
        } else {
            rvHistory.setVisibility(View.INVISIBLE);
            sw_refresh.setVisibility(View.INVISIBLE);
            lblClearHistory.setVisibility(View.GONE);
            lblNoHistory.setVisibility(View.VISIBLE);
            lblHistoryViewType.setVisibility(View.INVISIBLE);
            imgListViewSwitch.setVisibility(View.INVISIBLE);

            try {
                // The empty message depends on data.enable_browsing_history: "true" means no
                // history yet, "false" means history is turned off. Without data, the layout text
                // stays.
                if (data != null) {
                    if (data.enable_browsing_history.equals("true"))
                        lblNoHistory.setText(thisActivity.getString(R.string.no_history_found));
                    else if (data.enable_browsing_history.equals("false"))
                        lblNoHistory.setText(thisActivity.getString(R.string.browsing_history_not_enabled));
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Asks for confirmation; Yes runs aprocDeleteHistory and No runs bproc.
     */
    void showClearBrowsingHistoryTaskAlert() {
        try {
            new DialogHandler().Confirm(
                    thisActivity,
                    "",
                    thisActivity.getResources().getString(R.string.would_you_like_to_clear_browsing_history),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocDeleteHistory(),
                    bproc());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The returned runnable queues three steps on one executor so they run in order: show the
     * loader, send the clear request, hide the loader.
     */
    public Runnable aprocDeleteHistory() {
        return new Runnable() {
            public void run() {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.clearing));
                    }
                });

                executor.submit(new UserDetailsFragment.ClearBrowsingHistoryTask());

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executor.shutdown();
            }
        };
    }

    /**
     * Closes the option sheet.
     */
    public Runnable aprocHistoryUpdate() {
        return new Runnable() {
            public void run() {
                rl_select_container.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Does nothing; used for the No button.
     */
    public Runnable bproc() {
        return new Runnable() {
            public void run() {
            }
        };
    }

    /**
     * Sends a DELETE for this user's history. On "ok" it stores an empty history in the cache and
     * blanks the list; otherwise it shows the server's message or a failure alert.
     */
    class ClearBrowsingHistoryTask implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {

            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("user_id", usersBean.user_id));

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("delete");

                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view may be gone by the time the response arrives.
                                if (!isAdded())
                                    return;

                                // Storing the empty response first means later cached reads and
                                // filter redraws also show nothing.
                                storeEmptyBrowsingHistory();
                                rvHistory.setAdapter(null);
                                rvHistory.setVisibility(View.INVISIBLE);
                                sw_refresh.setVisibility(View.INVISIBLE);
                                lblClearHistory.setVisibility(View.GONE);
                                lblNoHistory.setVisibility(View.VISIBLE);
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
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.clear_browsing_history_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!isAdded())
                    return;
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
     * Writes a minimal "ok" response with an empty browser-history array under the history cache
     * key, so processBrowsingHistoryJson turns it into an empty list.
     */
    void storeEmptyBrowsingHistory() {
        final String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        final String api_command = thisActivity.getResources().getString(R.string.browser_history_request_api);
        final String command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
        String server_url = url + command;

        ContentValues values = new ContentValues();
        values.put("unique_id", server_url + "/" + usersBean.user_id);
        // The parser reads only "status" and "browser-history"; the user_id inside this literal is
        // never read.
        values.put("data", "{\"status\":\"ok\",\"sites\":{\"browser-history\":[],\"user_id\":\"user_0\"}}");
        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
        try {
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a POST that pauses or resumes this user; mode is "pause" or "un-pause" and goes out as
     * the "action" field.
     */
    class PauseUnPauseUserTask implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "";
        String mode = "";

        public PauseUnPauseUserTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {

            try {
                // Raised for the whole request and lowered on both the response path and the
                // exception path, so actionPauseUser refuses a new pause in the meantime.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_pause_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("action", mode));
                parameters.add(new FormDataModel("scope", "user_id"));
                parameters.add(new FormDataModel("user_id", user_id));

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");

                strResponse = okHttpHelper.execute();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (status.equals("ok")) {
                        // A confirmed pause or resume drops any device-level delayed pauses for
                        // this user, then flips the button.
                        deleteDelayedPauseforThisUsersDevices();
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchResumePause();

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
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.pause_or_unpause_user_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                if (!isAdded())
                    return;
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
     * Saves the edited allowance array. On "ok" it marks the user list for reload, refetches the
     * allowance and then redraws; on a failure it redraws from the unchanged cache, so the labels
     * go back to the stored values.
     */
    class UpdateScreenTime implements Runnable {
        String strResponse = "", status = "", message = "", data = "", api_command = "";

        @Override
        public void run() {
            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("user_id", user_id));
                try {
                    String newAllowanceTimes = jsonArrayRedwardTimeUpdated.toString();
                    parameters.add(new FormDataModel("screentime", newAllowanceTimes + ""));
                } catch (Exception ex) {
                    Utilities.logErrors("parsing the newAllowanceTimes before calling the UpdateScreenTime API : " + ex.getLocalizedMessage());
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    return;
                }

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Timeouts are 30 seconds, twice those of the read requests.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (status.equals("ok")) {
                        GryphonApplication.getInstance();
                        // Read by the back arrow, which reloads the stored user list before
                        // leaving.
                        GryphonApplication.isUSerFragmentRefresh = true;

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    // GetScreenTimeTask runs first. The next task posts back to
                                    // the main thread, which starts showTimeRemaining on a new
                                    // executor, so the redraw follows the refetch.
                                    executor.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));
                                    executor.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                                    executor.submit(new showTimeRemaining());
                                                    executor.shutdown();
                                                }
                                            });
                                        }
                                    });
                                    executor.shutdown();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new showTimeRemaining());
                                executor.shutdown();
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new showTimeRemaining());
                            executor.shutdown();
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A detached fragment skips the redraw.
                if (!isAdded())
                    return;
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(new showTimeRemaining());
                        executor.shutdown();
                    }
                });
            }
        }
    }

    /**
     * Reads the cached screen-time response and, on the main thread, fills the remaining-time
     * label, the reward row and the countdown. A missing row or a parse error leaves them
     * unchanged.
     */
    class showTimeRemaining implements Runnable {

        @Override
        public void run() {

            // Same cache key that rewardValueEdited reads and edits.
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);
            String unique_id = url + "/" + user_id;

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String data = cursor.getString(cursor.getColumnIndex("data"));

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {

                        String dataX = jsonObject.getString("data");


                        // "screentime" holds each day's allowance and extension, and
                        // "screentime_usage" the minutes used; dayId picks today's entry in both.
                        final JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("screentime");
                        final JSONArray jsonArrayTimeUsed = jsonObject.getJSONObject("data").getJSONArray("screentime_usage");


                        // Minutes since midnight. Without "router_current_time" the device clock
                        // is used, so 14:35 gives 875.
                        int router_current_time = -1;
                        try {
                            router_current_time = jsonObject.getJSONObject("data").getInt("router_current_time");
                        } catch (Exception ex) {
                            Calendar calendar = Calendar.getInstance();
                            int hours = calendar.get(Calendar.HOUR_OF_DAY);
                            int mins = calendar.get(Calendar.MINUTE);
                            router_current_time = hours * 60 + mins;
                        }

                        Utilities.logI("router_current_time : " + router_current_time);


                        final int pos = jsonObject.getJSONObject("data").getInt("dayId");
                        final int duration = jsonArray.getJSONObject(pos).getInt("duration");
                        final int extension = jsonArray.getJSONObject(pos).getInt("extension");
                        // Reward hours drive the label and the button rules below; an extension of
                        // 90 minutes shows "1h".
                        final int hours1 = extension / 60; // since both are ints, you get an int

                        final int duration_usage = jsonArrayTimeUsed.getJSONObject(pos).getInt("duration");
                        final int router_current_time1 = router_current_time;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                lblRewardTime.setText(hours1 + "h");
                                lblRewardTime.setTag(extension);
                                // Duration 120, extension 60 and usage 100 leave 80 minutes, shown
                                // as "01:20 / 03:00". Usage above the total clamps the result to
                                // 0.
                                int remainingTime = (duration + extension) - duration_usage;
                                if ((duration + extension) < duration_usage)
                                    remainingTime = 0;

                                int hours = remainingTime / 60; //since both are ints, you get an int
                                int minutes = remainingTime % 60;

                                // Describe the day's total of base plus reward; 180 minutes gives
                                // "03:00".
                                int hours2 = (duration + extension) / 60; //since both are ints, you get an int
                                int minutes2 = (duration + extension) % 60;

                                final int totalTimeinMinutes = (duration + extension);
                                final int totalTimeinMinutesIn24Hrs = (24 * 60);
                                // At 22:00 (1320) this is 120 minutes.
                                int remainingTimeinMinutesTillMidnight = totalTimeinMinutesIn24Hrs - router_current_time1;

                                // Kept for the minute tick, which appends it after the remaining
                                // time.
                                totalTimeText = " / " + getValue(hours2) + ":" + getValue(minutes2);

                                // A 24-hour base allowance (1440 minutes) is shown as unlimited:
                                // the reward row is hidden and the countdown stopped.
                                if ((duration / 60) == 24) {
                                    lblTimeRemaining.setText(thisActivity.getResources().getString(R.string.screen_time_Unlimited));
                                    ll_reward_time.setVisibility(View.GONE);
                                    try {
                                        mHandlerScreenTime.removeCallbacks(mHandlerScreenTimeTask);
                                    } catch (Exception ex) {
                                    }

                                } else {
                                    ll_reward_time.setVisibility(View.VISIBLE);
                                    // When the whole allowance fits before midnight, the label
                                    // shows the remaining time and no countdown runs.
                                    if (totalTimeinMinutes <= remainingTimeinMinutesTillMidnight) {
                                        timeRemainingInMinutes = remainingTime;
                                        lblTimeRemaining.setText(thisActivity.getResources().getString(R.string.screen_time_small) + " : " + getValue(hours) + ":" + getValue(minutes) + " / " + getValue(hours2) + ":" + getValue(minutes2));
                                        try {
                                            mHandlerScreenTime.removeCallbacks(mHandlerScreenTimeTask);
                                        } catch (Exception ex) {
                                        }

                                    } else {
                                        // A remainder that still fits before midnight is shown as
                                        // it is, without a countdown.
                                        if (remainingTime <= remainingTimeinMinutesTillMidnight) {
                                            try {
                                                mHandlerScreenTime.removeCallbacks(mHandlerScreenTimeTask);
                                            } catch (Exception ex) {
                                            }

                                        } else {
                                            // the allowance outlasts the day: count down to midnight instead
                                            hours = remainingTimeinMinutesTillMidnight / 60; //since both are ints, you get an int
                                            minutes = remainingTimeinMinutesTillMidnight % 60;
                                            timeRemainingInMinutes = remainingTimeinMinutesTillMidnight;
                                            try {
                                                mHandlerScreenTime.removeCallbacks(mHandlerScreenTimeTask);
                                            } catch (Exception ex) {
                                            }
                                            // Otherwise the countdown is seeded with the minutes
                                            // to midnight, 120 at 22:00 with 150 left. Calling run
                                            // directly performs one tick at once and queues the
                                            // next one a minute later.
                                            mHandlerScreenTimeTask.run();
                                        }
                                        lblTimeRemaining.setText(thisActivity.getResources().getString(R.string.screen_time_small) + " : " + getValue(hours) + ":" + getValue(minutes) + " / " + getValue(hours2) + ":" + getValue(minutes2));
                                    }
                                }

                                try {
                                    // Base allowance in whole hours, read by rewardValueEdited;
                                    // 150 minutes gives 2.
                                    lblTimeRemaining.setTag(duration / 60);
                                } catch (Exception ex) {
                                }

                                // Fifteen minutes or less left turns the label red.
                                if ((remainingTime <= 15)) {
                                    lblTimeRemaining.setTextColor(res.getColor(R.color.red));
                                } else {
                                    lblTimeRemaining.setTextColor(res.getColor(R.color.gryphon_grey));
                                }


                                // When the total is 24 whole hours, the add button is disabled.
                                // Remove stays usable only when there is at least an hour of
                                // reward to take back.
                                if (((hours2) == 24) && (hours1 > 0)) {
                                    lblRewardTimeAdd.setBackground(res.getDrawable(R.drawable.circle_add_grey));
                                    lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove));
                                    lblRewardTimeAdd.setEnabled(false);
                                    lblRewardTimeRemove.setEnabled(true);
                                } else if (((hours2) == 24) && (hours1 == 0)) {
                                    lblRewardTimeAdd.setBackground(res.getDrawable(R.drawable.circle_add_grey));
                                    lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove_grey));
                                    lblRewardTimeAdd.setEnabled(false);
                                    lblRewardTimeRemove.setEnabled(false);
                                } else {
                                    lblRewardTimeAdd.setBackground(res.getDrawable(R.drawable.circle_add));
                                    lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove));
                                    lblRewardTimeAdd.setEnabled(true);
                                    lblRewardTimeRemove.setEnabled(true);
                                }
                                // Less than an hour of reward also disables remove.
                                if (hours1 == 0) {
                                    lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove_grey));
                                    lblRewardTimeRemove.setEnabled(false);
                                }
                                // Less than an hour left together with a total allowance under an
                                // hour also disables remove.
                                if (hours == 0 && hours2 == 0) {
                                    lblRewardTimeRemove.setBackground(res.getDrawable(R.drawable.circle_remove_grey));
                                    lblRewardTimeRemove.setEnabled(false);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    Utilities.logErrors(" while parsing the UserDetails screen to show the remaining time : " + ex.getLocalizedMessage());
                }
            }
            cursor.close();
        }
    }

    /**
     * Sets the timer icon and state 1 when the network-wide delayed pause is still ahead,
     * otherwise state 2 when this user's entry is. It never lowers the state; only the cancel
     * button and DelayedPauseReceiver reset it to 0.
     */
    void showDelayedPauseIfAny() {
        boolean enableIcon = false;

        long timeStampDelayedPauseDashboard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        if (timeStampDelayedPauseDashboard > 0) {
            long time = System.currentTimeMillis() / 1000;
            if (time < timeStampDelayedPauseDashboard) {
                enableIcon = true;
                imgPauseResume.setImageResource(R.drawable.timer);
                isUserLevelDelayedPause = 1;
            }
        }
        if (enableIcon == false) {
            try {
                JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++) {
                    JSONObject jsonObjectU = jsonArrayUsers.getJSONObject(i);
                    Utilities.logI("lblUserNamelblUserName : " + lblUserName.getText().toString());
                    // Entries are matched by the trimmed name shown in lblUserName.
                    if (jsonObjectU.getString("user_name").equals(lblUserName.getText().toString().trim())) {
                        long delayedPauseUserLevel = jsonObjectU.getLong("pause_time");
                        if (delayedPauseUserLevel > 0) {
                            long time = System.currentTimeMillis() / 1000;
                            if (time < delayedPauseUserLevel) {
                                enableIcon = true;
                                imgPauseResume.setImageResource(R.drawable.timer);
                                isUserLevelDelayedPause = 2;
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores a per-user delayed pause due the given minutes from now, in Unix seconds: at 1000 s
     * with 5 minutes, pause_time is 1300. It then removes device-level delayed pauses for this
     * user and, on API 21 and above, asks Utilities.scheduleJob to schedule a job.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int minutes) {
        long millis = TimeUnit.MINUTES.toMillis(minutes);
        String user_name = lblUserName.getText().toString().trim();
        long time_now = System.currentTimeMillis();
        time_now = time_now / 1000;
        long delayedPause = time_now + millis / 1000;

        Utilities.logI("UserLevelDelayedPause(UserDetailsFragment) time set for " + minutes + " mins and the milliseconds is  : " + delayedPause);

        JSONArray jsonArrayUsers = new JSONArray();
        try {
            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
            Utilities.logI("jsonArrayUsers setDelayedPause : 1 " + jsonArrayUsers);
            boolean isUserAlreadyExist = false;
            for (int j = 0; j < jsonArrayUsers.length(); j++) {
                JSONObject jsonObjectT = jsonArrayUsers.getJSONObject(j);
                // An existing entry with the same name gets the new time and is moved to the end
                // of the array.
                if (jsonObjectT.getString("user_name").equals(user_name)) {
                    jsonObjectT.put("pause_time", delayedPause);
                    // JSONArray.remove exists only from API 19 onward, which the KITKAT TargetApi
                    // marks.
                    jsonArrayUsers.remove(j);
                    jsonArrayUsers.put(jsonObjectT);
                    isUserAlreadyExist = true;
                }
            }
            if (isUserAlreadyExist == false) {
                JSONObject jsonObjectT = new JSONObject();
                jsonObjectT.put("user_name", user_name);
                jsonObjectT.put("user_id", user_id);
                jsonObjectT.put("pause_time", delayedPause);
                jsonArrayUsers.put(jsonObjectT);
            }

            Utilities.logI("jsonArrayUsers setDelayedPause : 2 " + jsonArrayUsers);
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
        } catch (Exception ex) {
            try {
                JSONObject jsonObjectC = new JSONObject();
                jsonObjectC.put("user_name", user_name);
                jsonObjectC.put("user_id", user_id);
                jsonObjectC.put("pause_time", delayedPause);
                jsonArrayUsers.put(jsonObjectC);
                Utilities.logI("jsonArrayUsers setDelayedPause : 3 " + jsonArrayUsers);

                ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
            } catch (Exception ex2) {
            }
        }

        JSONArray jsonArrayFinalDevice = new JSONArray();
        JSONArray jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment = new JSONArray();
        try {
            jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 1 " + jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment + "   " + jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment.length());

            for (int i = 0; i < jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment.length(); i++) {
                JSONObject jsonObjectD = jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment.getJSONObject(i);
                // Compared against data.user_id; when data is null, the catch logs the error and
                // the device list stays as stored.
                if (!jsonObjectD.getString("user_id").equals(data.user_id)) {
                    jsonArrayFinalDevice.put(jsonObjectD);
                }
            }

            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 2 " + jsonArrayFinalDevice);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayFinalDevice.toString());
        } catch (Exception ex) {
            Utilities.logErrors("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : " + ex.getLocalizedMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Utilities.scheduleJob(thisActivity, "UserDetailsFragment");
    }

    /**
     * Builds the countdown dialog for the given type, shows the current remainder and starts the
     * one-second Timer on first use. OK dismisses the dialog; the cancel button clears the pending
     * pause and restores the pause or play icon.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(final String type) {
        String user_name = lblUserName.getText().toString().trim();
        try {
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            minutes = 0;
            seconds = 0;

            textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
            if (type.equals("delayed_pause_dashboard")) {
                final long timeStamp = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (timeStamp > 0) {
                    final long currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime < timeStamp) {
                        // Called from click handlers on the main thread, where runOnUiThread runs
                        // this at once, so the text below already has the values.
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                minutes = ((timeStamp * 1000) - (currentTime * 1000)) / 1000 / 60;
                                seconds = ((timeStamp * 1000) - (currentTime * 1000)) / 1000 % 60;
                            }
                        });
                    }
                }
                String sec = seconds + "";
                if (seconds < 10) {
                    sec = "0" + seconds;
                }
                textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
            } else {
                try {
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObjectU = jsonArrayUsers.getJSONObject(i);
                        if (jsonObjectU.getString("user_id").equals(usersBean.user_id)) {
                            long delayedPauseUserLevel = jsonObjectU.getLong("pause_time");
                            if (delayedPauseUserLevel > 0) {
                                long time = System.currentTimeMillis() / 1000;
                                if (time < delayedPauseUserLevel) {
                                    minutes = ((delayedPauseUserLevel * 1000) - (time * 1000)) / 1000 / 60;
                                    seconds = ((delayedPauseUserLevel * 1000) - (time * 1000)) / 1000 % 60;
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                }

                String sec = seconds + "";
                if (seconds < 10) {
                    sec = "0" + seconds;
                }
                textProgressAlertMsg.setText(user_name + " " + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " " + minutes + ":" + sec + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
            }

            textProgressAlertMsg.setVisibility(View.VISIBLE);
            try {
                // A TimerTask can be scheduled only once, so the Timer and its task are set up
                // with the first dialog and reused afterwards.
                if (mTimerProgress == null) {
                    mTimerProgress = new Timer();
                    mTimerProgress.schedule(timerTaskProgressAlertUser, 1000, 1000);
                }
            } catch (Exception ex) {
                Utilities.logErrors("scheduling the TimerTask in UserDetailsfragment delayedPause progress alert : " + ex.getLocalizedMessage());
            }

            ((TextView) dialog_delayed_pause.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
            dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_delayed_pause.dismiss();
                }
            });
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.cancel_suspend));
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_delayed_pause.dismiss();
                    // Cancelling a network-wide pause zeroes the dashboard timestamp; cancelling a
                    // per-user one removes this user's entry by user_id.
                    if (type.equals("delayed_pause_dashboard"))
                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0);
                    else {
                        JSONArray jsonArrayUsers = new JSONArray();

                        try {
                            jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                            Utilities.logI("jsonArrayUsers cancel : 1 " + jsonArrayUsers);
                            for (int j = 0; j < jsonArrayUsers.length(); j++) {
                                JSONObject jsonObjectT = jsonArrayUsers.getJSONObject(j);
                                if (jsonObjectT.getString("user_id").equals(usersBean.user_id)) {
                                    jsonObjectT.put("pause_time", "");
                                    jsonArrayUsers.remove(j);
                                }
                            }
                            Utilities.logI("jsonArrayUsers cancel : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
                        } catch (Exception ex) {
                            Utilities.logI("jsonArrayUsers cancel : 3  : " + ex.getLocalizedMessage());
                        }
                    }
                    // Reset before the icon update so that the branches below redraw the pause or
                    // play icon.
                    isUserLevelDelayedPause = 0;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (init_internet_status.equals("active")) {
                                if (isUserLevelDelayedPause == 0) {
                                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                        imgPauseResume.setImageResource(R.drawable.pause_grey);
                                        Utilities.blinkViewStop(imgPauseResume);
                                    } else {
                                        imgPauseResume.setImageResource(R.drawable.pause_orange);
                                        Utilities.blinkViewStop(imgPauseResume);
                                    }
                                }
                                imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");
                            } else {
                                if (isUserLevelDelayedPause == 0) {
                                    if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                        imgPauseResume.setImageResource(R.drawable.play_grey);
                                        Utilities.blinkView(imgPauseResume);
                                    } else {
                                        imgPauseResume.setImageResource(R.drawable.play_orange);
                                        Utilities.blinkView(imgPauseResume);
                                    }
                                }
                                imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                            }
                        }
                    });
                }
            });
            ((TextView) dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

            dialog_delayed_pause.show();


        } catch (Exception ex) {
            Utilities.logErrors("In showDelayedPauseProgressAlert UserAdapter :   type : " + type + "    error :  " + ex.getLocalizedMessage());
        }

    }

    /**
     * Keeps only the device-level delayed-pause entries that belong to other users, comparing
     * against data.user_id. An unparsable string or a null data leaves the stored list unchanged.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    void deleteDelayedPauseforThisUsersDevices() {
        JSONArray jsonArrayFinalDevice = new JSONArray();
        JSONArray jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment = new JSONArray();
        try {
            jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 11 " + jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment + "   " + jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment.length());

            for (int i = 0; i < jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment.length(); i++) {
                JSONObject jsonObjectD = jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment.getJSONObject(i);
                if (!jsonObjectD.getString("user_id").equals(data.user_id)) {
                    jsonArrayFinalDevice.put(jsonObjectD);
                }
            }

            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment : 12 " + jsonArrayFinalDevice);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayFinalDevice.toString());

        } catch (Exception ex) {
            Utilities.logErrors("jsonArrayDevicesDeletingDelayedPauseInUserDetailsFragment 11 : " + ex.getLocalizedMessage());
        }
    }

    // Returns true when battery optimizations are already ignored (always below API 23); otherwise asks for it, using the delay as request code
    boolean callPowerServicePermission(int requestCode) {
        // Below API 23 there is no battery optimization to ask for, so this returns true and the
        // 5- or 15-minute option schedules its pause at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system dialog that asks to exempt this package from battery optimizations;
            // its result comes back to onActivityResult with the delay as request code.
            Intent intent = new Intent();
            String packageName = thisActivity.getPackageName();
            PowerManager powerManager = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(packageName))
                return true;
            intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, requestCode);
        } else
            return true;
        return false;
    }

    /**
     * The exemption is checked again whatever resultCode says.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 5)
            callDelayedPauseAfterPowerPermission(5);
        else if (requestCode == 15)
            callDelayedPauseAfterPowerPermission(15);
    }

    /**
     * Sets the pause only when the exemption is now in place; if the user declines, no delayed
     * pause is scheduled.
     */
    void callDelayedPauseAfterPowerPermission(int minutes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = thisActivity.getPackageName();
            PowerManager powerManager = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                setDelayedPause(minutes);
                isUserLevelDelayedPause = 2;
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgPauseResume.setImageResource(R.drawable.timer);
                    }
                });
            }
        }
    }

    /**
     * Created and registered in onResume, unregistered in onPause.
     */
    GryphonUserSettingsUpdated gryphonUserSettingsUpdated;

    /**
     * Refreshes the screen on a "UserProfileUpdated" broadcast; the "type" extra chooses the work,
     * which runs between a loader start and end.
     */
    class GryphonUserSettingsUpdated extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received GryphonUserSettingsUpdated in UserDetailsFragment");

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });
            try {
                // A missing "type" extra makes the switch throw; the catch swallows it, and only
                // the loader start and end run.
                switch (intent.getStringExtra("type")) {
                    case "BrowsingHistory":
                        executor.submit(new UserDetailsFragment.GetUserHistoryTask());
                        break;
                    // "user_id" redraws the header from the stored row; any other type reloads the
                    // stored user list first.
                    case "user_id":
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUserDetailsfromDB();
                            }
                        });
                        break;
                    default:
                        executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUserDetailsfromDB();
                                    }
                                });
                            }
                        });
                        break;
                }
            } catch (Exception ex) {
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executor.shutdown();
        }

    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    DelayedPauseReceiver delayedPauseReceiver;

    /**
     * On a delayed-pause broadcast, closes the countdown dialog, resets the state and redraws the
     * header from tbl_UserList, which sets the state again if a pause is still pending.
     */
    class DelayedPauseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (dialog_delayed_pause.isShowing())
                    dialog_delayed_pause.dismiss();
            } catch (Exception ex) {
            }
            isUserLevelDelayedPause = 0;
            showUserDetailsfromDB();
        }

    }

    /**
     * Sends a PUT that changes a history URL's setting, using str_url and str_action from the last
     * tapped row. On "ok" it refetches the history and closes the option sheet.
     */
    class UpdateBrowsingHistorySettings implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "";

        @Override
        public void run() {

            try {

                String url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.browser_history_update);
                api_command = api_command + ApplicationPreferences.getDeviceID(thisActivity);

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                if (str_action.equals("delete"))
                    parameters.add(new FormDataModel("user_id", "all"));
                else
                    parameters.add(new FormDataModel("user_id", usersBean.user_id));
                parameters.add(new FormDataModel("url", str_url));
                parameters.add(new FormDataModel("action", str_action));

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(url + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new UserDetailsFragment.GetUserHistoryTask());
                                executor.shutdown();

                                if (!str_action.equals("delete"))
                                    block_unblock = true;

                                try {
                                    rl_select_container.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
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
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.update_browsing_history_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!isAdded())
                    return;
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
     * Sets the state of one URL for this user with a PUT. On "ok" it refetches, redraws from
     * cache, closes the sheet and confirms; "device not reachable" opens the offline screen
     * instead.
     */
    class UpdateURLState implements Runnable {
        String strResponse = "", status = "", message = "", api_command = "", state = "", url = "";
        HistoryBean historyBean;

        UpdateURLState(String state, String url, HistoryBean historyBean) {
            this.state = state;
            this.url = url;
            this.historyBean = historyBean;
        }

        @Override
        public void run() {

            try {

                String urlHttp = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.custom_url_list);
                api_command = api_command + ApplicationPreferences.getDeviceID(thisActivity);

                final ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("url", url));
                parameters.add(new FormDataModel("user_id", usersBean.user_id));
                parameters.add(new FormDataModel("type", historyBean.type));
                parameters.add(new FormDataModel("app_name", historyBean.app_name));
                parameters.add(new FormDataModel("state", state + ""));

                final ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(urlHttp + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");

                strResponse = okHttpHelper.execute();

                JSONObject jsonObject = new JSONObject(strResponse);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message");
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                // GetBrowsingHistoryTask and the cached read share this executor,
                                // so the redraw follows the refetch.
                                executor.submit(new GetBrowsingHistoryTask(thisActivity, dbConnect, usersBean.user_id));
                                executor.submit(new GetUserHistoryOfflineDataTask());

                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lblCancelHistoryOptions.performClick();
                                                MessageProgress.endLoading(thisActivity);
                                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.changes_saved));
                                            }
                                        });
                                    }
                                });
                                executor.shutdown();


                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                if (message.equals("device not reachable"))
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                else
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.update_url_status_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!isAdded())
                    return;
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

    /**
     * A LinearLayoutManager whose horizontal scrolling follows a flag, true by default, which lets
     * the history scroll listener see a nonzero dx.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        /**
         * An IndexOutOfBoundsException during layout is logged and that layout pass is dropped
         * instead of crashing.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UserDetailsFragment CustomGridLayoutManager for HistoryList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Reads the cached feature list. If "add_reward_time_user_details_screen" is listed without
     * "enabled" true, the remaining-time label and the reward row are hidden; with no cached list,
     * nothing changes.
     */
    void checkFeaturesList() {
        try {
            // The key is the feature-list URL with the device ID, not tied to any user.
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                String strResponse = cursor.getString(cursor.getColumnIndex("data"));
                try {
                    JSONObject mainObj = new JSONObject(strResponse);
                    String status = mainObj.getString("status");
                    Utilities.logI("checkFeaturesList UserDetailsFragment add_reward_time_user_details_screen strResponse status : " + status);

                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = mainObj.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String feature = jsonObject.getString("feature_id");
                            boolean should_enable_feature = false;
                            // A missing "enabled" counts as disabled.
                            if (jsonObject.has("enabled"))
                                should_enable_feature = jsonObject.getBoolean("enabled");
                            if (feature.equals("add_reward_time_user_details_screen")) {
                                Utilities.logI("checkFeaturesList UserDetailsFragment add_reward_time_user_details_screen enabled : " + should_enable_feature);
                                if (!should_enable_feature) {
                                    lblRewardTimeAdd.setEnabled(false);
                                    lblRewardTimeRemove.setEnabled(false);
                                    lblTimeRemaining.setVisibility(View.GONE);
                                    ll_reward_time.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utilities.logErrors("checkFeaturesList UserDetailsFragment : " + ex.getLocalizedMessage());
                }
            }
        } catch (Exception ex) {
            Utilities.logErrors("checkFeaturesList UserDetailsFragment 2 : " + ex.getLocalizedMessage());
        }
    }
}
