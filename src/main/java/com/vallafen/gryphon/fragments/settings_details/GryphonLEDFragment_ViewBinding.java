/*
 * Binds the LED settings fragment's fields to views from its inflated layout and clears them on
 * unbind, in the same one-shot way as the LAN binding. Lookups go by resource id with a class
 * check, so the layout must contain each id with a view of the stated class. That includes the
 * custom TextViewCustom for the two clock time labels.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.texts.TextViewCustom;

public class GryphonLEDFragment_ViewBinding implements Unbinder {
  private GryphonLEDFragment target;

  @UiThread
  public GryphonLEDFragment_ViewBinding(GryphonLEDFragment target, View source) {
    this.target = target;

    target.lblLEDLoading = Utils.findRequiredViewAsType(source, R.id.lblLEDLoading, "field 'lblLEDLoading'", TextView.class);
    target.rytLEDDetails = Utils.findRequiredViewAsType(source, R.id.rytLEDDetails, "field 'rytLEDDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgEnableGryphonLEDSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableGryphonLEDSwitch, "field 'imgEnableGryphonLEDSwitch'", ImageView.class);
    // The end and start time labels come from ids prefixed lblClock rather than ids matching the
    // field names. They must be TextViewCustom or a subclass, or the lookup throws.
    target.lblEndTime = Utils.findRequiredViewAsType(source, R.id.lblClockEndTime, "field 'lblEndTime'", TextViewCustom.class);
    target.lblStartTime = Utils.findRequiredViewAsType(source, R.id.lblClockStartTime, "field 'lblStartTime'", TextViewCustom.class);
    target.lblEndTimeName = Utils.findRequiredViewAsType(source, R.id.lblClockEndTimeName, "field 'lblEndTimeName'", TextView.class);
    target.lblStartTimeName = Utils.findRequiredViewAsType(source, R.id.lblClockStartTimeName, "field 'lblStartTimeName'", TextView.class);
    target.lblClockTimeHeader = Utils.findRequiredViewAsType(source, R.id.lblClockTimeHeader, "field 'lblClockTimeHeader'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    // findRequiredView only checks that the view exists and does no class cast, so any kind of
    // view may carry the view_led_clock id.
    target.view_led_clock = Utils.findRequiredView(source, R.id.view_led_clock, "field 'view_led_clock'");
    target.rytCustomLEDTimings = Utils.findRequiredViewAsType(source, R.id.rytCustomLEDTimings, "field 'rytCustomLEDTimings'", RelativeLayout.class);
    target.imgEnableCustomLEDSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableCustomLEDSwitch, "field 'imgEnableCustomLEDSwitch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonLEDFragment target = this.target;
    // A second unbind throws here because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the fragment stop holding the old views, and leaves them null
    // for any code that runs after unbinding.
    target.lblLEDLoading = null;
    target.rytLEDDetails = null;
    target.frmBackArrow = null;
    target.imgEnableGryphonLEDSwitch = null;
    target.lblEndTime = null;
    target.lblStartTime = null;
    target.lblEndTimeName = null;
    target.lblStartTimeName = null;
    target.lblClockTimeHeader = null;
    target.lblSave = null;
    target.view_led_clock = null;
    target.rytCustomLEDTimings = null;
    target.imgEnableCustomLEDSwitch = null;
  }
}
