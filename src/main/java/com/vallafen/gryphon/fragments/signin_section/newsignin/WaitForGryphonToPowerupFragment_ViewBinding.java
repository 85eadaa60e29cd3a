/*
 * ButterKnife binder for WaitForGryphonToPowerupFragment: the constructor looks up each view by
 * its resource id in the given root view and writes it into the matching fragment field, and
 * unbind nulls the same fields so the fragment drops its references to those views. The
 * constructor must run on the UI thread, after a layout holding every listed id has been inflated.
 * An instance can be unbound once; its target reference doubles as the bound flag.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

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

import pl.droidsonroids.gif.GifImageView;

public class WaitForGryphonToPowerupFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind reads it to detect a repeated call.
   */
  private WaitForGryphonToPowerupFragment target;

  @UiThread
  public WaitForGryphonToPowerupFragment_ViewBinding(WaitForGryphonToPowerupFragment target,
      View source) {
    this.target = target;

    // Every field here is required: Utils.findRequiredViewAsType throws IllegalStateException when
    // an id is missing from source and when the found view is not of the given class, so a layout
    // change that drops or retypes any of these ids fails at bind time instead of leaving a null
    // field. The quoted field description names the field in that message.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.lblWhenOnlineLightBilnk = Utils.findRequiredViewAsType(source, R.id.lblWhenOnlineLightBilnk, "field 'lblWhenOnlineLightBilnk'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblPPPoEStaticIP = Utils.findRequiredViewAsType(source, R.id.lblPPPoEStaticIP, "field 'lblPPPoEStaticIP'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNextNoBlinking = Utils.findRequiredViewAsType(source, R.id.lblNextNoBlinking, "field 'lblNextNoBlinking'", TextView.class);
    target.img_help_pppoe = Utils.findRequiredViewAsType(source, R.id.img_help_pppoe, "field 'img_help_pppoe'", ImageView.class);
    target.rl_info_screen = Utils.findRequiredViewAsType(source, R.id.rl_info_screen, "field 'rl_info_screen'", RelativeLayout.class);
    target.lblInfoMessage = Utils.findRequiredViewAsType(source, R.id.lblInfoMessage, "field 'lblInfoMessage'", TextView.class);
    target.lblInfoMessage2 = Utils.findRequiredViewAsType(source, R.id.lblInfoMessage2, "field 'lblInfoMessage2'", TextView.class);
    target.lblInfoMessageImage = Utils.findRequiredViewAsType(source, R.id.lblInfoMessageImage, "field 'lblInfoMessageImage'", TextView.class);
    target.lblCancelInfo = Utils.findRequiredViewAsType(source, R.id.lblCancelInfo, "field 'lblCancelInfo'", TextView.class);
    // This field is bound as a GifImageView from the pl.droidsonroids gif library, so the layout's
    // view with this id must be that class or a subclass.
    target.gifBlinkingLED = Utils.findRequiredViewAsType(source, R.id.gifBlinkingLED, "field 'gifBlinkingLED'", GifImageView.class);
    target.lblBlinkingWaitingOnline = Utils.findRequiredViewAsType(source, R.id.lblBlinkingWaitingOnline, "field 'lblBlinkingWaitingOnline'", TextView.class);
    target.lblHeaderWaiting = Utils.findRequiredViewAsType(source, R.id.lblHeaderWaiting, "field 'lblHeaderWaiting'", TextView.class);
    target.rlBlinkingLightWaiting = Utils.findRequiredViewAsType(source, R.id.rlBlinkingLightWaiting, "field 'rlBlinkingLightWaiting'", RelativeLayout.class);
    target.rlBlinkingLight = Utils.findRequiredViewAsType(source, R.id.rlBlinkingLight, "field 'rlBlinkingLight'", RelativeLayout.class);
    target.rlNoBlinking = Utils.findRequiredViewAsType(source, R.id.rlNoBlinking, "field 'rlNoBlinking'", RelativeLayout.class);
    target.lblheaderNoBlinking = Utils.findRequiredViewAsType(source, R.id.lblheaderNoBlinking, "field 'lblheaderNoBlinking'", TextView.class);
    target.lblNoBlinkingInfo = Utils.findRequiredViewAsType(source, R.id.lblNoBlinkingInfo, "field 'lblNoBlinkingInfo'", TextView.class);
    target.lblOk = Utils.findRequiredViewAsType(source, R.id.lblOk, "field 'lblOk'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
    target.rlNoIntenret = Utils.findRequiredViewAsType(source, R.id.rlNoIntenret, "field 'rlNoIntenret'", RelativeLayout.class);
    target.lblRetry = Utils.findRequiredViewAsType(source, R.id.lblRetry, "field 'lblRetry'", TextView.class);
    target.lblCancelSetup = Utils.findRequiredViewAsType(source, R.id.lblCancelSetup, "field 'lblCancelSetup'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WaitForGryphonToPowerupFragment target = this.target;
    // Reading target into a local before nulling the field lets the method clear the fragment's
    // views while this binder already reports itself as unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields set in the constructor, one for one; a field added there must also
    // be cleared here, or the fragment keeps that view after unbind.
    target.lblTitle = null;
    target.lblHeader = null;
    target.lblWhenOnlineLightBilnk = null;
    target.lblNext = null;
    target.lblPPPoEStaticIP = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNextNoBlinking = null;
    target.img_help_pppoe = null;
    target.rl_info_screen = null;
    target.lblInfoMessage = null;
    target.lblInfoMessage2 = null;
    target.lblInfoMessageImage = null;
    target.lblCancelInfo = null;
    target.gifBlinkingLED = null;
    target.lblBlinkingWaitingOnline = null;
    target.lblHeaderWaiting = null;
    target.rlBlinkingLightWaiting = null;
    target.rlBlinkingLight = null;
    target.rlNoBlinking = null;
    target.lblheaderNoBlinking = null;
    target.lblNoBlinkingInfo = null;
    target.lblOk = null;
    target.lblContactSupport = null;
    target.rlNoIntenret = null;
    target.lblRetry = null;
    target.lblCancelSetup = null;
  }
}
