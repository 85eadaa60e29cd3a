/*
 * Binds the views of a HomeboundClientRequestFragment to its fields and clears them again. The
 * constructor looks up each view by id in the given source view and casts it to the field's type.
 * unbind nulls both the stored target and every bound field, so the fragment drops its view
 * references.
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

/**
 * Holds the fragment between construction and unbind; a null target marks the bindings as already
 * cleared.
 */
public class HomeboundClientRequestFragment_ViewBinding implements Unbinder {
  private HomeboundClientRequestFragment target;

  @UiThread
  public HomeboundClientRequestFragment_ViewBinding(HomeboundClientRequestFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has a different
    // class, so the layout must contain all seven ids.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    // The field names differ from their ids: imgAllowAccess is filled from imgBedtimeAccept and
    // imgBlockAccess from imgBedtimeReject.
    target.imgAllowAccess = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgAllowAccess'", ImageView.class);
    target.imgBlockAccess = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBlockAccess'", ImageView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeboundClientRequestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a second unbind call throws at the check above.
    this.target = null;

    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblDesc = null;
    target.imgNotificationListImage = null;
    target.imgAllowAccess = null;
    target.imgBlockAccess = null;
    target.lblTitle = null;
  }
}
