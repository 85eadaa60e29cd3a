/*
 * Connects a DeviceEditFragment to sixteen views of its layout and releases them again. The
 * constructor finds each id under the source view and assigns the view to the fragment's field.
 * unbind() nulls the same fields and refuses a second call. Its id set matches the
 * DeviceSettingsFragment binding except for lblDeviceEditHeader and imgEdit.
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

public class DeviceEditFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). The null value is the guard against a repeated
   * unbind().
   */
  private DeviceEditFragment target;

  @UiThread
  public DeviceEditFragment_ViewBinding(DeviceEditFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class throws IllegalStateException naming the quoted
    // field. Construction stops there, with earlier fields already set.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblDeviceDelete = Utils.findRequiredViewAsType(source, R.id.lblDeviceDelete, "field 'lblDeviceDelete'", TextView.class);
    target.frmUsers = Utils.findRequiredViewAsType(source, R.id.frmUsers, "field 'frmUsers'", FrameLayout.class);
    target.frmDevices = Utils.findRequiredViewAsType(source, R.id.frmDevices, "field 'frmDevices'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    // lblDeviceName is cast to EditText rather than a plain label view, so the layout must use an
    // editable text view for this id.
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", EditText.class);
    target.imgDeviceImage = Utils.findRequiredViewAsType(source, R.id.imgDeviceImage, "field 'imgDeviceImage'", ImageView.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rvUsers, "field 'rvUsers'", RecyclerView.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblNoUsers = Utils.findRequiredViewAsType(source, R.id.lblNoUsers, "field 'lblNoUsers'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblUserSelecter = Utils.findRequiredViewAsType(source, R.id.lblUserSelecter, "field 'lblUserSelecter'", TextView.class);
    target.lblDeviceTypeSelecter = Utils.findRequiredViewAsType(source, R.id.lblDeviceTypeSelecter, "field 'lblDeviceTypeSelecter'", TextView.class);
    target.lnrSelctionBar = Utils.findRequiredViewAsType(source, R.id.lnrSelctionBar, "field 'lnrSelctionBar'", LinearLayout.class);
    // These two lookups are the only ones the settings binding lacks, so the layout for this
    // fragment must contain R.id.lblDeviceEditHeader and R.id.imgEdit.
    target.lblDeviceEditHeader = Utils.findRequiredViewAsType(source, R.id.lblDeviceEditHeader, "field 'lblDeviceEditHeader'", TextView.class);
    target.imgEdit = Utils.findRequiredViewAsType(source, R.id.imgEdit, "field 'imgEdit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target first makes any later unbind() fail at the check above.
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
    target.lblDeviceEditHeader = null;
    target.imgEdit = null;
  }
}
