package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.ui.alertloadings.MessageProgress;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.DialogHandler;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows one device's details and routes taps to naming, type and user pickers, pause and resume,
 * homebound access, port forwarding, static IP and delete actions.
 */
public class DeviceDetailsFragment extends Fragment {
    Resources res;
    DeviceBean data;
    /**
     * Forwarded as held to the intrusion, homebound, port-forwarding and static-IP screens.
     */
    String strDeviceResponse = "";
    Activity thisActivity;
    /**
     * While true, the top back arrow asks whether to save before leaving.
     */
    boolean valueChanged = false;
    /**
     * Compared with the unmanaged-devices title to decide whether an Unknown-type Guest device
     * must be given a type first.
     */
    String str_header = "";

    @BindView(R.id.lbl_header) TextView lbl_header;
    @BindView(R.id.frmLoading) FrameLayout frmLoading;
    @BindView(R.id.frmBackArrowDetails) FrameLayout frmBackArrowDetails;

    /**
     * Field and view id names cross over: lblDeviceName is R.id.lblDeviceNameDetails, while
     * lblDeviceNameNew is R.id.lblDeviceName.
     */
    @BindView(R.id.lblDeviceNameDetails) EditTextCustom lblDeviceName;
    @BindView(R.id.lblDeviceName) EditTextCustom lblDeviceNameNew;
    @BindView(R.id.lblUserName) TextView lblUserName;

    @BindView(R.id.frmMACHelp) FrameLayout frmMACHelp;


    /**
     * Handles clicks on the views of the device details screen.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A label and its row share a case, so a tap on either one behaves the same.
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    try {
                        // While checkInfoIsShowing() reports true, the tap does nothing more. A
                        // cast failure is swallowed so back still works when the host is not a
                        // HomeActivity.
                        if (((HomeActivity)thisActivity).checkInfoIsShowing()) return;
                    } catch (Exception ignore) {
                    }
                    Utilities.hideSoftKeyboard(thisActivity);
                    // While the loading overlay is visible, the screen is left at once without
                    // asking about unsaved changes.
                    if (frmLoading.getVisibility()== View.VISIBLE){
                        thisActivity.getFragmentManager().popBackStack();
                        return;
                    }

                    // With unsaved changes the screen is not popped here; what happens next is
                    // left to the yes and no procedures handed to the dialog.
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
                case R.id.frmBackArrowDetails:
                    try {
                        if (((HomeActivity)thisActivity).checkInfoIsShowing()) return;
                    } catch (Exception ignore) {
                    }
                    if (frmLoading.getVisibility()== View.VISIBLE){
                        thisActivity.getFragmentManager().popBackStack();
                        return;
                    }
                    // Only a result of 1 prompts to save and only 0 leaves the screen; any other
                    // result keeps the user here with no dialog.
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


                case R.id.lblDeviceType:
                case R.id.rllDeviceType:
                    Utilities.hideSoftKeyboard(thisActivity);
                    lblDeviceName.setEnabled(false);
                    imgEdit.setVisibility(View.VISIBLE);

                    Bundle bundledevivetype = new Bundle();
                    // The typed name is copied into data before it is serialized, so the edit
                    // screen receives the current text rather than the last saved name.
                    data.device_name = lblDeviceName.getText().toString().trim();
                    bundledevivetype.putSerializable("data", data);
                    bundledevivetype.putString("type", "Select type");
                    DeviceEditFragment deviceSettingDevivetype = new DeviceEditFragment();
                    deviceSettingDevivetype.setArguments(bundledevivetype);
                    FragmentTransaction ftdevivetype = thisActivity.getFragmentManager().beginTransaction();
                    // Animations are given as enter, exit, pop-enter and pop-exit; with
                    // addToBackStack, back returns to this screen using the pop pair.
                    ftdevivetype.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out,
                            R.animator.fade_in, R.animator.scalexy_exit);
                    ftdevivetype.replace(R.id.frmRoot, deviceSettingDevivetype, "DeviceSettingsFragment");
                    ftdevivetype.addToBackStack("DeviceSettingsFragment");
                    ftdevivetype.commit();
                    // The name field is cleared after the transaction has been committed.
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
                    // A user label of "None" never opens the user picker; every path in this block
                    // ends in break, showing an alert at most. Devices in the "Iot" category get
                    // no message.
                    if (lblUserName.getText().equals("None")) {
                        if (data.category.equals("Iot")) break;
                        if (!DeviceUtils.isIotDevice(data.device_type)) {
                            Utilities.showAlert(
                                    thisActivity,
                                    thisActivity.getResources().getString(R.string.please_select_device_type));
                            break;
                        }
                        // An IoT device type on the new-device screen still gets the select-type
                        // alert; other IoT devices get none.
                        if (lbl_header.getText().equals("NEW DEVICE")) {
                            Utilities.showAlert(
                                    thisActivity,
                                    thisActivity.getResources().getString(R.string.please_select_device_type));
                        }
                        break;
                    }

                    // A Guest device whose type is still Unknown must be given a type before a
                    // user can be assigned.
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
                    // While the label reads "Intrusion Monitoring" the row does nothing.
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


                case R.id.rtyHomeboundOnOff:
                    Bundle bundleHomebound = new Bundle();
                    // Unlike the type, user and port-forwarding paths, the edited name is not
                    // copied into data before it is passed on.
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
                case R.id.ivHomeboundOnOff:
                    boolean isSelected = false;
                    // A tag of "selected" means access is currently on, so the tap turns it off;
                    // any other tag turns it on. The view is switched at once, before the write
                    // has run.
                    if (v.getTag().toString().equals("selected")) {
                        isSelected = false;
                        switchHomeboundAccess(false);
                    } else {
                        isSelected = true;
                        switchHomeboundAccess(true);
                    }
                    // The write task receives "1" to turn access on and "0" to turn it off.
                    String toState = isSelected ? "1" : "0";
                    // A single-thread executor runs its tasks one at a time in submission order,
                    // so the loading indicator is started before WriteHomeboundAccessTask runs.
                    // shutdown() below lets both queued tasks finish but accepts no new ones.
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

                case R.id.lblUnblockDevice:
                    Utilities.hideSoftKeyboard(thisActivity);
                    lnrUserDevices.setVisibility(View.VISIBLE);
                    lblUnblockDevice.setVisibility(View.GONE);
                    lblForgotDevice.setVisibility(View.GONE);
                    lblDeviceButtonsInfo.setVisibility(View.GONE);
                    lblSaveNew.setVisibility(View.VISIBLE);
                    imgEditNew.setVisibility(View.VISIBLE);
                    // Users or devices are listed only once the device type is known: non-IoT
                    // types list users, IoT types list devices. An "unknown" or empty type shows
                    // the section with no list.
                    if (!data.device_type.equals("unknown") && !data.device_type.equals("")) {
                        boolean p = DeviceUtils.isIotDevice(data.device_type);
                        if (!p) showUsers();
                        else showDevices();
                    }
                    break;

                case R.id.lblPortForwading:
                case R.id.rllPortForwarding:

                    // Outside the unmanaged-devices list, a device still typed Unknown with user
                    // Guest must be given a type first.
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
                    String manufacturer = lblVendor.getText().toString();
                    // An "Unknown" vendor is passed on as an empty string.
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
                    // Same gate as port forwarding: outside the unmanaged-devices list, an Unknown
                    // type with user Guest blocks this screen.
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

                case R.id.imgPauseResume:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // The state is kept as a keyed tag under R.id.imgPauseResume. "un-paused"
                    // means the device is running, so the tap pauses it; any other value resumes
                    // it.
                    String status = imgPauseResume.getTag(R.id.imgPauseResume).toString();
                    if (status.equals("un-paused")) {
                        // A whole-network pause or a pause on the device's user blocks pausing
                        // this device on its own; only an alert is shown.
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

                case R.id.imgEditDetails:
                    // lblDeviceName is the details name field and imgEdit the details edit icon.
                    // The icon stays hidden while the field is editable and is shown again when a
                    // picker opens.
                    lblDeviceName.setEnabled(true);
                    lblDeviceName.requestFocus();
                    // Places the cursor after the last character.
                    lblDeviceName.setSelection(lblDeviceName.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEdit.setVisibility(View.INVISIBLE);
                    break;

                // This case serves the new-device layout, using lblDeviceNameNew and imgEditNew.
                case R.id.imgEdit:
                    lblDeviceNameNew.setEnabled(true);
                    lblDeviceNameNew.requestFocus();
                    lblDeviceNameNew.setSelection(lblDeviceNameNew.length());
                    Utilities.openSoftKeyboard(thisActivity);
                    imgEditNew.setVisibility(View.GONE);
                    break;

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

                case R.id.lblSave:
                    Utilities.hideSoftKeyboard(thisActivity);
                    // Saving requires connectivity; without it only an alert is shown.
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

    @BindView(R.id.lblDeviceType) TextView lblDeviceType;
    @BindView(R.id.lblIntrusionDetection) TextView lblIntrusionDetection;
    @BindView(R.id.lnrUserDevices) LinearLayout lnrUserDevices;

    @BindView(R.id.lblDeviceButtonsInfo) TextView lblDeviceButtonsInfo;

    @BindView(R.id.lblUnblockDevice) TextView lblUnblockDevice;
    @BindView(R.id.lblForgotDevice) TextView lblForgotDevice;
    @BindView(R.id.lblDeviceDelete) TextView lblDeviceDelete;

    @BindView(R.id.lblSave) TextView lblSaveNew;
    @BindView(R.id.imgEdit) ImageView imgEditNew;

    @BindView(R.id.imgEditDevice) ImageView imgEditDevice;
    /**
     * The names cross again: imgEdit is R.id.imgEditDetails, imgEditNew is R.id.imgEdit, and
     * lblSaveNew is R.id.lblSave.
     */
    @BindView(R.id.imgEditDetails) ImageView imgEdit;
    @BindView(R.id.imgPauseResume) ImageView imgPauseResume;

    @BindView(R.id.lblPortForwading) TextView lblPortForwading;
    @BindView(R.id.lblStaticIpAddress) TextView lblStaticIpAddress;

    @BindView(R.id.rllAssignedUser) RelativeLayout rllAssignedUser;
    @BindView(R.id.rllDeviceType) RelativeLayout rllDeviceType;
    @BindView(R.id.rllIntrusionDetection) RelativeLayout rllIntrusionDetection;
    @BindView(R.id.rllPortForwarding) RelativeLayout rllPortForwarding;
    @BindView(R.id.rllStaticIP) RelativeLayout rllStaticIP;


    @BindView(R.id.rtyHomeboundOnOff) RelativeLayout rtyHomeboundOnOff;
    @BindView(R.id.ivHomeboundOnOff) ImageView ivHomeboundOnOff;

    @BindView(R.id.lblRemoveHomebound) TextView lblRemoveHomebound;
    @BindView(R.id.lblVendor) TextView lblVendor;


}
