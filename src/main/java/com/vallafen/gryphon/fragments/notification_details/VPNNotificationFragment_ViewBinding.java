/*
 * Connects VPNNotificationFragment's view fields to the views of an inflated layout and later
 * clears them. The constructor looks up each id in source; unbind sets the fields back to null and
 * may be called only once.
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

public class VPNNotificationFragment_ViewBinding implements Unbinder {
  private VPNNotificationFragment target;

  @UiThread
  public VPNNotificationFragment_ViewBinding(VPNNotificationFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, and the
    // error names the field.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.lblVpnAccept = Utils.findRequiredViewAsType(source, R.id.lblVpnAccept, "field 'lblVpnAccept'", TextView.class);
    target.lblVpnReject = Utils.findRequiredViewAsType(source, R.id.lblVpnReject, "field 'lblVpnReject'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VPNNotificationFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblDesc = null;
    target.imgNotificationListImage = null;
    target.lblVpnAccept = null;
    target.lblVpnReject = null;
    target.lblTitle = null;
  }
}
