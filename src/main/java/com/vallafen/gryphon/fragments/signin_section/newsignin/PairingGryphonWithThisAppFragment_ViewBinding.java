/*
 * Binds the pairing screen's views by id onto the fragment's fields. These include the loading and
 * success images, the blinking-light view, the connection-type rows with their selection icons,
 * the PPPoE, static IP and DHCP option 61 inputs, and the advanced VLAN and MTU fields. It extends
 * the Guardian binding class, so the superclass constructor runs before any field here is
 * assigned. unbind clears this class's fields before handing over to super.unbind. Each level
 * keeps its own target reference, and a null target marks that level as cleared.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

import pl.droidsonroids.gif.GifImageView;

public class PairingGryphonWithThisAppFragment_ViewBinding extends PairingGuardianWithThisAppFragment_ViewBinding {
  /**
   * Typed as the Gryphon fragment so unbind can reach the fields bound here; it is separate from
   * any reference the superclass holds.
   */
  private PairingGryphonWithThisAppFragment target;

  @UiThread
  public PairingGryphonWithThisAppFragment_ViewBinding(PairingGryphonWithThisAppFragment target,
      View source) {
    // The Guardian screen's binding first binds the titles and online labels this list leaves out.
    super(target, source);
    // Assigned only after super returns, so if the superclass binding throws, this level never
    // holds a target.
    this.target = target;

    // Each lookup throws if the id is absent from source or the view found cannot be cast to the
    // given class; the quoted string names the field in that error.
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSubTitle = Utils.findRequiredViewAsType(source, R.id.lblSubTitle, "field 'lblSubTitle'", TextView.class);
    target.lblSubTitleMessage = Utils.findRequiredViewAsType(source, R.id.lblSubTitleMessage, "field 'lblSubTitleMessage'", TextView.class);
    target.lblBottomMessage = Utils.findRequiredViewAsType(source, R.id.lblBottomMessage, "field 'lblBottomMessage'", TextView.class);
    target.lblTryagain = Utils.findRequiredViewAsType(source, R.id.lblTryagain, "field 'lblTryagain'", TextView.class);
    target.lblContactCustomerSupport = Utils.findRequiredViewAsType(source, R.id.lblContactCustomerSupport, "field 'lblContactCustomerSupport'", TextView.class);
    target.lnrLoading = Utils.findRequiredViewAsType(source, R.id.lnrLoading, "field 'lnrLoading'", LinearLayout.class);
    // Only ImageView is required here, so the layout may supply any ImageView subclass, while
    // gimgLoading below must be a GifImageView.
    target.gimgSuccessAnime = Utils.findRequiredViewAsType(source, R.id.gimgSuccessAnime, "field 'gimgSuccessAnime'", ImageView.class);
    target.gimgLoading = Utils.findRequiredViewAsType(source, R.id.gimgLoading, "field 'gimgLoading'", GifImageView.class);
    target.rl_pairing_screen = Utils.findRequiredViewAsType(source, R.id.rl_pairing_screen, "field 'rl_pairing_screen'", RelativeLayout.class);
    target.lblOK = Utils.findRequiredViewAsType(source, R.id.lblOK, "field 'lblOK'", TextView.class);
    target.lblNextNoBlinking = Utils.findRequiredViewAsType(source, R.id.lblNextNoBlinking, "field 'lblNextNoBlinking'", TextView.class);
    target.img_help_pppoe = Utils.findRequiredViewAsType(source, R.id.img_help_pppoe, "field 'img_help_pppoe'", ImageView.class);
    target.frmBackArrowPPPOEStaticIP = Utils.findRequiredViewAsType(source, R.id.frmBackArrowPPPOEStaticIP, "field 'frmBackArrowPPPOEStaticIP'", FrameLayout.class);
    // findRequiredView checks only that the view exists and does no cast, so any view type with
    // this id is accepted; the same holds for view_pairing_pppoe.
    target.view_blinkin_light = Utils.findRequiredView(source, R.id.view_blinkin_light, "field 'view_blinkin_light'");
    target.gifBlinkingLED = Utils.findRequiredViewAsType(source, R.id.gifBlinkingLED, "field 'gifBlinkingLED'", GifImageView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblPPPoEStaticIP = Utils.findRequiredViewAsType(source, R.id.lblPPPoEStaticIP, "field 'lblPPPoEStaticIP'", TextView.class);
    target.view_pairing_pppoe = Utils.findRequiredView(source, R.id.view_pairing_pppoe, "field 'view_pairing_pppoe'");
    target.ll_pppoe = Utils.findRequiredViewAsType(source, R.id.ll_pppoe, "field 'll_pppoe'", LinearLayout.class);
    target.ll_staticIP = Utils.findRequiredViewAsType(source, R.id.ll_staticIP, "field 'll_staticIP'", LinearLayout.class);
    target.ll_DHCPOption61 = Utils.findRequiredViewAsType(source, R.id.ll_DHCPOption61, "field 'll_DHCPOption61'", LinearLayout.class);
    target.ll_select_dhcp = Utils.findRequiredViewAsType(source, R.id.ll_select_dhcp, "field 'll_select_dhcp'", LinearLayout.class);
    target.ll_select_pppoe = Utils.findRequiredViewAsType(source, R.id.ll_select_pppoe, "field 'll_select_pppoe'", LinearLayout.class);
    target.ll_select_staticIP = Utils.findRequiredViewAsType(source, R.id.ll_select_staticIP, "field 'll_select_staticIP'", LinearLayout.class);
    target.ll_select_DHCPOption61 = Utils.findRequiredViewAsType(source, R.id.ll_select_DHCPOption61, "field 'll_select_DHCPOption61'", LinearLayout.class);
    target.img_select_dhcp = Utils.findRequiredViewAsType(source, R.id.img_select_dhcp, "field 'img_select_dhcp'", ImageView.class);
    target.img_select_pppoe = Utils.findRequiredViewAsType(source, R.id.img_select_pppoe, "field 'img_select_pppoe'", ImageView.class);
    target.img_select_staticIP = Utils.findRequiredViewAsType(source, R.id.img_select_staticIP, "field 'img_select_staticIP'", ImageView.class);
    target.img_select_DHCPOption61 = Utils.findRequiredViewAsType(source, R.id.img_select_DHCPOption61, "field 'img_select_DHCPOption61'", ImageView.class);
    target.lblNextPPPoEStaticIP = Utils.findRequiredViewAsType(source, R.id.lblNextPPPoEStaticIP, "field 'lblNextPPPoEStaticIP'", TextView.class);
    target.lblCancelSetup = Utils.findRequiredViewAsType(source, R.id.lblCancelSetup, "field 'lblCancelSetup'", TextView.class);
    target.imgPPPoESwitch = Utils.findRequiredViewAsType(source, R.id.imgPPPoESwitch, "field 'imgPPPoESwitch'", ImageView.class);
    // These inputs must be EditText or a subclass in the layout, or the typed lookup throws.
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.txtServiceName = Utils.findRequiredViewAsType(source, R.id.txtServiceName, "field 'txtServiceName'", EditText.class);
    target.txtAccessConcentrator = Utils.findRequiredViewAsType(source, R.id.txtAccessConcentrator, "field 'txtAccessConcentrator'", EditText.class);
    target.txtWANIP = Utils.findRequiredViewAsType(source, R.id.txtWANIP, "field 'txtWANIP'", EditText.class);
    target.txtSubnetMask = Utils.findRequiredViewAsType(source, R.id.txtSubnetMask, "field 'txtSubnetMask'", EditText.class);
    target.txtGatewayIPaddress = Utils.findRequiredViewAsType(source, R.id.txtGatewayIPaddress, "field 'txtGatewayIPaddress'", EditText.class);
    target.txtPrimaryDNS = Utils.findRequiredViewAsType(source, R.id.txtPrimaryDNS, "field 'txtPrimaryDNS'", EditText.class);
    target.txtSecondaryDNS = Utils.findRequiredViewAsType(source, R.id.txtSecondaryDNS, "field 'txtSecondaryDNS'", EditText.class);
    target.txtDHCPOption61 = Utils.findRequiredViewAsType(source, R.id.txtDHCPOption61, "field 'txtDHCPOption61'", EditText.class);
    target.rl_advanceSettings_options = Utils.findRequiredViewAsType(source, R.id.rl_advanceSettings_options, "field 'rl_advanceSettings_options'", RelativeLayout.class);
    target.imgAdvancedOptionsRightArrow = Utils.findRequiredViewAsType(source, R.id.imgAdvancedOptionsRightArrow, "field 'imgAdvancedOptionsRightArrow'", ImageView.class);
    target.ll_advancedSettings = Utils.findRequiredViewAsType(source, R.id.ll_advancedSettings, "field 'll_advancedSettings'", LinearLayout.class);
    target.txtVLANID = Utils.findRequiredViewAsType(source, R.id.txtVLANID, "field 'txtVLANID'", EditText.class);
    target.txtMTU = Utils.findRequiredViewAsType(source, R.id.txtMTU, "field 'txtMTU'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PairingGryphonWithThisAppFragment target = this.target;
    // A second unbind throws here, before this class's fields or the superclass are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing releases the fragment's hold on the view tree. Every field assigned in the
    // constructor is nulled below, so a field added there needs a matching line here.
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblSubTitle = null;
    target.lblSubTitleMessage = null;
    target.lblBottomMessage = null;
    target.lblTryagain = null;
    target.lblContactCustomerSupport = null;
    target.lnrLoading = null;
    target.gimgSuccessAnime = null;
    target.gimgLoading = null;
    target.rl_pairing_screen = null;
    target.lblOK = null;
    target.lblNextNoBlinking = null;
    target.img_help_pppoe = null;
    target.frmBackArrowPPPOEStaticIP = null;
    target.view_blinkin_light = null;
    target.gifBlinkingLED = null;
    target.lblNext = null;
    target.lblPPPoEStaticIP = null;
    target.view_pairing_pppoe = null;
    target.ll_pppoe = null;
    target.ll_staticIP = null;
    target.ll_DHCPOption61 = null;
    target.ll_select_dhcp = null;
    target.ll_select_pppoe = null;
    target.ll_select_staticIP = null;
    target.ll_select_DHCPOption61 = null;
    target.img_select_dhcp = null;
    target.img_select_pppoe = null;
    target.img_select_staticIP = null;
    target.img_select_DHCPOption61 = null;
    target.lblNextPPPoEStaticIP = null;
    target.lblCancelSetup = null;
    target.imgPPPoESwitch = null;
    target.txtUserName = null;
    target.txtPassword = null;
    target.txtServiceName = null;
    target.txtAccessConcentrator = null;
    target.txtWANIP = null;
    target.txtSubnetMask = null;
    target.txtGatewayIPaddress = null;
    target.txtPrimaryDNS = null;
    target.txtSecondaryDNS = null;
    target.txtDHCPOption61 = null;
    target.rl_advanceSettings_options = null;
    target.imgAdvancedOptionsRightArrow = null;
    target.ll_advancedSettings = null;
    target.txtVLANID = null;
    target.txtMTU = null;
    // Called last, so this level is fully cleared before the superclass clears its own fields and
    // target; without this call the superclass's bindings would stay in place.
    super.unbind();
  }
}
