/*
 * Binds six required views of ChangeEmailValidationFragment by id from the given root view, and
 * unbind nulls them again; ButterKnife.bind runs this in each onCreateView of that fragment,
 * including when its kept view is bound once more.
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

public class ChangeEmailValidationFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind() and null afterwards, so a second unbind is detected and refused.
   */
  private ChangeEmailValidationFragment target;

  @UiThread
  public ChangeEmailValidationFragment_ViewBinding(ChangeEmailValidationFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes these required lookups throw with the quoted
    // field name, so the validation layout must define all six ids.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.code_first = Utils.findRequiredViewAsType(source, R.id.code_first, "field 'code_first'", EditText.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblResendCode = Utils.findRequiredViewAsType(source, R.id.lblResendCode, "field 'lblResendCode'", TextView.class);
    target.lblEmailInfo = Utils.findRequiredViewAsType(source, R.id.lblEmailInfo, "field 'lblEmailInfo'", TextView.class);
    target.lblOTPNotReceived = Utils.findRequiredViewAsType(source, R.id.lblOTPNotReceived, "field 'lblOTPNotReceived'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeEmailValidationFragment target = this.target;
    // The target is cleared before the fields are nulled, so calling unbind twice throws
    // IllegalStateException instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.code_first = null;
    target.lblNext = null;
    target.lblResendCode = null;
    target.lblEmailInfo = null;
    target.lblOTPNotReceived = null;
  }
}
