/*
 * Fills the three view fields of a SoftwareUpdatedFragment from an inflated layout and clears them
 * on unbind. The constructor must run before unbind, and unbind may be called only once, because a
 * second call throws.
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

public class SoftwareUpdatedFragment_ViewBinding implements Unbinder {
  private SoftwareUpdatedFragment target;

  @UiThread
  public SoftwareUpdatedFragment_ViewBinding(SoftwareUpdatedFragment target, View source) {
    this.target = target;

    // A missing ID, or a view of another class, throws here with the quoted field name in the
    // error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoftwareUpdatedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind hits the exception above.
    this.target = null;

    target.frmBackArrow = null;
    target.lblOk = null;
    target.lblMessage = null;
  }
}
