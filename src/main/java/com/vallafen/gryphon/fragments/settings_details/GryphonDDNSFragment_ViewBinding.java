/*
 * Binds seventeen view fields of GryphonDDNSFragment by id from an inflated root and nulls them
 * again on unbind. The fields cover the screen's layouts, its loading and saving labels, the
 * enable switch image, the service provider label, and the edit texts for the custom update URL,
 * hostname, username and password. The constructor must run on the UI thread before the fragment
 * touches any of these fields. After unbind, the fields are null until a new binder is created for
 * a new root.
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Each instance serves one fragment and one view root, and becomes unusable after unbind.
 */
public class GryphonDDNSFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binder as spent.
   */
  private GryphonDDNSFragment target;

  @UiThread
  public GryphonDDNSFragment_ViewBinding(GryphonDDNSFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the layout lacks the id or holds a view of
    // another type, so every id here must exist in whatever layout the fragment inflates.
    target.rytDDNSSettingsDetails = Utils.findRequiredViewAsType(source, R.id.rytDDNSSettingsDetails, "field 'rytDDNSSettingsDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.llDDNSCustomServer = Utils.findRequiredViewAsType(source, R.id.llDDNSCustomServer, "field 'llDDNSCustomServer'", LinearLayout.class);
    target.lblDDNSLoading = Utils.findRequiredViewAsType(source, R.id.lblDDNSLoading, "field 'lblDDNSLoading'", TextView.class);
    target.imgEnableDDNSSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableDDNSSwitch, "field 'imgEnableDDNSSwitch'", ImageView.class);
    target.lblServiceProvider = Utils.findRequiredViewAsType(source, R.id.lblServiceProvider, "field 'lblServiceProvider'", TextView.class);
    // The four edit texts are bound as EditText, so the layout must use EditText or a subclass for
    // these ids.
    target.txt_Custom_update_URL = Utils.findRequiredViewAsType(source, R.id.txt_Custom_update_URL, "field 'txt_Custom_update_URL'", EditText.class);
    target.txtHostname_Domain = Utils.findRequiredViewAsType(source, R.id.txtHostname_Domain, "field 'txtHostname_Domain'", EditText.class);
    target.txtUsername = Utils.findRequiredViewAsType(source, R.id.txtUsername, "field 'txtUsername'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.rytDDNSDetails = Utils.findRequiredViewAsType(source, R.id.rytDDNSDetails, "field 'rytDDNSDetails'", RelativeLayout.class);
    target.llDDNSScreen = Utils.findRequiredViewAsType(source, R.id.llDDNSScreen, "field 'llDDNSScreen'", LinearLayout.class);
    target.lblDDNSSaving = Utils.findRequiredViewAsType(source, R.id.lblDDNSSaving, "field 'lblDDNSSaving'", TextView.class);
    target.layoutDDNSSaving = Utils.findRequiredViewAsType(source, R.id.layoutDDNSSaving, "field 'layoutDDNSSaving'", LinearLayout.class);
    // The scroll view is looked up the same way; a missing one fails the whole binding, just like
    // the other sixteen.
    target.scrNetworkScreen = Utils.findRequiredViewAsType(source, R.id.scrNetworkScreen, "field 'scrNetworkScreen'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonDDNSFragment target = this.target;
    // A second unbind throws rather than passing silently, which exposes double cleanup in the
    // fragment's lifecycle code.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared in the same order they were bound, one per lookup in the constructor.
    target.rytDDNSSettingsDetails = null;
    target.frmBackArrow = null;
    target.lblSave = null;
    target.lblHeader = null;
    target.llDDNSCustomServer = null;
    target.lblDDNSLoading = null;
    target.imgEnableDDNSSwitch = null;
    target.lblServiceProvider = null;
    target.txt_Custom_update_URL = null;
    target.txtHostname_Domain = null;
    target.txtUsername = null;
    target.txtPassword = null;
    target.rytDDNSDetails = null;
    target.llDDNSScreen = null;
    target.lblDDNSSaving = null;
    target.layoutDDNSSaving = null;
    target.scrNetworkScreen = null;
  }
}
