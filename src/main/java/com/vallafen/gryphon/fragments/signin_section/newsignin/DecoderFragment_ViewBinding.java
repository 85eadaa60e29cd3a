/*
 * Binds the back arrow and the scanner view of a DecoderFragment by id in the constructor, and
 * throws if either is missing or has another class. unbind nulls both fields and the target, so a
 * second unbind throws.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DecoderFragment_ViewBinding implements Unbinder {
  private DecoderFragment target;

  @UiThread
  public DecoderFragment_ViewBinding(DecoderFragment target, View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // The layout view must be a ZXingScannerView, because onResume and onPause call camera methods
    // on this field.
    target.qrdecoderview = Utils.findRequiredViewAsType(source, R.id.qrdecoderview, "field 'qrdecoderview'", ZXingScannerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DecoderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.qrdecoderview = null;
  }
}
