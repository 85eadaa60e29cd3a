/*
 * Shows one weak-password finding for a device and sends the user's chosen response to the server.
 * onCreateView inflates and binds the layout, then init wires the click and text listeners and
 * fills the labels from the WeakPswDetectionNotificationBean passed in the arguments. The remind,
 * change-myself, delete, rescan and confirm-password buttons each open a confirmation. Its
 * yes-runnable queues three steps on a fresh single-thread executor, which run in order: start
 * loading, a network task, end loading. A successful PUT shows a result dialog that pops the back
 * stack, and UpdatePortScanStatusTask rewrites the matching device entry in the tbl_OfflineCache
 * JSON, so the bean in data is shared by the UI, the tasks and the cache update.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.WeakPswDetectionNotificationBean;
import com.vallafen.gryphon.tasks.GetDeviceDetailsTask;
import com.vallafen.gryphon.tasks.UpdateNetworkSecurityWarningStateTask;
import com.vallafen.gryphon.tasks.UpdateNotificationListDataTask;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DatabaseConnection;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.apihelp.FormDataModel;
import com.vallafen.gryphon.utils.apihelp.OkHttpHelper;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WeakPasswordDetectionFragment extends Fragment {

    /**
     * Root view of the fragment. onCreateView inflates it only while it is null, so a later
     * onCreateView on the same instance rebinds and re-runs init on the view already built instead
     * of inflating again.
     */
    View v;

    /**
     * Host activity captured in onCreateView. Every background task, resource lookup and
     * runOnUiThread call goes through it, so it must be set before any of them run.
     */
    Activity thisActivity;
    Unbinder unbinder;
    /**
     * Database helper borrowed from HomeActivity. It is used for the device-type lookup and for
     * reading and rewriting tbl_OfflineCache in UpdatePortScanStatusTask.
     */
    DatabaseConnection dbConnect;

    /**
     * Wall-clock time in milliseconds, reset each time onCreateView runs.
     */
    long fragment_enter_time = 0;
    Resources res;

    /**
     * Finding shown on screen, taken from the "data" argument. changePassword writes the new
     * password into it, and UpdatePortScanStatusTask matches cache entries by its request_id, so
     * the tasks and the UI share this one object.
     */
    WeakPswDetectionNotificationBean data;

    /**
     * Read from the "isCurrentStatus" argument; it decides only whether lblCurrentStatus is
     * visible.
     */
    boolean isCurrentStatus = false;
    /**
     * Count passed in "numOfWeakPsw". When it is 1 and a delete succeeds, the OK button pops two
     * back-stack entries instead of one; without the argument it stays 0.
     */
    int numOfWeakPsw = 0;

    /**
     * These views are bound by ButterKnife from R.layout.fragment_weak_psw_detected and are null
     * until bind runs in onCreateView, so init must run after that call.
     */
    @BindView(R.id.ivDeviceType) ImageView ivDeviceType;
    @BindView(R.id.lblName) TextView lblName;
    @BindView(R.id.lblIpAddress) TextView lblIpAddress;
    @BindView(R.id.lblMac) TextView lblMac;
    @BindView(R.id.lblPortNum) TextView lblPortNum;
    @BindView(R.id.rvWeakPswPorts) RecyclerView rvWeakPswPorts;
    @BindView(R.id.lblNoPorts) TextView lblNoPorts;
    @BindView(R.id.lblPortPsw) TextView lblPortPsw;
    @BindView(R.id.lblCurrentStatus) TextView lblCurrentStatus;
    @BindView(R.id.lblRemindMeLater) TextView lblRemindMeLater;
    @BindView(R.id.lblChangeMySelf) TextView lblChangeMySelf;
    @BindView(R.id.lblCancel) TextView lblCancel;
    @BindView(R.id.lblDelete) TextView lblDelete;
    @BindView(R.id.frmBackArrow) FrameLayout frmBackArrow;

    /**
     * Password-change controls. Clicking lblWeakPswChange or lblCancel swaps which of
     * rlActionButton and rlPswChange is visible.
     */
    @BindView(R.id.lblWeakPswChange) TextView lblWeakPswChange;
    @BindView(R.id.txtPassword) EditText txtPassword;
    @BindView(R.id.txtConfirmPassword) EditText txtConfirmPassword;
    @BindView(R.id.lblConfirmPassword) TextView lblConfirmPassword;
    @BindView(R.id.rlActionButton) RelativeLayout rlActionButton;
    @BindView(R.id.rlPswChange) RelativeLayout rlPswChange;
    @BindView(R.id.lblChangePswRescan) TextView lblChangePswRescan;
    @BindView(R.id.txtPasswordHelp) TextView txtPasswordHelp;

    public WeakPasswordDetectionFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The cast to HomeActivity below means this fragment works only inside that activity; any
        // other host throws ClassCastException.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        fragment_enter_time = System.currentTimeMillis();
        dbConnect = ((HomeActivity)thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_weak_psw_detected, container, false);
        }

        // Binding must come before init, which touches every bound view.
        unbinder = ButterKnife.bind(this, v);

        // On API 23 and above, recolor the status and navigation bars.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw those bar backgrounds, so the
        // colors set next take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity,R.color.top_bar_gray_color));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity,R.color.black_trans1));
        }

        init(v);

        return v;
    }

    /**
     * Wires the listeners, sets the password panel's starting state, reads the arguments, then
     * fills the header labels and device icon. The arguments are read first because everything
     * after them depends on data.
     */
    private void init(View v) {
        this.frmBackArrow.setOnClickListener(new OnClick());
        // The root view must be focusable and focused to receive key events; otherwise the
        // back-key listener below never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of BACK is handled, so one press triggers one back click.
                // Returning true consumes the press so the activity does not handle it too; every
                // other key passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    frmBackArrow.performClick();
                    return true;
                }
                return false;
            }
        });

        // Each button gets its own OnClick instance. The instances hold no state and dispatch by
        // view id.
        this.lblRemindMeLater.setOnClickListener(new OnClick());
        this.lblWeakPswChange.setOnClickListener(new OnClick());
        this.lblChangeMySelf.setOnClickListener(new OnClick());
        this.lblCancel.setOnClickListener(new OnClick());
        this.lblDelete.setOnClickListener(new OnClick());
        this.lblConfirmPassword.setOnClickListener(new OnClick());
        this.lblChangePswRescan.setOnClickListener(new OnClick());

        // The panel starts hidden, with the confirm button disabled and grey until the watchers
        // below enable it.
        this.rlPswChange.setVisibility(View.GONE);
        this.lblConfirmPassword.setEnabled(false);
        this.lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));

        // hide the password characters
        txtPassword.setTransformationMethod(new MyPasswordTransformationMethod());
        // Watcher on the new-password field; the rule it keeps is described at its onTextChanged
        // body.
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are re-read on every change, so the result does not depend on which
                // field was edited last. lblConfirmPassword ends enabled and orange only when both
                // texts pass Utilities.isPasswordVaild and are equal. For example, if both pass,
                // "abc" against "abd" leaves it disabled with red confirm text, while equal texts
                // turn both green.
                String strPassword = txtPassword.getText().toString();
                String strConfirmPassword = txtConfirmPassword.getText().toString();
                // A valid new password turns green and enables the button for now. The nested
                // checks below disable it again unless the confirm text is also valid and
                // identical.
                if (Utilities.isPasswordVaild(strPassword)) {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    lblConfirmPassword.setEnabled(true);
                    lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));

                    if (Utilities.isPasswordVaild(strConfirmPassword)) {
                        if (strPassword.equals(strConfirmPassword)) {
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));

                        } else {
                            lblConfirmPassword.setEnabled(false);
                            lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                        }
                    } else {
                        // The confirm text is not valid, so the button is disabled; this watcher
                        // leaves the confirm field's color as it was.
                        lblConfirmPassword.setEnabled(false);
                        lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));
                    }
                } else {
                    // An invalid new password always disables the button. The confirm field is
                    // still colored by its own validity, whether or not it matches.
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    lblConfirmPassword.setEnabled(false);
                    lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));

                    if (Utilities.isPasswordVaild(strConfirmPassword)) {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    } else {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // hide the password characters
        txtConfirmPassword.setTransformationMethod(new MyPasswordTransformationMethod());
        // Mirror of the watcher above for the confirm field. It ends in the same button state but
        // enables only in the innermost branch, where both texts are valid and equal.
        txtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strPassword = txtPassword.getText().toString();
                String strConfirmPassword = txtConfirmPassword.getText().toString();
                if (Utilities.isPasswordVaild(strPassword)) {
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));

                    if (Utilities.isPasswordVaild(strConfirmPassword)) {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                        if (strPassword.equals(strConfirmPassword)) {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                            lblConfirmPassword.setEnabled(true);
                            lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
                        } else {
                            txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                            lblConfirmPassword.setEnabled(false);
                            lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));
                        }
                    } else {
                        // Here an invalid confirm text is also marked red, unlike the first
                        // watcher, which leaves its color alone in this case.
                        lblConfirmPassword.setEnabled(false);
                        lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }
                } else {
                    lblConfirmPassword.setEnabled(false);
                    lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));

                    if (Utilities.isPasswordVaild(strConfirmPassword)) {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.piechart_green));
                    } else {
                        txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Arguments used: "data" (the bean), "isCurrentStatus" and an optional "numOfWeakPsw". The
        // other two are read only when "data" is present, and a missing boolean reads as false.
        if (getArguments() != null) {
            if (getArguments().containsKey("data")) {
                data = (WeakPswDetectionNotificationBean) getArguments().getSerializable("data");
                isCurrentStatus = getArguments().getBoolean("isCurrentStatus");
                // Without this key numOfWeakPsw keeps its 0, so a successful delete pops only one
                // entry.
                if (getArguments().containsKey("numOfWeakPsw")) {
                    numOfWeakPsw = getArguments().getInt("numOfWeakPsw");
                }
                if (isCurrentStatus) {
                    lblCurrentStatus.setVisibility(View.VISIBLE);
                } else {
                    lblCurrentStatus.setVisibility(View.GONE);
                }
            }
        }

        // All label filling is skipped when no bean was passed, leaving the layout's own texts.
        if (data != null) {
            // The name falls back in order: the bean's device_name, then Utilities.getDeviceName
            // looked up by MAC, then the "unknown" string.
            if (!TextUtils.isEmpty(data.device_name) && data.device_name != "") {
                lblName.setText(data.device_name);
            } else {
                String deviceName = Utilities.getDeviceName(thisActivity, data.mac);
                Utilities.logE("deviceName WPD : " + deviceName);
                if (!TextUtils.isEmpty(deviceName)) {
                    lblName.setText(deviceName);
                } else {
                    lblName.setText(thisActivity.getResources().getString(R.string.unknown));
                }
            }

            // An empty IP clears the text but leaves the label's visibility as the layout set it.
            if (!TextUtils.isEmpty(data.ip_address) && data.ip_address != "") {
                lblIpAddress.setText(thisActivity.getResources().getString(R.string.ip_address) + " : " + data.ip_address);
                lblIpAddress.setVisibility(View.VISIBLE);
            } else {
                lblIpAddress.setText("");
            }

            if (!TextUtils.isEmpty(data.mac) && data.mac != "") {
                lblMac.setText(thisActivity.getResources().getString(R.string.mac_id) + " : " + data.mac);
            } else {
                lblMac.setText("");
            }

            // With a service name the text reads "<port label> : 22 (ssh)" for port 22 and service
            // ssh. Without one, the port number is dropped and it reads "<port label> : (<unknown
            // label>)".
            if (!TextUtils.isEmpty(data.service_name) && data.service_name != "") {
                lblPortNum.setText(thisActivity.getResources().getString(R.string.port) + " : " + data.port + " (" + data.service_name + ")");
            } else {
                lblPortNum.setText(thisActivity.getResources().getString(R.string.port) + " : (" + thisActivity.getResources().getString(R.string.unknown) + ")");
            }

            // Statuses -1 and 0 produce no text and skip getSecurityWarningStatus, so the buttons
            // keep their layout visibility. Any other value also changes which buttons show.
            if(data.status != -1 && data.status != 0) {
                String currentStatus = getSecurityWarningStatus(data.status);
                lblCurrentStatus.setText(thisActivity.getResources().getString(R.string.current_status_is) + " " + currentStatus);
            } else {
                lblCurrentStatus.setText("");
            }

            lblPortPsw.setVisibility(View.GONE);

            // The device type is looked up by MAC. A non-empty type sets the matching image, but
            // "unknown" or "Others" in any case hides the icon with INVISIBLE, which keeps its
            // space in the layout.
            try {
                String deviceType = Utilities.getDeviceType(thisActivity, dbConnect, data.mac);
                if (deviceType.length() > 0) {
                    ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    if (!deviceType.equalsIgnoreCase("unknown") && !deviceType.equalsIgnoreCase("Others")) {
                        ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                    } else
                        ivDeviceType.setVisibility(View.INVISIBLE);
                } else {
                    // No type is stored yet, so four steps run in order on one background thread:
                    // show the loader, fetch device details for the MAC, repeat the lookup on the
                    // UI thread, hide the loader.
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                        }
                    });
                    // The single-thread executor runs its submissions one at a time in order, so
                    // this fetch finishes before the next step queries dbConnect again.
                    es.submit(new GetDeviceDetailsTask(thisActivity, dbConnect, data.mac));
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same rules as the first lookup, except that an empty type
                                    // now hides the icon too.
                                    String deviceType = Utilities.getDeviceType(thisActivity, dbConnect, data.mac);
                                    if (deviceType.length() > 0) {
                                        if (!deviceType.equalsIgnoreCase("unknown") && !deviceType.equalsIgnoreCase("Others")) {
                                            ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(deviceType));
                                        } else
                                            ivDeviceType.setVisibility(View.INVISIBLE);
                                    } else {
                                        ivDeviceType.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    });
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    // shutdown accepts no new tasks but lets the four queued ones finish; the
                    // worker thread then exits.
                    es.shutdown();
                }
            } catch (Exception e) {
                // Any failure in the lookup falls back to the image DeviceUtils gives for an empty
                // type.
                Utilities.logE("ivDeviceType   : " + e.getLocalizedMessage());
                ivDeviceType.setImageResource(DeviceUtils.getDeviceImage(""));
            }
        }
    }

    /**
     * Returns the label for a status code. As a side effect it first shows all four action buttons
     * with the outlined change-myself style, then hides the one for the state already reached.
     * Codes 2, 3, 4 and 6 hide remind, change-myself, delete and rescan, the same codes
     * WeakPasswordDetectionTask sends as approval_response. An unlisted code returns an empty
     * string with only this reset applied.
     */
    public String getSecurityWarningStatus(int status) {
        String strSecurityWarningStatus = "";
        lblRemindMeLater.setVisibility(View.VISIBLE);
        lblChangeMySelf.setVisibility(View.VISIBLE);
        lblDelete.setVisibility(View.VISIBLE);
        lblChangePswRescan.setVisibility(View.VISIBLE);

        // Default outlined look. Cases 1, 5 and 6 replace it with the filled orange background and
        // white text.
        lblChangeMySelf.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_edittext_orange));
        lblChangeMySelf.setTextColor(thisActivity.getResources().getColor(R.color.button_text_color));

        switch (status) {
            case 0:
                break;
            case 1:
                strSecurityWarningStatus = thisActivity.getResources().getString(R.string.quarantine);
                // lblWeakPswChange is hidden here and in case 5. The reset above never makes it
                // visible, so in every other case it keeps whatever visibility it already had.
                lblWeakPswChange.setVisibility(View.GONE);
                lblChangeMySelf.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
                lblChangeMySelf.setTextColor(thisActivity.getResources().getColor(R.color.white));
                break;
            case 2:
                strSecurityWarningStatus = thisActivity.getResources().getString(R.string.monitor);
                lblRemindMeLater.setVisibility(View.GONE);
                break;
            case 3:
                strSecurityWarningStatus = thisActivity.getResources().getString(R.string.user);
                lblChangeMySelf.setVisibility(View.GONE);
                break;
            case 4:
                strSecurityWarningStatus = thisActivity.getResources().getString(R.string.delete);
                lblDelete.setVisibility(View.GONE);
                break;
            case 5:
                strSecurityWarningStatus = thisActivity.getResources().getString(R.string.fixed);
                lblWeakPswChange.setVisibility(View.GONE);
                lblChangeMySelf.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
                lblChangeMySelf.setTextColor(thisActivity.getResources().getColor(R.color.white));
                break;
            case 6:
                strSecurityWarningStatus = thisActivity.getResources().getString(R.string.scanning);
                lblChangePswRescan.setVisibility(View.GONE);
                lblChangeMySelf.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_orange_fill_rounded_corner));
                lblChangeMySelf.setTextColor(thisActivity.getResources().getColor(R.color.white));
                break;
        }

        return strSecurityWarningStatus;
    }

    /**
     * Hides HomeActivity's bottom bar each time this screen resumes.
     */
    @Override
    public void onResume() {
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Records "oldInstance" = true in the arguments bundle, which stays with the fragment after
     * its view is gone.
     */
    @Override
    public void onPause() {
        if (getArguments() != null) {
            getArguments().putBoolean("oldInstance", true);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dispatches every button click by view id. The server actions first hide the keyboard and
     * stop with an alert when there is no connection. Otherwise they open a confirmation whose yes
     * action is the runnable built from data and whose no action is the empty cancelProc, so
     * nothing is sent until the user confirms.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ExecutorService es = Executors.newSingleThreadExecutor();
            DialogHandler dh = new DialogHandler();
            switch (v.getId()) {
                // The back arrow and the hardware back key both end here and pop one back-stack
                // entry.
                case R.id.frmBackArrow:
                    thisActivity.getFragmentManager().popBackStack();
                    break;
                case R.id.lblWeakPswChange:
                    rlActionButton.setVisibility(View.GONE);
                    rlPswChange.setVisibility(View.VISIBLE);
                    break;
                // Cancel closes the password panel and clears both fields. Clearing fires the
                // watchers, and the colors and grey disabled button set afterwards give the same
                // end state whatever the watchers did.
                case R.id.lblCancel:
                    rlPswChange.setVisibility(View.GONE);
                    rlActionButton.setVisibility(View.VISIBLE);

                    txtPassword.setText("");
                    txtConfirmPassword.setText("");
                    txtPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));
                    txtConfirmPassword.setTextColor(thisActivity.getResources().getColor(R.color.red));

                    lblConfirmPassword.setEnabled(false);
                    lblConfirmPassword.setBackground(thisActivity.getResources().getDrawable(R.drawable.border_gryphon_grey_fill_rounder_corner));
                    if (rlActionButton != null) {
                        rlActionButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // Change-myself closes the password panel before confirming; it does not bring
                // rlActionButton back.
                case R.id.lblChangeMySelf:

                    rlPswChange.setVisibility(View.GONE);

                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpd_change_myself), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), changeMySelfProc(data), cancelProc());
                    break;
                case R.id.lblChangePswRescan:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }

                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpd_change_psw_rescan_alert_message), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), changePswRescanProc(data), cancelProc());
                    break;
                // Only a confirmation is shown here. All input checks run later inside
                // changePassword's runnable, after the user says yes.
                case R.id.lblConfirmPassword:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpd_change_psw), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), changePassword(data), cancelProc());
                    break;
                case R.id.lblDelete:
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpd_delete), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), deleteProc(data), cancelProc());
                    break;
                // The action buttons are restored and the password panel closed before the
                // connection check, so this happens even when offline.
                case R.id.lblRemindMeLater:
                    rlActionButton.setVisibility(View.VISIBLE);
                    rlPswChange.setVisibility(View.GONE);
                    Utilities.hideSoftKeyboard(thisActivity);
                    if (!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.internet_not_connected));
                        return;
                    }
                    dh.Confirm(thisActivity, "", thisActivity.getResources().getString(R.string.wpd_remind_me_later), thisActivity.getResources().getString(R.string.yes), thisActivity.getResources().getString(R.string.no), remindMeLaterProc(data), cancelProc());
                    break;
            }
        }
    }

    /**
     * Builds the yes action for a password change, checking in order and stopping at the first
     * failure with its own alert. The checks are: empty new password; length outside 6 to 32 (5
     * and 33 characters fail, 6 and 32 pass); empty confirm text; either text failing
     * Utilities.isPasswordVaild; and a mismatch. The fields are read when the runnable runs, not
     * when it is built.
     */
    public Runnable changePassword(final WeakPswDetectionNotificationBean data) {

        return new Runnable() {
            @Override
            public void run() {
                String strPassword = txtPassword.getText().toString();
                String strConfirmPassword = txtConfirmPassword.getText().toString();

                // Both conditions hold only for an empty string, so this is the empty-field check.
                if (TextUtils.isEmpty(strPassword) && strPassword.equals("")) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_new_password));
                } else if (strPassword.length() > 32 || strPassword.length() < 6) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.password_should_be_6_to_32_characters));
                } else if (TextUtils.isEmpty(strConfirmPassword) && strConfirmPassword.equals("")) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_confirm_password));
                } else if (!Utilities.isPasswordVaild(strPassword)) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_new_psw));
                } else if (!Utilities.isPasswordVaild(strConfirmPassword)) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_confirm_psw));
                } else if (!strConfirmPassword.equals(strPassword)) {
                    Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.please_enter_valid_password_and_confirm_password));
                } else {
                    // This writes into the bean passed in, which OnClick passes as the fragment's
                    // data field; ConfirmFirmwarePswChangeTask then reads the new password from
                    // it.
                    data.device_password = strConfirmPassword;

                    // The single-thread executor keeps the order loader on, request, loader off.
                    // The request calls httpHelper.execute, which returns the response string, so
                    // the loader ends only after the request has returned or failed.
                    ExecutorService es = Executors.newSingleThreadExecutor();
                    es.submit(new Runnable() {
                        @Override
                        public void run() {

                            MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                        }
                    });
                    es.submit(new ConfirmFirmwarePswChangeTask(data, ConfirmFirmwarePswChangeTask.PSW_UPDATE));
                    es.submit(new Runnable() {
                        @Override
                        public void run() {
                            MessageProgress.endLoading(thisActivity);
                        }
                    });
                    es.shutdown();
                }
            }
        };
    }

    /**
     * Yes action for "change it myself": it sends approval_response 3 through the same loader,
     * request, loader sequence.
     */
    public Runnable changeMySelfProc(final WeakPswDetectionNotificationBean data) {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                es.submit(new WeakPasswordDetectionTask(data, 3));
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                es.shutdown();
            }
        };
    }

    /**
     * Yes action for "remind me later": it sends approval_response 2.
     */
    public Runnable remindMeLaterProc(final WeakPswDetectionNotificationBean data) {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                es.submit(new WeakPasswordDetectionTask(data, 2));
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                es.shutdown();
            }
        };
    }

    /**
     * Yes action for delete: it sends approval_response 4. On success this also removes the entry
     * from the offline cache and runs the "weak_password" security-state update.
     */
    public Runnable deleteProc(final WeakPswDetectionNotificationBean data) {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                es.submit(new WeakPasswordDetectionTask(data, 4));
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                es.shutdown();
            }
        };
    }

    /**
     * No action shared by every confirmation. It does nothing, so declining leaves the screen as
     * it is.
     */
    public Runnable cancelProc() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Yes action for "change password and rescan": it sends approval_response 6.
     */
    public Runnable changePswRescanProc(final WeakPswDetectionNotificationBean data) {
        return new Runnable() {
            @Override
            public void run() {
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.startLoading(thisActivity, thisActivity.getResources().getString(R.string.loading_loader));
                    }
                });
                es.submit(new WeakPasswordDetectionTask(data, 6));
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageProgress.endLoading(thisActivity);
                    }
                });
                es.shutdown();
            }
        };
    }

    /**
     * Sends one approval_response for the finding as a PUT form to API_SERVER_URL +
     * "device-penetration-test-details-response/" + the device id, with the stored token and
     * device id as headers. A JSON reply with status "ok" is success, any other status shows the
     * server message, and a missing "status" key shows a failure toast. Any exception, including
     * an unparseable reply, shows the timed-out alert. It runs on an executor thread, so each UI
     * step goes through runOnUiThread.
     */
    class WeakPasswordDetectionTask implements Runnable {

        // approval_response: 2 = remind me later, 3 = change myself, 4 = remove from list, 6 = change password & rescan

        String strResponse = "";
        /**
         * Filled from the parsed reply; status is compared with "ok" and message is shown on
         * failure.
         */
        String status = "";
        String message = "";

        String api_command = "";

        int approval_response = -1;

        WeakPswDetectionNotificationBean weakPswDetectionNotificationBean = null;

        public WeakPasswordDetectionTask(WeakPswDetectionNotificationBean weakPswDetectionNotificationBean, int approval_response) {
            this.approval_response = approval_response;
            this.weakPswDetectionNotificationBean = weakPswDetectionNotificationBean;
        }

        @Override
        public void run() {
            try {

                String strServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "device-penetration-test-details-response";

                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();

                String strRequestId = weakPswDetectionNotificationBean.request_id;
                if (strRequestId.length() == 0) {
                    strRequestId = weakPswDetectionNotificationBean.request_id;
                }
                params.add(new FormDataModel("request_id", strRequestId));
                // Only ConfirmFirmwarePswChangeTask fills these; the other actions send an empty
                // username and password.
                params.add(new FormDataModel("username", ""));
                params.add(new FormDataModel("password", ""));
                params.add(new FormDataModel("approval_response", "" + approval_response));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                // All three timeouts get the same value, 15, in whatever unit OkHttpHelper
                // applies.
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(strServerUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(params);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("put");
                strResponse = httpHelper.execute();

                JSONObject jsonResult = new JSONObject(strResponse);
                if (jsonResult.has("status")) {
                    status = jsonResult.getString("status");

                    if (jsonResult.has("message")) {
                        message = jsonResult.getString("message");
                    }

                    if (status.equals("ok")) {
                        final String strMsg;

                        // Picks the success text by action; an unlisted code leaves the dialog
                        // header empty.
                        switch (approval_response) {

                            case 2:
                                strMsg = thisActivity.getResources().getString(R.string.wpd_psw_remindme_ltr_successfully);
                                break;
                            case 3:
                                strMsg = thisActivity.getResources().getString(R.string.wpd_psw_change_yourself_successfully);
                                break;
                            case 6:
                                strMsg = thisActivity.getResources().getString(R.string.scan_is_initiated);
                                break;
                            case 4:
                                strMsg = thisActivity.getResources().getString(R.string.delete_weak_password);
                                break;
                            default:
                                strMsg = "";
                                break;
                        }

                        // The dialog and the follow-up tasks below are all started from the UI
                        // thread.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);
                                lblHeader.setText(strMsg);
                                TextView lblOK = (TextView) dialog.findViewById(R.id.lblOK);

                                lblOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Deleting when numOfWeakPsw is 1 pops two back-stack
                                        // entries; every other success pops one. The count is read
                                        // when OK is tapped, not when the task started.
                                        if (numOfWeakPsw == 1 && approval_response == 4) {
                                            thisActivity.getFragmentManager().popBackStack();
                                            thisActivity.getFragmentManager().popBackStack();
                                        } else {
                                            thisActivity.getFragmentManager().popBackStack();
                                        }
                                    }
                                });
                                dialog.show();
                                // Each follow-up runs on its own executor, so the cache rewrite,
                                // the notification-list update and the security-state update have
                                // no set order against each other or the dialog.
                                ExecutorService es = Executors.newSingleThreadExecutor();
                                es.submit(new UpdatePortScanStatusTask(approval_response));
                                es.shutdown();

                                ExecutorService es1 = Executors.newSingleThreadExecutor();
                                es1.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, weakPswDetectionNotificationBean.request_id));
                                es1.shutdown();

                                // Only a delete also runs UpdateNetworkSecurityWarningStateTask,
                                // with the "weak_password" key.
                                if (approval_response == 4) {
                                    ExecutorService securityState = Executors.newSingleThreadExecutor();
                                    securityState.submit(new UpdateNetworkSecurityWarningStateTask(thisActivity, dbConnect, "weak_password"));
                                    securityState.shutdown();
                                }
                            }
                        });

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's message passes through checkForTokenInvalidMsg
                                // before it is shown.
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.wpd_task_update_failed));
                        }
                    });
                }

            } catch (Exception e) {
                // Every exception in run, whether a network error, a reply that is not JSON or a
                // missing bean field, ends in the same timed-out alert.
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Sends the new password for the finding to the same endpoint as WeakPasswordDetectionTask,
     * with approval_response PSW_UPDATE, the literal username "username" and the bean's
     * device_password. The reply follows the same status rules. On success a dialog pops one
     * back-stack entry, and the local cache entry is marked with code 5.
     */
    class ConfirmFirmwarePswChangeTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";

        String api_command = "";

        /**
         * Value 1, sent as approval_response for a password update; it differs from the 2, 3, 4
         * and 6 used by WeakPasswordDetectionTask.
         */
        public static final int PSW_UPDATE = 1;

        int approval_response = PSW_UPDATE;
        WeakPswDetectionNotificationBean weakPswDetectionNotificationBean = null;

        public ConfirmFirmwarePswChangeTask(WeakPswDetectionNotificationBean weakPswDetectionNotificationBean, int approval_response) {
            this.weakPswDetectionNotificationBean = weakPswDetectionNotificationBean;
            this.approval_response = approval_response;
        }

        @Override
        public void run() {
            try {
                String strServerUrl = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                api_command = "device-penetration-test-details-response";

                ArrayList<FormDataModel> params = new ArrayList<FormDataModel>();

                String strRequestId = weakPswDetectionNotificationBean.request_id;
                if (strRequestId.length() == 0) {
                    strRequestId = weakPswDetectionNotificationBean.request_id;
                }
                params.add(new FormDataModel("request_id", strRequestId));
                params.add(new FormDataModel("username", "username"));
                // The new password stored by changePassword travels in the form body.
                params.add(new FormDataModel("password", weakPswDetectionNotificationBean.device_password));
                params.add(new FormDataModel("approval_response", "" + approval_response));

                ArrayList<FormDataModel> headers = new ArrayList<FormDataModel>();
                headers.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
                headers.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));
                OkHttpHelper httpHelper = new OkHttpHelper(thisActivity);
                httpHelper.setConnectionTimeout(15);
                httpHelper.setWriteTimeout(15);
                httpHelper.setReadTimeout(15);
                httpHelper.setApiUrl(strServerUrl + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
                httpHelper.setHeaders(headers);
                httpHelper.setParameters(params);
                httpHelper.setMediaType(MultipartBody.FORM);
                httpHelper.setMethod("put");
                strResponse = httpHelper.execute();


                JSONObject jsonResult = new JSONObject(strResponse);
                if (jsonResult.has("status")) {
                    status = jsonResult.getString("status");

                    if (jsonResult.has("message")) {
                        message = jsonResult.getString("message");
                    }

                    if (status.equals("ok")) {

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Dialog dialog = Utilities.getDialog(thisActivity);
                                TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);
                                lblHeader.setText(thisActivity.getResources().getString(R.string.wpd_psw_updated_successfully));
                                TextView lblOK = (TextView) dialog.findViewById(R.id.lblOK);

                                lblOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        thisActivity.getFragmentManager().popBackStack();
                                    }
                                });
                                dialog.show();
                            }
                        });

                        // The cache is marked with 5, not the 1 sent to the server; 5 is the code
                        // getSecurityWarningStatus labels with R.string.fixed.
                        ExecutorService es = Executors.newSingleThreadExecutor();
                        es.submit(new UpdatePortScanStatusTask(5));
                        es.shutdown();

                        ExecutorService es1 = Executors.newSingleThreadExecutor();
                        es1.submit(new UpdateNotificationListDataTask(thisActivity, dbConnect, weakPswDetectionNotificationBean.request_id));
                        es1.shutdown();

                    } else {
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showAlert(thisActivity, Utilities.checkForTokenInvalidMsg(message));
                            }
                        });
                    }

                } else {
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(thisActivity, thisActivity.getResources().getString(R.string.psw_chnage_fw_update_failed));
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.requestTimedOut));
                    }
                });
            }
        }
    }

    /**
     * Rewrites the cached weak-password list JSON in tbl_OfflineCache after a successful action.
     * The row key is API_SERVER_URL + weak_password_detection_list + "/" + device id. Each entry
     * in data.devices whose request_id equals the fragment's data.request_id, ignoring case, is
     * removed for code 4 or otherwise gets "response" set to the code. The whole JSON is then
     * written back with a new insert_time. No row means nothing changes, and errors are only
     * logged.
     */
    class UpdatePortScanStatusTask implements Runnable {

        String strResponse = "";
        /**
         * Status code to store; 4 means remove the entry instead.
         */
        int inputStatus = 0;

        public UpdatePortScanStatusTask(int inputStatus) {
            this.inputStatus = inputStatus;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                Utilities.logI("Weak Password Detection update the current status in the DB offline");
                String unique_id = thisActivity.getResources().getString(R.string.API_SERVER_URL) +
                        thisActivity.getResources().getString(R.string.weak_password_detection_list) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

                // The query runs inside a transaction that ends before the cursor is read.
                dbConnect.getWritableDatabase().beginTransaction();
                Cursor cursorCache = null;
                try {
                    cursorCache = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{unique_id});
                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                } finally {
                    dbConnect.getWritableDatabase().endTransaction();
                }
                // Only the first returned row is used.
                if (cursorCache.getCount() > 0) {
                    cursorCache.moveToNext();
                    strResponse = cursorCache.getString(cursorCache.getColumnIndex("data"));

                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        if (jsonObject.has("status")) {
                            String strStatus = jsonObject.getString("status");
                            if (strStatus.equals("ok")) {
                                if (jsonObject.has("data")) {
                                    // Expects {"status":"ok","data":{"devices":[...]}}; any other
                                    // shape throws and is caught below.
                                    JSONArray jsArrDevice = (jsonObject.getJSONObject("data")).getJSONArray("devices");
                                    for (int i = 0; i < jsArrDevice.length(); i++) {
                                        JSONObject jsonDevice = jsArrDevice.getJSONObject(i);
                                        // Matches against the fragment's data field rather than a
                                        // constructor argument, so the entry changed is the one
                                        // this fragment shows.
                                        if (jsonDevice.getString("request_id").equalsIgnoreCase(data.request_id)) {
                                            if (inputStatus == 4) {
                                                Utilities.logE("Weak Password Notification removed/deleted " + data.request_id);
                                                jsArrDevice.remove(i);
                                            } else {
                                                jsonDevice.put("response", inputStatus);
                                                Utilities.logE("Weak Password Notification updated current status " + data.request_id);
                                            }

                                            // The row is rebuilt and written back inside the loop,
                                            // once for each matching entry. CONFLICT_REPLACE
                                            // deletes any existing row that conflicts with the new
                                            // one before inserting it.
                                            ContentValues cv = new ContentValues();
                                            cv.put("unique_id", unique_id);
                                            // Concatenating with "" stores the edited JSON through
                                            // its toString form.
                                            cv.put("data", "" + (jsonObject));
                                            cv.put("insert_time", String.valueOf(System.currentTimeMillis()));
                                            try {
                                                dbConnect.getWritableDatabase().beginTransaction();
                                                try {
                                                    dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                                    dbConnect.getWritableDatabase().setTransactionSuccessful();
                                                } finally {
                                                    dbConnect.getWritableDatabase().endTransaction();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursorCache.close();
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logE("Port Scan Detection update current status in database cursor count not greater then zero");
            }
        }
    }

    /**
     * Password mask that wraps the field's text so each character renders as '●'. Its length
     * equals the real text's length, so cursor and selection positions line up with what was
     * typed.
     */
    public  class MyPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * View over the real text. charAt returns the dot for every index and length comes from
         * the source, while subSequence returns the source's own characters for that range.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }
            public char charAt(int index) {
                return '●'; // Every character is shown as a dot
            }
            public int length() {
                return mSource.length(); // Return default
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

}
