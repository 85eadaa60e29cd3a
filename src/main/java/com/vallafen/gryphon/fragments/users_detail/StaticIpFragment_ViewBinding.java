/*
 * Binds twelve views, including four EditText inputs ip_first to ip_fourth, from a
 * StaticIpFragment's layout to its fields, and clears them on unbind. The constructor assigns each
 * required view in order straight into the fragment. unbind may be called once; it nulls the
 * binding's own reference first and then every field the constructor assigned.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class StaticIpFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind.
   */
  private StaticIpFragment target;

  @UiThread
  public StaticIpFragment_ViewBinding(StaticIpFragment target, View source) {
    this.target = target;

    // The ids rytStaticIpDetails, frmBackArrow, lblDeviceName, lblSave and lblStaticIpLoading are
    // also looked up by the port-forwarding binding; each binding searches only under its own
    // source view.
    target.rytStaticIpDetails = Utils.findRequiredViewAsType(source, R.id.rytStaticIpDetails, "field 'rytStaticIpDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgEnableStaticIpSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableStaticIpSwitch, "field 'imgEnableStaticIpSwitch'", ImageView.class);
    // The four ip_ inputs are bound as separate EditText views; this class only stores them and
    // reads no text from them.
    target.ip_first = Utils.findRequiredViewAsType(source, R.id.ip_first, "field 'ip_first'", EditText.class);
    target.ip_second = Utils.findRequiredViewAsType(source, R.id.ip_second, "field 'ip_second'", EditText.class);
    target.ip_third = Utils.findRequiredViewAsType(source, R.id.ip_third, "field 'ip_third'", EditText.class);
    target.ip_fourth = Utils.findRequiredViewAsType(source, R.id.ip_fourth, "field 'ip_fourth'", EditText.class);
    target.lblDeviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'lblDeviceName'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblStaticIpLoading = Utils.findRequiredViewAsType(source, R.id.lblStaticIpLoading, "field 'lblStaticIpLoading'", TextView.class);
    target.layoutStaticIPSaving = Utils.findRequiredViewAsType(source, R.id.layoutStaticIPSaving, "field 'layoutStaticIPSaving'", RelativeLayout.class);
    target.lblStaticIPSaving = Utils.findRequiredViewAsType(source, R.id.lblStaticIPSaving, "field 'lblStaticIPSaving'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StaticIpFragment target = this.target;
    // Reading target once, failing if it is already null, and clearing it before the fields makes
    // a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same twelve fields the constructor set, so the fragment can no longer reach the
    // old views after unbind.
    target.rytStaticIpDetails = null;
    target.frmBackArrow = null;
    target.imgEnableStaticIpSwitch = null;
    target.ip_first = null;
    target.ip_second = null;
    target.ip_third = null;
    target.ip_fourth = null;
    target.lblDeviceName = null;
    target.lblSave = null;
    target.lblStaticIpLoading = null;
    target.layoutStaticIPSaving = null;
    target.lblStaticIPSaving = null;
  }
}
