/*
 * Looks up eight views by resource id in a given root view and stores each one in the matching
 * field of a MeshSetupSelectFragment, then sets those fields back to null on unbind. The
 * constructor remembers the fragment, and unbind uses and then forgets that reference, so each
 * binding can be undone only once.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class MeshSetupSelectFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means this binding has already been undone.
   */
  private MeshSetupSelectFragment target;

  @UiThread
  public MeshSetupSelectFragment_ViewBinding(MeshSetupSelectFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the root view or its view is not of the given
    // class, and the quoted field name goes into that error message.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblWirelessSetup = Utils.findRequiredViewAsType(source, R.id.lblWirelessSetup, "field 'lblWirelessSetup'", TextView.class);
    target.lblWiredSetup = Utils.findRequiredViewAsType(source, R.id.lblWiredSetup, "field 'lblWiredSetup'", TextView.class);
    target.lblErrorMsg = Utils.findRequiredViewAsType(source, R.id.lblErrorMsg, "field 'lblErrorMsg'", TextView.class);
    target.sc_selectsetupType = Utils.findRequiredViewAsType(source, R.id.sc_selectsetupType, "field 'sc_selectsetupType'", ScrollView.class);
    target.rl_error = Utils.findRequiredViewAsType(source, R.id.rl_error, "field 'rl_error'", RelativeLayout.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshSetupSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the fragment object itself lives on.
    target.frmBackArrow = null;
    target.lblTitle = null;
    target.lblWirelessSetup = null;
    target.lblWiredSetup = null;
    target.lblErrorMsg = null;
    target.sc_selectsetupType = null;
    target.rl_error = null;
    target.lblOk = null;
  }
}
