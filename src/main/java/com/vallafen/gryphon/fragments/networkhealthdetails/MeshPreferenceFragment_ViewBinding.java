/*
 * Binds MeshPreferenceFragment's view fields to its layout. The constructor finds ten views by id
 * in the source view and casts each to the type its field expects. unbind sets those ten fields
 * back to null and drops the reference to the fragment. After that, target is null and any further
 * unbind call throws IllegalStateException.
 */
package com.vallafen.gryphon.fragments.networkhealthdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class MeshPreferenceFragment_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; null marks the binding as already cleared.
     */
    private MeshPreferenceFragment target;

    @UiThread
    public MeshPreferenceFragment_ViewBinding(MeshPreferenceFragment target, View source) {
        this.target = target;

        // The strings passed alongside each id name the field in the failure message when a view
        // is missing or has the wrong type.
        target.imgAutoPreference = Utils.findRequiredViewAsType(source, R.id.imgAutoPreference, "field 'imgAutoPreference'", ImageView.class);
        target.imgAlwaysToBasePreference = Utils.findRequiredViewAsType(source, R.id.imgAlwaysToBasePreference, "field 'imgAlwaysToBasePreference'", ImageView.class);
        target.llAutoPreference = Utils.findRequiredViewAsType(source, R.id.llAutoPreference, "field 'llAutoPreference'", LinearLayout.class);
        target.llAlwatsToBasePreference = Utils.findRequiredViewAsType(source, R.id.llAlwatsToBasePreference, "field 'llAlwatsToBasePreference'", LinearLayout.class);
        target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblAlwatsToBasePreference = Utils.findRequiredViewAsType(source, R.id.lblAlwatsToBasePreference, "field 'lblAlwatsToBasePreference'", TextView.class);
        target.lblAutoPreference = Utils.findRequiredViewAsType(source, R.id.lblAutoPreference, "field 'lblAutoPreference'", TextView.class);
        target.ssRepeatersList = Utils.findRequiredViewAsType(source, R.id.ssRepeatersList, "field 'ssRepeatersList'", ScrollView.class);
        target.llRepatersList = Utils.findRequiredViewAsType(source, R.id.llRepatersList, "field 'llRepatersList'", LinearLayout.class);
    }

    /**
     * Marked CallSuper, so a subclass that overrides unbind must call this version to clear the
     * fields.
     */
    @Override
    @CallSuper
    public void unbind() {
        MeshPreferenceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field lets the fragment release the old view tree; this list must match
        // the ten fields assigned in the constructor.
        target.imgAutoPreference = null;
        target.imgAlwaysToBasePreference = null;
        target.llAutoPreference = null;
        target.llAlwatsToBasePreference = null;
        target.lblSave = null;
        target.frmBackArrow = null;
        target.lblAlwatsToBasePreference = null;
        target.lblAutoPreference = null;
        target.ssRepeatersList = null;
        target.llRepatersList = null;
    }
}
