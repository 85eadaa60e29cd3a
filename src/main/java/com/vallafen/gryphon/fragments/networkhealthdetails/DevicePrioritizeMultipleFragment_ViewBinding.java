/*
 * Binds eight view fields of a DevicePrioritizeMultipleFragment from a root view and clears them
 * on unbind. These are the back arrow, device list and its container, loading, empty, save, prompt
 * and title labels. All lookups happen in the constructor. unbind must be called at most once.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class DevicePrioritizeMultipleFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null signals the bindings are gone.
   */
  private DevicePrioritizeMultipleFragment target;

  @UiThread
  public DevicePrioritizeMultipleFragment_ViewBinding(DevicePrioritizeMultipleFragment target,
      View source) {
    this.target = target;

    // A missing id or a mismatched view type raises an error naming the quoted field, so the
    // layout and the field types must stay in step.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lbl_select_prioritize = Utils.findRequiredViewAsType(source, R.id.lbl_select_prioritize, "field 'lbl_select_prioritize'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicePrioritizeMultipleFragment target = this.target;
    // A repeat call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resetting each field releases the views so they can be collected after the fragment's view
    // is destroyed.
    target.frmBackArrow = null;
    target.rvDevices = null;
    target.lblDeviceLoading = null;
    target.lnrDeviceList = null;
    target.lblNoDevices = null;
    target.lblSave = null;
    target.lbl_select_prioritize = null;
    target.lblTitle = null;
  }
}
