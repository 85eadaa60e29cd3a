/*
 * Ties the views of an InternetSchedulingFragment's layout, among them a WeekView from the app's
 * weekview package, to the fragment's fields with Butter Knife, and drops them on unbind. The
 * constructor reads twelve views from the root view into the fragment, and unbind sets the same
 * twelve fields to null after clearing its own reference to the fragment. Any id missing from the
 * layout makes the constructor throw, naming the field from its text argument.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.weekview.WeekView;

public class InternetSchedulingFragment_ViewBinding implements Unbinder {
  private InternetSchedulingFragment target;

  @UiThread
  public InternetSchedulingFragment_ViewBinding(InternetSchedulingFragment target, View source) {
    this.target = target;

    // The field is mWeekView but the layout id is weekView. The lookup uses only the id, and the
    // text argument only labels errors.
    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeekView'", WeekView.class);
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblClear = Utils.findRequiredViewAsType(source, R.id.lblClear, "field 'lblClear'", TextView.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.lblBackText = Utils.findRequiredViewAsType(source, R.id.lblBackText, "field 'lblBackText'", TextView.class);
    target.lblNoSchedule = Utils.findRequiredViewAsType(source, R.id.lblNoSchedule, "field 'lblNoSchedule'", TextView.class);

    target.ll_schedule_type = Utils.findRequiredViewAsType(source, R.id.ll_schedule_type, "field 'll_schedule_type'", LinearLayout.class);
    target.ll_bedtime_info = Utils.findRequiredViewAsType(source, R.id.ll_bedtime_info, "field 'll_bedtime_info'", LinearLayout.class);
    target.ll_homework_info = Utils.findRequiredViewAsType(source, R.id.ll_homework_info, "field 'll_homework_info'", LinearLayout.class);
    target.ll_suspend_info = Utils.findRequiredViewAsType(source, R.id.ll_suspend_info, "field 'll_suspend_info'", LinearLayout.class);
    // findRequiredView only checks that the id exists and does no cast, so the stored value is a
    // plain View and the layout may use any widget under this id.
    target.viewScreenTimePopup = Utils.findRequiredView(source, R.id.viewScreenTimePopup, "field 'viewScreenTimePopup'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InternetSchedulingFragment target = this.target;
    // Throws on a second unbind, because the next line sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeekView = null;
    target.frmBackArrow = null;
    target.lblSave = null;
    target.lblClear = null;
    target.lblHeader = null;
    target.lblBackText = null;
    target.lblNoSchedule = null;
    target.ll_schedule_type = null;
    target.ll_bedtime_info = null;
    target.ll_homework_info = null;
    target.ll_suspend_info = null;
    target.viewScreenTimePopup = null;
  }
}
