package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.datamodels.users.UsersBean;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device detail screen. It holds the user and device-type pickers and the delayed pause countdown
 * dialog. It must be hosted by HomeActivity, because onCreateView casts the activity to read
 * dbConnect.
 */
public class DeviceDetailsFragment extends Fragment{

    View v;

    Activity thisActivity;
    Resources res;
    DatabaseConnection dbConnect;

    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;

    @BindView(R.id.lbl_header)
    TextView lbl_header;
    @BindView(R.id.scrMain)
    RelativeLayout scrMain;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrowNew;
    @BindView(R.id.rllDeviceType)
    RelativeLayout rllDeviceType;
    @BindView(R.id.rllAssignedUser)
    RelativeLayout rllAssignedUser;
    @BindView(R.id.lblDeviceType)
    TextView lblDeviceType;
    @BindView(R.id.lblUserName)
    TextView lblUserName;
    @BindView(R.id.ivAssignedUser)
    ImageView ivAssignedUser;
    @BindView(R.id.layout_new_device)
    View layout_new_deviceNew;
    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceNameNew;
    @BindView(R.id.lblDeviceId)
    TextView lblDeviceIdNew;
    @BindView(R.id.imgEdit)
    ImageView imgEditNew;
    @BindView(R.id.imgEditDevice)
    ImageView imgEditDevice;
    @BindView(R.id.frmMACHelp)
    FrameLayout frmMACHelp;
    @BindView(R.id.lblMacAddress)
    TextView lblMacAddress;
    @BindView(R.id.imgDeviceImage)
    ImageView imgDeviceImageNew;
    @BindView(R.id.lblManufacturer)
    TextView lblManufacturerNew;
    @BindView(R.id.lblSave)
    TextView lblSaveNew;
    @BindView(R.id.lblForgotDevice)
    TextView lblForgotDevice;
    @BindView(R.id.lblChangeUserDevice)
    TextView lblChangeUserDevice;

    //layouts
    // it is for userDevices
    @BindView(R.id.lnrUserDevices)
    LinearLayout lnrUserDevices;

    @BindView(R.id.rytUsers)
    RelativeLayout rytUsers;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.lblNoUsers)
    TextView lblNoUsers;

    @BindView(R.id.rytDevices)
    RelativeLayout rytDevices;
    @BindView(R.id.rvDevices)
    RecyclerView rvDevices;
    @BindView(R.id.lblNoDevices)
    TextView lblNoDevices;

    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    @BindView(R.id.lblDeviceAdmin)
    TextView lblDeviceAdmin;
    @BindView(R.id.lblDeviceButtonsInfo)
    TextView lblDeviceButtonsInfo;

    @BindView(R.id.frmBackArrowDetails)
    FrameLayout frmBackArrowDetails;
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;
    @BindView(R.id.imgEditDetails)
    ImageView imgEdit;
    @BindView(R.id.imgPort)
    ImageView imgPort;
    @BindView(R.id.imgIp)
    ImageView imgIp;
    @BindView(R.id.imgDeviceImageDetails)
    ImageView imgDeviceImage;
    @BindView(R.id.lblIpAddress)
    TextView lblIpAddress;
    @BindView(R.id.lblVendor)
    TextView lblVendor;
    @BindView(R.id.lblLastSeen)
    TextView lblLastSeen;
    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.lblUnblockDevice)
    TextView lblUnblockDevice;
    @BindView(R.id.lblNoHistory)
    TextView lblNoHistory;
    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;

    @BindView(R.id.ivStaticIP)
    ImageView ivStaticIP;
    @BindView(R.id.lblStaticIPHeader)
    TextView lblStaticIPHeader;
    @BindView(R.id.lblStaticIpAddress)
    TextView lblStaticIpAddress;
    @BindView(R.id.lblStaticIpAddress_type)
    TextView lblStaticIpAddress_type;
    @BindView(R.id.rllStaticIP)
    RelativeLayout rllStaticIP;

    @BindView(R.id.ivPortForwarding)
    ImageView ivPortForwarding;
    @BindView(R.id.lblPortForwading)
    TextView lblPortForwading;
    @BindView(R.id.rllPortForwarding)
    RelativeLayout rllPortForwarding;

    @BindView(R.id.rtyHomeboundOnOff)
    RelativeLayout rtyHomeboundOnOff;
    @BindView(R.id.ivHomeboundOnOff)
    ImageView ivHomeboundOnOff;
    @BindView(R.id.lblHomeboundstatus)
    TextView lblHomeboundstatus;
    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;

    Unbinder unbinder;

    @BindView(R.id.rllIntrusionDetection)
    RelativeLayout rllIntrusionDetection;
    @BindView(R.id.lblIntrusionDetection)
    TextView lblIntrusionDetection;

    String strDeviceResponse = "";
    String strDeviceName = "";
    String strSelectedDeviceTypeList = "";
    String str_status = "";
    DeviceBean data;
    boolean isDeviceDisconnectAlertShown = false;
    boolean isDeviceNameEdited = false;
    boolean isDeviceNameNewEdited = false;
    boolean isDeviceDetailsEmpty = false;
    boolean valueChanged = false;
    ArrayList<UsersBean> lstUsersBeen=new ArrayList<>();
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen=new ArrayList<>();
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    String strUserIdNew = "";
    String strDeviceTypeNew = "";
    int user_list_old_position = 0;
    int device_list_old_position = 0;
    GridLayoutManager deviceSettingsUsersLayoutManager;
    GridLayoutManager deviceSettingsDevicesLayoutManager;
    DelayedPauseReceiver delayedPauseReceiver;
    KeyBoardCloseReceiver keyBoardCloseReceiver;
    GryphonDeviceDetailsUpdated gryphonDeviceDetailsUpdated;
    String str_header = "";
    Dialog dialog_delayed_pause;
    TextView textProgressAlertMsg;
    /**
     * Selects which delayed pause the timer task counts down. 1 reads the dashboard-level
     * preference, 2 the user-level list and 3 the device-level list. 0 matches no branch, so each
     * tick does nothing.
     */
    int isDeviceLevelDelayedPause = 0;
    String str_homebound_text = "Remove HomeBound access";
    Timer mTimerProgress;
    /**
     * Built in a field initializer without a Looper, so it handles messages on the thread that
     * creates the fragment. That is the thread that may touch the views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, including a plain refresh, marks the screen as changed.
            valueChanged = true;
            switch (msg.what)
            {
                // refresh users
                case 1001:

                    // Only flags the arguments. The user list is reloaded elsewhere, such as by
                    // showUsers in onResume.
                    if (getArguments() != null) {

                        getArguments().putBoolean("oldInstanceUsers", true);
                    }

                    break;
                // user selected
                case 1002:

                    Bundle bundle = (Bundle) msg.obj;
                    // A bundle without "position" skips the selection but still locks the name
                    // field below.
                    if (bundle.containsKey("position")) {

                        final int position = bundle.getInt("position");
                        // get throws IndexOutOfBoundsException for a position outside the list,
                        // and nothing here catches it. The value is replaced inside the loop.
                        strUserIdNew="" +  lstUsersBeen.get(position);

                        // Exactly one bean ends up "yes". The old position becomes the last bean
                        // that was "yes" before this pass. If none was, it keeps its earlier
                        // value, which starts at 0.
                        for (int count = 0; count < lstUsersBeen.size(); count++) {
                            UsersBean bean = lstUsersBeen.get(count);
                            if (bean.selected.equals("yes")) {
                                user_list_old_position = count;
                            }
                            if (count == position) {
                                bean.selected = "yes";
                                strUserIdNew = bean.user_id;
                            } else {
                                bean.selected = "no";
                            }
                        }
                        Utilities.hideSoftKeyboard(thisActivity);
                        // Only the two changed rows are redrawn rather than the whole list.
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                        deviceSettingsUsersAdapter.notifyItemChanged(position);
                    }

                    // Exceptions are swallowed here, so a missing view cannot abort message
                    // handling.
                    try {

                    lblDeviceNameNew.setEnabled(false);
                    imgEditNew.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                    }

                    break;
                // device type selected
                case 1003:

                    Bundle bundleDevice = (Bundle) msg.obj;
                    if (bundleDevice.containsKey("position")) {

                        final int position = bundleDevice.getInt("position");

                        // Same single-selection pass as for users. Here the chosen bean also sets
                        // strDeviceTypeNew, which the code below depends on.
                        for (int count = 0; count < lstDeviceImagesBeen.size(); count++) {
                            DeviceImagesBean bean = lstDeviceImagesBeen.get(count);
                            if (bean.selected.equals("yes")) {
                                device_list_old_position = count;
                            }
                            if (count == position) {
                                bean.selected = "yes";
                                strDeviceTypeNew = bean.device_type;

                                // Posts the image change to the UI thread. The new type has
                                // already been stored, so later steps see it right away.
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imgDeviceImageNew.setBackgroundResource(android.R.color.transparent);
                                        imgDeviceImageNew.setImageResource(DeviceUtils.getDeviceImage(strDeviceTypeNew));
                                    }
                                });

                            } else {
                                bean.selected = "no";
                            }

                        }

                        deviceSettingsDevicesAdapter.notifyItemChanged(device_list_old_position);
                        deviceSettingsDevicesAdapter.notifyItemChanged(position);
                    }

                    // Marks the device image as chosen by the user.
                    imgDeviceImageNew.setTag("true");
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Types that DeviceUtils.isIotDevice accepts are saved at once. Any other type
                    // goes on to the user picker first.
                    if(!DeviceUtils.isIotDevice(strDeviceTypeNew))
                        showUsers();
                    else
                        actionSave();

                    try {

                        lblDeviceNameNew.setEnabled(false);
                        imgEditNew.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                    }

                    break;
            }
        }
    };
    /**
     * These fields are shadowed inside timerTaskProgressAlertDevice, which reads and writes only
     * its own pair.
     */
    long minutes = 0L;
    long seconds = 0L;

    // Updates the delayed pause countdown text in the progress dialog
    TimerTask timerTaskProgressAlertDevice = new TimerTask() {
        long minutes = 0L;
        long seconds = 0L;

        @Override
        public void run() {
            // In each mode the countdown is worked out first and the text is posted after it. Both
            // jobs run in posting order on the UI thread, so the text always shows this tick's
            // values.
            if (isDeviceLevelDelayedPause == 1) {
                final long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0L) {
                    // Both stored pause times and now are in whole seconds since the epoch.
                    final long currentTime = System.currentTimeMillis() / 1000L;
                    if (currentTime < delayedPauseTime) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Works out to delayedPauseTime - currentTime. For example, 125 s
                                // gives minutes 2 and seconds 5, shown as "2:05".
                                long remaining = (delayedPauseTime * 1000L - currentTime * 1000L) / 1000L;
                                minutes = remaining / 60L;
                                seconds = remaining % 60L;
                            }
                        });
                    } else if (currentTime == delayedPauseTime) {
                        // Only an exact match sets zero. Once the time has passed, neither branch
                        // runs and the last values stay.
                        minutes = 0L;
                        seconds = 0L;
                    }
                }
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero in both fields closes the dialog instead of updating the text.
                            if (minutes == 0L && seconds == 0L) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception e) {}
                            } else {
                                // Pads to two digits, so 5 becomes "05".
                                String strSeconds = seconds < 10L ? "0" + seconds : "" + seconds;
                                textProgressAlertMsg.setText(thisActivity.getResources()
                                        .getString(R.string.internet_will_be_suspended_for_all_in) + " " + minutes + ":"
                                        + strSeconds + " " + thisActivity.getResources()
                                        .getString(R.string.minutes) + ".");
                            }
                        }
                    });
                } catch (Exception e) {}
            } else if (isDeviceLevelDelayedPause == 2) {
                try {
                    // A missing or malformed preference string throws, and the catch skips the
                    // whole lookup for this tick.
                    JSONArray array = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int count = 0; count < array.length(); count++) {
                        JSONObject jsonObject = array.getJSONObject(count);
                        // Entries are matched by the user name shown on screen. If several match,
                        // the last one wins.
                        if (jsonObject.getString("user_name").equals(lblUserName.getText().toString())) {
                            long pauseTime = jsonObject.getLong("pause_time");
                            if (pauseTime > 0L) {
                                long currentTime = System.currentTimeMillis() / 1000L;
                                if (currentTime < pauseTime) {
                                    // These are computed on the timer thread, unlike mode 1. For
                                    // example, 61 s left gives 1:01.
                                    long remainingMillis = pauseTime * 1000L - currentTime * 1000L;
                                    minutes = remainingMillis / 1000L / 60L;
                                    seconds = remainingMillis / 1000L % 60L;
                                } else if (currentTime == pauseTime) {
                                    minutes = 0L;
                                    seconds = 0L;
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (minutes == 0L && seconds == 0L) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception e) {}
                            } else {
                                String strSeconds = seconds < 10L ? "0" + seconds : "" + seconds;
                                textProgressAlertMsg.setText(lblUserName.getText().toString() + " "
                                        + thisActivity.getResources().getString(R.string.will_be_suspened_in) + " "
                                        + minutes + ":" + strSeconds + " "
                                        + thisActivity.getResources().getString(R.string.minutes) + ".");
                            }
                        }
                    });
                } catch (Exception e) {}
            } else if (isDeviceLevelDelayedPause == 3) {
                // Resets the values every tick. If no entry matches the device name, the dialog
                // closes on this tick.
                minutes = 0L;
                seconds = 0L;
                new JSONArray();
                try {
                    JSONArray array = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    for (int count = 0; count < array.length(); count++) {
                        JSONObject jsonObject = array.getJSONObject(count);
                        // The match is against the trimmed text of the name field, not
                        // data.device_name.
                        if (jsonObject.getString("device_name").equals(lblDeviceName.getText().toString().trim())) {
                            final long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0L) {
                                final long currentTime = System.currentTimeMillis() / 1000L;
                                if (currentTime < delayedPauseTime) {
                                    // Posted to the UI thread ahead of the display runnable below,
                                    // so that runnable reads these values.
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long remaining = (delayedPauseTime * 1000L - currentTime * 1000L) / 1000L;
                                            minutes = remaining / 60L;
                                            seconds = remaining % 60L;
                                        }
                                    });
                                } else if (currentTime == delayedPauseTime) {
                                    minutes = 0L;
                                    seconds = 0L;
                                }
                            }
                        }
                    }
                    // Writes the parsed list back as a string. Nothing in the loop changes it.
                    ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, array.toString());
                } catch (Exception e) {}
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (minutes == 0L && seconds == 0L) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception e) {}
                            } else {
                                String strSeconds = seconds < 10L ? "0" + seconds : "" + seconds;
                                // The dialog text uses data.device_name, while matching used the
                                // name field. data must be set before this mode runs.
                                textProgressAlertMsg.setText(data.device_name + " "
                                        + thisActivity.getResources().getString(R.string.will_be_suspended_in) + " "
                                        + minutes + ":" + strSeconds + " "
                                        + thisActivity.getResources().getString(R.string.minutes) + ".");
                            }
                        }
                    });
                } catch (Exception e) {}
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        thisActivity = getActivity();
        // ClassCastException if the host is not HomeActivity.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        str_homebound_text = res.getString(R.string.remove_homeBound_access);

        // The view is inflated only once and reused when the fragment's view is recreated. Its
        // fields and contents carry over between visits.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_details, container, false);
        }
        // Rebinds every time, since onCreateView can run again for the same cached view.
        unbinder = ButterKnife.bind(this, v);

        // Set Status Bar color themes
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            // Runs only on API 23 and above.
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The single catch means a failure skips the rest of the receivers.
        try {
            if(delayedPauseReceiver != null) {
                thisActivity.unregisterReceiver(delayedPauseReceiver);
            }

            if(keyBoardCloseReceiver != null) {
                thisActivity.unregisterReceiver(keyBoardCloseReceiver);
            }

            if(gryphonDeviceDetailsUpdated != null) {
                thisActivity.unregisterReceiver(gryphonDeviceDetailsUpdated);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike onCreateView, this checks the host type before using HomeActivity.
        if(thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }



        try {

            // The user list is refreshed every time the screen resumes. Failures are ignored.
            showUsers();

        } catch (Exception e) {}



        // register Delayed Pause Receiver
        try {
            // Registered here and released in onDestroyView. Each resume creates a new instance
            // and replaces the stored reference.
            delayedPauseReceiver = new DelayedPauseReceiver();
            thisActivity.registerReceiver(delayedPauseReceiver, new IntentFilter("DeviceDetails.DelayedPause"));
        } catch (Exception e) {}

        try {
            keyBoardCloseReceiver = new KeyBoardCloseReceiver();
            thisActivity.registerReceiver(keyBoardCloseReceiver, new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
        } catch (Exception e) {}

        // register Device Details Updated Receiver
        try {
            gryphonDeviceDetailsUpdated = new GryphonDeviceDetailsUpdated();
            thisActivity.registerReceiver(gryphonDeviceDetailsUpdated, new IntentFilter("DeviceDetailsUpdated"));
        } catch (Exception e) {}
    }

    @Override
    public void onPause() {
        super.onPause();

        // The same Bundle comes back from getArguments, so the flag is still there when the view
        // is created again.
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /*-------------------------class DelayedPauseReceiver - Start ---------------------*/
    class DelayedPauseReceiver extends BroadcastReceiver
    {

        /**
         * Ends a delayed pause. It closes the countdown dialog, stops the timer task, and reloads
         * the device details off the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // dialog_delayed_pause may be null if it was never shown. The catch covers that.
            try {
                if (dialog_delayed_pause.isShowing()) {
                    dialog_delayed_pause.dismiss();
                }
            } catch (Exception ex) {}

            // Setting 0 makes later timer ticks no-ops, so they cannot reopen or update the
            // dialog.
            isDeviceLevelDelayedPause = 0;
            // A fresh single-thread executor runs this one task. shutdown lets the task finish but
            // accepts nothing more.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetDeviceDetailsOfflineTask());
            executorService.shutdown();

        }
    }
    /*-------------------------class DelayedPauseReceiver - End ---------------------*/

}
