/*
 * Binds the eleven views that UnPauseFragment uses, namely the labels, images and layouts from its
 * inflated layout, to that fragment's fields, and clears them again. The constructor must run on
 * the UI thread with the inflated root as source. unbind nulls every field it set and can be
 * called only once.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class UnPauseFragment_ViewBinding implements Unbinder {
  private UnPauseFragment target;

  @UiThread
  public UnPauseFragment_ViewBinding(UnPauseFragment target, View source) {
    this.target = target;

    // Each lookup takes the view id, a field description used in the error message, and the
    // expected class; a missing view or one of the wrong type makes the lookup fail instead of
    // leaving the field null.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblAllDevices = Utils.findRequiredViewAsType(source, R.id.lblAllDevices, "field 'lblAllDevices'", TextView.class);
    target.lblThisDevice = Utils.findRequiredViewAsType(source, R.id.lblThisDevice, "field 'lblThisDevice'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.rytDevices = Utils.findRequiredViewAsType(source, R.id.rytDevices, "field 'rytDevices'", RelativeLayout.class);
    target.rytTop = Utils.findRequiredViewAsType(source, R.id.rytTop, "field 'rytTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnPauseFragment target = this.target;
    // Clearing target records that unbinding has happened, so a repeated call throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment holds no references to the old views once they are
    // gone.
    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblTitle = null;
    target.lblDesc = null;
    target.lblAllDevices = null;
    target.lblThisDevice = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.rytDevices = null;
    target.rytTop = null;
  }
}
