/*
 * Shows and edits the homebound notification setting: an on/off toggle plus a whole-hour interval
 * chosen in a 1 to 24 hour picker. When the view is built, a single background thread first reads
 * the cached server response from tbl_OfflineCache and then, if online, fetches the server copy;
 * both pass through processGetHomeboundNotificationTimeJson, which sets the loaded (init_) and
 * current (selected_) fields on the UI thread. Saving compares those two pairs. If they differ it
 * sends a PUT and, on success, rewrites the cached row so later offline reads match the server.
 * The cache key is the same URL string everywhere it is built, so those expressions must stay
 * identical.
 */
package com.vallafen.gryphon.fragments.settings_details;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.TimeWheel.Time1to24HoursPickerPopWin;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * Fragment that keeps the loaded settings (init_hrs, init_notification_enabled) beside the user's
 * current choice (selected_hrs, selected_notification_enabled); any difference between the pairs
 * counts as unsaved changes.
 */
@SuppressWarnings("FieldCanBeLocal")
public class HomeboundNotificationSettingsFragment extends Fragment {
    //TODO - declare all the reference,object and data type variables
    Activity thisActivity;
    /**
     * Cached Resources of the host activity, used for alert and dialog strings.
     */
    Resources res;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblNotificationTime)
    TextView lblNotificationTime;
    @BindView(R.id.ll_notification_time)
    RelativeLayout ll_notification_time;
    @BindView(R.id.imgEnableHomeboundNotification)
    ImageView imgEnableHomeboundNotification;
    @BindView(R.id.lblSave)
    TextView lblSave;

    /**
     * Returned by ButterKnife.bind in onCreateView; it is stored here but not released in
     * onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Shared database helper borrowed from HomeActivity; every cache read and write in the tasks
     * goes through its writable database.
     */
    DatabaseConnection dbConnect;
    /**
     * Kept across view recreation so a fragment returning from the back stack reuses its inflated
     * layout instead of inflating again.
     */
    View rootView;
    /**
     * Whole hours. A loaded value of 0 means notifications are off;
     * processGetHomeboundNotificationTimeJson then replaces it with 12 so the picker has a
     * default.
     */
    int init_hrs = 0, selected_hrs = 0;
    /**
     * isToggleButtonClicked becomes true once the user taps the toggle, so a later server response
     * does not override the user's on/off choice.
     */
    boolean init_notification_enabled = false, selected_notification_enabled = false,isToggleButtonClicked=false;

    //TODO - overrided methods loading here
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //TODO - on view created
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // Inflate only on the first call; later calls rebind ButterKnife to the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homeboundnotificationsettings, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        // Window bar colours are set only from API 23 (M) upward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //change the status bar color
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    /**
     * Hides HomeActivity's bottom bar each time this screen becomes visible; this fragment does
     * not show it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        //TODO => hide bottom navigation bar
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        //TODO -  on view destroyed
        super.onDestroyView();
    }


    //TODO - user defined methods loading here

    /**
     * To initialize the views
     * */

    void init(View viewInner) {
        //TODO - Initialize the UI settings
        Utilities.logI("HomeboundNotificationSettingsFragment opened");
        // A separate OnClick instance per view; they all dispatch on the view id, so they act the
        // same.
        frmBackArrow.setOnClickListener(new OnClick());
        lblNotificationTime.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        imgEnableHomeboundNotification.setOnClickListener(new OnClick());

        //TODO => Back button pressed
        viewInner.setFocusableInTouchMode(true);
        // The root view must hold focus for its key listener to receive the hardware back key.
        viewInner.requestFocus();
        // Back is handled on ACTION_DOWN only and consumed by returning true, so the up event does
        // not also reach the activity; every other key falls through with false.
        viewInner.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            frmBackArrow.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        // Start in the off state with the interval row hidden until a loaded value arrives.
        switchOnNotificationStatus(false);
        lblNotificationTime.setTag(init_hrs);
        // Save starts greyed and unclickable; enableSaveButton turns it on after the first picker
        // or toggle change.
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.light_orange));
        lblSave.setClickable(false);
        //TODO => get the current notification time from offline data
        ExecutorService eService = Executors.newSingleThreadExecutor();
        // The single-thread executor runs tasks in submission order, so the cached value is
        // applied first and the server value, if fetched, overwrites it afterwards.
        eService.submit(new GetHomeboundNotificationTimeOfflineTask());
        //TODO => get the current notification time from server
        if (Utilities.haveInternet(thisActivity)) {
            // Without a connection only the cached value is shown.
            eService.submit(new GetHomeboundNotificationTimeTask());
        }
        // shutdown only refuses new tasks; the tasks already submitted still run to completion.
        eService.shutdown();
    }

    /**
     * @param notificationOn => boolean ( true/false ) => to set homebound notification on or off
     * Set on status of homebound notification setting ie whether notification is on or off
     * */

    void switchOnNotificationStatus(boolean notificationOn){
        // The image tag ("selected"/"not_selected") is what OnClick,
        // UpdateHomeboundNotificationTimeTask and storeNewScheduleLocally read to learn the toggle
        // state, so it must change together with selected_notification_enabled.
        if(notificationOn) {
            //TODO => if user has selected to receive homebound notification or enabled the option
            imgEnableHomeboundNotification.setImageResource(R.drawable.on);
            imgEnableHomeboundNotification.setTag("selected");
            selected_notification_enabled=true;
            ll_notification_time.setVisibility(View.VISIBLE);
        } else {
            //TODO => if user has selected not to receive homebound notification or disabled the option
            imgEnableHomeboundNotification.setImageResource(R.drawable.off);
            imgEnableHomeboundNotification.setTag("not_selected");
            selected_notification_enabled=false;
            ll_notification_time.setVisibility(View.GONE);
        }
    }


    /**
     * To enable the save button
     * */

    void enableSaveButton(){
        // Makes the save label clickable and switches it to the active colour.
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
        lblSave.setClickable(true);
    }

    /**
     * @param backPressed => Boolean ( true / false ) => to define whether back button is pressed
     * to check whether new notification settings has to be saved or not and proceed according to that
     * */

    void checkAndSaveChanges(boolean backPressed){
        //TODO => On save changes function
        if(init_hrs==selected_hrs && init_notification_enabled == selected_notification_enabled){
            // Reached only when both the hour and the toggle match what was loaded. For example,
            // loaded 0 gives init 12 and off; turning the toggle on makes
            // selected_notification_enabled true, so the pair differs and the save path runs
            // instead. With no changes, back just pops the fragment and save shows the "no
            // changes" alert.
            if(backPressed){
                thisActivity.getFragmentManager().popBackStack();
            } else {
                Utilities.showAlert(thisActivity, res.getString(R.string.no_chnages_applied));
            }
        } else if(backPressed){
            //TODO => Alert display to user => Do you want to save your changes ?
            new DialogHandler().Confirm(thisActivity, "", res.getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no),
                    aproc(), bproc());
        } else {
            //TODO => API call to update the notification time
            callAPI();
        }
    }

    /**
     * API call to update the notification time
     * */

    void callAPI(){
        // The three runnables share one thread in order: the loading indicator starts, the
        // blocking PUT runs, then the indicator ends, so it stays up exactly as long as the
        // request.
        ExecutorService eService = Executors.newSingleThreadExecutor();
        eService.submit(new Runnable() {
            @Override
            public void run() {
                //TODO => display loading
                MessageProgress.startLoading(thisActivity, (thisActivity.getResources().getString(R.string.saving)) + "..");
            }
        });
        eService.submit(new UpdateHomeboundNotificationTimeTask());
        eService.submit(new Runnable() {
            @Override
            public void run() {
                //TODO => end loading
                MessageProgress.endLoading(thisActivity);
            }
        });
        eService.shutdown();
    }

    /**
     * Confirm-dialog "yes" action: saves through the same API path as the save button.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                //TODO => API call to update to the server
                callAPI();
            }
        };

    }

    /**
     * Pops this fragment off the activity's back stack; used as the "no" action and as both
     * actions of the success dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
                //TODO => Go back to the previous screen
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Open 24 hours time picker pop up => 1 hr to 24 hrs
     * @param title : Title to be set
     * @param current_time : Current selected time to be selected at the time of opening
     * */

    public void openTime24HoursPickerDialog(String title, int current_time) {
        // current_time is the label tag in minutes, e.g. 750 for 12 h 30 min.
        Utilities.logI("HomeboundNotificationSettingsFragment openTime24HoursPickerDialog" + " lblNotificationTime.getTag : " + current_time);

        int init_min_, init_hrs_;
        // Splits the minutes into an hour and a quarter-hour index: 750 gives 12 h and 30 min, and
        // 30 maps to index 2. Any remainder other than 15, 30 or 45 becomes index 0. Tags set by
        // this class store whole hours times 60, so the index is normally 0.
        init_hrs_ = (current_time / 60);
        init_min_ = current_time % 60;
        if (init_min_ == 15) {
            init_min_ = 1;
        } else if (init_min_ == 30) {
            init_min_ = 2;
        } else if (init_min_ == 45) {
            init_min_ = 3;
        } else {
            init_min_ = 0;
        }

        // Runs when the user confirms a pick: the label shows the hour count and the tag stores
        // hr*60 + min*15 minutes, but only the hour goes into selected_hrs, which is what gets
        // saved.
        Time1to24HoursPickerPopWin tempTime24PickerPopWin = new Time1to24HoursPickerPopWin.Builder(thisActivity, new Time1to24HoursPickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hr, int min) {
                lblNotificationTime.setText(getHoursName(hr));
                lblNotificationTime.setTag((hr * 60 + min*15));
                selected_hrs=hr;
                enableSaveButton();
            }
        }).textConfirm(thisActivity.getResources().getString(R.string.done)) //text of confirm button
                .textCancel(thisActivity.getResources().getString(R.string.cancel)) //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(18) // pick view text size
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange)) //color of cancel button
                .colorConfirm(thisActivity.getResources().getColor(R.color.gryphon_orange))//color of confirm button
                .initSelectedDay(2)
                .initSelectedRepeat(init_hrs_)
                .initSelectedMin(init_min_)
                .initSelectedType("Allowed")
                .build();
        tempTime24PickerPopWin.showPopWin(thisActivity);
    }

    /**
     * Singular only for exactly 1, e.g. 1 gives "1 Hour" and 5 gives "5 Hours".
     */
    String getHoursName(int hours) {
        if(hours==1){
            return "1 Hour";
        }
        return hours + " Hours";
    }

    /**
     * @param jsonResp => JSON response data from server or offline cache
     * Process the response data to get the current notification time of user
     * */

    void processGetHomeboundNotificationTimeJson(String jsonResp, boolean isOfflineData) {
        //TODO => process get current notification time response
        try {
            // Called on the background thread; parsing happens there and only the field and view
            // updates are posted to the UI thread. Malformed JSON or missing keys are swallowed by
            // the empty catch, leaving the screen unchanged.
            JSONObject jObj = new JSONObject(jsonResp);
            // Responses without status "ok" are ignored entirely.
            if (jObj.has("status") && jObj.getString("status").equals("ok")) {
                final int loadedHrs = jObj.getJSONObject("data").getInt("notification_schedule");

                 // Field writes run on the UI thread, so they are ordered with click handling,
                 // which also runs there.
                 thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both init_hrs and selected_hrs are reset to the loaded value, so an hour
                        // picked before a late server response is replaced.
                        init_hrs = loadedHrs;
                        selected_hrs=init_hrs;
                        //TODO => set the new loaded connection schedule to schedule picker
                        //TODO => 0 hrs is not to receive notification
                        if( init_hrs==0){
                            // 0 from the server means disabled. The toggle view follows it only if
                            // the user has not tapped the toggle yet.
                            init_notification_enabled=false;
                            if(!isToggleButtonClicked){
                                selected_notification_enabled=false;
                                switchOnNotificationStatus(false);
                            }
                            // The stored 0 is replaced with 12 for display. Re-enabling without
                            // picking an hour therefore sends 12.
                            init_hrs=12;
                            selected_hrs=init_hrs;
                        } else {
                            init_notification_enabled=true;
                            if(!isToggleButtonClicked){
                                selected_notification_enabled=true;
                                switchOnNotificationStatus(true);
                            }
                        }
                       lblNotificationTime.setText(getHoursName(init_hrs));
                        // Tag is in minutes, matching what openTime24HoursPickerDialog expects,
                        // e.g. 6 hours gives 360.
                        int lblTagValue = init_hrs*60;
                        lblNotificationTime.setTag(lblTagValue);
                    }
                });
            }
        } catch (Exception e) {
        }
    }


    /**
     * After a successful PUT, patches the cached GET response in place so the offline task later
     * shows the saved value. Any error is swallowed silently.
     */
    void storeNewScheduleLocally(){
        try {
            //TODO => store new time selected to cache database
            String UN_ID = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.homebound_client_disconnection_notification_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
            // Transaction opened and always ended in finally, even if the query throws.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{UN_ID});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is used. A null result means nothing was cached, and
            // then nothing is written.
            String jsonStrLocal = cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("data")) : null;
            cursor.close();
            // The cache is only updated when a cached "ok" response already exists; no new row is
            // created here.
            if (jsonStrLocal != null) {
                JSONObject jObjReal = new JSONObject(jsonStrLocal);
                if (jObjReal.has("status") && jObjReal.getString("status").equals("ok")) {
                    JSONObject jObjRealData = jObjReal.getJSONObject("data");
                    // Same rule as the PUT body: the toggle tag decides between selected_hrs and
                    // 0.
                    if(imgEnableHomeboundNotification.getTag().toString().equals("selected")){
                        jObjRealData.put("notification_schedule", selected_hrs);
                    } else {
                        jObjRealData.put("notification_schedule", 0);
                    }
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UN_ID);
                    values.put("data", jObjReal + "");
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        try {
                            // CONFLICT_REPLACE overwrites the existing row for this unique_id,
                            // keeping one cache row per key.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the chosen schedule as a form PUT to the same endpoint used for the GET and reports
     * the outcome on the UI thread. Run only through callAPI, between the loading start and end
     * runnables.
     */
    class UpdateHomeboundNotificationTimeTask implements Runnable {


        //TODO - pass the required parameters to the OKhttp helper class
        String strResponse = "", status = "", message = "";

        @SuppressWarnings("all")
        @Override
        public void run() {
            try {
                final String apiNamePUT = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.homebound_client_disconnection_notification_schedule) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // When the toggle is off the server gets 0, the same value
                // processGetHomeboundNotificationTimeJson reads as disabled.
                if(imgEnableHomeboundNotification.getTag().toString().equals("selected")){
                    parameters.add(new FormDataModel("notification_schedule", Integer.valueOf(selected_hrs)));
                } else {
                    parameters.add(new FormDataModel("notification_schedule", Integer.valueOf(0)));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));


                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setApiUrl(apiNamePUT);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                // Blocks this worker thread until the helper returns; a response that is not JSON
                // throws and reaches the catch below.
                strResponse = okHttpHelper.execute();
                JSONObject jObj = new JSONObject(strResponse);

                if (jObj.has("status")) {
                    status = jObj.getString("status");
                    if (jObj.has("message")) {
                        message = jObj.getString("message");
                    }
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success: mark the current hour as saved and update the cache before
                            // showing the server's message, whose single button leaves the screen.
                            if (status.equalsIgnoreCase("ok")) {
                                //TODO => If changes are updated successfully to server => show alert and close the screen

                                init_hrs=selected_hrs;
                                // Runs on the UI thread here, so the cache read and write happen
                                // on the main thread.
                                storeNewScheduleLocally();

                                // bproc is given as both actions, so either way the dialog is
                                // dismissed the screen closes.
                                new DialogHandler().Confirm(thisActivity, "", message, (thisActivity.getResources().getString(R.string.ok)), "", bproc(), bproc());
                            } else if (!TextUtils.isEmpty(message)) {
                                //TODO => If changes failed updating to server dynamically
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            } else {
                                //TODO => If API failed due to some error
                                Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                            }
                        }
                    });
                    Utilities.logI("UpdateHomeboundNotificationTimeTask : API response status : " + status + " message : " + message);
                } else {
                    //TODO => If API failed due to some error
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            } catch (Exception e) {
                //TODO => If API failed due to some error
                Utilities.logErrors("UpdateHomeboundNotificationTimeTask : get catch : " + e.getLocalizedMessage());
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
     * If this task is called before API task
     * */

    class GetHomeboundNotificationTimeOfflineTask implements Runnable {

        String strResponse = "", status = "", message = "";
        /**
         * Checked once after the cache query; if set, the cursor is closed and the task returns
         * without processing. The transaction then ends in finally without being marked
         * successful.
         */
        boolean cancelTask = false;

        @SuppressWarnings("unused")
        private void setCancel(boolean flag) {
            cancelTask = flag;
        }

        @Override
        public void run() {
            try {
                Utilities.logI("GetHomeboundNotificationTimeOfflineTask : GET offline task : Loading data offline");
                //TODO -  to fetch the existing loading data from offline storage if exists
                final String api_name_GET = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.homebound_client_disconnection_notification_schedule) + ApplicationPreferences.getDeviceID(thisActivity);


                // Reads the cached GET response saved by GetHomeboundNotificationTimeTask or
                // storeNewScheduleLocally under the same URL key.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor;
                try {
                    cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_name_GET});
                    if (cancelTask) {
                        cursor.close();
                        return;
                    }
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // With no cached row nothing happens and the screen keeps its default off state
                // until the server responds.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    strResponse = cursor.getString(cursor.getColumnIndex("data"));
                    processGetHomeboundNotificationTimeJson(strResponse, true);
                }
                cursor.close();
            } catch (Exception e) {
                Utilities.logErrors("GetHomeboundNotificationTimeOfflineTask : GET offline task : API get catch : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Fetches the current schedule from the server, hands it to the shared parser and, on "ok",
     * replaces the cached copy. It runs after the offline task on the same thread.
     */
    class GetHomeboundNotificationTimeTask implements Runnable {

        String strResponse = "", status = "", message = "";
        boolean cancelTask = false;

        @SuppressWarnings("unused")
        private void setCancel(boolean flag) {
            cancelTask = flag;
        }

        @Override
        public void run() {
            try {
                final String apiNameGET = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.homebound_client_disconnection_notification_schedule) + ApplicationPreferences.getDeviceID(thisActivity);

                //TODO - pass the required parameters to the OKhttp helper class
                ArrayList<FormDataModel> parameters = new ArrayList<>();

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setApiUrl(apiNameGET);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMethod("get");
                // The cancel flag is checked only before the request, so it cannot stop a request
                // already in progress.
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                // Parsing here first means a response that is not JSON goes to the catch and shows
                // the timeout alert before any screen update.
                JSONObject jObj = new JSONObject(strResponse);

                //TODO => process the get API response to the screen
                processGetHomeboundNotificationTimeJson(strResponse, false);

                // The parser has already ignored non-"ok" replies; this block handles caching and
                // error alerts.
                if (jObj.has("status")) {
                    status = jObj.getString("status");
                    if (jObj.has("message")) {
                        message = jObj.getString("message");
                    }
                    Utilities.logI("GetHomeboundNotificationTimeTask : GET API response status : " + status + " message : " + message);
                    // Only successful responses are cached, storing the raw body so the offline
                    // task can parse it the same way.
                    if (status.equals("ok")) {
                        //TODO -  to store the response to local offline storage
                        ContentValues values = new ContentValues();
                        values.put("unique_id", apiNameGET);
                        values.put("data", "" + strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // Replaces the row with the same unique_id, so the cache holds
                                // only the latest response.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //TODO => If API failed due to some error
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A JSON reply without status is only logged; the user sees no alert.
                    Utilities.logErrors("GetHomeboundNotificationTimeTask : GET API update failed. Please try again");
                }
            } catch (Exception e) {
                e.printStackTrace();
                //TODO => If API failed due to some error
                Utilities.logErrors("GetHomeboundNotificationTimeTask : GET API get catch : " + e.getLocalizedMessage());
                // Network or parse failures show the generic timeout alert on the UI thread.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    //TODO - Clicks here
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids without a case are ignored.
            switch (v.getId()) {
                //@formatter:off
                case R.id.frmBackArrow:checkAndSaveChanges(true);break;
                // The label tag holds minutes (set by init, the parser or the picker), parsed back
                // to an int for the picker's initial position.
                case R.id.lblNotificationTime:openTime24HoursPickerDialog("",Integer.parseInt(lblNotificationTime.getTag().toString()));break;
                case R.id.imgEnableHomeboundNotification:
                    // The flag is never reset on this screen, so the user's toggle choice wins
                    // over later server data until the fragment is recreated.
                    isToggleButtonClicked=true;
                    enableSaveButton();
                    if(v.getTag().toString().equals("selected")){
                        //TODO => switch off and set notification off
                        switchOnNotificationStatus(false);
                    } else {
                        //TODO => switch on notification period
                        switchOnNotificationStatus(true);
                    }break;
                // Save path without back: unchanged settings only show an alert, otherwise the PUT
                // runs at once with no confirmation.
                case R.id.lblSave:checkAndSaveChanges(false);break;
                //@formatter:on
            }
        }
    }
}
