/*
 * Connects the QR setup fragment's six view fields to views in its inflated layout, and clears
 * them again. The constructor fills each field by id and fails if a view is missing or is of the
 * wrong type. unbind nulls every field and the target reference.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class MeshQrCodeSetupFragment_ViewBinding implements Unbinder {
  private MeshQrCodeSetupFragment target;

  @UiThread
  public MeshQrCodeSetupFragment_ViewBinding(MeshQrCodeSetupFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when the lookup fails.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.lblLocateCode = Utils.findRequiredViewAsType(source, R.id.lblLocateCode, "field 'lblLocateCode'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.imgQrCode, "field 'imgQrCode'", ImageView.class);
    target.lblScanCode = Utils.findRequiredViewAsType(source, R.id.lblScanCode, "field 'lblScanCode'", TextView.class);
    target.lblScanAccountCode = Utils.findRequiredViewAsType(source, R.id.lblScanAccountCode, "field 'lblScanAccountCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshQrCodeSetupFragment target = this.target;
    // The cleared target marks the binding as used up, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.frmHelp = null;
    target.lblLocateCode = null;
    target.imgQrCode = null;
    target.lblScanCode = null;
    target.lblScanAccountCode = null;
  }
}
