/*
 * Connects a HomeboundClientConnectionEventFragment to the nine views it needs, found by id under
 * a given root view, and later detaches them. The views include an event list, a text shown when
 * there are no events, and a card. The constructor assigns every field on the UI thread. unbind
 * must follow at most once, and it sets each field back to null.
 */
package com.vallafen.gryphon.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallafen.gryphon.R;

public class HomeboundClientConnectionEventFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment only between construction and unbind; null afterwards.
     */
    private HomeboundClientConnectionEventFragment target;

    @UiThread
    public HomeboundClientConnectionEventFragment_ViewBinding(HomeboundClientConnectionEventFragment target,
                                                              View source) {
        this.target = target;

        // Lookups are independent of one another, so their order does not matter, but all ids must
        // exist in the layout under source or construction fails at the first missing one.
        target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
        target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
        target.lblClearHistory = Utils.findRequiredViewAsType(source, R.id.lblClearHistory, "field 'lblClearHistory'", TextView.class);
        target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
        target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblNoEvents = Utils.findRequiredViewAsType(source, R.id.lblNoEvents, "field 'lblNoEvents'", TextView.class);
        // The list view is typed as a RecyclerView and the bubble as a CardView, so the layout
        // must use these classes or subclasses of them.
        target.rvEvents = Utils.findRequiredViewAsType(source, R.id.rvEvents, "field 'rvEvents'", RecyclerView.class);
        target.cvDisplayBubble = Utils.findRequiredViewAsType(source, R.id.cvDisplayBubble, "field 'cvDisplayBubble'", CardView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeboundClientConnectionEventFragment target = this.target;
        // Guards against double unbinding, which would otherwise null fields a newer binding may
        // have set.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is nulled here; a field added there needs a
        // matching line here.
        target.frmBackArrow = null;
        target.lblUserText = null;
        target.lblClearHistory = null;
        target.lblDesc = null;
        target.imgNotificationListImage = null;
        target.lblTitle = null;
        target.lblNoEvents = null;
        target.rvEvents = null;
        target.cvDisplayBubble = null;
    }
}
