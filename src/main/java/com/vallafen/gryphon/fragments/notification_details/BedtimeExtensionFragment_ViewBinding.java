/*
 * Connects a BedtimeExtensionFragment to its inflated layout through ButterKnife. The constructor
 * looks up each view in source by resource id, casts it to the expected widget type and stores it
 * in the fragment's matching field. unbind later sets those same fields back to null. Each lookup
 * is a required one, so a missing view or one of the wrong type fails at bind time instead of
 * leaving a null field. The constructor must run before the fragment touches these fields, and
 * unbind may only be called once per binding.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class BedtimeExtensionFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment, set in the constructor and cleared by unbind, so a null value means the
   * bindings were already released.
   */
  private BedtimeExtensionFragment target;

  @UiThread
  public BedtimeExtensionFragment_ViewBinding(BedtimeExtensionFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.lnrTimeBar = Utils.findRequiredViewAsType(source, R.id.lnrTimeBar, "field 'lnrTimeBar'", LinearLayout.class);
    target.rytTop = Utils.findRequiredViewAsType(source, R.id.rytTop, "field 'rytTop'", RelativeLayout.class);
    target.lbl0min = Utils.findRequiredViewAsType(source, R.id.lbl0min, "field 'lbl0min'", TextView.class);
    target.lbl15min = Utils.findRequiredViewAsType(source, R.id.lbl15min, "field 'lbl15min'", TextView.class);
    target.lbl1hr = Utils.findRequiredViewAsType(source, R.id.lbl1hr, "field 'lbl1hr'", TextView.class);
    target.lbl2hr = Utils.findRequiredViewAsType(source, R.id.lbl2hr, "field 'lbl2hr'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BedtimeExtensionFragment target = this.target;
    // A second unbind call finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblDesc = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.lnrTimeBar = null;
    target.rytTop = null;
    target.lbl0min = null;
    target.lbl15min = null;
    target.lbl1hr = null;
    target.lbl2hr = null;
  }
}
