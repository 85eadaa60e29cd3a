/*
 * Connects a SecondaryAdminRequestFragment to its inflated layout. The constructor looks up each
 * view by id in the source view, casts it to its widget type and stores it in the matching
 * fragment field, and unbind() sets those same fields back to null. Binding must happen before the
 * fragment's init reads the fields, and unbind() may run only once per binding.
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

public class SecondaryAdminRequestFragment_ViewBinding implements Unbinder {
  private SecondaryAdminRequestFragment target;

  @UiThread
  public SecondaryAdminRequestFragment_ViewBinding(SecondaryAdminRequestFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing from the layout or the view has another class, so
    // every id listed here must exist in the inflated layout.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    // The two action images are found under the bedtime accept and reject ids but stored in
    // imgAllowAccess and imgBlockAccess; these are the ids the fragment's OnClick switches on.
    target.imgAllowAccess = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgAllowAccess'", ImageView.class);
    target.imgBlockAccess = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBlockAccess'", ImageView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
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
    SecondaryAdminRequestFragment target = this.target;
    // target is cleared before the fields, so a second unbind() fails here instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblDesc = null;
    target.imgNotificationListImage = null;
    target.imgAllowAccess = null;
    target.imgBlockAccess = null;
    target.lblTitle = null;
    target.lnrTimeBar = null;
    target.rytTop = null;
    target.lbl0min = null;
    target.lbl15min = null;
    target.lbl1hr = null;
    target.lbl2hr = null;
  }
}
