/*
 * Binds the views of PluginYourNextGryphonFragment's layout to its fields, and clears those fields
 * again. The constructor looks up each view by id inside the given source view and assigns it to
 * the fragment. unbind nulls the same fields and can succeed only once per binding.
 */
package com.vallafen.gryphon.fragments.signin_section.meshsetup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class PluginYourNextGryphonFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were filled. A null value here marks the bindings as already
   * cleared.
   */
  private PluginYourNextGryphonFragment target;

  /**
   * Must run on the UI thread. Every view listed here is required, so a missing id or a view of
   * another class makes ButterKnife throw instead of leaving the field null.
   */
  @UiThread
  public PluginYourNextGryphonFragment_ViewBinding(PluginYourNextGryphonFragment target,
      View source) {
    this.target = target;

    // The quoted description only feeds the error message raised when this view is absent or has
    // the wrong type.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.imgBackpnaleRouter = Utils.findRequiredViewAsType(source, R.id.imgBackpnaleRouter, "field 'imgBackpnaleRouter'", ImageView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.lblPuligInNextHeader = Utils.findRequiredViewAsType(source, R.id.lblPuligInNextHeader, "field 'lblPuligInNextHeader'", TextView.class);
    target.lblPuligInNextText = Utils.findRequiredViewAsType(source, R.id.lblPuligInNextText, "field 'lblPuligInNextText'", TextView.class);
    target.lblPowerOnYourGryphonMeshRepeater = Utils.findRequiredViewAsType(source, R.id.lblPowerOnYourGryphonMeshRepeater, "field 'lblPowerOnYourGryphonMeshRepeater'", TextView.class);
    target.llPuligInNext = Utils.findRequiredViewAsType(source, R.id.llPuligInNext, "field 'llPuligInNext'", LinearLayout.class);
    target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactSupport, "field 'lblContactSupport'", TextView.class);
  }

  /**
   * Subclasses that override this must call super so these fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    PluginYourNextGryphonFragment target = this.target;
    // A second unbind call fails here, because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the destroyed view tree, so that tree
    // can be freed while the fragment lives on.
    target.lblTitle = null;
    target.imgBackpnaleRouter = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.lblNext = null;
    target.lblPuligInNextHeader = null;
    target.lblPuligInNextText = null;
    target.lblPowerOnYourGryphonMeshRepeater = null;
    target.llPuligInNext = null;
    target.lblContactSupport = null;
  }
}
