/*
 * Lets a layout choose a font file from the assets fonts folder through a styled attribute, and
 * can strike a red line through the text. Each constructor passes its attributes and style to
 * applyAttributes, which reads the font name and loads it through getTypeFace. getTypeFace keeps
 * loaded typefaces in the shared Utilities.sTypeFaces map keyed by asset path, so a path already
 * in the map is not read from assets again. onDraw draws the text first and then the strike line
 * when addStrike is set.
 */
package com.vallafen.gryphon.ui.texts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.Utilities;

public class TextViewCustom extends TextView {

    /**
     * Read on every draw, so a change shows up only on the view's next redraw.
     */
    public boolean addStrike = false;

    public TextViewCustom(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Walks only the attributes actually set on the view or its style, so a view without the font
     * attribute keeps its default typeface. A font asset that cannot be loaded throws a
     * RuntimeException, which is printed and skipped, leaving the typeface unchanged.
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, defStyleRes);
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (addStrike) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            // The stroke is one density-independent pixel wide; on a screen with density 2.0 it is
            // 2 pixels wide.
            paint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
        }
    }

}
