/*
 * Lays out events as rounded rectangles over a 24-hour grid, draws them, and maps touches back to
 * events, empty cells and day headers. Events arrive through the MonthLoader that
 * setMonthChangeListener creates, and they appear only after notifyDatasetChanged. Drawing and
 * hit-testing use the same geometry helpers and layoutEvents, so a touch is tested against the
 * rectangles as drawn. Vertical positions depend on scrollOffset, which every scroll sets through
 * setScrollOffset so that it stays within the content.
 */
package com.vallafen.gryphon.utils.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A week as columns of 24 hours under a row of day headers, with an hour column on the left.
 * The week is not tied to dates: column i shows the weekday with Calendar.DAY_OF_WEEK i + 1
 * (Sunday first) and holds the events whose start or end falls on day of month i + 1 of the
 * loaded month; an event running past midnight continues in the next column. The hours scroll
 * vertically; taps on events, empty cells and day headers, and long presses on events, go to the
 * listeners.
 */
public class WeekView extends View {

    /**
     * Called on a tap inside an event's rectangle, with that rectangle in view coordinates.
     */
    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    /**
     * Called on a long press over an event; the rectangle is the part of the event in the pressed
     * column.
     */
    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    /**
     * Gets a calendar on the column's weekday, set to the tapped hour and minute.
     */
    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface WeekDayClickListener {
        /**
         * weekDay is the Monday-based index of the day: Monday 0 ... Sunday 6.
         */
        void onWeekDayClick(String weekname, int weekDay);
    }

    /**
     * Minutes in one day; events are placed by minutes counted from 00:00 of day 1 of the month.
     */
    private static final int MINUTES_PER_DAY = 1440;

    private MonthLoader weekViewLoader;
    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewClickListener emptyViewClickListener;
    private WeekDayClickListener weekDayClickListener;
    private DateTimeInterpreter dateTimeInterpreter;

    /**
     * Events currently drawn; only notifyDatasetChanged replaces them.
     */
    private List<? extends WeekViewEvent> events = new ArrayList<>();
    private int numberOfVisibleDays = 7;
    /**
     * Gap in pixels before each day column, one density pixel by default.
     */
    private int columnGap;
    private final float hourHeight;
    private final float headerHeight;
    private final float padding;
    /**
     * How far the hour grid is scrolled up, in pixels, kept between 0 and the content height minus
     * the view height.
     */
    private float scrollOffset;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Sizes scale with the display density, so at density 2 an hour is 96 px and the header 80
        // px. Text sizes use scaledDensity so that they follow the user's font scale.
        hourHeight = 48 * density;
        headerHeight = 40 * density;
        padding = 6 * density;
        columnGap = (int) density;
        textPaint.setTextSize(12 * scaledDensity);
        textPaint.setColor(Color.DKGRAY);
        eventTextPaint.setTextSize(11 * scaledDensity);
        eventTextPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event claims the gesture, so the detector goes on to
                // see the scroll, tap and long-press events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so dragging the finger up grows the
                // offset and brings later hours into view.
                setScrollOffset(scrollOffset + distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector calls this only after it has ruled out a double tap.
                onTouchAt(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onTouchAt(e.getX(), e.getY(), true);
            }
        });
    }

    public void setOnEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        eventLongPressListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        emptyViewClickListener = listener;
    }

    public void setWeekDayClickListener(WeekDayClickListener listener) {
        weekDayClickListener = listener;
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        // Each call replaces the loader, and events from an earlier loader are no longer read.
        weekViewLoader = new MonthLoader(listener);
    }

    public MonthLoader getWeekViewLoader() {
        return weekViewLoader;
    }

    public void setDateTimeInterpreter(DateTimeInterpreter interpreter) {
        dateTimeInterpreter = interpreter;
        invalidate();
    }

    /**
     * Shows the events the loader loaded last.
     */
    public void notifyDatasetChanged() {
        // setMonthChangeListener must have been called first, because the loader exists only from
        // then on. The view shows whatever the loader's last onLoad returned.
        events = weekViewLoader.getEvents();
        invalidate();
    }

    public int getNumberOfVisibleDays() {
        return numberOfVisibleDays;
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.numberOfVisibleDays = numberOfVisibleDays;
        invalidate();
    }

    /**
     * Gap between day columns in pixels.
     */
    public void setColumnGap(int columnGap) {
        this.columnGap = columnGap;
        invalidate();
    }

    /**
     * Scrolls so that the given hour (fractions allowed) is at the top.
     */
    public void goToHour(double hour) {
        // With 96 px hours, hour 7.5 asks for 720 px; setScrollOffset lowers that if it would
        // scroll past 24:00.
        setScrollOffset((float) (hour * hourHeight));
    }

    private void setScrollOffset(float offset) {
        // The largest offset puts the 24:00 line at the bottom edge. An 80 px header plus 24 hours
        // of 96 px is 2384 px, so a 1000 px view stops at 1384; a view taller than the content
        // gets 0.
        float max = Math.max(0f, headerHeight + 24 * hourHeight - getHeight());
        scrollOffset = Math.max(0f, Math.min(offset, max));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamps the offset again for the new height, since the largest allowed offset depends on
        // it.
        setScrollOffset(scrollOffset);
    }

    private String dateText(int column) {
        Calendar day = dayOfColumn(column);
        if (dateTimeInterpreter != null) {
            return dateTimeInterpreter.interpretDate(day);
        }
        // Without an interpreter the header shows the short weekday name in the default locale.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(day.getTime());
    }

    private String timeText(int hour) {
        if (dateTimeInterpreter != null) {
            return dateTimeInterpreter.interpretTime(hour);
        }
        return String.format(Locale.getDefault(), "%02d:00", hour);
    }

    /**
     * A calendar on the column's weekday at 00:00.
     */
    private Calendar dayOfColumn(int column) {
        // Time fields are zeroed first, then the weekday is set to Sunday plus the column, so
        // column 0 is Sunday and column 1 Monday.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + column);
        return day;
    }

    private float timeColumnWidth() {
        float width = 0f;
        // The widest of the 24 hour labels, plus padding on both sides, sets the time column, so
        // an interpreter with longer labels widens it.
        for (int hour = 0; hour < 24; hour++) {
            width = Math.max(width, textPaint.measureText(timeText(hour)));
        }
        return width + 2 * padding;
    }

    private float columnWidth(float timeColumnWidth) {
        // The width left after the time column and one gap per day is split equally. With 1080 px
        // of width, a 100 px time column, 2 px gaps and 7 days: (1080 - 100 - 14) / 7 = 138.
        return (getWidth() - timeColumnWidth - columnGap * numberOfVisibleDays) / numberOfVisibleDays;
    }

    private float columnLeft(int column, float timeColumnWidth, float columnWidth) {
        // A gap comes before every column, so with the numbers above column 0 starts at 102 and
        // column 6 at 942, ending at 1080.
        return timeColumnWidth + columnGap + column * (columnWidth + columnGap);
    }

    private float yOfMinute(float minuteOfDay) {
        // With an 80 px header, 96 px hours and no scroll, minute 90 is at 80 + 144 = 224.
        return headerHeight + minuteOfDay / 60f * hourHeight - scrollOffset;
    }

    /**
     * Minutes from 00:00 of day 1 of the month.
     */
    private static int minuteOfWeek(Calendar time) {
        // Only the day of month, hour and minute count; month and year are ignored. Day 3 at 22:00
        // is 2 * 1440 + 1320 = 4200.
        return (time.get(Calendar.DAY_OF_MONTH) - 1) * MINUTES_PER_DAY
                + time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    /**
     * Pairs an event with one of its drawn rectangles for drawing and hit-testing.
     */
    private static class EventRect {
        final WeekViewEvent event;
        final RectF rect;

        EventRect(WeekViewEvent event, RectF rect) {
            this.event = event;
            this.rect = rect;
        }
    }

    /**
     * The rectangles of all events, one per day an event covers, in event order.
     */
    private List<EventRect> layoutEvents() {
        List<EventRect> rects = new ArrayList<>();
        float timeColumnWidth = timeColumnWidth();
        float columnWidth = columnWidth(timeColumnWidth);
        // Each event is clipped to every column's day range. An event from day 3 22:00 (4200) to
        // day 4 02:00 (4440) yields 4200..4320 in column 2 and 4320..4440 in column 3, drawn as
        // 22:00-24:00 and 00:00-02:00.
        for (WeekViewEvent event : events) {
            int start = minuteOfWeek(event.getStartTime());
            int end = minuteOfWeek(event.getEndTime());
            for (int column = 0; column < numberOfVisibleDays; column++) {
                int dayStart = column * MINUTES_PER_DAY;
                int from = Math.max(start, dayStart);
                int to = Math.min(end, dayStart + MINUTES_PER_DAY);
                // Gives no rectangle for a column the event does not reach, or for an event whose
                // end is not after its start.
                if (to <= from) {
                    continue;
                }
                float left = columnLeft(column, timeColumnWidth, columnWidth);
                rects.add(new EventRect(event, new RectF(left, yOfMinute(from - dayStart),
                        left + columnWidth, yOfMinute(to - dayStart))));
            }
        }
        return rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float timeColumnWidth = timeColumnWidth();
        float columnWidth = columnWidth(timeColumnWidth);
        float width = getWidth();

        canvas.save();
        // Clipping to the area below the header keeps scrolled lines and events out of it; the
        // header is drawn on top after restore.
        canvas.clipRect(0, headerHeight, width, getHeight());
        // hour lines and labels
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFakeBoldText(false);
        for (int hour = 0; hour < 24; hour++) {
            float y = yOfMinute(hour * 60);
            canvas.drawLine(timeColumnWidth, y, width, y, linePaint);
            // Labels are right-aligned to the time column and centred on their line by shifting by
            // half of ascent plus descent; hour 0 gets a line but no label.
            if (hour > 0) {
                canvas.drawText(timeText(hour), timeColumnWidth - padding,
                        y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
        // events
        for (EventRect eventRect : layoutEvents()) {
            WeekViewEvent event = eventRect.event;
            // A colour of 0 is fully transparent, so such events are filled gray instead.
            fillPaint.setColor(event.getColor() != 0 ? event.getColor() : Color.GRAY);
            canvas.drawRoundRect(eventRect.rect, padding / 2, padding / 2, fillPaint);
            if (!TextUtils.isEmpty(event.getName())) {
                // The name is shortened with an ellipsis to fit the rectangle's width minus
                // padding.
                CharSequence name = TextUtils.ellipsize(event.getName(), eventTextPaint,
                        eventRect.rect.width() - padding, TextUtils.TruncateAt.END);
                canvas.drawText(name, 0, name.length(), eventRect.rect.left + padding / 2,
                        eventRect.rect.top + padding / 2 - eventTextPaint.ascent(), eventTextPaint);
            }
        }
        canvas.restore();

        // day headers, today's in bold
        fillPaint.setColor(Color.WHITE);
        // The white header band covers the top area before the day names are drawn over it.
        canvas.drawRect(0, 0, width, headerHeight, fillPaint);
        canvas.drawLine(0, headerHeight, width, headerHeight, linePaint);
        // Sunday gives 0 here, matching the column numbering, so today's column is the one drawn
        // in bold.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int column = 0; column < numberOfVisibleDays; column++) {
            textPaint.setFakeBoldText(column == today);
            float x = columnLeft(column, timeColumnWidth, columnWidth) + columnWidth / 2f;
            canvas.drawText(dateText(column), x,
                    headerHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
        textPaint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the default handling only for events the detector did not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTouchAt(float x, float y, boolean longPress) {
        float timeColumnWidth = timeColumnWidth();
        float columnWidth = columnWidth(timeColumnWidth);
        int column = -1;
        for (int i = 0; i < numberOfVisibleDays; i++) {
            float left = columnLeft(i, timeColumnWidth, columnWidth);
            // A touch in a gap or in the time column matches no column and is ignored.
            if (x >= left && x < left + columnWidth) {
                column = i;
            }
        }
        if (column < 0) {
            return;
        }
        if (y < headerHeight) {
            if (!longPress && weekDayClickListener != null) {
                // (column + 6) % 7 turns the Sunday-first column into a Monday-first index: column
                // 0 (Sunday) gives 6 and column 1 (Monday) gives 0. Long presses on the header do
                // nothing.
                weekDayClickListener.onWeekDayClick(dateText(column), (column + 6) % 7);
            }
            return;
        }
        List<EventRect> rects = layoutEvents();
        // the last drawn event is on top
        for (int i = rects.size() - 1; i >= 0; i--) {
            EventRect eventRect = rects.get(i);
            if (eventRect.rect.contains(x, y)) {
                if (!longPress && eventClickListener != null) {
                    eventClickListener.onEventClick(eventRect.event, eventRect.rect);
                } else if (longPress && eventLongPressListener != null) {
                    eventLongPressListener.onEventLongPress(eventRect.event, eventRect.rect);
                }
                // A touch on an event never reaches the empty-cell listener, even when the
                // matching event listener is null.
                return;
            }
        }
        // Converts the touch back to a time of day. With an 80 px header, 96 px hours and no
        // scroll, y = 224 gives 144 / 96 * 60 = 90, which is 01:30.
        int minute = (int) ((y - headerHeight + scrollOffset) / hourHeight * 60);
        // Touches below the 24:00 line, possible when the view is taller than the grid, match no
        // time.
        if (minute >= MINUTES_PER_DAY) {
            return;
        }
        Calendar time = dayOfColumn(column);
        time.set(Calendar.HOUR_OF_DAY, minute / 60);
        time.set(Calendar.MINUTE, minute % 60);
        // Only a tap reaches the empty-view listener; a long press on an empty cell is dropped.
        if (!longPress && emptyViewClickListener != null) {
            emptyViewClickListener.onEmptyViewClicked(time);
        }
    }
}
