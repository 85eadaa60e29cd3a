/*
 * Looks up each bound view of SecondaryAdminDetailsFragment by id in the given root view and
 * stores it in the matching field; unbind sets those fields back to null, once only.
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

public class SecondaryAdminDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are set; null once unbind has run.
     */
    private SecondaryAdminDetailsFragment target;

    @UiThread
    public SecondaryAdminDetailsFragment_ViewBinding(SecondaryAdminDetailsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing from source or the view is not of
        // the given class; the quoted field name goes into the error message.
        target.lblAdminName = Utils.findRequiredViewAsType(source, R.id.lblAdminName, "field 'lblAdminName'", TextView.class);
        target.lblAdminEmail = Utils.findRequiredViewAsType(source, R.id.lblAdminEmail, "field 'lblAdminEmail'", TextView.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblDeleteAdmin = Utils.findRequiredViewAsType(source, R.id.lblDeleteAdmin, "field 'lblDeleteAdmin'", TextView.class);
        target.lblNoSecondAdmin = Utils.findRequiredViewAsType(source, R.id.lblNoSecondAdmin, "field 'lblNoSecondAdmin'", TextView.class);
        target.lblNoSecondAdminHeader = Utils.findRequiredViewAsType(source, R.id.lblNoSecondAdminHeader, "field 'lblNoSecondAdminHeader'", TextView.class);
        target.lblOK = Utils.findRequiredViewAsType(source, R.id.lblOK, "field 'lblOK'", TextView.class);
        target.lblHowToSecondAdmin = Utils.findRequiredViewAsType(source, R.id.lblHowToSecondAdmin, "field 'lblHowToSecondAdmin'", TextView.class);
        target.ll_secondaryempty = Utils.findRequiredViewAsType(source, R.id.ll_secondaryempty, "field 'll_secondaryempty'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SecondaryAdminDetailsFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the binding as used before the fields are reset.
        this.target = null;

        // Nulling each view field drops the fragment's references to the old view tree.
        target.lblAdminName = null;
        target.lblAdminEmail = null;
        target.frmBackArrow = null;
        target.lblDeleteAdmin = null;
        target.lblNoSecondAdmin = null;
        target.lblNoSecondAdminHeader = null;
        target.lblOK = null;
        target.lblHowToSecondAdmin = null;
        target.ll_secondaryempty = null;
    }
}
