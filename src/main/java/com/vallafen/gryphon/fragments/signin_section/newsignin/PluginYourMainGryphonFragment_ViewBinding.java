/*
 * Connects the six view fields of PluginYourMainGryphonFragment to views with matching ids under a
 * root view, and unbind sets them back to null. Every lookup is required and type-checked, so a
 * missing or mistyped view makes construction throw. target goes to null on the first unbind, so a
 * second unbind throws.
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

public class PluginYourMainGryphonFragment_ViewBinding implements Unbinder {
  private PluginYourMainGryphonFragment target;

  @UiThread
  public PluginYourMainGryphonFragment_ViewBinding(PluginYourMainGryphonFragment target,
      View source) {
    // Must run on the UI thread. If a lookup throws, the fields bound before it stay set.
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblPlugInYourGryphon = Utils.findRequiredViewAsType(source, R.id.lblPlugInYourGryphon, "field 'lblPlugInYourGryphon'", TextView.class);
    target.lblNext = Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
    target.frmHelp = Utils.findRequiredViewAsType(source, R.id.frmHelp, "field 'frmHelp'", FrameLayout.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // Checked as ImageView, so an animated ImageView subclass also passes.
    target.gifPluginYourGryphon = Utils.findRequiredViewAsType(source, R.id.gifPluginYourGryphon, "field 'gifPluginYourGryphon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginYourMainGryphonFragment target = this.target;
    // This check is why unbinding twice fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblPlugInYourGryphon = null;
    target.lblNext = null;
    target.frmHelp = null;
    target.frmBackArrow = null;
    target.gifPluginYourGryphon = null;
  }
}
