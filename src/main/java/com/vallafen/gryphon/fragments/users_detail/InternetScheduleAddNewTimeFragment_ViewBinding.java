/*
 * Binds the views of an InternetScheduleAddNewTimeFragment's layout to the fragment's fields
 * through Butter Knife and releases them again on unbind. The constructor stores the fragment as
 * its target and fills twenty-six fields from the root view, from the back arrow and save label
 * through start and end times, repeat days and the screen-time allowance. unbind nulls the same
 * twenty-six fields and marks the binding as used up, so a second unbind throws unless a new
 * binding was made in between.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.ui.texts.TextViewCustom;

public class InternetScheduleAddNewTimeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it becomes null after unbind, and that null is how a
   * repeated unbind is detected.
   */
  private InternetScheduleAddNewTimeFragment target;

  /**
   * Must run on the UI thread. A missing id or a view of the wrong class makes the lookup throw,
   * and the text argument names the field in that error, so the layout has to contain every one of
   * these ids.
   */
  @UiThread
  public InternetScheduleAddNewTimeFragment_ViewBinding(InternetScheduleAddNewTimeFragment target,
      View source) {
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblCategory = Utils.findRequiredViewAsType(source, R.id.lblCategory, "field 'lblCategory'", TextView.class);
    target.rl_StartTime = Utils.findRequiredViewAsType(source, R.id.rl_StartTime, "field 'rl_StartTime'", RelativeLayout.class);
    target.rl_EndTime = Utils.findRequiredViewAsType(source, R.id.rl_EndTime, "field 'rl_EndTime'", RelativeLayout.class);
    // These four time labels are requested as the app's TextViewCustom, so the views under these
    // ids must be that class or a subclass of it, not a plain TextView.
    target.lbl_StartTime = Utils.findRequiredViewAsType(source, R.id.lbl_StartTime, "field 'lbl_StartTime'", TextViewCustom.class);
    target.lbl_EndTime = Utils.findRequiredViewAsType(source, R.id.lbl_EndTime, "field 'lbl_EndTime'", TextViewCustom.class);
    target.lbl_StartTime_Header = Utils.findRequiredViewAsType(source, R.id.lbl_StartTime_Header, "field 'lbl_StartTime_Header'", TextViewCustom.class);
    target.lbl_EndTime_Header = Utils.findRequiredViewAsType(source, R.id.lbl_EndTime_Header, "field 'lbl_EndTime_Header'", TextViewCustom.class);
    target.lbl_RepeatMode = Utils.findRequiredViewAsType(source, R.id.lbl_RepeatMode, "field 'lbl_RepeatMode'", TextView.class);
    target.lblClearEvent = Utils.findRequiredViewAsType(source, R.id.lblClearEvent, "field 'lblClearEvent'", TextView.class);
    target.llClearEvent = Utils.findRequiredViewAsType(source, R.id.llClearEvent, "field 'llClearEvent'", LinearLayout.class);
    target.rlRepeatdays = Utils.findRequiredViewAsType(source, R.id.rlRepeatdays, "field 'rlRepeatdays'", RelativeLayout.class);
    // The weekday labels are looked up under the lblBedTime ids while the fields leave that prefix
    // out. The text argument names the field, so an error points at lblMonday even though the id
    // is lblBedTimeMonday, and renaming these layout ids means updating these lines.
    target.lblMonday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeMonday, "field 'lblMonday'", TextView.class);
    target.lblTuesday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeTuesday, "field 'lblTuesday'", TextView.class);
    target.lblWednesday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeWednesday, "field 'lblWednesday'", TextView.class);
    target.lblThursday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeThursday, "field 'lblThursday'", TextView.class);
    target.lblFriday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeFriday, "field 'lblFriday'", TextView.class);
    target.lblSaturday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeSaturday, "field 'lblSaturday'", TextView.class);
    target.lblSunday = Utils.findRequiredViewAsType(source, R.id.lblBedTimeSunday, "field 'lblSunday'", TextView.class);
    target.llBedTimeDays = Utils.findRequiredViewAsType(source, R.id.llBedTimeDays, "field 'llBedTimeDays'", LinearLayout.class);
    target.lblHeader = Utils.findRequiredViewAsType(source, R.id.lblHeader, "field 'lblHeader'", TextView.class);
    target.lbl_Message_Screen = Utils.findRequiredViewAsType(source, R.id.lbl_Message_Screen, "field 'lbl_Message_Screen'", TextView.class);
    target.llStartEndTimes = Utils.findRequiredViewAsType(source, R.id.llStartEndTimes, "field 'llStartEndTimes'", LinearLayout.class);
    target.llScreenTime = Utils.findRequiredViewAsType(source, R.id.llScreenTime, "field 'llScreenTime'", LinearLayout.class);
    target.lblAllowanceTime = Utils.findRequiredViewAsType(source, R.id.lblAllowanceTime, "field 'lblAllowanceTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InternetScheduleAddNewTimeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means a repeated call finds null above and throws
    // instead of nulling the fields a second time.
    this.target = null;

    // After this the fragment holds no references to the old views, so its code must not read
    // these fields until a new binding fills them again.
    target.frmBackArrow = null;
    target.lblSave = null;
    target.lblCategory = null;
    target.rl_StartTime = null;
    target.rl_EndTime = null;
    target.lbl_StartTime = null;
    target.lbl_EndTime = null;
    target.lbl_StartTime_Header = null;
    target.lbl_EndTime_Header = null;
    target.lbl_RepeatMode = null;
    target.lblClearEvent = null;
    target.llClearEvent = null;
    target.rlRepeatdays = null;
    target.lblMonday = null;
    target.lblTuesday = null;
    target.lblWednesday = null;
    target.lblThursday = null;
    target.lblFriday = null;
    target.lblSaturday = null;
    target.lblSunday = null;
    target.llBedTimeDays = null;
    target.lblHeader = null;
    target.lbl_Message_Screen = null;
    target.llStartEndTimes = null;
    target.llScreenTime = null;
    target.lblAllowanceTime = null;
  }
}
