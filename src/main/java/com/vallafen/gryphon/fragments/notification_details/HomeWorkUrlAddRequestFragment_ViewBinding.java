/*
 * Looks up the eight view fields of a HomeWorkUrlAddRequestFragment by id under a given root view
 * and writes them into the fragment, then clears them again on request. The constructor does all
 * the binding at once on the UI thread. unbind nulls each field it set and works only once per
 * binding.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class HomeWorkUrlAddRequestFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; set to null by unbind, which is how a repeated unbind is detected.
     */
    private HomeWorkUrlAddRequestFragment target;

    @UiThread
    public HomeWorkUrlAddRequestFragment_ViewBinding(HomeWorkUrlAddRequestFragment target, View source) {
        this.target = target;

        // Each lookup finds the id within source and casts the view to the given class; a missing
        // view or wrong type throws, naming the quoted field in the message.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.imgSiteAccessUser = Utils.findRequiredViewAsType(source, R.id.imgSiteAccessUser, "field 'imgSiteAccessUser'", ImageView.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblDescMsg = Utils.findRequiredViewAsType(source, R.id.lblDescMsg, "field 'lblDescMsg'", TextView.class);
        target.lblGryphonRank = Utils.findRequiredViewAsType(source, R.id.lblGryphonRank, "field 'lblGryphonRank'", TextView.class);
        target.imgSitePreview = Utils.findRequiredViewAsType(source, R.id.imgSitePreview, "field 'imgSitePreview'", ImageView.class);
        target.imgAllowAccess = Utils.findRequiredViewAsType(source, R.id.imgAllowAccess, "field 'imgAllowAccess'", ImageView.class);
        target.imgBlockAccess = Utils.findRequiredViewAsType(source, R.id.imgBlockAccess, "field 'imgBlockAccess'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeWorkUrlAddRequestFragment target = this.target;
        // A second unbind lands here and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding drops its hold on the fragment even though the
        // local copy is still used below.
        this.target = null;

        target.frmBackArrow = null;
        target.imgSiteAccessUser = null;
        target.lblTitle = null;
        target.lblDescMsg = null;
        target.lblGryphonRank = null;
        target.imgSitePreview = null;
        target.imgAllowAccess = null;
        target.imgBlockAccess = null;
    }
}
