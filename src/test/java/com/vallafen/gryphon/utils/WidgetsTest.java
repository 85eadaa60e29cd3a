/*
 * Checks the app's custom views by building them, laying them out at fixed sizes, drawing them on
 * a Robolectric canvas and feeding them touch events. The rank-badge test alone starts a full
 * HomeActivity through AppStart, with a notification queued on the stub server; the rest use a
 * bare Activity. The helpers at the end give an exact-size layout, a fixed upward swipe and the
 * list of lines a draw recorded, so the assertions read draw calls rather than pixels.
 */
package com.vallafen.gryphon.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.datamodels.notificationlist.PendingHomeworkUrlAddRequestBean;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.NotificationsApi;
import com.vallafen.gryphon.ui.ColorCircleView;
import com.vallafen.gryphon.ui.InterceptableScrollView;
import com.vallafen.gryphon.ui.TouchyWebView;
import com.vallafen.gryphon.ui.texts.TextViewCustom;
import com.vallafen.gryphon.ui.texts.URLSpanNoUnderline;
import com.vallafen.gryphon.ui.texts.VerticalTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** A homework-site request in the notification list shows the site's rank in the grey circle badge. */
    @Test
    public void notificationRowDrawsTheRankBadge() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The notification is queued on the stub server before the home screen opens, with rank
        // "95" as the value the row should show.
        NotificationsApi.notify(TestApp.server(), TestApp.router(account), "homework_url_add_request",
                new JSONObject().put("user_id", "user_1").put("url", "maths.example").put("gryphon_rank", "95"));
        ActivityController<HomeActivity> home = AppStart.home(account);
        try {
            HomeActivity screen = home.get();
            screen.findViewById(R.id.lnrNotifications).performClick();
            assertTrue(TestApp.until(() -> requestRow(screen) != null, 10000));
            View row = requestRow(screen);
            // The row's texts include the rank followed by a line break.
            assertTrue(AppStart.texts(row).contains("95\n"));

            ColorCircleView badge = row.findViewById(R.id.cimgGryphonRankCircle);
            int grey = ContextCompat.getColor(screen, R.color.gryphon_rank_circle_grey);
            // A Canvas with no bitmap: Robolectric's legacy canvas shadow records each draw call,
            // which is read back through drawn.
            Canvas canvas = new Canvas();
            badge.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            int size = Math.min(badge.getWidth(), badge.getHeight());
            assertTrue(size > 0);
            assertEquals(grey, drawn.getDrawnArc(0).paint.getColor());
            assertEquals(grey, drawn.getDrawnCircle(0).paint.getColor());
            // The expected radius is 0.9 × (size / 2) + 0.5 − 5 with integer halving; for example,
            // size 101 gives 50, then 45 + 0.5 − 5 = 40.5.
            assertEquals(0.9f * (size / 2) + 0.5f - 5f, drawn.getDrawnCircle(0).radius, 0.01f);
            assertEquals(badge.getWidth() / 2f, drawn.getDrawnCircle(0).centerX, 1f);
            assertEquals(grey, drawn.getDrawnOval(0).paint.getColor());
        } finally {
            // Tears the activity down even if an assertion fails, so it does not outlive the test.
            home.pause().stop().destroy();
        }
    }

    /**
     * Returns null while the list is missing or hidden, so the caller's poll keeps waiting;
     * otherwise it lays the list out and finds the row by the bean tagged on its frmBg view, not
     * by position.
     */
    static View requestRow(HomeActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rvNotificationList);
        if (list == null || list.getVisibility() != View.VISIBLE)
            return null;
        AppStart.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View frame = list.getChildAt(i).findViewById(R.id.frmBg);
            if (frame != null && frame.getTag() instanceof PendingHomeworkUrlAddRequestBean)
                return list.getChildAt(i);
        }
        return null;
    }

    /** Unlocked, a drag scrolls the view; locked, the same drag stays with the content. */
    @Test
    public void lockedScrollViewLeavesTouchesToItsContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterceptableScrollView scroll = new InterceptableScrollView(activity);
        final List<Integer> contentSaw = new ArrayList<>();
        View content = new View(activity);
        // Content 3000 tall in a 400-high viewport leaves up to 2600 to scroll.
        content.setMinimumHeight(3000);
        // List.add returns true, so the listener consumes every event and keeps receiving the rest
        // of each gesture.
        content.setOnTouchListener((v, e) -> contentSaw.add(e.getActionMasked()));
        scroll.addView(content, new FrameLayout.LayoutParams(300, 3000));
        layout(scroll, 300, 400);

        drag(scroll);
        assertTrue(scroll.getScrollY() > 0);

        scroll.scrollTo(0, 0);
        contentSaw.clear();
        scroll.setEnableScrolling(false);
        drag(scroll);
        assertEquals(0, scroll.getScrollY());
        // The last event the content sees is UP, not the CANCEL it would get if the scroll view
        // had taken over the gesture.
        assertEquals(MotionEvent.ACTION_UP, (int) contentSaw.get(contentSaw.size() - 1));
        assertTrue(contentSaw.contains(MotionEvent.ACTION_MOVE));
    }

    /** The font attribute, the shared typeface cache and the strike-through of invalid times. */
    @Test
    public void customTextLoadsItsFontOnceAndStrikesThrough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewCustom first = new TextViewCustom(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "avenir_next_regular.ttf").build());
        TextViewCustom second = new TextViewCustom(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "avenir_next_regular.ttf").build());
        assertNotEquals(Typeface.DEFAULT, first.getTypeface());
        assertSame(first.getTypeface(), second.getTypeface());
        // The cache key is the attribute value with a fonts/ prefix, and both views share the one
        // cached Typeface.
        assertSame(first.getTypeface(), Utilities.sTypeFaces.get("fonts/avenir_next_regular.ttf"));

        first.setText("10:30 PM");
        layout(first, 200, 40);
        assertEquals(0, lines(first).size());
        // lines() draws afresh, so setting the field needs no invalidate or new layout before the
        // check.
        first.addStrike = true;
        List<ShadowLegacyCanvas.LinePaintHistoryEvent> lines = lines(first);
        assertEquals(1, lines.size());
        assertEquals(Color.RED, lines.get(0).paint.getColor());
        // The line runs at half the 40 height, y = 20, across the full 200 width.
        assertEquals(20f, lines.get(0).startY, 0);
        assertEquals(200f, lines.get(0).stopX - lines.get(0).startX, 0);
    }

    /** Vertical text takes the size of its text turned upright; links keep no underline; the web view keeps its drags. */
    @Test
    public void verticalTextLinksAndWebViewTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewCustom across = new TextViewCustom(activity);
        VerticalTextView upright = new VerticalTextView(activity);
        across.setText("Monday");
        upright.setText("Monday");
        // UNSPECIFIED in both directions lets each view take its natural size, which is what gets
        // compared.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        across.measure(unspecified, unspecified);
        upright.measure(unspecified, unspecified);
        assertEquals(across.getMeasuredWidth(), upright.getMeasuredHeight());
        assertEquals(across.getMeasuredHeight(), upright.getMeasuredWidth());

        TextPaint paint = new TextPaint();
        // updateDrawState takes the text colour from linkColor, so the blue set here must show up
        // as the paint colour.
        paint.linkColor = Color.BLUE;
        new URLSpanNoUnderline("https://www.example.com").updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(Color.BLUE, paint.getColor());

        // A one-element array lets the anonymous FrameLayout record the last disallow request.
        final boolean[] disallowed = {false};
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        TouchyWebView web = new TouchyWebView(activity);
        parent.addView(web);
        long t = SystemClock.uptimeMillis();
        // A lone MOVE, with no DOWN before it, is enough for the web view to ask its parent not to
        // intercept.
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(disallowed[0]);
    }

    /**
     * Exact measure specs, then layout at the origin; without layout(), the view's width and
     * height stay 0.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * DOWN at y 350, fifteen MOVEs from 330 up to 50 in steps of 20, then UP at 50: a 300-pixel
     * upward swipe at x 150, which a scroll view turns into scrolling down.
     */
    static void drag(ViewGroup view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 350, 0));
        for (int y = 330; y >= 50; y -= 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 150, 50, 0));
    }

    /**
     * Draws the view on a fresh canvas and returns every line the shadow recorded, in draw order.
     */
    static List<ShadowLegacyCanvas.LinePaintHistoryEvent> lines(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<ShadowLegacyCanvas.LinePaintHistoryEvent> lines = new ArrayList<>();
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++)
            lines.add(shadow.getDrawnLine(i));
        return lines;
    }
}
