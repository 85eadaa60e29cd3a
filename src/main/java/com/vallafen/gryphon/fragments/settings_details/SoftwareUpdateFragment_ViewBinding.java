/*
 * Looks up twenty views of a software-update screen inside a given root view, stores each one in a
 * matching field of a SoftwareUpdateFragment, and clears them again on demand. The constructor
 * does every lookup at once. A layout that lacks a listed id, or holds the wrong view type for
 * one, therefore fails while the binding is being built. unbind reverses the work by nulling the
 * same fields and may run only once per instance.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * <h1>SoftwareUpdateFragment_ViewBinding</h1>
 * This class bind Views and UI components
 */
public class SoftwareUpdateFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields receive the views. The constructor sets it and unbind sets it to
     * null, and that null is the marker that the bindings were already cleared.
     */
    private SoftwareUpdateFragment target;

    /**
     * Runs on the UI thread, with source being the inflated root that contains every id below. It
     * writes straight into the fragment's fields, so those fields must be reachable from this
     * package and cannot be private.
     */
    @UiThread
    public SoftwareUpdateFragment_ViewBinding(SoftwareUpdateFragment target, View source) {
        this.target = target;

        // Each call finds the id under source and casts it to the given class. The quoted text
        // names the field in the error raised when the view is missing or of another type, and
        // that exception aborts the constructor so any later fields stay unset.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.imgAutomaticUpdates = Utils.findRequiredViewAsType(source, R.id.imgAutomaticUpdates, "field 'imgAutomaticUpdates'", ImageView.class);
        target.lblAutoUpdateInfo= Utils.findRequiredViewAsType(source, R.id.lblAutoUpdateInfo, "field 'lblAutoUpdateInfo'", TextView.class);
        target.rytAutomaticUpdateSwitch= Utils.findRequiredViewAsType(source, R.id.rytAutomaticUpdateSwitch, "field 'rytAutomaticUpdateSwitch'", RelativeLayout.class);
        target.lblNewFWVersion= Utils.findRequiredViewAsType(source, R.id.lblNewFWVersion, "field 'lblNewFWVersion'", TextView.class);
        target.lblUpdateNow= Utils.findRequiredViewAsType(source, R.id.lblUpdateNow, "field 'lblUpdateNow'", TextView.class);
        target.lblReleasenotes= Utils.findRequiredViewAsType(source, R.id.lblReleasenotes, "field 'lblReleasenotes'", TextView.class);
        target.lblNext= Utils.findRequiredViewAsType(source, R.id.lblNext, "field 'lblNext'", TextView.class);
        // The field name and the layout id differ here, so the layout must contain the id
        // lblContactCustomerSupport.
        target.lblContactSupport = Utils.findRequiredViewAsType(source, R.id.lblContactCustomerSupport, "field 'lblContactSupport'", TextView.class);
        target.llAlreadyUpdate = Utils.findRequiredViewAsType(source, R.id.llAlreadyUpdate, "field 'llAlreadyUpdate'", LinearLayout.class);
        target.rlUpdateNow = Utils.findRequiredViewAsType(source, R.id.rlUpdateNow, "field 'rlUpdateNow'", RelativeLayout.class);
        target.rl_FirmwareProgressStatus = Utils.findRequiredViewAsType(source, R.id.rl_FirmwareProgressStatus, "field 'rl_FirmwareProgressStatus'", RelativeLayout.class);
        target.gifFirmwaredownloadProgress = Utils.findRequiredViewAsType(source, R.id.gifFirmwaredownloadProgress, "field 'gifFirmwaredownloadProgress'", GifImageView.class);
        target.gifUpdateProgress = Utils.findRequiredViewAsType(source, R.id.gifUpdateProgress, "field 'gifUpdateProgress'", GifImageView.class);
        target.gifUpdateDone = Utils.findRequiredViewAsType(source, R.id.gifUpdateDone, "field 'gifUpdateDone'", GifImageView.class);
        target.lblFWVersion = Utils.findRequiredViewAsType(source, R.id.lblFWVersion, "field 'lblFWVersion'", TextView.class);
        target.ll_chat_us = Utils.findRequiredViewAsType(source, R.id.ll_chat_us, "field 'll_chat_us'", LinearLayout.class);
        target.ll_call_us = Utils.findRequiredViewAsType(source, R.id.ll_call_us, "field 'll_call_us'", LinearLayout.class);
        target.ll_email_us = Utils.findRequiredViewAsType(source, R.id.ll_email_us, "field 'll_email_us'", LinearLayout.class);
        target.lbl_bottom_text_support = Utils.findRequiredViewAsType(source, R.id.lbl_bottom_text_support, "field 'lbl_bottom_text_support'", TextView.class);
    }

    /**
     * Subclasses that override this must call it. Every field the constructor set is nulled here,
     * so the fragment holds no views once unbound.
     */
    @Override
    @CallSuper
    public void unbind() {
        SoftwareUpdateFragment target = this.target;
        // A second call finds the null left by the first and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // This is cleared before the fragment's fields, so the binding drops its own reference to
        // the fragment as well.
        this.target = null;

        target.frmBackArrow = null;
        target.imgAutomaticUpdates = null;
        target.lblAutoUpdateInfo = null;
        target.rytAutomaticUpdateSwitch = null;
        target.lblNewFWVersion = null;
        target.lblUpdateNow = null;
        target.lblReleasenotes = null;
        target.lblNext = null;
        target.lblContactSupport = null;
        target.llAlreadyUpdate = null;
        target.rlUpdateNow = null;
        target.rl_FirmwareProgressStatus = null;
        target.gifFirmwaredownloadProgress = null;
        target.gifUpdateProgress = null;
        target.gifUpdateDone = null;
        target.lblFWVersion = null;
        target.ll_chat_us = null;
        target.ll_call_us = null;
        target.ll_email_us =null;
        target.lbl_bottom_text_support = null;
    }
}
