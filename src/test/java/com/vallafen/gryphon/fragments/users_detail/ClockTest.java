/*
 * Opens the bedtime clock dialog on Alice's settings screen with a 9 PM to 7 AM range and drags
 * the wake-time end of the circular slider by touch. It then checks that saving sends a
 * "clockListener" broadcast with the original start time and the new end time. The static text and
 * drag helpers read a dialog label and replay a press, move and release gesture.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.ui.Slider.CircularSliderRange;
import com.vallafen.gryphon.ui.widgets.ClockWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circular clock dialog for a bedtime range (the app has no caller: the test opens it as one would). */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    @After
    public void tearDown() {
        Users.close();
    }

    static String text(Dialog dialog, int id) {
        // The cast is unchecked, so the id must name a TextView inside the dialog, or the cast or
        // the getText call throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses the slider at one point and drags to another. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        // All four events share the down time t and are 20 ms apart: a press at the start point, a
        // move to the straight-line midpoint, a move to the end point, and a release there.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // This midpoint lies on the chord, not the arc: for the test's 120 and 210 degree points
        // it is about (163.4, 336.6), roughly 141 from the centre rather than 200.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void dragWakeTimeAndSave() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.user(account, "user_2", "Alice", "M");
        HomeActivity home = UserSettingsTest.aliceSettings(account);
        Bundle args = new Bundle();
        args.putString("from", "UserSettingsFragment.vwBedTimeDisabler");
        args.putString("start_time", "09:00 PM");
        args.putString("end_time", "07:00 AM");
        ClockWidget.showClock(home, args);
        // The dialog is found through the slider's id, so this waits until some open dialog holds
        // csrTime.
        assertTrue(TestApp.until(() -> Users.dialogWith(R.id.csrTime) != null, 3000));
        Dialog dialog = Users.dialogWith(R.id.csrTime);
        // This wait is not asserted; it only gives the header time to read "Bed time" before the
        // two labels are checked.
        TestApp.until(() -> text(dialog, R.id.lblClockTimeHeader).equals("Bed time"), 3000);
        assertEquals("09:00 PM", text(dialog, R.id.lblClockStartTime));
        assertEquals("07:00 AM", text(dialog, R.id.lblClockEndTime));

        // 07:00 sits at 120 degrees clockwise from three o'clock; drag it a quarter turn on
        CircularSliderRange slider = dialog.findViewById(R.id.csrTime);
        // Gives the slider a fixed 600 by 600 box centred at (300, 300) and runs one drawing pass,
        // so the touch points below use the same coordinates the slider was laid out in.
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 600, 600);
        slider.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        // Screen y grows downward, so a larger angle turns clockwise: at radius 200 the press
        // lands near (200, 473.2) and the release near (126.8, 200), a 90 degree turn.
        double from = Math.toRadians(120), to = Math.toRadians(210);
        drag(slider, (float) (300 + 200 * Math.cos(from)), (float) (300 + 200 * Math.sin(from)),
                (float) (300 + 200 * Math.cos(to)), (float) (300 + 200 * Math.sin(to)));
        String wake = text(dialog, R.id.lblClockEndTime);
        assertNotEquals("07:00 AM", wake);

        dialog.findViewById(R.id.lblSave).performClick();
        TestApp.until(() -> !dialog.isShowing(), 3000);
        // If several broadcasts carry the clockListener action, the loop keeps the last one.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent clock = null;
        for (Intent intent : sent)
            if ("clockListener".equals(intent.getAction()))
                clock = intent;
        assertEquals("UserSettingsFragment.vwBedTimeDisabler", clock.getStringExtra("from"));
        assertEquals("09:00 PM", clock.getStringExtra("start_time"));
        // The label is upper-cased before the comparison, so the extra must be in upper case
        // whatever case the label shows.
        assertEquals(wake.toUpperCase(), clock.getStringExtra("end_time"));
    }
}
