/*
 * Fills the eleven view fields of an anomaly notification screen from its layout by resource id
 * and clears them on unbind. Binding happens all at once in the constructor on the UI thread.
 * unbind clears the stored target first, so a repeated call throws, and then nulls each field so
 * the fragment stops holding views.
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

public class AnomalyNotificationFragment_ViewBinding implements Unbinder {
  private AnomalyNotificationFragment target;

  @UiThread
  public AnomalyNotificationFragment_ViewBinding(AnomalyNotificationFragment target,
      View source) {
    this.target = target;

    // Every lookup here fails with IllegalStateException carrying the quoted field name when the
    // id is absent from source or the view's class differs; for example, the lblName lookup would
    // fail if the layout declared that id as an ImageView.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.ivDeviceType = Utils.findRequiredViewAsType(source, R.id.ivDeviceType, "field 'ivDeviceType'", ImageView.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.lblIpAddress = Utils.findRequiredViewAsType(source, R.id.lblIpAddress, "field 'lblIpAddress'", TextView.class);
    target.lblMac = Utils.findRequiredViewAsType(source, R.id.lblMac, "field 'lblMac'", TextView.class);
    target.lblCurrentStatus = Utils.findRequiredViewAsType(source, R.id.lblCurrentStatus, "field 'lblCurrentStatus'", TextView.class);
    target.lblQuarantine = Utils.findRequiredViewAsType(source, R.id.lblQuarantine, "field 'lblQuarantine'", TextView.class);
    target.lblMonitor = Utils.findRequiredViewAsType(source, R.id.lblMonitor, "field 'lblMonitor'", TextView.class);
    target.lblIgnore = Utils.findRequiredViewAsType(source, R.id.lblIgnore, "field 'lblIgnore'", TextView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    target.lblAnomalyType = Utils.findRequiredViewAsType(source, R.id.lblAnomalyType, "field 'lblAnomalyType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnomalyNotificationFragment target = this.target;
    // Reuse is refused here because the first unbind call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.ivDeviceType = null;
    target.lblName = null;
    target.lblIpAddress = null;
    target.lblMac = null;
    target.lblCurrentStatus = null;
    target.lblQuarantine = null;
    target.lblMonitor = null;
    target.lblIgnore = null;
    target.lblDelete = null;
    target.lblAnomalyType = null;
  }
}
