/*
 * Binds five fields of a HomeboundNotificationSettingsFragment by id in its constructor and resets
 * the same five to null in an unbind that succeeds only once.
 */
package com.vallafen.gryphon.fragments.settings_details;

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

/**
 * Binds the views of HomeboundNotificationSettingsFragment's layout
 * (fragment_homeboundnotificationsettings) to its fields. unbind() clears them again.
 */
public class HomeboundNotificationSettingsFragment_ViewBinding implements Unbinder {
  private HomeboundNotificationSettingsFragment target;

  /**
   * Each lookup below throws IllegalStateException, quoting the field text, if the id is missing
   * under source or the view's class does not match.
   */
  @UiThread
  public HomeboundNotificationSettingsFragment_ViewBinding(HomeboundNotificationSettingsFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNotificationTime = Utils.findRequiredViewAsType(source, R.id.lblNotificationTime, "field 'lblNotificationTime'", TextView.class);
    // Bound as a RelativeLayout, so the view at ll_notification_time must be that class or a
    // subclass.
    target.ll_notification_time = Utils.findRequiredViewAsType(source, R.id.ll_notification_time, "field 'll_notification_time'", RelativeLayout.class);
    target.imgEnableHomeboundNotification = Utils.findRequiredViewAsType(source, R.id.imgEnableHomeboundNotification, "field 'imgEnableHomeboundNotification'", ImageView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeboundNotificationSettingsFragment target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the five fields set above so the fragment holds no views after unbind.
    target.frmBackArrow = null;
    target.lblNotificationTime = null;
    target.ll_notification_time = null;
    target.imgEnableHomeboundNotification = null;
    target.lblSave = null;
  }
}
