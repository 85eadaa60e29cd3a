/*
 * Links the view fields of EmailValidationFragment to the views of its layout for ButterKnife. The
 * constructor fills each field, and unbind sets them all back to null.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.otpview.OtpView;

public class EmailValidationFragment_ViewBinding implements Unbinder {
  private EmailValidationFragment target;

  @UiThread
  public EmailValidationFragment_ViewBinding(EmailValidationFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up each id in source and casts the view to the given class. A
    // missing id or a wrong type throws an exception naming the field, so a layout mismatch fails
    // at bind time.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblResendCode = Utils.findRequiredViewAsType(source, R.id.lblResendCode, "field 'lblResendCode'", TextView.class);
    target.lblMobileCode = Utils.findRequiredViewAsType(source, R.id.lblMobileCode, "field 'lblMobileCode'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
    target.lblEmailInfo = Utils.findRequiredViewAsType(source, R.id.lblEmailInfo, "field 'lblEmailInfo'", TextView.class);
    target.lblOTPNotReceived = Utils.findRequiredViewAsType(source, R.id.lblOTPNotReceived, "field 'lblOTPNotReceived'", TextView.class);
    target.otp_view = Utils.findRequiredViewAsType(source, R.id.otp_view, "field 'otp_view'", OtpView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailValidationFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views of the old layout.
    target.frmBackArrow = null;
    target.lblNext = null;
    target.lblResendCode = null;
    target.lblMobileCode = null;
    target.lblContactSupport = null;
    target.lblEmailInfo = null;
    target.lblOTPNotReceived = null;
    target.otp_view = null;
  }
}
