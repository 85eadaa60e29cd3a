/*
 * Connects a CustomNotificationFragment to its layout through ButterKnife. The constructor finds
 * each view in source by resource id, casts it to its widget type and assigns it to the fragment's
 * matching field, and unbind sets the same fields back to null. Lookups are required, so a missing
 * or wrongly typed view fails while binding rather than leaving a null field. Each binding can be
 * released once; a second unbind finds target already null and throws IllegalStateException.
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

public class CustomNotificationFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; null after unbind.
   */
  private CustomNotificationFragment target;

  /**
   * Runs on the UI thread, and must complete before init reads these fields.
   */
  @UiThread
  public CustomNotificationFragment_ViewBinding(CustomNotificationFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblGiftFriends = Utils.findRequiredViewAsType(source, R.id.lblGiftFriends, "field 'lblGiftFriends'", TextView.class);
    target.lblPromoCode = Utils.findRequiredViewAsType(source, R.id.lblPromoCode, "field 'lblPromoCode'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lblSubHeader, "field 'lblSubHeader'", TextView.class);
    target.lblMessage = Utils.findRequiredViewAsType(source, R.id.lblMessage, "field 'lblMessage'", TextView.class);
    target.lblPromocodeHeader = Utils.findRequiredViewAsType(source, R.id.lblPromocodeHeader, "field 'lblPromocodeHeader'", TextView.class);
    target.lblGiftImage = Utils.findRequiredViewAsType(source, R.id.lblGiftImage, "field 'lblGiftImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomNotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblGiftFriends = null;
    target.lblPromoCode = null;
    target.lblTitle = null;
    target.lblSubHeader = null;
    target.lblMessage = null;
    target.lblPromocodeHeader = null;
    target.lblGiftImage = null;
  }
}
