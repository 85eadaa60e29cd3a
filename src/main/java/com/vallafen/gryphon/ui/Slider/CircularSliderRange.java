/*
 * Draws a circular track with two draggable thumbs and an arc that runs clockwise from the start
 * thumb to the end thumb, and reports each thumb's position to an OnSliderRangeMovedListener. Each
 * thumb keeps two kinds of state: a radian angle (mStartAngle, mEndAngle) used for drawing, and a
 * cumulative degree count (totalAngle, totalAngleEnd) that spans maxLapCount laps, 0 to 720, and
 * maps to a step value. On a press, onTouchEvent picks one thumb. On each move it first updates
 * that thumb's cumulative count through onActionMove or onActionMoveEnd, then its drawn angle
 * through updateSliderState. onSizeChanged has to run before touches, because it sets the centre,
 * the radius and mCircle, which the angle helpers read.
 */
package com.vallafen.gryphon.ui.Slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.utils.UtilsKt;

public class CircularSliderRange extends View {

    /**
     * Default for the per-thumb size attributes; the size setters ignore it, so the shared thumb
     * size set earlier stays in place.
     */
    private static final int THUMB_SIZE_NOT_DEFINED = -1;

    private OnSliderRangeMovedListener mListener;

    private int mCircleCenterX;
    private int mCircleCenterY;
    private int mCircleRadius;

    /**
     * Radians in math orientation (counter-clockwise, y up): a start attribute of 90 is stored as
     * -π/2, which puts the thumb at the bottom of the circle.
     */
    private double mStartAngle;
    private double mEndAngle;

    // first thumb in range
    private int mStartThumbColor;
    private Drawable mStartThumbImage;
    private int mStartThumbSize;

    // second thumb in range
    private int mEndThumbColor;
    private Drawable mEndThumbImage;
    private int mEndThumbSize;

    private int mPadding;

    /**
     * Thumb centres in view pixels, recomputed in every onDraw; the ACTION_DOWN hit test uses the
     * positions from the last draw.
     */
    private int mThumbStartX;
    private int mThumbStartY;
    private int mThumbEndX;
    private int mThumbEndY;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or cancelTouch; at most one of them is set by a
     * single press.
     */
    private boolean mIsThumbSelected = false;
    private boolean mIsThumbEndSelected = false;

    private Paint mPaint = new Paint();
    private Paint mLinePaint = new Paint();
    private int mArcColor;
    private int mArcDashSize;

    private RectF arcRectF = new RectF();
    private Rect arcRect = new Rect();

    private int mBorderThickness;
    private int mBorderColor;

    public CircularSliderRange(final Context context) {
        this(context, null);
    }

    public CircularSliderRange(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSliderRange(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularSliderRange(final Context context, final AttributeSet attrs, final int defStyleAttr,
                               final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Clockwise sweep of the drawn arc in degrees, from 0 up to but not including 360, refreshed
     * by both angle setters and by every onDraw.
     */
    public float getArcAngularLength() {
        return arc_angular_length;
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        // Attributes are read by position in the CircularSliderRange styleable array; each call
        // falls back to its literal default when the attribute is absent.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularSliderRange, defStyleAttr, 0);

        // 12 values per lap gives 30 degrees per step for both thumbs, the step later passed to
        // UtilsKt.closestValue.
        valuesPerLap = 12;
        anglesPerValue = 360 / valuesPerLap;
        anglesPerValueEnd = 360 / valuesPerLap;
        final float startAngle = typedArray.getFloat(8, 90f);
        final float endAngle = typedArray.getFloat(4, 60f);

        final int thumbSize = typedArray.getDimensionPixelSize(12, 50);

        final int startThumbSize =
                typedArray.getDimensionPixelSize(11, THUMB_SIZE_NOT_DEFINED);
        final int endThumbSize =
                typedArray.getDimensionPixelSize(7, THUMB_SIZE_NOT_DEFINED);

        final int firstThumbColor =
                typedArray.getColor(9, Color.GRAY);
        final int secondThumbColor =
                typedArray.getColor(5, Color.GRAY);

        final int borderThickness = typedArray.getDimensionPixelSize(3, 20);

        final int arcDashSize = typedArray.getDimensionPixelSize(1, 60);

        final int arcColor = typedArray.getColor(0, Color.TRANSPARENT);

        final int borderColor = typedArray.getColor(2, Color.RED);

        final Drawable firstThumbImage = typedArray.getDrawable(10);
        final Drawable secondThumbImage = typedArray.getDrawable(6);

        // The angle setters also seed totalAngle and totalAngleEnd with the whole-degree attribute
        // values, so the cumulative counts start where the thumbs are drawn.
        setStartAngle(startAngle);
        setEndAngle(endAngle);
        setBorderThickness(borderThickness);
        setBorderColor(borderColor);
        // setThumbSize writes both sizes first, so the per-thumb sizes that follow override it
        // only when their attribute was given.
        setThumbSize(thumbSize);
        setStartThumbSize(startThumbSize);
        setEndThumbSize(endThumbSize);

        setStartThumbImage(firstThumbImage);
        setEndThumbImage(secondThumbImage);

        setStartThumbColor(firstThumbColor);
        setEndThumbColor(secondThumbColor);
        setArcColor(arcColor);
        setArcDashSize(arcDashSize);

        // With the defaults 90 and 60 this is (60 + 360 - 90) % 360 = 330 degrees of clockwise
        // sweep.
        arc_angular_length = (toDrawingAngle(mEndAngle) + 360F - toDrawingAngle(mStartAngle)) % 360F;

        // Reduces the padding to one number, the mean of all sides: six values on newer platforms,
        // four on older ones. Padding of 8 on every side gives 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setPadding((getPaddingLeft() + getPaddingRight()
                    + getPaddingBottom() + getPaddingTop() +
                    getPaddingEnd() + getPaddingStart()) / 6);
        } else {
            setPadding((getPaddingLeft() + getPaddingRight() + getPaddingBottom() + getPaddingTop()) / 4);
        }

        typedArray.recycle();

        if (isInEditMode()) {
            return;
        }

    }

    int statCount = 0;
    int endCount = 0;
    int initStartCount = 0;
    int initEndCount = 0;
    double mCurrentAngleStart = 0.0;
    double mPastAngleStart = 0.0;
    double startAngle = 0.0;
    double endAngle = 0.0;

    public void setStartCount(int count) {
        statCount = count;
    }

    public void setEndCount(int count) {
        endCount = count;
    }

    public void setinitStartCount(int count) {
        initStartCount = count;
    }

    public void setinitEndCount(int count) {
        initEndCount = count;
    }


    /**
     * totalAngle takes the raw whole degrees before wrapping, so 450 gives a cumulative 450 while
     * the thumb is drawn at 90. The wrap subtracts 360 only once; larger inputs still work,
     * because only cos and sin of the result are used.
     */
    public void setStartAngle(double angle) {
        totalAngle = (int) angle;
        angle = angle > 360 ? angle - 360 : angle;
        mStartAngle = fromDrawingAngle(angle);
        arc_angular_length = (toDrawingAngle(mEndAngle) + 360F - toDrawingAngle(mStartAngle)) % 360F;
    }

    /**
     * Same as setStartAngle for the end thumb, seeding totalAngleEnd.
     */
    public void setEndAngle(double angle) {
        totalAngleEnd = (int) angle;
        angle = angle > 360 ? angle - 360 : angle;
        mEndAngle = fromDrawingAngle(angle);
        arc_angular_length = (toDrawingAngle(mEndAngle) + 360F - toDrawingAngle(mStartAngle)) % 360F;
    }

    /**
     * Sets both thumbs; -1 leaves both unchanged.
     */
    public void setThumbSize(final int thumbSize) {
        setStartThumbSize(thumbSize);
        setEndThumbSize(thumbSize);
    }

    public void setStartThumbSize(final int thumbSize) {
        if (thumbSize == THUMB_SIZE_NOT_DEFINED) {
            return;
        }
        this.mStartThumbSize = thumbSize;
    }

    public void setEndThumbSize(final int thumbSize) {
        if (thumbSize == THUMB_SIZE_NOT_DEFINED) {
            return;
        }
        this.mEndThumbSize = thumbSize;
    }

    public int getStartThumbSize() {
        return mStartThumbSize;
    }

    public int getEndThumbSize() {
        return mEndThumbSize;
    }

    public void setBorderThickness(final int borderThickness) {
        this.mBorderThickness = borderThickness;
    }

    public void setBorderColor(final int borderColor) {
        this.mBorderColor = borderColor;
    }

    public void setStartThumbImage(final Drawable thumbImage) {
        this.mStartThumbImage = thumbImage;
    }

    public void setEndThumbImage(final Drawable thumbImage) {
        this.mEndThumbImage = thumbImage;
    }

    public void setStartThumbColor(final int thumbColor) {
        this.mStartThumbColor = thumbColor;
    }

    public void setEndThumbColor(final int thumbColor) {
        this.mEndThumbColor = thumbColor;
    }

    /**
     * This single-argument overload only stores mPadding for onSizeChanged; the View's own
     * four-sided padding is left as it is.
     */
    public void setPadding(final int padding) {
        this.mPadding = padding;
    }

    /**
     * A value of 0, which includes Color.TRANSPARENT, makes onDraw fall back to red.
     */
    public void setArcColor(final int arcColor) {
        this.mArcColor = arcColor;
    }

    public void setArcDashSize(final int arcSize) {
        this.mArcDashSize = arcSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int size;

        // Fits a centred square of the smaller side. For 400x300 the square spans x 50..350 and y
        // 0..300, which gives the centre (200, 150).
        if (w > h) {
            size = h;
        } else {
            size = w;
        }
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        int right = left + size;
        int bottom = top + size;
        mCircleCenterX = right / 2 + (w - right) / 2;
        mCircleCenterY = bottom / 2 + (h - bottom) / 2;
        mCircleRadius = size / 2 - mBorderThickness / 2 - mPadding;

        super.onSizeChanged(w, h, oldw, oldh);

        mCircle = new PointF(w / 2f, h / 2f);
        // The radius used for drawing and hit testing ends up as the smaller side divided by
        // viewSpace, for example 300 / 3 = 100. mCircle is the centre in floats for
        // UtilsKt.calculateAngleWithTwoVectors.
        mCircleRadius = (int) (Math.max(Math.min(w, h), 0) / viewSpace);

    }

    @Override
    protected void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        mPaint.setColor(mBorderColor);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(mBorderThickness);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mCircleRadius, mPaint);

        // The sine is subtracted because screen y grows downward while the stored angles turn
        // counter-clockwise with y up.
        mThumbStartX = (int) (mCircleCenterX + mCircleRadius * Math.cos(mStartAngle));
        mThumbStartY = (int) (mCircleCenterY - mCircleRadius * Math.sin(mStartAngle));

        mThumbEndX = (int) (mCircleCenterX + mCircleRadius * Math.cos(mEndAngle));
        mThumbEndY = (int) (mCircleCenterY - mCircleRadius * Math.sin(mEndAngle));

        //setup paint for pie-chart
        mLinePaint.setColor(mArcColor != 0 ? mArcColor : Color.RED);
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setStrokeWidth(mArcDashSize);
        mLinePaint.setAntiAlias(true);
        // Fixes the stroke settings for the arc; the paint is set up again on every draw.
        mLinePaint.setTextSize(50);

        //center aligned square around mCircle
        arcRect.set(
                mCircleCenterX - mCircleRadius,//left
                mCircleCenterY + mCircleRadius,//bottom
                mCircleCenterX + mCircleRadius,//right
                mCircleCenterY - mCircleRadius//top
        );

        //transfer Rect to RectF
        arcRectF.set(arcRect);
        // The rect was filled with top and bottom swapped; sort() reorders the edges so the oval
        // passed to drawArc is not inverted.
        arcRectF.sort();

        //draw pie chart
        float arcStartAngle = toDrawingAngle(mStartAngle);
        // Canvas angles run clockwise from three o'clock, so the arc goes clockwise from the start
        // thumb to the end thumb; the modulo turns equal angles into a zero sweep instead of 360.
        arc_angular_length = (toDrawingAngle(mEndAngle) + 360F - toDrawingAngle(mStartAngle)) % 360F;
        canvas.drawArc(arcRectF, arcStartAngle, arc_angular_length, false, mLinePaint);

        // An image is drawn in a square of the thumb size centred on the thumb, otherwise a filled
        // circle of that diameter; odd sizes lose a pixel to integer halving.
        int startThumbSize = getStartThumbSize();
        if (mStartThumbImage != null) {
            mStartThumbImage.setBounds(mThumbStartX - startThumbSize / 2, mThumbStartY - startThumbSize / 2,
                    mThumbStartX + startThumbSize / 2, mThumbStartY + startThumbSize / 2);
            mStartThumbImage.draw(canvas);
        } else {
            mPaint.setColor(mStartThumbColor);
            mPaint.setStyle(Style.FILL);
            canvas.drawCircle(mThumbStartX, mThumbStartY, startThumbSize / 2, mPaint);
        }

        final int endThumbSize = getEndThumbSize();
        if (mEndThumbImage != null) {
            mEndThumbImage.setBounds(mThumbEndX - endThumbSize / 2, mThumbEndY - endThumbSize / 2,
                    mThumbEndX + endThumbSize / 2, mThumbEndY + endThumbSize / 2);
            mEndThumbImage.draw(canvas);
        } else {
            mPaint.setStyle(Style.FILL);
            mPaint.setColor(mEndThumbColor);
            canvas.drawCircle(mThumbEndX, mThumbEndY, endThumbSize / 2, mPaint);
        }

    }

    /**
     * Turns the touch point into the thumb's radian angle. cx and cy are relative to the centre
     * with y flipped, acos gives 0..π, and a negative cy mirrors the result into -π..0. For
     * example, a touch straight below the centre gives cx 0 and cy negative, so -π/2, the bottom.
     */
    private void updateSliderState(final int x, final int y, final Thumb thumb) {
        final int cx = x - mCircleCenterX;
        final int cy = mCircleCenterY - y;
        double radians = Math.acos(cx / Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2)));

        if (cy < 0) {
            radians = -radians;
        }

        if (thumb == Thumb.START) {
            mStartAngle = radians;
        } else {
            mEndAngle = radians;
        }

        // Listener-side angle, in degrees clockwise from twelve o'clock. With a positive centre Y,
        // angleParent reduces to (centreY - y) / distance, the cosine from the upward direction,
        // and the left half is mirrored to 360 minus it. Right of the centre gives 90, below gives
        // 180, left gives 270.
        if (mListener != null) {
            double Constx = x - mCircleCenterX;
            double Consty = y - mCircleCenterY;
            double yCentre = mCircleCenterY;
            double Imaginary = Math.sqrt(Constx * Constx + Consty * Consty);
            double imaginarySquare = Math.sqrt(yCentre * yCentre);
            double angleParent = -mCircleCenterY * Consty / (imaginarySquare * Imaginary);
            double angle = 0;
            if (x >= mCircleCenterX) {
                angle = Math.acos(angleParent);
                angle = Math.toDegrees(angle);
            } else {
                angle = 360 - Math.toDegrees(Math.acos(angleParent));
            }
            if (thumb == Thumb.START) {
                // Only a reading of exactly 0 (straight above) toggles the 360 offset. A move that
                // steps over the top without landing on 0 leaves the lap offset as it was.
                if (angle == 0) {
                    if (statCount == 0) {
                        statCount = 360;
                    } else {
                        statCount = 0;
                    }
                }

                // startAngle holds the clock angle plus the lap offset, and both
                // mCurrentAngleStart and mPastAngleStart end up equal to it.
                startAngle = angle + statCount;
                mCurrentAngleStart = startAngle;
                mPastAngleStart = mCurrentAngleStart;
                mCurrentAngleStart = startAngle;

            } else {
                if (angle == 0) {
                    if (endCount == 0) {
                        endCount = 360;
                    } else {
                        endCount = 0;
                    }
                }

                endAngle = angle + endCount;
            }
        }

    }

    /**
     * Maps radians to canvas degrees: positive input gives 360 minus the degrees, anything else
     * the negated degrees. π/2 (top) gives 270, -π/2 (bottom) gives 90, 0 gives 0.
     */
    public static float toDrawingAngle(final double radians) {
        final double degrees = Math.toDegrees(radians);
        return (float) (radians > 0 ? 360F - degrees : -degrees);
    }

    /**
     * Inverse of toDrawingAngle for non-negative degrees: 90 gives -π/2, and 270 gives -3π/2,
     * which toDrawingAngle turns back into 270.
     */
    private double fromDrawingAngle(final double angle) {
        return -Math.toRadians(angle);
    }

    public void setOnSliderRangeMovedListener(final OnSliderRangeMovedListener listener) {
        mListener = listener;
    }

    /**
     * maxLapCount laps cap both cumulative angles at 720 degrees. mCircle stays null until
     * onSizeChanged sets it.
     */
    int maxLapCount = 2;
    private PointF mCircle;
    int sampleX = 0;
    int lapCount = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean isInsideThumbStart = false;
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // The hit box reaches a full thumb size on each side of the centre, twice the
                // drawn radius. Start is tested first, so when the boxes overlap the start thumb
                // is selected.
                final int actionBarSizeStart = getStartThumbSize();
                if (x < mThumbStartX + actionBarSizeStart &&
                        x > mThumbStartX - actionBarSizeStart &&
                        y < mThumbStartY + actionBarSizeStart && y > mThumbStartY - actionBarSizeStart) {
                    isInsideThumbStart = true;
                }

                boolean isInsideThumbEnd = false;
                final int actionBarSizeEnd = getEndThumbSize();
                if (x < mThumbEndX + actionBarSizeEnd &&
                        x > mThumbEndX - actionBarSizeEnd &&
                        y < mThumbEndY + actionBarSizeEnd && y > mThumbEndY - actionBarSizeEnd) {
                    isInsideThumbEnd = true;
                }
                if (isInsideThumbStart) {
                    mIsThumbSelected = true;
                    onActionDown(new PointF(event.getX(), event.getY()), Thumb.START);
                    previousPoint = new PointF(event.getX(), event.getY());
                } else
                if (isInsideThumbEnd) {
                    mIsThumbEndSelected = true;
                    onActionDownEnd(new PointF(event.getX(), event.getY()), Thumb.END);
                    previousPointEnd = new PointF(event.getX(), event.getY());
                }
                // Pressed callbacks go only to the thumb the press selected; a press outside both
                // boxes sends nothing.
                if (mListener != null) {
                    if (mIsThumbSelected) {
                        mListener.onStartSliderEvent(ThumbEvent.THUMB_PRESSED);
                    }
                    if (mIsThumbEndSelected) {
                        mListener.onEndSliderEvent(ThumbEvent.THUMB_PRESSED);
                    }
                }
                break;
            // The cumulative value is updated before the drawn angle; only the thumb chosen on
            // ACTION_DOWN follows the finger for the whole gesture.
            case MotionEvent.ACTION_MOVE:
                if (mIsThumbSelected) {
                    int x1 = (int) event.getX();
                    int y1 = (int) event.getY();
                    onActionMove(new PointF(event.getX(), event.getY()), Thumb.START);
                    updateSliderState(x1, y1, Thumb.START);
                } else
                if (mIsThumbEndSelected) {
                    int x1 = (int) event.getX();
                    int y1 = (int) event.getY();
                    onActionMoveEnd(new PointF(event.getX(), event.getY()), Thumb.END);
                    updateSliderState(x1, y1, Thumb.END);
                }
                break;

            case MotionEvent.ACTION_UP:
                // With a listener set, both release callbacks fire on every up whichever thumb was
                // held, while cancelTouch sends only the held ones. The previous-angle reset runs
                // only in this listener branch.
                if (mListener != null) {
                    if (mIsThumbSelected) {
                        onActionUp(new PointF(event.getX(), event.getY()));
                    }
                    mListener.onStartSliderEvent(ThumbEvent.THUMB_RELEASED);
                    if (mIsThumbEndSelected) {
                        onActionUpEnd(new PointF(event.getX(), event.getY()));
                    }
                    mListener.onEndSliderEvent(ThumbEvent.THUMB_RELEASED);
                }
                mIsThumbSelected = false;
                mIsThumbEndSelected = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                break;
        }

        // Every event triggers a redraw; returning true claims the gesture, so the later MOVE and
        // UP events come to this view.
        invalidate();
        return true;
    }

    /**
     * Releases only the thumbs that are selected, then clears both flags and redraws.
     */
    public void cancelTouch() {
        if (mListener != null) {
            if (mIsThumbSelected) {
                mListener.onStartSliderEvent(ThumbEvent.THUMB_RELEASED);
            }
            if (mIsThumbEndSelected) {
                mListener.onEndSliderEvent(ThumbEvent.THUMB_RELEASED);
            }
        }
        mIsThumbSelected = false;
        mIsThumbEndSelected = false;
        invalidate();
    }

    /**
     * Start thumb drag state: totalAngle is the cumulative degrees (0..720), previousAngle the
     * last UtilsKt touch angle, and prevValue the last non-negative value.
     */
    private int totalAngle;
    private int angle;
    private int previousAngle;
    private int actionDownAngle;
    private int prevValue;
    float arc_angular_length = 0f;
    int countOfValues = 24;
    int currentValue = 0;
    float maxPullUp = 35f;
    private int valuesPerLap = 1;
    private int anglesPerValue = 1;
    /**
     * Divisor applied to the smaller view side to get the circle radius in onSizeChanged.
     */
    float viewSpace = 3f;
    private PointF previousPoint;

    /**
     * Adds the angle change since the last move to totalAngle. A jump of 180 or more, such as 350
     * to 10 across the seam, is not added but still becomes the new previous angle. Going past 720
     * wraps to 0 and going below 0 wraps to 720, so 710 + 20 gives 0.
     */
    private final void onActionMove(final PointF event, Thumb thumb) {
        int currentAngle = (int) UtilsKt.calculateAngleWithTwoVectors(event, mCircle);
        if (previousAngle != currentAngle) {
            if (Math.abs(currentAngle - previousAngle) < 180) {
                totalAngle = totalAngle + (currentAngle - previousAngle);
                if (totalAngle > maxLapCount * 360) {
                    totalAngle = 0;
                }
                if (totalAngle < 0) {
                    totalAngle = maxLapCount * 360;
                }
            }
            previousAngle = currentAngle;
            int value = calculateValue(totalAngle);
            value(value, totalAngle, thumb);
        }
    }

    /**
     * Maps the UtilsKt.closestValue result at 24 steps per 720 degrees, minus one. A result of 90
     * gives 90 * 24 / 720 - 1 = 2, and any result below 30 gives -1. The 24 and 720 are literals
     * here, not countOfValues or maxLapCount.
     */
    public int calculateValue(int angleData) {
        this.angle = angleData;
        return (UtilsKt.closestValue(angleData, anglesPerValue) * 24 / 720) - 1;
    }

    /**
     * A negative value means the step is not reached, so the last good value is reported again.
     * totalAngle is always passed on as it is, and the thumb argument only picks the callback.
     */
    public void value(int value, int totalAngle, final Thumb start2) {
        if (mListener == null) {
            prevValue = value < 0 ? prevValue : value;
            return;
        }
        if (value < 0) {
            if (start2.equals(Thumb.START)) {
                mListener.onStartSliderMoved(prevValue, totalAngle);
            } else {
                mListener.onEndSliderMoved(prevValue, totalAngle);
            }
        } else {
            prevValue = value;
            if (start2.equals(Thumb.START)) {
                mListener.onStartSliderMoved(prevValue, totalAngle);
            } else {
                mListener.onEndSliderMoved(prevValue, totalAngle);
            }
        }
    }

    private final void onActionDown(PointF event, Thumb start2) {
        calculateAngleValue(event, start2);
    }

    /**
     * Clears the previous angle; the next press seeds it again in calculateAngleValue.
     */
    private final void onActionUp(PointF event) {
        previousAngle = 0;
    }

    /**
     * On a press within the first lap (up to 360) the touch angle replaces totalAngle, so the
     * value jumps to where the finger landed. Beyond 360, calculateAngleDiff keeps the current
     * lap. previousAngle is seeded here so the first move adds only the change since the press.
     */
    private final void calculateAngleValue(PointF eventAngle, final Thumb start2) {
        actionDownAngle = (int) UtilsKt.calculateAngleWithTwoVectors(eventAngle, mCircle);
        if (totalAngle > 360) {
            calculateAngleDiff(actionDownAngle);
        } else {
            totalAngle = actionDownAngle;
        }
        previousAngle = actionDownAngle;
        value(calculateValue(totalAngle), totalAngle, start2);
        invalidate();
    }

    /**
     * Both branches give the full laps plus downAngle. With totalAngle 450, orientation is 360 and
     * the remainder 90; pressing at 120 gives 480, pressing at 60 gives 420.
     */
    private final void calculateAngleDiff(int downAngle) {
        int orientation = totalAngle / 360 * 360;
        int angleTemp = totalAngle - orientation;
        if (downAngle > angleTemp) {
            totalAngle = totalAngle + (Math.abs(downAngle - angleTemp));
        } else {
            totalAngle = totalAngle - (Math.abs(downAngle - angleTemp));
        }
    }

    /**
     * The angle from calculateClosestAngle is used as canvas degrees for the start thumb and as
     * the previous touch angle.
     */
    public final void setCurrentValue(int value) {
        this.currentValue = value;
        double defaultAngle = calculateClosestAngle(currentValue);
        mStartAngle = fromDrawingAngle(defaultAngle);
        previousAngle = (int) defaultAngle;
    }

    /**
     * Each value is 720 / 24 = 30 degrees, so value 5 gives totalAngle 150. Values of 24 or more
     * set totalAngle to 720 but return 360. Values of 0 or less return 0 and leave totalAngle
     * unchanged.
     */
    private final int calculateClosestAngle(int currentValue) {
        if (currentValue >= countOfValues) {
            totalAngle = maxLapCount * 360;
            return 360;
        }
        if (currentValue <= 0) {
            return 0;
        }
        totalAngle = (maxLapCount * 360 / countOfValues) * currentValue;
        return totalAngle;
    }

    /**
     * Lets the shared handlers pick which listener callback to fire.
     */
    private enum Thumb {
        START, END;
    }

    /**
     * The moved callbacks get the step value and the cumulative angle in degrees; the event
     * callbacks report presses and releases.
     */
    public interface OnSliderRangeMovedListener {

        void onStartSliderMoved(final int value, final double angle);

        void onEndSliderMoved(final int value, final double angle);

        void onStartSliderEvent(final ThumbEvent event);

        void onEndSliderEvent(final ThumbEvent event);

    }

    //end handler
    private int actionDownAngleEnd;
    /**
     * End thumb drag state, kept apart from the start thumb's so each thumb keeps its own laps and
     * last value; anglesPerValueEnd is set to 30 in init.
     */
    private int angleEnd;
    private int previousAngleEnd;
    private int totalAngleEnd;
    private int prevValueEnd;
    int countOfValuesEnd = 24;
    int currentValueEnd = 0;
    float maxPullUpEnd = 35f;
    private int anglesPerValueEnd = 1;
    float viewSpaceEnd = 3f;
    private PointF previousPointEnd;

    /**
     * Same accumulation as onActionMove, against totalAngleEnd and previousAngleEnd, with the same
     * seam skip and the wrap at 0 and 720.
     */
    private final void onActionMoveEnd(final PointF event, Thumb end2) {
        int currentAngle = (int) UtilsKt.calculateAngleWithTwoVectors(event, mCircle);
        if (previousAngleEnd != currentAngle) {
            if (Math.abs(currentAngle - previousAngleEnd) < 180) {
                totalAngleEnd = totalAngleEnd + (currentAngle - previousAngleEnd);
                if (totalAngleEnd > maxLapCount * 360) {
                    totalAngleEnd = 0;
                }
                if (totalAngleEnd < 0) {
                    totalAngleEnd = maxLapCount * 360;
                }
            }
            previousAngleEnd = currentAngle;
            int value = calculateValueEnd(totalAngleEnd);
            valueEnd(value, totalAngleEnd, end2);
        }
    }

    /**
     * Same mapping as calculateValue, using anglesPerValueEnd as the step.
     */
    public int calculateValueEnd(int angleParam) {
        this.angleEnd = angleParam;
        return (UtilsKt.closestValue(angleParam, anglesPerValueEnd) * 24 / 720) - 1;
    }

    /**
     * Falls back to prevValueEnd, not to the start thumb's prevValue, so a negative end value
     * repeats the end thumb's own last value.
     */
    public void valueEnd(int valueEnd, int totalAngleEnd, final Thumb start2) {
        if (mListener == null) {
            prevValueEnd = valueEnd < 0 ? prevValueEnd : valueEnd;
            return;
        }
        if (valueEnd < 0) {
            if (start2.equals(Thumb.START)) {
                mListener.onStartSliderMoved(prevValueEnd, totalAngleEnd);
            } else {
                mListener.onEndSliderMoved(prevValueEnd, totalAngleEnd);
            }
        } else {
            prevValueEnd = valueEnd;
            if (start2.equals(Thumb.START)) {
                mListener.onStartSliderMoved(prevValueEnd, totalAngleEnd);
            } else {
                mListener.onEndSliderMoved(prevValueEnd, totalAngleEnd);
            }
        }
    }

    private final void onActionDownEnd(PointF event, Thumb end2) {
        calculateAngleValueEnd(event, end2);
    }

    /**
     * Clears the end thumb's previous angle; the next press seeds it again in
     * calculateAngleValueEnd.
     */
    private final void onActionUpEnd(PointF event) {
        previousAngleEnd = 0;
    }

    /**
     * Same press handling as calculateAngleValue: within the first lap the touch angle replaces
     * totalAngleEnd, otherwise the lap is kept.
     */
    private final void calculateAngleValueEnd(PointF eventAngleEnd, final Thumb end2) {
        actionDownAngleEnd = (int) UtilsKt.calculateAngleWithTwoVectors(eventAngleEnd, mCircle);
        if (totalAngleEnd > 360) {
            calculateAngleDiffEnd(actionDownAngleEnd);
        } else {
            totalAngleEnd = actionDownAngleEnd;
        }
        previousAngleEnd = actionDownAngleEnd;
        valueEnd(calculateValueEnd(totalAngleEnd), totalAngleEnd, end2);
        invalidate();
    }

    /**
     * As in calculateAngleDiff, the result is the full laps of totalAngleEnd plus downAngleEnd.
     */
    private final void calculateAngleDiffEnd(int downAngleEnd) {
        int orientation = totalAngleEnd / 360 * 360;
        int angleTemp = totalAngleEnd - orientation;
        if (downAngleEnd > angleTemp) {
            totalAngleEnd = totalAngleEnd + (Math.abs(downAngleEnd - angleTemp));
        } else {
            totalAngleEnd = totalAngleEnd - (Math.abs(downAngleEnd - angleTemp));
        }
    }

    /**
     * Places the end thumb at the canvas angle from calculateClosestAngleEnd and seeds
     * previousAngleEnd with it.
     */
    public final void setCurrentValueEnd(int currentValueEnd) {
        this.currentValueEnd = currentValueEnd;
        double defaultAngleEnd = calculateClosestAngleEnd(this.currentValueEnd);
        mEndAngle = fromDrawingAngle(defaultAngleEnd);
        previousAngleEnd = (int) defaultAngleEnd;
    }

    /**
     * Same mapping as calculateClosestAngle, using countOfValuesEnd and totalAngleEnd.
     */
    private final int calculateClosestAngleEnd(int currentValueEnd) {
        if (currentValueEnd >= countOfValuesEnd) {
            totalAngleEnd = maxLapCount * 360;
            return 360;
        }
        if (currentValueEnd <= 0) {
            return 0;
        }
        totalAngleEnd = (maxLapCount * 360 / countOfValuesEnd) * currentValueEnd;
        return totalAngleEnd;
    }

}
