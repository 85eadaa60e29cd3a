/*
 * Connects a DashboardFragment to 27 views of an inflated layout by writing each looked-up view
 * into a field of the fragment, and undoes that in unbind so the fragment stops holding views. The
 * fragment's fields are written directly, so they must not be private and each must keep the view
 * type used here. Construction does all lookups at once; unbind clears the same fields and
 * succeeds only once.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.InterceptableScrollView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds the views of DashboardFragment's layout (fragment_dashboard) to its fields. unbind() clears
 * them again.
 */
public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment while bindings are live; null after unbind, which is how a repeated unbind
   * is detected.
   */
  private DashboardFragment target;

  /**
   * Annotated UiThread; source is the root whose subtree is searched by id for every field below.
   */
  @UiThread
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    // Each call finds the view by id under source, casts it to the given class and throws
    // IllegalStateException if the id is missing or the view has another type; the quoted string
    // names the field in that message.
    target.lblDashboardLoading = Utils.findRequiredViewAsType(source, R.id.lblDashboardLoading, "field 'lblDashboardLoading'", TextView.class);
    target.lblNoInfoDashboard = Utils.findRequiredViewAsType(source, R.id.lblNoInfoDashboard, "field 'lblNoInfoDashboard'", TextView.class);
    target.llNoInfoDashboard = Utils.findRequiredViewAsType(source, R.id.llNoInfoDashboard, "field 'llNoInfoDashboard'", LinearLayout.class);
    // Bound as the app's own InterceptableScrollView, so the layout must put that class or a
    // subclass at this id.
    target.isvDashboard = Utils.findRequiredViewAsType(source, R.id.isvDashboard, "field 'isvDashboard'", InterceptableScrollView.class);
    target.rlManagedDevices = Utils.findRequiredViewAsType(source, R.id.rlManagedDevices, "field 'rlManagedDevices'", RelativeLayout.class);
    target.rlUnManagedDevices = Utils.findRequiredViewAsType(source, R.id.rlUnManagedDevices, "field 'rlUnManagedDevices'", RelativeLayout.class);
    target.rlThings = Utils.findRequiredViewAsType(source, R.id.rlThings, "field 'rlThings'", RelativeLayout.class);
    target.rlMediaDevices = Utils.findRequiredViewAsType(source, R.id.rlMediaDevices, "field 'rlMediaDevices'", RelativeLayout.class);
    target.lblManagedDevicesCount = Utils.findRequiredViewAsType(source, R.id.lblManagedDevicesCount, "field 'lblManagedDevicesCount'", TextView.class);
    target.lblUnManagedDevicesCount = Utils.findRequiredViewAsType(source, R.id.lblUnManagedDevicesCount, "field 'lblUnManagedDevicesCount'", TextView.class);
    target.lblThingsCount = Utils.findRequiredViewAsType(source, R.id.lblThingsCount, "field 'lblThingsCount'", TextView.class);
    target.lblMediaDevicesCount = Utils.findRequiredViewAsType(source, R.id.lblMediaDevicesCount, "field 'lblMediaDevicesCount'", TextView.class);
    target.imgUnManagedDevices = Utils.findRequiredViewAsType(source, R.id.imgUnManagedDevices, "field 'imgUnManagedDevices'", ImageView.class);
    target.lblManagedDevices = Utils.findRequiredViewAsType(source, R.id.lblManagedDevices, "field 'lblManagedDevices'", TextView.class);
    target.lblUnManagedDevices = Utils.findRequiredViewAsType(source, R.id.lblUnManagedDevices, "field 'lblUnManagedDevices'", TextView.class);
    target.lblThings = Utils.findRequiredViewAsType(source, R.id.lblThings, "field 'lblThings'", TextView.class);
    target.lblMediaDevices = Utils.findRequiredViewAsType(source, R.id.lblMediaDevices, "field 'lblMediaDevices'", TextView.class);
    target.imgPauseUnpause = Utils.findRequiredViewAsType(source, R.id.imgPauseUnpause, "field 'imgPauseUnpause'", ImageView.class);
    target.rytPauseUnpause = Utils.findRequiredViewAsType(source, R.id.rytPauseUnpause, "field 'rytPauseUnpause'", RelativeLayout.class);
    target.lblPauseUnpause = Utils.findRequiredViewAsType(source, R.id.lblPauseUnpause, "field 'lblPauseUnpause'", TextView.class);
    target.imgIntrusionAlert = Utils.findRequiredViewAsType(source, R.id.imgIntrusionAlert, "field 'imgIntrusionAlert'", ImageView.class);
    target.lblMalwareCount = Utils.findRequiredViewAsType(source, R.id.lblMalwareCount, "field 'lblMalwareCount'", TextView.class);
    target.llMalwareCount = Utils.findRequiredViewAsType(source, R.id.llMalwareCount, "field 'llMalwareCount'", LinearLayout.class);
    target.imgSubscriptionStatus = Utils.findRequiredViewAsType(source, R.id.imgSubscriptionStatus, "field 'imgSubscriptionStatus'", ImageView.class);
    // Needs a GifImageView from the pl.droidsonroids.gif library at this id; an ordinary ImageView
    // would fail the type check.
    target.gifSubscriptionStatus = Utils.findRequiredViewAsType(source, R.id.gifSubscriptionStatus, "field 'gifSubscriptionStatus'", GifImageView.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.vfInfoDashboard = Utils.findRequiredViewAsType(source, R.id.vfInfoDashboard, "field 'vfInfoDashboard'", ViewFlipper.class);
  }

  /**
   * Annotated CallSuper, so any subclass overriding unbind must call this version to get the
   * fields cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    DashboardFragment target = this.target;
    // A second call finds target already null and fails loudly instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is reset before the views are cleared, so the local copy carries the fragment
    // through the rest of the method.
    this.target = null;

    // Nulling every bound field lets the views be collected while the fragment lives on; the list
    // mirrors the constructor's 27 assignments, so a field added there must also be cleared here.
    target.lblDashboardLoading = null;
    target.lblNoInfoDashboard = null;
    target.llNoInfoDashboard = null;
    target.isvDashboard = null;
    target.rlManagedDevices = null;
    target.rlUnManagedDevices = null;
    target.rlThings = null;
    target.rlMediaDevices = null;
    target.lblManagedDevicesCount = null;
    target.lblUnManagedDevicesCount = null;
    target.lblThingsCount = null;
    target.lblMediaDevicesCount = null;
    target.imgUnManagedDevices = null;
    target.lblManagedDevices = null;
    target.lblUnManagedDevices = null;
    target.lblThings = null;
    target.lblMediaDevices = null;
    target.imgPauseUnpause = null;
    target.rytPauseUnpause = null;
    target.lblPauseUnpause = null;
    target.imgIntrusionAlert = null;
    target.lblMalwareCount = null;
    target.llMalwareCount = null;
    target.imgSubscriptionStatus = null;
    target.gifSubscriptionStatus = null;
    target.lblHeader = null;
    target.vfInfoDashboard = null;
  }
}
