/*
 * Binds the customer-support list fragment's views: the constructor looks up 34 views by resource
 * id under the given root view and stores each one straight into a field of the fragment, and
 * unbind later sets those same fields back to null. The fragment holds the only copies of these
 * references, so its code can use them only between the constructor and unbind. Both methods touch
 * the fields in the same order, and that shared list is what a maintainer must keep in step when
 * adding or removing a view.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.expandablelayout.ExpandableLinearLayout;

public class CustomerSupportListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs; null is the signal that bindings have already
   * been cleared.
   */
  private CustomerSupportListFragment target;

  /**
   * Must run on the UI thread, and source must be the inflated root that contains every id listed
   * below, or construction fails partway.
   */
  @UiThread
  public CustomerSupportListFragment_ViewBinding(CustomerSupportListFragment target, View source) {
    // Stored before any lookup so unbind can reach the fragment; if a lookup below throws, though,
    // the binding object is never returned to the caller.
    this.target = target;

    // findRequiredViewAsType searches source for the id and casts the result to the given class; a
    // missing id or a wrong type throws, and the quoted string names the field in that error
    // message. The fragment fields must be visible in this package because they are assigned
    // directly.
    target.rytSetupIssues = Utils.findRequiredViewAsType(source, R.id.rytSetupIssues, "field 'rytSetupIssues'", RelativeLayout.class);
    // Only three sections get an ExpandableLinearLayout bound here (setup issues, internet not
    // working, admin-app issues); the other rows bind just a RelativeLayout and, further down, a
    // TextView label.
    target.elnSetupIssues = Utils.findRequiredViewAsType(source, R.id.elnSetupIssues, "field 'elnSetupIssues'", ExpandableLinearLayout.class);
    target.rytInternetIsNotWorking = Utils.findRequiredViewAsType(source, R.id.rytInternetIsNotWorking, "field 'rytInternetIsNotWorking'", RelativeLayout.class);
    target.elnInternetIsNotWorking = Utils.findRequiredViewAsType(source, R.id.elnInternetIsNotWorking, "field 'elnInternetIsNotWorking'", ExpandableLinearLayout.class);
    target.rytCantConnectDevice = Utils.findRequiredViewAsType(source, R.id.rytCantConnectDevice, "field 'rytCantConnectDevice'", RelativeLayout.class);
    target.rytMySiteAppIsUnexpectedlyBlocked = Utils.findRequiredViewAsType(source, R.id.rytMySiteAppIsUnexpectedlyBlocked, "field 'rytMySiteAppIsUnexpectedlyBlocked'", RelativeLayout.class);
    target.rytReportAnInappropriateURL = Utils.findRequiredViewAsType(source, R.id.rytReportAnInappropriateURL, "field 'rytReportAnInappropriateURL'", RelativeLayout.class);
    target.rytVPNisNotGettingBlocked = Utils.findRequiredViewAsType(source, R.id.rytVPNisNotGettingBlocked, "field 'rytVPNisNotGettingBlocked'", RelativeLayout.class);
    target.rytReportIssuesRelatedtoAdminApp = Utils.findRequiredViewAsType(source, R.id.rytReportIssuesRelatedtoAdminApp, "field 'rytReportIssuesRelatedtoAdminApp'", RelativeLayout.class);
    target.elnReportIssuesRelatedtoAdminApp = Utils.findRequiredViewAsType(source, R.id.elnReportIssuesRelatedtoAdminApp, "field 'elnReportIssuesRelatedtoAdminApp'", ExpandableLinearLayout.class);
    target.rytOtherIssues = Utils.findRequiredViewAsType(source, R.id.rytOtherIssues, "field 'rytOtherIssues'", RelativeLayout.class);
    // Looked up by the same resource id as the back arrow in the devices-cleanup binding; each
    // lookup searches only its own source tree, so the shared id does not clash.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblCantConnectDevice = Utils.findRequiredViewAsType(source, R.id.lblCantConnectDevice, "field 'lblCantConnectDevice'", TextView.class);
    target.lblMySiteAppIsUnexpectedlyBlocked = Utils.findRequiredViewAsType(source, R.id.lblMySiteAppIsUnexpectedlyBlocked, "field 'lblMySiteAppIsUnexpectedlyBlocked'", TextView.class);
    target.lblReportAnInappropriateURL = Utils.findRequiredViewAsType(source, R.id.lblReportAnInappropriateURL, "field 'lblReportAnInappropriateURL'", TextView.class);
    target.lblVPNisNotGettingBlocked = Utils.findRequiredViewAsType(source, R.id.lblVPNisNotGettingBlocked, "field 'lblVPNisNotGettingBlocked'", TextView.class);
    target.lblOtherIssues = Utils.findRequiredViewAsType(source, R.id.lblOtherIssues, "field 'lblOtherIssues'", TextView.class);
    target.lblNeedHelpToSetupGryphonMain = Utils.findRequiredViewAsType(source, R.id.lblNeedHelpToSetupGryphonMain, "field 'lblNeedHelpToSetupGryphonMain'", TextView.class);
    target.lblNeedHelpToSetupGryphonMeshRepeater = Utils.findRequiredViewAsType(source, R.id.lblNeedHelpToSetupGryphonMeshRepeater, "field 'lblNeedHelpToSetupGryphonMeshRepeater'", TextView.class);
    target.lblAddAGryphonMeshRepeater = Utils.findRequiredViewAsType(source, R.id.lblAddAGryphonMeshRepeater, "field 'lblAddAGryphonMeshRepeater'", TextView.class);
    target.lblHowManyGryphonMeshRepeatersDoNeed = Utils.findRequiredViewAsType(source, R.id.lblHowManyGryphonMeshRepeatersDoNeed, "field 'lblHowManyGryphonMeshRepeatersDoNeed'", TextView.class);
    // The rl fields are the clickable containers for the lbl labels bound just above, paired by
    // the same suffix; keep both halves in step when adding an item.
    target.rlNeedHelpToSetupGryphonMain = Utils.findRequiredViewAsType(source, R.id.rlNeedHelpToSetupGryphonMain, "field 'rlNeedHelpToSetupGryphonMain'", RelativeLayout.class);
    target.rlNeedHelpToSetupGryphonMeshRepeater = Utils.findRequiredViewAsType(source, R.id.rlNeedHelpToSetupGryphonMeshRepeater, "field 'rlNeedHelpToSetupGryphonMeshRepeater'", RelativeLayout.class);
    target.rlAddAGryphonMeshRepeater = Utils.findRequiredViewAsType(source, R.id.rlAddAGryphonMeshRepeater, "field 'rlAddAGryphonMeshRepeater'", RelativeLayout.class);
    target.rlHowManyGryphonMeshRepeatersDoNeed = Utils.findRequiredViewAsType(source, R.id.rlHowManyGryphonMeshRepeatersDoNeed, "field 'rlHowManyGryphonMeshRepeatersDoNeed'", RelativeLayout.class);
    target.lblAppcrashedduringuse = Utils.findRequiredViewAsType(source, R.id.lblAppcrashedduringuse, "field 'lblAppcrashedduringuse'", TextView.class);
    target.lblAppDidNotFunctionAsExpected = Utils.findRequiredViewAsType(source, R.id.lblAppDidNotFunctionAsExpected, "field 'lblAppDidNotFunctionAsExpected'", TextView.class);
    target.rlAppcrashedduringuse = Utils.findRequiredViewAsType(source, R.id.rlAppcrashedduringuse, "field 'rlAppcrashedduringuse'", RelativeLayout.class);
    target.rlAppDidNotFunctionAsExpected = Utils.findRequiredViewAsType(source, R.id.rlAppDidNotFunctionAsExpected, "field 'rlAppDidNotFunctionAsExpected'", RelativeLayout.class);
    target.lblInternetIsNotWorkingForSomeDevices = Utils.findRequiredViewAsType(source, R.id.lblInternetIsNotWorkingForSomeDevices, "field 'lblInternetIsNotWorkingForSomeDevices'", TextView.class);
    target.lblInternetIsNotWorkingForAllDevices = Utils.findRequiredViewAsType(source, R.id.lblInternetIsNotWorkingForAllDevices, "field 'lblInternetIsNotWorkingForAllDevices'", TextView.class);
    target.rlInternetIsNotWorkingForSomeDevices = Utils.findRequiredViewAsType(source, R.id.rlInternetIsNotWorkingForSomeDevices, "field 'rlInternetIsNotWorkingForSomeDevices'", RelativeLayout.class);
    target.rlInternetIsNotWorkingForAllDevices = Utils.findRequiredViewAsType(source, R.id.rlInternetIsNotWorkingForAllDevices, "field 'rlInternetIsNotWorkingForAllDevices'", RelativeLayout.class);
    // Last lookup; if it throws, every field assigned above stays set on the fragment even though
    // construction failed.
    target.rytSendLogs = Utils.findRequiredViewAsType(source, R.id.rytSendLogs, "field 'rytSendLogs'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the instance field can be cleared first while the fields below are
    // still reachable.
    CustomerSupportListFragment target = this.target;
    // A second call, or a call after target was cleared, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the old view tree; any fragment code
    // that reads these fields afterwards gets null until a new binding is created.
    target.rytSetupIssues = null;
    target.elnSetupIssues = null;
    target.rytInternetIsNotWorking = null;
    target.elnInternetIsNotWorking = null;
    target.rytCantConnectDevice = null;
    target.rytMySiteAppIsUnexpectedlyBlocked = null;
    target.rytReportAnInappropriateURL = null;
    target.rytVPNisNotGettingBlocked = null;
    target.rytReportIssuesRelatedtoAdminApp = null;
    target.elnReportIssuesRelatedtoAdminApp = null;
    target.rytOtherIssues = null;
    target.frmBackArrow = null;
    target.lblCantConnectDevice = null;
    target.lblMySiteAppIsUnexpectedlyBlocked = null;
    target.lblReportAnInappropriateURL = null;
    target.lblVPNisNotGettingBlocked = null;
    target.lblOtherIssues = null;
    target.lblNeedHelpToSetupGryphonMain = null;
    target.lblNeedHelpToSetupGryphonMeshRepeater = null;
    target.lblAddAGryphonMeshRepeater = null;
    target.lblHowManyGryphonMeshRepeatersDoNeed = null;
    target.rlNeedHelpToSetupGryphonMain = null;
    target.rlNeedHelpToSetupGryphonMeshRepeater = null;
    target.rlAddAGryphonMeshRepeater = null;
    target.rlHowManyGryphonMeshRepeatersDoNeed = null;
    target.lblAppcrashedduringuse = null;
    target.lblAppDidNotFunctionAsExpected = null;
    target.rlAppcrashedduringuse = null;
    target.rlAppDidNotFunctionAsExpected = null;
    target.lblInternetIsNotWorkingForSomeDevices = null;
    target.lblInternetIsNotWorkingForAllDevices = null;
    target.rlInternetIsNotWorkingForSomeDevices = null;
    target.rlInternetIsNotWorkingForAllDevices = null;
    // Must mirror the constructor's assignments one for one; a field bound there but not nulled
    // here would keep its view alive after unbinding.
    target.rytSendLogs = null;
  }
}
