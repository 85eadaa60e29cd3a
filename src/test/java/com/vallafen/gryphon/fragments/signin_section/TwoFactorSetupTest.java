/*
 * Robolectric tests of the two-factor offer shown at the end of router setup. offer prepares the
 * database, signs the account in, opens MainActivity with open_qr=yes and puts
 * StartTwoFactorAuthFragment with from=pairing on the back stack; each test then goes through the
 * password check and a code sent by SMS or e-mail, or declines with "Not now". Results are read
 * from ApplicationPreferences and from the stub server's account data, where two_fa, otp_method
 * and phone_number record the outcome. pickCountry acts on the most recently shown dialog, so it
 * must come right after the tap that opens the picker.
 */
package com.vallafen.gryphon.fragments.signin_section;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.MobileValidationTwoFactorAuthFragment;
import com.vallafen.gryphon.fragments.signin_section.TwoFAuth.StartTwoFactorAuthFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.vallafen.gryphon.fragments.signin_section.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Turning on two-factor authentication, as offered at the end of router setup. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorSetupTest {

    /**
     * The signed-in user at the end of router setup in MainActivity, where the setup's last
     * screen (SecondaryAdminInfoFragment) opens the 2FA offer with from=pairing.
     */
    static MainActivity offer(ApiServer.Account account) {
        // The database and the sign-in are set up in this order before the activity is built.
        TestApp.prepareDatabase();
        TestApp.signIn(account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("open_qr", "yes");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "pairing");
        StartTwoFactorAuthFragment start = new StartTwoFactorAuthFragment();
        start.setArguments(bundle);
        // The fragment goes in under the same tag and back-stack name, so lookups by tag and back
        // navigation see it under that name.
        main.getFragmentManager().beginTransaction().replace(R.id.frmRoot, start, "StartTwoFactorAuthFragment")
                .addToBackStack("StartTwoFactorAuthFragment").commit();
        shown(main, StartTwoFactorAuthFragment.class);
        return main;
    }

    /** Picks the first country the search finds in the country picker that is open. */
    static void pickCountry(String search) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.txtCountrySearch)).setText(search);
        RecyclerView list = picker.findViewById(R.id.rlCountryList);
        // Any number of matches above zero is accepted and the first row is taken, so a search
        // such as "+44" must list the wanted country first.
        assertTrue(TestApp.until(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null, WAIT));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waiting for the picker to close lets the next check see the country already applied.
        TestApp.until(() -> !picker.isShowing(), WAIT);
    }

    /** The password is confirmed, the phone gets a code, 2FA is on; Done goes Home. */
    @Test
    public void turnOnTwoFactor() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = offer(account);
        StartTwoFactorAuthFragment start = shown(main, StartTwoFactorAuthFragment.class);
        tap(start, R.id.lblStart2Step);
        // Start reveals the e-mail check with the account's address already filled in.
        assertEquals(View.VISIBLE, start.getView().findViewById(R.id.rlEmailValidation).getVisibility());
        assertEquals(account.email, text(start, R.id.txtEmail));
        // A wrong password, the real one plus "x", must be refused before the right one is tried.
        type(start, R.id.txtPassword, account.password + "x");
        tap(start, R.id.lblContinue);
        alert("Incorrect password");
        type(start, R.id.txtPassword, account.password);
        tap(start, R.id.lblContinue);

        MobileValidationTwoFactorAuthFragment phone = shown(main, MobileValidationTwoFactorAuthFragment.class);
        tap(phone, R.id.rlCountry);
        pickCountry("+44");
        assertEquals("+44", text(phone, R.id.lblMobileCountryCode));
        type(phone, R.id.txtMobileNumber, "7700900123");
        tap(phone, R.id.lblSendCode);
        // Here the code and the number are joined without a space, unlike the sign-up text
        // message.
        alert("A verification code has been sent to +447700900123");
        assertEquals(View.VISIBLE, phone.getView().findViewById(R.id.rlOTPValidation).getVisibility());

        String code = account.codes.get("2fa");
        // The wrong code is always different from the real one: 000000, or 000001 when the real
        // code is 000000.
        type(phone, R.id.otp_view, code.equals("000000") ? "000001" : "000000");
        alert("Invalid verification code");
        assertFalse(account.data.optBoolean("two_fa"));
        type(phone, R.id.otp_view, code);
        // The completed panel is polled because it appears only after the server accepts the code.
        assertTrue(TestApp.until(() -> phone.getView().findViewById(R.id.rl2FactorCompleted).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("true", ApplicationPreferences.getTwoFactorAuthentication(main));
        // The country code is stored without the plus sign, as "44".
        assertEquals("44", ApplicationPreferences.getCountryCode(main));
        assertEquals("7700900123", ApplicationPreferences.getMobileNumber(main));
        assertTrue(account.data.optBoolean("two_fa"));
        assertEquals("sms", account.data.optString("otp_method"));
        assertEquals("7700900123", account.data.optString("phone_number"));
        tap(phone, R.id.lblDone);
        assertEquals("Sign", started(main, HomeActivity.class).getStringExtra("from"));
    }

    /** A short number is refused before any call; the code can go to the e-mail instead. */
    @Test
    public void emailCodeInsteadOfPhone() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = offer(account);
        StartTwoFactorAuthFragment start = shown(main, StartTwoFactorAuthFragment.class);
        tap(start, R.id.lblStart2Step);
        type(start, R.id.txtPassword, account.password);
        tap(start, R.id.lblContinue);
        MobileValidationTwoFactorAuthFragment phone = shown(main, MobileValidationTwoFactorAuthFragment.class);
        // Five digits are refused locally; an unchanged call count shows no request at all was
        // made.
        type(phone, R.id.txtMobileNumber, "12345");
        int before = TestApp.server().calls.size();
        tap(phone, R.id.lblSendCode);
        alert(s(main, R.string.please_enter_mobile_num));
        assertEquals(before, TestApp.server().calls.size());

        type(phone, R.id.txtMobileNumber, "7700900123");
        // The code goes to the e-mail instead, so otp_method becomes "email" and the mobile-number
        // preference is "NA" even though a valid number was typed.
        tap(phone, R.id.lblResendCodeonEmail);
        alert("A verification code has been sent to " + account.email);
        type(phone, R.id.otp_view, account.codes.get("2fa"));
        assertTrue(TestApp.until(() -> phone.getView().findViewById(R.id.rl2FactorCompleted).getVisibility() == View.VISIBLE, WAIT));
        assertTrue(account.data.optBoolean("two_fa"));
        assertEquals("email", account.data.optString("otp_method"));
        assertEquals("NA", ApplicationPreferences.getMobileNumber(main));
    }

    /** "Not now", confirmed, leaves 2FA off and goes Home. */
    @Test
    public void notNowGoesHome() {
        ApiServer.Account account = TestApp.account();
        MainActivity main = offer(account);
        tap(shown(main, StartTwoFactorAuthFragment.class), R.id.lblNotNow);
        alert(s(main, R.string.two_fa_notnow_message));
        // The "Not now" alert has to be confirmed; each dialog still showing that has an lblOK
        // view gets that view clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.lblOK) != null)
                dialog.findViewById(R.id.lblOK).performClick();
        assertNotNull(started(main, HomeActivity.class));
        // With two_fa never set, optBoolean returns false.
        assertFalse(account.data.optBoolean("two_fa"));
    }
}
