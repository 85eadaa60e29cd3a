/*
 * Binds a pairing fragment that builds on the Guardian pairing screen's binding. Its constructor
 * runs the parent's lookups first, then looks up its own list, which repeats every parent field
 * except the help frame and adds lblBLEScan. Each of the two classes keeps its own private target
 * and its own already-cleared check. unbind clears this class's fields, then hands over to the
 * parent's unbind, which clears the shared set again along with frmHelp.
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

import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * super(target, source) only compiles because the Gryphon fragment is a subtype of the Guardian
 * fragment, so its layout must satisfy the parent's required views as well as those listed here.
 */
public class MeshPairingGryphonWithThisAppFragment_ViewBinding extends MeshPairingGuardianWithThisAppFragment_ViewBinding {
  /**
   * This field hides the parent's private target of the same name; both refer to the same
   * fragment, and each class checks and clears only its own.
   */
  private MeshPairingGryphonWithThisAppFragment target;

  @UiThread
  public MeshPairingGryphonWithThisAppFragment_ViewBinding(MeshPairingGryphonWithThisAppFragment target,
      View source) {
    // The Guardian node screen's binding first binds the help frame this list leaves out.
    super(target, source);
    // Set only after super returns, so if a parent lookup throws, this binding never records the
    // fragment.
    this.target = target;

    // These lookups write into fields the parent constructor has already filled, using the same
    // ids and classes.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.rytError = Utils.findRequiredViewAsType(source, R.id.rytError, "field 'rytError'", RelativeLayout.class);
    target.frmLoading = Utils.findRequiredViewAsType(source, R.id.frmLoading, "field 'frmLoading'", FrameLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblScanAgain = Utils.findRequiredViewAsType(source, R.id.lblScanAgain, "field 'lblScanAgain'", TextView.class);
    target.lblGoToDashBoard = Utils.findRequiredViewAsType(source, R.id.lblGoToDashBoard, "field 'lblGoToDashBoard'", TextView.class);
    target.lblBack = Utils.findRequiredViewAsType(source, R.id.lblBack, "field 'lblBack'", TextView.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    target.lnrSignal = Utils.findRequiredViewAsType(source, R.id.lnrSignal, "field 'lnrSignal'", LinearLayout.class);
    target.imgSignalStatus = Utils.findRequiredViewAsType(source, R.id.imgSignalStatus, "field 'imgSignalStatus'", ImageView.class);
    target.lblCheckSignalStrength = Utils.findRequiredViewAsType(source, R.id.lblCheckSignalStrength, "field 'lblCheckSignalStrength'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.lblConnectingStatus = Utils.findRequiredViewAsType(source, R.id.lblConnectingStatus, "field 'lblConnectingStatus'", TextView.class);
    target.lblConnectingGryphonMeshNode = Utils.findRequiredViewAsType(source, R.id.lblConnectingGryphonMeshNode, "field 'lblConnectingGryphonMeshNode'", TextView.class);
    target.lblJoiningTheNetwork = Utils.findRequiredViewAsType(source, R.id.lblJoiningTheNetwork, "field 'lblJoiningTheNetwork'", TextView.class);
    target.lblTxtSignal = Utils.findRequiredViewAsType(source, R.id.lblTxtSignal, "field 'lblTxtSignal'", TextView.class);
    target.lblSignalStrengthMsg = Utils.findRequiredViewAsType(source, R.id.lblSignalStrengthMsg, "field 'lblSignalStrengthMsg'", TextView.class);
    // lblBLEScan is the one view the parent does not look up, so only this class binds and clears
    // it.
    target.lblBLEScan = Utils.findRequiredViewAsType(source, R.id.lblBLEScan, "field 'lblBLEScan'", TextView.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeshPairingGryphonWithThisAppFragment target = this.target;
    // On a repeated call this throws before super.unbind is reached, so the parent's own guard is
    // never tested a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.lblBLEScan = null;
    target.lblContactSupport = null;
    // Runs last; the parent's target is still set at this point, so its guard passes, and it
    // clears the shared fields again plus frmHelp, which this class never clears itself.
    super.unbind();
  }
}
