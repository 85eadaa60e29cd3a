/*
 * Connects a ChangePasswordFragment to the views of its layout. The constructor looks up each
 * required widget by resource id in the given root view and stores it in the fragment field of the
 * same name, and unbind clears those same fields. The two calls must happen in order, bind once
 * and then unbind once, because a second unbind finds no target and throws.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  @UiThread
  public ChangePasswordFragment_ViewBinding(ChangePasswordFragment target, View source) {
    this.target = target;

    // The quoted field name only feeds the error raised when the id is absent or the view is not
    // of the requested class, so a layout missing any of these ids fails here rather than later in
    // the fragment.
    target.lblChangePassword = Utils.findRequiredViewAsType(source, R.id.lblChangePassword, "field 'lblChangePassword'", TextView.class);
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    target.txtCurrentPassword = Utils.findRequiredViewAsType(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblChangePassword = null;
    target.lblCancel = null;
    target.frmBackArrow = null;
    target.lblAppVersion = null;
    target.txtCurrentPassword = null;
    target.txtPassword = null;
    target.txtConfirmPassword = null;
  }
}
