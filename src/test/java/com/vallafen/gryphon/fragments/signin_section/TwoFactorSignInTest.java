/*
 * Robolectric tests of signing in to an account with two-factor authentication on.
 * twoFactorAccount marks the stub server's account with two_fa, an otp_method and a UK phone
 * number, and signIn fills and submits the sign-in form; the tests then check that the password
 * alone keeps no token and that only the code stored under "login" in account.codes completes
 * sign-in. They cover choosing SMS or e-mail, resending, and going back or into the background
 * while the code is being sent.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.os.Bundle;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorSignInTest {

    /**
     * The account's data is written with put, which can throw a checked exception, hence throws
     * Exception here and on the tests that call it.
     */
    static ApiServer.Account twoFactorAccount(String method) throws Exception {
        ApiServer.Account account = TestApp.account();
        account.data.put("two_fa", true);
        account.data.put("otp_method", method);
        account.data.put("country_code", "44");
        account.data.put("phone_number", "7700900123");
        return account;
    }

    static void signIn(MainActivity main, ApiServer.Account account) {
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        SigninFragment signin = shown(main, SigninFragment.class);
        type(signin, R.id.txtUserName, account.email);
        type(signin, R.id.txtPassword, account.password);
        tap(signin, R.id.lblSignIn);
    }

    /** The password alone gives no session; the code sent the way the user chose does. */
    @Test
    public void chooseEmailThenEnterTheCode() throws Exception {
        ApiServer.Account account = twoFactorAccount("sms");
        MainActivity main = start();
        signIn(main, account);
        SignInValidationTypeSelectFragment choose = shown(main, SignInValidationTypeSelectFragment.class);
        // After the password step the token is still the empty string while the two-factor
        // preference is already "true".
        assertEquals("", ApplicationPreferences.getToken(main));
        assertEquals("true", ApplicationPreferences.getTwoFactorAuthentication(main));
        // The number is masked: six asterisks, then the last four digits of 7700900123.
        assertEquals("******0123", text(choose, R.id.lblMobileNumber));
        // E-mail is picked although the account's own method is sms, so the choice on this screen
        // decides where the code goes.
        tap(choose, R.id.lblEmail);
        tap(choose, R.id.lblSubmit);

        SignInTwoFactorAuthFragment enter = shown(main, SignInTwoFactorAuthFragment.class);
        assertTrue(text(enter, R.id.lblCodeSentTo).contains("@example.com"));
        String code = account.codes.get("login");
        // The wrong code is always different from the real one: 000000, or 000001 when the real
        // code is 000000.
        type(enter, R.id.otp_view, code.equals("000000") ? "000001" : "000000");
        alert("Invalid verification code");
        assertEquals("", ApplicationPreferences.getToken(main));
        type(enter, R.id.otp_view, code);
        assertNotNull(started(main, HomeActivity.class));
        // Only after the right code are the token, phone, country code and default router stored.
        assertEquals(account.token, ApplicationPreferences.getToken(main));
        assertEquals("44", ApplicationPreferences.getCountryCode(main));
        assertEquals("7700900123", ApplicationPreferences.getMobileNumber(main));
        assertEquals(TestApp.router(account).id, ApplicationPreferences.getDeviceID(main));
        // A used login code is removed, so get returns null.
        assertNull(account.codes.get("login"));
    }

    /** With e-mail as the account's way, the code is sent at once; Resend sends a new one and the old fails. */
    @Test
    public void emailCodeIsSentAtOnceAndResent() throws Exception {
        ApiServer.Account account = twoFactorAccount("email");
        MainActivity main = start();
        signIn(main, account);
        // With e-mail as the account's method the choice screen is skipped and the code is sent on
        // arrival.
        SignInTwoFactorAuthFragment enter = shown(main, SignInTwoFactorAuthFragment.class);
        alert("A sign-in code has been sent to " + account.email);
        String first = account.codes.get("login");
        tap(enter, R.id.lblResendCode);
        // Resend replaces the stored code; the test waits until it differs from the first one.
        assertTrue(TestApp.until(() -> !first.equals(account.codes.get("login")), WAIT));
        String second = account.codes.get("login");
        // Only the newest code is accepted: the first now fails and the second completes sign-in.
        type(enter, R.id.otp_view, first);
        alert("Invalid verification code");
        type(enter, R.id.otp_view, second);
        assertNotNull(started(main, HomeActivity.class));
        assertEquals(account.token, ApplicationPreferences.getToken(main));
    }

    /** Back while the code is being sent stays on sign-in; the code-entry screen does not open over it. */
    @Test
    public void backWhileTheCodeIsSentStaysBack() throws Exception {
        MainActivity main = start();
        signIn(main, twoFactorAccount("sms"));
        SignInValidationTypeSelectFragment choose = shown(main, SignInValidationTypeSelectFragment.class);
        int before = TestApp.server().calls.size();
        tap(choose, R.id.lblSubmit);
        // Back is tapped straight after Submit, before the send request has been answered.
        tap(choose, R.id.frmBackArrow);
        TestApp.settle();
        // The request is still made, but the reply must not open the code screen over sign-in.
        assertTrue(TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("POST user-two-fa-login-request/send-login-otp"));
        shown(main, SigninFragment.class);
    }

    /** The code sent while the app is in the background: on return the code-entry screen is shown. */
    @Test
    public void codeSentInBackgroundShowsOnReturn() throws Exception {
        TestApp.prepareDatabase();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        signIn(main, twoFactorAccount("sms"));
        tap(shown(main, SignInValidationTypeSelectFragment.class), R.id.lblSubmit);
        // The activity is stopped and its state saved right after Submit, so the reply to the send
        // arrives while it is stopped.
        controller.pause().stop().saveInstanceState(new Bundle());
        TestApp.settle();
        controller.restart().resume();
        // On return the code-entry screen must be the one shown.
        shown(main, SignInTwoFactorAuthFragment.class);
    }
}
