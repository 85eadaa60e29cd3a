/*
 * Binds the WAN configuration fragment to its layout. The constructor resolves 32 views from the
 * root view and writes each into the fragment field of the same name. These cover header and
 * navigation controls, a saving overlay, PPPoE credential inputs, static-address and DNS inputs,
 * three connection-type selector rows with their check images, and an advanced section with VLAN
 * and MTU inputs. unbind() reverses this by nulling every one of those fields. Fields and layout
 * IDs must stay in step: any view the constructor asks for but the layout lacks makes binding
 * throw.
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

public class WANConfigurationFragment_ViewBinding implements Unbinder {
    /**
     * Target of the bindings. It is non-null from construction until the first unbind(), and null
     * after that.
     */
    private WANConfigurationFragment target;

    /**
     * Must run on the UI thread, after the layout containing all 32 IDs has been inflated into
     * source.
     */
    @UiThread
    public WANConfigurationFragment_ViewBinding(WANConfigurationFragment target, View source) {
        this.target = target;

        // The lookups are independent, so their order does not matter. The first missing or
        // wrongly typed view throws IllegalStateException and leaves the remaining fields unset.
        target.frmBackArrowPPPOEStaticIP = Utils.findRequiredViewAsType(source, R.id.frmBackArrowPPPOEStaticIP, "field 'frmBackArrowPPPOEStaticIP'", FrameLayout.class);
        target.lblTitlePPPOEStaticIP = Utils.findRequiredViewAsType(source, R.id.lblTitlePPPOEStaticIP, "field 'lblTitlePPPOEStaticIP'", TextView.class);
        target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
        target.lblNextPPPoEStaticIP = Utils.findRequiredViewAsType(source, R.id.lblNextPPPoEStaticIP, "field 'lblNextPPPoEStaticIP'", TextView.class);
        target.lblCancelSetup = Utils.findRequiredViewAsType(source, R.id.lblCancelSetup, "field 'lblCancelSetup'", TextView.class);
        // The saving overlay and its label are bound as plain views here. Showing or hiding them
        // is up to the fragment.
        target.layoutWANSaving = Utils.findRequiredViewAsType(source, R.id.layoutWANSaving, "field 'layoutWANSaving'", RelativeLayout.class);
        target.lblWANSaving = Utils.findRequiredViewAsType(source, R.id.lblWANSaving, "field 'lblWANSaving'", TextView.class);
        target.isvWANSettings = Utils.findRequiredViewAsType(source, R.id.isvWANSettings, "field 'isvWANSettings'", LinearLayout.class);
        target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
        target.imgPPPoESwitch = Utils.findRequiredViewAsType(source, R.id.imgPPPoESwitch, "field 'imgPPPoESwitch'", ImageView.class);
        // PPPoE credential and service inputs. The fragment reads and writes their text directly
        // through these fields.
        target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", EditText.class);
        target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
        target.txtServiceName = Utils.findRequiredViewAsType(source, R.id.txtServiceName, "field 'txtServiceName'", EditText.class);
        target.txtAccessConcentrator = Utils.findRequiredViewAsType(source, R.id.txtAccessConcentrator, "field 'txtAccessConcentrator'", EditText.class);
        // Static addressing inputs: WAN address, subnet mask, gateway and two DNS servers, each
        // bound as an EditText.
        target.txtWANIP = Utils.findRequiredViewAsType(source, R.id.txtWANIP, "field 'txtWANIP'", EditText.class);
        target.txtSubnetMask = Utils.findRequiredViewAsType(source, R.id.txtSubnetMask, "field 'txtSubnetMask'", EditText.class);
        target.txtGatewayIPaddress = Utils.findRequiredViewAsType(source, R.id.txtGatewayIPaddress, "field 'txtGatewayIPaddress'", EditText.class);
        target.txtPrimaryDNS = Utils.findRequiredViewAsType(source, R.id.txtPrimaryDNS, "field 'txtPrimaryDNS'", EditText.class);
        target.txtSecondaryDNS = Utils.findRequiredViewAsType(source, R.id.txtSecondaryDNS, "field 'txtSecondaryDNS'", EditText.class);
        // Containers for the PPPoE and static-IP input groups, separate from the selector rows
        // bound below.
        target.ll_pppoe = Utils.findRequiredViewAsType(source, R.id.ll_pppoe, "field 'll_pppoe'", LinearLayout.class);
        target.ll_staticIP = Utils.findRequiredViewAsType(source, R.id.ll_staticIP, "field 'll_staticIP'", LinearLayout.class);
        // Each of the three selector rows has a matching image field below, so a row and its
        // indicator can be updated together.
        target.ll_select_dhcp = Utils.findRequiredViewAsType(source, R.id.ll_select_dhcp, "field 'll_select_dhcp'", LinearLayout.class);
        target.ll_select_pppoe = Utils.findRequiredViewAsType(source, R.id.ll_select_pppoe, "field 'll_select_pppoe'", LinearLayout.class);
        target.ll_select_staticIP = Utils.findRequiredViewAsType(source, R.id.ll_select_staticIP, "field 'll_select_staticIP'", LinearLayout.class);
        target.img_select_dhcp = Utils.findRequiredViewAsType(source, R.id.img_select_dhcp, "field 'img_select_dhcp'", ImageView.class);
        target.img_select_pppoe = Utils.findRequiredViewAsType(source, R.id.img_select_pppoe, "field 'img_select_pppoe'", ImageView.class);
        target.img_select_staticIP = Utils.findRequiredViewAsType(source, R.id.img_select_staticIP, "field 'img_select_staticIP'", ImageView.class);
        // Row that opens the advanced section. Its arrow image and the section container are bound
        // alongside it.
        target.rl_advanceSettings_options = Utils.findRequiredViewAsType(source, R.id.rl_advanceSettings_options, "field 'rl_advanceSettings_options'", RelativeLayout.class);
        target.imgAdvancedOptionsRightArrow = Utils.findRequiredViewAsType(source, R.id.imgAdvancedOptionsRightArrow, "field 'imgAdvancedOptionsRightArrow'", ImageView.class);
        target.ll_advancedSettings = Utils.findRequiredViewAsType(source, R.id.ll_advancedSettings, "field 'll_advancedSettings'", LinearLayout.class);
        // VLAN ID and MTU inputs inside the advanced section. Like the others, they are required,
        // so the layout must include them even when the section is collapsed.
        target.txtVLANID = Utils.findRequiredViewAsType(source, R.id.txtVLANID, "field 'txtVLANID'", EditText.class);
        target.txtMTU = Utils.findRequiredViewAsType(source, R.id.txtMTU, "field 'txtMTU'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets this method keep working with the fragment after the field is
        // cleared on the next lines.
        WANConfigurationFragment target = this.target;
        // Calling unbind() twice on the same binding throws IllegalStateException here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means that even if a later line failed, a retry would still
        // be rejected.
        this.target = null;

        // Every bound field is nulled, in the same order as the constructor, so no view outlives
        // the fragment's view hierarchy through these references.
        target.frmBackArrowPPPOEStaticIP = null;
        target.lblTitlePPPOEStaticIP = null;
        target.lblHeader = null;
        target.lblNextPPPoEStaticIP = null;
        target.lblCancelSetup = null;
        target.layoutWANSaving = null;
        target.lblWANSaving = null;
        target.isvWANSettings = null;
        target.frmHelp = null;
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
        target.ll_pppoe = null;
        target.ll_staticIP = null;
        target.ll_select_dhcp = null;
        target.ll_select_pppoe = null;
        target.ll_select_staticIP = null;
        target.img_select_dhcp = null;
        target.img_select_pppoe = null;
        target.img_select_staticIP = null;
        target.rl_advanceSettings_options = null;
        target.imgAdvancedOptionsRightArrow = null;
        target.ll_advancedSettings = null;
        target.txtVLANID = null;
        target.txtMTU = null;
    }
}
