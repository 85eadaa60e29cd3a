/*
 * Robolectric tests that drive MainActivity as the phone opens it: Shell.main lets SplashActivity
 * finish, takes the first intent it started and builds MainActivity from it. Each test first
 * prepares the stub API server through TestApp, and optionally a stored sign-in, the phone's id or
 * its connectivity, before that launch. It then polls with TestApp.until until the fragment in
 * frmRoot, a view's visibility, a log line or a dialog reaches the expected state. The help-sheet
 * tests read started intents from Shell's started-activity log, which Shell.launch empties, so
 * they only see what the app started after the launch.
 */
package com.vallafen.gryphon.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.TextView;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.fragments.settings_details.CustomerSupportFragment;
import com.vallafen.gryphon.fragments.signin_section.LandingPageFragment;
import com.vallafen.gryphon.fragments.signin_section.SigninFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.stub.ShellApi;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** With nobody signed in MainActivity shows the landing page and keeps the phone's id. */
    @Test
    public void opensLandingPageWhenSignedOut() {
        // Called before the launch with its result dropped; this test needs no server state of its
        // own.
        TestApp.server();
        // The id is written into the platform's secure settings before the launch, so the last
        // assertion can show that the app copies exactly this value into its preferences.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        MainActivity main = Shell.main();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof LandingPageFragment, 5000));
        assertEquals("Log in", ((TextView) main.findViewById(R.id.lblLogIn)).getText().toString());
        assertEquals("5f1e2d3c4b5a6978", ApplicationPreferences.getUniqueID(main));
    }

    /** A sign-in without a router goes to the QR setup; a stored router opens HomeActivity. */
    @Test
    public void routesByStoredLogin() {
        // The account's first router id is removed before signIn, so the stored login carries no
        // router and MainActivity routes to the QR setup; the id is kept to be stored later.
        ApiServer.Account account = TestApp.account();
        String id = account.routers.remove(0);
        TestApp.signIn(account);
        MainActivity main = Shell.main();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof QrCodeSetupFragment, 5000));
        assertEquals(View.VISIBLE, main.coordinator_needhelp_layout.getVisibility());

        // Storing the router id makes the saved login complete; a fresh MainActivity, built
        // without the launch intent, must then start HomeActivity and finish itself.
        ApplicationPreferences.setDeviceID(main, id);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shell.started drains the application's started-activity queue into its log and waits up
        // to 2 s for an intent aimed at HomeActivity.
        assertNotNull(Shell.started(HomeActivity.class, 2000));
        assertTrue(again.isFinishing());
    }

    /** The banner shows when the phone has no network and hides when the network comes back. */
    @Test
    public void noInternetBannerFollowsConnectivity() {
        TestApp.server();
        // Clearing the active network info before the activity is created means it sees no network
        // from its first check.
        Shell.online(false);
        MainActivity main = Shell.main();
        assertEquals(View.VISIBLE, main.lblNoInternet.getVisibility());
        assertEquals(main.getString(R.string.internet_not_connected), main.lblNoInternet.getText().toString());

        // Restoring the network info alone is not observed by the activity; the
        // CONNECTIVITY_ACTION broadcast sent next is what its banner reacts to, within the 5 s
        // poll.
        Shell.online(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestApp.until(() -> main.lblNoInternet.getVisibility() == View.GONE, 5000));
    }

    /** Connected, and the status probe answers: the banner stays hidden. */
    @Test
    public void noInternetBannerHiddenWhenStatusProbeAnswers() {
        TestApp.server();
        MainActivity main = Shell.main();
        // the probe's answer, as the app logs it before it sets the banner
        assertTrue(TestApp.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("data transmission is")), 10000));
        // Checked only after the probe's answer is logged, so the banner's state reflects the
        // answered probe with the default connected network.
        assertEquals(View.GONE, main.lblNoInternet.getVisibility());
    }

    /** On the sign-in screen the help sheet chats, calls and e-mails with the service's contacts. */
    @Test
    public void needHelpSheetUsesSupportInfo() throws Exception {
        ApiServer server = TestApp.server();
        MainActivity main = Shell.main();
        // Both conditions are needed: the help-sheet actions read their contacts from the stored
        // support info, so it must be non-empty before any tap.
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof LandingPageFragment
                && ApplicationPreferences.getSupportInfo(main).length() > 0, 10000));
        assertTrue(server.calls.contains("GET " + server.strings.get("get_support_info")));
        main.findViewById(R.id.lblLogIn).performClick();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof SigninFragment, 5000));
        assertEquals(View.VISIBLE, main.coordinator_needhelp_layout.getVisibility());
        // The sheet is put in its expanded state, as a user would open it, before its options are
        // tapped.
        main.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        main.ll_chat_us.performClick();
        // startedAction waits 0 ms, so the chat intent must already have been started by the click
        // itself.
        Intent chat = Shell.startedAction(Intent.ACTION_VIEW);
        assertEquals(ShellApi.SUPPORT.getString("SUPPORT_URL"), chat.getDataString());

        main.ll_call_us.performClick();
        // The call option only asks for confirmation; no dial intent exists until lblOK on this
        // dialog is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Call Gryphon Phone Support now", ((TextView) confirm.findViewById(R.id.lblTitle)).getText().toString());
        confirm.findViewById(R.id.lblOK).performClick();
        Intent dial = Shell.startedAction(Intent.ACTION_DIAL);
        assertEquals("tel:" + ShellApi.SUPPORT.getString("SUPPORT_PHONE_NUMBER"), dial.getDataString());

        main.ll_email_us.performClick();
        // E-mail replaces the screen with the support form, tagged with the setup type, and the
        // help sheet is hidden for it.
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof CustomerSupportFragment, 5000));
        assertEquals("Gryphon main setup", Shell.shown(main).getArguments().getString("type"));
        assertEquals(View.GONE, main.coordinator_needhelp_layout.getVisibility());
    }

    /** On a phone with no dialer, the confirmed call shows the service's number instead. */
    @Test
    public void callWithoutDialerShowsNumber() throws Exception {
        TestApp.server();
        MainActivity main = Shell.main();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof LandingPageFragment
                && ApplicationPreferences.getSupportInfo(main).length() > 0, 10000));
        main.findViewById(R.id.lblLogIn).performClick();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof SigninFragment, 5000));
        main.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a phone with no dialer; the expected result is a dialog showing
        // the number.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        main.ll_call_us.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOK).performClick();
        String shown = "Call us: " + ShellApi.SUPPORT.getString("SUPPORT_PHONE_NUMBER");
        // Polled, because the number dialog need not exist the moment lblOK is tapped; header
        // stays null while the latest dialog has no lblHeader view.
        assertTrue(TestApp.until(() -> {
            TextView header = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblHeader);
            return header != null && shown.equals(header.getText().toString());
        }, 5000));
    }

    /** On the landing page of a phone with no dialer, Call us shows the service's number instead. */
    @Test
    public void landingCallWithoutDialerShowsNumber() throws Exception {
        TestApp.server();
        MainActivity main = Shell.main();
        assertTrue(TestApp.until(() -> Shell.shown(main) instanceof LandingPageFragment
                && ApplicationPreferences.getSupportInfo(main).length() > 0, 10000));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Here the landing page's own call option is used, and unlike the sign-in sheet no
        // confirmation dialog comes first.
        Shell.shown(main).getView().findViewById(R.id.ll_call_us).performClick();
        String shown = "Call us: " + ShellApi.SUPPORT.getString("SUPPORT_PHONE_NUMBER");
        assertTrue(TestApp.until(() -> {
            Dialog alert = ShadowDialog.getLatestDialog();
            // The alert may not be shown yet, so a null dialog counts as not there rather than
            // failing.
            TextView header = alert == null ? null : (TextView) alert.findViewById(R.id.lblHeader);
            return header != null && shown.equals(header.getText().toString());
        }, 5000));
    }
}
