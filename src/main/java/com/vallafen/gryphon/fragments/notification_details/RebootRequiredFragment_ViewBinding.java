/*
 * Binds five views of RebootRequiredFragment's layout into its fields, then clears them on unbind.
 * The constructor stores each view found by id, cast to its type, in the matching field. unbind
 * nulls those fields and drops the target, so it can succeed only once.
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

public class RebootRequiredFragment_ViewBinding implements Unbinder {
  private RebootRequiredFragment target;

  @UiThread
  public RebootRequiredFragment_ViewBinding(RebootRequiredFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup fail with an error naming the
    // quoted field.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
    target.imgSWUpdateIcon = Utils.findRequiredViewAsType(source, R.id.imgSWUpdateIcon, "field 'imgSWUpdateIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields are, so a repeated unbind throws.
    RebootRequiredFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblOk = null;
    target.lblSubtitle = null;
    target.lblMessage = null;
    target.imgSWUpdateIcon = null;
  }
}
