/*
 * Looks up the ten views of a sign-in screen in an inflated layout, stores each in a field of the
 * fragment, and nulls those fields again when unbind is called. The constructor does every lookup
 * at once against source, so the layout must already be inflated. The binding keeps the fragment
 * in its own field so that unbind knows whose fields to clear, and a second unbind is refused.
 */
package com.vallafen.gryphon.fragments.signin_section.TwoFAuth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class StartTwoFactorAuthFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null afterwards marks this binding as used
   * up.
   */
  private StartTwoFactorAuthFragment target;

  @UiThread
  public StartTwoFactorAuthFragment_ViewBinding(StartTwoFactorAuthFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException with the quoted field name in its message if source
    // has no view with that id or the view is not of the given class, so a layout lacking any of
    // these ids fails here rather than later.
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rlStart2StepVerification = Utils.findRequiredViewAsType(source, R.id.rlStart2StepVerification, "field 'rlStart2StepVerification'", RelativeLayout.class);
    target.rlEmailValidation = Utils.findRequiredViewAsType(source, R.id.rlEmailValidation, "field 'rlEmailValidation'", RelativeLayout.class);
    target.lblNotNow = Utils.findRequiredViewAsType(source, R.id.lblNotNow, "field 'lblNotNow'", TextView.class);
    target.lblStart2Step = Utils.findRequiredViewAsType(source, R.id.lblStart2Step, "field 'lblStart2Step'", TextView.class);
    target.lblContinue = Utils.findRequiredViewAsType(source, R.id.lblContinue, "field 'lblContinue'", TextView.class);
    target.lblForgotPassword = Utils.findRequiredViewAsType(source, R.id.lblForgotPassword, "field 'lblForgotPassword'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    // txtPassword is the only view here checked as EditText, so its layout element must be an
    // EditText or a subclass of it; txtEmail only has to be some TextView.
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // this.target is copied to a local and set to null before any field is cleared, so a repeated
    // call reaches the guard, throws, and clears nothing.
    StartTwoFactorAuthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblHeader = null;
    target.frmBackArrow = null;
    target.rlStart2StepVerification = null;
    target.rlEmailValidation = null;
    target.lblNotNow = null;
    target.lblStart2Step = null;
    target.lblContinue = null;
    target.lblForgotPassword = null;
    target.txtEmail = null;
    target.txtPassword = null;
  }
}
