/*
 * Connects a NetworkFragment to 43 views of its layout, found by id under a root view and stored
 * straight into the fragment's fields, and clears those same 43 fields in unbind. The class passed
 * to each lookup fixes what the layout must hold at that id, including support-library CardView,
 * NestedScrollView and RecyclerView widgets. All lookups happen in the constructor, so the layout
 * must already be inflated; unbind succeeds once and then throws on any further call.
 */
package com.vallafen.gryphon.fragments.maintabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

/**
 * Binds the views of NetworkFragment's layout (fragment_network1) to its fields. unbind() clears
 * them again.
 */
public class NetworkFragment_ViewBinding implements Unbinder {
  /**
   * Kept only between construction and unbind; its null value after unbind is the sole marker that
   * the bindings are gone.
   */
  private NetworkFragment target;

  /**
   * Annotated UiThread: the lookups and field writes touch views, which Android expects on the
   * main thread.
   */
  @UiThread
  public NetworkFragment_ViewBinding(NetworkFragment target, View source) {
    this.target = target;

    // The lookup casts the found view to NestedScrollView and throws IllegalStateException,
    // quoting the field text, if the id is absent or the view is some other class; every line
    // below follows the same rule.
    target.nscrNetwork = Utils.findRequiredViewAsType(source, R.id.nscrNetwork, "field 'nscrNetwork'", NestedScrollView.class);
    target.lnrInternet = Utils.findRequiredViewAsType(source, R.id.lnrInternet, "field 'lnrInternet'", LinearLayout.class);
    target.lblConnectionStatus = Utils.findRequiredViewAsType(source, R.id.lblConnectionStatus, "field 'lblConnectionStatus'", TextView.class);
    target.lblNoDevices = Utils.findRequiredViewAsType(source, R.id.lblNoDevices, "field 'lblNoDevices'", TextView.class);
    target.lblTestNow = Utils.findRequiredViewAsType(source, R.id.lblTestNow, "field 'lblTestNow'", TextView.class);
    target.lblmbps = Utils.findRequiredViewAsType(source, R.id.lblmbps, "field 'lblmbps'", TextView.class);
    target.lblSpeedTestNowAllowed = Utils.findRequiredViewAsType(source, R.id.lblSpeedTestNowAllowed, "field 'lblSpeedTestNowAllowed'", TextView.class);
    target.lnrMeshNetworkDetails = Utils.findRequiredViewAsType(source, R.id.lnrMeshNetworkDetails, "field 'lnrMeshNetworkDetails'", LinearLayout.class);
    target.lblDownloadSpeedValue = Utils.findRequiredViewAsType(source, R.id.lblDownloadSpeedValue, "field 'lblDownloadSpeedValue'", TextView.class);
    target.lblUploadSpeedValue = Utils.findRequiredViewAsType(source, R.id.lblUploadSpeedValue, "field 'lblUploadSpeedValue'", TextView.class);
    // The id and the field name are used exactly as spelled, so they must match the layout and the
    // fragment character for character.
    target.llDownloadUpalodValues = Utils.findRequiredViewAsType(source, R.id.llDownloadUpalodValues, "field 'llDownloadUpalodValues'", LinearLayout.class);
    target.lblIotPortSafety = Utils.findRequiredViewAsType(source, R.id.lblIotPortSafety, "field 'lblIotPortSafety'", TextView.class);
    // The connected-devices list must be a support RecyclerView; only the view is handed over,
    // with no adapter or layout manager set here.
    target.rvConnectedDevices = Utils.findRequiredViewAsType(source, R.id.rvConnectedDevices, "field 'rvConnectedDevices'", RecyclerView.class);
    target.lblLastSeenTimeValue = Utils.findRequiredViewAsType(source, R.id.lblLastSeenTimeValue, "field 'lblLastSeenTimeValue'", TextView.class);
    target.lblMeshNetworkLoading = Utils.findRequiredViewAsType(source, R.id.lblMeshNetworkLoading, "field 'lblMeshNetworkLoading'", TextView.class);
    target.ivIotPortSafety = Utils.findRequiredViewAsType(source, R.id.ivIotPortSafety, "field 'ivIotPortSafety'", ImageView.class);
    target.imgRefresh = Utils.findRequiredViewAsType(source, R.id.imgRefresh, "field 'imgRefresh'", ImageView.class);
    target.frmIotHelp = Utils.findRequiredViewAsType(source, R.id.frmIotHelp, "field 'frmIotHelp'", FrameLayout.class);
    // Both cards must be support-library CardView instances at these ids.
    target.card_connected_devices_safety = Utils.findRequiredViewAsType(source, R.id.card_connected_devices_safety, "field 'card_connected_devices_safety'", CardView.class);
    target.card_security_warnings = Utils.findRequiredViewAsType(source, R.id.card_security_warnings, "field 'card_security_warnings'", CardView.class);
    target.frmPrioritizedHelp = Utils.findRequiredViewAsType(source, R.id.frmPrioritizedHelp, "field 'frmPrioritizedHelp'", FrameLayout.class);
    target.frmPrioritizedArrow = Utils.findRequiredViewAsType(source, R.id.frmPrioritizedArrow, "field 'frmPrioritizedArrow'", FrameLayout.class);
    target.llLastSpeedTest = Utils.findRequiredViewAsType(source, R.id.llLastSpeedTest, "field 'llLastSpeedTest'", LinearLayout.class);
    target.lblRestartNetwork = Utils.findRequiredViewAsType(source, R.id.lblRestartNetwork, "field 'lblRestartNetwork'", TextView.class);
    target.rlOpenPorts = Utils.findRequiredViewAsType(source, R.id.rlOpenPorts, "field 'rlOpenPorts'", RelativeLayout.class);
    target.rlPortScanDetection = Utils.findRequiredViewAsType(source, R.id.rlPortScanDetection, "field 'rlPortScanDetection'", RelativeLayout.class);
    target.rlAnomalyDetection = Utils.findRequiredViewAsType(source, R.id.rlAnomalyDetection, "field 'rlAnomalyDetection'", RelativeLayout.class);
    target.rlWeakPswDetection = Utils.findRequiredViewAsType(source, R.id.rlWeakPswDetection, "field 'rlWeakPswDetection'", RelativeLayout.class);
    target.lblOpenPorts = Utils.findRequiredViewAsType(source, R.id.lblOpenPorts, "field 'lblOpenPorts'", TextView.class);
    target.lblPortScanDetection = Utils.findRequiredViewAsType(source, R.id.lblPortScanDetection, "field 'lblPortScanDetection'", TextView.class);
    target.lblAnomalyDetection = Utils.findRequiredViewAsType(source, R.id.lblAnomalyDetection, "field 'lblAnomalyDetection'", TextView.class);
    target.lblWeakPswDetection = Utils.findRequiredViewAsType(source, R.id.lblWeakPswDetection, "field 'lblWeakPswDetection'", TextView.class);
    // These four lbl-prefixed fields are bound as ImageView, not TextView, so the layout's views
    // at these ids must be images and the fragment's fields must accept an ImageView.
    target.lblArrowOpenPort = Utils.findRequiredViewAsType(source, R.id.lblArrowOpenPort, "field 'lblArrowOpenPort'", ImageView.class);
    target.lblArrowPortScan = Utils.findRequiredViewAsType(source, R.id.lblArrowPortScan, "field 'lblArrowPortScan'", ImageView.class);
    target.lblArrowAnomaly = Utils.findRequiredViewAsType(source, R.id.lblArrowAnomaly, "field 'lblArrowAnomaly'", ImageView.class);
    target.lblArrowWeakPsw = Utils.findRequiredViewAsType(source, R.id.lblArrowWeakPsw, "field 'lblArrowWeakPsw'", ImageView.class);
    // The four not_detected labels are TextViews distinct from the detection labels bound just
    // above, so each of the four rows has two separate text views.
    target.lblWeakPswDetection_not_detected = Utils.findRequiredViewAsType(source, R.id.lblWeakPswDetection_not_detected, "field 'lblWeakPswDetection_not_detected'", TextView.class);
    target.lblAnomalyDetection_not_detected = Utils.findRequiredViewAsType(source, R.id.lblAnomalyDetection_not_detected, "field 'lblAnomalyDetection_not_detected'", TextView.class);
    target.lblOpenPort_not_detected = Utils.findRequiredViewAsType(source, R.id.lblOpenPort_not_detected, "field 'lblOpenPort_not_detected'", TextView.class);
    target.lblPortScanDetection_not_detected = Utils.findRequiredViewAsType(source, R.id.lblPortScanDetection_not_detected, "field 'lblPortScanDetection_not_detected'", TextView.class);
    // The last three bindings cover the Sqm views: an ImageView, the CardView itself and a help
    // FrameLayout.
    target.imgSqmEnable = Utils.findRequiredViewAsType(source, R.id.imgSqmEnable, "field 'imgSqmEnable'", ImageView.class);
    target.cardViewSqm = Utils.findRequiredViewAsType(source, R.id.cardViewSqm, "field 'cardViewSqm'", CardView.class);
    target.frmSqmHelp = Utils.findRequiredViewAsType(source, R.id.frmSqmHelp, "field 'frmSqmHelp'", FrameLayout.class);
  }

  /**
   * Because of CallSuper, a subclass that overrides unbind must still call this one, or none of
   * the 43 fields is cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    NetworkFragment target = this.target;
    // Guards against a double unbind; the second call throws since there is no target left to
    // clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Reset first so the instance counts as cleared; the local variable keeps the fragment for the
    // field clearing below.
    this.target = null;

    // Dropping each view reference lets the old view tree be garbage collected while the fragment
    // survives; this list must stay in step with the constructor, field for field.
    target.nscrNetwork = null;
    target.lnrInternet = null;
    target.lblConnectionStatus = null;
    target.lblNoDevices = null;
    target.lblTestNow = null;
    target.lblmbps = null;
    target.lblSpeedTestNowAllowed = null;
    target.lnrMeshNetworkDetails = null;
    target.lblDownloadSpeedValue = null;
    target.lblUploadSpeedValue = null;
    target.llDownloadUpalodValues = null;
    target.lblIotPortSafety = null;
    target.rvConnectedDevices = null;
    target.lblLastSeenTimeValue = null;
    target.lblMeshNetworkLoading = null;
    target.ivIotPortSafety = null;
    target.imgRefresh = null;
    target.frmIotHelp = null;
    target.card_connected_devices_safety = null;
    target.card_security_warnings = null;
    target.frmPrioritizedHelp = null;
    target.frmPrioritizedArrow = null;
    target.llLastSpeedTest = null;
    target.lblRestartNetwork = null;
    target.rlOpenPorts = null;
    target.rlPortScanDetection = null;
    target.rlAnomalyDetection = null;
    target.rlWeakPswDetection = null;
    target.lblOpenPorts = null;
    target.lblPortScanDetection = null;
    target.lblAnomalyDetection = null;
    target.lblWeakPswDetection = null;
    target.lblArrowOpenPort = null;
    target.lblArrowPortScan = null;
    target.lblArrowAnomaly = null;
    target.lblArrowWeakPsw = null;
    target.lblWeakPswDetection_not_detected = null;
    target.lblAnomalyDetection_not_detected = null;
    target.lblOpenPort_not_detected = null;
    target.lblPortScanDetection_not_detected = null;
    target.imgSqmEnable = null;
    target.cardViewSqm = null;
    target.frmSqmHelp = null;
  }
}
