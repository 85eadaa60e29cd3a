/*
 * Loads and displays the pending notifications for one device, first from a cached copy and then
 * from the server. init queues a cache-read task, an optional user-list insert and a network fetch
 * on a single-thread executor. Both paths pass the response JSON to
 * processNotificationListTaskJson, which turns each keyed group into typed beans, puts security
 * warnings after the rest and updates the RecyclerView on the UI thread. Successful server
 * responses are stored in tbl_OfflineCache for the next cache load, failed fetches are retried up
 * to twice before an alert, and a broadcast registered between onResume and onPause triggers a new
 * fetch. The two bean lists are shared by these background tasks, which is why the parser is
 * synchronized.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.GsonBuilder;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.notificationscreen.NotificationsAdapter;
import com.vallafen.gryphon.datamodels.notificationlist.AnomalyNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.CustomeNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.DHCPStaticIPConflictBean;
import com.vallafen.gryphon.datamodels.notificationlist.EmptySpaceBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateAvailableNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateCompletedNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.FwUpdateConfirmationNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientConnectionEvent;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientPauseRequest;
import com.vallafen.gryphon.datamodels.notificationlist.HomeboundClientRequest;
import com.vallafen.gryphon.datamodels.notificationlist.LocalDNSFallBackBean;
import com.vallafen.gryphon.datamodels.notificationlist.OpenPortNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.OverrideScheduleBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingBedtimeExtensionRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingClientRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkTimeEndRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingIntrusionDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingMalwareNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingSiteAccessRequestsBean;
import com.vallafen.gryphon.datamodels.notificationlist.PendingUnpauseRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.PortScanDetectionNotificationBean;
import com.vallafen.gryphon.datamodels.notificationlist.PromotionAppliedBean;
import com.vallafen.gryphon.datamodels.notificationlist.RebootRequiredBean;
import com.vallafen.gryphon.datamodels.notificationlist.SecondaryAdminRequest;
import com.vallafen.gryphon.datamodels.notificationlist.StripeEventsBean;
import com.vallafen.gryphon.datamodels.notificationlist.VPNNotificationRequestBean;
import com.vallafen.gryphon.datamodels.notificationlist.WeakPswDetectionNotificationBean;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelperContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreateView sets thisActivity, res and dbConnect before init starts
 * the background tasks that read them, and onResume, which also uses thisActivity, always runs
 * after onCreateView in the fragment lifecycle.
 */
public class NotificationFragment extends Fragment {



    /**
     * Inflated once and then kept, so a recreated view hierarchy reuses the same widget tree and
     * ButterKnife rebinds to it.
     */
    View rootView;

    /**
     * Taken from getActivity() in onCreateView; the background tasks, the receiver and the retry
     * path all read resources and post UI work through it.
     */
    Activity thisActivity;

    /**
     * The most recently started network fetch, flagged by onPause. The push receiver replaces it
     * with each new fetch, so setCancel reaches only the newest one.
     */
    NotificationListTask notificationListTask;
    /**
     * The cache-loading task started by init, flagged by onPause like the network task.
     */
    NotificationListOfflineDataTask notificationListOfflineDataTask;

    /**
     * Main list built by processNotificationListTaskJson: each non-empty group adds an
     * EmptySpaceBean followed by its beans. It is cleared at the start of every parse, so it never
     * mixes items from two responses.
     */
    ArrayList<Object> lstNotificationBean=new ArrayList<>();


    /**
     * Security-warning items kept apart from the main list. At most one EmptySpaceBean goes in
     * front of all of them, and they are appended after the main items when the displayed list is
     * built.
     */
    ArrayList<Object> lstSecWarningNotificationBean=new ArrayList<>();

    /**
     * Resources of the host activity, used by the tasks to load the timed-out message for alerts.
     */
    Resources res;

    /**
     * Created on the first non-empty result and reused afterwards through setNewList, so the
     * RecyclerView keeps one adapter while this fragment instance lives.
     */
    NotificationsAdapter notificationAdapter;

    RecyclerView.LayoutManager manager;

    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause, so
     * registrations stay paired with visible periods of the fragment.
     */
    PushNotificationReceiver pushNotificationReceiver;

    /*======================Butter Knife=======================*/
    @BindView(R.id.rvNotificationList)
    RecyclerView rvNotificationList;
    @BindView(R.id.lblNoPendingNotifications)
    TextView lblNoPendingNotifications;
    @BindView(R.id.lblLoading)
    TextView lblLoading;
    @BindView(R.id.frmDetails)
    FrameLayout frmDetails;

    /**
     * Binding made in onCreateView against the kept rootView.
     */
    private Unbinder unbinder;
    /*======================Butter Knife=======================*/

    DatabaseConnection dbConnect;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    /**
     * Runs each time the fragment becomes visible: it restores the bottom bar, may show the
     * new-device popup and starts listening for push broadcasts that trigger a refetch.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The bottom bar is a field of HomeActivity, so it is touched only when the host is that
        // activity.
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
        }

        // The application-wide flag is cleared before the popup call, so one setting of it leads
        // to at most one showPopupAlert call; showPopupAlert then applies its own daily and total
        // limits.
        if( GryphonApplication.getInstance().isNewDeviceConnectedIsManaged){
            GryphonApplication.getInstance().isNewDeviceConnectedIsManaged=false;
            showPopupAlert();
        }



        // Broadcasts whose action is exactly this string start a fresh fetch through
        // PushNotificationReceiver for as long as the fragment stays resumed.
        pushNotificationReceiver = new PushNotificationReceiver();
        thisActivity.registerReceiver(pushNotificationReceiver, new IntentFilter("NotificationFragment.PushNotificationReceived"));

    }


   /**
    * Captures the activity, its resources and HomeActivity's database helper before anything else,
    * because init and every task read these fields; the cast requires the host to be HomeActivity.
    */
   @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        thisActivity =getActivity();
        res=thisActivity.getResources();
        // The database helper is shared with HomeActivity; all queries below go through it.
        dbConnect=((HomeActivity)thisActivity).dbConnect;

        // Inflation happens only when rootView is still null, so later calls return the same tree.
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_notification, container,false);

        }
        // Binding is redone on every call, even when rootView is reused, so the bound fields
        // always point into the view being returned.
        unbinder = ButterKnife.bind(this, rootView);

        // From API 23 the window is told to draw its own system bar backgrounds, which lets the
        // status and navigation bar colours set next take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window =thisActivity. getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }


       // init can start tasks that post to the bound views, so it runs only after
       // ButterKnife.bind.
       init(rootView);

       return rootView;
    }


    /**
     * Chooses which loaders to queue. On a first visit the cached copy is loaded and, when online,
     * the user list may be filled and a fresh fetch made. When the arguments already carry
     * oldInstance, only the cached copy is reloaded.
     */
    void init(View view)
    {


        // Counts tbl_UserList rows to decide whether the user list must be filled before the
        // fetch; the cursor stays open and is read after the transaction ends.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {

            cursor = dbConnect.getWritableDatabase().rawQuery("select count() from tbl_UserList", null);
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        // A count query returns one row, so one moveToNext positions the cursor on it; the lookup
        // below uses the expression text count() as the column name.
        cursor.moveToNext();

        // A single-thread executor runs its tasks one after another in submit order: cached load,
        // then the optional user-list insert, then the network fetch. The cached list is therefore
        // shown first and then replaced by the server result.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // onPause puts oldInstance into these arguments, so this branch runs only until the
        // fragment has been paused once; getArguments() must return a Bundle here.
        if(!getArguments().containsKey("oldInstance"))
        {
            notificationListOfflineDataTask =new NotificationListOfflineDataTask();
            executor.submit(notificationListOfflineDataTask);


        // When offline, only the cached copy is shown and no fetch is queued.
        if (Utilities.haveInternet(thisActivity))
        {
            // A count of 0 queues UserListDbInsertTask ahead of the fetch; since the executor runs
            // tasks in order, its run has finished before the fetch starts and before the
            // response's user_name lookups query tbl_UserList.
            if (cursor.getInt(cursor.getColumnIndex("count()")) <= 0){
                executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
            }


            notificationListTask =new NotificationListTask();
        executor.submit(notificationListTask);
        }

        }else{
            // On a return to the fragment only the cached response is reloaded; no network fetch
            // is queued on this path.
            notificationListOfflineDataTask =new NotificationListOfflineDataTask();
            executor.submit(notificationListOfflineDataTask);
        }

        // shutdown accepts no further tasks but lets the queued ones finish, after which the
        // executor's thread ends.
        executor.shutdown();
        cursor.close();
    }




   /**
    * Marks the arguments so the next init skips the network fetch, flags both tasks to stop and
    * stops listening for push broadcasts.
    */
   @Override
    public void onPause() {
        super.onPause();

       // Only the presence of oldInstance is checked by init; the stored value is never read.
       if(getArguments()!=null)
           getArguments().putBoolean("oldInstance",true);

       // setCancel takes effect only at each task's single checkpoint: just before the HTTP
       // request in the network task, and right after the cache query in the offline task. A task
       // already past that point still parses and posts its result.
       if(notificationListTask !=null)
           notificationListTask.setCancel(true);
       if(notificationListOfflineDataTask !=null)
           notificationListOfflineDataTask.setCancel(true);

       // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
       // that and any other exception is ignored.
       try{
            if(pushNotificationReceiver!=null)
            {
                thisActivity.unregisterReceiver(pushNotificationReceiver);
            }
        }catch (Exception e){}

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }




    /**
     * Parses one notifications response, from the server or from tbl_OfflineCache (isOffline only
     * appears in log lines), and shows it. It is synchronized because the offline task, network
     * tasks on separate executors and retries can call it from different threads, and every call
     * clears and refills the same two lists.
     */
    synchronized void processNotificationListTaskJson(String strResponse,boolean isOffline) {
        try {

            // Both lists are emptied first, so the displayed list reflects only this response and
            // never an append to the previous one.
            lstNotificationBean.clear();
            lstSecWarningNotificationBean.clear();

            JSONObject jobj = new JSONObject(strResponse);
            // Without a status key nothing is parsed or shown, and whatever is on screen stays as
            // it was.
            if (jobj.has("status")) {

                String status = jobj.getString("status");

                Utilities.logI("Loading Notification List status : " + status + "  isOffline : " + isOffline);
                // Only the exact status ok parses the data; any other status goes to the message
                // branch below.
                if (status.equals("ok")) {




                    // This try covers the whole group loop: an exception in a group without its
                    // own try ends the loop, the later groups are skipped, and the items added so
                    // far are still displayed below.
                    try {

                        if (jobj.has("data")) {

                            JSONArray notificationArray = jobj.getJSONArray("data");

                            // Each data entry is one group: a key naming the kind and a value
                            // array of entries of that kind. The first branch whose test matches
                            // wins, so a key caught by an earlier contains() test never reaches
                            // later branches.
                            for (int i = 0, size = notificationArray.length(); i < size; i++) {



                                JSONObject obj = notificationArray.getJSONObject(i);


                                // An entry without a key leaves keyName empty, which equals none
                                // of the names and contains none of the substrings, so the entry
                                // is skipped.
                                String keyName="";
                                if (obj.has("key"))
                                    keyName = obj.getString("key");

                                if(keyName.equals("stripe_events"))
                                {
                                    // This group has its own try: a bad stripe_events group logs
                                    // an error and drops only the rest of this group, and the loop
                                    // goes on with the next group.
                                    try{

                                        JSONArray valArray = obj.getJSONArray("value");

                                        // Each group with at least one entry gets an
                                        // EmptySpaceBean with an empty type in front of its beans,
                                        // and an empty value array adds nothing. For example a
                                        // value array of 2 entries adds 3 items: the spacer and
                                        // two beans. The other groups follow the same pattern.
                                        if(valArray.length()>0)
                                        {
                                            EmptySpaceBean list=new EmptySpaceBean();
                                            list.type="";
                                            lstNotificationBean.add(list);
                                        }

                                        for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                            JSONObject valObj = valArray.getJSONObject(j);

                                            StripeEventsBean bean=new StripeEventsBean();
                                            // type holds the group key, not the entry's own type
                                            // field, which is stored in event_type instead.
                                            bean.type=keyName;

                                            if (valObj.has("_id"))
                                                bean._id=valObj.getString("_id");
                                            if (valObj.has("user_id"))
                                                bean.user_id=valObj.getString("user_id");
                                            if (valObj.has("type"))
                                                bean.event_type=valObj.getString("type");
                                            if (valObj.has("subject"))
                                                bean.subject=valObj.getString("subject");
                                            if (valObj.has("message"))
                                                bean.message=valObj.getString("message");
                                            if (valObj.has("updatedAt"))
                                                bean.updatedAt=valObj.getString("updatedAt");
                                            if (valObj.has("createdAt"))
                                                bean.createdAt=valObj.getString("createdAt");
                                            if (valObj.has("__v"))
                                                bean.__v=valObj.getString("__v");

                                            // Unlike the optional fields above, getString("type")
                                            // throws when the entry has no type, which ends this
                                            // group through the catch below; entries added before
                                            // it stay in the list.
                                            if (valObj.getString("type").equals("payment_success")) {

                                                // Only payment_success entries are read for a nested
                                                // data object holding receipt_url, amount and
                                                // currency; getJSONObject throws if that object is
                                                // missing.
                                                JSONObject payObj = valObj.getJSONObject("data");

                                                if (payObj.has("receipt_url"))
                                                    bean.receipt_url=payObj.getString("receipt_url");
                                                if (payObj.has("amount"))
                                                    bean.amount=payObj.getString("amount");

                                                if (payObj.has("currency"))
                                                    bean.currency=payObj.getString("currency");

                                            }


                                            lstNotificationBean.add(bean);


                                        }

                                    }catch (Exception e)
                                    {
                                        Utilities.logErrors("Parsing stripe_events in Notifications: "+e.getLocalizedMessage());


                                    }

                                }else if(keyName.equals("custom_notification"))
                                {
                                    // Has its own try like stripe_events, so a failure drops only
                                    // the remaining custom notifications of this group.
                                    try {

                                        JSONArray valArray = obj.getJSONArray("value");

                                        if(valArray.length()>0)
                                        {
                                            EmptySpaceBean list=new EmptySpaceBean();
                                            list.type="";
                                            lstNotificationBean.add(list);
                                        }

                                        for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                            JSONObject valObj = valArray.getJSONObject(j);

                                            CustomeNotificationBean bean=new CustomeNotificationBean();
                                            bean.type=keyName;

                                            if (valObj.has("notification_content_id"))
                                                bean.notification_content_id=valObj.getString("notification_content_id");
                                            if (valObj.has("notification_title"))
                                                bean.notification_title=valObj.getString("notification_title");
                                            if (valObj.has("notification_page_title"))
                                                bean.notification_page_title=valObj.getString("notification_page_title");
                                            if (valObj.has("notification_teaser_text"))
                                                bean.notification_teaser_text=valObj.getString("notification_teaser_text");


                                            // The icon URL is read in a separate try, so a failure
                                            // there sets it to an empty string and the rest of the
                                            // entry is still parsed.
                                            try{
                                                if (valObj.has("notification_icon_url"))
                                                    bean.notification_icon_url=valObj.getString("notification_icon_url");

                                            }catch (Exception e)
                                            {
                                                Utilities.logErrors("when parsing the custom notification icon url : "+e.getLocalizedMessage());
                                                bean.notification_icon_url="";
                                            }


                                            if (valObj.has("action_button"))
                                                bean.action_button=valObj.getString("action_button");
                                            if (valObj.has("action_url"))
                                                bean.action_url=valObj.getString("action_url");
                                            if (valObj.has("notification_content"))
                                                bean.notification_content=valObj.getString("notification_content");
                                            if (valObj.has("updatedAt"))
                                                bean.updatedAt=valObj.getString("updatedAt");
                                            if (valObj.has("createdAt"))
                                                bean.createdAt=valObj.getString("createdAt");
                                            if (valObj.has("device_id"))
                                                bean.device_id=valObj.getString("device_id");
                                            if (valObj.has("user_id"))
                                                bean.user_id=valObj.getString("user_id");
                                            if (valObj.has("__v"))
                                                bean.__v=valObj.getString("__v");

                                            lstNotificationBean.add(bean);



                                        }

                                    }catch (Exception e)
                                    {
                                        Utilities.logErrors("Parsing custom_notification in Notifications: "+e.getLocalizedMessage());


                                    }

                                }else if (keyName.equals("promotion_applied")) {

                                    // From this group on there is no per-group try: getJSONArray
                                    // throws if value is missing or not an array, and that ends
                                    // the whole group loop.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        // Each field is copied only when its key is present, so an
                                        // absent key leaves the bean's field at the bean class's
                                        // initial value; getString also turns numbers and booleans
                                        // into text.
                                        PromotionAppliedBean list=new PromotionAppliedBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("user_id"))
                                            list.user_id=valObj.getString("user_id");
                                        if (valObj.has("msg"))
                                            list.msg=valObj.getString("msg");

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");



                                        lstNotificationBean.add(list);



                                    }



                                } else if (keyName.equals("pending_client_requests")) {

                                    // Pending client requests carry the device details: client id
                                    // and name, device type and vendor, plus request timestamps.
                                    JSONArray valArray = obj.getJSONArray("value");

                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingClientRequestsBean list=new PendingClientRequestsBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");
                                        if (valObj.has("client_id"))
                                            list.client_id=valObj.getString("client_id");
                                        if (valObj.has("client_name"))
                                            list.client_name=valObj.getString("client_name");
                                        if (valObj.has("device_type"))
                                            list.device_type=valObj.getString("device_type");

                                        if (valObj.has("vendor"))
                                            list.vendor=valObj.getString("vendor");

                                        // A non-empty manufacturer replaces vendor, while an empty
                                        // or missing one keeps it. For example vendor v1 with
                                        // manufacturer "" stays v1, and with manufacturer m1
                                        // becomes m1.
                                        if (valObj.has("manufacturer"))
                                            if(valObj.getString("manufacturer").length()>0)
                                                list.vendor=valObj.getString("manufacturer");

                                        if (valObj.has("ts_req_rcvd"))
                                            list.ts_req_rcvd=valObj.getString("ts_req_rcvd");
                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("ts_req_ack_sent"))
                                            list.ts_req_ack_sent=valObj.getString("ts_req_ack_sent");


                                        lstNotificationBean.add(list);



                                    }


                                }

                                //pending_site_acces_requests
                                else if (keyName.equals("pending_site_acces_requests") || keyName.contains("site_acces")) {

                                    // Matches the exact key or any key containing site_acces; the
                                    // spelling must match what the server sends for either test to
                                    // succeed.
                                    JSONArray valArray = obj.getJSONArray("value");

                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingSiteAccessRequestsBean list=new PendingSiteAccessRequestsBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("user_id"))
                                            list.user_id=valObj.getString("user_id");
                                        if (valObj.has("client_device_id"))
                                            list.client_device_id=valObj.getString("client_device_id");
                                        if (valObj.has("url"))
                                            list.url=valObj.getString("url");
                                        if (valObj.has("age_profile"))
                                            list.age_profile=valObj.getString("age_profile");
                                        if (valObj.has("web_page_image_id"))
                                            list.web_page_image_id=valObj.getString("web_page_image_id");
                                        if (valObj.has("gryphon_rank"))
                                            list.gryphon_rank=valObj.getString("gryphon_rank");
                                        if (valObj.has("parental_approval"))
                                            list.parental_approval=valObj.getString("parental_approval");

                                        if (valObj.has("ts_req_rcvd"))
                                            list.ts_req_rcvd=valObj.getString("ts_req_rcvd");
                                        if (valObj.has("ts_req_ack_sent"))
                                            list.ts_req_ack_sent=valObj.getString("ts_req_ack_sent");

                                        if (valObj.has("ts_req_sent"))
                                            list.ts_req_sent=valObj.getString("ts_req_sent");


                                        // Looks up the display name for user_id in tbl_UserList.
                                        // With no matching row user_name stays unset, and any
                                        // database error is printed while the item is still added
                                        // below.
                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor cursor;
                                            try {
                                                cursor=dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?",new String[]{String.valueOf(list.user_id)});

                                                dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getReadableDatabase().endTransaction();
                                            }

                                            // Only the first matching row is used.
                                            if (cursor.getCount()>0){
                                                cursor.moveToNext();
                                                list.user_name= cursor.getString(cursor.getColumnIndex("user_name"));

                                            }
                                            cursor.close();

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }



                                        lstNotificationBean.add(list);



                                    }


                                }


                                //pending_intrusion_detection_notification
                                else if (keyName.equals("pending_intrusion_detection_notification") || keyName.contains("intrusion_detection_notification")) {

                                    // Intrusion entries carry network details (internal and
                                    // external IP, external port) and descriptive text for the
                                    // detected event.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingIntrusionDetectionNotificationBean list=new PendingIntrusionDetectionNotificationBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("client_id"))
                                            list.client_id=valObj.getString("client_id");

                                        // When both keys are present, client_device_id overwrites
                                        // client_id because it is read second.
                                        if (valObj.has("client_device_id"))
                                            list.client_id=valObj.getString("client_device_id");

                                        if (valObj.has("client_name"))
                                            list.client_name=valObj.getString("client_name");
                                        if (valObj.has("device_type"))
                                            list.device_type=valObj.getString("device_type");
                                        if (valObj.has("ip_address"))
                                            list.ip_address=valObj.getString("ip_address");
                                        if (valObj.has("external_ip"))
                                            list.external_ip=valObj.getString("external_ip");
                                        if (valObj.has("external_port"))
                                            list.external_port=valObj.getString("external_port");

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        // description, message and anomaly_timestamp default to an
                                        // empty string when absent, unlike the other fields, which
                                        // stay unset.
                                        if (valObj.has("description"))
                                            list.description=valObj.getString("description");
                                        else {
                                            list.description= "";
                                        }

                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");
                                        else {
                                            list.message="";
                                        }

                                        if (valObj.has("anomaly_timestamp"))
                                            list.anomaly_timestamp=valObj.getString("anomaly_timestamp");
                                        else {
                                            list.anomaly_timestamp="";
                                        }

                                        if (valObj.has("category"))
                                            list.category=valObj.getString("category");


                                        if (valObj.has("unique_check_id"))
                                            list.unique_check_id=valObj.getString("unique_check_id");

                                        lstNotificationBean.add(list);



                                    }


                                }


                                //pending_bedtime_extension_request
                                else if (keyName.equals("pending_bedtime_extension_request") || keyName.contains("bedtime_extension_request")) {

                                    // Bedtime extension entries are parsed like the other pending
                                    // requests, with approval_response and period, and resolve
                                    // user_name from tbl_UserList the same way as site access
                                    // requests.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingBedtimeExtensionRequestBean list=new PendingBedtimeExtensionRequestBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("user_id"))
                                            list.user_id=valObj.getString("user_id");
                                        if (valObj.has("client_device_id"))
                                            list.client_device_id=valObj.getString("client_device_id");
                                        if (valObj.has("approval_response"))
                                            list.approval_response=valObj.getString("approval_response");
                                        if (valObj.has("period"))
                                            list.period=valObj.getString("period");

                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor cursor;
                                            try {
                                                cursor=dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?",new String[]{String.valueOf(list.user_id)});

                                                dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getReadableDatabase().endTransaction();
                                            }

                                            if (cursor.getCount()>0){
                                                cursor.moveToNext();
                                                list.user_name= cursor.getString(cursor.getColumnIndex("user_name"));

                                            }
                                            cursor.close();

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }




                                        lstNotificationBean.add(list);



                                    }


                                }


                                //pending_homework_url_add_request
                                else if (keyName.equals("pending_homework_url_add_request") || keyName.contains("homework_url_add_request")) {

                                    // Homework URL requests carry the requested url, an image
                                    // reference, rank and approval fields and four request and
                                    // response timestamps, and resolve user_name from
                                    // tbl_UserList.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingHomeworkUrlAddRequestBean list=new PendingHomeworkUrlAddRequestBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("ts_req_rcvd"))
                                            list.ts_req_rcvd=valObj.getString("ts_req_rcvd");
                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("ts_req_ack_sent"))
                                            list.ts_req_ack_sent=valObj.getString("ts_req_ack_sent");
                                        if (valObj.has("user_id"))
                                            list.user_id=valObj.getString("user_id");
                                        if (valObj.has("url"))
                                            list.url=valObj.getString("url");
                                        if (valObj.has("client_device_id"))
                                            list.client_device_id=valObj.getString("client_device_id");
                                        if (valObj.has("image"))
                                            list.image=valObj.getString("image");

                                        if (valObj.has("gryphon_rank"))

                                            list.gryphon_rank=valObj.getString("gryphon_rank");
                                        if (valObj.has("parental_approval"))
                                            list.parental_approval=valObj.getString("parental_approval");
                                        if (valObj.has("approval_response"))
                                            list.approval_response=valObj.getString("approval_response");
                                        if (valObj.has("ts_resp_rcvd"))
                                            list.ts_resp_rcvd=valObj.getString("ts_resp_rcvd");
                                        if (valObj.has("ts_resp_sent"))
                                            list.ts_resp_sent=valObj.getString("ts_resp_sent");


                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor cursor;
                                            try {
                                                cursor=dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?",new String[]{String.valueOf(list.user_id)});

                                                dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getReadableDatabase().endTransaction();
                                            }

                                            if (cursor.getCount()>0){
                                                cursor.moveToNext();
                                                list.user_name= cursor.getString(cursor.getColumnIndex("user_name"));

                                            }
                                            cursor.close();

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                        lstNotificationBean.add(list);



                                    }

                                }

                                //pending_homework_time_end_request
                                else if (keyName.equals("pending_homework_time_end_request") || keyName.contains("homework_time_end_request")) {

                                    // Homework time-end requests carry only ids and
                                    // approval_response, and resolve user_name from tbl_UserList.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingHomeworkTimeEndRequestBean list=new PendingHomeworkTimeEndRequestBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("user_id"))
                                            list.user_id=valObj.getString("user_id");
                                        if (valObj.has("client_device_id"))
                                            list.client_device_id=valObj.getString("client_device_id");
                                        if (valObj.has("approval_response"))
                                            list.approval_response=valObj.getString("approval_response");


                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor cursor;
                                            try {
                                                cursor=dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?",new String[]{String.valueOf(list.user_id)});

                                                dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getReadableDatabase().endTransaction();
                                            }

                                            if (cursor.getCount()>0){
                                                cursor.moveToNext();
                                                list.user_name= cursor.getString(cursor.getColumnIndex("user_name"));

                                            }
                                            cursor.close();

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }



                                        lstNotificationBean.add(list);



                                    }


                                }



                                //pending_unpause_request
                                else if (keyName.equals("pending_unpause_request") || keyName.contains("unpause_request")) {

                                    // Unpause requests add scope to the common request fields, and
                                    // resolve user_name from tbl_UserList.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingUnpauseRequestBean list=new PendingUnpauseRequestBean();
                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("user_id"))
                                            list.user_id=valObj.getString("user_id");
                                        if (valObj.has("client_device_id"))
                                            list.client_device_id=valObj.getString("client_device_id");
                                        if (valObj.has("approval_response"))
                                            list.approval_response=valObj.getString("approval_response");
                                        if (valObj.has("scope"))
                                            list.scope=valObj.getString("scope");

                                        try {
                                            dbConnect.getReadableDatabase().beginTransaction();
                                            Cursor cursor;
                                            try {
                                                cursor=dbConnect.getReadableDatabase().rawQuery("select user_name from tbl_UserList where user_id=?",new String[]{String.valueOf(list.user_id)});

                                                dbConnect.getReadableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getReadableDatabase().endTransaction();
                                            }

                                            if (cursor.getCount()>0){
                                                cursor.moveToNext();
                                                list.user_name= cursor.getString(cursor.getColumnIndex("user_name"));

                                            }
                                            cursor.close();

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }



                                        lstNotificationBean.add(list);



                                    }


                                }


                                // Security warnings are collected separately and shown after the other notifications
                                else if(keyName.contains("open_ports_notification")||keyName.contains("port_scanning_detection_notification")||keyName.contains("device_penetratation_details")|| keyName.contains("anomaly_detection_notification"))
                                {
                                    // All four security kinds read the same value array; the kind
                                    // is then picked again by substring to choose the bean class.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    // The security list gets one spacer in total, not one per
                                    // group, because only the first non-empty security group finds
                                    // it empty. For example open_ports with 2 entries followed by
                                    // anomaly with 1 gives 4 items: spacer, two port beans and one
                                    // anomaly bean.
                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        if(lstSecWarningNotificationBean.size()==0)
                                            lstSecWarningNotificationBean.add(list);
                                    }

                                    // The inner tests repeat the outer substrings in the same
                                    // order, so a key containing several of them is parsed as the
                                    // first one listed.
                                    if(keyName.contains("open_ports_notification")) {
                                        for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                            JSONObject valObj = valArray.getJSONObject(j);
                                            OpenPortNotificationBean list=new OpenPortNotificationBean();

                                            // Gson fills the bean from the entry's whole JSON text
                                            // in one step instead of the field-by-field copying
                                            // used elsewhere; type is set afterwards so it always
                                            // holds the group key, replacing any type value from
                                            // the JSON.
                                            list= new GsonBuilder().create().fromJson(valObj.toString(),
                                                    OpenPortNotificationBean.class);

                                            list.type=keyName;

                                            lstSecWarningNotificationBean.add(list);



                                        }
                                    }else if(keyName.contains("port_scanning_detection_notification"))
                                    {
                                        for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                            JSONObject valObj = valArray.getJSONObject(j);
                                            PortScanDetectionNotificationBean list=new PortScanDetectionNotificationBean();

                                            list= new GsonBuilder().create().fromJson(valObj.toString(),
                                                    PortScanDetectionNotificationBean.class);

                                            list.type=keyName;

                                            lstSecWarningNotificationBean.add(list);



                                        }


                                    }
                                    else if(keyName.contains("device_penetratation_details"))
                                    {
                                        for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                            JSONObject valObj = valArray.getJSONObject(j);
                                            WeakPswDetectionNotificationBean list=new WeakPswDetectionNotificationBean();

                                            list= new GsonBuilder().create().fromJson(valObj.toString(),
                                                    WeakPswDetectionNotificationBean.class);

                                            list.type=keyName;

                                            lstSecWarningNotificationBean.add(list);



                                        }



                                    }


                                    else if(keyName.contains("anomaly_detection_notification"))
                                    {
                                        for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                            JSONObject valObj = valArray.getJSONObject(j);
                                            AnomalyNotificationBean list=new AnomalyNotificationBean();

                                            list= new GsonBuilder().create().fromJson(valObj.toString(),
                                                    AnomalyNotificationBean.class);


                                            list.type=keyName;

                                            lstSecWarningNotificationBean.add(list);



                                        }



                                    }


                                }

                                else if(keyName.equals("fw_update_available_notification"))
                                {
                                    // Firmware-available entries carry version, subject and
                                    // message for an available update.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        FwUpdateAvailableNotificationBean list=new FwUpdateAvailableNotificationBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("version"))
                                            list.version=valObj.getString("version");
                                        // This group reads the key _v with a single underscore,
                                        // while the other groups read __v.
                                        if (valObj.has("_v"))
                                            list._v=valObj.getString("_v");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");
                                        if (valObj.has("subject"))
                                            list.subject=valObj.getString("subject");
                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");


                                        lstNotificationBean.add(list);
                                    }

                                }

                                else if(keyName.equals("fw_update_confirmation_notification"))
                                {
                                    // Firmware confirmation entries carry release version,
                                    // checksum and priority along with subject and message.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        FwUpdateConfirmationNotificationBean list=new FwUpdateConfirmationNotificationBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("release_version"))
                                            list.release_version=valObj.getString("release_version");
                                        if (valObj.has("release_checksum"))
                                            list.release_checksum=valObj.getString("release_checksum");
                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");
                                        if (valObj.has("ts_req_sent"))
                                            list.ts_req_sent=valObj.getString("ts_req_sent");

                                        // release_priority defaults to an empty string when
                                        // absent, and the try keeps a failure reading it from
                                        // affecting the rest of the entry.
                                        try {
                                            if (valObj.has("release_priority"))
                                                list.release_priority=valObj.getString("release_priority");
                                            else
                                                list.release_priority="";
                                        } catch (Exception e) {
                                        }

                                        if (valObj.has("subject"))
                                            list.subject=valObj.getString("subject");
                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");


                                        lstNotificationBean.add(list);
                                    }

                                }

                                else if(keyName.equals("fw_update_completed_notification"))
                                {
                                    // Firmware-completed entries carry the same release and
                                    // message fields as the confirmation group, without a
                                    // priority.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        FwUpdateCompletedNotificationBean list=new FwUpdateCompletedNotificationBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");
                                        if (valObj.has("release_version"))
                                            list.release_version=valObj.getString("release_version");
                                        if (valObj.has("release_checksum"))
                                            list.release_checksum=valObj.getString("release_checksum");
                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");
                                        if (valObj.has("ts_req_sent"))
                                            list.ts_req_sent=valObj.getString("ts_req_sent");
                                        if (valObj.has("subject"))
                                            list.subject=valObj.getString("subject");
                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");


                                        lstNotificationBean.add(list);
                                    }

                                }

                                else if(keyName.equals("malware-detection-notification")||keyName.contains("malware_detection_notifications")||keyName.contains("malware_detection_notification"))
                                {
                                    // Matches the hyphenated key exactly, or any key containing
                                    // malware_detection_notification, which also covers the plural
                                    // form.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        PendingMalwareNotificationBean list=new PendingMalwareNotificationBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        // status and user_name come straight from the entry here;
                                        // this group makes no tbl_UserList lookup.
                                        if (valObj.has("status"))
                                            list.status=valObj.getString("status");
                                        if (valObj.has("user_name"))
                                            list.user_name=valObj.getString("user_name");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("url_accessed"))
                                            list.url_accessed=valObj.getString("url_accessed");

                                        if (valObj.has("threat_level"))
                                            list.threat_level=valObj.getString("threat_level");

                                        if (valObj.has("client_device_name"))
                                            list.client_device_name=valObj.getString("client_device_name");

                                        if (valObj.has("device_type"))

                                            list.device_type=valObj.getString("device_type");
                                        if (valObj.has("ip_address"))
                                            list.ip_address=valObj.getString("ip_address");
                                        if (valObj.has("client_device_id"))
                                            list.client_device_id=valObj.getString("client_device_id");


                                        if (valObj.has("__v"))

                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");

                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");



                                        lstNotificationBean.add(list);
                                    }

                                }


                                else if(keyName.equals("secondary_admin_request"))
                                {
                                    // Secondary admin requests carry the requesting user's id,
                                    // name and email.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        SecondaryAdminRequest list=new SecondaryAdminRequest();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("secondary_user_id"))
                                            list.secondary_user_id=valObj.getString("secondary_user_id");

                                        if (valObj.has("name"))
                                            list.name=valObj.getString("name");

                                        if (valObj.has("email"))
                                            list.email=valObj.getString("email");

                                        if (valObj.has("__v"))

                                            list.__v=valObj.getString("__v");
                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("ts_req_sent"))
                                            list.ts_req_sent=valObj.getString("ts_req_sent");


                                        lstNotificationBean.add(list);
                                    }

                                }



                                else if(keyName.equals("homebound_client_approval_request"))
                                {
                                    // Homebound approval requests carry the homebound client id,
                                    // client MAC and a unique request code.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        HomeboundClientRequest list=new HomeboundClientRequest();

                                        list.type=keyName;

                                        // getBoolean accepts a JSON boolean or the strings true or
                                        // false and throws for anything else, which ends the group
                                        // loop.
                                        if (valObj.has("request_processed"))
                                            list.request_processed=valObj.getBoolean("request_processed");
                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("homebound_client_id"))
                                            list.homebound_client_id=valObj.getString("homebound_client_id");

                                        if (valObj.has("client_mac_id")) {
                                            list.client_mac_id = valObj.getString("client_mac_id");

                                            // client_mac_id is matched against device_id in
                                            // tbl_DevicesList: device_name falls back to the MAC
                                            // itself when no row matches, while device_type
                                            // becomes an empty string. Each call scans the whole
                                            // table, so every entry costs two full scans.
                                            list.device_name = loadDevicesfromDB(valObj.getString("client_mac_id"), "name");
                                            list.device_type = loadDevicesfromDB(valObj.getString("client_mac_id"), "");
                                        }

                                        if (valObj.has("unique_request_code"))
                                            list.unique_request_code=valObj.getString("unique_request_code");

                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");

                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");

                                        if (valObj.has("__v"))

                                            list.__v=valObj.getString("__v");


                                        lstNotificationBean.add(list);
                                    }

                                }



                                else if(keyName.equals("homebound_client_pause_request"))
                                {
                                    // Homebound pause requests are parsed exactly like approval
                                    // requests, including the two device lookups.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        HomeboundClientPauseRequest list=new HomeboundClientPauseRequest();

                                        list.type=keyName;

                                        if (valObj.has("request_processed"))
                                            list.request_processed=valObj.getBoolean("request_processed");
                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("homebound_client_id"))
                                            list.homebound_client_id=valObj.getString("homebound_client_id");

                                        if (valObj.has("client_mac_id")) {
                                            list.client_mac_id = valObj.getString("client_mac_id");

                                            list.device_name = loadDevicesfromDB(valObj.getString("client_mac_id"), "name");
                                            list.device_type = loadDevicesfromDB(valObj.getString("client_mac_id"), "");
                                        }

                                        if (valObj.has("unique_request_code"))
                                            list.unique_request_code=valObj.getString("unique_request_code");

                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");

                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");

                                        if (valObj.has("__v"))

                                            list.__v=valObj.getString("__v");


                                        lstNotificationBean.add(list);
                                    }

                                }

                                else if(keyName.equals("homebound_client_connection_event"))
                                {
                                    // Connection events carry connection_status, happened_on,
                                    // message and event_type for one client device.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        HomeboundClientConnectionEvent list=new HomeboundClientConnectionEvent();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");

                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("client_device_id")) {
                                            list.client_device_id = valObj.getString("client_device_id");

                                            // Here client_device_id is the id matched against
                                            // tbl_DevicesList for the name and type lookups.
                                            list.device_name = loadDevicesfromDB(valObj.getString("client_device_id"), "name");
                                            list.device_type = loadDevicesfromDB(valObj.getString("client_device_id"), "");
                                        }

                                        if (valObj.has("connection_status"))
                                            list.connection_status=valObj.getString("connection_status");

                                        if (valObj.has("happened_on"))
                                            list.happened_on=valObj.getString("happened_on");

                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");

                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");

                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");

                                        if (valObj.has("__v"))

                                            list.__v=valObj.getString("__v");

                                        if (valObj.has("event_type"))

                                            list.event_type=valObj.getString("event_type");


                                        lstNotificationBean.add(list);
                                    }

                                }


                                else if(keyName.equals("override_schedule_action_request"))
                                {
                                    // Override schedule requests carry the MAC, user name, start
                                    // and end times and slot type straight from the entry; no
                                    // database lookup is made.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        OverrideScheduleBean list=new OverrideScheduleBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");

                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("mac"))
                                            list.mac =valObj.getString("mac");

                                        if (valObj.has("user_name"))
                                            list.user_name=valObj.getString("user_name");

                                        if (valObj.has("start_time")) {
                                            list.start_time = valObj.getString("start_time");
                                        }

                                        if (valObj.has("end_time")) {
                                            list.end_time = valObj.getString("end_time");
                                        }

                                        if (valObj.has("slot_type"))
                                            list.slot_type=valObj.getString("slot_type");

                                        if (valObj.has("unique_check_id"))
                                            list.unique_check_id=valObj.getString("unique_check_id");

                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");

                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");

                                        if (valObj.has("__v"))

                                            list.__v=valObj.getString("__v");


                                        lstNotificationBean.add(list);
                                    }

                                }


                                else if(keyName.equals("local_dns_fallback_notification"))
                                {
                                    // Local DNS fallback entries carry a message and subject.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        LocalDNSFallBackBean list=new LocalDNSFallBackBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");

                                        // subject falls back to message when the entry has no
                                        // subject, so both fields hold the message text in that
                                        // case.
                                        if (valObj.has("subject"))
                                            list.subject=valObj.getString("subject");
                                        else if (valObj.has("message"))
                                            list.subject=valObj.getString("message");


                                        lstNotificationBean.add(list);
                                    }

                                }


                                else if(keyName.equals("reboot_required"))
                                {
                                    // Reboot-required entries carry only ids and a message.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }

                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        RebootRequiredBean list=new RebootRequiredBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("message"))
                                            list.message=valObj.getString("message");


                                        lstNotificationBean.add(list);
                                    }

                                }

                                else if(keyName.equals("ip_conflict_detection_notification"))
                                {
                                    // IP conflict entries carry the MAC, conflict type,
                                    // conflicting MAC and subnet details.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        DHCPStaticIPConflictBean list=new DHCPStaticIPConflictBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("mac"))
                                            list.mac=valObj.getString("mac");

                                        if (valObj.has("conflict_type"))
                                            list.conflict_type=valObj.getString("conflict_type");

                                        if (valObj.has("conflict_mac"))
                                            list.conflict_mac=valObj.getString("conflict_mac");

                                        if (valObj.has("subnet_ip"))
                                            list.subnet_ip=valObj.getString("subnet_ip");

                                        if (valObj.has("subnet_series"))
                                            list.subnet_series=valObj.getString("subnet_series");



                                        lstNotificationBean.add(list);
                                    }

                                }

                                else if(keyName.equals("vpn_auto_block_notification_request"))
                                {
                                    // VPN block entries carry the VPN IP and resolve both a device
                                    // and a user from local tables.
                                    JSONArray valArray = obj.getJSONArray("value");


                                    if(valArray.length()>0)
                                    {
                                        EmptySpaceBean list=new EmptySpaceBean();
                                        list.type="";
                                        lstNotificationBean.add(list);
                                    }


                                    for (int j = 0, siz = valArray.length(); j < siz; j++) {

                                        JSONObject valObj = valArray.getJSONObject(j);
                                        VPNNotificationRequestBean list=new VPNNotificationRequestBean();

                                        list.type=keyName;

                                        if (valObj.has("_id"))
                                            list._id=valObj.getString("_id");
                                        if (valObj.has("updatedAt"))
                                            list.updatedAt=valObj.getString("updatedAt");
                                        if (valObj.has("createdAt"))
                                            list.createdAt=valObj.getString("createdAt");
                                        if (valObj.has("device_id"))
                                            list.device_id=valObj.getString("device_id");

                                        if (valObj.has("request_id"))
                                            list.request_id=valObj.getString("request_id");

                                        if (valObj.has("vpn_ip"))
                                            list.vpn_ip=valObj.getString("vpn_ip");

                                        if (valObj.has("client_id")) {
                                            list.client_id = valObj.getString("client_id");

                                            // client_id is resolved through tbl_DevicesList into
                                            // client_name, falling back to the id itself, and into
                                            // device_type, which is empty when no row matches.
                                            list.client_name = loadDevicesfromDB(valObj.getString("client_id"), "name");
                                            list.device_type = loadDevicesfromDB(valObj.getString("client_id"), "");
                                        }

                                        if (valObj.has("user_id")) {
                                            list.user_id = valObj.getString("user_id");

                                            // getUserName returns an empty string when no user
                                            // matches, with no fallback to the id.
                                            list.user_name = getUserName(valObj.getString("user_id"));
                                        }

                                        if (valObj.has("__v"))
                                            list.__v=valObj.getString("__v");




                                        lstNotificationBean.add(list);
                                    }

                                }

                            }
                        }
                    }catch (Exception e)
                    {
                        // Errors from the group loop are logged and end parsing, but the display
                        // step below still runs with the groups parsed before the error.
                        Utilities.logI(e.getLocalizedMessage());
                    }

                    // ArrayList.clone makes a shallow copy: the beans are shared but the list is
                    // separate, so the next call's clear() on lstNotificationBean, possibly on
                    // another thread, does not empty the list the adapter holds.
                    final ArrayList lstNotificationBean_final= (ArrayList) lstNotificationBean.clone();

                    // Security warnings are added only to the copy, after every other
                    // notification.
                    if(!lstSecWarningNotificationBean.isEmpty())
                    {
                        for(Object item :lstSecWarningNotificationBean)
                        {
                            lstNotificationBean_final.add(item);

                        }

                    }

                    Utilities.logI("Notification list size : " + lstNotificationBean_final.size()+" isOffline : " + isOffline);

                    // isAdded is checked when posting; the runnable runs later on the UI thread
                    // and touches the bound views at that time.
                    if(isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {

                                    lblLoading.setVisibility(View.GONE);
                                    frmDetails.setVisibility(View.VISIBLE);

                                    // A non-empty group always brings a spacer, so a response with
                                    // one request gives size 2 and shows the list, while size 0
                                    // shows the no-pending label.
                                    if (lstNotificationBean_final.size() > 0) {
                                        rvNotificationList.setVisibility(View.VISIBLE);
                                        lblNoPendingNotifications.setVisibility(View.GONE);

                                        // The adapter and its LinearLayoutManager are set up once;
                                        // later results replace the adapter's data and redraw
                                        // every row with notifyDataSetChanged.
                                        if (notificationAdapter == null) {

                                            notificationAdapter = new NotificationsAdapter(thisActivity, lstNotificationBean_final,mHandler);

                                            rvNotificationList.setLayoutManager(new LinearLayoutManager(thisActivity));
                                            rvNotificationList.setAdapter(notificationAdapter);

                                        } else {
                                            // The adapter receives the fresh copy each time, so it
                                            // never holds lstNotificationBean itself.
                                            notificationAdapter.setNewList(lstNotificationBean_final);
                                            notificationAdapter.notifyDataSetChanged();
                                        }

                                        // setHasFixedSize tells RecyclerView that changes to the
                                        // adapter's contents do not change the RecyclerView's own
                                        // size.
                                        rvNotificationList.setHasFixedSize(true);
                                    } else {
                                        rvNotificationList.setVisibility(View.GONE);
                                        lblNoPendingNotifications.setVisibility(View.VISIBLE);

                                    }
                        }
                    });



                } else if (jobj.has("message")) {

                    // Reached when status is not ok: the message text chooses between the offline
                    // screen, another retry or an alert.
                    final String message = jobj.getString("message");

                    Utilities.logI("Loading Notification List message : " + message + "  isOffline : " + isOffline);

                    // The exact message device not reachable switches HomeActivity to its offline
                    // fragment; the call is made on the thread that called this method.
                    if (jobj.getString("message").equals("device not reachable")) {
                        ((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
                    } else if (jobj.getString("message").equals("request timeout")) {

                        // request timeout goes through the same retry counter as a failed fetch.
                        RetyrAndShowOffline();

                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Any other message is passed through
                                // Utilities.checkForTokenInvalidMsg and shown as an alert on the
                                // UI thread.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));

                            }
                        });

                    }

                }
            }

        } catch (final Exception e) {
            // Errors outside the group loop, such as a response that is not JSON, are printed and
            // logged and leave the screen unchanged.
            e.printStackTrace();
            Utilities.logI("Loading Notification List " + isOffline+"    "+e.getLocalizedMessage());

        }

    }


    /**
     * Fetches this device's pending notifications with a GET request, shows them and caches a
     * successful response; any failure goes to RetyrAndShowOffline.
     */
    class NotificationListTask implements Runnable
    {
        String strResponse="";

        /**
         * Set from onPause and checked once, right before the request is sent.
         */
        boolean cancelTask=false;

        private void setCancel(boolean cancelTask) { this.cancelTask = cancelTask; }

        @Override
        public void run() {

            try {

                Utilities.logI("Notification calling allPendingNotifications API");

                String basePath=thisActivity.getResources().getString(R.string.API_SERVER_URL);
                // The path is the pending_notifications_api string plus a slash and the stored
                // device id; the same string is the cache key that NotificationListOfflineDataTask
                // reads back.
                String api=thisActivity.getResources().getString(R.string.pending_notifications_api)+"/"+ApplicationPreferences.getDeviceID(thisActivity);


                ArrayList<FormDataModel> parameters = new ArrayList<>();
                ArrayList<FormDataModel> headers = new ArrayList<>();

                // The stored token goes into Authorization as is; app version, platform and device
                // id also travel as headers, and the parameter list stays empty for this GET.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelperContext okHttpHelperContext = new OkHttpHelperContext(thisActivity);
                // Connection, write and read timeouts are all set to the same value, 15.
                okHttpHelperContext.setConnectionTimeout(15);
                okHttpHelperContext.setWriteTimeout(15);
                okHttpHelperContext.setReadTimeout(15);

                okHttpHelperContext.setApiUrl(basePath+api);
                okHttpHelperContext.setHeaders(headers);
                okHttpHelperContext.setParameters(parameters);

                okHttpHelperContext.setMethod("get");

                // Last point where cancellation can stop the task; once execute starts, the
                // response is parsed and shown regardless of the flag.
                if(cancelTask){return;}
                strResponse = okHttpHelperContext.execute();

                // A response that is not JSON throws here and is handled by the catch below, which
                // starts a retry.
                JSONObject jobj = new JSONObject(strResponse);
                if (jobj.has("status")) {

                    String status = jobj.getString("status");
                    // Only an ok status is shown and cached; any other status ends the task here
                    // without a retry or alert.
                    if (status.equals("ok")) {

                        // unique_id is the same API string the offline task queries, and
                        // insert_time is the current time in milliseconds stored as text.
                        ContentValues values = new ContentValues();
                        values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        Utilities.logI("Notification allPendingNotifications API response received");

                        // The list is shown before the cache write, so the database write does not
                        // delay the UI update; a failed cache write is only printed.
                        processNotificationListTaskJson(strResponse,false);
                        try {

                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // CONFLICT_REPLACE removes any row that clashes with the new one
                                // on a unique or primary key before inserting, so where unique_id
                                // carries such a constraint the cache keeps one row per API
                                // string.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }// status ok end

                }

            } catch (Exception e) {
                Utilities.logI("Notification allPendingNotifications API response timeout : "+e.getLocalizedMessage());
                e.printStackTrace();

                // Network errors, timeouts and unparsable responses all end here and count toward
                // the retry limit.
                RetyrAndShowOffline();

            }
        }

    }
    /******************************************************************
     OFFLINE Notification  List  task
     ***************************************************************/
    class NotificationListOfflineDataTask implements Runnable {
        String strResponse = "";
        /**
         * Set from onPause and checked once, right after the cache query.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancelTask) {
            this.cancelTask = cancelTask;
        }

        /**
         * Reads the response cached by NotificationListTask and shows it, or shows the loading
         * state when nothing is cached yet.
         */
        @Override
        public void run() {

            try {

                Utilities.logI("Loading Notification List Offline");

                String uniqueID = thisActivity.getResources().getString(R.string.pending_notifications_api);

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    // Selects the cache row written by NotificationListTask under the same
                    // pending_notifications_api key.
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = '" + uniqueID + "'", null);
                    // A cancelled task closes the cursor and returns before showing anything; the
                    // finally block still ends the transaction.
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }

                // Only the first cached row is used; its data column holds a whole server
                // response, parsed exactly like a fresh one with isOffline set.
                if (cursor.getCount() > 0) {

                    cursor.moveToNext();
                    cursor.getString(cursor.getColumnIndex("insert_time"));
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));

                    processNotificationListTaskJson(strResponse,true);

                } else {
                    // With no cache the loading label shows and the details are hidden until a
                    // network result arrives. On the init path both tasks run on one executor
                    // thread in order, so this is posted before the network task's UI update.
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            lblLoading.setVisibility(View.VISIBLE);
                            frmDetails.setVisibility(View.GONE);

                        }
                    });

                }
                cursor.close();

            } catch (Exception e) {
                // Any failure while reading the cache shows the timed-out alert.
                e.printStackTrace();
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));

                        }
                    });

            }
        }
    }




     /**
      * Retries the fetch up to twice on a new single-thread executor, then resets the counter and
      * shows the timed-out alert. Starting from 0: the first failure moves disconnected to 1 and
      * retries, the second to 2 and retries, the third finds 2, resets to 0 and alerts, so one
      * load makes three attempts before the alert.
      */
     void RetyrAndShowOffline() {
    if(disconnected<2)
    {
        disconnected++;
        ExecutorService executor= Executors.newSingleThreadExecutor();
        executor.submit(new NotificationListTask());
        executor.shutdown();

    }else
    {
        disconnected=0;
        if(isAdded())
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The alert is shown only while Utilities.is_Internet_status is true; otherwise
                // the failure ends silently with the counter already reset.
                if(Utilities.is_Internet_status)
                    Utilities.showAlert(thisActivity,res.getString(R.string.requestTimedOut));
            }
        });



    }

}

    /**
     * Retry counter shared by every fetch in this fragment; it goes back to 0 only when the retry
     * limit is reached.
     */
    int disconnected=0;


    /**
     * Shows the new-device info dialog at most once per calendar day and at most three times in
     * total, tracked in the MyPrefs preferences. From a fresh install NoofTimes reads as the
     * default 1, the dialog shows and 2 is stored; showings on later days store 3 and then 4,
     * after which the check below returns early every time.
     */
    void showPopupAlert()
    {
        SharedPreferences sharedPref = thisActivity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // A failed read, such as a value stored under this key with another type, leaves the
        // default in place.
        String lastDate = "";
        try {
            lastDate = sharedPref.getString("DateTime", "");
        } catch (Exception ey) {
        }

        int noOftimes = 1;

        try {
            noOftimes = sharedPref.getInt("NoofTimes", 1);
        } catch (Exception ez) {
        }

        // Dates are compared as dd-MM-yyyy text in the default time zone, so only a new calendar
        // day on the device clock allows another showing.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

        Utilities.logI("NewDeviceConnection Popupshow noofTimes : "+noOftimes+"\nNewDeviceConnection Popupshow lastShownDate : "+lastDate+"     currentDate : "+currentDate);

        // A count above 3 means the dialog has already been shown three times.
        if (noOftimes > 3) {
            return;
        }

        // Both sides are trimmed before comparing; the first call, with no stored date, passes
        // this check.
        if (currentDate.trim().equals(lastDate.trim())) {
            return;
        }

        final Dialog popupDialog = new Dialog(thisActivity);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can also be closed with back or an outside tap, not only with the OK label.
        popupDialog.setCancelable(true);
        popupDialog.setContentView(R.layout.popup_new_device_info);
        // A transparent window background leaves only the layout's own drawing visible.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView lblOk = (TextView) popupDialog.findViewById(R.id.lbl_ok);
        lblOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        try {

            String date = currentDate;

            // The date and the incremented count are saved before the dialog is shown, so a
            // showing counts even if OK is never tapped; commit writes synchronously on this
            // thread.
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("DateTime", date);

            editor.putInt("NoofTimes", noOftimes +1);

            editor.commit();

        } catch (Exception e) {
        }


        popupDialog.show();


    }


    /**
     * Each push broadcast starts a new fetch on its own single-thread executor and stores it in
     * notificationListTask, so onPause flags the most recent one; the cache is not reloaded first.
     */
    class PushNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received Broadcast NotificationFragment.PushNotificationReceived and Calling API Call");

            ExecutorService executor = Executors.newSingleThreadExecutor();
            notificationListTask =new NotificationListTask();
            executor.submit(notificationListTask);
            executor.shutdown();


        }


    }


    /**
     * Scans all of tbl_DevicesList for rows whose device_id equals deviceId. With str equal to
     * name it returns device_name and falls back to deviceId when nothing is found; with any other
     * str it returns device_type or an empty string. When several rows match, the last one read
     * wins.
     */
    String loadDevicesfromDB(String deviceId,String str){

        String str_type = "";

        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_DevicesList", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {

                // Each iteration advances one row, so the loop visits every row exactly once.
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToNext();

                    // An exception during the scan, such as a row whose device_id is null, ends
                    // the scan through the catch; the value found so far is kept and the name
                    // fallback below still applies.
                    if (str.equals("name")) {
                        String id = cursor.getString(cursor.getColumnIndex("device_id"));
                        String name = cursor.getString(cursor.getColumnIndex("device_name"));

                        if (id.equals(deviceId)) {
                            str_type = name;
                        }
                    }else if (cursor.getString(cursor.getColumnIndex("device_id")).equals(deviceId)) {
                        str_type = cursor.getString(cursor.getColumnIndex("device_type"));
                    }

                }
            }
            cursor.close();
        }catch (Exception e){
            Utilities.logErrors("NotificationFragment loadingDevicesListfromDB : "+e.getLocalizedMessage());
        }

        // The fallback applies only to name lookups, so an unknown device shows its id instead of
        // a blank name. For example deviceId d1 with no row returns d1 for name and an empty
        // string for any other str.
        if (str.equals("name")){
            if(str_type.equals("")){
                str_type= deviceId;
            }
        }

        Utilities.logI("loadDevicesfromDB : " + deviceId + "      " + str_type);

        return str_type;

    }


    /**
     * Scans tbl_UserList ordered by index_id from highest to lowest and returns the user_name of
     * the last matching row read, which is the match with the lowest index_id; an empty string
     * when nothing matches. For example matches at index_id 7 and 3 are read in that order, so the
     * name from row 3 is returned.
     */
    String getUserName(String userId){

        String str_type = "";

        try {
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList order by index_id DESC", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {

                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToNext();

                        String id = cursor.getString(cursor.getColumnIndex("user_id"));
                        String name = cursor.getString(cursor.getColumnIndex("user_name"));

                        // Later matches overwrite earlier ones, which is why the row order of the
                        // query decides the result.
                        if (id.equals(userId)) {
                            str_type = name;
                        }
                }
            }
            cursor.close();
        }catch (Exception e){
            Utilities.logErrors("NotificationFragment loadingDevicesListfromDB : "+e.getLocalizedMessage());
        }

        Utilities.logI("loadDevicesfromDB : " + userId + "      " + str_type);

        return str_type;

    }

    /**
     * Passed to NotificationsAdapter; handleMessage only calls super, so messages sent to it cause
     * no action in this fragment. The no-argument Handler binds to the Looper of the thread that
     * constructs the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


}
