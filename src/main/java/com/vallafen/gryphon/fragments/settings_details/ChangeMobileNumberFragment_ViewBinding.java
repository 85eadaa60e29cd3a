/*
 * Connects a ChangeMobileNumberFragment to the views of its layout through ButterKnife's Unbinder
 * contract. The constructor looks up each view by its resource id inside the given root view and
 * assigns it to the matching fragment field. unbind later sets those same fields back to null. The
 * binding keeps the fragment in one field, and that field records whether the bindings are live.
 * The constructor must therefore run before unbind, and unbind may run only once per binding.
 */
package com.vallafen.gryphon.fragments.settings_details;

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

public class ChangeMobileNumberFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private ChangeMobileNumberFragment target;

  /**
   * Must run on the UI thread, after a layout holding every id listed below has been inflated
   * under source.
   */
  @UiThread
  public ChangeMobileNumberFragment_ViewBinding(ChangeMobileNumberFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class, and the quoted field name goes into that error message. A layout missing any of
    // these views stops binding partway, with the fields above it already assigned.
    target.lbl_header = Utils.findRequiredViewAsType(source, R.id.lbl_header, "field 'lbl_header'", TextView.class);
    target.lblchangePhoneNumber = Utils.findRequiredViewAsType(source, R.id.lblchangePhoneNumber, "field 'lblchangePhoneNumber'", TextView.class);
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.txtNewPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtNewPhoneNumber, "field 'txtNewPhoneNumber'", EditText.class);
    target.txtConforimPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtConforimPhoneNumber, "field 'txtConforimPhoneNumber'", EditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", EditText.class);
    target.rlCountry = Utils.findRequiredViewAsType(source, R.id.rlCountry, "field 'rlCountry'", RelativeLayout.class);
    target.llCountry = Utils.findRequiredViewAsType(source, R.id.llCountry, "field 'llCountry'", LinearLayout.class);
    target.lblCountry = Utils.findRequiredViewAsType(source, R.id.lblCountry, "field 'lblCountry'", TextView.class);
    target.lblMobileCountryCode = Utils.findRequiredViewAsType(source, R.id.lblMobileCountryCode, "field 'lblMobileCountryCode'", TextView.class);
    target.lblMobileCountryCodeConfirm = Utils.findRequiredViewAsType(source, R.id.lblMobileCountryCodeConfirm, "field 'lblMobileCountryCodeConfirm'", TextView.class);
    target.rlMobileValidation = Utils.findRequiredViewAsType(source, R.id.rlMobileValidation, "field 'rlMobileValidation'", RelativeLayout.class);
    target.rlOTPValidation = Utils.findRequiredViewAsType(source, R.id.rlOTPValidation, "field 'rlOTPValidation'", RelativeLayout.class);
    target.rl2FactorCompleted = Utils.findRequiredViewAsType(source, R.id.rl2FactorCompleted, "field 'rl2FactorCompleted'", RelativeLayout.class);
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
    ChangeMobileNumberFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the view fields so that the binding itself no longer references the fragment.
    this.target = null;

    // Once unbind returns, every listed field in the fragment reads null, so fragment code
    // touching these views must not run until a new binding is created.
    target.lbl_header = null;
    target.lblchangePhoneNumber = null;
    target.lblCancel = null;
    target.frmBackArrow = null;
    target.txtNewPhoneNumber = null;
    target.txtConforimPhoneNumber = null;
    target.txtConfirmPassword = null;
    target.rlCountry = null;
    target.llCountry = null;
    target.lblCountry = null;
    target.lblMobileCountryCode = null;
    target.lblMobileCountryCodeConfirm = null;
    target.rlMobileValidation = null;
    target.rlOTPValidation = null;
    target.rl2FactorCompleted = null;
    target.lblCodeSentTo = null;
    target.lblNext = null;
    target.lblResendCode = null;
    target.lblCompletedMessageNumber = null;
    target.lblDone = null;
    target.otp_view = null;
  }
}
