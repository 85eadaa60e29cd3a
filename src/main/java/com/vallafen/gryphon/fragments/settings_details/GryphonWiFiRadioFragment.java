/*
 * Shows and edits a device's night-time WiFi radio schedule and its low-power mode, using a server
 * endpoint and a local offline cache table. When the view is created, the switch starts off with
 * default hours. LongOperation then fills the screen from the cached response in tbl_OfflineCache,
 * or from a background GET if nothing is cached. Toggling a switch or picking a time sets
 * valueChanged and updates the str_* fields or the time labels; Save builds
 * night_time_wifi_radio_settings, sends it with a PUT, rewrites the cache and starts a refresh.
 * The init_* fields hold the last loaded state and are compared with the current values to decide
 * whether anything needs saving. A broadcast with type WiFiRadio starts a fresh fetch while the
 * screen is resumed.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.GetWifiSetttingsTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.TextViewCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.TimeWheel.TimePickerWithoutDaysPopWin;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * The fragment's fields are shared between the UI thread and the single-thread executors started
 * for network calls. Those executors write widgets only through runOnUiThread, but they set
 * valueChanged and the static time fields directly.
 */
public class GryphonWiFiRadioFragment extends Fragment {

    /**
     * Inflated only once and then reused when the view is recreated; onCreateView inflates only
     * while this is still null.
     */
    View v;
    Activity thisActivity;
    Resources res;
    Unbinder unbinder;
    /**
     * Taken from the hosting HomeActivity. Every tbl_OfflineCache read and write on this screen
     * goes through it.
     */
    DatabaseConnection dbConnect;

    /**
     * Set by any switch tap or time pick. It gates the Save action and the save prompt shown on
     * back. It is cleared after a successful PUT, when the user declines to save, or when the
     * server returns custom error code 106.
     */
    boolean valueChanged = false ;

    /**
     * Values last loaded from the server or the cache. They are compared with the str_* fields and
     * the time labels to detect unsaved edits.
     */
    boolean init_enable_wifi_radio  = false ;
    boolean init_wifi_low_power_mode = false;

    /**
     * Current on-screen switch states, kept in step with the switch images and tags by
     * switchOnWiFiRadioStatus and switchOnWiFiLowPowerStatus. SetWiFiRadioTimeTask reads them when
     * building the request.
     */
    boolean str_enable_wifi_radio  = false ;
    boolean str_wifi_low_power_mode = false;


    /**
     * Label text as it was after loading, stored untrimmed. It is compared with the trimmed,
     * upper-cased label text. While it is still empty (before any load), it never matches a label,
     * so any pending edit counts as a difference.
     */
    String init_start_time    = "" ;
    String init_end_time      = "" ;

    /**
     * Static, so the value is shared by every instance of this fragment. It holds the schedule
     * times parsed from a response, or the defaults, until a UI runnable copies them into the
     * labels.
     */
    static String start_time = "0", end_time="0";

    /**
     * Payload for the PUT. saveWiFiRadiosettings rebuilds it on the UI thread, and
     * SetWiFiRadioTimeTask later reads it on its worker thread.
     */
    JSONObject night_time_wifi_radio_settings = new JSONObject();

    @BindView(R.id.frmBackArrow)                   FrameLayout frmBackArrow            ;
    @BindView(R.id.lblClockEndTimeName)            TextView    lblEndTimeName          ;
    @BindView(R.id.lblClockEndTime)                TextViewCustom lblEndTime               ;
    @BindView(R.id.lblClockStartTimeName)          TextView    lblStartTimeName        ;
    @BindView(R.id.lblClockStartTime)              TextViewCustom lblStartTime             ;
    @BindView(R.id.lblSubHeader)                   TextView    lblSubHeader            ;
    @BindView(R.id.lblClockTimeHeader)             TextView    lblClockTimeHeader      ;
    @BindView(R.id.lblHeader)                      TextView    lblHeader         ;
    @BindView(R.id.lblSave)                        TextView    lblSave           ;
    @BindView(R.id.lblLEDLoading)                  TextView    lblLEDLoading     ;
    @BindView(R.id.view_led_clock)                 View        view_led_clock    ;
    /**
     * Bound to the layout id named for the LED screen. The click switch in OnClick dispatches on
     * that same id for the WiFi radio toggle.
     */
    @BindView(R.id.imgEnableGryphonLEDSwitch)      ImageView   imgEnableGryphonWiFiRadioSwitch ;
    @BindView(R.id.imgEnableWiFiLowPowerSwitch)    ImageView   imgEnableWiFiLowPowerSwitch ;
    @BindView(R.id.rytLEDDetails)                  RelativeLayout rytLEDDetails   ;
    @BindView(R.id.rytEnableWiFiLowPower)          RelativeLayout rytEnableWiFiLowPower   ;

    /**
     * Created in onResume and unregistered in onPause, so refresh broadcasts arrive only while the
     * screen is resumed.
     */
    GryphonWiFiRadioReceiver  gryphonWiFiRadioReceiver  ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The cast assumes the host is HomeActivity; any other host would throw a
        // ClassCastException at this point.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // The previously inflated view is kept across back-stack returns. ButterKnife.bind still
        // runs on every call so the view fields are reassigned and a new unbinder is obtained.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_gryphon_led, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // Status and navigation bar colours are applied only on API 23 and above; older devices
        // keep the activity's colours.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // init attaches listeners to the bound views, so it must run after ButterKnife.bind above.
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);

        // A new receiver is made on each resume for the WiFiSettings action, paired with the
        // unregister in onPause.
        gryphonWiFiRadioReceiver  = new GryphonWiFiRadioReceiver();
        thisActivity.registerReceiver(gryphonWiFiRadioReceiver, new IntentFilter("WiFiSettings"));

    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered. Any such exception is
        // swallowed, so pausing always completes.
        try{
            if(gryphonWiFiRadioReceiver != null)
                thisActivity.unregisterReceiver(gryphonWiFiRadioReceiver);
        }catch(Exception e){}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wires listeners, texts and the default schedule, then starts loading. The hardware back key
     * is routed through the back arrow, so it gets the same unsaved-changes check as tapping the
     * arrow.
     */
    void init(View vv) {

        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableGryphonWiFiRadioSwitch.setOnClickListener(new OnClick());
        // The root view must be focusable in touch mode and focused, or the key listener below
        // receives no back presses.
        vv.setFocusableInTouchMode(true);
        vv.requestFocus();
        vv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so the matching ACTION_UP does not cause a second
                // back click. Returning true consumes the key so the activity does not also handle
                // it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        lblHeader.setText(thisActivity.getResources().getString(R.string.wifi_radio));
        lblSubHeader.setText(thisActivity.getResources().getString(R.string.turn_off_WiFi_radio));
        lblClockTimeHeader.setText(thisActivity.getResources().getString(R.string.wifi_off_hours));
        lblStartTimeName.setText(thisActivity.getResources().getString(R.string.Start_time_small));
        lblEndTimeName.setText(thisActivity.getResources().getString(R.string.End_time_small));

        // The WiFi radio schedule shows as off with default hours until the server reports its current state
        start_time   = "10:00 PM";
        lblStartTime.setText(start_time);

        end_time     = "06:00 AM";
        lblEndTime .setText(end_time);

        // Starting as not selected sets the tag the click handler reads and hides the clock
        // section until data says otherwise.
        switchOnWiFiRadioStatus(false);
        Typeface font = Utilities.getTypeFace(thisActivity, "fonts/akrobat_regular.otf");
        lblClockTimeHeader.setPadding(0,0,0,0);
        lblClockTimeHeader.setTypeface(font);

        lblSave.setOnClickListener(new OnClick());
        lblStartTime.setOnClickListener(new OnClick());
        lblEndTime.setOnClickListener(new OnClick());

        // Runs after the default labels are set, so cached or fetched values replace them when
        // they arrive.
        LongOperation();


        // The low-power row is always visible on this screen; its listener is attached here, after
        // loading has started.
        rytEnableWiFiLowPower.setVisibility(View.VISIBLE);
        imgEnableWiFiLowPowerSwitch.setOnClickListener(new OnClick());
    }

    /**
     * Only recolours the Save label. Whether a save is attempted depends on valueChanged, not on
     * this colour.
     */
    void enableSaveButton(){

        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));

    }
    /**
     * Runs on back when valueChanged is set. If both switch states and both trimmed, upper-cased
     * time labels still equal the loaded values, the screen closes without asking. Otherwise a
     * yes/no dialog either triggers Save or discards the edits and closes. Example: the loaded
     * start is 10:00 PM, the user picks 11:00 PM and then 10:00 PM again, so no dialog appears.
     * Any exception is printed and the screen stays.
     */
    void actionValuesChanged() {
        try {
            if (init_wifi_low_power_mode == str_wifi_low_power_mode && init_enable_wifi_radio == str_enable_wifi_radio && init_start_time.equals(lblStartTime.getText().toString().trim().toUpperCase()) && init_end_time.equals(lblEndTime.getText().toString().trim().toUpperCase())) {
                thisActivity.getFragmentManager().popBackStack();
            }
            else {
                DialogHandler myDialog = new DialogHandler();

                myDialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(), bprocSaveChanges());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The Yes action reuses the Save click path, so every check in saveWiFiRadiosettings applies.
     * The screen closes only after a successful save, through the saved dialog's aproc.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            public void run() {
                lblSave.performClick();
            }
        };
    }
    /**
     * The No action clears valueChanged and closes the screen without saving.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            public void run() {
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }
    /**
     * Keeps the image, the tag and str_wifi_low_power_mode in step; the click handler reads the
     * tag to choose the next state.
     */
    void switchOnWiFiLowPowerStatus(boolean status) {
        if (status) {
            imgEnableWiFiLowPowerSwitch.setImageResource(R.drawable.on);
            imgEnableWiFiLowPowerSwitch.setTag("selected");
            str_wifi_low_power_mode = true ;
        } else {
            imgEnableWiFiLowPowerSwitch.setImageResource(R.drawable.off);
            imgEnableWiFiLowPowerSwitch.setTag("not_selected");
            str_wifi_low_power_mode = false  ;
        }
    }
    /**
     * Like the low-power switch, but it also shows or hides the off-hours clock section, so the
     * times are visible only while the schedule is enabled.
     */
    void switchOnWiFiRadioStatus(boolean status) {
        if (status) {
            imgEnableGryphonWiFiRadioSwitch.setImageResource(R.drawable.on);
            imgEnableGryphonWiFiRadioSwitch.setTag("selected");
            str_enable_wifi_radio = true ;
            // Show the off-hours clock details
            view_led_clock.setVisibility(View.VISIBLE);
        } else {
            imgEnableGryphonWiFiRadioSwitch.setImageResource(R.drawable.off);
            imgEnableGryphonWiFiRadioSwitch.setTag("not_selected");
            str_enable_wifi_radio = false  ;
            // Hide the off-hours clock details
            view_led_clock.setVisibility(View.GONE);
        }
    }
    /**
     * Checks run in order: connectivity first, then no difference from the loaded values, then
     * identical start and end times. Only after all three pass is the payload built and sent.
     * Example: start 10:00 PM and end 10:00 PM shows the same-times alert and nothing is sent. The
     * times are trimmed and upper-cased before both comparing and sending.
     */
    void saveWiFiRadiosettings() {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        } else if(init_wifi_low_power_mode == str_wifi_low_power_mode && init_enable_wifi_radio == str_enable_wifi_radio && init_start_time.equals(lblStartTime.getText().toString().trim().toUpperCase())
                && init_end_time.equals(lblEndTime.getText().toString().trim().toUpperCase())) {
            Utilities.showAlert(thisActivity, res.getString(R.string.no_chnages_applied));
        } else if (lblStartTime.getText().toString().trim().toUpperCase().equals(lblEndTime.getText().toString().trim().toUpperCase())) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.start_time_end_times_are_same));
        }
        else {
            try{
                // A fresh object on each attempt, so no keys carry over from an earlier save.
                night_time_wifi_radio_settings = new JSONObject();
                night_time_wifi_radio_settings.put("enabled",str_enable_wifi_radio);
                night_time_wifi_radio_settings.put("start_time",lblStartTime.getText().toString().trim().toUpperCase());
                night_time_wifi_radio_settings.put("end_time",lblEndTime.getText().toString().trim().toUpperCase());

                //Start the task to save the WiFi radio settings
                ExecutorService executorSaveChanges = Executors.newSingleThreadExecutor();
                // On this single-thread executor, the loading runnable runs before the PUT task,
                // so progress appears first. shutdown lets both queued tasks finish but accepts no
                // new ones.
                executorSaveChanges.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity,thisActivity.getResources().getString(R.string.saving_changes));
                            }
                        });
                    }
                });

                // When it runs, the task reads night_time_wifi_radio_settings and
                // str_wifi_low_power_mode from the fragment.
                executorSaveChanges.submit(new SetWiFiRadioTimeTask(""));
                executorSaveChanges.shutdown();
            }
            catch (Exception e){}
        }
    }

    /**
     * Fills the screen from tbl_OfflineCache, keyed by the full API URL including the device id. A
     * cached body is processed immediately on the calling thread. Otherwise the loading label
     * replaces the details and GetWiFiRadioTask fetches in the background. A database error is
     * printed and handled as a cache miss.
     */
    void LongOperation() {

        String str_api_response = "";
        try {
            // This string is both the request address and the cache key. It must match the URL
            // built in GetWiFiRadioTask, SetWiFiRadioTimeTask and
            // SaveWiFiRadioDetailsWithOfflineTask, or the cache would be written and read under
            // different keys.
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.wifi_radio_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            // Only the query runs inside the transaction marked successful; the cursor is read
            // after the transaction has ended.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            // Only the first matching row is used; its data column holds the raw response body.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                str_api_response = cursor.getString(cursor.getColumnIndex("data"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string covers both a missing row and a failed query, and both lead to a network
        // fetch.
        if (str_api_response.length() > 0) {
            processGryphonWiFiRadioJson(str_api_response,true);
        } else {
            // Add the Progress bar to the UI thread
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblLEDLoading.setVisibility(View.VISIBLE);
                    rytLEDDetails.setVisibility(View.GONE);
                }
            });

            //Start the task to get the WiFi radio details
            ExecutorService executorLEDDetails = Executors.newSingleThreadExecutor();
            GetWiFiRadioTask getWiFiRadioTask = new GetWiFiRadioTask() ;
            executorLEDDetails.submit(getWiFiRadioTask);
            executorLEDDetails.shutdown();

        }
    }

    /**
     * Handles a body with status ok in any letter case; any other status leaves the screen
     * unchanged. A missing enabled counts as false, a missing start or end time keeps the previous
     * static value, and a missing power_save_mode counts as full. Widget updates go through
     * runOnUiThread because the background tasks also call this method.
     */
    void processGryphonWiFiRadioJson(String strResponse , boolean isCache) {
        try {
            JSONObject jsonData = new JSONObject(strResponse);
            String init_status = "";
            if (jsonData.has("status")) {
                init_status = jsonData.getString("status");
            }
            if (init_status.equalsIgnoreCase("ok")) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblLEDLoading.setVisibility(View.GONE);
                        rytLEDDetails.setVisibility(View.VISIBLE);
                    }
                });

                // A missing data or settings object throws and is caught below; by then the
                // loading label has already been hidden.
                JSONObject jsonDataDetails = jsonData.getJSONObject("data");
                JSONObject night_time_wifi_settings = jsonDataDetails.getJSONObject("night_time_wifi_radio_settings");

                boolean enabled = false ;
                if(night_time_wifi_settings.has("enabled")){
                    enabled = night_time_wifi_settings.getBoolean("enabled");
                }
                if(night_time_wifi_settings.has("start_time")){
                    start_time = night_time_wifi_settings.getString("start_time");
                }
                if(night_time_wifi_settings.has("end_time")){
                    end_time = night_time_wifi_settings.getString("end_time");
                }
                // If not enabled and start/end time shows to be 12AM we will set the time to default values
                if(!enabled && start_time.equals("12:00 AM") && end_time.equals("12:00 AM") ){
                    // Example: enabled false with 12:00 AM to 12:00 AM displays 10:00 PM to 06:00
                    // AM. With enabled true, the same times are kept as they are.
                    start_time   = "10:00 PM";
                    end_time     = "06:00 AM";
                }

                // A power_save_mode value other than full or half leaves the low-power switch and
                // init_wifi_low_power_mode unchanged.
                String power_save_mode = "full";
                try {
                    power_save_mode = jsonDataDetails.getString("power_save_mode");
                }
                catch (Exception ex){}
                final String finalPowerSaveMode = power_save_mode;
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalPowerSaveMode.equals("full")) {
                            init_wifi_low_power_mode = false;
                            switchOnWiFiLowPowerStatus(false);
                        } else if (finalPowerSaveMode.equals("half")) {
                            init_wifi_low_power_mode = true;
                            switchOnWiFiLowPowerStatus(true);
                        }
                    }
                });

                // Labels and the radio switch are updated only while the fragment is attached.
                // Inside the runnable, init_enable_wifi_radio is set before the switch is redrawn.
                if (isAdded()) {
                    final boolean finalEnabled = enabled;
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            lblStartTime.setText(start_time);
                            lblEndTime.setText(end_time);
                            init_enable_wifi_radio = finalEnabled ;

                            if (finalEnabled) {
                                switchOnWiFiRadioStatus(true);
                            } else {
                                switchOnWiFiRadioStatus(false);
                            }
                            // The same OnClick type set in init is attached again after each load.
                            imgEnableGryphonWiFiRadioSwitch.setOnClickListener(new OnClick());
                            // Read back from the labels rather than taken from start_time, so the
                            // stored loaded state is exactly the displayed text.
                            init_start_time = lblStartTime.getText().toString();
                            init_end_time   = lblEndTime.getText().toString();
                        }
                    });

                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * After a successful PUT, updates the cached GET response so a later LongOperation shows the
     * saved state without a network call. It acts only when a cached row exists with status ok and
     * a data object. It writes enabled and the trimmed time labels into the cached settings (these
     * times are not upper-cased), copies power_save_mode from the PUT response's data if present,
     * and replaces the row. With no cached row, nothing is written.
     */
    void SaveWiFiRadioDetailsWithOfflineTask(String api_response_LED ){

        String str_api_response = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.wifi_radio_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

        // Unlike LongOperation, a failure in this query is not caught here. It propagates to
        // SetWiFiRadioTimeTask, whose catch ends progress and shows the timed-out alert.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            str_api_response = cursor.getString(cursor.getColumnIndex("data"));

            try {
                JSONObject jsonData = new JSONObject(str_api_response);
                String init_status = "";
                if (jsonData.has("status")) {
                    init_status = jsonData.getString("status");
                }
                if (init_status.equalsIgnoreCase("ok") && jsonData.has("data")) {
                    JSONObject jsonDataDetails = jsonData.getJSONObject("data");

                    try{
                        JSONObject night_time_wifi_radio_settings = jsonDataDetails.getJSONObject("night_time_wifi_radio_settings");
                        night_time_wifi_radio_settings.put("enabled",str_enable_wifi_radio);
                        night_time_wifi_radio_settings.put("start_time",lblStartTime.getText().toString().trim());
                        night_time_wifi_radio_settings.put("end_time",lblEndTime.getText().toString().trim());
                        // If the PUT response has no data or no power_save_mode, the cached
                        // power_save_mode is kept.
                        try {
                            JSONObject jsonDataRes = new JSONObject(api_response_LED);
                            JSONObject jsonDataDetailsRes = jsonDataRes.getJSONObject("data");
                            jsonDataDetails.put("power_save_mode", jsonDataDetailsRes.getString("power_save_mode"));
                        }
                        catch (Exception e){
                        }

                        // The rebuilt object keeps only status and data, the same two keys
                        // processGryphonWiFiRadioJson reads.
                        JSONObject obj = new JSONObject();
                        obj.put("status","ok");
                        obj.put("data", jsonDataDetails);

                        ContentValues cv = new ContentValues();
                        cv.put("unique_id", api_url);
                        cv.put("data", obj.toString());
                        // Milliseconds since the epoch, stored as a string.
                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // CONFLICT_REPLACE swaps out a conflicting row instead of failing
                                // the insert.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }catch(Exception exc){ }

                }
            } catch (Exception e) {
                Utilities.logErrors("WiFiRadio Screen SaveWiFiRadioDetailsWithOfflineTask : "+e.getLocalizedMessage());
            }
        }
        cursor.close();
    }

    /**
     * Background GET for the current settings. The body is applied through
     * processGryphonWiFiRadioJson before the status is checked, and the raw body is cached only
     * when status is exactly ok. On other statuses it shows an alert, opens the offline screen for
     * the message device not reachable, or closes the screen for custom error code 106. Any
     * exception, including a body that is not JSON, shows the timed-out alert if the fragment is
     * attached.
     */
    class GetWiFiRadioTask implements Runnable {

        String strResponse = "", status = "", message = "";
        String api_command = "";
        /**
         * Checked once, just before the request is sent; a request already in flight is not
         * affected.
         */
        boolean cancelTask = false;
        String mode = "";

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                api_command = thisActivity.getResources().getString(R.string.wifi_radio_api);
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> formDataModel = new ArrayList<>();
                ArrayList<FormDataModel> headerModel = new ArrayList<>();
                headerModel.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerModel.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerModel.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headerModel.add(new FormDataModel("device_type", "android"));
                headerModel.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpPostExceutor = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts all use the same value; the PUT task uses 15
                // instead.
                okHttpPostExceutor.setConnectionTimeout(20);
                okHttpPostExceutor.setWriteTimeout(20);
                okHttpPostExceutor.setReadTimeout(20);
                okHttpPostExceutor.setApiUrl(api_url);
                okHttpPostExceutor.setHeaders(headerModel);
                okHttpPostExceutor.setParameters(formDataModel);
                okHttpPostExceutor.setMediaType(MultipartBody.FORM);
                okHttpPostExceutor.setMethod("get");
                if (cancelTask) {
                    return;
                } else {
                    strResponse = okHttpPostExceutor.execute();
                    JSONObject jsonData = new JSONObject(strResponse);

                    // Runs before the status checks; processGryphonWiFiRadioJson itself ignores
                    // bodies whose status is not ok.
                    processGryphonWiFiRadioJson(strResponse,false);

                    if (jsonData.has("status")) {
                        status = jsonData.getString("status");

                        if (jsonData.has("message"))
                            message = jsonData.getString("message");
                        // This is an exact, case-sensitive match, while
                        // processGryphonWiFiRadioJson ignores case. So a body with status OK
                        // updates the screen but is not cached and falls into the error branch.
                        if (status.equals("ok")) {

                            ContentValues cv = new ContentValues();
                            cv.put("unique_id", api_url);
                            cv.put("data", strResponse);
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
                        } else {
                            // Without a custom_error_code, the message is shown as an alert after
                            // checkForTokenInvalidMsg. The message device not reachable instead
                            // opens the offline screen through HomeActivity.
                            if (!jsonData.has("custom_error_code")) {
                                if (isAdded()) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (message.equals("device not reachable")) {
                                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                            } else
                                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));

                                        }
                                    });
                                }
                            } else {
                                if (jsonData.has("custom_error_code")) {

                                    // The code arrives as a string and is parsed; a non-numeric
                                    // value throws and ends in the timed-out alert.
                                    int customErrorCode = Integer.parseInt(jsonData.getString("custom_error_code"));

                                    // Code 106 clears valueChanged before clicking back, so the
                                    // screen closes without the save prompt. Any other custom code
                                    // does nothing here.
                                    if (customErrorCode == 106) {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                valueChanged = false;
                                                frmBackArrow.performClick();
                                            }
                                        });

                                    }
                                }
                            }
                        }
                    } else {
                        // A body with no status key shows the fetch-failed alert.
                        if (isAdded()) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.static_ip_page_data_fetch_failed));
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // isAdded prevents posting an alert once the fragment is detached.
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }

    /**
     * The action for both buttons of the saved dialog. It clears valueChanged first, so the back
     * click closes the screen directly instead of offering to save.
     */
    public Runnable aproc() {
        Runnable proc_ = new Runnable() {
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
        return proc_;
    }
    /**
     * A single listener class serves every clickable view and dispatches on the view id.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // With no change the back stack is popped directly, and any exception from
                    // popping is ignored.
                    if (valueChanged) {
                        actionValuesChanged();
                    } else {
                        try {
                            thisActivity.getFragmentManager().popBackStack();
                        } catch (Exception ex) {

                        }
                    }
                    break;

                case R.id.lblSave:
                    // Save does nothing unless a switch was tapped or a time picked since the last
                    // load or save.
                    if(valueChanged) {
                        saveWiFiRadiosettings();
                    }
                    break ;


                // WiFi radio switch enable/disable
                case R.id.imgEnableGryphonLEDSwitch:
                    // Every tap counts as a change, even one that toggles back;
                    // actionValuesChanged later compares against the loaded values.
                    valueChanged = true ;
                    enableSaveButton();
                    //Get the current tag value
                    String current_state = v.getTag().toString();

                    // The tag set by switchOnWiFiRadioStatus decides the current state, and the
                    // opposite state is applied.
                    if (current_state.equals("selected"))
                        switchOnWiFiRadioStatus(false);
                    else
                        switchOnWiFiRadioStatus(true);

                    break;
                case R.id.imgEnableWiFiLowPowerSwitch:
                    valueChanged = true ;
                    enableSaveButton();
                    //Get the current tag value
                     current_state = v.getTag().toString();

                    if (current_state.equals("selected"))
                        switchOnWiFiLowPowerStatus(false);
                    else
                        switchOnWiFiLowPowerStatus(true);

                    break;

                // Both pickers pass view type 0 and open on the label's current text.
                case R.id.lblClockEndTime:
                    openTimePickerDialog("End",0);
                    break ;
                case R.id.lblClockStartTime:
                    openTimePickerDialog("Start",0);
                    break ;
            }
        }
    }

    /**
     * Opens the time wheel at the current label text. On completion, the chosen text replaces the
     * label, marks a change and colours Save. A type of Start targets the start label; any other
     * value targets the end label.
     */
    public void openTimePickerDialog(final String type ,int viewType) {
        String time = "";
        if(type.equals("Start"))
            time = lblStartTime.getText().toString();
        else
            time = lblEndTime.getText().toString();

        TimePickerWithoutDaysPopWin mTimePickerPopWin = new TimePickerWithoutDaysPopWin.Builder(thisActivity, new TimePickerWithoutDaysPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hour, int minute, int second, String selectedTypeBtn, String selectedTime, int day) {

                enableSaveButton();
                valueChanged = true ;
                if (type.equals("Start")) {
                    lblStartTime.setText(selectedTime);
                } else {
                    lblEndTime.setText(selectedTime);
                }
            }
        })
                .textConfirm(thisActivity.getResources().getString(R.string.done).toUpperCase()) //text of confirm button
                .textCancel(thisActivity.getResources().getString(R.string.cancel)) //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(18) // pick view text size
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))//color of cancel button
                .colorConfirm(thisActivity.getResources().getColor(R.color.white))//color of confirm button
                .initSelectedDay(viewType)
                .initSelectedStartDayForEndDay(0)
                .timeChose(time)// time of wheel at initialization
                .initSelectedCategory("")
                .initSelectedTimeType(type)
                .build();

        mTimePickerPopWin.showPopWin(thisActivity);
    }

    /**
     * Only an extra with type WiFiRadio triggers a refresh; other types are just logged.
     */
    class GryphonWiFiRadioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String type = "";
            try {
                // A missing extra yields null, which the null-safe equals below treats as no
                // match.
                type = intent.getStringExtra("type");
            } catch (Exception e) {
            }
            Utilities.logI("Broadcast received for GryphonWiFiRadioReceiver WiFiRadioFragment type: " + type);

            if ("WiFiRadio".equals(type)) {
                // The WiFi radio details are outdated so get them again

                ExecutorService executorLEDDetails = Executors.newSingleThreadExecutor();
                // Three tasks on one thread run in order: start progress and hide the clock, fetch
                // and apply, then end progress. The indicator therefore stays up for the whole
                // fetch.
                executorLEDDetails.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // processGryphonWiFiRadioJson shows the clock section again if the
                                // reloaded schedule is enabled.
                                view_led_clock.setVisibility(View.GONE);
                            }

                        });
                    }
                });

                executorLEDDetails.submit(new GetWiFiRadioTask());
                executorLEDDetails.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                executorLEDDetails.shutdown();
            }
        }
    }

    /**
     * Background PUT of the schedule and the power mode. On status ok it clears valueChanged and
     * rewrites the offline cache. It then runs GetWifiSetttingsTask followed by the saved dialog
     * on a new executor; the dialog's OK closes the screen through aproc. On other statuses it
     * ends progress and shows the message or the offline screen, and a missing status or any
     * exception shows an alert.
     */
    class SetWiFiRadioTimeTask implements Runnable {

        String strResponse = "", status = "", message = "";
        String api_command = "";
        boolean cancelTask = false;
        String mode = "";
        String ip = "" ;

        SetWiFiRadioTimeTask(String ip)
        {
            this.ip = ip ;
        }

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {
            try {
                api_command = thisActivity.getResources().getString(R.string.wifi_radio_api);
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<>();
                // The whole settings object is sent as a single JSON-string form field.
                parameters.add(new FormDataModel("night_time_wifi_radio_settings", night_time_wifi_radio_settings.toString()));
                // Low-power off maps to full and on maps to half, the same mapping
                // processGryphonWiFiRadioJson reads back.
                if (!str_wifi_low_power_mode)
                    parameters.add(new FormDataModel("power_save_mode", "full"));
                else
                    parameters.add(new FormDataModel("power_save_mode", "half"));

                ArrayList<FormDataModel> headerModel = new ArrayList<>();
                headerModel.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerModel.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headerModel.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));


                OkHttpHelper okHttpPostExceutor = new OkHttpHelper(thisActivity);
                okHttpPostExceutor.setConnectionTimeout(15);
                okHttpPostExceutor.setWriteTimeout(15);
                okHttpPostExceutor.setReadTimeout(15);
                okHttpPostExceutor.setApiUrl(api_url);
                okHttpPostExceutor.setHeaders(headerModel);
                okHttpPostExceutor.setParameters(parameters);
                okHttpPostExceutor.setMediaType(MultipartBody.FORM);
                okHttpPostExceutor.setMethod("put");
                if (cancelTask) {
                    return;
                } else {
                    strResponse = okHttpPostExceutor.execute();
                    // valueChanged is cleared only once the response status is "ok".
                    JSONObject jsonData = new JSONObject(strResponse);

                    //Process the response JSON
                    processGryphonWiFiRadioJson(strResponse, false);

                    if (jsonData.has("status")) {
                        status = jsonData.getString("status");
                        if (jsonData.has("message"))
                            message = jsonData.getString("message");

                        if (status.equals("ok")) {
                            valueChanged = false;
                            // The cache is rewritten before the refresh task is queued, so the
                            // stored body already reflects the saved values.
                            SaveWiFiRadioDetailsWithOfflineTask(strResponse);

                            // The saved dialog is queued after GetWifiSetttingsTask on the same
                            // thread, so it appears, and progress ends, only after that task
                            // returns.
                            ExecutorService executorSaveWiFiChanges = Executors.newSingleThreadExecutor();
                            executorSaveWiFiChanges.submit(new GetWifiSetttingsTask(thisActivity, dbConnect));
                            executorSaveWiFiChanges.submit(new Runnable() {
                                @Override
                                public void run() {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogHandler myDialog = new DialogHandler();
                                            myDialog.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wifi_radio_control_saved), thisActivity.getResources().getString(R.string.ok), "", aproc(), aproc());
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    });
                                }
                            });
                            executorSaveWiFiChanges.shutdown();
                        } else if (isAdded()) {
                            MessageProgress.endLoading(thisActivity);
                            if (!jsonData.has("custom_error_code")) {
                                if (isAdded()) {
                                    final String finalMessage = message;
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalMessage.equals("device not reachable")) {
                                                // Sets the DashBoardApi preference to true before
                                                // switching to the offline screen.
                                                ApplicationPreferences.setDashBoardApi(thisActivity, true);
                                                ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                            } else {
                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // A body with no status key shows the status-not-found alert and ends
                        // progress.
                        if (isAdded())
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.status_not_found));
                                    MessageProgress.endLoading(thisActivity);
                                }
                            });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Timeouts, bodies that are not JSON and other errors all end progress and show
                // the timed-out alert while attached.
                if (isAdded())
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
