/*
 * Binds the nineteen views of a node-pairing screen from a layout into its fragment: help and back
 * frames, loading frame, error panel, signal readout and action labels. unbind clears them again.
 * The Gryphon pairing binding extends this class, calling this constructor first and this unbind
 * last, so this field list is the base that the Gryphon screen's layout must also provide. Each
 * binding works once: after unbind, target is null and any further unbind throws.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class MeshPairingGuardianWithThisAppFragment_ViewBinding implements Unbinder {
  /**
   * Private, so a subclass binding keeps its own reference; only this one is checked by the guard
   * in this class's unbind.
   */
  private MeshPairingGuardianWithThisAppFragment target;

  /**
   * Also invoked through super from the Gryphon binding, so the target passed in can be that
   * subclass of the fragment.
   */
  @UiThread
  public MeshPairingGuardianWithThisAppFragment_ViewBinding(MeshPairingGuardianWithThisAppFragment target,
      View source) {
    this.target = target;

    // frmHelp is looked up only here and not in the subclass's own list, so a subclass layout
    // still gets it through this call and must contain it.
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rytError = Utils.findRequiredViewAsType(source, R.id.rytError, "field 'rytError'", RelativeLayout.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblScanAgain = Utils.findRequiredViewAsType(source, R.id.lblScanAgain, "field 'lblScanAgain'", TextView.class);
    target.lblGoToDashBoard = Utils.findRequiredViewAsType(source, R.id.lblGoToDashBoard, "field 'lblGoToDashBoard'", TextView.class);
    target.lblBack = Utils.findRequiredViewAsType(source, R.id.lblBack, "field 'lblBack'", TextView.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    // The signal views, the row, status image and strength labels, are all required; a layout
    // without any one of them fails here with IllegalStateException naming that field.
    target.lnrSignal = Utils.findRequiredViewAsType(source, R.id.lnrSignal, "field 'lnrSignal'", LinearLayout.class);
    target.imgSignalStatus = Utils.findRequiredViewAsType(source, R.id.imgSignalStatus, "field 'imgSignalStatus'", ImageView.class);
    target.lblCheckSignalStrength = Utils.findRequiredViewAsType(source, R.id.lblCheckSignalStrength, "field 'lblCheckSignalStrength'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.lblConnectingStatus = Utils.findRequiredViewAsType(source, R.id.lblConnectingStatus, "field 'lblConnectingStatus'", TextView.class);
    target.lblConnectingGryphonMeshNode = Utils.findRequiredViewAsType(source, R.id.lblConnectingGryphonMeshNode, "field 'lblConnectingGryphonMeshNode'", TextView.class);
    target.lblJoiningTheNetwork = Utils.findRequiredViewAsType(source, R.id.lblJoiningTheNetwork, "field 'lblJoiningTheNetwork'", TextView.class);
    target.lblTxtSignal = Utils.findRequiredViewAsType(source, R.id.lblTxtSignal, "field 'lblTxtSignal'", TextView.class);
    target.lblSignalStrengthMsg = Utils.findRequiredViewAsType(source, R.id.lblSignalStrengthMsg, "field 'lblSignalStrengthMsg'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
  }

  /**
   * Called directly, this clears all nineteen fields; called from the subclass, it clears the
   * shared fields a second time and is the only place frmHelp is released.
   */
  @Override
  @CallSuper
  public void unbind() {
    MeshPairingGuardianWithThisAppFragment target = this.target;
    // Once target is null, a repeated call throws here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing follows the same order as binding; each line only drops one reference, so the order
    // has no effect on the result.
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.rytError = null;
    target.frmLoading = null;
    target.lblTitle = null;
    target.lblScanAgain = null;
    target.lblGoToDashBoard = null;
    target.lblBack = null;
    target.lblError = null;
    target.lnrSignal = null;
    target.imgSignalStatus = null;
    target.lblCheckSignalStrength = null;
    target.lblDone = null;
    target.lblConnectingStatus = null;
    target.lblConnectingGryphonMeshNode = null;
    target.lblJoiningTheNetwork = null;
    target.lblTxtSignal = null;
    target.lblSignalStrengthMsg = null;
    target.lblContactSupport = null;
  }
}
