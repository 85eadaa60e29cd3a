/*
 * Binds the views of PromotionAppliedFragment's layout into that fragment's fields, then clears
 * them again. The constructor looks up seven views by id under the given root view and stores each
 * one, cast to its type, in the matching field. unbind nulls the same seven fields. The binding
 * holds its target only between those two calls, so unbind can succeed once.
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

public class PromotionAppliedFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; null here means the bindings were
   * already released.
   */
  private PromotionAppliedFragment target;

  @UiThread
  public PromotionAppliedFragment_ViewBinding(PromotionAppliedFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent from the layout
    // or the view is not of the expected class.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblGiftFriends = Utils.findRequiredViewAsType(source, R.id.lblGiftFriends, "field 'lblGiftFriends'", TextView.class);
    target.lblPromoCode = Utils.findRequiredViewAsType(source, R.id.lblPromoCode, "field 'lblPromoCode'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lblSubHeader, "field 'lblSubHeader'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
    target.lblPromocodeHeader = Utils.findRequiredViewAsType(source, R.id.lblPromocodeHeader, "field 'lblPromocodeHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are nulled, so a
    // second call throws instead of running again.
    PromotionAppliedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblGiftFriends = null;
    target.lblPromoCode = null;
    target.lblTitle = null;
    target.lblSubHeader = null;
    target.lblMessage = null;
    target.lblPromocodeHeader = null;
  }
}
