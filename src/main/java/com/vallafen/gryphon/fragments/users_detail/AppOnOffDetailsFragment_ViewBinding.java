/*
 * Connects an AppOnOffDetailsFragment to its layout. The constructor looks up nine required views
 * by id in the given root view and assigns each one, type-checked, to the matching fragment field.
 * unbind later clears every one of those fields. Each binding can be released only once; a second
 * unbind throws IllegalStateException, because the stored target is nulled first.
 */
package com.vallafen.gryphon.fragments.users_detail;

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

public class AppOnOffDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards means the bindings are released.
   */
  private AppOnOffDetailsFragment target;

  @UiThread
  public AppOnOffDetailsFragment_ViewBinding(AppOnOffDetailsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the field, if the layout lacks the id or the view has
    // another class, so the layout must contain all nine views.
    target.imgUserImage = Utils.findRequiredViewAsType(source, R.id.imgUserImage, "field 'imgUserImage'", ImageView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmBg = Utils.findRequiredViewAsType(source, R.id.frmBg, "field 'frmBg'", FrameLayout.class);
    target.lblAppName = Utils.findRequiredViewAsType(source, R.id.lblAppName, "field 'lblAppName'", TextView.class);
    target.lblBlockAppsAlert = Utils.findRequiredViewAsType(source, R.id.lblBlockAppsAlert, "field 'lblBlockAppsAlert'", TextView.class);
    target.imgAllowDuringNormalTime = Utils.findRequiredViewAsType(source, R.id.imgAllowDuringNormalTime, "field 'imgAllowDuringNormalTime'", ImageView.class);
    target.imgallowduringHomeworkSwitch = Utils.findRequiredViewAsType(source, R.id.imgallowduringHomeworkSwitch, "field 'imgallowduringHomeworkSwitch'", ImageView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    target.ll_allowduringHomework = Utils.findRequiredViewAsType(source, R.id.ll_allowduringHomework, "field 'll_allowduringHomework'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppOnOffDetailsFragment target = this.target;
    // Detaching the target before nulling its fields makes a repeated unbind fail here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUserImage = null;
    target.frmBackArrow = null;
    target.frmBg = null;
    target.lblAppName = null;
    target.lblBlockAppsAlert = null;
    target.imgAllowDuringNormalTime = null;
    target.imgallowduringHomeworkSwitch = null;
    target.lblDelete = null;
    target.ll_allowduringHomework = null;
  }
}
