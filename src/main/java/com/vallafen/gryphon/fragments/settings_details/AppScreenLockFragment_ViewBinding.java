/*
 * Binds the back arrow, Save label and switch image of AppScreenLockFragment from its layout by ID
 * and nulls them again on unbind. A missing or wrongly typed view makes the ButterKnife lookup
 * throw.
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

public class AppScreenLockFragment_ViewBinding implements Unbinder {
  private AppScreenLockFragment target;

  @UiThread
  public AppScreenLockFragment_ViewBinding(AppScreenLockFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.imgEnableScreenLock = Utils.findRequiredViewAsType(source, R.id.imgEnableScreenLock, "field 'imgEnableScreenLock'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so calling unbind a second time throws instead of
    // repeating the work.
    AppScreenLockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblSave = null;
    target.imgEnableScreenLock = null;
  }
}
