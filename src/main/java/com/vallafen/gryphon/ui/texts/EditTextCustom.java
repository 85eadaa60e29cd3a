/*
 * Applies a font asset, named by the CustomTextView font attribute, to an EditText. Each
 * constructor passes its attributes to applyAttributes, which builds the path "fonts/" plus that
 * name and gets the typeface through getTypeFace.
 */
package com.vallafen.gryphon.ui.texts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.Utilities;

/**
 * EditText that takes its font from the CustomTextView font attribute, as TextViewCustom does.
 */
public class EditTextCustom extends EditText {

    public EditTextCustom(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only attributes that received a value are visited through getIndex, so the loop skips
        // the font step when none was set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // index of the font attribute in CustomTextView
            if (attr == 1) {
                // createFromAsset throws a RuntimeException when the asset is missing; catching it
                // keeps the default typeface instead of failing inflation.
                try {
                    String fontString = a.getString(attr);
                    setTypeface(getTypeFace("fonts/" + fontString));
                } catch (RuntimeException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    /**
     * Shares the typeface cache of TextViewCustom, so each font file is loaded once.
     */
    private Typeface getTypeFace(String fontPath) {
        Typeface tf = Utilities.sTypeFaces.get(fontPath);
        // On a cache miss the font is loaded once and stored under its full path.
        if (tf == null) {
            tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
            Utilities.sTypeFaces.put(fontPath, tf);
        }
        return tf;
    }
}
