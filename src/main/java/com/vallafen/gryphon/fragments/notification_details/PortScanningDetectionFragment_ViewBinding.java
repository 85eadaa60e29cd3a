/*
 * Binds the port-scanning detection layout's ten views into a PortScanningDetectionFragment and
 * releases them. The constructor looks each id up under source and assigns the view, typed, to the
 * fragment's field of the same name. unbind clears target first and then nulls the same ten
 * fields, so only the first unbind on an instance succeeds.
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

public class PortScanningDetectionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private PortScanningDetectionFragment target;

  @UiThread
  public PortScanningDetectionFragment_ViewBinding(PortScanningDetectionFragment target,
      View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw, naming the field from the
    // quoted description, so binding fails at once instead of leaving the fragment with a null
    // view.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.lblIpAddress = Utils.findRequiredViewAsType(source, R.id.lblIpAddress, "field 'lblIpAddress'", TextView.class);
    target.lblMac = Utils.findRequiredViewAsType(source, R.id.lblMac, "field 'lblMac'", TextView.class);
    target.lblPortDetectionMonitor = Utils.findRequiredViewAsType(source, R.id.lblPortDetectionMonitor, "field 'lblPortDetectionMonitor'", TextView.class);
    target.lblPortDetectionQuarantine = Utils.findRequiredViewAsType(source, R.id.lblPortDetectionQuarantine, "field 'lblPortDetectionQuarantine'", TextView.class);
    target.lblPortDetectionIgnore = Utils.findRequiredViewAsType(source, R.id.lblPortDetectionIgnore, "field 'lblPortDetectionIgnore'", TextView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    target.lblCurrentStatus = Utils.findRequiredViewAsType(source, R.id.lblCurrentStatus, "field 'lblCurrentStatus'", TextView.class);
    target.ivDeviceType = Utils.findRequiredViewAsType(source, R.id.ivDeviceType, "field 'ivDeviceType'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PortScanningDetectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line target is null, so any later unbind on this object throws at the check
    // above; the fields are nulled through the local copy.
    this.target = null;

    target.frmBackArrow = null;
    target.lblName = null;
    target.lblIpAddress = null;
    target.lblMac = null;
    target.lblPortDetectionMonitor = null;
    target.lblPortDetectionQuarantine = null;
    target.lblPortDetectionIgnore = null;
    target.lblDelete = null;
    target.lblCurrentStatus = null;
    target.ivDeviceType = null;
  }
}
