package com.vallafen.gryphon.fragments.users_detail;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.adapters.usersscreen.TodaySchedulePageAdpter;
import com.vallafen.gryphon.datamodels.users.TodayScheduleBean;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one user's schedule for a single day as three paged lists: bedtime (slotType 1), homework
 * (slotType 2) and suspend (slotType 3). Each list has a row of dots marking the visible page and
 * an on/off switch for the slot on that page.
 */
public class UserSettingsFragment extends Fragment {

    DatabaseConnection dbConnect;

    Activity thisActivity;

    @BindView(R.id.imgHomeWorkSwitch)
    ImageView imgHomeWorkSwitch;

    @BindView(R.id.lblPauseTextHomeworkTime)
    TextView lblPauseTextHomeworkTime;

    @BindView(R.id.llHomeworkTime)
    LinearLayout llHomeworkTime;

    @BindView(R.id.imgBedtimeSwitch)
    ImageView imgBedtimeSwitch;

    @BindView(R.id.imgSuspendtimeSwitch)
    ImageView imgSuspendtimeSwitch;

    @BindView(R.id.lblPauseTextBedtime)
    TextView lblPauseTextBedtime;

    @BindView(R.id.llBedTime)
    LinearLayout llBedTime;

    @BindView(R.id.lblPauseTextSuspendtime)
    TextView lblPauseTextSuspendtime;

    @BindView(R.id.llSuspendtime)
    LinearLayout llSuspendtime;

    @BindView(R.id.llScreenTime)
    LinearLayout llScreenTime;

    @BindView(R.id.llTodayInternetSchedule)
    LinearLayout llTodayInternetSchedule;

    @BindView(R.id.image_countHomeworkTime)
    LinearLayout image_countHomeworkTime;

    @BindView(R.id.image_countBedTime)
    LinearLayout image_countBedTime;

    @BindView(R.id.image_countSuspendTime)
    LinearLayout image_countSuspendTime;

    @BindView(R.id.ll_ViewPager_Homeworktime)
    LinearLayout ll_ViewPager_Homeworktime;

    @BindView(R.id.ll_ViewPager_Bedtime)
    LinearLayout ll_ViewPager_Bedtime;

    @BindView(R.id.ll_ViewPager_Suspendtime)
    LinearLayout ll_ViewPager_Suspendtime;

    @BindView(R.id.viewPagerHomeworkTimeList)
    ViewPager viewPagerHomeworkTimeList;

    @BindView(R.id.viewPagerBedTimeList)
    ViewPager viewPagerBedTimeList;

    @BindView(R.id.viewPagerSuspendTimeList)
    ViewPager viewPagerSuspendTimeList;

    String user_id = "";
    String age_profile = "";
    String from = "";

    int mDotsCount = 0;
    ImageView[] mDotsText;
    int mDotsCountBedTime = 0;
    ImageView[] mDotsTextBedTime;
    int mDotsCountSuspendTime = 0;
    ImageView[] mDotsTextSuspendTime;

    ArrayList<TodayScheduleBean> lstodayScheduleHomeworkBean = new ArrayList<TodayScheduleBean>();
    ArrayList<TodayScheduleBean> lstodayScheduleBedtimeBean = new ArrayList<TodayScheduleBean>();
    ArrayList<TodayScheduleBean> lstodayScheduleSuspendBean = new ArrayList<TodayScheduleBean>();

    /**
     * Rebuilds all three lists from JsonString. If anything here fails to parse, the whole
     * schedule container is hidden instead of showing partial data.
     */
    void loadEventsFromData(String JsonString) {

        // Sections start hidden and are shown again further down only if they get at least one
        // slot.
        llTodayInternetSchedule.setVisibility(View.GONE);

        llSuspendtime.setVisibility(View.GONE);
        llBedTime.setVisibility(View.GONE);
        llScreenTime.setVisibility(View.GONE);

        llBedTime.removeAllViews();
        llSuspendtime.removeAllViews();

        // The lists are filled in place, so they must be emptied first or a reload would add to
        // the previous slots.
        lstodayScheduleHomeworkBean.clear();
        lstodayScheduleBedtimeBean.clear();
        lstodayScheduleSuspendBean.clear();

        // The loops below add one dot per page to these rows, so without this step the dots would
        // build up with every reload.
        image_countHomeworkTime.removeAllViews();
        image_countBedTime.removeAllViews();
        image_countSuspendTime.removeAllViews();

        final Calendar currentTime = (Calendar) Calendar.getInstance().clone();


        try {
            JSONObject jSONObjectKey = new JSONObject(JsonString);
            JSONObject jSONObject = new JSONObject();
            // an override schedule takes the place of the regular internet schedule
            try {
                jSONObject = jSONObjectKey.getJSONObject("override_schedule");
            } catch (Exception e) {
                jSONObject = jSONObjectKey.getJSONObject("internet_schedule");
            }
            // This key is required. If it is missing, the exception is caught below and the whole
            // schedule is hidden.
            final int timeInMinutes = jSONObjectKey.getInt("timeInMinutes");
            JSONArray jSONArray1 = jSONObject.getJSONArray("days");

            // A missing dayId falls back to 0, the first entry of "days". A dayId past the end of
            // that array throws and hides the schedule.
            int dayId = 0;
            try {
                dayId = jSONObjectKey.getInt("dayId");
            } catch (Exception e) {
            }
            JSONObject slotObject = jSONArray1.getJSONObject(dayId);
            JSONArray eventsJSArray = slotObject.getJSONArray("slots");

            boolean hasBedTime = false;
            boolean hasHomeworkTime = false;
            boolean hasSuspendTime = false;
            for (int i = 0; i < eventsJSArray.length(); i++) {
                JSONObject objEvent = eventsJSArray.getJSONObject(i);

                if (objEvent == null)
                    break;
                slotObject = eventsJSArray.getJSONObject(i);


                int start_time = slotObject.getInt("startTime");
                // Despite its name, this holds the end point in minutes from midnight, not the
                // length. For example, startTime 1320 with duration 540 gives 1860, which is past
                // midnight.
                int time_duration = start_time + slotObject.getInt("duration");

                // slots without a status count as active
                int slot_status = 1;
                try {
                    slot_status = slotObject.getInt("slotStatus");
                } catch (Exception e) {
                }

                // Minutes from midnight are split into hour and minute. For example, 810 gives
                // hour 13, minute 30, and an end of 1860 gives hour 31, minute 0.
                int start_hour = start_time / 60;
                int start_minute = start_time % 60;
                int end_hour = time_duration / 60;
                int end_minute = time_duration % 60;

                // These calendars only feed the event title. Their date fields are fixed values,
                // not today's date.
                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.DAY_OF_MONTH, dayId);
                startDate.set(Calendar.HOUR_OF_DAY, start_hour);
                startDate.set(Calendar.MINUTE, start_minute);
                startDate.set(Calendar.MONTH, Calendar.JULY);
                startDate.set(Calendar.YEAR, 1999);

                Calendar nextDate = (Calendar) startDate.clone();
                nextDate.add(Calendar.HOUR, end_hour);
                nextDate.add(Calendar.MINUTE, end_minute);
                nextDate.set(Calendar.MONTH, 1998);


                WeekViewEvent event = new WeekViewEvent(dayId, InternetSchedulingFragment.getEventTitle(startDate, nextDate, ""), startDate, nextDate);
                JSONArray jSONArray = new JSONArray();
                jSONArray.put(start_time);
                jSONArray.put(time_duration);

                // The event id is the slot's index in this day's "slots" array.
                event.setEventId(i);

                event.setEventTimes(jSONArray);
                event.setEventTimeFortheDay(slotObject);

                // Any other slotType leaves the event with no colour or type, and the slot is not
                // added to any list below.
                int slot_type = slotObject.getInt("slotType");

                if (slot_type == 1) {
                    event.setColor(getResources().getColor(R.color.Blocked));
                    event.setEventType("Bedtime");
                } else if (slot_type == 2) {
                    event.setColor(getResources().getColor(R.color.Homework));
                    event.setEventType("Homework");
                } else if (slot_type == 3) {
                    event.setColor(getResources().getColor(R.color.Pause));
                    event.setEventType("Suspend");
                }

                String strStartHour = "";
                String strEndHour = "";

                // Converts to a 12-hour clock. Hours above 12 lose 12 and get PM, for example
                // 13:30 becomes 01:30 PM. Every other hour, including 12, is labelled AM.
                if (start_hour > 12) {
                    int tempStartHour = start_hour - 12;
                    strStartHour = InternetScheduleAddNewTimeFragment.format2LenStr(tempStartHour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(start_minute) + " PM";
                } else {
                    strStartHour = InternetScheduleAddNewTimeFragment.format2LenStr(start_hour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(start_minute) + " AM";
                }

                if (end_hour > 12) {
                    int tempEndHour = end_hour - 12;
                    strEndHour = InternetScheduleAddNewTimeFragment.format2LenStr(tempEndHour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_minute) + " PM";

                } else {
                    strEndHour = InternetScheduleAddNewTimeFragment.format2LenStr(end_hour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_minute) + " AM";

                }

                int slot_type2 = slotObject.getInt("slotType");

                if (slot_type2 == 1) {
                    // Drops slots that have already ended by timeInMinutes, so only current and
                    // upcoming slots are listed. The same filter applies to all three types.
                    if (time_duration >= timeInMinutes) {
                        // a bedtime that runs past midnight shows its end time on the next day
                        int timeNxtDay = (slotObject.getInt("duration") - (1440 - start_time)) % 1440;
                        // This is true only when the end reaches 1440 or more. For example,
                        // startTime 1320 with duration 540 gives (540 - 120) % 1440 = 420, shown
                        // as 07:00 AM. When the slot ends before midnight, timeNxtDay is negative
                        // and unused, and the same-day end from above is kept.
                        if (((slotObject.getInt("duration") + start_time) / 1440) > 0) {
                            int end_hourNxtDay = timeNxtDay / 60;
                            int end_minuteNxtDay = timeNxtDay % 60;

                            if (end_hourNxtDay > 12) {
                                int tempEndHour = end_hourNxtDay - 12;
                                strEndHour = InternetScheduleAddNewTimeFragment.format2LenStr(tempEndHour) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_minuteNxtDay) + " PM";

                            } else {
                                strEndHour = InternetScheduleAddNewTimeFragment.format2LenStr(end_hourNxtDay) + ":" + InternetScheduleAddNewTimeFragment.format2LenStr(end_minuteNxtDay) + " AM";

                            }
                        }

                        TodayScheduleBean bean = new TodayScheduleBean();
                        bean.strStartHour = strStartHour;
                        bean.strEndHour = strEndHour;
                        bean.slot_status = slot_status;
                        bean.slot_type = slot_type2;
                        bean.slotwise = slotObject;
                        bean.weekViewEvent = event;
                        bean.routertimeInMinutes = timeInMinutes;
                        bean.age_profile = age_profile;
                        bean.start_time = start_time;
                        bean.time_duration = time_duration;

                        // bean.from is set to "EditSchedule" only when this fragment was opened
                        // from the edit-user path. Every other value of from gives "imgAddUser".
                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bean.from = "EditSchedule";
                        } else {
                            bean.from = "imgAddUser";
                        }

                        lstodayScheduleBedtimeBean.add(bean);

                        // The listener is set again for each bedtime slot, but each copy does the
                        // same thing. It reads the event from the label's tag, which the pager
                        // keeps matched to the visible page, so the switch always acts on the slot
                        // being shown.
                        imgBedtimeSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeTimeStateOnOff(imgBedtimeSwitch, (WeekViewEvent) lblPauseTextBedtime.getTag());
                            }
                        });

                        hasBedTime = true;
                    }
                }

                if (slot_type2 == 2) {
                    if (time_duration >= timeInMinutes) {
                        TodayScheduleBean bean = new TodayScheduleBean();
                        bean.strStartHour = strStartHour;
                        bean.strEndHour = strEndHour;
                        bean.slot_status = slot_status;
                        bean.slot_type = slot_type2;
                        bean.slotwise = slotObject;
                        bean.weekViewEvent = event;
                        bean.routertimeInMinutes = timeInMinutes;
                        bean.age_profile = age_profile;
                        bean.start_time = start_time;
                        bean.time_duration = time_duration;

                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bean.from = "EditSchedule";
                        } else {
                            bean.from = "imgAddUser";
                        }
                        lstodayScheduleHomeworkBean.add(bean);
                        // Same as bedtime: the switch acts on whichever homework event is stored
                        // in the label's tag.
                        imgHomeWorkSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeTimeStateOnOff(imgHomeWorkSwitch, (WeekViewEvent) lblPauseTextHomeworkTime.getTag());
                            }
                        });
                        hasHomeworkTime = true;
                    }
                }

                if (slot_type2 == 3) {
                    if (time_duration >= timeInMinutes) {
                        TodayScheduleBean bean = new TodayScheduleBean();
                        bean.strStartHour = strStartHour;
                        bean.strEndHour = strEndHour;
                        bean.slot_status = slot_status;
                        bean.slot_type = slot_type2;
                        bean.slotwise = slotObject;
                        bean.weekViewEvent = event;
                        bean.routertimeInMinutes = timeInMinutes;
                        bean.age_profile = age_profile;
                        bean.start_time = start_time;
                        bean.time_duration = time_duration;

                        if (from.equals("UserDetailsFragment.imgEditUser")) {
                            bean.from = "EditSchedule";
                        } else {
                            bean.from = "imgAddUser";
                        }
                        lstodayScheduleSuspendBean.add(bean);
                        // Same as bedtime: the switch acts on whichever suspend event is stored in
                        // the label's tag.
                        imgSuspendtimeSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeTimeStateOnOff(imgSuspendtimeSwitch, (WeekViewEvent) lblPauseTextSuspendtime.getTag());
                            }
                        });
                        hasSuspendTime = true;
                    }
                }

            }

            // A section is shown only if at least one of its slots passed the time filter.
            if (hasBedTime == true) {
                llBedTime.setVisibility(View.VISIBLE);
            } else {
                llBedTime.setVisibility(View.GONE);
            }
            if (hasHomeworkTime == true) {
                llHomeworkTime.setVisibility(View.VISIBLE);
            } else {
                llHomeworkTime.setVisibility(View.GONE);
            }
            if (hasSuspendTime == true) {
                llSuspendtime.setVisibility(View.VISIBLE);
            } else {
                llSuspendtime.setVisibility(View.GONE);
            }

            // The outer container stays visible if any of the three sections has slots, or if
            // there is screen time data for this day.
            boolean hasScreenTime = getScreenTimeOfflineData(dayId);

            if (hasBedTime != true && hasHomeworkTime != true && hasSuspendTime != true && hasScreenTime != true) {
                llTodayInternetSchedule.setVisibility(View.GONE);
            } else {
                llTodayInternetSchedule.setVisibility(View.VISIBLE);
            }

            // The pager is only built when the list is not empty, which is what makes the index 0
            // accesses below valid.
            if (lstodayScheduleHomeworkBean.size() > 0) {
                ll_ViewPager_Homeworktime.setVisibility(View.VISIBLE);

                TodaySchedulePageAdpter myCustomPagerAdapter = new TodaySchedulePageAdpter(thisActivity, lstodayScheduleHomeworkBean, mHandler, dbConnect, user_id);

                viewPagerHomeworkTimeList.setAdapter(myCustomPagerAdapter);

                // There is one dot per page. The count and array are fields because the page
                // listener reads them later.
                mDotsCount = lstodayScheduleHomeworkBean.size();

                mDotsText = new ImageView[mDotsCount];

                // Both dot images are decoded and scaled to 20x20 on every load.
                final Bitmap bGrey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_grey), 20, 20, true);

                final Bitmap bRed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_red), 20, 20, true);

                for (int i = 0; i < mDotsCount; i++) {

                    mDotsText[i] = new ImageView(thisActivity);

                    mDotsText[i].setImageBitmap(bGrey);
                    mDotsText[i].setPadding(0, 0, 8, 0);


                    image_countHomeworkTime.addView(mDotsText[i]);

                }

                // The pager opens on page 0, so the first dot, the label tag and the switch are
                // set to match it.
                mDotsText[0].setImageBitmap(bRed);
                lblPauseTextHomeworkTime.setTag(lstodayScheduleHomeworkBean.get(0).weekViewEvent);
                // A slot_status of 1 shows the switch as on. The view tag mirrors this as
                // "selected" or "not_selected".
                if (lstodayScheduleHomeworkBean.get(0).slot_status == 1) {
                    imgHomeWorkSwitch.setImageResource(R.drawable.on);
                    imgHomeWorkSwitch.setTag("selected");
                } else {
                    imgHomeWorkSwitch.setImageResource(R.drawable.off);
                    imgHomeWorkSwitch.setTag("not_selected");
                }

                viewPagerHomeworkTimeList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Resets every dot to grey and then marks the selected one red. The loop
                        // bound comes from the field, so it matches the array built on the most
                        // recent load.
                        for (int i = 0; i < mDotsCount; i++) {
                            mDotsText[i].setImageBitmap(bGrey);
                        }

                        mDotsText[position].setImageBitmap(bRed);


                        int slot_status = lstodayScheduleHomeworkBean.get(position).slot_status;
                        // Keeps the label tag matched to the visible page so a switch click
                        // targets this slot.
                        lblPauseTextHomeworkTime.setTag(lstodayScheduleHomeworkBean.get(position).weekViewEvent);

                        if (slot_status == 1) {
                            imgHomeWorkSwitch.setImageResource(R.drawable.on);
                            imgHomeWorkSwitch.setTag("selected");
                        } else {
                            imgHomeWorkSwitch.setImageResource(R.drawable.off);
                            imgHomeWorkSwitch.setTag("not_selected");
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                ll_ViewPager_Homeworktime.setVisibility(View.GONE);
            }


            // Bedtime pager: same setup as homework, using the bedtime list, dots and switch.
            if (lstodayScheduleBedtimeBean.size() > 0) {
                ll_ViewPager_Bedtime.setVisibility(View.VISIBLE);
                TodaySchedulePageAdpter myCustomPagerAdapter = new TodaySchedulePageAdpter(thisActivity, lstodayScheduleBedtimeBean, mHandler, dbConnect, user_id);

                viewPagerBedTimeList.setAdapter(myCustomPagerAdapter);

                mDotsCountBedTime = lstodayScheduleBedtimeBean.size();

                mDotsTextBedTime = new ImageView[mDotsCountBedTime];

                final Bitmap bGrey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_grey), 20, 20, true);

                final Bitmap bRed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_red), 20, 20, true);

                for (int i = 0; i < mDotsCountBedTime; i++) {

                    mDotsTextBedTime[i] = new ImageView(thisActivity);
                    mDotsTextBedTime[i].setImageBitmap(bGrey);
                    mDotsTextBedTime[i].setPadding(0, 0, 8, 0);
                    image_countBedTime.addView(mDotsTextBedTime[i]);
                }

                // The pager opens on page 0, so the first dot, tag and switch state match the
                // first bedtime slot.
                mDotsTextBedTime[0].setImageBitmap(bRed);

                lblPauseTextBedtime.setTag(lstodayScheduleBedtimeBean.get(0).weekViewEvent);
                if (lstodayScheduleBedtimeBean.get(0).slot_status == 1) {
                    imgBedtimeSwitch.setImageResource(R.drawable.on);
                    imgBedtimeSwitch.setTag("selected");
                } else {
                    imgBedtimeSwitch.setImageResource(R.drawable.off);
                    imgBedtimeSwitch.setTag("not_selected");
                }

                viewPagerBedTimeList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < mDotsCountBedTime; i++) {
                            mDotsTextBedTime[i].setImageBitmap(bGrey);
                        }

                        mDotsTextBedTime[position].setImageBitmap(bRed);

                        // Moves the red dot, tag and switch state to the newly selected bedtime
                        // slot.
                        int slot_status = lstodayScheduleBedtimeBean.get(position).slot_status;
                        lblPauseTextBedtime.setTag(lstodayScheduleBedtimeBean.get(position).weekViewEvent);

                        if (slot_status == 1) {
                            imgBedtimeSwitch.setImageResource(R.drawable.on);
                            imgBedtimeSwitch.setTag("selected");
                        } else {
                            imgBedtimeSwitch.setImageResource(R.drawable.off);
                            imgBedtimeSwitch.setTag("not_selected");
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                ll_ViewPager_Bedtime.setVisibility(View.GONE);
            }

            // Suspend pager: same setup as homework, using the suspend list, dots and switch.
            if (lstodayScheduleSuspendBean.size() > 0) {
                ll_ViewPager_Suspendtime.setVisibility(View.VISIBLE);
                TodaySchedulePageAdpter myCustomPagerAdapter = new TodaySchedulePageAdpter(thisActivity, lstodayScheduleSuspendBean, mHandler, dbConnect, user_id);

                viewPagerSuspendTimeList.setAdapter(myCustomPagerAdapter);

                mDotsCountSuspendTime = lstodayScheduleSuspendBean.size();

                mDotsTextSuspendTime = new ImageView[mDotsCountSuspendTime];

                final Bitmap bGrey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_grey), 20, 20, true);

                final Bitmap bRed = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_red), 20, 20, true);

                for (int i = 0; i < mDotsCountSuspendTime; i++) {

                    mDotsTextSuspendTime[i] = new ImageView(thisActivity);
                    mDotsTextSuspendTime[i].setImageBitmap(bGrey);
                    mDotsTextSuspendTime[i].setPadding(0, 0, 8, 0);
                    image_countSuspendTime.addView(mDotsTextSuspendTime[i]);
                }

                // The pager opens on page 0, so the first dot, tag and switch state match the
                // first suspend slot.
                mDotsTextSuspendTime[0].setImageBitmap(bRed);

                lblPauseTextSuspendtime.setTag(lstodayScheduleSuspendBean.get(0).weekViewEvent);
                if (lstodayScheduleSuspendBean.get(0).slot_status == 1) {
                    imgSuspendtimeSwitch.setImageResource(R.drawable.on);
                    imgSuspendtimeSwitch.setTag("selected");
                } else {
                    imgSuspendtimeSwitch.setImageResource(R.drawable.off);
                    imgSuspendtimeSwitch.setTag("not_selected");
                }

                viewPagerSuspendTimeList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < mDotsCountSuspendTime; i++) {
                            mDotsTextSuspendTime[i].setImageBitmap(bGrey);
                        }

                        mDotsTextSuspendTime[position].setImageBitmap(bRed);

                        // Keeps the label tag and switch state matched to the visible suspend
                        // slot.
                        lblPauseTextSuspendtime.setTag(lstodayScheduleSuspendBean.get(position).weekViewEvent);
                        if (lstodayScheduleSuspendBean.get(position).slot_status == 1) {
                            imgSuspendtimeSwitch.setImageResource(R.drawable.on);
                            imgSuspendtimeSwitch.setTag("selected");
                        } else {
                            imgSuspendtimeSwitch.setImageResource(R.drawable.off);
                            imgSuspendtimeSwitch.setTag("not_selected");
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                ll_ViewPager_Suspendtime.setVisibility(View.GONE);
            }

        } catch (final Exception e) {
            // Any failure while parsing or building hides the whole schedule, whatever the
            // sections were already set to.
            llTodayInternetSchedule.setVisibility(View.GONE);

            e.printStackTrace();
            Utilities.logErrors(" while parsing the InternetScheduleData : " + e.getLocalizedMessage());
        }
    }

    /**
     * This handler is passed to each pager adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
        }
    };
}
