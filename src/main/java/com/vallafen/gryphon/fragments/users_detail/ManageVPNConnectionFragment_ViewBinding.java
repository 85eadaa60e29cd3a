/*
 * Binds eighteen widgets of a fragment's view hierarchy to fields of a ManageVPNConnectionFragment
 * and later clears them. The constructor looks up each widget by resource id under the given
 * source view and writes it straight into the fragment's fields. Because another class assigns
 * them, those fields cannot be private, and they are filled only once the constructor returns.
 * unbind is the matching teardown through Butter Knife's Unbinder interface: it is meant to run
 * once, after binding, and a second call throws.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class ManageVPNConnectionFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it stays set until unbind, which treats null here as the
   * already-unbound marker.
   */
  private ManageVPNConnectionFragment target;

  @UiThread
  public ManageVPNConnectionFragment_ViewBinding(ManageVPNConnectionFragment target, View source) {
    this.target = target;

    // Each lookup searches source and its descendants for the id and casts the view to the given
    // class. If the view is missing or of another type, Butter Knife throws an
    // IllegalStateException whose message includes the quoted field description. A layout lacking
    // any of these ids therefore fails here rather than later with a NullPointerException.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblIPClearAll = Utils.findRequiredViewAsType(source, R.id.lblIPClearAll, "field 'lblIPClearAll'", TextView.class);
    // Bound as a TextView, not an ImageView, so the view with id imgIPClearAll must be a TextView
    // or a subclass of it.
    target.imgIPClearAll = Utils.findRequiredViewAsType(source, R.id.imgIPClearAll, "field 'imgIPClearAll'", TextView.class);
    target.lblNoURLs = Utils.findRequiredViewAsType(source, R.id.lblNoURLs, "field 'lblNoURLs'", TextView.class);
    target.rvURLs = Utils.findRequiredViewAsType(source, R.id.rvURLs, "field 'rvURLs'", RecyclerView.class);
    target.imgAllowVpnSwitch = Utils.findRequiredViewAsType(source, R.id.imgAllowVpnSwitch, "field 'imgAllowVpnSwitch'", ImageView.class);
    target.imgAutoBlockVpnSwitch = Utils.findRequiredViewAsType(source, R.id.imgAutoBlockVpnSwitch, "field 'imgAutoBlockVpnSwitch'", ImageView.class);
    target.rytAutoBlockVpn = Utils.findRequiredViewAsType(source, R.id.rytAutoBlockVpn, "field 'rytAutoBlockVpn'", RelativeLayout.class);
    target.imgAllowVpnInfo = Utils.findRequiredViewAsType(source, R.id.imgAllowVpnInfo, "field 'imgAllowVpnInfo'", ImageView.class);
    target.imgAutoBlockVpnInfo = Utils.findRequiredViewAsType(source, R.id.imgAutoBlockVpnInfo, "field 'imgAutoBlockVpnInfo'", ImageView.class);
    target.lnrURLList = Utils.findRequiredViewAsType(source, R.id.lnrURLList, "field 'lnrURLList'", LinearLayout.class);
    // The three radio buttons and their group are bound separately, so the fragment can reach each
    // button directly as well as through the group.
    target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", RadioButton.class);
    target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", RadioButton.class);
    target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, "field 'radioButton3'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.linearLayout1 = Utils.findRequiredViewAsType(source, R.id.linearLayout1, "field 'linearLayout1'", LinearLayout.class);
    target.linearLayout2 = Utils.findRequiredViewAsType(source, R.id.linearLayout2, "field 'linearLayout2'", LinearLayout.class);
    target.linearLayout3 = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'linearLayout3'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageVPNConnectionFragment target = this.target;
    // Copying target into a local, checking it and only then nulling the field makes a repeated
    // unbind throw instead of quietly clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the fragment outlive its view without keeping the old
    // widgets reachable; these fields stay null until a new binding is constructed.
    target.frmBackArrow = null;
    target.lblIPClearAll = null;
    target.imgIPClearAll = null;
    target.lblNoURLs = null;
    target.rvURLs = null;
    target.imgAllowVpnSwitch = null;
    target.imgAutoBlockVpnSwitch = null;
    target.rytAutoBlockVpn = null;
    target.imgAllowVpnInfo = null;
    target.imgAutoBlockVpnInfo = null;
    target.lnrURLList = null;
    target.radioButton1 = null;
    target.radioButton2 = null;
    target.radioButton3 = null;
    target.radioGroup = null;
    target.linearLayout1 = null;
    target.linearLayout2 = null;
    target.linearLayout3 = null;
  }
}
