/*
 * Wires 19 fields of a NewDeviceConnetedFragment to views found by id under an inflated root,
 * including two RecyclerViews, several TextViews and one EditTextCustom, and clears them all in
 * unbind. Field names and classes here must agree with the fragment's declarations and with the
 * layout's ids and view types, or the lookup fails at construction. unbind succeeds only once.
 */
package com.vallafen.gryphon.fragments.notification_details;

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

/**
 * Binds the views of NewDeviceConnetedFragment's layout (fragment_new_device_connected1) to its
 * fields. unbind() clears them again.
 */
public class NewDeviceConnetedFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by the first unbind, which lets a second unbind be detected.
   */
  private NewDeviceConnetedFragment target;

  @UiThread
  public NewDeviceConnetedFragment_ViewBinding(NewDeviceConnetedFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing under
    // source or the view is not of the given class.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.rytUsers = Utils.findRequiredViewAsType(source, R.id.rytUsers, "field 'rytUsers'", RelativeLayout.class);
    target.rytDevices = Utils.findRequiredViewAsType(source, R.id.rytDevices, "field 'rytDevices'", RelativeLayout.class);
    // Two separate RecyclerViews, one for users and one for devices; only the views are bound, no
    // adapters are set here.
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblChangeUserDevice = Utils.findRequiredViewAsType(source, R.id.lblChangeUserDevice, "field 'lblChangeUserDevice'", TextView.class);
    target.lnrUserDevices = Utils.findRequiredViewAsType(source, R.id.lnrUserDevices, "field 'lnrUserDevices'", LinearLayout.class);
    target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImage'", ImageView.class);
    target.lblDeviceId = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceId'", TextView.class);
    // Despite the lbl prefix, this field is bound as the app's EditTextCustom, so the layout must
    // place that class or a subclass at this id.
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", EditTextCustom.class);
    target.lblManufacturer = Utils.findRequiredViewAsType(source, R.id.lblManufacturer, "field 'lblManufacturer'", TextView.class);
    target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
    target.frmMACHelp = Utils.findRequiredViewAsType(source, R.id.frmMACHelp, "field 'frmMACHelp'", FrameLayout.class);
    target.lblForgotDevice = Utils.findRequiredViewAsType(source, R.id.lblForgotDevice, "field 'lblForgotDevice'", TextView.class);
    target.lblUnblockDevice = Utils.findRequiredViewAsType(source, R.id.lblUnblockDevice, "field 'lblUnblockDevice'", TextView.class);
    target.lblDeviceButtonsInfo = Utils.findRequiredViewAsType(source, R.id.lblDeviceButtonsInfo, "field 'lblDeviceButtonsInfo'", TextView.class);
    target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
  }

  /**
   * CallSuper means an overriding subclass has to call this, otherwise these 19 fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewDeviceConnetedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so the instance reads as cleared; the local copy carries the
    // fragment through the rest.
    this.target = null;

    // Mirrors the 19 constructor assignments one for one; a field added above needs a matching
    // null here.
    target.frmBackArrow = null;
    target.lblSave = null;
    target.rytUsers = null;
    target.rytDevices = null;
    target.rvUsers = null;
    target.rvDevices = null;
    target.lblChangeUserDevice = null;
    target.lnrUserDevices = null;
    target.imgDeviceImage = null;
    target.lblDeviceId = null;
    target.lblDeviceName = null;
    target.lblManufacturer = null;
    target.imgEdit = null;
    target.frmMACHelp = null;
    target.lblForgotDevice = null;
    target.lblUnblockDevice = null;
    target.lblDeviceButtonsInfo = null;
    target.lblNoUsers = null;
    target.lblNoDevices = null;
  }
}
