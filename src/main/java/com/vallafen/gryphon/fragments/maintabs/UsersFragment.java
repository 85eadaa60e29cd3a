/*
 * Runs the users screen. It shows a horizontal list of users, and below it the selected user's
 * devices, screen time and today's schedule slots. UserListTask fetches users and devices from the
 * server and rewrites tbl_UserList; UserListOfflineDataTask reads that table back into
 * lstUsersBeen; renderLists then hops to the UI thread and calls showUserList, which draws the
 * devices through getDeviceList and showDeviceList and the schedule through showTodayScheduleList
 * and loadScreenTime. Steps are ordered by submitting them to fresh single-thread executors, which
 * run tasks in submission order. lstUsersBeen, selected_position, selected_user_id, timeInMinutes
 * and dayId are shared between those worker threads and the UI thread. Toggling a slot goes
 * through changeTimeStateOnOff, which edits the cached schedule JSON and uploads it with
 * UpdateInternetSchedule.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.DevicesAdapter;
import com.vallafen.gryphon.adapters.usersscreen.UsersAdapter;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.datamodels.users.TodayScheduleBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.fragments.users_detail.InternetScheduleAddNewTimeFragment;
import com.vallafen.gryphon.fragments.users_detail.InternetSchedulingFragment;
import com.vallafen.gryphon.fragments.users_detail.ScreenTimeAddNewTimeFragment;
import com.vallafen.gryphon.fragments.users_detail.UserDetailsFragment;
import com.vallafen.gryphon.fragments.users_detail.UserSettingsFragment;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.GetUserScreenTimeTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersFragment extends Fragment {

    @BindView(R.id.rvUserList)
    RecyclerView rvUserList;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;
    @BindView(R.id.lblDevicesHeader)
    TextView lblDevicesHeader;
    @BindView(R.id.rvDeviceList)
    RecyclerView rvDeviceList;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;
    @BindView(R.id.lnrDetails)
    LinearLayout lnrDetails;

    @BindView(R.id.imgAddUser)
    ImageView imgAddUser;
    @BindView(R.id.rlScreenTimeRemaining)
    RelativeLayout rlScreenTimeRemaining;
    @BindView(R.id.lblScreenTimeUsed)
    TextView lblScreenTimeUsed;
    @BindView(R.id.lblScreenTimeRemaining)
    TextView lblScreenTimeRemaining;
    @BindView(R.id.lblRewardTimeRemaining)
    TextView lblRewardTimeRemaining;
    @BindView(R.id.lblRewardTime)
    TextView lblRewardTime;
    @BindView(R.id.imgRefresh)
    RelativeLayout imgRefresh;
    @BindView(R.id.llTodayScheduleList)
    LinearLayout llTodayScheduleList;
    @BindView(R.id.lblNoTodaySchedule)
    TextView lblNoTodaySchedule;
    @BindView(R.id.lblLoading)
    TextView lblLoading;

    /**
     * Set from getActivity() in onCreateView. The worker tasks and runnables use it to reach
     * resources, the database preferences and runOnUiThread long after that call returns.
     */
    Activity thisActivity;
    Resources res;
    View rootView;

    private Unbinder unbinder;
    /**
     * Database helper taken from HomeActivity. Every query in this class goes through
     * getWritableDatabase, and reads are wrapped in a transaction that ends before the cursor is
     * read.
     */
    DatabaseConnection dbConnect;
    /**
     * The latest submitted task of each kind is kept so that onPause can set its cancel flag; each
     * new submission replaces the reference, so only the most recent one is cancelled.
     */
    UserListTask userListTask;
    UserListOfflineDataTask userListOfflineDataTask;
    GetUserScreenTimeTask getUserScreenTimeTask;

    UsersAdapter usersAdapter;
    DevicesAdapter devicesAdapter;
    /**
     * Users shown in the top list. UserListOfflineDataTask clears and refills this same list
     * object, while UserListTask swaps in a new list after parsing; showUserList and the handler
     * read it on the UI thread.
     */
    ArrayList<UsersBean> lstUsersBeen = new ArrayList<>();
    /**
     * Devices of the selected user as last computed by UserListTask or UserListOfflineDataTask
     * through getDeviceList.
     */
    ArrayList<DeviceBean> lstDeviceBeen = new ArrayList<>();

    CustomGridLayoutManager userLayoutManager;
    CustomDevicesGridLayoutManager deviceLayoutManager;
    /**
     * Index of the user that was marked selected before the latest tap, so that the handler can
     * redraw both the old and the new row with notifyItemChanged.
     */
    int user_list_old_position = 0;
    /**
     * Names of all loaded users, rebuilt by each list task and handed to UserSettingsFragment when
     * a user is added; being a set, duplicate names count once.
     */
    HashSet<String> hsUserNames = new HashSet<String>();
    /**
     * Router day id and current time in minutes as strings, last written by whichever list task
     * ran; UserListTask resets them to "0" when the server sends an empty value. They are passed
     * on to the add-user and screen-time screens.
     */
    String dayId = "0";
    String timeInMinutes = "0";

    /**
     * Id of the user to keep selected across reloads. It comes from the arguments in init, from a
     * tap through the handler, and is written back to the arguments in onPause; "0" means no
     * particular user.
     */
    String selected_user_id = "0";
    /**
     * Index in lstUsersBeen of the user whose devices and schedule are drawn. It must be a valid
     * index when showUserList runs; an out-of-range value raises an exception there, which is
     * caught and logged.
     */
    int selected_position=0;

    /**
     * Counts back-to-back retries made by RetyrAndShowOffline: two retries are allowed, then it
     * resets to 0 and a timeout alert is shown.
     */
    int disconnected = 0;
    /**
     * How many times in a row renderLists has re-read the database because the list came back
     * empty; capped at 2 and reset to 0 once users are found.
     */
    int showUsersNoofTimes=0;
    /**
     * Today's slots for the shown user, cleared and rebuilt by every showTodayScheduleList call.
     */
    ArrayList<TodayScheduleBean> lstodayScheduletimeBean = new ArrayList<TodayScheduleBean>();
    /**
     * Whole schedule JSON built by changeTimeStateOnOff and read by UpdateInternetSchedule on its
     * worker thread; when empty, that task sends an empty internet_schedule value.
     */
    String newInternetSchedule = "";
    GryphonUserAddedUpdateReceiver gryphonUserAddedUpdateReceiver;
    PushNotificationReceiver pushNotificationReceiver;
    @BindView(R.id.ll_today_schedule)
    LinearLayout ll_today_schedule;
    /**
     * Remaining screen time in minutes as computed by loadScreenTime; it is left unchanged when
     * the allowance shows as unlimited.
     */
    int timeRemainingInMinutes=0;

    /**
     * Created with the fragment and bound to the looper of the constructing thread; both adapters
     * get it, so their messages are handled here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // USER_ADAPTER_HANDLER_POSITION marks the tapped user as selected and redraws that
            // user's devices and today schedule.
            if (msg.what == Constants.USER_ADAPTER_HANDLER_POSITION) {
                // a user was selected in the users list
                Bundle data = (Bundle) msg.obj;
                if (data.containsKey("position")) {
                    final int user_list_position = data.getInt("position");
                    // One pass records the index that was selected before and marks only the
                    // tapped index. Example: with users 0 to 3, user 1 selected and a tap on 3,
                    // user_list_old_position becomes 1 and only user 3 ends with "yes".
                    for (int i = 0; i < lstUsersBeen.size(); i++) {
                        UsersBean usersBean = lstUsersBeen.get(i);
                        if (usersBean.selected.equals("yes")) {
                            user_list_old_position = i;
                        }
                        if (i == user_list_position) {
                            usersBean.selected = "yes";
                        } else {
                            usersBean.selected = "no";
                        }
                    }
                    selected_position = user_list_position;
                    // An out-of-range position throws here, leaving the previous application-wide
                    // and local user ids in place.
                    try {
                        GryphonApplication.getInstance().selectedUserId = lstUsersBeen.get(user_list_position).user_id;
                        selected_user_id = GryphonApplication.getInstance().selectedUserId;
                    } catch (Exception e) {

                    }
                    // Row redraws and the devices and schedule redraw are posted to the UI thread,
                    // whatever thread delivered the message.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            usersAdapter.notifyItemChanged(user_list_old_position);
                            usersAdapter.notifyItemChanged(user_list_position);
                            try {
                                // Devices are filtered out of the tapped user's devices JSON by
                                // that user's id; the schedule is redrawn without the refresh
                                // flag, so every slot is listed.
                                showDeviceList(getDeviceList(lstUsersBeen.get(user_list_position).devices.toString(), lstUsersBeen.get(user_list_position).user_id));
                                Utilities.logI("showTodayScheduleList 3");
                                showTodayScheduleList(lstUsersBeen.get(user_list_position), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (msg.what == Constants.USER_SCREEN_REFRESH) {
                // reload the users list from the local database
                ExecutorService rService = Executors.newSingleThreadExecutor();
                // Reading and rendering go on one single-thread executor, so renderLists sees the
                // reloaded list; shutdown lets the queued tasks finish and then ends the thread.
                userListOfflineDataTask = new UserListOfflineDataTask();
                rService.submit(userListOfflineDataTask);
                rService.submit(new Runnable() {
                    @Override
                    public void run() {
                        renderLists(100, false);
                    }
                });
                rService.shutdown();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Activity, resources and database are captured here because the background tasks use them
        // long after this call returns.
        thisActivity = getActivity();
        res = thisActivity.getResources();

        // The host is cast to HomeActivity to borrow its database helper; another host would throw
        // here.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        // The inflated view is kept with the fragment and reused on the next onCreateView.
        // Bindings and listeners are set up again on each call; the receivers, on each onResume.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_users, container, false);
        }

        // Binding again on each call points the @BindView fields at the reused view, since the
        // fragment keeps rootView between calls.
        unbinder = ButterKnife.bind(this, rootView);
        // From API 23 upwards the status and navigation bars are tinted for this screen each time
        // the view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init loads the cached list and, on a first creation, may fetch from the server; it needs
        // the bindings made above.
        init(rootView);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered here, on each resume, and unregistered in onPause.
        try {
            // A new receiver object is made on each resume; onPause unregisters whichever one the
            // field then holds, so registrations stay paired.
            gryphonUserAddedUpdateReceiver = new GryphonUserAddedUpdateReceiver();
            thisActivity.registerReceiver(gryphonUserAddedUpdateReceiver, new IntentFilter("NewUserAdded"));
        } catch (Exception e) {

        }

        try {
            pushNotificationReceiver = new PushNotificationReceiver();
            thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("UsersFragment.PushNotificationReceived"));
        } catch (Exception e) {

        }

        // The application-wide flag asks for a full reload: the server fetch, the database read
        // and a render run in that order on one thread. Clearing the flag makes later resumes skip
        // this.
        if (GryphonApplication.getInstance().isUSerFragmentRefresh) {
            checkInternet();
            GryphonApplication.getInstance().isUSerFragmentRefresh = false;

            final ExecutorService rService = Executors.newSingleThreadExecutor();
            userListTask = new UserListTask();
            rService.submit(userListTask);
            userListOfflineDataTask = new UserListOfflineDataTask();
            rService.submit(userListOfflineDataTask);
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100, false);
                }
            });

            rService.shutdown();
        }
        // The bottom bar is shown again on each resume when the host is HomeActivity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the users list, or retries when it is empty. On the UI thread it calls showUserList
     * when users exist; when the list is empty it re-reads the database and calls itself, at most
     * twice in a row; after that it fetches from the server only if the application's refresh flag
     * is set. duration and isRefresh are passed through unchanged.
     */
    void renderLists(final int duration, final boolean isRefresh) {

        // Nothing is posted once the fragment is detached, because the runnable touches the bound
        // views and thisActivity.
        if (isAdded()) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.logI("lstUsersBeen " + lstUsersBeen.size() + "   selected_position : " + selected_position);
                    if (lstUsersBeen.size() > 0) {
                        showUsersNoofTimes = 0;
                        showUserList(lstUsersBeen, duration, isRefresh);
                    }else if (lstUsersBeen.size() == 0 && showUsersNoofTimes<2){
                        showUsersNoofTimes  = showUsersNoofTimes+1;
                        ExecutorService rService = Executors.newSingleThreadExecutor();
                        userListOfflineDataTask = new UserListOfflineDataTask();
                        rService.submit(userListOfflineDataTask);
                        rService.submit(new Runnable() {
                            @Override
                            public void run() {
                                renderLists(duration, isRefresh);
                            }
                        });
                        rService.shutdown();

                    } else {
                        if (GryphonApplication.getInstance().isUSerFragmentRefresh) {
                            ExecutorService rService = Executors.newSingleThreadExecutor();
                            userListTask = new UserListTask();
                            rService.submit(userListTask);
                            // After the fetch the loading label is hidden and the details shown;
                            // showUserList posts its own work to the UI thread, so it can be
                            // called from this worker.
                            rService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lblLoading.setVisibility(View.GONE);
                                            lnrDetails.setVisibility(View.VISIBLE);

                                        }
                                    });
                                    showUserList(lstUsersBeen, duration, isRefresh);
                                }
                            });

                            rService.shutdown();
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the user with the given id as selected and stores its index in selected_position. It
     * acts only for a first instance, meaning arguments present without oldInstance, and an id
     * other than "0". Users before the match are marked "no"; the scan stops at the match, so
     * later users keep their flag. With no match every user is marked "no" and selected_position
     * is unchanged. Exceptions are logged.
     */
    void setPositionOfUseridInList(final String user_id) {
        try {
            if (!(getArguments() != null && !getArguments().containsKey("oldInstance") && !user_id.equals("0"))) {
                return;
            }

            int position=0;
            for(UsersBean moedl : lstUsersBeen){
                if(moedl.user_id.equals(user_id)){
                    moedl.selected = "yes";
                    selected_position=position;
                    return;
                }else {
                    moedl.selected = "no";
                }
                position++;
            }
        } catch (Exception e) {
            Utilities.logErrors("setPositionOfUseridInList : " + e.getLocalizedMessage());
        }
    }

    /**
     * Sets up the screen: applies the cached feature flags, restores the requested user id, wires
     * the three click listeners, then queues a database read and a render. For a first instance
     * with internet, it either queues a server fetch, a second read and another render on the same
     * thread when the restore flag is set, or starts a separate UserListDbInsertTask.
     */
    void init(View view) {
        checkFeaturesList();
        if(getArguments() != null && getArguments().containsKey("selected_user_id")){
            selected_user_id = getArguments().getString("selected_user_id");
        }
        imgAddUser.setOnClickListener(new OnClick());
        rlScreenTimeRemaining.setOnClickListener(new OnClick());
        imgRefresh.setOnClickListener(new OnClick());

        // Every step on initService runs in submission order, so the cached list is shown first
        // and any server result replaces it afterwards.
        ExecutorService initService = Executors.newSingleThreadExecutor();
        userListOfflineDataTask = new UserListOfflineDataTask();
        initService.submit(userListOfflineDataTask);
        initService.submit(new Runnable() {
            @Override
            public void run() {
                renderLists(100, false);
            }
        });

        // onPause puts oldInstance into the arguments, so this branch runs only the first time the
        // view is created.
        if (getArguments() != null && !getArguments().containsKey("oldInstance")) {

            userListTask = new UserListTask();
            if (Utilities.haveInternet(thisActivity)) {
                // The restore flag is cleared before fetching; UserListTask or RetyrAndShowOffline
                // sets it again when the server reports an error or keeps timing out.
                if (ApplicationPreferences.getRestoreUSerDataApi(thisActivity)) {
                    ApplicationPreferences.setRestoreUSerDataApi(thisActivity, false);
                    initService.submit(userListTask);
                    initService.submit(userListOfflineDataTask);
                    initService.submit(new Runnable() {
                        @Override
                        public void run() {
                            renderLists(1000, false);
                        }
                    });

                } else {
                    ExecutorService rService = Executors.newSingleThreadExecutor();
                    rService.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    rService.shutdown();
                }
            }
        }
        initService.shutdown();
    }

    /**
     * Returns a runnable that does nothing; it is used for both button actions of the
     * maximum-users dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Records in the arguments that this instance has been shown and which user was selected,
     * cancels the running tasks, and unregisters the receivers registered in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // oldInstance stops init from fetching again and setPositionOfUseridInList from forcing
        // the selection when the view is created again; the id is stored as a string with ""
        // prepended.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
            getArguments().putString("selected_user_id", ""+selected_user_id);
        }

        // For the two list tasks, cancel only sets a flag that the task checks at set points. A
        // cancelled UserListTask leaves its database transaction unmarked, so its delete and
        // inserts are rolled back.
        if (userListTask != null) {
            userListTask.setCancel(true);
        }
        if (userListOfflineDataTask != null) {
            userListOfflineDataTask.setCancel(true);
        }
        if (getUserScreenTimeTask != null) {
            getUserScreenTimeTask.setCancel(true);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch blocks absorb that.
        try {
            if (pushNotificationReceiver != null) {
                thisActivity.unregisterReceiver(pushNotificationReceiver);
            }
        } catch (Exception e) {

        }
        try {
            if (gryphonUserAddedUpdateReceiver != null) {
                thisActivity.unregisterReceiver(gryphonUserAddedUpdateReceiver);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called when a server fetch times out or fails. The first two calls in a row clear the
     * restore flag and queue another fetch followed by a render. The third resets the counter,
     * sets the restore flag so the next first-time init fetches again, and shows a timeout alert
     * when the app's internet status flag is set.
     */
    void RetyrAndShowOffline(){
        if (disconnected < 2) {
            disconnected++;
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, false);
            ExecutorService rService = Executors.newSingleThreadExecutor();
            userListTask = new UserListTask();
            rService.submit(userListTask);
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100, false);
                }
            });
        } else {
            disconnected = 0;
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utilities.is_Internet_status) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds the given list to the users RecyclerView and draws the devices and schedule of the
     * user at selected_position. The adapter and layout manager are attached only on the first
     * call; later calls pass the list to the existing adapter. An empty list shows the no-users
     * label. Any exception, such as selected_position past the end, is logged and the rest of the
     * update is skipped.
     */
    void showUserList(final ArrayList<UsersBean> lstUsersBeen, final int duration, final boolean isRefresh) {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lstUsersBeen.size() > 0) {
                        rvUserList.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);

                        // A layout manager is built on every call, but only the one made together
                        // with the adapter is attached to the RecyclerView.
                        userLayoutManager = new CustomGridLayoutManager(thisActivity);
                        userLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        if (usersAdapter == null) {
                            // The handler is passed in so that a tap on a user posts message
                            // USER_ADAPTER_HANDLER_POSITION back here.
                            usersAdapter = new UsersAdapter(thisActivity, lstUsersBeen, mHandler);

                            rvUserList.setLayoutManager(userLayoutManager);
                            rvUserList.setAdapter(usersAdapter);
                            // Scrolls so the selected user is on screen after the first bind.
                            userLayoutManager.scrollToPosition(selected_position);

                            showDeviceList(getDeviceList(lstUsersBeen.get(selected_position).devices.toString(), lstUsersBeen.get(selected_position).user_id));
                            Utilities.logI("showTodayScheduleList 1");
                            showTodayScheduleList(lstUsersBeen.get(selected_position),isRefresh);

                        } else {
                            // Later renders reuse the adapter and only swap in the list, keeping
                            // the layout and scroll state.
                            usersAdapter.setNewList(lstUsersBeen);
                            usersAdapter.notifyDataSetChanged();
                            showDeviceList(getDeviceList(lstUsersBeen.get(selected_position).devices.toString(), lstUsersBeen.get(selected_position).user_id));
                            Utilities.logI("showTodayScheduleList 2");
                            showTodayScheduleList(lstUsersBeen.get(selected_position),isRefresh);
                        }
                    } else {
                        rvUserList.setVisibility(View.GONE);
                        lblNoUsers.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.logErrors("UsersScreen showUserList : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Parses a JSON array of devices and returns, as DeviceBeans, the ones whose user_id equals
     * the given one. An empty string gives an empty list. A parse error or an entry without
     * user_id ends the scan; devices collected before it are still returned. Example: for three
     * entries owned by u1, u2 and u1 with user_id u1, two beans come back.
     */
    ArrayList<DeviceBean> getDeviceList(String devices, String user_id) {
        ArrayList<DeviceBean> lstDeviceBeen = new ArrayList<>();
        if (devices.length() == 0) {
            return lstDeviceBeen;
        }
        try {
            JSONArray devicesArray = new JSONArray(devices);
            for (int i = 0; i < devicesArray.length(); i++) {
                DeviceBean deviceBean = new DeviceBean();
                JSONObject userdevice = devicesArray.getJSONObject(i);

                if (user_id.equals(userdevice.getString("user_id"))) {
                    // Missing optional fields leave the bean's own defaults; the owner id is
                    // copied from the argument rather than from the entry.
                    if (userdevice.has("device_id")) {
                        deviceBean.device_id = userdevice.getString("device_id");
                    }
                    if (userdevice.has("device_name")) {
                        deviceBean.device_name = userdevice.getString("device_name");
                    }
                    if (userdevice.has("device_type")) {
                        deviceBean.device_type = userdevice.getString("device_type");
                    }
                    if (userdevice.has("internet_status")) {
                        deviceBean.internet_status = userdevice.getString("internet_status");
                    }

                    deviceBean.user_id = user_id;

                    lstDeviceBeen.add(deviceBean);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("UsersScreen getDeviceList : " + e.getLocalizedMessage());
        }


        return lstDeviceBeen;
    }

    /**
     * Sorts the devices by name without regard to case and shows them in the horizontal devices
     * list, with the count in the header. It also hides the loading label, so any render that
     * reaches it reveals the details panel.
     */
    void showDeviceList(final ArrayList<DeviceBean> deviceBeen) {

        //sort the devices in Alphabetically
        try {
            // A null device_name throws inside compare; the exception is swallowed and the devices
            // are shown in whatever order the list then has.
            Collections.sort(deviceBeen, new Comparator<DeviceBean>() {
                @Override
                public int compare(DeviceBean lhs, DeviceBean rhs) {
                    return lhs.device_name.toUpperCase().compareTo(rhs.device_name.toUpperCase());
                }
            });
        } catch (Exception ex) {

        }

        try {
            lblLoading.setVisibility(View.GONE);
            lnrDetails.setVisibility(View.VISIBLE);
            // Example: three devices give a header of the devices string followed by " [3]". An
            // empty list shows the no-devices label instead of the list.
            lblDevicesHeader.setText(thisActivity.getResources().getString(R.string.devices) + " [" + deviceBeen.size() + "]");
            if (deviceBeen.size() > 0) {
                rvDeviceList.setVisibility(View.VISIBLE);
                lblNoDevices.setVisibility(View.GONE);

                // The adapter and its layout manager are built on the first non-empty list only;
                // later lists are swapped into the same adapter.
                if (devicesAdapter == null) {
                    devicesAdapter = new DevicesAdapter(thisActivity, deviceBeen, mHandler);
                    deviceLayoutManager = new CustomDevicesGridLayoutManager(thisActivity);
                    deviceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvDeviceList.setLayoutManager(deviceLayoutManager);
                    rvDeviceList.setAdapter(devicesAdapter);

                } else {
                    devicesAdapter.setNewList(deviceBeen);
                    devicesAdapter.notifyDataSetChanged();
                }
                rvDeviceList.setHasFixedSize(true);

            } else {
                rvDeviceList.setVisibility(View.GONE);
                lblNoDevices.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("UsersScreen showDeviceList : " + e.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the today-schedule panel for one user. It first refreshes the screen-time labels,
     * then parses the user's today_schedule JSON into TodayScheduleBeans, splits them into today's
     * slots and next-day slots by dayId, sorts today's by start time, inflates one row per slot
     * with type colour, on/off switch and an ongoing or up-next label, and ends with an invisible
     * spacer row. With isRefresh set, finished slots are left out and a full reload is queued.
     */
    void showTodayScheduleList(final UsersBean usersBean,final boolean isRefresh) {
        {
            // The panel starts in its empty state and is switched to the list only when at least
            // one slot is found.
            loadScreenTime(usersBean);
            llTodayScheduleList.setVisibility(View.GONE);
            lblNoTodaySchedule.setVisibility(View.VISIBLE);
        }
        Calendar calendarInstanceForDay = Calendar.getInstance();
        calendarInstanceForDay = (Calendar) calendarInstanceForDay.clone();

        try {
            llTodayScheduleList.removeAllViews();
            lstodayScheduletimeBean.clear();

            String user_id=usersBean.user_id;
            String age=usersBean.age_profile;
            String schedule = usersBean.today_schedule;

            // dayId and timeInMinutes must parse as integers; otherwise the outer catch logs it
            // and the panel keeps its empty state.
            int currentDayId = Integer.parseInt(usersBean.dayId);
            int routertimeInMinutes = Integer.parseInt(usersBean.timeInMinutes);

            String ageProfile = age;

            // An empty or malformed schedule string also ends in the outer catch, after the old
            // rows were removed, so the no-schedule label stays.
            JSONArray schedule_array = new JSONArray(schedule);

            ArrayList<TodayScheduleBean> nextdaysSchedule = new ArrayList<TodayScheduleBean>();
            for (int dd = 0; dd < schedule_array.length(); dd++) {
                JSONObject eachObj = schedule_array.getJSONObject(dd);

                int time_duration = 0;
                int start_time, slot_status, slot_type;
                String strStartHour = "", routerEndHour = "";
                start_time = eachObj.getInt("startTime");
                time_duration = eachObj.getInt("duration");
                slot_type = eachObj.getInt("slotType");
                slot_status = eachObj.getInt("slotStatus");

                // Times are minutes from midnight. Example: startTime 1290 with duration 90 gives
                // a start of 21:30 and an end of 1380 minutes, that is 23:00.
                int start_Hour = start_time / 60;
                int start_Min = start_time % 60;

                int routerHour = (start_time+time_duration) / 60;
                int routerMin = (start_time+time_duration) % 60;

                //set hours and time properly with single digit also

                String strStartMin = InternetScheduleAddNewTimeFragment.format2LenStr(start_Min);
                // Hours are turned into a 12-hour label: 12 gets PM, above 12 drops 12 and gets
                // PM, anything lower, including 0, gets AM. Example: hour 21 becomes 9 with PM.
                if (start_Hour == 12) {
                    strStartHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(start_Hour) + ":" + strStartMin + " PM";
                } else if (start_Hour > 12) {
                    start_Hour = start_Hour - 12;
                    strStartHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(start_Hour) + ":" + strStartMin + " PM";
                } else {
                    strStartHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(start_Hour) + ":" + strStartMin + " AM";
                }

                //SET ROUTER END TIME
                String strrouterEndMin = InternetScheduleAddNewTimeFragment.format2LenStr(routerMin);
                // The end uses the same rule, so an end past midnight such as 1500 minutes, hour
                // 25, becomes 13 with PM here; only bedtime slots have this corrected below.
                if (routerHour == 12) {
                    routerEndHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(routerHour) + ":" + strrouterEndMin + " PM";
                } else if (routerHour > 12) {
                    routerHour = routerHour - 12;
                    routerEndHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(routerHour) + ":" + strrouterEndMin + " PM";
                } else {
                    routerEndHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(routerHour) + ":" + strrouterEndMin + " AM";
                }

                // Each slot gets its own calendars, pinned to the router day id as day of month;
                // they feed the event title from InternetSchedulingFragment.getEventTitle and are
                // stored on the WeekViewEvent.
                calendarInstanceForDay = Calendar.getInstance();
                calendarInstanceForDay.set(Calendar.DAY_OF_MONTH, currentDayId);
                calendarInstanceForDay.set(Calendar.HOUR_OF_DAY, start_Hour);
                calendarInstanceForDay.set(Calendar.MINUTE, start_Min);
                calendarInstanceForDay.set(Calendar.MONTH, 6);
                calendarInstanceForDay.set(Calendar.YEAR, 1999);
                Calendar ecalendarInstanceForDay = (Calendar) calendarInstanceForDay.clone();

                ecalendarInstanceForDay.add(Calendar.HOUR, routerHour);
                ecalendarInstanceForDay.add(Calendar.MINUTE, routerMin);
                ecalendarInstanceForDay.set(Calendar.MONTH, 1998);

                WeekViewEvent weekViewEvent = new WeekViewEvent(currentDayId, InternetSchedulingFragment.getEventTitle(calendarInstanceForDay, ecalendarInstanceForDay, ""), calendarInstanceForDay, ecalendarInstanceForDay);
                // The event also carries the raw start and end minutes and the slot's own JSON;
                // the editor bundle and changeTimeStateOnOff read these back.
                JSONArray timeAry = new JSONArray();
                timeAry.put(start_time);
                timeAry.put(start_time+time_duration);
                weekViewEvent.setEventId(dd);
                weekViewEvent.setEventTimes(timeAry);
                weekViewEvent.setEventTimeFortheDay(eachObj);
                // a bedtime that runs past midnight ends on the next day
                if (slot_type == 1) {
                    // Example: start 1290 and duration 480 total 1770, past 1440, so the end
                    // becomes 330 minutes and shows as hour 5 with AM. An end hour of exactly 12
                    // also takes the AM branch here.
                    int nextDayEndMinutes = ((time_duration) + start_time) % 1440;
                    int totTimeMintues = start_time+time_duration;

                    if ((totTimeMintues / 1440) > 0) {
                        int routerHrs = (nextDayEndMinutes / 60);
                        if (routerHrs > 12) {
                            routerHrs = routerHrs - 12;
                            routerEndHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(routerHrs) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(nextDayEndMinutes % 60) + " PM";
                        } else {
                            routerEndHour = "" + InternetScheduleAddNewTimeFragment.format2LenStr(routerHrs) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(nextDayEndMinutes % 60) + " AM";
                        }
                    }
                }

                // The bean's time_duration holds the end minute, not the length. Example: start
                // 1290 with duration 90 stores 1380.
                TodayScheduleBean todayItemBean = new TodayScheduleBean();
                todayItemBean.strStartHour = strStartHour;
                todayItemBean.strEndHour = routerEndHour;
                todayItemBean.slot_status = slot_status;
                todayItemBean.slot_type = slot_type;
                todayItemBean.slotwise = eachObj;
                todayItemBean.weekViewEvent = weekViewEvent;
                todayItemBean.routertimeInMinutes = routertimeInMinutes;
                todayItemBean.age_profile = ageProfile;
                todayItemBean.start_time = start_time;
                todayItemBean.time_duration = (time_duration + start_time);
                todayItemBean.from = "EditSchedule";
                // A slot whose dayId is greater than the router day goes to the next-day list; an
                // equal, smaller or missing dayId keeps it in today's list. Example: router day 3
                // sends a dayId 4 slot to next day and keeps a dayId 2 slot. A dayId that fails to
                // read is logged and the slot kept for today.
                try {
                    if (eachObj.has("dayId")) {
                        int edayId = eachObj.getInt("dayId");
                        if (currentDayId != edayId) {
                            if (currentDayId < edayId) {

                                nextdaysSchedule.add(todayItemBean);
                            } else if (currentDayId == 0 && edayId == 7) {
                                nextdaysSchedule.add(todayItemBean);
                            }
                            else{
                                lstodayScheduletimeBean.add(todayItemBean);
                            }
                        }
                        else {
                            lstodayScheduletimeBean.add(todayItemBean);
                        }
                    } else {
                        lstodayScheduletimeBean.add(todayItemBean);
                    }
                } catch (Exception e) {
                    Utilities.logErrors(" fetching the dayId for each today schedule: " + e.getLocalizedMessage());
                    lstodayScheduletimeBean.add(todayItemBean);
                }
            }

            try{
                // The comparator orders by start time descending and the reverse then makes it
                // ascending. Example: starts 600, 120 and 900 sort to 900, 600, 120 and reverse to
                // 120, 600, 900.
                Collections.sort(lstodayScheduletimeBean, new Comparator<TodayScheduleBean>() {
                    @Override
                    public int compare(TodayScheduleBean lhs, TodayScheduleBean rhs) {
                        return lhs.start_time > rhs.start_time ? -1 : (lhs.start_time < rhs.start_time) ? 1 : 0;
                    }
                });
                Collections.reverse(lstodayScheduletimeBean);
            }
            catch (Exception e){}


            if (lstodayScheduletimeBean.size() > 0 || nextdaysSchedule.size() > 0) {
                llTodayScheduleList.setVisibility(View.VISIBLE);
                lblNoTodaySchedule.setVisibility(View.GONE);
            }
            // upNextLableTrue lets at most one row across both lists take the status label;
            // futureSlotsExistsand records that a finished slot was skipped during a refresh.
            boolean upNextLableTrue = false;
            boolean futureSlotsExistsand =false;

            for (int i = 0; i < lstodayScheduletimeBean.size(); i++) {
                TodayScheduleBean todayItemBean = lstodayScheduletimeBean.get(i);
                String strStartHour = todayItemBean.strStartHour;
                String strEndHour = todayItemBean.strEndHour;
                int slot_type = todayItemBean.slot_type;
                WeekViewEvent weekViewEvent = todayItemBean.weekViewEvent;
                int slot_status = todayItemBean.slot_status;
                int start_time = todayItemBean.start_time;
                int time_duration = todayItemBean.time_duration;

                // A fresh row is inflated per slot without a parent and added to the panel below,
                // so every redraw starts from new views.
                View todaytimeLayout = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_today_time_new_users_screen, null, false);

                LinearLayout llTodayTime = (LinearLayout) todaytimeLayout.findViewById(R.id.llTodayTime);
                TextView lblTodayTimeStartTime = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeStartTime);
                TextView lblTodayTimeEndTime = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeEndTime);
                ImageView imgTodayTimeSwitch = (ImageView) todaytimeLayout.findViewById(R.id.imgTodayTimeSwitch);
                TextView lblTodayTimeType = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeType);
                TextView lblTodayTimeStatus = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeStatus);
                View viewTodayTimeType = todaytimeLayout.findViewById(R.id.viewTodayTimeType);
                //view the status of schedules completed or ongoing or up next



                lblTodayTimeStartTime.setText(strStartHour);
                lblTodayTimeEndTime.setText(strEndHour);


                // slot_type 1, 2 and 3 pick the bedtime, homework and suspend colour and label;
                // the event type set here is what the editor bundle sends as category. Other
                // values keep the row's layout defaults.
                if (slot_type == 1) {
                    viewTodayTimeType.setBackgroundColor(getResources().getColor(R.color.Blocked));
                    lblTodayTimeType.setText(thisActivity.getResources().getString(R.string.bedtime));
                    weekViewEvent.setColor(getResources().getColor(R.color.Blocked));
                    weekViewEvent.setEventType("Bedtime");

                } else if (slot_type == 2) {
                    viewTodayTimeType.setBackgroundColor(getResources().getColor(R.color.Homework));
                    lblTodayTimeType.setText(thisActivity.getResources().getString(R.string.homework));
                    weekViewEvent.setColor(getResources().getColor(R.color.Homework));
                    weekViewEvent.setEventType("Homework");

                } else if (slot_type == 3) {
                    viewTodayTimeType.setBackgroundColor(getResources().getColor(R.color.Pause));
                    lblTodayTimeType.setText(thisActivity.getResources().getString(R.string.suspend));
                    weekViewEvent.setColor(getResources().getColor(R.color.Pause));
                    weekViewEvent.setEventType("Suspend");
                }
                // The switch's tag, not its image, is what changeTimeStateOnOff reads to decide
                // the new state, so both must be set together.
                if (slot_status == 1) {
                    imgTodayTimeSwitch.setImageResource(R.drawable.on);
                    imgTodayTimeSwitch.setTag("selected");
                } else {
                    imgTodayTimeSwitch.setImageResource(R.drawable.off);
                    imgTodayTimeSwitch.setTag("not_selected");
                }

                // A slot containing the router time takes the single label: ongoing if it is on,
                // no text if off. Otherwise the first later slot gets up next. Example: at router
                // time 600, a slot from 540 to 660 is ongoing, and a later slot from 700 to 800
                // gets no label.
                if((routertimeInMinutes >= start_time) && (routertimeInMinutes <= time_duration)){
                    if(!upNextLableTrue) {
                        if(slot_status == 1) {
                            lblTodayTimeStatus.setText(thisActivity.getResources().getString(R.string.ongoing));
                        }
                        upNextLableTrue=true;
                    }
                }
                else if((routertimeInMinutes < start_time )){
                    if(!upNextLableTrue){
                        lblTodayTimeStatus.setText(thisActivity.getResources().getString(R.string.up_next));
                        upNextLableTrue=true;
                    }
                }

                Utilities.logI("showTodayScheduleList Today: " + lblTodayTimeStartTime.getText()+ " - "+lblTodayTimeEndTime.getText()
                        + "   " + lblTodayTimeType.getText().toString() + "  slotStatus : "+slot_status);

                // The event is kept on the start label's tag so both click listeners read it back
                // at tap time.
                lblTodayTimeStartTime.setTag(weekViewEvent);
                // On a refresh, a slot that ended before the router time is not shown. The flag
                // then makes the whole list be fetched and rendered again after the loop, without
                // the refresh flag, so that render lists every slot and fetches no more.
                if(isRefresh) {
                    // A slot is skipped only when both start and end are before the router time.
                    // Example: at router time 600, a slot from 300 to 400 is skipped, while one
                    // from 500 to 700 is still shown.
                    if (start_time < routertimeInMinutes && time_duration < routertimeInMinutes) {
                        //skip slots that have already passed
                        futureSlotsExistsand = true;
                    }else {
                        llTodayScheduleList.addView(todaytimeLayout);
                    }
                }else{
                    llTodayScheduleList.addView(todaytimeLayout);
                }


                final String user_id_for_schedule = user_id;
                final String age_profile = age;
                // Toggling sends isEdit true, so when no usable schedule is cached a fetch is
                // queued that retries the toggle.
                imgTodayTimeSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTimeStateOnOff(imgTodayTimeSwitch, (WeekViewEvent) lblTodayTimeStartTime.getTag(), user_id_for_schedule,true, usersBean);
                    }
                });


                // Tapping a row opens the schedule editor for this slot. The bundle carries the
                // user, age, the event's day id, raw times and JSON, its category, and whether the
                // router time falls inside the slot, which picks InProgress or Future.
                llTodayTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeekViewEvent weekViewEvent = (WeekViewEvent) lblTodayTimeStartTime.getTag();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("action_type", "Edit");
                        bundle.putSerializable("user_id", user_id_for_schedule);
                        bundle.putSerializable("age", age_profile);
                        bundle.putSerializable("type", "EditSchedule");
                        bundle.putSerializable("selected_day", "" + weekViewEvent.getId());
                        bundle.putSerializable("array_times", "" + weekViewEvent.getEventTimes());
                        bundle.putSerializable("day_event", "" + weekViewEvent.getEventTimeFortheDay());
                        bundle.putSerializable("category", weekViewEvent.getEventType());
                        bundle.putSerializable("ViewType", "SingleDay");
                        if((routertimeInMinutes >= start_time) && (routertimeInMinutes <= time_duration)){
                            bundle.putSerializable("ViewTypeStatus", "InProgress");
                        }
                        else {
                            bundle.putSerializable("ViewTypeStatus", "Future");
                        }

                        // The editor is opened here only when the cached schedule has status ok;
                        // with no cached entry, the fetch queued by checkForUserInternetSchedule
                        // opens it instead, and an entry with another status opens nothing.
                        String scheduleee = checkForUserInternetSchedule(user_id_for_schedule, true, bundle);

                        if (scheduleee.length() > 0) {

                            InternetScheduleAddNewTimeFragment frmAddNewTime = new InternetScheduleAddNewTimeFragment();
                            FragmentTransaction trans = getFragmentManager().beginTransaction();
                            frmAddNewTime.setArguments(bundle);
                            trans.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            trans.replace(R.id.frmRoot, frmAddNewTime, "InternetScheduleAddNewTimeFragment");
                            trans.addToBackStack("InternetScheduleAddNewTimeFragment");
                            trans.commit();
                        }
                    }
                });
            }

            // Next-day slots are drawn after today's, in the order they came in the JSON, with the
            // tomorrow marker shown on each row.
            for (int i = 0; i < nextdaysSchedule.size(); i++) {
                TodayScheduleBean nextDaytodayItemBean = nextdaysSchedule.get(i);
                String strStartHour = nextDaytodayItemBean.strStartHour;
                String strEndHour = nextDaytodayItemBean.strEndHour;
                int slot_type = nextDaytodayItemBean.slot_type;
                WeekViewEvent weekViewEvent = nextDaytodayItemBean.weekViewEvent;
                int slot_status = nextDaytodayItemBean.slot_status;
                int start_time = nextDaytodayItemBean.start_time;
                int time_duration = nextDaytodayItemBean.time_duration;

                View todaytimeLayout = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_today_time_new_users_screen, null, false);

                LinearLayout llTodayTime = (LinearLayout) todaytimeLayout.findViewById(R.id.llTodayTime);
                TextView lblTodayTimeStartTime = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeStartTime);
                TextView lblTodayTimeEndTime = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeEndTime);
                ImageView imgTodayTimeSwitch = (ImageView) todaytimeLayout.findViewById(R.id.imgTodayTimeSwitch);
                TextView lblTodayTimeType = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeType);
                TextView lblTodayTimeStatus = (TextView) todaytimeLayout.findViewById(R.id.lblTodayTimeStatus);
                TextView lblTomorrowTimeType = (TextView) todaytimeLayout.findViewById(R.id.lblTomorrowTimeType);
                View viewTodayTimeType = todaytimeLayout.findViewById(R.id.viewTodayTimeType);
                //view the status of schedules completed or ongoing or up next
                lblTomorrowTimeType.setVisibility(View.VISIBLE);



                lblTodayTimeStartTime.setText(strStartHour);
                lblTodayTimeEndTime.setText(strEndHour);


                if (slot_type == 1) {
                    viewTodayTimeType.setBackgroundColor(getResources().getColor(R.color.Blocked));
                    lblTodayTimeType.setText(thisActivity.getResources().getString(R.string.bedtime));
                    weekViewEvent.setColor(getResources().getColor(R.color.Blocked));
                    weekViewEvent.setEventType("Bedtime");

                } else if (slot_type == 2) {
                    viewTodayTimeType.setBackgroundColor(getResources().getColor(R.color.Homework));
                    lblTodayTimeType.setText(thisActivity.getResources().getString(R.string.homework));
                    weekViewEvent.setColor(getResources().getColor(R.color.Homework));
                    weekViewEvent.setEventType("Homework");

                } else if (slot_type == 3) {
                    viewTodayTimeType.setBackgroundColor(getResources().getColor(R.color.Pause));
                    lblTodayTimeType.setText(thisActivity.getResources().getString(R.string.suspend));
                    weekViewEvent.setColor(getResources().getColor(R.color.Pause));
                    weekViewEvent.setEventType("Suspend");
                }
                if (slot_status == 1) {
                    imgTodayTimeSwitch.setImageResource(R.drawable.on);
                    imgTodayTimeSwitch.setTag("selected");
                } else {
                    imgTodayTimeSwitch.setImageResource(R.drawable.off);
                    imgTodayTimeSwitch.setTag("not_selected");
                }

                // For next-day rows, any slot not containing the router time can take the up-next
                // label, provided no row before it took one.
                if((routertimeInMinutes < start_time || routertimeInMinutes > time_duration)
                                && !upNextLableTrue){
                    lblTodayTimeStatus.setText(thisActivity.getResources().getString(R.string.up_next));
                    upNextLableTrue=true;
                }

                Utilities.logI("showTodayScheduleList Times: " + lblTodayTimeStartTime.getText() + " - "
                        + lblTodayTimeEndTime.getText() + "   " + lblTodayTimeType.getText().toString());

                lblTodayTimeStartTime.setTag(weekViewEvent);

                llTodayScheduleList.addView(todaytimeLayout);

                final String user_id_for_schedule = user_id;
                imgTodayTimeSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTimeStateOnOff(imgTodayTimeSwitch, (WeekViewEvent) lblTodayTimeStartTime.getTag(), user_id_for_schedule,true, usersBean);
                    }
                });

                final String age_profile = age;
                llTodayTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeekViewEvent weekViewEvent = (WeekViewEvent) lblTodayTimeStartTime.getTag();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("action_type", "Edit");
                        bundle.putSerializable("user_id", user_id_for_schedule);
                        bundle.putSerializable("age", age_profile);
                        bundle.putSerializable("type", "EditSchedule");
                        bundle.putSerializable("selected_day", "" + weekViewEvent.getId());
                        bundle.putSerializable("array_times", "" + weekViewEvent.getEventTimes());
                        bundle.putSerializable("day_event", "" + weekViewEvent.getEventTimeFortheDay());
                        bundle.putSerializable("category", weekViewEvent.getEventType());
                        bundle.putSerializable("ViewType", "SingleDay");
                        // These rows always send NextDayEvent true and ViewTypeStatus Future,
                        // whatever the router time.
                        bundle.putSerializable("NextDayEvent",true);
                        bundle.putSerializable("ViewTypeStatus", "Future");

                        String scheduleee = checkForUserInternetSchedule(user_id_for_schedule, true, bundle);

                        if (scheduleee.length() > 0) {

                            InternetScheduleAddNewTimeFragment frmAddNewTime = new InternetScheduleAddNewTimeFragment();
                            FragmentTransaction trans = getFragmentManager().beginTransaction();
                            frmAddNewTime.setArguments(bundle);
                            trans.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            trans.replace(R.id.frmRoot, frmAddNewTime, "InternetScheduleAddNewTimeFragment");
                            trans.addToBackStack("InternetScheduleAddNewTimeFragment");
                            trans.commit();
                        }
                    }
                });
            }






            // A spacer row with its content hidden is added last; INVISIBLE, unlike GONE, keeps
            // its space in the layout.
            View todaytimeLayout = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_today_time_new_users_screen, null, false);

            LinearLayout llTodayTime = (LinearLayout) todaytimeLayout.findViewById(R.id.llTodayTime);
            ImageView imgTodayTimeSwitch = (ImageView) todaytimeLayout.findViewById(R.id.imgTodayTimeSwitch);
            llTodayTime.setVisibility(View.INVISIBLE);
            imgTodayTimeSwitch.setVisibility(View.INVISIBLE);
            View viewTodayTime = todaytimeLayout.findViewById(R.id.viewTodayTime);
            viewTodayTime.setVisibility(View.INVISIBLE);

            llTodayScheduleList.addView(todaytimeLayout);

            // on refresh, reload the lists from the server when slots that already passed were left out
            if(isRefresh && futureSlotsExistsand){
                // A loading dialog, server fetch, database read, render without refresh and end of
                // loading run in that order on one thread.
                ExecutorService rService = Executors.newSingleThreadExecutor();
                rService.submit(new Runnable() {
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
                userListTask = new UserListTask();
                rService.submit(userListTask);
                userListOfflineDataTask = new UserListOfflineDataTask();
                rService.submit(userListOfflineDataTask);
                rService.submit(new Runnable() {
                    @Override
                    public void run() {
                        renderLists(100, false);
                    }
                });
                rService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    }
                });
                rService.shutdown();
            }

        }
        catch (Exception e) {
            Utilities.logErrors(" showTodayScheduleList : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen-time panel from the user's screentime JSON. Used time is consumed_time; the
     * allowance is duration if present, else allowed_time, else 0, plus the extension minutes;
     * remaining is allowance minus used, floored at 0. A total of 1440 to 1499 minutes, 24 whole
     * hours, shows unlimited. Any parse error is logged and leaves the labels as they were.
     */
    void loadScreenTime(UsersBean usersBean) {
        // The bean is tagged before parsing, so tapping the panel opens the screen-time editor for
        // this user even when the JSON fails to parse.
        rlScreenTimeRemaining.setTag(usersBean);
        try {
            JSONObject jsonObjectScreentime = new JSONObject(usersBean.screentime);
            // fails for an invalid router time, which leaves the screen time labels unchanged
            Integer.parseInt(usersBean.timeInMinutes);

            String consumedtime = jsonObjectScreentime.getString("consumed_time");
            String alloweedtime = "0";

            if (jsonObjectScreentime.has("allowed_time")) {
                alloweedtime = jsonObjectScreentime.getString("allowed_time");
            }
            // duration, when present, overrides allowed_time.
            if (jsonObjectScreentime.has("duration")) {
                alloweedtime = jsonObjectScreentime.getString("duration");
            }
            int allowance = 0;
            if (jsonObjectScreentime.has("extension")) {
                allowance = jsonObjectScreentime.getInt("extension");
            }
            int alloweedtimeHrs = Integer.parseInt(alloweedtime);
            int consumedtimeHrs = Integer.parseInt(consumedtime);

            // Example: allowed 120, extension 30 and consumed 100 give a total of 150 and 50
            // remaining, shown as hours 0 and minutes 50 over hours 2 and minutes 30.
            int alloweedtime_plus_allowance_time = (alloweedtimeHrs + allowance);
            int reaminingtime = (alloweedtime_plus_allowance_time) - consumedtimeHrs;
            // Used time above the total sets remaining to 0 instead of a negative value.
            if (alloweedtime_plus_allowance_time < consumedtimeHrs) {
                reaminingtime = 0;
            }

            int reaminingtimeHours = reaminingtime / 60;
            int reaminingtimeMinutes = reaminingtime % 60;

            int alreadyConsumedHours = alloweedtime_plus_allowance_time / 60;
            int alreadyConsumedMins = alloweedtime_plus_allowance_time % 60;

            // The tag keeps the base allowance in minutes, without the extension.
            lblScreenTimeRemaining.setTag(alloweedtimeHrs);

            // Used time shows as hours and minutes, the minutes padded to two digits and hours
            // below 10 prefixed with 0. Example: 65 minutes becomes [01h : 05m].
            try {
                int conHrs = consumedtimeHrs / 60;
                int conMns = consumedtimeHrs % 60;
                String strMins = "" + conMns;
                if (conMns < 10) {
                    strMins = "0" + conMns;
                }
                if (conHrs < 10) {
                    lblScreenTimeUsed.setText(thisActivity.getResources().getString(R.string.screen_time)
                            + " [0" + conHrs + "h : " + strMins + "m]");
                } else {
                    lblScreenTimeUsed.setText(thisActivity.getResources().getString(R.string.screen_time)
                            + " [" + conHrs + "h : " + strMins + "m]");
                }
            } catch (Exception e) {

            }

            try {
                int rewardHours = allowance / 60;
                int rewardMinutes = allowance % 60;
                lblRewardTimeRemaining.setText(UserDetailsFragment.getValue(rewardHours) + ":" + UserDetailsFragment.getValue(rewardMinutes));
            } catch (Exception e) {

            }
            int remTimeHrs = 0;

            try {
                remTimeHrs = alloweedtime_plus_allowance_time / 60;
            } catch (Exception e) {

            }
            // Reward colours, clickability and visibility are reset to the active state first,
            // because the same views are reused across users and the unlimited case below may
            // change them.
            lblRewardTimeRemaining.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            lblRewardTime.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            rlScreenTimeRemaining.setClickable(true);
            lblRewardTimeRemaining.setVisibility(View.VISIBLE);
            // Example: a total of 1440 minutes is 24 whole hours and shows unlimited; with no
            // extension the reward part is greyed and hidden, and the panel stops taking taps.
            if (remTimeHrs == 24) {
                lblScreenTimeRemaining.setText(thisActivity.getResources().getString(R.string.unlimited));
                if (allowance == 0) {
                    lblRewardTimeRemaining.setTextColor(thisActivity.getResources().getColor(R.color.black_trans1));
                    lblRewardTime.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
                    rlScreenTimeRemaining.setClickable(false);
                    lblRewardTimeRemaining.setVisibility(View.INVISIBLE);
                }
            } else {
                timeRemainingInMinutes=reaminingtime;
                lblScreenTimeRemaining.setText(UserDetailsFragment.getValue(reaminingtimeHours) + ":" + UserDetailsFragment.getValue(reaminingtimeMinutes) + " / "
                        + UserDetailsFragment.getValue(alreadyConsumedHours) + ":" + UserDetailsFragment.getValue(alreadyConsumedMins));

            }

            // Colour follows remaining minutes: 15 or fewer is red, and 0 shows time up in grey.
            // These checks also run after the unlimited text, so 1440 allowed with 1440 used shows
            // time up.
            if (reaminingtime <= 15) {
                lblScreenTimeRemaining.setTextColor(res.getColor(R.color.red));
                if (reaminingtime < 1 || ((reaminingtimeHours == 0) && (reaminingtimeMinutes == 0))) {
                    lblScreenTimeRemaining.setTextColor(res.getColor(R.color.gryphon_grey));
                    lblScreenTimeRemaining.setText(thisActivity.getResources().getString(R.string.time_up));
                }
            } else {
                lblScreenTimeRemaining.setTextColor(res.getColor(R.color.gryphon_grey));
            }

            Utilities.logI("loadScreenTime for each user : " + usersBean.user_id + "  dayId : " + usersBean.dayId + "   " + jsonObjectScreentime);
        } catch (Exception e) {
            Utilities.logErrors("loadScreenTime for each user : " + usersBean.user_id + "    " + e.getLocalizedMessage());
        }

    }

    /**
     * Shows a weak-internet alert when Utilities.haveInternet reports no connection; the caller
     * still goes on with its own work afterwards.
     */
    void checkInternet() {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
            return;
        }
    }

    /**
     * Flips one schedule slot on or off and uploads the result. It reads the switch's tag, loads
     * the user's cached schedule, picks the day, removes slots matching the tapped slot's type,
     * start and end, appends a copy with the opposite status, stores the whole JSON in
     * newInternetSchedule, flips the switch and queues UpdateInternetSchedule. With nothing usable
     * cached it returns at once; a fetch queued by loadEventsfromDB calls it again with isEdit
     * false.
     */
    @SuppressLint("NewApi")
    void changeTimeStateOnOff(ImageView imgTodayTimeSwitch, WeekViewEvent weekViewEvent, String user_id, final boolean isEdit,
                                     final UsersBean usersBean) {

        newInternetSchedule = "";

        String day_event = "";

        String title = "";
        // The tag holds "selected" when on and "not_selected" when off, as set when the row was
        // drawn or last toggled.
        String slot_state = imgTodayTimeSwitch.getTag().toString().trim();
        boolean isStatusOn = false;
        if (slot_state.equals("selected")) {
            isStatusOn = true;
        }
        // the slot gets the opposite of its current status
        final int slot_status = isStatusOn ? 0 : 1;

        try {
            JSONObject weekEventTimings = weekViewEvent.getEventTimeFortheDay();

            int eventTimes0 = weekEventTimings.getInt("startTime");

            int eventTimes1 = eventTimes0 + weekEventTimings.getInt("duration");

            title = weekEventTimings.getInt("slotType") + "";

            String userSchedule = loadEventsfromDB(day_event, user_id, isEdit, imgTodayTimeSwitch, weekViewEvent, usersBean);
            // An empty result means nothing usable is cached; with isEdit true, loadEventsfromDB
            // has queued a fetch that calls this method again.
            if (userSchedule.length() == 0) {
                return;
            }
            JSONObject jsonTimedata = new JSONObject(userSchedule);
            Utilities.logI("changeTimeStateOnOff Old 1 : " + jsonTimedata);

            JSONObject jsonSchedule = jsonTimedata.getJSONObject("override_schedule");
            int daykey = 0;

            // The day index is the slot's own dayId when readable, else the schedule's top-level
            // dayId, else 0; it indexes the days array directly.
            try {
                daykey = jsonTimedata.getInt("dayId");
            } catch (Exception e) {
            }
            try {
                int ddd = weekEventTimings.getInt("dayId");
                if (ddd != daykey) {
                    daykey = ddd;
                }
            } catch (Exception e) {
            }

            JSONArray jsonarrday = jsonSchedule.getJSONArray("days");
            if (jsonarrday.length() == 0) {
                return;
            }

            JSONArray jsonarrSlot = jsonarrday.getJSONObject(daykey).getJSONArray("slots");
            Utilities.logI("changeTimeStateOnOff Old 11 : " + jsonarrSlot.length() + " day " + daykey);
            int aj = 0;
            // With no slots for that day, the cached schedule entry is replaced by one with empty
            // data and the schedule is loaded again through loadEventsfromDB, which queues a fresh
            // fetch for unparsable cached data when isEdit is true.
            if (jsonarrSlot.length() == 0) {
                try {
                    String STR_INTERNET_SCHEDULE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
                    String unique_id = STR_INTERNET_SCHEDULE + "/" + user_id;
                    final ContentValues cachevalues = new ContentValues();
                    cachevalues.put("unique_id", unique_id);
                    cachevalues.put("data", "");
                    cachevalues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {

                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cachevalues, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    userSchedule = loadEventsfromDB(day_event, user_id, isEdit, imgTodayTimeSwitch, weekViewEvent, usersBean);
                    jsonTimedata = new JSONObject(userSchedule);
                    Utilities.logI("changeTimeStateOnOff Old 2 : " + jsonTimedata);
                    jsonSchedule = jsonTimedata.getJSONObject("override_schedule");
                    jsonarrday = jsonSchedule.getJSONArray("days");

                    jsonarrSlot = jsonarrday.getJSONObject(daykey).getJSONArray("slots");


                    for (aj = 0; aj < jsonarrSlot.length(); aj++) {
                        JSONObject slotArray = jsonarrSlot.getJSONObject(aj);
                        int slot_type = slotArray.getInt("slotType");
                        int start_time = slotArray.getInt("startTime");
                        int time_duration = slotArray.getInt("startTime") + slotArray.getInt("duration");

                        if (Integer.parseInt(title) == slot_type) {
                            if (eventTimes0 == start_time &&
                                    eventTimes1 == time_duration) {
                                jsonarrSlot.remove(aj);
                            }
                        }
                    }
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("startTime", eventTimes0);
                    jsonObj.put("duration", eventTimes1 - eventTimes0);
                    jsonObj.put("slotType", Integer.parseInt(title));
                    jsonObj.put("slotStatus", slot_status);

                    jsonarrSlot.put(jsonarrSlot.length(), jsonObj);

                    Utilities.logI("changeTimeStateOnOff New 1 : " + jsonTimedata);
                    newInternetSchedule = jsonTimedata.toString();

                    if (slot_state.equals("selected")) {
                        imgTodayTimeSwitch.setImageResource(R.drawable.off);
                        imgTodayTimeSwitch.setTag("not_selected");
                    } else {
                        imgTodayTimeSwitch.setImageResource(R.drawable.on);
                        imgTodayTimeSwitch.setTag("selected");
                    }
                    ExecutorService rService = Executors.newSingleThreadExecutor();
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_internet_scheduling));
                        }
                    });
                    rService.submit(new UpdateInternetSchedule(user_id));
                    rService.shutdown();
                    return;
                } catch (Exception e) {
                    Utilities.logErrors("changeTimeStateOnOff slotArray.length() == 0 : " + e.getLocalizedMessage());
                    return;
                }
            }
            // Slots equal to the tapped one in type, start and end are removed before the updated
            // copy is appended at the end of the day's slots.
            for (aj = 0; aj < jsonarrSlot.length(); aj++) {
                JSONObject slotArray = jsonarrSlot.getJSONObject(aj);
                int slot_type = slotArray.getInt("slotType");
                int start_time = slotArray.getInt("startTime");
                int time_duration = slotArray.getInt("startTime") + slotArray.getInt("duration");
                if (Integer.parseInt(title) == slot_type) {
                    if (eventTimes0 == start_time &&
                            eventTimes1 == time_duration) {
                        jsonarrSlot.remove(aj);
                    }
                }
            }

            // The new slot stores its length as end minus start. Example: start 1290 and end 1380
            // give duration 90, with slotStatus 0 when the switch was on.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("startTime", eventTimes0);
            jsonObj.put("duration", eventTimes1 - eventTimes0);
            jsonObj.put("slotType", Integer.parseInt(title));
            jsonObj.put("slotStatus", slot_status);

            jsonarrSlot.put(jsonarrSlot.length(), jsonObj);

            Utilities.logI("changeTimeStateOnOff New 1 : " + jsonTimedata);
            // The whole schedule, not just this day, is what UpdateInternetSchedule sends.
            newInternetSchedule = jsonTimedata.toString();

            // The switch is flipped right away, before the upload is made.
            if (slot_state.equals("selected")) {
                imgTodayTimeSwitch.setImageResource(R.drawable.off);
                imgTodayTimeSwitch.setTag("not_selected");
            } else {
                imgTodayTimeSwitch.setImageResource(R.drawable.on);
                imgTodayTimeSwitch.setTag("selected");
            }
            // Starting the progress dialog and the upload share one thread, so the dialog is
            // requested before the request begins.
            ExecutorService rService = Executors.newSingleThreadExecutor();
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_internet_scheduling));
                }
            });
            rService.submit(new UpdateInternetSchedule(user_id));
            rService.shutdown();

        } catch (Exception e) {
            Utilities.logErrors(" changeTimeStateOnOff : " + e.getLocalizedMessage());
        }

    }

    /**
     * Registered for the UsersFragment.PushNotificationReceived action; each broadcast re-reads
     * the list from the database and renders it, with no server call.
     */
    class PushNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExecutorService rService = Executors.newSingleThreadExecutor();
            rService.submit(new UserListOfflineDataTask());
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100, false);
                }
            });
            rService.shutdown();
        }
    }

    /**
     * Registered for the NewUserAdded action; each broadcast clears the restore flag and, between
     * the start and end of a loading dialog, fetches from the server, re-reads the database and
     * renders.
     */
    class GryphonUserAddedUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for GryphonUserAddedUpdateReceiver UsersFragment");
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, false);
            final ExecutorService rService = Executors.newSingleThreadExecutor();
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });
            rService.submit(new UserListTask());
            rService.submit(new UserListOfflineDataTask());
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    renderLists(100, false);
                }
            });
            rService.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);

                }
            });
            rService.shutdown();

        }
    }

    /**
     * Returns the cached schedule's data string for the user, or "" when there is no cached entry,
     * its status is not ok, or it fails to parse. With no entry and isEdit true, it queues a
     * server fetch followed by opening InternetScheduleAddNewTimeFragment with the given bundle.
     */
    String checkForUserInternetSchedule(final String user_id, final boolean isEdit, final Bundle bundle) {
        String schedule = "";
        String STR_INTERNET_SCHEDULE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
        // The key is the API base, the internet_schedule path and the device id plus "/" and the
        // user id; changeTimeStateOnOff and UpdateInternetSchedule build the same key, so they
        // share one cache row per user.
        String unique_id = STR_INTERNET_SCHEDULE + "/" + user_id;


        // The query runs in a transaction on the writable database; the cursor is read after the
        // transaction has ended.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c;
        try {
            c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        // Only the first matching row is read.
        if (c.getCount() > 0) {
            c.moveToNext();
            String json_data = c.getString(c.getColumnIndex("data"));
            try {
                JSONObject internetSchedulejsonObject = new JSONObject(json_data);
                String status = internetSchedulejsonObject.getString("status");
                if (status.equals("ok")) {
                    schedule = internetSchedulejsonObject.getString("data");
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule checkForUserInternetSchedule UsersFragment : " + e.getLocalizedMessage());
            }
        } else {
            if (isEdit) {
                final ExecutorService rService = Executors.newSingleThreadExecutor();
                rService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                    }
                });
                rService.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                rService.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                rService.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InternetScheduleAddNewTimeFragment frmAddNewTime = new InternetScheduleAddNewTimeFragment();
                                FragmentTransaction trans = getFragmentManager().beginTransaction();
                                frmAddNewTime.setArguments(bundle);
                                trans.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                                trans.replace(R.id.frmRoot, frmAddNewTime, "InternetScheduleAddNewTimeFragment");
                                trans.addToBackStack("InternetScheduleAddNewTimeFragment");
                                trans.commit();
                            }
                        });
                    }
                });
                rService.shutdown();
            }
        }


        return schedule;
    }

    /**
     * Like checkForUserInternetSchedule, returns the cached schedule data for the user or "". When
     * isEdit is true and the row is missing or fails to parse, it queues a fetch followed by
     * changeTimeStateOnOff with isEdit false, so that retry cannot start another fetch. A row
     * whose status is not ok returns "" with no fetch.
     */
    String loadEventsfromDB(String day_event, final String user_id, final boolean isEdit, final ImageView imgTodayTimeSwitch,
                                   final WeekViewEvent weekViewEvent, final UsersBean usersBean) {
        String schedule = "";
        String STR_INTERNET_SCHEDULE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_id = STR_INTERNET_SCHEDULE + "/" + user_id;

        {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor c;
            try {
                c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (c.getCount() > 0) {
                c.moveToNext();
                String json_data = c.getString(c.getColumnIndex("data"));
                try {
                    JSONObject errorobj = new JSONObject(json_data);
                    String status = errorobj.getString("status");
                    if (status.equals("ok")) {
                        schedule = errorobj.getString("data");
                    }
                } catch (Exception e) {
                    Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB UsersFragment : " + e.getLocalizedMessage());
                    if (isEdit) {
                        final ExecutorService rService = Executors.newSingleThreadExecutor();
                        rService.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                            }
                        });
                        rService.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                        rService.submit(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        rService.submit(new Runnable() {
                            @Override
                            public void run() {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeTimeStateOnOff(imgTodayTimeSwitch, weekViewEvent, user_id, false, usersBean);
                                    }
                                });
                            }
                        });
                        rService.shutdown();
                    }
                }
            } else {
                if (isEdit) {
                    final ExecutorService rService = Executors.newSingleThreadExecutor();
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                        }
                    });
                    rService.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeTimeStateOnOff(imgTodayTimeSwitch, weekViewEvent, user_id, false, usersBean);
                                }
                            });
                        }
                    });
                    rService.shutdown();
                }
            }
        }

        return schedule;
    }

    /**
     * Reads the cached feature list for this device and shows the today-schedule panel and the
     * refresh button when their features are enabled. It only ever makes them visible; a disabled
     * or missing feature leaves the layout's own visibility. It depends on the cache alone, and
     * errors are logged.
     */
    void checkFeaturesList() {
        try {
            String STR_FEATURES_LIST = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            String unique_id = STR_FEATURES_LIST;


            dbConnect.getWritableDatabase().beginTransaction();
            Cursor query;
            try {
                query = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (query.getCount() > 0) {

                query.moveToNext();
                String json_data = query.getString(query.getColumnIndex("data"));

                try {
                    JSONObject object = new JSONObject(json_data);
                    String status = object.getString("status");
                    Utilities.logI("checkFeaturesList UsersFragment today_schedule,screentime_refresh strResponse status : " + status);
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject objInt = data.getJSONObject(i);
                            String featureId = objInt.getString("feature_id");
                            boolean enabled = objInt.getBoolean("enabled");

                            if (featureId.equals("today_schedule")) {
                                Utilities.logI("checkFeaturesList UsersFragment today_schedule enabled : " + enabled);
                                if (enabled) {
                                    ll_today_schedule.setVisibility(View.VISIBLE);
                                }
                            }
                            if (featureId.equals("screentime_refresh")) {
                                Utilities.logI("checkFeaturesList UsersFragment screentime_refresh enabled : " + enabled);
                                if (enabled) {
                                    imgRefresh.setVisibility(View.VISIBLE);
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList UsersFragment : " + e.getLocalizedMessage());
                }

            } else {
                Utilities.logI("checkFeaturesList UsersFragment today_schedule,screentime_refresh DB length " + query.getCount());
            }
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList UsersFragment 2 : " + e.getLocalizedMessage());
        }
    }

    /**
     * Fetches users and devices from the server and replaces tbl_UserList with them in one
     * transaction. On ok it deletes all rows, inserts one row per user, marks the first user
     * selected and swaps lstUsersBeen to the new list. Error messages lead to the offline screen,
     * a retry through RetyrAndShowOffline or an alert; any exception also goes to
     * RetyrAndShowOffline.
     */
    class UserListTask implements Runnable {
        boolean cancelTask = false;
        String strResponse = "";
        String status = "";

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("UsersScreen calling get-user_and_device-list API");
                String STR_GET_ALL_DEVICES_API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String API_GET_ALL_DEVICES =
                        thisActivity.getResources().getString(R.string.get_user_and_device_list) + "/" + ApplicationPreferences.getDeviceID(thisActivity);


                ArrayList<FormDataModel> inputDataToServer = new ArrayList();

                ArrayList<FormDataModel> headerDataToServer = new ArrayList();
                // The request carries the stored token, the app version and the device id as
                // headers, with a value of 15 for each timeout.
                headerDataToServer.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerDataToServer.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerDataToServer.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headerDataToServer.add(new FormDataModel("device_type", "android"));
                headerDataToServer.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper mOkHttpHelper = new OkHttpHelper(thisActivity);
                mOkHttpHelper.setConnectionTimeout(15);
                mOkHttpHelper.setWriteTimeout(15);
                mOkHttpHelper.setReadTimeout(15);
                mOkHttpHelper.setApiUrl(STR_GET_ALL_DEVICES_API_SERVER_URL + API_GET_ALL_DEVICES);
                mOkHttpHelper.setHeaders(headerDataToServer);
                mOkHttpHelper.setParameters(inputDataToServer);
                mOkHttpHelper.setMethod("get");

                // Cancellation is checked once before the request; after that the response is
                // still processed, but a cancelled task does not commit its transaction.
                if (cancelTask) {
                    return;
                }

                strResponse = mOkHttpHelper.execute();


                // A response without status returns quietly, leaving the list and the table as
                // they were.
                JSONObject obj = new JSONObject(strResponse);
                if (!obj.has("status")) {
                    return;
                }
                status = obj.getString("status");
                Utilities.logI("UsersScreen Parsing get-user_and_device-list API response status : " + status);
                if (status.equals("ok")) {
                    JSONObject objData = obj.getJSONObject("data");
                    if (!objData.has("users")) {
                        return;
                    }
                    JSONArray jsonArrayForUsersList = objData.getJSONArray("users");
                    // Delete and inserts share one transaction; unless setTransactionSuccessful is
                    // reached, endTransaction rolls them all back, so a failure partway keeps the
                    // old rows.
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");
                        ArrayList<UsersBean> lstUsersBeen_ = new ArrayList<>();
                        hsUserNames.clear();
                        for (int i = 0; i < jsonArrayForUsersList.length(); i++) {
                            ContentValues values = new ContentValues();
                            UsersBean usersBean = new UsersBean();
                            JSONObject json = jsonArrayForUsersList.getJSONObject(i);

                            if (json.has("user_id")) {
                                values.put("user_id", json.getString("user_id"));
                                usersBean.user_id = json.getString("user_id");
                            }
                            if (json.has("user_name")) {
                                values.put("user_name", json.getString("user_name"));
                                usersBean.user_name = json.getString("user_name");
                                hsUserNames.add(usersBean.user_name);
                            }
                            if (json.has("number_of_devices")) {
                                values.put("number_of_devices", json.getString("number_of_devices"));
                                usersBean.number_of_devices = json.getString("number_of_devices");
                            }
                            if (json.has("active_hours")) {
                                values.put("active_hours", json.getString("active_hours"));
                                usersBean.active_hours = json.getString("active_hours");
                            } else {
                                values.put("active_hours", "");
                            }
                            if (json.has("last_seen")) {
                                // last_seen, when given, replaces active_hours in the column and the
                                // bean alike.
                                values.put("active_hours", json.getString("last_seen"));
                                usersBean.active_hours = json.getString("last_seen");
                            }
                            if (json.has("age_profile")) {
                                values.put("age_profile", json.getString("age_profile"));
                                usersBean.age_profile = json.getString("age_profile");
                            }
                            if (json.has("filter_mode")) {
                                values.put("filter_mode", json.getString("filter_mode"));
                                usersBean.filter_mode = json.getString("filter_mode");
                            } else {
                                values.put("filter_mode", "");
                            }
                            if (json.has("profile_picture")) {
                                values.put("profile_picture", json.getString("profile_picture"));
                                usersBean.profile_picture = json.getString("profile_picture");
                            }
                            if (json.has("internet_status")) {
                                values.put("internet_status", json.getString("internet_status"));
                                usersBean.internet_status = json.getString("internet_status");
                            }
                            if (json.has("safe_search")) {
                                values.put("safe_search", json.getString("safe_search"));
                                usersBean.safe_search = json.getString("safe_search");
                            } else {
                                values.put("safe_search", "");
                            }

                            if (json.has("youtube_safe_search")) {
                                values.put("youtube_safe_search", json.getString("youtube_safe_search"));
                                usersBean.youtube_safe_search = json.getString("youtube_safe_search");
                            } else {
                                values.put("youtube_safe_search", "");
                            }

                            if (json.has("is_vpn_allowed")) {
                                values.put("is_vpn_allowed", json.getString("is_vpn_allowed"));
                                usersBean.is_vpn_allowed = json.getString("is_vpn_allowed");
                            } else {
                                values.put("is_vpn_allowed", "");
                            }

                            if (json.has("enable_browsing_history")) {
                                values.put("enable_browsing_history", json.getString("enable_browsing_history"));
                                usersBean.enable_browsing_history = json.getString("enable_browsing_history");
                            } else {
                                values.put("enable_browsing_history", "");
                            }

                            // bed_time and work_time are stored as object JSON; getJSONObject
                            // throws if either is not an object, which ends the task in the outer
                            // catch.
                            if (json.has("bed_time")) {
                                values.put("bed_time", json.getJSONObject("bed_time").toString());
                                usersBean.bed_time = json.getString("bed_time");
                            } else {
                                values.put("bed_time", "");
                            }
                            if (json.has("work_time")) {
                                values.put("work_time", json.getJSONObject("work_time").toString());
                                usersBean.work_time = json.getString("work_time");
                            } else {
                                values.put("work_time", "");
                            }

                            // Each user's row stores the response's full devices array;
                            // getDeviceList later filters it by user_id.
                            if (objData.has("devices")) {
                                values.put("devices", objData.getJSONArray("devices").toString());
                                usersBean.devices = objData.getJSONArray("devices").toString();
                            }
                            // index_id is the user id without the "user_" prefix; the offline read
                            // orders rows by it, descending.
                            try {
                                if (json.has("user_id")) {
                                    values.put("index_id", json.getString("user_id").replace("user_", ""));
                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (json.has("apps")) {
                                    values.put("apps", json.getJSONArray("apps").toString());
                                    usersBean.apps = json.getString("apps");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (json.has("today_schedule")) {
                                    values.put("today_schedule", json.getString("today_schedule"));
                                    usersBean.today_schedule = json.getString("today_schedule");
                                } else {
                                    values.put("today_schedule", "");
                                    usersBean.today_schedule = "";
                                }
                            } catch (Exception e) {
                                Utilities.logErrors(" values.put(\"today_schedule\" : " + e.getLocalizedMessage());
                            }

                            try {
                                if (json.has("screentime")) {
                                    values.put("screentime", json.getString("screentime"));
                                    usersBean.screentime = json.getString("screentime");
                                } else {
                                    values.put("screentime", "");
                                    usersBean.screentime = "";
                                }
                            } catch (Exception e) {
                                Utilities.logErrors(" values.put(\"screentime\" : " + e.getLocalizedMessage());
                            }

                            // timeInMinutes and dayId come from the response's data object, not
                            // the user, so every row and bean gets the same values; the fields
                            // fall back to "0" when the value is empty.
                            if (objData.has("timeInMinutes")) {
                                values.put("timeInMinutes", objData.getString("timeInMinutes").toString());
                                usersBean.timeInMinutes = objData.getString("timeInMinutes");
                                timeInMinutes = objData.getString("timeInMinutes");
                                if (timeInMinutes.equals(null) || timeInMinutes.equals("")) {
                                    timeInMinutes = "0";
                                }
                            } else {
                                values.put("timeInMinutes", "0");
                                usersBean.timeInMinutes = "0";
                            }
                            if (objData.has("dayId")) {
                                values.put("dayId", objData.getString("dayId").toString());
                                usersBean.dayId = objData.getString("dayId").toString();
                                dayId = objData.getString("dayId").toString();

                                if (dayId.equals(null) || dayId.equals("")) {
                                    dayId = "0";
                                }
                            } else {
                                values.put("dayId", "0");
                                usersBean.dayId = "0";
                            }

                            usersBean.selected = "no";
                            // The first user from the server is marked selected in the bean and
                            // the row; setPositionOfUseridInList may then override it for a
                            // requested user id.
                            if (i == 0) {
                                usersBean.selected = "yes";
                                values.put("selected", "yes");
                                lstDeviceBeen = getDeviceList(objData.getString("devices"), usersBean.user_id);
                            }
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            lstUsersBeen_.add(usersBean);
                            setPositionOfUseridInList(selected_user_id);

                        }
                        // The field is replaced only after every user was parsed, so readers see
                        // either the old list or the complete new one from this task.
                        lstUsersBeen = lstUsersBeen_;
                        if (!cancelTask) {
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        }
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } else {
                    if (obj.has("message")) {
                        final String message = obj.getString("message");
                        Utilities.logI("UsersScreen Parsing get-user_and_device-list API response message : " + message);
                        // device not reachable sets the restore flag and shows the offline screen;
                        // request timeout retries; any other message sets the flag and shows an
                        // alert through checkForTokenInvalidMsg.
                        if (obj.getString("message").equals("device not reachable")) {
                            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
                            if (isAdded()) {
                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                            }
                        } else if (obj.getString("message").equals("request timeout")) {
                            RetyrAndShowOffline();
                        } else {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UsersScreen Parsing get-user_and_device-list API response timeout  : " + e.getLocalizedMessage());
                RetyrAndShowOffline();
            }
        }
    }

    /**
     * Loads all rows of tbl_UserList, ordered by index_id descending, into lstUsersBeen and
     * rebuilds hsUserNames. Without an adapter, or with one whose last selected position is 0, the
     * first row is marked selected; otherwise the row at selected_position.
     * setPositionOfUseridInList then applies any requested user id. An empty table shows the
     * loading label instead of the details.
     */
    class UserListOfflineDataTask implements Runnable {
        boolean cancelTask = false;
        String strResponse = "";
        String status = "";

        private void setCancel(boolean cancel) {
            cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("Loading UsersScreen offline get-user_and_device-list ");
                // The shared list object is cleared before the read, so a cancel partway leaves it
                // empty or partly filled.
                lstUsersBeen.clear();
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor c;
                try {
                    c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);

                    if (cancelTask) {
                        return;
                    }

                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                hsUserNames.clear();
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToNext();

                        if (cancelTask) {
                            return;
                        }


                        UsersBean usersBean = new UsersBean();
                        usersBean.user_id = c.getString(c.getColumnIndex("user_id"));
                        usersBean.user_name = c.getString(c.getColumnIndex("user_name"));
                        usersBean.number_of_devices = c.getString(c.getColumnIndex("number_of_devices"));
                        usersBean.active_hours = c.getString(c.getColumnIndex("active_hours"));
                        usersBean.age_profile = c.getString(c.getColumnIndex("age_profile"));
                        usersBean.filter_mode = c.getString(c.getColumnIndex("filter_mode"));
                        usersBean.profile_picture = c.getString(c.getColumnIndex("profile_picture"));
                        usersBean.internet_status = c.getString(c.getColumnIndex("internet_status"));
                        usersBean.safe_search = c.getString(c.getColumnIndex("safe_search"));
                        usersBean.youtube_safe_search = c.getString(c.getColumnIndex("youtube_safe_search"));
                        usersBean.is_vpn_allowed = c.getString(c.getColumnIndex("is_vpn_allowed"));
                        usersBean.enable_browsing_history = c.getString(c.getColumnIndex("enable_browsing_history"));
                        usersBean.bed_time = c.getString(c.getColumnIndex("bed_time"));
                        usersBean.work_time = c.getString(c.getColumnIndex("work_time"));
                        usersBean.devices = c.getString(c.getColumnIndex("devices"));
                        try {
                            usersBean.apps = c.getString(c.getColumnIndex("apps"));
                        } catch (Exception e) {

                        }
                        try {
                            usersBean.today_schedule = c.getString(c.getColumnIndex("today_schedule"));
                        } catch (Exception e) {
                            Utilities.logErrors(" fetching today_schedule from users list : " + e.getLocalizedMessage());
                            usersBean.today_schedule = "";
                        }
                        try {
                            usersBean.screentime = c.getString(c.getColumnIndex("screentime"));
                        } catch (Exception e) {
                            Utilities.logErrors(" fetching screentime from users list : " + e.getLocalizedMessage());
                            usersBean.screentime = "";
                        }
                        // If the column cannot be read the bean gets "", which later fails to
                        // parse in loadScreenTime and showTodayScheduleList, so their content is
                        // skipped.
                        try {
                            usersBean.timeInMinutes = c.getString(c.getColumnIndex("timeInMinutes"));
                            timeInMinutes = c.getString(c.getColumnIndex("timeInMinutes"));
                        } catch (Exception e) {
                            Utilities.logErrors(" fetching timeInMinutes from users list : " + e.getLocalizedMessage());
                            usersBean.timeInMinutes = "";
                        }
                        try {
                            usersBean.dayId = c.getString(c.getColumnIndex("dayId"));
                            dayId = c.getString(c.getColumnIndex("dayId"));
                        } catch (Exception e) {
                            Utilities.logErrors(" fetching dayId from users list : " + e.getLocalizedMessage());
                            usersBean.dayId = "0";

                        }
                        hsUserNames.add(usersBean.user_name);

                        usersBean.selected = "no";
                        try {
                            if (usersAdapter != null) {
                                if (usersAdapter.getUserlistLastSelectedPosition() == 0) {
                                    if (i == 0) {
                                        usersBean.selected = "yes";
                                        lstDeviceBeen = getDeviceList(usersBean.devices, usersBean.user_id);

                                    } else {
                                        usersBean.selected = "no";
                                    }
                                } else {
                                    if (i == selected_position) {
                                        usersBean.selected = "yes";
                                        lstDeviceBeen = getDeviceList(usersBean.devices, usersBean.user_id);
                                    } else {
                                        usersBean.selected = "no";
                                    }
                                }
                            } else {
                                if (i == 0) {
                                    usersBean.selected = "yes";
                                }
                            }
                            lstUsersBeen.add(usersBean);
                        } catch (Exception e){
                            lstUsersBeen.add(usersBean);
                            Utilities.logErrors("lstUsersBeen "+e.getLocalizedMessage());
                        }

                        setPositionOfUseridInList(selected_user_id);
                    }
                } else {
                    // With no rows the loading label is shown; renderLists re-reads up to twice
                    // before turning to the server.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblLoading.setVisibility(View.VISIBLE);
                            lnrDetails.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("UsersScreen Data fetching from offline db error");
            }
        }
    }

    /**
     * LinearLayoutManager whose horizontal scrolling can be switched off with setScrollEnabled,
     * and which logs an IndexOutOfBoundsException during layout instead of letting it propagate.
     */
    public class CustomDevicesGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomDevicesGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UsersFragment CustomDevicesGridLayoutManager for DevicesList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Same behaviour as the devices layout manager, used for the users list.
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

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Utilities.logErrors("UsersFragment CustomGridLayoutManager for UserList : IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * One click handler shared by the add-user button, the screen-time panel and the refresh
     * button, dispatched by view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgAddUser: {
                    // Adding waits until the list has loaded and is capped: below 50 users the
                    // settings screen opens, at 50 or more a dialog is shown instead.
                    if (lstUsersBeen.size() == 0) {
                        return;
                    }
                    if (lstUsersBeen.size() < 50) {
                        Bundle bundle = new Bundle();
                        // The add screen gets the current names, router time and day id; the
                        // app-wide default apps list is cleared before it opens.
                        bundle.putSerializable("hsUserNames", hsUserNames);
                        bundle.putString("timeInMinutes", timeInMinutes);
                        bundle.putString("dayId", dayId);
                        bundle.putSerializable("from", "UsersFragment.imgAddUser");
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        GryphonApplication.getInstance().defaultAppsList="";
                        UserSettingsFragment ufragment = new UserSettingsFragment();
                        ufragment.setArguments(bundle);
                        transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        transaction.replace(R.id.frmRoot, ufragment, "UserSettingsFragment");
                        transaction.addToBackStack("UserSettingsFragment");
                        transaction.commit();
                    } else {
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.ReachedMaximumNumberofUsers), thisActivity.getResources().getString(R.string.ok) , "", bproc(), bproc());
                    }
                }
                break;

                case R.id.rlScreenTimeRemaining: {
                    // The user comes from the tag set by loadScreenTime for the user shown last.
                    UsersBean usersBean = (UsersBean) rlScreenTimeRemaining.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_id", usersBean.user_id);
                    bundle.putSerializable("type", "Edit");
                    // A user dayId of "0" falls back to the fragment's last dayId.
                    if(usersBean.dayId.equals("0")){
                        bundle.putSerializable("selected_day", dayId);
                    }
                    else{
                        bundle.putSerializable("selected_day", usersBean.dayId);
                    }
                    bundle.putSerializable("ViewType", "SingleDay");
                    FragmentTransaction trans = thisActivity.getFragmentManager().beginTransaction();
                    ScreenTimeAddNewTimeFragment frmAddNewTime = new ScreenTimeAddNewTimeFragment();
                    frmAddNewTime.setArguments(bundle);
                    trans.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    trans.replace(R.id.frmRoot, frmAddNewTime, "ScreenTimeAddNewTimeFragment");
                    trans.addToBackStack("ScreenTimeAddNewTimeFragment");
                    trans.commit();
                }
                break;

                // Refresh runs the screen-time task, re-reads the database and renders with
                // isRefresh true, between the start and end of a loading dialog; the flag makes
                // showTodayScheduleList hide finished slots.
                case R.id.imgRefresh: {
                    Utilities.logE(" on click of Refresh ");
                    getUserScreenTimeTask = new GetUserScreenTimeTask(thisActivity, dbConnect);

                    ExecutorService rService = Executors.newSingleThreadExecutor();
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.startLoading(thisActivity, res.getString(R.string.refreshing));

                                }
                            });
                        }
                    });
                    rService.submit(getUserScreenTimeTask);
                    userListOfflineDataTask = new UserListOfflineDataTask();
                    rService.submit(userListOfflineDataTask);
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            renderLists(100, true);
                        }
                    });
                    rService.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageProgress.endLoading(thisActivity);
                                    Utilities.logI("timeInMinutes : " + timeInMinutes);
                                }
                            });
                        }
                    });
                    rService.shutdown();
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sends the user's schedule to the server as a multipart form with PUT: user_id, plus
     * override_schedule and internet_schedule taken from newInternetSchedule. On ok it clears the
     * app's pending schedule values, caches the response as the user's schedule, then on one
     * thread runs UserListDbInsertTask, re-reads and renders the list, and shows a confirmation.
     * Other outcomes close the loading dialog and show the offline screen or an alert.
     */
    class UpdateInternetSchedule implements Runnable {
        String status = "";
        String message = "";
        String data = "";
        String api_command = "";
        String user_id = "";

        public UpdateInternetSchedule(String user_id) {
            this.user_id = user_id;
        }

        String strResponse = "";
        @Override
        public void run() {
            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> paramList = new ArrayList<>();

                paramList.add(new FormDataModel("user_id", user_id));
                // A missing override_schedule is only logged, but a missing internet_schedule
                // closes the loading dialog and ends the task before any request.
                if (newInternetSchedule.length() > 0) {
                    try {
                        JSONObject newStartEndTimes_json = new JSONObject(newInternetSchedule);
                        paramList.add(new FormDataModel("override_schedule", "" + newStartEndTimes_json.getJSONObject("override_schedule")));

                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API for overrideschedule : " + e.getLocalizedMessage());
                    }
                    try {
                        JSONObject newStartEndTimes_json = new JSONObject(newInternetSchedule);
                        paramList.add(new FormDataModel("internet_schedule", "" + newStartEndTimes_json.getJSONObject("internet_schedule")));

                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API : " + e.getLocalizedMessage());
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        return;
                    }
                }else{
                    paramList.add(new FormDataModel("internet_schedule", ""));
                }


                final ArrayList<FormDataModel> headerList = new ArrayList<>();
                headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper mOkHttpHelper = new OkHttpHelper(thisActivity);
                // Each timeout is set to 30 here, twice the value used by the list fetch.
                mOkHttpHelper.setConnectionTimeout(30);
                mOkHttpHelper.setWriteTimeout(30);
                mOkHttpHelper.setReadTimeout(30);
                mOkHttpHelper.setApiUrl(api_url + api_command);
                mOkHttpHelper.setHeaders(headerList);
                mOkHttpHelper.setParameters(paramList);
                mOkHttpHelper.setMediaType(MultipartBody.FORM);
                mOkHttpHelper.setMethod("put");
                strResponse = mOkHttpHelper.execute();

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }
                    if (status.equals("ok")) {

                        GryphonApplication.newStartEndTimes = "";
                        GryphonApplication.newAllowanceTimes = "";
                        GryphonApplication.totalScreenTimeResponse = "";

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String STR_INTERNET_SCHEDULE = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
                                    String unique_id = STR_INTERNET_SCHEDULE + "/" + user_id;

                                    final ContentValues cachevalues = new ContentValues();
                                    cachevalues.put("unique_id", unique_id);
                                    // The full server response is cached, so later reads of this
                                    // row find its status and data fields.
                                    cachevalues.put("data", strResponse);
                                    cachevalues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                    try {
                                        dbConnect.getWritableDatabase().beginTransaction();
                                        try {

                                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cachevalues, SQLiteDatabase.CONFLICT_REPLACE);
                                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                                        } finally {
                                            dbConnect.getWritableDatabase().endTransaction();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {

                                }
                                // The reload and confirmation run only while the fragment is
                                // attached.
                                if (isAdded()) {
                                    final ExecutorService rService = Executors.newSingleThreadExecutor();
                                    rService.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    rService.submit(new UserListOfflineDataTask());
                                    rService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            renderLists(100, false);
                                        }
                                    });
                                    rService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String msg = thisActivity.getResources().getString(R.string.scheduleTemporarily_updated_for_today);
                                                    Utilities.showAlert(thisActivity, msg);
                                                    MessageProgress.endLoading(thisActivity);
                                                }
                                            });
                                        }
                                    });

                                    rService.shutdown();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                // device not reachable shows the offline screen; any other message
                                // is shown as an alert through checkForTokenInvalidMsg.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });

                    }
                }
                else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.failed_please_try_again));
                        }
                    });
                }
            } catch (Exception e) {


                e.printStackTrace();
                // Any exception, such as a failed request or an unparsable response, closes the
                // dialog and shows a timeout alert while attached.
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


}
