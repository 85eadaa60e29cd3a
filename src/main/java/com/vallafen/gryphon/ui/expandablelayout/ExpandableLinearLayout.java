/*
 * Opens and closes the layout by animating LayoutParams.height between 0 and a target height. For
 * wrap_content or match_parent, expand finds the target by measuring the content at the parent's
 * inner width. The height rule the layout had before the first animation is kept in layoutHeight
 * and put back when each animation finishes, with the view set GONE after a collapse. Only one
 * ValueAnimator runs at a time: starting a new one cancels the old one, and its end handling is
 * skipped. The expanded flag flips as soon as expand or collapse is called, so calling one twice
 * in a row does nothing the second time.
 */
package com.vallafen.gryphon.ui.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout that opens and closes with a height animation. It starts expanded when it is
 * visible and collapsed when the layout sets it GONE; collapsed, it is GONE.
 */
public class ExpandableLinearLayout extends LinearLayout {

    /**
     * Animation length in milliseconds.
     */
    private static final long DURATION = 300;

    private ValueAnimator animator;
    /**
     * Target state, set at the start of an animation rather than at its end.
     */
    private boolean expanded;
    private int layoutHeight;

    public ExpandableLinearLayout(Context context) {
        super(context);
        // The visibility read here is the one the superclass constructor applied from the layout
        // attributes.
        expanded = getVisibility() == View.VISIBLE;
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = getVisibility() == View.VISIBLE;
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        expanded = getVisibility() == View.VISIBLE;
    }

    /**
     * The state the layout is in or is animating to.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        keepLayoutHeight();
        // A fixed height (zero or more pixels) is used directly as the animation target.
        int target = layoutHeight;
        // Negative values are the wrap_content (-2) and match_parent (-1) rules, so the real
        // height must be measured.
        if (target < 0) {
            // Requires the layout to be attached to a View parent, or the cast and the width
            // calculation fail.
            View parent = (View) getParent();
            // Example: parent width 400, padding 16 on each side and margins 8 on each side leave
            // 400 - 32 - 16 = 352 px for the exact width.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) getLayoutParams();
                width -= margins.leftMargin + margins.rightMargin;
            }
            // A width of zero or less, e.g. before the parent has been laid out, falls back to an
            // unspecified width; the height is always unspecified so the content's natural height
            // is measured.
            measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            target = getMeasuredHeight();
        }
        // If the view is still visible, e.g. during a collapse, it grows from its current height
        // so the reversal is smooth; from GONE it starts at 0.
        int from = getVisibility() == View.VISIBLE ? getHeight() : 0;
        // The height is set before the view becomes visible so it does not appear at full size for
        // one frame.
        setHeight(from);
        setVisibility(View.VISIBLE);
        animateHeight(from, target);
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        keepLayoutHeight();
        // Starts from the current drawn height, which may be partway through an expand.
        animateHeight(getHeight(), 0);
    }

    /**
     * Remembers the height rule of the layout (wrap_content, match_parent or a size) before the
     * first animation changes it.
     */
    private void keepLayoutHeight() {
        // Once an animator exists, params.height may hold an animated pixel value, so it is read
        // only before the first animation.
        if (animator == null) {
            layoutHeight = getLayoutParams().height;
        }
    }

    private void animateHeight(int from, int to) {
        if (animator != null) {
            // cancel() calls onAnimationCancel and then onAnimationEnd on the old listener; its
            // cancelled flag keeps that end from hiding the view or restoring the height in the
            // middle of the new animation.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animation's listener has its own flag, so cancelling one never affects the
            // next.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Back to the layout's own height rule, so later content changes still fit.
                if (!expanded) {
                    setVisibility(View.GONE);
                }
                // Puts back wrap_content, match_parent or the fixed size; e.g. after an expand
                // from wrap_content the layout again follows its children.
                setHeight(layoutHeight);
            }
        });
        animator.start();
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        // setLayoutParams requests a new layout, which turns each animated value into a visible
        // height change.
        setLayoutParams(params);
    }
}
