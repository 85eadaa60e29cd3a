/*
 * Lets the user add, edit or clear one person's internet-schedule event (bedtime, homework or
 * suspend) or a daily screen-time allowance, either in the weekly schedule or as a today-only
 * override. The fragment arguments seed the category, times, days and flow. The picker popups then
 * update the shared editing fields (start_minutes, end_minutes, selected_day, selected_end_day and
 * the enabled-day list). Saving validates the times, removes overlapping slots and merges the new
 * slot into a schedule JSON kept in the shared newStartEndTimes or newAllowanceTimes string, which
 * is read first from that string and otherwise from the offline cache table. Today-only edits and
 * screen-time changes are sent with an HTTP PUT on a background executor; the other flows pop the
 * back stack and leave the merged JSON in the shared string. All times are minutes since midnight
 * of the start day, and values above 1440 reach into the following day.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.GetScreenTimeTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.TextViewCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.TimeWheel.CategoryModePopWin;
import com.vallafen.gryphon.utils.TimeWheel.RepeatModePopWin;
import com.vallafen.gryphon.utils.TimeWheel.Time24HoursPickerPopWin;
import com.vallafen.gryphon.utils.TimeWheel.TimePickerPopWin;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all editing state in plain fields, so the picker callbacks, the save path, the
 * confirm-dialog runnables and the background request runnables all read and change the same
 * values; nothing is passed between them except a category label or a day list.
 */
public class InternetScheduleAddNewTimeFragment extends Fragment {

    /**
     * Inflated root view, kept across onCreateView calls so that a return from the back stack
     * reuses the same view tree instead of inflating a new one.
     */
    View v;
    Activity thisActivity;
    Unbinder unbinder;

    Resources res;
    DatabaseConnection dbConnect;

    /**
     * Day index as a string, "0" for Monday through "6" for Sunday, matching the keyed tags set on
     * the day labels in init; it stays fixed while selected_day follows the start-time picker.
     */
    String init_selected_day = "0";
    String selected_day = "0";
    /**
     * Used to build the cache key for both offline tables and sent as the user_id form field in
     * both update requests.
     */
    String user_id = "";
    String age = "";
    /**
     * A value of "imgAddUser" keeps every change in the shared strings without any request and
     * restores a snapshot on discard; action_type instead decides whether initial times are loaded
     * and whether the original slot is removed first.
     */
    String type = "";
    String action_type = "";
    String init_selected_category = "";
    /**
     * Day index on which the end time falls. It can be selected_day + 1, wrap to 0 for a Sunday
     * event ending on Monday (init), or reach 7 (time picker); getEndTime handles each case.
     */
    int selected_end_day = 0;
    /**
     * Repeat mode index, 0 Never through 3 Weekend. Every slot-editing loop runs only when the
     * relevant value is 0, so any other mode leaves the schedule JSON unchanged.
     */
    int int_init_repeatMode = 0;
    int int_selected_repeatMode = 0;
    /**
     * Allowance in minutes as it was first loaded; the back arrow and the save button compare
     * against it to tell whether the screen-time value changed.
     */
    int init_screentime = 0;
    String selected_repeatmode = "Never";
    /**
     * Two-element array [start, end] in minutes for the event being edited. The end is compared
     * with startTime + duration of stored slots to find the original slot to remove.
     */
    JSONArray init_edit_times = null;
    JSONObject day_event = null;
    /**
     * Times of day in minutes since midnight. end_minutes never carries a day offset; getEndTime
     * adds one whole day per day between selected_day and selected_end_day.
     */
    int start_minutes = 0, end_minutes = 0;
    int init_start_minutes = 0, init_end_minutes = 0;
    /**
     * Day indices currently selected as strings, kept sorted by switchDays; init_lstEnabledDays is
     * the snapshot taken after the initial selection, used to detect changes and to find days the
     * user unchecked.
     */
    List<String> lstEnabledDays = new ArrayList<String>();
    List<String> init_lstEnabledDays = new ArrayList<String>();

    /**
     * ViewType "SingleDay" switches every read and write to the override_schedule key (today
     * only); any other value edits the weekly internet_schedule key. ViewTypeStatus "InProgress"
     * adds a check that the end time is not before the current time.
     */
    String ViewType = "", ViewTypeStatus = "";

    /**
     * True when the event being edited is stored under the day after selected_day, so the
     * today-only bedtime paths step the day index forward by one, wrapping 6 to 0.
     */
    boolean NextDayEvent = false;

    /**
     * Current time of day in minutes, read from the schedule's timeInMinutes field; it is set only
     * inside checkTheTimeIsPresentInExistingTimeSlots, so it stays 0 until a save has run that
     * check.
     */
    int routertimeInMinutes = 0;
    /**
     * Allowance array used when no stored allowance exists. It starts empty and is replaced by the
     * seven-day default only when the new-user flow saves its first allowance.
     */
    JSONArray jsonArrayAllowanceTimes = new JSONArray();
    /**
     * Copy of the shared newStartEndTimes taken in init for the new-user flow; bproc_back restores
     * it so that a discarded edit leaves the earlier pending schedule intact.
     */
    String temp_newStartEndTimes = "";

    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;
    @BindView(R.id.lbl_EndTime) TextViewCustom lbl_EndTime;
    @BindView(R.id.lbl_StartTime) TextViewCustom lbl_StartTime;
    @BindView(R.id.rl_EndTime) RelativeLayout rl_EndTime;
    @BindView(R.id.rl_StartTime) RelativeLayout rl_StartTime;
    @BindView(R.id.lblCategory) TextView lblCategory;
    @BindView(R.id.lbl_EndTime_Header) TextViewCustom lbl_EndTime_Header;
    @BindView(R.id.lbl_StartTime_Header) TextViewCustom lbl_StartTime_Header;
    @BindView(R.id.llScreenTime) LinearLayout llScreenTime;
    @BindView(R.id.llStartEndTimes) LinearLayout llStartEndTimes;
    @BindView(R.id.llClearEvent) LinearLayout llClearEvent;
    @BindView(R.id.lbl_Message_Screen) TextView lbl_Message_Screen;
    @BindView(R.id.lblAllowanceTime) TextView lblAllowanceTime;
    @BindView(R.id.rlRepeatdays) RelativeLayout rlRepeatdays;
    @BindView(R.id.llBedTimeDays) LinearLayout llBedTimeDays;
    @BindView(R.id.lblBedTimeMonday) TextView lblMonday;
    @BindView(R.id.lblBedTimeTuesday) TextView lblTuesday;
    @BindView(R.id.lblBedTimeWednesday) TextView lblWednesday;
    @BindView(R.id.lblBedTimeThursday) TextView lblThursday;
    @BindView(R.id.lblBedTimeFriday) TextView lblFriday;
    @BindView(R.id.lblBedTimeSaturday) TextView lblSaturday;
    @BindView(R.id.lblBedTimeSunday) TextView lblSunday;
    @BindView(R.id.lblHeader) TextView lblHeader;
    @BindView(R.id.lbl_RepeatMode) TextView lbl_RepeatMode;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblClearEvent) TextView lblClearEvent;

    /**
     * English defaults, all replaced by resource strings in onCreateView; where a text holds the
     * placeholder "(Selected Category Value)", setMessageForWeek and saveEvent replace it with the
     * category label.
     */
    String morethen12HrsError = "time can not be more than 12 hours. Please check AM and PM are set correctly.";
    String startTimeIsGreaterThanEndTime = "has a later start time than end time. Please check AM and PM are set correctly";
    String todayEventSaveEdit = "Changes here are temporary to today ONLY and does NOT affect the weekly schedule.\n\nAny conflicting or overlapping events today will be overwritten after saving.\n\nTo cancel your changes, click on the <back> button at top left.";
    String homeworkTimeSuspendTimeSave = "Note:  Any conflicting events will be cleared after the update.  \n\nTo cancel your changes, click on the <back> button at top left.";
    String bedTimeSave = "Note:  Any conflicting events will be cleared after the update.  \n\nWake Time is assumed to be the following day if AM is selected.\n\nHowever if Bed Time is past midnight (i.e. 1am), then Wake Time is assumed to be the same day.\n\n To cancel your changes, click on the <back> button at top left.";
    String overlapMessage = "This (Selected Category Value) overlaps with other events. Do you want to overwrite that and continue?";

    /**
     * Runs the setup in a fixed order: it reads the resources and the database connection from the
     * host, binds the views, and only then calls init, which touches the bound views. The host
     * must be HomeActivity, because both the cast here and onResume rely on it.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        morethen12HrsError = res.getString(R.string.morethen12HrsError);
        startTimeIsGreaterThanEndTime = res.getString(R.string.startTimeIsGreaterThanEndTime);
        todayEventSaveEdit = res.getString(R.string.changes_here_are_temporary_to_today_ONLY_and_does_NOT_affect_the_weekly_schedule);
        homeworkTimeSuspendTimeSave = res.getString(R.string.any_conflicting_events_will_be_cleared_after_he_update);
        bedTimeSave = res.getString(R.string.bedTimeSave);
        overlapMessage = res.getString(R.string.overlaps_with_other_events);
        // Inflates only on the first call, so that state written into the views (tags, texts,
        // selected days) survives a return from the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_internet_scheduling_add_new_time, container, false);
        }
        // Binding runs on every call, because the previous Unbinder may have released the view
        // references while v was kept.
        unbinder = ButterKnife.bind(this, v);
        // Sets the top and bottom bar colours for this screen on API level 23 and above; older
        // devices keep their current colours.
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
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    /**
     * Wires every clickable view to one shared OnClick listener, reads the fragment arguments into
     * fields, fills in the initial times and the end day, then picks the day selection and the
     * message for the chosen view type. The order matters: the times and category must be set
     * before checkDayIdAndGoForcheckForRepeatModeStatus and loadScreenTime read them.
     */
    void init(View v) {
        lbl_Message_Screen.setText("");
        frmBackArrow.setOnClickListener(new OnClick());
        lblCategory.setOnClickListener(new OnClick());
        rl_StartTime.setOnClickListener(new OnClick());
        rl_EndTime.setOnClickListener(new OnClick());
        lbl_RepeatMode.setOnClickListener(new OnClick());
        lblClearEvent.setOnClickListener(new OnClick());
        lblAllowanceTime.setOnClickListener(new OnClick());

        lblMonday.setOnClickListener(new OnClick());
        lblTuesday.setOnClickListener(new OnClick());
        lblWednesday.setOnClickListener(new OnClick());
        lblThursday.setOnClickListener(new OnClick());
        lblFriday.setOnClickListener(new OnClick());
        lblSaturday.setOnClickListener(new OnClick());
        lblSunday.setOnClickListener(new OnClick());

        // Each day label carries two tags: the tag keyed by the label's own view id holds its day
        // index (0 Monday to 6 Sunday), and the plain tag holds "selected" or "not_selected",
        // which switchDays reads and flips.
        lblMonday.setTag(R.id.lblBedTimeMonday, "0");
        lblTuesday.setTag(R.id.lblBedTimeTuesday, "1");
        lblWednesday.setTag(R.id.lblBedTimeWednesday, "2");
        lblThursday.setTag(R.id.lblBedTimeThursday, "3");
        lblFriday.setTag(R.id.lblBedTimeFriday, "4");
        lblSaturday.setTag(R.id.lblBedTimeSaturday, "5");
        lblSunday.setTag(R.id.lblBedTimeSunday, "6");

        lblMonday.setTag("not_selected");
        lblTuesday.setTag("not_selected");
        lblWednesday.setTag("not_selected");
        lblThursday.setTag("not_selected");
        lblFriday.setTag("not_selected");
        lblSaturday.setTag("not_selected");
        lblSunday.setTag("not_selected");


        // Each argument is optional; a missing key keeps the field default, such as "0" (Monday)
        // for the day and "" for the flow type.
        if (getArguments() != null
                && getArguments().containsKey("selected_day")) {
            selected_day = getArguments().getString("selected_day");
            init_selected_day = selected_day;
        }
        if (getArguments() != null
                && getArguments().containsKey("user_id")) {
            user_id = getArguments().getString("user_id");
        }
        if (getArguments() != null
                && getArguments().containsKey("age")) {
            age = getArguments().getString("age");
        }

        if (getArguments() != null
                && getArguments().containsKey("type")) {
            type = getArguments().getString("type");
        }

        if (getArguments() != null
                && getArguments().containsKey("action_type")) {
            action_type = getArguments().getString("action_type");
        }
        // Only the edit flow shows the clear-event row; the single-day branch further down hides
        // it again.
        if (action_type.equals("Edit")) {
            lblClearEvent.setVisibility(View.VISIBLE);
            llClearEvent.setVisibility(View.VISIBLE);
        }

        if (getArguments() != null
                && getArguments().containsKey("ViewType")) {
            ViewType = getArguments().getString("ViewType");
        }
        if (getArguments() != null
                && getArguments().containsKey("ViewTypeStatus")) {
            ViewTypeStatus = getArguments().getString("ViewTypeStatus");
        }
        if (getArguments() != null
                && getArguments().containsKey("NextDayEvent")) {
            NextDayEvent = getArguments().getBoolean("NextDayEvent");
            Utilities.logI("Selected event is NextDayEvent : " + NextDayEvent);
        }
        // The initial times, category and day event are read only for the Edit, AddNew and
        // imgAddUser flows; any other action_type leaves init_edit_times null.
        if (action_type.equals("Edit") || action_type.equals("AddNew") || action_type.equals("imgAddUser")) {
            if (getArguments() != null
                    && getArguments().containsKey("array_times")) {
                try {
                    // Invalid JSON leaves init_edit_times null; the larger try further down then
                    // fails at its first use and the time labels keep their layout text.
                    init_edit_times = new JSONArray(getArguments().getString("array_times"));
                } catch (Exception e) {
                }
            }
            if (getArguments() != null
                    && getArguments().containsKey("category")) {
                init_selected_category = getArguments().getString("category");
            }

            if (getArguments().containsKey("day_event")) {
                try {
                    day_event = new JSONObject(getArguments().getString("day_event"));
                } catch (Exception e) {

                }
            }
        }

        // Allowance starts at 0 minutes, so the allowance picker has a numeric tag to read until
        // loadScreenTime sets the real value.
        lblAllowanceTime.setTag(0);

        // Gives ages "T" and "A" a bedtime label and others the selection prompt; flows that load
        // a category replace this text right after.
        if (age.equals("T") || age.equals("A")) {
            lblCategory.setText(thisActivity.getResources().getString(R.string.bedtime));
        } else {
            lblCategory.setText(thisActivity.getResources().getString(R.string.select_single_hyphen));
        }
        // Repeat mode 0 shows as "Never", the only mode in which the slot loops act.
        lbl_RepeatMode.setText(getRepeatModeNameFromInt(0));
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Hardware back goes through the same change check as the on-screen back arrow. Only
        // ACTION_DOWN is handled, so one press triggers one click and returning true stops the
        // default back navigation.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        frmBackArrow.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        lblSave.setOnClickListener(new OnClick());
        Utilities.logI("action_type : " + action_type);
        // Snapshot of the pending new-user schedule, restored by bproc_back if the user discards
        // this edit.
        if (type.equals("imgAddUser")) {
            temp_newStartEndTimes = GryphonApplication.newStartEndTimes;
        }
        // Turns the stored minutes into labels and tags. For example, start 1350 gives "22:30" and
        // is shown as "10:30 PM" through setTimeTo24Hours.
        if (action_type.equals("Edit") || action_type.equals("AddNew") || action_type.equals("imgAddUser")) {
            lblCategory.setClickable(true);
            lblCategory.setTextColor(res.getColor(R.color.gryphon_orange));
            lblCategory.setText(init_selected_category);
            try {
                Utilities.logI("init_edit_times : " + init_edit_times);
                lbl_StartTime.setText(setTimeTo24Hours(format2LenStr(init_edit_times.getInt(0) / 60) + ":" + format2LenStr(init_edit_times.getInt(0) % 60)));
                lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(init_edit_times.getInt(1) / 60) + ":" + format2LenStr(init_edit_times.getInt(1) % 60)));
                // The tags hold Integers here but Strings after a picker change; every reader goes
                // through toString and parseInt, so both forms work.
                lbl_StartTime.setTag(init_edit_times.getInt(0));
                lbl_EndTime.setTag(init_edit_times.getInt(1));
                start_minutes = init_edit_times.getInt(0);
                end_minutes = init_edit_times.getInt(1);
                init_start_minutes = init_edit_times.getInt(0);
                init_end_minutes = init_edit_times.getInt(1);
                try {
                    // The day event holds the real start and duration, which reveal an end on a
                    // later day that the array_times end alone does not show.
                    int starttime = day_event.getInt("startTime");
                    int duration = day_event.getInt("duration");

                    // Example: startTime 1320 and duration 540 give 540 - (1440 - 1320) = 420,
                    // which stays 420 after the modulo, and alltime = 1860; since 1860 / 1440 = 1,
                    // the end moves to the next day at 07:00.
                    int endtime = (duration) - ((24 * 60) - starttime);
                    endtime = endtime % (24 * 60);
                    int alltime = starttime + duration;
                    // The event runs past midnight: its end time belongs to a following day
                    if (alltime / (24 * 60) > 0) {
                        end_minutes = endtime;
                        init_end_minutes = endtime;
                        int selected_end = Integer.parseInt(selected_day) + (alltime / (24 * 60));
                        Utilities.logI("Endtime when both times are diff : " + selected_end);
                        // A Sunday start (6) plus one day gives 7, which wraps to Monday (0) here;
                        // getEndTime then treats the pair 6 and 0 as a one-day span.
                        if (selected_end > 6) {
                            selected_end_day = 0;
                        } else {
                            selected_end_day = selected_end;
                        }
                        lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(endtime / 60) + ":" + format2LenStr(endtime % 60)));
                        lbl_EndTime.setTag(endtime);
                    } else {
                        selected_end_day = Integer.parseInt(selected_day);
                    }
                } catch (Exception e) {
                    Utilities.logErrors("while checking the End time is diff or not  : " + e.getLocalizedMessage());
                    selected_end_day = Integer.parseInt(selected_day);
                }
            } catch (Exception e) {

            }
        }

        // A category label left empty (for example, an empty category argument) falls back to the
        // suspend label.
        if (lblCategory.getText().toString().length() == 0) {
            lblCategory.setText(thisActivity.getResources().getString(R.string.suspend));
        }
        // Screen-time edits skip slot-based day detection, because loadScreenTime selects the days
        // by matching allowance values instead, and the category can no longer be changed.
        if (!init_selected_category.equals("Screentime")) {
            checkDayIdAndGoForcheckForRepeatModeStatus();
        } else {
            lblCategory.setClickable(false);
        }

        String selectedCategoryValue = lblCategory.getText().toString().trim();

        // The today-only view hides the day chooser, the clear row and the repeat row and locks
        // the category, since the edit applies to a single day and a single existing event.
        if (ViewType.equals("SingleDay")) {
            llBedTimeDays.setVisibility(View.GONE);
            lblHeader.setText(thisActivity.getResources().getString(R.string.quick_Edit_Today));
            lblClearEvent.setVisibility(View.GONE);
            llClearEvent.setVisibility(View.GONE);
            rlRepeatdays.setVisibility(View.GONE);

            lblCategory.setEnabled(false);
            lblCategory.setClickable(false);
            lblCategory.setTextColor(thisActivity.getResources().getColor(R.color.disabled_bedtime));
            if (init_selected_category.equals("Screentime")) {
                llScreenTime.setVisibility(View.VISIBLE);
                llStartEndTimes.setVisibility(View.GONE);
                loadScreenTime(true);
            }
        } else {
            llBedTimeDays.setVisibility(View.VISIBLE);

            // Changes the save notes only when the clear row is shown and a note contains that
            // exact phrase; otherwise replace leaves the text as it is.
            if (lblClearEvent.getVisibility() == View.VISIBLE) {
                bedTimeSave = bedTimeSave.replace("This will set", "This will set or clear");
                homeworkTimeSuspendTimeSave = homeworkTimeSuspendTimeSave.replace("This will set", "This will set or clear");

            }
            if (init_selected_category.equals("Screentime")) {

                loadScreenTime(true);
            }
        }
        // Uses the category label as it reads after the fallbacks above, so the message and the
        // time headers match what is shown.
        setMessageForWeek(selectedCategoryValue);
    }

    /**
     * Chooses the note below the form by priority: the screen-time note first, then the today-only
     * note, then the bedtime note, then the general note with the category filled in. The time
     * headers switch to bed and wake-up labels only for the Bedtime label.
     */
    void setMessageForWeek(String selectedCategoryValue) {
        lblClearEvent.setText("  " + thisActivity.getResources().getString(R.string.delete_all));
        if (selectedCategoryValue.equals("Screentime")) {
            lblClearEvent.setText("  " + thisActivity.getResources().getString(R.string.reset_Screen_time));
            lbl_Message_Screen.setText(thisActivity.getResources().getString(R.string.the_counting_of_Screen_Time_starts_and_ends_at_midnight));
        } else if (ViewType.equals("SingleDay")) {
            String todayMessage = todayEventSaveEdit.replace("(Selected Category Value)", selectedCategoryValue);
            lbl_Message_Screen.setText(todayMessage);
        } else if (selectedCategoryValue.equals("Bedtime")) {
            lbl_Message_Screen.setText(bedTimeSave);
        } else {
            String messagehwSpend = homeworkTimeSuspendTimeSave.replace("(Selected Category Value)", selectedCategoryValue);
            lbl_Message_Screen.setText(messagehwSpend);
        }

        if (selectedCategoryValue.equals("Bedtime")) {
            lbl_StartTime_Header.setText(thisActivity.getResources().getString(R.string.bed_time));
            lbl_EndTime_Header.setText(thisActivity.getResources().getString(R.string.wakeup_time));
        } else {
            lbl_StartTime_Header.setText(thisActivity.getResources().getString(R.string.start_time));
            lbl_EndTime_Header.setText(thisActivity.getResources().getString(R.string.end_time));
        }
    }

    /**
     * Used for the delete-days confirmation: it saves with the current day list, so the days the
     * user unchecked are dropped from the event.
     */
    public Runnable aprocSaveEvent_Yes(final String selectedCategoryValue) {
        return new Runnable() {

            public void run() {
                saveEvent(selectedCategoryValue, lstEnabledDays);
            }
        };
    }

    /**
     * The other choice of the delete-days confirmation: it saves with the initial day list, so the
     * unchecked days are kept.
     */
    public Runnable aprocSaveEvent_No(final String selectedCategoryValue) {
        return new Runnable() {

            public void run() {
                saveEvent(selectedCategoryValue, init_lstEnabledDays);
            }
        };
    }

    /**
     * Validates the times and day span, removes overlapping slots from the shared schedule, then
     * either merges the new slot or asks whether to overwrite overlapping events. The list
     * parameter goes to the overlap checks and, in the today-only bedtime case, receives the
     * single day; the merge itself reads the day-list field.
     */
    void saveEvent(String selectedCategoryValue, List<String> lstEnabledDays) {
        String start_time = lbl_StartTime.getText().toString().trim();
        String end_time = lbl_EndTime.getText().toString().trim();

        // A Sunday start (6) with a Monday end (0) is treated as end day 7, so the later checks
        // see an end day one after the start day instead of an earlier one.
        int start_day = Integer.parseInt(selected_day);
        int end_day = selected_end_day;
        if (selected_end_day == 0 && start_day == 6) {
            end_day = 7;
        }
        String err_message = "";
        // With alerts on, any message means the alert was already shown, so the method just stops.
        err_message = checkTimesAreCorrect(true);
        if (err_message.length() > 0) {
            return;

        } else if (getEndTime() - start_minutes > 720) {
            Utilities.showAlert(thisActivity, selectedCategoryValue + " " + morethen12HrsError);
            return;
        } else if (!selectedCategoryValue.equals("Bedtime")
                && start_day != end_day) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.selected_select_start_end_days_are_different));
            return;
        }

        // Labels still showing the "Select" prompt mean no time was picked.
        if (start_time.contains("Select") || end_time.contains("Select")) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_Start_End_times));
            return;
        } else if (start_day > end_day) {
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.selected_start_day_is_after_the_end_day));
            return;
        } else {

            // Both checks run before any merge: each removes the overlapping slots from the shared
            // JSON and stores it back, and the first also sets routertimeInMinutes, which the
            // branches below read. Their results only decide whether the overwrite prompt is
            // shown.
            boolean already_present = checkTheTimeIsPresentInExistingTimeSlots(lstEnabledDays);
            boolean already_present_override_schedule = checkTheTimeIsPresentInExistingTimeSlotsInOverrideSchedule(lstEnabledDays);

            if (ViewType.endsWith("SingleDay")) {
                // In the today-only view, a bedtime first drops its original override slot from
                // the day it is stored under, which is the next day when NextDayEvent is set (6
                // wraps to 0).
                if (selectedCategoryValue.equals("Bedtime")) {
                    String start_day_one = selected_day;
                    List<String> a = new ArrayList<String>();
                    if (NextDayEvent) {
                        a.add("" + ((Integer.parseInt(start_day_one) + 1) % 7));
                    } else {
                        a.add(start_day_one);
                    }

                    deleteExistingTimeSlotOverride(int_init_repeatMode, a);
                }

                // A today-only bedtime whose start is earlier than the current time is written
                // under a single day: selected_day, or the next day for a next-day event. Both the
                // field and the parameter list are reset, because the merge reads the field.
                if (start_minutes < routertimeInMinutes && selectedCategoryValue.equals("Bedtime")) {
                    try {
                        String start_day_one = selected_day;
                        this.lstEnabledDays.clear();
                        lstEnabledDays.clear();
                        if (NextDayEvent) {
                            start_day_one = "" + ((Integer.parseInt(start_day_one) + 1) % 7);
                        }
                        this.lstEnabledDays.add(start_day_one);
                        lstEnabledDays.add(start_day_one);
                        Utilities.logI("Enable days new for NextDay event 1 : " + this.lstEnabledDays + "    Enable days init for NextDay event : " + lstEnabledDays);
                    } catch (Exception e) {
                    }
                }
            }
            if (!already_present && !already_present_override_schedule) {
                if (!start_time.contains("Select") && !end_time.contains("Select")) {
                    // The first save in the new-user flow builds a fresh seven-day structure
                    // holding only this slot and stores it; later saves merge into the existing
                    // string.
                    if (type.equals("imgAddUser")) {
                        if (GryphonApplication.newStartEndTimes.length() == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject jsonObjectTime = new JSONObject("{\"days\":[{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]}]}");
                                JSONArray daysArray = jsonObjectTime.getJSONArray("days");
                                JSONObject timObject = new JSONObject();
                                timObject.put("startTime", start_minutes);
                                timObject.put("duration", getEndTime() - start_minutes);
                                timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                // The slot is added only with repeat mode 0, so another mode
                                // stores the empty seven-day structure.
                                if (int_selected_repeatMode == 0) {
                                    for (int i = 0; i < this.lstEnabledDays.size(); i++) {
                                        JSONObject selObject = daysArray.getJSONObject(Integer.parseInt(this.lstEnabledDays.get(i)));
                                        JSONArray a = selObject.getJSONArray("slots");
                                        a.put(a.length(), timObject);
                                    }
                                }
                                jsonObject.put("internet_schedule", jsonObjectTime);
                                Utilities.logI("New format : " + jsonObject);
                                GryphonApplication.newStartEndTimes = jsonObject.toString();
                            } catch (Exception e) {
                                Utilities.logErrors(" parsing the new time for Internetscheduling in save click : " + e.getLocalizedMessage());
                            }
                        } else {
                            // A pending new-user schedule already exists, so the slot is merged
                            // into it like any other edit.
                            loadOldDataWithNewData();
                        }
                    } else {

                        loadOldDataWithNewData();
                    }
                    // The new-user flow sends nothing and goes back; the weekly flow also goes
                    // back, and only the today-only flow calls the server.
                    if (type.equals("imgAddUser")) {
                        thisActivity.getFragmentManager().popBackStack();
                    } else {

                        if (ViewType.equals("SingleDay")) {
                            // Checks against the current time: an in-progress event may not end
                            // before now, and an event other than a bedtime may not start and end
                            // before now. Example: with the time at 900 (15:00), an event from 600
                            // to 840 is rejected.
                            if (ViewTypeStatus.equals("InProgress") && routertimeInMinutes > 0 && getEndTime() < routertimeInMinutes) {
                                Utilities.showAlert(thisActivity, lblCategory.getText().toString().trim() + " " + thisActivity.getResources().getString(R.string.has_a_later_endtime_than_current_time));
                                return;
                            } else if (start_minutes < routertimeInMinutes && getEndTime() < routertimeInMinutes && !selectedCategoryValue.equals("Bedtime")) {
                                Utilities.showAlert(thisActivity, lblCategory.getText().toString().trim() + " " + thisActivity.getResources().getString(R.string.has_a_later_start_end_times_than_current_time));
                                return;
                            }
                            callUpdateInternetScheduleAPI();
                        } else {
                            thisActivity.getFragmentManager().popBackStack();
                        }
                    }
                } else {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_Start_End_times));
                }
            } else {
                // Some slot overlapped. The removals are already stored in the shared JSON;
                // bproc_back discards all pending edits and leaves, while bproc_back_only adds the
                // new slot on top of the cleared schedule.
                String changedString = overlapMessage.replace("(Selected Category Value)", selectedCategoryValue);
                DialogHandler a = new DialogHandler();
                a.Confirm(thisActivity, "", changedString, thisActivity.getResources().getString(R.string.no), thisActivity.getResources().getString(R.string.yes), bproc_back(), bproc_back_only());

            }
        }
    }

    /**
     * Does nothing when no pending schedule exists. Otherwise the single-thread executor runs the
     * loading indicator task and then the request strictly in that order, and shutdown lets both
     * finish.
     */
    void callUpdateInternetScheduleAPI() {
        if (GryphonApplication.newStartEndTimes.length() > 0) {
            ExecutorService service = Executors.newSingleThreadExecutor();

            service.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_Internet_Scheduling_Please_wait));
                }
            });
            service.submit(new UpdateInternetSchedule());

            service.shutdown();
        }
    }

    /**
     * Toggles one day label between selected and not selected, updating its colours and adding or
     * removing its day index. Sorting keeps the list in a canonical order, so equals against the
     * snapshot compares the day sets; single-digit strings sort the same as numbers.
     */
    void switchDays(TextView lblView, List<String> lstEnabledDays) {
        if (lblView.getTag().toString().equals("selected")) {
            lblView.setTag("not_selected");
            lblView.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_white_solid_circle_bg));
            lblView.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));
            removeIfExists(lstEnabledDays, (String) lblView.getTag(lblView.getId()));

        } else {
            lblView.setTag("selected");
            lblView.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_orange_solid_circle_bg));
            lblView.setTextColor(thisActivity.getResources().getColor(R.color.white));
            replaceIfAlreadyExists(lstEnabledDays, (String) lblView.getTag(lblView.getId()));
        }
        Collections.sort(lstEnabledDays);
        Utilities.logE("Current days2 :" + lstEnabledDays);
        Utilities.logI("Current init  :" + init_lstEnabledDays);
    }

    /**
     * Removes any copies of the value before appending it, so the list never holds the same day
     * twice.
     */
    void replaceIfAlreadyExists(List<String> lstEnabledDays, String data) {
        for (Iterator<String> iter = lstEnabledDays.iterator(); iter.hasNext(); ) {
            String strUrl = iter.next();
            if (strUrl.equals(data)) {
                iter.remove();
            }
        }
        lstEnabledDays.add(data);
    }

    /**
     * Removes every copy of the value; a value that is not present leaves the list unchanged.
     */
    void removeIfExists(List<String> lstEnabledDays, String data) {
        for (Iterator<String> iter = lstEnabledDays.iterator(); iter.hasNext(); ) {
            String strUrl = iter.next();
            if (strUrl.equals(data)) {
                iter.remove();
            }
        }
    }

    /**
     * Finds and removes every slot that overlaps the new event on each selected day, including
     * next-day and previous-day bedtime spill-over, and stores the result in the shared string.
     * Returns true if anything was removed. The loops read the day-list field; the parameter only
     * goes to the two delete calls.
     */
    @SuppressLint("NewApi")
    boolean checkTheTimeIsPresentInExistingTimeSlots(List<String> lstEnabledDays) {
        boolean already_present = false;

        // When editing, the original slot is removed first so that it does not count as an overlap
        // with its own new times. Outside the new-user flow, this step starts from the cached
        // schedule and overwrites the shared string.
        if (action_type.equals("Edit")) {
            deleteExistingTimeSlot(int_init_repeatMode, lstEnabledDays);
            deleteExistingTimeSlotOverride(int_init_repeatMode, lstEnabledDays);
        }

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectTime = new JSONObject();
        try {
            // The pending shared string wins over the cache. An empty cache result cannot be
            // parsed, and the outer catch then returns false.
            if (GryphonApplication.newStartEndTimes.length() > 0) {
                jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
            } else {
                jsonObject = new JSONObject(getInternetScheduleOfflineData());
            }

            jsonObjectTime = jsonObject.getJSONObject("internet_schedule");
            try {
                // Today-only edits compare against override_schedule; when that key is missing,
                // the weekly schedule stays selected.
                if (ViewType.equals("SingleDay")) {
                    jsonObjectTime = jsonObject.getJSONObject("override_schedule");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors(" in checkTheTimeIsPresentInExistingTimeSlots while fetching the override schedule : " + e.getLocalizedMessage());
            }
            // Current time of day from the schedule; a missing field keeps the previous value.
            try {
                routertimeInMinutes = jsonObject.getInt("timeInMinutes");
            } catch (Exception e) {
            }
            JSONArray daysArray = jsonObjectTime.getJSONArray("days");
            if (daysArray.length() != 0) {
                for (int k = 0; k < daysArray.length(); k++) {
                    if (int_selected_repeatMode == 0) {
                        for (int m = 0; m < this.lstEnabledDays.size(); m++) {

                            if (this.lstEnabledDays.get(m).equals("" + k)) {
                                JSONObject selObject = daysArray.getJSONObject(k);
                                JSONArray a = selObject.getJSONArray("slots");
                                // The end time including its day offset, so a bedtime ending at
                                // 07:00 on the next day compares as 1860.
                                int end_time = getEndTime();
                                List<Integer> list = new ArrayList<Integer>();
                                for (int l = 0; l < a.length(); l++) {
                                    JSONObject jsonObjectTimeObject = a.getJSONObject(l);
                                    int startTime_duration = jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration");
                                    int startTime = jsonObjectTimeObject.getInt("startTime");
                                    // A slot counts as overlapping if it has the same start, the
                                    // same end, contains the new start, contains the new end, or
                                    // starts inside the new range. Example: a new slot 60 to 120
                                    // against a stored slot 90 to 150 matches because 120 lies
                                    // inside it.
                                    if (startTime == start_minutes) {
                                        list.add(l);
                                        already_present = true;
                                    } else if (startTime_duration == end_time) {
                                        already_present = true;
                                        list.add(l);
                                    } else if (start_minutes > startTime && start_minutes < startTime_duration) {
                                        already_present = true;
                                        list.add(l);
                                    } else if (end_time > startTime && end_time < startTime_duration) {
                                        already_present = true;
                                        list.add(l);
                                    } else if (startTime > start_minutes && startTime < end_time) {
                                        already_present = true;
                                        list.add(l);
                                    }
                                }
                                // Removes from the highest index down, so each removal does not
                                // shift the indices still waiting to be removed.
                                for (int i = list.size() - 1; i >= 0; --i) {
                                    a.remove(list.get(i));
                                }

                                // The new event runs past midnight: clear the overlapping slots of the next day
                                if (end_time > (24 * 60)) {
                                    // Example: an end of 1860 becomes 420, the end time on the
                                    // next day, which is index k + 1 and wraps from Sunday (6) to
                                    // Monday (0).
                                    end_time = end_time - (24 * 60);
                                    int k1 = k + 1;
                                    if (k == 6) {
                                        k1 = 0;
                                    }
                                    try {
                                        JSONArray a_next = daysArray.getJSONObject(k1).getJSONArray("slots");
                                        // Iterates backwards, so removing an element does not skip
                                        // the one after it. On the next day, any slot starting at
                                        // midnight, running across midnight, containing the new
                                        // end, or starting before it is removed.
                                        for (int l = a_next.length() - 1; l >= 0; l--) {
                                            JSONObject jsonObjectTimeObject = a_next.getJSONObject(l);
                                            int startTime = jsonObjectTimeObject.getInt("startTime");
                                            int startTime_duration = jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration");

                                            if (startTime == 0) {
                                                a_next.remove(l);
                                                already_present = true;
                                            } else if (startTime < 0 && startTime_duration > 0) {
                                                a_next.remove(l);
                                                already_present = true;
                                            } else if (end_time > startTime && end_time < startTime_duration) {
                                                a_next.remove(l);
                                                already_present = true;
                                            } else if (startTime > 0 && startTime < end_time) {
                                                a_next.remove(l);
                                                already_present = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                                // Monday (0) looks back at Sunday (6).
                                int previousDay = k - 1;
                                if (k == 0) {
                                    previousDay = 6;
                                }

                                // Clear bedtime slots of the previous day that run into this day
                                try {
                                    JSONArray a_previous = daysArray.getJSONObject(previousDay).getJSONArray("slots");
                                    for (int l = 0; l < a_previous.length(); l++) {
                                        JSONObject jsonObjectTimeObject = a_previous.getJSONObject(l);
                                        int startTime_duration = jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration");

                                        int slotType = 0;
                                        try {
                                            slotType = jsonObjectTimeObject.getInt("slotType");
                                        } catch (Exception e) {
                                        }
                                        // slotType 1 is Bedtime in getCategoryInt. Only a bedtime
                                        // that runs past midnight reaches into this day; its end
                                        // is moved to this day's clock (for example, 1860 becomes
                                        // 420) before comparing.
                                        if (slotType == 1 && startTime_duration > (24 * 60)) {
                                            startTime_duration = startTime_duration - (24 * 60);
                                            if (start_minutes == 0) {
                                                a_previous.remove(l);
                                                already_present = true;
                                            } else if (start_minutes > 0 && start_minutes < startTime_duration) {
                                                a_previous.remove(l);
                                                already_present = true;
                                            } else if (end_time > 0 && end_time < startTime_duration) {
                                                a_previous.remove(l);
                                                already_present = true;
                                            } else if (start_minutes < 0 && end_time > 0) {
                                                a_previous.remove(l);
                                                already_present = true;
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                }

                            } else if (this.lstEnabledDays.get(m).equals("0") && ("" + k).equals("6")) {
                                // Monday selected: clear Sunday slots that run past midnight into it
                                JSONArray a_sunday = daysArray.getJSONObject(6).getJSONArray("slots");
                                // The test uses end_minutes without a day offset, so it compares
                                // the new times on Monday's clock against the part of each Sunday
                                // slot that lies after midnight.
                                for (int l = 0; l < a_sunday.length(); l++) {
                                    JSONObject jsonObjectTimeObject = a_sunday.getJSONObject(l);
                                    int startTime_duration = jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration");
                                    if (startTime_duration > (24 * 60)) {
                                        startTime_duration = startTime_duration - (24 * 60);
                                        // Matches a Sunday slot whose after-midnight end equals
                                        // the new end, or whose remaining span contains the new
                                        // start or end.
                                        if (startTime_duration == end_minutes
                                                || (start_minutes > 0 && start_minutes < startTime_duration)
                                                || (end_minutes > 0 && end_minutes < startTime_duration)
                                                || (start_minutes < 0 && end_minutes > 0)) {
                                            a_sunday.remove(l);
                                            already_present = true;
                                        }
                                    }
                                }
                            } else if (this.lstEnabledDays.get(m).equals("6") && ("" + k).equals("0")) {
                                // Sunday selected: clear Saturday slots that run past midnight into it
                                JSONArray a_saturday = daysArray.getJSONObject(5).getJSONArray("slots");
                                // Same spill-over test against Saturday (index 5) slots when
                                // Sunday is a selected day.
                                for (int l = 0; l < a_saturday.length(); l++) {
                                    JSONObject jsonObjectTimeObject = a_saturday.getJSONObject(l);
                                    int startTime_duration = jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration");
                                    if (startTime_duration > (24 * 60)) {
                                        startTime_duration = startTime_duration - (24 * 60);
                                        if (startTime_duration == end_minutes
                                                || (start_minutes > 0 && start_minutes < startTime_duration)
                                                || (end_minutes > 0 && end_minutes < startTime_duration)
                                                || (start_minutes < 0 && end_minutes > 0)) {
                                            a_saturday.remove(l);
                                            already_present = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Utilities.logE("checkTheTimeIsPresentInExistingTimeSlots : " + jsonObject);
            // The shared string is replaced even when nothing overlapped, so it always reflects
            // the edit-time deletions.
            GryphonApplication.newStartEndTimes = jsonObject.toString();
        } catch (Exception e) {
            Utilities.logErrors(" checkTheTimeIsPresentInExistingTimeSlots : " + e.getLocalizedMessage());
        }
        return already_present;
    }

    /**
     * Removes slots on the selected days of override_schedule that overlap the new event, using
     * the same five overlap conditions as the weekly check, and stores the result. It compares
     * against end_minutes without a day offset, and a schedule without override_schedule makes it
     * return false.
     */
    @SuppressLint("NewApi")
    boolean checkTheTimeIsPresentInExistingTimeSlotsInOverrideSchedule(List<String> lstEnabledDays) {
        boolean already_present = false;


        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectTime = new JSONObject();
        try {
            if (GryphonApplication.newStartEndTimes.length() > 0) {
                jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
            } else {
                jsonObject = new JSONObject(getInternetScheduleOfflineData());
            }

            // The today-only schedule is checked even for weekly edits, because the merge can also
            // add the slot to today's override.
            jsonObjectTime = jsonObject.getJSONObject("override_schedule");
            JSONArray daysArray = jsonObjectTime.getJSONArray("days");
            for (int k = 0; k < daysArray.length(); k++) {
                JSONObject selObject = daysArray.getJSONObject(k);
                if (int_selected_repeatMode == 0) {
                    for (int m = 0; m < this.lstEnabledDays.size(); m++) {

                        if (this.lstEnabledDays.get(m).equals("" + k)) {
                            JSONArray a = selObject.getJSONArray("slots");
                            List<Integer> list = new ArrayList<Integer>();
                            for (int l = 0; l < a.length(); l++) {
                                JSONObject jsonObjectTimeObject = a.getJSONObject(l);
                                int startTime = jsonObjectTimeObject.getInt("startTime");
                                int startTime_duration = startTime + jsonObjectTimeObject.getInt("duration");
                                if (startTime == start_minutes) {
                                    list.add(l);
                                    already_present = true;
                                } else if (startTime_duration == end_minutes) {
                                    already_present = true;
                                    list.add(l);
                                } else if (start_minutes > startTime && start_minutes < startTime_duration) {
                                    already_present = true;
                                    list.add(l);
                                } else if (end_minutes > startTime && end_minutes < startTime_duration) {
                                    already_present = true;
                                    list.add(l);
                                } else if (startTime > start_minutes && startTime < end_minutes) {
                                    already_present = true;
                                    list.add(l);
                                }

                            }
                            // Removes from the end first so the remaining indices stay valid.
                            for (int i = list.size() - 1; i >= 0; --i) {
                                a.remove(list.get(i));
                            }


                        }
                    }
                }
            }
            Utilities.logE("checkTheTimeIsPresentInExistingTimeSlotsInOverrideSchedule : " + jsonObject);
            GryphonApplication.newStartEndTimes = jsonObject.toString();
        } catch (Exception e) {
            Utilities.logI(" checkTheTimeIsPresentInExistingTimeSlotsInOverrideSchedule : " + e.getLocalizedMessage());
        }
        return already_present;
    }

    /**
     * Removes the edited event's original slot (same category, same initial start and end) from
     * the selected days and stores the result. Only the edit flow removes anything; other flows
     * just rewrite the shared string. The repeat mode and day list come in as parameters, which
     * lets aproc pass the initial days.
     */
    @SuppressLint("NewApi")
    void deleteExistingTimeSlot(int int_init_repeatMode, List<String> lstEnabledDays) {
        Utilities.logI("init_lstEnabledDays : " + "deleting : " + init_lstEnabledDays);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectTime = new JSONObject();
        try {
            String selectedCategoryValue = init_selected_category;
            // Starts from the cache, not from the pending string, except in the new-user flow, so
            // pending edits of other flows are replaced by the cache copy.
            if (!type.equals("imgAddUser")) {
                jsonObject = new JSONObject(getInternetScheduleOfflineData());
            } else {
                jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
            }

            Utilities.logI("jsonObjectTime deleteExistingTimeSlot Old : " + jsonObject);

            // Today-only edits act on override_schedule when present.
            jsonObjectTime = jsonObject.getJSONObject("internet_schedule");
            try {
                if (ViewType.equals("SingleDay")) {
                    jsonObjectTime = jsonObject.getJSONObject("override_schedule");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors(" in deleteExistingTimeSlot while fetching the override schedule : " + e.getLocalizedMessage());
            }

            JSONArray daysArray = jsonObjectTime.getJSONArray("days");
            if (daysArray.length() != 0) {
                for (int k = 0; k <
                        daysArray.length(); k++) {
                    JSONObject selObject = daysArray.getJSONObject(k);
                    if (int_init_repeatMode == 0) {
                        for (int j = 0; j < lstEnabledDays.size(); j++) {

                            if (lstEnabledDays.get(j).equals("" + k)) {
                                JSONArray a = selObject.getJSONArray("slots");
                                for (int l = 0; l < a.length(); l++) {
                                    JSONObject jsonObjectTimeObject = a.getJSONObject(l);
                                    if (action_type.equals("Edit")) {
                                        if (getCategoryInt(selectedCategoryValue) == jsonObjectTimeObject.getInt("slotType")) {
                                            // Example: initial times [1320, 1860] match a stored
                                            // bedtime slot with startTime 1320 and duration 540.
                                            if (init_edit_times.getInt(0) == jsonObjectTimeObject.getInt("startTime")
                                                    &&
                                                    init_edit_times.getInt(1) == (jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration"))
                                                    ) {
                                                a.remove(l);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Utilities.logI("jsonObjectTime deleteExistingTimeSlot New : " + jsonObject);
            GryphonApplication.newStartEndTimes = jsonObject.toString();
        } catch (Exception e) {
            Utilities.logErrors(" deleteExistingTimeSlot for New times for Internetschedule : " + e.getLocalizedMessage());
        }
    }

    /**
     * Same removal as deleteExistingTimeSlot but always on override_schedule, and it builds on the
     * pending string when one exists, so calling it after deleteExistingTimeSlot stacks both
     * removals.
     */
    @SuppressLint("NewApi")
    void deleteExistingTimeSlotOverride(int int_init_repeatMode, List<String> lstEnabledDays) {

        Utilities.logI("init_lstEnabledDays : " + "deletingOverride : " + init_lstEnabledDays);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectTime = new JSONObject();
        try {
            String selectedCategoryValue = init_selected_category;

            if (!type.equals("imgAddUser")) {
                if (GryphonApplication.newStartEndTimes.length() > 0) {
                    jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
                } else {
                    jsonObject = new JSONObject(getInternetScheduleOfflineData());
                }
            } else {
                jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
            }

            Utilities.logI("jsonObjectTime deleteExistingTimeSlotOverride Old : " + jsonObject);

            // A schedule without override_schedule throws here, and the shared string stays
            // unchanged.
            jsonObjectTime = jsonObject.getJSONObject("override_schedule");

            JSONArray daysArray = jsonObjectTime.getJSONArray("days");
            if (daysArray.length() != 0) {
                for (int k = 0; k < daysArray.length(); k++) {
                    JSONObject selObject = daysArray.getJSONObject(k);
                    if (int_init_repeatMode == 0) {
                        for (int j = 0; j < lstEnabledDays.size(); j++) {
                            if (lstEnabledDays.get(j).equals("" + k)) {
                                JSONArray a = selObject.getJSONArray("slots");
                                for (int l = 0; l < a.length(); l++) {
                                    JSONObject jsonObjectTimeObject = a.getJSONObject(l);
                                    if (action_type.equals("Edit")) {
                                        if (getCategoryInt(selectedCategoryValue) == jsonObjectTimeObject.getInt("slotType")) {
                                            if (init_edit_times.getInt(0) == jsonObjectTimeObject.getInt("startTime")
                                                    &&
                                                    init_edit_times.getInt(1) == (jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration"))
                                                    ) {
                                                a.remove(l);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Utilities.logI("jsonObjectTime deleteExistingTimeSlotOverride New : " + jsonObject);
            GryphonApplication.newStartEndTimes = jsonObject.toString();
        } catch (Exception e) {
            Utilities.logErrors(" deleteExistingTimeSlotOverride for New times for Internetschedule : " + e.getLocalizedMessage());
        }
    }

    /**
     * Writes the new slot (start, duration getEndTime() - start_minutes, category type, status 1)
     * into each selected day of the active schedule, removing the original slot first when
     * editing, and adds matching override slots for today, tomorrow or yesterday as bedtime
     * spill-over requires. Example: start 1320 with an end of 07:00 the next day stores a duration
     * of 540.
     */
    @SuppressLint("NewApi")
    void loadOldDataWithNewData() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectTime = new JSONObject();
        try {
            if (GryphonApplication.newStartEndTimes.length() > 0) {
                jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
            } else {
                jsonObject = new JSONObject(getInternetScheduleOfflineData());
            }

            Utilities.logI("jsonObjectTime Old : " + jsonObject);

            // Reads the category from the label at merge time, so a category changed in the dialog
            // is what gets stored.
            String selectedCategoryValue = lblCategory.getText().toString().trim();
            jsonObjectTime = jsonObject.getJSONObject("internet_schedule");
            // Index of the current day; when the field is missing it stays 0 (Monday).
            int dayID = 0;
            try {
                dayID = jsonObject.getInt("dayId");
            } catch (Exception e) {
                Utilities.logErrors(" fetching dayId in  loadOldDataWithNewData() : " + e.getLocalizedMessage());
            }
            // The override schedule is kept separately so that weekly edits can also add slots to
            // today's, tomorrow's or yesterday's override days.
            JSONObject selObjectOverride = new JSONObject();
            try {
                if (ViewType.equals("SingleDay")) {
                    jsonObjectTime = jsonObject.getJSONObject("override_schedule");
                }
                selObjectOverride = jsonObject.getJSONObject("override_schedule");
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors(" in loadOldDataWithNewData while fetching the override schedule : " + e.getLocalizedMessage());
            }


            JSONArray daysArray = jsonObjectTime.getJSONArray("days");
            // An empty days array produces a new seven-day structure holding only this slot on
            // selected_day. It replaces the whole shared string, so other keys are not carried
            // over.
            if (daysArray.length() == 0) {
                JSONObject jsonObjectiNew = new JSONObject();
                JSONObject jsonObjectTimeNew = new JSONObject("{\"days\":[{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]}]}");
                JSONArray daysArrayNew = jsonObjectTimeNew.getJSONArray("days");
                JSONObject timObject = new JSONObject();
                timObject.put("startTime", start_minutes);
                timObject.put("duration", getEndTime() - start_minutes);
                timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                JSONObject selObjectNew = daysArrayNew.getJSONObject(Integer.parseInt(selected_day));
                JSONArray aNew = selObjectNew.getJSONArray("slots");
                aNew.put(aNew.length(), timObject);
                if (ViewType.equals("SingleDay")) {
                    jsonObjectiNew.put("override_schedule", jsonObjectTimeNew);
                } else {
                    jsonObjectiNew.put("internet_schedule", jsonObjectTimeNew);
                }
                Utilities.logI("New format loadOldDataWithNewData : " + jsonObjectiNew);
                GryphonApplication.newStartEndTimes = jsonObjectiNew.toString();
                return;
            } else {

                // For each day k that is in the list, the inner loop handles it once and then
                // breaks.
                for (int k = 0; k < daysArray.length(); k++) {
                    JSONObject selObject = daysArray.getJSONObject(k);

                    if (int_selected_repeatMode == 0) {
                        for (int i = 0; i < lstEnabledDays.size(); i++) {
                            if (lstEnabledDays.get(i).equals("" + k)) {
                                JSONArray a = selObject.getJSONArray("slots");
                                for (int l = 0; l < a.length(); l++) {
                                    JSONObject jsonObjectTimeObject = a.getJSONObject(l);
                                    if (action_type.equals("Edit")) {
                                        if (getCategoryInt(selectedCategoryValue) == jsonObjectTimeObject.getInt("slotType")) {
                                            if (init_edit_times.getInt(0) == jsonObjectTimeObject.getInt("startTime")
                                                    &&
                                                    init_edit_times.getInt(1) == (jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration"))
                                                    ) {
                                                a.remove(l);
                                            }
                                        }
                                    }
                                }
                                // The weekly schedule always gets the slot on day k; the
                                // today-only branch can move it instead.
                                JSONObject timObject = new JSONObject();
                                if (!ViewType.equals("SingleDay")) {

                                    timObject.put("startTime", start_minutes);
                                    timObject.put("duration", getEndTime() - start_minutes);
                                    timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                    try {
                                        timObject.put("slotStatus", 1);
                                    } catch (Exception e) {
                                    }
                                    a.put(a.length(), timObject);
                                } else {
                                    // A today-only bedtime that starts before the current time
                                    // goes to the day after dayId (6 wraps to 0); otherwise it
                                    // goes to day k.
                                    if (start_minutes < routertimeInMinutes && selectedCategoryValue.equals("Bedtime")) {
                                        int start_day_one = dayID + 1;
                                        if (start_day_one > 6) {
                                            start_day_one = 0;
                                        }
                                        JSONObject selObjectOne = daysArray.getJSONObject(start_day_one);
                                        JSONArray a_one = selObjectOne.getJSONArray("slots");
                                        timObject.put("startTime", start_minutes);
                                        timObject.put("duration", getEndTime() - start_minutes);
                                        timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                        try {
                                            timObject.put("slotStatus", 1);
                                        } catch (Exception e) {
                                        }
                                        a_one.put(a_one.length(), timObject);
                                    } else {
                                        timObject.put("startTime", start_minutes);
                                        timObject.put("duration", getEndTime() - start_minutes);
                                        timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                        try {
                                            timObject.put("slotStatus", 1);
                                        } catch (Exception e) {
                                        }
                                        a.put(a.length(), timObject);
                                    }
                                }

                                try {
                                    // For a weekly edit on today's day, the slot is also added to
                                    // today's override unless the original edited slot is already
                                    // there, which avoids a second copy.
                                    if (!ViewType.equals("SingleDay") && k == dayID) {

                                        JSONObject selObjectOverride1 = selObjectOverride.getJSONArray("days").getJSONObject(dayID);
                                        JSONArray aOverride = selObjectOverride1.getJSONArray("slots");
                                        boolean alreadyPresentInOverride = false;
                                        for (int l = 0; l < aOverride.length(); l++) {
                                            JSONObject jsonObjectTimeObject = aOverride.getJSONObject(l);
                                            if (action_type.equals("Edit")) {
                                                if (getCategoryInt(selectedCategoryValue) == jsonObjectTimeObject.getInt("slotType")) {
                                                    if (init_edit_times.getInt(0) == jsonObjectTimeObject.getInt("startTime")
                                                            &&
                                                            init_edit_times.getInt(1) == (jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration"))
                                                            ) {
                                                        alreadyPresentInOverride = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (!alreadyPresentInOverride) {
                                            timObject = new JSONObject();
                                            timObject.put("startTime", start_minutes);
                                            timObject.put("duration", getEndTime() - start_minutes);
                                            timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                            timObject.put("slotStatus", 1);
                                            aOverride.put(aOverride.length(), timObject);
                                        }
                                    } else if (!ViewType.equals("SingleDay")) {

                                        // Tomorrow's override gets the slot too when tomorrow is
                                        // being written and the event is a bedtime starting before
                                        // noon (720).
                                        int start_day_one = dayID + 1;
                                        if (start_day_one > 6) {
                                            start_day_one = 0;
                                        }

                                        if (k == start_day_one && start_minutes < (12 * 60) && selectedCategoryValue.equals("Bedtime")) {
                                            JSONObject selObjectOverride1 = selObjectOverride.getJSONArray("days").getJSONObject(start_day_one);
                                            JSONArray aOverride = selObjectOverride1.getJSONArray("slots");

                                            timObject = new JSONObject();
                                            timObject.put("startTime", start_minutes);
                                            timObject.put("duration", getEndTime() - start_minutes);
                                            timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                            timObject.put("slotStatus", 1);
                                            aOverride.put(aOverride.length(), timObject);
                                        }
                                    }

                                    if (!ViewType.equals("SingleDay")) {
                                        int previousDay = dayID - 1;
                                        if (previousDay == -1) {
                                            previousDay = 6;
                                        }
                                        Utilities.logI(lstEnabledDays + "  " + lstEnabledDays.contains("" + previousDay) + "  getEndTime() : " + getEndTime() + "  i  : " + k + " previousDay:  " + previousDay + "    " + selectedCategoryValue);
                                        // When yesterday is a selected day and the bedtime runs
                                        // past midnight, yesterday's override also gets the slot,
                                        // so tonight's spill-over into today is covered. A missing
                                        // override_schedule lands in the empty catch and skips all
                                        // three additions.
                                        if (lstEnabledDays.contains("" + previousDay) && (k == previousDay) && getEndTime() > (24 * 60) && selectedCategoryValue.equals("Bedtime")) {
                                            JSONObject selObjectOverride1 = selObjectOverride.getJSONArray("days").getJSONObject(previousDay);
                                            JSONArray aOverride = selObjectOverride1.getJSONArray("slots");

                                            timObject = new JSONObject();
                                            timObject.put("startTime", start_minutes);
                                            timObject.put("duration", getEndTime() - start_minutes);
                                            timObject.put("slotType", getCategoryInt(selectedCategoryValue));
                                            timObject.put("slotStatus", 1);
                                            aOverride.put(aOverride.length(), timObject);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                // Day k has been handled, so the remaining list entries are not
                                // checked for it.
                                break;
                            }
                        }
                    }

                }
            }
            Utilities.logI("jsonObjectTime New : " + jsonObject);
            GryphonApplication.newStartEndTimes = jsonObject.toString();
        } catch (Exception e) {
            Utilities.logErrors(" loadOldDataWithNewData for New times for Internetschedule : " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the cached schedule response for this user from tbl_OfflineCache, keyed by API URL +
     * command + device id + "/" + user_id. Returns the response's data as a string when its status
     * is "ok"; otherwise returns "", which makes every caller's JSON parse fail into its catch.
     */
    String getInternetScheduleOfflineData() {
        String s1 = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_id = api_url + api_command;
        unique_id = unique_id + "/" + user_id;
        // The query runs inside a transaction that is marked successful and ended in finally; the
        // cursor is still read after the transaction ends.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor outlet_cur;
        try {
            outlet_cur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        // Only the first row is read; when no row matches, the result stays "".
        if (outlet_cur.getCount() > 0) {
            outlet_cur.moveToNext();
            String cached = outlet_cur.getString(outlet_cur.getColumnIndex("data"));
            try {
                JSONObject outlet_res = new JSONObject(cached);
                String status = outlet_res.getString("status");
                if (status.equals("ok")) {
                    s1 = outlet_res.getString("data");
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule " + "loadEventsfromDB : " + e.getLocalizedMessage());
            }
        }
        // Closed on every path before returning, whether or not a row was found.
        outlet_cur.close();
        return s1;
    }

    /**
     * Opens the 12-hour time picker preset to the current start or end, then applies the chosen
     * time: it updates the minutes, label, tag and day, derives the end day for bedtimes and marks
     * invalid ranges with a strike-through. The type is "Start" or "End"; selectedDay seeds the
     * picker's day.
     */
    public void openTimePickerDialog(final String type, int selectedDay) {
        String timeslected = "";

        if (type.equals("Start")) {
            // An empty tag falls back to the initial minutes. Example: 1350 presets the picker
            // with "22:30".
            if (lbl_StartTime.getTag().toString().length() == 0) {
                timeslected = "" + (init_start_minutes / 60) + ":" + (init_start_minutes % 60);
            } else {
                timeslected = "" + (Integer.parseInt(lbl_StartTime.getTag().toString()) / 60) + ":" + (Integer.parseInt(lbl_StartTime.getTag().toString()) % 60);
            }
        } else {
            if (lbl_EndTime.getTag().toString().length() == 0) {
                timeslected = "" + (init_end_minutes / 60) + ":" + (init_end_minutes % 60);
            } else {
                timeslected = "" + (Integer.parseInt(lbl_EndTime.getTag().toString()) / 60) + ":" + (Integer.parseInt(lbl_EndTime.getTag().toString()) % 60);
            }

        }
        Utilities.logI("TimePickerPopWin.OnTimePickedListener selected_day & Type : " + selectedDay + "     " + action_type + "     " + type + "    " + timeslected + "    " + init_end_minutes);

        TimePickerPopWin pickerPopWin = new TimePickerPopWin.Builder(thisActivity, new TimePickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hour, int minute, int AmorPm, String AmOrPm, String ttype, int selectedDay) {

                // Converts the picker's 12-hour value to 24-hour: 12 PM stays 12, 12 AM becomes 0,
                // and any other PM hour gets 12 added, so 3 PM becomes 15.
                if (AmOrPm.equals("PM") && hour == 12) {
                    hour = 12;
                } else if (AmOrPm.equals("AM") && hour == 12) {
                    hour = 0;
                } else if (AmOrPm.equals("PM")) {
                    hour = hour + 12;
                }
                // A new start also sets selected_day to the day chosen in the picker.
                if (type.equals("Start")) {
                    selected_day = Integer.toString(selectedDay);
                    start_minutes = hour * 60 + minute;
                    lbl_StartTime.setText(setTimeTo24Hours(format2LenStr(hour) + ":" + format2LenStr(minute)));
                    lbl_StartTime.setTag(start_minutes + "");
                    try {
                        // Keeps the end at most one day after the new start day. Example: start
                        // day 2 with end day 4 becomes end day 3.
                        if (selected_end_day - selectedDay > 1) {
                            selected_end_day = selectedDay + 1;
                        }

                        // Redraws the end label from end_minutes, so its text and tag stay in step
                        // with the field.
                        lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(end_minutes / 60) + ":" + format2LenStr(end_minutes % 60)));
                        lbl_EndTime.setTag(end_minutes);
                    } catch (Exception e) {

                    }
                    // Only flows other than Edit and AddNew move the end to one hour after the new
                    // start. Example: a start of 540 sets the end to 600, shown as "10:00 AM".
                    if (!action_type.equals("Edit") && !action_type.equals("AddNew")) {
                        try {
                            end_minutes = start_minutes + (60);
                            lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(end_minutes / 60) + ":" + format2LenStr(end_minutes % 60)));
                            lbl_EndTime.setTag(end_minutes + "");
                        } catch (Exception e) {

                        }

                        // Categories other than Bedtime also force the end onto the start day.
                        if (!lblCategory.getText().toString().trim().equals("Bedtime")) {
                            selected_end_day = Integer.parseInt(selected_day);
                            end_minutes = start_minutes + (60);
                            Utilities.logI("selcted_end_minutes : " + end_minutes);
                            lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(end_minutes / 60) + ":" + format2LenStr(end_minutes % 60)));
                            lbl_EndTime.setTag(end_minutes + "");
                        }
                    }
                } else {
                    // Setting the end also takes the end day from the picker.
                    selected_end_day = selectedDay;
                    end_minutes = hour * 60 + minute;
                    Utilities.logI("selcted_end_minutes : " + end_minutes);
                    lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(hour) + ":" + format2LenStr(minute)));
                    lbl_EndTime.setTag(end_minutes + "");
                }
                // A bedtime ending before its start time ends on the next day
                try {
                    // Example: a bedtime from 1320 (22:00) to 420 (07:00) has its end before its
                    // start, so the end day becomes the start day plus one. For Sunday (6) that
                    // gives 7, which getEndTime counts as one day later.
                    if (lblCategory.getText().toString().trim().equals("Bedtime")) {
                        int starttime = Integer.parseInt(lbl_StartTime.getTag().toString());
                        int endtime = Integer.parseInt(lbl_EndTime.getTag().toString());
                        if (endtime < starttime) {
                            selected_end_day = Integer.parseInt(selected_day) + 1;
                        } else {
                            selected_end_day = Integer.parseInt(selected_day);
                        }
                    }
                } catch (Exception e) {

                }

                Utilities.logI("Startday : " + selected_day + "  End Day : " + selected_end_day);

                // A Sunday start with a Monday end is a valid one-day span, so only the start
                // strike-through is cleared and no further check runs.
                if (selected_end_day == 0 && Integer.parseInt(selected_day) == 6) {

                    removeStrikeThroughText(lbl_StartTime);
                } else if (Integer.parseInt(selected_day) > selected_end_day) {

                    // An end day before the start day only marks the end label; no alert is shown
                    // here.
                    strikeThroughText(lbl_EndTime);
                } else {


                    removeStrikeThroughText(lbl_StartTime);
                    removeStrikeThroughText(lbl_EndTime);
                    // Silent check: invalid times show only as a strike-through, and the alert
                    // comes at save time.
                    checkTimesAreCorrect(false);
                }
            }
        }).textConfirm(thisActivity.getResources().getString(R.string.done).toUpperCase())
                .textCancel(thisActivity.getResources().getString(R.string.cancel))
                .btnTextSize(16)
                .viewTextSize(18)
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .colorConfirm(thisActivity.getResources().getColor(R.color.white))
                .initSelectedDay(selectedDay)
                .initSelectedStartDayForEndDay(Integer.parseInt(selected_day))
                .timeChose(timeslected)
                .initSelectedCategory(lblCategory.getText().toString().trim())
                .initSelectedTimeType(type)

                .build();
        // Appears over the host activity; everything above runs in the callback once the user
        // confirms.
        pickerPopWin.showPopWin(thisActivity);
    }

    /**
     * Opens the repeat-mode picker and stores the chosen mode's index and name. Only mode 0 lets
     * the slot loops write anything.
     */
    public void openRepeatModeDialog(final String Title, int selectedDay) {
        try {
            // Derives the hour from the start tag. Example: 1110 gives "18:30", so hour 18 passes
            // the 17 limit below. A missing or unreadable tag keeps the day that was passed in.
            String timeslected = (Integer.parseInt(lbl_StartTime.getTag().toString()) / 60) + ":" + (Integer.parseInt(lbl_StartTime.getTag().toString()) % 60);
            String split_time[] = timeslected.split(":");
            int hourofday = Integer.parseInt(split_time[0]);
            // Late events on Friday or Sunday preselect the following day
            if (selectedDay == 4 && hourofday > 17) {
                selectedDay = 5;
            } else if (selectedDay == 6 && hourofday > 17) {
                selectedDay = 0;
            }
        } catch (Exception e) {

        }


        RepeatModePopWin pickerPopWin = new RepeatModePopWin.Builder(thisActivity, new RepeatModePopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int selectedDay) {

                // Index 0 to 3 maps to Never, Everyday, Weekdays and Weekend; both the label and
                // the fields are updated.
                lbl_RepeatMode.setText(getRepeatModeNameFromInt(selectedDay));
                selected_repeatmode = getRepeatModeNameFromInt(selectedDay);
                int_selected_repeatMode = selectedDay;
            }
        }).textConfirm(thisActivity.getResources().getString(R.string.done))
                .textCancel(thisActivity.getResources().getString(R.string.cancel))
                .btnTextSize(16)
                .viewTextSize(18)
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .colorConfirm(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .initSelectedDay(selectedDay)
                .initSelectedRepeat(lbl_RepeatMode.getText().toString().trim())

                .build();
        pickerPopWin.showPopWin(thisActivity);
    }

    /**
     * Opens the category picker. Screentime switches to the allowance panel and reloads the day
     * selection from the allowance data. Other categories show the time rows again, recompute the
     * end day and check the times silently.
     */
    public void openCategoryDialog(final String Title, int selectedDay) {
        CategoryModePopWin pickerPopWin = new CategoryModePopWin.Builder(thisActivity, new CategoryModePopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int selectedDay) {
                // The picker index maps through getCategoryNameFromInt (0 Homework, 1 Bedtime, 2
                // Suspend, 3 Screentime), which is a different numbering from the stored slotType
                // codes.
                lblCategory.setText(getCategoryNameFromInt(selectedDay));
                if (getCategoryNameFromInt(selectedDay).equals("Screentime")) {
                    llScreenTime.setVisibility(View.VISIBLE);
                    llStartEndTimes.setVisibility(View.GONE);
                    setMessageForWeek(lblCategory.getText().toString().trim());

                    // Clears all day labels and both lists before loadScreenTime, because
                    // loadScreenTime toggles days with switchDays and copies them into the
                    // snapshot.
                    unSelectDay(lblMonday);
                    unSelectDay(lblTuesday);
                    unSelectDay(lblWednesday);
                    unSelectDay(lblThursday);
                    unSelectDay(lblFriday);
                    unSelectDay(lblSaturday);
                    unSelectDay(lblSunday);
                    lstEnabledDays.clear();
                    init_lstEnabledDays.clear();
                    loadScreenTime(true);
                } else {
                    llScreenTime.setVisibility(View.GONE);
                    llStartEndTimes.setVisibility(View.VISIBLE);

                    // A non-bedtime category cannot cross midnight, so its end moves to the start
                    // day and the end label is redrawn.
                    if (!getCategoryNameFromInt(selectedDay).equals("Bedtime")) {
                        selected_end_day = Integer.parseInt(selected_day);
                        Utilities.logI("selcted_end_minutes : " + end_minutes);
                        lbl_EndTime.setText(setTimeTo24Hours(format2LenStr(end_minutes / 60) + ":" + format2LenStr(end_minutes % 60)));
                        lbl_EndTime.setTag(end_minutes + "");
                    } else {
                        // A bedtime keeps its end on the start day unless the end is earlier than
                        // the start, as in the time picker. Both tags must parse as numbers.
                        int starttime = Integer.parseInt(lbl_StartTime.getTag().toString());
                        int endtime = Integer.parseInt(lbl_EndTime.getTag().toString());
                        if (endtime < starttime) {
                            selected_end_day = Integer.parseInt(selected_day) + 1;
                        } else {
                            selected_end_day = Integer.parseInt(selected_day);
                        }
                    }

                    // Refreshes the strike-through and the note, since both depend on the
                    // category.
                    checkTimesAreCorrect(false);
                    setMessageForWeek(lblCategory.getText().toString().trim());
                }

            }
        }).textConfirm(thisActivity.getResources().getString(R.string.done))
                .textCancel(thisActivity.getResources().getString(R.string.cancel))
                .btnTextSize(16)
                .viewTextSize(18)
                .colorCancel(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .colorConfirm(thisActivity.getResources().getColor(R.color.gryphon_orange))
                .initSelectedDay(2)
                .initSelectedCategory(lblCategory.getText().toString().trim())

                .build();
        pickerPopWin.showPopWin(thisActivity);
    }

    /**
     * Opens an hours-and-quarters picker preset from a minute total. Example: 135 minutes gives 2
     * hours and quarter index 1. Any minute value other than 15, 30 or 45 presets index 0.
     */
    public void openTime24HoursPickerDialog(final String type, int lblRewardTime) {
        Utilities.logI("openTime24HoursPickerDialog lblRewardTime.getTag : " + lblRewardTime);
        int hours = lblRewardTime / 60;
        int minutes = lblRewardTime % 60;
        int min_selected = 0;
        if (minutes == 15) {
            min_selected = 1;
        } else if (minutes == 30) {
            min_selected = 2;
        } else if (minutes == 45) {
            min_selected = 3;
        }


        Time24HoursPickerPopWin pickerPopWin = new Time24HoursPickerPopWin.Builder(thisActivity, new Time24HoursPickerPopWin.OnTimePickedListener() {
            @Override
            public void onTimePickCompleted(int hours, int min) {

                if (type.equals("Allowance")) {
                    // The picker returns a quarter index, so the minutes are index × 15. Example:
                    // index 2 gives 30 minutes.
                    setAllowanceText(hours, min * 15);
                }

            }
        }).

                textConfirm(thisActivity.getResources().
                        getString(R.string.done)).

                textCancel(thisActivity.getResources().

                        getString(R.string.cancel)).

                btnTextSize(16).

                viewTextSize(18).

                colorCancel(thisActivity.getResources().

                        getColor(R.color.gryphon_orange))

                .colorConfirm(thisActivity.getResources().

                        getColor(R.color.gryphon_orange))

                .initSelectedDay(2)
                .initSelectedRepeat(hours)
                .initSelectedMin(min_selected)
                .initSelectedType("AllowedTime")
                .build();
        pickerPopWin.showPopWin(thisActivity);
    }

    /**
     * The label shows text, while the tag holds the total minutes used by saving and by the change
     * checks. Example: 2 hours and 30 minutes store 150.
     */
    private void setAllowanceText(int hrs, int mins) {
        lblAllowanceTime.setText(getHoursName(hrs) + " " + getMinsName(mins));
        lblAllowanceTime.setTag(hrs * 60 + mins);
    }

    /**
     * Singular only for exactly one hour; 0 hours reads as plural.
     */
    String getHoursName(int hours) {
        if (hours == 1) {
            return "1 " + thisActivity.getResources().getString(R.string.hour);
        } else {
            return hours + " " + thisActivity.getResources().getString(R.string.hours);
        }
    }

    /**
     * The four quarter values keep two-digit text, so 0 reads "00"; any other value is printed as
     * is.
     */
    String getMinsName(int selectedMin) {
        if (selectedMin == 0) {
            return "00 " + thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else if (selectedMin == 15) {
            return "15 " + thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else if (selectedMin == 30) {
            return "30 " + thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else if (selectedMin == 45) {
            return "45 " + thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        } else {
            return selectedMin + " " + thisActivity.getResources().getString(R.string.minutes_1stLettercaps);
        }

    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07", for the "HH:mm" strings that
     * setTimeTo24Hours splits.
     */
    public static String format2LenStr(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * Maps a picker index to a category label from resources; unknown indices fall back to
     * Homework.
     */
    public String getCategoryNameFromInt(int selectedDay) {

        if (selectedDay == 0) {
            return thisActivity.getResources().getString(R.string.homework);
        } else if (selectedDay == 1) {
            return thisActivity.getResources().getString(R.string.bedtime);
        } else if (selectedDay == 2) {
            return thisActivity.getResources().getString(R.string.suspend);
        } else if (selectedDay == 3) {
            return thisActivity.getResources().getString(R.string.screentime);
        }

        return thisActivity.getResources().getString(R.string.homework);

    }

    /**
     * Maps a label to the stored slotType code: Bedtime 1, Homework 2, Suspend 3, Screentime 4.
     * Any other text, including a label not spelled exactly so, counts as 1.
     */
    public static int getCategoryInt(String category_name) {

        if (category_name.equals("Bedtime")) {
            return 1;
        } else if (category_name.equals("Homework")) {
            return 2;
        } else if (category_name.equals("Suspend")) {
            return 3;
        } else if (category_name.equals("Screentime")) {
            return 4;
        }
        return 1;

    }

    /**
     * Returns the end as minutes from midnight of the start day, adding 1440 for each day between
     * start and end. Example: start day 2, end day 3 and an end of 420 give 1860.
     */
    int getEndTime() {
        Utilities.logI("getEndTime()  selectedDay : " + selected_day + "   Selected End day : " + selected_end_day);
        if (selected_end_day > Integer.parseInt(selected_day)) {
            int days = selected_end_day - Integer.parseInt(selected_day);
            return end_minutes + (1440 * days);

        } else {
            // Sunday (6) to Monday (0) counts as one day later, so 420 becomes 1860; every other
            // case with an end day not after the start day returns end_minutes unchanged.
            if (Integer.parseInt(selected_day) == 6 && selected_end_day == 0) {
                return end_minutes + (1440);
            } else {
                return end_minutes;
            }

        }

    }

    /**
     * Discards the edit. Normal flows clear all three pending shared strings, including edits
     * stored by the overlap checks; the new-user flow restores the snapshot taken in init. It then
     * leaves the screen.
     */
    public Runnable bproc_back() {
        return new Runnable() {
            @Override
            public void run() {
                if (!type.equals("imgAddUser")) {
                    GryphonApplication.newStartEndTimes = "";
                    GryphonApplication.newAllowanceTimes = "";
                    GryphonApplication.totalScreenTimeResponse = "";
                } else {
                    GryphonApplication.newStartEndTimes = temp_newStartEndTimes;
                }
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Deletes the event series: its original slots are removed from the initial days in both the
     * weekly and the override schedule, and the result stays in the shared string. No request is
     * sent before leaving.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {

                deleteExistingTimeSlot(int_init_repeatMode, init_lstEnabledDays);
                deleteExistingTimeSlotOverride(int_init_repeatMode, init_lstEnabledDays);
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }

    /**
     * Resets the allowance of the selected days to the whole day and, when a pending allowance
     * exists, queues the loading indicator and then the PUT on one executor, so they run in that
     * order.
     */
    public Runnable aproc_screenTime() {
        return new Runnable() {
            @Override
            public void run() {

                deleteExistingTimeSlotScreenTime(int_init_repeatMode, lstEnabledDays);
                if (GryphonApplication.newAllowanceTimes.length() > 0) {

                    ExecutorService service = Executors.newSingleThreadExecutor();

                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.deleting_please_wait));
                        }
                    });
                    service.submit(new UpdateScreenTime());
                    service.shutdown();
                }
            }
        };
    }

    /**
     * Overwrite path: merges the new slot into the schedule whose overlaps the checks already
     * removed. The today-only view repeats the current-time checks before sending, and other views
     * just leave.
     */
    public Runnable bproc_back_only() {
        return new Runnable() {
            @Override
            public void run() {
                loadOldDataWithNewData();

                if (ViewType.equals("SingleDay")) {
                    if (ViewTypeStatus.equals("InProgress") && routertimeInMinutes > 0 && getEndTime() < routertimeInMinutes) {
                        Utilities.showAlert(thisActivity, lblCategory.getText().toString().trim() + " " + thisActivity.getResources().getString(R.string.has_a_later_endtime_than_current_time));
                    } else if (start_minutes < routertimeInMinutes && getEndTime() < routertimeInMinutes) {
                        Utilities.showAlert(thisActivity, lblCategory.getText().toString().trim() + " " + thisActivity.getResources().getString(R.string.has_a_later_start_end_times_than_current_time));
                    } else {
                        callUpdateInternetScheduleAPI();
                    }
                } else {
                    thisActivity.getFragmentManager().popBackStack();
                }
            }
        };
    }

    /**
     * Runnable that does nothing, used for the dialog choice that should only close the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Sends the user down the normal save path, including all validation, by simulating a tap on
     * the save label.
     */
    public Runnable bproc_SaveClick() {
        return new Runnable() {
            @Override
            public void run() {
                lblSave.performClick();
            }
        };
    }

    /**
     * The flag is drawn by the custom text view; invalidate forces a redraw so the line appears at
     * once.
     */
    void strikeThroughText(TextViewCustom textCustom) {
        textCustom.addStrike = true;
        textCustom.invalidate();

    }

    void removeStrikeThroughText(TextViewCustom textCustom) {
        textCustom.addStrike = false;
        textCustom.invalidate();
    }

    /**
     * Compares start and end on the start day by hour and then by minute, marking bad values with
     * a strike-through. With showAlert true it also shows the alert and returns its text; with
     * false it returns "" and only marks the labels. An end on another day skips the order checks.
     */
    String checkTimesAreCorrect(boolean showAlert) {

        String err_message = "";

        removeStrikeThroughText(lbl_StartTime);
        removeStrikeThroughText(lbl_EndTime);

        Utilities.logE("lbl_EndTime.getTag() : " + lbl_EndTime.getTag());
        // The end tag must hold a number; "HH:mm" is rebuilt from the minutes and split again.
        // Example: 545 becomes hour 9 and minute 5.
        String timeChose = Integer.parseInt(lbl_EndTime.getTag().toString()) / 60 + ":" + Integer.parseInt(lbl_EndTime.getTag().toString()) % 60;
        String[] end_times = timeChose.split(":");
        int hourOfDay = Integer.parseInt(end_times[0]);
        int minute = Integer.parseInt(end_times[1]);
        // An end on a different day is left to saveEvent's span checks.
        if (selected_end_day != Integer.parseInt(selected_day)) {
            return err_message;
        }
        if (selected_end_day > Integer.parseInt(selected_day)) {
            hourOfDay = hourOfDay + 24;
        }
        Utilities.logE("lbl_StartTime.getTag() : " + lbl_StartTime.getTag());
        timeChose = Integer.parseInt(lbl_StartTime.getTag().toString()) / 60 + ":" + Integer.parseInt(lbl_StartTime.getTag().toString()) % 60;
        String[] start_times = timeChose.split(":");
        int shourOfDay = Integer.parseInt(start_times[0]);
        int sminute = Integer.parseInt(start_times[1]);
        // Example: start 600 (10:00) and end 540 (09:00) give hour 9 < 10, so the end label is
        // struck.
        if (hourOfDay < shourOfDay) {
            if (showAlert) {
                err_message = startTimeIsGreaterThanEndTime;
                err_message = lblCategory.getText().toString().trim() + " " + err_message;
                strikeThroughText(lbl_EndTime);
                Utilities.showAlert(thisActivity, err_message);
            } else {
                strikeThroughText(lbl_EndTime);
            }
            return err_message;
        } else if (hourOfDay == shourOfDay) {
            if (minute == sminute) {
                if (showAlert) {
                    strikeThroughText(lbl_StartTime);
                    strikeThroughText(lbl_EndTime);
                    err_message = thisActivity.getResources().getString(R.string.start_time_and_end_times_are_same);
                    Utilities.showAlert(thisActivity, err_message);
                } else {
                    strikeThroughText(lbl_StartTime);
                    strikeThroughText(lbl_EndTime);
                }
                return err_message;
            } else if (minute < sminute) {
                if (showAlert) {
                    err_message = startTimeIsGreaterThanEndTime;
                    err_message = lblCategory.getText().toString().trim() + " " + err_message;
                    strikeThroughText(lbl_EndTime);
                    Utilities.showAlert(thisActivity, err_message);
                } else {
                    strikeThroughText(lbl_EndTime);
                }
                return err_message;
            }
        }
        // Runs only when the order checks pass. Example: start 480 and end 1260 give 780 minutes,
        // over the 720 limit.
        if (getEndTime() - start_minutes > 720) {
            if (showAlert) {
                err_message = morethen12HrsError;
                err_message = lblCategory.getText().toString().trim() + " " + err_message;
                strikeThroughText(lbl_EndTime);
                Utilities.showAlert(thisActivity, err_message);
            } else {
                strikeThroughText(lbl_EndTime);
            }
        }
        return err_message;

    }

    /**
     * Chooses which day labels start selected. A new event selects the day the screen was opened
     * for. A weekly edit selects every day holding a slot with the same category and exactly the
     * initial start and end, falling back to the opening day. A today-only edit uses the
     * schedule's dayId. The weekly result is copied into the snapshot for change detection.
     */
    void checkForRepeatModeStatus() {
        if (action_type.equals("AddNew")) {
            if (init_selected_day.equals("0")) {
                switchDays(lblMonday, lstEnabledDays);
            } else if (init_selected_day.equals("1")) {
                switchDays(lblTuesday, lstEnabledDays);
            } else if (init_selected_day.equals("2")) {
                switchDays(lblWednesday, lstEnabledDays);
            } else if (init_selected_day.equals("3")) {
                switchDays(lblThursday, lstEnabledDays);
            } else if (init_selected_day.equals("4")) {
                switchDays(lblFriday, lstEnabledDays);
            } else if (init_selected_day.equals("5")) {
                switchDays(lblSaturday, lstEnabledDays);
            } else if (init_selected_day.equals("6")) {
                switchDays(lblSunday, lstEnabledDays);
            }
        } else {

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectTime = new JSONObject();
            try {
                // The new-user flow reads its pending string, and the others read the cache; a
                // parse failure lands in the outer catch, which leaves every day unselected.
                if (!type.equals("imgAddUser")) {
                    jsonObject = new JSONObject(getInternetScheduleOfflineData());
                } else {
                    jsonObject = new JSONObject(GryphonApplication.newStartEndTimes);
                }

                Utilities.logI("jsonObjectTime checkForRepeatModeStatus : " + jsonObject);
                if (!ViewType.endsWith("SingleDay")) {
                    String selectedCategoryValue = init_selected_category;
                    jsonObjectTime = jsonObject.getJSONObject("internet_schedule");
                    JSONArray daysArray = jsonObjectTime.getJSONArray("days");
                    int sun = 0;
                    int mon = 0;
                    int tue = 0;
                    int wed = 0;
                    int thu = 0;
                    int fri = 0;
                    int sat = 0;
                    if (daysArray.length() != 0) {
                        for (int k = 0; k < daysArray.length(); k++) {
                            JSONObject selObject = daysArray.getJSONObject(k);
                            JSONArray a = selObject.getJSONArray("slots");
                            for (int l = 0; l < a.length(); l++) {

                                JSONObject jsonObjectTimeObject = a.getJSONObject(l);
                                // Example: with the initial times [1320, 1860], every day holding
                                // a bedtime with startTime 1320 and duration 540 is marked.
                                if (getCategoryInt(selectedCategoryValue) == jsonObjectTimeObject.getInt("slotType")) {
                                    if (init_edit_times.getInt(0) == jsonObjectTimeObject.getInt("startTime")
                                            &&
                                            init_edit_times.getInt(1) == (jsonObjectTimeObject.getInt("startTime") + jsonObjectTimeObject.getInt("duration"))
                                            ) {
                                        if (k == 0) {
                                            mon = 1;
                                        } else if (k == 1) {
                                            tue = 1;
                                        } else if (k == 2) {
                                            wed = 1;
                                        } else if (k == 3) {
                                            thu = 1;
                                        } else if (k == 4) {
                                            fri = 1;
                                        } else if (k == 5) {
                                            sat = 1;
                                        } else if (k == 6) {
                                            sun = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each day is toggled at most once, and switchDays sorts the list, so the
                    // order of these calls does not matter.
                    if (sun == 1) {
                        switchDays(lblSunday, lstEnabledDays);
                    }
                    if (mon == 1) {
                        switchDays(lblMonday, lstEnabledDays);
                    }
                    if (tue == 1) {
                        switchDays(lblTuesday, lstEnabledDays);
                    }
                    if (wed == 1) {
                        switchDays(lblWednesday, lstEnabledDays);
                    }
                    if (thu == 1) {
                        switchDays(lblThursday, lstEnabledDays);
                    }
                    if (fri == 1) {
                        switchDays(lblFriday, lstEnabledDays);
                    }
                    if (sat == 1) {
                        switchDays(lblSaturday, lstEnabledDays);
                    }
                    // No matching slot was found, so the day the screen opened on is selected as
                    // the default.
                    if (lstEnabledDays.size() == 0) {
                        if (init_selected_day.equals("0")) {
                            switchDays(lblMonday, lstEnabledDays);
                        } else if (init_selected_day.equals("1")) {
                            switchDays(lblTuesday, lstEnabledDays);
                        } else if (init_selected_day.equals("2")) {
                            switchDays(lblWednesday, lstEnabledDays);
                        } else if (init_selected_day.equals("3")) {
                            switchDays(lblThursday, lstEnabledDays);
                        } else if (init_selected_day.equals("4")) {
                            switchDays(lblFriday, lstEnabledDays);
                        } else if (init_selected_day.equals("5")) {
                            switchDays(lblSaturday, lstEnabledDays);
                        } else if (init_selected_day.equals("6")) {
                            switchDays(lblSunday, lstEnabledDays);
                        }
                    }
                    // The snapshot copies the selected days once, so later toggles show up as
                    // differences in the change checks.
                    for (int i = 0; i < lstEnabledDays.size(); i++) {
                        init_lstEnabledDays.add(lstEnabledDays.get(i));
                    }
                    Utilities.logI("Enable days new : " + lstEnabledDays + "    Enable days init : " + init_lstEnabledDays);
                } else {
                    // The today-only view edits exactly one day, dayId, in both lists; a missing
                    // dayId leaves both lists empty.
                    try {
                        String dayID = jsonObject.getString("dayId");
                        lstEnabledDays.clear();
                        init_lstEnabledDays.clear();
                        lstEnabledDays.add(dayID);
                        init_lstEnabledDays.add(dayID);
                        Utilities.logI("Enable days new Today : " + lstEnabledDays + "    Enable days init Today : " + init_lstEnabledDays);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                Utilities.logErrors(" checkForRepeatModeStatus times for Internetschedule : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Turns "HH:mm" in 24-hour form into 12-hour text with AM or PM, keeping the minute text as
     * given. Examples: "13:05" gives "01:05 PM", "12:00" gives "12:00 PM" and "00:30" gives "00:30
     * AM". Input that does not parse comes back unchanged.
     */
    String setTimeTo24Hours(String timeChose) {
        try {
            String am_pm = "";
            String[] times = timeChose.split(":");
            int hourOfDay = Integer.parseInt(times[0]);
            String minute = times[1];
            if (hourOfDay == 12) {
                am_pm = " PM";
            } else if (hourOfDay > 12) {
                hourOfDay = hourOfDay - 12;
                am_pm = " PM";
            } else {
                am_pm = " AM";
            }
            if (hourOfDay < 10) {

                return "0" + hourOfDay + ":" + minute + am_pm;
            } else {
                return hourOfDay + ":" + minute + am_pm;
            }
        } catch (Exception e) {
            return timeChose;
        }
    }

    /**
     * Writes the allowance from the label tag into each selected day of the pending or cached
     * allowance array, keeping each day's stored extension (0 if none), and stores the array in
     * the shared string. Example: a tag of 150 gives every selected day a duration of 150.
     */
    @SuppressLint("NewApi")
    void loadOldScreenTimeDataWithNewData() {
        JSONArray jsonArray = new JSONArray();
        try {
            // Pending allowances take priority over the cache, as in the schedule merge.
            if (GryphonApplication.newAllowanceTimes.length() > 0) {
                jsonArray = new JSONArray(GryphonApplication.newAllowanceTimes);
            } else {
                jsonArray = new JSONArray(getScreenTimeOfflineData(false));
            }

            Utilities.logI("jsonObjectTime Old : " + jsonArray);
            // With no stored array, only selected_day is written, into jsonArrayAllowanceTimes.
            // getJSONObject requires that index to exist already; otherwise the catch ends the
            // method with the shared string unchanged.
            if (jsonArray.length() == 0) {
                JSONArray jsonArrayNew = jsonArrayAllowanceTimes;
                JSONObject jsonObjedtTime = new JSONObject();
                jsonObjedtTime.put("duration", Integer.parseInt(lblAllowanceTime.getTag().toString().trim()));
                try {
                    JSONObject jsonObjectTime = jsonArrayNew.getJSONObject(Integer.parseInt(selected_day));
                    jsonObjedtTime.put("extension", jsonObjectTime.getInt("extension"));
                } catch (Exception e) {
                    jsonObjedtTime.put("extension", 0);
                }
                jsonArrayNew.getJSONObject(Integer.parseInt(selected_day));
                jsonArrayNew.put(Integer.parseInt(selected_day), jsonObjedtTime);
                Utilities.logI("New format loadOldDataWithNewData : " + jsonArray);
                GryphonApplication.newAllowanceTimes = jsonArrayNew + "";
                return;
            } else {

                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject selObject = jsonArray.getJSONObject(k);
                    for (int i = 0; i < lstEnabledDays.size(); i++) {
                        if (lstEnabledDays.get(i).equals("" + k)) {
                            JSONObject jsonObjedtTime = new JSONObject();
                            jsonObjedtTime.put("duration", Integer.parseInt(lblAllowanceTime.getTag().toString().trim()));
                            try {
                                JSONObject jsonObjectTime = jsonArray.getJSONObject(k);
                                jsonObjedtTime.put("extension", jsonObjectTime.getInt("extension"));
                            } catch (Exception e) {
                                jsonObjedtTime.put("extension", 0);
                            }
                            // put at an index replaces that day's object, so the day keeps its
                            // position in the seven-day array.
                            jsonArray.put(Integer.parseInt(lstEnabledDays.get(i)), jsonObjedtTime);
                            break;
                        }
                    }
                }
            }

            Utilities.logI("jsonObjectTime New : " + jsonArray);
            GryphonApplication.newAllowanceTimes = jsonArray + "";
        } catch (Exception e) {
            Utilities.logErrors(" loadOldDataWithNewData for Allowance times for ScreenTime : " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the cached screen-time response and returns its data.screentime array as a string, or
     * "" when the status is not "ok" or parsing fails. With check set and no cached row, it also
     * queues a fetch followed by a reload of loadScreenTime with check false on the UI thread. The
     * reload passes false so that a still-missing row cannot start another fetch.
     */
    String getScreenTimeOfflineData(boolean check) {
        String s1 = "";
        String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_id = api_url + api_command;
        unique_id = unique_id + "/" + user_id;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor outlet_cur;
        try {
            outlet_cur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (outlet_cur.getCount() > 0) {
            outlet_cur.moveToNext();
            String cached = outlet_cur.getString(outlet_cur.getColumnIndex("data"));
            try {
                JSONObject outlet_res = new JSONObject(cached);
                String status = outlet_res.getString("status");
                if (status.equals("ok")) {
                    s1 = outlet_res.getString("data");
                    // Replaces the whole data string with just the screentime array, which is what
                    // the callers parse as a JSONArray.
                    s1 = outlet_res.getJSONObject("data").getJSONArray("screentime").toString();
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the getScreenTimeOfflineData " + "loadEventsfromDB : " + e.getLocalizedMessage());
            }
        } else if (check) {
            // The fetch and the reload share one single-thread executor, so the reload starts only
            // after the fetch task has returned.
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));

            service.submit(new Runnable() {
                @Override
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadScreenTime(false);
                        }
                    });
                }
            });

            service.shutdown();
        }
        // Closed on every path, after any fetch has been queued.
        outlet_cur.close();
        return s1;
    }

    /**
     * Shows the allowance panel, shows selected_day's allowance and selects every day whose
     * duration equals it, then appends the selected days to the snapshot. Example: durations [120,
     * 120, 1440, …] with selected_day "0" select Monday and Tuesday. The today-only view then
     * narrows both lists to the opening day.
     */
    void loadScreenTime(boolean check) {
        llScreenTime.setVisibility(View.VISIBLE);
        llStartEndTimes.setVisibility(View.GONE);

        // Normal flows read the cached allowances; the new-user flow reads the pending shared
        // array and seeds it first.
        if (!type.equals("imgAddUser")) {
            try {
                JSONArray a = new JSONArray(getScreenTimeOfflineData(check));
                int totalShowAlloweTime = 0;
                int totalAlloweTime = 0;
                for (int k = 0; k < a.length(); k++) {

                    // Only selected_day sets the label; that duration is also the value other days
                    // are compared against.
                    if (k == Integer.parseInt(selected_day)) {
                        JSONObject jsonObjedtTime = a.getJSONObject(k);
                        setAllowanceText((jsonObjedtTime.getInt("duration")) / 60, (jsonObjedtTime.getInt("duration")) % 60);
                        totalAlloweTime = jsonObjedtTime.getInt("duration");
                        try {
                            init_screentime = Integer.parseInt(lblAllowanceTime.getTag().toString());
                        } catch (Exception e) {
                        }
                    }
                }

                // Days are toggled, not set, so this relies on the caller having cleared the
                // selection beforehand, as openCategoryDialog does.
                for (int k = 0; k < a.length(); k++) {

                    JSONObject jsonObjedtTime = a.getJSONObject(k);
                    totalShowAlloweTime = jsonObjedtTime.getInt("duration");
                    if (totalAlloweTime == totalShowAlloweTime) {
                        if (k == 6) {
                            switchDays(lblSunday, lstEnabledDays);
                        }
                        if (k == 0) {
                            switchDays(lblMonday, lstEnabledDays);
                        }
                        if (k == 1) {
                            switchDays(lblTuesday, lstEnabledDays);
                        }
                        if (k == 2) {
                            switchDays(lblWednesday, lstEnabledDays);
                        }
                        if (k == 3) {
                            switchDays(lblThursday, lstEnabledDays);
                        }
                        if (k == 4) {
                            switchDays(lblFriday, lstEnabledDays);
                        }
                        if (k == 5) {
                            switchDays(lblSaturday, lstEnabledDays);
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logErrors("showing the allowancetime issue : " + e.getLocalizedMessage());
            }
        } else {
            try {
                if (GryphonApplication.newAllowanceTimes.length() == 0) {
                    // Seven days at 1440 minutes with no extension, the same default the save path
                    // uses for a new user.
                    JSONArray a = new JSONArray("[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]");
                    GryphonApplication.newAllowanceTimes = a.toString();
                }
            }catch(Exception e){}

            try {
                JSONArray a = new JSONArray(GryphonApplication.newAllowanceTimes);
                int totalShowAlloweTime = 0;
                int totalAlloweTime = 0;
                for (int k = 0; k < a.length(); k++) {

                    if (k == Integer.parseInt(selected_day)) {
                        JSONObject jsonObjedtTime = a.getJSONObject(k);
                        setAllowanceText((jsonObjedtTime.getInt("duration")) / 60, (jsonObjedtTime.getInt("duration")) % 60);
                        totalAlloweTime = jsonObjedtTime.getInt("duration");
                    }
                }

                for (int k = 0; k < a.length(); k++) {

                    JSONObject jsonObjedtTime = a.getJSONObject(k);
                    totalShowAlloweTime = jsonObjedtTime.getInt("duration");
                    if (totalAlloweTime == totalShowAlloweTime) {
                        if (k == 6) {
                            switchDays(lblSunday, lstEnabledDays);
                        }
                        if (k == 0) {
                            switchDays(lblMonday, lstEnabledDays);
                        }
                        if (k == 1) {
                            switchDays(lblTuesday, lstEnabledDays);
                        }
                        if (k == 2) {
                            switchDays(lblWednesday, lstEnabledDays);
                        }
                        if (k == 3) {
                            switchDays(lblThursday, lstEnabledDays);
                        }
                        if (k == 4) {
                            switchDays(lblFriday, lstEnabledDays);
                        }
                        if (k == 5) {
                            switchDays(lblSaturday, lstEnabledDays);
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logErrors("showing the allowancetime issue : " + e.getLocalizedMessage());
            }
        }
        // Appends rather than replaces, so callers clear init_lstEnabledDays first when they need
        // a fresh snapshot.
        for (int i = 0; i < lstEnabledDays.size(); i++) {
            init_lstEnabledDays.add(lstEnabledDays.get(i));
        }

        // The today-only view edits only the day it opened on, whatever the matching found.
        if (ViewType.endsWith("SingleDay")) {
            try {
                lstEnabledDays.clear();
                init_lstEnabledDays.clear();
                lstEnabledDays.add(init_selected_day);
                init_lstEnabledDays.add(init_selected_day);
            } catch (Exception e) {

            }
        }
        Utilities.logI("Enable days neww screenTime : " + lstEnabledDays);
        Utilities.logI("Enable days init screenTime : " + init_lstEnabledDays);
    }

    /**
     * Resets the allowance of each selected day to 1440 minutes with 0 extension in the pending or
     * cached array and stores it in the shared string. The loop reads the day-list field, and the
     * parameter is not read.
     */
    @SuppressLint("NewApi")
    void deleteExistingTimeSlotScreenTime(int int_init_repeatMode, final List<String> lstEnabledDays) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (GryphonApplication.newAllowanceTimes.length() > 0) {
                jsonArray = new JSONArray(GryphonApplication.newAllowanceTimes);
            } else {
                jsonArray = new JSONArray(getScreenTimeOfflineData(false));
            }

            Utilities.logI("jsonObjectTime Old ScreenTime : " + jsonArray);

            // Reset the allowance of the selected days to the whole day
            if (jsonArray.length() == 0) {
                // With no stored array, only selected_day is reset, in jsonArrayAllowanceTimes;
                // the index must already exist there, as in the screen-time merge.
                JSONArray jsonArrayNew = jsonArrayAllowanceTimes;
                JSONObject jsonObjedtTime = new JSONObject();
                jsonObjedtTime.put("duration", (24 * 60));
                jsonObjedtTime.put("extension", 0);
                jsonArrayNew.getJSONObject(Integer.parseInt(selected_day));
                jsonArrayNew.put(Integer.parseInt(selected_day), jsonObjedtTime);
                Utilities.logI("New format deleteExistingTimeSlotScreenTime : " + jsonArray);
                GryphonApplication.newAllowanceTimes = jsonArrayNew + "";
                return;
            } else {

                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject selObject = jsonArray.getJSONObject(k);
                    for (int i = 0; i < this.lstEnabledDays.size(); i++) {
                        if (this.lstEnabledDays.get(i).equals("" + k)) {
                            JSONObject jsonObjedtTime = new JSONObject();
                            jsonObjedtTime.put("duration", (24 * 60));
                            jsonObjedtTime.put("extension", 0);
                            // Replaces the day's object in place, dropping any previous extension.
                            jsonArray.put(Integer.parseInt(this.lstEnabledDays.get(i)), jsonObjedtTime);
                            break;
                        }
                    }
                }
            }

            Utilities.logI("jsonObjectTime New ScreenTime : " + jsonArray);
            GryphonApplication.newAllowanceTimes = jsonArray + "";
        } catch (Exception e) {
            Utilities.logErrors(" deleteExistingTimeSlotScreenTime for Allowance times for ScreenTime : " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the pending allowance array with a form PUT to the screen-time endpoint on a
     * background thread. On "ok" it clears the pending allowance and refreshes the user list and
     * the cached allowances, then reports and leaves. Failures end the loading indicator and show
     * the server's message or a generic one.
     */
    class UpdateScreenTime implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String data = "";
        String api_command = "";


        @Override
        public void run() {

            try {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> data = new ArrayList<FormDataModel>();
                data.add(new FormDataModel("user_id", user_id));
                // A pending string that is not valid JSON stops the request before sending and
                // closes the loading indicator.
                if (GryphonApplication.newAllowanceTimes.length() > 0) {
                    try {
                        JSONArray newInternetTimes = new JSONArray(GryphonApplication.newAllowanceTimes);

                        data.add(new FormDataModel("screentime", newInternetTimes.toString() + ""));
                    } catch (Exception e) {
                        Utilities.logErrors("parsing the newAllowanceTimes before calling the UpdateScreenTime API : " + e.getLocalizedMessage());
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                            }
                        });
                        return;
                    }

                } else {

                    // With nothing pending, an empty screentime field is sent.
                    data.add(new FormDataModel("screentime", ""));
                }
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                // The bearer value comes from the stored token; every call waits up to 30 seconds
                // for connect, write and read.
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper http = new OkHttpHelper(thisActivity);
                http.setConnectionTimeout(30);
                http.setWriteTimeout(30);
                http.setReadTimeout(30);
                http.setApiUrl(api_url + api_command);
                http.setHeaders(headers);
                http.setParameters(data);
                http.setMediaType(MultipartBody.FORM);
                http.setMethod("put");
                strResponse = http.execute();
                // A non-JSON response throws into the catch, which shows the request-timed-out
                // alert.
                JSONObject res = new JSONObject(strResponse);
                if (res.has("status")) {
                    status = res.getString("status");
                    if (res.has("message")) {
                        message = res.getString("message");
                    }
                    if (status.equals("ok")) {
                        GryphonApplication.newAllowanceTimes = "";

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the follow-up when the fragment is no longer attached, so
                                // no alert or back navigation happens on a detached screen.
                                if (isAdded()) {
                                    ExecutorService service = Executors.newSingleThreadExecutor();
                                    service.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    service.shutdown();

                                    ExecutorService service1 = Executors.newSingleThreadExecutor();
                                    // GetScreenTimeTask runs before the success runnable on the
                                    // same executor, so the cache holds the new allowances before
                                    // the screen is left.
                                    service1.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));
                                    service1.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String success_str = thisActivity.getResources().getString(R.string.screentime_updated_successfully);
                                                    Utilities.showAlert(thisActivity, success_str);
                                                    MessageProgress.endLoading(thisActivity);

                                                    thisActivity.getFragmentManager().popBackStack();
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
                                // This exact server message opens the host's offline screen
                                // instead of an alert.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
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
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is shown only while the fragment is still attached.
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
     * Handles every tap on the screen by view id: back with a change check, opening each picker,
     * day toggles, save and clear. It is created once per view in init.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Leaves at once when nothing changed; otherwise it asks whether to save, using
                // bproc_back to discard and bproc_SaveClick to re-run save. Screen time compares
                // the allowance, and other categories compare start and end minutes; both compare
                // the category and the sorted day lists.
                case R.id.frmBackArrow:
                    String selectedCategoryValue = "";
                    selectedCategoryValue = lblCategory.getText().toString().trim();
                    if (selectedCategoryValue.contains("Screentime")) {
                        int fetchedScreenTime = 0;
                        try {
                            fetchedScreenTime = Integer.parseInt(lblAllowanceTime.getTag().toString());
                        } catch (Exception e) {

                        }
                        if (init_selected_category.equals(selectedCategoryValue)
                                && lstEnabledDays.equals(init_lstEnabledDays)
                                && fetchedScreenTime == init_screentime) {
                            thisActivity.getFragmentManager().popBackStack();
                        } else {
                            DialogHandler a = new DialogHandler();
                            a.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.no), thisActivity.getResources().getString(R.string.yes), bproc_back(), bproc_SaveClick());
                        }
                    } else {
                        if (init_selected_category.equals(selectedCategoryValue)
                                && lstEnabledDays.equals(init_lstEnabledDays)
                                && init_start_minutes == start_minutes
                                && init_end_minutes == end_minutes) {
                            thisActivity.getFragmentManager().popBackStack();
                        } else {
                            DialogHandler a = new DialogHandler();
                            a.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.no), thisActivity.getResources().getString(R.string.yes), bproc_back(), bproc_SaveClick());
                        }
                    }
                    break;
                case R.id.lblCategory:
                    openCategoryDialog("", 0);
                    break;
                case R.id.lbl_RepeatMode:
                    // Repeat and start pickers open on the start day; the end picker opens on the
                    // end day.
                    openRepeatModeDialog("", Integer.parseInt(selected_day));
                    break;
                case R.id.rl_StartTime:
                    openTimePickerDialog("Start", Integer.parseInt(selected_day));
                    break;
                case R.id.rl_EndTime:
                    openTimePickerDialog("End", selected_end_day);
                    break;
                case R.id.lblAllowanceTime:
                    // The tag holds the allowance in minutes, which the picker splits into hours
                    // and quarters.
                    openTime24HoursPickerDialog("Allowance", Integer.parseInt(lblAllowanceTime.getTag().toString()));
                    break;
                case R.id.lblSave:

                    selectedCategoryValue = lblCategory.getText().toString().trim();

                    // A label still showing the "Select" prompt means no category has been picked.
                    if (selectedCategoryValue.contains("Select")) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_Category));
                        return;
                    } else {
                        // Saving needs at least one day, for events and for screen time alike.
                        if (lstEnabledDays.size() == 0) {
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_at_least_one_day_for) + " " + selectedCategoryValue);
                            return;
                        } else if (selectedCategoryValue.contains("Screentime")) {
                            int fetchedScreenTime = 0;
                            try {
                                fetchedScreenTime = Integer.parseInt(lblAllowanceTime.getTag().toString());
                            } catch (Exception e) {

                            }
                            // Unchanged days and allowance make save do nothing; the screen stays
                            // open.
                            if (lstEnabledDays.equals(init_lstEnabledDays)
                                    && fetchedScreenTime == init_screentime) {
                                return;
                            }
                            int allowedTimeChared = Integer.parseInt(lblAllowanceTime.getTag().toString().trim());
                            int screenExtentionTime = 0;
                            try {
                                JSONArray newAllowanceTimes = new JSONArray();
                                if (GryphonApplication.newAllowanceTimes.length() > 0) {
                                    newAllowanceTimes = new JSONArray(GryphonApplication.newAllowanceTimes);
                                } else {
                                    newAllowanceTimes = new JSONArray(getScreenTimeOfflineData(false));
                                }
                                // Each selected day's extension plus the new allowance may not
                                // exceed 1440. Example: 1380 + 90 = 1470 is rejected. If reading
                                // the stored allowances fails, the checks below use the last
                                // extension read (0 when none was).
                                for (int i = 0; i < lstEnabledDays.size(); i++) {
                                    JSONObject jsonObjectTime = newAllowanceTimes.getJSONObject(Integer.parseInt(lstEnabledDays.get(i)));
                                    screenExtentionTime = jsonObjectTime.getInt("extension");
                                    if (allowedTimeChared + screenExtentionTime > (24 * 60)) {
                                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.total_hours_should_not_be_greater_than_24_hours));
                                        return;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            if (allowedTimeChared > (24 * 60)) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.total_hours_should_not_be_greater_than_24_hours));
                                return;
                            }
                            if (allowedTimeChared + screenExtentionTime > (24 * 60)) {
                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.total_hours_should_not_be_greater_than_24_hours));
                                return;
                            }
                            // The first allowance saved for a new user starts from the seven-day
                            // default and changes only selected_day; later saves merge into the
                            // pending array.
                            if (type.equals("imgAddUser")) {
                                if (GryphonApplication.newAllowanceTimes.length() == 0) {
                                    try {
                                        jsonArrayAllowanceTimes = new JSONArray("[{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0},{\"duration\":1440,\"extension\":0}]");
                                        JSONObject jsonObjectTime = jsonArrayAllowanceTimes.getJSONObject(Integer.parseInt(selected_day));
                                        jsonObjectTime.put("duration", allowedTimeChared);
                                        Utilities.logI("New format : " + jsonArrayAllowanceTimes);
                                        GryphonApplication.newAllowanceTimes = jsonArrayAllowanceTimes.toString();
                                    } catch (Exception e) {
                                        Utilities.logErrors(" parsing the new allowance time in save click : " + e.getLocalizedMessage());
                                    }
                                } else {
                                    loadOldScreenTimeDataWithNewData();
                                }
                            } else {
                                loadOldScreenTimeDataWithNewData();
                            }
                            // The new-user flow only stores the allowance; other flows send it,
                            // and the request leaves the screen on success.
                            if (type.equals("imgAddUser")) {
                                thisActivity.getFragmentManager().popBackStack();
                            } else {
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
                            return;

                        } else {
                            // Editing with nothing changed does nothing.
                            if (init_selected_category.equals(selectedCategoryValue)
                                    && lstEnabledDays.equals(init_lstEnabledDays)
                                    && init_start_minutes == start_minutes
                                    && init_end_minutes == end_minutes
                                    && action_type.equals("Edit")) {
                                return;
                            }
                        }

                        // Unchanged days save on the initial list. When days were added, the
                        // initial days are passed to the checks, while the merge writes every day
                        // in the current selection.
                        if (lstEnabledDays.equals(init_lstEnabledDays)) {
                            saveEvent(selectedCategoryValue, init_lstEnabledDays);
                        } else {
                            // uncheckDays is initial minus current, and checkDays is initial minus
                            // uncheckDays. Example: initial [0, 2, 4] and current [0, 1, 2] give
                            // uncheck [4] and check [0, 2].
                            List<String> uncheckDays = new ArrayList<String>();
                            List<String> checkDays = new ArrayList<String>();
                            for (int i = 0; i < init_lstEnabledDays.size(); i++) {
                                uncheckDays.add(init_lstEnabledDays.get(i));
                                checkDays.add(init_lstEnabledDays.get(i));
                            }

                            uncheckDays.removeAll(lstEnabledDays);
                            Utilities.logI("uncheckDays : " + uncheckDays);
                            checkDays.removeAll(uncheckDays);
                            Utilities.logI("checkDays : " + checkDays);
                            // Only added days, none removed: save without asking.
                            if (uncheckDays.size() == 0) {
                                saveEvent(selectedCategoryValue, checkDays);

                            } else {

                                String d = thisActivity.getResources().getString(R.string.would_you_like_to_delete) + " ";
                                for (int i = 0; i < uncheckDays.size(); i++) {
                                    if (uncheckDays.get(i).equals("0")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.mon) + ",";
                                    } else if (uncheckDays.get(i).equals("1")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.tue) + ",";
                                    } else if (uncheckDays.get(i).equals("2")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.wed) + ",";
                                    } else if (uncheckDays.get(i).equals("3")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.thu) + ",";
                                    } else if (uncheckDays.get(i).equals("4")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.fri) + ",";
                                    } else if (uncheckDays.get(i).equals("5")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.sat) + ",";
                                    } else if (uncheckDays.get(i).equals("6")) {
                                        d = d + " " + thisActivity.getResources().getString(R.string.sun) + ",";
                                    }
                                }
                                // Drops the trailing comma after the last day name. Example: "
                                // Fri," becomes " Fri" and then " Fri ?".
                                d = d.substring(0, d.length() - 1);
                                d = d + " ?";


                                DialogHandler a = new DialogHandler();
                                // The choice decides which list saveEvent receives: the current
                                // days, which drops the unchecked days, or the initial days, which
                                // keeps them.
                                a.Confirm(thisActivity, "", d, thisActivity.getResources().getString(R.string.no), thisActivity.getResources().getString(R.string.yes), aprocSaveEvent_Yes(selectedCategoryValue), aprocSaveEvent_No(selectedCategoryValue));
                            }
                        }
                    }

                    break;
                case R.id.lblBedTimeMonday:
                    switchDays(lblMonday, lstEnabledDays);

                    break;
                case R.id.lblBedTimeTuesday:
                    switchDays(lblTuesday, lstEnabledDays);

                    break;
                case R.id.lblBedTimeWednesday:
                    switchDays(lblWednesday, lstEnabledDays);

                    break;
                case R.id.lblBedTimeThursday:
                    switchDays(lblThursday, lstEnabledDays);

                    break;
                case R.id.lblBedTimeFriday:
                    switchDays(lblFriday, lstEnabledDays);

                    break;
                case R.id.lblBedTimeSaturday:
                    switchDays(lblSaturday, lstEnabledDays);

                    break;
                case R.id.lblBedTimeSunday:
                    switchDays(lblSunday, lstEnabledDays);

                    break;
                case R.id.lblClearEvent:

                    // Clearing also needs at least one selected day.
                    if (lstEnabledDays.size() == 0) {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_at_least_one_day_for) + " " + lblCategory.getText().toString().trim());
                        return;

                    }
                    selectedCategoryValue = lblCategory.getText().toString().trim();
                    // Screen time asks to reset the selected days to unlimited; other categories
                    // offer deletion only in the edit flow, so a new event has nothing to clear.
                    if (selectedCategoryValue.contains("Screentime")) {
                        DialogHandler a = new DialogHandler();
                        a.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_reset_time_to_unlimited_for_selected_days), thisActivity.getResources().getString(R.string.no), thisActivity.getResources().getString(R.string.yes), bproc(), aproc_screenTime());

                    } else {

                        if (action_type.equals("Edit")) {
                            DialogHandler a = new DialogHandler();
                            a.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.do_you_want_to_delete_this_schedule_series), thisActivity.getResources().getString(R.string.no), thisActivity.getResources().getString(R.string.yes), bproc(), aproc());
                        }
                    }

                    break;
            }
        }
    }


    /**
     * Sets the unselected look and tag without touching the day lists; callers clear the lists
     * themselves.
     */
    void unSelectDay(TextView lblView) {
        lblView.setTag("not_selected");
        lblView.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_white_solid_circle_bg));
        lblView.setTextColor(thisActivity.getResources().getColor(R.color.gryphon_orange));

    }

    /**
     * Decides whether the cached schedule is current enough to seed the day selection. It compares
     * the cached schedule's dayId with the user-list row's dayId: when they match, it selects the
     * days at once; otherwise it fetches the schedule in the background and selects the days
     * afterwards on the UI thread.
     */
    void checkDayIdAndGoForcheckForRepeatModeStatus() {
        String dayIdFromDb = "";
        String dayId = "";

        // Starts true, so any failure (no cache, no dayId, no user row) leads to a fetch.
        boolean getUserInternetSchedule = true;
        try {
            JSONObject jsonObject = new JSONObject(getInternetScheduleOfflineData());
            dayId = jsonObject.getString("dayId");
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor user_list_cur;
            try {
                user_list_cur = dbConnect.getWritableDatabase().rawQuery("select * from tbl_UserList where user_id = ?", new String[]{user_id});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            // With several rows, the last row's dayId is the one compared.
            if (user_list_cur.getCount() > 0) {
                for (int i = 0; i < user_list_cur.getCount(); i++) {
                    user_list_cur.moveToNext();
                    dayIdFromDb = user_list_cur.getString(user_list_cur.getColumnIndex("dayId"));
                }
            }
            user_list_cur.close();


            if (dayId.equals(dayIdFromDb)) {

                getUserInternetSchedule = false;
            }
        } catch (Exception e) {

        }
        if (getUserInternetSchedule) {
            Utilities.logI("dayId is different in Users list & User Internet schedule DB: Calling the GET User Internet schedule API");
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading));
                }
            });
            // Loading indicator, fetch and follow-up share one single-thread executor, so they run
            // strictly in order.
            service.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));

            service.submit(new Runnable() {
                @Override
                public void run() {
                    // The indicator is closed before the day selection is queued on the UI thread.
                    MessageProgress.endLoading(thisActivity);


                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkForRepeatModeStatus();
                        }
                    });
                }
            });

            service.shutdown();
        } else {
            checkForRepeatModeStatus();
        }
    }

    /**
     * Sends the pending schedule with a form PUT on a background thread: override_schedule when
     * present, plus internet_schedule. On "ok" it clears all pending shared strings, stores the
     * response in the offline cache, refreshes the user list, then reports and leaves. Failures
     * end the loading indicator and show the server's message or a generic one.
     */
    class UpdateInternetSchedule implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String data = "";
        String api_command = "";


        @Override
        public void run() {

            try {
                final String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> data = new ArrayList<FormDataModel>();
                data.add(new FormDataModel("user_id", user_id));

                // A missing or invalid override_schedule is only logged; the request still goes
                // out without that field.
                if (GryphonApplication.newStartEndTimes.length() > 0) {
                    try {
                        JSONObject newInternetTimes = new JSONObject(GryphonApplication.newStartEndTimes);
                        data.add(new FormDataModel("override_schedule", newInternetTimes.getJSONObject("override_schedule") + ""));

                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API for overrideschedule : " + e.getLocalizedMessage());
                    }

                }

                // An invalid internet_schedule stops the request before sending and closes the
                // loading indicator.
                if (GryphonApplication.newStartEndTimes.length() > 0) {

                    try {
                        JSONObject newInternetTimes = new JSONObject(GryphonApplication.newStartEndTimes);

                        data.add(new FormDataModel("internet_schedule", newInternetTimes.getJSONObject("internet_schedule") + ""));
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

                } else {

                    // With nothing pending, an empty internet_schedule field is sent.
                    data.add(new FormDataModel("internet_schedule", ""));
                }
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper http = new OkHttpHelper(thisActivity);
                http.setConnectionTimeout(30);
                http.setWriteTimeout(30);
                http.setReadTimeout(30);
                http.setApiUrl(api_url + api_command);
                http.setHeaders(headers);
                http.setParameters(data);
                http.setMediaType(MultipartBody.FORM);
                http.setMethod("put");
                strResponse = http.execute();
                JSONObject res = new JSONObject(strResponse);
                if (res.has("status")) {
                    status = res.getString("status");
                    if (res.has("message")) {
                        message = res.getString("message");
                    }
                    if (status.equals("ok")) {
                        GryphonApplication.newStartEndTimes = "";
                        GryphonApplication.newAllowanceTimes = "";
                        GryphonApplication.totalScreenTimeResponse = "";

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {

                                    try {
                                        ContentValues cv = new ContentValues();
                                        // Stored under the same unique_id that
                                        // getInternetScheduleOfflineData queries, so the next read
                                        // sees this response.
                                        cv.put("unique_id", api_url + api_command + "/" + user_id);
                                        cv.put("data", strResponse);
                                        cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                        try {
                                            dbConnect.getWritableDatabase().beginTransaction();
                                            try {
                                                // CONFLICT_REPLACE replaces a row that clashes on a
                                                // unique column instead of failing the insert; a
                                                // failure here is only printed.
                                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                                            } finally {
                                                dbConnect.getWritableDatabase().endTransaction();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {

                                    }

                                    // The user-list refresh runs before the success runnable on
                                    // the same executor, so the list is updated before the screen
                                    // is left.
                                    ExecutorService service = Executors.newSingleThreadExecutor();
                                    service.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    service.submit(new Runnable() {
                                        @Override
                                        public void run() {

                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String success_str = thisActivity.getResources().getString(R.string.scheduleTemporarily_updated_for_today);
                                                    Utilities.showAlert(thisActivity, success_str);
                                                    MessageProgress.endLoading(thisActivity);

                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            });
                                        }
                                    });

                                    service.shutdown();
                                }
                            }
                        });
                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                // This exact server message opens the host's offline screen
                                // instead of an alert.
                                if (message.equals("device not reachable")) {
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                } else {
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
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.failed_please_try_again_later));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The alert is shown only while the fragment is still attached.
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
     * Maps a day index, 0 Monday through 6 Sunday, to a short name followed by a comma and a
     * space; any other value gives an empty string.
     */
    public static String getDayfromInt(int start_hour) {
        String dayName = "";
        if (start_hour == 6) {
            dayName = "Sun, ";
        } else if (start_hour == 0) {
            dayName = "Mon, ";
        } else if (start_hour == 1) {
            dayName = "Tue, ";
        } else if (start_hour == 2) {
            dayName = "Wed, ";
        } else if (start_hour == 3) {
            dayName = "Thu, ";
        } else if (start_hour == 4) {
            dayName = "Fri, ";
        } else if (start_hour == 5) {
            dayName = "Sat, ";
        }
        return dayName;
    }

    /**
     * Maps repeat index 0 to 3 to Never, Everyday, Weekdays[Mon-Fri] and Weekend[Sat-Sun]; any
     * other index gives Never.
     */
    private String getRepeatModeNameFromInt(int selectedDay) {

        if (selectedDay == 0) {
            return "Never";
        } else if (selectedDay == 1) {
            return "Everyday";
        } else if (selectedDay == 2) {
            return "Weekdays[Mon-Fri]";
        } else if (selectedDay == 3) {
            return "Weekend[Sat-Sun]";
        }

        return "Never";

    }

}
