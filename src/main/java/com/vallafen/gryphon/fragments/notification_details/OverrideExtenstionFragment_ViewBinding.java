/*
 * Binds fourteen views of the override-extension layout into an OverrideExtenstionFragment and
 * releases them again. The constructor resolves each id under source and assigns the view, typed
 * as the field's widget class, to the fragment. unbind nulls the same fourteen fields in the same
 * order. Between the two calls the fragment can use the fields without null checks; after unbind
 * it must not, and unbind itself succeeds only once.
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

public class OverrideExtenstionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind and is null afterwards, which is the state the guard in unbind
   * tests for.
   */
  private OverrideExtenstionFragment target;

  @UiThread
  public OverrideExtenstionFragment_ViewBinding(OverrideExtenstionFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw, with the quoted field name
    // in the message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.imgQuestion = Utils.findRequiredViewAsType(source, R.id.imgQuestion, "field 'imgQuestion'", ImageView.class);
    // Layout containers are bound with their own classes, LinearLayout and RelativeLayout, so a
    // layout that changes either of these to another view type fails the typed lookup.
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
    OverrideExtenstionFragment target = this.target;
    // A second unbind on the same binding ends here with IllegalStateException, because the first
    // one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The local copy is used from here on, since this.target is already null.
    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblDesc = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.lblTitle = null;
    target.imgQuestion = null;
    target.lnrTimeBar = null;
    target.rytTop = null;
    target.lbl0min = null;
    target.lbl15min = null;
    target.lbl1hr = null;
    target.lbl2hr = null;
  }
}
