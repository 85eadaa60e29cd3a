/*
 * Connects the five bound view fields of DHCPStaticIPConflictFragment to views inside a given root
 * view, and clears them again. The constructor looks up each id with Utils.findRequiredViewAsType,
 * which fails when a view is missing or has another type. unbind nulls the fields and may run only
 * once per binding.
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

public class DHCPStaticIPConflictFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as already cleared.
   */
  private DHCPStaticIPConflictFragment target;

  @UiThread
  public DHCPStaticIPConflictFragment_ViewBinding(DHCPStaticIPConflictFragment target,
      View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DHCPStaticIPConflictFragment target = this.target;
    // A second unbind call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblTitle = null;
    target.lblOk = null;
    target.lblSubtitle = null;
    target.lblMessage = null;
  }
}
