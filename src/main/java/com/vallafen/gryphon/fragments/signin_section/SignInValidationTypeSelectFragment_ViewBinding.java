/*
 * Binds the seven views of the method-choice fragment: the constructor finds each id in source,
 * checks its type and stores it in the fragment's package-visible field. unbind nulls all those
 * fields and drops the fragment reference so the views can be released.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class SignInValidationTypeSelectFragment_ViewBinding implements Unbinder {
  private SignInValidationTypeSelectFragment target;

  @UiThread
  public SignInValidationTypeSelectFragment_ViewBinding(SignInValidationTypeSelectFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from the layout or the view is not of
    // the given class.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSubmit = Utils.findRequiredViewAsType(source, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", RadioButton.class);
    target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", RadioButton.class);
    target.lblEmail = Utils.findRequiredViewAsType(source, R.id.lblEmail, "field 'lblEmail'", TextView.class);
    target.lblMobileNumber = Utils.findRequiredViewAsType(source, R.id.lblMobileNumber, "field 'lblMobileNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInValidationTypeSelectFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblSubmit = null;
    target.radioGroup = null;
    target.radioButton1 = null;
    target.radioButton2 = null;
    target.lblEmail = null;
    target.lblMobileNumber = null;
  }
}
