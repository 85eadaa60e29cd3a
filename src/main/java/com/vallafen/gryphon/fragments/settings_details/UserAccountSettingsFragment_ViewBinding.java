/*
 * Binds the account-settings fragment to its inflated layout. The constructor looks up twelve
 * views in the given root by resource ID and stores each one in the matching field of the
 * fragment. unbind() later clears those same fields. The constructor has to run after the layout
 * is inflated and on the UI thread. unbind() is valid only once per binding object.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class UserAccountSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields get filled. unbind() nulls this reference, which is how a repeated
     * unbind() call is detected.
     */
    private UserAccountSettingsFragment target;

    @UiThread
    public UserAccountSettingsFragment_ViewBinding(UserAccountSettingsFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the ID is absent from source or the view
        // is not of the requested class. The quoted field string names the field in that message.
        // A layout edit that removes or retypes one of these views therefore fails at bind time,
        // not at first use.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblChangeEmail = Utils.findRequiredViewAsType(source, R.id.lblChangeEmail, "field 'lblChangeEmail'", TextView.class);
        target.lblChangePassword = Utils.findRequiredViewAsType(source, R.id.lblChangePassword, "field 'lblChangePassword'", TextView.class);
        target.lblCurrentEmail = Utils.findRequiredViewAsType(source, R.id.lblCurrentEmail, "field 'lblCurrentEmail'", TextView.class);
        target.lblPhoneNumber = Utils.findRequiredViewAsType(source, R.id.lblPhoneNumber, "field 'lblPhoneNumber'", TextView.class);
        target.rlChangeEmail = Utils.findRequiredViewAsType(source, R.id.rlChangeEmail, "field 'rlChangeEmail'", RelativeLayout.class);
        target.rlChangePassword = Utils.findRequiredViewAsType(source, R.id.rlChangePassword, "field 'rlChangePassword'", RelativeLayout.class);
        target.rlPhoneNumber = Utils.findRequiredViewAsType(source, R.id.rlPhoneNumber, "field 'rlPhoneNumber'", RelativeLayout.class);
        target.img2FA = Utils.findRequiredViewAsType(source, R.id.img2FA, "field 'img2FA'", ImageView.class);
        target.lbl2FAEnable = Utils.findRequiredViewAsType(source, R.id.lbl2FAEnable, "field 'lbl2FAEnable'", TextView.class);
        target.rlStart2StepVerification = Utils.findRequiredViewAsType(source, R.id.rlStart2StepVerification, "field 'rlStart2StepVerification'", RelativeLayout.class);
        target.lblStart2Step = Utils.findRequiredViewAsType(source, R.id.lblStart2Step, "field 'lblStart2Step'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local before clearing the field keeps the fragment reachable for the
        // nulling below.
        UserAccountSettingsFragment target = this.target;
        // On a second call the reference is already null, so it fails loudly instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each view field stops the fragment from holding views of a destroyed hierarchy
        // after its view is gone.
        target.frmBackArrow = null;
        target.lblChangeEmail = null;
        target.lblChangePassword = null;
        target.lblCurrentEmail = null;
        target.lblPhoneNumber = null;
        target.rlChangeEmail = null;
        target.rlChangePassword = null;
        target.rlPhoneNumber = null;
        target.img2FA = null;
        target.lbl2FAEnable = null;
        target.rlStart2StepVerification = null;
        target.lblStart2Step = null;
    }
}
