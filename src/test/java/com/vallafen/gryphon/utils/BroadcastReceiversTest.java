/*
 * Sends platform broadcasts through Robolectric and checks what the app's receivers leave behind:
 * the first screen's no-internet label following connectivity changes, and the install referrer
 * stored in the preferences.
 */
package com.vallafen.gryphon.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiversTest {

    /** The platform's connectivity change reaches the open screen as its own broadcast. */
    @Test
    public void connectivityChangeIsRelayedToTheOpenScreen() {
        TestApp.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that connectivity can be restored after being cleared.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // A null active network is how the shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition never holds, so this only lets the 200 ms pass for the broadcast to be
        // handled before the label is read.
        TestApp.until(() -> false, 200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblNoInternet).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.until(() -> false, 200);
        assertEquals(View.GONE, main.findViewById(R.id.lblNoInternet).getVisibility());
    }

    /** The store's install broadcast leaves its referrer in the preferences. */
    @Test
    public void installReferrerIsRecorded() {
        Context app = RuntimeEnvironment.getApplication();
        // The whole referrer string is expected back unchanged, not split into its parameters.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend&utm_medium=invite"));
        TestApp.until(() -> false, 100);
        assertEquals("utm_source=friend&utm_medium=invite", ApplicationPreferences.getReferrerId(app));
    }
}
