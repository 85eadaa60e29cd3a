/*
 * Connects the views of the open-port notification layout to an OpenPortNotificationFragment and
 * later disconnects them. The constructor looks up each id under the given root view and stores
 * the view, cast to the expected widget class, in the fragment field of the same name. unbind sets
 * those same fields back to null so the fragment stops holding the view tree. The constructor is
 * marked for the UI thread, and unbind works once per binding: the first call clears target and
 * any later call throws.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class OpenPortNotificationFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being filled; it is non-null from construction until unbind, and a null value marks a
   * binding that has already been cleared.
   */
  private OpenPortNotificationFragment target;

  @UiThread
  public OpenPortNotificationFragment_ViewBinding(OpenPortNotificationFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class,
    // with the quoted field description in the message, so a layout missing any of these ids fails
    // at bind time instead of leaving a null field.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rvOpenPorts = Utils.findRequiredViewAsType(source, R.id.rvOpenPorts, "field 'rvOpenPorts'", RecyclerView.class);
    target.lblOpenPortsLoading = Utils.findRequiredViewAsType(source, R.id.lblOpenPortsLoading, "field 'lblOpenPortsLoading'", TextView.class);
    target.lblNoPorts = Utils.findRequiredViewAsType(source, R.id.lblNoPorts, "field 'lblNoPorts'", TextView.class);
    target.lblSecurityDeviceName = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceName, "field 'lblSecurityDeviceName'", TextView.class);
    target.lblSecurityDeviceIP = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceIP, "field 'lblSecurityDeviceIP'", TextView.class);
    target.lblSecurityDeviceMAC = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceMAC, "field 'lblSecurityDeviceMAC'", TextView.class);
    target.lblSecurityDeviceCount = Utils.findRequiredViewAsType(source, R.id.lblSecurityDeviceCount, "field 'lblSecurityDeviceCount'", TextView.class);
    target.lblSecurityInfoText = Utils.findRequiredViewAsType(source, R.id.lblSecurityInfoText, "field 'lblSecurityInfoText'", TextView.class);
    target.ivDeviceType = Utils.findRequiredViewAsType(source, R.id.ivDeviceType, "field 'ivDeviceType'", ImageView.class);
    target.lblOpenPortDelete = Utils.findRequiredViewAsType(source, R.id.lblOpenPortDelete, "field 'lblOpenPortDelete'", TextView.class);
    target.lblOpenPortOk = Utils.findRequiredViewAsType(source, R.id.lblOpenPortOk, "field 'lblOpenPortOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenPortNotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind reach the exception above.
    this.target = null;

    // From here the fields are nulled through the local copy, so the fragment drops its references
    // to these views.
    target.frmBackArrow = null;
    target.rvOpenPorts = null;
    target.lblOpenPortsLoading = null;
    target.lblNoPorts = null;
    target.lblSecurityDeviceName = null;
    target.lblSecurityDeviceIP = null;
    target.lblSecurityDeviceMAC = null;
    target.lblSecurityDeviceCount = null;
    target.lblSecurityInfoText = null;
    target.ivDeviceType = null;
    target.lblOpenPortDelete = null;
    target.lblOpenPortOk = null;
  }
}
