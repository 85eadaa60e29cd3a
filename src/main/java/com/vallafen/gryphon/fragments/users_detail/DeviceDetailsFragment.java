/*
 * Shows and edits one client device on the network by turning a device-details JSON response into
 * one of two layouts: the managed-device screen or the new-device picker. The device arrives as a
 * DeviceBean argument and is drawn first from the SQLite offline cache. A server fetch then
 * rewrites that cache row, and a second cache read draws the fresh copy; processDeviceDetailsJson
 * performs each render and updates data in place. Background steps are Runnables on single-thread
 * executors, so their submission order is the order in which they run. Pause, delayed pause,
 * rename, type and user choice, homebound access, and delete, block or unmanage each call a server
 * API and then refresh cached lists. Delayed pauses live in preferences as JSON lists and are
 * counted down by a one-second timer.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.vallafen.gryphon.decorator.GridDivider;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertFromStringTask;
import com.vallafen.gryphon.tasks.DevicesDetailsDbInsertTask;
import com.vallafen.gryphon.tasks.DevicesListDbInsertTask;
import com.vallafen.gryphon.tasks.GetHomeboundClientsListTask;
import com.vallafen.gryphon.tasks.GetNetworkOfflineDataInsertTask;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Constants;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device detail screen. It holds the user and device-type pickers and the delayed pause countdown
 * dialog. It must be hosted by HomeActivity, because onCreateView casts the activity to read
 * dbConnect.
 *
 * Shows one device's details. It also hosts a separate "new device" layout and handles renaming
 * plus immediate or delayed pause and resume.
 *
 * Detail screen for one device. It fills both the managed-device layout (scrMain) and the new or
 * unmanaged device layout (layout_new_deviceNew) from a device-details response. The fields of
 * data are updated in place from that response.
 *
 * Details screen for one device. It edits the device name and shows or cancels a delayed internet
 * pause set for the whole network, for the device's user or for the device itself.
 *
 * This screen shows a single client device. Its background tasks remove homebound access, delete,
 * block or unmanage the device, and save edits, reporting results on the UI thread.
 *
 * Shows one device's details and routes taps to naming, type and user pickers, pause and resume,
 * homebound access, port forwarding, static IP and delete actions.
 */
public class DeviceDetailsFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so returning from the back stack rebinds
     * the same view tree with its current contents instead of a fresh layout.
     */
    View v;

    /**
     * Captured in onCreateView and used by the background tasks for resources, preferences and
     * runOnUiThread; a task that outlives the screen still holds it.
     */
    Activity thisActivity;
    Resources res;
    /**
     * The host activity's shared database connection. Every read of tbl_UserList and
     * tbl_OfflineCache in this class goes through it, with the query wrapped in a begin, commit
     * and end transaction.
     */
    DatabaseConnection dbConnect;

    /**
     * Loading overlay: init shows it and hides scrMain, and a successful processDeviceDetailsJson
     * hides it again. While it is visible, both back arrows leave the screen at once without any
     * save prompt.
     */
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
    //new Device from list layout views
    @BindView(R.id.layout_new_device)
    View layout_new_deviceNew;
    /**
     * Name field of the new-device layout, separate from the main name field; actionSave and
     * EditDeviceTask(true) send its trimmed text as the name.
     */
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
    /**
     * Save button of the new-device layout. showUsers shows it and showDevices hides it, so saving
     * is offered only once the picker has moved from device type to user.
     */
    @BindView(R.id.lblSave)
    TextView lblSaveNew;
    /**
     * Its visibility is read as a state flag. actionDeleteDevice uses it to pick the delete
     * message, the homebound prompt and the firmware check, and DeleteDeviceTask uses it to pick
     * the success message.
     */
    @BindView(R.id.lblForgotDevice)
    TextView lblForgotDevice;
    /**
     * Picker heading; showDevices and showUsers set it to the step that the grid below is asking
     * for.
     */
    @BindView(R.id.lblChangeUserDevice)
    TextView lblChangeUserDevice;

    //layouts
    // it is for userDevices
    @BindView(R.id.lnrUserDevices)
    LinearLayout lnrUserDevices;

    /**
     * rytUsers and rytDevices are shown one at a time; showUsers and showDevices each show their
     * own and hide the other.
     */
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

    // views
    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    /**
     * Admin label; its text is switched to the secondary-admin resource when internet_status
     * contains secondary-admin, and otherwise keeps the layout's text.
     */
    @BindView(R.id.lblDeviceAdmin)
    TextView lblDeviceAdmin;
    @BindView(R.id.lblDeviceButtonsInfo)
    TextView lblDeviceButtonsInfo;

    @BindView(R.id.frmBackArrowDetails)
    FrameLayout frmBackArrowDetails;
    //Textfield of Device Name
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
    /**
     * Its text, set by processDeviceDetailsJson from the category and MAC white-listing, is
     * compared with English literals in actionDeleteDevice and DeleteDeviceTask, so those
     * comparisons match only while the string resources read exactly that way.
     */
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
    //RelativeLayout for Static IP Address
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
    /**
     * checkForHomeboundStatusFromServer stores the homebound request _id in this view's tag;
     * WriteHomeboundAccessTask and DeleteHomeboundDeviceTask read it back and send nothing when it
     * is missing.
     */
    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;

    /**
     * Holds the ButterKnife binding made in onCreateView.
     */
    Unbinder unbinder;

    @BindView(R.id.rllIntrusionDetection)
    RelativeLayout rllIntrusionDetection;
    @BindView(R.id.lblIntrusionDetection)
    TextView lblIntrusionDetection;

    /**
     * Holds the last raw device-details response, whether it came from the cache or the network.
     * It starts as an empty string.
     *
     * Forwarded as held to the intrusion, homebound, port-forwarding and static-IP screens.
     */
    String strDeviceResponse = "";
    /**
     * Kept in step with the trimmed main name field by its TextWatcher; init clears it when
     * GryphonApplication.isDeviceUpdated is set.
     */
    String strDeviceName = "";
    /**
     * Copied from the device_type argument when one is present.
     */
    String strSelectedDeviceTypeList = "";
    /**
     * Last status written by DeleteHomeboundDeviceTask or DeleteDeviceTask. It is a field because
     * the follow-up runnables in aprocDeleteDevice and aprocDeleteHomeboundDevice read it after
     * the task, on the same executor, to decide whether to leave the screen. It is written only
     * when a response carries a status.
     */
    String str_status = "";
    // variables
    //Bean holding the device details
    DeviceBean data;
    /**
     * This is true only when the fragment was opened without an "oldInstance" argument.
     *
     * Set once the "device is not connected" alert has been shown, so later refreshes of the same
     * fragment do not show it again.
     */
    boolean isDeviceDisconnectAlertShown = false;
    /**
     * Set by the main name field's TextWatcher on any text change, including setText calls made by
     * the code. While it is true, processDeviceDetailsJson leaves a non-empty, differing name in
     * the field; init clears it at its end.
     */
    boolean isDeviceNameEdited = false;
    /**
     * Same role for the new-device name field; it is set by its watcher and never cleared in this
     * class.
     */
    boolean isDeviceNameNewEdited = false;
    /**
     * Set by either offline task when the cache has no row for this device;
     * processDeviceDetailsJson then shows the unmanaged layout's action buttons instead of the
     * picker.
     */
    boolean isDeviceDetailsEmpty = false;
    /**
     * Marks unsaved picker changes in the new-device layout. Every message handled by mHandler
     * sets it; a successful edit, a declined save prompt or the firmware Update now path clears
     * it. The new-layout back arrow asks to save while it is true.
     */
    boolean valueChanged = false;
    /**
     * Rows of tbl_UserList plus a trailing ##add_user## placeholder, rebuilt by showUsers and
     * shared with the users adapter, which reports taps back through mHandler.
     */
    ArrayList<UsersBean> lstUsersBeen=new ArrayList<>();
    /**
     * Device-type tiles from DeviceUtils, sorted by showDevices and shared with the device-type
     * adapter.
     */
    ArrayList<DeviceImagesBean> lstDeviceImagesBeen=new ArrayList<>();
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter;
    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter;
    /**
     * User id chosen in the new-device picker. Empty means no user was chosen, and actionSave then
     * requires an IoT device type.
     */
    String strUserIdNew = "";
    /**
     * Device type chosen in the new-device picker, or copied from a known device_type by
     * processDeviceDetailsJson. While it is empty, each refresh redraws the new-layout image from
     * the server type; once it is set, the picked image is kept.
     */
    String strDeviceTypeNew = "";
    /**
     * Index that was selected before the latest tap, so that only the old and the new tile are
     * redrawn.
     */
    int user_list_old_position = 0;
    int device_list_old_position = 0;
    GridLayoutManager deviceSettingsUsersLayoutManager;
    GridLayoutManager deviceSettingsDevicesLayoutManager;
    /**
     * Receivers are held so that onDestroyView and the next onResume can unregister the exact
     * instances registered earlier.
     */
    DelayedPauseReceiver delayedPauseReceiver;
    KeyBoardCloseReceiver keyBoardCloseReceiver;
    GryphonDeviceDetailsUpdated gryphonDeviceDetailsUpdated;
    /**
     * Header argument from the caller. When it equals the un_managed_devices string, the name,
     * user and port-forwarding checks that insist on a user or a device type are skipped.
     */
    String str_header = "";
    /**
     * Countdown dialog built by showDelayedPauseProgressAlert. The timer task and
     * DelayedPauseReceiver dismiss it through this field, so only the most recently built dialog
     * is reachable.
     */
    Dialog dialog_delayed_pause;
    /**
     * Message view of that dialog, rewritten on each timer tick.
     */
    TextView textProgressAlertMsg;
    //0 = no delay pauses, 1 = all devices, 2 user, 3 = single device
    //Flag to check Device Level Delayed Pause.
    /**
     * Selects which delayed pause the timer task counts down. 1 reads the dashboard-level
     * preference, 2 the user-level list and 3 the device-level list. 0 matches no branch, so each
     * tick does nothing.
     *
     * Any non-zero value stops the refresh from choosing the pause/resume icon, so whatever
     * showDelayedPauseIfAny drew is kept.
     *
     * Which delayed pause is showing: 0 none, 1 dashboard, 2 user, 3 this device.
     */
    int isDeviceLevelDelayedPause = 0;
    /**
     * English default until onCreateView replaces it with the remove_homeBound_access resource.
     * actionDeleteHomebound acts only when the label's text equals this value, and
     * checkForHomeboundStatusFromServer sets the label to it.
     */
    String str_homebound_text = "Remove HomeBound access";
    /**
     * Single timer behind the countdown; it is created by the first countdown dialog and is
     * cancelled and cleared in onDestroyView.
     */
    Timer mTimerProgress;
    /**
     * Receives selection callbacks from the two picker adapters. The field initializer creates it
     * with the looper of the thread that constructs the fragment, so handleMessage runs on that
     * thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message, even one with an unmatched code, counts as an unsaved change for the
            // new-device back arrow.
            valueChanged = true;
            switch (msg.what)
            {
                // refresh users
                case 1001:

                    // Message 1001 only records oldInstanceUsers in the arguments; the next init
                    // sees it and skips its first cache render.
                    if (getArguments() != null) {

                        getArguments().putBoolean("oldInstanceUsers", true);
                    }

                    break;
                // user selected
                case Constants.DEVICE_SETTINGS_USERS_ADAPTER_HANDLER_POSITION:

                    // The adapter passes the tapped index in a Bundle under position; a message
                    // without that key only locks the name field.
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle.containsKey("position")) {

                        final int position = bundle.getInt("position");
                        strUserIdNew="" +  lstUsersBeen.get(position);

                        // One pass both finds the previous selection and moves selection to the
                        // tapped row. Example: old selection at 2, tap at 4. Count 2 records
                        // user_list_old_position = 2, count 4 becomes yes and sets strUserIdNew,
                        // every other row becomes no, and only tiles 2 and 4 are redrawn.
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
                        // Tapping a tile ends any name editing: the keyboard is hidden, and the
                        // name field is locked below.
                        Utilities.hideSoftKeyboard(thisActivity);
                        deviceSettingsUsersAdapter.notifyItemChanged(user_list_old_position);
                        deviceSettingsUsersAdapter.notifyItemChanged(position);
                    }

                    // Locks the new-device name field again and shows its edit icon; any exception
                    // from these view calls is ignored.
                    try {

                    lblDeviceNameNew.setEnabled(false);
                    imgEditNew.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                    }

                    break;
                // device type selected
                case Constants.DEVICE_SETTINGS_DEVICES_ADAPTER_HANDLER_POSITION:

                    Bundle bundleDevice = (Bundle) msg.obj;
                    if (bundleDevice.containsKey("position")) {

                        final int position = bundleDevice.getInt("position");

                        // The same single pass for device types; the chosen type's image replaces
                        // the new-layout icon. When this runs on the UI thread, runOnUiThread
                        // performs that image update at once.
                        for (int count = 0; count < lstDeviceImagesBeen.size(); count++) {
                            DeviceImagesBean bean = lstDeviceImagesBeen.get(count);
                            if (bean.selected.equals("yes")) {
                                device_list_old_position = count;
                            }
                            if (count == position) {
                                bean.selected = "yes";
                                strDeviceTypeNew = bean.device_type;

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

                    // The image tag records that a type was picked by hand; showDevices and
                    // showUsers later overwrite it with devices or users.
                    imgDeviceImageNew.setTag("true");
                    Utilities.hideSoftKeyboard(thisActivity);

                    // Non-IoT types go on to the user step. IoT types need no user, so the choice
                    // is saved at once through actionSave, which accepts an IoT type with an empty
                    // user id.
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
     *
     * Remaining countdown, filled in by showDelayedPauseProgressAlert and read when its message is
     * built.
     */
    long minutes = 0L;
    long seconds = 0L;

    // Updates the delayed pause countdown text in the progress dialog
    TimerTask timerTaskProgressAlertDevice = new TimerTask() {
        long minutes = 0L;
        long seconds = 0L;

        // Runs once a second on the Timer's own thread, not the UI thread, so view work below is
        // posted with runOnUiThread. The branch is chosen by isDeviceLevelDelayedPause as read at
        // each tick.
        @Override
        public void run() {
            if (isDeviceLevelDelayedPause == 1) {
                // The dashboard pause time is an epoch second, as its comparison with
                // System.currentTimeMillis() / 1000 shows.
                final long delayedPauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
                if (delayedPauseTime > 0L) {
                    final long currentTime = System.currentTimeMillis() / 1000L;
                    if (currentTime < delayedPauseTime) {
                        // The remaining time is computed in one posted runnable and the text in a
                        // second runnable posted after it. The UI queue runs them in that order,
                        // so the text uses the values just computed. Example: a pause at now + 125
                        // s gives remaining 125, minutes 2 and seconds 5, shown as 2:05.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both terms are scaled by 1000 and the difference is divided by
                                // 1000 again, which equals the plain difference in seconds.
                                long remaining = (delayedPauseTime * 1000L - currentTime * 1000L) / 1000L;
                                minutes = remaining / 60L;
                                seconds = remaining % 60L;
                            }
                        });
                    } else {
                        // Once the pause time is reached or passed, the countdown is zeroed, which
                        // makes the display step dismiss the dialog. A stored time of 0 or less
                        // changes nothing, so the last values stay.
                        minutes = 0L;
                        seconds = 0L;
                    }
                }
                try {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0:00 is the signal to close the dialog rather than show a time.
                            if (minutes == 0L && seconds == 0L) {
                                try {
                                    if (dialog_delayed_pause.isShowing()) {
                                        dialog_delayed_pause.dismiss();
                                    }
                                } catch (Exception e) {}
                            } else {
                                // Seconds are padded to two digits, so 3 seconds shows as 2:03
                                // rather than 2:3.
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
                    // The user-level list is a JSON array of objects with user_name and
                    // pause_time, matched against the user name on screen. In this branch the
                    // remaining time is computed directly on the timer thread.
                    JSONArray array = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    for (int count = 0; count < array.length(); count++) {
                        JSONObject jsonObject = array.getJSONObject(count);
                        if (jsonObject.getString("user_name").equals(lblUserName.getText().toString())) {
                            long pauseTime = jsonObject.getLong("pause_time");
                            if (pauseTime > 0L) {
                                long currentTime = System.currentTimeMillis() / 1000L;
                                if (currentTime < pauseTime) {
                                    // Example: a pause_time 90 s ahead gives 90000 ms, so minutes
                                    // 1 and seconds 30.
                                    long remainingMillis = pauseTime * 1000L - currentTime * 1000L;
                                    minutes = remainingMillis / 1000L / 60L;
                                    seconds = remainingMillis / 1000L % 60L;
                                } else {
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
                // The device branch starts each tick from 0:00, so unless a matching entry still
                // lies in the future, the display step closes the dialog.
                minutes = 0L;
                seconds = 0L;
                new JSONArray();
                try {
                    // Device-level entries are matched by the trimmed main name field.
                    // setDelayedPause stores data.device_name, and
                    // deleteOREditDelayedPauseforThisDevice(true) renames the entry after a
                    // successful edit so that the match keeps working.
                    JSONArray array = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
                    for (int count = 0; count < array.length(); count++) {
                        JSONObject jsonObject = array.getJSONObject(count);
                        if (jsonObject.getString("device_name").equals(lblDeviceName.getText().toString().trim())) {
                            final long delayedPauseTime = jsonObject.getLong("pause_time");
                            if (delayedPauseTime > 0L) {
                                final long currentTime = System.currentTimeMillis() / 1000L;
                                // As in the dashboard branch, the calculation is posted to the UI
                                // thread ahead of the display runnable; a time already past leaves
                                // the zeroed values.
                                if (currentTime < delayedPauseTime) {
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
                    // The parsed list is written back to preferences as it was read; the loop
                    // above only reads it.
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
                                // The device message uses data.device_name, which
                                // processDeviceDetailsJson refreshes from each response.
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

    /**
     * Each time the view is created, the activity, database and resources are fetched again, the
     * cached view is rebound and init runs again. Listeners and loading tasks are therefore set up
     * anew on every return to this screen.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        thisActivity = getActivity();
        // Requires the host to be HomeActivity; any other host fails here with a
        // ClassCastException.
        dbConnect = ((HomeActivity) thisActivity).dbConnect;
        res = thisActivity.getResources();
        // Replaces the English default so that the label comparison in actionDeleteHomebound works
        // with localized text.
        str_homebound_text = res.getString(R.string.remove_homeBound_access);

        // Reusing v keeps the views' current contents when the fragment comes back from the back
        // stack; inflating with attachToRoot false leaves the attaching to the framework.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_device_details, container, false);
        }
        unbinder = ButterKnife.bind(this, v);

        // Set Status Bar color themes
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            // Bar colors are set only from Android M on; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // needed for setStatusBarColor to take effect.
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        // init has to run after ButterKnife.bind, because it uses the bound views at once.
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling and nulling the timer lets the next countdown dialog create a fresh one.
        if (mTimerProgress != null) {
            mTimerProgress.cancel();
            mTimerProgress = null;
        }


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

    /**
     * Runs on every return to the screen: it hides the activity's bottom bar, reloads the user
     * grid from the database and registers new receivers.
     */
    @Override
    public void onResume() {
        super.onResume();

        // frmBottomBar belongs to HomeActivity; this screen is shown without it.
        if(thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }



        try {

            // Reloading users here picks up users added on another screen. Failures are ignored,
            // so the receivers below still register.
            showUsers();

        } catch (Exception e) {}



        // register Delayed Pause Receiver
        try {
            // Registered here and released in onDestroyView or on the next resume, before a new
            // instance replaces the stored reference.
            unregisterIfSet(delayedPauseReceiver);
            // Broadcasts with the action DeviceDetails.DelayedPause end any delayed-pause state
            // and redraw from the cache.
            delayedPauseReceiver = new DelayedPauseReceiver();
            thisActivity.registerReceiver(delayedPauseReceiver, new IntentFilter("DeviceDetails.DelayedPause"));
        } catch (Exception e) {}

        try {
            unregisterIfSet(keyBoardCloseReceiver);
            keyBoardCloseReceiver = new KeyBoardCloseReceiver();
            // DeviceDetails.KeyboardCloseEvent broadcasts make the screen check and lock the name
            // fields again.
            thisActivity.registerReceiver(keyBoardCloseReceiver, new IntentFilter("DeviceDetails.KeyboardCloseEvent"));
        } catch (Exception e) {}

        // register Device Details Updated Receiver
        try {
            unregisterIfSet(gryphonDeviceDetailsUpdated);
            gryphonDeviceDetailsUpdated = new GryphonDeviceDetailsUpdated();
            // DeviceDetailsUpdated broadcasts trigger a full online refresh through
            // GryphonDeviceDetailsUpdated.
            thisActivity.registerReceiver(gryphonDeviceDetailsUpdated, new IntentFilter("DeviceDetailsUpdated"));
        } catch (Exception e) {}
    }

    /**
     * Unregisters one receiver if it exists. The exception Android throws for a receiver that is
     * not registered is swallowed, so a second call for the same receiver does nothing.
     */
    private void unregisterIfSet(BroadcastReceiver receiver) {
        try {
            if (receiver != null) {
                thisActivity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {}
    }

    /**
     * Marks the arguments with oldInstance. The next init then skips the server fetch and the
     * second cache read, and leaves isDeviceDisconnectAlertShown as it is.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
    }

    /*-------------------------class DelayedPauseReceiver - Start ---------------------*/
    class DelayedPauseReceiver extends BroadcastReceiver
    {

        /**
         * Closes the countdown dialog and clears the delayed-pause mode so the next render can
         * choose the pause or play icon again. It then redraws from the cache on a one-off
         * background thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (dialog_delayed_pause.isShowing()) {
                    dialog_delayed_pause.dismiss();
                }
            } catch (Exception ex) {}

            // Must be reset before the render: processDeviceDetailsJson picks the icon only when
            // this is 0, and showDelayedPauseIfAny only ever raises it.
            isDeviceLevelDelayedPause = 0;
            // shutdown after submit lets the queued task finish and then releases the thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(new GetDeviceDetailsOfflineTask());
            executorService.shutdown();

        }
    }
    /*-------------------------class DelayedPauseReceiver - End ---------------------*/


    void init(View view) {

        // Runs first, so the IP-type label is hidden or shown from the cached feature list before
        // any details arrive.
        checkFeaturesList();

        frmBackArrowDetails.setOnClickListener(new OnClick());
        // Cleared on each init; showDelayedPauseIfAny raises it again during rendering when a
        // pending pause still applies.
        isDeviceLevelDelayedPause = 0;
        /*event to back button press - start*/
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events, which is how the
        // hardware back key is caught here.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Back goes to whichever layout is visible, so it gets the same save
                        // checks as that layout's arrow; returning true stops the activity's own
                        // back handling.
                        if (layout_new_deviceNew.getVisibility() == View.VISIBLE) {
                            frmBackArrowNew.performClick();
                        } else {
                            frmBackArrowDetails.performClick();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        /*event to back button press - end*/

        if (!getArguments().containsKey("oldInstance")) {
            // On a first open the flag is set, so the not-connected alert in
            // processDeviceDetailsJson stays hidden; a reopened instance keeps its earlier value.
            isDeviceDisconnectAlertShown = true;
        }

        // data is required: the tasks build their URLs, requests and cache keys from
        // data.device_id.
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (DeviceBean) getArguments().getSerializable("data");
        }
        if (getArguments() != null && getArguments().containsKey("deviceName")) {
            strDeviceName = getArguments().getString("deviceName");
        }

        if (getArguments() != null && getArguments().containsKey("header")) {
            try {
                str_header = getArguments().getString("header");
                // Devices opened from the unmanaged list get the new-device header.
                if (str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {
                    lbl_header.setText(thisActivity.getResources().getString(R.string.new_device_caps));
                }
            } catch (Exception ignore) {
            }
        }

        GryphonApplication.getInstance();
        // After an edit, the name field is cleared so the next render writes the server's name
        // instead of keeping the old text; processDeviceDetailsJson always fills an empty field.
        if (GryphonApplication.isDeviceUpdated) {
            strDeviceName = "";
            lblDeviceName.setText("");
        }

        if (getArguments() != null && getArguments().containsKey("device_type")) {
            strSelectedDeviceTypeList = getArguments().getString("device_type");
        }

        // init runs on the UI thread, so this takes effect at once; the loading view stays until a
        // successful render.
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                frmLoading.setVisibility(View.VISIBLE);
                scrMain.setVisibility(View.GONE);
            }
        });

        // One single-thread executor runs the loads in submission order. A cache render comes
        // first, then a server fetch that rewrites the cache. Last, a second cache read draws the
        // fresh copy or, when no row is cached, fetches once more.
        ExecutorService es = Executors.newSingleThreadExecutor();

        // Skipped after message 1001 recorded a users refresh. The device-type label is cleared so
        // the user-name rules in processDeviceDetailsJson see an empty label rather than stale
        // text.
        if (!getArguments().containsKey("oldInstanceUsers")) {

            lblDeviceType.setText("");
            es.submit(new GetDeviceDetailsOfflineTask());

        }

        // Only a first open goes to the server, and only with a connection; returning from a
        // pushed screen redraws from the cache alone.
        if (!getArguments().containsKey("oldInstance")) {

            if (Utilities.haveInternet(thisActivity)) {

                es.submit(new GetDeviceDetailsTask());
                es.submit(new GetDeviceDetailsOfflineTask1());
            }
        }
        // shutdown lets the queued loads finish while accepting no more tasks.
        es.shutdown();

        // All clicks go through OnClick, which switches on the view id.
        imgIp.setOnClickListener(new OnClick());
        imgPort.setOnClickListener(new OnClick());

        rllDeviceType.setOnClickListener(new OnClick());
        rllAssignedUser.setOnClickListener(new OnClick());
        rllStaticIP.setOnClickListener(new OnClick());
        rllPortForwarding.setOnClickListener(new OnClick());
        rllIntrusionDetection.setOnClickListener(new OnClick());
        lblDeviceDelete.setOnClickListener(new OnClick());
        lblRemoveHomebound.setOnClickListener(new OnClick());
        imgEdit.setOnClickListener(new OnClick());
        lblForgotDevice.setOnClickListener(new OnClick());
        lblUnblockDevice.setOnClickListener(new OnClick());
        ivHomeboundOnOff.setOnClickListener(new OnClick());
        rtyHomeboundOnOff.setOnClickListener(new OnClick());

        // Keeps strDeviceName in step with the field and marks the name as edited. setText calls
        // from the code also fire this, which is why init clears isDeviceNameEdited at its end.
        lblDeviceName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                isDeviceNameEdited = true;
                strDeviceName = lblDeviceName.getText()
                        .toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Marks the new-device name as edited on any change, typed or set by code.
        lblDeviceNameNew.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                isDeviceNameNewEdited = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Done on the keyboard checks the name and saves it only when it differs from
        // data.device_name; the checks mirror checkDeviceNameEdited. Every blocked case locks the
        // field again and shows an alert.
        lblDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utilities.hideSoftKeyboard(thisActivity);

                    // A name needs at least 2 characters after trimming: " A " trims to one
                    // character and gets the 2-to-32 message. No upper limit is checked here.
                    if (lblDeviceName.getText().toString().trim().length() == 0) {
                        Utilities.showAlert(
                                thisActivity,
                                thisActivity.getResources().getString(
                                        R.string.please_enter_device_name));
                    } else if (lblDeviceName.getText().toString().trim().length() < 2) {
                        Utilities.showAlert(
                                thisActivity,
                                thisActivity.getResources().getString(
                                        R.string.device_name_should_be_2_to_32_characters));
                    } else if (Utilities.haveInternet(thisActivity)) {

                        // An unchanged name does nothing beyond hiding the keyboard.
                        if (!data.device_name.equals(lblDeviceName
                                .getText().toString().trim())) {

                            // A device that still needs a user cannot be renamed unless it came
                            // from the unmanaged list. The check compares with an English literal,
                            // which matches the please_assign_user text only while the resource
                            // reads that way.
                            if (lblUserName.getText().toString()
                                    .equals("Please assign user") && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {

                                lblDeviceName.setEnabled(false);
                                imgEdit.setVisibility(View.VISIBLE);

                                Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));

                            } else if (!lblUserName.getText().toString().equals("None") && !lblUserName.getText().toString().equals("Guest")) {

                                // Any real user name other than None or Guest allows the save.
                                EditDeviceTask(false);

                            } else {

                                // With None or Guest, an IoT type may still be saved. For other
                                // types, an Unknown type with Guest, or a hidden user arrow,
                                // blocks the save outside the unmanaged list.
                                if (DeviceUtils.isIotDevice(lblDeviceType.getText().toString())) {

                                    EditDeviceTask(false);

                                } else {

                                    if (lblDeviceType.getText().equals("Unknown") && lblUserName.getText().equals("Guest") && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {

                                        lblDeviceName.setEnabled(false);
                                        imgEdit.setVisibility(View.VISIBLE);

                                        Utilities.showAlert(thisActivity, res.getString(R.string.select_device_type));

                                    } else if (ivAssignedUser.getVisibility() == View.GONE && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {

                                        lblDeviceName.setEnabled(false);
                                        imgEdit.setVisibility(View.VISIBLE);

                                        Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));

                                    } else {

                                        EditDeviceTask(false);

                                    }
                                }
                            }
                        }
                    } else {
                        // Without a connection the rename is dropped and the field is locked, but
                        // the typed text stays on screen.
                        lblDeviceName.setEnabled(false);
                        imgEdit.setVisibility(View.VISIBLE);

                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    // Returning true for Done consumes the action, so the default Done handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        });
        frmMACHelp.setOnClickListener(new OnClick());
        lblSaveNew.setOnClickListener(new OnClick());
        frmBackArrowNew.setOnClickListener(new OnClick());
        imgEditNew.setOnClickListener(new OnClick());

        // setText calls above, such as clearing the name after an update, fire the TextWatcher;
        // resetting the flag here means only later typing counts as an edit.
        isDeviceNameEdited = false;
    }

    /**
     * Renames the managed device on one executor: progress, edit request, then lock the field, end
     * progress, flag the update app-wide and reload users. The boolean goes to the EditDeviceTask
     * constructor, where true would send the new-device fields; every call of this method in the
     * class passes false.
     */
    void EditDeviceTask(boolean isNoInternet) {
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new Runnable() {
            public void run() {
                // The progress call is posted to the UI thread from the executor thread, so it may
                // still be pending when the edit request starts.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.saving_changes));
                    }
                });
            }
        });
        es.submit(new EditDeviceTask(isNoInternet));
        es.submit(new Runnable() {
            public void run() {
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        lblDeviceName.setEnabled(false);
                        imgEdit.setVisibility(View.VISIBLE);
                        MessageProgress.endLoading(thisActivity);
                        // Set whether or not the edit succeeded, because this step runs after the
                        // task either way; init reads the flag on the next open of a device
                        // screen.
                        GryphonApplication.getInstance();
                        GryphonApplication.isDeviceUpdated = true;

                        // The user list refresh runs on its own executor, so it is not ordered
                        // with the other steps.
                        ExecutorService es = Executors.newSingleThreadExecutor();
                        es.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        es.shutdown();
                    }
                });
            }
        });
        es.shutdown();
    }

    /**
     * Flips the icon and its tag after a successful pause or un-pause. A tag of un-paused becomes
     * paused with a blinking orange play icon; anything else becomes un-paused with a still orange
     * pause icon. Nothing changes while a delayed pause is showing, because the timer icon belongs
     * to that state.
     */
    void switchResumePause() {
        if (isDeviceLevelDelayedPause == 0) {
            if (imgPauseResume.getTag(R.id.imgPauseResume).toString()
                    .equals("un-paused")) {
                imgPauseResume.setImageResource(R.drawable.play_orange);
                imgPauseResume.setTag(R.id.imgPauseResume, "paused");

                Utilities.blinkView(imgPauseResume);
            } else {
                imgPauseResume.setImageResource(R.drawable.pause_orange);
                imgPauseResume.setTag(R.id.imgPauseResume, "un-paused");

                Utilities.blinkViewStop(imgPauseResume);
            }
        }
    }

    /**
     * With no delayed pause showing, it offers pausing now, in 5 minutes or in 15 minutes. With a
     * delayed pause showing, it opens that pause's countdown instead.
     */
    void actionPauseUser() {
        if (isDeviceLevelDelayedPause == 0) {
            // Refuses while the preference says an earlier pause request has not finished;
            // PauseUnPauseDeviceTask sets and clears that flag around its request.
            if (ApplicationPreferences.getPauseRequestInProgress(thisActivity)) {
                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.previous_pause_inprogress));
            } else {
                try {
                    final Dialog dialog = Utilities.getDialogWith3Buttons(thisActivity);
                    (dialog.findViewById(R.id.lblNow)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (Utilities.haveInternetOnlyCheck(thisActivity)) {

                                try {
                                    // On es the steps run in order: progress, pause request, user
                                    // list refresh, end of progress. The device refresh on es1
                                    // runs in parallel with them, so it may reach the server
                                    // before the pause does.
                                    ExecutorService es = Executors.newSingleThreadExecutor();

                                    es.submit(new Runnable() {
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.suspending_internet));
                                        }
                                    });

                                    es.submit(new PauseUnPauseDeviceTask("pause"));

                                    ExecutorService es1 = Executors.newSingleThreadExecutor();
                                    es1.submit(new GetDeviceDetailsTask());
                                    es1.shutdown();

                                    es.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                                    es.submit(new Runnable() {
                                        public void run() {
                                            MessageProgress.endLoading(thisActivity);
                                        }
                                    });

                                    es.shutdown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                            }
                        }
                    });

                    (dialog.findViewById(R.id.lblIn5Minutes)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // The request code doubles as the delay in minutes. When the app is
                            // already exempt from battery optimization, the pause is stored at
                            // once. Otherwise the system dialog opens, and onActivityResult later
                            // receives 5 and tries again through
                            // callDelayedPauseAfterPowerPermission.
                            if (callPowerServicePermission(5)) {

                                // Stores the device-level pause time and schedules the background
                                // job; mode 3 then makes later taps open the countdown.
                                setDelayedPause(5);
                                isDeviceLevelDelayedPause = 3;

                                // The click runs on the UI thread, so the timer icon is set at
                                // once.
                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        imgPauseResume.setImageResource(R.drawable.timer);
                                    }
                                });
                            }
                        }
                    });

                    (dialog.findViewById(R.id.lblIn15Minutes)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Same as the 5-minute choice, with a 15-minute delay and request code
                            // 15.
                            if (callPowerServicePermission(15)) {
                                setDelayedPause(15);
                                isDeviceLevelDelayedPause = 3;

                                thisActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        imgPauseResume.setImageResource(R.drawable.timer);
                                    }
                                });
                            }
                        }
                    });

                    // The three buttons come from a shared dialog layout whose ids name the
                    // choices: lblNow, lblIn5Minutes and lblIn15Minutes.
                    dialog.show();

                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } else if (isDeviceLevelDelayedPause == 1) {
            // Modes 1 to 3 open the matching countdown; the type string selects the preference
            // list that the alert reads.
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isDeviceLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        } else if (isDeviceLevelDelayedPause == 3) {
            showDelayedPauseProgressAlert("delayed_pause_device");
        }
    }

    /**
     * Un-pauses the device only when neither the whole network nor its user is paused, since
     * either of those keeps it paused. Delayed-pause modes open their countdown instead.
     */
    void actionResumeUser() {
        if (isDeviceLevelDelayedPause == 0) {

            //Check whole internet is paused
            if (ApplicationPreferences.getTotalPause(thisActivity)
                    .equals("paused")) {
                // getTotalPause is the network-wide pause state kept in preferences.
                Utilities.showAlert(thisActivity,
                        res.getString(R.string.internet_paused));

            } else if (getUserLevelInternet(data.user_id).equals("paused")) {
                //Check user level internet is pause
                Utilities.showAlert(thisActivity,
                        res.getString(R.string.user_paused));

            } else {

                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService es = Executors.newSingleThreadExecutor();

                    es.submit(new Runnable() {
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.resuming_internet));
                        }
                    });

                    // Same ordering as the pause path: progress, un-pause request, user list
                    // refresh and end of progress on es, with the device refresh on its own
                    // thread.
                    es.submit(new PauseUnPauseDeviceTask("un-pause"));

                    ExecutorService es1 = Executors.newSingleThreadExecutor();
                    es1.submit(new GetDeviceDetailsTask());
                    es1.shutdown();

                    es.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                    es.submit(new Runnable() {
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });

                    es.shutdown();

                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        } else if (isDeviceLevelDelayedPause == 1) {
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isDeviceLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        } else if (isDeviceLevelDelayedPause == 3) {
            showDelayedPauseProgressAlert("delayed_pause_device");
        } else {
            // Reached only for a mode outside 0 to 3; it repeats the pause checks without sending
            // any request.
            if (ApplicationPreferences.getTotalPause(thisActivity)
                    .equals("paused")) {
                Utilities.showAlert(thisActivity,
                        res.getString(R.string.internet_paused));

            } else if (getUserLevelInternet(data.user_id).equals("paused")) {
                //Check user level internet is pause
                Utilities.showAlert(thisActivity,
                        res.getString(R.string.user_paused));

            }
        }
    }



    /**
     * Turns one device-details response into screen state and writes its fields into data. It can
     * be called from any thread: every view change is posted to the UI thread, first the layout
     * choice and then, only while attached, the field rendering. isOffline is true for the plain
     * cache render. A response without status ok changes nothing, and a parse failure opens the
     * offline screen.
     */
    void processDeviceDetailsJson(String str, boolean isOffline)
    {
        try {
            JSONObject obje = new JSONObject(str);

            String statusValue = "";
            if (obje.has("status")) {
                statusValue = obje.getString("status");
            }
            // equalsIgnoreCase accepts OK or ok; a missing status keeps the empty default and
            // skips the render, leaving the loading view up.
            if (statusValue.equalsIgnoreCase("ok")) {


                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        frmLoading.setVisibility(View.GONE);

                        // Chosen from data.category as it stood before this response; the second
                        // runnable below sets the layout again from the response's own category.
                        if(data.category.equals("Unmanaged"))
                        {
                            scrMain.setVisibility(View.GONE);

                            layout_new_deviceNew.setVisibility(View.VISIBLE);

                            // Without MAC white-listing, unmanaged devices are shown in the main
                            // layout as well.
                            if(!ApplicationPreferences.getMACWhiteListing(thisActivity)) {
                                scrMain.setVisibility(View.VISIBLE);

                                layout_new_deviceNew.setVisibility(View.GONE);
                            }

                        }
                        else{
                            lbl_header.setText(thisActivity.getResources().getString(R.string.device_details));

                            scrMain.setVisibility(View.VISIBLE);

                            layout_new_deviceNew.setVisibility(View.GONE);
                            lblForgotDevice.setVisibility(View.GONE);


                        }


                    }
                });




                if(obje.has("data")) {
                    final JSONObject jj = obje.getJSONObject("data");

                    // Skipped when the fragment is no longer attached, since its views would
                    // belong to a detached screen.
                    if(isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // getString throws on a missing key, which aborts the whole render
                                // into the catch below. Ip_Type, intrusion_monitoring and the
                                // port-forwarding keys are read with fallbacks.
                                String device_id = jj.getString("device_id");
                                String device_name = jj.getString("device_name");
                                String device_type = jj.getString("device_type");
                                String last_seen = jj.getString("last_seen");
                                String internet_status = jj.getString("internet_status");
                                String user_id = jj.getString("user_id");
                                String user_name = jj.getString("user_name");
                                String manufacturer = jj.getString("manufacturer");
                                String ip_address = jj.getString("ip_address");
                                String static_ip = jj.getString("static_ip");
                                String strIsStaticIP = jj.getString("isStaticIP");
                                String strdeviceCatogary = jj.getString("category");

                                String ip_type = "";

                                if (jj.has("Ip_Type"))
                                    ip_type = jj.getString("Ip_Type");


                                String intrusion_monitoring = "No";

                                if (jj.has("intrusion_monitoring"))
                                    intrusion_monitoring = jj.getString("intrusion_monitoring");

                                try {
                                // Strips one trailing newline, so "Vendor\n" shows as "Vendor".
                                if(manufacturer.endsWith("\n")) {
                                    manufacturer = manufacturer.substring(0,manufacturer.length()-1);
                                }
                                }catch (Exception e)
                                {

                                }

                                // data is updated in place, so later requests, the pushed screens
                                // and the delayed-pause helpers all use these server values.
                                data.device_id = device_id;
                                data.device_name = device_name;
                                data.device_type = device_type;
                                data.last_seen = last_seen;
                                data.user_id = user_id;
                                data.manufacturer = manufacturer;
                                data.intrusion_monitoring = intrusion_monitoring;
                                data.isStaticIP = strIsStaticIP;
                                data.static_ip = static_ip;
                                data.ip_address = ip_address;
                                data.category = strdeviceCatogary;
                                data.Ip_Type = ip_type;

                                Utilities.logI("Device MAC: " + "" + device_id + "  Ip Address : " + ip_address);
                                imgDeviceImage.setImageResource(DeviceUtils.getDeviceImage(device_type));

                                // Unknown, empty and Others types get a grey circle behind the
                                // generic image; known types get a transparent background.
                                if(data.device_type.equals("unknown")||data.device_type.equals("")||data.device_type.equals("Others"))
                                {
                                    imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
                                }
                                else
                                {
                                    imgDeviceImage.setBackgroundResource(android.R.color.transparent);
                                }

                                // The name is overwritten only when the field is empty, or when it
                                // differs and has not been typed in. This keeps an edit in
                                // progress across background refreshes.
                                if(lblDeviceName.getText().toString().trim().length()>0)
                                {
                                    if(!lblDeviceName.getText().toString().trim().equals(device_name)) {

                                        if(!isDeviceNameEdited)
                                        lblDeviceName.setText(device_name);

                                    }

                                }
                                else
                                    lblDeviceName.setText(device_name);



                                // An empty last_seen shows the unknown_Time text.
                                if(last_seen.equals(""))
                                    last_seen = thisActivity.getResources().getString(R.string.unknown_Time);

                                lblLastSeen.setText(last_seen);

                                Utilities.logI("device_type : "+device_type+"   Username : "+user_name+"   "+lblDeviceType.getText().toString());
                                // With no user, IoT devices show None without the user arrow, and
                                // other devices show Please assign user with the arrow unless
                                // their type is unknown. lblDeviceType still holds the previous
                                // render's text here, because it is set further down; init clears
                                // it before its cache render.
                                if (user_name.length() == 0) {
                                    if (DeviceUtils.isIotDevice(device_type)) {
                                        lblUserName.setText(thisActivity.getResources().getString(R.string.none));
                                        ivAssignedUser.setVisibility(View.GONE);
                                    } else {
                                        if (!device_type.equals("unknown") && !lblDeviceType.getText().toString().equals("Unknown")) {
                                            lblUserName.setText(thisActivity.getResources().getString(R.string.please_assign_user));
                                            ivAssignedUser.setVisibility(View.VISIBLE);
                                        } else {
                                            lblUserName.setText(thisActivity.getResources().getString(R.string.none));
                                            ivAssignedUser.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    lblUserName.setText(user_name);
                                    ivAssignedUser.setVisibility(View.VISIBLE);
                                }



                                // Category Iot always ends on None, whatever user the response
                                // names.
                                if(strdeviceCatogary.equals("Iot"))
                                {
                                    lblUserName.setText(thisActivity.getResources().getString(R.string.none));
                                    ivAssignedUser.setVisibility(View.GONE);
                                }



                                // A device without a user id cannot be paused or deleted from
                                // here, so both controls are hidden. The admin label is shown for
                                // Iot category devices whose status contains admin.
                                if (user_id.equals("")) {

                                    imgPauseResume.setVisibility(View.GONE);
                                    lblDeviceDelete.setVisibility(View.GONE);
                                    if (strdeviceCatogary.equals("Iot")&&internet_status.contains("admin")) {
                                        lblDeviceAdmin.setVisibility(View.VISIBLE);
                                            try {
                                                if (internet_status.equals("secondary-admin")||internet_status.contains("secondary-admin"))
                                                    lblDeviceAdmin.setText(thisActivity.getResources().getString(R.string.secondaryAdmin));
                                            } catch (Exception e) {
                                            }
                                    }
                                } else {
                                    // Must run before the icon choice below: it sets
                                    // isDeviceLevelDelayedPause, and a non-zero value keeps its
                                    // timer icon.
                                    showDelayedPauseIfAny();
                                    lblDeviceDelete.setVisibility(View.VISIBLE);
                                    imgPauseResume.setVisibility(View.VISIBLE);
                                    lblDeviceAdmin.setVisibility(View.GONE);
                                    // The listener is set only once a user id exists, matching the
                                    // icon's visibility.
                                    imgPauseResume.setOnClickListener(new OnClick());

                                    // contains covers equals, so any status containing active
                                    // counts as running. Grey pause means the network or the user
                                    // is paused and the device cannot be paused on its own;
                                    // otherwise the icon is orange.
                                    if (internet_status.equals("active")||internet_status.contains("active")) {

                                        if(isDeviceLevelDelayedPause == 0) {
                                            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                                imgPauseResume.setImageResource(R.drawable.pause_grey);
                                                Utilities.blinkViewStop(imgPauseResume);
                                            } else if (getUserLevelInternet(user_id).equals("paused")) {
                                                imgPauseResume.setImageResource(R.drawable.pause_grey);
                                                Utilities.blinkViewStop(imgPauseResume);
                                            } else {
                                                    imgPauseResume.setImageResource(R.drawable.pause_orange);
                                                Utilities.blinkViewStop(imgPauseResume);
                                            }
                                        }

                                        // The tag, not the image, is what the click handler and
                                        // switchResumePause read, so it is set even while a timer
                                        // icon is showing.
                                        imgPauseResume.setTag(R.id.imgPauseResume,"un-paused");

                                    }
                                    else if (internet_status.equals("paused")||internet_status.contains("paused")) {

                                        // Paused devices get a play icon: grey when a network or
                                        // user pause holds them, orange otherwise.
                                        if(isDeviceLevelDelayedPause == 0) {



                                            if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                                                imgPauseResume.setImageResource(R.drawable.play_grey);
                                            } else if (getUserLevelInternet(user_id).equals("paused")) {
                                                imgPauseResume.setImageResource(R.drawable.play_grey);
                                            Utilities.blinkViewStop(imgPauseResume);
                                            } else {
                                                imgPauseResume.setImageResource(R.drawable.play_orange);
                                                Utilities.blinkView(imgPauseResume);

                                            }
                                            // Within mode 0 this runs after every branch above, so
                                            // the paused icon ends up blinking in all three cases.
                                            Utilities.blinkView(imgPauseResume);
                                        }
                                        imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                                    }
                                    // Admin status is shown next to the pause control for devices
                                    // that have a user.
                                    if (internet_status.contains("admin")) {
                                        lblDeviceAdmin.setVisibility(View.VISIBLE);
                                        try {
                                            if (internet_status.equals("secondary-admin")||internet_status.contains("secondary-admin"))
                                                lblDeviceAdmin.setText(thisActivity.getResources().getString(R.string.secondaryAdmin));
                                        } catch (Exception e) {
                                        }
                                    }



                                }

                                // Server types are shown as they are, except empty or unknown,
                                // which show the localized unknown text, and the spelling Vaccum
                                // cleaner, which maps to the vacuum_cleaner resource.
                                if(device_type.equals("unknown") || device_type.equals(""))
                                {
                                    lblDeviceType.setText(thisActivity.getResources().getString(R.string.unknown));
                                }
                                else if(device_type.equals("Vaccum cleaner"))
                                {
                                    lblDeviceType.setText(thisActivity.getResources().getString(R.string.vacuum_cleaner));

                                }
                                else {
                                    lblDeviceType.setText(device_type);
                                }

                                // The intrusion row exists only for IoT types: No or empty shows
                                // the generic title, and any other value is shown as the row text.
                                if (DeviceUtils.isIotDevice(data.device_type)) {
                                    if (intrusion_monitoring.equals("No") || intrusion_monitoring.length() == 0) {
                                        rllIntrusionDetection.setVisibility(View.VISIBLE);
                                        lblIntrusionDetection.setText(thisActivity.getResources().getString(R.string.intrusion_monitoring));
                                    } else {
                                        if (DeviceUtils.isIotDevice(data.device_type)) {
                                            rllIntrusionDetection.setVisibility(View.VISIBLE);
                                            lblIntrusionDetection.setText(intrusion_monitoring);
                                        }
                                    }
                                } else {
                                    rllIntrusionDetection.setVisibility(View.GONE);
                                }


                                // Runs after the type label was set, so an unknown type with no
                                // user always ends on None.
                                if ((device_type.equals("unknown") || lblDeviceType.getText().toString().equals("Unknown")) && user_name.length() == 0) {
                                    lblUserName.setText(thisActivity.getResources().getString(R.string.none));
                                    ivAssignedUser.setVisibility(View.GONE);
                                }
                                if (manufacturer.length() == 0)
                                    manufacturer = thisActivity.getResources().getString(R.string.unknown);

                                lblVendor.setText(manufacturer);
                                lblIpAddress.setText(ip_address);

                                lblMacAddress.setText(device_id);



                                // A reserved address shows static_ip; any other type shows the
                                // current ip_address. Either one falls back to the unknown_IP text
                                // when empty.
                                if (ip_type.toLowerCase().equals("reserved")) {
                                    if (static_ip.equals(""))
                                        lblStaticIpAddress.setText(thisActivity.getResources().getString(R.string.unknown_IP));
                                    else
                                        lblStaticIpAddress.setText(static_ip);
                                } else {
                                    if (ip_address.equals(""))
                                        lblStaticIpAddress.setText(thisActivity.getResources().getString(R.string.unknown_IP));
                                    else
                                        lblStaticIpAddress.setText(ip_address);
                                }


                                // A static address cannot be changed here: the row and the label
                                // are disabled and the arrow is hidden.
                                if (ip_type.toLowerCase().equals("static"))
                                {
                                    ip_type = "Static";

                                    rllStaticIP.setEnabled(false);
                                    lblStaticIpAddress.setEnabled(false);
                                    ivStaticIP.setVisibility(View.INVISIBLE);
                                }



                                // Example: Ip_Type static shows [Static], and a missing Ip_Type
                                // shows []. checkFeaturesList decides whether this label is
                                // visible at all.
                                lblStaticIpAddress_type.setText("[" + ip_type + "]");


                                // The rules array is kept as JSON text on data, so EditDeviceTask
                                // can send it back unchanged with any edit.
                                try {
                                    JSONArray arrRules = jj.getJSONArray("port_forwarding_range_rules");
                                    data.port_forwarding_rules = arrRules + "";
                                } catch (Exception e) {
                                }

                                // A missing or non-boolean port_forwarding shows Off and leaves
                                // data.port_forwarding as it was.
                                try {
                                    boolean isPortForwading = jj.getBoolean("port_forwarding");
                                    data.port_forwarding = isPortForwading + "";
                                    if (isPortForwading)
                                        lblPortForwading.setText(thisActivity.getResources().getString(R.string.see_rules));
                                    else
                                        lblPortForwading.setText(thisActivity.getResources().getString(R.string.off));
                                } catch (Exception e) {
                                    lblPortForwading.setText(thisActivity.getResources().getString(R.string.off));
                                }
                                // Listeners are set again on every render; each call replaces the
                                // earlier listener.
                                imgEditDevice.setOnClickListener(new OnClick());
                                lblStaticIpAddress.setOnClickListener(new OnClick());
                                lblPortForwading.setOnClickListener(new OnClick());
                                lblDeviceType.setOnClickListener(new OnClick());
                                lblUserName.setOnClickListener(new OnClick());

                                // The not-connected alert shows at most once per instance, and
                                // only for an unmanaged device with no IP address and no user; the
                                // flag is set before the alert.
                                try {
                                    if (!isDeviceDisconnectAlertShown) {

                                        String strcategory = jj.getString("category");

                                        if (strcategory.equals("Unmanaged") && ip_address.equals("") && user_id.equals("")) {
                                            isDeviceDisconnectAlertShown = true;

                                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_is_not_connected_to_the_network_anymore));
                                        }
                                    }

                                }catch (Exception e)
                                {

                                }

                                // Second layout choice, now from the response's own category. For
                                // an unmanaged device, the picker collapses to the manage, forget
                                // and info buttons on a cache render, when the picker is hidden,
                                // or after a cache miss; lblUnblockDevice opens the picker again.
                                if(jj.getString("category").equals("Unmanaged")) {

                                    scrMain.setVisibility(View.GONE);

                                    layout_new_deviceNew.setVisibility(View.VISIBLE);

                                    if (isOffline || lnrUserDevices.getVisibility() != View.VISIBLE || isDeviceDetailsEmpty) {


                                        lnrUserDevices.setVisibility(View.GONE);

                                        lblUnblockDevice.setVisibility(View.VISIBLE);
                                        lblDeviceButtonsInfo.setVisibility(View.VISIBLE);
                                        lblForgotDevice.setVisibility(View.VISIBLE);

                                        lblSaveNew.setVisibility(View.GONE);
                                        imgEditNew.setVisibility(View.GONE);
                                        rllIntrusionDetection.setVisibility(View.GONE);

                                    }

                                    // Without MAC white-listing, the device is shown in the main
                                    // layout with manage and delete wording instead of the
                                    // new-device form.
                                    if (!ApplicationPreferences.getMACWhiteListing(thisActivity)) {



                                        lblUnblockDevice.setText(thisActivity.getResources().getString(R.string.manage_this_device));
                                        lblDeviceButtonsInfo.setText(thisActivity.getResources().getString(R.string.manage_this_device_Delete_this_device));

                                        scrMain.setVisibility(View.VISIBLE);

                                        layout_new_deviceNew.setVisibility(View.GONE);
                                        lblDeviceDelete.setVisibility(View.VISIBLE);
                                        lblDeviceDelete.setText(thisActivity.getResources().getString(R.string.delete_this_device));

                                    }

                                }
                                    else{
                                    lbl_header.setText(thisActivity.getResources().getString(R.string.device_details));

                                    scrMain.setVisibility(View.VISIBLE);

                                    layout_new_deviceNew.setVisibility(View.GONE);
                                    lblForgotDevice.setVisibility(View.GONE);


                                }

                                    // The delete button's wording follows the category: Managed
                                    // and Entertainment read do not manage, and Iot reads do not
                                    // monitor. With MAC white-listing, either becomes block. Port
                                    // forwarding is offered for these categories.
                                    if (jj.getString("category").equals("Managed")||jj.getString("category").equals("Entertainment")) {

                                        lblDeviceDelete.setText(thisActivity.getResources().getString(R.string.do_not_manage_this_device));
                                        rllPortForwarding.setEnabled(true);
                                        lblPortForwading.setEnabled(true);
                                        rllPortForwarding.setVisibility(View.VISIBLE);
                                        ivPortForwarding.setVisibility(View.VISIBLE);

                                        if(ApplicationPreferences.getMACWhiteListing(thisActivity)) {

                                            lblDeviceDelete.setText(thisActivity.getResources().getString(R.string.block_this_device));

                                        }

                                    }


                                    else if(jj.getString("category").equals("Iot"))
                                    {
                                        lblDeviceDelete.setText(thisActivity.getResources().getString(R.string.do_not_monitor_this_device));

                                        lblDeviceDelete.setVisibility(View.VISIBLE);

                                        rllPortForwarding.setEnabled(true);
                                        lblPortForwading.setEnabled(true);
                                        rllPortForwarding.setVisibility(View.VISIBLE);
                                        ivPortForwarding.setVisibility(View.VISIBLE);

                                        if(ApplicationPreferences.getMACWhiteListing(thisActivity)) {

                                            lblDeviceDelete.setText(thisActivity.getResources().getString(R.string.block_this_device));

                                        }
                                    }

                                    else {


                                        // Other categories hide port forwarding unless MAC
                                        // white-listing is off.
                                        rllPortForwarding.setEnabled(false);
                                        lblPortForwading.setEnabled(false);
                                        rllPortForwarding.setVisibility(View.GONE);
                                        ivPortForwarding.setVisibility(View.INVISIBLE);

                                        if(!ApplicationPreferences.getMACWhiteListing(thisActivity)) {

                                            rllPortForwarding.setEnabled(true);
                                            lblPortForwading.setEnabled(true);
                                            rllPortForwarding.setVisibility(View.VISIBLE);
                                            ivPortForwarding.setVisibility(View.VISIBLE);

                                        }



                                    }

                                    // While the intrusion row is shown, a Quarantined status hides
                                    // port forwarding.
                                    if (rllIntrusionDetection.getVisibility() == View.VISIBLE) {
                                        if (intrusion_monitoring.equals("Quarantined"))
                                            rllPortForwarding.setVisibility(View.GONE);


                                    }

                                    // Homebound status applies only to Unmanaged and Managed
                                    // devices.
                                    if(jj.getString("category").equals("Unmanaged")||jj.getString("category").equals("Managed"))
                                    {
                                        loadHomeboundStatus(jj);

                                    }
                                    // The new-device name follows the same keep-while-editing rule
                                    // as the main name.
                                    if(jj.getString("category").equals("Unmanaged")) {
                                        if(lblDeviceNameNew.getText().toString().trim().length()>0) {
                                            if(!lblDeviceNameNew.getText().toString().trim().equals(device_name)) {
                                                if(!isDeviceNameNewEdited)
                                                lblDeviceNameNew.setText(device_name);
                                        }
                                        }
                                        else
                                            lblDeviceNameNew.setText(device_name);

                                        // Once a type has been picked in the grid, the server
                                        // image is not drawn again, so a refresh keeps the picked
                                        // image.
                                        if(strDeviceTypeNew.length() == 0){
                                        imgDeviceImageNew.setImageResource(DeviceUtils.getDeviceImage(device_type));

                                        if(device_type.equals("unknown")||device_type.equals("")||device_type.equals("Others"))
                                        {
                                            imgDeviceImageNew.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
                                        }
                                        else
                                        {
                                            imgDeviceImageNew.setBackgroundResource(android.R.color.transparent);
                                        }
                                        }
                                        lblDeviceIdNew.setText(thisActivity.getResources().getString(R.string.mac_id)+": "+device_id);

                                        if(manufacturer.equals(""))
                                        {
                                            lblManufacturerNew.setText(thisActivity.getResources().getString(R.string.unknown));

                                        }
                                        else
                                            lblManufacturerNew.setText(manufacturer);

                                        // Unknown types open on the device-type grid; known types
                                        // skip to the user grid with the type preset. Each grid is
                                        // built only the first time, while its adapter is still
                                        // null.
                                        if (device_type.equalsIgnoreCase("unknown")||device_type.equals("")||device_type.equalsIgnoreCase("Others"))
                                        {
                                            if(deviceSettingsDevicesAdapter == null)
                                            showDevices();

                                        }
                                        else {
                                            strDeviceTypeNew = device_type;
                                            if (deviceSettingsUsersAdapter == null)
                                                showUsers();
                                        }
                                    }
                                    else{
                                        // Other categories copy the server name into the
                                        // new-device field without any edit check.
                                        lblDeviceNameNew.setText(device_name);


                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utilities.logI("error in device detaisl : " + e.getLocalizedMessage());
                                }
                        }
                    });

                }

            }
        } catch (Exception e) {
            // Any parse error falls back to the activity's offline screen, provided the fragment
            // is still attached.
            e.printStackTrace();
            Utilities.logErrors("DeviceDetailsFragment processDeviceDetailsJson : " + e.getLocalizedMessage());
            if (isAdded()) {
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) thisActivity).displayOfflineFragment(thisActivity);
                    }
                });
            }
        }
    }

    /**
     * Loads the homebound controls only when this device is marked homebound, either on data as
     * the string true or by homebound true in the response; otherwise the homebound row keeps its
     * layout state.
     */
    void loadHomeboundStatus(JSONObject json) {
        boolean is_homeBoundStatus = false;
        try {
            if (json.has("homebound"))
                is_homeBoundStatus = json.getBoolean("homebound");
        } catch (Exception e) {

        }
        Utilities.logI("Loading checkForHomeboundStatusFromServer data.homebound status " + data.homebound + "    is_homeBoundStatus : " + is_homeBoundStatus);
        if (data.homebound.equals("true") || is_homeBoundStatus) {
            checkForHomeboundStatusFromServer();
        }
    }

    /**
     * Returns the cached internet_status for a user id from tbl_UserList. Every row is scanned and
     * the last match wins; no match, or any error, gives "", which callers treat as not paused.
     * Example: rows u1 active and u2 paused, with userID u2, return paused.
     */
    String getUserLevelInternet(String userID) {
        String deviceString = "";
        try {
            // The query runs inside a transaction on the writable database that is committed right
            // after rawQuery; the rows are then read from the cursor.
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor2;
            try {
                cursor2 = dbConnect.getWritableDatabase()
                        .rawQuery("select * from tbl_UserList", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (cursor2.getCount() > 0) {

                for (int i = 0; i < cursor2.getCount(); i++) {
                    cursor2.moveToNext();
                    String user_id = cursor2.getString(cursor2.getColumnIndex("user_id"));
                    String internet_status = cursor2.getString(cursor2.getColumnIndex("internet_status"));

                    if (userID.equals(user_id))
                        deviceString = internet_status;
                }
            }
            cursor2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("getUserLevelInternet", deviceString);
        return deviceString;
    }

    /**
     * Confirms, then removes homebound access only. The label must show str_homebound_text, which
     * checkForHomeboundStatusFromServer sets when this device is found in the cached homebound
     * list.
     */
    void actionDeleteHomebound() {
        if (lblRemoveHomebound.getText().equals(str_homebound_text)) {
            String steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_remove_homebound_access);

            DialogHandler dh = new DialogHandler();
            dh.Confirm(thisActivity, "", steMessage,
                    thisActivity.getResources().getString(R.string.yes),
                    thisActivity.getResources().getString(R.string.no),
                    aprocDeleteHomeboundDevice(true), bproc());

        }
    }


    /**
     * Chooses the confirmation message from the delete button's wording and runs aprocDeleteDevice
     * on yes. Forgetting a new device first asks about losing homebound access when that applies,
     * and may be stopped by the firmware check.
     */
    void actionDeleteDevice() {
        try {

            // Compares with English literals, so each branch matches only while the matching
            // resource has exactly this text.
            if (lblDeviceDelete.getText().equals("Do not manage this device")) {
                String steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_unmanage_this_device);
                DialogHandler dh = new DialogHandler();
                dh.Confirm(thisActivity, "", steMessage,
                        thisActivity.getResources().getString(R.string.yes),
                        thisActivity.getResources().getString(R.string.no),
                        aprocDeleteDevice(), bproc());
            } else {
                String steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_device);

                if (lblDeviceDelete.getText().equals("Do not monitor this device"))
                    steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_monitor_device);
                else if (lblDeviceDelete.getText().equals("Block this device"))
                    steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_block_device);
                else if (lblForgotDevice.getVisibility() == View.VISIBLE) {
                    steMessage = thisActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_this_device);
                    // When homebound access exists, one confirmation covers both steps: yes
                    // removes homebound access, and DeleteHomeboundDeviceTask then deletes the
                    // device. This path returns before the firmware check.
                    if (lblRemoveHomebound.getVisibility() == View.VISIBLE) {
                        DialogHandler dh = new DialogHandler();
                        dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.deleting_this_device_will_remove_homebound_access),
                                thisActivity.getResources().getString(R.string.yes),
                                thisActivity.getResources().getString(R.string.no),
                                aprocDeleteHomeboundDevice(false), bproc());
                        return;
                    }
                }

                // Only forgetting an unmanaged device needs the firmware check; when it returns
                // true a prompt has been shown and nothing is deleted.
                if (lblForgotDevice.getVisibility() == View.VISIBLE && checkForFirmwareUpdateRequired())
                    return;

                DialogHandler dh = new DialogHandler();
                dh.Confirm(thisActivity, "", steMessage,
                        thisActivity.getResources().getString(R.string.yes),
                        thisActivity.getResources().getString(R.string.no),
                        aprocDeleteDevice(), bproc());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true when the gateway firmware is too old for this action; the user is then shown an update prompt.
    private boolean checkForFirmwareUpdateRequired() {
        // The stored version string has its dots removed and is read as one integer. Example:
        // 1.2.3 becomes 123, which is below both thresholds and leads to the contact-support
        // variant.
        int int_sw_verion;
        try {
            int_sw_verion = Integer.parseInt(ApplicationPreferences.getSoftwareVersion(thisActivity).replace(".", ""));
            Utilities.logI("int_sw_verion DeviceDetailscheckForFirmwareUpdateRequired : " + int_sw_verion);
            // At or above 2005600 the action may go ahead; an unreadable version also lets it go
            // ahead.
            if (int_sw_verion >= 2005600) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // Below the threshold the method returns true whatever happens while the prompt is built,
        // so the caller stops.
        try {
            final Dialog dialog_fw_update = Utilities.getDialogWith3Buttons(thisActivity);
            TextView lblMessage = (TextView)dialog_fw_update.findViewById(R.id.lblMessage);
            lblMessage.setText(thisActivity.getResources().getString(R.string.feature_requires_fw_update));
            lblMessage.setVisibility(View.VISIBLE);

            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setText(thisActivity.getResources().getString(R.string.ok));
            dialog_fw_update.findViewById(R.id.lblNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_fw_update.dismiss();
                }
            });

            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
            ((TextView)dialog_fw_update.findViewById(R.id.lblNow)).setTextColor(thisActivity.getResources().getColorStateList(R.color.button_text_color));

            // Below 2005404 the second button opens customer support with the firmware message as
            // its type; from 2005404 to 2005599 it starts the update instead.
            if (int_sw_verion < 2005404) {
                ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.contact_support));
                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_fw_update.dismiss();
                        Bundle detailBundle = new Bundle();
                        detailBundle.putString("type",thisActivity.getResources().getString(R.string.feature_requires_fw_update));
                        FragmentTransaction addFragment = thisActivity.getFragmentManager().beginTransaction();
                        CustomerSupportFragment add_fragment = new CustomerSupportFragment();
                        add_fragment.setArguments(detailBundle);
                        addFragment.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                        addFragment.replace(R.id.frmRoot, add_fragment, "CustomerSupportFragment");
                        addFragment.addToBackStack("CustomerSupportFragment");
                        addFragment.commit();
                    }
                });
            } else {
                ((TextView)dialog_fw_update.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.update_now));
                dialog_fw_update.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_fw_update.dismiss();
                        // After the update starts, the screen is left through the visible layout's
                        // back arrow. valueChanged is cleared first, so the new-layout arrow does
                        // not ask to save.
                        Utilities.UpdateNowTask(getActivity());
                        valueChanged = false;
                        if (layout_new_deviceNew.getVisibility() ==View.VISIBLE)
                            frmBackArrowNew.performClick();
                        else
                            frmBackArrowDetails.performClick();

                    }
                });
            }

            ((TextView)dialog_fw_update.findViewById(R.id.lblIn5Minutes)).setVisibility(View.GONE);

            // When Utilities.checkFor5MinforUpdateNow reports true, an alert replaces the prompt.
            // It shows the cached force-update message keyed by the device id from preferences, or
            // fw_update_download_in_progress when none is cached or it reads null.
            if (Utilities.checkFor5MinforUpdateNow(thisActivity)) {
                String unique_id_fw_update_force = thisActivity.getResources().getString(R.string.fw_update_force) + ApplicationPreferences.getDeviceID(thisActivity);
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursor2;
                try {
                    cursor2 = dbConnect.getWritableDatabase()
                            .rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id_fw_update_force});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                String steMessage = "";
                if (cursor2.getCount() > 0) {
                    cursor2.moveToNext();
                    String data = cursor2.getString(cursor2.getColumnIndex("data"));
                    steMessage = data;
                }
                if (steMessage == null || steMessage.length() == 0 || steMessage.equals("null"))
                    steMessage = thisActivity.getResources().getString(R.string.fw_update_download_in_progress);
                Utilities.logI("steMessage : " + steMessage);
                Utilities.showAlert(thisActivity, steMessage);
            } else {
                dialog_fw_update.show();
            }

        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Returns the yes action for the homebound confirmations. With true, it removes homebound
     * access, reloads users, ends progress and leaves when the removal succeeded. With false, only
     * the removal is queued here, and DeleteHomeboundDeviceTask itself continues with the device
     * delete. Nothing is sent without a connection.
     */
    public Runnable aprocDeleteHomeboundDevice(final boolean just_homebound_delete) {
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // The executor runs its steps in order, so str_status is read only after
                    // DeleteHomeboundDeviceTask has finished.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,
                                    thisActivity.getResources().getString(R.string.removing_Homebound_access));
                        }
                    });
                    executor.submit(new DeleteHomeboundDeviceTask(just_homebound_delete));
                    if (just_homebound_delete) {
                        executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // On Android O and later, ending progress and leaving are each
                                // delayed 2 seconds on a main-thread Handler; earlier versions do
                                // both at once from the executor thread.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Handler mHandler = new Handler();
                                            mHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    MessageProgress.endLoading(thisActivity);
                                                }
                                            }, 2000);
                                        }
                                    });
                                } else
                                    MessageProgress.endLoading(thisActivity);
                            }
                        });
                        // Leaves only when the last recorded status is ok.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (str_status.equals("ok")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        thisActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Handler mHandler = new Handler();
                                                mHandler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        thisActivity.getFragmentManager().popBackStack();
                                                    }
                                                }, 2000);
                                            }
                                        });
                                    } else
                                        thisActivity.getFragmentManager().popBackStack();
                                }
                            }
                        });
                    }
                    executor.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    /**
     * Returns the yes action for deleting, blocking or unmanaging. It queues progress,
     * DeleteDeviceTask, a user list refresh and the end of progress (delayed 2 seconds on O and
     * later), then a back-stack pop when the task's status was ok.
     */
    public Runnable aprocDeleteDevice() {
        return new Runnable() {
            @Override
            public void run() {
                if (Utilities.haveInternet(thisActivity)) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,
                                    thisActivity.getResources().getString(R.string.changing));
                        }
                    });
                    executor.submit(new DeleteDeviceTask());
                    executor.submit(new UserListDbInsertTask(thisActivity, dbConnect));
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                thisActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                MessageProgress.endLoading(thisActivity);
                                            }
                                        }, 2000);
                                    }
                                });
                            } else
                                MessageProgress.endLoading(thisActivity);
                        }
                    });
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (str_status.equals("ok")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Handler mHandler = new Handler();
                                            mHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            }, 2000);
                                        }
                                    });
                                } else
                                    thisActivity.getFragmentManager().popBackStack();
                            }
                        }
                    });
                    executor.shutdown();
                } else {
                    Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                }
            }
        };
    }

    /**
     * No-op action for dialog buttons that only need to close the dialog.
     */
    public Runnable bproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * The same no-op, passed as the positive action of the one-button result dialogs.
     */
    public Runnable aproc() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }


    /**
     * Switches the new-device picker to the device-type grid. It lists all types from DeviceUtils
     * sorted by name and preselects the device's current type; the adapter is built once and later
     * only given the new list.
     */
    void showDevices() {
        // The image tag records which step the picker is on.
        imgDeviceImageNew.setTag("devices");
        lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.select_device_type));

        rytDevices.setVisibility(View.VISIBLE);
        rytUsers.setVisibility(View.GONE);
        lblSaveNew.setVisibility(View.GONE);

        lstDeviceImagesBeen.clear();
        lstDeviceImagesBeen = DeviceUtils.getDevDeviceImagesList();

        try {
            // Case-insensitive order, because types are compared in upper case. Example:
            // "doorbell" sorts before "Phone", whereas a plain compare would put "Phone" first. A
            // failure leaves the list unsorted.
            Collections.sort(lstDeviceImagesBeen, new Comparator<DeviceImagesBean>() {
                public int compare(DeviceImagesBean object1, DeviceImagesBean object2) {
                    return object1.device_type.toUpperCase().compareTo(object2.device_type.toUpperCase());
                }
            });
        } catch (Exception e) {

        }
        // A tile is preselected only by an exact, case-sensitive match with data.device_type.
        if (!data.device_type.equals("")) {
            for (DeviceImagesBean DIB : lstDeviceImagesBeen) {
                if (DIB.device_type.equals(data.device_type))
                    DIB.selected = "yes";
            }
        }
        if (lstDeviceImagesBeen.size() > 0) {
            rvDevices.setVisibility(View.VISIBLE);
            lblNoDevices.setVisibility(View.GONE);
            if (deviceSettingsDevicesAdapter == null) {
                deviceSettingsDevicesAdapter = new DeviceSettingsDevicesAdapter(thisActivity, lstDeviceImagesBeen, mHandler);
                deviceSettingsDevicesAdapter.setAdapterType(DeviceSettingsDevicesAdapter.NEW_CLIENT_REQUEST);
                // Three columns, vertical orientation (1 is RecyclerView.VERTICAL), not reversed.
                deviceSettingsDevicesLayoutManager = new GridLayoutManager(thisActivity, 3, 1, false);
                rvDevices.setLayoutManager(deviceSettingsDevicesLayoutManager);

                // The divider is added only with the first adapter, so repeated calls do not stack
                // extra decorations.
                GridDivider decoration = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                rvDevices.addItemDecoration(decoration);
                rvDevices.setAdapter(deviceSettingsDevicesAdapter);
            } else {
                deviceSettingsDevicesAdapter.setNewList(lstDeviceImagesBeen);
                deviceSettingsDevicesAdapter.notifyDataSetChanged();
            }
            // Tells the RecyclerView that its size does not depend on the adapter's contents.
            rvDevices.setHasFixedSize(true);
        } else {
            rvDevices.setVisibility(View.GONE);
            lblNoDevices.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the picker to the user grid and reloads users from tbl_UserList, highest index_id
     * first, with an add-user tile appended. Any error is swallowed.
     */
    void showUsers() {

        try {
            imgDeviceImageNew.setTag("users");
            lblChangeUserDevice.setText(thisActivity.getResources().getString(R.string.who_uses_this_device));

            rytDevices.setVisibility(View.GONE);
            rytUsers.setVisibility(View.VISIBLE);
            // The save button appears only on the user step.
            lblSaveNew.setVisibility(View.VISIBLE);

            dbConnect.getWritableDatabase().beginTransaction();
            Cursor cursor2;
            try {
                cursor2 = dbConnect.getWritableDatabase()
                        .rawQuery("select * from tbl_UserList order by index_id DESC", null);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            lstUsersBeen.clear();
            for (int i = 0; i < cursor2.getCount(); i++) {
                cursor2.moveToNext();
                UsersBean usersDetailsBean = new UsersBean();
                usersDetailsBean.user_id = cursor2.getString(cursor2.getColumnIndex("user_id"));
                usersDetailsBean.user_name = cursor2.getString(cursor2.getColumnIndex("user_name"));
                usersDetailsBean.number_of_devices = cursor2.getString(cursor2.getColumnIndex("number_of_devices"));
                usersDetailsBean.active_hours = cursor2.getString(cursor2.getColumnIndex("active_hours"));
                usersDetailsBean.age_profile = cursor2.getString(cursor2.getColumnIndex("age_profile"));
                usersDetailsBean.filter_mode = cursor2.getString(cursor2.getColumnIndex("filter_mode"));
                usersDetailsBean.profile_picture = cursor2.getString(cursor2.getColumnIndex("profile_picture"));
                usersDetailsBean.internet_status = cursor2.getString(cursor2.getColumnIndex("internet_status"));
                usersDetailsBean.safe_search = cursor2.getString(cursor2.getColumnIndex("safe_search"));
                usersDetailsBean.bed_time = cursor2.getString(cursor2.getColumnIndex("bed_time"));
                usersDetailsBean.work_time = cursor2.getString(cursor2.getColumnIndex("work_time"));
                usersDetailsBean.devices = cursor2.getString(cursor2.getColumnIndex("devices"));

                lstUsersBeen.add(usersDetailsBean);
                // All adapter work happens when the last row is reached, so an empty user table
                // clears lstUsersBeen without adding the add-user tile or refreshing the grid. The
                // size check inside is then always true, since the placeholder was just added.
                if (i == cursor2.getCount() - 1) {
                    // trailing placeholder entry for the "add user" tile
                    UsersBean usersDetailsBean2 = new UsersBean();
                    usersDetailsBean2.user_name = "##add_user##";
                    lstUsersBeen.add(usersDetailsBean2);

                    if (lstUsersBeen.size() > 0) {
                        rvUsers.setVisibility(View.VISIBLE);
                        lblNoUsers.setVisibility(View.GONE);
                        if (deviceSettingsUsersAdapter == null) {
                            deviceSettingsUsersAdapter = new DeviceSettingsUsersAdapter(thisActivity, lstUsersBeen, mHandler);
                            deviceSettingsUsersLayoutManager = new GridLayoutManager(thisActivity, 3, 1, false);
                            rvUsers.setLayoutManager(deviceSettingsUsersLayoutManager);

                            GridDivider decoration = new GridDivider(thisActivity, res.getDimensionPixelOffset(R.dimen._15dp), res.getDimensionPixelOffset(R.dimen._1dp), 3);
                            rvUsers.addItemDecoration(decoration);
                            rvUsers.setAdapter(deviceSettingsUsersAdapter);
                        } else {
                            deviceSettingsUsersAdapter.setNewList(lstUsersBeen);
                            deviceSettingsUsersAdapter.notifyDataSetChanged();
                        }
                        rvUsers.setHasFixedSize(true);
                    } else {
                        rvUsers.setVisibility(View.GONE);
                        lblNoUsers.setVisibility(View.VISIBLE);
                    }
                }
            }
            cursor2.close();

        } catch (Exception e) {

        }
    }


    /**
     * Yes action of the save prompts: true saves the main name through EditDeviceTask, and false
     * saves the new-device form through actionSave.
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



    /**
     * No action of the name prompts: it restores the server name and locks the field.
     */
    public Runnable bprocSetName()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                lblDeviceName.setText(data.device_name);
                lblDeviceName.setEnabled(false);
                imgEdit.setVisibility(View.VISIBLE);
            }
        };
    }



    /**
     * No action of the new-device save prompt: it drops the changes and leaves the screen.
     */
    public Runnable bprocSaveChanges()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared first so that nothing else treats the discarded choice as still pending.
                valueChanged = false;
                thisActivity.getFragmentManager().popBackStack();
            }
        };
    }



    /**
     * OK action of the invalid-name dialogs in checkDeviceNameEdited; it puts the server name back
     * through a post to the UI thread.
     */
    public Runnable aprocSetDeviceName()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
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
     * Saves the new-device form. It needs a name of at least 2 trimmed characters, a picked device
     * type, and either an IoT type or a picked user. The save then runs on one ordered executor:
     * progress, EditDeviceTask(true), user list refresh, cache render and end of progress.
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
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(new Runnable() {
                    @Override
                    public void run() {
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
                // EditDeviceTask has already rendered its own response; this redraws from whatever
                // the cache holds when it runs.
                service.submit(new GetDeviceDetailsOfflineTask());
                service.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                service.shutdown();
            } else
                Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
        }else
            Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_assign_device_under_user));
    }



    /**
     * Finds the pending delayed pause that applies to this device, shows the timer icon and sets
     * the mode: 1 for the whole network, 2 for this device's user, 3 for this device. It never
     * resets the mode to 0.
     */
    void showDelayedPauseIfAny()
    {
        boolean delayedPauseDashBoard = false;
        boolean delayedPauseUserLevel = false;
        long delayedPauseTimeDashBoard = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
        // Times are epoch seconds, and a pause counts only while it is still in the future.
        // Example: a stored 1000 applies at now 990 but not at now 1000.
        if (delayedPauseTimeDashBoard > 0 && (System.currentTimeMillis() / 1000) < delayedPauseTimeDashBoard) {
            imgPauseResume.setImageResource(R.drawable.timer);
            isDeviceLevelDelayedPause = 1;
            delayedPauseDashBoard = true;
        }
        // The user list is read only when no network pause is pending, and its names are matched
        // against the trimmed user label.
        if(!delayedPauseDashBoard)
        {
            try {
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
        // The device list is read whenever no user pause was found, including when a network pause
        // was, so a pending device pause replaces mode 1 with 3. Device entries are matched by
        // device_id here.
        if (!delayedPauseUserLevel)
        {
            try{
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
     * Stores a device-level pause that starts intMinutes from now in the preferences list,
     * updating this device's entry or adding one, then schedules the background job. Example: 5
     * minutes at epoch second 1000 stores pause_time 1300. KITKAT is targeted because
     * JSONArray.remove needs API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setDelayedPause(int intMinutes)
    {
        long minutes =  intMinutes;
        long millis = TimeUnit.MINUTES.toMillis(minutes);
        long milliseconds = (System.currentTimeMillis() + millis) / 1000;
        Utilities.logI("DeviceLevelDelayedPause(DeviceDetailsFragment) time set for "+minutes+" mins and the milliseconds is  : "+milliseconds);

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
                // An existing entry is found by device name, given the new time and moved to the
                // end of the list.
                if (strDeviceName.equals(data.device_name)) {
                    isSameDevice = true;
                    jsonObject.put("pause_time", milliseconds);
                    jsonArrayDevices.remove(i);
                    jsonArrayDevices.put(jsonObject);
                }
            }
            // Otherwise a new entry with name, device id, user id and time is appended.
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
        // The job is scheduled only on Lollipop and later; below that, the entry is only stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Utilities.scheduleJob(thisActivity, "DeviceDetailsFragment");
    }



    /**
     * Builds and shows the countdown dialog for one delayed pause, chosen by type: dashboard, user
     * or device. It sets the first message, starts the shared one-second timer if there is none,
     * and offers OK and cancel suspend. Cancelling removes the pending pause from preferences and
     * restores the normal icon.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showDelayedPauseProgressAlert(final String type)
    {
        try
        {
            // A new dialog is built on every call and replaces the field, so the timer always
            // updates the newest one.
            dialog_delayed_pause = Utilities.getDialogWith3Buttons(thisActivity);
            textProgressAlertMsg = (TextView) dialog_delayed_pause.findViewById(R.id.lblMessage);
            long delayedPauseTimeDashBoard = 0,delayedPauseTimeUser = 0;
            // The dashboard branch does not reset minutes and seconds first, so a time already
            // passed keeps whatever values they held; the other branches start from 0.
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
                                long millis = (pausedTime * 1000) - (currentTime * 1000);
                                millis = millis / 1000;
                                minutes = millis / 60;
                                seconds = millis % 60;
                            }
                        };
                        // When called from a click handler on the UI thread, runOnUiThread runs
                        // this at once, so the message below sees the new values.
                        thisActivity.runOnUiThread(updateTask);
                    } else if (currentTime == delayedPauseTimeDashBoard) {
                        minutes = 0;
                        seconds = 0;
                    }
                }
                // 0:00 means the pause time has been reached, so the dialog reports the suspension
                // as in progress.
                if((minutes == 0 && seconds == 0))
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_suspend_is_in_progress));
                else
                {
                    // Example: 4 minutes and 7 seconds shows as 4:07.
                    String second = seconds + "" + "";
                    if(seconds < 10)
                        second = "0" + seconds;
                    textProgressAlertMsg.setText(thisActivity.getResources().getString(R.string.internet_will_be_suspended_for_all_in)+" "+minutes+":"+second+" "+thisActivity.getResources().getString(R.string.minutes)+".");
                }
            }
            else if(type.equals("delayed_pause_user"))
            {
                minutes = 0;
                seconds = 0;
                try {
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
                    Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
                    for(int i=0;i<jsonArrayUsers.length();i++)
                    {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        String strUserName = jsonObject.getString("user_name");
                        // User entries are matched by the trimmed user label.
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
                // Same 0:00 rule as the dashboard branch, with the user's name in the message.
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
                        // Device entries are matched here by the trimmed name field, not by
                        // device_id.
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
                    // The list is written back as it was parsed; nothing above changes it.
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
            // The shared three-button layout is reused: lblNow becomes OK, lblIn15Minutes becomes
            // cancel suspend and lblIn5Minutes is hidden.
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
                // Only one timer runs at a time, so later opens of the alert share the same
                // one-second tick, which starts after one second.
                if(mTimerProgress == null)
                {
                    mTimerProgress = new Timer();
                    mTimerProgress.schedule(Utilities.wrapTimerTask(timerTaskProgressAlertDevice), 1000, 1000);
                }
            }
            catch(Exception e){
                Utilities.logErrors("scheduling the TimerTask in DeviceDetailsFragment delayedPause progress alert : " + e.getLocalizedMessage());
            }
            ((TextView)dialog_delayed_pause.findViewById(R.id.lblIn15Minutes)).setText(thisActivity.getResources().getString(R.string.cancel_suspend));
            // Cancel suspend removes only the kind of pause this dialog shows: the dashboard time
            // is set to 0, or the matching user or device entry is removed from its list.
            dialog_delayed_pause.findViewById(R.id.lblIn15Minutes).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog_delayed_pause.dismiss();
                    JSONArray jsonArrayDevices = new JSONArray();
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
                                // Device entries are removed by device_id.
                                if (strDeviceId.equals(data.device_id)) {
                                    jsonObject.put("pause_time", "");
                                    jsonArrayDevices.remove(i);
                                }
                            }
                            Utilities.logI("jsonArrayDevicesDeletingDelayedPause : 2 "+jsonArrayDevices);
                            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, jsonArrayDevices.toString());//saving the updated jsonArrayDevices
                        }catch (Exception e){}
                    }
                    // Clearing the mode lets the icon logic run again; the icon is redrawn from
                    // the tag rather than from a new request.
                    isDeviceLevelDelayedPause = 0;
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // un-paused restores the orange pause icon. paused shows grey play
                            // when the network or user pause holds it and orange play otherwise,
                            // and it blinks in every case.
                            String strstatus = imgPauseResume.getTag(R.id.imgPauseResume).toString();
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
            dialog_delayed_pause.show();
        }catch (Exception e) {
            // Any failure is only logged, and then no dialog is shown.
            Utilities.logErrors("In showDelayedPauseProgressAlert DeviceDetailsFragment :   type : "+type+"    error :  "+e.getLocalizedMessage());
        }
    }



    /**
     * Keeps the device-level pause list in step with this device: true renames its entry to the
     * current trimmed name after an edit, and false removes it after a delete or a homebound
     * removal. Entries are found by device_id.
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

    /**
     * Decides what leaving the main layout means for the name field. 0: nothing to save, or the
     * save is refused, so the caller may leave. 1: the name changed and can be saved, so the
     * caller asks. 2: the name is invalid or the device needs a user first; an alert has been
     * shown and the caller stays.
     */
    int checkDeviceNameEdited() {
        Utilities.hideSoftKeyboard(thisActivity);
        // An empty name opens an OK dialog whose action restores the server name.
        if (lblDeviceName.getText().toString().trim().length() == 0) {
            try {
                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.please_enter_device_name), thisActivity.getResources().getString(R.string.ok), "", aprocSetDeviceName(), bprocSetName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        } else if (lblDeviceName.getText().toString().trim().length() == 0 || lblDeviceName.getText().toString().trim().length() < 2) {
            try {

                new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.device_name_should_be_2_to_32_characters), thisActivity.getResources().getString(R.string.ok), "", aprocSetDeviceName(), bprocSetName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        } else if (!data.device_name.equals(lblDeviceName.getText().toString().trim())) {
            // A device still waiting for a user returns 0 after the alert, so the back arrow
            // leaves and the typed name is dropped.
            if (lblUserName.getText().toString().equals("Please assign user") && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {
                Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));
                return 0;
            } else if (lblUserName.getText().toString().equals("None") && !DeviceUtils.isIotDevice(lblDeviceType.getText().toString()) && ivAssignedUser.getVisibility() == View.GONE && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {
                //Device assigned to none
                //Assign user and save changes
                Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));
                // An unassigned non-IoT device outside the unmanaged list must get a user first.
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reads the cached homebound list for this network and, when it contains this device's MAC,
     * shows the remove label and the toggle. It stores the request _id in the label's tag and
     * disables static IP editing. The cache is read on the UI thread.
     */
    void checkForHomeboundStatusFromServer() {

        thisActivity.runOnUiThread(new Runnable() {
            public void run() {

                // The cache key is the full request URL: server URL, homebound_approval_response
                // path and the device id from preferences. DeleteHomeboundDeviceTask sends its
                // request to this same URL.
                String strUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.homebound_approval_response) + ApplicationPreferences.getDeviceID(thisActivity);
                //code to fetch the data offline

                dbConnect.getWritableDatabase().beginTransaction();
                Cursor curOfflineCacheEntry;
                try {
                    curOfflineCacheEntry = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUrl});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                if (curOfflineCacheEntry.getCount() > 0) {
                    curOfflineCacheEntry.moveToNext();
                    String strResponse = curOfflineCacheEntry.getString(curOfflineCacheEntry.getColumnIndex("data"));
                    try {
                        JSONObject json_data = new JSONObject(strResponse);
                        String data_status = "";
                        if (json_data.has("status"))
                            data_status = json_data.getString("status");
                        Utilities.logI("DeviceDetails screen Loading checkForHomeboundStatusFromServer data status " + data_status);
                        if (data_status.equalsIgnoreCase("ok")) {
                            JSONArray array = json_data.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String client_mac_id = object.getString("client_mac_id");
                                if (client_mac_id.equals(data.device_id)) {
                                    Utilities.logI("DeviceDetails screen Loading checkForHomeboundStatusFromServer data status " + client_mac_id);
                                    //show Remove HomeBound and the device name. against this, show the button to set the same.
                                    lblHomeboundstatus.setVisibility(View.GONE);

                                    lblRemoveHomebound.setVisibility(View.VISIBLE);

                                    rtyHomeboundOnOff.setVisibility(View.VISIBLE);
                                    lblRemoveHomebound.setText(str_homebound_text);
                                    // The tag carries the request id that WriteHomeboundAccessTask
                                    // and DeleteHomeboundDeviceTask send.
                                    lblRemoveHomebound.setTag(object.getString("_id"));
                                    // Static IP cannot be changed while homebound access is set.
                                    rllStaticIP.setEnabled(false);
                                    lblStaticIpAddress.setEnabled(false);
                                    // The toggle shows the admin-set homebound status held in the
                                    // cache.
                                    boolean status = object.getBoolean("homebound_status_set_by_admin");
                                    switchHomeboundAccess(status);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("Loading checkForHomeboundStatusFromServer data : " + e.getLocalizedMessage());
                    }
                }
                curOfflineCacheEntry.close();
            }
        });

    }

    /**
     * Sets the toggle image and a tag of selected or not_selected; the click handler reads the
     * tag, not the image, to flip it.
     */
    void switchHomeboundAccess(boolean set_current_status) {
        if (set_current_status) {
            ivHomeboundOnOff.setImageResource(R.drawable.on);
            ivHomeboundOnOff.setTag("selected");
        } else {
            ivHomeboundOnOff.setImageResource(R.drawable.off);
            ivHomeboundOnOff.setTag("not_selected");
        }
    }

    /**
     * On Android M and up it returns true only when the app is already exempt from battery
     * optimization; otherwise it opens the system request with request_code and returns false.
     * Below Android M it returns true: there is no battery optimization to ask for.
     */
    boolean callPowerServicePermission(int request_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return true;
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent, request_code);
            }
        } else
            return true;
        return false;
    }

    /**
     * Only request codes 5 and 15, the delays offered by the pause dialog, are handled. The result
     * code is ignored because the exemption is checked again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //check for permission
            case 15:
                callDelayedPauseAfterPowerPermission(15);
                break;
            case 5:
                callDelayedPauseAfterPowerPermission(5);
                break;
        }
    }

    /**
     * Stores the delayed pause once the battery exemption has been granted; if it still has not
     * been granted, nothing happens. Below Android M it does nothing, since
     * callPowerServicePermission already returned true there.
     */
    void callDelayedPauseAfterPowerPermission(int request_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = thisActivity.getPackageName();
            PowerManager pm = (PowerManager) thisActivity.getSystemService(Context.POWER_SERVICE);
            // Mode 3 and the timer icon are set only after the pause has been stored.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                setDelayedPause(request_code);
                isDeviceLevelDelayedPause = 3;
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        imgPauseResume.setImageResource(R.drawable.timer);
                    }
                });
            }
        }
    }

    /**
     * Shows the IP-type label only when the cached feature list has dhcp_range enabled. With no
     * cache row, a non-ok status or any error, it stays invisible.
     */
    void checkFeaturesList() {
        lblStaticIpAddress_type.setVisibility(View.INVISIBLE);
        //Fetching static data
        try {
            // Keyed by the feature_list request URL for the device id in preferences.
            String strUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL) + thisActivity.getResources().getString(R.string.feature_list) + ApplicationPreferences.getDeviceID(thisActivity);
            dbConnect.getWritableDatabase().beginTransaction();
            Cursor curOfflineCacheEntry;
            try {
                curOfflineCacheEntry = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{strUrl});
                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }
            if (curOfflineCacheEntry.getCount() > 0) {
                curOfflineCacheEntry.moveToNext();
                String strResponse = curOfflineCacheEntry.getString(curOfflineCacheEntry.getColumnIndex("data"));
                try {
                    JSONObject json_data = new JSONObject(strResponse);
                    String data_status = json_data.getString("status");
                    Utilities.logI("checkFeaturesList DeviceDetailsFragment dhcp_range strResponse status : " + data_status);
                    if (data_status.equalsIgnoreCase("ok")) {
                        JSONArray array = json_data.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String feature_id = object.getString("feature_id");
                            boolean enabled = object.getBoolean("enabled");
                            if (feature_id.equals("dhcp_range")) {
                                Utilities.logI("checkFeaturesList DeviceDetailsFragment dhcp_range enabled : " + enabled);
                                if (enabled) {
                                    //Show label
                                    lblStaticIpAddress_type.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logErrors("checkFeaturesList DeviceDetailsFragment : " + e.getLocalizedMessage());
                }
            }
            curOfflineCacheEntry.close();
        } catch (Exception e) {
            Utilities.logErrors("checkFeaturesList DeviceDetailsFragment 2 : " + e.getLocalizedMessage());
        }
    }

    /**
     * On a DeviceDetailsUpdated broadcast it runs, in order on one executor: progress, a server
     * fetch into the cache, clearing the name so the render writes the server name, a cache
     * render, and the end of progress.
     */
    class GryphonDeviceDetailsUpdated extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Broadcast received for GryphonDeviceDetailsUpdated DeviceDetailsActivity");
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            //execute the below task
            //loading message
            executorService.submit(new Runnable() {
                public void run() {
                    MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.refreshing_screen));
                }
            });

            executorService.submit(new GetDeviceDetailsTask());

            executorService.submit(new Runnable() {
                public void run() {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            //Remove the device name
                            lblDeviceName.setText("");
                        }
                    });
                }
            });
            //executing GryphonDeviceDetails from cached data

            executorService.submit(new GetDeviceDetailsOfflineTask());
            //end loading message

            executorService.submit(new Runnable() {
                public void run() {
                    MessageProgress.endLoading(thisActivity);
                }
            });
            executorService.shutdown();
        }
    }

    /**
     * When the keyboard closes, the main layout re-runs the name checks and asks to save a valid
     * change; either layout then locks its name field again.
     */
    class KeyBoardCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utilities.logI("Received Keyboard closed event in DeviceDetails screen");
            //Close whatever is opened and do a check.
            if (scrMain.getVisibility() == View.VISIBLE) {
                int result = checkDeviceNameEdited();
                // Results 0 and 2 need nothing more here, since result 2 has already shown its
                // alert.
                if (result == 1) {
                    try {
                        //Ask if user wants to save the changes or not
                        //Set device name url if user chooses to save changes
                        new DialogHandler().Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.save_changes), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), aprocSaveChanges(true), bprocSetName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    lblDeviceName.setEnabled(false);
                    //Show Edit button
                    imgEdit.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    lblDeviceNameNew.setEnabled(false);
                    //Show Edit button
                    imgEditNew.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sends the admin's homebound on or off choice for this device's request with PUT. Success
     * shows nothing, other statuses show the server message, and errors show a timeout toast.
     * Progress ends after the request returns.
     */
    class WriteHomeboundAccessTask implements Runnable {

        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        /**
         * Value sent as homebound_status_set_by_admin: 1 for on, 0 for off.
         */
        String mode;

        public WriteHomeboundAccessTask(String mode) {
            this.mode = mode;
        }

        public void run() {
            try {
                //set pause request in progress.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                String URL = thisActivity.getResources().getString(R.string.API_SERVER_URL);

                api_command = thisActivity.getResources().getString(R.string.homebound_client_status_change_by_admin) + ApplicationPreferences.getDeviceID(thisActivity);
                ArrayList<FormDataModel> postData = new ArrayList<>();

                String req_id = "";

                // Without a request id in the label's tag, nothing is sent.
                try {
                    req_id = lblRemoveHomebound.getTag().toString();
                } catch (Exception e) {
                    return;
                }

                postData.add(new FormDataModel("request_id", req_id));
                postData.add(new FormDataModel("homebound_status_set_by_admin", this.mode + ""));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(URL + api_command);
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(postData);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("put");
                strResponse = httpHelper.execute();
                // Progress ends before the response is parsed, so it closes even when parsing
                // fails.
                thisActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                JSONObject json_data = new JSONObject(strResponse);
                if (json_data.has("status")) {
                    status = json_data.getString("status");
                    if (json_data.has("message"))
                        message = json_data.getString("message");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                //successful
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.request_failed));
                        }
                    });
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                if (isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
            }
        }
    }


    /**
     * Removes this device's homebound request with DELETE. On ok with onlyHomeboundRemove, it
     * removes the delayed pause entry, refreshes the device list, device details and homebound
     * list, and shows the server message. Otherwise it goes straight on to DeleteDeviceTask and
     * leaves the screen on success.
     */
    class DeleteHomeboundDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        /**
         * true removes homebound access alone; false makes the removal the first step of deleting
         * the device.
         */
        boolean onlyHomeboundRemove = true;


        public DeleteHomeboundDeviceTask(boolean onlyHomeboundRemove) {
            this.onlyHomeboundRemove = onlyHomeboundRemove;
        }


        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.homebound_approval_response);
                api_command += ApplicationPreferences.getDeviceID(thisActivity);

                String request_id = "";
                try {
                    request_id = lblRemoveHomebound.getTag().toString();
                } catch (Exception ex) {
                    return;
                }

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("request_id", request_id));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(serverUrl + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("delete");
                strResponse = helper.execute();
                JSONObject responseJson = new JSONObject(strResponse);

                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    // Copied to the fragment field so that the follow-up runnables in
                    // aprocDeleteHomeboundDevice can read it.
                    str_status = status;
                    if (responseJson.has("message"))
                        message = responseJson.getString("message");
                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onlyHomeboundRemove) {
                                    MessageProgress.endLoading(thisActivity);
                                    deleteOREditDelayedPauseforThisDevice(false);

                                    {
                                        // Each refresh gets its own executor, so the three run in
                                        // parallel and in no fixed order.
                                        ExecutorService execService = Executors.newSingleThreadExecutor();
                                        execService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                        execService.shutdown();
                                    }
                                    {
                                        ExecutorService execService = Executors.newSingleThreadExecutor();
                                        execService.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.device_id));
                                        execService.shutdown();
                                    }
                                    {
                                        ExecutorService execService = Executors.newSingleThreadExecutor();
                                        execService.execute(new GetHomeboundClientsListTask(thisActivity, dbConnect));
                                        execService.shutdown();
                                    }
                                    new DialogHandler().Confirm(thisActivity, "", message, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                                } else {
                                    MessageProgress.endLoading(thisActivity);

                                    // Same chain as aprocDeleteDevice: progress, DeleteDeviceTask,
                                    // user list refresh, delayed end of progress, then a pop when
                                    // the status is ok.
                                    ExecutorService execService = Executors.newSingleThreadExecutor();
                                    execService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.changing));
                                        }
                                    });
                                    execService.submit(new DeleteDeviceTask());

                                    execService.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                                    execService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            //End loading after 2 secs.
                                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                                thisActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new Handler().postDelayed(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        MessageProgress.endLoading(thisActivity);
                                                                    }
                                                                }, 2000
                                                        );
                                                    }
                                                });
                                            } else {

                                                MessageProgress.endLoading(thisActivity);
                                            }
                                        }
                                    });

                                    execService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            // str_status here is read after DeleteDeviceTask,
                                            // which ran earlier on this executor.
                                            if (str_status.equals("ok")) {
                                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                    thisActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new Handler().postDelayed(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            thisActivity.getFragmentManager().popBackStack();
                                                                        }
                                                                    }, 2000
                                                            );
                                                        }
                                                    });
                                                } else {
                                                    thisActivity.getFragmentManager().popBackStack();
                                                }
                                            }
                                        }
                                    });
                                    execService.shutdown();

                                }
                            }
                        });

                    } else {
                        // A non-ok status shows the server's message; a response without a status
                        // shows a failure toast.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageProgress.endLoading(thisActivity);
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.remove_HomeBound_access_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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
     * Deletes, blocks or unmanages this device with POST; action_type is block when MAC
     * white-listing is on and unmanage otherwise. On ok it removes the delayed pause entry,
     * refreshes the device list and details, and reports the result chosen from the button's
     * wording.
     */
    class DeleteDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";


        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.delete_device_api);
                // The device id from preferences goes both in the path and in the form as
                // device_id; client_device_id is the device shown here.
                api_command += "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("client_device_id", data.device_id));
                parameters.add(new FormDataModel("client_name", lblDeviceName.getText().toString().trim()));

                if(ApplicationPreferences.getMACWhiteListing(thisActivity))
                    parameters.add(new FormDataModel("action_type", "block"));
                else
                    parameters.add(new FormDataModel("action_type", "unmanage"));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                helper.setConnectionTimeout(15);
                helper.setWriteTimeout(15);
                helper.setReadTimeout(15);
                helper.setApiUrl(serverUrl + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();
                JSONObject responseJson = new JSONObject(strResponse);

                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    str_status = status;
                    if (responseJson.has("message"))
                        message = responseJson.getString("message");
                    if (status.equals("ok")) {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                deleteOREditDelayedPauseforThisDevice(false);

                                {
                                    ExecutorService execService = Executors.newSingleThreadExecutor();
                                    execService.submit(new DevicesListDbInsertTask(thisActivity, dbConnect));
                                    execService.shutdown();
                                }
                                {
                                    ExecutorService execService = Executors.newSingleThreadExecutor();
                                    execService.execute(new DevicesDetailsDbInsertTask(thisActivity, dbConnect, data.device_id));
                                    execService.shutdown();
                                }
                                // Example: with the forget button visible or the wording Delete
                                // this device, the message is device deleted. With Block this
                                // device it is device blocked; otherwise it is moved to unmanaged.
                                String msg = thisActivity.getResources().getString(R.string.device_moved_to_unmanaged_successfully);
                                if (lblForgotDevice.getVisibility() == View.VISIBLE ||
                                        lblDeviceDelete.getText().equals("Delete this device")) {
                                    msg = thisActivity.getResources().getString(R.string.device_deleted_successfully);
                                } else if (lblDeviceDelete.getText().equals("Block this device")) {
                                    msg = thisActivity.getResources().getString(R.string.device_blocked_successfully);
                                }
                                new DialogHandler().Confirm(thisActivity, "", msg, thisActivity.getResources().getString(R.string.ok), "", aproc(), bproc());
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, message);
                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.delete_device_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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
     * Sends the device's name, user, type, vendor, intrusion and port-forwarding settings with
     * POST. On ok it caches the response, refreshes network data, renders the response in place
     * and renames the delayed pause entry.
     */
    class EditDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        /**
         * false sends the main layout's name with data's user and type; true sends the new-device
         * name with the picked user and type.
         */
        boolean isUnmanaged = false;


        public EditDeviceTask(boolean isUnmanaged) {
            this.isUnmanaged = isUnmanaged;
        }


        @Override
        public void run() {
            try {
                String serverUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisActivity.getResources().getString(R.string.edit_device_api);
                api_command += "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<FormDataModel>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("client_device_id", data.device_id));

                if (!isUnmanaged) {
                    Utilities.logI("Editing device from Device Details screen : " + data.device_type);

                    parameters.add(new FormDataModel("name", lblDeviceName.getText().toString().trim()));
                    parameters.add(new FormDataModel("user_id", data.user_id));
                    parameters.add(new FormDataModel("device_type", data.device_type));
                } else {
                    Utilities.logI("Editing device from Device Details screen as New client : " + strDeviceTypeNew);

                    parameters.add(new FormDataModel("name", lblDeviceNameNew.getText().toString().trim()));
                    parameters.add(new FormDataModel("user_id", strUserIdNew));
                    parameters.add(new FormDataModel("device_type", strDeviceTypeNew));
                }

                // The Unknown placeholder shown for a missing vendor is sent as an empty string.
                String vendorTxt = lblVendor.getText().toString();
                if (vendorTxt.equals("Unknown"))
                    vendorTxt = "";
                parameters.add(new FormDataModel("manufacturer", vendorTxt));
                parameters.add(new FormDataModel("intrusion_monitoring", data.intrusion_monitoring));
                try {
                    parameters.add(new FormDataModel("port_forwarding", data.port_forwarding));
                    parameters.add(new FormDataModel("port_forwarding_range_rules", data.port_forwarding_rules));
                } catch (Exception ex) {

                }
                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper helper = new OkHttpHelper(thisActivity);
                // This request allows 20 seconds per phase, compared with 15 for the other
                // requests here.
                helper.setConnectionTimeout(20);
                helper.setWriteTimeout(20);
                helper.setReadTimeout(20);
                helper.setApiUrl(serverUrl + api_command);
                helper.setHeaders(headers);
                helper.setParameters(parameters);
                helper.setMediaType(MultipartBody.FORM);
                helper.setMethod("post");
                strResponse = helper.execute();
                JSONObject responseJson = new JSONObject(strResponse);

                if (responseJson.has("status")) {
                    status = responseJson.getString("status");
                    if (responseJson.has("message"))
                        message = responseJson.getString("message");
                    if (status.equals("ok")) {
                        {
                            // The cache write and the network refresh run on their own executors,
                            // unordered with the render below.
                            ExecutorService execService = Executors.newSingleThreadExecutor();
                            execService.submit(new DevicesDetailsDbInsertFromStringTask(thisActivity, dbConnect, data.device_id, strResponse));
                            execService.shutdown();
                        }
                        {
                            ExecutorService execService = Executors.newSingleThreadExecutor();
                            execService.submit(new GetNetworkOfflineDataInsertTask(thisActivity, dbConnect));
                            execService.shutdown();
                        }
                        // Posted ahead of the render's own runnables, so the field is empty when
                        // processDeviceDetailsJson fills it with the saved name.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblDeviceName.setText("");
                            }
                        });

                        // The edit response is read as a device-details response, so it must carry
                        // status and data in that form.
                        strDeviceResponse = strResponse;
                        processDeviceDetailsJson(strResponse, false);
                        // Renames the delayed pause entry so that its name matches the new field
                        // text that the countdown compares against.
                        deleteOREditDelayedPauseforThisDevice(true);

                        // The changes are saved, so the new-layout back arrow no longer asks.
                        valueChanged = false;
                    } else {

                        // Responses with a custom_error_code show no alert here.
                        if (!responseJson.has("custom_error_code")) {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                                }
                            });
                        }
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.device_name_edit_failed));
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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
     * Getting (refreshing) the device details online
     */
    class GetDeviceDetailsTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String api_command = "", mode = "";
        /**
         * cancelTask is checked once, just before the request; setCancel is its only writer.
         */
        boolean cancelTask = false;

        private void setCancel(boolean cancel) {
            this.cancelTask = cancel;
        }

        @Override
        public void run() {

            try {

                String apiURL = thisActivity
                        .getResources()
                        .getString(R.string.API_SERVER_URL);
                api_command = thisActivity
                        .getResources()
                        .getString(R.string.get_device_details_api);
                // The URL is API_SERVER_URL, get_device_details_api, a slash and the device id
                // from preferences; client_device_id is sent as a form parameter of the GET.
                apiURL = apiURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("client_device_id", data.device_id));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type",
                        "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization",
                        ApplicationPreferences.getToken(thisActivity)));

                OkHttpHelper okHttp = new OkHttpHelper(thisActivity);
                okHttp.setConnectionTimeout(15);
                okHttp.setWriteTimeout(15);
                okHttp.setReadTimeout(15);
                okHttp.setApiUrl(apiURL);
                okHttp.setHeaders(headers);
                okHttp.setParameters(parameters);
                okHttp.setMediaType(MultipartBody.FORM);
                okHttp.setMethod("get");

                // A cancelled task neither fetches nor stores anything.
                if (cancelTask) {
                    return;
                }

                strResponse = okHttp.execute();
                // Stored before the status is checked, so screens opened later receive even a
                // failed response.
                strDeviceResponse = strResponse;

                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }

                    // Only ok responses are cached, and this task draws nothing itself; the screen
                    // changes only when an offline task reads this row afterwards.
                    if (status.equals("ok")) {
                        // Cache the response under the same key the offline tasks look up
                        ContentValues contentValues = new ContentValues();
                        // Example: base/path/G with client C is stored as base/path/G/C, the same
                        // string the offline tasks build.
                        contentValues.put("unique_id", apiURL + "/" + parameters.get(0).value);
                        contentValues.put("data", strResponse);
                        contentValues.put("insert_time", String.valueOf(System.currentTimeMillis()));

                        try {

                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                                // On a constraint conflict the old row is replaced rather than the
                                // insert failing.
                                dbConnect.getWritableDatabase().insertWithOnConflict(
                                        "tbl_OfflineCache", null, contentValues,
                                        SQLiteDatabase.CONFLICT_REPLACE
                                );
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Utilities.logI("DeviceDetails data error message " + message);

                                // device not reachable sets the dashboard API preference and shows
                                // the offline screen; any other message is shown as a toast.
                                if (message.equals("device not reachable")) {

                                    ApplicationPreferences.setDashBoardApi(thisActivity, true);

                                    ((HomeActivity) thisActivity)
                                            .displayOfflineFragment(thisActivity);
                                } else {
                                    Utilities.showToast(thisActivity, message);
                                }
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity,
                                    thisActivity.getResources().getString(R.string.device_detail_data_fetch_failed));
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
     * Loads the device details from the offline cache; if nothing is cached,
     * shows the loading view and fetches them online.
     */
    class GetDeviceDetailsOfflineTask1 implements Runnable {
        String api_command = "", strResponse = "";

        @Override
        public void run() {
            String apiURL = thisActivity
                    .getResources()
                    .getString(R.string.API_SERVER_URL);
            api_command = thisActivity
                    .getResources()
                    .getString(R.string.get_device_details_api);
            // The same key the online task stores under.
            apiURL = apiURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            Cursor cursor;

            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery(
                        "select * from tbl_OfflineCache where unique_id = ?", new String[]{apiURL}
                );

                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                strDeviceResponse = strResponse;
                cursor.close();
                // With isOffline false, an unmanaged device's picker collapses only when it is
                // already hidden or an earlier read found no cache.
                processDeviceDetailsJson(strResponse, false);
            } else {
                cursor.close();
                // With no cached row it marks the details empty, shows the loading view, fetches
                // once more and reads the cache again; that second read does not retry if the
                // cache is still empty.
                isDeviceDetailsEmpty = true;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frmLoading.setVisibility(View.VISIBLE);
                                scrMain.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                executor.submit(new GetDeviceDetailsTask());
                executor.submit(new GetDeviceDetailsOfflineTask());
                executor.shutdown();
            }
        }
    }

    /**
     * Getting (refreshing) the device details offline
     */
    class GetDeviceDetailsOfflineTask implements Runnable {
        String api_command = "", strResponse = "";

        @Override
        public void run() {

            String apiURL = thisActivity
                    .getResources()
                    .getString(R.string.API_SERVER_URL);
            api_command = thisActivity
                    .getResources()
                    .getString(R.string.get_device_details_api);
            // The same key the online task stores under.
            apiURL = apiURL + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity) + "/" + data.device_id;

            Cursor cursor;

            dbConnect.getWritableDatabase().beginTransaction();
            try {
                cursor = dbConnect.getWritableDatabase().rawQuery(
                        "select * from tbl_OfflineCache where unique_id = ?", new String[]{apiURL}
                );

                dbConnect.getWritableDatabase().setTransactionSuccessful();
            } finally {
                dbConnect.getWritableDatabase().endTransaction();
            }

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                strResponse = cursor.getString(cursor.getColumnIndex("data"));
                strDeviceResponse = strResponse;
                cursor.close();
                // isOffline true makes an unmanaged device show its action buttons rather than the
                // picker.
                processDeviceDetailsJson(strResponse, true);
            } else {
                cursor.close();
                // A cache miss only sets the flag; the loading view stays up.
                isDeviceDetailsEmpty = true;
            }
        }
    }

    /**
     * Pause or Un-Pause this device
     */
    class PauseUnPauseDeviceTask implements Runnable {
        String strResponse = "", status = "", message = "";
        String api_command = "", mode = "";

        /**
         * mode is sent as the action, either pause or un-pause.
         */
        public PauseUnPauseDeviceTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                // The in-progress flag makes actionPauseUser refuse new pause requests until this
                // one answers or fails.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, true);
                String apiURL = thisActivity
                        .getResources()
                        .getString(R.string.API_SERVER_URL);
                api_command = thisActivity
                        .getResources()
                        .getString(R.string.internet_pause_api);
                api_command = api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                ArrayList<FormDataModel> parameters = new ArrayList<>();
                parameters.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                parameters.add(new FormDataModel("action", mode));
                parameters.add(new FormDataModel("scope", "client_device_id"));
                parameters.add(new FormDataModel("client_id", data.device_id));
                parameters.add(new FormDataModel("client_name", lblDeviceName.getText().toString().trim()));

                ArrayList<FormDataModel> headers = new ArrayList<>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttp = new OkHttpHelper(thisActivity);
                okHttp.setConnectionTimeout(15);
                okHttp.setWriteTimeout(15);
                okHttp.setReadTimeout(15);
                okHttp.setApiUrl(apiURL + api_command);
                okHttp.setHeaders(headers);
                okHttp.setParameters(parameters);
                okHttp.setMediaType(MultipartBody.FORM);
                okHttp.setMethod("post");

                strResponse = okHttp.execute();
                // Cleared as soon as the server answers and before parsing, so a bad body does not
                // leave it set.
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);


                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                    if (obj.has("message")) {
                        message = obj.getString("message");
                    }

                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On ok only the icon and its tag flip; the parallel
                                // GetDeviceDetailsTask refreshes the cached details.
                                switchResumePause();
                            }
                        });
                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(thisActivity, message);
                            }
                        });
                    }
                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity,
                                    thisActivity.getResources().getString(R.string.pause_or_unpause_user_failed));
                        }
                    });
                }
            } catch (Exception e) {
                ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
                e.printStackTrace();
                if (isAdded()) {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, res.getString(R.string.requestTimedOut));
                        }
                    });
                }
            }
        }
    }


    /**
     * Handles clicks on the views of the device details screen.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back arrow of the new-device layout. An info popup showing in HomeActivity takes
                // the tap first; while loading, the screen is left at once; with unsaved picker
                // changes, a save prompt appears.
                case R.id.frmBackArrow:
                    try {
                        if (((HomeActivity)thisActivity).checkInfoIsShowing()) return;
                    } catch (Exception ignore) {
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (frmLoading.getVisibility()== View.VISIBLE){
                        thisActivity.getFragmentManager().popBackStack();
                        return;
                    }

                    if (valueChanged){
                        try {
                            DialogHandler dialogHandler =new DialogHandler();
                            dialogHandler.Confirm(thisActivity,"",
                                    thisActivity.getResources().getString(R.string.save_changes),
                                    thisActivity.getResources().getString(R.string.yes),
                                    thisActivity.getResources().getString(R.string.no),
                                    aprocSaveChanges(false),
                                    bprocSaveChanges());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        thisActivity.getFragmentManager().popBackStack();
                    }
                    break;
                // Back arrow of the main layout; checkDeviceNameEdited decides: 0 leaves, 1 asks
                // to save with bprocSetName as the no action, and 2 stays.
                case R.id.frmBackArrowDetails:
                    try {
                        if (((HomeActivity)thisActivity).checkInfoIsShowing()) return;
                    } catch (Exception ignore) {
                    }
                    if (frmLoading.getVisibility()== View.VISIBLE){
                        thisActivity.getFragmentManager().popBackStack();
                        return;
                    }
                    int cd = checkDeviceNameEdited();
                    if (cd == 1){
                        try {
                            DialogHandler dialogHandler =new DialogHandler();
                            dialogHandler.Confirm(thisActivity,"",
                                    thisActivity.getResources().getString(R.string.save_changes),
                                    thisActivity.getResources().getString(R.string.yes),
                                    thisActivity.getResources().getString(R.string.no),
                                    aprocSaveChanges(true),
                                    bprocSetName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        if (cd == 0) thisActivity.getFragmentManager().popBackStack();
                    }
                    break;


                // Opens DeviceEditFragment on its type step. data carries the typed name to the
                // editor, and the field is cleared afterwards so that the render after returning
                // writes the saved name.
                case R.id.lblDeviceType:
                case R.id.rllDeviceType:
                    Utilities.hideSoftKeyboard(thisActivity);
                    lblDeviceName.setEnabled(false);
                    imgEdit.setVisibility(View.VISIBLE);

                    Bundle bundledevivetype = new Bundle();
                    data.device_name = lblDeviceName.getText().toString().trim();
                    bundledevivetype.putSerializable("data", data);
                    bundledevivetype.putString("type", "Select type");
                    DeviceEditFragment deviceSettingDevivetype = new DeviceEditFragment();
                    deviceSettingDevivetype.setArguments(bundledevivetype);
                    FragmentTransaction ftdevivetype = thisActivity.getFragmentManager().beginTransaction();
                    ftdevivetype.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftdevivetype.replace(R.id.frmRoot, deviceSettingDevivetype, "DeviceSettingsFragment");
                    ftdevivetype.addToBackStack("DeviceSettingsFragment");
                    ftdevivetype.commit();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceName.setText("");
                        }
                    });
                    break;

                case R.id.lblUserName:
                case R.id.rllAssignedUser:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // With None as the user, Iot category devices do nothing. Other non-IoT types
                    // ask for a device type first, and IoT types outside that category get an
                    // alert only under the NEW DEVICE header.
                    if (lblUserName.getText().equals("None")) {
                        if (data.category.equals("Iot")) break;
                        if (!DeviceUtils.isIotDevice(data.device_type)) {
                            Utilities.showAlert(
                                    thisActivity,
                                    thisActivity.getResources().getString(R.string.please_select_device_type));
                            break;
                        }
                        if (lbl_header.getText().equals("NEW DEVICE")) {
                            Utilities.showAlert(
                                    thisActivity,
                                    thisActivity.getResources().getString(R.string.please_select_device_type));
                        }
                        break;
                    }

                    // Guest with an unknown type must get a type before a user can be chosen.
                    if (lblUserName.getText().toString().equals("Guest") &&
                            lblDeviceType.getText().toString().equals("Unknown")) {
                        Utilities.showAlert(
                                thisActivity,
                                thisActivity.getResources().getString(R.string.please_select_device_type));
                        return;
                    }
                    lblDeviceName.setEnabled(false);
                    imgEdit.setVisibility(View.VISIBLE);

                    Bundle bundleuser = new Bundle();
                    data.device_name = lblDeviceName.getText().toString().trim();
                    bundleuser.putSerializable("data", data);
                    bundleuser.putString("type", "Select User");
                    DeviceEditFragment deviceSetting = new DeviceEditFragment();
                    deviceSetting.setArguments(bundleuser);
                    FragmentTransaction ftuser = thisActivity.getFragmentManager().beginTransaction();
                    ftuser.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftuser.replace(R.id.frmRoot, deviceSetting, "DeviceSettingsFragment");
                    ftuser.addToBackStack("DeviceSettingsFragment");
                    ftuser.commit();
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblDeviceName.setText("");
                        }
                    });
                    break;

                case R.id.rllIntrusionDetection:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The row does nothing while it shows the generic title, which
                    // processDeviceDetailsJson sets for a No or empty status; the English literal
                    // matches only while the resource reads that way.
                    if (lblIntrusionDetection.getText().equals("Intrusion Monitoring")) return;

                    Bundle bundleIntrusionDetection = new Bundle();
                    data.device_name = lblDeviceName.getText().toString().trim();
                    bundleIntrusionDetection.putSerializable("data", data);
                    bundleIntrusionDetection.putSerializable("strDeviceResponse", strDeviceResponse);
                    IntrusionMonitoringFragment frgIntrusionDetection = new IntrusionMonitoringFragment();
                    frgIntrusionDetection.setArguments(bundleIntrusionDetection);
                    FragmentTransaction ftIntrusionDetection = thisActivity.getFragmentManager().beginTransaction();
                    ftIntrusionDetection.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftIntrusionDetection.replace(R.id.frmRoot, frgIntrusionDetection, "IntrusionMonitoringFragment");
                    ftIntrusionDetection.addToBackStack("IntrusionMonitoringFragment");
                    ftIntrusionDetection.commit();
                    break;


                // Opens the homebound details with data and the last raw response.
                case R.id.rtyHomeboundOnOff:
                    Bundle bundleHomebound = new Bundle();
                    bundleHomebound.putSerializable("data", data);
                    bundleHomebound.putSerializable("strDeviceResponse", strDeviceResponse);
                    HomeboundDetailsFragment frgHomebound = new HomeboundDetailsFragment();
                    frgHomebound.setArguments(bundleHomebound);
                    FragmentTransaction ftHomebound = thisActivity.getFragmentManager().beginTransaction();
                    ftHomebound.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftHomebound.replace(R.id.frmRoot, frgHomebound, "HomeboundDetailsFragment");
                    ftHomebound.addToBackStack("HomeboundDetailsFragment");
                    ftHomebound.commit();
                    break;
                // Flips the toggle locally first, then sends 1 for on or 0 for off; the tag read
                // here comes from switchHomeboundAccess.
                case R.id.ivHomeboundOnOff:
                    boolean isSelected = false;
                    if (v.getTag().toString().equals("selected")) {
                        isSelected = false;
                        switchHomeboundAccess(false);
                    } else {
                        isSelected = true;
                        switchHomeboundAccess(true);
                    }
                    String toState = isSelected ? "1" : "0";
                    ExecutorService sav = Executors.newSingleThreadExecutor();
                    sav.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity,
                                    thisActivity.getResources().getString(R.string.please_wait) + "..");
                        }
                    });
                    sav.submit(new WriteHomeboundAccessTask(toState));
                    sav.shutdown();
                    break;


                case R.id.frmMACHelp:
                    Utilities.hideSoftKeyboard(thisActivity);
                    ((HomeActivity) thisActivity).showPopup((View) v.getParent(), res.getString(R.string.pop_upmacId_help));
                    break;

                case R.id.lblForgotDevice:
                case R.id.lblDeviceDelete:
                    actionDeleteDevice();
                    break;

                case R.id.lblRemoveHomebound:
                    actionDeleteHomebound();

                    break;

                // Opens the picker of an unmanaged device: it hides the action buttons and shows
                // save and edit. A known non-IoT type opens the user grid and an IoT type the
                // device-type grid; an unknown or empty type keeps the current grid.
                case R.id.lblUnblockDevice:
                    Utilities.hideSoftKeyboard(thisActivity);
                    lnrUserDevices.setVisibility(View.VISIBLE);
                    lblUnblockDevice.setVisibility(View.GONE);
                    lblForgotDevice.setVisibility(View.GONE);
                    lblDeviceButtonsInfo.setVisibility(View.GONE);
                    lblSaveNew.setVisibility(View.VISIBLE);
                    imgEditNew.setVisibility(View.VISIBLE);
                    if (!data.device_type.equals("unknown") && !data.device_type.equals("")) {
                        boolean p = DeviceUtils.isIotDevice(data.device_type);
                        if (!p) showUsers();
                        else showDevices();
                    }
                    break;

                case R.id.lblPortForwading:
                case R.id.rllPortForwarding:

                    // Outside the unmanaged list, an Unknown type with a Guest user must get a
                    // type first; the same check guards the static IP screen.
                    if (!str_header.equals(thisActivity.getResources().getString(
                            R.string.un_managed_devices)) && lblDeviceType.getText().equals("Unknown")
                            && lblUserName.getText().equals("Guest")) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.select_device_type));
                        return;
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle bundleportforward = new Bundle();
                    data.device_name = lblDeviceName.getText().toString().trim();
                    bundleportforward.putSerializable("data", data);
                    bundleportforward.putSerializable("strDeviceResponse", strDeviceResponse);
                    // An Unknown vendor is passed on as an empty string.
                    String manufacturer = lblVendor.getText().toString();
                    bundleportforward.putSerializable("manufacturer", manufacturer.equals("Unknown") ? "" : manufacturer);
                    PortForwardingFragment frgportfarward = new PortForwardingFragment();
                    frgportfarward.setArguments(bundleportforward);
                    FragmentTransaction ftportforward = thisActivity.getFragmentManager().beginTransaction();
                    ftportforward.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftportforward.replace(R.id.frmRoot, frgportfarward, "PortForwardingFragment");
                    ftportforward.addToBackStack("PortForwardingFragment");
                    ftportforward.commit();
                    break;

                case R.id.rllStaticIP:
                case R.id.lblStaticIpAddress:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!str_header.equals(thisActivity.getResources().getString(
                            R.string.un_managed_devices)) && lblDeviceType.getText().equals("Unknown")
                            && lblUserName.getText().equals("Guest")) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.select_device_type));
                        return;
                    }

                    Bundle bundledStaticIP = new Bundle();
                    bundledStaticIP.putSerializable("data", data);
                    bundledStaticIP.putSerializable("strDeviceResponse", strDeviceResponse);
                    StaticIpFragment frgDtaticIP = new StaticIpFragment();
                    frgDtaticIP.setArguments(bundledStaticIP);
                    FragmentTransaction ftHomeboundStatictIP = thisActivity.getFragmentManager().beginTransaction();
                    ftHomeboundStatictIP.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftHomeboundStatictIP.replace(R.id.frmRoot, frgDtaticIP, "StaticIpFragment");
                    ftHomeboundStatictIP.addToBackStack("StaticIpFragment");
                    ftHomeboundStatictIP.commit();
                    break;

                // The tag decides. un-paused means pause, refused first when the network or the
                // user is already paused; anything else means resume.
                case R.id.imgPauseResume:
                    Utilities.hideSoftKeyboard(thisActivity);
                    String status = imgPauseResume.getTag(R.id.imgPauseResume).toString();
                    if (status.equals("un-paused")) {
                        if (ApplicationPreferences.getTotalPause(thisActivity).equals("paused")) {
                            Utilities.showAlert(thisActivity, res.getString(R.string.internet_paused));
                        } else {
                            String userlevel = "";
                            userlevel = getUserLevelInternet(data.user_id);
                            if (userlevel.equals("paused")) {
                                Utilities.showAlert(thisActivity, res.getString(R.string.user_paused));
                                return;
                            } else {
                                actionPauseUser();
                            }
                        }
                    } else {
                        actionResumeUser();
                    }
                    break;

                // Unlocks the main name for editing with the cursor at the end. The icon becomes
                // INVISIBLE and keeps its space, while the new-device icon below uses GONE.
                case R.id.imgEditDetails:
                    lblDeviceName.setEnabled(true);
                    lblDeviceName.requestFocus();
                    lblDeviceName.setSelection(lblDeviceName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.INVISIBLE);
                    break;

                case R.id.imgEdit:
                    lblDeviceNameNew.setEnabled(true);
                    lblDeviceNameNew.requestFocus();
                    lblDeviceNameNew.setSelection(lblDeviceNameNew.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEditNew.setVisibility(View.GONE);
                    break;

                // Opens the device settings screen for data.
                case R.id.imgEditDevice:
                    Utilities.hideSoftKeyboard(thisActivity);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", data);
                    DeviceSettingsFragment frg = new DeviceSettingsFragment();
                    frg.setArguments(bundle);
                    FragmentTransaction ft = thisActivity.getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ft.replace(R.id.frmRoot, frg, "DeviceSettingsFragment");
                    ft.addToBackStack("DeviceSettingsFragment");
                    ft.commit();
                    break;

                // The new-layout save needs a connection before actionSave runs its own checks.
                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    boolean haveInternet = Utilities.haveInternet(thisActivity);
                    if (!haveInternet) {
                        Utilities.showAlert(
                                thisActivity,
                                res.getString(R.string.no_strong_internet));
                        return;
                    }
                    actionSave();
                    break;
            }

        }
    }
}
