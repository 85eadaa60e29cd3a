/*
 * Checks the in-app alert that a push opens while the home screen is up. push signs in a new
 * account and brings the app to home through Shell. It then gives MyFirebaseMessagingService a
 * RemoteMessage carrying the notification and customData JSON as text, and builds the
 * AlertDialogActivity from the intent the service started. Each test checks the header, presses OK
 * and follows where the app goes.
 */
package com.vallafen.gryphon.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.fcm.MyFirebaseMessagingService;
import com.vallafen.gryphon.fragments.signin_section.LandingPageFragment;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    Context ctx = RuntimeEnvironment.getApplication();

    /** Delivers a push as the platform does, with home open, and shows the in-app alert it starts. */
    AlertDialogActivity push(JSONObject notification, JSONObject customData) {
        TestApp.signIn(TestApp.account());
        Shell.launch();
        Shell.home();
        // Both payloads go in as JSON text, because a message's data map holds only strings.
        Map<String, String> data = new HashMap<>();
        data.put("notification", notification.toString());
        data.put("customData", customData.toString());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The intent the service started for the alert; assertNotNull fails the test if none was
        // found.
        Intent intent = Shell.started(AlertDialogActivity.class, 5000);
        assertNotNull(intent);
        // Built from that same intent, so the activity receives the extras the service put in.
        return Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
    }

    static String header(AlertDialogActivity alert) {
        // Reads the header of the dialog the activity keeps in its alert field.
        return ((TextView) alert.alert.findViewById(R.id.lblHeader)).getText().toString();
    }

    /** An intrusion push while the app is open shows its alert; OK opens the push's link. */
    @Test
    public void pushShowsAlertAndOpensLink() throws Exception {
        AlertDialogActivity alert = push(new JSONObject().put("type", "intrusion_detection_notification").put("title", "Intrusion detected"),
                new JSONObject().put("action_url", "https://www.example.com/intrusion"));
        assertEquals(ctx.getString(R.string.intrusion_alert_received), header(alert));
        alert.alert.findViewById(R.id.lblOK).performClick();
        // OK finishes the alert activity.
        assertTrue(alert.isFinishing());
        // The customData action_url must come back as the data of an ACTION_VIEW intent.
        assertEquals("https://www.example.com/intrusion", Shell.startedAction(Intent.ACTION_VIEW).getDataString());
    }

    /** A logout push (one session only) says why; OK goes back to sign-in. */
    @Test
    public void logoutPushReturnsToSignIn() throws Exception {
        AlertDialogActivity alert = push(new JSONObject().put("type", "silent_logout_request").put("title", "Logout Request"), new JSONObject());
        assertEquals(ctx.getString(R.string.logged_in_from_other_device_only_one_active_session_is_allowed), header(alert));
        // The stored router id is cleared before OK is pressed, so the logout does not wait for
        // the user.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getDeviceID(ctx).isEmpty(), 5000));
        alert.alert.findViewById(R.id.lblOK).performClick();
        // OK starts MainActivity; once built, it must show LandingPageFragment within 5 s.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shell.started(MainActivity.class, 2000)).setup().get();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof LandingPageFragment, 5000));
    }
}
