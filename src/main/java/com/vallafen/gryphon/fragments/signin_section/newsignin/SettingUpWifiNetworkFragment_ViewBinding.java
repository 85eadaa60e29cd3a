/*
 * Assigns the fourteen bound view fields of SettingUpWifiNetworkFragment from a root view and
 * clears them again in unbind. ButterKnife.bind calls the constructor with the fragment and its
 * root. Each findRequiredViewAsType call throws if the id is absent from that root or the view
 * cannot be cast to the field's type, so the layout must hold every id listed here.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class SettingUpWifiNetworkFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the fragment; null once unbind has run.
   */
  private SettingUpWifiNetworkFragment target;

  @UiThread
  public SettingUpWifiNetworkFragment_ViewBinding(SettingUpWifiNetworkFragment target,
      View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lblDoneWithMySetup = Utils.findRequiredViewAsType(source, R.id.lblDoneWithMySetup, "field 'lblDoneWithMySetup'", TextView.class);
    target.lblContinueMesh = Utils.findRequiredViewAsType(source, R.id.lblContinueMesh, "field 'lblContinueMesh'", TextView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // gimgSuccessAnime only needs to be some ImageView in the layout.
    target.gimgSuccessAnime = Utils.findRequiredViewAsType(source, R.id.gimgSuccessAnime, "field 'gimgSuccessAnime'", ImageView.class);
    target.lblTryagain = Utils.findRequiredViewAsType(source, R.id.lblTryagain, "field 'lblTryagain'", TextView.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    target.lblError2 = Utils.findRequiredViewAsType(source, R.id.lblError2, "field 'lblError2'", TextView.class);
    target.lblOK = Utils.findRequiredViewAsType(source, R.id.lblOK, "field 'lblOK'", TextView.class);
    target.lblSubtitle = Utils.findRequiredViewAsType(source, R.id.lblSubtitle, "field 'lblSubtitle'", TextView.class);
    target.llRouterName = Utils.findRequiredViewAsType(source, R.id.llRouterName, "field 'llRouterName'", LinearLayout.class);
    // lblGryphonName is typed EditText, so the view with that id must be an EditText even though
    // the other lbl fields are TextViews.
    target.lblGryphonName = Utils.findRequiredViewAsType(source, R.id.lblGryphonName, "field 'lblGryphonName'", EditText.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingUpWifiNetworkFragment target = this.target;
    // Guards against a second unbind: target is null after the first, so the call throws instead
    // of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is set back to null here, so the fragment no longer
    // holds references to the old views.
    target.lblTitle = null;
    target.frmLoading = null;
    target.lblDoneWithMySetup = null;
    target.lblContinueMesh = null;
    target.frmBackArrow = null;
    target.gimgSuccessAnime = null;
    target.lblTryagain = null;
    target.lblError = null;
    target.lblError2 = null;
    target.lblOK = null;
    target.lblSubtitle = null;
    target.llRouterName = null;
    target.lblGryphonName = null;
    target.lblNext = null;
  }
}
