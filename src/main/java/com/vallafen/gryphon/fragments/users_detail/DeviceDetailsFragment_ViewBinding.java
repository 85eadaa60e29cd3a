/*
 * Connects a DeviceDetailsFragment to the views of its layout and later detaches them. The
 * constructor looks up every id inside one source view and assigns the result directly to a field
 * of the fragment, so those fields must be visible to this class from the same package. The
 * lookups cover two sets of views at once, a details set and a set whose fields end in New, so
 * both sets must exist in the hierarchy under source. unbind() reverses the constructor field by
 * field and may run only once per instance.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.texts.EditTextCustom;

public class DeviceDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind(). It is null afterwards, which is how unbind()
   * detects a repeat call.
   */
  private DeviceDetailsFragment target;

  @UiThread
  public DeviceDetailsFragment_ViewBinding(DeviceDetailsFragment target, View source) {
    this.target = target;

    // Each call finds the id under source and casts the view to the given class. The quoted field
    // name only feeds the error message when the id is missing or has another type.
    target.frmBackArrowDetails = Utils.findRequiredViewAsType(source, R.id.frmBackArrowDetails, "field 'frmBackArrowDetails'", FrameLayout.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    // Field and id names differ here. imgDeviceImage reads R.id.imgDeviceImageDetails, while
    // R.id.imgDeviceImage goes to imgDeviceImageNew further down. The same split applies to
    // lblDeviceName and lblDeviceNameNew.
    target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImageDetails, "field 'imgDeviceImage'", ImageView.class);
    // EditTextCustom is the app's own view class, so the element at this id must be that class or
    // a subclass for the cast to pass.
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceNameDetails, "field 'lblDeviceName'", EditTextCustom.class);
    target.lblLastSeen = Utils.findRequiredViewAsType(source, R.id.lblLastSeen, "field 'lblLastSeen'", TextView.class);
    target.imgEditDevice = Utils.findRequiredViewAsType(source, R.id.imgEditDevice, "field 'imgEditDevice'", ImageView.class);
    target.imgPauseResume = Utils.findRequiredViewAsType(source, R.id.imgPauseResume, "field 'imgPauseResume'", ImageView.class);
    target.imgIp = Utils.findRequiredViewAsType(source, R.id.imgIp, "field 'imgIp'", ImageView.class);
    target.imgPort = Utils.findRequiredViewAsType(source, R.id.imgPort, "field 'imgPort'", ImageView.class);
    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
    target.lblNoHistory = Utils.findRequiredViewAsType(source, R.id.lblNoHistory, "field 'lblNoHistory'", TextView.class);
    // scrMain is bound as a RelativeLayout, so the element with that id must be a RelativeLayout
    // or a subclass.
    target.scrMain = Utils.findRequiredViewAsType(source, R.id.scrMain, "field 'scrMain'", RelativeLayout.class);
    target.lblDeviceAdmin = Utils.findRequiredViewAsType(source, R.id.lblDeviceAdmin, "field 'lblDeviceAdmin'", TextView.class);
    target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", TextView.class);
    target.lblUserName = Utils.findRequiredViewAsType(source, R.id.lblUserName, "field 'lblUserName'", TextView.class);
    target.lblVendor = Utils.findRequiredViewAsType(source, R.id.lblVendor, "field 'lblVendor'", TextView.class);
    target.lblIpAddress = Utils.findRequiredViewAsType(source, R.id.lblIpAddress, "field 'lblIpAddress'", TextView.class);
    target.lblMacAddress = Utils.findRequiredViewAsType(source, R.id.lblMacAddress, "field 'lblMacAddress'", TextView.class);
    target.lblStaticIpAddress = Utils.findRequiredViewAsType(source, R.id.lblStaticIpAddress, "field 'lblStaticIpAddress'", TextView.class);
    // The id keeps the spelling lblPortForwading, unlike rllPortForwarding a few lines down, so a
    // rename has to touch the layout and the fragment field together.
    target.lblPortForwading = Utils.findRequiredViewAsType(source, R.id.lblPortForwading, "field 'lblPortForwading'", TextView.class);
    target.lblIntrusionDetection = Utils.findRequiredViewAsType(source, R.id.lblIntrusionDetection, "field 'lblIntrusionDetection'", TextView.class);
    target.rllDeviceType = Utils.findRequiredViewAsType(source, R.id.rllDeviceType, "field 'rllDeviceType'", RelativeLayout.class);
    target.rllAssignedUser = Utils.findRequiredViewAsType(source, R.id.rllAssignedUser, "field 'rllAssignedUser'", RelativeLayout.class);
    target.rllStaticIP = Utils.findRequiredViewAsType(source, R.id.rllStaticIP, "field 'rllStaticIP'", RelativeLayout.class);
    target.rllPortForwarding = Utils.findRequiredViewAsType(source, R.id.rllPortForwarding, "field 'rllPortForwarding'", RelativeLayout.class);
    target.rllIntrusionDetection = Utils.findRequiredViewAsType(source, R.id.rllIntrusionDetection, "field 'rllIntrusionDetection'", RelativeLayout.class);
    target.lblDeviceDelete = Utils.findRequiredViewAsType(source, R.id.lblDeviceDelete, "field 'lblDeviceDelete'", TextView.class);
    target.ivAssignedUser = Utils.findRequiredViewAsType(source, R.id.ivAssignedUser, "field 'ivAssignedUser'", ImageView.class);
    target.lblStaticIPHeader = Utils.findRequiredViewAsType(source, R.id.lblStaticIPHeader, "field 'lblStaticIPHeader'", TextView.class);
    target.ivPortForwarding = Utils.findRequiredViewAsType(source, R.id.ivPortForwarding, "field 'ivPortForwarding'", ImageView.class);
    // imgEdit is wired to R.id.imgEditDetails, while the plain R.id.imgEdit id is bound later to
    // imgEditNew.
    target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEditDetails, "field 'imgEdit'", ImageView.class);
    target.lnrUserDevices = Utils.findRequiredViewAsType(source, R.id.lnrUserDevices, "field 'lnrUserDevices'", LinearLayout.class);
    target.lblStaticIpAddress_type = Utils.findRequiredViewAsType(source, R.id.lblStaticIpAddress_type, "field 'lblStaticIpAddress_type'", TextView.class);
    target.ivStaticIP = Utils.findRequiredViewAsType(source, R.id.ivStaticIP, "field 'ivStaticIP'", ImageView.class);
    // From here the New fields begin. frmBackArrowNew takes the bare R.id.frmBackArrow id, which
    // the other bindings in this package use for their frmBackArrow field.
    target.frmBackArrowNew = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrowNew'", FrameLayout.class);
    target.imgDeviceImageNew = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImageNew'", ImageView.class);
    target.lblDeviceNameNew = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceNameNew'", EditTextCustom.class);
    target.lblDeviceIdNew = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceIdNew'", TextView.class);
    target.lblManufacturerNew = Utils.findRequiredViewAsType(source, R.id.lblManufacturer, "field 'lblManufacturerNew'", TextView.class);
    // findRequiredView takes no class argument, so this view is stored without a cast check. Only
    // a missing id fails here.
    target.layout_new_deviceNew = Utils.findRequiredView(source, R.id.layout_new_device, "field 'layout_new_deviceNew'");
    target.lblChangeUserDevice = Utils.findRequiredViewAsType(source, R.id.lblChangeUserDevice, "field 'lblChangeUserDevice'", TextView.class);
    // R.id.lblSave is also the save label that the edit and settings bindings use; here it is kept
    // under lblSaveNew.
    target.lblSaveNew = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSaveNew'", TextView.class);
    target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.rytUsers = Utils.findRequiredViewAsType(source, R.id.rytUsers, "field 'rytUsers'", RelativeLayout.class);
    target.rytDevices = Utils.findRequiredViewAsType(source, R.id.rytDevices, "field 'rytDevices'", RelativeLayout.class);
    // rvUsers and rvDevices share their ids with the edit and settings bindings. Each binding
    // still looks them up in its own source view.
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.frmMACHelp = Utils.findRequiredViewAsType(source, R.id.frmMACHelp, "field 'frmMACHelp'", FrameLayout.class);
    target.lbl_header = Utils.findRequiredViewAsType(source, R.id.lbl_header, "field 'lbl_header'", TextView.class);
    target.imgEditNew = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEditNew'", ImageView.class);
    target.lblForgotDevice = Utils.findRequiredViewAsType(source, R.id.lblForgotDevice, "field 'lblForgotDevice'", TextView.class);
    target.lblUnblockDevice = Utils.findRequiredViewAsType(source, R.id.lblUnblockDevice, "field 'lblUnblockDevice'", TextView.class);
    target.lblDeviceButtonsInfo = Utils.findRequiredViewAsType(source, R.id.lblDeviceButtonsInfo, "field 'lblDeviceButtonsInfo'", TextView.class);
    target.lblRemoveHomebound = Utils.findRequiredViewAsType(source, R.id.lblRemoveHomebound, "field 'lblRemoveHomebound'", TextView.class);
    target.lblHomeboundstatus = Utils.findRequiredViewAsType(source, R.id.lblHomeboundstatus, "field 'lblHomeboundstatus'", TextView.class);
    target.rtyHomeboundOnOff = Utils.findRequiredViewAsType(source, R.id.rtyHomeboundOnOff, "field 'rtyHomeboundOnOff'", RelativeLayout.class);
    target.ivHomeboundOnOff = Utils.findRequiredViewAsType(source, R.id.ivHomeboundOnOff, "field 'ivHomeboundOnOff'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and nulling this.target before touching the fields means a second call
    // throws instead of repeating the clears.
    DeviceDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment no longer holds view
    // references after unbind(). A field added above needs a matching line here.
    target.frmBackArrowDetails = null;
    target.frmLoading = null;
    target.imgDeviceImage = null;
    target.lblDeviceName = null;
    target.lblLastSeen = null;
    target.imgEditDevice = null;
    target.imgPauseResume = null;
    target.imgIp = null;
    target.imgPort = null;
    target.rvHistory = null;
    target.lblNoHistory = null;
    target.scrMain = null;
    target.lblDeviceAdmin = null;
    target.lblDeviceType = null;
    target.lblUserName = null;
    target.lblVendor = null;
    target.lblIpAddress = null;
    target.lblMacAddress = null;
    target.lblStaticIpAddress = null;
    target.lblPortForwading = null;
    target.lblIntrusionDetection = null;
    target.rllDeviceType = null;
    target.rllAssignedUser = null;
    target.rllStaticIP = null;
    target.rllPortForwarding = null;
    target.rllIntrusionDetection = null;
    target.lblDeviceDelete = null;
    target.ivAssignedUser = null;
    target.lblStaticIPHeader = null;
    target.ivPortForwarding = null;
    target.imgEdit = null;
    target.lnrUserDevices = null;
    target.lblStaticIpAddress_type = null;
    target.ivStaticIP = null;
    target.frmBackArrowNew = null;
    target.imgDeviceImageNew = null;
    target.lblDeviceNameNew = null;
    target.lblDeviceIdNew = null;
    target.lblManufacturerNew = null;
    target.layout_new_deviceNew = null;
    target.lblChangeUserDevice = null;
    target.lblSaveNew = null;
    target.lblNoUsers = null;
    target.lblNoDevices = null;
    target.rytUsers = null;
    target.rytDevices = null;
    target.rvUsers = null;
    target.rvDevices = null;
    target.frmMACHelp = null;
    target.lbl_header = null;
    target.imgEditNew = null;
    target.lblForgotDevice = null;
    target.lblUnblockDevice = null;
    target.lblDeviceButtonsInfo = null;
    target.lblRemoveHomebound = null;
    target.lblHomeboundstatus = null;
    target.rtyHomeboundOnOff = null;
    // ivHomeboundOnOff is the last field. The list matches the constructor one to one, with
    // fifty-eight entries on each side.
    target.ivHomeboundOnOff = null;
  }
}
