/*
 * Connects a ReleaseNotesFragment to the views of an inflated layout. The constructor looks up
 * each view by id in the source view, casts it to its widget type and stores it in the matching
 * fragment field, and unbind() sets those same fields back to null. The constructor must run
 * before the fragment reads these fields, and unbind() may run only once.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class ReleaseNotesFragment_ViewBinding implements Unbinder {
  private ReleaseNotesFragment target;

  @UiThread
  public ReleaseNotesFragment_ViewBinding(ReleaseNotesFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing from the source layout or the view has another
    // class, so removing one of these ids from the layout breaks binding.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblPrivacyOk = Utils.findRequiredViewAsType(source, R.id.lblPrivacyOk, "field 'lblPrivacyOk'", TextView.class);
    target.lblPolicyHeader = Utils.findRequiredViewAsType(source, R.id.lblPolicyHeader, "field 'lblPolicyHeader'", TextView.class);
    target.viewScroll = Utils.findRequiredViewAsType(source, R.id.viewScroll, "field 'viewScroll'", ScrollView.class);
    target.lblPrivacyContent = Utils.findRequiredViewAsType(source, R.id.lblPrivacyContent, "field 'lblPrivacyContent'", TextView.class);
    target.lblReleaseVersion = Utils.findRequiredViewAsType(source, R.id.lblReleaseVersion, "field 'lblReleaseVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseNotesFragment target = this.target;
    // Clearing target before the fields makes a second unbind() throw here rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmBackArrow = null;
    target.lblPrivacyOk = null;
    target.lblPolicyHeader = null;
    target.viewScroll = null;
    target.lblPrivacyContent = null;
    target.lblReleaseVersion = null;
  }
}
