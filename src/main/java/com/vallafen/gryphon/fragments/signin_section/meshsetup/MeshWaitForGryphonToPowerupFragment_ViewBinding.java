/*
 * Fills twenty view fields of a MeshWaitForGryphonToPowerupFragment from a root view and clears
 * them again when unbound. The constructor looks up each view by resource id, checks its class and
 * stores it on the fragment, and it also remembers the fragment. unbind takes that remembered
 * fragment, forgets it and nulls every field the constructor filled. Calls must come in that
 * order, and a second unbind throws because the remembered fragment is already gone.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

import pl.droidsonroids.gif.GifImageView;

public class MeshWaitForGryphonToPowerupFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private MeshWaitForGryphonToPowerupFragment target;

  @UiThread
  public MeshWaitForGryphonToPowerupFragment_ViewBinding(MeshWaitForGryphonToPowerupFragment target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes the lookup throw at once, naming the field
    // in the message, so the layout passed as source must contain all twenty ids.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    // Bound as a GifImageView from the android-gif-drawable library, so the layout must use that
    // view class for this id.
    target.gifBlinkingLED = Utils.findRequiredViewAsType(source, R.id.gifBlinkingLED, "field 'gifBlinkingLED'", GifImageView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblWaitForPowerUp = Utils.findRequiredViewAsType(source, R.id.lblWaitForPowerUp, "field 'lblWaitForPowerUp'", TextView.class);
    target.lblWhenReadyLightBlink = Utils.findRequiredViewAsType(source, R.id.lblWhenReadyLightBlink, "field 'lblWhenReadyLightBlink'", TextView.class);
    // Although the name starts like a layout's, this field is bound and cast as a TextView, so the
    // view with this id must be a TextView.
    target.llThisMayTakeMinute = Utils.findRequiredViewAsType(source, R.id.llThisMayTakeMinute, "field 'llThisMayTakeMinute'", TextView.class);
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
    MeshWaitForGryphonToPowerupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Forgetting the fragment here is what makes a later unbind hit the check above and throw.
    this.target = null;

    // Nulling the fields lets the views be released while the fragment object itself is kept, for
    // example while it sits on a back stack.
    target.lblTitle = null;
    target.gifBlinkingLED = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNext = null;
    target.lblWaitForPowerUp = null;
    target.lblWhenReadyLightBlink = null;
    target.llThisMayTakeMinute = null;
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
