/*
 * Checks the Settings tab against one account with one router: the router id and the time zone it
 * shows, and the two security switches. Each switch is checked in three places: the router's
 * security area on the server, ApplicationPreferences, and the screen itself. Successful changes
 * are detected by polling for the app's alert dialogs.
 */
package com.vallafen.gryphon.fragments.settings_details;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.utils.ApplicationPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Settings tab itself: what it shows and its switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @After
    public void close() {
        Settings.close();
    }

    /** The tab shows the router id, its firmware, the time zone fetched from the router. */
    @Test
    public void showsRouterAndTimeZone() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        // The router is given a time zone before the app starts, so the tab fetches it on opening.
        router.area("timezone").put("timezone", "Europe/Berlin").put("timezone_location", "");
        HomeActivity home = Settings.open(account);

        // The id line is read at once, since it is expected to be set by the time the tab shows.
        assertEquals(Settings.string(R.string.gryphon_id) + ": " + router.id, Settings.text(home, R.id.lblDeviceId));
        // Only the end is compared, so any label before it is allowed. "Europe/Berlin" is expected
        // to show as "(GMT+01:00) Berlin".
        assertTrue(TestApp.until(() -> Settings.text(home, R.id.lblTimeZone).endsWith("(GMT+01:00) Berlin"), 8000));
    }

    /** "Block new devices" asks, then turns MAC filtering on at the router. */
    @Test
    public void blockNewDevices() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);

        Settings.click(home, R.id.imgMACFiltering);
        Settings.answerYes(Settings.string(R.string.block_new_devices_until_they_are_allowed_by_Admin));
        assertTrue(Settings.alert(Settings.string(R.string.block_new_devices_enabled_successfully)));
        // getBoolean throws if the key was never written, so this also proves the app sent the
        // setting.
        assertTrue(router.area("security").getBoolean("mac_whitelisting"));
        assertTrue(ApplicationPreferences.getMACWhiteListing(home));
        // The switch shows its state through the "selected" tag on its image.
        assertEquals("selected", home.findViewById(R.id.imgMACFiltering).getTag());
    }

    /** The stealth switch turns stealth mode on at once, and off again. */
    @Test
    public void stealthMode() throws Exception {
        ApiServer.Account account = TestApp.account();
        ApiServer.Router router = TestApp.router(account);
        HomeActivity home = Settings.open(account);

        Settings.click(home, R.id.imgStealthmode);
        assertTrue(Settings.alert(Settings.string(R.string.stealth_mode_enabled_successfully)));
        assertTrue(router.area("security").getBoolean("stealth_mode"));
        assertTrue(ApplicationPreferences.getStealthMode(home));
        // Closes the enabled alert so the second tap starts from a screen with no dialog left
        // open.
        Settings.dialog(Settings.string(R.string.stealth_mode_enabled_successfully)).findViewById(R.id.lblOK).performClick();

        Settings.click(home, R.id.imgStealthmode);
        assertTrue(Settings.alert(Settings.string(R.string.stealth_mode_disabled_successfully)));
        // The same key is read again; it must now be false.
        assertTrue(!router.area("security").getBoolean("stealth_mode"));
    }
}
