/*
 * Fills nine view fields of BackupAndRestoreFragment from an inflated root by ID and clears the
 * same nine on unbind. Each lookup throws if the ID is missing from the layout or the view has
 * another class, so the layout must contain all nine with the types listed. The constructor is
 * annotated to run on the UI thread.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class BackupAndRestoreFragment_ViewBinding implements Unbinder {
  private BackupAndRestoreFragment target;

  @UiThread
  public BackupAndRestoreFragment_ViewBinding(BackupAndRestoreFragment target, View source) {
    // The target is stored first so that unbind can later find and release exactly this fragment's
    // fields.
    this.target = target;

    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblBackUpNow = Utils.findRequiredViewAsType(source, R.id.lblBackUpNow, "field 'lblBackUpNow'", TextView.class);
    target.lblRestoreNow = Utils.findRequiredViewAsType(source, R.id.lblRestoreNow, "field 'lblRestoreNow'", TextView.class);
    target.lblLastBackupTime = Utils.findRequiredViewAsType(source, R.id.lblLastBackupTime, "field 'lblLastBackupTime'", TextView.class);
    target.svBackupRestore = Utils.findRequiredViewAsType(source, R.id.svBackupRestore, "field 'svBackupRestore'", ScrollView.class);
    target.layoutLoading = Utils.findRequiredViewAsType(source, R.id.layoutLoading, "field 'layoutLoading'", RelativeLayout.class);
    target.lblBackupRestoreProgress = Utils.findRequiredViewAsType(source, R.id.lblBackupRestoreProgress, "field 'lblBackupRestoreProgress'", TextView.class);
    target.imgDeleteBackup = Utils.findRequiredViewAsType(source, R.id.imgDeleteBackup, "field 'imgDeleteBackup'", ImageView.class);
    target.lblRestoreInfo = Utils.findRequiredViewAsType(source, R.id.lblRestoreInfo, "field 'lblRestoreInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind works once per binding: target is nulled before the fields are cleared, so a repeat
    // call sees null and throws IllegalStateException.
    BackupAndRestoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields read null until a new binding is made.
    target.frmBackArrow = null;
    target.lblBackUpNow = null;
    target.lblRestoreNow = null;
    target.lblLastBackupTime = null;
    target.svBackupRestore = null;
    target.layoutLoading = null;
    target.lblBackupRestoreProgress = null;
    target.imgDeleteBackup = null;
    target.lblRestoreInfo = null;
  }
}
