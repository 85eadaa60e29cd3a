/*
 * Tests the forgotten-password flow against the ApiServer. The server mails a temporary password
 * and records it in the account's codes. The user must type that password as the current one and
 * choose a new one. openForgotPassword reaches the form from sign-in, carrying over the email
 * typed there. One test starts from the 2FA offer while signed in, and expects the session to end.
 * Each refusal is checked for what it leaves unchanged: the temporary code, or the number of
 * server calls.
 */
package com.vallafen.gryphon.fragments.signin_section;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The email is typed on the sign-in screen before the forgot link is tapped, so the form opens
     * with it already filled in.
     */
    static ForgotPasswordFragment openForgotPassword(MainActivity main, String email) {
        tap(shown(main, LandingPageFragment.class), R.id.lblLogIn);
        SigninFragment signin = shown(main, SigninFragment.class);
        type(signin, R.id.txtUserName, email);
        tap(signin, R.id.lblSignForgotPassword);
        return shown(main, ForgotPasswordFragment.class);
    }

    /** A temporary password is mailed; with it the user sets a new one and returns to sign-in. */
    @Test
    public void resetThePassword() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = start();
        ForgotPasswordFragment forgot = openForgotPassword(main, account.email);
        // Shows the address carried over from sign-in.
        assertEquals(account.email, text(forgot, R.id.txtUserName));
        tap(forgot, R.id.lblSubmit);
        ok(s(main, R.string.passwordResetSentToEmail));

        ChangePasswordUsingForgotPWDFragment change = shown(main, ChangePasswordUsingForgotPWDFragment.class);
        // The temporary password, read from where the ApiServer recorded it for the account.
        String temp = account.codes.get("temp_password");
        // Appending "0" makes the current password wrong; a temporary "abc" is typed as "abc0".
        type(change, R.id.txtCurrentPassword, temp + "0");
        type(change, R.id.txtPassword, "NewSecret1");
        type(change, R.id.txtConfirmPassword, "NewSecret1");
        tap(change, R.id.lblChangePassword);
        alert(s(main, R.string.current_psw_is_incorrect));
        // The refused attempt leaves the temporary code in place, so a retry with it can still
        // succeed.
        assertEquals(temp, account.codes.get("temp_password"));

        // Only the current password is retyped; the new and confirm fields keep "NewSecret1".
        type(change, R.id.txtCurrentPassword, temp);
        tap(change, R.id.lblChangePassword);
        ok(s(main, R.string.psw_changed_successfully));
        shown(main, SigninFragment.class);
        assertEquals("NewSecret1", account.password);
        // A successful change uses up the temporary code.
        assertNull(account.codes.get("temp_password"));
    }

    /** Password reset from the 2FA offer while signed in: after the change the session ends and the app starts over. */
    @Test
    public void resetWhileSignedInLogsOut() {
        ApiServer.Account account = TestApp.account();
        // The test starts on the 2FA offer screen, as TwoFactorSetupTest.offer leaves it.
        MainActivity main = TwoFactorSetupTest.offer(account);
        // The session is kept so the test can check afterwards that the server revoked it.
        String session = account.token;
        StartTwoFactorAuthFragment start = shown(main, StartTwoFactorAuthFragment.class);
        tap(start, R.id.lblStart2Step);
        tap(start, R.id.lblForgotPassword);
        ForgotPasswordFragment forgot = shown(main, ForgotPasswordFragment.class);
        assertEquals(account.email, text(forgot, R.id.txtUserName));
        tap(forgot, R.id.lblSubmit);
        ok(s(main, R.string.passwordResetSentToEmail));

        ChangePasswordUsingForgotPWDFragment change = shown(main, ChangePasswordUsingForgotPWDFragment.class);
        type(change, R.id.txtCurrentPassword, account.codes.get("temp_password"));
        type(change, R.id.txtPassword, "NewSecret1");
        type(change, R.id.txtConfirmPassword, "NewSecret1");
        tap(change, R.id.lblChangePassword);
        // When signed in, the success message also tells the user to sign in again.
        ok(s(main, R.string.psw_changed_successfully_logout_and_login));
        assertNotNull(started(main, MainActivity.class));
        assertEquals("NewSecret1", account.password);
        // The server's token table no longer holds the old session.
        assertNull(TestApp.server().tokens.get(session));
        assertEquals("", ApplicationPreferences.getToken(main));
    }

    /** An address the server does not know gets its message; The new password must differ from the temporary one. */
    @Test
    public void resetRefusals() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = start();
        // The "nobody-" prefix gives an address the server does not know.
        ForgotPasswordFragment forgot = openForgotPassword(main, "nobody-" + account.email);
        tap(forgot, R.id.lblSubmit);
        alert("This email is not registered with us");
        // No temporary code is issued for the unknown address.
        assertNull(account.codes.get("temp_password"));

        // The same form is reused with the registered address.
        type(forgot, R.id.txtUserName, account.email);
        tap(forgot, R.id.lblSubmit);
        ok(s(main, R.string.passwordResetSentToEmail));
        ChangePasswordUsingForgotPWDFragment change = shown(main, ChangePasswordUsingForgotPWDFragment.class);
        String temp = account.codes.get("temp_password");
        type(change, R.id.txtCurrentPassword, temp);
        type(change, R.id.txtPassword, temp);
        type(change, R.id.txtConfirmPassword, temp);
        // The number of calls is counted so the test can show the refusal happens in the app, with
        // no request sent.
        int before = TestApp.server().calls.size();
        tap(change, R.id.lblChangePassword);
        alert(s(main, R.string.new_psw_and_temp_psw_are_same));
        assertEquals(before, TestApp.server().calls.size());
    }
}
