package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details screen for one device. It edits the device name and shows or cancels a delayed internet
 * pause set for the whole network, for the device's user or for the device itself.
 */
public class DeviceDetailsFragment extends Fragment {

    @BindView(R.id.imgEditDetails)
    ImageView imgEdit;
    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    @BindView(R.id.lblUserName)
    TextView lblUserName;
    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceNameNew;
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;

    Dialog dialog_delayed_pause;
    TextView textProgressAlertMsg;
    boolean valueChanged = false;
    Activity thisActivity;
    Resources res;
    String strUserIdNew = "";
    String strDeviceTypeNew = "";
    /**
     * Remaining countdown, filled in by showDelayedPauseProgressAlert and read when its message is
     * built.
     */
    long minutes = 0, seconds = 0;
    Timer mTimerProgress;
    /**
     * Which delayed pause is showing: 0 none, 1 dashboard, 2 user, 3 this device.
     */
    int isDeviceLevelDelayedPause = 0;
    DeviceBean data;
    DatabaseConnection dbConnect;


    /**
     * true runs EditDeviceTask(false) without the checks in actionSave; false goes through them.
     */
    public Runnable aprocSaveChanges(final boolean isTrue)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                if(isTrue)
                    EditDeviceTask(false);
                else
                    actionSave();
            }
        };
    }



    public Runnable bprocSetName()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Puts back the saved name from data and locks the field, undoing an edit in
                // progress.
                lblDeviceName.setText(data.device_name);
                lblDeviceName.setEnabled(false);
                imgEdit.setVisibility(View.VISIBLE);
            }
        };
    }



    public Runnable bprocSaveChanges()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Marks the changes as handled before the fragment is popped.
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }



    public Runnable aprocSetDeviceName()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // The returned runnable may run off the main thread, and views may only be changed
                // on it.
                thisActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lblDeviceName.setText(data.device_name);
                    }
                });
            }
        };
    }



    /**
     * Checks run in order and stop at the first failure: empty name, trimmed name shorter than 2,
     * no device type, then the device must be an IoT device or assigned to a user. Example: " a "
     * trims to one character and is rejected.
     */
    void actionSave()
    {
        if(lblDeviceNameNew.getText().toString().trim().length() == 0)
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_device_name));
        else if(lblDeviceNameNew.getText().toString().trim().length() < 2)
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters));
        else if(strDeviceTypeNew.equals(""))
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_select_device_type));
        else if (DeviceUtils.isIotDevice(strDeviceTypeNew) || !strUserIdNew.equals(""))
        {
            if (Utilities.haveInternet(thisActivity)) {
                // A single-thread executor runs the submitted steps one at a time in submission
                // order: show loading, edit, store the user list, reload device details, hide
                // loading.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog touches views, so it is shown through the main thread
                        // rather than on the executor thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving));
                            }
                        });
                    }
                });
                service.submit(new EditDeviceTask(true));
                service.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                service.submit(new GetDeviceDetailsOfflineTask());
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                // shutdown lets the queued steps finish but accepts no new ones, so the worker
                // thread ends after the last step.
                service.shutdown();
            } else
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }else
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_assign_device_under_user));
    }



    /**
     * Checks the three pause levels in order: dashboard (1), the user shown in lblUserName (2),
     * then this device by device_id (3). Only a stored time later than now, in epoch seconds,
     * counts.
     */
    void showDelayedPauseIfAny()
    {
        boolean delayedPauseDashBoard = false;
        boolean delayedPauseUserLevel = false;
        long delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        if (delayedPauseTimeDashBoard > 0 && (System.currentTimeMillis() / 1000) < delayedPauseTimeDashBoard) {
            imgPauseResume.setImageResource(R.drawable.timer);
            isDeviceLevelDelayedPause = 1;
            delayedPauseDashBoard = true;
        }
        if(!delayedPauseDashBoard)
        {
            try {
                // A stored value that fails to parse is caught, and the user level then changes
                // nothing.
                JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                for (int i = 0; i < jsonArrayUsers.length(); i++)
                {
                    JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                    String strUserName = jsonObject.getString("user_name");
                    if (strUserName.equals(lblUserName.getText().toString().trim()))
                    {
                        long delayedPauseTimeUser = jsonObject.getLong("pause_time");
                        if ((delayedPauseTimeUser > 0) && (delayedPauseTimeUser > (System.currentTimeMillis() / 1000)))
                        {
                            delayedPauseUserLevel = true;
                            imgPauseResume.setImageResource(R.drawable.timer);
                            isDeviceLevelDelayedPause = 2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs whenever no user entry matched, including after a dashboard match, so a live
        // device entry sets 3 over 1.
        if (!delayedPauseUserLevel)
        {
            try{
                // A stored value that fails to parse is logged, and the device level then changes
                // nothing.
                JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                for (int i = 0; i < jsonArrayDevices.length(); i++) {
                    JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                    String strDeviceId = jsonObject.getString("device_id");
                    if (strDeviceId.equals(data.device_id)) {
                        long delayedPauseTime = jsonObject.getLong("pause_time");
                        if ((delayedPauseTime > 0) && (delayedPauseTime > (System.currentTimeMillis() / 1000))) {
                            isDeviceLevelDelayedPause = 3;
                            imgPauseResume.setImageResource(R.drawable.timer);
                        }
                    }
                }
            }
            catch (Exception e) {
                Utilities.logErrors("In showDelayedPauseIfAny : " + e.getLocalizedMessage());
            }
        }
    }



    /**
     * JSONArray.remove only exists from API level 19, which the KITKAT target covers; the same
     * holds for the other two methods here that remove entries.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int intMinutes)
    {
        long minutes =  intMinutes;
        long millis = TimeUnit.MINUTES.toMillis(minutes);
        // The stored end time is in epoch seconds, despite the variable name, to match the
        // System.currentTimeMillis() / 1000 comparisons elsewhere. Example: now 1,000,000 ms plus
        // 15 minutes gives (1,000,000 + 900,000) / 1000 = 1900.
        long milliseconds = (System.currentTimeMillis() + millis) / 1000;
        Utilities.logI("DeviceLevelDelayedPause(DeviceDetailsFragment) time set for "+minutes+" mins and the milliseconds is  : "+milliseconds);

        // Starts empty so the fallback below still has an array to add to. When the stored text
        // does not parse, the saved list then holds only this device.
        JSONArray jsonArrayDevices = new JSONArray();
        boolean isSaved = false;
        try{
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesAddingDelayedPause : 1 " + jsonArrayDevices);
            boolean isSameDevice = false;
            for (int i = 0; i < jsonArrayDevices.length(); i++)
            {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                String strDeviceName = jsonObject.getString("device_name");
                // Entries are matched by device name here, while cancelling and renaming match by
                // device_id. An updated entry is moved to the end of the array.
                if (strDeviceName.equals(data.device_name)) {
                    isSameDevice = true;
                    jsonObject.put("pause_time", milliseconds);
                    jsonArrayDevices.remove(i);
                    jsonArrayDevices.put(jsonObject);
                }
            }
            if (!isSameDevice) {
                JSONObject jsonObjectNewDevice = new JSONObject();
                jsonObjectNewDevice.put("device_name", data.device_name);
                jsonObjectNewDevice.put("device_id", data.device_id);
                jsonObjectNewDevice.put("user_id", data.user_id);
                jsonObjectNewDevice.put("pause_time", milliseconds);
                jsonArrayDevices.put(jsonObjectNewDevice);
            }
            Utilities.logI("jsonArrayDevicesAddingDelayedPause : 2 " + jsonArrayDevices);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
            // Set only after the preferences write, so any failure above, including a missing key
            // in an entry, sends control to the fallback.
            isSaved = true;
        }catch(Exception e){}
        // stored list could not be read or updated, so add this device to what is there
        if (!isSaved) {
            try {
                JSONObject jsonObjectNewDevice2 = new JSONObject();
                jsonObjectNewDevice2.put("device_name", data.device_name);
                jsonObjectNewDevice2.put("device_id", data.device_id);
                jsonObjectNewDevice2.put("user_id", data.user_id);
                jsonObjectNewDevice2.put("pause_time", milliseconds);
                jsonArrayDevices.put(jsonObjectNewDevice2);
                Utilities.logI("jsonArrayDevicesAddingDelayedPause : 3 " + jsonArrayDevices);
                ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());
            } catch (Exception e) {}
        }
        // The job is scheduled only on API 21 and later; below that the pause is stored without
        // scheduling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Utilities.scheduleJob(thisActivity, "DeviceDetailsFragment");
    }



    /**
     * Shows a dialog with the remaining time of a delayed pause and buttons to dismiss it or
     * cancel the pause.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(final String type)
    {
        try
        {
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
            long delayedPauseTimeDashBoard = 0,delayedPauseTimeUser = 0;
            // type selects which stored pause to show: "delayed_pause_dashboard",
            // "delayed_pause_user", or any other value for this device's own entry.
            if(type.equals("delayed_pause_dashboard"))
            {
                delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if(delayedPauseTimeDashBoard > 0)
                {
                    final long pausedTime = delayedPauseTimeDashBoard;
                    final long currentTime = (System.currentTimeMillis() / 1000);
                    if (currentTime < delayedPauseTimeDashBoard)
                    {
                        final Runnable updateTask = new Runnable() {
                            @Override
                            public void run() {
                                // Scaling both values by 1000 and dividing back leaves the
                                // difference in seconds. Example: pause 1900 and now 1765 give 135
                                // seconds, shown as 2:15.
                                long millis = (pausedTime * 1000) - (currentTime * 1000);
                                millis = millis / 1000;
                                minutes = millis / 60;
                                seconds = millis % 60;
                            }
                        };
                        // runOnUiThread runs the task at once when already on the main thread.
                        // From any other thread it is queued, and the text below may then be built
                        // from the previous minutes and seconds.
                        thisActivity.runOnUiThread(updateTask);
                    } else if (currentTime == delayedPauseTimeDashBoard) {
                        minutes = 0;
                        seconds = 0;
                    }
                }
                // A remaining time of 0:00 shows the in-progress message instead of a countdown.
                if((minutes == 0 && seconds == 0))
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_suspend_is_in_progress));
                else
                {
                    String second = seconds + "" + "";
                    // Pads single-digit seconds, so 2 minutes 5 seconds reads 2:05 rather than
                    // 2:5.
                    if(seconds < 10)
                        second = "0" + seconds;
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in)+" "+minutes+":"+second+" "+thisActivity.getResources().getString(R.string.minutes)+".");
                }
            }
            else if(type.equals("delayed_pause_user"))
            {
                // Reset so that, when no live entry matches this user, the in-progress message is
                // shown rather than a value left from an earlier call.
                minutes = 0;
                seconds = 0;
                try {
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
                    for(int i=0;i<jsonArrayUsers.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        String strUserName = jsonObject.getString("user_name");
                        if(strUserName.equals(lblUserName.getText().toString().trim()))
                        {
                            delayedPauseTimeUser = jsonObject.getLong("pause_time");
                            if(delayedPauseTimeUser > 0)
                            {
                                final long pausedTime = delayedPauseTimeUser;
                                final long currentTime = (System.currentTimeMillis() / 1000);
                                if (currentTime < delayedPauseTimeUser) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long millis = (pausedTime * 1000) - (currentTime * 1000);
                                            millis = millis / 1000;
                                            minutes = millis / 60;
                                            seconds = millis % 60;
                                        }
                                    });

                                } else if (currentTime == delayedPauseTimeUser) {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if(minutes == 0 && seconds == 0)
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_suspend_is_in_progress));
                else
                {
                    String second = seconds + "" + "";
                    if(seconds < 10)
                        second = "0" + seconds;
                    textProgressAlertMsg.setText(lblUserName.getText().toString().trim() + " " + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " " + minutes + ":" + second + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
                }
            }
            else
            {
                minutes = 0;
                seconds = 0;
                JSONArray jsonArrayDevices = new JSONArray();
                try{
                    jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 1 "+jsonArrayDevices);
                    for(int i=0;i<jsonArrayDevices.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                        String strDeviceName = jsonObject.getString("device_name");
                        // Matched by the name currently in the details field, so an unsaved edit
                        // to the name finds no entry.
                        if(strDeviceName.equals(lblDeviceName.getText().toString().trim()))
                        {
                            long delayedPauseTime = jsonObject.getLong("pause_time");
                            if(delayedPauseTime > 0)
                            {
                                final long pauseTime = delayedPauseTime;
                                final long currentTime = (System.currentTimeMillis() / 1000);
                                if(currentTime < delayedPauseTime)
                                {
                                    final Runnable updateTask = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            long millis = (pauseTime * 1000) - (currentTime * 1000);
                                            millis = millis / 1000;
                                            minutes = millis / 60;
                                            seconds = millis % 60;
                                        }
                                    };
                                    thisActivity.runOnUiThread(updateTask);


                                }else if(currentTime == pauseTime)
                                {
                                    minutes = 0;
                                    seconds = 0;
                                }
                            }
                        }
                    }
                    Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 2 "+jsonArrayDevices);
                    // Writes back the array as it was read; this loop does not change it.
                    ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity,jsonArrayDevices.toString());//saving the updated jsonArrayDevices
                } catch (Exception e) {}
                if(minutes == 0 && seconds == 0)
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_suspend_is_in_progress));
                else
                {
                    String second = seconds + "" + "";
                    if(seconds < 10)
                        second = "0" + seconds;
                    textProgressAlertMsg.setText(data.device_name + " " + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " " + minutes + ":" + second + " " + thisActivity.getResources().getString(R.string.minutes) + ".");
                }
            }
            textProgressAlertMsg.setVisibility(View.VISIBLE);
            ((TextView)dialog_delayed_pause.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
            dialog_delayed_pause.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog_delayed_pause.dismiss();
                }
            });

            try
            {
                // Only one timer is ever created per fragment, so later opens of the alert share
                // the same one-second tick, which starts after one second.
                if(mTimerProgress == null)
                {
                    mTimerProgress = new Timer();
                    mTimerProgress.schedule(timerTaskProgressAlertDevice, 1000, 1000);
                }
            }
            catch(Exception e){
                Utilities.logErrors("scheduling the TimerTask in DeviceDetailsFragment delayedPause progress alert : " + e.getLocalizedMessage());
            }
            ((TextView)dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.cancel_suspend));
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog_delayed_pause.dismiss();
                    JSONArray jsonArrayDevices = new JSONArray();
                    // Cancelling clears only the level this alert was opened for. The dashboard
                    // pause is cleared by storing 0, which the checks treat as no pause.
                    if (type.equals("delayed_pause_dashboard"))
                        ApplicationPreferences.setDelayedPauseDashBoard(thisActivity, 0L);
                    else if (type.equals("delayed_pause_user"))
                    {
                        try {
                            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                            Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
                            for(int j=0;j<jsonArrayUsers.length();j++)
                            {
                                JSONObject jsonObjectUsers = jsonArrayUsers.getJSONObject(j);
                                String strUserName = jsonObjectUsers.getString("user_name");
                                if(strUserName.equals(lblUserName.getText().toString().trim()))
                                {
                                    jsonObjectUsers.put("pause_time","");
                                    jsonArrayUsers.remove(j);
                                }
                            }
                            Utilities.logI("jsonArrayUsers : 2 " + jsonArrayUsers);
                            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, jsonArrayUsers.toString());
                        } catch (Exception e) {
                        }
                    }
                    else
                    {
                        try {
                            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                            Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 1 "+jsonArrayDevices);
                            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                                String strDeviceId = jsonObject.getString("device_id");
                                if (strDeviceId.equals(data.device_id)) {
                                    jsonObject.put("pause_time", "");
                                    jsonArrayDevices.remove(i);
                                }
                            }
                            Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 2 "+jsonArrayDevices);
                            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());//saving the updated jsonArrayDevices
                        }catch (Exception e){}
                    }
                    // Back to no delayed pause, so the icon logic below can restore the normal
                    // pause or play state.
                    isDeviceLevelDelayedPause = 0;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String strstatus = imgPauseResume.getTag(R.id.imgPauseResume).toString();
                            // "un-paused" means internet is running, so the plain pause icon is
                            // shown. Otherwise the grey play icon marks a pause still in force
                            // from the whole-network or user setting.
                            if (strstatus.equals("un-paused")) {
                                imgPauseResume.setImageResource(R.drawable.pause_orange);
                                Utilities.blinkViewStop(imgPauseResume);
                            } else {
                                if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused"))
                                    imgPauseResume.setImageResource(R.drawable.play_grey);//is paused so show actual
                                else if (getUserLevelInternet(data.user_id).equals("paused")) {
                                    imgPauseResume.setImageResource(R.drawable.play_grey);//is paused so show actual
                                    Utilities.blinkViewStop(imgPauseResume);
                                } else {
                                    imgPauseResume.setImageResource(R.drawable.play_orange);
                                    Utilities.blinkView(imgPauseResume);
                                }
                                Utilities.blinkView(imgPauseResume);
                            }
                        }
                    });
                }
            });
            ((TextView)dialog_delayed_pause.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);
            // The third button of the shared dialog is hidden above, leaving only OK and cancel.
            dialog_delayed_pause.show();
        }catch (Exception e) {
            Utilities.logErrors("In showDelayedPauseProgressAlert DeviceDetailsFragment :   type : "+type+"    error :  "+e.getLocalizedMessage());
        }
    }



    /**
     * true renames this device's entry to the trimmed name in the details field and moves it to
     * the end; false removes the entry. Matching by device_id keeps the entry found while its name
     * changes, which matters because setDelayedPause and the device alert match by name.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteOREditDelayedPauseforThisDevice(boolean isForAction)
    {
        JSONArray jsonArrayDevices = new JSONArray();
        try{
            jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseDeviceDetailsFragment : 1 "+jsonArrayDevices);
            for(int i=0;i<jsonArrayDevices.length();i++)
            {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                String strDeviceId = jsonObject.getString("device_id");
                if(strDeviceId.equals(data.device_id) )
                {
                    if(isForAction)
                    {
                        jsonObject.put("device_name",lblDeviceName.getText().toString().trim());
                        jsonArrayDevices.remove(i);
                        jsonArrayDevices.put(jsonObject);
                    }
                    else
                    {
                        jsonObject.put("pause_time","");
                        jsonArrayDevices.remove(i);
                    }
                }
            }
            Utilities.logI("jsonArrayDevicesDeletingDelayedPauseDeviceDetailsFragment : 2 "+jsonArrayDevices);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity,jsonArrayDevices.toString());//saving the updated jsonArrayDevices
        }catch (Exception e){}
    }
}
