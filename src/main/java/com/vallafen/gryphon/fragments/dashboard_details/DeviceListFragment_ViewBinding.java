/*
 * Sets six fields of a DeviceListFragment to views looked up by id under an inflated root and
 * nulls them in unbind, which succeeds only once; the fragment's fields are written directly, so
 * they must not be private and must have the view types used here.
 */
package com.vallafen.gryphon.fragments.dashboard_details;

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

/**
 * Binds the views of DeviceListFragment's layout (fragment_device_list) to its fields. unbind()
 * clears them again.
 */
public class DeviceListFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeated unbind is caught.
   */
  private DeviceListFragment target;

  @UiThread
  public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException with the quoted field text if the id is missing under source or
    // the view is not a FrameLayout; each lookup below follows the same rule with its own class.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblTitle = null;
    target.lblNoDevices = null;
    target.lnrDeviceList = null;
    target.rvDevices = null;
    target.lblDeviceLoading = null;
  }
}
