/*
 * Shows a full-screen modal dialog with a circular range slider for picking a start and an end
 * time, and reports the choice back through a broadcast. showClock builds the dialog and looks up
 * its views. init then queues getArgs, which fills the labels and slider from the Bundle and calls
 * setUpClock, and after it uiInit, which wires the listeners. All state lives in static fields
 * shared by every method, and the label texts of lblStartTime and lblEndTime hold the current
 * times. Moving a thumb converts its angle to a 12-hour label and recomputes the duration with
 * getDiff. Save broadcasts the labels; Cancel and back only dismiss.
 */
package com.vallafen.gryphon.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.Slider.CircularSliderRange;
import com.vallafen.gryphon.ui.Slider.ThumbEvent;
import com.vallafen.gryphon.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every field is static, so a second showClock call replaces the views and values that listeners
 * from an earlier dialog read.
 */
public class ClockWidget {

    /**
     * showClock fills these. getDiff and OnClick read the times back from the text of lblStartTime
     * and lblEndTime, while their tags hold the slider angles as strings.
     */
    static TextView lblLeftTime, lblRightTime, lblTimeHour, lblStartTime, lblEndTime, lblSave, lblCancel, lblClockTimeHeader, lblStartTimeName, lblEndTimeName;
    /**
     * from is compared with one key in setUpClock and echoed in the Save broadcast. After getArgs,
     * start_time and end_time hold only the "h:mm" part, with any AM/PM suffix split off.
     */
    static String from = "", left_clock = "PM", right_clock = "PM", start_time = "0", end_time = "0";
    static View clockView;
    static Dialog dialog;
    static CircularSliderRange csrTime;
    static Activity thisActivity;
    /**
     * getArgs computes these from the suffix-less time, so no PM offset is added; an empty time
     * gives 210 and 30.
     */
    static double timeStartPos = 270, timeEndPos = 270;


    /**
     * Activity.runOnUiThread runs the block at once when already on the UI thread, so the returned
     * field is the new dialog only then. From another thread the block is queued, and the return
     * is whatever dialog held before.
     */
    public static Dialog showClock(final Activity thisClass, final Bundle args) {
        thisActivity = thisClass;
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dialog = new Dialog(thisActivity, R.style.NoPaddingDialogue);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // With cancel disabled, the dialog itself ignores back and outside touches, so the
                // key listener below is the only way back closes it.
                dialog.setCancelable(false);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
                    dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Utilities.getColor(thisActivity, R.color.black_trans1)));
                // The window's own attributes object is changed in place to make the dialog fill
                // the screen over the translucent background.
                dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                LayoutInflater inflater = LayoutInflater.from(thisActivity);
                clockView = inflater.inflate(R.layout.fragment_clock_dialogue, null);
                lblSave = (TextView) clockView.findViewById(R.id.lblSave);
                lblCancel = (TextView) clockView.findViewById(R.id.lblCancel);
                csrTime = (CircularSliderRange) clockView.findViewById(R.id.csrTime);
                lblLeftTime = (TextView) clockView.findViewById(R.id.lblLeftTime);
                lblTimeHour = (TextView) clockView.findViewById(R.id.lblTimeHour);
                lblRightTime = (TextView) clockView.findViewById(R.id.lblRightTime);
                lblStartTime = (TextView) clockView.findViewById(R.id.lblClockStartTime);
                lblEndTime = (TextView) clockView.findViewById(R.id.lblClockEndTime);
                lblClockTimeHeader = (TextView) clockView.findViewById(R.id.lblClockTimeHeader);
                lblStartTimeName = (TextView) clockView.findViewById(R.id.lblClockStartTimeName);
                lblEndTimeName = (TextView) clockView.findViewById(R.id.lblClockEndTimeName);
                dialog.setContentView(clockView);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            closeClock(thisActivity);
                        }

                        // Returning true consumes every key. Back matches on both key down and key
                        // up, so closeClock runs twice, and its isShowing check turns the second
                        // call into a no-op.
                        return true;
                    }
                });
                // When the activity is already destroyed, the dialog is neither shown nor
                // initialised, yet the field still points to it.
                if (dialog != null && !thisActivity.isDestroyed()) {
                    dialog.show();
                    init(clockView, args);
                }
            }
        });
        return dialog;
    }

    /**
     * Dismissal is posted to the UI thread. A null or already hidden dialog is skipped, and any
     * exception from dismiss is only printed.
     */
    public static void closeClock(final Activity thisClass) {
        thisClass.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A single-thread executor runs its tasks in submission order, and each posts to the UI thread
     * in that order. getArgs therefore fills the labels and angles before uiInit attaches
     * listeners.
     */
    static void init(View clockView, final Bundle args) {

        ExecutorService executorClock = Executors.newSingleThreadExecutor();

        executorClock.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getArgs(args);
                    }
                });


            }

        });

        executorClock.submit(new Runnable() {
            @Override
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiInit();
                    }
                });
            }
        });

        // shutdown lets both queued tasks finish and accepts no new ones.
        executorClock.shutdown();

    }

    /**
     * Runs on the UI thread after getArgs. It attaches Save and Cancel, a back handler on the
     * content view, and the slider callbacks.
     */
    static void uiInit() {
        lblSave.setOnClickListener(new OnClick());
        lblCancel.setOnClickListener(new OnClick());
        // The view must take focus in touch mode for its key listener to see back presses. Only
        // key down is handled, and other keys return false so they pass on.
        clockView.setFocusableInTouchMode(true);
        clockView.requestFocus();
        clockView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeClock(thisActivity);
                    return true;
                }
                return false;
            }
        });

        // Each thumb move turns the raw degree into a 12-hour label, keeps the degree in the
        // label's tag, and recomputes the duration from the new label texts.
        csrTime.setOnSliderRangeMovedListener(new CircularSliderRange.OnSliderRangeMovedListener() {
            @Override
            public void onStartSliderMoved(int newStartCount, double newStartDegree) {

                lblStartTime.setText(to12hoursFormat(calculateTimeFromAngle(newStartDegree)));
                lblStartTime.setTag(newStartDegree + "");
                lblTimeHour.setText(getDiff());

            }

            @Override
            public void onEndSliderMoved(int newEndCount, double newEndDegree) {
                lblEndTime.setText(to12hoursFormat(calculateTimeFromAngle(newEndDegree)));
                lblEndTime.setTag(newEndDegree + "");
                lblTimeHour.setText(getDiff());
            }

            @Override
            public void onStartSliderEvent(ThumbEvent event) {

            }

            @Override
            public void onEndSliderEvent(ThumbEvent event) {

            }
        });


    }

    // One degree on the dial stands for two minutes.
    static String calculateTimeFromAngle(double angle) {
        // For example, 195 degrees gives 390 minutes, so hour 6 and minute 30 make "6:30". The
        // casts drop fractions of a minute, and 720 degrees or more give hours of 24 and up.
        double timeMin = angle * 2.0;
        int hour = (int) (timeMin / 60.0);
        int minute = (int) (timeMin % 60.0);
        return String.format("%d:%02d", hour, minute);
    }

    /**
     * Same arithmetic as calculateTimeFromAngle. An arc of 45 degrees gives 90 minutes, formatted
     * "1:30".
     */
    static String calculateTimeIntervalFromAngularLength(double angle) {
        double timeMin = angle * 2.0;
        int hour = (int) (timeMin / 60.0);
        int minute = (int) (timeMin % 60.0);
        return String.format("%d:%02d", hour, minute);
    }

    /**
     * Accepts "h:mm" with an optional " AM"/" PM" suffix, split off at the first space. A value
     * that does not parse throws NumberFormatException, which the callers' try blocks catch.
     */
    static Double calculateAngleFromTime(String time) {
        String timeValue = time;
        if (time.contains("AM") || time.contains("PM") || time.contains("am") || time.contains("pm")) {
            timeValue = time.split(" ")[0];
        }
        double hour = Double.parseDouble(timeValue.split(":")[0]);

        double minute = Double.parseDouble(timeValue.split(":")[1]);
        // 12 is added only when the suffix was present in the input. getArgs passes suffix-less
        // strings, so its angles get no PM offset.
        if (time.contains("PM") || timeValue.contains("pm")) {
            hour = hour + 12.0;
        }

        // Two minutes per degree, with 0 degrees at the three o'clock position.
        double angleTotimeMin = ((hour * 60.0 + minute)) / 2.0 - 90;
        // 13:xx and 14:xx are lifted by a full turn. For example, "1:00 PM" becomes hour 13,
        // giving 780 / 2 - 90 = 300, then 660.
        if (hour >= 13 && hour <= 14)
            angleTotimeMin = angleTotimeMin + 360;
        // "2:00 AM" gives 60 - 90 = -30, raised to 330. "12:00 AM" keeps hour 12 and gives 270,
        // while "12:00 PM" becomes hour 24 and gives 630.
        if (angleTotimeMin < 0)
            angleTotimeMin += 360;
        return angleTotimeMin;
    }

    /**
     * Called from getArgs once the labels hold the incoming times. It sets the captions, places
     * both thumbs from the label texts, and shows the first duration.
     */
    static void setUpClock() {

        // An exact match on this key shows bed-time captions. Any other value also swaps in the
        // homework thumb images.
        if (from.equals("UserSettingsFragment.vwBedTimeDisabler")) {
            lblStartTimeName.setText("BedTime");
            lblEndTimeName.setText("Wake");
            lblClockTimeHeader.setText("Bed time");
        } else {
            csrTime.setStartThumbImage(thisActivity.getResources().getDrawable(R.drawable.time_start_homework));
            csrTime.setEndThumbImage(thisActivity.getResources().getDrawable(R.drawable.time_end_homework));
            lblStartTimeName.setText("Start");
            lblEndTimeName.setText("End");
            lblClockTimeHeader.setText("Home work time");
        }

        try {
            // Upper-casing lets calculateAngleFromTime see a lower-case suffix, and the labels are
            // written back upper-cased.
            String start = lblStartTime.getText().toString().toUpperCase();
            String end = lblEndTime.getText().toString().toUpperCase();

            lblStartTime.setText("" + start);
            lblEndTime.setText("" + end);

            double angleStart = calculateAngleFromTime(start);
            Utilities.logI("Angleangle Start : " + angleStart);
            // "3:00 PM" gives 900 / 2 - 90 = 360, which is handed to the slider as 361.
            if (angleStart == 360)
                angleStart = 361;
            csrTime.setStartAngle(angleStart);
            double angleend = calculateAngleFromTime(end);
            Utilities.logI("Angleangle End " + angleend);
            if (angleend == 360)
                angleend = 361;
            csrTime.setEndAngle(angleend);
            // The tags are given the same angles that were sent to the slider, matching what the
            // slider callbacks store.
            lblStartTime.setTag(angleStart + "");
            lblEndTime.setTag(angleend + "");


            final String time_interval = getDiff();
            // post queues the work on the slider's view thread. The inner runOnUiThread then runs
            // at once, because that block already runs on the UI thread, so the duration is
            // written again after pending view work.
            csrTime.post(new Runnable() {
                @Override
                public void run() {

                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblTimeHour.setText(time_interval.replace("-", ""));
                            Utilities.logE("Time Diff : " + time_interval);
                        }
                    });

                }
            });

            // Sets the duration immediately as well, so the label is filled before the posted
            // block runs.
            lblTimeHour.setText(getDiff());


        } catch (Exception e) {
            Utilities.logErrors("Clockwidget setUpClock : " + e.getLocalizedMessage());
        }


    }

    /**
     * A null Bundle changes nothing and skips setUpClock. Each key is optional, and a missing key
     * leaves the previous static value.
     */
    static void getArgs(final Bundle args) {
        if (args != null) {
            try {

                if (args.containsKey("from"))
                    from = args.getString("from");
                if (args.containsKey("right_clock")) {
                    right_clock = args.getString("right_clock");
                    lblRightTime.setText(right_clock);
                }
                if (args.containsKey("left_clock")) {
                    left_clock = args.getString("left_clock");
                    lblLeftTime.setText(left_clock);
                }
                if (args.containsKey("start_time")) {
                    start_time = args.getString("start_time");
                    // The localised midnight and noon strings, and their upper-case literals,
                    // become "12:00 AM" and "12:00 PM" so later parsing sees a clock time.
                    if (start_time.equals(thisActivity.getResources().getString(R.string.midnight)) || start_time.equals("MIDNIGHT"))
                        start_time = "12:00 AM";
                    else if (start_time.equals(thisActivity.getResources().getString(R.string.noon)) || start_time.equals("NOON"))
                        start_time = "12:00 PM";
                    // The label keeps the full text with its suffix, and setUpClock and getDiff
                    // read it from there.
                    lblStartTime.setText(start_time);

                    if (start_time.contains("PM") || start_time.contains("AM")) {
                        start_time = start_time.split(" ")[0];
                    }
                    // A PM label sets both start counts to 360, and any other label sets them to
                    // 0.
                    if (lblStartTime.getText().toString().contains("PM")) {
                        csrTime.setStartCount(360);
                        csrTime.setinitStartCount(360);
                    } else {
                        csrTime.setStartCount(0);
                        csrTime.setinitStartCount(0);
                    }
                    // For example, "9:30 PM" is reduced to "9:30" and gives 570 / 2 - 90 = 195.
                    if (!start_time.equals(""))
                        timeStartPos = calculateAngleFromTime(start_time);
                    else
                        timeStartPos = 210;
                }
                if (args.containsKey("end_time")) {
                    end_time = args.getString("end_time");
                    if (end_time.equals(thisActivity.getResources().getString(R.string.midnight)))
                        end_time = "12:00 AM";
                    else if (end_time.equals(thisActivity.getResources().getString(R.string.noon)))
                        end_time = "12:00 PM";
                    lblEndTime.setText(end_time);

                    if (end_time.contains("PM") || end_time.contains("AM")) {
                        end_time = end_time.split(" ")[0];
                    }
                    // Same rule as for the start thumb: 360 for a PM label, otherwise 0.
                    if (lblEndTime.getText().toString().contains("PM")) {
                        csrTime.setEndCount(360);
                        csrTime.setinitEndCount(360);
                    } else {
                        csrTime.setEndCount(0);
                        csrTime.setinitEndCount(0);
                    }

                    if (!end_time.equals(""))
                        timeEndPos = calculateAngleFromTime(end_time);
                    else
                        timeEndPos = 30;

                }

            } catch (Exception e) {
                // A key present with a null value throws on equals. The exception lands here and
                // skips the keys after it, but setUpClock below still runs.
                e.printStackTrace();
                Utilities.logErrors("ClockWidget getArgs : " + e.getLocalizedMessage());
            }

            setUpClock();
        }
    }

    /**
     * Shared by Save and Cancel and dispatched on the view id. Clicks on any other view do
     * nothing.
     */
    static class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);

                    Bundle bundle = new Bundle();
                    bundle.putString("from", from);
                    // Receivers get the upper-cased 12-hour label text, for example "09:30 PM",
                    // not the slider angles.
                    bundle.putString("start_time", lblStartTime.getText().toString().toUpperCase());
                    bundle.putString("end_time", lblEndTime.getText().toString().toUpperCase());
                    Intent intent = new Intent("clockListener");
                    intent.putExtras(bundle);
                    // The broadcast uses the action "clockListener" with from, start_time and
                    // end_time extras, and the dialog closes afterwards.
                    thisActivity.sendBroadcast(intent);
                    closeClock(thisActivity);
                    break;
                case R.id.lblCancel:
                    closeClock(thisActivity);
                    break;
            }

        }
    }


    /**
     * Parses "H:mm" and reformats it as "hh:mm aa" in US locale, so "13:30" becomes "01:30 PM" and
     * "0:05" becomes "12:05 AM". SimpleDateFormat is lenient by default, so hours of 24 or more
     * roll into the next day; "25:10" gives "01:10 AM".
     */
    public static String to12hoursFormat(String oldtime) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.US);
            final Date dateObj = sdf.parse(oldtime);
            oldtime = new SimpleDateFormat("hh:mm aa", Locale.US).format(dateObj);
        } catch (final ParseException e) {
            e.printStackTrace();
            Utilities.logErrors("ClockWidget to12hoursFormat : " + e.getLocalizedMessage());

        }
        // On a parse failure the input comes back unchanged. Dots are removed in both cases.
        return oldtime.replace(".", "");
    }

    /**
     * Parses "hh:mm aa" and gives "H:mm", so "09:30 PM" becomes "21:30" and "12:00 AM" becomes
     * "0:00".
     */
    static String to24hoursFormat(String oldtime) {

        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
            final Date dateObj = sdf.parse(oldtime);
            oldtime = new SimpleDateFormat("H:mm", Locale.US).format(dateObj);

        } catch (final ParseException e) {
            // Input without a suffix, such as "21:30", fails the pattern and is rebuilt by hand
            // here.
            String parseValue = oldtime;
            try {
                if (parseValue.contains("AM") || parseValue.contains("PM") || parseValue.contains("am") || parseValue.contains("pm")) {
                    parseValue = parseValue.split(" ")[0];
                }
                int hour = Integer.parseInt(parseValue.split(":")[0]);
                // Only an upper-case "PM" adds 12 here. getDiff upper-cases its input before
                // calling.
                if (oldtime.contains("PM"))
                    hour = hour + 12;
                try {
                    oldtime = oldtime.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception ig) {
                }
                // The hour is rebuilt from the integer, so a leading zero drops: "09:45" becomes
                // "9:45".
                oldtime = hour + ":" + oldtime.split(":")[1];
            } catch (Exception ex) {
                // If the hour or minutes cannot be split or parsed, the suffix-less text is
                // returned as is.
                return parseValue;
            }
        }

        return oldtime;
    }

    static String trimZeroOnStarting(String time) {
        // Removes only the first leading zero, so "09:30" becomes "9:30" and "00:15" becomes
        // "0:15". An empty string throws from charAt.
        return time.charAt(0) == '0' ? time.replaceFirst("0", "") : time;
    }

    /**
     * Computes the span from the start label forward to the end label, wrapping past midnight, as
     * zero-padded "HH:MM Hrs". Both labels go through to24hoursFormat first.
     */
    static String getDiff() {
        String FinalDiff = "";
        try {
            String start = to24hoursFormat(lblStartTime.getText().toString().toUpperCase());
            String end = to24hoursFormat(lblEndTime.getText().toString().toUpperCase());

            // Identical times count as a full day, not zero.
            if (start.equals(end)) {
                FinalDiff = "24:00 Hrs";
                return FinalDiff;
            } else {
                try {
                    start = start.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception ig) {
                }
                try {
                    end = end.replace("AM", "").replace("PM", "").replace("am", "").replace("pm", "").replace(".", "").trim();
                } catch (Exception ig) {
                }
                int startHour = Integer.parseInt(start.split(":")[0]);
                int startMinuts = Integer.parseInt(start.split(":")[1]);
                int stopHours = Integer.parseInt(end.split(":")[0]);
                int stopMinuts = Integer.parseInt(end.split(":")[1]);
                int Hours = 0;
                int Minuts = 0;
                // Every branch reduces to stop minus start hours, plus 24 when the span crosses
                // midnight. For example, 22 to 6 takes the last branch: 6 + (24 - 22) = 8.
                if (startHour <= 12 && stopHours <= 12) {
                    Hours = stopHours - startHour;
                } else if (startHour >= 12 && stopHours >= 12) {
                    Hours = stopHours - startHour;
                } else if (startHour <= 12 && stopHours >= 12) {
                    Hours = (24 - startHour) - (24 - stopHours);
                } else {
                    Hours =
                            (stopHours >= 12 ? 24 - stopHours : stopHours) +
                                    (startHour >= 12 ? 24 - startHour : startHour);
                }

                // A zero or negative hour difference wraps to the next day. For example, 9:30 to
                // 9:45 gives 0, which becomes 24 here.
                Hours = Hours <= 0 ? Hours + 24 : Hours;
                // The minute cases borrow an hour when the end minutes are behind the start
                // minutes. For example, 21:30 to 23:15 gives 60 - 30 + 15 = 45 minutes and 2 - 1 =
                // 1 hour, so "01:45 Hrs".
                if (startMinuts == 0 && stopMinuts > 0)
                    Minuts = stopMinuts;

                if (stopMinuts == 0 && startMinuts > 0)
                    Minuts = 60 - startMinuts;

                if (startMinuts > 0 && stopMinuts > 0) {
                    if (startMinuts > stopMinuts) {
                        Minuts = 60 - ((60 - stopMinuts) - (60 - startMinuts));
                        Hours = Hours - 1;
                    } else
                        Minuts = 60 - startMinuts - (60 - stopMinuts);
                }
                if (stopMinuts == 0 && startMinuts == 0)
                    Minuts = 0;

                // A borrow for an end minute of zero. For example, 9:30 to 9:00 gives 24 - 1 = 23
                // hours and 30 minutes.
                if (stopMinuts == 0 && Minuts > 0)
                    Hours = Hours - 1;

                // A span under an hour that wrapped to 24 becomes 0, so 9:30 to 9:45 shows "00:15
                // Hrs".
                Hours = Hours == 24 ? 0 : Hours;
                // Each field is padded to two digits, so 1 hour and 5 minutes gives "01:05 Hrs".
                if (Hours < 10 && Minuts < 10)
                    FinalDiff = "0" + Hours + ":0" + Minuts + " Hrs";
                else if (Hours < 10)
                    FinalDiff = "0" + Hours + ":" + Minuts + " Hrs";
                else if (Minuts < 10)
                    FinalDiff = Hours + ":0" + Minuts + " Hrs";
                else
                    FinalDiff = Hours + ":" + Minuts + " Hrs";
            }
        } catch (Exception e0) {
            // Used when the hand parsing above throws. It takes the millisecond difference of the
            // two 12-hour labels, reversed when the start label is PM, and formats the result
            // without padding.
            try {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);
                Date date1 = format.parse(lblStartTime.getText().toString());
                Date date2 = format.parse(lblEndTime.getText().toString());
                long difference = date2.getTime() - date1.getTime();
                if (lblStartTime.getText().toString().contains("PM"))
                    difference = date1.getTime() - date2.getTime();

                // Whole days are split off first, then hours and minutes from the remainder. The
                // int cast applies before the division by 60000, and the hour sign is dropped.
                int days = (int) (difference / (1000 * 60 * 60 * 24));
                int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                hours = (hours < 0 ? -hours : hours);
                FinalDiff = hours + ":" + min + " Hrs";
            } catch (Exception e) {
                e0.printStackTrace();
                Utilities.logErrors("ClockWidget getDiff ======= Hours err  :: " + e.getLocalizedMessage());

            }
        }
        // Removes any minus sign left from negative parts. When both parsing paths fail, the
        // result is the empty string.
        return FinalDiff.replace("-", "");
    }

}
