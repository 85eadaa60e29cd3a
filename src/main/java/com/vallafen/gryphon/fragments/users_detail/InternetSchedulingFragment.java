/*
 * Shows a child user's weekly internet schedule as coloured slots in a week calendar, lets the
 * parent open an editor for a slot, an empty time cell or a weekday header, and sends schedule
 * changes to the server. Slots come from a pending-edit JSON string held in GryphonApplication
 * when it is non-empty, otherwise from the schedule row in the tbl_OfflineCache table. init
 * decides, on each display, whether to fetch fresh data with background tasks, push pending edits
 * with UpdateInternetSchedule, or just redraw. onMonthChange turns the JSON into WeekViewEvents
 * through loadEventsFromData. A successful update clears the shared strings, refetches the
 * schedule into the cache and redraws. An "oldInstance" flag that onPause writes into the
 * arguments tells a first display apart from a return from the editor.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.weekview.DateTimeInterpreter;
import com.vallafen.gryphon.utils.weekview.MonthLoader;
import com.vallafen.gryphon.utils.weekview.WeekView;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the listener for every WeekView callback it uses, so taps, long presses and
 * month loads all arrive here.
 */
public class InternetSchedulingFragment extends Fragment implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, WeekView.EmptyViewClickListener, WeekView.WeekDayClickListener {

    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;

    /**
     * ButterKnife fills these view fields in onCreateView; they are null until that bind call has
     * run.
     */
    @BindView(R.id.weekView)
    WeekView mWeekView;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;
    @BindView(R.id.lblBackText)
    TextView lblBackText;
    @BindView(R.id.lblHeader)
    TextView lblHeader;
    @BindView(R.id.lblClear)
    TextView lblClear;
    @BindView(R.id.lblNoSchedule)
    TextView lblNoSchedule;
    @BindView(R.id.lblSave)
    TextView lblSave;
    /**
     * Tip overlay that appears on the first display when no screen-time data is cached, or on the
     * first display in "imgAddUser" mode. Its "got it" label hides it.
     */
    @BindView(R.id.viewScreenTimePopup)
    View viewScreenTimePopup;

    @BindView(R.id.ll_schedule_type)
    LinearLayout ll_schedule_type;

    @BindView(R.id.ll_homework_info)
    LinearLayout ll_homework_info;

    @BindView(R.id.ll_bedtime_info)
    LinearLayout ll_bedtime_info;

    @BindView(R.id.ll_suspend_info)
    LinearLayout ll_suspend_info;



    /**
     * Kept across view re-creation so the layout is inflated only once; returning from the back
     * stack reuses the same hierarchy and its WeekView state.
     */
    View rootView;
    Unbinder unbinder;

    /**
     * Borrowed from the host HomeActivity; every cache lookup in this class goes through it.
     */
    DatabaseConnection dbConnect;

    Activity thisActivity;
    Resources res;
    /**
     * Read from the arguments in init and forwarded unchanged to the editor fragment. A type of
     * "imgAddUser" means no fetch or update task is started here, and clearing only resets the
     * local pending string.
     */
    String user_id = "", type = "", age = "";
    /**
     * Day index handed to the editor: 0 for Monday up to 6 for Sunday when set from an empty-cell
     * tap, or the event's day index when set from a slot tap.
     */
    int selected_day = 0;
    /**
     * Cleared while UserListDbInsertTask runs after a successful update, so the back arrow does
     * not pop the fragment during that window.
     */
    boolean isBackButtonEnable = true;


    public InternetSchedulingFragment() {
        // Required empty public constructor
    }

    /**
     * Caches the activity, inflates the layout on the first call only, rebinds the views, tints
     * the system bars on API 23 and above, then wires everything in init. The host must be a
     * HomeActivity, because its dbConnect field is read directly.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        // The cast throws ClassCastException if this fragment is ever attached to a different
        // activity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_internet_scheduling, container, false);
        }
        // Binding runs on every call, even when rootView is reused, so the view fields always
        // point into the current hierarchy.
        unbinder = ButterKnife.bind(this, rootView);
        // The status bar and navigation bar colours change only on Marshmallow or later. Older
        // devices keep the activity's colours.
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
    public void onPause() {
        super.onPause();
        // Writes into the same arguments Bundle the fragment keeps, so when the view is rebuilt
        // after the editor closes, init sees "oldInstance" and skips first-time setup and
        // fetching.
        if (getArguments() != null) getArguments().putBoolean("oldInstance", true);
    }

    @Override
    public void onResume() {
        // Hides the host's bottom bar every time this screen becomes visible, including on return
        // from the editor.
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Wires the click listeners, back-key handling and WeekView callbacks, reads the arguments,
     * and then picks one of three data paths. On a first display it fetches from the server. On a
     * return with pending edits it pushes them. Otherwise it redraws from what is already stored.
     * It also configures the tip popup's texts.
     */
    void init(final View view) {
        frmBackArrow.setOnClickListener(new OnClick());
        // The root must be focusable and focused, or the key listener below receives no back-key
        // events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN gives one click per press. Returning true consumes
                // the key, so the activity does not handle back on its own.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        lblClear.setOnClickListener(new OnClick());
        lblSave.setOnClickListener(new OnClick());

        ll_schedule_type.setOnClickListener(new OnClick());
        ll_homework_info.setOnClickListener(new OnClick());
        ll_bedtime_info.setOnClickListener(new OnClick());
        ll_suspend_info.setOnClickListener(new OnClick());


        // The save label and the back text stay hidden in the 7-day view. The back arrow handler
        // hides the save label again when it returns to that view.
        lblSave.setVisibility(View.INVISIBLE);
        lblBackText.setVisibility(View.INVISIBLE);
        lblBackText.setText(thisActivity.getResources().getString(R.string.users));
        lblHeader.setText(thisActivity.getResources().getString(R.string.week));

        mWeekView.setOnEventClickListener(this);

        // Provide the events of a month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(this);

        // Set long press listener for events.
        mWeekView.setEventLongPressListener(this);

        // Set click listener for empty view
        mWeekView.setEmptyViewClickListener(this);
        mWeekView.setWeekDayClickListener(this);

        // Formatter setup and the initial scroll run only on the first display, so a return from
        // the editor keeps the user's scroll position.
        if (getArguments() != null) {
            if (!getArguments().containsKey("oldInstance")) {
                // Set up a date time interpreter to interpret how the date and time will be formatted in
                // the week view.
                setupDateTimeInterpreter(false);

                showNoOfDaysView(7);
                Calendar calendar = Calendar.getInstance();
                // The current time as a fractional hour, e.g. 14:30 gives 14.5. After 06:00 the
                // view scrolls two hours earlier (here to 12.5); at or before 06:00 it keeps its
                // default position.
                float time = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0f;
                if (time > 6) mWeekView.goToHour(time - 2);
            }
        }

        // These keys are expected in the arguments. If "type" is absent, getString returns null
        // and the type.equals check below throws.
        if (getArguments() != null) user_id = getArguments().getString("user_id");
        if (getArguments() != null) type = getArguments().getString("type");
        if (getArguments() != null) age = getArguments().getString("age");

        // When edits or screen-time data are already in memory, the calendar is redrawn at once,
        // before any background work finishes.
        if (GryphonApplication.newStartEndTimes.length() > 0 || GryphonApplication.totalScreenTimeResponse.length() > 0) {
            mWeekView.getWeekViewLoader().onLoad(23999);
            mWeekView.notifyDatasetChanged();
        }

        // The normal path, taken when the mode is not "imgAddUser".
        if (!type.equals("imgAddUser")) {
            if (getArguments() != null && !getArguments().containsKey("oldInstance")) {
                // A single-thread executor runs the submitted jobs one after another: the optional
                // screen-time fetch, the schedule fetch, then the redraw. The redraw therefore
                // starts only after both fetch tasks' run methods have returned.
                ExecutorService es = Executors.newSingleThreadExecutor();

                // Screen time is fetched, and the tip popup shown, only when nothing is cached for
                // this user yet.
                if (getScreenTimeOfflineData().length() == 0) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            viewScreenTimePopup.setVisibility(View.VISIBLE);
                        }
                    });
                    es.submit(new GetScreenTimeTask(thisActivity, dbConnect, user_id));
                }
                es.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWeekView.getWeekViewLoader().onLoad(23999);
                                mWeekView.notifyDatasetChanged();
                            }
                        });
                    }
                });
                // shutdown lets the queued jobs finish but accepts no new ones, so the worker
                // thread ends after the redraw.
                es.shutdown();
            } else if (GryphonApplication.newStartEndTimes.length() > 0) {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_Internet_Scheduling_Please_wait));
                    }
                });
                es.submit(new UpdateInternetSchedule());
                es.shutdown();
            } else {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWeekView.getWeekViewLoader().onLoad(23999);
                        mWeekView.notifyDatasetChanged();
                    }
                });
            }
        } else {
            // In "imgAddUser" mode nothing is fetched; the tip popup shows on the first display
            // and stays hidden after a return.
            if (getArguments() != null && !getArguments().containsKey("oldInstance")) viewScreenTimePopup.setVisibility(View.VISIBLE);
            else viewScreenTimePopup.setVisibility(View.GONE);
        }
        // Reuses the shared popup layout as a single-line tip: the image and second line are
        // hidden, and the main text gets the daily-limit hint.
        final TextView lblPopupImage = (TextView) view.findViewById(R.id.lblPopupImage);
        lblPopupImage.setVisibility(View.GONE);
        TextView lblPopupContent2 = (TextView) view.findViewById(R.id.lblPopupContent2);
        lblPopupContent2.setVisibility(View.GONE);
        lblPopupContent2.setText("");
        TextView lblPopupContent = (TextView) view.findViewById(R.id.lblPopupContent);
        lblPopupContent.setText(thisActivity.getResources().getString(R.string.click_here_to_limit_daily_use_of_internet));
        TextView lblPopupGotIt = (TextView) view.findViewById(R.id.lblPopupGotIt);
        lblPopupGotIt.setVisibility(View.VISIBLE);
        lblPopupGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewScreenTimePopup.setVisibility(View.GONE);
            }
        });


    }

    void setBackButtonEnable(boolean isEnable) {
        isBackButtonEnable = isEnable;
    }

    /**
     * Sets only the column gap: 2 dp converted to pixels for the current density, e.g. 6 px at
     * density 3.0.
     */
    void showNoOfDaysView(int dayNo) {
        int columnGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mWeekView.setColumnGap(columnGap);
    }

    /**
     * Supplies the calendar's header and hour labels. With shortDate true the weekday is cut to
     * its first letter. The 7-day view shows the upper-cased short local weekday name, e.g. "MON",
     * and other day counts show a full English day name chosen by DAY_OF_WEEK.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                String weekday = new SimpleDateFormat("EEE", Locale.getDefault()).format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());

                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                if (mWeekView.getNumberOfVisibleDays() == 7) return weekday.toUpperCase();
                else {
                    String day = weekday.toUpperCase();
                    int day_of_week = date.get(Calendar.DAY_OF_WEEK);
                    if (day_of_week == 2) day = "MONDAY";
                    else if (day_of_week == 3) day = "TUESDAY";
                    else if (day_of_week == 4) day = "WEDNESDAY";
                    else if (day_of_week == 5) day = "THURSDAY";
                    else if (day_of_week == 6) day = "FRIDAY";
                    else if (day_of_week == 7) day = "SATUARDAY";
                    else if (day_of_week == 1) day = "SUNDAY";
                    return day;
                }
            }

            @Override
            public String interpretTime(int hour) {
                // 12-hour labels for the hour axis: 0 gives "12 AM", 9 gives "9 AM", 12 gives "12
                // PM", 15 gives "3 PM".
                return hour > 11 ? (hour == 12 ? "12 PM" : (hour - 12) + " PM") : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });
    }

    /**
     * Builds a label from the type, 24-hour start time and month/day. For "Homework" starting at
     * 09:05 on 4 March it gives "Homework 09:05 3/4", with the month shifted from Calendar's
     * 0-based value.
     */
    protected String getEventTitle(Calendar startTime, String eventType) {
        return String.format(eventType + " %02d:%02d %s/%d", startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * The returned title is eventType itself. loadEventsFromData passes "", so the events it
     * builds carry empty names.
     */
    public static String getEventTitle(Calendar startTime, Calendar endTime, String eventType) {
        String start = String.format(" %02d:%02d ", startTime.get(java.util.Calendar.HOUR_OF_DAY), startTime.get(java.util.Calendar.MINUTE));
        String end = String.format(" %02d:%02d ", endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE));
        return eventType;
    }
    @Override
    public void onWeekDayClick(String weekname, int WeekDay) {
        Utilities.logI("WeekDay clicked : " + weekname + "   " + WeekDay);
        JSONObject day_event = new JSONObject();
        JSONArray event_times = new JSONArray();
        event_times.put(960);
        event_times.put(960 + 60);
        try {
            day_event.put("startTime", 960);
            day_event.put("duration", 60);
        } catch (Exception e) {
        }

        setBackButtonEnable(true);
        Bundle args = new Bundle();
        args.putSerializable("action_type", "Edit");
        args.putSerializable("user_id", user_id);
        args.putSerializable("age", age);
        args.putSerializable("type", type);
        args.putSerializable("selected_day", "" + WeekDay);
        args.putSerializable("array_times", "" + event_times);
        args.putSerializable("day_event", "" + day_event);
        args.putSerializable("category", "Screentime");
        // replace plus addToBackStack means closing the editor brings this fragment back. Its view
        // is then rebuilt, and init takes the "oldInstance" path.
        FragmentManager fragmentManager = thisActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        InternetScheduleAddNewTimeFragment fragment = new InternetScheduleAddNewTimeFragment();
        fragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        fragmentTransaction.replace(R.id.frmRoot, fragment, "InternetScheduleAddNewTimeFragment");
        fragmentTransaction.addToBackStack("InternetScheduleAddNewTimeFragment");
        fragmentTransaction.commit();

    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        Utilities.logI("Event Clicked " + event.getName() + "   " + event.getId());
        selected_day = Integer.parseInt("" + event.getId());
        setBackButtonEnable(true);
        Bundle args = new Bundle();
        args.putSerializable("action_type", "Edit");
        args.putSerializable("user_id", user_id);
        args.putSerializable("age", age);
        args.putSerializable("type", type);
        args.putSerializable("selected_day", "" + selected_day);
        args.putSerializable("array_times", "" + event.getEventTimes());
        args.putSerializable("day_event", "" + event.getEventTimeFortheDay());
        args.putSerializable("category", event.getEventType());
        FragmentManager fragmentManager = thisActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        InternetScheduleAddNewTimeFragment fragment = new InternetScheduleAddNewTimeFragment();
        fragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
        fragmentTransaction.replace(R.id.frmRoot, fragment, "InternetScheduleAddNewTimeFragment");
        fragmentTransaction.addToBackStack("InternetScheduleAddNewTimeFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        Utilities.logI("Event LongPressedClicked " + event.getName() + "   " + event.getId());
        showEventInfo(event);
    }
    @Override
    public void onEmptyViewLongPress(Calendar time) {
    }
    @Override
    public void onEmptyViewClicked(Calendar time) {
        if (mWeekView.getNumberOfVisibleDays() == 7) {
            int day_of_week = time.get(Calendar.DAY_OF_WEEK);
            // For Sunday the check on the next line sets the final value of 6. For any other day
            // the ternary gives DAY_OF_WEEK minus 2, e.g. Wednesday (4) becomes 2.
            selected_day = day_of_week == 1 ? 5 : day_of_week - 2;
            if (time.get(Calendar.DAY_OF_WEEK) == 1)
                selected_day = 6; // sunday(1) ->6   monday(2)-> 0  tuesday(3) -> 1   wednesday(4)-> 2   thursday(5) -> 3  friday(6)-> 4  satuarday(7)-> 5

            Utilities.logI("Week : selected day : " + selected_day);
            // Formats with the default locale into a 24-hour "HH:mm" string, which is then split
            // into hours and minutes.
            String time24 = new SimpleDateFormat("HH:mm").format(time.getTime()); // 24H clock
            // Hours become minutes since midnight. For 22:40 this gives 1320, the 40 minutes fall
            // into the 30 bucket, and startTime becomes 1350.
            int hour_value = Integer.parseInt(time24.split(":")[0]) * 60;
            int digit_value = 0;
            // Round the minutes down to a quarter hour
            try {
                int single_digit = Integer.parseInt(time24.split(":")[1]);
                if (single_digit < 15) digit_value = 0;
                else if (single_digit < 30) {
                    digit_value = 15;
                } else if (single_digit < 45) {
                    digit_value = 30;
                } else if (single_digit < 60) {
                    digit_value = 45;
                }
            } catch (Exception e) {

            }
            int startTime = hour_value + digit_value;
            JSONObject events_time = new JSONObject();
            JSONArray event_times = new JSONArray();
            event_times.put(startTime);
            // Slots starting before 06:00 (minute 360) get an end 480 minutes later, all others 60
            // minutes later, e.g. 02:15 (135) gives [135, 615] and 10:00 (600) gives [600, 660].
            if (startTime < 360) event_times.put(startTime + 480);
            else event_times.put(startTime + 60);
            try {
                events_time.put("startTime", startTime);
                // From 21:00 (minute 1260) on, the default duration is 480 minutes; earlier starts
                // get 60.
                if (startTime >= 21 * 60) events_time.put("duration", 480);
                else events_time.put("duration", 60);
            } catch (Exception e) {
            }
            Utilities.logI("Empty event_times : " + event_times);
            setBackButtonEnable(true);
            Bundle args = new Bundle();
            // The editor gets "AddNew", except in "imgAddUser" mode, where that type string itself
            // is passed as the action.
            if (!type.equals("imgAddUser"))
                args.putSerializable("action_type", "AddNew");
            else args.putSerializable("action_type", type);
            args.putSerializable("user_id", user_id);
            args.putSerializable("age", age);
            args.putSerializable("type", type);
            args.putSerializable("selected_day", "" + selected_day);
            args.putSerializable("array_times", "" + event_times);
            args.putSerializable("day_event", "" + events_time);

            // Starts from 06:00 up to but excluding 21:00 default to Homework; anything else, e.g.
            // 05:45 (345) or 21:15 (1275), defaults to Bedtime.
            if (startTime < 21 * 60 && startTime >= 60 * 6)
                args.putSerializable("category", "Homework");
            else args.putSerializable("category", "Bedtime");

            FragmentManager fragmentManager = thisActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            InternetScheduleAddNewTimeFragment fragment = new InternetScheduleAddNewTimeFragment();
            fragment.setArguments(args);
            fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            fragmentTransaction.replace(R.id.frmRoot, fragment, "InternetScheduleAddNewTimeFragment");
            fragmentTransaction.addToBackStack("InternetScheduleAddNewTimeFragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Wraps a slot deletion in a Runnable so it can be handed to a confirm dialog and run when the
     * user accepts.
     */
    public Runnable aproc(final String dayId, final int pos, final String category) {
        return new Runnable() {
            @Override
            public void run() {
                loadOldDataWithDeleteTimeData(dayId, pos, category);
            }
        };
    }

    /**
     * The action behind the clear-all confirmation. It replaces the pending schedule with seven
     * days of empty slot lists. In normal mode it then sends that with
     * UpdateInternetSchedule(true), so the success alert uses the "cleared" text. In "imgAddUser"
     * mode it only redraws.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {
                if (!type.equals("imgAddUser")) {
                    GryphonApplication.newStartEndTimes = "{\"user_id\":\"user_6\",\"internet_schedule\":{\"days\":[{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]}]}}";
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen) + ".");
                        }
                    });
                    es.submit(new UpdateInternetSchedule(true));
                    es.shutdown();
                } else {
                    GryphonApplication.newStartEndTimes = "{\"user_id\":\"user_6\",\"internet_schedule\":{\"days\":[{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]},{\"slots\":[]}]}}";
                    mWeekView.getWeekViewLoader().onLoad(23999);
                    mWeekView.notifyDatasetChanged();
                }

            }
        };
    }
    /**
     * A do-nothing action for dialog buttons that should just close the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> events = new ArrayList<>();
        Calendar startTime = (Calendar) Calendar.getInstance().clone();
        try {
            if (GryphonApplication.newStartEndTimes.length() > 0) {
                events = loadEventsFromData(GryphonApplication.newStartEndTimes, newYear, newMonth);
            } else {
                events = loadEventsfromDB(newYear, newMonth);
            }
        } catch (Exception e) {
            GryphonApplication.newStartEndTimes = "";
            GryphonApplication.newAllowanceTimes = "";
            GryphonApplication.totalScreenTimeResponse = "";
            Utilities.logErrors(" while parsing the selectedDates : " + e.getLocalizedMessage());
        }
        return events;
    }

    /**
     * Reads the cached schedule response for this device and user, keyed by server URL plus
     * schedule path plus device id, then "/" and user_id. It expects a wrapper of the form
     * {"status":"ok","data":"..."} and parses only the data string. With no row, a non-ok status
     * or unparseable JSON it returns an empty list.
     */
    List<WeekViewEvent> loadEventsfromDB(int newYear, int newMonth) {
        List<WeekViewEvent> events = new ArrayList<>();

        String local_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_url = local_url + "/" + user_id;
        // The query runs inside a transaction that is marked successful and ended at once. The
        // returned cursor is read after the transaction has ended.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        // Only the first matching row is used; the break leaves the loop after one read.
        if (cursor.getCount() > 0) {
            String local_data = "";
            while (cursor.moveToNext()) {
                local_data = cursor.getString(cursor.getColumnIndex("data"));
                break;
            }
            try {
                JSONObject response_data = new JSONObject(local_data);
                if (response_data.getString("status").equals("ok")) {
                    String data = response_data.getString("data");
                    events = loadEventsFromData(data, newYear, newMonth);

                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + e.getLocalizedMessage());
            }
        }
        cursor.close();
        return events;
    }

    /**
     * Expects {"internet_schedule":{"days":[{"slots":[...]}, ...]}}, where each slot holds
     * startTime and duration in minutes since midnight plus a slotType. Each slot becomes an event
     * whose id is its day index j and whose event id is its slot index i. The method also
     * refreshes the shared screen-time string from the cache and toggles the clear and no-schedule
     * labels.
     */
    List<WeekViewEvent> loadEventsFromData(String data, int newYear, int newMonth) {
        GryphonApplication.totalScreenTimeResponse = getScreenTimeOfflineData();
        List<WeekViewEvent> events = new ArrayList<>();
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = (Calendar) startTime.clone();
        try {
            JSONObject events_data = new JSONObject(data).getJSONObject("internet_schedule");
            JSONArray homework_events_data = events_data.getJSONArray("days");
            for (int j = 0; j < homework_events_data.length(); j++) {
                JSONArray slot_data = homework_events_data.getJSONObject(j).getJSONArray("slots");
                for (int i = 0; i < slot_data.length(); i++) {
                    if (slot_data.getJSONObject(i) != null) {
                        JSONObject datum = slot_data.getJSONObject(i);
                        // duration and duration2 are the slot's start and end as minute marks,
                        // e.g. startTime 1320 with duration 600 gives 1320 and 1920.
                        int duration = datum.getInt("startTime");
                        int duration2 = datum.getInt("startTime") + datum.getInt("duration");
                        int duration_hour = duration / 60;
                        int duration_minutes = duration % 60; // Remaining minutes
                        int duration2_hour = duration2 / 60;
                        int duration2_minutes = duration2 % 60; // Remaining minutes
                        // The event ends one minute before start + duration; a slot that runs past
                        // midnight of the last column is continued from 00:00 of the first column.
                        int duration_2_duration_hour = (duration2 - 1 - duration) / 60;
                        // With 1320 and 1920 the span is 599 minutes, i.e. 9 hours 59 minutes,
                        // which is added to the start below.
                        int duration_2_duration_minutes = (duration2 - 1 - duration) % 60;
                        Calendar startTime2 = Calendar.getInstance();
                        // Maps day index j to the Calendar day-of-week number (0 to 2 and so on up
                        // to 5 to 7, and 6 to 1), which is then set as the day of the month.
                        int availableDay = (j == 6 ? 1 : j + 2);
                        startTime2.set(Calendar.DAY_OF_MONTH, availableDay);

                        startTime2.set(Calendar.HOUR_OF_DAY, duration_hour);
                        startTime2.set(Calendar.MINUTE, duration_minutes);
                        // Calendar months are 0-based, so the 1-based newMonth is shifted down by
                        // one.
                        startTime2.set(Calendar.MONTH, newMonth - 1);
                        startTime2.set(Calendar.YEAR, newYear);
                        // Cloned so that moving the end time does not also move the start.
                        endTime = (Calendar) startTime2.clone();

                        endTime.add(Calendar.HOUR_OF_DAY, duration_2_duration_hour);
                        endTime.add(Calendar.MINUTE, +duration_2_duration_minutes);
                        // The month is set again after the additions, so an end that rolled into
                        // the next month is put back into newMonth.
                        endTime.set(Calendar.MONTH, newMonth - 1);

                        WeekViewEvent event = new WeekViewEvent(j, getEventTitle(startTime2,endTime, ""), startTime2, endTime);
                        // The [start, end] minute pair is what showEventInfo and the editor read
                        // later; for the continuation piece below it still holds the full slot's
                        // values.
                        JSONArray event_times = new JSONArray();
                        event_times.put(duration);
                        event_times.put(duration2);
                        event.setEventId(i);
                        event.setEventTimes(event_times);
                        event.setEventTimeFortheDay(datum);

                        //slotType : 1->bedtime  2-> homeworktime  3-> suspend
                        int slotType = datum.getInt("slotType");
                        if (slotType == 1) {
                            event.setColor(getResources().getColor(R.color.Blocked));
                            event.setEventType("Bedtime");
                        } else if (slotType == 2) {
                            event.setColor(getResources().getColor(R.color.Homework));
                            event.setEventType("Homework");
                        } else if (slotType == 3) {
                            event.setColor(getResources().getColor(R.color.Pause));
                            event.setEventType("Suspend");
                        }
                        event.setScreenTimes(getScreenTimeOfflineData());
                        events.add(event);

                        // Part2 : Remaining part of time
                        if (duration2 > 1440) {
                            if (availableDay == 7) {
                                int remainMin = duration2 - 1440;
                                int remainHr = remainMin / 60;
                                int remainAvlMin = remainMin % 60;
                                endTime = Calendar.getInstance();
                                endTime.set(Calendar.DAY_OF_MONTH, 1);
                                endTime.set(Calendar.HOUR_OF_DAY, 0);
                                endTime.set(Calendar.MINUTE, 0);
                                endTime.set(Calendar.MONTH, newMonth - 1);
                                endTime.set(Calendar.YEAR, newYear);
                                startTime2 = (Calendar) endTime.clone();
                                endTime.add(Calendar.HOUR_OF_DAY, remainHr);
                                // The clock was zeroed before the hours were added, so setting the
                                // minute field gives the remaining minutes exactly.
                                endTime.set(Calendar.MINUTE, remainAvlMin);
                                endTime.set(Calendar.MONTH, newMonth - 1);
                                WeekViewEvent event1 = new WeekViewEvent(j, getEventTitle(startTime2,endTime,""), startTime2, endTime);
                                JSONArray event_times1 = new JSONArray();
                                event_times1.put(duration);
                                event_times1.put(duration2);
                                event1.setEventId(i);
                                event1.setEventTimes(event_times1);
                                event1.setEventTimeFortheDay(datum);
                                //slotType : 1->bedtime  2-> homeworktime  3-> pause
                                int slotType1 = datum.getInt("slotType");
                                if (slotType1 == 1) {
                                    event1.setColor(getResources().getColor(R.color.Blocked));
                                    event1.setEventType("Bedtime");
                                } else if (slotType1 == 2) {
                                    event1.setColor(getResources().getColor(R.color.Homework));
                                    event1.setEventType("Homework");
                                } else if (slotType1 == 3) {
                                    event1.setColor(getResources().getColor(R.color.Pause));
                                    event1.setEventType("Suspend");
                                }
                                events.add(event1);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any parse failure is only logged; the events built before it are still returned.
            Utilities.logErrors(" while parsing the InternetScheduleData : " + e.getLocalizedMessage());
        }
        Utilities.logI("events size: " + events.size());
        // With at least one event the clear label is shown; with none, the "no schedule" label
        // replaces it.
        if (events.size() > 0) {
            lblClear.setVisibility(View.VISIBLE);
            lblNoSchedule.setVisibility(View.GONE);
        } else {
            lblNoSchedule.setVisibility(View.VISIBLE);
            lblClear.setVisibility(View.GONE);
            WeekViewEvent event = new WeekViewEvent(11, getEventTitle(startTime, endTime,""), startTime, endTime);
            event.setScreenTimes(getScreenTimeOfflineData());
        }

        return events;
    }

    /**
     * Deletes slot number pos from the day whose dayId matches, in the cached schedule's
     * "homework_time" or "bedtime" section; any category other than "Homework" goes to bedtime. It
     * sets that section's enable flag, marks a day left without slots with noOfSlots "-1", stores
     * the result as the pending schedule and sends it. TargetApi KITKAT covers JSONArray.remove,
     * which needs API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void loadOldDataWithDeleteTimeData(String dayId, int pos, String category) {
        try {
            JSONObject events_data = new JSONObject(getInternetScheduleOfflineData());
            Utilities.logI("jsonObjectTime Old : " + events_data);
            if (category.equals("Homework")) {
                events_data.put("enable_homeworktime", true);
                JSONArray jsonObjectTime = events_data.getJSONObject("homework_time").getJSONArray("days");
                if (jsonObjectTime.length() != 0) {
                    for (int k = 0; k < jsonObjectTime.length(); k++) {
                        JSONObject datum = jsonObjectTime.getJSONObject(k);
                        // dayId arrives as text, so the stored int is turned into a string before
                        // comparing.
                        if (dayId.equals("" + datum.getInt("dayId"))) {
                            JSONArray slot_Days = datum.getJSONArray("slot");
                            for (int x = 0; x < slot_Days.length(); x++) {
                                if (pos == x) slot_Days.remove(x);
                            }
                            if (slot_Days.length() == 0) datum.put("noOfSlots", "-1");
                        }
                    }
                }
                Utilities.logI("jsonObjectTime New : " + events_data);
            } else {
                events_data.put("enable_bedtime", true);
                JSONArray jsonObjectTime = events_data.getJSONObject("bedtime").getJSONArray("days");
                if (jsonObjectTime.length() != 0) {
                    for (int k = 0; k < jsonObjectTime.length(); k++) {
                        JSONObject datum = jsonObjectTime.getJSONObject(k);
                        if (dayId.equals("" + datum.getInt("dayId"))) {
                            JSONArray slot_Days = datum.getJSONArray("slot");
                            for (int x = 0; x < slot_Days.length(); x++) {
                                if (pos == x) slot_Days.remove(x);
                            }
                            if (slot_Days.length() == 0) datum.put("noOfSlots", "-1");
                        }
                    }
                }
                Utilities.logI("jsonObjectTime New : " + events_data);
            }

            // Saved as the pending schedule so the update task sends it. Until that update
            // succeeds, onMonthChange draws this edited copy instead of the cache.
            GryphonApplication.newStartEndTimes = events_data.toString();
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.updating_Internet_Scheduling_Please_wait));
                }
            });
            es.submit(new UpdateInternetSchedule());
            es.shutdown();
        } catch (Exception e) {
            // Errors such as an empty cache string or a missing section are only logged, and
            // nothing is sent.
            Utilities.logErrors(" loadOldDataWithNewData for Delete times for Internetschedule : " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the inner "data" string of the cached schedule response for this user, or "" when
     * there is no row, the status is not "ok" or the wrapper cannot be parsed. It uses the same
     * key and the same first-row rule as loadEventsfromDB.
     */
    String getInternetScheduleOfflineData() {
        String output = "";
        String local_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_url = local_url + "/" + user_id;
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (cursor.getCount() > 0) {
            String local_data = "";
            while (cursor.moveToNext()) {
                local_data = cursor.getString(cursor.getColumnIndex("data"));
                break;
            }
            try {
                JSONObject response_data = new JSONObject(local_data);
                if (response_data.getString("status").equals("ok")) {
                    output = response_data.getString("data");
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + e.getLocalizedMessage());
            }
        }
        cursor.close();
        return output;
    }

    /**
     * Builds a "start time / end time" dialog from the event's minute pair, using 12-hour clock
     * text with the day label from InternetScheduleAddNewTimeFragment.getDayfromInt. A slot
     * crossing midnight has its end rewritten onto the following day. If the minute pair or id
     * cannot be read, the outer catch swallows the error and no dialog appears.
     */
    void showEventInfo(WeekViewEvent event) {
        String title = "", message = "";
        try {
            int dayId = Integer.parseInt("" + event.getId());
            JSONArray events_data = event.getEventTimes();
            String start_time = "";
            // Minute marks become clock hours, e.g. 1320 gives hour 22, which is shown as 10 PM;
            // hour 0 shows as 12 AM.
            int hour = events_data.getInt(0) / 60;
            if (hour >= 12)
                start_time = InternetScheduleAddNewTimeFragment.format2LenStr(hour == 12 ? 12 : hour - 12) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(events_data.getInt(0) % 60) + " PM";
            else
                start_time = InternetScheduleAddNewTimeFragment.format2LenStr(hour == 0 ? 12 : hour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(events_data.getInt(0) % 60) + " AM";
            String end_time = "";
            int hour2 = events_data.getInt(1) / 60;
            if (hour2 >= 12)
                end_time = InternetScheduleAddNewTimeFragment.format2LenStr(hour2 == 12 ? 12 : hour2 - 12) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(events_data.getInt(1) % 60) + " PM";
            else
                end_time = InternetScheduleAddNewTimeFragment.format2LenStr(hour2 == 0 ? 12 : hour2) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(events_data.getInt(1) % 60) + " AM";
            title = thisActivity.getResources().getString(R.string.start_time) + " : " + InternetScheduleAddNewTimeFragment.getDayfromInt(dayId) + start_time;
            message = thisActivity.getResources().getString(R.string.end_time) + " : " + InternetScheduleAddNewTimeFragment.getDayfromInt(dayId) + end_time;
            try {
                JSONObject event_time_toCheck = event.getEventTimeFortheDay();
                int end_time_toCheck = event_time_toCheck.getInt("startTime");
                int diff_time_toCheck = event_time_toCheck.getInt("duration");
                // Minutes past midnight at which a crossing slot ends. For start 1320 and duration
                // 600 this is (600 - 120) % 1440 = 480, i.e. 08:00 AM.
                int incompleteMinutes = (diff_time_toCheck - (1440 - end_time_toCheck)) % 1440;
                // The slot ends on a later day
                if ((end_time_toCheck + diff_time_toCheck) / 1440 > 0) {
                    int endHour = (incompleteMinutes) / 60;
                    int endMinute = (incompleteMinutes) % 60;
                    String end_time2;
                    if (endHour >= 12)
                        end_time2 = InternetScheduleAddNewTimeFragment.format2LenStr(endHour == 12 ? 12 : endHour - 12) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(endMinute) + " PM";
                    else end_time2 = InternetScheduleAddNewTimeFragment.format2LenStr(endHour == 0 ? 12 : endHour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(endMinute) + " AM";
                    // Whole days crossed plus the start day, e.g. 1920 / 1440 = 1 added to dayId 6
                    // gives 7. Any value above 6 becomes 0, so the end label names day 0.
                    int temp_day = ((((end_time_toCheck + diff_time_toCheck) / 1440) + dayId));
                    temp_day = temp_day > 6 ? 0 : temp_day;
                    message = thisActivity.getResources().getString(R.string.end_time) + " : " + InternetScheduleAddNewTimeFragment.getDayfromInt(temp_day) + end_time2;
                }
                Utilities.logI("Event LongPressedClicked " + event.getEventType() + "    " + title + "    " + message);
                // The dialog has only an OK label. Both actions are no-ops, so it is
                // informational.
                new DialogHandler().Confirm(thisActivity, event.getEventType(), title + "\n" + message, thisActivity.getResources().getString(R.string.ok), "",bproc(), bproc());
            } catch (Exception e) {
                Utilities.logErrors("while checking the End time is diff or not  : " + e.getLocalizedMessage());
            }
        } catch (Exception e) {

        }
    }

    /**
     * One listener class for all header and help controls, dispatching on the clicked view's id;
     * it holds no state, so each view gets its own instance.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each help row opens the host's popup anchored on the row's parent, with the
                // matching help text.
                case R.id.ll_schedule_type:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(),
                            thisActivity.getResources().getString(R.string.help_text_bedtime_will_turn_off_the_Internet_at_night));
                    break;

                case R.id.ll_homework_info:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(),
                            thisActivity.getResources().getString(R.string.help_text_homework_time_will_off_the_block));
                    break;

                case R.id.ll_bedtime_info:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(),
                            thisActivity.getResources().getString(R.string.help_text_bedtime));
                    break;

                case R.id.ll_suspend_info:
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(),
                            thisActivity.getResources().getString(R.string.help_text_suspend_will_turn_off_the_internet));
                    break;

                // In the 7-day view the back arrow pops the back stack, unless the user-list
                // refresh has it disabled. In any other day count it returns to the 7-day view and
                // restores the header texts.
                case R.id.frmBackArrow:
                    if (mWeekView.getNumberOfVisibleDays() == 7) {
                        Utilities.logI("InternetSchedulingFragment backbutton status : " + isBackButtonEnable);
                        if (isBackButtonEnable) thisActivity.getFragmentManager().popBackStack();
                    } else {
                        mWeekView.setNumberOfVisibleDays(7);
                        lblBackText.setText(thisActivity.getResources().getString(R.string.users));
                        lblHeader.setText(thisActivity.getResources().getString(R.string.week));
                        lblSave.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.lblClear:
                    // Yes runs aproc(), which empties the whole week; No runs the no-op.
                    new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.clear_the_entire_weekly_schedule), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aproc(), bproc());
                    break;
                case R.id.lblSave:
                    // Opens the editor in Add mode for selected_day with no preset times.
                    setBackButtonEnable(true);
                    Bundle args = new Bundle();
                    args.putSerializable("action_type", "Add");
                    args.putSerializable("user_id", user_id);
                    args.putSerializable("age", age);
                    args.putSerializable("type", type);
                    args.putSerializable("selected_day", "" + selected_day);
                    args.putSerializable("array_times", "");
                    FragmentManager fragmentManager = thisActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    InternetScheduleAddNewTimeFragment fragment = new InternetScheduleAddNewTimeFragment();
                    fragment.setArguments(args);
                    fragmentTransaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                    fragmentTransaction.replace(R.id.frmRoot, fragment, "InternetScheduleAddNewTimeFragment");
                    fragmentTransaction.addToBackStack("InternetScheduleAddNewTimeFragment");
                    fragmentTransaction.commit();
                    break;
            }
        }
    }

    /**
     * Returns the cached screen-time response's "data" string for this user, or "" if none is
     * usable. init uses it to decide whether to fetch screen time, and loadEventsFromData attaches
     * it to each event and to the shared screen-time string.
     */
    String getScreenTimeOfflineData() {
        JSONArray jsonObjectTime = new JSONArray();
        String output = "";
        String local_url = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.screentime_request) + ApplicationPreferences.getDeviceID(thisActivity);
        String unique_url = local_url + "/" + user_id;

        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_url});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }
        if (cursor.getCount() > 0) {
            String local_data = "";
            while (cursor.moveToNext()) {
                local_data = cursor.getString(cursor.getColumnIndex("data"));
                break;
            }
            try {
                JSONObject response_data = new JSONObject(local_data);
                if (response_data.getString("status").equals("ok")) {
                    String data = response_data.getString("data");
                    output = data;
                }
            } catch (Exception e) {
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + e.getLocalizedMessage());
            }
        }
        cursor.close();
        return output;
    }

    /**
     * Sends the pending schedule to the server as a form PUT, then handles the reply. On success
     * it clears the shared strings and, if still attached, refreshes the user list and the cached
     * schedule before redrawing. It is run on an executor thread, so every UI change goes through
     * runOnUiThread.
     */
    class UpdateInternetSchedule implements Runnable {
        /**
         * Filled from the response; message is read later inside a UI-thread runnable.
         */
        String strResponse = "", status = "", message = "", data = "", api_command = "";
        /**
         * Chooses the "cleared" success text instead of the "updated" one.
         */
        boolean isClear = false;

        public UpdateInternetSchedule() {

        }

        public UpdateInternetSchedule(boolean isClear) {
            this.isClear = isClear;
        }

        @Override
        public void run() {
            try {
                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> params = new ArrayList<>();
                params.add(new FormDataModel("user_id", user_id));
                // override_schedule is optional: if it is missing, only a log line is written. A
                // missing or unparseable internet_schedule aborts the request and dismisses the
                // loading message.
                if (GryphonApplication.newStartEndTimes.length() > 0) {
                    try {
                        JSONObject events_data = new JSONObject(GryphonApplication.newStartEndTimes);
                        params.add(new FormDataModel("override_schedule", "" + events_data.getJSONObject("override_schedule")));
                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API for override_schedule : " + e.getLocalizedMessage());
                    }
                    try {
                        JSONObject events_data = new JSONObject(GryphonApplication.newStartEndTimes);
                        params.add(new FormDataModel("internet_schedule", "" + events_data.getJSONObject("internet_schedule")));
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
                    // With nothing pending, the schedule field is sent as an empty string.
                    params.add(new FormDataModel("internet_schedule", ""));
                }
                ArrayList<FormDataModel> headerList = new ArrayList<>();
                headerList.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headerList.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                OkHttpHelper volleyRequest = new OkHttpHelper(thisActivity);
                // Connect, write and read timeouts are each set to 30.
                volleyRequest.setConnectionTimeout(30);
                volleyRequest.setWriteTimeout(30);
                volleyRequest.setReadTimeout(30);
                volleyRequest.setApiUrl(API_SERVER_URL + api_command);
                volleyRequest.setHeaders(headerList);
                volleyRequest.setParameters(params);
                volleyRequest.setMediaType(MultipartBody.FORM);
                volleyRequest.setMethod("put");
                strResponse = volleyRequest.execute();
                JSONObject jsonResponse = new JSONObject(strResponse);
                // A reply without a status field gets the generic "failed, try again" alert.
                if (jsonResponse.has("status")) {
                    status = jsonResponse.getString("status");
                    if (jsonResponse.has("message")) {
                        message = jsonResponse.getString("message");
                    }
                    if (status.equals("ok")) {
                        // Clearing these makes the next onMonthChange read the refetched cache
                        // instead of the edits just sent.
                        GryphonApplication.newStartEndTimes = "";
                        GryphonApplication.newAllowanceTimes = "";
                        GryphonApplication.totalScreenTimeResponse = "";
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Follow-up work runs only while the fragment is still attached to
                                // its activity.
                                if (isAdded()) {
                                    ExecutorService es = Executors.newSingleThreadExecutor();
                                    es.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            setBackButtonEnable(false);
                                        }
                                    });
                                    // The user-list refresh runs between the two back-arrow
                                    // toggles on one thread, so back stays disabled exactly while
                                    // it runs.
                                    es.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                                    es.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            setBackButtonEnable(true);
                                        }
                                    });
                                    es.shutdown();
                                    // A second, separate executor refetches the schedule and then
                                    // alerts and redraws. Its order relative to the user-list
                                    // refresh is not fixed.
                                    ExecutorService es2 = Executors.newSingleThreadExecutor();
                                    es2.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                                    es2.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            thisActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String msg = thisActivity.getResources().getString(R.string.internet_schedule_updated);
                                                    if (isClear)
                                                        msg = thisActivity.getResources().getString(R.string.internet_cleared_updated);
                                                    Utilities.showAlert(thisActivity, msg);
                                                    MessageProgress.endLoading(thisActivity);
                                                    mWeekView.getWeekViewLoader().onLoad(23999);
                                                    mWeekView.notifyDatasetChanged();
                                                }
                                            });
                                        }
                                    });
                                    es2.shutdown();
                                }
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                // This exact message sends the user to the host's offline screen.
                                // Any other error text is shown through
                                // Utilities.checkForTokenInvalidMsg.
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
                // Any exception, such as a network failure or a non-JSON reply, shows the
                // timed-out alert, but only while the fragment is still attached.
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
