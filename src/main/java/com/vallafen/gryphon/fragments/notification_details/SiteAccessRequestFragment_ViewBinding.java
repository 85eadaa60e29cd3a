/*
 * Fills the view fields of a SiteAccessRequestFragment from an inflated layout and later clears
 * them. The constructor looks up every view by its ID in the source view and stores it on the
 * fragment. unbind nulls the same fields, and it may run only once per binding, because a second
 * call throws. The fragment's code can use these fields only between construction and unbind.
 */
package com.vallafen.gryphon.fragments.notification_details;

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

public class SiteAccessRequestFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled. unbind sets it to null, which is how a repeated
   * unbind call is detected.
   */
  private SiteAccessRequestFragment target;

  @UiThread
  public SiteAccessRequestFragment_ViewBinding(SiteAccessRequestFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the ID and casts the view to the given class. The quoted
    // field name only labels the error thrown when a view is missing or has another type, so a
    // layout lacking any of these IDs fails here, at bind time.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.imgSiteAccessUser = Utils.findRequiredViewAsType(source, R.id.imgSiteAccessUser, "field 'imgSiteAccessUser'", ImageView.class);
    target.lblDescMsg = Utils.findRequiredViewAsType(source, R.id.lblDescMsg, "field 'lblDescMsg'", TextView.class);
    target.lblSiteUrl = Utils.findRequiredViewAsType(source, R.id.lblSiteUrl, "field 'lblSiteUrl'", TextView.class);
    target.lblGryphonRank = Utils.findRequiredViewAsType(source, R.id.lblGryphonRank, "field 'lblGryphonRank'", TextView.class);
    target.imgSitePreview = Utils.findRequiredViewAsType(source, R.id.imgSitePreview, "field 'imgSitePreview'", ImageView.class);
    target.imgAllowAccess = Utils.findRequiredViewAsType(source, R.id.imgAllowAccess, "field 'imgAllowAccess'", ImageView.class);
    target.imgBlockAccess = Utils.findRequiredViewAsType(source, R.id.imgBlockAccess, "field 'imgBlockAccess'", ImageView.class);
    target.frmConfirmBar = Utils.findRequiredViewAsType(source, R.id.frmConfirmBar, "field 'frmConfirmBar'", FrameLayout.class);
    target.lnrAdvanceOptionsBar = Utils.findRequiredViewAsType(source, R.id.lnrAdvanceOptionsBar, "field 'lnrAdvanceOptionsBar'", LinearLayout.class);
    target.lnrAllowAlways = Utils.findRequiredViewAsType(source, R.id.lnrAllowAlways, "field 'lnrAllowAlways'", LinearLayout.class);
    target.lnrAllowNow = Utils.findRequiredViewAsType(source, R.id.lnrAllowNow, "field 'lnrAllowNow'", LinearLayout.class);
    target.lnrTop = Utils.findRequiredViewAsType(source, R.id.lnrTop, "field 'lnrTop'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SiteAccessRequestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind reaches the exception above.
    this.target = null;

    // Nulling each view field drops the fragment's references into the view tree, so the fragment
    // must not use these fields after unbind.
    target.frmBackArrow = null;
    target.imgSiteAccessUser = null;
    target.lblDescMsg = null;
    target.lblSiteUrl = null;
    target.lblGryphonRank = null;
    target.imgSitePreview = null;
    target.imgAllowAccess = null;
    target.imgBlockAccess = null;
    target.frmConfirmBar = null;
    target.lnrAdvanceOptionsBar = null;
    target.lnrAllowAlways = null;
    target.lnrAllowNow = null;
    target.lnrTop = null;
  }
}
