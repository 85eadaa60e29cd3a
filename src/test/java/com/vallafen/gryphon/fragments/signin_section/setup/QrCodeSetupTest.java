package com.vallafen.gryphon.fragments.signin_section.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.MainActivity;
import com.vallafen.gryphon.fragments.signin_section.newsignin.AccountActivatedFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.QrCodeSetupFragment;
import com.vallafen.gryphon.fragments.signin_section.newsignin.UnplugCurrentModemAndWifiFragment;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;
import com.vallafen.gryphon.utils.CustomScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR screen after a sign-in without a router, leaving it, and the check of the scanned code. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeSetupTest {

    /** Scan code opens the scanner; its result opens the code check with the code stored. */
    @After
    public void quiet() {
        Setup.quiet();
    }

    @Test
    public void scanOpensCodeCheck() {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = Setup.openMain();
        Setup.shown(main, QrCodeSetupFragment.class, 5000);

        Setup.click(main, R.id.lblScanCode);
        Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());
        Setup.scanned(main, Setup.code(router));

        Setup.shown(main, AccountActivatedFragment.class, 5000);
        assertEquals(Setup.code(router), ApplicationPreferences.getQrCode(main));
    }

    /** With Bluetooth off the system prompt comes first; the scanner opens once it is on. */
    @Test
    public void scanWaitsForBluetooth() {
        Setup.signedInWithoutRouter();
        MainActivity main = Setup.openMain();
        BluetoothAdapter.getDefaultAdapter().disable();
        Setup.click(main, R.id.lblScanCode);
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        TestApp.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 2000);
        assertEquals(CustomScannerActivity.class.getName(), shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The back arrow asks, then logs out: the session ends on the server, the phone forgets it. */
    @Test
    public void backArrowLogsOut() {
        ApiServer.Account account = Setup.signedInWithoutRouter();
        String token = account.token;
        MainActivity main = Setup.openMain();
        Setup.shown(main, QrCodeSetupFragment.class, 5000);

        Setup.click(main, R.id.frmBackArrow);
        Setup.confirm(Setup.string(R.string.logoutConfirmation));

        assertTrue(TestApp.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ApplicationPreferences.getToken(main));
        assertFalse(Setup.server().tokens.containsKey(token));
    }

    /** Adding a router from My Gryphon, the back arrow only cancels that: the session stays. */
    @Test
    public void backArrowCancelsAdding() {
        ApiServer.Account me = TestApp.account();
        TestApp.signIn(me);
        Setup.launch();
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_qr", "yes")).setup().get();
        Setup.shown(main, QrCodeSetupFragment.class, 5000);
        Setup.click(main, R.id.frmBackArrow);
        Setup.confirm("Are you sure you want to cancel the setup ?");
        assertTrue(main.isFinishing());
        assertEquals(me.token, ApplicationPreferences.getToken(main));
        assertTrue(Setup.server().tokens.containsKey(me.token));
    }

    /** Signed in without a router, scans a new guardian's code: the code check opens. */
    private static MainActivity scanNewGuardian() {
        Setup.signedInWithoutRouter();
        ApiServer.Router router = Setup.newRouter("guardian");
        MainActivity main = Setup.openMain();
        Setup.click(main, R.id.lblScanCode);
        Setup.scanned(main, Setup.code(router));
        Setup.shown(main, AccountActivatedFragment.class, 5000);
        return main;
    }

    /** A new router's code: the plan is shown under its type's title; OK leads to the install steps. */
    @Test
    public void codeCheckShowsPlan() {
        MainActivity main = scanNewGuardian();

        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblPlanDetails).contains("Guardian"), 10000));
        assertEquals(Setup.string(R.string.setup_guardian), Setup.text(main, R.id.lblTitle));
        assertEquals("guardian", ApplicationPreferences.getSetupType(main));

        Setup.click(main, R.id.lblOk);
        Setup.shown(main, UnplugCurrentModemAndWifiFragment.class, 5000);
    }

    /** Back from the code check to the QR screen, nothing listens for the admin answer any more. */
    @Test
    public void codeCheckLeftStopsListening() {
        MainActivity main = scanNewGuardian();
        TestApp.until(() -> "ok".equals(main.findViewById(R.id.lblPlanDetails).getTag()), 10000);

        Setup.click(main, R.id.frmBackArrow);
        Setup.shown(main, QrCodeSetupFragment.class, 5000);
        Intent answer = new Intent("MainActivity.SecondaryAdminSuccess");
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size());
    }

    /** A code no router has, and a router that already has its primary admin. */
    @Test
    public void codeCheckRefusals() {
        ApiServer.Account owner = TestApp.account();
        Setup.signedInWithoutRouter();
        MainActivity main = Setup.openMain();
        Setup.click(main, R.id.lblScanCode);
        Setup.scanned(main, "0000DEADBEEF;guardian");
        Setup.shown(main, AccountActivatedFragment.class, 5000);
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblPlanDetails).equals(Setup.string(R.string.invalid_qr_scanned)), 10000));
        assertEquals(Setup.string(R.string.exit), Setup.text(main, R.id.lblOk));

        Setup.click(main, R.id.lblScanAgain);
        Setup.shown(main, QrCodeSetupFragment.class, 5000);
        Setup.click(main, R.id.lblScanCode);
        Setup.scanned(main, Setup.code(TestApp.router(owner)));
        Setup.shown(main, AccountActivatedFragment.class, 5000);
        assertTrue(TestApp.until(() -> Setup.text(main, R.id.lblAccountStatus).equals(Setup.string(R.string.primary_account_already_exists_for_this_device)), 10000));
        assertEquals(Setup.string(R.string.send_the_request), Setup.text(main, R.id.lblSendRequest));
    }
}
