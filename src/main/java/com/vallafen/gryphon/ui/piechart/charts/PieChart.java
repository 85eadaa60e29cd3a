/*
 * Draws the single PieDataSet of a PieData. onDraw lays slices out clockwise from rotationAngle in
 * entry order, each sweep proportional to its value and scaled by phaseY. It then draws the hole
 * and the half-transparent ring, the value texts with labels and icons, the centre and description
 * texts, and a one-row legend. centerX, centerY and radius derive the geometry from view size,
 * padding, extra offsets, legend height and selection shift. Drawing and the tap hit-test sliceAt
 * both use these helpers, so they agree on positions. Touch handling tells a tap from a drag by
 * the touch slop: a tap toggles a single highlight and notifies the listener, while a drag turns
 * the pie, which keeps turning after release and slows by friction.
 */
package com.vallafen.gryphon.ui.piechart.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.vallafen.gryphon.ui.piechart.animation.Easing;
import com.vallafen.gryphon.ui.piechart.components.ChartComponent;
import com.vallafen.gryphon.ui.piechart.data.PieData;
import com.vallafen.gryphon.ui.piechart.data.PieDataSet;
import com.vallafen.gryphon.ui.piechart.data.PieEntry;
import com.vallafen.gryphon.ui.piechart.highlight.Highlight;
import com.vallafen.gryphon.ui.piechart.listener.OnChartValueSelectedListener;

/**
 * Pie (or ring, with the hole on) chart of one PieDataSet. Slices start at the rotation angle
 * (degrees clockwise from 3 o'clock) and are drawn in entry order; a tap can highlight a slice
 * and a drag can turn the pie.
 */
public class PieChart extends View {

    /**
     * While null, nothing is drawn and touches go to the plain View handling.
     */
    private PieData data;
    /**
     * Highlighted slices by entry index; null means none.
     */
    private Highlight[] highlighted;
    private OnChartValueSelectedListener selectionListener;
    private final ChartComponent description = new ChartComponent();
    private final ChartComponent legend = new ChartComponent();

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeft, extraTop, extraRight, extraBottom;
    /**
     * Animation fraction from 0 to 1 that scales every sweep; it stays 1 unless animateY runs.
     */
    private float phaseY = 1f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    /**
     * Screen density, read once, used for every dp-to-pixel conversion.
     */
    private final float density;

    /**
     * Gesture state: start point for the slop check, last finger angle in degrees, and the last
     * per-event rotation in degrees, which later drives coasting.
     */
    private float touchStartX, touchStartY, lastTouchAngle, angularVelocity;
    private boolean touchMoved;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // Default label size is 13 dp in pixels.
        entryLabelTextSize = 13 * density;
    }

    public void setData(PieData data) {
        this.data = data;
        // Old highlight indices refer to the previous entries, so they are dropped.
        highlighted = null;
        invalidate();
    }

    public void setUsePercentValues(boolean usePercentValues) {
        // This setter and most other setters do not invalidate; the change shows at the next
        // redraw.
        this.usePercentValues = usePercentValues;
    }

    public ChartComponent getDescription() {
        return description;
    }

    public ChartComponent getLegend() {
        return legend;
    }

    /**
     * Extra space around the pie, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left * density;
        extraTop = top * density;
        extraRight = right * density;
        extraBottom = bottom * density;
    }

    /**
     * How much of its speed a released rotation keeps from frame to frame (0 stops it at once).
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        // Clamped to 0..0.999, e.g. 1.5 becomes 0.999, so the coasting speed always decays and the
        // rotation stops.
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /**
     * Radius of the hole in percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /**
     * Radius of the half-transparent ring around the hole, in percent of the pie's radius; it
     * shows only when it is larger than the hole.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    /**
     * Whether the data set's label is written in the hole.
     */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    /**
     * Size of the entry labels in pixels.
     */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    /**
     * Where the first slice starts, in degrees clockwise from 3 o'clock.
     */
    public void setRotationAngle(float angle) {
        // Normalises into 0..360: -30 becomes 330, 725 becomes 5.
        rotationAngle = (angle % 360 + 360) % 360;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * Highlights the given slices; null clears every highlight.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    /**
     * Grows the slices from nothing to their full size over the duration.
     */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        // Each frame sets phaseY and redraws, so every slice grows together from 0 to its full
        // sweep; each call starts its own animator.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // Maps linear time through the easing curve, e.g. EaseInOutQuad turns 0.25 into
                // 0.125.
                return easing.getInterpolation(input);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float legendHeight() {
        // The legend reserves a 24 dp strip at the bottom, only while it is enabled and data is
        // set.
        return legend.isEnabled() && data != null ? 24 * density : 0f;
    }

    private float centerX() {
        float left = getPaddingLeft() + extraLeft;
        float right = getWidth() - getPaddingRight() - extraRight;
        return (left + right) / 2f;
    }

    private float centerY() {
        float top = getPaddingTop() + extraTop;
        // The legend strip is left out, so the pie centres in the space above it.
        float bottom = getHeight() - getPaddingBottom() - extraBottom - legendHeight();
        return (top + bottom) / 2f;
    }

    private float radius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - extraLeft - extraRight;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - extraTop - extraBottom - legendHeight();
        float shift = data == null ? 0f : data.getDataSet().getSelectionShift();
        // Half the smaller side, minus the selection shift so a highlighted slice moved outward
        // still fits; clamped at 0. Example: 300×340 px, no padding or offsets, legend 48 px,
        // shift 12 → min(300, 292) / 2 - 12 = 134.
        return Math.max(0f, Math.min(width, height) / 2f - shift);
    }

    private float sliceSweep(int index) {
        float sum = data.getYValueSum();
        // With a zero or negative total every sweep is 0, so no slice is drawn or hit.
        if (sum <= 0f) {
            return 0f;
        }
        // Example: values 1 and 3 (sum 4) sweep 90° and 270° at phaseY 1, and 45° and 135° at
        // phaseY 0.5.
        return data.getDataSet().getEntryForIndex(index).getValue() / sum * 360f * phaseY;
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            // Matches by entry index only; null elements in the array are skipped.
            if (h != null && h.getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float cx = centerX();
        float cy = centerY();
        float radius = radius();
        // Zero when the hole is off, which switches the slices from ring segments to full wedges.
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float sum = data.getYValueSum();

        slicePaint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sliceSweep(i);
            // The slice spacing in pixels becomes degrees at the outer radius (arc length / radius
            // in radians): 4 px at radius 100 is 0.04 rad ≈ 2.3°.
            float gap = radius > 0 ? (float) Math.toDegrees(set.getSliceSpace() / radius) : 0f;
            float drawSweep = sweep - gap;
            // A slice narrower than the gap is not drawn, but the angle still advances past it.
            if (drawSweep > 0f) {
                float shiftX = 0f, shiftY = 0f;
                if (isHighlighted(i)) {
                    // A highlighted slice is moved outward along its middle angle by the selection
                    // shift.
                    double mid = Math.toRadians(angle + sweep / 2f);
                    shiftX = (float) Math.cos(mid) * set.getSelectionShift();
                    shiftY = (float) Math.sin(mid) * set.getSelectionShift();
                }
                outer.set(cx - radius + shiftX, cy - radius + shiftY, cx + radius + shiftX, cy + radius + shiftY);
                path.reset();
                if (holeRadius > 0f) {
                    inner.set(cx - holeRadius + shiftX, cy - holeRadius + shiftY, cx + holeRadius + shiftX, cy + holeRadius + shiftY);
                    // Half the gap is cut from each end of the slice; the outer arc runs forward
                    // and the inner arc back, and close() joins them into a ring segment.
                    path.arcTo(outer, angle + gap / 2f, drawSweep);
                    path.arcTo(inner, angle + gap / 2f + drawSweep, -drawSweep);
                } else {
                    // Without a hole, the wedge starts at the (shifted) centre.
                    path.moveTo(cx + shiftX, cy + shiftY);
                    path.arcTo(outer, angle + gap / 2f, drawSweep);
                }
                path.close();
                slicePaint.setColor(set.getColor(i));
                canvas.drawPath(path, slicePaint);
            }
            // The angle advances by the full sweep, gap included, so later slices keep their true
            // positions.
            angle += sweep;
        }

        if (drawHole) {
            float transparentRadius = radius * transparentCircleRadiusPercent / 100f;
            // The ring appears only when it is larger than the hole; the clockwise outer and
            // counter-clockwise inner circles make the fill a band rather than a disc.
            if (transparentRadius > holeRadius) {
                slicePaint.setColor(transparentCircleColor);
                // setColor resets the alpha, so the alpha must be set after the colour.
                slicePaint.setAlpha(transparentCircleAlpha);
                path.reset();
                path.addCircle(cx, cy, transparentRadius, Path.Direction.CW);
                path.addCircle(cx, cy, holeRadius, Path.Direction.CCW);
                canvas.drawPath(path, slicePaint);
            }
            slicePaint.setColor(holeColor);
            // Paints the hole area itself; the slices were already cut around it.
            canvas.drawCircle(cx, cy, holeRadius, slicePaint);
        }

        // value texts, entry labels and icons, half way across each slice's ring
        float textRadius = drawHole ? (radius + holeRadius) / 2f : radius * 0.7f;
        // Same angle walk as the slice pass, so each text sits at its slice's middle angle.
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sliceSweep(i);
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            // The angle advances before the skip, so an empty slice does not shift the labels
            // after it.
            angle += sweep;
            if (sweep <= 0f) {
                continue;
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(null);
            textPaint.setTextSize(13 * density);
            textPaint.setColor(data.getValueTextColor());
            // Example: value 1 of sum 4 in percent mode prints "25.0 %"; the number uses the
            // default locale's decimal separator.
            float value = usePercentValues && sum > 0 ? entry.getValue() / sum * 100f : entry.getValue();
            canvas.drawText(String.format(usePercentValues ? "%.1f %%" : "%.1f", value), x, y, textPaint);
            if (drawEntryLabels && entry.getLabel() != null) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTypeface(entryLabelTypeface);
                textPaint.setTextSize(entryLabelTextSize);
                // The label goes one label height plus 2 dp below the value text.
                canvas.drawText(entry.getLabel(), x, y + entryLabelTextSize + 2 * density, textPaint);
            }
            Drawable icon = entry.getIcon();
            if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                // The icon is centred on the text point, moved by the data set's offset in dp;
                // integer division trims odd sizes by a pixel.
                int ix = (int) (x + set.getIconsOffset().x * density);
                int iy = (int) (y + set.getIconsOffset().y * density);
                icon.setBounds(ix - icon.getIntrinsicWidth() / 2, iy - icon.getIntrinsicHeight() / 2,
                        ix + icon.getIntrinsicWidth() / 2, iy + icon.getIntrinsicHeight() / 2);
                icon.draw(canvas);
            }
        }

        // The loop left label typeface, size and colour on the paint, so they are reset for the
        // centre and description texts.
        textPaint.setTypeface(null);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
        if (drawHole && drawCenterText && set.getLabel() != null) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of ascent plus descent centres the text vertically on the pie
            // centre.
            canvas.drawText(set.getLabel(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
        if (description.isEnabled() && set.getLabel() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // The description repeats the data set label in the bottom-right corner, 4 dp in from
            // the padding.
            canvas.drawText(set.getLabel(), getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, textPaint);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, set);
        }
    }

    /**
     * One row under the pie: a colour square and the label of every entry.
     */
    private void drawLegend(Canvas canvas, PieDataSet set) {
        // Each item is an 8 dp square, 4 dp of space, the label, then 12 dp before the next item;
        // the row never wraps, so items past the width are cut off.
        float box = 8 * density;
        float x = getPaddingLeft() + extraLeft;
        // The baseline sits 8 dp above the bottom, inside the strip reserved by legendHeight.
        float baseline = getHeight() - getPaddingBottom() - extraBottom - 8 * density;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - box, x + box, baseline, slicePaint);
            x += box + 4 * density;
            String label = entry.getLabel() == null ? "" : entry.getLabel();
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + 12 * density;
        }
    }

    /**
     * Angle of the point around the centre, in degrees clockwise from 3 o'clock.
     */
    private float angleOf(float x, float y) {
        // With screen y pointing down, atan2 gives angles clockwise from 3 o'clock, as Canvas arcs
        // use; e.g. a point straight below the centre gives 90°.
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        return (angle + 360f) % 360f;
    }

    /**
     * Index of the slice under the point, -1 when it is outside the ring.
     */
    private int sliceAt(float x, float y) {
        if (data == null) {
            return -1;
        }
        float radius = radius();
        float distance = (float) Math.hypot(x - centerX(), y - centerY());
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        // Points outside the pie or inside the hole hit nothing; the selection shift and the slice
        // gaps are not taken into account.
        if (distance > radius || distance < holeRadius) {
            return -1;
        }
        // Angle measured from the first slice's start: a touch at 10° with rotation 270 gives (10
        // - 270 + 360) % 360 = 100.
        float angle = (angleOf(x, y) - rotationAngle + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < data.getDataSet().getEntryCount(); i++) {
            float sweep = sliceSweep(i);
            // Half-open ranges use the phaseY-scaled sweeps, so during animateY only the grown
            // part of a slice can be hit.
            if (angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                lastTouchAngle = angleOf(event.getX(), event.getY());
                // Zeroing the velocity also stops any coasting: the next decelerate frame
                // multiplies 0 and returns.
                angularVelocity = 0f;
                touchMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once the finger leaves the slop circle, touchMoved stays true for the rest of
                // the gesture, so the gesture can no longer count as a tap.
                if (Math.hypot(event.getX() - touchStartX, event.getY() - touchStartY) > slop) {
                    touchMoved = true;
                }
                if (touchMoved && rotationEnabled) {
                    float angle = angleOf(event.getX(), event.getY());
                    float delta = angle - lastTouchAngle;
                    // Wraps the step across 0°/360°: moving from 350° to 5° gives -345, corrected
                    // to +15.
                    if (delta > 180f) delta -= 360f;
                    if (delta < -180f) delta += 360f;
                    // Only the last step is kept, so the release speed is the final move's
                    // rotation.
                    angularVelocity = delta;
                    lastTouchAngle = angle;
                    setRotationAngle(rotationAngle + delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never left the slop is a tap: performClick serves click listeners
                // and accessibility, then the hit-test runs.
                if (!touchMoved) {
                    performClick();
                    onTap(event.getX(), event.getY());
                } else if (rotationEnabled) {
                    decelerate();
                }
                return true;
            // Other actions, such as ACTION_CANCEL, get the default View handling.
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        if (!highlightPerTap) {
            return;
        }
        int index = sliceAt(x, y);
        // A tap outside the ring or on the slice that is already highlighted clears the highlight,
        // so tapping the same slice twice toggles it.
        if (index < 0 || isHighlighted(index)) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            PieEntry entry = data.getDataSet().getEntryForIndex(index);
            Highlight highlight = new Highlight(index, entry.getValue());
            // Replaces any earlier highlight, so at most one slice is highlighted by tapping.
            highlightValues(new Highlight[]{highlight});
            if (selectionListener != null) {
                selectionListener.onValueSelected(entry, highlight);
            }
        }
    }

    /**
     * Keeps a released pie turning, losing speed by the friction coefficient every frame.
     */
    private void decelerate() {
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                // Example: velocity 10 with coef 0.9 goes 9, 8.1, …; it falls below 0.1 after 44
                // frames, which ends the loop.
                angularVelocity *= dragDecelerationFrictionCoef;
                if (Math.abs(angularVelocity) < 0.1f) {
                    return;
                }
                setRotationAngle(rotationAngle + angularVelocity);
                // Re-posts itself for the next frame until the speed falls under the threshold or
                // a new touch zeroes it.
                postOnAnimation(this);
            }
        });
    }
}
