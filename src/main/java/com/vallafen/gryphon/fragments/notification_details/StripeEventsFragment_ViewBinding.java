/*
 * Binds the views of StripeEventsFragment's inflated layout to its fields and clears them again.
 * The constructor looks up each of the five views by id and casts it to the field's type. unbind
 * sets the fields to null and can be called only once per binding.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class StripeEventsFragment_ViewBinding implements Unbinder {
  private StripeEventsFragment target;

  @UiThread
  public StripeEventsFragment_ViewBinding(StripeEventsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view has a
    // different type, and names the field in the message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblStripeEventsReceipt = Utils.findRequiredViewAsType(source, R.id.lblStripeEventsReceipt, "field 'lblStripeEventsReceipt'", TextView.class);
    target.lblStripeEventsOK = Utils.findRequiredViewAsType(source, R.id.lblStripeEventsOK, "field 'lblStripeEventsOK'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lblSubHeader, "field 'lblSubHeader'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StripeEventsFragment target = this.target;
    // The cleared target marks the binding as used, so a second unbind throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblStripeEventsReceipt = null;
    target.lblStripeEventsOK = null;
    target.lblSubHeader = null;
    target.lblMessage = null;
  }
}
