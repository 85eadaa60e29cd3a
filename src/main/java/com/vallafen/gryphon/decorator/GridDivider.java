package com.vallafen.gryphon.decorator;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallafen.gryphon.R;

/**
 * Thin lines between the cells of a grid with a fixed number of columns: a vertical line after
 * every cell but the last of its row, a horizontal line under every row but the last. Lines stop
 * short of the cell ends by the given inset.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    private final int inset;
    private final int dividerWidth;
    private final int columns;
    private final Paint paint = new Paint();

    public GridDivider(Activity thisActivity, int inset, int dividerWidth, int columns) {
        this.inset = inset;
        this.dividerWidth = dividerWidth;
        this.columns = columns;
        paint.setColor(thisActivity.getResources().getColor(R.color.gryphon_grey));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int column = position % columns;
        boolean lastRow = position / columns == (count - 1) / columns;
        outRect.set(0, 0, column < columns - 1 ? dividerWidth : 0, lastRow ? 0 : dividerWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int column = position % columns;
            boolean lastRow = position / columns == (count - 1) / columns;
            if (column < columns - 1) {
                c.drawRect(child.getRight(), child.getTop() + inset,
                        child.getRight() + dividerWidth, child.getBottom() - inset, paint);
            }
            if (!lastRow) {
                c.drawRect(child.getLeft() + inset, child.getBottom(),
                        child.getRight() - inset, child.getBottom() + dividerWidth, paint);
            }
        }
    }
}
