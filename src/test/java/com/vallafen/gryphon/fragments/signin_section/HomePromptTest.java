package com.vallafen.gryphon.fragments.signin_section;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After sign-in, Home asks the server whether 2FA is on and, once a day, offers to turn it on. */
@RunWith(RobolectricTestRunner.class)
public class HomePromptTest {

    static final String STATUS_CHECK = "POST user-two-fa-login-request/status-check";

    final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    /** Home as a sign-in opens it. */
    HomeActivity home(ApiServer.Account account) {
        TestApp.prepareDatabase();
        TestApp.signIn(account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("from", "Sign");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** How many 2FA status checks have reached the stand-in. */
    static int statusChecks() {
        List<String> calls = TestApp.server().calls;
        synchronized (calls) {
            return Collections.frequency(calls, STATUS_CHECK);
        }
    }

    static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /** Ends the screens as the platform would, so that their timers stop. */
    @After
    public void close() {
        for (ActivityController<HomeActivity> controller : opened)
            TestApp.close(controller);
    }

    /** 2FA off on the server gives the offer, once; the next Home the same day has none. */
    @Test
    public void offeredOnceADay() {
        ApiServer.Account account = TestApp.account();
        int before = statusChecks();
        HomeActivity home = home(account);
        shown(home, StartTwoFactorAuthFragment.class);
        assertEquals(before + 1, statusChecks());
        assertEquals("false", ApplicationPreferences.getTwoFactorAuthentication(home));
        assertEquals(today(), home.getSharedPreferences("MyPrefs", 0).getString("2FADateTime", ""));

        HomeActivity again = home(account);
        TestApp.until(() -> false, 2000);
        assertFalse(top(again) instanceof StartTwoFactorAuthFragment);
        assertEquals(before + 1, statusChecks());
    }

    /** A stored "off" is not asked again, and an offer from an earlier day comes back. */
    @Test
    public void offeredAgainNextDay() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationPreferences.setTwoFactorAuthentication(app, "false");
        app.getSharedPreferences("MyPrefs", 0).edit().putString("2FADateTime", "01-01-2000").commit();
        int before = statusChecks();
        HomeActivity home = home(TestApp.account());
        shown(home, StartTwoFactorAuthFragment.class);
        assertEquals(today(), home.getSharedPreferences("MyPrefs", 0).getString("2FADateTime", ""));
        assertEquals(before, statusChecks());
    }

    /** An account with 2FA on is stored as such and is not offered it. */
    @Test
    public void notOfferedWhenOn() throws Exception {
        ApiServer.Account account = TestApp.account();
        account.data.put("two_fa", true);
        HomeActivity home = home(account);
        assertTrue(TestApp.until(() -> "true".equals(ApplicationPreferences.getTwoFactorAuthentication(home)), WAIT));
        TestApp.until(() -> false, 2000);
        assertFalse(top(home) instanceof StartTwoFactorAuthFragment);
    }

    /** Offline nothing is asked or stored, and no offer is made. */
    @Test
    public void offlineLeavesItUnknown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = statusChecks();
        HomeActivity home = home(TestApp.account());
        assertTrue(TestApp.until(() -> top(home) != null, WAIT));
        TestApp.until(() -> false, 2000);
        assertEquals(before, statusChecks());
        assertEquals("", ApplicationPreferences.getTwoFactorAuthentication(home));
        assertFalse(top(home) instanceof StartTwoFactorAuthFragment);
    }
}
