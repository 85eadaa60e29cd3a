/*
 * Binds eight views from an inflated layout into the fields of HomeworkDoneFragment and releases
 * them again. The constructor looks up each view by resource id in the source view and assigns it
 * to the target. unbind first clears the target reference and then nulls those same eight fields,
 * so it can run only once per binding.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class HomeworkDoneFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled. It is non-null only between construction and
   * unbind, and the null check in unbind relies on that.
   */
  private HomeworkDoneFragment target;

  @UiThread
  public HomeworkDoneFragment_ViewBinding(HomeworkDoneFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.lnrTimeBar = Utils.findRequiredViewAsType(source, R.id.lnrTimeBar, "field 'lnrTimeBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears the target before nulling any field, so a repeated call throws
    // IllegalStateException rather than nulling the fields a second time.
    HomeworkDoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblTitle = null;
    target.lblDesc = null;
    target.lblUserText = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.lnrTimeBar = null;
  }
}
