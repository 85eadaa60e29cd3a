/*
 * Connects the ten view fields of IntrusionAlertFragment to views in its inflated layout and
 * releases them. The constructor, created when the fragment calls ButterKnife.bind, looks up each
 * id in the source view and assigns the view with its expected widget class. unbind clears the
 * target reference first and then nulls the same ten fields, so it can be called only once per
 * binding.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class IntrusionAlertFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; the repeated-call check in unbind tests exactly
   * this.
   */
  private IntrusionAlertFragment target;

  @UiThread
  public IntrusionAlertFragment_ViewBinding(IntrusionAlertFragment target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has a different widget class. The
    // quoted field name appears in the error message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", TextView.class);
    target.lblDeviceIpAddess = Utils.findRequiredViewAsType(source, R.id.lblDeviceIpAddess, "field 'lblDeviceIpAddess'", TextView.class);
    target.lblDeviceId = Utils.findRequiredViewAsType(source, R.id.lblDeviceId, "field 'lblDeviceId'", TextView.class);
    target.lblDeviceReportToGryphon = Utils.findRequiredViewAsType(source, R.id.lblDeviceReportToGryphon, "field 'lblDeviceReportToGryphon'", TextView.class);
    target.lblDeviceQuarantine = Utils.findRequiredViewAsType(source, R.id.lblDeviceQuarantine, "field 'lblDeviceQuarantine'", TextView.class);
    target.lblDeviceIgnore = Utils.findRequiredViewAsType(source, R.id.lblDeviceIgnore, "field 'lblDeviceIgnore'", TextView.class);
    target.lblDeviceAlert = Utils.findRequiredViewAsType(source, R.id.lblDeviceAlert, "field 'lblDeviceAlert'", TextView.class);
    target.lblDeviceAlertInfo = Utils.findRequiredViewAsType(source, R.id.lblDeviceAlertInfo, "field 'lblDeviceAlertInfo'", TextView.class);
    target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Takes the target before nulling the reference, so a second unbind throws
    // IllegalStateException before any field is touched.
    IntrusionAlertFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblDeviceName = null;
    target.lblDeviceIpAddess = null;
    target.lblDeviceId = null;
    target.lblDeviceReportToGryphon = null;
    target.lblDeviceQuarantine = null;
    target.lblDeviceIgnore = null;
    target.lblDeviceAlert = null;
    target.lblDeviceAlertInfo = null;
    target.lblDeviceType = null;
  }
}
