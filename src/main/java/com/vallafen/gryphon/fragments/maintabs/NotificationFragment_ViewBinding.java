/*
 * Lookups run in the constructor against an inflated root, and the fragment's four fields stay set
 * until the single permitted unbind call.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Binds the views of NotificationFragment's layout (fragment_notification) to its fields. unbind()
 * clears them again.
 */
public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  @UiThread
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if rvNotificationList's id is missing or not a support
    // RecyclerView; the same applies to the TextView and FrameLayout lookups after it.
    target.rvNotificationList = Utils.findRequiredViewAsType(source, R.id.rvNotificationList, "field 'rvNotificationList'", RecyclerView.class);
    target.lblNoPendingNotifications = Utils.findRequiredViewAsType(source, R.id.lblNoPendingNotifications, "field 'lblNoPendingNotifications'", TextView.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    target.frmDetails = Utils.findRequiredViewAsType(source, R.id.frmDetails, "field 'frmDetails'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationFragment target = this.target;
    // A repeated unbind is rejected here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the four fields set in the constructor.
    target.rvNotificationList = null;
    target.lblNoPendingNotifications = null;
    target.lblLoading = null;
    target.frmDetails = null;
  }
}
