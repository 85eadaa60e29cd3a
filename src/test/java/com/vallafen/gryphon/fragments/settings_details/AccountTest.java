/*
 * Exercises account settings in a Robolectric HomeActivity against the ApiServer stub: log out,
 * unpair, the account hub, password, e-mail and phone changes, and the app lock. Each test opens
 * Settings for a fresh stub account, drives the UI through the Settings helpers, and then checks
 * both sides: the stub's account or token state and what ApplicationPreferences kept on the
 * device. A switch to MainActivity is detected with started(...), and Settings.close() runs after
 * every test.
 */
package com.vallafen.gryphon.fragments.settings_details;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account: log out, unpair, the account hub, password, e-mail, phone, app lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after each test so the Settings screen a test opened does not carry into the next.
     */
    @After
    public void close() {
        Settings.close();
    }

    /**
     * Peeks at the next started intent instead of consuming it, so it can be polled repeatedly
     * inside TestApp.until; a null intent or a null component counts as not started.
     */
    static boolean started(HomeActivity home, Class<?> activity) {
        Intent intent = shadowOf(home).peekNextStartedActivity();
        // Compares full class names, so an activity with the same simple name in another package
        // does not match.
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName());
    }

    /** Logging out ends the session at the service, wipes the app and shows the first screen. */
    @Test
    public void logOut() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        // Captured before logout, because the check below needs the token the session had.
        String token = account.token;

        Settings.click(home, R.id.rytLogout);
        Settings.answerYes(Settings.string(R.string.logoutConfirmation));
        assertTrue(TestApp.until(() -> started(home, MainActivity.class), 10000));
        // The token is gone from the service's map, so the session no longer exists there.
        assertFalse(TestApp.server().tokens.containsKey(token));
        // The stored device id is now empty.
        assertEquals("", ApplicationPreferences.getDeviceID(home));
    }

    /** The only router is unpaired from the account; the app goes back to the first screen. */
    @Test
    public void unpairOnlyRouter() {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);

        Settings.click(home, R.id.rytUnpairGryphon);
        Settings.answerYes(Settings.string(R.string.unpairConfirmation));
        assertTrue(Settings.toast(Settings.string(R.string.gryphon_unpaired_successfully)));
        assertTrue(TestApp.until(() -> started(home, MainActivity.class), 10000));
        // The stub account no longer lists the router's id.
        assertFalse(account.routers.contains(router.id));
    }

    /** With a second router on the account, the app switches to it. */
    @Test
    public void unpairSwitchesToOtherRouter() {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router first = TestApp.router(account);
        // A second router on the same account; its id keeps the first id's characters from index
        // 12 on behind a different prefix, so the two ids differ.
        ApiServer.Router second = TestApp.server().newRouter("02:00:00:00:" + first.id.substring(12), account);
        HomeActivity home = Settings.open(account);

        Settings.click(home, R.id.rytUnpairGryphon);
        Settings.answerYes(Settings.string(R.string.unpairConfirmation));
        assertTrue(TestApp.until(() -> started(home, MainActivity.class), 15000));
        // The app pairs with the remaining router and keeps the same account token.
        assertEquals(second.id, ApplicationPreferences.getDeviceID(home));
        assertEquals(account.token, ApplicationPreferences.getToken(home));
        // The service's default_router points at the second router as well.
        assertEquals(second.id, account.data.optString("default_router"));
    }

    /** The account hub shows the e-mail and offers two-step verification while it is off. */
    @Test
    public void accountHub() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytUserAccount, "UserAccountSettingsFragment");

        assertEquals(Settings.string(R.string.email) + " : " + account.email, Settings.text(home, R.id.lblChangeEmail));
        // With two-step verification off, the phone row stays hidden; openPhoneNumber turns it on
        // to reach that row.
        assertFalse(home.findViewById(R.id.rlPhoneNumber).isShown());
        Settings.tap(home, R.id.lblStart2Step, "StartTwoFactorAuthFragment");
    }

    /** The password is changed at the service and kept by the app. */
    @Test
    public void changePassword() {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytChangePassword, "ChangePasswordFragment");

        // The current password must match the stub's account.password; the new one is typed twice.
        Settings.type(home, R.id.txtCurrentPassword, account.password);
        Settings.type(home, R.id.txtPassword, "NewSecret7");
        Settings.type(home, R.id.txtConfirmPassword, "NewSecret7");
        Settings.click(home, R.id.lblChangePassword);
        assertTrue(Settings.alert(Settings.string(R.string.password_changed_successfully)));
        // The stub and the stored preference both hold the new password.
        assertEquals("NewSecret7", account.password);
        assertEquals("NewSecret7", ApplicationPreferences.getUserPassword(home));
    }

    /** The password rules and a wrong current password. */
    @Test
    public void changePasswordChecks() {
        ApiServer.Account account = TestApp.account();
        String password = account.password;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytChangePassword, "ChangePasswordFragment");

        Settings.type(home, R.id.txtCurrentPassword, password);
        // Using the current password as the new one raises a dialog, which the test answers yes to
        // before trying again.
        Settings.type(home, R.id.txtPassword, password);
        Settings.type(home, R.id.txtConfirmPassword, password);
        Settings.click(home, R.id.lblChangePassword);
        Settings.answerYes(Settings.string(R.string.new_psw_and_current_psw_are_same));

        Settings.type(home, R.id.txtCurrentPassword, "Wrong1pass");
        Settings.type(home, R.id.txtPassword, "NewSecret7");
        Settings.type(home, R.id.txtConfirmPassword, "NewSecret7");
        Settings.click(home, R.id.lblChangePassword);
        // A wrong current password is rejected, and the stub's password stays as it was.
        assertTrue(Settings.alert(Settings.string(R.string.current_psw_is_incorrect)));
        assertEquals(password, account.password);
    }

    /** The e-mail changes once the code sent to the new address is entered. */
    @Test
    public void changeEmail() {
        ApiServer.Account account = TestApp.account();
        String newEmail = "new." + account.email;
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytChangeEmail, "ChangeEmailFragment");

        Settings.type(home, R.id.txtCurrentEmail, account.email);
        Settings.type(home, R.id.txtNewEmail, newEmail);
        Settings.type(home, R.id.txtConfirmEmail, newEmail);
        Settings.type(home, R.id.txtConfirmEmailPassword, account.password);
        Settings.click(home, R.id.lblChangeEmail);
        // The alert may already be gone once the validation screen shows, so either condition
        // passes.
        assertTrue(Settings.alert("A verification code has been sent to " + newEmail) || Settings.shown(home, "ChangeEmailValidationFragment"));
        assertTrue(TestApp.until(() -> Settings.shown(home, "ChangeEmailValidationFragment"), 8000));

        // The stub keeps the code it issued under email_change, and the test types it back.
        Settings.type(home, R.id.code_first, account.codes.get("email_change"));
        Settings.click(home, R.id.lblNext);
        // The stub account and the stored e-mail are each polled separately, since both must
        // update.
        assertTrue(TestApp.until(() -> newEmail.equals(account.email), 8000));
        assertTrue(TestApp.until(() -> newEmail.equals(ApplicationPreferences.getUserEmail(home)), 8000));
    }

    /** With two-step verification on, the phone number changes after its code. */
    @Test
    public void changePhoneNumber() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openPhoneNumber(account);

        Settings.type(home, R.id.txtNewPhoneNumber, "5550199");
        Settings.type(home, R.id.txtConforimPhoneNumber, "5550199");
        Settings.type(home, R.id.txtConfirmPassword, account.password);
        Settings.click(home, R.id.lblchangePhoneNumber);
        assertTrue(TestApp.until(() -> home.findViewById(R.id.rlOTPValidation).isShown(), 8000));
        Settings.type(home, R.id.otp_view, account.codes.get("2fa")); // six digits submit at once
        assertTrue(TestApp.until(() -> "5550199".equals(account.data.optString("phone_number")), 8000));
        assertTrue(TestApp.until(() -> "5550199".equals(ApplicationPreferences.getMobileNumber(home)), 8000));
    }

    /** Signs in with two-step verification by text message and opens the phone number screen. */
    private static HomeActivity openPhoneNumber(ApiServer.Account account) throws Exception {
        // Puts the stub account into two-step mode by text message with an existing number, so the
        // server asks for a code before changing it.
        account.data.put("two_fa", true).put("otp_method", "sms").put("country_code", "1").put("phone_number", "5550100");
        TestApp.signIn(account);
        // The device preferences are set to match the stub, so the account hub shows the phone
        // number row.
        ApplicationPreferences.setTwoFactorAuthentication(RuntimeEnvironment.getApplication(), "true");
        ApplicationPreferences.setCountryCode(RuntimeEnvironment.getApplication(), "1");
        ApplicationPreferences.setMobileNumber(RuntimeEnvironment.getApplication(), "5550100");
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytUserAccount, "UserAccountSettingsFragment");
        Settings.tap(home, R.id.rlPhoneNumber, "ChangeMobileNumberFragment");
        return home;
    }

    /** A confirmation that differs from the new number stops the change; no code is sent. */
    @Test
    public void changePhoneNumberConfirmMismatch() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = openPhoneNumber(account);

        Settings.type(home, R.id.txtNewPhoneNumber, "5550199");
        Settings.type(home, R.id.txtConforimPhoneNumber, "5550198");
        Settings.type(home, R.id.txtConfirmPassword, account.password);
        Settings.click(home, R.id.lblchangePhoneNumber);
        assertTrue(Settings.alert(Settings.string(R.string.please_enter_valid_new_and_confirm_phone_number)));
        // No pending_2fa entry means the stub never started a code exchange, and the old number
        // stays.
        assertFalse(account.data.has("pending_2fa"));
        assertEquals("5550100", account.data.optString("phone_number"));
    }

    /** On a phone with a screen lock, the app lock is turned on. */
    @Test
    public void appLock() {
        // The shadowed keyguard reports a secure screen lock, which this test sets up before
        // enabling the app lock.
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        ApiServer.Account account = TestApp.account();
        HomeActivity home = Settings.open(account);
        Settings.tap(home, R.id.rytAppScreenLock, "AppScreenLockFragment");

        Settings.click(home, R.id.imgEnableScreenLock);
        Settings.answerYes(Settings.string(R.string.enable_screen_lock));
        // After the confirmation, the preference turns on and the app returns to SettingsFragment.
        assertTrue(TestApp.until(() -> ApplicationPreferences.getScreenLockEnabled(home), 5000));
        assertTrue(TestApp.until(() -> Settings.shown(home, "SettingsFragment"), 5000));
    }
}
