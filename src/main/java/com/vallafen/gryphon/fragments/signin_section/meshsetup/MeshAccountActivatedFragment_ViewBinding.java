/*
 * Binds the thirteen views of an account-status screen from a layout into its fragment and
 * releases them on unbind. Every lookup runs against source as soon as the object is built, so the
 * layout must already be inflated, and any missing or mistyped id throws. unbind then nulls the
 * same fields in the same order and works only once for each binding.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class MeshAccountActivatedFragment_ViewBinding implements Unbinder {
  /**
   * Reference to the fragment whose fields were filled; unbind sets it to null.
   */
  private MeshAccountActivatedFragment target;

  /**
   * Annotated for the main thread, because each lookup reads the view tree under source.
   */
  @UiThread
  public MeshAccountActivatedFragment_ViewBinding(MeshAccountActivatedFragment target,
      View source) {
    this.target = target;

    // A missing id or a wrong view class throws IllegalStateException naming the quoted field, so
    // the first absent view stops construction.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
    target.lblSendRequest = Utils.findRequiredViewAsType(source, R.id.lblSendRequest, "field 'lblSendRequest'", TextView.class);
    target.lblPlanDetails = Utils.findRequiredViewAsType(source, R.id.lblPlanDetails, "field 'lblPlanDetails'", TextView.class);
    target.lblAccountStatus = Utils.findRequiredViewAsType(source, R.id.lblAccountStatus, "field 'lblAccountStatus'", TextView.class);
    target.lblSecondaryHeader = Utils.findRequiredViewAsType(source, R.id.lblSecondaryHeader, "field 'lblSecondaryHeader'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // Container types such as LinearLayout and ScrollView are checked as well, so replacing one of
    // these layout elements with a different class makes the lookup throw.
    target.ll_HeaderDetails = Utils.findRequiredViewAsType(source, R.id.ll_HeaderDetails, "field 'll_HeaderDetails'", LinearLayout.class);
    target.sc_account_details = Utils.findRequiredViewAsType(source, R.id.sc_account_details, "field 'sc_account_details'", ScrollView.class);
    target.llAccountStatusDetails = Utils.findRequiredViewAsType(source, R.id.llAccountStatusDetails, "field 'llAccountStatusDetails'", LinearLayout.class);
    target.lblScanAgain = Utils.findRequiredViewAsType(source, R.id.lblScanAgain, "field 'lblScanAgain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshAccountActivatedFragment target = this.target;
    // After the first call target is null, so a second call throws here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view field releases the fragment's references to its old view tree, so those
    // views can be collected while the fragment object itself lives on.
    target.lblTitle = null;
    target.lblOk = null;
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
    target.lblScanAgain = null;
  }
}
