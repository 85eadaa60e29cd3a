/*
 * Binds eight view fields of GryphonDNSFragment by id from an inflated root, then nulls them on
 * unbind. They include the loading and saving labels, the details layout, the back arrow, the
 * switch image, and the primary and secondary DNS edit texts. A binder serves one unbind only,
 * after which it throws.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class GryphonDNSFragment_ViewBinding implements Unbinder {
  private GryphonDNSFragment target;

  /**
   * Must run on the UI thread with the inflated root that holds all eight ids.
   */
  @UiThread
  public GryphonDNSFragment_ViewBinding(GryphonDNSFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws IllegalStateException during binding.
    target.lblDNSLoading = Utils.findRequiredViewAsType(source, R.id.lblDNSLoading, "field 'lblDNSLoading'", TextView.class);
    target.rytDNSDetails = Utils.findRequiredViewAsType(source, R.id.rytDNSDetails, "field 'rytDNSDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgEnableGryphonDNSSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableGryphonDNSSwitch, "field 'imgEnableGryphonDNSSwitch'", ImageView.class);
    target.txtPrimaryDNS = Utils.findRequiredViewAsType(source, R.id.txtPrimaryDNS, "field 'txtPrimaryDNS'", EditText.class);
    target.txtSecondaryDNS = Utils.findRequiredViewAsType(source, R.id.txtSecondaryDNS, "field 'txtSecondaryDNS'", EditText.class);
    target.lblDNSSaving = Utils.findRequiredViewAsType(source, R.id.lblDNSSaving, "field 'lblDNSSaving'", TextView.class);
    target.layoutDNSSaving = Utils.findRequiredViewAsType(source, R.id.layoutDNSSaving, "field 'layoutDNSSaving'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonDNSFragment target = this.target;
    // The cleared target is what makes a second unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, fragment code that still touches the views throws
    // NullPointerException.
    target.lblDNSLoading = null;
    target.rytDNSDetails = null;
    target.frmBackArrow = null;
    target.imgEnableGryphonDNSSwitch = null;
    target.txtPrimaryDNS = null;
    target.txtSecondaryDNS = null;
    target.lblDNSSaving = null;
    target.layoutDNSSaving = null;
  }
}
