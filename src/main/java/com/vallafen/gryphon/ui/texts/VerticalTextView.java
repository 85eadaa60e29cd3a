/*
 * Draws the text turned on its side, reading from bottom to top, and keeps the font loading of
 * TextViewCustom. onMeasure swaps the two dimensions, so the text is sized as if it were
 * horizontal and the view then takes the rotated size. onDraw lays the text along a vertical path
 * instead of calling the parent's drawing.
 */
package com.vallafen.gryphon.ui.texts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.Utilities;

public class VerticalTextView extends TextViewCustom {
    public VerticalTextView(Context context)
    {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if( isInEditMode() )
            return;

        // Runs after the parent constructor has already applied the font, and reads the same
        // attribute again without the style arguments; this step is skipped in the layout editor.
        applyAttributes(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if( isInEditMode() )
            return;

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // index of the font attribute in CustomTextView
            if (attr == 1) {
                try {
                    String fontString = a.getString(attr);
                    setTypeface(getTypeFace(getContext(), "fonts/" + fontString));
                } catch (RuntimeException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        a.recycle();
    }

    @Override
    public Typeface getTypeFace(Context context, String fontPath) {
        Typeface tf = Utilities.sTypeFaces.get(fontPath);
        if (tf == null) {
            Utilities.logEwithoutLogStore("Font path: " + fontPath);
            tf = Typeface.createFromAsset(this.getResources().getAssets(), fontPath);
            Utilities.sTypeFaces.put(fontPath, tf);
        }

        return tf;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped. With a width spec of 100 and a height spec of 300, the
        // text is measured as 300 wide and 100 tall, and the next line swaps that back to 100 wide
        // and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color =  this.getTextColors().getDefaultColor();

        int paddingB = getPaddingBottom();
        int paddingT = getPaddingTop();

        int width = getWidth();
        int height = getHeight();

        TextPaint textPaint = this.getPaint();
        textPaint.setColor(color);

        // Sets the baseline at nine elevenths of the width, for example x = 90 on a view 110
        // pixels wide. Because the path runs upward, the glyphs rise to the left of this line.
        float posX = width*9f/11f;

        Path path = new Path();
        // Runs from the bottom padding edge up to the top one, so the text starts at the bottom
        // and reads upward; left and right padding are not used.
        path.moveTo(posX, height - paddingB);
        path.lineTo(posX, paddingT);

        canvas.drawTextOnPath(this.getText().toString(), path, 0, 0, textPaint);
    }
}
