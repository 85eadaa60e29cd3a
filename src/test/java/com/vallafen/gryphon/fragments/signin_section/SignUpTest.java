/*
 * Robolectric tests of account creation and e-mail verification. The signUp helper goes from the
 * landing page to the sign-up form, fills it and taps Next; the tests then confirm, reach the code
 * screen and compare what is typed with the code the stub server stored in account.codes under
 * "email_verification". Checks read both the server's account record and ApplicationPreferences.
 * signInUnconfirmed reaches the same code screen from sign-in by turning emailConfirmed off before
 * signing in, and one test takes the text-message route through a country picker.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** Fills in the sign-up form and confirms it; returns the e-mail used. */
    static String signUp(MainActivity main, String password, String confirm) {
        tap(shown(main, LandingPageFragment.class), R.id.lblCreateAccount);
        SignupFragment signup = shown(main, SignupFragment.class);
        String email = "new" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(signup, R.id.txtName, "Nora New");
        type(signup, R.id.txtUserName, email);
        type(signup, R.id.txtPassword, password);
        type(signup, R.id.txtConfirmPassword, confirm);
        // Next leaves SignupFragment on its confirm step; the account is only created by the later
        // tap on lblSignUp, and password and confirm are passed separately so a mismatch can be
        // tried.
        tap(signup, R.id.lblNext);
        return email;
    }

    /** Sign up, then the code mailed at sign-up confirms the e-mail; QR setup follows. */
    @Test
    public void signUpThenVerifyEmail() {
        MainActivity main = start();
        String email = signUp(main, "Secret12", "Secret12");
        SignupFragment signup = shown(main, SignupFragment.class);
        // The confirm block must be visible and its user-name label must end with the address
        // typed.
        assertEquals(View.VISIBLE, signup.getView().findViewById(R.id.llSignUpOptionsConfirm).getVisibility());
        assertTrue(text(signup, R.id.lblUserName).endsWith(email));
        tap(signup, R.id.lblSignUp);

        EmailValidationFragment validation = shown(main, EmailValidationFragment.class);
        // The server must now hold an account under that address with the typed name and password,
        // and the app must keep its token and set the mobile-code preference to the string "true".
        ApiServer.Account account = TestApp.server().account(email);
        assertEquals("Nora New", account.name);
        assertEquals("Secret12", account.password);
        assertEquals(account.token, ApplicationPreferences.getToken(main));
        assertEquals("true", ApplicationPreferences.getMobileCode(main));

        String code = account.codes.get("email_verification");
        // The wrong code is always different from the real one: 999, or 998 when the real code is
        // 999.
        type(validation, R.id.otp_view, code.equals("999") ? "998" : "999");
        alert("Invalid verification code");
        assertFalse(account.emailConfirmed);
        // The real code must confirm the e-mail, open QR setup and clear the mobile-code
        // preference to the empty string.
        type(validation, R.id.otp_view, code);
        shown(main, QrCodeSetupFragment.class);
        assertTrue(account.emailConfirmed);
        assertEquals("", ApplicationPreferences.getMobileCode(main));
    }

    /** Mismatched passwords stop at the form; an e-mail already registered is refused by the server. */
    @Test
    public void signUpRefusals() {
        MainActivity main = start();
        int before = TestApp.server().calls.size();
        // Secret12 and Secret13 differ, so the form must refuse before any sign-up request,
        // checked below on the calls made since before.
        signUp(main, "Secret12", "Secret13");
        alert(s(main, R.string.please_enter_valid_password_and_confirm_password));
        assertFalse(TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains("POST " + s(main, R.string.users_signup_api)));

        ApiServer.Account existing = TestApp.account();
        SignupFragment signup = shown(main, SignupFragment.class);
        // The form left open after the mismatch is reused: only the e-mail and confirm fields are
        // retyped, so both passwords are now Secret12 and the request reaches the server, which
        // refuses the existing address.
        type(signup, R.id.txtUserName, existing.email);
        type(signup, R.id.txtConfirmPassword, "Secret12");
        tap(signup, R.id.lblSignUp);
        alert("This email is already registered");
        assertEquals("", ApplicationPreferences.getToken(main));
    }

    /** Signs in from the landing page with an account whose email is not confirmed yet. */
    private static MainActivity signInUnconfirmed(ApiServer.Account account) {
        // Turning emailConfirmed off before sign-in makes sign-in lead to EmailValidationFragment
        // instead of Home.
        account.emailConfirmed = false;
        MainActivity main = start();
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        SigninFragment signin = shown(main, SigninFragment.class);
        type(signin, R.id.txtUserName, account.email);
        type(signin, R.id.txtPassword, account.password);
        tap(signin, R.id.lblSignIn);
        return main;
    }

    /** E-mail verification from sign-in: an unconfirmed account is sent a fresh code on opening the screen. */
    @Test
    public void unconfirmedSignInIsSentACode() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = signInUnconfirmed(account);
        EmailValidationFragment validation = shown(main, EmailValidationFragment.class);
        // Opening the code screen from sign-in must send a fresh code at once and say so.
        alert("A new code has been sent to " + account.email);
        type(validation, R.id.otp_view, account.codes.get("email_verification"));
        shown(main, QrCodeSetupFragment.class);
        assertTrue(account.emailConfirmed);
    }

    /** E-mail verification from sign-in: back from the text-message choice, no second code is sent and the first one still confirms. */
    @Test
    public void backToCodeScreenSendsNoSecondCode() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = signInUnconfirmed(account);
        ok("A new code has been sent to " + account.email);
        // The code sent on opening is kept and the call log size noted, so the return from the
        // text-message screen can be shown to send no resend and leave that code valid.
        String code = account.codes.get("email_verification");
        int before = TestApp.server().calls.size();
        tap(shown(main, EmailValidationFragment.class), R.id.lblMobileCode);
        tap(shown(main, MobileRequestCodeFragment.class), R.id.frmBackArrow);
        EmailValidationFragment validation = shown(main, EmailValidationFragment.class);
        // TestApp.settle runs before the check, so a resend started by the return would already be
        // in the call log.
        TestApp.settle();
        // The resend request is matched as "PUT " plus the resend_email_verification string.
        String resend = "PUT " + s(main, R.string.resend_email_verification);
        assertFalse(TestApp.server().calls.subList(before, TestApp.server().calls.size()).contains(resend));
        type(validation, R.id.otp_view, code);
        shown(main, QrCodeSetupFragment.class);
        assertTrue(account.emailConfirmed);
    }

    /** The code is asked for by SMS to a number with a picked country, then entered. */
    @Test
    public void verifyByTextMessage() {
        MainActivity main = start();
        String email = signUp(main, "Secret12", "Secret12");
        tap(shown(main, SignupFragment.class), R.id.lblSignUp);
        tap(shown(main, EmailValidationFragment.class), R.id.lblMobileCode);

        MobileRequestCodeFragment request = shown(main, MobileRequestCodeFragment.class);
        tap(request, R.id.llayoutCountryCode);
        // The latest dialog is the country picker opened by the tap on llayoutCountryCode.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.txtCountrySearch)).setText("United Kingdom");
        RecyclerView list = picker.findViewById(R.id.rlCountryList);
        // The search must narrow the list to exactly one row, and that row's view holder must
        // exist before it can be clicked, so both are polled together.
        assertTrue(TestApp.until(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null, WAIT));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.until(() -> !picker.isShowing(), WAIT);
        assertEquals("United Kingdom", text(request, R.id.lblCountry));
        type(request, R.id.txtFirstMobileNumber, "7700900123");
        // The two numbers differ only in the last digit, which must raise the mismatch alert
        // before any code is sent.
        type(request, R.id.txtConfirmMobileNumber, "7700900124");
        tap(request, R.id.lblSendOtpCode);
        alert(s(main, R.string.entered_mobile_and_confirm_num));
        type(request, R.id.txtConfirmMobileNumber, "7700900123");
        tap(request, R.id.lblSendOtpCode);
        // The message joins the picked country's +44, a space and the number.
        ok("A verification code has been sent to +44 7700900123");

        MobileOtpValidationFragment otp = shown(main, MobileOtpValidationFragment.class);
        ApiServer.Account account = TestApp.server().account(email);
        // The server keeps the phone in the same "+44 7700900123" form.
        assertEquals("+44 7700900123", account.data.optString("verification_phone"));
        // The text-message route is confirmed with the code stored under "email_verification".
        type(otp, R.id.otp_view_verify, account.codes.get("email_verification"));
        ok(s(main, R.string.account_verified));
        shown(main, QrCodeSetupFragment.class);
        assertTrue(account.emailConfirmed);
        // A used code is removed from the account's codes, so get returns null.
        assertNull(account.codes.get("email_verification"));
    }
}
