package com.vallafen.gryphon.fragments.users_detail;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsDevicesAdapter;
import com.vallafen.gryphon.adapters.usersscreen.DeviceSettingsUsersAdapter;
import com.vallafen.gryphon.datamodels.users.DeviceBean;
import com.vallafen.gryphon.ui.texts.EditTextCustom;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.Utilities;
import com.vallafen.gryphon.utils.devicelists.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one device. It fills both the managed-device layout (scrMain) and the new or
 * unmanaged device layout (layout_new_deviceNew) from a device-details response. The fields of
 * data are updated in place from that response.
 */
public class DeviceDetailsFragment extends Fragment {

    @BindView(R.id.ivPortForwarding)
    ImageView ivPortForwarding;
    @BindView(R.id.lblDeviceType)
    TextView lblDeviceType;

    @BindView(R.id.lblIpAddress)
    TextView lblIpAddress;

    @BindView(R.id.ivAssignedUser)
    ImageView ivAssignedUser;
    @BindView(R.id.lblMacAddress)
    TextView lblMacAddress;

    @BindView(R.id.lblPortForwading)
    TextView lblPortForwading;
    @BindView(R.id.ivStaticIP)
    ImageView ivStaticIP;



    Activity thisActivity;

    DeviceBean data;

    DeviceSettingsUsersAdapter deviceSettingsUsersAdapter ;
    DeviceSettingsDevicesAdapter deviceSettingsDevicesAdapter ;


    /**
     * Set once the "device is not connected" alert has been shown, so later refreshes of the same
     * fragment do not show it again.
     */
    boolean isDeviceDisconnectAlertShown=false;

    /**
     * While true, refreshes do not overwrite a non-empty name field that differs from the server
     * name, so text the user is typing survives a refresh.
     */
    boolean isDeviceNameEdited=false;
    boolean isDeviceNameNewEdited=false;

    boolean isDeviceDetailsEmpty=false;


    /**
     * Empty until the unmanaged layout gets a known device type. Once set, refreshes no longer
     * replace imgDeviceImageNew.
     */
    String strDeviceTypeNew="";

    /**
     * Any non-zero value stops the refresh from choosing the pause/resume icon, so whatever
     * showDelayedPauseIfAny drew is kept.
     */
    int isDeviceLevelDelayedPause=0;


    @BindView(R.id.imgEdit)
    ImageView imgEditNew;
    @BindView(R.id.imgDeviceImage) ImageView imgDeviceImageNew;
    @BindView(R.id.lblDeviceName) EditTextCustom lblDeviceNameNew;
    @BindView(R.id.imgDeviceImageDetails)
    ImageView imgDeviceImage;

    @BindView(R.id.imgEditDevice)ImageView imgEditDevice;
    @BindView(R.id.layout_new_device) View layout_new_deviceNew;

    @BindView(R.id.lblSave)
    TextView lblSaveNew;
    @BindView(R.id.lblManufacturer) TextView lblManufacturerNew;

    @BindView(R.id.lblDeviceId) TextView lblDeviceIdNew;

    @BindView(R.id.lblVendor)
    TextView lblVendor;


    @BindView(R.id.scrMain)RelativeLayout scrMain;


    @BindView(R.id.lblDeviceNameDetails)
    EditTextCustom lblDeviceName;

    @BindView(R.id.lblLastSeen)
    TextView lblLastSeen;

    @BindView(R.id.lnrUserDevices)
    LinearLayout lnrUserDevices;

    @BindView(R.id.rllIntrusionDetection)
    RelativeLayout rllIntrusionDetection;




    @BindView(R.id.rllPortForwarding)
    RelativeLayout rllPortForwarding;

    @BindView(R.id.rllStaticIP)
    RelativeLayout rllStaticIP;
    @BindView(R.id.lblStaticIpAddress)
    TextView lblStaticIpAddress;


    @BindView(R.id.lblStaticIpAddress_type) TextView lblStaticIpAddress_type;


    @BindView(R.id.lblIntrusionDetection) TextView lblIntrusionDetection;

    @BindView(R.id.lblDeviceDelete)
    TextView lblDeviceDelete;
    @BindView(R.id.imgPauseResume)
    ImageView imgPauseResume;
    @BindView(R.id.lblDeviceAdmin)
    TextView lblDeviceAdmin;
    @BindView(R.id.lbl_header)
    TextView lbl_header;
    @BindView(R.id.frmLoading)
    FrameLayout frmLoading;
    @BindView(R.id.lblUserName)
    TextView lblUserName;


    @BindView(R.id.lblUnblockDevice) TextView lblUnblockDevice;
    @BindView(R.id.lblDeviceButtonsInfo) TextView lblDeviceButtonsInfo;
    @BindView(R.id.lblForgotDevice) TextView lblForgotDevice;



    /**
     * Applies one device-details response to the views. View changes are posted with
     * runOnUiThread, so this can be called from a worker thread. isOffline forces the unmanaged
     * layout to show the unblock and forget buttons instead of the user or device picker.
     */
    void processDeviceDetailsJson(String str, boolean isOffline)
    {
        try {
            // Malformed JSON throws here and falls to the outer catch, which switches to the
            // offline screen.
            JSONObject obje = new JSONObject(str);

            String statusValue = "";
            if (obje.has("status")) {
                statusValue = obje.getString("status");
            }
            // A missing or non-"ok" status (case ignored) changes nothing, not even frmLoading, so
            // the loading overlay stays up.
            if (statusValue.equalsIgnoreCase("ok")) {


                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        frmLoading.setVisibility(View.GONE);

                        // Reads data.category as it was before this response is copied in. The
                        // second runnable sets the layout again from the fresh category.
                        if(data.category.equals("Unmanaged"))
                        {
                            scrMain.setVisibility(View.GONE);

                            layout_new_deviceNew.setVisibility(View.VISIBLE);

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

                    // Only this second post checks isAdded(); the first one above always runs.
                    if(isAdded())
                    thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions thrown in here happen later on the UI thread, so the
                            // outer catch never sees them. They are only logged.
                            try {

                                // These keys are required. A missing one throws before any field
                                // of data is assigned, so data keeps its previous values.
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

                                // Optional keys: Ip_Type defaults to "" and intrusion_monitoring
                                // to "No".
                                if (jj.has("Ip_Type"))
                                    ip_type = jj.getString("Ip_Type");


                                String intrusion_monitoring = "No";

                                if (jj.has("intrusion_monitoring"))
                                    intrusion_monitoring = jj.getString("intrusion_monitoring");

                                try {
                                if(manufacturer.endsWith("\n")) {
                                    manufacturer = manufacturer.substring(0,manufacturer.length()-2);
                                }
                                }catch (Exception e)
                                {

                                }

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

                                if(data.device_type.equals("unknown")||data.device_type.equals("")||data.device_type.equals("Others"))
                                {
                                    imgDeviceImage.setBackgroundResource(R.drawable.border_gryphon_grey_white_solid_circle_bg);
                                }
                                else
                                {
                                    imgDeviceImage.setBackgroundResource(android.R.color.transparent);
                                }

                                // The server name replaces the field only when the field is blank,
                                // or when it differs and the user has not edited it.
                                if(lblDeviceName.getText().toString().trim().length()>0)
                                {
                                    if(!lblDeviceName.getText().toString().trim().equals(device_name)) {

                                        if(!isDeviceNameEdited)
                                        lblDeviceName.setText(device_name);

                                    }

                                }
                                else
                                    lblDeviceName.setText(device_name);



                                // An empty last_seen is shown as the unknown_Time string.
                                if(last_seen.equals(""))
                                    last_seen = thisActivity.getResources().getString(R.string.unknown_Time);

                                lblLastSeen.setText(last_seen);

                                Utilities.logI("device_type : "+device_type+"   Username : "+user_name+"   "+lblDeviceType.getText().toString());
                                // lblDeviceType still holds the text from the previous refresh
                                // here, because it is set further down. On the first load it is
                                // the layout default.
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



                                // Category "Iot" overrides the user label chosen above, even when
                                // a user_name is present.
                                if(strdeviceCatogary.equals("Iot"))
                                {
                                    lblUserName.setText(thisActivity.getResources().getString(R.string.none));
                                    ivAssignedUser.setVisibility(View.GONE);
                                }



                                // With no user_id the device cannot be paused or deleted here. For
                                // an Iot device the only indicator left is the admin label.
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
                                    // Runs before the icon is chosen. If it leaves
                                    // isDeviceLevelDelayedPause non-zero, the branches below keep
                                    // the current icon.
                                    showDelayedPauseIfAny();
                                    lblDeviceDelete.setVisibility(View.VISIBLE);
                                    imgPauseResume.setVisibility(View.VISIBLE);
                                    lblDeviceAdmin.setVisibility(View.GONE);
                                    imgPauseResume.setOnClickListener(new OnClick());

                                    // A pause at a higher level wins over the device state. A
                                    // total pause or a user-level pause shows the grey icon, and
                                    // only a device that is free at both levels gets the orange
                                    // one.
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

                                        // The tag is stored under key R.id.imgPauseResume and
                                        // always follows internet_status, even when the icon is
                                        // left unchanged.
                                        imgPauseResume.setTag(R.id.imgPauseResume,"un-paused");

                                    }
                                    else if (internet_status.equals("paused")||internet_status.contains("paused")) {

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
                                            Utilities.blinkView(imgPauseResume);
                                        }
                                        imgPauseResume.setTag(R.id.imgPauseResume, "paused");
                                    }
                                    // "secondary-admin" also contains "admin", so the label shows
                                    // in both cases and only its text differs.
                                    if (internet_status.contains("admin")) {
                                        lblDeviceAdmin.setVisibility(View.VISIBLE);
                                        try {
                                            if (internet_status.equals("secondary-admin")||internet_status.contains("secondary-admin"))
                                                lblDeviceAdmin.setText(thisActivity.getResources().getString(R.string.secondaryAdmin));
                                        } catch (Exception e) {
                                        }
                                    }



                                }

                                // An empty type and "unknown" both show the unknown string.
                                // "Vaccum cleaner" is matched as spelled and shown through the
                                // vacuum_cleaner resource.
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

                                // The intrusion row is only for Iot device types. "No" or an empty
                                // value shows the generic intrusion_monitoring label, and any
                                // other value is shown as sent.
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


                                // Runs after the category override, so an unknown type with no
                                // user_name always ends with "none" and no assign arrow.
                                if ((device_type.equals("unknown") || lblDeviceType.getText().toString().equals("Unknown")) && user_name.length() == 0) {
                                    lblUserName.setText(thisActivity.getResources().getString(R.string.none));
                                    ivAssignedUser.setVisibility(View.GONE);
                                }
                                if (manufacturer.length() == 0)
                                    manufacturer = thisActivity.getResources().getString(R.string.unknown);

                                lblVendor.setText(manufacturer);
                                lblIpAddress.setText(ip_address);

                                lblMacAddress.setText(device_id);



                                // A "reserved" type (case ignored) shows static_ip, and any other
                                // type shows the current ip_address. For example, type "Reserved"
                                // with static_ip "" shows unknown_IP even when ip_address is
                                // filled.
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


                                // A static address cannot be edited from here. INVISIBLE hides the
                                // arrow but keeps its space, so the row keeps its layout.
                                if (ip_type.toLowerCase().equals("static"))
                                {
                                    ip_type = "Static";

                                    rllStaticIP.setEnabled(false);
                                    lblStaticIpAddress.setEnabled(false);
                                    ivStaticIP.setVisibility(View.INVISIBLE);
                                }



                                // Shows the type in brackets. For example, "static" becomes
                                // "[Static]", and an absent Ip_Type gives "[]".
                                lblStaticIpAddress_type.setText("[" + ip_type + "]");


                                try {
                                    // Stored as the array's JSON text. If the key is missing, the
                                    // previous data.port_forwarding_rules is kept.
                                    JSONArray arrRules = jj.getJSONArray("port_forwarding_range_rules");
                                    data.port_forwarding_rules = arrRules + "";
                                } catch (Exception e) {
                                }

                                try {
                                    // A missing or non-boolean value shows "Off" and leaves
                                    // data.port_forwarding unchanged.
                                    boolean isPortForwading = jj.getBoolean("port_forwarding");
                                    data.port_forwarding = isPortForwading + "";
                                    if (isPortForwading)
                                        lblPortForwading.setText(thisActivity.getResources().getString(R.string.see_rules));
                                    else
                                        lblPortForwading.setText(thisActivity.getResources().getString(R.string.off));
                                } catch (Exception e) {
                                    lblPortForwading.setText(thisActivity.getResources().getString(R.string.off));
                                }
                                // Each refresh sets new listener instances, which replace the
                                // earlier ones.
                                imgEditDevice.setOnClickListener(new OnClick());
                                lblStaticIpAddress.setOnClickListener(new OnClick());
                                lblPortForwading.setOnClickListener(new OnClick());
                                lblDeviceType.setOnClickListener(new OnClick());
                                lblUserName.setOnClickListener(new OnClick());

                                try {
                                    if (!isDeviceDisconnectAlertShown) {

                                        String strcategory = jj.getString("category");

                                        // The alert is only for an unmanaged device that has
                                        // neither an IP address nor a user. The flag is set before
                                        // the alert is shown, so it is shown once.
                                        if (strcategory.equals("Unmanaged") && ip_address.equals("") && user_id.equals("")) {
                                            isDeviceDisconnectAlertShown = true;

                                                Utilities.showAlert(thisActivity, thisActivity.getResources().getString(R.string.device_is_not_connected_to_the_network_anymore));
                                        }
                                    }

                                }catch (Exception e)
                                {

                                }

                                // Unmanaged devices use the new-device layout. This decision uses
                                // the fresh category and replaces the one made in the first
                                // runnable.
                                if(jj.getString("category").equals("Unmanaged")) {

                                    scrMain.setVisibility(View.GONE);

                                    layout_new_deviceNew.setVisibility(View.VISIBLE);

                                    // Offline data, an already hidden picker, or empty details all
                                    // replace the user or device picker with the unblock, forget
                                    // and info buttons. Save, edit and intrusion are hidden in
                                    // that case.
                                    if (isOffline || lnrUserDevices.getVisibility() != View.VISIBLE || isDeviceDetailsEmpty) {


                                        lnrUserDevices.setVisibility(View.GONE);

                                        lblUnblockDevice.setVisibility(View.VISIBLE);
                                        lblDeviceButtonsInfo.setVisibility(View.VISIBLE);
                                        lblForgotDevice.setVisibility(View.VISIBLE);

                                        lblSaveNew.setVisibility(View.GONE);
                                        imgEditNew.setVisibility(View.GONE);
                                        rllIntrusionDetection.setVisibility(View.GONE);

                                    }

                                    // When MAC whitelisting is off, an unmanaged device falls back
                                    // to the main layout with manage and delete options.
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

                                    // Managed and Entertainment devices get port forwarding. With
                                    // MAC whitelisting on, the delete action is labelled as
                                    // blocking.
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


                                        // Any other category hides port forwarding, except when
                                        // MAC whitelisting is off, where the row is shown again.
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

                                    // The intrusion row is only visible for Iot types, so only
                                    // those can lose port forwarding for being "Quarantined".
                                    if (rllIntrusionDetection.getVisibility() == View.VISIBLE) {
                                        if (intrusion_monitoring.equals("Quarantined"))
                                            rllPortForwarding.setVisibility(View.GONE);


                                    }

                                    // Homebound status is loaded only for the Unmanaged and
                                    // Managed categories.
                                    if(jj.getString("category").equals("Unmanaged")||jj.getString("category").equals("Managed"))
                                    {
                                        loadHomeboundStatus(jj);

                                    }
                                    if(jj.getString("category").equals("Unmanaged")) {
                                        // The same overwrite rule as the main name field, guarded
                                        // by isDeviceNameNewEdited.
                                        if(lblDeviceNameNew.getText().toString().trim().length()>0) {
                                            if(!lblDeviceNameNew.getText().toString().trim().equals(device_name)) {
                                                if(!isDeviceNameNewEdited)
                                                lblDeviceNameNew.setText(device_name);
                                        }
                                        }
                                        else
                                            lblDeviceNameNew.setText(device_name);

                                        // The server image is only applied until strDeviceTypeNew
                                        // is set, so a type set in this layout is not replaced by
                                        // a refresh.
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

                                        // An unknown, empty or "Others" type (case ignored) needs
                                        // the user to pick a type first, so the device list is
                                        // shown. A known type is remembered and goes straight to
                                        // the user list. Each adapter is built only once.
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
                                        // Outside the unmanaged case the new-layout name is always
                                        // overwritten, since that layout is hidden.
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
            e.printStackTrace();
            Utilities.logErrors("DeviceDetailsFragment processDeviceDetailsJson : " + e.getLocalizedMessage());
            // After a parse failure the offline screen is shown, but only while the fragment is
            // attached. The host activity must be a HomeActivity, or the cast throws.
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
}
