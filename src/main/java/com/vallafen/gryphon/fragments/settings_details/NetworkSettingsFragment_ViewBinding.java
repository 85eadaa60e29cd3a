/*
 * Connects fourteen views of the network settings layout to a NetworkSettingsFragment's fields,
 * then lets the caller release them. The constructor looks up each view by ID under the given root
 * and casts it to its field's type. unbind() nulls the same fields and forgets the target. The
 * target reference is what marks the binding as live, so the constructor must run first and
 * unbind() may succeed only once.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Binds the views of NetworkSettingsFragment's layout (fragment_settings_network) to its fields.
 * unbind() clears them again.
 */
public class NetworkSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind() runs; null afterwards.
   */
  private NetworkSettingsFragment target;

  /**
   * Must run on the UI thread because it reads the view hierarchy. The Butter Knife lookup throws
   * if any ID is absent or its view has another type.
   */
  @UiThread
  public NetworkSettingsFragment_ViewBinding(NetworkSettingsFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when this view is missing or has
    // the wrong type.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rytWifiSettings = Utils.findRequiredViewAsType(source, R.id.rytWifiSettings, "field 'rytWifiSettings'", RelativeLayout.class);
    target.rytGryphonSubnetIPAddress = Utils.findRequiredViewAsType(source, R.id.rytGryphonSubnetIPAddress, "field 'rytGryphonSubnetIPAddress'", RelativeLayout.class);
    target.rytGryphonWAN = Utils.findRequiredViewAsType(source, R.id.rytGryphonWAN, "field 'rytGryphonWAN'", RelativeLayout.class);
    target.rytGryphonDDNS = Utils.findRequiredViewAsType(source, R.id.rytGryphonDDNS, "field 'rytGryphonDDNS'", RelativeLayout.class);
    target.imgEnableDisableIGMP = Utils.findRequiredViewAsType(source, R.id.imgEnableDisableIGMP, "field 'imgEnableDisableIGMP'", ImageView.class);
    target.imgEnableDisableSIP = Utils.findRequiredViewAsType(source, R.id.imgEnableDisableSIP, "field 'imgEnableDisableSIP'", ImageView.class);
    target.imgIgmpSnoopingInfo = Utils.findRequiredViewAsType(source, R.id.imgIgmpSnoopingInfo, "field 'imgIgmpSnoopingInfo'", ImageView.class);
    target.imgSipAlgInfo = Utils.findRequiredViewAsType(source, R.id.imgSipAlgInfo, "field 'imgSipAlgInfo'", ImageView.class);
    target.llGryphonNetork = Utils.findRequiredViewAsType(source, R.id.llGryphonNetork, "field 'llGryphonNetork'", LinearLayout.class);
    target.layoutIgmpSaving = Utils.findRequiredViewAsType(source, R.id.layoutIgmpSaving, "field 'layoutIgmpSaving'", RelativeLayout.class);
    target.lblSaving = Utils.findRequiredViewAsType(source, R.id.lblSaving, "field 'lblSaving'", TextView.class);
    target.llGryphonIGMP = Utils.findRequiredViewAsType(source, R.id.llGryphonIGMP, "field 'llGryphonIGMP'", LinearLayout.class);
    target.llGryphonSIP_ALG = Utils.findRequiredViewAsType(source, R.id.llGryphonSIP_ALG, "field 'llGryphonSIP_ALG'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkSettingsFragment target = this.target;
    // A second call finds the target already null and throws, so the owner must call unbind()
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, and the fields are then reset through the local
    // copy.
    this.target = null;

    // Nulling every field lets the fragment outlive its views without holding them. Any fragment
    // code that runs after this sees null views.
    target.frmBackArrow = null;
    target.rytWifiSettings = null;
    target.rytGryphonSubnetIPAddress = null;
    target.rytGryphonWAN = null;
    target.rytGryphonDDNS = null;
    target.imgEnableDisableIGMP = null;
    target.imgEnableDisableSIP = null;
    target.imgIgmpSnoopingInfo = null;
    target.imgSipAlgInfo = null;
    target.llGryphonNetork = null;
    target.layoutIgmpSaving = null;
    target.lblSaving = null;
    target.llGryphonIGMP = null;
    target.llGryphonSIP_ALG = null;
  }
}
