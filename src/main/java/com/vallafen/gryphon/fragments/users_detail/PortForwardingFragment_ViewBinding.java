/*
 * Connects fourteen widgets in a PortForwardingFragment's layout to that fragment's fields and
 * releases them again. The constructor resolves each id under the source view in one pass and
 * assigns the result directly, and unbind undoes exactly that set of assignments. The two are
 * meant to be called in that order, once each; calling unbind after unbind throws.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class PortForwardingFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; the constructor is the only place it is set to a fragment.
   */
  private PortForwardingFragment target;

  @UiThread
  public PortForwardingFragment_ViewBinding(PortForwardingFragment target, View source) {
    this.target = target;

    // Every lookup is required. A layout without one of these ids, or with a view of a different
    // class, makes the constructor throw, and fields assigned on earlier lines stay assigned.
    target.rytStaticIpDetails = Utils.findRequiredViewAsType(source, R.id.rytStaticIpDetails, "field 'rytStaticIpDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgEnablePortForwardSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnablePortForwardSwitch, "field 'imgEnablePortForwardSwitch'", ImageView.class);
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    // lblAddRules is bound as a RelativeLayout, so the fragment must declare that field with a
    // type a RelativeLayout can be assigned to.
    target.lblAddRules = Utils.findRequiredViewAsType(source, R.id.lblAddRules, "field 'lblAddRules'", RelativeLayout.class);
    target.ll_portRules = Utils.findRequiredViewAsType(source, R.id.ll_portRules, "field 'll_portRules'", LinearLayout.class);
    target.lblStaticIpLoading = Utils.findRequiredViewAsType(source, R.id.lblStaticIpLoading, "field 'lblStaticIpLoading'", TextView.class);
    target.llPortsHeader = Utils.findRequiredViewAsType(source, R.id.llPortsHeader, "field 'llPortsHeader'", LinearLayout.class);
    target.lblNoRules = Utils.findRequiredViewAsType(source, R.id.lblNoRules, "field 'lblNoRules'", TextView.class);
    target.lblAddRulesSymbol = Utils.findRequiredViewAsType(source, R.id.lblAddRulesSymbol, "field 'lblAddRulesSymbol'", TextView.class);
    target.imgPortInfo = Utils.findRequiredViewAsType(source, R.id.imgPortInfo, "field 'imgPortInfo'", ImageView.class);
    target.scrPortRules = Utils.findRequiredViewAsType(source, R.id.scrPortRules, "field 'scrPortRules'", ScrollView.class);
    target.llPortScreen = Utils.findRequiredViewAsType(source, R.id.llPortScreen, "field 'llPortScreen'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PortForwardingFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields cleared here mirror the constructor's list one for one; a binding added above but
    // not cleared here would keep its view referenced after unbind.
    target.rytStaticIpDetails = null;
    target.frmBackArrow = null;
    target.imgEnablePortForwardSwitch = null;
    target.lblDeviceName = null;
    target.lblSave = null;
    target.lblAddRules = null;
    target.ll_portRules = null;
    target.lblStaticIpLoading = null;
    target.llPortsHeader = null;
    target.lblNoRules = null;
    target.lblAddRulesSymbol = null;
    target.imgPortInfo = null;
    target.scrPortRules = null;
    target.llPortScreen = null;
  }
}
