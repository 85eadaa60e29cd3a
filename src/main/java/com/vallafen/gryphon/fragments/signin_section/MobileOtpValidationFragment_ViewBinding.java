/*
 * Connects MobileOtpValidationFragment's twenty-five view fields to views under a given root, and
 * releases them again. The constructor looks up each id in source and assigns the view straight
 * into the fragment's field, after checking it as a TextView, FrameLayout, RelativeLayout,
 * LinearLayout, EditText or the custom OtpView; unbind reverses this. Construction must come
 * before any use of those fields, and unbind may run only once per binding.
 */
package com.vallafen.gryphon.fragments.signin_section;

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

public class MobileOtpValidationFragment_ViewBinding implements Unbinder {
  private MobileOtpValidationFragment target;

  /**
   * Marked for the UI thread because it reads the view hierarchy. Every lookup is required: the
   * first missing or mistyped view throws, naming the quoted field, and any fields assigned before
   * it stay set.
   */
  @UiThread
  public MobileOtpValidationFragment_ViewBinding(MobileOtpValidationFragment target,
      View source) {
    this.target = target;

    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rlMobileOTPValidation = Utils.findRequiredViewAsType(source, R.id.rlMobileOTPValidation, "field 'rlMobileOTPValidation'", RelativeLayout.class);
    target.rLayoutOtpVerify = Utils.findRequiredViewAsType(source, R.id.rLayoutOtpVerify, "field 'rLayoutOtpVerify'", RelativeLayout.class);
    target.rlMobileValidation = Utils.findRequiredViewAsType(source, R.id.rlMobileValidation, "field 'rlMobileValidation'", RelativeLayout.class);
    target.rlOTPValidation = Utils.findRequiredViewAsType(source, R.id.rlOTPValidation, "field 'rlOTPValidation'", RelativeLayout.class);
    target.lblCountry = Utils.findRequiredViewAsType(source, R.id.lblCountry, "field 'lblCountry'", TextView.class);
    target.lblMobileCountryCode = Utils.findRequiredViewAsType(source, R.id.lblMobileCountryCode, "field 'lblMobileCountryCode'", TextView.class);
    target.lblFirstMobileCountryCode = Utils.findRequiredViewAsType(source, R.id.lblFirstMobileCountryCode, "field 'lblFirstMobileCountryCode'", TextView.class);
    // Both OtpView fields use the custom view class, so the layout must declare that class at
    // these ids for the type check to pass.
    target.otp_view = Utils.findRequiredViewAsType(source, R.id.otp_view, "field 'otp_view'", OtpView.class);
    target.otp_view_verify = Utils.findRequiredViewAsType(source, R.id.otp_view_verify, "field 'otp_view_verify'", OtpView.class);
    target.txtFirstMobileNumber = Utils.findRequiredViewAsType(source, R.id.txtFirstMobileNumber, "field 'txtFirstMobileNumber'", EditText.class);
    target.txtConfirmMobileNumber = Utils.findRequiredViewAsType(source, R.id.txtConfirmMobileNumber, "field 'txtConfirmMobileNumber'", EditText.class);
    target.lblMobilDataInfo = Utils.findRequiredViewAsType(source, R.id.lblMobilDataInfo, "field 'lblMobilDataInfo'", TextView.class);
    target.lblSendOtpCode = Utils.findRequiredViewAsType(source, R.id.lblSendOtpCode, "field 'lblSendOtpCode'", TextView.class);
    target.lblCancelOption = Utils.findRequiredViewAsType(source, R.id.lblCancelOption, "field 'lblCancelOption'", TextView.class);
    target.rlCountry = Utils.findRequiredViewAsType(source, R.id.rlCountry, "field 'rlCountry'", RelativeLayout.class);
    target.llCountry = Utils.findRequiredViewAsType(source, R.id.llCountry, "field 'llCountry'", LinearLayout.class);
    target.lblMobileOtpInfo = Utils.findRequiredViewAsType(source, R.id.lblMobileOtpInfo, "field 'lblMobileOtpInfo'", TextView.class);
    target.lblMobileNumberDetail = Utils.findRequiredViewAsType(source, R.id.lblMobileNumberDetail, "field 'lblMobileNumberDetail'", TextView.class);
    target.lblRequestNewCode = Utils.findRequiredViewAsType(source, R.id.lblRequestNewCode, "field 'lblRequestNewCode'", TextView.class);
    target.lblReceiveOtpInEmail = Utils.findRequiredViewAsType(source, R.id.lblReceiveOtpInEmail, "field 'lblReceiveOtpInEmail'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
    target.rlayoutCountry = Utils.findRequiredViewAsType(source, R.id.rlayoutCountry, "field 'rlayoutCountry'", RelativeLayout.class);
    target.llayoutCountryCode = Utils.findRequiredViewAsType(source, R.id.llayoutCountryCode, "field 'llayoutCountryCode'", LinearLayout.class);
  }

  /**
   * Takes the fragment reference and clears it, and only then sets the fields to null through the
   * local copy. A repeated call therefore sees null and throws IllegalStateException instead of
   * clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    MobileOtpValidationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the fragment's references to the view tree, so the views can be
    // collected while the fragment object itself lives on.
    target.lblHeader = null;
    target.frmBackArrow = null;
    target.rlMobileOTPValidation = null;
    target.rLayoutOtpVerify = null;
    target.rlMobileValidation = null;
    target.rlOTPValidation = null;
    target.lblCountry = null;
    target.lblMobileCountryCode = null;
    target.lblFirstMobileCountryCode = null;
    target.otp_view = null;
    target.otp_view_verify = null;
    target.txtFirstMobileNumber = null;
    target.txtConfirmMobileNumber = null;
    target.lblMobilDataInfo = null;
    target.lblSendOtpCode = null;
    target.lblCancelOption = null;
    target.rlCountry = null;
    target.llCountry = null;
    target.lblMobileOtpInfo = null;
    target.lblMobileNumberDetail = null;
    target.lblRequestNewCode = null;
    target.lblReceiveOtpInEmail = null;
    target.lblContactSupport = null;
    target.rlayoutCountry = null;
    target.llayoutCountryCode = null;
  }
}
