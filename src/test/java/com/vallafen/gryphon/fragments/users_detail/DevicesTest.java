/*
 * Opens a client device's details from the Family user's device list and checks what they show and
 * what each action stores on the stub server. The actions are renaming (with a length rule),
 * pausing and resuming, refusing a pause while the user is paused, unmanaging, and changing the
 * owner or type. tvDetails is the shared way in and is also used by DeviceSettingsTest. Each test
 * seeds the device, keeps the returned JSON object and polls it until the server's change shows
 * up.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A client device's screen: details, name, owner, pause, removal. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @After
    public void tearDown() {
        Users.close();
    }

    /** The details of the Family TV, tapped in the Family user's devices. */
    static HomeActivity tvDetails(ApiServer.Account account) {
        // The user row is matched on its user type label, not on a user name. Neither wait is
        // asserted; callers check the screen they need.
        HomeActivity home = Users.usersTab(account);
        Users.row(home, R.id.rvUserList, R.id.lblUserType, "Family").findViewById(R.id.frmBg).performClick();
        TestApp.until(() -> Users.row(home, R.id.rvDeviceList, R.id.lblDeviceName, "Family TV") != null, 5000);
        Users.row(home, R.id.rvDeviceList, R.id.lblDeviceName, "Family TV").findViewById(R.id.frmBg).performClick();
        // A non-empty IP address label is the sign that the device details have loaded, not just
        // that the fragment is showing.
        TestApp.until(() -> Users.fragment(home) instanceof DeviceDetailsFragment && Users.text(home, R.id.lblIpAddress).length() > 0, 10000);
        return home;
    }

    /** The device's type, owner, maker and addresses show. */
    @Test
    public void showsDetails() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Only MAC, name, type and owner are given here; the maker and address checks below read
        // what the details screen shows.
        Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        assertEquals("Family TV", Users.text(home, R.id.lblDeviceNameDetails));
        assertEquals("Family", Users.text(home, R.id.lblUserName));
        assertEquals("Acme", Users.text(home, R.id.lblVendor));
        assertEquals("192.168.0.10", Users.text(home, R.id.lblIpAddress));
        assertEquals("aa:bb:cc:00:00:01", Users.text(home, R.id.lblMacAddress));
        // Confirms the details came from a GET to the device details endpoint.
        assertTrue(Users.called("GET", R.string.get_device_details_api));
    }

    /** A maker name that the server ends with a line break shows whole. */
    @Test
    public void makerWithLineBreak() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1").put("manufacturer", "Acme\n");
        HomeActivity home = tvDetails(account);

        // The label must read "Acme" exactly, so the server's trailing line break must not appear
        // in it.
        assertEquals("Acme", Users.text(home, R.id.lblVendor));
    }

    /** A new name is saved when leaving; a name of one letter is refused first. */
    @Test
    public void rename() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        home.findViewById(R.id.imgEditDetails).performClick();
        ((EditText) home.findViewById(R.id.lblDeviceNameDetails)).setText("T");
        home.findViewById(R.id.frmBackArrowDetails).performClick();
        assertTrue(Users.shows(Users.string(R.string.device_name_should_be_2_to_32_characters), 3000));
        Users.tap(Users.string(R.string.device_name_should_be_2_to_32_characters), R.id.lblOK);

        ((EditText) home.findViewById(R.id.lblDeviceNameDetails)).setText("Living room TV");
        home.findViewById(R.id.frmBackArrowDetails).performClick();
        // With a valid name, going back first asks whether to save, and OK sends the change.
        Users.tap(Users.string(R.string.save_changes), R.id.lblOK);
        assertTrue(TestApp.until(() -> tv.optString("device_name").equals("Living room TV"), 10000));
    }

    /** Suspend now pauses the device; the icon then resumes it. */
    @Test
    public void pauseAndResume() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        home.findViewById(R.id.imgPauseResume).performClick();
        // The pause icon first opens a dialog with a choice of when to pause, and lblNow pauses at
        // once.
        Users.dialogWith(R.id.lblNow).findViewById(R.id.lblNow).performClick();
        assertTrue(TestApp.until(() -> tv.optString("internet_status").equals("paused"), 10000));
        // The state is kept as a tag keyed by the icon's own id; String.valueOf turns a missing
        // tag into "null", so the check fails instead of throwing.
        assertTrue(TestApp.until(() -> "paused".equals(String.valueOf(home.findViewById(R.id.imgPauseResume).getTag(R.id.imgPauseResume))), 10000));

        // Resuming needs no dialog: a second tap on the icon goes straight to the request.
        home.findViewById(R.id.imgPauseResume).performClick();
        assertTrue(TestApp.until(() -> tv.optString("internet_status").equals("active"), 10000));
    }

    /** A device of a paused user is not paused on its own. */
    @Test
    public void noPauseWhileUserPaused() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The owner is paused as a whole, which must stop a pause of this one device.
        Users.user(account, "user_1", "Family", "A").put("internet_status", "paused");
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        home.findViewById(R.id.imgPauseResume).performClick();
        assertTrue(Users.shows(Users.string(R.string.user_paused), 3000));
        // getString throws if the key is missing, so this also needs the device to have an
        // internet status.
        assertEquals("active", tv.getString("internet_status"));
    }

    /** A name the server refuses in the device's settings keeps the settings open. */
    @Test
    public void refusedNameKeepsSettings() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);
        home.findViewById(R.id.imgEditDevice).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof DeviceSettingsFragment && Users.visible(home, R.id.lblSave), 5000));

        ((EditText) home.findViewById(R.id.lblDeviceName)).setText("T");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows("device name should be 2 to 32 characters", 10000));
        // The fragment is expected not to change, so this wait runs to its 2000 ms limit before
        // the check below.
        TestApp.until(() -> !(Users.fragment(home) instanceof DeviceSettingsFragment), 2000);
        assertTrue(Users.fragment(home) instanceof DeviceSettingsFragment);
        // The typed name stays in the field and the stored name is unchanged.
        assertEquals("T", Users.text(home, R.id.lblDeviceName));
        assertEquals("Family TV", tv.getString("device_name"));
    }

    /** "Do not manage this device", once confirmed, takes the device from its user. */
    @Test
    public void unmanage() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        home.findViewById(R.id.lblDeviceDelete).performClick();
        Users.tap(Users.string(R.string.are_you_sure_you_want_to_unmanage_this_device), R.id.lblOK);
        assertTrue(Users.shows(Users.string(R.string.device_moved_to_unmanaged_successfully), 10000));
        // Unmanaging clears the owner to an empty string and moves the device to the Unmanaged
        // category.
        assertEquals("", tv.getString("user_id"));
        assertEquals("Unmanaged", tv.getString("category"));
    }

    /** The owner row lists the users; the one tapped becomes the device's user. */
    @Test
    public void assignUser() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.user(account, "user_2", "Alice", "M");
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        home.findViewById(R.id.rllAssignedUser).performClick();
        // The owner list reuses the lblDeviceName label id for user names.
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof DeviceEditFragment
                && Users.row(home, R.id.rvUsers, R.id.lblDeviceName, "Alice") != null, 10000));
        // Tapping a user saves the new owner with no separate save button.
        Users.row(home, R.id.rvUsers, R.id.lblDeviceName, "Alice").findViewById(R.id.frmBg).performClick();
        assertTrue(TestApp.until(() -> tv.optString("user_id").equals("user_2"), 10000));
    }

    /** The type row lists the device types; the one tapped becomes the device's type. */
    @Test
    public void changeType() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject tv = Users.device(account, "aa:bb:cc:00:00:01", "Family TV", "TV", "user_1");
        HomeActivity home = tvDetails(account);

        home.findViewById(R.id.rllDeviceType).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof DeviceEditFragment
                && Users.row(home, R.id.rvDevices, R.id.lblDeviceName, "Computer") != null, 10000));
        // The type list works the same way: a tap on "Computer" stores it as the device type.
        Users.row(home, R.id.rvDevices, R.id.lblDeviceName, "Computer").findViewById(R.id.frmBg).performClick();
        assertTrue(TestApp.until(() -> tv.optString("device_type").equals("Computer"), 10000));
    }
}
