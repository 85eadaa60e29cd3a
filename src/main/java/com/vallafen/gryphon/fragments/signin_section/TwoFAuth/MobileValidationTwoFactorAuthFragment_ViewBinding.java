/*
 * Binds nineteen views of an inflated layout to the same-named fields of a
 * MobileValidationTwoFactorAuthFragment, and clears them again later. The constructor looks up
 * each view by resource id in the given source view, casts it to the field's widget type and
 * assigns it. unbind() then sets every one of those fields to null and drops its own reference to
 * the fragment. Calls must be ordered: one construction, then at most one unbind(), because a
 * second unbind() finds the target already cleared and throws.
 */
package com.vallafen.gryphon.fragments.signin_section.TwoFAuth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.otpview.OtpView;

public class MobileValidationTwoFactorAuthFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; it is null after unbind(), and that null is how a repeated
   * unbind is detected.
   */
  private MobileValidationTwoFactorAuthFragment target;

  /**
   * Each lookup goes through ButterKnife's required-view helper, which throws if the id is absent
   * from source or the view is not of the requested class. A layout lacking any of these nineteen
   * ids therefore fails here rather than leaving a null field.
   */
  @UiThread
  public MobileValidationTwoFactorAuthFragment_ViewBinding(
      MobileValidationTwoFactorAuthFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rlMobileValidation = Utils.findRequiredViewAsType(source, R.id.rlMobileValidation, "field 'rlMobileValidation'", RelativeLayout.class);
    target.rlOTPValidation = Utils.findRequiredViewAsType(source, R.id.rlOTPValidation, "field 'rlOTPValidation'", RelativeLayout.class);
    target.rl2FactorCompleted = Utils.findRequiredViewAsType(source, R.id.rl2FactorCompleted, "field 'rl2FactorCompleted'", RelativeLayout.class);
    target.txtMobileNumber = Utils.findRequiredViewAsType(source, R.id.txtMobileNumber, "field 'txtMobileNumber'", EditText.class);
    target.lblSendCode = Utils.findRequiredViewAsType(source, R.id.lblSendCode, "field 'lblSendCode'", TextView.class);
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.lblCodeSentTo = Utils.findRequiredViewAsType(source, R.id.lblCodeSentTo, "field 'lblCodeSentTo'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblResendCode = Utils.findRequiredViewAsType(source, R.id.lblResendCode, "field 'lblResendCode'", TextView.class);
    target.lblResendCodeonEmail = Utils.findRequiredViewAsType(source, R.id.lblResendCodeonEmail, "field 'lblResendCodeonEmail'", TextView.class);
    target.lblCompletedMessage = Utils.findRequiredViewAsType(source, R.id.lblCompletedMessage, "field 'lblCompletedMessage'", TextView.class);
    target.lblCompletedMessageNumber = Utils.findRequiredViewAsType(source, R.id.lblCompletedMessageNumber, "field 'lblCompletedMessageNumber'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.rlCountry = Utils.findRequiredViewAsType(source, R.id.rlCountry, "field 'rlCountry'", RelativeLayout.class);
    target.llCountry = Utils.findRequiredViewAsType(source, R.id.llCountry, "field 'llCountry'", LinearLayout.class);
    target.lblCountry = Utils.findRequiredViewAsType(source, R.id.lblCountry, "field 'lblCountry'", TextView.class);
    target.lblMobileCountryCode = Utils.findRequiredViewAsType(source, R.id.lblMobileCountryCode, "field 'lblMobileCountryCode'", TextView.class);
    target.otp_view = Utils.findRequiredViewAsType(source, R.id.otp_view, "field 'otp_view'", OtpView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the member is cleared, so the fields below can still
    // be nulled through it.
    MobileValidationTwoFactorAuthFragment target = this.target;
    // Guards against a second unbind(), since the first one already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.rlMobileValidation = null;
    target.rlOTPValidation = null;
    target.rl2FactorCompleted = null;
    target.txtMobileNumber = null;
    target.lblSendCode = null;
    target.lblCancel = null;
    target.lblCodeSentTo = null;
    target.lblNext = null;
    target.lblResendCode = null;
    target.lblResendCodeonEmail = null;
    target.lblCompletedMessage = null;
    target.lblCompletedMessageNumber = null;
    target.lblDone = null;
    target.rlCountry = null;
    target.llCountry = null;
    target.lblCountry = null;
    target.lblMobileCountryCode = null;
    target.otp_view = null;
  }
}
