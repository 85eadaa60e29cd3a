/*
 * Binds GiftADiscountFragment's eight view fields by id from the inflated root and clears them
 * again on unbind. The content label field is looked up under the id lblMessage, not under its own
 * name. Calling unbind a second time throws, because the target reference is cleared on the first
 * call.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * The fragment's ButterKnife.bind call creates this binder, and the returned Unbinder is stored in
 * the fragment's unbinder field.
 */
public class GiftADiscountFragment_ViewBinding implements Unbinder {
  private GiftADiscountFragment target;

  @UiThread
  public GiftADiscountFragment_ViewBinding(GiftADiscountFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing from the root or
    // the view has another type, so a layout change breaks binding here.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lblSubHeader, "field 'lblSubHeader'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblGiftFriends = Utils.findRequiredViewAsType(source, R.id.lblGiftFriends, "field 'lblGiftFriends'", TextView.class);
    target.lblPromoCode = Utils.findRequiredViewAsType(source, R.id.lblPromoCode, "field 'lblPromoCode'", TextView.class);
    target.lblPromotionContent = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblPromotionContent'", TextView.class);
    target.lblGiftImage = Utils.findRequiredViewAsType(source, R.id.lblGiftImage, "field 'lblGiftImage'", ImageView.class);
    target.lblInfoText = Utils.findRequiredViewAsType(source, R.id.lblInfoText, "field 'lblInfoText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftADiscountFragment target = this.target;
    // The null target is the guard that makes each binder usable for one unbind only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old views; any later access to
    // them throws NullPointerException.
    target.lblTitle = null;
    target.lblSubHeader = null;
    target.frmBackArrow = null;
    target.lblGiftFriends = null;
    target.lblPromoCode = null;
    target.lblPromotionContent = null;
    target.lblGiftImage = null;
    target.lblInfoText = null;
  }
}
