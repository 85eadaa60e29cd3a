/*
 * Wires the LAN settings fragment's view fields to views found in an inflated layout, and later
 * clears them. The constructor looks up each view by resource id under the given root, checks its
 * class and assigns it straight into the fragment's fields. Because of that direct assignment,
 * those fields must be non-private and visible from this package. The unbind method reverses the
 * work once: it forgets the fragment and sets every bound field back to null. The fragment's
 * fields hold views only between construction and unbind.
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

public class GryphonLANSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills. It is set in the constructor and set to null by
   * unbind, which is how a repeated unbind is detected.
   */
  private GryphonLANSettingsFragment target;

  /**
   * Must run on the main thread after a layout containing every id below has been inflated into
   * source. A missing view, or a view of the wrong class, makes findRequiredViewAsType throw, and
   * the quoted field description is what names the culprit in that error.
   */
  @UiThread
  public GryphonLANSettingsFragment_ViewBinding(GryphonLANSettingsFragment target, View source) {
    this.target = target;

    target.rytLANSubnetIpDetails = Utils.findRequiredViewAsType(source, R.id.rytLANSubnetIpDetails, "field 'rytLANSubnetIpDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.ip_fourth = Utils.findRequiredViewAsType(source, R.id.ip_fourth, "field 'ip_fourth'", EditText.class);
    target.ip_subnetMask = Utils.findRequiredViewAsType(source, R.id.ip_subnetMask, "field 'ip_subnetMask'", EditText.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.imgEnableGryphonDNSRebind = Utils.findRequiredViewAsType(source, R.id.imgEnableGryphonDNSRebind, "field 'imgEnableGryphonDNSRebind'", ImageView.class);
    // The loading label takes the view whose id is lblDNSLoading rather than an id matching the
    // field name, so the layout must keep that id. The same holds for the two saving views bound
    // below, with lblDNSSaving and layoutDNSSaving.
    target.lblLANSubnetIpLoading = Utils.findRequiredViewAsType(source, R.id.lblDNSLoading, "field 'lblLANSubnetIpLoading'", TextView.class);
    target.imgEnableGryphonDNSSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableGryphonDNSSwitch, "field 'imgEnableGryphonDNSSwitch'", ImageView.class);
    target.txtPrimaryDNS = Utils.findRequiredViewAsType(source, R.id.txtPrimaryDNS, "field 'txtPrimaryDNS'", EditText.class);
    target.txtSecondaryDNS = Utils.findRequiredViewAsType(source, R.id.txtSecondaryDNS, "field 'txtSecondaryDNS'", EditText.class);
    target.lblLANSubnetIPSaving = Utils.findRequiredViewAsType(source, R.id.lblDNSSaving, "field 'lblLANSubnetIPSaving'", TextView.class);
    target.layoutLANSubnetIPSaving = Utils.findRequiredViewAsType(source, R.id.layoutDNSSaving, "field 'layoutLANSubnetIPSaving'", LinearLayout.class);
    target.rytDNSDetails = Utils.findRequiredViewAsType(source, R.id.rytDNSDetails, "field 'rytDNSDetails'", RelativeLayout.class);
    target.llDNSSettingsFields = Utils.findRequiredViewAsType(source, R.id.llDNSSettingsFields, "field 'llDNSSettingsFields'", LinearLayout.class);
    target.scrNetworkScreen = Utils.findRequiredViewAsType(source, R.id.scrNetworkScreen, "field 'scrNetworkScreen'", ScrollView.class);
    target.lblWanIP = Utils.findRequiredViewAsType(source, R.id.lblWanIP, "field 'lblWanIP'", TextView.class);
    target.imgDNSRebindInfo = Utils.findRequiredViewAsType(source, R.id.imgDNSRebindInfo, "field 'imgDNSRebindInfo'", ImageView.class);
    target.llDNSRebindScreen = Utils.findRequiredViewAsType(source, R.id.llDNSRebindScreen, "field 'llDNSRebindScreen'", LinearLayout.class);
    target.imgEnableDisableUPnP = Utils.findRequiredViewAsType(source, R.id.imgEnableDisableUPnP, "field 'imgEnableDisableUPnP'", ImageView.class);
    target.imgUPnPInfo = Utils.findRequiredViewAsType(source, R.id.imgUPnPInfo, "field 'imgUPnPInfo'", ImageView.class);
    target.txtStartIPAddress = Utils.findRequiredViewAsType(source, R.id.txtStartIPAddress, "field 'txtStartIPAddress'", EditText.class);
    target.txtEndIPAddress = Utils.findRequiredViewAsType(source, R.id.txtEndIPAddress, "field 'txtEndIPAddress'", EditText.class);
    // These start and end prefix views are bound as plain TextView, so any TextView subclass in
    // the layout is accepted. The editable fields above, by contrast, require an EditText.
    target.txtStartIPAddressFirst = Utils.findRequiredViewAsType(source, R.id.txtStartIPAddressFirst, "field 'txtStartIPAddressFirst'", TextView.class);
    target.txtEndIPAddressFirst = Utils.findRequiredViewAsType(source, R.id.txtEndIPAddressFirst, "field 'txtEndIPAddressFirst'", TextView.class);
    target.txtMaximumNoofUsers = Utils.findRequiredViewAsType(source, R.id.txtMaximumNoofUsers, "field 'txtMaximumNoofUsers'", EditText.class);
    target.txtClientLeaseTime = Utils.findRequiredViewAsType(source, R.id.txtClientLeaseTime, "field 'txtClientLeaseTime'", EditText.class);
    target.imgDHCPServerInfo = Utils.findRequiredViewAsType(source, R.id.imgDHCPServerInfo, "field 'imgDHCPServerInfo'", ImageView.class);
    target.ll_dhcp_range = Utils.findRequiredViewAsType(source, R.id.ll_dhcp_range, "field 'll_dhcp_range'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonLANSettingsFragment target = this.target;
    // Reading and checking target before clearing it makes unbind one-shot. The first call nulls
    // this.target, so any later call lands here and throws IllegalStateException instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the fragment's references to the old views so they are not
    // kept alive after unbinding. Fragment code that touches these fields afterwards will see
    // null.
    target.rytLANSubnetIpDetails = null;
    target.frmBackArrow = null;
    target.lblHeader = null;
    target.ip_fourth = null;
    target.ip_subnetMask = null;
    target.lblSave = null;
    target.imgEnableGryphonDNSRebind = null;
    target.lblLANSubnetIpLoading = null;
    target.imgEnableGryphonDNSSwitch = null;
    target.txtPrimaryDNS = null;
    target.txtSecondaryDNS = null;
    target.lblLANSubnetIPSaving = null;
    target.layoutLANSubnetIPSaving = null;
    target.rytDNSDetails = null;
    target.llDNSSettingsFields = null;
    target.scrNetworkScreen = null;
    target.lblWanIP = null;
    target.imgDNSRebindInfo = null;
    target.llDNSRebindScreen = null;
    target.imgEnableDisableUPnP = null;
    target.imgUPnPInfo = null;
    target.txtStartIPAddress = null;
    target.txtEndIPAddress = null;
    target.txtStartIPAddressFirst = null;
    target.txtEndIPAddressFirst = null;
    target.txtMaximumNoofUsers = null;
    target.txtClientLeaseTime = null;
    target.imgDHCPServerInfo = null;
    target.ll_dhcp_range = null;
  }
}
