/*
 * Binds the seventeen views of the sign-up fragment to its fields: the constructor resolves each
 * id in source as the given widget class, and unbind sets every field back to null. Construction
 * must run on the UI thread after the layout is inflated, since each lookup searches the given
 * view tree and fails on any absent id.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Holds the only reference to the fragment between binding and unbind; unbind nulls it.
 */
public class SignupFragment_ViewBinding implements Unbinder {
  private SignupFragment target;

  @UiThread
  public SignupFragment_ViewBinding(SignupFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has another type, so the layout must
    // contain all seventeen ids.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSignUp = Utils.findRequiredViewAsType(source, R.id.lblSignUp, "field 'lblSignUp'", TextView.class);
    target.lblSignUpNew = Utils.findRequiredViewAsType(source, R.id.lblSignUpNew, "field 'lblSignUpNew'", TextView.class);
    target.lblEdit = Utils.findRequiredViewAsType(source, R.id.lblEdit, "field 'lblEdit'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    // lblFacebook is bound as an ImageView, as in the sign-in binder.
    target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", ImageView.class);
    target.lblAlreadyHaveAccount = Utils.findRequiredViewAsType(source, R.id.lblAlreadyHaveAccount, "field 'lblAlreadyHaveAccount'", TextView.class);
    target.lblTermsOfService = Utils.findRequiredViewAsType(source, R.id.lblTermsOfService, "field 'lblTermsOfService'", TextView.class);
    target.lblPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.lblPrivacyPolicy, "field 'lblPrivacyPolicy'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", EditText.class);
    // Both option containers are bound as LinearLayout, so the layout must declare them as
    // LinearLayout or a subclass of it.
    target.llSignUpOptionsConfirm = Utils.findRequiredViewAsType(source, R.id.llSignUpOptionsConfirm, "field 'llSignUpOptionsConfirm'", LinearLayout.class);
    target.llSignUpOptions = Utils.findRequiredViewAsType(source, R.id.llSignUpOptions, "field 'llSignUpOptions'", LinearLayout.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.lblUserName = Utils.findRequiredViewAsType(source, R.id.lblUserName, "field 'lblUserName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupFragment target = this.target;
    // A repeated unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in the same order they were bound, all seventeen of them.
    target.frmBackArrow = null;
    target.lblSignUp = null;
    target.lblSignUpNew = null;
    target.lblEdit = null;
    target.lblNext = null;
    target.lblFacebook = null;
    target.lblAlreadyHaveAccount = null;
    target.lblTermsOfService = null;
    target.lblPrivacyPolicy = null;
    target.txtName = null;
    target.txtUserName = null;
    target.txtPassword = null;
    target.txtConfirmPassword = null;
    target.llSignUpOptionsConfirm = null;
    target.llSignUpOptions = null;
    target.lblName = null;
    target.lblUserName = null;
  }
}
