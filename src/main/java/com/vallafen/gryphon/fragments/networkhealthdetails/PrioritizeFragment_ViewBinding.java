/*
 * Looks up six views in a fragment's layout by resource id and stores them in the fragment's
 * fields, and later clears them. The constructor fills every field from the root view passed in,
 * and unbind, called once afterwards, drops those references through the held target.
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

public class PrioritizeFragment_ViewBinding implements Unbinder {
  private PrioritizeFragment target;

  @UiThread
  public PrioritizeFragment_ViewBinding(PrioritizeFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes this lookup throw IllegalStateException, with
    // the quoted field name in the message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrioritizeFragment target = this.target;
    // A second unbind call fails here because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.rvDevices = null;
    target.lblDeviceLoading = null;
    target.lnrDeviceList = null;
    target.lblNoDevices = null;
    target.lblSave = null;
  }
}
