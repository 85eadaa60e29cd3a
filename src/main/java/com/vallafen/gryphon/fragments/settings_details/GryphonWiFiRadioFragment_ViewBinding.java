/*
 * Binds the Wi-Fi radio settings fragment's fields to views in its inflated layout and clears them
 * on unbind. It reuses several LED-screen ids for the loading label, details container, switch and
 * clock views, so this fragment's layout must define those ids too. Each typed lookup checks both
 * presence and class. Unbind succeeds only once before it starts throwing.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.texts.TextViewCustom;

public class GryphonWiFiRadioFragment_ViewBinding implements Unbinder {
  private GryphonWiFiRadioFragment target;

  @UiThread
  public GryphonWiFiRadioFragment_ViewBinding(GryphonWiFiRadioFragment target, View source) {
    this.target = target;

    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lblSubHeader, "field 'lblSubHeader'", TextView.class);
    target.lblLEDLoading = Utils.findRequiredViewAsType(source, R.id.lblLEDLoading, "field 'lblLEDLoading'", TextView.class);
    target.rytLEDDetails = Utils.findRequiredViewAsType(source, R.id.rytLEDDetails, "field 'rytLEDDetails'", RelativeLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // The radio switch field takes the view whose id is imgEnableGryphonLEDSwitch, so the layout
    // must give that id to the radio switch image.
    target.imgEnableGryphonWiFiRadioSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableGryphonLEDSwitch, "field 'imgEnableGryphonWiFiRadioSwitch'", ImageView.class);
    target.rytEnableWiFiLowPower = Utils.findRequiredViewAsType(source, R.id.rytEnableWiFiLowPower, "field 'rytEnableWiFiLowPower'", RelativeLayout.class);
    target.imgEnableWiFiLowPowerSwitch = Utils.findRequiredViewAsType(source, R.id.imgEnableWiFiLowPowerSwitch, "field 'imgEnableWiFiLowPowerSwitch'", ImageView.class);
    // The clock time labels must be TextViewCustom or a subclass, while their name labels only
    // need to be a TextView.
    target.lblEndTime = Utils.findRequiredViewAsType(source, R.id.lblClockEndTime, "field 'lblEndTime'", TextViewCustom.class);
    target.lblStartTime = Utils.findRequiredViewAsType(source, R.id.lblClockStartTime, "field 'lblStartTime'", TextViewCustom.class);
    target.lblEndTimeName = Utils.findRequiredViewAsType(source, R.id.lblClockEndTimeName, "field 'lblEndTimeName'", TextView.class);
    target.lblStartTimeName = Utils.findRequiredViewAsType(source, R.id.lblClockStartTimeName, "field 'lblStartTimeName'", TextView.class);
    target.lblClockTimeHeader = Utils.findRequiredViewAsType(source, R.id.lblClockTimeHeader, "field 'lblClockTimeHeader'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    // This is a presence-only lookup with no class check, so the clock view can be of any view
    // type.
    target.view_led_clock = Utils.findRequiredView(source, R.id.view_led_clock, "field 'view_led_clock'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GryphonWiFiRadioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before touching the fields makes unbind one-shot: any later call finds null
    // above and throws.
    this.target = null;

    // Each field is reset to null so the fragment no longer references views from the old layout
    // once unbinding is done.
    target.lblHeader = null;
    target.lblSubHeader = null;
    target.lblLEDLoading = null;
    target.rytLEDDetails = null;
    target.frmBackArrow = null;
    target.imgEnableGryphonWiFiRadioSwitch = null;
    target.rytEnableWiFiLowPower = null;
    target.imgEnableWiFiLowPowerSwitch = null;
    target.lblEndTime = null;
    target.lblStartTime = null;
    target.lblEndTimeName = null;
    target.lblStartTimeName = null;
    target.lblClockTimeHeader = null;
    target.lblSave = null;
    target.view_led_clock = null;
  }
}
