/*
 * Connects a FirmwareCheckUpdateFragment to the views of its inflated layout through ButterKnife,
 * and later disconnects it. The constructor looks up thirteen views by id inside the given root
 * view and writes each one straight into a package-visible field of the fragment. unbind reverses
 * this by setting the same fields back to null. The two calls are meant to happen in that order,
 * once each, and the fragment should not use these fields after unbind.
 */
package com.vallafen.gryphon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.InterceptableScrollView;

import pl.droidsonroids.gif.GifImageView;

public class FirmwareCheckUpdateFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; a null value marks the bindings as already cleared.
   */
  private FirmwareCheckUpdateFragment target;

  @UiThread
  public FirmwareCheckUpdateFragment_ViewBinding(FirmwareCheckUpdateFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or the view has another type,
    // and the quoted text names the field in that failure. The contact-support label is found
    // through the lblContactCustomerSupport id, and rlUpdateNow is bound as an
    // InterceptableScrollView.
    target.lblUpdateNow = Utils.findRequiredViewAsType(source, R.id.lblUpdateNow, "field 'lblUpdateNow'", TextView.class);
    target.lblReleasenotes = Utils.findRequiredViewAsType(source, R.id.lblReleasenotes, "field 'lblReleasenotes'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactCustomerSupport, "field 'lblContactSupport'", TextView.class);
    target.rlUpdateNow = Utils.findRequiredViewAsType(source, R.id.rlUpdateNow, "field 'rlUpdateNow'", InterceptableScrollView.class);
    target.rl_FirmwareProgressStatus = Utils.findRequiredViewAsType(source, R.id.rl_FirmwareProgressStatus, "field 'rl_FirmwareProgressStatus'", RelativeLayout.class);
    target.gifFirmwaredownloadProgress = Utils.findRequiredViewAsType(source, R.id.gifFirmwaredownloadProgress, "field 'gifFirmwaredownloadProgress'", GifImageView.class);
    target.gifUpdateProgress = Utils.findRequiredViewAsType(source, R.id.gifUpdateProgress, "field 'gifUpdateProgress'", GifImageView.class);
    target.gifUpdateDone = Utils.findRequiredViewAsType(source, R.id.gifUpdateDone, "field 'gifUpdateDone'", GifImageView.class);
    target.ll_chat_us = Utils.findRequiredViewAsType(source, R.id.ll_chat_us, "field 'll_chat_us'", LinearLayout.class);
    target.ll_call_us = Utils.findRequiredViewAsType(source, R.id.ll_call_us, "field 'll_call_us'", LinearLayout.class);
    target.ll_email_us = Utils.findRequiredViewAsType(source, R.id.ll_email_us, "field 'll_email_us'", LinearLayout.class);
    target.lbl_bottom_text_support = Utils.findRequiredViewAsType(source, R.id.lbl_bottom_text_support, "field 'lbl_bottom_text_support'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareCheckUpdateFragment target = this.target;
    // A second call throws, so the owner has to call unbind exactly once for each binding it
    // created.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so this binding no longer holds the fragment even while its
    // fields are being reset.
    this.target = null;

    target.lblUpdateNow = null;
    target.lblReleasenotes = null;
    target.lblNext = null;
    target.lblContactSupport = null;
    target.rlUpdateNow = null;
    target.rl_FirmwareProgressStatus = null;
    target.gifFirmwaredownloadProgress = null;
    target.gifUpdateProgress = null;
    target.gifUpdateDone = null;
    target.ll_chat_us = null;
    target.ll_call_us = null;
    target.ll_email_us = null;
    target.lbl_bottom_text_support = null;
  }
}
