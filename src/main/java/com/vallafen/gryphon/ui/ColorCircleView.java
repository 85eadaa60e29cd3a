package com.vallafen.gryphon.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.vallafen.gryphon.R;

/**
 * Draws a round badge in the smaller of the view's two dimensions: a background disc, an inner
 * fill circle, a stroke ring, then a centred title and subtitle.
 */
public class ColorCircleView extends View {

    /**
     * Size in pixels used when the parent leaves the size open (see resolveSize in onMeasure).
     */
    private static final int DEFAULT_VIEW_SIZE = 96;


    private static int DEFAULT_TITLE_COLOR = Color.CYAN;
    private static int DEFAULT_SUBTITLE_COLOR = Color.WHITE;

    private static int DEFAULT_STROKE_COLOR = Color.TRANSPARENT;
    private static int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;
    private static int DEFAULT_FILL_COLOR = Color.TRANSPARENT;

    private static String DEFAULT_TITLE = "";
    private static String DEFAULT_SUBTITLE = "";
    private static float DEFAULT_TITLE_SIZE = 25f;
    private static float DEFAULT_SUBTITLE_SIZE = 20f;
    private static float DEFAULT_STROKE_WIDTH = 5f;
    private static boolean DEFAULT_SHOW_TITLE = true;
    private static boolean DEFAULT_SHOW_SUBTITLE = true;
    /**
     * Fraction of half the circle size used as the fill circle's radius.
     */
    private static float DEFAULT_FILL_RADIUS = 0.9f;

    private int mTitleColor = DEFAULT_TITLE_COLOR;
    private int mSubtitleColor = DEFAULT_SUBTITLE_COLOR;
    private int mStrokeColor = DEFAULT_STROKE_COLOR;
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int mFillColor = DEFAULT_FILL_COLOR;

    private String mTitleText = DEFAULT_TITLE;
    private String mSubtitleText = DEFAULT_SUBTITLE;
    private float mTitleSize = DEFAULT_TITLE_SIZE;
    private float mSubtitleSize = DEFAULT_SUBTITLE_SIZE;
    private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
    private float mFillRadius = DEFAULT_FILL_RADIUS;


    private boolean mShowTitle = DEFAULT_SHOW_TITLE;
    private boolean mShowSubtitle = DEFAULT_SHOW_SUBTITLE;

    private TextPaint mTitleTextPaint;
    private TextPaint mSubTextPaint;
    private Paint mStrokePaint;
    private Paint mBackgroundPaint;
    private Paint mFillPaint;

    private RectF mInnerRectF;
    private int mViewSize;

    public ColorCircleView(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the CircleView attributes. Any attribute that is absent keeps its default. The
     * TypedArray is recycled only after the last read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);
        if (a.hasValue(R.styleable.CircleView_titleText)) {
            mTitleText = a.getString(
                    R.styleable.CircleView_titleText);
        }
        if (a.hasValue(R.styleable.CircleView_subTitleText)) {
            mSubtitleText = a.getString(
                    R.styleable.CircleView_subTitleText);
        }
        mTitleColor = a.getColor(
                R.styleable.CircleView_titleColor,
                DEFAULT_TITLE_COLOR);

        mSubtitleColor = a.getColor(
                R.styleable.CircleView_subTitleColor,
                DEFAULT_SUBTITLE_COLOR);

        mBackgroundColor = a.getColor(
                R.styleable.CircleView_backgroundColor,
                DEFAULT_BACKGROUND_COLOR);

        mStrokeColor = a.getColor(
                R.styleable.CircleView_strokeColor,
                DEFAULT_STROKE_COLOR);

        mFillColor = a.getColor(
                R.styleable.CircleView_fillColor,
                DEFAULT_FILL_COLOR);

        // getDimension converts units such as sp or dp to pixels. The default value is used as raw
        // pixels.
        mTitleSize = a.getDimension(
                R.styleable.CircleView_titleSize,
                DEFAULT_TITLE_SIZE);

        mSubtitleSize = a.getDimension(
                R.styleable.CircleView_subTitleSize,
                DEFAULT_SUBTITLE_SIZE);

        // strokeWidth and fillRadius are read as plain floats, so the stroke width is in pixels
        // with no density scaling.
        mStrokeWidth = a.getFloat(
                R.styleable.CircleView_strokeWidth,
                DEFAULT_STROKE_WIDTH);

        mFillRadius = a.getFloat(
                R.styleable.CircleView_fillRadius,
                DEFAULT_FILL_RADIUS);

        a.recycle();

        // Set up paints
        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(mTitleColor);
        mTitleTextPaint.setTextSize(mTitleSize);

        mSubTextPaint = new TextPaint();
        mSubTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSubTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mSubTextPaint.setTextAlign(Paint.Align.CENTER);
        mSubTextPaint.setLinearText(true);
        mSubTextPaint.setColor(mSubtitleColor);
        mSubTextPaint.setTextSize(mSubtitleSize);

        mStrokePaint = new Paint();
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setStrokeWidth(mStrokeWidth);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);

        mFillPaint = new Paint();
        mFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(mFillColor);

        mInnerRectF = new RectF();
    }


    /**
     * Text sizes take effect only through the paints, so a size setter must call this and not
     * invalidate() alone.
     */
    private void invalidateTextPaints() {
        mTitleTextPaint.setTextSize(mTitleSize);
        mSubTextPaint.setTextSize(mSubtitleSize);
        invalidate();
    }

    /**
     * Colour fields affect drawing only once copied into the paints here.
     */
    private void invalidatePaints() {
        mBackgroundPaint.setColor(mBackgroundColor);
        mStrokePaint.setColor(mStrokeColor);
        mFillPaint.setColor(mFillColor);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // The dimensions set below replace the ones set by super.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Try for a width based on our minimum
        int minw = DEFAULT_VIEW_SIZE;
        // resolveSize gives the spec size for EXACTLY, min(96, spec size) for AT_MOST, and 96 for
        // UNSPECIFIED. For example, an exact 300x200 gives mViewSize 200.
        int w = resolveSize(minw, widthMeasureSpec);

        int minh = DEFAULT_VIEW_SIZE;
        int h = resolveSize(minh, heightMeasureSpec);
        // The circle fits in the smaller of the two dimensions
        mViewSize = Math.min(w,h);
        setMeasuredDimension(w, h);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw, so a size change from onMeasure applies without extra work.
        // Example: a 300x200 view with mViewSize 200 is offset by (50, 0).
        mInnerRectF.set(0, 0, mViewSize, mViewSize);
        // Center the circle square inside the view
        mInnerRectF.offset((getWidth() - mViewSize) / 2, (getHeight() - mViewSize) / 2);

        // Shrink by half the stroke width so the stroke stays inside the bounds
        int strokeDim = (int)((mStrokePaint.getStrokeWidth() / 2) + 0.5f);
        // Example: stroke width 5 gives (int)(2.5 + 0.5) = 3, so a 200 px square shrinks to 194
        // px.
        mInnerRectF.inset(strokeDim, strokeDim);

        final float cX = mInnerRectF.centerX();
        final float cY = mInnerRectF.centerY();

        // Draw the background
        canvas.drawArc(mInnerRectF, 0, 360, true, mBackgroundPaint);

        // mViewSize / 2 is integer division. Example: size 200 and radius 0.9 give 90.5; less the
        // stroke width of 5, the fill radius drawn is 85.5.
        final float fillRadius = mFillRadius * (mViewSize / 2) + 0.5f;
        final float strokeDisplacement = mStrokePaint.getStrokeWidth();

        // Fill with color
        canvas.drawCircle(cX, cY, fillRadius - strokeDisplacement, mFillPaint);

        // Vertical position of the title, centered on the circle
        int y = (int) ((cY) - ((mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2)) ;

        // Render stroke
        canvas.drawOval(mInnerRectF, mStrokePaint);

        if(mShowTitle) {
            canvas.drawText(mTitleText, (int) cX, y, mTitleTextPaint);
        }
        if(mShowSubtitle) {
            // The subtitle baseline is a fixed 20 px below the title baseline, whatever the text
            // sizes.
            canvas.drawText(mSubtitleText, (int) cX, y + 20, mSubTextPaint);
        }
    }

    /**
     * Sets if the title text should be shown or not
     * @param show True to show the title text, false to turn it off
     */
    public void setShowTitle(boolean show) {
        mShowTitle = show;
        invalidate();
    }


    /**
     * Sets if the sub-title text should be shown or not
     * @param show True to show the sub-title text, false to turn it off
     */
    public void setShowSubtitle(boolean show) {
        mShowSubtitle = show;
        invalidate();
    }


    /**
     * Returns the title text value
     * @return The text
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Sets the title text
     * @param newText The new title text
     */
    public void setTitleText(String newText) {
        mTitleText = newText;
        invalidate();
    }

    /**
     * Returns the sub-title text value
     * @return The text
     */
    public String getSubtitleText() {
        return mSubtitleText;
    }

    /**
     * Sets the subtitle text
     * @param newText The new subtitle text
     */
    public void setSubtitleText(String newText) {
        mSubtitleText = newText;
        invalidate();
    }

    /**
     * Gets the stroke color
     * @return The stroke color
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Sets the stroke color
     * @param color The stroke color
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidatePaints();
    }

    /**
     * Gets the background of the circle
     * @return The backgroud color
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Stores the stroke width value
     * @param w The stroke width
     */
    public void setBackgroundColor(float w) {
        mStrokeWidth = w;
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        invalidate();
    }

    /**
     * Gets the fill color of the circle
     * @return The fill color
     */
    public int getFillColor() {
        return mFillColor;
    }

    /**
     * Sets the color to fill the figure
     * @param color The fill color
     */
    public void setFillColor(int color) {
        mFillColor = color;
        invalidatePaints();
    }

    /**
     * Sets the color of the ColorCircleView
     *
     * All path of figure is painted with this color
     * @param color The color of figure
     */
    public void setColor(int color){
        mFillColor = color;
        mStrokeColor = color;
        mBackgroundColor = color;

        invalidatePaints();
    }

    /**
     * Overrides View.setBackgroundColor: it colours the background disc, not the view's own
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidatePaints();
    }

    /**
     * Returns the stroke width
     * @return The stroke width
     */
    public float getStrokeWidth() {
        return mStrokeWidth;
    }


    /**
     * Returns the fill radius of the background
     * @return The fill radius of the background
     */
    public float getFillRadius() {
        return mFillRadius;
    }

    /**
     * Sets the fill radius of the color circle (0-1)
     * @param r The radius (0-1)
     */
    public void setFillRadius(float r) {

        mFillRadius = r;
        invalidate();
    }


    /**
     * Gets the title text size
     * @return The text size
     */
    public float getTitleSize() {
        return mTitleSize;
    }

    /**
     * Sets the text size for the title text
     * @param newSize The text size
     */
    public void setTitleSize(float newSize) {
        mTitleSize = newSize;
        invalidateTextPaints();
    }
    /**
     * Gets the sub-title text size
     * @return The text size
     */
    public float getSubtitleSize() {
        return mSubtitleSize;
    }

    /**
     * Sets the text size for the sub-title text
     * @param newSize The text size
     */
    public void setSubtitleSize(float newSize) {
        mSubtitleSize = newSize;
        invalidateTextPaints();
    }

}
