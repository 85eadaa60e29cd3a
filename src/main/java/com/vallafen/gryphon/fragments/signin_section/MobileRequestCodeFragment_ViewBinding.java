/*
 * Connects the views of a MobileRequestCodeFragment layout to that fragment's fields and later
 * detaches them. The constructor looks up twenty-four view ids in the given root view, casts each
 * one to its declared widget type and stores it on the target. unbind then clears every one of
 * those fields. The constructor must run after the layout is inflated and before the fragment
 * touches any of the fields, and unbind may be called only once per instance.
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

public class MobileRequestCodeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is non-null from construction until unbind, and null
   * afterwards marks this binding as spent.
   */
  private MobileRequestCodeFragment target;

  /**
   * Each lookup uses ButterKnife's required-view helper. It throws an IllegalStateException naming
   * the field from the quoted description when the id is absent from source or the view has
   * another type, so a layout missing one of these ids fails here rather than later with a null
   * field. The assignments run in order, so the first failing lookup leaves all later fields
   * unset.
   */
  @UiThread
  public MobileRequestCodeFragment_ViewBinding(MobileRequestCodeFragment target, View source) {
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
    target.lblRequestNewCode = Utils.findRequiredViewAsType(source, R.id.lblRequestNewCode, "field 'lblRequestNewCode'", TextView.class);
    target.lblReceiveOtpInEmail = Utils.findRequiredViewAsType(source, R.id.lblReceiveOtpInEmail, "field 'lblReceiveOtpInEmail'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
    target.rlayoutCountry = Utils.findRequiredViewAsType(source, R.id.rlayoutCountry, "field 'rlayoutCountry'", RelativeLayout.class);
    target.llayoutCountryCode = Utils.findRequiredViewAsType(source, R.id.llayoutCountryCode, "field 'llayoutCountryCode'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call this version, or these fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the instance field is cleared before any view field is
    // nulled, so a second call finds null and throws instead of running again.
    MobileRequestCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the views of a destroyed layout.
    // After this the fragment must not use these fields until a new binding is made.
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
    target.lblRequestNewCode = null;
    target.lblReceiveOtpInEmail = null;
    target.lblContactSupport = null;
    target.rlayoutCountry = null;
    target.llayoutCountryCode = null;
  }
}
