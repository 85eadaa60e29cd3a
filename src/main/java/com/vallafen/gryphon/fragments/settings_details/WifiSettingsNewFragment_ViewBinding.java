/*
 * Connects the newer Wi-Fi settings fragment's view fields to twenty-three required views in its
 * inflated layout, and later releases them. The constructor stores the fragment, resolves each id
 * inside the given root and assigns the result straight into a fragment field. unbind works once
 * only: it clears the stored fragment and nulls the same twenty-three fields, in the same order.
 * The lookup and cast rules match the older Wi-Fi settings binding, but this one also binds a
 * RadioGroup.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class WifiSettingsNewFragment_ViewBinding implements Unbinder {
    private WifiSettingsNewFragment target;

    /**
     * Must run on the main thread and be given the root of the fragment's inflated layout, because
     * every lookup searches only inside source.
     */
    @UiThread
    public WifiSettingsNewFragment_ViewBinding(WifiSettingsNewFragment target, View source) {
        // Set before any lookup, so a failing lookup leaves the earlier fields assigned on the
        // fragment.
        this.target = target;

        // A missing id, or a view that is not the requested class or a subclass of it, throws an
        // exception naming the quoted field.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
        target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
        target.isvWifiSettings = Utils.findRequiredViewAsType(source, R.id.isvWifiSettings, "field 'isvWifiSettings'", ScrollView.class);
        target.ll_primaryNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_primaryNetworkMainLayout, "field 'll_primaryNetworkMainLayout'", LinearLayout.class);
        target.ll_GuestNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_GuestNetworkMainLayout, "field 'll_GuestNetworkMainLayout'", LinearLayout.class);
        target.ll_securityHeader = Utils.findRequiredViewAsType(source, R.id.ll_securityHeader, "field 'll_securityHeader'", LinearLayout.class);
        target.ll_wifiRadioControl = Utils.findRequiredViewAsType(source, R.id.ll_wifiRadioControl, "field 'll_wifiRadioControl'", LinearLayout.class);
        // These three buttons are bound one by one; no group is requested for them here.
        target.radioButton_WPA_1 = Utils.findRequiredViewAsType(source, R.id.radioButton_WPA_1, "field 'radioButton_WPA_1'", RadioButton.class);
        target.radioButton_WPA_2 = Utils.findRequiredViewAsType(source, R.id.radioButton_WPA_2, "field 'radioButton_WPA_2'", RadioButton.class);
        target.radioButton_WPA_3 = Utils.findRequiredViewAsType(source, R.id.radioButton_WPA_3, "field 'radioButton_WPA_3'", RadioButton.class);
        target.lblWiFiSaving = Utils.findRequiredViewAsType(source, R.id.lblWiFiSaving, "field 'lblWiFiSaving'", TextView.class);
        target.layoutWiFiSaving = Utils.findRequiredViewAsType(source, R.id.layoutWiFiSaving, "field 'layoutWiFiSaving'", RelativeLayout.class);
        target.ll_5GBandSelectionLayout = Utils.findRequiredViewAsType(source, R.id.ll_5GBandSelectionLayout, "field 'll_5GBandSelectionLayout'", LinearLayout.class);
        // The group and its three buttons below are bound as separate fields, so the fragment can
        // reach either the group or each button directly.
        target.radioGroup5GBand = Utils.findRequiredViewAsType(source, R.id.radioGroup5GBand, "field 'radioGroup5GBand'", RadioGroup.class);
        target.radioBtnBestPerformance = Utils.findRequiredViewAsType(source, R.id.radioBtnBestPerformance, "field 'radioBtnBestPerformance'", RadioButton.class);
        // The field and the id use the same spelling. Renaming only one side breaks compilation,
        // because R.id.radioBtn5GL0w must exist and the field must be assignable.
        target.radioBtn5GL0w = Utils.findRequiredViewAsType(source, R.id.radioBtn5GL0w, "field 'radioBtn5GL0w'", RadioButton.class);
        target.radioBtn5GHigh = Utils.findRequiredViewAsType(source, R.id.radioBtn5GHigh, "field 'radioBtn5GHigh'", RadioButton.class);
        target.ll_IotNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_IotNetworkMainLayout, "field 'll_IotNetworkMainLayout'", LinearLayout.class);
        target.ll_2_4ChannelSelectionLayout = Utils.findRequiredViewAsType(source, R.id.ll_2_4ChannelSelectionLayout, "field 'll_2_4ChannelSelectionLayout'", LinearLayout.class);
        target.ll_5g_low_ChannelSelectionLayout = Utils.findRequiredViewAsType(source, R.id.ll_5g_low_ChannelSelectionLayout, "field 'll_5g_low_ChannelSelectionLayout'", LinearLayout.class);
        // The constructor returns only after all twenty-three lookups have succeeded.
        target.img5GLowChannelInfo = Utils.findRequiredViewAsType(source, R.id.img5GLowChannelInfo, "field 'img5GLowChannelInfo'", ImageView.class);
    }

    /**
     * Subclasses that override unbind must call this, or the fields stay set.
     */
    @CallSuper
    @Override
    public void unbind() {
        // The local copy keeps the fragment reachable for the nulling below after this.target is
        // cleared.
        WifiSettingsNewFragment target = this.target;
        // Throws on the second call, when target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls exactly the fields the constructor assigned. Any view added to or removed from the
        // constructor must be matched here.
        target.frmBackArrow = null;
        target.txtTitle = null;
        target.lblSave = null;
        target.lblLoading = null;
        target.isvWifiSettings = null;
        target.ll_primaryNetworkMainLayout = null;
        target.ll_GuestNetworkMainLayout = null;
        target.ll_securityHeader = null;
        target.ll_wifiRadioControl = null;
        target.radioButton_WPA_1 = null;
        target.radioButton_WPA_2 = null;
        target.radioButton_WPA_3 = null;
        target.lblWiFiSaving = null;
        target.layoutWiFiSaving = null;
        target.ll_5GBandSelectionLayout = null;
        target.radioGroup5GBand = null;
        target.radioBtnBestPerformance = null;
        target.radioBtn5GL0w = null;
        target.radioBtn5GHigh = null;
        target.ll_IotNetworkMainLayout = null;
        target.ll_2_4ChannelSelectionLayout = null;
        target.ll_5g_low_ChannelSelectionLayout = null;
        target.img5GLowChannelInfo = null;
    }
}
