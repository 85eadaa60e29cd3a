/*
 * Wires the views of an AccountActivatedFragment's layout into that fragment's fields, and clears
 * them again later. The constructor looks up each view by id inside the given root view and casts
 * it to the field's type. unbind releases every one of those references. The constructor must
 * therefore run before the fragment reads any of these fields, and unbind may run only once per
 * binding object.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class AccountActivatedFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment being filled. The constructor sets it and unbind nulls it, which is how a
   * second unbind call is detected.
   */
  private AccountActivatedFragment target;

  /**
   * Runs on the UI thread because it reads the view hierarchy. Every lookup is required: if an id
   * is absent from source, or the view found there has another class, ButterKnife throws and the
   * constructor does not complete. The layout must therefore contain all eighteen ids with these
   * classes.
   */
  @UiThread
  public AccountActivatedFragment_ViewBinding(AccountActivatedFragment target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblScanAgain = Utils.findRequiredViewAsType(source, R.id.lblScanAgain, "field 'lblScanAgain'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
    target.lblSendRequest = Utils.findRequiredViewAsType(source, R.id.lblSendRequest, "field 'lblSendRequest'", TextView.class);
    target.lblPlanDetails = Utils.findRequiredViewAsType(source, R.id.lblPlanDetails, "field 'lblPlanDetails'", TextView.class);
    target.lblAccountStatus = Utils.findRequiredViewAsType(source, R.id.lblAccountStatus, "field 'lblAccountStatus'", TextView.class);
    target.lblSecondaryHeader = Utils.findRequiredViewAsType(source, R.id.lblSecondaryHeader, "field 'lblSecondaryHeader'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.ll_HeaderDetails = Utils.findRequiredViewAsType(source, R.id.ll_HeaderDetails, "field 'll_HeaderDetails'", LinearLayout.class);
    target.sc_account_details = Utils.findRequiredViewAsType(source, R.id.sc_account_details, "field 'sc_account_details'", ScrollView.class);
    target.llAccountStatusDetails = Utils.findRequiredViewAsType(source, R.id.llAccountStatusDetails, "field 'llAccountStatusDetails'", LinearLayout.class);
    target.llRouterName = Utils.findRequiredViewAsType(source, R.id.llRouterName, "field 'llRouterName'", LinearLayout.class);
    target.ll_info = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'll_info'", LinearLayout.class);
    target.lblSecondInfo = Utils.findRequiredViewAsType(source, R.id.lblSecondInfo, "field 'lblSecondInfo'", TextView.class);
    // Unlike the other lbl fields, lblGryphonName is looked up as an EditText, so the layout view
    // with this id must be an editable text field.
    target.lblGryphonName = Utils.findRequiredViewAsType(source, R.id.lblGryphonName, "field 'lblGryphonName'", EditText.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and clears the field before nulling the views, so a repeated
    // call finds null and throws instead of touching an already released fragment.
    AccountActivatedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field that the constructor assigned, so the fragment keeps no reference to the
    // views of a torn-down layout. Any lookup added to the constructor needs a matching line here.
    target.lblTitle = null;
    target.lblOk = null;
    target.lblScanAgain = null;
    target.lblContactSupport = null;
    target.lblSendRequest = null;
    target.lblPlanDetails = null;
    target.lblAccountStatus = null;
    target.lblSecondaryHeader = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.ll_HeaderDetails = null;
    target.sc_account_details = null;
    target.llAccountStatusDetails = null;
    target.llRouterName = null;
    target.ll_info = null;
    target.lblSecondInfo = null;
    target.lblGryphonName = null;
    target.lblNext = null;
  }
}
