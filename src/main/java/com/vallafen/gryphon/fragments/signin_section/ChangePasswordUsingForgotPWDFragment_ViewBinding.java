/*
 * Binds the seven view fields of ChangePasswordUsingForgotPWDFragment to views in an inflated
 * layout, and clears them again on unbind. The constructor fills the fields. unbind nulls them and
 * may be called only once per binding.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class ChangePasswordUsingForgotPWDFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the binding as already cleared.
   */
  private ChangePasswordUsingForgotPWDFragment target;

  @UiThread
  public ChangePasswordUsingForgotPWDFragment_ViewBinding(
      ChangePasswordUsingForgotPWDFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type raises an error whose
    // message names the field from the description string.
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
    ChangePasswordUsingForgotPWDFragment target = this.target;
    // A second unbind fails here rather than doing nothing, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the views, so the fragment no longer
    // holds the old view tree.
    target.lblChangePassword = null;
    target.lblCancel = null;
    target.frmBackArrow = null;
    target.lblAppVersion = null;
    target.txtCurrentPassword = null;
    target.txtPassword = null;
    target.txtConfirmPassword = null;
  }
}
