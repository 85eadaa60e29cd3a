/*
 * Shows and edits a device's night-time LED off-hours: whether the LED turns off at night, the
 * start and end of that window, and, when the cached feature list enables it, a custom mode. On
 * view creation, init reads the feature flag from the offline cache and sets default times.
 * LongOperation then fills the screen from a cached GET response, or from GetLEDTask when nothing
 * is cached; both paths go through processGryphonLEDJson, which also snapshots the loaded values
 * into the init_ fields. The switches and time pickers set valueChanged, and Save or Back runs
 * checkLEDSettings, which compares the controls with that snapshot before saveLEDsettings sends a
 * PUT through SetLEDTimeTask. A successful save rewrites the cached GET response, an "LEDSettings"
 * broadcast re-fetches from the server, and network work runs on single-thread executors that post
 * UI changes back with runOnUiThread.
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
import com.vallafen.gryphon.tasks.GetCompatibleFeaturesListTask;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GryphonLEDFragment extends Fragment {
    Unbinder unbinder;
    View rootView;
    Activity thisActivity;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblClockTimeHeader)
    TextView lblClockTimeHeader;
    @BindView(R.id.lblClockStartTimeName)
    TextView lblStartTimeName;
    @BindView(R.id.lblLEDLoading)
    TextView lblLEDLoading;
    @BindView(R.id.imgEnableGryphonLEDSwitch)
    ImageView imgEnableGryphonLEDSwitch;
    @BindView(R.id.imgEnableCustomLEDSwitch)
    ImageView imgEnableCustomLEDSwitch;
    @BindView(R.id.lblClockStartTime)
    TextViewCustom lblStartTime;
    @BindView(R.id.lblClockEndTimeName)
    TextView lblEndTimeName;
    @BindView(R.id.lblClockEndTime)
    TextViewCustom lblEndTime;
    @BindView(R.id.rytLEDDetails)
    RelativeLayout rytLEDDetails;
    @BindView(R.id.rytCustomLEDTimings)
    RelativeLayout rytCustomLEDTimings;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.view_led_clock)
    View view_led_clock;
    DatabaseConnection dbConnect;
    /**
     * Set by either switch or by a confirmed time pick. While it is false, Save does nothing and
     * Back pops at once without comparing. It is cleared when the user discards changes, after a
     * save the server accepts with status ok, and on custom error 106.
     */
    boolean valueChanged = false;
    /**
     * init_enabled is the enabled value last applied by processGryphonLEDJson, and str_enable_led
     * mirrors the LED switch and is the value that gets sent. checkLEDSettings compares the two.
     */
    boolean init_enabled = false, str_enable_led = false;
    /**
     * These are the same pair for the custom switch. In this class init_custom_enabled is set only
     * to true, in processGryphonLEDJson, when custom mode is on and the loaded start and end times
     * are equal.
     */
    boolean init_custom_enabled = false, str_custom_enabled = false;
    /**
     * Static, so every instance of this fragment shares them. They hold the times last set by init
     * or read from a response, and switchOnCustomLEDStatus tests them for equality.
     */
    static String start_time = "0", end_time = "0";
    /**
     * Times as loaded, which checkLEDSettings compares with the labels after trimming and
     * upper-casing. For example, a loaded "10:00 PM" against a label reading "10:00 pm" counts as
     * unchanged.
     */
    String init_startTime = "", init_endTime = "";
    /**
     * Body of the last PUT, rebuilt by saveLEDsettings. SetLEDTimeTask sends it, and
     * SaveLEDDetailsWithOfflineTask reads its times to decide what to write to the cache.
     */
    JSONObject night_time_led_settings = new JSONObject();
    Resources res;
    /**
     * Set to true only when the cached feature list enables led_custom_and_24hrs_timings. It
     * decides whether the custom switch row is shown and whether equal start and end times are
     * read as custom mode.
     */
    boolean custom_led_settings = false;
    /**
     * A fresh instance of each receiver is created and registered in every onResume and
     * unregistered in onPause.
     */
    GryphonLEDReceiver gryphonLEDReceiver;
    GryphonLEDUpdateReceiver gryphonLEDUpdateReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // Requires the host activity to be HomeActivity, whose database connection serves every
        // cache read and write in this fragment.
        dbConnect = ((HomeActivity)thisActivity).dbConnect;
        res = thisActivity.getResources();
        // Inflates only once per fragment instance. When the fragment comes back from the back
        // stack, the same view is reused and rebound, and init runs again, which resets the
        // defaults and reloads.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gryphon_led, container,
                    false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // Change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Now change your status bar to any color.
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(
                    thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(
                    thisActivity, R.color.black_trans1));
        }
        // Must follow the ButterKnife bind above, because init uses the bound fields straight
        // away.
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)thisActivity).frmBottomBar.setVisibility(View.GONE);
        gryphonLEDReceiver = new GryphonLEDReceiver();
        gryphonLEDUpdateReceiver = new GryphonLEDUpdateReceiver();
        // Listens for the "GryphonLEDFragment.Received" and "LEDSettings" actions, but only while
        // the fragment is resumed.
        thisActivity.registerReceiver(gryphonLEDReceiver,
                new IntentFilter("GryphonLEDFragment.Received"));
        thisActivity.registerReceiver(gryphonLEDUpdateReceiver,
                new IntentFilter("LEDSettings"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws for a receiver that isn't registered. Exceptions here are
        // swallowed so that a failed unregister doesn't interrupt onPause.
        try{
            if(gryphonLEDReceiver != null) {
                thisActivity.unregisterReceiver(gryphonLEDReceiver);
            }
            if(gryphonLEDUpdateReceiver != null) {
                thisActivity.unregisterReceiver(gryphonLEDUpdateReceiver);
            }
        }catch (Exception ex){}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View rootView) {
        frmBackArrow.setOnClickListener(new OnClick());
        imgEnableGryphonLEDSwitch.setOnClickListener(new OnClick());
        imgEnableCustomLEDSwitch.setOnClickListener(new OnClick());
        // Must run before the visibility check on the next line because it sets
        // custom_led_settings from the cache. When nothing is cached it only starts a background
        // fetch and returns, so the flag stays false for this pass.
        checkFeaturesList();
        if (custom_led_settings) rytCustomLEDTimings.setVisibility(View.VISIBLE);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Routes hardware Back, on key down only, to the same handler as the on-screen arrow, so
        // pending changes prompt either way. Returning true consumes the key.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
        lblClockTimeHeader.setText(thisActivity.getResources().getString(R.string.led_off_hours));
        lblStartTimeName.setText(thisActivity.getResources().getString(R.string.Start_time_small));
        lblEndTimeName.setText(thisActivity.getResources().getString(R.string.End_time_small));
        // The default window of 10:00 PM to 06:00 AM is shown until loaded values arrive.
        // processGryphonLEDJson keeps these values if a response lacks a time key.
        start_time = "10:00 PM";
        lblStartTime.setText(start_time);
        end_time = "06:00 AM";
        lblEndTime.setText(end_time);
        // switchOnLEDStatus(false) hides the clock row, and switchOnCustomLEDStatus(false) below
        // shows it again and sets the custom switch's tag to "not_selected". That tag must exist
        // before LongOperation runs, because switchOnLEDStatus(true) reads it with
        // getTag().toString().
        switchOnLEDStatus(false);
        lblSave.setOnClickListener(new OnClick());
        lblStartTime.setOnClickListener(new OnClick());
        lblEndTime.setOnClickListener(new OnClick());
        switchOnCustomLEDStatus(false);
        // Runs last, after listeners and defaults are in place, because a cached response is
        // applied synchronously on the UI thread from here.
        LongOperation();
    }

    void enableSaveButton() {
        // Only recolours the label. lblSave's click handler checks valueChanged, not this colour.
        lblSave.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
    }

    /**
     * Shown when leaving with pending changes. Yes saves through aprocSaveChanges, and No discards
     * through bprocSaveChanges.
     */
    void actionValuesChanged() {
        try {
            Runnable aproc = aprocSaveChanges();
            Runnable bproc = bprocSaveChanges();
            new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes),
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no), aproc, bproc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Yes choice does not navigate by itself. After a successful save, the confirmation
     * dialog's aproc closes the screen.
     */
    public Runnable aprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                saveLEDsettings();
            }
        };
    }

    /**
     * The No choice clears valueChanged before popBackStack, for the same reason as in aproc.
     */
    public Runnable bprocSaveChanges() {
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Sets the image, tag and str_enable_led together, and OnClick reads the tag to decide the
     * next toggle. When enabling in custom mode, the custom switch's current tag is re-applied so
     * the clock row follows that switch; without custom mode the clock row is simply shown.
     */
    void switchOnLEDStatus(boolean enabled) {
        if (enabled) {
            imgEnableGryphonLEDSwitch.setImageResource(R.drawable.on);
            imgEnableGryphonLEDSwitch.setTag("selected");
            str_enable_led = true;
            if (custom_led_settings) {
                rytCustomLEDTimings.setVisibility(View.VISIBLE);
                if (imgEnableCustomLEDSwitch.getTag().toString().equals("selected"))
                    switchOnCustomLEDStatus(true);
                else switchOnCustomLEDStatus(false);
            } else view_led_clock.setVisibility(View.VISIBLE);
        } else {
            imgEnableGryphonLEDSwitch.setImageResource(R.drawable.off);
            imgEnableGryphonLEDSwitch.setTag("not_selected");
            str_enable_led = false;
            if (custom_led_settings) {
                rytCustomLEDTimings.setVisibility(View.GONE);
                view_led_clock.setVisibility(View.GONE);
            } else view_led_clock.setVisibility(View.GONE);
        }
    }

    /**
     * Custom on hides the clock row because times aren't edited in that mode. Custom off shows the
     * row and, if the static start_time equals end_time, puts the labels back to 10:00 PM and
     * 06:00 AM so an equal pair isn't shown as a window.
     */
    void switchOnCustomLEDStatus(boolean enabled) {
        if (enabled) {
            imgEnableCustomLEDSwitch.setImageResource(R.drawable.on);
            imgEnableCustomLEDSwitch.setTag("selected");
            str_custom_enabled = true;
            view_led_clock.setVisibility(View.GONE);
        } else {
            imgEnableCustomLEDSwitch.setImageResource(R.drawable.off);
            imgEnableCustomLEDSwitch.setTag("not_selected");
            str_custom_enabled = false;
            view_led_clock.setVisibility(View.VISIBLE);
            if (start_time.equals(end_time)) {
                lblStartTime.setText("10:00 PM");
                lblEndTime.setText("06:00 AM");
            }
        }
    }

    /**
     * Decides whether anything differs from the loaded snapshot before saving. With no connection
     * it only shows an alert, even on Back, so the screen stays open.
     */
    void checkLEDSettings(boolean goBack) {
        if (!Utilities.haveInternet(thisActivity)) {
            Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
            return;
        }
        // If the LED was off and is still off, the times and the custom switch aren't compared.
        // For example, if the loaded setting is disabled and the user changes only the start time,
        // the state counts as unchanged.
        if (!init_enabled && init_enabled == str_enable_led) {
            if (goBack) {
                thisActivity.getFragmentManager().popBackStack();
            } else
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
            return;
        }
        // Without custom mode, "unchanged" means still enabled with the same trimmed, upper-cased
        // times. Custom mode adds the custom switch to that test.
        if (!custom_led_settings) {
            if (init_enabled && init_enabled == str_enable_led
                    && init_startTime.equals(lblStartTime.getText().toString().trim().toUpperCase()) &&
                    init_endTime.equals(lblEndTime.getText().toString().trim().toUpperCase())) {
                if (goBack) {
                    thisActivity.getFragmentManager().popBackStack();
                } else
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
        } else {
            if (init_enabled && init_enabled == str_enable_led && init_custom_enabled == str_custom_enabled
                    && init_startTime.equals(lblStartTime.getText().toString().trim().toUpperCase()) &&
                    init_endTime.equals(lblEndTime.getText().toString().trim().toUpperCase())) {
                if (goBack) {
                    thisActivity.getFragmentManager().popBackStack();
                } else
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.no_chnages_applied));
                return;
            }
        }
        // Back asks for confirmation first, while Save saves directly.
        if (goBack) {
            actionValuesChanged();
        } else saveLEDsettings();
    }

    /**
     * Rejects an equal start and end only while the clock row is visible, which is when the times
     * can be edited. In custom mode the row is hidden and the equal pair is sent on purpose.
     */
    void saveLEDsettings() {
        if (view_led_clock.getVisibility() == View.VISIBLE
                && lblStartTime.getText().toString().trim().toUpperCase().equals(lblEndTime.getText().toString().trim().toUpperCase())) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.start_time_end_times_are_same));
            return;
        }
        try {
            night_time_led_settings = new JSONObject();
            night_time_led_settings.put("enabled", str_enable_led);
            // Custom mode is sent as the equal pair "11:00 PM" to "11:00 PM", which
            // processGryphonLEDJson reads back as custom mode when the feature is on. It needs
            // both the selected tag and a visible custom row; a selected tag with the row hidden
            // sends the label times instead.
            if (imgEnableCustomLEDSwitch.getTag().toString().equals("selected")
                    && rytCustomLEDTimings.getVisibility() == View.VISIBLE) {
                night_time_led_settings.put("start_time", "11:00 PM");
                night_time_led_settings.put("end_time", "11:00 PM");
            } else {
                night_time_led_settings.put("start_time", lblStartTime.getText().toString().trim().toUpperCase());
                night_time_led_settings.put("end_time", lblEndTime.getText().toString().trim().toUpperCase());
            }
            // A single-thread executor runs its tasks in submission order, so the loading
            // indicator is posted before the request starts. shutdown refuses new tasks but lets
            // the two queued ones finish.
            ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
            threadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving_changes));
                        }
                    });
                }
            });
            threadPoolExecutor.submit(new SetLEDTimeTask(""));
            threadPoolExecutor.shutdown();
        } catch (Exception e) {
        }
    }

    //region Task that saves the LED settings to the server:
    class SetLEDTimeTask implements Runnable {
        /**
         * Sends night_time_led_settings, read from the fragment when the task runs, as a PUT to
         * the LED endpoint for the stored device ID. It then reports the outcome on the UI thread.
         */
        String strResponse = "", status = "", message = "", api_command = "", mode = "", ip = "";
        /**
         * Checked once, after the request is configured and before it is sent. Once execute has
         * started, setting it has no effect.
         */
        boolean cancelTask = false;

        SetLEDTimeTask(String ip) {
            this.ip = ip;
        }

        private void setCancel(boolean isCancel) {
            this.cancelTask = isCancel;
        }

        @Override
        public void run() {
            try {
                String baseURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.led_api);
                // The URL is API_SERVER_URL + led_api + "/" + device ID. The same string is the
                // cache key in LongOperation, GetLEDTask and SaveLEDDetailsWithOfflineTask, so all
                // four must be built alike.
                String url = baseURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                // The whole JSON object goes as a single form field.
                parameters.add(new FormDataModel("night_time_led_settings", night_time_led_settings));
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // Uses 15-second connect, write and read timeouts, shorter than the 20 seconds
                // used by the GET.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                if (cancelTask) {
                    return;
                }
                // execute blocks this worker thread. A failure, or a body that isn't JSON, throws
                // into the catch below.
                strResponse = okHttpHelper.execute();
                // valueChanged is cleared only once the response status is "ok".
                JSONObject jsonObject = new JSONObject(strResponse);
                // If the response has status ok and data.night_time_led_settings, this re-applies
                // it to the screen and, while the fragment is added, resets the init_ snapshot.
                // Otherwise its own catch absorbs the parse failure.
                processGryphonLEDJson(strResponse, false);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // Requires an exact lower-case "ok" here, while processGryphonLEDJson accepts
                    // any case.
                    if (status.equals("ok")) {
                        valueChanged = false;
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows an OK-only dialog whose callbacks are both aproc. Because
                                // valueChanged is already false, closing it pops the screen
                                // without prompting again.
                                new DialogHandler().Confirm(thisActivity, "",
                                        thisActivity.getResources().getString(R.string.gryphon_led_settings_saved),
                                        thisActivity.getResources().getString(R.string.ok), "",
                                        aproc(), aproc());
                                // This rewrites the cached GET response with the values just
                                // saved, so the next LongOperation shows them without a network
                                // call. Times are stored trimmed but not upper-cased, unlike the
                                // PUT body, except custom mode's equal times, stored as sent.
                                SaveLEDDetailsWithOfflineTask(strResponse);
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                    } else if (isAdded()) {
                        // On a non-ok status, ends the loading indicator and shows the server
                        // message after passing it through checkForTokenInvalidMsg. This is
                        // skipped once the fragment is no longer added.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else if (isAdded()) {
                    // A body without a status key gets the status_not_found alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity,
                                    thisActivity.getResources().getString(R.string.status_not_found));
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether a timeout or malformed JSON, is reported as a timed-out
                // request.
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
    //endregion

    void LongOperation() {
        // Loads the screen from the cache first and uses the network only when the cache has no
        // row. Called from init on the UI thread, so the runOnUiThread calls inside it execute
        // immediately.
        String response = "";
        try {
            String url = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.led_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
            // The query runs inside a transaction, and the cursor is read after the transaction
            // has ended.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery(
                        "select * from tbl_OfflineCache where unique_id = ?", new String[]{url});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // Only the first matching row is read. An empty response, whether from no row or a
            // failed query, falls through to the network fetch.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                response = cursor.getString(cursor.getColumnIndex("data"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cached row means no network call on this pass. The row is refreshed only by GetLEDTask
        // and by SaveLEDDetailsWithOfflineTask.
        if (response.length() > 0) {
            processGryphonLEDJson(response, true);
        } else {
            // The loading label replaces the details until processGryphonLEDJson swaps them back
            // on an ok response.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblLEDLoading.setVisibility(View.VISIBLE);
                    rytLEDDetails.setVisibility(View.GONE);
                }
            });
            ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
            threadPoolExecutor.submit(new GetLEDTask());
            threadPoolExecutor.shutdown();
        }
    }

    // To make online API call:
    class GetLEDTask implements Runnable {
        /**
         * Fetches the settings by GET from the same URL that serves as the cache key. It applies
         * them, caches an ok body, and handles error 106, unreachable devices and other failures.
         */
        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        boolean cancelTask = false;

        private void setCancel(boolean isCancel) {
            this.cancelTask = isCancel;
        }

        @Override
        public void run() {
            try {
                String baseURL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.led_api);
                String url = baseURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                // The GET also sends app_version and device_type headers, which the PUT doesn't.
                headers.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                headers.add(new FormDataModel("device_type", "android"));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(20);
                okHttpHelper.setWriteTimeout(20);
                okHttpHelper.setReadTimeout(20);
                okHttpHelper.setApiUrl(url);
                okHttpHelper.setHeaders(headers);
                okHttpHelper.setParameters(parameters);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("get");
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();
                JSONObject jsonObject = new JSONObject(strResponse);
                // Applied before the status is checked, which is harmless because
                // processGryphonLEDJson ignores responses that aren't ok.
                processGryphonLEDJson(strResponse, false);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (status.equals("ok")) {
                        // Stores the raw ok body under the URL, with the current time in
                        // milliseconds. CONFLICT_REPLACE replaces a conflicting row, so
                        // LongOperation later reads the latest response.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("unique_id", url);
                        contentValues.put("data", strResponse);
                        contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null,
                                        contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (jsonObject.has("custom_error_code")) {
                        // The code is read as a string and parsed. A non-numeric value throws and
                        // is reported by the outer catch as a timed-out request.
                        int custom_error_code = Integer.parseInt(jsonObject.getString("custom_error_code"));
                        // Error 106 closes the screen. valueChanged is cleared first so that the
                        // back-arrow click pops straight away instead of prompting.
                        if (custom_error_code == 106) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    valueChanged = false;
                                    frmBackArrow.performClick();
                                }
                            });
                        }
                    } else if(isAdded()){
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The exact message "device not reachable" switches to the
                                // activity's offline screen. Any other message is shown as an
                                // alert.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else if (isAdded()){
                    // A body without a status key gets a generic fetch-failed alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.static_ip_page_data_fetch_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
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
     * Parses a settings response and, when its status is ok in any case, shows the details and
     * updates the static times; while the fragment is added, it also applies them to the controls
     * and the init_ snapshot. It can be called from worker threads, so every UI change goes
     * through runOnUiThread. A missing data object or a parse error is logged and leaves the
     * screen as it is.
     */
    void processGryphonLEDJson(String response, boolean cached) {
        // Declared final so that the UI runnable below can capture it.
        final boolean isEnabled;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = "";
            if (jsonObject.has("status")) status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("ok")) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblLEDLoading.setVisibility(View.GONE);
                        rytLEDDetails.setVisibility(View.VISIBLE);
                    }
                });
                JSONObject dataObject = jsonObject.getJSONObject("data")
                        .getJSONObject("night_time_led_settings");
                // A missing enabled key counts as disabled.
                if (dataObject.has("enabled"))
                    isEnabled = dataObject.getBoolean("enabled");
                else isEnabled = false;
                // Missing time keys leave the static times at their previous values, for example
                // the 10:00 PM and 06:00 AM defaults set in init.
                if (dataObject.has("start_time"))
                    start_time = dataObject.getString("start_time");
                if (dataObject.has("end_time"))
                    end_time = dataObject.getString("end_time");
                // A disabled setting with both times at "12:00 AM" is shown as the default 10:00
                // PM to 06:00 AM. An enabled 12:00 AM pair is kept as is.
                if (!isEnabled && start_time.equals("12:00 AM") &&
                        end_time.equals("12:00 AM")) {
                    start_time = "10:00 PM";
                    end_time = "06:00 AM";
                }
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The labels and the snapshot take the static times as they stand when
                            // this runnable runs, which is before the custom-mode reset further
                            // down.
                            lblStartTime.setText(start_time);
                            lblEndTime.setText(end_time);
                            init_startTime = start_time;
                            init_endTime = end_time;
                            init_enabled = isEnabled;
                            if (isEnabled) {
                                switchOnLEDStatus(true);
                            } else {
                                switchOnLEDStatus(false);
                            }
                            // Re-attaches the same click handler to the LED switch once loaded
                            // values are in place.
                            imgEnableGryphonLEDSwitch.setOnClickListener(new OnClick());
                            // Equal times with the feature on mean custom mode. For example, with
                            // enabled and both times "11:00 PM", the labels and init times become
                            // 11:00 PM. If the custom tag is still "not_selected",
                            // switchOnLEDStatus(true) resets the labels to 10:00 PM and 06:00 AM;
                            // this block then turns custom on, hides the clock and restores the
                            // static defaults.
                            if (custom_led_settings && start_time.equals(end_time)) {
                                switchOnCustomLEDStatus(true);
                                init_custom_enabled = true;
                                start_time = "10:00 PM";
                                end_time = "06:00 AM";
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Adding saved LED settings to Offline Cache:
    void SaveLEDDetailsWithOfflineTask(String strResponse) {
        // Only updates an existing cache row. If no row exists for this URL, nothing is written,
        // and the next LongOperation fetches from the network.
        String offlineStrUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                thisActivity.getResources().getString(R.string.led_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);
        String offlineDBData = null;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery(
                    "select * from tbl_OfflineCache where unique_id = ?", new String[]{offlineStrUrl});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            offlineDBData = cursor.getString(cursor.getColumnIndex("data"));
            cursor.close();
            JSONObject _jsonObject = null;
            JSONObject dataParentObject;
            JSONObject dataObjectBrightness;
            try {
                _jsonObject = new JSONObject(offlineDBData);
                String status = "";
                if (_jsonObject.has("status"))
                    status = _jsonObject.getString("status");
                // A cached row whose status isn't ok, or that has no data, is left untouched.
                if (!status.equalsIgnoreCase("ok") || !_jsonObject.has("data")) {
                    return;
                }
                dataParentObject = _jsonObject.getJSONObject("data");
            } catch (Exception e) {
                Utilities.logErrors("LED Screen SaveLEDDetailsWithOfflineTask : " + e.getLocalizedMessage());
                return;
            }
            try {
                // getJSONObject throws when the cached data has no night_time_led_settings, and
                // the empty outer catch then ends the method with nothing written.
                dataObjectBrightness = dataParentObject.getJSONObject("night_time_led_settings");
                dataObjectBrightness.put("enabled", str_enable_led);
                // An equal pair of sent times, as custom mode sends, is cached as sent so that the
                // next load sees custom mode again. Otherwise the current label text is cached.
                if (night_time_led_settings.getString("start_time").equals(night_time_led_settings.getString("end_time"))) {
                    dataObjectBrightness.put("start_time", night_time_led_settings.getString("start_time"));
                    dataObjectBrightness.put("end_time", night_time_led_settings.getString("end_time"));
                } else {
                    dataObjectBrightness.put("start_time", lblStartTime.getText().toString().trim());
                    dataObjectBrightness.put("end_time", lblEndTime.getText().toString().trim());
                }
                // Rebuilds the top-level object from status and data only, so other top-level keys
                // of the cached response, such as message, are dropped.
                _jsonObject = new JSONObject();
                _jsonObject.put("status", "ok");
                _jsonObject.put("data", dataParentObject);
                ContentValues contentValues = new ContentValues();
                contentValues.put("unique_id", offlineStrUrl);
                contentValues.put("data", _jsonObject.toString());
                // Gets a fresh insert time, and CONFLICT_REPLACE overwrites the existing row.
                contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));
                try {
                    dbConnect.getWritableDatabase().beginTransaction();
                    try {
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null,
                                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                    } finally {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        } else {
            cursor.close();
        }
    }
    //endregion

    public Runnable aproc() {
        // Clears valueChanged before clicking the back arrow, so that OnClick takes the direct
        // popBackStack branch. In the other order, Back would run checkLEDSettings and could
        // prompt again.
        return new Runnable() {
            @Override
            public void run() {
                valueChanged = false;
                frmBackArrow.performClick();
            }
        };
    }

    /**
     * A type of "Start" edits the start label, and any other value edits the end label. The
     * label's current text seeds the picker through timeChose, and currIndex goes to
     * initSelectedDay; both callers pass 0.
     */
    public void openTimePickerDialog(String type, int currIndex) {
        String time = "";
        if (type.equals("Start")) time = lblStartTime.getText().toString();
        else time = lblEndTime.getText().toString();
        TimePickerWithoutDaysPopWin timePickerPopWin = new TimePickerWithoutDaysPopWin.Builder(thisActivity,
                new TimePickerWithoutDaysPopWin.OnTimePickedListener() {
                    @Override
                    public void onTimePickCompleted(int hour, int minute, int second, String formattedTime,
                                                    String timeFormatWithAmPm, int isFalse) {
                        // Any confirmed pick, even the same time, sets valueChanged.
                        // checkLEDSettings later decides whether the result actually differs from
                        // the loaded snapshot.
                        enableSaveButton();
                        valueChanged = true;
                        if (type.equals("Start")) lblStartTime.setText(timeFormatWithAmPm);
                        else lblEndTime.setText(timeFormatWithAmPm);
                    }
                })
                .textConfirm(thisActivity.getResources().getString(R.string.done)) //text of confirm button
                .textCancel(thisActivity.getResources().getString(R.string.cancel)) //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(18) // picker view text size
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange)) //color of cancel button
                .colorConfirm(thisActivity.getResources().getColor(R.color.white))//color of confirm button
                .initSelectedDay(currIndex)
                .initSelectedStartDayForEndDay(0)
                .timeChose(time) // time that user has chose
                .initSelectedCategory("")
                .initSelectedTimeType(type)
                .build();
        timePickerPopWin.showPopWin(thisActivity);
    }

    /**
     * One listener class serves every clickable view here and dispatches on view ID. It keeps no
     * state, so each view gets its own instance without effect on behaviour.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgEnableGryphonLEDSwitch:
                    valueChanged = true;
                    enableSaveButton();
                    // The switch state is read from the tag set by switchOnLEDStatus, not from the
                    // image.
                    if (v.getTag().toString().equals("selected"))
                        switchOnLEDStatus(false);
                    else switchOnLEDStatus(true);
                    break;
                case R.id.imgEnableCustomLEDSwitch:
                    valueChanged = true;
                    enableSaveButton();
                    if (v.getTag().toString().equals("selected"))
                        switchOnCustomLEDStatus(false);
                    else switchOnCustomLEDStatus(true);
                    break;
                // Also triggered by hardware Back, by aproc and by error 106. With pending changes
                // it goes through checkLEDSettings(true), which may pop, prompt, or only show an
                // alert when offline.
                case R.id.frmBackArrow:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (valueChanged) {
                        checkLEDSettings(true);
                    } else try {
                        thisActivity.getFragmentManager().popBackStack();
                    }catch (Exception ex){}
                    break;
                // Save does nothing until a switch or time has changed.
                case R.id.lblSave:
                    if (valueChanged)
                        checkLEDSettings(false);
                    break;
                // Both time labels open the same picker, and the type string decides which label
                // receives the result.
                case R.id.lblClockStartTime:
                    openTimePickerDialog("Start", 0);
                    break;
                case R.id.lblClockEndTime:
                    openTimePickerDialog("End", 0);
                    break;
            }
        }
    }

    //region Receiver that only logs the received broadcast:
    class GryphonLEDReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs; registered in onResume for the "GryphonLEDFragment.Received" action.
            Utilities.logI("Broadcast received");
        }
    }
    //endregion
    void checkFeaturesList(){
        // Reads the cached feature list for this device and sets custom_led_settings, but never
        // sets it to false. The flag therefore stays false unless an led_custom_and_24hrs_timings
        // entry reports enabled. Runs on the UI thread from init, before the custom row's
        // visibility is decided.
        try {
            // The lookup key joins API_SERVER_URL, feature_list and the device ID directly, with
            // no "/" added between the last two.
            String strUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                    thisActivity.getResources().getString(R.string.feature_list) +
                    ApplicationPreferences.getDeviceID(thisActivity);
            //Check if data exists in offline cache:
            String offlineStrUrl = strUrl;
            String offlineDBData = null;
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor;
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery(
                        "select * from tbl_OfflineCache where unique_id = ?", new String[]{offlineStrUrl});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            Utilities.logI("checkFeaturesList GryphonLEDFragment restart_network,security_warnings DB length "+cursor.getCount());
            if(cursor.getCount()>0){
                cursor.moveToNext();
                offlineDBData = cursor.getString(cursor.getColumnIndex("data"));
                cursor.close();
                try{
                    JSONObject _jsonObject = new JSONObject(offlineDBData);
                    // getString throws when status is missing. That is caught and logged below,
                    // and the flag stays false.
                    String status = _jsonObject.getString("status");
                    Utilities.logI("checkFeaturesList GryphonLEDFragment led_custom_and_24hrs_timings status : "+status);
                    if(status.equalsIgnoreCase("ok")) {
                        // data is an array of objects with feature_id and enabled. Since only true
                        // is ever assigned, an enabled duplicate entry wins over a disabled one.
                        JSONArray jsonData = _jsonObject.getJSONArray("data");
                        for(int i = 0; i < jsonData.length(); i++) {
                            JSONObject jsonObject = jsonData.getJSONObject(i);
                            String key = jsonObject.getString("feature_id");
                            boolean value = jsonObject.getBoolean("enabled");
                            if(key.equals("led_custom_and_24hrs_timings")){
                                Utilities.logI("checkFeaturesList GryphonLEDFragment led_custom_and_24hrs_timings enabled : "+value);
                                if(value)
                                    custom_led_settings = value;
                            }
                        }
                    }
                }catch (Exception ex) {
                    Utilities.logErrors("checkFeaturesList GryphonLEDFragment : " + ex.getLocalizedMessage());
                }
            }else {
                cursor.close();
                Utilities.logErrors("checkFeaturesList GryphonLEDFragment "+"calling feature list API, DB is 0 ");
                // With no cached list, the feature-list task starts in the background and this
                // method returns at once. This pass of init therefore treats custom mode as off.
                ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
                threadPoolExecutor.submit(new GetCompatibleFeaturesListTask(thisActivity));
                threadPoolExecutor.shutdown();
            }
        }catch (Exception ex){
            Utilities.logErrors("checkFeaturesList GryphonLEDFragment 2 : " + ex.getLocalizedMessage());
        }
    }
    /**
     * Refreshes from the server when an "LEDSettings" broadcast arrives, bypassing the cache that
     * LongOperation reads.
     */
    class GryphonLEDUpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for LED settings changed LEDFragment");
            // Three tasks on one thread run in order: the loading indicator and hidden clock, then
            // GetLEDTask, which overwrites the cache on ok, then endLoading once GetLEDTask.run
            // has returned.
            ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
            threadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The clock row stays hidden during the refresh. When the fetch
                            // returns ok, the switch calls in processGryphonLEDJson set its
                            // visibility again.
                            view_led_clock.setVisibility(View.GONE);
                        }
                    });
                }
            });
            threadPoolExecutor.submit(new GetLEDTask());
            threadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            threadPoolExecutor.shutdown();
        }
    }
}
