/*
 * Walks the user settings screen through adding, editing and deleting users against the stub
 * server. This includes the photo picker and cropper, the app on/off screen, VPN management and
 * the screen time of a day. addUserScreen opens an empty form from the add icon, and aliceSettings
 * opens Alice's form from her row's settings icon. Tests then edit fields, tap Save and compare
 * the server's user record with what was entered. Native graphics mode lets photoFromGallery
 * create and compress a real bitmap. manageVpn turns the server's paid flag on, and tearDown turns
 * it off.
 */
package com.vallafen.gryphon.fragments.users_detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.TestApp;
import com.vallafen.gryphon.activities.HomeActivity;
import com.vallafen.gryphon.stub.ApiServer;
import com.vallafen.gryphon.tasks.GetInternetScheduleTask;
import com.vallafen.gryphon.tasks.GetScreenTimeTask;
import com.vallafen.gryphon.utils.DatabaseConnection;

import eu.janmuller.android.simplecropimage.CropImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, editing and deleting a user profile, its photo, apps and VPN use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingsTest {

    @After
    public void tearDown() {
        Users.close();
        TestApp.server().paid = false;
    }

    /**
     * Waits for the empty name field so that typing can start. The wait is not asserted.
     */
    static HomeActivity addUserScreen(ApiServer.Account account) {
        HomeActivity home = Users.usersTab(account);
        home.findViewById(R.id.imgAddUser).performClick();
        TestApp.until(() -> Users.fragment(home) instanceof UserSettingsFragment && Users.visible(home, R.id.txtUserName), 5000);
        return home;
    }

    /** A named elementary-school user is added with the age group's defaults. */
    @Test
    public void addUser() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = addUserScreen(account);

        ((EditText) home.findViewById(R.id.txtUserName)).setText("Bob");
        // Elementary is expected to save as age profile "E".
        home.findViewById(R.id.lnrElementary).performClick();
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.new_user_added), 10000));
        // The new user is looked up on the router under id user_2.
        JSONObject bob = TestApp.router(account).area("users").getJSONObject("user_2");
        assertEquals("Bob", bob.getString("user_name"));
        assertEquals("E", bob.getString("age_profile"));
    }

    /** The name and the age group are required, and a name may be used once. */
    @Test
    public void addUserChecks() throws Exception {
        ApiServer.Account account = TestApp.account();
        HomeActivity home = addUserScreen(account);

        // An age group is chosen but no name is entered, so the first refusal concerns the name.
        home.findViewById(R.id.lnrElementary).performClick();
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.please_enter_username_small), 3000));
        Users.tap(Users.string(R.string.please_enter_username_small), R.id.lblOK);

        ((EditText) home.findViewById(R.id.txtUserName)).setText("family");
        // "family" is refused as a name already in use. The router's user count staying at 2 shows
        // that neither refused save added a user.
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.user_name_already_exists), 3000));
        assertEquals(2, TestApp.router(account).area("users").length());
    }

    /** The settings of Alice (user_2), opened from the settings icon of her row. */
    static HomeActivity aliceSettings(ApiServer.Account account) {
        HomeActivity home = Users.usersTab(account);
        // Tapping frmBg selects Alice's row, and the settings icon is awaited before it is tapped.
        Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice").findViewById(R.id.frmBg).performClick();
        TestApp.until(() -> Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice").findViewById(R.id.imgSettingsUser).isShown(), 5000);
        Users.row(home, R.id.rvUserList, R.id.lblUserType, "Alice").findViewById(R.id.imgSettingsUser).performClick();
        // The wait ends only once the name field holds Alice, which means her record has been
        // loaded into the form.
        TestApp.until(() -> Users.fragment(home) instanceof UserSettingsFragment
                && ((EditText) home.findViewById(R.id.txtUserName)).getText().toString().equals("Alice"), 10000);
        return home;
    }

    /** The name and safe search of a user are changed and saved. */
    @Test
    public void editUser() throws Exception {
        ApiServer.Account account = TestApp.account();
        // safe_search is a string on the server. "true" shows as the switch tagged "selected".
        JSONObject alice = Users.user(account, "user_2", "Alice", "M").put("safe_search", "true");
        HomeActivity home = aliceSettings(account);
        // The switches expose their state through the view tag "selected".
        assertEquals("selected", home.findViewById(R.id.imgSafeSearchSwitch).getTag());

        ((EditText) home.findViewById(R.id.txtUserName)).setText("Alicia");
        // Toggles safe search off, which should save as "false" together with the new name.
        home.findViewById(R.id.imgSafeSearchSwitch).performClick();
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        assertEquals("Alicia", alice.getString("user_name"));
        assertEquals("false", alice.getString("safe_search"));
    }

    /** Homework time counted in screen time stays on when another choice of the user is saved. */
    @Test
    public void editKeepsHomeworkInScreenTime() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = Users.user(account, "user_2", "Alice", "M").put("enable_homework_for_screentime", "true");
        HomeActivity home = aliceSettings(account);
        assertEquals("selected", home.findViewById(R.id.imgHomeworkTimeInScreenTime).getTag());

        // Only safe search is changed here. It starts off, so it saves as "true", and the homework
        // setting must still read "true" afterwards.
        home.findViewById(R.id.imgSafeSearchSwitch).performClick();
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        assertEquals("true", alice.getString("safe_search"));
        assertEquals("true", alice.getString("enable_homework_for_screentime"));
    }

    /**
     * Monday's screen time, tapped on a user's settings, opens and saves Monday, though the cached
     * user list holds another day. Only a schedule change on this screen draws today's schedule, so
     * the test fetches and draws it as that change does, after the router's day turned to Monday.
     */
    @Test
    public void screenTimeOpensTheDayShown() throws Exception {
        ApiServer.Account account = TestApp.account();
        // The form is opened while the router's day is index 2, so the cached user list holds that
        // day. The router then turns to day 0, Monday.
        Users.clock(account, 2, 600);
        JSONObject alice = Users.user(account, "user_2", "Alice", "M");
        HomeActivity home = aliceSettings(account);
        Users.clock(account, 0, 600);
        // Runs the two fetch tasks directly, as a schedule change on this screen would, so the
        // database holds day 0's data before loadEventsfromDB("Today") draws it.
        new GetScreenTimeTask(home, DatabaseConnection.getConnection(), "user_2").run();
        new GetInternetScheduleTask(home, DatabaseConnection.getConnection(), "user_2").run();
        ((UserSettingsFragment) Users.fragment(home)).loadEventsfromDB("Today");
        // The timer's tag is expected to be "0", the day index that the tap should open.
        assertEquals("0", home.findViewById(R.id.lblScreenTimeTimer).getTag().toString());

        home.findViewById(R.id.lblScreenTimeTimer).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof ScreenTimeAddNewTimeFragment && Users.visible(home, R.id.lblAllowanceTime), 10000));
        // The header must name day 0, through getDayfromInt(0), followed by the allowed_time text.
        assertEquals(ScreenTimeAddNewTimeFragment.getDayfromInt(0) + " " + Users.string(R.string.allowed_time), Users.text(home, R.id.lblHeader));
        home.findViewById(R.id.lblAllowanceTime).performClick();
        // The value picked here must reach the server as day 0's duration of 120.
        Users.pick(2, 0);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(TestApp.until(() -> alice.optJSONArray("screentime").optJSONObject(0).optInt("duration") == 120, 10000));
        // Day 2, the day the cached list held, keeps its 1440, so the save changed Monday only.
        assertEquals(1440, alice.getJSONArray("screentime").getJSONObject(2).getInt("duration"));
    }

    /** Delete, once confirmed, removes the user; its devices lose their owner. */
    @Test
    public void deleteUser() throws Exception {
        ApiServer.Account account = TestApp.account();
        Users.user(account, "user_2", "Alice", "M");
        JSONObject tablet = Users.device(account, "aa:bb:cc:00:00:01", "Alice tablet", "tablet", "user_2");
        HomeActivity home = aliceSettings(account);

        home.findViewById(R.id.lblDelete).performClick();
        Users.tap(Users.string(R.string.are_you_sure_you_want_to_deleteUser), R.id.lblOK);
        assertTrue(Users.shows(Users.string(R.string.user_deleted_successfully), 10000));
        assertFalse(TestApp.router(account).area("users").has("user_2"));
        // Deleting the user leaves the tablet on the router with an empty user_id.
        assertEquals("", tablet.getString("user_id"));
    }

    /** A picture from the gallery is cropped, uploaded and saved as the user's photo. */
    @Test
    public void photoFromGallery() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = Users.user(account, "user_2", "Alice", "M");
        HomeActivity home = aliceSettings(account);
        // Grants storage read permission so that the gallery choice leads straight to the pick
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(home.getCacheDir(), "beach.png");
        // A real 40 by 30 PNG is written to the cache directory, which needs the native graphics
        // mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        home.findViewById(R.id.imgUser).performClick();
        // Item 1 of the photo source dialog is the gallery, as the ACTION_PICK intent checked next
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked file as the pick result. The app's next started activity is then the
        // crop intent.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(home).getNextStartedActivity();
        // The cropper is built from the app's own crop intent and run until it finishes. Its
        // result code and intent are handed back to the app as the crop result.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        TestApp.until(cropper::isFinishing, 5000);
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // the upload's answer names the picture, and Save sends that name
        String files = Users.string(R.string.API_SERVER_URL) + "files/";
        // Waits until loading ends and the fragment's profile_picture holds a URL under the
        // server's files/ path, which comes from the upload's answer.
        assertTrue(TestApp.until(() -> !Users.visible(home, R.id.lblLoading)
                && ((UserSettingsFragment) Users.fragment(home)).profile_picture.startsWith(files), 10000));

        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        // The saved photo must be the uploaded URL, not the local file.
        String url = alice.getString("profile_picture");
        assertTrue(url, url.startsWith(files));
    }

    /** An app turned off for normal time is saved with the user. */
    @Test
    public void blockAnApp() throws Exception {
        // blockYouTube takes each app's on and off values in the type the router lists them in:
        // booleans here, "1" and "0" in the next test. Either way, normal must come back as false.
        assertFalse(blockYouTube(true, false).getBoolean("normal"));
    }

    /** The same, when the router lists each app's choices as "1" and "0". */
    @Test
    public void blockAnAppListedAsNumbers() throws Exception {
        assertFalse(blockYouTube("1", "0").getBoolean("normal"));
    }

    /** Alice's YouTube, listed as on beside Roblox, is turned off for normal time and saved; its entry as the router keeps it. */
    static JSONObject blockYouTube(Object on, Object off) throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = Users.user(account, "user_2", "Alice", "M").put("apps", new JSONArray()
                .put(new JSONObject().put("name", "YouTube").put("normal", on).put("homework", off))
                .put(new JSONObject().put("name", "Roblox").put("normal", on).put("homework", off)));
        HomeActivity home = aliceSettings(account);

        // The app list opens in its own fragment, and the wait ends when the YouTube row has
        // loaded.
        home.findViewById(R.id.rytAppOnOff).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof AppOnOffFragment
                && Users.row(home, R.id.rvAppsList, R.id.lblAppName, "YouTube") != null, 10000));
        Users.row(home, R.id.rvAppsList, R.id.lblAppName, "YouTube").findViewById(R.id.frmBg).performClick();
        TestApp.until(() -> Users.visible(home, R.id.imgAllowDuringNormalTime), 5000);
        // Normal time starts selected because YouTube was listed as on.
        assertEquals("selected", home.findViewById(R.id.imgAllowDuringNormalTime).getTag());
        home.findViewById(R.id.imgAllowDuringNormalTime).performClick();
        // Two back presses, each awaited: from the app's options to the list, then to the settings
        // form. The change reaches the router through Save.
        home.findViewById(R.id.frmBackArrow).performClick();
        TestApp.until(() -> Users.fragment(home) instanceof AppOnOffFragment && Users.visible(home, R.id.frmBackArrow), 5000);
        home.findViewById(R.id.frmBackArrow).performClick();
        TestApp.until(() -> Users.fragment(home) instanceof UserSettingsFragment && Users.visible(home, R.id.lblSave), 5000);

        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        // YouTube is found by name, so the check does not depend on the order in which the save
        // writes the apps.
        JSONObject youtube = null;
        for (int i = 0; i < alice.getJSONArray("apps").length(); i++)
            if (alice.getJSONArray("apps").getJSONObject(i).getString("name").equals("YouTube"))
                youtube = alice.getJSONArray("apps").getJSONObject(i);
        assertNotNull(youtube);
        return youtube;
    }

    /** A blocked VPN address is unblocked, and VPN auto-blocking (the only choice changed) is turned on with the next save. */
    @Test
    public void manageVpn() throws Exception {
        ApiServer.Account account = TestApp.account();
        // Sets the paid flag on the server, which tearDown turns off again.
        TestApp.server().paid = true;
        JSONObject alice = Users.user(account, "user_2", "Alice", "H");
        // Two blocked VPN addresses. One is removed, so the other must stay both on screen and on
        // the server.
        alice.put("vpn", new JSONArray().put(new JSONObject().put("vpn_ip", "203.0.113.7").put("timestamp", 1700000000))
                .put(new JSONObject().put("vpn_ip", "198.51.100.9").put("timestamp", 1700000100)));
        HomeActivity home = aliceSettings(account);

        home.findViewById(R.id.rytManageVPNConnection).performClick();
        assertTrue(TestApp.until(() -> Users.fragment(home) instanceof ManageVPNConnectionFragment
                && Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "203.0.113.7") != null, 10000));
        // imgRightArrow on a VPN row is the remove control, confirmed through the delete-URL
        // dialog.
        Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "203.0.113.7").findViewById(R.id.imgRightArrow).performClick();
        Users.tap(Users.string(R.string.alert_are_you_sure_you_want_to_delete_url) + " 203.0.113.7 ?", R.id.lblOK);
        assertTrue(TestApp.until(() -> Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "203.0.113.7") == null, 10000));
        assertEquals(1, alice.getJSONArray("vpn").length());
        assertNotNull(Users.row(home, R.id.rvURLs, R.id.lblDeviceName, "198.51.100.9"));

        ((android.widget.RadioButton) home.findViewById(R.id.radioButton2)).setChecked(true);
        // radioButton2 was checked before leaving. After Save, the server must show is_vpn_allowed
        // "false" and auto_vpn_block "true".
        home.findViewById(R.id.frmBackArrow).performClick();
        TestApp.until(() -> Users.fragment(home) instanceof UserSettingsFragment && Users.visible(home, R.id.lblSave), 5000);
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows(Users.string(R.string.changes_saved), 10000));
        assertEquals("false", alice.getString("is_vpn_allowed"));
        assertEquals("true", alice.getString("auto_vpn_block"));
    }

    /** A name another phone has just given is refused by the router; an offline router shows the offline label. */
    @Test
    public void saveRefusedOrOffline() throws Exception {
        ApiServer.Account account = TestApp.account();
        JSONObject alice = Users.user(account, "user_2", "Alice", "M");
        HomeActivity home = aliceSettings(account);
        // Bob is added on the server after Alice's form has opened, so the form has not loaded
        // that name. The refusal then comes back from the router with the literal message matched
        // below.
        Users.user(account, "user_3", "Bob", "E");

        ((EditText) home.findViewById(R.id.txtUserName)).setText("Bob");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(Users.shows("user name already exists", 10000));
        Users.tap("user name already exists", R.id.lblOK);

        // With the router offline, Save should show lblOffline, and the server must keep Alice's
        // old name.
        TestApp.router(account).online = false;
        ((EditText) home.findViewById(R.id.txtUserName)).setText("Alicia");
        home.findViewById(R.id.lblSave).performClick();
        assertTrue(TestApp.until(() -> Users.visible(home, R.id.lblOffline), 10000));
        assertEquals("Alice", alice.getString("user_name"));
    }
}
