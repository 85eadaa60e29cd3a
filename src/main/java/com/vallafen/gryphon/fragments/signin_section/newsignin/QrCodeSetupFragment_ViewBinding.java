/*
 * Connects the ButterKnife-bound fields of QrCodeSetupFragment to views in its layout by id and
 * clears them again on unbind.
 */
package com.vallafen.gryphon.fragments.signin_section.newsignin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class QrCodeSetupFragment_ViewBinding implements Unbinder {
  private QrCodeSetupFragment target;

  @UiThread
  public QrCodeSetupFragment_ViewBinding(QrCodeSetupFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type fails right here, and the quoted field name appears
    // in the error.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.lblLocateCode = Utils.findRequiredViewAsType(source, R.id.lblLocateCode, "field 'lblLocateCode'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.imgQrCode, "field 'imgQrCode'", ImageView.class);
    target.lblScanCode = Utils.findRequiredViewAsType(source, R.id.lblScanCode, "field 'lblScanCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeSetupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind call hits the check above and throws.
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old view hierarchy.
    target.frmBackArrow = null;
    target.frmHelp = null;
    target.lblLocateCode = null;
    target.imgQrCode = null;
    target.lblScanCode = null;
  }
}
