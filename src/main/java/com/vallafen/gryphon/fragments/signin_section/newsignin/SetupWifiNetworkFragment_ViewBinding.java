/*
 * Fills the twenty-nine bound fields of SetupWifiNetworkFragment from a root view, and unbind sets
 * all of them back to null. The constructor is what ButterKnife.bind runs; each
 * findRequiredViewAsType lookup throws if its id is missing from the root or the view does not
 * match the declared class, so the layout must contain all of these ids with matching types. After
 * unbind the stored target is null and a second call throws IllegalStateException.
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class SetupWifiNetworkFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind takes it into a local, then clears this field
   * before clearing the views.
   */
  private SetupWifiNetworkFragment target;

  @UiThread
  public SetupWifiNetworkFragment_ViewBinding(SetupWifiNetworkFragment target, View source) {
    this.target = target;

    // The descriptive string in each call names the field in the exception message if that lookup
    // fails.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblPriNetName = Utils.findRequiredViewAsType(source, R.id.lblPriNetName, "field 'lblPriNetName'", TextView.class);
    // Separate EditText fields for a single network name and for 5 GHz and 2.4 GHz names, each
    // with its own view id.
    target.txtPrimaryWifiName = Utils.findRequiredViewAsType(source, R.id.txtPrimaryWifiName, "field 'txtPrimaryWifiName'", EditText.class);
    target.txtPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri5GHzNetName, "field 'txtPri5GHzNetName'", EditText.class);
    target.txtPri2GHzNetName = Utils.findRequiredViewAsType(source, R.id.txtPri2GHzNetName, "field 'txtPri2GHzNetName'", EditText.class);
    // Three password EditTexts, a general one and one per band, each looked up by its own id.
    target.txtPrimaryWifiPass = Utils.findRequiredViewAsType(source, R.id.txtPrimaryWifiPass, "field 'txtPrimaryWifiPass'", EditText.class);
    target.txtPrimaryWifiPass_2G = Utils.findRequiredViewAsType(source, R.id.txtPrimaryWifiPass_2G, "field 'txtPrimaryWifiPass_2G'", EditText.class);
    target.txtPrimaryWifiPass_5G = Utils.findRequiredViewAsType(source, R.id.txtPrimaryWifiPass_5G, "field 'txtPrimaryWifiPass_5G'", EditText.class);
    // Guest network name and password fields.
    target.txtGuestWifiName = Utils.findRequiredViewAsType(source, R.id.txtGuestWifiName, "field 'txtGuestWifiName'", EditText.class);
    target.txtGuestWifiPass = Utils.findRequiredViewAsType(source, R.id.txtGuestWifiPass, "field 'txtGuestWifiPass'", EditText.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.rytDetail = Utils.findRequiredViewAsType(source, R.id.rytDetail, "field 'rytDetail'", RelativeLayout.class);
    target.lblLoading = Utils.findRequiredViewAsType(source, R.id.lblLoading, "field 'lblLoading'", TextView.class);
    // isvWifiSettings must be a ScrollView and rytDetail a RelativeLayout, or binding throws at
    // the matching line.
    target.isvWifiSettings = Utils.findRequiredViewAsType(source, R.id.isvWifiSettings, "field 'isvWifiSettings'", ScrollView.class);
    target.lytPri5GHzNetName = Utils.findRequiredViewAsType(source, R.id.lytPri5GHzNetName, "field 'lytPri5GHzNetName'", LinearLayout.class);
    target.lytPrimaryNetName = Utils.findRequiredViewAsType(source, R.id.lytPrimaryNetName, "field 'lytPrimaryNetName'", LinearLayout.class);
    // Each password field has its own ImageView: general, 2.4 GHz, 5 GHz and guest.
    target.imgPrimaryPassword = Utils.findRequiredViewAsType(source, R.id.imgPrimaryPassword, "field 'imgPrimaryPassword'", ImageView.class);
    target.imgPrimaryPassword_2G = Utils.findRequiredViewAsType(source, R.id.imgPrimaryPassword_2G, "field 'imgPrimaryPassword_2G'", ImageView.class);
    target.imgPrimaryPassword_5G = Utils.findRequiredViewAsType(source, R.id.imgPrimaryPassword_5G, "field 'imgPrimaryPassword_5G'", ImageView.class);
    target.imgGuestPassword = Utils.findRequiredViewAsType(source, R.id.imgGuestPassword, "field 'imgGuestPassword'", ImageView.class);
    // The IoT group: a containing LinearLayout plus a name EditText, password EditText and
    // ImageView for each band.
    target.ll_IotNetworkMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_IotNetworkMainLayout, "field 'll_IotNetworkMainLayout'", LinearLayout.class);
    target.txtIoTWifi2GHzName = Utils.findRequiredViewAsType(source, R.id.txtIoTWifi2GHzName, "field 'txtIoTWifi2GHzName'", EditText.class);
    target.imgIot2GhzPassword = Utils.findRequiredViewAsType(source, R.id.imgIot2GhzPassword, "field 'imgIot2GhzPassword'", ImageView.class);
    target.txtIotWifi2GHzPass = Utils.findRequiredViewAsType(source, R.id.txtIotWifi2GHzPass, "field 'txtIotWifi2GHzPass'", EditText.class);
    target.txtIoTWifi5GHzName = Utils.findRequiredViewAsType(source, R.id.txtIoTWifi5GHzName, "field 'txtIoTWifi5GHzName'", EditText.class);
    target.imgIot5GhzPassword = Utils.findRequiredViewAsType(source, R.id.imgIot5GhzPassword, "field 'imgIot5GhzPassword'", ImageView.class);
    target.txtIotWifi5GHzPass = Utils.findRequiredViewAsType(source, R.id.txtIotWifi5GHzPass, "field 'txtIotWifi5GHzPass'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupWifiNetworkFragment target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The nulls follow the same order as the constructor assignments, one for each bound field.
    target.lblTitle = null;
    target.lblNext = null;
    target.lblPriNetName = null;
    target.txtPrimaryWifiName = null;
    target.txtPri5GHzNetName = null;
    target.txtPri2GHzNetName = null;
    target.txtPrimaryWifiPass = null;
    target.txtPrimaryWifiPass_2G = null;
    target.txtPrimaryWifiPass_5G = null;
    target.txtGuestWifiName = null;
    target.txtGuestWifiPass = null;
    target.frmBackArrow = null;
    target.frmHelp = null;
    target.rytDetail = null;
    target.lblLoading = null;
    target.isvWifiSettings = null;
    target.lytPri5GHzNetName = null;
    target.lytPrimaryNetName = null;
    target.imgPrimaryPassword = null;
    target.imgPrimaryPassword_2G = null;
    target.imgPrimaryPassword_5G = null;
    target.imgGuestPassword = null;
    target.ll_IotNetworkMainLayout = null;
    target.txtIoTWifi2GHzName = null;
    target.imgIot2GhzPassword = null;
    target.txtIotWifi2GHzPass = null;
    target.txtIoTWifi5GHzName = null;
    target.imgIot5GhzPassword = null;
    target.txtIotWifi5GHzPass = null;
  }
}
