/*
 * Fills ten view fields of a ChannelSelectionFragment from a root view and nulls them again on
 * unbind. These include the title, device list, loading and empty labels, save label and the
 * saving-settings overlay. The lookups run once in the constructor, so the layout passed in must
 * already contain every id. unbind is single-use: the target is cleared first, so a repeat call
 * throws.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class ChannelSelectionFragment_ViewBinding implements Unbinder {
  /**
   * Kept only between construction and unbind. Null marks the bindings as cleared.
   */
  private ChannelSelectionFragment target;

  @UiThread
  public ChannelSelectionFragment_ViewBinding(ChannelSelectionFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source or the view has another type. The quoted
    // field name appears in that error.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lbl_select_prioritize = Utils.findRequiredViewAsType(source, R.id.lbl_select_prioritize, "field 'lbl_select_prioritize'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvDevices = Utils.findRequiredViewAsType(source, R.id.rvDevices, "field 'rvDevices'", RecyclerView.class);
    target.lblDeviceLoading = Utils.findRequiredViewAsType(source, R.id.lblDeviceLoading, "field 'lblDeviceLoading'", TextView.class);
    target.lnrDeviceList = Utils.findRequiredViewAsType(source, R.id.lnrDeviceList, "field 'lnrDeviceList'", LinearLayout.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    // The saving-settings overlay is bound as a RelativeLayout, so the layout must declare it with
    // that type or a subclass.
    target.layoutSavingSettings = Utils.findRequiredViewAsType(source, R.id.layoutSavingSettings, "field 'layoutSavingSettings'", RelativeLayout.class);
    target.lblSavingSettings = Utils.findRequiredViewAsType(source, R.id.lblSavingSettings, "field 'lblSavingSettings'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelSelectionFragment target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind fail loudly
    // rather than clear already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so the fragment keeps no views once its
    // view is torn down.
    target.lblTitle = null;
    target.lbl_select_prioritize = null;
    target.frmBackArrow = null;
    target.rvDevices = null;
    target.lblDeviceLoading = null;
    target.lnrDeviceList = null;
    target.lblNoDevices = null;
    target.lblSave = null;
    target.layoutSavingSettings = null;
    target.lblSavingSettings = null;
  }
}
