/*
 * Binds fourteen views of SignInTwoFactorAuthFragment's layout to that fragment's fields and
 * releases them on unbind. The constructor looks up each id in the root view, casts it to its
 * widget type and assigns it; unbind nulls the same fields. Binding must happen after inflation
 * and before the fragment uses any field, and each instance can be unbound only once.
 */
package com.vallafen.gryphon.fragments.signin_section;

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
import com.vallafen.gryphon.ui.otpview.OtpView;

public class SignInTwoFactorAuthFragment_ViewBinding implements Unbinder {
  private SignInTwoFactorAuthFragment target;

  /**
   * A required-view lookup throws IllegalStateException, naming the field from its description,
   * when an id is absent or the view has a different class. The fields are assigned in order, so a
   * failure leaves the later ones unset.
   */
  @UiThread
  public SignInTwoFactorAuthFragment_ViewBinding(SignInTwoFactorAuthFragment target,
      View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rlMobileValidation = Utils.findRequiredViewAsType(source, R.id.rlMobileValidation, "field 'rlMobileValidation'", RelativeLayout.class);
    target.rlOTPValidation = Utils.findRequiredViewAsType(source, R.id.rlOTPValidation, "field 'rlOTPValidation'", RelativeLayout.class);
    target.rl2FactorCompleted = Utils.findRequiredViewAsType(source, R.id.rl2FactorCompleted, "field 'rl2FactorCompleted'", RelativeLayout.class);
    target.txtMobileNumber = Utils.findRequiredViewAsType(source, R.id.txtMobileNumber, "field 'txtMobileNumber'", EditText.class);
    target.lblSendCode = Utils.findRequiredViewAsType(source, R.id.lblSendCode, "field 'lblSendCode'", TextView.class);
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.lblMobileNumberView = Utils.findRequiredViewAsType(source, R.id.lblMobileNumberView, "field 'lblMobileNumberView'", TextView.class);
    target.lblCodeSentTo = Utils.findRequiredViewAsType(source, R.id.lblCodeSentTo, "field 'lblCodeSentTo'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblResendCode = Utils.findRequiredViewAsType(source, R.id.lblResendCode, "field 'lblResendCode'", TextView.class);
    target.lblCompletedMessageNumber = Utils.findRequiredViewAsType(source, R.id.lblCompletedMessageNumber, "field 'lblCompletedMessageNumber'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.otp_view = Utils.findRequiredViewAsType(source, R.id.otp_view, "field 'otp_view'", OtpView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the stored target before nulling the fields makes a repeated unbind throw "Bindings
    // already cleared" rather than run twice.
    SignInTwoFactorAuthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no references to the old views, and reading these fields
    // before a new binding gives null.
    target.frmBackArrow = null;
    target.rlMobileValidation = null;
    target.rlOTPValidation = null;
    target.rl2FactorCompleted = null;
    target.txtMobileNumber = null;
    target.lblSendCode = null;
    target.lblCancel = null;
    target.lblMobileNumberView = null;
    target.lblCodeSentTo = null;
    target.lblNext = null;
    target.lblResendCode = null;
    target.lblCompletedMessageNumber = null;
    target.lblDone = null;
    target.otp_view = null;
  }
}
