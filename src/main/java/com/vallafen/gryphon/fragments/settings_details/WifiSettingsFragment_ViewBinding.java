/*
 * Connects the Wi-Fi settings fragment's view fields to views in its inflated layout, and later
 * releases them. The constructor keeps the fragment, then resolves sixty required views by id
 * inside the given root and writes each one directly into a fragment field. unbind may run once:
 * it clears the stored fragment, then nulls every field the constructor set, in the same order.
 * The binding and the fragment therefore share one piece of state, the set of view fields. Any
 * view added to or removed from this list must change in both methods together.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Fields are assigned directly on the fragment from this same package, so none of the bound fields
 * can be private without breaking compilation.
 */
public class WifiSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null marks the bindings as cleared.
     */
    private WifiSettingsFragment target;

    /**
     * Runs on the main thread because it reads the view hierarchy. source must be the root of the
     * fragment's inflated layout, since no lookup looks outside it.
     */
    @UiThread
    public WifiSettingsFragment_ViewBinding(WifiSettingsFragment target, View source) {
        // Stored before the lookups. If one lookup below throws, the fields assigned before it
        // stay set on target and this binding still holds the fragment.
        this.target = target;

        // Lookup rule for every line below: find the view by id within source, then cast it to the
        // class given. A missing id or a wrong type throws an exception that names the quoted
        // field. If an id appears twice under source, the first match found is bound.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
        target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
        // The cast succeeds for a ScrollView or any subclass of it. A container of an unrelated
        // class at this id fails, so changing the layout's container means changing this class and
        // the field type.
        target.isvWifiSettings = Utils.findRequiredViewAsType(source, R.id.isvWifiSettings, "field 'isvWifiSettings'", ScrollView.class);
        target.ll_primaryNetworkHeader = Utils.findRequiredViewAsType(source, R.id.ll_primaryNetworkHeader, "field 'll_primaryNetworkHeader'", RelativeLayout.class);
        target.layout_wifi_settings = Utils.findRequiredViewAsType(source, R.id.layout_wifi_settings, "field 'layout_wifi_settings'", LinearLayout.class);
        target.lblPassword = Utils.findRequiredViewAsType(source, R.id.lblPassword, "field 'lblPassword'", TextView.class);
        // These fields need EditText or a subclass in the layout. A plain TextView at one of these
        // ids fails the cast. The reverse works: a TextView field such as lblPassword would accept
        // an EditText, because EditText extends TextView.
        target.txtPriNetName = Utils.findRequiredViewAsType(source, R.id.txtPriNetName, "field 'txtPriNetName'", EditText.class);
        target.txtPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri5GHzNetName, "field 'txtPri5GHzNetName'", EditText.class);
        target.txtPri2GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri2GHzNetName, "field 'txtPri2GHzNetName'", EditText.class);
        target.imgPriHelp = Utils.findRequiredViewAsType(source, R.id.imgPriHelp, "field 'imgPriHelp'", ImageView.class);
        target.txtPriNetPass = Utils.findRequiredViewAsType(source, R.id.txtPriNetPass, "field 'txtPriNetPass'", EditText.class);
        target.txtPriNetPass_2G = Utils.findRequiredViewAsType(source, R.id.txtPriNetPass_2G, "field 'txtPriNetPass_2G'", EditText.class);
        target.txtPriNetPass_5G = Utils.findRequiredViewAsType(source, R.id.txtPriNetPass_5G, "field 'txtPriNetPass_5G'", EditText.class);
        target.lblBroadcastPrimary = Utils.findRequiredViewAsType(source, R.id.lblBroadcastPrimary, "field 'lblBroadcastPrimary'", TextView.class);
        // The lookups do not depend on each other. Their order only decides which missing id is
        // reported when several are absent.
        target.imgBroadcastSsidSwitch = Utils.findRequiredViewAsType(source, R.id.imgBroadcastSsidSwitch, "field 'imgBroadcastSsidSwitch'", ImageView.class);
        target.imgAutoBandSwitch = Utils.findRequiredViewAsType(source, R.id.imgAutoBandSwitch, "field 'imgAutoBandSwitch'", ImageView.class);
        target.txtGuestNetName = Utils.findRequiredViewAsType(source, R.id.txtGuestNetName, "field 'txtGuestNetName'", EditText.class);
        target.txtGuestNetPass = Utils.findRequiredViewAsType(source, R.id.txtGuestNetPass, "field 'txtGuestNetPass'", EditText.class);
        target.imgGuestNetSwitch = Utils.findRequiredViewAsType(source, R.id.imgGuestNetSwitch, "field 'imgGuestNetSwitch'", ImageView.class);
        target.imgGuestNetSwitchDisable = Utils.findRequiredViewAsType(source, R.id.imgGuestNetSwitchDisable, "field 'imgGuestNetSwitchDisable'", ImageView.class);
        target.rlGuestSSIDEnable = Utils.findRequiredViewAsType(source, R.id.rlGuestSSIDEnable, "field 'rlGuestSSIDEnable'", RelativeLayout.class);
        target.llGuestNetworkLayout = Utils.findRequiredViewAsType(source, R.id.llGuestNetworkLayout, "field 'llGuestNetworkLayout'", LinearLayout.class);
        target.lblWiFiSaving = Utils.findRequiredViewAsType(source, R.id.lblWiFiSaving, "field 'lblWiFiSaving'", TextView.class);
        target.layoutWiFiSaving = Utils.findRequiredViewAsType(source, R.id.layoutWiFiSaving, "field 'layoutWiFiSaving'", RelativeLayout.class);
        target.lytPrimaryNetName = Utils.findRequiredViewAsType(source, R.id.lytPrimaryNetName, "field 'lytPrimaryNetName'", LinearLayout.class);
        target.lytPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.lytPri5GHzNetName, "field 'lytPri5GHzNetName'", LinearLayout.class);
        target.lytPri5GHzNetPass = Utils.findRequiredViewAsType(source, R.id.lytPri5GHzNetPass, "field 'lytPri5GHzNetPass'", LinearLayout.class);
        target.rytAutoBandSwitch = Utils.findRequiredViewAsType(source, R.id.rytAutoBandSwitch, "field 'rytAutoBandSwitch'", RelativeLayout.class);
        target.imgBansSteeringInfo = Utils.findRequiredViewAsType(source, R.id.imgBansSteeringInfo, "field 'imgBansSteeringInfo'", ImageView.class);
        target.llBandSteeringScreen = Utils.findRequiredViewAsType(source, R.id.llBandSteeringScreen, "field 'llBandSteeringScreen'", LinearLayout.class);
        // The RelativeLayout and LinearLayout classes requested here must match the layout's
        // containers or be their superclasses. For example, a LinearLayout at rytGryphonWiFiRadio
        // would throw, because it is not a RelativeLayout.
        target.rytGryphonWiFiRadio = Utils.findRequiredViewAsType(source, R.id.rytGryphonWiFiRadio, "field 'rytGryphonWiFiRadio'", RelativeLayout.class);
        target.ll_guestNetworkHeader = Utils.findRequiredViewAsType(source, R.id.ll_guestNetworkHeader, "field 'll_guestNetworkHeader'", LinearLayout.class);
        target.imgPrimaryPassword = Utils.findRequiredViewAsType(source, R.id.imgPrimaryPassword, "field 'imgPrimaryPassword'", ImageView.class);
        target.imgPrimaryPassword_2G = Utils.findRequiredViewAsType(source, R.id.imgPrimaryPassword_2G, "field 'imgPrimaryPassword_2G'", ImageView.class);
        target.imgPrimaryPassword_5G = Utils.findRequiredViewAsType(source, R.id.imgPrimaryPassword_5G, "field 'imgPrimaryPassword_5G'", ImageView.class);
        target.imgGuestPassword = Utils.findRequiredViewAsType(source, R.id.imgGuestPassword, "field 'imgGuestPassword'", ImageView.class);
        target.ll_securityHeader = Utils.findRequiredViewAsType(source, R.id.ll_securityHeader, "field 'll_securityHeader'", LinearLayout.class);
        target.ll_wifiRadioControl = Utils.findRequiredViewAsType(source, R.id.ll_wifiRadioControl, "field 'll_wifiRadioControl'", LinearLayout.class);
        // The two RadioButtons are bound individually; this binding requests no RadioGroup.
        target.radioButtonWPA2 = Utils.findRequiredViewAsType(source, R.id.radioButtonWPA2, "field 'radioButtonWPA2'", RadioButton.class);
        target.radioButtonWPA3 = Utils.findRequiredViewAsType(source, R.id.radioButtonWPA3, "field 'radioButtonWPA3'", RadioButton.class);
        target.lblSSID_5G = Utils.findRequiredViewAsType(source, R.id.lblSSID_5G, "field 'lblSSID_5G'", TextView.class);
        target.lblPassword_5G = Utils.findRequiredViewAsType(source, R.id.lblPassword_5G, "field 'lblPassword_5G'", TextView.class);
        target.ll_primaryNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_primaryNetworkMainLayout, "field 'll_primaryNetworkMainLayout'", LinearLayout.class);
        target.ll_GuestNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_GuestNetworkMainLayout, "field 'll_GuestNetworkMainLayout'", LinearLayout.class);
        target.ll_2G_channel_selection = Utils.findRequiredViewAsType(source, R.id.ll_2G_channel_selection, "field 'll_2G_channel_selection'", LinearLayout.class);
        target.lbl_2G_channel_selection = Utils.findRequiredViewAsType(source, R.id.lbl_2G_channel_selection, "field 'lbl_2G_channel_selection'", TextView.class);
        // To add a view, put its lookup here and a matching null in unbind. A field that is bound
        // but never cleared keeps its view reachable from the fragment after unbind.
        target.ll_IotNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_IotNetworkMainLayout, "field 'll_IotNetworkMainLayout'", LinearLayout.class);
        target.rlIotSSIDEnable = Utils.findRequiredViewAsType(source, R.id.rlIotSSIDEnable, "field 'rlIotSSIDEnable'", RelativeLayout.class);
        target.imgIotNetSwitchDisable = Utils.findRequiredViewAsType(source, R.id.imgIotNetSwitchDisable, "field 'imgIotNetSwitchDisable'", ImageView.class);
        target.imgIotNetBroadCastSwitch = Utils.findRequiredViewAsType(source, R.id.imgIotNetBroadCastSwitch, "field 'imgIotNetBroadCastSwitch'", ImageView.class);
        target.llIotNetworkLayout = Utils.findRequiredViewAsType(source, R.id.llIotNetworkLayout, "field 'llIotNetworkLayout'", LinearLayout.class);
        target.txtIotNet2GhzName = Utils.findRequiredViewAsType(source, R.id.txtIotNet2GhzName, "field 'txtIotNet2GhzName'", EditText.class);
        target.txtIotNet2GhzPass = Utils.findRequiredViewAsType(source, R.id.txtIotNet2GhzPass, "field 'txtIotNet2GhzPass'", EditText.class);
        target.imgIot2GhzPassword = Utils.findRequiredViewAsType(source, R.id.imgIot2GhzPassword, "field 'imgIot2GhzPassword'", ImageView.class);
        target.txtIotNet5GhzName = Utils.findRequiredViewAsType(source, R.id.txtIotNet5GhzName, "field 'txtIotNet5GhzName'", EditText.class);
        target.imgIot5GhzPassword = Utils.findRequiredViewAsType(source, R.id.imgIot5GhzPassword, "field 'imgIot5GhzPassword'", ImageView.class);
        target.txtIotNet5GhzPass = Utils.findRequiredViewAsType(source, R.id.txtIotNet5GhzPass, "field 'txtIotNet5GhzPass'", EditText.class);
        // The constructor returns only when all sixty lookups have succeeded.
        target.lblGuestNetwork = Utils.findRequiredViewAsType(source, R.id.lblGuestNetwork, "field 'lblGuestNetwork'", TextView.class);
    }

    /**
     * A subclass that overrides unbind must call this implementation, or the fields below stay
     * set.
     */
    @CallSuper
    @Override
    public void unbind() {
        // A local copy lets the fields still be reached after this.target is cleared on the next
        // lines.
        WifiSettingsFragment target = this.target;
        // A second call finds null and throws, rather than nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so this binding stops referencing the fragment even while the
        // nulling is in progress.
        this.target = null;

        // Nulls the same sixty fields the constructor assigned, in the same order. The views
        // become collectable once nothing else references them.
        target.frmBackArrow = null;
        target.txtTitle = null;
        target.lblSave = null;
        target.lblLoading = null;
        target.isvWifiSettings = null;
        target.ll_primaryNetworkHeader = null;
        target.layout_wifi_settings = null;
        target.lblPassword = null;
        target.txtPriNetName = null;
        target.txtPri5GHzNetName = null;
        target.txtPri2GHzNetName = null;
        target.imgPriHelp = null;
        target.txtPriNetPass = null;
        target.txtPriNetPass_2G = null;
        target.txtPriNetPass_5G = null;
        target.lblBroadcastPrimary = null;
        target.imgBroadcastSsidSwitch = null;
        target.imgAutoBandSwitch = null;
        target.txtGuestNetName = null;
        target.txtGuestNetPass = null;
        target.imgGuestNetSwitch = null;
        target.imgGuestNetSwitchDisable = null;
        target.rlGuestSSIDEnable = null;
        target.llGuestNetworkLayout = null;
        target.lblWiFiSaving = null;
        target.layoutWiFiSaving = null;
        // Setting a field to null only drops the reference; the view itself, its parent and its
        // state are left untouched.
        target.lytPrimaryNetName = null;
        target.lytPri5GHzNetName = null;
        target.lytPri5GHzNetPass = null;
        target.rytAutoBandSwitch = null;
        target.imgBansSteeringInfo = null;
        target.llBandSteeringScreen = null;
        target.rytGryphonWiFiRadio = null;
        target.ll_guestNetworkHeader = null;
        target.imgPrimaryPassword = null;
        target.imgPrimaryPassword_2G = null;
        target.imgPrimaryPassword_5G = null;
        target.imgGuestPassword = null;
        target.ll_securityHeader = null;
        target.ll_wifiRadioControl = null;
        target.radioButtonWPA2 = null;
        target.radioButtonWPA3 = null;
        target.lblSSID_5G = null;
        target.lblPassword_5G = null;
        target.ll_primaryNetworkMainLayout = null;
        target.ll_GuestNetworkMainLayout = null;
        target.ll_2G_channel_selection = null;
        target.lbl_2G_channel_selection = null;
        target.ll_IotNetworkMainLayout = null;
        target.rlIotSSIDEnable = null;
        target.imgIotNetSwitchDisable = null;
        target.imgIotNetBroadCastSwitch = null;
        target.llIotNetworkLayout = null;
        target.txtIotNet2GhzName = null;
        target.txtIotNet2GhzPass = null;
        target.imgIot2GhzPassword = null;
        target.txtIotNet5GhzName = null;
        target.imgIot5GhzPassword = null;
        target.txtIotNet5GhzPass = null;
        // After this line the fragment holds none of the bound views, and this binding holds no
        // fragment.
        target.lblGuestNetwork = null;
    }
}
