/*
 * Shows one ViewPager page per TodayScheduleBean, with the slot's start and end hours, a label and
 * icon chosen by slot type, and an on/off switch that reflects the slot status. Tapping the time
 * area opens InternetScheduleAddNewTimeFragment in edit mode for that slot's week event. Tapping
 * the switch calls changeTimeStateOnOff, which reads the cached schedule JSON from
 * tbl_OfflineCache through loadEventsfromDB, replaces the matching slot in the day's override
 * schedule with one that carries the flipped status, and queues UpdateInternetSchedule on a
 * single-thread executor. That runnable PUTs the schedule to the server. On "ok" it flips the
 * switch and queues GetInternetScheduleTask to refresh local data before confirming. The switch's
 * "selected"/"not_selected" tag is the state shared by binding, toggling and the success handler.
 */
package com.vallafen.gryphon.adapters.usersscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.TodayScheduleBean;
import com.vallafen.gryphon.fragments.users_detail.InternetScheduleAddNewTimeFragment;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodaySchedulePageAdpter extends PagerAdapter {
    /**
     * Each element is cast to TodayScheduleBean in instantiateItem, so any other type throws
     * there.
     */
    ArrayList<?> lstodayScheduleBean;
    Activity thisActivity;
    Handler mHandler;
    DatabaseConnection dbConnect;
    /**
     * Sent in the edit fragment's arguments, used as the last segment of the cache key, and posted
     * as a form field in the PUT.
     */
    String user_id="";
    public TodaySchedulePageAdpter(Activity thisActivity, ArrayList<?> lstUsersBeen, Handler mHandler,DatabaseConnection dbConnect,String user_id) {
        this.thisActivity = thisActivity;
        this.lstodayScheduleBean = lstUsersBeen;
        this.mHandler = mHandler;
        this.dbConnect=dbConnect;
        this.user_id=user_id;
    }

    @Override
    public int getCount() {

        try {
            return this.lstodayScheduleBean.size();
        }
        catch (Exception e) {
            Utilities.logErrors("TodaySchedulePageAdpter 1 : "+e.getLocalizedMessage());
            return 0;
        }
    }



    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page is keyed by its own root view, which is what instantiateItem returns.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        // Marked final so the click listeners below can capture this position's slot.
        final TodayScheduleBean data = (TodayScheduleBean) this.lstodayScheduleBean.get(position);
        View v = LayoutInflater.from(thisActivity).inflate(R.layout.inflate_homework_time, container, false);
        TextView tvHomeWorkStartTimer, tvHomeWorkEndTimer;
        final ImageView imgHomeWorkSwitch;
        RelativeLayout rlHomeworkTimeStartTimer;
        ImageView imgHomeWorkTime;


        //Wiring all the Views
        tvHomeWorkStartTimer = (TextView) v.findViewById(R.id.lblHomeworkTimeStartTimer);
        tvHomeWorkEndTimer = (TextView) v.findViewById(R.id.lblHomeworkTimeEndTimer);
        imgHomeWorkSwitch = (ImageView) v.findViewById(R.id.imgHomeWorkSwitch);
        rlHomeworkTimeStartTimer = (RelativeLayout) v.findViewById(R.id.rlHomeworkTimeStartTimer);
        imgHomeWorkTime = (ImageView) v.findViewById(R.id.imgHomeWorkTime);
        //Set Values

        tvHomeWorkStartTimer.setText(data.strStartHour);
        tvHomeWorkEndTimer.setText(data.strEndHour);

        //View Values
        TextView lblHomeWorkTime=(TextView) v.findViewById(R.id.lblHomeWorkTime);
        TextView lblPauseText=(TextView) v.findViewById(R.id.lblPauseText);
        // slot_type 1 gives bed-time text and icon, and 3 gives suspend text with the pause icon;
        // any other value keeps the layout's own labels and only sets the homework icon.
        if(data.slot_type==1){
            lblHomeWorkTime.setText("Bed Time");
            lblPauseText.setText("Pause Bed Time");
            imgHomeWorkTime.setBackgroundResource(R.drawable.bed_time);
        }
        else if(data.slot_type==3){
            lblHomeWorkTime.setText("Suspend Time");
            lblPauseText.setText("Pause Suspend Time");
            imgHomeWorkTime.setBackgroundResource(R.drawable.pause);
        }
        else{
            imgHomeWorkTime.setBackgroundResource(R.drawable.homework_time);
        }

        //Set the switch to selected / not selected
        if (data.slot_status == 1) {
            imgHomeWorkSwitch.setImageResource(R.drawable.on);
            imgHomeWorkSwitch.setTag("selected");
        } else {
            imgHomeWorkSwitch.setImageResource(R.drawable.off);
            imgHomeWorkSwitch.setTag("not_selected");
        }


        //On Click of ON/Off button
        imgHomeWorkSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot's JSON, with startTime, duration and slotType, identifies which entry
                // in the cached schedule to replace.
                changeTimeStateOnOff(imgHomeWorkSwitch,data.slotwise);
            }
        });

        //On Click of time frame
        rlHomeworkTimeStartTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                WeekViewEvent wv=data.weekViewEvent;

                InternetScheduleAddNewTimeFragment frag = new InternetScheduleAddNewTimeFragment();
                FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putSerializable("action_type","Edit");
                bundle.putSerializable("user_id",user_id);
                bundle.putSerializable("age",data.age_profile);
                bundle.putSerializable("type",data.from);
                // Ids and time collections are turned into strings with +"" before they go into
                // the arguments.
                bundle.putSerializable("selected_day", wv.getId()+"");
                bundle.putSerializable("array_times", wv.getEventTimes()+"");
                bundle.putSerializable("day_event", wv.getEventTimeFortheDay()+"");
                bundle.putSerializable("category",
                        wv.getEventType());
                bundle.putSerializable("ViewType",
                        "SingleDay");
                // Status is InProgress when the router minute is inclusively between start_time
                // and time_duration. Example: start_time 600, time_duration 720 and router time
                // 650 give InProgress, while 730 gives Future.
                if(data.routertimeInMinutes>= data.start_time&&data.routertimeInMinutes<= data.time_duration)
                    bundle.putSerializable("ViewTypeStatus",
                            "InProgress");
                else
                    bundle.putSerializable("ViewTypeStatus",
                            "Future");
                frag.setArguments(bundle);
                ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                // Replaces the frmRoot content; the back-stack entry lets Back return to the
                // pager.
                ft.replace(R.id.frmRoot, frag, "InternetScheduleAddNewTimeFragment");
                ft.addToBackStack("InternetScheduleAddNewTimeFragment");
                ft.commit();

            }
        });

        // The page must be added to the container before it is returned; destroyItem removes the
        // same view.
        container.addView(v);
        return v;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @SuppressLint("NewApi")
    void changeTimeStateOnOff(ImageView iv,JSONObject jsonObjectTime)
    {
        // The new status is the inverse of the tag: "selected" gives 0 and any other tag gives 1.
        String old_status = iv.getTag().toString().trim();
        int slot_status_new=!old_status.equals("selected")?1:0;

        Utilities.logI("jsonObjectTime Old : "+old_status+"   "+slot_status_new);

        try {

            int start_time = jsonObjectTime.getInt("startTime");
            int dur = jsonObjectTime.getInt("duration");
            // End time is used only for matching the existing slot. Example: startTime 1200 and
            // duration 60 give 1260.
            int end_time =start_time+dur;
            int slot_type = jsonObjectTime.getInt("slotType");

            // loadEventsfromDB returns an empty string when there is no cache row or its status is
            // not "ok"; parsing that throws, the catch below logs it, and no request is sent.
            String  myJson= loadEventsfromDB("");
            JSONObject object = new JSONObject(myJson);

            Utilities.logI("jsonObjectTime Old : "+object);

            JSONObject jsonObjectDetails = object.getJSONObject("override_schedule");
            // The day index defaults to 0 when the cached object has no integer dayId.
            int dayId = 0;
            try {
                dayId=object.getInt("dayId");
            }
            catch ( Exception e){

            }
            JSONArray arraydays = jsonObjectDetails.getJSONArray("days");

            // With no days, the method returns quietly: no request is sent and the switch keeps
            // its state.
            if(arraydays.length()==0){
                return;
            }
            // dayId is used directly as an array index; an out-of-range value throws and is logged
            // by the outer catch.
            JSONObject jsonObject = arraydays.getJSONObject(dayId);

            JSONArray jsonArray = jsonObject.getJSONArray("slots");

            // remove the existing slot with the same type and times
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject data = jsonArray.getJSONObject(count);

                if (slot_type == data.getInt("slotType") && start_time == data.getInt("startTime") &&
                        end_time == data.getInt("startTime")+data.getInt("duration")
                        ) {
                    jsonArray.remove(count);

                }

            }

            // add slot
            JSONObject Object_slot = new JSONObject();
            Object_slot.put("startTime", start_time);
            Object_slot.put("duration", end_time-start_time);
            Object_slot.put("slotType", slot_type);
            Object_slot.put("slotStatus", slot_status_new);
            jsonArray.put(jsonArray.length(),Object_slot);

            Utilities.logI("jsonObjectTime New : "+object);

            final String InternetSchedule = object.toString();

            // The single thread runs the loading indicator task and then the upload in submission
            // order; shutdown still lets both queued tasks finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    MessageProgress.startLoading(thisActivity, "Updating Internet Scheduling\n Please wait...");
                }
            });
            executor.submit(new UpdateInternetSchedule(InternetSchedule, iv));
            executor.shutdown();

        }
        catch (Exception e)
        {

            Utilities.logErrors(" changeTimeStateOnOff : " +e.getLocalizedMessage());
        }





    }
    String loadEventsfromDB(String today_tomorrow) {
        String InternetSchedule="";

        String  api_command_user_id;
        // The cache key is the API URL, then the internet_schedule path, then the device id, then
        // "/" and the user id; it must match the key the cache was written with.
        api_command_user_id = thisActivity.getResources().getString(R.string.API_SERVER_URL)
                + thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
        api_command_user_id = api_command_user_id + "/" + user_id;
        // The read runs inside a write transaction, and endTransaction runs in finally even if the
        // query throws.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor cursor;
        try {
            cursor = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{api_command_user_id});
            dbConnect.getWritableDatabase().setTransactionSuccessful();
        } finally {
            dbConnect.getWritableDatabase().endTransaction();
        }

        // Only the first matching row is read; its "data" column holds a JSON envelope whose
        // "data" string is returned only when "status" is "ok".
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String responseStr = cursor.getString(cursor.getColumnIndex("data"));

            try {
                JSONObject cacheObject = new JSONObject(responseStr);
                if (cacheObject.getString("status").equals("ok")) {
                    InternetSchedule = cacheObject.getString("data");
                } else {
                    InternetSchedule="";
                }
            } catch (Exception e) {
                InternetSchedule="";
                Utilities.logErrors(" while parsing the InternetSchedule loadEventsfromDB : " + e.getLocalizedMessage());
            }

        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return InternetSchedule;
    }

    /**
     * Sends the edited schedule to the server off the UI thread and reports the result on the UI
     * thread, using the switch view it was given.
     */
    class UpdateInternetSchedule implements Runnable {

        String strResponse = "", status = "", message = "", data = "", api_command = "", newInternetSchedule = "";
        ImageView iv;
        public UpdateInternetSchedule(String newInternetSchedule, ImageView iv) {
            this.newInternetSchedule = newInternetSchedule;
            this.iv = iv;
        }

        @Override
        public void run() {
            try {

                String API_SERVER_URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.internet_schedule) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> formData = new ArrayList<>();
                formData.add(new FormDataModel("user_id", user_id));
                // A non-empty schedule must contain internet_schedule; if it does not, the loader
                // is dismissed and no request is made. override_schedule is optional and only
                // logged when missing.
                if (newInternetSchedule.length() > 0) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(newInternetSchedule);
                        formData.add(new FormDataModel("override_schedule", jsonObject1.getJSONObject("override_schedule") + ""));
                    } catch (Exception e) {
                        Utilities.logErrors("paring the newStartEndTimes before calling the Internet Schedule API for overrideschedule : " + e.getLocalizedMessage());
                    }
                    try {
                        JSONObject jsonObject1 = new JSONObject(newInternetSchedule);
                        formData.add(new FormDataModel("internet_schedule", jsonObject1.getJSONObject("internet_schedule") + ""));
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
                    // An empty schedule is sent as an empty internet_schedule field.
                    formData.add(new FormDataModel("internet_schedule", ""));
                }

                ArrayList<FormDataModel> webserviceHeaders = new ArrayList<>();
                webserviceHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent unchanged as the Authorization header value.
                webserviceHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(API_SERVER_URL + api_command);
                okHttpHelper.setHeaders(webserviceHeaders);
                okHttpHelper.setParameters(formData);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                // A response that is not JSON throws here and ends in the catch at the bottom,
                // which shows the timed-out message.
                JSONObject object = new JSONObject(strResponse);
                if (object.has("status")) {
                    status = object.getString("status");
                    if(object.has("message")) {
                        message = object.getString("message");
                    }
                    if (status.equals("ok")) {
                        // These static strings in GryphonApplication are reset to empty only when
                        // the server accepts the change.
                        GryphonApplication.newStartEndTimes = "";
                        GryphonApplication.newAllowanceTimes = "";
                        GryphonApplication.totalScreenTimeResponse = "";
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //Set the switch to selected / not selected
                                if (iv.getTag().toString().trim().equals("selected")) {
                                    iv.setImageResource(R.drawable.off);
                                    iv.setTag("not_selected");
                                } else {
                                    iv.setImageResource(R.drawable.on);
                                    iv.setTag("selected");
                                }

                                //Update all the data in the local DB and refresh the the screen.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.submit(new GetInternetScheduleTask(thisActivity, dbConnect, user_id));
                                executor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                String message = thisActivity.getResources().getString(R.string.internet_schedule_updated);
                                                Utilities.showAlert(thisActivity, message);
                                                MessageProgress.endLoading(thisActivity);
                                                loadEventsfromDB("Today");

                                            }
                                        });
                                    }
                                });
                                executor.shutdown();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadEventsfromDB("Today");
                                MessageProgress.endLoading(thisActivity);
                                // A "device not reachable" message opens the offline screen; any
                                // other message is passed through checkForTokenInvalidMsg before
                                // it is shown.
                                if (message.equals("device not reachable"))
                                    ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                                else
                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }
                } else {
                    // A JSON reply without "status" gets the generic failure alert.
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadEventsfromDB("Today");
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.failed_please_try_again));
                        }
                    });
                }
            }
            catch (Exception e) {
                // Any exception, whether from the network, the resources or parsing, ends with the
                // request-timed-out alert and the loader dismissed.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadEventsfromDB("Today");
                        MessageProgress.endLoading(thisActivity);
                        String message = thisActivity.getResources().getString(R.string.requestTimedOut);
                        Utilities.showAlert(thisActivity, message);
                    }
                });
            }
        }
    }

    /**
     * Acts only on switch views tagged with a TodayScheduleBean; switches built in instantiateItem
     * carry string tags and have their own listener.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgHomeWorkSwitch){

                if (v.getTag() instanceof TodayScheduleBean) {
                    TodayScheduleBean data = (TodayScheduleBean) v.getTag();

                }
            }
        }
    }
}
