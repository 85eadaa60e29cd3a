/*
 * Replaces the EditText's text drawing with itemCount rounded boxes spread across the content
 * width, and draws the digit at position i centred in box i in the current text colour. Input is
 * limited to itemCount characters by a LengthFilter and a number input type. onSelectionChanged
 * moves any cursor or selection back to the end, so digits can be added or removed only at the
 * end. onDraw does not call the superclass, so the normal text rendering is not drawn.
 */
package com.vallafen.gryphon.ui.otpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Numeric code field drawn as one box per digit. The number of boxes is the android:maxLength
 * of the layout (6 when none is given); the cursor always stays after the last digit.
 */
public class OtpView extends EditText {

    private static final int DEFAULT_LENGTH = 6;
    /**
     * XML namespace used to read the standard maxLength attribute from the layout.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int itemCount;

    public OtpView(Context context) {
        super(context);
        init(null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Reads the raw attribute value; with no attribute set, or when built in code, it falls
        // back to 6.
        itemCount = attrs == null ? DEFAULT_LENGTH : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        // Replaces any filters the superclass set from the XML, so the box count and the length
        // limit always match.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setLongClickable(false);
        boxPaint.setStyle(Paint.Style.STROKE);
        // 1 dp stroke for the box outlines.
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        digitPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int length = length();
        // setSelection calls this method again with both ends at the length, which ends the
        // recursion.
        if (selStart != length || selEnd != length) {
            setSelection(length);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount;
        float density = getResources().getDisplayMetrics().density;
        float spacing = 8 * density;
        // View.draw shifts the canvas by the scroll offset, so adding getScrollX keeps the boxes
        // still while the EditText scrolls its text.
        float left = getPaddingLeft() + getScrollX();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Example: width 360 px, no padding, density 2 give spacing 16, and (360 - 16 × 5) / 6 ≈
        // 46.7 px per box.
        float itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (count - 1)) / count;

        boxPaint.setColor(getCurrentTextColor());
        digitPaint.setColor(getCurrentTextColor());
        digitPaint.setTextSize(getTextSize());
        digitPaint.setTypeface(getTypeface());
        Paint.FontMetrics metrics = digitPaint.getFontMetrics();
        CharSequence text = getText();

        for (int i = 0; i < count; i++) {
            float x = left + i * (itemWidth + spacing);
            box.set(x, top, x + itemWidth, bottom);
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint);
            if (i < text.length()) {
                // Ascent is negative, so this centres the glyph vertically: with ascent -30 and
                // descent 8 the baseline is 11 px below the box centre.
                float baseline = box.centerY() - (metrics.ascent + metrics.descent) / 2;
                // The length filter keeps the text within itemCount characters, so every digit has
                // a box.
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, digitPaint);
            }
        }
    }
}
