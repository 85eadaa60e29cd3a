/*
 * Shows and edits one day's allowed screen time and reward (extension) time for a user, with each
 * value held in minutes in the tag of its label. The arguments pick the day, the user and the
 * mode. init fills the labels either from the pending seven-day array in
 * GryphonApplication.newAllowanceTimes (new user) or from the cached screentime response in
 * tbl_OfflineCache, and fetches that response with GetScreenTimeTask when it is absent. A time
 * picker changes a label and sets valueChanged. Save checks the 24-hour total, merges the day into
 * the pending array, then either returns (new user) or sends a PUT through UpdateScreenTime. Back
 * with unsaved changes asks whether to save first.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.GetScreenTimeTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.TimeWheel.Time24HoursPickerPopWin;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenTimeAddNewTimeFragment extends Fragment
{
    /**
     * The views below are filled by ButterKnife.bind in onCreateView and are null before that
     * call.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lbl_RewardTime)
    TextView lblRewardTime;
    @BindView(R.id.lblAllowanceTime)
    TextView lblAllowanceTime;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.rl_RewardTime)
    RelativeLayout rl_RewardTime;
    @BindView(R.id.rl_AllowedTime)
    RelativeLayout rl_AllowedTime;
    Unbinder unbinder;

    /**
     * Inflated once and then reused, so coming back to this fragment keeps the same view tree; the
     * bound fields are rebound to it on each onCreateView.
     */
    View rootView;
    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;

    /**
     * 8 marks that no day was given. It changes only when the selected_day argument parses, and
     * init compares it with 8 to decide whether to read the day from the user list.
     */
    int init_selected_day = 8;
    /**
     * type "imgAddUser" means the user is being created, so edits stay in
     * GryphonApplication.newAllowanceTimes and no request is sent. ViewType "SingleDay" shows only
     * the reward row under a today header.
     */
    String user_id = "", type = "", ViewType = "";
    int selected_day = 0;// 0 is Monday, 6 is Sunday
    ArrayAdapter arrayAdapter, arrayAdapterReward;
    /**
     * Set by every picker confirm. Back uses it to offer saving, and Save does nothing while it is
     * false.
     */
    boolean valueChanged = false;
    /**
     * Holds the seven-day array built on Save for a new user. It is also the target when the
     * loaded source array is empty.
     */
    JSONArray jsonArrayAllowanceTimes = new JSONArray();

    /**
     * Requires the host to be a HomeActivity for its dbConnect; the cast throws otherwise. On
     * Android M and later it recolors the status and navigation bars before init wires the views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_screen_time_add_new_time, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // Hides the host's bottom bar on every resume, so the bar stays hidden while this screen
        // is shown.
        super.onResume();

        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    /**
     * Reads the arguments, routes the hardware Back key to the back arrow, and fills the labels.
     * Order matters: selected_day must be final before the header text is set and before the
     * stored day entry is read, because both use it as an index.
     */
    void init(View rootView) {
        frmBackArrow.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());
        lblAllowanceTime.setOnClickListener(new OnClick());
        lblRewardTime.setOnClickListener(new OnClick());
        Bundle bundle = getArguments();
        try {
            if (bundle != null) {
                if (bundle.containsKey("selected_day")) {
                    // The day arrives as a string. A non-number throws here; the exception is
                    // caught below and leaves both day fields unchanged.
                    selected_day = Integer.parseInt(getArguments().getString("selected_day"));
                    init_selected_day = selected_day;
                }
            }
        } catch (Exception e) {Utilities.logErrors(" while fetching the selected_day in the ScreenTimeAddNewFragment : "+ e.getLocalizedMessage());
        }
        if (bundle != null) {
            if (bundle.containsKey("user_id")) {
                user_id = getArguments().getString("user_id");
            }
        }
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                type = getArguments().getString("type");
            }
        }
        if (bundle != null) {
            if (bundle.containsKey("ViewType")) {
                ViewType = getArguments().getString("ViewType");
            }
        }

        // The root view needs focus to receive key events; without it the listener below would get
        // no Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down of Back triggers the click and is consumed; every other event
                // returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });
        Utilities.logI("type : " + type);
        // The tags start at 0 minutes, so Save and the pickers can parse them even when no stored
        // entry matches selected_day.
        lblAllowanceTime.setTag(0);
        lblRewardTime.setTag(0);

        Utilities.logI("selected_day : "+selected_day);

        // A missing or unparseable selected_day argument leaves init_selected_day at 8; only then
        // is the day replaced by the dayId from the cached user list. Monday (0) is kept.
        if(init_selected_day == 8){
            UserListOfflineDataTask();
            Utilities.logI("selected_day from local DB : "+selected_day);
        }

        // Example: selected_day 2 gives "Wednesday " followed by the allowed_time string.
        // getDayfromInt adds its own trailing space, so two spaces separate the words.
        lblHeader.setText(getDayfromInt(selected_day)+" "+thisActivity.getResources().getString(R.string.allowed_time));

        // SingleDay replaces the header set above and shows only the reward row.
        if (ViewType.equals("SingleDay")) {
            lblHeader.setText(thisActivity.getResources().getString(R.string.quick_Edit_Today));
            rl_RewardTime.setVisibility(View.VISIBLE);
            rl_AllowedTime.setVisibility(View.GONE);
        }
        // Existing users load the cached server array. Passing true lets a cache miss or an
        // unreadable cache start callAPI.
        if (!type.equals("imgAddUser"))
        {
            loadOfflineData(true);
        }
        else {
            try {
                // default for a new user: the full day (1440 minutes) allowed every day, no extension
                if(GryphonApplication.newAllowanceTimes.length() == 0) {
                    String New = "[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]";
                    GryphonApplication.newAllowanceTimes = (new JSONArray(New)).toString();
                }
            }catch (Exception e){ }

            try
            {
                // Only the entry whose index equals selected_day is used. Example: duration 150
                // calls setAllowanceText(2, 30), and the tag becomes 150 again.
                JSONArray jsonArray = new JSONArray(GryphonApplication.newAllowanceTimes);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    if(i == selected_day)
                    {
                        JSONObject jsonObjectTime = jsonArray.getJSONObject(i);
                        int duration = jsonObjectTime.getInt("duration");
                        setAllowanceText(duration / 60, (duration % 60));
                        int extension = jsonObjectTime.getInt("extension");
                        setRewardText(extension / 60, (extension % 60));
                    }
                }
            }catch (Exception e){
                Utilities.logErrors("showing the allowancetime issue : "+e.getLocalizedMessage());
            }
        }
    }

    /**
     * Does the same per-day read as the new-user branch of init, but from the cached response. A
     * parse failure, including the empty string returned when no cache exists, is logged and
     * leaves the labels as they were.
     */
    void loadOfflineData(boolean isFullData){
        try
        {
            JSONArray jsonArray = new JSONArray(getScreenTimeOfflineData(isFullData));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                if(i == selected_day)
                {
                    JSONObject jsonObjectTime = jsonArray.getJSONObject(i);
                    int duration = jsonObjectTime.getInt("duration");
                    setAllowanceText(duration / 60, (duration % 60));
                    int extension = jsonObjectTime.getInt("extension");
                    setRewardText(extension / 60, (extension % 60));
                }
            }
        }catch (Exception e){
            Utilities.logErrors("showing the allowancetime issue : "+e.getLocalizedMessage());
        }
    }

    /**
     * Only marks the values as changed; the Save label itself is not touched.
     */
    void enableSaveButton(){
        valueChanged = true;
    }

    /**
     * The tag stores total minutes, hrs*60+min; for example, 1 hour and 45 minutes is tagged 105.
     */
    private void setAllowanceText(int hrs, int min) {
        lblAllowanceTime.setText(getHoursName(hrs)+" "+getMinsName(min));
        int mins = ((hrs*60) + min);
        Utilities.logI("lblAllowanceTime.setTag : "+mins);
        lblAllowanceTime.setTag(mins);
    }

    private void setRewardText(int hrs, int min) {
        if(hrs >= 24) min = 0; // 24 hours or more leaves no room for extra minutes
        lblRewardTime.setText(getHoursName(hrs) + " " + getMinsName(min));
        // Example: hrs 24 with min 15 is shown and tagged as 1440, not 1455.
        int mins = ((hrs*60) + min);
        Utilities.logI("lblRewardTime.setTag : "+mins);
        lblRewardTime.setTag(mins);
    }

    /**
     * Merges the current label tags into the seven-day array and stores the result back in
     * GryphonApplication.newAllowanceTimes as text. A pending array is preferred over the cache,
     * so earlier unsaved edits for other days are kept. Only the entry at selected_day is
     * replaced. Each other entry has its extension written back, and optInt reads a missing one as
     * 0. Exceptions are only logged.
     */
    @SuppressLint("NewApi")
    void loadOldScreenTimeDataWithNewData()
    {
        try {
            JSONArray jsonArray = new JSONArray();
            if(GryphonApplication.newAllowanceTimes.length() > 0) {
                jsonArray = new JSONArray(GryphonApplication.newAllowanceTimes);
            }
            else { // load the cached data
                jsonArray = new JSONArray(getScreenTimeOfflineData(false));
            }
            Utilities.logI("jsonObjectTime Old : " + jsonArray);
            // An empty source array, such as a missing cache, gets one entry at selected_day.
            // JSONArray.put(index, value) pads lower indices with null, so day 3 on an empty field
            // array yields [null,null,null,{...}].
            if(jsonArray.length() == 0) {
                JSONObject jsonObjectTime = new JSONObject();
                jsonObjectTime.put("duration", (Integer.parseInt(lblAllowanceTime.getTag().toString().trim())));
                jsonObjectTime.put("extension", (Integer.parseInt(lblRewardTime.getTag().toString().trim())));
                jsonArray = jsonArrayAllowanceTimes;
                jsonArrayAllowanceTimes.put(selected_day, jsonObjectTime);

                Utilities.logI("New format loadOldDataWithNewData : " + jsonArray);
                GryphonApplication.newAllowanceTimes = "" + jsonArrayAllowanceTimes;
            }
            else{
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObjectTime = jsonArray.getJSONObject(i);
                    if(selected_day == i){
                        jsonObjectTime = new JSONObject();
                        jsonObjectTime.put("duration", (Integer.parseInt(lblAllowanceTime.getTag().toString().trim())));
                        jsonObjectTime.put("extension", (Integer.parseInt(lblRewardTime.getTag().toString().trim())));
                        // Replacing the element at i inside the loop keeps the length the same, so
                        // the loop bound stays valid.
                        jsonArray.put(selected_day, jsonObjectTime);
                    } else {
                        jsonObjectTime = jsonArray.getJSONObject(i);
                        jsonObjectTime.put("extension", jsonObjectTime.optInt("extension"));
                    }
                }
            }
            Utilities.logI("jsonObjectTime New : "+jsonArray);
            GryphonApplication.newAllowanceTimes = ""+jsonArray;
        } catch (Exception e) {
            Utilities.logErrors(" loadOldDataWithNewData for Allowance times for ScreenTime : " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the cached screentime array as JSON text. It returns an empty string when no row
     * exists or the status is not ok, and a parse failure logs and may start callAPI. The lookup
     * key is the screentime request URL for this device followed by "/" and the user id.
     */
    String getScreenTimeOfflineData(boolean isFullData)
    {
        String offlineData = "";
        String api_command = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.screentime_request)+ ApplicationPreferences.getDeviceID(thisActivity);
        String cache_id = api_command+"/"+user_id;
        Cursor cursor = null;
        // The query runs inside a transaction on the writable database; the cursor is read only
        // after the transaction has ended.
        dbConnect.getWritableDatabase().beginTransaction();
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?",
                    new String[]{cache_id});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (cursor.getCount() > 0) {
            // Only the first matching row is read.
            cursor.moveToNext();
            String data = cursor.getString(cursor.getColumnIndex("data"));

            JSONObject jsonObjectData = null;
            try {
                jsonObjectData = new JSONObject(data);
                if (jsonObjectData.getString("status").equals("ok")) {
                    offlineData = jsonObjectData.getString("data");
                    JSONObject json = jsonObjectData.getJSONObject("data");
                    // The returned text is the screentime array nested inside the cached object's
                    // data field.
                    offlineData = json.getJSONArray("screentime").toString();
                }
            } catch (Exception e) { // the cached data can't be read, fetch it again
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + e.getLocalizedMessage());
                // isFullData is false when called after a fetch, so a cache that is still missing
                // does not start another fetch.
                if(isFullData)
                    callAPI();
            }
        } else {
            if(isFullData)
                callAPI();
        }
        cursor.close();
        return offlineData;
    }

    /**
     * Runs three jobs on one single-thread executor: show the loading dialog, run
     * GetScreenTimeTask, then on the UI thread reload the labels from the refreshed cache and hide
     * the dialog. The single thread keeps this order, and shutdown lets the queued jobs finish
     * while accepting no new ones.
     */
    void callAPI()
    {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run()
            {
                // View and dialog work is posted to the UI thread because this job runs on the
                // executor thread.
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, res.getString(R.string.loading));
                    }
                });
            }
        });
        executorService.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing false here keeps a failed fetch from starting callAPI again.
                        loadOfflineData(false);
                        MessageProgress.endLoading(thisActivity);
                    }
                });
            }
        });
        executorService.shutdown();
    }

    /**
     * Returns a job that clicks the back arrow, so it goes through the unsaved-changes check.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                frmBackArrow.performClick();
            }
        };
    }

    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * One listener class serves all four clickable views and dispatches on the view id. A new
     * instance is made for each view, but it holds no state.
     */
    class OnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.frmBackArrow:
                    // With unsaved changes, Back asks whether to save instead of leaving.
                    // Otherwise it hides the keyboard and pops this fragment.
                    if(valueChanged){
                        actionValuesChanged();
                    }
                    else {
                        Utilities.hideSoftKeyboard(thisActivity);
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                case R.id.lblSave:
                    // Save is ignored unless a value has changed since the last save or cancel.
                    if (valueChanged)
                    {
                        String strAllowance = lblAllowanceTime.getTag().toString().trim();
                        String strReward = lblRewardTime.getTag().toString().trim();
                        int int_allowanceTime = Integer.parseInt(strAllowance);
                        int int_rewardTime = Integer.parseInt(strReward);

                        // Allowance plus reward may not exceed a full day. Example: 1320 (22 h)
                        // plus 180 (3 h) is 1500, which is over 1440, so an alert shows and
                        // nothing is stored. valueChanged is cleared, so a later Back leaves
                        // without the save prompt.
                        if((int_allowanceTime + int_rewardTime) > 1440){
                            Utilities.logI("Total hours should not be greater than 24 hours - int_allowanceTime : "+int_allowanceTime+
                            "  int_rewardTime : "+int_rewardTime);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.total_hours_should_not_be_greater_than_24_hours));
                            valueChanged = false;
                            break;
                        }

                        // For a new user with no pending array, a default array of seven 1440/0
                        // entries is built and only selected_day is replaced. Otherwise the day is
                        // merged into the pending or cached array.
                        if(type.equals("imgAddUser")) {
                            if(GryphonApplication.newAllowanceTimes.length() == 0){
                                try {
                                    String New = "[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]";
                                    jsonArrayAllowanceTimes = new JSONArray(New);
                                    JSONObject jsonObjectDay = jsonArrayAllowanceTimes.getJSONObject(selected_day);
                                    // the tags already hold minutes
                                    jsonObjectDay.put("duration", int_allowanceTime);
                                    jsonObjectDay.put("extension", int_rewardTime);
                                    Utilities.logI("New format : " + jsonArrayAllowanceTimes);
                                    GryphonApplication.newAllowanceTimes = jsonArrayAllowanceTimes.toString();
                                }catch (Exception e){
                                    Utilities.logErrors(" parsing the new allowance time in save click : "+e.getLocalizedMessage());
                                }
                            } else {
                                loadOldScreenTimeDataWithNewData();
                            }
                        }
                        else {
                            loadOldScreenTimeDataWithNewData();
                        }

                        // A new user keeps the array in memory only and leaves. valueChanged is
                        // cleared first so the Back click pops instead of prompting.
                        if(type.equals("imgAddUser")) {
                            valueChanged = false;
                            frmBackArrow.performClick();
                        }
                        else {
                            // Existing users send the array through UpdateScreenTime. The loading
                            // job is queued ahead of it on the same single thread.
                            if (GryphonApplication.newAllowanceTimes.length() > 0) {
                                ExecutorService service = Executors.newSingleThreadExecutor();
                                service.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving_please_wait));
                                    }
                                });
                                service.submit(new UpdateScreenTime());
                                service.shutdown();
                            }
                        }
                    }
                    break;
                case R.id.lblAllowanceTime:
                    // Each label opens the picker at its stored minutes, and the chosen time is
                    // written back to that same label.
                    openTime24HoursPickerDialog("Allowance", Integer.parseInt(lblAllowanceTime.getTag().toString()));
                    break;
                case R.id.lbl_RewardTime:
                    openTime24HoursPickerDialog("Reward", Integer.parseInt(lblRewardTime.getTag().toString()));
                    break;
            }
        }
    }

    /**
     * Uses the singular word only for exactly 1; 0 and 24 take the plural.
     */
    String getHoursName(int value)
    {
        String strValue = "";
        if(value == 1){
            strValue =  "1"+" "+ thisActivity.getResources().getString(R.string.hour);
        } else {
            strValue =  value+" "+ thisActivity.getResources().getString(R.string.hours);
        }
        return strValue;
    }

    /**
     * Zero is written as "00". Other values appear as plain numbers; for example, 30 gives "30 "
     * followed by the minutes word.
     */
    String getMinsName(int value)
    {
        String strValue = "";
        if(value == 0){
            strValue = "00 " +thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else if(value == 15){
            strValue = "15 " +thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else if(value == 30){
            strValue = "30 " +thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else if(value == 45){
            strValue = "45 " +thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else {
            strValue = value+" "+thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        }
        return strValue;
    }

    /**
     * The picker works in whole hours plus a minute index from 0 to 3. Stored minutes are split
     * into those two. Example: 105 starts at hour 1, index 3; picking hour 2, index 2 calls the
     * setter with 2 and 30, which tags 150. Minutes off the 15-minute grid start at index 0.
     */
    public  void openTime24HoursPickerDialog(final String type, int stored_minute)
    {
        Utilities.logI("openTime24HoursPickerDialog lblRewardTime.getTag : "+stored_minute);
        // minute wheel index: each step is 15 minutes
        int int_min = 0;
        if(stored_minute%60 == 15){
            int_min = 1;
        } else if(stored_minute%60 == 30){
            int_min = 2;
        } else if(stored_minute%60 == 45){
            int_min = 3;
        }

        Time24HoursPickerPopWin pickerPopWin = new Time24HoursPickerPopWin.Builder(thisActivity, new Time24HoursPickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hour, int minute)
            {
                // Every confirm marks the values as changed, even when the same time is picked
                // again.
                enableSaveButton();
                if (type.equals("Allowance")) {
                    setAllowanceText(hour, (minute * 15)) ;
                } else {
                    setRewardText(hour, (minute * 15)) ;
                }
            }
        }).textConfirm(thisActivity.getResources().getString(R.string.done)).textCancel(thisActivity.getResources().getString(R.string.cancel)).btnTextSize(16).viewTextSize(18)
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .colorConfirm(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .initSelectedDay(2).initSelectedRepeat((stored_minute/60))
                .initSelectedMin(int_min).initSelectedType("Reward").build();
        pickerPopWin.showPopWin(thisActivity);
    }

    /**
     * Asks whether to save. Yes runs aprocSaveChanges (a Save click) and No runs bprocSaveChanges
     * (clear the flag, then Back). Exceptions from building the dialog are only printed.
     */
    void actionValuesChanged(){
        try
        {
            DialogHandler dialogHandler = new DialogHandler();
            dialogHandler.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no),
                    aprocSaveChanges(), bprocSaveChanges());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  Runnable aprocSaveChanges()
    {
        return new Runnable() {
            @Override
            public void run()
            {
                // Runs the full Save path, including the 24-hour check and, for existing users,
                // the request.
                lblSave.performClick();
            }
        };
    }

    public  Runnable bprocSaveChanges()
    {
        return new Runnable() {
            @Override
            public void run()
            {
                // The flag must be cleared first; otherwise this Back click would open the dialog
                // again.
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    // Reads the user's dayId from the cached user list into selected_day
    void UserListOfflineDataTask(){
        // Called only when no day argument parsed. If several rows match, the last row's dayId
        // wins. A dayId that is not a number is logged and skipped, and the previous value is
        // kept.
        try
        {
            Utilities.logI("Loading ScreenTimeAddNewTimeFragment offline get-user_and_device-list when the selected_day value is ZERO ");
            Cursor cursor = null;
            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?",
                        new String[]{String.valueOf(user_id)});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0)
            {
                for (int j = 0; j < cursor.getCount(); j++)
                {
                    cursor.moveToNext();
                    try {
                        String dayId = cursor.getString(cursor.getColumnIndex("dayId"));
                        selected_day = Integer.parseInt(dayId);
                    }catch (Exception e){Utilities.logErrors(" fetching dayId from users list : "+e.getLocalizedMessage());}

                }
            }
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("Loading ScreenTimeAddNewTimeFragment offline get-user_and_device-list : "+e.getLocalizedMessage());
        }
    }

    /**
     * Maps 0 to 6 onto Monday to Sunday with a trailing space. Any other value, including the 8
     * marker, returns an empty string.
     */
    public static  String getDayfromInt(int value)
    {
        String day = "";
        if(value == 6){
            day = "Sunday ";
        }
        else if(value == 0){
            day = "Monday ";
        }
        else if(value == 1){
            day = "Tuesday ";
        }
        else if(value == 2){
            day = "Wednesday ";
        }
        else if(value == 3){
            day = "Thursday ";
        }
        else if(value == 4){
            day = "Friday ";
        }
        else if(value == 5){
            day = "Saturday ";
        }
        return  day;
    }

    /**
     * Runs on a worker thread. It sends the pending array as a PUT form to the screentime URL for
     * this device, then handles the reply on the UI thread. On status ok it clears the pending
     * array, refreshes the cached screentime and user list, shows a success alert and leaves. Any
     * other status shows the server message or the offline screen. A reply without a status, or an
     * exception, shows an alert.
     */
    class UpdateScreenTime implements Runnable
    {
        String strResponse = "", status = "", message = "", data = "", api_command = "";
        @Override
        public void run() {

            try
            {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("user_id", user_id));
                // A pending array that fails to parse stops the request and only hides the loading
                // dialog.
                if(GryphonApplication.newAllowanceTimes.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(GryphonApplication.newAllowanceTimes);
                        parameters.add(new FormDataModel("screentime", ""+jsonArray.toString()));
                    }catch (Exception e){
                        Utilities.logErrors("parsing the newAllowanceTimes before calling the UpdateScreenTime API : "+e.getLocalizedMessage());
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        return;
                    }
                }
                else {
                    // An empty pending string is sent as an empty screentime value.
                    parameters.add(new FormDataModel("screentime", ""));
                }

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Connect, write and read are each limited to 30 seconds. A timeout lands in the
                // catch below, which shows the requestTimedOut alert.
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(API_SERVER_URL + api_command);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();

                JSONObject response = new JSONObject(strResponse);
                if (response.has("status")) {
                    status = response.getString("status");
                    if (response.has("message")) {
                        message = response.getString("message");
                    }
                    if (status.equals("ok")) {
                        // Clearing the pending text means the next edit starts again from the
                        // refreshed cache, not from this array.
                        GryphonApplication.newAllowanceTimes = "";
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // The follow-up runs only while the fragment is still attached,
                                // because it uses the activity and clicks Back.
                                if (isAdded())
                                {
                                    // GetScreenTimeTask runs on its own executor, alongside the
                                    // user list refresh. The success alert waits only for
                                    // UserListDbInsertTask, which shares service1 with it.
                                    ExecutorService service = Executors.newSingleThreadExecutor();
                                    service.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));
                                    service.shutdown();

                                    ExecutorService service1 = Executors.newSingleThreadExecutor();
                                    service1.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    service1.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String message = thisActivity.getResources().getString(R.string.screentime_updated_successfully);
                                                    // SingleDay edits get a message saying the change
                                                    // applies to today only.
                                                    if(ViewType.equals("SingleDay")) message = thisActivity.getResources().getString(R.string.screentime_temporarily_updated_for_today);
                                                    Utilities.showAlert(thisActivity, message );
                                                    MessageProgress.endLoading(thisActivity);
                                                    // Cleared before the click so Back pops instead of
                                                    // prompting.
                                                    valueChanged = false;
                                                    frmBackArrow.performClick();
                                                }
                                            });
                                        }
                                    });
                                    service1.shutdown();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                // The message "device not reachable" switches to the host's
                                // offline screen. Other messages go through
                                // checkForTokenInvalidMsg before the alert.
                                if(message.equals("device not reachable")) {
                                    ((HomeActivity)thisActivity).displayOfflineFragment(thisActivity);
                                }
                                else {
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.failed_please_try_again));
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The error alert is shown only while the fragment is still attached.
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

    /**
     * Spinner listener that uses the selected position as whole hours for the allowance text and
     * stores the position itself as the tag; for example, position 3 shows 3 hours and tags 3.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
        {
            try {
                Spinner spinner = (Spinner) adapter;
                Utilities.logE("Spinner clicked Allowance  " + position);
                lblAllowanceTime.setText(getHoursName(position));
                lblAllowanceTime.setTag(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            try {
                Spinner spinner = (Spinner) parent;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the allowance spinner listener, applied to the reward label: the position gives the
     * hours text and becomes the tag.
     */
    class OnItemSelectedListenerReward implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
        {
            try {
                Spinner spinner = (Spinner) adapter;
                Utilities.logE("Spinner clicked  Reward  " + position);
                lblRewardTime.setText(getHoursName(position));
                lblRewardTime.setTag(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            try {
                Spinner spinner = (Spinner) parent;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
