/*
 * Connects a DeviceSettingsFragment to fourteen views of its layout and releases them on unbind().
 * The constructor looks up each id under source and writes the view into the fragment's field, so
 * the fragment must declare those fields with at least package access. unbind() nulls them in the
 * same order and can run once.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class DeviceSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind() and never reset, so one instance binds one fragment view for its whole
   * life.
   */
  private DeviceSettingsFragment target;

  /**
   * Must run on the main thread after the layout is inflated. Each lookup throws
   * IllegalStateException when the id is absent or the view is of the wrong class.
   */
  @UiThread
  public DeviceSettingsFragment_ViewBinding(DeviceSettingsFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblDeviceDelete = Utils.findRequiredViewAsType(source, R.id.lblDeviceDelete, "field 'lblDeviceDelete'", TextView.class);
    target.frmUsers = Utils.findRequiredViewAsType(source, R.id.frmUsers, "field 'frmUsers'", FrameLayout.class);
    target.frmDevices = Utils.findRequiredViewAsType(source, R.id.frmDevices, "field 'frmDevices'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    // The field is typed EditText, so the view behind R.id.lblDeviceName must be editable text or
    // a subclass.
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", EditText.class);
    target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImage'", ImageView.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblUserSelecter = Utils.findRequiredViewAsType(source, R.id.lblUserSelecter, "field 'lblUserSelecter'", TextView.class);
    target.lblDeviceTypeSelecter = Utils.findRequiredViewAsType(source, R.id.lblDeviceTypeSelecter, "field 'lblDeviceTypeSelecter'", TextView.class);
    // lnrSelctionBar keeps its spelling in both the id and the field name, so both must change
    // together.
    target.lnrSelctionBar = Utils.findRequiredViewAsType(source, R.id.lnrSelctionBar, "field 'lnrSelctionBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSettingsFragment target = this.target;
    // Reaching this with a null target means unbind() already ran on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblDeviceDelete = null;
    target.frmUsers = null;
    target.frmDevices = null;
    target.lblSave = null;
    target.lblDeviceName = null;
    target.imgDeviceImage = null;
    target.rvUsers = null;
    target.rvDevices = null;
    target.lblNoUsers = null;
    target.lblNoDevices = null;
    target.lblUserSelecter = null;
    target.lblDeviceTypeSelecter = null;
    target.lnrSelctionBar = null;
  }
}
