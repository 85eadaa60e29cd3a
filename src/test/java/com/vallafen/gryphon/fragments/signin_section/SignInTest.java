/*
 * Robolectric tests that drive the sign-in side of MainActivity screen by screen: each test starts
 * the activity, moves between fragments by tapping views and typing into fields, then checks the
 * alert shown, the values kept in ApplicationPreferences, the requests recorded by the stub
 * ApiServer reached through TestApp, and whether HomeActivity was started. The class has no
 * fields, so each test builds its own activity and no state passes between tests. The two
 * background cases build the activity through an ActivityController so they can stop it, deliver
 * work while it is stopped, and then bring it back.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The landing page leads to sign-in and to sign-up, and back. */
    @Test
    public void landingOpensSignInAndSignUp() {
        MainActivity main = start();
        LandingPageFragment landing = shown(main, LandingPageFragment.class);
        // The version label only has to begin with the app_version string, so anything appended
        // after it still passes.
        assertTrue(text(landing, R.id.lblAppVersion).startsWith(s(main, R.string.app_version)));
        tap(landing, R.id.lblLogIn);
        // The back arrow on sign-in must bring the landing page back, and that landing page is
        // then used to reach sign-up, so one run covers both exits and the return.
        tap(shown(main, SigninFragment.class), R.id.frmBackArrow);
        tap(shown(main, LandingPageFragment.class), R.id.lblCreateAccount);
        shown(main, SignupFragment.class);
    }

    /** The legacy connect screen, once added, shows its labels, and Connect sends the router's connect request. */
    @Test
    public void connectScreenShowsAndConnects() {
        MainActivity main = start();
        // ConnectFragment is not reached by taps from the landing page, so the test swaps it into
        // frmRoot itself through the platform FragmentManager.
        main.getFragmentManager().beginTransaction().replace(R.id.frmRoot, new ConnectFragment()).commit();
        ConnectFragment connect = shown(main, ConnectFragment.class);
        assertEquals(s(main, R.string.ryt_logout), text(connect, R.id.lblLogout));
        tap(connect, R.id.lblConnect);
        // The router request is checked by polling the server's recorded calls for up to WAIT, not
        // once, since it need not be recorded by the time the tap returns.
        assertTrue(TestApp.until(() -> TestApp.server().calls.contains("GET cgi-bin/luci/users-connect"), WAIT));
        // Passes once no shown dialog is still showing; noneMatch is also true when no dialog was
        // shown at all.
        assertTrue(TestApp.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), WAIT));
    }

    /** A silent logout pushed while the landing page is open shows the server's text on it. */
    @Test
    public void silentLogoutShowsTheMessage() {
        MainActivity main = start();
        // The action string and the silent_logout_request key must match what MainActivity listens
        // for; if either differs, no message appears and the alert check fails.
        main.sendBroadcast(new Intent("MainActivity.SilentLogout").putExtra("silent_logout_request", "Signed out by the administrator"));
        // With a condition that is already true and a zero wait, this call adds no waiting of its
        // own; it sits between the broadcast and the checks that follow.
        TestApp.until(() -> true, 0);
        shown(main, LandingPageFragment.class);
        alert("Signed out by the administrator");
    }

    /** A silent logout pushed while the app is in the background shows the landing page and the text on return. */
    @Test
    public void silentLogoutInBackgroundShowsOnReturn() {
        // The activity is built by hand rather than through start() so the test holds the
        // controller and can drive the lifecycle; the database is prepared first.
        TestApp.prepareDatabase();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shown(main, LandingPageFragment.class);
        // After saveInstanceState a plain fragment commit would throw IllegalStateException, so
        // this is the state in which the logout has to be received.
        controller.pause().stop().saveInstanceState(new Bundle());
        main.sendBroadcast(new Intent("MainActivity.SilentLogout").putExtra("silent_logout_request", "Signed out by the administrator"));
        // Idling the main looper delivers the broadcast while the activity is still stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // The landing page and the server's text are only checked after restart and resume.
        controller.restart().resume();
        shown(main, LandingPageFragment.class);
        alert("Signed out by the administrator");
    }

    /** E-mail and password sign in; the token and the default router are kept; Home opens. */
    @Test
    public void signInOpensHome() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = start();
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        SigninFragment signin = shown(main, SigninFragment.class);
        // The e-mail is typed in upper case, yet the stored e-mail must equal account.email, so
        // sign-in has to accept the address regardless of case and keep the server's form.
        type(signin, R.id.txtUserName, account.email.toUpperCase());
        type(signin, R.id.txtPassword, account.password);
        tap(signin, R.id.lblSignIn);
        Intent next = started(main, HomeActivity.class);
        // HomeActivity must carry from=Sign, the same extra the two-factor setup checks when it
        // goes Home.
        assertEquals("Sign", next.getStringExtra("from"));
        assertEquals(account.token, ApplicationPreferences.getToken(main));
        assertEquals(TestApp.router(account).id, ApplicationPreferences.getDeviceID(main));
        assertEquals(account.email, ApplicationPreferences.getUserEmail(main));
        assertEquals(account.name, ApplicationPreferences.getUserName(main));
        // The two-factor flag is kept as the string "false", not as a boolean.
        assertEquals("false", ApplicationPreferences.getTwoFactorAuthentication(main));
        assertTrue(TestApp.server().calls.contains("GET device-details-for-user/get-device-list"));
    }

    /** An account with no router yet goes on to the QR setup screen. */
    @Test
    public void signInWithoutRouterOpensQrSetup() {
        ApiServer.Account account = TestApp.account();
        // With no routers the device list is empty, so sign-in leads to QR setup and the device ID
        // is stored as the empty string rather than null.
        account.routers.clear();
        MainActivity main = start();
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        SigninFragment signin = shown(main, SigninFragment.class);
        type(signin, R.id.txtUserName, account.email);
        type(signin, R.id.txtPassword, account.password);
        tap(signin, R.id.lblSignIn);
        shown(main, QrCodeSetupFragment.class);
        assertEquals(account.token, ApplicationPreferences.getToken(main));
        assertEquals("", ApplicationPreferences.getDeviceID(main));
    }

    /** Local checks stop bad input; the server's refusals show their own texts; no token is kept. */
    @Test
    public void signInRefusals() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = start();
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        SigninFragment signin = shown(main, SigninFragment.class);
        // before marks the size of the call log, so later checks see only the calls made after
        // this point.
        int before = TestApp.server().calls.size();
        // The first two attempts fail the local checks: a user name that is not an e-mail, then a
        // three-character password, below the 6 to 32 range.
        type(signin, R.id.txtUserName, "not-an-email");
        type(signin, R.id.txtPassword, "secret1");
        tap(signin, R.id.lblSignIn);
        alert(s(main, R.string.LoginusernameInvalid));
        type(signin, R.id.txtUserName, account.email);
        type(signin, R.id.txtPassword, "abc");
        tap(signin, R.id.lblSignIn);
        alert(s(main, R.string.password_should_be_6_to_32_characters));
        // The slice from before to the current size holds only the new calls; the sign-in request
        // is matched as "POST " plus the users_signin_api string.
        assertFalse(TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("POST " + s(main, R.string.users_signin_api)));

        // The next two attempts reach the server: a password with an extra "x", then an unknown
        // address made by prefixing "nobody-"; each refusal must show its own text.
        type(signin, R.id.txtPassword, account.password + "x");
        tap(signin, R.id.lblSignIn);
        alert(s(main, R.string.sign_in_failed_incorrect_username_password));
        type(signin, R.id.txtUserName, "nobody-" + account.email);
        type(signin, R.id.txtPassword, account.password);
        tap(signin, R.id.lblSignIn);
        alert(s(main, R.string.your_emailId_is_not_registered_with_us));
        assertEquals("", ApplicationPreferences.getToken(main));
        // started with a wait of 0 must find no HomeActivity after all four refusals.
        assertEquals(null, started(main, HomeActivity.class, 0));
    }
}
