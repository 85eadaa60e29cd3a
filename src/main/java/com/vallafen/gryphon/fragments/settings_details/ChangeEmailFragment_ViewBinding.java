/*
 * Looks up twelve required views by id in the given root view and stores each one, cast to its
 * widget type, in the matching field of ChangeEmailFragment; unbind later sets the same twelve
 * fields back to null.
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

public class ChangeEmailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind() runs and is null afterwards, which is how a second unbind
   * call is detected.
   */
  private ChangeEmailFragment target;

  /**
   * Every lookup is required: ButterKnife's Utils throws if an id is missing or its view has
   * another type, and names the field from the quoted description, so the layout must contain all
   * twelve ids.
   */
  @UiThread
  public ChangeEmailFragment_ViewBinding(ChangeEmailFragment target, View source) {
    this.target = target;

    target.lblChangeEmail = Utils.findRequiredViewAsType(source, R.id.lblChangeEmail, "field 'lblChangeEmail'", TextView.class);
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblAppVersion = Utils.findRequiredViewAsType(source, R.id.lblAppVersion, "field 'lblAppVersion'", TextView.class);
    target.txtCurrentEmail = Utils.findRequiredViewAsType(source, R.id.txtCurrentEmail, "field 'txtCurrentEmail'", EditText.class);
    target.txtNewEmail = Utils.findRequiredViewAsType(source, R.id.txtNewEmail, "field 'txtNewEmail'", EditText.class);
    target.txtConfirmEmail = Utils.findRequiredViewAsType(source, R.id.txtConfirmEmail, "field 'txtConfirmEmail'", EditText.class);
    target.txtConfirmEmailPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmEmailPassword, "field 'txtConfirmEmailPassword'", EditText.class);
    target.txtCurrentPassword = Utils.findRequiredViewAsType(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", EditText.class);
    target.lblChangePassword = Utils.findRequiredViewAsType(source, R.id.lblChangePassword, "field 'lblChangePassword'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared before the views are nulled, so a repeated unbind throws
    // IllegalStateException instead of running again.
    ChangeEmailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references means the fragment no longer holds the old layout's views once
    // unbound.
    target.lblChangeEmail = null;
    target.lblCancel = null;
    target.frmBackArrow = null;
    target.lblAppVersion = null;
    target.txtCurrentEmail = null;
    target.txtNewEmail = null;
    target.txtConfirmEmail = null;
    target.txtConfirmEmailPassword = null;
    target.txtCurrentPassword = null;
    target.txtPassword = null;
    target.txtConfirmPassword = null;
    target.lblChangePassword = null;
  }
}
