package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.tasks.UserListDbInsertTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.GryphonApplication;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows one device's details. It also hosts a separate "new device" layout and handles renaming
 * plus immediate or delayed pause and resume.
 */
public class DeviceDetailsFragment extends Fragment {
    Activity thisActivity;
    Resources res;

    // views
    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    @BindView(R.id.ivHomeboundOnOff)
    ImageView ivHomeboundOnOff;
    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;
    @BindView(R.id.lblUserName)
    TextView lblUserName;
    @BindView(R.id.lblDeviceType)
    TextView lblDeviceType;
    @BindView(R.id.rllAssignedUser)
    RelativeLayout rllAssignedUser;
    @BindView(R.id.rllDeviceType)
    RelativeLayout rllDeviceType;
    @BindView(R.id.imgEditDetails)
    ImageView imgEdit;
    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.scrMain)
    RelativeLayout scrMain;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.rllStaticIP)
    RelativeLayout rllStaticIP;
    @BindView(R.id.rllPortForwarding)
    RelativeLayout rllPortForwarding;
    @BindView(R.id.rllIntrusionDetection)
    RelativeLayout rllIntrusionDetection;
    @BindView(R.id.imgIp)
    ImageView imgIp;
    @BindView(R.id.imgPort)
    ImageView imgPort;
    @BindView(R.id.frmBackArrowDetails)
    FrameLayout frmBackArrowDetails;

    @BindView(R.id.lblRemoveHomebound)
    TextView lblRemoveHomebound;

    @BindView(R.id.frmMACHelp)
    FrameLayout frmMACHelp;
    @BindView(R.id.ivAssignedUser)
    ImageView ivAssignedUser;
    @BindView(R.id.lblForgotDevice)
    TextView lblForgotDevice;

    @BindView(R.id.lblUnblockDevice)
    TextView lblUnblockDevice;

    //new Device from list layout views
    @BindView(R.id.layout_new_device)
    View layout_new_deviceNew;
    @BindView(R.id.imgEdit)
    ImageView imgEditNew;
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrowNew;

    @BindView(R.id.lblSave)
    TextView lblSaveNew;

    @BindView(R.id.lblDeviceName)
    EditTextCustom lblDeviceNameNew;


    // variables
    DeviceBean data;
    /**
     * This holds the trimmed text of the name field, and it is emptied when a device update was
     * just saved.
     */
    String strDeviceName = "";

    String strSelectedDeviceTypeList = "";

    DatabaseConnection dbConnect;

    /**
     * This is true only when the fragment was opened without an "oldInstance" argument.
     */
    boolean isDeviceDisconnectAlertShown = false;

    boolean isDeviceNameEdited = false;

    boolean isDeviceNameNewEdited = false;

    @BindView(R.id.lbl_header)
    TextView lbl_header;
    String str_header = "";

    //0 = no delay pauses, 1 = all devices, 2 user, 3 = single device
    int isDeviceLevelDelayedPause = 0;

    void init(View view) {

        checkFeaturesList();

        frmBackArrowDetails.setOnClickListener(new OnClick());
        isDeviceLevelDelayedPause = 0;
        /*event to back button press - start*/
        view.setFocusableInTouchMode(true);
        // The root view needs focus in touch mode to receive key events through its OnKeyListener.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Back goes to whichever layout is showing, the new-device editor or the
                        // details view.
                        if (layout_new_deviceNew.getVisibility() == View.VISIBLE) {
                            frmBackArrowNew.performClick();
                        } else {
                            frmBackArrowDetails.performClick();
                        }
                        // Consuming back stops the activity from handling it as well.
                        return true;
                    }
                }
                return false;
            }
        });
        /*event to back button press - end*/

        if (!getArguments().containsKey("oldInstance")) {
            // Set only on a fresh open, which is when there is no "oldInstance" argument.
            isDeviceDisconnectAlertShown = true;
        }

        if (getArguments() != null && getArguments().containsKey("data")) {
            data = (DeviceBean) getArguments().getSerializable("data");
        }
        if (getArguments() != null && getArguments().containsKey("deviceName")) {
            strDeviceName = getArguments().getString("deviceName");
        }

        if (getArguments() != null && getArguments().containsKey("header")) {
            try {
                str_header = getArguments().getString("header");
                // When opened from the unmanaged-devices list, the header reads as a new device.
                // Any failure leaves the header unchanged.
                if (str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {
                    lbl_header.setText(thisActivity.getResources().getString(R.string.new_device_caps));
                }
            } catch (Exception ignore) {
            }
        }

        GryphonApplication.getInstance();
        // After any saved edit, the cached name is dropped so the loaded tasks fill in the current
        // value.
        if (GryphonApplication.isDeviceUpdated) {
            strDeviceName = "";
            lblDeviceName.setText("");
        }

        if (getArguments() != null && getArguments().containsKey("device_type")) {
            strSelectedDeviceTypeList = getArguments().getString("device_type");
        }

        // The loading overlay hides the main content until the tasks below fill it.
        thisActivity.runOnUiThread(new Runnable() {
            public void run() {
                frmLoading.setVisibility(View.VISIBLE);
                scrMain.setVisibility(View.GONE);
            }
        });

        // One single-thread executor runs its tasks in the order submitted: the offline load, then
        // the network fetch, then the second offline load. shutdown() stops new submissions but
        // lets the queued tasks finish.
        ExecutorService es = Executors.newSingleThreadExecutor();

        // The offline load is skipped when returning from the users screen, keeping the fields
        // already shown.
        if (!getArguments().containsKey("oldInstanceUsers")) {

            lblDeviceType.setText("");
            es.submit(new GetDeviceDetailsOfflineTask());

        }

        // The network fetch runs only on a fresh open with a connection available.
        if (!getArguments().containsKey("oldInstance")) {

            if (Utilities.haveInternet(thisActivity)) {

                es.submit(new GetDeviceDetailsTask());
                es.submit(new GetDeviceDetailsOfflineTask1());
            }
        }
        es.shutdown();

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

        // Each change marks the name as edited and caches its trimmed text.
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

        // The new-device name only records that it changed; its text is read elsewhere.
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

        // The Done action validates before saving. An empty name alerts, and a trimmed length
        // under 2 alerts too; for example " a " trims to "a", length 1. Without a connection,
        // editing is locked and an alert is shown.
        lblDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utilities.hideSoftKeyboard(thisActivity);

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

                        // A save is attempted only when the trimmed text differs from the stored
                        // name. An unchanged name just closes the action.
                        if (!data.device_name.equals(lblDeviceName
                                .getText().toString().trim())) {

                            // The label text is matched literally. An unassigned device outside
                            // the unmanaged-devices list must be assigned to a user first.
                            if (lblUserName.getText().toString()
                                    .equals("Please assign user") && !str_header.equals(thisActivity.getResources().getString(R.string.un_managed_devices))) {

                                lblDeviceName.setEnabled(false);
                                imgEdit.setVisibility(View.VISIBLE);

                                Utilities.showAlert(thisActivity, res.getString(R.string.please_assign_device_under_user));

                            } else if (!lblUserName.getText().toString().equals("None") && !lblUserName.getText().toString().equals("Guest")) {

                                EditDeviceTask(false);

                            } else {

                                // For a user of None or Guest, IoT devices save directly.
                                // Otherwise a Guest device of Unknown type, or one with the
                                // assigned-user icon hidden, is blocked unless opened from the
                                // unmanaged-devices list.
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
                        lblDeviceName.setEnabled(false);
                        imgEdit.setVisibility(View.VISIBLE);

                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                    }
                    // The Done action is consumed even when validation fails, so the IME does not
                    // apply its default handling.
                    return true;
                }
                return false;
            }
        });
        frmMACHelp.setOnClickListener(new OnClick());
        lblSaveNew.setOnClickListener(new OnClick());
        frmBackArrowNew.setOnClickListener(new OnClick());
        imgEditNew.setOnClickListener(new OnClick());

        // Cleared last so the screen starts with no pending edit recorded.
        isDeviceNameEdited = false;
    }

    /**
     * Three steps share one single-thread executor and run in order: show progress, run the edit,
     * then finish on the UI thread. Passing true selects the no-internet path of the edit task.
     */
    void EditDeviceTask(boolean isNoInternet) {
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(new Runnable() {
            public void run() {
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
                        GryphonApplication.getInstance();
                        // This static flag is read by init(), which clears the name field on the
                        // next open after any save.
                        GryphonApplication.isDeviceUpdated = true;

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
     * Toggles only when no delayed pause is pending. The state lives in the view tag under key
     * R.id.imgPauseResume as "paused" or "un-paused", so that tag must be set before this is
     * called. Paused shows the play icon and blinks.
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
     * With no delayed pause pending, this offers pause now, in 5 minutes, or in 15 minutes. It
     * refuses while an earlier pause request is still marked in progress. A pending delay shows
     * its progress alert instead.
     */
    void actionPauseUser() {
        if (isDeviceLevelDelayedPause == 0) {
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
                                    ExecutorService es = Executors.newSingleThreadExecutor();

                                    es.submit(new Runnable() {
                                        public void run() {
                                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.suspending_internet));
                                        }
                                    });

                                    // The order on es is loading, then pause, then user-list DB
                                    // refresh, then end loading, so the spinner covers the whole
                                    // sequence.
                                    es.submit(new PauseUnPauseDeviceTask("pause"));

                                    // This runs on its own executor, so the details refresh is not
                                    // ordered after the pause request and may run alongside it.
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

                            // The delayed pause is scheduled only if the permission check passes.
                            // Level 3 marks it as a single-device pause, which blocks later
                            // pause/resume until cleared.
                            if (callPowerServicePermission(5)) {

                                setDelayedPause(5);
                                isDeviceLevelDelayedPause = 3;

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

                    dialog.show();

                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } else if (isDeviceLevelDelayedPause == 1) {
            showDelayedPauseProgressAlert("delayed_pause_dashboard");
        } else if (isDeviceLevelDelayedPause == 2) {
            showDelayedPauseProgressAlert("delayed_pause_user");
        } else if (isDeviceLevelDelayedPause == 3) {
            showDelayedPauseProgressAlert("delayed_pause_device");
        }
    }

    /**
     * A whole-internet pause takes precedence over a user-level pause. The device is resumed only
     * when neither is active and a connection exists.
     */
    void actionResumeUser() {
        if (isDeviceLevelDelayedPause == 0) {

            //Check whole internet is paused
            if (ApplicationPreferences.getTotalPause(thisActivity)
                    .equals("paused")) {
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

                    es.submit(new PauseUnPauseDeviceTask("un-pause"));

                    // This runs on a separate executor, so the details refresh can overlap the
                    // un-pause request rather than follow it.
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
}
